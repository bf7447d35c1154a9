package app.core;

/**
 * Shows the policy page and takes its acknowledgement; held by ModuleManager.
 */
public interface ResultHandler {
    void showPolicy();
    void setAcknowledgement(PolicyAcknowledgement resultListener);
}
