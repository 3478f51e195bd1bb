package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen contract: the soft keys and fire (previous, next, the options menu), the four directions,
 * a hook for a finished request, two render passes, and input delivered as a GcData.
 */
public interface Screen {
	Screen previous();
	Screen next();
	
	void onEnter();
	void onUp();
	
	void onLeft();
	void onRight();
	
	void onDown();
	
	void handleInput(GcData response);
	
	void render(Graphics g);
	
	void renderOverlay(Graphics g);
	
	void setMenuOpen(boolean active);
	boolean isMenuOpen();
}
