/*
 * Opens level 3, which asks for an arm first. Declining the unowned arm's purchase returns to the
 * menu, a paid purchase makes the arm owned, and picking it then starts level 3 with that arm.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertEquals;

import com.joymeng.PaymentSdkV2.PaymentJoy;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.Camera;

@RunWith(GameRunner.class)
public class ArmPickTest {

	@Test
	public void anUnownedArmOpensItsPurchaseAnOwnedOneGoesIntoTheLevel() {
		AppDriver.toLevelSelect();
		// Levels 1 and 2 cleared: level 3 is open, and asks for an arm first.
		CGame.levelUnlocked[2] = true;
		tap(190, 84);
		// The second tap on the same level opens it.
		tap(190, 84);
		assertEquals(11, Camera.screenState);

		tapSlot(10, 14);
		assertEquals(21, CGame.gameState);
		// (260, 152) declines the purchase dialog, and (140, 152) accepts it.
		tap(260, 152);
		assertEquals(17, CGame.gameState);

		// Bought (the stand-in pays only when a test says so), the arm is owned.
		PaymentJoy.answerWith(1);
		tapSlot(10, 14);
		tap(140, 152);
		frames(2);
		tap(140, 152);
		assertEquals(17, CGame.gameState);

		tapSlot(10, 14);
		frames(2);
		assertEquals(4, CGame.gameState);
		assertEquals(3, CGame.flags[61]);
		assertEquals(1, CGame.heroIndex);
		// The hero's attribute 6 holds the animation id of the chosen arm.
		assertEquals(CGame.animIds[1], CGame.player.attrs[6]);
	}
}
