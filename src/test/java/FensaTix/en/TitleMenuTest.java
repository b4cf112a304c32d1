/*
 * Drives the title flow: the splash, the music question, the intro, and the menu's settings, help,
 * text pages and quit prompt. screen reads MenuScreen's private currentScreen. musicPlaying counts
 * music as playing only when MusicPlayer's player exists and is in state 400. Each test begins
 * with its own AppDriver.start or startAtTitle, so none depends on another's state.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.read;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import javax.microedition.media.Player;

import game.CGame;
import unnamed.MenuScreen;
import unnamed.MusicPlayer;
import unnamed.ShopScreen;

@RunWith(GameRunner.class)
public class TitleMenuTest {

	private static int screen() throws Exception {
		// The field holds a Byte that is unboxed here. The tests show 0 is the music question, 1
		// the menu, 2 settings, 3 help and 4 the text pages.
		return (Byte) read(MenuScreen.class, "currentScreen");
	}

	private static boolean musicPlaying() throws Exception {
		Player player = (Player) read(MusicPlayer.class, "player");
		// A null player counts as not playing, not as an error.
		return player != null && player.getState() == 400;
	}

	@Test
	public void splashThenMusicYesThenIntroSkippedByATap() throws Exception {
		// After start(5) the splash is still up, so its logo image is present, and 40 more frames
		// reach title state 18.
		AppDriver.start(5);
		assertNotNull(read(ShopScreen.class, "logoImage"));
		frames(40);
		assertEquals(18, CGame.gameState);
		assertEquals(0, screen());

		tap(110, 130);
		assertTrue(CGame.musicOn);
		assertEquals(1, screen());
		assertTrue(musicPlaying());
		frames(10);
		assertTrue((Boolean) read(MenuScreen.class, "introDone"));
		assertEquals(0, (byte) (Byte) read(MenuScreen.class, "subState"));
		// The intro's subState goes from 0 to 1 after one tap and one frame.
		tap(200, 120);
		frames(1);
		assertEquals(1, (byte) (Byte) read(MenuScreen.class, "subState"));
	}

	/** The tracks are MIDI files, and the player is told so. */
	@Test
	public void musicTracksAreHandedOverAsMidi() throws Exception {
		// mimeTypeFor is private and static, so it is reached by reflection and invoked with a
		// null target.
		java.lang.reflect.Method type = MusicPlayer.class.getDeclaredMethod("mimeTypeFor", String.class);
		type.setAccessible(true);
		assertEquals("audio/midi", type.invoke(null, "bg0.mid"));
	}

	@Test
	public void musicNoLeavesItOff() throws Exception {
		AppDriver.start(45);
		// 280,130 answers No, and 110,130 in the first test answers Yes.
		tap(280, 130);
		assertFalse(CGame.musicOn);
		assertEquals(1, screen());
		assertFalse(musicPlaying());
	}

	@Test
	public void settingsTurnMusicOffAndOnThenBack() throws Exception {
		AppDriver.startAtTitle();
		tap(210, 148);
		assertEquals(2, screen());
		// In settings, 258,200 turns music off and 140,200 turns it back on. Both take effect at
		// once, with no frame played.
		tap(258, 200);
		assertFalse(CGame.musicOn);
		assertFalse(musicPlaying());
		tap(140, 200);
		assertTrue(CGame.musicOn);
		assertTrue(musicPlaying());
		tap(20, 20);
		assertEquals(1, screen());
	}

	@Test
	public void helpShowsItsImageUntilATap() throws Exception {
		AppDriver.startAtTitle();
		tap(210, 178);
		assertEquals(3, screen());
		assertNotNull(read(MenuScreen.class, "helpImage"));
		tap(300, 100);
		assertEquals(1, screen());
		// Leaving help clears helpImage rather than keeping it loaded.
		assertNull(read(MenuScreen.class, "helpImage"));
	}

	@Test
	public void textPagesTurnWithTheArrows() throws Exception {
		AppDriver.startAtTitle();
		tap(210, 208);
		assertEquals(4, screen());
		assertTrue((Integer) read(MenuScreen.class, "pageCount") > 1);
		// 215,200 turns forward and 180,200 turns back, and pageIndex is compared as an Integer.
		tap(215, 200);
		assertEquals(1, read(MenuScreen.class, "pageIndex"));
		tap(180, 200);
		assertEquals(0, read(MenuScreen.class, "pageIndex"));
		tap(20, 20);
		frames(1);
		assertEquals(1, screen());
	}

	@Test
	public void quitPromptNoClosesYesEndsTheGame() throws Exception {
		AppDriver.startAtTitle();
		tap(27, 27);
		assertTrue((Boolean) read(MenuScreen.class, "quitPrompt"));
		// Slot 4 of group 11 answers No and slot 3 answers Yes.
		tapSlot(11, 4);
		assertFalse((Boolean) read(MenuScreen.class, "quitPrompt"));
		tap(27, 27);
		tapSlot(11, 3);
		frames(1);
		assertFalse(CGame.running);
		assertTrue(AppDriver.app.isFinishing());
		// The last log under tag PaymentJoy must be preExitGame, so the exit runs through that
		// call.
		assertEquals("preExitGame", ShadowLog.getLogsForTag("PaymentJoy").get(ShadowLog.getLogsForTag("PaymentJoy").size() - 1).msg);
	}
}
