import java.lang.reflect.Field;

/**
 * Test-only MIDlet: starts the game behind the start-up check, doing what GameCanvas.run() does
 * after a passed check and nothing else.
 */
public class PassedCheckMIDlet extends GameMIDlet {

    public void startApp() {
        if (started == 0) {
            started++;
            passCheck();
            bindInstance();
            resumeCanvas();
        } else {
            startCanvas();
        }
    }

    /**
     * Leaves loadStage as a passed start-up check leaves it: markLoaded makes it 1, and the check
     * screen's hideNotify makes it 2 when the game canvas replaces it.
     */
    static void passCheck() {
        try {
            Field loadStage = GameCanvas.class.getDeclaredField("loadStage");
            loadStage.setAccessible(true);
            loadStage.setInt(null, 2);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
