/*
 * Static drawing helpers that share fonts, layout sizes, screen dimensions and lazily loaded
 * images. screenWidth and screenHeight are not assigned here and must be set before any centred,
 * right-aligned or full-width drawing. List and tab helpers take the selected index and the
 * current position and return the position plus one. A caller can therefore chain them down a
 * list, and the entry whose position equals the selection is highlighted. splitString is also the
 * tokenizer that GameConfigLoader and GcData use for their text formats.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * UI drawing utilities and layout constants for the game's screen rendering.
 * Contains drawing helpers for tabs, lists, titles, and other reusable UI components.
 */
public final class UiRenderer {

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Each list item spans two rows: rowHeight is the small-font height plus 2 px of padding, and
     * itemHeight doubles it.
     */
    public static final int rowHeight = smallFont.getHeight() + 2;
    public static final int itemHeight = rowHeight << 1;

    public static int screenWidth;
    public static int screenHeight;

    private static int margin = 10;
    public static int cornerRadius = 10;

    /**
     * Images stay null until first use; a file that fails to load stays null, so it is retried on
     * every later draw and skipped meanwhile.
     */
    private static Image toastBackground = null;
    private static Image titleBackground = null;
    private static Image starIcon = null;
    private static Image friendIcon = null;
    private static Image logoImage = null;
    private static Image lineImage = null;

    static {
        smallFont.stringWidth("\u6211");
    }

    /**
     * Unpadded small-font height, used for tab highlights and the underline position, while rows
     * use the padded rowHeight.
     */
    private static int lineHeight = smallFont.getHeight();

    /**
     * The width depends on the font currently set on g, so callers must set the font before
     * measuring.
     */
    public static int measureText(Graphics g, String text) {
        return g.getFont().stringWidth(text);
    }

    public static int drawLabeledTab(Graphics g, int x, int y,
                                      int activeBg, int inactiveText, int activeText,
                                      String label, int selectedTab, int currentTabIndex,
                                      boolean drawUnderline) {
        int textWidth = measureText(g, label);
        return drawTab(g, x, y, textWidth, activeBg, inactiveText, activeText,
                label, selectedTab, currentTabIndex, drawUnderline);
    }

    /**
     * A tab is selected when selectedTab equals currentTabIndex; the returned index feeds the next
     * tab in a row.
     */
    public static int drawTab(Graphics g, int x, int y, int width,
                               int activeBg, int inactiveText, int activeText,
                               String label, int selectedTab, int currentTabIndex,
                               boolean drawUnderline) {
        // Only the selected tab gets a fill; the other tabs only get inactiveText as their text
        // colour.
        if (selectedTab == currentTabIndex) {
            g.setColor(activeBg);
            g.fillRoundRect(x, y, width, lineHeight, cornerRadius, cornerRadius);
            g.setColor(activeText);
        } else {
            g.setColor(inactiveText);
        }
        g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
        if (drawUnderline) {
            // The underline sits 2 px above the bottom of the tab and uses whichever colour the
            // branch above set.
            g.drawLine(x, y + lineHeight - 2, x + measureText(g, label), y + lineHeight - 2);
        }
        currentTabIndex++;
        return currentTabIndex;
    }

    /**
     * When selected, the whole row is filled first; drawLabeledTab then adds a text-width fill of
     * the same colour.
     */
    public static int drawCenteredTab(Graphics g, int y, int inactiveText, String label,
                                       int selectedTab, int currentTabIndex) {
        // Draw highlight behind the selected tab
        if (selectedTab == currentTabIndex) {
            g.setColor(0x66CB);
            g.fillRoundRect(0, y, screenWidth, lineHeight, cornerRadius, cornerRadius);
        }
        int textWidth = measureText(g, label);
        // Example: screenWidth 176 and text width 60 give x = 58.
        int centeredX = (screenWidth - textWidth) / 2;
        return drawLabeledTab(g, centeredX, y, 0x66CB, inactiveText, 0xFFFF00,
                label, selectedTab, currentTabIndex, true);
    }

    /**
     * tabLabels must not be empty, since the screen is divided by its length; tabs are drawn at y
     * 0.
     */
    private static int drawTabRow(Graphics g, int y, String[] tabLabels,
                                   int selectedTab, int currentTabIndex) {
        int xOffset = 0;
        int tabWidth = screenWidth / tabLabels.length;
        for (int i = 0; i < tabLabels.length; i++) {
            String label = tabLabels[i];
            int textWidth = measureText(g, label);
            // Example: width 176 with two labels gives 88 px slots, and a 40 px label starts 24 px
            // into its slot, at x 24 and then 112.
            int centeredX = (tabWidth - textWidth) / 2;
            currentTabIndex = drawLabeledTab(g, xOffset + centeredX, 0, 0x66CB,
                    0xFFFFFF, 0xFFFF00, label, selectedTab, currentTabIndex, false);
            xOffset += tabWidth;
        }
        return currentTabIndex;
    }

    public static String[] splitToWidth(String text, int maxWidth) {
        // Text that fits the reduced width is returned as a single line without scanning.
        int availWidth = maxWidth - smallFont.stringWidth("\u5317\u4eac"); // width of "北京"
        if (smallFont.stringWidth(text) <= availWidth) {
            return new String[]{text};
        }

        int textLen = text.length();
        char[] chars = text.toCharArray();
        Vector lines = new Vector();
        int lineStart = 0;
        int charCount = 1;

        // Each emitted line is the first prefix whose width reaches availWidth; with 6 px
        // characters and availWidth 20, widths 6, 12 and 18 grow the line, and 24 emits four
        // characters.
        while (lineStart + charCount < textLen) {
            int width = smallFont.charsWidth(chars, lineStart, charCount);
            if (width < availWidth) {
                charCount++;
            } else {
                lines.addElement(text.substring(lineStart, lineStart + charCount));
                lineStart += charCount;
                charCount = 0;
            }
        }
        // The tail left when the loop reaches the end of the text becomes the last line.
        if (lineStart < textLen) {
            lines.addElement(text.substring(lineStart));
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void drawTextAt(Graphics g, int x, int y, String text, int color) {
        g.setColor(color);
        // In MIDP an anchor of 0 is treated as TOP|LEFT.
        g.drawString(text, x, y, 0);
    }

    public static void drawCenteredText(Graphics g, int y, String text, int color) {
        g.setColor(color);
        int textWidth = measureText(g, text);
        g.drawString(text, (screenWidth - textWidth) / 2, y, 0);
    }

    public static void drawLeftText(Graphics g, int y, String text, int color) {
        // margin keeps left text 10 px from the left edge, and drawRightText ends text 10 px from
        // the right edge.
        drawTextAt(g, margin, y, text, color);
    }

    public static void drawRightText(Graphics g, int y, String text, int color) {
        int textWidth = measureText(g, text);
        drawTextAt(g, screenWidth - textWidth - margin, y, text, color);
    }

    public static int drawMessageHeader(Graphics g, int selectedTab) {
        if (toastBackground == null) {
            toastBackground = loadImage("toast.png");
        }
        if (toastBackground != null) {
            // One extra tile covers the partial remainder: width 176 with a 50 px image needs 3 +
            // 1 = 4 tiles.
            int count = screenWidth / toastBackground.getWidth() + 1;
            for (int i = 0; i < count; i++) {
                g.drawImage(toastBackground, i * toastBackground.getWidth(), 0, 0);
            }
        }

        String[] tabLabels = new String[]{
            "\u65b0\u7684\u7559\u8a00(" + GameConfigLoader.newMessageCount + ")",
            "\u597d\u53cb\u8bf7\u6c42(" + GameConfigLoader.friendRequestCount + ")"
        };
        // Starts positions at 0, so it returns 2, and selectedTab 0 or 1 picks the highlighted
        // tab.
        return drawTabRow(g, 0, tabLabels, selectedTab, 0);
    }

    public static int drawTitleBar(Graphics g, int y, String title, String subtitle) {
        int y2 = rowHeight;
        if (titleBackground == null) {
            titleBackground = loadImage("title.png");
        }
        if (titleBackground != null) {
            int count = (screenWidth / titleBackground.getWidth()) + 1;
            for (int i = 0; i < count; i++) {
                g.drawImage(titleBackground, i * titleBackground.getWidth(), y, 0);
            }
            // Centres the two text rows in the background; a 40 px image with rowHeight 14 gives
            // (40 - 28) / 2 = 6.
            y2 = (titleBackground.getHeight() - itemHeight) / 2;
        }

        g.setFont(mediumFont);
        drawCenteredText(g, y2 + y, title, 0xFFFFFF);
        // Leaves g on smallFont, the font the other helpers and rowHeight assume.
        g.setFont(smallFont);
        drawCenteredText(g, y2 + y + UiRenderer.rowHeight, subtitle, 0xFFFFFF);

        int nextY = y;
        if (titleBackground != null) {
            // The returned y is below the background and separator line, or y unchanged if neither
            // image loads.
            nextY = y + titleBackground.getHeight();
        }
        if (lineImage == null) {
            lineImage = loadImage("line.png");
        }
        if (lineImage != null) {
            g.drawImage(lineImage, 0, nextY, 0);
            nextY = nextY + lineImage.getHeight();
        }
        return nextY;
    }

    public static int drawRankedItem(Graphics g, int y, int rank, ItemInfo item,
                                      int selectedIndex, int currentIndex) {
        if (selectedIndex == currentIndex) {
            drawItemBackground(g, y);
            drawLeftText(g, y, String.valueOf(rank) + ". " + item.playerId, 0xFFFF00);
        } else {
            drawLeftText(g, y, String.valueOf(rank) + ". " + item.playerId, 0x00CCFF);
        }

        if (item.score != null) {
            drawRightText(g, y, item.score, 0x00CCFF);
        }

        int iconY = y + rowHeight;
        // Only ranks below 4 get a star, drawn on the item's second row beside the friend icon.
        if (rank < 4) {
            if (starIcon == null) {
                starIcon = loadImage("star.png");
            }
            if (starIcon != null) {
                g.drawImage(starIcon, margin, iconY, 0);
            }
        }
        if (item.isFriend) {
            if (friendIcon == null) {
                friendIcon = loadImage("friend.png");
            }
            if (friendIcon != null) {
                g.drawImage(friendIcon, screenWidth - friendIcon.getWidth(), iconY, 0);
            }
        }
        currentIndex++;
        return currentIndex;
    }

    public static int drawGameItem(Graphics g, int y, GameEntry game,
                                    int selectedIndex, int currentIndex) {
        if (selectedIndex == currentIndex) {
            drawItemBackground(g, y);
            drawLeftText(g, y, game.title, 0xFFFF00);
        } else {
            drawLeftText(g, y, game.title, 0x00CCFF);
        }

        int descY = y + rowHeight;
        if (game.description != null) {
            drawLeftText(g, descY, game.description, 0xFFFFFF);
        }
        // The played count is right-aligned on the second row, after the optional description.
        drawRightText(g, descY,
                String.valueOf(game.playedCount) + "\u4e2a\u4eba\u73a9\u8fc7",
                0xFFFFFF);
        currentIndex++;
        return currentIndex;
    }

    public static int drawSimpleItem(Graphics g, int y, String label,
                                      int selectedIndex, int currentIndex) {
        if (selectedIndex == currentIndex) {
            drawItemBackground(g, y);
            drawLeftText(g, y, label, 0xFFFF00);
        } else {
            drawLeftText(g, y, label, 0x00CCFF);
        }
        currentIndex++;
        return currentIndex;
    }

    private static void drawItemBackground(Graphics g, int y) {
        g.setColor(0x66CB);
        // Fills both rows of an item across the full screen width.
        g.fillRoundRect(0, y, screenWidth, itemHeight, cornerRadius, cornerRadius);
    }

    public static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static int drawPlayingItem(Graphics g, int y, ItemInfo item,
                                       int selectedIndex, int currentIndex) {
        if (selectedIndex == currentIndex) {
            drawItemBackground(g, y);
            drawLeftText(g, y, item.playerId, 0xFFFF00);
        } else {
            drawLeftText(g, y, item.playerId, 0x00CCFF);
        }

        if (item.isFriend) {
            if (friendIcon == null) {
                friendIcon = loadImage("friend.png");
            }
            if (friendIcon != null) {
                // Here the friend icon is on the first row, while drawRankedItem puts it on the
                // second.
                g.drawImage(friendIcon, screenWidth - friendIcon.getWidth(), y, 0);
            }
        }
        drawLeftText(g, y + rowHeight,
                "\u5728\u73a9:" + item.gameName,
                0xFFFFFF);
        currentIndex++;
        return currentIndex;
    }

    public static int drawInviteItem(Graphics g, int y, StringPair invite,
                                      int selectedIndex, int currentIndex) {
        if (selectedIndex == currentIndex) {
            drawItemBackground(g, y);
            drawLeftText(g, y, invite.key, 0xFFFF00);
        } else {
            drawLeftText(g, y, invite.key, 0x00CCFF);
        }

        int valueY = y + rowHeight;
        drawLeftText(g, valueY, invite.value, 0xFFFFFF);

        String label = "\u77ed\u4fe1\u9080\u8bf7";
        int labelWidth = measureText(g, label);
        // Same indices as the row, so the invite label is highlighted exactly when the row is
        // selected; the returned value is currentIndex + 1.
        return drawLabeledTab(g, screenWidth - labelWidth, valueY, 0x66CB, 0xFFFFFF,
                0xFFFF00, label, selectedIndex, currentIndex, true);
    }

    /**
     * Null or empty input gives a one-element array holding the input itself.
     */
    public static String[] splitString(String input, String delimiter) {
        if (input == null || input.length() == 0) {
            return new String[]{input};
        }

        Vector parts = new Vector();
        int endIndex = input.length();
        int startIndex = 0;
        int pos = input.indexOf(delimiter);
        // A leading delimiter gives a leading "" and consecutive delimiters give "" between them:
        // "a||||b" splits into "a", "" and "b".
        for (; pos < endIndex && pos != -1; pos = input.indexOf(delimiter, pos + delimiter.length())) {
            parts.addElement(input.substring(startIndex, pos));
            startIndex = pos + delimiter.length();
        }
        if (parts.size() == 0) {
            parts.addElement(input);
        } else if (startIndex < endIndex) {
            parts.addElement(input.substring(startIndex));
        }

        String[] result = new String[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            result[i] = (String) parts.elementAt(i);
        }
        return result;
    }

    public static Image loadImage(String name) {
        try {
            // All images come from the /bw30/ resource folder; an IOException becomes null, which
            // every caller checks.
            return Image.createImage("/bw30/" + name);
        } catch (IOException e) {
            return null;
        }
    }

    public static void drawLogoHeader(Graphics g) {
        if (logoImage == null) {
            logoImage = loadImage("logo.png");
        }
        if (logoImage != null) {
            g.drawImage(logoImage, 0, 0, 0);
            // The text is drawn to the right of the logo, and only when the logo loads.
            drawTextAt(g, logoImage.getWidth(), 0, "  \u5317\u6781\u706b\u6392\u884c\u699c", 0xFFFFFF);
        }
    }

    /**
     * Shares the lineImage cache with drawTitleBar, so the file is loaded at most once once it
     * succeeds.
     */
    public static void drawLineImage(Graphics g, int y) {
        if (lineImage == null) {
            lineImage = loadImage("line.png");
        }
        if (lineImage != null) {
            g.drawImage(lineImage, 0, y, 0);
        }
    }
}
