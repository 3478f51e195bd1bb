package unnamed;

/**
 * A plain holder. The constructor leaves every field at its default, with both arrays null.
 */
public final class LevelInfo {
	public short index;
	public byte id;
	public String[] names;
	public short[] values;
	
	public LevelInfo() {
		
	}
}
