package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.tunel3d.main.Tunnel3DMidlet;

import org.junit.Test;

/**
 * Job 8: the tunnel runs, the distance counts up, keys and touches steer; a wall hit costs one
 * life and puts the far end back at the centre; after the last life, Game over and the main menu.
 */
public class PlayTest {
    /**
     * Polls every 10 ms; returns whether the lives count came before the deadline.
     */
    private static boolean waitLives(int lives, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (GameState.lives != lives && System.currentTimeMillis() < end) {
            GameDriver.sleep(10);
        }
        return GameState.lives == lives;
    }

    @Test
    public void wallHitsCostLivesUntilGameOver() {
        GameDriver.toMainMenu("touch.xml");
        // a saved game with two lives left, both hints already shown
        GameState.lives = 2;
        GameState.hintsShown = true;
        GameDriver.play();
        assertTrue(GameDriver.waitState(7, 1000));
        // the ship blinks for 2.5 s before it can be steered
        GameDriver.sleep(3000);
        int distance = GameState.distanceMeters;
        GameDriver.sleep(500);
        assertTrue(GameState.distanceMeters > distance);
        assertEquals(String.valueOf(GameState.distanceMeters), GameState.uiItems[6].lines[0]);

        // a touch at the left side steers left, one at the bottom steers down
        Tunnel3DMidlet.ms_vMain.pointerPressed(20, 140);
        GameDriver.sleep(400);
        assertTrue(GameDriver.rotary().getTilt()[0] < 0);
        Tunnel3DMidlet.ms_vMain.pointerReleased(20, 140);
        Tunnel3DMidlet.ms_vMain.pointerPressed(120, 220);
        GameDriver.sleep(400);
        assertTrue(GameDriver.rotary().getTilt()[1] > 0);
        Tunnel3DMidlet.ms_vMain.pointerReleased(120, 220);
        GameDriver.sleep(1500);

        // holding a direction runs into a wall
        Tunnel3DMidlet.ms_vMain.keyPressed(GameDriver.RIGHT);
        assertTrue(waitLives(1, 15000));
        HazardScene scene = (HazardScene) GameDriver.field(GameController.class, "hazardScene");
        // After the hit the far end is at (120, 150), which the test takes as the centre.
        assertEquals(120, scene.getPosition()[0], 0.01f);
        assertEquals(150, scene.getPosition()[1], 0.01f);
        // The lives label follows the count a little later, so it is read 200 ms after.
        GameDriver.sleep(200);
        assertEquals("1", GameState.uiItems[5].lines[0]);

        // still held: once the ship is back, the last life goes
        assertTrue(waitLives(0, 20000));
        Tunnel3DMidlet.ms_vMain.keyReleased(GameDriver.RIGHT);
        GameDriver.sleep(300);
        // gameOverShown is read by name through GameDriver.field, so renaming the field breaks
        // this test only when it runs.
        assertTrue(((Boolean) GameDriver.field(GameState.class, "gameOverShown")).booleanValue());
        assertEquals(GameResources.textStrings[23], GameState.uiItems[7].lines[0]);
        assertTrue(GameDriver.waitState(2, 5000));
    }
}
