/*
 * Holds one array of ShortSequence values, filled in by MapLoader.
 */
package app.game;

public final class TileSet {
   public ShortSequence[] sequences;
}
