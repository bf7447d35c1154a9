/*
 * Adapts the generic PaymentModule contract to the BillingManager singleton and registers it under
 * the GoogleIab store type's enum name. initialize starts the billing connection, isReady reports
 * whether the client is ready, and purchases and the listener are passed straight through.
 * Activity results and activity attachment are ignored. The same static block sets an init
 * callback whose consume step runs the pre-registration handling.
 */
package com.quatetia.gpay;

import android.app.Activity;
import android.content.Intent;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;

import app.core.BillingManager;
import app.core.InitCallback;
import app.core.ModuleManager;
import app.core.PaymentManager;
import app.core.PaymentModule;

/**
 * The Google Play payment module: loading this class registers BillingManager as the GoogleIab
 * store, and its pre-registration check as the init callback.
 */
public class GpHandler {

    static {
        ModuleManager.getInstance().registerPayModule(PaymentManager.StoreType.GoogleIab.name(), new PaymentModule() {
            @Override
            public void initialize() {
                // initialize only starts the connection, and isReady below is how callers learn
                // whether the client can be used yet.
                BillingManager.getInstance().connect();
            }

            // Empty, so this module takes nothing from activity results, and the attachActivity
            // override that follows is empty too.
            @Override
            public void handleActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void attachActivity(Activity activity) {
            }

            @Override
            public void startPurchase(PaymentParam param) {
                BillingManager.getInstance().startPayment(param);
            }

            @Override
            public void setListener(PaymentListener listener) {
                // The listener is kept on the BillingManager singleton, not in this module.
                BillingManager.getInstance().setPaymentListener(listener);
            }

            @Override
            public boolean isReady() {
                return BillingManager.getInstance().isClientReady();
            }

            @Override
            public String getStoreName() {
                // This fixed store name is separate from the GoogleIab key the module is
                // registered under.
                return "google-play";
            }
        });
        // Loading this class sets the init callback as well as registering the pay module.
        ModuleManager.getInstance().setInitCallback(new InitCallback() {
            @Override
            public void consume() {
                BillingManager.getInstance().handlePreRegistration();
            }
        });
    }
}
