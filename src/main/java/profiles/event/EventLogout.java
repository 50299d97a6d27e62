package profiles.event;

import com.fenlarel.routeassistant2.MainActivity;

import complements.encoding.RM_Encoder;

import events.core.RasEvents;

import java.util.Date;
import java.util.TimeZone;

import routes.core.RasRoutes;

import send.FunctionsManager.GPSEngine;
import send.FunctionsManager.RM_Profile;
import send.FunctionsManager.gps_analysis.GPSAnalysis;
import send.gps.LocationRM;

/**
 * Event with id 4, saved with type "isolated".
 */
public class EventLogout extends SysEvent{

    /**
     * Metodo que recibe como parametro el analizador de estados para poder acceder a sus atributos
     *
     * @param systemEvent --> Recibe el analizador de estados
     */
    public EventLogout (SystemEvent systemEvent){
        // The format is set to GMT below, so dates are in UTC.
        this.system = systemEvent;

        /**Variable global que guarda una referencia del activity principal de la app*/
        this.main = MainActivity.getInstance();

        /**Configura la zona horaria para todos las fechas procesadas bajo el formato solicitado global*/
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        /**Variable que almacena el ID de este evento*/
        this.idEvent = 4;
    }

    /**
     * Metodo que registra un evento de este tipo
     *
     * @param commentUser -----> Recibe el comentario de usuario
     */
    public void saveEvent(String commentUser){
        /**Se obtiene la fecha inicial y final del evento*/
        eventDateInit  = new Date();
        eventDateFinal = new Date();

        /**Se genera el string para el envio del evento*/
        String comment="";

        /**Se genra el codigo requerido para el evento*/
        comment = ";RAS_EV="+ RM_Encoder.getInstance().formatIdEvent(idEvent) + "#SC#EVCODE" +"#EQ#"+ generateEventCode()+"#SC#DATEI#EQ#"+format.format(eventDateInit.getTime())+"#SC#DATEF#EQ#"+format.format(eventDateFinal.getTime());
        // The string just above calls generateEventCode, which changes the stored log code. That
        // call therefore runs exactly once per save. commentUser must not be null.
        if(!commentUser.equals("")) comment = comment+"#SC#"+commentUser;

        /**Registro de las fechas inicial y final de generacion del evento*/
        String dateI = format.format(eventDateInit.getTime());
        String dateF = format.format(eventDateFinal.getTime());

        /**Se obtiene el ultimo punto capturado para guardarlo justo en el momento de registrar el evento*/
        LocationRM bestPoint = null;

        // A non-empty mock location list takes priority over the last analysed point. Any
        // exception while reading is only printed.
        if(RM_Profile.getInstance().getMockLocations()!=null){
            if(RM_Profile.getInstance().getMockLocations().size()>0){
                bestPoint = GPSEngine.getInstance().mockLocation("96");
            }else{
                try {
                    bestPoint = GPSAnalysis.getInstance().lastBestPoint;
                }//try
                catch (Exception e) {
                    e.printStackTrace();
                }//catch
            }
        }else{
            try{
                bestPoint = GPSAnalysis.getInstance().lastBestPoint;
            }//try
            catch (Exception e) {
                e.printStackTrace();
            }//catch
        }

        // Used when no point is available, so createString always receives one.
        if(bestPoint == null){
            bestPoint = GPSEngine.getInstance().fakeLocation("97");
        }

        String gpsTransform = null;
        // If this throws, gpsTransform stays null and the event is still saved.
        try {
            gpsTransform          = RasRoutes.getInstance().createString(bestPoint).getGpsData();
        }
        /**Controlador de excepcion por ejecucion invalida del metodo*/
        catch (Exception e) {
            /**Salida de la excepcion en Logcat*/
            e.printStackTrace();
        }

        /**Peticion para registrar el evento*/
        RasEvents.getInstance().saveEvent(idEvent+"", "isolated", commentUser, dateI, dateF, EventLogout.this, gpsTransform);
    }

    /**
     * Metodo que genera el codigo del evento
     *
     * @return --> Retorna el codigo de sesion guardado o uno nuevo si no existe
     */
    private String generateEventCode(){
        // getEventCodeLog must not return null. An empty store yields a new code A, which is kept.
        // A stored A is returned once and then cleared, so the next call creates a new code.
        String eventCode = system.getEventCodeLog();

        if(eventCode.equals("")){
            eventCode = createEventCode();
            system.setEventCodeLog(eventCode,true);
        }else{
            system.setEventCodeLog("",true);
        }
        return eventCode;
    }
}
