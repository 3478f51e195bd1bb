/*
 * Loads a bundled resource into a byte array, reads it sequentially, and rebuilds an image from
 * it. toImage alters the stored bytes, puts a fixed 16-byte header in front and passes the result
 * to Image.createImage.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceImage {

    public byte[] data;
    public int position;
    private int dataLength;
    private static final byte[] PNG_HEADER = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};


    public ResourceImage() {
        this.position = 0;
        this.dataLength = 0;
    }


    public ResourceImage(String filename) {
        try {
            if (!filename.startsWith("/")) {
                filename = "/" + filename;
            }
            // A missing resource leaves in null, so the read throws; the error is only printed and
            // data stays null.
            InputStream in = this.getClass().getResourceAsStream(filename);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
            byte[] buff = new byte[256];
            // dataLength briefly holds each chunk's byte count and is set to the full length after
            // the loop.
            while ((this.dataLength = in.read(buff)) != -1) {
                baos.write(buff, 0, this.dataLength);
            }

            this.data = baos.toByteArray();
            in.close();
            baos.close();
            this.dataLength = this.data.length;
            this.position = 0;

        } catch (Exception e) {
            System.out.println("读取文件：" + filename + "出错");
        }
    }


    public final void reset() {
        this.data = null;
        this.dataLength = 0;
        this.position = 0;
    }


    public final byte readByte() {
        return this.data[this.position++];
    }


    public final short readShort() {
        // Big-endian: bytes 0x12 then 0x34 give 0x1234.
        return (short) (((this.data[this.position++] & 0xFF) << 8) + ((this.data[this.position++] & 0xFF)));
    }


    public final void skip(int gap) {
        this.position += gap;
        // Reaching or passing the end wraps position back to 0.
        if (this.position >= this.dataLength) {
            this.position = 0;
        }
    }


    public final Image toImage() {
        int i;
        this.dataLength = this.data.length;
        this.position = 0;
        // Adds 5 to the byte at every index 7, 15, 23 and so on, changing data in place.
        for (i = 7; i < this.dataLength; i += 8) {
            this.data[i] += 5;
        }
        this.dataLength += 16;
        byte[] tmp = new byte[this.dataLength];
        // The adjusted bytes go after the first 16 slots; a 100-byte resource gives a 116-byte
        // buffer.
        for (i = 16; i < this.dataLength; i++) {
            tmp[i] = this.readByte();
        }
        for (i = 0; i < 16; i++) {
            tmp[i] = PNG_HEADER[i];
        }
        this.data = null;
        this.data = tmp;
        return Image.createImage(this.data, 0, this.dataLength);
    }
}
