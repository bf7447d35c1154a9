package app.core;

import android.util.Log;

/**
 * The SDK's log. It writes only once debugging is enabled, and splits long text into chunks that
 * the system log keeps whole.
 */
public class LogUtil {
    private static final int CHUNK = 3000;
    private static boolean debug = false;

    public static void enableDebug() {
        debug = true;
    }

    public static void logLong(String msg) {
        if (!debug || msg == null) {
            return;
        }
        for (int i = 0; i < msg.length(); i += CHUNK) {
            Log.d("QuatetiaSdk", msg.substring(i, Math.min(msg.length(), i + CHUNK)));
        }
    }
}
