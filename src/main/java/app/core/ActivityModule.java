package app.core;

import android.app.Activity;

/**
 * Module that reports the app launch with an activity, with a separate entry point for payment.
 */
public interface ActivityModule {
    void reportAppLaunch(Activity activity);
    void onActivityPay(Activity activity, ConfigCallback config);
}
