/*
 * Stores and reads tag records through a lazily created singleton that wraps RasTagsHelper.
 * saveRasTag inserts one row and getRasTags returns every row with a given tag, each call opening
 * and closing its own database handle. Reading also purges old rows, so stored tags last only
 * until the UTC date changes.
 */
package profiles.controls.RasTags.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import profiles.controls.RasTags.database.RasTagsHelper;

public class RasTags {
    private static RasTags instance;

    public RasTagsHelper sqliteDatabaseHelper;

    protected SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ");

    protected RasTags() {
        sqliteDatabaseHelper = new RasTagsHelper(MainActivity.getInstance());
    }

    public static RasTags getInstance() {
        if (instance == null)
            instance = new RasTags();

        return instance;
    }

    /**
     * Guarda un rastag en la base de datos
     *
     * @param tag RAS Tag
     */
    public void saveRasTag(RasTag tag) {
        // No date is put, so the column default CURRENT_TIMESTAMP stamps the row; id is left to
        // autoincrement.
        ContentValues cv = new ContentValues();
        cv.put("idControl", tag.idControl);
        cv.put("type", tag.type);
        cv.put("tag", tag.tag);
        cv.put("value", tag.value);
        cv.put("duration", tag.duration);
        cv.put("idNextModule", tag.idNextModule);
        cv.put("mark", tag.mark);
        SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();

        // insert returns the new row id, or -1 on failure; the result is only logged.
        RmDebug.Log("RasTags", "ResultInsertion RasTags=" + db.insert(RasTagsHelper.getTableName(), null, cv));

        db.close();
    }

    public ArrayList<RasTag> getRasTags(String condition) {
        ArrayList<RasTag> rasTags = new ArrayList<>();

        // A writable handle is needed because the purge below deletes rows.
        SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();

        //Borramos todos los tags que tienen mas de una noche
        db.execSQL("DELETE FROM " + RasTagsHelper.getTableName() + " WHERE date < date('now')");

        // The date comparison is textual: a yyyy-MM-dd HH:mm:ss timestamp from today sorts at or
        // after date('now'), so only rows from earlier UTC days are removed before the query runs.
        // The tag is bound as a parameter.
        Cursor c = db.rawQuery("SELECT * FROM " + RasTagsHelper.getTableName() + " where tag = ?",
                new String[]{String.valueOf(condition)});

        if (c.moveToFirst()) {
            // Recorremos el cursor hasta que no haya más registros
            do {
                RasTag rt = new RasTag();
                // Column indexes follow the table's creation order: id, date, IdControl, type,
                // tag, value, duration, idNextModule, mark.
                rt.id = c.getInt(0);
                rt.date = c.getString(1);
                rt.idControl = c.getInt(2);
                rt.type = c.getString(3);
                rt.tag = condition;
                rt.value = c.getString(5);
                rt.duration = c.getString(6);
                rt.idNextModule = c.getInt(7);
                rt.mark = c.getString(8);

                rasTags.add(rt);
                RmDebug.Log("RasTags", "Iterado: " + rt.value);
            } while (c.moveToNext());
        }

        db.close();

        return rasTags;
    }

    public void createDatabase() {
        // Replaces the helper with a fresh one on the same database name, so existing rows are
        // kept.
        sqliteDatabaseHelper = new RasTagsHelper(MainActivity.getInstance());
    }

}
