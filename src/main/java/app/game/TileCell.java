/*
 * The four short edges of a rectangle, filled in by MapLoader.
 */
package app.game;

public final class TileCell {
   public short left;
   public short top;
   public short right;
   public short bottom;
}
