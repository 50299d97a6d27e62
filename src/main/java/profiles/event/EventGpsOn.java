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
 * Event with id 5, saved with type "isolated".
 */
public class EventGpsOn extends SysEvent{

    /**
     * Metodo que recibe como parametro el analizador de estados para poder acceder a sus atributos
     *
     * @param systemEvent --> Recibe el analizador de estados
     */
    public EventGpsOn(SystemEvent systemEvent){
        // The format is set to GMT below, so dates are in UTC.
        this.system = systemEvent;

        /**Variable global que guarda una referencia del activity principal de la app*/
        this.main = MainActivity.getInstance();

        /**Configura la zona horaria para todos las fechas procesadas bajo el formato solicitado global*/
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        /**Variable que almacena el ID de este evento*/
        this.idEvent = 5;
    }

    /**
     * commentUser must not be null, because equals is called on it. Both dates are the same
     * moment.
     */
    public void saveEvent(String commentUser) {
        eventDateInit = new Date();
        eventDateFinal = new Date();

        //Capa de comentarios
        String comment = "";
        if (!commentUser.equals("")) comment = "#SC#" + commentUser;

        String dateI = format.format(eventDateInit.getTime());
        String dateF = format.format(eventDateFinal.getTime());

        LocationRM bestPoint = null;

        // A non-empty mock location list takes priority over the last analysed point.
        if (RM_Profile.getInstance().getMockLocations() != null) {
            if (RM_Profile.getInstance().getMockLocations().size() > 0) {
                bestPoint = GPSEngine.getInstance().mockLocation("96");
            } else {
                try {
                    bestPoint = GPSAnalysis.getInstance().lastBestPoint;
                }//try
                catch (Exception e) {
                    e.printStackTrace();
                }//catch
            }
        } else {
            try {
                bestPoint = GPSAnalysis.getInstance().lastBestPoint;
            }//try
            catch (Exception e) {
                e.printStackTrace();
            }//catch
        }

        // Used when no point is available, so createString always receives one.
        if (bestPoint == null) {
            bestPoint = GPSEngine.getInstance().fakeLocation("97");
        }

        // Not wrapped in try, so an exception here means no event is saved.
        String gpsTransform = RasRoutes.getInstance().createString(bestPoint).getGpsData();

        BoxEventAndGPS eventAndGPS = RasEvents.getInstance().saveEvent("" + idEvent, "isolated", "", dateI, dateF, EventGpsOn.this, gpsTransform);

        // The GPS code is stored through RM_Profile's systemEvent only when the save returned a
        // box.
        if (eventAndGPS != null) {
            RM_Profile.getInstance().systemEvent.setEventCodeGps(this.eventCode, true);
        }
    }
}
