/*
 * Parses a binary map description from a byte array into three arrays of plain records: tile sets
 * holding short sequences, per-group lists of TileCell rectangles, and FrameSet triggers. The
 * constructor does all the work in one pass over a DataInputStream, so the read order below is the
 * file layout, and any change must match the data exactly. Any exception is printed and swallowed,
 * including a negative array size from a signed count byte above 127. The fields are then left
 * filled only up to the point of failure.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class MapLoader {
   public byte imageCount;
   public TileSet[] layers;
   public TileCell[][] cells;
   public FrameSet[] triggers;
   public String name;

   public MapLoader(byte[] bytes) {
      try {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
         DataInputStream in = new DataInputStream(byteStream);
         // The first byte is read and discarded. The second is the format version, which later
         // decides whether solid triggers carry a first bounds box.
         in.readByte();
         byte version = in.readByte();
         this.imageCount = in.readByte();
         byte setCount = in.readByte();
         this.layers = new TileSet[setCount];

         for(int s = 0; s < setCount; ++s) {
            short frameCount = in.readByte();
            this.layers[s] = new TileSet();
            this.layers[s].sequences = new ShortSequence[frameCount];

            for(int f = 0; f < frameCount; ++f) {
               byte valueCount = in.readByte();
               this.layers[s].sequences[f] = new ShortSequence(valueCount);
               ShortSequence sequence = this.layers[s].sequences[f];

               for(int v = 0; v < sequence.values.length; ++v) {
                  sequence.values[v] = in.readShort();
               }
            }
         }

         // imageCount sets how many cell groups follow, and each group starts with its own short
         // count of cells.
         short[] cellCounts = new short[this.imageCount];
         this.cells = new TileCell[this.imageCount][];

         for(int layer = 0; layer < this.imageCount; ++layer) {
            cellCounts[layer] = in.readShort();
            this.cells[layer] = new TileCell[cellCounts[layer]];

            for(int c = 0; c < cellCounts[layer]; ++c) {
               this.cells[layer][c] = new TileCell();
               // three values packed as decimal digit groups
               int packed = in.readInt();
               // Example: packed 123456789 gives left 789, top 456 and right 123. Only bottom is
               // stored as a separate short.
               this.cells[layer][c].left = (short)(packed % 1000);
               this.cells[layer][c].top = (short)(packed / 1000 % 1000);
               this.cells[layer][c].right = (short)(packed / 1000000);
               this.cells[layer][c].bottom = in.readShort();
            }
         }

         short triggerCount = in.readShort();
         this.triggers = new FrameSet[triggerCount];

         for(int t = 0; t < triggerCount; ++t) {
            byte frameCount = in.readByte();
            this.triggers[t] = new FrameSet(frameCount);
            FrameSet trigger = this.triggers[t];

            for(int k = 0; k < trigger.frameCount; ++k) {
               trigger.offsetXs[k] = in.readShort();
               trigger.offsetYs[k] = in.readShort();
               trigger.frameIndices[k] = in.readShort();
            }

            trigger.solid = in.readBoolean();
            // Version 2 data leaves out boundsA even for solid triggers, so reading it there would
            // shift every later field.
            if(trigger.solid && version != 2) {
               trigger.boundsA = new TileCell();
               trigger.boundsA.left = in.readShort();
               trigger.boundsA.top = in.readShort();
               trigger.boundsA.right = in.readShort();
               trigger.boundsA.bottom = in.readShort();
            }

            // boundsB is read for every trigger, solid or not, into the boundsB object the
            // FrameSet provides. No new TileCell is created for it here.
            trigger.boundsB.left = in.readShort();
            trigger.boundsB.top = in.readShort();
            trigger.boundsB.right = in.readShort();
            trigger.boundsB.bottom = in.readShort();
         }

         in.close();
         byteStream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
