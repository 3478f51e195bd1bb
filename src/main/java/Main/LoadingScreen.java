/*
 * Transition screen that shows a random tip and a loading animation while it swaps screens on a
 * fixed schedule of ticks. GameCanvas.setScreen loads it and makes it current. Its update then
 * unloads GameCanvas.previousScreen on tick 5, loads GameCanvas.nextScreen on tick 10, and makes
 * that screen current on tick 20, releasing its own animation. At the 80 ms loop tick, a switch
 * takes at least 1.6 seconds.
 */
package Main;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite2;
import unnamed.GameState;
import unnamed.GameUtil;
import unnamed.TextLayout;

public final class LoadingScreen extends Screen {
       
        private boolean started = false;
	
	private AnimatedSprite2 animation = null;
	
	private String tip;
	
	private int ticks = 0;
		
	public LoadingScreen(GameCanvas game){
		this.game = game;
	}

	public final void paint(Graphics g)	{

		g.setColor(0);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

		g.setColor(0xffffff);
		TextLayout.drawWrappedText(g, tip, GameState.halfScreenWidth, 10, GameState.screenWidth - 20, Graphics.TOP|Graphics.HCENTER, 0xffffff, TextLayout.smallFont);
		g.drawString("读取中", GameState.halfScreenWidth, GameState.screenHeight - 20, Graphics.HCENTER|Graphics.BOTTOM);
		
		animation.paint(g);
	}

	public final void update(){
		
		ticks++;
		
		animation.nextFrame();
		
		// Animation sequences 0, 1 and 2 play in turn. Each time the last frame of sequence 0 or 1
		// is reached, playback moves to the first frame of the next sequence.
		if (animation.animIndex < 2 && animation.getFrameIndex() == animation.getFrameCount(animation.animIndex) - 1){

			animation.setAnim((byte)(animation.animIndex + 1));
			animation.setFrame(0);
		}
		
		if (ticks == 5 && started == false){
			
			started = true;		

			if (GameCanvas.previousScreen != null){

				GameCanvas.previousScreen.unload();
				GameCanvas.previousScreen = null;					
			}
		}
		else if (ticks == 10){

			GameCanvas.nextScreen.load();
		}
		else if (started == true && GameCanvas.nextScreen != null && ticks == 20){

			GameCanvas.currentScreen = GameCanvas.nextScreen;
			GameCanvas.nextScreen = null;	
			
			started = false;
                        
                        // The animation is released once the swap is done, and the next setScreen
                        // call creates it again through load().
                        unload();
		}
	}
	
	public final void keyPressed(int keyCode){}
	
	public final void keyReleased(int keyCode){}
       
	public final void unload(){
		if (animation != null){
                        animation = null;
		}
	}
	
	public final void load(){
		
		ticks = 0;
		started = false;
		
		animation = GameUtil.createSprite(true, "/load/ups.ani", "/load/", (byte)0, 0, GameState.halfScreenWidth, GameState.halfScreenHeight + 20);
		
		String tips = GameUtil.readResourceText("/load/tip.txt");
		// One line is picked at random from the tip section of tip.txt, so that section needs at
		// least one line for lines[index] to exist.
		String[] lines = GameUtil.getLinesAfterPrefix(tips, "tip", "end", "=");
                int index = GameUtil.randomBelow(lines.length);
		tip = lines[index];
	}
}
