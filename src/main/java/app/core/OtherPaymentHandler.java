/*
 * pay builds the other-payment request for the order, and its listener reads the reply. A
 * resultCode of 200 with a non-empty data.url opens that URL through a view intent from the given
 * activity on the main thread, then reports success. Every other outcome reports failure with the
 * server's message or the error text.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

/**
 * Pays outside the store: the server makes the order's payment page, which opens in the browser.
 */
public class OtherPaymentHandler {

    public interface Callback {
        void onSuccess();

        void onFailure(String message);
    }

    public static void pay(final Activity activity, PaymentParam param, final Callback callback) {
        // Checked before any request, so nothing is sent when there is no activity to open the
        // page from.
        if (activity == null) {
            callback.onFailure("No activity to open the payment page");
            return;
        }
        HttpRequest request = RequestFactory.otherPaymentRequest(param);
        request.setListener(new HttpRequestCallback() {
            @Override
            public void onStart(HttpRequest request) {
            }

            @Override
            public void onResponse(HttpRequest request, JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A missing data object is treated as an empty URL, which fails the check below.
                final String url = data == null ? "" : data.optString("url");
                if (response.optInt("resultCode") != 200 || TextUtils.isEmpty(url)) {
                    // Falls back to "No payment page" only when the reply has no message.
                    callback.onFailure(response.optString("message", "No payment page"));
                    return;
                }
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        // Success here means the page was opened, not that the payment went
                        // through.
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onError(HttpRequest request, Exception error) {
                callback.onFailure(error.getLocalizedMessage());
            }
        });
        request.start();
    }
}
