import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 9: the menu's last entry ends the game loop and destroys the MIDlet. */
public class ExitTest {

    @Test
    public void lastMenuEntryDestroysTheMidlet() {
        Game.startAtMenu();
        for (int i = 0; i < 4; i++) {
            Game.press(-4);
        }
        Game.press(-5);
        Game.await("the MIDlet to be destroyed", () -> GameMIDlet.instance == null);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
