package unnamed;

/**
 * The far end of the tunnel, where every new ring starts. It glides from where it is to the
 * pulse reading and arrives when its duration runs out.
 */
public final class GaugeSlot extends TimedObject {
    /**
     * Static, so every gauge glides to the one source. It is null before bind and after any
     * destroy, when update throws.
     */
    private static Renderable pulseSource;

    public GaugeSlot(float fieldX, float fieldY, long duration) {
        super(fieldX, fieldY, duration);
    }

    /**
     * The pulse reading of source is the point glided to; the track, whose rings start at this
     * slot, is not read.
     */
    public static void bind(Renderable source, Track track) {
        pulseSource = source;
    }

    public void update(long tLapse) {
        float[] target = pulseSource.getPulseReading();
        // Covers the share of the distance left that this lapse is of the time left, so the
        // glide is even and ends on the target.
        float share = elapsed + tLapse >= duration ? 1.0f : tLapse / (float) (duration - elapsed);
        // With a 2040 ms duration, a first 1000 ms lapse covers 1000/2040 of the gap.
        position[0] += (target[0] - position[0]) * share;
        position[1] += (target[1] - position[1]) * share;
        // Capped, so once the duration is spent every lapse has share 1 and the gauge sits on the
        // moving target. The cap also keeps duration - elapsed above zero in the division.
        elapsed = Math.min(duration, elapsed + tLapse);
    }

    public void destroy() {
        release();
        // Clears the shared source for every gauge, not just this one.
        pulseSource = null;
    }
}
