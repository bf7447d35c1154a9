/*
 * Contract for a store payment module: it is set up, linked to an activity and a listener, reports
 * whether it is ready, and runs purchases for PaymentManager.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;

public interface PaymentModule {
    void initialize();
    void handleActivityResult(int requestCode, int resultCode, Intent data);
    void attachActivity(Activity activity);
    void startPurchase(PaymentParam purchaseJsonData);
    void setListener(PaymentListener listener);
    boolean isReady();
    String getStoreName();
}
