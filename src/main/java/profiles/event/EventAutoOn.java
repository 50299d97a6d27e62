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
 * Event with id 7, saved with type "isolated".
 */
public class EventAutoOn extends SysEvent {

    /**
     * Metodo que recibe como parametro el analizador de estados para poder acceder a sus atributos
     *
     * @param systemEvent --> Recibe el analizador de estados
     */
    public EventAutoOn(SystemEvent systemEvent) {
        // The format is set to GMT below, so both date strings are in UTC whatever the device
        // zone.
        this.system = systemEvent;

        /**Variable global que guarda una referencia del activity principal de la app*/
        this.main = MainActivity.getInstance();

        /**Configura la zona horaria para todos las fechas procesadas bajo el formato solicitado global*/
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        /**Variable que almacena el ID de este evento*/
        this.idEvent = 7;
    }


    /**
     * Metodo que registra un evento de este tipo
     *
     * @param commentUser -----> Recibe el comentario de usuario
     */
    public void saveEvent(String commentUser) {
        /**Se obtiene la fecha inicial y final del evento*/
        eventDateInit = new Date();
        // Both dates are taken back to back, so the event covers a single moment.
        eventDateFinal = new Date();

        /**Capa de comentarios*/
        String commentEvents = "";
        commentEvents = commentUser;
        // commentUser must not be null. A comment "x" gives commentEvents "x#SC#x", and an empty
        // comment stays empty.
        if (!commentUser.equals("")) commentEvents = commentEvents + "#SC#" + commentUser;

        /**Registro de las fechas inicial y final de generacion del evento*/
        String dateI          = format.format(eventDateInit.getTime());
        String dateF          = format.format(eventDateFinal.getTime());

        /**Se obtiene el ultimo punto capturado para guardarlo justo en el momento de registrar el evento*/
        LocationRM bestPoint = null;
        //Condicional para validar si el usuario creo su primer falso punto gps para iniciar la sesion
        if (RM_Profile.getInstance().getMockLocations() != null) {
            // A non-empty mock location list takes priority. A null or empty list falls back to
            // the last analysed point.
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

        // Used when no point was analysed or reading it threw, so createString always receives a
        // point.
        if (bestPoint == null) {
            bestPoint = GPSEngine.getInstance().fakeLocation("97");
        }

        String gpsTransform = null;
        // If building the GPS string throws, gpsTransform stays null and the event is still saved.
        try {
            gpsTransform          = RasRoutes.getInstance().createString(bestPoint).getGpsData();
        }
        /**Controlador de excepcion por ejecucion invalida del metodo*/
        catch (Exception e) {
            /**Salida de la excepcion en Logcat*/
            e.printStackTrace();
        }

        /**Peticion para registrar el evento*/
        RasEvents.getInstance().saveEvent(idEvent + "", "isolated", commentUser, dateI, dateF, EventAutoOn.this, gpsTransform);
        // The alert shows commentEvents, while the saved event gets commentUser as given.
        printAlert(commentEvents);
    }



    /**
     * Metodo que genera el codigo del evento
     *
     * @return --> Retorna el codigo del evento
     */
    private String generateEventCode(){
        // Always creates a new code, without looking at any stored session code.
        return createEventCode();
    }
}
