/*
 * Inflates the returning-player layout into a custom-styled Dialog, fills in the last signed-in
 * account and colours its two buttons from StyleConfig. It then sets a LoginCallback on the
 * presenter, so the presenter's results reach this dialog. Enter calls the presenter's last-user
 * login, and a reported success dismisses the dialog. Switch closes this dialog and opens the
 * normal login dialog with the same presenter.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.sdk.SdkUser;

/**
 * The returning player's dialog: it shows the last account, enters with it, or switches to the
 * login dialog. It closes once the login succeeds.
 */
public class FloatDialog {

    public static void show(final Activity activity, final FloatPresenter presenter) {
        final View view = ViewUtils.inflateView(activity.getLayoutInflater(), "quatetia_view_last_user");
        final Dialog dialog = new Dialog(activity, ResourceIds.getStyleId(activity, "quatetia_dialog_custom_style"));
        dialog.setCanceledOnTouchOutside(false);
        // Back-press cancelling follows the presenter, while a touch outside the dialog never
        // closes it.
        dialog.setCancelable(presenter.isCancelable());
        dialog.setContentView(view);

        // With no last user, the account text keeps whatever the layout holds.
        SdkUser user = DataManager.getInstance().getLastLoginUser();
        TextView accountTv = ViewUtils.findView(view, "account_tv");
        if (user != null) {
            // A guest has an empty email, so the label falls back to the account id, for example
            // "Guest 1024".
            accountTv.setText(user.getEmail().isEmpty() ? "Guest " + user.getAccountId() : user.getEmail());
        }
        StyleConfig style = StyleConfig.getInstance(activity.getApplicationContext());
        Button enterBtn = ViewUtils.findView(view, "enter_btn");
        Button switchBtn = ViewUtils.findView(view, "switch_btn");
        // Enter gets a gradient of the primary colours and Switch an outline in the first primary
        // colour, with 20 passed to both shapes.
        enterBtn.setBackground(ShapeDrawables.createGradientRect(style.getPrimaryColors(), 20));
        enterBtn.setTextColor(style.getTextColorPrimary());
        switchBtn.setBackground(ShapeDrawables.createStrokeRect(style.getPrimaryColors()[0], 20));
        switchBtn.setTextColor(style.getPrimaryColors()[0]);

        presenter.setCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess(String account, String password) {
                // Dismissal is posted to the main thread so it works whichever thread reports the
                // success, and it is skipped when the dialog is already closed.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void showToast(final String msg) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // This dialog shows no progress indicator and does nothing after email binding, so
            // these callbacks are empty.
            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void runTask(Runnable runnable) {
                // The task runs at once on the calling thread.
                runnable.run();
            }

            @Override
            public void onBindEmailSuccess() {
            }
        });
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLastUserLogin();
            }
        });
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so that only the login dialog stays on screen.
                dialog.dismiss();
                LoginDialog.showNormalLogin(activity, presenter, false);
            }
        });
        dialog.show();
    }
}
