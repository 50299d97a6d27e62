/*
 * Caches autocomplete lists in a local SQLite table, one row per id string, and refreshes older
 * entries from a web service. createDatabase must run before any other method, because it builds
 * the helper that every query opens; updateValues calls it itself. Saving deletes the old row for
 * an id before inserting, so the single-row read in getListAutoComplete sees the latest list.
 * updateValues picks rows whose loadTime is below 3, and replaceUpdateList fetches each of those
 * ids again and stores the answer.
 */
package offline.autocomplete.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import java.util.ArrayList;

import offline.autocomplete.database.RasAutoCompleteHelper;

import online.connections.web_services.ConnectionWebServiceAutocomplete;

public class RasAutocomplete {
    private static RasAutocomplete instance = null;
    RasAutoCompleteHelper sqliteDatabaseHelper;

    public static RasAutocomplete getInstance() {
        if (instance == null) {
            instance = new RasAutocomplete();
        }
        return instance;
    }

    /**
     * Replaces the list for idData by deleting its row and then inserting a new one, so writes
     * made through here leave at most one row per id. The delete opens and closes its own
     * connection before this method opens another. SQL errors are printed and swallowed, so the
     * caller never learns whether the write happened.
     */
    public synchronized void saveListAutoComplete(String idData, String list, int loadTime) {
        // A failed request's tag is no list: the stored one stays, and the next use asks again.
        if (list.equals("no_webservice_available")) {
            return;
        }
        try {

            deleteListAutoComplete(idData);
            SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("iddata", idData);
            values.put("listAuto", list);
            values.put("loadTime", loadTime);
            // db.insert returns the new row id, or -1 on failure; the id is only written to the
            // debug log.
            long id = db.insert(RasAutoCompleteHelper.getTableName(), null, values);
            db.close();
            countListAutoComplete("saveListAutocomplete  " + id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Crea la base de datos ras_autocomplete en caso de que no exista
     */
    public void createDatabase() {
        // Only builds the helper with the activity's context; the file is created or upgraded
        // later, on the first getWritableDatabase or getReadableDatabase call.
        sqliteDatabaseHelper = new RasAutoCompleteHelper(MainActivity.getInstance());
    }

    /**
     * The id is bound through the ? placeholder rather than joined into the SQL text. This method
     * is not synchronized, but saveListAutoComplete calls it while holding the instance lock.
     */
    public void deleteListAutoComplete(String idData) {

        SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();
        String query = "DELETE FROM " + RasAutoCompleteHelper.getTableName() + " where iddata = ?";
        db.execSQL(query, new Object[] {idData});
        db.close();
        countListAutoComplete("deleteProfileSaved");
    }

    /**
     * Returns "" when no row matches or the query throws. Column 2 is listAuto, following the
     * helper's column order (id, iddata, listAuto, loadTime).
     */
    public synchronized String getListAutoComplete(String idData) {
        String listAuto = "";
        try {
            String queryToSelectAllRows = "SELECT * FROM " + RasAutoCompleteHelper.getTableName() + " where iddata = ?  limit 1";
            SQLiteDatabase db = sqliteDatabaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(queryToSelectAllRows, new String[] {idData});
            if (cursor.moveToFirst()) {
                do {
                    listAuto = cursor.getString(2);
                } while (cursor.moveToNext());
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listAuto;
    }

    /**
     * Logs the label with the total number of rows in the table, as a debug trace after each
     * write.
     */
    private void countListAutoComplete(String value) {
        String queryToSelectAllRows = "SELECT * FROM " + RasAutoCompleteHelper.getTableName();
        SQLiteDatabase db = sqliteDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(queryToSelectAllRows, null);
        int count = cursor.getCount();
        RmDebug.Log("MINORAC", value + ", count: " + count);
    }

    /**
     * Rebuilds the helper, then gathers ids to refresh. The database is closed before any network
     * call is made.
     */
    public void updateValues() {
        try {
            createDatabase();
            String queryToSelectAllRows = "SELECT * FROM " + RasAutoCompleteHelper.getTableName();
            SQLiteDatabase db = sqliteDatabaseHelper.getReadableDatabase();
            ArrayList<String> idDataToUpdate = new ArrayList<>();
            Cursor cursor = db.rawQuery(queryToSelectAllRows, null);

            if (cursor.moveToFirst()) {
                do {
                    // Column 3 is loadTime, declared as text and read as an int. A row saved with
                    // 2 qualifies; a row with 3 or more is skipped.
                    if (cursor.getInt(3) < 3) {
                        idDataToUpdate.add(cursor.getString(1));
                    }
                } while (cursor.moveToNext());
            }
            db.close();
            if (idDataToUpdate.size() > 0) {
                replaceUpdateList(idDataToUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one blocking request per id, in list order. Double quotes in each answer become single
     * quotes before the answer is stored. Each answer is saved with loadTime 2, which is still
     * below 3, so the same ids are picked again on the next updateValues. A request that yields
     * "no_webservice_available" has no quotes, so it reaches the save unchanged and is dropped
     * there.
     */
    private void replaceUpdateList(ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            String s = ConnectionWebServiceAutocomplete.getInstance().sendGetRequest(list.get(i));
            saveListAutoComplete(list.get(i), s.replaceAll("\"", "'"), 2);
        }
    }
}
