/*
 * Runs the equipment screen, the item screen and the shop over one static inventory of four-int
 * records: template index, equipped flag, count and one more value. update() is a state machine
 * keyed on modeFlags. It reads frameCounter, then moves cursors, rebuilds entries and changes the
 * inventory and the hero's gold, hp and mp. The paint methods draw that same state. Each item's
 * figures come from a StatusBonus built from a template index. Depending on mode, entries holds
 * either one-element wrappers pointing into inventory or whole template records, which is why
 * every painter checks mode before reading a row. saveItems and loadItems write and read the
 * inventory as flat ints.
 */
package Logic;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import app.game.DataTable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipMenu extends DrawUtil {

	/**
	 * A kind below 2 opens the shop menu (state 21). A higher kind uses state 92 when
	 * SkillShop.enabled is set, but on isSpecialDevice it returns before layoutMode is set. When
	 * SkillShop is not enabled, modeFlags is left as it was.
	 */
	public void init(int shopType, boolean superMode) {
		kind = (byte) shopType;
		selectedIndex3 = 0;
		cursor = 0;
		superType = superMode;
		System.out.println("superType=====>>>" + superType);
		if (kind < 2) {
			modeFlags = 21;
		} else if (SkillShop.enabled) {
			if (isSpecialDevice) {
				return;
			} else {
				modeFlags = 92;
			}
		}
		layoutMode = 3;
	}

	/**
	 * Nothing moves while the list is empty or null. The list is rebuilt before clamping, so the
	 * cursor is bounded by the current number of items of this category.
	 */
	private void moveCursor(int u) {
		if (entries == null || entries.size() < 1)
			return;
		cursor += u;
		// With the bounds category-1 and category+1 and exclusive tests, only records whose type
		// equals category pass. For category 2, only type 2 passes.
		entries = filterItems(category - 1, category + 1, 2);
		if (cursor > entries.size() - 1)
			cursor = entries.size() - 1;
		if (cursor < 0)
			cursor = 0;
	}

	/**
	 * Resets to the first entry of the item/discard choice and enters state 11.
	 */
	public void open() {
		menuIndex = 0;
		modeFlags = 11;
	}

	// 按类型范围和装备状态筛选背包物品，返回其在背包中的索引。
	private Vector filterItems(int lower, int upper, int tag) {
		// The tag selects by the equipped flag: 0 keeps unequipped records, 1 keeps equipped ones,
		// 2 keeps all, and any other value keeps none. Both bounds are exclusive, so lower 6 and
		// upper 8 keep only type 7. Each match is a one-element array holding the inventory index.
		Vector k = new Vector();
		for (int i = 0; i < inventory.size(); i++) {
			int[] e = (int[]) inventory.elementAt(i);
			// Side effect: currentItem is left pointing at the last record examined.
			currentItem = new StatusBonus(this, e[0]);
			int[] pc = new int[] { i };
			if (currentItem.type <= lower || currentItem.type >= upper)
				continue;
			switch (tag) {
			case 0:
				if (e[1] != 0)
					continue;
				break;
			case 1:
				if (e[1] != 1)
					continue;
				break;
			case 2:
				break;
			default:
				continue;
			}
			k.addElement(pc);
		}
		// An empty result becomes null, so callers test for null rather than for size.
		if (k.size() == 0)
			k = null;
		return k;
	}

	// 商店出售的物品模板，跳过等级为 11、21…… 的模板
	private Vector itemsInRange(int lower, int upper) {
		// Unlike filterItems, this returns an empty vector, never null. The loop stops before the
		// last template row, so that row is never offered.
		Vector k = new Vector();
		for (int i = 0; i < templates.rowCount - 1; i++) {
			currentItem = new StatusBonus(this, i);
			boolean q1 = true;
			// Level 1 is kept, but 11, 21, 31 and so on are dropped, because level > 1 and level %
			// 10 == 1.
			if (currentItem.level > 1 && currentItem.level % 10 == 1)
				q1 = false;
			if (currentItem.type > lower
					&& currentItem.type < upper
					&& q1)
				k.addElement(new int[] { i, 2, 1, 0 });
		}
		return k;
	}

	public void paintEquipList(Graphics g) {
		String[] m = new String[] { "头饰装备", "武器列表", "装备列表", "靴子列表" };
		String s0 = m[category];
		int w = MenuStrings.menuFont.stringWidth(s0) + 20;
		// h is first the title frame height, then it is reused below as the height of the list
		// frame.
		int h = fontHeight + 4;
		drawTiledFrame(g, 0, 0, screenWidth, screenHeight, 1);
		drawTiledFrame(g, (screenWidth - w) / 2, 1, w, h, 2);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xffff00);
		g.drawString(s0, screenWidth >> 1, 4, 17);
		int sy = 0;
		int itemLines = fontHeight + 6;
		// The addition is done before the shift, so this is (itemLines + 1) * 2. With fontHeight
		// 12, itemLines is 18 and offset is 38.
		int offset = itemLines + 1 << 1;
		int maxLines = (screenHeight - h - altTileSet.frameHeight - 8 - offset) / (itemLines + 1);
		h = 5 + (itemLines + 1) * maxLines;
		drawTiledFrame(g, 2, 27, screenWidth - 4, h, 2);
		drawTiledFrame(g, 2, h + 27 + 3, screenWidth - 4, offset, 2);
		g.setColor(0xffff00);
		// Scrolling keeps the cursor in the middle. With 6 lines, 10 entries and cursor 8, sy = 8
		// - 3 = 5, clamped to 10 - 6 = 4, so rows 4 to 9 are shown.
		if (entries != null && maxLines < entries.size()) {
			if (cursor > maxLines / 2) {
				sy = cursor - maxLines / 2;
				if (sy > entries.size() - maxLines)
					sy = entries.size() - maxLines;
				// Adding lastKey % 2 shifts the arrow by one pixel as lastKey changes parity.
				drawImageScaled(g, arrowImage, screenWidth / 2,
						4 + fontHeight + lastKey % 2, 3);
			}
			drawImageScaled(g, arrowImage, screenWidth / 2, 4 + fontHeight
					+ (((screenHeight - 4 - fontHeight) / 3) << 1) - 16
					+ lastKey % 2, 0);
		}
		for (int idx = sy + 0; idx < maxLines + sy; idx++) {
			drawTiledFrame(g, 4, 30 + itemLines * (idx - sy), screenWidth - 12,
					fontHeight + 6, 1);
			if (entries != null && idx < entries.size()) {
				int[] e = (int[]) entries.elementAt(idx);
				int[] ee = null;
				// In mode 2 the entry is itself a template record; otherwise its first int indexes
				// the inventory.
				if (mode == 2) {
					ee = e;
				} else
					ee = (int[]) inventory.elementAt(e[0]);
				StatusBonus st1 = new StatusBonus(this, ee[0]);
				if (cursor == idx) {
					drawTiledFrame(g, 4, 30 + itemLines * (cursor - sy),
							screenWidth - 12, fontHeight + 6, 3);
					if (mode == 0) {
						g.drawString("需要等级: " + st1.level, 5, h + 27 + 5, 0);
					}
				}
				if (ee[1] == 1) {
					drawTiledFrame(g, 4, 30 + itemLines * (idx - sy),
							screenWidth - 12, fontHeight + 6, 0);
				}
				String s = templates.getString(ee[0], 0);
				if (ee[1] == 1) {
					g.setColor(0x0000ff);
					g.drawString(s + "<装备中>", 5, 30 + itemLines * (idx - sy) + 4, 0);
				} else {
					g.drawString(s, 6, 30 + itemLines * (idx - sy) + 4, 0);
				}
				// The label comes from statNames by category; in this screen every shown item has
				// that category as its type.
				g.drawString(statNames[category] + " :" + st1.amount + "", screenWidth - 80, 30 + itemLines * (idx - sy) + 4, 0);
			}
		}
		s0 = "金钱：" + hero.gold;
		// The width is taken from the category title, so the gold box matches the header frame.
		int wt = MenuStrings.menuFont.stringWidth(m[category]) + 20;

		if (mode != 0) {
			drawTiledFrame(g, (screenWidth - wt) / 2, screenHeight - fontHeight - 6, wt, fontHeight + 4, 2);
			g.setColor(0xff0000);
			g.drawString(s0, (screenWidth - wt) / 2 + 3, screenHeight - fontHeight - 4, 0);
		}
		altTileSet.drawFrame(g, 2, screenHeight - altTileSet.frameHeight - 4, prevAlign);
		altTileSet.drawFrame(g, screenWidth - altTileSet.frameWidth - 2, screenHeight - altTileSet.frameHeight - 4, defaultAlign);
	}

	public void update() {
		EquipMenu dg = this;
		// States handled here: 12 picks a category, 13 equips from its list, 14 to 16 are the
		// item/discard panel, and 21 and 22 are the shop. Other states are ignored.
		switch (modeFlags) {
		case 12:
			switch (frameCounter) {
			case 1:
			case 50:
				// Moving up past the first category leaves this screen through open(). Moving down
				// past the last one wraps to 0.
				if (--dg.category < 0) {
					dg.category = 0;
					dg.open();
				}
				break;
			case 2:
			case 56:
				if (++dg.category > 3)
					dg.category = 0;
				break;
			case 5:
			case 6:
			case 53:
				dg.cursor = 0;
				if (dg.mode == 0) {
					dg.entries = dg.filterItems(dg.category - 1,
							dg.category + 1, 2);
				} else if (dg.mode == 1) {
					// minLevel and maxLevel hold type bounds, not levels; mode 1 lists the
					// unequipped records of the shop's type range.
					dg.entries = dg.filterItems(dg.minLevel, dg.maxLevel, 0);
				}
				modeFlags = 13;
				break;
			case 7:
				dg.open();
				break;
			}
			break;
		case 13:
			switch (frameCounter) {
			case 1:
			case 50:
				dg.moveCursor(-1);
				break;
			case 2:
			case 56:
				dg.moveCursor(1);
				break;
			case 5:
			case 6:
			case 53:
				if (dg.entries == null)
					break;
				// Every record in the category is rewritten, so at most one stays equipped. If the
				// chosen item's level exceeds the hero's, all of them end unequipped.
				for (int index = 0; index < dg.entries.size(); index++) {
					int[] e = (int[]) dg.entries.elementAt(index);
					int[] ee = (int[]) inventory.elementAt(e[0]);
					StatusBonus st1 = new StatusBonus(dg, ee[0]);
					if (index == dg.cursor && st1.level <= hero.level) {
						ee[1] = 1;
					} else
						ee[1] = 0;
				}
				// Called after the flags change, so bonuses are recomputed from the new equipped
				// set.
				Stage.computeBonuses();
				break;
			case 7:
				modeFlags = 12;
				break;
			}
			break;
		case 14:
			// The row resets on every pass through state 14, so each new list in state 15 starts
			// at its top.
			rowIndex = 0;
			switch (frameCounter) {
			case 1:
			case 50:
			case 6:
				// Values 1, 50 and 6 step back; passing below 0 returns to state 11 through
				// open().
				dg.menuIndex--;
				if (dg.menuIndex < 0)
					dg.open();
				break;
			case 2:
			case 56:
				dg.menuIndex++;
				if (dg.menuIndex > 1) {
					dg.menuIndex = 0;
				}
				break;
			case 4:
			case 54:
				modeFlags = 15;
				break;
			case 7:
				dg.open();
				break;
			}
			break;
		case 15:
			switch (frameCounter) {
			case 1:
			case 50:
				if (--dg.rowIndex < 0) {
					dg.rowIndex = 0;
				}
				break;
			case 2:
			case 56:
				if (dg.entries != null) {
					if (++dg.rowIndex > dg.entries.size() - 1) {
						dg.rowIndex = dg.entries.size() - 1;
					}
				}
				break;
			case 4:
			case 5:
			case 6:
			case 53:
			case 54:
				// The option popup (16) opens only when the list has rows.
				if (dg.entries != null) {
					modeFlags = 16;
				}
				break;
			case 3:
			case 7:
			case 52:
				modeFlags = 14;
				break;
			}
			break;
		case 16:
			switch (frameCounter) {
			case 1:
			case 50:
				if (--dg.tabIndex < 0)
					dg.tabIndex = 1;
				break;
			case 2:
			case 56:
				if (++dg.tabIndex > 1)
					dg.tabIndex = 0;
				break;
			case 3:
			case 7:
			case 52:
				modeFlags = 15;
				break;
			case 4:
			case 54:
				modeFlags = 16;
				break;
			case 5:
			case 6:
			case 53:
				// The indices come from entries as it was last rebuilt by paintRightPanel, which
				// refilters on every paint.
				if (dg.rowIndex <= dg.entries.size() - 1) {
					int[] e = (int[]) dg.entries.elementAt(dg.rowIndex);
					int[] ee = (int[]) inventory.elementAt(e[0]);
					StatusBonus st1 = new StatusBonus(dg, ee[0]);
					// Option 0 uses the item; option 1 discards it, but only for types above 4.
					switch (dg.tabIndex) {
					case 0:
						switch (st1.type) {
						// Using a consumable takes one from its count and removes the record at
						// zero. HP is capped at its maximum, and MP at its maximum.
						case 7:
							ee[2] -= 1;
							if (ee[2] <= 0) {
								inventory.removeElementAt(e[0]);
							}
							hero.hp += st1.bloodBonus;
							hero.mp += st1.magicBonus;
							if (hero.hp > hero.maxHp)
								hero.hp = hero.maxHp;
							if (hero.mp > hero.maxMp) {
								hero.mp = hero.maxMp;
							}
							break;
						// Items other than type 7 are removed whole on use.
						default:
							inventory.removeElementAt(e[0]);
							break;
						}
						break;
					case 1:
						if (st1.type > 4) {
							inventory.removeElementAt(e[0]);
						}
						break;
					}
					modeFlags = 15;
				}
				break;
			}
			break;
		case 21:
			Vector v = null;
			switch (frameCounter) {
			case 1:
			case 50:
				if (--dg.selectedIndex3 < 0) {
					dg.selectedIndex3 = 0;
				}
				break;
			case 2:
			case 56:
				if (++dg.selectedIndex3 > MenuStrings.shopOptions.length - 1) {
					dg.selectedIndex3 = MenuStrings.shopOptions.length - 1;
				}
				break;
			case 5:
			case 6:
			case 53:
				// Row 0 buys, row 1 sells and row 2 leaves to state 10.
				switch (dg.selectedIndex3) {
				case 0:
				case 1:
					switch (dg.kind) {
					case 0:
						// Bounds 6 and 8 admit only type 7 (consumables). Kind 1 uses -1 and 4,
						// admitting types 0 to 3. Any other kind keeps the previous bounds.
						dg.minLevel = 5 + 1;
						dg.maxLevel = 7 + 1;
						if (dg.selectedIndex3 == 0)
							dg.title2 = "购买药品";
						else if (dg.selectedIndex3 == 1)
							dg.title2 = "卖掉药品";
						break;
					case 1:
						dg.minLevel = 0 - 1;
						dg.maxLevel = 3 + 1;
						if (dg.selectedIndex3 == 0) {
							dg.title2 = "购买装备";
						} else if (dg.selectedIndex3 == 1)
							dg.title2 = "卖掉物品";
						break;
					}
					// mode and subMode move together: buying is mode 2 with subMode 0, selling is
					// mode 1 with subMode 1.
					if (dg.selectedIndex3 == 0) {
						dg.mode = 2;
						dg.subMode = 0;
					} else if (dg.selectedIndex3 == 1) {
						dg.mode = 1;
						dg.subMode = 1;
					}
					modeFlags = 22;
					// Selling lists inventory wrappers; buying lists template records.
					if (dg.mode == 1)
						v = dg.filterItems(dg.minLevel, dg.maxLevel, 0);
					else
						v = dg.itemsInRange(dg.minLevel, dg.maxLevel);
					dg.entries = v;
					dg.cursor = 0;
					break;
				case 2:
					modeFlags = 10;
					break;
				}
				break;
			case 7:
				modeFlags = 10;
				break;
			}
			break;
		case 22:
			switch (frameCounter) {
			case 1:
			case 50:
				if (dg.entries != null && dg.entries.size() >= 1) {
					dg.cursor--;
					if (dg.cursor < 0)
						dg.cursor = 0;
				}
				break;
			case 2:
			case 56:
				if (dg.entries != null && dg.entries.size() >= 1) {
					dg.cursor++;
					if (dg.cursor > dg.entries.size() - 1)
						dg.cursor = dg.entries.size() - 1;
				}
				break;
			case 5:
			case 53:
				switch (dg.subMode) {
				case 0: {
					int lower = dg.minLevel;
					int upper = dg.maxLevel;
					int index = dg.cursor;
					// The template list is rebuilt with the same bounds, so the cursor matches the
					// rows paintShop drew from entries.
					Vector shopItems = dg.itemsInRange(lower, upper);
					int[] ee = (int[]) shopItems.elementAt(index);
					// The record is copied, so the shop list is never stored in the inventory. Its
					// flag is then cleared to 0 (unequipped).
					int[] e = new int[ee.length];
					dg.currentItem = new StatusBonus(dg, ee[0]);
					boolean purchaseConfirmed = true;
					// The price is checked against gold before anything changes, so a failed
					// purchase leaves the inventory and gold untouched.
					if (hero.gold < dg.currentItem.price) {
						purchaseConfirmed = false;
					} else {
						for (int i2 = 0; i2 < e.length; i2++) {
							e[i2] = ee[i2];
						}
						e[1] = 0;
						int price = dg.currentItem.price;
						boolean hasTowerCharge = false;
						// Type 7 items stack. The first stack of the same template that is still
						// below its stackCap gains one. A new record is added only when no stack
						// took it. The price is charged once either way.
						if (dg.currentItem.type == 7) {
							// 同种消耗品未满上限时叠加数量
							for (int i2 = 0; i2 < inventory.size(); i2++) {
								ee = (int[]) inventory.elementAt(i2);
								dg.currentItem = new StatusBonus(dg, ee[0]);
								if (ee[0] == e[0]
										&& ee[2] < dg.currentItem.stackCap) {
									// Example: a stack of 3 with stackCap 5 becomes 4, and no new
									// record is added.
									ee[2]++;
									hasTowerCharge = true;
									break;
								}
							}
							if (!hasTowerCharge)
								inventory.addElement(e);
						} else {
							inventory.addElement(e);
						}
						hero.gold -= price;
					}
					if (!purchaseConfirmed) {
						layoutText("你的金钱不足");
					} else {
						layoutText("购买成功");
					}
					break;
				}
				case 1:
					if (dg.entries != null) {
						int[] e = (int[]) dg.entries.elementAt(dg.cursor);
						int[] ee = (int[]) inventory.elementAt(e[0]);
						StatusBonus st1 = new StatusBonus(dg, ee[0]);
						// A stack of type 7 items loses one unit per sale; a single unit or any
						// other type removes the record.
						if (st1.type == 7 && ee[2] > 1) {
							ee[2] -= 1;
						} else {
							inventory.removeElementAt(e[0]);
							// The list is rebuilt because removal shifts the inventory indices
							// that the wrappers hold.
							dg.entries = dg.filterItems(dg.minLevel, dg.maxLevel, 0);
							dg.cursor = 0;
						}
						// The sell value comes from sellPrice, not price; paintShop shows the same
						// field in mode 1.
						int soldPrice = st1.sellPrice;
						hero.gold += soldPrice;
						layoutText("卖出成功");
					}
					break;
				}
				break;
			case 7:
				modeFlags = 21;
				break;
			}
			break;
		}
	}

	public void paintShop(Graphics g) {
		drawTiledFrame(g, 0, 0, screenWidth, screenHeight, 0);
		int w = MenuStrings.menuFont.stringWidth(title2) + 60;
		int h = fontHeight + 2;
		drawTiledFrame(g, (screenWidth - w) / 2, 1, w, h, 2);
		g.setColor(0);
		g.drawString(title2, screenWidth >> 1, 3, 17);
		int sy = 0;
		int itemLines = fontHeight + 4;
		// The bottom frame is three text lines tall, enough for a three-part description.
		int offset = fontHeight * 3 + 3;
		int maxLines = (screenHeight - h - offset - altTileSet.frameHeight - 10)
				/ itemLines;
		int height = (itemLines + 1) * maxLines;
		drawTiledFrame(g, 2, 22, screenWidth - 4, height, 2);
		drawTiledFrame(g, 2, height + 22 + 3, screenWidth - 4, offset, 1);
		g.setColor(0xffff00);
		if (entries != null && maxLines < entries.size()) {
			if (cursor > maxLines / 2) {
				sy = cursor - maxLines / 2;
				if (sy > entries.size() - maxLines)
					sy = entries.size() - maxLines;
				drawImageScaled(g, arrowImage, screenWidth / 2, 4 + fontHeight
						+ lastKey % 2, 3);
			}
			// The lower arrow shows while rows remain below the centred cursor.
			if (cursor < entries.size() - maxLines / 2) {
				drawImageScaled(g, arrowImage, screenWidth / 2, 4 + fontHeight
						+ height + 3 + lastKey % 2, 0);
			}
		}
		for (int idx = sy + 0; idx < maxLines + sy; idx++) {
			drawTiledFrame(g, 6, 26 + itemLines * (idx - sy), screenWidth - 12,
					fontHeight + 6, 2);
			if (entries != null && idx < entries.size()) {
				int[] ee = (int[]) entries.elementAt(idx);
				int[] ex = null;
				if (mode == 2)
					ex = ee;
				else
					ex = (int[]) inventory.elementAt(ee[0]);
				StatusBonus st1 = new StatusBonus(this, ex[0]);
				int p = st1.price;
				// Sell mode shows sellPrice; the other modes show price.
				if (mode == 1) {
					p = st1.sellPrice;
				}
				if (cursor == idx) {
					drawTiledFrame(g, 6, 26 + itemLines * (cursor - sy),
							screenWidth - 12, fontHeight + 4, 3);
					// Descriptions show when the flag is above 0. This covers template rows (flag
					// 2) and equipped records, but not unequipped inventory rows. The text is
					// split on '^' into one line per part.
					if (ex[1] > 0) {
						String[] dirs = splitByChar(st1.getDescription(), '^');
						for (int i = 0; i < dirs.length; i++) {
							g.drawString(dirs[i], 5, fontHeight * i + 22 + height
									+ 7, 0);
						}
					}
				}
				if (ex[1] == 1) {
					drawTiledFrame(g, 6, 26 + itemLines * (idx - sy),
							screenWidth - 12, fontHeight + 4, 0);
				}
				g.setColor(0);
				String s = templates.getString(ex[0], 0);
				int yp = 26 + itemLines * (idx - sy) + 3;
				if (ex[1] == 1) {
					g.setColor(0x000000);
					g.drawString(s + "<装备中>", 7, yp, 0);
				} else {
					// Only sell mode appends the stack count, since template rows always carry a
					// count of 1.
					if (mode == 1 && st1.type == 7) {
						s = s + " :" + ex[2] + "个";
					}
					g.drawString(s, 8, yp, 0);
				}
				g.drawString("金钱 :" + p + "", screenWidth - 90, yp, 0);
			}
		}
		String s0 = "金钱：" + hero.gold;
		int wt = MenuStrings.menuFont.stringWidth(title2) + 60;
		if (mode != 0) {
			drawTiledFrame(g, (screenWidth - wt) / 2,
					screenHeight - fontHeight - 8, wt, fontHeight + 4, 2);
			g.setColor(0);
			g.drawString(s0, screenWidth / 2, screenHeight - fontHeight - 6, 17);
		}
	}

	/**
	 * Indexed by item type 0 to 3. Only type 2 is labelled attack, matching equippedBonus, which
	 * counts type 2 as attack and the others as defence.
	 */
	String[] statNames = new String[] { "防御力", "防御力", "攻击力", "防御力" };

	private int minLevel;

	private int maxLevel;

	public void paintRightPanel(Graphics g, int ss, int sss, int mx, int my,
			int r, int line0, int l) {
		String[] options = null;
		// entries is rebuilt on every paint. Choice 0 lists type 7 items in any state; choice 1
		// lists unequipped records of types 0 to 4.
		if (menuIndex == 0) {
			entries = filterItems(5 + 1, 7 + 1, 2);
			options = MenuStrings.itemActions;
		} else if (menuIndex == 1) {
			entries = filterItems(0 - 1, 5, 0);
			options = MenuStrings.discardConfirm;
		} else
			entries = null;
		drawTiledFrame(g, mx + 8, my + line0, 160, 101, 2);
		drawTiledFrame(g, mx + 8, my + line0 + 103, 160, 48, 2);
		byte[] seed = { 5, 4 };
		for (int idx = 0; idx < 2; idx++) {
			drawTiledFrame(g, ss - 1, sss + (font.frameHeight + 6) * idx,
					font.frameWidth + 10, font.frameHeight + 6, 0);
			font.drawFrame(g, ss + 2, sss + (font.frameHeight + 6) * idx + 3,
					seed[idx]);
			if (modeFlags == 14 && idx == menuIndex) {
				GameMidlet.engine.cursor.paintFrame(g, ss, sss + (font.frameHeight + 6)
						* idx + 1);
			}
		}
		int sy = 0;
		// Four rows are visible. Once rowIndex passes 2, the window starts at rowIndex - 2,
		// clamped to size - 4.
		if (entries != null && 4 < entries.size()) {
			if (rowIndex > 2) {
				sy = rowIndex - 2;
				if (sy > entries.size() - 4)
					sy = entries.size() - 4;
				drawImageScaled(g, arrowImage, screenWidth / 2, my + line0
						+ lastKey % 2, 3);
			}
			drawImageScaled(g, arrowImage, screenWidth / 2, my + line0 + 93
					+ lastKey % 2, 0);
		}
		int yy = sss - 2;
		for (int idx = 0; idx < 4; idx++) {
			drawTiledFrame(g, ss + font.frameWidth + 10, yy
					+ (fontHeight + 3) * idx, 176 - font.frameWidth - 34,
					fontHeight + 2, 0);
			if (idx == rowIndex - sy
					&& (modeFlags == 15 || modeFlags == 16)) {
				drawTiledFrame(g, ss + font.frameWidth + 10, yy
						+ (fontHeight + 4) * (rowIndex - sy),
						176 - font.frameWidth - 34, fontHeight + 3, 3);
			}
			if (entries == null || idx + sy >= entries.size())
				continue;
			int[] e = (int[]) entries.elementAt(idx + sy);
			int[] ee = (int[]) inventory.elementAt(e[0]);
			String s = templates.getString(ee[0], 0);
			// Only the consumable list shows counts.
			if (menuIndex == 0) {
				s += ":" + ee[2] + "个";
			}
			if (idx == rowIndex - sy
					&& (modeFlags == 15 || modeFlags == 16)) {
				g.setColor(0xff0000);
			} else
				g.setColor(0);
			g.drawString(s, ss + font.frameWidth + 15, yy
					+ (fontHeight + 4) * idx + 2, 0);
			if (modeFlags == 15)
				drawImageScaled(g, arrowImage, ss + font.frameWidth + 100, yy
						+ (fontHeight + 4) * (rowIndex - sy) + 5, 6);
		}
		// The popup's options are drawn downward from the selected row, and tabIndex picks the
		// highlighted one.
		if (modeFlags == 16 && options != null) {
			drawTiledFrame(g, ss + font.frameWidth + 84, yy
					+ (fontHeight + 4) * (rowIndex - sy), 53,
					(fontHeight + 3) << 1, 1);
			drawTiledFrame(g, ss + font.frameWidth + 84, yy
					+ (fontHeight + 4) * (rowIndex - sy + tabIndex), 53,
					fontHeight + 3, 3);
			for (int idx = 0; idx < options.length; idx++) {
				if (idx == tabIndex)
					g.setColor(0xff0000);
				else
					g.setColor(0);
				g.drawString(options[idx], ss + font.frameWidth + 92, yy
						+ (fontHeight + 4) * (rowIndex - sy + idx), 0);
			}
		}
	}

	public void paintLeftPanel(Graphics g, int ss, int sss, int mx, int my,
			int r, int line0, int l) {
		// One slot per type 0 to 3. A slot keeps its default text unless an equipped record of
		// that type fills it.
		String[] ids = new String[] { "无", "无", "无", "无" };
		int xx = ss + 60;
		int yy = sss;
		for (int i = 0; i < inventory.size(); i++) {
			int[] e = (int[]) inventory.elementAt(i);
			StatusBonus st1 = new StatusBonus(this, e[0]);
			if (e[1] == 1) {
				// Only types below 5 can fill a slot; with the four slots here, an equipped type 4
				// record would index past the array.
				if (st1.type < 5) {
					String s = templates.getString(e[0], 0);
					ids[st1.type] = s;
				}
			}
		}
		drawTiledFrame(g, mx + 8, my + line0, 160, 105, 2);
		drawTiledFrame(g, mx + 8, my + line0 + 107, 160, 48, 2);
		g.setColor(0);
		g.fillRect(ss + 1, sss, 55, 96);
		hero.setSequence(3);
		hero.animIndex = 1;
		hero.paintFrame(g, ss + 25, sss + 60);
		int xx2 = ss + 60 + 1 + font.frameWidth;
		int height2 = font.frameHeight + 1;
		g.setColor(0);
		for (int idx = 0; idx < 4; idx++) {
			font.drawFrame(g, xx, yy + height2 * idx -2, idx);
			drawTiledFrame(g, xx2, yy + height2 * idx - 2, 67,
					font.frameHeight, 1);
			g.setColor(0);
			g.drawString(ids[idx], xx2  + 2,yy + height2 * idx - 1, 0);
		}
		if (modeFlags == 12) {
			g.setColor(0);
			int cat = category;
			EquipMenu dg = this;
			String s = "";
			// If several equipped records share the category, the text of the last one wins.
			for (int i = 0; i < inventory.size(); i++) {
				int[] e = (int[]) inventory.elementAt(i);
				dg.currentItem = new StatusBonus(dg, e[0]);
				if (dg.currentItem.type == cat && e[1] == 1) {
					s = dg.statNames[dg.currentItem.type] + " :"
							+ dg.currentItem.amount;
				}
			}
			if (ids[category].equals("无"))
				g.drawString("还没有装备", mx + 8 + 2, my + line0 + 109, 0);
			else
				g.drawString(s, mx + 8 + 2, my + line0 + 109, 0);
			// entries is refreshed here, so state 12 knows whether the category has items before
			// confirming into state 13.
			entries = filterItems(category - 1, category + 1, 2);
			if (entries != null) {
				s = "(确定键进入)";
				g.drawString(s, mx + 8 + 2, my + line0 + 105
						+ fontHeight + 2, 0);
			}
			GameMidlet.engine.cursor.paintFrame(g, xx - 2, sss - 3 + height2 * category);
		}
	}

	public static void saveItems(DataOutputStream w) {
		try {
			// Format: a one-byte record count, then every int of each record in order. loadItems
			// reads four ints per record, so records must stay four ints long for the data to line
			// up.
			w.writeByte(inventory.size());
			for (int idx = 0; idx < inventory.size(); idx++) {
				int[] e = (int[]) inventory.elementAt(idx);
				for (int i = 0; i < e.length; i++) {
					w.writeInt(e[i]);
				}
			}
		} catch (IOException e) {
			System.out.println("保存物品数据有问题");
			e.printStackTrace();
		}
	}

	public static void loadItems(DataInputStream r) {
		try {
			byte size = r.readByte();
			// The list is cleared only after the count is read. If a read fails midway, the
			// inventory keeps the records read up to that point.
			inventory.removeAllElements();
			for (int idx = 0; idx < size; idx++) {
				int[] e = new int[4];
				for (int i = 0; i < e.length; i++) {
					e[i] = r.readInt();
				}
				inventory.addElement(e);
			}
		} catch (IOException e) {
			System.out.println("读取物品数据有问题");
			e.printStackTrace();
		}
	}

	/**
	 * 0 is the equipment list, 1 is selling and 2 is buying. In mode 2, painters read rows as
	 * template records rather than as inventory wrappers.
	 */
	int mode;

	/**
	 * Either null or a vector that filterItems or itemsInRange has rebuilt; several painters
	 * replace it during paint.
	 */
	private Vector entries;

	/**
	 * Highlighted option in the state 16 popup, 0 or 1, wrapping at both ends.
	 */
	private int tabIndex;

	/**
	 * Row index into entries for the equipment and shop lists, clamped to the list size.
	 */
	private int cursor;

	public int selectedIndex3;

	/**
	 * Static, so every instance and the static save and load methods share one inventory.
	 */
	private static Vector inventory = new Vector();

	/**
	 * Scratch value overwritten by filterItems, itemsInRange and purchasing; it is not stable
	 * between calls.
	 */
	private StatusBonus currentItem;

	/**
	 * 0 = 头饰 1=武器 2 = 装备， 3 = 靴子
	 */
	public int category;

	DataTable templates;

	public FrameSheet font;

	private String title2;

	public Image arrowImage;

	/**
	 * Shop type set by init: 0 sells type 7 items and 1 sells types 0 to 3.
	 */
	private byte kind;

	private byte subMode;

	/**
	 * Choice in the left column of the item panel: 0 for items, 1 for discard.
	 */
	private int menuIndex;

	/**
	 * Highlighted row in the item panel list, shared by states 15 and 16.
	 */
	private int rowIndex;

	private boolean superType;

	// j == 1 时返回已装备物品的防御力合计，否则返回攻击力合计
	public int equippedBonus(int j) {
		// a totals types 0, 1 and 3 from equipped records, and b totals type 2. Unequipped records
		// and other types add nothing, so an empty inventory returns 0.
		int a = 0;
		int b = 0;
		for (int i = 0; i < inventory.size(); i++) {
			int[] ex = (int[]) inventory.elementAt(i);
			StatusBonus st1 = new StatusBonus(this, ex[0]);
			if (ex[1] == 1) {
				switch (st1.type) {
				case 0:
				case 1:
				case 3:
					a += st1.amount;
					break;
				case 2:
					b += st1.amount;
				}
			}
		}
		if (j == 1)
			return a;
		else
			return b;
	}
}
