/*
 * Sizes the map in pixels on construction and loads one image per label. paint draws layer 0 and
 * the oversized cells, paintOverlay draws the rest, and both go through paintCells, which skips
 * cells off the view. scrollTo sets the view offset that paintCells subtracts, and catchCollision
 * tests a rectangle against every block list in order. After release, or if images were never
 * loaded, both paint methods draw nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The view of one map from LevelLoader. Layer cells are column, row, region id; layer 0 and the
 * oversized cells are drawn under the sprites, the other layers over them. width and height are
 * the map size in pixels, viewX and viewY the top-left corner of the view on the map.
 */
public final class TileMap {
	public int width;
	public int height;
	public int viewX;
	public int viewY;
	public int viewWidth = GameState.screenWidth;
	public int viewHeight = GameState.screenHeight;
	private TileMapData data;

	/**
	 * Image labels are read from dir; with loadImages false only the map data is kept.
	 */
	public TileMap(String path, String dir, boolean loadImages) {
		data = LevelLoader.load(path);
		// Pixel size comes from tile counts: 30 columns of 16 px tiles give a width of 480.
		width = data.mapWidth * data.tileWidth;
		height = data.mapHeight * data.tileHeight;
		if (loadImages && data.labels != null) {
			data.images = new Image[data.labels.length];
			for (int i = 0; i < data.labels.length; i++) {
				data.images[i] = GameUtil.loadImageFile(dir + data.labels[i]);
			}
		}
	}

	public final void paint(Graphics g) {
		if (data.regionLayers != null) {
			paintCells(g, data.regionLayers[0]);
		}
		if (data.oversizedCells != null) {
			paintCells(g, data.oversizedCells);
		}
	}

	public final void paintOverlay(Graphics g) {
		for (int i = 1; data.regionLayers != null && i < data.regionLayers.length; i++) {
			paintCells(g, data.regionLayers[i]);
		}
	}

	private void paintCells(Graphics g, short[] cells) {
		if (data.images == null) {
			return;
		}
		for (int i = 0; i < cells.length; i += 3) {
			// A region row gives the image index at 1, the source x and y at 2 and 3, and the
			// drawn size at 4 and 5.
			short[] region = data.findRow(cells[i + 2]);
			int x = cells[i] * data.tileWidth - viewX;
			int y = cells[i + 1] * data.tileHeight - viewY;
			// Cells with no region, or lying wholly outside the view, are skipped.
			if (region == null || x >= viewWidth || y >= viewHeight || x + region[4] <= 0 || y + region[5] <= 0) {
				continue;
			}
			g.drawRegion(data.getImage(region[1]), region[2], region[3], region[4], region[5], javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Keeps the view inside the map with (x, y) at its centre where it can.
	 */
	public final void scrollTo(int x, int y) {
		// With a 480 px map and a 240 px view, x 400 gives min(280, 240) = 240 and x 50 gives -70,
		// clamped to 0; a map smaller than the view also pins it at 0.
		viewX = Math.max(0, Math.min(x - viewWidth / 2, width - viewWidth));
		viewY = Math.max(0, Math.min(y - viewHeight / 2, height - viewHeight));
	}

	/**
	 * Returns the first collision block that r overlaps, or null.
	 */
	public final Rect catchCollision(Rect r) {
		for (int i = 0; data.blocks != null && i < data.blocks.length; i++) {
			for (int j = 0; j < data.blocks[i].length; j++) {
				if (GameUtil.intersects(r, data.blocks[i][j])) {
					return data.blocks[i][j];
				}
			}
		}
		return null;
	}

	public final void release() {
		data.images = null;
	}
}
