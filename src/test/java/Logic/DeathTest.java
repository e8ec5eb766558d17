package Logic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeathTest extends GameTest {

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
		DrawUtil.menu.stateCode = 1;
		dieAndChoose(0);
		waitForMode(10);
		assertEquals(DrawUtil.menu.hpSource, DrawUtil.menu.stateCode);
		assertEquals(8, map());

		DrawUtil.menu.stateCode = 1;
		dieAndChoose(1);
		inPlay(8);
		assertEquals(56, DrawUtil.menu.posX);
		assertEquals(DrawUtil.menu.hpSource, DrawUtil.menu.stateCode);

		hold(LEFT, "the town", () -> map() == 2);
		inPlay(2);
		hold(DOWN, "a step", () -> DrawUtil.menu.posY > 88);
		DrawUtil.keyMap.takeDamage(DrawUtil.menu.stateCode);
		dieAndChoose(1);
		waitFor("the town reloaded", () -> DrawUtil.modeFlags == 10 && DrawUtil.menu.posY == 88);

		DrawUtil.canvasInfo.setVariable("m", 22);
		DrawUtil.keyMap.takeDamage(DrawUtil.menu.stateCode);
		dieAndChoose(1);
		waitFor("the second field", () -> map() == 22);
	}
}
