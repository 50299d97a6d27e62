package profiles.controls;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlarel.routeassistant2.MainActivity;

import org.w3c.dom.Element;

/**
 * Control que solo muestra un texto (en modulos de inicio y de captura). El texto es <data> o, si
 * falta, <label>. No aporta datos: getData devuelve "", validate siempre es true y el siguiente
 * modulo es <idNextModuleTrue>.
 */
public class ControlShowText extends Control {

    private TextView tvText;

    public ControlShowText( profiles.modules.Module module , Element nodo ) {
        this.main = MainActivity.getInstance ();
        this.module = module;
        this.setParameters ( nodo );
        this.printData = false;
    }

    @Override
    public View generate() {
        tvText = new TextView ( this.main );
        tvText.setSingleLine ( false );
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT );
        lParams.setMargins ( 25 , 10 , 25 , 0 );
        tvText.setLayoutParams ( lParams );
        tvText.setText ( this.data );
        return tvText;
    }

    @Override
    protected void setParameters( Element nodo ) {
        this.idDb = Integer.parseInt ( nodo.getAttribute ( "idBd" ) );
        if ( nodo.getElementsByTagName ( "label" ).item ( 0 ) != null )
            this.label = nodo.getElementsByTagName ( "label" ).item ( 0 ).getTextContent ( );
        if ( nodo.getElementsByTagName ( "data" ).item ( 0 ) != null )
            this.data = nodo.getElementsByTagName ( "data" ).item ( 0 ).getTextContent ( );
        else
            this.data = this.label;
        this.idNextModuleTrue = Integer.parseInt ( nodo.getElementsByTagName ( "idNextModuleTrue" ).item ( 0 ).getTextContent ( ) );
        //SEt Values for PLans if plan is Active
        setValuesForModuleNextIdInCaseOfPlanIsActive ( nodo );
    }

    @Override
    public void clearData() {

    }

    @Override
    public String getData() {
        return "";
    }

    @Override
    public void saveData() {

    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public int getIdNextModule() {
        return idNextModuleTrue;
    }
}
