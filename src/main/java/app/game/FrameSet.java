package app.game;

/**
 * A frame set represents a single animation frame consisting of one or more
 * tile cell references with offsets and optional collision bounds.
 *
 * Frame data encoding:
 *   - frameIndices[i] / 100     = cell index within the image's cell row
 *   - frameIndices[i] / 10 % 10 = image index
 *   - frameIndices[i] % 10      = drawing transform
 */
public final class FrameSet {

    public int frameCount;
    public short[] frameIndices;
    public short[] offsetXs;
    public short[] offsetYs;
    public boolean solid;
    public TileCell boundsA;
    public TileCell boundsB;

    /**
     * boundsA stays null here. collidesWith reads it only when solid is true, so set it before
     * setting solid.
     */
    public FrameSet(int count) {
        frameCount = count;
        frameIndices = new short[count];
        offsetXs = new short[count];
        offsetYs = new short[count];
        solid = false;
        boundsB = new TileCell();
    }
}
