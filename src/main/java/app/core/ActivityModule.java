package app.core;

import android.app.Activity;

/**
 * Module handed an activity, with a separate entry point for payment.
 */
public interface ActivityModule {
    void onActivity(Activity activity);
    void onActivityPay(Activity activity, ConfigCallback config);
}
