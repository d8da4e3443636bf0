/*
 * Supplies the geometry, motion and color that sprites read, and lets them advance the track.
 */
package unnamed;

public interface Track{
    public int[] getSize();
    public float getDepth();
    public float getSpeedScale();
    public float[] getVelocity();
    public float[] getPosition();
    public int getColor();
    public boolean isReady();
    public boolean isBlocked();
    public void advance();
}
