/*
 * Keeps one process-wide JSON config: loadConfig reads the JsonStore entry "user_configs" once and
 * then serves that cached object, and saveConfig writes the cached object back. Edits made to the
 * object returned by loadConfig are therefore what saveConfig stores.
 */
package app.config;

import android.content.Context;

import app.lib.support.storage.JsonStore;

import org.json.JSONObject;

public class ConfigStore {
    public static JSONObject cachedConfig = null;
    public static JSONObject loadConfig(Context context) {
        // A null result from the store leaves the cache empty, so the next call reads from storage
        // again.
        if (cachedConfig == null) {
            JsonStore jsonStore = new JsonStore(context);
            cachedConfig = jsonStore.read("user_configs");
        }
        return cachedConfig;
    }

    public static void saveConfig(Context context) {
        JsonStore jsonStore = new JsonStore(context);
        jsonStore.write("user_configs", cachedConfig);
    }
}
