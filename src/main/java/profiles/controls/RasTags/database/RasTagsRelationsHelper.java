/*
 * Creates and versions a separate SQLite database file holding one table of relations between two
 * entities, each with a type, free-text parameters and an insert timestamp. onCreate builds the
 * table on first open, and onUpgrade drops and recreates it, discarding all rows whenever the
 * version rises.
 */
package profiles.controls.RasTags.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import debug.RmDebug;

public class RasTagsRelationsHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ras_tags_relations";
    private static final String TABLE_NAME = "ras_tags_relations_0";

    /**
     * Every payload column is text, and date defaults to the UTC time of insertion.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE `" + TABLE_NAME + "` ( " +
                    "id integer primary key autoincrement, " +
                    "date timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                    "entity_a text, " +
                    "entity_b text, " +
                    "relation_type text, " +
                    "parameters text) ";

    /**
     * Opens the fixed database name at version 1; the other constructors let callers choose name,
     * version and error handling.
     */
    public RasTagsRelationsHelper(Context c) {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public RasTagsRelationsHelper(Context c, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(c, name, factory, version);
    }

    public RasTagsRelationsHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        RmDebug.Log("RasTagsRelationsHelper", "Creada la base de datos " + DATABASE_NAME);
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public static String getTableName() {
        return TABLE_NAME;
    }
}
