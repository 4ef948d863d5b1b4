import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 7: game states play the music while the option is 0; the menu stops it. */
public class MusicTest {

    @Test
    public void gameStatesPlayMusicOnlyWithTheOptionOn() {
        Game.startAtMenu();
        Player playing = openIntroWithMusic();

        Game.press(-7);
        Game.awaitState(4);
        assertEquals(Player.CLOSED, playing.getState());
        assertNull(player());

        // Entry 3 turns the option to 1; entry 0 then opens the intro and the coin board silent.
        Game.press(-4);
        Game.press(-4);
        Game.press(-4);
        Game.press(-5);
        Game.press(-3);
        Game.press(-3);
        Game.press(-3);
        Game.press(-5);
        Game.awaitState(5);
        Game.press(-5);
        Game.awaitState(6);
        assertNull(player());
    }

    /** From the menu, opens the intro and waits until its music has started. */
    static Player openIntroWithMusic() {
        Game.press(-5);
        Game.awaitState(5);
        Game.await("the music", () -> player() != null);
        Player playing = player();
        Game.await("the music to start", () -> playing.getState() == Player.STARTED);
        return playing;
    }

    /** The MMAPI player of MusicPlayer's shared instance, or null when none is open. */
    static Player player() {
        Object shared = Game.field(null, MusicPlayer.class, "instance");
        return (Player) Game.field(shared, MusicPlayer.class, "player");
    }
}
