package app.core;

import android.app.Activity;

/**
 * Pluggable login entry point, exposed by ModuleManager.getLoginHandler.
 */
public interface LoginHandler {
    void login(Activity activity, ConfigCallback config);
}
