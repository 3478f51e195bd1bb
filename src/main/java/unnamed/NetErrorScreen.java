package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/** Screen displayed when a network error occurs. */
public final class NetErrorScreen extends BaseScreen implements Screen {

    public NetErrorScreen(GameCanvas client, Display display) {
        super(client, display);
    }

    /** Always returns this screen for back navigation (cannot go back). */
    public final Screen getBackScreen() {
        // Going back leaves the user on this screen.
        return this;
    }

    /** Render the network error message between two separator lines. */
    public final void paint(Graphics g) {
        // The message starts a third of the way down the screen. One separator sits a row above it
        // and the other a row below its second line.
        int y = UiRenderer.screenHeight / 3;
        UiRenderer.drawLineImage(g, y - UiRenderer.rowHeight);
        UiRenderer.drawCenteredText(g, y, "\u5bf9\u4e0d\u8d77\uff0c\u7f51\u7edc\u8fde\u63a5\u6682\u4e0d\u53ef\u7528\uff0c", 0xFFFFFF);
        y = y + UiRenderer.rowHeight;
        UiRenderer.drawCenteredText(g, y, "\u8bf7\u7a0d\u540e\u518d\u8bd5!", 0xFFFFFF);
        y = y + UiRenderer.rowHeight;
        UiRenderer.drawLineImage(g, y);
        itemCount = 0;
    }

    /** Go to the main menu when the first option is selected. */
    public final Screen getOkScreen() {
        switch (selectedOption) {
            case 0:
                // A new main menu is built on each selection; any other option stays on this
                // screen.
                return new MainMenuScreen(client, display);
            default:
                return this;
        }
    }
}
