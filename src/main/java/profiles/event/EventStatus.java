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

/**
 * Event with id 8, saved with type "isolated" and an empty comment.
 */
public class EventStatus extends SysEvent {

    /**
     * Metodo que recibe como parametro el analizador de estados para poder acceder a sus atributos
     *
     * @param systemEvent --> Recibe el analizador de estados
     */
    public EventStatus(SystemEvent systemEvent) {

        // The format is set to GMT below, so dates are in UTC.
        this.system = systemEvent;

        /**Variable global que guarda una referencia del activity principal de la app*/
        this.main = MainActivity.getInstance();

        /**Configura la zona horaria para todos las fechas procesadas bajo el formato solicitado global*/
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        /**Variable que almacena el ID de este evento*/
        this.idEvent = 8;

    }

    /**
     * Metodo que registra un evento de este tipo
     *
     * @param commentUser -----> Recibe el comentario de usuario
     */
    public void saveEvent(String commentUser) {
        /**Se obtiene la fecha inicial y final del evento*/
        eventDateInit = new Date();
        // commentUser is never read in this method, so null is accepted. Both dates are the same
        // moment.
        eventDateFinal = new Date();

        /**Registro de las fechas inicial y final de generacion del evento*/
        String dateI = format.format(eventDateInit.getTime());
        String dateF = format.format(eventDateFinal.getTime());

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
            bestPoint = GPSEngine.getInstance().fakeLocation("97");
        }

        String gpsTransform = null;
        // If this throws, gpsTransform stays null and the event is still saved.
        try {
            gpsTransform = RasRoutes.getInstance().createString(bestPoint).getGpsData();
        }
        /**Controlador de excepcion por ejecucion invalida del metodo*/
        catch (Exception e) {
            /**Salida de la excepcion en Logcat*/
            e.printStackTrace();
        }

        /**Peticion para registrar el evento*/
        RasEvents.getInstance().saveEvent(idEvent + "", "isolated", "", dateI, dateF, EventStatus.this, gpsTransform);
    }
}
