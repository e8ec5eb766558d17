package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Double-buffered tile layer with scrolling support.
 * Renders a portion of the tile map into an off-screen buffer
 * and progressively updates tiles as the camera scrolls.
 */
public final class TileLayer extends Sprite {

    private int bufWidth;       // Buffer width (pixels)
    private int bufHeight;      // Buffer height (pixels)
    private int tilesAcross;    // Number of tile columns in buffer
    private int tilesDown;      // Number of tile rows in buffer
    private int margin;         // 2-tile margin before refresh
    private int tileSize;       // Tile pixel size
    private Image buffer;       // Off-screen double buffer
    private Graphics bufferGraphics;
    private int maxOffsetX;     // Maximum camera X offset
    private int maxOffsetY;     // Maximum camera Y offset
    private int offsetX;        // Current camera X
    private int offsetY;        // Current camera Y
    /**
     * Map pixel position of the tile in the buffer's first logical column. It moves in whole
     * tiles, so it stays a multiple of tileSize.
     */
    private int bufOriginX;     // Buffer scroll origin X
    private int bufOriginY;     // Buffer scroll origin Y
    private Image tileSheet;    // Tileset image

    public TileLayer() {
    }

    /** Initializes the tile buffer with the given tile size */
    public final void init(int tileSize) {
        this.tileSize = tileSize;
        // Two tiles in pixels (32 for tileSize 16): how far the camera may pass bufOriginX before
        // a new column or row is drawn.
        margin = tileSize << 1;

        // Round the screen up to whole tiles, add the margin, and cap at the map size. With
        // tileSize 16 and screenWidth 250 this gives 256 + 32 = 288, or 240 for a 15-column map.
        int w = 0;
        while (w < screenWidth) {
            w += tileSize;
        }
        bufWidth = w + margin;
        if (bufWidth > TileMap.mapCols * tileSize) {
            bufWidth = TileMap.mapCols * tileSize;
        }

        w = 0;
        while (w < screenHeight) {
            w += tileSize;
        }
        bufHeight = w + margin;
        if (bufHeight > TileMap.mapRows * tileSize) {
            bufHeight = TileMap.mapRows * tileSize;
        }

        tilesAcross = bufWidth / tileSize;
        tilesDown = bufHeight / tileSize;
        buffer = Image.createImage(bufWidth, bufHeight);
        bufferGraphics = buffer.getGraphics();
    }

    /** Sets the tileset image and renders all visible tiles */
    public final void setTileSheet(Image sheet) {
        tileSheet = sheet;
        // Largest offset that keeps the screen inside the map. 40 columns of 16 on a 240-wide
        // screen gives 400. renderAll reads tileSheet, so the sheet is stored first.
        maxOffsetX = TileMap.mapCols * tileSize - screenWidth;
        maxOffsetY = TileMap.mapRows * tileSize - screenHeight;
        renderAll();
    }

    /** Renders all visible tiles to the buffer */
    private void renderAll() {
        // Fills the whole buffer from map tile (0,0) without wrapping.
        for (int ty = 0; ty < tilesDown; ty++) {
            for (int tx = 0; tx < tilesAcross; tx++) {
                // Layer 1 (base)
                int topVal = layout.srcX(ty, tx, 1);
                int leftVal = layout.srcY(ty, tx, 1);
                byte type = TileMap.tileAttribute(ty, tx, 1);

                int sx = tx * tileSize;
                int sy = ty * tileSize;

                // The base layer is drawn first so the overlay lands on top of it.
                drawRegionClipped(bufferGraphics, tileSheet,
                        topVal, leftVal, tileSize, tileSize,
                        type, sx, sy, 0);

                // Layer 2 (overlay)
                if (layout.tileAt(tx, ty, 2) > 0) {
                    // Overlay is drawn only where layer 2 is nonzero. tileAt takes (column, row);
                    // srcX and srcY take (row, column).
                    topVal = layout.srcX(ty, tx, 2);
                    leftVal = layout.srcY(ty, tx, 2);
                    type = TileMap.tileAttribute(ty, tx, 2);
                    sx = tx * tileSize;
                    sy = ty * tileSize;
                    drawRegionClipped(bufferGraphics, tileSheet,
                            topVal, leftVal, tileSize, tileSize,
                            type, sx, sy, 0);
                }
            }
        }
    }

    /** Paints the buffer to the screen origin, handling edge wrapping */
    public final void paint(Graphics g, int x, int y) {
        // The buffer is a ring, and the four draws stitch the part past its wrap edge. With
        // bufWidth 272 and offsetX 300, srcX is 28 and remW 244. On a 240 screen the right width
        // is -4, so that draw is skipped.
        int srcX = offsetX % bufWidth;
        int srcY = offsetY % bufHeight;
        int remW = bufWidth - srcX;
        int remH = bufHeight - srcY;

        // Top-left region
        drawRegionClipped(g, buffer, srcX, srcY, remW, remH,
                0, 0, 0, 0);
        // Top-right region
        drawRegionClipped(g, buffer, 0, srcY,
                screenWidth - remW, remH,
                0, remW, 0, 0);
        // Bottom-left region
        drawRegionClipped(g, buffer, srcX, 0,
                remW, screenHeight - remH,
                0, 0, remH, 0);
        // Bottom-right region
        drawRegionClipped(g, buffer, 0, 0,
                screenWidth - remW, screenHeight - remH,
                0, remW, remH, 0);
    }

    /** Scrolls the camera by (dx, dy), updating the buffer as needed */
    public final void scrollBy(int dx, int dy) {
        // Each axis is clamped on its own, to its maximum and then to 0, so a map smaller than
        // the screen stays at 0.
        int newX = offsetX + dx;
        int newY = offsetY + dy;

        if (newX > maxOffsetX) {
            newX = maxOffsetX;
        }
        if (newY > maxOffsetY) {
            newY = maxOffsetY;
        }
        if (newX < 0) {
            newX = 0;
        }
        if (newY < 0) {
            newY = 0;
        }

        offsetX = newX;
        offsetY = newY;

        // Scroll right - need new column
        if (newX > bufOriginX + margin) {
            // The map column just past the buffer's right edge fills the slot freed on the left,
            // then the origin advances one tile. Origin 0, bufWidth 272 and tile 16 give column
            // 17. This happens at most once per call and stops at the map edge.
            int col = (bufOriginX + bufWidth) / tileSize;
            if (col < TileMap.mapCols) {
                renderColumns(col, bufTileY(), visibleRows(),
                        bufPixelX(), bufPixelY());
                bufOriginX += tileSize;
            }
        }
        // Scroll left - need new column
        if (newX < bufOriginX) {
            // Step back first so bufTileX and bufPixelX name the exposed column.
            bufOriginX -= tileSize;
            renderColumns(bufTileX(), bufTileY(), visibleRows(),
                    bufPixelX(), bufPixelY());
        }
        // Scroll down - need new row
        if (newY > bufOriginY + margin) {
            // Vertical twin of the column case: the row below the buffer replaces the top row.
            int row = (bufOriginY + bufHeight) / tileSize;
            if (row < TileMap.mapRows) {
                renderRows(bufTileX(), row, visibleCols(),
                        bufPixelX(), bufPixelY());
                bufOriginY += tileSize;
            }
        }
        // Scroll up - need new row
        if (newY < bufOriginY) {
            // Step back first so bufTileY and bufPixelY name the exposed row.
            bufOriginY -= tileSize;
            renderRows(bufTileX(), bufTileY(), visibleCols(),
                    bufPixelX(), bufPixelY());
        }
    }

    /** Draws a region with bounds checking */
    private static void drawRegionClipped(Graphics g, Image img,
            int srcX, int srcY, int w, int h,
            int transform, int dstX, int dstY, int anchor) {
        // Empty or negative sizes come from paint when nothing wraps, and are skipped. Sizes are
        // capped at the screen, and MIDP reads anchor 0 as top-left.
        if (w <= 0 || h <= 0) {
            return;
        }
        if (w > screenWidth) {
            w = screenWidth;
        }
        if (h > screenHeight) {
            h = screenHeight;
        }
        g.drawRegion(img, srcX, srcY, w, h, transform, dstX, dstY, 0);
    }

    /** Renders visible tiles for a column at buffer position */
    private void renderColumns(int col, int startRow, int numRows,
            int bufX, int bufY) {
        // The first numRows tiles run from bufY down to the buffer bottom; the rest wrap to y 0.
        // With 12 rows of 16 and bufY 64, rows 0-7 land at 64-176 and rows 8-11 at 0-48.
        for (int i = 0; i < numRows; i++) {
            int topVal = layout.srcX(startRow + i, col, 1);
            int leftVal = layout.srcY(startRow + i, col, 1);
            byte type = TileMap.tileAttribute(startRow + i, col, 1);
            int dy = i * tileSize + bufY;
            drawRegionClipped(bufferGraphics, tileSheet,
                    topVal, leftVal, tileSize, tileSize,
                    type, bufX, dy, 0);

            if (layout.tileAt(col, startRow + i, 2) > 0) {
                topVal = layout.srcX(startRow + i, col, 2);
                leftVal = layout.srcY(startRow + i, col, 2);
                type = TileMap.tileAttribute(startRow + i, col, 2);
                dy = i * tileSize + bufY;
                drawRegionClipped(bufferGraphics, tileSheet,
                        topVal, leftVal, tileSize, tileSize,
                        type, bufX, dy, 0);
            }
        }

        for (int i = numRows; i < tilesDown; i++) {
            int topVal = layout.srcX(startRow + i, col, 1);
            int leftVal = layout.srcY(startRow + i, col, 1);
            byte type = TileMap.tileAttribute(startRow + i, col, 1);
            int dy = (i - numRows) * tileSize;
            drawRegionClipped(bufferGraphics, tileSheet,
                    topVal, leftVal, tileSize, tileSize,
                    type, bufX, dy, 0);

            if (layout.tileAt(col, startRow + i, 2) > 0) {
                topVal = layout.srcX(startRow + i, col, 2);
                leftVal = layout.srcY(startRow + i, col, 2);
                type = TileMap.tileAttribute(startRow + i, col, 2);
                dy = (i - numRows) * tileSize;
                drawRegionClipped(bufferGraphics, tileSheet,
                        topVal, leftVal, tileSize, tileSize,
                        type, bufX, dy, 0);
            }
        }
    }

    /** Renders visible tiles for a row at buffer position */
    private void renderRows(int startCol, int row, int numCols,
            int bufX, int bufY) {
        // Row twin of renderColumns: numCols tiles reach the right edge, and the rest wrap to x 0.
        for (int i = 0; i < numCols; i++) {
            int topVal = layout.srcX(row, startCol + i, 1);
            int leftVal = layout.srcY(row, startCol + i, 1);
            byte type = TileMap.tileAttribute(row, startCol + i, 1);
            int dx = i * tileSize + bufX;
            drawRegionClipped(bufferGraphics, tileSheet,
                    topVal, leftVal, tileSize, tileSize,
                    type, dx, bufY, 0);

            if (layout.tileAt(startCol + i, row, 2) > 0) {
                topVal = layout.srcX(row, startCol + i, 2);
                leftVal = layout.srcY(row, startCol + i, 2);
                type = TileMap.tileAttribute(row, startCol + i, 2);
                dx = i * tileSize + bufX;
                drawRegionClipped(bufferGraphics, tileSheet,
                        topVal, leftVal, tileSize, tileSize,
                        type, dx, bufY, 0);
            }
        }

        for (int i = numCols; i < tilesAcross; i++) {
            int topVal = layout.srcX(row, startCol + i, 1);
            int leftVal = layout.srcY(row, startCol + i, 1);
            byte type = TileMap.tileAttribute(row, startCol + i, 1);
            int dx = (i - numCols) * tileSize;
            drawRegionClipped(bufferGraphics, tileSheet,
                    topVal, leftVal, tileSize, tileSize,
                    type, dx, bufY, 0);

            if (layout.tileAt(startCol + i, row, 2) > 0) {
                topVal = layout.srcX(row, startCol + i, 2);
                leftVal = layout.srcY(row, startCol + i, 2);
                type = TileMap.tileAttribute(row, startCol + i, 2);
                dx = (i - numCols) * tileSize;
                drawRegionClipped(bufferGraphics, tileSheet,
                        topVal, leftVal, tileSize, tileSize,
                        type, dx, bufY, 0);
            }
        }
    }

    /** Returns buffer origin tile index X */
    private int bufTileX() {
        return bufOriginX / tileSize;
    }

    /** Returns buffer origin tile index Y */
    private int bufTileY() {
        return bufOriginY / tileSize;
    }

    /** Returns buffer origin pixel X */
    private int bufPixelX() {
        return bufOriginX % bufWidth;
    }

    /** Returns buffer origin pixel Y */
    private int bufPixelY() {
        return bufOriginY % bufHeight;
    }

    /** Returns number of visible rows in buffer */
    private int visibleRows() {
        // Tile rows from the origin's buffer position to the bottom before wrapping. Height 192,
        // position 64 and tile 16 give 8.
        return (bufHeight - bufOriginY % bufHeight) / tileSize;
    }

    /** Returns number of visible columns in buffer */
    private int visibleCols() {
        return (bufWidth - bufOriginX % bufWidth) / tileSize;
    }

    /** Resets the layer to origin (0,0) */
    public final void reset() {
        // A rewound origin no longer matches the wrapped contents, so the whole buffer is redrawn.
        offsetX = 0;
        offsetY = 0;
        bufOriginX = 0;
        bufOriginY = 0;
        renderAll();
    }
}
