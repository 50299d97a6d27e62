package send.gps;

/**
 * Progress of the plan sender: how many packs remain and when the last one went out.
 */
public class DataPack {
    public int avance;
    public String date;
}
