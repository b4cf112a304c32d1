/*
 * Drives the on-screen pad with raw touch events. It checks that the hero moves right while a
 * finger is down and stops once it lifts. touch scales a point from the 400 x 240 frame to the
 * view's real pixel size before it dispatches the event, so the same coordinates work at any view
 * size.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.KeyInput;

@RunWith(GameRunner.class)
public class HudPadTest {

	private static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// The 0.5 puts the point at the centre of its pixel. For example, x 104 on an 800-wide
		// view becomes 208.5.
		AppDriver.game.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
				x * AppDriver.game.getWidth() / 400f + 0.5f, y * AppDriver.game.getHeight() / 240f + 0.5f, 0));
	}

	@Test
	public void theHudPadMovesTheHeroOnlyWhileItIsTouched() {
		LevelDriver.enterLevel1();
		int x = CGame.player.attrs[8];
		touch(MotionEvent.ACTION_DOWN, 104, 190);
		frames(10);
		assertTrue(KeyInput.isHeld(1024));
		assertTrue(CGame.player.attrs[8] >= x + 30);
		touch(MotionEvent.ACTION_UP, 104, 190);
		frames(3);
		x = CGame.player.attrs[8];
		frames(10);
		assertEquals(x, CGame.player.attrs[8]);
	}
}
