/*
 * Holds the helpers the level tests share. All of them work through AppDriver's taps, key events
 * and frame stepping, so every test reaches and plays level 1 the same way. Callers run
 * enterLevel1 first, and hold and attack then feed keys to the running view.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.tapSlot;

import android.view.KeyEvent;

import game.CGame;
import unnamed.Actor;
import unnamed.Enemy;

/**
 * Plays a level as a user does: from the app's start to level 1, keys held and pressed.
 */
final class LevelDriver {

	/**
	 * The app from its start to level 1 of a new game: title Start, an empty save slot, the
	 * intro story skipped, level 1 tapped twice on the level select.
	 */
	static void enterLevel1() {
		AppDriver.toLevelSelect();
		tapSlot(6, 16);
		tapSlot(6, 16);
		frames(2);
	}

	/** A device key held for the given frames, then released. */
	static void hold(int code, int n) {
		AppDriver.game.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(n);
		// One frame after the release lets the key-up take effect before a following call presses
		// again.
		AppDriver.game.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(1);
	}

	/** The attack key pressed once, then the swing played out. */
	static void attack() {
		hold(KeyEvent.KEYCODE_DPAD_CENTER, 1);
		frames(5);
	}

	/** The level's enemies still standing. */
	static int enemiesLeft() {
		int n = 0;
		for (Actor a : CGame.actors) {
			// Only Enemy actors count, and those carrying flag 8192, the flag the tests treat as
			// fallen, are left out.
			if (a instanceof Enemy && !a.hasFlag(8192)) {
				n++;
			}
		}
		return n;
	}
}
