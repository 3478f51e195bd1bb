/*
 * Game-over screen. paint fills the screen black and draws one white, horizontally centred line of
 * text whose bottom sits at the screen's middle, while update, keys, loading and unloading do
 * nothing.
 */
package Main;

import javax.microedition.lcdui.Graphics;

import unnamed.GameState;
import unnamed.TextLayout;

public final class GameOverScreen extends Screen{
    
    public GameOverScreen(GameCanvas game){
        this.game = game;
    }
    
    public final void paint(Graphics g){
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0xffffff);
        g.setFont(TextLayout.mediumFont);
        g.drawString("G A M E   O V E R", GameState.halfScreenWidth, GameState.halfScreenHeight, Graphics.HCENTER|Graphics.BOTTOM);
    }
    public final void update(){}
    
    public final void keyPressed(int keyCode){}
    public final void keyReleased(int keyCode){}
       
    public final void unload(){}
    public final void load(){}
}
