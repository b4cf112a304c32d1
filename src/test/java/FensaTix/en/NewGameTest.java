/*
 * Starts a new game from an empty slot. It checks that the story state 2 has a player and a loaded
 * story image and that the first slot's label now differs from GameDataLoader's slotTexts[0]. It
 * then lets frames run until the level select shows with level 1 open.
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
public class NewGameTest {

	private static boolean atLevelSelect() {
		return CGame.gameState == 17 && Camera.screenState == 6;
	}

	@Test
	public void emptySlotStartsANewGameThenTheStoryThenTheLevelSelect() throws Exception {
		AppDriver.newGame();
		assertEquals(2, CGame.gameState);
		assertNotNull(CGame.player);
		assertNotNull(read(unnamed.StoryScreen.class, "storyImage"));
		assertNotEquals(GameDataLoader.slotTexts[0], StatsReporter.slotLabels[0]);
		// Plays up to 400 single frames and leaves as soon as the level select shows. The
		// assertion after the loop fails if the story never ends in that time.
		for (int i = 0; i < 400 && !atLevelSelect(); i++) {
			frames(1);
		}
		assertTrue(atLevelSelect());
		assertTrue(CGame.levelUnlocked[0]);
	}
}
