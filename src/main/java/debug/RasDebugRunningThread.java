package debug;

import android.os.AsyncTask;

import com.fenlarel.routeassistant2.MainActivity;

import online.connections.web_services.ConnectionWebService;

/**
 * Polls the debug flag forever: waits out any login, reads the wait time, sleeps, then reads the
 * flag.
 */
public class RasDebugRunningThread extends AsyncTask<Integer, String, String> {

    MainActivity main;

    public RasDebugRunningThread() {
        this.main = MainActivity.getInstance();
    }

    @Override
    protected String doInBackground(Integer... params) {
        // Never exits. Exceptions, including interruption, are printed and the loop carries on.
        while (true) {
            try {
                //si se esta ejecutando login entonces no comience a leer el flag,
                //primero espera a que termine el login
                while (RasDebug.getInstance().isInLogin) {
                    RmDebug.Log("RasDebugRunningThread", "Esperando a que termine el Login...");
                    Thread.sleep(1000);
                }

                //al entrar aqui ya no se esta ejecutando el login
                RasDebug.getInstance().readRasDebugTime();
                //si los segundos son menores que cero va forzar la actulizacion
                int seconds = RasDebug.getInstance().timeToUploadInSecondsWhileRunning;
                RmDebug.Log("RasDebugRunningThread", "Los nuevos segundos de espera son " + seconds);
                if (seconds < 0) {
                    // Clamped to zero because Thread.sleep throws on a negative value.
                    seconds = 0;
                    RasDebug.getInstance().updateRasdebugTime();
                }
                // Seconds to milliseconds, e.g. 30 becomes 30000.
                Thread.sleep(seconds * 1000);

                RmDebug.Log("RasDebugLoginThread", "Iteracion RasDebug: Leyendo bandera desde el cloud");
                if (ConnectionWebService.getInstance().webservicesActivate) {
                    RasDebug.getInstance().readFlagByWebservice();
                } else {
                    RasDebug.getInstance().readFlagBySSH();
                }
            } catch (InterruptedException ie) {
                RmDebug.Log("RasDebugRunningThread", "Ocurrio una excepcion de interrupcion.");
                ie.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
