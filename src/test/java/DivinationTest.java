import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Job 4: intro, coin board, toss, reading, topic grid and a topic's answer. */
public class DivinationTest {

    @Test
    public void tossDrawsAHexagramAndShowsItsReadingAndAnswers() {
        GameCanvas canvas = Game.startAtMenu();
        Game.press(-5);
        Game.awaitState(5);
        assertEquals(Game.lines("/g", "[3]").get(0), canvas.lines[0][0]);
        Game.press(-5);
        Game.awaitState(6);
        Game.press(-5);
        Game.awaitState(8);

        int code = 0;
        for (int bit : canvas.bits) {
            code = code * 2 + bit;
        }
        assertEquals(code, canvas.stageCode);
        String file = "/" + code;
        assertEquals(Game.lines(file, "[0]").get(0), canvas.stageTitle);

        // The first select skips the flipping of the coins, the second opens the reading.
        Game.press(-5);
        assertEquals(1, canvas.selection);
        assertTrue(canvas.coinFlips[5].cycles < 6);
        Game.press(-5);
        Game.awaitState(9);
        Game.press(-2);
        assertEquals(0, canvas.selection);
        assertEquals(1, canvas.atEnd);

        Game.press(-5);
        Game.awaitState(11);
        int[] keys = {-4, -4, -4, -2, -2, -2, -2, -2, -2, -3, -3, -3, -2, -4, -1, -2};
        int[] cells = {1, 2, 2, 5, 8, 11, 14, 17, 17, 16, 15, 15, 18, 18, 15, 18};
        for (int i = 0; i < keys.length; i++) {
            Game.press(keys[i]);
            assertEquals("move " + i, cells[i], canvas.gridIndex);
        }
        Game.press(-5);
        Game.awaitState(12);
        assertEquals("总运", canvas.entries[18]);
        List<String> answers = Game.lines(file, "[1]");
        // Row i of section 1 is one answer line and its closing "#".
        assertEquals(answers.get(2 * 18), canvas.stageOptions[18][0]);
        Game.press(-5);
        Game.awaitState(11);
        Game.press(-7);
        Game.awaitState(4);
    }
}
