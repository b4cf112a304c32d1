/*
 * Holds fifteen byte cells, each set to -1, and a cursor at 0; static fields hold a shared slot
 * array and a count.
 */
package unnamed;

public final class Slot {
    public short cursor;
    public byte[] cells;
    public static Slot[] slots;
    public static short totalSlots;

    public Slot() {
        cells = new byte[15];
        cursor = 0;
        int i = 0;
        while (i < 15) {
            cells[i] = -1;
            i++;
        }
    }
}
