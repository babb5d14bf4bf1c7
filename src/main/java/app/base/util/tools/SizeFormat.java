/*
 * Turns a byte count into a short string in binary units with one decimal.
 */
package app.base.util.tools;

import java.util.Locale;

public class SizeFormat {
    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    /**
     * A short human size: 512 gives "512 B", 1536 gives "1.5 KB", 2097152 gives "2.0 MB".
     */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // The division before the loop makes UNITS[0] mean KB; the loop stops at TB, so 2^50 bytes
        // gives "1024.0 TB".
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps "." as the decimal mark whatever the device locale.
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
