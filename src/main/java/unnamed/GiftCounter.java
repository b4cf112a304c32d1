/*
 * Holds gift counters and a status lookup per gift index; StatsReporter writes counts and maxValue
 * into the shared save record and reads them back.
 */
package unnamed;

public final class GiftCounter {

   public static int[] order = new int[]{0, 1, 10, 6, 8, 7, 9, 2, 3, 4, 5};

   public static int maxValue = 9999;
   public static int[] counts = new int[11];

   /**
    * For indexes 1, 3 to 5 and 7 to 10, returns 1 only when the count is exactly 1. Index 6
    * returns 1 from 99 up, indexes 0 and 2 always return 0, and unknown indexes return -1.
    */
   public static byte getStatus(byte index) {
      byte status = 1;
      switch(index) {
      case 0:
         status = 0;
         break;
      case 1:
      case 3:
      case 4:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
         if(counts[index] != 1) {
            status = 0;
         }
         break;
      case 2:
         status = 0;
         break;
      case 6:
         if(counts[index] < 99) {
            status = 0;
         }
         break;
      default:
         status = -1;
      }

      return status;
   }
}
