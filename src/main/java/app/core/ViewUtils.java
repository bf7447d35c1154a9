/*
 * Helpers shared by the dialogs: name-based inflation and view lookup through ResourceIds,
 * keyboard hiding, toasts, input checks that show a toast on failure, and corner-radius arrays for
 * ShapeDrawables.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.regex.Pattern;

public class ViewUtils {
    public static void clearChildren(ViewGroup parent) {
        parent.removeAllViews();
    }

    public static void addChild(ViewGroup parent, View view) {
        parent.addView(view);
    }

    public static View inflateView(LayoutInflater layoutInflater, String name) {
        // Inflates with no parent, so the layout root's own layout params are not applied until
        // the view is added somewhere.
        return layoutInflater.inflate(ResourceIds.getLayoutId(layoutInflater.getContext(), name), null);
    }

    public static <T extends View> T findView(View v, String name) {
        // Unchecked cast: the caller's target type must match the found view, or a
        // ClassCastException occurs at the assignment.
        return (T) v.findViewById(ResourceIds.getViewId(v.getContext(), name));
    }

    public static void hideKeyboard(View v) {
        try {
            ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastRes(Context context, int res) {
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    public static boolean checkPassword(Context context, String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            showToastRes(context, ResourceIds.getStringId(context, "quatetia_passwd_empty_error"));
            return false;
        }
        // The empty check runs first, so each bad password gets only one toast; "abc12" (5
        // characters) fails the length check.
        if (pwd.length() < 6) {
            showToastRes(context, ResourceIds.getStringId(context, "quatetia_common_passwd_length_err"));
            return false;
        }
        return true;
    }

    public static boolean checkEmail(Context context, String email) {
        if (TextUtils.isEmpty(email)) {
            showToastRes(context, ResourceIds.getStringId(context, "quatetia_email_empty_error"));
            return false;
        }
        if (!isValidEmail(email)) {
            showToastRes(context, ResourceIds.getStringId(context, "quatetia_email_format_error"));
            return false;
        }
        return true;
    }

    public static boolean isValidEmail(String email) {
        boolean result = false;
        try {
            Pattern p = Pattern.compile(".*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
            result = p.matcher(email).matches();
        } catch (Exception exception) {
        }
        return result;
    }

    static public float[] topRadii(int leftTop, int rightTop) {
        // The array is in setCornerRadii order, so leftTop sets both left-hand corners and
        // rightTop both right-hand corners, lower ones included.
        return new float[]{leftTop, leftTop, rightTop, rightTop, rightTop, rightTop, leftTop, leftTop};
    }

    static public float[] bottomRadii(int leftBottom, int rightBottom) {
        // leftBottom fills the top-left and top-right pairs, and rightBottom the bottom-right and
        // bottom-left pairs, so this rounds the top edge or the bottom edge as a whole.
        return new float[]{leftBottom, leftBottom, leftBottom, leftBottom, rightBottom, rightBottom, rightBottom, rightBottom};
    }
}
