/*
 * Short-lived helper activity that other modules launch with an "action_key" extra naming an
 * ActivityAction. onCreate routes the key: payment keys set up PaymentManager, Permission attaches
 * PermissionHelper, and login keys pass the activity to the ModuleListener registered under that
 * key. Any other key finishes the activity at once. Results come back through
 * onRequestPermissionsResult and onActivityResult, which forward them to the same helpers;
 * onActivityResult then finishes the activity in every case.
 */
package com.quatetia.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import app.core.LogUtil;
import app.core.ModuleListener;
import app.core.ModuleManager;
import app.core.PaymentManager;
import app.core.PermissionHelper;

public class UtilActivity extends Activity {
    private boolean firstResume = true;
    private String actionKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            actionKey = getIntent().getStringExtra("action_key");
            // Without the extra, nothing is dispatched and the activity is not finished here.
            if (actionKey != null) {
                // Keys match case-insensitively, and name() and toString() give the same text for
                // this enum, so "fblogin" selects FBLogin. GoogleIab has no branch here and falls
                // through to finish().
                if (actionKey.equalsIgnoreCase(ActivityAction.HwIap.toString())
                        || actionKey.equalsIgnoreCase(ActivityAction.OneStoreIab.toString())) {
                    PaymentManager.getInstance().initPayModule(this);
                } else if (actionKey.equalsIgnoreCase(ActivityAction.Permission.toString())) {
                    // The window stops receiving touch events while PermissionHelper runs the
                    // permission request from this activity.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    PermissionHelper.getInstance(this).attachActivity(this);
                } else if (actionKey.equalsIgnoreCase(ActivityAction.TwitterLogin.name())
                        || actionKey.equalsIgnoreCase(ActivityAction.LineLogin.name())
                        || actionKey.equalsIgnoreCase(ActivityAction.HwPayLogin.name())
                        || actionKey.equalsIgnoreCase(ActivityAction.HwLogin.name())
                        || actionKey.equalsIgnoreCase(ActivityAction.FBLogin.toString())
                        || actionKey.equalsIgnoreCase(ActivityAction.GoogleLogin.toString())
                        || actionKey.equalsIgnoreCase(ActivityAction.OneStoreLogin.name())) {
                    ModuleListener moduleListener = ModuleManager.getInstance().getModuleListener(actionKey);
                    // If no listener is registered for the key, nothing is started and the
                    // activity stays open. If one is registered, it gets this activity through
                    // onActivityResume.
                    if (moduleListener != null) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        moduleListener.onActivityResume(this);
                    }
                } else {
                    finish();
                }
            }
        }catch (Exception e){
            // Any failure while dispatching closes the activity.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity is not finished here, unlike in onActivityResult.
        PermissionHelper.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A null actionKey throws here and is handled by the catch below, which still finishes
            // the activity.
            if (actionKey.equalsIgnoreCase(ActivityAction.TwitterLogin.name())
                    || actionKey.equalsIgnoreCase(ActivityAction.LineLogin.name())
                    || actionKey.equalsIgnoreCase(ActivityAction.HwPayLogin.name())
                    || actionKey.equalsIgnoreCase(ActivityAction.HwLogin.name())
                    || actionKey.equalsIgnoreCase(ActivityAction.FBLogin.toString())
                    || actionKey.equalsIgnoreCase(ActivityAction.GoogleLogin.toString())
                    || actionKey.equalsIgnoreCase(ActivityAction.OneStoreLogin.name())) {
                ModuleListener moduleListener = ModuleManager.getInstance().getModuleListener(actionKey);
                if (moduleListener != null) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    moduleListener.onActivityResult(requestCode, resultCode, data);
                }
            } else if (actionKey.equalsIgnoreCase(ActivityAction.HwIap.name())
                    || actionKey.equalsIgnoreCase(ActivityAction.OneStoreIab.name())) {
                // Only HwIap and OneStoreIab results go to PaymentManager. Results for other keys
                // are dropped, and the activity still finishes.
                PaymentManager.getInstance().onActivityResult(requestCode, resultCode, data);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logLong("UtilActivity onActivityResult Crash");
            finish();
        }
    }

    /**
     * The constant names serve as action_key values and as the keys that ModuleManager uses to
     * look up module listeners.
     */
    public enum ActivityAction {
        GoogleIab,FBLogin,GoogleLogin,Permission ,OneStoreIab,OneStoreLogin,HwLogin,HwIap,HwPayLogin,LineLogin,TwitterLogin
    }
}
