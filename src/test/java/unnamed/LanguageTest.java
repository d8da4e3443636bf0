package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: the language screen switches every text at once on the first run; from Options it previews. */
public class LanguageTest {
    @Test
    public void firstRunSwitchesAtOnceAndOptionsPreviewsUntilConfirmed() {
        GameDriver.start("touch.xml");
        assertTrue(GameDriver.waitState(10, 6000));
        GameDriver.key(GameDriver.RIGHT);
        assertEquals(1, GameResources.languageIndex);
        assertEquals("Play", GameResources.textStrings[0]);
        GameDriver.key(GameDriver.LEFT);
        assertEquals(0, GameResources.languageIndex);
        assertEquals("Jugar", GameResources.textStrings[0]);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(11, 2000));
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(2, 2000));

        // Options, Language: the next language is only shown on the row; back discards it
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(3, 2000));
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(10, 2000));
        GameDriver.key(GameDriver.RIGHT);
        assertEquals("English", GameState.uiItems[0].lines[0]);
        assertEquals(0, GameResources.languageIndex);
        GameDriver.key(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitState(3, 2000));
        assertEquals(0, GameResources.languageIndex);

        // a confirmed choice is applied
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.waitState(10, 2000));
        GameDriver.key(GameDriver.RIGHT);
        String previewed = GameState.uiItems[0].lines[0];
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameResources.languageIndex != 0);
        assertEquals(previewed, GameResources.textStrings[27 + GameResources.languageIndex]);
    }
}
