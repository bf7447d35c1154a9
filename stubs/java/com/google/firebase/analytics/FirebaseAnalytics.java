package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Firebase Analytics: an event is printed as it would be sent.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * A null bundle throws here, unlike Firebase, which accepts null parameters.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            sb.append(' ').append(key).append('=').append(params.get(key));
        }
        System.out.println("[analytics] " + name + sb);
    }
}
