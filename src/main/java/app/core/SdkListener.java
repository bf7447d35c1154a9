package app.core;

/**
 * Opens the login flow: the login dialog, or the OPPO sign-in.
 */
public interface SdkListener {
    void showLogin(boolean withActiveAccount, boolean cancelable);
    void showOppoLogin();
}
