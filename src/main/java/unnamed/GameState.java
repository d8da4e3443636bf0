/*
 * Runs the whole game on one full-screen canvas. A thread loop polls input, steps a byte-coded
 * screen state, requests a repaint and paces itself at frameInterval milliseconds. Key and pointer
 * callbacks feed InputState, and the poll helpers turn that into the flags actionReady, tapPending
 * and cancelPending, which each screen's handler reads; all three are cleared before the
 * per-screen update step. Screens change mainly through enterState, which reloads images, lays out
 * the menu with layoutState, picks the soft keys with updateSoftKeys and only then publishes the
 * new code. paint draws the current screen into a 240×300 back buffer from the same static fields
 * the loop writes, and then copies it to the display.
 */
package unnamed;

import com.renrolia.tunel3d.main.Tunnel3DMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameState extends Canvas implements Runnable {

    /**
     * Off-screen image that every screen is drawn into; paint copies it to the real display in one
     * call at the end.
     */
    private static Image backBuffer;
    /**
     * Counts loop passes; it is stepped once at the end of each pass.
     */
    private static int frameCounter;
    /**
     * Whole frame intervals that have elapsed since the scheduled frame time, clamped to the range
     * 1 to 5 by the pacing code at the end of each pass.
     */
    public static int frameDelta;
    private static long lastFrameTime;
    /**
     * Scheduled start time in milliseconds of the next pass. It also drives the soft key bobbing
     * in paint, so that the bob follows game time rather than paint calls.
     */
    public static long nextFrameTime;
    /**
     * Length of one pass in milliseconds (20 passes a second). The splash timer and the end-of-run
     * countdowns are decremented by this amount.
     */
    private static int frameInterval = 50;
    /**
     * Receives the pointer position from InputState.getPointerPosition, x at index 0 and y at
     * index 1; -1 before the first reading.
     */
    private static int[] pointerCoords = new int[]{-1, -1};
    /**
     * Code of the screen in use. enterState sets it to 22 while it rebuilds the next screen, and
     * the loop and paint have no case for 22.
     */
    public static byte gameState;
    /**
     * Screen to return to from a sub-screen. The language screen also reads it to tell the
     * first-run path (0) from the options path (3).
     */
    private static byte nextState;
    /**
     * Guards the one-time placement of the play soft keys, which needs the soft key images to be
     * loaded.
     */
    private static boolean layoutComputed = false;
    private static int cornerKeyX;
    /**
     * Centre y of both soft keys during play; the left key is centred at hudKeyX and the right one
     * at 240 - hudKeyX.
     */
    private static int hudKeyY;
    private static int hudKeyX;
    /**
     * Image id of the right soft key (see imageForId), or 0 when hidden. Handlers act on
     * cancelPending only while this is nonzero.
     */
    private static byte hudOverlayId = 0;
    /**
     * Image id of the left soft key, or 0 when hidden. Handlers act on tapPending only while this
     * is nonzero, which is why pointer devices get 0 on menus where a row touch confirms.
     */
    private static byte hudImageId = 0;
    /**
     * Touch rectangles hold x at index 0 and y, width and height at InputState.Y, WIDTH and
     * HEIGHT. A is the left soft key area and B the right one, both set once in enterState.
     */
    private static int[] touchZoneA = new int[4];
    private static int[] touchZoneB = new int[4];
    /**
     * Zones C, D and E are the previous, next and confirm areas of the language screen, rebuilt by
     * layoutState each time it is laid out.
     */
    private static int[] touchZoneC = new int[4];
    private static int[] touchZoneD = new int[4];
    private static int[] touchZoneE = new int[4];
    /**
     * Set by the left soft key or a touch in zone A during a pass, and cleared after the handlers
     * have run.
     */
    private static boolean tapPending;
    private static boolean cancelPending;
    /**
     * Language index shown on the language screen and passed as the language to menu row labels.
     * Other screens copy languageIndex into it before opening the language screen.
     */
    private static byte selectedItem;
    /**
     * Position in GameResources.languageOrder of the language shown on the language screen; it
     * wraps at languageTotal.
     */
    private static int itemCursor;
    private static int scratchCounter = 0;
    /**
     * Guards the one-time metrics block in enterState; font and image sizes are read only on the
     * first transition.
     */
    private static boolean hudLayoutDone = false;
    /**
     * One and a half times the vertical arrow sprite's size; used as the menu's scroll offset and
     * to place the scroll arrows.
     */
    private static int pageWidth;
    private static int pageHeight;
    /**
     * Vertical offset that centres a single font line inside a menu row: half of the row height
     * minus the font height.
     */
    private static int rowInset;
    /**
     * Y of the five text lines on the state 5 screen, spaced two dialog lines apart; computed when
     * that screen is entered.
     */
    private static int menuRowY1;
    private static int menuRowY2;
    private static int menuRowY3;
    private static int menuRowY4;
    private static int menuRowY5;
    private static int menuRowCount = 5;
    /**
     * Ends the loop; the shutdown code after the loop then saves and destroys the application.
     */
    private static boolean exitRequested = false;
    // set by hideNotify during play; the loop opens the pause menu on its own thread
    private static boolean hidePending = false;
    /**
     * Shared text blocks. Indices 0 up to the menu size hold row labels; 5 is the header or status
     * line, 6 the scrolling banner, and 7 to 10 extra lines such as the end-of-run messages.
     */
    public static SpriteTextBlock[] uiItems;
    /**
     * Default menu row width in pixels, also used to offset the language arrows.
     */
    private static int menuSpacing = 120;
    /**
     * Half the dialog font height, used as a margin on the state 4 text screen.
     */
    private static int textHalfHeight;
    /**
     * Committed level of each of the three upgrades, from 1 to 10. Index 0 follows speedUpgrades,
     * 1 forceUpgrades and 2 brakeUpgrades. Each level draws a tenth of the bar width.
     */
    private static int[] statBase = new int[]{1, 1, 1};
    /**
     * Points placed on each upgrade on the upgrade screen that are not yet applied. Every pending
     * point has been taken from score and is refunded on cancel or decrease.
     */
    private static int[] statPending = new int[]{0, 0, 0};
    /**
     * Set when fire is pressed on a menu or a menu row is touched; confirms Menu.current in the
     * same pass.
     */
    private static boolean actionReady = false;
    /**
     * True once the no-lives message has started its countdown; the play HUD then shows uiItems[7]
     * centred.
     */
    private static boolean gameOverShown = false;
    private static boolean resultsShown = false;
    /**
     * Top y of the main menu, just under the title image and the ship image.
     */
    private static int footerY;
    /**
     * Top y of the header panel on the framed menu screens.
     */
    private static int titleY;
    private static int spareCounterA = 0;
    private static int spareCounterB = 0;
    /**
     * Run statistics, copied from GameController on every play update and passed back to
     * GameController.start when loading begins.
     */
    public static int level = 1;
    public static int lives = 3;
    public static int score;
    public static int speedUpgrades;
    public static int forceUpgrades;
    public static int brakeUpgrades;
    public static int distanceMeters;
    /**
     * Time spent on the splash screen; after 3000 ms (60 passes at 50 ms) the game moves on.
     */
    private static int elapsedMs = 0;
    /**
     * Milliseconds left before leaving play after a run ends with or without lives; set to 2000,
     * i.e. 40 passes.
     */
    private static int countdownMs = 0;
    /**
     * Y at which the lower background is drawn; it equals the title image height.
     */
    private static int backgroundHeight;
    /**
     * Current vertical offset of the bobbing left soft key during play, and its largest reach in
     * pixels.
     */
    private static float bobOffset;
    private static float bobScale;
    /**
     * Set when a run ends with lives left; from then on drawFrame adds the planet frame image to
     * the menu screens.
     */
    public static boolean runCompleted;
    /**
     * Rectangle of the description banner on the upgrade screen, with the same index layout as the
     * touch zones.
     */
    private static int[] descriptionArea = new int[4];
    /**
     * Menu.index at the last banner restart; paint restarts the banner when the selection differs.
     */
    private static int lastSelectedIndex = 0;
    public static boolean invertedControls;
    public static boolean hintsShown;
    /**
     * Steering thresholds for pointer play: x below lanePosMin or above lanePosMax and y below
     * lanePosLow or above lanePosHigh press a direction.
     */
    private static int lanePosMin;
    private static int lanePosMax;
    private static int lanePosLow;
    private static int lanePosHigh;
    /**
     * True while play is suspended by the pause menu, the sound screen or the upgrade screen;
     * showNotify does not resume sound while it is set.
     */
    public static boolean paused = false;
    /**
     * Wrap width for panel header text, leaving room for two corner images.
     */
    private static int panelX;
    /**
     * Screen entered after the splash (or after the first language choice); set to 11, the sound
     * on/off screen.
     */
    private static byte defaultActionId;
    /**
     * Direction sequence for the state 5 screen; each value selects the touch band or key that the
     * loop's state 5 case checks.
     */
    private static int[] stepPattern = new int[]{0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
    private static int stepIndex;
    private static boolean stepSequenceDone = false;
    public static boolean spareFlag2 = false;
    /**
     * Base menu row height from enterState. The upgrade screen enlarges Menu.rowHeight, and both
     * of its exits restore it from this value.
     */
    private static int itemHeight;
    /**
     * True until the first choice on the sound screen; until then cancel cannot leave it, so one
     * option must be picked.
     */
    private static boolean firstEntry = true;
    /**
     * Set by layoutState for the upgrade screen when all three rows do not fit; the screen then
     * shows one row at a time with vertical arrows.
     */
    public static boolean scrollMode = false;
    /**
     * Centre y of the header panel, written by drawPanel; the header text is centred on it, so
     * drawPanel must run first.
     */
    private static int textBaseY;
    /**
     * Time of the previous state 4 paint, used to compute how far the banner scrolls per paint.
     */
    private static long lastScrollTime = System.currentTimeMillis();
    private static boolean spareFlag3 = false;
    /**
     * Last code passed to layoutState.
     */
    public static int currentStateCode;

    public GameState() {
        this.setFullScreenMode(true);
        // All screens are drawn at a fixed 240×300 and copied out by paint, rotated when the
        // canvas is not 240 wide.
        backBuffer = Image.createImage(240, 300);

        // languageCount is the three fixed entries plus one per script flag. The fills below write
        // at languageTotal after it has been stepped once, so the array is filled exactly
        // only when languageTotal starts at 2. Afterwards it equals the array length and
        // serves as the number of selectable languages.
        int languageCount = GameResources.languageTotal;
        if (SpriteTextBlock.drawsBengali) {
            ++languageCount;
        }

        if (SpriteTextBlock.drawsArabic) {
            ++languageCount;
        }

        if (SpriteTextBlock.drawsCyrillic) {
            ++languageCount;
        }
        languageCount++;
        // Slots 0 to 2 are fixed; the script-dependent entries 3, 4 and 5 follow in that order
        // when their flags are set.
        GameResources.languageOrder = new int[languageCount];
        GameResources.languageOrder[0] = 0;
        GameResources.languageOrder[1] = 1;
        GameResources.languageOrder[2] = 2;
        GameResources.languageTotal++;
        if (SpriteTextBlock.drawsBengali) {
            GameResources.languageOrder[GameResources.languageTotal] = 3;
            GameResources.languageTotal++;
        }

        if (SpriteTextBlock.drawsArabic) {
            GameResources.languageOrder[GameResources.languageTotal] = 4;
            GameResources.languageTotal++;
        }

        if (SpriteTextBlock.drawsCyrillic) {
            GameResources.languageOrder[GameResources.languageTotal] = 5;
            GameResources.languageTotal++;
        }

        // Thirteen reusable text blocks; menus, headers, banners and HUD numbers all draw through
        // these.
        uiItems = new SpriteTextBlock[13];

        for (int i = 0; i < 13; ++i) {
            uiItems[i] = new SpriteTextBlock();
        }

        // The sound is started with enabled set only for this call, and enabled is then cleared.
        // The sound screen, which the splash leads to, sets it again from the player's choice.
        SoundPlayer.clearFirstPlayer();
        SoundPlayer.enabled = true;
        SoundPlayer.play((byte) 0, true);
        SoundPlayer.enabled = false;
    }

    public final void run() {
        // Key mapping and both saved records are loaded on the game thread before the first frame;
        // the splash images are loaded here too so the first paint has something to show.
        KeyConfig.loadKeyConfig();
        gameState = 0;
        SaveData.loadState(1);
        SaveData.loadState(2);
        GameResources.loadImagesForScreen(0);
        nextFrameTime = System.currentTimeMillis();

        // Each pass runs three phases in order: input handling for the current screen, then the
        // per-screen update, then sound update, repaint request and frame pacing.
        while (!exitRequested) {
            try {
                // Picked up at the top of the pass, so once the pause menu is entered its own
                // handler runs in this same pass.
                if (hidePending) {
                    hidePending = false;
                    if (gameState == 7) {
                        enterState((byte) 9);
                        GameResources.loadTexts(0);
                    }
                }
                // Input phase. Most menu screens run the same four polls: keys move the selection,
                // a row touch confirms, soft keys set tapPending or cancelPending, and soft key
                // touches do the same. Each case then reads Menu.current to choose the target.
                switch (gameState) {
                    // Main menu: its four entries lead to the pre-play menu, the options menu, the
                    // scrolling text screen and the sequence screen, each returning to 2
                    // afterwards.
                    case 2:
                        pollSelectionInput();
                        pollPressInput();
                        pollActionInput();
                        pollSoftKeyTouch();
                        if (actionReady || tapPending && hudImageId != 0) {
                            switch (Menu.current) {
                                case 0:
                                    nextState = 2;
                                    enterState((byte) 6);
                                    break;
                                case 1:
                                    // The options menu may open the language screen, which starts
                                    // from the current language.
                                    selectedItem = GameResources.languageIndex;
                                    nextState = 2;
                                    enterState((byte) 3);
                                    break;
                                case 2:
                                    nextState = 2;
                                    enterState((byte) 4);
                                    break;
                                case 3:
                                    nextState = 2;
                                    enterState((byte) 5);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // The right soft key on the main menu shows image 4 and opens the exit
                        // confirmation.
                        if (cancelPending && hudOverlayId != 0) {
                            nextState = 2;
                            enterState((byte) 17);
                        }
                        break;
                    // Options menu: its entries open the sound screen, the language screen and the
                    // control screen.
                    case 3:
                        pollSelectionInput();
                        pollPressInput();
                        pollActionInput();
                        pollSoftKeyTouch();
                        if (actionReady || tapPending && hudImageId != 0) {
                            switch (Menu.current) {
                                case 7:
                                    nextState = 3;
                                    enterState((byte) 11);
                                    break;
                                case 8:
                                    nextState = 3;
                                    enterState((byte) 10);
                                    // Copied after enterState, so selectedItem is set again here
                                    // for the language screen as reached through the options menu.
                                    selectedItem = GameResources.languageIndex;
                                    break;
                                case 48:
                                    nextState = 3;
                                    enterState((byte) 21);
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (cancelPending && hudOverlayId != 0) {
                            enterState((byte) 2);
                        }
                        break;
                    // Scrolling text screen; it has no menu, and only the left soft key returns to
                    // the main menu.
                    case 4:
                        pollActionInput();
                        pollSoftKeyTouch();
                        if (tapPending && hudImageId != 0) {
                            enterState((byte) 2);
                        }
                        break;
                    case 5:
                        // entering the direction sequence reveals the credits
                        if (!stepSequenceDone) {
                            // Each correct input advances stepIndex by one, and a wrong input is
                            // ignored rather than resetting progress. Touch bands: top (x 60–180,
                            // y 0–100) is step 0, bottom (x 60–180, y 200–300) is step 1, left (x
                            // 0–80, y 75–225) is step 2 and right (x 160–240, y 75–225) is step 3.
                            // Down, up, left and right match steps 0 to 3.
                            InputState.getPointerPosition(pointerCoords);
                            if (InputState.pointerDown) {
                                // The stepPattern[stepIndex] test makes a touch count only when it
                                // lands in the band the current step needs. Example: at stepIndex
                                // 2 (value 2) a touch at x 40, y 150 advances to 3, and a touch in
                                // the top band does nothing.
                                if (pointerCoords[0] > 60 && pointerCoords[0] < 180 && pointerCoords[1] > 0 && pointerCoords[1] < 100 && stepPattern[stepIndex] == 0) {
                                    if (stepIndex < stepPattern.length) {
                                        stepIndex++;
                                    }
                                } else if (pointerCoords[0] > 60 && pointerCoords[0] < 180 && pointerCoords[1] > 200 && pointerCoords[1] < 300 && stepPattern[stepIndex] == 1) {
                                    if (stepIndex < stepPattern.length) {
                                        stepIndex++;
                                    }
                                } else if (pointerCoords[0] > 0 && pointerCoords[0] < 80 && pointerCoords[1] > 75 && pointerCoords[1] < 225 && stepPattern[stepIndex] == 2) {
                                    if (stepIndex < stepPattern.length) {
                                        stepIndex++;
                                    }
                                } else if (pointerCoords[0] > 160 && pointerCoords[0] < 240 && pointerCoords[1] > 75 && pointerCoords[1] < 225 && stepPattern[stepIndex] == 3
                                        && stepIndex < stepPattern.length) {
                                    stepIndex++;
                                }
                            } else if (InputState.keyHandled && InputState.isDown() && stepPattern[stepIndex] == 0) {
                                if (stepIndex < stepPattern.length) {
                                    stepIndex++;
                                }
                            } else if (InputState.keyHandled && InputState.isUp() && stepPattern[stepIndex] == 1) {
                                if (stepIndex < stepPattern.length) {
                                    stepIndex++;
                                }
                            } else if (InputState.keyHandled && InputState.isLeft() && stepPattern[stepIndex] == 2) {
                                if (stepIndex < stepPattern.length) {
                                    stepIndex++;
                                }
                            } else if (InputState.keyHandled && InputState.isRight() && stepPattern[stepIndex] == 3 && stepIndex < stepPattern.length) {
                                stepIndex++;
                            }
                            if (stepIndex == stepPattern.length) {
                                stepSequenceDone = true;
                            }
                        }

                        // The left soft key both leaves the screen and rewinds the sequence, so
                        // the next visit starts from the first step with the normal text shown.
                        pollActionInput();
                        pollSoftKeyTouch();
                        if (tapPending) {
                            stepSequenceDone = false;
                            stepIndex = 0;
                        }

                        if (tapPending && hudImageId != 0) {
                            enterState((byte) 2);
                        }
                        break;
                    // Pre-play menu. With no lives it has one entry, which starts a fresh run and
                    // goes to loading (15). Otherwise one entry continues the current run through
                    // loading and the other asks for confirmation (13) before starting over.
                    case 6:
                        pollSelectionInput();
                        pollPressInput();
                        pollActionInput();
                        pollSoftKeyTouch();
                        if (actionReady || tapPending && hudImageId != 0) {
                            if (lives == 0) {
                                switch (Menu.current) {
                                    case 6:
                                        nextState = 6;
                                        // GameController.pause follows the reset so the controller
                                        // stays still until loading reaches stage 3 and restarts
                                        // it.
                                        resetGameStats();
                                        GameController.pause();
                                        enterState((byte) 15);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                switch (Menu.current) {
                                    case 5:
                                        nextState = 6;
                                        enterState((byte) 15);
                                        break;
                                    case 6:
                                        nextState = 6;
                                        enterState((byte) 13);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        if (cancelPending && hudOverlayId != 0) {
                            nextState = 6;
                            enterState((byte) 2);
                        }
                        break;
                    // Play screen. Soft keys and pointer steering are handled here, and
                    // GameController.handleInput then consumes the resulting key state.
                    case 7:
                        pollActionInput();
                        pollSoftKeyTouch();
                        // A fresh press only clears the synthetic direction keys, so a tap on a
                        // soft key does not also steer. Steering starts from the next pass while
                        // the pointer is held.
                        if (InputState.hasPointer) {
                            if (InputState.pointerDown) {
                                InputState.clearDirectionKeys();
                            } else if (InputState.pointerHeld) {
                                InputState.clearDirectionKeys();
                                // steering by touching outside the soft key zones
                                if (InputState.pointerHeld && !InputState.contains(InputState.pointerX, InputState.pointerY, touchZoneA)
                                        && !InputState.contains(InputState.pointerX, InputState.pointerY, touchZoneB)) {
                                    // Horizontal and vertical checks are independent, so a touch
                                    // in a corner presses two keys. Example with touchZoneA at y
                                    // 265: lanePosLow is 88 and lanePosHigh 176, so a hold at (50,
                                    // 200) presses both -2 and -6.
                                    if (InputState.pointerX < lanePosMin) {
                                        InputState.pressKey(-2);
                                    } else if (InputState.pointerX > lanePosMax) {
                                        InputState.pressKey(-5);
                                    }
                                    if (InputState.pointerY < lanePosLow) {
                                        InputState.pressKey(-1);
                                    } else if (InputState.pointerY > lanePosHigh) {
                                        InputState.pressKey(-6);
                                    }
                                }
                            }
                        }
                        // Left soft key: in phase 0 the run is paused and the upgrade screen (18)
                        // opens. In phases 1 and 2 it sets advanceReady and leaves the state
                        // unchanged.
                        if (tapPending && hudImageId != 0) {
                            switch (GameController.phase) {
                                case 0:
                                    GameController.pause();
                                    enterState((byte) 18);
                                    break;
                                case 1:
                                case 2:
                                    GameController.advanceReady = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Right soft key opens the pause menu only in phase 0. Sound is paused and
                        // paused is set, so showNotify will not restart sound while the menu is
                        // up.
                        if (cancelPending && hudOverlayId != 0) {
                            switch (GameController.phase) {
                                case 0:
                                    GameController.pause();
                                    paused = true;
                                    SoundPlayer.pause();
                                    enterState((byte) 9);
                                    break;
                                default:
                                    break;
                            }
                        }
                        GameController.handleInput();
                        break;
                    // Pause menu: resume, restart with confirmation, the sound screen, or quit to
                    // the main menu with confirmation.
                    case 9:
                        pollSelectionInput();
                        pollPressInput();
                        pollActionInput();
                        pollSoftKeyTouch();
                        // Nothing is chosen this pass unless fire, a row press or the shown left
                        // soft key confirmed.
                        if (!actionReady && (!tapPending || hudImageId == 0)) {
                            break;
                        }
                        switch (Menu.current) {
                            case 5:
                                // The order matters: paused and sound are restored first, and
                                // enterState(7) rebuilds the play soft keys from the controller
                                // phase before the controller resumes.
                                paused = false;
                                SoundPlayer.resume();
                                enterState((byte) 7);
                                GameController.resume();
                                break;
                            case 6:
                                nextState = 9;
                                enterState((byte) 20);
                                break;
                            case 7:
                                nextState = 9;
                                enterState((byte) 11);
                                break;
                            case 15:
                                nextState = 9;
                                enterState((byte) 14);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Language screen with one visible row. Left and right (or touches in zones C
                    // and D) step through languageOrder, and fire or zone E confirms.
                    case 10: {
                        boolean confirm = false;
                        boolean next = false;
                        boolean previous = false;
                        // Before any language is set, the label is rebuilt each pass in the
                        // candidate's own language, so the text is readable whichever script it
                        // uses.
                        if (GameResources.languageIndex == -1) {
                            uiItems[0].setText(GameResources.textStrings[27 + selectedItem], GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), selectedItem);
                        }
                        if (InputState.keyHandled && InputState.isLeft()) {
                            Menu.selectPrev();
                            InputState.keyHandled = false;
                            previous = true;
                        } else if (InputState.keyHandled && InputState.isRight()) {
                            Menu.selectNext();
                            InputState.keyHandled = false;
                            next = true;
                        } else if (InputState.keyHandled && InputState.isFire()) {
                            confirm = true;
                            InputState.keyHandled = false;
                        }
                        if (InputState.pointerDown && InputState.contains(InputState.pointerX, InputState.pointerY, touchZoneC)) {
                            previous = true;
                        }
                        if (InputState.pointerDown && InputState.contains(InputState.pointerX, InputState.pointerY, touchZoneD)) {
                            next = true;
                        }
                        if (InputState.pointerDown && InputState.contains(InputState.pointerX, InputState.pointerY, touchZoneE)) {
                            confirm = true;
                        }
                        if (Menu.hitTest(InputState.pointerX, InputState.pointerY)) {
                            pollActionInput();
                        }
                        pollActionInput();
                        pollSoftKeyTouch();
                        // resetAll runs first so the key or touch that triggered the step is not
                        // seen again in this pass.
                        if (next) {
                            InputState.resetAll();
                            // Wraps through languageOrder, whose length is languageTotal.
                            // With 5 entries, cursor 4 moves to 0, and stepping back from 0 moves
                            // to 4.
                            itemCursor = (itemCursor + 1) % GameResources.languageTotal;
                            selectedItem = (byte) GameResources.languageOrder[itemCursor];
                            // On the first-run path the choice is applied at once and the screen
                            // relaid out, so the screen's own text switches to the candidate
                            // language. From the options menu (nextState 3) nothing changes until
                            // confirm.
                            if (nextState != 3) {
                                GameResources.languageIndex = selectedItem;
                                GameResources.loadTexts(0);
                                layoutState(gameState);
                            }
                            uiItems[0].setText(GameResources.textStrings[27 + selectedItem], GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), selectedItem);
                        }
                        if (previous) {
                            InputState.resetAll();
                            // Steps back with wrap-around, the mirror of the forward step above.
                            if (--itemCursor < 0) {
                                itemCursor = GameResources.languageTotal - 1;
                            }
                            selectedItem = (byte) GameResources.languageOrder[itemCursor];
                            if (nextState != 3) {
                                GameResources.languageIndex = selectedItem;
                                GameResources.loadTexts(0);
                                layoutState(gameState);
                            }
                            uiItems[0].setText(GameResources.textStrings[27 + selectedItem], GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), selectedItem);
                        }
                        // Confirm. On the first-run path (nextState 0) the game moves on to
                        // defaultActionId with 2 as the return target. From options the language
                        // is applied and the screen rebuilt in place, staying open until cancel.
                        if (confirm || tapPending && hudImageId != 0) {
                            if (nextState == 0) {
                                nextState = 2;
                                enterState(defaultActionId);
                                GameResources.languageIndex = selectedItem;
                                InputState.resetAll();
                            } else {
                                GameResources.languageIndex = selectedItem;
                                GameResources.loadTexts(0);
                                layoutState(gameState);
                                uiItems[0].setText(GameResources.textStrings[27 + selectedItem], GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), selectedItem);
                                InputState.resetAll();
                            }
                        }
                        // Cancel exists only on the options path; selectedItem is reset to the
                        // language in use, dropping the unconfirmed choice.
                        if (cancelPending && hudOverlayId != 0 && nextState == 3) {
                            selectedItem = GameResources.languageIndex;
                            enterState(nextState);
                        }
                        break;
                    }
                    // Sound screen: entry 17 turns sound off and 18 turns it on, and either choice
                    // returns to nextState.
                    case 11:
                        pollSelectionInput();
                        pollPressInput();
                        pollActionInput();
                        pollSoftKeyTouch();
                        if (actionReady || tapPending && hudImageId != 0) {
                            switch (Menu.current) {
                                case 17:
                                    SoundPlayer.enabled = false;
                                    SoundPlayer.pause();
                                    paused = true;
                                    break;
                                case 18:
                                    SoundPlayer.enabled = true;
                                    // Reached from the pause menu (nextState 9), sound is enabled
                                    // but stays paused; the pause menu's resume entry restarts it.
                                    if (nextState != 9) {
                                        paused = false;
                                        SoundPlayer.resume();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            firstEntry = false;
                            enterState(nextState);
                        }

                        if (cancelPending && !firstEntry && hudOverlayId != 0) {
                            enterState(nextState);
                        }
                        break;
                    // Restart confirmation, opened from the pre-play menu (13) or the pause menu
                    // (20); entry 17 goes back and 18 starts a fresh run.
                    case 13:
                    case 20:
                        pollSelectionInput();
                        pollPressInput();
                        pollActionInput();
                        pollSoftKeyTouch();
                        if (actionReady || tapPending && hudImageId != 0) {
                            switch (Menu.current) {
                                case 17:
                                    enterState(nextState);
                                    break;
                                case 18:
                                    // From the pre-play menu the fresh run goes through loading,
                                    // where stage 3 starts the controller with the reset stats.
                                    if (gameState == 13) {
                                        resetGameStats();
                                        paused = false;
                                        GameController.pause();
                                        enterState((byte) 15);
                                        break;
                                    }
                                    // From the pause menu the fresh run skips loading and resumes
                                    // straight into play.
                                    if (gameState == 20) {
                                        resetGameStats();
                                        GameController.resume();
                                        paused = false;
                                        SoundPlayer.resume();
                                        enterState((byte) 7);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (cancelPending && hudOverlayId != 0) {
                            enterState(nextState);
                        }
                        break;
                    // Quit confirmation from the pause menu: entry 18 drops the run view and
                    // returns to the main menu.
                    case 14:
                        pollSelectionInput();
                        pollPressInput();
                        pollActionInput();
                        pollSoftKeyTouch();
                        if (actionReady || tapPending && hudImageId != 0) {
                            switch (Menu.current) {
                                case 17:
                                    enterState(nextState);
                                    break;
                                case 18:
                                    GameResources.releaseImages();
                                    GameResources.loadImagesForScreen(gameState);
                                    // Leaving from the pause menu clears paused and resumes sound,
                                    // since the menu screens do not go through the pause menu's
                                    // own resume.
                                    if (nextState == 9) {
                                        paused = false;
                                        SoundPlayer.resume();
                                    }
                                    enterState((byte) 2);
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (cancelPending && hudOverlayId != 0) {
                            enterState(nextState);
                        }
                        break;
                    // Exit confirmation: entry 17 goes back to the main menu. Entry 18 pauses
                    // sound and ends the loop, and shutdown happens after the loop.
                    case 17:
                        pollSelectionInput();
                        pollPressInput();
                        pollActionInput();
                        pollSoftKeyTouch();
                        if (actionReady || tapPending && hudImageId != 0) {
                            switch (Menu.current) {
                                case 17:
                                    enterState((byte) 2);
                                    break;
                                case 18:
                                    SoundPlayer.pause();
                                    exitRequested = true;
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (cancelPending && hudOverlayId != 0) {
                            enterState((byte) 2);
                        }
                        break;
                    // Upgrade screen. Up and down pick the upgrade, right and left (or touches
                    // beside the bar) move points between score and statPending, the left soft key
                    // asks for confirmation and the right one cancels.
                    case 18: {
                        boolean decrease = false;
                        boolean increase = false;
                        pollSelectionInput();
                        // In scroll mode row presses are not used. Presses on the blinking arrows
                        // above and below the single visible row move the selection instead.
                        if (!scrollMode) {
                            pollPressInput();
                        } else if (InputState.hasPointer && (InputState.pointerEvent || InputState.dragged || InputState.pointerDown)) {
                            // Example: an arrow 16 wide gives a hit column where |120 - x| < 12,
                            // i.e. x from 109 to 131, and each arrow accepts y within 12 pixels of
                            // its centre.
                            boolean inArrowColumn = Math.abs(120 - InputState.pointerX) < GameResources.arrowVerSprite.getWidth() * 3 / 4;
                            boolean onUpArrow = inArrowColumn
                                    && Math.abs((GameResources.arrowVerSprite.getHeight() >> 1) - InputState.pointerY) < GameResources.arrowVerSprite.getHeight() * 3 / 4;
                            int downArrowY = GameResources.arrowVerSprite.getHeight() * 3 / 2 + GameResources.lineSelImage.getHeight()
                                    + (SpriteTextBlock.lineHeightFor(GameResources.languageIndex) << 1) + GameResources.barImages[0].getHeight();
                            boolean onDownArrow = inArrowColumn && Math.abs(downArrowY - InputState.pointerY) < GameResources.arrowVerSprite.getHeight() * 3 / 4;
                            if (inArrowColumn && InputState.pointerDown) {
                                if (onUpArrow) {
                                    Menu.selectPrev();
                                } else if (onDownArrow) {
                                    Menu.selectNext();
                                }
                                // All input is cleared so the press cannot also change a bar, but
                                // pointerDown is restored so pollSoftKeyTouch still sees it.
                                InputState.resetAll();
                                InputState.pointerDown = true;
                            }
                        }
                        pollActionInput();
                        pollSoftKeyTouch();
                        if (InputState.keyHandled && InputState.isRight()) {
                            increase = true;
                            InputState.keyHandled = false;
                        }
                        if (InputState.keyHandled && InputState.isLeft()) {
                            decrease = true;
                            InputState.keyHandled = false;
                        }
                        if (InputState.pointerDown && InputState.pointerY >= Menu.topY && InputState.pointerY <= Menu.bottomY) {
                            // The shifts apply to the whole sums. Example: bar 160 wide and arrow
                            // 16 wide give thresholds (240 - 160 + 16) / 2 = 48 and (240 + 160 -
                            // 16) / 2 = 192, so touches left of 48 decrease and right of 192
                            // increase.
                            if (InputState.pointerX < 240 - GameResources.barImages[0].getWidth() + GameResources.arrowHorSprite.getWidth() >> 1) {
                                decrease = true;
                                InputState.pointerDown = false;
                            } else if (InputState.pointerX > 240 + GameResources.barImages[0].getWidth() - GameResources.arrowHorSprite.getWidth() >> 1) {
                                increase = true;
                                InputState.pointerDown = false;
                            }
                        }
                        // One point per step, only while score remains and the level stays at most
                        // 10. Example: base 3, pending 6 and score 2 give pending 7 and score 1; a
                        // further press stops because 3 + 7 is 10.
                        if (increase && score > 0 && statPending[Menu.index] + statBase[Menu.index] < 10) {
                            statPending[Menu.index]++;
                            score--;
                        }
                        // Decrease gives back only points placed this visit, so committed levels
                        // cannot be lowered.
                        if (decrease && statPending[Menu.index] > 0) {
                            statPending[Menu.index]--;
                            score++;
                        }
                        // layoutState(18) enlarges the rows, so the base row height and gap are
                        // restored before the normal-sized confirmation menu is laid out.
                        if (tapPending && hudImageId != 0) {
                            Menu.rowHeight = itemHeight;
                            if (InputState.hasPointer) {
                                Menu.gapY = Menu.rowHeight >> 1;
                            } else {
                                Menu.gapY = Menu.rowHeight >> 2;
                            }
                            enterState((byte) 19);
                        }
                        if (cancelPending && hudOverlayId != 0) {
                            Menu.rowHeight = itemHeight;
                            if (InputState.hasPointer) {
                                Menu.gapY = Menu.rowHeight >> 1;
                            } else {
                                Menu.gapY = Menu.rowHeight >> 2;
                            }
                            // Cancel refunds every pending point to score before play resumes, so
                            // nothing placed here is kept.
                            for (int i = 0; i < 3; i++) {
                                score += statPending[i];
                                statPending[i] = 0;
                            }
                            enterState((byte) 7);
                            paused = false;
                            GameController.resume();
                        }
                        break;
                    }
                    // Upgrade confirmation: entry 17 goes back with the pending points still
                    // placed, and 18 commits them.
                    case 19:
                        pollSelectionInput();
                        pollPressInput();
                        pollActionInput();
                        pollSoftKeyTouch();
                        if (actionReady || tapPending && hudImageId != 0) {
                            switch (Menu.current) {
                                case 17:
                                    enterState((byte) 18);
                                    break;
                                case 18:
                                    // Committing folds pending into the displayed levels and hands
                                    // the same counts to GameController.applyUpgrades before
                                    // clearing them.
                                    for (int i = 0; i < 3; i++) {
                                        statBase[i] = statBase[i] + statPending[i];
                                    }
                                    GameController.applyUpgrades(statPending[0], statPending[1], statPending[2]);
                                    statPending[0] = 0;
                                    statPending[1] = 0;
                                    statPending[2] = 0;
                                    enterState((byte) 7);
                                    paused = false;
                                    GameController.resume();
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (cancelPending && hudOverlayId != 0) {
                            enterState((byte) 18);
                        }
                        break;
                    case 21:
                        pollSelectionInput();
                        pollPressInput();
                        pollActionInput();
                        pollSoftKeyTouch();
                        if (actionReady || tapPending && hudImageId != 0) {
                            // Selecting sets invertedControls from the chosen entry and moves the
                            // focus arrow to it; the screen stays open until cancel.
                            invertedControls = Menu.current == 50;
                            Menu.focusIndex = Menu.index = invertedControls ? 1 : 0;
                        }

                        if (cancelPending && hudOverlayId != 0) {
                            enterState((byte) 3);
                        }
                        break;
                    default:
                        break;
                }

                // Input phase done. Flags and raw input are cleared so nothing left unconsumed
                // leaks into the next pass.
                InputState.resetAll();
                actionReady = false;
                tapPending = false;
                cancelPending = false;
                // Update phase: only the splash, play and loading screens advance on their own.
                switch (gameState) {
                    case 0:
                        if ((elapsedMs += frameInterval) >= 3000) {
                            defaultActionId = 11;
                            // A language saved earlier is kept; otherwise one is picked from the
                            // device locale, and languageIndex can stay -1 when none matches.
                            if (GameResources.languageIndex == -1) {
                                GameResources.detectLocale();
                                GameResources.selectLanguageIndex();
                            }

                            // Places the language cursor on the current language so the language
                            // screen opens on it; with -1 no entry matches and itemCursor is left
                            // as it was.
                            for (int i = 0; i < GameResources.languageTotal; ++i) {
                                if (GameResources.languageOrder[i] == GameResources.languageIndex) {
                                    itemCursor = i;
                                    selectedItem = GameResources.languageIndex;
                                    break;
                                }
                            }

                            GameResources.loadTexts(0);
                            // With no language known the first screen is the language screen with
                            // nextState 0; otherwise the game goes straight to defaultActionId
                            // with 2 as the return target.
                            if (GameResources.languageIndex == -1) {
                                nextState = 0;
                                enterState((byte) 10);
                            } else {
                                nextState = 2;
                                enterState(defaultActionId);
                            }

                            // HUD soft key placement is computed once, from the largest of the
                            // three soft key images. Example: widest 40 and tallest 30 give
                            // hudKeyX 30 and hudKeyY 300 - 240 / 12 = 280.
                            if (!layoutComputed && GameResources.imagesLoaded) {
                                int maxWidth = Math.max(Math.max(GameResources.softOkImage.getWidth(), GameResources.softPauseImage.getWidth()), GameResources.softNextImage.getWidth());
                                int maxHeight = Math.max(Math.max(GameResources.softOkImage.getHeight(), GameResources.softPauseImage.getHeight()), GameResources.softNextImage.getHeight());
                                cornerKeyX = (GameResources.softOkImage.getWidth() >> 1) + 5;
                                hudKeyY = 300 - (maxHeight << 3) / 12;
                                hudKeyX = maxWidth * 9 / 12;
                                layoutComputed = true;
                            }
                        }
                        break;
                    case 7:
                        // The controller runs one step and its values are copied back into the
                        // static stats, which paint and the next loading use.
                        GameController.update();
                        score = GameController.getScore();
                        lives = GameController.getLives();
                        distanceMeters = GameController.getDistance();
                        level = GameController.getLevel();
                        speedUpgrades = GameController.getSpeedUpgrades();
                        forceUpgrades = GameController.getForceUpgrades();
                        brakeUpgrades = GameController.getBrakeUpgrades();
                        // The first settled pass with no lives starts a 2000 ms countdown and
                        // shows the message set when play was entered; the countdown runs on the
                        // following passes.
                        if (GameController.isSettled() && !gameOverShown && lives == 0) {
                            gameOverShown = true;
                            countdownMs = 2000;
                            break;
                        }
                        // At 50 ms per pass the message stays about 41 passes before the main menu
                        // opens, where the pre-play menu then offers only a fresh run.
                        if (GameController.isSettled() && lives == 0) {
                            if ((countdownMs -= frameInterval) < 0) {
                                enterState((byte) 2);
                            }
                            break;
                        }
                        // A settled run with lives left has ended successfully. runCompleted turns
                        // on the planet frame, both soft keys are hidden, and the two result lines
                        // are prepared for the HUD.
                        if (GameController.isSettled() && lives > 0 && !resultsShown) {
                            resultsShown = true;
                            runCompleted = true;
                            countdownMs = 2000;
                            hudImageId = 0;
                            hudOverlayId = 0;
                            uiItems[7].setText(GameResources.textStrings[42], GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                            uiItems[8].setText(GameResources.textStrings[43], GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight(), GameResources.languageIndex);
                            uiItems[8].computeHeight(GameResources.dialogFontSprite);
                            break;
                        }
                        // After the countdown lives is forced to 0, so returning through the
                        // pre-play menu starts a fresh run.
                        if (GameController.isSettled() && lives > 0 && (countdownMs -= frameInterval) < 0) {
                            lives = 0;
                            enterState((byte) 2);
                        }
                        break;
                    case 15:
                        advanceLoading();
                        // advanceLoading has already stepped stageCounter this pass; loading ends
                        // when it reaches stageTotal (10).
                        if (GameResources.stageCounter == GameResources.stageTotal) {
                            if (GameController.isRunning()) {
                                GameController.resume();
                            }

                            enterState((byte) 7);
                        }
                        break;
                    default:
                        break;
                }

                // repaint only queues a paint, which runs on the display thread and reads the same
                // static fields this loop writes.
                SoundPlayer.update();
                this.repaint();
                InputState.tickPointer();
                ++frameCounter;
                // frameDelta is how many whole intervals have passed since the scheduled time.
                // Example: 120 ms late with a 50 ms interval gives 2, and the schedule moves on
                // 100 ms; the cap of 5 limits catch-up after a long stall.
                if ((frameDelta = (int) (((lastFrameTime = System.currentTimeMillis()) - nextFrameTime) / frameInterval)) > 5) {
                    frameDelta = 5;
                }

                // Early passes busy-wait with yield until one interval has passed since the
                // scheduled time, so a pass never runs faster than frameInterval.
                if (frameDelta == 0) {
                    frameDelta = 1;

                    while (System.currentTimeMillis() - nextFrameTime < frameInterval) {
                        Thread.yield();
                    }
                }

                nextFrameTime += frameDelta * frameInterval;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Shutdown: images and texts are released, both save slots written (2 before 1), input
        // cleared, and the application destroyed.
        GameResources.releaseImages();
        GameResources.clearTexts();
        SaveData.saveState(2);
        SaveData.saveState(1);
        InputState.resetAll();
        System.gc();
        Tunnel3DMidlet.ms_vMIDlet.notifyDestroyed();
    }

    public final void paint(Graphics screen) {

        try {
            // Nothing more is drawn once exit has been requested.
            if (exitRequested) {
                return;
            }

            // Only the splash screen may paint before images are loaded; it loads its own images
            // below.
            if (!GameResources.imagesLoaded && gameState != 0) {
                return;
            }

            Graphics g = backBuffer.getGraphics();
            int textTop;
            int textCenter;
            switch (gameState) {
                case 0:
                    // The splash loads its images from paint and is drawn centred on white.
                    GameResources.loadImagesForScreen(gameState);
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 300);
                    g.drawImage(GameResources.splashImage, 120, 150, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 2:
                    // The main menu is the only screen that draws the title and the menu ship
                    // image.
                    drawFrame(g, true, true);
                    drawMenuRows(g);
                    break;
                case 3:
                case 6:
                case 9:
                    drawFrame(g, false, false);
                    drawMenuRows(g);
                    // Framed menus draw the header panel after the rows; drawPanel sets textBaseY,
                    // on which the header text is then centred.
                    drawPanel(g, uiItems[5]);
                    uiItems[5].paint(g, GameResources.fontSprite, 120, textBaseY - (uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) >> 1), (byte) 1, GameResources.languageIndex);
                    break;
                case 4:
                    drawFrame(g, false, false);
                    // The banner is centred between the header line and the area above the right
                    // soft key zone. Example with line image 8, font 16, textHalfHeight 6 and zone
                    // y 260: textTop is 48, the lower edge 232, and textCenter 140.
                    textTop = 12 + GameResources.lineSelImage.getHeight() + GameResources.fontSprite.getHeight() + (textHalfHeight << 1);
                    textCenter = textTop + (touchZoneB[InputState.Y] - 8 - GameResources.lineSelImage.getHeight() - (textHalfHeight << 1) - textTop >> 1);
                    drawBorderedBox(g, 15, 4 + GameResources.lineSelImage.getHeight(), 210, touchZoneB[InputState.Y] - 4 - GameResources.lineSelImage.getHeight());
                    uiItems[5].paint(g, GameResources.fontSprite, 120, 4 + GameResources.lineSelImage.getHeight() + (GameResources.fontSprite.getHeight() >> 1), (byte) 1, GameResources.languageIndex);
                    // The time since the last paint is capped at 300 ms, so a long gap between
                    // paints advances the banner by at most that much.
                    long elapsed = System.currentTimeMillis() - lastScrollTime;
                    ScrollBanner.draw(g, GameResources.dialogFontSprite, 120, textCenter - (Math.min(ScrollBanner.clipHeight, ScrollBanner.textHeight) >> 1), (byte) 1, GameResources.languageIndex, uiItems[6], Math.min(elapsed, 300L));
                    lastScrollTime = System.currentTimeMillis();
                    break;
                case 5:
                    drawFrame(g, false, false);
                    textTop = 12 + GameResources.lineSelImage.getHeight() + GameResources.fontSprite.getHeight();
                    textCenter = textTop + (touchZoneB[InputState.Y] - 8 - GameResources.lineSelImage.getHeight() - textTop >> 1);
                    drawBorderedBox(g, 15, 4 + GameResources.lineSelImage.getHeight(), 210, touchZoneB[InputState.Y] - 4 - GameResources.lineSelImage.getHeight());
                    // Until the sequence is complete the screen shows the header and the five
                    // lines placed at menuRowY1 to menuRowY5.
                    if (!stepSequenceDone) {
                        uiItems[5].paint(g, GameResources.fontSprite, 120, 4 + GameResources.lineSelImage.getHeight() + (GameResources.fontSprite.getHeight() >> 1), (byte) 1, GameResources.languageIndex);
                        uiItems[6].paint(g, GameResources.dialogFontSprite, 120, menuRowY1, (byte) 1, 1);
                        uiItems[7].paint(g, GameResources.dialogFontSprite, 120, menuRowY2, (byte) 1, 1);
                        uiItems[8].paint(g, GameResources.dialogFontSprite, 120, menuRowY3, (byte) 1, 1);
                        uiItems[9].paint(g, GameResources.dialogFontSprite, 120, menuRowY4, (byte) 1, 1);
                        uiItems[10].paint(g, GameResources.dialogFontSprite, 120, menuRowY5, (byte) 1, 1);
                    } else {
                        uiItems[5].setText("Created by:", GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                        uiItems[7].setText("Alex Rowan", GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight(), GameResources.languageIndex);
                        uiItems[8].setText("Chris Delmar", GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight(), GameResources.languageIndex);
                        uiItems[9].setText("Pat Quinlan", GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight(), GameResources.languageIndex);
                        uiItems[10].setText("Lee Fenwick", GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight(), GameResources.languageIndex);
                        uiItems[5].paint(g, GameResources.fontSprite, 120, 4 + GameResources.lineSelImage.getHeight() + (GameResources.fontSprite.getHeight() >> 1), (byte) 1, GameResources.languageIndex);
                        uiItems[7].paint(g, GameResources.dialogFontSprite, 120, textCenter - 30 - (GameResources.dialogFontSprite.getHeight() >> 1), (byte) 1, GameResources.languageIndex);
                        uiItems[8].paint(g, GameResources.dialogFontSprite, 120, textCenter - (GameResources.dialogFontSprite.getHeight() >> 1), (byte) 1, GameResources.languageIndex);
                        uiItems[9].paint(g, GameResources.dialogFontSprite, 120, textCenter + 30 - (GameResources.dialogFontSprite.getHeight() >> 1), (byte) 1, GameResources.languageIndex);
                        uiItems[10].paint(g, GameResources.dialogFontSprite, 120, textCenter + 60 - (GameResources.dialogFontSprite.getHeight() >> 1), (byte) 1, GameResources.languageIndex);
                    }
                    break;
                // Play HUD over the controller's frame: ship icon and lives count top left,
                // distance right-aligned at x 236.
                case 7:
                case 8:
                    GameController.render(g);
                    g.drawImage(GameResources.shipLiveImage, 4, 4, Graphics.TOP | Graphics.LEFT);
                    uiItems[5].setText(String.valueOf(GameController.getLives()), GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                    uiItems[5].paint(g, GameResources.fontSprite, 8 + GameResources.shipLiveImage.getWidth(), 4 + (GameResources.shipLiveImage.getHeight() >> 1) - GameResources.fontSprite.getHeight(), (byte) 0, GameResources.languageIndex);
                    uiItems[6].setText(String.valueOf(distanceMeters), GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                    uiItems[6].paint(g, GameResources.fontSprite, 236, 4, (byte) 2, GameResources.languageIndex);
                    // Only one end-of-run message set is drawn: the no-lives line centred, or the
                    // two result lines around the centre.
                    if (gameOverShown) {
                        uiItems[7].paint(g, GameResources.fontSprite, 120, 150, (byte) 1, GameResources.languageIndex);
                    } else if (resultsShown) {
                        uiItems[7].paint(g, GameResources.fontSprite, 120, 150 - GameResources.fontSprite.getHeight(), (byte) 1, GameResources.languageIndex);
                        uiItems[8].paint(g, GameResources.dialogFontSprite, 120, 150 + GameResources.dialogFontSprite.getHeight(), (byte) 1, GameResources.languageIndex);
                    }
                    break;
                case 10:
                    drawFrame(g, false, false);
                    drawMenuRows(g);
                    GameResources.arrowHorSprite.setFrame(0);
                    // The two horizontal arrows sit either side of the single language row, kept
                    // at least 12 pixels from the screen edges.
                    GameResources.arrowHorSprite.setPosition(Math.max(12,
                            120 - (menuSpacing << 1) / 3 - 17 - (GameResources.buttonSelTopImage.getWidth() << 1) - GameResources.arrowHorSprite.getWidth()),
                            Menu.topY + (Menu.rowHeight >> 1) - (GameResources.arrowHorSprite.getHeight() >> 1));
                    GameResources.arrowHorSprite.paint(g);
                    GameResources.arrowHorSprite.setFrame(1);
                    GameResources.arrowHorSprite.setPosition(Math.min(228 - GameResources.arrowHorSprite.getWidth(),
                            120 + (menuSpacing << 1) / 3 + (GameResources.buttonSelBottomImage.getWidth() << 1) + 17), GameResources.arrowHorSprite.getY());
                    GameResources.arrowHorSprite.paint(g);
                    drawPanel(g, uiItems[5]);
                    uiItems[5].paint(g, GameResources.fontSprite, 120, textBaseY - (uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) >> 1), (byte) 1, GameResources.languageIndex);
                    break;
                case 11:
                case 13:
                case 14:
                case 19:
                case 20:
                case 21:
                    drawFrame(g, false, false);
                    drawMenuRows(g);
                    drawPanel(g, uiItems[5]);
                    uiItems[5].paint(g, GameResources.fontSprite, 120, textBaseY - (uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) >> 1), (byte) 1, GameResources.languageIndex);
                    break;
                // Loading screen: grey background, status text and a progress bar with a 2-pixel
                // white frame drawn outside it.
                case 15:
                    g.setColor(128, 128, 128);
                    g.fillRect(0, 0, 240, 300);
                    uiItems[5].paint(g, GameResources.fontSprite, 120, 150 - (GameResources.fontSprite.getHeight() >> 1), (byte) 1, GameResources.languageIndex);
                    int stage = GameResources.stageCounter;
                    // Example: stage 4 with a 120-pixel bar and max 10 fills 48 pixels.
                    ProgressBar.fill = stage * ProgressBar.width / ProgressBar.max;
                    g.setColor(0, 0, 0);
                    g.fillRect(ProgressBar.x, ProgressBar.y, ProgressBar.width, ProgressBar.height);
                    g.setColor(0, 255, 0);
                    g.fillRect(ProgressBar.x, ProgressBar.y, ProgressBar.fill, ProgressBar.height);
                    g.setColor(255, 255, 255);
                    g.fillRect(ProgressBar.x - ProgressBar.border, ProgressBar.y - ProgressBar.border, ProgressBar.border, ProgressBar.height + (ProgressBar.border << 1));
                    g.fillRect(ProgressBar.x + ProgressBar.width, ProgressBar.y - ProgressBar.border, ProgressBar.border, ProgressBar.height + (ProgressBar.border << 1));
                    g.fillRect(ProgressBar.x, ProgressBar.y - ProgressBar.border, ProgressBar.width, ProgressBar.border);
                    g.fillRect(ProgressBar.x, ProgressBar.y + ProgressBar.height, ProgressBar.width, ProgressBar.border);
                    break;
                case 17:
                    drawFrame(g, false, false);
                    drawMenuRows(g);
                    drawPanel(g, uiItems[5]);
                    uiItems[5].paint(g, GameResources.fontSprite, 120, textBaseY - (uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) >> 1), (byte) 1, GameResources.languageIndex);
                    break;
                case 18: {
                    drawFrame(g, false, false);
                    // When scroll arrows are shown, rows move down by the menu's offset plus one
                    // gap.
                    int rowOffset = !Menu.cursorTop && !Menu.cursorBottom ? 0 : Menu.offsetY + Menu.gapY;
                    // The highlighted row's caps swing ±7 pixels on a 600 ms cosine cycle.
                    float phase = System.currentTimeMillis() % 600L / 600.0F;
                    int wobble = (int) (Math.cos(phase * 6.2831855F) * 7.0);
                    int barFrameHeight = GameResources.barImages[0].getHeight() + 2;
                    // Centres the bar's outline, with the image drawn one pixel inside it.
                    int barX = (240 - GameResources.barImages[0].getWidth() >> 1) - 1;
                    if (!scrollMode) {
                        for (int row = 0; row < Menu.visibleCount; ++row) {
                            int rowY = Menu.topY + rowOffset + (Menu.rowHeight + Menu.gapY) * row;
                            if (row == Menu.highlightIndex) {
                                g.drawImage(GameResources.buttonSelTopImage, 120 - (Menu.rowWidth >> 1) - 7 - wobble, rowY, Graphics.TOP | Graphics.RIGHT);
                                drawTiledBorder(g, GameResources.lineSelImage, 120 - (Menu.rowWidth >> 1) - wobble - 7, rowY, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(GameResources.buttonNorTopImage, 120 - (Menu.rowWidth >> 1), rowY, Graphics.TOP | Graphics.RIGHT);
                                drawTiledBorder(g, GameResources.lineNorImage, 120 - (Menu.rowWidth >> 1), rowY, Graphics.TOP | Graphics.LEFT);
                            }

                            uiItems[row].paint(g, GameResources.fontSprite, 120, rowY + (selectedItem != 0 && selectedItem != 1 && selectedItem != 2 ? 0 : rowInset), (byte) 1, GameResources.languageIndex);
                            // Each level is a tenth of the bar width, in integer pixels. Example:
                            // a bar 150 wide with base 3 and pending 2 gives 45 and 75.
                            int baseWidth = GameResources.barImages[row].getWidth() / 10 * statBase[row];
                            int filledWidth = baseWidth + GameResources.barImages[row].getWidth() / 10 * statPending[row];
                            int barY = rowY + itemHeight;
                            // Clipping to filledWidth shows just the earned part of the bar image;
                            // the clip is reset before the frame lines are drawn.
                            g.setClip(barX + 1, barY + 1, filledWidth, GameResources.barImages[row].getHeight());
                            g.drawImage(GameResources.barImages[row], barX + 1, barY + 1, 0);
                            g.setClip(0, 0, 240, 300);
                            g.setColor(255, 255, 255);
                            g.fillRect(barX, barY, 1, barFrameHeight);
                            g.fillRect(barX + 1 + filledWidth, barY, 1, barFrameHeight);
                            g.fillRect(barX + 1 + GameResources.barImages[0].getWidth(), barY, 1, barFrameHeight);
                            g.fillRect(barX + 1, barY, GameResources.barImages[0].getWidth(), 1);
                            g.fillRect(barX + 1, barY + 1 + GameResources.barImages[row].getHeight(), GameResources.barImages[0].getWidth(), 1);
                            // A grey tick marks where committed levels end and pending points
                            // begin.
                            if (statPending[row] > 0) {
                                g.setColor(128, 128, 128);
                                g.fillRect(barX + 1 + baseWidth, barY + 1, 1, GameResources.barImages[0].getHeight());
                            }

                            int arrowY = barY + 1 + (GameResources.barImages[row].getHeight() >> 1);
                            GameResources.arrowHorSprite.setFrame(0);
                            // The decrease and increase arrows are centred in the margins left and
                            // right of the bar.
                            GameResources.arrowHorSprite.setRefPixelPosition(barX >> 1, arrowY);
                            GameResources.arrowHorSprite.paint(g);
                            GameResources.arrowHorSprite.setFrame(1);
                            GameResources.arrowHorSprite.setRefPixelPosition(240 - (barX >> 1), arrowY);
                            GameResources.arrowHorSprite.paint(g);
                        }
                    } else {
                        // Scroll mode shows only the selected upgrade. The up arrow blinks when a
                        // row exists above and the down arrow when one exists below, each visible
                        // during the second half of each second.
                        GameResources.arrowVerSprite.setFrame(0);
                        GameResources.arrowVerSprite.setRefPixelPosition(120 - (GameResources.arrowVerSprite.getWidth() >> 1), 0);
                        if (Menu.index != 0 && System.currentTimeMillis() % 1000L > 500L) {
                            GameResources.arrowVerSprite.paint(g);
                        }

                        GameResources.arrowVerSprite.setFrame(0);
                        GameResources.arrowVerSprite.setRefPixelPosition(120 - (GameResources.arrowVerSprite.getWidth() >> 1), 0);
                        if (Menu.index != 0 && System.currentTimeMillis() % 1000L > 500L) {
                            GameResources.arrowVerSprite.paint(g);
                        }

                        int rowY = GameResources.arrowVerSprite.getHeight() + 1;
                        g.drawImage(GameResources.buttonSelTopImage, 120 - (Menu.rowWidth >> 1) - 7 - wobble, rowY, Graphics.TOP | Graphics.RIGHT);
                        drawTiledBorder(g, GameResources.lineSelImage, 120 - (Menu.rowWidth >> 1) - wobble - 7, rowY, Graphics.TOP | Graphics.LEFT);
                        uiItems[Menu.index].paint(g, GameResources.fontSprite, 120, rowY + GameResources.lineSelImage.getHeight() + (uiItems[Menu.index].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) >> 3), (byte) 1, GameResources.languageIndex);
                        int baseWidth = GameResources.barImages[Menu.index].getWidth() / 10 * statBase[Menu.index];
                        int filledWidth = baseWidth + GameResources.barImages[Menu.index].getWidth() / 10 * statPending[Menu.index];
                        int barY = rowY + (GameResources.lineSelImage.getHeight() + (GameResources.fontSprite.getHeight() * 3 >> 1));
                        g.setClip(barX + 1, barY + 1, filledWidth, GameResources.barImages[Menu.index].getHeight());
                        g.drawImage(GameResources.barImages[Menu.index], barX + 1, barY + 1, 0);
                        g.setClip(0, 0, 240, 300);
                        g.setColor(255, 255, 255);
                        g.fillRect(barX, barY, 1, barFrameHeight);
                        g.fillRect(barX + 1 + filledWidth, barY, 1, barFrameHeight);
                        g.fillRect(barX + 1 + GameResources.barImages[0].getWidth(), barY, 1, barFrameHeight);
                        g.fillRect(barX + 1, barY, GameResources.barImages[0].getWidth(), 1);
                        g.fillRect(barX + 1, barY + 1 + GameResources.barImages[0].getHeight(), GameResources.barImages[0].getWidth(), 1);
                        if (statPending[Menu.index] > 0) {
                            g.setColor(128, 128, 128);
                            g.fillRect(barX + 1 + baseWidth, barY + 1, 1, GameResources.barImages[0].getHeight());
                        }

                        int arrowY = barY + 1 + (GameResources.barImages[0].getHeight() >> 1);
                        GameResources.arrowHorSprite.setFrame(0);
                        GameResources.arrowHorSprite.setRefPixelPosition(barX >> 1, arrowY);
                        GameResources.arrowHorSprite.paint(g);
                        GameResources.arrowHorSprite.setFrame(1);
                        GameResources.arrowHorSprite.setRefPixelPosition(240 - (barX >> 1), arrowY);
                        GameResources.arrowHorSprite.paint(g);
                        int downArrowY = barY + (GameResources.barImages[0].getHeight() + (GameResources.barImages[0].getHeight() >> 1));
                        if (System.currentTimeMillis() % 1000L > 500L) {
                            GameResources.arrowVerSprite.setFrame(1);
                            GameResources.arrowVerSprite.setRefPixelPosition(120 - (GameResources.arrowVerSprite.getWidth() >> 1), downArrowY);
                            if (Menu.index < Menu.count - 1) {
                                GameResources.arrowVerSprite.paint(g);
                            }
                        }
                    }

                    // The points line sits below the last visible row, or below the single row in
                    // scroll mode.
                    int scoreY = !scrollMode ? Menu.topY + (Menu.rowHeight + Menu.gapY) * Menu.visibleCount : Menu.topY + (Menu.rowHeight + Menu.gapY);
                    String scoreText = Integer.toString(score);
                    // Rebuilt each paint so it always shows the current score.
                    uiItems[5].setText(GameResources.textStrings[39] + " " + scoreText, GameResources.dialogFontSprite, 240, 300, GameResources.languageIndex);
                    uiItems[5].paint(g, GameResources.dialogFontSprite, 120, scoreY, (byte) 1, GameResources.languageIndex);
                    // Moving to another upgrade restarts the description banner with that
                    // upgrade's text.
                    if (lastSelectedIndex != Menu.index) {
                        initDescription();
                        lastSelectedIndex = Menu.index;
                    }

                    // The banner advances by half a frame interval each paint.
                    ScrollBanner.draw(g, GameResources.dialogFontSprite, 120, descriptionArea[InputState.Y], (byte) 1, GameResources.languageIndex, uiItems[6], frameInterval >> 1);
                    break;
                }
                default:
                    break;
            }

            // Left soft key. During play with points to spend it bobs upward by up to bobScale
            // pixels: the sine term, less 1 and halved, runs from -1 to 0. Example: bobScale 10
            // gives offsets from -10 to 0.
            if (hudImageId != 0) {
                Image softKeyImage = imageForId(hudImageId);
                int bob = 0;
                if (softKeyImage != null && gameState == 7 && score > 0) {
                    bobOffset = (float) (Math.sin(6.2831855F * (nextFrameTime % 600L / 600.0F)) - 1.0) / 2.0F * bobScale;
                    bob = (int) bobOffset;
                }

                if (softKeyImage != null) {
                    // In play phase 0 the key is centred at the play position; elsewhere it sits
                    // at the bottom-left corner.
                    if (gameState == 7 && GameController.phase == 0) {
                        g.drawImage(softKeyImage, hudKeyX - (softKeyImage.getWidth() >> 1), hudKeyY - (softKeyImage.getHeight() >> 1) + bob, 0);
                    } else {
                        g.drawImage(softKeyImage, 5, 295, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
            }

            Image overlayImage;
            // Right soft key: mirrored about the screen centre during play, bottom-right corner
            // elsewhere.
            if (hudOverlayId != 0 && (overlayImage = imageForId(hudOverlayId)) != null) {
                if (gameState == 7 || gameState == 8) {
                    g.drawImage(overlayImage, 240 - hudKeyX - (overlayImage.getWidth() >> 1), hudKeyY - (overlayImage.getHeight() >> 1), 0);
                } else {
                    g.drawImage(overlayImage, 235, 295, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }

            // The buffer is always 240×300. On a canvas of another width it is drawn turned a
            // quarter turn.
            if (this.getWidth() != 240) {
                screen.drawRegion(backBuffer, 0, 0, 240, 300, Sprite.TRANS_ROT270, 0, 0, 0);
            } else {
                screen.drawRegion(backBuffer, 0, 0, 240, 300, Sprite.TRANS_NONE, 0, 0, 0);
            }
        } catch (Exception e) {
            // A failed paint is printed, and the next repaint draws again from scratch.
            System.out.print(e);
        }
    }

    /**
     * The planet frame appears once runCompleted is set, on every state except play.
     */
    public static void drawFrame(Graphics g, boolean withTitle, boolean withShip) {
        // The clip is reset first so nothing set by earlier drawing limits the frame.
        g.setClip(0, 0, 240, 300);
        if (withTitle) {
            g.drawImage(GameResources.titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(GameResources.upBackgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // The lower background starts where the title image ends.
        g.drawImage(GameResources.backgroundImage, 0, backgroundHeight, Graphics.TOP | Graphics.LEFT);
        if (withShip) {
            g.drawImage(GameResources.naveMenuImage, 120, GameResources.titleImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }

        if (runCompleted && gameState != 7) {
            g.drawImage(GameResources.planetFrameImage, 240, 300, Graphics.BOTTOM | Graphics.RIGHT);
        }

    }

    public static void drawBackdrop(Graphics g, boolean withTitle, boolean withShip) {
        // The two background layers of drawFrame, without title, ship or planet frame.
        g.drawImage(GameResources.upBackgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameResources.backgroundImage, 0, backgroundHeight, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Restarts the description banner for the selected stat, using textStrings from 36 onward,
     * inside the rectangle held in descriptionArea.
     */
    private static void initDescription() {
        ScrollBanner.init(GameResources.textStrings[36 + Menu.index], GameResources.dialogFontSprite, descriptionArea[InputState.WIDTH], descriptionArea[InputState.HEIGHT], GameResources.languageIndex, uiItems[6]);
    }

    private static void drawMenuRows(Graphics g) {
        // Same row geometry as drawMenuRows' callers expect: each row is rowHeight tall and rows
        // are rowHeight + gapY apart from Menu.topY.
        int rowOffset = !Menu.cursorTop && !Menu.cursorBottom ? 0 : Menu.offsetY + Menu.gapY;
        float phase = System.currentTimeMillis() % 600L / 600.0F;
        int wobble = (int) (Math.cos(phase * 6.2831855F) * 7.0);

        for (int i = 0; i < Menu.visibleCount; ++i) {
            // The highlighted row draws selected caps pulled out by the wobble, each followed by
            // tiled lines reaching the screen edge; other rows use the normal images at a fixed
            // 7-pixel offset.
            if (i == Menu.highlightIndex) {
                g.drawImage(GameResources.buttonSelTopImage, 120 - (Menu.rowWidth >> 1) - wobble - 3, Menu.topY + rowOffset + (Menu.rowHeight + Menu.gapY) * i, Graphics.TOP | Graphics.RIGHT);
                drawTiledBorder(g, GameResources.lineSelImage, 120 - (Menu.rowWidth >> 1) - wobble - 3, Menu.topY + rowOffset + (Menu.rowHeight + Menu.gapY) * i, Graphics.TOP | Graphics.LEFT);
                g.drawImage(GameResources.buttonSelBottomImage, 120 + (Menu.rowWidth >> 1) + wobble + 3, Menu.topY + rowOffset + (Menu.rowHeight + Menu.gapY) * i + Menu.rowHeight, Graphics.BOTTOM | Graphics.LEFT);
                drawTiledBorder(g, GameResources.lineSelImage, 120 + (Menu.rowWidth >> 1) + wobble + 3, Menu.topY + rowOffset + (Menu.rowHeight + Menu.gapY) * i + Menu.rowHeight, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawImage(GameResources.buttonNorTopImage, 120 - (Menu.rowWidth >> 1) - 7, Menu.topY + rowOffset + (Menu.rowHeight + Menu.gapY) * i, Graphics.TOP | Graphics.RIGHT);
                drawTiledBorder(g, GameResources.lineNorImage, 120 - (Menu.rowWidth >> 1) - 7, Menu.topY + rowOffset + (Menu.rowHeight + Menu.gapY) * i, Graphics.TOP | Graphics.LEFT);
                g.drawImage(GameResources.buttonNorBottomImage, 120 + (Menu.rowWidth >> 1) + 7, Menu.topY + rowOffset + (Menu.rowHeight + Menu.gapY) * i + Menu.rowHeight, Graphics.BOTTOM | Graphics.LEFT);
                drawTiledBorder(g, GameResources.lineNorImage, 120 + (Menu.rowWidth >> 1) + 7, Menu.topY + rowOffset + (Menu.rowHeight + Menu.gapY) * i + Menu.rowHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }

            // Labels use selectedItem as their language, so on the language screen the entry is
            // drawn in the candidate language.
            uiItems[i].paint(g, GameResources.fontSprite, 120, Menu.topY + rowOffset + (Menu.gapY + Menu.rowHeight) * i + rowInset, (byte) 1, selectedItem);
            // The focus row gets an arrow on each side, 28 pixels beyond the row width.
            if (i == Menu.focusIndex) {
                GameResources.arrowHorSprite.setFrame(1);
                GameResources.arrowHorSprite.setPosition(120 - (Menu.rowWidth >> 1) - GameResources.arrowHorSprite.getWidth() - 28, Menu.topY + rowOffset + (Menu.gapY + Menu.rowHeight) * i + (Menu.rowHeight >> 1) - (GameResources.arrowHorSprite.getHeight() >> 1));
                GameResources.arrowHorSprite.paint(g);
                GameResources.arrowHorSprite.setFrame(0);
                GameResources.arrowHorSprite.setPosition(120 + (Menu.rowWidth >> 1) + 28, Menu.topY + rowOffset + (Menu.gapY + Menu.rowHeight) * i + (Menu.rowHeight >> 1) - (GameResources.arrowHorSprite.getHeight() >> 1));
                GameResources.arrowHorSprite.paint(g);
            }
        }

        // Scroll arrows blink 250 ms on and 250 ms off, one above the list and one below the last
        // visible row.
        if (Menu.cursorTop && System.currentTimeMillis() % 500L < 250L) {
            GameResources.arrowVerSprite.setFrame(0);
            GameResources.arrowVerSprite.setPosition(120 - (pageWidth >> 1), Menu.topY);
            GameResources.arrowVerSprite.paint(g);
        }

        if (Menu.cursorBottom && System.currentTimeMillis() % 500L < 250L) {
            GameResources.arrowVerSprite.setFrame(1);
            GameResources.arrowVerSprite.setPosition(120 - (pageWidth >> 1), Menu.topY + pageHeight + Menu.gapY + (Menu.rowHeight + Menu.gapY) * Menu.visibleCount);
            GameResources.arrowVerSprite.paint(g);
        }

    }

    // repeats the image from x towards the screen edge given by the anchor
    private static void drawTiledBorder(Graphics g, Image image, int x, int y, int anchor) {

        // For a left anchor the span is the distance to the right edge, otherwise to the left
        // edge, and one extra tile covers the remainder. Example: left anchor at x 50 with a
        // 20-wide image gives span 190 and 10 tiles at 50, 70 … 230.
        int span = (anchor & Graphics.LEFT) == Graphics.LEFT ? 240 - x : x + 1;
        int tiles = span / image.getWidth() + 1;

        for (int i = 0; i < tiles; ++i) {
            int offset = i * image.getWidth();
            // For a right anchor the offsets are negated, so tiles march leftwards from x.
            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                offset = -offset;
            }

            g.drawImage(image, x + offset, y, anchor);
        }

    }

    private static void drawPanel(Graphics g, SpriteTextBlock block) {
        // The panel is 1.4 times the text width, capped at 228, and tall enough for the text plus
        // two thirds of two lines, or at least a corner image. Example: text 100 wide gives a
        // panel 140 wide.
        int panelWidth = Math.min(228, block.getTextWidth(GameResources.fontSprite, GameResources.languageIndex) * 14 / 10);
        int panelHeight = Math.max(block.getTextHeight(GameResources.fontSprite, GameResources.languageIndex) + (SpriteTextBlock.lineHeightFor(GameResources.languageIndex) << 1) / 3, GameResources.cornerImage.getHeight());
        drawBorderedBox(g, 120 - (panelWidth >> 1), titleY, panelWidth, panelHeight);
        // Published for the caller, which centres the header text on this y.
        textBaseY = titleY + (panelHeight >> 1);
    }

    private static Image imageForId(byte id) {
        // Maps soft key ids to images; 0, 6 and any other id give null, and nothing is drawn for
        // them.
        switch (id) {
            case 1:
                return GameResources.softOkImage;
            case 2:
                return GameResources.softBackImage;
            case 3:
                return GameResources.softNextImage;
            case 4:
                return GameResources.softExitImage;
            case 5:
                return GameResources.softPauseImage;
            case 7:
                return GameResources.softLevelUpImage;
            default:
                return null;
        }
    }

    /**
     * Runs one loading stage per pass. Stage 3 starts the controller with the carried-over stats,
     * and an exception from it is swallowed so loading still reaches the end. The other stages
     * only sleep 1 ms, so the bar takes stageTotal passes to fill.
     */
    private static void advanceLoading() {
        // A call after the last stage goes straight to play.
        if (GameResources.stageCounter == GameResources.stageTotal) {
            enterState((byte) 7);
            return;
        }
        switch (GameResources.stageCounter) {
            case 0:
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    // Stage 3 starts the controller from the static stats, which are fresh values
                    // after resetGameStats or those carried over from the previous run.
                    GameController.start(level, lives, score, speedUpgrades, forceUpgrades, brakeUpgrades, distanceMeters);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }

        // The counter moves on after the stage's work, so paint sees the stage just finished.
        ++GameResources.stageCounter;
    }

    private static void enterState(byte stateCode) {
        // While the next screen is rebuilt, the loop and paint treat the game as being in no
        // screen.
        gameState = 22;
        // Images are swapped for the target screen first, because the metrics and layout below
        // read their sizes.
        GameResources.releaseImages();
        GameResources.loadImagesForScreen(stateCode);
        if (!hudLayoutDone) {
            // Row height is twice the taller of the font image and the text font. Example: heights
            // 14 and 12 give 28, and with a 16-pixel sprite font rowInset is 6.
            Menu.rowHeight = itemHeight = Math.max(GameResources.fontImage.getHeight() << 1, SpriteTextBlock.fontHeight << 1);
            Menu.rowWidth = menuSpacing;
            rowInset = Menu.rowHeight - GameResources.fontSprite.getHeight() >> 1;
            // Pointer devices get wider gaps (half a row) than key devices (a quarter row), giving
            // larger touch targets.
            if (InputState.hasPointer) {
                Menu.gapY = Menu.rowHeight >> 1;
            } else {
                Menu.gapY = Menu.rowHeight >> 2;
            }

            pageHeight = (int) (GameResources.arrowVerSprite.getHeight() * 3.0F / 2.0F);
            pageWidth = (int) (GameResources.arrowVerSprite.getWidth() * 3.0F / 2.0F);
            Menu.offsetY = pageHeight;
            Menu.offsetX = pageWidth;
            hudLayoutDone = true;
            touchZoneA[0] = 0;
            // Both soft key zones sit on the bottom edge, sized from the OK image plus a margin.
            // Example: a 40×30 image gives zone A at x 0, y 265, 42×35, and zone B at x 198.
            touchZoneA[InputState.Y] = 295 - GameResources.softOkImage.getHeight();
            touchZoneA[InputState.WIDTH] = GameResources.softOkImage.getWidth() + 2;
            touchZoneA[InputState.HEIGHT] = GameResources.softOkImage.getHeight() + 5;
            touchZoneB[0] = 238 - GameResources.softOkImage.getWidth();
            touchZoneB[InputState.Y] = 295 - GameResources.softOkImage.getHeight();
            touchZoneB[InputState.WIDTH] = GameResources.softOkImage.getWidth() + 2;
            touchZoneB[InputState.HEIGHT] = GameResources.softOkImage.getHeight() + 5;
            textHalfHeight = GameResources.dialogFontSprite.getHeight() >> 1;
            ProgressBar.x = 60;
            ProgressBar.y = 187;
            ProgressBar.width = 120;
            ProgressBar.height = 18;
            ProgressBar.border = 2;
            footerY = GameResources.titleImage.getHeight() + GameResources.naveMenuImage.getHeight() + 4;
            titleY = (GameResources.titleImage.getHeight() >> 1) - GameResources.fontImage.getHeight();
            backgroundHeight = GameResources.titleImage.getHeight();
            bobOffset = 0.0F;
            bobScale = touchZoneA[InputState.HEIGHT] >> 2;
            lanePosMin = 80;
            lanePosMax = 160;
            // Steering thresholds split the area above the soft keys into thirds vertically, and x
            // splits at 80 and 160.
            lanePosLow = touchZoneA[InputState.Y] / 3;
            lanePosHigh = (touchZoneA[InputState.Y] << 1) / 3;
            panelX = 232 - (GameResources.cornerImage.getWidth() << 1);
        }

        // Layout runs before the soft keys because updateSoftKeys for the language screen reads
        // nextState and the upgrade screen reads score and statPending.
        layoutState(stateCode);
        updateSoftKeys(stateCode);
        switch (stateCode) {
            case 4: {
                // The state 4 banner gets width 195 and the height between the header and the area
                // above the right soft key zone, matching the centring done in paint.
                int textTop = 12 + GameResources.lineSelImage.getHeight() + GameResources.fontSprite.getHeight() + (textHalfHeight << 1);
                int textBottom = touchZoneB[InputState.Y] - 8 - GameResources.lineSelImage.getHeight() - (textHalfHeight << 1);
                uiItems[5].setText(GameResources.textStrings[2], GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                ScrollBanner.init(GameResources.textStrings[InputState.hasPointer ? 26 : 9], GameResources.dialogFontSprite, 195, textBottom - textTop, GameResources.languageIndex, uiItems[6]);
                break;
            }
            case 5: {
                uiItems[5].setText(GameResources.textStrings[3], GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                uiItems[5].computeHeight(GameResources.fontSprite);
                uiItems[5].width = uiItems[5].getTextWidth(GameResources.fontSprite, GameResources.languageIndex);
                uiItems[6].setText(GameResources.textStrings[10], GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight(), 1);
                uiItems[7].setText(GameResources.textStrings[11] + KeyConfig.midletVersion, GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight(), 1);
                uiItems[8].setText(GameResources.textStrings[12], GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight(), 1);
                uiItems[9].setText(GameResources.textStrings[13], GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight(), 1);
                uiItems[10].setText(GameResources.textStrings[14], GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight(), 1);
                int textTop = titleY + uiItems[5].height;
                // Five lines with a blank line between each (nine line heights) are centred
                // between the header and the soft keys. Example: textTop 40, OK image 30 and
                // dialog font 12 give 226 free, a 108-pixel block and y1 of 99, with lines every
                // 24.
                menuRowY1 = textTop + (296 - GameResources.softOkImage.getHeight() - textTop - ((menuRowCount << 1) - 1) * GameResources.dialogFontSprite.getHeight() >> 1);
                menuRowY2 = menuRowY1 + (GameResources.dialogFontSprite.getHeight() << 1);
                menuRowY3 = menuRowY2 + (GameResources.dialogFontSprite.getHeight() << 1);
                menuRowY4 = menuRowY3 + (GameResources.dialogFontSprite.getHeight() << 1);
                menuRowY5 = menuRowY4 + (GameResources.dialogFontSprite.getHeight() << 1);
                break;
            }
            case 7:
                // Lives and distance labels start at 0 until paint rewrites them, and uiItems[7]
                // gets the no-lives message.
                uiItems[5].setText(String.valueOf(0), GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                uiItems[6].setText(String.valueOf(0), GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                uiItems[7].setText(GameResources.textStrings[23], GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                break;
            case 15:
                uiItems[5].setText(GameResources.textStrings[22], GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                GameResources.stageCounter = 0;
                break;
            case 18: {
                // Labels for the three upgrade rows; wrapping height 300 allows them to run to
                // several lines.
                uiItems[0].setText(GameResources.textStrings[33], GameResources.dialogFontSprite, 240, 300, GameResources.languageIndex);
                uiItems[1].setText(GameResources.textStrings[34], GameResources.dialogFontSprite, 240, 300, GameResources.languageIndex);
                uiItems[2].setText(GameResources.textStrings[35], GameResources.dialogFontSprite, 240, 300, GameResources.languageIndex);
                uiItems[7].setText(GameResources.textStrings[36], GameResources.dialogFontSprite, 240, 300, GameResources.languageIndex);
                int listBottom;
                if (!scrollMode) {
                    listBottom = Menu.topY + (Menu.rowHeight + Menu.gapY) * Menu.visibleCount;
                } else {
                    listBottom = Menu.topY + (Menu.rowHeight + Menu.gapY);
                }

                // Set once here with a colon; paint rebuilds the line every frame with a space
                // instead.
                uiItems[5].setText(GameResources.textStrings[39] + ": " + score, GameResources.dialogFontSprite, 240, 300, GameResources.languageIndex);
                // The description banner fills the space from two lines below the list to just
                // above the right soft key zone; descriptionArea holds its x, y, width and height.
                int bannerTop = listBottom + (SpriteTextBlock.lineHeightFor(GameResources.languageIndex) << 1);
                // descriptionArea holds the banner's x, y, width and height from two lines under
                // the list to 4 pixels above the right soft key zone.
                int bannerBottom = touchZoneB[InputState.Y] - 4;
                descriptionArea[0] = 4;
                descriptionArea[InputState.Y] = bannerTop;
                descriptionArea[InputState.WIDTH] = 232;
                descriptionArea[InputState.HEIGHT] = bannerBottom - bannerTop;
                initDescription();
                // Restarts the banner tracking at the first upgrade, matching Menu.index 0 set by
                // layoutState.
                lastSelectedIndex = 0;
                break;
            }
            default:
                break;
        }

        // The new code is published last, after images, layout and soft keys are ready.
        gameState = stateCode;

    }

    public static void updateSoftKeys(int stateCode) {
        // Soft key ids: 1 OK, 2 back, 3 next, 4 exit, 5 pause, 7 upgrade. Menus that confirm by
        // touching a row hide the left key on pointer devices.
        switch (stateCode) {
            case 2:
                if (InputState.hasPointer) {
                    hudImageId = 0;
                    hudOverlayId = 4;
                } else {
                    hudImageId = 1;
                    hudOverlayId = 4;
                }
                break;
            case 3:
            case 6:
                if (InputState.hasPointer) {
                    hudImageId = 0;
                } else {
                    hudImageId = 1;
                }
                hudOverlayId = 2;
                break;
            case 4:
            case 5:
                hudImageId = 1;
                hudOverlayId = 0;
                break;
            case 7:
                // During play the keys follow the controller phase, and both are hidden once the
                // run has settled.
                switch (GameController.phase) {
                    case 0:
                        if (!GameController.isSettled()) {
                            hudImageId = 7;
                            hudOverlayId = 5;
                        } else {
                            hudOverlayId = 0;
                            hudImageId = 0;
                        }
                        break;
                    case 1:
                    case 2:
                        hudImageId = 1;
                        hudOverlayId = 0;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        hudOverlayId = 0;
                        hudImageId = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                if (InputState.hasPointer) {
                    hudImageId = 0;
                } else {
                    hudImageId = 1;
                }

                hudOverlayId = 0;
                break;
            case 10:
                hudImageId = 1;
                // The back key on the language screen appears only when it was opened from the
                // options menu.
                hudOverlayId = nextState == 3 ? (byte) 2 : (byte) 0;
                break;
            case 11:
                if (InputState.hasPointer) {
                    hudImageId = 0;
                } else {
                    hudImageId = 1;
                }

                hudOverlayId = 0;
                break;
            case 13:
            case 14:
            case 17:
            case 19:
                if (InputState.hasPointer) {
                    hudImageId = 0;
                } else {
                    hudImageId = 1;
                }

                hudOverlayId = 0;
                break;
            case 15:
                hudImageId = 0;
                hudOverlayId = 0;
                break;
            case 18:
                // The left key on the upgrade screen appears only when there are points to spend
                // or pending points to confirm.
                if (score > 0 || statPending[0] > 0 || statPending[1] > 0 || statPending[2] > 0) {
                    hudImageId = 1;
                } else {
                    hudImageId = 0;
                }

                hudOverlayId = 2;
                break;
            case 21:
                if (InputState.hasPointer) {
                    hudImageId = 0;
                } else {
                    hudImageId = 1;
                }

                hudOverlayId = 2;
                break;
            default:
                break;
        }

    }

    private static void layoutState(int stateCode) {
        // Each case fills the menu ids, sets the starting selection and places the menu. The
        // shared refresh and item setup at the end run for all but the language and loading
        // screens.
        currentStateCode = stateCode;
        switch (stateCode) {
            case 2:
                Menu.count = 4;
                Menu.index = 0;
                Menu.ids[0] = 0;
                Menu.ids[1] = 1;
                Menu.ids[2] = 2;
                Menu.ids[3] = 3;
                Menu.current = Menu.ids[Menu.index];
                // The main menu spans from under the title and ship to just above the soft keys.
                Menu.place(footerY, 292 - GameResources.softOkImage.getHeight());
                break;
            case 3:
                Menu.count = 3;
                Menu.ids[0] = 7;
                Menu.ids[1] = 8;
                Menu.ids[2] = 48;
                Menu.index = 0;
                Menu.current = Menu.ids[Menu.index];
                Menu.refresh();
                uiItems[5].setText(GameResources.textStrings[1], GameResources.fontSprite, panelX, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                uiItems[5].computeHeight(GameResources.fontSprite);
                uiItems[5].width = uiItems[5].getTextWidth(GameResources.fontSprite, GameResources.languageIndex);
                // Framed menus start one font line below the header text, which is wrapped to
                // panelX and measured first.
                Menu.place(titleY + uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) + GameResources.fontSprite.getHeight(), 292 - GameResources.softOkImage.getHeight());
                break;
            case 6:
                // Without lives the continue entry is left out and only the fresh-run entry
                // remains.
                if (lives == 0) {
                    Menu.count = 1;
                    Menu.ids[0] = 6;
                } else {
                    Menu.count = 2;
                    Menu.ids[0] = 5;
                    Menu.ids[1] = 6;
                }

                Menu.index = 0;
                Menu.current = Menu.ids[Menu.index];
                uiItems[5].setText(GameResources.textStrings[0], GameResources.fontSprite, panelX, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                uiItems[5].computeHeight(GameResources.fontSprite);
                uiItems[5].width = uiItems[5].getTextWidth(GameResources.fontSprite, GameResources.languageIndex);
                Menu.place(titleY + uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) + GameResources.fontSprite.getHeight(), 292 - GameResources.softOkImage.getHeight());
                Menu.refresh();
                break;
            case 9:
                Menu.count = 4;
                Menu.ids[0] = 5;
                Menu.ids[1] = 6;
                Menu.ids[2] = 7;
                Menu.ids[3] = 15;
                Menu.index = 0;
                Menu.current = Menu.ids[Menu.index];
                Menu.refresh();
                uiItems[5].setText(GameResources.textStrings[41], GameResources.fontSprite, panelX, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                uiItems[5].computeHeight(GameResources.fontSprite);
                uiItems[5].width = uiItems[5].getTextWidth(GameResources.fontSprite, GameResources.languageIndex);
                Menu.place(titleY + uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) + GameResources.fontSprite.getHeight(), 292 - GameResources.softOkImage.getHeight());
                break;
            case 10: {
                int widest = 0;
                // All languages are entered briefly to measure the widest name, each in its own
                // language, so the single row never has to change width.
                Menu.visibleCount = Menu.count = GameResources.languageOrder.length;
                for (int i = 0; i < Menu.count; ++i) {
                    Menu.ids[i] = 27 + GameResources.languageOrder[i];
                }

                Menu.refresh();

                for (int i = 0; i < Menu.count; ++i) {
                    int textWidth;
                    if ((textWidth = uiItems[i].getTextWidth(GameResources.fontSprite, GameResources.languageOrder[i])) > widest) {
                        widest = textWidth;
                    }
                }

                Menu.rowWidth = widest;
                // The menu then shrinks to one row showing the current language.
                Menu.count = 1;
                Menu.visibleCount = 1;
                Menu.index = 0;
                Menu.anchorIndex = 0;
                Menu.ids[0] = 27 + GameResources.languageIndex;
                Menu.current = Menu.ids[Menu.index];
                Menu.refresh();
                uiItems[5].setText(GameResources.textStrings[21], GameResources.fontSprite, 232 - (GameResources.buttonSelTopImage.getWidth() << 1), GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                uiItems[5].computeHeight(GameResources.fontSprite);
                uiItems[5].width = uiItems[5].getTextWidth(GameResources.fontSprite, GameResources.languageIndex);
                Menu.place(titleY + uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) + GameResources.fontSprite.getHeight(), 292 - GameResources.softOkImage.getHeight());
                // Zones across the row: C is the space left of it, E the row itself and D the
                // space to the right. Example: row width 100 gives C over x 0–70, E over 70–170
                // and D over 170–240.
                touchZoneC[0] = 0;
                touchZoneC[InputState.Y] = Menu.topY;
                touchZoneC[InputState.WIDTH] = 240 - Menu.rowWidth >> 1;
                touchZoneC[InputState.HEIGHT] = Menu.rowHeight;
                touchZoneD[0] = 120 + (Menu.rowWidth >> 1);
                touchZoneD[InputState.Y] = Menu.topY;
                touchZoneD[InputState.WIDTH] = 240 - Menu.rowWidth >> 1;
                touchZoneD[InputState.HEIGHT] = Menu.rowHeight;
                touchZoneE[0] = 240 - Menu.rowWidth >> 1;
                touchZoneE[InputState.Y] = Menu.topY;
                touchZoneE[InputState.WIDTH] = Menu.rowWidth;
                touchZoneE[InputState.HEIGHT] = Menu.rowHeight;
                break;
            }
            case 11:
                Menu.count = 2;
                Menu.ids[0] = 17;
                Menu.ids[1] = 18;
                // The starting highlight follows the sound setting: entry 17 when sound is off, 18
                // when on.
                if (!SoundPlayer.enabled) {
                    Menu.index = 0;
                } else {
                    Menu.index = 1;
                }

                Menu.current = Menu.ids[Menu.index];
                uiItems[5].setText(GameResources.textStrings[20], GameResources.fontSprite, panelX, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                uiItems[5].computeHeight(GameResources.fontSprite);
                uiItems[5].width = uiItems[5].getTextWidth(GameResources.fontSprite, GameResources.languageIndex);
                Menu.place(titleY + uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) + GameResources.fontSprite.getHeight(), 292 - GameResources.softOkImage.getHeight());
                break;
            case 13:
            case 20:
                Menu.count = 2;
                Menu.index = 0;
                Menu.ids[0] = 17;
                Menu.ids[1] = 18;
                Menu.current = Menu.ids[Menu.index];
                uiItems[5].setText(GameResources.textStrings[40], GameResources.fontSprite, panelX, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                uiItems[5].computeHeight(GameResources.fontSprite);
                uiItems[5].width = uiItems[5].getTextWidth(GameResources.fontSprite, GameResources.languageIndex);
                Menu.place(titleY + uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) + GameResources.fontSprite.getHeight(), 292 - GameResources.softOkImage.getHeight());
                break;
            case 14:
                Menu.count = 2;
                Menu.index = 0;
                Menu.ids[0] = 17;
                Menu.ids[1] = 18;
                Menu.current = Menu.ids[Menu.index];
                uiItems[5].setText(GameResources.textStrings[40], GameResources.fontSprite, panelX, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                uiItems[5].computeHeight(GameResources.fontSprite);
                uiItems[5].width = uiItems[5].getTextWidth(GameResources.fontSprite, GameResources.languageIndex);
                Menu.place(titleY + uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) + GameResources.fontSprite.getHeight(), 292 - GameResources.softOkImage.getHeight());
                break;
            case 15:
                GameResources.stageCounter = 0;
                GameResources.stageTotal = 10;
                ProgressBar.max = 10;
                // Loading has no menu, so the shared refresh below is skipped. With stageTotal
                // and ProgressBar.max both at 10, the bar moves one step per stage.
                return;
            case 17:
                Menu.count = 2;
                Menu.index = 0;
                Menu.ids[0] = 17;
                Menu.ids[1] = 18;
                Menu.current = Menu.ids[Menu.index];
                uiItems[5].setText(GameResources.textStrings[25], GameResources.fontSprite, panelX, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                uiItems[5].computeHeight(GameResources.fontSprite);
                uiItems[5].width = uiItems[5].getTextWidth(GameResources.fontSprite, GameResources.languageIndex);
                Menu.place(titleY + uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) + GameResources.fontSprite.getHeight(), 292 - GameResources.softOkImage.getHeight());
                break;
            case 18: {
                Menu.count = 3;
                Menu.index = 0;
                Menu.ids[0] = 33;
                Menu.ids[1] = 34;
                Menu.ids[2] = 35;
                Menu.current = Menu.ids[Menu.index];
                // Upgrade rows also hold the label line and the bar, so each row grows by the line
                // image, the bar and 2 pixels, and the gap becomes one text line.
                Menu.rowHeight = GameResources.lineSelImage.getHeight() + Menu.rowHeight + GameResources.barImages[0].getHeight() + 2;
                Menu.gapY = SpriteTextBlock.lineHeightFor(GameResources.languageIndex);
                int listHeight = (Menu.count - 1) * (Menu.rowHeight + Menu.gapY) + Menu.rowHeight + SpriteTextBlock.lineHeightFor(GameResources.languageIndex) * 6;
                // one row per page when the full list does not fit above the soft keys
                scrollMode = listHeight - (hudKeyY - (GameResources.softOkImage.getHeight() >> 1)) >= 0;
                // Bars show the controller's upgrade counts plus one, so a new run starts at
                // level 1.
                statBase[0] = speedUpgrades + 1;
                statBase[1] = forceUpgrades + 1;
                statBase[2] = brakeUpgrades + 1;
                if (!scrollMode) {
                    Menu.place(18, 300);
                    break;
                }
                // Scroll mode uses the same placement but shows just one row.
                Menu.place(18, 300);
                Menu.visibleCount = 1;
                break;
            }
            case 19:
                Menu.count = 2;
                Menu.index = 0;
                Menu.ids[0] = 17;
                Menu.ids[1] = 18;
                Menu.current = Menu.ids[Menu.index];
                uiItems[5].setText(GameResources.textStrings[40], GameResources.fontSprite, panelX, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                uiItems[5].computeHeight(GameResources.fontSprite);
                uiItems[5].width = uiItems[5].getTextWidth(GameResources.fontSprite, GameResources.languageIndex);
                Menu.place(titleY + uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) + GameResources.fontSprite.getHeight(), 292 - GameResources.softOkImage.getHeight());
                break;
            // Control screen: the starting entry and the focus arrow follow invertedControls.
            case 21:
                Menu.count = 2;
                Menu.ids[0] = 49;
                Menu.ids[1] = 50;
                Menu.index = invertedControls ? 1 : 0;
                Menu.current = Menu.ids[Menu.index];
                uiItems[5].setText(GameResources.textStrings[48], GameResources.fontSprite, panelX, GameResources.fontSprite.getHeight(), GameResources.languageIndex);
                uiItems[5].computeHeight(GameResources.fontSprite);
                uiItems[5].width = uiItems[5].getTextWidth(GameResources.fontSprite, GameResources.languageIndex);
                Menu.place(titleY + uiItems[5].getTextHeight(GameResources.fontSprite, GameResources.languageIndex) + GameResources.fontSprite.getHeight(), 292 - GameResources.softOkImage.getHeight());
                Menu.focusIndex = Menu.index;
                break;
            default:
                return;
        }

        // The language screen has already refreshed its one row above.
        if (stateCode != 10) {
            Menu.refresh();
            Menu.initItems(uiItems, GameResources.fontSprite, GameResources.languageIndex);
        }

    }

    public static void drawBorderedBox(Graphics g, int x, int y, int width, int height) {
        // The interior is filled black in three bands so the rounded corner images are not
        // overpainted.
        g.setClip(x, y, width, height);
        g.setColor(0, 0, 0);
        g.fillRect(x + GameResources.cornerSprite.getWidth(), y + GameResources.lineSelImage.getHeight(), width - (GameResources.cornerSprite.getWidth() << 1), GameResources.cornerSprite.getHeight() - GameResources.lineSelImage.getHeight());
        g.fillRect(x + GameResources.verBarImage.getWidth(), y + GameResources.cornerSprite.getHeight(), width - (GameResources.verBarImage.getWidth() << 1), height - (GameResources.cornerSprite.getHeight() << 1));
        g.fillRect(x + GameResources.cornerSprite.getWidth(), y + height - GameResources.cornerSprite.getHeight(), width - (GameResources.cornerSprite.getWidth() << 1), GameResources.cornerSprite.getHeight() - GameResources.lineSelImage.getHeight());
        int left = x + GameResources.cornerSprite.getWidth();
        int right = x + width - GameResources.cornerSprite.getWidth();
        // The clip keeps the top and bottom edge tiles between the corners even when the last tile
        // runs past the corner.
        g.setClip(x + GameResources.cornerSprite.getWidth(), 0, right - left, 300);

        for (int tileX = left; tileX < right; tileX += GameResources.lineSelImage.getWidth()) {
            g.drawImage(GameResources.lineSelImage, tileX, y, 0);
            g.drawImage(GameResources.lineSelImage, tileX, y + height - GameResources.lineSelImage.getHeight(), 0);
        }

        int top = y + GameResources.cornerSprite.getHeight();
        int bottom = y + height - GameResources.cornerSprite.getHeight();
        // The same for the side tiles, kept between the top and bottom corners.
        g.setClip(0, y + GameResources.cornerSprite.getHeight(), 240, bottom - top);

        for (int tileY = top; tileY < bottom; tileY += GameResources.verBarImage.getHeight()) {
            g.drawImage(GameResources.verBarImage, x, tileY, 0);
            g.drawImage(GameResources.verBarImage, x + width - GameResources.verBarImage.getWidth(), tileY, 0);
        }

        // The clip is restored before the four corner frames are drawn at the corners.
        g.setClip(0, 0, 240, 300);
        GameResources.cornerSprite.setFrame(0);
        GameResources.cornerSprite.setPosition(x, y);
        GameResources.cornerSprite.paint(g);
        GameResources.cornerSprite.setFrame(1);
        GameResources.cornerSprite.setPosition(x + width - GameResources.cornerSprite.getWidth(), y);
        GameResources.cornerSprite.paint(g);
        GameResources.cornerSprite.setFrame(2);
        GameResources.cornerSprite.setPosition(x, y + height - GameResources.cornerSprite.getHeight());
        GameResources.cornerSprite.paint(g);
        GameResources.cornerSprite.setFrame(3);
        GameResources.cornerSprite.setPosition(x + width - GameResources.cornerSprite.getWidth(), y + height - GameResources.cornerSprite.getHeight());
        GameResources.cornerSprite.paint(g);
    }

    /**
     * Key navigation for menus: up and down move the selection, and fire sets
     * actionReady. Only one key is consumed per pass.
     */
    private static void pollSelectionInput() {
        if (InputState.keyHandled && InputState.isUp()) {
            Menu.selectPrev();
            InputState.keyHandled = false;
        } else if (InputState.keyHandled && InputState.isDown()) {
            Menu.selectNext();
            InputState.keyHandled = false;
        } else if (InputState.keyHandled && InputState.isFire()) {
            actionReady = true;
            InputState.keyHandled = false;
        }

    }

    /**
     * The left soft key sets tapPending and the right one cancelPending; the state handlers act on
     * them only while the matching soft key is shown.
     */
    private static void pollActionInput() {
        if (InputState.keyHandled && InputState.isSoftLeft()) {
            tapPending = true;
            InputState.keyHandled = false;
        } else if (InputState.keyHandled && InputState.isSoftRight()) {
            cancelPending = true;
            InputState.keyHandled = false;
        }

    }

    private static void pollSoftKeyTouch() {
        // A press in a soft key zone sets the matching flag and clears pointerDown, so later
        // checks in the pass do not treat it as steering or a bar touch.
        if (InputState.hasPointer && InputState.pointerDown) {
            if (InputState.contains(InputState.pointerX, InputState.pointerY, touchZoneA)) {
                tapPending = true;
                InputState.pointerDown = false;
            } else if (InputState.contains(InputState.pointerX, InputState.pointerY, touchZoneB)) {
                cancelPending = true;
                InputState.pointerDown = false;
            }
        }

    }

    /**
     * A press on a menu row confirms it. The rest of the pointer state is reset, but pointerDown
     * is restored so pollSoftKeyTouch still sees the press in the same pass.
     */
    private static void pollPressInput() {
        if (InputState.hasPointer && (InputState.pointerEvent || InputState.dragged || InputState.pointerDown)) {
            boolean hit = Menu.hitTest(InputState.pointerX, InputState.pointerY);
            if (hit) {
                if (InputState.pointerDown) {
                    actionReady = true;
                    InputState.resetAll();
                    InputState.pointerDown = true;
                }
            }
        }

    }

    protected final void keyPressed(int keyCode) {
        // Key and pointer events arrive on the display thread and only record state in InputState;
        // the loop reads it on its next pass.
        InputState.pressKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        InputState.releaseKey(keyCode);
    }

    /**
     * Repeats are ignored; only press and release reach InputState.
     */
    protected final void keyRepeated(int keyCode) {
    }

    protected final void pointerDragged(int px, int py) {
        InputState.onPointerDragged(px, py);
    }

    protected final void pointerPressed(int px, int py) {
        InputState.onPointerPressed(px, py);
    }

    protected final void pointerReleased(int px, int py) {
        InputState.onPointerReleased(px, py);
    }

    public final void showNotify() {
        // On return sound is resumed unless the game was paused or the pause menu is open, where
        // the player resumes it.
        if (!paused && gameState != 9) {
            paused = false;
            SoundPlayer.resume();
        }

    }

    /**
     * When hidden during play, the game switches to the pause menu, where the controller is no
     * longer updated; texts are reloaded after the switch, which the loop makes on its next pass.
     */
    public final void hideNotify() {
        SoundPlayer.pause();
        if (gameState == 7) {
            // Only a flag is set here; the loop thread opens the pause menu so screen changes stay
            // on that thread.
            hidePending = true;
        }
    }

    /**
     * Starts a fresh run: 3 lives, no score or upgrades, all bars at level 1, result messages
     * cleared, and the controller restarted with 3.
     */
    private static void resetGameStats() {
        level = 1;
        lives = 3;
        score = 0;
        speedUpgrades = 0;
        forceUpgrades = 0;
        brakeUpgrades = 0;
        distanceMeters = 0;

        for (int i = 0; i < 3; ++i) {
            statPending[i] = 0;
            statBase[i] = 1;
            score = 0;
        }

        gameOverShown = false;
        resultsShown = false;
        // The controller is restarted with three lives, matching the static reset above.
        GameController.restart(3);
    }

}
