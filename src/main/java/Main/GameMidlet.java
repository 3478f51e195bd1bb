/*
 * MIDlet entry point. It builds the GameCanvas, which starts the game thread at once, shows the
 * canvas on start and passes pause on to the canvas. The canvas is created before the Display is
 * fetched.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

	public GameCanvas canvas = null;
	
	public Display display = null;
        
        public static GameMidlet self;
        
        public boolean cutImg = false;

	public GameMidlet()	{
            self = this;
            canvas = new GameCanvas(this);
            display = Display.getDisplay(this);
	}

	public void startApp() {
            display.setCurrent(canvas);
	}
	
	public void pauseApp() {
            canvas.hideNotify();
	}
	
	public void destroyApp(boolean unconditional)	{
	}
}
