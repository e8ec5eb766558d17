/*
 * Holds the game's shared static state, plus helpers for drawing, text, input codes and
 * configuration lookups used across screens. setScreenSize records the screen size. From the
 * height and the phone model it also sets flags that keyToIndex and fontHeight depend on later.
 * Drawing helpers that narrow the clip restore it from screenWidth and screenHeight, so
 * setScreenSize must have run first. Text is measured with the menu font, and layoutText wraps a
 * message into textLines and switches the layout state. Configuration getters read configValues
 * with 1-based indexes and return defaults instead of throwing.
 */
package Logic;

import app.game.ResourceBundle;
import app.game.ScriptRunner;
import app.game.Sprite;
import app.game.TileMap;
import app.sdk.pay.SmsPayHelper;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DrawUtil implements MenuStrings {
    public static FrameSheet tileSet;
    /**
     * Must be set before drawTiledFrame is called, which takes every tile and its frame size from
     * this sheet.
     */
    public static FrameSheet altTileSet;
    /**
     * Read through getConfigString, getConfigBool and getConfigInt with 1-based indexes; a null
     * array makes all three return their defaults.
     */
    public static String[] configValues;
    public static boolean useDirectGraphics = false;
    public static int scrollX;
    public static int scrollY;
    public static Random random = new Random();
    public static ScriptRunner script;
    public static Stage stage;
    public static boolean isSpecialDevice = false;
    public static byte defaultMode = 20;
    public static int screenWidth;
    public static int screenHeight;
    public static int lastKey;
    public static int keyPressTimer;
    /**
     * setScreenSize sets this to defaultMode for screen heights 205 and 149; while the two are
     * equal, keyToIndex applies its extra mapping of codes 1, 2, 5 and 6.
     */
    public static byte savedMode;
    public static byte modeFlags;
    public static byte layoutMode;
    public static int frameCounter;
    public static ResourceBundle bufferA;
    public static ResourceBundle bufferB;
    public static ResourceBundle bufferC;
    public static Monster hero;
    public static TileMap layout;
    public static SkillShop skillShop = new SkillShop();
    public static boolean inPlay = false;
    public static boolean upHeld;
    public static boolean downHeld;
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static int fontHeight;
    public static int wideCharWidth;
    /**
     * Lines produced by layoutText, already wrapped to the screen width.
     */
    public static String[] textLines;
    public static boolean keyPending;
    public static boolean isMenuOpen = false;
    public static byte alignMode = 0;
    public static byte selectedIndex = 0;
    public static String title;
    public static boolean isMessageVisible = false;
    public static boolean isPending = false;
    public static int rowHeight = 20;
    public static int counter;
    public static boolean isTextMode = false;
    public static byte prevAlign = 0;
    public static byte defaultAlign = 1;
    public static EquipMenu equipMenu = new EquipMenu();
    public static Vector units = new Vector();
    public static boolean isReady;

    static {
        // Font metrics are taken once when the class loads, so fontHeight already holds a value
        // when setScreenSize shifts it by a pixel.
        fontHeight = MenuStrings.menuFont.getHeight();
        // Width of this sample character; layoutText reserves this width as a margin on each side
        // of the text.
        wideCharWidth = MenuStrings.menuFont.charWidth('\u5bbd');
        textLines = null;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // Some handsets are recognised by their reported screen height
        if (screenHeight == 208) {
            useDirectGraphics = true;
        } else if (screenHeight == 205) {
            // Heights 205 and 149 both switch keyToIndex to its extra mapping, and move fontHeight
            // one pixel up or down respectively.
            savedMode = defaultMode;
            fontHeight++;
        } else if (screenHeight == 149) {
            savedMode = defaultMode;
            fontHeight--;
        }
        // Either model suffix sets isSpecialDevice; this method never sets it back to false.
        if (SmsPayHelper.phoneModel.endsWith("E680")) {
            isSpecialDevice = true;
        }
        if (SmsPayHelper.phoneModel.endsWith("D508")) {
            isSpecialDevice = true;
        }
    }

    // Maps a device key code to the game's key index, depending on the handset model
    public static int keyToIndex(int key) {
        // Negative key codes are folded to positive ones, so -5 and 5 map alike.
        int i = Math.abs(key);
        // Only codes 1, 2, 5 and 6 are remapped in this mode; any other code falls through to the
        // shared switch below.
        if (savedMode == defaultMode) {
            switch (i) {
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 5:
                    return 4;
                case 6:
                    return 2;
                default:
                    break;
            }
        }
        switch (i) {
            case 11:
                return 7;
            case 20:
                return 5;
            case 21:
                // On the two models checked here, codes 21 and 22 give 6 and 7 instead of 7 and 6.
                if (SmsPayHelper.phoneModel.equals("E2") || SmsPayHelper.phoneModel.equals("V8")) {
                    return 6;
                }
                return 7;
            case 22:
                if (SmsPayHelper.phoneModel.equals("E2") || SmsPayHelper.phoneModel.equals("V8")) {
                    return 7;
                }
                return 6;
            default:
                // For one model, keypad codes are rewritten to the standard MIDP key codes, which
                // are the ASCII values of '0' to '9', '*' and '#'; for example 114 becomes 49, the
                // code for '1'. Codes not listed are returned unchanged.
                if (SmsPayHelper.phoneModel.equals("E62")) {
                    switch (i) {
                        case 98:
                            i = 56;
                            break;
                        case 102:
                            i = 52;
                            break;
                        case 104:
                            i = 54;
                            break;
                        case 106:
                            i = 35;
                            break;
                        case 109:
                            i = 48;
                            break;
                        case 110:
                            i = 57;
                            break;
                        case 114:
                            i = 49;
                            break;
                        case 116:
                            i = 50;
                            break;
                        case 117:
                            i = 42;
                            break;
                        case 118:
                            i = 55;
                            break;
                        case 121:
                            i = 51;
                            break;
                        default:
                            break;
                    }
                }
                return i;
        }
    }

    public static void drawTiledFrame(Graphics g, int x, int y, int width, int height, int frameIndex) {
        // Overhang of the last tile column past the box. With frameWidth 16 and width 40, three
        // columns cover 48 pixels, so clipW is 8. When width is an exact multiple, the extra
        // column overhangs by a whole frame.
        int clipW = (altTileSet.frameWidth * (width / altTileSet.frameWidth + 1)) - width;
        int clipH = (altTileSet.frameHeight * (height / altTileSet.frameHeight + 1)) - height;
        for (int x1 = 0; x1 < (width / altTileSet.frameWidth) + 1; x1++) {
            for (int y1 = 0; y1 < (height / altTileSet.frameHeight) + 1; y1++) {
                // The last column and the last row pass their overhang to drawClipped, and the
                // corner tile passes both; every other tile is drawn whole.
                if (x1 == width / altTileSet.frameWidth && y1 == height / altTileSet.frameHeight) {
                    altTileSet.drawClipped(g, altTileSet.frameWidth * x1 + x, altTileSet.frameHeight * y1 + y, frameIndex, clipW, clipH);
                } else if (x1 == width / altTileSet.frameWidth) {
                    altTileSet.drawClipped(g, altTileSet.frameWidth * x1 + x, altTileSet.frameHeight * y1 + y, frameIndex, clipW, 0);
                } else if (y1 == height / altTileSet.frameHeight) {
                    altTileSet.drawClipped(g, altTileSet.frameWidth * x1 + x, altTileSet.frameHeight * y1 + y, frameIndex, 0, clipH);
                } else {
                    altTileSet.drawFrame(g, altTileSet.frameWidth * x1 + x, altTileSet.frameHeight * y1 + y, frameIndex);
                }
            }
        }
        g.setColor(5449992);
        // The border sits just inside the box, which is why width - 1 and height - 1 are used.
        g.drawRect(x, y, width - 1, height - 1);
        // Restores the full-screen clip so that later drawing is not confined by any clip the tile
        // calls left behind.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static String getConfigString(int index) {
        try {
            // Indexes are 1-based; an out-of-range index or a null array is caught and gives an
            // empty string.
            return configValues[index - 1];
        } catch (Exception ex) {
            return "";
        }
    }

    public static boolean getConfigBool(int index) {
        try {
            // The match ignores case, so "TRUE" and "True" both count; any other text, a null
            // entry or a bad index gives false.
            if (configValues[index - 1].toLowerCase().equals("true")) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    public static int getConfigInt(int index) {
        try {
            // parseIntOrDefault turns empty entries into 0 and unparseable ones into -1; only a
            // bad index or a null array reaches the catch, which gives 0.
            return parseIntOrDefault(configValues[index - 1]);
        } catch (Exception ex) {
            return 0;
        }
    }

    public static int parseIntOrDefault(String str) {
        // Keeps missing apart from malformed: null or "" gives 0, "12" gives 12 and "x" gives -1.
        if (str != null && !str.equals("")) {
            try {
                return Integer.parseInt(str);
            } catch (Exception ex) {
                return -1;
            }
        }
        return 0;
    }

    public static byte parseAlign(String str) {
        // str must not be null. Only the first letter counts, so "up" and "u" both give 0; empty
        // text and unknown letters give 1, the same as 'd'.
        String lower = str.toLowerCase();
        if (lower.equals("")) {
            lower = "d";
        }
        if (lower.charAt(0) == 'u') {
            return 0;
        }
        if (lower.charAt(0) == 'd') {
            return 1;
        }
        if (lower.charAt(0) == 'l') {
            return 2;
        }
        if (lower.charAt(0) == 'r') {
            return 3;
        }
        return 1;
    }

    public static void drawOutlinedString(Graphics g, String text, int indetX, int y, int bgcolor, int color, int anchor) {
        if (text == null) {
            return;
        }
        // Four copies in bgcolor, offset one pixel left, right, up and down, form an outline, and
        // the copy in color is drawn last on top. The graphics colour is left set to color
        // afterwards.
        g.setColor(bgcolor);
        g.drawString(text, indetX - 1, y, anchor);
        g.drawString(text, indetX + 1, y, anchor);
        g.drawString(text, indetX, y - 1, anchor);
        g.drawString(text, indetX, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, indetX, y, anchor);
    }

    public static Image loadImage(String str) {
        try {
            // Returns null when the image cannot be created, so callers must check the result.
            return Image.createImage(str);
        } catch (Exception e) {
            System.out.println(str + "==============有问题");
            return null;
        }
    }

    public static String[] splitLines(String str, int width) {
        return splitText(str, width, '\n');
    }

    public static String[] splitByChar(String str, char spilt) {
        // Width 0 turns wrapping off: linewidth only accumulates when splitting on '\n', so it
        // stays 0 and only the split character causes a break.
        return splitText(str, 0, spilt);
    }

    private static String[] splitText(String str, int width, char charToSplit) {
        int m = 0;
        int n = 0;
        int linewidth = 0;
        Vector all = new Vector();
        // Appending the split character pushes out the last segment. "ab,c" split on ',' gives
        // "ab" and "c", while input that ends in the separator, such as "a,", also yields a
        // trailing empty string.
        String str2 = new StringBuffer().append(str).append(charToSplit).toString();
        for (int i = 0; i < str2.length(); i++) {
            if (charToSplit == '\n') {
                linewidth += MenuStrings.menuFont.charWidth(str2.charAt(i));
            }
            // The width test already includes the current character, so a character that would
            // overflow is left off this line. With width 20 and 8-pixel characters, "abc" reaches
            // 24 at 'c' and breaks after "ab".
            if (str2.charAt(i) == charToSplit || linewidth > width) {
                all.addElement(str2.substring(m, i));
                m = i;
                if (str2.charAt(i) == charToSplit) {
                    m++;
                }
                // A line broken by width starts with the character that did not fit.
                linewidth = m > i ? 0 : MenuStrings.menuFont.charWidth(str2.charAt(i));
            }
        }
        String result[] = new String[all.size()];
        for (int i = 0; i < all.size(); i++) {
            result[i] = (String) all.elementAt(i);
        }
        all.removeAllElements();
        return result;
    }

    public static int measureText(String str) {
        // Null text counts as zero width.
        if (str == null) {
            return 0;
        }
        return MenuStrings.menuFont.stringWidth(str);
    }

    public static void drawNumber(Graphics g, Image num, int number, int x, int y, int lineCount) {
        number = Math.abs(number);
        if (num == null) {
            return;
        }
        String snumber = new StringBuffer().append("").append(number).toString();
        String b = null;
        int index = 0;
        int px = 0;
        int py = 0;
        int nx = 0;
        int ny = 0;
        // The image is a strip of lineCount cells of equal width, with glyph 0 in the first cell.
        int lineWidth = num.getWidth() / lineCount;
        for (int s = 0; s < snumber.length(); s++) {
            String sa = snumber.substring(s, s + 1);
            // A one-character string's hashCode equals its char code, so '0' gives 48 and
            // therefore index 0.
            int a = sa.hashCode();
            px = s * lineWidth + x;
            py = y;
            // '*' uses the glyph after '9'
            if (a == 42) {
                a = 58;
            }
            index = a - 48;
            // Clipping to one cell and shifting the strip left by index cells shows only that
            // glyph. With 8-pixel cells, digit 3 is drawn with the strip at px - 24, and the
            // digits of 305 land at x, x + 8 and x + 16.
            g.setClip(px, py, lineWidth, num.getHeight());
            g.drawImage(num, px - (lineWidth * index), py, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static int randomInRange(int min, int max) {
        // Returns 0 when max equals min, which avoids a modulus by zero, and also whenever max is
        // 0.
        if (max == 0 || max - min == 0) {
            return 0;
        }
        // For min < max the result lies in [min, max). For 3 and 7, nextInt() % 4 falls in -3..3,
        // its absolute value in 0..3, giving 3..6.
        return Math.abs(random.nextInt() % (max - min)) + min;
    }

    public static void drawImageScaled(Graphics g, Image image, int x, int y, int cornerRadius) {
        // Draws the whole image, passing cornerRadius unchanged to Sprite.drawImageRegion.
        Sprite.drawImageRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), cornerRadius, x, y);
    }

    // Builds a one pixel wide vertical gradient column and repeats it across the width
    public static void drawGradientBar(Graphics g, int x, int y, int width, int height, int color1, int color2, boolean isVertical) {
        // The column is height pixels tall, with color1 at the top and color2 at the bottom.
        int len = height;
        int StartColorArr[] = colorToRgb(color1);
        int EndColorArr[] = colorToRgb(color2);
        int rgbData[] = null;
        if (len > 0) {
            int[] rgbData2 = new int[len];
            rgbData2[0] = color1;
            rgbData2[rgbData2.length - 1] = color2;
            // Interior pixels are interpolated with divisor len - 2. For height 5, j is 3, and
            // pixels 1 to 3 get 1/3, 2/3 and 3/3 of the difference, so the last two pixels both
            // equal color2. Height 2 skips the loop, and for height 1 color2 overwrites color1.
            int j = len - 2;
            int StartR = StartColorArr[0];
            int EndR = EndColorArr[0];
            int StartG = StartColorArr[1];
            int EndG = EndColorArr[1];
            int StartB = StartColorArr[2];
            int EndB = EndColorArr[2];
            int dR = EndR - StartR;
            int dG = EndG - StartG;
            int dB = EndB - StartB;
            for (int i2 = 1; i2 < rgbData2.length - 1; i2++) {
                int StepR = StartR + ((dR * i2) / j);
                int StepG = StartG + ((dG * i2) / j);
                int StepB = StartB + ((dB * i2) / j);
                int[] StepColor = {StepR, StepG, StepB};
                // Packs the three channel steps back into a single 0xRRGGBB value.
                int StepRGBData = (StepColor.length == 3 && StepColor[0] >= 0 && StepColor[0] <= 255 && StepColor[1] >= 0 && StepColor[1] <= 255 && StepColor[2] >= 0 && StepColor[2] <= 255) ? (StepColor[0] << 16) | (StepColor[1] << 8) | StepColor[2] : 1048575;
                rgbData2[i2] = StepRGBData;
            }
            rgbData = rgbData2;
        }
        try {
            // processAlpha is false, so the pixels are drawn opaque. A height of 0 leaves rgbData
            // null, and the resulting exception is swallowed, so nothing is drawn.
            Image rgbImg = Image.createRGBImage(rgbData, 1, rgbData.length, false);
            for (int i3 = 0; i3 < width; i3++) {
                // Each one-pixel column is stamped once per x across the width.
                g.drawImage(rgbImg, x + i3, y, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
        }
    }

    private static int[] colorToRgb(int rgb) {
        int result[] = new int[3];
        // Keeps only the low 24 colour bits, dropping anything above such as alpha.
        result[0] = (rgb >> 16) & 255;
        result[1] = (rgb >> 8) & 255;
        result[2] = rgb & 255;
        return result;
    }

    public static void layoutText(String str) {
        // These flags put the screen into text display with the first line selected and the
        // message not yet shown.
        isPending = true;
        isMessageVisible = false;
        isTextMode = true;
        selectedIndex = 0;
        rowHeight = 20;
        // The wrap width keeps one sample-character width of margin on each side plus 2 pixels; a
        // 176-pixel screen with 12-pixel characters wraps at 150.
        textLines = splitText(str, screenWidth - (wideCharWidth << 1) - 2, '\n');
        layoutMode = 3;
    }
}
