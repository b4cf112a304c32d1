/*
 * Runs the game under Robolectric the way a player would: start builds the activity and finds its
 * game view, frames advances the main-looper clock, and tap and key feed input to that view, then
 * let one frame pass. The static app, game and controller fields are shared by every helper, so
 * start must run before any other helper. restart resets the game's statics by hand and starts
 * again. The menu helpers chain taps at fixed frame counts to reach the title, a new game or the
 * level select.
 */
package FensaTix.en;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import game.CGame;
import unnamed.GiftCounter;
import unnamed.SaveStream;
import unnamed.StatsReporter;
import unnamed.UiFormRenderer;
import unnamed.UpgradeLevels;

/**
 * Drives the app as a user does: starts GDZW4_App, lets frames pass, taps the game view at
 * points of its 400 x 240 frame.
 */
public final class AppDriver {

	public static GDZW4_App app;
	public static CGame game;
	/**
	 * Kept so that restart can pause and stop the same activity.
	 */
	private static ActivityController<GDZW4_App> controller;

	/** Starts the app and lets the given number of frames pass. */
	public static void start(int frames) {
		// Robolectric's media player plays what it is told about: every sound lasts half a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		controller = Robolectric.buildActivity(GDZW4_App.class).setup();
		app = controller.get();
		// The game view is the first child of the content frame.
		game = (CGame) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		frames(frames);
	}

	/**
	 * Ends this run of the app as the end of its process would (what it held in memory goes, its
	 * files stay; onDestroy would end the JVM) and starts it again.
	 */
	public static void restart(int frames) {
		controller.pause().stop();
		// These statics live on in the JVM, so they are reset to empty or starting values by hand;
		// without this, the next start would still see the old run.
		StatsReporter.slots = new SaveStream[3];
		CGame.player = null;
		CGame.levelUnlocked = new boolean[11];
		GiftCounter.counts = new int[11];
		UpgradeLevels.unlockFlags = new byte[] { 1, 0, 0, 0, 0 };
		start(frames);
	}

	/** From the start: the title, Start, save slot 1 (empty): a new game, its story running. */
	public static void newGame() {
		startAtTitle();
		tap(93, 178);
		frames(20);
		tapSlot(9, 2);
		frames(2);
	}

	/** From the start: a new game, its story skipped with key '0': the level select. */
	public static void toLevelSelect() {
		newGame();
		key(KeyEvent.KEYCODE_0);
		frames(10);
	}

	/** A device key press and release. */
	public static void key(int keyCode) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(1);
	}

	/** Starts the app and answers the music prompt with yes: the title menu, its intro over. */
	public static void startAtTitle() {
		start(45);
		tap(110, 130);
		frames(30);
	}

	public static void frames(int n) {
		// Advances the main looper's clock by n tick delays and runs whatever falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CGame.tickDelay * n));
	}

	/** A tap at (x, y) of the 400 x 240 frame, then one frame. */
	public static void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Scales the 400 x 240 frame to the view's pixels and adds half a pixel to reach that
		// pixel's centre; in an 800 x 480 view, x = 93 gives 186.5.
		float sx = x * game.getWidth() / 400f + 0.5f;
		float sy = y * game.getHeight() / 240f + 0.5f;
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sx, sy, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, sx, sy, 0));
		frames(1);
	}

	/** A tap in the middle of a form slot. */
	public static void tapSlot(int form, int slot) {
		short[] r = UiFormRenderer.getSlotRect(form, slot);
		// The rect holds x, y, width and height; subtracting the form origin puts it in the frame,
		// and half the size finds its centre: r = {100, 50, 40, 20} at origin 0 taps (120, 60).
		tap(r[0] - UiFormRenderer.originX + r[2] / 2, r[1] - UiFormRenderer.originY + r[3] / 2);
	}

	/** A private static field of a game class, for what a screen shows but keeps to itself. */
	public static Object read(Class<?> owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		// Only static fields can be read this way, because get is given no instance.
		f.setAccessible(true);
		return f.get(null);
	}
}
