/*
 * Reads and sets the app-wide night mode through AppCompatDelegate's process-wide default, so the
 * value setMode passes is what getMode returns next.
 */
package app.base.util.theme;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

public class NightMode {
    /**
     * The night mode in force.
     */
    public static int getMode() {
        return AppCompatDelegate.getDefaultNightMode();
    }

    /**
     * Applies the mode to the whole app.
     */
    public static void setMode(int mode, Context context) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
