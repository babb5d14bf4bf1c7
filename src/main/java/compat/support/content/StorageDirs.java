package compat.support.content;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageDirs {
    /**
     * The app's external cache folders, one per volume; an entry is null when its volume is not there.
     */
    public static File[] getExternalDirs(Context context) {
        return ContextCompat.getExternalCacheDirs(context);
    }
}
