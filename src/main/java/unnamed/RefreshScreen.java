/*
 * Draws a full-screen notice: three fixed messages and the title in brackets, centred between two
 * line images on a filled background. Each message is wrapped by splitToWidth to the screen width
 * minus the width of a two-character sample string, which leaves a side margin. Each wrapped line
 * is centred on its own, and the message groups are separated by one blank row.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class RefreshScreen extends Canvas {
    public int state = 0;
    private String title = "";
    private static int revision = 1;

    public RefreshScreen(String title) {
        this.title = title;
    }

    protected final void paint(Graphics g) {
        setFullScreenMode(true);
        g.setFont(UiRenderer.smallFont);
        g.setColor(0x83B7C);
        g.fillRect(0, 0, getWidth(), getHeight());
        UiRenderer.drawLogoHeader(g);
        String line1 = "\u60a8\u5237\u65b0\u4e86\"\u6e38\u620f\u6210\u7ee9\"\uff01";
        String line2 = "\u6570\u636e\u5c06\u4e0a\u4f20\u81f3\u6392\u884c\u699c";
        String line3 = "\u66f4\u591a\u73a9\u5bb6\u5185\u5bb9\u70b9\u51fb\u83dc\u5355";
        String[] lines1 = UiRenderer.splitToWidth(line1, getWidth() - UiRenderer.smallFont.stringWidth("\u5317\u4eac"));
        String[] lines2 = UiRenderer.splitToWidth(line2, getWidth() - UiRenderer.smallFont.stringWidth("\u5317\u4eac"));
        String[] lines3 = UiRenderer.splitToWidth(line3, getWidth() - UiRenderer.smallFont.stringWidth("\u5317\u4eac"));
        // The block's starting y is half of the height left after reserving itemHeight per wrapped
        // line. A 320-pixel screen with itemHeight 20 and five lines starts at y = 110.
        int yPos = (getHeight() - UiRenderer.itemHeight * (lines1.length + lines2.length + lines3.length)) / 2;
        // The top line image sits one row above the first text line.
        UiRenderer.drawLineImage(g, yPos - UiRenderer.rowHeight);
        for (int i = 0; i < lines1.length; i++) {
            g.setColor(0xFFFFFF);
            int xPos = (getWidth() - UiRenderer.measureText(g, lines1[i])) / 2;
            g.drawString(lines1[i], xPos, yPos, 0);
            yPos += UiRenderer.rowHeight;
        }
        // Adds one blank row between the first and second messages.
        yPos += UiRenderer.rowHeight;
        for (int i = 0; i < lines2.length; i++) {
            g.setColor(0xFFFFFF);
            int xPos = (getWidth() - UiRenderer.measureText(g, lines2[i])) / 2;
            g.drawString(lines2[i], xPos, yPos, 0);
            yPos += UiRenderer.rowHeight;
        }
        yPos += UiRenderer.rowHeight;
        for (int i = 0; i < lines3.length; i++) {
            g.setColor(0xFFFFFF);
            int xPos = (getWidth() - UiRenderer.measureText(g, lines3[i])) / 2;
            g.drawString(lines3[i], xPos, yPos, 0);
            yPos += UiRenderer.rowHeight;
        }
        // The title is drawn in yellow after the last message, and the closing line image goes one
        // row below it.
        String bracketedTitle = "\u3010" + title + "\u3011";
        g.setColor(0xFFFF00);
        int tagX = (getWidth() - UiRenderer.measureText(g, bracketedTitle)) / 2;
        g.drawString(bracketedTitle, tagX, yPos, 0);
        UiRenderer.drawLineImage(g, yPos + UiRenderer.rowHeight);
    }
}
