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
		byte oldFrame = this.frame;
		this.frame = (byte) (this.frame + 1);
		// past the last frame, wrap back to frame 1 or 0
		if (this.frame >= ((Object[]) null).length) {
			if (this.frame >= 2) {
				this.frame = (byte) 1;
			}else {
				this.frame = (byte) 0;
			}
		}
		if (oldFrame != this.frame) {
		}
	}

	public void paint(Graphics gfx) {
		if (this.visible) {
			int spriteX = this.posX;
			int spriteY = this.posY;

			// The source cell is column × width, row × height. Transform 0 is TRANS_NONE, and
			// anchor 33 (BOTTOM|HCENTER) makes posX, posY the sprite's bottom centre.
			gfx.drawRegion(null, this.column * this.width, this.row * this.height, this.width, this.height, 0, spriteX, spriteY, 33);
		}
	}
}
