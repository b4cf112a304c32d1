/*
 * Taps fixed screen points to buy arm and skill upgrades. It checks costs against the coins in
 * rageTotal, the arm level cap of 5, the limit tip, and the dialogs for too few coins or a locked
 * arm. dialog() reads Camera's private dialog flags through AppDriver.read. up() gives each
 * upgrade tap one frame, so its key is handled before the next check.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.read;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import javax.microedition.lcdui.ShownNumbers;

import game.CGame;
import unnamed.Camera;

@RunWith(GameRunner.class)
public class UpgradeRulesTest {

	private static boolean dialog(String name) throws Exception {
		return (Boolean) read(Camera.class, name);
	}

	/** The upgrade button, then a frame for its key. */
	private static void up(int x, int y) {
		tap(x, y);
		frames(1);
	}

	@Test
	public void costsRiseWithTheLevelCoinsMustCoverThemLevelsStopAtFiveLockedArmsAsk() throws Exception {
		AppDriver.toLevelSelect();
		tap(128, 35);
		tap(128, 35);
		// Preconditions: coins, one short of arm 1's four upgrades (200 + 400 + 600 + 800).
		CGame.player.addRageDirect(1999);
		// 1999 coins pay levels 2, 3 and 4 (200 + 400 + 600 = 1200), leaving the 799 checked
		// below.
		for (int i = 0; i < 3; i++) {
			up(306, 183);
		}
		assertEquals(4, CGame.player.arms.getLevel(0));
		assertEquals(799, CGame.player.rageTotal);
		// 799 coins for 800: the coin purchase is asked for; No leaves all as it was.
		up(306, 183);
		assertTrue(dialog("needsCoinsDialog"));
		// tapSlot(11, 4) is the No answer, here and in both skill dialogs below.
		tapSlot(11, 4);
		assertFalse(dialog("needsCoinsDialog"));
		assertEquals(4, CGame.player.arms.getLevel(0));
		assertEquals(799, CGame.player.rageTotal);
		// Coins that just cover the cost do; level 5 shows no cost, and the next try the limit tip.
		CGame.player.addRageDirect(1);
		up(306, 183);
		assertEquals(5, CGame.player.arms.getLevel(0));
		assertEquals(0, CGame.player.rageTotal);
		// Level 5, no cost, and attack, defence and critical with the arm's bonus (100, 50, 20).
		short[] v = CGame.player.vitals;
		// The vitals hold the base values, so an attack of 300 must show as 400 and a defence of
		// 60 as 110.
		assertEquals(Arrays.asList("5", "" + (v[6] + 100), "" + (v[7] + 50), "" + (v[8] + 20)), ShownNumbers.onScreen());
		up(306, 183);
		assertTrue(CGame.showTip);
		assertEquals("手臂等级已达上限！", CGame.tipText);
		assertEquals(5, CGame.player.arms.getLevel(0));

		// Skills: too few coins ask for the coin purchase, a locked arm for the shop; No to both.
		tap(200, 120);
		tap(20, 20);
		tap(200, 120);
		tap(281, 35);
		tap(281, 35);
		// The taps above leave the arm screen for the skills screen, whose Camera.screenState is
		// 15; it must still be 15 after the last No.
		assertEquals(15, Camera.screenState);
		up(330, 200);
		assertTrue(dialog("needsCoinsDialog"));
		tapSlot(11, 4);
		assertFalse(dialog("needsCoinsDialog"));
		assertEquals(1, CGame.player.skillBoard.cells[0][0]);
		tap(137, 47);
		up(330, 200);
		assertTrue(dialog("needsHandDialog"));
		tapSlot(11, 4);
		assertFalse(dialog("needsHandDialog"));
		assertEquals(15, Camera.screenState);
	}
}
