package unnamed;

import com.renrolia.tunel3d.main.Tunnel3DMidlet;

import org.microemu.app.Headless;

/**
 * Starts the game headless, as the phone does, and plays it through the canvas's key and pointer
 * events. Key codes are the game's layout: up -1, down -6, left -2, right -5, fire -20, soft keys
 * -21 and -22.
 */
final class GameDriver {
    /**
     * Negative codes, so they never clash with the letter codes CustomKeysTest sends.
     */
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;

    static void start(String device) {
        start(device, "emulator/tunnel3D.jad");
    }

    static void start(String device, String jad) {
        // The system class loader gives the tests the same static fields the game writes.
        Headless.main(new String[] { "--usesystemclassloader", "--device", "device/" + device, "--propertiesjad", jad,
                "com.renrolia.tunel3d.main.Tunnel3DMidlet" });
    }

    /** Waits up to ms for the game to reach state, and tells whether it did. */
    static boolean waitState(int state, long ms) {
        long end = System.currentTimeMillis() + ms;
        // Polls every 20 ms. A timeout is returned as false so the caller decides whether it
        // fails.
        while (GameState.gameState != state && System.currentTimeMillis() < end) {
            sleep(20);
        }
        // Checked again after the loop, so a state reached right at the deadline counts.
        return GameState.gameState == state;
    }

    /** From the start to the main menu: splash, language (English), sound (No). */
    static void toMainMenu(String device) {
        toMainMenu(device, false);
    }

    static void toMainMenu(String device, boolean sound) {
        start(device);
        // Waits here are not asserted; a missed state shows in the caller's next wait or assert.
        waitState(10, 6000);
        // Right selects English (language 1); FIRE confirms.
        key(RIGHT);
        key(FIRE);
        waitState(11, 2000);
        if (sound) {
            // DOWN moves the sound question to Yes; without it FIRE answers No.
            key(DOWN);
        }
        key(FIRE);
        waitState(2, 2000);
    }

    /** From the main menu through Play and its first entry (Continue, or New game) into play. */
    static void play() {
        key(FIRE);
        waitState(6, 2000);
        key(FIRE);
        // Longer wait: entering play loads the run.
        waitState(7, 4000);
    }

    /** From play through the pause menu's Main menu and its Yes back to the main menu. */
    static void leaveRun() {
        key(SOFT_RIGHT);
        waitState(9, 2000);
        // The pause menu's Main menu entry is reached with UP, then three DOWNs. State 14 confirms
        // it, and DOWN and FIRE pick Yes.
        key(UP);
        for (int i = 0; i < 3; ++i) {
            key(DOWN);
        }
        key(FIRE);
        waitState(14, 2000);
        key(DOWN);
        key(FIRE);
        waitState(2, 2000);
    }

    /** The state of the music player. */
    static int playerState() {
        javax.microedition.media.Player player = (javax.microedition.media.Player) field(SoundPlayer.class, "player");
        // 0 when no player exists, which is also the MMAPI value of a closed Player.
        return player == null ? 0 : player.getState();
    }

    static RotaryMeter rotary() {
        return (RotaryMeter) field(GameController.class, "rotary");
    }

    /** Holds a key across a few passes of the game loop. */
    static void key(int code) {
        // The 250 ms hold spans several loop passes, and the 100 ms gap keeps the next key a
        // separate press.
        hold(code, 250);
        sleep(100);
    }

    static void hold(int code, long ms) {
        Tunnel3DMidlet.ms_vMain.keyPressed(code);
        sleep(ms);
        Tunnel3DMidlet.ms_vMain.keyReleased(code);
    }

    static void tap(int x, int y) {
        Tunnel3DMidlet.ms_vMain.pointerPressed(x, y);
        sleep(30);
        Tunnel3DMidlet.ms_vMain.pointerReleased(x, y);
        sleep(150);
    }

    /** A private static field of the game, read where no public member shows it. */
    static Object field(Class owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Unchecked, so tests need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }
}
