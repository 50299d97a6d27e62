/*
 * Creates and versions the SQLite file that holds the plan cache, a single table of autoincrement
 * ids and text rows.
 */
package plans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperBufferPlan extends SQLiteOpenHelper {

    private static final String DATABASE_CREATE = "create table plan (_id integer primary key autoincrement, strCache text not null);";

    /**
     * Raising this number makes the next open run onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "cachePlan1";
    
    //Constructor de la clase
    public DBHelperBufferPlan(Context context){
       super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
       db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       // An upgrade drops the table, losing any cached rows, then rebuilds it empty.
       db.execSQL("DROP TABLE IF EXISTS plan");
       onCreate(db);
    }

}
