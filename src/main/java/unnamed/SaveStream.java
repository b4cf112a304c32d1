/*
 * Runs the player-controlled fighter. Each think() call turns key input into a pending action,
 * then switches on the current state in attrs[3] to walk, dash, chain attacks, cast skills or play
 * knockdown and recovery, with setState moving between states and picking their frames. Input
 * passes through three steps that must stay in this order: tickSkillTimers advances the
 * comboStates rows on a new press, updateCombo claims completed rows or held direction keys into
 * pendingActionId, and the state switch acts on it. attackTargets resolves hits against
 * overlapping actors and shares the static crit and rage fields with think, which runs rage down,
 * and with paint, which plays the crit effect and also turns experience into levels. The other
 * methods keep vitals, the stats rebuilt by recalcStats, energy, rage, inventory, owned items,
 * pets and the partner; initState allocates vitals and must run before any of them.
 */
package unnamed;

import game.CGame;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SaveStream extends Actor {
    /**
     * Position of the last target struck in attackTargets. paint places the critical-hit effect
     * there, so it may be read a frame or more after the hit itself.
     */
    private static int hitX;
    private static int hitY;
    private static int cooldownTicks;
    /**
     * Set by setState together with skillEffectActive: 1 on entering state 22 or 24, 0 on entering
     * state 23, in each case only when coming from a different state.
     */
    public static byte skillEffectType;
    /**
     * Think ticks of rage left. attackTargets sets it to 160 when rage starts; think counts it
     * down once per tick outside cutscene mode and at 0 clears rageActive and both rage bonuses.
     */
    public static long rageDuration;
    /**
     * Countdown for passive energy regain, loaded with 20 by initState. think lowers it to 0 over
     * 20 ticks, and on the next tick reloads 20 and adds 1 energy unless a skill is playing, so
     * one point arrives every 21 ticks.
     */
    private static long energyTimer;
    /**
     * Countdown to the next periodic rage effect. attackTargets zeroes it when rage starts, so
     * think's first decrement goes to -1 and fires the effect at once; after that it is reloaded
     * with 20. With rageDuration at 160 this fires 8 times, on ticks 1, 21, 41 and so on up to
     * 141.
     */
    private static long rageTickTimer;
    /**
     * Set or cleared by each target hit in attackTargets. paint starts the critical effects only
     * once priority slot 5 is free and then clears it, so a crit that lands while that slot still
     * plays waits for it to finish.
     */
    public static boolean critHit;
    public static boolean skillEffectActive;
    /**
     * Added to the crit rate in attackTargets. During rage for heroIndex 2, think rewrites it
     * every 20 ticks to twice skillBoard cell 2; it returns to 0 when rage ends.
     */
    public static int rageCritBonus;
    /**
     * Set on a 30% roll when a follow-up state 19 to 21 lands a hit while rage is off. It enables
     * the aura in paint and the periodic effects in think.
     */
    public static boolean rageActive;
    /**
     * Added to attack in attackTargets. During rage for heroIndex 3, think sets it to skillBoard
     * cell 2 times 4, so cell 3 gives +12; it returns to 0 when rage ends.
     */
    public static int rageAttackBonus;
    /**
     * Horizontal offset of the scrolling border strip, moved 30 to the left on every drawBorders
     * call.
     */
    private static int borderScroll;
    /**
     * Paint calls since the last level-up. paint sets it to 0 when a level is gained, so the call
     * that queued the level-up effect cannot also unpause the game.
     */
    private static int levelUpFrames;
    /**
     * Follow-up states picked by updateCombo on key 16: index type - 1 after attack states 6 to
     * 10, or comboLayer from anywhere else.
     */
    private static short[] followUpStates = new short[] { 19, 20, 21 };
    /**
     * The three-link basic attack chain. think indexes it with comboIndex; after the third link
     * the chain either goes idle or loops back to state 6.
     */
    private static short[] comboAttackStates = new short[] { 6, 7, 8 };
    // 状态 -> 动画
    private static short[][] stateFrames = new short[][] { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 }, { 10 }, { 11 }, { 12 }, { 13 }, { 14 }, { 15 }, { 16 }, { 17 }, { 18 }, { 19 }, { 20 }, { 21 }, { 22 }, { 23 }, { 24 }, { 31 }, { 32 }, { 33 }, { 34 }, { 35 }, { 36 }, { 37 }, { 38 }, { 39 }, { 40 }, { 41 }, { 42 }, { 43 }, { 44 }, { 45 }, { 58 }, { 0 }, { 46 }, { 19 }, { 20 }, { 21 } };
    /**
     * Static lockout counter. setState loads 10 on entering states 11, 14, 17, 22 to 24 and 40,
     * think lowers it each tick until it reaches -1, and canAct stays false while it is above 0.
     * State 42 zeroes it when it ends.
     */
    public static int actionQueue = -1;
    /**
     * Lets one knockdown pass without a game over: the first time onHit acts while
     * CGame.activeHero is attacking, it sets this flag instead of ending the game. initState
     * clears it.
     */
    public static boolean atSavePoint = false;
    public static boolean facingPrompt;
    public static int maxValue;
    private static boolean isMoving = false;
    public static short[] rageAuraCursor = new short[2];
    private static short[] rageIconCursor = new short[2];
    // comboStates 的列
    private static int stepColumn = 0, priorityColumn = 1, timerColumn = 2, holdColumn = 3, actionColumn = 4, intervalColumn = 5;
    /**
     * Filled in the static block. think's cutscene branch writes entry 0 into attrs[7] for action
     * 1, entry 1 for action 2, and entry 2 for actions 3 and 4.
     */
    private static short[] deltas;

    /**
     * Read as CGame.player.arms: getBonus(heroIndex) gives an array whose index 0 is added to
     * attack power, index 1 to defense and index 2 to crit rate.
     */
    public UpgradeLevels arms;
    /**
     * Per-hero skill levels. cells[heroIndex][state - 22] adds ten damage per level in skill
     * states 22 and 23, and cell 2 sets how strong the periodic rage effect in think is.
     */
    public Board skillBoard;
    /**
     * Experience toward the next level. addDamagePending adds to it, and paint spends expToNext of
     * it for each level gained. expToNext is the twelfth curve value from recalcStats.
     */
    public int exp;
    public int expToNext;
    /**
     * Battle tallies cleared by resetBattleCounters. damage sums the damage canInteract applies to
     * this actor.
     */
    public int expend;
    public int damage;
    /**
     * Highest value of hit reached so far, raised in think on every tick.
     */
    public int maxHit;
    /**
     * Whether the critical effect in priority slot 5 is still playing. paint refreshes it just
     * before deciding whether to start another.
     */
    public boolean critEffectPlaying;
    /**
     * Grows by CGame.tickDelay on each paint call, in cutscene mode as well.
     */
    public int playTime;
    /**
     * Set by advanceLevel when at least one level is added. paint clears it and sets Actor.paused
     * to false once the level-up effect in priority slot 0 has finished.
     */
    public boolean levelUpPending;
    /**
     * True in cutscene mode, set by setCutscene. think then only walks with a fixed step of 4, and
     * paint hands drawing to the superclass.
     */
    public boolean configureAllowed;
    /**
     * Kept within 0 to 100. Follow-ups cost 13 and skills 50 through spendEnergy; rounds that hit
     * something outside skills give 1, and think regains 1 every 21 ticks.
     */
    public int energy;
    public int level, score, invulnerableTimer;
    public int levelTime, resultScore, resultCount;
    private boolean reversed;
    /**
     * Action chosen for this tick by updateCombo: 0 for none, 1 to 4 from the held direction
     * masks, the action column of a claimed comboStates row, or a followUpStates entry for key 16.
     * think and onMove branch on it.
     */
    private int pendingActionId;
    private boolean levelUpEffectPlaying;
    /**
     * Position in comboAttackStates of the current basic attack. setState sets it on entering
     * states 6 to 10 and resets it to 0 on leaving state 0.
     */
    private int comboIndex;
    /**
     * Landed-hit count: attackTargets adds one per target struck, canInteract resets it when this
     * actor takes damage, and paint draws it as digits when yelling is set.
     */
    private int hit;
    public int[] achievementProgress = new int[5];
    public boolean[] achieved = new boolean[9];
    public boolean[] achievementClaimed = new boolean[9];
    /**
     * String forms of the key numbers passed to addKey, each stored once.
     */
    private Vector keyList = new Vector();
    /**
     * Cooldown counters for skill states 22, 23 and 24 in that order. setState refuses a skill
     * while its count is above 0 and otherwise loads the board's delay; think lowers each count by
     * one per tick.
     */
    public Board[] comboBoard = new Board[3];
    /**
     * Stat values recalcStats builds from the level curve, the equipped items and OP2;
     * recalcBaseStats writes the curve part alone.
     */
    public short[] OP = new short[12];
    /**
     * Permanent stat additions from consumed items. recalcStats adds them on top of the curve and
     * the equipment every time it runs.
     */
    public short[] OP2 = new short[12];
    /**
     * When set, the next paint call draws the hit count as digits and clears it.
     */
    public boolean yelling = false;
    public boolean forceAnimation;
    /**
     * Index 0 to 2 into followUpStates, advanced in think's case for states 19 to 21 and wrapped
     * to 0 after 2.
     */
    private int comboLayer = 0;
    /**
     * Set when attackTargets strikes at least one target. attackTargets never clears it, so each
     * user does: state 3 before every round, the chain code before each new link. A landed hit
     * also skips think's final frameState[1] advance.
     */
    public boolean hitLanded = false;
    /**
     * Attack presses counted while an attack plays. think's case for states 6 to 10 raises it on
     * each tick the attack action is pending, and entering any of states 6 to 10 drops it to 0.
     */
    private int queuedAttacks = 0;
    /**
     * Key masks per comboStates row, in the order they must be pressed. A row completes when its
     * step reaches this array's length, so a one-entry row completes on its first matching press.
     */
    private int[][] comboKeys = new int[][] { new int[0], { 32 }, { 128 }, { 262656 }, { 262656 }, { 260, 260 }, { 1032, 1032 } };
    /**
     * Each row is one input sequence, read through the column indices above: step, priority,
     * timer, hold, action, interval. A step of -2 marks a row that resetSkillTimers and both scans
     * leave alone, which keeps row 0 from ever indexing its empty key list. A step of -1 means the
     * sequence is complete and waiting to be claimed. A step of 0 or more is the index of the next
     * key expected in comboKeys.
     */
    private int[][] comboStates = new int[][] { { -2, -1, 0, 1, 0, 1 }, { 0, 1, 0, 0, 22, 6 }, { 0, 1, 0, 0, 23, 6 }, { 0, 2, 0, 0, 18, 1 }, { 0, 2, 0, 1, 18, 1 }, { 0, 1, 0, 1, 11, 6 }, { 0, 1, 0, 1, 12, 6 } };
    /**
     * Index into CGame.actors of an actor held by this one, or -1. Taking damage returns that
     * actor to state 1 and releases it; entering states 1 and 6 to 10 also drops it.
     */
    public int heldActorIndex = -1;
    /**
     * Set by canInteract and cleared by the next paint call.
     */
    private boolean wasHit = false;
    /**
     * Equipment keyed by the string of the packed id. vitals[22] to vitals[26] hold the packed id
     * of the equipped item for alt values 0 to 4, or -1, and vitals[27] to vitals[31] hold those
     * items' attributes[4].
     */
    public Hashtable ownedItems = new Hashtable();
    /**
     * Consumables and other stored items keyed by the string of the packed id, with attributes[2]
     * as the remaining count.
     */
    public Hashtable inventory = new Hashtable();
    /**
     * Holds at most 6 pets, keyed by the string of their slot number.
     */
    private Hashtable petTable = new Hashtable(7); //包裹
    public EntityList partner = null; // 属性栏的宠物
    /**
     * Next pet number. addPet gives slot nextPetSlot + 7, so the first pet gets slot 8, and
     * numbers are not reused.
     */
    private int nextPetSlot = 1;
    /**
     * Unclamped total behind vitals[10], which as a short saturates at 32767. addRage and
     * addRageDirect first raise it to vitals[10] if it has fallen behind.
     */
    public int rageTotal = 0;
    private short spareCounter = 0;
    public boolean extraFlag = false;
    public int extraCount = 0;

    static {
        String[] equipMessages = {"\u88c5\u5907\u6210\u529f", "\u7b49\u7ea7\u4e0d\u591f",
                "\u8fd9\u662f\u5176\u4ed6\u804c\u4e1a\u7684\u88c5\u5907",
                "\u8fd9\u4ef6\u88c5\u5907\u4f60\u5df2\u7ecf\u7a7f\u4e0a\u4e86"};
        String[] useMessages = {"\u4f7f\u7528\u6210\u529f!", "\u6ca1\u6709\u6b64\u7269\u54c1!",
                "\u4f53\u529b\u503c\u5df2\u6ee1!", "\u751f\u547d\u503c\u5df2\u6ee1!"};
        deltas = new short[] { 2, 1, 0, 0, 2, 1, 0, 0 };
    }

    public static SaveStream self(SaveStream instance) {
        return instance == null ? null : instance;
    }

    /**
     * Adds to vitals[4], not to the exp field, shows a type-1 floating text when flag is set, and
     * lets clampVitals bound the result.
     */
    private void gainExp(int amount, boolean flag) {
        this.vitals[4] += amount;
        if (flag) {
            CGame.floatingTexts.addElement(new FloatingText(1, amount));
        }
        this.clampVitals();
    }

    /**
     * Draws only while priority effect slot 10 is empty. rageIconCursor is its cursor pair, restarted when
     * rage begins.
     */
    public static void drawRage(Graphics graphics) {
        if (Effect.priorityEffects[10] == null) {
            // The frame id is heroIndex * 2 + 56, so 58 for heroIndex 1, drawn at 148, 215;
            // advanceCursor then steps the cursor pair for the next call.
            CGame.tileMaps[CGame.effectSprites].drawFrame(graphics, (short) (CGame.heroIndex * 2 + 56), rageIconCursor[0], 148, 215, false);
            CGame.tileMaps[CGame.effectSprites].advanceCursor((short) (CGame.heroIndex * 2 + 56), rageIconCursor);
        }
    }

    /**
     * The cursor pair rageAuraCursor advances on every call and is restarted when rage begins.
     */
    public static void drawRageAura(Graphics g, int x, int y, short frameId) {
        // paint calls this only when tile map 40 is loaded. The frame id is the hero index, drawn
        // at the actor's own screen position.
        CGame.tileMaps[40].drawFrame(g, (short) (frameId + 0), rageAuraCursor[0], x, y, false);
        CGame.tileMaps[40].advanceCursor((short) (frameId + 0), rageAuraCursor);
    }

    /**
     * Unequips by alt value: 0 to 4 map to slots vitals[22] to vitals[26], which are set to -1
     * while the paired vitals[27] to vitals[31] are zeroed. Stats are then rebuilt in mode 1,
     * which does not refill HP, and the item's attributes[6] equipped mark is cleared. Example:
     * alt value 2 clears vitals[24] and vitals[29]. The key is looked up in ownedItems, so it must
     * name an owned item.
     */
    private boolean cancelBuff(int key) {
        Item item = (Item) this.ownedItems.get(String.valueOf(key));
        int buffIndex;
        switch (item.getAltValue()) {
            case 0:
                buffIndex = 22;
                break;
            case 1:
                buffIndex = 23;
                break;
            case 2:
                buffIndex = 24;
                break;
            case 3:
                buffIndex = 25;
                break;
            case 4:
                buffIndex = 26;
                break;
            default:
                buffIndex = -1;
                break;
        }
        this.vitals[buffIndex] = -1;
        this.vitals[buffIndex + 5] = 0;
        this.recalcStats((byte) 1);
        item.attributes[6] = 0;
        return true;
    }

    /**
     * Applies delta only when energy neither drops below 0 nor grows while already full. It
     * returns 0 for too little energy, 2 for a gain at 100, and 1 when the change is applied; the
     * clamp then keeps the value within 0 to 100. Example: energy 10 and delta -13 returns 0 and
     * leaves 10; energy 95 and delta 10 returns 1 and ends at 100.
     */
    private byte spendEnergy(int delta) {
        int result = 1;
        if (this.energy + delta < 0) {
            result = 0;
        } else if (this.energy >= 100 && delta > 0) {
            result = 2;
        } else {
            this.energy += delta;
        }

        if (this.energy < 0) {
            this.energy = 0;
        } else if (this.energy > 100) {
            this.energy = 100;
        }

        return (byte) result;
    }

    /**
     * Scrolls a border strip left by 30 per call and draws two copies side by side. Once the pair
     * would end before x 400, the offset jumps right by one image width. Mode 1 clears the screen
     * and draws the strip at the top and again at the bottom of a 240-high area, rotated 180
     * degrees with transform 3. Any other mode draws only the top image. A missing image skips
     * drawing, though the offset still moves.
     */
    public static void drawBorders(Graphics graphics, int x, int mode) {
        borderScroll -= 30;
        if (1 == mode) {
            if (CGame.borderImage != null) {
                if (borderScroll + (CGame.borderImage.getWidth() << 1) < 400) {
                    borderScroll += CGame.borderImage.getWidth();
                }
                CGame.clearScreen(graphics, 0);
                int width = CGame.borderImage.getWidth();
                int height = CGame.borderImage.getHeight();
                graphics.drawImage(CGame.borderImage, borderScroll, 0, 0);
                graphics.drawImage(CGame.borderImage, borderScroll + width, 0, 0);
                // 下边缘旋转 180 度绘制
                graphics.drawRegion(CGame.borderImage, 0, 0, width, height, 3, borderScroll, 240 - height, 0);
                graphics.drawRegion(CGame.borderImage, 0, 0, width, height, 3, borderScroll + width, 240 - height, 0);
            }
        } else if (CGame.topBorderImage != null) {
            if (borderScroll + (CGame.topBorderImage.getWidth() << 1) < 400) {
                borderScroll += CGame.topBorderImage.getWidth();
            }
            graphics.drawImage(CGame.topBorderImage, borderScroll, 0, 0);
            graphics.drawImage(CGame.topBorderImage, borderScroll + CGame.topBorderImage.getWidth(), 0, 0);
        }
    }

    /**
     * Puts rows back to step 0 with a cleared timer; -1 does this for all rows. Rows marked -2 are
     * skipped, so row 0 keeps its marker.
     */
    private void resetSkillTimers(int type) {
        if (type == -1) {
            for (int j = 0; j < this.comboStates.length; ++j) {
                if (this.comboStates[j][stepColumn] != -2) {
                    this.comboStates[j][stepColumn] = 0;
                    this.comboStates[j][timerColumn] = 0;
                }
            }
        } else if (this.comboStates[type][stepColumn] != -2) {
            this.comboStates[type][stepColumn] = 0;
            this.comboStates[type][timerColumn] = 0;
        }
    }

    /**
     * Unlike spendEnergy, it always applies the change and only clamps the result to 0 to 100.
     */
    private void addEnergy(int sp) {
        this.energy += sp;

        if (this.energy >= 100) {
            this.energy = 100;
        }

        if (this.energy < 0) {
            this.energy = 0;
        }
    }

    /**
     * Recomputes pendingActionId from scratch on every call. A key 16 press takes precedence over
     * completed comboStates rows; otherwise the scan below lets completed rows override a held
     * direction and advances the timers of rows in progress. Outside gameState 4 no action is
     * produced.
     */
    private void updateCombo() {
        // The default 3 stays for attack states 8, 9 and 10, which selects followUpStates[2],
        // state 21.
        int type = 3;
        if (CGame.gameState != 4) {
            this.pendingActionId = 0;
        } else {
            this.pendingActionId = 0;
            // Direction holds are tested in this order, and the first held mask wins.
            if (KeyInput.isHeld(65)) {
                this.pendingActionId = 1;
            } else if (KeyInput.isHeld(4098)) {
                this.pendingActionId = 2;
            } else if (KeyInput.isHeld(260)) {
                this.pendingActionId = 3;
            } else if (KeyInput.isHeld(1032)) {
                this.pendingActionId = 4;
            }

            // A key 16 press starts a follow-up for 13 energy unless a skill or a follow-up is
            // already playing. With too little energy, spendEnergy changes nothing, a type-9
            // floating text appears, the actor drops to idle, and pendingActionId keeps any
            // direction value set above.
            if (KeyInput.wasPressed(16) && !this.isSkilling() && !(this.attrs[3] == 19 || this.attrs[3] == 20 || this.attrs[3] == 21)) {
                if (this.spendEnergy(-13) == 0) {
                    CGame.floatingTexts.addElement(new FloatingText(9, -1));
                    this.setState((short) 0);
                } else {
                    switch (this.attrs[3]) {
                        case 6:
                            type = 1;
                            break;
                        case 7:
                            type = 2;
                            break;
                        case 8:
                        case 9:
                        case 10:
                            break;
                        default:
                            type = -1;
                            break;
                    }

                    // From attack states 6, 7 and 8 to 10, the follow-up comes from followUpStates
                    // at index 0, 1 and 2. From any other state it comes from comboLayer, which
                    // states 19 to 21 advance as they finish, so repeated presses from idle step
                    // through 19, 20 and 21.
                    if (type == -1) {
                        this.pendingActionId = followUpStates[this.comboLayer];
                    } else {
                        this.pendingActionId = followUpStates[type - 1];
                    }
                }
            } else {
                // The first completed row claims pendingActionId if it is still 0; a later
                // completed row takes over only when its priority beats the row in last, and that
                // row is reset. Because last starts at row 0 with priority -1, any completed row
                // overrides a held direction. Example: with a direction held and row 3 complete,
                // priority 2 beats -1, so pendingActionId becomes 18.
                int last = 0;
                for (int i = 0; i < this.comboStates.length; ++i) {
                    if (this.comboStates[i][stepColumn] == -1) {
                        if (this.pendingActionId == 0) {
                            this.pendingActionId = this.comboStates[i][actionColumn];
                            // A row with hold 1 whose last key is still held stays completed
                            // without a reset, so it is claimed again on the next call. A non-hold
                            // row, or a hold row whose key was released, is reset after being
                            // claimed. A hold row with action 18 yields nothing either way: both
                            // paths set pendingActionId back to 0.
                            if (this.comboStates[i][holdColumn] != 1 || !KeyInput.isHeld(this.comboKeys[i][this.comboKeys[i].length - 1])) {
                                if (this.comboStates[i][holdColumn] == 1 && this.comboStates[i][actionColumn] == 18) {
                                    this.pendingActionId = 0;
                                }
                                this.resetSkillTimers(i);
                                last = i;
                                continue;
                            }
                            if (this.comboStates[i][actionColumn] == 18) {
                                this.pendingActionId = 0;
                                this.resetSkillTimers(i);
                                last = i;
                                continue;
                            }
                        } else {
                            // Equal priority keeps the earlier row, so among rows of the same
                            // priority the lowest index wins.
                            if (this.comboStates[i][priorityColumn] <= this.comboStates[last][priorityColumn]) {
                                continue;
                            }
                            this.resetSkillTimers(last);
                            this.pendingActionId = this.comboStates[i][actionColumn];
                            if (this.comboStates[i][holdColumn] != 1 || !KeyInput.isHeld(this.comboKeys[i][this.comboKeys[i].length - 1])) {
                                if (this.comboStates[i][holdColumn] == 1 && this.comboStates[i][actionColumn] == 18) {
                                    this.pendingActionId = 0;
                                }
                                this.resetSkillTimers(i);
                                last = i;
                                continue;
                            }
                            if (this.comboStates[i][actionColumn] == 18) {
                                this.pendingActionId = 0;
                                this.resetSkillTimers(i);
                                last = i;
                                continue;
                            }
                        }
                        last = i;
                    } else if (this.comboStates[i][stepColumn] >= 0) {
                        // A row in progress counts calls since its last matching press and
                        // restarts when the count reaches a multiple of its interval: interval 6
                        // allows a few calls before the next key must come, and interval 1
                        // restarts the row on the very next call. Because think runs
                        // tickSkillTimers first, a one-key row completes and is claimed in the
                        // same call and never reaches this timer.
                        this.comboStates[i][timerColumn]++;
                        if (this.comboStates[i][timerColumn] % this.comboStates[i][intervalColumn] == 0) {
                            this.resetSkillTimers(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only when KeyInput reports a new press. Each row in progress advances one step if the
     * mask it expects is held, with its timer cleared, and becomes -1 once past its last key. If
     * that mask is not held, the row restarts, so an unrelated press breaks a partial sequence.
     * Example: rows 5 and 6 need two presses of the same mask, the second before the 6-call timer
     * restarts the row.
     */
    private void tickSkillTimers() {
        for (int i = 0; i < this.comboStates.length; ++i) {
            int step = this.comboStates[i][stepColumn];
            if (step >= 0) {
                if (KeyInput.isHeld(this.comboKeys[i][step])) {
                    this.comboStates[i][stepColumn]++;
                    this.comboStates[i][timerColumn] = 0;
                    if (this.comboStates[i][stepColumn] >= this.comboKeys[i].length) {
                        this.comboStates[i][stepColumn] = -1;
                    }
                } else {
                    this.resetSkillTimers(i);
                }
            }
        }
    }

    /**
     * Resolves one round of hits when isAnimationEnd and checkHazard both report true. Each
     * overlapping target in lane that passes isInWater and canAct either answers with state 9 or
     * takes damage through its own canInteract, which receives this actor and the computed power.
     * Enemies in state 21 are skipped unless this actor is in state 3. Sounds afterwards depend on
     * hitLanded and the current state.
     */
    private void attackTargets() {
        if (this.isAnimationEnd() && this.checkHazard()) {
            int target = 0;
            for (int index = 0; index < CGame.actorCount; ++index) {
                Actor targetActor = CGame.actors[CGame.actorIds[index]];

                if ((targetActor == null || !(targetActor instanceof Enemy) || targetActor.attrs[3] != 21 || this.attrs[3] == 3)
                        && targetActor != null && this.isInLane(targetActor)
                        && targetActor.isInWater() && targetActor.canAct()
                        && GameUtils.rectsOverlap(this.getHitRect(), targetActor.getBoundsRect())) {
                    short targetState = targetActor.attrs[3];
                    short evadeChance = targetActor.vitals[13];

                    // The target's vitals[13] is a chance out of 100 to answer with state 9 and
                    // take no damage. States 22 and 23 zero that chance, and enemies in states 4
                    // to 8 use a third of it. Only an Enemy with leapTargetY -1 outside state 11
                    // can use it.
                    if (this.attrs[3] == 22 || this.attrs[3] == 23) {
                        evadeChance = 0;
                    }

                    boolean isSpecialEnemy = targetState == 4 || targetState == 5 || targetState == 6 || targetState == 7 || targetState == 8;

                    if ((isSpecialEnemy && GameUtils.chance(evadeChance / 3, 100) || !isSpecialEnemy && GameUtils.chance(evadeChance, 100))
                            && targetActor instanceof Enemy && ((Enemy) targetActor).leapTargetY == -1 && targetState != 11) {
                        targetActor.setState((short) 9); // 进攻
                    } else {
                        targetActor.direction = isGreater((int) targetActor.attrs[8], (int) this.attrs[8]);
                        if (!(targetActor instanceof Shooter) && !(targetActor instanceof Boss) && targetState != 11) {
                            // Targets other than Shooter and Boss that are not in state 11 go to
                            // state 13 plus this actor's current frame layer from getRange, so
                            // state 14 for layer 1.
                            targetActor.setState((short) (this.getRange() + 13));
                        }
                        // Power starts as attack vitals[6] plus the rage bonus plus the upgrade
                        // bonus; crit rate likewise sums vitals[8], rageCritBonus and the upgrade
                        // bonus.
                        int attack = this.vitals[6] + rageAttackBonus;
                        int power = CGame.player.arms.getBonus(CGame.heroIndex)[0] + attack;

                        int critRate = this.vitals[8] + rageCritBonus
                                + CGame.player.arms.getBonus(CGame.heroIndex)[2];

                        hitX = targetActor.attrs[8];
                        hitY = targetActor.attrs[9];
                        if (GameUtils.chance100(critRate)) { // 致命
                            // A crit raises power by a fifth, truncated, so 50 becomes 60.
                            power = (int) (power * 0.2 + power); // 增幅
                            critHit = true;
                            if (targetActor instanceof Enemy) {
                                ((Enemy) targetActor).useLargeDigits = true; // 使用大数字
                            }
                        } else {
                            critHit = false;
                            if (this.attrs[3] >= 19 && this.attrs[3] <= 21) {
                                Effect.addEffect(CGame.effectSprites, (short) 33, hitX, hitY, (byte) 1);
                            } else {
                                Effect.addEffect(CGame.effectSprites, (short) 30, hitX, hitY, (byte) 1);
                            }

                            if (targetActor instanceof Enemy) {
                                ((Enemy) targetActor).useLargeDigits = false;
                            }
                        }
                        if (this.attrs[3] == 22 || this.attrs[3] == 23) { // 技能伤害
                            // Skill states 22 and 23 add ten per skill level after the crit step,
                            // so the crit multiplier never applies to this bonus.
                            power += CGame.player.skillBoard.cells[CGame.heroIndex][this.attrs[3] - 22] * 10;
                        }
                        if (this.attrs[3] >= 19 && this.attrs[3] <= 21) {
                            // Follow-ups then add 30%, truncated, on top of any crit, so 60
                            // becomes 78. Starting rage puts an effect in owned slot 10 and
                            // restarts both cursor pairs at 0 and 1.
                            power = (int) (power + power * 0.3);
                            if (!rageActive && GameUtils.chance100(30)) {
                                rageActive = true;
                                Effect.addOwnedEffect((byte) 10, CGame.effectSprites,
                                        (short) ((CGame.heroIndex << 1) + 55), 148, 210, null, (byte) 1);
                                rageDuration = 160L;
                                rageTickTimer = 0L;
                                rageAuraCursor[0] = 0;
                                rageAuraCursor[1] = 1;
                                rageIconCursor[0] = 0;
                                rageIconCursor[1] = 1;
                            }

                            if (targetActor instanceof Enemy) {
                                targetActor.attacking = true;
                            }
                        }

                        targetActor.canInteract(this, power);
                        this.hitLanded = true;
                        this.hit++;
                        target = 1;
                    }
                }
            }
            // spendEnergy(1) changes nothing when energy is already 100.
            if (target != 0 && !this.isSkilling()) {
                this.spendEnergy(1);
            }

            // hitLanded is not reset in this method, so a hit from an earlier round still counts
            // here unless the caller cleared it first, as state 3 does.
            if (this.hitLanded) {
                if (GameUtils.chance100(50)) {
                    SoundPlayer.playSound(2, 1);
                } else {
                    SoundPlayer.playSound(4, 1);
                }
            } else if (this.attrs[3] == 6) {
                SoundPlayer.playSound(1, 1);
            }

            if (this.attrs[3] == 7) {
                SoundPlayer.playSound(5, 1);
            } else if (this.attrs[3] >= 8 && this.attrs[3] <= 10 && GameUtils.chance100(10)) {
                SoundPlayer.playSound(6, 1);
            }
        }
    }

    /**
     * Uses the inventory entry with the same packed id as selected, not selected itself. Returns 0 when
     * used, 1 when missing or out of uses, 3 when neither this actor nor its partner is below max
     * HP, and 2 when vitals[4] already equals vitals[5].
     */
    public final byte useItem(Item selected) {
        // Each non-zero value index applies in turn. An early return of 3 or 2 leaves the effects
        // of lower indices applied and the use count unchanged.
        int itemEffect = 0;
        short itemID = selected.getPacked();
        Item item = (Item) inventory.get(String.valueOf(itemID));

        if (item != null && item.attributes[2] > 0) {
            short[] itemAttributes = item.getValues();
            for (int index = 0; index < itemAttributes.length; ++index) {
                if (itemAttributes[index] == 0) {
                    continue;
                }

                switch (index) {
                    case 0: { // 回复血量
                        int needsHeal;
                        // Index 0 heals this actor and the partner by the same amount when at
                        // least one of them has vitals[2] below vitals[3].
                        if (this.vitals[2] < this.vitals[3]) {
                            needsHeal = 1;
                        } else {
                            needsHeal = 0;
                        }
                        if (this.partner != null) {
                            needsHeal |= this.partner.vitals[2] < this.partner.vitals[3] ? 1 : 0;
                        }
                        if (needsHeal == 0) {
                            return 3;
                        }
                        this.heal(itemAttributes[index]);
                        if (this.partner != null) {
                            this.partner.heal(itemAttributes[index]);
                        }
                        break;
                    }
                    case 1: { // 提高生命上限
                        // The same amount also heals, so a +20 item restores 20 HP.
                        short hpGain = itemAttributes[index];
                        this.vitals[3] += hpGain;
                        this.heal(hpGain);
                        CGame.floatingTexts.addElement(new FloatingText(6, hpGain));
                        break;
                    }
                    case 2: // 经验值
                        if (this.vitals[4] == this.vitals[5]) {
                            return 2;
                        }
                        this.gainExp(itemAttributes[index], true);
                        break;
                    case 3: { // 扩大最大经验值
                        short expGain = itemAttributes[index];
                        this.vitals[5] += expGain;
                        this.gainExp(expGain, true);
                        CGame.floatingTexts.addElement(new FloatingText(7, expGain));
                        break;
                    }
                    default:
                        // Indices 4 and above are permanent: they go into OP2, and recalcStats
                        // mode 6 rebuilds stats without refilling HP.
                        this.OP2[index] += itemAttributes[index];
                        this.recalcStats((byte) 6);
                        break;
                }
            }

            // Bounds are applied once after all values, for the partner too.
            this.clampVitals();
            if (this.partner != null) {
                this.partner.clampVitals();
            }
            item.attributes[2]--; // 道具可使用次数 -1
            if (item.attributes[2] <= 0) { // 可使用次数 <= 0， 移除道具
                inventory.remove(String.valueOf(itemID));
            }
        } else {
            itemEffect = 1;
        }
        return (byte) itemEffect;
    }

    /**
     * Allocates vitals and seeds them from attrs 23 to 27, with class 0 in vitals[20] and all five
     * equipment slots empty. counter 99 is the level cap that advanceLevel, paint and
     * addDamagePending test. Level 1 and the class must be in place before recalcStats(0), which
     * reads both and refills HP, vitals[4] and energy.
     */
    @Override
    public final void initState() {
        this.vitals = new short[34];
        this.vitals[15] = this.attrs[23];
        this.vitals[16] = this.attrs[24];
        this.vitals[12] = this.attrs[25];
        this.vitals[17] = this.attrs[26];
        this.vitals[18] = this.attrs[27];
        this.vitals[20] = 0; //职业
        // 装备栏
        this.vitals[22] = -1;
        this.vitals[23] = -1;
        this.vitals[24] = -1;
        this.vitals[25] = -1;
        this.vitals[26] = -1;
        this.attrs[6] = CGame.heroIndex;
        this.counter = 99;
        for (short i = 0; i < 3; i++) {
            this.comboBoard[i] = new Board(i);
        }

        this.skillBoard = new Board((short) -1);
        this.arms = new UpgradeLevels();
        this.energy = 100;
        this.vitals[0] = 1;
        this.recalcStats((byte) 0);
        this.attrs[3] = 0;
        this.direction = this.attrs[15];
        this.facing = this.attrs[16];
        actionQueue = -1;
        atSavePoint = false;
        this.wasHit = false;
        this.extraCount = 0;
        this.extraFlag = false;
        // The first passive energy point comes 21 think ticks in.
        energyTimer = 20L;
    }

    /**
     * Builds OP from a per-class cubic curve in GameDataLoader.frameRects[vitals[20]], each term
     * divided by 100 on its own with truncation. Example at level 3 with factors 10, 50, 200 and
     * 1000: 270/100 = 2, 450/100 = 4, 600/100 = 6 and 1000/100 = 10, giving 22. Equipped items and
     * OP2 are added next, then the visible vitals are copied out. Modes 0 and 7 also refill
     * vitals[2], vitals[4] and energy; other modes keep current values.
     */
    public final void recalcStats(byte mode) {
        if (OP == null || OP.length != 12) {
            OP = new short[12];
        }

        short level = this.vitals[0];
        int levelSquared = level * level;
        int levelCubed = levelSquared * level;
        for (int i = 0; i < 12; i++) { // 属性点
            short cubeFactor = GameDataLoader.frameRects[this.vitals[20]][i][0];
            short squareFactor = GameDataLoader.frameRects[this.vitals[20]][i][1];
            short linearFactor = GameDataLoader.frameRects[this.vitals[20]][i][2];
            short constantTerm = GameDataLoader.frameRects[this.vitals[20]][i][3];
            int op = cubeFactor * levelCubed / 100 + squareFactor * levelSquared / 100
                    + level * linearFactor / 100 + constantTerm / 100;

            if (i == 11) {
                this.expToNext = op;
            } else {
                OP[i] = (short) op;
            }
        }

        // vitals[1] takes OP[7] before items are added, so vitals[21] below ends up as the part of
        // OP[7] that items and OP2 contribute; setState later folds vitals[21] into vitals[1].
        this.vitals[1] = OP[7];
        for (int i = 0; i < 5; i++) { // 装备上
            // An equipped slot must have its item in ownedItems; the item's 12 values add to OP
            // one for one.
            if (this.vitals[i + 22] != -1) {
                short[] itemValues = ((Item) this.ownedItems.get(String.valueOf(this.vitals[i + 22]))).getValues();
                for (int j = 0; j < 12; ++j) {
                    this.OP[j] += itemValues[j];
                }
            }
        }

        for (int i = 0; i < 12; ++i) {
            this.OP[i] += this.OP2[i];
        }
        this.vitals[3] = (short) (this.OP[1] + CGame.equipBonus[2]);
        this.vitals[5] = this.OP[3];

        if (mode == 0 || mode == 7) {
            this.vitals[2] = this.vitals[3];
            this.vitals[4] = this.vitals[5];
            this.energy = 100;
        }

        this.vitals[6] = (short) (this.OP[4] + CGame.equipBonus[0]);
        this.vitals[7] = (short) (this.OP[5] + CGame.equipBonus[1]);
        this.vitals[8] = this.OP[6];
        this.vitals[21] = (short) (this.OP[7] - this.vitals[1]);
        this.vitals[32] = this.OP[8];
        this.clampVitals();
    }

    public final void addKey(int key) {
        if (!keyList.contains(String.valueOf(key))) {
            keyList.addElement(String.valueOf(key));
        }
    }

    /**
     * Besides drawing, each call does bookkeeping: play time and achievement progress grow by
     * CGame.tickDelay, a pending level-up is applied, the hit-count digits are queued, and
     * critical effects are started.
     */
    @Override
    public final void paint(Graphics graphics, int x, int y) {
        // While vitals[11], the points advanceLevel grants on even levels, is above 0, owned
        // effect slot 1 is kept filled; at 0 the slot is emptied.
        if (this.vitals[11] > 0) {
            if (Effect.priorityEffects[1] == null) {
                Effect.addOwnedEffect((byte) 1, CGame.effectSprites, (short) 36, 80, 50, null, (byte) -1);
            }
        } else {
            Effect.priorityEffects[1] = null;
        }
        this.addPlayTime((int) CGame.tickDelay);
        Achievements.applyProgress((byte) 0, (int) CGame.tickDelay);
        if (this.configureAllowed) {
            super.paint(graphics, x, y);
        } else {
            TileMap sprite = this.getAnimation();
            if (sprite != null) {
                // The rage aura is drawn behind the sprite, except for heroIndex 2, where it is
                // drawn on top.
                if (CGame.heroIndex != 2 && rageActive && CGame.tileMaps[40] != null) {
                    drawRageAura(graphics, x, y, CGame.heroIndex);
                }
                sprite.drawState(graphics, this.attrs[7], this.frameState[0], x, y, this.attrs[16] == 0, this.buffs);
                if (rageActive && CGame.heroIndex == 2 && CGame.tileMaps[40] != null) {
                    drawRageAura(graphics, x, y, CGame.heroIndex);
                }
                if (!this.hasFlag(8192)) {
                    this.drawOverlay(graphics, x, y - 50);
                }
                if (this.exp < 0) {
                    this.exp = 0;
                }
                // 经验够了就升级
                if (this.exp >= this.expToNext && this.vitals[0] < this.counter) {
                    // At most one level per paint call; surplus experience carries over and is
                    // tested against the new expToNext on the next call. Example: exp 250 with
                    // expToNext 100 leaves 150 here.
                    this.exp -= this.expToNext;
                    this.advanceLevel(1);
                    Effect.addOwnedEffect((byte) 0, CGame.effectSprites, (short) 65, 200, 80, null, (byte) 1);
                    levelUpFrames = 0;
                }
                // The levelUpFrames != 0 test delays unpausing by at least one call after the
                // level-up effect was queued.
                this.levelUpEffectPlaying = Effect.priorityEffects[0] != null && !Effect.priorityEffects[0].isFinished();
                if (this.levelUpPending && !this.levelUpEffectPlaying && levelUpFrames != 0) {
                    Actor.paused = false;
                    this.levelUpPending = false;
                }
                levelUpFrames++;
                if (this.yelling) {
                    // 显示连击数
                    String text = String.valueOf(this.hit);
                    Effect.removeFinished();
                    // Digits are right-aligned 16 pixels apart, ending at 324: for 12, the 1 goes
                    // at 308 and the 2 at 324, then sprite 69 at 334 - 70 = 264. Each digit's
                    // frame is its character code minus 48, so frames 0 to 9 are the digits.
                    int digitX = 0;
                    for (int i = 0; i < text.length(); i++) {
                        digitX = 340 - ((text.length() - i) << 4);
                        Effect.addTimedEffect(CGame.effectSprites, (short) (text.charAt(i) - 48), digitX, 60, 0, 0, 0, 0, 0, 0, null, (byte) 2);
                    }
                    digitX += 10;
                    Effect.addTimedEffect(CGame.effectSprites, (short) 69, digitX - 70, 100, 0, 0, 0, 0, 0, 0, null, (byte) 2);
                    this.yelling = false;
                }
                // critHit stays set while slot 5 still plays, so a crit's effect waits. When it
                // starts, effect 36 plus randomInt(2) appears at the last hit position, along with
                // two effects at a fixed spot and a screen shake.
                this.critEffectPlaying = Effect.priorityEffects[5] != null && !Effect.priorityEffects[5].isFinished();
                if (critHit && !this.critEffectPlaying) {
                    int effectId = GameUtils.randomInt(2) + 36;
                    Effect.addPriorityEffect((byte) 5, CGame.effectSprites, (short) effectId, hitX, hitY, (byte) 1);
                    Effect.addOwnedEffect((byte) 6, CGame.effectSprites, (short) 38, 200, 120, null, (byte) 1);
                    Effect.addOwnedEffect((byte) 8, CGame.effectSprites, (short) 66, 200, 120, null, (byte) 1);
                    CGame.shakeScreen(2, 400);
                    critHit = false;
                }
                if (this.wasHit) {
                    this.wasHit = false;
                }
            }
        }
    }

    /**
     * The loop repeats only when a skill state is refused, retrying with idle. On that retry
     * previousState and lastStateCode hold the refused skill state, because it was written to
     * attrs[3] first. For any state, onStateChanged picks the frame and vitals[1], the step think
     * passes to move, becomes the average of getFrameCount and vitals[21].
     */
    @Override
    public final void setState(short state) {
        while (true) {
            // A request for state 8 becomes state 9 when randomInt(100) exceeds 40.
            if (state == 8 && GameUtils.randomInt(100) > 40) {
                state = 9;
            }
            this.pendingState = state;
            this.previousState = this.attrs[3];
            this.resetCheats();
            this.lastStateCode = this.attrs[3];
            this.attrs[3] = state;
            this.elapsed = 0;
            this.syncFacing();
            this.syncNextAction();
            // Leaving idle restarts the basic chain at its first link, unless the new state sets
            // comboIndex itself.
            switch (this.lastStateCode) {
                case 0:
                    this.comboIndex = 0;
                    break;
                default:
                    break;
            }
            switch (this.attrs[3]) {
                case 1:
                    this.heldActorIndex = -1;
                    break;
                // Entering attack states 6, 7 and 8 to 10 sets comboIndex to that attack's
                // position in comboAttackStates and drops queued presses and any held actor.
                case 6:
                    this.queuedAttacks = 0;
                    this.heldActorIndex = -1;
                    this.comboIndex = 0;
                    break;
                case 7:
                    this.queuedAttacks = 0;
                    this.heldActorIndex = -1;
                    this.comboIndex = 1;
                    break;
                case 8:
                case 9:
                case 10:
                    this.queuedAttacks = 0;
                    this.heldActorIndex = -1;
                    this.comboIndex = 2;
                    break;
                case 11:
                case 14:
                    actionQueue = 10;
                    break;
                case 22:
                case 23:
                case 24: {
                    int skill = this.attrs[3] - 22;
                    this.direction = this.isOneShort(this.attrs[16]);
                    this.syncNextAction();
                    // A skill is refused while its cooldown board counts down or when there is
                    // less than 50 energy; spendEnergy leaves energy untouched on refusal. On
                    // success the board is loaded with its delay, and control falls through to the
                    // 10-tick actionQueue lockout.
                    if (this.comboBoard[skill].getCount() > 0) {
                        CGame.floatingTexts.addElement(new FloatingText(14, "\u6280\u80fd\u51b7\u5374\u4e2d\uff01"));
                        state = 0;
                        continue;
                    }
                    if (this.spendEnergy(-50) == 0) {
                        CGame.floatingTexts.addElement(new FloatingText(9, -1));
                        state = 0;
                        continue;
                    }
                    this.comboBoard[skill].setCount((int) this.comboBoard[skill].getDelay());
                    SoundPlayer.playSound(14, 1);
                }
                // falls through
                case 17:
                    actionQueue = 10;
                    break;
                case 40: // 升级
                    actionQueue = 10;
                    break;
                default:
                    break;
            }
            // skillEffectActive and skillEffectType change only when a skill state is entered from
            // a different state; state 41 keeps the current flag, and all other states clear it.
            switch (this.attrs[3]) {
                case 22:
                case 24:
                    if (this.lastStateCode != state) {
                        skillEffectActive = true;
                        skillEffectType = 1;
                        SoundPlayer.playSound(14, 1);
                    }
                    break;
                case 23:
                    if (this.lastStateCode != state) {
                        skillEffectActive = true;
                        skillEffectType = 0;
                        SoundPlayer.playSound(14, 1);
                    }
                    break;
                case 41:
                    break;
                default:
                    skillEffectActive = false;
                    break;
            }
            this.onStateChanged();
            this.vitals[1] = (short) ((this.getFrameCount() + this.vitals[21]) / 2);
            return;
        }
    }

    /**
     * Entering sets flags 16 and 8, which canAct requires, idles the actor and moves the camera to
     * 200 left of and 120 above it. Leaving restores attrs[6] from CGame.equipConfig for the
     * current hero and brings the partner back when CGame.slotStates[6] is not -1.
     */
    public final void setCutscene(boolean inCutscene) {
        if (inCutscene) {
            this.configureAllowed = true;
            this.addFlag(16);
            this.addFlag(8);
            this.setState((short) 0); //待机站好
            this.onStateChanged();
            this.attrs[7] = 0;
            CGame.setFocus(this, 15);
            CGame.moveCamera(this.attrs[8] - 200, this.attrs[9] - 120);
        } else {
            this.configureAllowed = false;
            if (CGame.slotStates[6] != -1) {
                this.syncPartner();
            }
            this.attrs[6] = CGame.equipConfig[CGame.heroIndex];
            this.setState((short) 0);
        }
    }

    /**
     * HP of exactly -1 blocks acting, and a null vitals array skips that test. The actor also
     * needs flags 16 and 8 without 8192 and an actionQueue at 0 or below, and every follow-up,
     * skill and the states 16, 17, 25 and 40 block acting.
     */
    @Override
    public final boolean canAct() {
        return ((this.vitals == null) || this.vitals[2] != -1) &&
                (this.partner == null || !this.partner.isCasting()) &&
                this.hasFlag(16) && this.hasFlag(8) &&
                !this.hasFlag(8192) &&
                actionQueue <= 0 &&
                this.attrs[3] != 19 &&
                this.attrs[3] != 20 &&
                this.attrs[3] != 21 &&
                !this.isSkilling() && this.attrs[3] != 17 && this.attrs[3] != 40 && this.attrs[3] != 16
                && this.attrs[3] != 25;
    }

    /**
     * Checks the kinds Item.create(1, 0) and Item.create(1, 1) in that order and uses the first
     * stored entry whose id matches. Returns true once an entry is found, even when useItem
     * refuses it.
     */
    public final boolean tryUseAnyItem(byte type) {
        for (short i = 0; i < 2; i++) {
            Item wanted = Item.create((short) 1, i);
            Enumeration key = inventory.elements();
            while (key.hasMoreElements()) {
                Item stored = (Item) key.nextElement();
                if (stored.getId() == wanted.getId()) { // 该物品存在
                    this.useItem(stored);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lowers the stored count by difference and drops the entry once the count reaches 0 or less.
     * A missing id prints its low 12 bits and returns false.
     */
    public final boolean removeItemCount(int id, int difference) {
        Item item = (Item) inventory.get(String.valueOf(id));
        if (item == null) {
            System.out.println("丢弃的物品不存在，id =  " + (id & 0xfff));
            return false;
        } else if (item.attributes[2] - difference > 0) {
            item.attributes[2] = (short) (item.attributes[2] - difference);
        } else {
            item.attributes[2] = (short) (item.attributes[2] - difference);
            inventory.remove(String.valueOf(id));
        }
        return true;
    }

    /**
     * Damage taken is attacker attack plus digit minus defense, where defense includes the upgrade
     * bonus. Outside heroIndex 1, any result of 10 or less is replaced by 10 + random(6). In mode
     * 1, only a result of 0 or less is replaced, by random(6). Example: 30 + 20 - 45 = 5 is
     * replaced outside mode 1.
     */
    @Override
    public final boolean canInteract(Actor attacker, int digit) {
        if (this.hasFlag(8192)) { // 8192: 无敌
            return false;
        }
        int defense = this.vitals[7] + CGame.player.arms.getBonus(CGame.heroIndex)[1]; //防御
        int variance = attacker.vitals[6] + digit - defense;
        if (CGame.heroIndex != 1) {
            if (variance <= 10) {
                variance = GameUtils.randomInt(6) + 10;
            }
        } else if (variance <= 0) {
            variance = GameUtils.randomInt(6);
        }
        // HP drops by the final amount, which outside heroIndex 1 is at least 10; for heroIndex 1
        // a replacement of 0 is possible and skips the hurt sound.
        this.vitals[2] -= variance;
        if (variance > 0) {
            SoundPlayer.playSound(7, 1);
        }
        this.damage += variance;
        int effectId = GameUtils.randomInt(3) + 30; // 受击效果
        Effect.addEffect(CGame.effectSprites, (short) effectId, this.attrs[8], this.attrs[9], (byte) 1);
        // Taking damage ends this actor's landed-hit streak.
        this.hit = 0;
        CGame.floatingTexts.addElement(new FloatingText(14, variance));
        // State 17 and flag 16384 mark the knockdown; think then calls onHit on each tick of state
        // 17.
        if (this.vitals[2] <= 0) {
            this.setState((short) 17); //晕倒
            this.addFlag(16384);
        }
        // A held actor is released back to state 1.
        if (this.heldActorIndex != -1) {
            CGame.actors[this.heldActorIndex].setState((short) 1);
            this.heldActorIndex = -1;
        }
        this.wasHit = true;
        return true;
    }

    /**
     * Alt values 2 and 3 are added one unit at a time through storeItem. All others merge value
     * into the first same-kind entry, or else the item itself is stored under its packed id with
     * value added to its count.
     */
    public final boolean addItemStack(Item item, int value, boolean flag) {
        if (item.getAltValue() != 3 && item.getAltValue() != 2) {
            Enumeration keyList = this.inventory.keys();
            while (keyList.hasMoreElements()) {
                String key = (String) keyList.nextElement();
                Item stored = (Item) this.inventory.get(key);

                if (Item.isSameKind(stored, item)) { // 物品存在
                    stored.attributes[2] += value;
                    return true;
                }
            }
            item.attributes[2] += value;
            inventory.put(String.valueOf(item.getPacked()), item);
            return true;
        }

        for (int i = 0; i < value; i++) {
            Item created = Item.create((short) 1, item.attributes[1]);
            // With flag set and 6 pets already held, each pet-egg unit becomes 10 units of
            // Item.create(1, 47) instead, and CGame.petFull and the notice are set; the check
            // repeats for every unit.
            if (flag && created.getId() == 46) { // 宠物蛋
                if (this.petTable.size() >= 6) {
                    CGame.petFull = true;
                    CGame.notice = "由于你的宠物栏已满,送你10个宠物口粮!";
                    addItemStack(Item.create((short) 1, (short) 47), 10, false);
                } else {
                    this.storeItem(created, false);
                }
            } else {
                this.storeItem(created, false);
            }
        }
        return true;
    }

    /**
     * Scans ownedItems for the highest packed id among items with the same id, then sets
     * attributes[3] to that value plus 100 plus its old value and the count to 1. Example: highest
     * packed id 5 and attributes[3] 2 give 107.
     */
    public final boolean addSkillItem(Item item, boolean flag) {
        Enumeration ownedList = this.ownedItems.elements();
        int skillLevelCount = 0;
        while (ownedList.hasMoreElements()) {
            Item owned = (Item) ownedList.nextElement();
            if (owned.getId() == item.getId() && owned.getPacked() > skillLevelCount) {
                skillLevelCount = owned.getPacked();
            }
        }
        item.attributes[3] = (short) (skillLevelCount + 100 + item.attributes[3]);
        item.attributes[2] = 1;
        ownedItems.put(String.valueOf(item.getPacked()), item);
        CGame.floatingTexts.addElement(new FloatingText(5, item.getName()));
        return true;
    }

    /**
     * Accepts a non-null pet while fewer than 6 are held and returns whether it was stored.
     */
    public final boolean addPet(EntityList pet) {
        boolean flag = false;

        if (pet != null && this.petTable.size() < 6) {
            pet.slot = this.nextPetSlot + 7;
            this.petTable.put(pet.slot + "", pet);
            this.nextPetSlot++;
            flag = true;
        }

        return flag;
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    @Override
    public final void onStateChanged() {
        if (this.attrs[3] == 100) {
            super.setFrame((short) 1);
        } else {
            // stateFrames is indexed by state and only the first entry of each row is read, so
            // every state except 100 needs a row; its 46 rows cover states 0 to 45.
            super.setFrame(stateFrames[this.attrs[3]][0]);
        }
    }

    public final void addPlayTime(int time) {
        this.playTime += time;
    }

    /**
     * Runs once per game tick and returns false on every path. In cutscene mode it only walks.
     * Otherwise the order is: cooldowns, rage and energy timers; input through tickSkillTimers and
     * updateCombo; facing and direction from pendingActionId; reversal detection; then the switch
     * on the current state, which may call setState.
     */
    @Override
    public final boolean think() {
        /* 剧情模式 */
        if (this.configureAllowed) {
            // Cutscene walking uses a fixed step of 4. Action 0 returns without moving, actions 1
            // to 4 set the direction, and any other action walks on in the current direction.
            this.vitals[1] = 4;
            if (KeyInput.hasNewPress()) {
                this.tickSkillTimers();
            }
            this.updateCombo();

            switch (this.pendingActionId) {
                case 0:
                    return false;
                case 1:
                    this.attrs[7] = deltas[0];
                    this.direction = 2;
                    break;
                case 2:
                    this.attrs[7] = deltas[1];
                    this.direction = 3;
                    break;
                case 3:
                    this.attrs[7] = deltas[2];
                    this.direction = 0;
                    this.facing = this.isRightward(this.direction);
                    this.syncFacing();
                    break;
                case 4:
                    this.attrs[7] = deltas[2];
                    this.direction = 1;
                    this.facing = this.isRightward(this.direction);
                    this.syncFacing();
                    break;
                default:
                    break;
            }

            if (this.attrs[15] != this.direction) {
                this.syncNextAction();
            }
            this.move(this.attrs[15], this.vitals[1], this.vitals[1]);
        } else {
            Achievements.applyProgress((byte) 1, this.hit);

            // Skill cooldowns and the rage timers below run once per tick whether or not input
            // arrives.
            for (int n = 0; n < this.comboBoard.length; n++) {
                int count = this.comboBoard[n].getCount();
                if (count > 0) {
                    this.comboBoard[n].setCount(count - 1);
                }
            }

            if (cooldownTicks > 0) {
                cooldownTicks--;
            }

            if (rageActive) {
                if ((rageTickTimer -= 1L) <= 0L) { // 持续恢复类技能
                    rageTickTimer = 20L;
                    // Every 20 ticks the rage effect reads skillBoard cell 2: heroIndex 0 heals
                    // cell + 5 HP, 1 gains cell + 3 energy, 2 sets the crit bonus to cell * 2, and
                    // 3 sets the attack bonus to cell * 4. Example: cell 3 heals 8 or gives +12
                    // attack.
                    if (CGame.heroIndex == 0) { //  回血
                        int amount = CGame.player.skillBoard.getCell(CGame.heroIndex, 2) + 5;
                        this.vitals[2] = (short) (amount + this.vitals[2]);
                        this.clampVitals();
                    } else if (CGame.heroIndex == 1) { // 恢复能量
                        this.addEnergy(CGame.player.skillBoard.getCell(CGame.heroIndex, 2) + 3);
                    } else if (CGame.heroIndex == 2) {
                        rageCritBonus = CGame.player.skillBoard.getCell(CGame.heroIndex, 2) << 1;
                    } else if (CGame.heroIndex == 3) {
                        rageAttackBonus = CGame.player.skillBoard.getCell(CGame.heroIndex, 2) << 2;
                    }
                }
                // The duration runs on the same ticks as the effect timer, so the last periodic
                // effect lands at tick 141, before rage ends at tick 160.
                if ((rageDuration -= 1L) <= 0L) { // 持续性buff类技能
                    rageActive = false;
                    rageCritBonus = 0;
                    rageAttackBonus = 0;
                }
            }

            if (energyTimer > 0L) {
                energyTimer -= 1L;
            } else if (energyTimer == 0L) { // 小能量恢复
                energyTimer = 20L;
                if (!this.isSkilling()) {
                    this.addEnergy(1);
                }
            }

            if (KeyInput.hasNewPress()) {
                this.tickSkillTimers();
            }

            this.updateCombo();
            // reversed is set below when the new direction is opposite to attrs[15], pairing 2
            // with 3, 0 with 1, 4 with 7, and 5 with 6. State 2, and onMove outside heroIndex 0,
            // drop to idle on it.
            this.reversed = false;

            // Odd actions 3 to 15 except 9 set facing 0 and even actions 4 to 16 except 10 set
            // facing 1; actions 1, 2, 9 and 10 leave facing alone.
            switch (this.pendingActionId) {
                case 3:
                case 5:
                case 7:
                case 11:
                case 13:
                case 15:
                    this.facing = 0;
                    break;
                case 4:
                case 6:
                case 8:
                case 12:
                case 14:
                case 16:
                    this.facing = 1;
                    break;
                default:
                    break;
            }

            // Actions n and n + 8 share a direction: 1 and 9 give 2, 2 and 10 give 3, 3 and 11
            // give 0, 4 and 12 give 1, and 5 to 8 with 13 to 16 give 4 to 7. Other actions keep
            // the previous direction.
            switch (this.pendingActionId) {
                case 1:
                case 9:
                    this.direction = 2;
                    break;
                case 2:
                case 10:
                    this.direction = 3;
                    break;
                case 3:
                case 11:
                    this.direction = 0;
                    break;
                case 4:
                case 12:
                    this.direction = 1;
                    break;
                case 5:
                case 13:
                    this.direction = 4;
                    break;
                case 6:
                case 14:
                    this.direction = 5;
                    break;
                case 7:
                case 15:
                    this.direction = 6;
                    break;
                case 8:
                case 16:
                    this.direction = 7;
                    break;
                default:
                    break;
            }

            // 是否反向
            if (this.direction == 2 && this.attrs[15] == 3) {
                this.reversed = true;
            } else if (this.direction == 3 && this.attrs[15] == 2) {
                this.reversed = true;
            } else if (this.direction == 0 && this.attrs[15] == 1) {
                this.reversed = true;
            } else if (this.direction == 1 && this.attrs[15] == 0) {
                this.reversed = true;
            } else if (this.direction == 4 && this.attrs[15] == 7) {
                this.reversed = true;
            } else if (this.direction == 7 && this.attrs[15] == 4) {
                this.reversed = true;
            } else if (this.direction == 5 && this.attrs[15] == 6) {
                this.reversed = true;
            } else if (this.direction == 6 && this.attrs[15] == 5) {
                this.reversed = true;
            }

            if (this.hit > this.maxHit) {
                this.maxHit = this.hit;
            }

            // A hit count of 0 also clears finished effects on every tick.
            if (this.hit == 0) {
                Effect.removeFinished();
                this.hit = 0;
            }

            if (this.isAnimationEnd()) {
                this.moveBackward();
            }

            // Counts down to -1 and stops; canAct needs it at 0 or below.
            if (actionQueue >= 0) {
                --actionQueue;
            }

            switch (this.attrs[3]) {
                case 0:
                    // In idle, as in state 2 and in onMove, the first missile that hits this actor
                    // is updated against the player and removed; at most one is handled per tick.
                    if (EntityList.missiles.size() > 0) {
                        for (int i = 0; i < EntityList.missiles.size(); ++i) {
                            Missile missile = (Missile) EntityList.missiles.elementAt(i);
                            if (missile != null && missile.hits(this)) {
                                missile.update(CGame.player);
                                EntityList.missiles.removeElementAt(i);
                                break;
                            }
                        }
                    }

                    switch (this.pendingActionId) {
                        case 0:
                            // With no action, idle ticks accumulate; past 40 the actor switches to
                            // state 41, which returns to idle on any positive action.
                            ++this.elapsed;
                            if (this.elapsed > 40) {
                                this.setState((short) 41);
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.attrs[15] != this.direction) {
                                this.syncFacing();
                                this.syncNextAction();
                            }
                            this.setState((short) 1);
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            this.setState((short) 2);
                            break;
                        case 17:
                            this.setState((short) 4);
                            break;
                        case 18:
                            this.setState((short) 6); // 攻击
                            break;
                        case 19:
                            this.setState((short) 19);
                            break;
                        case 20:
                            this.setState((short) 20);
                            break;
                        case 21:
                            this.setState((short) 21);
                            break;
                        case 22:
                            this.setState((short) 22);
                            break;
                        case 23:
                            this.setState((short) 23);
                            break;
                        case 24:
                            this.setState((short) 24);
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    this.onMove();
                    break;
                case 2:
                    if (EntityList.missiles.size() > 0) {
                        for (int i = 0; i < EntityList.missiles.size(); ++i) {
                            Missile missile = (Missile) EntityList.missiles.elementAt(i);
                            if (missile != null && missile.hits(this)) {
                                missile.update(CGame.player);
                                EntityList.missiles.removeElementAt(i);
                                break;
                            }
                        }
                    }
                    // A reversal ends state 2 at once.
                    if (this.reversed) {
                        this.setState((short) 0);
                        break;
                    }

                    switch (this.pendingActionId) {
                        case 0: {
                            // With no input the actor keeps moving: elapsed runs -1, -2 and so on
                            // and idles at -6, six ticks after input stops.
                            if (this.elapsed > 0) {
                                this.elapsed = -1;
                            } else {
                                --this.elapsed;
                            }

                            if (this.elapsed < -5) {
                                this.setState((short) 0);
                            }

                            this.move(this.attrs[15], this.vitals[1], this.vitals[1]);
                            break;
                        }
                        case 1:
                        case 2:
                        case 3:
                        case 4: {
                            // Held direction input turns state 2 into the walk at isFrameStart and
                            // restarts every partial combo row.
                            if (this.isFrameStart()) {
                                this.setState((short) 1);
                                this.resetSkillTimers(-1);
                                break;
                            }

                            if (this.attrs[15] != this.direction) {
                                this.syncFacing();
                                this.syncNextAction();
                            }

                            this.move(this.attrs[15], this.vitals[1], this.vitals[1]);
                            break;
                        }
                        case 9:
                        case 10:
                        case 11:
                        case 12: {
                            if (this.isFrameStart()) {
                                this.setState((short) 1);
                                this.resetSkillTimers(-1);
                                break;
                            }

                            if (this.attrs[15] != this.direction) {
                                this.syncFacing();
                                this.syncNextAction();
                            }

                            this.move(this.attrs[15], this.vitals[1], this.vitals[1]);
                            break;
                        }
                        case 17:
                            this.setState((short) 4);
                            break;
                        case 18:
                            // Attack input while in state 2 turns to face via
                            // isOneShort(attrs[16]) and becomes state 3.
                            this.direction = this.isOneShort(this.attrs[16]);
                            this.syncNextAction();
                            this.setState((short) 3);
                            break;
                        case 19:
                            this.setState((short) 19);
                            break;
                        case 20:
                            this.setState((short) 20);
                            break;
                        case 21:
                            this.setState((short) 21);
                            break;
                        case 22:
                            this.setState((short) 22);
                            break;
                        case 23:
                            this.setState((short) 23);
                            break;
                        case 24:
                            this.setState((short) 24);
                            break;
                        default:
                            break;
                    }
                    break;
                case 3: // 冲刺
                    // hitLanded is cleared before each check, so it reflects only this tick's
                    // round; once the animation ends with a hit, the dash becomes state 5.
                    this.hitLanded = false;
                    this.attackTargets();

                    switch (this.pendingActionId) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16: {
                            if (this.isFrameStart()) {
                                this.setState((short) 0);
                                break;
                            }
                            if (this.isAnimationEnd() && this.hitLanded) {
                                this.hitLanded = false;
                                this.setState((short) 5);
                            }
                            this.move(this.attrs[15], this.vitals[1], this.vitals[1]);
                            break;
                        }
                        case 18:
                            if (this.isFrameStart()) {
                                this.setState((short) 0); // 待机
                            }
                            break;
                        case 19:
                            this.setState((short) 19);
                            break;
                        case 20:
                            this.setState((short) 20);
                            break;
                        case 21:
                            this.setState((short) 21);
                            break;
                        case 22:
                            this.setState((short) 22);
                            break;
                        case 23:
                            this.setState((short) 23);
                            break;
                        case 24:
                            this.setState((short) 24);
                            break;
                        default:
                            break;
                    }
                    break;
                case 5: {
                    this.checkHazard();
                    this.attackTargets();
                    if (this.isFrameStart()) {
                        this.setState((short) 0); // 待机
                    }
                    break;
                }
                case 6:
                case 7:
                case 8:
                case 9:
                case 10: // 攻击动作
                    // Each attack link strikes when its animation ends, then turns to face via
                    // isOneShort.
                    if (this.isAnimationEnd()) {
                        this.clampVitals();
                        this.attackTargets();
                        this.direction = this.isOneShort(this.attrs[16]);
                        this.syncNextAction();
                    }

                    switch (this.pendingActionId) {
                        case 0:
                            if (this.isFrameStart()) {
                                // Chaining needs both a queued press and a landed hit. After the
                                // third link in comboAttackStates, the chain ends in idle.
                                if (this.queuedAttacks > 0 && this.hitLanded) { // 下一个攻击动作
                                    this.queuedAttacks--;
                                    this.comboIndex++;
                                    if (this.comboIndex >= 3) {
                                        this.comboIndex = 0;
                                        this.setState((short) 0); // 待机
                                    } else {
                                        this.setState(comboAttackStates[this.comboIndex]);
                                        this.hitLanded = false;
                                    }
                                } else {
                                    this.hitLanded = false;
                                    this.setState((short) 0); // 待机
                                }
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.isFrameStart()) {
                                this.setState((short) 1);
                            }

                            if (this.attrs[15] != this.direction) {
                                this.syncFacing();
                                this.syncNextAction();
                            }
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            // Actions 9 to 12 cut the attack short into state 3 at once.
                            this.setState((short) 3);
                            if (this.attrs[15] != this.direction) {
                                this.syncFacing();
                                this.syncNextAction();
                            }
                            break;
                        case 17:
                            this.setState((short) 4);
                            break;
                        case 18:
                            // While the attack action stays pending, each tick adds a queued
                            // press, so at isFrameStart the chain advances when a hit landed and
                            // otherwise restarts from state 6; after the third link it loops to
                            // state 6 instead of going idle.
                            this.queuedAttacks++;
                            if (this.isFrameStart()) {
                                if (this.queuedAttacks > 0 && this.hitLanded) { // 下一个攻击动作
                                    this.queuedAttacks--;
                                    this.comboIndex++;
                                } else {
                                    this.comboIndex = 0;
                                }
                                if (this.comboIndex >= 3) {
                                    this.comboIndex = 0;
                                    this.hitLanded = false;
                                    this.setState(comboAttackStates[this.comboIndex]);
                                } else {
                                    this.hitLanded = false;
                                    this.setState(comboAttackStates[this.comboIndex]);
                                }
                            }
                            break;
                        case 19:
                            this.setState((short) 19);
                            break;
                        case 20:
                            this.setState((short) 20);
                            break;
                        case 21:
                            this.setState((short) 21);
                            break;
                        case 22:
                            this.setState((short) 22);
                            break;
                        case 23:
                            this.setState((short) 23);
                            break;
                        case 24:
                            this.setState((short) 24);
                            break;
                        default:
                            break;
                    }
                    break;
                case 11:
                case 12:
                case 15: {
                    if (this.isFrameStart()) {
                        // Of these recovery states only 12 passes through state 16 before idling.
                        if (this.attrs[3] == 12) {
                            this.setState((short) 16); // 起身
                        } else {
                            this.setState((short) 0); // 待机
                        }
                    }
                    this.move(this.attrs[15], this.vitals[1], this.vitals[1]);
                    break;
                }
                case 13:
                case 14: {
                    if (this.isFrameStart()) {
                        this.setState((short) 16);
                    } else if ((this.pendingActionId == 2 || this.pendingActionId == 10) && this.frameState[0] <= 8) {
                        break;
                    }
                    this.move(this.attrs[15], this.vitals[1], this.vitals[1]);
                    break;
                }
                case 16: { // 起身结束
                    if (this.isFrameStart()) {
                        this.setState((short) 0); // 待机
                    }
                    this.move(this.attrs[15], this.vitals[1], this.vitals[1]);
                    break;
                }
                case 17:
                    this.onHit();
                    break;
                case 19:
                case 20:
                case 21:
                    if (this.isAnimationEnd()) {
                        this.clampVitals();
                        this.attackTargets();
                        this.direction = this.isOneShort(this.attrs[16]);
                        this.syncNextAction();
                    }

                    // At isFrameStart every follow-up returns to idle, and comboLayer goes 0 to 1,
                    // 1 to 2 through the last branch, and 2 back to 0.
                    if (this.isFrameStart()) {
                        if (this.comboLayer == 0) {
                            this.setState((short) 0);
                            this.comboLayer++;
                            break;
                        }
                        if (this.comboLayer == 2) {
                            this.comboLayer = 0;
                            this.setState((short) 0);
                            break;
                        }
                        if (this.comboLayer > 0) {
                            this.comboLayer++;
                            this.setState((short) 0);
                        }
                    }
                    break;
                case 22:
                    ++this.elapsed;
                    switch (this.pendingActionId) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.attrs[15] != this.direction) {
                                this.syncFacing();
                                this.syncNextAction();
                            }

                            // Only heroIndex 3 moves during state 22, at a step of OP[7] + 2
                            // written into vitals[1].
                            if (CGame.heroIndex == 3) {
                                this.vitals[1] = (short) (this.OP[7] + 2);
                                this.move(this.attrs[15], this.vitals[1], this.vitals[1]);
                            }
                            break;
                        default:
                            break;
                    }

                    // Skill states call attackTargets on every tick, which strikes whenever its
                    // own checks pass.
                    this.attackTargets();
                    if (this.isFrameStart() && this.attrs[3] != 25) {
                        this.setState((short) 0);
                    }
                    break;
                case 23:
                    // State 23 turns with direction input but never moves on its own.
                    ++this.elapsed;
                    switch (this.pendingActionId) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.attrs[15] != this.direction) {
                                this.syncFacing();
                                this.syncNextAction();
                            }
                            break;
                        default:
                            break;
                    }

                    this.attackTargets();
                    if (this.isFrameStart() && this.attrs[3] != 25) {
                        this.setState((short) 0);
                    }
                    break;
                case 26:
                    if (this.isFrameStart()) {
                        this.setState((short) 0); // 待机
                    }
                    break;
                case 30:
                case 31:
                case 32:
                case 33:
                case 34: {
                    if (this.isFrameStart()) {
                        this.setState((short) 2);
                    }

                    // States 30 to 34 move in direction 1 by the current frame's count and width
                    // each tick and end in state 2.
                    this.direction = this.isOneShort(this.attrs[16]);
                    this.move(1, this.getFrameCount(), this.getFrameWidth());
                    break;
                }
                case 40:
                    this.attackTargets(); //升级动作
                    if (this.isFrameStart()) {
                        this.setState((short) 0); // 待机
                    }
                    break;
                case 41:
                    if (this.pendingActionId > 0) {
                        this.setState((short) 0); // 待机
                    }
                    break;
                case 42:
                    this.attackTargets();
                    if (this.isFrameStart()) {
                        // Zeroing actionQueue lets canAct succeed right after state 42 ends.
                        actionQueue = 0;
                        this.setState((short) 0); // 待机
                    }
                    break;
                // State 100 walks toward targetX and targetY through moveToTarget until it arrives
                // or gets stuck.
                case 100:
                    this.moveToTarget();
                    break;
                default:
                    break;
            }
            // A landed hit skips this frameState[1] advance for the tick.
            if (this.isAnimationEnd() && !this.hitLanded) {
                this.frameState[1] += this.getFrameSpan();
            }
        }
        return false;
    }

    /**
     * Stores one unit. An item with attributes[0] 1 and alt value 3 becomes a new pet added to
     * CGame.player, not to this inventory. Alt value 2 items never stack and each gets its own
     * key. Everything else stacks by one on a same-kind entry.
     */
    public final boolean storeItem(Item item, boolean flag) {
        // Pets come from EntityList.cloneByType(-1), and the result is what addPet returns, false
        // once 6 pets are held. A stacking item adds exactly one unit to a same-kind entry, or is
        // stored with its own count raised by one.
        boolean result;
        if (item.attributes[0] == 1 && item.getAltValue() == 3) {
            EntityList pet = EntityList.cloneByType(-1);
            result = CGame.player.addPet(pet);
        } else {
            if (item.getAltValue() != 2) {
                Enumeration keyList = this.inventory.keys();
                while (keyList.hasMoreElements()) {
                    String key = (String) keyList.nextElement();
                    Item stored = (Item) this.inventory.get(key);

                    if (Item.isSameKind(stored, item)) { // 物品存在
                        stored.attributes[2]++;
                        if (flag) {
                            CGame.floatingTexts.addElement(new FloatingText(4, item.getName()));
                        }
                        return true;
                    }
                }
                item.attributes[2]++;
                this.inventory.put(String.valueOf(item.getPacked()), item);
                if (flag) {
                    CGame.floatingTexts.addElement(new FloatingText(4, item.getName()));
                }
                return true;
            }
            // 找一个空闲的编号
            int key = (short) (item.attributes[3] + 100);
            do {
                key = (short) (key + 1);
            } while (this.inventory.get(String.valueOf(key)) != null);
            item.attributes[3] = (short) key;
            item.attributes[2] = 1;
            this.inventory.put(String.valueOf(item.getPacked()), item);
            if (flag) {
                CGame.floatingTexts.addElement(new FloatingText(4, item.getName()));
            }
            result = true;
        }
        return result;
    }

    /**
     * Refuses null and a pet already in battle. The previous partner is retired: taken out of
     * battle, flags 16 and 8 cleared and 8192 set. Returns true once the new partner is set, even
     * if syncPartner finds no free actor slot.
     */
    public final boolean bindPartner(EntityList petTraits) {
        boolean result = false;
        if (petTraits != null && !petTraits.inBattle) {
            if (this.partner != null && this.partner != null) {
                this.partner.inBattle = false;
                this.partner.clearFlag(16);
                this.partner.clearFlag(8);
                this.partner.addFlag(8192);
                this.partner = null;
            }
            this.partner = petTraits;
            this.syncPartner();
            result = true;
        }
        return result;
    }

    /**
     * The walking step, run from think's state 1 case. No input idles the actor, held directions
     * keep it moving and turn it if needed, and combat actions switch state the same way idle
     * does.
     */
    @Override
    public final void onMove() {
        if (EntityList.missiles.size() > 0) {
            for (int i = 0; i < EntityList.missiles.size(); ++i) {
                Missile missile = (Missile) EntityList.missiles.elementAt(i);
                if (missile != null && missile.hits(this)) {
                    missile.update(CGame.player);
                    EntityList.missiles.removeElementAt(i);
                    break;
                }
            }
        }
        // Outside heroIndex 0, turning back stops the walk.
        if (CGame.heroIndex != 0 && this.reversed) {
            this.setState((short) 0);
        } else {
            switch (this.pendingActionId) {
                case 0:
                    this.setState((short) 0); // 待机
                    break;
                case 1: // 向右
                case 2: // 向左
                case 3: // 向上
                case 4: { // 向下
                    if (this.attrs[15] != this.direction) {
                        this.syncFacing();
                        this.syncNextAction();
                    }
                    this.move(this.attrs[15], this.vitals[1], this.vitals[1]);
                    break;
                }
                case 17:
                    this.setState((short) 4);
                    break;
                case 18:
                    this.setState((short) 6); // 攻击
                    break;
                case 19:
                    this.setState((short) 19);
                    break;
                case 20:
                    this.setState((short) 20);
                    break;
                case 21:
                    this.setState((short) 21);
                    break;
                case 22:
                    this.setState((short) 22);
                    break;
                case 23:
                    this.setState((short) 23);
                    break;
                case 24:
                    this.setState((short) 24);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on each tick of state 17 and acts at isFrameStart: the first time CGame.activeHero is
     * attacking, atSavePoint absorbs the knockdown; otherwise CGame.gameOver is set.
     */
    @Override
    public final void onHit() {
        if (this.isFrameStart()) {
            if (CGame.activeHero != null && CGame.activeHero.isAttacking() && !atSavePoint) {
                atSavePoint = true;
            } else {
                CGame.gameOver = true; // 晕倒结束，Game Over
            }
        }
    }

    /**
     * Counts the dash state 3, state 5, the basic attack states 6 to 10, states 29 and 42, and
     * skills; follow-ups 19 to 21 are not included.
     */
    public final boolean isAttacking() {
        return this.attrs[3] == 6 || this.attrs[3] == 7 ||
                this.attrs[3] == 8 || this.attrs[3] == 9 ||
                this.attrs[3] == 10 || this.attrs[3] == 5 ||
                this.attrs[3] == 3 || this.attrs[3] == 29 || this.attrs[3] == 42 || this.isSkilling();
    }

    /**
     * Reads the layer of the current frame from the tile map at attrs[6]; attackTargets adds 13 to
     * it to choose the target's hit state.
     */
    @Override
    public final int getRange() {
        return CGame.tileMaps[this.attrs[6]].getFrameLayer(this.attrs[7], this.frameState[0]);
    }

    /**
     * Adds HP with a type-0 floating text; clampVitals then bounds the result.
     */
    @Override
    public final void heal(int amount) {
        this.vitals[2] += amount;
        CGame.floatingTexts.addElement(new FloatingText(0, amount));
        this.clampVitals();
    }

    /**
     * Moves along one axis at a time: heading 1 while x is left of targetX and 0 while it is right
     * of it; once x matches, 3 or 2 toward targetY, or 1 when both match. A move that would pass
     * the target snaps that coordinate onto it. stuckTicks reaching 4, or arrival, ends the walk
     * in idle facing idleState, and an actor with flag 2048 also lowers spawnCount.
     */
    @Override
    public final void moveToTarget() {
        int heading = 1;
        if (this.attrs[8] >= this.targetX) {
            if (this.attrs[8] > this.targetX) {
                heading = 0;
            } else if (this.attrs[9] < this.targetY) {
                heading = 3;
            } else if (this.attrs[9] > this.targetY) {
                heading = 2;
            }
        }

        if (heading != this.attrs[15]) {
            this.setNextAction((short) heading);
        }
        this.facing = this.isRightward((short) heading);
        this.syncFacing();

        if (!this.move(this.attrs[15], 0, 0)) {
            ++this.stuckTicks;
        }
        switch (this.attrs[15]) {
            case 0:
                if (this.nextX < this.targetX) {
                    this.attrs[8] = this.targetX;
                }
                break;
            case 1:
                if (this.nextX > this.targetX) {
                    this.attrs[8] = this.targetX;
                }
                break;
            case 2:
                if (this.nextY < this.targetY) {
                    this.attrs[9] = this.targetY;
                }
                break;
            case 3:
                if (this.nextY > this.targetY) {
                    this.attrs[9] = this.targetY;
                }
                break;
            default:
                break;
        }

        if (this.stuckTicks >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
            this.setState((short) 0); // 待机
            this.setNextAction(this.idleState);
            this.facing = this.isRightward(this.idleState);
            this.syncFacing();
            if (this.hasFlag(2048)) {
                this.clearFlag(2048);
                spawnCount--;
            }
        }
    }

    /**
     * vitals[10] mirrors rageTotal but saturates at 32767, and rageTotal is first raised to
     * vitals[10] so changes made to vitals[10] elsewhere are kept. Example: vitals[10] 32000 plus
     * 1000 leaves rageTotal 33000 and vitals[10] 32767. A total below 0 resets both to 0, and only
     * positive amounts show a type-13 floating text.
     */
    public final void addRage(int amount) {
        if (this.rageTotal < this.vitals[10]) {
            this.rageTotal = this.vitals[10];
        }

        if ((this.rageTotal += amount) < 32767) {
            this.vitals[10] = (short) this.rageTotal;
        } else {
            this.vitals[10] = 32767;
        }

        if (amount > 0) {
            CGame.floatingTexts.addElement(new FloatingText(13, amount));
        }

        if (this.rageTotal < 0) {
            this.rageTotal = 0;
            this.vitals[10] = 0;
        }
    }

    public final boolean isSkilling() {
        return this.attrs[3] == 22 || this.attrs[3] == 23 ||
                this.attrs[3] == 24;
    }

    /**
     * Unless flag 8192 is set, takes 50000 from HP, floored at the short minimum. HP fits in a
     * short, so this always brings it to 0 or below and knocks the actor into state 17.
     */
    public final void cutsceneJump(int height) {
        if (!this.hasFlag(8192)) {
            this.vitals[2] = (short) Math.max(this.vitals[2] - 50000, Short.MIN_VALUE);
            if (this.vitals[2] <= 0) {
                this.setState((short) 17); //晕倒
                this.addFlag(16384);
            }
        }
    }

    /**
     * Adds n levels up to the cap in counter and grants one point in vitals[11] for each even
     * level passed: going from 3 to 6 passes 4 and 6 for +2. Stats are rebuilt with refill and
     * state 40 follows even for n 0, but levelUpPending is set only when n is positive.
     */
    public final void advanceLevel(int n) {
        if (n >= 0 && this.vitals[0] < this.counter) {
            int oldLevel = this.vitals[0];
            this.vitals[0] += n;
            if (this.vitals[0] >= this.counter) {
                this.vitals[0] = (short) this.counter;
            }

            // 每到偶数级加一点
            for (int newLevel = oldLevel + 1; newLevel <= this.vitals[0]; newLevel++) {
                this.vitals[11] = (short) ((newLevel % 2 == 0 ? 1 : 0) + this.vitals[11]);
            }
            this.recalcStats((byte) 0);
            if (n > 0) {
                this.levelUpPending = true;
            }
            this.setState((short) 40); // 升级动作
        }
    }

    /**
     * At the level cap, experience is held at 0 instead of accumulating.
     */
    public final void addDamagePending(int amount) {
        if (this.vitals[0] < this.counter) {
            this.exp += amount;
        } else {
            this.exp = 0;
        }
    }

    /**
     * Same bookkeeping as addRage, without the floating text.
     */
    public final void addRageDirect(int rageValue) {
        if (this.rageTotal < this.vitals[10]) {
            this.rageTotal = this.vitals[10];
        }

        if ((this.rageTotal += rageValue) < 32767) {
            this.vitals[10] = (short) this.rageTotal;
        } else {
            this.vitals[10] = 32767;
        }

        if (this.rageTotal < 0) {
            this.rageTotal = 0;
            this.vitals[10] = 0;
        }
    }

    /**
     * Re-applies every equipped item. Each is first unequipped with cancelBuff, which clears its
     * slot and its equipped mark, then equipped again only if vitals[0] meets getLevelValue(2); an
     * item below that level is left off. Re-equipping stores the packed id and attributes[4] in
     * the slot pair and rebuilds stats without refill.
     */
    public final void refreshBuffs() {
        for (int index = 0; index < 5; index++) { // 处理所有的装备
            if (this.vitals[index + 22] != -1) { // 处理己装备的
                Item item = (Item) this.ownedItems.get(String.valueOf(this.vitals[index + 22]));
                this.cancelBuff(item.getPacked()); // 先卸载装备
                short packedID = item.getPacked();

                Item equipped = (Item) this.ownedItems.get(String.valueOf(packedID));
                if (equipped.attributes[6] != 1 && this.vitals[0] >= equipped.getLevelValue(2)) {
                    int equipSlot;
                    switch (equipped.getAltValue()) {
                        case 0:
                            equipSlot = 22;
                            break;
                        case 1:
                            equipSlot = 23;
                            break;
                        case 2:
                            equipSlot = 24;
                            break;
                        case 3:
                            equipSlot = 25;
                            break;
                        case 4:
                            equipSlot = 26;
                            break;
                        default:
                            equipSlot = -1;
                            break;
                    }
                    if (this.vitals[equipSlot] != -1) { // 如果已经有装备了,卸载
                        this.cancelBuff(this.vitals[equipSlot]);
                    }
                    this.vitals[equipSlot] = (short) packedID; // 记录物品ID
                    this.vitals[equipSlot + 5] = equipped.attributes[4];
                    this.recalcStats((byte) 1);
                    equipped.attributes[6] = 1; // 物品被装备
                    // For alt value 0 the description is parsed as an integer, and a non-numeric
                    // description throws NumberFormatException. The thousands part goes to setBuff
                    // by class, and class 1 also uses the hundreds digit. Example: 2345 gives 2
                    // and 3, so class 1 calls setBuff(0, 3, 0) and setBuff(2, 2, 0).
                    if (equipped.getAltValue() == 0) {
                        int value = Integer.parseInt(equipped.getDescription());
                        int type = value % 1000 / 100;
                        switch (this.vitals[20]) {
                            case 0:
                                this.setBuff(3, value / 1000, 0);
                                break;
                            case 1:
                                this.setBuff(0, type, 0);
                                this.setBuff(2, value / 1000, 0);
                                break;
                            case 2:
                                this.setBuff(0, value / 1000, 0);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same curve as recalcStats, but only for levels 1 to counter, and it refreshes only
     * expToNext, max HP, attack and defense, without item or OP2 additions.
     */
    public final void recalcBaseStats() {
        short level = this.vitals[0];

        if (level > 0 && level <= this.counter) {
            if (this.OP == null || this.OP.length != 12) {
                this.OP = new short[12];
            }

            int levelSquared = level * level;
            int levelCubed = levelSquared * level;
            for (int i = 0; i < 12; i++) { // 属性
                short cubeFactor = GameDataLoader.frameRects[this.vitals[20]][i][0];
                short squareFactor = GameDataLoader.frameRects[this.vitals[20]][i][1];
                short linearFactor = GameDataLoader.frameRects[this.vitals[20]][i][2];
                short constantTerm = GameDataLoader.frameRects[this.vitals[20]][i][3];
                int op = cubeFactor * levelCubed / 100 + squareFactor * levelSquared / 100
                        + level * linearFactor / 100 + constantTerm / 100;

                if (i == 11) {
                    this.expToNext = op;
                } else {
                    this.OP[i] = (short) op;
                }
            }

            this.vitals[3] = (short) (this.OP[1] + CGame.equipBonus[2]);
            this.vitals[6] = (short) (this.OP[4] + CGame.equipBonus[0]);
            this.vitals[7] = (short) (this.OP[5] + CGame.equipBonus[1]);
        }
    }

    public final void resetBattleCounters() {
        this.yelling = false;
        this.expend = 0;
        this.damage = 0;
        this.maxHit = 0;
        this.hit = 0;
    }

    /**
     * Records the level result the result screen shows (levelTime, resultScore, resultCount).
     */
    public final void saveResult() {
        // Keeps the best resultScore for each CGame.level.
        if (this.resultScore > CGame.levelRecords[CGame.level]) {
            CGame.levelRecords[CGame.level] = this.resultScore;
        }
    }

    /**
     * Puts the partner into CGame.actors through findFreeSlot when attrs[1] does not point at it;
     * with no free slot it returns and leaves the partner inactive. Otherwise the partner is
     * activated, set to state 1 and placed 10 above this actor.
     */
    public final void syncPartner() {
        if (this.partner != null) {
            if (this.partner.attrs[1] >= CGame.actors.length || CGame.actors[this.partner.attrs[1]] != this.partner) {
                int index = CGame.findFreeSlot();
                if (index == -1) {
                    return;
                }
                CGame.actors[index] = this.partner;
                this.partner.attrs[1] = (short) index;
            }

            this.partner.clearFlag(8192);
            this.partner.inBattle = true;
            this.partner.addFlag(16);
            this.partner.addFlag(8);
            this.partner.setState((short) 1);
            this.partner.setPosition(this.attrs[8], (short) (this.attrs[9] - 10));
        }
    }
}
