/*
 * Runs a pseudo-3D tunnel scene on a fixed 240 by 300 screen, driven by a tilt reading from a
 * RotaryMeter held in a static field that every instance shares. Nothing happens until setSource
 * activates the scene. From then on, each tick updates the gauge, the pulse and the five track
 * sprites, rotates which sprite is drawn first, blends the background colour, and rebuilds the
 * wall triangles and border flash from the lit sprites and the tilt. render only draws the state
 * that tick left behind. Phase changes go through advancePhase or restart, and both reapply
 * durations, sprite offsets and target colour through updateTargets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The main hazard track scene: a ring of 5 {@link TrackSprite}s plus a
 * {@link GaugeSlot} and a {@link PulseSlot}. It blends the background colour
 * towards a target that depends on the current {@link #phase}, draws the four
 * wall triangles of the tunnel opening, the flashing border and the tilt gauge.
 *
 * <p>
 * The sprite array is never reordered; {@link #startIndex} gives the sprite
 * that is drawn first and is shifted by {@link #pendingShift} on every tick.</p>
 *
 * @see TrackSprite
 */
public final class HazardScene
        implements Track, Lifecycle, Renderable {

    /**
     * Tilt source shared by the scene, set by {@link #setSource(RotaryMeter)}.
     */
    private static RotaryMeter source;
    /**
     * Starts false, so tick and render return at once until setSource supplies a meter.
     */
    private boolean active;
    /**
     * meterSlot and pulseSlot index the two slots stored right after the track sprites, at 5 and
     * 6.
     */
    private final int meterSlot, pulseSlot, trackCount;
    /**
     * Half of the shorter screen side.
     */
    private final int halfSize;
    /**
     * Half the screen width and height, i.e. the screen centre.
     */
    private final int[] halfExtent;
    /**
     * Longer screen side relative to {@link #halfSize}, scaled by the sprite
     * cycle length; returned by {@link #getSpeedScale()}.
     */
    private final float scaleFactor;
    /**
     * Index of the track sprite that is drawn first.
     */
    private int startIndex;
    /**
     * The number of indices that {@link #startIndex} shifts by on the next tick.
     */
    private int pendingShift;
    /**
     * Entries 0 to 4 hold the TrackSprites, entry meterSlot holds the GaugeSlot and entry
     * pulseSlot holds the PulseSlot.
     */
    private TimedObject[] slots;
    /**
     * Base durations of the meter slot, the pulse slot and the track sprites,
     * plus the length and elapsed time of the background colour transition.
     */
    private long meterPeriod, pulsePeriod, cycleTime, transitionTime, transitionElapsed;
    /**
     * Half the shorter screen side, the base for {@link #getScaledSize()}.
     */
    private int baseRadius;
    /**
     * The colour currently shown, the colour being blended to and the colour
     * the blend starts from.
     */
    private int backgroundColor, targetColor, displayedColor;
    /**
     * Brightness level at which the tunnel opening is interpolated between two
     * sprites.
     */
    private final float thresholdLevel;
    /**
     * Left, right, top and bottom edge of the interpolated tunnel opening.
     */
    private int[] bounds;
    /**
     * Indexed as [wall][point][x or y]: wall 0 is left and 1 is right, each with three points,
     * while walls 2 (top) and 3 (bottom) have six points forming two triangles each.
     */
    private int[][][] triangles;
    /**
     * Inner corners of the four flashing border rectangles.
     */
    private int[][] flashRects;
    /**
     * triangleColors holds one fill colour per wall, matching the first index of triangles.
     */
    private int[] triangleColors, arcAngles;
    /**
     * render draws the border flash only while the magnitude of this angle exceeds π/18.
     */
    private float flashAngle;
    /**
     * A grey tone whose lightness follows flashPhase.
     */
    private int flashColor;
    /**
     * Runs in [0, 2) and drives a triangle wave: lightness rises from 0 to 1 and falls back to 0.
     */
    private float flashPhase;
    /**
     * Whether the border flash has been triggered.
     */
    private boolean flashing;
    /**
     * The phase after which the phase wraps back to 0.
     */
    private final int maxPhase;
    /**
     * 0 is the idle phase; 1 to maxPhase are the active phases.
     */
    private int phase;
    /**
     * Set when the tunnel opening touches a wall or the current sprite is still small.
     */
    private boolean alertOn;
    /**
     * Gauge bar colours by level.
     */
    private static int[] gaugePalette;
    /**
     * Offset and range used to map the tilt reading to the gauge.
     */
    private static float gaugeLow, gaugeHigh;

    static {
        // Read at index 10 minus the gauge state, so only entries 0 to 10 are reached.
        HazardScene.gaugePalette = new int[]{-13960448, -13960448, -10816000, -7279104, -3546624, -668160, -20224, -33536, -46080, -58624, -58624, -58624};
        // The gauge share is (z - gaugeLow) / gaugeHigh, so a tilt z from 1/3 up to 1 maps to a
        // share from 0 to 1.
        HazardScene.gaugeLow = 0.33333334f;
        HazardScene.gaugeHigh = 0.6666667f;
    }

    /**
     * Creates the 5 track sprites at even offsets, the meter and pulse slots,
     * applies the starting phase and picks the starting background colour.
     *
     * @param phase the starting phase; 0 starts idle.
     */
    public HazardScene(final int width, final int height, final int trackCount, final long cycleTime, final long pulsePeriod, final long meterPeriod, final long transitionTime, final int maxPhase, final int phase) {
        // The size and timing arguments are not read below; every value comes from the constants
        // in this body.
        this.active = false;
        this.trackCount = 5;
        this.meterSlot = this.trackCount;
        this.pulseSlot = this.trackCount + 1;
        // 2000 ms is the blend length for active phases, but updateTargets replaces it with 10000
        // ms whenever phase is 0.
        this.transitionTime = 2000L;
        this.cycleTime = 1800L;
        // min(240, 300) >> 1 gives 120.
        this.baseRadius = Math.min(240, 300) >> 1;
        this.pulsePeriod = 4500L;
        this.meterPeriod = 3000L;
        this.slots = new TimedObject[this.trackCount + 2];
        this.pendingShift = 0;
        this.startIndex = 0;
        this.transitionElapsed = 0L;
        (this.halfExtent = new int[2])[0] = 240 / 2;
        this.halfExtent[1] = 300 / 2;
        this.halfSize = (int) (Math.min(300, 240) / 2.0f);
        // 1800 * 6 / 5 = 2160 ms, the base cycle of one track sprite.
        this.cycleTime = 1800L * (this.trackCount + 1) / this.trackCount;
        // (300 * 2160) / (120 * 1800) = 3.0, which makes tick's flash trigger width 3.0 * 120 *
        // 0.9 = 324 px.
        this.scaleFactor = (float) (Math.max(300, 240) * this.cycleTime) / (this.halfSize * 1800L);
        this.thresholdLevel = 1.5f;
        this.bounds = new int[4];
        this.triangleColors = new int[4];
        (this.triangles = new int[4][][])[0] = new int[3][2];
        this.triangles[1] = new int[3][2];
        this.triangles[2] = new int[6][2];
        this.triangles[3] = new int[6][2];
        this.flashRects = new int[4][2];
        this.arcAngles = new int[4];
        this.arcAngles[0] = MathUtil.radiansToDegrees(2.3561945f);
        this.arcAngles[1] = MathUtil.radiansToDegrees(0.7853982f);
        this.arcAngles[2] = MathUtil.radiansToDegrees(3.926991f);
        this.arcAngles[3] = MathUtil.radiansToDegrees(5.497787f);
        this.flashAngle = 0.0f;
        this.flashPhase = 0.0f;
        // 2160 / 5 = 432 ms, the spacing between the sprites' starting offsets.
        final float phaseRatio = (float) this.cycleTime / this.trackCount;
        for (int i = 0; i < this.trackCount; ++i) {
            // The fifth argument staggers the sprites: sprite 0 gets 432 * 4 = 1728, sprite 1 gets
            // 1296, and so on down to 0 for sprite 4.
            this.slots[i] = new TrackSprite(this.halfExtent[0], this.halfExtent[1], this.cycleTime, (int) phaseRatio * (this.trackCount - 1 - i), false);
        }
        // The slots must exist before the bind calls below, because PulseSlot.bind receives the
        // gauge slot taken from this array.
        this.slots[this.meterSlot] = new GaugeSlot(120.0f, 150.0f, this.meterPeriod);
        this.slots[this.pulseSlot] = new PulseSlot(120.0f, 150.0f, this.pulsePeriod);
        this.phase = phase;
        this.maxPhase = 10;
        // Must run before the colour choice, because the active-phase branch below copies the
        // targetColor that updateTargets sets.
        this.updateTargets();
        // An active starting phase shows its target colour at once, so displayedColor equals
        // targetColor and no blend runs.
        if (this.phase != 0) {
            this.backgroundColor = (this.displayedColor = this.targetColor);
        } else {
            // Idle start: the blend runs from hue 200 to updateTargets' hue 240 over its 10000 ms.
            this.backgroundColor = (this.displayedColor = RotaryMeter.hslToRgbInt(200.0f, 1.0f, 0.5f));
        }
        this.alertOn = false;
        this.flashColor = 0;
        this.flashing = false;
        GaugeSlot.bind(this, this);
        PulseSlot.bind(this, (GaugeSlot) this.slots[this.meterSlot], this);
        TrackSprite.setTrack(this);
    }

    /**
     * Deactivates the scene, drops the source and releases the slots and the
     * geometry arrays.
     */
    @Override
    public final void dispose() {
        // Cleared first, so tick and render return early instead of reaching the arrays nulled
        // below.
        this.active = false;
        // The meter is static, so this clears it for every instance, not only this one.
        HazardScene.source = null;
        for (int i = this.slots.length - 1; i >= 0; --i) {
            this.slots[i].destroy();
            this.slots[i] = null;
        }
        this.slots = null;
        this.bounds = null;
        this.triangleColors = null;
        for (int i = this.triangles.length - 1; i >= 0; --i) {
            for (int j = this.triangles[i].length - 1; j >= 0; --j) {
                this.triangles[i][j] = null;
            }
            this.triangles[i] = null;
        }
        this.triangles = null;
        for (int i = this.flashRects.length - 1; i >= 0; --i) {
            this.flashRects[i] = null;
        }
        this.flashRects = null;
        this.arcAngles = null;
    }

    /**
     * If inactive and provided a non-<b>null</b> value, activates the scene.
     */
    @Override
    public final void setSource(final RotaryMeter source) {
        // Only the first non-null meter is taken; later calls are ignored while the scene stays
        // active.
        if (!this.active && source != null) {
            this.active = true;
            HazardScene.source = source;
        }
    }

    /**
     * Advances {@link #phase}, wrapping to 0 after {@link #maxPhase}.
     */
    public final void advancePhase() {
        // Phase 0 is never incremented, so an idle scene stays idle until restart.
        if (this.phase != 0) {
            ++this.phase;
        }
        // For example, phase 10 becomes 11, which is above maxPhase, so the scene drops to 0 and
        // updateTargets switches to the idle settings.
        if (this.phase > this.maxPhase) {
            this.phase = 0;
        }
        this.updateTargets();
    }

    /**
     * Restarts at phase 1 with its colour and clears the sprites' lit state.
     */
    @Override
    public final void restart() {
        this.phase = 1;
        // Phase 1 gives hue 200 - 20 = 180; setting all three colours to it leaves no blend to
        // run.
        this.backgroundColor = (this.displayedColor = (this.targetColor = RotaryMeter.hslToRgbInt(200 - 20 * this.phase, 1.0f, 0.4f)));
        this.transitionElapsed = 0L;
        this.flashAngle = 0.0f;
        this.flashing = false;
        // Each sprite's lit state is cleared, so tick finds no lit sprite until the sprites light
        // up again.
        for (int i = 0; i < this.trackCount; ++i) {
            ((TrackSprite) this.slots[i]).clearLit(false);
        }
        // Recomputes the same target colour, and also reapplies the phase 1 durations and sprite
        // offsets.
        this.updateTargets();
    }

    /**
     * Moves the {@link #pulseSlot} and {@link #meterSlot} to the screen centre
     * and resets their elapsed time.
     */
    public final void resetMeters() {
        this.slots[this.pulseSlot].setPosition(this.halfExtent[0], this.halfExtent[1]);
        this.slots[this.pulseSlot].resetElapsed();
        this.slots[this.meterSlot].setPosition(this.halfExtent[0], this.halfExtent[1]);
        this.slots[this.meterSlot].resetElapsed();
    }

    @Override
    public final boolean isAlert() {
        return this.alertOn;
    }

    /**
     * @return the scene's {@link #phase}.
     */
    public final int getPhase() {
        return this.phase;
    }

    /**
     * Returns the sprite at startIndex + 4, which render draws last; with startIndex 2 this is
     * slot (2 + 4) % 5 = 1.
     */
    public final TrackSprite getCurrentSlot() {
        return (TrackSprite) this.slots[(this.startIndex + this.trackCount - 1) % this.trackCount];
    }

    /**
     * Applies the current phase to the slot durations, the sprite offsets and
     * the target colour. Phase 0 gives the pulse slot a long idle duration.
     */
    private void updateTargets() {
        if (this.phase > 0) {
            // Phase 1 gives -0.4, phase 5 gives 0 and phase 10 gives 0.5.
            final float ratio = (this.phase - 5) / 10.0f;
            this.slots[this.meterSlot].resetElapsed();
            // The meter period grows with phase: 3000 * 0.68 = 2040 ms at phase 1 and 3000 * 1.4 =
            // 4200 ms at phase 10.
            this.slots[this.meterSlot].setDuration((int) (this.meterPeriod * (1.0f + ratio * 0.8f)));
            this.slots[this.pulseSlot].setPosition(this.halfExtent[0], this.halfExtent[1]);
            this.slots[this.pulseSlot].resetElapsed();
            // The pulse period shrinks with phase: 4500 * 1.4 = 6300 ms at phase 1 and 4500 * 0.5
            // = 2250 ms at phase 10.
            this.slots[this.pulseSlot].setDuration((int) (this.pulsePeriod * (1.0f - ratio)));
            // Sprite cycle is cycleTime (1800 * 6/5) * (1 - 0.6 * ratio). Phase 1 gives 2678 ms
            // and phase 10 gives 1512 ms, so higher phases move the track faster.
            final long duration = (long) (this.cycleTime * (1.0f - ratio * 3.0f / 5.0f));
            // Each sprite is spaced one fifth of the new cycle from the next.
            final float interval = (float) duration / this.trackCount;
            for (int i = 0; i < this.trackCount; ++i) {
                // Offsets count from startIndex, so the sprite drawn first gets the largest
                // elapsed time (4 intervals) and the one drawn last gets 0.
                this.slots[i].setDuration(duration);
                ((TrackSprite) this.slots[(this.startIndex + i) % this.trackCount]).setElapsed((int) (interval * (this.trackCount - 1 - i)));
            }
            // The hue falls by 20 per phase, from 180 at phase 1 to 0 at phase 10, and the blend
            // toward it restarts.
            this.targetColor = RotaryMeter.hslToRgbInt(200 - 20 * this.phase, 1.0f, 0.4f);
            this.transitionElapsed = 0L;
        } else {
            this.slots[this.pulseSlot].setPosition(this.halfExtent[0], this.halfExtent[1]);
            this.slots[this.pulseSlot].resetElapsed();
            // A 50000 ms pulse period keeps the pulse slot almost still while idle.
            this.slots[this.pulseSlot].setDuration(50000L);
            this.targetColor = RotaryMeter.hslToRgbInt(240.0f, 1.0f, 0.5f);
            this.transitionElapsed = 0L;
            // This longer blend is never set back to 2000 here, so later active phases reuse it.
            this.transitionTime = 10000L;
        }
    }

    /**
     * Draws the background unless blocked, the track sprites starting at
     * {@link #startIndex}, the four wall triangles, the flashing border and,
     * outside phase 0, the tilt gauge.
     */
    public final void render(final Graphics graphics, final boolean waiting) {
        if (this.active) {
            // When idle and fully blended, the background fill is skipped entirely.
            if (!this.isBlocked()) {
                graphics.setColor(this.backgroundColor);
                graphics.fillRect(0, 0, this.halfExtent[0] << 1, this.halfExtent[1] << 1);
            }
            // Sprites are painted from startIndex around the ring, so each later one is drawn over
            // the earlier ones.
            for (int i = 0; i < this.trackCount; ++i) {
                ((TrackSprite) this.slots[(this.startIndex + i) % this.trackCount]).paint(graphics);
            }
            // Resets the clip to the whole screen before the wall triangles, so they are not cut
            // by any clip set while the sprites were painted.
            graphics.setClip(0, 0, this.halfExtent[0] << 1, this.halfExtent[1] << 1);
            // When tick found no opening, every point is (0, 0), so these triangles have zero
            // area.
            graphics.setColor(this.triangleColors[0]);
            graphics.fillTriangle(this.triangles[0][0][0], this.triangles[0][0][1], this.triangles[0][1][0], this.triangles[0][1][1], this.triangles[0][2][0], this.triangles[0][2][1]);
            graphics.setColor(this.triangleColors[1]);
            graphics.fillTriangle(this.triangles[1][0][0], this.triangles[1][0][1], this.triangles[1][1][0], this.triangles[1][1][1], this.triangles[1][2][0], this.triangles[1][2][1]);
            graphics.setColor(this.triangleColors[2]);
            graphics.fillTriangle(this.triangles[2][0][0], this.triangles[2][0][1], this.triangles[2][1][0], this.triangles[2][1][1], this.triangles[2][2][0], this.triangles[2][2][1]);
            graphics.fillTriangle(this.triangles[2][3][0], this.triangles[2][3][1], this.triangles[2][4][0], this.triangles[2][4][1], this.triangles[2][5][0], this.triangles[2][5][1]);
            graphics.setColor(this.triangleColors[3]);
            graphics.fillTriangle(this.triangles[3][0][0], this.triangles[3][0][1], this.triangles[3][1][0], this.triangles[3][1][1], this.triangles[3][2][0], this.triangles[3][2][1]);
            graphics.fillTriangle(this.triangles[3][3][0], this.triangles[3][3][1], this.triangles[3][4][0], this.triangles[3][4][1], this.triangles[3][5][0], this.triangles[3][5][1]);
            // flashAngle is π * |1 - flashLerp|, so the flash is hidden when the tilt puts
            // flashLerp within 1/18 of 1.
            if (this.flashing && Math.abs(this.flashAngle) > 0.17453294f) {
                if (waiting) {
                    // While waiting, a red frame 12 px wider than each corner rectangle blinks: it
                    // shows for the second half of each second.
                    GameController.drawBackground(graphics);
                    if (System.currentTimeMillis() % 1000L > 500L) {
                        graphics.setColor(255, 0, 0);
                        graphics.fillRect(0, 0, this.flashRects[0][0] + 12, this.flashRects[0][1] + 12);
                        graphics.fillRect(this.flashRects[1][0] - 12, 0, 240 - (this.flashRects[1][0] - 12), this.flashRects[1][1] + 12);
                        graphics.fillRect(0, this.flashRects[2][1] - 12, this.flashRects[2][0] + 12, 300 - (this.flashRects[2][1] - 12));
                        graphics.fillRect(this.flashRects[3][0] - 12, this.flashRects[3][1] - 12, 240 - (this.flashRects[3][0] - 12), 300 - (this.flashRects[3][1] - 12));
                    }
                }
                graphics.setColor(this.flashColor);
                // Each rectangle runs from a screen corner to its inner corner in flashRects;
                // index 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right.
                graphics.fillRect(0, 0, this.flashRects[0][0], this.flashRects[0][1]);
                graphics.fillRect(this.flashRects[1][0], 0, 240 - this.flashRects[1][0], this.flashRects[1][1]);
                graphics.fillRect(0, this.flashRects[2][1], this.flashRects[2][0], 300 - this.flashRects[2][1]);
                graphics.fillRect(this.flashRects[3][0], this.flashRects[3][1], 240 - this.flashRects[3][0], 300 - this.flashRects[3][1]);
            }
            if (this.phase != 0) {
                // The share is clamped to 0..1; for example, z = 2/3 gives 0.5, so the bar is 58
                // px long and uses palette entry 5.
                final float gaugeShare = Math.max(0.0f, Math.min((HazardScene.source.getTilt()[2] - HazardScene.gaugeLow) / HazardScene.gaugeHigh, 1.0f));
                // The bar shrinks as the tilt rises: 116 px at share 0 and 0 px at share 1.
                final int gaugeRemaining = (int) (116.0f - gaugeShare * 116.0f);
                // The same share, scaled to 0..10. The palette is indexed from the end, so z = 1/3
                // and below uses entry 10 and z = 1 uses entry 0.
                final int gaugeState = (int) (10.0f * gaugeShare);
                graphics.setColor(0, 0, 0);
                // A black 120 by 18 frame; the bar sits 2 px inside it, so it is at most 116 by
                // 14.
                graphics.fillRect(60, 267, 120, 18);
                graphics.setColor(HazardScene.gaugePalette[10 - gaugeState]);
                // Once the bar reaches 90 px, it blinks with a 600 ms period, visible for the
                // second half.
                if (gaugeRemaining < 90 || System.currentTimeMillis() % 600L > 300L) {
                    graphics.fillRect(62, 269, gaugeRemaining, 14);
                }
            }
        }
    }

    @Override
    public final void tick(final long delta) {
        if (!this.active) {
            return;
        }

        int smallIndex = 0;
        // The meter and pulse slots advance before the sprites, so the sprites read this tick's
        // meter and pulse positions.
        this.slots[this.meterSlot].update(delta);
        this.slots[this.pulseSlot].update(delta);
        int smallWidth = 0, largeIndex = 0, largeWidth = Integer.MAX_VALUE;
        // 120 * 3 / 2 = 180 px, the width that splits lit sprites into small and large.
        final int threshold = this.halfSize * 3 / 2;
        // Descending order means sprite i + 1 is already updated when sprite i connects to it,
        // except for sprite 4, which links to sprite 0, which is updated last.
        for (int i = this.trackCount - 1; i >= 0; --i) {
            this.slots[i].update(delta);
            ((TrackSprite) this.slots[i]).connectTo((TrackSprite) this.slots[(i + 1) % this.trackCount]);
            if (((TrackSprite) this.slots[i]).isLit()) {
                // Keeps the widest lit sprite below 180 px; on equal widths, the lower index wins
                // because it is visited later. With none found, index 0 stays.
                if (((TrackSprite) this.slots[i]).getWidth() < threshold && ((TrackSprite) this.slots[i]).getWidth() >= smallWidth) {
                    smallIndex = i;
                    smallWidth = ((TrackSprite) this.slots[i]).getWidth();
                }
                // Keeps the narrowest lit sprite at 180 px or wider, with the same tie rule and
                // the same default of 0.
                if (((TrackSprite) this.slots[i]).getWidth() >= threshold && ((TrackSprite) this.slots[i]).getWidth() <= largeWidth) {
                    largeIndex = i;
                    largeWidth = ((TrackSprite) this.slots[i]).getWidth();
                }
            }
        }
        // Applies every advance() call since the last tick at once; for example, startIndex 4 with
        // 2 pending shifts becomes 1.
        this.startIndex = (this.startIndex + this.pendingShift) % this.trackCount;
        this.pendingShift = 0;
        if (this.displayedColor != this.targetColor) {
            this.transitionElapsed += delta;
            // The blend always runs from displayedColor; for example, 500 ms into a 2000 ms blend
            // gives a fraction of 0.25.
            this.backgroundColor = RotaryMeter.interpolateColor(this.displayedColor, this.targetColor, Math.min(1.0f, (float) this.transitionElapsed / this.transitionTime));
            if (this.transitionElapsed >= this.transitionTime) {
                // Once the fraction reaches 1, the start colour catches up with the target, which
                // ends the blend and, in phase 0, lets isBlocked become true.
                this.displayedColor = this.targetColor;
            }
        }
        final TrackSprite smallSprite = (TrackSprite) this.slots[smallIndex];
        final TrackSprite largeSprite = (TrackSprite) this.slots[largeIndex];
        final TrackSprite lastSprite = (TrackSprite) this.slots[this.startIndex];
        // An opening is built only when the sprite drawn first is lit and at least 180 px wide.
        if (lastSprite.isLit() && lastSprite.getWidth() >= threshold) {
            // Finds where brightness 1.5 falls between the two sprites; brightnesses 1 and 2 give
            // t = 0.5.
            final float triangleLerp = (this.thresholdLevel - smallSprite.getBrightness()) / (largeSprite.getBrightness() - smallSprite.getBrightness());
            // With t = 0.5 and origins (100, 130) and (60, 90), the opening's left edge is 80 and
            // its top edge is 110.
            this.bounds[0] = (int) (smallSprite.getOrigin()[0] + (largeSprite.getOrigin()[0] - smallSprite.getOrigin()[0]) * triangleLerp);
            // The opening is always a square 180 px wide, so the example gives right 260 and
            // bottom 290.
            this.bounds[1] = this.bounds[0] + threshold;
            this.bounds[2] = (int) (smallSprite.getOrigin()[1] + (largeSprite.getOrigin()[1] - smallSprite.getOrigin()[1]) * triangleLerp);
            this.bounds[3] = this.bounds[2] + threshold;
            // Depth measures where the small sprite sits inside the large one: 1 when centred, 0
            // when touching the large one's top edge, and up to 2 at the opposite edge. Bottom
            // depth is 2 minus top depth before clamping.
            final float topDepth = Math.max(0.0f, (smallSprite.getOrigin()[1] - largeSprite.getOrigin()[1]) * 2.0f / (largeSprite.getWidth() - smallSprite.getWidth()));
            final float bottomDepth = Math.max(0.0f, (largeSprite.getWidth() - smallSprite.getWidth() - smallSprite.getOrigin()[1] + largeSprite.getOrigin()[1]) * 2.0f / (largeSprite.getWidth() - smallSprite.getWidth()));
            final float leftDepth = Math.max(0.0f, (smallSprite.getOrigin()[0] - largeSprite.getOrigin()[0]) * 2.0f / (largeSprite.getWidth() - smallSprite.getWidth()));
            final float rightDepth = Math.max(0.0f, (largeSprite.getWidth() - smallSprite.getWidth() - smallSprite.getOrigin()[0] + largeSprite.getOrigin()[0]) * 2.0f / (largeSprite.getWidth() - smallSprite.getWidth()));
            // 120 / 4 = 30 px, the base width for the wall triangles.
            final float triangleWidth = this.halfSize / 4.0f;
            this.triangles[0][0][0] = this.bounds[0];
            // The left wall's base spans 30 px around the centre line, y 135 to 165, clamped to
            // the opening's top and bottom.
            this.triangles[0][0][1] = (int) Math.max(Math.min(this.bounds[3], this.halfExtent[1] - triangleWidth / 2.0f), this.bounds[2]);
            this.triangles[0][1][0] = this.bounds[0];
            this.triangles[0][1][1] = (int) Math.max(Math.min(this.bounds[3], this.halfExtent[1] + triangleWidth / 2.0f), this.bounds[2]);
            // The apex pushes rightward by 15 * leftDepth px. It is capped by the base height, and
            // it never passes the centre x or the left edge.
            this.triangles[0][2][0] = (int) Math.max(this.bounds[0], Math.min(this.halfExtent[0], this.bounds[0] + Math.min(triangleWidth * leftDepth / 2.0f, this.triangles[0][1][1] - this.triangles[0][0][1])));
            this.triangles[0][2][1] = Math.max(Math.min(this.bounds[3], (this.triangles[0][0][1] + this.triangles[0][1][1]) / 2), this.bounds[2]);
            // The farther the left edge is from the centre, the lighter the wall, clamped between
            // 1/8 and 1/2 of maxBrightness; with left at 80 the value is 40 / 480 ≈ 0.083.
            this.triangleColors[0] = RotaryMeter.withLightness(this.backgroundColor, Math.min(Math.max(TrackSprite.maxBrightness / 8.0f, (this.halfExtent[0] - this.bounds[0]) / (this.halfSize * 4.0f)), TrackSprite.maxBrightness / 2.0f));
            this.triangles[1][0][0] = this.bounds[1];
            this.triangles[1][0][1] = (int) Math.max(Math.min(this.bounds[3], this.halfExtent[1] - triangleWidth / 2.0f), this.bounds[2]);
            this.triangles[1][1][0] = this.bounds[1];
            this.triangles[1][1][1] = (int) Math.max(Math.min(this.bounds[3], this.halfExtent[1] + triangleWidth / 2.0f), this.bounds[2]);
            // Mirror of the left wall: the apex points leftward and never passes the centre x.
            this.triangles[1][2][0] = (int) Math.min(this.bounds[1], Math.max(this.halfExtent[0], this.bounds[1] - Math.min(triangleWidth * rightDepth / 2.0f, this.triangles[1][1][1] - this.triangles[1][0][1])));
            this.triangles[1][2][1] = Math.max(Math.min(this.bounds[3], (this.triangles[1][0][1] + this.triangles[1][1][1]) / 2), this.bounds[2]);
            this.triangleColors[1] = RotaryMeter.withLightness(this.backgroundColor, Math.min(Math.max(TrackSprite.maxBrightness / 8.0f, (this.bounds[1] - this.halfExtent[0]) / (this.halfSize * 4.0f)), TrackSprite.maxBrightness / 2.0f));
            // The top wall's first triangle has a 30 px base on the top edge, and its apex drops
            // by up to 22.5 * topDepth px.
            this.triangles[2][0][0] = (int) Math.max(Math.min(this.bounds[1], this.halfExtent[0] - triangleWidth / 2.0f), this.bounds[0]);
            this.triangles[2][0][1] = this.bounds[2];
            this.triangles[2][1][0] = (int) Math.max(Math.min(this.bounds[1], this.halfExtent[0] + triangleWidth / 2.0f), this.bounds[0]);
            this.triangles[2][1][1] = this.bounds[2];
            this.triangles[2][2][0] = Math.max(Math.min(this.bounds[1], (this.triangles[2][0][0] + this.triangles[2][1][0]) / 2), this.bounds[0]);
            this.triangles[2][2][1] = (int) Math.max(this.bounds[2], Math.min(this.halfExtent[1], this.bounds[2] + Math.min(triangleWidth * topDepth * 3.0f / 4.0f, this.triangles[2][1][0] - this.triangles[2][0][0])));
            // The second top triangle has a wider 60 px base, set 6 * topDepth px below the edge,
            // with its apex up to 18 * topDepth px down.
            this.triangles[2][3][0] = (int) Math.max(Math.min(this.bounds[1], this.halfExtent[0] - triangleWidth), this.bounds[0]);
            this.triangles[2][3][1] = (int) Math.max(Math.min(this.halfExtent[1], this.bounds[2] + triangleWidth * topDepth / 5.0f), this.bounds[2]);
            this.triangles[2][4][0] = (int) Math.max(Math.min(this.bounds[1], this.halfExtent[0] + triangleWidth), this.bounds[0]);
            this.triangles[2][4][1] = (int) Math.max(Math.min(this.halfExtent[1], this.bounds[2] + triangleWidth * topDepth / 5.0f), this.bounds[2]);
            this.triangles[2][5][0] = Math.max(Math.min(this.bounds[1], (this.triangles[2][0][0] + this.triangles[2][1][0]) / 2), this.bounds[0]);
            this.triangles[2][5][1] = (int) Math.max(this.bounds[2], Math.min(this.halfExtent[1], this.bounds[2] + Math.min(triangleWidth * topDepth * 3.0f / 5.0f, this.triangles[2][1][0] - this.triangles[2][0][0])));
            this.triangleColors[2] = RotaryMeter.withLightness(this.backgroundColor, Math.min(Math.max(TrackSprite.maxBrightness / 8.0f, (this.halfExtent[1] - this.bounds[2]) / (this.halfSize * 4.0f)), TrackSprite.maxBrightness / 2.0f));
            // Mirror of the top wall: the apexes rise from the bottom edge and stop at the centre
            // y.
            this.triangles[3][0][0] = (int) Math.max(Math.min(this.bounds[1], this.halfExtent[0] - triangleWidth / 2.0f), this.bounds[0]);
            this.triangles[3][0][1] = this.bounds[3];
            this.triangles[3][1][0] = (int) Math.max(Math.min(this.bounds[1], this.halfExtent[0] + triangleWidth / 2.0f), this.bounds[0]);
            this.triangles[3][1][1] = this.bounds[3];
            this.triangles[3][2][0] = Math.max(Math.min(this.bounds[1], (this.triangles[3][0][0] + this.triangles[3][1][0]) / 2), this.bounds[0]);
            this.triangles[3][2][1] = (int) Math.min(this.bounds[3], Math.max(this.halfExtent[1], this.bounds[3] - Math.min(triangleWidth * bottomDepth * 3.0f / 4.0f, this.triangles[3][1][0] - this.triangles[3][0][0])));
            this.triangles[3][3][0] = (int) Math.max(Math.min(this.bounds[1], this.halfExtent[0] - triangleWidth), this.bounds[0]);
            this.triangles[3][3][1] = (int) Math.min(Math.max(this.halfExtent[1], this.bounds[3] - triangleWidth / 5.0f * bottomDepth), this.bounds[3]);
            this.triangles[3][4][0] = (int) Math.max(Math.min(this.bounds[1], this.halfExtent[0] + triangleWidth), this.bounds[0]);
            this.triangles[3][4][1] = (int) Math.min(Math.max(this.halfExtent[1], this.bounds[3] - triangleWidth / 5.0f * bottomDepth), this.bounds[3]);
            this.triangles[3][5][0] = Math.max(Math.min(this.bounds[1], (this.triangles[3][0][0] + this.triangles[3][1][0]) / 2), this.bounds[0]);
            this.triangles[3][5][1] = (int) Math.min(this.bounds[3], Math.max(this.halfExtent[1], this.bounds[3] - Math.min(triangleWidth * bottomDepth * 3.0f / 5.0f, this.triangles[3][1][0] - this.triangles[3][0][0])));
            this.triangleColors[3] = RotaryMeter.withLightness(this.backgroundColor, Math.min(Math.max(TrackSprite.maxBrightness / 8.0f, (this.bounds[3] - this.halfExtent[1]) / (this.halfSize * 4.0f)), TrackSprite.maxBrightness / 2.0f));
            // The alert fires when any wall's apex lands on its own base line, meaning that wall's
            // depth or base has clamped to nothing.
            this.alertOn = (this.triangles[0][0][0] == this.triangles[0][2][0] || this.triangles[1][0][0] == this.triangles[1][2][0] || this.triangles[2][0][1] == this.triangles[2][2][1] || this.triangles[3][0][1] == this.triangles[3][2][1]);
        } else {
            // No opening to show: collapse every triangle point to the origin.
            for (int i = 0; i < this.triangles.length; ++i) {
                for (int j = 0; j < this.triangles[i].length; ++j) {
                    this.triangles[i][j][0] = 0;
                    this.triangles[i][j][1] = 0;
                }
            }
            // With no opening, the alert instead fires for a lit first sprite narrower than 180 *
            // 3 / 4 = 135 px.
            this.alertOn = lastSprite.isLit() && lastSprite.getWidth() < threshold * 3.0f / 4.0f;
        }
        if (!this.flashing) {
            // The flash latches once the first sprite is lit and wider than 324 px, and only
            // restart clears it.
            this.flashing = (lastSprite.isLit() && lastSprite.getWidth() > this.scaleFactor * this.halfSize * 9.0f / 10.0f);
        }
        if (this.flashing) {
            // Maps tilt z = 1/6 to 0 and z = 1 to 1.
            final float flashLerp = (HazardScene.source.getTilt()[2] - 0.16666667f) / 0.8333333f;
            this.flashAngle = Math.abs(3.1415927f * (1.0f - flashLerp));
            // The inner corners sit at the centre ± flashLerp * 120. At 0 they meet at the centre
            // and the rectangles fill the screen; at 1 the x values reach 0 and 240, so the
            // rectangles have no width.
            this.flashRects[0][0] = this.halfExtent[0] - (int) (flashLerp * this.halfSize);
            this.flashRects[0][1] = this.halfExtent[1] - (int) (flashLerp * this.halfSize);
            this.flashRects[1][0] = this.halfExtent[0] + (int) (flashLerp * this.halfSize);
            this.flashRects[1][1] = this.flashRects[0][1];
            this.flashRects[2][0] = this.flashRects[0][0];
            this.flashRects[2][1] = this.halfExtent[1] + (int) (flashLerp * this.halfSize);
            this.flashRects[3][0] = this.flashRects[1][0];
            this.flashRects[3][1] = this.flashRects[2][1];
            // A unit of phase takes 10 ms at flashLerp 0 and 2000 ms at flashLerp 1, so a lower
            // tilt flickers faster.
            this.flashPhase = (this.flashPhase + delta / (float) (10 + (int) (flashLerp * 1990.0f))) % 2.0f;
            // Folds the 0..2 phase into lightness 0..1..0, giving a grey that pulses between black
            // and white.
            this.flashColor = RotaryMeter.hslToRgbInt(0.0f, 0.0f, (this.flashPhase > 1.0f) ? (2.0f - this.flashPhase) : this.flashPhase);
        } else {
            this.flashAngle = 0.0f;
        }
    }

    /**
     * Sprite size for the current phase, scaled from {@link #baseRadius}.
     *
     * @return a third of the scaled size first, the full scaled size second.
     */
    public final int[] getScaledSize() {
        final int[] sizes = new int[2];
        // Phase 1 gives 0.6, so the sizes are {24, 72}; phase 10 gives 1.5, so {60, 180}; phase 0
        // gives 0.5, so {20, 60}.
        final float size = 1.0f + (this.phase - 5) / 10.0f;
        sizes[0] = (int) (size * this.baseRadius / 3.0f);
        sizes[1] = (int) (size * this.baseRadius);
        return sizes;
    }

    @Override
    public final float getSpeedScale() {
        // Always 3.0 with the constants used in the constructor.
        return this.scaleFactor;
    }

    @Override
    public final int[] getSize() {
        final int[] sizes;
        (sizes = new int[2])[1] = (sizes[0] = this.halfSize);
        return sizes;
    }

    @Override
    public final int getColor() {
        return this.backgroundColor;
    }

    @Override
    public final float[] getVelocity() {
        return HazardScene.source.getTilt();
    }

    @Override
    public final float getDepth() {
        return HazardScene.source.getSpeedRatio();
    }

    @Override
    public final float[] getPulseReading() {
        return this.slots[this.pulseSlot].getPosition();
    }

    @Override
    public final void advance() {
        // Not applied until the next tick, so any number of calls between ticks add up to one
        // combined rotation.
        ++this.pendingShift;
    }

    @Override
    public final float[] getPosition() {
        return this.slots[this.meterSlot].getPosition();
    }

    @Override
    public final boolean isReady() {
        // Also needs the shared meter to report that it has settled.
        return this.active && HazardScene.source.isSettled();
    }

    @Override
    public final boolean isBlocked() {
        // True only while idle with the blend finished, and then render skips its background fill.
        return this.phase == 0 && this.displayedColor == this.targetColor;
    }

    @Override
    public final int getRemainingPhases() {
        // Phase 1 leaves 9, phase 10 leaves 0, and the idle phase reports -1.
        return (this.phase != 0) ? (this.maxPhase - this.phase) : -1;
    }
}
