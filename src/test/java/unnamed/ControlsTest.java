/*
 * Walks the running game from the main menu through Options into the controls screen (state 21),
 * picks the second entry, backs out to the main menu, then starts play and checks that holding up
 * gives a positive second tilt component.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.tunel3d.main.Tunnel3DMidlet;

import org.junit.Test;

/** Job 11: Controls offers Normal and Inverted, marks the chosen one, and play follows it. */
public class ControlsTest {
    @Test
    public void invertedSwapsUpAndDown() {
        GameDriver.toMainMenu("keypad.xml");
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(3, 2000));
        // Two downs from the first Options entry select its third row, which opens state 21.
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(21, 2000));
        assertEquals(0, Menu.focusIndex);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameState.invertedControls);
        assertEquals(1, Menu.focusIndex);
        GameDriver.key(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitState(3, 2000));
        // only the controls screen marks an entry
        assertEquals(-1, Menu.focusIndex);
        GameDriver.key(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitState(2, 2000));

        GameDriver.play();
        GameDriver.sleep(3000);
        // UP is pressed directly rather than through GameDriver.key, so it is still held when the
        // tilt is read and is released only after the check.
        Tunnel3DMidlet.ms_vMain.keyPressed(GameDriver.UP);
        GameDriver.sleep(400);
        assertTrue(GameDriver.rotary().getTilt()[1] > 0);
        Tunnel3DMidlet.ms_vMain.keyReleased(GameDriver.UP);
    }
}
