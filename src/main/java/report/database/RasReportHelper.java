/*
 * Opens the local ras_report SQLite database through Android's SQLiteOpenHelper and defines its
 * single table, ras_report_0. The table records report requests: id, creation time, associated
 * event id, requested JSON, response content, format and type. It is created on first open. On an
 * upgrade it is dropped and recreated, so existing rows are lost.
 */
package report.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import debug.RmDebug;

public class RasReportHelper extends SQLiteOpenHelper
{
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ras_report";
    private static final String TABLE_NAME = "ras_report_0";
    private static final String DATABASE_CREATE =
            "CREATE TABLE `"+TABLE_NAME+"` ( " +
                    "id integer primary key autoincrement, " +
                    "date_created timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                    "event_associated_id text, " +
                    "json_requested text, " +
                    "report_content_responsed text, " +
                    "report_format text, " +
                    "report_type text" +
                    ") ";

    public RasReportHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * These constructors take a database name and version chosen by the caller, but the table
     * created is still ras_report_0.
     */
    public RasReportHelper(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public RasReportHelper(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version,
                           DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }



    @Override
    public void onCreate(SQLiteDatabase database)
    {
        RmDebug.Log("RasReportHelper", "Creada la base de datos "+DATABASE_NAME);
        database.execSQL(DATABASE_CREATE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(db);
    }

    /**
     * Lets other classes build queries on the table without repeating its name.
     */
    public static String getTableName() {
        return TABLE_NAME;
    }
}
