package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite extends Sprite {

	public byte frameX;

	private byte frame;

	private byte column;

	private byte row;

	public AnimatedSprite() {
	}

	public AnimatedSprite(int x, int y) {
	}

	public void setFrame(int newFrame) {
		// The cast to byte wraps values above 127 to negative.
		this.frame = (byte) newFrame;
	}

	public void nextFrame() {
		this.frame = (byte) (this.frame + 1);
		// past the last frame, wrap back to frame 1 or 0
		if (this.frame >= ((Object[]) null).length) {
			if (this.frame >= 2) {
				this.frame = 1;
			}else {
				this.frame = 0;
			}
		}
	}

	public void paint(Graphics gfx) {
		if (this.visible) {
			// The source cell is column × width, row × height, and posX, posY is the sprite's
			// bottom centre.
			gfx.drawRegion(null, this.column * this.width, this.row * this.height, this.width, this.height, javax.microedition.lcdui.game.Sprite.TRANS_NONE, this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
