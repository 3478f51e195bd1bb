/*
 * Holds a tile map's sizes and tile tables, and offers two lookups: getImage maps an image key to
 * its image, and findRow finds a region by its first value.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class TileMapData {
    public short mapWidth;
    public short mapHeight;
    public byte tileWidth;
    public byte tileHeight;
    public byte[] tileIds;
    public byte[] imageKeys;
    public String[] labels;
    public Image[] images;
    public short[][] regions;
    public short[] oversizedCells;
    public short[][] regionLayers;
    public Rect[][] blocks;
    public short[][] zones;

    /**
     * Searches imageKeys for key i and returns the image at the same position; when no key
     * matches, images[0] is returned.
     */
    public final Image getImage(int i) {
        int imageIndex = 0;
        int tCount = this.imageKeys.length;
        for (int i1 = 0; i1 < tCount; i1++) {
            byte imageK = this.imageKeys[i1];
            if (imageK == i) {
                imageIndex = i1;
                break;
            }
        }
        return images[imageIndex];
    }

    /**
     * Returns the first region whose element 0 equals i, or null when none does.
     */
    public final short[] findRow(int i) {
        int length = this.regions.length;
        for (int i1 = 0; i1 < length; i1++) {
            short[] region = this.regions[i1];
            if (region[0] == i) {
                return region;
            }
        }
        return null;
    }
}
