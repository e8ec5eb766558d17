package Logic;

import static org.junit.Assert.fail;

import app.game.ScriptRunner;
import java.lang.reflect.Field;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import org.junit.BeforeClass;

/**
 * Starts the real MIDlet headless, once per test class (each class runs in a JVM of its own), and
 * drives it by keys on its canvas, waiting on the game's state with a time-out.
 */
public abstract class GameTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static GameCanvas canvas;

	interface Condition {
		boolean holds();
	}

	@BeforeClass
	public static void startMidlet() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Logic.GameMidlet" });
		waitFor("the canvas is shown", () -> Display.getDisplay(GameMidlet.instance).getCurrent() != null);
		canvas = (GameCanvas) Display.getDisplay(GameMidlet.instance).getCurrent();
	}

	static void waitFor(String what, Condition condition) {
		long deadline = System.currentTimeMillis() + 40000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what + " (mode " + DrawUtil.modeFlags + ")");
			}
			Thread.yield();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitForMode(int mode) {
		waitFor("mode " + mode, () -> DrawUtil.modeFlags == mode);
	}

	/** Presses and releases a key once no text box blocks keys, and waits until the loop took it. */
	static void press(int key) {
		waitFor("the text box to close", () -> !DrawUtil.isTextMode);
		canvas.keyPressed(key);
		waitFor("key " + key + " to be handled", () -> !DrawUtil.keyPending);
		canvas.keyReleased(key);
	}

	/** Holds a key until the condition holds. */
	static void hold(int key, String what, Condition condition) {
		waitFor("the text box to close", () -> !DrawUtil.isTextMode);
		canvas.keyPressed(key);
		waitFor(what, condition);
		canvas.keyReleased(key);
	}

	/** Holds a key until the hero has not moved for a few frames. */
	static void holdUntilStopped(int key) {
		waitFor("the text box to close", () -> !DrawUtil.isTextMode);
		canvas.keyPressed(key);
		int[] last = { -1, -1, 0 };
		waitFor("the hero to stop", () -> {
			if (DrawUtil.hero.posX != last[0] || DrawUtil.hero.posY != last[1]) {
				last[0] = DrawUtil.hero.posX;
				last[1] = DrawUtil.hero.posY;
				last[2] = DrawUtil.lastKey;
			}
			return DrawUtil.lastKey - last[2] > 5;
		});
		canvas.keyReleased(key);
	}

	static int map() {
		return ScriptRunner.getVariable("m");
	}

	/** Sound prompt answered yes, then the title with its intro shown. */
	static void toTitle() {
		waitForMode(-8);
		press(SOFT_LEFT);
		waitFor("the title intro", () -> DrawUtil.modeFlags == -3 && !GameMidlet.engine.enabled);
	}

	/** From the title: new game, the opening skipped, until play starts in the town. */
	static void newGame() {
		toTitle();
		press(FIRE);
		waitFor("the new game entry", () -> GameMidlet.engine.pendingAction == 1);
		press(FIRE);
		waitForMode(1);
		press(SOFT_RIGHT);
		inPlay(2);
	}

	static void inPlay(int map) {
		waitFor("play on map " + map, () -> map() == map && DrawUtil.modeFlags == 10 && DrawUtil.layoutMode != 1
				&& !DrawUtil.isTextMode);
	}

	/** The town's east door, along the path from the start. */
	static void toField() {
		hold(RIGHT, "the field", () -> map() == 8);
		inPlay(8);
	}

	/** Walks up until the NPC standing above blocks the hero, then talks to it. */
	static void talkUp(int id) {
		Monster other = Stage.findByNpcId(id);
		hold(UP, "npc " + id + " blocking", () -> Stage.selectedUnitId == other.uid);
		press(FIRE);
	}

	@SuppressWarnings("unchecked")
	static Vector<int[]> inventory() throws Exception {
		Field field = EquipMenu.class.getDeclaredField("inventory");
		field.setAccessible(true);
		return (Vector<int[]>) field.get(null);
	}

	static void waitForText(String text) {
		waitFor("the text box " + text, () -> DrawUtil.isTextMode && DrawUtil.textLines != null && text.equals(String.join("", DrawUtil.textLines)));
	}
}
