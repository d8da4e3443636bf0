package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 9: levels cost one point each and stop at 10; OK and Yes apply them to the ship, the right
 * soft key refunds them and returns to play.
 */
public class LevelUpTest {
    @Test
    public void levelsAreBoughtAppliedAndRefunded() {
        GameDriver.toMainMenu("keypad.xml");
        // a saved game with 12 points to spend
        GameState.lives = 3;
        GameState.score = 12;
        GameDriver.play();
        GameDriver.sleep(300);
        GameDriver.key(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitState(18, 2000));
        // Eleven presses but only nine purchases: the level stops at 10, leaving 12 - 9 = 3
        // points.
        for (int i = 0; i < 11; ++i) {
            GameDriver.key(GameDriver.RIGHT);
        }
        // level 1 plus 9 reaches the cap
        assertEquals(3, GameState.score);
        // LEFT refunds one point and RIGHT buys it back.
        GameDriver.key(GameDriver.LEFT);
        assertEquals(4, GameState.score);
        GameDriver.key(GameDriver.RIGHT);
        GameDriver.key(GameDriver.SOFT_LEFT);
        // State 19 asks for confirmation; DOWN and FIRE pick Yes and return to play.
        assertTrue(GameDriver.waitState(19, 2000));
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(7, 2000));
        assertEquals(9, GameController.getSpeedUpgrades());
        assertEquals(10, GameDriver.rotary().getLevels()[0]);
        assertEquals(3, GameController.getScore());

        GameDriver.key(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitState(18, 2000));
        // The second row's two purchases spend 3 down to 1. The soft key refunds both and applies
        // none.
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.RIGHT);
        GameDriver.key(GameDriver.RIGHT);
        assertEquals(1, GameState.score);
        GameDriver.key(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitState(7, 2000));
        assertEquals(3, GameState.score);
        assertEquals(0, GameController.getForceUpgrades());
    }
}
