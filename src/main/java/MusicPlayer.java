import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays MIDI background music from bundled {@code /<name>.mid} resources.
 * Only one player is active at a time; calling {@link #switchTrack(String)}
 * with a different track name stops the current and starts the new one.
 */
public final class MusicPlayer {

    /** Name of the track currently loaded (without <code>.mid</code>). */
    private String currentTrack = null;

    /** Last track name requested via {@link #play(String)}; empty when stopped. */
    private String requestedTrack = "";

    /** Number of loops to request from the player ({@link #play(String)} uses 99). */
    private int loopCount;

    private Player player = null;
    private InputStream stream = null;

    /**
     * Single shared instance; the static play and stop methods act on it.
     */
    private static MusicPlayer instance = new MusicPlayer();

    private MusicPlayer() {
    }

    /**
     * Plays a MIDI track with a loop count of 99, but only if no track is
     * currently requested.
     */
    public static final void play(String trackName) {
        // A non-empty request blocks further calls, so a new track starts only after stop() has
        // cleared requestedTrack.
        if (instance.requestedTrack.equals("")) {
            instance.loopCount = 99;
            instance.switchTrack(trackName);
            instance.requestedTrack = trackName;
        }
    }

    /** Stops any playing music. */
    public static final void stop() {
        instance.release();
        instance.requestedTrack = "";
    }

    /**
     * Synchronized switch: if the track name differs from the current one,
     * or no player could be opened for it, the old player is released and a
     * new one started; otherwise the existing player is restarted.
     */
    public final synchronized void switchTrack(String name) {
        if (!name.equals(currentTrack) || player == null) {
            release();
            currentTrack = name;
            openPlayer();
        } else {
            try {
                // For the same track, the existing player is stopped and started again instead of
                // reopening the resource.
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                while (player.getState() != Player.PREFETCHED) {
                    // A player left only realized, as after a failed start, is prefetched again.
                    player.prefetch();
                }
                if (player.getState() == Player.PREFETCHED) {
                    player.start();
                }
            } catch (MediaException e) {
                System.out.println("restart:" + e);
            }
        }
    }

    /** Closes the player and stream, leaving the MusicPlayer idle. */
    public final void release() {
        if (player != null) {
            player.close();
            player = null;
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                /* ignore close errors */
            }
            stream = null;
        }
        // Clearing currentTrack makes the next switchTrack call reopen the resource even when the
        // name is unchanged.
        currentTrack = null;
    }

    /**
     * Opens the resource stream, creates a {@code Manager.createPlayer} for
     * {@code audio/midi}, realizes, sets the loop count, and starts it.
     */
    public final void openPlayer() {
        // player stays null when no track is set or opening fails; an IOException is printed and a
        // MediaException is dropped.
        player = null;
        if (currentTrack != null) {
            try {
                stream = GameCanvas.openResource(getClass(),
                        "/" + currentTrack + ".mid");
                player = Manager.createPlayer(stream, "audio/midi");
                player.realize();
                // The loop count must be set before start(), because MMAPI rejects setLoopCount on
                // a started player.
                player.setLoopCount(loopCount);
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                /* ignored */
            }
        }
    }
}
