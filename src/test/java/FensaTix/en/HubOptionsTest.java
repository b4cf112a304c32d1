/*
 * Uses the level hub's options screen: music off and on, help opened and closed, leaving to the
 * level select and leaving to the main menu. Each step is checked through the game state, the
 * screen state and which track MusicPlayer is playing.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.read;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import javax.microedition.media.Player;

import game.CGame;
import unnamed.Camera;
import unnamed.MenuScreen;
import unnamed.MusicPlayer;

@RunWith(GameRunner.class)
public class HubOptionsTest {

	/**
	 * Returns the current track, or -1 when there is no player or it is not started; state 400 is
	 * Player.STARTED.
	 */
	private static int playing() throws Exception {
		Player p = (Player) read(MusicPlayer.class, "player");
		return p != null && p.getState() == 400 ? (Integer) read(MusicPlayer.class, "currentTrack") : -1;
	}

	/**
	 * Opens the hub, then its options slot, and waits two frames for the screen to settle.
	 */
	private static void openOptions() {
		tap(24, 24);
		tapSlot(0, 7);
		frames(2);
	}

	@Test
	public void musicOffAndOnHelpThenBackToTheLevelSelectAndToTheMainMenu() throws Exception {
		LevelDriver.enterLevel1();
		openOptions();
		tap(200, 80);
		assertFalse(CGame.musicOn);
		assertEquals(-1, playing());
		tap(100, 80);
		assertTrue(CGame.musicOn);
		// Track 2 plays inside a level.
		assertEquals(2, playing());
		// Help, closed by any tap.
		tap(129, 37);
		assertEquals(1, (byte) (Byte) read(Camera.class, "subAction"));
		tap(300, 200);
		assertEquals(0, (byte) (Byte) read(Camera.class, "subAction"));

		// Back to the level select, confirmed: the level is left on its next frame.
		tap(129, 120);
		tapSlot(11, 3);
		frames(2);
		// Leaving takes effect on the next frame, so two frames pass before the state is read.
		assertEquals(17, CGame.gameState);
		assertEquals(6, Camera.screenState);
		// Leaving a level drops its actors.
		assertNull(CGame.actors);

		// Level 1 again, then back to the main menu and its music.
		tapSlot(6, 16);
		// Two taps on level 1 open it again.
		tapSlot(6, 16);
		frames(2);
		openOptions();
		tap(129, 160);
		tapSlot(11, 3);
		frames(2);
		assertEquals(18, CGame.gameState);
		assertEquals(1, (byte) (Byte) read(MenuScreen.class, "currentScreen"));
		assertNull(CGame.actors);
		// Track 1 plays on the main menu.
		assertEquals(1, playing());
	}
}
