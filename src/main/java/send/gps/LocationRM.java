package send.gps;

import android.location.Location;

/**
 * A fix with what the app adds to it: battery level, satellites, kind of point (REAL, Duplicate,
 * FAKE, MOCK), the route event id and the calculated speed (km/h, as text).
 */
public class LocationRM extends Location {

    private String levelBatt;
    private int satellites;
    private String kindOfPoint;
    private String routeEventId;
    private String calculatedSpeed = "0.0";

    public LocationRM() {
        super("RM");
    }

    public void setLocation(Location location) {
        set(location);
    }

    public String getLevelBatt() {
        return levelBatt;
    }

    public void setLevelBatt(String levelBatt) {
        this.levelBatt = levelBatt;
    }

    public int getSatellites() {
        return satellites;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public String getKindOfPoint() {
        return kindOfPoint;
    }

    public void setKindOfPoint(String kindOfPoint) {
        this.kindOfPoint = kindOfPoint;
    }

    public String getRouteEventId() {
        return routeEventId;
    }

    public void setRouteEventId(String routeEventId) {
        this.routeEventId = routeEventId;
    }

    public String getCalculatedSpeed() {
        return calculatedSpeed;
    }

    public void setCalculatedSpeed(String calculatedSpeed) {
        this.calculatedSpeed = calculatedSpeed;
    }

    /**
     * The fields joined by #S# in the order BufferGPS.getStatusGPS reads them: latitude,
     * longitude, accuracy, altitude, bearing, speed, time, provider, kind of point, satellites,
     * battery level.
     */
    public String toStringSep() {
        return getLatitude() + "#S#" + getLongitude() + "#S#" + getAccuracy() + "#S#" + getAltitude()
                + "#S#" + getBearing() + "#S#" + getSpeed() + "#S#" + getTime() + "#S#" + getProvider()
                + "#S#" + kindOfPoint + "#S#" + satellites + "#S#" + levelBatt;
    }
}
