/*
 * Buys shop items 3 to 10 with payment answering paid and checks each grant: 2000 coins for item
 * 3, one count each for items 4 and 5, three hero levels for item 6, and the unlock of upgrades 1
 * to 4 for items 7 to 10. It then checks the already-bought notice for item 4 and the level-cap
 * text once item 6's count reaches 99.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.joymeng.PaymentSdkV2.PaymentJoy;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.DialogScreen;
import unnamed.GiftCounter;
import unnamed.UpgradeLevels;

@RunWith(GameRunner.class)
public class PurchaseGrantsTest {

	/** Opens purchase item in the shop; with a dialog the purchase is confirmed, paid and closed. */
	private static void buy(int item) {
		// setScreen opens the item's dialog directly without touching the shop buttons, and both
		// taps land at the same point.
		DialogScreen.screen.setScreen((byte) item);
		frames(1);
		tap(140, 152);
		frames(1);
		tap(140, 152);
		assertEquals(17, CGame.gameState);
	}

	@Test
	public void eachPaidItemGrantsWhatItNamesAndABoughtItemOnlyGivesANotice() {
		LevelDriver.enterLevel1();
		tap(368, 38);
		PaymentJoy.answerWith(1);
		int coins = CGame.player.rageTotal;
		buy(3);
		assertEquals(coins + 2000, CGame.player.rageTotal);
		buy(4);
		buy(5);
		assertEquals(1, GiftCounter.counts[4]);
		assertEquals(1, GiftCounter.counts[5]);
		int level = CGame.player.vitals[0];
		buy(6);
		assertEquals(3, GiftCounter.counts[6]);
		// Item 6 adds 3 to its count and raises vitals[0] by the same 3.
		assertEquals(level + 3, CGame.player.vitals[0]);
		for (int item = 7; item <= 10; item++) {
			// Items map to upgrades through item - 6. For example, item 9 unlocks upgrade 3.
			assertFalse(UpgradeLevels.isUnlocked(item - 6));
			buy(item);
			assertEquals(1, GiftCounter.counts[item]);
			assertTrue(UpgradeLevels.isUnlocked(item - 6));
		}
		// Bought already: a notice, no charge; a touch returns to the shop.
		DialogScreen.screen.setScreen((byte) 4);
		frames(1);
		assertEquals("已经购买！", DialogScreen.text);
		tap(200, 120);
		frames(1);
		assertEquals(17, CGame.gameState);
		// Level +3 may be bought again until its count reaches 99: then the level cap is named.
		buy(6);
		// The second purchase takes the count from 3 to 6, so item 6 is never refused as bought.
		assertEquals(6, GiftCounter.counts[6]);
		GiftCounter.counts[6] = 99;
		DialogScreen.screen.setScreen((byte) 6);
		frames(1);
		assertEquals("主角等级已达上限!", DialogScreen.text);
	}
}
