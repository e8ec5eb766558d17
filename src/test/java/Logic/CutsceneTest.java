/*
 * Walks into the second field and follows its entry cutscene through the camera pan (23), the
 * pan's return (25), the walked path ending on tile 6,7 (27) and the storm cut-in. A path set
 * directly then leads the hero to column 3.
 */
package Logic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CutsceneTest extends GameTest {

	@Test
	public void cameraPanAndReturnWalkedPathAndSkillCutIn() {
		newGame();
		toField();
		hold(DOWN, "the second field", () -> map() == 22);
		waitForMode(23);
		waitFor("the camera on tile 10,9", () -> DrawUtil.scrollX == -72 && DrawUtil.scrollY == -32);
		waitForMode(25);
		assertEquals(-8, DrawUtil.scrollX);
		waitForMode(27);
		assertEquals(6, DrawUtil.hero.posX / 16);
		assertEquals(7, DrawUtil.hero.posY / 16);
		assertEquals(3, DrawUtil.hero.animIndex);
		waitFor("the storm of the cut-in", () -> Stage.stormActive);
		inPlay(22);
		DrawUtil.stage.setPath(0, "3，7，2");
		waitForMode(10);
		assertEquals(3, DrawUtil.hero.posX / 16);
	}
}
