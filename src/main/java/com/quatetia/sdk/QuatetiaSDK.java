/*
 * Exposes the SDK's game-facing operations as static methods, with no state of its own. Every
 * method except requestPermission forwards its arguments unchanged to the SdkFacade singleton,
 * fetched afresh on each call. requestPermission instead checks the grant through PermissionUtil,
 * and either calls back at once or hands the request to PermissionHelper.
 */
package com.quatetia.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.sdk.util.permission.PermissionCallback;

import app.core.PermissionHelper;
import app.core.PermissionUtil;
import app.core.SdkFacade;

import java.util.Map;

/**
 * Public entry point for integrating the quatetia SDK.
 */

public class QuatetiaSDK {
    /**
     * Initializes the quatetia SDK.
     * An empty Client ID is logged as an error, but initialization still proceeds.
     * @param client_id The Client ID.
     */

    public static void init(Application application, String client_id, InitializeListener initializeListener) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one logs the error. The
        // facade is still called afterwards with the value exactly as given, so it decides how a
        // missing ID fails.
        if (TextUtils.isEmpty(client_id)) {
            Log.e("Quatetia", "Init error with empty Client ID");
        }
        SdkFacade.getInstance().initSdk(application, client_id, initializeListener);
    }

    public static void showLoginView() {
        SdkFacade.getInstance().showPolicyOrLogin();
    }

    public static void trackEvent(String eventName, Map<String, Object> eventValues) {
        SdkFacade.getInstance().setUserProperties(eventName, eventValues);
    }

    public static void selectGameServer(String serverId, String serverName) {
        SdkFacade.getInstance().setUserInfo(serverId, serverName);
    }

    public static void setAccountListener(AccountListener accountListener) {
        SdkFacade.getInstance().setAccountListener(accountListener);
    }

    public static void setPaymentListener(PaymentListener paymentListener) {
        SdkFacade.getInstance().setPaymentListener(paymentListener);
    }

    /**
     * Opens the facade's login dialog directly, unlike showLoginView, which goes through
     * showPolicyOrLogin.
     */
    public static void oppoLogin() {
        SdkFacade.getInstance().showLoginDialog();
    }

    public static void showAccountCenter() {
        SdkFacade.getInstance().openAccountCenter();
    }

    /**
     * The argument is typed only as Object and is not checked here, so the facade's handleData
     * decides how to interpret it.
     */
    public static void showJpPrivacy(Object obj) {
        SdkFacade.getInstance().handleData(obj);
    }

    public static void autoLogin() {
        SdkFacade.getInstance().closeAccountCenter();
    }

    public static void createGameRole(String roleId, String roleName) {
        SdkFacade.getInstance().setUserExtra(roleId, roleName);
    }

    public static void enterGame(String serverId, String serverName, int roleLevel) {
        SdkFacade.getInstance().setUserExtraInt(serverId, serverName, roleLevel);
    }

    public static void roleLevelUpgrade(int roleLevel) {
        SdkFacade.getInstance().setChannelId(roleLevel);
    }

    public static void paymentDefault(PaymentParam paymentParam) {
        SdkFacade.getInstance().pay(paymentParam);
    }

    /**
     * All five values pass through in the same order. Progress is not range-checked here, so the
     * facade receives it as given.
     */
    public static void onGameResourceLoading(String eventName, String eventKey, long aid, long rid, float progress) {
        SdkFacade.getInstance().logEventWithValues(eventName, eventKey, aid, rid, progress);
    }

    public static void onGameResourceLoadError(String error) {
        SdkFacade.getInstance().logEvent(error);
    }

    public static void requestPermission(Context context, String permission, PermissionCallback callback) {
        // An already-granted permission invokes onPermissionGranted synchronously on the caller's
        // thread, without touching PermissionHelper. On this path a null callback throws a
        // NullPointerException.
        if (PermissionUtil.isPermissionGranted(context, permission)) {
            callback.onPermissionGranted();
        } else {
            // Otherwise the callback is handed to the helper obtained for this context, so any
            // result arrives from the helper rather than from this method.
            PermissionHelper.getInstance(context).requestPermission(permission, callback);
        }
    }

    public static void showCafe() {
        SdkFacade.getInstance().reportAppLaunch();
    }

    public static void showFeedback() {
        SdkFacade.getInstance().showPanel();
    }

    public static void logout() {
        SdkFacade.getInstance().logout();
    }

    /**
     * The returned value is exactly the facade's isLoggedIn result; no separate binding check is
     * made.
     */
    public static boolean accountIsBinded() {
        return SdkFacade.getInstance().isLoggedIn();
    }

    /**
     * Translates text and/or image content into the target language.
     *
     * @param content Text content to translate
     * @param imageUrl Image URL to translate
     * @param targetLanguage Target language code
     * @param callback Translation callback
     */
    public static void translate(String content, String imageUrl, String targetLanguage, TranslationCallback callback) {
        // No argument is validated here, so null or empty content, imageUrl or targetLanguage is
        // left to the facade.
        SdkFacade.getInstance().translate(content, imageUrl, targetLanguage, callback);
    }
}
