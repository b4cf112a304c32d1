/*
 * Pauses level 1 through the HUD portrait and checks that, while the hub shows, neither frameCount
 * nor actor 8's attrs change over 10 frames. It then resumes through the hub's slot 3 and checks
 * that the clock, the hero and the enemy all move again.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import game.CGame;
import unnamed.Camera;

@RunWith(GameRunner.class)
public class PauseHubTest {

	@Test
	public void thePortraitPausesTheLevelAndTheHubsBackResumesIt() {
		LevelDriver.enterLevel1();
		tap(24, 24);
		assertEquals(17, CGame.gameState);
		assertEquals(0, Camera.screenState);
		// Paused: the level's clock and its enemies stand.
		int frame = CGame.frameCount;
		// The clone is needed because comparing the live array with itself would always pass.
		short[] foe = CGame.actors[8].attrs.clone();
		frames(10);
		assertEquals(frame, CGame.frameCount);
		assertArrayEquals(foe, CGame.actors[8].attrs);

		tapSlot(0, 3);
		frames(1);
		assertEquals(4, CGame.gameState);
		short x = CGame.player.attrs[8];
		LevelDriver.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 5);
		assertTrue(CGame.frameCount > frame);
		assertTrue(CGame.player.attrs[8] > x);
		// A change in the enemy's attrs over the 6 frames of hold shows it acts again.
		assertFalse(Arrays.equals(foe, CGame.actors[8].attrs));
	}
}
