/*
 * Opens the shop from level 1's HUD box and walks through it. The +400 box raises
 * GiftCounter.maxValue by 400. The Arms button opens page subState 1, where touching an arm sets
 * subSelect 2 and that arm's animation. Two back taps return to the button page and then to the
 * level, where the hero's animation is loaded again.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.read;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.Camera;
import unnamed.GiftCounter;

@RunWith(GameRunner.class)
public class ShopTest {

	@Test
	public void theLevelsShopBoxOpensTheShopItsCreditsAndArmsPageAndBackReturnsToTheLevel() throws Exception {
		LevelDriver.enterLevel1();
		tap(368, 38);
		assertEquals(17, CGame.gameState);
		assertEquals(10, Camera.screenState);
		// Its +400 box adds 400 to the credits.
		int credits = GiftCounter.maxValue;
		tapSlot(10, 7);
		// For example, 1000 credits before gives 1400 after.
		assertEquals(credits + 400, GiftCounter.maxValue);
		// The Arms button, touched twice, opens the arms page: arm 2 first, then the one touched.
		tapSlot(10, 13);
		tapSlot(10, 13);
		assertEquals((byte) 1, read(Camera.class, "subState"));
		tapSlot(10, 15);
		frames(1);
		assertEquals((short) 2, read(Camera.class, "subSelect"));
		// skillAnim must be the same tileMap object as arm 2's animation, not an equal one.
		assertSame(CGame.tileMaps[CGame.animIds[2]], read(Camera.class, "skillAnim"));
		// Back: the button page, then the level where it was left.
		tapSlot(10, 8);
		frames(1);
		assertEquals((byte) 0, read(Camera.class, "subState"));
		assertEquals(10, Camera.screenState);
		tapSlot(10, 8);
		frames(1);
		assertEquals(4, CGame.gameState);
		assertSame(CGame.player, CGame.actors[0]);
		frames(2);
		// Two frames after the return, the hero's tileMap must be present again.
		assertNotNull(CGame.tileMaps[CGame.player.attrs[6]]);
	}
}
