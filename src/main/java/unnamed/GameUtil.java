/*
 * Static helpers shared by the game. They load images and text resources, and they parse key=value
 * and tagged CRLF text blocks into numbers, arrays and matrices. Most parsers go through
 * extractBetween to cut out a tagged block, then split on CRLF, then Integer.parseInt. The array
 * helpers grow or shrink arrays by copying, so callers must keep the returned array. The font
 * fields and lineHeight are set once, in the static initializer, and wrapText measures against
 * smallFont.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
   public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private static final Random random = new Random();
   public static Font outlineFont;
   private static int lineHeight;
   private static boolean initialized;

   static {
      outlineFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      // Rounds the font height up to an even number, then adds 2: height 13 gives 13+2+1=16, and
      // height 12 gives 14.
      lineHeight = outlineFont.getHeight() + 2 + outlineFont.getHeight() % 2;
      outlineFont.getHeight();
      outlineFont.stringWidth("我");
      initialized = false;
      smallFont.stringWidth("田");
      smallFont.getHeight();
      smallFont.getHeight();
   }

   public static final int randomBetween(int min, int max) {
      // The unsigned shift clears the sign bit, so the remainder is never negative. The result
      // lies in min..max inclusive: with min 3 and max 5, the value is 3 + (r % 3).
      return (random.nextInt() >>> 1) % (max - min + 1) + min;
   }

   public static final int randomBelow(int n) {
      // Returns a value in 0..n-1. An n of 0 makes the remainder throw ArithmeticException.
      return (random.nextInt() >>> 1) % n;
   }

   public static Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (Exception e) {
         System.out.println("loading image error! " + path);
         return null;
      }
   }

   /**
    * The text is always anchored HCENTER|BOTTOM; the anchor argument is not used. It is stamped at
    * four offsets in colour 255, then white at (+1,+1), which leaves a one-pixel outline.
    */
   public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor) {
      g.setColor(255);
      g.setFont(outlineFont);
      g.drawString(s, x, y, Graphics.HCENTER | Graphics.BOTTOM);
      g.drawString(s, x + 2, y, Graphics.HCENTER | Graphics.BOTTOM);
      g.drawString(s, x, y + 2, Graphics.HCENTER | Graphics.BOTTOM);
      g.drawString(s, x + 2, y + 2, Graphics.HCENTER | Graphics.BOTTOM);
      g.setColor(16777215);
      g.setFont(outlineFont);
      g.drawString(s, x + 1, y + 1, Graphics.HCENTER | Graphics.BOTTOM);
   }
   
   public static Image loadImageFile(String path) {
      // Null and empty paths give null. A leading slash is added so the path resolves from the
      // resource root.
      if(path != null && !path.equals("")) {
         String fullPath;
         if(!path.startsWith("/")) {
            fullPath = "/" + path;
         } else {
            fullPath = path;
         }

         try {
            // The extension test ignores case. Only the extension picks the loader; the content of
            // the file does not.
            if(path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".gif")) {
               return Image.createImage(fullPath);
            }

            if(path.toLowerCase().endsWith(".ps")) {
               ResourceImage resource = new ResourceImage(fullPath);
               Image image = resource.toImage();
               // The ResourceImage is reset once its Image has been built.
               resource.reset();
               return image;
            }

            System.out.println("不支持读取的文件格式" + path);
            return null;
         } catch (IOException e) {
            System.out.println("图片" + path + "未取到");
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Packs two 0/1 flags as highBit*2+lowBit: high 1 and low 0 give 2. Any other input gives 0.
    */
   public static byte combineBits(int highBit, int lowBit) {
      byte res;
      if(highBit == 0 && lowBit == 0) {
         res = 0;
      } else if(highBit == 1 && lowBit == 0) {
         res = 2;
      } else if(highBit == 0 && lowBit == 1) {
         res = 1;
      } else if(highBit == 1 && lowBit == 1) {
         res = 3;
      } else {
         res = 0;
      }

      return res;
   }

   // 按分隔符拆分字符串，忽略空段
   private static String[] split(String source, String separator) {
      // Empty segments are skipped. With separator ",", the input "a,,b," yields {"a","b"}. Null
      // is returned when nothing remains or either argument is null.
      if(source != null && separator != null) {
         int start = 0;
         String[] parts = null;

         while(start < source.length()) {
            int index = source.indexOf(separator, start);
            String[] grown;
            if(index != -1) {
               if(source.substring(start, index).equals("")) {
                  start = index + separator.length();
                  continue;
               }

               // The result array grows by one slot per kept segment.
               if(parts == null) {
                  parts = new String[1];
               } else {
                  grown = new String[parts.length + 1];
                  System.arraycopy(parts, 0, grown, 0, parts.length);
                  parts = grown;
               }

               parts[parts.length - 1] = source.substring(start, index);
               start = index + separator.length();
            } else if(source.substring(start).equals("")) {
               break;
            } else {
               if(parts == null) {
                  parts = new String[1];
               } else {
                  grown = new String[parts.length + 1];
                  System.arraycopy(parts, 0, grown, 0, parts.length);
                  parts = grown;
               }

               parts[parts.length - 1] = source.substring(start);
               break;
            }
         }

         return parts;
      } else {
         return null;
      }
   }

   public static byte[] parseByteArray(String str, String sep) {
      int[] values = parseIntArray(str, sep);
      if(values == null) {
         return null;
      } else {
         byte[] result = new byte[values.length];

         for(int i = 0; i < values.length; ++i) {
            result[i] = (byte)values[i];
         }

         return result;
      }
   }

   public static int[] parseIntArray(String s, String sep) {
      // Null or empty input gives null. A part that is not a number makes Integer.parseInt throw
      // NumberFormatException, which reaches the caller.
      if(s != null && !s.equals("")) {
         String[] parts = split(s, sep);
         int[] result = null;
         if(parts != null) {
            result = new int[parts.length];

            for(int i = 0; i < parts.length; ++i) {
               result[i] = Integer.parseInt(parts[i]);
            }
         }

         return result;
      } else {
         return null;
      }
   }

   private static String[] wrapText(String text, int maxWidth) {
      // A width of zero or less gives null. Null or empty text gives a single empty line, so the
      // caller still gets one row.
      if(maxWidth <= 0) {
         return null;
      } else if(text != null && !text.equals("")) {
         String[] lines = null;
         StringBuffer line = new StringBuffer("");

         int i;
         for(i = 0; i < text.length(); ++i) {
            line.append(text.charAt(i));
            // Adds one character at a time. When the line gets wider than maxWidth, the last
            // character is removed and the line is stored. The index then steps back, so that
            // character starts the next line.
            if(smallFont.stringWidth(line.toString()) > maxWidth) {
               line.deleteCharAt(line.length() - 1);
               if(lines == null) {
                  lines = new String[1];
               } else {
                  String[] grown = new String[lines.length + 1];
                  System.arraycopy(lines, 0, grown, 0, lines.length);
                  lines = grown;
               }

               lines[lines.length - 1] = line.toString();
               line.delete(0, line.length());
               --i;
            }
         }

         // Whatever is left after the loop becomes the last line.
         if(line.length() > 0) {
            if(lines == null) {
               lines = new String[1];
            } else {
               String[] grown = new String[lines.length + 1];
               System.arraycopy(lines, 0, grown, 0, lines.length);
               lines = grown;
            }

            lines[lines.length - 1] = line.toString();
         }

         return lines;
      } else {
         return new String[]{""};
      }
   }

   /**
    * Splits on the separator (empty segments dropped), then wraps each segment by pixel width into
    * one flat list. Returns null if no lines result.
    */
   public static String[] splitAndWrap(String text, String separator, int maxWidth) {
      String[] result = null;
      String[] parts = split(text, separator);
      Vector lines = new Vector();

      for(int i = 0; parts != null && i < parts.length; ++i) {
         String[] wrapped = wrapText(parts[i], maxWidth);

         for(int j = 0; wrapped != null && j < wrapped.length; ++j) {
            lines.addElement(wrapped[j]);
         }
      }

      if(lines.size() > 0) {
         result = new String[lines.size()];
         lines.copyInto(result);
      }

      return result;
   }

   public static int[] removeAt(int array[], int index) {
      // A null array, or an array of one element, gives null rather than an empty array.
      if (array == null || (array.length == 1)) return null;
      // Shifts the caller's array in place before copying. For {4,5,6} at index 1, the caller's
      // array becomes {4,6,6} and {4,6} is returned.
      for (int i = index; i < array.length - 1; i++) array[i] = array[i + 1];

      int[] newArray = new int[array.length - 1];
      System.arraycopy(array, 0, newArray, 0, array.length - 1);
      return array = newArray;
   }

   public static byte[] removeAt(byte array[], int index) {
      if (array == null || (array.length == 1)) return null;
      for (int i = index; i < array.length - 1; i++) array[i] = array[i + 1];

      byte[] newArray = new byte[array.length - 1];
      System.arraycopy(array, 0, newArray, 0, array.length - 1);
      return array = newArray;
   }

   public static AnimatedSprite2[] removeActor(AnimatedSprite2[] actors, AnimatedSprite2 actor) {
      if(actors == null) {
         return null;
      } else {
         for(int index = 0; index < actors.length; ++index) {
            // Matches by reference and removes only the first match. If there is no match, the
            // same array is returned unchanged.
            if (actors[index] == actor) {
               for (int n = index; n < actors.length - 1; n++) actors[n] = actors[n + 1];

               AnimatedSprite2[] newActors = new AnimatedSprite2[actors.length - 1];
               System.arraycopy(actors, 0, newActors, 0, actors.length - 1);
               actors = newActors;
               break;
            }
         }

         return actors;
      }
   }

   public static int[][] removeAt(int[][] array, int index) {
      // Behaves like the int[] overload. Whole row references are shifted in the caller's array,
      // and the rows are not copied.
      if(array != null && array.length != 1) {
         for(int i = index; i < array.length - 1; i++) {
            array[i] = array[i + 1];
         }

         int[][] newArray = new int[array.length - 1][];
         System.arraycopy(array, 0, newArray, 0, array.length - 1);
         array = newArray;
         return array;
      } else {
         return null;
      }
   }

   public static int[] appendInt(int[] array, int i) {
      int[] newArray;
      // A null array is treated as empty, so appending to null gives a one-element array.
      if(array == null) {
         newArray = new int[1];
         newArray[0] = i;
         return newArray;
      } else {
         newArray = new int[array.length + 1];
         System.arraycopy(array, 0, newArray, 0, array.length);
         newArray[newArray.length - 1] = i;
         return newArray;
      }
   }

   public static Image[] appendImage(Image[] images, Image image) {
      Image[] newImages;
      if(images == null) {
         newImages = new Image[1];
         newImages[0] = image;
         return newImages;
      } else {
         newImages = new Image[images.length + 1];
         System.arraycopy(images, 0, newImages, 0, images.length);
         newImages[newImages.length - 1] = image;
         return newImages;
      }
   }

   public static AnimatedSprite2[] appendActor(AnimatedSprite2[] actors, AnimatedSprite2 actor) {
      AnimatedSprite2[] newActors;
      if(actors == null) {
         newActors = new AnimatedSprite2[1];
         newActors[0] = actor;
         return newActors;
      } else {
         newActors = new AnimatedSprite2[actors.length + 1];
         System.arraycopy(actors, 0, newActors, 0, actors.length);
         newActors[newActors.length - 1] = actor;
         return newActors;
      }
   }

   public static int[][] appendRow(int[][] array, int[] items) {
      int[][] newArray;
      if(array == null) {
         newArray = new int[1][];

         // The new row is built from null by repeated appendInt. An empty items array leaves that
         // row null.
         for(int i = 0; i < items.length; ++i) {
            newArray[0] = appendInt(newArray[0], items[i]);
         }

         return newArray;
      } else {
         newArray = new int[array.length + 1][];
         System.arraycopy(array, 0, newArray, 0, array.length);

         for(int i = 0; i < items.length; ++i) {
            newArray[newArray.length - 1] = appendInt(newArray[newArray.length - 1], items[i]);
         }

         return newArray;
      }
   }

   public static byte[] appendByte(byte[] array, int value) {
      byte[] newArray;
      if(array == null){
         newArray = new byte[1];
         // The int is narrowed to a byte, so 200 is stored as -56.
         newArray[0] = (byte)value;
         return newArray;
      } else {
         newArray = new byte[array.length + 1];
         System.arraycopy(array, 0, newArray, 0, array.length);
         newArray[newArray.length - 1] = (byte)value;
         return newArray;
      }
   }

   public static byte[] sortBytes(byte[] array) {
      if(array != null) {
         // Sorts ascending in place and returns the same array. For {3,1,2}: pass 0 swaps 3 and 1,
         // giving {1,3,2}; pass 1 swaps 3 and 2, giving {1,2,3}.
         for(int outerIndex = 0; outerIndex < array.length; outerIndex++) {
            byte temp = array[outerIndex];
            for(int innerIndex = outerIndex + 1; innerIndex < array.length; innerIndex++) {
               if(temp > array[innerIndex]) {
                  array[outerIndex] = array[innerIndex];
                  array[innerIndex] = temp;
                  temp = array[outerIndex];
               }
            }
         }

         return array;
      } else {
         return null;
      }
   }

   public static String readResourceText(String resourcePath) {
      System.out.println("读取" + resourcePath);
      // 获取读取的资源的输入流
      InputStream inputStream = new GameUtil().getClass().getResourceAsStream(resourcePath);
      // 定义缓冲区
      byte[] buffer = new byte[256];
      // 定义字节数组输出流
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(256);
      int readCount = 0;

      try {
         // Reads in 256-byte chunks until end of stream. An IOException is printed, and whatever
         // was read so far is still decoded.
         while((readCount = inputStream.read(buffer)) != -1) {
            // .cfg 文件每 8 字节中的第 8 个字节需要还原
            if(resourcePath.toLowerCase().endsWith(".cfg")) {
               // For .cfg files, adds 5 to the bytes at chunk offsets 7, 15, 23 and so on, before
               // they are kept.
               for(int i = 7; i < readCount; i += 8) {
                  ++buffer[i];
                  buffer[i] += 4;
               }
            }

            byteArrayOutputStream.write(buffer, 0, readCount);
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      byte[] output = byteArrayOutputStream.toByteArray();
      try {
         inputStream.close();
         byteArrayOutputStream.close();
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      String result = null;

      try {
         // The bytes are decoded as UTF-8. If that encoding is not supported, null is returned.
         result = new String(output, "UTF-8");
      } catch (UnsupportedEncodingException ex) {
         ex.printStackTrace();
      }

      return result;
   }

   public static String[] getLines(String source, String startTag, String endTag) {
      // Returns the CRLF-separated lines between the two tags, with empty lines dropped, or null
      // if a tag is missing.
      String content = extractBetween(source, startTag, endTag);
      if(content == null) {
         return null;
      } else {
         return split(content, "\r\n");
      }
   }

   public static String[] getLinesAfterPrefix(String s, String tag1, String tag2, String prefix) {
      String[] lines = null;
      String content = extractBetween(s, tag1, tag2);
      if(content == null) {
         return null;
      }

      lines = split(content, "\r\n");
      for(int i = 0; lines != null && i < lines.length; ++i) {
         // A line that contains the prefix keeps only the text after its first occurrence. A line
         // without it is kept whole.
         int index = lines[i].indexOf(prefix);
         if(index != -1) {
            lines[i] = lines[i].substring(index + prefix.length());
         }
      }

      return lines;
   }

   public static short[] parseShortArray(String str, String tag1, String tag2, String prefix) {
      int[] values = parseIntLines(str, tag1, tag2, prefix);
      if(values == null) {
         return null;
      } else {
         short[] result = new short[values.length];

         for(int i = 0; i < values.length; ++i) {
            // Each value is narrowed to short, so values outside -32768..32767 wrap.
            result[i] = (short)values[i];
         }

         return result;
      }
   }

   private static int[] parseIntLines(String s, String tag1, String tag2, String prefix) {
      int[] values = null;
      String content = extractBetween(s, tag1, tag2);
      if(content == null) {
         return null;
      } else {
         String[] lines = split(content, "\r\n");
         if(lines != null) {
            values = new int[lines.length];

            for(int i=0; lines != null && i < lines.length; ++i) {
               int index = -1;
               // A null prefix means every line is parsed whole.
               if(prefix != null) {
                  index = lines[i].indexOf(prefix);
               }

               if(index != -1) {
                  String value = lines[i].substring(index + prefix.length());

                  try {
                     // A line that does not parse gives 0 instead of an exception, so the array
                     // length always equals the line count.
                     values[i] = Integer.parseInt(value);
                  } catch (Exception ex) {
                     values[i] = 0;
                  }
               } else {
                  try {
                     values[i] = Integer.parseInt(lines[i]);
                  } catch (Exception ex) {
                     values[i] = 0;
                  }
               }
            }
         }

         return values;
      }
   }

   public static int[][] parseIntMatrix(String source, String tag1, String tag2, String prefix) {
      int[][] matrix = null;
      String content = extractBetween(source, tag1, tag2);
      if(content == null) {
         return null;
      } else {
         String[] lines = split(content, "\r\n");
         if(lines != null) {
            matrix = new int[lines.length][];

            for(int i = 0; lines != null && i < lines.length; ++i) {
               int index = lines[i].indexOf(prefix);
               // Rows without the prefix stay null in the matrix. Rows with it are split on ","
               // and parsed, so a non-number throws.
               if(index != -1) {
                  lines[i] = lines[i].substring(index + prefix.length());
                  matrix[i] = parseIntArray(lines[i], ",");
               }
            }
         }

         return matrix;
      }
   }

   public static String[][] parseStringMatrix(String source, String tag1, String tag2, String prefix) {
      String[][] matrix = null;
      String content = extractBetween(source, tag1, tag2);
      if(content == null) {
         return null;
      } else {
         String[] lines = split(content, "\r\n");
         if(lines != null) {
            matrix = new String[lines.length][];

            for(int i = 0; lines != null && i < lines.length; ++i) {
               int index = lines[i].indexOf(prefix);
               // As in parseIntMatrix, rows without the prefix stay null. The cells are kept as
               // strings, with empty cells dropped.
               if(index != -1) {
                  lines[i] = lines[i].substring(index + prefix.length());
                  matrix[i] = split(lines[i], ",");
               }
            }
         }

         return matrix;
      }
   }

   public static String extractBetween(String source, String startTag, String endTag) {
      if(source != null && !source.equals("")) {
         int startIndex = 0;
         // A null startTag means the text starts at index 0, and a null endTag means it runs to
         // the end. With source "[a]x[b]", start "[a]" and end "[b]", the result is "x".
         if(startTag != null) {
            startIndex = source.indexOf(startTag);
         }

         if(startIndex >= 0) {
            if(endTag == null) {
               if(startTag != null) {
                  return source.substring(startIndex + startTag.length());
               } else {
                  return source;
               }
            }

            // The end tag is searched from the start tag's position, so its first occurrence at or
            // after the start tag ends the block. Null is returned if either tag is absent.
            int endIndex = source.indexOf(endTag, startIndex);
            if(endIndex >= 0) {
               if(startTag != null) {
                  return source.substring(startIndex + startTag.length(), endIndex);
               } else {
                  return source.substring(0, endIndex);
               }
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public static String getValue(String source, String key) {
      if(source != null && key != null && !source.equals("") && !key.equals("")) {
         String[] lines = split(source, "\r\n");

         for(int i = 0; lines != null && i < lines.length; ++i) {
            // Matches only a line that begins with the key directly followed by "=". Key "h" does
            // not match "hp=30". The first match wins: with source "hp=30\r\nmp=5" and key "mp",
            // the result is "5".
            if(lines[i] != null && !lines[i].equals("") && lines[i].startsWith(key + "=")) {
               return lines[i].substring((key + "=").length());
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public static int getInt(String s, String key) {
      int res = 0;
      try {
         // A missing key or a bad number both give 0, so a stored 0 cannot be told apart from an
         // absent key.
         res = Integer.parseInt(getValue(s, key));
      } catch (Exception ex) {
         res = 0;
      }

      return res;
   }

   public static byte getByte(String source, String key) {
      byte value = 0;

      try {
         // Values outside -128..127 make Byte.parseByte throw, so they also give 0.
         value = Byte.parseByte(getValue(source, key));
         return value;
      } catch (Exception ex) {
         return 0;
      }
   }

   public static int[] getIntArray(String s, String key) {
      return parseIntArray(getValue(s, key), ",");
   }

   public static short[] getShortArray(String s, String key) {
      // Same as getIntArray, but each value is narrowed to short.
      int[] values = parseIntArray(getValue(s, key), ",");
      if(values == null) {
         return null;
      } else {
         short[] result = new short[values.length];

         for(int i = 0; i < values.length; ++i) {
            result[i] = (short)values[i];
         }

         return result;
      }
   }

   public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      // Uses strict comparisons, so rectangles that only share an edge do not intersect. For
      // (0,0,10,10) and (10,0,5,5), 10 < 0+10 fails, so the result is false.
      return x2 < x1 + w1 && y2 < y1 + h1 && x2 + w2 > x1 && y2 + h2 > y1;
   }

   public static boolean intersects(Rect rect1, Rect rect2) {
      int x1 = rect1.x;
      int y1 = rect1.y;
      int w1 = rect1.width;
      int h1 = rect1.height;
      int x2 = rect2.x;
      int y2 = rect2.y;
      int w2 = rect2.width;
      int h2 = rect2.height;
      return x2 < x1 + w1 && y2 < y1 + h1 && x2 + w2 > x1 && y2 + h2 > y1;
   }

   public static AnimatedSprite2 createSprite(boolean Buffer, String name, String spriteName, byte depth, int count, int x, int y) {
      if(name == null || spriteName == null) {
         return null;
      } else {
         SpriteSheet sheet = new SpriteSheet();
         AnimatedSprite2 sprite = new AnimatedSprite2();
         // The sheet is loaded from name and its images from spriteName. The sprite then starts at
         // animation 0, frame 0, on layer 1, visible. x and y are narrowed to short.
         sheet.load(name);

         sheet.loadImages(spriteName);

         sprite.setSpriteData(sheet);
         sprite.setAnim((byte)0);
         sprite.setFrame(0);
         sprite.posX = (short)x;
         sprite.posY = (short)y;
         sprite.layer = 1;
         sprite.visible = true;
         return sprite;
      }
   }

   public static Image[] loadImageSequence(String s) {
      // Always nine entries, loaded from s+"0.ps" through s+"8.ps". A file that fails to load
      // leaves a null entry.
      Image[] images = new Image[9];

      for(byte i = 0; i < images.length; ++i) {
         images[i] = loadImageFile(s + i + ".ps");
      }

      return images;
   }
}
