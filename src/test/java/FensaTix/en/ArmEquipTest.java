/*
 * Walks the arm screen of the level hub. A locked arm shows a tip and is not worn. Once it is
 * unlocked, a tap equips it and writes it to the hero and to save slot 1, and the hero wears it on
 * the return to play.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.Camera;
import unnamed.StatsReporter;
import unnamed.UpgradeLevels;

@RunWith(GameRunner.class)
public class ArmEquipTest {

	@Test
	public void aLockedArmShowsItsTipAnOwnedOneIsEquippedSavedAndWornInTheLevel() {
		LevelDriver.enterLevel1();
		tap(24, 24);
		// Screen state 3 is the arm screen, reached after its 25-frame opening.
		tapSlot(0, 9);
		frames(25);
		assertEquals(3, Camera.screenState);
		// The card above comes to the centre: arm 2, not owned.
		tap(130, 30);
		frames(25);
		tap(150, 80);
		assertTrue(CGame.showTip);
		assertEquals("手臂尚未开启,请前往商城购买！", CGame.tipText);
		assertEquals(0, CGame.heroIndex);
		tap(150, 80);
		assertFalse(CGame.showTip);

		// Precondition: arm 2 owned, as its purchase (item 7) makes it.
		UpgradeLevels.unlock(1);
		tap(150, 80);
		assertEquals(1, CGame.heroIndex);
		assertEquals(1, CGame.player.attrs[6]);
		// Reading the record back proves the choice was saved and not only held in memory.
		StatsReporter.load("LT_GDZW_ROL", 1);
		assertEquals(1, StatsReporter.slots[0].attrs[6]);

		// Back in the level the hero wears it; the tab's reload of the animations left them all there.
		tap(20, 20);
		tapSlot(0, 3);
		frames(5);
		assertEquals(4, CGame.gameState);
		// Both the worn arm's tile map and the effect sprites must be loaded for play.
		assertNotNull(CGame.tileMaps[CGame.player.attrs[6]]);
		assertNotNull(CGame.tileMaps[CGame.effectSprites]);
	}
}
