/*
 * Plays level 1 to its end and checks the result screen, the coin payout, the unlock of level 2
 * and the saved slot. A second test builds Trigger copies of actor 2 that carry a time condition.
 * It steps them with think to see the win and loss cases fire on the third tick.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.Camera;
import unnamed.StatsReporter;
import unnamed.Trigger;

@RunWith(GameRunner.class)
public class LevelClearTest {

	@Test
	public void clearingLevelOneShowsTheResultPaysCoinsSavesAndOpensLevelTwo() {
		LevelDriver.enterLevel1();
		assertFalse(CGame.levelUnlocked[1]);
		// Runs at most 200 rounds and stops early once gameState leaves 4. Each round walks right
		// for 2 frames while the hero is more than 40 left of actor 9's x or both enemies still
		// stand, and then attacks.
		for (int i = 0; i < 200 && CGame.gameState == 4; i++) {
			if (CGame.player.attrs[8] < CGame.actors[9].attrs[8] - 40 || LevelDriver.enemiesLeft() == 2) {
				LevelDriver.hold(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, 2);
			}
			LevelDriver.attack();
		}
		// Every enemy is down: the result screen counts its stars.
		assertEquals(0, LevelDriver.enemiesLeft());
		assertEquals(17, CGame.gameState);
		assertEquals(5, Camera.screenState);
		assertTrue(Camera.starCount >= 1);
		int coins = CGame.player.rageTotal;
		frames(100);
		AppDriver.tapSlot(5, 1);
		frames(3);
		// Its coins are added, the level select opens with level 2 unlocked, and all is saved.
		assertEquals(coins + Camera.starCount * 100, CGame.player.rageTotal);
		assertEquals(17, CGame.gameState);
		assertEquals(6, Camera.screenState);
		assertTrue(CGame.levelUnlocked[1]);
		// Reloading the slot from storage shows the payout was written out. slots is indexed from
		// 0 while currentSlot counts from 1.
		StatsReporter.load("LT_GDZW_ROL", StatsReporter.currentSlot);
		assertEquals(CGame.player.rageTotal, StatsReporter.slots[StatsReporter.currentSlot - 1].rageTotal);
	}

	/** Level 1's trigger (actor 2) with a time condition instead: it holds from tick 3 to 1 minute. */
	private static Trigger timed(int timeAt, int enemiesFrom) {
		// Cloning leaves level 1's own trigger attrs unchanged, so the two timed copies do not
		// disturb the loaded trigger.
		Trigger t = new Trigger();
		t.attrs = CGame.actors[2].attrs.clone();
		t.attrs[timeAt] = 3;
		t.attrs[timeAt + 1] = 1;
		// With -1 the win side holds whatever the enemy count is. With 5 it asks for more enemies
		// than level 1's two, so it never wins.
		t.attrs[21] = (short) enemiesFrom;
		t.initState();
		return t;
	}

	@Test
	public void timedTriggersFireWhenTheirTimeComes() throws Exception {
		LevelDriver.enterLevel1();
		// Won on the third tick, however many enemies stand.
		Trigger won = timed(19, -1);
		assertFalse(won.think());
		assertFalse(won.think());
		assertTrue(won.think());
		// triggerState is private and is read by reflection. The two cases show that 1 marks a win
		// and -1 a loss.
		assertEquals((byte) 1, AppDriver.read(Trigger.class, "triggerState"));
		// Never won (5 or more enemies), lost on the third tick.
		Trigger lost = timed(27, 5);
		assertFalse(lost.think());
		assertFalse(lost.think());
		assertTrue(lost.think());
		assertEquals((byte) -1, AppDriver.read(Trigger.class, "triggerState"));
	}
}
