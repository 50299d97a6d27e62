package profiles.event;

import com.fenlarel.routeassistant2.MainActivity;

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
 * Event with id 2, saved with type "end". Returns the result of the save.
 */
public class EventEndJob extends SysEvent {

    /**
     * Metodo que recibe como parametro el analizador de estados para poder acceder a sus atributos
     *
     * @param systemEvent --> Recibe el analizador de estados
     */
    public EventEndJob(SystemEvent systemEvent) {
        // The format is set to GMT below, so dates are in UTC.
        this.system = systemEvent;

        /**Variable global que guarda una referencia del activity principal de la app*/
        this.main = MainActivity.getInstance();

        /**Configura la zona horaria para todos las fechas procesadas bajo el formato solicitado global*/
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        /**Variable que almacena el ID de este evento*/
        this.idEvent = 2;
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
        String dateI          = format.format(eventDateInit.getTime());
        String dateF          = format.format(eventDateFinal.getTime());

        /**Se obtiene el ultimo punto capturado para guardarlo justo en el momento de registrar el evento*/
        LocationRM bestPoint = null;

        // A non-empty mock location list takes priority. Otherwise the last analysed point is
        // read, and any exception is only printed.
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

        // The GPS string is built outside any try, so an exception here leaves saveEvent and
        // nothing is saved.
        String gpsTransform = null;
        /**Se crea el string para el gps*/
        gpsTransform = RasRoutes.getInstance().createString(bestPoint).getGpsData();

        /**Peticion para registrar el evento*/
        BoxEventAndGPS boxEventAndGPS = RasEvents.getInstance().saveEvent("" + idEvent, "end", commentUser, dateI, dateF, EventEndJob.this, gpsTransform);

        // The job code is stored only when the save returned a box. A null result leaves the
        // stored job code unchanged.
        if(boxEventAndGPS!=null){
            system.setEventCodeJob (eventCode, true);
        }

        // Null when the save produced no box.
        return boxEventAndGPS;
    }
}
