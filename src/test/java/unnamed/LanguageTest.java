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
        // Language 1 is English and language 0 is Spanish ("Jugar").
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
        // The preview shows only on row 0; languageIndex stays 0.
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
        // textStrings 27 to 32 hold the language names, the ids Menu.refresh lays out in their own
        // language.
        assertEquals(previewed, GameResources.textStrings[27 + GameResources.languageIndex]);

        // device-font text (Russian "continue game"): a first word wider than the box gets a line
        // of its own
        SpriteTextBlock block = new SpriteTextBlock();
        // A null font, a 20 px width and language 5 (Russian), so the first word alone overflows
        // the box.
        block.setText("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u0438\u0433\u0440\u0443", null, 20, 100, 5);
        assertEquals("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c", block.lines[0]);
        assertEquals("\u0438\u0433\u0440\u0443", block.lines[1]);
    }
}
