/*
 * Animates a rectangle centered on a moving point whose size and lightness grow over a repeating
 * cycle, then restart from the track's position. All instances share one static Track, set through
 * setTrack, and update and paint do nothing unless it is set. Each update adds the time lapse and,
 * when a cycle ends, lights the sprite or advances the track. It then derives color, scale,
 * position, size and origin from the cycle fraction. paint fills the rectangle only while lit and
 * draws four lines to the points chosen by connectTo.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** An object that moves with a track.
  *
  */
public final class TrackSprite extends TimedObject{
    /**
     * Shared by all sprites, so calling destroy on any one sprite clears it for every sprite.
     */
    private static Track track = null;
    private static boolean initialized = false;

    private float brightness;
    private int color;
    private int[] size, origin;
    private boolean lit;
    private int[][] corners;
    /**
     * After clamping to 0..1, the bounds are 0.0 and 0.4, the lightness range that one cycle
     * sweeps through.
     */
    private static float
        minBrightness = Math.min(Math.max(0.0f, 0.0f), 1.0f);
    public static final float
        maxBrightness = Math.min(Math.max(0.0f, 0.4f), 1.0f);

    /**
     * Only the first call takes effect, until a destroy resets initialized.
     */
    public static void setTrack(Track newTrack){
        if(!initialized){
            track = newTrack;
            initialized = true;
        }
    }

    /**
     * A nonzero tEllapsed starts the sprite part way into its cycle.
     */
    public TrackSprite(float startX, float startY, long tFrame, long tEllapsed, boolean bManualLogic){
        super(startX, startY, tFrame);
        elapsed = tEllapsed;
        lit = false;

        size = new int[] {0, 0};
        origin = new int[] {0, 0};
        brightness = 0.0f;
        color = 0;
        corners = new int[][] {{0, 0}, {0, 0}, {0, 0}, {0, 0}};
    }

    public final void destroy(){
        super.release();
        track = null;
        size = null;
        origin = null;
        for(int i = corners.length - 1; i >= 0; i--){
            corners[i] = null;
        }
        corners = null;
        initialized = false;
    }
    public final void paint(Graphics g){
        if(initialized){
            g.setColor(color);
            // The lines drawn below are clipped to this rectangle as well.
            g.clipRect(origin[0], origin[1], size[0], size[1]);
            if(lit){
                g.fillRect(origin[0], origin[1], size[0], size[1]);
                g.setColor(20, 20, 20);
                g.drawLine(origin[0], origin[1], corners[0][0], corners[0][1]);
                g.drawLine(origin[0] + size[0], origin[1], corners[1][0], corners[1][1]);
                g.drawLine(origin[0], origin[1] + size[1], corners[2][0], corners[2][1]);
                g.drawLine(origin[0] + size[0], origin[1] + size[1], corners[3][0], corners[3][1]);
            }
        }
    }
    public final void setElapsed(long tElapsed){
        elapsed = tElapsed;
    }
    /**
     * Returns a copy, so callers cannot move the sprite's origin.
     */
    public final int[] getOrigin(){
        int[] origin2 = new int[2];
        origin2[0] = origin[0];
        origin2[1] = origin[1];
        return origin2;
    }
    public final void clearLit(boolean bKeepVisible){
        lit = false;
    }
    public final float getBrightness(){
        return brightness;
    }
    public final int getWidth(){
        return lit ? size[0] : 0;
    }
    public final boolean isLit(){
        return lit;
    }
    /**
     * A smaller neighbor supplies its four rectangle corners: origin (10,20) and size (30,40) give
     * (10,20), (40,20), (10,60) and (40,60). Otherwise all four collapse to the track position. A
     * null neighbor leaves the corners unchanged.
     */
    public final void connectTo(TrackSprite nearTS){
        if(nearTS != null){
            if(nearTS.size[0] < size[0]){
                corners[0][0] = nearTS.origin[0];
                corners[0][1] = nearTS.origin[1];
                corners[1][0] = corners[0][0] + nearTS.size[0];
                corners[1][1] = corners[0][1];
                corners[2][0] = corners[0][0];
                corners[2][1] = corners[0][1] + nearTS.size[1];
                corners[3][0] = corners[1][0];
                corners[3][1] = corners[2][1];
            }else{
                corners[0][0] = (int)track.getPosition()[0];
                corners[0][1] = (int)track.getPosition()[1];
                corners[1][0] = corners[0][0];
                corners[1][1] = corners[0][1];
                corners[2][0] = corners[0][0];
                corners[2][1] = corners[0][1];
                corners[3][0] = corners[0][0];
                corners[3][1] = corners[0][1];
            }
        }
    }
    public final void update(long tLapse){
        if(initialized){
            elapsed += tLapse;

            if(elapsed >= duration){
                // A cycle has finished: light the sprite if the track allows it,
                // otherwise advance the track. Then restart from the track's position.
                if(!lit && !track.isBlocked()){
                    lit = true;
                }else{
                    track.advance();
                }

                float[] t_position = track.getPosition();
                position[0] = t_position[0];
                position[1] = t_position[1];
            }
            // Keeps elapsed within one cycle: with duration 500, elapsed 570 becomes 70. duration
            // must be nonzero, since a long modulo by zero throws.
            elapsed %= duration;

            float elapsedPercent = elapsed/(float)duration;

            // Some attributes are derived from the proportion of the cycle
            // that has elapsed.

            // The color's lightness is linearly interpolated over the cycle.

            color = RotaryMeter.withLightness(
                track.getColor(),
                minBrightness + elapsedPercent * (maxBrightness - minBrightness)
            );
            // A quadratic scale factor: at half the cycle, with depth and speed scale 1, it is
            // 0.5, and it nears 2.0 at the end.
            brightness = elapsedPercent * elapsedPercent * 2.0f * track.getDepth() * track.getSpeedScale();

            // Velocity is per second while the time lapse is in milliseconds.

            float[] trackVel = track.getVelocity();
            // For example, an x velocity of 100 per second over a 50 ms lapse moves x by -5.
            position[0] -= (trackVel[0]*tLapse)/1000.0f;
            position[1] -= (trackVel[1]*tLapse)/1000.0f;

            // The size and origin, following MIDP GUI conventions, are set based on
            // the position and the center of the object: size = brightness * track size.

            int[]t_size = track.getSize();

            // With brightness 0.5 and track width 200, size is 100 and origin is x minus 50, which
            // centers the rectangle on the position.
            float newSize = brightness * t_size[0];
            size[0] = (int)newSize;
            origin[0] = (int)(position[0] - newSize/2.0f);

            newSize = brightness * t_size[1];
            size[1] = (int)newSize;
            origin[1] = (int)(position[1] - newSize/2.0f);
        }
    }
}
