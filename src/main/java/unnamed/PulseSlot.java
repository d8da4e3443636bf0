package unnamed;

/**
 * The pulse that bends the tunnel: each time its duration runs out it jumps to a new random point
 * around the centre it was created at, and the gauge starts gliding to it. The reach grows with
 * the scene's phase.
 */
public final class PulseSlot extends TimedObject {
    /**
     * Shared by every pulse. Set by bind before the first update, cleared by destroy.
     */
    private static HazardScene scene;
    private static GaugeSlot gauge;
    /**
     * The jumps centre on the creation point, so they never drift from it.
     */
    private final float centerX, centerY;

    public PulseSlot(float fieldX, float fieldY, long duration) {
        super(fieldX, fieldY, duration);
        centerX = fieldX;
        centerY = fieldY;
    }

    /**
     * The owner's scaled size gives the reach and the meter's glide restarts on every jump; the
     * track is not read.
     */
    public static void bind(HazardScene owner, GaugeSlot meter, Track track) {
        scene = owner;
        gauge = meter;
    }

    public void update(long tLapse) {
        elapsed += tLapse;
        if (elapsed >= duration) {
            // The remainder keeps the period even when a lapse overshoots: 6350 ms against 6300
            // leaves 50.
            elapsed %= duration;
            // Up to a third of the scaled size away on each axis: 24 px in phase 1, 60 px in
            // phase 10.
            int reach = scene.getScaledSize()[0];
            // Each axis gets an offset from -reach up to just under reach.
            position[0] = centerX + (MathUtil.random.nextFloat() * 2.0f - 1.0f) * reach;
            position[1] = centerY + (MathUtil.random.nextFloat() * 2.0f - 1.0f) * reach;
            // Restarts the gauge's glide, so it spends its whole duration on each new point.
            gauge.resetElapsed();
        }
    }

    public void destroy() {
        release();
        scene = null;
        gauge = null;
    }
}
