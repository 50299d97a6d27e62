/*
 * Reports battery charge as a percentage in two ways. getLevelBatt keeps a receiver registered on
 * the RMService context for battery-changed broadcasts, which stores the latest intent and
 * percent; later calls replay that stored intent to recompute the value. getBatteryPercentage
 * instead reads the sticky battery broadcast once from the given context without keeping a
 * receiver. actionsWhereBatteryOptimized sends the user to the battery optimisation settings when
 * the app is not exempt.
 */
package battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import services.new_system.RMService;

public class BatteryAssistant
{
    private static BatteryAssistant instance;
    public BroadcastReceiver batteryLevelReceiver;

    //Captura del nivel de bateria
    private IntentFilter batteryLevelFilter;
    /**
     * Last computed percent, or -1 when the intent lacked a valid level or scale; 0 until the
     * receiver first runs.
     */
    private int levelBattery;
    private Intent lastBatteryIntent;

    public static BatteryAssistant getInstance()
    {
        if(instance==null)
        {
            instance = new BatteryAssistant();
        }

        return instance;
    }
    protected BatteryAssistant() { }

    public String getLevelBatt()
    {
        try
        {
            // The first call only registers the receiver, so the value returned right after it may
            // still be the initial 0. Later calls run onReceive directly with the stored intent,
            // which changes nothing while no broadcast has arrived yet.
            if (batteryLevelReceiver == null)
                batteryLevelUpdater();
            else
                batteryLevelReceiver.onReceive(MainActivity.getInstance(), lastBatteryIntent);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return "" + levelBattery;
    }

    private void batteryLevelUpdater()
    {
        try
        {
            batteryLevelReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context arg0, Intent intent)
                {
                    //Escuchamos los cambios en la bateria
                    if (intent != null)
                    {
                        lastBatteryIntent = intent;
                        int level   = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale   = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        // Scales the raw level to 0..100 with integer division: level 45 of scale
                        // 100 gives 45, level 3 of scale 4 gives 75; a missing level or a
                        // non-positive scale gives -1.
                        int percent = (level >= 0 && scale > 0) ? (level * 100 / scale) : -1;
                        levelBattery = percent;
                    }
                }
            };

            batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Battery-changed is a sticky broadcast, so the receiver also gets the current state,
            // not only later changes.
            RMService.getInstance().registerReceiver(batteryLevelReceiver, batteryLevelFilter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            RMService.getInstance().unregisterReceiver(batteryLevelReceiver);
        }
    }

    public void actionsWhereBatteryOptimized()
    {
        // Battery optimisation exemptions exist from API 23, so older devices do nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Intent intent = new Intent();
            String packageName = MainActivity.getInstance().getPackageName();
            PowerManager pm = (PowerManager) MainActivity.getInstance().getSystemService(Context.POWER_SERVICE);
            // Exempt apps see nothing; otherwise a toast explains the request and the settings
            // list of optimised apps opens.
            if (pm.isIgnoringBatteryOptimizations(packageName))
            {
                //do nothing
            } else
            {
                Toast.makeText(MainActivity.getInstance(),RM_Decoder.getInstance().getStringFromResources(R.string.please_remove_optimizations),Toast.LENGTH_LONG).show();

                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                MainActivity.getInstance().startActivity(intent);
            }
        }

    }

    public String getBatteryPercentage(Context context)
    {
        // Returned when anything in the read throws.
        String percentage = "0";

        try
        {
            // A null receiver registers nothing and just returns the current sticky battery
            // intent, or null.
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

            // Float division keeps the fraction: 50 of 100 gives 0.5, shown as "50"; the int cast
            // truncates, so 199 of 200 gives "99".
            float batteryPct = (float) level / (float) scale;

            percentage = "" + (int) (batteryPct * 100);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return percentage;
    }
}
