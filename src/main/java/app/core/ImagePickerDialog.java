/*
 * Full-screen dialog that cannot be cancelled and hosts an ImagePicker view, sized to the screen
 * height minus the status bar. It dismisses itself before passing the picker's cancel or pick
 * result to the caller's callback, and routes the back key to picker.cancel() so back follows the
 * same cancel path.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class ImagePickerDialog extends Dialog {
    private Activity activity;
    private ImagePicker.PickCallback callback;
    private ImagePicker picker;
    private int pickerMode;

    public ImagePickerDialog(Activity activity, int pickerMode, ImagePicker.PickCallback callback) {
        // A no-title theme; together with the MATCH_PARENT window layout in onCreate() the dialog
        // covers the screen.
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        this.activity = activity;
        this.callback = callback;
        this.pickerMode = pickerMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Outside touches and default back handling cannot dismiss it silently; back goes through
        // onKeyDown() so the callback still hears the cancel.
        setCancelable(false);
        setupPicker();
    }

    private void setupPicker() {
        // Created through PickerManager, which also keeps a reference to this picker.
        picker = PickerManager.getInstance().createPicker(activity, pickerMode);
        int statusBarHeight = -1;
        // Reads the status bar height resource id by reflection on the internal dimen class; any
        // failure falls back to 0, giving the picker the full screen height.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            statusBarHeight = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeight);
        } catch (Exception e) {
            e.printStackTrace();
            statusBarHeight = 0;
        }
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight - statusBarHeight);
        addContentView(picker, layoutParams);
        picker.setFocusable(true);
        picker.requestFocus();
        // Wraps the caller's callback so the dialog is dismissed before results arrive; with a
        // null callback it only dismisses.
        picker.setImagePickerListener(new ImagePicker.PickCallback() {
            @Override
            public void onCancel() {
                ImagePickerDialog.this.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onPicked(String ... list) {
                ImagePickerDialog.this.dismiss();
                if (callback != null) {
                    callback.onPicked(list);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is consumed; other keys keep the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            picker.cancel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
