/*
 * Keeps an in-memory list of setting items (name, value, type, category) and stores them in table
 * ras_settings_0 through one database handle that createDatabase opens and keeps. Items added
 * through addNewRasSettingItem are skipped when an item with the same name, type and category is
 * already listed; the value is not compared. writeProperties inserts the list in one multi-row
 * statement, updatePropertyValue rewrites the value of matching rows, and
 * autoUpdatePropertyFromList applies that to each listed item. readProperties returns a new list
 * from the table and leaves the in-memory list unchanged.
 */
package offline.ras_settings.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlarel.routeassistant2.MainActivity;

import java.util.ArrayList;

import offline.ras_settings.database.RasSettingsHelper;

public class RasSettings {
    private static RasSettings singletonInstance = null;
    /**
     * Both fields stay null until createDatabase runs. databaseInstance stays open afterwards,
     * unlike the other stores, which close their connection after each call.
     */
    public RasSettingsHelper sqliteDatabaseHelper;
    public SQLiteDatabase databaseInstance;

    ArrayList<RasSettingItem> properties;
    /**
     * The constructor is protected, so code outside the package and its subclasses goes through
     * getInstance, which creates the shared instance on first use.
     */
    protected RasSettings(){
        if(properties == null){
            properties = new ArrayList<>();
        }
    }

    public static RasSettings getInstance() {
        if(singletonInstance == null) {
            singletonInstance = new RasSettings();
        }
        return singletonInstance;
    }

    /**
     * Escribe todas las propiedades en la tabla ras_settings
     */
    public void writeProperties(){
        writeProperties(properties);
    }

    /**
     * Builds one INSERT with a placeholder group per item; for two items the SQL ends in "values
     * (?, ?, ?, ?), (?, ?, ?, ?)" with eight arguments in item order. An empty list writes
     * nothing. Because the rows go in as one statement, a failure inserts none of them and is only
     * printed.
     */
    public void writeProperties(ArrayList<RasSettingItem> propertyList){
        if(propertyList.size() > 0) {
            String sql = "insert into ras_settings_0 (property_name, property_value, property_type, property_category) values ";
            ArrayList<Object> args = new ArrayList<>();

            for (int i = 0; i < propertyList.size(); i++) {
                RasSettingItem item = propertyList.get(i);
                String property_name = item.getPropertyName();
                String property_value = item.getPropertyValue();
                String property_type = item.getPropertyType();
                String property_category = item.getPropertyCategory();

                sql += "(?, ?, ?, ?)";
                args.add(property_name);
                args.add(property_value);
                args.add(property_type);
                args.add(property_category);

                if (i < propertyList.size() - 1) {
                    sql += ", ";
                }
            }

            try {
                databaseInstance.execSQL(sql, args.toArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lee todas las propiedades guardadas en la tabla ras_settings
     * @return ArrayList con todos los registros guardados en la tabla
     */
    public ArrayList<RasSettingItem> readProperties(){
        SQLiteDatabase db = databaseInstance;
        ArrayList<RasSettingItem> propertyList = new ArrayList<>();
        try {
            String queryToSelectAllRows = "SELECT * FROM ras_settings_0";
            Cursor cursor = db.rawQuery(queryToSelectAllRows, null);
            if (cursor.moveToFirst()) {
                do {
                    RasSettingItem item = new RasSettingItem();

                    String property_name = cursor.getString(2);
                    String property_value = cursor.getString(3);
                    String property_type = cursor.getString(4);
                    String property_category = cursor.getString(5);

                    item.setPropertyName(property_name);
                    item.setPropertyValue(property_value);
                    item.setPropertyType(property_type);
                    item.setPropertyCategory(property_category);
                    propertyList.add(item);

                } while (cursor.moveToNext());
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return propertyList;
    }

    /**
     * Crea la base de datos ras_settings en caso de que no exista
     */
    public void createDatabase() {
        sqliteDatabaseHelper = new RasSettingsHelper(MainActivity.getInstance());
        // The writable handle is opened once here and reused by writeProperties, readProperties
        // and updatePropertyValue.
        databaseInstance = sqliteDatabaseHelper.getWritableDatabase();
    }

    /**
     * Two items match when name, type and category are all equal; the value is ignored. For
     * example, adding ("mode", "b", t, c) after ("mode", "a", t, c) is skipped, so the first value
     * "a" stays.
     */
    public boolean existRasSettingItem(RasSettingItem settingItem){
        if(properties.size() == 0){
            return false;
        }
        for(int i = 0; i < properties.size(); i++){
            RasSettingItem item = properties.get(i);
            boolean propertyName = properties.get(i).getPropertyName().equals(settingItem.getPropertyName());
            boolean propertyType = properties.get(i).getPropertyType().equals(settingItem.getPropertyType());
            boolean propertyCategory = properties.get(i).getPropertyCategory().equals(settingItem.getPropertyCategory());
            if(propertyName && propertyType && propertyCategory){
                return true;
            }
        }
        return false;
    }

    public void addNewRasSettingItem(RasSettingItem item){
        if(!existRasSettingItem(item)) {
            properties.add(item);
        }
    }

    /**
     * Builds an item from the four strings and applies the same duplicate check as the overload
     * above.
     */
    public void addNewRasSettingItem(String propertyName, String propertyValue, String propertyType, String propertyCategory){
        RasSettingItem item = new RasSettingItem();
        item.setPropertyName(propertyName);
        item.setPropertyValue(propertyValue);
        item.setPropertyType(propertyType);
        item.setPropertyCategory(propertyCategory);
        if(!existRasSettingItem(item)) {
            properties.add(item);
        }
    }

    /**
     * Writes each listed value to the table in order, with a 2 s pause after each, so five items
     * block the calling thread for about 10 s. An interrupt only cuts the current pause short, and
     * the loop goes on.
     */
    public void autoUpdatePropertyFromList(){
        for(int i = 0; i < properties.size(); i++){
            RasSettingItem item = properties.get(i);
            updatePropertyValue(item);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes property_value only in rows whose name, type and category match the item. When no
     * row matches, nothing is inserted and the value is not stored.
     */
    public void updatePropertyValue(RasSettingItem item){
        SQLiteDatabase db = databaseInstance;

        String propertyName = item.getPropertyName();
        String propertyValue = item.getPropertyValue();
        String propertyType = item.getPropertyType();
        String propertyCategory = item.getPropertyCategory();

        ContentValues values = new ContentValues();
        values.put("property_value", propertyValue);
        String whereClause = "property_name = ? and " +
                "property_type = ? and " +
                "property_category = ?";
        db.update(RasSettingsHelper.getTableName(), values, whereClause,
                new String[] {propertyName, propertyType, propertyCategory});
    }


    /**
     * Reads through the helper's readable database instead of databaseInstance, so createDatabase
     * must have set sqliteDatabaseHelper first. Each row is formatted into line, which the next
     * row overwrites.
     */
    public void showRawSqliteDatabase(){
        try {
            SQLiteDatabase db = sqliteDatabaseHelper.getReadableDatabase();
            String queryToSelectAllRows = "select * from ras_settings_0";
            Cursor cursor = db.rawQuery(queryToSelectAllRows, null);
            String line = "";
            if (cursor.moveToFirst()) {
                do {
                    String propertyName = cursor.getString(2);
                    String propertyValue = cursor.getString(3);
                    String propertyType = cursor.getString(4);
                    String propertyCategory = cursor.getString(5);
                    line =
                            "propertyName: " + propertyName +
                            " |  propertyValue: " + propertyValue +
                            " |  propertyType: " + propertyType +
                            " | propertyCategory: " + propertyCategory;
                } while (cursor.moveToNext());
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
