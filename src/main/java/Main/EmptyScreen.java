/*
 * A Screen whose methods all do nothing, so painting, updating, key handling, loading and
 * unloading have no effect.
 */
package Main;

import javax.microedition.lcdui.Graphics;

public final class EmptyScreen extends Screen 
{	
	public EmptyScreen()
	{	
	}

    public final void paint(Graphics g){}

	public final void update(){}
	
	public final void keyPressed(int keyCode){}
	
	public final void keyReleased(int keyCode){}
       
	public final void unload(){}
	
	public final void load(){}
}
