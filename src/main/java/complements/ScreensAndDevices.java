/*
 * Gathers device, screen and system queries behind one singleton, each reading Android system
 * services, settings or Build fields directly, with no state carried between calls. Some methods
 * take their context as a parameter, while others reach for MainActivity.getInstance() or
 * RMService.getInstance(), so those need that activity or service to exist when called. Screen
 * figures come from the default display in pixels.
 */
package complements;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import java.util.ArrayList;
import java.util.List;

import services.new_system.RMService;

public class ScreensAndDevices {

    private static ScreensAndDevices instance;
    /**
     * Set only by the first getInstance call; a later MainActivity instance does not replace it.
     */
    protected static MainActivity main;

    protected ScreensAndDevices()
    {

    }

    public static ScreensAndDevices getInstance()
    {
        if(instance==null)
        {
            instance = new ScreensAndDevices();
            main = MainActivity.getInstance();
        }
        return instance;
    }

    public String typeDevice(Context context)
    {
        String dType = "";
        TelephonyManager tmanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Decides by the telephony radio alone: a device with no phone type counts as "Tablet"
        // whatever its screen size.
        if (tmanager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) // devices that don't support voip
        {
            dType = "Tablet";
        } else {
            dType = "Mobile";
        }

        return dType;
    }

    //Cuestionamos si existe alguna otra forma de saber si el dispositivo es tablet

    public boolean isTablet(Context context)
    {
        // Masks out the size bits of screenLayout; large and xlarge both compare at or above
        // LARGE, so either counts as a tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public Point getScreenSize(Activity activity)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }

    public Point getScreenSize(Context ctx)
    {
        // Same result as the Activity overload, but it reaches the display through the window
        // service, so any Context works.
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public String getDeviceName()
    {
        try
        {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // When the model already begins with the manufacturer string, only the model is used
            // so the name is not doubled; otherwise the two are joined by a space.
            if (model.startsWith(manufacturer))
            {
                return capitalize(model);
            } else
            {
                return capitalize(manufacturer) + " " + model;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        // Reached only if reading or formatting the Build fields threw.
        return "Generic Device";
    }

    private String capitalize(String s)
    {
        // Null and empty both come back as "".
        if (s == null || s.length() == 0)
        {
            return "";
        }

        char first = s.charAt(0);
        if (Character.isUpperCase(first))
        {
            return s;
        } else
        {
            // Only the first character changes: "abc" gives "Abc", and an already capitalised
            // string is returned as is.
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public int getFontSize()
    {
        Display display = MainActivity.getInstance().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        int fontsize = 15;

        // A screen width above 500 px picks 21, otherwise 15: 480 px gives 15, 720 px gives 21.
        if(screenSize.x > 500) { fontsize = 21; }

        return fontsize;
    }

    public int getWidthDisplay()
    {
        Display display = MainActivity.getInstance().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // 43 percent of the screen width, truncated: 1080 px gives 464.
        int width = (int) (screenSize.x * 0.43);

        return width;
    }

    public int [] getScreen()
    {
        Display display = MainActivity.getInstance().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // Width first, height second.
        int [] data_width_height = {screenSize.x,screenSize.y};

        return data_width_height;
    }

    public String getImei()
    {
        String imei = "";

        TelephonyManager tm = (TelephonyManager) MainActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();

        RmDebug.Log("MainActivity", "this.imei = tm.getDeviceId();");
        RmDebug.Log("MainActivity", "El IMEI de este dispositivo es " + imei);

        // Falls back to an id derived from ANDROID_ID whenever the telephony id is unavailable.
        if( imei == null )
        {
            /*
                - Es posible que el dispositivo móvil tenga muchos fallos en el firmware y no tenga disponible el método "getDeviceId ()" de la clase TelephonyManager.
                - Comprueba también si el teléfono está temporalmente inhabilitado no tendrá disponible el método "getDeviceId ()"

                Genera el identificador a partir de android_id sin su primer carácter; si
                queda una cadena de 14 caracteres se le añade un 1 al final.
            */

            String android_id = Settings.Secure.getString(MainActivity.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

            // Drops the first character and upper-cases the rest: a 16-character android_id gives
            // 15 characters, a 15-character one gives 14, which the step below pads to 15.
            imei = android_id.substring(1, android_id.length()).toUpperCase();

            RmDebug.Log("MainActivity", "Como el imei es null, se generara uno nuevo. Sera " + imei);

            if (imei.length() == 14)
                imei += "1";
        }

        return imei;
    }

    public static String getAndroidVersion()
    {
        String version = "";

        try
        {
            version = String.valueOf(Build.VERSION.RELEASE);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Takes whole seconds and converts them to milliseconds for the vibrator, so 2 gives 2000 ms;
     * uses the RMService context.
     */
    public void vibrate(int seconds)
    {
        ((Vibrator)RMService.getInstance().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(seconds*1000);
    }

    public boolean haveSensorGPS()
    {
        PackageManager packageManager = MainActivity.getInstance().getPackageManager();

        // Asks the package manager whether GPS location hardware is present.
        if(packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS))
        {
            return true;
        }
        return false;
    }

    public boolean isAirplaneModeOn(Context context)
    {
        // Airplane mode moved from Settings.System to Settings.Global at API 17; a missing value
        // defaults to 0, read as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
        } else
        {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
        }
    }

    public boolean isScreenOn(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
        {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean screenOn = false;

            // The screen counts as on if any display is in a state other than off, so dozing or
            // unknown states count as on too.
            for (Display display : dm.getDisplays())
            {
                if (display.getState() != Display.STATE_OFF)
                {
                    screenOn = true;
                }
            }

            return screenOn;
        }
        else
        {
            // Before API 20, PowerManager.isScreenOn is the check used.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            return pm.isScreenOn();
        }
    }

    public void getRunningProccess()
    {
        RmDebug.Log("ScreenAndDevices", "Running Proccess");
        ActivityManager manager = (ActivityManager) RMService.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = manager.getRunningAppProcesses();
        int[] mPids = new int[pids.size()];

        // Only logs each running process name; nothing is returned.
        for(int i=0; i<pids.size(); i++)
        {
            RmDebug.Log("ScreenAndDevices", "Proccess Name: "+pids.get(i).processName);
        }

    }

    public ArrayList getMemoryAppData()
    {
        ArrayList memorydata = new ArrayList();

        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager bm = (ActivityManager) RMService.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            bm.getMemoryInfo(mi);
            long availableMegs = mi.availMem / 1048576L;
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        return memorydata;
    }

}
