package com.quatetia.ui;

import app.core.ModuleManager;

public class LoginDialogHandler {

    // registers the login flow handler when the class is loaded
    static {
        // Installs the listener when this class is loaded, so loading the class is enough to
        // register it.
        ModuleManager.getInstance().setSdkListener(new LoginDialogListener());
    }

    public enum LoginProvider {facebook, google, naver, huawei, oppo}
}
