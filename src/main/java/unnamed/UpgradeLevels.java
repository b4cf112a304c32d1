/*
 * Holds five upgrade levels per instance and a shared five-entry unlock table. Cost and bonuses
 * grow linearly with a level, and every index must be 0 to 4.
 */
package unnamed;

public final class UpgradeLevels {

    /**
     * unlockFlags is shared and starts with only entry 0 set. levels are per instance and start at 1.
     */
    public static byte[] unlockFlags = new byte[]{1, 0, 0, 0, 0};
    public byte[] levels = new byte[]{1, 1, 1, 1, 1};

    public static void unlock(final int n) {
        unlockFlags[n] = 1;
    }

    public static boolean isUnlocked(final int n) {
        return unlockFlags[n] == 1;
    }

    public final byte getLevel(final int n) {
        return levels[n];
    }

    public final int getUpgradeCost(final int n) {
        return levels[n] * 200;
    }

    /**
     * Example: level 3 gives {60, 30, 12}, and getUpgradeCost at level 3 is 600.
     */
    public final int[] getBonus(final int n) {
        final int[] array = new int[3];
        array[0] = levels[n] * 20;
        array[1] = levels[n] * 10;
        array[2] = levels[n] << 2;
        return array;
    }

    public final void upgrade(final int n) {
        ++levels[n];
    }
}
