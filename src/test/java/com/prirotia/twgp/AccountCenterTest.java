/*
 * Drives the account center end to end under Robolectric through the Game harness and its server.
 * After a password login, the floating icon appears inside a tagged menu in the activity's decor
 * view. The tests drag the icon, drop it on the bin, open the account-center web page from it,
 * step back through that page, upload gallery images through the page's JavaScript interface and
 * check the message bubble. Touch events go straight to the icon and the main looper is idled by
 * hand, so animations and timed hides run only when a test moves the clock on.
 */
package com.prirotia.twgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.core.FloatIconView;
import app.core.FloatingMenu;
import app.core.ImagePicker;
import app.core.MessageBubble;

@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {
    private Game game;
    private String accountId;

    /** The gallery: two images on disk, as the media provider lists them. */
    public static class Gallery extends ContentProvider {
        /**
         * Each test sets this before registering the provider. A query returns one row per entry,
         * so the array must not be null when the picker queries.
         */
        static String[] paths;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection, selection and sort order, and answers every query with the
         * single DATA column filled from paths in order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void start() throws Exception {
        game = new Game();
        // Every test starts with one account, and the returned id lets tests match server-side
        // requests against the logged-in user.
        accountId = game.server.addAccount("ann@mail.com", "secret1");
    }

    @After
    public void end() {
        game.settle();
    }

    private void login() {
        // Logs in with the stored account, then waits until the menu holds a child, which is how
        // the tests tell that the login finished.
        game.passwordLogin("ann@mail.com", "secret1");
        game.until("the floating icon", () -> icon() != null);
    }

    private ViewGroup menu() {
        // Looks up the menu by its view tag anywhere under the decor view; the result is null
        // until the menu is attached.
        return game.activity.getWindow().getDecorView().findViewWithTag("SDFSDFGameMenu");
    }

    private FloatIconView icon() {
        ViewGroup menu = menu();
        // The icon is taken to be the menu's first child. A missing or empty menu gives null,
        // which is what login waits on.
        return menu == null || menu.getChildCount() == 0 ? null : (FloatIconView) menu.getChildAt(0);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are equal, and onTouchEvent is called directly, so the icon's
        // own handler sees the event without window dispatch.
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A move that shows the bin, and a frame that lays it out. */
    private static void moveAndLayOut(View icon, float x, float y) {
        touch(icon, MotionEvent.ACTION_MOVE, x, y);
        // Fifty milliseconds of looper time lets the bin lay itself out before the test reads its
        // selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void drag(float x, float y) {
        FloatIconView icon = icon();
        // Presses 10 px inside the icon's top-left corner and releases at the target plus the same
        // offset, so (x, y) is where the top-left lands before any snapping.
        float fromX = icon.getLeft() + 10;
        float fromY = icon.getTop() + 10;
        touch(icon, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(icon, MotionEvent.ACTION_MOVE, x + 10, y + 10);
        touch(icon, MotionEvent.ACTION_UP, x + 10, y + 10);
        // Idling lets the snap after release finish before the test reads the position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void floatingIconDragsSnapsToTheNearerEdgeAndTucksIn() {
        login();
        FloatIconView icon = icon();
        assertEquals(View.VISIBLE, icon.getVisibility());
        int width = game.activity.getResources().getDisplayMetrics().widthPixels;
        // A drop at width − 150 is on the right half, so the icon snaps to left = width − icon
        // width.
        drag(width - 150, 600);
        assertEquals(width - icon.getWidth(), icon.getLeft());
        assertFalse(icon.isLeft());
        // A drop at x = 100 is nearer the left edge: left becomes 0 and the top of 200 is kept.
        drag(100, 200);
        assertEquals(0, icon.getLeft());
        assertTrue(icon.isLeft());
        assertEquals(200, icon.getTop());
        // After 1.6 s with no touch, the icon is expected to have started its tuck-in animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNotNull(icon.getAnimation());
    }

    @Test
    public void droppedOnTheBinTheIconHides() {
        login();
        FloatIconView icon = icon();
        int width = game.activity.getResources().getDisplayMetrics().widthPixels;
        // The press at x = 10 starts a drag near the left edge.
        touch(icon, MotionEvent.ACTION_DOWN, 10, icon.getTop() + 10);
        // The first move to y = 300 brings up the bin.
        moveAndLayOut(icon, 10, 300);
        View bin = menu().findViewById(R.id.ic_bin);
        // the bin takes the icon only at the top and in the middle
        touch(icon, MotionEvent.ACTION_MOVE, 10, 20);
        // At y = 20 the icon is at the top but off to the side.
        assertFalse(bin.isSelected());
        touch(icon, MotionEvent.ACTION_MOVE, width / 2f, 300);
        // In the middle at y = 300 the icon is too low.
        assertFalse(bin.isSelected());
        touch(icon, MotionEvent.ACTION_MOVE, width / 2f, 20);
        // Only the middle at y = 20 meets both conditions.
        assertTrue(bin.isSelected());
        touch(icon, MotionEvent.ACTION_UP, width / 2f, 20);
        // Releasing over the bin sets the icon to GONE and clears the bin's selection.
        assertEquals(View.GONE, icon.getVisibility());
        assertFalse(bin.isSelected());
    }

    private WebView openPage() {
        Dialog before = ShadowDialog.getLatestDialog();
        icon().performClick();
        // Clicks the icon and waits for a new dialog whose web view has loaded a URL. Holding the
        // earlier dialog keeps it from satisfying the wait.
        game.until("the page", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.webview) != null
                && shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview)).getLastLoadedUrl() != null);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        // the engine starts the page
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        // The finish callback follows the start with the same URL, as a full load would.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        return page;
    }

    private app.core.WebPageDialog pageInterface(WebView page) {
        // The page dialog itself is the JavaScript interface named java, so the tests call its
        // bridge methods directly, as page script would.
        return (app.core.WebPageDialog) shadowOf(page).getJavascriptInterface("java");
    }

    @Test
    public void tappingTheIconOpensTheAccountCenterPage() {
        login();
        WebView page = openPage();
        // The page loads the server's /center path.
        assertEquals(game.server.url() + "/center", shadowOf(page).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        pageInterface(page).closeVipWindow();
        game.until("the page to close", () -> !dialog.isShowing());

        // The same page also opens through the activity's extension entry, which is given a JSON
        // method name.
        game.activity.ExtendFunc("{\"methodName\":\"openCustomerserviceCenter\"}");
        game.until("the page again", () -> ShadowDialog.getLatestDialog() != dialog);
        game.settle();
        // Each opening is expected to send one account-center request, two in all.
        assertEquals(2, game.server.received("account-center").size());
    }

    @Test
    public void backGoesBackInThePageThenClosesIt() {
        login();
        WebView page = openPage();
        // the engine's history: the page, then a page it links to
        shadowOf(page).pushEntryToHistory(game.server.url() + "/center");
        shadowOf(page).pushEntryToHistory(game.server.url() + "/center/orders");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With an entry behind the current one, back steps the page back once and leaves the
        // dialog open.
        dialog.findViewById(R.id.btnBack).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(dialog.isShowing());
        // The test expects the second press to close the dialog instead.
        dialog.findViewById(R.id.btnBack).performClick();
        game.until("the page to close", () -> !dialog.isShowing());
    }

    private static String image(String name) throws Exception {
        // Writes a small file of fixed bytes into the cache directory and returns its path for a
        // gallery row.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return file.getPath();
    }

    private ListView picker() {
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ImagePicker picker = find(root);
        // The list of images is the picker's second child. The first child is a row whose child
        // buttons the tests click.
        return (ListView) picker.getChildAt(1);
    }

    private static ImagePicker find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImagePicker) {
                return (ImagePicker) child;
            }
            // A depth-first search for the first ImagePicker; a subtree that holds one is searched
            // a second time to return it.
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void uploadImagesPostsThePickedImagesAndHandsThePageTheirPath() throws Exception {
        // Three images in the gallery, against a limit of two below.
        Gallery.paths = new String[]{image("a.jpg"), image("b.jpg"), image("c.jpg")};
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        login();
        WebView page = openPage();
        // Asks through the bridge for at most 2 images.
        pageInterface(page).uploadImages(2);
        game.until("the picker", () -> find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        ListView list = picker();
        assertEquals(3, list.getCount());
        // Clicking all three rows: the third goes over the limit and shows the toast, and the
        // upload count below confirms that only two were kept.
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, i, i);
        }
        assertEquals("Up to 2 images", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) ((ViewGroup) list.getParent()).getChildAt(0)).getChildAt(1).performClick();
        // The result reaches the page as a loaded javascript: URL, so the wait watches the last
        // loaded URL.
        game.until("the path back in the page", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
        // a JS string literal: "\/" reads as "/"
        assertEquals("javascript:setUploadPath(\"\\/uploads\\/1.jpg,\\/uploads\\/2.jpg\")", shadowOf(page).getLastLoadedUrl());
        // Only the two accepted images are uploaded, and each request carries the logged-in
        // account's id.
        assertEquals(2, game.server.uploadCount());
        assertEquals(accountId, game.server.received("upload-image").get(0).getString("accountId"));
    }

    @Test
    public void uploadIsRefusedForAnotherOriginAnArcDeviceOrACancel() throws Exception {
        Gallery.paths = new String[]{image("a.jpg")};
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        login();
        WebView page = openPage();
        Dialog pageDialog = ShadowDialog.getLatestDialog();
        // A page from another host makes the upload request do nothing.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://other.example/center", null);
        pageInterface(page).uploadImages(2);
        // The same host on another port is refused too, so the origin check includes the port.
        shadowOf(page).getWebViewClient().onPageStarted(page, game.server.url() + ":1/center", null);
        pageInterface(page).uploadImages(2);
        game.run(200);
        // No picker opened: after 200 ms the page dialog is still the latest one.
        assertEquals(pageDialog, ShadowDialog.getLatestDialog());

        shadowOf(page).getWebViewClient().onPageStarted(page, game.server.url() + "/center", null);
        // With this system feature on, uploads are refused even from the right origin.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("org.chromium.arc", true);
        pageInterface(page).uploadImages(2);
        game.run(200);
        assertEquals(pageDialog, ShadowDialog.getLatestDialog());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("org.chromium.arc", false);
        pageInterface(page).uploadImages(2);
        game.until("the picker", () -> ShadowDialog.getLatestDialog() != pageDialog);
        ((ViewGroup) ((ViewGroup) picker().getParent()).getChildAt(0)).getChildAt(0).performClick();
        // After the picker's first header button is clicked, the dialog closes and nothing reaches
        // the server.
        game.run(300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, game.server.uploadCount());
        assertTrue(game.server.received("upload-image").isEmpty());
    }

    @Test
    public void messageShowsBesideTheIconAndHidesAfterThreeSeconds() throws Exception {
        // A server message for the account is shown beside the icon after login.
        game.server.addMessage(accountId, "Your gift is waiting");
        login();
        game.until("the message", () -> menu().findViewById(R.id.msg) != null);
        TextView message = menu().findViewById(R.id.msg);
        assertEquals("Your gift is waiting", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        // 3.5 s of looper time goes past the three-second hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.GONE, message.getVisibility());
        // Hiding the message does not log the user out.
        assertNull(game.find("LOGOUT_CALLBACK"));
    }

    @Test
    public void aHiddenMessageShowsAgainAndATimerOutlivesTheRemovedIcon() throws Exception {
        game.server.addMessage(accountId, "Your gift is waiting");
        login();
        game.until("the message", () -> menu().findViewById(R.id.msg) != null);
        View message = menu().findViewById(R.id.msg);
        // The test makes and adds a second bubble, then hides it and shows it again to check that
        // show works after hide.
        MessageBubble bubble = MessageBubble.create(game.activity);
        menu().addView(bubble.view);
        bubble.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        bubble.show(true);
        assertEquals(View.VISIBLE, bubble.view.getVisibility());
        // The menu is removed while the first message's hide is still pending; 3.5 s later the
        // pending hide still sets the detached message to GONE.
        FloatingMenu.getInstance().removeMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.GONE, message.getVisibility());
    }
}
