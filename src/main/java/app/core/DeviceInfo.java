/*
 * Collects device and app facts into a string map for requests, and holds the current selection as
 * static fields. DataManager writes those fields when the user, session token, server or role
 * changes. getDeviceInfo reads every fact through ActivityHolder.getContext(), so that context has
 * to be available before it is called. getDeviceId keeps one random id in ConfigStore once it has
 * been made.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Static mirrors of DataManager's state, set by its selection, session and user setters.
     */
    public static String selectedRoleId = "";
    public static String selectedRoleName = "";
    public static String selectedServerId = "";
    public static String selectedServerName = "";
    public static String accountId = "";
    public static String loginAccountId = "";

    /**
     * Builds a new map on each call. "imei" and "gid" both take the advertising id, which is "".
     */
    public static HashMap<String, String> getDeviceInfo() {
        HashMap<String, String> deviceInfo = new HashMap<>();
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("imei", getAdvertisingId(ActivityHolder.getContext()));
        deviceInfo.put("androidid", getAndroidId(ActivityHolder.getContext()));
        deviceInfo.put("appVersionCode", getVersionCode(ActivityHolder.getContext()));
        deviceInfo.put("appVersionName", getVersionName(ActivityHolder.getContext()));
        deviceInfo.put("sysVersionCode", Build.VERSION.SDK_INT + "");
        deviceInfo.put("sysVersionName", Build.VERSION.RELEASE);
        deviceInfo.put("language", getLocale(ActivityHolder.getContext()));
        deviceInfo.put("screenSize", getScreenResolution(ActivityHolder.getContext()));
        deviceInfo.put("package", ActivityHolder.getContext().getPackageName());
        deviceInfo.put("gid", getAdvertisingId(ActivityHolder.getContext()));
        deviceInfo.put("campaign", getCampaign(ActivityHolder.getContext()));
        deviceInfo.put("af_campaign", getAppsFlyerCampaign());
        deviceInfo.put("netType", getNetworkType(ActivityHolder.getContext()));
        deviceInfo.put("phoneMnc", getSimOperator(ActivityHolder.getContext()));
        deviceInfo.put("countryCode", getNetworkCountry(ActivityHolder.getContext()));
        deviceInfo.put("platform", "android");
        deviceInfo.put("channel", getChannelName(ActivityHolder.getContext()));
        deviceInfo.put("customerId", getDeviceId(ActivityHolder.getContext()));
        deviceInfo.put("versionType", "gamesdk");
        deviceInfo.put("isRooted", String.valueOf(isRooted()));
        deviceInfo.put("sdkVersion", "10.0.85");

        return deviceInfo;
    }

    // The device and app facts sent with every request. A fact the device does not give is "".

    /**
     * This build has no advertising-id provider (Google Play services), so there is none to send.
     */
    public static String getAdvertisingId(Context context) {
        return "";
    }

    /**
     * Settings.Secure can return null; that becomes "".
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Uses the int versionCode field, as a string; "" when the package lookup fails.
     */
    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Any lookup failure becomes null, which both version getters turn into "".
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Locale.toString form, for example "en_US".
     */
    public static String getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? "" : locale.toString();
    }

    /**
     * Joins the two values DisplayUtils returns, for example {1080, 1920} gives "1080x1920".
     */
    public static String getScreenResolution(Context context) {
        int[] size = DisplayUtils.getScreenSize(context);
        return size[0] + "x" + size[1];
    }

    /**
     * The install campaign would come from the store's install referrer, which this build does not
     * read.
     */
    public static String getCampaign(Context context) {
        return "";
    }

    public static String getAppsFlyerCampaign() {
        return "";
    }

    /**
     * The active network's type name; "" when there is no active network or no
     * ConnectivityManager.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || info.getTypeName() == null ? "" : info.getTypeName();
    }

    /**
     * The SIM operator code from TelephonyManager; "" when there is no telephony service.
     */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
    }

    /**
     * ISO country code of the current network; "" when unavailable.
     */
    public static String getNetworkCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getNetworkCountryIso() == null ? "" : tm.getNetworkCountryIso();
    }

    /**
     * The store that installed the app.
     */
    public static String getChannelName(Context context) {
        // "" when the system reports no installer package.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    /**
     * A random id made on the first call and kept from then on.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = ConfigStore.read("customerId", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            ConfigStore.save("customerId", id);
        }
        return id;
    }

    /**
     * Returns true as soon as any of the five directories contains a file named "su".
     */
    public static boolean isRooted() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only against ORIENTATION_LANDSCAPE, so portrait and undefined orientations both
     * return false.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
