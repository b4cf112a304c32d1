/*
 * Saves a game with known coins and unlocked levels, restarts the app as a new process would, then
 * continues save slot 1 and checks that the level select shows what was saved.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.key;
import static FensaTix.en.AppDriver.read;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.Camera;
import unnamed.GameDataLoader;
import unnamed.StatsReporter;

@RunWith(GameRunner.class)
public class ContinueSlotTest {

	/**
	 * The level select is game state 17 with screen state 6.
	 */
	private static boolean atLevelSelect() {
		return CGame.gameState == 17 && Camera.screenState == 6;
	}

	@Test
	public void filledSlotContinuesWhatWasSavedAfterARestart() {
		AppDriver.newGame();
		// Skips the story to the level select.
		key(KeyEvent.KEYCODE_0);
		CGame.player.rageTotal = 777;
		CGame.levelUnlocked[1] = true;
		// Both records of slot 1 are written, so both come back after the restart.
		StatsReporter.save("LT_GDZW_ROL", 1);
		StatsReporter.save("LT_GDZW_PUB", 1);

		AppDriver.restart(45);
		tap(110, 130);
		frames(30);
		tap(93, 178);
		frames(20);
		// A filled slot shows a label other than the unused-slot text.
		assertNotEquals(GameDataLoader.slotTexts[0], StatsReporter.slotLabels[0]);
		tapSlot(9, 2);
		frames(1);
		assertTrue(atLevelSelect());
		assertEquals(777, CGame.player.rageTotal);
		// Level 1 plus the unlocked level 2 make two.
		assertEquals(2, CGame.unlockedCount);
		assertEquals(1, CGame.stageIndex);
	}
}
