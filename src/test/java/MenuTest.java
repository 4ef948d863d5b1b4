/*
 * Moves the menu selection with arrow codes and the 2, 4, 6 and 8 keys, checking its ends, then
 * opens entries 0 to 2 and returns from each with -7.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 3: the main menu's selection moves over five entries, and select opens them. */
public class MenuTest {

    @Test
    public void selectionMovesWithinTheEntriesAndOpensThem() {
        GameCanvas canvas = Game.startAtMenu();
        Game.press(-3);
        assertEquals(0, canvas.selection);
        for (int i = 0; i < 5; i++) {
            Game.press(-4);
        }
        // Five down presses from 0 stop at the last entry, 4, rather than wrapping.
        assertEquals(4, canvas.selection);
        Game.press(Canvas.KEY_NUM4);
        Game.press(Canvas.KEY_NUM2);
        assertEquals(2, canvas.selection);
        Game.press(Canvas.KEY_NUM8);
        Game.press(Canvas.KEY_NUM6);
        Game.press(-1);
        assertEquals(3, canvas.selection);
        for (int i = 0; i < 3; i++) {
            Game.press(-3);
        }

        // The menu comes back at entry 0, so entry e takes e presses of -2.
        int[] targets = {5, 25, 24};
        for (int entry = 0; entry < targets.length; entry++) {
            for (int i = 0; i < entry; i++) {
                Game.press(-2);
            }
            Game.press(-5);
            Game.awaitState(targets[entry]);
            Game.press(-7);
            Game.awaitState(4);
        }
    }
}
