/*
 * Runs one background flag read at login, taking the webservice path or the SSH path according to
 * ConnectionWebService's webservicesActivate switch. While the read runs it holds RasDebug's
 * isInLogin true, and RasDebugRunningThread's loop keeps polling that flag once per second before
 * doing its own reads.
 */
package debug;

import android.os.AsyncTask;

import com.fenlarel.routeassistant2.MainActivity;

import online.connections.web_services.ConnectionWebService;

public class RasDebugLoginThread extends AsyncTask<Integer, String, String> {

    MainActivity main;

    public RasDebugLoginThread(MainActivity main) {
        this.main = main;
    }

    @Override
    protected String doInBackground(Integer... params) {
        //mientras este en true el hilo del running espera a que termine el login
        RasDebug.getInstance().isInLogin = true;
        RmDebug.Log("RasDebugLoginThread", "Ejecutando rasdebug en el login ");
        if (ConnectionWebService.getInstance().webservicesActivate) {
            RmDebug.Log("RasDebugLoginThread", "Ejecutando rasdebug en el login readFlagByWebservice");
            RasDebug.getInstance().readFlagByWebservice();
        } else {
            RmDebug.Log("RasDebugLoginThread", "Ejecutando rasdebug en el login readFlagBySSH");
            RasDebug.getInstance().readFlagBySSH();
        }
        // Clearing the flag lets a waiting RasDebugRunningThread leave its sleep loop and go on to
        // read the upload time.
        RasDebug.getInstance().isInLogin = false;
        return null;
    }


}
