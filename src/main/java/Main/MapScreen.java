/*
 * Stage-selection map. load reads image paths and a pos table of coordinates from map.txt, loads
 * the images and a marker animation, resets GameState's per-stage counters and starts the map
 * music. paint draws the map, a banner showing the selected stage's row, and a marker at each open
 * scene's position, with the animation placed at the selected one. Key handling changes
 * GameState.sceneIndex, and both ways of leaving call GameCanvas.saveData right after setScreen.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.AnimatedSprite2;
import unnamed.GameState;
import unnamed.GameUtil;
import unnamed.GraphicsUtil;
import unnamed.KeyMapper;
import unnamed.MusicPlayer;

/**
 * Stage map. -3 and -4 step GameState.sceneIndex with wraparound. -6 or -5 start a battle, and -7 goes
 * to screen 3.
 */
public final class MapScreen extends Screen {
	
	/**
	 * Loaded from the paths in the map section of map.txt. paint uses indices 0 to 3, so at least
	 * four paths must be listed.
	 */
	private Image[] images = null;
	
	/**
	 * Rows of x and y from the pos section, indexed by the values in openScenes rather than by
	 * scene position.
	 */
	private int[][] positions = null;
	
	private AnimatedSprite2 animation = null;	
	
	public MapScreen(GameCanvas game){
		this.game = game;
	}

	public final void paint(Graphics g){
		
		g.drawImage(images[0], GameState.halfScreenWidth - (images[0].getWidth() / 2), GameState.halfScreenHeight - (images[0].getHeight() / 2), 0);
		// With an HCENTER anchor at screenWidth minus half the width, the image spans from
		// screenWidth - width to screenWidth, so it sits flush in the top right corner.
		g.drawImage(images[2], GameState.screenWidth - (images[2].getWidth() / 2), 0, Graphics.TOP|Graphics.HCENTER);
		// images[3] is a strip of 8 equal rows, and the row at openScenes[sceneIndex] is drawn. For
		// example, a 160 px image with value 3 draws rows 60-79.
		GraphicsUtil.drawImageRegion(images[3], GameState.screenWidth - (images[2].getWidth() / 2), 
		2, images[3].getWidth(), images[3].getHeight() / 8, Sprite.TRANS_NONE, (images[3].getHeight() / 8) * 
		GameState.openScenes[GameState.sceneIndex], Graphics.TOP|Graphics.HCENTER, g);
		
		if (GameState.openScenes != null){
			for (int i = 0; i < GameState.openScenes.length; i++)
				if (i == GameState.sceneIndex)
					animation.paint(g);
				else{
					// Each openScenes value is a row index into positions, so every value must be
					// a valid row of the pos table.
					g.drawImage(images[1], positions[GameState.openScenes[i]][0], positions[GameState.openScenes[i]][1],0);		
				}
		}		
	}

	public final void update(){
		// The animation is repositioned every tick. Because run() paints before it updates, the
		// marker reaches a new sceneIndex one tick after the key press.
		animation.setPosition(positions[GameState.openScenes[GameState.sceneIndex]][0], positions[GameState.openScenes[GameState.sceneIndex]][1]);
		animation.nextFrame();
                // Music follows GameState.soundOn on every tick, so a change to the setting takes
                // effect without reloading the map.
                if (GameState.soundOn){
                        GameState.music.play();
                }
                else
                        GameState.music.stop();
	}
	
	public final void keyPressed(int keyCode){
		
		switch (KeyMapper.mapKey(keyCode)){
		case -4:
			GameState.sceneIndex--;
			if (GameState.sceneIndex < 0){
				// sceneIndex wraps around in both directions over the indices of openScenes.
				GameState.sceneIndex = (byte)(GameState.openScenes.length-1);
			}
			break;
		case -3:
			// For example, with 5 open scenes, the -3 key at index 4 goes to 0, and the -4 key at
			// index 0 goes to 4.
			GameState.sceneIndex++;
			if (GameState.sceneIndex > (GameState.openScenes.length-1)){
				GameState.sceneIndex = 0;
			}
			break;
                case -7:
                        // The switch is requested before saving. The save then runs at once on
                        // this thread, while the loading screen waits for its own tick schedule.
                        game.setScreen(3);
                        GameCanvas.saveData();
                        break;
		case -6:
                case -5:
                        GameState.lives = 0;
			// sceneId takes the value at sceneIndex, not the index itself.
			GameState.sceneId = GameState.openScenes[GameState.sceneIndex];
			game.setScreen(4);
                        GameCanvas.saveData();
			break;
		}
	}
	
	public final void keyReleased(int keyCode){}
	
	/**
	 * Images and the animation are dropped only when images exist. Music is stopped only when
	 * sound is on, since update plays it only in that case.
	 */
	public final void unload(){
                if (images != null){
                        for (int i = 0; i < images.length; i++){
                                images[i] = null;
                        }
                        images = null;
                        animation = null;
                }
                if (GameState.soundOn){
                        GameState.music.stop();
                }
	}

	public final void load(){
		  String mapText =  GameUtil.readResourceText("/map/txt/map.txt");
		  // imagePaths is the field inherited from Screen.
		  imagePaths = GameUtil.getLinesAfterPrefix(mapText, "map", "end", "=");
		  if (imagePaths != null){
                      images = new Image[imagePaths.length];
                      for (int i = 0; i < images.length; i++)
                              images[i] = GameUtil.loadImageFile(imagePaths[i]);
                  }
		  // The same map.txt text supplies both the image list and the pos table.
		  positions = GameUtil.parseIntMatrix(mapText, "pos", "end", "=");
		  animation = new AnimatedSprite2("/map/ani/xingzhuan.ani", "/map/ani/");
                  // Per-stage counters are reset each time the map loads, so every battle started
                  // from here begins from zero.
                  GameState.timer = 0;
                  GameState.hitsTaken = 0;
                  GameState.combo = 0;
                  GameState.stageMoney = 0;
                  GameState.kills = 0;
                  String mapSound = GameUtil.readResourceText("/sound/sound.txt");
                  String musicFile = GameUtil.getValue(mapSound, "map");
                  GameState.music = new MusicPlayer(musicFile, 0, -1);
	}
}
