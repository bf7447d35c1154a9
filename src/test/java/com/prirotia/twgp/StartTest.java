/*
 * Robolectric tests of the launch: when the IPC request is answered, the game sends INIT_CALLBACK
 * carrying platform 46, partner 1 and its package name. When the request is refused, no callback
 * comes, yet the activity keeps its window and is not finishing.
 */
package com.prirotia.twgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Game game;

    @After
    public void end() {
        game.settle();
    }

    @Test
    public void startSendsInitCallbackFromTheIpcReply() throws Exception {
        game = new Game().launch();
        JSONObject init = game.await("INIT_CALLBACK");
        assertEquals("46", init.getString("platform"));
        assertEquals("1", init.getString("partner_id"));
        assertEquals("com.prirotia.twgp", init.getString("gamepkg"));
        // One IPC request per launch: a retry would make this count 2.
        assertEquals(1, game.server.received("ipc").size());
    }

    @Test
    public void refusedIpcSendsNoInitCallbackAndKeepsRunning() throws Exception {
        game = new Game();
        game.server.refuseIpc = true;
        // No callback can be awaited when the IPC is refused, so the game is run for a fixed 1500
        // before the checks.
        game.launch().run(1500);
        assertEquals(1, game.server.received("ipc").size());
        assertNull(game.find("INIT_CALLBACK"));
        assertTrue(game.activity.getWindow() != null && !game.activity.isFinishing());
    }
}
