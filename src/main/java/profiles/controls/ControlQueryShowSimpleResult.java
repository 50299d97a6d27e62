package profiles.controls;

import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import debug.RmDebug;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.w3c.dom.Element;

import online.connections.ConnectionMySqlSsh;

import send.FunctionsManager.RM_Profile;

import threads.RasThreadsManager;

/**
 * A display-only control that runs the query in <data> over MySQL through SSH (as QueryDB does:
 * RICORE and RACORE become ricore_<name> and racore_<name>) and shows the rows as text, one
 * "COLUMN: value" line per column and a blank line between rows. It contributes no form data:
 * getData returns "", validate is always true, and saveData and clearData do nothing.
 */
public class ControlQueryShowSimpleResult extends Control {
    private ConnectionMySqlSsh conn;
    private MainActivity main = MainActivity.getInstance();
    private TextView tvText;

    public ControlQueryShowSimpleResult( profiles.modules.Module module, Element nodo ) {
        this.module = module;
        this.setParameters ( nodo );
    }

    @Override
    public TextView generate() {
        tvText = new TextView ( this.main );
        tvText.setSingleLine ( false );
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT );
        lParams.setMargins ( 25 , 10 , 25 , 0 );
        tvText.setLayoutParams ( lParams );
        tvText.setText ( RM_Decoder.getInstance ().getStringFromResources ( R.string.loadingValues ) + "..." );
        // Every call to generate runs the query again.
        this.iniciarHiloConsulta ();
        return tvText;
    }

    public void iniciarHiloConsulta() {
        AsyncTask < Integer, Integer, Boolean > execute = new AsyncTask<Integer, Integer, Boolean>() {
            Spanned queryResult;

            @Override
            protected Boolean doInBackground(Integer... integers) {
                queryResult = Html.fromHtml ( consultar () );
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                tvText.setText ( queryResult );
            }
        };
        RasThreadsManager.getInstance().executeRasThread(execute);
    }

    /**
     * Runs the query and returns its rows as HTML, or "Sin resultados" when there is no connection,
     * the query fails or it returns no rows.
     */
    private String consultar() {
        StringBuilder result = new StringBuilder ();
        ResultSet resultado = null;
        try {
            conn = (ConnectionMySqlSsh) main.getConns ().get ( 2 );
            if ( conn.createConnectionSSH () ) {
                String query = this.data
                        .replace ( "RICORE" , "ricore_" + RM_Profile.getInstance ().getRicoreName () )
                        .replace ( "RACORE" , "racore_" + RM_Profile.getInstance ().getRicoreName () );
                resultado = conn.querySelect ( query );
                if ( resultado != null ) {
                    ResultSetMetaData metaData = resultado.getMetaData ();
                    while ( resultado.next () ) {
                        if ( result.length () > 0 )
                            result.append ( "<br>" );
                        for (int col = 1; col <= metaData.getColumnCount (); col++) {
                            Object value = resultado.getObject ( col );
                            result.append ( "<b>" ).append ( TextUtils.htmlEncode ( metaData.getColumnLabel ( col ) ) ).append ( ":</b> " )
                                    .append ( value == null ? "" : TextUtils.htmlEncode ( value.toString () ) ).append ( "<br>" );
                        }
                    }
                    resultado.close ();
                }
                conn.closeConnection ();
            }
        } catch (Exception e) {
            e.printStackTrace ();
            RmDebug.LogE ( "ControlQueryShowSimpleResult" , e );
        }
        RmDebug.Log ( "ControlQueryShowSimpleResult" , result.toString () );
        return result.length () > 0 ? result.toString () : "Sin resultados";
    }

    @Override
    protected void setParameters( Element nodo ) {
        this.idDb = Integer.parseInt ( nodo.getAttribute ( "idBd" ) );
        // The data element holds the query and is required. item(0) is null if it is missing.
        this.data = nodo.getElementsByTagName ( "data" ).item ( 0 ).getTextContent ( );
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
