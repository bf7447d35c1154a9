/*
 * Drives the SDK login flow. showLogin opens the login dialog with a presenter whose callbacks
 * turn each user choice into a RequestFactory request, and showOppoLogin does the same for the
 * OPPO login handler. Each third-party choice first asks a ModuleManager listener for a token map
 * through onActivityPay, then sends a thirdPartyLogin request tagged with the provider name. Every
 * request passes through startRequest, which attaches the single shared LoginResponseHandler and
 * runs the request on its own thread. The dialog returns its LoginCallback through setCallback,
 * and loginInProgress blocks a second dialog until the handler clears it.
 */
package com.quatetia.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.UtilActivity;

import app.core.ActivityHolder;
import app.core.ConfigCallback;
import app.core.ConfigStore;
import app.core.DataManager;
import app.core.FloatPresenter;
import app.core.HttpRequestCallback;
import app.core.LoginCallback;
import app.core.LoginDialog;
import app.core.LogUtil;
import app.core.ModuleManager;
import app.core.RequestFactory;
import app.core.SdkListener;
import app.core.ThreadUtil;

import java.util.Map;

final class LoginDialogListener implements SdkListener {
    /**
     * Set only in showLogin and cleared only by LoginResponseHandler when a request answers or
     * fails; until then, every later showLogin call just logs.
     */
    boolean loginInProgress = false;

    /**
     * One handler serves every request started here, and it reads dialog and loginInProgress from
     * this instance.
     */
    private HttpRequestCallback responseHandler = new LoginResponseHandler(this);
    /**
     * Set by the dialog through setCallback and null until then, so each use checks it.
     */
    LoginCallback dialog;

    // lets the response handler show a toast through this handler
    static void showToastFor(LoginDialogListener handler, String message) {
        handler.showToast(message);
    }

    private void startRequest(HttpRequest r) {
        if(r == null) {
            return;
        }
        // The listener is set before start(), so execute() on the new thread reports onStart,
        // onResponse and onError to the handler. A null request is ignored.
        r.setListener(this.responseHandler);
        r.start();
    }

    private void showToast(final String s) {
        // Posted to the main thread because callers include the request thread, and a Toast cannot
        // be shown from there.
        ThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                Toast.makeText(ActivityHolder.getContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLogin(boolean withActiveAccount, boolean cancelable) {
        if(this.loginInProgress) {
            LogUtil.logLong("Login is in progress");
        } else {
            this.loginInProgress = true;
            // The third argument selects the quick-login layout. It is true only when no active
            // account was asked for and a last login user is saved; withActiveAccount=true always
            // gets the normal layout. The same test picks the tracked event below.
            LoginDialog.showLoginWithOptions(ActivityHolder.getActivity(), new FloatPresenter() {
                public void loginFacebook() {
                    DataManager.getInstance().trackEvent("step_press_fb_login_btn");
                    // The listener is looked up by the ActivityAction name, the same key
                    // UtilActivity uses, and asked for a token map. Its "token" and its "id", in
                    // the fourth slot, go into thirdPartyLogin.
                    ModuleManager.getInstance().getModuleListener(UtilActivity.ActivityAction.FBLogin.name()).onActivityPay(ActivityHolder.getActivity(), new ConfigCallback() {
                        public void onSuccess() {
                        }

                        public void onResult(Map<String, String> map) {
                            LoginDialogListener.this.startRequest(RequestFactory.thirdPartyLogin(LoginDialogHandler.LoginProvider.facebook.name(), map.get("token"), null, map.get("id"), null, null));
                        }

                        public void onFailure(String msg) {
                            LogUtil.logLong(msg);
                            // dialog stays null until setCallback runs, so a failure before then
                            // is only logged.
                            if(LoginDialogListener.this.dialog != null) {
                                LoginDialogListener.this.dialog.showToast(String.format("Facebook login failed (%s)", msg));
                            }

                        }
                    });
                }

                public void loginGoogle() {
                    DataManager.getInstance().trackEvent("step_press_google_login_btn");
                    ModuleManager.getInstance().getModuleListener(UtilActivity.ActivityAction.GoogleLogin.name()).onActivityPay(ActivityHolder.getActivity(), new ConfigCallback() {
                        public void onSuccess() {
                        }

                        public void onResult(Map<String, String> map) {
                            LoginDialogListener.this.startRequest(RequestFactory.thirdPartyLogin(LoginDialogHandler.LoginProvider.google.name(), map.get("token"), null, map.get("id"), null, null));
                        }

                        public void onFailure(String msg) {
                            LogUtil.logLong(msg);
                            if(LoginDialogListener.this.dialog != null) {
                                LoginDialogListener.this.dialog.showToast(String.format("Google login failed (%s)", msg));
                            }

                        }
                    });
                }

                public void login(String email, String hashedPassword) {
                    DataManager.getInstance().trackEvent("step_press_normal_login_btn");
                    LoginDialogListener.this.startRequest(RequestFactory.passwordLogin(email, hashedPassword));
                }

                public void register(boolean byActiveEmail, String email, String password) {
                    DataManager.getInstance().trackEvent("step_press_register_login_btn");
                    // With byActiveEmail, the email and password are attached to the current
                    // account through its account id and token. With no current user, the method
                    // returns without sending a request.
                    if(byActiveEmail) {
                        SdkUser currentUser = DataManager.getInstance().getUser();
                        if(currentUser == null) {
                            return;
                        }

                        LoginDialogListener.this.startRequest(RequestFactory.loginWithAccountToken(currentUser.getAccountId(), currentUser.getToken(), email, password));
                    } else {
                        LoginDialogListener.this.startRequest(RequestFactory.registerRequest(email, password));
                    }

                }

                public void guestLogin() {
                    DataManager.getInstance().trackEvent("step_press_fast_login_btn");
                    LoginDialogListener.this.startRequest(RequestFactory.autoLogin());
                }

                public void forgetPassword(String email) {
                    LoginDialogListener.this.startRequest(RequestFactory.passwordResetRequest(email));
                }

                public void onTicketLogin(String ticket) {
                    // A ticket with this fixed prefix only turns on debug logging and sends
                    // nothing; any other ticket is sent as a ticket login.
                    if(ticket.startsWith("abcdeskyfun")) {
                        LogUtil.enableDebug();
                    } else {
                        LoginDialogListener.this.startRequest(RequestFactory.loginWithTicket(ticket));
                    }

                }

                public void onLastUserLogin() {
                    // Uses the account id and token of the saved last login user, the same user
                    // whose presence selects the quick-login layout.
                    SdkUser user = DataManager.getInstance().getLastLoginUser();
                    LoginDialogListener.this.startRequest(RequestFactory.loginWithToken(user.getAccountId(), user.getToken()));
                }

                public void loginNaver() {
                    DataManager.getInstance().trackEvent("step_press_naver_login_btn");
                    // Naver goes through the plugin listener, not a keyed module listener, and
                    // sends "token" and "refreshToken" with no id.
                    ModuleManager.getInstance().getPluginListener().onActivityPay(ActivityHolder.getActivity(), new ConfigCallback() {
                        public void onSuccess() {
                        }

                        public void onResult(Map<String, String> map) {
                            LoginDialogListener.this.startRequest(RequestFactory.thirdPartyLogin(LoginDialogHandler.LoginProvider.naver.name(), map.get("token"), map.get("refreshToken"), null, null, null));
                        }

                        public void onFailure(String msg) {
                            LogUtil.logLong(msg);
                            if(LoginDialogListener.this.dialog != null) {
                                LoginDialogListener.this.dialog.showToast("Naver login failed");
                            }

                        }
                    });
                }

                public void loginHuawei() {
                    // Unlike the other providers, Huawei tracks no step event; "idToken" fills the
                    // fifth slot of thirdPartyLogin.
                    ModuleManager.getInstance().getModuleListener(UtilActivity.ActivityAction.HwLogin.name()).onActivityPay(ActivityHolder.getActivity(), new ConfigCallback() {
                        public void onSuccess() {
                        }

                        public void onResult(Map<String, String> map) {
                            LoginDialogListener.this.startRequest(RequestFactory.thirdPartyLogin(LoginDialogHandler.LoginProvider.huawei.name(), map.get("token"), null, null, map.get("idToken"), null));
                        }

                        public void onFailure(String msg) {
                            LogUtil.logLong(msg);
                            if(LoginDialogListener.this.dialog != null) {
                                LoginDialogListener.this.dialog.showToast("Huawei login failed");
                            }

                        }
                    });
                }

                public boolean isGoogleEnabled() {
                    // Config enables each provider: Google, Facebook and Naver by a non-empty id
                    // value, and Huawei only when isOpenHwLogin equals "1", in any case.
                    return !TextUtils.isEmpty(ConfigStore.getValue("googleId"));
                }

                public boolean isFacebookEnabled() {
                    return !TextUtils.isEmpty(ConfigStore.getValue("FBid"));
                }

                public boolean isNaverEnabled() {
                    return !TextUtils.isEmpty(ConfigStore.getValue("naverId"));
                }

                public boolean isHuaweiEnabled() {
                    return "1".equalsIgnoreCase(ConfigStore.getValue("isOpenHwLogin"));
                }

                public boolean isCancelable() {
                    // Matches "1" case-sensitively, so a missing key returns false.
                    return "1".equals(ConfigStore.getValue("backCancelDialogEnable"));
                }

                public void setCallback(LoginCallback dialog) {
                    LoginDialogListener.this.dialog = dialog;
                }

                public String getLastAccount() {
                    // Reads the email that LoginResponseHandler saves after a successful login, or
                    // "" if none has been saved.
                    return ConfigStore.read("user_email", "");
                }
            }, !withActiveAccount && DataManager.getInstance().getLastLoginUser() != null, cancelable);
            DataManager.getInstance().trackEvent(!withActiveAccount && DataManager.getInstance().getLastLoginUser() != null?"step_show_fast_login":"step_show_normal_login");
        }
    }

    public void showOppoLogin() {
        // The OPPO path skips the dialog and does not touch loginInProgress. A failure is toasted
        // through showToast because no dialog callback is involved, and "ssoid" fills the id slot.
        if(ModuleManager.getInstance().getLoginHandler() != null) {
            ModuleManager.getInstance().getLoginHandler().onActivityPay(ActivityHolder.getActivity(), new ConfigCallback() {
                public void onSuccess() {
                }

                public void onResult(Map<String, String> map) {
                    LoginDialogListener.this.startRequest(RequestFactory.thirdPartyLogin(LoginDialogHandler.LoginProvider.oppo.name(), map.get("token"), null, map.get("ssoid"), null, null));
                }

                public void onFailure(String msg) {
                    LoginDialogListener.this.showToast(msg);
                }
            });
        } else {
            LogUtil.logLong("Make sure OPPO module is packaged into SDK");
        }

    }
}
