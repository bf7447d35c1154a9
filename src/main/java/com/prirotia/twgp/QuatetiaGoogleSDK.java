/*
 * Connects the game's SDKInterface calls to the account and payment SDK. init registers
 * initialization, account and payment listeners, which turn SDK events into SDKResult codes with
 * JSON payloads. Login, payment, role, server and level calls parse JSON strings from the game and
 * pass their fields on. extendFunc dispatches analytics events by a methodName field.
 * setResultCallback must run before init's listeners fire, because each of them calls sdkResult
 * without a null check.
 */
package com.prirotia.twgp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.PaymentListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the game to QuatetiaSDK and reports SDK events through SDKResult codes: 1 init, 3 login,
 * 7 logout, 10 paid, 11 payment failed, 14 payment setup failed, 15 payment started.
 */
public class QuatetiaGoogleSDK extends Application implements SDKInterface{

    // 当前工程的主要创建Activity对象
    private Activity activity;
    // 回调函数
    private SDKResult sdkResult;
    // 当前事件初始化是否成功
    private boolean isInitSuccess = false;
    private Toast toast;
    /**
     * Stored by init and passed again when initialization is retried.
     */
    private Application mApplication;
    /**
     * Read by addLoginResultParams for the version code and name, so init must have set it before
     * any init or login result is built.
     */
    private Context mContext;

    @Override
    public void setResultCallback(SDKResult result) {
        this.sdkResult = result;
    }

    /**
     * The host objects are stored first because the listeners registered below read them later.
     */
    @Override
    public void init(Application mApplication, Activity activity, Context mContext) {
        this.activity = activity;
        this.mContext = mContext;
        this.mApplication = mApplication;
        // 注册SDK初始化回调函数
        QuatetiaSDK.init(mApplication, Config.appId, new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                isInitSuccess = true;
                showToast("初始化成功");
                // The init result carries the same platform, partner, package and version fields
                // as login results, built on an empty object.
                sdkResult.onResult(1, addLoginResultParams(new JSONObject()));
            }

            @Override
            public void onInitializeFailure(String s) {
                Log.e("GameLog", "Error message: " + s);
                // A failure runs all of init again with the stored objects, which also
                // re-registers the account and payment listeners. This repeats for as long as
                // failures keep arriving.
                init(QuatetiaGoogleSDK.this.mApplication, activity, mContext);
            }
        });

        // 账号体系回调
        QuatetiaSDK.setAccountListener(new AccountListener() {
            @Override
            public void didLoginSuccess(SdkUser sdkUser) {
                String userid = sdkUser.getAccountId();
                // The login method is sent as its string form under loginType.
                String loginType = String.valueOf(sdkUser.getLoginMethod());
                String token = sdkUser.getToken();

                JSONObject loginPram = new JSONObject();
                try {
                    loginPram.put("userid", userid);
                    loginPram.put("loginType", loginType);
                    loginPram.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If a put above fails, the partly filled object is still sent with the common
                // fields added.
                sdkResult.onResult(3, addLoginResultParams(loginPram));
            }

            @Override
            public void didLogout() {
                // Logout sends an empty object rather than null.
                sdkResult.onResult(7, new JSONObject());
            }
        });

        // 支付回调设置
        QuatetiaSDK.setPaymentListener(new PaymentListener() {
            @Override
            public void setupHelperFailed(String msg) {
                Log.e("com.prirotia.twgp", "Quatetia SDK set up payment failure " + msg);
                // Payment callbacks send a null payload, unlike init, login and logout.
                sdkResult.onResult(14, null);
            }

            @Override
            public void paymentStart(String msg) {
                Log.e("com.prirotia.twgp", "start billing： " + msg);
                sdkResult.onResult(15, null);
            }

            @Override
            public void paymentFailed(String errorMsg) {
                Log.e("com.prirotia.twgp", "Billing failure " + errorMsg);
                sdkResult.onResult(11, null);
            }

            @Override
            public void paymentSuccess(String msg) {
                Log.e("com.prirotia.twgp", "Billing Success " + msg);
                sdkResult.onResult(10, null);
            }

            @Override
            public void otherPaymentFinish() {
                // 当第三方支付返回时
                Log.e("com.prirotia.twgp", "Billing finish");
            }
        });
    }

    // 登录结果回调， 因登录异步回调做的同一处理。
    private JSONObject addLoginResultParams(JSONObject loginResult) {
        try {
            loginResult.put("platform", Config.platform_id);
            loginResult.put("partner_id", Config.partner_id);
            loginResult.put("gamepkg", Config.gamePkg);
            loginResult.put("versionCode", MainActivity.getPackageCode(mContext));
            loginResult.put("versionName", MainActivity.getVersionName_static(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return loginResult;
    }

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent newIntent) {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 检查存储读取权限
     */
    public void onPermission() {
        // Only shows a toast when the permission is already granted; it never asks for it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this.getApplicationContext(), "READ_EXTERNAL_STORAGE Permission granted", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void CheckUpdateStart() {

    }

    @Override
    public void CheckUpdateFinish() {

    }

    @Override
    public void UnzipResStart() {

    }

    @Override
    public void ClickEnterGameButton() {

    }

    @Override
    public void UnzipResFinish() {

    }

    @Override
    public void OpenRedPack() {
    }

    // 开始登陆
    @Override
    public void login() {
        // Login results arrive later through didLoginSuccess, not from this call.
        QuatetiaSDK.showLoginView();
    }

    // 登出
    @Override
    public void logout() {
        QuatetiaSDK.logout();
    }

    // 支付
    @Override
    public void pay(String orderJson) {
        // Requires orderId, productId, payProductId, price and extension. A missing key or
        // malformed JSON is printed and no payment starts.
        try {
            JSONObject order = new JSONObject(orderJson);
            String orderId = order.getString("orderId");
            String productId = order.getString("productId");
            String payProductId = order.getString("payProductId");
            // price is narrowed to float and later sent as text, so 4.99 becomes "4.99".
            float price = (float) order.getDouble("price");
            String coinRate = order.getString("extension");
            // The extension is rebuilt as extension_productId_game_orderId; for example, "r10",
            // "p1" and "o9" give "r10_p1_game_o9".
            String coinRatePlus = coinRate + "_" + productId + "_game_" + orderId;

            Map<String, Object> mPayParams = new HashMap<>();
            mPayParams.put("cp_order_id", orderId);
            mPayParams.put("extension", coinRatePlus);
            JSONObject jsonParams = new JSONObject(mPayParams);
            // The SDK is charged with payProductId, not productId, and the currency is always USD.
            // The order map goes in as a JSON string.
            QuatetiaSDK.paymentDefault(new PaymentParam(payProductId, String.valueOf(price), "USD", jsonParams.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void SendCreateRoleMsg(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // Both roleId and roleName are required; otherwise the role is not reported.
            QuatetiaSDK.createGameRole(json.getString("roleId"), json.getString("roleName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 进入场景
    @Override
    public void SendEnterGameMsg(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String roleID = json.getString("roleId");
            String roleName = json.getString("roleName");
            // roleLevel must be an integer-compatible JSON value, or the whole enter-game report
            // is skipped.
            int roleLevel = json.getInt("roleLevel");

            Log.d("SendEnterGameMsg", "进入场景成功 roleId为：" + roleID);
            QuatetiaSDK.enterGame(roleID, roleName, roleLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void SendLevelUpdateMsg(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int level = json.getInt("roleLevel");

            QuatetiaSDK.roleLevelUpgrade(level);

            // Every level change is reported above, but the tracking event only fires for
            // multiples of ten from 10 to 150. For example, 40 is tracked, while 45 and 160 are
            // not.
            if (level < 10 || level > 150 || (level % 10) != 0) {
                return;
            }

            TrackLevelUpEvent(level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 等级升级监听
    private void TrackLevelUpEvent(int level) {
        // The event name doubles as the single map key, for example "roleLevel40" mapped to an
        // empty string.
        String eventName = "roleLevel" + String.valueOf(level);
        Map<String, Object> eventMap = new HashMap<String, Object>();
        eventMap.put(eventName, "");
        QuatetiaSDK.trackEvent(eventName, eventMap);
    }

    @Override
    public void GameServerSelect(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // Keys are serverID and serverName with this exact casing.
            QuatetiaSDK.selectGameServer(json.getString("serverID"), json.getString("serverName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void GameResLoadingError(String msg) {
        QuatetiaSDK.onGameResourceLoadError(msg);
    }

    // 扩展的方法
    @Override
    public void extendFunc(String methodName) {
        Log.d("extendFunc", methodName);
        // If parsing fails, method stays empty and methodJson stays null, so none of the branches
        // below matches.
        JSONObject methodJson = null;
        String method = "";

        try {
            methodJson = new JSONObject(methodName);
            method = methodJson.getString("methodName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 首购
        if (method.equals("firstPurchase")) {
            try {
                String price = methodJson.getString("price");
                // Blank prices skip the event; the price is forwarded as the string received.
                if (!isNullOrEmpty(price)) {
                    Map<String, Object> eventMap = new HashMap<String, Object>();
                    eventMap.put("firstPurchase", price);
                    QuatetiaSDK.trackEvent("firstPurchase", eventMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 点击支付
        else if (method.equals("addToPayment")) {
            // Carries no data from methodJson, so only methodName is needed.
            Map<String, Object> eventMap = new HashMap<String, Object>();
            eventMap.put("addToPayment", "add to payment");
            QuatetiaSDK.trackEvent("addToPayment", eventMap);
        }

        // 客户服务中心
        else if (method.equals("openCustomerserviceCenter")) {
            // Opens the SDK's account center for customer service.
            QuatetiaSDK.showAccountCenter();
        }

        //VIP到达等级点或玩家等级到达VIP点.
        else if (method.equals("vipLevel")) {
            // vip等级逻辑
            Log.d("vipLevel", methodName);
            try {
                String level = methodJson.getString("vipLevel");
                if (!isNullOrEmpty(level)) {
                    int vipLevel = Integer.parseInt(level);
                    // Only levels 1 to 15 are tracked; for example, "5" gives the event vipLevel5
                    // with value 5.
                    if (vipLevel >= 1 && vipLevel <= 15) {
                        String eventName = "vipLevel" + level;
                        Map<String, Object> eventMap = new HashMap<String, Object>();
                        eventMap.put(eventName, vipLevel);
                        QuatetiaSDK.trackEvent(eventName, eventMap);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 完成教程
        else if (method.equals("tutorialComplete")) {
            Map<String, Object> eventMap = new HashMap<String, Object>();
            // The value is the integer 1, not a string.
            eventMap.put("tutorialComplete", 1);
            QuatetiaSDK.trackEvent("tutorialComplete", eventMap);
        }

        // 用户注册后第二天是否购买
        else if (method.equals("retent2DayPurchase")) {
            try {
                String price = methodJson.getString("price");
                if (!isNullOrEmpty(price)) {
                    Map<String, Object> eventMap = new HashMap<String, Object>();
                    eventMap.put("retent2DayPurchase", price);
                    QuatetiaSDK.trackEvent("retent2DayPurchase", eventMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 用户注册后两天以上内购
        else if (method.equals("2DayPurchase")) {
            try {
                String price = methodJson.getString("price");
                if (!isNullOrEmpty(price)) {
                    Map<String, Object> eventMap = new HashMap<String, Object>();
                    eventMap.put("2DayPurchase", price);
                    QuatetiaSDK.trackEvent("2DayPurchase", eventMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 在线时间
        else if (method.equals("onlineTime")) {
            try {
                String onlineTime = methodJson.getString("onlineTime");

                if (!isNullOrEmpty(onlineTime)) {
                    int time = Integer.parseInt(onlineTime);
                    // Values outside 1 to 3 leave extendFunc without any event; "2" gives
                    // onlineTime2Hour with value 2.
                    if (time < 1 || time > 3) {
                        return;
                    }
                    String eventName = "onlineTime" + onlineTime + "Hour"; // 时间格式,例如onlineTime1Hour
                    Map<String, Object> eventMap = new HashMap<String, Object>();
                    eventMap.put(eventName, time);
                    QuatetiaSDK.trackEvent(eventName, eventMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 加入联盟
        else if (method.equals("joinTheAlliance")) {
            Map<String, Object> eventMap = new HashMap<String, Object>();
            eventMap.put("joinTheAlliance", "join the alliance");
            // Like the other fixed events, the name and map key are the same string.
            QuatetiaSDK.trackEvent("joinTheAlliance", eventMap);
        }

        // 扩展监控上报字段
        else if (method.startsWith("ExtendedFunctions")) {
            try {
                // 此处填写上报字段解析，上报方法
                String submethod = methodJson.getString("subMethod");
                String args = methodJson.getString("subArgs");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whitespace-only strings count as empty, so "  " is treated as missing.
     */
    private static boolean isNullOrEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public void showToast(String msg) {
    }
}
