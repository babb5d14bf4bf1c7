/*
 * Derives a context whose resources resolve in a chosen locale by copying the base configuration
 * and changing only its locale.
 */
package app.base.util.tools;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleUtil {
    /**
     * A context whose resources come back in the given locale.
     */
    public static Context wrap(Context base, Locale locale) {
        // Copied so that setLocale leaves the base context's own configuration unchanged.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
