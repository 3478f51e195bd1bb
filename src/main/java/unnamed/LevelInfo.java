/*
 * Holds a level's npc, id, script lines and area as public fields.
 */
package unnamed;

public final class LevelInfo {
	public short npc;
	public byte id;
	public String[] script;
	public short[] area;
	
	public LevelInfo() {
		
	}
}
