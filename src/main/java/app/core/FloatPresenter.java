package app.core;

/**
 * What the login dialogs ask of the login flow: the player's choices go in, and results come back
 * through the LoginCallback that a dialog sets.
 */
public interface FloatPresenter {
    void setCallback(LoginCallback callback);

    boolean isCancelable();

    String getLastAccount();

    void login(String email, String password);

    void guestLogin();

    void register(boolean byActiveEmail, String email, String password);

    void forgetPassword(String email);

    boolean isFacebookEnabled();

    boolean isGoogleEnabled();

    boolean isNaverEnabled();

    boolean isHuaweiEnabled();

    void loginFacebook();

    void loginGoogle();

    void loginNaver();

    void loginHuawei();

    void onLastUserLogin();

    void onTicketLogin(String ticket);
}
