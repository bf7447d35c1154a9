package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * The app's own package must be known to the PackageManager; the lookup throws when it isn't.
     */
    public static boolean checkApp(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0) != null;
    }

    /**
     * True on a Chrome OS device running Android apps (ARC).
     */
    public static boolean isArc(Context context) {
        return context.getPackageManager().hasSystemFeature("org.chromium.arc")
                || context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }
}
