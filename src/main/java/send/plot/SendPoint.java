package send.plot;

import com.fenlarel.routeassistant2.MainActivity;

import events.core.RasEvents;

import org.w3c.dom.Element;

import send.FunctionsManager.FunctionsManager;
import send.FunctionsManager.gps_analysis.GPSAnalysis;

/**
 * PackPoint's sender. The data socket belongs to FunctionsManager, whose loop sends every row of
 * ras_events_0 and ras_routes_0 that the server has not acknowledged, so this keeps no socket or
 * cache of its own: a point that PackPoint hands over is already in the gps_plot of the oldest
 * pending event (PackPoint.createString rewrote it) and goes out with that event.
 */
public class SendPoint {

    /** The socket and the alert settings of sendPointElement are FunctionsManager's, so nothing is kept. */
    public SendPoint(MainActivity main, Element sendPointElement) {
    }

    /**
     * The sending thread is FunctionsManager; starting it while it runs does nothing.
     */
    public void startThread() {
        FunctionsManager.getInstance().startSelf();
    }

    /**
     * FunctionsManager keeps running for the data the rest of the app saves, so nothing stops.
     */
    public void stopThread() {
    }

    /**
     * Accepted when the point came with an event row, which stays pending until the server
     * acknowledges it.
     */
    public boolean addPointFromSendPoint(BoxEventAndGPS boxEventAndGPS) {
        return boxEventAndGPS.getIdPLot() != null && !boxEventAndGPS.getIdPLot().equals("");
    }

    /**
     * PackPoint raises the alert while events are pending; FunctionsManager already sends at every
     * pass while they are, so the alert changes nothing.
     */
    public void setAlert(boolean alert) {
    }

    /**
     * Rows still waiting for the server: route points and events.
     */
    public int getCountCache() {
        return GPSAnalysis.getInstance().pointsSavedInSQLite + RasEvents.getInstance().eventsSavedInSQLite;
    }
}
