package app.core;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands events and revenue to the attribution client once the server configuration has started
 * it; until then they are dropped.
 */
public class AppsFlyerTracker {
    private static Application app;

    /**
     * The values under "param1", "param2", ... in the order given.
     */
    public static Map<String, Object> buildParams(Object... values) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            params.put("param" + (i + 1), values[i]);
        }
        return params;
    }

    /**
     * Only the "af" tracker type is served here; any other type leaves attribution off.
     */
    public static void setApplication(Application application, String trType, String trAppId) {
        if (!"af".equals(trType)) {
            LogUtil.logLong("Tracker type " + trType + " is not supported");
            return;
        }
        AppsFlyerLib.getInstance().init(trAppId, application);
        AppsFlyerLib.getInstance().start(application);
        app = application;
    }

    public static void trackEvent(String eventName, Map<String, Object> values) {
        if (app != null) {
            AppsFlyerLib.getInstance().logEvent(app, eventName, values);
        }
    }

    public static void trackRevenue(double price, String currency) {
        Map<String, Object> values = new HashMap<>();
        values.put("revenue", price);
        values.put("currency", currency);
        trackEvent("purchase", values);
    }
}
