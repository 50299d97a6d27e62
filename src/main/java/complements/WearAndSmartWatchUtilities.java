/*
 * Treats a device as a watch when it lacks the backup system feature; any device reporting backup
 * support is not a watch.
 */
package complements;

import android.content.Context;
import android.content.pm.PackageManager;

public class WearAndSmartWatchUtilities
{
    public static boolean isWatch(Context context)
    {
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BACKUP))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
