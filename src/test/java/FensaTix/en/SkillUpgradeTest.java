/*
 * Opens the skill screen (screenState 15) from the level select, gives the player 2000 coins and
 * raises arm 1's second skill from level 1 to 5. After each step it checks the coins, the skill
 * cell and the numbers drawn. It then checks the saved slot 1, and finally the limit tip that
 * refuses a sixth raise.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import javax.microedition.lcdui.ShownNumbers;

import game.CGame;
import unnamed.Camera;
import unnamed.StatsReporter;

@RunWith(GameRunner.class)
public class SkillUpgradeTest {

	@Test
	public void aSkillRisesForItsCostUpToLevelFiveThenTheLimitTipShows() {
		AppDriver.toLevelSelect();
		tap(281, 35);
		tap(281, 35);
		assertEquals(15, Camera.screenState);
		// Precondition: 2000 coins, as levels pay them. The second skill of arm 1, level 1.
		CGame.player.addRageDirect(2000);
		tap(58, 117);
		assertEquals(Arrays.asList("1", "200"), ShownNumbers.onScreen());
		// Levels 1 to 5 cost 200, 400, 600 and 800.
		int[] left = { 1800, 1400, 800, 0 };
		for (int i = 0; i < 4; i++) {
			tap(330, 200);
			frames(1);
			assertEquals(left[i], CGame.player.rageTotal);
			// After step i the cell holds i + 2. For example, the first raise moves it from 1 to
			// 2.
			assertEquals(i + 2, CGame.player.skillBoard.cells[0][1]);
		}
		// At level 5 only the level is drawn, with no next cost.
		assertEquals(Arrays.asList("5"), ShownNumbers.onScreen());
		StatsReporter.load("LT_GDZW_ROL", 1);
		assertEquals(5, StatsReporter.slots[0].skillBoard.cells[0][1]);
		assertEquals(0, StatsReporter.slots[0].rageTotal);

		tap(330, 200);
		assertTrue(CGame.showTip);
		assertEquals("技能等级已达上限！", CGame.tipText);
		assertEquals(5, CGame.player.skillBoard.cells[0][1]);
		tap(200, 120);
		assertFalse(CGame.showTip);
	}
}
