package unnamed;

import java.util.Random;

/**
 * Math helpers: arctangent computed by bisection and angle conversion.
 */
public final class MathUtil {
    /** Random number generator */
    public static final Random random;


    static {
        random = new Random();
    }


    /**
     * Returns the angle of a 2D vector, computed by bisection on <code>Math.tan</code>.
     * @param y vector Y
     * @param x vector X
     * @return the angle in radians, in <code>[0, 2*PI)</code>, between the vector <code>(x,y)</code> and the <code>+X</code> versor (that is the vector <code>x = 1, y = 0</code>)
     */
    public static float atan2(float y, float x) {
        // The zero vector returns 0.
        if (x == 0.0f && y == 0.0f) {
            return 0.0f;
        }
        if (x == 0.0f) {
            if (y > 0.0f) {
                return 1.5707964f;
            }
            return 4.712389f;
        } else {
            if (y == 0.0f) {
                if (x > 0.0f) {
                    return 0.0f;
                }
                return 3.1415927f;
            } else {
                float angle;
                // The sign of the slope is kept in i, and the search runs on its absolute value
                // within [0, PI/2].
                int i = (angle = y / x) < 0.0f ? -1 : 1;
                angle = Math.abs(angle);
                float alpha = 0.0f;
                float beta = 1.5707964f;
                do {
                    final float theta = (alpha + beta) / 2.0f;
                    if (Math.tan(theta) < angle) {
                        alpha = theta;
                    } else {
                        beta = theta;
                    }
                } while (beta - alpha > 0.0017453294f);
                angle = i * alpha;
                if ((y > 0.0f) == (x > 0.0f)) {
                    return angle + ((y > 0.0f) ? 0.0f : 3.1415927f);
                }
                return angle + 6.2831855f - ((y < 0.0f) ? 0.0f : 3.1415927f);
            }
        }
    }

    
    /**
     * Converts radians to degrees
     * @param radians radians 
     * @return degrees
     */
    public static int radiansToDegrees(float radians) {
        // Truncates toward zero, so 1.5707964 rad gives 90 and 0.01 rad gives 0.
        return (int)(radians / 6.2831855f * 360.0f);
    }
}
