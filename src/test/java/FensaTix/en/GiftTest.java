/*
 * Calls the payment SDK's gift entry points directly. It checks that gifts raise
 * GiftCounter.maxValue, that a type-1 gift adds gift_count coins to the hero, and that both values
 * survive a reload of slot 1.
 */
package FensaTix.en;

import static org.junit.Assert.assertEquals;

import com.cn.quademex.plugin.cz.Gift;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.GiftCounter;
import unnamed.StatsReporter;

@RunWith(GameRunner.class)
public class GiftTest {

	@Test
	public void theSdksGiftsRaiseTheSavedCountAndGiveTheHeroSmallGoldCoins() {
		AppDriver.newGame();
		// The payment SDK's side: gifts counted, then a gift of type 1 (small gold coins) given.
		int count = GiftCounter.maxValue;
		Gift.giveGift(5);
		assertEquals(count + 5, GiftCounter.maxValue);
		Gift.gift_count = 300;
		Gift gift = new Gift();
		assertEquals("小金币", gift.getGiftType());
		gift.addGift(1);
		assertEquals(300, CGame.player.rageTotal);
		// Both were saved: the records read back hold them.
		GiftCounter.maxValue = 0;
		StatsReporter.load("LT_GDZW_PUB", 1);
		StatsReporter.load("LT_GDZW_ROL", 1);
		assertEquals(count + 5, GiftCounter.maxValue);
		assertEquals(300, StatsReporter.slots[0].rageTotal);
	}
}
