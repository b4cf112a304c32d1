/*
 * Runs a set of menu screens chosen by the static screenState field. Each frame, update() reads
 * KeyInput presses, handleTouch() turns touch points into field changes or synthetic
 * game.keyPressed calls, and paint() draws the screen through UiFormRenderer and HudRenderer.
 * Touches often only set pendingMenu, a cursor or a flag, and the next update() acts on it, so the
 * touch and key paths meet in one place. setScreen is the way to switch screens: it records
 * previousScreen, calls leaveScreen on the old screen, resets keys and sets up the new screen. All
 * state is static and is shared with CGame, StatsReporter and the player object, and restart()
 * clears the current screen so that animations load again.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera {
	/**
	 * Text for the message bar on screen 9 while showingDialog is set; closing that dialog resets
	 * it to an empty string.
	 */
	private static String messageText = "";
	/**
	 * Selects the branch taken by update, handleTouch, paint and paintOverlay; change it through
	 * setScreen so that the leave and setup steps run.
	 */
	public static int screenState;
	public static int mode;
	/**
	 * Set by setScreen and resetSelection; paintOverlay clears it once the hero portrait slide
	 * finishes, and from then on draws the portrait in place.
	 */
	private static boolean transitionActive;
	/**
	 * Screen that was active before the last setScreen; restart sets it to -1 so the next
	 * setScreen skips leaveScreen, and screen 10 returns to it when a return flag is pending.
	 */
	private static int previousScreen;
	/**
	 * currentMenu is the open tab and pendingMenu the requested one, both 0..5; whenever they
	 * differ, the next update switches screens and then copies pendingMenu into currentMenu.
	 */
	private static int currentMenu;
	private static int pendingMenu;
	/**
	 * CGame.state captured on entry to screens 10 and 11, restored when screen 10 is left with no
	 * return pending.
	 */
	private static byte savedState;
	public static byte selectedTab;
	/**
	 * 0 or 1 on screen 4, set by opening tab 4 or tab 5; setScreen(4) turns any other value into
	 * 0.
	 */
	private static byte subMode;
	/**
	 * Step inside subMode 1 of screen 4: 0 is the option page, 1 the help page, 3 and 4 the two
	 * yes/no prompts.
	 */
	private static byte subAction;
	/**
	 * Level highlighted on screen 6, 1..6 on the first page and 7..11 on the second; 0 after a
	 * touch on an empty spot.
	 */
	public static int currentLevel;
	/**
	 * 0 for no tab, 1 or 2 for the touched header tab on screen 6, and -2 after the tabs are
	 * refused for a trial level.
	 */
	private static int levelTab;
	/**
	 * Value of currentLevel just before the latest level touch, so it equals currentLevel only
	 * when the same level was touched twice in a row; -1 means no pending choice.
	 */
	public static int selectedLevel;
	/**
	 * 0 while the save panel slides in, 1 once it takes input.
	 */
	private static byte saveMenuPhase;
	/**
	 * Save slot cursor 0..2; update copies saveCursor + 1 into StatsReporter.currentSlot every
	 * frame on screen 9.
	 */
	private static byte saveCursor;
	/**
	 * Hero index 1..4 shown in the hero list of screens 10 and 11.
	 */
	private static short subSelect;
	/**
	 * levelTab value from before the latest tab touch; it equals levelTab only when the same tab
	 * is touched twice.
	 */
	private static int hoveredTab;
	/**
	 * Set when the header or gift animation reaches its end step; it gates the skill animation on
	 * screen 2 and the touch areas on screen 3.
	 */
	private static boolean animDone;
	/**
	 * Track of giftAnim played on screen 3: 1 after moving forward, 2 after moving back.
	 */
	private static byte slideDirection;
	/**
	 * Hero cursor on screen 3, always kept in 0..4 by wrapping.
	 */
	private static short skillCursor;
	/**
	 * Hero whose rage aura and portrait are drawn; screens 2, 3 and 15 keep it in step with their
	 * own cursor.
	 */
	private static short lastSelected;
	/**
	 * While set, screen 3 plays track 3 of giftAnim once and then clears it.
	 */
	private static boolean giftShown;
	/**
	 * Hero index 0..4 on screens 2, 14 and 15; skillIcons, skillButtons and the description table
	 * are all indexed by it.
	 */
	private static short selectedSkill;
	/**
	 * Upgrade slot 0..2 on screens 2 and 15, and a row index into slotPositions.
	 */
	private static short selectedSlot;
	/**
	 * Button 0..4 touched on screen 10 in subState 0, or -1 for none; button 4 opens the hero
	 * list.
	 */
	private static byte levelButton;
	/**
	 * Upgrade slot 0..2 in the hero list of screens 10 and 11.
	 */
	private static short upgradeCursor;
	/**
	 * 0 for the button page and 1 for the hero list on screens 10 and 11.
	 */
	private static byte subState;
	/**
	 * Each animation comes with a two-element cursor array that TileMap.drawFrame reads and
	 * advanceCursor moves; zeroing both elements restarts the track.
	 */
	private static TileMap skillAnim;
	private static short[] skillAnimState;
	private static TileMap headerAnim;
	private static short[] headerAnimState;
	/**
	 * Made by initSkillScreen (and by setScreen for screen 14) and disposed by leaveScreen when
	 * screen 2 is left.
	 */
	private static CompositeCollider[] skillButtons;
	private static RectCollider[] upgradeSlots;
	/**
	 * Slot ids of the tab buttons in layout 1; the button at index i stands for tab i + 1.
	 */
	private static int[] topButtonIds;
	/**
	 * Slot ids of the tab buttons in layout 0 on screen 0; the button at index i stands for tab i
	 * + 1.
	 */
	private static int[] mainButtonIds;
	/**
	 * Slot of layout 2 drawn for each selectedSkill value on screen 2.
	 */
	private static short[] skillIcons;
	/**
	 * Six corner points per hero, in hero order, passed to CompositeCollider; screen 2 tests the
	 * touch point as is, screens 14 and 15 test it shifted 50 pixels right.
	 */
	private static final short[][][] skillHitBoxes = new short[][][] {
			// 技能1
			new short[][] { { 140, 28 }, { 150, 12 }, { 166, 12 }, { 175, 28 }, { 166, 44 }, { 150, 44 } },
			// 技能2
			new short[][] { { 170, 46 }, { 180, 32 }, { 196, 32 }, { 205, 46 }, { 196, 62 }, { 180, 62 } },
			// 技能3
			new short[][] { { 202, 28 }, { 212, 12 }, { 228, 12 }, { 237, 28 }, { 228, 44 }, { 212, 44 } },
			// 技能4
			new short[][] { { 230, 46 }, { 240, 32 }, { 256, 32 }, { 265, 46 }, { 256, 62 }, { 240, 62 } },
			// 技能5
			new short[][] { { 262, 28 }, { 272, 12 }, { 288, 12 }, { 297, 28 }, { 288, 44 }, { 272, 44 } } };
	/**
	 * Four values per upgrade slot; they become the RectCollider bounds, and with a fixed offset
	 * they place the slot marker.
	 */
	private static final short[][] slotPositions = new short[][] { { 46, 64, 70, 86 }, { 46, 106, 70, 128 },
			{ 46, 148, 70, 170 } };
	/**
	 * True means animation.bin must be loaded before the next screen that needs animations;
	 * cleared right after loading and set again by restart.
	 */
	private static boolean animLoaded;
	private static TileMap giftAnim;
	private static short[] giftAnimState;
	/**
	 * Two frames per hero: the even index (hero << 1) is the side card and the odd index (hero <<
	 * 1) + 1 the centre card on screen 3.
	 */
	private static short[] cardFrameIds;
	/**
	 * Set once the portrait slide on screens 3 and 14 finishes; clearing it replays the slide.
	 */
	private static boolean portraitShown;
	private static short[] upgradeAnimState;
	/**
	 * Nine values per level on each page: [0] the slot drawn when unlocked with its offset in
	 * [1],[2], [3] the highlight slot with offset [4],[5], and [6] the marker slot with offset
	 * [7],[8]; [6] is also the touch area. Built on entering screen 6 and dropped on leaving it.
	 */
	private static short[][] levelLayoutA;
	private static short[][] levelLayoutB;
	/**
	 * While set, screens 4 and 9 only wait for a closing key and ignore all other input.
	 */
	private static boolean showingDialog;
	/**
	 * Set when leaving screen 14 or 15 by the corner touch; the next touch on screen 6 only clears
	 * it.
	 */
	private static boolean ignoreNextTouch;
	private static Image tipImage;
	/**
	 * Text of the delete prompt on screen 9, present only while confirmDelete is set.
	 */
	private static String deleteConfirmText;
	private static boolean confirmDelete;
	/**
	 * Horizontal offsets of the two level pages (layouts 6 and 13): scrollX moves page A and
	 * scrollYBase moves page B; both also shift the touch tests.
	 */
	public static short scrollX;
	public static short scrollYBase;
	/**
	 * One counter shared by the two tip images and the arrow image on screen 6; each drawn image
	 * bumps it, and it goes back to 0 at 5.
	 */
	private static int flickerTick;
	/**
	 * Flags for the two purchase prompts on screens 14 and 15; while either is set, those screens
	 * only answer the prompt.
	 */
	private static boolean needsCoinsDialog;
	private static boolean needsHandDialog;
	/**
	 * Set when a coin prompt sends the player to DialogScreen 3; screen 10 then uses its back key
	 * to return to previousScreen instead of restoring savedState.
	 */
	private static boolean returnPending;
	/**
	 * Set when the hand prompt opens screen 10 directly in the hero list; the back key there then
	 * returns to previousScreen.
	 */
	private static boolean levelReturnPending;
	/**
	 * Stars won on the result screen; setScreen(5) clamps it to 0..4.
	 */
	public static int starCount;
	/**
	 * Stage of the result screen, 0..5; only stage 5 accepts the closing key.
	 */
	private static byte listPhase;
	/**
	 * Frames spent in result stage 1; every 10 frames one more line appears.
	 */
	private static int animTick;
	/**
	 * Number of stars whose reveal animation has finished.
	 */
	private static int revealedCount;
	/**
	 * Rage granted on leaving the result screen, computed in setScreen(5).
	 */
	private static int rewardAmount;
	private static short[] rewardAnimState;

	static {
		Camera.screenState = 0;
		Camera.transitionActive = false;
		Camera.topButtonIds = (new int[] { 2, 3, 4, 5, 6 });
		Camera.mainButtonIds = (new int[] { 4, 5, 9, 6, 7 });
		Camera.skillAnim = null;
		skillAnimState = new short[2];
		headerAnim = null;
		headerAnimState = new short[2];
		skillIcons = new short[] { 2, 3, 10, 11, 12 };
		// True from the start, so the first screen that needs animations loads animation.bin.
		animLoaded = true;
		giftAnim = null;
		giftAnimState = new short[2];
		cardFrameIds = new short[] { 8, 9, 10, 11, 12, 13, 14, 15,
				16, 17 };
		upgradeAnimState = new short[2];
		deleteConfirmText = null;
		// With these defaults page A sits at -1 and page B at 395, so page A is in view;
		// setScreen(6) swaps to -395 and 1 when a level past 6 is current.
		scrollX = -1;
		scrollYBase = 395;
		flickerTick = 0;
		needsCoinsDialog = false;
		needsHandDialog = false;
		returnPending = false;
		levelReturnPending = false;
		Camera.starCount = 0;
		animTick = 0;
		revealedCount = 0;
		rewardAmount = 0;
		rewardAnimState = new short[2];
	}

	/**
	 * Handles keys for the current screen once per frame. Screen switches go through setScreen,
	 * which also resets keys; many touch handlers only set a field or call game.keyPressed, and
	 * this method carries out the result.
	 */
	public static void update() {
		switch (Camera.screenState) {
			case 0:
				// On screen 0 the confirm mask opens the highlighted tab; tabs 4 and 5 both open
				// screen 4, with subMode 0 or 1.
				if (KeyInput.wasPressed(327680)) {
					switch (currentMenu) {
						case 1:
							Camera.setScreen(1);
							break;
						case 4:
							Camera.setScreen(4);
							subMode = 0;
							break;
						case 5:
							Camera.setScreen(4);
							subMode = 1;
							break;
						default:
					}
				}
				// A tab requested by a touch or by the side keys opens on the next frame, and then
				// currentMenu catches up; pendingMenu 0 opens no screen here.
				if (pendingMenu != currentMenu) {
					switch (pendingMenu) {
						case 1:
							Camera.setScreen(1);
							break;
						case 2:
							Camera.setScreen(2);
							break;
						case 3:
							Camera.setScreen(3);
							break;
						case 4:
							subMode = 0;
							Camera.setScreen(4);
							break;
						case 5:
							subMode = 1;
							Camera.setScreen(4);
							break;
						default:
					}
					currentMenu = pendingMenu;
				} else if (KeyInput.wasPressed(0x20000)) {
					CGame.setState((byte) 4);
					SoundPlayer.playSound(18, 1);
				} else if (KeyInput.wasPressed(8)) {
					// Tabs wrap: from 5 forward gives (5 + 1) % 6 = 0, and from 0 back gives (0 +
					// 6 - 1) % 6 = 5.
					pendingMenu = (currentMenu + 1) % 6;
					SoundPlayer.playSound(19, 1);
				} else if (KeyInput.wasPressed(4)) {
					pendingMenu = (currentMenu + 6 - 1) % 6;
					SoundPlayer.playSound(19, 1);
				}
				break;
			case 1:
				updateMenuSelect();
				break;
			case 2:
				updateMenuSelect();
				if (KeyInput.wasPressed(1)) {
					// The slot cursor wraps over 0..2: from 0, (0 + 3 - 1) % 3 = 2. The skill
					// animation is restarted so the new slot's track plays from its first frame.
					selectedSlot = (short) ((selectedSlot + 3 - 1) % 3);
					skillAnimState[0] = 0;
					skillAnimState[1] = 0;
				} else if (KeyInput.wasPressed(2)) {
					selectedSlot = (short) ((selectedSlot + 1) % 3);
					skillAnimState[0] = 0;
					skillAnimState[1] = 0;
				}
				break;
			case 3:
				updateMenuSelect();
				if (KeyInput.wasPressed(1)) {
					// The hero cursor wraps 4 to 0 forward and 0 to 4 backward; the gift animation
					// restarts on track 1 or 2 and the portrait slide replays for the new hero.
					++skillCursor;
					if (skillCursor == 5) {
						skillCursor = 0;
					}
					lastSelected = skillCursor;
					slideDirection = 1;
					giftAnimState[0] = 0;
					giftAnimState[1] = 0;
					animDone = false;
					portraitShown = false;
					SoundPlayer.playSound(19, 1);
				} else if (KeyInput.wasPressed(2)) {
					--skillCursor;
					if (skillCursor == -1) {
						skillCursor = 4;
					}
					lastSelected = skillCursor;
					slideDirection = 2;
					giftAnimState[0] = 0;
					giftAnimState[1] = 0;
					animDone = false;
					portraitShown = false;
					SoundPlayer.playSound(19, 1);
				} else if (KeyInput.wasPressed(0x40000)) {
					// A locked hero only shows a tip. An unlocked one becomes CGame.heroIndex, the
					// player's attrs[6] takes that hero's animation id, track 3 plays, and two
					// records are saved to the current slot.
					if (!UpgradeLevels.isUnlocked(skillCursor)) {
						CGame.showTip = true;
						CGame.tipText = "\u624b\u81c2\u5c1a\u672a\u5f00\u542f,\u8bf7\u524d\u5f80\u5546\u57ce\u8d2d\u4e70\uff01";
					} else {
						giftShown = true;
						upgradeAnimState[0] = 0;
						upgradeAnimState[1] = 0;
						CGame.heroIndex = skillCursor;
						CGame.player.attrs[6] = CGame.animIds[CGame.heroIndex];
						StatsReporter.save("LT_GDZW_ROL",
								StatsReporter.currentSlot);
						StatsReporter.save("LT_GDZW_SEN",
								StatsReporter.currentSlot);
					}
				}
				break;
			case 4:
				// With the dialog open, only one of the two closing masks is read and everything
				// else waits.
				if (showingDialog) {
					if (KeyInput.wasPressed(0x20000)
							|| KeyInput.wasPressed(0x50000)) {
						showingDialog = false;
					}
				} else {
					switch (subMode) {
						case 0:
							updateMenuSelect();
							// In subMode 0, keys also go to the player and to Achievements, besides
							// the menu bar.
							CGame.player.addKey(CGame.keyCode);
							Achievements.applyProgress((byte) 0, CGame.keyCode);
							break;
						case 1:
							// Prompt 3 switches CGame to state 4 with a transition, and prompt 4
							// clears the level and reloads MenuScreen page 1; either prompt's
							// cancel mask returns to the option page.
							switch (subAction) {
								case 0:
									updateMenuSelect();
									break;
								case 3:
									if (KeyInput.wasPressed(0x10000)) {
										CGame.setState((byte) 4);
										CGame.startTransition(0, 0, 0, 1, false);
									} else if (KeyInput.wasPressed(0x20000)) {
										subAction = 0;
									}
									break;
								case 4:
									if (KeyInput.wasPressed(0x10000)) {
										CGame.clearLevel();
										CGame.setState((byte) 18);
										MenuScreen.needsReload = true;
										MenuScreen.setScreen((byte) 1);
									} else if (KeyInput.wasPressed(0x20000)) {
										subAction = 0;
									}
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
				}
				break;
			case 5:
				// Stage 5 is reached only after the stars finish; the confirm then adds
				// rewardAmount as rage, saves the result and switches CGame to state 4.
				if (listPhase == 5 && KeyInput.wasPressed(327680)) {
					CGame.player.addRage(rewardAmount);
					CGame.player.saveResult();
					CGame.setState((byte) 4);
				}
				break;
			case 6:
				// Equality means the same level was touched twice (see handleTouch); level 0 means
				// the touch hit no level.
				if (selectedLevel == Camera.currentLevel) {
					final int level = Camera.currentLevel;
					if (level == 0) {
						break;
					}
					// While level 1 is unlocked and GiftCounter.counts[1] is 0, choosing level 2
					// opens DialogScreen page 1 instead of the level.
					if (CGame.levelUnlocked[1] && GiftCounter.counts[1] == 0 && level == 2) {
						DialogScreen.screen.setScreen((byte) 1);
						break;
					}
					// levelUnlocked is indexed from 0, so level n checks index n - 1. Level 1
					// starts at once with flags[61] = 1, and later levels first go to screen 11 to
					// choose a hero.
					if (CGame.levelUnlocked[level - 1]) {
						SoundPlayer.playSound(17, 1);
						if (level == 1) {
							CGame.flags[61] = (short) level;
							CGame.startLevel();
						} else {
							Camera.setScreen(11);
						}
					} else {
						CGame.showTip = true;
						CGame.tipText = "\u5173\u5361\u5c1a\u672a\u5f00\u542f\uff01";
						// Clearing the choice stops the tip from being shown again every frame
						// until the level is touched twice more.
						selectedLevel = -1;
					}
				}
				if (KeyInput.wasPressed(0x20000)) {
					CGame.clearLevel();
					CGame.setState((byte) 18);
					MenuScreen.setScreen((byte) 1);
				}
				// A tab counts as chosen on its second touch: touching tab 1 from rest gives
				// hoveredTab 0 and levelTab 1, and touching it again gives 1 and 1. Tab 1 opens
				// screen 14 and tab 2 opens screen 15.
				if (hoveredTab == levelTab) {
					// When GiftCounter.counts[1] is -1 the tabs only show a tip, and -2 against -1
					// keeps the pair unequal until the tabs are touched again.
					if (GiftCounter.counts[1] == -1) {
						CGame.showTip = true;
						CGame.tipText = "\u8bd5\u73a9\u5173\u5361\u6682\u4e0d\u5f00\u542f\u6b64\u529f\u80fd!";
						levelTab = -2;
						hoveredTab = -1;
					} else if (levelTab == 1) {
						Camera.setScreen(14);
					} else {
						Camera.setScreen(15);
					}
				}
				break;
			case 9:
				if (showingDialog) {
					if (KeyInput.wasPressed(0x20000)
							|| KeyInput.wasPressed(0x50000)) {
						showingDialog = false;
						messageText = "";

						KeyInput.reset();
					}
				} else {
					// The slot number is 1..3, while StatsReporter.slots is indexed 0..2, hence
					// the - 1 on every lookup below.
					StatsReporter.currentSlot = (byte) (saveCursor + 1);
					switch (saveMenuPhase) {
						case 1:
							// The cursor is frozen while the delete prompt is open.
							if (KeyInput.wasPressed(1) && !confirmDelete) {
								saveCursor = (byte) ((saveCursor + 3 - 1) % 3);
							} else if (KeyInput.wasPressed(2) && !confirmDelete) {
								saveCursor = (byte) ((saveCursor + 1) % 3);
							} else if (KeyInput.wasPressed(0x10)) {
								// Deletion is offered only for a slot that holds data.
								if (StatsReporter.slots[StatsReporter.currentSlot
										- 1] != null) {
									deleteConfirmText = "确认删除该存档重新开始游戏？";
									confirmDelete = true;
								}
							} else if (KeyInput.wasPressed(0x50000)) {
								// Confirm does one of three things: it deletes the slot when the
								// prompt is open, starts a new game at scene 0 on an empty slot,
								// or loads the slot's two records plus the shared record and
								// resumes the saved game.
								if (confirmDelete) {
									StatsReporter
											.clearSlot(StatsReporter.currentSlot);
									deleteConfirmText = null;
									confirmDelete = false;
								} else if (StatsReporter.slots[StatsReporter.currentSlot
										- 1] == null) {
									SoundPlayer.playSound(17, 1);
									CGame.sceneIndex = 0;
									StatsReporter.load("LT_GDZW_PUB", 1);
									CGame.tickDelay = 50L;
									CGame.unlockedCount = 1;
									CGame.heroIndex = 0;
									CGame.newGame(CGame.sceneIndex);
								} else {
									SoundPlayer.playSound(17, 1);
									StatsReporter.load("LT_GDZW_SEN",
											StatsReporter.currentSlot);
									StatsReporter.load("LT_GDZW_ROL",
											StatsReporter.currentSlot);
									StatsReporter.load("LT_GDZW_PUB", 1);
									CGame.tickDelay = 50L;
									CGame.sceneIndex = 0;
									CGame.loadGame(0);
								}
							} else if (KeyInput.wasPressed(0x20000)) {
								// Cancel closes the delete prompt first; with no prompt open it
								// leaves for MenuScreen page 1.
								if (confirmDelete) {
									deleteConfirmText = null;
									confirmDelete = false;
								} else {
									CGame.setState((byte) 18);
									MenuScreen.setScreen((byte) 1);
									SoundPlayer.playSound(18, 1);
								}
							}
							break;
					}
				}
				break;
			case 10:
				switch (subState) {
					case 0:
						if (KeyInput.wasPressed(0x20000)) {
							// Back returns to the screen that opened the shop when a coin prompt
							// led here, and otherwise restores the CGame state saved on entry.
							if (returnPending) {
								returnPending = false;
								Camera.setScreen(previousScreen);
							} else {
								CGame.setState(savedState);
							}
						} else if (KeyInput.wasPressed(0x40000)) {
							// Button 4 switches to the hero list starting at hero 1 and restarts
							// the skill animation; buttons 0..3 open DialogScreen pages 3..6, and
							// levelButton -1 does nothing.
							if (levelButton == 4) {
								subState = 1;
								subSelect = 1;
								upgradeCursor = 0;
								skillAnim = CGame.tileMaps[CGame.animIds[subSelect]];
								skillAnimState[0] = 0;
								skillAnimState[1] = 0;
							} else {
								switch (levelButton) {
									case 0:
										DialogScreen.screen.setScreen((byte) 3);
										break;
									case 1:
										DialogScreen.screen.setScreen((byte) 4);
										break;
									case 2:
										DialogScreen.screen.setScreen((byte) 5);
										break;
									case 3:
										DialogScreen.screen.setScreen((byte) 6);
										break;
								}
							}
						}
						break;
					case 1:
						// Back always drops to the button page with no button chosen, first
						// leaving for previousScreen when the hand prompt led here.
						if (KeyInput.wasPressed(0x20000)) {
							if (levelReturnPending) {
								levelReturnPending = false;
								Camera.setScreen(previousScreen);
							}
							subState = 0;
							levelButton = -1;
						} else if (KeyInput.wasPressed(0x40000)) {
							// Heroes 1..4 open DialogScreen pages 7..10.
							switch (subSelect) {
								case 1:
									DialogScreen.screen.setScreen((byte) 7);
									break;
								case 2:
									DialogScreen.screen.setScreen((byte) 8);
									break;
								case 3:
									DialogScreen.screen.setScreen((byte) 9);
									break;
								case 4:
									DialogScreen.screen.setScreen((byte) 10);
									break;
							}
						}
						break;
				}
				break;
			case 11:
				switch (subState) {
					case 1:
						// On screen 11 back starts the chosen level with the current hero; confirm
						// starts it with hero subSelect only when GiftCounter.counts[subSelect +
						// 6] is 1 (indices 7..10 for heroes 1..4), and otherwise opens that hero's
						// purchase page.
						if (KeyInput.wasPressed(0x20000)) {
							CGame.flags[61] = (short) Camera.currentLevel;
							CGame.startLevel();
						} else if (KeyInput.wasPressed(0x40000)) {
							if (GiftCounter.counts[subSelect + 7
									- 1] == 1) {
								CGame.heroIndex = subSelect;
								CGame.flags[61] = (short) Camera.currentLevel;
								CGame.startLevel();
							} else {
								switch (subSelect) {
									case 1:
										DialogScreen.screen.setScreen((byte) 7);
										break;
									case 2:
										DialogScreen.screen.setScreen((byte) 8);
										break;
									case 3:
										DialogScreen.screen.setScreen((byte) 9);
										break;
									case 4:
										DialogScreen.screen
												.setScreen((byte) 10);
										break;
								}
							}
						}
						break;
				}
				break;
			case 14:
				// The open prompt takes every key until it is answered; its cancel only closes it.
				if (needsCoinsDialog) {
					if (KeyInput.wasPressed(0x10000)) {
						returnPending = true;
						DialogScreen.screen.setScreen((byte) 3);
						needsCoinsDialog = false;
					} else if (KeyInput.wasPressed(0x20000)) {
						needsCoinsDialog = false;
					}
				} else if (needsHandDialog) {
					if (KeyInput.wasPressed(0x10000)) {
						levelReturnPending = true;
						Camera.setScreen(10);
						// Set after setScreen(10), because setScreen(10) itself resets subState to
						// 0.
						subState = 1;
						needsHandDialog = false;
					}
					if (KeyInput.wasPressed(0x20000)) {
						needsHandDialog = false;
					}
				} else {
					if (KeyInput.wasPressed(0x20000)) {
						Camera.setScreen(6);
					}
					if (KeyInput.wasPressed(0x10000)) {
						// The upgrade path: a locked hero raises the hand prompt; below level 5
						// the cost is compared with rageTotal, and with cost 300 and 250 rage the
						// coin prompt opens instead; at level 5 a tip is shown.
						if (!UpgradeLevels.isUnlocked(selectedSkill)) {
							needsHandDialog = true;
						} else if (CGame.player.arms.getLevel(selectedSkill) < 5) {
							if (CGame.player.arms.getUpgradeCost(selectedSkill) > CGame.player.rageTotal) {
								needsCoinsDialog = true;
							} else {
								// The cost is subtracted by adding its negative, then the level
								// rises and the shared and slot records are saved.
								CGame.player.addRageDirect(
										-CGame.player.arms.getUpgradeCost(selectedSkill));
								CGame.player.arms.upgrade(selectedSkill);
								StatsReporter.save("LT_GDZW_PUB", 1);
								StatsReporter.save("LT_GDZW_ROL",
										StatsReporter.currentSlot);
							}
						} else {
							CGame.showTip = true;
							CGame.tipText = "\u624b\u81c2\u7b49\u7ea7\u5df2\u8fbe\u4e0a\u9650\uff01";
						}
					}
				}
				break;
			case 15:
				// Same flow as screen 14, but the level and cost come from the skillBoard cell of
				// the chosen hero and slot, capped at 5.
				if (needsCoinsDialog) {
					if (KeyInput.wasPressed(0x10000)) {
						returnPending = true;
						DialogScreen.screen.setScreen((byte) 3);
						needsCoinsDialog = false;
					} else if (KeyInput.wasPressed(0x20000)) {
						needsCoinsDialog = false;
					}
				} else if (needsHandDialog) {
					if (KeyInput.wasPressed(0x10000)) {
						levelReturnPending = true;
						Camera.setScreen(10);
						subState = 1;
						needsHandDialog = false;
					}
					if (KeyInput.wasPressed(0x20000)) {
						needsHandDialog = false;
					}
				} else {
					if (KeyInput.wasPressed(0x20000)) {
						Camera.setScreen(6);
					}
					if (KeyInput.wasPressed(0x10000)) {
						if (!UpgradeLevels.isUnlocked(selectedSkill)) {
							needsHandDialog = true;
						} else if (CGame.player.skillBoard.getCell(selectedSkill,
								selectedSlot) < 5) {
							if (CGame.player.skillBoard.getCellScore(selectedSkill,
									selectedSlot) > CGame.player.rageTotal) {
								needsCoinsDialog = true;
							} else {
								CGame.player.addRageDirect(-CGame.player.skillBoard
										.getCellScore(selectedSkill, selectedSlot));
								// The cell is raised directly in the board array, which getCell
								// reads back on the next frame.
								++CGame.player.skillBoard.cells[selectedSkill][selectedSlot];
								StatsReporter.save("LT_GDZW_PUB", 1);
								StatsReporter.save("LT_GDZW_ROL",
										StatsReporter.currentSlot);
								KeyInput.reset();
							}
						} else {
							CGame.showTip = true;
							CGame.tipText = "\u6280\u80fd\u7b49\u7ea7\u5df2\u8fbe\u4e0a\u9650\uff01";
						}
					}
				}
				break;
		}
	}

	/**
	 * Order matters here. previousScreen is written first, leaveScreen then runs for the old
	 * screen only when the screen really changes and previousScreen is not -1, and only after that
	 * is the new screen set up. Calling it with the current screen sets that screen up again
	 * without leaving it.
	 */
	public static void setScreen(final int screenState) {
		previousScreen = Camera.screenState;
		Camera.screenState = screenState;
		if (previousScreen != Camera.screenState && previousScreen != -1) {
			leaveScreen(previousScreen);
		}
		// Restarts the portrait slide drawn by paintOverlay on every screen switch.
		Camera.transitionActive = true;
		KeyInput.reset();
		switch (Camera.screenState) {
			case 0:
				// Both tab fields go to 0, so no switch is pending on the main screen.
				pendingMenu = (currentMenu = 0);
				break;
			case 2:
				initSkillScreen();
				break;
			case 3:
				if (animLoaded) {
					CGame.loadAnimations("animation.bin", null, CGame.animIds, CGame.tileMaps,
							CGame.animData, false);
					animLoaded = false;
				}
				// Tile map 37 is the shared animation: screen 3 plays its slide and gift tracks,
				// and screens 2 and 15 play its header track.
				giftAnim = CGame.tileMaps[37];
				skillCursor = CGame.heroIndex;
				lastSelected = CGame.heroIndex;
				slideDirection = 2;
				giftAnimState[0] = 0;
				giftAnimState[1] = 0;
				upgradeAnimState[0] = 0;
				upgradeAnimState[1] = 0;
				portraitShown = false;
				giftShown = false;
				break;
			case 4:
				if (subMode != 0 && subMode != 1) {
					subMode = 0;
				}
				subAction = 0;
				break;
			case 5:
				listPhase = 0;
				// The star count is clamped to 0..4 before it is used in the reward.
				if (Camera.starCount < 0) {
					Camera.starCount = 0;
				} else if (Camera.starCount > 4) {
					Camera.starCount = 4;
				}
				// Integer math, for example 3 stars at stageIndex 1 give 3 * 100 * 3 / 2 = 450,
				// and 1 star at stageIndex 0 gives 100 * 2 / 2 = 100.
				rewardAmount = Camera.starCount * 100 * (CGame.stageIndex + 2) / 2;
				animTick = 0;
				revealedCount = 0;
				rewardAnimState[0] = 0;
				rewardAnimState[1] = 0;
				break;
			case 6:
				tipImage = GameUtils.loadImageIfNull("tip", tipImage);
				// Layout rows for page A (levels 1..6) and page B (levels 7..11), one row per
				// level.
				levelLayoutA = new short[][] {
						{ 3, -2, 229, 10, -4, -156, 16, 180, -90 },
						{ 4, -26, 213, 11, -6, -174, 17, 170, -107 },
						{ 5, -11, 228, 12, -2, -156, 18, 163, -85 },
						{ 6, -6, 215, 13, -3, -172, 19, 170, -85 },
						{ 7, -28, 204, 14, -10, -184, 20, 170, -105 },
						{ 8, -25, 231, 9, -24, -153, 21, 160, -100 } };
				levelLayoutB = new short[][] {
						{ 2, -27, 168, 8, -24, -194, 15, 180, -90 },
						{ 3, -1, 187, 9, -4, -169, 16, 200, -95 },
						{ 4, -25, 153, 13, 0, -205, 17, 175, -102 },
						{ 5, -18, 183, 11, -5, -176, 18, 170, -103 },
						{ 6, 0, 192, 12, -4, -161, 19, 190, -90 } };
				selectedLevel = -1;
				hoveredTab = -1;
				levelTab = 0;
				// At least one level always counts as unlocked.
				if (CGame.unlockedCount <= 0) {
					CGame.unlockedCount = 1;
				}
				// flags[62] holds a newly reached stage. When it is at least unlockedCount,
				// unlockedCount becomes flags[62] + 1, stageIndex the last unlocked index, and the
				// first unlockedCount levels are unlocked. With flags[62] 3 and unlockedCount 3,
				// levels 1..4 unlock and stageIndex becomes 3; a count of 11 is raised to 12, and
				// the flag is then cleared.
				if (CGame.flags[62] >= CGame.unlockedCount) {
					CGame.stageIndex = (CGame.unlockedCount = CGame.flags[62] + 1)
							- 1;
					if (CGame.unlockedCount == 11) {
						CGame.unlockedCount = 12;
					}
					for (int i = 0; i < 11; i++) {
						if (i < CGame.unlockedCount) {
							CGame.levelUnlocked[i] = true;
						}
					}
					CGame.flags[62] = 0;
				}
				// Highlights the newest unlocked level.
				currentLevel = CGame.stageIndex + 1;
				// flags[63] set to 1 asks for one save of all three records on entry, after which
				// it is cleared.
				if (CGame.flags[63] == 1) {
					CGame.flags[63] = 0;
					StatsReporter.save("LT_GDZW_ROL",
							StatsReporter.currentSlot);
					StatsReporter.save("LT_GDZW_SEN",
							StatsReporter.currentSlot);
					StatsReporter.save("LT_GDZW_PUB", 1);
				}
				// A current level on page B shifts both pages left so page B is in view.
				if (currentLevel > 6) {
					scrollX = -395;
					scrollYBase = 1;
					break;
				}
				break;
			case 9:
				saveCursor = 0;
				saveMenuPhase = 0;
				break;
			case 10:
				// State to restore when screen 10 is left with back.
				savedState = CGame.state;
				levelButton = -1;
				subState = 0;
				// The hero list opens on the hero chosen on screen 14 or 15.
				subSelect = selectedSkill;
				if (animLoaded) {
					CGame.loadAnimations("animation.bin", null, CGame.animIds, CGame.tileMaps,
							CGame.animData, false);
					animLoaded = false;
				}
				skillAnim = CGame.tileMaps[CGame.animIds[subSelect]];
				break;
			case 11:
				savedState = CGame.state;
				// Screen 11 opens straight into the hero list at hero 1, with hero index 0 as the
				// chosen skill.
				levelButton = 4;
				subState = 1;
				subSelect = 1;
				selectedSkill = 0;
				if (animLoaded) {
					CGame.loadAnimations("animation.bin", null, CGame.animIds, CGame.tileMaps,
							CGame.animData, false);
					animLoaded = false;
				}
				skillAnim = CGame.tileMaps[CGame.animIds[subSelect]];
				break;
			case 14:
				selectedSkill = 0;
				// Only the hero outlines are built here; screen 14 has no upgrade slots.
				skillButtons = new CompositeCollider[5];
				for (int i = 0; i < 5; i++) {
					skillButtons[i] = new CompositeCollider(skillHitBoxes[i][0],
							skillHitBoxes[i][1], skillHitBoxes[i][2],
							skillHitBoxes[i][3], skillHitBoxes[i][4],
							skillHitBoxes[i][5]);
				}
				break;
			case 15:
				initSkillScreen();
				break;
		}
	}

	/**
	 * Maps a touch at (x, y) for the current screen. The label lets inner loops leave the whole
	 * switch at once. Many branches only call game.keyPressed so the action runs later through
	 * update.
	 */
	public static void handleTouch(final CGame game, final int x, final int y) {
		touch: switch (Camera.screenState) {
			case 0:
				// Touching the tab already open only consumes the touch; another tab becomes
				// pending with a sound.
				for (int i = 0; i < mainButtonIds.length; i++) {
					if (HudRenderer.isTouched(0, mainButtonIds[i], x, y)) {
						if (i + 1 != currentMenu) {
							pendingMenu = i + 1;
							SoundPlayer.playSound(19, 1);
						}
						break touch;
					}
				}
				// Slot 3 of layout 0 is turned into key 7 for the game.
				if (HudRenderer.isTouched(0, 3, x, y)) {
					game.keyPressed(7);
				}
				break;
			case 1:
				handleMenuTouch(game, x, y);
				break;
			case 2:
				handleMenuTouch(game, x, y);
				// A hero hit switches hero, animation and aura owner and resets the slot to 0; the
				// slot hits are checked only when no hero changed.
				for (int i = 0; i < 5; i++) {
					if (skillButtons[i].collides(new Vector2(x, y)) && selectedSkill != i) {
						selectedSkill = (short) i;
						skillAnim = CGame.tileMaps[CGame.animIds[selectedSkill]];
						skillAnimState[0] = 0;
						skillAnimState[1] = 0;
						lastSelected = selectedSkill;
						selectedSlot = 0;
						break touch;
					}
				}
				for (int i = 0; i < 3; i++) {
					if (upgradeSlots[i].collides(new Vector2(x, y)) && selectedSlot != i) {
						selectedSlot = (short) i;
						// Choosing a new slot also rewinds SaveStream.rageAuraCursor along with
						// the skill animation cursor.
						SaveStream.rageAuraCursor[0] = 0;
						SaveStream.rageAuraCursor[1] = 1;
						skillAnimState[0] = 0;
						skillAnimState[1] = 1;
						break;
					}
				}
				break;
			case 3:
				// While a tip is shown, a touch only closes it.
				if (CGame.showTip) {
					CGame.showTip = false;
					break;
				}
				// The areas respond only after both the slide and the portrait have finished; they
				// become keys 1, 2 and 5, and two different areas both give key 5.
				if (animDone && portraitShown) {
					handleMenuTouch(game, x, y);
					if (GameUtils.isInsideRect(x, y, new short[] { 90, 11, 180, 56 })) {
						game.keyPressed(1);
						break;
					}
					if (GameUtils.isInsideRect(x, y, new short[] { 90, 111, 188, 165 })) {
						game.keyPressed(2);
						break;
					}
					if (GameUtils.isInsideRect(x, y, new short[] { 103, 67, 240, 99 })) {
						game.keyPressed(5);
						break;
					}
					if (GameUtils.isInsideRect(x, y, new short[] { 260, 95, 367, 218 })) {
						game.keyPressed(5);
					}
				}
				break;
			case 4:
				switch (subMode) {
					case 0:
						handleMenuTouch(game, x, y);
						break;
					case 1:
						switch (subAction) {
							case 0:
								handleMenuTouch(game, x, y);
								// Option page areas: the help page, the two prompts and a music
								// pair that only changes the state it does not already have.
								if (GameUtils.isInsideRect(x, y, new short[] { 100, 26, 158, 48 })) {
									subAction = 1;
									MenuScreen.loadHelp();
									break;
								}
								if (GameUtils.isInsideRect(x, y, new short[] { 78, 108, 180, 132 })) {
									subAction = 3;
									break;
								}
								if (GameUtils.isInsideRect(x, y, new short[] { 78, 148, 180, 170 })) {
									subAction = 4;
									break;
								}
								if (GameUtils.isInsideRect(x, y, new short[] { 64, 70, 124, 90 }) && !CGame.musicOn) {
									CGame.musicOn = true;
									// Music resumes on track sceneIndex % 3 + 2, so scenes 0, 1
									// and 2 use tracks 2, 3 and 4.
									MusicPlayer.play(CGame.sceneIndex % 3 + 2);
									break;
								}
								if (GameUtils.isInsideRect(x, y, new short[] { 169, 70, 228, 90 }) && CGame.musicOn) {
									CGame.musicOn = false;
									MusicPlayer.stop();
									SoundPlayer.stopAll();
								}
								break;
							case 1:
								// any touch closes the help page
								if (GameUtils.isInsideRect(x, y, new short[] { 0, 0, 400, 240 })) {
									MenuScreen.unloadHelp();
									subAction = 0;
								}
								break;
							case 3:
							case 4:
								// The yes and no buttons of layout 11 become keys 6 and 7 for the
								// prompt handlers in update.
								if (HudRenderer.isTouched(11, 3, x, y)) {
									game.keyPressed(6);
								}
								if (HudRenderer.isTouched(11, 4, x, y)) {
									game.keyPressed(7);
								}
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			case 5:
				// The result button becomes key 53 for the game.
				if (HudRenderer.isTouched(5, 1, x, y)) {
					game.keyPressed(53);
				}
				break;
			case 6:
				// Swallows the touch that follows leaving screen 14 or 15.
				if (ignoreNextTouch) {
					if (GameUtils.isInsideRect(x, y, new short[] { 0, 0, 400, 240 })) {
						ignoreNextTouch = false;
					}
					break;
				}
				if (CGame.showTip) {
					CGame.showTip = false;
					break;
				}
				SwipeTracker.reset();
				// a level counts as chosen when it is touched a second time
				for (int i = 0; i < 6; i++) {
					// The touch x is shifted by the page offset so the hit areas move with the
					// page. Page A index i gives level i + 1 and page B index i gives level i + 7,
					// and selectedLevel keeps the old level so update can detect a repeat.
					if (HudRenderer.isTouched(6, levelLayoutA[i][6], x - scrollX, y)) {
						selectedLevel = currentLevel;
						currentLevel = i + 1;
						hoveredTab = -1;
						levelTab = 0;
						break touch;
					}
				}
				for (int i = 0; i < 5; i++) {
					if (HudRenderer.isTouched(13, levelLayoutB[i][6], x - scrollYBase, y)) {
						selectedLevel = currentLevel;
						currentLevel = i + 6 + 1;
						hoveredTab = -1;
						levelTab = 0;
						break touch;
					}
				}
				// The top-left corner becomes key 7 for the game.
				if (GameUtils.isInsideRect(x, y, new short[] { 0, 0, 50, 40 })) {
					game.keyPressed(7);
					break;
				}
				// Header tabs: the old tab goes into hoveredTab before the new one is set, so
				// update sees a repeat touch as equality.
				if (GameUtils.isInsideRect(x, y, new short[] { 76, 23, 180, 48 })) {
					hoveredTab = levelTab;
					levelTab = 1;
					break;
				}
				if (GameUtils.isInsideRect(x, y, new short[] { 230, 23, 332, 48 })) {
					hoveredTab = levelTab;
					levelTab = 2;
					break;
				}
				// A touch on nothing clears the highlight, the tabs and any pending choice.
				hoveredTab = -1;
				levelTab = 0;
				selectedLevel = -1;
				currentLevel = 0;
				break;
			case 9:
				// While the message bar is open, any touch becomes key 5 and closes it.
				if (showingDialog) {
					game.keyPressed(5);
					break;
				}
				switch (saveMenuPhase) {
					case 1:
						// While the delete prompt is open only its yes and no buttons respond, as
						// keys 6 and 7.
						if (confirmDelete) {
							if (HudRenderer.isTouched(11, 3, x, y)) {
								game.keyPressed(6);
								break;
							}
							if (HudRenderer.isTouched(11, 4, x, y)) {
								game.keyPressed(7);
							}
							break;
						}
						// This area becomes key 48 for the game; it does not end the handling, so
						// the checks below still run.
						if (GameUtils.isInsideRect(x, y, new short[] { 204, 187, 267, 214 })) {
							game.keyPressed(48);
						}
						if (GameUtils.isInsideRect(x, y, new short[] { 0, 0, 50, 40 })) {
							game.keyPressed(7);
							break;
						}
						// Save slots are slots 2..4 of layout 9. The first touch moves the cursor
						// with a sound, and a touch on the slot already selected becomes key 5 to
						// open it.
						for (byte slot = 0; slot < 3; slot++) {
							if (HudRenderer.isTouched(9, slot + 2, x, y) && !confirmDelete) {
								if (saveCursor == slot) {
									game.keyPressed(5);
									break;
								}
								saveCursor = slot;
								SoundPlayer.playSound(19, 1);
								break;
							}
						}
						break;
					default:
						break;
				}
				break;
			case 10:
				// Slot 8 becomes key 7 for the game; slot 7 adds 400 to GiftCounter.maxValue and
				// saves the shared record.
				if (HudRenderer.isTouched(10, 8, x, y)) {
					game.keyPressed(7);
					break;
				}
				if (HudRenderer.isTouched(10, 7, x, y)) {
					GiftCounter.maxValue += 400;
					StatsReporter.save("LT_GDZW_PUB", 1);
					break;
				}
				switch (subState) {
					case 0:
						// Buttons 0..4 sit at slots 9..13 of layout 10; a second touch on the same
						// button becomes key 5, and a touch on none clears the choice.
						for (byte button = 0; button < 5; button++) {
							if (HudRenderer.isTouched(10, button + 9, x, y)) {
								if (levelButton == button) {
									game.keyPressed(5);
									break touch;
								}
								levelButton = button;
								break touch;
							}
						}
						levelButton = -1;
						break;
					case 1:
						// Heroes 1..4 sit at slots 14..17; a second touch becomes key 5, and a new
						// hero resets the slot cursor and animation. Upgrade slots 0..2 sit at
						// slots 18..20.
						for (int i = 0; i < 4; i++) {
							if (HudRenderer.isTouched(10, i + 14, x, y)) {
								if (subSelect == (short) (i + 1)) {
									game.keyPressed(5);
									break touch;
								}
								subSelect = (short) (i + 1);
								upgradeCursor = 0;
								skillAnim = CGame.tileMaps[CGame.animIds[subSelect]];
								skillAnimState[0] = 0;
								skillAnimState[1] = 0;
								break touch;
							}
						}
						for (byte slot = 0; slot < 3; slot++) {
							if (HudRenderer.isTouched(10, slot + 18, x, y)) {
								upgradeCursor = slot;
								break;
							}
						}
						break;
					default:
						break;
				}
				break;
			case 11:
				if (HudRenderer.isTouched(10, 8, x, y)) {
					game.keyPressed(7);
					break;
				}
				if (HudRenderer.isTouched(10, 7, x, y)) {
					GiftCounter.maxValue += 400;
					StatsReporter.save("LT_GDZW_PUB", 1);
					break;
				}
				switch (subState) {
					case 1:
						for (int i = 0; i < 4; i++) {
							if (HudRenderer.isTouched(10, i + 14, x, y)) {
								if (subSelect == (short) (i + 1)) {
									game.keyPressed(5);
									break touch;
								}
								subSelect = (short) (i + 1);
								upgradeCursor = 0;
								skillAnim = CGame.tileMaps[CGame.animIds[subSelect]];
								skillAnimState[0] = 0;
								skillAnimState[1] = 0;
								break touch;
							}
						}
						for (byte slot = 0; slot < 3; slot++) {
							if (HudRenderer.isTouched(10, slot + 18, x, y)) {
								upgradeCursor = slot;
								break;
							}
						}
						break;
					default:
						break;
				}
				break;
			case 14:
				// While a prompt is open, only the yes and no buttons of layout 11 respond.
				if (CGame.showTip) {
					CGame.showTip = false;
					break;
				}
				if (!needsCoinsDialog && !needsHandDialog) {
					if (GameUtils.isInsideRect(x, y, new short[] { 0, 0, 50, 40 })) {
						game.keyPressed(7);
						// The corner touch leaves for screen 6, and the flag makes screen 6 ignore
						// its next touch.
						ignoreNextTouch = true;
					}
					if (GameUtils.isInsideRect(x, y, new short[] { 255, 170, 358, 196 })) {
						game.keyPressed(6);
					}
					for (int i = 0; i < 5; i++) {
						// The outlines are tested 50 pixels to the right of the touch: a touch at
						// (100, 28) tests (150, 28), inside the first hero's outline that spans x
						// 140..175.
						if (skillButtons[i].collides(new Vector2(x + 50, y)) && selectedSkill != i) {
							selectedSkill = (short) i;
							portraitShown = false;
							break;
						}
					}
					break;
				}
				if (HudRenderer.isTouched(11, 3, x, y)) {
					game.keyPressed(6);
				}
				if (HudRenderer.isTouched(11, 4, x, y)) {
					game.keyPressed(7);
				}
				break;
			case 15:
				if (CGame.showTip) {
					CGame.showTip = false;
					break;
				}
				if (!needsCoinsDialog && !needsHandDialog) {
					if (GameUtils.isInsideRect(x, y, new short[] { 0, 0, 50, 40 })) {
						game.keyPressed(7);
						ignoreNextTouch = true;
					}
					// The upgrade button becomes key 6, which update turns into an upgrade
					// attempt.
					if (GameUtils.isInsideRect(x, y, new short[] { 278, 190, 380, 215 })) {
						game.keyPressed(6);
					}
					for (int i = 0; i < 5; i++) {
						if (skillButtons[i].collides(new Vector2(x + 50, y)) && selectedSkill != i) {
							selectedSkill = (short) i;
							skillAnim = CGame.tileMaps[CGame.animIds[selectedSkill]];
							skillAnimState[0] = 0;
							skillAnimState[1] = 0;
							lastSelected = selectedSkill;
							selectedSlot = 0;
							break touch;
						}
					}
					// The slot test uses the unshifted point, unlike the hero test above.
					for (int i = 0; i < 3; i++) {
						if (upgradeSlots[i].collides(new Vector2(x, y)) && selectedSlot != i) {
							selectedSlot = (short) i;
							SaveStream.rageAuraCursor[0] = 0;
							SaveStream.rageAuraCursor[1] = 1;
							skillAnimState[0] = 0;
							skillAnimState[1] = 1;
							break;
						}
					}
					break;
				}
				if (HudRenderer.isTouched(11, 3, x, y)) {
					game.keyPressed(6);
				}
				if (HudRenderer.isTouched(11, 4, x, y)) {
					game.keyPressed(7);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the current screen. Several branches also advance animations and set animDone,
	 * portraitShown or giftShown, so painting drives the timing that update and handleTouch wait
	 * on.
	 */
	public static void paint(final Graphics graphics) {
		switch (Camera.screenState) {
			case 0:
				UiFormRenderer.drawSlot(graphics, 0, 2);
				break;
			case 1:
				UiFormRenderer.drawSlot(graphics, 1, 1);
				// Base stats are recalculated every frame before the vitals are read; attack-style
				// rows add the current hero's arms bonus.
				CGame.player.recalcBaseStats();
				HudRenderer.drawScoreText(graphics,
						new StringBuffer()
								.append(CGame.player.vitals[2]).append("/")
								.append(CGame.player.vitals[3]).toString(),
						125, 26, 20);
				HudRenderer.drawScoreText(graphics,
						new StringBuffer().append("")
								.append(CGame.player.vitals[6]
										+ CGame.player.arms.getBonus(CGame.heroIndex)[0])
								.toString(),
						125, 56, 20);
				HudRenderer.drawScoreText(graphics,
						new StringBuffer().append("")
								.append(CGame.player.vitals[7]
										+ CGame.player.arms.getBonus(CGame.heroIndex)[1])
								.toString(),
						125, 86, 20);
				HudRenderer.drawScoreText(graphics,
						new StringBuffer().append("")
								.append(CGame.player.vitals[8]
										+ CGame.player.arms.getBonus(CGame.heroIndex)[2])
								.toString(),
						125, 116, 20);
				HudRenderer.drawScoreText(graphics, new StringBuffer()
						.append("").append(CGame.player.vitals[0]).toString(),
						125, 146, 20);
				final String text = new StringBuffer().append("")
						.append(CGame.player.rageTotal).toString();
				UiFormRenderer.drawSlotAt(graphics, 3, 19, -120, 53);
				HudRenderer.drawScoreText(graphics, text, 200, 146, 20);
				break;
			case 2:
				UiFormRenderer.drawSlot(graphics, 2, 1);
				// Icon of the chosen hero, then the slot marker at that slot's position shifted by
				// 67 and -140.
				UiFormRenderer.drawSlot(graphics, 2, skillIcons[selectedSkill]);
				UiFormRenderer.drawSlotAt(graphics, 2, 9,
						slotPositions[selectedSlot][0] + 67,
						slotPositions[selectedSlot][1] - 140);
				// The header plays track 0 until its end step sets animDone; only after that is
				// the skill animation drawn.
				if (headerAnim != null) {
					headerAnim.drawFrame(graphics, 0, headerAnimState[0], 340,
							105, false);
					if (!animDone) {
						headerAnim.advanceCursor((short) 0, headerAnimState);
					}
					if (headerAnim.isAtStep(0, headerAnimState)) {
						animDone = true;
					}
				}
				if (skillAnim != null && animDone) {
					int offset;
					if (selectedSlot == 2) {
						if (lastSelected != 2) {
							SaveStream.drawRageAura(graphics, 330, 163, lastSelected);
							offset = 0;
						} else {
							offset = 0;
						}
					} else {
						// Slots 0 and 1 play tracks 22 and 23. Slot 2 plays track 0, with
						// SaveStream.drawRageAura drawn under it, or over it when lastSelected is 2.
						offset = selectedSlot + 22;
					}
					skillAnim.drawFrame(graphics, (short) offset,
							skillAnimState[0], 330, 160, false);
					skillAnim.advanceCursor((short) offset, skillAnimState);
					if (selectedSlot == 2 && lastSelected == 2) {
						SaveStream.drawRageAura(graphics, 330, 163, lastSelected);
					}
				}
				// For hero 4, slot 2 the text adds a percentage from the cell level, (level - 1) *
				// 2 + 5, since - binds before <<: level 1 gives 5 and level 5 gives 13.
				if (selectedSkill == 4 && selectedSlot == 2) {
					GameUtils.drawTwoLineText(graphics,
							new StringBuffer()
									.append(GameDataLoader.skillDescriptions[selectedSkill][selectedSlot])
									.append((CGame.player.skillBoard.getCell(selectedSkill,
											2) - 1 << 1) + 5)
									.append("%以下一击必杀)。")
									.toString(),
							100, 43, 140, 80, 3);
				} else {
					GameUtils.drawTwoLineText(graphics,
							GameDataLoader.skillDescriptions[selectedSkill][selectedSlot],
							100, 43, 140, 80, 3);
				}
				// An unlocked hero shows the slot level; a locked one shows slot 2 of layout 6
				// instead.
				if (UpgradeLevels.isUnlocked(selectedSkill)) {
					UiFormRenderer.drawSlotAt(graphics, 3, 18, 5, 99);
					HudRenderer.drawScoreText(graphics, new StringBuffer()
							.append("").append(CGame.player.skillBoard.cells[selectedSkill][selectedSlot])
							.toString(),
							330, 191, 17);
					break;
				}
				UiFormRenderer.drawSlotAt(graphics, 6, 2, 385, 110);
				break;
			case 3:
				// animateValue is called each frame until it returns true; the portrait then stays
				// drawn in place below.
				if (!portraitShown && animDone
						&& HudRenderer.animateValue(graphics, 12,
								lastSelected + 1, 200, 0, 100, 0, 0, 0, -5,
								0, false, false)) {
					portraitShown = true;
				}
				if (giftAnim != null) {
					giftAnim.drawFrame(graphics, slideDirection,
							giftAnimState[0], 210, 90, false);
					if (!animDone) {
						giftAnim.advanceCursor((short) slideDirection,
								giftAnimState);
					}
					if (giftAnim.isAtStep(slideDirection, giftAnimState)) {
						animDone = true;
					}
				}
				if (animDone && portraitShown) {
					// Three cards: the next hero (cursor + 1) % 5 and the previous hero (cursor +
					// 4) % 5 on even frames, the current hero on an odd frame. Cursor 4 gives
					// cardFrameIds[0] = 8, cardFrameIds[6] = 14 and cardFrameIds[9] = 17.
					UiFormRenderer.drawSlotAt(graphics, 3,
							cardFrameIds[(skillCursor + 1) % 5 << 1], 30, 4);
					UiFormRenderer.drawSlotAt(graphics, 3,
							cardFrameIds[(skillCursor << 1) + 1], 70, -34);
					UiFormRenderer.drawSlotAt(graphics, 3,
							cardFrameIds[(skillCursor + 5 - 1) % 5 << 1], 30,
							-70);
					UiFormRenderer.drawSlotAt(graphics, 12, lastSelected + 1,
							110, 0);
					if (UpgradeLevels.isUnlocked(skillCursor)) {
						UiFormRenderer.drawSlotAt(graphics, 3, 18, -210, 60);
						HudRenderer.drawScoreText(graphics,
								new StringBuffer().append("")
										.append(CGame.player.arms.getLevel(skillCursor))
										.toString(),
								115, 152, 20);
					} else {
						UiFormRenderer.drawSlotAt(graphics, 6, 2, 230, -12);
					}
				}
				// Track 3 plays once after a hero is confirmed and stops at its end step.
				if (giftShown) {
					giftAnim.drawFrame(graphics, 3, upgradeAnimState[0], 315,
							150, false);
					giftAnim.advanceCursor((short) 3, upgradeAnimState);
					if (giftAnim.isAtStep(3, upgradeAnimState)) {
						giftShown = false;
					}
				}
				UiFormRenderer.drawSlot(graphics, 3, 1);
				break;
			case 4:
				switch (subMode) {
					case 0:
						UiFormRenderer.drawSlot(graphics, 4, 1);
						HudRenderer.drawScoreText(graphics,
								new StringBuffer()
										.append("").append(CGame.player.achievementProgress[1])
										.toString(),
								165, 40, 20);
						HudRenderer.drawScoreText(graphics,
								new StringBuffer()
										.append("").append(CGame.player.achievementProgress[3])
										.toString(),
								165, 70, 20);
						// Each time field is padded to two digits, so 5 is drawn as 05; the second
						// row below uses achievementProgress[0] in the same way.
						final int hours = GameUtils.getTimeField((byte) 2,
								CGame.player.playTime);
						final int minutes = GameUtils
								.getTimeField((byte) 1, CGame.player.playTime);
						final int seconds = GameUtils
								.getTimeField((byte) 0, CGame.player.playTime);
						HudRenderer.drawScoreText(graphics,
								new StringBuffer()
										.append(hours > 9
												? new StringBuffer()
														.append("")
														.append(hours)
														.toString()
												: new StringBuffer()
														.append("0")
														.append(hours)
														.toString())
										.append(":")
										.append(minutes > 9
												? new StringBuffer()
														.append("")
														.append(minutes)
														.toString()
												: new StringBuffer()
														.append("0")
														.append(minutes)
														.toString())
										.append(":")
										.append(seconds > 9
												? new StringBuffer()
														.append("")
														.append(seconds)
														.toString()
												: new StringBuffer()
														.append("0")
														.append(seconds)
														.toString())
										.toString(),
								165, 105, 20);
						final int bestHours = GameUtils.getTimeField((byte) 2,
								CGame.player.achievementProgress[0]);
						final int bestMinutes = GameUtils
								.getTimeField((byte) 1, CGame.player.achievementProgress[0]);
						final int bestSeconds = GameUtils
								.getTimeField((byte) 0, CGame.player.achievementProgress[0]);
						HudRenderer.drawScoreText(graphics,
								new StringBuffer()
										.append(bestHours > 9
												? new StringBuffer()
														.append("")
														.append(bestHours)
														.toString()
												: new StringBuffer()
														.append("0")
														.append(bestHours)
														.toString())
										.append(":")
										.append(bestMinutes > 9
												? new StringBuffer()
														.append("")
														.append(bestMinutes)
														.toString()
												: new StringBuffer()
														.append("0")
														.append(bestMinutes)
														.toString())
										.append(":")
										.append(bestSeconds > 9
												? new StringBuffer()
														.append("")
														.append(bestSeconds)
														.toString()
												: new StringBuffer()
														.append("0")
														.append(bestSeconds)
														.toString())
										.toString(),
								165, 135, 20);
						break;
					case 1:
						UiFormRenderer.drawSlot(graphics, 4, 2);
						// The music switch image follows CGame.musicOn.
						if (CGame.musicOn) {
							UiFormRenderer.drawSlotAt(graphics, 4, 3, -55, 0);
						} else {
							UiFormRenderer.drawSlotAt(graphics, 4, 4, -55, 0);
						}
						switch (subAction) {
							case 1:
								MenuScreen.drawHelp(graphics);
								break;
							case 3:
								// Each prompt draws all of layout 11 and then its question text.
								paintLayer(graphics, 11);
								UiFormRenderer.drawScrollingLabel(graphics,
										"是否要返回选关？", 11, 2, 3, 62203, -1,
										0);
								break;
							case 4:
								paintLayer(graphics, 11);
								UiFormRenderer.drawScrollingLabel(graphics,
										"是否要返回主菜单？", 11, 2, 3, 62203, -1,
										0);
								break;
						}
						break;
				}
				break;
			case 5:
				paintStatistics(graphics);
				break;
			case 6:
				paintLevelSelect(graphics);
				break;
			case 9:
				paintDeleteSave(graphics);
				break;
			case 10:
				switch (subState) {
					case 0:
						UiFormRenderer.drawSlot(graphics, 10, 6);
						if (levelButton != -1) {
							UiFormRenderer.drawSlot(graphics, 10,
									levelButton + 21);
						}
						UiFormRenderer.drawSlot(graphics, 10, 1);
						break;
					case 1:
						// Layout 10 slot subSelect + 1 shows the chosen hero, and the track choice
						// mirrors screen 2 using upgradeCursor and subSelect.
						UiFormRenderer.drawSlot(graphics, 10, subSelect + 2 - 1);
						int offset;
						if (upgradeCursor == 2) {
							if (subSelect != 2) {
								SaveStream.drawRageAura(graphics, 315, 152, subSelect);
								offset = 0;
							} else {
								offset = 0;
							}
						} else {
							offset = upgradeCursor + 22;
						}
						skillAnim.drawFrame(graphics, (short) offset,
								skillAnimState[0], 315, 150, false);
						skillAnim.advanceCursor((short) offset, skillAnimState);
						if (upgradeCursor == 2 && subSelect == 2) {
							SaveStream.drawRageAura(graphics, 315, 152, subSelect);
						}
						if (subSelect == 4 && upgradeCursor == 2) {
							GameUtils.drawTwoLineText(graphics,
									new StringBuffer()
											.append(GameDataLoader.skillDescriptions[subSelect][upgradeCursor])
											.append((CGame.player.skillBoard.getCell(
													subSelect,
													2) - 1 << 1) + 5)
											.append("%以下一击必杀)。")
											.toString(),
									100, 34, 140, 80, 3);
						} else {
							GameUtils.drawTwoLineText(graphics,
									GameDataLoader.skillDescriptions[subSelect][upgradeCursor],
									100, 34, 140, 80, 3);
						}
						// The slot marker uses offsets 73 and -143 here.
						UiFormRenderer.drawSlotAt(graphics, 2, 9,
								slotPositions[upgradeCursor][0] + 73,
								slotPositions[upgradeCursor][1] - 143);
						break;
				}
				break;
			case 11:
				switch (subState) {
					case 1:
						UiFormRenderer.drawSlot(graphics, 10, subSelect + 2 - 1);
						int offset;
						if (upgradeCursor == 2) {
							if (subSelect != 2) {
								SaveStream.drawRageAura(graphics, 315, 152, subSelect);
								offset = 0;
							} else {
								offset = 0;
							}
						} else {
							offset = upgradeCursor + 22;
						}
						skillAnim.drawFrame(graphics, (short) offset,
								skillAnimState[0], 315, 150, false);
						skillAnim.advanceCursor((short) offset, skillAnimState);
						if (upgradeCursor == 2 && subSelect == 2) {
							SaveStream.drawRageAura(graphics, 315, 152, subSelect);
						}
						if (subSelect == 4 && upgradeCursor == 2) {
							GameUtils.drawTwoLineText(graphics,
									new StringBuffer()
											.append(GameDataLoader.skillDescriptions[subSelect][upgradeCursor])
											.append((CGame.player.skillBoard.getCell(
													subSelect,
													2) - 1 << 1) + 5)
											.append("%以下一击必杀)。")
											.toString(),
									100, 34, 140, 80, 3);
						} else {
							GameUtils.drawTwoLineText(graphics,
									GameDataLoader.skillDescriptions[subSelect][upgradeCursor],
									100, 34, 140, 80, 3);
						}
						UiFormRenderer.drawSlotAt(graphics, 2, 9,
								slotPositions[upgradeCursor][0] + 73,
								slotPositions[upgradeCursor][1] - 143);
						break;
				}
				break;
			case 14:
				// Screen 14 starts its portrait slide without waiting for an animation.
				if (!portraitShown
						&& HudRenderer.animateValue(graphics, 12,
								selectedSkill + 1, 200, 0, 110, 0, 0, 0, -5,
								0, false, false)) {
					portraitShown = true;
				}
				if (portraitShown) {
					UiFormRenderer.drawSlotAt(graphics, 12, selectedSkill + 1,
							110, 0);
				}
				if (UpgradeLevels.isUnlocked(selectedSkill)) {
					UiFormRenderer.drawSlotAt(graphics, 3, 18, -235, 70);
					HudRenderer.drawScoreText(graphics,
							new StringBuffer().append("")
									.append(CGame.player.arms.getLevel(selectedSkill))
									.toString(),
							85, 162, 20);
					// The cost is drawn only below the maximum level of 5.
					if (CGame.player.arms.getLevel(selectedSkill) != 5) {
						UiFormRenderer.drawSlotAt(graphics, 3, 19, -165, 70);
						HudRenderer.drawScoreText(graphics,
								new StringBuffer().append("").append(CGame.player.arms.getUpgradeCost(selectedSkill))
										.toString(),
								155, 162, 20);
					}
				} else {
					UiFormRenderer.drawSlotAt(graphics, 6, 2, 165, 80);
				}
				UiFormRenderer.drawCachedValue(graphics, 6, 22, 380, 30, true);
				HudRenderer.drawScoreText(graphics, new StringBuffer()
						.append("")
						.append(CGame.player.vitals[6]
								+ CGame.player.arms.getBonus(selectedSkill)[0])
						.toString(), 120,
						70, 20);
				HudRenderer.drawScoreText(graphics, new StringBuffer()
						.append("")
						.append(CGame.player.vitals[7]
								+ CGame.player.arms.getBonus(selectedSkill)[1])
						.toString(), 120,
						100, 20);
				HudRenderer.drawScoreText(graphics, new StringBuffer()
						.append("")
						.append(CGame.player.vitals[8]
								+ CGame.player.arms.getBonus(selectedSkill)[2])
						.toString(), 120,
						130, 20);
				UiFormRenderer.drawSlot(graphics, 14, selectedSkill + 1);
				// The coin prompt shows the current rageTotal inside its text.
				if (needsCoinsDialog) {
					paintLayer(graphics, 11);
					UiFormRenderer.drawLabel(graphics, new StringBuffer()
							.append("您当前只有").append(CGame.player.rageTotal).append("金币，余额不足，是否购买金币？")
							.toString(), 11, 2,
							8, 16777215);
				}
				if (needsHandDialog) {
					paintLayer(graphics, 11);
					UiFormRenderer.drawLabel(graphics,
							"该手臂尚未开启，是否进入商城购买？", 11, 2, 8,
							16777215);
					break;
				}
				break;
			case 15:
				// Screen 15 mirrors screen 2, with the animation drawn 10 pixels higher and the
				// level and cost from the skillBoard cell.
				UiFormRenderer.drawSlot(graphics, 15, selectedSkill + 1);
				UiFormRenderer.drawSlotAt(graphics, 2, 9,
						slotPositions[selectedSlot][0] + 73,
						slotPositions[selectedSlot][1] - 139);
				if (headerAnim != null) {
					headerAnim.drawFrame(graphics, 0, headerAnimState[0], 340,
							96, false);
					if (!animDone) {
						headerAnim.advanceCursor((short) 0, headerAnimState);
					}
					if (headerAnim.isAtStep(0, headerAnimState)) {
						animDone = true;
					}
				}
				if (skillAnim != null && animDone) {
					int offset;
					if (selectedSlot == 2) {
						if (lastSelected != 2) {
							SaveStream.drawRageAura(graphics, 330, 153, lastSelected);
							offset = 0;
						} else {
							offset = 0;
						}
					} else {
						offset = selectedSlot + 22;
					}
					skillAnim.drawFrame(graphics, (short) offset,
							skillAnimState[0], 330, 150, false);
					skillAnim.advanceCursor((short) offset, skillAnimState);
					if (selectedSlot == 2 && lastSelected == 2) {
						SaveStream.drawRageAura(graphics, 330, 153, lastSelected);
					}
				}
				if (UpgradeLevels.isUnlocked(selectedSkill)) {
					UiFormRenderer.drawSlotAt(graphics, 3, 18, -205, 90);
					HudRenderer.drawScoreText(graphics,
							new StringBuffer()
									.append(CGame.player.skillBoard.getCell(selectedSkill, selectedSlot)).append("").toString(),
							115, 182, 20);
					if (CGame.player.skillBoard.getCell(selectedSkill, selectedSlot) != 5) {
						UiFormRenderer.drawSlotAt(graphics, 3, 19, -135, 90);
						HudRenderer.drawScoreText(graphics, new StringBuffer()
								.append("")
								.append(CGame.player.skillBoard.getCellScore(selectedSkill,
										selectedSlot))
								.toString(),
								185, 182, 20);
					}
				} else {
					UiFormRenderer.drawSlotAt(graphics, 6, 2, 215, 100);
				}
				UiFormRenderer.drawCachedValue(graphics, 6, 23, 400, 0, true);
				if (selectedSkill == 4 && selectedSlot == 2) {
					GameUtils.drawTwoLineText(graphics,
							new StringBuffer()
									.append(GameDataLoader.skillDescriptions[selectedSkill][selectedSlot])
									.append((CGame.player.skillBoard.getCell(selectedSkill,
											2) - 1 << 1) + 5)
									.append("%以下一击必杀)。")
									.toString(),
							100, 47, 140, 80, 3);
				} else {
					GameUtils.drawTwoLineText(graphics,
							GameDataLoader.skillDescriptions[selectedSkill][selectedSlot],
							100, 47, 140, 80, 3);
				}
				if (needsCoinsDialog) {
					paintLayer(graphics, 11);
					UiFormRenderer.drawLabel(graphics,
							new StringBuffer()
									.append("您当前只有").append(CGame.player.rageTotal).append("金币，余额不足，是否购买金币？").toString(),
							11, 2, 8, 16777215);
				}
				if (needsHandDialog) {
					paintLayer(graphics, 11);
					UiFormRenderer.drawLabel(graphics,
							"该手臂尚未开启，是否进入商城购买？", 11, 2, 8,
							16777215);
					break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draws every slot of the given layout in index order.
	 */
	public static void paintLayer(final Graphics graphics, final int layout) {
		// The layout length decides how many slots are drawn; index 0 is included.
		for (int length = UiFormRenderer.layouts[layout].length, i = 0; i < length; ++i) {
			UiFormRenderer.drawSlot(graphics, layout, i);
		}
	}

	/**
	 * Draws every slot of the given layout, each with the offset dx, dy.
	 */
	public static void paintLayerAt(final Graphics graphics, final int layout,
			final int dx, final int dy) {
		for (int i = 0; i < UiFormRenderer.layouts[layout].length; ++i) {
			UiFormRenderer.drawSlotAt(graphics, layout, i, dx, dy);
		}
	}

	/**
	 * Resets the aura owner to hero 0 and replays the portrait slide in paintOverlay.
	 */
	public static void resetSelection() {
		lastSelected = 0;
		Camera.transitionActive = true;
	}

	/**
	 * Frees what a screen built on entry. Screen 2 disposes its colliders, screen 3 drops its
	 * animation and cursors, and screen 6 drops its layout rows and clears its choices.
	 */
	private static void leaveScreen(final int screenState) {
		KeyInput.reset();
		switch (screenState) {
			case 2:
				skillAnim = null;
				headerAnim = null;
				selectedSkill = (selectedSlot = (lastSelected = 0));
				for (int i = 0; i < 5; i++) {
					// Null checks skip entries already disposed.
					if (skillButtons[i] != null) {
						skillButtons[i].dispose();
						skillButtons[i] = null;
					}
				}
				for (int j = 0; j < 3; j++) {
					if (upgradeSlots[j] != null) {
						upgradeSlots[j].dispose();
						upgradeSlots[j] = null;
					}
				}
				skillAnimState[0] = 0;
				skillAnimState[1] = 0;
				animDone = false;
				break;
			case 3:
				giftAnim = null;
				animDone = false;
				skillCursor = 0;
				lastSelected = 0;
				break;
			case 6:
				levelLayoutA = null;
				levelLayoutB = null;
				hoveredTab = -1;
				levelTab = 0;
				selectedLevel = -1;
				break;
		}
	}

	/**
	 * Shared tab bar of layout 1: touching the open tab only consumes the touch, another tab
	 * becomes pending, and the corner becomes key 7.
	 */
	private static void handleMenuTouch(final CGame game, final int x,
			final int y) {
		for (int i = 0; i < topButtonIds.length; i++) {
			if (HudRenderer.isTouched(1, topButtonIds[i], x, y)) {
				if (i + 1 != currentMenu) {
					pendingMenu = i + 1;
					SoundPlayer.playSound(19, 1);
				}
				return;
			}
		}
		if (GameUtils.isInsideRect(x, y, new short[] { 0, 0, 50, 40 })) {
			game.keyPressed(7);
		}
	}

	/**
	 * Frame slots are drawn on every screen but 10 and 5; the hero portrait appears only on
	 * screens missing from the long list, such as 0, 1, 4 and 11, sliding in while
	 * transitionActive is set.
	 */
	public static void paintOverlay(final Graphics graphics) {
		if (Camera.screenState != 10 && Camera.screenState != 5) {
			UiFormRenderer.drawSlotAt(graphics, 0, 1, 0, 0);
			UiFormRenderer.drawSlotAt(graphics, 0, 10, -2, 86);
		}
		if (Camera.screenState != 10 && Camera.screenState != 2
				&& Camera.screenState != 9 && Camera.screenState != 6
				&& Camera.screenState != 14 && Camera.screenState != 15
				&& Camera.screenState != 5 && Camera.screenState != 3) {
			if (Camera.transitionActive
					&& HudRenderer.animateValue(graphics, 12, CGame.heroIndex + 1,
							200, 0, 110, 0, 0, 0, -5, 0, false, false)) {
				Camera.transitionActive = false;
			}
			if (!Camera.transitionActive) {
				UiFormRenderer.drawSlotAt(graphics, 12, CGame.heroIndex + 1, 110, 0);
			}
		}
	}

	/**
	 * leaveScreen runs before previousScreen is set to -1, so the next setScreen skips leaving the
	 * screen again; setting animLoaded makes the next screen that needs animations load
	 * animation.bin again.
	 */
	public static void restart() {
		leaveScreen(Camera.screenState);
		previousScreen = -1;
		CGame.releaseResources();
		animLoaded = true;
		UiFormRenderer.releaseSheets();
	}

	/**
	 * Draws the save screen: phase 0 runs the slide-in until it returns true, and phase 1 draws
	 * the slots, the delete prompt and the message bar.
	 */
	private static void paintDeleteSave(final Graphics graphics) {
		switch (saveMenuPhase) {
			case 0:
				if (HudRenderer.slideInPanel(graphics, 9, 1, 0, 0, 0, 11)) {
					saveMenuPhase = 1;
				}
				break;
			case 1:
				paintLayer(graphics, 9);
				// drawCachedNumber is called with the selected slot of layout 9, saveCursor + 2.
				UiFormRenderer.drawCachedNumber(graphics, 9, saveCursor + 2,
						false);
				UiFormRenderer.drawSlotAt(graphics, 0, 8, -80, -194);
				for (int i = 0; i < 3; i++) {
					final short[] slotRect = UiFormRenderer
							.getSlotRect(9, i + 2);
					// Slot rects come in screen coordinates and are made relative by subtracting
					// the renderer origin; the selected label gets its own colour.
					StoryScreen.drawWrappedText(graphics,
							StatsReporter.slotLabels[i],
							slotRect[0] - UiFormRenderer.originX,
							slotRect[1] - UiFormRenderer.originY, slotRect[2],
							slotRect[3], 3, 2,
							(saveCursor == i) ? 16574016 : 32896, -1);
				}
				graphics.setColor(16711680);
				graphics.drawString("点击删除存档", 160, 195, 17);
				graphics.setColor(0);
				if (confirmDelete) {
					paintLayer(graphics, 11);
					final short[] slotRect = UiFormRenderer.getSlotRect(11, 1);
					// The prompt text is inset 10 pixels left and 5 top, with 20 pixels less width
					// and 30 less height than the slot.
					StoryScreen.drawWrappedText(graphics, deleteConfirmText,
							slotRect[0] - UiFormRenderer.originX + 10,
							slotRect[1] - UiFormRenderer.originY + 5,
							slotRect[2] - 20, slotRect[3] - 30, 3, 0, 62203,
							-1);
				}
				if (showingDialog) {
					HudRenderer.drawMessageBar(graphics, messageText);
					break;
				}
				break;
		}
	}

	/**
	 * Tab bar handling shared by screens 1..4. A pending tab opens its screen and becomes current;
	 * a pending tab 0 changes currentMenu without switching screens. The mask 0x20000 goes back to
	 * screen 0, which resets both tab fields.
	 */
	private static void updateMenuSelect() {
		if (pendingMenu != currentMenu) {
			switch (pendingMenu) {
				case 1:
					Camera.setScreen(1);
					break;
				case 2:
					Camera.setScreen(2);
					break;
				case 3:
					Camera.setScreen(3);
					break;
				case 4:
					subMode = 0;
					Camera.setScreen(4);
					break;
				case 5:
					subMode = 1;
					Camera.setScreen(4);
					break;
			}
			currentMenu = pendingMenu;
		} else if (KeyInput.wasPressed(0x20000)) {
			Camera.setScreen(0);
			SoundPlayer.playSound(18, 1);
		} else if (KeyInput.wasPressed(8)) {
			pendingMenu = (currentMenu + 1) % 6;
			SoundPlayer.playSound(19, 1);
		} else if (KeyInput.wasPressed(4)) {
			pendingMenu = (currentMenu + 6 - 1) % 6;
			SoundPlayer.playSound(19, 1);
		}
	}

	/**
	 * Draws both level pages with their offsets. The two header tabs use one drawing when chosen
	 * and a cached one, 3 pixels lower, when not.
	 */
	private static void paintLevelSelect(final Graphics graphics) {
		UiFormRenderer.drawSlotAt(graphics, 6, 1, scrollX, 15);
		UiFormRenderer.drawSlotAt(graphics, 13, 1, scrollYBase, 15);
		if (levelTab == 1) {
			UiFormRenderer.drawSlotAt(graphics, 6, 22, 200, -123);
		} else {
			UiFormRenderer.drawCachedValue(graphics, 6, 22, 200, -120, true);
		}
		if (levelTab == 2) {
			UiFormRenderer.drawSlotAt(graphics, 6, 23, 350, -174);
		} else {
			UiFormRenderer.drawCachedValue(graphics, 6, 23, 350, -171, true);
		}
		// Page A covers levelUnlocked[0..5]; the current level also gets its highlight slot and
		// its marker raised 3 pixels, and a locked level shows slot 2 instead.
		for (short level = 0; level < 6; level++) {
			if (CGame.levelUnlocked[level]) {
				UiFormRenderer.drawSlotAt(graphics, 6, levelLayoutA[level][0],
						levelLayoutA[level][1] + scrollX,
						levelLayoutA[level][2]);
				if (currentLevel == level + 1) {
					UiFormRenderer.drawSlotAtMode(graphics, 6,
							levelLayoutA[level][3],
							scrollX + levelLayoutA[level][4],
							levelLayoutA[level][5], (byte) 2);
					UiFormRenderer.drawSlotOffset(graphics, 6, 15, 6,
							levelLayoutA[level][6],
							scrollX + levelLayoutA[level][7],
							levelLayoutA[level][8] - 3);
				} else {
					UiFormRenderer.drawSlotOffset(graphics, 6, 15, 6,
							levelLayoutA[level][6],
							scrollX + levelLayoutA[level][7],
							levelLayoutA[level][8]);
				}
			} else {
				UiFormRenderer.drawSlotOffset(graphics, 6, 2, 6,
						levelLayoutA[level][6], scrollX + levelLayoutA[level][7],
						levelLayoutA[level][8]);
			}
		}
		// Page B covers levelUnlocked[6..10], levels 7..11.
		for (short level = 0; level < 5; level++) {
			if (CGame.levelUnlocked[level + 6]) {
				UiFormRenderer.drawSlotAt(graphics, 13, levelLayoutB[level][0],
						levelLayoutB[level][1] + scrollYBase,
						levelLayoutB[level][2]);
				if (currentLevel == level + 6 + 1) {
					UiFormRenderer.drawSlotAtMode(graphics, 13,
							levelLayoutB[level][3],
							scrollYBase + levelLayoutB[level][4],
							levelLayoutB[level][5], (byte) 2);
					UiFormRenderer.drawSlotOffset(graphics, 6, 15, 13,
							levelLayoutB[level][6],
							scrollYBase + levelLayoutB[level][7],
							levelLayoutB[level][8] - 3);
				} else {
					UiFormRenderer.drawSlotOffset(graphics, 6, 15, 13,
							levelLayoutB[level][6],
							scrollYBase + levelLayoutB[level][7],
							levelLayoutB[level][8]);
				}
			} else {
				UiFormRenderer.drawSlotOffset(graphics, 6, 2, 13,
						levelLayoutB[level][6], scrollYBase + levelLayoutB[level][7],
						levelLayoutB[level][8]);
			}
		}
		// the tip and arrow images bob by one pixel every few frames
		if (CGame.levelUnlocked[0] && !CGame.levelUnlocked[1]) {
			// The tip sits by level 1 while only level 1 is open, and by level 2 while level 3 is
			// still locked; since each image bumps the shared counter, the cycle shortens when
			// several are drawn.
			if (++flickerTick < 5) {
				graphics.drawImage(tipImage, scrollX - 130 + levelLayoutA[0][7],
						levelLayoutA[0][8] + 190, 0);
			} else {
				flickerTick = 0;
				graphics.drawImage(tipImage, scrollX - 130 + levelLayoutA[0][7],
						levelLayoutA[0][8] + 191, 0);
			}
		}
		if (CGame.levelUnlocked[1] && !CGame.levelUnlocked[2]) {
			if (++flickerTick < 5) {
				graphics.drawImage(tipImage, scrollX - 50 + levelLayoutA[1][7],
						levelLayoutA[1][8] + 242, 0);
			} else {
				flickerTick = 0;
				graphics.drawImage(tipImage, scrollX - 50 + levelLayoutA[1][7],
						levelLayoutA[1][8] + 243, 0);
			}
		}
		// The arrow is drawn every frame and moves one pixel left once every five counts.
		if (++flickerTick < 5) {
			graphics.drawImage(CGame.arrowImage, 395, 210, 40);
		} else {
			flickerTick = 0;
			graphics.drawImage(CGame.arrowImage, 394, 210, 40);
		}
	}

	/**
	 * Setup shared by screens 2 and 15. It starts from the current hero, loads animations on first
	 * use, and builds fresh hero outlines and slot rects on every entry.
	 */
	private static void initSkillScreen() {
		selectedSkill = (lastSelected = CGame.heroIndex);
		if (animLoaded) {
			CGame.loadAnimations("animation.bin", null, CGame.animIds, CGame.tileMaps, CGame.animData,
					false);
			animLoaded = false;
		}
		skillAnim = CGame.tileMaps[CGame.animIds[selectedSkill]];
		headerAnim = CGame.tileMaps[37];
		skillAnimState[0] = 0;
		skillAnimState[1] = 0;
		skillButtons = new CompositeCollider[5];
		upgradeSlots = new RectCollider[3];
		for (int i = 0; i < 5; i++) {
			skillButtons[i] = new CompositeCollider(skillHitBoxes[i][0],
					skillHitBoxes[i][1], skillHitBoxes[i][2],
					skillHitBoxes[i][3], skillHitBoxes[i][4],
					skillHitBoxes[i][5]);
		}
		for (int j = 0; j < 3; j++) {
			upgradeSlots[j] = new RectCollider(slotPositions[j]);
		}
		selectedSlot = 0;
	}

	/**
	 * Result screen run by listPhase. Stage 0 slides the panel in, 1 shows the three lines one
	 * every 10 frames, and 2 reveals the stars one by one. Stages 3 and 4 each last one frame, and
	 * 5 waits for update's closing key. Items from finished stages are drawn each frame above the
	 * switch.
	 */
	private static void paintStatistics(final Graphics graphics) {
		String hours;
		if (GameUtils.getTimeField((byte) 2, CGame.player.levelTime) > 9) {
			hours = new StringBuffer()
					.append(GameUtils.getTimeField((byte) 2, CGame.player.levelTime))
					.append("").toString();
		} else {
			hours = new StringBuffer().append("0")
					.append(GameUtils.getTimeField((byte) 2, CGame.player.levelTime))
					.toString();
		}
		String minutes;
		if (GameUtils.getTimeField((byte) 1, CGame.player.levelTime) > 9) {
			minutes = new StringBuffer()
					.append(GameUtils.getTimeField((byte) 1, CGame.player.levelTime))
					.append("").toString();
		} else {
			minutes = new StringBuffer().append("0")
					.append(GameUtils.getTimeField((byte) 1, CGame.player.levelTime))
					.toString();
		}
		String seconds;
		if (GameUtils.getTimeField((byte) 0, CGame.player.levelTime) > 9) {
			seconds = new StringBuffer()
					.append(GameUtils.getTimeField((byte) 0, CGame.player.levelTime))
					.append("").toString();
		} else {
			seconds = new StringBuffer().append("0")
					.append(GameUtils.getTimeField((byte) 0, CGame.player.levelTime))
					.toString();
		}
		// From stage 2 on, the three lines are drawn statically; stage 1 draws them itself as they
		// appear.
		if (listPhase > 0) {
			UiFormRenderer.drawSlot(graphics, 5, 1);
		}
		if (listPhase > 1) {
			HudRenderer.drawNumberText(graphics, new StringBuffer().append("")
					.append(CGame.player.resultScore).toString(), 190,
					73, 20);
			HudRenderer.drawNumberText(
					graphics, new StringBuffer().append(hours).append(":")
							.append(minutes).append(":").append(seconds)
							.toString(),
					190, 98, 20);
			HudRenderer.drawNumberText(graphics, new StringBuffer().append("")
					.append(CGame.player.resultCount).toString(), 190,
					124, 20);
		}
		if (listPhase > 2) {
			for (int i = 0; i < Camera.starCount; i++) {
				UiFormRenderer.drawSlot(graphics, 5, i + 2);
			}
		}
		switch (listPhase) {
			case 0:
				if (HudRenderer.animateSprite(graphics, 5, 1, 0, 0, 0, 0, 0, 16,
						true, true)) {
					listPhase = 1;
				}
				break;
			case 1: {
				// Post-increment: frames 0..9 give 0 and show nothing, 10..19 show the score, 20
				// adds the time, 30 adds the count, and from frame 40 stage 2 begins.
				final int i = animTick++ / 10;
				if (i > 0) {
					HudRenderer.drawNumberText(graphics, new StringBuffer()
							.append("").append(CGame.player.resultScore).toString(), 190, 73,
							20);
				}
				if (i > 1) {
					HudRenderer.drawNumberText(
							graphics, new StringBuffer().append(hours).append(":")
									.append(minutes).append(":").append(seconds)
									.toString(),
							190, 98, 20);
				}
				if (i > 2) {
					HudRenderer.drawNumberText(graphics,
							new StringBuffer().append("")
									.append(CGame.player.resultCount).toString(),
							190, 124, 20);
				}
				if (i > 3) {
					listPhase = 2;
					break;
				}
				break;
			}
			case 2:
				// With no stars, the reveal stage is skipped.
				if (Camera.starCount <= 0) {
					listPhase = 3;
					break;
				}
				// Finished stars are drawn statically and only the next one animates. Because of
				// &&, revealedCount rises only when that star's animation returns true, and the
				// last one ends the stage.
				for (int i = 0; i < Camera.starCount
						&& i <= revealedCount; i++) {
					if (i < revealedCount) {
						UiFormRenderer.drawSlot(graphics, 5, i + 2);
					} else if (HudRenderer.animateSprite(graphics, 5, i + 2, 0,
							0, 0, 0, 13, 13, false, false)
							&& ++revealedCount >= Camera.starCount) {
						listPhase = 3;
					}
				}
				break;
			case 3:
				listPhase = 4;
				break;
			case 4:
				listPhase = 5;
				break;
		}
	}
}
