package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.Camera;

@RunWith(GameRunner.class)
public class PauseHubTest {

	@Test
	public void thePauseHubKeepsTheLevelAndItsAnimationsAndLeadsBackToTheLevelSelect() {
		LevelDriver.enterLevel1();
		tap(24, 24);
		assertEquals(0, Camera.screenState);
		// The arms tab loads the animation file itself; back in the level they are all there.
		AppDriver.tapSlot(0, 6);
		frames(30);
		AppDriver.game.keyPressed(7);
		frames(2);
		AppDriver.game.keyPressed(7);
		frames(2);
		assertEquals(4, CGame.gameState);
		frames(20);
		assertNotNull(CGame.tileMaps[CGame.player.attrs[6]]);
		assertNotNull(CGame.tileMaps[CGame.effectSprites]);
		assertSame(CGame.player, CGame.actors[0]);
		// Its options tab leads back to the level select: the level is left on its next frame.
		tap(24, 24);
		AppDriver.tapSlot(0, 7);
		frames(20);
		tap(129, 120);
		frames(5);
		AppDriver.tapSlot(11, 3);
		frames(5);
		assertEquals(17, CGame.gameState);
		assertEquals(6, Camera.screenState);
		assertNull(CGame.actors);
	}
}