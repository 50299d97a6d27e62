/*
 * Collects debug rows in a local SQLite table and, on instruction from a remote flag record, sends
 * selected rows to the remote rasdebug_0 table. It sends them either over the SSH connection held
 * by the main activity or by posting a Base64-encoded INSERT to a web service.
 * readFlagByWebservice or readFlagBySSH fetches flag status, counter, batch size and parameters,
 * runs the uploadDumpFor method for that flag, then stamps the time in rasdebug_time, which
 * readRasDebugTime later turns into the seconds left before the next upload. Each batch uploader
 * sends up to maxTuples rows not yet marked with its flag, marks them on success, trims the table
 * and calls itself again while matching rows remain; the web-service batch uploaders fall back to
 * their SSH twins when a post fails. The singleton shares the connection, both SQLite helpers and
 * the current flag across calls, so setMain has to run before anything that builds helpers or
 * reads main.
 */
package debug;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.fenlarel.routeassistant2.MainActivity;

import complements.ScreensAndDevices;
import complements.encoding.RM_Encoder;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import online.connections.ConnectionMySqlSsh;
import online.connections.web_services.ConnectionWebService;
import online.connections.web_services.MasterJSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import send.FunctionsManager.RM_Profile;
import send.images.RasImagesUploadThread;

import threads.RasThreadsManager;

/**
 * Process-wide singleton reached through getInstance; its fields carry the current flag, batch
 * limits, upload timer and open connection from one call to the next, so every caller sees the
 * values left by the previous flag read or upload.
 */
public class RasDebug
{
    private static RasDebug rasDebugInstance = null;

    /**
     * Helper for the local table of debug rows named by DatabaseRasDebugHelper.getTableName(); it
     * stays null until createDebugDatabase runs, so the insert, upload and lookup methods depend
     * on that call having happened first.
     */
    DatabaseRasDebugHelper sqliteDatabaseHelper;
    /**
     * Helper for the rasdebug_time table, which holds the single row written by
     * updateRasdebugTime; like the row helper it is created by createDebugDatabase.
     */
    DatabaseRasDebugFlagHelper sqliteDatabaseFlagHelper;

    /**
     * Schema prefix placed before the remote rasdebug_0 table in every INSERT and before the
     * stored procedure that readFlagBySSH calls.
     */
    String CLOUD_DATABASE ="riglobal";

    //Debug status flag
    public int debugFlag=0;

    //Limit for database size
    int limitSizeToDeleteOldest=5;
    int daysToFlushDatabase = 60;
    /**
     * Row cap for one upload batch: each uploadDumpFor1 to 4 call selects at most this many unsent
     * rows. Both flag readers overwrite it with the server's max_tuples value before they
     * dispatch.
     */
    int maxTuples = 100;
    /**
     * Number of highest-id rows kept by the trim step; every row whose id falls outside the newest
     * 10000 is deleted, whatever its status.
     */
    int maxInDatabaseToSave=10000;
    /**
     * Upload interval in seconds, 3600 by default; uploadDumpFor5 replaces it, and
     * updateRasdebugTime stores it next to the current time so that readRasDebugTime can restore
     * it.
     */
    public int timeToUploadInSeconds =60*60;
    /**
     * Seconds left before the next upload; it starts equal to the default interval at construction
     * and is recomputed by readRasDebugTime from the stored time.
     */
    public int timeToUploadInSecondsWhileRunning = timeToUploadInSeconds;
    public boolean isInLogin = false;

    public float timeSinceRasDebugWasReaded =0;

    //**PARAMETERS**--------------------------------------------------------------------------------
    //Connection
    private ConnectionMySqlSsh conn;
    //Reference to android main
    private MainActivity main;

    /**
     * Protected so that callers go through getInstance; it sets nothing, leaving main and both
     * SQLite helpers null until setMain and createDebugDatabase run.
     */
    protected RasDebug()
    {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RasDebug getInstance()
    {
        if(rasDebugInstance == null)
        {
            rasDebugInstance = new RasDebug();
        }
        return rasDebugInstance;
    }


    /**
     * Reads this device's flag record over SSH, keeps the values from the last row returned and
     * runs the matching uploader, then rewrites the stored upload time before returning.
     */
    public void readFlagBySSH()
    {
        RmDebug.Log("RasDebug", "readFlagBySSH ");
        // Builds both SQLite helpers first, because the uploaders and updateRasdebugTime at the
        // end use them.
        createDebugDatabase();
        int counter=0;
        String parameters="";

        // Expects the third connection in the main activity's list to be the SSH connection, and
        // the cast fails otherwise. It is kept in the shared conn field so that the uploaders
        // called below reuse it.
        conn = (ConnectionMySqlSsh) this.main.getConns().get(2);

        if (conn.createConnectionSSH()==true)
        {
            // Example: IMEI abc and ricore name r1 give CALL riglobal.CallRasDebug('abc', 'r1').
            // Both values pass through quoteSqlValue, so any quote inside them is doubled.
            String queryString = "CALL "+CLOUD_DATABASE+
                                 ".CallRasDebug("+ quoteSqlValue(RM_Profile.getInstance().getImei())+", "+
                                 quoteSqlValue(RM_Profile.getInstance().getRicoreName())+")";
            RmDebug.Log("RasDebug", queryString);
            // A null result only writes a log line; counter then stays 0 and the connection is
            // closed below.
            ResultSet rs= conn.querySelect(queryString);

            if (rs!=null)
            {
                try
                {
                    //Iterate through rows
                    while(rs.next())
                    {
                        int id = rs.getInt("id");
                        java.sql.Date date = rs.getDate("date");
                        // Every row overwrites parameters, counter and maxTuples, so when the
                        // procedure returns several rows the last one wins.
                        parameters = rs.getString("parameters");
                        counter = rs.getInt("counter");
                        int flagStatus = rs.getInt("flag_status");
                        maxTuples = rs.getInt("max_tuples");

                        // Statuses 1 to 6 map to the same debugFlag value. Any other status,
                        // including 0, leaves debugFlag as the previous read set it, and that
                        // older value then decides the dispatch below.
                        if(flagStatus==1)
                        {
                            this.debugFlag=1;
                            RmDebug.Log("RasDebug", "El flagstatus es 1 (Dump de Inicio y fin de funciones)");
                        }
                        else if(flagStatus==2)
                        {
                            this.debugFlag=2;
                            RmDebug.Log("RasDebug", "El flagstatus es 2 (Pareja faltante eventcode)");
                        }
                        else if(flagStatus==3)
                        {
                            this.debugFlag=3;
                            RmDebug.Log("RasDebug", "El flagstatus es 3 (IdEvent entre dos fechas)");
                        }
                        else if(flagStatus==4)
                        {
                            this.debugFlag=4;
                            RmDebug.Log("RasDebug", "El flagstatus es 4 (Dump entre dos fechas)");
                        }
                        else if(flagStatus==5)
                        {
                            this.debugFlag=5;
                            RmDebug.Log("RasDebug", "El flagstatus es 5 (Cambio de frecuencia)");
                        }
                        else if(flagStatus==6)
                        {
                            this.debugFlag=6;
                            RmDebug.Log("RasDebug", "El flagstatus es 6 (Raw Query)");
                        }
                    }
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    RmDebug.LogE("RasDebug", e);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                RmDebug.Log("RasDebug", "El resultado del query fue null");
            }
        }

        // counter is set only inside the row loop. It is therefore 0 both when the server reports
        // 0 and when the connection or the query failed; in either case nothing is uploaded and
        // the connection is released.
        if (counter == 0)
        {
            RmDebug.Log("RasDebug", "El dispositivo ya ha agotado el counter");
            conn.closeConnection();
            conn=null;
        }
        else
        {
            // Flags 1 to 4 hand the open connection to an SSH uploader, which closes it and nulls
            // conn after its final batch once the connection has opened.
            if (this.debugFlag == 1)
            {
                uploadDumpFor1BySSH();
            }
            else if (this.debugFlag == 2)
            {
                uploadDumpFor2BySSH(parameters);
            }
            else if (this.debugFlag == 3)
            {
                uploadDumpFor3BySSH(parameters);
            }
            else if (this.debugFlag == 4)
            {
                uploadDumpFor4BySSH(parameters);
            }
            else if (this.debugFlag == 5)
            {
                // Flag 5 only changes the interval, and like flag 6 it leaves the connection open.
                uploadDumpFor5(parameters);
            }
            else if (this.debugFlag == 6)
            {
                //Raw query: nothing is done and the connection stays open
            }
            else
            {
                // Any other flag value, such as 0 or 7, gets no SSH upload, and the connection is
                // closed here.
                conn.closeConnection();
                conn=null;
            }
        }
        // Stores the current time together with timeToUploadInSeconds, which flag 5 may just have
        // changed.
        updateRasdebugTime();
    }

    /**
     * Replaces the contents of rasdebug_time with one row holding the current time in milliseconds
     * and the current interval in seconds. It needs sqliteDatabaseFlagHelper, so
     * createDebugDatabase has to have run first.
     */
    public void updateRasdebugTime()
    {
        SQLiteDatabase database = sqliteDatabaseFlagHelper.getWritableDatabase();

        // Deleting every row first keeps the table at a single row, which readRasDebugTime reads
        // with LIMIT 1.
        String deleteString = database.delete("rasdebug_time", null, null)+"";
        RmDebug.Log("RasDebug", "Se borro la fecha vieja de rasdebug_time");

        ContentValues contentValues = new ContentValues();
        contentValues.put("date", System.currentTimeMillis());
        // Saving the interval lets a later readRasDebugTime restore a value that flag 5 changed.
        contentValues.put("seconds", this.timeToUploadInSeconds);

        long answer = database.insert("rasdebug_time", null, contentValues);

        if (answer!=-1)
        {
            RmDebug.Log("RasDebug", "Se actualizo una nueva fecha en rasdebug_time");
        }

        database.close();
    }

    /**
     * Restores the upload interval from rasdebug_time and sets timeToUploadInSecondsWhileRunning
     * to the seconds left in it. With no stored row it writes one stamped now. Exceptions,
     * including a flag helper that was never created, are printed and swallowed, leaving the
     * fields as far as they had been set.
     */
    public void readRasDebugTime()
    {
        RmDebug.Log("RasDebug", "readRasDebugTime ");
        try
        {
            SQLiteDatabase database = sqliteDatabaseFlagHelper.getWritableDatabase();
            String selectString = "SELECT * FROM rasdebug_time LIMIT 1";

            Cursor cursor = database.rawQuery(selectString, null);
            // Because of LIMIT 1, the do-while body runs at most once.
            boolean existElement = cursor.moveToFirst();

            if (existElement)
            {
                do
                {
                    // Column 1 is read as the stored time in milliseconds and column 2 as the
                    // interval in seconds, which also replaces the in-memory interval.
                    long date = cursor.getLong(1);
                    this.timeToUploadInSeconds = cursor.getInt(2);

                    long millisecondsNow = System.currentTimeMillis();

                    RmDebug.Log("RasDebug", "Miligsegundos en la base de datos "+date);
                    RmDebug.Log("RasDebug", "Miligsegundos actuales "+millisecondsNow);

                    //A stored date in the future restarts the full interval
                    if ((int)((millisecondsNow-date)/1000) <0)
                    {
                        RmDebug.Log("RasDebug", "Sigue quedando el mismo tiempo");
                        updateRasdebugTime();
                        this.timeToUploadInSecondsWhileRunning = this.timeToUploadInSeconds;
                    }
                    else //Queda menos tiempo
                    {
                        RmDebug.Log("RasDebug", "Queda menos tiempo");
                        // Example: an interval of 3600 and a time stored 600000 ms ago give 600
                        // elapsed seconds and 3000 left. Once more than the interval has passed
                        // the result is negative; 4000 elapsed seconds give -400.
                        this.timeToUploadInSecondsWhileRunning = this.timeToUploadInSeconds-(int)((millisecondsNow-date)/1000);
                    }

                    RmDebug.Log("RasDebug", "Los segundos pendientes recalculados son "+this.timeToUploadInSecondsWhileRunning);
                }
                while(cursor.moveToNext());
            }
            else
            {
                // Empty table: stamps the current time with the in-memory interval so the next
                // read finds a row; timeToUploadInSecondsWhileRunning keeps its value.
                updateRasdebugTime();
            }
            database.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Web-service counterpart of readFlagBySSH that also handles flags 0 and 7. It fetches the
     * flag record, parses the first JSON object, runs the matching uploader when counter is
     * non-zero, stores the upload time and then starts the image upload thread.
     */
    public void readFlagByWebservice()
    {
        createDebugDatabase();
        int counter=0;
        String parameters="";

        // The request path carries the ricore name and then the IMEI as plain path segments, the
        // reverse of the argument order in the SSH procedure call.
        String answer = ConnectionWebService.getInstance().sendGetRequest("RasDebug/get_rasdebug_flag/"+ RM_Profile.getInstance().getRicoreName()+"/"+RM_Profile.getInstance().getImei());
        if(answer.equals("")||answer.equals("null"))
        {
        }
        // This sentinel answer switches the whole read to SSH. The return skips this method's time
        // update and image upload, while readFlagBySSH still does its own time update.
        if(answer.equals("no_webservice_available"))
        {
            readFlagBySSH();
            return;
        }

        RmDebug.Log("RasDebug", "El resultado obtenido del flag por webservice fue "+answer);
        RmDebug.Log("RasDebug", "Convirtiendo a JSONArray");

        // Empty and "null" answers skip parsing and dispatch, but the time is still stored and the
        // image upload still starts below.
        if(!answer.equals("") && !answer.equals("null") && answer!=null )
        {
            // Only the first object of the array is read; any further objects are ignored.
            JSONArray jsonArray = MasterJSON.getInstance().getJSONArrayFromResponse(answer);

            try
            {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                int id = jsonObject.getInt("id");
                parameters = jsonObject.getString("parameters");
                RmDebug.Log("RasDebug", "Counter ya "+jsonObject.getInt("counter"));
                // Keys are read in this order, so a missing key stops the reads at that point.
                // Without counter it stays 0 and nothing is uploaded; without flag_status the
                // counter is already set and the previous debugFlag is dispatched.
                counter = jsonObject.getInt("counter");
                int flagStatus = jsonObject.getInt("flag_status");
                // max_tuples replaces the batch size before any uploader runs, so the server
                // controls how many rows each call sends.
                maxTuples = jsonObject.getInt("max_tuples");

                // Status 0 is accepted here but not in readFlagBySSH; statuses above 7 leave
                // debugFlag unchanged.
                if(flagStatus==0)
                {
                    this.debugFlag=0;
                    RmDebug.Log("RasDebug", "El flagstatus es 0 (Envio del log)");
                }
                else if(flagStatus==1)
                {
                    this.debugFlag=1;
                    RmDebug.Log("RasDebug", "El flagstatus es 1 (Dump de Inicio y fin de funciones)");
                    RmDebug.Log("RasDebug", "La bandera de debug ha sido encendida. Se almacenaran los inicios y fin de funciones");
                }
                else if(flagStatus==2)
                {
                    this.debugFlag=2;
                    RmDebug.Log("RasDebug", "El flagstatus es 2 (Pareja faltante eventcode)");
                }
                else if(flagStatus==3)
                {
                    this.debugFlag=3;
                    RmDebug.Log("RasDebug", "El flagstatus es 3 (IdEvent entre dos fechas)");
                }
                else if(flagStatus==4)
                {
                    this.debugFlag=4;
                    RmDebug.Log("RasDebug", "El flagstatus es 4 (Dump entre dos fechas)");
                }
                else if(flagStatus==5)
                {
                    this.debugFlag=5;
                    RmDebug.Log("RasDebug", "El flagstatus es 5 (Cambio de frecuencia)");
                }
                else if(flagStatus==6)
                {
                    this.debugFlag=6;
                    RmDebug.Log("RasDebug", "El flagstatus es 6 (Raw Query)");
                }
                else if(flagStatus==7)
                {
                    this.debugFlag=7;
                    RmDebug.Log("RasDebug", "El flagstatus es 7 (Envio de datos de procesador de todas las apps)");
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (counter == 0)
            {
                RmDebug.Log("RasDebug", "El dispositivo ya ha agotado el counter");
            }
            else
            {
                // No connection is closed on this path, because the web-service uploaders hold
                // none; when a post fails they call their SSH counterparts themselves.
                if (this.debugFlag == 0)
                {
                    uploadDumpFor0ByWebService();
                }
                else if (this.debugFlag == 1)
                {
                    uploadDumpFor1ByWebService();
                }
                else if (this.debugFlag == 2)
                {
                    uploadDumpFor2ByWebService(parameters);
                }
                else if (this.debugFlag == 3)
                {
                    uploadDumpFor3ByWebService(parameters);
                }
                else if (this.debugFlag == 4)
                {
                    uploadDumpFor4ByWebService(parameters);
                }
                else if (this.debugFlag == 5)
                {
                    uploadDumpFor5(parameters);
                }
                else if (this.debugFlag == 6)
                {
                    //Raw query: nothing is done
                }
                else if (this.debugFlag == 7)
                {
                    uploadDumpFor7ByWebService(parameters);
                }
            }
        }
        else
        {
            RmDebug.Log("RasDebug", "No se pudo leer riglobal.rasdebug_0");
        }

        // Runs for every outcome of the read except the switch to SSH above.
        updateRasdebugTime();

        //SUBIR IMAGENES
        RmDebug.Log("RasImages", "INICIANDO POR RasDebug");
        // A new RasImagesUploadThread is handed to RasThreadsManager on every call that reaches
        // this point.
        RasImagesUploadThread rasUploadImagesThread = new RasImagesUploadThread();
        RasThreadsManager.getInstance().executeRasThread(rasUploadImagesThread);
    }


    //----------------------------------------------------------------------------------------------------------------
    //LOCAL SQLITE DATABASE FUNCTIONS
    //-----------------------------------------------------------------------------------------------------------------





    /**
     * Inserts a data log by debug status on the sqlite local database
     *
     */
    public void insertByDebug(String plot, String eventCode, int eventCodePk)
    {
        // Rebuilds both helpers on every insert, so rows can be logged before any flag read, but
        // main must already be set by setMain. status_sqlite and date are not set by this insert.
        createDebugDatabase();
        SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

        String imei = RM_Profile.getInstance().getImei();
        String ricoreName = RM_Profile.getInstance().getRicoreName();
        String applicationName = this.main.appName;
        // Takes the name of the VERSION_CODES field found at index SDK_INT in getFields() and
        // appends it in parentheses, so API level 26 gives "26 (NAME)", where NAME is that field's
        // name.
        String androidOs = android.os.Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
        String androidVersionNumber=android.os.Build.VERSION.SDK_INT+"";
        String androidVersion = androidVersionNumber+" ("+androidOs+")";

        ContentValues contentValues = new ContentValues();
        contentValues.put("imei",imei);
        contentValues.put("ricore", ricoreName);
        contentValues.put("dump", plot);
        contentValues.put("ras_version", applicationName);
        contentValues.put("phone_os_version", androidVersion);
        contentValues.put("eventcode", eventCode);

        // Each call opens the database, inserts one row and closes it; the returned row id is not
        // checked.
        database.insert(DatabaseRasDebugHelper.getTableName(), null, contentValues);

        database.close();

    }

    void updateByDebug(String plot)
    {

    }


    void deleteByDebug(String plot)
    {


    }

    void deleteOldest()
    {

    }

    void flushDatabase()
    {


    }



    /**
     * Logs every row of the local rasdebug table and keeps only the newest maxInDatabaseToSave rows
     *
     */
    void logSqliteRasDebugDatabase()
    {
        SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from "+DatabaseRasDebugHelper.getTableName(), null);

        if (cursor.moveToFirst())
        {
            do
            {
                // Columns 0, 2 and 4 to 8 are logged; columns 1 and 3 are skipped.
                String id             = cursor.getString(0);
                String dump           = cursor.getString(2);
                String imei           = cursor.getString(4);
                String ricore         = cursor.getString(5);
                String eventCode      = cursor.getString(6);
                String versionRas     = cursor.getString(7);
                String deviceVersion  = cursor.getString(8);

                RmDebug.Log("RasDebug","id "+id);
                RmDebug.Log("RasDebug","dump "+dump);
                RmDebug.Log("RasDebug","imei "+imei);
                RmDebug.Log("RasDebug","ricore "+ricore);
                RmDebug.Log("RasDebug","eventcode "+eventCode);
                RmDebug.Log("RasDebug","ras_version "+versionRas);
                RmDebug.Log("RasDebug","phone_os_version "+deviceVersion);

            }
            while(cursor.moveToNext());
        }

        // The subquery keeps the maxInDatabaseToSave highest ids. With 10005 rows, for example,
        // the 5 lowest ids are deleted whatever their status.
        String selectId = "SELECT id FROM "+DatabaseRasDebugHelper.getTableName()+ " ORDER BY id DESC "+" LIMIT "+maxInDatabaseToSave;
        database.execSQL("DELETE FROM "+DatabaseRasDebugHelper.getTableName()+" WHERE id NOT IN(" +selectId+") ");

        database.close();
    }

    /**
     * Creates new helper objects from the main activity on each call, replacing the previous ones,
     * so setMain must come first.
     */
    public void createDebugDatabase()
    {
        sqliteDatabaseHelper =new DatabaseRasDebugHelper(this.main);
        sqliteDatabaseFlagHelper =new DatabaseRasDebugFlagHelper(this.main);
    }

    //----------------------------------------------------------------------------------------------------------------
    //UPLOAD CLOUD
    //-----------------------------------------------------------------------------------------------------------------



    /**
     * Upload to the cloud function for 1 flag
     */
    public void uploadDumpFor1BySSH()
    {
        // Reuses the connection left open by readFlagBySSH, or takes the third connection from
        // main when conn was nulled, as happens before every recursive call. If the connection
        // does not open, the method returns without touching any local row.
        if (conn==null)
        {
            conn = (ConnectionMySqlSsh) this.main.getConns().get(2);
        }

        if (conn.createConnectionSSH()==true)
        {
            RmDebug.Log("RasDebug", "Se realizo una conexion exitosa por SSH para enviar puntos rasdebug con flag 1");
            SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

            // A single multi-row INSERT carries the whole batch; its values list is built row by
            // row below.
            String query ="INSERT INTO "+CLOUD_DATABASE+".rasdebug_0 (dump, status_sqlite, imei, ricore, eventcode, ras_version, phone_os_version) ";
            query=query+("values ");

            // Selects up to maxTuples rows whose status is not '1' and whose dump contains
            // RAS_EV=0001 or RAS_EV=0002 anywhere. A row sent earlier under another flag carries
            // that flag's status and is picked again here.
            String queryGetPlots = "select * from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '1' and (dump like '%RAS_EV=0001%' or dump like '%RAS_EV=0002%') limit "+this.maxTuples;
            Cursor cursor = database.rawQuery(queryGetPlots, null);

            if (cursor.moveToFirst())
            {
                do
                {
                    query+="(";
                    String id             = cursor.getString(0);//NO UTILIZADO
                    String dump           = cursor.getString(2);
                    String status_sqlite  = cursor.getString(3);
                    String imei           = cursor.getString(4);
                    String ricore         = cursor.getString(5);
                    String eventCode      = cursor.getString(6);
                    String versionRas     = cursor.getString(7);
                    String deviceVersion  = cursor.getString(8) ;

                    // The where clause already excludes status '1', so fetched rows pass this
                    // test. The status_sqlite value sent is the row's previous status, not '1'.
                    if(status_sqlite.equals("1")==false)
                    {
                        query+=quoteSqlValue(dump)+","+quoteSqlValue(status_sqlite)+","+quoteSqlValue(imei)+","+quoteSqlValue(ricore)+","+quoteSqlValue(eventCode)+","+quoteSqlValue(versionRas)+","+quoteSqlValue(deviceVersion);
                    }
                    query+=")";

                    if(cursor.isLast()==false)
                    {
                        query+=",";// no comma after the last row
                    }
                }
                while(cursor.moveToNext());
            }

            // With no matching rows nothing is appended, so the statement ends as "values ;" and
            // is still sent; the reply decides what follows.
            query+=";";
            String response = conn.queryInsert(query);

            // Only an exact "OK" from queryInsert counts as success; any other reply leaves the
            // rows unmarked, so a later run selects them again.
            if (response.equals("OK"))
            {
                RmDebug.Log("RasDebug","Se inserto en la nube correctamente la siguiente informacion: " + response);
                //Se cambia el status a marcado
                String querySentIds = "select id from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '1' and (dump like '%RAS_EV=0001%' or dump like '%RAS_EV=0002%') limit "+this.maxTuples;
                ContentValues contentValues = new ContentValues();
                contentValues.put("status_sqlite", "1");
                // The id filter re-runs the batch selection with the same limit, so the update
                // marks as '1' the rows just chosen for sending; the outer conditions repeat the
                // same filter.
                database.update(DatabaseRasDebugHelper.getTableName(), contentValues, "status_sqlite != '1' and (dump like '%RAS_EV=0001%' or dump like '%RAS_EV=0002%') AND id in ("+querySentIds+")", null);
            }
            // Trims the table to the newest maxInDatabaseToSave ids after every attempt, whether
            // the insert succeeded or not.
            String queryDeleteOlderThanMaxInDatabase = "SELECT id FROM "+DatabaseRasDebugHelper.getTableName()+ " ORDER BY id DESC "+" LIMIT "+this.maxInDatabaseToSave;
            database.execSQL("DELETE FROM "+DatabaseRasDebugHelper.getTableName()+" WHERE id NOT IN(" +queryDeleteOlderThanMaxInDatabase+") ");
            Cursor cursor2 = database.rawQuery(queryGetPlots, null);

            // Calls itself again while rows still match and the insert succeeded. With 250
            // matching rows and maxTuples 100, the calls send 100, 100 and 50, and the third finds
            // none left and closes. A failed insert ends the chain at once.
            if(cursor2.getCount()>0 && response.equals("OK")==true)
            {
                database.close();
                // Nulling conn makes the recursive call fetch the connection from main again.
                this.conn=null;
                uploadDumpFor1BySSH();
            }
            else
            {
                database.close();
                // Closing and nulling the connection here means the next SSH call starts from the
                // connection list again.
                this.conn.closeConnection();
                RmDebug.Log("ConnectionMySqlSsh", "Se cerro la conexion por SSH para enviar puntos rasdebug con flag 1");
                this.conn=null;
            }
        }
    }

    /**
     * Upload to the cloud function for 2 flag
     */
    public void uploadDumpFor2BySSH(String eventcode)
    {
        // For flag 2 the parameter string is the event code to match. A null, an empty string or a
        // single space ends the call before any connection is made.
        if (eventcode==null)
        {
            RmDebug.Log("RasDebug", "El parametro es nulo");
            return;
        }
        else if (eventcode.equals("")||eventcode.equals(" "))
        {
            RmDebug.Log("RasDebug", "El parametro es un string vacio");
            return;
        }

        // Same connection handling as uploadDumpFor1BySSH.
        if (conn==null)
        {
            conn = (ConnectionMySqlSsh) this.main.getConns().get(2);
        }

        if (conn.createConnectionSSH()==true)
        {

            RmDebug.Log("RasDebug", "Se realizo una conexion exitosa por SSH para enviar puntos rasdebug con flag 2");
            SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

            String query ="INSERT INTO "+CLOUD_DATABASE+".rasdebug_0 (dump, status_sqlite, imei, ricore, eventcode, ras_version, phone_os_version) ";
            query=query+("values ");

            // The eventcode column is matched exactly through a bound argument; "X" selects rows
            // with event code X whose status is not '2'.
            String queryGetPlots = "select * from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '2' and  eventcode = ? limit "+this.maxTuples;
            String[] queryGetPlotsArgs = new String[]{eventcode};
            RmDebug.Log("RasDebug", "El query en flag 2 ejecutado fue "+queryGetPlots);
            Cursor cursor = database.rawQuery(queryGetPlots, queryGetPlotsArgs);

            if (cursor.moveToFirst())
            {
                do
                {
                    query+="(";
                    String id             = cursor.getString(0);//NO UTILIZADO
                    String dump           = cursor.getString(2);
                    String status_sqlite  = cursor.getString(3);
                    String imei           = cursor.getString(4);
                    String ricore         = cursor.getString(5);
                    String eventCode       = cursor.getString(6);
                    String versionRas     = cursor.getString(7);
                    String deviceVersion  = cursor.getString(8) ;

                    if(status_sqlite.equals("2")==false)
                    {
                        query+=quoteSqlValue(dump)+","+quoteSqlValue(status_sqlite)+","+quoteSqlValue(imei)+","+quoteSqlValue(ricore)+","+quoteSqlValue(eventCode)+","+quoteSqlValue(versionRas)+","+quoteSqlValue(deviceVersion);
                    }
                    query+=")";

                    if(cursor.isLast()==false)
                    {
                        query+=",";// no comma after the last row
                    }
                }
                while(cursor.moveToNext());
            }
            query+=";";
            String response = conn.queryInsert(query);

            if (response.equals("OK"))
            {
                RmDebug.Log("RasDebug", "Se inserto en la nube correctamente la siguiente informacion: "+response);
                //Se cambia el status a marcado
                String querySentIds = "select id from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '2' and  eventcode = ? limit "+this.maxTuples;
                ContentValues contentValues = new ContentValues();
                contentValues.put("status_sqlite", "2");
                // The event code is bound twice, because its placeholder appears once in the outer
                // condition and once in the id subquery.
                database.update(DatabaseRasDebugHelper.getTableName(), contentValues, "status_sqlite != '2' and  eventcode = ?  AND id in ("+querySentIds+")", new String[]{eventcode, eventcode});
            }
            String queryDeleteOlderThanMaxInDatabase = "SELECT id FROM "+DatabaseRasDebugHelper.getTableName()+ " ORDER BY id DESC "+" LIMIT "+this.maxInDatabaseToSave;
            database.execSQL("DELETE FROM "+DatabaseRasDebugHelper.getTableName()+" WHERE id NOT IN(" +queryDeleteOlderThanMaxInDatabase+") ");
            Cursor cursor2 = database.rawQuery(queryGetPlots, queryGetPlotsArgs);

            if(cursor2.getCount()>0 && response.equals("OK")==true)
            {
                database.close();
                this.conn=null;
                // Same draining recursion as flag 1, passing the event code on.
                uploadDumpFor2BySSH(eventcode);
            }
            else
            {
                database.close();
                this.conn.closeConnection();
                RmDebug.Log("ConnectionMySqlSsh","Se cerro la conexion por SSH para enviar puntos rasdebug con flag 2");
                this.conn=null;
            }

        }
    }

    /**
     * Upload to the cloud function for 3 flag
     */
    public void uploadDumpFor3BySSH(String parameters)
    {
        RmDebug.Log("RasDebug", "Los parametros a parsear son: "+parameters);

        // The parameters are split on '|' into an event number, a lower bound and an upper bound;
        // "0001|S|E" gives flagValue 0001, startDate S and endDate E.
        List fields = parseParameters(parameters);
        // Fewer than three fields ends the call before it connects. split drops trailing empty
        // fields, so "0001|S|" yields only two; fields beyond the third are ignored.
        if (fields==null)
        {
            RmDebug.Log("RasDebug", "La lista de parametros es un valor null");
            return;
        }
        else if (fields.size()<3)
        {
            RmDebug.Log("RasDebug", "Los parametros deberian ser 3 pero son menos");
            return;
        }

        // The fields are cast to String, which holds because parseParameters builds its list from
        // a String array.
        String flagValue = (String) fields.get(0);
        String startDate = (String) fields.get(1);
        String endDate   = (String) fields.get(2);

        if (conn==null)
        {
            conn = (ConnectionMySqlSsh) this.main.getConns().get(2);
        }

        if (conn.createConnectionSSH()==true)
        {
            RmDebug.Log("RasDebug", "Se realizo una conexion exitosa por SSH para enviar puntos rasdebug con flag 3");
            SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

            String query ="INSERT INTO "+CLOUD_DATABASE+".rasdebug_0 (dump, status_sqlite, imei, ricore, eventcode, ras_version, phone_os_version) ";
            query=query+("values ");

            String queryGetPlots = "select * from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '3' and dump like ? and date > ? and date < ? limit "+this.maxTuples;
            // The event number becomes a LIKE pattern, so 0001 gives %RAS_EV=0001%. The bounds are
            // compared to date with strict > and <, so rows exactly on a bound are left out.
            String[] queryGetPlotsArgs = new String[]{"%RAS_EV="+flagValue+"%", startDate, endDate};
            RmDebug.Log("RasDebug", "El query en flag 3 ejecutado fue "+queryGetPlots);
            Cursor cursor = database.rawQuery(queryGetPlots, queryGetPlotsArgs);

            if (cursor.moveToFirst())
            {
                do
                {
                    query+="(";
                    String id             = cursor.getString(0);//NO UTILIZADO
                    String dump           = cursor.getString(2);
                    String status_sqlite  = cursor.getString(3);
                    String imei           = cursor.getString(4);
                    String ricore         = cursor.getString(5);
                    String eventCode       = cursor.getString(6);
                    String versionRas     = cursor.getString(7);
                    String deviceVersion  = cursor.getString(8) ;

                    if(status_sqlite.equals("3")==false)
                    {
                        query+=quoteSqlValue(dump)+","+quoteSqlValue(status_sqlite)+","+quoteSqlValue(imei)+","+quoteSqlValue(ricore)+","+quoteSqlValue(eventCode)+","+quoteSqlValue(versionRas)+","+quoteSqlValue(deviceVersion);
                    }
                    query+=")";

                    if(cursor.isLast()==false)
                    {
                        query+=",";// no comma after the last row
                    }
                }
                while(cursor.moveToNext());
            }
            query+=";";
            String response = conn.queryInsert(query);

            if (response.equals("OK"))
            {
                RmDebug.Log("RasDebug", "Se inserto en la nube correctamente la siguiente informacion: "+response);
                //Se cambia el status a marcado
                String querySentIds = "select id from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '3' and dump like ? and date > ? and date < ? limit "+this.maxTuples;
                ContentValues contentValues = new ContentValues();
                contentValues.put("status_sqlite", "3");
                // Six arguments are bound because the three placeholders appear in both the outer
                // condition and the id subquery, in the same order.
                database.update(DatabaseRasDebugHelper.getTableName(), contentValues, "status_sqlite != '3' and dump like ? and date > ? and date < ? AND id in ("+querySentIds+")", new String[]{"%RAS_EV="+flagValue+"%", startDate, endDate, "%RAS_EV="+flagValue+"%", startDate, endDate});
            }

            String queryDeleteOlderThanMaxInDatabase = "SELECT id FROM "+DatabaseRasDebugHelper.getTableName()+ " ORDER BY id DESC "+" LIMIT "+this.maxInDatabaseToSave;
            database.execSQL("DELETE FROM "+DatabaseRasDebugHelper.getTableName()+" WHERE id NOT IN(" +queryDeleteOlderThanMaxInDatabase+") ");
            Cursor cursor2 = database.rawQuery(queryGetPlots, queryGetPlotsArgs);

            if(cursor2.getCount()>0 && response.equals("OK")==true)
            {
                database.close();
                this.conn=null;
                // Recurses with the unparsed string, which is split again on entry.
                uploadDumpFor3BySSH(parameters);
            }
            else
            {
                database.close();
                this.conn.closeConnection();
                RmDebug.Log("ConnectionMySqlSsh", "Se cerro la conexion por SSH para enviar puntos rasdebug con flag 3");
                this.conn=null;
            }
        }
    }

    /**
     * Upload to the cloud function for 4 flag
     */
    public synchronized void uploadDumpFor4BySSH(String parameters)
    {
        RmDebug.Log("RasDebug", "Los parametros a parsear son: "+parameters);

        // Synchronized on this instance, so it cannot overlap the other synchronized methods here,
        // and its recursive call re-enters the monitor it already holds. It expects a start bound
        // and an end bound separated by '|'; fewer than two fields ends the call.
        List fields = parseParameters(parameters);
        if (fields==null)
        {
            RmDebug.Log("RasDebug", "La lista de parametros es un valor null");
            return;
        }
        else if (fields.size()<2)
        {
            RmDebug.Log("RasDebug", "Los parametros deberian ser 2 pero son menos");
            return;
        }

        String startDate = (String) fields.get(0);
        String endDate   = (String) fields.get(1);

        if (conn==null)
        {
            conn = (ConnectionMySqlSsh) this.main.getConns().get(2);
        }

        if (conn.createConnectionSSH()==true)
        {
            RmDebug.Log("RasDebug", "Se realizo una conexion exitosa por SSH para enviar puntos rasdebug con flag 4");
            SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

            String query ="INSERT INTO "+CLOUD_DATABASE+".rasdebug_0 (dump, status_sqlite, imei, ricore, eventcode, ras_version, phone_os_version) ";
            query=query+("values ");

            // Selects rows strictly between the two bounds, whatever their dump text or event
            // code.
            String queryGetPlots = "select * from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '4' and date > ? and date < ? limit "+this.maxTuples;
            String[] queryGetPlotsArgs = new String[]{startDate, endDate};
            RmDebug.Log("RasDebug", "El query en flag 4 ejecutado fue "+queryGetPlots);
            Cursor cursor = database.rawQuery(queryGetPlots, queryGetPlotsArgs);

            if (cursor.moveToFirst())
            {
                do
                {
                    query+="(";
                    String id             = cursor.getString(0);//NO UTILIZADO
                    String dump           = cursor.getString(2);
                    String status_sqlite  = cursor.getString(3);
                    String imei           = cursor.getString(4);
                    String ricore         = cursor.getString(5);
                    String eventCode       = cursor.getString(6);
                    String versionRas     = cursor.getString(7);
                    String deviceVersion  = cursor.getString(8) ;

                    if(status_sqlite.equals("4")==false)
                    {
                        query+=quoteSqlValue(dump)+","+quoteSqlValue(status_sqlite)+","+quoteSqlValue(imei)+","+quoteSqlValue(ricore)+","+quoteSqlValue(eventCode)+","+quoteSqlValue(versionRas)+","+quoteSqlValue(deviceVersion);
                    }
                    query+=")";

                    if(cursor.isLast()==false)
                    {
                        query+=",";// no comma after the last row
                    }
                }
                while(cursor.moveToNext());
            }
            query+=";";
            String response = conn.queryInsert(query);

            if (response.equals("OK"))
            {
                RmDebug.Log("RasDebug", "Se inserto en la nube correctamente la siguiente informacion: "+response);
                //Se cambia el status a marcado
                String querySentIds = "select id from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '4' and date > ? and date < ? limit "+this.maxTuples;
                ContentValues contentValues = new ContentValues();
                contentValues.put("status_sqlite", "4");
                // Four arguments are bound because both date placeholders repeat inside the id
                // subquery.
                database.update(DatabaseRasDebugHelper.getTableName(), contentValues, "status_sqlite != '4' and date > ? and date < ? AND id in ("+querySentIds+")", new String[]{startDate, endDate, startDate, endDate});
            }

            String queryDeleteOlderThanMaxInDatabase = "SELECT id FROM "+DatabaseRasDebugHelper.getTableName()+ " ORDER BY id DESC "+" LIMIT "+this.maxInDatabaseToSave;
            database.execSQL("DELETE FROM "+DatabaseRasDebugHelper.getTableName()+" WHERE id NOT IN(" +queryDeleteOlderThanMaxInDatabase+") ");
            Cursor cursor2 = database.rawQuery(queryGetPlots, queryGetPlotsArgs);

            if(cursor2.getCount()>0 && response.equals("OK")==true)
            {
                database.close();
                this.conn=null;
                uploadDumpFor4BySSH(parameters);
            }
            else
            {
                database.close();
                this.conn.closeConnection();
                RmDebug.Log("RasDebug", "Se cerro la conexion por SSH para enviar puntos rasdebug con flag 4");
                this.conn=null;
            }

        }
    }

    /**
     * Upload to the cloud function for 5 flag
     */
    public void uploadDumpFor5(String parameters)
    {
        RmDebug.Log("RasDebug", "La frecuencia de subida ha cambiado de " + timeToUploadInSeconds + " a " + parameters);
        // Example: "1800" sets the interval to 1800 seconds, while a non-numeric or null string
        // throws NumberFormatException out of this method. Only the interval changes;
        // timeToUploadInSecondsWhileRunning keeps its value until the next readRasDebugTime, and
        // the caller's updateRasdebugTime stores the new interval.
        timeToUploadInSeconds =Integer.valueOf(parameters);
    }




    //----------------------------------------------------------------------------------------------------------------
    //WEBSERVICE
    //-----------------------------------------------------------------------------------------------------------------



    /**
     * Upload to the cloud function for 0 flag
     */
    public void uploadDumpFor0ByWebService()
    {
        RmDebug.Log("RasDebug", "Se realizo una conexion exitosa por WebService para enviar el log rasdebug con flag 0");
        SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

        // Sends one row rather than a batch: the app log text with status '0' and event code '0'.
        // No row of the local debug table is read or marked.
        String query ="INSERT INTO "+CLOUD_DATABASE+".rasdebug_0 (dump, status_sqlite, imei, ricore, eventcode, ras_version, phone_os_version) ";
        query=query+("values ");

        query+="(";
        String plot             = "";
        try
        {
            File rootFile = Environment.getExternalStorageDirectory().getAbsoluteFile();
            // The log file sits under the external storage root; a missing file is created empty
            // so that the read below finds one.
            File log = new File(rootFile.getAbsolutePath() + "/Android/Data/RMDATA/log.txt");
            // The dump starts with the file location and whether the file existed, each line
            // ending in "\n\r".
            plot = "File location :"+log + "\n\r";

            boolean exists = log.exists();

            plot=plot+"File exits? :"+exists+ "\n\r";

            if(!log.exists())
            {
                log.createNewFile();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // On a create error the dump records the class, method and line of frame 2 of the
            // current thread's stack trace, followed by the exception message.
            plot = plot+"RMERROR: "+ Thread.currentThread().getStackTrace()[2].getClassName() +"."+ Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber();
            plot = plot +"\n\r";
            plot = plot+"Create File Error"+e.getMessage()+"\n\r";
        }

        // The full text from RmDebug.readLogFile follows after a separator line.
        String events = RmDebug.readLogFile();
        plot = plot+"\n\r"+events;

        String eventCode = "0";

        String imei = RM_Profile.getInstance().imei;
        String ricore = RM_Profile.getInstance().ricoreName;
        String ras_version = this.main.appName;
        String androidOs = android.os.Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
        String androidVersionNumber=android.os.Build.VERSION.SDK_INT+"";
        String androidVersion = androidVersionNumber+" ("+androidOs+")";
        String phone_os_version = androidVersion;

        // Same seven columns as the batch uploaders, each value quoted through quoteSqlValue.
        query+=quoteSqlValue(plot)+","+quoteSqlValue("0")+","+quoteSqlValue(imei)+","+quoteSqlValue(ricore)+","+quoteSqlValue(eventCode)+","+quoteSqlValue(ras_version)+","+quoteSqlValue(phone_os_version);
        query+=")";
        query+=";";
        // The whole INSERT statement, not only its values, is Base64-encoded and posted as the
        // "query" form field.
        String queryBase64 = RM_Encoder.getInstance().stringToBase64(query);

        HashMap<String,String> parameterList = new HashMap<String, String>();
        parameterList.put("query",queryBase64);

        String response = ConnectionWebService.getInstance().sendPostRequest("RasDebug/upload_plots_base64",parameterList);

        RmDebug.Log("RasDebug", "Resultado de insercion desde flag 1 fue "+response);

        // Success here means a lowercase "ok". Any other reply only writes a log line, and no SSH
        // fallback runs for flag 0.
        if (response.equals("ok"))
        {
            RmDebug.Log("RasDebug", "Se inserto en la nube correctamente la siguiente informacion: " + response);
        }
        else
        {
            RmDebug.Log("RasDebug", "Fallo insercion desde flag 1 por web service. Intentando por ssh .");
        }

    }


    /**
     * Upload to the cloud function for 1 flag
     */
    public void uploadDumpFor1ByWebService()
    {
        RmDebug.Log("RasDebug", "Se realizo una conexion exitosa por WebService para enviar puntos rasdebug con flag 1");
        SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

        String query ="INSERT INTO "+CLOUD_DATABASE+".rasdebug_0 (dump, status_sqlite, imei, ricore, eventcode, ras_version, phone_os_version) ";
        query=query+("values ");

        // Same selection as uploadDumpFor1BySSH, so both paths drain the same unsent rows.
        String queryGetPlots = "select * from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '1' and (dump like '%RAS_EV=0001%' or dump like '%RAS_EV=0002%') limit "+this.maxTuples;
        Cursor cursor = database.rawQuery(queryGetPlots, null);

        if (cursor.moveToFirst())
        {
            do
            {
                query+="(";
                String id             = cursor.getString(0);//NO UTILIZADO
                String dump           = cursor.getString(2);
                String status_sqlite  = cursor.getString(3);
                String imei           = cursor.getString(4);
                String ricore         = cursor.getString(5);
                String eventCode       = cursor.getString(6);
                String versionRas     = cursor.getString(7);
                String deviceVersion  = cursor.getString(8) ;

                if(status_sqlite.equals("1")==false)
                {
                    query+=quoteSqlValue(dump)+","+quoteSqlValue(status_sqlite)+","+quoteSqlValue(imei)+","+quoteSqlValue(ricore)+","+quoteSqlValue(eventCode)+","+quoteSqlValue(versionRas)+","+quoteSqlValue(deviceVersion);
                }
                query+=")";

                if(cursor.isLast()==false)
                {
                    query+=",";// no comma after the last row
                }
            }
            while(cursor.moveToNext());
        }

        query+=";";
        // The batch INSERT goes Base64-encoded to the same endpoint that flag 0 uses.
        String queryBase64 = RM_Encoder.getInstance().stringToBase64(query);

        HashMap<String,String> parameterList = new HashMap<String, String>();
        parameterList.put("query",queryBase64);

        String response = ConnectionWebService.getInstance().sendPostRequest("RasDebug/upload_plots_base64",parameterList);

        RmDebug.Log("RasDebug", "Resultado de insercion desde flag 1 fue "+response);

        // Only a lowercase "ok" counts. Marking and trimming run only on success, whereas the SSH
        // variant trims after every attempt.
        if (response.equals("ok"))
        {
            RmDebug.Log("RasDebug", "Se inserto en la nube correctamente la siguiente informacion: " + response);
            String querySentIds = "select id from " + DatabaseRasDebugHelper.getTableName() + " where status_sqlite != '1' and (dump like '%RAS_EV=0001%' or dump like '%RAS_EV=0002%') limit " + this.maxTuples;
            ContentValues contentValues = new ContentValues();
            contentValues.put("status_sqlite", "1");
            // As on the SSH path, the id subquery repeats the batch selection so that exactly the
            // sent rows get status '1'.
            database.update(DatabaseRasDebugHelper.getTableName(), contentValues, "status_sqlite != '1' and (dump like '%RAS_EV=0001%' or dump like '%RAS_EV=0002%')  AND id in (" + querySentIds + ")", null);
            String queryDeleteOlderThanMaxInDatabase = "SELECT id FROM " + DatabaseRasDebugHelper.getTableName() + " ORDER BY id DESC " + " LIMIT " + this.maxInDatabaseToSave;
            database.execSQL("DELETE FROM " + DatabaseRasDebugHelper.getTableName() + " WHERE id NOT IN(" + queryDeleteOlderThanMaxInDatabase + ") ");

            Cursor cursor2 = database.rawQuery(queryGetPlots, null);

            // Calls itself again while matching rows remain; each call posts up to maxTuples rows.
            if (cursor2.getCount() > 0) {
                database.close();
                uploadDumpFor1ByWebService();
            } else {
                database.close();
                RmDebug.Log("ConnectionMySqlSsh", "Se cerro la conexion por WebService para enviar puntos rasdebug con flag 1");
            }
        }
        else
        {
            RmDebug.Log("RasDebug", "Fallo insercion desde flag 1 por web service. Intentando por ssh .");
            database.close();
            // Any other reply closes the database and sends the same selection over SSH, which
            // then continues draining on its own.
            uploadDumpFor1BySSH();
        }

    }

    /**
     * Upload to the cloud function for 2 flag
     */
    public void uploadDumpFor2ByWebService(String eventcode)
    {
        // Same guard as uploadDumpFor2BySSH: a null, empty or single-space event code ends the
        // call before anything is read.
        if (eventcode==null)
        {
            RmDebug.Log("RasDebug", "El parametro es nulo");
            return;
        }
        else if (eventcode.equals("")||eventcode.equals(" "))
        {
            RmDebug.Log("RasDebug", "El parametro es un string vacio");
            return;
        }

        RmDebug.Log("RasDebug", "Se realizo una conexion exitosa por WebService para enviar puntos rasdebug con flag 2");
        SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

        String query ="INSERT INTO "+CLOUD_DATABASE+".rasdebug_0 (dump, status_sqlite, imei, ricore, eventcode, ras_version, phone_os_version) ";
        query=query+("values ");

        String queryGetPlots = "select * from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '2' and  eventcode = ? limit "+this.maxTuples;
        String[] queryGetPlotsArgs = new String[]{eventcode};
        RmDebug.Log("RasDebug", "El query en flag 2 ejecutado fue "+queryGetPlots);
        Cursor cursor = database.rawQuery(queryGetPlots, queryGetPlotsArgs);

        if (cursor.moveToFirst())
        {
            do
            {
                query+="(";
                String id             = cursor.getString(0);//NO UTILIZADO
                String dump           = cursor.getString(2);
                String status_sqlite  = cursor.getString(3);
                String imei           = cursor.getString(4);
                String ricore         = cursor.getString(5);
                String eventCode       = cursor.getString(6);
                String versionRas     = cursor.getString(7);
                String deviceVersion  = cursor.getString(8) ;

                if(status_sqlite.equals("2")==false)
                {
                    query+=quoteSqlValue(dump)+","+quoteSqlValue(status_sqlite)+","+quoteSqlValue(imei)+","+quoteSqlValue(ricore)+","+quoteSqlValue(eventCode)+","+quoteSqlValue(versionRas)+","+quoteSqlValue(deviceVersion);
                }
                query+=")";

                if(cursor.isLast()==false)
                {
                    query+=",";// no comma after the last row
                }
            }
            while(cursor.moveToNext());
        }
        query+=";";
        String queryBase64 = RM_Encoder.getInstance().stringToBase64(query);

        HashMap<String,String> parameterList = new HashMap<String, String>();
        parameterList.put("query",queryBase64);

        String response = ConnectionWebService.getInstance().sendPostRequest("RasDebug/upload_plots_base64",parameterList);

        RmDebug.Log("RasDebug", "Resultado de insercion desde flag 2 fue "+response);

        if (response.equals("ok"))
        {
            RmDebug.Log("RasDebug", "Se inserto en la nube correctamente la siguiente informacion: "+response);
            //Se cambia el status a marcado
            String querySentIds = "select id from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '2' and  eventcode = ? limit "+this.maxTuples;
            ContentValues contentValues = new ContentValues();
            contentValues.put("status_sqlite", "2");
            // The event code is bound twice, once for the outer condition and once for the id
            // subquery.
            database.update(DatabaseRasDebugHelper.getTableName(), contentValues, "status_sqlite != '2' and  eventcode = ? AND id in ("+querySentIds+")", new String[]{eventcode, eventcode});

            String queryDeleteOlderThanMaxInDatabase = "SELECT id FROM "+DatabaseRasDebugHelper.getTableName()+ " ORDER BY id DESC "+" LIMIT "+this.maxInDatabaseToSave;
            database.execSQL("DELETE FROM "+DatabaseRasDebugHelper.getTableName()+" WHERE id NOT IN(" +queryDeleteOlderThanMaxInDatabase+") ");

            Cursor cursor2 = database.rawQuery(queryGetPlots, queryGetPlotsArgs);

            // Recurses with the same event code until no unsent row with that code remains.
            if(cursor2.getCount()>0)
            {
                database.close();
                uploadDumpFor2ByWebService(eventcode);
            }
            else
            {
                database.close();
                RmDebug.Log("ConnectionMySqlSsh", "Se cerro la conexion por WebService para enviar puntos rasdebug con flag 2");
            }
        }
        else
        {
            RmDebug.Log("RasDebug", "Fallo insercion desde flag 2 por web service. Intentando por ssh .");
            database.close();
            // A failed post hands the same event code to the SSH uploader.
            uploadDumpFor2BySSH(eventcode);

        }
    }

    /**
     * Upload to the cloud function for 3 flag
     */
    public void uploadDumpFor3ByWebService(String parameters)
    {
        RmDebug.Log("RasDebug", "Los parametros a parsear son: "+parameters);

        // Same three-field parsing and guard as uploadDumpFor3BySSH.
        List fields = parseParameters(parameters);
        if (fields==null)
        {
            RmDebug.Log("RasDebug", "La lista de parametros es un valor null");
            return;
        }
        else if (fields.size()<3)
        {
            RmDebug.Log("RasDebug", "Los parametros deberian ser 3 pero son menos");
            return;
        }

        String flagValue = (String) fields.get(0);
        String startDate = (String) fields.get(1);
        String endDate   = (String) fields.get(2);


        RmDebug.Log("RasDebug", "Se realizo una conexion exitosa por Webservice para enviar puntos rasdebug con flag 3");
        SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

        String query ="INSERT INTO "+CLOUD_DATABASE+".rasdebug_0 (dump, status_sqlite, imei, ricore, eventcode, ras_version, phone_os_version) ";
        query=query+("values ");

        String queryGetPlots = "select * from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '3' and dump like ? and date > ? and date < ? limit "+this.maxTuples;
        // Builds the same LIKE pattern and exclusive date bounds as the SSH flag 3 uploader.
        String[] queryGetPlotsArgs = new String[]{"%RAS_EV="+flagValue+"%", startDate, endDate};
        RmDebug.Log("RasDebug", "El query en flag 3 ejecutado fue "+queryGetPlots);
        Cursor cursor = database.rawQuery(queryGetPlots, queryGetPlotsArgs);

        if (cursor.moveToFirst())
        {
            do
            {
                query+="(";
                String id             = cursor.getString(0);//NO UTILIZADO
                String dump           = cursor.getString(2);
                String status_sqlite  = cursor.getString(3);
                String imei           = cursor.getString(4);
                String ricore         = cursor.getString(5);
                String eventCode       = cursor.getString(6);
                String versionRas     = cursor.getString(7);
                String deviceVersion  = cursor.getString(8) ;

                if(status_sqlite.equals("3")==false)
                {
                    query+=quoteSqlValue(dump)+","+quoteSqlValue(status_sqlite)+","+quoteSqlValue(imei)+","+quoteSqlValue(ricore)+","+quoteSqlValue(eventCode)+","+quoteSqlValue(versionRas)+","+quoteSqlValue(deviceVersion);
                }
                query+=")";

                if(cursor.isLast()==false)
                {
                    query+=",";// no comma after the last row
                }
            }
            while(cursor.moveToNext());
        }
        query+=";";
        String queryBase64 = RM_Encoder.getInstance().stringToBase64(query);

        HashMap<String,String> parameterList = new HashMap<String, String>();
        parameterList.put("query",queryBase64);

        String response = ConnectionWebService.getInstance().sendPostRequest("RasDebug/upload_plots_base64",parameterList);

        RmDebug.Log("RasDebug", "Resultado de insercion desde flag 3 fue "+response);

        if (response.equals("ok"))
        {
            RmDebug.Log("RasDebug", "Se inserto en la nube correctamente la siguiente informacion: "+response);
            //Se cambia el status a marcado
            String querySentIds = "select id from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '3' and dump like ? and date > ? and date < ? limit "+this.maxTuples;
            ContentValues contentValues = new ContentValues();
            contentValues.put("status_sqlite", "3");
            // Six arguments: the pattern and both bounds, once for the outer condition and again
            // for the subquery.
            database.update(DatabaseRasDebugHelper.getTableName(), contentValues, "status_sqlite != '3' and dump like ? and date > ? and date < ? AND id in ("+querySentIds+")", new String[]{"%RAS_EV="+flagValue+"%", startDate, endDate, "%RAS_EV="+flagValue+"%", startDate, endDate});
            String queryDeleteOlderThanMaxInDatabase = "SELECT id FROM "+DatabaseRasDebugHelper.getTableName()+ " ORDER BY id DESC "+" LIMIT "+this.maxInDatabaseToSave;
            database.execSQL("DELETE FROM "+DatabaseRasDebugHelper.getTableName()+" WHERE id NOT IN(" +queryDeleteOlderThanMaxInDatabase+") ");

            Cursor cursor2 = database.rawQuery(queryGetPlots, queryGetPlotsArgs);

            if(cursor2.getCount()>0)
            {
                database.close();
                uploadDumpFor3ByWebService(parameters);
            }
            else
            {
                database.close();
                RmDebug.Log("ConnectionMySqlSsh", "Se cerro la conexion por Webservice para enviar puntos rasdebug con flag 3");
            }
        }
        else
        {
            RmDebug.Log("RasDebug", "Fallo insercion desde flag 3 por web service. Intentando por ssh .");
            database.close();
            // The fallback receives the unparsed string and splits it again.
            uploadDumpFor3BySSH(parameters);
        }
    }


    /**
     * Upload to the cloud function for 4 flag
     */
    public synchronized void uploadDumpFor4ByWebService(String parameters)
    {
        RmDebug.Log("RasDebug", "Los parametros a parsear son: "+parameters);

        // Synchronized like uploadDumpFor4BySSH; the fallback below calls that method while this
        // monitor is already held, which Java allows because monitors are reentrant.
        List fields = parseParameters(parameters);
        if (fields==null)
        {
            RmDebug.Log("RasDebug", "La lista de parametros es un valor null");
            return;
        }
        else if (fields.size()<2)
        {
            RmDebug.Log("RasDebug", "Los parametros deberian ser 2 pero son menos");
            return;
        }

        String startDate = (String) fields.get(0);
        String endDate   = (String) fields.get(1);

        RmDebug.Log("RasDebug", "Se realizo una conexion exitosa por Webservice para enviar puntos rasdebug con flag 4");
        SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

        String query ="INSERT INTO "+CLOUD_DATABASE+".rasdebug_0 (dump, status_sqlite, imei, ricore, eventcode, ras_version, phone_os_version) ";
        query=query+("values ");

        String queryGetPlots = "select * from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '4' and date > ? and date < ? limit "+this.maxTuples;
        String[] queryGetPlotsArgs = new String[]{startDate, endDate};
        RmDebug.Log("RasDebug", "El query en flag 4 ejecutado fue "+queryGetPlots);
        Cursor cursor = database.rawQuery(queryGetPlots, queryGetPlotsArgs);

        int rows = cursor.getCount();

        if (cursor.moveToFirst())
        {
            do
            {
                query+="(";
                String id             = cursor.getString(0);//NO UTILIZADO
                String dump           = cursor.getString(2);
                String status_sqlite  = cursor.getString(3);
                String imei           = cursor.getString(4);
                String ricore         = cursor.getString(5);
                String eventCode       = cursor.getString(6);
                String versionRas     = cursor.getString(7);
                String deviceVersion  = cursor.getString(8) ;

                if(status_sqlite.equals("4")==false)
                {
                    query+=quoteSqlValue(dump)+","+quoteSqlValue(status_sqlite)+","+quoteSqlValue(imei)+","+quoteSqlValue(ricore)+","+quoteSqlValue(eventCode)+","+quoteSqlValue(versionRas)+","+quoteSqlValue(deviceVersion);
                }
                query+=")";

                if(cursor.isLast()==false)
                {
                    query+=",";// no comma after the last row
                }
            }
            while(cursor.moveToNext());
        }
        query+=";";
        String queryBase64 = RM_Encoder.getInstance().stringToBase64(query);

        HashMap<String,String> parameterList = new HashMap<String, String>();
        parameterList.put("query",queryBase64);

        String response = ConnectionWebService.getInstance().sendPostRequest("RasDebug/upload_plots_base64",parameterList);

        RmDebug.Log("RasDebug", "Resultado de insercion desde flag 4 fue "+response);

        if (response.equals("ok"))
        {
            RmDebug.Log("RasDebug", "Se inserto en la nube correctamente la siguiente informacion: "+response);
            //Se cambia el status a marcado
            String querySentIds = "select id from "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite != '4' and date > ? and date < ? limit "+this.maxTuples;
            ContentValues contentValues = new ContentValues();
            contentValues.put("status_sqlite", "4");
            // Marking and trimming go through database2, obtained again from the helper, and it is
            // that handle which is closed in both branches below.
            SQLiteDatabase database2 = sqliteDatabaseHelper.getWritableDatabase();
            database2.update(DatabaseRasDebugHelper.getTableName(), contentValues, "status_sqlite != '4' and date > ? and date < ? AND id in ("+querySentIds+")", new String[]{startDate, endDate, startDate, endDate});
            String queryDeleteOlderThanMaxInDatabase = "SELECT id FROM "+DatabaseRasDebugHelper.getTableName()+ " ORDER BY id DESC "+" LIMIT "+this.maxInDatabaseToSave;
            database2.execSQL("DELETE FROM "+DatabaseRasDebugHelper.getTableName()+" WHERE id NOT IN(" +queryDeleteOlderThanMaxInDatabase+") ");

            Cursor cursor2 = database2.rawQuery(queryGetPlots, queryGetPlotsArgs);

            if(cursor2.getCount()>0)
            {
                database2.close();
                uploadDumpFor4ByWebService(parameters);
            }
            else
            {
                database2.close();
                RmDebug.Log("RasDebug", "Se cerro la conexion por WebService para enviar puntos rasdebug con flag 4");
            }
        }
        else
        {
            RmDebug.Log("RasDebug", "Fallo insercion desde flag 4 por web service. Intentando por ssh .");
            database.close();
            // A failed post closes the first handle and retries the same bounds over SSH.
            uploadDumpFor4BySSH(parameters);
        }
    }

    /**
     * Upload to the cloud function for 7 flag
     */
    public synchronized void uploadDumpFor7ByWebService(String parameters)
    {
        RmDebug.Log("RasDebug", "Los parametros a parsear son: "+parameters);
        RmDebug.Log("RasDebug", "Se realizo una conexion exitosa por Webservice para enviar puntos rasdebug con flag 4");
        // Posts a single fixed row with status '7' and event code '0'; the parameters string is
        // only logged.
        SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

        String query ="INSERT INTO "+CLOUD_DATABASE+".rasdebug_0 (dump, status_sqlite, imei, ricore, eventcode, ras_version, phone_os_version) ";
        query=query+("values ");
        query+="(";
        String dump= "Futuro objeto JSON";
        String status_sqlite= "7";
        // These device fields come from ScreensAndDevices rather than RM_Profile;
        // getAndroidVersion fills the ras_version column and getDeviceName fills phone_os_version.
        String imei= ScreensAndDevices.getInstance().getImei();
        String ricore= RM_Profile.getInstance().ricoreName;
        String eventCode = "0";
        String versionRas= ScreensAndDevices.getAndroidVersion();
        String deviceVersion= ScreensAndDevices.getInstance().getDeviceName();
        query+=quoteSqlValue(dump)+","+quoteSqlValue(status_sqlite)+","+quoteSqlValue(imei)+","+quoteSqlValue(ricore)+","+quoteSqlValue(eventCode)+","+quoteSqlValue(versionRas)+","+quoteSqlValue(deviceVersion);
        query+=")";

        String queryBase64 = RM_Encoder.getInstance().stringToBase64(query);

        HashMap<String,String> parameterList = new HashMap<String, String>();
        parameterList.put("query",queryBase64);

        String response = ConnectionWebService.getInstance().sendPostRequest("RasDebug/upload_plots_base64",parameterList);

        RmDebug.Log("RasDebug", "Resultado de insercion desde flag 47 fue "+response);

        if (response.equals("ok"))
        {
            RmDebug.Log("RasDebug", "Se inserto en la nube correctamente la siguiente informacion: "+response);
            //Se borran las tuplas con status 7
            String queryGetPlots7Tuples = "SELECT id FROM "+DatabaseRasDebugHelper.getTableName()+" where status_sqlite = '7'";
            // On success every local row with status '7' is deleted, then the table is trimmed to
            // the newest ids. On failure no local row changes.
            database.execSQL("DELETE FROM "+DatabaseRasDebugHelper.getTableName()+" WHERE id IN(" +queryGetPlots7Tuples+") ");

            String queryDeleteOlderThanMaxInDatabase = "SELECT id FROM "+DatabaseRasDebugHelper.getTableName()+ " ORDER BY id DESC "+" LIMIT "+this.maxInDatabaseToSave;
            database.execSQL("DELETE FROM "+DatabaseRasDebugHelper.getTableName()+" WHERE id NOT IN(" +queryDeleteOlderThanMaxInDatabase+") ");
        }
        else
        {
            RmDebug.Log("RasDebug", "Fallo insercion desde flag 7 por web service.");
            database.close();
        }
    }





    //----------------------------------------------------------------------------------------------------------------
    //AUXILIARS
    //-----------------------------------------------------------------------------------------------------------------

    public void setMain (MainActivity mainAux)
    {
        // Links the two objects both ways: this instance keeps the activity for its connection
        // list, the app name and the SQLite helpers, and the activity gets this instance in its
        // rasDebug field. This has to run before createDebugDatabase, either flag reader or any
        // uploader.
        this.main = mainAux;
        this.main.rasDebug = this;
    }

    private List parseParameters(String parameters)
    {
        // The pipe is escaped because split takes a regular expression. "A|B|C" gives [A, B, C],
        // and a null string throws before splitting.
        String parts[] = parameters.split("\\|");

        // Arrays.asList returns a fixed-size list backed by the array, so callers can read fields
        // but not add or remove them.
        return Arrays.asList(parts);
    }

    private String quoteSqlValue(String value)
    {
        // String.valueOf turns a null into the text null, so a null column is sent as the string
        // 'null' rather than SQL NULL.
        String text = String.valueOf(value);
        // Backslashes and single quotes are doubled inside the added quotes; a'b\c becomes
        // 'a''b\\c'.
        return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Returns the event code of the highest-id row whose dump contains RAS_EV= followed by
     * typeOfEv, or an empty string when no row matches. The row helper must already exist.
     */
    public synchronized String getLastEventCode(String typeOfEv)
    {
        String eventCode ="";

        String query = "SELECT eventcode FROM "+DatabaseRasDebugHelper.getTableName()+" WHERE dump LIKE ? ORDER BY id DESC LIMIT 1";
        SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

        Cursor cursor = database.rawQuery(query, new String[]{"%RAS_EV="+typeOfEv+"%"});

        // Because of LIMIT 1, the loop runs at most once.
        if (cursor.moveToFirst())
        {
            do
            {
                eventCode           = cursor.getString(0);
            }
            while(cursor.moveToNext());
        }
        database.close();

        return eventCode;
    }

    /**
     * Looks only at the highest-id row and returns true when its dump, from the second character
     * on, begins with RAS_EV=0002.
     */
    public synchronized boolean isTheLastEventTheEndFunctions()
    {
        String dump ="";

        String query = "SELECT * FROM "+DatabaseRasDebugHelper.getTableName()+" ORDER BY id DESC LIMIT 1";
        SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst())
        {
            do
            {
                dump           = cursor.getString(2);
            }
            while(cursor.moveToNext());
        }
        database.close();

        // The dump needs more than 12 characters. Shorter dumps, and an empty table, where dump
        // stays "", give false.
        if (dump.length()>12)
        {
            String evpk="";
            // substring(1, 12) takes the 11 characters after the first, the length of RAS_EV=0002.
            // "#RAS_EV=0002 x" gives true, while a dump that begins directly with RAS_EV=0002
            // gives false.
            evpk=dump.substring(1, 12);

            if (evpk.equals("RAS_EV=0002"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Same check as isTheLastEventTheEndFunctions, on the highest-id row, but against RAS_EV=0001.
     */
    public synchronized boolean isTheLastEventTheStartFunctions()
    {
        String dump ="";

        String query = "SELECT * FROM "+DatabaseRasDebugHelper.getTableName()+" ORDER BY id DESC LIMIT 1";
        SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst())
        {
            do
            {
                dump           = cursor.getString(2);
            }
            while(cursor.moveToNext());
        }
        database.close();

        // Same length rule and the same 11-character window after the first character as in the
        // end-event check.
        if (dump.length()>12)
        {
            String evpk=dump.substring(1, 12);
            if (evpk.equals("RAS_EV=0001"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns column 0, the id, of a row whose dump equals plot exactly, or 0 when no row matches.
     */
    public synchronized int getEVPKUsingPlot(String plot)
    {
        int evpk =0;

        String query = "SELECT * FROM "+DatabaseRasDebugHelper.getTableName()+" where dump = ? limit 1";
        SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();

        // String.valueOf turns a null plot into the text null, so the bound argument passed to
        // rawQuery is a String even then.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(plot)});

        if (cursor.moveToFirst())
        {
            do
            {
                // Because of LIMIT 1, the loop runs at most once.
                evpk = cursor.getInt(0);
            }
            while(cursor.moveToNext());
        }
        database.close();

        return evpk;
    }
}
