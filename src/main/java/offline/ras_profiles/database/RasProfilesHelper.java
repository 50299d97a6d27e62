/*
 * Defines the SQLite file and table for stored profiles, with columns id, date, configuration,
 * type, state, logged_in and functions_started in that order. RasProfiles reads configuration at
 * index 2 and state at index 4, so reordering columns here changes what it returns. The schema
 * version is 1, and an upgrade drops the table and creates it again.
 */
package offline.ras_profiles.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import debug.RmDebug;

public class RasProfilesHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ras_profiles", TABLE_NAME = "ras_profiles_0";
    private static final int DATABASE_VERSION = 1;

    /**
     * date defaults to CURRENT_TIMESTAMP, so inserts that omit it, as saveProfile does, get the
     * time of the write. SQLite accepts the two-word type name "timestamp DATETIME" as one
     * declared type.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE `"+TABLE_NAME+"` (" +
                    " id integer primary key autoincrement," +
                    " date timestamp DATETIME DEFAULT CURRENT_TIMESTAMP," +
                    " configuration text," +
                    " type text," +
                    " state text," +
                    " logged_in text," +
                    " functions_started text" +
                    ") " ;

    public RasProfilesHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public RasProfilesHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public RasProfilesHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String TAG = "RasProfilesHelper";

        String message = "Creada la base de datos ras_profiles";
        RmDebug.Log(TAG, message);

        // Runs only when the file has no schema yet, on the first database open through the
        // helper.
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // An upgrade discards the stored profile and state; onCreate then builds the empty table
        // with the current columns.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public static String getTableName() {
        return TABLE_NAME;
    }
}
