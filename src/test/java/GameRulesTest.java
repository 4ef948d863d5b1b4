import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: animation, frame timers, image groups of states and text tables. */
public class GameRulesTest {

    /** Sets up the host; the MIDlet itself closes at the start-up check, so no game thread runs. */
    @BeforeClass
    public static void startHost() {
        Game.host("GameMIDlet");
    }

    @Test
    public void animationShowsFramesForTheirDurationsAndWraps() {
        // A sheet of three 1×1 frames side by side: red, green, blue.
        Image sheet = Image.createRGBImage(new int[] {0xffff0000, 0xff00ff00, 0xff0000ff}, 3, 1,
                false);
        Image screen = Image.createImage(1, 1);
        GameCanvas.currentGraphics = screen.getGraphics();
        int[] pixel = new int[1];

        Animation animation = new Animation();
        int[][] frames = {{0, 0, 3}, {1, 0, 2}, {2, 0, -1}};
        assertEquals(0, animation.updateAnimation(sheet, 0, 0, frames, 1, 1));
        assertEquals(-1, animation.frameIndex);

        animation.start();
        int[] shown = {0xff0000, 0xff0000, 0xff0000, 0x00ff00, 0x00ff00, 0xff0000};
        int[] wrapped = {0, 0, 0, 0, 1, 0};
        for (int tick = 0; tick < shown.length; tick++) {
            assertEquals("tick " + tick, wrapped[tick],
                    animation.updateAnimation(sheet, 0, 0, frames, 1, 1));
            screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
            assertEquals("tick " + tick, shown[tick], pixel[0] & 0xffffff);
        }
        assertEquals(1, animation.cycles);

        // Without a terminator the sequence wraps at the end of the table.
        int[][] twoFrames = {{0, 0, 1}, {1, 0, 1}};
        animation.start();
        assertEquals(0, animation.updateAnimation(sheet, 0, 0, twoFrames, 1, 1));
        assertEquals(1, animation.updateAnimation(sheet, 0, 0, twoFrames, 1, 1));
        assertEquals(1, animation.cycles);

        // A frame of zero duration is passed over undrawn, and the sequence goes on and wraps.
        int[][] zeroFrame = {{0, 0, 1}, {1, 0, 0}, {2, 0, 1}};
        animation.start();
        animation.updateAnimation(sheet, 0, 0, zeroFrame, 1, 1);
        animation.updateAnimation(sheet, 0, 0, zeroFrame, 1, 1);
        assertEquals(1, animation.updateAnimation(sheet, 0, 0, zeroFrame, 1, 1));
        screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x0000ff, pixel[0] & 0xffffff);
    }

    @Test
    public void timerFiresOnlyPastItsThresholdAndDropsTheOvershoot() {
        GameCanvas canvas = new GameCanvas();
        Game.setField(canvas, "frameDelta", 100);
        for (int round = 0; round < 2; round++) {
            for (int frame = 1; frame <= 20; frame++) {
                assertFalse(canvas.tickTimer(2000, 1));
            }
            assertTrue(canvas.tickTimer(2000, 1));
        }
        assertFalse(canvas.tickTimer(150, 2));
    }

    @Test
    public void statesReloadImagesOnlyWhenTheirGroupChanges() {
        GameCanvas canvas = new GameCanvas();
        assertEquals(120, GameCanvas.images[0].getWidth());
        canvas.goToState(1);
        assertEquals(160, GameCanvas.images[0].getWidth());
        canvas.goToState(3);
        assertNull(GameCanvas.images[0]);
        canvas.goToState(4);
        Image menu = GameCanvas.images[0];
        assertEquals(240, menu.getWidth());
        assertEquals(22, GameCanvas.images[1].getWidth());
        canvas.goToState(5);
        assertSame(menu, GameCanvas.images[0]);
        canvas.goToState(9);
        assertNull(GameCanvas.images[0]);
        GameCanvas.images[0] = menu;
        canvas.goToState(29);
        assertSame(menu, GameCanvas.images[0]);
        assertEquals(29, Game.field(canvas, GameCanvas.class, "state"));
        assertTrue(canvas.needsInit);
    }

    @Test
    public void tablesAreReadBySectionRowAndLine() {
        PassedCheckMIDlet.passCheck();
        GameCanvas canvas = new GameCanvas();
        String[][] first = canvas.loadTable("/table", 1);
        assertEquals("a", first[0][0]);
        assertEquals("b", first[0][1]);
        assertNull(first[0][2]);
        assertEquals("c", first[1][0]);
        assertNull(first[1][1]);
        // The section ends at the next "[".
        assertNull(first[2][0]);

        // A row of more than 15 lines goes on in the next row.
        String[][] second = canvas.loadTable("/table", 2);
        assertEquals("15", second[0][14]);
        assertEquals("16", second[1][0]);
        assertNull(second[1][1]);

        assertNull(canvas.loadTable("/missing", 1));
    }
}
