package app.core;

import android.os.Build;

import java.util.HashMap;

/**
 * DataManager overwrites these on login, on a session token, on server selection and on role
 * changes. They start as empty strings, never null.
 */
public class DeviceInfo {

    public static String selectedRoleId = "";
    public static String selectedRoleName = "";
    public static String selectedServerId = "";
    public static String selectedServerName = "";
    public static String accountId = "";
    public static String loginAccountId = "";

    /**
     * Builds a new map on each call, so the values reflect the current state. ActivityHolder must
     * already hold a context, because almost every entry reads it.
     */
    public static HashMap<String, String> getDeviceInfo() {
        HashMap<String, String> deviceInfo = new HashMap<>();
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("imei", DeviceInfo2.getAdvertisingId(ActivityHolder.getContext()));
        deviceInfo.put("androidid", DeviceInfo2.getAndroidId(ActivityHolder.getContext()));
        deviceInfo.put("appVersionCode", DeviceInfo2.getVersionCode(ActivityHolder.getContext()));
        deviceInfo.put("appVersionName", DeviceInfo2.getVersionName(ActivityHolder.getContext()));
        deviceInfo.put("sysVersionCode", Build.VERSION.SDK_INT + "");
        deviceInfo.put("sysVersionName", Build.VERSION.RELEASE);
        deviceInfo.put("language", DeviceInfo2.getLocale(ActivityHolder.getContext()));
        deviceInfo.put("screenSize", DeviceInfo2.getScreenResolution(ActivityHolder.getContext()));
        deviceInfo.put("package", ActivityHolder.getContext().getPackageName());
        deviceInfo.put("gid", DeviceInfo2.getAdvertisingId(ActivityHolder.getContext()));
        deviceInfo.put("campaign", DeviceInfo2.getCampaign(ActivityHolder.getContext()));
        deviceInfo.put("af_campaign", DeviceInfo2.getAppsFlyerCampaign());
        deviceInfo.put("netType", DeviceInfo2.getNetworkType(ActivityHolder.getContext()));
        deviceInfo.put("phoneMnc", DeviceInfo2.getSimOperator(ActivityHolder.getContext()));
        deviceInfo.put("countryCode", DeviceInfo2.getNetworkCountry(ActivityHolder.getContext()));
        deviceInfo.put("platform", "android");
        deviceInfo.put("channel", DeviceInfo2.getChannelName(ActivityHolder.getContext()));
        deviceInfo.put("customerId", DeviceInfo2.getDeviceId(ActivityHolder.getContext()));
        deviceInfo.put("versionType", "gamesdk");
        // Stored as the string "true" or "false".
        deviceInfo.put("isRooted", String.valueOf(DeviceInfo2.isRooted()));
        deviceInfo.put("sdkVersion", "10.0.85");

        return deviceInfo;
    }
}
