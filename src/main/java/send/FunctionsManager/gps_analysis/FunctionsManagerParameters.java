package send.FunctionsManager.gps_analysis;

import org.w3c.dom.Element;

/**
 * Reads the profile's GPSFunction element: the pack windows into GPSAnalysis, the capture interval
 * and the auto-pause into GPSEngine, the rows kept into RasRoutes, the loop delays into
 * FunctionsManager and every value into RasSettings. PackPoint.setParameterSystem does exactly
 * that when a PackPoint is built, so this builds the PackPoint that GPSAnalysis picks points with.
 */
public class FunctionsManagerParameters {

    private static FunctionsManagerParameters instance;

    protected FunctionsManagerParameters() {
    }

    public static FunctionsManagerParameters getInstance() {
        if (instance == null) {
            instance = new FunctionsManagerParameters();
        }
        return instance;
    }

    /**
     * A null element (profile without GPSFunction) leaves every window at 0, so every fix is kept.
     */
    public void parseConfiguration(Element gpsFunction) {
        GPSAnalysis.getInstance().createPackPoint(gpsFunction);
    }
}
