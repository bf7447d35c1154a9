/*
 * Builds and shows the account dialog: a base view with a tab strip and a body that holds one of
 * three pages (login, forgotten password, register). The pages are styled with StyleConfig colours
 * and wired to a FloatPresenter. buildDialog binds the presenter callback, inflates the pages,
 * wires each page's buttons, then picks the first page. User actions go to the presenter (login,
 * register, forgetPassword, guest and social logins). The presenter reports back through the
 * LoginCallback set here, whose UI work is posted to the base view.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class LoginDialog {

    /**
     * Shared by all instances and read by every styling method; it is assigned only in
     * showLoginWithOptions.
     */
    private static StyleConfig styleConfig;
    private View loginBaseView;
    private View loginView;
    private View forgetPwView;
    private View registerView;
    private View loadingView;
    private View tabView;
    private ViewGroup bodyContainer;
    private Dialog dialog;

    private FloatPresenter listener;
    /**
     * When true, the dialog opens on the register page with the tab strip hidden, and the flag is
     * passed on to the presenter's register call.
     */
    private boolean showRegisterFirst;

    /**
     * Loads the style first, then opens either FloatDialog or a new instance of this dialog built
     * from the same presenter.
     */
    public static void showLoginWithOptions(Activity activity, FloatPresenter loginListener, boolean useFloatDialog, boolean showRegisterFirst) {
        styleConfig = StyleConfig.getInstance(activity.getApplicationContext());
        if (useFloatDialog) {
            FloatDialog.show(activity, loginListener);
        } else {
            LoginDialog dlg = new LoginDialog();
            dlg.buildDialog(activity, loginListener, showRegisterFirst);
            dlg.show();
        }
    }

    /**
     * Does not load styleConfig itself, so it relies on showLoginWithOptions having run before. It
     * also records a tracking event after showing.
     */
    static void showNormalLogin(Activity activity, FloatPresenter loginListener, boolean showRegisterFirst) {
        LoginDialog dlg = new LoginDialog();
        dlg.buildDialog(activity, loginListener, showRegisterFirst);
        dlg.show();
        DataManager.getInstance().trackEvent("step_show_normal_login");
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void buildDialog(final Activity activity, FloatPresenter loginListener, boolean showRegisterFirst) {
        // The listener must be set before bindLoginView, which reads the last account and the
        // social login flags from it.
        bindListener(loginListener);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = ViewUtils.inflateView(inflater, "quatetia_view_base2");
        loginBaseView = dialogView;
        this.showRegisterFirst = showRegisterFirst;

        loginView = ViewUtils.inflateView(inflater, "quatetia_view_login2");
        forgetPwView = ViewUtils.inflateView(inflater, "quatetia_view_pwd_forget2");
        registerView = ViewUtils.inflateView(inflater, "quatetia_view_register2");

        tabView = ViewUtils.findView(dialogView, "tab");
        bodyContainer = ViewUtils.findView(dialogView, "body");

        if (showRegisterFirst) {
            tabView.setVisibility(View.GONE);
        }

        bindLoginView();
        bindForgetView();
        bindRegisterView();
        applyBackgrounds();
        findLoadingView();
        // switchPage makes the tab strip visible for the register page, so it is hidden again
        // afterwards; the earlier hide alone would be undone.
        if (showRegisterFirst) {
            switchPage(registerView);
            tabView.setVisibility(View.GONE);
        } else {
            switchPage(loginView);
        }
        // The tag marks the login page. The back-key handler treats the body's untagged pages
        // (register and forgotten password) as sub-pages.
        loginView.setTag(123);

        // The style is resolved by name at runtime through ResourceIds.
        final Dialog dlg = new Dialog(activity, ResourceIds.getStyleId(activity, "quatetia_dialog_custom_style"));
        dialog = dlg;
        dlg.setCanceledOnTouchOutside(false);
        // Outside touches never close the dialog; the back key closes it only if the presenter
        // allows cancelling.
        dlg.setCancelable(loginListener.isCancelable());
        dlg.setContentView(dialogView);
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on the register or forgotten-password page restores the login tab styling,
                // returns to the login page and consumes the key. On the login page it returns
                // false, so the dialog's default back handling applies.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    View topChild = bodyContainer.getChildAt(0);
                    if (topChild != null && topChild.getTag() == null) {
                        styleTabRight(ViewUtils.<Button>findView(loginBaseView, "register_btn"), false);
                        styleTabLeft(ViewUtils.<Button>findView(loginBaseView, "account_btn"), true);
                        switchPage(loginView);
                        return true;
                    }
                }
                return false;
            }
        });

        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    private void bindListener(FloatPresenter loginListener) {
        listener = loginListener;
        loginListener.setCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess(String account, String pwd) {
                // Each UI callback posts to the base view, so it runs on the UI thread whichever
                // thread the presenter calls from.
                loginBaseView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void showToast(final String msg) {
                loginBaseView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(loginBaseView.getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void showLoading() {
                loginBaseView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.VISIBLE);
                            ViewUtils.hideKeyboard(loginBaseView);
                        }
                    }
                });
            }

            @Override
            public void hideLoading() {
                loginBaseView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void runTask(Runnable runnable) {
                // Unlike the other callbacks, this runs the task at once on the caller's thread.
                runnable.run();
            }

            @Override
            public void onBindEmailSuccess() {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        EditText accountEdit = ViewUtils.findView(forgetPwView, "account_edit");
                        if (accountEdit == null) {
                            return;
                        }
                        String account = accountEdit.getText().toString().trim();
                        // Stores a timestamp keyed by the trimmed account text. The forgotten-password
                        // button reads it to limit reset mails to one per account per hour.
                        ConfigStore.putLong(account,System.currentTimeMillis());
                        // The success text is a format string filled with the account; the field
                        // is cleared afterwards.
                        String str = accountEdit.getContext().getString(ResourceIds.getStringId(accountEdit.getContext(), "quatetia_bind_email_success"));
                        Toast.makeText(accountEdit.getContext(), String.format(str,account), Toast.LENGTH_LONG).show();
                        accountEdit.setText("");
                    }
                });

            }
        });
    }

    private void findLoadingView() {
        loadingView = ViewUtils.findView(loginBaseView, "loading_vp");
    }

    private void applyBackgrounds() {
        // bottomRadii(0, 20) rounds both lower corners of the outer body by 20, and
        // bottomRadii(20, 0) rounds both upper corners of the logo area by 20, given the corner
        // order ViewUtils builds.
        ViewUtils.findView(loginBaseView, "out_body").setBackground(ShapeDrawables.createGradientRadii(new int[]{styleConfig.getBackgroundColor()}, ViewUtils.bottomRadii(0, 20)));
        ViewUtils.findView(loginBaseView, "logo_bg").setBackground(ShapeDrawables.createGradientRadii(styleConfig.getPrimaryColors(), ViewUtils.bottomRadii(20, 0)));
    }

    /**
     * Active tab: filled with the first primary colour and primary text colour. Inactive tab:
     * white with a primary-colour outline and primary-colour text. The left-hand corners are
     * rounded by 20.
     */
    private void styleTabLeft(Button btn, boolean active) {
        if (active) {
            btn.setTextColor(styleConfig.getTextColorPrimary());
            btn.setBackground(ShapeDrawables.createGradientRadii(new int[]{styleConfig.getPrimaryColors()[0]}, ViewUtils.topRadii(20, 0)));
        } else {
            btn.setTextColor(styleConfig.getPrimaryColors()[0]);
            btn.setBackground(ShapeDrawables.createStrokeRadii(styleConfig.getPrimaryColors()[0], ViewUtils.topRadii(20, 0)));
        }
    }

    /**
     * Same styling as styleTabLeft, but the right-hand corners are rounded.
     */
    private void styleTabRight(Button btn, boolean active) {
        if (active) {
            btn.setTextColor(styleConfig.getTextColorPrimary());
            btn.setBackground(ShapeDrawables.createGradientRadii(new int[]{styleConfig.getPrimaryColors()[0]}, ViewUtils.topRadii(0, 20)));
        } else {
            btn.setTextColor(styleConfig.getPrimaryColors()[0]);
            btn.setBackground(ShapeDrawables.createStrokeRadii(styleConfig.getPrimaryColors()[0], ViewUtils.topRadii(0, 20)));
        }
    }

    private void bindLoginView() {
        final Button loginBtn = ViewUtils.findView(loginView, "login_btn");
        final Button guestBtn = ViewUtils.findView(loginView, "guest_btn");
        final View forgetBtn = ViewUtils.findView(loginView, "btnLoginViewForgetPw");
        final Button registerBtn = ViewUtils.findView(loginBaseView, "register_btn");
        final Button accountBtn = ViewUtils.findView(loginBaseView, "account_btn");
        final EditText accountEdit = ViewUtils.findView(loginView, "account_edit");
        final EditText passwordEdit = ViewUtils.findView(loginView, "passwd_edit");
        passwordEdit.setTypeface(Typeface.DEFAULT);

        guestBtn.setBackground(ShapeDrawables.createStrokeRect(styleConfig.getPrimaryColors()[0], 20));
        loginBtn.setBackground(ShapeDrawables.createGradientRect(styleConfig.getPrimaryColors(), 20));
        guestBtn.setTextColor(styleConfig.getPrimaryColors()[0]);
        loginBtn.setTextColor(styleConfig.getTextColorPrimary());
        // Exactly one tab starts active, matching the first page buildDialog shows.
        styleTabLeft(accountBtn, !showRegisterFirst);
        styleTabRight(registerBtn, showRegisterFirst);
        if (listener != null && !TextUtils.isEmpty(listener.getLastAccount())) {
            accountEdit.setText(listener.getLastAccount());
        }
        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(forgetPwView);
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleTabRight(registerBtn, true);
                styleTabLeft(accountBtn, false);
                switchPage(registerView);
            }
        });
        accountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleTabRight(registerBtn, false);
                styleTabLeft(accountBtn, true);
                switchPage(loginView);
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // The email is checked first, and the password only if the email passes, so at
                // most one error toast appears per click.
                if (ViewUtils.checkEmail(v.getContext(), account)
                        && ViewUtils.checkPassword(v.getContext(), password)) {
                    listener.login(account, password);
                }
            }
        });
        guestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.guestLogin();
            }
        });


        final View fbBtn = ViewUtils.findView(loginView, "facebook_btn");
        final View googleBtn = ViewUtils.findView(loginView, "google_btn");
        final View naverBtn = ViewUtils.findView(loginView, "naver_btn");
        final View huaweiBtn = ViewUtils.findView(loginView, "huawei_btn");
        // Social buttons keep their layout visibility unless a listener reports which providers
        // are enabled.
        if (listener != null) {
            fbBtn.setVisibility(listener.isFacebookEnabled() ? View.VISIBLE : View.GONE);
            googleBtn.setVisibility(listener.isGoogleEnabled() ? View.VISIBLE : View.GONE);
            naverBtn.setVisibility(listener.isNaverEnabled() ? View.VISIBLE : View.GONE);
            huaweiBtn.setVisibility(listener.isHuaweiEnabled() ? View.VISIBLE : View.GONE);
        }
        fbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.loginFacebook();
            }
        });
        googleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.loginGoogle();
            }
        });
        naverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.loginNaver();
            }
        });
        huaweiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.loginHuawei();
            }
        });
    }

    /**
     * The body holds a single page at a time, which the back-key handler reads as child 0. The tab
     * strip shows only for the login and register pages.
     */
    private void switchPage(View page) {
        if (page == loginView || page == registerView) {
            tabView.setVisibility(View.VISIBLE);
            ViewUtils.clearChildren(bodyContainer);
            ViewUtils.addChild(bodyContainer, page);
        } else {
            tabView.setVisibility(View.GONE);
            ViewUtils.clearChildren(bodyContainer);
            ViewUtils.addChild(bodyContainer, page);
        }
    }

    private void bindRegisterView() {
        final Button registerBtn = ViewUtils.findView(registerView, "confirm_btn");
        final EditText accountEdit = ViewUtils.findView(registerView, "account_edit");
        final EditText passwordEdit = ViewUtils.findView(registerView, "passwd_edit");
        final EditText password2Edit = ViewUtils.findView(registerView, "passwd_edit2");
        passwordEdit.setTypeface(Typeface.DEFAULT);
        password2Edit.setTypeface(Typeface.DEFAULT);
        registerBtn.setBackground(ShapeDrawables.createGradientRect(styleConfig.getPrimaryColors(), 20));
        registerBtn.setTextColor(styleConfig.getTextColorPrimary());
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                String password2 = password2Edit.getText().toString().trim();
                // Each password must be non-empty and at least 6 characters. Only then is equality
                // checked, so a mismatch toast never hides a length error.
                if (ViewUtils.checkEmail(v.getContext(), account)
                        && ViewUtils.checkPassword(v.getContext(), password)
                        && ViewUtils.checkPassword(v.getContext(), password2)) {
                    // Matching passwords go to the presenter together with showRegisterFirst.
                    if (!password.equals(password2)) {
                        ViewUtils.showToastRes(v.getContext(), ResourceIds.getStringId(v.getContext(), "quatetia_passwd_different_error"));
                    } else {
                        listener.register(showRegisterFirst, account, password);
                    }
                }
            }
        });
    }

    private void bindForgetView() {
        final Button backBtn = ViewUtils.findView(forgetPwView, "back_btn");
        final Button okBtn = ViewUtils.findView(forgetPwView, "confirm_btn");
        final TextView tipTv = ViewUtils.findView(forgetPwView, "email_tips_tv");
        final EditText accountEdit = ViewUtils.findView(forgetPwView, "account_edit");
        tipTv.setTextColor(styleConfig.getTextColorSecondary());
        backBtn.setBackground(ShapeDrawables.createStrokeRect(styleConfig.getPrimaryColors()[0], 20));
        okBtn.setBackground(ShapeDrawables.createGradientRect(styleConfig.getPrimaryColors(), 20));
        backBtn.setTextColor(styleConfig.getPrimaryColors()[0]);
        okBtn.setTextColor(styleConfig.getTextColorPrimary());
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to the login page also shows the tab strip again.
                switchPage(loginView);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString().trim();
                if (!ViewUtils.checkEmail(v.getContext(), account)) {
                    return;
                }
                // At most one reset mail per account within an hour
                long oldTime = ConfigStore.getLong(account,0L);
                // The limit is 1000*60*60 = 3,600,000 ms. Example: a mail sent at T and a click at
                // T + 30 min gives 1,800,000 < 3,600,000, so a toast is shown and nothing is sent.
                // An account with no stored time reads 0 and passes.
                if(oldTime>0 && System.currentTimeMillis()-oldTime < 1000*60*60){
                    Toast.makeText(accountEdit.getContext(), ResourceIds.getStringId(accountEdit.getContext(), "quatetia_forget_pw_tips"), Toast.LENGTH_SHORT).show();
                    return;
                }
                listener.forgetPassword(account);
            }
        });
    }
}
