import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 8: the host's pause stops the music, and its resume keeps the one game canvas. */
public class PauseResumeTest {

    @Test
    public void pauseStopsTheMusicAndResumeKeepsTheCanvas() throws Exception {
        GameCanvas canvas = Game.startAtMenu();
        Player playing = MusicTest.openIntroWithMusic();

        MIDletAccess host = MIDletBridge.getMIDletAccess(GameMIDlet.instance);
        host.pauseApp();
        assertEquals(Player.CLOSED, playing.getState());
        host.startApp();
        assertSame(canvas, GameMIDlet.canvas);
        Game.press(-7);
        Game.awaitState(4);
    }
}
