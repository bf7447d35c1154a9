/*
 * Callbacks a presenter calls to report login results and drive the dialog's UI.
 */
package app.core;

public interface LoginCallback {

    void onLoginSuccess(String account, String password);


    void showToast(String msg);

    void showLoading();

    void hideLoading();

    void runTask(Runnable runnable);

    void onBindEmailSuccess();
}
