/*
 * Defines the SQLite file and its single table for the autocomplete cache: an autoincrement id,
 * iddata, listAuto, and loadTime declared as text. RasAutocomplete reads these columns by position
 * (1 to 3), so their order here must match those indexes. The schema version is 2, and any upgrade
 * discards the table and creates it again empty.
 */
package offline.autocomplete.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import debug.RmDebug;

public class RasAutoCompleteHelper extends SQLiteOpenHelper {

    /**
     * getTableName exposes TABLE_NAME, so callers build their queries without repeating the
     * string.
     */
    private static final String DATABASE_NAME = "ras_autocomplete", TABLE_NAME = "ras_autocomplete_0";
    private static final int DATABASE_VERSION = 2;

    private static final String DATABASE_CREATE =
            "CREATE TABLE `"+TABLE_NAME+"` (" +
                    " id integer primary key autoincrement," +
                    " iddata text," +
                    " listAuto text," +
                    " loadTime text" +
                    ") " ;

    public RasAutoCompleteHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public RasAutoCompleteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public RasAutoCompleteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String TAG = "RasAutoCompleteHelper";

        String message = "Creada la base de datos ras_autocomplete";
        RmDebug.Log(TAG, message);

        // SQLiteOpenHelper calls onCreate on the first open when the file has no schema yet.
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Every cached list is lost on an upgrade; onCreate then rebuilds the empty table with the
        // current layout.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public static String getTableName() {
        return TABLE_NAME;
    }
}
