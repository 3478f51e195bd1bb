/*
 * First screen shown. It displays logo images for a set number of ticks and then asks whether to
 * enable sound. load sets up two images shown for 15 ticks each, update counts frames, and paint
 * picks the image from the frame count until all images have had their turn, then draws the
 * prompt. The -6 key turns sound on and -7 turns it off, and both move on to screen 3.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameState;
import unnamed.GameUtil;
import unnamed.KeyMapper;

public final class SoundConfirmScreen extends Screen {
	
	private Image[] images = null;
	
	private String[] labels = null;
	
	private int imageCount;
	private int framesPerImage;
	private int frame = 0;
	
	public SoundConfirmScreen(GameCanvas game){		 
		this.game = game;				
	}

	public final void paint(Graphics g){
		
		// With 2 images of 15 ticks each, frames 0 to 14 show images[0], frames 15 to 29 show
		// images[1], and the prompt appears from frame 30 on.
		if (frame > (imageCount * framesPerImage) - 1){
			g.setColor(0);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		
			g.setColor(0xffffff);
			g.setFont(GameUtil.outlineFont);
		
			g.drawString("是否开启声音？", GameState.halfScreenWidth, GameState.halfScreenHeight, Graphics.HCENTER|Graphics.BOTTOM);
			g.drawString("是", 5, GameState.screenHeight - 5, Graphics.LEFT|Graphics.BOTTOM);
			g.drawString("否", GameState.screenWidth - 5, GameState.screenHeight - 5, Graphics.RIGHT|Graphics.BOTTOM);
		
			return;
		}
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

		// Dividing by framesPerImage turns the frame count into an image index, for example frame
		// 20 / 15 = 1.
		g.drawImage(images[frame / framesPerImage], GameState.halfScreenWidth, GameState.halfScreenHeight , Graphics.HCENTER|Graphics.VCENTER);
	}

	public final void update(){
		
		frame++;
	}
	
	public final void keyPressed(int keyCode){
		

		// Keys count only once frame exceeds 30, one tick after the prompt first appears, so
		// presses made during the logos are dropped.
		if (frame > (imageCount * framesPerImage)){
			switch(KeyMapper.mapKey(keyCode)){
			case -7:
				GameState.soundOn = false;
				game.setScreen(3);
				break;
			case -6:
				GameState.soundOn = true;		
				game.setScreen(3);
				break;
			}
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
                if (labels != null){
                        for (int i = 0; i < labels.length; i++) {
                        	labels[i] = null;
                        }
                        labels = null;
                }
                // After the arrays are released, a garbage collection is requested so the logo
                // images can be freed before the next screen loads.
                System.gc();
	}
	
	public final void load(){
                
		imageCount = 2;
                framesPerImage = 15;

                labels = new String[imageCount];    
		images = new Image[imageCount];

		images[0] = GameUtil.loadImage("/logo/logo2.png");
		images[1] = GameUtil.loadImage("/logo/logo2.png");
	}
}
