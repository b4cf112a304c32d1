/*
 * Drives a non-player actor that walks along the level, with behaviour chosen by its entry in
 * CGame.actorTypes. Type 20 wanders and wraps, type 21 only checks for hits, and type 23 patrols
 * toward a point 200 pixels right of the camera, knocks the player back on contact and spawns a
 * group of enemies once. Each think call runs checkHit first and stops if it reports true.
 * attrs[3] selects the behaviour and, through onStateChanged, the frame from animFrames; attrs[8]
 * and attrs[9] hold x and y, and attrs[15] the direction, 0 for decreasing x and 1 for increasing
 * x.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Walker extends Actor {
   /**
    * One start frame per state 0 to 5; state 100 reuses the state-2 entry.
    */
   private static short[][] animFrames = new short[][]{{0}, {1}, {2}, {0}, {0}, {0}};
   /**
    * Polls left before the player can be knocked back again.
    */
   private int cooldown = 0;
   /**
    * Set once a type-23 walker has spawned its group, so spawning and the turn to state 1 happen
    * only once.
    */
   private boolean spawned = false;
   private byte dir = 0;

   @Override
   public final void initState() {
      // vitals[1] is the step onMove adds to x, taken from the frame count and falling back to 2
      // when that is 0.
      this.vitals = new short[14];
      this.vitals[1] = (short)this.getFrameCount();
      this.vitals[6] = 0;
      if(this.vitals[1] == 0) {
         this.vitals[1] = 2;
      }

      // Starts heading toward increasing x with facing 1.
      this.attrs[15] = 1;
      this.attrs[16] = 1;
      this.setState((short)0);
      this.spawned = false;
   }

   @Override
   public final boolean canAct() {
      return false;
   }

   @Override
   public final void paint(Graphics g, int x, int y) {
      boolean flip = true;
      // Nothing is drawn while any of these three flags is set.
      if(!cheatOneHit && !cheatSkipLevel && !cheatShowPath) {
         TileMap anim;
         if((anim = this.getAnimation()) != null) {
            // When attrs[16] exists, a facing of 0 draws flipped; shorter attribute arrays use
            // flag 1 instead.
            if(this.attrs.length > 16) {
               if(this.attrs[16] != 0) {
                  flip = false;
               }
            } else {
               flip = this.hasFlag(1);
            }

            anim.drawFrameSprites(g, this.attrs[7], this.frameState[0], x, y, flip);
            // onHit sets flag 8192, so after it runs the overlay, drawn 50 pixels above, is no
            // longer shown.
            if(!this.hasFlag(8192)) {
               this.drawOverlay(g, x, y - 50);
            }
         }

      }
   }

   @Override
   public final boolean canInteract(Actor hitter, int dmg) {
      return false;
   }

   @Override
   public final byte[][] getFrameData() {
      return null;
   }

   @Override
   public final void onStateChanged() {
      // State 100 keeps the step set by moveToTarget; other states reset it to the frame count of
      // the new animation.
      if(this.attrs[3] == 100) {
         super.setFrame(animFrames[2][0]);
      } else {
         super.setFrame(animFrames[this.attrs[3]][0]);
         this.vitals[1] = (short)this.getFrameCount();
      }

   }

   @Override
   public final boolean think() {
      switch(CGame.actorTypes[this.attrs[0]]) {
      case 20:
         if(this.checkHit()) {
            return false;
         }

         // wrap around when walking off either edge of the level
         if(this.attrs[8] < 0 && this.attrs[15] == 0) {
            // At the left edge the walker turns toward increasing x without moving; past the right
            // edge it jumps back to x 0 and keeps going.
            this.attrs[15] = 1;
            this.attrs[16] = 1;
            this.setState((short)0);
         } else if(this.attrs[8] > CGame.grid.getWidth() && this.attrs[15] == 1) {
            this.attrs[8] = 0;
            this.attrs[15] = 1;
            this.attrs[16] = 1;
            this.setState((short)0);
         }

         switch(this.attrs[3]) {
         case 0:
            if(this.isFrameStart()) {
               // Whenever isFrameStart is true, state 0 randomly moves to walking in state 2 or
               // restarts itself.
               if(GameUtils.randomInt(100) % 3 == 0) {
                  this.setState((short)2);
               } else {
                  this.setState(this.attrs[3]);
               }
            }
            break;
         case 1:
         case 3:
         case 4:
            if(this.isFrameStart()) {
               this.setState((short)0);
            }
            break;
         case 2:
            this.onMove();
            break;
         case 5:
            this.onHit();
            break;
         case 100:
            this.moveToTarget();
            break;
         default:
            break;
         }
         break;
      case 21:
         if(this.checkHit()) {
            return false;
         }
         break;
      case 23:
         short rightBound;
         if(this.checkHit()) {
            return false;
         }

         // Directions 0, 4 and 6 give facing 0, directions 1, 5 and 7 give facing 1, and 2 and 3
         // leave facing as it was.
         switch(this.attrs[15]) {
         case 0:
         case 4:
         case 6:
            this.attrs[16] = 0;
            break;
         case 1:
         case 5:
         case 7:
            this.attrs[16] = 1;
         case 2:
         case 3:
         default:
            break;
         }

         // Patrol point 200 pixels right of the camera's x.
         rightBound = (short)(CGame.cameraX + 200);
         if(this.cooldown > 0) {
            --this.cooldown;
         }

         // knock the player back on contact
         short[] hitRect = this.getHitRect();
         short[] playerRect = CGame.player == null ? null : CGame.player.getBoundsRect();
         // The hit rectangle must be non-empty, the player must report canAct and lack flag 8192,
         // and the cooldown must be over; the player then gets state getRange() + 11 and the
         // walker waits 15 polls.
         if(CGame.player != null && hitRect[0] < hitRect[2] && hitRect[1] < hitRect[3] && GameUtils.rectsOverlap(playerRect, hitRect) && !CGame.player.hasFlag(8192) && CGame.player.canAct() && this.cooldown == 0) {
            CGame.player.direction = isGreater((int)CGame.player.attrs[8], (int)this.attrs[8]);
            CGame.player.setState((short)(this.getRange() + 11));
            CGame.player.canInteract(this, 100);
            this.cooldown = 15;
         }

         switch(this.attrs[3]) {
         case 0:
            // Turns toward the patrol point: right of it while heading right switches to 0, left
            // of it while heading left switches to 1.
            if(this.attrs[8] > rightBound && this.attrs[15] == 1) {
               this.attrs[15] = 0;
            } else if(this.attrs[8] < rightBound && this.attrs[15] == 0) {
               this.attrs[15] = 1;
            }

            if(this.isFrameStart()) {
               this.setState((short)2);
            }
            break;
         case 3:
         case 4:
            if(this.isFrameStart()) {
               this.setState((short)0);
            }
            break;
         case 1:
            if(this.isAnimationEnd() && !this.spawned) {
               boolean ok;
               spawnGroup: {
                  if(this.attrs.length > 18) {
                     short groupId = this.attrs[17];
                     short count = this.attrs[18];
                     // Needs a group id of 0 or more in attrs[17] and a positive count in
                     // attrs[18]; otherwise spawned stays false and the check repeats at the next
                     // animation end.
                     if(groupId >= 0 && count > 0) {
                        Actor template = CGame.getActor(groupId);

                        for(int i = 0; i < count; ++i) {
                           Actor obj = CGame.spawnActor(template, false);
                           if(obj instanceof Enemy) {
                              Enemy e = (Enemy)obj;
                              // Scatters spawns around the walker: x moved by randomInt(50) minus
                              // 25, y raised by randomInt(12) plus 4.
                              int spawnX = this.attrs[8] + GameUtils.randomInt(50) - 25;
                              int spawnY = this.attrs[9] - GameUtils.randomInt(12) - 4;
                              e.direction = this.attrs[15];
                              e.facing = this.attrs[16];
                              e.setPosition((short)spawnX, (short)spawnY);
                              e.clearFlag(8192);
                              e.addFlag(16);
                              e.addFlag(8);
                              e.setState((short)1);
                              // Every spawned enemy except the last is passed to
                              // StatTracker.tally.
                              if(i != count - 1) {
                                 StatTracker.tally(e);
                              }
                           }
                        }

                        ok = true;
                        break spawnGroup;
                     }
                  }

                  ok = false;
               }

               this.spawned = ok;
            }

            this.onIdleState();
            break;
         case 2:
            this.onMove();
            // Within 30 pixels of the patrol point it stops to spawn, but only if it has not
            // spawned yet.
            if(Math.abs(this.attrs[8] - rightBound) < 30 && !this.spawned) {
               this.setState((short)1);
            }

            // Walking off either end in its own direction sends it to state 5, handled by onHit.
            if(this.attrs[8] < 0 && this.attrs[15] == 0 || this.attrs[8] > CGame.grid.getWidth() && this.attrs[15] == 1) {
               this.setState((short)5);
            }
            break;
         case 5:
            this.onHit();
            break;
         case 100:
            this.moveToTarget();
            break;
         default:
            break;
         }
      }

      return false;
   }

   @Override
   public final void onMove() {
      // Guards the step, since a zero step would leave the walker standing still.
      if(this.vitals[1] == 0) {
         this.vitals[1] = 2;
      }

      if(this.attrs[15] == 0) {
         this.attrs[8] -= this.vitals[1];
      } else if(this.attrs[15] == 1) {
         this.attrs[8] += this.vitals[1];
      }

   }

   @Override
   public final void onHit() {
      // When isFrameStart is true, sets flag 8192 and clears 16 and 8, the reverse of the flags
      // given to enemies spawned in think.
      if(this.isFrameStart()) {
         this.addFlag(8192);
         this.clearFlag(16);
         this.clearFlag(8);
      }

   }

   @Override
   public final void moveToTarget() {
      this.dir = 1;
      // Closes the horizontal gap first and only then the vertical one; dir 1 and 0 move along x,
      // 3 and 2 along y.
      if(this.attrs[8] < this.targetX) {
         this.dir = 1;
      } else if(this.attrs[8] > this.targetX) {
         this.dir = 0;
      } else if(this.attrs[9] < this.targetY) {
         this.dir = 3;
      } else if(this.attrs[9] > this.targetY) {
         this.dir = 2;
      }

      if(this.dir != this.attrs[15]) {
         this.setNextAction((short)this.dir);
      }

      this.facing = this.isRightward((short)this.dir);
      this.syncFacing();
      // Fixed step of 8 while heading for a target.
      this.vitals[1] = 8;
      if(!this.move(this.attrs[15], 0, 0)) {
         ++this.stuckTicks;
      }

      // snap onto the target instead of overshooting it
      switch(this.attrs[15]) {
      // Example: x 116, target 120, heading 1, a nextX of 124 sets the position to exactly 120.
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
      }

      // Gives up after four failed moves or stops on arrival; flag 2048 is cleared before
      // spawnCount drops, so each setting of the flag lowers it once.
      if(this.stuckTicks >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
         this.setState((short)1);
         this.setNextAction(this.idleState);
         this.facing = this.isRightward(this.idleState);
         this.syncFacing();
         if(this.hasFlag(2048)) {
            this.clearFlag(2048);
            --spawnCount;
         }
      }

   }

   @Override
   public final void onIdleState() {
      // When isFrameStart is true, walking resumes in state 2.
      if(this.isFrameStart()) {
         this.setState((short)2);
      }

   }
}
