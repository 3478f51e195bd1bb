/*
 * Full-screen notice canvas. paint fills the background, draws the header, and wraps two fixed
 * messages to the screen width. It centres each line horizontally, then draws the stored message
 * in brackets and a label in the bottom-right corner. A key press switches the Display back to the
 * screen passed to the constructor, so both must be supplied at construction. Layout sizes come
 * from UiRenderer's static fields.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ResultCanvas extends Canvas {
   // 成绩上传提示Canvas

   private Display display;
   /**
    * The screen shown again when the user leaves this canvas.
    */
   private Displayable returnScreen;
   private String message;


   
   public ResultCanvas(Display disp, Displayable displayable, String message) {
      this.display = disp;
      this.returnScreen = displayable;
      this.message = message;
   }

   protected final void paint(Graphics g) {
      // 绘制分数上传页面的界面
      this.setFullScreenMode(true);
      g.setFont(UiRenderer.smallFont);
      g.setColor(539516);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      UiRenderer.drawLogoHeader(g);
      String text = "游戏成绩上传中，请继续游戏！";
      // The wrap width leaves a margin equal to the pixel width of two sample characters.
      String[] uploadLines = UiRenderer.splitToWidth(text, this.getWidth() - UiRenderer.smallFont.stringWidth("北京"));
      text = "更多玩家内容点击菜单";
      String[] menuLines = UiRenderer.splitToWidth(text, this.getWidth() - UiRenderer.smallFont.stringWidth("北京"));
      // The first block is centred vertically from its own line count times itemHeight. The lines
      // below it only push y further down.
      int y = (this.getHeight() - UiRenderer.itemHeight * uploadLines.length) / 2;

      UiRenderer.drawLineImage(g, y - UiRenderer.rowHeight);

      for(int i = 0; i < uploadLines.length; ++i) {
         g.setColor(16777215);
         int x = (this.getWidth() - UiRenderer.measureText(g, uploadLines[i])) / 2;
         g.drawString(uploadLines[i], x, y, 0);
         y += UiRenderer.rowHeight;
      }

      for(int i = 0; i < menuLines.length; ++i) {
         g.setColor(16777215);
         int x = (this.getWidth() - UiRenderer.measureText(g, menuLines[i])) / 2;
         g.drawString(menuLines[i], x, y, 0);
         y += UiRenderer.rowHeight;
      }

      // Drawn in yellow (0xFFFF00), directly below the last wrapped line.
      String bracketed = "【" + this.message + "】";
      g.setColor(16776960);
      int bracketedX = (this.getWidth() - UiRenderer.measureText(g, bracketed)) / 2;
      g.drawString(bracketed, bracketedX, y, 0);
      UiRenderer.drawLineImage(g, y + UiRenderer.itemHeight);
      g.setColor(16777215);
      String backLabel = "返回游戏";
      // Right-aligned by subtracting the measured width, one rowHeight above the bottom edge.
      g.drawString(backLabel, this.getWidth() - UiRenderer.measureText(g, backLabel), this.getHeight() - UiRenderer.rowHeight, 0);
   }

   public final void keyPressed(int keyCode) {
      // Only key codes -22 and -7 leave the canvas. Other keys are ignored.
      if(keyCode == -22 || keyCode == -7) {
         this.display.setCurrent(this.returnScreen);
      }

   }
}
