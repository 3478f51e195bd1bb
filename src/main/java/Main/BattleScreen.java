/*
 * Runs the fight: load builds the map, sprite layer, player, HUD and effect animations, and
 * outside challenge mode also the stage script; update advances one tick, paint draws it, and
 * unload saves. Each update counts the seconds timer and handles the leaving states. It then
 * either lets an open speech bubble take the tick, runs one script command in a cutscene, or moves
 * the player, actors and enemies. The screen and its ScriptRunner share gameState,
 * GameState.eventRunning and script.battleResult. load must run before update or paint, which read
 * mapView, player and hudImages.
 */
package Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Actor;
import unnamed.AnimatedSprite2;
import unnamed.Enemy;
import unnamed.FloatEffect;
import unnamed.GameObject;
import unnamed.GameState;
import unnamed.GameUtil;
import unnamed.GraphicsUtil;
import unnamed.KeyMapper;
import unnamed.MusicPlayer;
import unnamed.ScriptRunner;
import unnamed.SpeechBubble;
import unnamed.SpriteLayer;
import unnamed.TileMap;

/**
 * Screen 4: the side-scrolling fight over the map /map/map<sceneId>0.map, run by the script
 * /game/c<sceneId>e.txt; sceneId 2 is the town. gameState is 0 fighting, 3 cutscene (the script
 * runs), 7 leaving, 11 challenge (GameState.playMode 11, waves of enemies, no script) and 12 game
 * over. Keys: arrows or 2 4 6 8 walk, fire or 5 attacks (talks when touching an NPC), 1 3 7 the
 * learned skills 11 12 13, 9 transforms, 0 dashes.
 */
public final class BattleScreen extends Screen {

	public TileMap mapView;
	public Actor player;
	public Actor[] actors;
	public Enemy[] enemies;
	public GameObject[] mapLayers;
	public AnimatedSprite2[] effectAnims;
	public FloatEffect[] effects;
	public Image[] bloodImages;
	public Image[] numberImages;
	public Image[] hudImages;
	public int gameState = 0;
	/**
	 * Shake amplitude in pixels: paint shifts the world by it on even ticks and by its negative on
	 * odd ones, so 0 means a still view.
	 */
	public int cameraOffset = 0;
	public int tickCount = 0;
	public byte npcEventId = -1;
	public byte npcType;
	public String npcLine;
	public SpeechBubble talkBox;
	public boolean blackScreen = false;
	/**
	 * Width of each blind while blackScreen is set; update widens it by 5 per tick until it
	 * reaches screenWidth / 9.
	 */
	public int fadeWidth = 0;
	public SpriteLayer spriteManager;
	public AnimatedSprite2[] enemyAnims;
	public AnimatedSprite2[] npcAnims;
	public Image[] enemyHeads;
	public int[] enemyIds;
	public int[] npcIds;
	public int[][] enemySpawns;
	public int[][] npcPositions;

	private ScriptRunner script;
	// index in script.events of the running event
	private int eventNo;
	private Image transformImage;
	// MP cost of skills 11, 12 and 13
	private static final int[] skillCost = { 100, 150, 250 };
	// moveDir for the keys up, down, left and right (-1 to -4)
	private static final byte[] keyDirs = { 1, 0, 2, 3 };

	public BattleScreen(GameCanvas game) {
		this.game = game;
		talkBox = new SpeechBubble();
		script = new ScriptRunner(this);
	}

	public final void paint(Graphics g) {
		// The sign flips each tick, so a cameraOffset of 3 shakes the world between +3 and -3 px.
		int shake = tickCount % 2 == 0 ? cameraOffset : -cameraOffset;
		g.translate(shake, 0);
		mapView.paint(g);
		spriteManager.sort();
		spriteManager.paint(g, 0, 0);
		mapView.paintOverlay(g);
		for (int i = 0; mapLayers != null && i < mapLayers.length; i++) {
			mapLayers[i].draw(g);
		}
		g.translate(-shake, 0);
		// Walks backwards so that removing a dead effect does not skip the next one; an effect
		// still draws in the frame it dies.
		for (int i = effects == null ? -1 : effects.length - 1; i >= 0; i--) {
			effects[i].draw(g);
			if (!effects[i].alive) {
				effects = FloatEffect.removeAt(effects, i);
			}
		}
		g.drawImage(hudImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		// The bar width is scaled by hp / maxHp, multiplied first for integer division: a 100 px
		// bar at 30 of 120 hp shows 25 px, and a negative hp draws nothing.
		GraphicsUtil.drawImageClipped(hudImages[1], 4, 4, hudImages[1].getWidth() * Math.max(0, player.hp) / player.maxHp, hudImages[1].getHeight(), 0, 0, g);
		GraphicsUtil.drawImageClipped(hudImages[2], 4, 6 + hudImages[1].getHeight(), hudImages[2].getWidth() * Math.max(0, player.mp) / player.maxMp, hudImages[2].getHeight(), 0, 0, g);
		if (gameState == 11) {
			GraphicsUtil.drawNumber(g, GameState.kills, GameState.screenWidth - 4, 4, numberImages[0], numberImages[0].getWidth() / 10, numberImages[0].getHeight(), Graphics.TOP | Graphics.RIGHT);
			GraphicsUtil.drawNumber(g, GameState.timer, GameState.screenWidth - 4, 8 + numberImages[0].getHeight(), numberImages[0], numberImages[0].getWidth() / 10, numberImages[0].getHeight(), Graphics.TOP | Graphics.RIGHT);
		}
		// The transform overlays sweep in as the cooldown counts down from 20, as in the intro.
		if (player.skillActive) {
			// The right edge sits at (20 - cooldown) tenths of the screen: cooldown 20 puts it at
			// x 0, 15 at half width and 10 at full width; the bottom is 10 px below posY on
			// screen.
			g.drawImage(transformImage, (20 - player.cooldown) * GameState.screenWidth / 10, player.posY - mapView.viewY + 10, Graphics.RIGHT | Graphics.BOTTOM);
		}
		if (script.overlayImage != null) {
			g.drawImage(script.overlayImage, (20 - enemies[0].cooldown) * GameState.screenWidth / 10, enemies[0].posY - mapView.viewY + 10, Graphics.RIGHT | Graphics.BOTTOM);
		}
		if (blackScreen) {
			g.setColor(0);
			for (int i = 0; i < 10; i++) {
				// Ten black strips start every screenWidth / 9 px and grow to fadeWidth: on a 240
				// px screen they sit 26 px apart and stop at 30 px wide, covering it.
				g.fillRect(i * GameState.screenWidth / 9, 0, fadeWidth, GameState.screenHeight);
			}
		}
		talkBox.paint(g);
	}

	public final void update() {
		if (GameState.soundOn) {
			GameState.music.play();
		} else {
			GameState.music.stop();
		}
		tickCount++;
		long now = System.currentTimeMillis();
		// Wall-clock seconds, counted before every early return, so talk and cutscenes add to the
		// timer; lastTime jumps to now, so a late tick still adds only one.
		if (now - GameState.lastTime >= 1000) {
			GameState.timer++;
			GameState.lastTime = now;
		}
		if (gameState == 12) {
			game.setScreen(8);
			return;
		}
		if (gameState == 7) {
			game.setScreen(GameState.playMode == 11 ? 3 : 11);
			return;
		}
		if (blackScreen && fadeWidth < GameState.screenWidth / 9) {
			fadeWidth += 5;
		}
		if (talking()) {
			talkBox.animateHand();
			return;
		}
		if (gameState == 3) {
			if (GameState.eventRunning) {
				// One script command per tick; when the script clears eventRunning, control
				// returns, to state 11 in challenge mode and 0 otherwise.
				script.executeCommand();
			} else {
				gameState = GameState.playMode == 11 ? 11 : 0;
			}
			return;
		}
		player.update();
		for (int i = 0; actors != null && i < actors.length; i++) {
			actors[i].update();
		}
		// Walks backwards because removal shifts later entries. An enemy whose sprite is gone
		// leaves the sprite layer, enemies and enemySpawns at the same index, and the checks below
		// take a null enemies as none left.
		for (int i = enemies == null ? -1 : enemies.length - 1; i >= 0; i--) {
			if (enemies[i].sprite != null) {
				enemies[i].updateNpc();
			} else {
				spriteManager.remove(enemies[i]);
				enemies = Enemy.removeAt(enemies, i);
				enemySpawns = GameUtil.removeAt(enemySpawns, i);
			}
		}
		if (gameState == 11) {
			for (int i = 0; enemies == null && i < 3; i++) {
				// Challenge mode brings a new enemy, role 6 plus a random pick, at a random x on
				// the player's row once none is left.
				addEnemy(6 + GameUtil.randomBelow(4), GameUtil.randomBelow(mapView.width), player.posY);
			}
		} else if (GameState.eventRunning) {
			// "战斗" left the script waiting; once the enemies are gone it resumes at phase.
			if (enemies == null && script.battleResult == -1) {
				// battleResult -1 means the script is still waiting on this fight; it becomes 1 if
				// the player lived and 0 if not.
				script.battleResult = (byte) (player.hp > 0 ? 1 : 0);
				gameState = 3;
				script.startEvent(eventNo, script.phase);
			}
		} else {
			// An event bound to no NPC starts when the player stands in its area (x, y, w, h).
			for (int i = 0; script.events != null && i < script.events.length; i++) {
				short[] area = script.events[i].area;
				if (script.events[i].npc == 0 && area != null && player.posX >= area[0] && player.posY >= area[1]
						&& player.posX < area[0] + area[2] && player.posY < area[1] + area[3]) {
					startEvent(i);
					break;
				}
			}
		}
	}

	public final void keyPressed(int keyCode) {
		int key = KeyMapper.mapKey(keyCode);
		if (talking()) {
			talkBox.onKey(key);
			return;
		}
		if ((gameState != 0 && gameState != 11) || player.sprite == null) {
			return;
		}
		switch (key) {
		case -1:
		case -2:
		case -3:
		case -4:
			// Index -1 - key maps up (-1) to keyDirs[0] = 1 and left (-3) to keyDirs[2] = 2; state
			// 1 walks.
			player.moveDir = keyDirs[-1 - key];
			player.setState((byte) 1);
			break;
		case -5:
			if (player.nearNpc) {
				// Touching an NPC: its event if it has one, else its own line.
				if (npcEventId != -1) {
					startEvent(npcEventId);
				} else {
					talkBox = new SpeechBubble(npcLine);
					talkBox.showSpeech((byte) 0, npcType, (byte) 0);
				}
			} else if (player.state != 4) {
				// Away from NPCs, the first fire starts attack state 4 at combo step 0. Later
				// presses advance the combo only while cooldown is not zero and are ignored once
				// it is.
				player.setState((byte) 4);
				player.comboStep = 0;
			} else if (player.cooldown != 0) {
				player.nextCombo();
				player.frameIndex = 0;
			}
			break;
		case Canvas.KEY_NUM1:
			useSkill(0);
			break;
		case Canvas.KEY_NUM3:
			useSkill(1);
			break;
		case Canvas.KEY_NUM7:
			useSkill(2);
			break;
		case Canvas.KEY_NUM9:
			// The transform is free and only starts from the base forms; Actor turns it back
			// after 20 seconds of GameState.timer.
			if ((player.kind == 0 || player.kind == 2) && player.state != 6) {
				player.skill = 9;
				player.setState((byte) 6);
				// setState may refuse the change, so transformStart is set only when the state
				// really became 6.
				if (player.state == 6) {
					player.transformStart = GameState.timer;
				}
			}
			break;
		case Canvas.KEY_NUM0:
			player.setState((byte) (player.facingLeft ? 10 : 9));
			break;
		}
	}

	public final void keyReleased(int keyCode) {
		int key = KeyMapper.mapKey(keyCode);
		// Stops the walk only when the released arrow is the one now steering, so letting go of an
		// earlier arrow after pressing another keeps the player walking.
		if (player.state == 1 && key <= -1 && key >= -4 && keyDirs[-1 - key] == player.moveDir) {
			player.setState((byte) 0);
		}
	}

	/**
	 * Skill slot n (11 + n) needs n in GameState.skills and its MP; setState charges the MP.
	 */
	private void useSkill(int slot) {
		for (int i = 0; i < GameState.skills.length; i++) {
			// With skills {0}: key 3 finds no 1 and does nothing; key 1 at 99 MP sets noMpWarn and
			// spends nothing; at 100 MP it starts skill 11. A player already in state 6 is
			// ignored.
			if (GameState.skills[i] == slot && player.state != 6) {
				if (player.mp < skillCost[slot]) {
					player.noMpWarn = true;
					return;
				}
				player.skill = (byte) (11 + slot);
				player.setState((byte) 6);
				return;
			}
		}
	}

	private boolean talking() {
		return talkBox.isTyping() || talkBox.isChoosing() || talkBox.isSpeaking() || talkBox.showingMessage;
	}

	/**
	 * Every event starts at phase 0; eventRunning stops the area checks in update until the script
	 * clears it.
	 */
	private void startEvent(int index) {
		eventNo = index;
		script.startEvent(index, (short) 0);
		GameState.eventRunning = true;
		gameState = 3;
	}

	/**
	 * A challenge enemy of role id (6 and up, stats in row id - 6), sharing one animation per id
	 * as the script's enemies do.
	 */
	private void addEnemy(int id, int x, int y) {
		int slot = -1;
		for (int i = 0; enemyIds != null && i < enemyIds.length; i++) {
			if (enemyIds[i] == id) {
				slot = i;
			}
		}
		if (slot == -1) {
			enemyIds = GameUtil.appendInt(enemyIds, id);
			enemyAnims = GameUtil.appendActor(enemyAnims, new AnimatedSprite2(GameState.textTable[id][1], "/sprite/"));
			slot = enemyIds.length - 1;
		}
		// Row id - 6 of enemyStats; its columns 1 to 4, 6 and 7 go to the Enemy constructor.
		int[] stats = GameState.enemyStats[id - 6];
		Enemy enemy = new Enemy(x, y, stats[1], stats[2], stats[3], stats[4], id, (byte) 1, stats[6], stats[7], this);
		enemy.setSprite(enemyAnims[slot]);
		enemies = Enemy.appendEnemy(enemies, enemy);
		enemySpawns = GameUtil.appendRow(enemySpawns, new int[] { x, y, slot });
		spriteManager.add(enemy);
	}

	private static Image[] loadImages(String text, String section) {
		String[] paths = GameUtil.getLinesAfterPrefix(text, section, "end", "=");
		Image[] images = new Image[paths.length];
		for (int i = 0; i < paths.length; i++) {
			images[i] = GameUtil.loadImageFile(paths[i]);
		}
		return images;
	}

	public final void unload() {
		// Leaving a stage keeps its progress; a challenge and a game over save nothing here.
		if (GameState.playMode != 11 && gameState != 12) {
			GameCanvas.saveData();
		}
		// The script holds this screen; dropping it lets the whole stage be collected.
		GameState.script = null;
		if (GameState.soundOn) {
			GameState.music.stop();
		}
	}

	public final void load() {
		GameState.script = script;
		GameState.eventRunning = false;
		if (GameState.playMode == 11) {
			gameState = 11;
		}
		mapView = new TileMap("/map/map" + GameState.sceneId + "0.map", "/map/", true);
		spriteManager = new SpriteLayer();
		spriteManager.setViewport(0, 0, mapView.width, mapView.height);
		player = new Actor((byte) (GameState.roleIndex == 0 ? 2 : 0));
		player.loadSprite(GameState.textTable[GameState.roleIndex][1], "/sprite/");
		player.placeAt(this, 60, mapView.height * 3 / 4);
		spriteManager.add(player);
		transformImage = GameUtil.loadImageFile(GameState.roleIndex == 0 ? "/game/yh.ps" : "/game/lf.ps");
		String text = GameUtil.readResourceText("/fight/fight.txt");
		hudImages = loadImages(text, "hud");
		numberImages = loadImages(text, "combo");
		bloodImages = loadImages(text, "blood");
		String[] paths = GameUtil.getLinesAfterPrefix(text, "effect", "end", "=");
		effectAnims = new AnimatedSprite2[paths.length];
		for (int i = 0; i < paths.length; i++) {
			effectAnims[i] = new AnimatedSprite2(paths[i], "/fight/");
		}
		if (gameState != 11) {
			script.loadScript("/game/c" + GameState.sceneId + "e.txt");
		}
		GameState.lastTime = System.currentTimeMillis();
		GameState.music = new MusicPlayer(GameUtil.getValue(GameUtil.readResourceText("/sound/sound.txt"), "fight"), 0, -1);
	}
}
