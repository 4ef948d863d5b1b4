/*
 * Starts the game behind the start-up check and follows it from the first logo state (0) through
 * the second (1) to the menu (4), then checks the images the loading steps set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 2: behind the check, the logos and the loading steps lead to the main menu. */
public class GameStartTest {

    @Test
    public void logosAndLoadingLeadToTheMenu() {
        GameCanvas canvas = Game.start();
        assertEquals(240, canvas.getWidth());
        assertEquals(0, Game.state());
        assertNotNull(GameCanvas.images[0]);
        Game.await("the second logo", () -> Game.state() == 1);
        assertNotNull(GameCanvas.images[0]);
        // awaitState returns after the menu's entry step, so every loading step has run by then.
        Game.awaitState(4);
        Image[] loaded = {GameCanvas.textSheet, GameCanvas.backgroundA, GameCanvas.backgroundB,
            GameCanvas.backgroundC, GameCanvas.backgroundD, GameCanvas.selectImage,
            GameCanvas.coinImage1, GameCanvas.coinImage2, GameCanvas.rollImage,
            GameCanvas.images[0], GameCanvas.images[1]};
        for (Image image : loaded) {
            assertNotNull(image);
        }
    }
}
