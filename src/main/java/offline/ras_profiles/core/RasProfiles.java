/*
 * Keeps one configuration profile and its state string in a local SQLite table. saveProfile writes
 * the row with id 0 through replace, so repeated saves overwrite that same row. getProfile and
 * getProfileStatus read whichever row has the highest id. updateProfile and saveProfileState
 * change every row. createDatabase must be called before any of these, because each one opens the
 * database through the helper it sets.
 */
package offline.ras_profiles.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import offline.ras_profiles.database.RasProfilesHelper;

public class RasProfiles {
    private static RasProfiles instance = null;
    RasProfilesHelper sqliteDatabaseHelper;

    public static RasProfiles getInstance() {
        if (instance == null) {
            instance = new RasProfiles();
        }
        return instance;
    }

    /**
     * Always returns "". replace deletes any row with id 0 and inserts a fresh one. Because state
     * is not among the values, a state stored earlier becomes NULL after each save, and the date
     * column takes its default again.
     */
    public String saveProfile(String json) {
        String result = "";
        ContentValues values = new ContentValues();
        values.put("id", 0);
        values.put("configuration", json);
        values.put("type", "xml");

        SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();
        db.replace(RasProfilesHelper.getTableName(), null, values);

        db.close();
        countProfiles("saveProfile");

        return result;
    }

    public synchronized String getProfile() {
        String profile = "";
        // Column 2 is configuration (id, date, configuration, ...). The result is "" when the
        // table is empty.
        String queryToSelectAllRows = "SELECT * FROM " + RasProfilesHelper.getTableName() + " order by id desc limit 1";
        SQLiteDatabase db = sqliteDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(queryToSelectAllRows, null);
        int count = cursor.getCount();
        RmDebug.Log("startMinor", "getProfile: count: " + count);
        if (cursor.moveToFirst()) {
            do {
                profile = cursor.getString(2);
            } while (cursor.moveToNext());
        }
        db.close();
        RmDebug.Log("MinorProfile", "getProfile: count: " + profile);
        return profile;
    }

    public synchronized void saveProfileState(String state) {

        SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", state);
        // With a null where clause every row gets this state. On an empty table nothing is
        // written, so the state is not kept until a profile row exists.
        db.update(RasProfilesHelper.getTableName(), values, null, null);
        db.close();

        countProfiles("saveProfileState");
    }

    public synchronized void updateProfile(String profile) {
        SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("configuration", profile);
        // Updates configuration in every row. Unlike saveProfile, this keeps state and date and
        // writes nothing when no row exists.
        db.update(RasProfilesHelper.getTableName(), values, null, null);
        db.close();

        countProfiles("updateProfile");
    }

    public void removeProfile() {
    }

    /**
     * Crea la base de datos ras_profiles en caso de que no exista
     */
    public void createDatabase() {
        sqliteDatabaseHelper = new RasProfilesHelper(MainActivity.getInstance());
    }

    /**
     * Removes every row. Afterwards getProfile returns "" and getProfileStatus returns "".
     */
    public void deleteProfileSaved() {

        SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();
        String query = "DELETE FROM " + RasProfilesHelper.getTableName();
        db.execSQL(query);
        db.close();
        countProfiles("deleteProfileSaved");
    }

    public synchronized String getProfileStatus() {
        String state = "";
        String queryToSelectAllRows = "SELECT * FROM " + RasProfilesHelper.getTableName() + " order by id desc limit 1";
        SQLiteDatabase db = sqliteDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(queryToSelectAllRows, null);
        if (cursor.moveToFirst()) {
            do {
                // Column 4 is state. It is NULL right after saveProfile, and Cursor.getString then
                // returns null rather than "".
                state = cursor.getString(4);
            } while (cursor.moveToNext());
        }
        db.close();

        return state;
    }

    /**
     * The query has limit 1, so the logged count is 0 or 1; it shows whether a profile row exists,
     * not how many were written.
     */
    private void countProfiles(String value) {
        String queryToSelectAllRows = "SELECT * FROM " + RasProfilesHelper.getTableName() + " order by id desc limit 1";
        SQLiteDatabase db = sqliteDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(queryToSelectAllRows, null);
        int count = cursor.getCount();
        RmDebug.Log("startMinor", value + ", count: " + count);
    }
}
