/*
 * Opens menu entries 1 and 2 (states 25 and 24, texts from sections [2] and [1] of /g), pages each
 * to its end and back one page, and returns to the menu.
 */
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** Job 5: Help and About page forward to their last page, back, and return to the menu. */
public class HelpAboutTest {

    @Test
    public void helpAndAboutPageWithinTheirPages() {
        GameCanvas canvas = Game.startAtMenu();
        int[] entries = {1, 2};
        int[] states = {25, 24};
        String[] sections = {"[2]", "[1]"};
        for (int i = 0; i < entries.length; i++) {
            for (int move = 0; move < entries[i]; move++) {
                Game.press(-4);
            }
            Game.press(-5);
            Game.awaitState(states[i]);
            List<String> section = Game.lines("/g", sections[i]);
            assertEquals(section.get(0), canvas.lines[0][0]);
            // Each page ends with a "#" line, so counting them gives the pages.
            int pages = 0;
            for (String line : section) {
                pages += line.equals("#") ? 1 : 0;
            }
            // One press more than needed: paging stops at the last page, so three pages leave
            // selection at 2.
            for (int page = 0; page < pages; page++) {
                Game.press(-2);
            }
            assertEquals(pages - 1, canvas.selection);
            assertEquals(1, canvas.atEnd);
            Game.press(-1);
            assertEquals(pages - 2, canvas.selection);
            Game.press(-7);
            Game.awaitState(4);
        }
    }
}
