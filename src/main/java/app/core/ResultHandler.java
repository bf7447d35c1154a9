package app.core;

/**
 * Readiness and result callback held by ModuleManager.
 */
public interface ResultHandler {
    void onReady();
    void onResult(PolicyAcknowledgement resultListener);
}
