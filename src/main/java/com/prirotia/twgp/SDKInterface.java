/*
 * Declares what a platform binding must support: forwarded Activity lifecycle calls, notifications
 * about game stages such as update checks and resource unzipping, account and payment requests,
 * and extendFunc, which selects extra behaviour by a method name passed as a string. The request
 * methods return void.
 */
package com.prirotia.twgp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The platform SDK as MainActivity drives it: lifecycle calls, the game's requests, and results
 * reported back through SDKResult.
 */
public interface SDKInterface {
    /**
     * The void request methods below have no return value, so their outcomes can only reach the
     * caller through the SDKResult passed here.
     */
    void setResultCallback(SDKResult result);

    void init(Application application, Activity activity, Context context);

    void onCreate(Bundle bundle);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent newIntent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * This is the only lifecycle hook that returns a value, and the boolean is the SDK's answer to
     * the back press.
     */
    boolean onBackPressed();

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration config);

    void CheckUpdateStart();

    void CheckUpdateFinish();

    void UnzipResStart();

    void ClickEnterGameButton();

    void UnzipResFinish();

    void OpenRedPack();

    void login();

    void logout();

    /**
     * The order arrives as one JSON string rather than as a typed object.
     */
    void pay(String orderJson);

    void SendCreateRoleMsg(String data);

    void SendEnterGameMsg(String data);

    void SendLevelUpdateMsg(String data);

    void GameServerSelect(String data);

    void GameResLoadingError(String msg);

    void extendFunc(String methodName);
}
