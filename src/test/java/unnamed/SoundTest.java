/*
 * Follows a fresh start from the language screen (state 10) to the sound question (state 11) and
 * answers Yes there. It then reaches the same question through Options and answers No, checking
 * SoundPlayer.enabled and the player state each time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 3: Yes to the sound question starts the music on the audio stand-in, No stops it. */
public class SoundTest {
    @Test
    public void yesStartsTheMusicAndNoStopsIt() {
        GameDriver.start("touch.xml");
        // Six seconds covers the splash that runs before state 10.
        assertTrue(GameDriver.waitState(10, 6000));
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(11, 2000));
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(2, 2000));
        // Starting the music can lag the state change, so the test waits a second before checking.
        GameDriver.sleep(1000);
        assertTrue(SoundPlayer.enabled);
        assertEquals(Player.STARTED, GameDriver.playerState());

        // Options, Sound, No
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(3, 2000));
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(11, 2000));
        GameDriver.key(GameDriver.UP);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(3, 2000));
        GameDriver.sleep(500);
        assertTrue(!SoundPlayer.enabled);
        assertTrue(GameDriver.playerState() != Player.STARTED);
    }
}
