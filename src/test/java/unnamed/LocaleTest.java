package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: a device locale picks the language on a first run, by its language code. */
public class LocaleTest {
    @Test
    public void russianLocaleOpensInRussian() {
        // Set before the start, so the first run reads it; the code "ru" selects language 5.
        System.setProperty("microedition.locale", "ru-RU");
        GameDriver.start("touch.xml");
        // the language screen is skipped: the sound question comes in Russian
        assertTrue(GameDriver.waitState(11, 6000));
        assertEquals(5, GameResources.languageIndex);
        assertEquals("Играть", GameResources.textStrings[0]);
    }
}
