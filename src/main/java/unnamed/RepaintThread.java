/*
 * Repaints the canvas five times about one second apart and then ends. An interrupt only cuts a
 * pause short, and a null canvas exits at once.
 */
package unnamed;

final class RepaintThread extends Thread
{
    private final GameCanvas canvas;

    RepaintThread(GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    public final void run()
    {
        if(canvas == null)
            return;
        for(int i = 0; i < 5; i++)
        {
            canvas.repaint();
            try
            {
                Thread.sleep(1000L);
            }
            catch(InterruptedException ignored)
            {
            }
        }
    }
}
