package online.connections.web_services;

import android.database.Cursor;

import debug.RmDebug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que se encargara de hacer las conversiones necesarias hacia y desde
 * formato JSON.
 */
public class MasterJSON {

    /**
     * Instancia de la propia clase, para el patron Singleton.
     */
    private static MasterJSON singletonInstance = null;

    /**
     * Protegida.
     */
    protected MasterJSON() {
    }

    /**
     * Obtiene la unica instancia que existe de esta clase (Singleton Pattern)
     * desde una clase externa.
     *
     * @return la singleton instance
     */
    public static MasterJSON getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new MasterJSON();
        }
        return singletonInstance;
    }

    /**
     * Convierte una <code>String</code> de respuesta en un objeto de tipo {@link JSONArray}.
     *
     * @param response la respuesta
     * @return JSONArray objeto JSON array correspondiente a la respuesta, o null si no es valida
     */
    public JSONArray getJSONArrayFromResponse(String response) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public JSONArray getJSONArrayFromCursor(Cursor cursor) {
        try {
            JSONArray resultSet = new JSONArray();
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < totalColumn; i++) {
                    if (cursor.getColumnName(i) != null) {
                        try {
                            if (cursor.getString(i) != null) {
                                rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                            } else {
                                rowObject.put(cursor.getColumnName(i), "");
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                resultSet.put(rowObject);
                cursor.moveToNext();
            }
            cursor.close();

            RmDebug.Log("MasterJSON", resultSet.toString());
            return resultSet;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
