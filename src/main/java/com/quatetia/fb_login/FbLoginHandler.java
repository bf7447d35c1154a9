/*
 * Wires the Facebook provider into the module registry from a static block, so nothing is
 * registered until the class is loaded. The registered listener maps generic module hooks onto the
 * FbLoginManager singleton. Activity results are forwarded to it, a resume starts a login with no
 * callback, the pay hook runs a login whose outcome goes back through a ConfigCallback, and events
 * are logged through it. A separate lifecycle hook does the SDK init in onCreate and does nothing
 * in onResume.
 */
package com.quatetia.fb_login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quatetia.sdk.util.UtilActivity;

import java.util.HashMap;
import java.util.Map;

import app.core.ActivityHolder;
import app.core.ConfigCallback;
import app.core.ConfigStore;
import app.core.FbLoginManager;
import app.core.LifecycleHook;
import app.core.ModuleListener;
import app.core.ModuleManager;

/**
 * The Facebook module: loading this class registers FbLoginManager for sign-in and events under
 * "FBLogin", and starts Facebook with the configured "FBid" once the server configuration is in.
 */
public class FbLoginHandler {

    static {
        // The key is the FBLogin action's enum name, the same key LoginDialogListener uses to find
        // this listener when the Facebook button is pressed.
        ModuleManager.getInstance().registerModuleListener(UtilActivity.ActivityAction.FBLogin.name(), new ModuleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                FbLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onActivityResume(Activity activity) {
                // Every resume reported to this listener starts a login with no callback attached.
                FbLoginManager.getInstance().logIn(activity);
            }

            @Override
            public void onActivityPay(Activity activity, final ConfigCallback config) {
                // Despite the hook's name, this runs a login, and its outcome goes back through
                // the caller's ConfigCallback.
                FbLoginManager.getInstance().logInWithCallback(activity, new FbLoginManager.FbLoginCallback() {
                    @Override
                    public void onLoginSuccess(String accessToken, String id) {
                        // On success the caller gets a two-entry map and reads the token and id by
                        // these exact keys.
                        Map<String, String> result = new HashMap<>();
                        result.put("token", accessToken);
                        result.put("id", id);
                        config.onResult(result);
                    }

                    @Override
                    public void onLoginCancel() {
                        // A cancel is reported through onFailure with the fixed message cancelled,
                        // not as a separate outcome.
                        config.onFailure("cancelled");
                    }

                    @Override
                    public void onLoginError(String error) {
                        config.onFailure(error);
                    }
                });
            }

            @Override
            public void onEvent(String event, Bundle params) {
                FbLoginManager.getInstance().logEvent(event, params);
            }
        });
        ModuleManager.getInstance().addLifecycleHook(new LifecycleHook() {
            @Override
            public void onCreate() {
                // FBid is read when the hook runs, not when the class loads, and init receives the
                // application from ActivityHolder.
                FbLoginManager.getInstance().init(ActivityHolder.getApplication(), ConfigStore.getValue("FBid"));
            }

            @Override
            public void onResume() {
            }
        });
    }
}
