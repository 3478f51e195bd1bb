package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Utility class for text wrapping and font setup. */
public final class TextLayout {

    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    /** Vector used internally during text layout calculation. */
    private static Vector lines;

    /**
     * Word-wrap a string to fit within the given pixel width.
     *
     * @param text      the text to wrap
     * @param font      the font to use for width measurement
     * @param maxWidth  the maximum line width in pixels
     * @param wordWrap  characters after which a line may break; empty disables this
     * @return an array of wrapped lines
     */
    public static String[] wrapText(String text, Font font, int maxWidth, String wordWrap) {
        Vector lines = new Vector();
        String endIndex = text;
        // Each line's search starts from the previous line's length; the first line starts from 1
        // character.
        int startIndex = 1;

        try {
            while (!endIndex.equals("")) {
                // Check for manual line break
                int newlineAt = endIndex.indexOf("\n");
                // A newline becomes the break only while the measured text before it is narrower
                // than maxWidth. A newline at index 0 is always taken and yields an empty line.
                if (newlineAt > 0 && font.stringWidth(endIndex.substring(0, newlineAt - 1)) >= maxWidth) {
                    newlineAt = -1;
                }

                int breakAt;
                if (newlineAt != -1) {
                    // Break at the manual line break
                    breakAt = newlineAt;
                } else if (startIndex > endIndex.length()) {
                    breakAt = endIndex.length();
                } else {
                    breakAt = startIndex;
                    // Step backwards if the guess already overflows, forwards otherwise.
                    int direction = font.stringWidth(endIndex.substring(0, breakAt)) > maxWidth ? -1 : 1;

                    // Move the break until the prefix is the longest one that fits
                    if (breakAt < endIndex.length()) {
                        // The loop stops once the prefix fits and one more character would not, or
                        // when the break reaches the end of the text.
                        while (((font.stringWidth(endIndex.substring(0, breakAt)) > maxWidth || font.stringWidth(endIndex.substring(0, breakAt + 1)) <= maxWidth)
                                && (breakAt += direction) != endIndex.length())) {
                        }
                    }

                    // If break characters are given, try to break right after one of them
                    if (!wordWrap.equals("")) {
                        int fallback = breakAt;
                        // A remainder that fits entirely needs no word break.
                        if (breakAt < endIndex.length()) {
                            do {
                                // This tests the character just before breakAt, so the break
                                // character stays at the end of the current line.
                                if (wordWrap.indexOf(endIndex.substring(breakAt - 1, breakAt)) != -1) {
                                    break;
                                }
                            } while (--breakAt != 0);
                            // No break character found: keep the width-based break
                            if (breakAt == 0) {
                                breakAt = fallback;
                            }
                        }
                    }
                }

                // This becomes the starting guess for the next line.
                startIndex = breakAt;
                lines.addElement(endIndex.substring(0, breakAt));

                if (breakAt == endIndex.length()) {
                    endIndex = "";
                } else {
                    endIndex = endIndex.substring(breakAt);
                    // Only one newline at the break is consumed; a second one yields an empty
                    // line.
                    if (endIndex.substring(0, 1).equals("\n")) {
                        endIndex = endIndex.substring(1);
                    }
                }
            }
        } catch (Exception e) {
            // On any exception the lines collected so far are returned.
            System.out.println("getSubsection:" + e);
        }

        String[] wrappedLines = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            wrappedLines[i] = (String) lines.elementAt(i);
        }
        System.gc();
        return wrappedLines;
    }

    /**
     * Draw word-wrapped text lines on screen.
     * The last {@code lastHighlighted} lines are drawn in a highlighted color.
     */
    public static void drawWrappedLines(Graphics g, String[] textLines, int x, int y,
                                         int maxWidth, Font font, int startY, int endY,
                                         int lastHighlighted) {
        int yOffset = 0;
        for (int i = 0; i < textLines.length; i++) {
            int drawX = x;
            int drawY = y + yOffset;
            // The last lastHighlighted entries get the second colour. A value of 0 highlights
            // none, and a value of at least the array length highlights all.
            if (i < textLines.length - lastHighlighted) {
                drawWrappedText(g, textLines[i], drawX, drawY, maxWidth, 0, 16777215, font);
            } else {
                drawWrappedText(g, textLines[i], drawX, drawY, maxWidth, 0, 16312737, font);
            }
            // An entry may wrap to several lines, so the offset advances by its wrapped height
            // rather than one font height.
            yOffset += getWrappedHeight(textLines[i], font, maxWidth);
        }
    }

    /**
     * Calculate the pixel height of a word-wrapped text block.
     */
    public static int getWrappedHeight(String text, Font font, int maxWidth) {
        // This uses the same break characters as drawWrappedText, so the measured height matches
        // the drawn lines. For example, 3 lines at font height 12 give 36.
        return wrapText(text, font, maxWidth, " ,?!").length * font.getHeight();
    }

    /**
     * Internal helper: wrap text and return lines as a Vector.
     */
    private static Vector wrapToVector(String text, Font font, int maxWidth, String wordWrap) {
        // This follows the same breaking rules as wrapText. The two must stay in step, because
        // heights are measured with wrapText while text is drawn with this method.
        Vector lines = new Vector();
        String endIndex = text;
        int startIndex = 1;

        try {
            while (!endIndex.equals("")) {
                int newlineAt = endIndex.indexOf("\n");
                if (newlineAt > 0 && font.stringWidth(endIndex.substring(0, newlineAt - 1)) >= maxWidth) {
                    newlineAt = -1;
                }

                int breakAt;
                if (newlineAt != -1) {
                    // Manual break at this position
                    breakAt = newlineAt;
                } else if (startIndex > endIndex.length()) {
                    breakAt = endIndex.length();
                } else {
                    breakAt = startIndex;
                    int direction = font.stringWidth(endIndex.substring(0, breakAt)) > maxWidth ? -1 : 1;
                    if (breakAt < endIndex.length()) {
                        while (((font.stringWidth(endIndex.substring(0, breakAt)) > maxWidth
                                || font.stringWidth(endIndex.substring(0, breakAt + 1)) <= maxWidth)
                                && (breakAt += direction) != endIndex.length())) {
                        }
                    }
                    if (!wordWrap.equals("")) {
                        int fallback = breakAt;
                        if (breakAt < endIndex.length()) {
                            do {
                                if (wordWrap.indexOf(endIndex.substring(breakAt - 1, breakAt)) != -1) {
                                    break;
                                }
                            } while (--breakAt != 0);
                            if (breakAt == 0) {
                                breakAt = fallback;
                            }
                        }
                    }
                }

                startIndex = breakAt;
                lines.addElement(endIndex.substring(0, breakAt));

                if (breakAt == endIndex.length()) {
                    endIndex = "";
                } else {
                    endIndex = endIndex.substring(breakAt);
                    if (endIndex.substring(0, 1).equals("\n")) {
                        endIndex = endIndex.substring(1);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("getSubsection:" + e);
        }

        return lines;
    }

    /**
     * Draw word-wrapped, potentially multi-line text.
     */
    public static void drawWrappedText(Graphics g, String text, int x, int y,
                                        int maxWidth, int anchor, int color, Font font) {
        g.setFont(font);
        g.setColor(color);
        // The result is kept in the shared static field and emptied after drawing.
        lines = wrapToVector(text, g.getFont(), maxWidth, " ,?!");

        for (int i = 0; i < lines.size(); i++) {
            // Line i is drawn i font heights below y.
            g.drawString((String) lines.elementAt(i), x,
                    y + g.getFont().getHeight() * i, anchor);
        }

        lines.removeAllElements();
    }
}
