/*
 * Static counters for a stage objective: tally counts Enemy or Shooter actors and, separately,
 * actors with flag 0x200.
 */
package unnamed;

/**
 * 统计追踪器
 * 用于追踪关卡目标的各类统计
 */
public final class StatTracker {
    public static short enemyTally;
    public static short flaggedTally;
    public static boolean pendingFlag;
    public static short target;
    public static boolean singleEnemy;

    /**
     * 统计指定 Actor 对目标的贡献
     */
    public static void tally(Actor actor) {
        if (actor instanceof Enemy || actor instanceof Shooter) {
            enemyTally++;
        }
        if (actor.hasFlag(0x200)) {
            flaggedTally++;
        }
    }
}
