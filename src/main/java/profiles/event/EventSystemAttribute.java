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
 * Event with id 0, saved with type "isolated". Returns the result of the save.
 */
public class EventSystemAttribute extends SysEvent {

    /**
     * Metodo que recibe como parametro el analizador de estados para poder acceder a sus atributos
     *
     * @param systemEvent --> Recibe el analizador de estados
     */
    public EventSystemAttribute(SystemEvent systemEvent){
        // The format is set to GMT below, so dates are in UTC.
        this.system = systemEvent;

        /**Variable global que guarda una referencia del activity principal de la app*/
        this.main = MainActivity.getInstance();

        /**Configura la zona horaria para todos las fechas procesadas bajo el formato solicitado global*/
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        /**Variable que almacena el ID de este evento*/
        this.idEvent = 0;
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
        //Condicional para validar si el usuario creo su primer falso punto gps para iniciar la sesion
        if(RM_Profile.getInstance().getMockLocations()!=null){
            // A non-empty mock location list takes priority. In this class the fake-point fallback
            // happens inside each branch instead of after them.
            if(RM_Profile.getInstance().getMockLocations().size()>0){
                bestPoint = GPSEngine.getInstance().mockLocation("96");
            }else{
                try {
                    bestPoint = GPSAnalysis.getInstance().lastBestPoint;

                    // A missing point and a failed read both fall back to a fake point.
                    if(bestPoint==null){
                        bestPoint = GPSEngine.getInstance().fakeLocation("96");
                    }
                }
                /**Controlador de excepcion por ejecucion invalida del metodo*/
                catch (Exception e) {
                    bestPoint = GPSEngine.getInstance().fakeLocation("96");
                    /**Salida de la excepcion en Logcat*/
                    e.printStackTrace();
                }
            }
        }else{
            // Here only a null point is replaced. If reading throws, bestPoint stays null when it
            // reaches createString.
            try{
                bestPoint = GPSAnalysis.getInstance().lastBestPoint;

                if(bestPoint==null){
                    bestPoint = GPSEngine.getInstance().fakeLocation("96");
                }

            }//try
            catch (Exception e) {
                /**Salida de la excepcion en Logcat*/
                e.printStackTrace();
            }//catch
        }
        // Not wrapped in try, so an exception here means no event is saved.
        String gpsTransform   = RasRoutes.getInstance().createString(bestPoint).getGpsData();

        /**Peticion para registrar el evento*/
        BoxEventAndGPS boxEventAndGPS = RasEvents.getInstance().saveEvent(idEvent+"", "isolated", commentUser, dateI, dateF, EventSystemAttribute.this, gpsTransform);

        // The alert shows "#SC#" plus the comment, or an empty string. The saved event gets
        // commentUser as given.
        printAlert(comment);

        return boxEventAndGPS;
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
