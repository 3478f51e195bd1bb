/*
 * Full-screen canvas that owns the game loop, the off-screen buffer, screen switching and saved
 * progress. The constructor builds the buffer, loads the first screen and starts a thread running
 * run(). On each unpaused tick, run() clears the buffer, lets currentScreen paint into it and
 * update, then repaints so that paint() copies the buffer to the display. setScreen makes the
 * shared LoadingScreen current and stores the target in nextScreen, and LoadingScreen later swaps
 * it in through the static screen fields. saveData and loadData move GameState fields and
 * eventStates through one record of an RmsStore, in a fixed order that both methods must keep in
 * step.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameState;
import unnamed.Initializer;
import unnamed.RmsStore;

public final class GameCanvas extends Canvas implements Runnable {
		
	/**
	 * Set by hideNotify and cleared by showNotify. While it is true, run() only repaints and
	 * neither paints nor updates the current screen.
	 */
	private boolean paused = false;
	
	/**
	 * Target tick length in milliseconds. run() sleeps for whatever part of it a tick did not use.
	 */
	private int frameDelay = 80;
	
	/**
	 * Loop flag. run() sets it true on entry and quit() clears it, which ends the loop after the
	 * tick in progress.
	 */
	private boolean running = false;
	
	private int timer = 0;
	
	public GameMidlet midlet = null;
        
        /**
         * Set by the constructor. saveData and loadData reach eventStates through it, so a canvas
         * must exist before either one is called.
         */
        public static GameCanvas instance;
	
	private Thread thread = null;
        
        /**
         * Created fresh by isSaveMissing, saveData and loadData. The first two set it back to null
         * when they finish, while loadData does so only on its false path.
         */
        private static RmsStore storage = null;

	/**
	 * Screen that run() paints and updates and that receives key and pointer events.
	 */
	public static Screen currentScreen = null;
	
	/**
	 * Screen waiting to be loaded and shown by LoadingScreen. setScreen fills it and LoadingScreen
	 * clears it after the swap.
	 */
	public static Screen nextScreen = null;
	
	/**
	 * Outgoing screen, which LoadingScreen unloads on its fifth tick before dropping the
	 * reference.
	 */
	public static Screen previousScreen = null;
	
	/**
	 * One LoadingScreen reused by every setScreen call. Its load() resets the tick schedule each
	 * time.
	 */
	private LoadingScreen loadingScreen = null;
	
	private Graphics bufferGraphics;
	
	public static boolean homePageEnabled = true;
		
	/**
	 * Per-event byte flags, 50 of them by default. They are saved and restored as a
	 * length-prefixed block, so loadData can replace this array with one of a different length.
	 */
	public byte[] eventStates;
 
	/**
	 * Off-screen image the size of the screen. Screens draw into it through bufferGraphics, and
	 * paint() copies it to the display.
	 */
	private Image buffer = null;
        
        private String[] urls = { "http://wap.games.example/", "http://wap.portal.example/"};

        /**
         * Asks a fresh store with the save name whether it is missing. No data is
         * read.
         */
        public static boolean isSaveMissing(){
          
            storage = new RmsStore("cosplay");
            boolean result = storage.isMissing();
            storage = null;
            return result;
        }
        
        public GameCanvas(GameMidlet midlet)    
        {   
            setFullScreenMode(true);
            
            new EmptyScreen();            
            this.midlet = midlet;
            GameCanvas.instance = this;
                   
            // The buffer is sized from GameState.screenWidth and screenHeight as they stand at
            // this point, before Initializer is created.
            buffer = Image.createImage(GameState.screenWidth, GameState.screenHeight);
            bufferGraphics = buffer.getGraphics();
            
            new Initializer();
            
            eventStates = new byte[50];
            
            // The first screen is loaded directly, not through setScreen, so it appears without
            // passing through the loading screen.
            currentScreen = new SoundConfirmScreen(this);
            currentScreen.load();
            
            loadingScreen = new LoadingScreen(this);
            
            new EmptyScreen();
        
            // The loop thread starts last, once currentScreen, loadingScreen and the buffer exist,
            // because run() uses them on its first tick.
            thread = new Thread(this);
            thread.start();
	}
        
        /**
         * Serializes progress into bytes and stores them as record 1. Fields are written in this
         * order: clearCount, roleIndex, playerLevel, followerFlag, equipment, skills, experience,
         * money, itemCounts, eventStates, openScenes, quests. Each array is preceded by its length
         * as an int. If an exception occurs mid-write, it is printed, and the bytes written up to
         * that point are still saved, because the DataOutputStream writes straight into the byte
         * array stream.
         */
        public static void saveData(){
          
            storage = null;
            if(storage == null){
                storage = new RmsStore("cosplay");
                }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            try{
                dataOutputStream.writeInt(GameState.clearCount);
                dataOutputStream.writeByte(GameState.roleIndex);
                dataOutputStream.writeByte(GameState.playerLevel);
                dataOutputStream.writeByte(GameState.followerFlag);
                dataOutputStream.writeInt(GameState.equipment.length);
                for (int i = 0; i < GameState.equipment.length; i++) {
                    dataOutputStream.writeByte(GameState.equipment[i]);
                }
                dataOutputStream.writeInt(GameState.skills.length);
                for (int i = 0; i < GameState.skills.length; i++) {
                    dataOutputStream.writeInt(GameState.skills[i]);
                }
                dataOutputStream.writeInt(GameState.experience);
                dataOutputStream.writeInt(GameState.money);
                dataOutputStream.writeInt(GameState.itemCounts.length);
                for (int i = 0; i < GameState.itemCounts.length; i++) {
                    dataOutputStream.writeByte(GameState.itemCounts[i]);
                }
                dataOutputStream.writeInt(GameCanvas.instance.eventStates.length);
                for (int i = 0; i < GameCanvas.instance.eventStates.length; i++) {
                    dataOutputStream.writeByte(GameCanvas.instance.eventStates[i]);
                }
                dataOutputStream.writeInt(GameState.openScenes.length);
                for (int i = 0; i < GameState.openScenes.length; i++) {
                    dataOutputStream.writeByte(GameState.openScenes[i]);
                }
                // A null table is written as a single 0. Otherwise the layout is rows, columns
                // (taken from row 0), cells row by row, then questProgress. For example, 3 rows of 4
                // write 3, 4, twelve cells, then questProgress. All rows must be the same length, and
                // questProgress must hold one entry per row, because loadData reads exactly that many.
                if (GameState.quests != null) {
                    dataOutputStream.writeInt(GameState.quests.length);
                    System.out.println("length = " + GameState.quests.length);
                    dataOutputStream.writeInt(GameState.quests[0].length);
                    for (int i = 0; i < GameState.quests.length; i++) {
                        for (int j = 0; j < GameState.quests[i].length; j++) {
                            dataOutputStream.writeInt(GameState.quests[i][j]);
                            System.out.println("GameState.scriptId" + i + "" + j + " = " + GameState.quests[i][j]);
                        }
                    }
                    for (int i = 0; i < GameState.questProgress.length; i++) {
                        dataOutputStream.writeInt(GameState.questProgress[i]);
                        System.out.println("GameState.scrpitNum" + i + " = " + GameState.questProgress[i]);
                    }
                } else {
                    dataOutputStream.writeInt(0);
                    System.out.println("length = 0");
                }
                dataOutputStream.close();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            // Record 1 is the record that loadData reads back.
            storage.save(1, data);
            storage = null;
          
        }
        
        /**
         * Reads record 1 in exactly the order saveData writes it, replacing each GameState array
         * with a new one sized by the stored length. It returns true after a full read. It returns
         * false when there is no record or a read throws, and any fields assigned before the
         * failure keep their new values. For example, a record cut short inside skills leaves
         * clearCount through equipment already updated.
         */
        public static boolean loadData(){

            storage = null;
            if(storage == null){
              
                storage = new RmsStore("cosplay");
            }
            byte[] data = storage.load(1);
            if (data != null) {
                try{
                    DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
                    GameState.clearCount = dataInputStream.readInt();
                    GameState.roleIndex = dataInputStream.readByte();
                    GameState.playerLevel = dataInputStream.readByte();
                    GameState.followerFlag = dataInputStream.readByte();
                    int equipmentLength = dataInputStream.readInt();
                    GameState.equipment = new byte[equipmentLength];
                    for (int i = 0; i < GameState.equipment.length; i++) {
                        GameState.equipment[i] = dataInputStream.readByte();
                    }
                    int skillsLength = dataInputStream.readInt();
                    GameState.skills = new int[skillsLength];
                    for (int i = 0; i < GameState.skills.length; i++) {
                        GameState.skills[i] = dataInputStream.readInt();
                    }
                    GameState.experience = dataInputStream.readInt();
                    GameState.money = dataInputStream.readInt();
                    int itemCountsLength = dataInputStream.readInt();
                    GameState.itemCounts = new byte[itemCountsLength];
                    for (int i = 0; i < GameState.itemCounts.length; i++) {
                        GameState.itemCounts[i] = dataInputStream.readByte();
                    }
                    int length = dataInputStream.readInt();
                    // eventStates is reached through instance, so a GameCanvas must already be
                    // constructed.
                    instance.eventStates = new byte[length];
                    for (int i = 0; i < instance.eventStates.length; i++) {
                        instance.eventStates[i] = dataInputStream.readByte();
                    }
                    int scenesLength = dataInputStream.readInt();
                    GameState.openScenes = new byte[scenesLength];
                    for (int i = 0; i < GameState.openScenes.length; i++) {
                        GameState.openScenes[i] = dataInputStream.readByte();
                    }
                    int rowCount = dataInputStream.readInt();
                    System.out.println("length = " + rowCount);
                    // 0 means no table was saved. quests and questProgress then keep their current
                    // values.
                    if (rowCount != 0) {
                        int columnCount = dataInputStream.readInt();
                        GameState.quests = new int[rowCount][columnCount];
                        for (int i = 0; i < GameState.quests.length; i++) {
                            for (int j = 0; j < GameState.quests[i].length; j++) {
                                GameState.quests[i][j] = dataInputStream.readInt();
                                System.out.println("GameState.scriptId" + i + "" + j + " = " + GameState.quests[i][j]);
                            }
                        }
                        GameState.questProgress = new int[rowCount];
                        for (int i = 0; i < GameState.questProgress.length; i++) {
                            GameState.questProgress[i] = dataInputStream.readInt();
                            System.out.println("GameState.scrpitNum" + i + " = " + GameState.questProgress[i]);
                        }
                    }
                    dataInputStream.close();
                    return true;
                }
                catch (Exception e){

                    e.printStackTrace();
                }
            }
            storage = null;
            return false;  
        }
      
	/**
	 * Called when the canvas is hidden and also by GameMidlet.pauseApp. Music is stopped only when
	 * sound is on, which matches the only case in which screens play it.
	 */
	public final void hideNotify(){
		
		paused = true;
		
		if (GameState.soundOn && GameState.music != null){
			GameState.music.stop();
		}
	}
	
	/**
	 * Resumes the loop and restarts the music when sound is on and a player exists.
	 */
	public final void showNotify(){
		
		paused = false;
		
		if (GameState.soundOn && GameState.music != null){
			GameState.music.play();
		}
	}
	
	/**
	 * running is cleared before the MIDlet is destroyed, so the loop thread exits after its
	 * current tick.
	 */
	public final void quit(){
		
		running = false;
		
		midlet.notifyDestroyed();
	}
	
	/**
	 * Clears the display to black, then copies the buffer that run() filled earlier in the same
	 * tick.
	 */
	protected final void paint(Graphics g)	{

		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

		g.setColor(0);
		
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		
		g.drawImage(buffer, 0, 0, 0);
	}
	
	// shows the loading screen, which unloads the previous screen and loads the next one
	public final void setScreen(int screenId){
		
		// The outgoing screen is only parked here. LoadingScreen unloads it later, on its own
		// schedule.
		previousScreen = currentScreen;
		
		// The loading screen is loaded before it becomes current, so its animation and tip exist
		// by the next paint.
		loadingScreen.load();
		currentScreen = loadingScreen;
		
		Screen nexts = null;
		
		GameCanvas canvas = this;
		
		// Ids 3 and 9 both build a GameScreen. Any id not listed sets nextScreen to the loading
		// screen itself.
		switch (screenId)	{

         case 7: nexts = new IntroScreen(canvas); break;  
                  
        case 11: nexts = new MapScreen(canvas); break;
        
		case 1: nexts = new SoundConfirmScreen(canvas); break;
                
		case 3: nexts = new GameScreen(canvas); break;

		case 8: nexts = new GameOverScreen(canvas); break;    
                
        case 9: nexts = new GameScreen(canvas); break;
                
		case 4: nexts = new BattleScreen(canvas); break;
                
		default: nexts = canvas.loadingScreen; break;
		}
		
		nextScreen = nexts;
	}

	/**
	 * Key events go to whichever screen is current, including the loading screen, which ignores
	 * them.
	 */
	protected final void keyPressed(int keyCode) {
		
		currentScreen.keyPressed(keyCode);
	}
	
	protected final void keyReleased(int keyCode){
		
		currentScreen.keyReleased(keyCode);
	}
	
	protected final void keyRepeated(int keyCode){
		
	}
        
        // touches in the bottom corners act as the left and right soft keys
        protected final void pointerPressed(int x, int y){
            
            // Each zone is a 40-pixel square in a bottom corner. On a 240x320 screen, for example,
            // the left zone covers x 1 to 39 and y 281 to 319, and the right zone covers x 201 to
            // 239.
            if (x > 0 && x < 40 && y < GameState.screenHeight && y > GameState.screenHeight-40){
                    currentScreen.keyPressed(-6);
            }
            if (x > GameState.screenWidth - 40 && x < GameState.screenWidth && y < GameState.screenHeight && y > GameState.screenHeight-40){
                    currentScreen.keyPressed(-7);

            }
        }

	/**
	 * Requests a full repaint and blocks until paint() has run, so the next tick does not draw
	 * into the buffer before it has been copied. The buffer clip is then reset to the full screen,
	 * undoing any clip a screen left set.
	 */
	private void refresh()	{

            repaint(0, 0, GameState.screenWidth, GameState.screenHeight);
            serviceRepaints();
            bufferGraphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	}
	
	/**
	 * Runs one tick per pass: clear the buffer, paint and then update the current screen, and show
	 * the result. Because paint comes before update, each frame shows the state from before that
	 * tick's update.
	 */
	public final void run()
	{
		running = true;
		while(running){

			long start = System.currentTimeMillis();
			if (!paused){
							
				GameCanvas canvas = this;		

				bufferGraphics.setColor(0);
				canvas.bufferGraphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

				currentScreen.paint(canvas.bufferGraphics);
				currentScreen.update();
							
				refresh();
				timer += 13;
			}
			else{
				
				refresh();
			}
					
			// Only the unused part of frameDelay is slept. For example, a 30 ms tick sleeps 50 ms,
			// and a tick of 80 ms or more moves straight on to the next one.
			long delta = System.currentTimeMillis() - start;

			if (delta < frameDelay){
				
				try{
					Thread.sleep(frameDelay - delta);
				}
				catch (Exception ex){
					
					ex.printStackTrace();
				}
			} 
		}			
	}
        
        /**
         * Asks the platform to open urls[index], so index must be 0 or 1. A failed request is
         * printed and otherwise ignored.
         */
        public final void openUrl(int index){
            try{
                midlet.platformRequest(urls[index]);
            }
            catch(IOException e)    {
                e.printStackTrace();
            }
        }
}
