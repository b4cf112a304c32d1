package unnamed;

import game.CGame;

// 成就系统
public final class Achievements {

   /**
    * Updates one achievement progress counter. Save and load treat achievementProgress as exactly
    * five ints. Only types 1 and 2 can return true, and only when they store a new, strictly
    * higher value.
    */
   public static boolean applyProgress(byte type, int value) {
      switch(type) {
      case 0:
         // Type 0 accumulates. refreshLabels reads index 0 of a saved slot as play time for the
         // slot label.
         CGame.player.achievementProgress[type] += value;
         break;
      case 1:
         // Type 1 keeps the maximum seen. An equal or lower value leaves it unchanged and returns
         // false.
         if(value <= CGame.player.achievementProgress[type]) {
            return false;
         }

         CGame.player.achievementProgress[type] = value;
         return true;
      case 2:
         if(CGame.player.achievementProgress[type] >= value) {
            return false;
         }

         CGame.player.achievementProgress[type] = value;
         return true;
      case 3:
         if(value > CGame.player.achievementProgress[type]) {
            CGame.player.achievementProgress[type] = value;
            return false;
         }

         return false;
      case 4:
         CGame.player.achievementProgress[type] += value;
      default:
         return false;
      }
      return false;
   }

}
