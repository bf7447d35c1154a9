package com.prirotia.twgp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.core.ActivityHolder;
import app.core.AppsFlyerTracker;
import app.core.BillingManager;
import app.core.DataManager;
import app.core.FbLoginManager;
import app.core.FirebaseTracker;
import app.core.FloatingMenu;
import app.core.MessagePoller;
import app.core.ModuleManager;
import app.core.PaymentManager;
import app.core.PermissionHelper;
import app.core.SdkFacade;
import gameserver.GameServer;

/**
 * The host's part: the server stand-in on 127.0.0.1, MainActivity created, started and resumed
 * against it, and every message the game receives, read from what the Unity stand-in prints. Each
 * Game starts from the state of a new process: Robolectric keeps static state between tests.
 */
public class Game {
    private static final String PREFIX = "[game] DST.CallFromNative ";
    private static final PrintStream out = System.out;
    public final GameServer server;
    public final List<JSONObject> messages = new ArrayList<>();
    /** Every line printed, the stand-ins' included. */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    private final StringBuilder line = new StringBuilder();
    /** The threads that ran before the game started anything. */
    private final Set<Thread> before;

    public Game() throws Exception {
        newProcess();
        server = new GameServer();
        System.setProperty("quatetia.server.url", server.start());
        before = Thread.getAllStackTraces().keySet();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (line) {
                    if (b != '\n') {
                        line.append((char) b);
                        return;
                    }
                    lines.add(line.toString());
                    if (line.indexOf(PREFIX) == 0) {
                        try {
                            JSONObject msg = new JSONObject(line.substring(PREFIX.length()));
                            synchronized (messages) {
                                messages.add(msg);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    line.setLength(0);
                }
            }
        }, true));
    }

    private static void newProcess() throws Exception {
        for (Object single : new Object[]{SdkFacade.getInstance(), DataManager.getInstance(), PaymentManager.getInstance(),
                BillingManager.getInstance(), FloatingMenu.getInstance(), MessagePoller.getInstance(),
                CloseGameViewManager.getInstance(), FbLoginManager.getInstance(), ModuleManager.getInstance().getSdkListener()}) {
            if (single == null) {
                continue;
            }
            Constructor<?> c = single.getClass().getDeclaredConstructor();
            c.setAccessible(true);
            Object fresh = c.newInstance();
            for (Field f : single.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object value = f.get(fresh);
                // listeners made by the object itself stay, bound to it
                if (!Modifier.isStatic(f.getModifiers()) && !boundTo(value, fresh)) {
                    f.set(single, value);
                }
            }
        }
        for (Class<?> c : new Class<?>[]{ActivityHolder.class, AppsFlyerTracker.class, FirebaseTracker.class,
                PermissionHelper.class, com.facebook.FacebookSdk.class, com.galtenor.lebian.LebianSdk.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? 0 : null);
                }
            }
        }
    }

    private static boolean boundTo(Object value, Object owner) throws IllegalAccessException {
        if (value == null || value.getClass().getName().startsWith("java")) {
            return false;
        }
        for (Field f : value.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                f.setAccessible(true);
                if (f.get(value) == owner) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Creates, starts and resumes MainActivity, as the launcher does. */
    public Game launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return this;
    }

    /** Has the game call Login, and returns the dialog that shows. */
    public Dialog openLogin() {
        if (activity == null) {
            launch().await("INIT_CALLBACK");
        }
        Dialog before = ShadowDialog.getLatestDialog();
        activity.Login("");
        until("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Signs in through the login dialog and returns the game's LOGIN_CALLBACK. */
    public JSONObject passwordLogin(String email, String password) {
        Dialog dialog = openLogin();
        type(R.id.account_edit, email);
        type(R.id.passwd_edit, password);
        click(R.id.login_btn);
        JSONObject login = await("LOGIN_CALLBACK");
        until("the dialog to close", () -> !dialog.isShowing());
        return login;
    }

    /** Ends MainActivity and its process, and launches it again; stored preferences stay. */
    public Game restart() throws Exception {
        controller.pause().stop().destroy();
        newProcess();
        return launch();
    }

    /** Runs the main looper, in real time, for the given time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the game has got a message of that name, and returns its data. */
    public JSONObject await(String msgName) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject found = find(msgName);
            if (found != null) {
                return found.optJSONObject("data") == null ? new JSONObject() : found.optJSONObject("data");
            }
            sleep();
        }
        throw new AssertionError("The game got no " + msgName + "; it got " + messages);
    }

    /** Runs the main looper until the condition holds. */
    public void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            step();
        }
    }

    /**
     * Runs the main looper until no thread that the game started is still running and their work
     * is done, so that none of it reaches the next test.
     */
    public void settle() {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            boolean quiet = running().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            if (quiet && running().isEmpty()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Still running: " + running());
            }
            sleep();
        }
    }

    /** Threads started since the game began that run the game's code, or have not begun to. */
    public List<Thread> running() {
        List<Thread> running = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread t = thread.getKey();
            if (!before.contains(t) && !t.isDaemon() && (thread.getValue().length == 0 || runsGameCode(thread.getValue()))) {
                running.add(t);
            }
        }
        return running;
    }

    private static boolean runsGameCode(StackTraceElement[] frames) {
        for (StackTraceElement frame : frames) {
            if (!frame.getClassName().matches("(java|javax|jdk|sun|android|com\\.android\\.internal|libcore|dalvik|org\\.robolectric)\\..*")) {
                return true;
            }
        }
        return false;
    }

    /** The dialog in front, and a view in it. */
    public static <T extends View> T view(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    public static void type(int id, String text) {
        Game.<EditText>view(id).setText(text);
    }

    public static void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The event requests the server took under that event name. */
    public List<JSONObject> events(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : server.received("tracking-event")) {
            if (name.equals(e.optString("eventName"))) {
                found.add(e);
            }
        }
        return found;
    }

    public boolean printed(String text) {
        synchronized (lines) {
            for (String l : lines) {
                if (l.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int count(String msgName) {
        int n = 0;
        synchronized (messages) {
            for (JSONObject msg : messages) {
                n += msgName.equals(msg.optString("msgName")) ? 1 : 0;
            }
        }
        return n;
    }

    public JSONObject find(String msgName) {
        synchronized (messages) {
            for (JSONObject msg : messages) {
                if (msgName.equals(msg.optString("msgName"))) {
                    return msg;
                }
            }
        }
        return null;
    }

    /** The main looper's clock keeps pace with real time. */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        sleep();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
