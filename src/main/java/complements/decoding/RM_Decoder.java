package complements.decoding;

import android.content.Context;

import com.fenlarel.routeassistant2.MainActivity;

import services.new_system.RMService;

/**
 * Looks up the app's resources by id or by name. Strings come through the application context,
 * so background threads may ask for them too.
 */
public class RM_Decoder {

    private static RM_Decoder singletonInstance;

    protected RM_Decoder() {
    }

    public static RM_Decoder getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new RM_Decoder();
        }
        return singletonInstance;
    }

    /**
     * The running RMService gives the context when there is one, otherwise the activity does.
     */
    public String getStringFromResources(int resId) {
        Context context = RMService.getInstance() != null ? RMService.getInstance() : MainActivity.getInstance();
        return context.getApplicationContext().getString(resId);
    }

    /**
     * The value of the field called name in an R class, e.g. getResId("action_bt_config",
     * R.drawable.class). Throws when there is no such field.
     */
    public int getResId(String name, Class<?> rClass) throws Exception {
        return rClass.getField(name).getInt(null);
    }
}
