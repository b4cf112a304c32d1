/*
 * Lowers the hero's health to 5 so level 1's enemies soon beat him, then pays for the revival. It
 * checks that vitals[2] is refilled to vitals[3] and gameState returns to 4. The hero must carry
 * flags 16 and 8 without 8192, and must still be alive in the level after 10 more frames.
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

@RunWith(GameRunner.class)
public class RevivePaidTest {

	@Test
	public void aPaidRevivalRestoresTheHeroWhereHeFellAndTheLevelGoesOn() {
		LevelDriver.enterLevel1();
		// A weak hero: the enemies soon beat him.
		CGame.player.vitals[2] = 5;
		// Runs at most 60 rounds of 5 frames and leaves as soon as gameState leaves 4.
		for (int i = 0; i < 60 && CGame.gameState == 4; i++) {
			frames(5);
		}
		assertTrue(CGame.revivePrompt);
		PaymentJoy.answerWith(1);
		tap(140, 152);
		frames(1);
		assertEquals(CGame.player.vitals[3], CGame.player.vitals[2]);
		tap(140, 152);
		assertEquals(4, CGame.gameState);
		// He stands in the level again, and its end (a fallen or gone hero) does not come.
		assertFalse(CGame.player.hasFlag(8192));
		assertTrue(CGame.player.hasFlag(16) && CGame.player.hasFlag(8));
		frames(10);
		assertEquals(4, CGame.gameState);
		assertTrue(CGame.player.vitals[2] > 0);
	}
}
