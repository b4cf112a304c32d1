/*
 * Drives an actor through three states. It stays idle until the player's hit box overlaps it, then
 * loses 20 of the 80 points in vitals[2] at each frame start, then releases a one-time drop of a
 * missile and chasers. initState takes both the starting state and a frame column from attrs[7],
 * and onStateChanged turns state and column into a frame through frameTable. The spawned flag set
 * by onHit blocks further drops and makes canAct return false.
 */
package unnamed;

import game.CGame;

public final class Boss extends Actor {

   /**
    * Rows are states 0 to 2 and columns are frameIndex. An attrs[7] of 0 to 5 picks both; for
    * example, 4 gives state 1, column 1, frame 4.
    */
   private static short[][] frameTable = new short[][]{{(short)0, (short)3}, {(short)1, (short)4}, {(short)2, (short)5}};
   private int frameIndex;
   private boolean spawned;
   private boolean needsSpeedSync = true;

   @Override
   public final void initState() {
      this.vitals = new short[14];
      // Four hurts of 20 in onHurt take vitals[2] from 80 to 0 and trigger state 2.
      this.vitals[2] = 80;
      this.vitals[3] = 80;
      short state = (short)(this.attrs[7] % 3);
      // onStateChanged reads frameIndex, so it must hold the column before any state change.
      this.frameIndex = this.attrs[7] / 3;
      this.setState(state);
      this.addFlag(16);
      this.addFlag(8);
   }

   @Override
   public final boolean canAct() {
      return !this.spawned && this.attrs[3] != 6 && this.attrs[3] != 8 && !this.hasFlag(8192);
   }

   @Override
   public final boolean canInteract(Actor other, int value) {
      return this.attrs[3] != 6 && this.attrs[3] != 8;
   }

   public final boolean hitsAt(Actor other, int x, int y) {
      boolean hit = false;
      // Only a SaveStream can register a hit; for any other actor the result is false.
      if(other instanceof SaveStream) {
         short[] bounds = CGame.player.getBoundsRect();
         short[] boundsCopy = new short[4];
         System.arraycopy(bounds, 0, boundsCopy, 0, bounds.length);
         if(CGame.player.attrs[15] != CGame.player.speed && !this.needsSpeedSync && !(other instanceof SaveStream)) {
            this.needsSpeedSync = true;
         } else if(GameUtils.isInsideRect(x, y - 10, this.getBoundsRect())) {
            // While needsSpeedSync is set, a hit copies the player's attrs[15] into its speed and
            // clears the flag.
            if(this.needsSpeedSync) {
               CGame.player.speed = CGame.player.attrs[15];
               this.needsSpeedSync = false;
            }

            hit = true;
         }
      }

      return hit;
   }

   @Override
   public final byte[][] getFrameData() {
      return null;
   }

   @Override
   public final void onHurt() {
      // Damage lands only at a frame start, so staying in state 1 costs 20 per frame start rather
      // than on every think call.
      if(this.isFrameStart()) {
         this.vitals[2] = (short)(this.vitals[2] - 20);
         if(this.vitals[2] <= 0) {
            this.setState((short) 2);
         }
      }

   }

   @Override
   public final void onStateChanged() {
      short state = this.attrs[3];
      super.setFrame(frameTable[state][this.frameIndex]);
   }

   @Override
   public final boolean think() {
      // When checkHit returns true, no state handler runs on this call.
      if(!this.checkHit()) {
         switch(this.attrs[3]) {
         case 0:
            this.onIdleState();
            break;
         case 1:
            this.onHurt();
            break;
         case 2:
            this.onHit();
         }
      }

      return false;
   }

   @Override
   public final void onHit() {
      // The spawned guard limits the drop to one time, and isFrameStart holds it until a frame
      // begins.
      if(!this.spawned && this.isFrameStart()) {
         // Starts at -1 with nothing placed. The first chaser therefore sits at x + 0, or at x + 4
         // when the missile branch counted, and each further chaser adds 4.
         int offset = -1;
         if(GameUtils.chance100(CGame.player.vitals[32] + this.attrs[18])) {
            Actor prototype = CGame.getActor(CGame.missileTemplate);
            if(prototype instanceof Missile && this.attrs[17] >= 0) {
               Missile missile = (Missile)CGame.spawnActor(prototype, false);
               if(missile != null) {
                  missile.setPosition((short)this.attrs[8], this.attrs[9]);
                  missile.attrs[7] = GameDataLoader.thirdSkillStats[0][0];
                  missile.vitals[14] = 0;
                  missile.vitals[15] = 0;
                  EntityList.missiles.addElement(missile);
               }

               // This counts even when spawnActor returned null, as long as the prototype is a
               // Missile.
               ++offset;
            }
         }

         if(GameUtils.chance100(this.attrs[20]) && this.attrs[19] >= 0) {
            // For example, with count 3 and no missile, chasers land at x + 0, x + 4 and x + 8 on
            // this actor's y.
            short count = this.attrs[19];

            for(int i = 0; i < count; ++i) {
               Actor chaserPrototype = CGame.getActor(CGame.chaserTemplate);
               if(chaserPrototype instanceof ChaserSprite) {
                  ++offset;
                  ChaserSprite chaser = (ChaserSprite)CGame.spawnActor(chaserPrototype, false);
                  if(chaser != null) {
                     chaser.setPosition((short)(this.attrs[8] + (offset << 2)), this.attrs[9]);
                     chaser.setCountdown(10);
                     EntityList.missiles.addElement(chaser);
                  }
               }
            }
         }

         // After the drop, flags 16 and 8 from initState are removed and 16384 is added; canAct
         // returns false from here on.
         this.spawned = true;
         this.clearFlag(16);
         this.clearFlag(8);
         this.addFlag(16384);
      }

   }

   @Override
   public final void onIdleState() {
      short[] playerRect = CGame.player.getHitRect();
      short[] playerBox = new short[4];
      System.arraycopy(playerRect, 0, playerBox, 0, playerRect.length);
      if(!GameUtils.isEmptyRect(playerBox)) {
         // Both deltas are this actor's position minus the player's, taken from attrs[8] and
         // attrs[9].
         int dx = this.attrs[8] - CGame.player.attrs[8];
         int dy = this.attrs[9] - CGame.player.attrs[9];
         short[] ownRect = this.getHitRect();
         short[] ownBox = new short[4];
         System.arraycopy(ownRect, 0, ownBox, 0, ownRect.length);
         // Entering state 1 requires overlapping hit boxes and dy between -3 and 11.
         if(GameUtils.rectsOverlap(ownBox, playerBox) && dy < 12 && dy > -4) {
            this.setState((short) 1);
         }

         short facing = CGame.player.attrs[16];
         // Sets facingPrompt only if it is still false and |dy| is under 5. The facing must also
         // match: facing 0 with dx from -15 to -5, or facing 1 with dx from 5 to 15. For example,
         // this x 100, player x 110 and facing 0 give dx -10 and set it.
         if(Math.abs(dy) < 5 && !SaveStream.facingPrompt && (facing == 0 && dx < -4 && dx > -16 || facing == 1 && dx > 4 && dx < 16)) {
            SaveStream.facingPrompt = true;
         }
      }

   }

}
