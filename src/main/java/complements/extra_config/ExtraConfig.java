/*
 * Answers whether a named plot variable is switched on by checking whether the matching PlotConfig
 * string equals "1". Without a PlotConfig, only "evpk" counts as on. With one, a missing evpk
 * value still counts as on, while every other missing or unrecognised entry counts as off.
 */
package complements.extra_config;

import complements.extra_config.plot_config.PlotConfig;

public class ExtraConfig {
    /**
     * May be null; validateVariablePlotConfig then treats "evpk" as the only enabled name.
     */
    public PlotConfig plotConfig;

    /**
     * Needs a non-null name, since name.equals is the first call on each path. Example: with ar
     * set to "1", the name "ar" gives true; with ar "0" or null, it gives false. "pro" reads the
     * profile field. "pk" is matched by no branch, so it gives false even though PlotConfig
     * presets it to "1".
     */
    public boolean validateVariablePlotConfig(String name) {
        if (this.plotConfig == null) {
            if (name.equals("evpk")) {
                return true;
            } else {
                return false;
            }
        } else {
            if (name.equals("ricoreName")) {
                // A null value skips the inner test and falls through to the final return false;
                // every branch except evpk behaves the same way.
                if (this.plotConfig.ricoreName != null) {
                    if (this.plotConfig.ricoreName.equals("1")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else
            if (name.equals("evpk")) {
                if (this.plotConfig.evpk != null) {
                    if (this.plotConfig.evpk.equals("1")) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Unlike the other names, an unset evpk counts as enabled, in line with the
                    // no-PlotConfig case.
                    return true;
                }
            } else
            if (name.equals("ar")) {
                if (this.plotConfig.ar != null) {
                    if (this.plotConfig.ar.equals("1")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else
            if (name.equals("vo")) {
                if (this.plotConfig.vo != null) {
                    if (this.plotConfig.vo.equals("1")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else
            if (name.equals("io")) {
                if (this.plotConfig.io != null) {
                    if (this.plotConfig.io.equals("1")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else
            if (name.equals("pro")) {
                if (this.plotConfig.profile != null) {
                    if (this.plotConfig.profile.equals("1")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else
            if (name.equals("deviceName")) {
                if (this.plotConfig.deviceName != null) {
                    if (this.plotConfig.deviceName.equals("1")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else
            if (name.equals("osVersion")) {
                if (this.plotConfig.osVersion != null) {
                    if (this.plotConfig.osVersion.equals("1")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else
                if (name.equals("nu")) {
                    if (this.plotConfig.nu != null) {
                        if (this.plotConfig.nu.equals("1")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
        }
        // Reached for unknown names and for null fields other than evpk.
        return false;
    }
}
