package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The SDK's stored values. getValue reads the server configuration: the IPC app data saved under
 * "agqrasldfserwe", and where it lacks the name, the plain value of that name.
 */
public class ConfigStore {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("quatetia_sdk", Context.MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void save(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static String read(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static boolean read(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    /**
     * Returns null when neither the configuration nor the plain values hold the name.
     */
    public static String getValue(String key) {
        String appData = read("agqrasldfserwe", null);
        if (appData != null) {
            try {
                JSONObject json = new JSONObject(appData);
                if (json.has(key)) {
                    return json.optString(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return read(key, null);
    }
}
