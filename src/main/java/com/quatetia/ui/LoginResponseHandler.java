/*
 * Receives the results of every request LoginDialogListener starts, on that request's thread. A
 * resultCode of 200 or 40009 counts as success. For most events, success stores the user, runs
 * LoginSuccessTask through the dialog or inline, and saves the email; a password-reset-request
 * only reports onBindEmailSuccess. Any other code shows the server's message, and both paths, like
 * onError, clear loginInProgress.
 */
package com.quatetia.ui;

import android.text.TextUtils;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;

import app.core.ActivityHolder;
import app.core.ConfigStore;
import app.core.DataManager;
import app.core.HttpRequestCallback;
import app.core.ResourceIds;

import org.json.JSONArray;
import org.json.JSONObject;

class LoginResponseHandler implements HttpRequestCallback {
    final LoginDialogListener outer;

    LoginResponseHandler(LoginDialogListener outer) {
        this.outer = outer;
    }

    public void onStart(HttpRequest request) {
        if (outer.dialog != null) outer.dialog.showLoading();
    }

    public void onResponse(HttpRequest request, JSONObject json) {
        try {
            // optInt gives 0 for a missing or non-numeric code, which counts as failure. The first
            // entry of a data array replaces the message, so
            // {"resultCode":400,"message":"x","data":["y"]} shows "y".
            int code = json.optInt("resultCode");
            if (code != 200 && code != 40009) {
                String message = json.optString("message");
                JSONArray arr = json.optJSONArray("data");
                if (arr != null && arr.length() > 0) {
                    message = arr.getString(0);
                }

                if (outer.dialog != null) {
                    outer.dialog.hideLoading();
                    outer.dialog.showToast(message);
                }
            } else {
                if (outer.dialog != null) outer.dialog.hideLoading();
                if (!request.getEvent().equals("password-reset-request")) {
                    JSONObject data = json.optJSONObject("data");
                    SdkUser sdkUser = new SdkUser(data);
                    DataManager.getInstance().setUser(sdkUser);
                    Runnable r = new LoginSuccessTask(this,data,sdkUser);
                    // With a dialog, the task goes to runTask and the dialog is told of the login.
                    // Without one, the task runs right here on the request thread.
                    if (outer.dialog != null) {
                        outer.dialog.runTask(r);
                        outer.dialog.onLoginSuccess(sdkUser.getEmail(), sdkUser.getAccountId());
                    } else {
                        r.run();
                    }

                    if (!TextUtils.isEmpty(sdkUser.getEmail())) {
                        ConfigStore.save("user_email", sdkUser.getEmail());
                    }

                    // 40009 is still a successful login, but its message is also shown, through
                    // the toast helper that posts to the main thread.
                    if (code == 40009) {
                        String message = json.optString("message");
                        LoginDialogListener.showToastFor(outer, message);
                    }
                    return;
                }

                if (outer.dialog != null) outer.dialog.onBindEmailSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (outer.dialog != null) {
                outer.dialog.hideLoading();
                outer.dialog.showToast(ActivityHolder.getResources().getString(ResourceIds.getStringId(ActivityHolder.getContext(), "quatetia_json_parse_error")));
            }
        } finally {

            if (outer.loginInProgress) {
                outer.loginInProgress = false;
            }
        }

    }

    public void onError(HttpRequest request, Exception e) {
        if (outer.dialog != null) {
            outer.dialog.hideLoading();
            outer.dialog.showToast("Login failed " + e.getLocalizedMessage());
        }

        if (outer.loginInProgress) outer.loginInProgress = false;
    }
}
