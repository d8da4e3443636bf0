/*
 * Checks that the play menu offers one entry when no game is saved and two once a run is kept. It
 * also checks that New game over a kept run goes through a confirmation (state 13) before play
 * (state 7).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: with no game saved only New game; with lives left Continue, and New game asks first. */
public class PlayMenuTest {
    @Test
    public void newGameThenContinueOrConfirmedNewGame() {
        GameDriver.toMainMenu("touch.xml");
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(6, 2000));
        assertEquals(1, Menu.count);
        assertEquals(6, Menu.current);
        GameDriver.key(GameDriver.FIRE);
        // State 15 passes before play begins, so it gets the shorter wait and play gets the longer
        // one.
        assertTrue(GameDriver.waitState(15, 1000));
        assertTrue(GameDriver.waitState(7, 3000));
        assertTrue(GameController.isRunning());
        assertEquals(3, GameState.lives);

        // pause, Main menu, Yes: the game is kept
        GameDriver.leaveRun();
        assertTrue(GameDriver.waitState(2, 1000));

        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(6, 2000));
        assertEquals(2, Menu.count);
        assertEquals(5, Menu.current);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(13, 2000));
        // DOWN then FIRE answers Yes, which drops the kept game for a new run.
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(15, 1000));
        assertTrue(GameDriver.waitState(7, 3000));
    }
}
