/*
 * Lazily created singleton that builds ImagePicker views and shows the picker dialog once
 * read-storage permission is granted. When the permission is missing it requests it and calls
 * showPicker() again on grant, while a denial is only logged.
 */
package app.core;

import android.Manifest;
import android.app.Activity;

import com.quatetia.sdk.util.permission.PermissionCallback;

public class PickerManager {
    private static PickerManager instance;

    /**
     * The most recently created picker; each createPicker() call replaces it.
     */
    private ImagePicker picker;

    private PickerManager(){}

    public static PickerManager getInstance() {
        if (instance == null) {
            instance = new PickerManager();
        }
        return instance;
    }

    public ImagePicker createPicker(Activity activity, int pickerMode) {
        picker = new ImagePicker(activity, pickerMode);
        return picker;
    }

    public void showPicker(final Activity activity, final ImagePicker.PickCallback callback, final int pickerMode) {
        boolean granted = PermissionUtil.isPermissionGranted(activity
                , Manifest.permission.READ_EXTERNAL_STORAGE);
        if (granted) {
            // The dialog is built and shown on the activity's UI thread, where Android dialogs
            // must be shown.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImagePickerDialog dialog = new ImagePickerDialog(activity,
                            pickerMode, callback);
                    dialog.show();
                }
            });
        } else {
            PermissionHelper.getInstance(activity).requestPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            // Calls showPicker() again, which now finds the permission granted and
                            // shows the dialog.
                            showPicker(activity, callback, pickerMode);
                        }

                        @Override
                        public void onPermissionDenied() {
                            LogUtil.logLong("Permission denial");
                        }
                    });
        }
    }
}
