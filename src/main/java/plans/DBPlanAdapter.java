/*
 * Reads, inserts and deletes text rows in the plan cache table. open must run before addCache or
 * deleteCache, which use the database field directly. query and count fetch the database from the
 * helper again on each call.
 */
package plans;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fenlarel.routeassistant2.MainActivity;

public class DBPlanAdapter extends Thread {
	
	private static final String DATABASE_TABLE = "plan";
	
	//Campos de la base de datos
    public static final String KEY_ROWID = "_id";
    public static final String KEY_STRING = "strCache";
	
    private DBHelperBufferPlan dbHelper;    
	private SQLiteDatabase database;	
    /**
     * Taken from the main activity's shared instance when the adapter is built.
     */
    private Context context=MainActivity.getInstance();
    
    /*
     * Abrir conexion
     */
    public DBPlanAdapter open() throws SQLException {
        
        dbHelper = new DBHelperBufferPlan(context);
        database = dbHelper.getWritableDatabase();
        return this;
        
    }
    
    /*
     * Cerrar conexion
     */
    public void close() {
        database.close();
        dbHelper.close();
    }
    
    /*
     * Consultar con numero limite	
     */
    public Cursor query(int cantidad) {
    	database = dbHelper.getWritableDatabase();
    	// Returns at most cantidad rows; for example, 10 yields no more than ten.
    	String query = "select * from plan limit "+cantidad;
        return database.rawQuery(query, null);
    }
    
    public int count() {
    	database = dbHelper.getWritableDatabase();
    	String query = "select * from plan";
        Cursor cursor = database.rawQuery(query, null);

    	// Counts rows by loading all of them into a cursor.
    	return cursor.getCount();
    }
    /*
     * Inserta string a la bd
     */
    public long addCache(String cache) {        
       ContentValues initialValues = createContentValues(cache);
 
       // Returns the new row id, or -1 if the insert fails.
       return database.insert(DATABASE_TABLE, null, initialValues);        	
    }
    /*
     * Crea los valores a insertar
     */
    private ContentValues createContentValues(String strCache) {
        ContentValues values = new ContentValues();
        values.put(KEY_STRING, strCache);
        return values;
    }
    /*
     * Elimina los registros cuyos ids estan en la lista dada
     */
    public boolean deleteCache(String id) {
        // id must already be a parenthesised SQL list such as "(3,7)", since it is appended right
        // after IN. The method returns true only when at least one row was deleted.
        return database.delete(DATABASE_TABLE, KEY_ROWID + " IN " + id, null) > 0;        
	}
}
