/*
 * Runs the menu and in-game screen on top of DrawUtil's shared static state: it loads the
 * background bundle and menu sprites, loads the data tables and the hero, saves and restores
 * progress in a record store, paints the HUD, popups, the tabbed status dialog and typewriter
 * text, and carries out numbered script commands. The constructor picks a start menu or a plain
 * menu from whichever background bundle loaded. loadAssets then either restores from record 1 or
 * starts the main script, and reload and reset rebuild the menu after a map change. handleCommand
 * reads the script's config values by index, switches modeFlags and layoutMode, and then clears
 * configValues. save and the restore branch of loadAssets must write and read the same fields in
 * the same order.
 */
package Logic;

import app.game.DataTable;
import app.game.MidiPlayer;
import app.game.ResourceBundle;
import app.game.ScriptRunner;
import app.game.Sprite;
import app.game.TileMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MainMenuScreen extends DrawUtil
{

    /**
     * Holds int pairs; reset refills it with exactly two entries, {0, 6} and {screenWidth, 6}.
     */
    Vector menuItems;
    int state;
    /**
     * Animation sequence chosen through selectEntry; reset puts it back to 0.
     */
    int pendingAction;
    public Sprite mainMenu;
    public Sprite optionMenu;
    public boolean enabled;
    /**
     * Tab index for paintDialog: 0 is stats, 1 and 2 are the equipment panels, 3 is page text and
     * 4 is the shop or pause list. Any other value draws only the frame and tabs.
     */
    int selection;
    public int cursorIndex;
    public Sprite cursor;
    private String hintText;
    /**
     * Typewriter state for paintTypewriter: lineIndex is the line being typed and charIndex counts
     * the characters shown on it. That method never changes lineIndex itself.
     */
    public String[] lines;
    public int lineIndex;
    public int charIndex;
    boolean lineDone;
    public String talkerName;
    boolean dialogOpen;
    boolean dialogClosing;
    boolean dialogReady;
    int dialogTicks;
    int dialogMaxTicks;
    public boolean dialogFlag;
    /**
     * Row of pageFile whose text is in pageText. save stores it as one byte and loadAssets reads
     * it back with readByte, so it survives a round trip only for values from -128 to 127.
     */
    private int saveSlot;
    private String pageText;
    private DataTable pageFile;
    MidiPlayer backgroundMusic;
    public Image menuIcon;
    public int menuCursor;
    private Image titleImage;
    /**
     * Dark and light shade pairs, indexed together with accentColorsB; paintDialog uses indexes 0
     * to 3 for its stat rows, and paintHud uses index 1 for the enemy health bar.
     */
    private int accentColorsA[] = {
        0x37A90C, 0x8A1E1E, 0x2E4E97, 0x6B1C8C
    };
    private int accentColorsB[] = {
        0xBDEF1F, 0xDE5858, 0x5983F1, 0xC12BF7
    };
    /**
     * HUD bar layout: barX and barY give where each hero bar is drawn, and barMaxHeight is the
     * pixel length a full bar fills, matching the 52-wide hpBar frames.
     */
    private int barX;
    private byte barMaxHeight;
    private int barY[];
    public Monster shownEnemy;
    public boolean popupShown;
    private FrameSheet hpBar;
    public FrameSheet fontSmall;
    public FrameSheet statBarTop;
    public FrameSheet statBarMid;
    public FrameSheet statBarBottom;
    /**
     * Half-inset of the toast strip in paintHud; the strip is toastH - 2 * toastOffset tall, so 0
     * means fully open.
     */
    private int toastOffset;
    private boolean toastHold;
    public Image sp1Image;
    private boolean unused;
    /**
     * Frames the scroll message has been visible; paintScroll ends the message when it reaches 60.
     */
    static int messageTicks;

    public Image backImage0;
    public Image backImage1;
    String bgPaths[] = {"/bg_176.z1", "/bg_240.z1", "/bg_320.z1"};
    public String bgPath;
    public MainMenuScreen()
    {
        menuItems = new Vector();
        state = 0;
        enabled = true;
        cursorIndex = 0;
        lineDone = false;
        dialogTicks = 0;
        dialogMaxTicks = 0;
        pageText = "";
        barX = 58;
        barMaxHeight = 52;
        barY = (new int[] {
            9, 18, 27
        });
        popupShown = false;
        toastOffset = 10;
        toastHold = false;
        // The bundle is given all three background paths, and its source is compared later to tell
        // which one was loaded.
        DrawUtil.bufferB = new ResourceBundle(bgPaths);

        backgroundMusic = new MidiPlayer("/res/bg0.mid");
        Image image = loadImage("/res/rect.png");
        DrawUtil.equipMenu.arrowImage = loadImage("/res/mark.png");
        tileSet = new FrameSheet(this, image, 16, 16);
        Image r4Image = loadImage("/res/r4.png");
        altTileSet = new FrameSheet(this, r4Image, 16, 16);

        // stage is shared, so it is created only when no earlier screen made it.
        if(stage == null)
            stage = new Stage();
        sp1Image = DrawUtil.loadImage("/sp1.png");

        // prevAlign and defaultAlign are altTileSet frame indexes for the soft-key icons drawn in
        // the popup corners.
        if(savedMode == defaultMode)
        {
            prevAlign = 1;
            defaultAlign = 0;
        }
        // Only a bundle other than bgPaths[0] gets the start screen plus a seven-image option
        // menu; the bg_176 bundle gets the five-image menu straight away.
        if(!DrawUtil.bufferB.source.equals(bgPaths[0]))
            initStartMenu();
        else
            initMainMenu();
        // Remembered so reset can tell whether the bundle in bufferB must be reloaded.
        bgPath = bufferB.source;

        backImage0 = bufferB.loadImage("/back0.png");
        backImage1 = bufferB.loadImage("/back1.png");
        modeFlags = -1;
    }

    /**
     * Drops the menu sprites and background images, then builds the map, script runner and game
     * state. The tables, hero, effect images and HUD bar sheet load only on the first call,
     * detected by titleImage still being null. showLine(0, false) runs after pageFile is assigned
     * because it reads from that table. With restore set, record 1 is read in the exact order save
     * writes it: script state, scroll, skill shop, stage, items, ten ints, then the page row. A
     * read failure is printed and loading goes on with whatever state was restored so far.
     * Otherwise the main script starts fresh.
     */
    public final void loadAssets(boolean restore)
    {
        bufferB = null;
        mainMenu = null;
        optionMenu = null;
        Sprite.clearCache();
        backImage0 = null;
        backImage1 = null;
        if(titleImage == null)
        {
            bufferC = new ResourceBundle("/Basic.z1");
            DrawUtil.equipMenu.templates = new DataTable("/arm.xls", bufferC);
            pageFile = new DataTable("/miss.xls", bufferC);
            Missile.resources = new DataTable("/eff.xls", bufferC);
            Monster.resources = new DataTable("/npc.xls", bufferC);
            showLine(0, false);
            hero = new Monster(0, 0);
            hero.init();
            Monster.effectImages[0] = bufferC.loadImage("/hurt1.png");
            Monster.effectImages[1] = bufferC.loadImage("/hurt2.png");
            Monster.effectImages[2] = bufferC.loadImage("/shan.png");
            titleImage = bufferC.loadImage("/manTitl.png");
            Image titleImg = bufferC.loadImage("/title.png");
            // Each hpBar frame is 52 by 6; frame i is bar i of the HUD.
            hpBar = new FrameSheet(this, titleImg, 52, 6);
        }
        layout = null;
        layout = new TileMap();
        // The bundle is opened again on every call because the runner and the restore step load
        // through it; it is released at the end.
        bufferC = new ResourceBundle("/Basic.z1");
        script = new ScriptRunner();
        if(restore)
        {
            try
            {
                RecordStore recordstore = RecordStore.openRecordStore("LXS_sevenI", true);
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(recordstore.getRecord(1));
                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                script.restoreState(datainputstream);
                TileMap.readScroll(datainputstream);
                skillShop.load(datainputstream);
                stage.readState(datainputstream);
                EquipMenu.loadItems(datainputstream);
                // Skips the ten placeholder ints that save writes, keeping the stream aligned for
                // the page-row byte.
                for(int i = 0; i < 10; i++)
                    datainputstream.readInt();

                saveSlot = datainputstream.readByte();
                // Reloads only pageText, without laying it out on screen.
                showLine(saveSlot, false);
                recordstore.closeRecordStore();
                datainputstream.close();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        else
        {
            script.startMain();
        }
        bufferC = null;
    }

    /**
     * Makes sure bufferB holds the bundle recorded in bgPath, refills menuItems, and builds
     * mainMenu only if loadAssets or an earlier call left it null. For the bg_176 bundle on a
     * 176-wide screen it uses images /m0.png to /m4.png; for any other bundle it uses /m0.png to
     * /m6.png. It finishes by releasing the bundle and setting modeFlags to -3.
     */
    public final void reset()
    {
        if(bufferB == null || !bufferB.source.equals(bgPath))
        {
            bufferB = null;
            Runtime.getRuntime().freeMemory();
            bufferB = new ResourceBundle(bgPaths);
        }
        menuItems.removeAllElements();
        int leftStop[] = {
          0, 6
        };
        int rightStop[] = {
          screenWidth, 6
        };
        menuItems.addElement(leftStop);
        menuItems.addElement(rightStop);
        pendingAction = 0;
        if(mainMenu == null)
        {
            mainMenu = new Sprite();
            if(bgPath.equals(bgPaths[0]))
            {
                if(screenWidth == 176)
                    mainMenu.images = new Image[5];
            }
            else
                mainMenu.images = new Image[7];
            for(int k = 0; k < mainMenu.images.length; k++)
                mainMenu.images[k] = Sprite.loadImage("/m".concat(String.valueOf(k)).concat(".png"), bufferB);

            mainMenu.data = Sprite.loadSprite("/menu.at", bufferB);
            mainMenu.animSequence = 0;
            mainMenu.setSequence(0);
        }
        backImage0 = bufferB.loadImage("/back0.png");
        backImage1 = bufferB.loadImage("/back1.png");
        // The images above keep what they need, so the bundle reference is dropped here until the
        // next reset.
        bufferB = null;
        modeFlags = -3;
        return;
    }

    /**
     * Sets up the start sprite from a single image. optionMenu gets the seven menu images and the
     * menu animation data, but no sequence is chosen for it here.
     */
    private void initStartMenu()
    {
        mainMenu = new Sprite();
        mainMenu.images = new Image[1];
        mainMenu.images[0] = Sprite.loadImage("/start.png", bufferB);
        mainMenu.data = Sprite.loadSprite("/start.at", bufferB);
        mainMenu.animSequence = 0;
        mainMenu.setSequence(0);

        optionMenu = new Sprite();
        optionMenu.images = new Image[7];
        for(int k = 0; k < optionMenu.images.length; k++)
            optionMenu.images[k] = Sprite.loadImage("/m".concat(String.valueOf(k)).concat(".png"), bufferB);

        optionMenu.data = Sprite.loadSprite("/menu.at", bufferB);
    }

    /**
     * Builds mainMenu from five images named /m0.png to /m4.png and starts it on sequence 0.
     */
    private void initMainMenu()
    {
        mainMenu = new Sprite();
        mainMenu.images = new Image[5];
        for(int k = 0; k < mainMenu.images.length; k++)
            mainMenu.images[k] = Sprite.loadImage("/m".concat(String.valueOf(k)).concat(".png"), bufferB);

        mainMenu.data = Sprite.loadSprite("/menu.at", bufferB);
        mainMenu.animSequence = 0;
        mainMenu.setSequence(0);
    }

    /**
     * Draws the HUD with a centred popup listing reviveOptions; the entry at selectedIndex
     * flashes, switching its colours every 10 values of lastKey. Example with fontHeight 12 and
     * three options: popupH = 14 * 3 + 80 = 122. The width comes only from the first option's
     * length times wideCharWidth, plus 80. The inner frame is 28 pixels shorter, which leaves a
     * 24-pixel strip at the bottom for the soft-key icon.
     */
    public final void paintOptions(Graphics g)
    {
        paintHud(g);
        int popupH = (fontHeight + 2) * MenuStrings.reviveOptions.length + 80;
        int popupW = MenuStrings.reviveOptions[0].length() * wideCharWidth + 80;
        int popupX = (screenWidth - popupW) / 2;
        int startY = (screenHeight - MenuStrings.reviveOptions.length * (fontHeight + 5)) / 2;
        int popupY = 14 + (screenHeight - popupH) / 2;
        drawTiledFrame(g, popupX, popupY, popupW, popupH, 0);
        drawTiledFrame(g, popupX + 4, popupY + 4, popupW - 8, popupH - 28, 2);
        for(int i = 0; i < MenuStrings.reviveOptions.length; i++)
        {
            if(i == selectedIndex)
            {
                if(lastKey % 20 < 10)
                    drawOutlinedString(g, MenuStrings.reviveOptions[i], screenWidth >> 1, startY + i * (5 + fontHeight) + 10, 0xffff00, 0x2914f6, 17);
                else
                    drawOutlinedString(g, MenuStrings.reviveOptions[i], screenWidth >> 1, startY + i * (5 + fontHeight) + 10, 0xffffff, 0xb31046, 17);
            } else
            {
                g.setColor(0);
                g.drawString(MenuStrings.reviveOptions[i], screenWidth >> 1, startY + (5 + fontHeight) * i + 10, 17);
            }
        }

        altTileSet.drawFrame(g, popupX + 4, popupY + 4 + popupH - 24, prevAlign);
    }

    /**
     * Same layout as paintOptions, but for shopOptions, with the selection taken from
     * equipMenu.selectedIndex3. It also draws the second soft-key icon flush with the right inner
     * edge.
     */
    public final void paintChoices(Graphics g)
    {
        paintHud(g);
        int popupH = (fontHeight + 2) * MenuStrings.shopOptions.length + 80;
        int popupW = MenuStrings.shopOptions[0].length() * wideCharWidth + 80;
        int popupX = (screenWidth - popupW) / 2;
        int startY = (screenHeight - MenuStrings.shopOptions.length * (fontHeight + 5)) / 2;
        int popupY = 14 + (screenHeight - popupH) / 2;
        drawTiledFrame(g, popupX, popupY, popupW, popupH, 0);
        drawTiledFrame(g, popupX + 4, popupY + 4, popupW - 8, popupH - 28, 2);
        for(int i = 0; i < MenuStrings.shopOptions.length; i++)
            if(i == equipMenu.selectedIndex3)
            {
                if(lastKey % 20 < 10)
                    drawOutlinedString(g, MenuStrings.shopOptions[i], screenWidth >> 1, startY + i * (5 + fontHeight) + 10, 0xffff00, 0x2914f6, 17);
                else
                    drawOutlinedString(g, MenuStrings.shopOptions[i], screenWidth >> 1, startY + i * (5 + fontHeight) + 10, 0xffffff, 0xb31046, 17);
            } else
            {
                g.setColor(0);
                g.drawString(MenuStrings.shopOptions[i], screenWidth >> 1, startY + i * (5 + fontHeight) + 10, 17);
            }

        altTileSet.drawFrame(g, popupX + 4, popupY + 4 + popupH - 24, prevAlign);
        altTileSet.drawFrame(g, popupX + 4 + popupW - 8 - altTileSet.frameWidth, popupY + 4 + popupH - 24, defaultAlign);
    }

    /**
     * Animates a centred message band. rowHeight is an inset from the top and bottom: while
     * isPending it shrinks by 4 each frame, and once it drops below 0 it is pinned at 0 and the
     * text shows. After 60 visible frames isPending is cleared, and the inset then grows by 4 each
     * frame until it passes dlgH. At that point it is pinned, layoutMode becomes 1 and text mode
     * ends. Example: 2 lines at fontHeight 14 give dlgH = 16 * 2 + 8 = 40.
     */
    public static void paintScroll(Graphics g)
    {
        int dlgH = textLines.length * (fontHeight + 2) + 8;

        int dlgY =(screenHeight - dlgH) / 2;
        g.setColor(0);

        drawTiledFrame(g, -1, rowHeight + dlgY - 2, screenWidth + 2, dlgH - (rowHeight << 1), 0);
        if(isMessageVisible)
        {
            g.setColor(0xffffff);
            for(int i = 0; i < textLines.length; i++)
                drawOutlinedString(g, textLines[i], screenWidth >> 1, 4 + dlgY + i * fontHeight, 0xfcece3, 0x510654, 17);

            // The pre-increment makes the check true on the 60th visible frame, since 60 / 10 ==
            // 6.
            if(++messageTicks / 10 == 6)
            {
                isPending = false;
                messageTicks = 0;
            }
        }
        g.setColor(0xff9933);
        g.drawRect(-1, rowHeight + dlgY - 2, screenWidth + 2, dlgH - (rowHeight << 1));
        g.setColor(0x993300);
        g.drawRect(-1, dlgY - 1 + rowHeight, screenWidth + 2, dlgH - 2 - (rowHeight << 1));
        if(isPending)
        {
            rowHeight -= 4;
            if(rowHeight < 0)
            {
                rowHeight = 0;
                isMessageVisible = true;
            } else
            {
                isMessageVisible = false;
            }
        } else
        {
            rowHeight += 4;
            isMessageVisible = false;
            if(rowHeight > dlgH)
            {
                rowHeight = dlgH;
                layoutMode = 1;
                isTextMode = false;
            }
        }
    }

    /**
     * Draws the speaker label from hintText above a two-line box, then types the current line:
     * charIndex grows by one whenever lastKey is a multiple of 3. When charIndex passes the line's
     * last index it resets to 0 and lineDone is set, so the line is drawn whole and the next line
     * starts typing, with charIndex clamped to that line's length. Only lines lineIndex and
     * lineIndex + 1 are drawn; the loop draws nothing for later lines.
     */
    public final void paintTypewriter(Graphics g)
    {
        int labelWidth = measureText(hintText);
        int labelBoxW = labelWidth + 20;
        int labelBoxH = fontHeight + 6;
        int boxH = (fontHeight << 1) + 6;
        int boxY = screenHeight - boxH - 2;
        int labelY = boxY - labelBoxH - 1;

        drawTiledFrame(g, 2, labelY - 2, labelBoxW, labelBoxH, 1);

        drawOutlinedString(g, hintText, 11, labelY + 3, 0xfcece3, 0x510654, 0);
        drawTiledFrame(g, -1, boxY, screenWidth + 2, boxH, 2);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xff9933);
        g.drawRect(-1, boxY - 1, screenWidth + 2, boxH + 2);
        g.setColor(0x993300);
        g.drawRect(-1, boxY + 1, screenWidth + 2, boxH - 1);
        if(lastKey % 3 == 0)
            charIndex++;
        for(int line = lineIndex; line < lines.length; line++)
        {
            g.setColor(0);
            if(!lineDone && line == lineIndex)
            {
                if(charIndex > lines[lineIndex].length() - 1)
                {
                    charIndex = 0;
                    lineDone = true;
                }
                g.drawString(lines[lineIndex].substring(0, charIndex), 5, boxY + (line - lineIndex) * fontHeight + 4, 0);
            }
            if(lineDone && line == lineIndex)
                g.drawString(lines[lineIndex], 5, boxY + (line - lineIndex) * fontHeight + 4, 0);
            if(lineDone && line == lineIndex + 1)
            {
                if(charIndex > lines[line].length() - 1)
                    charIndex = lines[line].length();
                g.drawString(lines[line].substring(0, charIndex), 5, boxY + (line - lineIndex) * fontHeight + 4, 0);
            }
        }
    }

    /**
     * Paints the map and sprites, counts down the shake timer, then draws the hero bars, title,
     * level, an optional enemy box and the sliding toast. inPlay is true only while modeFlags is
     * 10, 27 or 23.
     */
    public final void paintHud(Graphics g)
    {
        TileMap tileMap = layout;
        tileMap.paint(g);
        if(modeFlags != 10 && modeFlags != 27 && modeFlags != 23)
            inPlay = false;
        else
            inPlay = true;
        Stage.paintSprites(g, true, true);
        // shakeTicks is a countdown. When it runs out, the shaking stops and the count is pinned
        // at 0.
        if(Monster.shakeTicks < 1)
        {
            Monster.shaking = false;
            Monster.shakeTicks = 0;
        } else
        {
            Monster.shakeTicks--;
        }
        g.setClip(0, 0, screenWidth, screenHeight);

        int values[] = {
          hero.hp, hero.mp, hero.exp
        };
        // The exp cap is the next-level amount plus one, so exp equal to that amount fills just
        // under the full 52; for example, 99 of cap 100 gives 51.
        int caps[] = {
          hero.maxHp, hero.maxMp, Stage.getExpToNextLevel() + 1
        };
        int fill = 0;
        for(int i = 0; i < 3; i++)
        {
            // The fill is scaled to barMaxHeight (52) and clamped to it. Example: health 30 of
            // maxHp 60 gives 26, drawn with a source offset of 52 - 26 = 26.
            if((fill = values[i] * barMaxHeight / caps[i]) > barMaxHeight)
                fill = barMaxHeight;

            // The fill is applied as a source offset into the 52-wide frame, so a smaller fill
            // shifts more of the bar out of view.
            hpBar.drawClipped(g, barX, barY[i], i, hpBar.frameWidth - fill, 0);
        }
        g.drawImage(titleImage, 0, 0, 0);
        drawNumber(g, null, hero.level, 4, 33, 10);
        // The box is shown only for enemies whose kind ends in digit 1 and that still have health.
        // Example: hp 40 of maxHp 80 gives a 25-pixel bar, capped at 50.
        if(shownEnemy != null && shownEnemy.kind % 10 == 1 && shownEnemy.hp > 0)
        {
            int boxLeft = screenWidth - 55;
            int boxTop = 1;
            int hpWidth = shownEnemy.hp * 50 / shownEnemy.maxHp;
            if(hpWidth > 50)
                hpWidth = 50;
            drawTiledFrame(g, boxLeft - 1, boxTop, 55, 30, 1);
            String levelText = "等级:" + shownEnemy.level;
            g.drawString(levelText, boxLeft + 2, boxTop + 2, 0);
            // Two bars with swapped shades overlap by 2 pixels to give a two-tone fill.
            drawGradientBar(g, boxLeft, boxTop + 22, hpWidth, 4, accentColorsA[1], accentColorsB[1], true);
            drawGradientBar(g, boxLeft, boxTop + 24, hpWidth, 4, accentColorsB[1], accentColorsA[1], true);
            // The box is hidden again once lastKey reaches a multiple of 50.
            if(lastKey % 50 == 0)
                shownEnemy = null;
        }
        // Toast cycle: while isMenuOpen the inset shrinks by 2 per frame until the strip is open
        // and held. While held, the title shows and counter runs; at 30 it clears isMenuOpen, and
        // the inset then grows back by 2 per frame up to toastH.
        if(title != null)
        {
            int toastY = titleImage.getHeight() + 5;
            int toastH = fontHeight + 6;
            g.setColor(0x999999);
            g.fillRoundRect(-1, toastY + toastOffset, screenWidth + 2, toastH - (toastOffset << 1), 2, 2);
            if(toastHold)
            {
                g.setColor(0xffffff);
                if(title != null)
                    g.drawString(title, screenWidth / 2, toastY + 2, 17);
                if(++counter / 10 == 3)
                {
                    isMenuOpen = false;
                    counter = 0;
                }
            }
            g.setColor(0xf8f82b);
            g.drawRect(-1, toastY + toastOffset - 2, screenWidth + 2, toastH - (toastOffset << 1));
            g.setColor(0x344147);
            g.drawRect(-1, toastOffset + (toastY - 1), screenWidth + 2, (toastH - 2) - (toastOffset << 1));
            if(isMenuOpen)
            {
                toastOffset -= 2;
                if(toastOffset < 0)
                {
                    toastOffset = 0;
                    toastHold = true;
                } else
                {
                    toastHold = false;
                }
            } else
            {
                toastOffset += 2;
                toastHold = false;
                if(toastOffset > toastH)
                    toastOffset = toastH;
            }
        }
    }

    /**
     * Fills the screen with two nested frames and lists bonusChoices centred vertically, 3 pixels
     * apart; the entry at cursorIndex flashes like the popup menus.
     */
    public final void paintStart(Graphics g)
    {
        drawTiledFrame(g, 1, 1, screenWidth - 2, screenHeight - 2, 2);
        drawTiledFrame(g, 2, 2, screenWidth - 4, screenHeight - 4, 1);
        int totalH = (fontHeight + 3) * MenuStrings.bonusChoices.length;
        int startY = (screenHeight - totalH) >> 1;
        for(int i = 0; i < MenuStrings.bonusChoices.length; i++)
            if(cursorIndex == i)
            {
                if(lastKey % 20 < 10)
                    drawOutlinedString(g, MenuStrings.bonusChoices[i], screenWidth >> 1, startY + i * (3 + fontHeight), 0xffff00, 0x2914f6, 17);
                else
                    drawOutlinedString(g, MenuStrings.bonusChoices[i], screenWidth >> 1, startY + i * (3 + fontHeight), 0xffffff, 0xb31046, 17);
            } else
            {
                g.setColor(0);
                g.drawString(MenuStrings.bonusChoices[i], screenWidth >> 1, startY + i * (3 + fontHeight), 17);
            }
    }

    /**
     * Draws a fixed 176 by 204 box centred on screen, with five tab icons across the top and the
     * body chosen by selection. The selected tab's highlight frame is drawn only while modeFlags
     * is 11. On a 176-wide screen boxX is 0.
     */
    public final void paintDialog(Graphics g)
    {
        int boxW = 176;
        int boxH = 204;
        int contentH = 204;

        int boxX = (screenWidth - boxW) / 2;
        int boxY = (screenHeight - contentH) / 2;
        byte trayCols = 5;
        drawTiledFrame(g, boxX, boxY, boxW, boxH, 0);

        int dialogTopH = statBarTop.frameHeight + 8;
        drawTiledFrame(g, boxX + 4, boxY + dialogTopH, boxW - 8, boxH - altTileSet.frameHeight - dialogTopH - 4, 2);

        for(int i = 0; i < trayCols; i++)
            statBarMid.drawFrame(g, boxX + 5 + i * (7 + statBarTop.frameWidth), boxY + 3, 1);

        if(modeFlags == 11)
            statBarMid.drawFrame(g, boxX + 5 + selection * (7 + statBarTop.frameWidth), boxY + 3, 0);

        for(int i = 0; i < trayCols; i++)
            statBarTop.drawFrame(g, boxX + 8 + i * (7 + statBarTop.frameWidth), boxY + 5, i);

        // contentY is relative to boxY; bodyLeft and bodyTop are absolute
        int contentX = boxX + 8;
        int contentY = dialogTopH + 4;
        int innerPad = 3;
        int bodyLeft = contentX + innerPad;
        int bodyTop = boxY + contentY + 4;
        switch(selection)
        {
        default:
            break;

        case 1:
            equipMenu.paintLeftPanel(g, bodyLeft, bodyTop, boxX, boxY, 4, contentY, boxW);
            break;

        case 2:
            equipMenu.paintRightPanel(g, bodyLeft, bodyTop, boxX, boxY, 4, contentY, boxW);
            break;

        case 0:
        {
            drawTiledFrame(g, contentX, boxY + contentY, 160, 78, 2);
            int portraitX = bodyLeft;
            int portraitY = bodyTop;
            g.setColor(0);
            g.fillRect(portraitX, portraitY, 46, 70);
            hero.setSequenceIndex(1);
            hero.paintFrame(g, portraitX + 21, portraitY + 50);
            // Four rows follow: level, health, mana and exp, each shown as value/cap. The level
            // cap is fixed at 90. The gradient behind each row is always the full 75 pixels and
            // does not depend on the value.
            int rowH = statBarBottom.frameHeight + 4;
            int statsX = portraitX + 48;
            int statVals[] = {
                hero.level, hero.hp, hero.mp, hero.exp
            };
            int statCaps[] = {
                90, hero.maxHp, hero.maxMp, Stage.getExpToNextLevel()
            };
            for(int i = 0; i < statVals.length; i++)
            {
                statBarBottom.drawFrame(g, statsX, portraitY + rowH * i, i);
                int rowY = portraitY + rowH * i + 3;
                int valueX = statsX + statBarBottom.frameWidth + innerPad;
                drawTiledFrame(g, valueX - 2, rowY - 2, 76, statBarBottom.frameHeight, 0);
                drawGradientBar(g, valueX - 2, rowY - 2, 75, statBarBottom.frameHeight / 2, accentColorsA[i], accentColorsB[i], true);
                drawGradientBar(g, valueX - 2, rowY - 2 + statBarBottom.frameHeight / 2, 75, statBarBottom.frameHeight / 2, accentColorsB[i], accentColorsA[i], true);
                g.setColor(0);
                g.drawRect(valueX - 2, rowY - 2, 76, statBarBottom.frameHeight);
                drawNumber(g, menuIcon, statVals[i], valueX, rowY, 13);
                String s = "" + statVals[i];

                // The separator frame and the cap are placed after the value by counting its
                // digits times fontSmall.frameWidth. Example: a value of 125 puts the separator 3
                // * frameWidth to the right.
                fontSmall.drawFrame(g, valueX + s.length() * fontSmall.frameWidth, rowY, 10);
                drawNumber(g, menuIcon, statCaps[i], valueX + s.length() * fontSmall.frameWidth + fontSmall.frameWidth - 2, rowY, 13);
            }
            // Attack and defence include the stage bonuses, the third entry is 20 plus the crit
            // bonus, and the fourth is the constant 92.
            int[] effStats = {
                hero.attack + Stage.attackBonus, hero.defense + Stage.defenseBonus, 20 + Stage.critBonus, 92
            };
            int effX = portraitX + 5;
            for(int i = 0; i < effStats.length; i++)
            {
                // These rows carry on below the four stat rows by using the row index i + 4, and
                // they draw label frames 4 to 7 of statBarBottom.
                drawTiledFrame(g, effX, portraitY + (statBarBottom.frameHeight + 5) * (i + 4), 60, statBarBottom.frameHeight + 4, 0);
                statBarBottom.drawFrame(g, portraitX + 24, portraitY + (statBarBottom.frameHeight + 5) * (i + 4) + 2, i + 4);
                drawTiledFrame(g, effX + 60, portraitY + (statBarBottom.frameHeight + 5) * (i + 4), 83, statBarBottom.frameHeight + 4, 1);
                drawNumber(g, menuIcon, effStats[i], portraitX + 60 + statBarBottom.frameWidth + 5, portraitY + (statBarBottom.frameHeight + 5) * (i + 4) + 5, 13);
            }

            break;
        }

        case 3:
        {
            // Wraps the page text to the box width minus three wide characters.
            String profLines[] = DrawUtil.splitLines(pageText, boxW - wideCharWidth * 3);
            for(int i = 0; i < profLines.length; i++)
            {
                g.setColor(0);
                g.drawString(profLines[i], boxX + 20, boxY + dialogTopH + 10 + i * fontHeight, 0);
            }

            break;
        }

        // The shop list takes the body when SkillShop is enabled; otherwise the pause menu is
        // drawn.
        case 4:
            if(SkillShop.enabled)
            {
                SkillShop.drawItemList(g, menuCursor);
                break;
            }
            paintSubMenu(g);
            break;
        }
        altTileSet.drawFrame(g, boxX + 2, boxY + boxH - altTileSet.frameHeight - 2, prevAlign);
        altTileSet.drawClipped(g, ((boxX + boxW) - altTileSet.frameWidth) - 2, boxY + boxH - altTileSet.frameHeight - 2, defaultAlign, defaultAlign, 0);
    }

    /**
     * The start row is centred using the length of bonusChoices, not pauseMenu, and then moved
     * down by one fontHeight. The entry at menuCursor is highlighted only while modeFlags is 17.
     */
    private void paintSubMenu(Graphics graphics)
    {
        int lineHeight = fontHeight + 3;
        int startY = (screenHeight - ((MenuStrings.bonusChoices.length - 1) * lineHeight)) / 2;

        startY += fontHeight;
        for(int i = 0; i < MenuStrings.pauseMenu.length; i++)
        {
            if(menuCursor == i && modeFlags == 17)
            {
                if(lastKey % 20 < 10)
                    drawOutlinedString(graphics, MenuStrings.pauseMenu[i], screenWidth >> 1, startY + i * lineHeight, 0xffff00, 0x2914f6, 17);
                else
                    drawOutlinedString(graphics, MenuStrings.pauseMenu[i], screenWidth >> 1, startY + i * lineHeight, 0xffffff, 0xb31046, 17);
            } else
            {
                graphics.setColor(0);
                graphics.drawString(MenuStrings.pauseMenu[i], screenWidth >> 1, startY + i * lineHeight, 17);
            }
        }
    }

    /**
     * Keeps i as pendingAction and, if mainMenu exists, shows it and restarts sequence i from its
     * first frame.
     */
    public final void selectEntry(int i)
    {
        pendingAction = i;
        if(mainMenu != null)
        {
            mainMenu.visible = true;
            mainMenu.setSequence(pendingAction);
            mainMenu.setSequenceIndex(0);
        }
    }

    /**
     * Writes the same fields, in the same order, that loadAssets reads back: script state, scroll,
     * skill shop, stage, items, ten placeholder ints of 1, and the page row byte. It returns false
     * after printing any failure.
     */
    public final boolean save()
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            DrawUtil.script.saveState(dataoutputstream);
            try
            {
                // An error in these two writes is ignored, so the stream carries on with the next
                // section.
                dataoutputstream.writeInt(scrollX);
                dataoutputstream.writeInt(scrollY);
            }
            catch(Exception exception1) { }
            skillShop.save(dataoutputstream);
            DrawUtil.stage.writeState(dataoutputstream);
            EquipMenu.saveItems(dataoutputstream);

            for(int i = 0; i < 10; i++)
                dataoutputstream.writeInt(1);

            dataoutputstream.writeByte(saveSlot);
            RecordStore recordstore;
            // Record 1 is overwritten once any record exists; otherwise the first record is added,
            // and MIDP numbers that record 1.
            if((recordstore = RecordStore.openRecordStore("LXS_sevenI", true)).getNumRecords() > 0)
                recordstore.setRecord(1, bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            else
                recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            recordstore.closeRecordStore();
            dataoutputstream.close();
            bytearrayoutputstream.close();
            return true;
        }
        catch(Exception exception)
        {
            System.out.println("保存有问题");
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Opening with create set to true makes an empty store if none exists, so a first run returns
     * false. Any exception also gives false.
     */
    public static boolean hasSave()
    {
        boolean hasSave = false;
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("LXS_sevenI", true);
            if(recordstore.getNumRecords() > 0)
                hasSave = true;
            else
                hasSave = false;
            recordstore.closeRecordStore();
        }
        catch(Exception exception) { }
        return hasSave;
    }

    /**
     * Frees the current map and its tile data, then runs reset to reload the background bundle and
     * menu.
     */
    public final void reload()
    {
        layout.unload();
        TileMap.tileData = null;
        if(savedMode == defaultMode)
            Runtime.getRuntime().freeMemory();

        reset();
    }

    /**
     * Drops the dialog sheets, the equipment font and the cursor, then sets modeFlags to 10, one
     * of the in-play modes that paintHud checks.
     */
    public final void clearScreen()
    {

        statBarTop = null;
        statBarMid = null;
        statBarBottom = null;
        equipMenu.font = null;
        menuIcon = null;
        cursor = null;
        modeFlags = 10;
    }

    /**
     * Carries out one script command using config values read by index. configValues is cleared
     * after every command, including unknown IDs.
     */
    public final void handleCommand(int commandID)
    {
        switch(commandID)
        {
        case 11:
        {
            // Map change: clears the enemy box, unloads the old map and puts the hero back into
            // units before the new map is read.
            shownEnemy = null;
            boolean wasPlaying = backgroundMusic.playing;
            TileMap tilemap = layout;
            String mapPath = getConfigString(1);
            lastKey = 0;
            tilemap.unload();
            DrawUtil.units.addElement(DrawUtil.hero);
            tilemap.readResource(mapPath);
            System.gc();

            String pdets[] = {"/2.s", "/8.s", "/22.s", "/100.s"};
            boolean isDet = false;
            // Music follows the script: /1.s always gets a new bg1 player. The scripts in pdets
            // use bg3, and every other script uses bg2; both are replaced only when a different
            // track is loaded. Playback resumes only if music was playing before.
            if(DrawUtil.script.currentScript.equals("/1.s"))
            {
                backgroundMusic.stop();
                backgroundMusic = null;
                backgroundMusic = new MidiPlayer("/res/bg1.mid");
            } else
            {
                for(int i = 0; i < pdets.length; i++)
                {
                    if(DrawUtil.script.currentScript.equals(pdets[i]))
                    {
                        if(!backgroundMusic.resourcePath.equals("/res/bg3.mid"))
                        {
                            backgroundMusic.stop();
                            backgroundMusic = null;
                            backgroundMusic = new MidiPlayer("/res/bg3.mid");
                        }
                        isDet = true;
                    }
                }

                if(!isDet && !backgroundMusic.resourcePath.equals("/res/bg2.mid"))
                {
                    backgroundMusic.stop();
                    backgroundMusic = null;
                    backgroundMusic = new MidiPlayer("/res/bg2.mid");
                }
            }
            if(wasPlaying)
                backgroundMusic.play();

            break;
        }

        case 12:
            DrawUtil.stage.moveToStart(getConfigInt(1), getConfigInt(2));
            DrawUtil.hero.animIndex = parseAlign(getConfigString(3));
            break;

        case 13:
        {
            // Config 1 is the speaker's row in the npc table, whose column 0 becomes the label;
            // config 2 is the text, wrapped to the screen width minus two wide characters.
            // charIndex and lineDone are not reset here.
            int speaker = getConfigInt(1);
            String text = getConfigString(2);
            lineIndex = 0;
            hintText = Monster.resources.getString(speaker, 0);
            lines = DrawUtil.splitLines(text, screenWidth - (wideCharWidth << 1));
            DrawUtil.layoutMode = 3;
            DrawUtil.modeFlags = 20;
            break;
        }
        case 14:
            DrawUtil.equipMenu.init(DrawUtil.getConfigInt(1), DrawUtil.getConfigBool(2));
            break;
        case 15:
        {
            int x = getConfigInt(1);
            int y = getConfigInt(2);
            // Config 4 is the pan step and must not be zero, because scrollCamera divides by it.
            scrollCamera(x, y, (byte)getConfigInt(4));
            break;
        }

        case 16:
            // Pans back to the tile and step that the last scrollCamera call stored.
            scrollCamera(layout.lastTileX, layout.lastTileY, layout.panStep);
            break;

        case 17:
            talkerName = getConfigString(1);
            dialogFlag = getConfigBool(2);
            DrawUtil.modeFlags = 1;
            // Resets the dialog open and close timers so the new dialog starts from its first
            // frame.
            dialogClosing = dialogReady = false;
            dialogTicks = dialogMaxTicks = 0;
            dialogOpen = true;
            DrawUtil.layoutMode = 3;
            break;

        case 18:
        {
            int k = getConfigInt(1);
            // The amount is added as given, so a negative config value lowers gold.
            DrawUtil.hero.gold += k;
            break;
        }

        case 20:
            showLine(getConfigInt(1), true);
            break;

        case 21:

            DrawUtil.stage.setPath(DrawUtil.getConfigInt(1), DrawUtil.getConfigString(2));
            break;

        case 22:
        {
            int min = getConfigInt(1);
            int max = getConfigInt(2);
            ScriptRunner datarunner = script;
            // Stores a random number from randomInRange(min, max) in the script variable "rad".
            datarunner.setVariable("rad", DrawUtil.randomInRange(min, max));
            break;
        }
        case 23:
        {
            int mode = getConfigInt(1);
            modeFlags = 27;
            lastKey = 0;
            // Mode 1 gives action state 4; any other value gives 5.
            if(mode == 1)
                hero.actionState = 4;
            else
                hero.actionState = 5;
            popupShown = false;
            layoutMode = 3;
            break;
        }
        }
        configValues = null;
    }

    /**
     * Loads column 0 of row i of the page table into pageText and records i as saveSlot; flag also
     * lays the text out for display.
     */
    private void showLine(int i, boolean flag)
    {
        saveSlot = i;
        pageText = pageFile.getString(saveSlot, 0);
        if(flag)
            DrawUtil.layoutText(pageText);
    }

    // centres the view on the given tile, keeping offsets on multiples of the step
    private static void scrollCamera(int clickX2, int clickY2, byte i)
    {
        // X target: if the tile lies within half a screen of the left edge, pan to 0. Near the
        // right edge, pan to the right-hand limit minus a remainder of the step. Otherwise move
        // from scrollX toward centring in whole steps; Java division truncates toward zero.
        // Example: tileWidth 16, screenWidth 240, tile 20, scrollX -100, step 8 gives (-320 + 120
        // + 100) / 8 * 8 = -96, so the target is -196.
        if(clickX2 * TileMap.tileWidth <= screenWidth / 2)
            layout.panTargetX = 0;
        else
        if(clickX2 * TileMap.tileWidth > TileMap.mapCols * TileMap.tileWidth - screenWidth)
            layout.panTargetX = -TileMap.mapCols * TileMap.tileWidth + screenWidth - (TileMap.mapCols * TileMap.tileWidth + screenWidth) % i;
        else
            layout.panTargetX = scrollX + ((-clickX2 * TileMap.tileWidth) + screenWidth / 2 - scrollX) / i * i;
        // Y target: the top, bottom or centring value is chosen first, then every case is rounded
        // to whole steps away from scrollY.
        if(clickY2 * TileMap.tileHeight <= screenHeight / 2)
            layout.panTargetY = scrollY % i;
        else
        if(clickY2 * TileMap.tileHeight >= TileMap.mapRows * TileMap.tileHeight - screenHeight)
            layout.panTargetY = -(TileMap.mapRows - 1) * TileMap.tileHeight + screenHeight + screenHeight / 3;
        else
            layout.panTargetY = -clickY2 * TileMap.tileHeight + screenHeight / 2;
        layout.panTargetY = scrollY + (layout.panTargetY - scrollY) / i * i;
        // The tile is stored from the current scroll, not the target, so command 16 can later
        // scroll back to it with the same step in panStep.
        layout.lastTileX = Math.abs(scrollX / TileMap.tileWidth) + layout.viewCols / 2;
        layout.lastTileY = Math.abs(scrollY / TileMap.tileHeight) + layout.viewRows / 2;
        layout.panStep = i;
        // Mode 23 counts as in-play for paintHud while the camera pans.
        DrawUtil.modeFlags = 23;
        DrawUtil.layoutMode = 3;
    }
}
