/*
 * Opens a writable SQLite database through ScIModDataBaseHelper and runs whole-table scans or row
 * counts on a named table. Call open() first, because it creates the helper that the other methods
 * use. Each scan or count gets the writable database again and closes it when done.
 */
package offline.rm_sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import send.sci_mod.ScIModDataBaseHelper;

public class RM_SQLiteAdapter {

	private SQLiteDatabase rmSqliteDatabase;
	private ScIModDataBaseHelper rmSqliteDatabaseHelper;
	private Context rmSqliteContext;
	
	public RM_SQLiteAdapter(Context context){
		this.rmSqliteContext = context;
	}
	
	/**
	 * Must run before logRawSqliteDatabase or count, since both use the helper created here;
	 * returning this lets the call chain onto the constructor.
	 */
	public RM_SQLiteAdapter open() throws SQLException {
		rmSqliteDatabaseHelper = new ScIModDataBaseHelper(rmSqliteContext);
		rmSqliteDatabase = rmSqliteDatabaseHelper.getWritableDatabase();
		return this;
	}
	
	public void logRawSqliteDatabase(String tableName){
		rmSqliteDatabase = rmSqliteDatabaseHelper.getWritableDatabase();
		Cursor cursor = rmSqliteDatabase.rawQuery("SELECT * FROM "+ tableName, null);
		if (cursor.moveToFirst()) {
			do {}while (cursor.moveToNext());
		}
		rmSqliteDatabase.close();
	}
	
	/**
	 * Counts rows by running SELECT * on the table; tableName is pasted into the SQL as is, so it
	 * must be an existing table name.
	 */
	public int count(String tableName){
		rmSqliteDatabase = rmSqliteDatabaseHelper.getWritableDatabase();
		Cursor cursor = rmSqliteDatabase.rawQuery("select * from "+tableName, null);
		// The cursor fills its rows on the first getCount, so it is counted before the close.
		int count = cursor.getCount();
		rmSqliteDatabase.close();
		return count;
	}
}
