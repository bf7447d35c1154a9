package app.core;

/**
 * Notified on initialization and whenever login or profile state changes.
 */
public interface SdkListener {
    void onInitialized();
    void onStateChanged(boolean isLoggedIn, boolean isProfileReady);
}
