/*
 * Talks to the elder twice. While gift is 0, the talk adds 500 gold (1 becomes 501) and sets gift
 * to 1. The second talk sees gift=1 and only replies, so gold stays at 501.
 */
package Logic;

import static org.junit.Assert.assertEquals;

import app.game.ScriptRunner;
import org.junit.Test;

public class TalkTest extends GameTest {

	@Test
	public void elderTalksAndGivesGoldOnce() {
		newGame();
		talkUp(1);
		waitForMode(20);
		assertEquals("欢迎来到村庄！", GameMidlet.engine.lines[0]);
		// FIRE is pressed until the dialogue (mode 20) ends.
		while (DrawUtil.modeFlags == 20) {
			press(FIRE);
		}
		waitForText("送你500金币，路上小心。");
		assertEquals(501, DrawUtil.hero.gold);
		assertEquals(1, ScriptRunner.getVariable("gift"));

		press(FIRE);
		waitForMode(20);
		while (DrawUtil.modeFlags == 20) {
			press(FIRE);
		}
		waitForText("我已经给过你金币了。");
		waitFor("the script to end", () -> DrawUtil.layoutMode == 2);
		assertEquals(501, DrawUtil.hero.gold);
	}
}
