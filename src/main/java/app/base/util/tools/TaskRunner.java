/*
 * Queues work on the main thread's looper so it runs after the caller returns, even when the
 * caller is already on the main thread.
 */
package app.base.util.tools;

import android.os.Handler;
import android.os.Looper;

public class TaskRunner {
    /**
     * Runs the task a moment later on the main thread, from whatever thread calls this.
     */
    public static void run(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
