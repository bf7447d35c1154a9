/*
 * Handler given an activity and config at the point of payment.
 */
package app.core;

import android.app.Activity;

public interface LoginHandler {
    void onActivityPay(Activity activity, ConfigCallback config);
}
