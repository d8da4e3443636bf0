package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: Help shows the touch help text, scrolling in its box, and the left soft key goes back. */
public class HelpTest {
    @Test
    public void helpTextScrollsAndLeftSoftKeyGoesBack() {
        GameDriver.toMainMenu("touch.xml");
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(4, 2000));
        // the help for touch screens, not the one for keypads
        assertTrue(GameResources.textStrings[26].startsWith(GameState.uiItems[6].lines[0]));
        // Taller than its clip, so the text has room to scroll, and 2500 ms moves the offset.
        assertTrue(ScrollBanner.textHeight > ScrollBanner.clipHeight);
        GameDriver.sleep(2500);
        assertTrue(((Integer) GameDriver.field(ScrollBanner.class, "offset")).intValue() > 0);
        GameDriver.key(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitState(2, 2000));
    }
}
