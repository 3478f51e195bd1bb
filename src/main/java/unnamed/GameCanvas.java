package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    private Screen screen;
    public boolean fullScreenPending = false;
    private Display display;

    public GameCanvas(Display display) {
        setFullScreenMode(true);
        UiRenderer.screenWidth = getWidth();
        UiRenderer.screenHeight = getHeight();
        this.display = display;
    }

    protected final void paint(Graphics g) {
        setFullScreenMode(true);
        g.setFont(UiRenderer.smallFont);
        // The main menu gets background 0; every other screen gets 539516.
        if (screen instanceof MainMenuScreen) {
            UiRenderer.fillBackground(g, 0);
        } else {
            UiRenderer.fillBackground(g, 539516);
        }
        if (screen != null) {
            screen.renderOverlay(g);
        }
    }

    public final synchronized void keyPressed(int key) {
        // While a page loads the screen is null until its loader sets one; keys are ignored.
        if (screen == null) {
            return;
        }
        int action = getGameAction(key);
        // The first key pair opens the options menu or steps back through previous(). The second
        // pair closes the menu, leaves the main menu for BaseScreen.currentDisplayable, or opens a new
        // MainMenuScreen.
        if (key == -6 || key == -21) {
            if (screen.isMenuOpen()) {
                screen = screen.previous();
            } else {
                screen.setMenuOpen(true);
            }
        } else if (key == -7 || key == -22) {
            if (screen.isMenuOpen()) {
                screen.setMenuOpen(false);
            } else if (screen instanceof MainMenuScreen) {
                display.setCurrent(BaseScreen.currentDisplayable);
                return;
            } else {
                screen = new MainMenuScreen(this, display);
            }
        } else if (action == Canvas.UP) {
            screen.onUp();
        } else if (action == Canvas.DOWN) {
            screen.onDown();
        } else if (action == Canvas.LEFT) {
            screen.onLeft();
        } else if (action == Canvas.RIGHT) {
            screen.onRight();
        } else if (action == Canvas.FIRE) {
            screen = screen.next();
        }
        // previous() or next() may yield null, and then nothing is drawn.
        if (screen == null) {
            return;
        }
        repaint();
    }

    public final synchronized void setScreen(Screen screen) {
        this.screen = screen;
    }
}
