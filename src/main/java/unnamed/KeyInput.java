/*
 * Turns raw key codes into bit masks and keeps per-poll key state: which bits are held, which are
 * newly pressed, and a one-poll mask for a repeated press. poll takes its input from a replay
 * script while replaying is set, otherwise from the oldest entry of a six-slot key queue,
 * otherwise from the live pressed mask. hasNewPress, isHeld and wasPressed only read what the
 * latest poll left, so poll must run first in each frame.
 */
package unnamed;

import game.CGame;

import java.util.Vector;

public final class KeyInput {
   /**
    * Live key mask, read by poll only when the queue is empty and no replay is running.
    */
   public static int pressed = 0;
   public static boolean replaying = false;
   private static int heldKeys = 0;
   private static int newKeys = 0;
   /**
    * Set for one poll when the same new press repeats within 10 polls of the previous one; cleared
    * at the next poll without a new press.
    */
   private static int releasedKeys = 0;
   private static int lastKeys = 0;
   private static int holdFrames = 0;
   private static int queueTail = 0;
   private static int queueHead = 0;
   private static int[] keyQueue = new int[6];
   private static Vector replayLog = new Vector();

   /**
    * Digit, star and pound keys arrive as their character values (48 to 57, 42, 35); keys 2, 8, 4,
    * 6 and 5 share their bits with codes 1 to 5, and unknown codes give 0 so they never register.
    */
   public static int keyToMask(int keyCode) {
      int mask;
      switch(keyCode) {
      case -1:
         mask = 524288;
         break;
      case 1:
      case 50:
         mask = 1;
         break;
      case 2:
      case 56:
         mask = 2;
         break;
      case 3:
      case 52:
         mask = 4;
         break;
      case 4:
      case 54:
         mask = 8;
         break;
      case 5:
      case 53:
         mask = 262144;
         break;
      case 6:
         mask = 65536;
         break;
      case 7:
         mask = 131072;
         break;
      case 35:
         mask = 32768;
         break;
      case 42:
         mask = 16384;
         break;
      case 48:
         mask = 16;
         break;
      case 49:
         mask = 32;
         break;
      case 51:
         mask = 128;
         break;
      case 55:
         mask = 2048;
         break;
      case 57:
         mask = 8192;
         break;
      default:
         mask = 0;
      }

      return mask;
   }

   /**
    * Leaves lastKeys, the replay log and the replaying flag untouched.
    */
   public static void reset() {
      heldKeys = 0;
      newKeys = 0;
      releasedKeys = 0;
      holdFrames = 0;
      pressed = 0;

      for(int i = 0; i < 6; ++i) {
         keyQueue[i] = 0;
      }

      queueHead = 0;
      queueTail = 0;
   }

   /**
    * Appends to any steps still waiting; values must come in groups of four as poll reads them.
    */
   public static void startReplay(int[] steps) {
      replaying = true;

      for(int i = 0; i < steps.length; ++i) {
         replayLog.addElement(String.valueOf(steps[i]));
      }

   }

   public static boolean hasNewPress() {
      return newKeys != 0;
   }

   /**
    * Six slots hold at most five keys because one slot stays empty to tell full from empty, e.g.
    * head 0 and tail 5 is full, and a key offered then is dropped with false.
    */
   public static boolean queueKey(int key) {
      boolean ok;
      // ring buffer is full when the tail would catch up with the head
      if((queueTail + 1) % 6 == queueHead) {
         ok = false;
      } else {
         keyQueue[queueTail] = key;
         queueTail = (queueTail + 1) % 6;
         ok = true;
      }

      return ok;
   }

   public static void poll() {
      if(replaying) {
         if(replayLog.size() == 0) {
            replaying = false;
            // When the script runs out during state 8, that state is entered again through
            // setState.
            if(CGame.gameState == 8) {
               CGame.setState(CGame.gameState);
            }

            return;
         }

         // each replay step takes four entries: button, mode, remaining frames, repeat count
         String durationText = (String)replayLog.elementAt(2);
         int mode = Integer.parseInt((String)replayLog.elementAt(1));
         int dur = Integer.parseInt(durationText);
         int repeat = Integer.parseInt((String)replayLog.elementAt(3));
         String buttonText = (String)replayLog.elementAt(0);
         int button = Integer.parseInt(buttonText);
         int mask;
         // Button n maps to the mask of digit key n, 10 to the star mask and 11 to the pound mask;
         // any other number sets every bit.
         switch(button) {
         case 0:
            mask = 16;
            break;
         case 1:
            mask = 32;
            break;
         case 2:
            mask = 1;
            break;
         case 3:
            mask = 128;
            break;
         case 4:
            mask = 4;
            break;
         case 5:
            mask = 262144;
            break;
         case 6:
            mask = 8;
            break;
         case 7:
            mask = 2048;
            break;
         case 8:
            mask = 2;
            break;
         case 9:
            mask = 8192;
            break;
         case 10:
            mask = 16384;
            break;
         case 11:
            mask = 32768;
            break;
         default:
            mask = -1;
         }

         // Clearing these bits first makes the press count as new this poll even if the button was
         // already held.
         if(mode == 2) {
            heldKeys &= ~mask;
         }

         // Example: step 0, 1, 2, 0 presses button 0 for two polls (count 2, then 1); on the third
         // poll the count is 0, the step is removed and no keys are held. While repeat is above 0,
         // each zero-count poll instead clears all input and lowers repeat.
         if(dur == 0) {
            mask &= ~mask;
            if(repeat > 0) {
               reset();
               replayLog.removeElementAt(3);
               replayLog.insertElementAt(String.valueOf(repeat - 1), 3);
               return;
            }

            replayLog.removeElementAt(3);
            replayLog.removeElementAt(2);
            replayLog.removeElementAt(1);
            replayLog.removeElementAt(0);
         } else if(dur > 0) {
            replayLog.removeElementAt(2);
            replayLog.insertElementAt(String.valueOf(dur - 1), 2);
         }

         newKeys = mask & ~heldKeys;
         heldKeys = mask;
      } else {
         int keys;
         if(queueTail == queueHead) {
            keys = pressed;
         } else {
            keys = keyQueue[queueHead];
            queueHead = (queueHead + 1) % 6;
         }

         newKeys = keys & ~heldKeys;
         heldKeys = keys;
      }

      ++holdFrames;
      if(newKeys != 0) {
         // The same new mask seen again before 10 polls have passed counts as a double press.
         if(lastKeys != 0 && holdFrames < 10 && lastKeys == newKeys) {
            releasedKeys = newKeys;
            lastKeys = 0;
         } else {
            holdFrames = 0;
            releasedKeys = 0;
            lastKeys = newKeys;
         }
      } else if(releasedKeys != 0) {
         releasedKeys = 0;
      }

   }

   public static boolean isHeld(int mask) {
      return (heldKeys & mask) != 0;
   }

   public static boolean wasPressed(int mask) {
      // A zero mask asks whether nothing new was pressed; otherwise any overlapping new bit
      // counts.
      return mask == 0 && newKeys == 0 || (newKeys & mask) != 0;
   }
}
