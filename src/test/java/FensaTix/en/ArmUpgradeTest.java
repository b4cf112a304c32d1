/*
 * Drives the arm upgrade screen. With too few coins, the coin purchase is offered and refused.
 * With enough coins, an upgrade spends them and is saved. A locked arm sends the player to its
 * shop page, whose purchase is also refused. buyRefused bundles the accept-and-confirm taps that
 * both refusals use.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.read;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.Camera;
import unnamed.StatsReporter;
import unnamed.UpgradeLevels;

@RunWith(GameRunner.class)
public class ArmUpgradeTest {

	/** Yes on the purchase dialog; the stand-in refuses; the failure confirmed. */
	static void buyRefused() {
		// Accepts, waits two frames for the payment answer, then confirms the failure notice.
		tap(140, 152);
		frames(2);
		tap(140, 152);
		frames(1);
	}

	@Test
	public void tooFewCoinsOfferCoinsRefusedEnoughCoinsUpgradeAndSaveALockedArmOffersTheShop() throws Exception {
		AppDriver.toLevelSelect();
		tap(128, 35);
		// Two taps open the upgrade screen, state 14.
		tap(128, 35);
		assertEquals(14, Camera.screenState);

		// No coins: the coin purchase (item 3) is offered, and the stand-in refuses it.
		tap(306, 183);
		frames(1);
		tapSlot(11, 3);
		assertEquals(21, CGame.gameState);
		buyRefused();
		assertEquals(17, CGame.gameState);
		assertEquals(14, Camera.screenState);
		assertEquals(0, CGame.player.rageTotal);
		assertEquals(1, CGame.player.arms.getLevel(0));

		// Precondition: 600 coins, as levels pay them. Level 1 to 2 costs 200.
		CGame.player.addRageDirect(600);
		tap(306, 183);
		// 600 - 200 = 400 coins are left, and arm 1 goes from level 1 to 2.
		assertEquals(400, CGame.player.rageTotal);
		assertEquals(2, CGame.player.arms.getLevel(0));
		// Loading slot 1 again shows that both the level and the coins were saved.
		StatsReporter.load("LT_GDZW_ROL", 1);
		assertEquals(2, StatsReporter.slots[0].arms.getLevel(0));
		assertEquals(400, StatsReporter.slots[0].rageTotal);

		// Arm 2 is locked: the shop opens on its page, and its purchase (item 7) is refused.
		tap(137, 47);
		tap(306, 183);
		frames(1);
		tapSlot(11, 3);
		frames(1);
		assertEquals(10, Camera.screenState);
		// Screen 10 is the shop, and its sub-state 1 is the arm page.
		assertEquals(1, (byte) (Byte) read(Camera.class, "subState"));
		// Key code 5, sent straight to the game, opens the page's purchase dialog, state 21.
		AppDriver.game.keyPressed(5);
		frames(1);
		assertEquals(21, CGame.gameState);
		buyRefused();
		assertEquals(17, CGame.gameState);
		assertFalse(UpgradeLevels.isUnlocked(1));
	}
}
