package telephony;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenlarel.routeassistant2.MainActivity;

/**
 * Phone state read from the platform services: the line's number, whether a call is going on and
 * whether do-not-disturb is on.
 */
public class PhoneManager {

    private static PhoneManager singletonInstance;

    protected PhoneManager() {
    }

    public static PhoneManager getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new PhoneManager();
        }
        return singletonInstance;
    }

    /** "" when the SIM does not give it or the permission is missing. */
    public String getPhoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) MainActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** A phone call or a VoIP call holds the audio. */
    public boolean isCallActive() {
        AudioManager am = (AudioManager) MainActivity.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int mode = am.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /** Do-not-disturb from Android 6 on; before it, a ringer that is not in normal mode. */
    public boolean isInNotDisturbeMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager nm = (NotificationManager) MainActivity.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            int filter = nm.getCurrentInterruptionFilter();
            return filter != NotificationManager.INTERRUPTION_FILTER_ALL && filter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
        }
        AudioManager am = (AudioManager) MainActivity.getInstance().getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
