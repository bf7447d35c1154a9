/*
 * A single shared Gson instance serialises objects and parses text into a given type. A parse
 * failure is logged and becomes null.
 */
package app.core;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Null for empty or unreadable text.
     */
    public static <T> T fromJson(String json, Type type) {
        // Both null and "" count as empty.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
