package send.FunctionsManager.gps_analysis;

import com.fenlarel.routeassistant2.MainActivity;

import java.util.ArrayList;

import math.DistanceOperations;

import org.w3c.dom.Element;

import routes.core.RasRoutes;

import send.gps.LocationRM;
import send.plot.BoxEventAndGPS;
import send.plot.PackPoint;
import send.plot.SendPoint;

/**
 * Singleton that picks the route points to keep from the fixes GPSEngine queues in points, and
 * stores them in ras_routes_0 through RasRoutes.
 *
 * The picking rules are PackPoint's (checkClosePack and getBestPoint: the time, distance, bearing
 * and accuracy windows of the profile's GPSFunction, set 1 above speeChanPara and set 2 below it).
 * Each fix is handed to a PackPoint; when it closes a pack, the best point of the pack is kept as a
 * route point with the pack's event code (00 time or distance, 10 bearing, 50 accuracy, 99 none)
 * instead of being attached to the oldest event.
 */
public class GPSAnalysis {

    private static GPSAnalysis instance;

    public LocationRM lastBestPoint = null;
    public int pointsSavedInSQLite = 0;
    public int duplicatesCounter = 0;
    public ArrayList<LocationRM> points = new ArrayList<LocationRM>();
    public ArrayList<LocationRM> pointsToSave = new ArrayList<LocationRM>();

    /**
     * Windows from the profile's GPSFunction (written by PackPoint.setParameterSystem and the GPS
     * settings dialogs): seconds, metres and degrees.
     */
    public float timepack, distPack, timepack2, distpack2;
    public double bearing, bearing2;
    public int speeChanPara;
    public float accurAllow = 50;

    /**
     * Speed of the last kept point in km/h: the reported one, or the calculated one when the device
     * reports none.
     */
    public float currentSpeed = 0;

    private PackPoint packPoint;
    private LocationRM packBestPoint;
    private String packEventCode;

    protected GPSAnalysis() {
    }

    public static GPSAnalysis getInstance() {
        if (instance == null) {
            instance = new GPSAnalysis();
        }
        return instance;
    }

    /**
     * Builds the PackPoint that applies the rules. Its constructor reads the GPSFunction settings
     * into this class, GPSEngine, RasRoutes, FunctionsManager and RasSettings. Its createString,
     * which checkClosePack calls with the best point of a closed pack, only hands the point over
     * here: the empty result makes checkClosePack skip SendPoint and the event marks.
     */
    synchronized void createPackPoint(Element gpsFunction) {
        packPoint = new PackPoint(MainActivity.getInstance(), gpsFunction) {
            @Override
            public BoxEventAndGPS createString(LocationRM loc, String evcode) {
                packBestPoint = loc;
                packEventCode = evcode;
                BoxEventAndGPS box = new BoxEventAndGPS();
                box.setResult("");
                return box;
            }
        };
        // setParameterSystem stops at the first missing tag, before it makes the SendPoint.
        if (packPoint.sendPoint == null) {
            packPoint.sendPoint = new SendPoint(MainActivity.getInstance(), null);
        }
    }

    /**
     * A real fix: a device point, new (REAL) or near the previous one (Duplicate), not a FAKE
     * placeholder.
     */
    public boolean lastBestPointIsReal() {
        LocationRM point = lastBestPoint;
        return point != null && ("REAL".equals(point.getKindOfPoint()) || "Duplicate".equals(point.getKindOfPoint()));
    }

    /**
     * Stores the point in ras_routes_0 (sent = '0') together with any point still waiting in
     * pointsToSave; RasRoutes empties the list and refreshes pointsSavedInSQLite.
     */
    public synchronized void savePointToSend(LocationRM point) {
        pointsToSave.add(point);
        RasRoutes.getInstance().saveGPSPointsInSQLite(pointsToSave);
    }

    /**
     * Consumes the queued fixes in order, keeps the best point of every pack they close and stores
     * the kept points.
     */
    public synchronized void analyzeAndProccessGPS() {
        if (packPoint == null) {
            createPackPoint(null);
        }
        while (points.size() > 0) {
            LocationRM point = points.remove(0);
            packBestPoint = null;
            packPoint.addPointToPointsRAMArray(point);
            if (packBestPoint != null) {
                keepPoint(packBestPoint, packEventCode);
            }
        }
        if (pointsToSave.size() > 0) {
            RasRoutes.getInstance().saveGPSPointsInSQLite(pointsToSave);
        }
    }

    /**
     * The calculated speed is the distance from the previous real best point over the time between
     * them, in km/h (0 without one).
     */
    private void keepPoint(LocationRM point, String routeEventId) {
        double calculatedSpeed = 0;
        if (lastBestPointIsReal() && point.getTime() > lastBestPoint.getTime()) {
            double hours = (point.getTime() - lastBestPoint.getTime()) / 3600000.0;
            calculatedSpeed = DistanceOperations.getInstance().getDistanceBetweenTwoLocations(lastBestPoint, point) / hours;
        }
        double reportedSpeed = DistanceOperations.getInstance().convertMSKM(point.getSpeed());
        currentSpeed = (float) (reportedSpeed > 0 ? reportedSpeed : calculatedSpeed);

        point.setRouteEventId(routeEventId);
        point.setCalculatedSpeed(String.valueOf(calculatedSpeed));
        lastBestPoint = point;
        pointsToSave.add(point);
    }
}
