/*
 * Walks the maps and checks what blocks the hero. The elder above the start stops him, and the
 * town's west wall does too. Moving east scrolls the map, and doors lead from town to field to
 * field 2 and back round.
 */
package Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkTest extends GameTest {

	@Test
	public void npcsAndWallsBlockTheMapScrollsAndDoorsLeadRound() {
		newGame();
		Monster elder = Stage.findByNpcId(1);
		// The elder stops the hero at y 64 and becomes the selected unit.
		holdUntilStopped(UP);
		assertEquals(elder.uid, Stage.selectedUnitId);
		assertEquals(64, DrawUtil.hero.posY);
		hold(DOWN, "the path row", () -> DrawUtil.hero.posY >= 88);
		// The west wall stops the hero at x 24, with the map not yet scrolled.
		holdUntilStopped(LEFT);
		assertEquals(24, DrawUtil.hero.posX);
		assertEquals(0, DrawUtil.scrollX);
		hold(RIGHT, "the map to scroll", () -> DrawUtil.scrollX < 0);
		toField();
		hold(DOWN, "the second field", () -> map() == 22);
		inPlay(22);
		hold(UP, "the path row", () -> DrawUtil.hero.posY <= 92);
		hold(LEFT, "the field", () -> map() == 8);
		inPlay(8);
		hold(LEFT, "the town", () -> map() == 2);
		inPlay(2);
		assertTrue(Stage.findByNpcId(1) != null);
	}
}
