/*
 * Starts a new game in the field and checks the boss (npc 6, kind 11, level 2). It gives the hero
 * 5000 hp, lets the boss land a hit, then presses FIRE until the boss falls. Afterwards it checks
 * the gold, the level gained, the death script's text and its roll stored in rad.
 */
package Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.ScriptRunner;
import org.junit.Test;

public class FightTest extends GameTest {

	@Test
	public void bossChasesAndHitsThenFallsForGoldALevelAndItsDeathScript() {
		newGame();
		toField();
		Monster boss = Stage.findByNpcId(6);
		assertEquals(11, boss.kind);
		assertEquals(2, boss.level);
		assertEquals(1, Stage.findByNpcId(5).level);
		DrawUtil.hero.hp = 5000;
		press(57);
		assertEquals(2, DrawUtil.hero.actionState);
		waitFor("the boss to hit the hero", () -> DrawUtil.hero.hp < 5000);
		int gold = DrawUtil.hero.gold;
		boolean numbers = false;
		boolean enemyBox = false;
		while (boss.hp > 0) {
			press(FIRE);
			// Both flags are OR'd on every press because damage numbers and the enemy box show
			// only for a while.
			numbers |= !boss.pendingEffects.isEmpty();
			enemyBox |= GameMidlet.engine.shownEnemy == boss;
		}
		assertTrue(numbers);
		assertTrue(enemyBox);
		assertTrue(DrawUtil.hero.gold > gold);
		assertEquals(1, DrawUtil.hero.level);
		waitForText("狼王被打败了！");
		waitFor("the death script to end", () -> DrawUtil.layoutMode == 2);
		int roll = ScriptRunner.getVariable("rad");
		assertTrue(roll >= 0 && roll < 100);
	}
}
