/*
 * A static initializer registers two handlers with the module manager the first time the class is
 * loaded, so nothing runs until something loads it. A lifecycle hook reacts to each resume by
 * putting the floating menu on the current activity. A callback answers requests to open the
 * account-center page or to close it, and it closes it by removing the floating menu. Every action
 * is posted to the main thread because each one touches views.
 */
package com.quatetia.vip;

import android.app.Activity;

import app.core.ActivityHolder;
import app.core.FloatingMenu;
import app.core.LifecycleCallback;
import app.core.LifecycleHook;
import app.core.ModuleManager;
import app.core.ThreadUtil;
import app.core.WebPageDialog;

/**
 * The account center: loading this class shows the floating icon after each login, and opens or
 * closes the account-center page on request.
 */
public class VipHandler {

    static {
        ModuleManager.getInstance().addLifecycleHook(new LifecycleHook() {
            @Override
            public void onCreate() {
            }

            @Override
            public void onResume() {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is read when the posted task runs, not when onResume fires.
                        // A null activity skips the menu for that resume.
                        Activity activity = ActivityHolder.getActivity();
                        if (activity != null) {
                            FloatingMenu.getInstance().show(activity);
                            FloatingMenu.getInstance().attach(activity);
                        }
                    }
                });
            }
        });
        ModuleManager.getInstance().setLifecycleCallback(new LifecycleCallback() {
            @Override
            public void openAccountCenter() {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page dialog is given whichever activity is current when the task
                        // runs.
                        WebPageDialog.open(ActivityHolder.getActivity());
                    }
                });
            }

            @Override
            public void closeAccountCenter() {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closing removes the floating menu rather than dismissing a page dialog.
                        FloatingMenu.getInstance().removeMenu();
                    }
                });
            }
        });
    }
}
