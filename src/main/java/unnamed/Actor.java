/*
 * Abstract base for game actors. Each actor keeps a short[] record, attrs, holding its class
 * index, flag bits, state, timer value, animation map and action, position, hit box, next action
 * and facing. A second array, vitals, holds its step size and its health and mana pairs. think
 * dispatches on the state to overridable hooks, and setState records the previous state before
 * notifying onStateChanged. Movement goes through move, which tests each axis against grid layer
 * 1, boss triggers and other solid actors; moveToTarget, moveBackward and updateScript build on it
 * or set position directly. Animation is advanced by loadFrame through the CGame.tileMaps entry
 * and read back by paint and the rectangle getters, while static switches and spawnCount are
 * shared by every actor.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {
   /**
    * Animation cursor: [0] is the frame index within the current action and [1] is the tick within
    * that frame. setFrame zeroes both; loadFrame advances them.
    */
   public short[] frameState = new short[2];
   /**
    * Reset to 0 by setState for every subclass except WaveStage.
    */
   public short elapsed;
   public boolean attacking;
   public int pendingState;
   public int previousState;

   /**
    * Not read anywhere in this class.
    */
   public static final byte[] actionCodes = new byte[]{2, 3, 4, 7, 8, 9, 15};

   /**
    * Counts actors that are still walking to a spawn target, which are the ones carrying flag
    * 2048. spawnAt raises it only when the flag is newly set, and moveToTarget lowers it only when
    * it clears the flag, so the count stays in step with the flags.
    */
   public static byte spawnCount;
   private static boolean cheatFreeze;
   private static boolean fastMode;
   public static boolean cheatGodMode;
   public static boolean cheatNoClip;
   public static boolean cheatInfiniteMana;
   public static boolean cheatOneHit;
   public static boolean cheatSkipLevel;
   public static boolean cheatShowPath;
   public static boolean paused;

   /**
    * Not read anywhere in this class.
    */
   public byte[][] keyframes;
   public short facing;

   public short offsetX;
   public short offsetY;
   /**
    * Action that moveToTarget hands to setNextAction when the walk ends; it also picks the final
    * facing.
    */
   public short idleState;
   public short targetX;
   public short targetY;

   public short lastStateCode;
   public short speed = 100;
   /**
    * Scratch rectangle for tryPush, laid out as left, top, right, bottom: shiftBounds adds dx to
    * [0] and [2] and dy to [1] and [3].
    */
   private short[] bounds = new short[4];
   /**
    * Per-actor animation state, copied from the tile map on the first setBuff call and passed to
    * drawState when the class has bit 4.
    */
   public short[] buffs;
   public short nextX;
   public short nextY;
   public int scriptId;
   public int scriptIndex;
   public short direction;
   /**
    * Single array reused by getHitBox, so each call overwrites what an earlier caller holds.
    */
   private short[] hitBox = new short[4];
   /**
    * Overlay frame id drawn above the actor; -1 means none.
    */
   private int overlay = -1;

   /**
    * Failed steps in the current moveToTarget walk. After 4, the walk is given up.
    */
   public int stuckTicks;
   public boolean removed;

   public byte[] frames;
   public int counter = 0;
   /**
    * Layout used here: [0] class index into CGame.actorFlags and actorKinds, [2] flag bits, [3]
    * state, [4] compared to 100 in move, [5] checkHit gate, [6] tile map index (-1 for none), [7]
    * action, [8] and [9] x and y, [10] to [13] hit box, [15] next action or direction, [16] facing
    * when present.
    */
   public short[] attrs;
   /**
    * Layout used here: [1] step size for move, [2] and [3] current and maximum health, [4] and [5]
    * current and maximum mana.
    */
   public short[] vitals;
   public byte[][] paths;

   /**
    * Directions follow move: 0 left, 1 right, 2 up, 3 down, 4 up-left, 5 up-right, 6 down-left, 7
    * down-right. Each maps to its opposite, so 4 pairs with 7 and 5 pairs with 6, and any other
    * value gives -1.
    */
   public static final byte reverseDirection(int direction) {
      byte reversed;
      switch(direction) {
      case 0:
         reversed = 1;
         break;
      case 1:
         reversed = 0;
         break;
      case 2:
         reversed = 3;
         break;
      case 3:
         reversed = 2;
         break;
      case 4:
         reversed = 7;
         break;
      case 5:
         reversed = 6;
         break;
      case 6:
         reversed = 5;
         break;
      case 7:
         reversed = 4;
         break;
      default:
         reversed = -1;
      }

      return reversed;
   }

   /**
    * Turns a comparison into 0 or 1; for example, isGreater(3, 3) gives 0.
    */
   public static short isGreater(int first, int second) {
      short result;
      if(first > second) {
         result = 1;
      } else {
         result = 0;
      }

      return result;
   }

   /**
    * Any nonzero value gives 0, so logicalNot(5) is 0. This is not a bit flip.
    */
   public static short logicalNot(short value) {
      short result;
      if(value == 0) {
         result = 1;
      } else {
         result = 0;
      }

      return result;
   }

   private void shiftBounds(int dx, int dy) {
      this.bounds[0] += dx;
      this.bounds[1] += dy;
      this.bounds[2] += dx;
      this.bounds[3] += dy;
   }

   /**
    * Returns true as soon as any Boss in CGame.bosses reports hitsAt for this actor at (x, y).
    * Entries that are not Boss are skipped, and a null list gives false.
    */
   private boolean hitsTrigger(int x, int y) {
      boolean hit = false;
      if(CGame.bosses != null) {

         for(int i = 0; i < CGame.bosses.size(); ++i) {
            Actor actor = (Actor)CGame.bosses.elementAt(i);
            if(actor instanceof Boss) {
               Boss boss = (Boss) actor;
               if(boss.hitsAt(this, x, y)) {
                  hit = true;
                  break;
               }
            }
         }
      }

      return hit;
   }

   // Shifts the bounds by the move; if they then overlap another solid actor, the shift is undone and the move counts as blocked.
   private boolean tryPush(boolean horizontal, int delta) {
      // Only actors whose class has actor flag 2 take part. For every other actor this returns
      // false and bounds is left untouched.
      boolean blocked = false;
      if(this.hasBuff(2)) {
         // Starts from the current bounds so that the trial shift is measured from where the actor
         // stands now.
         System.arraycopy(this.getBoundsRect(), 0, this.bounds, 0, 4);
         this.shiftBounds(horizontal?delta:0, horizontal?0:delta);
         boolean overlaps = false;
         Actor focus = CGame.focus;
         // The focus actor is checked first. A second actor blocks only if it is solid (flag 16)
         // and its class also has actor flag 2.
         if(focus != null && focus != this && focus.hasFlag(16) && focus.hasBuff(2) && GameUtils.rectsOverlap(this.bounds, focus.getBoundsRect())) {
            overlaps = true;
         }

         if(!overlaps) {
            for(int i = CGame.actors.length - 1; i > 0; --i) {
               Actor other = CGame.actors[i];
               if(other != null && other != this && other.hasFlag(16) && other.hasBuff(2)) {
                  if(GameUtils.rectsOverlap(this.bounds, other.getBoundsRect())) {
                     overlaps = true;
                  }
                  if(overlaps) {
                     break;
                  }
               }
            }
         }

         if(overlaps) {
            this.shiftBounds(horizontal?-delta:0, horizontal?0:-delta);
            blocked = true;
         }
      }

      return blocked;
   }

   public static short invertShort(short sv) {
      return logicalNot(sv);
   }

   /**
    * Unlike logicalNot, only exactly 1 gives 1; for example, isOneShort(2) gives 0.
    */
   public static short isOneShort(short sv) {
      return sv==1 ? (short)1 : 0;
   }

   /**
    * 1 for the rightward directions 1, 5 and 7 (right, up-right, down-right), 0 for the others.
    * In moveToTarget this turns heading 1 (right) into facing 1, and the other headings into 0.
    */
   public static short isRightward(short state) {
      byte result;
      switch(state) {
      case 1:
      case 5:
      case 7:
         result = 1;
         break;
      default:
         result = 0;
      }

      return (short)result;
   }

   /**
    * Codes are also raised by animation frames through checkHazard. Codes other than 2 and 8 to 15
    * do nothing.
    */
   public static void applyCheat(int code) {
      boolean enabled = true;
      switch(code) {
      case 2:
         cheatFreeze = !cheatFreeze;
         break;
      case 8:
         CGame.changeScene(3, 400);
         break;
      case 9:
         // Code 9 toggles fastMode. Turning it on sets a tick delay of 100 ms, and turning it off
         // sets 50 ms.
         if(fastMode) {
            enabled = false;
         }

         fastMode = enabled;
         if(enabled) {
            CGame.tickDelay = 100L;
         } else {
            CGame.tickDelay = 50L;
         }
         break;
      case 10:
         cheatGodMode = !cheatGodMode;
         break;
      case 11:
         cheatNoClip = !cheatNoClip;
         break;
      case 12:
         cheatInfiniteMana = !cheatInfiniteMana;
         break;
      case 13:
         cheatOneHit = !cheatOneHit;
         break;
      case 14:
         cheatSkipLevel = !cheatSkipLevel;
         break;
      case 15:
         resetCheats();
         break;
      default:
         break;
      }

   }

   /**
    * Puts tickDelay back to 50 only if fastMode was on. cheatShowPath and paused are left as they
    * are.
    */
   public static void resetCheats() {
      if(fastMode) {
         CGame.tickDelay = 50L;
      }

      fastMode = false;
      cheatGodMode = false;
      cheatNoClip = false;
      cheatInfiniteMana = false;
      cheatOneHit = false;
      cheatSkipLevel = false;
      cheatFreeze = false;
   }

   /**
    * Returns 0 when the actor has no animation map. Like the other frame getters, the rest expect
    * attrs[6] to index a loaded map.
    */
   public final int getFrameCount() {
      int count;
      if(this.attrs[6] == -1) {
         count = 0;
      } else {
         count = CGame.tileMaps[this.attrs[6]].getCellX(this.attrs[7]);
      }

      return count;
   }

   /**
    * Returns null when attrs[6] is negative, or when that slot of CGame.tileMaps is empty. In the
    * empty-slot case it also prints the actor and class values to help trace the load.
    */
   public final TileMap getAnimation() {
      TileMap animation = null;
      short index = this.attrs[6];
      if(index >= 0) {
         animation = CGame.tileMaps[index];
         if(animation == null) {
            System.out.println(">>ERROR\uff1a\u52a8\u753b\u8d44\u6e90\u6ca1\u6709\u8f7d\u5165 =null!! getAnimation(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID=" + this.attrs[1] + "\n\tclassID=" + this.attrs[0]);
         }
      }

      return animation;
   }

   public abstract void initState();

   /**
    * The value is stored shifted left by 8; for example, value 3 becomes 768. With no animation
    * map and no buffs array yet, the call does nothing.
    */
   public final void setBuff(int index, int value, int reserved) {
      if(this.buffs == null && this.attrs[6] != -1) {
         this.buffs = CGame.tileMaps[this.attrs[6]].copyStates();
      }

      if(this.buffs != null) {
         this.buffs[index] = (short)(value << 8);
      }

   }

   /**
    * Starts a walk to (x, y) in state 100, which think routes to moveToTarget. endAction becomes
    * the idle action applied once the walk ends.
    */
   public final void spawnAt(int x, int y, int endAction, boolean flag) {
      this.targetX = (short)x;
      this.targetY = (short)y;
      this.idleState = (short)endAction;
      this.stuckTicks = 0;
      this.setState((short)100);
      if(!this.hasFlag(2048)) {
         ++spawnCount;
      }
      this.addFlag(2048);
   }

   public void paint(Graphics g, int x, int y) {
      TileMap animation = this.getAnimation();
      if(animation != null) {
         if(this.hasBuff(4)) {
            // The draw flag is true when attrs has no facing slot (16 entries or fewer) or the
            // facing is 0.
            animation.drawState(g, this.attrs[7], this.frameState[0], x, y, this.attrs.length <= 16 || this.attrs[16] == 0, this.buffs);
         } else {
            animation.drawFrameSprites(g, (int)this.attrs[7], (int)this.frameState[0], x, y, this.attrs.length <= 16 || this.attrs[16] == 0);
         }

         // Flag 8192 suppresses the overlay, which is otherwise drawn 50 pixels above the given
         // point.
         if(!this.hasFlag(8192)) {
            this.drawOverlay(g, x, y - 50);
         }
      }

   }

   /**
    * onStateChanged runs last, so it already sees the new state in attrs[3] and the old one in
    * previousState.
    */
   public void setState(short state) {
      this.pendingState = state;
      this.previousState = this.attrs[3];
      this.lastStateCode = this.attrs[3];
      this.attrs[3] = state;
      if(!(this instanceof WaveStage)) {
         this.elapsed = 0;
      }
      this.onStateChanged();
   }

   public void setPosition(short x, short y) {
      this.attrs[8] = x;
      this.attrs[9] = y;
   }

   /**
    * The array is kept, not copied. The actor is registered before initState runs, and initState
    * sees the new attrs.
    */
   public void setAttributes(short[] attrs) {
      this.attrs = attrs;
      CGame.register(this);
      this.initState();
   }

   public abstract boolean canAct();

   /**
    * Returns false only when both axes end up blocked. A zero move that is not blocked still
    * returns true.
    */
   public final boolean move(int direction, int dx, int dy) {
      boolean result = false;
      short startX = this.attrs[8];
      this.nextX = startX;
      short startY = this.attrs[9];
      this.nextY = startY;
      // The cell value is read before it is cleared, so it can be written back at the end.
      int cell = CGame.grid.getCell((byte)1, startX, startY);
      // Temporarily clear this actor's cell while testing the move.
      CGame.grid.setCell((byte)1, startX, startY, (byte)-1);
      // Direction -1 is a relative move by (dx, dy), clamped to 8 pixels inside the grid. For
      // example, an x of -3 becomes 8.
      if(direction == -1) {
         this.nextX += (short)dx;
         this.nextY += (short)dy;
         if(this.nextX <= 0) {
            this.nextX = 8;
         } else if((int)this.nextX >= CGame.grid.getWidth()) {
            this.nextX = (short)(CGame.grid.getWidth() - 8);
         }

         if(this.nextY <= 0) {
            this.nextY = 8;
         } else if((int)this.nextY >= CGame.grid.getHeight()) {
            this.nextY = (short)(CGame.grid.getHeight() - 8);
         }
      } else {
         // A step of vitals[1] is taken only if it stays inside the grid. With x 5 and step 6, a
         // left step leaves x unchanged. Diagonals test each axis separately.
         short step = this.vitals[1];
         switch(direction) {
         case 0:
            if(this.nextX > step) {
               this.nextX = (short)(this.nextX - step);
            }
            break;
         case 1:
            if((int)this.nextX < CGame.grid.getWidth() - step) {
               this.nextX = (short)(this.nextX + step);
            }
            break;
         case 2:
            if(this.nextY > step) {
               this.nextY = (short)(this.nextY - step);
            }
            break;
         case 3:
            if((int)this.nextY < CGame.grid.getHeight() - step) {
               this.nextY = (short)(this.nextY + step);
            }
            break;
         case 4:
            if(this.nextY > step) {
               this.nextY = (short)(this.nextY - step);
            }

            if(this.nextX > step) {
               this.nextX = (short)(this.nextX - step);
            }
            break;
         case 5:
            if(this.nextY > step) {
               this.nextY = (short)(this.nextY - step);
            }

            if((int)this.nextX < CGame.grid.getWidth() - step) {
               this.nextX = (short)(this.nextX + step);
            }
            break;
         case 6:
            if((int)this.nextY < CGame.grid.getHeight() - step) {
               this.nextY = (short)(this.nextY + step);
            }

            if(this.nextX > step) {
               this.nextX = (short)(this.nextX - step);
            }
            break;
         case 7:
            if((int)this.nextY < CGame.grid.getHeight() - step) {
               this.nextY = (short)(this.nextY + step);
            }

            if((int)this.nextX < CGame.grid.getWidth() - step) {
               this.nextX = (short)(this.nextX + step);
            }
         }
      }

      boolean blockedX;
      short laneY;
      // A leaping Enemy tests against its landing row rather than its current y.
      if(this instanceof Enemy && ((Enemy)this).leapTargetY != -1) {
         laneY = ((Enemy)this).leapTargetY;
      } else {
         laneY = startY;
      }

      boolean blockedY = false;

      // When attrs[4] is not 100, each axis that changed is tested against the grid, boss triggers
      // and then tryPush. The x test uses laneY and the y test uses startX.
      if(this.attrs[4] != 100) {
         if(startX != this.nextX) {
            if(!CGame.grid.isBlocked(this.nextX, laneY) && !this.hitsTrigger(this.nextX, laneY)) {
               blockedX = false;
            } else {
               blockedX = true;
            }

            if(!blockedX) {
               blockedX = this.tryPush(true, this.nextX - startX);
            }
         } else {
            blockedX = false;
         }

         if(laneY != this.nextY) {
            if(!CGame.grid.isBlocked(startX, this.nextY) && !this.hitsTrigger(startX, this.nextY)) {
               blockedY = false;
            } else {
               blockedY = true;
            }

            if(!blockedY) {
               blockedY = this.tryPush(false, this.nextY - laneY);
            }
         } else {
            blockedY = false;
         }
      } else if(this instanceof Enemy && startX != this.nextX) {
         if(!CGame.grid.isBlocked(this.nextX, startY) && !this.hitsTrigger(this.nextX, startY)) {
            blockedX = false;
         } else {
            blockedX = true;
         }

         if(!blockedX) {
            blockedX = this.tryPush(true, this.nextX - startX);
            blockedY = false;
         } else {
            blockedY = false;
         }
      } else {
         blockedX = false;
      }

      // A SaveStream may not leave CGame.levelBounds, and an Enemy with flag 4096 may not move at
      // all.
      if(this instanceof SaveStream && !GameUtils.isInsideRect(this.nextX, this.nextY, CGame.levelBounds)) {
         blockedX = true;
         blockedY = true;
      }

      if(this instanceof Enemy && this.hasFlag(4096)) {
         blockedX = true;
         blockedY = true;
      }

      // The axes are applied one after the other, so the y write keeps any x just set.
      if(!blockedX) {
         this.setPosition(this.nextX, this.attrs[9]);
      }

      if(!blockedY) {
         this.setPosition(this.attrs[8], this.nextY);
      }

      CGame.grid.setCell((byte)1, startX, startY, (byte)cell);
      boolean moved;
      if(blockedX && blockedY) {
         moved = result;
      } else {
         moved = true;
      }

      return moved;
   }

   public boolean canInteract(Actor other, int mode) {
      return true;
   }

   /**
    * Copies attrs[10] to attrs[13] into the shared hitBox array.
    */
   public final short[] getHitBox() {
      this.hitBox[0] = this.attrs[10];
      this.hitBox[1] = this.attrs[11];
      this.hitBox[2] = this.attrs[12];
      this.hitBox[3] = this.attrs[13];
      return this.hitBox;
   }

   public abstract byte[][] getFrameData();

   public void onHurt() {
   }

   public final int getFrameWidth() {
      return CGame.tileMaps[this.attrs[6]].getCellY(this.attrs[7]);
   }

   public abstract void onStateChanged();

   /**
    * max must be nonzero because the fill width divides by it. Three nested bars of widths
    * width+4, width+2 and width are drawn, then a fill. For example, width 44, value 30 and max 60
    * give a fill of 22 pixels.
    */
   public final void drawHealthBar(Graphics g, int value, int max) {
      if(CGame.state != 9 && value > 0) {
         int x = this.attrs[8] - CGame.cameraX;
         int y = this.attrs[9] - CGame.cameraY - 70;
         int width = 44;
         if(this.hasBuff(16)) {
            width += 6;
         }

         g.setColor(4863554);
         g.fillRect(x - (width + 4) / 2, y - 3, width + 4, 6);
         g.setColor(16768117);
         g.fillRect(x - (width + 2) / 2, y - 2, width + 2, 4);
         g.setColor(4863554);
         g.fillRect(x - width / 2, y - 1, width, 2);
         g.setColor(16711680);
         g.fillRect(x - width / 2, y - 1, width * value / max, 2);
         // The clip is reset to a 400 by 240 area after drawing.
         g.setClip(0, 0, 400, 240);
      }

   }

   /**
    * The write is skipped when attrs has exactly 15 entries. Otherwise attrs[15] is set and
    * onStateChanged is called.
    */
   public void setNextAction(short action) {
      if(this.attrs.length != 15) {
         this.attrs[15] = action;
         this.onStateChanged();
      }

   }

   /**
    * Parks the animation on its last frame's last tick and sets flag 4096, which stops loadFrame
    * from advancing. With 5 frames, the last one 8 ticks long, frameState becomes {4, 7}.
    */
   public final void setFrameRange(boolean flag) {
      TileMap animation = this.getAnimation();
      int frameCount = animation.getFrameCount(this.attrs[7]);
      short lastTick = (short)(animation.getFrameLength(this.attrs[7], frameCount - 1) - 1);
      this.frameState[0] = (short)(frameCount - 1);
      this.frameState[1] = lastTick;
      this.addFlag(4096);
   }

   /**
    * Calls the hook that matches attrs[3]. Any other state does nothing, and the result is always
    * false.
    */
   public boolean think() {
      switch(this.attrs[3]) {
      case 0:
         this.onIdleState();
         break;
      case 1:
         this.onMove();
         break;
      case 2:
         this.onFall();
         break;
      case 5:
         this.onStart();
         break;
      case 6:
         this.onHurt();
         break;
      case 8:
         this.onHit();
         break;
      case 100:
         this.moveToTarget();
         break;
      default:
         break;
      }

      return false;
   }

   /**
    * Reads the per-actor flag bits in attrs[2]. hasBuff, by contrast, reads the per-class bits in
    * CGame.actorFlags.
    */
   public final boolean hasFlag(int flag) {
      return (this.attrs[2] & flag) != 0;
   }

   /**
    * Two actors share a lane when their y values differ by at most 14. For example, y 100 against
    * 114 counts, but 100 against 115 does not. A leaping Enemy is compared by its landing row.
    */
   public boolean isInLane(Actor other) {
      boolean inLane;
      if(other instanceof Enemy) {
         Enemy enemy = (Enemy)other;
         short y = enemy.attrs[9];
         short laneY;
         if(enemy.leapTargetY != -1 && enemy.isLeaping) {
            laneY = enemy.leapTargetY;
         } else {
            laneY = y;
         }

         if(Math.abs(laneY - this.attrs[9]) <= 14) {
            inLane = true;
         } else {
            inLane = false;
         }
      } else if(Math.abs(other.attrs[9] - this.attrs[9]) <= 14) {
         inLane = true;
      } else {
         inLane = false;
      }

      return inLane;
   }

   /**
    * When attrs[16] is 0 and the x extent is not zero on both sides, the box is mirrored. For
    * example, left -5 and right 12 become left -12 and right 5. The result is then offset by the
    * actor's position.
    */
   public final short[] getHitRect() {
      short[] rect = CGame.tileMaps[this.attrs[6]].getPalette((byte)2, (int)this.attrs[7], (int)this.frameState[0]);
      if((rect[0] != 0 || rect[0] != rect[2]) && this.attrs[16] == 0) {
         short left = rect[0];
         rect[0] = (short)(-rect[2]);
         rect[2] = (short)(-left);
      }

      GameUtils.offsetRect(rect, (int)this.attrs[8], (int)this.attrs[9]);
      return rect;
   }

   public void onMove() {
   }

   public final int getFrameTicks() {
      return CGame.tileMaps[this.attrs[6]].getCellTime(this.attrs[7]);
   }

   public void onHit() {
   }

   public final void addFlag(int flag) {
      this.attrs[2] |= flag;
   }

   public final void drawOverlay(Graphics g, int x, int y) {
      if(overlay != -1 && CGame.drawFrame(g, (byte)0, overlay, x, y, false)) {
         setOverlay(-1);
      }
   }

   /**
    * Sets attrs[4] to 0, which puts move back on its fully tested path.
    */
   public final void resetDelay(short delay) {
      this.attrs[4] = 0;
   }

   public final boolean hasBuff(int flag) {
      return (CGame.actorFlags[this.attrs[0]] & flag) != 0;
   }

   /**
    * Returns null when there is no animation map. The box is mirrored when there is no facing
    * slot, when the facing is 0, or when the box is zero on both sides. Each of these cases is
    * read from the map's layer 1 at the current frame.
    */
   public final short[] getBoundsRect() {
      short[] rect = null;
      if(this.attrs[6] != -1) {
         rect = CGame.tileMaps[this.attrs[6]].getPalette((byte)1, (int)this.attrs[7], (int)this.frameState[0]);
         if(rect[0] == 0 && rect[0] == rect[2] || this.attrs.length <= 16 || this.attrs[16] == 0) {
            short left = rect[0];
            rect[0] = (short)(-rect[2]);
            rect[2] = (short)(-left);
         }

         GameUtils.offsetRect(rect, (int)this.attrs[8], (int)this.attrs[9]);
      }

      return rect;
   }

   public int getRange() {
      return CGame.tileMaps[this.attrs[6]].getFrameLayer((int)this.attrs[7], (int)this.frameState[0]);
   }

   public final void clearFlag(int flag) {
      this.attrs[2] &= ~flag;
   }

   /**
    * Starting a new action clears the frame-hold flag 4096, so loadFrame advances it again from
    * frame 0, tick 0.
    */
   public final void setFrame(short action) {
      if(this.hasFlag(4096)) {
         this.clearFlag(4096);
      }

      this.attrs[7] = action;
      this.frameState[1] = 0;
      this.frameState[0] = 0;
   }

   /**
    * Runs CGame.processHit only when attrs[5] is non-negative, the actor is not yet removed and
    * SequenceLevel.built is false. The result is true when that call left the actor removed.
    */
   public final boolean checkHit() {
      boolean hit = false;
      if(this.attrs[5] >= 0 && !this.removed && !SequenceLevel.built) {
         CGame.processHit(this);
         if(this.removed) {
            hit = true;
         } else {
            hit = false;
         }
      }

      return hit;
   }

   public final int getFrameSpan() {
      return CGame.tileMaps[this.attrs[6]].getFrameBank(this.attrs[7], this.frameState[0]);
   }

   public void onStart() {
   }

   /**
    * drawOverlay resets the overlay to -1 once CGame.drawFrame returns true for it.
    */
   public final void setOverlay(int id) {
      if(overlay != id) {
         overlay = id;
      }
   }

   public final boolean isFrameStart() {
      boolean atStart = false;
      if(this.frameState[0] == 0 && this.frameState[1] == 0) {
         atStart = true;
      }

      return atStart;
   }

   public final int getFrameTotal() {
      return CGame.tileMaps[this.attrs[6]].getFrameSize((int)this.attrs[7], (int)this.frameState[0]);
   }

   public void heal(int amount) {
      this.vitals[2] += amount;
      this.clampVitals();
   }

   /**
    * True only at tick 0 of a frame that carries the map's frame flag. Without an animation map it
    * is false.
    */
   public final boolean isAnimationEnd() {
      boolean ended = false;
      if(this.attrs[6] != -1) {
         boolean flagged;
         TileMap animation = CGame.tileMaps[this.attrs[6]];
         flagged = animation.hasFrameFlag(this.attrs[7], this.frameState[0]);
         if(this.frameState[1] == 0 && flagged) {
            ended = true;
         } else {
            ended = false;
         }
      }

      return ended;
   }

   public final int getFrameDelay() {
      return CGame.tileMaps[this.attrs[6]].getTotalLength(this.attrs[7]);
   }

   /**
    * The heading only decides the facing: x below the target gives right, x above gives left, and
    * equal x gives down, up or right by y. The step itself uses the direction in attrs[15].
    */
   public void moveToTarget() {
      byte heading;
      if(this.attrs[8] >= this.targetX) {
         if(this.attrs[8] > this.targetX) {
            heading = 0;
         } else if(this.attrs[9] < this.targetY) {
            heading = 3;
         } else if(this.attrs[9] > this.targetY) {
            heading = 2;
         } else {
            heading = 1;
         }
      } else {
         heading = 1;
      }

      this.facing = isRightward((short)heading);
      this.syncFacing();
      if(!this.move(this.attrs[15], 0, 0)) {
         ++this.stuckTicks;
      }

      // Snap to the target once the step has passed it.
      switch(this.attrs[15]) {
      case 0:
         if(this.nextX < this.targetX) {
            this.attrs[8] = this.targetX;
         }
         break;
      case 1:
         if(this.nextX > this.targetX) {
            this.attrs[8] = this.targetX;
         }
         break;
      case 2:
         if(this.nextY < this.targetY) {
            this.attrs[9] = this.targetY;
         }
         break;
      case 3:
         if(this.nextY > this.targetY) {
            this.attrs[9] = this.targetY;
         }
         break;
      default:
         break;
      }

      // The walk ends either after 4 failed steps or on arrival. The actor then goes to state 0,
      // takes its idle action and facing, and gives back its spawnCount slot.
      if(this.stuckTicks >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
         this.setState((short)0);
         this.setNextAction(this.idleState);
         this.facing = isRightward(this.idleState);
         this.syncFacing();
         if(this.hasFlag(2048)) {
            this.clearFlag(2048);
            --spawnCount;
         }

      }
   }

   /**
    * Lowers mana by a fixed 20 and clamps it to 0 and up.
    */
   public final void useMana(int amount) {
      this.vitals[4] -= 20;
      this.clampVitals();
   }

   /**
    * Effects 8 to 15 go through applyCheat at tick 0 of their frame. The result is true only at
    * tick 0 of a frame whose effect is 1 to 15.
    */
   public final boolean checkHazard() {
      boolean triggered = true;
      TileMap animation = CGame.tileMaps[this.attrs[6]];
      int effect = animation.getFrameEffect(this.attrs[7], this.frameState[0]);
      if(effect > 7 && effect < 16 && this.frameState[1] == 0) {
         applyCheat(effect);
      }

      if(this.frameState[1] != 0 || effect <= 0 || effect >= 16) {
         triggered = false;
      }

      return triggered;
   }

   public final int getFrameFlags() {
      return CGame.tileMaps[this.attrs[6]].sumFrameDurations(this.attrs[7], this.frameState);
   }

   /**
    * Copies facing into attrs[16]. The write is skipped when attrs has exactly 15 entries.
    */
   public void syncFacing() {
      if(this.attrs.length != 15) {
         this.attrs[16] = this.facing;
      }
   }

   /**
    * True when either flag 256 or flag 512 is set.
    */
   public final boolean isInWater() {
      return this.hasFlag(256) || this.hasFlag(512);
   }

   public void onFall() {
   }

   public void onDamage(int amount) {
   }

   /**
    * Flags 16 and 8 are cleared together here and set together by setCollision. Flag 16 is the
    * solid bit that tryPush looks for on other actors.
    */
   public final void clearCollision() {
      this.clearFlag(16);
      this.clearFlag(8);
   }

   public final void setCollision() {
      this.addFlag(16);
      this.addFlag(8);
   }

   public void onIdleState() {
   }

   // Script entries are 9 bytes: time, frame, direction, x, y and flags.
   public final void updateScript() {
      // The script is chosen by CGame.level and scriptId. Bytes 0-1 hold the time, 2 the frame, 3
      // the pending direction, 4-5 x, 6-7 y and 8 the flags. Times and coordinates are decoded
      // through CGame.toCoord.
      byte[] script = CGame.scripts[CGame.level][this.scriptId];
      int entryCount = script.length / 9;
      int offset;

      // The loop moves scriptIndex back or forward until one of three things holds: the entry's
      // time equals gameTime, gameTime lies strictly between this entry and the next, or gameTime
      // is past the last entry.
      while(true) {
         offset = this.scriptIndex * 9;
         byte flags = script[offset + 8];
         if(CGame.gameTime == CGame.toCoord(script[offset], script[offset + 1])) {
            // A matching entry is applied only on frames where frameCount is a multiple of 3.
            if(CGame.frameCount % 3 == 0) {
               if(!(this instanceof MenuScene)) {
                  // Flag bit 2 or 4 makes the actor non-solid, and bit 4 also clears flag 8.
                  // Without either bit, the actor is made solid.
                  if((flags & 2) != 2 && (flags & 4) != 4) {
                     this.addFlag(16);
                  } else {
                     this.clearFlag(16);
                     if((flags & 4) == 4) {
                        this.clearFlag(8);
                     }
                  }

                  if(this.attrs.length > 16) {
                     // Flag bit 1 selects facing and direction 0, and its absence selects 1. This
                     // only happens when attrs has a facing slot.
                     if((flags & 1) != 1) {
                        this.direction = 1;
                        this.syncNextAction();
                        this.facing = 1;
                        this.syncFacing();
                        this.onStateChanged();
                     } else {
                        this.direction = 0;
                        this.syncNextAction();
                        this.facing = 0;
                        this.syncFacing();
                        this.onStateChanged();
                     }
                  }
               }

               // Flag bit 8 ends the script by setting scriptId to -1, before the position or
               // frame is applied.
               if((flags & 8) == 8) {
                  this.scriptId = -1;
                  return;
               }

               short frame = (short)(script[offset + 2] & 255);
               this.attrs[8] = CGame.toCoord(script[offset + 4], script[offset + 4 + 1]);
               this.attrs[9] = CGame.toCoord(script[offset + 6], script[offset + 6 + 1]);
               byte pending = script[offset + 3];
               boolean hasPending;
               if(pending >= 0) {
                  hasPending = true;
               } else {
                  hasPending = false;
               }

               // Only actors whose class has kind 1 set CGame.pendingDir. A negative byte 3 stores
               // -1.
               if(CGame.actorKinds[this.attrs[0]] == 1) {
                  if(hasPending) {
                     CGame.pendingDir = pending;
                  } else {
                     CGame.pendingDir = -1;
                  }
               }

               this.setFrame(frame);
            }
            break;
         }

         if(CGame.gameTime > CGame.toCoord(script[script.length - 9], script[script.length - 9 + 1]) || CGame.gameTime > CGame.toCoord(script[offset], script[offset + 1]) && CGame.gameTime < CGame.toCoord(script[offset + 9], script[offset + 9 + 1])) {
            break;
         }

         // When gameTime is before the first entry, the actor is made non-solid and the index
         // stays at 0.
         if(CGame.gameTime < CGame.toCoord(script[offset], script[offset + 1])) {
            --this.scriptIndex;
            if(this.scriptIndex < 0) {
               this.clearFlag(16);
               this.scriptIndex = 0;
               return;
            }
         } else if(CGame.gameTime >= CGame.toCoord(script[offset + 9], script[offset + 9 + 1])) {
            ++this.scriptIndex;
         }
      }

      // Interpolate the position between this entry and the next one.
      if(this.scriptIndex < entryCount - 1) {
         short fromX = CGame.toCoord(script[offset + 4], script[offset + 4 + 1]);
         short fromY = CGame.toCoord(script[offset + 6], script[offset + 6 + 1]);
         short toX = CGame.toCoord(script[offset + 4 + 9], script[offset + 4 + 9 + 1]);
         short toY = CGame.toCoord(script[offset + 6 + 9], script[offset + 6 + 9 + 1]);
         // Span and progress are both counted in frames, at 3 per time unit. For example, times 10
         // and 12 with x going from 40 to 100 and frameCount 33 give a span of 6, a progress of 3
         // and an x of 70.
         int span = (CGame.toCoord(script[offset + 9], script[offset + 9 + 1]) - CGame.toCoord(script[offset], script[offset + 1])) * 3;
         int progress = CGame.frameCount - CGame.toCoord(script[offset], script[offset + 1]) * 3;
         this.attrs[8] = (short)(fromX + (toX - fromX) * progress / span);
         this.attrs[9] = (short)(fromY + progress * (toY - fromY) / span);
      }
   }

   /**
    * Keeps health between 0 and vitals[3] and mana between 0 and vitals[5].
    */
   public final void clampVitals() {
      if(this.vitals[2] < 0) {
         this.vitals[2] = 0;
      } else if(this.vitals[2] > this.vitals[3]) {
         this.vitals[2] = this.vitals[3];
      }

      if(this.vitals[4] < 0) {
         this.vitals[4] = 0;
      } else if(this.vitals[4] > this.vitals[5]) {
         this.vitals[4] = this.vitals[5];
      }

   }

   public final void loadFrame() {
      // Class bit 1 or actor flag 4096, which setFrameRange sets, stops the cursor from advancing.
      // It also stays put without a valid map and action.
      if(!this.hasBuff(1) && !this.hasFlag(4096)) {
         short animIndex = this.attrs[6];
         short action = this.attrs[7];
         if(animIndex >= 0 && action >= 0) {
            TileMap animation = CGame.tileMaps[animIndex];
            if(animation != null) {
               animation.advanceCursor(action, this.frameState);
            }

         }
      }
   }

   /**
    * The current frame total becomes a temporary step for one move along attrs[15], and the old
    * step is restored afterwards. A total of 0 skips the move.
    */
   public final void moveBackward() {
      short distance = (short)this.getFrameTotal();
      if((int)distance != 0) {
         short savedStep = this.vitals[1];
         // With cheatFreeze on, the step is negated, so move goes the other way. For example, a
         // step of -6 in direction 0 raises x by 6.
         if(cheatFreeze) {
            this.vitals[1] = (short)(-distance);
         } else {
            this.vitals[1] = distance;
         }

         this.move(this.attrs[15], 0, 0);
         this.vitals[1] = savedStep;
      }

   }

   /**
    * Copies direction into attrs[15], the direction that move, moveToTarget and moveBackward read.
    */
   public final void syncNextAction() {
      this.attrs[15] = this.direction;
   }
}
