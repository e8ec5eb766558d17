/*
 * Four ordered tests drive the bonus menu (mode 24) of one running game. JUnit's name-ascending
 * order runs them a to d, and each test starts on the screen the previous one left. While billing
 * answers unpaid, all four purchases are refused. The music switch flips playing. Saving, then
 * continuing from the title, restores gold and position. With the billing flag forced to paid, the
 * first two rows grant their effects.
 */
package Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.sdk.pay.SmsPayHelper;
import java.lang.reflect.Field;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The order matters: b expects the menu still open from a, and d starts in play after c's
 * continue.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BonusMenuTest extends GameTest {

	/**
	 * There is no time-out of its own: it keeps pressing DOWN until the engine's cursor reaches
	 * row.
	 */
	static void cursorTo(int row) {
		while (GameMidlet.engine.cursorIndex != row) {
			press(DOWN);
		}
	}

	@Test
	public void a_theFourPurchasesAreRefused() {
		newGame();
		press(SOFT_LEFT);
		waitForMode(24);
		// Row r opens purchase screen 100 + r, so row 2 waits for mode 102.
		for (int row = 0; row < 4; row++) {
			cursorTo(row);
			press(FIRE);
			waitForMode(100 + row);
			press(FIRE);
			waitForText("购买失败");
			press(SOFT_RIGHT);
			waitForMode(24);
		}
		// With every purchase refused, the level and the three boosts keep their new-game zeros.
		assertEquals(0, DrawUtil.hero.level);
		assertEquals(0, DrawUtil.skillShop.physAttackBoost);
		assertEquals(0, DrawUtil.skillShop.defenseBoost);
		assertEquals(0, DrawUtil.skillShop.goldDropBoost);
	}

	@Test
	public void b_musicSwitchTurnsTheMusicOffAndOn() {
		assertTrue(GameMidlet.engine.backgroundMusic.playing);
		cursorTo(4);
		press(FIRE);
		assertFalse(GameMidlet.engine.backgroundMusic.playing);
		press(FIRE);
		assertTrue(GameMidlet.engine.backgroundMusic.playing);
	}

	@Test
	public void c_saveThenContinueFromTheTitleRestoresIt() {
		press(SOFT_RIGHT);
		waitForMode(10);
		hold(RIGHT, "a few steps east", () -> DrawUtil.hero.posX >= 120);
		int x = DrawUtil.hero.posX;
		DrawUtil.hero.gold = 321;
		press(SOFT_LEFT);
		waitForMode(24);
		cursorTo(5);
		press(FIRE);
		waitForText("保存成功");
		assertTrue(MainMenuScreen.hasSave());
		// Gold is changed after the save, so reading 321 later shows it came from the saved
		// record.
		DrawUtil.hero.gold = 5;
		cursorTo(6);
		press(FIRE);
		waitFor("the title intro", () -> DrawUtil.modeFlags == -3 && !GameMidlet.engine.enabled);
		press(FIRE);
		waitFor("the new game entry", () -> GameMidlet.engine.pendingAction == 1);
		press(RIGHT);
		press(FIRE);
		inPlay(2);
		assertEquals(321, DrawUtil.hero.gold);
		assertEquals(x, DrawUtil.hero.posX);
	}

	@Test
	public void d_purchasesAreGrantedOnlyWhenTheBillingAnswersPaid() throws Exception {
		// sendSms returns this private static flag, so setting it answers every purchase paid; the
		// finally block puts it back.
		Field paid = SmsPayHelper.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.setBoolean(null, true);
		try {
			press(SOFT_LEFT);
			waitForMode(24);
			cursorTo(0);
			press(FIRE);
			waitForMode(100);
			press(FIRE);
			waitForText("购买成功");
			assertEquals(5, DrawUtil.hero.level);
			press(SOFT_RIGHT);
			cursorTo(1);
			press(FIRE);
			waitForMode(101);
			int hit = Stage.getAttack();
			press(FIRE);
			waitForText("购买成功");
			assertEquals(1, DrawUtil.skillShop.physAttackBoost);
			// One attack boost raises Stage.getAttack by exactly 500.
			assertEquals(hit + 500, Stage.getAttack());
		} finally {
			paid.setBoolean(null, false);
		}
	}
}
