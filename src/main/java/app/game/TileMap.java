/*
 * Loads a tile map from the current resource pack and draws it, either through spriteLayer or by
 * drawing the visible tiles itself. readResource parses the map into static grid arrays and spawns
 * the map's NPCs through addNpc. paint, scrollBy and the tile accessors then read those arrays
 * together with the shared scroll offsets in DrawUtil. The offsets are zero or negative: scrollBy
 * keeps them between zero and the screen size minus the map size, and paint clamps positive values
 * to zero. unload clears the map and resets the monster id counter and the stage before another
 * map is read.
 */
package app.game;

import Logic.DrawUtil;
import Logic.Monster;
import Logic.Stage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends Sprite {
   private Image tileSheet;
   /**
    * Each layer takes mapCols*mapRows bytes, stored one after another. A stored value v means tile
    * |v|-1, so 0 marks an empty cell.
    */
   public static byte[] tileData;
   /**
    * One byte per cell, used as the draw transform: the ones digit is for layer 1 and the tens
    * digit for layer 2.
    */
   private static byte[] tileAttrData;
   private byte layerCount;
   public String[] tileNames;
   private int[] tileIds;
   public byte viewCols;
   public byte viewRows;
   public static byte mapCols;
   public static byte mapRows;
   public static byte tileWidth;
   public static byte tileHeight;
   /**
    * addNpc picks each NPC's level between minLevel and maxLevel.
    */
   public int minLevel = 1;
   public int maxLevel = 1;
   public int panTargetX;
   public int panTargetY;
   public int lastTileX;
   public int lastTileY;
   public byte panStep;
   public TileLayer spriteLayer;
   private int animTick = 0;

   public TileMap() {
      this.spriteLayer = new TileLayer();
   }

   public final void readResource(String path) {
      DrawUtil.scrollY = 0;
      DrawUtil.scrollX = 0;
      tileData = null;
      byte[] bytes = DrawUtil.bufferB.readBytes(path);
      Image image = null;

      try {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
         DataInputStream in = new DataInputStream(byteStream);
         // Layout: a UTF sheet name, then the column count, row count, tile width, tile height and
         // layer count as bytes, then the tile and attribute grids, a table of named ids and the
         // NPC list.
         String imageName = "/" + in.readUTF() + ".png";
         System.out.println(new StringBuffer().append("fileName====>>").append(imageName).toString());
         image = DrawUtil.bufferB.loadImage(imageName);
         mapCols = in.readByte();
         mapRows = in.readByte();
         tileWidth = in.readByte();
         tileHeight = in.readByte();
         this.layerCount = in.readByte();
         // Example: 20 by 15 cells with 2 layers need 600 tile bytes and 300 attribute bytes.
         tileData = new byte[mapCols * mapRows * this.layerCount];
         tileAttrData = new byte[mapCols * mapRows];
         in.read(tileData);
         in.read(tileAttrData);
         byte nameCount = in.readByte();
         this.tileNames = new String[nameCount];
         this.tileIds = new int[nameCount];

         for(int i = 0; i < nameCount; ++i) {
            this.tileIds[i] = in.readShort();
            this.tileNames[i] = in.readUTF();
         }

         byte npcCount = in.readByte();
         int npcId = 0;

         for(int n = 0; n < npcCount; ++n) {
            byte row = in.readByte();
            byte col = in.readByte();
            // entry is "id" or "id,direction"
            String spec = in.readUTF().toLowerCase();
            int comma = spec.indexOf(",");
            byte direction;
            // An entry with a comma takes its direction from the text after the comma, and one
            // without a comma gets a random direction. A non-number without a comma is reported
            // and skipped. A non-number before a comma throws to the outer catch and ends parsing.
            if(comma > 0) {
               npcId = Integer.parseInt(spec.substring(0, comma));
               direction = DrawUtil.parseAlign(spec.substring(comma + 1, spec.length()));
            } else {
               try {
                  npcId = Integer.parseInt(spec);
               } catch (NumberFormatException e) {
                  System.out.println(new StringBuffer().append("地图加的npc有问题----->>iD:").append(spec).append("--位置【").append(col).append(",").append(row).append("】").toString());
                  System.out.println("是半角“,”间隔，非其它符号间隔");
                  e.printStackTrace();
                  continue;
               }

               direction = (byte)DrawUtil.randomInRange(0, 4);
            }

            this.addNpc(npcId, col, row, direction);
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      System.gc();
      // The extra column and row cover tiles cut by the screen edge. A 176-pixel screen with
      // 16-pixel tiles gives 12 columns.
      this.viewCols = (byte)(DrawUtil.screenWidth / tileWidth + 1);
      this.viewRows = (byte)(DrawUtil.screenHeight / tileHeight + 1);
      this.tileSheet = image;
      if(this.spriteLayer != null) {
         this.spriteLayer.init(tileWidth);
         this.spriteLayer.setTileSheet(this.tileSheet);
      }

   }

   public final void unload() {
      tileData = null;
      this.tileSheet = null;
      this.tileNames = null;
      this.tileIds = null;
      System.gc();
      Monster.nextUid = 1;
      Stage.reset();
      if(DrawUtil.savedMode == DrawUtil.defaultMode) {
         System.gc();
      }

   }

   /**
    * minLevel and maxLevel serve here as the lower and upper level bounds. Kinds above 10 always
    * take the upper bound.
    */
   public final void addNpc(int id, int col, int row, byte direction) {
      int level = DrawUtil.randomInRange(this.minLevel, this.maxLevel);
      Monster npc;
      if((npc = new Monster(id, level)).kind > 10) {
         npc.level = (short)this.maxLevel;
      }

      npc.init();
      int offsetX = 0;
      int offsetY = 0;
      if(npc.kind == 1) {
         // Java's remainder keeps the sign, so each offset is -1, 0 or 1, which shifts the NPC by
         // up to one cell.
         offsetX = DrawUtil.random.nextInt() % 2;
         offsetY = DrawUtil.random.nextInt() % 2;
      }

      npc.animIndex = direction;
      // Example: column 3 with 16-pixel tiles gives x = 56, the cell's center. Row 2 gives y = 32
      // + 16 - 2 = 46.
      npc.posX = (short)((col + offsetX) * tileWidth + tileWidth / 2);
      npc.posY = (short)((row + offsetY) * tileHeight + tileWidth - 2);
      DrawUtil.units.addElement(npc);
   }

   /**
    * Returns the first slot whose id matches and that has a name, or -1 if there is none.
    */
   public final byte scriptSlotAt(int id) {
      for(byte i = 0; i < this.tileIds.length; ++i) {
         if(id == this.tileIds[i] && this.tileNames[i] != null) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Directions 0 and 1 change scrollY by +amount and -amount, and 2 and 3 change scrollX in the
    * same way. spriteLayer gets the negated change. Returns false at an edge or for any other
    * direction.
    */
   public final boolean scrollBy(int direction, int amount) {
      switch(direction) {
      case 0:
         if(DrawUtil.scrollY + amount <= 0) {
            DrawUtil.scrollY += amount;
            if(this.spriteLayer != null) {
               this.spriteLayer.scrollBy(0, -amount);
            }

            return true;
         }
         break;
      case 1:
         // Example: a 208-pixel screen and a map of 20 rows of 16 pixels give a limit of -112.
         // From -100, a step of 8 reaches -108, but the next step, to -116, is refused.
         if(DrawUtil.scrollY - amount > DrawUtil.screenHeight - mapRows * tileHeight) {
            DrawUtil.scrollY -= amount;
            if(this.spriteLayer != null) {
               this.spriteLayer.scrollBy(0, amount);
            }

            return true;
         }
         break;
      case 2:
         if(DrawUtil.scrollX + amount <= 0) {
            DrawUtil.scrollX += amount;
            if(this.spriteLayer != null) {
               this.spriteLayer.scrollBy(-amount, 0);
            }

            return true;
         }
         break;
      case 3:
         if(DrawUtil.scrollX - amount > DrawUtil.screenWidth - mapCols * tileWidth) {
            DrawUtil.scrollX -= amount;
            if(this.spriteLayer != null) {
               this.spriteLayer.scrollBy(amount, 0);
            }

            return true;
         }
         break;
      default:
         break;
      }

      return false;
   }

   public final void paint(Graphics graphics) {
      if(this.spriteLayer != null) {
         this.spriteLayer.paint(graphics, 0, 0);
      } else {
         // shakes the view vertically
         if(Monster.shaking) {
            // Tick 5 adds 4, and tick 6 subtracts 4 and restarts the count, so the view returns to
            // its place every six frames.
            ++this.animTick;
            if(this.animTick % 5 == 0) {
               DrawUtil.scrollY += 4;
            } else if(this.animTick % 6 == 0) {
               DrawUtil.scrollY -= 4;
               this.animTick = 0;
            }
         }

         if(DrawUtil.scrollX > 0) {
            DrawUtil.scrollX = 0;
         }

         if(DrawUtil.scrollY > 0) {
            DrawUtil.scrollY = 0;
         }

         // Example: scrollX of -40 with 16-pixel tiles starts drawing at column 2.
         int startCol = Math.abs(DrawUtil.scrollX) / tileWidth;
         int startRow = Math.abs(DrawUtil.scrollY) / tileHeight;
         int sheetWidth = this.tileSheet.getWidth();

         for(int row = startRow; row < startRow + this.viewRows + 1; ++row) {
            for(int col = startCol; col < startCol + this.viewCols; ++col) {
               if(row < mapRows && col < mapCols && row >= 0 && col >= 0) {
                  int tile = this.tileId(col, row, 1);
                  byte transform = tileAttrRaw(col, row, 1);
                  // The sheet is read row by row: on a 128-pixel sheet of 16-pixel tiles, tile 10
                  // comes from (32, 16).
                  drawImageRegion(graphics, this.tileSheet, tile % (sheetWidth / tileWidth) * tileWidth, tile / (sheetWidth / tileWidth) * tileHeight, tileWidth, tileHeight, transform, col * tileWidth + DrawUtil.scrollX, row * tileHeight + DrawUtil.scrollY);
                  int upperTile;
                  // The second layer is drawn only in two-layer maps, and only where its tile
                  // index is above 0.
                  if(this.layerCount == 2 && (upperTile = this.tileId(col, row, 2)) > 0) {
                     byte upperTransform = tileAttrRaw(col, row, 2);
                     drawImageRegion(graphics, this.tileSheet, upperTile % (sheetWidth / tileWidth) * tileWidth, upperTile / (sheetWidth / tileWidth) * tileHeight, tileWidth, tileHeight, upperTransform, col * tileWidth + DrawUtil.scrollX, row * tileHeight + DrawUtil.scrollY);
                  }
               }
            }
         }
      }

      graphics.setClip(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
      graphics.setColor(16711680);
   }

   /**
    * Takes the row before the column, the reverse of tileAt. The result is the tile's pixel X
    * within the sheet.
    */
   public final int srcX(int row, int col, int layer) {
      return this.tileAt(col, row, layer) % (this.tileSheet.getWidth() / tileWidth) * tileWidth;
   }

   public final int srcY(int row, int col, int layer) {
      // Uses the same sheet grid as srcX and gives the tile's pixel Y.
      return this.tileAt(col, row, layer) / (this.tileSheet.getWidth() / tileWidth) * tileHeight;
   }

   // the layers are stored one after another in tileData
   public final int tileAt(int col, int row, int layer) {
      // Example: with 10 columns, row 2 and column 3 give index 23. Layer 2 of a 200-byte grid
      // adds 100, giving 123. A layer above layerCount returns -1.
      return layer > this.layerCount ? -1 : Math.abs(tileData[mapCols * row + col + (layer - 1) * tileData.length / 2]) - 1;
   }

   public static byte tileAttribute(int row, int col, int layer) {
      // Takes the row before the column. Example: attribute 37 gives 7 for layer 1 and 3 for layer
      // 2.
      return layer == 1 ? (byte)(tileAttrData[mapCols * row + col] % 10) : (byte)(tileAttrData[mapCols * row + col] / 10);
   }

   private int tileId(int col, int row, int layer) {
      // The same lookup as tileAt, used by paint.
      return layer > this.layerCount ? -1 : Math.abs(tileData[mapCols * row + col + (layer - 1) * tileData.length / 2]) - 1;
   }

   private static byte tileAttrRaw(int col, int row, int layer) {
      return layer == 1 ? (byte)(tileAttrData[mapCols * row + col] % 10) : (byte)(tileAttrData[mapCols * row + col] / 10);
   }

   /**
    * Reads the two scroll offsets. On an IOException, whatever was read before the failure stays
    * in place.
    */
   public static void readScroll(DataInputStream in) {
      try {
         DrawUtil.scrollX = in.readInt();
         DrawUtil.scrollY = in.readInt();
      } catch (IOException e) {
         return;
      }
   }
}
