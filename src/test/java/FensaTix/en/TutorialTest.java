/*
 * Enters level 1 and checks its tutorial, the SequenceLevel.instance actor: which steps get an
 * effect object and which key presses move it on. step() and effects() read its private fields
 * stepIndex and effects by reflection. The tests act on that shared static instance, so each must
 * enter level 1 first.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.key;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

	private static Object[] effects(SequenceLevel s) throws Exception {
		java.lang.reflect.Field f = SequenceLevel.class.getDeclaredField("effects");
		f.setAccessible(true);
		return (Object[]) f.get(s);
	}

	@Test
	public void aStepWithAnIconHasItsEffectInItsOwnSlot() throws Exception {
		LevelDriver.enterLevel1();
		// Level 1's three steps show icons 6, 5 and none (0).
		Object[] effects = effects(SequenceLevel.instance);
		assertNotNull(effects[0]);
		assertNotNull(effects[1]);
		assertNull(effects[2]);
		// The same steps, the first without an icon.
		SequenceLevel s = new SequenceLevel();
		// Cloning leaves the live level's attrs unchanged; with attrs[21] zeroed, initState builds
		// the effects again and step 0 gets none.
		s.attrs = SequenceLevel.instance.attrs.clone();
		s.attrs[21] = 0;
		s.initState();
		effects = effects(s);
		assertNull(effects[0]);
		assertNotNull(effects[1]);
		assertNull(effects[2]);
	}

	@Test
	public void levelOnesKeyTutorialFollowsTheLevelsKeysNotTheHubsThenEnds() throws Exception {
		LevelDriver.enterLevel1();
		assertTrue(SequenceLevel.built);
		// attrs[1] holds the tutorial's own slot in CGame.actors, which must point back at it.
		assertTrue(CGame.actors[SequenceLevel.instance.attrs[1]] == SequenceLevel.instance);
		assertEquals(0, step());
		key(KeyEvent.KEYCODE_5);
		// Key 5 is not this step's key: the index stays 0 until DPAD_RIGHT.
		assertEquals(0, step());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, step());
		// The pause hub's arm card sends key 5: the hub's key, not the tutorial's.
		tap(24, 24);
		tapSlot(0, 9);
		frames(25);
		tap(150, 80);
		assertEquals(1, step());
		tap(20, 20);
		tapSlot(0, 3);
		frames(2);
		key(KeyEvent.KEYCODE_5);
		key(KeyEvent.KEYCODE_0);
		frames(15);
		// After keys 5 and 0 and 15 frames, built is false and flag 8192 is set on the instance.
		assertFalse(SequenceLevel.built);
		assertTrue(SequenceLevel.instance.hasFlag(8192));
	}
}
