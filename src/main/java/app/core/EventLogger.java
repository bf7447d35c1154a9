package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Game-side events that arrive as plain values, sent on through DataManager.logEvent.
 */
public class EventLogger {

    /**
     * A resource loading error, with its text.
     */
    public static void logEvent(String error) {
        Map<String, Object> values = new HashMap<>();
        values.put("error", error);
        DataManager.getInstance().logEvent("event_res_load_error", values);
    }

    public static void logValues(String eventName, String eventKey, long aid, long rid, float progress) {
        Map<String, Object> values = new HashMap<>();
        values.put("eventKey", eventKey);
        values.put("aid", aid);
        values.put("rid", rid);
        values.put("process", progress);
        DataManager.getInstance().logEvent(eventName, values);
    }
}
