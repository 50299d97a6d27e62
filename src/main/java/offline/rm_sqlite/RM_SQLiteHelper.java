package offline.rm_sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Builds the rm_sqlite schema from one list of RM_SQLiteTable, so creating and dropping tables
 * always cover the same set.
 */
public class RM_SQLiteHelper extends SQLiteOpenHelper {
	
	//Nombre de la base de datos.
	private static final String DATABASE_NAME = "rm_sqlite";
	//La version de la base de datos.
	private static final int DATABASE_VERSION = 1;
	
	//Variables para el manejo de la creacion de objetos de las tablas de la base 
	private ArrayList<RM_SQLiteTable> tablesList;
	private MainActivity rmSqliteContext;
	
	/**
	 * Constructor.
	 *  
	 * @param context El contexto de la base de datos.
	 */
	public RM_SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// The context must be a MainActivity, or this cast throws ClassCastException. It is kept
		// for copyAppDbToExternalStorage.
		this.rmSqliteContext = (MainActivity) context;
		// The list is filled here because onCreate and onUpgrade run later, on the first
		// getWritableDatabase, and both loop over it.
		createTablesObjects();
	}
	
	/**
	 * Crea la base de datos.
	 * 
	 * @param db La base de datos.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTablesOnSqliteDatabase(db);
	}

	/**
	 * Actualizar la base de datos.
	 * 
	 * @param db La base de datos.
	 * @param oldVersion La version vieja.
	 * @param newVersion El nuevo numero de la version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every listed table and recreates it, so all cached rows are lost on any version
		// change. Tables not in the list are left as they are.
		dropTablesOnSqliteDatabase(db);
		onCreate(db);
	}
	
	private void createTablesObjects(){
		tablesList = new ArrayList<RM_SQLiteTable>();
		RM_SQLiteTable rmTable;
		
		//creamos el objeto de la tabla pack
		rmTable = new RM_SQLiteTable("pack");
		// IF NOT EXISTS keeps the create loop from failing when some of these tables already
		// exist.
		rmTable.setAutoCreateQuery("CREATE TABLE IF NOT EXISTS pack (_id integer primary key autoincrement, strCache text not null);");
		tablesList.add(rmTable);
		
		//creamos el objeto de la tabla plan
		rmTable = new RM_SQLiteTable("plan");
		rmTable.setAutoCreateQuery("CREATE TABLE IF NOT EXISTS plan (_id integer primary key autoincrement, strCache text not null);");
		tablesList.add(rmTable);
		
		//creamos el objeto de la tabla cachexml
		rmTable = new RM_SQLiteTable("cachexml");
		rmTable.setAutoCreateQuery("CREATE TABLE IF NOT EXISTS cachexml (_id integer primary key autoincrement, strCache text not null);");
		tablesList.add(rmTable);
		
		//creamos el objeto de la tabla ras_debug
		rmTable = new RM_SQLiteTable("rasdebug_0");
		rmTable.setAutoCreateQuery("CREATE TABLE IF NOT EXISTS `rasdebug_0` ( id integer primary key autoincrement, date timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, dump text, status_sqlite integer DEFAULT '0', imei text, ricore text, eventcode text, ras_version text, phone_os_version text, comment text); ");
		tablesList.add(rmTable);
		
		//creamos el objeto de la tabla plans_offline
		rmTable = new RM_SQLiteTable("plans_offline");
		rmTable.setAutoCreateQuery("CREATE TABLE IF NOT EXISTS plans_offline (id integer primary key autoincrement, idplan integer, objectName text, locationName text, codeLocation text, idPlanDetail integer, latitude text, longitude text, datetime text, description text, datetimesort text, distrito text, canton text, provincia text, ordered integer);");
		tablesList.add(rmTable);
	}
	
	/** {@link RM_SQLiteTable}
	 * Los objetos en la posicion cero y posicion uno responden a las tabla pack y plan,
	 * por lo tanto con un for nos permitira crear ordenadamente las tablas que el usuario
	 * necesite. 
	 * @param db base de datos de la cual accedemos a los querys
	 */
	private void createTablesOnSqliteDatabase(SQLiteDatabase db){
		// Tables are created in list order. A new table only needs a new entry in
		// createTablesObjects.
		for(int i=0; i<tablesList.size(); i++){
			db.execSQL(tablesList.get(i).getAutoCreateQuery());
		}
	}
	
	/**{@link RM_SQLiteTable}
	 * Los objetos en la posicion cero y posicion uno responden a las tabla pack y plan,
	 * por lo tanto con un for nos permitira eliminar ordenadamente las tablas creadas.
	 * @param db base de datos de la cual accedemos a los querys
	 */
	private void dropTablesOnSqliteDatabase(SQLiteDatabase db){
		for(int i=0; i<tablesList.size(); i++){
			db.execSQL("DROP TABLE IF EXISTS " + tablesList.get(i).getTableName());
		}
	}
	
	public void copyAppDbToExternalStorage() {
		File sd = Environment.getExternalStorageDirectory();
	    File data = rmSqliteContext.getApplicationContext().getDatabasePath(DATABASE_NAME);

	    if (sd.canWrite()) {
	        // The copy goes to the external storage root as rm_sqlite.db and replaces any earlier
	        // copy there.
	        File backupDB = new File(sd, DATABASE_NAME+".db");
	        if (data.exists()) {
	            try {
	            	FileChannel src = new FileInputStream(data).getChannel();
	                FileChannel dst = new FileOutputStream(backupDB).getChannel();
	                // Copies the whole file in one transfer, from position 0 up to the source
	                // size.
	                dst.transferFrom(src, 0, src.size());
	                src.close();
	                dst.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch(Exception e){
	            	e.printStackTrace();
	            }
	        }
	    } else RmDebug.Log("RM_SQLiteHelper", "Cant write in sd"); 
	}
	
	public void dumpRmSqlite(){
		// Opening first makes sure the database file and its tables exist. Closing then releases
		// the database before its raw file is copied.
		SQLiteDatabase db = this.getWritableDatabase();
		db.close();
		copyAppDbToExternalStorage();
	}
}
