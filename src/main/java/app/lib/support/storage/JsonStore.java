/*
 * Saves and loads whole JSON objects as strings, keyed by name, in one private preferences file,
 * so each write replaces the earlier object stored under that name.
 */
package app.lib.support.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import app.core.JsonUtils;

/**
 * Keeps JSON objects by name in the app's private preferences, outside the data folder that can
 * be moved.
 */
public class JsonStore {
    private final SharedPreferences preferences;

    public JsonStore(Context context) {
        preferences = context.getSharedPreferences("json_store", Context.MODE_PRIVATE);
    }

    /**
     * What was last written under the name, or an empty object when nothing was or it doesn't parse.
     */
    public JSONObject read(String name) {
        // The "{}" default makes a name that was never written parse to an empty object.
        return JsonUtils.parseJson(preferences.getString(name, "{}"));
    }

    public void write(String name, JSONObject object) {
        // commit, unlike apply, finishes writing to disk before it returns.
        preferences.edit().putString(name, object.toString()).commit();
    }
}
