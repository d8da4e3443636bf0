package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: after the last phase the two result lines show, then the main menu. */
public class ResultsTest {
    @Test
    public void lastPhaseShowsTheResults() {
        GameDriver.toMainMenu("keypad.xml");
        // a saved game 10 m short of the end of phase 10
        GameState.lives = 3;
        GameState.level = 10;
        GameState.distanceMeters = 27740;
        GameDriver.play();
        long end = System.currentTimeMillis() + 30000;
        while (!GameState.runCompleted && System.currentTimeMillis() < end) {
            GameDriver.sleep(20);
        }
        assertTrue(GameState.runCompleted);
        assertEquals(GameResources.textStrings[42], GameState.uiItems[7].lines[0]);
        assertTrue(GameDriver.waitState(2, 5000));
        // The results leave no lives, as game over does.
        assertEquals(0, GameState.lives);

        // New game: the end zoom of the finished run is gone
        GameDriver.play();
        assertTrue(GameDriver.waitState(7, 1000));
        // Both fields are read by name; a new game must clear the zoom and the captured flag of
        // the finished run.
        assertEquals(0, ((Integer) GameDriver.field(GameController.class, "zoomSize")).intValue());
        assertTrue(!((Boolean) GameDriver.field(GameController.class, "captured")).booleanValue());
    }
}
