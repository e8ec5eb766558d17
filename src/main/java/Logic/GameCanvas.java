/*
 * Runs the game's screen and input loop on a MIDP canvas: the constructor stores an adjusted
 * screen size in DrawUtil and creates the MainMenuScreen held in GameMidlet.engine, and run loops
 * forever stepping the script, the frame counter in DrawUtil.lastKey, the stage's skill countdown,
 * any pending key and per-frame stage updates, then repaints and waits out an 80 ms frame. Both
 * paint and the key handling in run branch on DrawUtil.modeFlags, so a mode set in one is seen by
 * the other on the next frame. keyPressed only records the mapped key in DrawUtil.frameCounter and
 * raises keyPending, and the loop consumes it once. Screens share state through static DrawUtil
 * fields and the engine object.
 */
package Logic;

import app.game.ResourceBundle;
import app.game.ScriptRunner;
import app.game.Sprite;
import app.sdk.pay.SmsPayHelper;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game rendering canvas that handles display and input.
 * Runs the game loop (Runnable) and dispatches key
 * events to the appropriate screen handler via a mode switch.
 */
public final class GameCanvas extends Canvas implements Runnable {

	public Thread gameThread;

	public GameCanvas(GameMidlet midlet) {
		// Full-screen mode is set before the size is read, because getWidth and getHeight report
		// the area available in the current mode.
		setFullScreenMode(true);
		int w = getWidth();
		int h = getHeight();

		// Adjust screen height based on known device profiles
		if (w == 176 && h == 144) {
			// A 176x144 screen is always laid out as 176x208.
			h = 208;
		} else {
			// defaultHeight is a floor for h: heights 161..207 are raised to at least 205 (176
			// becomes 205, 206 stays), heights 129..150 to at least 149 (130 becomes 149), and any
			// other height gets a floor of 0 and is kept.
			int defaultHeight;
			if (h > 160 && h < 208) {
				defaultHeight = 205;
			} else {
				defaultHeight = (h > 128 && h <= 150) ? 149 : 0;
			}
			if (h < defaultHeight) {
				h = defaultHeight;
			}
		}

		// All later layout reads DrawUtil.screenWidth and screenHeight, so the adjusted height,
		// not getHeight, decides where things are drawn.
		DrawUtil.setScreenSize(w, h);
		// paint draws nothing until this engine exists.
		GameMidlet.engine = new MainMenuScreen();
	}

	/**
	 * Dispatches rendering based on the current screen mode flags.
	 * Each case delegates to the appropriate screen renderer.
	 */
	protected final void paint(Graphics graphics) {
		if (GameMidlet.engine != null) {
			MainMenuScreen screen = GameMidlet.engine;
			graphics.setFont(MenuStrings.menuFont);

			// Negative modes are the front-end screens and non-negative ones are in-game; any mode
			// above 90 without its own case, such as 92 or 100..103, falls to the default branch
			// and is drawn by skillShop.
			switch (DrawUtil.modeFlags) {
			case -9:
				graphics.setColor(0);
				graphics.fillRect(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
				graphics.setColor(0xffff00);
				graphics.drawString("按任意键返回", DrawUtil.screenWidth / 2, DrawUtil.screenHeight / 2,
						Graphics.HCENTER | Graphics.TOP);
				break;

			case -8: // sound enabled?
				graphics.setColor(0);
				graphics.fillRect(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
				graphics.setColor(0xffffff);
				graphics.drawString("是否开启声音", DrawUtil.screenWidth >> 1,
						DrawUtil.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
				// Soft-key prompts sit in the bottom-left and bottom-right corners, 4 pixels above
				// the bottom edge, using the prevAlign and defaultAlign frames.
				DrawUtil.altTileSet.drawFrame(graphics, 2,
						DrawUtil.screenHeight - DrawUtil.altTileSet.frameHeight - 4, DrawUtil.prevAlign);
				DrawUtil.altTileSet.drawFrame(graphics,
						DrawUtil.screenWidth - DrawUtil.altTileSet.frameWidth - 2,
						DrawUtil.screenHeight - DrawUtil.altTileSet.frameHeight - 4, DrawUtil.defaultAlign);
				break;

			case -6:
			case -5:
			case -4:
			{
				// Modes -6, -5 and -4 share one framed text page; its body depends on
				// screen.pendingAction, where 3 shows fixed control help, 4 shows
				// SmsPayHelper.helpText and any other value shows only the title.
				DrawUtil.drawTiledFrame(graphics, 2, 2, DrawUtil.screenWidth - 4, DrawUtil.screenHeight - 4, 2);
				graphics.setColor(0);
				graphics.drawString("【七星龙渊剑】", DrawUtil.screenWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP);

				String[] lines = null;
				switch (screen.pendingAction) {
				case 3:
					// Text is wrapped to screenWidth - 20 pixels so it fits inside the frame with
					// a 5-pixel left margin.
					lines = DrawUtil.splitLines("左软键:系统菜单\n方向键或2,4,6,8移动\n确定键或5键攻击\n1,3键使用技能\n",
							DrawUtil.screenWidth - 20);
					break;
				case 4:
					lines = DrawUtil.splitLines(SmsPayHelper.helpText, DrawUtil.screenWidth - 20);
					break;
				default:
					break;
				}
				if (lines != null) {
					for (int i = 0; i < lines.length; i++) {
						// Line i is drawn at y = 5 + fontHeight * (i + 1), leaving the first row
						// for the title; with fontHeight 12, lines land at 17, 29, 41.
						graphics.drawString(lines[i], 5, 5 + DrawUtil.fontHeight + i * DrawUtil.fontHeight, 0);
					}
				}
				break;
			}

			case -3: // title screen
			{
				graphics.setClip(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
				graphics.setColor(0);
				// A background other than bgPaths[0] is cleared to black; with bgPaths[0] enabled
				// is forced false, which lets the scrolling strips below run and lets a key press
				// reveal the menu.
				if (!screen.bgPath.equals(screen.bgPaths[0])) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
				} else {
					screen.enabled = false;
				}
				if (screen.backImage0 != null && !screen.enabled) {
					// state falls by 6 each frame; once it passes -(screenWidth - 10) a new strip
					// {x = screenWidth, speed 6} is queued and state restarts, so on a 176-wide
					// screen a strip is added every 28 frames (-168 < -166).
					screen.state -= 6;
					if (screen.state < -(DrawUtil.screenWidth - 10)) {
						int[] newEntry = { DrawUtil.screenWidth, 6 };
						screen.menuItems.addElement(newEntry);
						screen.state = 0;
					}
					// backImage1 is anchored to the bottom edge and drawn first so the backImage0
					// strips overlay it.
					graphics.drawImage(screen.backImage1, 0, DrawUtil.screenHeight - screen.backImage1.getHeight(), 0);
					for (int i = 0; i < screen.menuItems.size(); i++) {
						int[] entry = (int[]) screen.menuItems.elementAt(i);
						// Each strip moves left by its own speed and is dropped once x <
						// -screenWidth - 360; the i-- keeps the loop from skipping the element
						// that shifts into the removed slot.
						entry[0] -= entry[1];
						graphics.drawImage(screen.backImage0, entry[0], 0, 0);
						if (entry[0] < -DrawUtil.screenWidth - 360) {
							screen.menuItems.removeElementAt(i--);
						}
					}
				}
				if (screen.mainMenu != null) {
					screen.mainMenu.paintFrame(graphics, DrawUtil.screenWidth / 2, DrawUtil.screenHeight / 2);
					// When the menu animation reaches its last frame while enabled, a non-default
					// background swaps in optionMenu from sequence 0 after clearing the sprite
					// cache; enabled is cleared either way, so this runs once.
					if (screen.mainMenu.sequenceIndex == screen.mainMenu.sequence.values.length - 1 && screen.enabled) {
						if (!screen.bgPath.equals(screen.bgPaths[0])) {
							Sprite.clearCache();
							screen.mainMenu = screen.optionMenu;
							screen.mainMenu.animSequence = 0;
							screen.mainMenu.setSequence(0);
						}
						screen.enabled = false;
					}
					if (!screen.enabled && screen.mainMenu.sequenceIndex >= screen.mainMenu.sequence.values.length - 1) {
						// For sequence 0, animIndex 1 hands off to selectEntry(1), and any other
						// animIndex stops the animation on its last frame. Other sequences step
						// forward.
						if (screen.mainMenu.animSequence == 0) {
							if (screen.mainMenu.animIndex == 1) {
								screen.selectEntry(1);
							} else {
								screen.mainMenu.visible = false;
							}
						} else {
							screen.mainMenu.setSequenceIndex(1);
						}
					}
				} else {
					System.out.println("kongl ");
				}
				break;
			}

			case -1: // splash images
				if (DrawUtil.lastKey > 0 && DrawUtil.lastKey < 0 && SmsPayHelper.level > 1) {
					screen.sp1Image = DrawUtil.loadImage("/sp2.png");
				} else if (DrawUtil.lastKey > 0 && SmsPayHelper.level > 2) {
					screen.sp1Image = DrawUtil.loadImage("/sp3.png");
				}
				// lastKey counts frames in run, so the splash lasts until it exceeds 15 *
				// SmsPayHelper.level (31 frames at level 2) and then moves to the sound prompt,
				// mode -8.
				if (DrawUtil.lastKey > 15 * SmsPayHelper.level) {
					DrawUtil.modeFlags = -8;
				}
				if (screen.sp1Image != null) {
					// The image is centred because >> binds looser than -, giving (screenWidth -
					// width) / 2.
					graphics.drawImage(screen.sp1Image,
							DrawUtil.screenWidth - screen.sp1Image.getWidth() >> 1,
							DrawUtil.screenHeight - screen.sp1Image.getHeight() >> 1, 0);
				}
				break;

			case 0: // loading screen
				graphics.setClip(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
				// The bar appears only once lineCount exceeds 4, which also keeps the division
				// below from using a zero total.
				if (ScriptRunner.lineCount > 4) {
					int current = ScriptRunner.lineIndex;
					int total = ScriptRunner.lineCount;
					String text = "加载中..";
					int barX = 21;
					int barWidth = DrawUtil.screenWidth - 40;
					int barHeight = 8;
					int barY = DrawUtil.screenHeight / 2;
					// Progress is current * barWidth / total, clamped to barWidth; on a 176-wide
					// screen barWidth is 136, so 30 of 120 lines gives 34 pixels and 34 * 100 /
					// 136 = 25 percent.
					int progress = current * barWidth / total;

					graphics.setColor(0);
					graphics.fillRect(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);

					if (progress > barWidth) {
						progress = barWidth;
					}
					graphics.setColor(5380129);
					graphics.fillRoundRect(barX, barY, barWidth, barHeight, 0, 0);
					// Two 4-pixel gradients with swapped end colours fill the 8-pixel bar,
					// mirroring each other at its middle.
					DrawUtil.drawGradientBar(graphics, barX, barY + 1, progress, 4, 3647756, 12447519, true);
					DrawUtil.drawGradientBar(graphics, barX, barY + 5, progress, 4, 12447519, 3647756, true);
					graphics.setClip(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
					graphics.setColor(15902729);
					graphics.drawRoundRect(barX - 2, barY - 1, barWidth + 2, barHeight + 2, 0, 0);
					int pctNum = progress * 100 / barWidth;
					graphics.setColor(0);
					DrawUtil.drawOutlinedString(graphics, text + pctNum + "%", DrawUtil.screenWidth >> 1,
							barY - (DrawUtil.fontHeight + (DrawUtil.fontHeight / 2)) - 1, 9068809, 16711635,
							Graphics.HCENTER | Graphics.TOP);
				}
				break;

			case 1: // story scroll
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
				if (screen.dialogReady) {
					DrawUtil.layoutMode = 1;
				}
				// The story text is wrapped to the screen width minus three wide characters.
				String[] lines = DrawUtil.splitLines(screen.talkerName,
						DrawUtil.screenWidth - (DrawUtil.wideCharWidth * 3));
				// While open, dialogTicks grows by 3 per frame and is pinned at 2 * fontHeight,
				// and dialogMaxTicks grows by 2 per frame, scrolling the text upward; once
				// closing, dialogTicks falls by 3 until below 0, when dialogReady is set, and the
				// next paint sets layoutMode to 1.
				if (screen.dialogOpen) {
					screen.dialogMaxTicks += 2;
					if (screen.dialogClosing) {
						screen.dialogTicks -= 3;
						if (screen.dialogTicks < 0) {
							screen.dialogReady = true;
							screen.dialogOpen = false;
						}
					} else {
						screen.dialogTicks += 3;
					}
					// The box, dialogTicks * 3 pixels tall, opens around a point 20 pixels above
					// mid-screen as dialogTicks grows.
					int offsetY = (DrawUtil.screenHeight >> 1) - screen.dialogTicks - 20;
					DrawUtil.drawTiledFrame(graphics, -1, offsetY, DrawUtil.screenWidth + 2, screen.dialogTicks * 3, 2);
					// The clip keeps scrolled text inside the box border.
					graphics.setClip(0, offsetY + 3, DrawUtil.screenWidth, screen.dialogTicks * 3 - 5);
					if (screen.dialogTicks > DrawUtil.fontHeight << 1) {
						screen.dialogTicks = DrawUtil.fontHeight << 1;
						graphics.setColor(0xffff00);
						for (int i = 0; i < lines.length; i++) {
							DrawUtil.drawOutlinedString(graphics, lines[i],
									DrawUtil.screenWidth - DrawUtil.measureText(lines[i]) >> 1,
									offsetY + (screen.dialogTicks << 2) - DrawUtil.fontHeight
											+ (DrawUtil.fontHeight + 2) * i - screen.dialogMaxTicks,
									16575715, 5310036, 0);
						}
						// Closing starts once the scroll covers the box height plus every line;
						// with fontHeight 12 the box is 72 tall, so 3 lines close at
						// dialogMaxTicks >= 72 + 42 = 114.
						if (screen.dialogMaxTicks >= (screen.dialogTicks * 3) + (DrawUtil.fontHeight + 2) * lines.length) {
							screen.dialogClosing = true;
						}
					}
				}
				graphics.setClip(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
				if (!screen.dialogFlag) {
					// The skip label is shown only when dialogFlag is false, matching run, which
					// ignores key 7 in mode 1 while dialogFlag is set.
					graphics.drawString("跳过", DrawUtil.screenWidth - (DrawUtil.wideCharWidth + 2 << 1),
							DrawUtil.screenHeight - DrawUtil.fontHeight - (DrawUtil.fontHeight / 2), 0);
				}
				break;
			}

			case 10:
				screen.paintHud(graphics);
				break;

			case 11:
			case 12:
			case 14:
			case 15:
			case 16:
			case 17: // pause menu
			case 91:
				// These modes draw the map layout beneath the dialog.
				DrawUtil.layout.paint(graphics);
				screen.paintDialog(graphics);
				break;

			case 13:
				// The equipment list is always painted with mode 0.
				DrawUtil.equipMenu.mode = 0;
				DrawUtil.equipMenu.paintEquipList(graphics);
				break;

			case 20: // typewriter dialog
				screen.paintHud(graphics);
				screen.paintTypewriter(graphics);
				break;

			case 21: // choice selection
				screen.paintChoices(graphics);
				break;

			case 22: // item detail
				DrawUtil.equipMenu.paintShop(graphics);
				DrawUtil.altTileSet.drawFrame(graphics, 2,
						DrawUtil.screenHeight - DrawUtil.altTileSet.frameHeight - 4, DrawUtil.prevAlign);
				DrawUtil.altTileSet.drawFrame(graphics,
						DrawUtil.screenWidth - DrawUtil.altTileSet.frameWidth - 2,
						DrawUtil.screenHeight - DrawUtil.altTileSet.frameHeight - 4, DrawUtil.defaultAlign);
				break;

			case 23: // move the layout toward the scroll target
				screen.paintHud(graphics);
				// The pan moves horizontally first, using scrollBy direction 2 when the target is
				// greater and 3 when smaller; vertical moves (0 or 1) start only when both X
				// values fall in the same panStep cell, and an exact Y match returns to mode 10
				// with layoutMode 1.
				if (DrawUtil.layout.panTargetX > DrawUtil.scrollX) {
					DrawUtil.layout.scrollBy(2, DrawUtil.layout.panStep);
				} else if (DrawUtil.layout.panTargetX < DrawUtil.scrollX) {
					DrawUtil.layout.scrollBy(3, DrawUtil.layout.panStep);
				}
				if (DrawUtil.layout.panTargetX / DrawUtil.layout.panStep == DrawUtil.scrollX / DrawUtil.layout.panStep) {
					if (DrawUtil.layout.panTargetY > DrawUtil.scrollY) {
						DrawUtil.layout.scrollBy(0, DrawUtil.layout.panStep);
					} else if (DrawUtil.layout.panTargetY < DrawUtil.scrollY) {
						DrawUtil.layout.scrollBy(1, DrawUtil.layout.panStep);
					}
					if (DrawUtil.layout.panTargetY == DrawUtil.scrollY) {
						DrawUtil.layoutMode = 1;
						DrawUtil.modeFlags = 10;
					}
				}
				break;

			case 24: // bonus menu
				screen.paintStart(graphics);
				DrawUtil.altTileSet.drawFrame(graphics, 4,
						DrawUtil.screenHeight - DrawUtil.altTileSet.frameHeight - 4, DrawUtil.prevAlign);
				DrawUtil.altTileSet.drawFrame(graphics,
						DrawUtil.screenWidth - DrawUtil.altTileSet.frameWidth - 4,
						DrawUtil.screenHeight - DrawUtil.altTileSet.frameHeight - 4, DrawUtil.defaultAlign);
				break;

			case 25:
				screen.paintHud(graphics);
				DrawUtil.stage.followPath();
				break;

			case 26: // revive menu
				screen.paintOptions(graphics);
				break;

			case 27:
				screen.paintHud(graphics);
				// sequenceIndex > length - 2 means the hero is on the last frame of action 4 or 5;
				// lastKey is reset to 0 each such frame, so layoutMode turns 1 only after more
				// than 40 frames counted from the last such reset.
				if ((DrawUtil.hero.actionState == 4 || DrawUtil.hero.actionState == 5) && DrawUtil.hero.sequenceIndex > DrawUtil.hero.sequence.values.length - 2) {
					screen.popupShown = true;
					DrawUtil.lastKey = 0;
				}
				if (screen.popupShown && DrawUtil.lastKey > 40) {
					DrawUtil.layoutMode = 1;
				}
				break;

			default:
				if (DrawUtil.modeFlags > 90) {
					DrawUtil.skillShop.paint(graphics);
				}
				break;
			}

			// The text scroll is painted last so it overlays whatever mode screen was drawn.
			if (DrawUtil.isTextMode) {
				MainMenuScreen.paintScroll(graphics);
			}
		}
	}

	/**
	 * Main game loop running on the Runnable thread.
	 * Handles input state updates and mode-specific
	 * frame updates before requesting a repaint at ~12 FPS.
	 */
	public final void run() {
		// The loop has no exit; mode -7 calls GameMidlet.exitGame on each pass.
		while (true) {
			long frameStart = System.currentTimeMillis();
			MainMenuScreen screen = GameMidlet.engine;

			if (DrawUtil.modeFlags == -7) {
				GameMidlet.exitGame();
			} else {
				// The script advances before input is handled, so key handlers see the script's
				// latest state.
				if (DrawUtil.script != null) {
					DrawUtil.script.step();
				}

				// Frame counter
				if (DrawUtil.lastKey > 90000000) {
					// lastKey is reset well below the int limit so the per-frame increment cannot
					// overflow; the splash and mode 27 use it as a timer.
					DrawUtil.lastKey = 0;
				} else {
					DrawUtil.lastKey++;
				}

				if (DrawUtil.stage != null) {
					// activeSkill counts down once per frame and never goes below 0.
					DrawUtil.stage.activeSkill--;
					if (DrawUtil.stage.activeSkill < 1) {
						DrawUtil.stage.activeSkill = 0;
					}
				}

				// Mode-specific key handling
				if (DrawUtil.keyPending) {
					// This runs at most once per key press. keyPressed sets keyPending and
					// frameCounter, and this pass clears the flag.
					switch (DrawUtil.modeFlags) {
					case -9:
						// In mode -9 any key moves to the loading screen, mode 0.
						DrawUtil.modeFlags = 0;
						break;

					case -8: // sound enabled dialog
						// On the sound prompt, key 6 starts the music before resetting and key 7
						// resets without it; other keys are ignored.
						switch (DrawUtil.frameCounter) {
						case 6:
							screen.backgroundMusic.play();
							screen.reset();
							break;
						case 7:
							screen.reset();
							break;
						default:
							break;
						}
						break;

					case -6:
					case -4:
						DrawUtil.modeFlags = -3;
						break;

					case -5:
						switch (DrawUtil.frameCounter) {
						case 5:
						case 53:
							if (screen.backgroundMusic.playing) {
								screen.backgroundMusic.stop();
							} else {
								screen.backgroundMusic.play();
							}
							break;
						case 7:
							DrawUtil.modeFlags = -3;
							break;
						}
						break;

					case -3: // title screen
						// While the menu shows sequence 0, a key reveals the menu and advances its
						// animation only if enabled is false; other sequences take navigation
						// keys.
						if (screen.mainMenu.animSequence == 0) {
							if (!screen.enabled) {
								screen.mainMenu.visible = true;
								screen.mainMenu.setSequenceIndex(1);
							}
						} else {
							switch (DrawUtil.frameCounter) {
							case 3:
							case 52:
								// The cursor wraps within 1..length-1, so sequence 0 is never
								// selectable. Each move calls selectEntry with the new index.
								screen.pendingAction--;
								if (screen.pendingAction < 1) {
									// With 6 layers the cursor cycles 1..5, so stepping back from
									// 1 gives 5.
									screen.pendingAction = screen.mainMenu.data.layers.length - 1;
								}
								screen.selectEntry(screen.pendingAction);
								break;
							case 4:
							case 54:
								screen.pendingAction++;
								if (screen.pendingAction > screen.mainMenu.data.layers.length - 1) {
									screen.pendingAction = 1;
								}
								screen.selectEntry(screen.pendingAction);
								break;
							case 5:
							case 6:
							case 53:
								// Confirm acts on pendingAction: 2 does nothing without a save, 3
								// and 4 open the help pages painted for modes -4 and -6, and 5
								// sets -7 so the next pass exits.
								switch (screen.pendingAction) {
								case 1: // new game
									screen.loadAssets(false);
									break;
								case 2: // continue
									if (MainMenuScreen.hasSave()) {
										screen.loadAssets(true);
									}
									break;
								case 3:
									DrawUtil.modeFlags = -4;
									break;
								case 4:
									DrawUtil.modeFlags = -6;
									break;
								case 5: // exit
									DrawUtil.modeFlags = -7;
									break;
								default:
									break;
								}
								break;
							}
						}
						break;

					case 1: // story scroll
						if (!screen.dialogFlag) {
							switch (DrawUtil.frameCounter) {
							case 7:
								DrawUtil.layoutMode = 1;
								break;
							default:
								break;
							}
						}
						break;

					case 10:
						switch (DrawUtil.frameCounter) {
						case 6:
							if (SkillShop.enabled) {
								DrawUtil.modeFlags = 24;
								screen.cursorIndex = 0;
							}
							break;
						case 7:
							// The bundle must stay referenced while its images and sprite data
							// load; it is dropped only after equipMenu.open.
							DrawUtil.bufferA = new ResourceBundle("/menu.z1");
							screen.statBarTop = new FrameSheet(screen, DrawUtil.bufferA.loadImage("/r3.png"), 26, 13);
							screen.statBarMid = new FrameSheet(screen, DrawUtil.bufferA.loadImage("/r31.png"), 31, 17);
							screen.statBarBottom = new FrameSheet(screen, DrawUtil.bufferA.loadImage("/r5.png"), 28, 14);
							DrawUtil.equipMenu.font = new FrameSheet(screen, DrawUtil.bufferA.loadImage("/r7.png"), 24, 24);
							screen.menuIcon = DrawUtil.bufferA.loadImage("/num0.png");
							screen.fontSmall = new FrameSheet(screen, screen.menuIcon, 7, 10);
							screen.cursor = new Sprite();
							screen.cursor.images = new Image[1];
							screen.cursor.images[0] = Sprite.loadImage("/choice.png", DrawUtil.bufferA);
							screen.cursor.data = Sprite.loadSprite("/choice.at", DrawUtil.bufferA);
							screen.cursor.animSequence = 0;
							screen.cursor.setSequence(0);
							screen.selection = 0;
							DrawUtil.equipMenu.open();
							DrawUtil.bufferA = null;
							break;
						default:
							// Any other key in mode 10 goes to the stage.
							DrawUtil.stage.onKey();
							break;
						}
						break;

					case 11:
						switch (DrawUtil.frameCounter) {
						case 2:
						case 5:
						case 6:
						case 53:
						case 56:
							// Confirm resets the equipment category; selections 1, 2 and 4 open
							// modes 12, 14 and 17 or 91, while 0 and 3 do nothing here.
							DrawUtil.equipMenu.category = 0;
							switch (screen.selection) {
							case 1:
								DrawUtil.modeFlags = 12;
								break;
							case 2:
								DrawUtil.modeFlags = 14;
								break;
							case 4:
								if (SkillShop.enabled) {
									DrawUtil.modeFlags = 91;
								} else {
									DrawUtil.modeFlags = 17;
								}
								screen.menuCursor = 0;
								break;
							default:
								break;
							}
							break;
						case 3:
						case 52:
							// The selection cycles through 0..4.
							screen.selection--;
							if (screen.selection < 0) {
								screen.selection = 4;
							}
							break;
						case 4:
						case 54:
							screen.selection++;
							if (screen.selection > 4) {
								screen.selection = 0;
							}
							break;
						case 7:
							screen.clearScreen();
							break;
						default:
							break;
						}
						break;

					case 17: // pause menu
					case 91:
						switch (DrawUtil.frameCounter) {
						case 1:
						case 50:
							// Moving up from the first row leaves for mode 11 instead of wrapping,
							// while moving down past the last pauseMenu row wraps to 0.
							screen.menuCursor--;
							if (screen.menuCursor < 0) {
								screen.menuCursor = 0;
								DrawUtil.modeFlags = 11;
							}
							break;
						case 2:
						case 56:
							screen.menuCursor++;
							if (screen.menuCursor > MenuStrings.pauseMenu.length - 1) {
								screen.menuCursor = 0;
							}
							break;
						case 5:
						case 6:
						case 53:
							// Mode 91 shares this navigation but hands the confirmed row to
							// skillShop.
							if (DrawUtil.modeFlags == 17) {
								switch (screen.menuCursor) {
								case 0: // continue game
									screen.clearScreen();
									break;
								case 1: // toggle music
									if (screen.backgroundMusic.playing) {
										screen.backgroundMusic.stop();
									} else {
										screen.backgroundMusic.play();
									}
									break;
								case 2: // save game
									// The result of save is reported through layoutText.
									DrawUtil.layoutText(screen.save() ? "保存成功" : "保存失败");
									break;
								case 3: // back to menu
									screen.reload();
									break;
								default:
									break;
								}
							} else {
								DrawUtil.skillShop.showStatChoice(screen.menuCursor);
							}
							break;
						case 7:
							DrawUtil.modeFlags = 11;
							break;
						default:
							break;
						}
						break;

					case 20: // typewriter dialog
						// The first key finishes the current line; the next advances by a pair of
						// lines if there is no next line or the typewriter is within 3 characters
						// of its end, otherwise it jumps charIndex to that line's end. With 4
						// lines, advancing from lineIndex 2 gives 4 > 3 and returns to mode 10.
						if (!screen.lineDone) {
							screen.lineDone = true;
						} else if (screen.lineIndex + 1 >= screen.lines.length
								|| screen.charIndex >= screen.lines[screen.lineIndex + 1].length() - 3) {
							screen.lineIndex += 2;
							if (screen.lineIndex > screen.lines.length - 1) {
								DrawUtil.layoutMode = 1;
								DrawUtil.modeFlags = 10;
							}
							screen.charIndex = 0;
							screen.lineDone = false;
						} else {
							screen.charIndex = screen.lines[screen.lineIndex + 1].length() - 1;
						}
						break;

					case 24: // bonus menu
						switch (DrawUtil.frameCounter) {
						case 1:
						case 50:
							screen.cursorIndex--;
							if (screen.cursorIndex < 0) {
								screen.cursorIndex = MenuStrings.bonusChoices.length - 1;
							}
							break;
						case 2:
						case 56:
							screen.cursorIndex++;
							if (screen.cursorIndex > MenuStrings.bonusChoices.length - 1) {
								screen.cursorIndex = 0;
							}
							break;
						case 5:
						case 6:
						case 53:
							// Entries 0..3 enter modes 100..103, which the default branches of
							// paint and run pass to skillShop.
							switch (screen.cursorIndex) {
							case 0:
								DrawUtil.modeFlags = 100;
								break;
							case 1:
								DrawUtil.modeFlags = 101;
								break;
							case 2:
								DrawUtil.modeFlags = 102;
								break;
							case 3:
								// Entry 3 is available only while skillShop.goldDropBoost is below 3.
								if (DrawUtil.skillShop.goldDropBoost < 3) {
									DrawUtil.modeFlags = 103;
								} else {
									DrawUtil.layoutText("功能关闭");
								}
								break;
							case 4:
								if (screen.backgroundMusic.playing) {
									screen.backgroundMusic.stop();
								} else {
									screen.backgroundMusic.play();
								}
								break;
							case 5:
								DrawUtil.layoutText(screen.save() ? "保存成功" : "保存失败");
								break;
							case 6:
								screen.reload();
								break;
							default:
								break;
							}
							break;
						case 7:
							DrawUtil.modeFlags = 10;
							break;
						}
						break;

					case 26: // revive menu
						switch (DrawUtil.frameCounter) {
						case 1:
						case 50:
							DrawUtil.selectedIndex--;
							if (DrawUtil.selectedIndex < 0) {
								DrawUtil.selectedIndex = (byte) (MenuStrings.reviveOptions.length - 1);
							}
							break;
						case 2:
						case 56:
							DrawUtil.selectedIndex++;
							if (DrawUtil.selectedIndex > MenuStrings.reviveOptions.length - 1) {
								DrawUtil.selectedIndex = 0;
							}
							break;
						case 5:
						case 53:
							// Confirm restores full HP before the choice is read, whatever the
							// selected index.
							DrawUtil.hero.hp = DrawUtil.hero.maxHp;
							switch (DrawUtil.selectedIndex) {
							case 0: // revive in place
								DrawUtil.modeFlags = 10;
								break;
							case 1: { // return to town
								int mapId = ScriptRunner.getVariable("m");
								// Maps 8..21 return through /2.z1 and /8.s, maps 22..29 through
								// /6.z1 and /22.s, and any other map through /2.z1 and /2.s; the
								// script line index restarts at 0.
								if (mapId > 7 && mapId < 22) {
									DrawUtil.script.loadResourcePack("/2.z1");
									DrawUtil.script.jumpTo("/8.s");
								} else if (mapId > 21 && mapId < 30) {
									DrawUtil.script.loadResourcePack("/6.z1");
									DrawUtil.script.jumpTo("/22.s");
								} else {
									DrawUtil.script.loadResourcePack("/2.z1");
									DrawUtil.script.jumpTo("/2.s");
								}
								ScriptRunner.lineIndex = 0;
								break;
							}
							default:
								break;
							}
							break;
						}
						break;

					default:
						// Every mode above 90 without its own case goes to skillShop; every other
						// unlisted mode, such as 0, 12 to 16, 21 to 23, 25 or 27, goes to
						// equipMenu.update.
						if (DrawUtil.modeFlags > 90) {
							DrawUtil.skillShop.handleKey();
						} else {
							DrawUtil.equipMenu.update();
						}
						break;
					}
					// Clearing after dispatch makes each press act once, even when the handler
					// changed the mode.
					DrawUtil.keyPending = false;
				}

				// Per-frame stage update in these modes
				switch (DrawUtil.modeFlags) {
				case 10:
				case 23:
				case 27:
				case 92:
					// These modes advance stage every frame, whether or not a key was pressed.
					DrawUtil.stage.update();
					break;
				default:
					break;
				}
			}

			// Request repaint
			repaint();
			// serviceRepaints waits for the queued paint to finish before the frame timing check.
			serviceRepaints();

			// Frame rate limiter ~12 FPS
			while (System.currentTimeMillis() - frameStart < 80L) {
				// The loop yields until 80 ms have passed since frameStart, so frames run at about
				// 12.5 per second and a slower frame is not shortened.
				Thread.yield();
			}
		}
	}

	/**
	 * Handles key press events. Maps the key code to an internal
	 * key index via DrawUtil.keyToIndex() and signals
	 * that the game state needs updating.
	 */
	public final void keyPressed(int keyCode) {
		int key = keyCode;
		// In text mode the key is neither mapped nor queued, so run sees no key.
		if (!DrawUtil.isTextMode) {
			DrawUtil.frameCounter = DrawUtil.keyToIndex(key);
			DrawUtil.keyPending = true;
		}
		// The 9 key fires stage even in text mode.
		if (key == KEY_NUM9) {
			DrawUtil.stage.fire();
		}
		// Every press, including those ignored in text mode, sets keyPressTimer to 62.
		DrawUtil.keyPressTimer = 62;
	}

	/**
	 * Handles key release events. Resets the held-key flags.
	 */
	protected final void keyReleased(int keyCode) {
		// Any key release clears all four held flags, not only the released key's.
		DrawUtil.leftHeld = false;
		DrawUtil.rightHeld = false;
		DrawUtil.downHeld = false;
		DrawUtil.upHeld = false;
	}
}
