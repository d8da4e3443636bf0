package unnamed;

/**
 * Image loading progress: the phase reached and the time the load began.
 */
public final class LoadProgress {
    /**
     * Static fields: every reader sees the single load in progress.
     */
    public static int phase;
    public static long startTime;
}
