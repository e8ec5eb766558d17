/*
 * A projectile sprite configured from a row of the shared resources table and owned by the Monster
 * that fired it. load sets its image, animation, lifetime, damage and per-update offset from a
 * direction code. update either moves it in a line, orbits the owner or waits out its animation,
 * and then checks for hits. draw paints it shifted by the map scroll.
 */
package Logic;

import app.game.DataTable;
import app.game.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Missile extends Sprite {
	static {
		// cosine of 15 degree steps, scaled by 1000
		short cosValues[] = {
				1000, 966, 866, 707, 500, 256, 0, -256, -500, -707,
				-866, -966, -1000, -966, -866, -707, -500, -256, 0, 256,
				500, 707, 866, 966
		};
		cosTable = cosValues;
		// sine of 15 degree steps, scaled by 1000
		short sinValues[] = {
				0, 256, 500, 707, 866, 966, 1000, 966, 866, 707,
				500, 256, 0, -256, -500, -707, -866, -966, -1000, -966,
				-866, -707, -500, -256
		};
		sinTable = sinValues;
	}

	public Missile(int id, Monster sprite, final int dir) {
		posX = sprite.posX;
		posY = sprite.posY;
		owner = sprite;
		load(id, dir);
	}

	/**
	 * Starts at x, y and always loads with direction 1, so it moves down 6 per update unless its
	 * mode overrides that.
	 */
	public Missile(int id, Monster mon, int x, int y, int p) {
		posX = x;
		posY = y;
		owner = mon;
		load(id, 1);
	}

	/**
	 * Reads columns 0–5 of row id in order: column 0 names both the .png image and the .at
	 * animation file, then move mode, behavior, hp, sequence id and damage.
	 */
	private void load(int id, int dir) {
		images = new Image[1];
		String name = resources.getString(id, 0);
		images[0] = Sprite.loadImage("/" + name + ".png", DrawUtil.bufferB);
		data = Sprite.loadSprite("/" + name + ".at", DrawUtil.bufferB);
		moveMode = resources.getByte(id, 1);
		behavior = resources.getByte(id, 2);
		hp = resources.getByte(id, 3);
		// hp is floored at 30; in circling mode it drops by one per update.
		if (hp < 30) {
			hp = 30;
		}

		byte sequenceId = resources.getByte(id, 4);

		damage = resources.getInt(id, 5);

		// A sequence id outside the current layer's list falls back to sequence 0.
		if (sequenceId < 0 || sequenceId >= data.layers[animSequence].sequences.length) {
			sequenceId = 0;
		}
		sequence = data.layers[animSequence].sequences[sequenceId];

		// The target and blocker scans in Missile and Monster skip any sprite whose flags are
		// non-zero.
		flags = 1;
		// Codes 0–3 move up, down, left or right by 6, and 4–7 move diagonally by 5 on each axis.
		// Codes 8–15 mix 3 and 6 for in-between angles, and any other code leaves both offsets 0.
		int direction = dir, dx = 0, dy = 0;
		Missile missile = this;
		switch (direction) {
			default:
				break;

			case 0:
				dx = 0;
				dy = -6;
				break;

			case 1:
				dx = 0;
				dy = 6;
				break;

			case 2:
				dx = -6;
				dy = 0;
				break;

			case 3:
				dx = 6;
				dy = 0;
				break;

			case 4:
				dx = -5;
				dy = -5;
				break;

			case 5:
				dx = 5;
				dy = -5;
				break;

			case 6:
				dx = -5;
				dy = 5;
				break;

			case 7:
				dx = 5;
				dy = 5;
				break;

			case 8:
				dx = 3;
				dy = -6;
				break;

			case 9:
				dx = -3;
				dy = -6;
				break;

			case 10:
				dx = 3;
				dy = 6;
				break;

			case 11:
				dx = -3;
				dy = 6;
				break;

			case 12:
				dx = -6;
				dy = 3;
				break;

			case 13:
				dx = -6;
				dy = -3;
				break;

			case 14:
				dx = 6;
				dy = 3;
				break;

			case 15:
				dx = 6;
				dy = -3;
				break;
		}
		missile.offsetX = (byte) dx;
		missile.offsetY = (byte) dy;
	}

	public final void update() {
		// Increments tick and resets it to 0 once it passes 1000000; the loop body runs at most
		// once.
		for (tick++; tick > 1000000; ) {
			tick = 0;
		}

		int i;
		int hitDamage;
		switch (behavior) {
			default:
				break;

			case 0:
				// Mode 3 ignores the offsets and keeps the missile 60 pixels from the owner,
				// advancing one 15 degree step per update, so a lap takes 24 updates. At tick 3,
				// both offsets are 60·707/1000 = 42.
				if (moveMode == 3) {
					// circle around the owner
					posX = owner.posX + 60 * cosTable[tick % 24] / 1000;
					posY = owner.posY + 60 * sinTable[tick % 24] / 1000;
					hp--;
				} else {
					posX += offsetX;
					posY += offsetY;
				}
				break;

			case 1:
				// Behavior 1 ends the missile when the last animation step reaches its final tick,
				// which is that step's value modulo 10, less one.
				if (sequenceIndex >= sequence.values.length - 1) {
					if (tickCounter == sequence.values[sequenceIndex] % 10 - 1) {
						hp = 0;
					}
				}
				break;
		}

		// Hits are checked only while there is a current frame and damage is positive; hits on
		// units also need that frame to be solid.
		if (currentFrame != null && damage > 0) {
			// Missiles whose owner has paletteIndex 0 hit sprites in units; all others hit
			// DrawUtil.hero.
			if (owner.paletteIndex == 0) {
				for (i = 0; i < DrawUtil.units.size(); i++) {
					Sprite sprite = (Sprite) DrawUtil.units.elementAt(i);
					if (sprite.flags != 0 || sprite.hp <= 0 || !sprite.isOnScreen() || !currentFrame.solid) {
						continue;
					}
					Monster target = (Monster) sprite;
					// Only live, on-screen units of a kind ending in 1 with a non-zero
					// paletteIndex can be hit.
					if (target.paletteIndex == 0 || target.kind % 10 != 1 || !collidesWith(target)) {
						continue;
					}
					// Damage is scaled by skillUpgradeLevel; 10 times 3 gives 30.
					hitDamage = damage * DrawUtil.skillShop.skillUpgradeLevel;
					DrawUtil.stage.attackUnit(hitDamage, target, 1);
					if (behavior == 2) {
						hp = 0;
						return;
					}
					// At most one unit is hit per update; behavior 2 also sets hp to 0 and returns
					// on that hit.
					break;
				}

			} else if (collidesWith(DrawUtil.hero)) {
				// The hero is hit on every update the missile overlaps it, unless behavior 2 sets
				// hp to 0 after the first hit.
				DrawUtil.hero.hp -= damage;
				// Clamped so hp never goes below 0.
				if (DrawUtil.hero.hp < 0) {
					DrawUtil.hero.hp = 0;
				}
				if (behavior == 2) {
					hp = 0;
				}
			}
		}
	}

	/**
	 * Map positions become screen positions by adding the scroll offsets.
	 */
	public final void draw(Graphics g) {
		paintFrame(g, posX + DrawUtil.scrollX, posY + DrawUtil.scrollY);
	}

	private static short[] cosTable;
	private static short[] sinTable;
	private byte moveMode;
	private byte behavior;
	private int damage;
	private Monster owner;
	private int tick;
	public static DataTable resources;
	private byte offsetY;
	private byte offsetX;

}
