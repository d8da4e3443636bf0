package unnamed;

/**
 * Geometry and fill of the loading bar drawn in state 15.
 */
public final class ProgressBar {
    /**
     * Static: there is a single bar, the one state 15 draws.
     */
    public static int x;
    public static int y;
    public static int width;
    public static int height;
    public static int border;
    /** Filled width in pixels */
    public static int fill;
    /** Number of loading stages that fill the bar */
    public static int max;
}
