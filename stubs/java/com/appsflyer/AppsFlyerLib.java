package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the attribution client: once started with an app id, an event is printed as it
 * would be sent.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String appId;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String appId, Context context) {
        this.appId = appId;
    }

    public void start(Application application) {
        started = true;
        System.out.println("[attribution] started for " + appId);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        if (started) {
            System.out.println("[attribution] " + eventName + " " + values);
        }
    }
}
