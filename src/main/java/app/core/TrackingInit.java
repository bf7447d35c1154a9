package app.core;

import android.content.Context;
import android.os.Bundle;

public class TrackingInit {

    /**
     * Starts Firebase and makes it the analytics tracker that DataManager sends events and
     * revenue to.
     */
    public static void init(Context context) {
        FirebaseTracker.init(context);
        ModuleManager.getInstance().setAnalyticsTracker(new AnalyticsTracker() {
            @Override
            public void logEvent(String key, Bundle bundle) {
                FirebaseTracker.logEvent(key, bundle);
            }

            @Override
            public void logRevenue(double amount, String currency) {
                FirebaseTracker.logPurchase(amount, currency);
            }
        });
    }
}
