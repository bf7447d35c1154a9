package app.core;

/**
 * Opens and closes the account center, exposed by ModuleManager.getLifecycleCallback.
 */
public interface LifecycleCallback {
    void openAccountCenter();
    void closeAccountCenter();
}
