/*
 * Intro screen that scrolls a block of text over a background image until the end of the text
 * comes into view, with theme music following the sound setting. load reads the text, measures its
 * wrapped height, and loads two images and the music. update advances scrollOffset, and paint
 * draws the text clipped to a middle band. Either of two mapped keys moves on to screen 11.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameState;
import unnamed.GameUtil;
import unnamed.GraphicsUtil;
import unnamed.KeyMapper;
import unnamed.MusicPlayer;
import unnamed.TextLayout;

public final class IntroScreen extends Screen {
	
	private String introText;
	
	private int scrollSpeed = 3;
	
	private int textHeight = 0;
	
	private int scrollOffset = 0;
	
	private Image[] images;
	
	public IntroScreen(GameCanvas game)	{
		this.game = game;
	}

	public final void paint(Graphics g)	{

		g.setColor(0);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		
		GraphicsUtil.drawImageFull(images[0], 0, 0, 0, g);
				
		// The text is clipped to a band that runs from y 90 down to 40 pixels above the bottom
		// edge, since the band height is the screen height minus 130.
		g.setClip(0, 90, GameState.screenWidth, GameState.screenHeight - 130);
				
		// The text starts at y 110 and rises as scrollOffset grows. load sets the offset to -50,
		// so the text first appears at y 160.
		TextLayout.drawWrappedText(g, introText, GameState.halfScreenWidth, 110 - scrollOffset, GameState.screenWidth - 40, 
		Graphics.TOP|Graphics.HCENTER, 0xffffff, TextLayout.smallFont);

		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		
		GraphicsUtil.drawImageClipped(images[1], 0, GameState.screenHeight - images[1].getHeight() / 3, images[1].getWidth(), images[1].getHeight() / 3,
                                                                                0,  0, g);
	}
	
	public final void update(){
		
		counter++;
		
	        // Scrolling stops once the end of the text is in view. For example, with a screen
	        // height of 320 and a text height of 400, the offset climbs from -50 in steps of 3
	        // while offset + 170 < 400, and it stops at 232.
	        if (scrollOffset + GameState.screenHeight - 150 < textHeight){

		        scrollOffset += scrollSpeed;
		}

		// Music follows GameState.soundOn every frame, so a change takes effect without reloading
		// the screen.
		if (GameState.soundOn){
			GameState.music.play();
		}
                else{
			GameState.music.stop();
                }
	}

	public final void keyPressed(int keyCode){

		switch (KeyMapper.mapKey(keyCode)){
		case -6:
                case -5:

                    game.setScreen(11);
                    break;
		}
	}
	
    public final void keyReleased(int keyCode){}
       
	/**
	 * Music is stopped only when sound is on, because update plays it only in that case.
	 */
	public final void unload(){
		if (images != null){
			images = null;
		}
		if (GameState.soundOn){
			GameState.music.stop();
		}
	}
	
	public final void load(){
		try{
			introText = GameUtil.getValue(GameUtil.readResourceText("/inf/intro.txt"), "intro");
			textHeight = TextLayout.getWrappedHeight(introText, TextLayout.smallFont, GameState.screenWidth - 40);
			images = new Image[2];
			images[0] = GameUtil.loadImageFile("/inf/jq0.ps");
			images[1] = GameUtil.loadImageFile("/ui/cosan03.ps");
			scrollOffset = -50;

			String snd = GameUtil.readResourceText("/sound/sound.txt");
			String musicFile = GameUtil.getValue(snd, "main");
			GameState.music = new MusicPlayer(musicFile, 0, -1);		
		}

		catch (Exception ex){
			
			System.out.println(ex);
		}
	}
}
