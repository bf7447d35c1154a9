/*
 * Exercises the SDK's account flows through the Game harness: password, guest, token, register and
 * third-party sign-in, form checks, password reset, logout, the 40009 result code and the one-flow
 * guard. Tests type into views and click them by id. They then check toasts, the callback payloads
 * the harness records by name, and the requests the server logged by event name.
 */
package com.prirotia.twgp;

import static com.prirotia.twgp.Game.click;
import static com.prirotia.twgp.Game.toast;
import static com.prirotia.twgp.Game.type;
import static com.prirotia.twgp.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.util.UtilActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.StyleConfig;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = new Game();
    }

    @After
    public void end() {
        game.settle();
    }

    @Test
    public void passwordLoginSendsLoginCallbackAndClosesTheDialog() throws Exception {
        String id = game.server.addAccount("ann@mail.com", "secret1");
        JSONObject login = game.passwordLogin("ann@mail.com", "secret1");
        assertEquals(id, login.getString("userid"));
        // Password login reports login type 1. In the tests below, guest is 2 and third-party is
        // 3.
        assertEquals("1", login.getString("loginType"));
        assertFalse(login.getString("token").isEmpty());
        // The remaining fields are expected to echo the app's fixed configuration.
        assertEquals("46", login.getString("platform"));
        assertEquals("1", login.getString("partner_id"));
        assertEquals("com.prirotia.twgp", login.getString("gamepkg"));
        assertEquals(7, login.getInt("versionCode"));
        assertEquals("1.5.84.2014", login.getString("versionName"));
    }

    @Test
    public void badInputShowsTheDialogsMessageAndAWrongPasswordTheServers() throws Exception {
        game.server.addAccount("ann@mail.com", "secret1");
        game.openLogin();
        // colours from ui_style.json
        assertEquals(0xFFFFFFFF, Game.<Button>view(R.id.login_btn).getCurrentTextColor());
        assertEquals(0xFF1565C0, Game.<Button>view(R.id.guest_btn).getCurrentTextColor());
        // Each case fails a different check in turn: empty email, malformed email, empty password,
        // then a five-character password against the six-character minimum. Each shows its own
        // toast at once.
        String[][] cases = {{"", "secret1", "Please enter an email"}, {"ann@mail", "secret1", "The email is not valid"},
                {"ann@mail.com", "", "Please enter a password"}, {"ann@mail.com", "abc12", "The password needs at least 6 characters"}};
        for (String[] c : cases) {
            type(R.id.account_edit, c[0]);
            type(R.id.passwd_edit, c[1]);
            click(R.id.login_btn);
            assertEquals(c[2], toast());
        }
        // None of the bad inputs reaches the server.
        assertEquals(0, game.server.received("login-password").size());
        type(R.id.account_edit, "ann@mail.com");
        type(R.id.passwd_edit, "secret2");
        click(R.id.login_btn);
        // A wrong password goes to the server. The response handler toasts the server's message
        // for any code other than 200 and 40009.
        game.until("the server's message", () -> "Wrong email or password".equals(toast()));
        // A failed login records no login callback.
        assertNull(game.find("LOGIN_CALLBACK"));
    }

    @Test
    public void aStyleMissingAColourOrWithAnEmptyListStillLoads() {
        // A style without a text-colour list still loads and takes the first entry of the primary
        // list; an empty list must not throw either.
        assertEquals(0xFF1565C0, new StyleConfig("{\"colorPrimary\":[\"#1565C0\"],\"textColorPrimary\":\"#FFFFFF\"}").getPrimaryColors()[0]);
        new StyleConfig("{\"colorPrimary\":[]}");
    }

    private static void register(String email, String password, String again) {
        // Fills the three register fields and confirms; each call overwrites the earlier text.
        type(R.id.account_edit, email);
        type(R.id.passwd_edit, password);
        type(R.id.passwd_edit2, again);
        click(R.id.confirm_btn);
    }

    @Test
    public void registerPageSignsUpAndChecksItsFields() throws Exception {
        game.server.addAccount("taken@mail.com", "secret1");
        game.openLogin();
        click(R.id.register_btn);
        register("new@mail.com", "secret1", "secret2");
        // The mismatch toast is checked at once, without waiting.
        assertEquals("The two passwords differ", toast());
        register("taken@mail.com", "secret2", "secret2");
        // A taken email is refused by the server, so the test waits for its message.
        game.until("the server's message", () -> "This email is already registered".equals(toast()));
        register("new@mail.com", "secret2", "secret2");
        JSONObject login = game.await("LOGIN_CALLBACK");
        assertFalse(login.getString("userid").isEmpty());
        // The register flag on the new user makes the post-login task record a register event
        // instead of a login event.
        game.until("the register event", () -> game.events("event_register").size() == 1);
    }

    @Test
    public void guestButtonSignsInANewGuestAccount() throws Exception {
        game.openLogin();
        click(R.id.guest_btn);
        JSONObject login = game.await("LOGIN_CALLBACK");
        assertEquals("2", login.getString("loginType"));
        assertEquals(1, game.server.received("login-guest").size());
        // a guest has neither email nor third-party type
        assertFalse(QuatetiaSDK.accountIsBinded());
    }

    @Test
    public void forgottenPasswordSendsOneResetAnHour() throws Exception {
        game.server.addAccount("ann@mail.com", "secret1");
        game.openLogin();
        click(R.id.btnLoginViewForgetPw);
        type(R.id.account_edit, "ann@mail.com");
        click(R.id.confirm_btn);
        // The reset response carries no user, so the handler reports success to the dialog without
        // signing in.
        game.until("the reset message", () -> "A password reset mail was sent to ann@mail.com".equals(toast()));
        type(R.id.account_edit, "ann@mail.com");
        click(R.id.confirm_btn);
        // A second request within the hour is refused with a toast right away and never reaches
        // the server.
        assertEquals("A reset mail was sent within the hour. Please check your mailbox.", toast());
        assertEquals(1, game.server.received("password-reset-request").size());
    }

    @Test
    public void returningPlayerEntersWithTheTokenOrSwitchesAccount() throws Exception {
        game.server.addAccount("ann@mail.com", "secret1");
        String userid = game.passwordLogin("ann@mail.com", "secret1").getString("userid");
        Dialog last = game.openLogin();
        // The dialog shows the email that the response handler saved after the earlier login.
        assertEquals("ann@mail.com", Game.<TextView>view(R.id.account_tv).getText().toString());
        // Entering sends a token login for the same account id instead of the password.
        click(R.id.enter_btn);
        game.until("a second login", () -> game.count("LOGIN_CALLBACK") == 2);
        game.until("the dialog to close", () -> !last.isShowing());
        assertEquals(1, game.server.received("login-token").size());
        assertEquals(userid, game.server.received("login-token").get(0).getString("accountId"));

        game.openLogin();
        // Switching account returns to the password form.
        click(R.id.switch_btn);
        assertNotNull(view(R.id.login_btn));
    }

    @Test
    public void facebookSignInReachesTheThirdPartyLogin() throws Exception {
        // A third-party app id in the server's config shows that button; the other stays hidden
        // without its id.
        game.server.appConfig.put("FBid", "fb-app");
        game.openLogin();
        assertEquals(View.VISIBLE, view(R.id.facebook_btn).getVisibility());
        assertEquals(View.GONE, view(R.id.google_btn).getVisibility());

        // A cancelled sign-in ends in a failure toast.
        signInWithFacebook(Activity.RESULT_CANCELED, null);
        game.until("the failure message", () -> "Facebook login failed (cancelled)".equals(toast()));

        // A successful result hands its token and user id to the third-party login request.
        signInWithFacebook(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "fb42"));
        JSONObject login = game.await("LOGIN_CALLBACK");
        assertEquals("3", login.getString("loginType"));
        JSONObject request = game.server.received("login-third-party").get(0);
        assertEquals("facebook", request.getString("provider"));
        assertEquals("fb42", request.getString("id"));
        assertEquals("fb-token", request.getString("token"));
    }

    private void signInWithFacebook(int resultCode, Intent result) {
        click(R.id.facebook_btn);
        // The button starts a host activity. The test builds the host, takes the sign-in intent it
        // starts and feeds back the result, after which the host must finish.
        Intent host = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(UtilActivity.class.getName(), host.getComponent().getClassName());
        UtilActivity util = Robolectric.buildActivity(UtilActivity.class, host).setup().get();
        Intent signIn = shadowOf(util).getNextStartedActivity();
        shadowOf(util).receiveResult(signIn, resultCode, result);
        assertTrue(util.isFinishing());
    }

    @Test
    public void logoutForgetsTheLastUser() throws Exception {
        game.server.addAccount("ann@mail.com", "secret1");
        game.passwordLogin("ann@mail.com", "secret1");
        assertTrue(QuatetiaSDK.accountIsBinded());
        // Logging out clears the bound state, so the next dialog opens on the password form.
        game.activity.Logout("");
        game.await("LOGOUT_CALLBACK");
        assertFalse(QuatetiaSDK.accountIsBinded());
        game.openLogin();
        assertNotNull(view(R.id.login_btn));
    }

    @Test
    public void code40009SignsInAndShowsTheServersMessage() throws Exception {
        game.server.addAccount("ann@mail.com", "secret1");
        game.openLogin();
        click(R.id.register_btn);
        // Registering an email that already exists gets code 40009: the handler signs the user in
        // and then toasts the server's message.
        register("ann@mail.com", "secret1", "secret1");
        game.await("LOGIN_CALLBACK");
        game.until("the server's message", () -> "This email is already registered; you are signed in".equals(toast()));
    }

    @Test
    public void oneLoginFlowAtATime() throws Exception {
        game.launch().await("INIT_CALLBACK");
        game.activity.Login("");
        game.activity.Login("");
        game.run(300);
        // Two Login calls in a row are expected to open only one dialog while the first flow is in
        // progress.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
