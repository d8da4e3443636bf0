package unnamed;

import com.renrolia.tunel3d.main.Tunnel3DMidlet;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays one MIDI music track through a single Player. A start is requested by setting fireTime,
 * and update() carries it out once that time is reached.
 */
public final class SoundPlayer {
    /** Paths to the music file */
    private static String[] musicFiles;
    /** Paths to the SFXs files */
    private static String[] sfxFiles;
    /** Volume levels */
    private static int[] volumes;

    /** <code>true</code> is sounds and music are enabled */
    public static boolean enabled;

    /** <code>true</code> if starting the playback failed; the playback is retried on resume */
    private static boolean failed;
    /** Number of sfxs */
    private static int trackCount;
    /** Time at which the requested player is started */
    private static long fireTime;
    /** Player object instance. */
    private static Player player;
    /** Player array object instances */
    private static Player[] players;
    /** Currently looping track */
    private static byte track;
    /** The next track to play */
    private static byte nextTrack;
    /** <code>true</code> if the current player is looping */
    private static boolean looping;
    /** Player requested - not queued! */
    private static boolean requested;
    /** Looping flag of the requested track */
    private static boolean requestedLoop;
    /** <code>true</code> if the player was stopped by a pause */
    private static boolean paused;
    /** Paused player track */
    private static byte pausedTrack;
    /** Looping state of the paused player */
    private static boolean pausedLoop;
    /** Track to retry after a failed playback */
    private static byte lastTrack;
    /** Last player looping state */
    private static boolean pendingLoop;

    static {
        musicFiles = new String[] { "/tunnel3D.mid" };
        sfxFiles = new String[] { "/select.wav", "/back.wav", "/explosion.wav" };
        volumes = new int[] { 0, 90 };
        enabled = false;
        failed = false;
        trackCount = SoundPlayer.sfxFiles.length;
        fireTime = Long.MAX_VALUE;
        SoundPlayer.players = new Player[SoundPlayer.trackCount];
        SoundPlayer.track = -1;
        SoundPlayer.nextTrack = -1;
        SoundPlayer.looping = false;
        requested = false;
        requestedLoop = false;
        paused = false;
    }


    /**
     * Clears the first media player object
     */
    public static void clearFirstPlayer() {
        // Only slot 0 is cleared. The slot is not closed first.
        SoundPlayer.players[0] = null;
    }

    /**
     * Updates the music/sfx system
     */
    public static void update() {
        if (GameState.paused) {
            return;
        }
        if (System.currentTimeMillis() >= fireTime) {
            // Work is needed only when a track is requested or looping and no player is currently
            // in the STARTED state. Looping music that has stopped is restarted this way.
            if (enabled && (requested || looping) && (track == -1 || SoundPlayer.player == null || player.getState() != Player.STARTED)) {
                if (requested) {
                    if (track != -1) {
                        try {
                            // The old player is closed before the next track is created, so only
                            // one music player exists at a time.
                            SoundPlayer.player.close();
                        } catch (Exception e) {
                        }
                        SoundPlayer.player = null;
                    }
                    track = nextTrack;
                    // requestedLoop holds the looping flag of the requested track.
                    looping = requestedLoop;
                } else {
                    try {
                        if (player.getState() != Player.STARTED) {
                            // Dropping the resources of a finished looping player lets start()
                            // begin it again.
                            SoundPlayer.player.deallocate();
                        }
                    } catch (Exception e) {
                    }
                }
                if (SoundPlayer.player == null) {
                    try {
                        // Music is always loaded from musicFiles, so track must be 0, the only
                        // valid index.
                        SoundPlayer.player = Manager.createPlayer(Tunnel3DMidlet.ms_vMIDlet.getClass().getResourceAsStream(musicFiles[track]), "audio/midi");
                    } catch (Exception e3) {
                    }
                }
                if (SoundPlayer.player != null && SoundPlayer.player.getState() != Player.REALIZED) {
                    try {
                        SoundPlayer.player.realize();
                    } catch (Exception e4) {
                        SoundPlayer.player.close();
                        SoundPlayer.player = null;
                    }
                }
                try {
                    SoundPlayer.player.start();
                    failed = false;
                } catch (Exception e5) {
                    // A start failure on a realized player, or with no player created, is
                    // remembered so resume() can retry the track after 1000 ms.
                    if (SoundPlayer.player == null || SoundPlayer.player.getState() == Player.REALIZED) {
                        failed = true;
                        lastTrack = track;
                        pendingLoop = looping;
                        stopCurrent();
                    }
                    return;
                }
            }
            requested = false;
        }
    }
    
    /**
     * Prepares and starts the music; the first track is always played looping.
     * @param index music index (ignored)
     * @param loop looping flag (ignored)
     */
    public static void play(final byte index, final boolean loop) {
        // The index and loop parameters are not used; track 0 is always requested, looping.
        requestedLoop = true;
        // Setting fireTime to the current time makes the block below run at once.
        fireTime = System.currentTimeMillis();
        track = (nextTrack = 0);
        requested = true;
        if (System.currentTimeMillis() >= fireTime) {
            if ((requested || SoundPlayer.looping) && (track == -1 || SoundPlayer.player == null || player.getState() != Player.STARTED)) {
                if (requested) {
                    if (track != -1) {
                        try {
                            SoundPlayer.player.close();
                        } catch (Exception e) {
                        }
                        SoundPlayer.player = null;
                    }
                    track = nextTrack;
                    looping = requestedLoop;
                } else {
                    try {
                        if (player.getState() != Player.STARTED) {
                            SoundPlayer.player.deallocate();
                        }
                    } catch (Exception e) {
                    }
                }
                if (SoundPlayer.player == null) {
                    try {
                        SoundPlayer.player = Manager.createPlayer(Tunnel3DMidlet.ms_vMIDlet.getClass().getResourceAsStream(musicFiles[track]), "audio/midi");
                    } catch (Exception e3) {
                    }
                }
                if (SoundPlayer.player != null && SoundPlayer.player.getState() != Player.REALIZED) {
                    try {
                        SoundPlayer.player.realize();
                    } catch (Exception e4) {
                        SoundPlayer.player.close();
                        SoundPlayer.player = null;
                    }
                }
                try {
                    // Only prefetches, to load the track early. The pause below then clears the
                    // request until resume() sets it again.
                    SoundPlayer.player.prefetch();
                    failed = false;
                } catch (Exception e5) {
                    if (SoundPlayer.player == null || SoundPlayer.player.getState() == Player.REALIZED) {
                        failed = true;
                        lastTrack = track;
                        pendingLoop = looping;
                        stopCurrent();
                    }
                    return;
                }
            }
            requested = false;
        }
        SoundPlayer.pause();
        SoundPlayer.update();
    }
        
    /**
     * Stops the playback
     */
    private static void stopCurrent() {
        if (SoundPlayer.track == -1) {
            return;
        }
        SoundPlayer.requested = false;
        // A player in the REALIZED state is kept open for the failure retry.
        if (SoundPlayer.player != null && SoundPlayer.player.getState() != Player.REALIZED) {
            try {
                SoundPlayer.player.close();
            } finally {
                SoundPlayer.player = null;
            }
        }
        SoundPlayer.requestedLoop = false;
        SoundPlayer.looping = false;
        SoundPlayer.fireTime = Long.MAX_VALUE;
    }
    
    /**
     * Pauses the playback
     */
    public static void pause() {
        if (track == -1) {
            return;
        }
        requested = false;
        // The paused track and loop state are recorded so resume() can request them again.
        if (player != null && player.getState() != Player.REALIZED) {
            paused = true;
            pausedTrack = track;
            pausedLoop = looping;
            try {
                player.stop();
            } catch (MediaException ex) {
            }
        }
        requestedLoop = false;
        looping = false;
        fireTime = Long.MAX_VALUE;
    }
    
    /**
     * Resumes the playback
     */
    public static void resume() {
        if (enabled && failed) {
            if (enabled) {
                requestedLoop = pendingLoop;
                // The failed track is retried one second later, looping as before.
                fireTime = System.currentTimeMillis() + 1000;
                track = lastTrack;
                nextTrack = lastTrack;
                requested = true;
            }
            failed = false;
        }
        
        if (enabled && paused) {
            requestedLoop = pausedLoop;
            // A paused track is requested again 100 ms later. update() then closes the old player
            // and creates a new one.
            fireTime = System.currentTimeMillis() + 100L;
            nextTrack = pausedTrack;
            requested = true;
            paused = false;
        }
    }
    
    /**
     * Releases the sound/music player
     */
    public static void releaseAll() {
        enabled = false;
        stopCurrent();
        // A realized player kept for the failure retry is closed here.
        if (SoundPlayer.player != null) {
            SoundPlayer.player.close();
            SoundPlayer.player = null;
        }
        // Every slot is closed, even null ones. A null slot throws, the exception is ignored, and
        // the slot is set to null.
        for (byte i = 0; i < SoundPlayer.players.length; ++i) {
            if (SoundPlayer.players != null) {
                try {
                    SoundPlayer.players[i].close();
                } catch (Exception ex2) {
                }
                SoundPlayer.players[i] = null;
            }
        }
    }
}
