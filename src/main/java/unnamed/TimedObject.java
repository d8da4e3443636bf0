/*
 * Holds a two-element position and a duration, with an elapsed counter that starts at zero.
 * Subclasses supply update, which receives a time lapse, and destroy. After release, getPosition
 * returns null and setPosition fails.
 */
package unnamed;

/** Represents an entity that gets updated with time.
  *
  */
public abstract class TimedObject{
    protected long duration;
    protected long elapsed;
    protected float[] position;

    protected TimedObject(float fieldX, float fieldY, long duration){
        position = new float[2];
        position[0] = fieldX;
        position[1] = fieldY;

        this.duration = duration;
        elapsed = 0L;
    }
    protected final void resetElapsed(){
        elapsed = 0;
    }
    /**
     * Returns the live array, so a caller that writes to it moves the object.
     */
    public final float[] getPosition(){
        return position;
    }
    public final void setDuration(long duration){
        this.duration = duration;
    }
    public void setPosition(float posX, float posY){
        position[0] = posX;
        position[1] = posY;
    }
    public abstract void update(long tLapse);
    public final void release(){
        position = null;
    }
    public abstract void destroy();
}
