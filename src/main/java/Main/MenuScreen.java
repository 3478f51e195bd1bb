/*
 * Two-option menu. update raises step from 0 to 10, and paint draws a square sized from step. Once
 * step reaches 10, paint also draws both options, with the selected one outlined. Raw key codes -1
 * and -2 select the first or the second option. load fills images, but paint does not draw it.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameState;
import unnamed.GameUtil;

public final class MenuScreen extends Screen {
	

	private Image[] images = null;
	
	private int selected = 0;
	
	private int step = 0;
	
	private String[] options = { "继续游戏", "返回菜单" };
	
	public MenuScreen(GameCanvas game){
		this.game = game;
	}

	public final void paint(Graphics g){
		
		g.setColor(0xffffff);
		
		// At step s, the square has side 10(s+1), left edge 10s, and top 25(s+1) above the bottom.
		// At step 10, for example, it is 110 pixels wide at x 100 and y screenHeight - 275.
		g.drawRect(step * 10, GameState.screenHeight - (25 * (step + 1)), (step + 1) * 10, (step + 1) * 10);
		
		if (step == 10)	{
			
			for (int i = 0; i < 2; i++)	{
				if (i == selected)
					GameUtil.drawOutlinedText(g, options[i], 150, 100 + (i * 20), Graphics.HCENTER|Graphics.BOTTOM);
				else
					g.drawString(options[i], 150, 100 + (i * 20), Graphics.HCENTER|Graphics.BOTTOM);
			}
		}
	}

	public final void update(){
		
		if (step < 10){
			
			step++;

		}		
		else if (step == 5){
			load();
		}
	}
	
	public final void keyPressed(int keyCode){
		
		// Raw key codes are compared here without KeyMapper, unlike the other screens.
		if (keyCode == -1){
			selected = 0;
		}
		else if (keyCode == -2){
			selected = 1;
		}
	}
	
	public final void keyReleased(int keyCode){}
       
	public final void unload(){
		if (images != null){
			for (int i = 0; i < images.length; i++){
				images[i] = null;
			}			
                        images = null;			
		}
	}
	
	public final void load(){			
		images = new Image[1];
		images[0] = GameUtil.loadImage("/menu/menu.png");
	}
}
