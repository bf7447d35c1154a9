/*
 * Receives named events with Bundle parameters, and revenue amounts with currency.
 */
package app.core;

import android.os.Bundle;

public interface AnalyticsTracker {
    void logEvent(String key, Bundle bundle);
    void logRevenue(double amount, String currency);
}
