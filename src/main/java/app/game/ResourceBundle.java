/*
 * Loads a packed resource archive from the classpath into one byte array plus a table of entry
 * names, offsets and lengths. It then serves entries from that array as images, UTF-8 text or raw
 * byte copies. Every lookup goes through indexOf, which adds a leading slash to each stored name
 * before comparing. The layout is a 4-byte size, then that many bytes holding an int data length,
 * the data, an int entry count, and for each entry an int length and a UTF name. release drops the
 * arrays, and no lookup method can be called after it.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceBundle {
   private int[] lengths;
   private int[] offsets;
   private String[] names;
   private byte[] data;
   public String source;

   public ResourceBundle(String path) {
      this.load(path);
   }

   public ResourceBundle(String[] paths) {
      // Tries each path in turn and stops at the first one that loads. source ends up holding the
      // last path tried.
      for(byte i = 0; i < paths.length && !this.load(paths[i]); ++i) {
      }

   }

   private boolean load(String path) {
      this.source = path;

      try {
         DataInputStream in = new DataInputStream("o".getClass().getResourceAsStream(path));
         // 4-byte big-endian size of the packed block
         byte[] header = new byte[4];
         in.readFully(header);
         // Example: the bytes 00 00 01 02 give a size of 258.
         int size = (header[0] & 255) << 24 | (header[1] & 255) << 16 | (header[2] & 255) << 8 | header[3] & 255;
         byte[] packed = new byte[size];
         in.readFully(packed);
         in.close();
         ByteArrayInputStream byteStream = new ByteArrayInputStream(packed);
         DataInputStream dataIn = new DataInputStream(byteStream);
         this.data = new byte[dataIn.readInt()];
         dataIn.read(this.data);
         int count = dataIn.readInt();
         this.offsets = new int[count];
         this.lengths = new int[count];
         this.names = new String[count];
         int offset = 0;

         for(int i = 0; i < count; ++i) {
            this.lengths[i] = dataIn.readInt();
            this.names[i] = dataIn.readUTF();
            // Offsets are running sums of the lengths in table order: lengths 10, 20 and 5 give
            // offsets 0, 10 and 30.
            this.offsets[i] = offset;
            offset += this.lengths[i];
         }

         dataIn.close();
         System.gc();
         return true;
      } catch (Exception e) {
         // Any failure prints the path with a message and returns false, which lets the array
         // constructor move on to the next path.
         System.out.println(new StringBuffer().append(this.source).append("<<------->>导入包有问题").toString());
         return false;
      }
   }

   public final Image loadImage(String path) {
      Image image = null;
      int index;
      if((index = this.indexOf(path)) == -1) {
         return null;
      } else {
         try {
            image = Image.createImage(this.data, this.offsets[index], this.lengths[index]);
         } catch (Exception e) {
            e.printStackTrace();
         }

         return image;
      }
   }

   public final String readString(String path) {
      int index = this.indexOf(path);
      int start = this.offsets[index];
      int length;
      // Each byte yields at most one char, so twice the byte length always leaves enough room.
      char[] chars = new char[(length = this.lengths[index]) << 1];
      int pos = 0;
      int count = 0;

      // decodes the entry's UTF-8 bytes
      while(pos < length) {
         try {
            char ch;
            if((this.data[pos + start] & 128) != 0) {
               if((this.data[pos + start] & 32) != 0) {
                  // Example: the bytes C3 A9 take the two-byte branch, (3 << 6) + 41 = 233.
                  ch = (char)(((this.data[pos + start] & 15) << 12) + ((this.data[pos + 1 + start] & 63) << 6) + (this.data[pos + 2 + start] & 63));
                  pos += 3;
               } else {
                  ch = (char)(((this.data[pos + start] & 31) << 6) + (this.data[pos + 1 + start] & 63));
                  pos += 2;
               }
            } else {
               ch = (char)this.data[pos + start];
               ++pos;
            }

            chars[count++] = ch;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // The first decoded char is left out of the result.
      return new String(chars, 1, count - 1);
   }

   public final byte[] readBytes(String path) {
      int index;
      if((index = this.indexOf(path)) >= 0 && index < this.lengths.length) {
         byte[] bytes = new byte[this.lengths[index]];
         // Returns a fresh copy, so changes to it do not reach the shared data array.
         System.arraycopy(this.data, this.offsets[index], bytes, 0, bytes.length);
         return bytes;
      } else {
         return null;
      }
   }

   public final void release() {
      this.names = null;
      this.lengths = null;
      this.offsets = null;
      this.data = null;
   }

   public final int indexOf(String path) {
      if(path == null) {
         return -1;
      } else {
         for(int i = 0; i < this.names.length; ++i) {
            // Stored names have no leading slash, so a lookup for "/a.png" matches the entry named
            // "a.png".
            if((new StringBuffer().append("/").append(this.names[i]).toString()).equals(path)) {
               return i;
            }
         }

         return -1;
      }
   }
}
