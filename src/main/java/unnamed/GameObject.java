/*
 * Holds one map object drawn either as a static image or as an animated sprite, placed in world
 * coordinates and drawn relative to the battle screen's map view. The image constructor sets mode
 * 1 and the animation constructor sets mode 0, and draw switches on mode to pick a path. In mode 0
 * each draw call also advances the frame of the current state. State 2 plays once, then clears
 * bounds, and while it plays the screen's first effect animation is drawn at the object's
 * position. release drops both references, so draw must not be called after it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameObject {
    public int x;
    public int y;
    private AnimatedSprite2 animation;
    private Image image;
    public int frame;
    public byte state;
    public byte mode;
    /**
     * Null means the object has no box; the image constructor instead gives an empty Rect when no
     * rect is passed.
     */
    public Rect bounds;
    public Rect currentBox;
    private boolean paused = false;
    private Main.BattleScreen game;

    public GameObject(Image image, int[] rect, int x, int y, Main.BattleScreen game) {
    	this.game = game;
        this.image = image;
        this.mode = 1;
        this.x = x;
        this.y = y;
        if (rect != null) {
            this.bounds = new Rect(rect[0], rect[1], rect[2], rect[3]);
        } else {
            this.bounds = new Rect();
        }
    }

    public GameObject(AnimatedSprite2 animation, int[] rect, int x, int y, Main.BattleScreen game) {
    	this.game = game;
        this.animation = animation;
        this.animation.setAnim((byte) 0);
        this.state = 0;
        this.frame = 0;
        this.mode = 0;
        this.x = x;
        this.y = y;
        if (rect != null) {
            this.bounds = new Rect(rect[0], rect[1], rect[2], rect[3]);
        } else {
            this.bounds = null;
        }
    }

    public final void release() {
        if (this.animation != null) {
            this.animation = null;
        }

        if (this.image != null) {
            this.image = null;
        }

    }

    public final void draw(Graphics graphics) {
        switch (this.mode) {
            case 0:
                // The box comes from the frame set at the end of the previous call, before setAnim
                // changes anything.
                this.currentBox = this.animation.getFrameRect();
                this.animation.setPosition(this.x - this.game.mapView.viewX, this.y - this.game.mapView.viewY);
                this.animation.setAnim(this.state);
                this.animation.paint(graphics);
                // the destroy animation stops on its last frame
                boolean finished = false;
                // With a four-frame state 2 the object stops once frame is 3: frame no longer
                // advances, and bounds is set to null on every later call.
                if (this.mode == 0 && this.state == 2 && this.frame == this.animation.getFrameCount(this.state) - 1) {
                    finished = true;
                    this.bounds = null;
                }

                if (!finished) {
                    // Other states loop: with four frames, frame runs 0, 1, 2, 3 and then wraps to
                    // 0.
                    if (this.frame < this.animation.getFrameCount(this.state) - 1) {
                        ++this.frame;
                    } else {
                        this.frame = 0;
                    }

                    this.animation.setFrame(this.frame);
                    if (this.state == 2) {
                        if (this.game.player.kind != 2 && this.game.player.kind != 3) {
                            if (this.game.player.kind != 0 && this.game.player.kind != 1) {
                                this.game.effectAnims[0].setAnim((byte) 1);
                            } else {
                                this.game.effectAnims[0].setAnim((byte) 1);
                            }
                        } else {
                            this.game.effectAnims[0].setAnim((byte) 0);
                        }

                        this.game.effectAnims[0].setPosition(this.x, this.y);
                        this.game.effectAnims[0].paint(graphics);
                        // The effect advances only until its last frame and then holds there.
                        if (this.game.effectAnims[0].getFrameIndex() < this.game.effectAnims[0].getFrameCount(this.game.effectAnims[0].animIndex) - 1) {
                            this.game.effectAnims[0].nextFrame();
                        }
                    }
                }
                break;
            case 1:
                graphics.drawImage(this.image, this.x - this.game.mapView.viewX, this.y - this.game.mapView.viewY, 0);
        }
    }
}
