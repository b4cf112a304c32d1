/*
 * Opens every level from 1 to 11 through the level-select flag and checks that each one loads into
 * play with its own map width and enemy count.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.WaveStage;

@RunWith(GameRunner.class)
public class AllLevelsLoadTest {

	@Test
	public void everyLevelTheSelectCanOpenLoadsAndRuns() {
		LevelDriver.enterLevel1();
		for (int level = 1; level <= 11; level++) {
			CGame.flags[61] = (short) level;
			CGame.startLevel();
			frames(20);
			assertEquals(4, CGame.gameState);
			assertEquals(level - 1, CGame.level);
			// The width grows by 80 per level: level 3 gives (50 + 10) × 16 = 960.
			assertEquals((50 + 5 * (level - 1)) * 16, CGame.grid.getWidth());
			assertSame(CGame.player, CGame.actors[0]);
			assertTrue(CGame.stage instanceof WaveStage);
			// Enemies grow every second level: levels 1 and 2 give 2, and level 11 gives 2 + 5 =
			// 7.
			assertEquals(2 + (level - 1) / 2, LevelDriver.enemiesLeft());
		}
	}
}
