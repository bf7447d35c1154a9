/*
 * One shared instance keeps the pending permission, its callback and the host activity across
 * three calls in order. requestPermission stores the request and starts UtilActivity.
 * attachActivity, called with that activity, asks the system, or finishes the activity when
 * nothing is pending. onRequestPermissionsResult answers the callback once, clears the request and
 * finishes the host. A second request made before the first is answered replaces the stored
 * permission and callback.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.quatetia.sdk.util.UtilActivity;
import com.quatetia.sdk.util.permission.PermissionCallback;

/**
 * Asks for one runtime permission at a time through UtilActivity: the request is kept, UtilActivity
 * attaches itself to ask, and its result answers the kept callback and closes it.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 1001;
    private static PermissionHelper instance;

    private Context context;
    private String permission;
    private PermissionCallback callback;
    private Activity host;

    public static synchronized PermissionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        // The context is replaced on every call, so the latest caller's context starts the
        // activity.
        instance.context = context;
        return instance;
    }

    public void requestPermission(String permission, PermissionCallback callback) {
        this.permission = permission;
        this.callback = callback;
        Intent intent = new Intent(context, UtilActivity.class);
        intent.putExtra("action_key", UtilActivity.ActivityAction.Permission.name());
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void attachActivity(Activity activity) {
        host = activity;
        if (permission == null) {
            activity.finish();
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores other request codes, and results that arrive after the callback was already
        // answered.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // State is cleared before the callback runs, so a request made from inside the callback
        // starts fresh.
        PermissionCallback answer = callback;
        callback = null;
        permission = null;
        if (host != null) {
            host.finish();
            host = null;
        }
        // An empty result array counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            answer.onPermissionGranted();
        } else {
            answer.onPermissionDenied();
        }
    }
}
