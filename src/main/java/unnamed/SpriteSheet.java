/*
 * Reads a binary sprite description through ResourceImage and draws animation frames assembled
 * from image parts. parseData walks a list of tagged blocks and hands each to a parser that fills
 * parallel arrays: rows of frames, frame-to-group indices, part groups with their offsets and clip
 * boxes, and source regions inside images. Image file names come from their own block. loadImages
 * must run after loading to turn those names into Image objects before drawTile can draw from
 * them. drawTile and getHitBox both resolve a row and frame to a group through rowStart and
 * tileIds, then read that group's parts or clip boxes; mirrored flips the result horizontally.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵表工具类，用于加载和管理游戏中的精灵图集。
 * 支持从二进制资源文件中读取和解析精灵表数据。
 */
public final class SpriteSheet {
    
    /** 資源圖像加載器，用于读取二进制资源文件 */
    private ResourceImage reader;

    //多张图片

    /** 图像名称数组 */
    private String[] imageNames;
    
    /** 图像对象数组 */
    private Image[] images;
    
    /** 图像数量 */
    private byte imageCount;


    //多图片
    
    /** 部件图像对象数组 */
    private Image[] partImages;
    
    /** 是否使用部件图像的标志 */
    private boolean useImageParts;

    //分段

    /** 每段开始的索引数组 */
    short[] rowStart;
    
    /** 每段的长度数组 */
    short[] rowLength;
    
    /** 组件引用索引数组 */
    private byte[] tileIds;

    //组件

    /** 每个组件开始的偏移索引数组 */
    private short[] partFirst;
    
    /** 每个组件的部件数量数组 */
    private short[] partCount;
    
    /** 每个组件的包围盒起始索引数组 */
    private short[] clipFirst;
    
    /** 每个组件的包围盒数量数组 */
    private byte[] clipCount;

    //偏移数据

    /** 部件的偏移坐标数组 */
    private short[] offsets;
    
    /** 部件的图像/区域索引数组 */
    private byte[] frameIds;

    //包围盒

    /** 包围盒矩形数据数组 */
    private short[] clipRects;
    
    /** 包围盒索引数组 */
    private byte[] clipIndex;

    //区域

    /** 图像区域数据数组 */
    private short[] regions;


    //镜像
    
    /** 是否启用镜像的标志 */
    public boolean mirrored;

    //名称

    /** 精灵表名称 */
    public String name;

    /** 包围盒数据 */
    private short[] hitBox;

    /**
     * 默认构造函数
     */
    public SpriteSheet() {
    }

    /**
     * 构造函数，加载指定名称的精灵表资源
     * @param resourceName 精灵表资源名称
     */
    public SpriteSheet(String resourceName) {
        // 创建资源图像加载器
        reader = new ResourceImage(resourceName);
        // 解析资源数据
        parseData();
        // 保存精灵表名称
        name = resourceName;
    }
    
    /**
     * 加载指定名称的精灵表资源（等同于构造函数）
     * @param resourceName 精灵表资源名称
     */
    public final void load(String resourceName) {
        // 创建资源图像加载器
        reader = new ResourceImage(resourceName);
        // 解析资源数据
        parseData();
        // 保存精灵表名称
        name = resourceName;
    }
    
    /**
     * 解析精灵表资源数据
     */
    private void parseData() {
        // 读取块数量
        byte blockCount = reader.readByte();
        // 遍历所有数据块
        for (byte i = 0; i < blockCount; i++) {
            // 读取块ID
            byte blockId = reader.readByte();
            // 读取数据长度
            short dataLength = reader.readShort();
            // Each block starts with a one-byte id and a two-byte length. The three parser cases
            // read the contents through reader and never skip, so each parser must consume exactly
            // dataLength bytes or the next block header will not line up.
            switch (blockId) {
                case -94: 
                    // 解析组件块
                	parseParts();
                    break;
                case -95: 
                    // 解析區域块
                	parseRegions();
                    break;
                case -93: 
                    // 解析段块
                    parseFrames();
                    break;
                // The image block is read through its own stream over reader.data, starting at
                // reader.position and bounded by dataLength; reader then skips the block.
                case -96: 
                    // 解析图像块
                    // 从资源图像的当前位置创建字节数组输入流
                    ByteArrayInputStream byteInputStream = new ByteArrayInputStream(this.reader.data, this.reader.position, dataLength);
                    // 创建数据输入流
                    DataInputStream dataInputStream = new DataInputStream(byteInputStream);
                    // Only imageCount and the UTF names are read from the side stream. A failure
                    // is printed, and any names read before it stay in imageNames.
                    try {
                        // 读取图像数量
                        byte imageCount = dataInputStream.readByte();
                        this.imageCount = imageCount;
                        // 初始化图像名称数组
                        this.imageNames = new String[imageCount];
                        // 初始化图像数组
                        this.images = new Image[imageCount];
                        // 遍历所有图像
                        for (byte j = 0; j < imageCount; j++) {
                            // 读取图像名称
                            // 将图像名称存储到数组中
                            this.imageNames[j] = dataInputStream.readUTF();
                        }
                        
                        // 关闭输入流
                        byteInputStream.close();
                        dataInputStream.close();
                    } catch (Exception exception_1) {
                        // 打印异常堆栈信息
                        exception_1.printStackTrace();
                    }
                    // This skip is needed because reading through the side stream does not move
                    // reader's position.
                    reader.skip(dataLength);
                    break;
                default: 
                    // 跳过其他类型的数据
                    reader.skip(dataLength);
                    break;
            }
        }
        // 重置资源图像加载器
        this.reader.reset();
        // The reader is released after parsing, so load creates a new one for each resource.
        this.reader = null;
        
    }
    
    /**
     * 解析图片区域信息
     */
    private void parseRegions() {    	
    	// 读取图片区域数量，乘以6表示每个图片区域有6个属性
    	int numRegions = reader.readShort() * 6;
    	//为1时第2、3个属性按短整型读取，否则按字节读取
    	byte isS16 = reader.readByte();
        
        // 初始化区域数组
        this.regions = new short[numRegions];
        
        // 遍历所有属性，每6个属性为一组
        for (short i = 0; i < numRegions; i++) {
            // 判断当前属性是否在组内第2或第3位（索引为1或2）
            if (i % 6 == 1 || i % 6 == 2) {
                // 第2位和第3位可能存储为短整型或字节，取决于特殊标志
                if (isS16 == 1) {
                    // Each region takes six entries in the order drawTile passes them to
                    // drawRegion: image index, source x, source y, width, height and transform, so
                    // 3 regions need 18 entries. Only source x and y may be wider than a byte.
                    // Every other entry is an unsigned byte, so a stored byte of -1 becomes 255.
                    this.regions[i] = reader.readShort();
                } else {
                    // 否则，按字节读取（0-255范围）
                    this.regions[i] = (short)(reader.readByte() & 0xff);
                }
            } else {
                // 按字节读取（0-255范围）
                this.regions[i] = (short)(reader.readByte() & 0xff);
            }
        }
    }

    /**
     * 解析分段的起始索引、长度及组件引用索引
     */
    private void parseFrames() {
        // 读取分段数量
        short i;
        // drawTile walks row r from tileIds[rowStart[r]] for rowLength[r] frames.
        short numRows = reader.readShort();
        // 初始化数组
        this.rowStart = new short[numRows];
        this.rowLength = new short[numRows];
        // 遍历数据
        for (i = 0; i < numRows; i++) {
            // 读取段开始索引
            this.rowStart[i] = reader.readShort();
            // 读取段长度
            this.rowLength[i] = reader.readShort();
        }
        
        // 读取组件引用数量
        short tileCount = reader.readShort();
        // 初始化组件引用数组
        this.tileIds = new byte[tileCount];
        // The bytes are stored signed here; drawTile and getHitBox mask them with 255 to get group
        // indices from 0 to 255.
        for (i = 0; i < tileCount; i++) {
            // 读取组件引用索引
            this.tileIds[i] = reader.readByte();
        }
    }

    /**
     * 解析组件、部件的偏移坐标及包围盒
     */
    private void parseParts() {    		
    	int i;
		//Part
        int numParts = reader.readShort();
        this.partFirst = new short[numParts];
        this.partCount = new short[numParts];
        this.clipFirst = new short[numParts];
        this.clipCount = new byte[numParts];
        // Per group: first offset index, part count (unsigned byte), first clip index, and clip
        // count (clipCount).
        for (i = 0; i < numParts; ++i) {
            // Group i draws parts partFirst[i] through partFirst[i] + partCount[i] - 1 and owns
            // clip boxes clipFirst[i] through clipFirst[i] + clipCount[i] - 1.
            this.partFirst[i] = reader.readShort();
            this.partCount[i] = (short)(reader.readByte() & 255);
            this.clipFirst[i] = reader.readShort();            
            this.clipCount[i] = reader.readByte();
        }

		//Offsets
        int numOffsets = reader.readShort();
        // Offsets are stored as x,y pairs, so part p's x is at 2p and its y at 2p + 1, and 5 parts
        // need 10 entries. frameIds holds one region index or part-image index per part.
        this.offsets = new short[numOffsets << 1];
        this.frameIds = new byte[numOffsets];
        for (i = 0; i < numOffsets; i++) {
        	this.offsets[(i << 1)] = reader.readShort();
        	this.offsets[(i << 1) + 1] = reader.readShort();
        	this.frameIds[i] = reader.readByte();
        }

		//Clips
        int numClips = reader.readShort();
        // Each clip box takes four entries: x, y, then width and height read as unsigned bytes.
        // clipIndex keeps one more byte per box, which getHitBox returns as element 4.
        this.clipRects = new short[numClips << 2];
        this.clipIndex = new byte[numClips];
        for (i = 0; i < numClips; ++i) {
        	this.clipRects[(i << 2)] = reader.readShort();
        	this.clipRects[(i << 2) + 1] = reader.readShort();
        	this.clipRects[(i << 2) + 2] = (short)(reader.readByte() & 255);
        	this.clipRects[(i << 2) + 3] = (short)(reader.readByte() & 255);
        	this.clipIndex[i] = reader.readByte();
        }
    }

    /**
     * 加载精灵表图像文件
     * @param prefix 图像路径前缀
     */
    public final void loadImages(String prefix) {
        byte i = 0;
        while (i < this.imageCount) {
            // imageNames is released after this loop, so the file names are not available to later
            // calls.
            this.images[i] = GameUtil.loadImageFile(prefix + this.imageNames[i]);
            this.imageNames[i] =null;
            ++i;
        }

        this.imageNames =null;
    }

    /**
     * 绘制一帧的所有部件
     * @param g 绘图上下文
     * @param regionIndex 段索引
     * @param frameId 帧ID
     * @param x x坐标
     * @param y y坐标
     * @return 下一帧ID；越界时返回0，段结束或出错时返回-1
     */
    public final int drawTile(Graphics g, int regionIndex, int frameId, int x, int y) {
        try {
        	// A row index past the table returns -1, the same value as the end of a row, while a
        	// frame past the end of tileIds returns 0.
        	if(regionIndex >= this.rowStart.length)
        		return -1;
        	
        	if(this.rowStart[regionIndex] + frameId >= this.tileIds.length)
        		return 0;

            int tileId = this.tileIds[this.rowStart[regionIndex] + frameId] & 255;
            for (int i = 0;i < this.partCount[tileId]; ++i) {
                int part = this.partFirst[tileId] + i;
                int drawX, drawY;
                if (this.mirrored) {
                	// When mirrored, the x offset is negated and the part is anchored by its right
                	// edge instead of its left.
                	drawX = -this.offsets[(part << 1)] + x;
                	drawY = this.offsets[(part << 1) + 1] + y;
                } else {
                	drawX = this.offsets[(part << 1)] + x;
                	drawY = this.offsets[(part << 1) + 1] + y;
                }

                // In part-image mode frameIds index partImages directly; otherwise they index
                // six-entry regions of the loaded images.
                if(this.useImageParts)
                {//多张图片
                	int imageIndex =(this.frameIds[part] & 255);
                	if (this.mirrored == true) {
                		g.drawImage(this.partImages[imageIndex], drawX, drawY, Graphics.TOP | Graphics.RIGHT);
                    } else {
                    	g.drawImage(this.partImages[imageIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    }
                }                
                else{//单张图片
	                // The region's entries start at its index times six, so region 2 starts at
	                // entry 12.
	                int regionOffset = (this.frameIds[part] & 255) * 6;
	                if (this.mirrored == true) {
	                    // XOR with TRANS_MIRROR toggles the mirror bit. For example, TRANS_NONE
	                    // becomes TRANS_MIRROR and TRANS_ROT90 becomes TRANS_MIRROR_ROT90.
	                    g.drawRegion(this.images[regions[regionOffset]], regions[regionOffset + 1], regions[regionOffset + 2], regions[regionOffset + 3], regions[regionOffset + 4], regions[regionOffset + 5] ^ javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, drawX, drawY, Graphics.TOP | Graphics.RIGHT);
	                } else {
	                    g.drawRegion(this.images[regions[regionOffset]], regions[regionOffset + 1], regions[regionOffset + 2], regions[regionOffset + 3], regions[regionOffset + 4], regions[regionOffset + 5], drawX, drawY, Graphics.TOP | Graphics.LEFT);
	                }
                }
            }

            frameId++;
            // The return value drives playback: with a rowLength of 4, frameId 2 returns 3, and
            // frameId 3 returns -1 to end the row.
            return frameId < this.rowLength[regionIndex] ? frameId : -1;
        } catch (Exception exception_2) {
        	// Any exception, such as an index outside an array, is printed and reported as -1.
        	exception_2.printStackTrace();
        	return -1;
        }
    }

    /**
     * 获取包围盒数据
     * @param regionIndex 段索引
     * @param frameId 帧ID
     * @param x x坐标
     * @param y y坐标
     * @param partIndex 包围盒序号
     * @return shorts[] 包围盒数据
     */
    public final short[] getHitBox(int regionIndex, int frameId, int x, int y, int partIndex) {
        int index;
        if(regionIndex < this.rowStart.length)
        {
        	// Each in-range call replaces hitBox with a new array, and the array returned is that
        	// field.
        	this.hitBox = new short[5];
        	if (this.rowStart[regionIndex] + frameId >this.tileIds.length - 1)
            	return null;
            
        	index = this.tileIds[this.rowStart[regionIndex] + frameId] & 255;
        	// partIndex selects one of the group's clip boxes; a value at or past clipCount
        	// returns null.
        	if (partIndex < this.clipCount[index]) {
                index =this.clipFirst[index] + partIndex;
                this.hitBox[4] = this.clipIndex[index];
                this.hitBox[0] = this.clipRects[(index << 2)];
                this.hitBox[1] = this.clipRects[(index << 2) + 1];
                this.hitBox[2] = this.clipRects[(index << 2) + 2];
                this.hitBox[3] = this.clipRects[(index << 2) + 3];
                if (this.mirrored == true) {
                    // Mirroring reflects the box around x = 0: an x of 5 with a width of 10
                    // becomes -15, so the span 5..15 becomes -15..-5.
                    this.hitBox[0] =(short)(-this.hitBox[0]);
                    this.hitBox[0] =(short)(this.hitBox[0] - this.hitBox[2]);
                }
                return this.hitBox;
            }
        }
        return null;
    }

}
