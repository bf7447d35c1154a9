/*
 * One shared instance is both the repeating task and the listener for each messages request.
 * startPolling sets the flag and posts the first run to the main thread. Each run starts a request
 * and schedules itself again INTERVAL_SECONDS later, so a failed request does not stop the loop.
 * polling is private and never reset, so only the first startPolling call starts the loop.
 */
package app.core;

import android.app.Activity;
import android.text.TextUtils;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * After login, asks the server for the player's messages at once and then every minute, and shows
 * the first one beside the floating icon.
 */
public class MessagePoller implements HttpRequestCallback, Runnable {
    private static final int INTERVAL_SECONDS = 60;
    private static final MessagePoller instance = new MessagePoller();
    private boolean polling;

    public static MessagePoller getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two concurrent first calls cannot both start a loop.
     */
    public synchronized void startPolling() {
        if (polling) {
            return;
        }
        polling = true;
        ThreadUtil.runOnMainThread(this);
    }

    @Override
    public void run() {
        HttpRequest request = RequestFactory.messagesRequest();
        request.setListener(this);
        request.start();
        // Rescheduled before any reply arrives, so the interval counts from this start, not from
        // the response.
        ThreadUtil.runDelayed(this, INTERVAL_SECONDS);
    }

    @Override
    public void onStart(HttpRequest request) {
    }

    @Override
    public void onError(HttpRequest request, Exception error) {
        LogUtil.logLong("Polling messages failed " + error.getLocalizedMessage());
    }

    @Override
    public void onResponse(HttpRequest request, JSONObject response) {
        JSONArray messages = response.optJSONArray("data");
        // A resultCode other than 200 or a missing or empty data array shows nothing. Only the
        // first message is shown, and the rest are dropped.
        if (response.optInt("resultCode") != 200 || messages == null || messages.length() == 0) {
            return;
        }
        final String message = messages.optString(0);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // No tip appears while no activity is held, for example after the held one was
                // destroyed.
                Activity activity = ActivityHolder.getActivity();
                if (activity != null) {
                    FloatingMenu.getInstance().showTip(activity, message);
                }
            }
        });
    }
}
