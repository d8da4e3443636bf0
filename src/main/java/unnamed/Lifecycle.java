package unnamed;

/**
 * A scene that is activated by a tilt source, advanced by time, restarted and disposed.
 */
public interface Lifecycle {
    /**
     * HazardSceneTest sets the source before the first tick.
     */
    public void setSource(RotaryMeter source);
    public void tick(long delta);
    public void restart();
    public void dispose();
}
