package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: a 12-letter Custom-QWERTY in the JAD moves up, left, fire, right and down to its letters. */
public class CustomKeysTest {
    @Test
    public void lettersOfTheLayoutSteerAndConfirm() {
        // qwerty.jad: Custom-QWERTY qweasdzxcrfv, so w a s d x
        GameDriver.start("qwerty.xml", "emulator/qwerty.jad");
        assertTrue(GameDriver.waitState(10, 6000));
        assertEquals('w', KeyConfig.keyUp);
        // On the language screen d is right and a is left, moving between languages 1 and 0.
        GameDriver.key('d');
        assertEquals(1, GameResources.languageIndex);
        GameDriver.key('a');
        assertEquals(0, GameResources.languageIndex);
        GameDriver.key('d');
        // s is fire: it confirms English, then the sound screen's default.
        GameDriver.key('s');
        assertTrue(GameDriver.waitState(11, 2000));
        GameDriver.key('s');
        assertTrue(GameDriver.waitState(2, 2000));
        GameDriver.key('x');
        GameDriver.key('x');
        // current is the entry's textStrings id, not its row.
        assertEquals(2, Menu.current);
        GameDriver.key('w');
        GameDriver.key('s');
        assertTrue(GameDriver.waitState(3, 2000));
    }
}
