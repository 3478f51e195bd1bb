/*
 * Runs the game's front end as a state machine on the `state` field: a scripted intro fight that
 * plays once, a title screen, the main menu, role selection, help and about pages, and a sound
 * prompt. `load()` picks the first state and the menu entries. `paint()` draws the current state
 * and, where that state's images are still null, calls `unload()` and loads them instead of
 * drawing, so the first frame of such a state is blank. `update()` advances animations each tick
 * and carries out menu choices that leave this screen. `keyPressed()` moves between states.
 * `GameState` statics carry screen size, the sound flag, the music player and `blindsWidth`, which
 * records that the intro has finished.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Actor;
import unnamed.AnimatedSprite2;
import unnamed.AppStarter;
import unnamed.TextLayout;
import unnamed.GameState;
import unnamed.GameUtil;
import unnamed.GraphicsUtil;
import unnamed.KeyMapper;
import unnamed.MusicPlayer;
import unnamed.SpriteLayer;
import unnamed.TileMap;

public final class GameScreen extends Screen {
    /**
     * Only sets field defaults and keeps the canvas; no images or sprites exist until `load()` or
     * a lazy loader in `paint()` creates them.
     */
    public GameScreen(GameCanvas game) {
        this.menuImages = null;
        this.menuIndex = 0;
        this.state = 0;
        this.menuRows = 8;
        this.menuSprite = null;
        this.bobOffset = 0;
        this.bobStep = 2;
        this.helpImages = null;
        this.wrappedHelpText = null;
        this.roleImages = null;
        this.roleSprites = null;
        this.roleIndex = 0;
        this.roleInfo = null;
        this.scrollY = 0;
        this.scrollMax = 0;
        this.battleSprites = null;
        this.battleLayer = null;
        this.battleScene = null;
        this.battleStep = 0;
        this.battleEffectImage = null;
        String[] menuLabels = { "开始游戏", "继续游戏", "挑战模式", "游戏设置", "帮助", "关于", "退出游戏", "更多精彩" };
        final int[][] points = { { 34, 57 }, { 92, 87 }, { 163, 45 } };
        this.game = game;
    }
    
    /**
     * Every frame starts with a full black fill, then draws by state. The menu, role, help and
     * about branches spend their first frame loading assets and return before drawing, so they
     * show up one frame late.
     */
    public final void paint(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        switch (this.state) {
            case 0: {
                // State 0 is only ever a menu target that `keyPressed` remaps to 9, so normally
                // nothing is drawn here beyond the black fill.
                return;
            }
            case 4: {
                this.paintHelp(g);
                break;
            }
            case 5: {
                // The about page reuses the help page's fields and layout, read from
                // `/about/about.txt`: image paths under "about", frame image sets under "boxpath"
                // and text lines under "string". This is why `keyPressed` in state 5 checks
                // `helpImages`.
                if (this.helpImages == null) {
                    this.unload();
                    String text;
                    String[] pathCodesAndFiles;
                    if ((pathCodesAndFiles = GameUtil.getLinesAfterPrefix(text = GameUtil.readResourceText("/about/about.txt"), "about", "end", "=")) != null) {
                        this.helpImages = new Image[pathCodesAndFiles.length];
                        for (int i = 0; i < this.helpImages.length; ++i) {
                            this.helpImages[i] = GameUtil.loadImageFile(pathCodesAndFiles[i]);
                        }
                    }
                    // Each boxpath entry becomes one image sequence; only `imageGrid[0]` is drawn,
                    // as a nine-patch frame behind the text.
                    if ((this.strings = GameUtil.getLinesAfterPrefix(text, "boxpath", "end", "=")) != null) {
                        this.imageGrid = new Image[this.strings.length][];
                        for (int j = 0; j < this.imageGrid.length; ++j) {
                            this.imageGrid[j] = GameUtil.loadImageSequence(this.strings[j]);
                        }
                    }
                    // The text lines are joined with newlines into one string and wrapped to
                    // `screenWidth - 40`, breaking at spaces, commas, question marks and
                    // exclamation marks. The raw lines are dropped once wrapped.
                    if ((this.helpLines = GameUtil.getLines(text, "string", "end")) != null) {
                        String text2 = this.helpLines[0];
                        for (int k = 1; k < this.helpLines.length; ++k) {
                            text2 = text2 + "\n" + this.helpLines[k];
                        }
                        this.helpLines = null;
                        TextLayout.getWrappedHeight(text2, TextLayout.smallFont, GameState.screenWidth - 40);
                        this.wrappedHelpText = TextLayout.wrapText(text2, TextLayout.smallFont, GameState.screenWidth - 40, " ,?!");
                    }
                    // The frame that loads draws nothing more; drawing starts on the next
                    // `paint()`.
                    break;
                }
                // The drawing below indexes `helpImages` 0, 1, 2, 4, 5, 6 and 7, so the about
                // image list must name at least eight paths.
                g.drawImage(this.helpImages[0], 0, 0, 0);
                g.drawImage(this.helpImages[1], GameState.halfScreenWidth, 0, Graphics.TOP | Graphics.HCENTER);
                // Draws only the middle third of image 5 (source y = height / 3) in the
                // bottom-right corner; images 6 and 7 sit beside it, offset by 3 px.
                GraphicsUtil.drawImageClipped(this.helpImages[5], GameState.screenWidth - this.helpImages[5].getWidth(), GameState.screenHeight - this.helpImages[5].getHeight() / 3, this.helpImages[5].getWidth(), this.helpImages[5].getHeight() / 3, 0, this.helpImages[5].getHeight() / 3, g);
                g.drawImage(this.helpImages[6], GameState.screenWidth, GameState.screenHeight - this.helpImages[5].getHeight() / 3 + 3, Graphics.RIGHT | Graphics.BOTTOM);
                g.drawImage(this.helpImages[7], GameState.screenWidth - this.helpImages[5].getWidth() + 3, GameState.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                g.drawImage(this.helpImages[4], GameState.halfScreenWidth, this.helpImages[1].getHeight(), Graphics.TOP | Graphics.HCENTER);
                // The frame starts 15 px from each side, below the header images 1 and 4, and
                // stops half of image 5's height above the bottom.
                GraphicsUtil.drawNinePatchInt(this.imageGrid[0], 15, this.helpImages[1].getHeight() + this.helpImages[4].getHeight(), GameState.screenWidth - 30, GameState.screenHeight - this.helpImages[1].getHeight() - this.helpImages[4].getHeight() - this.helpImages[5].getHeight() / 2, g);
                // The clip keeps wrapped text from drawing over the header. It must be reset after
                // the text, or every later draw in this frame would be cut to the same box.
                g.setClip(0, this.helpImages[1].getHeight() + 20, GameState.screenWidth, GameState.screenHeight - this.helpImages[1].getHeight() - this.helpImages[2].getHeight() / 2 - 20);
                TextLayout.drawWrappedLines(g, this.wrappedHelpText, 25, this.helpImages[1].getHeight() + this.helpImages[4].getHeight() + 10, GameState.screenWidth - 50, TextLayout.smallFont, 16777215, 0, 0);
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                break;
            }
            case 3: {
                paintSoundPrompt(g);
                break;
            }
            case 8: {
                // The main menu shares `menuImages` with the title screen. If it arrives here
                // without them, they are reloaded first and drawn next frame.
                if (this.menuImages == null) {
                    this.unload();
                    this.loadMenu();
                    return;
                }
                g.drawImage(this.menuImages[0], GameState.halfScreenWidth, GameState.halfScreenHeight, Graphics.HCENTER | Graphics.VCENTER);
                this.menuSprite.paint(g);
                // The menu animation advances once per painted frame, independent of `update()`.
                this.menuSprite.nextFrame();
                // Menu image 2 is a vertical strip of `menuRows` equal rows. The row comes from
                // the target state value, not the list position. For example, a 160 px strip has
                // 20 px rows, and target 5 picks source y 100.
                GraphicsUtil.drawImageRegion(this.menuImages[2], GameState.halfScreenWidth, GameState.screenHeight - 40, this.menuImages[2].getWidth(), this.menuImages[2].getHeight() / this.menuRows, Sprite.TRANS_NONE, this.menuImages[2].getHeight() / this.menuRows * this.menuTargets[this.menuIndex], Graphics.HCENTER | Graphics.BOTTOM, g);
                g.drawImage(this.menuImages[3], GameState.halfScreenWidth, GameState.screenHeight - 35, Graphics.HCENTER | Graphics.BOTTOM);
                // Image 4 is drawn rotated 180° just above the label row and upright just below
                // it.
                GraphicsUtil.drawImageTransformed(this.menuImages[4], GameState.halfScreenWidth, GameState.screenHeight - 45 - this.menuImages[2].getHeight() / this.menuRows, this.menuImages[4].getWidth(), this.menuImages[4].getHeight(), 0, 0, Sprite.TRANS_ROT180, Graphics.HCENTER | Graphics.BOTTOM, g);
                GraphicsUtil.drawImageRegion(this.menuImages[4], GameState.halfScreenWidth, GameState.screenHeight - 30, this.menuImages[4].getWidth(), this.menuImages[4].getHeight(), Sprite.TRANS_NONE, 0, Graphics.TOP | Graphics.HCENTER, g);
                // Image 7 is shown only when `homePageEnabled`, the same flag that lets key -7
                // open the home page in `keyPressed`.
                if (GameCanvas.homePageEnabled) {
                    g.drawImage(this.menuImages[7], GameState.screenWidth, GameState.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                    break;
                }
                break;
            }
            case 11: {
                // Draw order is map, then actors sorted by the layer, then the map overlay on top
                // of them.
                this.battleScene.mapView.paint(g);
                this.battleLayer.sort();
                this.battleLayer.paint(g, 0, 0);
                this.battleScene.mapView.paintOverlay(g);
                // Two 40 px black bands cover the top and bottom edges of the intro.
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, 40);
                g.fillRect(0, GameState.screenHeight - 40, GameState.screenWidth, 40);
                // While actor 0's skill is active, the effect image's right edge sits at (20 -
                // cooldown) * screenWidth / 10. For example, cooldown 15 on a 240 px screen gives
                // x = 120, and each unit the cooldown drops moves it 24 px right.
                if (this.battleSprites[0].skillActive) {
                    g.drawImage(this.battleEffectImage, (20 - this.battleSprites[0].cooldown) * GameState.screenWidth / 10, this.battleSprites[0].posY + 10, Graphics.RIGHT | Graphics.BOTTOM);
                }
                if (this.battleStep == 11) {
                    // closing blinds transition
                    g.setColor(0);
                    // Ten bars start screenWidth / 9 apart and are blindsWidth wide. Once it
                    // reaches that spacing they meet and the screen is black.
                    for (int l = 0; l < 10; ++l) {
                        g.fillRect(l * GameState.screenWidth / 9, 0, GameState.blindsWidth, GameState.screenHeight);
                    }
                    // Once the blinds start, this branch returns before the later cases; the
                    // switch ends here either way.
                    return;
                }
                break;
            }
            case 10: {
                // The title shares its images with the main menu, loaded by `loadMenu()`.
                if (this.menuImages == null) {
                    this.unload();
                    this.loadMenu();
                    return;
                }
                g.drawImage(this.menuImages[0], GameState.halfScreenWidth, GameState.halfScreenHeight, Graphics.HCENTER | Graphics.VCENTER);
                this.menuSprite.paint(g);
                // The prompt is hidden on ticks where `counter` is a multiple of 10 (0, 10, 20
                // ...), giving one blank frame in ten.
                if (this.counter % 10 != 0) {
                    GameUtil.drawOutlinedText(g, "按任意键开始", GameState.halfScreenWidth, GameState.screenHeight - 20, Graphics.HCENTER | Graphics.BOTTOM);
                    return;
                }
                break;
            }
            case 9: {
                // `roleImages` stays null until `loadRoleMenu()` runs here. `keyPressed` ignores
                // state 9 keys until then.
                if (this.roleImages == null) {
                    this.unload();
                    this.loadRoleMenu();
                    return;
                }
                // Role screen layout uses `roleImages` 0 to 8, so `rolemenu.txt` must list at
                // least nine images.
                g.drawImage(this.roleImages[7], GameState.halfScreenWidth, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(this.roleImages[8], GameState.halfScreenWidth, this.roleImages[0].getHeight() - 5, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(this.roleImages[0], GameState.halfScreenWidth, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(this.roleImages[1], 0, GameState.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                g.drawImage(this.roleImages[2], GameState.screenWidth, GameState.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                g.drawImage(this.roleImages[3], GameState.halfScreenWidth, this.roleImages[7].getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
                // Images 5 and 4 slide outward together by `bobOffset` (0 to 10 px), left one left
                // and right one right.
                g.drawImage(this.roleImages[5], 5 - this.bobOffset, this.roleImages[7].getHeight(), Graphics.LEFT | Graphics.BOTTOM);
                g.drawImage(this.roleImages[4], GameState.screenWidth - 5 + this.bobOffset, this.roleImages[7].getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
                // Image 6 holds stacked thirds: its middle third is drawn at the bottom right and
                // its top third at the bottom left, each 15 px from the edge.
                GraphicsUtil.drawImageClipped(this.roleImages[6], GameState.screenWidth - this.roleImages[6].getWidth() - 15, GameState.screenHeight - 2 - this.roleImages[6].getHeight() / 3, this.roleImages[6].getWidth(), this.roleImages[6].getHeight() / 3, 0, this.roleImages[6].getHeight() / 3, g);
                GraphicsUtil.drawImageClipped(this.roleImages[6], 15, GameState.screenHeight - 2 - this.roleImages[6].getHeight() / 3, this.roleImages[6].getWidth(), this.roleImages[6].getHeight() / 3, 0, 0, g);
                // Only the selected role's sprite is positioned, drawn and stepped. The other
                // keeps whatever frame it last had.
                this.roleSprites[this.roleIndex].setPosition(GameState.halfScreenWidth, this.roleImages[0].getHeight() / 2 + this.roleImages[7].getHeight() - 20);
                this.roleSprites[this.roleIndex].paint(g);
                this.roleSprites[this.roleIndex].nextFrame();
                // The info text scrolls inside an 80 px window starting at mid screen. Its top
                // starts at the window's bottom and moves up by `scrollY`, so it rises into view
                // from below.
                g.setClip(0, GameState.halfScreenHeight, GameState.screenWidth, 80);
                TextLayout.drawWrappedLines(g, this.roleInfo[this.roleIndex], 20, GameState.halfScreenHeight + 80 - this.scrollY, GameState.screenWidth - 40, TextLayout.smallFont, 16777215, 0, 3);
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                break;
            }
        }
    }
    
    /**
     * Called once per tick. It animates the title, role and intro states, and for states 1, 2, 6
     * and 7 it carries out the menu choice immediately. Music is then started or stopped to match
     * `soundOn`.
     */
    public final void update() {
        if (this.state == 10) {
            // counter drives the blinking prompt in paint. The menu animation plays once and
            // then holds its last frame.
            ++this.counter;
            if (this.menuSprite.getFrameIndex() < this.menuSprite.getFrameCount(this.menuSprite.animIndex) - 1) {
                this.menuSprite.nextFrame();
            }
        }
        else if (this.state == 6) {
            this.game.quit();
        }
        else if (this.state == 1) {
            // Continue: with `playMode` 0, a true result from `loadData()` jumps to screen 11.
            // Otherwise it falls back to role selection as a new game, with `counter` reset for
            // the role animation.
            GameState.playMode = 0;
            if (GameCanvas.loadData()) {
                this.game.setScreen(11);
            }
            else {
                this.state = 9;
                this.counter = 0;
            }
        }
        else if (this.state == 2) {
            // Challenge mode clears the per-run counters (timer, hits, combo, stage money, kills),
            // sets `playMode` 11 and switches to screen 4.
            GameState.timer = 0;
            GameState.hitsTaken = 0;
            GameState.combo = 0;
            GameState.stageMoney = 0;
            GameState.kills = 0;
            GameState.playMode = 11;
            this.game.setScreen(4);
        }
        else if (this.state == 7) {
            // The "more" entry quits and then opens a URL whose index comes from `randomBelow(1)`.
            this.game.quit();
            this.game.openUrl(GameUtil.randomBelow(1));
        }
        else if (this.state == 9) {
            // On the role screen `counter` is an animation index. When the current animation
            // reaches its last frame, the next one is chosen, wrapping to 0 after the last. The
            // sprites advance frames in `paint()`.
            if (this.roleSprites != null) {
                this.roleSprites[this.roleIndex].setAnim((byte)this.counter);
                if (this.roleSprites[this.roleIndex].getFrameIndex() == this.roleSprites[this.roleIndex].getFrameCount(this.counter) - 1) {
                    ++this.counter;
                    if (this.counter > this.roleSprites[this.roleIndex].getAnimCount() - 1) {
                        this.counter = 0;
                    }
                }
            }
            // `bobOffset` bounces 0, 2 ... 10, 8 ... 0. The reversal tests for exactly 10 and 0,
            // which the 2-step from 0 always hits.
            this.bobOffset += this.bobStep;
            if (this.bobOffset == 10) {
                this.bobStep = -2;
            }
            else if (this.bobOffset == 0) {
                this.bobStep = 2;
            }
            // `scrollY` grows 2 px per tick and restarts at 0 once it passes `scrollMax`, looping
            // the role text.
            this.scrollY += 2;
            if (this.scrollY > this.scrollMax) {
                this.scrollY = 0;
            }
        }
        else if (this.state == 8) {
            // After a key leaves the title, the menu sprite is switched to animation 1 once. The
            // `animIndex` check keeps it from restarting every tick.
            if (this.menuSprite != null && this.menuSprite.animIndex != 1) {
                this.menuSprite.setAnim((byte)1);
            }
        }
        else if (this.state == 11) {
            // All actors update before the script step runs, so steps see this tick's frame and
            // position values.
            if (this.battleSprites != null && this.battleSprites.length > 0) {
                for (int i = 0; i < this.battleSprites.length; ++i) {
                    this.battleSprites[i].update();
                }
            }
            // Step 0 waits on actor 0's cooldown: at 0 it starts skill 9 (actor state 6), and when
            // the cooldown reads 1 the walk to the first enemy begins.
            if (this.battleStep == 0) {
                if (this.battleSprites[0].cooldown == 0) {
                    this.battleSprites[0].skill = 9;
                    this.battleSprites[0].setState((byte)6);
                }
                else if (this.battleSprites[0].cooldown == 1) {
                    this.battleStep = 1;
                }
            }
            else if (this.battleStep == 1) {
                // Target x is 2 * (width / 5) - 40, 40 px left of enemy 1's spawn. For a 480 px
                // map this is 192 - 40 = 152. The step only advances when `posX` equals the target
                // exactly.
                this.battleSprites[0].moveToward((this.battleScene.mapView.width / 5 << 1) - 40, 230, 2, 6);
                if (this.battleSprites[0].posX == (this.battleScene.mapView.width / 5 << 1) - 40) {
                    this.battleSprites[0].frame = 0;
                    this.battleSprites[0].playAction();
                    this.battleStep = 2;
                    this.battleSprites[0].comboStep = 0;
                }
            }
            else if (this.battleStep == 2) {
                // Actor 0 is held in state 4. On the last frame of its last combo step, enemy 1 is
                // sent to step 3. While the cooldown is nonzero, each tick calls `nextCombo()` and
                // restarts the frame.
                if (this.battleSprites[0].state != 4) {
                    this.battleSprites[0].setState((byte)4);
                    this.battleSprites[0].comboStep = 0;
                }
                else {
                    if (this.battleSprites[0].comboStep == this.battleSprites[0].comboCount - 1 && this.battleSprites[0].frameIndex == this.battleSprites[0].sprite.getFrameCount(this.battleSprites[0].sprite.animIndex) - 1) {
                        this.battleStep = 3;
                        this.battleSprites[1].frameIndex = 0;
                    }
                    if (this.battleSprites[0].cooldown != 0) {
                        this.battleSprites[0].nextCombo();
                        this.battleSprites[0].frameIndex = 0;
                    }
                }
                // Every tick of this step, enemy 1 replays action frame 2 and advances a frame,
                // its hit reaction while the combo runs.
                this.battleSprites[1].state = 2;
                this.battleSprites[1].frame = 2;
                this.battleSprites[1].playAction();
                this.battleSprites[1].advanceFrame();
            }
            else if (this.battleStep == 3) {
                // Enemy 1 plays action 3 one frame per tick, sliding `dashDistance` px each frame.
                // On its last frame it is removed from the layer and stops being drawn.
                this.battleSprites[0].setState((byte)0);
                this.battleSprites[1].state = 3;
                this.battleSprites[1].frame = 3;
                this.battleSprites[1].playAction();
                this.battleSprites[1].sprite.setFrame(this.battleSprites[1].frameIndex);
                if (this.battleSprites[1].frameIndex < this.battleSprites[1].sprite.getFrameCount(this.battleSprites[1].sprite.animIndex) - 1) {
                    ++this.battleSprites[1].frameIndex;
                    this.battleSprites[1].posX += this.battleSprites[1].dashDistance;
                }
                else {
                    this.battleStep = 4;
                    this.battleLayer.remove(this.battleSprites[1]);
                }
            }
            else if (this.battleStep == 4) {
                // Same approach for enemy 2 at 3 * (width / 5) - 40 (248 on a 480 px map), then
                // skill 11 starts.
                this.battleSprites[0].moveToward(this.battleScene.mapView.width / 5 * 3 - 40, 230, 2, 6);
                if (this.battleSprites[0].posX == this.battleScene.mapView.width / 5 * 3 - 40) {
                    this.battleSprites[0].skill = 11;
                    this.battleSprites[0].setState((byte)6);
                    this.battleStep = 5;
                    this.battleSprites[0].comboStep = 0;
                }
            }
            else if (this.battleStep == 5) {
                // When skill 11's animation reaches its last frame, skill 12 follows at once.
                // Enemy 2 shows its hit frames through both skills.
                if (this.battleSprites[0].frameIndex == this.battleSprites[0].sprite.getFrameCount(this.battleSprites[0].sprite.animIndex) - 1) {
                    this.battleStep = 6;
                    this.battleSprites[0].skill = 12;
                    this.battleSprites[0].setState((byte)6);
                    this.battleSprites[0].frameIndex = 0;
                    this.battleSprites[2].frameIndex = 0;
                }
                this.battleSprites[2].state = 2;
                this.battleSprites[2].frame = 2;
                this.battleSprites[2].playAction();
                this.battleSprites[2].advanceFrame();
            }
            else if (this.battleStep == 6) {
                // Step 6 ends when skill 12's animation reaches its last frame, and enemy 2's
                // frame is reset for its exit in step 7.
                if (this.battleSprites[0].frameIndex == this.battleSprites[0].sprite.getFrameCount(this.battleSprites[0].sprite.animIndex) - 1) {
                    this.battleStep = 7;
                    this.battleSprites[2].frameIndex = 0;
                }
                this.battleSprites[2].state = 2;
                this.battleSprites[2].frame = 2;
                this.battleSprites[2].playAction();
                this.battleSprites[2].advanceFrame();
            }
            else if (this.battleStep == 7) {
                // Enemy 2's exit works like enemy 1's in step 3, then the script heads to the
                // third enemy.
                this.battleSprites[0].setState((byte)0);
                this.battleSprites[2].state = 3;
                this.battleSprites[2].frame = 3;
                this.battleSprites[2].playAction();
                this.battleSprites[2].sprite.setFrame(this.battleSprites[2].frameIndex);
                if (this.battleSprites[2].frameIndex < this.battleSprites[2].sprite.getFrameCount(this.battleSprites[2].sprite.animIndex) - 1) {
                    ++this.battleSprites[2].frameIndex;
                    this.battleSprites[2].posX += this.battleSprites[2].dashDistance;
                }
                else {
                    this.battleStep = 8;
                    this.battleLayer.remove(this.battleSprites[2]);
                }
            }
            else if (this.battleStep == 8) {
                // Third approach to 4 * (width / 5) - 40 (344 on a 480 px map), then skill 13.
                this.battleSprites[0].moveToward((this.battleScene.mapView.width / 5 << 2) - 40, 230, 2, 6);
                if (this.battleSprites[0].posX == (this.battleScene.mapView.width / 5 << 2) - 40) {
                    this.battleSprites[0].frame = 0;
                    this.battleSprites[0].playAction();
                    this.battleSprites[0].skill = 13;
                    this.battleSprites[0].setState((byte)6);
                    this.battleStep = 9;
                    this.battleSprites[0].comboStep = 0;
                }
            }
            else if (this.battleStep == 9) {
                // One skill animation on enemy 3, then its exit in step 10, after which the blinds
                // close.
                if (this.battleSprites[0].frameIndex == this.battleSprites[0].sprite.getFrameCount(this.battleSprites[0].sprite.animIndex) - 1) {
                    this.battleStep = 10;
                    this.battleSprites[3].frameIndex = 0;
                }
                this.battleSprites[3].state = 2;
                this.battleSprites[3].frame = 2;
                this.battleSprites[3].playAction();
                this.battleSprites[3].advanceFrame();
            }
            else if (this.battleStep == 10) {
                // Enemy 3 leaves like the others. Step 11 then runs the blinds in both `update()`
                // and `paint()`.
                this.battleSprites[0].setState((byte)0);
                this.battleSprites[3].state = 3;
                this.battleSprites[3].frame = 3;
                this.battleSprites[3].playAction();
                this.battleSprites[3].sprite.setFrame(this.battleSprites[3].frameIndex);
                if (this.battleSprites[3].frameIndex < this.battleSprites[3].sprite.getFrameCount(this.battleSprites[3].sprite.animIndex) - 1) {
                    ++this.battleSprites[3].frameIndex;
                    this.battleSprites[3].posX += this.battleSprites[3].dashDistance;
                }
                else {
                    this.battleStep = 11;
                    this.battleLayer.remove(this.battleSprites[3]);
                }
            }
            else if (this.battleStep == 11) {
                // The blinds widen 5 px per tick until each bar is as wide as the gap between
                // bars. With screenWidth 240 the gap is 26, so blindsWidth goes 5, 10 ... 30 and the
                // title appears on the seventh tick.
                if (GameState.blindsWidth < GameState.screenWidth / 9) {
                    GameState.blindsWidth += 5;
                }
                else {
                    this.state = 10;
                }
            }
        }
        // Prints `battleStep` on every tick, whatever the state.
        System.out.println("state = " + this.battleStep);
        // Music follows `soundOn` on every tick, so `play()` is called repeatedly while sound is
        // on.
        if (GameState.soundOn) {
            GameState.music.play();
        }
        else {
            GameState.music.stop();
        }
    }
    
    /**
     * Key codes are compared raw in every state except the main menu, which maps them through
     * `KeyMapper` first.
     */
    public final void keyPressed(final int key) {
        if (this.state == 10) {
            if (key != 0) {
                // Any nonzero key leaves the title. The menu animation returns to frame 0, and
                // update() switches it to animation 1 on the next tick in state 8.
                this.state = 8;
                this.menuSprite.setFrame(0);
            }
        }
        else if (this.state == 11) {
            // The intro can be skipped only when isSaveMissing() is false. The skip jumps to step
            // 11, so the blinds still close and blindsWidth still ends nonzero.
            if (!GameCanvas.isSaveMissing() && (key == -7 || key == -6 || key == -5)) {
                this.battleStep = 11;
            }
        }
        else if (this.state == 8) {
            // Menu navigation uses the mapped code: -7 may open the home page, -6 and -5 pick the
            // entry, and -2 and -1 move the cursor.
            switch (KeyMapper.mapKey(key)) {
                case -7: {
                    if (GameCanvas.homePageEnabled) {
                        AppStarter.openHomePage(this.game.midlet, this.game.midlet.display, this.game);
                        break;
                    }
                    break;
                }
                case -6:
                case -5: {
                    // The chosen entry's target value becomes the state directly. Target 0 goes to
                    // role selection (9) with `counter` cleared; the other inner cases keep the
                    // value unchanged. States 1, 2, 6 and 7 act on the next `update()`.
                    this.state = this.menuTargets[this.menuIndex];
                    switch (this.state) {
                        case 0: {
                            this.state = 9;
                            this.counter = 0;
                            break;
                        }
                        case 1: {
                            this.state = 1;
                            break;
                        }
                        case 2: {
                            this.state = 2;
                            break;
                        }
                        case 3: {
                            this.state = 3;
                            break;
                        }
                        case 4: {
                            this.state = 4;
                            break;
                        }
                        case 5: {
                            this.state = 5;
                            break;
                        }
                        case 6: {
                            this.state = 6;
                            break;
                        }
                        case 7: {
                            this.state = 7;
                            break;
                        }
                    }
                    break;
                }
                case -2: {
                    // -2 steps forward through `menuTargets`, wrapping from the last entry to 0.
                    this.menuIndex++;
                    if (this.menuIndex > this.menuTargets.length - 1) {
                        this.menuIndex = 0;
                        break;
                    }
                    break;
                }
                case -1: {
                    // -1 steps back, wrapping from 0 to the last entry.
                    --this.menuIndex;
                    if (this.menuIndex < 0) {
                        this.menuIndex = this.menuTargets.length - 1;
                        break;
                    }
                    break;
                }
            }
        }
        else if (this.state == 3) {
            // The sound prompt: -7 turns sound off and -6 on, both returning to the main menu. Any
            // other key is ignored.
            if (key == -7) {
                GameState.soundOn = false;
                this.state = 8;
            }
            else if (key == -6) {
                GameState.soundOn = true;
                this.state = 8;
            }
        }
        else if (this.state == 5) {
            // Leaving the about page waits until its images have loaded, since loading happens on
            // its first `paint()`.
            if (key == -7) {
                if (this.helpImages != null) {
                    this.state = 8;
                }
            }
        }
        else if (this.state == 4) {
            // The help page uses the same guard, because `paintHelp()` fills `helpImages` on its
            // first call.
            if (key == -7) {
                if (this.helpImages != null) {
                    this.state = 8;
                }
            }
        }
        else if (this.state != 1) {
            if (this.state == 9) {
                if (this.roleImages != null) {
                    switch (key) {
                        case -7: {
                            this.state = 8;
                            break;
                        }
                        case -6:
                        case -5: {
                            // start a new game with the selected role
                            GameState.playMode = 0;
                            // New game: the selected role goes into roleIndex. Save-related state
                            // resets to level 1 with 100 money before the switch to screen 7.
                            GameState.roleIndex = this.roleIndex;
                            // Event state 0 is set to 1 and every later slot to 0, clearing story
                            // progress from any earlier save.
                            this.game.eventStates[0] = 1;
                            for (int i = 1; i < this.game.eventStates.length; ++i) {
                                this.game.eventStates[i] = 0;
                            }
                            GameState.playerLevel = 1;
                            // The rest of the profile is rebuilt: equipment slot 0 only, skills 0
                            // and 1, no experience, no quests, all item counts zero, and only
                            // scene 0 open.
                            GameState.equipment = new byte[] { 0 };
                            GameState.skills = new int[] { 0, 1 };
                            GameState.experience = 0;
                            GameState.money = 100;
                            GameState.questProgress = null;
                            GameState.quests = null;
                            GameState.itemCount = 0;
                            for (int j = 0; j < GameState.itemCounts.length; ++j) {
                                GameState.itemCounts[j] = 0;
                            }
                            GameState.openScenes = new byte[] { 0 };
                            this.game.setScreen(7);
                            break;
                        }
                        case -4:
                        case -3: {
                            // -4 and -3 toggle `roleIndex` between the two loaded roles. The
                            // animation index and scroll restart, and `scrollMax` is recomputed
                            // because the new role's text has a different height.
                            ++this.roleIndex;
                            if (this.roleIndex > 1) {
                                this.roleIndex = 0;
                            }
                            this.counter = 0;
                            this.scrollY = 0;
                            this.updateScrollLimit();
                            break;
                        }
                    }
                }
            }
        }
    }
    
    public final void keyReleased(final int key) {
    }
    
    /**
     * Drops references to every lazily loaded asset group so that each loader starts from nulls.
     * Each lazy branch of `paint()` calls it before loading. `roleSprites` is cleared only inside
     * the `roleImages` check, since `loadRoleMenu()` sets both.
     */
    public final void unload() {
        if (this.menuImages != null) {
            for (int i = 0; i < this.menuImages.length; ++i) {
                this.menuImages[i] = null;
            }
            this.menuImages = null;
        }
        if (this.menuSprite != null) {
            this.menuSprite = null;
        }
        if (this.helpImages != null) {
            for (int i = 0; i < this.helpImages.length; ++i) {
                this.helpImages[i] = null;
            }
            this.helpImages = null;
        }
        if (this.roleImages != null) {
            for (int i = 0; i < this.roleImages.length; ++i) {
                this.roleImages[i] = null;
            }
            this.roleImages = null;
            this.roleSprites[0] = null;
            this.roleSprites[1] = null;
            this.roleSprites = null;
        }
        if (this.battleEffectImage != null) {
            this.battleEffectImage = null;
        }
        if (this.battleSprites != null) {
            for (int i = 0; i < this.battleSprites.length; ++i) {
                this.battleSprites[i] = null;
            }
            this.battleSprites = null;
        }
        // Releases the intro map's resources while keeping the `battleScene` object itself.
        if (this.battleScene != null && this.battleScene.mapView != null) {
            this.battleScene.mapView.release();
        }
        // With sound on, music is stopped here, and the next `update()` restarts it through
        // `play()`.
        if (GameState.soundOn) {
            GameState.music.stop();
        }
    }
    
    public final void load() {
        // blindsWidth doubles as the "intro already shown" flag. The intro ends only once it has
        // grown to at least screenWidth / 9, and this class never sets it back to 0, so later
        // loads go straight to the title.
        if (GameState.blindsWidth == 0) {
            this.state = 11;
            // The intro fight uses map20 and four actors. Actor 0 (type 2) does the moving and
            // attacking; actors 1 to 3 (type 4) wait and leave in turn.
            this.battleScene = new BattleScreen(this.game);
            try {
                this.battleScene.mapView = new TileMap("/map/map20.map", "/map/", true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            (this.battleSprites = new Actor[4])[0] = new Actor((byte)2);
            this.battleSprites[0].loadSprite("/sprite/npc001.ani", "/sprite/");
            this.battleSprites[1] = new Actor((byte)4);
            this.battleSprites[1].loadSprite("/sprite/guai001.ani", "/sprite/");
            this.battleSprites[2] = new Actor((byte)4);
            this.battleSprites[2].loadSprite("/sprite/guai0013.ani", "/sprite/");
            this.battleSprites[3] = new Actor((byte)4);
            this.battleSprites[3].loadSprite("/sprite/npc002.ani", "/sprite/");
            // The map width is cut into fifths. Actors stand at slots 1 to 4, for example x = 96,
            // 192, 288 and 384 on a 480 px map. Actor 0 sits 5 px lower (y 235), and the other
            // three face left at y 230.
            final int slotWidth = this.battleScene.mapView.width / 5;
            (this.battleLayer = new SpriteLayer()).setViewport(0, 0, this.battleScene.mapView.width, this.battleScene.mapView.height);
            for (int i = 0; i < this.battleSprites.length; ++i) {
                if (i > 0) {
                    this.battleSprites[i].facingLeft = true;
                    this.battleSprites[i].placeAt(this.battleScene, slotWidth * (i + 1), 230);
                }
                else {
                    this.battleSprites[i].placeAt(this.battleScene, slotWidth * (i + 1), 235);
                }
                this.battleSprites[i].state = 0;
                this.battleLayer.add(this.battleSprites[i]);
            }
            this.battleEffectImage = GameUtil.loadImageFile("/game/yh.ps");
            // Step 0 is the start of the intro script run by `update()`.
            this.battleStep = 0;
        }
        else {
            this.state = 10;
            this.loadMenu();
        }
        if (GameCanvas.isSaveMissing()) {
            // When isSaveMissing() is true, continue (1) and challenge (2) are left out. Otherwise
            // they are offered and the cursor starts on continue at index 1. Help (4) and more (7)
            // are never listed.
            this.menuTargets = new int[] { 0, 3, 5, 6 };
        }
        else {
            // The result of `loadData()` is not used here; it is called before the menu offers
            // continue and challenge.
            GameCanvas.loadData();
            this.menuTargets = new int[] { 0, 1, 2, 3, 5, 6 };
            // The cursor's start at index 1 points at continue, since `menuTargets[1]` is 1.
            this.menuIndex = 1;
        }
        // Role, enemy, quest and item tables are reparsed on every `load()` into `GameState`,
        // where other screens read them.
        GameState.textTable = GameUtil.parseStringMatrix(GameUtil.readResourceText("/game/role.txt"), "role", "roleEnd", "=");
        GameState.enemyStats = GameUtil.parseIntMatrix(GameUtil.readResourceText("/enemy/enemy.txt"), "enemy", "end", "=");
        final String questText;
        GameState.questNames = GameUtil.getLinesAfterPrefix(questText = GameUtil.readResourceText("/game/quest.txt"), "quest", "end", "=");
        GameState.itemNames = GameUtil.getLinesAfterPrefix(questText, "item", "end", "=");
        // The music path is the "main" value in `sound.txt`. The player is rebuilt on each load
        // and replaces any earlier one in `GameState`.
        final String value = GameUtil.getValue(GameUtil.readResourceText("/sound/sound.txt"), "main");
        GameState.music = new MusicPlayer(value, 0, -1);
    }
    
    /**
     * Same two-phase pattern as the about branch of `paint()`, reading `/help/help.txt`. The first
     * call only loads and the next one draws. It needs at least eight help images and one boxpath
     * set.
     */
    public final void paintHelp(final Graphics g) {
        if (this.helpImages == null) {
            this.unload();
            String text;
            String[] pathCodesAndFiles;
            if ((pathCodesAndFiles = GameUtil.getLinesAfterPrefix(text = GameUtil.readResourceText("/help/help.txt"), "help", "end", "=")) != null) {
                this.helpImages = new Image[pathCodesAndFiles.length];
                for (int i = 0; i < this.helpImages.length; ++i) {
                    this.helpImages[i] = GameUtil.loadImageFile(pathCodesAndFiles[i]);
                }
            }
            if ((this.strings = GameUtil.getLinesAfterPrefix(text, "boxpath", "end", "=")) != null) {
                this.imageGrid = new Image[this.strings.length][];
                for (int j = 0; j < this.imageGrid.length; ++j) {
                    this.imageGrid[j] = GameUtil.loadImageSequence(this.strings[j]);
                }
            }
            if ((this.helpLines = GameUtil.getLines(text, "string", "end")) != null) {
                String string = this.helpLines[0];
                for (int k = 1; k < this.helpLines.length; ++k) {
                    string = string + "\n" + this.helpLines[k];
                }
                this.helpLines = null;
                // The computed height is not kept; only the wrapped lines from `wrapText` are
                // stored for drawing.
                TextLayout.getWrappedHeight(string, TextLayout.smallFont, GameState.screenWidth - 40);
                this.wrappedHelpText = TextLayout.wrapText(string, TextLayout.smallFont, GameState.screenWidth - 40, " ,?!");
            }
        }
        else {
            // Same layout as the about page: header, corner pieces, a framed box, and wrapped
            // white text clipped below the header.
            g.drawImage(this.helpImages[0], 0, 0, 0);
            g.drawImage(this.helpImages[1], GameState.halfScreenWidth, 0, Graphics.TOP | Graphics.HCENTER);
            GraphicsUtil.drawImageClipped(this.helpImages[5], GameState.screenWidth - this.helpImages[5].getWidth(), GameState.screenHeight - this.helpImages[5].getHeight() / 3, this.helpImages[5].getWidth(), this.helpImages[5].getHeight() / 3, 0, this.helpImages[5].getHeight() / 3, g);
            g.drawImage(this.helpImages[6], GameState.screenWidth, GameState.screenHeight - this.helpImages[5].getHeight() / 3 + 3, Graphics.RIGHT | Graphics.BOTTOM);
            g.drawImage(this.helpImages[7], GameState.screenWidth - this.helpImages[5].getWidth() + 3, GameState.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            g.drawImage(this.helpImages[4], GameState.halfScreenWidth, this.helpImages[1].getHeight(), Graphics.TOP | Graphics.HCENTER);
            GraphicsUtil.drawNinePatchInt(this.imageGrid[0], 15, this.helpImages[1].getHeight() + this.helpImages[4].getHeight(), GameState.screenWidth - 30, GameState.screenHeight - this.helpImages[1].getHeight() - this.helpImages[4].getHeight() - this.helpImages[5].getHeight() / 2, g);
            g.setClip(0, this.helpImages[1].getHeight() + 20, GameState.screenWidth, GameState.screenHeight - this.helpImages[1].getHeight() - this.helpImages[2].getHeight() / 2 - 20);
            TextLayout.drawWrappedLines(g, this.wrappedHelpText, 25, this.helpImages[1].getHeight() + this.helpImages[4].getHeight() + 10, GameState.screenWidth - 50, TextLayout.smallFont, 16777215, 0, 0);
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        }
    }
    
    /**
     * Draws the sound question centred just above mid screen, with the left label bottom-left and
     * the right label bottom-right. It matches `keyPressed`, where -6 turns sound on and -7 turns
     * it off.
     */
    public static void paintSoundPrompt(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(16777215);
        g.setFont(GameUtil.outlineFont);
        g.drawString("是否开启声音？", GameState.halfScreenWidth, GameState.halfScreenHeight, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("是", 5, GameState.screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("否", GameState.screenWidth - 5, GameState.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
    }
    
    /**
     * Loads the images listed under "menu" in `mainmenu.txt` and creates the menu animation. The
     * title and menu draw `menuImages` 0, 2, 3, 4 and 7, so the list needs at least eight entries.
     */
    private void loadMenu() {
        if ((this.imagePaths = GameUtil.getLinesAfterPrefix(GameUtil.readResourceText("/menu/mainmenu.txt"), "menu", "menuEnd", "=")) != null) {
            this.menuImages = new Image[this.imagePaths.length];
            for (int i = 0; i < this.imagePaths.length; ++i) {
                this.menuImages[i] = GameUtil.loadImageFile(this.imagePaths[i]);
            }
        }
        this.menuSprite = GameUtil.createSprite(true, "/menu/xingdh.ani", "/menu/", (byte) 0, 0, GameState.halfScreenWidth, 0);
    }
    
    /**
     * Loads the role screen: images under "menu", one row of info paragraphs per role under "inf",
     * and one sprite per role. The `roleIndex` toggle in `keyPressed` assumes exactly two sprites
     * and two info rows.
     */
    private void loadRoleMenu() {
        final String text;
        final String[] pathCodesAndFiles = GameUtil.getLinesAfterPrefix(text = GameUtil.readResourceText("/menu/rolemenu.txt"), "menu", "menuEnd", "=");
        this.roleInfo = GameUtil.parseStringMatrix(text, "inf", "end", "=");
        if (pathCodesAndFiles != null) {
            this.roleImages = new Image[pathCodesAndFiles.length];
            for (int i = 0; i < this.roleImages.length; ++i) {
                this.roleImages[i] = GameUtil.loadImageFile(pathCodesAndFiles[i]);
            }
        }
        this.roleSprites = new AnimatedSprite2[] { new AnimatedSprite2("/sprite/npc001.ani", "/sprite/"), new AnimatedSprite2("/sprite/npc002.ani", "/sprite/") };
        this.roleIndex = 0;
        this.scrollY = 0;
        this.updateScrollLimit();
    }
    
    /**
     * Sums the wrapped height of each paragraph of the current role at `screenWidth - 40`, the
     * same width `paint()` wraps to, then adds the 80 px window height. For example, paragraphs 48
     * and 32 px high give 160: at `scrollY` 160 the text's bottom sits at mid screen, just out of
     * the window, before `scrollY` resets to 0.
     */
    private void updateScrollLimit() {
        this.scrollMax = 0;
        for (int i = 0; i < this.roleInfo[this.roleIndex].length; ++i) {
            this.scrollMax += TextLayout.getWrappedHeight(this.roleInfo[this.roleIndex][i], TextLayout.smallFont, GameState.screenWidth - 40);
        }
        this.scrollMax += 80;
    }
    
    /**
     * Title and main menu images, null while another state's assets are loaded.
     */
    private Image[] menuImages;
    /**
     * Cursor position in `menuTargets`, not a state value.
     */
    private int menuIndex;
    /**
     * Current front-end state: 1 continue, 2 challenge, 3 sound prompt, 4 help, 5 about, 6 quit, 7
     * more, 8 main menu, 9 role select, 10 title, 11 intro. 0 is only a menu target that is
     * remapped to 9.
     */
    private int state;
    /**
     * State values the menu offers, in display order, set by `load()` according to
     * `isSaveMissing()`.
     */
    private int[] menuTargets;
    /**
     * Row count of the menu label strip image; each row's height is that image's height divided by
     * this.
     */
    private int menuRows;
    private AnimatedSprite2 menuSprite;
    /**
     * Outward slide of two role screen images, bouncing between 0 and 10.
     */
    private int bobOffset;
    private int bobStep;
    /**
     * Shared by the help and about pages; non-null means the current page has finished loading.
     */
    private Image[] helpImages;
    /**
     * Raw text lines, kept only until they are joined and wrapped.
     */
    private String[] helpLines;
    private String[] wrappedHelpText;
    private Image[] roleImages;
    private AnimatedSprite2[] roleSprites;
    /**
     * Selected role, 0 or 1; copied to `GameState.roleIndex` when a new game starts.
     */
    private byte roleIndex;
    /**
     * Info paragraphs per role, indexed `[roleIndex][paragraph]`.
     */
    private String[][] roleInfo;
    /**
     * Upward scroll of the role text in pixels, 0 to just past `scrollMax`.
     */
    private int scrollY;
    private int scrollMax;
    /**
     * The four intro actors: index 0 attacks, and indices 1 to 3 are removed from `battleLayer`
     * one by one as their exits finish.
     */
    private Actor[] battleSprites;
    private SpriteLayer battleLayer;
    private BattleScreen battleScene;
    /**
     * Step of the intro script, 0 to 11. Step 11 is the closing blinds, reached normally or by the
     * skip key.
     */
    private int battleStep;
    private Image battleEffectImage;
}
