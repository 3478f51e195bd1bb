package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Repaints the canvas five times, one second apart, then ends.
 */
final class RepaintThread extends Thread
{
    private final GameCanvas screen;

    RepaintThread(GameCanvas gamescreen)
    {
        screen = gamescreen;
    }

    public final void run()
    {
        if(screen == null)
            return;
        for(int i = 0; i < 5; i++)
        {
            ((Canvas) (screen)).repaint();
            try
            {
                // Interrupts are ignored, so all five repaints still happen.
                Thread.sleep(1000L);
            }
            catch(InterruptedException ignored)
            {
            }
        }
    }
}
