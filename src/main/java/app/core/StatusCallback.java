package app.core;

/**
 * Told of a logout, or a failure with a reason; set through ModuleManager.setSdkCallback.
 */
public interface StatusCallback {
    void onLogout();
    void onFailure(String reason);
}
