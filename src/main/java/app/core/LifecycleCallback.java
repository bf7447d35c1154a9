package app.core;

/**
 * Start and stop notifications, exposed by ModuleManager.getLifecycleCallback.
 */
public interface LifecycleCallback {
    void onStart();
    void onStop();
}
