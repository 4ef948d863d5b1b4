import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Application entry point (MIDlet lifecycle). Instantiates the {@link GameCanvas}
 * on first launch and delegates lifecycle events to it.
 */
public class GameMIDlet extends MIDlet {

    /** Static reference to this MIDlet instance. */
    public static GameMIDlet instance = null;

    /** The game canvas, created once and reused. */
    public static GameCanvas canvas = null;

    /** Counter incremented by {@link #setInstance()}. */
    public static long sequence = 2307541922569846785L;

    /** Launch counter: 0 = first launch, 1+ = subsequent resumes. */
    public static int started = 0;

    /**
     * The first call builds a GameCanvas bound to this MIDlet and starts its thread; every later
     * call, such as a resume after pauseApp, goes through startCanvas instead.
     */
    public void startApp() {
        if (started == 0) {
            GameCanvas game = new GameCanvas(this);
            game.startThread();
            started++;
        } else {
            startCanvas();
        }
    }

    public void pauseApp() {
        notifyPaused();
        canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
        instance = null;
    }

    public void setInstance() {
        instance = this;
        sequence += 1L;
    }

    /** Creates the canvas (if needed) and makes it the active Displayable. */
    public void startCanvas() {
        // The null check keeps a repeated resume from creating a second canvas and a second game
        // thread.
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    public void bindInstance() {
        setInstance();
    }

    public void resumeCanvas() {
        startCanvas();
    }
}
