/*
 * Keeps a two-axis tilt and a speed level that change over time under directional input, and draws
 * one of three table-driven shapes rotated toward the tilt direction. Time moves through a
 * three-value state: the return phase (1) blinks the shape and counts down to the active phase
 * (0), where the four press/release pairs steer the tilt and brake the speed; beginHold moves to
 * state 2, where speed recovers and a frame sequence plays. The constructor loads the shape tables
 * before anything reads them, advance must run before render to refresh the pulsing color, and
 * release drops the tables for good. Static HSL helpers produce that pulse by blending two packed
 * RGB colors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RotaryMeter {

    /**
     * Base tilt step, 240 / 15 = 16. advance scales it by levelA / 1000 when pushing and by 1 / 50
     * when easing back toward zero.
     */
    private float dragStep;
    private float accelRate;
    private float brakeRate;
    private float maxSpeed;
    private float tiltX;
    private float tiltY;
    /**
     * Ranges from 0 to maxSpeed, which is 1, so getSpeedRatio returns this value unchanged.
     */
    private float speedLevel;
    private float gainDivisor;
    private float brakeFactor;
    /**
     * Origin for all drawing: shapes, circles and frames are offset from (120, 150). release sets
     * it to null.
     */
    private int[] screenCenter;
    private int levelA;
    private int levelB;
    private int levelC;
    /**
     * Accumulates delta in states 1 and 2 and is reset to 0 each time one of those states is
     * entered.
     */
    private long stateTimer;
    private long phaseDuration;
    /**
     * 0 = active steering, 1 = return phase that blinks and then switches to 0, 2 = hold with
     * speed recovery and frame playback.
     */
    private int state;
    /**
     * Bit mask of held directions: 1 and 2 act on tiltY, 4 and 8 on tiltX.
     */
    private int inputFlags;

    public float[] getTilt() {
        float[] tilt = new float[3];
        tilt[0] = tiltX;
        tilt[1] = tiltY;
        tilt[2] = speedLevel;
        return tilt;
    }

    public float getSpeedRatio() {
        return speedLevel / maxSpeed;
    }

    public boolean isSettled() {
        if (state == 0) {
            return true;
        }
        return false;
    }

    /**
     * Static, so every instance shares it; setLevel writes it and adjustLevels reads it back.
     */
    private static int level = 0;
    /**
     * Selects the table set render draws: 0 reads dataA, 1 dataB, 2 dataC. It defaults to 1 and is
     * forced to 1 when there is no tilt.
     */
    private int sector;
    private int angle;
    /**
     * Rows read as single values at column 0 are counts or strides: [4] triangle count, [5]
     * triangle record stride, [2] vertex stride, [8] color stride, [13] circle count, [14] circle
     * stride plus one, [11] point stride. Rows [6], [3], [9], [15] and [12] hold the records those
     * values index into.
     */
    private float[][] dataA;
    private float[][] dataB;
    private float[][] dataC;
    /**
     * The first entry of row i is the 1-based color index for circle i. The constructor also takes
     * the first two entries of the last row as the pulse end colors.
     */
    private int[][] indexA;
    private int[][] indexB;
    private int[][] indexC;
    private int resolution;

    private Image[][] imageCache;

    private Image[] frames;
    /**
     * True only when both tilt values are exactly zero; render writes it and then reads it
     * straight away.
     */
    private static boolean isLevel = false;
    private int frameIndex;
    /**
     * The two packed RGB colors that advance blends between to produce currentColor.
     */
    private int[] colorEnds;
    private int currentColor;

    /**
     * Column 0 holds the value of every single-value row, and offset 3 within a triangle record
     * holds that triangle's color index.
     */
    private static final int TRIANGLE_MAX_INDEX = 0;
    private static final int TRIANGLE_INDICES = 3;

    /**
     * loadData must run before the pulse end colors are read, because those colors come from dataA
     * and indexA. The object starts in state 1, so it blinks through the return phase first.
     */
    public RotaryMeter(int width, int height, int phaseDuration, int initialLevel) {
        sector = 1;
        imageCache = new Image[3][5];
        frameIndex = 0;
        colorEnds = new int[2];
        resolution = (int) (0.41666666F * Math.min(240, 300));
        frames = GameResources.loadExplosionImages();
        loadData();

        // Stored indices are 1-based, hence the minus 1. Multiplying by the color stride
        // dataA[8][0] gives the row-9 position of the red value, with green and blue in the next
        // two slots.
        int idxA = indexA[indexA.length - 1][0] - 1;
        int r1 = (int) dataA[9][(int) (idxA * dataA[8][0])];
        int g1 = (int) dataA[9][(int) (idxA * dataA[8][0]) + 1];
        int b1 = (int) dataA[9][(int) (idxA * dataA[8][0]) + 2];
        int idxB = indexA[indexA.length - 1][1] - 1;
        int r2 = (int) dataA[9][(int) (idxB * dataA[8][0])];
        int g2 = (int) dataA[9][(int) (idxB * dataA[8][0]) + 1];
        int b2 = (int) dataA[9][(int) (idxB * dataA[8][0]) + 2];
        colorEnds[0] = packRgb(r1, g1, b1);
        colorEnds[1] = packRgb(r2, g2, b2);

        this.screenCenter = new int[2];
        this.screenCenter[0] = 120;
        this.screenCenter[1] = 150;
        this.phaseDuration = 2500L;
        this.accelRate = 0.06666667F;
        this.brakeRate = 0.125F;
        // Math.min(240, 300) is 240, so dragStep is 16.
        this.dragStep = Math.min(240, 300) / 15.0F;
        this.maxSpeed = 1.0F;
        this.tiltX = 0.0F;
        this.tiltY = 0.0F;
        this.speedLevel = this.maxSpeed;
        // levelB and levelC are still 0 here. With initialLevel 4 both numerators are 0 - 4 + 1 +
        // 2 = -1, which gives gainDivisor 1 + (-0.1) = 0.9 and brakeFactor 1 - (-0.1) = 1.1.
        this.gainDivisor = 1 + (levelB - initialLevel + 1 + (10 - initialLevel) / 3) / 10.0F;
        this.brakeFactor = 1 - (levelC - initialLevel + 1 + (10 - initialLevel) / 3) / 10.0F;
        // The levels are set to 1 only after gainDivisor and brakeFactor have been computed above.
        // Until setLevel or adjustLevels runs, those two values reflect the fields' default of
        // 0.
        this.levelC = 1;
        this.levelB = 1;
        this.levelA = 1;
        this.inputFlags = 0;
        this.state = 1;
    }

    /**
     * Needs state 2 and more than 1450 accumulated; with delta 50 the 30th call reaches 1500 and
     * passes.
     */
    public boolean isHoldComplete() {
        if (state == 2 && stateTimer > 1450L) {
            return true;
        }
        return false;
    }

    /**
     * Clears the tilt and any held inputs so keys held at this moment do not carry over.
     * speedLevel is left alone so advance can raise it during the hold.
     */
    public void beginHold() {
        this.tiltY = 0.0F;
        this.tiltX = 0.0F;
        this.inputFlags = 0;
        this.state = 2;
        this.stateTimer = 0L;
    }

    /**
     * Restores full speed and restarts the timer. advance switches to state 0 once the timer
     * passes phaseDuration (2500).
     */
    public void startReturn() {
        this.state = 1;
        this.stateTimer = 0L;
        this.tiltX = 0.0F;
        this.tiltY = 0.0F;
        this.speedLevel = this.maxSpeed;
    }

    public void setLevel(int newLevel) {
        // Because level is static, this value also feeds every other instance's next adjustLevels
        // call.
        level = newLevel;
        // (10 - newLevel) / 3 is integer division, done before the float divide. With levelB = 1
        // and level 4 this is (1 - 4 + 1 + 2) / 10 = 0, so gainDivisor is 1.0 and brakeFactor
        // (with levelC = 1) is also 1.0. A higher level gives a larger gain divisor, so speed
        // recovers more slowly, and a smaller brakeFactor, so braking is weaker.
        this.gainDivisor = 1 + (levelB - newLevel + 1 + (10 - newLevel) / 3) / 10.0F;
        this.brakeFactor = 1 - (levelC - newLevel + 1 + (10 - newLevel) / 3) / 10.0F;
    }

    public void advance(long delta) {
        if (state == 2) {
            // This rate is divided by 100, not 1000, so recovery here is ten times quicker than in
            // state 0. With levelB 1 and delta 50 it adds about 0.033 per call; the min keeps the
            // value at most maxSpeed.
            this.speedLevel = Math.min(this.maxSpeed, this.speedLevel + this.accelRate * levelB * delta / 100.0F);
            this.stateTimer += delta;
        } else if (state == 1) {
            this.stateTimer += delta;
            // The check is strict: with delta 50 the 50th call brings the timer to exactly 2500
            // and stays in state 1, and the 51st call (2550) switches to state 0.
            if (this.stateTimer > this.phaseDuration) {
                this.stateTimer = 0L;
                state = 0;
            }
        } else if (state == 0) {
            // Bit 1 wins over bit 2 if both are set. Pushing against the current sign first eases
            // tiltY back at the quick rate, clamped at 0, and only grows it once it is at or past
            // zero. With dragStep 16, levelA 1 and delta 50, a push moves 0.8 per call and easing
            // back moves 16 per call.
            if ((this.inputFlags & 1) != 0) {
                if (this.tiltY > 0.0F) {
                    this.tiltY = Math.max(0.0F, this.tiltY - dragStep * delta / 50.0F);
                } else {
                    this.tiltY -= dragStep * levelA * delta / 1000.0F;
                }
            } else if ((this.inputFlags & 2) != 0) {
                if (this.tiltY < 0.0F) {
                    this.tiltY = Math.min(0.0F, this.tiltY + dragStep * delta / 50.0F);
                } else {
                    this.tiltY += dragStep * levelA * delta / 1000.0F;
                }
            } else if (Math.abs(this.tiltY) > 0.0F) {
                if (this.tiltY > 0.0F) {
                    this.tiltY = Math.max(0.0F, this.tiltY - dragStep * delta / 50.0F);
                } else {
                    this.tiltY = Math.min(0.0F, this.tiltY + dragStep * delta / 50.0F);
                }
            }

            // Same rules for tiltX, using bits 4 and 8.
            if ((this.inputFlags & 4) != 0) {
                if (this.tiltX > 0.0F) {
                    this.tiltX = Math.max(0.0F, this.tiltX - dragStep * delta / 50.0F);
                } else {
                    this.tiltX -= dragStep * levelA * delta / 1000.0F;
                }
            } else if ((this.inputFlags & 8) != 0) {
                if (this.tiltX < 0.0F) {
                    this.tiltX = Math.min(0.0F, this.tiltX + dragStep * delta / 50.0F);
                } else {
                    this.tiltX += dragStep * levelA * delta / 1000.0F;
                }
            } else if (Math.abs(this.tiltX) > 0.0F) {
                if (this.tiltX > 0.0F) {
                    this.tiltX = Math.max(0.0F, this.tiltX - dragStep * delta / 50.0F);
                } else {
                    this.tiltX = Math.min(0.0F, this.tiltX + dragStep * delta / 50.0F);
                }
            }

            // Any held direction brakes. With brakeFactor 1 and delta 50 speed drops 0.00625 per
            // call; with no input and gainDivisor 1 it rises about 0.0033 per call.
            if (this.inputFlags != 0) {
                this.speedLevel = Math.max(0.0F, this.speedLevel - this.brakeRate * this.brakeFactor * delta / 1000.0F);
            } else {
                this.speedLevel = Math.min(this.maxSpeed, this.speedLevel + this.accelRate / this.gainDivisor * delta / 1000.0F);
            }
        }
        
        // A wall-clock triangle wave with a 500 period: phase 125 and phase 375 both give 0.5,
        // phase 0 gives 0 and phase 250 gives 1. It runs in every state and ignores delta.
        long phase = System.currentTimeMillis() % 500L;
        float blendFactor;
        if (phase < 250L) {
            blendFactor = phase / 250.0F;
        } else {
            blendFactor = (500L - phase) / 250.0F;
        }
        
        // render uses currentColor for circles whose index row has more than one entry.
        currentColor = interpolateColor(colorEnds[0], colorEnds[1], blendFactor);
    }

    /**
     * Each press sets one bit and each release clears only its own bit, so overlapping presses
     * keep the others active.
     */
    public void pressTiltYNegative() {
        this.inputFlags |= 1;
    }

    public void releaseTiltYNegative() {
        this.inputFlags &= ~1;
    }

    public void pressTiltYPositive() {
        this.inputFlags |= 2;
    }

    public void releaseTiltYPositive() {
        this.inputFlags &= ~2;
    }

    public void pressTiltXNegative() {
        this.inputFlags |= 4;
    }

    public void releaseTiltXNegative() {
        this.inputFlags &= ~4;
    }

    public void pressTiltXPositive() {
        this.inputFlags |= 8;
    }

    public void releaseTiltXPositive() {
        this.inputFlags &= ~8;
    }

    /**
     * Deltas may be negative. The new levels take effect in advance at once, and gain and brake
     * are recomputed from the shared static level.
     */
    public void adjustLevels(int deltaA, int deltaB, int deltaC) {
        this.levelA += deltaA;
        this.levelB += deltaB;
        this.levelC += deltaC;

        // The gain and brake values depend on the levels, so they are recomputed here with the
        // shared static level.
        setLevel(level);
    }

    /**
     * Sets the levels back to 1 and restarts the return phase. gainDivisor and brakeFactor keep
     * their current values until setLevel or adjustLevels runs.
     */
    public void resetLevels() {
        this.levelC = 1;
        this.levelB = 1;
        this.levelA = 1;
        this.startReturn();
    }

    /**
     * Returns a new array, so changing it does not change the meter.
     */
    public int[] getLevels() {
        int[] levels = new int[3];
        levels[0] = this.levelA;
        levels[1] = this.levelB;
        levels[2] = this.levelC;
        return levels;
    }

    /**
     * Loads the three table sets for curve ids 0, 1 and 2 at the given resolution. Every row is
     * copied into a newly allocated array, and each index set gets its own copy of what
     * getSegmentData returns at that call.
     */
    private void loadData() {
        float[][] srcA = GameResources.loadCurveData(0, resolution);
        int[][] idxA = GameResources.getSegmentData();
        this.dataA = new float[srcA.length][];
        for (int i = 0; i < srcA.length; ++i) {
            this.dataA[i] = new float[srcA[i].length];
            for (int j = 0; j < srcA[i].length; ++j) {
                this.dataA[i][j] = srcA[i][j];
            }
        }
        this.indexA = new int[idxA.length][];
        for (int i = 0; i < idxA.length; ++i) {
            this.indexA[i] = new int[idxA[i].length];
            for (int j = 0; j < idxA[i].length; ++j) {
                this.indexA[i][j] = idxA[i][j];
            }
        }

        float[][] srcB = GameResources.loadCurveData(1, resolution);
        this.dataB = new float[srcB.length][];
        for (int i = 0; i < srcB.length; ++i) {
            this.dataB[i] = new float[srcB[i].length];
            for (int j = 0; j < srcB[i].length; ++j) {
                this.dataB[i][j] = srcB[i][j];
            }
        }
        int[][] idxB = GameResources.getSegmentData();
        this.indexB = new int[idxB.length][];
        for (int i = 0; i < idxB.length; ++i) {
            this.indexB[i] = new int[idxB[i].length];
            for (int j = 0; j < idxB[i].length; ++j) {
                this.indexB[i][j] = idxB[i][j];
            }
        }

        float[][] srcC = GameResources.loadCurveData(2, resolution);
        this.dataC = new float[srcC.length][];
        for (int i = 0; i < srcC.length; ++i) {
            this.dataC[i] = new float[srcC[i].length];
            for (int j = 0; j < srcC[i].length; ++j) {
                this.dataC[i][j] = srcC[i][j];
            }
        }
        int[][] idxC = GameResources.getSegmentData();
        this.indexC = new int[idxC.length][];
        for (int i = 0; i < idxC.length; ++i) {
            this.indexC[i] = new int[idxC[i].length];
            for (int j = 0; j < idxC[i].length; ++j) {
                this.indexC[i][j] = idxC[i][j];
            }
        }
    }

    /**
     * Clears the shared segment data in GameResources and drops the tables, the image cache and
     * screenCenter. render reads all of these, so it must not be called afterwards.
     */
    public void release() {
        GameResources.clearSegmentData();
        for (int i = 0; i < dataA.length; ++i) {
            this.dataA[i] = null;
        }
        this.dataA = null;
        for (int i = 0; i < dataB.length; ++i) {
            this.dataB[i] = null;
        }
        this.dataB = null;
        for (int i = 0; i < dataC.length; ++i) {
            this.dataC[i] = null;
        }
        this.dataC = null;
        for (int i = 0; i < imageCache.length; ++i) {
            for (int j = 0; j < imageCache[i].length; ++j) {
                this.imageCache[i][j] = null;
            }
        }
        this.imageCache = null;
        this.screenCenter = null;
    }

    /**
     * Draws the shape for the current sector, rotated by a derived angle. During state 1 it is
     * drawn only in the second half of each 500 period, which makes it blink. The frame overlay
     * for state 2 is drawn outside that blink test.
     */
    public void render(Graphics g) {

        // blinks while returning (state 1)
        if (state != 1 || System.currentTimeMillis() % 500L >= 250L) {
        
        isLevel = Math.abs(this.tiltY) == 0.0F && Math.abs(this.tiltX) == 0.0F;
        // The angle comes from the negated tilt, so it points opposite to the tilt vector. The
        // sector tests below expect it in degrees.
        this.angle = MathUtil.radiansToDegrees(MathUtil.atan2(-this.tiltY, -this.tiltX));

        // Below 15, from 165 up to 195, and from 345 up give sector 1. From 15 up to 165 gives
        // sector 0, and from 195 up to 345 gives sector 2.
        if (angle < 15) {
            sector = 1;
        }
        if (angle >= 15 && angle < 45) {
            sector = 0;
        }
        if (angle >= 45 && angle < 75) {
            sector = 0;
        }
        if (angle >= 75 && angle < 105) {
            sector = 0;
        }
        if (angle >= 105 && angle < 135) {
            sector = 0;
        }
        if (angle >= 135 && angle < 165) {
            sector = 0;
        }
        if (angle >= 165 && angle < 195) {
            sector = 1;
        }
        if (angle >= 195 && angle < 225) {
            sector = 2;
        }
        if (angle >= 225 && angle < 255) {
            sector = 2;
        }
        if (angle >= 255 && angle < 285) {
            sector = 2;
        }
        if (angle >= 285 && angle < 315) {
            sector = 2;
        }
        if (angle >= 315 && angle < 345) {
            sector = 2;
        }
        if (angle >= 345) {
            sector = 1;
        }

        // With no tilt, atan2 has no meaningful direction, so the neutral sector 1 is forced.
        if (isLevel) {
            sector = 1;
        }

        int angle1 = this.angle;

        // Turns the angle into a rotation offset for the chosen sector, limited to about ±20
        // degrees in sectors 0 and 2.
        switch (sector) {
            case 0:

                // Angles within 19 of 90 are kept and others clamp to 70 or 110. For example, 140
                // clamps to 110 and gives an offset of 20, while 85 gives -5.
                if (Math.abs(angle1 - 90) < 20) {

                } else {
                    if (angle1 - 90 < 0) {
                        angle1 = 70;
                    } else {
                        angle1 = 110;
                    }
                }
                angle1 = (angle1 - 90) % 360;

                break;
            case 2:

                // Clamps to 250..290 and then negates, and Java's % keeps the sign. 270 gives 0
                // (-360 % 360), 290 gives -20, and 250 gives -340, which is the same turn as +20.
                if (Math.abs(angle1 - 270) < 20) {

                } else {
                    if (angle1 - 270 < 0) {
                        angle1 = 250;
                    } else {
                        angle1 = 290;
                    }
                }
                angle1 = -(angle1 + 90) % 360;

                break;
            default:
                // Angles strictly between 95 and 265 first become 0. When |tiltX| is below 32 (2 ×
                // dragStep) the result is replaced by a share of 45, e.g. tiltX 16 gives 22;
                // otherwise 45 is added or subtracted according to the sign of tiltX.
                if (angle1 > 95 && angle1 < 265) {
                    angle1 = 0;
                }

                if (Math.abs(tiltX) < (dragStep * 2.0f)) {
                    angle1 = (int) ((tiltX / (dragStep * 2.0f)) * 45.0f);

                } else {
                    if (tiltX < 0) {
                        angle1 -= 45;
                    } else {
                        angle1 += 45;
                    }
                }

               
                break;

        }

        // Every triangle vertex and circle centre below is rotated by this same number of degrees.
        float f = angle1;
        switch (sector) {
            case 0:

                // Each triangle record in row 6 holds three 1-based vertex indices and then a
                // 1-based color index. The stride dataA[5][0] steps from one record to the next.
                for (int i = 0; i < this.dataA[4][TRIANGLE_MAX_INDEX]; i++) {
                    int m = (int) (this.dataA[6][(int) (i * this.dataA[5][TRIANGLE_MAX_INDEX] + TRIANGLE_INDICES)] - 1.0F);
                    g.setColor((int) this.dataA[9][(int) (m * this.dataA[8][TRIANGLE_MAX_INDEX])],
                            (int) this.dataA[9][(int) (m * this.dataA[8][TRIANGLE_MAX_INDEX] + 1.0F)],
                            (int) this.dataA[9][(int) (m * this.dataA[8][TRIANGLE_MAX_INDEX] + 2.0F)]);

                    int p1_idx = (int) (this.dataA[6][(int) (i * this.dataA[5][TRIANGLE_MAX_INDEX])] - 1.0F);
                    int p2_idx = (int) (this.dataA[6][(int) (i * this.dataA[5][TRIANGLE_MAX_INDEX] + 1.0F)] - 1.0F);
                    int p3_idx = (int) (this.dataA[6][(int) (i * this.dataA[5][TRIANGLE_MAX_INDEX] + 2.0F)] - 1.0F);

                    // In this sector each coordinate passes through an int cast, so fractional
                    // parts are dropped before rotation.
                    float p1_x = (int) this.dataA[3][(int) (p1_idx * this.dataA[2][TRIANGLE_MAX_INDEX])];
                    float p1_y = (int) this.dataA[3][(int) (p1_idx * this.dataA[2][TRIANGLE_MAX_INDEX] + 1.0F)];
                    float p2_x = (int) this.dataA[3][(int) (p2_idx * this.dataA[2][TRIANGLE_MAX_INDEX])];
                    float p2_y = (int) this.dataA[3][(int) (p2_idx * this.dataA[2][TRIANGLE_MAX_INDEX] + 1.0F)];
                    float p3_x = (int) this.dataA[3][(int) (p3_idx * this.dataA[2][TRIANGLE_MAX_INDEX])];
                    float p3_y = (int) this.dataA[3][(int) (p3_idx * this.dataA[2][TRIANGLE_MAX_INDEX] + 1.0F)];

                    // Points are rotated about the shape's own origin first and then shifted by
                    // screenCenter.
                    float[] rp1 = rotatePoint(p1_x, p1_y, f);
                    float[] rp2 = rotatePoint(p2_x, p2_y, f);
                    float[] rp3 = rotatePoint(p3_x, p3_y, f);

                    g.fillTriangle(
                            (int) (this.screenCenter[0] + rp1[0]), (int) (this.screenCenter[1] + rp1[1]),
                            (int) (this.screenCenter[0] + rp2[0]), (int) (this.screenCenter[1] + rp2[1]),
                            (int) (this.screenCenter[0] + rp3[0]), (int) (this.screenCenter[1] + rp3[1]));
                }

                // The circles are drawn after the triangles, so they appear on top.
                for (int i = 0; i < this.dataA[13][TRIANGLE_MAX_INDEX]; i++) {

                    int p = this.indexA[i][TRIANGLE_MAX_INDEX] - 1;

                    int r = (int) this.dataA[9][(int) (p * this.dataA[8][TRIANGLE_MAX_INDEX])];
                    int gr = (int) this.dataA[9][(int) (p * this.dataA[8][TRIANGLE_MAX_INDEX] + 1.0F)];
                    int b = (int) this.dataA[9][(int) (p * this.dataA[8][TRIANGLE_MAX_INDEX] + 2.0F)];

                    // A row with more than one entry uses the pulsing currentColor; a single-entry
                    // row uses its own table color.
                    if (indexB[i].length > 1) {
                        g.setColor(currentColor);
                    } else {
                        g.setColor(r, gr, b);
                    }

                    // If one circle throws, the stack trace is printed and the loop moves on to
                    // the next circle.
                    try {
                        // A circle record is dataA[14][0] - 1 entries long; its first entry is a
                        // 1-based point index into row 12 and its second is the radius.
                        int q = (int) (this.dataA[15][(int) (i * (this.dataA[14][TRIANGLE_MAX_INDEX] - 1))] - 1.0F);

                        float px = (int) this.dataA[12][(int) (q * this.dataA[11][TRIANGLE_MAX_INDEX])];
                        float py = (int) this.dataA[12][(int) (q * this.dataA[11][TRIANGLE_MAX_INDEX] + 1.0F)];
                        int rad = (int) this.dataA[15][(int) (i * (this.dataA[14][TRIANGLE_MAX_INDEX] - 1) + 1.0F)];
                        float[] pointRot = rotatePoint(px, py, f);
                        // With the arc size equal to the box size the rounded rectangle is a
                        // circle. For example, rad 5 gives a 10 by 10 circle whose top-left corner
                        // is 5 above and 5 left of the rotated point.
                        g.fillRoundRect((int) (this.screenCenter[0] + pointRot[0] - rad),
                                (int) (this.screenCenter[1] + pointRot[1] - rad),
                                rad << 1, rad << 1, rad << 1, rad << 1);

                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
                break;

                case 1:

                // The same triangle-then-circle drawing as sector 0, read from dataB and indexB.
                for (int i = 0; i < this.dataB[4][TRIANGLE_MAX_INDEX]; i++) {
                    int m = (int) (this.dataB[6][(int) (i * this.dataB[5][TRIANGLE_MAX_INDEX] + TRIANGLE_INDICES)] - 1.0F);
                    g.setColor((int) this.dataB[9][(int) (m * this.dataB[8][TRIANGLE_MAX_INDEX])],
                            (int) this.dataB[9][(int) (m * this.dataB[8][TRIANGLE_MAX_INDEX] + 1.0F)],
                            (int) this.dataB[9][(int) (m * this.dataB[8][TRIANGLE_MAX_INDEX] + 2.0F)]);

                    int p1_idx = (int) (this.dataB[6][(int) (i * this.dataB[5][TRIANGLE_MAX_INDEX])] - 1.0F);
                    int p2_idx = (int) (this.dataB[6][(int) (i * this.dataB[5][TRIANGLE_MAX_INDEX]) + 1] - 1.0F);
                    int p3_idx = (int) (this.dataB[6][(int) (i * this.dataB[5][TRIANGLE_MAX_INDEX]) + 2] - 1.0F);

                    float p1_x = this.dataB[3][(int) (p1_idx * this.dataB[2][TRIANGLE_MAX_INDEX])], 
                    p1_y = this.dataB[3][(int) (p1_idx * this.dataB[2][TRIANGLE_MAX_INDEX] + 1.0F)];
                    float p2_x = this.dataB[3][(int) (p2_idx * this.dataB[2][TRIANGLE_MAX_INDEX])], 
                    p2_y = this.dataB[3][(int) (p2_idx * this.dataB[2][TRIANGLE_MAX_INDEX] + 1.0F)];
                    float p3_x = this.dataB[3][(int) (p3_idx * this.dataB[2][TRIANGLE_MAX_INDEX])], 
                    p3_y = this.dataB[3][(int) (p3_idx * this.dataB[2][TRIANGLE_MAX_INDEX] + 1.0F)];

                    float[] rp1 = rotatePoint(p1_x, p1_y, f),
                     rp2 = rotatePoint(p2_x, p2_y, f),
                      rp3 = rotatePoint(p3_x, p3_y, f);

                    g.fillTriangle(
                            (int) (this.screenCenter[0] + rp1[0]), (int) (this.screenCenter[1] + rp1[1]),
                            (int) (this.screenCenter[0] + rp2[0]), (int) (this.screenCenter[1] + rp2[1]),
                            (int) (this.screenCenter[0] + rp3[0]), (int) (this.screenCenter[1] + rp3[1]));
                }

                for (int i = 0; i < this.dataB[13][TRIANGLE_MAX_INDEX]; i++) {

                    int p = this.indexB[i][TRIANGLE_MAX_INDEX] - 1;

                    int r = (int) this.dataB[9][(int) (p * this.dataB[8][TRIANGLE_MAX_INDEX])];
                    int gr = (int) this.dataB[9][(int) (p * this.dataB[8][TRIANGLE_MAX_INDEX]) + 1];
                    int b = (int) this.dataB[9][(int) (p * this.dataB[8][TRIANGLE_MAX_INDEX]) + 2];

                    if (indexB[i].length > 1) {
                       
                        g.setColor(currentColor);

                    } else {
                        g.setColor(r, gr, b);
                    }
                    try {
                      
                        int q = (int) this.dataB[15][(int) (i * (this.dataB[14][TRIANGLE_MAX_INDEX] - 1))] - 1;

                        float px = this.dataB[12][(int) (q * this.dataB[11][TRIANGLE_MAX_INDEX])];
                        float py = this.dataB[12][(int) (q * this.dataB[11][TRIANGLE_MAX_INDEX]) + 1];
                        int rad = (int) this.dataB[15][(int) (i * (this.dataB[14][TRIANGLE_MAX_INDEX] - 1)) + 1];
                 
                        float[] pointRot = rotatePoint(px, py, f);

                        g.fillRoundRect((int) (this.screenCenter[0] + pointRot[0] - rad),
                         (int) (this.screenCenter[1] + pointRot[1]) - rad,
                          rad << 1, rad << 1, rad << 1, rad << 1);


                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }

                break;

            case 2:

                // The same drawing read from dataC and indexC.
                for (int i = 0; i < this.dataC[4][TRIANGLE_MAX_INDEX]; i++) {
                    int m = (int) this.dataC[6][(int) (i * this.dataC[5][TRIANGLE_MAX_INDEX]) + TRIANGLE_INDICES] - 1;
                    g.setColor((int) this.dataC[9][(int) (m * this.dataC[8][TRIANGLE_MAX_INDEX])],
                            (int) this.dataC[9][(int) (m * this.dataC[8][TRIANGLE_MAX_INDEX]) + 1],
                            (int) this.dataC[9][(int) (m * this.dataC[8][TRIANGLE_MAX_INDEX]) + 2]);

                    int p1_idx = (int) this.dataC[6][(int) (i * this.dataC[5][TRIANGLE_MAX_INDEX])] - 1;
                    int p2_idx = (int) this.dataC[6][(int) (i * this.dataC[5][TRIANGLE_MAX_INDEX]) + 1] - 1;
                    int p3_idx = (int) this.dataC[6][(int) (i * this.dataC[5][TRIANGLE_MAX_INDEX]) + 2] - 1;

                    float p1_x = this.dataC[3][(int) (p1_idx * this.dataC[2][TRIANGLE_MAX_INDEX])], 
                    p1_y = this.dataC[3][(int) (p1_idx * this.dataC[2][TRIANGLE_MAX_INDEX]) + 1];
                    float p2_x = this.dataC[3][(int) (p2_idx * this.dataC[2][TRIANGLE_MAX_INDEX])],
                     p2_y = this.dataC[3][(int) (p2_idx * this.dataC[2][TRIANGLE_MAX_INDEX]) + 1];
                    float p3_x = this.dataC[3][(int) (p3_idx * this.dataC[2][TRIANGLE_MAX_INDEX])],
                     p3_y = this.dataC[3][(int) (p3_idx * this.dataC[2][TRIANGLE_MAX_INDEX]) + 1];

                    float[] rp1 = rotatePoint(p1_x, p1_y, f),
                            rp2 = rotatePoint(p2_x, p2_y, f),                           
                            rp3 = rotatePoint(p3_x, p3_y, f);

                            g.fillTriangle(
                            (int) (this.screenCenter[0] + rp1[0]), (int) (this.screenCenter[1] + rp1[1]),
                            (int) (this.screenCenter[0] + rp2[0]), (int) (this.screenCenter[1] + rp2[1]),
                            (int) (this.screenCenter[0] + rp3[0]), (int) (this.screenCenter[1] + rp3[1]));
                }

                for (int i = 0; i < this.dataC[13][TRIANGLE_MAX_INDEX]; i++) {

                    int p = this.indexC[i][TRIANGLE_MAX_INDEX] - 1;

                    int r = (int) this.dataC[9][(int) (p * this.dataC[8][TRIANGLE_MAX_INDEX])];
                    int gr = (int) this.dataC[9][(int) (p * this.dataC[8][TRIANGLE_MAX_INDEX]) + 1];
                    int b = (int) this.dataC[9][(int) (p * this.dataC[8][TRIANGLE_MAX_INDEX]) + 2];

                    if (indexB[i].length > 1) {
                        
                        g.setColor(currentColor);

                    } else {
                        g.setColor(r, gr, b);
                    }
                    try {
                         
                        int q = (int) this.dataC[15][(int) (i * (this.dataC[14][TRIANGLE_MAX_INDEX] - 1))] - 1;

                        float px = this.dataC[12][(int) (q * this.dataC[11][TRIANGLE_MAX_INDEX])];
                        float py = this.dataC[12][(int) (q * this.dataC[11][TRIANGLE_MAX_INDEX]) + 1];
                        int rad = (int) this.dataC[15][(int) (i * (this.dataC[14][TRIANGLE_MAX_INDEX] - 1)) + 1];
                       
                        float[] pointRot = rotatePoint(px, py, f);
                        g.fillRoundRect((int) (this.screenCenter[0] + pointRot[0]) - rad,
                            (int) (this.screenCenter[1] + pointRot[1]) - rad, 
                            rad << 1, rad << 1, 
                            rad << 1, rad << 1);

                    } catch (Exception exc) {
                        exc.printStackTrace();

                    }
                }

                break;

            default:
                break;
        }
        
       }

        // During the hold the frame sequence is drawn centred on screenCenter, whether or not the
        // shape blinked.
        if (state == 2) {
            // One step per 50 of stateTimer: steps 0-3 show frames 0-3, steps 4-7 hold frame 4,
            // steps 8-11 show frames 1-4, steps 12-15 hold 4 again, and step 16 onward shows frame
            // 5, 6 and so on.
            int f = (int) (stateTimer / 50L);
            switch (f) {
                case 0:
                case 1:
                case 2:
                case 3:
                    this.frameIndex = f;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    this.frameIndex = 4;
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    this.frameIndex = f - 7;
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                    this.frameIndex = 4;
                    break;
                default:
                    this.frameIndex = f - 11;
                    break;
            }
            // Once the index passes the last loaded frame, or if no frames loaded, nothing is
            // drawn.
            if (this.frames != null && this.frameIndex < this.frames.length) {
                g.drawImage(this.frames[this.frameIndex],
                        this.screenCenter[0] - (this.frames[this.frameIndex].getWidth() >> 1),
                        this.screenCenter[1] - (this.frames[this.frameIndex].getHeight() >> 1), 0);
            }
        }

    }

    /**
     * Converts degrees to radians using 2π/360 and applies the standard rotation. Because screen y
     * grows downward, a positive angle turns clockwise on screen; for example, (10, 0) at 90
     * degrees becomes about (0, 10).
     */
    private static float[] rotatePoint(float x, float y, float angleDeg) {
        float angleRad = (angleDeg / 360.0F) * 6.2831855F;
        float rx = (float) (x * Math.cos(angleRad) - y * Math.sin(angleRad));
        float ry = (float) (x * Math.sin(angleRad) + y * Math.cos(angleRad));
        return new float[] { rx, ry };
    }

   

    /**
     * Each channel is masked to 8 bits, so (255, 128, 0) packs to 0xFF8000 and out-of-range values
     * wrap rather than clamp.
     */
    private static int packRgb(int r, int g, int b) {
        return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /**
     * Leaves the tables, colorEnds, frames and screenCenter unset, so advance and render need an
     * object built with the four-argument constructor.
     */
    public RotaryMeter() {
    }

    /**
     * Converts RGB to HSL
     * 
     * @param rgb Color in RGB format
     * @return float array [h, s, l] where h: 0-360, s,l: 0-1
     */
    public static float[] rgbToHsl(int rgb) {
        // For example, 0xFF0000 gives max 1, min 0, l 0.5, s 1 and h 0.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        float rf = r / 255.0f;
        float gf = g / 255.0f;
        float bf = b / 255.0f;

        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float h, s, l;

        float delta = max - min;
        l = (max + min) / 2.0f;

        // The preset 60 is always replaced, because max equals one of the three channels.
        h = 60.0f;
        if (max == min) {
            h = 0;
        } else if (max == rf) {
            // Adding 360 before the % keeps this hue non-negative; rf 1, gf 0, bf 1 gives (−60 +
            // 360) % 360 = 300.
            h = (60.0f * (gf - bf) / delta + 360.0f) % 360.0f;
        } else if (max == gf) {
            h = 60.0f * (bf - rf) / delta + 120.0f;
        } else if (max == bf) {
            h = 60.0f * (rf - gf) / delta + 240.0f;
        }

        if (delta == 0) {
            s = 0;
        } else {
            // Checking delta == 0 first avoids dividing by zero at l 0 or 1; when delta is
            // positive, l lies strictly between 0 and 1.
            s = delta / (1 - Math.abs(2 * l - 1));
        }

        float[] result = new float[3];
        result[0] = h;
        result[1] = s;
        result[2] = l;
        return result;
    }

    /**
     * Converts HSL to RGB
     * 
     * @param hsl float array [h, s, l] where h: 0-360, s,l: 0-1
     * @return Color in RGB format
     */
    public static int hslToRgb(float[] hsl) {
        // Reads only the first three entries.
        return hslToRgbInt(hsl[0], hsl[1], hsl[2]);
    }

    /**
     * Converts HSL to RGB using separate parameters
     */
    public static int hslToRgbInt(float h, float s, float l) {
        // Java's % keeps the sign, so a negative hue needs the +360; −30 becomes 330.
        h = h % 360;
        if (h < 0)
            h += 360;

        // For h 90, s 1 and l 0.5: c = 1, x = 1 − |1.5 − 1| = 0.5 and m = 0, so the h < 120 branch
        // gives r 0.5, g 1, b 0.
        float c = (1 - Math.abs(2 * l - 1)) * s;
        float x = c * (1 - Math.abs((h / 60) % 2 - 1));
        float m = l - c / 2;

        float r = 0, g = 0, b = 0;

        if (h < 60) {
            r = c;
            g = x;
            b = 0;
        } else if (h < 120) {
            r = x;
            g = c;
            b = 0;
        } else if (h < 180) {
            r = 0;
            g = c;
            b = x;
        } else if (h < 240) {
            r = 0;
            g = x;
            b = c;
        } else if (h < 300) {
            r = x;
            g = 0;
            b = c;
        } else if (h < 360) {
            r = c;
            g = 0;
            b = x;
        }

        // The int cast truncates rather than rounds, so the example above packs to 0x7FFF00 (127,
        // 255, 0).
        r = (r + m) * 255;
        g = (g + m) * 255;
        b = (b + m) * 255;

        return ((int) r & 0xFF) << 16 |
                ((int) g & 0xFF) << 8 |
                ((int) b & 0xFF);
    }

    
    /**
     * factor runs from 0 to 1 (advance passes 0..1): factor 0 gives c1 and factor 1 gives c2,
     * apart from truncation in the conversion back to RGB.
     */
    public static int interpolateColor(int c1, int c2, float factor) {
        float[] hsl1 = rgbToHsl(c1);
        float[] hsl2 = rgbToHsl(c2);

        float[] interpolated = new float[3];

        float hueDiff = hsl1[0] - hsl2[0];
        float hueDiffAlt = hsl2[0] - hsl1[0];

        // Both branches work out to h1 + (h2 − h1) × factor; hue 0 and hue 120 at factor 0.5 give
        // 60.
        if (hueDiff % 360 < hueDiffAlt % 360) {
            interpolated[0] = (hsl1[0] - hueDiff * factor) % 360;
        } else {
            interpolated[0] = (hsl1[0] + hueDiffAlt * factor) % 360;
        }

        // Saturation and lightness are blended straight and clamped to 0..1.
        interpolated[1] = hsl1[1] + (hsl2[1] - hsl1[1]) * factor;
        interpolated[1] = Math.min(Math.max(interpolated[1], 0), 1);

        interpolated[2] = hsl1[2] + (hsl2[2] - hsl1[2]) * factor;
        interpolated[2] = Math.min(Math.max(interpolated[2], 0), 1);

        return hslToRgb(interpolated);
    }

    /**
     * Changes lightness of a color
     * 
     * @param rgb       Original color
     * @param lightness New lightness value (0-1)
     * @return Color with modified lightness
     */
    public static int withLightness(int rgb, float lightness) {
        // Keeps hue and saturation and replaces lightness, so 0 gives black and 1 gives white for
        // any input.
        float[] hsl = rgbToHsl(rgb);
        hsl[2] = lightness;
        return hslToRgb(hsl);
    }
}
