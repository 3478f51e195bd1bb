package unnamed;

/**
 * Maps a device key code to the codes the screens switch on: up -1, down -2, left -3, right -4,
 * fire -5, left soft -6, right soft -7. The number keys 2, 8, 4, 6 and 5 act as the arrows and
 * fire; any other code is returned as it is.
 */
public final class KeyMapper {

	public static int mapKey(int keyCode) {
		switch (keyCode) {
		case 50:
			return -1;
		case 56:
			return -2;
		case 52:
			return -3;
		case 54:
			return -4;
		case 53:
			return -5;
		default:
			return keyCode;
		}
	}
}
