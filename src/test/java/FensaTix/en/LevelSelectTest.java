/*
 * Checks the level select. A locked level shows a tip that a tap dismisses. An unlocked level 2
 * opens the activation dialog (gameState 21), a refused payment grants nothing and returns to the
 * select, which stays open, and the back corner leads to the title (state 18).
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
import unnamed.GiftCounter;

@RunWith(GameRunner.class)
public class LevelSelectTest {

	@Test
	public void lockedLevelTipsLevelTwoStaysBehindItsRefusedActivationBackGoesToTheTitle() {
		AppDriver.toLevelSelect();
		// Each level is tapped twice, as LevelDriver does for level 1.
		tap(190, 84);
		tap(190, 84);
		assertTrue(CGame.showTip);
		assertEquals("关卡尚未开启！", CGame.tipText);
		tap(300, 220);
		assertFalse(CGame.showTip);

		// Level 1 cleared: level 2 opens, behind the activation of the full game.
		CGame.levelUnlocked[1] = true;
		tap(80, 154);
		tap(80, 154);
		assertEquals(21, CGame.gameState);
		tap(200, 170);
		tap(200, 170);
		frames(2);
		// counts[1] still at 0 shows the refused activation granted nothing.
		assertEquals(0, GiftCounter.counts[1]);
		tap(200, 170);
		assertEquals(17, CGame.gameState);
		frames(5);
		assertEquals(17, CGame.gameState);

		tap(20, 20);
		frames(2);
		assertEquals(18, CGame.gameState);
	}
}
