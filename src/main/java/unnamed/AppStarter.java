/*
 * Entry points for a host MIDlet: one builds the canvas and shows the main menu, the other starts
 * a background submission thread. The static block loads configuration once, when the class is
 * first initialized.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class AppStarter {

	public static void openHomePage(MIDlet startPage, Display display, Displayable prevPage) {
		GameCanvas gameCanvas = new GameCanvas(display);
		Screen firstScreen = new MainMenuScreen(gameCanvas, display);
		// Stores the caller's screen and MIDlet in static BaseScreen fields before the canvas is
		// shown, so later screens can reach them.
		BaseScreen.currentDisplayable = prevPage;
		BaseScreen.midlet = startPage;
		gameCanvas.setScreen(firstScreen);
		display.setCurrent(gameCanvas);
	}

	public static void openLoadingPage(MIDlet startPage, Display display, Displayable prevPage, String loadingText, Hashtable requestData) {
		new RankSubmitThread(requestData, loadingText, display, startPage, prevPage).start();
	}

	static {
		GameConfigLoader.loadConfig();
	}

}
