/*
 * Creates and versions the SQLite database file holding the tag table used by RasTags. The schema
 * is built on first open through onCreate; when the version number rises, onUpgrade drops the
 * table and recreates it, so every stored row is lost.
 */
package profiles.controls.RasTags.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import debug.RmDebug;

public class RasTagsHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "ras_tags";

    private static final String TABLE_NAME = "ras_tags_0";

    /**
     * IdControl and idNextModule have text affinity, so integers written into them are stored as
     * text and read back with getInt; date defaults to the UTC insert time.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE `" + TABLE_NAME + "` ( " +
                    "id integer primary key autoincrement, " +
                    "date timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                    "IdControl text, " +
                    "type text, " +
                    "tag text, " +
                    "value text, " +
                    "duration text, " +
                    "idNextModule text, " +
                    "mark text) ";

    public RasTagsHelper(Context c) {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public RasTagsHelper(Context c, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(c, name, factory, version);
    }

    public RasTagsHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        RmDebug.Log("RasTagsHelper", "Creada la base de datos " + DATABASE_NAME);
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Static so callers can build SQL against the table without a helper instance.
     */
    public static String getTableName() {
        return TABLE_NAME;
    }
}
