/*
 * Shows six menu entries in a grid of three per row, each an icon cut from one strip image above a
 * text label, and turns a selection into the matching page. The constructor slices the icon strip.
 * paint lays out the grid and records contentHeight, itemCount and atBottom, and the navigation
 * methods read these values, so key handling relies on the last paint. Arrow moves change
 * selectedIndex by one entry or by a row of three and shift scrollOffset by one row height.
 * getOkScreen opens the chosen page, and getBackScreen applies the chosen connection option.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen implements Screen {
    private static final String[] menuItems = {
        "\u6e38\u620f\u6392\u884c",
        "\u5efa\u8bae\u6c42\u52a9",
        "\u597d\u53cb\u5217\u8868",
        "\u9080\u8bf7\u597d\u53cb",
        "\u4e2a\u4eba\u8d44\u6599",
        "\u5e2e\u52a9\u8bf4\u660e"
    };
    /**
     * These are static and reassigned by every constructor call. Icons are square, with their side
     * taken from the strip's height.
     */
    private static Image[] menuIcons;
    private int columnWidth = 0;
    private int fontHeight = 0;
    private int cellHeight = 0;
    private static int iconSize;
    /**
     * paint sets this when the selection sits near the visible bottom. onRight and selectNext
     * scroll down only while it is true.
     */
    private boolean atBottom = false;

    public MainMenuScreen(GameCanvas client, Display display) {
        super(client, display);
        options = new String[]{"\u4f7f\u7528\u79fb\u52a8GPRS\u8fde\u63a5", "\u4f7f\u7528\u79fb\u52a8\u68a6\u7f51\u8fde\u63a5"};
        try {
            menuIcons = new Image[menuItems.length];
            // The strip holds the icons side by side, each iconSize pixels wide, in the same order
            // as menuItems.
            Image iconSheet = Image.createImage("/bw30/menu.png");
            iconSize = iconSheet.getHeight();
            int xOffset = 0;
            for (int i = 0; i < menuIcons.length; i++) {
                menuIcons[i] = Image.createImage(iconSize, iconSize);
                Graphics g = menuIcons[i].getGraphics();
                // Shifting the strip left by i times iconSize puts the i-th square at the small
                // image's origin. With 30-pixel icons, icon 2 is drawn with the strip moved left
                // by 60, and everything outside the 30 by 30 target is clipped.
                g.translate(xOffset, 0);
                g.drawImage(iconSheet, 0, 0, Graphics.TOP | Graphics.LEFT);
                xOffset -= iconSize;
            }
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // The whole grid moves by scrollOffset, which the navigation methods keep at or below
        // zero, so content slides upward as the user scrolls down.
        g.translate(0, scrollOffset);
        int itemIndex = 0;
        int yPos = UiRenderer.rowHeight;
        columnWidth = UiRenderer.screenWidth / 3;
        fontHeight = UiRenderer.smallFont.getHeight();
        cellHeight = iconSize + fontHeight;
        atBottom = false;
        for (int i = 0; i < menuIcons.length; i++) {
            int labelWidth = UiRenderer.measureText(g, menuItems[i]);
            // The icon is centred in column i % 3. With a 240-pixel screen, columnWidth is 80, so
            // a 30-pixel icon in the middle column lands at x = 80 + 25 = 105.
            g.drawImage(menuIcons[i], columnWidth * (i % 3) + (columnWidth - iconSize) / 2, yPos, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFFFFFF);
            // The returned index becomes itemIndex, and itemIndex - 1 is then compared with
            // selectedIndex to decide whether this cell is the selected one.
            itemIndex = UiRenderer.drawLabeledTab(g, columnWidth * (i % 3) + (columnWidth - labelWidth) / 2, yPos + iconSize, 0x83B7C, 0xFFFFFF, 0xFFFF00, menuItems[i], selectedIndex, itemIndex, false);
            if (itemIndex - 1 == selectedIndex) {
                g.setColor(0xCCFF);
                // The highlight box is 4 pixels wider than the label and starts 5 pixels above the
                // icon, so it frames both the icon and the label.
                g.drawRoundRect(columnWidth * (i % 3) + (columnWidth - labelWidth - 4) / 2, yPos - 5, labelWidth + 4, cellHeight + 5, UiRenderer.cornerRadius, UiRenderer.cornerRadius);
            }
            // After every third entry the next row starts one cell height plus a rowHeight gap
            // lower.
            if ((i + 1) % 3 == 0) {
                yPos += cellHeight + UiRenderer.rowHeight;
            }
            // The shift binds after the addition, so the margin is two full rows: (cellHeight +
            // rowHeight) * 2.
            if (selectedIndex == itemIndex && yPos >= visibleHeight - scrollOffset - (cellHeight + UiRenderer.rowHeight << 1)) {
                atBottom = true;
            }
        }
        // The navigation methods clamp and scroll against these values, so they hold nothing
        // useful until the first paint has run.
        contentHeight = yPos;
        itemCount = itemIndex;
    }

    /**
     * The option sets connectionMode, which loadImage passes on as the connection flag: 0
     * connects directly, 1 goes through the gateway.
     */
    public final Screen getBackScreen() {
        // Cases 0 and 1 match the two strings placed in options. Case 2 hands the display to
        // BaseScreen.currentDisplayable and returns null.
        switch (selectedOption) {
            case 0:
                GameConfigLoader.connectionMode = 0;
                return this;
            case 1:
                GameConfigLoader.connectionMode = 1;
                return this;
            case 2:
                display.setCurrent(BaseScreen.currentDisplayable);
                return null;
            default:
                return this;
        }
    }

    public final Screen getOkScreen() {
        // Entries 0, 1, 2 and 4 start a request through open with a path key and return null, so
        // the next screen comes from the loader. The invite and help pages are built locally and
        // returned at once.
        switch (selectedIndex) {
            case 0:
                open(new MainRankScreen(client, display), "mainrank", null);
                return null;
            case 1:
                open(new VendorFeedbackPage(client, display), "cpmsg", null);
                return null;
            case 2:
                open(new FriendListScreen(client, display), "userfriend", null);
                return null;
            case 3:
                return new InviteScreen(client, display);
            case 4:
                open(new ProfilePage(client, display), "userinfo", null);
                return null;
            case 5:
                return new HelpScreen(client, display);
            default:
                return this;
        }
    }

    public final void onRight() {
        if (menuOpen) {
            return;
        }
        selectedIndex++;
        if (selectedIndex >= itemCount) {
            selectedIndex = itemCount - 1;
        }
        if (isScrollable() && canScrollDown()) {
            // The view scrolls only when the selection enters the first cell of a new row while
            // atBottom is set.
            if (atBottom && selectedIndex % 3 == 0) {
                scrollOffset -= cellHeight + UiRenderer.rowHeight;
                client.repaint();
            }
        }
    }

    public final void onLeft() {
        if (menuOpen) {
            return;
        }
        selectedIndex--;
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (isScrollable()) {
            // Stepping left from the first cell of a row lands on the last cell of the row above,
            // for example 3 to 2, so the view scrolls back one row, never above zero.
            if ((selectedIndex + 1) % 3 == 0) {
                scrollOffset += cellHeight + UiRenderer.rowHeight;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
            }
        }
    }

    public final void selectNext() {
        // Moves down one row. If that passes the last entry the step is undone: with itemCount 6,
        // index 4 goes to 7 and back to 4.
        selectedIndex += 3;
        if (selectedIndex >= itemCount) {
            selectedIndex -= 3;
        }
        if (isScrollable() && canScrollDown()) {
            if (atBottom) {
                scrollOffset -= cellHeight + UiRenderer.rowHeight;
                client.repaint();
            }
        }
    }

    public final void selectPrevious() {
        selectedIndex -= 3;
        if (selectedIndex < 0) {
            selectedIndex += 3;
        }
        if (isScrollable()) {
            // While the menu is scrollable, every call scrolls up one row, clamped at zero, even
            // when the index did not change.
            scrollOffset += cellHeight + UiRenderer.rowHeight;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
            client.repaint();
        }
    }
}
