package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: About shows the JAD's version; the secret sequence shows the credits, back hides them. */
public class AboutTest {
    @Test
    public void versionThenCreditsAfterTheSecretSequence() {
        GameDriver.toMainMenu("keypad.xml");
        // The fourth entry opens About (state 5), as the landscape tap on row 3 does.
        GameDriver.key(GameDriver.UP);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(5, 2000));
        // uiItems[7] is the About text block. The version comes from the JAD.
        assertEquals("Version 1.0.0", GameState.uiItems[7].lines[0]);

        // top, bottom, left, right, three times over: the down, up, left and right keys
        for (int i = 0; i < 3; ++i) {
            GameDriver.key(GameDriver.DOWN);
            GameDriver.key(GameDriver.UP);
            GameDriver.key(GameDriver.LEFT);
            GameDriver.key(GameDriver.RIGHT);
        }
        // Lets the loop process the last key before the flag is read.
        GameDriver.sleep(200);
        assertTrue(((Boolean) GameDriver.field(GameState.class, "stepSequenceDone")).booleanValue());
        assertEquals("Alex Rowan", GameState.uiItems[7].lines[0]);

        GameDriver.key(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitState(2, 2000));
        // Leaving About resets the sequence, so it must be entered in full again.
        assertTrue(!((Boolean) GameDriver.field(GameState.class, "stepSequenceDone")).booleanValue());
    }
}
