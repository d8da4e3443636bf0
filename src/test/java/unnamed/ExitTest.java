package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.tunel3d.main.Tunnel3DMidlet;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 12: Exit saves the settings and the game; what the next start reads brings them all back. */
public class ExitTest {
    @Test
    public void exitSavesWhatTheNextStartReads() throws Exception {
        // The sound flag answers Yes, so a saved true for SoundPlayer.enabled is checked.
        GameDriver.toMainMenu("touch.xml", true);
        // Controls: Inverted
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        // Two backs: Controls to Options, then Options to the main menu.
        GameDriver.key(GameDriver.SOFT_RIGHT);
        GameDriver.key(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitState(2, 2000));

        // a run long enough for a distance above 127, left through the pause menu
        GameDriver.play();
        GameDriver.sleep(6000);
        GameDriver.leaveRun();
        assertTrue(GameDriver.waitState(2, 1000));
        int lives = GameState.lives, level = GameState.level, points = GameState.score, distance = GameState.distanceMeters;
        // 127 is the largest signed byte, so the round trip is checked past it.
        assertTrue(distance > 127);

        // Exit, Yes: the loop ends after saving
        GameDriver.key(GameDriver.SOFT_RIGHT);
        // State 17 asks to confirm Exit; DOWN and FIRE pick Yes.
        assertTrue(GameDriver.waitState(17, 2000));
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        // The game thread ending shows the loop stopped, and saving comes before that.
        Tunnel3DMidlet.ms_vThread.join(5000);
        assertTrue(!Tunnel3DMidlet.ms_vThread.isAlive());

        // what the next start reads before its loop
        GameState.lives = GameState.level = GameState.score = GameState.distanceMeters = 0;
        GameState.invertedControls = false;
        SoundPlayer.enabled = false;
        // -1, zeros and false are values no load leaves by chance, so each assert shows a field
        // was read.
        GameResources.languageIndex = -1;
        // 1 reads the settings store T3DS; 2 reads the game store T3DR.
        SaveData.loadState(1);
        SaveData.loadState(2);
        assertEquals(1, GameResources.languageIndex);
        assertTrue(SoundPlayer.enabled);
        assertTrue(GameState.invertedControls);
        assertEquals(lives, GameState.lives);
        assertEquals(level, GameState.level);
        assertEquals(points, GameState.score);
        assertEquals(distance, GameState.distanceMeters);

        // a save replaces the record; settings without a game give no game to continue
        SaveData.saveState(1);
        RecordStore settings = RecordStore.openRecordStore("T3DS", false);
        assertEquals(1, settings.getNumRecords());
        settings.closeRecordStore();
        RecordStore.deleteRecordStore("T3DR");
        SaveData.loadState(2);
        assertEquals(0, GameState.lives);
    }
}
