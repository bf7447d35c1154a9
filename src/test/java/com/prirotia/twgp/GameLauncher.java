package com.prirotia.twgp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program: the game server stand-in on 127.0.0.1 and MainActivity in Robolectric, its
 * host, which runs the main looper for -Dlaunch.seconds (10 by default). Every message the game
 * receives is printed as "[game] DST.CallFromNative {...}". Run it with
 * mvn -q test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void run() throws Exception {
        Game game = new Game();
        System.out.println("[host] game server stand-in at " + game.server.url());
        game.launch().run(1000L * Integer.getInteger("launch.seconds", 10));
        game.server.stop();
    }
}
