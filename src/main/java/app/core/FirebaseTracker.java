/*
 * Static wrapper around FirebaseAnalytics. init has to run first; until it succeeds, firebase
 * stays null and logEvent drops events without an error. logPurchase sends a "purchase" event
 * holding the currency and the price as a string.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {

    /**
     * Null until init succeeds; a failed init leaves it null.
     */
    private static FirebaseAnalytics firebase;

    public static void init(Context context) {
        try {
            firebase = FirebaseAnalytics.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(String key, Bundle value) {
        if (firebase != null) {
            firebase.logEvent(key, value);
        }
    }

    /**
     * The price goes in as text, for example 0.99 becomes "0.99".
     */
    public static void logPurchase(double price, String currency) {
        try {
            Bundle propBundle = new Bundle();
            propBundle.putString("currency", currency);
            propBundle.putString("value", String.valueOf(price));
            FirebaseTracker.logEvent("purchase", propBundle);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }
}
