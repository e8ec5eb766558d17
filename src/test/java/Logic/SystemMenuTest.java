/*
 * Goes through the system menu tabs (mode 11). It equips and swaps two pieces of gear, uses a
 * potion, removes the potion row, passes a tab that changes only the selection, and has a stat
 * purchase refused.
 */
package Logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SystemMenuTest extends GameTest {

	@Test
	public void tabsEquipUseDiscardAndRefuseStatPurchases() throws Exception {
		newGame();
		inventory().addElement(new int[] { 0, 0, 2, 0 });
		inventory().addElement(new int[] { 2, 0, 1, 0 });
		inventory().addElement(new int[] { 3, 0, 1, 0 });
		press(SOFT_RIGHT);
		waitForMode(11);
		assertEquals(0, GameMidlet.engine.selection);

		press(RIGHT);
		press(FIRE);
		waitForMode(12);
		press(FIRE);
		waitForMode(13);
		// Equipping row 1 gives a defense bonus of 20. Equipping row 2 unequips row 1 and doubles
		// the bonus to 40, so one of the two is worn at a time.
		press(FIRE);
		assertEquals(1, inventory().elementAt(1)[1]);
		assertEquals(20, Stage.defenseBonus);
		press(DOWN);
		press(FIRE);
		assertEquals(0, inventory().elementAt(1)[1]);
		assertEquals(1, inventory().elementAt(2)[1]);
		assertEquals(40, Stage.defenseBonus);
		press(UP);
		press(FIRE);
		assertEquals(0, inventory().elementAt(2)[1]);
		assertEquals(20, Stage.defenseBonus);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitForMode(11);

		// Lowered hp and mp make the potion's refill visible; the stack of 2 drops to 1.
		DrawUtil.hero.hp = 100;
		DrawUtil.hero.mp = 30;
		press(RIGHT);
		press(FIRE);
		waitForMode(14);
		press(RIGHT);
		waitForMode(15);
		press(UP);
		press(FIRE);
		waitForMode(16);
		press(FIRE);
		waitForMode(15);
		assertEquals(DrawUtil.hero.maxHp, DrawUtil.hero.hp);
		assertEquals(DrawUtil.hero.maxMp, DrawUtil.hero.mp);
		assertArrayEquals(new int[] { 0, 0, 1, 0 }, inventory().elementAt(0));
		press(FIRE);
		waitForMode(16);
		press(UP);
		press(FIRE);
		waitForMode(15);
		// The potion row is gone, so the former row 1 moves to the front.
		assertEquals(2, inventory().size());
		assertEquals(2, inventory().elementAt(0)[0]);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitForMode(11);

		press(RIGHT);
		press(FIRE);
		// This tab moves the selection to 3 but stays in mode 11.
		assertEquals(3, GameMidlet.engine.selection);
		assertEquals(11, DrawUtil.modeFlags);
		press(RIGHT);
		press(FIRE);
		waitForMode(91);
		press(FIRE);
		waitForMode(104);
		press(FIRE);
		waitForText("购买失败");
		// A refused purchase (mode 104) leaves maxHp at the starting 120.
		assertEquals(120, DrawUtil.hero.maxHp);
		press(SOFT_RIGHT);
		waitForMode(91);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitForMode(10);
	}
}
