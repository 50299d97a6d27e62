/*
 * Opens the SQLite database holding one table with an autoincrement id plus date and seconds
 * stored as text, created on first open. Raising DATABASE_VERSION makes onUpgrade drop that table
 * and recreate it empty, discarding every stored row.
 */
package debug;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseRasDebugFlagHelper extends SQLiteOpenHelper {
	 
	private static final String DATABASE_NAME = "rasdebug_time_database";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "rasdebug_time";
    
    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE `" + TABLE_NAME + "`" +
    		" ( id integer primary key autoincrement, date text, seconds text) ";
 
    public DatabaseRasDebugFlagHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    @Override
    public void onCreate(SQLiteDatabase database) {
    	// SQLiteOpenHelper calls this only when the database does not yet exist, so the message is
    	// logged only on first creation.
    	RmDebug.Log("DatabaseRasDebugFlagHelper", "Creada la base de datos " + DATABASE_NAME);
        database.execSQL(DATABASE_CREATE);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    
    public static String getTableName()
    {
    	return TABLE_NAME;
    }
	
}
