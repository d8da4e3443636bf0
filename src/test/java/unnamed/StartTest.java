package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the splash shows for about 3 s, then a first run asks for the language. */
public class StartTest {
    @Test
    public void splashThenLanguageScreen() {
        // The clock starts before start so all of startup counts; 2800 ms allows 200 ms under the
        // 3 s splash.
        long started = System.currentTimeMillis();
        GameDriver.start("touch.xml");
        assertTrue(GameDriver.waitState(0, 2000));
        assertTrue(GameDriver.waitState(10, 6000));
        long shown = System.currentTimeMillis() - started;
        assertTrue("splash lasted " + shown + " ms", shown >= 2800);
        assertEquals(-1, GameResources.languageIndex);
    }
}
