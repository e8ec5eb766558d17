/*
 * One MIDlet, in name-ascending order, goes through splash, sound prompt and title. a checks that
 * the entries wrap from 1 to 5 and back. b opens help and about and returns from each. c picks
 * exit and must run last, because it ends the MIDlet.
 */
package Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest extends GameTest {

	@Test
	public void a_splashSoundPromptAndTitleEntries() {
		waitForMode(-1);
		toTitle();
		assertTrue(GameMidlet.engine.backgroundMusic.playing);
		press(FIRE);
		waitFor("the intro to hand over to new game", () -> GameMidlet.engine.pendingAction == 1);
		// LEFT from entry 1 wraps to 5, and the loop's first RIGHT wraps back to 1; each entry has
		// a title animation of the same number.
		press(LEFT);
		assertEquals(5, GameMidlet.engine.pendingAction);
		for (int entry = 1; entry <= 5; entry++) {
			press(RIGHT);
			assertEquals(entry, GameMidlet.engine.pendingAction);
			assertEquals(entry, GameMidlet.engine.mainMenu.animSequence);
		}
	}

	@Test
	public void b_helpAndAboutReturnToTitle() {
		// Starts on entry 5, where a left it; three RIGHTs step through 1 and 2 to 3.
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		assertEquals(3, GameMidlet.engine.pendingAction);
		press(FIRE);
		waitForMode(-4);
		press(FIRE);
		waitForMode(-3);
		press(RIGHT);
		press(FIRE);
		waitForMode(-6);
		press(SOFT_RIGHT);
		waitForMode(-3);
	}

	@Test
	public void c_exitEndsTheMidlet() {
		// One RIGHT from entry 4, where b left the cursor, reaches exit, 5.
		press(RIGHT);
		assertEquals(5, GameMidlet.engine.pendingAction);
		press(FIRE);
		waitFor("the MIDlet to end", () -> GameMidlet.instance == null);
	}
}
