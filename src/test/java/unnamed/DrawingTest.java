/*
 * Checks the engine's drawing helpers pixel by pixel on off-screen images. It also checks that a
 * sprite file yields the same row tables whichever order its blocks come in. A 40 by 4 strip, red
 * in its first 4 px and blue after, is used both as a plain image and as ten 4 px digit glyphs.
 * pixel reads back each colour.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;

/** The engine's drawing helpers and sprite files, as the fight and its screens use them. */
@RunWith(MidletRunner.class)
public class DrawingTest {

    private static final int RED = 0xFF0000, BLUE = 0x0000FF, WHITE = 0xFFFFFF;

    @Test
    public void imagesAndNumbersLandWhereAsked() {
        Image strip = Image.createImage(40, 4); // ten 4 px glyphs, or one red and one blue square
        Graphics s = strip.getGraphics();
        s.setColor(RED);
        s.fillRect(0, 0, 4, 4);
        s.setColor(BLUE);
        s.fillRect(4, 0, 36, 4);
        Image screen = Image.createImage(60, 20);
        Graphics g = screen.getGraphics();
        g.setColor(WHITE);
        g.fillRect(0, 0, 60, 20);

        // Drawn TOP|LEFT at 10,5, the strip's red corner lands at 10,5. Its blue at strip x 4, y 3
        // lands at 14,8.
        GraphicsUtil.drawImageFull(strip, 10, 5, Graphics.TOP | Graphics.LEFT, g);
        assertEquals(WHITE, pixel(screen, 0, 0));
        assertEquals(RED, pixel(screen, 10, 5));
        assertEquals(BLUE, pixel(screen, 14, 8));

        g.fillRect(0, 0, 60, 20);
        // source x 4: the blue square, no transform, top left at 30, 5
        GraphicsUtil.drawImageTransformed(strip, 30, 5, 4, 4, 4, 0, 0, Graphics.TOP | Graphics.LEFT, g);
        assertEquals(BLUE, pixel(screen, 30, 5));
        assertEquals(BLUE, pixel(screen, 33, 8));
        // Column 34 is one past the 4 px source width, so it stays white.
        assertEquals(WHITE, pixel(screen, 34, 5));

        g.fillRect(0, 0, 60, 20);
        // 12 right-anchored at 30: digits 1 and 2 end there (the emulator draws a right anchor a
        // pixel further right than MIDP's 22 to 29)
        GraphicsUtil.drawNumber(g, 12, 30, 0, strip, 4, 4, Graphics.TOP | Graphics.RIGHT);
        // Glyph d sits at strip x 4d, so 1 spans 4 to 7 and 2 spans 8 to 11, both blue. They are
        // drawn over 23 to 30, leaving 20 and 31 white.
        assertEquals(WHITE, pixel(screen, 20, 0));
        assertEquals(BLUE, pixel(screen, 24, 0));
        assertEquals(BLUE, pixel(screen, 29, 0));
        assertEquals(WHITE, pixel(screen, 31, 0));
    }

    @Test
    public void spriteBlocksAfterTheImageBlockAreRead() {
        SpriteSheet usual = new SpriteSheet("/fight/up.ani"); // image block last
        SpriteSheet first = new SpriteSheet("/imagefirst.ani"); // the same blocks, image block first
        // Row starts and row lengths must match entry for entry.
        assertArrayEquals(usual.rowStart, first.rowStart);
        assertArrayEquals(usual.rowLength, first.rowLength);
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha so colours compare as 24-bit RGB.
        return rgb[0] & 0xFFFFFF;
    }
}
