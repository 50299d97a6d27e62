package routes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import debug.RmDebug;

public class RasRoutesHelper extends SQLiteOpenHelper{

    //Variables
    private static final String DATABASE_NAME = "ras_routes";
    /**
     * Raising this number runs onUpgrade on existing installs, which wipes all stored points.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "ras_routes_0";
    /**
     * The columns RasRoutes writes and reads. id comes first, because the sender reads the key
     * as column 0. Rows get the insert time in date and '0' in sent unless given.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE `ras_routes_0` ( " +
            "id integer primary key autoincrement, " +
            "date timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, " +
            "latitude text, " +
            "longitude text, " +
            "altitude text, " +
            "accuracy text, " +
            "bearing text, " +
            "provider text, " +
            "speed text, " +
            "calculated_speed text, " +
            "time text, " +
            "levelBatt text, " +
            "satellites text, " +
            "kindOfPoint text, " +
            "gps_rm_plot text, " +
            "sent text DEFAULT '0') ";

    //Constructor
    public RasRoutesHelper(Context context){
        super(context, DATABASE_NAME, null , DATABASE_VERSION);
    }

    //Funcion on create
    @Override
    public void onCreate(SQLiteDatabase db) {
        RmDebug.Log("RasRoutesHelper", "Creada la base de datos ras_routes");
        db.execSQL(DATABASE_CREATE);
    }

    //Funcion Upgrade
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(db);
    }

    public static String getTableName(){
        return TABLE_NAME;
    }
}
