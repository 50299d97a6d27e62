/*
 * Defines the SQLite table that keeps, per event id, the time at which a postponed alarm should
 * sound again, and creates or recreates that table through the Android open helper.
 */
package alarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import debug.RmDebug;

/**
 * Esta clase contiene los eventos que han sido pospuestos
 *
 */

public class DatabaseRasAlarmHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "rasalarm";
	private static final String TABLE_NAME = "rasalarm_0";
	private static final int DATABASE_VERSION = 1;
	/**
	 * The column order here fixes the cursor indexes RasAlarm reads: 0 id, 1 date, 2
	 * last_current_time_stored, 3 last_current_time_stored_functions, 4 event_id.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE `" + TABLE_NAME
			+ "` ( id integer primary key autoincrement, date "
			+ "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, last_current_time_stored text, last_current_time_stored_functions text, event_id text) ";
	
	
	public DatabaseRasAlarmHelper(Context ctx){
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		RmDebug.Log("DatabaseRasAlarmHelper", "Creada la base de datos " + DATABASE_NAME);
		db.execSQL(DATABASE_CREATE);
	
	}
	
	
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all its rows before creating it again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	
	public static String getTableName(){
		return TABLE_NAME;
	}
	
	
	
	

}
