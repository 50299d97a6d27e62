package send.FunctionsManager.gps_analysis;

/**
 * Running totals of the fixes GPSEngine receives: distance travelled (km), seconds elapsed between
 * fixes, the time of the last fix and the bearing change between the last two fixes.
 */
public class GPSAnalysisDashboard {

    private static GPSAnalysisDashboard instance;

    public float traveledDistance = 0;
    public long elapsedTime = 0;
    public long lastDateGPSCapturedInMilliseconds = System.currentTimeMillis();
    public float bearingComparison = 0;

    protected GPSAnalysisDashboard() {
    }

    public static GPSAnalysisDashboard getInstance() {
        if (instance == null) {
            instance = new GPSAnalysisDashboard();
        }
        return instance;
    }
}
