/*
 * Builds a TileMapData from a binary map resource. load reads the whole resource into a static
 * buffer, and each read method then finds its section by scanning for a 0xFF byte followed by a
 * section id and decodes from the byte after it. A section whose marker is absent is skipped,
 * leaving those fields unset. Order matters: readHeader sets the tile size and readSprites sets
 * wideIndices, and readRegions uses both. Because the buffer, the flag and the oversized list are
 * static, only one load may run at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class LevelLoader
{
	/**
	 * Set only during load and cleared at its end.
	 */
	private static byte[] mapBytes;
	
	// entries of the first region layer whose size exceeds the tile size
	private static Vector oversizedEntries = null;
	// row indices are stored as shorts instead of bytes
	private static boolean wideIndices = false;
	
	public static TileMapData load(String file) {
		try {
			TileMapData data = new TileMapData();
			
			// readResource returns null on any read error, which becomes an exception here.
			if (( mapBytes = readResource(file)) == null) {
				throw new Exception("读取地图数据失败");
			}
			oversizedEntries = new Vector(15);
			
			readHeader(data);
			
			readStrings(data);

			readSprites(data);
			readRegions(data);
			readZones(data);
			readBlocks(data);
			
			// Dropping the buffer and list afterwards lets the collector reclaim the raw bytes.
			mapBytes = null;
			oversizedEntries.removeAllElements();
			oversizedEntries = null;
			
			System.gc();
			return data;
		} catch (Throwable t) {
			// Any Throwable, checked or not, leaves load unchanged through rethrow, so callers
			// need no throws clause.
			throw rethrow(t);
		}
	}
	
	private static void readHeader(TileMapData data) throws IOException {
		DataInputStream stream = null;
		int headerPos = -1;	
		int tileIdPos = -1;	
		
		headerPos = findMarker(1, mapBytes);
		tileIdPos = findMarker(12, mapBytes);
		
		try {
			if (headerPos >= 0) {
				// Values are big-endian, as DataInputStream reads them: two shorts for map width
				// and height, then one signed byte each for tile width and height.
				stream = new DataInputStream(new ByteArrayInputStream(mapBytes, headerPos + 1, mapBytes.length - headerPos - 1));
				data.mapWidth = stream.readShort();
				data.mapHeight = stream.readShort();
				data.tileWidth = stream.readByte();
				data.tileHeight = stream.readByte();
				stream.close();
				stream = null;
			}
			if (tileIdPos >= 0) {
				stream = new DataInputStream(new ByteArrayInputStream(mapBytes, tileIdPos + 1, mapBytes.length - tileIdPos - 1));
				// The mask turns the signed byte into a count from 0 to 255; a zero count leaves
				// tileIds unset.
				int count = stream.readByte() & 0xFF;
				if (count > 0) {
					data.tileIds = new byte[count];
					for (int i = 0; i < count; i++) {
						data.tileIds[i] = stream.readByte();
					}
				}
				stream.close();
			}
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void readStrings(TileMapData data) throws IOException {
		DataInputStream stream = null;
		int stringsPos = -1;
		
		stringsPos = findMarker(2, mapBytes);
		try {
			if (stringsPos >= 0) {
				stream = new DataInputStream(new ByteArrayInputStream(mapBytes, stringsPos + 1, mapBytes.length - stringsPos - 1));
				int count = stream.readByte() & 0xFF;
				// imageKeys is always allocated, even with zero length, while labels exists only
				// when count is above zero; each entry is a key byte followed by a modified-UTF-8
				// string.
				data.imageKeys = new byte[count];
				if (count > 0)
					data.labels = new String[count];
				for (int i = 0; i < count; i++) {
					data.imageKeys[i] = stream.readByte();
					data.labels[i] = stream.readUTF();
				}
			}
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void readSprites(TileMapData data) throws IOException {
		int spritesPos = -1;
		DataInputStream stream = null;
		
		spritesPos = findMarker(3, mapBytes);
		if (spritesPos >= 0) {
			stream = new DataInputStream(new ByteArrayInputStream(mapBytes, spritesPos + 1, mapBytes.length - spritesPos - 1));
			int count = stream.readShort();
			// This flag chooses short or byte indices here and in readRegions.
			wideIndices = stream.readBoolean();
			System.out.println(count + "  " + wideIndices);
			// Each row holds eight shorts: the index, a byte, four shorts and two bytes; single
			// bytes are sign-extended, so a stored 0xFF becomes -1.
			data.regions = new short[count][8];
			for (int i = 0; i < count; i++) {
				if (wideIndices)
					data.regions[i][0] = stream.readShort();
				else {
					data.regions[i][0] = stream.readByte();
				}
				
				data.regions[i][1] = stream.readByte();
				data.regions[i][2] = stream.readShort();
				data.regions[i][3] = stream.readShort();
				data.regions[i][4] = stream.readShort();
				data.regions[i][5] = stream.readShort();
				data.regions[i][6] = stream.readByte();
				data.regions[i][7] = stream.readByte();
			}
		}
	}
	
	// true when the row is larger than a single tile
	private static boolean isOutOfRange(TileMapData data, int index) {
		// Columns 4 and 5 are compared with the tile size; with 16 by 16 tiles, a row of width 24
		// counts as out of range.
		short[] entry = data.findRow(index);
		return entry[4] > data.tileWidth || entry[5] > data.tileHeight;
	}
	
	private static void storeVector(TileMapData data, Vector vector) {
		if (vector.size() == 0) {
			return;
		}
		short[] indices = new short[vector.size()];
		int length = indices.length;
		for (int i = 0; i < length; i++) {
			// The vector holds decimal strings, so each is parsed back. The result is a flat list
			// of type, flag, index triples. oversizedCells is left untouched when the vector is empty.
			indices[i] = Short.parseShort((String)vector.elementAt(i));
		}
		data.oversizedCells = indices;
	}
	
	private static void readRegions(TileMapData data) throws IOException {
		int regionsPos = -1;
		DataInputStream stream = null;
		
		regionsPos = findMarker(7, mapBytes);
		try {
			if (regionsPos >= 0) {
				stream = new DataInputStream(new ByteArrayInputStream(mapBytes, regionsPos + 1, mapBytes.length - regionsPos - 1));
				int layerCount = stream.readByte() & 0xFF;
				data.regionLayers = new short[layerCount][];
				for (int layer = 0; layer < layerCount; layer++) {
					short cellCount = stream.readShort();
					// Each cell fills three slots: type, flag, then an index of two bytes or one,
					// as set by wideIndices.
					data.regionLayers[layer] = new short[cellCount * 3];
					for (int idx = 0; idx < cellCount * 3; idx = idx + 3) {
						byte type = stream.readByte();
						byte flag = stream.readByte();
						short index = 0;
						if (wideIndices) {
							index = stream.readShort();
						} else {
							index = stream.readByte();
						}

						data.regionLayers[layer][idx] = type;
						data.regionLayers[layer][idx + 1] = flag;
						data.regionLayers[layer][idx + 2] = index;
						// Only layer 0 is checked: an oversized cell is copied to oversizedEntries
						// as three strings, and its index in the layer is set to 0.
						if (layer == 0) {
							if (isOutOfRange(data, index)) {
								oversizedEntries.addElement(type+"");
								oversizedEntries.addElement(flag+"");
								oversizedEntries.addElement(index+"");
								data.regionLayers[layer][idx + 2] = 0;
							}
						}
					}
				}
				// Runs once after all layers, so oversizedCells lists every oversized cell of
				// layer 0 in reading order.
				storeVector(data, oversizedEntries);
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void readBlocks(TileMapData data) throws IOException {
		int blocksPos = -1;
		DataInputStream stream = null;
		
		blocksPos = findMarker(11, mapBytes);
		try {
			if (blocksPos >= 0) {
				stream = new DataInputStream(new ByteArrayInputStream(mapBytes, blocksPos + 1, mapBytes.length - blocksPos - 1));
				int layerCount = stream.readByte() & 0xFF;
				data.blocks = new Rect[layerCount][];
				for (int layer = 0; layer < layerCount; layer++) {
					short count = stream.readShort();
					data.blocks[layer] = new Rect[count];
					for (int idx = 0; idx < count; idx++) {
						// Arguments are evaluated left to right, so the four shorts and the byte
						// fill the Rect in stream order.
						data.blocks[layer][idx] = new Rect(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readByte());
					}
				}
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void readZones(TileMapData data) {
		int zonePos = -1;
		DataInputStream stream = null;
		
		zonePos = findMarker(9, mapBytes);
		try {
			if (zonePos >= 0) {
				ByteArrayInputStream byteStream = new ByteArrayInputStream(mapBytes, zonePos + 1, mapBytes.length - zonePos - 1);
				stream = new DataInputStream(byteStream);
				int layerCount = stream.readByte() & 0xFF;
				data.zones = new short[layerCount][];
				for (int layerIdx = 0; layerIdx < layerCount; layerIdx++) {
					short cellCount = stream.readShort();
					// Unlike regions, every value here is one signed byte widened to a short,
					// cellCount times three per layer.
					data.zones[layerIdx] = new short[cellCount * 3];
					for (int idx = 0; idx < cellCount * 3; idx++) {
						data.zones[layerIdx][idx] = stream.readByte();
					}
				}
				stream.close();
				byteStream.close();
				stream = null;
			}
		}
		catch (Exception e) {
			// Any read error is replaced by an exception with a fixed message; the original
			// exception is not attached.
			throw rethrow(new Exception("读取区域层出错"));
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// returns the position of the id byte that follows a 0xFF marker, or -1
	private static int findMarker(int markerVal, byte[] data) {
		int pos = -1;
		byte[] marker = new byte[2];
		int markerLen = 0;
		// A two-byte window slides over the whole array and the first matching pair wins. Example:
		// for bytes 7, -1, 3 and markerVal 3 this returns 2, and the section is read from index 3.
		for (int i = 0; data != null && i < data.length; i++) {
			byte curByte = data[i];
			if (markerLen <= 1) {
				marker[markerLen] = curByte;
				markerLen++;
			} else {
				marker[0] = marker[1];
				marker[1] = curByte;
			}
			
			if (marker[0] == -1 && marker[1] == markerVal) {
				pos = i;
				break;
			}
		}
		
		return pos;
	}
	
	private static byte[] readResource(String file) {
		byte[] values = null;
		
		try {
			InputStream stream = "".getClass().getResourceAsStream(file);
			// When available reports a size, the array is read in full. Otherwise the stream is
			// copied in 256-byte chunks until end of stream.
			int avail = stream.available();
			if (avail > 0) {
				values = new byte[avail];
				new DataInputStream(stream).readFully(values);
			} else {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream(256);
				byte[] tempBuf = new byte[256];
				int read;
				while ((read = stream.read(tempBuf)) != -1) {
					byteStream.write(tempBuf, 0, read);
				}
				values = byteStream.toByteArray();
			}
			stream.close();
		}
		catch (Exception e) {
			// A missing resource (null stream) or a short read ends here, and load reports it.
			e.printStackTrace();
			values = null;
		}
		return values;
	}
	
	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the Throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}
	
}
