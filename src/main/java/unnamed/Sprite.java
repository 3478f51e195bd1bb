/*
 * Base for drawable objects, giving position, size, visibility and layer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
   public int posX;
   public int posY;
   public short width;
   public short height;
   public boolean visible = true;
   public byte layer;

   public abstract void paint(Graphics g);

   public final void setPosition(int x, int y) {
      // Coordinates are narrowed to short, so 40000 becomes -25536.
      this.posX = (short)x;
      this.posY = (short)y;
   }
}
