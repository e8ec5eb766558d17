/*
 * Kills the hero three times. Choice 0 revives in place at full hp. Choice 1 reloads by the map
 * variable m: the field start, the town, or field 22 once m alone is changed.
 */
package Logic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeathTest extends GameTest {

	/**
	 * Waits for the death screen (mode 26), then steps the selection down to choice.
	 */
	static void dieAndChoose(int choice) {
		waitForMode(26);
		while (DrawUtil.selectedIndex != choice) {
			press(DOWN);
		}
		press(FIRE);
	}

	@Test
	public void reviveInPlaceOrReturnByMap() {
		newGame();
		toField();
		DrawUtil.hero.hp = 1;
		dieAndChoose(0);
		waitForMode(10);
		assertEquals(DrawUtil.hero.maxHp, DrawUtil.hero.hp);
		assertEquals(8, map());

		DrawUtil.hero.hp = 1;
		dieAndChoose(1);
		inPlay(8);
		assertEquals(56, DrawUtil.hero.posX);
		assertEquals(DrawUtil.hero.maxHp, DrawUtil.hero.hp);

		hold(LEFT, "the town", () -> map() == 2);
		inPlay(2);
		hold(DOWN, "a step", () -> DrawUtil.hero.posY > 88);
		DrawUtil.stage.takeDamage(DrawUtil.hero.hp);
		dieAndChoose(1);
		waitFor("the town reloaded", () -> DrawUtil.modeFlags == 10 && DrawUtil.hero.posY == 88);

		// The hero stays put and only m changes, so the return goes by m.
		DrawUtil.script.setVariable("m", 22);
		DrawUtil.stage.takeDamage(DrawUtil.hero.hp);
		dieAndChoose(1);
		waitFor("the second field", () -> map() == 22);
	}
}
