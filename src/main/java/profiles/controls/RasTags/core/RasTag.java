/*
 * Plain data holder for one stored tag row; idNextModule defaults to -1 and mark to visible.
 */
package profiles.controls.RasTags.core;

public class RasTag {
    public int id;
    public String tag;
    public String type;
    public String value;
    public int idControl;
    public String date;
    public String duration;
    public int idNextModule = -1;
    public String mark = "visible"; //rastag chequeado o no
}
