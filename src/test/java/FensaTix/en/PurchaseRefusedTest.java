/*
 * Buys from the shop in level 1 while payment answers unpaid. It checks that the dialog shows
 * ShopScreen's failure message and that a second tap returns to shop screen 10. Coins and every
 * GiftCounter count must stay as they were.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.read;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.Camera;
import unnamed.GiftCounter;
import unnamed.ShopScreen;

@RunWith(GameRunner.class)
public class PurchaseRefusedTest {

	@Test
	public void theStandInRefusesTheShopsCoinsTheDialogSaysSoAndReturnsWithNothingGranted() throws Exception {
		LevelDriver.enterLevel1();
		int coins = CGame.player.rageTotal;
		tap(368, 38);
		tapSlot(10, 9);
		tapSlot(10, 9);
		frames(1);
		assertEquals(21, CGame.gameState);
		// Yes: the charge goes to the billing stand-in, which answers unpaid.
		tap(140, 152);
		frames(2);
		assertEquals("购买失败!", read(ShopScreen.class, "message"));
		tap(140, 152);
		frames(1);
		assertEquals(17, CGame.gameState);
		assertEquals(10, Camera.screenState);
		assertEquals(coins, CGame.player.rageTotal);
		// The array is compared with 11 zeros, so every item count must still be 0.
		assertArrayEquals(new int[11], GiftCounter.counts);
	}
}
