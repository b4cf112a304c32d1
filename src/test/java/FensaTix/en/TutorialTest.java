package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.SequenceLevel;

@RunWith(GameRunner.class)
public class TutorialTest {

	private static int step() throws Exception {
		java.lang.reflect.Field f = SequenceLevel.class.getDeclaredField("stepIndex");
		f.setAccessible(true);
		return f.getInt(SequenceLevel.instance);
	}

	@Test
	public void levelOnesKeyTutorialFollowsTheKeysPressedThenEnds() throws Exception {
		LevelDriver.enterLevel1();
		assertTrue(SequenceLevel.built);
		assertTrue(CGame.actors[SequenceLevel.instance.attrs[1]] == SequenceLevel.instance);
		assertEquals(0, step());
		key(KeyEvent.KEYCODE_5);
		assertEquals(0, step());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, step());
		key(KeyEvent.KEYCODE_5);
		key(KeyEvent.KEYCODE_0);
		frames(15);
		assertFalse(SequenceLevel.built);
		assertTrue(SequenceLevel.instance.hasFlag(8192));
	}
}
