/*
 * Translates keypad codes with one static switch, so screens compare arrows and fire against
 * negative codes only; other number keys, which screens test directly, pass through unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Maps a device key code to the codes the screens switch on: up -1, down -2, left -3, right -4,
 * fire -5, left soft -6, right soft -7. The number keys 2, 8, 4, 6 and 5 act as the arrows and
 * fire; any other code is returned as it is.
 */
public final class KeyMapper {

	public static int mapKey(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_NUM2:
			return -1;
		case Canvas.KEY_NUM8:
			return -2;
		case Canvas.KEY_NUM4:
			return -3;
		case Canvas.KEY_NUM6:
			return -4;
		case Canvas.KEY_NUM5:
			return -5;
		default:
			return keyCode;
		}
	}
}
