/*
 * Checks the rules directly instead of by keys: bundles and tables, script conditions, key
 * mapping, text splitting, sprites, hit damage, the experience curve, equipment bonuses and the
 * save round trip. Each test runs while the MIDlet sits at its sound prompt (mode -8). The tests
 * work on the static DrawUtil and Stage state the game shares. Tests that add to shared vectors or
 * flags restore them in finally blocks.
 */
package Logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.DataTable;
import app.game.ResourceBundle;
import app.game.ScriptRunner;
import app.game.Sprite;
import app.sdk.pay.SmsPayHelper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;

/** The rules beneath the jobs, checked while the game waits at its sound prompt. */
public class RulesTest extends GameTest {
	/**
	 * Reloaded before every test; the tables and the script test read from it.
	 */
	static ResourceBundle basic;

	/** A Random whose nextInt gives the values in turn, then 0. */
	static Random rolls(int... values) {
		// Only calls to the no-argument nextInt see the scripted values: rolls(10, 50) gives 10,
		// then 50, then 0 forever.
		return new Random() {
			int next;

			public int nextInt() {
				return next < values.length ? values[next++] : 0;
			}
		};
	}

	/**
	 * A fresh hero built from row 0, with recomputed bonuses, keeps levels or items from earlier
	 * tests from carrying over.
	 */
	@Before
	public void hero() {
		waitForMode(-8);
		basic = new ResourceBundle("/Basic.z1");
		Monster.resources = new DataTable("/npc.xls", basic);
		Missile.resources = new DataTable("/eff.xls", basic);
		DrawUtil.equipMenu.templates = new DataTable("/arm.xls", basic);
		DrawUtil.hero = new Monster(0, 0);
		DrawUtil.hero.init();
		Stage.computeBonuses();
	}

	@Test
	public void bundlesAndTablesReadTheirFormats() {
		// Names match only in full, leading slash included.
		assertTrue(basic.indexOf("/arm.xls") >= 0);
		assertEquals(-1, basic.indexOf("arm.xls"));
		assertNull(basic.readBytes("/none.xls"));
		assertNull(basic.loadImage("/none.png"));
		// Given a list, the bundle takes the first source that exists.
		assertEquals("/Basic.z1", new ResourceBundle(new String[] { "/none.z1", "/Basic.z1" }).source);
		assertTrue(new ResourceBundle("/2.z1").readString("/n_1.s").startsWith("elder\r13,1,欢迎来到村庄！"));

		DataTable arms = DrawUtil.equipMenu.templates;
		// Row 7, column 7 holds 99999, which fits only a four-byte column; getByte on that cell
		// reads 0.
		assertEquals(99999, arms.getInt(7, 7));
		assertEquals(300, arms.getShort(1, 3));
		assertEquals(3, arms.getByte(1, 9));
		assertEquals(0, arms.getByte(7, 7));
		assertEquals("金甲", arms.getString(7, 0));
		// The npc table keeps three strings per row, so string 2 of row 6 is its image name.
		assertEquals("狼王", Monster.resources.getString(6, 0));
		assertEquals("mon6", Monster.resources.getString(6, 2));
		assertTrue(new DataTable("/miss.xls", basic).getString(1, 0).startsWith("村外的野狼"));
	}

	@Test
	public void scriptConditionsReadVariablesByName() throws Exception {
		DrawUtil.bufferC = basic;
		ScriptRunner runner = new ScriptRunner();
		// Names are matched regardless of case: M is set and m is read back as 8.
		runner.setVariable("M", 8);
		assertEquals(8, ScriptRunner.getVariable("m"));
		assertEquals(0, ScriptRunner.getVariable("none"));
		// evalCondition is private and static, so it is called by reflection with a null receiver.
		Method condition = ScriptRunner.class.getDeclaredMethod("evalCondition", String.class);
		condition.setAccessible(true);
		assertEquals(true, condition.invoke(null, "m>7"));
		assertEquals(false, condition.invoke(null, "m<8"));
		assertEquals(true, condition.invoke(null, "m=8"));
		assertEquals(false, condition.invoke(null, "m!=8"));
		// An unknown name reads as 0, so none=0 holds; a bare name with no operator is false.
		assertEquals(true, condition.invoke(null, "none=0"));
		assertEquals(false, condition.invoke(null, "m"));
	}

	@Test
	public void keysMapPerHandsetModel() {
		// Soft keys map to 6 and 7, and 21 also maps to 7 by default; unmapped codes such as 98
		// pass through unchanged.
		assertEquals(6, DrawUtil.keyToIndex(SOFT_LEFT));
		assertEquals(7, DrawUtil.keyToIndex(SOFT_RIGHT));
		assertEquals(7, DrawUtil.keyToIndex(21));
		assertEquals(98, DrawUtil.keyToIndex(98));
		String model = SmsPayHelper.phoneModel;
		try {
			// The phone model changes the table: under E2, 21 and 22 become the soft keys; under
			// E62, 98 and 114 map to 56 and 49.
			SmsPayHelper.phoneModel = "E2";
			assertEquals(6, DrawUtil.keyToIndex(21));
			assertEquals(7, DrawUtil.keyToIndex(22));
			SmsPayHelper.phoneModel = "E62";
			assertEquals(56, DrawUtil.keyToIndex(98));
			assertEquals(49, DrawUtil.keyToIndex(114));
		} finally {
			SmsPayHelper.phoneModel = model;
		}
		// When savedMode equals defaultMode, codes 2 and 5 map to 3 and 4.
		DrawUtil.savedMode = DrawUtil.defaultMode;
		try {
			assertEquals(3, DrawUtil.keyToIndex(2));
			assertEquals(4, DrawUtil.keyToIndex(5));
		} finally {
			DrawUtil.savedMode = 0;
		}
	}

	@Test
	public void textSplitsOnSeparatorsAndWidth() {
		// Two separators in a row yield an empty piece between them.
		assertArrayEquals(new String[] { "a", "", "b" }, DrawUtil.splitByChar("a^^b", '^'));
		assertArrayEquals(new String[] { "ab", "cd" }, DrawUtil.splitLines("ab\ncd", 1000));
		// The width fits exactly three wide characters, and joining the lines gives back the whole
		// text, so nothing is lost at breaks.
		String[] lines = DrawUtil.splitLines("一二三四五六七八", 3 * DrawUtil.wideCharWidth);
		assertEquals("一二三", lines[0]);
		assertEquals("一二三四五六七八", String.join("", lines));
	}

	@Test
	public void spritesClampTheirFacingAndOutgrowTheirCaches() {
		Sprite sprite = new Sprite();
		sprite.data = GameMidlet.engine.mainMenu.data;
		sprite.setSequence(1);
		// Index 3 on sequence 1 is clamped, leaving animIndex at 1.
		sprite.setSequenceIndex(3);
		assertEquals(1, sprite.animIndex);
		// After clearing the cache, each listed image must still load from its resource.
		Sprite.clearCache();
		for (String name : "bolt die fire hero hit hurt mark mon5 mon6 mon7 npc1 npc2 npc3 npc4 r4 rect".split(" ")) {
			assertNotNull(Sprite.loadImage("/" + name + ".png", null));
		}
	}

	@Test
	public void heroHitsCritsAndMisses() {
		DrawUtil.frameCounter = 5;
		DrawUtil.stage.onKey();
		Monster hero = DrawUtil.hero;
		Monster wolf = new Monster(5, 1);
		wolf.init();
		hero.posX = wolf.posX = 60;
		hero.posY = wolf.posY = 60;
		wolf.hp = 1000;
		// Both units stand at 60,60, the wolf on its first trigger frame and the hero attacking on
		// its second, so the hit overlaps.
		wolf.currentFrame = wolf.data.triggers[0];
		DrawUtil.units.addElement(hero);
		DrawUtil.units.addElement(wolf);
		Random random = DrawUtil.random;
		try {
			hero.actionState = 2;
			hero.currentFrame = hero.data.triggers[1];
			hero.sequenceIndex = 1;
			// Rolls 10, 50 give a plain hit of 28 marked type 0; rolls 10, 10 give a doubled 56;
			// roll 95 misses, leaves the wolf's hp alone and puts effect type 2 on the hero.
			DrawUtil.random = rolls(10, 50);
			hero.think();
			assertEquals(1000 - 28, wolf.hp);
			assertEquals(0, ((int[]) wolf.pendingEffects.lastElement())[0]);
			DrawUtil.random = rolls(10, 10);
			hero.think();
			assertEquals(1000 - 28 - 56, wolf.hp);
			assertEquals(56, ((int[]) wolf.pendingEffects.lastElement())[1]);
			DrawUtil.random = rolls(95);
			hero.think();
			assertEquals(1000 - 28 - 56, wolf.hp);
			assertEquals(2, ((int[]) hero.pendingEffects.lastElement())[0]);
			// Worked case: attack 1000 against defense 200 deals 500.
			assertEquals(500, Monster.calcDamage(1000, 200));
		} finally {
			DrawUtil.random = random;
			DrawUtil.units.removeAllElements();
		}
	}

	@Test
	public void experienceCurveLevelsOneAtATimeUpToTheCap() {
		Monster hero = DrawUtil.hero;
		// Level 0 needs 19 exp; reaching it raises the level, clears exp and lifts maxHp and hp
		// from 120 to 145.
		assertEquals(19, Stage.getExpToNextLevel());
		hero.exp = 19;
		DrawUtil.stage.checkLevelUp();
		assertEquals(1, hero.level);
		assertEquals(0, hero.exp);
		assertEquals(145, hero.maxHp);
		assertEquals(145, hero.hp);
		hero.level = 44;
		// The curve gives 27475 at level 44 and 29282 at level 45.
		assertEquals(27475, Stage.getExpToNextLevel());
		hero.level = 45;
		assertEquals(29282, Stage.getExpToNextLevel());
		hero.level = 20;
		Monster wolf = new Monster(5, 2);
		wolf.init();
		wolf.exp = 100;
		// Killing a level-2 wolf worth 100 exp grants a level-20 hero 40 exp; the shared units
		// list is then emptied.
		DrawUtil.stage.attackUnit(100000, wolf, 1);
		DrawUtil.units.removeAllElements();
		assertEquals(40, hero.exp);
		// At the level-90 cap there is no level-up, nothing more to earn, and exp is cleared to 0.
		hero.level = 90;
		hero.exp = 5;
		DrawUtil.stage.checkLevelUp();
		assertEquals(90, hero.level);
		assertEquals(0, Stage.getExpToNextLevel());
		assertEquals(0, hero.exp);
	}

	@Test
	public void equippedItemsAndBoostsMakeTheBonuses() throws Exception {
		// A 1 in the second value marks an equipped row; the third row is unequipped.
		inventory().addElement(new int[] { 5, 1, 1, 0 });
		inventory().addElement(new int[] { 4, 1, 1, 0 });
		inventory().addElement(new int[] { 2, 0, 1, 0 });
		DrawUtil.skillShop.physAttackBoost = 2;
		try {
			Stage.computeBonuses();
			// The 1000 is two attack boosts at 500 each, the rate BonusMenuTest shows for one.
			assertEquals(50 + 500 + 1000, Stage.attackBonus);
			assertEquals(30, Stage.defenseBonus);
			// getAttack is the hero's base attack plus attackBonus.
			assertEquals(DrawUtil.hero.attack + 1550, Stage.getAttack());
		} finally {
			DrawUtil.skillShop.physAttackBoost = 0;
			inventory().removeAllElements();
		}
	}

	@Test
	public void savedHeroAndShopStateReadBackFieldForField() throws Exception {
		Monster hero = DrawUtil.hero;
		// Every field gets a distinct value, so a field read in the wrong order fails the array
		// comparison.
		int[] values = { 7, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
		hero.level = (short) values[0];
		hero.exp = values[1];
		hero.hp = values[2];
		hero.maxHp = values[3];
		hero.mp = values[4];
		hero.maxMp = values[5];
		hero.attack = values[6];
		hero.defense = values[7];
		hero.gold = values[8];
		hero.posX = values[9];
		hero.posY = values[10];
		hero.animIndex = 3;
		DrawUtil.skillShop.expBoost = 2;
		DrawUtil.skillShop.purchased[1] = true;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Stage state and then shop state go into one stream, and they are read back in the same
		// order.
		DrawUtil.stage.writeState(out);
		DrawUtil.skillShop.save(out);

		// Replacing the hero and the shop before reading means every value can only come from the
		// bytes.
		DrawUtil.hero = new Monster(0, 0);
		SkillShop shop = new SkillShop();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		DrawUtil.stage.readState(in);
		shop.load(in);
		hero = DrawUtil.hero;
		assertArrayEquals(values, new int[] { hero.level, hero.exp, hero.hp, hero.maxHp, hero.mp,
				hero.maxMp, hero.attack, hero.defense, hero.gold, hero.posX, hero.posY });
		assertEquals(3, hero.animIndex);
		assertEquals(2, shop.expBoost);
		assertTrue(shop.purchased[1]);
		assertFalse(shop.purchased[0]);
		// End of stream shows the readers took exactly what the writers wrote.
		assertEquals(-1, in.read());
		DrawUtil.isReady = false;
	}
}
