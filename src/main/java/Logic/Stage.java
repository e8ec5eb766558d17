/*
 * Runs the play loop of a tile-map stage: each tick it advances on-screen monsters and missiles,
 * drops storm missiles, and moves the hero by held keys or, through setPath and followPath, along
 * a scripted route. Moving either scrolls the map layout or changes a separate screen offset
 * (scrollX2/scrollY2), and stepping onto a tile can start that tile's script. Combat results flow
 * from attackUnit into gold, experience, checkLevelUp and hit or death missiles made by spawnUnit,
 * while paintSprites draws the shared units list in depth order. Most state is inherited statics
 * such as units, hero, layout and modeFlags; readState sets isReady and the saved fields, which
 * the next loadLevel restores once.
 */
package Logic;

import app.game.ScriptRunner;
import app.game.Sprite;
import app.game.TileMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Stage extends DrawUtil {
   // Missile directions of the three-way shot, indexed by the owner's facing
   private byte[][] frameTable = new byte[][]{{0, 8, 9}, {1, 10, 11}, {2, 12, 13}, {3, 14, 15}};
   /**
    * Last type passed to spawnUnit, or 3 while the storm is dropping missiles.
    */
   private int missileType;
   /**
    * Screen offset changed by stepHero when the map layout does not scroll; stepHero uses it to
    * find the hero's centre on screen.
    */
   private int scrollX2;
   private int scrollY2;
   /**
    * Tile from the previous moveHero call, so a tile's script runs on entry and not on every step
    * while standing on it.
    */
   private int lastTileIndex;
   public static int selectedUnitId;
   public static int defenseBonus;
   public static int attackBonus;
   public static int critBonus;
   public static boolean stormActive = false;
   /**
    * Wraps back to 0 once it passes 100000.
    */
   private static int tickCounter = 0;
   /**
    * Number of missiles one storm drops; at one per tick a storm lasts 20 ticks.
    */
   private int stormCount = 20;
   private static int stormSpawned = 0;
   /**
    * These saved values are filled by readState and copied back by loadLevel.
    */
   private int savedScrollX;
   private int savedScrollY;
   private int savedPosX;
   private int savedPosY;
   private int savedScrollX2;
   private int savedScrollY2;
   private int savedAnimIndex;
   /**
    * Nonzero while a skill is running; a skill key starts a new skill only while this is 0.
    */
   public int activeSkill;
   /**
    * followPath acts only when this is 0.
    */
   private int pathMode;
   /**
    * One row per path point: tile column, tile row and the facing to take after the last point.
    */
   private int[][] path;
   /**
    * Marks the points whose pixel target has already been worked out.
    */
   private boolean[] pathVisited;
   private int pathIndex = 0;


   /**
    * One game tick: counter, storm, then unit updates, then at most one hero move.
    */
   public final void update() {
      ++tickCounter;
      if(tickCounter > 100000) {
         tickCounter = 0;
      }

      // While the storm is active, one missile per tick drops at a random screen point
      if(stormActive) {
         int x = randomInRange(30, screenWidth);
         int y = randomInRange(30, screenHeight);
         this.missileType = 3;
         // Subtracting the scroll turns the screen point into map coordinates; attackUnit adds
         // scrollX/scrollY back for screen positions.
         units.addElement(new Missile(this.missileType, hero, x - scrollX, y - scrollY, 1));
         ++stormSpawned;
         if(stormSpawned == this.stormCount) {
            stormActive = false;
            stormSpawned = 0;
         }
      }

      // flags 0 marks a Monster, any other value is cast to Missile, so units may hold only these
      // two kinds. Off-screen or dead units are not updated.
      for(int index = 0; index < units.size(); ++index) {
         Sprite sprite;
         if((sprite = (Sprite)units.elementAt(index)) != null && sprite.isOnScreen() && sprite.hp > 0) {
            if(sprite.flags == 0) {
               Monster monster = (Monster)sprite;
               monster.think();
            } else {
               Missile missile = (Missile)sprite;
               // Missiles advance only while inPlay is set.
               if(inPlay) {
                  missile.update();
               }
            }
         }
      }

      // Only one direction moves per tick; down wins over up, up over right, right over left.
      // Codes are 0 up, 1 down, 2 left, 3 right.
      if(downHeld) {
         this.moveHero((byte)1);
      } else if(upHeld) {
         this.moveHero((byte)0);
      } else if(rightHeld) {
         this.moveHero((byte)3);
      } else if(leftHeld) {
         this.moveHero((byte)2);
      }

   }

   /**
    * frameCounter holds the key code; each case pairs a small code with a keypad code (50, 56, 52,
    * 54, 53 for 2, 8, 4, 6, 5).
    */
   public final void onKey() {
      switch(frameCounter) {
      case 1:
      case 50:
         upHeld = true;
         return;
      case 2:
      case 56:
         downHeld = true;
         return;
      case 3:
      case 52:
         leftHeld = true;
         return;
      case 4:
      case 54:
         rightHeld = true;
         break;
      case 5:
      case 53:
         {
            Monster target;
            // The selected unit decides the action: kind%10 of 0 runs its script if it has one, 1
            // starts a hero attack unless one is already running.
            if((target = this.findHeroById(selectedUnitId)) == null) {
               return;
            }

            switch(target.kind % 10) {
            case 0:
               if(target.aliveImagePath != null) {
                  script.runScript(bufferB, target.aliveImagePath);
                  return;
               }
               break;
            case 1:
               if(hero.actionState != 2) {
                  hero.actionState = 2;
                  hero.sequenceIndex = 0;
               }
               break;
            default:
               break;
            }
            return;
         }
      case 49:
         // Skill keys 49 and 51 need the matching purchase and no active skill; they set
         // activeSkill from levelLimits and hero action state 4 or 5.
         if(skillShop.purchased[0]) {
            if(this.activeSkill == 0) {
               this.activeSkill = MenuStrings.levelLimits[0];
               hero.actionState = 4;
               return;
            }
         }
         break;
      case 51:
         if(skillShop.purchased[1]) {
            if(this.activeSkill == 0) {
               this.activeSkill = MenuStrings.levelLimits[1];
               hero.actionState = 5;
               return;
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Unlike the select key, this restarts the attack sequence even while the hero is already
    * attacking.
    */
   public final void fire() {
      if(hero != null) {
         hero.actionState = 2;
         hero.sequenceIndex = 0;
      }
   }

   /**
    * Walks the hero toward path[pathIndex], one moveHero step per call, and on arrival restores
    * the final facing and wakes on-screen monsters.
    */
   public final void followPath() {
      boolean arrived = false;
      if(this.pathMode == 0) {
         int finalDirection = this.path[this.pathIndex][2];
         // Turn the next path tile into a pixel target aligned to the hero's step size
         if(!this.pathVisited[this.pathIndex]) {
            // The distance is rounded down to a multiple of speed so steps land on the target.
            // Example: tileWidth 16, speed 4, posX 10, column 3 gives 10 + (48 - 10 + 8) / 4 * 4 =
            // 54.
            if(this.path[this.pathIndex][0] > hero.posX / TileMap.tileWidth) {
               hero.targetX = hero.posX + (this.path[this.pathIndex][0] * TileMap.tileWidth - hero.posX + TileMap.tileWidth / 2) / hero.speed * hero.speed;
            } else {
               hero.targetX = hero.posX - (hero.posX - this.path[this.pathIndex][0] * TileMap.tileWidth - TileMap.tileWidth / 2) / hero.speed * hero.speed;
            }

            // The y target is the tile one row above plus 2 pixels. Example: tileHeight 16, speed
            // 4, posY 6, row 2 gives 6 + (32 - 6 - 16 + 2) / 4 * 4 = 18.
            if(this.path[this.pathIndex][1] > hero.posY / TileMap.tileHeight) {
               hero.targetY = hero.posY + (this.path[this.pathIndex][1] * TileMap.tileHeight - hero.posY - TileMap.tileHeight + 2) / hero.speed * hero.speed;
            } else {
               hero.targetY = hero.posY - (hero.posY - TileMap.tileHeight + 2 - this.path[this.pathIndex][1] * TileMap.tileHeight) / hero.speed * hero.speed;
            }

            this.pathVisited[this.pathIndex] = true;
         }

         // Vertical movement comes first; only once y matches exactly is the hero turned sideways
         // and the point checked for completion.
         if(hero.targetY < hero.posY) {
            hero.animIndex = 0;
         } else if(hero.targetY > hero.posY) {
            hero.animIndex = 1;
         } else if(hero.targetY == hero.posY) {
            if(hero.targetX < hero.posX) {
               hero.animIndex = 2;
            } else if(hero.targetX > hero.posX) {
               hero.animIndex = 3;
            }

            // x counts as reached when both values fall in the same speed-sized bucket.
            if(hero.targetX / hero.speed == hero.posX / hero.speed) {
               ++this.pathIndex;
            }
         }

         // Arrival needs the last point passed and the hero at its target in speed-sized units.
         if(this.pathIndex == this.path.length) {
            if(hero.targetY / hero.speed == hero.posY / hero.speed) {
               if(hero.targetX / hero.speed == hero.posX / hero.speed) {
                  arrived = true;
               }
            }
         }

         // The step is still taken on the arriving call, before the final facing is set.
         this.moveHero(hero.animIndex);
         if(arrived) {
            // finalDirection was read at the start of this call, from the last point.
            hero.animIndex = (byte)finalDirection;

            for(int index = 0; index < units.size(); ++index) {
               Sprite sprite;
               if((sprite = (Sprite)units.elementAt(index)).flags == 0) {
                  if(sprite.isOnScreen()) {
                     Monster monster = (Monster)sprite;
                     Monster.aiFrozen = false;
                     monster.aiState = 1;
                  }
               }
            }

            // Leaves the path mode (25 / layoutMode 3 set by setPath); 10 is also the value
            // loadLevel sets.
            modeFlags = 10;
            layoutMode = 1;
         }
      }

   }

   /**
    * Facing and walking state are set even when canMove refuses the step, so a blocked hero still
    * turns.
    */
   private void moveHero(byte direction) {
      hero.animIndex = direction;
      hero.actionState = 1;
      int tile = hero.tileIndex(direction, hero.speed);
      byte scriptIndex;
      // A tile's script runs once when the hero first steps onto it
      if((scriptIndex = layout.scriptSlotAt(tile)) != -1) {
         // Fires only when the tile differs from the previous call's tile.
         if(this.lastTileIndex != tile) {
            script.runScript(bufferB, "/" + layout.tileNames[scriptIndex]);
         }
      }

      // Stored for every tile, so leaving a script tile and coming back runs its script again.
      this.lastTileIndex = tile;
      if(hero.canMove(hero.animIndex, hero.speed)) {
         this.stepHero(direction);
      }

   }

   /**
    * Moves the hero one step and decides whether the map scrolls or the screen offset changes. The
    * centre is the offset plus half of the first trigger's bounds, less half a tile.
    */
   private void stepHero(int direction) {
      int centerX = this.scrollX2 + hero.data.triggers[0].boundsB.right / 2 - TileMap.tileWidth / 2;
      int centerY = this.scrollY2 + hero.data.triggers[0].boundsB.bottom / 2 - TileMap.tileHeight / 2;
      boolean heroMoves;
      switch(direction) {
      case 0:
         // For each direction, scrolling is tried only while the hero's centre has not passed the
         // screen middle in the direction of travel.
         heroMoves = !(centerY > screenHeight / 2);
         break;
      case 1:
         heroMoves = !(centerY < screenHeight / 2);
         break;
      case 2:
         heroMoves = !(centerX > screenWidth / 2);
         break;
      case 3:
         heroMoves = !(centerX < screenWidth / 2);
         break;
      default:
         heroMoves = true;
      }

      // scrollBy is called only when heroMoves is true; if it returns false the screen offset
      // changes instead.
      if(heroMoves && layout.scrollBy(direction, hero.speed)) {
         hero.moveBy(direction, hero.speed);
         return;
      }

      switch(direction) {
      case 0:
         // Each offset changes only while it is inside 0 to the screen size; the hero's map
         // position moves either way.
         if(this.scrollY2 > 0) {
            this.scrollY2 -= hero.speed;
         }
         break;
      case 1:
         if(this.scrollY2 < screenHeight) {
            this.scrollY2 += hero.speed;
         }
         break;
      case 2:
         if(this.scrollX2 > 0) {
            this.scrollX2 -= hero.speed;
         }
         break;
      case 3:
         if(this.scrollX2 < screenWidth) {
            this.scrollX2 += hero.speed;
         }
         break;
      default:
         break;
      }

      hero.moveBy(direction, hero.speed);
   }

   /**
    * Parses a route such as "3，2，1；5，2，0" into {{3,2,1},{5,2,0}}: full-width semicolons split
    * points and full-width commas split fields.
    */
   public final void setPath(int mode, String text) {
      String[] points = splitByChar(text, '；');
      this.path = new int[points.length][3];
      this.pathMode = mode;
      this.pathVisited = new boolean[points.length];

      for(int pointIndex = 0; pointIndex < points.length; ++pointIndex) {
         int[] point = new int[3];
         String[] parts = splitByChar(points[pointIndex], '，');

         // A point may have at most three fields, the size of point; fields left out stay 0.
         for(int partIndex = 0; partIndex < parts.length; ++partIndex) {
            point[partIndex] = parseIntOrDefault(parts[partIndex]);
         }

         this.path[pointIndex] = point;
      }

      // Fresh pathVisited and index 0 make followPath work out every target again.
      this.pathIndex = 0;
      layoutMode = 3;
      modeFlags = 25;
   }

   /**
    * Collects live on-screen sprites, drops spent ones from units, sorts the rest by posY and
    * draws them. Missiles always qualify; monsters only when drawMonsters is true.
    */
   public static void paintSprites(Graphics graphics, boolean drawMonsters, boolean option) {
      int count = 0;
      int size;
      int[] depths = new int[size = units.size()];
      int[] indices = new int[size];

      for(int index = 0; index < units.size(); ++index) {
         Sprite sprite;
         if((sprite = (Sprite)units.elementAt(index)) != null) {
            if(sprite.isOnScreen() && sprite.hp > 0) {
               boolean visible = false;
               if(drawMonsters && sprite.flags == 0) {
                  visible = true;
               }

               if(sprite.flags == 1) {
                  visible = true;
               }

               if(visible) {
                  depths[count] = sprite.posY;
                  indices[count] = index;
                  ++count;
               }
            } else if(sprite.flags == 1 || sprite.hp < 1 && sprite.paletteIndex != 0) {
               units.removeElementAt(index--);
            }
         }
      }

      // Sort by y so that sprites further down are drawn last
      for(int pass = 0; pass < count; ++pass) {
         for(int position = 0; position < count - pass - 1; ++position) {
            if(depths[position] > depths[position + 1]) {
               int depth = depths[position];
               depths[position] = depths[position + 1];
               depths[position + 1] = depth;
               int spriteIndex = indices[position];
               indices[position] = indices[position + 1];
               indices[position + 1] = spriteIndex;
            }
         }
      }

      for(int position = 0; position < count; ++position) {
         Sprite sprite;
         // The size check guards against stored indices that fall past the end of units after
         // removals.
         if(indices[position] < units.size() && (sprite = (Sprite)units.elementAt(indices[position])) != null && sprite.hp > 0) {
            if(sprite.flags == 0) {
               Monster monster = (Monster)sprite;
               monster.draw(graphics);
            } else {
               Missile missile = (Missile)sprite;
               missile.draw(graphics);
            }
         }
      }

   }

   /**
    * The byte in column 1 of the type's resource row picks the pattern: 0, 1 or 3 add one missile
    * in the owner's facing, 2 adds three using frameTable, and 4 adds sixteen with directions 0 to
    * 15. Other values add nothing.
    */
   public final void spawnUnit(int type, Monster owner) {
      this.missileType = type;
      Missile missile = new Missile(type, owner, owner.animIndex);
      switch(Missile.resources.getByte(type, 1)) {
      case 0:
      case 1:
      case 3:
         units.addElement(missile);
         return;
      case 2:
         for(int shot = 0; shot < 3; ++shot) {
            // Example: an owner facing down (1) gets missiles with directions 1, 10 and 11.
            units.addElement(new Missile(type, owner, this.frameTable[owner.animIndex][shot]));
         }

         return;
      case 4:
         for(int shot = 0; shot < 16; ++shot) {
            units.addElement(new Missile(type, owner, shot));
         }
         break;
      default:
         break;
      }
   }

   /**
    * Returns the first on-screen monster whose uid matches; with no match found stays 0 and the
    * unit at index 0 is returned. Any exception, such as an empty list, gives null.
    */
   private Monster findHeroById(int id) {
      try {
         int found = 0;
         for(int index = 0; index < units.size(); ++index) {
            Sprite sprite;
            if((sprite = (Sprite)units.elementAt(index)).flags == 0 && sprite.isOnScreen() && ((Monster)units.elementAt(index)).uid == id) {
               found = index;
               break;
            }
         }

         return (Monster)units.elementAt(found);
      } catch(Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * First on-screen monster whose paletteIndex equals the argument, or null.
    */
   public static Monster findByNpcId(int type) {
      for(int index = 0; index < units.size(); ++index) {
         Sprite sprite;
         if((sprite = (Sprite)units.elementAt(index)).flags == 0 && sprite.isOnScreen() && ((Monster)units.elementAt(index)).paletteIndex == type) {
            return (Monster)sprite;
         }
      }

      return null;
   }

   /**
    * tickCounter is left running.
    */
   public static void reset() {
      stormActive = false;
      stormSpawned = 0;
      Sprite.clearCache();
      units.removeAllElements();
   }

   /**
    * hitKind multiplies the raw damage before defense is applied, so kind 2 passes double damage
    * to calcDamage. Kinds 1 and 2 also queue an effect record {kind - 1, dealt, screen x, screen
    * y} on the target.
    */
   public final void attackUnit(int damage, Monster target, int hitKind) {
      GameMidlet.engine.shownEnemy = target;
      int dealt = Monster.calcDamage(damage * hitKind, target.defense);
      switch(hitKind) {
      case 1:
         {
            int[] effect = new int[]{0, dealt, target.posX + scrollX, target.posY + scrollY};
            target.pendingEffects.addElement(effect);
            break;
         }
      case 2:
         {
            int[] effect = new int[]{1, dealt, target.posX + scrollX, target.posY + scrollY};
            target.pendingEffects.addElement(effect);
            break;
         }
      default:
         break;
      }

      // A target with paletteIndex 38 takes no hp loss while script variable "temp" is below 2;
      // shownEnemy and the effect are still set.
      if(target.paletteIndex == 38 && ScriptRunner.getVariable("temp") < 2) {
         return;
      }

      target.hp -= dealt;
      // On a kill, gold is multiplied by goldDropBoost + 1 and shown in the title.
      if(target.hp < 1) {
         // The hero's gold field accumulates the gold reward here.
         int gold = target.gold * (skillShop.goldDropBoost + 1);
         hero.gold += gold;
         isMenuOpen = true;
         alignMode = 0;
         title = "得到: " + gold + "金币";
         alignMode = 0;
         if(target.level > hero.level + 2) {
            hero.exp += target.exp * (skillShop.expBoost + 1);
         } else if(target.level > hero.level + 5) {
            hero.exp += target.exp * (skillShop.expBoost + 1);
         } else if(target.level < hero.level - 10) {
            hero.exp += target.exp * 40 / 100;
         } else if(target.level < hero.level - 5) {
            hero.exp += target.exp * (skillShop.expBoost + 1);
         } else {
            hero.exp += target.exp * (skillShop.expBoost + 1);
         }

         this.checkLevelUp();
         // Type 2 missile marks the death at the target; a surviving target gets type 0 and its
         // thinkCounter reset.
         this.spawnUnit(2, target);
         if(target.deadImagePath != null) {
            script.runScript(bufferB, target.deadImagePath);
         }
         return;
      }

      this.spawnUnit(0, target);
      target.thinkCounter = 0;
   }

   /**
    * At most one level per call, and leftover exp is dropped because exp is set to 0. Levels above
    * 20 add a second set of gains: at level 21 that is +55 maxHp, +45 maxMp, +70 attack and +55
    * defense. At level 90, isMenuOpen is left false.
    */
   public final void checkLevelUp() {
      if(hero.exp >= getExpToNextLevel()) {
         isMenuOpen = false;
         if(hero.level >= 90) {
            hero.level = 90;
         } else {
            hero.exp = 0;
            hero.maxHp += 25;
            hero.maxMp += 20;
            hero.attack += 30;
            hero.defense += 25;
            if(hero.level > 20) {
               hero.maxHp += 30;
               hero.maxMp += 25;
               hero.attack += 40;
               hero.defense += 30;
            }

            hero.hp = hero.maxHp;
            hero.mp = hero.maxMp;
            ++hero.level;
            isMenuOpen = true;
            title = "恭喜升级" + hero.level;
            alignMode = 0;
         }
      }
   }

   /**
    * Sets script variable "m" and, once after readState, restores the saved view.
    */
   public final void loadLevel(int level) {
      hero.sequenceIndex = 0;
      hero.actionState = 0;
      script.setVariable("m", level);
      // Restore the view and hero position captured by readState
      if(isReady) {
         scrollX = this.savedScrollX;
         scrollY = this.savedScrollY;
         hero.posX = this.savedPosX;
         hero.posY = this.savedPosY;
         this.scrollX2 = this.savedScrollX2;
         this.scrollY2 = this.savedScrollY2;
         hero.animIndex = (byte)this.savedAnimIndex;
         if(layout.spriteLayer != null) {
            layout.spriteLayer.reset();

            // The sprite layer is reset, then replayed as abs(scrollX) steps of (1,0) and
            // abs(scrollY) steps of (0,1).
            for(int step = 0; step < Math.abs(scrollX); ++step) {
               layout.spriteLayer.scrollBy(1, 0);
            }

            for(int step = 0; step < Math.abs(scrollY); ++step) {
               layout.spriteLayer.scrollBy(0, 1);
            }
         }

         isReady = false;
      }

      modeFlags = 10;
   }

   public static int getDefense() {
      return hero.defense + defenseBonus;
   }

   public static int getAttack() {
      return hero.attack + attackBonus;
   }

   /**
    * Uses n = level + 1: 13(n² + 2n) - 20 up to n = 45, and 13(n² + 3n) - 20 above. Example: level
    * 1 needs 84, level 44 needs 27475, level 45 needs 29282. At the cap it also zeroes exp and
    * returns 0.
    */
   public static int getExpToNextLevel() {
      if(hero.level >= 90) {
         hero.level = 90;
         hero.exp = 0;
         return 0;
      } else {
         int nextLevel;
         return (nextLevel = hero.level + 1) > 45?13 * (nextLevel * nextLevel + nextLevel * 3) - 20:13 * (nextLevel * nextLevel + nextLevel * 2) - 20;
      }
   }

   /**
    * Defense is not applied here; a type 1 missile marks the hit, and hp below 1 sets modeFlags to
    * 26.
    */
   public final void takeDamage(int amount) {
      hero.hp -= amount;
      this.spawnUnit(1, hero);
      if(hero.hp < 1) {
         modeFlags = 26;
         counter = 0;
      }

   }

   /**
    * The read order must match writeState exactly: a short, eight ints, four shorts and a byte. On
    * IOException, fields already read stay changed and isReady is not set.
    */
   public final void readState(DataInputStream stream) {
      try {
         hero.level = stream.readShort();
         hero.exp = stream.readInt();
         hero.hp = stream.readInt();
         hero.maxHp = stream.readInt();
         hero.mp = stream.readInt();
         hero.maxMp = stream.readInt();
         hero.attack = stream.readInt();
         hero.defense = stream.readInt();
         hero.gold = stream.readInt();
         hero.posX = stream.readShort();
         hero.posY = stream.readShort();
         this.scrollX2 = stream.readShort();
         this.scrollY2 = stream.readShort();
         hero.animIndex = stream.readByte();
         this.savedPosX = hero.posX;
         this.savedPosY = hero.posY;
         this.savedScrollX2 = this.scrollX2;
         this.savedScrollY2 = this.scrollY2;
         this.savedAnimIndex = hero.animIndex;
         // The map scroll is not in the stream; the current scrollX/scrollY are saved instead.
         this.savedScrollX = scrollX;
         this.savedScrollY = scrollY;
         isReady = true;
         computeBonuses();
      } catch (IOException exception) {
         System.out.println("读入主角的属性有问题");
         exception.printStackTrace();
         return;
      }

   }

   public final void writeState(DataOutputStream stream) {
      try {
         stream.writeShort(hero.level);
         stream.writeInt(hero.exp);
         stream.writeInt(hero.hp);
         stream.writeInt(hero.maxHp);
         stream.writeInt(hero.mp);
         stream.writeInt(hero.maxMp);
         stream.writeInt(hero.attack);
         stream.writeInt(hero.defense);
         stream.writeInt(hero.gold);
         // writeShort keeps only the low 16 bits, so positions and offsets must fit in -32768 to
         // 32767 to read back unchanged.
         stream.writeShort(hero.posX);
         stream.writeShort(hero.posY);
         stream.writeShort(this.scrollX2);
         stream.writeShort(this.scrollY2);
         stream.writeByte(hero.animIndex);
      } catch (IOException exception) {
         System.out.println("保存主角的属性有问题");
         exception.printStackTrace();
         return;
      }

   }

   /**
    * Each boost level b adds 500 × b(b+1)/2. Example: boost 3 gives 0 + 500 + 1000 + 1500 = 3000.
    * Each crit level adds 40.
    */
   public static void computeBonuses() {
      attackBonus = equipMenu.equippedBonus(0);
      defenseBonus = equipMenu.equippedBonus(1);
      critBonus = 0;
      int sum = 0;

      int level;
      for(level = 0; level < skillShop.physAttackBoost + 1; ++level) {
         sum += level * 500;
      }

      attackBonus += sum;
      sum = 0;

      for(level = 0; level < skillShop.defenseBoost + 1; ++level) {
         sum += level * 500;
      }

      defenseBonus += sum;
      critBonus += 40 * skillShop.critBoost;
   }

   /**
    * Zeroes all scrolling, puts the hero at (8,8), then steps right by columns and down by rows.
    * Calling stepHero directly skips tile scripts and canMove checks.
    */
   public final void moveToStart(int columns, int rows) {
      if(layout.spriteLayer != null) {
         layout.spriteLayer.reset();
      }

      scrollY = 0;
      scrollX = 0;
      this.scrollY2 = 0;
      this.scrollX2 = 0;
      hero.posX = 8;
      hero.posY = 8;
      byte speed = hero.speed;
      // Step a whole tile at a time to reach the start position
      hero.speed = TileMap.tileWidth;

      for(int step = 0; step < columns; ++step) {
         this.stepHero(3);
      }

      hero.speed = TileMap.tileHeight;

      for(int step = 0; step < rows; ++step) {
         this.stepHero(1);
      }

      hero.speed = speed;
   }
}
