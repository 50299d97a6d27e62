/*
 * Opens the SQLite database holding one debug table whose rows carry a dump, imei, ricore,
 * eventcode, version texts, a comment and an integer status_sqlite that defaults to 0. The id is
 * assigned automatically. Any rise in DATABASE_VERSION makes onUpgrade drop the table and recreate
 * it, losing every stored row.
 */
package debug;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseRasDebugHelper extends SQLiteOpenHelper {
 
	private static final String DATABASE_NAME = "rasdebug";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "rasdebug_0";
    
    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE `" + TABLE_NAME + "`" +
    		" ( id integer primary key autoincrement, date timestamp DATETIME DEFAULT CURRENT_TIMESTAMP," +
    		" dump text, status_sqlite integer DEFAULT '0', imei text, ricore text, eventcode text," +
    		" ras_version text, phone_os_version text, comment text) ";
 
    public DatabaseRasDebugHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    
    /**
     * Static so callers can name the table without opening the database.
     */
    public static String getTableName()
    {
    	return TABLE_NAME;
    }
	
}
