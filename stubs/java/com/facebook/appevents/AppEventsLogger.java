package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Facebook app events: an event is printed as it would be sent.
 */
public class AppEventsLogger {

    public static void activateApp(Application application) {
        System.out.println("[facebook] app activated");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        System.out.println("[facebook] " + eventName + " " + parameters.keySet());
    }
}
