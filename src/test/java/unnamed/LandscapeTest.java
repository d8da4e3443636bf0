package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.tunel3d.main.Tunnel3DMidlet;

import org.junit.Test;

/** Job 14: on a 300 x 240 screen the game is turned a quarter, and so are the touches. */
public class LandscapeTest {
    @Test
    public void tapOnATurnedRowOpensIt() {
        GameDriver.toMainMenu("landscape.xml");
        assertEquals(300, Tunnel3DMidlet.ms_vMain.getWidth());
        // the game's (120, y) is the screen's (y, 240 - 120)
        int rowY = Menu.topY + (Menu.rowHeight + Menu.gapY) * 3 + (Menu.rowHeight >> 1);
        GameDriver.tap(rowY, 120);
        assertTrue(GameDriver.waitState(5, 2000));
    }
}
