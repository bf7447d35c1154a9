/*
 * The builder hands its purchase listener to the client; every asynchronous answer is posted to
 * the main looper, never called inside the request.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's client. There is no Play Store here: it connects at once,
 * answers product queries for the ids asked (with no price known), answers every purchase flow
 * unpaid, and keeps the Play account's owned purchases in the shared preferences file
 * "billing_standin" (purchase token -> purchase JSON), which consuming empties. Answers arrive on the
 * main thread, as from the real client.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * There is no check here; Play Billing's build() throws when no purchase listener was set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final SharedPreferences owned;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.owned = context.getSharedPreferences("billing_standin", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + params.type + "\"}"));
        }
        main.post(new Runnable() {
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase was not paid"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.purchaseToken;
        final int code;
        if (owned.contains(token)) {
            owned.edit().remove(token).commit();
            code = BillingResponseCode.OK;
        } else {
            code = BillingResponseCode.ITEM_NOT_OWNED;
        }
        main.post(new Runnable() {
            public void run() {
                consumeListener.onConsumeResponse(new BillingResult(code, code == BillingResponseCode.OK ? "" : "Item not owned"), token);
            }
        });
    }

    /**
     * skuType is ignored, so every stored purchase comes back, where Play Billing returns only
     * purchases of the asked type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Object json : owned.getAll().values()) {
            // Each purchase gets an empty signature, where Play Billing supplies the store's
            // signature.
            purchases.add(new Purchase((String) json, ""));
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, purchases);
    }
}
