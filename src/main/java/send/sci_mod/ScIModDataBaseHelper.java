package send.sci_mod;

import android.content.Context;

import offline.rm_sqlite.RM_SQLiteHelper;

/**
 * The rm_sqlite database under the name RM_SQLiteAdapter opens; RM_SQLiteHelper does the work
 * (so the context must be the MainActivity).
 */
public class ScIModDataBaseHelper extends RM_SQLiteHelper {

    public ScIModDataBaseHelper(Context context) {
        super(context);
    }
}
