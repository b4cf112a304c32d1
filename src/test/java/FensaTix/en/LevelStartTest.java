/*
 * Enters level 1 and checks what its start sets up. The hero is in actor slot 0 at x 60, on an
 * unblocked cell inside levelBounds, with the chosen hero's animation loaded. A WaveStage counts
 * the 2 enemies, music track 2 plays, and the HUD portrait pauses into the hub until key 7 resumes
 * the level.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.read;
import static FensaTix.en.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import javax.microedition.media.Player;

import game.CGame;
import unnamed.Camera;
import unnamed.GameUtils;
import unnamed.MusicPlayer;
import unnamed.WaveStage;

@RunWith(GameRunner.class)
public class LevelStartTest {

	@Test
	public void levelOneStartsWithTheHeroOnTheMapTheHudAndMusic() throws Exception {
		LevelDriver.enterLevel1();
		assertEquals(4, CGame.gameState);
		// The hero stands at his place, on floor inside the walkable part of the map.
		assertSame(CGame.player, CGame.actors[0]);
		assertEquals(60, CGame.player.attrs[8]);
		assertFalse(CGame.grid.isBlocked(CGame.player.attrs[8], CGame.player.attrs[9]));
		assertTrue(GameUtils.isInsideRect(CGame.player.attrs[8], CGame.player.attrs[9], CGame.levelBounds));
		assertEquals(CGame.animIds[CGame.heroIndex], CGame.player.attrs[6]);
		assertNotNull(CGame.tileMaps[CGame.player.attrs[6]]);
		// Its wave runs: it is the stage, and the enemies of the level count for it.
		assertTrue(CGame.stage instanceof WaveStage);
		assertEquals(2, LevelDriver.enemiesLeft());
		// The level's music (track sceneIndex % 3 + 2) plays.
		assertEquals(2, (int) (Integer) read(MusicPlayer.class, "currentTrack"));
		// 400 is the STARTED state of a javax.microedition.media.Player.
		assertEquals(400, ((Player) read(MusicPlayer.class, "player")).getState());
		// The HUD's portrait opens the pause hub, whose back key resumes the level.
		tap(24, 24);
		assertEquals(17, CGame.gameState);
		assertEquals(0, Camera.screenState);
		// keyPressed takes the game's own key code, not an Android one, and 7 acts as back in the
		// pause hub.
		AppDriver.game.keyPressed(7);
		frames(2);
		assertEquals(4, CGame.gameState);
	}
}
