/*
 * Static MIDP drawing helpers built on Graphics and Image. They cover image regions drawn through
 * RegionDrawer.drawRegion, clipped image windows, outlined text, frames assembled from a nine-tile
 * array, word-wrapped text, and numbers drawn from a strip of ten digit glyphs. drawImageClipped
 * and drawOutlinedString set the clip to a fixed 0,0,500,500 area, so a caller's own clip does not
 * survive them. The wrapped lines and the digit buffer live in static fields shared by every call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    private static RegionDrawer drawer = new RegionDrawer();

    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    /**
     * Copies a width by height strip, with no transform, whose source top-left corner is column 0,
     * row ySrc, to (x, y) using the given anchor.
     */
    public static void drawImageRegion(Image image, int x, int y, int width, int height, int transform, int ySrc, int anchor, Graphics graphics) {
        RegionDrawer.drawRegion(graphics, image, 0, ySrc, width, height, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, anchor);
    }

    /**
     * The clip window is (x, y, width, height) and the image is shifted by (xdst, ydst), so source
     * pixel (xdst, ydst) lands at (x, y). With xdst 10, the window shows image columns 10 to 10 +
     * width - 1. The clip is reset afterwards even when the image is null.
     */
    public static void drawImageClipped(Image image, int x, int y, int width, int height, int xdst, int ydst, Graphics graphics) {
        graphics.setClip(x, y, width, height);
        if (image != null) {
            graphics.drawImage(image, x - xdst, y - ydst, 0);
        }
        graphics.setClip(0, 0, 500, 500);
    }

    public static void drawImageTransformed(Image image, int x_dst, int y_dst, int width_dst, int height_dst, int x_src, int y_src, int transform, int anchor, Graphics g) {
        RegionDrawer.drawRegion(g, image, x_src, y_src, width_dst, height_dst, transform, x_dst, y_dst, anchor);
    }

    /**
     * Draws the whole image untransformed; drawImageFullAligned below does the same but applies
     * the given transform.
     */
    public static void drawImageFull(Image image, int x, int y, int anchor, Graphics graphics) {
        RegionDrawer.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, anchor);
    }

    public static void drawImageFullAligned(Image image, int xDes, int yDes, int transform, Graphics graphics, int anchor) {
        RegionDrawer.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), transform, xDes, yDes, anchor);
    }

    /**
     * The eight one-pixel offsets in outlineColor form a border around the glyphs. The pass in
     * textColor must come last so it sits on top of them.
     */
    public static void drawOutlinedString(String text, int x, int y, int textColor, int outlineColor, int anchor, Graphics graphics) {
        graphics.setClip(0, 0, 500, 500);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x - 1, y - 1, anchor);


        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * images holds nine tiles in row order: 0, 1, 2 are top-left, top edge and top-right; 3, 4, 5
     * are left edge, centre and right edge; 6, 7, 8 are bottom-left, bottom edge and bottom-right.
     * The size of images[0] sets the grid cell size used to count rows and columns.
     */
    public static void drawNinePatch(Image[] images, short x, short y, short width, short height, Graphics g) {
        byte hNum, vNum;
        // hNum counts rows and vNum counts columns, each rounded up. For example, width 50 with
        // 16-pixel tiles gives 50 / 16 = 3 with remainder 2, so vNum is 4. Both counts are cast to
        // byte, so they must stay below 128.
        if (height % images[0].getHeight() == 0) {
            hNum = (byte) (height / images[0].getHeight());
        } else {
            hNum = (byte) (height / images[0].getHeight() + 1);
        }

        if (width % images[0].getWidth() == 0) {
            vNum = (byte) (width / images[0].getWidth());
        } else {
            vNum = (byte) (width / images[0].getWidth() + 1);
        }

        for (byte j = 0; j < hNum; j++) {
            for (byte i = 0; i < vNum; i++) {
                // For small grids the branch order decides which tile wins. Row 0 is tested before
                // the last and second-to-last rows, and within a row column 0 is tested before the
                // last column, which is tested before the second-to-last.
                if (j == 0) {
                    if (i == 0) {
                        g.drawImage(images[0], x + i * images[0].getWidth(), y + j * images[0].getHeight(), 0);
                    } else if (i == vNum - 1) {
                        // Right-hand and bottom tiles are placed against the far edge (x + width,
                        // y + height) rather than in their grid slot, so the frame ends exactly at
                        // the requested size.
                        g.drawImage(images[2], x + width - images[2].getWidth(), y + j * images[2].getHeight(), 0);
                    } else if (i == vNum - 2) {
                        // The second-to-last column is clipped to width - (vNum - 1) * tileWidth.
                        // With width 50, 16-pixel tiles and vNum 4, that gives 50 - 48 = 2 pixels
                        // starting at x + 32, which meet the right corner drawn at x + 34. When
                        // the width divides evenly, the slice is a full tile.
                        GraphicsUtil.drawImageClipped(images[1], x + i * images[1].getWidth(), y + j * images[1].getHeight(), width - (vNum - 1) * images[1].getWidth(), images[1].getHeight(), 0, 0, g);
                    } else {
                        g.drawImage(images[1], x + i * images[1].getWidth(), y + j * images[1].getHeight(), 0);
                    }
                } else if (j == hNum - 1) {
                    if (i == 0) {
                        g.drawImage(images[6], x + i * images[6].getWidth(), y + height - images[6].getHeight(), 0);
                    } else if (i == vNum - 1) {
                        g.drawImage(images[8], x + width - images[8].getWidth(), y + height - images[8].getHeight(), 0);
                    } else if (i == vNum - 2) {
                        GraphicsUtil.drawImageClipped(images[7], x + i * images[7].getWidth(), y + height - images[7].getHeight(), width - (vNum - 1) * images[7].getWidth(), images[7].getHeight(), 0, 0, g);
                    } else {
                        g.drawImage(images[7], x + i * images[7].getWidth(), y + height - images[7].getHeight(), 0);
                    }
                } else if (j == hNum - 2) {
                    if (i == 0) {
                        GraphicsUtil.drawImageClipped(images[3], x + i * images[3].getWidth(), y + j * images[3].getHeight(), images[3].getWidth(), height - (hNum - 1) * images[3].getHeight(), 0, 0, g);
                    } else if (i == vNum - 1) {
                        GraphicsUtil.drawImageClipped(images[5], x + width - images[5].getWidth(), y + j * images[5].getHeight(), images[5].getWidth(), height - (hNum - 1) * images[5].getHeight(), 0, 0, g);
                    } else if (i == vNum - 2) {
                        GraphicsUtil.drawImageClipped(images[4], x + i * images[3].getWidth(), y + j * images[4].getHeight(), width - (vNum - 1) * images[4].getWidth(), height - (hNum - 1) * images[5].getHeight(), 0, 0, g);
                    } else {
                        GraphicsUtil.drawImageClipped(images[4], x + i * images[4].getWidth(), y + j * images[4].getHeight(), images[4].getWidth(), height - (hNum - 1) * images[5].getHeight(), 0, 0, g);
                    }
                } else {
                    if (i == 0) {
                        g.drawImage(images[3], x + i * images[3].getWidth(), y + j * images[3].getHeight(), 0);
                    } else if (i == vNum - 1) {
                        g.drawImage(images[5], x + width - images[5].getWidth(), y + j * images[5].getHeight(), 0);
                    } else if (i == vNum - 2) {
                        GraphicsUtil.drawImageClipped(images[4], x + i * images[4].getWidth(), y + j * images[4].getHeight(), width - (vNum - 1) * images[4].getWidth(), images[4].getHeight(), 0, 0, g);
                    } else {
                        g.drawImage(images[4], x + i * images[4].getWidth(), y + j * images[4].getHeight(), 0);
                    }
                }
            }
        }
    }

    /**
     * Same tile order, counting and edge alignment as drawNinePatch, but taking int coordinates
     * instead of short.
     */
    public static void drawNinePatchInt(Image[] images, int x, int y, int width, int height, Graphics g) {
        byte hNum, vNum;
        if (height % images[0].getHeight() == 0) {
            hNum = (byte) (height / images[0].getHeight());
        } else {
            hNum = (byte) (height / images[0].getHeight() + 1);
        }

        if (width % images[0].getWidth() == 0) {
            vNum = (byte) (width / images[0].getWidth());
        } else {
            vNum = (byte) (width / images[0].getWidth() + 1);
        }

        for (byte j = 0; j < hNum; j++) {
            for (byte i = 0; i < vNum; i++) {
                if (j == 0) {
                    if (i == 0) {
                        g.drawImage(images[0], x + i * images[0].getWidth(), y + j * images[0].getHeight(), 0);
                    } else if (i == vNum - 1) {
                        g.drawImage(images[2], x + width - images[2].getWidth(), y + j * images[2].getHeight(), 0);
                    } else if (i == vNum - 2) {
                        GraphicsUtil.drawImageClipped(images[1], x + i * images[1].getWidth(), y + j * images[1].getHeight(), width - (vNum - 1) * images[1].getWidth(), images[1].getHeight(), 0, 0, g);
                    } else {
                        g.drawImage(images[1], x + i * images[1].getWidth(), y + j * images[1].getHeight(), 0);
                    }
                } else if (j == hNum - 1) {
                    if (i == 0) {
                        g.drawImage(images[6], x + i * images[6].getWidth(), y + height - images[6].getHeight(), 0);
                    } else if (i == vNum - 1) {
                        g.drawImage(images[8], x + width - images[8].getWidth(), y + height - images[8].getHeight(), 0);
                    } else if (i == vNum - 2) {
                        GraphicsUtil.drawImageClipped(images[7], x + i * images[7].getWidth(), y + height - images[7].getHeight(), width - (vNum - 1) * images[7].getWidth(), images[7].getHeight(), 0, 0, g);
                    } else {
                        g.drawImage(images[7], x + i * images[7].getWidth(), y + height - images[7].getHeight(), 0);
                    }
                } else if (j == hNum - 2) {
                    if (i == 0) {
                        GraphicsUtil.drawImageClipped(images[3], x + i * images[3].getWidth(), y + j * images[3].getHeight(), images[3].getWidth(), height - (hNum - 1) * images[3].getHeight(), 0, 0, g);
                    } else if (i == vNum - 1) {
                        GraphicsUtil.drawImageClipped(images[5], x + width - images[5].getWidth(), y + j * images[5].getHeight(), images[5].getWidth(), height - (hNum - 1) * images[5].getHeight(), 0, 0, g);
                    } else if (i == vNum - 2) {
                        GraphicsUtil.drawImageClipped(images[4], x + i * images[3].getWidth(), y + j * images[4].getHeight(), width - (vNum - 1) * images[4].getWidth(), height - (hNum - 1) * images[5].getHeight(), 0, 0, g);
                    } else {
                        GraphicsUtil.drawImageClipped(images[4], x + i * images[4].getWidth(), y + j * images[4].getHeight(), images[4].getWidth(), height - (hNum - 1) * images[5].getHeight(), 0, 0, g);
                    }
                } else {
                    if (i == 0) {
                        g.drawImage(images[3], x + i * images[3].getWidth(), y + j * images[3].getHeight(), 0);
                    } else if (i == vNum - 1) {
                        g.drawImage(images[5], x + width - images[5].getWidth(), y + j * images[5].getHeight(), 0);
                    } else if (i == vNum - 2) {
                        GraphicsUtil.drawImageClipped(images[4], x + i * images[4].getWidth(), y + j * images[4].getHeight(), width - (vNum - 1) * images[4].getWidth(), images[4].getHeight(), 0, 0, g);
                    } else {
                        g.drawImage(images[4], x + i * images[4].getWidth(), y + j * images[4].getHeight(), 0);
                    }
                }
            }
        }
    }

    /**
     * Holds the result of wrapText. drawWrappedText empties it after drawing, and the next
     * wrapText call replaces it.
     */
    private static Vector lines;

    /**
     * Splits text into lines no wider than maxLineWidth. It breaks at a newline when the text
     * before it fits; otherwise it breaks at the widest prefix that fits, pulled back to just
     * after the last character found in wordSeparators. An empty separator string turns that
     * pull-back off. Any exception stops wrapping, and the lines found so far are returned.
     */
    private static Vector wrapText(String textToWrap, Font font, int maxLineWidth,
            String wordSeparators) {
        lines = new Vector();
        int measuredWidth;
        // While the are some text left to process:
        int startIndex = 1;
        try {
            while (!textToWrap.equals("")) {
                // First, check if there is a carriage return in the text.
                // If so, the text to display before the carriage return
                // will be displayed on the next line.
                int crIndex = textToWrap.indexOf("\n");
                int splitIndex = crIndex;
                // A newline at index 0 skips the width check and leaves splitIndex at 0. An empty
                // line is added and the newline is dropped further down, so a leading newline
                // gives a blank line.
                if (crIndex > 0) {
                    measuredWidth = font.stringWidth(textToWrap.substring(0, crIndex));
                    if (measuredWidth >= maxLineWidth) {
                        // Not enough place for the text
                        // before the carriage return
                        crIndex = -1;
                    }
                }

                // Reached both when the text has no newline and when the text before the newline
                // is too wide.
                if (crIndex == -1) {
                    // Otherwise we'll have to check where we'll have
                    // to split the text...
                    int previousSplitIndex = 0;

                    // Start at the place where we left last time and loop
                    // through
                    // the text
                    // until string width is too large
                    splitIndex = startIndex;
                    // When the search start lies past the end of the remaining text, the whole
                    // remainder becomes the line.
                    if (startIndex > textToWrap.length()) {
                        splitIndex = textToWrap.length();
                    } else {
                        int incrementAmount = 1;
                        measuredWidth = font.stringWidth(textToWrap.substring(0, splitIndex));
                        // If the starting prefix already overflows, the search walks backward one
                        // character at a time; otherwise it walks forward.
                        if (measuredWidth > maxLineWidth) {
                            incrementAmount = -1;
                        }
                        if (splitIndex < textToWrap.length()) {
                            // The loop stops when the prefix fits and one more character would
                            // not, or when splitIndex reaches the text length. The step is taken
                            // inside the condition, so the width is re-measured only after a move.
                            while (!(measuredWidth <= maxLineWidth
                                    && font.stringWidth(
                                    textToWrap.substring(0, splitIndex + 1)) > maxLineWidth)
                                    && (splitIndex += incrementAmount) != textToWrap.length()) {
                                measuredWidth =
                                        font.stringWidth(textToWrap.substring(0, splitIndex));
                            }
                        }
                    }
                    // If not word was ended at a word separator,
                    // we search backwards for the last place to break the word
                    if (!wordSeparators.equals("")) {
                        previousSplitIndex = splitIndex;
                        // A split that already sits at the end of the text is never pulled back to
                        // a separator.
                        if (splitIndex < textToWrap.length()) {
                            // Steps back until the character before splitIndex is a separator, so
                            // the separator stays at the end of the current line. For example,
                            // with " ,?!" and a first split at 9 in "hello world foo", it walks
                            // back from 'r' to the space and splits at 6, giving "hello " and
                            // "world foo". Reaching index 0 without finding a separator restores
                            // the character-based split.
                            while (wordSeparators.indexOf(
                                    textToWrap.substring(splitIndex - 1, splitIndex))
                                    == -1) {
                                splitIndex--;
                                if (splitIndex == 0) {
                                    splitIndex = previousSplitIndex;
                                    break;
                                }
                            }
                        }
                    }
                }

                startIndex = splitIndex;
                lines.addElement(textToWrap.substring(0, splitIndex));

                if (splitIndex == textToWrap.length()) {
                    textToWrap = "";
                } else {
                    textToWrap = textToWrap.substring(splitIndex);
                    // A newline sitting at the break is consumed here, so it does not start the
                    // next line.
                    if (textToWrap.substring(0, 1).equals("\n")) {
                        textToWrap = textToWrap.substring(1);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("getSubsection:" + e);
        }

        return lines;
    }

    /**
     * Draws the lines one font height apart starting at y, all with the same x and anchor. Lines
     * break after a space, comma, question mark or exclamation mark. The shared lines vector is
     * emptied afterwards.
     */
    public static void drawWrappedText(Graphics g, String msg, int x, int y, int width, int anchor, int color, Font font) {
        g.setFont(font);
        g.setColor(color);
        lines = GraphicsUtil.wrapText(msg, g.getFont(), width, " ,?!");

        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y + (g.getFont().getHeight()) * i, anchor);
        }
        lines.removeAllElements();
    }

    /**
     * Reused buffer holding the digits most significant first; it is created with ten slots on
     * first use.
     */
    private static byte[] digits;

    /**
     * image is a horizontal strip of ten glyphs, each width by height, and digit d is taken from
     * source x = d * width. The number is split into decimal digits by repeated division by 10,
     * stored most significant first, and drawn in a row whose position depends on the anchor.
     */
    public static void drawNumber(Graphics g, int number, int x, int y, Image image, int width, int height, int anchor) {
        int digitCount = 1;
        int remaining = number;
        // Any number below 10, including zero and negatives, counts as one digit.
        while (remaining > 9) {
            remaining = remaining / 10;
            ++digitCount;

        }
        remaining = number;
        if (digits == null) {
            digits = new byte[10];
        }

        if (digitCount > digits.length) {
            digits = new byte[digits.length * 2];
        }

        byte digitIndex = (byte) (digitCount - 1);
        for (int t = 0; t < digitCount; t++) {
            byte lastDigit = (byte) (remaining % 10);
            remaining = remaining / 10;
            digits[digitIndex--] = lastDigit;
        }
        for (int i = 0; i < digitCount; i++) {
            byte digit = digits[i];
            // A negative input yields a negative remainder; for example, -5 % 10 is -5, so that
            // digit is skipped and nothing is drawn.
            if (digit < 0 || digit > 9) {
                continue;
            }
            // LEFT is tested first, then RIGHT, then HCENTER. For three digits of width 8, LEFT
            // places them at x, x + 8 and x + 16, and RIGHT places them at x - 16, x - 8 and x, so
            // the last glyph is anchored at x. HCENTER places them at x - 8, x and x + 8, each
            // glyph centred there.
            if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
                g.drawRegion(image, digit * width, 0, width, height, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x + i * width, y, anchor);
            } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                g.drawRegion(image, digit * width, 0, width, height, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x - (digitCount - i - 1) * width, y, anchor);
            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                g.drawRegion(image, digit * width, 0, width, height, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x - (width * digitCount) / 2 + i * width + width / 2, y, anchor);
            }
        }
    }

    /**
     * Draws leftnum right-anchored so it ends at x, then mid_image with its top-left corner at x,
     * then middlenum left-anchored just past the image. The glyph width is the strip width divided
     * by ten.
     */
    public static void drawNumberWithIcon(Graphics g, int leftnum, int middlenum, Image digitStrip, Image mid_image, int x, int y) {
        drawNumber(g, leftnum, x, y, digitStrip, digitStrip.getWidth() / 10, digitStrip.getHeight(), Graphics.TOP | Graphics.RIGHT);
        g.drawImage(mid_image, x, y, 0);
        drawNumber(g, middlenum, x + mid_image.getWidth(), y, digitStrip, digitStrip.getWidth() / 10, digitStrip.getHeight(), Graphics.TOP | Graphics.LEFT);
    }


}
