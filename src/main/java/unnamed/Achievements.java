/*
 * Adds a reported value to the player's achievement progress counters or keeps the larger value,
 * depending on the counter type, and reports whether a tracked maximum rose.
 */
package unnamed;

import game.CGame;

// 成就系统
public final class Achievements {

   static {
      // achievement texts: title|description||reward
      String[] names = {
         "小试牛刀|此存档游戏时间累积达到25分钟，奖励50能量管。||+50能量管",
         "忍者|此存档游戏时间累积达到2个小时，奖励200个能量管增加1点移动。||+1点移动，+200能量管",
         "电光火石|30秒内结束任意关卡，增加1点移动。||+1点移动",
         "披萨杀手|吃了超过10个披萨，奖励100点生命值上限和50点能量上限||+100生命上限，+50能量上限",
         "披萨迷|吃了超过100个披萨，减少所有技能冷却时间5秒。||减少技能冷却3秒",
         "强力龟|攻击力累积达到150，奖励5点暴击。||+5点暴击",
         "磐石龟|防御力累积达到100，奖励150点生命值上限。||+150点能量上限",
         "迅捷龟|能量（总值）曾经超过180减少所有技能冷却时间4秒。||减少所有技能冷却时间4秒  ",
         "连击达人|连击数达到300以上,增加掉落披萨和能量管的可能性百分之十。||+幸运10点"};
   }

   /**
    * Types 1 and 2 store value only when it beats the stored one, and only then return true. For
    * example, stored 40 with value 55 stores 55 and returns true, while value 40 returns false.
    * Types 0 and 4 add value, type 3 keeps the larger value silently, and any other type changes
    * nothing; all of these return false.
    */
   public static boolean applyProgress(byte type, int value) {
      switch(type) {
      case 0:
         CGame.player.achievementProgress[type] += value;
         break;
      case 1:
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
         // There is no break here, so type 4 falls into default and returns false after adding.
         CGame.player.achievementProgress[type] += value;
      default:
         return false;
      }
      return false;
   }

}
