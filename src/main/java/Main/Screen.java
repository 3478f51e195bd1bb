/*
 * Base class for the screens. GameCanvas calls paint and then update once per tick on the current
 * screen and forwards key events to it. LoadingScreen calls unload on the outgoing screen and load
 * on the incoming one. Subclasses set game in their constructors.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Screen
{
    protected GameCanvas game = null;
    
    /**
     * Tick counter that a subclass may advance. IntroScreen increments it in update.
     */
    public int counter = 0;
     
    protected String[] imagePaths = null;
    
    public Image[] sprites = null;
    
    protected Image[][] imageGrid;
    
    protected String[] strings;
            
    public Screen(){   
    }

    public abstract void paint(Graphics g);
    public abstract void update();
    public abstract void keyPressed(int keyCode);
    public abstract void keyReleased(int keyCode);
 
    public abstract void unload();
    public abstract void load();
    
}
