/*
 * Draws one frame of a sprite sheet at the sprite's position and steps through its animations and
 * frames. animIndex picks a row of the sheet and frameIndex a frame in that row, and paint, the
 * rect getters and the frame methods all read these two fields. The sheet comes from the second
 * constructor or from setSpriteData. Every method except paint reads it without a null check, so
 * it must be set before any of them is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite2 extends AnimatedSprite {
   private SpriteSheet spriteData;
   public int animIndex;
   private short frameIndex;
   /**
    * Holds the box returned by the most recent getFrameRect call.
    */
   private short[] frameBox;

   public AnimatedSprite2() {
      super(0, 0);
      frameX = 0;
   }

   public AnimatedSprite2(String dataPath, String imagePath) {
      this.spriteData = new SpriteSheet(dataPath);
      this.spriteData.loadImages(imagePath);
   }

   public final void paint(Graphics graphics) {
      if(this.spriteData != null) {
         this.spriteData.drawTile(graphics, this.animIndex, this.frameIndex, (short)this.posX, (short)this.posY);
      }

   }


   public final Rect getFrameRect() {
      // Box kind 0 is used here and kind 1 in getHitRect. A null box from the sheet gives a null
      // Rect.
      this.frameBox = this.spriteData.getHitBox(this.animIndex, this.frameIndex, 0, 0, 0);
      return this.frameBox != null?new Rect(this.frameBox[0], this.frameBox[1], this.frameBox[2], this.frameBox[3]):null;
   }

   public final Rect getHitRect() {
      short[] box = this.spriteData.getHitBox(this.animIndex, this.frameIndex, 0, 0, 1);
      return box != null?new Rect(box[0], box[1], box[2], box[3]):null;
   }


   public final int getFrameCount(int anim) {
      return this.spriteData.rowLength[anim];
   }


   public final int getAnimCount() {
      return this.spriteData.rowStart.length;
   }

   public final void setAnim(byte anim) {
      int count = this.getAnimCount();
      // An index past the last row is ignored. frameIndex is not reset, so it must still fit the
      // new row.
      if(anim <= count - 1) {
         this.animIndex = anim;
      }

   }


   public final void nextFrame() {
      int count = this.getFrameCount(this.animIndex);
      int next = this.frameIndex + 1;
      // Wraps back to the first frame: with 4 frames, frame 3 steps to 0.
      if(next >= count) {
         next = 0;
      }
      this.frameIndex = (short)next;
   }


   public final void setFrame(int frame) {
      int count = this.getFrameCount(this.animIndex);
      // An out-of-range frame is only logged, and the current frame is kept.
      if(frame <= count - 1) {
         this.frameIndex = (short)frame;
      } else {
         System.out.println("动画" + this.spriteData.name + "帧越界");
      }

   }


   public final void setSpriteData(SpriteSheet sheet) {
      this.spriteData = sheet;
   }



   /**
    * This sets the sheet's mirrored flag, so every sprite holding the same sheet sees the change.
    */
   public final void setMirrored(boolean mirrored) {
      this.spriteData.mirrored = mirrored;

   }


   public final short getFrameIndex() {
      return this.frameIndex;
   }
}
