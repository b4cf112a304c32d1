/*
 * Pays for the activation offered when level 2 is opened and checks its grants: items 1 and 8
 * counted, upgrade 2 unlocked and 1500 coins. It then checks that level 2 leads to the arm pick
 * (screenState 11). After a restart it passes the music prompt and the title, picks the saved slot
 * and checks the same grants again.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.joymeng.PaymentSdkV2.PaymentJoy;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.Camera;
import unnamed.GiftCounter;
import unnamed.UpgradeLevels;

@RunWith(GameRunner.class)
public class PurchasePaidTest {

	@Test
	public void aPaidActivationGrantsTheFullGameSavesItAndOpensLevelTwo() {
		AppDriver.toLevelSelect();
		// Level 1 cleared: level 2 opens behind the activation of the full game.
		CGame.levelUnlocked[1] = true;
		tap(80, 154);
		tap(80, 154);
		assertEquals(21, CGame.gameState);
		// The test's own call makes the billing stand-in pay; the panel is touched twice.
		PaymentJoy.answerWith(1);
		tap(200, 170);
		tap(200, 170);
		frames(1);
		// One frame after the second panel touch is enough for the paid answer to be counted.
		assertEquals(1, GiftCounter.counts[1]);
		assertEquals(1, GiftCounter.counts[8]);
		assertTrue(UpgradeLevels.isUnlocked(2));
		assertEquals(1500, CGame.player.rageTotal);
		tap(200, 170);
		assertEquals(17, CGame.gameState);
		frames(2);
		assertEquals(17, CGame.gameState);
		// Level 2 now leads to the arm pick before it starts.
		tap(80, 154);
		tap(80, 154);
		assertEquals(11, Camera.screenState);

		// Saved: after a restart the slot continues with it.
		AppDriver.restart(45);
		// 110,130 answers the music prompt with Yes, as in TitleMenuTest. The next taps start the
		// game and choose the slot.
		tap(110, 130);
		frames(30);
		tap(93, 178);
		frames(20);
		tapSlot(9, 2);
		frames(1);
		assertEquals(1, GiftCounter.counts[1]);
		assertTrue(UpgradeLevels.isUnlocked(2));
		assertEquals(1500, CGame.player.rageTotal);
	}
}
