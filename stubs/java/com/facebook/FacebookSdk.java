package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's setup: it keeps the application id it is started with.
 */
public class FacebookSdk {
    private static String applicationId;
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
