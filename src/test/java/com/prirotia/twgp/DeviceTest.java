/*
 * Tests MainActivity's device-facing calls in Robolectric: the stack of open game UIs and the back
 * key, the battery, screen and navigation bar, the gallery and camera pickers, the record
 * permission, app info, market and restart, and the update calls through LebianSdk. Each test gets
 * a game that was launched and has already received INIT_CALLBACK. Its results are read from
 * game.messages, the messages Game parsed from printed lines, through Game.await, Game.count and
 * the local last. Game.settle runs after each test so that threads the game started cannot reach
 * the next one.
 */
package com.prirotia.twgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.galtenor.lebian.LebianSdk;
import com.quatetia.sdk.util.UtilActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Built again before every test, so no test sees another's activity or messages.
     */
    private Game game;

    @Before
    public void start() throws Exception {
        game = new Game().launch();
        // Calls made before init has finished could be answered differently, so every test waits
        // for INIT_CALLBACK first.
        game.await("INIT_CALLBACK");
    }

    @After
    public void end() {
        game.settle();
    }

    /**
     * Unlike Game.find, which stops at the first match, this keeps overwriting found, so it
     * returns the data of the newest message with that name. It returns null when there is none,
     * or when the newest match has no data object.
     */
    private JSONObject last(String msgName) {
        JSONObject found = null;
        // Game's print stream adds to this list under the same lock, from whichever thread prints,
        // so the scan must hold it.
        synchronized (game.messages) {
            for (JSONObject msg : game.messages) {
                found = msgName.equals(msg.optString("msgName")) ? msg.optJSONObject("data") : found;
            }
        }
        return found;
    }

    @Test
    public void backClosesTheNewestOpenUiThenAsksToExit() throws Exception {
        game.activity.OpenUI("bag", 2, "onBagClose");
        game.activity.OpenUI("shop", 1, "onShopClose");
        game.activity.OpenUI("mail", 3, "onMailClose");
        // Closing mail leaves bag under shop, so the back key should pick shop, the newest UI
        // still open.
        game.activity.CloseUI("mail");
        game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        JSONObject close = game.await("CLOSE_UI");
        assertEquals("shop", close.getString("UIViewID"));
        // openType was given as the int 1 but comes back as the string "1".
        assertEquals("1", close.getString("openType"));
        assertEquals("onShopClose", close.getString("closeEventName"));
        // onBackPressed pops the same stack as the back key, so bag is closed next, with no wait
        // needed before reading it.
        game.activity.onBackPressed();
        assertEquals("bag", last("CLOSE_UI").getString("UIViewID"));

        // With no UI left open, back asks to exit instead of sending CLOSE_UI.
        game.activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit game", shadowOf(exit).getTitle().toString());
        assertEquals("Do you want to leave the game?", shadowOf(exit).getMessage().toString());
        assertEquals("OK", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // System.exit is turned into a SecurityException so the test JVM survives the OK button.
        // checkPermission is emptied so that every other check, including restoring the old
        // manager, still passes.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // This only runs if the click and the idle looper never reached an exit call. An
            // AssertionError is not a SecurityException, so it passes through the catch.
            throw new AssertionError("OK did not exit");
        } catch (SecurityException e) {
            // The message carries the status, so "exit 0" shows the game exits with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The activity is also finishing, as seen after the exit was intercepted.
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void batteryBroadcastReachesTheGameAndCanBeAskedAgain() throws Exception {
        // Level 40 of scale 100, plugged into USB, should reach the game as current 40, scale 100
        // and charging.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        JSONObject battery = game.await("BATTERY_VALUE_CHANGE_CALLBACK");
        assertEquals(40, battery.getInt("current"));
        assertEquals(100, battery.getInt("scale"));
        assertTrue(battery.getBoolean("isCharge"));
        // count runs right after this call with no looper step, so the request must be answered
        // synchronously. Two messages means the broadcast's and the request's, and the answer
        // repeats the last values, 40.
        game.activity.GetBatteryValue("");
        assertEquals(2, game.count("BATTERY_VALUE_CHANGE_CALLBACK"));
        assertEquals(40, last("BATTERY_VALUE_CHANGE_CALLBACK").getInt("current"));
    }

    @Test
    public void screenInsetsBrightnessAndNavigationBar() throws Exception {
        game.activity.GetScreenAdapationInfo("");
        // The request's reply is the second SCREEN_ADAPATION_CALLBACK, so the wait is for a count
        // of 2.
        game.until("the insets again", () -> game.count("SCREEN_ADAPATION_CALLBACK") == 2);
        // The Robolectric window has no cutout, so the top inset is 0.
        assertEquals(0, last("SCREEN_ADAPATION_CALLBACK").getInt("top"));
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                game.activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        game.activity.SetScreenBrightnessN(0.3f);
        // Waits 50 ms of real time and looper time before reading, so the change has reached the
        // window.
        game.run(50);
        assertEquals(0.3f, game.activity.GetScreenBrightnessN(), 0.0001f);

        boolean hasNavBar = MainActivity.hasNavBar(game.activity);
        int flags = game.activity.getWindow().getDecorView().getSystemUiVisibility();
        // HIDE_NAVIGATION is set exactly when hasNavBar finds a navigation bar.
        assertEquals(hasNavBar, (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void navigationBarOverrideWinsOverTheResource() {
        // A mainkeys value of "1" reports hardware keys, so there is no bar. "0" forces one,
        // whatever the resource says.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        assertFalse(MainActivity.hasNavBar(game.activity));
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        assertTrue(MainActivity.hasNavBar(game.activity));
    }

    @Test
    public void galleryWithPermissionPicksAndSendsTheFilePath() throws Exception {
        // Granting storage first lets OpenGallery start the picker at once, without the permission
        // host.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        game.activity.OpenGallery();
        Intent pick = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(game.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
        // A file URI comes back as imagePath unchanged.
        assertEquals("file:///sdcard/DCIM/a.jpg", game.await("OPEN_GALLERY_CALLBACK").getString("imagePath"));
        // a content pick that the provider has no row for still answers the game
        AccountCenterTest.Gallery.paths = new String[0];
        Robolectric.setupContentProvider(AccountCenterTest.Gallery.class, MediaStore.AUTHORITY);
        game.activity.OpenGallery();
        pick = shadowOf(game.activity).getNextStartedActivity();
        shadowOf(game.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(2, game.count("OPEN_GALLERY_CALLBACK"));
    }

    @Test
    public void galleryWithoutPermissionAsksThenPicks() throws Exception {
        game.activity.OpenGallery();
        // Without the permission, OpenGallery starts the UtilActivity host with action_key
        // "Permission" instead of the picker.
        Intent host = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("Permission", host.getStringExtra("action_key"));
        // setup runs the host's create, which requests the permission, so its request code can be
        // read.
        UtilActivity util = Robolectric.buildActivity(UtilActivity.class, host).setup().get();
        int code = shadowOf(util).getLastRequestedPermission().requestCode;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(util).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant comes before the result, and 0 is PERMISSION_GRANTED, so both the result and a
        // fresh check agree.
        util.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(util.isFinishing());
        // Once the host finishes, the picker is started on the game's activity.
        assertEquals(Intent.ACTION_PICK, shadowOf(game.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void takePhotoOpensTheCameraForTempJpgAndSendsItsPath() throws Exception {
        game.activity.TakePhoto();
        Intent camera = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString().endsWith("/temp.jpg"));
        // A real 4x4 JPEG is written where the camera would have saved it, so the result handler
        // finds a file to copy.
        String path = Environment.getExternalStorageDirectory() + "/temp.jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null, as with a camera that writes to EXTRA_OUTPUT, so the game must use the
        // path it chose.
        shadowOf(game.activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(path, game.await("TAKE_PHOTO_CALLBACK").getString("path"));
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Exactly one copy of the photo goes into DCIM.
        assertEquals(1, dcim.list().length);
        // a DCIM that is a file takes no copy, and the path still goes
        new File(dcim, dcim.list()[0]).delete();
        dcim.delete();
        // This makes an empty plain file named DCIM.
        new FileOutputStream(dcim).close();
        game.activity.TakePhoto();
        shadowOf(game.activity).receiveResult(shadowOf(game.activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(2, game.count("TAKE_PHOTO_CALLBACK"));
    }

    @Test
    public void recordPermissionStatusGoesToTheGame() throws Exception {
        game.activity.GetRecordPermission("");
        // The status is a string: "-1" is PERMISSION_DENIED while RECORD_AUDIO is missing, and "0"
        // is PERMISSION_GRANTED once it is granted.
        assertEquals("-1", last("GetRecordPermission").getString("status"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game.activity.GetRecordPermission("");
        assertEquals("0", last("GetRecordPermission").getString("status"));
    }

    @Test
    public void appInfoMarketAndRestart() {
        assertEquals("1.5.84.2014", game.activity.getVersionName());
        assertEquals(7, game.activity.getVersionCode());
        assertEquals("46", game.activity.getPlatformId());
        assertEquals("com.prirotia.twgp", game.activity.getGamePkg());
        assertEquals("1", game.activity.getChannelId());
        assertEquals("Exit game", game.activity.GetPkgConfigString("exit_game_title"));
        // An unknown key gives an empty string rather than an exception.
        assertEquals("", game.activity.GetPkgConfigString("no_such_string"));

        game.activity.openApplicationMarket("market://details?id=com.prirotia.twgp");
        // The market intent names the store app's package, so no chooser opens.
        assertEquals("com.android.vending", shadowOf(game.activity).getNextStartedActivity().getPackage());

        game.activity.RestartApplication("");
        assertTrue(game.activity.isFinishing());
        // The relaunch reaches the application after the activity has begun finishing, so it is
        // polled for.
        game.until("the relaunch", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void updateCallsGoThroughTheDownloadSdk() {
        game.activity.queryUpdate("");
        game.activity.downloadFullRes("");
        // downloads were closed at start, so the full resources are still to fetch
        assertFalse(LebianSdk.isDownloadFinished(game.activity));
        game.activity.openDownload("");
        game.activity.downloadFullRes("");
        assertTrue(LebianSdk.isDownloadFinished(game.activity));
        game.activity.queryUpdate("");
        game.activity.twiceLoad("");
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lebian")) {
            // Each message is followed by a newline, so "onUpdateResult=1\n" matches only a whole
            // value, not one that just begins with 1.
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString().contains("onUpdateResult=1\n"));
        // Both values appear, so the two queries, made before and after the full download, were
        // answered differently.
        assertTrue(log.toString().contains("onUpdateResult=0\n"));
        assertTrue(log.toString().contains("resources loaded again"));
    }
}
