package app.core;

import android.app.Application;

public class AppTracker {

    /**
     * Reports the install on the first launch, and each launch after it.
     */
    public static void init(Application application) {
        DataManager.getInstance().checkFirstOpen();
    }
}
