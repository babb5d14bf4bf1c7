/*
 * Time helpers: a sleep that ignores interruption, and the current Unix time in whole seconds,
 * cast to int.
 */
package app.time;

public class TimeUtils {
    public static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception ex) {}
    }

    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
