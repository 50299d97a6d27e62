package offline.ras_settings.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import debug.RmDebug;

/**
 * Clase helper para crear y actualizar la tabla ras_settings_0.
 * 
 */
public class RasSettingsHelper extends SQLiteOpenHelper {
	
	//Nombre de la base de datos.
	private static final String DATABASE_NAME = "ras_settings";
	//La version de la base de datos.
	private static final int DATABASE_VERSION = 1;
		
	//Nombre de la tabla
	private static final String TABLE_NAME = "ras_settings_0";
	
	/**
	 * The UNIQUE constraint means a second row with the same name, type and category is rejected
	 * unless the insert uses a conflict strategy. The same name may repeat under another type or
	 * category. date is filled by SQLite at insert time when not given.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE `"+TABLE_NAME+"` ( " +
			   "id integer primary key autoincrement, " +
			   "date timestamp DEFAULT CURRENT_TIMESTAMP, " +
			   "property_name text, " +
			   "property_value text, " +
			   "property_type text, " +
			   "property_category text, " +
			   "CONSTRAINT unique_keys UNIQUE (property_name, property_type, property_category)) ";
	
	/**
	 * Constructor.
	 * 
	 * @param context El contexto de la base de datos.
	 * @param name El nombre de la base de datos.
	 * @param factory El factory.
	 * @param version La version de la base de datos.
	 */
	public RasSettingsHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);

	}
	
	/**
	 * Constructor.
	 * 
	 * @param context El contexto.
	 * @param name El nombre de la base de dato.
	 * @param factory El factory.
	 * @param version La version de la base de datos.
	 * @param errorHandler El handler de errores.
	 */
	public RasSettingsHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);

	}
	
	/**
	 * Constructor.
	 *  
	 * @param context El contexto de la base de datos.
	 */
	public RasSettingsHelper(Context context) {
		// Uses the fixed name and version, so raising DATABASE_VERSION makes existing installs run
		// onUpgrade on their next open.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Crea la base de datos.
	 * 
	 * @param db La base de datos.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		RmDebug.Log("RasEventsHelper", "Creada la base de datos "+DATABASE_NAME);
		
		// Creas las tablas
		db.execSQL(DATABASE_CREATE);		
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
		// Any version change drops the table and recreates it empty, whatever oldVersion is, so
		// all stored settings are lost.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
	}
	
	
	/**
	 * @return the tableName
	 */
	public static String getTableName() {
		// Lets callers build queries against the same table name the schema uses.
		return TABLE_NAME;
	}
}
