/*
 * Robolectric tests that feed the activity's game-facing methods JSON strings and check what
 * reaches the three trackers and the tracking server. start() adds a Facebook id to the served app
 * config, launches, waits for INIT_CALLBACK and runs the game 200 further before each test acts.
 * event() waits for a named event and parses its values. Sends are asynchronous, so tests wait
 * with until(), then call settle() before counting events that must not have come.
 */
package com.prirotia.twgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = new Game();
        // Put in before launch(), so it is already present for whatever the launch reads from the
        // server.
        game.server.appConfig.put("FBid", "fb-app");
        game.launch().await("INIT_CALLBACK");
        game.run(200);
    }

    @After
    public void end() {
        game.settle();
    }

    /**
     * Waits until at least one event of that name is recorded, then parses the first one's
     * eventValues, which is held as a JSON string and so must be read into an object again.
     */
    private JSONObject event(String name) throws Exception {
        game.until(name, () -> game.events(name).size() > 0);
        return new JSONObject(game.events(name).get(0).getString("eventValues"));
    }

    @Test
    public void serverSelectReachesEveryTrackerAndLaterRequestsCarryTheServer() throws Exception {
        // serverID and serverName come back as param1 and param2 of event_selectServer, here s1
        // and One.
        game.activity.GameServerSelect("{\"serverID\":\"s1\",\"serverName\":\"One\"}");
        JSONObject values = event("event_selectServer");
        assertEquals("s1", values.getString("param1"));
        assertEquals("One", values.getString("param2"));
        // The server request leaves after the event, so it is waited for rather than checked at
        // once.
        game.until("the select-server request", () -> game.server.received("tracking-select-server").size() == 1);
        assertEquals("s1", game.server.received("tracking-select-server").get(0).getString("serverId"));
        assertTrue(game.printed("[analytics] event_selectServer"));
        assertTrue(game.printed("[attribution] event_selectServer"));
        assertTrue(game.printed("[facebook] event_selectServer"));

        // The error call names no server, yet its event carries serverName One, so the selected
        // server is kept for later events.
        game.activity.GameResLoadingError("bundle ui.ab is missing");
        assertEquals("bundle ui.ab is missing", event("event_res_load_error").getString("error"));
        assertEquals("One", game.events("event_res_load_error").get(0).getString("serverName"));
    }

    @Test
    public void createRoleSendsTheRoleWithTheServerAndChecksThePreRegistrationGift() throws Exception {
        // The server is selected first because the role event takes its param1, s1, from that
        // selection and not from the role JSON.
        game.activity.GameServerSelect("{\"serverID\":\"s1\",\"serverName\":\"One\"}");
        game.activity.SendCreateRoleMsg("{\"roleId\":\"r1\",\"roleName\":\"Ann\"}");
        JSONObject values = event("event_createRole");
        assertEquals("s1", values.getString("param1"));
        assertEquals("r1", values.getString("param3"));
        game.until("the create-role request", () -> game.server.received("tracking-create-role").size() == 1);
        assertEquals("Ann", game.server.received("tracking-create-role").get(0).getString("roleName"));
        // Creating a role also records a pre-registration order in the preferences file
        // quatetia_sdk under gOrders, read here straight from the application.
        String orders = RuntimeEnvironment.getApplication().getSharedPreferences("quatetia_sdk", Context.MODE_PRIVATE).getString("gOrders", "");
        assertTrue(orders.contains("pre-registration_order"));
    }

    @Test
    public void enterGameSendsTheOpenServerRequest() throws Exception {
        game.activity.SendEnterGameMsg("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":12}");
        game.until("the open-server request", () -> game.server.received("tracking-open-server").size() == 1);
        JSONObject request = game.server.received("tracking-open-server").get(0);
        assertEquals("12", request.getString("roleLevel"));
        assertEquals("r1", request.getString("roleId"));
    }

    @Test
    public void levelUpSendsTheUpgradeEachTimeAndTheListedLevelEvents() throws Exception {
        // Levels 1, 25, 40 and 41 are sent: each gives event_roleLevelUpgrade, only 25 and 40 give
        // event_roleLevelN, and only 40 gives roleLevelN.
        for (int level : new int[]{1, 25, 40, 41}) {
            game.activity.SendLevelUpdateMsg("{\"roleLevel\":" + level + "}");
        }
        game.until("four upgrades", () -> game.events("event_roleLevelUpgrade").size() == 4);
        // Lets any late level events land, so the zero counts below mean none were sent.
        game.settle();
        assertEquals(0, game.events("event_roleLevel1").size());
        assertEquals(1, game.events("event_roleLevel25").size());
        assertEquals(1, game.events("event_roleLevel40").size());
        assertEquals(0, game.events("event_roleLevel41").size());
        assertEquals(0, game.events("roleLevel25").size());
        assertEquals(1, game.events("roleLevel40").size());
    }

    @Test
    public void extendFuncSendsTheNamedEventsWithinTheirRanges() throws Exception {
        // Each string closes methodName's quotes and adds a field, so
        // "vipLevel\",\"vipLevel\":\"15" becomes {"methodName":"vipLevel","vipLevel":"15"}.
        String[] calls = {"firstPurchase\",\"price\":\"4.99", "firstPurchase\",\"price\":\" ", "addToPayment",
                "vipLevel\",\"vipLevel\":\"15", "vipLevel\",\"vipLevel\":\"16", "vipLevel\",\"vipLevel\":\"0",
                "tutorialComplete", "retent2DayPurchase\",\"price\":\"1", "2DayPurchase\",\"price\":\"2",
                "onlineTime\",\"onlineTime\":\"3", "onlineTime\",\"onlineTime\":\"4", "joinTheAlliance"};
        for (String call : calls) {
            game.activity.ExtendFunc("{\"methodName\":\"" + call + "\"}");
        }
        // Names expected to arrive; onlineTime 3 is reported as onlineTime3Hour.
        String[] sent = {"firstPurchase", "addToPayment", "vipLevel15", "tutorialComplete", "retent2DayPurchase",
                "2DayPurchase", "onlineTime3Hour", "joinTheAlliance"};
        for (String name : sent) {
            event(name);
        }
        game.settle();
        // firstPurchase comes once, from the 4.99 call; the call with a blank price sends nothing.
        assertEquals("4.99", event("firstPurchase").getString("firstPurchase"));
        assertEquals(1, game.events("firstPurchase").size());
        // vipLevel 16 and 0 and onlineTime 4 must all have sent nothing, while vipLevel 15 and
        // onlineTime 3 did.
        assertEquals(0, game.events("vipLevel16").size() + game.events("vipLevel0").size() + game.events("onlineTime4Hour").size());
    }

    @Test
    public void firstLaunchReportsTheInstallAndLaterLaunchesOnlyTheInstalled() throws Exception {
        // The launch in start() is the first, so it gives event_first_open and one
        // tracking-install request.
        event("event_first_open");
        game.settle();
        assertEquals(1, game.server.received("tracking-install").size());
        // The second launch must send tracking-installed and neither a second install request nor
        // a second first-open event.
        game.restart().await("INIT_CALLBACK");
        game.until("the installed request", () -> game.server.received("tracking-installed").size() == 1);
        game.settle();
        assertEquals(1, game.server.received("tracking-install").size());
        assertEquals(1, game.events("event_first_open").size());
    }
}
