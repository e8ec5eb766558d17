/*
 * Trades in the town's two shops with a set purse. At the potion seller, two buys fill a stack to
 * its cap of 3 and start another, a sale refunds, and a rebuy refills. At the smith, one item is
 * bought, a dearer one is refused, and a sale follows.
 */
package Logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest extends GameTest {

	/** From a shop's list: back to its menu, the sell list, and a sale of its first row. */
	static void sellFirstRow() {
		// SOFT_RIGHT returns to the shop menu, where DOWN reaches the sell entry.
		press(SOFT_RIGHT);
		press(DOWN);
		press(FIRE);
		waitForMode(22);
		press(FIRE);
		waitForText("卖出成功");
	}

	@Test
	public void potionsStackToTheirCapSellAndEquipmentNeedsTheMoney() throws Exception {
		newGame();
		DrawUtil.hero.gold = 200;
		inventory().addElement(new int[] { 0, 0, 2, 0 });
		hold(UP, "the row of the shops", () -> DrawUtil.hero.posY <= 68);
		hold(LEFT, "the potion seller's column", () -> DrawUtil.hero.posX <= 60);
		talkUp(2);
		waitForMode(21);
		press(FIRE);
		waitForMode(22);
		press(FIRE);
		waitForText("购买成功");
		press(FIRE);
		waitForText("购买成功");
		// 200 less two potions at 30 each leaves 140; the sale refunds 10, giving 150.
		assertEquals(140, DrawUtil.hero.gold);
		assertEquals(2, inventory().size());
		assertArrayEquals(new int[] { 0, 0, 3, 0 }, inventory().elementAt(0));
		assertArrayEquals(new int[] { 0, 0, 1, 0 }, inventory().elementAt(1));

		sellFirstRow();
		assertEquals(150, DrawUtil.hero.gold);
		assertEquals(2, inventory().elementAt(0)[2]);
		press(SOFT_RIGHT);
		press(UP);
		press(FIRE);
		waitForMode(22);
		press(FIRE);
		waitForText("购买成功");
		assertArrayEquals(new int[] { 0, 0, 3, 0 }, inventory().elementAt(0));
		assertArrayEquals(new int[] { 0, 0, 1, 0 }, inventory().elementAt(1));
		press(SOFT_RIGHT);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitForMode(10);

		hold(RIGHT, "the smith's column", () -> DrawUtil.hero.posX >= 116);
		talkUp(3);
		waitForMode(21);
		press(FIRE);
		waitForMode(22);
		press(FIRE);
		waitForText("购买成功");
		// After the rebuy leaves 120, the smith's first item at 60 leaves 60.
		assertEquals(60, DrawUtil.hero.gold);
		assertArrayEquals(new int[] { 2, 0, 1, 0 }, inventory().elementAt(2));
		// Five rows down is an item the remaining 60 cannot pay for, so gold and inventory stay as
		// they were.
		for (int i = 0; i < 5; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitForText("你的金钱不足");
		assertEquals(60, DrawUtil.hero.gold);
		assertEquals(3, inventory().size());

		sellFirstRow();
		// This sale gains 20 and removes a whole row.
		assertEquals(80, DrawUtil.hero.gold);
		assertEquals(2, inventory().size());
		press(SOFT_RIGHT);
		waitForMode(21);
	}
}
