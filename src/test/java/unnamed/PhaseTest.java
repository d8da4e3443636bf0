package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.tunel3d.main.Tunnel3DMidlet;

import org.junit.Test;

/** Job 8: passing a phase shows "Level N" and gives 3 points; the two hints show once each, closed with OK. */
public class PhaseTest {
    /**
     * Polls every 10 ms and returns whether the phase came before the deadline, so a timeout fails
     * an assertion instead of hanging.
     */
    private static boolean waitPhase(int phase, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (GameController.phase != phase && System.currentTimeMillis() < end) {
            GameDriver.sleep(10);
        }
        return GameController.phase == phase;
    }

    @Test
    public void phasePassGivesThreePointsThenTheHintsShow() {
        GameDriver.toMainMenu("touch.xml");
        // a saved game 10 m short of the end of phase 1
        GameState.lives = 3;
        GameState.distanceMeters = 1100;
        GameDriver.play();
        long end = System.currentTimeMillis() + 5000;
        // The score stays 0 until the phase is passed, so its first change marks the pass.
        while (GameState.score == 0 && System.currentTimeMillis() < end) {
            GameDriver.sleep(10);
        }
        assertEquals(3, GameState.score);
        GameDriver.sleep(200);
        assertEquals(2, GameState.level);
        assertEquals(GameResources.textStrings[44] + " 2", GameState.uiItems[12].lines[0]);

        // the first hint comes when the ship first slows: steering brakes it
        GameDriver.sleep(4000);
        // Alternating 600 ms holds slow the ship without keeping it against one wall; at most 20
        // holds, about 12 s.
        for (int i = 0; i < 20 && GameController.phase == 0; ++i) {
            GameDriver.hold(i % 2 == 0 ? GameDriver.LEFT : GameDriver.RIGHT, 600);
        }
        assertTrue(waitPhase(1, 4000));
        GameDriver.sleep(100);
        // The hint is wrapped, so only its first shown line is compared, as a prefix.
        assertTrue(GameResources.textStrings[53].startsWith(GameState.uiItems[12].lines[0]));
        GameDriver.key(GameDriver.SOFT_LEFT);
        // then the second, as there are points to spend
        assertTrue(waitPhase(2, 8000));
        GameDriver.sleep(100);
        assertTrue(GameResources.textStrings[54].startsWith(GameState.uiItems[12].lines[0]));
        GameDriver.key(GameDriver.SOFT_LEFT);
        assertTrue(waitPhase(0, 4000));
        Tunnel3DMidlet.ms_vMain.keyReleased(GameDriver.LEFT);
        // Three more seconds in phase 0 show that neither hint comes back.
        GameDriver.sleep(3000);
        assertEquals(0, GameController.phase);
    }
}
