import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Multi-frame animator that plays a sequence of image-frame rectangles.
 * Each animation is described by a {@code frames} table of shape
 * {@code int[n][3]}: for each frame, the 2D texture offset {@code (u, v)}
 * followed by the number of update ticks the frame remains shown for.
 * {@code -1} in the duration slot marks the end of the sequence.
 */
public final class Animation {

    /** Whether this animation is currently playing. */
    public boolean active = false;

    /** Number of complete loops since {@link #start()}. */
    public int cycles = 0;

    /** Remaining ticks for the current frame (internal countdown). */
    private int frameTicks = -1;

    /** Index of the frame currently being displayed. */
    public int frameIndex = -1;

    /** Resets the animation to its first frame and marks it active. */
    public final void start() {
        active = true;
        cycles = 0;
        frameIndex = 0;
        frameTicks = -1;
    }

    /**
     * Draws a cropped rectangle of {@code img} starting at {@code (u, v)} into
     * the {@code (x, y, w, h)} clip rectangle.
     */
    public static final void drawFrame(Image img, int x, int y,
                                       int u, int v, int w, int h) {
        Graphics g = GameCanvas.currentGraphics;
        g.setClip(x, y, w, h);
        g.drawImage(img, x - u, y - v, 0);
    }

    /**
     * Draws the current frame and advances the animation by one tick. Each
     * call decrements the tick counter of the current frame; when it reaches
     * zero, or below zero after a frame of zero duration, the animation jumps
     * to the next frame, wrapping around (bumping {@link #cycles}) at the end
     * of the list.
     *
     * @return 1 if the animation wrapped around this tick, 0 otherwise
     */
    public final int updateAnimation(Image img, int x, int y, int[][] frames,
                                     int w, int h) {
        int wrapped = 0;

        if (active) {
            // Resets an index left over from a longer frame table passed on an earlier call.
            if (frameIndex >= frames.length) {
                frameIndex = 0;
            }

            // -1 means no duration is loaded yet, as right after start(); this tick then reads the
            // current frame's duration.
            if (frameTicks == -1) {
                frameTicks = frames[frameIndex][2];
            }

            // A frame with a duration of zero or less is skipped for drawing but still counted
            // down.
            if (frameTicks > 0) {
                drawFrame(img, x, y,
                        frames[frameIndex][0],
                        frames[frameIndex][1], w, h);
            }

            frameTicks--;

            if (frameTicks <= 0) {
                frameIndex++;
                // The sequence wraps at the end of the table or at a -1 terminator row. With
                // durations {3, 2, -1}, frame 0 shows for 3 ticks and frame 1 for 2, and the fifth
                // call returns 1.
                if (frameIndex == frames.length
                        || frames[frameIndex][2] == -1) {
                    frameIndex = 0;
                    wrapped = 1;
                    cycles++;
                }
                frameTicks = frames[frameIndex][2];
            }
        }

        return wrapped;
    }
}
