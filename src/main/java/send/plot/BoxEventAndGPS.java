package send.plot;

/**
 * A saved event or route point: its plot, its GPS data string, its row id and the server's
 * answer to it.
 */
public class BoxEventAndGPS {

    private String plot = "";
    private String gpsData = "";
    private String idPLot = "";
    private String result = "";

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getGpsData() {
        return gpsData;
    }

    public void setGpsData(String gpsData) {
        this.gpsData = gpsData;
    }

    public String getIdPLot() {
        return idPLot;
    }

    public void setIdPLot(String idPLot) {
        this.idPLot = idPLot;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
