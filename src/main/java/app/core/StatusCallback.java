package app.core;

/**
 * Success, or failure with a reason; set through ModuleManager.setSdkCallback.
 */
public interface StatusCallback {
    void onSuccess();
    void onFailure(String reason);
}
