/*
 * Reports whether the device has a connected network, through one lazily created shared instance
 * that asks the main activity's ConnectivityManager.
 */
package online.connections;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlarel.routeassistant2.MainActivity;

/**
 * Network checks made before a connection is tried.
 */
public class ConnectionUtilities {

    private static ConnectionUtilities singletonInstance;

    protected ConnectionUtilities() {
    }

    public static ConnectionUtilities getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new ConnectionUtilities();
        }
        return singletonInstance;
    }

    /** True when the active network is connected. */
    public boolean isNetworkAvailable() {
        // MainActivity.getInstance() must return an activity here, and the service is looked up
        // again on each call.
        ConnectivityManager cm = (ConnectivityManager) MainActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
