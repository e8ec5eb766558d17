/*
 * Loads sprite definitions and images through fixed-size static caches, then animates and draws
 * the current frame of each instance. loadSprite and loadImage fill the caches from a
 * ResourceBundle or a /res resource. setSequence and setSequenceIndex pick a sequence from the
 * loaded MapLoader's layers. paintFrame steps that sequence on each call and draws every cell of
 * the resulting FrameSet through drawImageRegion, which restores a full-screen clip afterwards.
 * isOnScreen and collidesWith read frame bounds together with the inherited scroll position.
 */
package app.game;

import Logic.DrawUtil;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game sprite class that extends DrawUtil.
 * Manages sprite data loading, animation, and rendering.
 */
public class Sprite extends DrawUtil {

    public int posX;
    public int posY;
    public FrameSet currentFrame;
    public Image[] images;
    public MapLoader data;
    public ShortSequence sequence;
    public byte sequenceIndex;
    public int targetX;
    public int targetY;
    public int hp;
    public byte paletteIndex;
    /**
     * animSequence selects a layer of data.layers and animIndex a sequence within it; the two
     * setters keep both in range.
     */
    public byte animSequence = 0;
    public byte animIndex = 0;
    public boolean visible = true;
    public int flags = 0;

    /**
     * Multiplies each frame's tick duration in paintFrame.
     */
    private int tickScale = 1;
    public byte tickCounter = 0;

    /**
     * Each cache holds 15 entries until clearCache, which a load into a full cache calls.
     */
    private static String[] spriteNames = new String[15];
    /**
     * Parallel to spriteNames: slot i holds the image loaded under name i, which is null if
     * loading failed.
     */
    private static Image[] loadedImages = new Image[15];
    private static MapLoader[] spriteCache = new MapLoader[15];
    /**
     * Number of filled slots in the image cache, and also the next slot to fill; spriteCount does
     * the same for the sprite cache.
     */
    private static byte imageCount;
    private static byte spriteCount;
    private static boolean pendingLoad = false;
    private static boolean loaded = false;

    public Sprite() {
    }

    /** Paints the current frame at the given base position */
    public final void paintFrame(Graphics g, int baseX, int baseY) {
        // Each call advances tickCounter. A sequence value v holds a frame index v / 100 into
        // data.triggers and a duration v % 10 times tickScale. For v = 305 and tickScale 1, frame
        // 3 is shown, and the sequence moves on when tickCounter reaches a multiple of 5, after
        // which the counter restarts.
        if (visible && sequence != null) {
            tickCounter++;
            // Resets an index left past the end, as after switching to a shorter sequence.
            if (sequenceIndex > sequence.values.length - 1) {
                sequenceIndex = 0;
            }
            if (tickCounter % (sequence.values[sequenceIndex] % 10 * tickScale) == 0) {
                sequenceIndex++;
                if (sequenceIndex > sequence.values.length - 1) {
                    sequenceIndex = 0;
                }
                tickCounter = 0;
            }
            currentFrame = data.triggers[sequence.values[sequenceIndex] / 100];
        }

        if (currentFrame != null && images != null) {
            for (short i = 0; i < currentFrame.frameCount; i++) {
                // Each frame index f packs an image index f / 10 % 10 (which also selects the row
                // of data.cells), a cell f / 100 within that row, and a transform f % 10. The
                // cell's right and bottom are passed as the region's width and height.
                int cellY = currentFrame.frameIndices[i] / 10 % 10;
                int cellX = currentFrame.frameIndices[i] / 100;
                TileCell cell = data.cells[cellY][cellX];

                drawImageRegion(g, images[cellY],
                        cell.left, cell.top, cell.right, cell.bottom,
                        currentFrame.frameIndices[i] % 10,
                        baseX + currentFrame.offsetXs[i],
                        baseY + currentFrame.offsetYs[i]);
            }
        }
    }

    public final void setSequence(int index) {
        if (data.layers == null) {
            return;
        }
        // Clamps to the last layer, then clamps the kept animIndex to that layer's sequence count,
        // so switching layers keeps the same sequence slot when it exists.
        if (index > data.layers.length - 1) {
            index = data.layers.length - 1;
        }
        animSequence = (byte) index;
        if (animIndex > data.layers[index].sequences.length - 1) {
            animIndex = (byte) (data.layers[index].sequences.length - 1);
        }
        sequence = data.layers[index].sequences[animIndex];
    }

    public final void setSequenceIndex(int index) {
        // Stays within the currently chosen layer; an index past its end selects the last
        // sequence.
        if (index > data.layers[animSequence].sequences.length - 1) {
            index = data.layers[animSequence].sequences.length - 1;
        }
        animIndex = (byte) index;
        sequence = data.layers[animSequence].sequences[animIndex];
    }

    /** Static helper to draw an image region with device-specific optimization */
    public static void drawImageRegion(Graphics g, Image img,
            int srcX, int srcY, int width, int height,
            int transform, int dstX, int dstY) {
        if (img == null) {
            return;
        }
        // Draws nothing when the image is null, when srcX or srcY is negative, or when width -
        // srcX or height - srcY exceeds the image size; none of these paths change the clip.
        if (width - srcX > img.getWidth() || height - srcY > img.getHeight()) {
            return;
        }
        if (srcX < 0 || srcY < 0) {
            return;
        }

        // Transforms 4 to 7 of the MIDP set rotate by 90 or 270 degrees, so the destination clip
        // swaps width and height.
        if (transform < 4) {
            g.setClip(dstX, dstY, width, height);
            g.clipRect(dstX, dstY, width, height);
        } else {
            g.setClip(dstX, dstY, height, width);
            g.clipRect(dstX, dstY, height, width);
        }

        if (!useDirectGraphics) {
            g.drawRegion(img, srcX, srcY, width, height,
                    transform, dstX, dstY, 0);
        } else {
            // This path draws the whole image, flipped or rotated, at a position chosen so the
            // wanted region lands at (dstX, dstY); the clip set above hides the rest. Unflipped,
            // drawing at dstX - srcX puts image pixel srcX at dstX. After a horizontal flip the
            // region's left edge sits at img.getWidth() - width - srcX, so that is subtracted
            // instead.
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            switch (transform) {
                case 1:
                    dg.drawImage(img, dstX - srcX,
                            dstY - (img.getHeight() - height - srcY),
                            0, DirectGraphics.FLIP_VERTICAL);
                    break;
                case 2:
                    dg.drawImage(img,
                            dstX - (img.getWidth() - width - srcX),
                            dstY - srcY,
                            0, DirectGraphics.FLIP_HORIZONTAL);
                    break;
                case 3:
                    dg.drawImage(img,
                            dstX - (img.getWidth() - width - srcX),
                            dstY - (img.getHeight() - height - srcY),
                            0, DirectGraphics.ROTATE_180);
                    break;
                case 4:
                    dg.drawImage(img,
                            dstX - srcY, dstY - srcX,
                            0, DirectGraphics.FLIP_HORIZONTAL + DirectGraphics.ROTATE_270);
                    break;
                case 5:
                    dg.drawImage(img,
                            dstX - (img.getHeight() - height - srcY),
                            dstY - srcX,
                            0, DirectGraphics.ROTATE_270);
                    break;
                case 6:
                    dg.drawImage(img, dstX - srcY,
                            dstY - (img.getWidth() - width - srcX),
                            0, DirectGraphics.ROTATE_90);
                    break;
                case 7:
                    dg.drawImage(img,
                            dstX - (img.getHeight() - height - srcY),
                            dstY - (img.getWidth() - width - srcX),
                            0, DirectGraphics.FLIP_HORIZONTAL + DirectGraphics.ROTATE_90);
                    break;
                default:
                    dg.drawImage(img, dstX - srcX,
                            dstY - srcY,
                            0, 0);
            }
        }

        // Restores a full-screen clip so later drawing on g is not confined to this region.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public final boolean isOnScreen() {
        // Takes the width and height of the first frame's second bounds, adds a 40-pixel margin on
        // each side, and compares against the absolute scroll position. The sprite counts as on
        // screen while any part of that padded box overlaps the screen.
        int margin = 40;
        return posX + data.triggers[0].boundsB.right + margin
                > java.lang.Math.abs(scrollX) &&
                posY + data.triggers[0].boundsB.bottom + margin
                > java.lang.Math.abs(scrollY) &&
                posX < java.lang.Math.abs(scrollX)
                + screenWidth + margin &&
                posY < java.lang.Math.abs(scrollY)
                + screenHeight + margin;
    }

    /** Loads a sprite binary from resources, with caching */
    public static MapLoader loadSprite(String name, ResourceBundle bundle) {
        try {
            // Looked up by name first. The bundle is tried before the /res resource. Any failure is
            // logged and returns null.
            for (int i = 0; i < spriteCache.length; i++) {
                if (spriteCache[i] != null && name.compareTo(spriteCache[i].name) == 0) {
                    return spriteCache[i];
                }
            }

            byte[] binary = null;
            if (bundle != null) {
                binary = bundle.readBytes(name);
            }
            if (binary == null) {
                binary = readResource("/res" + name);
            }

            if (binary != null) {
                // A full cache is emptied as a whole, which also empties the image cache, and
                // filling restarts at slot 0.
                if (spriteCount == spriteCache.length) {
                    clearCache();
                }
                spriteCache[spriteCount] = new MapLoader(binary);
                // The name is stored after construction, so later lookups by the same name return
                // this entry.
                spriteCache[spriteCount].name = name;
                spriteCount++;
                return spriteCache[spriteCount - 1];
            }
            return null;
        } catch (Exception ex) {
            System.out.println(name + "--里的数据有问题");
            ex.printStackTrace();
            return null;
        }
    }

    private static byte[] readResource(String path) {
        try {
            // The stream's length is not known in advance. It is read once byte by byte to count
            // the bytes, then reopened and read again into an array of exactly that size. Any
            // failure, including a missing resource, prints the path and returns null.
            InputStream is = "o".getClass().
                    getResourceAsStream(path);
            int length = 0;
            while (is.read() != -1) {
                length++;
            }
            byte[] buf = new byte[length];
            is.close();
            is = "o".getClass().
                    getResourceAsStream(path);
            new DataInputStream(is).readFully(buf);
            is.close();
            return buf;
        } catch (Exception ex) {
            System.out.println(path + "有问题");
            ex.printStackTrace();
            return null;
        }
    }

    /** Loads an image from resources, with caching */
    public static Image loadImage(String name, ResourceBundle bundle) {
        // Only the first imageCount slots are filled, so the search stops there.
        for (int i = 0; i < imageCount; i++) {
            if (name.compareTo(spriteNames[i]) == 0) {
                return loadedImages[i];
            }
        }

        if (imageCount == spriteNames.length) {
            clearCache();
        }
        // The name is recorded before loading, so a failed load is cached as null, and later calls
        // with that name return null without retrying.
        spriteNames[imageCount] = name;
        Image img = null;
        if (bundle != null) {
            img = bundle.loadImage(name);
        }
        if (img == null) {
            try {
                img = Image.createImage("/res" + name);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        loadedImages[imageCount] = img;
        imageCount++;
        return img;
    }

    /** Checks for collision with another sprite using bounding boxes */
    public final boolean collidesWith(Sprite other) {
        // Only this sprite's frame needs to be solid; its first bounds are tested against the
        // other frame's second bounds.
        if (other == null || other.currentFrame == null ||
                currentFrame == null || !currentFrame.solid) {
            return false;
        }

        // right and bottom serve as width and height, and adding the scroll offsets to both boxes
        // leaves their overlap unchanged. The comparisons are inclusive, so boxes that only touch
        // collide: a box at x 10 with width 5 meets one starting at x 15.
        int ax = posX + scrollX + currentFrame.boundsA.left;
        int ay = posY + scrollY + currentFrame.boundsA.top;
        int aw = currentFrame.boundsA.right;
        int ah = currentFrame.boundsA.bottom;

        int bx = other.posX + scrollX + other.currentFrame.boundsB.left;
        int by = other.posY + scrollY + other.currentFrame.boundsB.top;
        int bw = other.currentFrame.boundsB.right;
        int bh = other.currentFrame.boundsB.bottom;

        return by + bh >= ay && by <= ay + ah
                && bx + bw >= ax && bx <= ax + aw;
    }

    /** Clears all sprite caches */
    public static void clearCache() {
        // Replaces all three arrays and zeroes both counts, so every cached entry is dropped.
        // Objects already returned to callers are not affected.
        spriteNames = null;
        loadedImages = null;
        spriteCache = null;
        System.gc();
        spriteNames = new String[15];
        loadedImages = new Image[15];
        spriteCache = new MapLoader[15];
        imageCount = 0;
        spriteCount = 0;
    }
}
