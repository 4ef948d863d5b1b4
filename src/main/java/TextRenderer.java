import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text using the built-in MIDP small plain system font, with the
 * given anchor and an optional color override.
 */
public final class TextRenderer {

    /** Draws the given text in the current color over the full screen clip. */
    public static final void drawText(String text, int x, int y, int anchor) {
        Graphics g = GameCanvas.currentGraphics;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
        // The clip is reset to the full screen because drawFrame leaves a narrow clip on the
        // shared Graphics.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws text tinted with the specified RGB color.
     */
    public static final void drawText(String text, int x, int y,
                                      int color, int anchor) {
        Graphics g = GameCanvas.currentGraphics;
        // The color stays set on the shared Graphics after this call returns.
        g.setColor(color);
        drawText(text, x, y, anchor);
    }
}
