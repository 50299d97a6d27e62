/*
 * Holds string flags read by ExtraConfig, where "1" means enabled; the constructor presets only pk
 * to "1".
 */
package complements.extra_config.plot_config;

public class PlotConfig {
    public String pk;
    public String ar;
    public String evpk;
    public String vo;
    public String io;
    public String profile;
    public String nu;
    public String ricoreName;
    public String osVersion;
    public String deviceName;

    public PlotConfig() {
        this.pk = "1";
    }
}
