/*
 * Stores the Application given to init and the activity that the lifecycle callbacks reported most
 * recently, for static lookups elsewhere. init must run first: until then getApplication,
 * getContext and getActivity return null, and getResources throws a NullPointerException.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * Keeps the application and follows the activity in front through the activity lifecycle.
 */
public class ActivityHolder {
    private static Application application;
    private static Activity activity;

    public static void init(Application app) {
        application = app;
        // The activity field follows the latest created, started or resumed activity, so returning
        // to an older activity makes it current again; pause, stop and save-state leave it
        // unchanged.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                activity = a;
            }

            public void onActivityStarted(Activity a) {
                activity = a;
            }

            public void onActivityResumed(Activity a) {
                activity = a;
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            public void onActivityDestroyed(Activity a) {
                // Cleared only when the destroyed activity is the one held, so destroying a
                // background activity keeps the current one.
                if (activity == a) {
                    activity = null;
                }
            }
        });
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Returns the application itself, not the held activity.
     */
    public static Context getContext() {
        return application;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Resources getResources() {
        return application.getResources();
    }
}
