/*
 * Tests FucUtil's reading of assets and files and its buffer splitting, and CloseGameViewManager's
 * stack of views to close. That stack keeps its popped entries in a pool for reuse. These tests
 * call the classes directly, without launching the game.
 */
package com.prirotia.twgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void fucUtilReadsAssetsAndFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(FucUtil.readFile(context, "ui_style.json", "UTF-8").contains("\"colorPrimary\""));
        // A missing asset gives an empty string, not an exception.
        assertEquals("", FucUtil.readFile(context, "missing.json", "UTF-8"));
        byte[] asset = FucUtil.readAudioFile(context, "ui_style.json");
        assertEquals(FucUtil.readFile(context, "ui_style.json", "UTF-8"), new String(asset, "UTF-8"));
        // The asset overload returns raw bytes, equal to the text read above, and null for a
        // missing name.
        assertNull(FucUtil.readAudioFile(context, "missing.pcm"));

        File pcm = new File(context.getCacheDir(), "voice.pcm");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(new byte[]{1, 2, 3});
        }
        assertArrayEquals(new byte[]{1, 2, 3}, FucUtil.readAudioFile(pcm.getPath()));
        assertNull(FucUtil.readAudioFile(new File(context.getCacheDir(), "none.pcm").getPath()));
    }

    @Test
    public void splitBufferCutsChunksOfPackSize() {
        byte[] ten = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // The arguments are a buffer, a length of 10 and a pack size of 4, giving [0..3], [4..7]
        // and a short last chunk [8,9].
        List<byte[]> chunks = new FucUtil().splitBuffer(ten, 10, 4);
        assertEquals(3, chunks.size());
        assertArrayEquals(new byte[]{4, 5, 6, 7}, chunks.get(1));
        assertArrayEquals(new byte[]{8, 9}, chunks.get(2));
        // Only the first length bytes are cut: 8 bytes make 2 chunks, and 3 bytes make 1 chunk of
        // 3.
        assertEquals(2, new FucUtil().splitBuffer(ten, 8, 4).size());
        assertEquals(1, new FucUtil().splitBuffer(ten, 3, 4).size());
        // A length past the array, a pack size of 0 or a null buffer each give an empty list.
        assertTrue(new FucUtil().splitBuffer(ten, 11, 4).isEmpty());
        assertTrue(new FucUtil().splitBuffer(ten, 10, 0).isEmpty());
        assertTrue(new FucUtil().splitBuffer(null, 10, 4).isEmpty());
    }

    @Test
    public void closeViewsGoNewestFirstAndReuseTheirEntries() {
        CloseGameViewManager views = CloseGameViewManager.getInstance();
        // The manager is a singleton and Robolectric keeps static state, so entries left by
        // earlier tests are cleared first.
        views.ClearAll();
        views.AddCloseViewReq("a", 1, "closeA");
        views.AddCloseViewReq("b", 2, "closeB");
        views.AddCloseViewReq("a", 3, "closeA2");
        // Only the newest "a" is removed: "b" is on top afterwards, and the older "a" is still
        // there at the end.
        views.RemoveCloseViewInfo("a");
        CloseGameViewInfo b = views.GetCloseViewInfo();
        assertEquals("b", b.UIViewID);
        // the popped entry is back in the pool, and the next request reuses it
        views.AddCloseViewReq("c", 4, "closeC");
        CloseGameViewInfo c = views.GetCloseViewInfo();
        assertSame(b, c);
        assertEquals("closeC", c.closeEventName);
        assertEquals("a", views.GetCloseViewInfo().UIViewID);
        // Once empty, IsNeedCloseUI is false and GetCloseViewInfo returns null.
        assertFalse(views.IsNeedCloseUI());
        assertNull(views.GetCloseViewInfo());
    }
}
