/*
 * Null-tolerant wrappers around org.json: lookups return "", 0 or false, and parsing returns an
 * empty object, instead of throwing when a key is missing, a value has the wrong type or the input
 * is bad.
 */
package app.core;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    // Json
    public static String getString(JSONObject object, String key) {
        try {
            // A null object throws inside the try, so it also yields "".
            return object.getString(key);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * On failure the same object comes back unchanged, so callers can always use the return value.
     */
    public static JSONObject putString(JSONObject object, String key, String value) {
        try {
            object = object.put(key, value);
        } catch (Exception ex){}
        return object;
    }

    public static JSONObject putValue(JSONObject object, String key, Object value) {
        try {
            object = object.put(key, value);
        } catch (Exception ex){}
        return object;
    }

    public static Integer getInt(JSONObject object, String key) {
        // Returned for a null object, a missing key or a value that is not a number.
        Integer result = 0;
        if (object == null) return result;
        try {
            result = object.getInt(key);
        } catch (Exception ex) {}
        return result;
    }

    public static Boolean getBoolean(JSONObject object, String key) {
        Boolean result = false;
        if (object == null) return result;
        try {
            result = object.getBoolean(key);
        } catch (Exception ex) {}
        return result;
    }

    /**
     * Bad or null text yields a new empty object, so callers never get null.
     */
    public static JSONObject parseJson(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception ex) {
            return new JSONObject();
        }
    }

    public static String getStringAt(JSONArray array, int index) {
        try {
            return array.getString(index);
        } catch (Exception ex) {
            return "";
        }
    }
}
