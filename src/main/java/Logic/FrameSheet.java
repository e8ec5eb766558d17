/*
 * Draws one frame from a sheet of equal-sized frames laid out row by row: it clips to the target
 * rectangle, draws the whole sheet shifted so the chosen frame lands inside it, then resets the
 * clip to the full screen.
 */
package Logic;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSheet {

	public FrameSheet(DrawUtil drawUtil, Image src, int frameWidth, int frameHeight) {
		img = src;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	/**
	 * The clip is shrunk by cropWidth and cropHeight from the right and bottom edges.
	 */
	public final void drawClipped(Graphics g, int x, int y, int frame, int cropWidth, int cropHeight) {
		g.setClip(x, y, frameWidth - cropWidth, frameHeight - cropHeight);
		// A 64-wide sheet with 16-wide frames has 4 columns, so frame 6 is column 2, row 1.
		int columns = img.getWidth() / frameWidth;
		int sx = frame % columns;
		int sy = frame / columns;
		int dx = x - sx * frameWidth;
		int dy = y - sy * frameHeight;
		g.drawImage(img, dx, dy, 0);
		g.setClip(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
	}

	public final void drawFrame(Graphics g, int x, int y, int frame) {
		g.setClip(x, y, frameWidth, frameHeight);
		int cols = img.getWidth() / frameWidth;
		int sx = frame % cols;
		int sy = frame / cols;
		int dx = x - sx * frameWidth;
		int dy = y - sy * frameHeight;
		g.drawImage(img, dx, dy, 0);
		g.setClip(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
	}

	public int frameWidth;
	public int frameHeight;
	private Image img;
}
