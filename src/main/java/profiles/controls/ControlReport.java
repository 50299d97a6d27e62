package profiles.controls;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import events.core.RasEvents;
import events.database.RasEventsHelper;

import org.w3c.dom.Element;

import report.core.RasReport;

import threads.RasThreadsManager;

/**
 * Control con un boton que genera el informe PDF de los eventos guardados en el dispositivo:
 * RasReport arma la tabla HTML de ras_events_0 (firstReportPrototype) y la escribe como PDF en
 * Documents/pdfdemo (createPdf). No aporta datos: getData devuelve "", validate siempre es true
 * y el siguiente modulo es <idNextModuleTrue>.
 */
public class ControlReport extends Control {

    private Button btReport;

    public ControlReport( profiles.modules.Module module , Element nodo ) {
        this.main = MainActivity.getInstance ();
        this.module = module;
        this.setParameters ( nodo );
        this.data = "";
        this.printData = false;
    }

    @Override
    public Button generate() {
        btReport = new Button ( this.main );
        btReport.setText ( this.label != null ? this.label : "Generar reporte" );
        btReport.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                generarReporte ();
            }
        } );
        return btReport;
    }

    /**
     * Genera el PDF en segundo plano; el boton queda deshabilitado mientras tanto.
     */
    public void generarReporte() {
        btReport.setEnabled ( false );
        AsyncTask < Integer, Integer, Boolean > execute = new AsyncTask<Integer, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Integer... integers) {
                try {
                    if ( RasEvents.getInstance ().sqliteDatabaseHelper == null )
                        RasEvents.getInstance ().createDatabase ();
                    Cursor cursor = RasEvents.getInstance ().sqliteDatabaseHelper.getReadableDatabase ()
                            .rawQuery ( "select * from " + RasEventsHelper.getTableName () , null );
                    // firstReportPrototype closes the cursor.
                    RasReport.getInstance ().createPdf ( RasReport.getInstance ().firstReportPrototype ( cursor ) );
                    return true;
                } catch (Exception e) {
                    e.printStackTrace ();
                    RmDebug.LogE ( "ControlReport" , e );
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean generado) {
                btReport.setEnabled ( true );
                Toast.makeText ( main , generado ? "Reporte PDF guardado en Documents/pdfdemo" : "No se pudo generar el reporte" , Toast.LENGTH_LONG ).show ();
            }
        };
        RasThreadsManager.getInstance().executeRasThread(execute);
    }

    @Override
    protected void setParameters( Element nodo ) {
        this.idDb = Integer.parseInt ( nodo.getAttribute ( "idBd" ) );
        if ( nodo.getElementsByTagName ( "label" ).item ( 0 ) != null )
            this.label = nodo.getElementsByTagName ( "label" ).item ( 0 ).getTextContent ( );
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
