/*
 * A map unit whose fixed stats come from row paletteIndex of the shared resources table. The
 * constructor reads speed, dodge and shadow size, and init loads the art and computes level-scaled
 * hp, attack, defense, gold and exp. think runs per update: it plays the action animation and
 * applies attack effects on solid frames. For kinds ending in 1 it also picks idle, wander, chase
 * or attack states. Movement asks canMove, which tests map bounds, the tile from tileIndex and
 * overlap with other units, before moveBy shifts the position. draw paints the shadow, frame,
 * health bar and floating effects, and keeps lastSequenceIndex in step for think.
 */
package Logic;

import java.util.Vector;

import app.game.DataTable;
import app.game.Sprite;
import app.game.TileMap;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Monster extends Sprite {
	static {
		shaking = true;
		shakeTicks = 0;
		aiFrozen = false;
		nextUid = 0;
		// draw treats entries 0 and 1 as strips of ten digit images and entry 2 as a single
		// picture.
		effectImages = new Image[3];
	}

	public Monster(int paletteIndex, int level) {
		this.paletteIndex = (byte) paletteIndex;
		uid = nextUid; //每个角色唯一的id
		nextUid++;
		this.level = (byte) level;
		// Columns 1–4 of the row give kind, speed, dodge and shadow height; speedSource keeps the
		// base speed that think scales from.
		kind = resources.getByte(this.paletteIndex, 1);
		speed = resources.getByte(this.paletteIndex, 2);
		speedSource = speed;
		dodge = resources.getByte(this.paletteIndex, 3);
		shadowHeight = resources.getByte(this.paletteIndex, 4);
	}

	public final void init() {
		String aliveId;
		aliveId = resources.getString(paletteIndex, 2);
		String aliveIds[] = DrawUtil.splitByChar(aliveId, ',');
		// Random per unit: reactionDate paces random turns while wandering, and thinkInterval sets
		// the length of the idle and wander cycle in think.
		reactionDate = (byte) DrawUtil.randomInRange(20, 80);
		thinkInterval = (byte) DrawUtil.randomInRange(20, 40);

		aliveImagePath = "/n_" + paletteIndex + ".s";
		deadImagePath = "/die_" + paletteIndex + ".s";
		// A negative indexOf result marks the file as absent, and its path becomes null.
		if (DrawUtil.bufferB != null && DrawUtil.bufferB.indexOf(aliveImagePath) < 0) {
			aliveImagePath = null;
		}
		if (DrawUtil.bufferB != null && DrawUtil.bufferB.indexOf(deadImagePath) < 0) {
			deadImagePath = null;
		}

		// Column 1 names the .at animation file; column 2 is a comma-separated list of .png names,
		// one per image.
		String spritePathId = resources.getString(paletteIndex, 1);
		String atFile = "/" + spritePathId + ".at";

		for (int i = 0; i < aliveIds.length; i++) {
			aliveIds[i] = "/" + aliveIds[i] + ".png";
		}

		data = Sprite.loadSprite(atFile, DrawUtil.bufferB);
		// A count mismatch only prints a warning, and loading continues.
		if (data.imageCount != aliveIds.length) {
			System.out.println("资源图片的数量有问题");
		}
		images = new Image[data.imageCount];
		for (int i = 0; i < aliveIds.length; i++) {
			images[i] = Sprite.loadImage(aliveIds[i], DrawUtil.bufferB);

		}
		posY = 0;
		posX = 0;
		// Level 4 gives mp 250 and defense 225; hp and attack below are added to rather than
		// assigned.
		mp = 50 * (level + 1);
		defense = 45 * (level + 1);
		// Tiers are tested from the top, so only the first matching level band applies. At level
		// 20, hp gains 70·21 = 1470 and attack gains 20·21 = 420.
		if (level > 79) {
			hp += (level + 80) * (level + 1);
			attack += 140 * (level + 1);
			dodge -= 13;
		} else if (level > 69) {
			hp += (level + 80) * (level + 1);
			attack += 140 * (level + 1);
			dodge -= 8;
		} else if (level > 59) {
			hp += (level + 60) * (level + 1);
			attack += 110 * (level + 1);
			dodge -= 8;
		} else if (level > 49) {
			hp += (level + 65) * (level + 1);
			attack += 95 * (level + 2);
			dodge -= 8;
		} else if (level > 39) {
			hp += (level + 60) * (level + 1);
			attack += 65 * (level + 1);
			dodge -= 5;
		} else if (level > 29) {
			hp += (level + 50) * (level + 1);
			attack += 45 * (level + 1);
		} else if (level > 9) {
			hp += (level + 50) * (level + 1);
			attack += 20 * (level + 1);
		} else {
			hp += (level + 50) * (level + 1);
			attack += 10 * (level + 1);
		}
		// paletteIndex 0 gains a further 70 hp and 30 attack per level plus one, on top of its
		// tier.
		if (paletteIndex == 0) {
			hp += 70 * (level + 1);
			attack += 30 * (level + 1);
		}

		// Above level 50 gold equals level, otherwise half of it (level 7 gives 3). Level 0
		// or 1 gives 0, which is raised to 1 below.
		if (level > 50) {
			gold = level;
		} else {
			gold = level * 50 / 100;
		}
		// Kinds above 10 get four times hp and gold and twice defense and attack.
		if (kind > 10) {
			hp <<= 2;
			defense <<= 1;
			attack <<= 1;
			gold <<= 2;
		}
		// initialHp is taken after the kind bonus and serves as the full width of the health bar
		// in draw.
		initialHp = hp;
		if (gold < 1) {
			gold = 1;
		}
		// dodge, already lowered by the high tiers, gets up to 5 added at random; setState uses it
		// as a divisor of DrawUtil.lastKey.
		dodge = (byte) DrawUtil.randomInRange(dodge, dodge + 5);
		maxHp = hp;
		maxMp = mp;
		// With hp 1000, attack 200, defense 200 and level 10, exp is 1400/12 + 10 = 126; for
		// paletteIndex 0, exp is left unchanged.
		if (paletteIndex != 0) {
			exp = (hp + attack + defense) / 12 + level;
		}
	}

	public final void think() {
		Monster monster;
		monster = this;
		// actionState 0 idles, and 1 plays sequence 1, returning to idle at its last step. States
		// 2, 4 and 5 are attacks, while 3 only sets animSequence.
		switch (actionState) {
			case 0:
				monster.setSequence(0);
				break;
			case 1:
				monster.setSequence(1);
				if (monster.sequenceIndex == monster.sequence.values.length - 1) {
					actionState = 0;
				}
				break;
			case 2:
			case 4:
			case 5:
				// Only paletteIndex 0 switches sequence here, using sequence 2 for state 2 and 3
				// for states 4 and 5; other units keep the sequence setState chose.
				if (monster.paletteIndex == 0) {
					if (actionState == 2) {
						monster.setSequence(2);
					} else {
						monster.setSequence(3);
					}
				}
				if (monster.currentFrame.solid) {
					// draw copies sequenceIndex into lastSequenceIndex, so an action fires on each
					// think after a step change until the next draw. State 5 spawns unit 4, state
					// 4 raises Stage.stormActive, and state 2 shakes the screen and strikes.
					if (monster.lastSequenceIndex != monster.sequenceIndex) {
						switch (actionState) {
							case 5:
								DrawUtil.stage.spawnUnit(4, monster);
								break;
							case 4:
								Stage.stormActive = true;
								break;
							case 2:
								shakeTicks = 10;
								shaking = true;
								if (monster.paletteIndex == 0) {
									// Melee by paletteIndex 0 strikes every overlapping live,
									// on-screen unit of a kind ending in 1, not just the first
									// one.
									for (int i = 0; i < DrawUtil.units.size(); i++) {
										Sprite monsterSprite = (Sprite) DrawUtil.units.elementAt(i);

										if (!monsterSprite.isOnScreen()) {
											continue;
										}
										if (monsterSprite.flags != 0) {
											continue;
										}
										if (monsterSprite.hp <= 0) {
											continue;
										}

										Monster targetMonster = (Monster) monsterSprite;
										if (targetMonster.kind % 10 != 1 || targetMonster.paletteIndex == 0) {
											continue;
										}

										if (targetMonster == null) {
											continue;
										}
										if (monster.collidesWith(targetMonster)) {
											int roll = DrawUtil.randomInRange(0, 100);
											// A roll below 92 hits; hitType 2 is chosen when a
											// second roll is below 20 + 40·critBoost.
											if (roll < 92) {
												int damage = Stage.getAttack();
												int hitType = 1;
												if (DrawUtil.randomInRange(0, 100) < 20 + (DrawUtil.skillShop.critBoost * 40)) {
													hitType = 2;
												}
												DrawUtil.stage.attackUnit(damage, targetMonster, hitType);
											} else {
												//miss
												int[] effectKind = new int[]{2, 10, targetMonster.posX + DrawUtil.scrollX, targetMonster.posY + DrawUtil.scrollY};
												// A miss queues effect kind 2 with value 10 at the
												// target's screen position, for this monster's draw
												// to show.
												monster.pendingEffects.addElement(effectKind);
											}
										}
									}
								} else if (monster.collidesWith(DrawUtil.hero)) {
									// Other units hit the hero with calcDamage of their attack
									// against Stage.getDefense().
									int i = calcDamage(monster.attack, Stage.getDefense());
									DrawUtil.stage.takeDamage(i);
								}
								break;
						}
					}
					// The attack returns to idle when the last step reaches its final tick, that
					// step's value modulo 10 less one; the same check runs below for frames that
					// are not solid.
					if (monster.sequenceIndex == monster.sequence.values.length - 1) {
						if (monster.tickCounter == monster.sequence.values[monster.sequenceIndex] % 10 - 1) {
							actionState = 0;
							monster.setSequence(0);
						}
					}
					break;
				}

				if (monster.sequenceIndex == monster.sequence.values.length - 1) {
					if (monster.tickCounter == monster.sequence.values[monster.sequenceIndex] % 10 - 1) {
						actionState = 0;
						monster.setSequence(0);
					}
				}
				break;
			case 3:
				monster.animSequence = 3;
				break;
		}

		// AI runs only for kinds ending in 1 with a non-zero paletteIndex, and only while
		// DrawUtil.inPlay is set.
		if (kind % 10 == 1 && monster.paletteIndex != 0 && DrawUtil.inPlay) {
			//角色
			if (!aiFrozen) {
				monster.thinkCounter++;
				int dx = Math.abs(monster.posX - DrawUtil.hero.posX);
				int dy = Math.abs(monster.posY - DrawUtil.hero.posY);
				// Distance is the larger axis gap, so a hero 20 to the right and 40 down is 40
				// away.
				int distance = Math.max(dx, dy);

				int visualDistance = 50;
				int attackDistance = 30;
				// Kinds above 10 and paletteIndex 53 see to 120; among those, paletteIndex 12, 29,
				// 37 and 53 also attack from 60.
				if (monster.kind > 10 || monster.paletteIndex == 53) {
					visualDistance = 120;
					if (monster.paletteIndex == 12 || monster.paletteIndex == 37 || monster.paletteIndex == 29 || monster.paletteIndex == 53) {
						attackDistance = 60;
					}
				}
				// In attack range the unit faces the hero along the larger gap: animIndex 0 is up,
				// 1 down, 2 left and 3 right, as in moveBy.
				if (distance < attackDistance) {
					if (dx > dy) {
						if (DrawUtil.hero.posX < monster.posX) {
							monster.animIndex = 2;
						} else {
							monster.animIndex = 3;
						}
					} else {
						if (DrawUtil.hero.posY < monster.posY) {
							monster.animIndex = 0;
						} else {
							monster.animIndex = 1;
						}
					}
					monster.aiState = 2;
				} else if (distance < visualDistance) {
					monster.aiState = 4;

					// In sight the unit chases; once thinkCounter passes thinkInterval, a
					// randomInRange(0, 5) roll of 1 switches it to wandering.
					if (monster.thinkCounter > monster.thinkInterval) {
						int chance = DrawUtil.randomInRange(0, 5);
						if (chance == 1) {
							monster.aiState = 1;
						}
					}
				} else {
					// Out of sight, thinkCounter cycles. With interval 30, counts 0–14 idle and
					// 15–30 wander, and count 31 resets it to 0 while leaving the state unchanged.
					if (monster.thinkCounter > monster.thinkInterval) {
						monster.thinkCounter = 0;
					} else if (monster.thinkCounter < monster.thinkInterval / 2) {
						monster.aiState = 0;
					} else if (monster.thinkCounter > monster.thinkInterval / 2 - 1) {
						monster.aiState = 1;
					}
				}
			}

			monster = this;
			// Here aiState is turned into actionState; idle returns before any movement.
			switch (monster.aiState) {
				case 0:
					monster.actionState = 0;
					return;

				case 1:
					monster.actionState = 1;
					// Wandering turns at random when DrawUtil.lastKey is a multiple of
					// reactionDate. It halves speed from speedSource, so repeated halving does not
					// compound.
					if (DrawUtil.lastKey % monster.reactionDate == 0) {
						monster.animIndex = (byte) DrawUtil.randomInRange(0, 4);
					}
					if (monster.speed > 2) {
						monster.speed = (byte) (monster.speedSource / 2);
					}
					break;

				case 2:
					monster.setState((byte) 2);
					break;

				case 3:
					monster.setState((byte) 3);
					break;

				case 4:
					// Chasing moves at base speed plus 2, facing the hero along the larger gap.
					monster.speed = (byte) (monster.speedSource + 2);
					int x = monster.posX;
					int y = monster.posY;
					int targetX = DrawUtil.hero.posX;
					int targetY = DrawUtil.hero.posY;
					int distX = Math.abs(x - targetX);
					int distY = Math.abs(y - targetY);
					if (distY < distX) {
						if (targetX < x) {
							monster.animIndex = 2;
						} else {
							monster.animIndex = 3;
						}
					} else {
						if (targetY < y) {
							monster.animIndex = 0;
						} else {
							monster.animIndex = 1;
						}
					}
					monster.actionState = 1;
					break;

				case 5:
					monster.actionState = 1;

					break;
			}

			// The attack state never moves. Other states step in their facing direction when it is
			// free; otherwise they turn to a random free direction and stay put this update.
			if (monster.canMove(monster.animIndex, monster.speed) || monster.aiState == 2) {
				if (monster.aiState != 2) {
					monster.moveBy(monster.animIndex, monster.speed);
				}
			} else {
				// pick a random direction that is free
				byte aiDirectionId[] = {
						-1, -1, -1, -1
				};
				byte index;
				byte count = (index = 0);
				// Free directions are probed with a step of at most 4. Ids are added in order, so
				// the first count entries hold them: free down and left give {1, 2}.
				byte step = monster.speed > 4 ? 4 : monster.speed;
				for (byte id = 0; id < 4; id++) {
					if (monster.canMove(id, step)) {
						aiDirectionId[count] = id;
						count++;
					}
				}

				byte acceptableIds[] = new byte[count];
				for (byte accSeq = 0; accSeq < aiDirectionId.length; accSeq++) {
					if (aiDirectionId[accSeq] != -1) {
						byte current = index;
						index++;
						acceptableIds[current] = aiDirectionId[accSeq];
					}
				}

				if (acceptableIds.length > 0) {
					monster.animIndex = acceptableIds[Math.abs(DrawUtil.random.nextInt()) % acceptableIds.length];
				} else {
					// With no free direction the unit faces up and stops.
					monster.animIndex = 0;
					return;
				}
			}
		}
	}

	public final void draw(Graphics g) {
		int shadowX = posX + DrawUtil.scrollX;
		int shadowY = posY + DrawUtil.scrollY;
		g.setColor(0);
		// The shadow width is the first trigger's right bound plus 4; kinds ending in 2 get no
		// shadow.
		byte shadowWidth = (byte) (this.data.triggers[0].boundsB.right + 4);

		if (kind % 10 != 2) {
			g.fillArc(shadowX - shadowWidth / 2, shadowY - shadowHeight / 2, shadowWidth, shadowHeight, 5, 360);
		}
		if (lastSequenceIndex != sequenceIndex) {
			lastSequenceIndex = sequenceIndex;
		}
		paintFrame(g, shadowX, shadowY);
		if (kind % 10 == 1) {
			if (paletteIndex != 0 && DrawUtil.inPlay) {
				// health bar
				g.setClip(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
				// The bar is 30 pixels wide and filled by hp over initialHp: 500 of 1470 hp fills
				// 30·500/1470 = 10 pixels.
				g.setColor(9540243);
				g.fillRect(shadowX - 15, shadowY + 8, 30, 3);
				g.setColor(12132326);
				int hpNow = hp;
				int hpFull = initialHp;
				g.fillRect(shadowX - 15, shadowY + 8, 30 * hpNow / hpFull, 3);
				g.setColor(0);
				g.drawRect(shadowX - 15, shadowY + 8, 30, 3);
			}
		}
		g.setClip(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
		// Each effect is {kind, value, x, y}: kinds 0 and 1 print value as digits centered on x,
		// and other kinds draw the image centered. Each draw raises an effect 6 pixels and removes
		// it once it is 30 above the unit; the i-- keeps the scan in step after a removal.
		if (pendingEffects != null && pendingEffects.size() > 0) {
			for (int i = 0; i < pendingEffects.size(); i++) {
				int[] effectkindInfo = (int[]) pendingEffects.elementAt(i);
				if (effectkindInfo[0] < 2) {
					int cnt = (effectkindInfo[1] + "").length();
					int imgWidth = effectImages[effectkindInfo[0]].getWidth() / 10;
					// For value 125 on a 100-wide strip, each digit is 10 wide, so the number
					// starts 15 left of x.
					int stX = effectkindInfo[2] - (imgWidth * cnt) / 2;
					DrawUtil.drawNumber(g, effectImages[effectkindInfo[0]], effectkindInfo[1], stX, effectkindInfo[3] - data.triggers[0].boundsB.bottom, 10);
				} else {
					g.drawImage(effectImages[effectkindInfo[0]], effectkindInfo[2] - effectImages[effectkindInfo[0]].getWidth() / 2, effectkindInfo[3] - data.triggers[0].boundsB.bottom, 0);
				}

				effectkindInfo[3] -= 6;
				if (effectkindInfo[3] < shadowY - 30) {
					pendingEffects.removeElementAt(i--);
				}
			}
		}
	}

	public final void moveBy(int directionId, int step) {
		switch (directionId) {
			case 0:
				posY -= step;
				break;

			case 1:
				posY += step;
				break;

			case 2:
				posX -= step;
				break;

			case 3:
				posX += step;
				break;
		}
	}

	/**
	 * Defense removes defense/(defense+200) of power in whole percent, then up to 10% is added at
	 * random. Power 300 against defense 200 loses 50%, giving 150 plus up to 15.
	 */
	public static int calcDamage(int power, int defense) {
		int v = power - power * (defense * 100 / (defense + 200)) / 100;
		return v + DrawUtil.randomInRange(0, v * 10 / 100);
	}

	/**
	 * The change happens only when DrawUtil.lastKey is a multiple of dodge and the state differs;
	 * it restarts at step 0 and always selects sequence 2.
	 */
	private void setState(byte state) {
		if (DrawUtil.lastKey % dodge == 0 && actionState != state) {
			sequenceIndex = 0;
			actionState = state;
			setSequence(2);
		}
	}

	/**
	 * Tests the point v pixels away in direction dir. It must lie inside the map edges, on a tile
	 * whose data is not negative, and outside the box of every other live, on-screen, flag-free
	 * unit that is not of kind 2.
	 */
	public final boolean canMove(byte dir, int v) {
		int sx = posX, sy = posY;
		int width = data.triggers[0].boundsB.right;
		int halfWidth = width / 2;
		switch (dir) {
			case 0:
				sy -= v;
				break;
			case 1:
				sy += v;
				break;
			case 2:
				sx -= v;
				break;
			case 3:
				sx += v;
				break;
		}
		// For paletteIndex 0, Stage.selectedUnitId ends as the blocking unit's uid, or -1 if no
		// unit blocks.
		if (paletteIndex == 0) {
			Stage.selectedUnitId = -1;
		}
		// The left and right edges keep half the frame width clear, and the top edge is at 20.
		if (sx + data.triggers[0].boundsB.left < TileMap.mapCols * TileMap.tileWidth - halfWidth - v && sx >= halfWidth && sy >= 20 && sy <= TileMap.mapRows * TileMap.tileHeight - v) {
			int idx = tileIndex(dir, v);
			// Any exception while reading the tile, such as an out-of-range index, counts as
			// blocked.
			try {
				if (TileMap.tileData[idx] < 0) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			for (int i = 0; i < DrawUtil.units.size(); i++) {
				Sprite spr = (Sprite) DrawUtil.units.elementAt(i);
				if (spr.flags == 0 && spr.hp > 0 && spr.isOnScreen()) {
					Monster mon = (Monster) spr;
					// A unit's box spans half its frame width on each side of its x, and runs from
					// 5 above its y down to its y.
					if (mon.kind == 2 || mon.uid == uid || !(sx >= mon.posX - mon.data.triggers[0].boundsB.right / 2 && sy >= mon.posY - 5 && sx <= mon.posX + mon.data.triggers[0].boundsB.right / 2 && sy <= mon.posY)) {
						continue;
					}
					if (paletteIndex == 0) {
						Stage.selectedUnitId = mon.uid;
					}
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the row-major tile index of the probe point; horizontal moves look a further third
	 * of the frame width ahead. With 16-pixel tiles, 40 columns and point (100, 50), the index is
	 * 6 + 3·40 = 126.
	 */
	public final int tileIndex(int dir, int v) {
		int sx = posX, sy = posY;

		switch (dir) {
			case 0:
				sy -= v;
				break;

			case 1:
				sy += v;
				break;

			case 2:
				sx -= v + data.triggers[0].boundsB.right / 3;
				break;

			case 3:
				sx += v + data.triggers[0].boundsB.right / 3;
				break;
		}
		return sx / TileMap.tileWidth + sy / TileMap.tileHeight * TileMap.mapCols;
	}

	public byte kind;
	public short uid;
	public short level;
	public byte speed;
	/**
	 * Base speed from the table; speed is derived from it while wandering or chasing.
	 */
	private byte speedSource;
	public int mp;
	public int exp;
	public int maxHp;
	public int maxMp;
	public int attack;
	public int defense;
	public int gold = 0;
	public byte aiState;
	private byte dodge;
	private byte reactionDate;
	private byte thinkInterval;
	/**
	 * Counts think calls while the AI is not frozen, and is compared against thinkInterval.
	 */
	public byte thinkCounter;
	private byte shadowHeight;
	public String aliveImagePath;
	public String deadImagePath;
	private int initialHp;
	public Vector pendingEffects = new Vector();
	public byte actionState = 0;
	public static DataTable resources;
	public static boolean shaking;
	/**
	 * Set to 10, together with shaking, by a melee strike.
	 */
	public static int shakeTicks;
	/**
	 * When set, think skips the distance checks and keeps acting on the last aiState.
	 */
	public static boolean aiFrozen;
	/**
	 * Source of uid; each constructor takes the current value and then increments it.
	 */
	public static short nextUid;
	private byte lastSequenceIndex = 0;
	public static Image effectImages[];
}
