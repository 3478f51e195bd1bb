package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen contract: lifecycle hooks, a per-frame update, two render passes, and input delivered as
 * an GcData.
 */
public interface Screen {
	Screen previous();
	Screen next();
	
	void onEnter();
	void onExit();
	
	void onPause();
	void onResume();
	
	void update();
	
	void handleInput(GcData response);
	
	void render(Graphics g);
	
	void renderOverlay(Graphics g);
	
	void setActive(boolean active);
	boolean isActive();
}
