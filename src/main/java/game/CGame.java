/*
 * Runs the whole game as one Android view. A main-looper handler calls tick every tickDelay ms,
 * which polls input, advances the state that gameState selects, paints into a fixed 400 x 240
 * off-screen image and invalidates, so onDraw stretches that image to the view. Touches are mapped
 * back into the 400 x 240 space and routed by state to the menu, camera, dialog or HUD handlers.
 * The public statics are the world the other game classes read and write: the actor table and its
 * per-frame id lists, the camera and bounds rects, and the player and save data. startLevel builds
 * a level from level.bin, updateLevel runs it and clearLevel tears it down.
 */
package game;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cn.quademex.plugin.cz.CheckOut;
import com.cn.quademex.plugin.cz.Gift;

import unnamed.Actor;
import unnamed.BitmapFont;
import unnamed.Boss;
import unnamed.Camera;
import unnamed.ChaserSprite;
import unnamed.DialogScreen;
import unnamed.Effect;
import unnamed.Enemy;
import unnamed.Enemy2;
import unnamed.EntityList;
import unnamed.FloatingText;
import unnamed.FlyerLoader;
import unnamed.GameDataLoader;
import unnamed.GameUtils;
import unnamed.HeroActor;
import unnamed.HudRenderer;
import unnamed.KeyInput;
import unnamed.MenuScene;
import unnamed.MenuScreen;
import unnamed.Missile;
import unnamed.MusicPlayer;
import unnamed.Panel;
import unnamed.Projectile;
import unnamed.SaveStream;
import unnamed.SequenceLevel;
import unnamed.Shooter;
import unnamed.SoundPlayer;
import unnamed.SpriteSheet;
import unnamed.StatsReporter;
import unnamed.StoryScreen;
import unnamed.SwipeTracker;
import unnamed.TextRenderer;
import unnamed.TileMap;
import unnamed.TileMap2;
import unnamed.Trigger;
import unnamed.UiFormRenderer;
import unnamed.Walker;
import unnamed.WaveStage;

/**
 * The game canvas (the J2ME canvas role, shown as an Android view) and the static state the game's
 * classes share.
 */
public class CGame extends View {

	// ---- State machine ----
	/** The state the loop runs (4 play, 17 menus, 18 title, 21 purchase dialog, ...). */
	public static byte gameState;
	/** The screen state under the purchase dialog (21 is an overlay, it does not change this). */
	public static byte state;
	/** The state a special wave returns to once it is cleared. */
	public static byte previousState;
	/** Scene mode: 14/15 wave arena lock, 8/9 hide actors of state type 12. */
	public static int mode;
	/** The main loop runs while this is true; the quit prompt clears it. */
	public static boolean running = true;
	/** Set by the title when its start box is tapped, before the switch to state 17. */
	public static boolean exitRequested;

	// ---- Timing and input ----
	/** Milliseconds per frame: the loop period, and the unit timers convert seconds with. */
	public static long tickDelay = 50L;
	/** Frame counter for cutscene scripts. */
	public static int frameCount;
	/** Script clock compared with the script entries' times. */
	public static int gameTime;
	/** Global frame counter (map flashes). */
	public static int tickCount;
	/** Logo timer. */
	public static int logoFrames;
	/** Last key code pressed. */
	public static int keyCode;

	// ---- Camera, view and bounds (world rects {x1, y1, x2, y2}) ----
	public static int cameraX;
	public static int cameraY;
	/** The rect the view shows, set on each camera move. */
	public static short[] viewBounds = new short[4];
	/** Wave arena rect; WaveStage copies into it. */
	public static short[] stageBounds = new short[4];
	/** Set when stageBounds was rewritten. */
	public static boolean boundsChanged;
	/** Walkable rect for the player. */
	public static short[] levelBounds = new short[4];
	/** Player box for the wave triggers. */
	public static short[] playerRect = new short[4];
	/** The actor the camera follows. */
	public static Actor focus;
	/** Screen shake: offset in pixels and frames left. */
	static int shakePower;
	/**
	 * Counted down once per level frame in updateLevel; while it is positive, drawGameScreen
	 * offsets the drawing by shakePower, with the sign alternating.
	 */
	static int shakeTicks;
	/** Layer of the last cached UI draw. */
	public static short uiLayer;

	// ---- Animations and sprite sheets ----
	/** Animation table, indexed by an actor's attrs[6] or an effect's type id. */
	public static TileMap[] tileMaps = new TileMap[64];
	/** Sheets the animations draw from. */
	public static SpriteSheet[] animData = new SpriteSheet[64];
	/** Animation index per arm. */
	public static short[] animIds = { 0, 1, 2, 3, 4 };
	/** Sheets of /bin/res.bin (title menu). */
	public static SpriteSheet[] spriteSheets = new SpriteSheet[64];
	/** Sheets of the current in-game scene. */
	public static SpriteSheet[] sceneSprites;
	/** Number of tile sheets in the map file. */
	public static int spriteCount;
	/** Map flags (2 or 4: scaled map). */
	public static int stageFlags;
	/** Animation index of the shared effects (hits, digits, rage). */
	public static short effectSprites = 10;
	/** Animation index of projectiles. */
	public static short defaultSheet = 8;

	// ---- Images ----
	public static Image numberSheet;
	/**
	 * These images, like numberSheet above, are assigned once in init through
	 * GameUtils.loadImageIfNull, which is passed the field's current value.
	 */
	public static Image scoreSheet;
	public static Image numberImage;
	public static Image labelImage;
	public static Image borderImage;
	public static Image topBorderImage;
	public static Image dialogCover;
	public static Image cursorImage;
	public static Image arrowImage;
	public static Image activatePanel;
	public static Image activatePanelSelected;

	// ---- Actors ----
	/** Every level actor, indexed by its id attrs[1]. */
	public static Actor[] actors;
	/** Live actor ids. */
	public static int actorCount;
	/**
	 * Rebuilt every level frame by listActors, ordered by ascending attrs[9] (the y the actor is
	 * drawn at); only the first actorCount entries are valid.
	 */
	public static short[] actorIds;
	/**
	 * Holds Enemy and Shooter ids; these ids and the Boss ids in breakableIds together make up
	 * activeActorIds.
	 */
	public static int enemyCount;
	public static short[] enemyIds;
	public static int breakableCount;
	public static short[] breakableIds;
	public static int activeActorCount;
	public static short[] activeActorIds;
	public static int activeCount;
	/**
	 * Every listed actor id in table order, unlike actorIds, which is sorted.
	 */
	public static short[] activeIndices;
	/** Actor groups that triggers count. */
	public static int group1Count;
	/**
	 * Read from level.bin for each level, with the group's length stored in the matching count
	 * field.
	 */
	public static short[] group1Ids;
	public static int group2Count;
	public static short[] group2Ids;
	public static int group3Count;
	public static short[] group3Ids;
	/** Per actor class (attrs[0]) tables. */
	public static short[] actorFlags;
	/**
	 * Indexed by an actor's class index attrs[0]; kind 1 marks the hero's record, and other kinds
	 * pick the Java class in newActor.
	 */
	public static byte[] actorKinds;
	public static short[] actorTypes;
	public static short[] stateTypes;
	public static short[] thresholds;
	/** Actors that block movement through Boss.hitsAt. */
	public static Vector bosses;
	/** Template actor ids. */
	public static int missileTemplate;
	/**
	 * Like missileTemplate, an actor id read from level.bin right after the actor records.
	 */
	public static int chaserTemplate;
	public static int bulletTemplate;
	public static int dropTemplate;
	/**
	 * Advanced and drawn in drawGameScreen, which removes a text once its advance returns true.
	 */
	public static Vector floatingTexts = new Vector();
	/** The current wave. */
	public static WaveStage stage;
	/** Reset when a special wave is cleared (typed by the one instance reset() there is). */
	public static Panel world;
	public static MenuScene currentScene;
	public static int selectedDir;
	/** Script direction for kind-1 actors, -1 none. */
	public static byte pendingDir;
	/** Cutscene scripts [level][scriptId][9 bytes per entry]. */
	public static byte[][][] scripts;
	/** Free actor slots after the level's records, for what is spawned (drops, coins, bullets). */
	private static final int SPAWN_SLOTS = 48;
	/** Actors of the level file; those past it were spawned and go once they are done (8192). */
	private static int recordCount;
	/** Templates: registered under their id, never run. */
	private static boolean[] dormant;
	/** Where the hero may walk in this level; a wave's arena narrows it while it runs. */
	private static short[] mapBounds = new short[4];
	/** The next level frame leaves for the level select (a win after its result, or the hub). */
	private static boolean leaving;
	/** Frames the game-over screen has been shown. */
	private static int overFrames;

	// ---- Player ----
	public static SaveStream player;
	/** A hero whose attack keeps the player from fainting; null when there is none. */
	public static SaveStream activeHero;
	/** The selected arm 0..4. */
	public static short heroIndex;
	public static short[] equipBonus = new short[3];
	public static short[] equipConfig;
	public static short[] slotStates;
	/**
	 * The next level frame consumes it: it becomes revivePrompt and opens dialog screen 2.
	 */
	public static boolean gameOver;
	public static boolean revivePrompt;
	/**
	 * When set, the next level frame shows notice in the message bar for 20 frames.
	 */
	public static boolean petFull;
	public static String notice;

	// ---- Level, progress and saved data ----
	/** Index of the current level. */
	public static int level;
	/** The level's tile map. */
	public static TileMap2 grid;
	/** Game variables: [61] level to start, [62] highest level cleared, [63] save request. */
	public static short[] flags = new short[64];
	/** Level k+1 is open; saved with the shared record (LT_GDZW_PUB). */
	public static boolean[] levelUnlocked = new boolean[11];
	/**
	 * Counted in loadGame as the length of the leading run of open levels in levelUnlocked.
	 */
	public static int unlockedCount;
	public static int stageIndex;
	public static int sceneIndex;
	public static byte sceneId;
	public static int sceneX;
	public static int sceneY;
	public static short sceneState;
	public static short[] sceneData = new short[100];
	public static int[] levelRecords = new int[11];
	public static boolean eventActive;
	/**
	 * Replaced on each loadLevel by the strings at the end of that level's block.
	 */
	public static String[] texts;

	// ---- UI text and billing ----
	public static boolean showTip;
	/**
	 * Drawn over the state-17 menus by drawSecondaryScreen for as long as showTip is set.
	 */
	public static String tipText;
	public static boolean messageVisible;
	public static String messageText;
	/**
	 * Counted down in updateLevel; the bar hides once it reaches zero.
	 */
	public static int messageTimer;
	public static String[] helpTexts;
	public static String[] wrappedLines;
	public static String cursorText;
	/**
	 * Set in init. tick calls preExitGame on it when running is cleared, and setState calls
	 * preEntryMenu on every entry into state 18.
	 */
	public static CheckOut billing;

	// ---- Sound ----
	/** Music and sound switch. */
	public static boolean musicOn = true;

	/**
	 * Game transform codes 0..7 (0-3 turn by 0, 90, 180, 270 degrees; 4 mirrors; 5 turns by 180 and
	 * mirrors, i.e. flips vertically; 6 and 7 turn by 90 and 270 and mirror) as Sprite transforms.
	 */
	private static final int[] TRANSFORMS = { 0, 5, 3, 6, 2, 1, 4, 7 };

	/** The states the other classes never name: the splash logo and the intro story. */
	static final byte STATE_LOGO = 1;
	static final byte STATE_STORY = 2;

	/** The 400 x 240 frame the game draws into; the view shows it scaled. */
	private final Image frame = Image.createImage(400, 240);
	/**
	 * All drawing goes through this one Graphics on the off-screen frame; onDraw then stretches
	 * the frame's bitmap to the view.
	 */
	private final Graphics graphics = frame.getGraphics();
	/**
	 * Posts to the main looper, so tick, update and paint never run at the same time as the touch
	 * and key callbacks.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Kept as one instance so that removeCallbacks in showNotify and hideNotify finds the frame
	 * already posted.
	 */
	private final Runnable tick = this::tick;

	public CGame(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// The statics are loaded when the layout inflates the view, and showNotify starts the loop
		// at once; the host's onResume calls it again, and removeCallbacks keeps that second call
		// from starting a second chain.
		init();
		showNotify();
	}

	/**
	 * Creates and loads, once at start, what the screens use, and enters the splash.
	 */
	private static void init() {
		// Statics outlive a view, so running is reset here; otherwise a new view created after a
		// quit would end its loop on the first frame.
		running = true;
		musicOn = true;
		// These objects are constructed only for what their constructors do; CGame keeps no
		// reference to them.
		new SoundPlayer();
		new MusicPlayer();
		new UiFormRenderer();
		UiFormRenderer.loadResources(false);
		new DialogScreen((byte) 0);
		BitmapFont.loadFont();
		GameDataLoader.load();
		FlyerLoader.loadFlyer();
		billing = CheckOut.getInstance();
		helpTexts = new String[] { HELP_TEXT };
		numberSheet = GameUtils.loadImageIfNull("numberSheet", numberSheet);
		scoreSheet = GameUtils.loadImageIfNull("scoreSheet", scoreSheet);
		numberImage = GameUtils.loadImageIfNull("numberImage", numberImage);
		labelImage = GameUtils.loadImageIfNull("labelImage", labelImage);
		borderImage = GameUtils.loadImageIfNull("borderImage", borderImage);
		topBorderImage = GameUtils.loadImageIfNull("topBorderImage", topBorderImage);
		arrowImage = GameUtils.loadImageIfNull("arrowImage", arrowImage);
		cursorImage = GameUtils.loadImageIfNull("cursorImage", cursorImage);
		activatePanel = GameUtils.loadImageIfNull("activatePanel", activatePanel);
		activatePanelSelected = GameUtils.loadImageIfNull("activatePanelSelected", activatePanelSelected);
		logoFrames = 0;
		DialogScreen.screen.update();
		// Both the loop state and the screen state start at the splash; update then calls
		// DialogScreen.screen.start each frame until setState moves on.
		gameState = state = STATE_LOGO;
	}

	/** The text pages of the main menu's Text box: the game's tips. */
	private static final String HELP_TEXT = String.join("|", GameDataLoader.tips);

	// ---- The loop ----

	/** Starts (or resumes) the loop and the music; the host calls it on resume. */
	public void showNotify() {
		// Removing the pending frame first keeps repeated calls, such as the constructor followed
		// by onResume, from running two frame chains.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, tickDelay);
		MusicPlayer.restart();
	}

	/** Stops the loop and the music; the host calls it on pause. */
	public void hideNotify() {
		handler.removeCallbacks(tick);
		MusicPlayer.stop();
	}

	/**
	 * One frame: input, the current state's update, its drawing into the frame, then the next
	 * frame a frame period later. A cleared running flag ends the game and its activity.
	 */
	private void tick() {
		KeyInput.poll();
		update();
		paint(graphics);
		// keyCode lasts exactly one frame: keyPressed sets it, this frame's update reads it (the
		// purchase dialog does), and it is cleared here.
		keyCode = 0;
		tickCount++;
		// This only marks the view dirty; the frame reaches the screen in onDraw.
		invalidate();
		if (running) {
			// The next frame is posted after this one's work is done, so the real period is
			// tickDelay plus the time the frame took.
			handler.postDelayed(tick, tickDelay);
		} else {
			// Billing is told before the music stops and the activity closes.
			billing.preExitGame();
			MusicPlayer.stop();
			if (getContext() instanceof Activity) {
				((Activity) getContext()).finish();
			}
		}
	}

	private static void update() {
		if (exitRequested) {
			// The title's start box was tapped: its screen goes, the menus' forms come back, and
			// the save slots are read for their labels.
			exitRequested = false;
			MenuScreen.exitScreen();
			UiFormRenderer.loadResources(false);
			StatsReporter.refreshLabels();
		}
		switch (gameState) {
		case STATE_LOGO:
			DialogScreen.screen.start();
			break;
		case 18:
			MenuScreen.updateScreen();
			break;
		case STATE_STORY:
			StoryScreen.update();
			break;
		case 0:
			// The story is over: the game proper begins at the level select.
			setState(17);
			Camera.setScreen(6);
			break;
		case 17:
			Camera.update();
			break;
		case 21:
			// The dialog receives only this frame's key, which is 0 on frames without a press.
			DialogScreen.screen.setIndex(keyCode);
			break;
		case 4:
			updateLevel();
			break;
		case 5:
			// The counter is incremented before the test, so a press counts from the 11th
			// game-over frame on.
			if (++overFrames > 10 && KeyInput.hasNewPress()) {
				leaveLevel();
			}
			break;
		}
	}

	/**
	 * One level frame: the actors think and animate, waves, triggers, projectiles and coins move,
	 * the camera follows the hero; a death opens the revive offer (purchase item 2).
	 */
	private static void updateLevel() {
		// Checked first, so a win or exit requested on the previous frame tears the level down
		// before any actor runs again.
		if (leaving) {
			leaveLevel();
			return;
		}
		// The flag is consumed once, and the return keeps every actor still for the frame the
		// dialog opens on.
		if (gameOver) {
			gameOver = false;
			revivePrompt = true;
			overFrames = 0;
			DialogScreen.screen.setScreen((byte) 2);
			return;
		}
		// While Actor.paused is set, the whole level freezes, including the camera, the messages
		// and the level timer.
		if (Actor.paused) {
			return;
		}
		// The lists are rebuilt before anything thinks, so they include actors spawned and drop
		// actors finished on the previous frame.
		listActors();
		// The gameState test stops this loop as soon as an actor or winLevel changes state, so no
		// more actors run on a level that has been left.
		for (int i = 0; i < actorCount && gameState == 4; i++) {
			Actor a = actors[actorIds[i]];
			boolean done = a.think();
			// Only actors that loadLevel gave a script have scriptId >= 0.
			if (a.scriptId >= 0) {
				a.updateScript();
			}
			a.loadFrame();
			// A finished wave releases its arena: mode 0 frees the camera, and levelBounds returns
			// to the map's bounds.
			if (done && a instanceof WaveStage) {
				mode = 0;
				System.arraycopy(mapBounds, 0, levelBounds, 0, 4);
			} else if (done && a instanceof Trigger && player.vitals[2] > 0) {
				// Reached only while the hero has HP (vitals[2] > 0), so an end trigger that
				// finishes on the frame of a death does not win.
				winLevel();
			}
		}
		Projectile.updateAll();
		for (int i = 0; i < EntityList.missiles.size(); i++) {
			Actor missile = (Actor) EntityList.missiles.elementAt(i);
			if (missile instanceof ChaserSprite && missile.attrs[3] == 0) {
				// A coin that has landed flies to the hero.
				missile.setState((short) 4);
			}
		}
		// A wave that rewrote stageBounds narrows the walkable rect to it once; the flag keeps the
		// copy to one per change.
		if (boundsChanged) {
			boundsChanged = false;
			System.arraycopy(stageBounds, 0, levelBounds, 0, 4);
		}
		if (petFull) {
			petFull = false;
			messageVisible = true;
			messageText = notice;
			messageTimer = 20;
		}
		// The decrement comes in the same frame as the message is raised, so a timer of 20 hides
		// the bar on the 20th frame, counting that first one.
		if (messageVisible && --messageTimer <= 0) {
			messageVisible = false;
		}
		if (shakeTicks > 0) {
			shakeTicks--;
		}
		// The camera follows after all movement; playerRect and the map view then catch up to the
		// new camera, in that order.
		followPlayer();
		System.arraycopy(player.getBoundsRect(), 0, playerRect, 0, 4);
		grid.updateView(cameraX, cameraY, false);
		frameCount++;
		// Example: frame 30 gives gameTime 10, so the script clock advances once every three
		// frames.
		gameTime = frameCount / 3;
		// Adds tickDelay per unpaused frame, so levelTime counts nominal milliseconds of play, not
		// wall time.
		player.levelTime += tickDelay;
	}

	/**
	 * Rebuilds the id lists the actors read, from the live actors in drawing order (back to
	 * front): all (actorIds), enemies, crates, what the companion may attack and what
	 * projectiles may hit. A spawned actor that is done leaves actors[].
	 */
	private static void listActors() {
		// Reallocated only when actors[] changes size, which happens on a new level; on other
		// frames the arrays are reused.
		if (actorIds == null || actorIds.length != actors.length) {
			actorIds = new short[actors.length];
			enemyIds = new short[actors.length];
			breakableIds = new short[actors.length];
			activeActorIds = new short[actors.length];
			activeIndices = new short[actors.length];
		}
		actorCount = enemyCount = breakableCount = activeActorCount = activeCount = 0;
		for (int i = 0; i < actors.length; i++) {
			Actor a = actors[i];
			// The player stays listed even when it has flag 8192, and dormant templates are always
			// skipped.
			if (a == null || dormant[i] || a != player && a.hasFlag(8192)) {
				// Only spawned actors (ids at or past recordCount) are freed; a finished level
				// actor keeps its slot, so getActor and the triggers still find it.
				if (a != null && i >= recordCount && a.hasFlag(8192)) {
					actors[i] = null;
					EntityList.missiles.removeElement(a);
				}
				continue;
			}
			int k = actorCount++;
			// A stable insertion sort on attrs[9]: y values 50, 30, 40 in table order give
			// actorIds for the 30, 40 and 50 actors, and equal y keep table order.
			while (k > 0 && actors[actorIds[k - 1]].attrs[9] > a.attrs[9]) {
				actorIds[k] = actorIds[k - 1];
				k--;
			}
			actorIds[k] = (short) i;
			activeIndices[activeCount++] = (short) i;
			// Actors of other classes are listed for drawing and thinking but go into neither
			// target list.
			if (a instanceof Enemy || a instanceof Shooter) {
				enemyIds[enemyCount++] = (short) i;
				activeActorIds[activeActorCount++] = (short) i;
			} else if (a instanceof Boss) {
				breakableIds[breakableCount++] = (short) i;
				activeActorIds[activeActorCount++] = (short) i;
			}
		}
	}

	private static void paint(Graphics g) {
		// Some screens draw only parts of the frame: nothing of the last frame shows through.
		clearScreen(g, 0);
		// A state with no case here, such as the one-frame state 0, shows only the cleared black
		// frame.
		switch (gameState) {
		case STATE_LOGO:
			DialogScreen.screen.draw(g);
			break;
		case 18:
			MenuScreen.drawScreen(g);
			break;
		case STATE_STORY:
			StoryScreen.drawStory(g);
			break;
		case 17:
			drawSecondaryScreen(g);
			break;
		case 21:
			DialogScreen.screen.drawOverlay(g);
			break;
		case 4:
			drawGameScreen(g);
			break;
		case 5:
			drawGameOver(g);
			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The 400 x 240 frame is stretched to the whole view, without keeping its aspect ratio.
		canvas.drawBitmap(frame.getBitmap(), new Rect(0, 0, 400, 240), new Rect(0, 0, getWidth(), getHeight()), null);
	}

	// ---- Input ----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The inverse of onDraw's stretch: a touch at x 960 on a view 1920 wide becomes x 200.
		int x = (int) (event.getX() * 400 / getWidth());
		int y = (int) (event.getY() * 240 / getHeight());
		// getAction is compared whole, so a second finger's ACTION_POINTER_DOWN or
		// ACTION_POINTER_UP matches no branch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pointerPressed(x, y);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && gameState == 17 && Camera.screenState == 6) {
			// A drag on the level select turns its pages.
			SwipeTracker.addPoint(x, y);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The HUD's controls are held only while touched.
			for (int i = 0; i < HUD_MASKS.length; i++) {
				// Every HUD bit is cleared, whichever box the lifted finger was on.
				KeyInput.pressed &= ~HUD_MASKS[i];
			}
		}
		return true;
	}

	/** A touch at (x, y) of the 400 x 240 frame goes to the current screen's touch handler. */
	private void pointerPressed(int x, int y) {
		switch (gameState) {
		case 18:
			MenuScreen.handleTouch(this, x, y);
			break;
		case 17:
			Camera.handleTouch(this, x, y);
			break;
		case 21:
			DialogScreen.screen.onInput(this, x, y);
			break;
		case 4:
			touchHud(x, y);
			break;
		case 5:
			// On game over, any touch acts as the fire key, which the state-5 update takes as a
			// new press.
			keyPressed(5);
			break;
		}
	}

	/**
	 * A touch on the level: the portrait opens the pause hub, the shop box the shop (its back
	 * returns to the level); a control holds its key mask (and queues it, so a tap shorter than a
	 * frame still counts).
	 */
	private static void touchHud(int x, int y) {
		// The portrait gives screen 0 and the shop box screen 10; both are tested before the
		// controls, so a touch on them never presses a key.
		int screen = GameUtils.isInsideRect(x, y, HUD_BOXES[0]) ? 0 : GameUtils.isInsideRect(x, y, SHOP_BOX) ? 10 : -1;
		if (screen >= 0) {
			UiFormRenderer.loadResources(false);
			// The shop records the state it was opened from (4) for its back.
			Camera.setScreen(screen);
			setState(17);
			return;
		}
		// Starts at 1 because box 0, the portrait, is handled above.
		for (int i = 1; i < HUD_BOXES.length; i++) {
			if (GameUtils.isInsideRect(x, y, HUD_BOXES[i])) {
				KeyInput.pressed |= HUD_MASKS[i];
				KeyInput.queueKey(HUD_MASKS[i]);
			}
		}
	}

	@Override
	public boolean onKeyDown(int code, KeyEvent event) {
		// Unmapped keys are passed to the framework, so keys such as volume keep their usual
		// behaviour.
		int key = toGameKey(code);
		if (key == 0) {
			return super.onKeyDown(code, event);
		}
		// Auto-repeats are dropped: holding a key sets its mask and queues one press, and the mask
		// stays in KeyInput.pressed until onKeyUp.
		if (event.getRepeatCount() == 0) {
			KeyInput.pressed |= KeyInput.keyToMask(key);
			keyPressed(key);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int code, KeyEvent event) {
		int key = toGameKey(code);
		if (key == 0) {
			return super.onKeyUp(code, event);
		}
		KeyInput.pressed &= ~KeyInput.keyToMask(key);
		return true;
	}

	/** Android key codes as the game's: 1-4 up, down, left, right, 5 fire, 6/7 soft keys, digits. */
	private static int toGameKey(int code) {
		if (code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) {
			// Digits map to their characters, for example KEYCODE_7 to '7' (55), so they never
			// collide with the codes 1..7 below.
			return '0' + code - KeyEvent.KEYCODE_0;
		}
		switch (code) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return 1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 5;
		case KeyEvent.KEYCODE_MENU:
			return 6;
		case KeyEvent.KEYCODE_BACK:
			// BACK is taken as soft key 7 and consumed, so it reaches the game rather than the
			// activity.
			return 7;
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		default:
			return 0;
		}
	}

	/**
	 * A key press, from a device key or sent by a screen's touch handler: queued for the next
	 * frame's KeyInput.poll, and kept as keyCode for that frame.
	 */
	public void keyPressed(int keyCode) {
		// The parameter shadows the static field, hence the class prefix.
		CGame.keyCode = keyCode;
		// A running key-sequence tutorial sees each key of the playing level first; a strict one
		// keeps a wrong key.
		if (gameState == 4 && SequenceLevel.built && !SequenceLevel.instance.onKey(keyCode)) {
			return;
		}
		// keyToMask turns the code into the bit that the next KeyInput.poll sees, so a press made
		// between frames is not lost.
		KeyInput.queueKey(KeyInput.keyToMask(keyCode));
	}

	// ---- State machine ----

	/**
	 * Switches the state the loop runs. The purchase dialog (21) lies over the screen state, which
	 * stays in state for the dialog to return to.
	 */
	public static void setState(int s) {
		// previousState holds the old loop state, which may be 21; the screen under the dialog
		// stays in state instead.
		previousState = gameState;
		// The splash is stopped and the story reset before the switch, so both end whichever state
		// comes next.
		if (gameState == STATE_LOGO) {
			DialogScreen.screen.stop();
		} else if (gameState == STATE_STORY) {
			StoryScreen.reset();
		}
		gameState = (byte) s;
		if (s != 21) {
			state = (byte) s;
		}
		KeyInput.reset();
		if (s == STATE_STORY) {
			StoryScreen.loadImages();
		} else if (s == 18) {
			// Only a return from the level-select side (17) restarts Camera and reloads the forms;
			// arriving from other states skips this.
			if (previousState == 17) {
				Camera.restart();
				UiFormRenderer.loadResources(false);
			}
			// Billing is told on every entry into the title, whatever the state before it.
			billing.preEntryMenu();
		}
	}

	/**
	 * Scene mode: 14 and 15 (a wave's arena) keep the camera and the hero inside stageBounds.
	 */
	public static void setMode(int sceneMode) {
		mode = sceneMode;
	}

	/**
	 * Asked for by an animation frame's effect 8 (Actor.applyCheat); no animation of the game's
	 * data raises it, and the game has no scenes besides its levels.
	 */
	public static void changeScene(int scene, int param) {
	}

	/**
	 * The level is left for the level select on its next frame.
	 */
	public static void startTransition(int a, int b, int c, int d, boolean e) {
		// All arguments are ignored; unlike winLevel, this shows no result screen.
		leaving = true;
	}

	/**
	 * Gameplay is live: a level runs and no level-up holds it.
	 */
	public static boolean isRunning() {
		return gameState == 4 && !Actor.paused;
	}

	// ---- Level and save flow ----

	/**
	 * Starts level flags[61] (1-based) with the chosen arm: its animations, map and actors, the
	 * hero at its place, the level's music, state 4.
	 */
	public static void startLevel() {
		// Clearing first keeps the old level's actors, projectiles and flags out of the new one.
		clearLevel();
		// flags[61] is 1-based: a value of 3 selects level index 2 and its block in map.bin and
		// level.bin.
		level = flags[61] - 1;
		sceneIndex = level;
		frameCount = gameTime = 0;
		// An empty slot at effectSprites marks the whole animation set as unloaded.
		if (tileMaps[effectSprites] == null) {
			// Loaded once; Camera.restart frees them when the game goes back to the title.
			loadAnimations("animation.bin", null, animIds, tileMaps, animData, false);
		}
		// The tile sheet count is 1, and TileMap2.tileTypes is sized only the first time, then
		// kept across levels.
		spriteCount = 1;
		if (TileMap2.tileTypes == null) {
			TileMap2.tileTypes = new SpriteSheet[spriteCount];
		}
		grid = new TileMap2();
		grid.loadMap(level, "map.bin");
		// A read error is only printed; the level goes on with whatever loadLevel had set up
		// before it.
		try {
			DataInputStream in = openStream("level.bin");
			loadLevel(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] instanceof SequenceLevel) {
				// The level's key-sequence tutorial runs from its start.
				((SequenceLevel) actors[i]).enter(actors[i]);
			}
		}
		TileMap2.updateScaleMode();
		// followPlayer needs focus, which placeActor sets to the player from the hero's record.
		followPlayer();
		grid.updateView(cameraX, cameraY, true);
		setState(4);
		// Music cycles by level: index 0 plays track 2, index 1 track 3, index 2 track 4, and
		// index 3 track 2 again.
		MusicPlayer.play(sceneIndex % 3 + 2);
	}

	/*
	 * /bin/level.bin, what a level holds besides its map (map.bin, block = level index):
	 *   s16 n; n x { s8 kind; s16 type; s16 flags; s16 stateType }   per actor class (attrs[0]):
	 *       actorKinds (the Java class, see newActor; 1 = the hero, whose scripts set pendingDir),
	 *       actorTypes (Enemy/Enemy2/Walker behaviour), actorFlags (Actor.hasBuff), stateTypes
	 *   s16 n; s16 thresholds[n]
	 *   s8 levels; s32 offset[levels + 1]; then per level:
	 *   s8 stageFlags; s16 levelBounds[4] (where the hero may walk)
	 *   s16 n; n x { s8 template; s16 len; s16 attrs[len] }   actor records, id = index = attrs[1];
	 *       a template (1) is registered but never runs: spawnActor copies it. The hero's record
	 *       places CGame.player. Enemies with attrs[20] naming a WaveStage are tracked by it.
	 *   s16 missileTemplate, chaserTemplate, bulletTemplate, dropTemplate
	 *   3 x { s8 n; s16 ids[n] }   the groups a Trigger counts
	 *   s8 n; n x { s16 actorId; s16 len; bytes[len] }   scripts (9-byte entries, Actor.updateScript)
	 *   s8 n; n x utf   texts (SequenceLevel)
	 */
	private static void loadLevel(DataInputStream in) throws java.io.IOException {
		int n = in.readShort();
		actorKinds = new byte[n];
		actorTypes = new short[n];
		actorFlags = new short[n];
		stateTypes = new short[n];
		for (int i = 0; i < n; i++) {
			actorKinds[i] = in.readByte();
			actorTypes[i] = in.readShort();
			actorFlags[i] = in.readShort();
			stateTypes[i] = in.readShort();
		}
		// thresholds is shared by all levels and is read before the offset table.
		thresholds = readShorts(in, in.readShort());
		// The table has one more entry than there are levels; offsets[level] counts bytes from the
		// end of this table, so level 2 skips offsets[2] bytes from there.
		int[] offsets = new int[in.readByte() + 1];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = in.readInt();
		}
		in.skip(offsets[level]);
		stageFlags = in.readByte();
		mapBounds = readShorts(in, 4);
		// levelBounds gets a copy, so a wave can narrow it while mapBounds keeps the original.
		System.arraycopy(mapBounds, 0, levelBounds, 0, 4);
		recordCount = in.readShort();
		// The SPAWN_SLOTS free entries follow the records.
		actors = new Actor[recordCount + SPAWN_SLOTS];
		dormant = new boolean[actors.length];
		for (int i = 0; i < recordCount; i++) {
			// dormant has to be set before placeActor runs, because placeActor reads it to
			// register EntityList prototypes.
			dormant[i] = in.readByte() == 1;
			// Each record starts with its attr count, so records of different lengths lie back to
			// back.
			placeActor(readShorts(in, in.readShort()));
		}
		missileTemplate = in.readShort();
		chaserTemplate = in.readShort();
		bulletTemplate = in.readShort();
		dropTemplate = in.readShort();
		// Each group's count is stored in its count field and also used as the array's length.
		group1Ids = readShorts(in, group1Count = in.readByte());
		group2Ids = readShorts(in, group2Count = in.readByte());
		group3Ids = readShorts(in, group3Count = in.readByte());
		// Only the current level's entry is filled; the other levels' entries stay null.
		scripts = new byte[11][][];
		scripts[level] = new byte[in.readByte()][];
		for (int i = 0; i < scripts[level].length; i++) {
			// The owner's scriptId becomes the script's index, which updateLevel uses to call
			// updateScript; the id has to name an actor already placed.
			actors[in.readShort()].scriptId = i;
			scripts[level][i] = new byte[in.readShort()];
			in.readFully(scripts[level][i]);
		}
		texts = new String[in.readByte()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = in.readUTF();
		}
		// Waves start last, when every record exists, so they can find the enemies that name them.
		startWaves();
	}

	private static short[] readShorts(DataInputStream in, int n) throws java.io.IOException {
		short[] values = new short[n];
		for (int i = 0; i < n; i++) {
			values[i] = in.readShort();
		}
		return values;
	}

	/**
	 * Makes the actor of a record; the hero's record places the player instead.
	 */
	private static void placeActor(short[] attrs) {
		// The hero is not created from the record: the existing player keeps its stats and takes
		// only its id, attrs 2, 15 and 16, position and facing, and its look comes from the chosen
		// arm.
		if (actorKinds[attrs[0]] == 1) {
			player.attrs[1] = attrs[1];
			player.attrs[2] = attrs[2];
			player.attrs[6] = animIds[heroIndex];
			player.attrs[15] = attrs[15];
			player.attrs[16] = player.facing = attrs[16];
			player.setPosition(attrs[8], attrs[9]);
			player.recalcStats((byte) 0);
			player.resetBattleCounters();
			player.levelTime = 0;
			// Per-level hero state is reset here: the queued action, the save-point flag, the
			// battle counters and the level time.
			SaveStream.actionQueue = -1;
			SaveStream.atSavePoint = false;
			// The hero becomes both the table entry at its id and the camera's focus.
			actors[attrs[1]] = focus = player;
			player.scriptId = -1;
			player.setState((short) 0);
			player.syncPartner();
			return;
		}
		// This method does not store the new actor in actors[]; it gets there only if its own
		// setup calls register.
		Actor a = newActor(actorKinds[attrs[0]]);
		a.scriptId = -1;
		a.setAttributes(attrs);
		// A dormant EntityList becomes a prototype, keyed by its id as a string.
		if (a instanceof EntityList && dormant[attrs[1]]) {
			EntityList.prototypes.put(String.valueOf(attrs[1]), a);
		}
	}

	/**
	 * An actor of the Java class a class kind stands for.
	 */
	private static Actor newActor(int kind) {
		switch (kind) {
		case 2:
			return new Enemy();
		case 3:
			return new Enemy2();
		case 4:
			return new Shooter();
		case 5:
			return new Walker();
		case 6:
			return new Boss();
		case 7:
			return new EntityList();
		case 8:
			return new Missile();
		case 9:
			return new ChaserSprite();
		case 10:
			return new WaveStage();
		case 11:
			return new Trigger();
		case 12:
			return new SequenceLevel();
		case 14:
			return new HeroActor();
		// Any kind not listed, including 0, 13 and values above 14, gives a MenuScene.
		default:
			return new MenuScene();
		}
	}

	/**
	 * Each wave tracks the enemies that name it and starts: it locks its arena and becomes stage.
	 */
	private static void startWaves() {
		// Two passes: every wave gets its enemies first, then the non-dormant waves restart, so no
		// wave starts before all its enemies are tracked.
		for (int i = 0; i < recordCount; i++) {
			Actor a = actors[i];
			// getActor returns null for an id out of range, so an enemy whose attrs[20] names no
			// wave stays untracked.
			if ((a instanceof Enemy || a instanceof Shooter) && getActor(a.attrs[20]) instanceof WaveStage) {
				((WaveStage) getActor(a.attrs[20])).track(a);
			}
		}
		for (int i = 0; i < recordCount; i++) {
			if (actors[i] instanceof WaveStage && !dormant[i]) {
				((WaveStage) actors[i]).restart();
			}
		}
	}

	/**
	 * Unloads the level: its actors, projectiles, drops, effects and texts.
	 */
	public static void clearLevel() {
		// Called by startLevel before loading and by leaveLevel; it empties every shared static
		// that a level fills.
		Projectile.clearAll();
		EntityList.missiles.removeAllElements();
		EntityList.prototypes.clear();
		floatingTexts.removeAllElements();
		for (int i = 0; i < Effect.priorityEffects.length; i++) {
			Effect.priorityEffects[i] = null;
		}
		// With actors null, getActor returns null and findFreeSlot returns -1 until the next level
		// loads.
		actors = null;
		actorCount = 0;
		SequenceLevel.built = false;
		stage = null;
		bosses = null;
		currentScene = null;
		mode = 0;
		// Pending exit, death, revive and message flags are cleared too, so the next level starts
		// without them.
		leaving = gameOver = revivePrompt = messageVisible = false;
	}

	/**
	 * The level's end trigger fired with the hero standing: the next level opens (flags[62], saved
	 * at the level select through flags[63]) and the result screen shows stars, time, kills and
	 * the best combo; leaving it goes to the level select.
	 */
	private static void winLevel() {
		// Stores the won level's index plus one: winning level index 2 stores 3.
		flags[62] = (short) (level + 1);
		flags[63] = 1;
		// Stars come from remaining HP with integer division: 50 of 100 HP gives 1 + 150/100 = 2,
		// and full HP gives 4.
		Camera.starCount = 1 + player.vitals[2] * 3 / player.vitals[3];
		player.resultScore = stage.killCount;
		player.resultCount = player.maxHit;
		leaving = true;
		// setState runs before Camera.setScreen, so the result screen is chosen inside state 17.
		setState(17);
		Camera.setScreen(5);
	}

	/**
	 * From a level (won, lost or left) to the level select.
	 */
	private static void leaveLevel() {
		// The level is cleared before the menu forms reload and the state switches, and track 1
		// replaces the level's music.
		clearLevel();
		UiFormRenderer.loadResources(false);
		setState(17);
		Camera.setScreen(6);
		MusicPlayer.play(1);
	}

	/**
	 * A new game in the save slot chosen (StatsReporter.currentSlot): a fresh hero, level 1 open,
	 * saved at once, then the intro story.
	 */
	public static void newGame(int scene) {
		sceneIndex = scene;
		player = newPlayer();
		// The first level is opened before save, so the shared record written there already holds
		// it.
		levelUnlocked[0] = true;
		stageIndex = 0;
		// Saved before the story starts, so the slot exists even if the story is left early.
		save();
		setState(STATE_STORY);
	}

	/**
	 * Continues the save slot just read (StatsReporter.currentSlot): its hero, with the arm it
	 * wears, and the levels open so far, at the level select.
	 */
	public static void loadGame(int slot) {
		// currentSlot is 1-based, hence the minus one when indexing StatsReporter.slots.
		player = StatsReporter.slots[StatsReporter.currentSlot - 1];
		// What initState sets and the record does not hold.
		player.counter = 99;
		player.recalcStats((byte) 1);
		// Matches the hero's animation attrs[6] against animIds; with no match heroIndex keeps its
		// old value, and with duplicates the last match wins.
		for (short i = 0; i < animIds.length; i++) {
			if (animIds[i] == player.attrs[6]) {
				heroIndex = i;
			}
		}
		unlockedCount = 0;
		// Counts the leading open levels: open, open, closed, open gives 2, and stageIndex then
		// becomes 1.
		while (unlockedCount < levelUnlocked.length && levelUnlocked[unlockedCount]) {
			unlockedCount++;
		}
		// Math.max keeps stageIndex at 0 when no level is open.
		stageIndex = Math.max(unlockedCount - 1, 0);
		Camera.setScreen(6);
	}

	/** A fresh hero: class 0, level 1, wearing the selected arm. */
	static SaveStream newPlayer() {
		SaveStream hero = new SaveStream();
		hero.setAttributes(new short[60]);
		return hero;
	}

	/** Saves the hero and the slot (ROL, SEN) and what all slots share (PUB). */
	static void save() {
		// Three records are written in order: the hero, then the slot, then the shared record
		// under slot 1.
		StatsReporter.save("LT_GDZW_ROL", StatsReporter.currentSlot);
		StatsReporter.save("LT_GDZW_SEN", StatsReporter.currentSlot);
		StatsReporter.save("LT_GDZW_PUB", 1);
	}

	/**
	 * The gift of type 1 that the payment SDK's side hands out (Gift.addGift): Gift.gift_count
	 * small gold coins for the hero, saved.
	 */
	public static void grantGift() {
		// Saved right away, so the gift is kept even if the game is left straight after.
		player.addRage(Gift.gift_count);
		save();
	}

	// ---- Drawing ----

	/**
	 * The level as it stands: map, actors from back to front, projectiles, effects, floating
	 * texts, the HUD and any message. It changes nothing but what animates while drawn.
	 */
	public static void drawGameScreen(Graphics g) {
		// With shakePower 3, even shakeTicks add 3 to cameraX and odd ones subtract 3, so the
		// world jitters by 6 px between frames.
		int shake = shakeTicks > 0 ? (shakeTicks % 2 == 0 ? shakePower : -shakePower) : 0;
		// cameraX is shifted only for this drawing and restored below, so the update logic never
		// sees the shake.
		cameraX += shake;
		grid.render(g, cameraX, cameraY);
		// actorIds is sorted by y, so actors lower on the screen are drawn over those above them.
		for (int i = 0; i < actorCount; i++) {
			Actor a = actors[actorIds[i]];
			a.paint(g, a.attrs[8] - cameraX, a.attrs[9] - cameraY);
		}
		for (int i = 0; i < Projectile.pool.length; i++) {
			Projectile p = Projectile.pool[i];
			// A pooled projectile whose state[0] is negative is free and skipped; state[6] and
			// state[7] hold its world position.
			if (p.state[0] >= 0) {
				p.draw(g, p.state[6] - cameraX, p.state[7] - cameraY);
			}
		}
		Effect.updateAll(g);
		// The list is walked backwards, so removing a finished text does not skip the next one.
		for (int i = floatingTexts.size() - 1; i >= 0; i--) {
			if (((FloatingText) floatingTexts.elementAt(i)).advance(g)) {
				floatingTexts.removeElementAt(i);
			}
		}
		// Everything drawn from here on, the HUD included, is drawn without the shake.
		cameraX -= shake;
		// The clip is reset because the map and actor drawing may leave it narrowed.
		g.setClip(0, 0, 400, 240);
		if (SaveStream.rageActive) {
			SaveStream.drawRage(g);
		}
		drawHud(g);
		if (messageVisible) {
			HudRenderer.drawMessageBar(g, messageText);
		}
		// Over the level the tutorial shows only while it plays (state 4, at y 200), not under the
		// purchase dialog or game over.
		if (gameState == 4 && SequenceLevel.built) {
			SequenceLevel.instance.paint(g);
		}
	}

	/** Arm colours of the HUD portrait (as the menus' arm cards). */
	private static final int[] ARM_COLORS = { 0xC0392B, 0x2980B9, 0x27AE60, 0xD35400, 0x8E44AD };
	/** The HUD's touch boxes {x1, y1, x2, y2}: portrait, pad up, down, left, right, attack, '0', '1', '3'. */
	private static final short[][] HUD_BOXES = { { 4, 4, 44, 44 }, { 48, 142, 88, 176 }, { 48, 206, 88, 238 },
			{ 14, 174, 50, 208 }, { 86, 174, 122, 208 }, { 330, 170, 390, 230 }, { 270, 196, 320, 236 },
			{ 290, 140, 330, 180 }, { 340, 110, 380, 150 } };
	/** The key mask each HUD box holds while touched (the pad and attack bits no key gives). */
	private static final int[] HUD_MASKS = { 0, 64, 4096, 256, 1024, 512, 16, 32, 128 };
	/**
	 * The labels follow the order of HUD_BOXES and HUD_MASKS; entry 0 belongs to the portrait and
	 * is never drawn, since drawHud starts at 1.
	 */
	private static final String[] HUD_WORDS = { "", "^", "v", "<", ">", "Hit", "0", "1", "3" };
	/** The HUD's shop box, under the coins. */
	private static final short[] SHOP_BOX = { 340, 26, 396, 50 };

	/**
	 * Portrait (tap: the pause hub), HP and energy bars, coins, the shop box and the touch controls.
	 */
	private static void drawHud(Graphics g) {
		// heroIndex must lie in 0..4 to index ARM_COLORS.
		g.setColor(ARM_COLORS[heroIndex]);
		g.fillRect(4, 4, 40, 40);
		TextRenderer.drawText(g, "Lv" + player.vitals[0], 24, 18, 17, 0xFFFFFF);
		g.setColor(0x8D6E00);
		g.fillRect(SHOP_BOX[0], SHOP_BOX[1], SHOP_BOX[2] - SHOP_BOX[0], SHOP_BOX[3] - SHOP_BOX[1]);
		TextRenderer.drawText(g, "Shop", (SHOP_BOX[0] + SHOP_BOX[2]) / 2, SHOP_BOX[1] + 6, 17, 0xFFFFFF);
		g.setColor(0x202020);
		g.fillRect(48, 8, 104, 10);
		g.fillRect(48, 22, 104, 8);
		g.setColor(0xE53935);
		// The bar scales HP to 100 px: 30 of 120 HP gives 25 px, and Math.max avoids dividing by a
		// max of zero.
		g.fillRect(50, 10, 100 * player.vitals[2] / Math.max(1, player.vitals[3]), 6);
		g.setColor(0x1E88E5);
		// energy is drawn as its raw value in pixels, with no scaling to the 100 px track.
		g.fillRect(50, 24, player.energy, 4);
		HudRenderer.drawNumberText(g, String.valueOf(player.rageTotal), 392, 6, 8);
		for (int i = 1; i < HUD_BOXES.length; i++) {
			short[] r = HUD_BOXES[i];
			// A frame that leaves the level visible, filled while held.
			g.setColor(KeyInput.isHeld(HUD_MASKS[i]) ? 0xF0A020 : 0xCFD8DC);
			// Two nested outlines make a 2 px frame; drawRect covers one pixel past its width and
			// height, hence the minus 1 and minus 3.
			g.drawRect(r[0], r[1], r[2] - r[0] - 1, r[3] - r[1] - 1);
			g.drawRect(r[0] + 1, r[1] + 1, r[2] - r[0] - 3, r[3] - r[1] - 3);
			if (KeyInput.isHeld(HUD_MASKS[i])) {
				g.fillRect(r[0], r[1], r[2] - r[0], r[3] - r[1]);
			}
			TextRenderer.drawText(g, HUD_WORDS[i], (r[0] + r[2]) / 2, (r[1] + r[3]) / 2 - 6, 17, 0xFFFFFF);
		}
	}

	/**
	 * State 5: the level behind a dark veil and the words that say it is over.
	 */
	private static void drawGameOver(Graphics g) {
		// The level is drawn again under the veil each frame, so its effects and floating texts
		// keep advancing.
		drawGameScreen(g);
		GameUtils.fillQuad(g, 0, 0, 400, 240, 0xB0000000);
		TextRenderer.drawText(g, "GAME OVER", 200, 100, 17, 0xE53935);
		TextRenderer.drawText(g, "Tap to return to the level select", 200, 130, 17, 0xFFFFFF);
	}

	/**
	 * The menus of state 17, the tip that one of them raised and, over them, the tutorial.
	 */
	public static void drawSecondaryScreen(Graphics g) {
		Camera.paint(g);
		Camera.paintOverlay(g);
		// showTip is not cleared here; it stays up until the code that raised it lowers it.
		if (showTip) {
			HudRenderer.drawMessageBar(g, tipText);
		}
		// An unfinished tutorial stays shown over the menus (at y 30); their keys do not reach it.
		if (SequenceLevel.built) {
			SequenceLevel.instance.paint(g);
		}
	}

	/**
	 * The backdrop of the title menus: the screen cleared to black.
	 */
	public static void drawBackground(Graphics g, int id) {
		clearScreen(g, 0);
	}

	/**
	 * Draws overlay animation animId of the given group at x, y; true once it has played through.
	 */
	public static boolean drawFrame(Graphics g, byte group, int animId, int x, int y, boolean flip) {
		// Reached only through Actor.setOverlay, which nothing calls with an overlay.
		return false;
	}

	/**
	 * Resets the clip to the 400 x 240 screen and fills it with the colour.
	 */
	public static void clearScreen(Graphics g, int color) {
		// Resetting the clip first lets the fill cover the whole frame, even if earlier drawing
		// left a smaller clip.
		g.setClip(0, 0, 400, 240);
		g.setColor(color);
		g.fillRect(0, 0, 400, 240);
	}

	/**
	 * Draws the w x h region at (srcX, srcY) of the image at (x, y) with a game transform code.
	 */
	public static void drawRegion(Graphics g, Image img, int srcX, int srcY, int w, int h, int x, int y, int anchor, int transform) {
		if (img != null) {
			// The game code indexes TRANSFORMS directly, so it must lie in 0..7; a null image
			// draws nothing.
			g.drawRegion(img, srcX, srcY, w, h, TRANSFORMS[transform], x, y, anchor);
		}
	}

	// ---- Camera ----

	/**
	 * The camera follows a from now on.
	 */
	public static void setFocus(Actor a, int speed) {
		// followPlayer centres on the new focus from the next level frame on.
		focus = a;
	}

	/**
	 * Puts the view's top-left corner at (x, y), kept inside the map, or inside the arena while a
	 * wave holds it (mode 14 or 15).
	 */
	public static void moveCamera(int x, int y) {
		int left = 0;
		// Keeps the 400 px view inside the map: a map 1600 px wide allows x up to 1200.
		int right = grid.getWidth() - 400;
		if (mode == 14 || mode == 15) {
			// In an arena the limits narrow to stageBounds[0]..stageBounds[2] - 400, so an arena
			// spanning 800..1400 holds x within 800..1000.
			left = Math.max(left, stageBounds[0]);
			right = Math.min(right, stageBounds[2] - 400);
		}
		// left is applied last, so when the arena is narrower than the view the left edge wins.
		cameraX = Math.max(left, Math.min(x, right));
		// Vertically the view is clamped only to the map's height; arenas do not limit y.
		cameraY = Math.max(0, Math.min(y, grid.getHeight() - 240));
		// viewBounds always matches the rect shown, because it is written together with the
		// camera.
		viewBounds[0] = (short) cameraX;
		viewBounds[1] = (short) cameraY;
		viewBounds[2] = (short) (cameraX + 400);
		viewBounds[3] = (short) (cameraY + 240);
	}

	/**
	 * Centres the view on the focus.
	 */
	private static void followPlayer() {
		// Half the frame (200, 120) is subtracted so the focus sits at the centre before clamping.
		moveCamera(focus.attrs[8] - 200, focus.attrs[9] - 120);
	}

	/**
	 * Starts a screen shake of the given strength for the given milliseconds.
	 */
	public static void shakeScreen(int power, int millis) {
		shakePower = power;
		// Milliseconds become frames: 500 ms at 50 ms per frame gives 10 frames, and anything
		// shorter than one frame gives 0, no shake.
		shakeTicks = (int) (millis / tickDelay);
	}

	// ---- Actors ----

	/**
	 * Enters the actor into actors[] at its id attrs[1] when that slot is free; a Boss also goes into
	 * bosses.
	 */
	public static void register(Actor a) {
		int id = a.attrs[1];
		// An id outside the table or already taken leaves actors[] unchanged, but a Boss is still
		// added to bosses, once for each call.
		if (actors != null && id >= 0 && id < actors.length && actors[id] == null) {
			actors[id] = a;
		}
		if (a instanceof Boss) {
			if (bosses == null) {
				bosses = new Vector();
			}
			bosses.addElement(a);
		}
	}

	/**
	 * The actor with that id, or null.
	 */
	public static Actor getActor(int id) {
		if (actors == null || id < 0 || id >= actors.length) {
			return null;
		}
		return actors[id];
	}

	/**
	 * A new actor of the template's class with a copy of its attrs, registered under a free id, or
	 * null when there is no template or no free slot.
	 */
	public static Actor spawnActor(Actor template, boolean flag) {
		// The id is the first free slot at this moment; the new actor gets it in attrs[1] but is
		// not stored in actors[] here.
		int id = findFreeSlot();
		if (template == null || id == -1) {
			return null;
		}
		try {
			// The template's class needs a no-argument constructor reachable from here; any
			// failure is printed and gives null.
			Actor a = (Actor) template.getClass().getDeclaredConstructor().newInstance();
			// The attrs are copied into a new array, so the template's own attrs are not touched
			// through the spawn.
			short[] attrs = new short[template.attrs.length];
			System.arraycopy(template.attrs, 0, attrs, 0, attrs.length);
			attrs[1] = (short) id;
			a.scriptId = -1;
			a.setAttributes(attrs);
			return a;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The first empty index of actors[], or -1.
	 */
	public static int findFreeSlot() {
		// Scans from 0, so the lowest empty id is used first; with no level loaded it returns -1.
		for (int i = 0; actors != null && i < actors.length; i++) {
			if (actors[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An actor's event (attrs[5] >= 0); the game's levels give their actors none (-1).
	 */
	public static void processHit(Actor a) {
	}

	/**
	 * The exit of a scene-switch actor (MenuScene); the game's levels hold none.
	 */
	public static int toDirection(int sceneActorId) {
		return 0;
	}

	/**
	 * Trigger condition test: value lies within a..b.
	 */
	public static boolean inRange(int value, int a, int b) {
		// Both ends are inclusive, so inRange(5, 5, 9) is true; with a > b it is always false.
		return a <= value && value <= b;
	}

	/**
	 * The short made of a high and a low byte.
	 */
	public static short toCoord(byte hi, byte lo) {
		// lo is masked to 0..255 so its sign does not spread into the high byte: hi 1 and lo -1
		// give 0x01FF = 511, not -1.
		return (short) (hi << 8 | lo & 0xFF);
	}

	// ---- Resources ----

	/**
	 * A stream on /bin/ + name.
	 */
	public static DataInputStream openStream(String name) {
		return new DataInputStream(GameUtils.getResourceStream("/bin/" + name));
	}

	/**
	 * Reads an animation container (the SceneData.load layout: counts, entry offsets, entries read
	 * by TileMap.load, sheet offsets, sheets): the entries listed in indices (all when null) into
	 * out, the sheets they use into sheets, which the animations then draw from. ids and flag are
	 * not needed for this.
	 */
	public static void loadAnimations(String file, int[] indices, short[] ids, TileMap[] out, SpriteSheet[] sheets, boolean flag) {
		try {
			DataInputStream in = openStream(file);
			// One bit per sheet, in 64-bit words: 64 sheets give two words, because the division
			// adds one.
			long[] used = new long[sheets.length / 64 + 1];
			int count = in.readShort();
			int sheetCount = in.readShort();
			// One offset more than the entry count, so each entry's size is offsets[i + 1] -
			// offsets[i], which is used to skip unwanted entries.
			int[] offsets = new int[count + 1];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = in.readInt();
			}
			for (int i = 0; i < count; i++) {
				// Every entry is wanted when indices is null; otherwise only the entries whose
				// index appears in indices.
				boolean wanted = indices == null;
				for (int k = 0; indices != null && k < indices.length; k++) {
					wanted |= indices[k] == i;
				}
				// An entry past the end of out is skipped even when it is wanted.
				if (wanted && i < out.length) {
					out[i] = TileMap.load(in);
					// markUsed sets the bits of the sheets this animation draws from, so only
					// those sheets are read below.
					out[i].markUsed(used);
				} else {
					in.skip(offsets[i + 1] - offsets[i]);
				}
			}
			offsets = new int[sheetCount + 1];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = in.readInt();
			}
			for (int i = 0; i < sheetCount; i++) {
				// Example: sheet 70 is read only if bit 6 of used[1] is set.
				if (i < sheets.length && (used[i / 64] & 1L << i % 64) != 0L) {
					sheets[i] = SpriteSheet.read(in);
				} else {
					in.skip(offsets[i + 1] - offsets[i]);
				}
			}
			in.close();
		} catch (Exception e) {
			// After an error, the sheets read so far are still handed to TileMap.setTiles below.
			e.printStackTrace();
		}
		TileMap.setTiles(sheets);
	}

	/**
	 * Frees what loadAnimations loaded.
	 */
	public static void releaseResources() {
		// release runs before each reference is dropped; a null at tileMaps[effectSprites] makes
		// the next startLevel load animation.bin again.
		for (int i = 0; i < tileMaps.length; i++) {
			if (tileMaps[i] != null) {
				tileMaps[i].release();
				tileMaps[i] = null;
			}
		}
		for (int i = 0; i < animData.length; i++) {
			if (animData[i] != null) {
				animData[i].release();
				animData[i] = null;
			}
		}
	}

	// ---- Sound ----

	public static void playSound(int id, int param) {
		SoundPlayer.playSound(id, 1);
	}
}
