/*
 * Carries an area as x, y, width and height plus a type byte; the five-argument constructor chains
 * to the four-argument one for the shared assignments.
 */
package unnamed;

/**
 * A plain rectangle with a type byte; the empty constructor leaves every field at zero.
 */
public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;
	public byte type;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rect(int x, int y, int width, int height, byte type) {
		this(x, y, width, height);
		this.type = type;
	}
}
