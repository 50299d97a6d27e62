/*
 * Creates and versions the SQLite database that holds one table of events. Each row has an
 * autoincrement id, an insertion timestamp that SQLite fills in, several text fields and a sent
 * flag that starts as '0'. The framework calls onCreate on first open and onUpgrade when the
 * stored version is below DATABASE_VERSION. getTableName lets other code query the same table by
 * name.
 */
package events.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import debug.RmDebug;

public class RasEventsHelper extends SQLiteOpenHelper{

    //Variables
    private static final String DATABASE_NAME = "ras_events";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "ras_events_0";
    /**
     * The backquoted table name must match TABLE_NAME, because onUpgrade drops the table by that
     * constant.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE `ras_events_0` ( " +
            "id integer primary key autoincrement, " +
            "date timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, " +
            "event_id text, " +
            "event_code text, " +
            "event_type text, " +
            "event_wizard_plot text, " +
            "event_initial_date text, " +
            "event_final_date text, " +
            "gps_plot text, " +
            "sent text DEFAULT '0') ";

    //Constructor
    public RasEventsHelper(Context context){
        super(context, DATABASE_NAME, null , DATABASE_VERSION);

    }
    //-- Constructores
    public RasEventsHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    public RasEventsHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }


    //Funcion on create
    @Override
    public void onCreate(SQLiteDatabase db) {
        RmDebug.Log("RasEventsHelper", "Creada la base de datos ras_events");
        db.execSQL(DATABASE_CREATE);
    }

    //Funcion Upgrade
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored row: the table is dropped and onCreate rebuilds it
        // empty.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(db);
    }

    public static String getTableName(){
        return TABLE_NAME;
    }
}
