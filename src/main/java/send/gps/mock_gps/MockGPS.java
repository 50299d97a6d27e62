package send.gps.mock_gps;

/**
 * One point of the profile's mockGPS component; latitude and longitude as decimal-degree text.
 */
public class MockGPS {

    private String lat;
    private String lon;

    public MockGPS(String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
