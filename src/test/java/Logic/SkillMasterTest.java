/*
 * Talks to the skill master (npc 4). From the first page, UP wraps to page 2 and DOWN comes back
 * to 0. Buying the page-0 skill is refused for the hero's level. Key 49 previews the storm, whose
 * bolts appear and then leave, and key 51 puts 16 missiles out at once.
 */
package Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

public class SkillMasterTest extends GameTest {

	/**
	 * The page is the private selectedIndex2, read by reflection.
	 */
	static int page() throws Exception {
		Field field = SkillShop.class.getDeclaredField("selectedIndex2");
		field.setAccessible(true);
		return field.getInt(DrawUtil.skillShop);
	}

	/**
	 * Counts Missile entries in the shared units list.
	 */
	static int missiles() {
		int count = 0;
		for (int i = 0; i < DrawUtil.units.size(); i++) {
			count += DrawUtil.units.elementAt(i) instanceof Missile ? 1 : 0;
		}
		return count;
	}

	@Test
	public void pagesLevelCheckAndSkillPreviews() throws Exception {
		newGame();
		Monster master = Stage.findByNpcId(4);
		hold(DOWN, "the skill master blocking", () -> Stage.selectedUnitId == master.uid);
		press(FIRE);
		waitForMode(92);
		press(UP);
		assertEquals(2, page());
		press(DOWN);
		assertEquals(0, page());
		press(FIRE);
		waitForText("等级不够");
		assertTrue(!DrawUtil.skillShop.purchased[0]);

		press(49);
		waitFor("the storm's bolts", () -> missiles() > 0);
		waitFor("the storm to end", () -> !Stage.stormActive);
		waitFor("the bolts to leave", () -> missiles() == 0);
		press(51);
		assertEquals(16, missiles());
		press(SOFT_RIGHT);
		waitForMode(10);
	}
}
