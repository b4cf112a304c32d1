/*
 * Drives an actor that follows CGame.player, intercepts entries of the shared missiles list and
 * attacks other actors, with stats shaped by equipped items. think picks an actionCode by priority
 * each time it runs, then advances a state machine keyed on attrs[3]. In that machine, state 2
 * chases a target, states 5 to 7 chain combo hits through onStart and states 8 to 12 cast through
 * attackTargets. setState gates every change: it filters states while health vitals[2] is low and
 * refreshes vitals[1] from the new animation. equip and unequip change vitals by item type and
 * call recalcStats, which rebuilds derived stats from level-based polynomials.
 */
package unnamed;

import game.CGame;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EntityList extends Actor {

    /**
     * Missiles this entity may intercept, shared by every instance; think and state 3 drop entries
     * flagged 8192, stepping the index back after each removal so the next element is not skipped.
     */
    public static Vector missiles;
    /**
     * Templates that cloneByType searches through their vitals[17] value; the shown lookup does
     * not use the keys.
     */
    public static Hashtable prototypes;
    public int slot;
    /**
     * targetKind is 0 for the player, 1 for another actor and 2 for a missile, and it picks the
     * arrival radius in state 2. think sets actionCode to -1 when it finds nothing, 0 for a
     * missile, 1 to rejoin the player, 2 to attack and 4 to follow. attackPhase is the combo step
     * and is 0 for a new instance.
     */
    private byte targetKind, actionCode, attackPhase;
    /**
     * Level of the equipped type-3 item, or -1 for none; state 4 adds 8 to it to choose casting
     * states 8 to 11, and setState refuses state 4 while it is -1.
     */
    private short slotType;
    /**
     * stepX and stepY are the per-frame move applied in state 2; homeX and homeY are the chase
     * point that arrival is measured against, and both are zeroed on arrival.
     */
    private int stepX, stepY, homeX, homeY;
    /**
     * Chase step length, static, so the last initState call sets it for every instance; it is 7
     * until then.
     */
    private static int range;
    private Actor target;
    /**
     * Set when attackTargets lands a hit; think then skips its end-of-animation frame advance for
     * that frame.
     */
    private boolean attackedThisTurn;
    public boolean inBattle;
    /**
     * One flag per item index 0 to 21, matching the length of itemLevel and itemType.
     */
    public final boolean[] equipped;
    /**
     * One bit per equipped type-0 item level, tested by hasComboBit to extend the combo; it is
     * static, so all instances share it.
     */
    private static short flagBits;
    /**
     * When this is false, or when health vitals[2] is 10 or less, setState accepts only
     * non-attacking states and think skips its attack branch.
     */
    private static boolean aggressive;
    /**
     * Animation frame for each state 0 to 17, applied by onStateChanged.
     */
    private static short[] stateFrames;
    /**
     * Indexed by item type; a false entry (types 3 and 8) makes equip clear other items of the
     * same type.
     */
    private static final boolean[] groupExclusive;
    /**
     * itemLevel and itemType give each item index its level and effect group; for example, index
     * 14 is a type-3 item of level 2.
     */
    private static int[] itemLevel;
    private static int[] itemType;

    /**
     * slotType starts at -1, so state 4 is refused until a type-3 item is equipped; all step and
     * chase fields start at zero.
     */
    public EntityList() {
        inBattle = false;
        slotType = -1;
        equipped = new boolean[22];
        vitals = new short[38];
        stepX = 0;
        stepY = 0;
        homeX = 0;
        homeY = 0;
    }

    /**
     * Returns a new entity whose attrs is a copy of the first prototype, in Hashtable enumeration
     * order, whose vitals[17] equals type, or null when none matches. Only attrs is copied; the
     * copy's vitals and equipped arrays are the new ones its constructor makes.
     */
    public static EntityList cloneByType(final int type) {
        final Enumeration elements = EntityList.prototypes.elements();
        EntityList found;
        while (true) {
            if (!elements.hasMoreElements()) {
                found = null;
                break;
            }
            final EntityList entityList = (EntityList)elements.nextElement();
            if (entityList.vitals[17] != type) {
                continue;
            }
            final EntityList copy = new EntityList();
            copy.attrs = new short[entityList.attrs.length];
            System.arraycopy(entityList.attrs, 0, copy.attrs, 0, entityList.attrs.length);
            copy.setAttributes(copy.attrs);
            return copy;
        }
        return found;
    }

    private static boolean hasComboBit(final int bit) {
        return (EntityList.flagBits & bit) != 0x0;
    }

    /**
     * Distance to CGame.player, which must not be null, using the integer sqrt.
     */
    private int distanceToPlayer() {
        final int dx = this.attrs[8] - CGame.player.attrs[8];
        final int dy = this.attrs[9] - CGame.player.attrs[9];
        return GameUtils.sqrt(dx * dx + dy * dy);
    }

    /**
     * Rebuilds four stats from the level in vitals[0] using rows 1, 4, 5 and 11 of the table
     * chosen by vitals[14]; each row holds cubic, square, linear and constant factors in
     * hundredths.
     */
    private void recalcStats() {
        final short level = this.vitals[0];
        final int squared = level * level;
        final int cubed = squared * level;
        final short[] array = new short[4];
        int next = 0;
        for (int i = 0; i < 12; ++i) {
            if (i == 1 || i == 4 || i == 5 || i == 11) {
                final short cubeFactor = GameDataLoader.frameRects[this.vitals[14]][i][0];
                final short squareFactor = GameDataLoader.frameRects[this.vitals[14]][i][1];
                final short linearFactor = GameDataLoader.frameRects[this.vitals[14]][i][2];
                final short constantTerm = GameDataLoader.frameRects[this.vitals[14]][i][3];
                // Each term is divided by 100 on its own, so small factors truncate to zero. At
                // level 2 with factors 10, 50, 300 and 1000, the terms are 80/100=0, 200/100=2,
                // 600/100=6 and 10, giving 18.
                array[next] =  (short)(cubeFactor * cubed / 100 + squareFactor * squared / 100 + level * linearFactor / 100 + constantTerm / 100);
                ++next;
            }
        }
        // vitals[3] adds the flat bonus vitals[30]. vitals[6] and vitals[7] add vitals[31] and
        // vitals[29] as percentages, so 40 with a 15 percent bonus becomes 40+6=46. vitals[16]
        // takes the fourth value unchanged.
        this.vitals[3] = array[0];
        this.vitals[3] += this.vitals[30];
        this.vitals[6] = array[1];
        this.vitals[6] += (short)(this.vitals[6] * this.vitals[31] / 100);
        this.vitals[7] = array[2];
        this.vitals[7] += (short)(this.vitals[7] * this.vitals[29] / 100);
        this.vitals[16] = array[3];
        this.clampVitals();
    }

    /**
     * Acts only once the animation has ended and checkHazard allows it. Each active actor that is
     * in this entity's lane, is in water, can act and overlaps the hit rectangle is damaged unless
     * it dodges.
     */
    private void attackTargets() {
        if (!this.isAnimationEnd() || !this.checkHazard()) {
            return;
        }
        this.attackedThisTurn = false;
        for (int i = 0; i < CGame.activeActorCount; ++i) {
            final Actor actor = CGame.actors[CGame.activeActorIds[i]];
            if (actor != null) {
                if (this.isInLane(actor)) {
                    if (actor.isInWater()) {
                        if (actor.canAct()) {
                            if (GameUtils.rectsOverlap(this.getHitRect(), actor.getBoundsRect())) {
                                // the target may dodge; in states 4 to 8 its chance is a third
                                if (((actor.attrs[3] != 4 && actor.attrs[3] != 5 && actor.attrs[3] != 6 && actor.attrs[3] != 7 && actor.attrs[3] != 8) || !GameUtils.chance(actor.vitals[13] / 3, 100))
                                        && (actor.attrs[3] == 4 || actor.attrs[3] == 5 || actor.attrs[3] == 6 || actor.attrs[3] == 7 || actor.attrs[3] == 8 || !GameUtils.chance(actor.vitals[13], 100))) {
                                    // Turns the target toward this entity and, for a target that
                                    // is not a Boss, puts it in reaction state getRange()+13.
                                    actor.direction = this.isGreater((int) actor.attrs[8], (int) this.attrs[8]);
                                    if (!(actor instanceof Boss)) {
                                        actor.setState((short) (this.getRange() + 13));
                                    }
                                    final int frameValue = CGame.tileMaps[this.attrs[6]].getFrameLayer( this.attrs[7], this.frameState[0]);
                                    // Damage is vitals[6] plus randomInt(10) percent of it: with
                                    // vitals[6]=50 and a roll of 4, the target receives 50+2=52.
                                    actor.canInteract(this, GameUtils.randomInt(10) * this.vitals[6] / 100 + this.vitals[6]);
                                    final int effectId = GameUtils.randomInt(3) + 30;
                                    Effect.addEffect(CGame.effectSprites,  (short) effectId, actor.attrs[8], actor.attrs[9], (byte)1);
                                    // The frame layer value read above from this entity's current
                                    // animation frame shakes the screen when it exceeds 4.
                                    if (frameValue > 4) {
                                        CGame.shakeScreen(5, 400);
                                    }
                                    this.attackedThisTurn = true;
                                }
                                else {
                                    // A dodge sends the target to state 9 with no damage.
                                    actor.setState((short) 9);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /// Initialize game Entity
    @Override
    public final void initState()
    {
        // Allocates vitals when missing, resets the level to 1 and its counter vitals[15] to 0,
        // and copies attrs[17] into vitals[14] before recalcStats reads it.
        if (this.vitals == null)
            this.vitals = new short[38];
        
        this.vitals[14] = this.attrs[17];
        this.vitals[15] = 0;
        this.vitals[0] = 1;
        
        // vitals[17] is -1 for an empty skill row, 5 for a row of length 5 and the row's first
        // value otherwise; cloneByType matches prototypes on this value.
        this.vitals[17] = (short)((GameDataLoader.fifthSkillList[this.vitals[14]].length == 0) ? -1 : ((GameDataLoader.fifthSkillList[this.vitals[14]].length == 5) ? 5 : GameDataLoader.fifthSkillList[this.vitals[14]][0]));
        
        this.recalcStats();
        // Starts at full health, equal to the value recalcStats just put in vitals[3].
        this.vitals[2] = this.vitals[3];
        
        if (CGame.player != null)
        {
            // Places the entity at a small random offset around the player and clears any pending
            // step.
            int x = -5 + GameUtils.randomInt(11);
            int y = -5 + GameUtils.randomInt(11);
            this.attrs[8] = (short)(x + CGame.player.attrs[8]);
            this.attrs[9] = (short)(y + CGame.player.attrs[9]);
            this.stepX = 0;
            this.stepY = 0;
        }
        
        this.attrs[7] = 1;
        // The frame count becomes the shared chase step, with 8 used when the animation reports no
        // frames.
        EntityList.range = (short) this.getFrameCount();
        EntityList.range = (EntityList.range == 0) ? 8 : EntityList.range;
        
        this.resetDelay((short)0);
        // State 1 always passes the setState gate, so the entity starts idle even at low health.
        this.setState((short)1);
    }

    /**
     * Applies item n's effect by its itemType and itemLevel. equipped[n] is not checked first, so
     * additive types stack on a repeated call; pair each equip with exactly one unequip of the
     * same index.
     */
    public final void equip(final int n) {
        this.equipped[n] = true;
        // For types 3 and 8, other equipped items of the same type are switched off here without
        // running unequip. For each item cleared, CGame.player.vitals[33] receives its
        // firstSkillStats[i + 40][6].
        if (!EntityList.groupExclusive[EntityList.itemType[n]]) {
            for (int i = 0; i < 22; ++i) {
                if (EntityList.itemType[i] == EntityList.itemType[n]) {
                    if (i != n) {
                        if (this.equipped[i]) {
                            this.equipped[i] = false;
                            CGame.player.vitals[33] += GameDataLoader.firstSkillStats[i + 40][6];
                        }
                    }
                }
            }
        }
        final int level = EntityList.itemLevel[n];
        switch (EntityList.itemType[n]) {
            case 0: {
                // Type-0 items are indices 0 and 1 with levels 0 and 1, setting the bits
                // hasComboBit(1) and hasComboBit(2) test.
                EntityList.flagBits = (short)((0x1 << level) | EntityList.flagBits);
                break;
            }
            case 1: {
                // Level 0 adds 3 to vitals[27] and level 1 adds 5.
                this.vitals[27] += (short)(level * 2 + 3);
                break;
            }
            case 2: {
                // Sets the percentage of the player's vitals[3] at or below which think makes the
                // player use an item; index 4, the only type-2 item, has level 0 and gives 50.
                this.vitals[35] = (short)(level * 30 + 50);
                break;
            }
            case 3: {
                // Indices 6, 7, 14 and 15 give levels 0 to 3, which state 4 turns into casting
                // states 8 to 11.
                this.slotType = (byte)level;
                break;
            }
            case 4: {
                // Raises vitals[28], which setState adds to each new animation's frame count in
                // vitals[1].
                this.vitals[28] += (short)(level + 1);
                CGame.player.recalcStats( (byte)5);
                break;
            }
            case 5: {
                // vitals[29] is the percentage bonus recalcStats applies to vitals[7]; recalcStats
                // runs at once so the stat reflects it, and the player then recomputes too.
                this.vitals[29] += (short)(level * 5 + 10);
                this.recalcStats();
                CGame.player.recalcStats( (byte)5);
                break;
            }
            case 6: {
                // vitals[31] is the percentage bonus on vitals[6], the base of attack damage in
                // attackTargets.
                this.vitals[31] += (short)(level * 5 + 5);
                this.recalcStats();
                CGame.player.recalcStats( (byte)5);
                break;
            }
            case 7: {
                // Index 5 is the only type-7 item and has level 1, so this gives 200.
                this.vitals[32] = (short)(level * 100 + 100);
                break;
            }
            case 8: {
                // Skill data comes from row n + 40 of the loader tables. vitals[36] is set only
                // when vitals[33] is 1; for example, level 5 gives 30+20=50 and level 4 gives 20.
                this.vitals[33] = GameDataLoader.secondSkillList[n + 40][0];
                this.vitals[34] = GameDataLoader.firstSkillStats[n + 40][10];
                if (this.vitals[33] == 1) {
                    this.vitals[36] = (short)((level - 4) * 30 + 20);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Draws only while flag 16 is set, flag 8192 is clear and CGame.player.configureAllowed is
     * false. The last drawFrameSprites argument is true when attrs[16] is 0, which state 2 sets
     * while stepping left, and the overlay is drawn 50 above y.
     */
    @Override
    public final void paint(final Graphics graphics, final int x, final int y) {
        if (this.hasFlag((short)16)) {
            if (!this.hasFlag((short)8192) && !CGame.player.configureAllowed) {
                final TileMap animation = this.getAnimation();
                if (animation != null) {
                    animation.drawFrameSprites(graphics, this.attrs[7], this.frameState[0], x, y, this.attrs[16] == 0);
                    if (!this.hasFlag((short)8192)) {
                        this.drawOverlay(graphics, x, y - 50);
                    }
                }
            }
        }
    }

    /**
     * While health vitals[2] is 10 or less, or aggressive is false, only states 1, 3, 16 and 17
     * are accepted, plus 2 unless targetKind is 1; other requests are ignored without notice.
     * State 4 also needs a slotType and calls the player's useMana before switching.
     */
    @Override
    public final void setState(final short b) {
        if (this.vitals[2] <= 10 || !EntityList.aggressive) {
            if (b != 1) {
                if (b != 2 || this.targetKind == 1) {
                    if (b != 3) {
                        if (b != 16) {
                            if (b != 17) {
                                return;
                            }
                        }
                    }
                }
            }
        }
        if (b == 4) {
            if (this.slotType == -1) {
                return;
            }
            CGame.player.useMana( -20);
        }
        // Records both previous-state fields from the old attrs[3] before overwriting it;
        // onStateChanged then picks the frame for the new state.
        this.pendingState = b;
        this.previousState = this.attrs[3];
        this.lastStateCode = this.attrs[3];
        this.attrs[3] = b;
        this.onStateChanged();
        // vitals[1] is the new animation's frame count plus the vitals[28] bonus; move receives it
        // for both of its last two arguments.
        this.vitals[1] = (short)(this.getFrameCount() + this.vitals[28]);
    }

    /**
     * True only when vitals[2] is at least 10 and the state is 1, 2, 3 or 17; combo, casting and
     * reaction states report false.
     */
    @Override
    public final boolean canAct() {
        return this.vitals[2] >= 10 && (this.attrs[3] == 1 || this.attrs[3] == 2 || this.attrs[3] == 3 || this.attrs[3] == 17);
    }

    @Override
    public final boolean canInteract(final Actor actor,
                                               final int damage) {
        // Damage is reduced by the defence vitals[7], so 30 against 12 heals -18. Defence above damage
        // gives a positive heal.
        this.heal(-(damage - this.vitals[7]));
        // Health never drops below 1 through this path, so hits cannot take it to zero; the method
        // always returns false.
        if (this.vitals[2] <= 0) {
            this.vitals[2] = 1;
        }
        return false;
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    /**
     * Used for states 13 to 15: returns to state 1 once isFrameStart is true.
     */
    @Override
    public final void onHurt() {
        if (this.isFrameStart()) {
            this.setState((short)1);
        }
    }

    /**
     * attrs[3] must be 0 to 17 to index stateFrames; for example, state 4 shows frame 45.
     */
    @Override
    public final void onStateChanged() {
        super.setFrame(EntityList.stateFrames[this.attrs[3]]);
    }

    /**
     * Undoes equip for item n. Additive types subtract the same amounts. The rest are reset:
     * vitals[35] to -100, which makes think's item threshold negative, slotType to -1, vitals[32]
     * and vitals[34] to 0 and vitals[33] to -1.
     */
    public final void unequip(final int n) {
        this.equipped[n] = false;
        final int level = EntityList.itemLevel[n];
        switch (EntityList.itemType[n]) {
            case 0: {
                EntityList.flagBits = (short)(EntityList.flagBits & ~(0x1 << level));
                break;
            }
            case 1: {
                this.vitals[27] -= (short)(level * 2 + 3);
                break;
            }
            case 2: {
                this.vitals[35] = -100;
                break;
            }
            case 3: {
                this.slotType = -1;
                break;
            }
            case 4: {
                this.vitals[28] -= (short)(level + 1);
                CGame.player.recalcStats( (byte)5);
                break;
            }
            case 5: {
                this.vitals[29] -= (short)(level * 5 + 10);
                this.recalcStats();
                CGame.player.recalcStats( (byte)5);
                break;
            }
            case 6: {
                this.vitals[31] -= (short)(level * 5 + 5);
                this.recalcStats();
                CGame.player.recalcStats( (byte)5);
                break;
            }
            case 7: {
                this.vitals[32] = 0;
                break;
            }
            case 8: {
                if (this.vitals[33] == 1) {
                    this.vitals[36] = 0;
                }
                this.vitals[33] = -1;
                this.vitals[34] = 0;
                break;
            }
        }
    }

    /**
     * Always returns false. The missile list is pruned and the item check runs before the
     * visibility test, so both happen even while the entity is not drawn.
     */
    @Override
    public final boolean think() {
        for (int i = 0; i < EntityList.missiles.size(); ++i) {
            final Missile missile = (Missile) EntityList.missiles.elementAt(i);
            if (missile != null) {
                if (missile.hasFlag((short)8192)) {
                    EntityList.missiles.removeElementAt(i--);
                }
            }
        }
        // With vitals[35]=50 and player vitals[3]=200, the player tries an item once its vitals[2]
        // is 100 or less; the default of 0 fires only at 0 or below.
        if (CGame.player.vitals[2] <= this.vitals[35] * CGame.player.vitals[3] / 100) {
            CGame.player.tryUseAnyItem( (byte)0);
        }
        if (!this.hasFlag((short)16) || this.hasFlag((short)8192) || CGame.player.configureAllowed) {
            return false;
        }
        // Levels up when the partner's counter vitals[15] reaches vitals[16]; this entity's own
        // counter is reset, and it returns to full health at the new level.
        if (CGame.player.partner.vitals[15] >= CGame.player.partner.vitals[16]) {
            ++this.vitals[0];
            this.vitals[15] = 0;
            this.recalcStats();
            this.vitals[2] = this.vitals[3];
        }
        // Action priority runs in this order: rejoin a player 300 or more away, attack while the
        // player attacks, block an idle missile within 300 of the player, then follow a player 50
        // or more away. If none applies, actionCode stays -1.
        this.actionCode = -1;
        if (this.distanceToPlayer() >= 300) {
            this.targetKind = 0;
            this.target = CGame.player;
            this.actionCode = 1;
        }
        else if (CGame.player.isAttacking() && this.vitals[2] > 10 && EntityList.aggressive) {
            for (int j = 0; j < CGame.activeActorCount; ++j) {
                final Actor actor = CGame.actors[CGame.activeActorIds[j]];
                if (actor != null) {
                    // The first actor in activeActorIds order that is in water and can act becomes
                    // the target.
                    if (!actor.isInWater() || !actor.canAct()) {
                        continue;
                    }
                    this.target = actor;
                    this.targetKind = 1;
                    this.actionCode = 2;
                    break;
                }
            }
        }
        else if (EntityList.missiles.size() != 0) {
            for (int k = 0; k < EntityList.missiles.size(); ++k) {
                final Missile missile = (Missile)EntityList.missiles.elementAt(k);
                // Only missiles in state 0 are considered, and their distance is measured from the
                // player rather than from this entity.
                if (missile.attrs[3] == 0) {
                    final int dx = CGame.player.attrs[8] - missile.attrs[8];
                    final int dy = CGame.player.attrs[9] - missile.attrs[9];
                    if (GameUtils.sqrt(dx * dx + dy * dy) < 300) {
                        this.target = missile;
                        this.targetKind = 2;
                        this.actionCode = 0;
                        break;
                    }
                }
            }
        }
        else if (this.distanceToPlayer() >= 50) {
            this.actionCode = 4;
        }
        if (this.isAnimationEnd()) {
            this.moveBackward();
        }
        // Cleared each frame so that only a hit in this frame's attackTargets suppresses the frame
        // advance at the end.
        this.attackedThisTurn = false;
        switch (this.attrs[3]) {
            // State 1 turns the chosen action into a state. Follow, attack and missile actions
            // chase through state 2. Rejoin snaps to (player x + 15, player y - 2), copies the
            // player's facing and plays state 16.
            case 1: {
                switch (this.actionCode) {
                    default: {
                        break;
                    }
                    case 4: {
                        this.target = CGame.player;
                        this.targetKind = 0;
                        this.setState((short)2);
                        break;
                    }
                    case 3: {
                        this.setState((short)4);
                        break;
                    }
                    case 0:
                    case 2: {
                        this.setState((short)2);
                        break;
                    }
                    case 1: {
                        this.setPosition((short)(CGame.player.attrs[8] + 15), (short)(CGame.player.attrs[9] - 2));
                        this.facing = CGame.player.attrs[16];
                        this.direction = isOneShort(this.facing);
                        if (this.attrs[15] != this.direction) {
                            this.syncFacing();
                            this.syncNextAction();
                        }
                        this.setState((short)16);
                        break;
                    }
                }
                break;
            }
            case 2: {
                // The step computed on the previous frame is applied first, then arrival is
                // measured against the chase point. The radius is 30 for the player, 25 for an
                // actor and 6 for a missile.
                this.attrs[8] += (short)this.stepX;
                this.attrs[9] += (short)this.stepY;
                final int dx = this.attrs[8] - this.homeX;
                final int dy = this.attrs[9] - this.homeY;
                if (GameUtils.sqrt(dx * dx + dy * dy) < ((this.targetKind == 0) ? 30 : ((this.targetKind == 1) ? 25 : 6))) {
                    this.stepX = 0;
                    this.stepY = 0;
                    this.homeX = 0;
                    this.homeY = 0;
                    // On arrival at an actor, the combo advances by attackPhase. Phase -1 opens
                    // with state 5. Phase 0 goes to state 6 if combo bit 1 is set, else to 7 with
                    // bit 2. Phase 1 goes to 7 with bit 2. When no bit is left, the phase returns
                    // to -1 and state 17 waits.
                    switch (this.targetKind) {
                        case 1: {
                            switch (this.attackPhase) {
                                case -1: {
                                    this.attackPhase = 0;
                                    this.setState((short)5);
                                    break;
                                }
                                case 0: {
                                    if (this.hasComboBit(1)) {
                                        this.attackPhase = 1;
                                        this.setState((short)6);
                                        break;
                                    }
                                    if (this.hasComboBit(2)) {
                                        this.attackPhase = 2;
                                        this.setState((short)7);
                                        break;
                                    }
                                    this.attackPhase = -1;
                                    this.setState((short)17);
                                    break;
                                }
                                case 1: {
                                    if (this.hasComboBit(2)) {
                                        this.attackPhase = 2;
                                        this.setState((short)7);
                                        break;
                                    }
                                    this.attackPhase = -1;
                                    this.setState((short)17);
                                    break;
                                }
                                case 2: {
                                    this.attackPhase = -1;
                                    this.setState((short)17);
                                    break;
                                }
                            }
                            break;
                        }
                        case 0: {
                            this.setState((short)1);
                            break;
                        }
                        case 2: {
                            // If the missile list has emptied during the chase, the entity
                            // switches to following the player but stays in state 2 with the
                            // player as target.
                            if (EntityList.missiles.size() != 0) {
                                this.setState((short)3);
                                break;
                            }
                            this.targetKind = 0;
                            this.target = CGame.player;
                            this.actionCode = 4;
                            break;
                        }
                    }
                }
                else {
                    // The chase point is 5 left of the target. Leaping enemies use their landing
                    // line rather than attrs[9].
                    this.homeX = this.target.attrs[8] - 5;
                    this.homeY = (this.target instanceof Enemy && ((Enemy)this.target).leapTargetY != -1) ? ((Enemy)this.target).leapTargetY : this.target.attrs[9];
                    // The step comes from cosScaled and sinScaled of range at that angle. Its x
                    // sign sets attrs[16]: 0 for a negative step, 1 otherwise. A change of
                    // direction resyncs facing.
                    final int angleOf = GameUtils.angleOf(this.homeX - this.attrs[8], this.homeY - this.attrs[9]);
                    this.stepX = GameUtils.cosScaled(EntityList.range, angleOf);
                    this.stepY = GameUtils.sinScaled(EntityList.range, angleOf);
                    if (this.stepX < 0) {
                        this.attrs[16] = 0;
                    }
                    else {
                        this.attrs[16] = 1;
                    }
                    this.direction = isOneShort(this.attrs[16]);
                    if (this.attrs[15] != this.direction) {
                        this.syncFacing();
                        this.syncNextAction();
                    }
                    switch (this.actionCode) {
                        case 3: {
                            this.setState((short)4);
                            break;
                        }
                    }
                }
                break;
            }
            case 3: {
                // At frame start, the first live missile that hits this entity is also passed to
                // hits with the player, then removed; flagged missiles met before it are dropped.
                // The entity then idles.
                if (this.isFrameStart()) {
                    int l = 0;
                    while (l < EntityList.missiles.size()) {
                        final Missile missile = (Missile)EntityList.missiles.elementAt(l);
                        if (missile != null) {
                            if (missile.hasFlag((short)8192)) {
                                EntityList.missiles.removeElementAt(l--);
                            }
                            else if (missile.hits(this)) {
                                missile.hits(CGame.player);
                                EntityList.missiles.removeElementAt(l);
                                break;
                            }
                        }
                        ++l;
                    }
                    this.homeX = 0;
                    this.homeY = 0;
                    this.setState((short)1);
                }
                break;
            }
            case 4: {
                // At frame start, the entity snaps beside the player and enters casting state
                // slotType + 8, for example 10 for a level-2 type-3 item, facing as the player
                // does.
                if (this.isFrameStart()) {
                    this.setPosition((short)(CGame.player.attrs[8] + 15), (short)(CGame.player.attrs[9] - 2));
                    this.setState((short)(this.slotType + 8));
                    this.facing = CGame.player.attrs[16];
                    this.direction = isOneShort(this.facing);
                    if (this.attrs[15] != this.direction) {
                        this.syncFacing();
                        this.syncNextAction();
                    }
                }
                break;
            }
            case 5:
            case 6:
            case 7: {
                this.onStart();
                break;
            }
            case 8:
            case 9:
            case 10:
            case 11:
            case 12: {
                // Casting states apply hits whenever attackTargets allows, keep moving by
                // vitals[1] and return to state 1 at frame start.
                this.attackTargets();
                this.move(this.attrs[15], this.vitals[1], this.vitals[1]);
                if (this.isFrameStart()) {
                    this.setState((short)1);
                }
                break;
            }
            case 13:
            case 14:
            case 15: {
                this.onHurt();
                break;
            }
            case 16: {
                if (this.isFrameStart()) {
                    this.setState((short)1);
                }
                break;
            }
            // At frame start, the chase resumes unless the target is an Enemy carrying flag 8192,
            // in which case the entity idles and follows the player. A setState in the actionCode
            // switch below can replace that choice in the same frame.
            case 17: {
                if (this.isFrameStart()) {
                    if (!(this.target instanceof Enemy) || !this.target.hasFlag((short)8192)) {
                        this.setState((short)2);
                    }
                    else {
                        this.setState((short)1);
                        this.actionCode = 4;
                        this.targetKind = 0;
                    }
                }
                switch (this.actionCode) {
                    case 1: {
                        this.setPosition((short)(CGame.player.attrs[8] + 15), (short)(CGame.player.attrs[9] - 2));
                        this.facing = CGame.player.attrs[16];
                        this.direction = isOneShort(this.facing);
                        if (this.attrs[15] != this.direction) {
                            this.syncFacing();
                            this.syncNextAction();
                        }
                        this.setState((short)16);
                        break;
                    }
                    case 3: {
                        this.setState((short)4);
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // The frame position advances by getFrameSpan only on frames without a hit.
        if (this.isAnimationEnd() && !this.attackedThisTurn) {
            this.frameState[1] += this.getFrameSpan();
        }
        return false;
    }

    /**
     * True in states 8 to 12, which think handles with attackTargets and move.
     */
    public final boolean isCasting() {
        return this.attrs[3] == 8 || this.attrs[3] == 9 || this.attrs[3] == 10 || this.attrs[3] == 11 || this.attrs[3] == 12;
    }

    /**
     * Handles combo states 5 to 7: attacks, decides the next step at frame start, and always moves
     * by vitals[1] at the end.
     */
    @Override
    public final void onStart() {
        this.attackTargets();
        if (this.isFrameStart()) {
            // A SaveStream target ends the combo, and the entity idles and follows; a target
            // flagged 8192 switches to following the player without changing state.
            if (this.target instanceof SaveStream) {
                this.setState((short)1);
                this.actionCode = 4;
                this.targetKind = 0;
            }
            else if (this.target.hasFlag((short)8192)) {
                this.actionCode = 4;
                this.targetKind = 0;
                this.target = CGame.player;
            }
            else {
                final int dx = this.attrs[8] - this.homeX;
                final int dy = this.attrs[9] - this.homeY;
                // Within 9 of the chase point, the combo continues as in state 2, except that an
                // exhausted chain idles with attackPhase 0 instead of waiting in state 17. Farther
                // away, the entity chases the actor again.
                if (GameUtils.sqrt(dx * dx + dy * dy) <= 9) {
                    switch (this.attackPhase) {
                        case 0: {
                            if (this.hasComboBit(1)) {
                                this.attackPhase = 1;
                                this.setState((short)6);
                                break;
                            }
                            if (this.hasComboBit(2)) {
                                this.attackPhase = 2;
                                this.setState((short)7);
                                break;
                            }
                            this.setState((short)1);
                            this.attackPhase = 0;
                            break;
                        }
                        case 1: {
                            if (this.hasComboBit(2)) {
                                this.attackPhase = 2;
                                this.setState((short)7);
                                break;
                            }
                            this.setState((short)1);
                            this.attackPhase = 0;
                            break;
                        }
                        case 2: {
                            this.setState((short)1);
                            this.attackPhase = 0;
                            break;
                        }
                    }
                }
                else {
                    this.actionCode = 2;
                    this.targetKind = 1;
                    this.setState((short)2);
                }
            }
        }
        // An actionCode of 1 here plays state 16 without the repositioning that think performs.
        switch (this.actionCode) {
            case 1: {
                this.setState((short)16);
                break;
            }
            case 3: {
                this.setState((short)4);
                break;
            }
        }
        this.move(this.attrs[15], this.vitals[1], this.vitals[1]);
    }

    static {
        // prototypes starts with capacity 7, and range starts at 7 until initState overwrites it.
        EntityList.missiles = new Vector();
        EntityList.prototypes = new Hashtable(7);
        EntityList.flagBits = 0;
        EntityList.range = 7;
        EntityList.aggressive = true;
        // stateFrames has 18 entries for states 0 to 17; groupExclusive has 9 for item types 0 to
        // 8.
        EntityList.stateFrames = new short[] { 0, 0, 2, 18, 45, 5, 6, 7, 11, 12, 13, 14, 15, 22, 23, 24, 44, 0 };
        groupExclusive = new boolean[] { true, true, true, false, true, true, true, true, false };
        // Both item tables have 22 entries, one per equipped index. Types 0, 1, 4, 5 and 6 have
        // two items each, types 2 and 7 one each, type 3 has four (6, 7, 14, 15) and type 8 has
        // six (16 to 21).
        EntityList.itemLevel = new int[] { 0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5 };
        EntityList.itemType = new int[] { 0, 0, 1, 1, 2, 7, 3, 3, 4, 4, 5, 5, 6, 6, 3, 3, 8, 8, 8, 8, 8, 8 };
    }
}
