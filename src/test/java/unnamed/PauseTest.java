/*
 * Walks one run through the pause-menu entries in order: SOFT_RIGHT in play (state 7) opens state
 * 9, and DOWN or UP then FIRE pick an entry and its Yes or No. Each step starts where the one
 * before left off, so their order matters. The music's state and GameState.distanceMeters, saved
 * while paused, show whether Continue resumed the run and New game restarted it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.tunel3d.main.Tunnel3DMidlet;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 10: the pause menu's entries, the music paused with it, and the phone hiding the game. */
public class PauseTest {
    @Test
    public void pauseMenuEntriesDoWhatTheySay() {
        GameDriver.toMainMenu("touch.xml", true);
        GameDriver.play();
        GameDriver.sleep(2000);
        GameDriver.key(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitState(9, 2000));
        // The short wait gives the player time to stop before its state is read.
        GameDriver.sleep(300);
        assertTrue(GameDriver.playerState() != Player.STARTED);
        int distance = GameState.distanceMeters;

        // Continue
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(7, 2000));
        GameDriver.sleep(500);
        assertEquals(Player.STARTED, GameDriver.playerState());
        // The check uses >= rather than > because 500 ms of play may not move the counter past the
        // paused value.
        assertTrue(GameState.distanceMeters >= distance);

        // New game, Yes: back in play from the start
        GameDriver.key(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitState(9, 2000));
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(20, 2000));
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(7, 2000));
        // The distance is now below the paused one because the restarted run counts again from its
        // start.
        assertTrue(GameState.distanceMeters < distance);

        // Sound, No: back to the pause menu
        GameDriver.key(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitState(9, 2000));
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(11, 2000));
        GameDriver.key(GameDriver.UP);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(9, 2000));
        assertTrue(!SoundPlayer.enabled);

        // Main menu, Yes
        for (int i = 0; i < 3; ++i) {
            GameDriver.key(GameDriver.DOWN);
        }
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(14, 2000));
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(2, 2000));

        // the phone hiding the game opens the pause menu
        GameDriver.play();
        assertTrue(GameDriver.waitState(7, 1000));
        ((Tunnel3DMidlet) Tunnel3DMidlet.ms_vMIDlet).pauseApp();
        assertTrue(GameDriver.waitState(9, 2000));
    }
}
