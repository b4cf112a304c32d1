/*
 * Lets level 1's enemies beat an idle hero, then follows what comes next: the revive offer, its
 * refusal, the game-over state 5, and a tap back to the level select. The frame loop stops as soon
 * as gameState leaves 4, with a cap of 1000 frames.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.Camera;

@RunWith(GameRunner.class)
public class LevelDeathTest {

	@Test
	public void aDeadHeroIsOfferedARevivalThatTheStandInRefusesThenTheGameIsOver() {
		LevelDriver.enterLevel1();
		// The hero stands still and the enemies beat him.
		for (int i = 0; i < 100 && CGame.gameState == 4; i++) {
			frames(10);
		}
		assertTrue(CGame.player.vitals[2] <= 0);
		// The revive offer (purchase item 2) shows over the level.
		assertEquals(21, CGame.gameState);
		assertTrue(CGame.revivePrompt);
		// The first tap confirms the offer and the second dismisses the unpaid answer, the same
		// two taps PurchaseRefusedTest uses at this point.
		tap(140, 152);
		frames(5);
		tap(140, 152);
		frames(2);
		// Unpaid: no revival, the game is over, and a tap leads back to the level select.
		assertFalse(CGame.revivePrompt);
		assertEquals(5, CGame.gameState);
		frames(12);
		tap(200, 120);
		frames(2);
		assertEquals(17, CGame.gameState);
		assertEquals(6, Camera.screenState);
		assertTrue(CGame.player.vitals[2] <= 0);
	}
}
