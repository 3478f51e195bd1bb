/*
 * Passes the source region, transform, destination and anchor unchanged to Graphics.drawRegion,
 * giving callers one static drawing point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RegionDrawer
{
    public static void drawRegion(Graphics g, Image src,
                                  int x_src, int y_src, 
                                  int width, int height,
                                  int transform, 
                                  int x_dest, int y_dest,
                                  int anchor)
    {
        g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
    }
}
