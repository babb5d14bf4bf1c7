/*
 * Resolves where the app keeps its data. getLocations lists the internal files folder first and
 * then each external files folder, and the index stored in the shared ConfigStore configuration
 * picks one of them. getStoragePath joins the two on every call, and nothing here caches them, so
 * an index saved by setLocationIndex takes effect at the next lookup.
 */
package app.base.util.tools;

import android.content.Context;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.config.ConfigStore;
import app.core.JsonUtils;

/**
 * The data location: index 0 is internal storage, index k >= 1 the k-th external files folder.
 */
public class StorageInfo {
    private static final String LOCATION_KEY = "data_location_index";

    public static int getLocationIndex(Context context) {
        return JsonUtils.getInt(ConfigStore.loadConfig(context), LOCATION_KEY);
    }

    /**
     * Keeps the chosen index in the shared configuration.
     */
    public static void setLocationIndex(Context context, int index) {
        JSONObject config = ConfigStore.loadConfig(context);
        // Edits the configuration object that loadConfig hands out.
        JsonUtils.putValue(config, LOCATION_KEY, index);
        // saveConfig takes no object and writes that same object; ConfigStoreTest reads such an
        // edit back after clearing the cache.
        ConfigStore.saveConfig(context);
    }

    /**
     * Every location's folder, in index order; "" for a volume that is not there.
     */
    public static List<String> getLocations(Context context) {
        List<String> locations = new ArrayList<>();
        // Added first so internal storage always sits at index 0.
        locations.add(PathUtil.normalizeDir(context.getFilesDir().getPath()));
        // getExternalFilesDirs gives one entry per volume and null for one that is not mounted;
        // the "" placeholder keeps every later volume at its own index.
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            locations.add(dir == null ? "" : PathUtil.normalizeDir(dir.getPath()));
        }
        return locations;
    }

    /**
     * The chosen location's folder, or "" when that volume is not there.
     */
    public static String getStoragePath(Context context) {
        int index = getLocationIndex(context);
        List<String> locations = getLocations(context);
        // An index past the end, such as 3 when only two locations exist, gives "" instead of
        // throwing.
        return index < locations.size() ? locations.get(index) : "";
    }

    /**
     * Where the data lives now, as the settings dialog shows it.
     */
    public static String getDefaultPath(Context context) {
        return getStoragePath(context);
    }
}
