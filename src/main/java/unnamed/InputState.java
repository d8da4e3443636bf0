/*
 * Tracks keyboard and pointer input in static fields that the rest of the game reads. pressKey and
 * releaseKey set and clear bits in keyState. Fixed device codes use the low bits 0x1 to 0x80, and
 * the codes configured in KeyConfig use 0x100 to 0x1000. Queries such as isUp OR each pair, so
 * either key of a pair counts. Pointer callbacks swap the coordinates when the canvas width is not
 * 240, then set flags and positions. pointerDown, pointerEvent, dragged and keyHandled stay set
 * until resetAll clears them.
 */
package unnamed;

import com.renrolia.tunel3d.main.Tunnel3DMidlet;

/**
 * Input manager.
 * Key states are kept as bit flags in an integer, pointer state in flags and coordinates.
 * This enables both the pointer and keyboard to control the game.
 */
public final class InputState {
    /** Pointer debug messages */
    private static String[] messages;
    /** <code>true</code> if this device supports pointer events */
    public static boolean hasPointer;
    /** Last pointer position */
    private static int lastX;
    /** Last pointer position */
    private static int lastY;
    /** <code>true</code> if the pointer has been released */
    public static boolean released;
    /** <code>true</code> if the pointer has been pressed */
    public static boolean pointerDown;
    /** <code>true</code> from a press until its release */
    public static boolean pointerHeld;
    /** <code>true</code> if the pointer is dragged */
    public static boolean dragged;
    /** Pointer event flag */
    public static boolean pointerEvent;
    /** Pointer event pressed flag */
    public static boolean pointerPressed;
    /** Event pointer X position */
    public static int pointerX;
    /** Event pointer Y position */
    public static int pointerY;
    /** Keyboard pressed key handled protection */
    public static boolean keyHandled;
    /** Internal flag - unused */
    private static boolean flag;
    /** Mode constants */
    private static byte modeIdle;
    private static byte modeLeft;
    private static byte modeRight;
    private static byte modeUp;
    private static byte modeDown;
    /** Fix time - unused */
    private static long fixTime;
    /** Keyboard state */
    private static int keyState;


    static {
        // Holds twenty entries, and in the code here only index 0 is ever written, by pressAt.
        messages = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        hasPointer = false;

        modeIdle = 0;
        modeLeft = 1;
        modeRight = 2;
        modeUp = 3;
        modeDown = 4;
        fixTime = 100L;
        keyState = 0;
    }


    
    //*******************//
    // Pointer           //
    //*******************//
    
    
    /**
     * Initializes the input system.
     */
    public static void initPointer() {
        flag = false;
        // Pointer input is enabled only when the canvas reports both press/release events and
        // motion events.
        hasPointer = Tunnel3DMidlet.ms_vMain.hasPointerEvents() && Tunnel3DMidlet.ms_vMain.hasPointerMotionEvents();
    }

    public static void tickPointer() {
    }
    

    public static void clearPointer() {
    }

    
    //***************************//
    // Keyboard                  //
    //***************************//
    
    
    public static void pressKey(int code) {
        // Each fixed code maps to one low bit, so the switch sets at most one of 0x1, 0x2, 0x4,
        // 0x8 or 0x10.
        switch (code) {
            case -1: {
                keyState |= 0x1;
                break;
            }
            case -6: {
                keyState |= 0x2;
                break;
            }
            case -2: {
                keyState |= 0x4;
                break;
            }
            case -5: {
                keyState |= 0x8;
                break;
            }
            case -20: {
                keyState |= 0x10;
                break;
            }
        }

        // These are separate ifs rather than else branches, so a configured code that equals a
        // fixed code sets both bits; if KeyConfig.keyUp were -1, a press would set 0x1 and 0x100.
        if (code == KeyConfig.keyUp) {
            keyState |= 0x100;
        }
        if (code == KeyConfig.keyDown) {
            keyState |= 0x200;
        }
        if (code == KeyConfig.keyLeft) {
            keyState |= 0x400;
        }
        if (code == KeyConfig.keyRight) {
            keyState |= 0x800;
        }
        if (code == KeyConfig.keyFire) {
            keyState |= 0x1000;
        }
        // Bits 0x20 and 0x40 are the ones tested by isSoftLeft and isSoftRight.
        if (code == -21) {
            keyState |= 0x20;
        }
        if (code == -22) {
            keyState |= 0x40;
        }
        if (code == -8) {
            keyState |= 0x80;
        }
        // Code -8 sets two bits at once, 0x80 and 0x2000, and releaseKey clears both together.
        if (code == -8) {
            keyState |= 0x2000;
        }

        // Set on every press, even for a code that matched no bit, and cleared only by resetAll.
        keyHandled = true;
    }

    /**
     * Mirrors pressKey bit for bit but leaves keyHandled as it is.
     */
    public static void releaseKey(int code) {
        switch (code) {
            case -1: {
                keyState &= ~0x1;
                break;
            }
            case -6: {
                keyState &= ~0x2;
                break;
            }
            case -2: {
                keyState &= ~0x4;
                break;
            }
            case -5: {
                keyState &= ~0x8;
                break;
            }
            case -20: {
                keyState &= ~0x10;
                break;
            }
        }

        if (code == KeyConfig.keyUp) {
            keyState &= ~0x100;
        }
        if (code == KeyConfig.keyDown) {
            keyState &= ~0x200;
        }
        if (code == KeyConfig.keyLeft) {
            keyState &= ~0x400;
        }
        if (code == KeyConfig.keyRight) {
            keyState &= ~0x800;
        }
        if (code == KeyConfig.keyFire) {
            keyState &= ~0x1000;
        }
        if (code == -21) {
            keyState &= ~0x20;
        }
        if (code == -22) {
            keyState &= ~0x40;
        }
        if (code == -8) {
            keyState &= ~0x80;
        }
        if (code == -8) {
            keyState &= ~0x2000;
        }
    }

    public static boolean isUp() {
        // Either the configured up bit 0x100 or the fixed bit 0x1 makes this true.
        if ((keyState & 0x100 | keyState & 0x1) != 0x0) {
            return true;
        }
        return false;
    }

    public static boolean isDown() {
        if ((keyState & 0x200 | keyState & 0x2) != 0x0) {
            return true;
        }
        return false;
    }

    public static boolean isLeft() {
        if ((keyState & 0x400 | keyState & 0x4) != 0x0) {
            return true;
        }
        return false;
    }

    public static boolean isRight() {
        if ((keyState & 0x800 | keyState & 0x8) != 0x0) {
            return true;
        }
        return false;
    }

    public static boolean isFire() {
        if ((keyState & 0x1000 | keyState & 0x10) != 0x0) {
            return true;
        }
        return false;
    }

    public static boolean isSoftLeft() {
            // True only when 0x20 is the sole bit set among 0x20 and the four low direction bits;
            // keyState 0x21 gives 0x21, not 0x20, so it is false, while bits 0x10 and 0x80 and
            // above are ignored.
            if ((keyState & 0x20 | keyState & 0x1 | keyState & 0x2 | keyState & 0x4 | keyState & 0x8) == 0x20) {
                return true;
            }
            return false;
    }

    public static boolean isSoftRight() {
            // Same rule as isSoftLeft, with 0x40 as the bit that must stand alone.
            if ((keyState & 0x40 | keyState & 0x1 | keyState & 0x2 | keyState & 0x4 | keyState & 0x8) == 0x40) {
                return true;
            }
            return false;
    }

    
    //******************//
    // Pointer events   //
    //******************//
    
    
    public static void onPointerPressed(final int x, final int y) {
        // On a canvas whose width is not 240, the point is mapped to (240 - y, x); a raw press at
        // (10, 50) becomes (190, 10).
        if (Tunnel3DMidlet.ms_vMain.getWidth() != 240) {
            pressAt(240 - y, x);
            return;
        }
        pressAt(x, y);
    }

    private static void pressAt(final int x, final int y) {
        pointerEvent = true;
        pointerHeld = true;
        pointerX = x;
        pointerY = y;
        // Movement is measured from the last release position, not the last press; a move of more
        // than 7 pixels on either axis clears dragged and writes the debug message.
        if (hasPointer && (x - lastX > 7 || x - lastX < -7 || y - lastY > 7 || y - lastY < -7)) {
            dragged = false;
            messages[0] = new StringBuffer().append("pointer dragged in pos ").append(x).append(",").append(y).toString();
        }
    }

    /**
     * The release handler calls releaseAt, which sets pointerDown and saves the last position.
     * released ends up true.
     */
    public static void onPointerReleased(final int x, final int y) {
        if (Tunnel3DMidlet.ms_vMain.getWidth() != 240) {
            releaseAt(240 - y, x);
        } else {
            releaseAt(x, y);
        }
        released = true;
    }

    /**
     * Only the release path updates lastX and lastY, which getPointerPosition reports.
     */
    private static void releaseAt(final int pointerX, final int pointerY) {
        pointerDown = true;
        pointerHeld = false;
        pointerPressed = true;
        InputState.pointerX = pointerX;
        InputState.pointerY = pointerY;
        released = false;
        lastX = pointerX;
        lastY = pointerY;
    }

    public static void onPointerDragged(final int x, final int y) {
        if (Tunnel3DMidlet.ms_vMain.getWidth() != 240) {
            dragAt(240 - y, x);
        } else {
            dragAt(x, y);
        }
        released = false;
    }

    /**
     * Unlike releaseAt, this leaves lastX and lastY unchanged.
     */
    private static void dragAt(final int pointerX, final int pointerY) {
        dragged = true;
        pointerPressed = false;
        InputState.pointerX = pointerX;
        InputState.pointerY = pointerY;
        released = false;
    }

    public static void clearPointerEvent() {
        released = false;
    }

    /**
     * The array needs at least two elements; it gets -1, -1 when no release has happened since the
     * last resetAll.
     */
    public static void getPointerPosition(final int[] array) {
        if (pointerDown) {
            array[0] = lastX;
            array[1] = lastY;
            return;
        }
        array[0] = (array[1] = -1);
    }

    /**
     * The rect array is indexed by X, Y, WIDTH and HEIGHT and needs four elements; with {10, 20,
     * 30, 40}, (40, 60) is inside and (41, 60) is not.
     */
    public static boolean contains(final int x, final int y, final int[] rect) {
        boolean b = true;
        // The edges count as inside: x from rect[0] to rect[0]+width, both included.
        if (x < rect[X] || x > rect[X] + rect[WIDTH] || y < rect[Y] || y > rect[Y] + rect[HEIGHT]) {
            b = false;
        }
        return b;
    }
   

    /**
     *  Index of the X coordinate in a rectangle array.
     */
    public static int X = 0;
    /**
     *  Index of the Y coordinate in a rectangle array.
     */
    public static int Y = 1;
    /**
     *  Index of the width in a rectangle array.
     */
    public static int WIDTH = 2;
    /**
     *  Index of the height in a rectangle array.
     */
    public static int HEIGHT = 3;


    /**
     * keyState, released and pointerHeld are not touched, so keys that are still held stay
     * reported.
     */
    public static void resetAll() {
        pointerDown = false;
        pointerEvent = false;
        dragged = false;
        keyHandled = false;
    }


    /**
     * Only the four fixed-code direction bits 0x1 to 0x8 are cleared, and only on pointer devices;
     * the bits set by configured keys remain.
     */
    public static void clearDirectionKeys() {
        if (hasPointer) {
            keyState &= ~0xf;
        }
    }
}
