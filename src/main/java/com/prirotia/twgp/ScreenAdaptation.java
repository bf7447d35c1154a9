/*
 * Computes four inset values once and sends them to the game in a single JSON message under the
 * key SCREEN_ADAPATION_CALLBACK.
 */
package com.prirotia.twgp;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the game draw into the display cutout and tells it the cutout's safe insets, so that its UI
 * keeps clear of the notch. Without a cutout every inset is 0.
 */
public class ScreenAdaptation {

    public static void StartScreenAdapation(Activity activity, Context context) {
        int left = 0, top = 0, right = 0, bottom = 0;
        // Below API 28 the cutout APIs do not exist, so the message is still sent, with all four
        // insets at 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // SHORT_EDGES lets content extend into the cutout along the short edges, which is why
            // the game needs the insets to place its UI.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
            // getRootWindowInsets is null while the decor view is not attached, and in that case
            // all four insets stay 0.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                left = cutout.getSafeInsetLeft();
                top = cutout.getSafeInsetTop();
                right = cutout.getSafeInsetRight();
                bottom = cutout.getSafeInsetBottom();
            }
        }
        // put with a String name and an int value cannot fail here, and the catch only exists
        // because JSONException is checked.
        JSONObject json = new JSONObject();
        try {
            json.put("left", left);
            json.put("top", top);
            json.put("right", right);
            json.put("bottom", bottom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after the try even if a put failed, so the game always gets a reply.
        MainActivity.SendMessage("SCREEN_ADAPATION_CALLBACK", json);
    }
}
