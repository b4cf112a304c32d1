/*
 * Starts a new game, which opens the story, and checks that one press of the 0 key plus a single
 * frame reaches the level select (gameState 17 with Camera screen 6).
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
public class StorySkipTest {

	private static boolean atLevelSelect() {
		return CGame.gameState == 17 && Camera.screenState == 6;
	}

	@Test
	public void theStorySkipsWithKeyZero() {
		AppDriver.newGame();
		key(KeyEvent.KEYCODE_0);
		frames(1);
		assertTrue(atLevelSelect());
	}
}
