/*
 * Builds file and database paths under the folder StorageInfo resolves for the chosen data
 * location; each call resolves it again, so paths follow a change of location at once.
 */
package app.base.util.tools;

import android.content.Context;

import java.io.File;

/**
 * Paths inside the data location that StorageInfo gives.
 */
public class AppPaths {
    private final Context context;

    public AppPaths(Context context) {
        this.context = context;
    }

    public String getFilePath(String name) {
        // No separator is added because the storage path already ends in "/"; when the volume is
        // absent the path is "" and the bare name comes back.
        return StorageInfo.getStoragePath(context) + name;
    }

    /**
     * "<storage path>databases/<name>"; the databases folder is created if needed.
     */
    public String getDatabasePath(String name) {
        String dir = StorageInfo.getStoragePath(context) + "databases/";
        // Runs on every lookup; mkdirs leaves an existing folder as it is.
        makeDirs(dir);
        return dir + name;
    }

    public static void makeDirs(String path) {
        new File(path).mkdirs();
    }
}
