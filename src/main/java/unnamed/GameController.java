/*
 * Runs one game session from static state shared by all its methods: start builds a RotaryMeter
 * and a HazardScene, update advances them each frame, render paints them, handleInput turns
 * direction keys into tilt presses, and stop tears them down. update caps the frame time, then
 * drives a hint overlay through phases 0, 3, 1 or 2, 4 and back to 0. The overlay zooms a shaded
 * rectangle, slides a scrolling text box across the screen and scales game time by zoomFactor.
 * Progress accrues from the meter's tilt, and past a per-level threshold the scene advances with a
 * "next phase" banner whose colors rotate the scene color's hue. update, render and handleInput
 * need start to have run, and start leaves the game paused until resume.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameController {

    /**
     * Gates update, the scene part of render and handleInput, and makes start and stop do nothing
     * when already in the requested state.
     */
    private static boolean running = false;
    /**
     * start sets this to true, so update does nothing until resume clears it.
     */
    private static boolean paused;
    private static RotaryMeter rotary;
    private static HazardScene hazardScene;
    /**
     * Time of the previous update call, used to measure elapsed time.
     */
    private static long lastTime = 0;
    private static float threshold = 5000;
    /**
     * Raw distance units; getDistance shows them scaled by 0.37.
     */
    private static float progress;
    private static int score;

    private static int lives;
    private static int level;
    /**
     * Set when lives reach zero at a nonzero level, or 6800 ms after the scene blocks; isSettled
     * reports it.
     */
    private static boolean ready;

    /**
     * False until the first blocked frame copies the scene's current slot into track; after that,
     * blocked frames only advance settleTime.
     */
    private static boolean captured;
    private static long settleTime;
    /**
     * Top-left corner of planetFrameImage, starting at (240, 300), which is just past the
     * bottom-right edge of the screen.
     */
    private static int[] boardOffset;

    private static TrackSprite track;

    private static boolean bannerVisible;
    private static long bannerTime;
    private static int bannerY;
    private static int bannerX;
    private static int bannerHeight;
    /**
     * Half the thickness of the colored bar; render fills twice this height.
     */
    private static int barHeight;
    /**
     * colorA and colorB are the scene color with its hue rotated by the converted angles 5π/4 and
     * 3π/4; bannerColor swings between them.
     */
    private static int colorA;
    private static int colorB;
    private static int bannerColor;

    /**
     * min(240, 300) * 3 / 5 gives 144, so frameSize is 180.
     */
    private static final int baseSize = (int) (Math.min(240, 300) * 3f / 5);
    private static final int frameSize = baseSize * 5 / 4;

    /**
     * Side of the centered square in which the end board is drawn; 0 means it is not drawn.
     */
    private static int zoomSize;
    /**
     * 1 while no overlay is active; it scales the elapsed time given to the meter and the scene.
     */
    private static float zoomFactor;

    private static int clipSize[];
    private static long phaseTime;

    private static boolean firstHintShown;
    private static boolean secondHintShown;
    /**
     * 0 means no overlay, 3 is the zoom-in, 1 and 2 are the two hint banners, and 4 is the
     * zoom-out. Phase 5 is set when the scene reports level 0 and is not blocked.
     */
    public static int phase;
    /**
     * This class only clears it; after 4000 ms a banner phase waits for it to become true.
     */
    public static boolean advanceReady;
    /**
     * The capped elapsed time of the last update, passed to ScrollBanner.draw.
     */
    private static long frameDelta;

    public static void render(Graphics g) {
        // Resets the clip to the full 240x300 screen, because a clip left over from a previous
        // paint would otherwise limit the background fill.
        g.setClip(0, 0, 240, 300);

        
        g.clipRect(0, 0, 240, 300);
        g.setColor(0, 0, 255);
        g.fillRect(0, 0, 240, 300);

        if (running) {
        	
            // The scene's motion flag is on only during phase 1, and never when hintsShown is
            // set.
            hazardScene.render(g, !GameState.hintsShown && phase == 1);

            if (zoomSize != 0) {
                // Subtraction binds tighter than the shift, so with zoomSize 100 the square starts
                // at (70, 100).
                g.clipRect(240 - zoomSize >> 1, 300 - zoomSize >> 1, zoomSize, zoomSize);
                GameState.drawFrame(g, false, false);
                g.drawImage(GameResources.planetFrameImage, boardOffset[0], boardOffset[1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 240, 300);
            }
            
            rotary.render(g);
        }

        if (bannerVisible) {
            g.setColor(bannerColor);
            // The bar's bottom edge stays at bannerY + 1.5 * bannerHeight while barHeight changes,
            // so the bar grows and shrinks upward from that edge.
            g.fillRect(0, bannerY + (bannerHeight * 3 >> 1) - (barHeight << 1), 240, barHeight << 1);
            GameState.uiItems[12].paint(g, GameResources.fontSprite, bannerX, bannerY, (byte) 1, GameResources.languageIndex);
        }

        if (phase == 3 || phase == 4 || phase == 2) {
            // The shade covers a rectangle of clipSize centered on the screen, drawn in phases 2,
            // 3 and 4.
            g.clipRect(240 - clipSize[0] >> 1, 300 - clipSize[1] >> 1, clipSize[0], clipSize[1]);
            drawBackground(g);
            g.setClip(0, 0, 240, 300);
        }

        if (phase == 2 || phase == 1 || phase == 4) {
            // The box is frameSize wide and centered on bannerX. Its height is the text height,
            // capped at baseSize, plus 24, and it is centered vertically.
            GameState.drawBorderedBox(g, bannerX - (frameSize >> 1), (300
                    - Math.min(baseSize, GameState.uiItems[12].getTextHeight(
                                    GameResources.dialogFontSprite, GameResources.languageIndex)) - 24) >> 1, frameSize,
                    Math.min(baseSize,
                            GameState.uiItems[12].getTextHeight(
                                    GameResources.dialogFontSprite, GameResources.languageIndex)) + 24);

            // The text top sits 12 pixels below the box top, because the box's extra 24 pixels are
            // split evenly.
            ScrollBanner.draw(g,
                    GameResources.dialogFontSprite,
                    bannerX,
                    (300 - Math.min(baseSize,
                            GameState.uiItems[12].getTextHeight(
                                    GameResources.dialogFontSprite, GameResources.languageIndex))) >> 1, (byte) 1,
                    GameResources.languageIndex, GameState.uiItems[12], frameDelta);
        }
    }

    /**
     * Tiles shadeImage from the origin until it covers 240x300; the caller's clip decides which
     * part shows. Nothing is drawn if the image is null.
     */
    public static void drawBackground(Graphics g) {
        if (GameResources.shadeImage != null) {
            for (int x = 0; x < 240; x += GameResources.shadeImage.getWidth()) {
                for (int y = 0; y < 300; y += GameResources.shadeImage.getHeight()) {
                    g.drawImage(GameResources.shadeImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public static void update() {
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - lastTime;

        // Capping at 300 ms stops a long stall, or a first call while lastTime is still 0, from
        // jumping the simulation ahead.
        frameDelta = Math.min(elapsed, 300L);
        elapsed = frameDelta;

        if (running && !paused) {
            if (phase == 0) {
                // The overlay starts only when the meter has settled and no banner is showing. For
                // the first hint the third tilt value must be below 0.8. The second hint needs
                // unspent points and must not have run before.
                if (rotary.isSettled()
                        && !bannerVisible
                        && ((!firstHintShown && rotary.getTilt()[2] < 0.8f) 
                        		|| (firstHintShown && !secondHintShown && score != 0))) 
                {
                    
                    phase = 3;
                    phaseTime = 0;
                    GameState.updateSoftKeys(GameState.currentStateCode);
                }
            } else {
                phaseTime += elapsed;

                // Between 2000 and 2500 ms the zoom values stay at their final level.
                if (phaseTime < 2500) {
                    // zoom in over the first two seconds
                    float progress = Math.min(phaseTime, 2000);
                    // The rate makes the angle reach 1.553343 rad at 2000 ms, where the cosine is
                    // about 0.0175. At 1000 ms the cosine is about 0.713, giving a clip of (0.287
                    // * 360) or 103 pixels wide. At 2000 ms the clip is about 353 pixels wide,
                    // wider than the screen.
                    zoomFactor = (float) Math.cos(Math.min(1.553343f, 0.0007766715f * progress));
                    clipSize[0] = (int) ((1 - zoomFactor) * 240 * 3 / 2);
                    clipSize[1] = (int) ((1 - zoomFactor) * 300 * 3 / 2);
                } else {
                    if (phase == 3) {
                        // Phase 3 moves to banner 1 (textStrings[53]) normally, or banner 2
                        // (textStrings[54]) once the first hint has been shown.
                        phase = !firstHintShown ? 1 : 2;
                        GameState.updateSoftKeys(GameState.currentStateCode);

                        switch (phase) {
                        case 1:
                            ScrollBanner.init(GameResources.textStrings[53],
                                    GameResources.dialogFontSprite, baseSize,
                                    baseSize, GameResources.languageIndex, GameState.uiItems[12]);
                            break;

                        case 2:
                            ScrollBanner.init(GameResources.textStrings[54],
                                    GameResources.dialogFontSprite, baseSize,
                                    baseSize, GameResources.languageIndex, GameState.uiItems[12]);
                            break;
                        }
                    }
                }

                if (phase == 2 || phase == 1) {
                    if (phaseTime < 4000) {
                        // Slides the box in: fadeIn is 1 until 2000 ms, giving bannerX = 120 - 960
                        // = -840, and falls to 0 at 3500 ms, giving the center 120. At 2500 ms,
                        // when a banner phase begins, cos(2π/3) = -0.5 puts it at -600.
                        float fadeIn = (3500 - phaseTime) / 1500f;
                        fadeIn = Math.max(0, Math.min(1, fadeIn));
                        float posFactor = (float) Math.cos(fadeIn * (float) Math.PI);
                        bannerX = (int) (240 / 2 + (posFactor - 1) * 480);
                    } else {
                        if (advanceReady) {
                            // Rewinding to 3500 ms makes phase 4's exit slide start from the
                            // centered position.
                            phaseTime = 3500;
                            if (phase == 1) {
                                // Finishing banner 1 marks the first hint shown, and finishing banner
                                // 2 the second. Together these make each banner appear once.
                                firstHintShown = true;
                            } else if (phase == 2) {
                                secondHintShown = true;
                            }
                            phase = 4;
                            GameState.updateSoftKeys(GameState.currentStateCode);
                        }
                    }
                }

                if (phase == 4) {
                    if (phaseTime < 5500) {
                        long elapsedPhase = Math.min(phaseTime, 5000);
                        // Between 3500 and 5000 ms bannerX moves from 120 to 120 + 960 = 1080.
                        float fadeOut = (elapsedPhase - 3500) / 1500f;
                        fadeOut = Math.max(0, Math.min(1, fadeOut));
                        float posFactor = 1 - (float) Math.cos(fadeOut * (float) Math.PI);
                        bannerX = (int) (240 / 2 + posFactor * 480);

                        // The rate makes the angle reach 1.553343 rad at 3500 ms (progress 1500),
                        // so zoomFactor rises from about 0.0175 there to 1 at 5000 ms, shrinking
                        // the clip to 0.
                        float progress = 5000 - elapsedPhase;
                        zoomFactor = (float) Math.cos(Math.min(1.553343f, 0.001035562f * progress));
                        clipSize[0] = (int) ((1 - zoomFactor) * 240 * 3 / 2);
                        clipSize[1] = (int) ((1 - zoomFactor) * 300 * 3 / 2);
                    } else {
                        // After 5500 ms everything returns to the idle overlay state with the
                        // banner parked off screen.
                        phase = 0;
                        advanceReady = false;
                        GameState.updateSoftKeys(GameState.currentStateCode);
                        phaseTime = 0;
                        bannerX = -480;
                    }
                }

                // game time slows down while the overlay is zoomed in
                if (phase != 5) {
                    // The int cast truncates, so at full zoom (about 0.0175) a 16 ms frame becomes
                    // 0 ms and game time effectively stops. Phase 5 keeps real time.
                    elapsed = (int) (zoomFactor * elapsed);
                }
            }

            // The meter and the scene both receive the same scaled elapsed time.
            rotary.advance(elapsed);
            hazardScene.tick(elapsed);

            if (!hazardScene.isBlocked()) {
                if (lives > 0) {
                    // Progress accrues only while lives remain. Its rate is proportional to the
                    // third tilt value, divided by 10 per ms.
                    progress += rotary.getTilt()[2] * elapsed / 10;
                }
                if (rotary.isSettled() && hazardScene.isAlert()
                        && hazardScene.getRemainingPhases() >= 0) {
                    // Each alert caught while settled costs one life and resets the scene meters.
                    rotary.beginHold();
                    hazardScene.resetMeters();
                    lives--;
                }
            }

            // Once the hold started by a lost life is complete and lives remain, the meter starts
            // returning.
            if (lives > 0 && rotary.isHoldComplete()) {
                rotary.startReturn();
            }

            // level is read before any advancePhase below, so the threshold test uses the current
            // phase.
            level = hazardScene.getPhase();
            if (level != 0) {
                ready = lives == 0;
                if (ready) {
                    GameState.updateSoftKeys(GameState.currentStateCode);
                }
                // The threshold for level n is 5000 * n * (1 + (n - 5) / 10). For n = 1 that is
                // 3000, and for n = 5 it is 25000. It is checked only while no overlay is running.
                if (phase == 0
                        && progress > threshold * level
                                * (1 + (level - 5) / 10f)) {
                    hazardScene.advancePhase();

                    if (hazardScene.getRemainingPhases() >= 0) {
                        // Each advance with phases remaining grants 3 points and shows the "next
                        // phase" banner. With no phases remaining, all tilt inputs are released
                        // instead.
                        score += 3;
                        bannerVisible = true;
                        bannerTime = 0;
                        rotary.setLevel(level);
                        GameState.uiItems[12].setText(GameResources.textStrings[44] + " " + hazardScene.getPhase(),
                                GameResources.fontSprite, 240,
                                GameResources.fontSprite.getHeight(),
                                GameResources.languageIndex);
                        float hsl[] = RotaryMeter.rgbToHsl(hazardScene
                                .getColor());
                        colorA = RotaryMeter.hslToRgbInt(
                                (hsl[0] + MathUtil.radiansToDegrees((float) Math.PI * 5 / 4))
                                        % MathUtil
                                                .radiansToDegrees((float) Math.PI * 2),
                                hsl[1], hsl[2]);
                        colorB = RotaryMeter.hslToRgbInt(
                                (hsl[0] + MathUtil.radiansToDegrees((float) Math.PI * 3 / 4))
                                        % MathUtil
                                                .radiansToDegrees((float) Math.PI * 2),
                                hsl[1], hsl[2]);
                    } else {
                        rotary.releaseTiltYPositive();
                        rotary.releaseTiltXNegative();
                        rotary.releaseTiltXPositive();
                        rotary.releaseTiltYNegative();
                    }
                }
            } else if (hazardScene.isBlocked()) {
                // The first blocked frame only captures the slot; the zoom and slide start on the
                // following frames.
                if (!captured) {
                    track = hazardScene.getCurrentSlot();
                    settleTime = 0;
                    captured = true;
                } else {
                    settleTime += elapsed;
                    // zoomSize only grows, up to the captured slot's width.
                    zoomSize = Math.max(zoomSize, track.getWidth());
                    // zoomStep stays at about 0.854 for the first 600 ms (cos(3π/4) = -0.707) and
                    // reaches 1 at 5600 ms. The board therefore slides from 85% shown to fully
                    // shown, aligned with the bottom-right corner.
                    float zoomStep = (float) (1 - Math.cos((float) Math.PI - Math.max(0,
                            Math.min(1, (5000 - (settleTime - 600)) / 5000f)) * ((float) Math.PI / 4))) / 2;
                    boardOffset[0] = 240 - (int) (zoomStep * GameResources.planetFrameImage.getWidth());
                    boardOffset[1] = 300 - (int) (zoomStep * GameResources.planetFrameImage.getHeight());
                    // 6800 ms is the 600 ms delay plus the 5000 ms slide plus 1200 ms more.
                    if (settleTime > 6800) {
                        ready = true;
                    }
                }
            } else {
                phase = 5;
                GameState.updateSoftKeys(GameState.currentStateCode);
            }

            // The phase banner animates only while no hint overlay runs, so it waits out an
            // overlay.
            if (bannerVisible && phase == 0) {
                // Uses wall-clock time rather than elapsed time: phaseCurve runs from -1 to 1
                // every 500 ms, and its absolute value gives a triangle wave, so bannerColor
                // swings colorA, colorB, colorA twice per second.
                float phaseCurve = (float) (System.currentTimeMillis() % 500 - 250) / 250;
                bannerColor = RotaryMeter.interpolateColor(colorA, colorB, Math.abs(phaseCurve));
                bannerTime += elapsed;
                float posFactor = 0;
                // The banner slides in over 1500 ms from -840 to 120, holds for 750 ms, then
                // slides out over 1500 ms to 1080.
                if (bannerTime < 1500) {
                    posFactor = (1500 - bannerTime) / 1500f;
                    posFactor = (float) Math.cos(posFactor * (float) Math.PI) - 1;
                } else if (bannerTime >= 1500 + 750) {
                    posFactor = (bannerTime - 1500 - 750) / 1500f;
                    posFactor = 1 - (float) Math.cos(posFactor * (float) Math.PI);
                }

                // 3750 ms in total. After that the banner is hidden and its timer is reset for the
                // next phase.
                bannerVisible = bannerTime <= 1500 + 750 + 1500;
                if (bannerVisible) {
                    bannerX = (int) (240 / 2 + posFactor * 480);
                    // The bar is at its full bannerHeight while the text is centered.
                    barHeight = (int) ((1 - Math.abs(posFactor)) * bannerHeight);
                } else {
                    bannerX = -480;
                    barHeight = 0;
                    bannerTime = 0;
                }
            }
        }

        // Updated even while paused or stopped, so the next active frame measures from here.
        lastTime = currentTime;
    }

    public static void start(int initialLevel, int initialLives, int initialScore,
            int initialSpeed, int initialForce, int initialBrake, int initialDistance) {
        // A second call while running changes nothing.
        if (!running) {
            lives = initialLives;
            score = initialScore;
            // The same level goes to both the rotary and the scene.
            rotary = new RotaryMeter(240, 300, 2500, initialLevel);
            // Applied right after construction, with the same adjustLevels used for upgrades.
            rotary.adjustLevels(initialSpeed, initialForce, initialBrake);
            hazardScene = new HazardScene(240, 300, 5, 1800, 4500, 3000, 2000, 10, initialLevel);
            hazardScene.setSource(rotary);
            // This is the inverse of getDistance's 0.37 scale, so the shown distance starts at
            // initialDistance.
            progress = initialDistance / 0.37f;
            boardOffset = new int[2];
            zoomSize = 0;
            bannerTime = 0;
            barHeight = 0;
            boardOffset[0] = 240;
            boardOffset[1] = 300;
            running = true;
            // The game stays frozen until resume, which also sets lastTime.
            paused = true;
            captured = false;
            track = null;
            ready = false;
            // Each start shows the "phase N" banner.
            bannerVisible = true;

            GameState.uiItems[12].setText(GameResources.textStrings[44] + " " + hazardScene.getPhase(),
                            GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(),
                            GameResources.languageIndex);
            bannerHeight = GameState.uiItems[12].getTextHeight(GameResources.fontSprite,
                            GameResources.languageIndex);
            // Centers the text in the top 150 pixels.
            bannerY = (150 - bannerHeight) >> 1;

            float hsl[];
            bannerX = -480;
            hsl = RotaryMeter.rgbToHsl(hazardScene.getColor());
            colorA = RotaryMeter.hslToRgbInt((hsl[0] + MathUtil.radiansToDegrees((float) Math.PI * 5 / 4))
                    % MathUtil.radiansToDegrees((float) Math.PI * 2),
                    hsl[1], hsl[2]);
            colorB = RotaryMeter.hslToRgbInt((hsl[0] + MathUtil.radiansToDegrees((float) Math.PI * 3 / 4))
                    % MathUtil.radiansToDegrees((float) Math.PI * 2),
                    hsl[1], hsl[2]);
            phase = 0;
            phaseTime = 0;
            advanceReady = false;
            // With hintsShown set, both hint flags start true, so the overlay never starts from
            // phase 0.
            secondHintShown = GameState.hintsShown;
            firstHintShown = GameState.hintsShown;
            zoomFactor = 1;
            // clipSize is created here, and update and render dereference it from phase 3 on.
            clipSize = new int[2];
        }
    }

    public static void stop() {
        if (running) {
            running = false;
            // Releases the session's objects; the next start builds new ones.
            boardOffset = null;
            track = null;
            hazardScene.dispose();
            hazardScene = null;
            rotary.release();
            rotary = null;
            bannerTime = 0;
            bannerVisible = false;
            clipSize = null;
            phase = 0;
            advanceReady = false;
            GameState.updateSoftKeys(GameState.currentStateCode);
            phaseTime = 0;
            bannerX = -480;
        }
        // This runs even when the game was not running. Both banners must have been shown for
        // hintsShown to be set.
        GameState.hintsShown = secondHintShown && firstHintShown;
    }

    public static void handleInput() {
        // Keys are read only while the scene is ready and phases remain; otherwise the tilt
        // presses stay as last set.
        if (running && hazardScene.getRemainingPhases() >= 0
                && hazardScene.isReady()) {
            // Inverted controls swap which of up and down drives the Y tilt.
            if (GameState.invertedControls) {
                if (InputState.isDown()) {
                    rotary.pressTiltYNegative();
                } else {
                    rotary.releaseTiltYNegative();
                }

                if (InputState.isUp()) {
                    rotary.pressTiltYPositive();
                } else {
                    rotary.releaseTiltYPositive();
                }
            } else {
                // With normal controls, down presses positive Y and up presses negative Y.
                if (InputState.isDown()) {
                    rotary.pressTiltYPositive();
                } else {
                    rotary.releaseTiltYPositive();
                }

                if (InputState.isUp()) {
                    rotary.pressTiltYNegative();
                } else {
                    rotary.releaseTiltYNegative();
                }
            }

            // Left and right are not affected by invertedControls.
            if (InputState.isRight()) {
                rotary.pressTiltXPositive();
            } else {
                rotary.releaseTiltXPositive();
            }

            if (InputState.isLeft()) {
                rotary.pressTiltXNegative();
            } else {
                rotary.releaseTiltXNegative();
            }
        }
    }

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        // Resetting lastTime keeps the paused time out of the next frame's elapsed time.
        lastTime = System.currentTimeMillis();
        // Releasing every tilt keeps a key held before the pause from staying pressed.
        if (rotary != null) {
            rotary.releaseTiltYPositive();
            rotary.releaseTiltXNegative();
            rotary.releaseTiltXPositive();
            rotary.releaseTiltYNegative();
        }
        paused = false;
    }

    public static int getDistance() {
        // For example, progress 10000 shows as 3700; a negative progress shows as 0.
        return (int) Math.max((progress * 0.37f), 0);
    }

    public static int getScore() {
        return score;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * Each level starts at 1, so the upgrade count is the level minus 1. This needs start to have
     * built rotary.
     */
    public static int getSpeedUpgrades() {
        return rotary.getLevels()[0] - 1;
    }

    public static int getForceUpgrades() {
        return rotary.getLevels()[1] - 1;
    }

    public static int getBrakeUpgrades() {
        return rotary.getLevels()[2] - 1;
    }

    public static void applyUpgrades(int bonusSpeed, int bonusForce, int bonusBrake) {
        // Nothing happens unless running.
        if (running) {
            rotary.adjustLevels(bonusSpeed, bonusForce, bonusBrake);
            // The point cost equals the sum of the bonuses. There is no check against the current
            // points here.
            score -= (bonusSpeed + bonusForce + bonusBrake);
        }
    }

    /**
     * The hint flags are kept, so banners already shown are not repeated.
     */
    public static void restart(int seed) {
        if (running) {
            // A restart always gives 3 lives and zero points and progress, whatever start()
            // received.
            lives = 3;
            score = 0;
            progress = 0;
            // The scene and the meter levels go back to their start state, and all tilts are
            // released.
            hazardScene.restart();
            rotary.resetLevels();
            rotary.releaseTiltYPositive();
            rotary.releaseTiltXNegative();
            rotary.releaseTiltXPositive();
            rotary.releaseTiltYNegative();

            bannerVisible = true;
            // The end zoom of a finished run is dropped with its captured slot.
            captured = false;
            ready = false;
            zoomSize = 0;
            phase = 0;
            advanceReady = false;
            GameState.updateSoftKeys(GameState.currentStateCode);
            phaseTime = 0;
            GameState.uiItems[12].setText(GameResources.textStrings[44] + " " + hazardScene.getPhase(),
                            GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(),
                            GameResources.languageIndex);
            bannerHeight = GameState.uiItems[12].getTextHeight(
                            GameResources.fontSprite,
                            GameResources.languageIndex);
            bannerY = (150 - bannerHeight) >> 1;
            bannerX = -480;
        }
        // As in stop, this is written whether or not the game was running.
        GameState.hintsShown = secondHintShown && firstHintShown;
    }

    public static boolean isRunning() {
        return running;
    }

    public static boolean isSettled() {
        // The settled result is reported only when no hint overlay is in progress (phase 0) or in
        // phase 5.
        return ready && (phase == 0 || phase == 5);
    }

    public static int getLives() {
        return lives;
    }
}
