package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: the main menu moves with up and down, opens with fire or a tap, and asks before exiting. */
public class MainMenuTest {
    @Test
    public void keysAndTapsOpenTheEntries() {
        GameDriver.toMainMenu("touch.xml");
        assertEquals(4, Menu.visibleCount);
        assertEquals(0, Menu.current);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.DOWN);
        assertEquals(2, Menu.current);
        assertEquals(2, Menu.highlightIndex);
        GameDriver.key(GameDriver.UP);
        assertEquals(1, Menu.current);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(4, 2000));
        GameDriver.key(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitState(2, 2000));

        // a tap on the fourth row opens About
        int rowY = Menu.topY + (Menu.rowHeight + Menu.gapY) * 3 + (Menu.rowHeight >> 1);
        GameDriver.tap(120, rowY);
        assertTrue(GameDriver.waitState(5, 2000));
        GameDriver.key(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitState(2, 2000));

        // a tap beside the rows opens nothing
        GameDriver.tap(10, rowY);
        // A tap that should change nothing has no state to wait for, so a fixed pause comes before
        // the check.
        GameDriver.sleep(200);
        assertEquals(2, GameState.gameState);

        GameDriver.key(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitState(17, 2000));
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(2, 2000));

        // where two rows fit, the scroll arrows show and the rows follow the selection
        Menu.place(Menu.topY, Menu.topY + 2 * (Menu.rowHeight + Menu.gapY) + 2 * (Menu.offsetY + Menu.gapY));
        assertEquals(2, Menu.visibleCount);
        assertTrue(!Menu.cursorTop && Menu.cursorBottom);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.DOWN);
        // After two DOWN presses the window has scrolled by one, so both arrows show.
        assertEquals(1, Menu.anchorIndex);
        assertEquals(1, Menu.highlightIndex);
        assertTrue(Menu.cursorTop && Menu.cursorBottom);
        assertEquals(GameResources.textStrings[2], GameState.uiItems[1].lines[0]);
    }
}
