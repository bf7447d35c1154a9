package app.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, later on the main thread, or on a background thread.
 */
public class ThreadUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void runDelayed(Runnable runnable, int seconds) {
        mainHandler.postDelayed(runnable, seconds * 1000L);
    }

    public static void runBackground(Runnable runnable) {
        new Thread(runnable).start();
    }
}
