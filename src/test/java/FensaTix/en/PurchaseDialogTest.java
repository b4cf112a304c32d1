/*
 * Covers cancelling the activation dialog. Before a charge starts, a tap on the upper strip
 * returns to the level select. After PaymentJoy.answerWith(3), neither the strip nor the back key
 * leaves the dialog and ShopScreen's paying flag stays set, until a later PaymentResult(1, null)
 * grants item 1.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.key;
import static FensaTix.en.AppDriver.read;
import static FensaTix.en.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.joymeng.PaymentSdkV2.PaymentJoy;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.GiftCounter;
import unnamed.ShopScreen;

@RunWith(GameRunner.class)
public class PurchaseDialogTest {

	@Test
	public void cancelClosesTheDialogBeforePayingAndIsIgnoredWhileTheChargeIsInFlight() throws Exception {
		AppDriver.toLevelSelect();
		CGame.levelUnlocked[1] = true;
		tap(80, 154);
		tap(80, 154);
		// The activation panel's upper strip cancels: the level select, which does not reopen it.
		tap(200, 90);
		assertEquals(17, CGame.gameState);
		// Two more frames still at state 17 show the dialog does not reopen by itself.
		frames(2);
		assertEquals(17, CGame.gameState);
		tap(80, 154);
		tap(80, 154);
		// The payment SDK has not answered yet: neither the strip nor the back key cancels.
		PaymentJoy.answerWith(3);
		tap(200, 170);
		tap(200, 170);
		tap(200, 90);
		key(KeyEvent.KEYCODE_BACK);
		frames(2);
		assertEquals(21, CGame.gameState);
		assertTrue((Boolean) read(ShopScreen.class, "paying"));
		// Its late answer is taken: paid, granted.
		CGame.billing.PaymentResult(1, null);
		frames(1);
		assertEquals(1, GiftCounter.counts[1]);
	}
}
