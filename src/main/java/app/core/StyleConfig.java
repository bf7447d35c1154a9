package app.core;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Colors for the login UI, read once from the asset ui_style.json.
 */
public class StyleConfig {

    private int[] primaryColors;
    private int backgroundColor;
    private int textColorPrimary;
    private int textColorSecondary;
    private String logoUrl;

    public int[] getPrimaryColors() {
        return primaryColors;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColorPrimary() {
        return textColorPrimary;
    }

    public int getTextColorSecondary() {
        return textColorSecondary;
    }

    /**
     * colorPrimary is read as text holding a bracketed list, e.g. ["#FF0000","#00FF00"]. The outer
     * brackets are cut off, the text is split on commas, and each entry loses its spaces and
     * quotes before parsing. If the text is missing or shorter than 2 characters, the constructor
     * returns with every field unset. A JSON error or a missing or bad color stops the reading there
     * and leaves the remaining fields unset.
     */
    public StyleConfig(String jsonData) {
        try {
            LogUtil.logLong("Style config json " + jsonData);
            JSONObject json = new JSONObject(jsonData);
            String colorPrimaryArray = json.optString("colorPrimary", "");
            if (TextUtils.isEmpty(colorPrimaryArray) || colorPrimaryArray.length() < 2) {
                LogUtil.logLong("Style config json colorPrimariesArray is null");
                return;
            }
            colorPrimaryArray = colorPrimaryArray.substring(1, colorPrimaryArray.length() - 1);
            String[] colorPrimaryArrayStrings = colorPrimaryArray.split(",");
            if (colorPrimaryArrayStrings.length < 1) {
                return;
            }
            primaryColors = new int[colorPrimaryArrayStrings.length];
            for (int i = 0; i < colorPrimaryArrayStrings.length; i++) {
                LogUtil.logLong("Style config json colorPrimariesArray is " + colorPrimaryArrayStrings[i]);
                primaryColors[i] = Color.parseColor(StringUtils.removeSubstring(colorPrimaryArrayStrings[i].trim(), "\""));
            }
            backgroundColor = Color.parseColor(json.optString("backgroundColor"));
            textColorPrimary = Color.parseColor(json.optString("textColorPrimary"));
            textColorSecondary = Color.parseColor(json.optString("textColorSecondary"));
            logoUrl = json.optString("logo");
        } catch (JSONException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private static StyleConfig instance;

    /**
     * The first call reads the asset. Later calls return that same instance whatever context is
     * passed.
     */
    public static StyleConfig getInstance(Context context) {
        if (instance == null) {
            instance = new StyleConfig(AssetReader.readAssetText(context, "ui_style.json"));
        }
        return instance;
    }

}
