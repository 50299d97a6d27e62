package profiles.event;

import android.os.Build;

import com.fenlarel.routeassistant2.MainActivity;

import complements.ScreensAndDevices;

import events.core.RasEvents;

import java.util.Date;
import java.util.TimeZone;

import routes.core.RasRoutes;

import send.FunctionsManager.GPSEngine;
import send.FunctionsManager.RM_Profile;
import send.FunctionsManager.gps_analysis.GPSAnalysis;
import send.gps.LocationRM;
import send.plot.BoxEventAndGPS;

/**
 * Event with id 1, saved with type "start". Device name, API level and security patch are appended
 * to its GPS string.
 */
public class EventStartJob extends SysEvent {

    /**Variables globales para generar la informacion en los eventos*/
    private String devName = "";
    /**
     * Stays 0 only until the constructor reads the API level.
     */
    private int versionSDK = 0;
    /**
     * Stays empty when the check in the constructor does not pass.
     */
    private String versionParche = "";



    /**
     * Metodo que recibe como parametro el analizador de estados para poder acceder a sus atributos
     *
     * @param systemEvent --> Recibe el analizador de estados
     */
    public EventStartJob(SystemEvent systemEvent) {
        // The format is set to GMT below, so dates are in UTC. Device details are read once, here.
        this.system = systemEvent;

        /**Variable global que guarda una referencia del activity principal de la app*/
        this.main = MainActivity.getInstance();

        /**Configura la zona horaria para todos las fechas procesadas bajo el formato solicitado global*/
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        /**Variable que almacena el ID de este evento*/
        this.idEvent = 1;

        /**Generar la informacion basica del dispositivo*/
        devName = ScreensAndDevices.getInstance().getDeviceName();
        versionSDK = Build.VERSION.SDK_INT;

        // Validación necesaria si es versión mayor o menor Build.VERSION_CODES.M
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // SECURITY_PATCH needs API 23 or later. The check is strictly above M, so API 23
            // itself sends an empty VRSC.
            versionParche = android.os.Build.VERSION.SECURITY_PATCH;
        }

    }

    /**
     * Metodo que registra un evento de este tipo
     *
     * @param commentUser -----> Recibe el comentario de usuario
     */
    public BoxEventAndGPS saveEvent(String commentUser) {
        /**Se obtiene la fecha inicial y final del evento*/
        eventDateInit = new Date();
        eventDateFinal = new Date();

        /**Capa de comentarios*/
        String comment = "";
        // commentUser must not be null, because equals is called on it.
        if (!commentUser.equals("")) comment = "#SC#" + commentUser;

        /**Registro de las fechas inicial y final de generacion del evento*/
        String dateI = format.format(eventDateInit.getTime());
        String dateF = format.format(eventDateFinal.getTime());

        /**Se obtiene el ultimo punto capturado para guardarlo justo en el momento de registrar el evento*/
        LocationRM bestPoint = null;

        // A non-empty mock location list takes priority over the last analysed point.
        if (RM_Profile.getInstance().getMockLocations() != null) {
            if (RM_Profile.getInstance().getMockLocations().size() > 0) {
                bestPoint = GPSEngine.getInstance().mockLocation("96");
            } else {
                try {
                    bestPoint = GPSAnalysis.getInstance().lastBestPoint;
                }
                /**Controlador de excepcion por ejecucion invalida del metodo*/
                catch (Exception e) {
                    /**Salida de la excepcion en Logcat*/
                    e.printStackTrace();
                }
            }
        } else {
            try {
                bestPoint = GPSAnalysis.getInstance().lastBestPoint;
            }
            /**Controlador de excepcion por ejecucion invalida del metodo*/
            catch (Exception e) {
                /**Salida de la excepcion en Logcat*/
                e.printStackTrace();
            }
        }

        // Used when no point is available, so createString always receives one.
        if (bestPoint == null) {
            bestPoint = GPSEngine.getInstance().fakeLocation("99");
        }

        String gpsTransform = null;
        // Not wrapped in try, so a failure here means no event is saved. A null result would be
        // concatenated as the text "null".
        gpsTransform = RasRoutes.getInstance().createString(bestPoint).getGpsData();

        /**Informacion del dispositivo*/
        //Limpiar el nombre de los espacios en blanco para que lo pueda procesar bien el Back
        devName = devName.replaceAll(" ", "_");
        //Para que lo cambie la , por algo para no defocear la trama del GPS
        devName = devName.replaceAll(",", "_");

        //***Concatenacion de los datos necesario para la trama***/
        //Nombre del dispositvo
        gpsTransform = gpsTransform + ";DVNM=" + devName.trim();
        //Version de la api
        gpsTransform = gpsTransform + ";VRSO=" + versionSDK;
        //Version del parche
        gpsTransform = gpsTransform + ";VRSC=" + versionParche;

        /**Peticion para registrar el evento*/
        BoxEventAndGPS boxEventAndGPS = RasEvents.getInstance().saveEvent(idEvent + "", "start", commentUser, dateI, dateF, EventStartJob.this, gpsTransform);

        // The job code is stored only when the save returned a box.
        if (boxEventAndGPS != null) {
            system.setEventCodeJob(this.eventCode, true);
        }

        return boxEventAndGPS;
    }

}
