/*
 * Runs an in-game shop where the player buys skills and stat boosts, each paid for by sending SMS
 * through SmsPayHelper. The shared static modeFlags picks the page that paint draws and the branch
 * that handleKey takes. Mode 92 is the skill list, 100–107 are single-item pages, and the back key
 * moves to mode 10, 24 or 91. A successful purchase raises a byte counter, sometimes edits hero
 * fields directly, and usually saves the game. save and load move the counters and purchase flags
 * in one fixed order.
 */
package Logic;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.sdk.pay.SmsPayHelper;
import javax.microedition.lcdui.Graphics;

public final class SkillShop extends DrawUtil {

	/**
	 * Counts successful sends toward the purchase in progress. It is persisted, so sends already
	 * made for a two-message price count toward the next attempt.
	 */
	private byte sentCount = 0;
	public byte skillUpgradeLevel = 1;
	public byte physAttackBoost = 0;
	public byte defenseBoost = 0;
	private byte hpBoost = 0;
	public byte expBoost = 0;
	private byte goldBoost = 0;
	public byte critBoost = 0;
	public byte goldDropBoost = 0;
	
	/**
	 * Indexes 0 and 1 match the first two skillNames; the third entry raises skillUpgradeLevel
	 * instead of setting a flag.
	 */
	public boolean[] purchased = new boolean[] { false, false };
	private String successMessage = "购买成功";
	private String failMessage = "购买失败";

	public static boolean enabled = true;
	private static boolean paused = false;

	private String[] skillNames = new String[] { "闪电咆哮", "炼狱火海", "升级技能" };
	private int[] skillDamages = new int[] { 20000, 12000 };
	/**
	 * Built once when the object is constructed. With skillUpgradeLevel at its initial 1, the
	 * third entry shows 20000*2 = 40000 and 12000*2 = 24000. Cooldown seconds are levelLimits
	 * divided by 10.
	 */
	private String[] skillDescriptions = new String[] {
			"从天而降的雷阵,让敌人顷刻化为乌有,特点:面积小,"
					+ "攻击力:" + (skillDamages[0]) + ",冷却时间:"
					+ (MenuStrings.levelLimits[0] / 10) + "秒" + "\n等级: "
					+ (60) + "\n按1键看效果",

			"种在天祖上留下的神符,迅速焚烧周围恶鬼,特点:全屏," + "攻击力:" + (skillDamages[1])
					+ ",冷却时间:" + (MenuStrings.levelLimits[1] / 10) + "秒" + "\n等级: "
					+ (60) + "\n按3键看效果\n",

			"两个超级技能的攻击里分别增在加1倍\n" + skillNames[0] + "攻击力:"
					+ (skillDamages[0] * (skillUpgradeLevel + 1)) + "\n"
					+ skillNames[1] + "攻击力:"
					+ (skillDamages[1] * (skillUpgradeLevel + 1)) + "\n",

	};

	private int selectedIndex2 = 0;

	/**
	 * Vertical pixel shift for description text on pages 100–107; paint itself advances it while
	 * the text is taller than the screen.
	 */
	private int scrollOffset = 0;

	public final void paint(Graphics g) {
		drawTiledFrame(g, 0, 0, screenWidth, screenHeight, 0);
		String p2Text = "";
		// Each item page describes the next purchase using the current count plus one. For
		// example, physAttackBoost 1 shows 500*2 = 1000 points.
		switch (modeFlags) {
		case 92: {
			drawSkillPage(g);
			break;
		}
		case 100:
			p2Text = "等级立刻连升5级";
			break;
		case 101:
			p2Text = "物理攻击力在现有的基础上直接增加" + (500 * (physAttackBoost + 1))
					+ "点。";
			break;
		case 102:
			p2Text = "防御力在现有的基础上直接增加" + (500 * (defenseBoost + 1)) + "点。";
			break;
		case 103:
			// Only goldDropBoost values 0 and 2 produce a description; any other value leaves
			// p2Text empty.
			if (goldDropBoost == 0) {
				p2Text = "打死怪物掉落的金钱为原来的3倍，如果原来掉落为1000金币，现在为3000金币。";
			} else if (goldDropBoost == 2) {
				p2Text = "打死怪物掉落的金钱为原来的6倍，如果原来掉落为1000金币，现在为6000金币。";
			}
			break;
		case 104:
			p2Text = "生命上限在现在的基础上直接增加" + (400 * (hpBoost + 1)) + "点。";
			break;
		case 105:
			p2Text = "打死怪物后获得的经验为原来的" + (expBoost + 1) + "倍。";
			break;
		case 106:
			p2Text = "直接快速获得金钱" + (20000 * (goldBoost + 1))
					+ "。";
			break;
		case 107:
			// critBoost 0 shows 20+40*1 = 60; critBoost 1 shows 100.
			p2Text = "暴击率增加到:" + (20 + 20 * 2 * (critBoost + 1));
			break;
		}

		if (modeFlags != 92) {
			{

				g.drawString("信息描述", screenWidth >> 1, 2, 17);
				g.setClip(0, fontHeight + 1 + 2 + 4, screenWidth, screenHeight
						- 2 * fontHeight);
				String text = SmsPayHelper.infoText + "\n\n" + p2Text
						+ buildSendText();
				int textWidth = screenWidth - wideCharWidth;

				String[] lines = splitLines(text, textWidth);
				String rawText = SmsPayHelper.infoText + "\n\n" + p2Text;
				// The line count is measured without the send hint, so every wrapped line at or
				// past this index belongs to the hint and is drawn green.
				int originalLineCount = splitLines(rawText, textWidth).length;

				// Scrolls 3 pixels per paint call, only when all lines together exceed the screen
				// height.
				if (lines.length * fontHeight > screenHeight) {
					scrollOffset += 3;
				}

				// description lines in black, the payment hint lines in green
				for (int i = 0; i < lines.length; i++) {
					int color = (i < originalLineCount) ? 0x000000 : 0x0EE140;
					g.setColor(color);
					g
							.drawString(lines[i], 2, 4 + (fontHeight + 2)
									+ (fontHeight * i) - scrollOffset, 0);
				}

				// Once the description block has scrolled fully past, the text restarts from
				// below. With fontHeight 12 and 5 lines, the offset goes past 60 and jumps to -60.
				if (scrollOffset > fontHeight * originalLineCount) {
					scrollOffset = -((fontHeight) * originalLineCount);
				}
			}
		}

		// Soft-key icons at the bottom left and bottom right corners.
		altTileSet.drawFrame(g, 2, screenHeight - altTileSet.frameHeight - 2,
				prevAlign);
		altTileSet.drawFrame(g,
				(screenWidth - altTileSet.frameWidth) - 2,
				(screenHeight - altTileSet.frameHeight) - 2, defaultAlign);
	}

	/**
	 * Draws statChoices centred horizontally, starting at a y taken from bonusChoices.length. Row
	 * i blinks between two colour pairs every 10 steps of lastKey, but only in mode 91.
	 */
	public static void drawItemList(Graphics g, int i) {
		int yPos = (screenHeight - (MenuStrings.bonusChoices.length * fontHeight))
				/ 2 + fontHeight;
		for (int i1 = 0; i1 < MenuStrings.statChoices.length; i1++) {
			if (i == i1 && modeFlags == 91) {
				if ((lastKey % 20) < 10) {
					drawOutlinedString(g, MenuStrings.statChoices[i1],
							screenWidth >> 1, yPos + (i1 * fontHeight), 0xffff00,
							0x2914F6, 17);
				} else {
					drawOutlinedString(g, MenuStrings.statChoices[i1],
							screenWidth >> 1, yPos + (i1 * fontHeight),
							0xFFFFFF, 0xB31046, 17);
				}
			} else {
				g.setColor(0x000000);
				g.drawString(MenuStrings.statChoices[i1], screenWidth >> 1,
						yPos + (i1 * fontHeight), 17);
			}
		}

	}

	/**
	 * Two nested frames, then skill names at fontHeight+2 spacing. The selected skill's
	 * description plus send hint goes below the names, then Stage sprites are drawn over it for
	 * effect previews.
	 */
	private void drawSkillPage(Graphics g) {
		drawTiledFrame(g, 1, 1, screenWidth - 2, screenHeight - 2, 0);
		drawTiledFrame(g, 2, 2, screenWidth - 4, screenHeight - 4, 2);

		g.setColor(0x000000);
		for (int i = 0; i < skillNames.length; i++) {
			if (i == selectedIndex2) {
				if ((lastKey % 20) < 10) {
					drawOutlinedString(g, skillNames[i], screenWidth >> 1,
							5 + (i * (fontHeight + 2)), 0xffff00, 0x2914F6, 17);
				} else {
					drawOutlinedString(g, skillNames[i], screenWidth >> 1,
							5 + (i * (fontHeight + 2)), 0xFFFFFF, 0xB31046, 17);
				}
			} else {
				g.setColor(0x000000);
				g.drawString(skillNames[i], screenWidth >> 1,
						5 + (i * (fontHeight + 2)), 17);
			}
		}
		String[] lines = DrawUtil.splitLines(skillDescriptions[selectedIndex2]
				+ buildSendText(), screenWidth - wideCharWidth);
		g.setColor(0x000000);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 5, 5 + ((skillNames.length + i)
					* (fontHeight + 2)) + 4, 0);
		}

		Stage.paintSprites(g, false, true);

	}

	/**
	 * Maps menu indexes 0–3 to pages 104–107. The exp page stays closed once expBoost reaches 4,
	 * the crit page once critBoost reaches 2. Any other index changes nothing.
	 */
	public final void showStatChoice(int i) {
		switch (i) {
		// 生命上限增加
		case 0: {
			modeFlags = 104;
			break;
		}
		case 1:
			if (expBoost < 4) {
				modeFlags = 105;
			} else {
				DrawUtil.layoutText("功能关闭");
			}
			break;// 经验获得增加
		case 2:
			modeFlags = 106;
			break;// 金币
		case 3:
			if (critBoost < 2) {
				modeFlags = 107;
			} else {
				DrawUtil.layoutText("功能关闭");
			}

			break;// 暴击率
		}
	}

	/**
	 * frameCounter is compared against key codes for the current mode: 5, 6 and 53 buy, 7 goes
	 * back. Stage.computeBonuses runs after every call, even when no key matched.
	 */
	public final void handleKey() {
		switch (modeFlags) {
		// skills
		case 92:
			switch (frameCounter) {

			case 1:
			case 50:
				// Moves the selection up and wraps from the first row to the last.
				selectedIndex2--;
				if (selectedIndex2 < 0) {
					selectedIndex2 = skillNames.length - 1;
				}
				break;

			case 2:
			case 56:
				selectedIndex2++;
				if (selectedIndex2 > skillNames.length - 1) {
					selectedIndex2 = 0;
				}
				break;
			case 5:
			case 6:
			case 53:
				// All three skill options require hero level above 60 and use the same SMS code.
				if (hero.level > 60) {

					if (purchase("19")) {

						switch (selectedIndex2) {
						case 0:
							purchased[0] = true;
							break;
						case 1:
							purchased[1] = true;
							break;
						case 2:
							skillUpgradeLevel++;
							break;
						}
						layoutText(successMessage);
					} else {
						layoutText(failMessage);
					}
				} else {
					layoutText("等级不够");
				}
				break;
			case 7:
				modeFlags = 10;
				break;
			case 49:
				// 1
				Stage.stormActive = true;
				break;

			case 51:
				stage.spawnUnit(4, hero);
				break;
			}
			break;
		// level
		case 100:
			switch (frameCounter) {

			case 5:
			case 6:
			case 53:
				if (purchase("15")) {
					// Setting exp to the next-level threshold before each checkLevelUp call forces
					// one level per pass, five in total.
					for (int i = 0; i < 5; i++) {
						hero.exp = Stage.getExpToNextLevel();
						stage.checkLevelUp(); 
					}
					GameMidlet.engine.save();

					layoutText(successMessage);
				} else {
					layoutText(failMessage);
				}
				break;
			case 7:
				modeFlags = 24;
				break;
			}
			break;
		// physical attack
		case 101:
			switch (frameCounter) {

			case 5:
			case 6:
			case 53:
				if (purchase("17")) {
					physAttackBoost++;

					GameMidlet.engine.save();
					layoutText(successMessage);
				} else {
					layoutText(failMessage);
				}
				break;
			case 7:
				modeFlags = 24;
				break;
			}
			break;
		// defense
		case 102:
			switch (frameCounter) {

			case 5:
			case 6:
			case 53:
				if (purchase("18")) {
					defenseBoost++;
					GameMidlet.engine.save();
					layoutText(successMessage);
				} else {
					layoutText(failMessage);
				}
				break;
			case 7:
				modeFlags = 24;
				break;
			}
			break;
		// drop
		case 103:
			switch (frameCounter) {

			case 5:
			case 6:
			case 53:
				if (purchase("14")) {

					// First success jumps goldDropBoost from 0 to 2 without saving. At 2, the next
					// success makes it 3, saves, and leaves to mode 24 because the value then
					// exceeds 2.
					if (goldDropBoost >= 2) {
						goldDropBoost++;
						GameMidlet.engine.save();
					} else if (goldDropBoost != 2) {
						goldDropBoost = 2;
					}
					if (goldDropBoost > 2) {
						modeFlags = 24;
					}
					layoutText(successMessage);
				} else {
					layoutText(failMessage);
				}
				break;
			case 7:
				modeFlags = 24;
				break;
			}
			break;
		// hp
		case 104:
			switch (frameCounter) {
			case 5:
			case 6:
			case 53:
				if (purchase("07")) {
					hpBoost++;
					// hpBoost is incremented first, so the nth purchase adds 400*n (400, then
					// 800). This matches the preview figure 400*(hpBoost+1) shown beforehand.
					hero.maxHp += 400 * (hpBoost);
					GameMidlet.engine.save();
					layoutText(successMessage);
				} else {
					layoutText(failMessage);
				}
				break;
			case 7:
				modeFlags = 91;
				break;
			}
			break;
		// exp
		case 105:
			switch (frameCounter) {
			case 5:
			case 6:
			case 53:
				if (purchase("13")) {
					expBoost++;
					// The fourth purchase brings expBoost to 4 and closes the page, matching the
					// limit in showStatChoice.
					if (expBoost > 3) {
						modeFlags = 91;
					}
					GameMidlet.engine.save();
					layoutText(successMessage);
				} else {
					layoutText(failMessage);
				}
				break;
			case 7:
				modeFlags = 91;
				break;
			}
			break;

		// gold
		case 106:
			switch (frameCounter) {
			case 5:
			case 6:
			case 53:
				if (purchase("06")) {
					goldBoost++;
					// The nth gold purchase adds 20000*n, so the first adds 20000 and the second
					// 40000.
					hero.gold += (20000 * (goldBoost));
					GameMidlet.engine.save();
					layoutText(successMessage);
				} else {
					layoutText(failMessage);
				}
				break;
			case 7:
				modeFlags = 91;
				break;
			}
			break;
		// 107 - critical
		case 107:
			switch (frameCounter) {
			case 5:
			case 6:
			case 53:
				if (purchase("19")) {
					critBoost++;
					// The game is saved only on the second crit purchase, when the page also
					// closes.
					if (critBoost > 1) {
						modeFlags = 91;
						GameMidlet.engine.save();
					}
					layoutText(successMessage);
				} else {
					layoutText(failMessage);
				}
				break;
			case 7:
				modeFlags = 91;
				break;
			}
			break;

		}

		Stage.computeBonuses();

	}

	private String buildSendText() {
		String text;
		// A "1元" price needs two messages, so the hint also shows progress such as 1/2.
		if (SmsPayHelper.price.equals("1元")) {
			int total = sendCount();
			text = "\n" + SmsPayHelper.hintText + "\n已经发送" + sentCount
					+ "/" + total + "条";
		} else {
			text = "\n" + SmsPayHelper.hintText;
		}
		return text;
	}

	// number of messages needed for one purchase
	private static int sendCount() {
		int total = 1;
		if (SmsPayHelper.price.equals("1元")) {
			total = 2;
		}
		return total;
	}

	// succeeds once the required number of messages has been sent
	private boolean purchase(String sms) {
		int total = sendCount();
		// Sends the required number of messages and counts each success. Because sentCount carries
		// over between calls, one success now and one later still completes a two-message
		// purchase. Reaching the total resets it to 0.
		for (int i = 0; i < total; i++) {
			if (SmsPayHelper.sendSms(sms)) {
				sentCount++;
			}
		}

		if (sentCount >= total) {
			sentCount = 0;
			return true;
		}

		return false;

	}

	/**
	 * Nine bytes, then one boolean per purchased entry; load must read them in this same order. An
	 * IOException is printed and swallowed, so the stream may hold a partial record.
	 */
	public final void save(DataOutputStream out) {
		try {
			out.writeByte(sentCount);
			out.writeByte(skillUpgradeLevel);
			out.writeByte(physAttackBoost);
			out.writeByte(defenseBoost);
			out.writeByte(hpBoost);
			out.writeByte(expBoost);
			out.writeByte(goldBoost);
			out.writeByte(critBoost);
			out.writeByte(goldDropBoost);

			for (int i = 0; i < purchased.length; i++) {
				out.writeBoolean(purchased[i]);
			}

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Reads in save order. If reading fails midway, fields already read keep their new values and
	 * the rest keep their old ones.
	 */
	public final void load(DataInputStream in) {
		try {
			sentCount = in.readByte();
			skillUpgradeLevel = in.readByte();
			physAttackBoost = in.readByte();
			defenseBoost = in.readByte();
			hpBoost = in.readByte();
			expBoost = in.readByte();
			goldBoost = in.readByte();
			critBoost = in.readByte();
			goldDropBoost = in.readByte();
			for (int i = 0; i < purchased.length; i++) {
				purchased[i] = in.readBoolean();
			}

		} catch (IOException e) {

			e.printStackTrace();
		}

	}
}
