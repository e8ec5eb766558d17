/*
 * Follows a new game from the title. The opening on map 1 names the sword as talker, and
 * SOFT_RIGHT skips to the story page, already in mode 10. Play then starts on town map 2 with a
 * level-0, 120-hp hero and npcs 1 to 4 placed.
 */
package Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends GameTest {

	@Test
	public void openingScrollSkippedThenStoryPageThenTown() {
		toTitle();
		press(FIRE);
		waitFor("the new game entry", () -> GameMidlet.engine.pendingAction == 1);
		press(FIRE);
		waitForMode(1);
		assertEquals(1, map());
		assertTrue(GameMidlet.engine.talkerName.startsWith("七星龙渊剑"));
		press(SOFT_RIGHT);
		waitForText("天下大乱，妖魔横行，少年离开村庄去寻找七星龙渊剑。");
		assertEquals(10, DrawUtil.modeFlags);
		inPlay(2);
		assertEquals(0, DrawUtil.hero.level);
		assertEquals(120, DrawUtil.hero.hp);
		assertTrue(Stage.findByNpcId(1) != null && Stage.findByNpcId(2) != null && Stage.findByNpcId(3) != null && Stage.findByNpcId(4) != null);
	}
}
