package unnamed;

/**
 * What the controller reads back from a scene between its frames.
 */
public interface Renderable {
    public boolean isAlert();
    /**
     * The point the gauge glides to, read as [0] x and [1] y.
     */
    public float[] getPulseReading();
    public int getRemainingPhases();
}
