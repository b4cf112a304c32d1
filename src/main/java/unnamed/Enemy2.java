/*
 * Runs one enemy actor that behaves in one of two ways, picked each tick in think from the actor
 * type table. Type 24 roams across the view, swings at other enemies and bosses in its lane, takes
 * damage through canInteract and falls back to its move state after each reaction. Type 25 plays a
 * fixed attack sequence against the player and then hides itself. setState is the single path into
 * a new state: it resets the tick counter, picks the frame and refreshes the speed in vitals[1].
 * The attacked field is shared by the attack helpers and think.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Enemy2 extends Actor {

    /**
     * One frame index per state code, equal to the code, so states 0 to 14 are valid. Any other
     * code except 100, which onStateChanged handles apart, would index past the table.
     */
    private static short[][] stateAnim = new short[][]{{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}};
    /**
     * Set by the attack helpers and cleared at the start of each type 24 tick. It tells think
     * whether a hit landed during this tick.
     */
    private boolean attacked = false;

    /**
     * Hits the player when this actor's hit rectangle overlaps the player's
     * bounds.
     *
     * @return true if the player was hit
     */
    private boolean tryAttackPlayer() {
        // The flag is cleared first, so a miss reports false even if an earlier call hit.
        attacked = false;
        short[] sa_enemyHitRect = getHitRect();
        if (CGame.player != null
                && !CGame.player.hasFlag(8192)
                && CGame.player.canAct()) {
            if (GameUtils.rectsOverlap(sa_enemyHitRect, CGame.player.getBoundsRect())) {
                // The player is turned by comparing its x with this actor's x in the same argument
                // order used for actors below.
                CGame.player.direction = isGreater(CGame.player.attrs[8], attrs[8]);
                // The player's reaction state is offset from 11 by this actor's range, and the hit
                // adds no damage beyond this actor's vitals[6].
                CGame.player.setState((short) (getRange() + 11));
                CGame.player.canInteract(this, 0);
                attacked = true;
            }
        }
        return attacked;
    }

    /**
     * Hits every enemy or boss in the same lane whose bounds overlap this
     * actor's hit rectangle.
     *
     * @return true if at least one actor was hit
     */
    private boolean tryAttackActors() {
        // The hit rectangle is read once and tested against every listed actor, so one swing can
        // hit several of them.
        attacked = false;
        short[] sa_enemyHitRect = getHitRect();
        for (int i = 0; i < CGame.actorCount; i++) {
            Actor a_actor = CGame.getActor(CGame.actorIds[i]);
            if (a_actor != null
                    && !a_actor.hasFlag(8192)
                    && a_actor.canAct()) {
                if (isInLane(a_actor)
                        && GameUtils.rectsOverlap(sa_enemyHitRect, a_actor.getBoundsRect())) {
                    if (a_actor instanceof Enemy) {
                        a_actor.direction = isGreater(a_actor.attrs[8], attrs[8]);
                        // Enemies are pushed into a reaction state at offset 15 plus range and
                        // take 200 extra damage. Bosses below take the damage and turn but keep
                        // their state.
                        a_actor.setState((short) (getRange() + 15));
                        a_actor.canInteract(this, 200);
                        attacked = true;
                    }
                    if (a_actor instanceof Boss) {
                        a_actor.direction = isGreater(a_actor.attrs[8], attrs[8]);
                        a_actor.canInteract(this, 200);
                        attacked = true;
                    }
                }
            }
        }
        return attacked;
    }

    /**
     * Returns to the move state once the current animation restarts and keeps
     * moving meanwhile.
     */
    private void updateIdle() {
        // This serves the two hit reaction states, 4 and 5. The actor keeps moving at its
        // animation speed until the animation wraps, then returns to move.
        if (isFrameStart()) {
            setState((short) 2);
        }
        move(attrs[15], vitals[1], vitals[1]);
    }

    @Override
    public final void initState() {
        // vitals[2] holds health, with vitals[3] keeping the starting value. vitals[6] is the
        // damage this actor deals, and vitals[13] is the percent chance used in canInteract.
        vitals = new short[15];
        direction = attrs[15];
        facing = attrs[16];
        vitals[6] = attrs[22];
        vitals[2] = attrs[21];
        vitals[3] = vitals[2];
        vitals[13] = attrs[23];
        vitals[14] = attrs[24];
    }

    @Override
    public final void paint(Graphics g, int x, int y) {
        boolean flipped = false;
        TileMap animation = getAnimation();
        if (animation != null) {
            // The sprite is flipped exactly when attrs[16] is 0, because flipped is always false
            // here.
            animation.drawFrameSprites(g, attrs[7], frameState[0], x, y, attrs[16] == 0 ? true : flipped);
            if (!hasFlag(8192)) {
                // The overlay is drawn 50 pixels above the anchor and skipped once flag 8192 hides
                // the actor.
                drawOverlay(g, x, y - 50);
            }
        }
    }

    @Override
    public final void setState(short i) {
        // The old state is saved before it is overwritten. elapsed restarts so onMove's delay
        // counts from this change.
        lastStateCode = attrs[3];
        attrs[3] = i;
        elapsed = 0;
        syncFacing();
        syncNextAction();
        onStateChanged();
        // The speed is read after onStateChanged has set the new frame, so it follows the new
        // animation.
        vitals[1] = (short) getFrameCount();
    }

    @Override
    public final void setAttributes(short[] attr) {
        super.setAttributes(attr);
    }

    @Override
    public final boolean canAct() {
        // A null vitals passes the health test. States 1, 6 and 7 never act. States 4 and 5 act
        // only near the end of their timing, when getFrameDelay() minus getFrameFlags() is below
        // 3.
        return (vitals == null || vitals[2] != -1)
                && hasFlag(16)
                && hasFlag(8)
                && !hasFlag(8192)
                && attrs[3] != 1
                && attrs[3] != 6
                && attrs[3] != 7
                && (attrs[3] != 4 || getFrameDelay() - getFrameFlags() < 3)
                && (attrs[3] != 5 || getFrameDelay() - getFrameFlags() < 3);
    }

    @Override
    public final boolean canInteract(Actor a_issuer, int i_damage) {
        boolean accepted = true;
        // A hidden actor refuses the hit. Any other actor returns true, even when its health is
        // negative and the hit is ignored.
        if (hasFlag(8192)) {
            accepted = false;
        } else if (vitals[2] >= 0) {
            // Damage is the issuer's vitals[6] plus the extra amount. For example, health 10 minus
            // (4 + 200) gives -194, which leads to the dying state 6.
            vitals[2] -= a_issuer.vitals[6] + i_damage;
            if (vitals[2] <= 0) {
                setState((short) 6);
            } else {
                // An actor in state 0 only switches to state 1. Only an actor already active turns
                // toward the issuer and picks a reaction.
                if (attrs[3] == 0) {
                    setState((short) 1);
                } else {
                    // The arguments are the reverse of the attack helpers, so the actor ends up
                    // facing the issuer.
                    direction = isGreater(attrs[8], a_issuer.attrs[8]);
                    syncNextAction();
                    // vitals[13] is the percent chance of state 8. Otherwise a short range issuer,
                    // below 2, gives state 4 and a longer range gives state 5.
                    if (GameUtils.chance(vitals[13], 100)) {
                        setState((short)8);
                    } else if (a_issuer.getRange() < 2) {
                        setState((short) 4);
                    } else {
                        setState((short) 5);
                    }

                }

            }
        }
        return accepted;
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    @Override
    public final void onStateChanged() {
        // State 100, moving to a target, has no entry in stateAnim and borrows frame 2.
        if (attrs[3] == 100) {
            super.setFrame((short) 2);
        } else {
            super.setFrame(stateAnim[attrs[3]][0]);
        }
    }

    @Override
    public final boolean think() {
        // The case labels come from CGame.actorTypes, and any type other than 24 or 25 does
        // nothing. think always returns false.
        switch (CGame.actorTypes[attrs[0]]) {
            case 24:
                // The whole type 24 update is skipped on a tick when checkHit reports true.
                if (!checkHit()) {
                    elapsed++;
                    attacked = false;
                    if (isAnimationEnd()) {
                        moveBackward();
                    }
                    switch (attrs[3]) {
                        case 1:
                            if (isFrameStart()) {
                                setState((short) 2);
                            }
                            break;
                        case 2: /* MOVE */
                            onMove();
                            break;
                        case 3:
                            if (isAnimationEnd() && checkHazard()) {
                                // Frames whose layer value is above 1 also shake the screen for
                                // this swing.
                                if (CGame.tileMaps[attrs[6]].getFrameLayer(attrs[7], frameState[0]) > 1) {
                                    CGame.shakeScreen(2, 1200);
                                }
                                tryAttackActors();
                            }
                            if (isFrameStart()) {
                                setState((short) 2);
                            }
                            move(attrs[15], vitals[1], vitals[1]);
                            break;
                        case 4:
                            updateIdle();
                            break;
                        case 5:
                            updateIdle();
                            break;
                        case 6: /* DYING 1 */
                            if (isFrameStart()) {
                                setState((short) 7);
                            }
                            break;
                        case 7: /* DYING 2 */
                            // Forcing facing and direction to 0 keeps the dying actor moving the
                            // same way until it leaves the view by 40 pixels. It is then hidden
                            // the same way onHit hides it.
                            facing = 0;
                            direction = 0;
                            syncFacing();
                            syncNextAction();
                            move(attrs[15], vitals[1], vitals[1]);
                            // hide once it has left the camera span
                            if (attrs[8] < (CGame.viewBounds[0] - 40) || attrs[8] > (CGame.viewBounds[2] + 40)) {
                                addFlag(8192);
                                clearFlag(16);
                                clearFlag(8);
                            }
                            break;
                        case 8:

                            if (isFrameStart()) {
                                setState((short) 2);
                            }
                            break;
                        case 100: /* MOVETOTARGET */
                            moveToTarget();
                            break;
                    }
                    // A landed hit skips advancing frameState[1] by the frame span for this tick.
                    if (isAnimationEnd() && !attacked) {
                        frameState[1] += getFrameSpan();
                    }
                }
                break;
            case 25:
                switch (attrs[3]) {
                    case 9:
                        if (isFrameStart()) {
                            setState((short) 10);
                        }
                        break;
                    case 10:
                        // The test on frameState[1] being 0 plays the sound once, on the first
                        // tick of frame 3.
                        if (frameState[0] == 3 && frameState[1] == 0) {
                            SoundPlayer.stopCurrent();
                            SoundPlayer.playSound(16, 1);
                        }


                        if (isAnimationEnd() && checkHazard()) {
                            tryAttackPlayer();
                        }
                        if (isFrameStart()) {
                            setState((short) 11);
                        }
                        break;
                    case 11:
                        if (isFrameStart()) {
                            onHit();
                            // Hiding at frame start is followed by setting the shared respawn
                            // delay to 60.
                            Enemy.respawnDelay = 60;
                        }
                        break;
                    case 12:
                        // wait until the player comes close
                        int dx = (int) attrs[8] - CGame.player.attrs[8];
                        int dy = (int) attrs[9] - CGame.player.attrs[9];
                        if ((Math.abs(dx) < 32 && Math.abs(dy) < 32) || Enemy.alerted) {
                            setState((short) 13);
                        }
                        break;
                    case 13:
                        if (frameState[0] == 3 && frameState[1] == 0) {
                            SoundPlayer.stopCurrent();
                            SoundPlayer.playSound(15, 1);
                        }
                        if (isAnimationEnd() && checkHazard()) {
                            tryAttackPlayer();
                        }
                        if (isFrameStart()) {
                            setState((short) 14);
                        }
                        break;
                    case 14:
                        if (isFrameStart()) {
                            // The shared hit counter is never taken below zero.
                            if (Enemy.remainingHits > 0) {
                                Enemy.remainingHits--;
                            }
                            onHit();
                        }
                        break;
                }
                break;
        }
        return false;
    }

    @Override
    public final void onMove() {
        if (isAnimationEnd() && checkHazard()) {
            tryAttackActors();
        }
        // Movement waits until more than 3 ticks have passed since the last setState.
        if (elapsed > 3) {
            move(attrs[15], vitals[1], vitals[1]);
        }
        // The player box spans x plus or minus 5 and 20 pixels above y. The enemy box spans x plus
        // or minus 15 and y plus or minus 10. When they overlap, a 10 percent roll starts an
        // attack, and a 1 percent roll starts one anyway on any tick.
        if ((GameUtils.rectsOverlap(new short[]{(short) (CGame.player.attrs[8] - 5), (short) (CGame.player.attrs[9] - 20), (short) (CGame.player.attrs[8] + 5), (short) CGame.player.attrs[9]}, new short[]{(short) (attrs[8] - 15), (short) (attrs[9] - 10), (short) (attrs[8] + 15), (short) (attrs[9] + 10)}) && GameUtils.chance(10, 100)) || GameUtils.chance(1, 100)) {
            setState((short) 3);
        }
        // turn around at the camera edges and follow the player's row
        if (vitals[1] > 0) {
            // Leaving by more than 20 pixels on either side turns the actor back and moves it to
            // the player's row.
            if (attrs[8] < (CGame.viewBounds[0] - 20)) {
                facing = 1;
                direction = 1;
                syncFacing();
                syncNextAction();
                attrs[9] = CGame.player.attrs[9];
            } else if (attrs[8] > (CGame.viewBounds[2] + 20)) {
                facing = 0;
                direction = 0;
                syncFacing();
                syncNextAction();
                attrs[9] = CGame.player.attrs[9];
            }
        }
    }

    /**
     * Hides the actor.
     *
     * <p>
     * The method disables future updates and collision response.
     */
    @Override
    public final void onHit() {
        // Clearing flags 16 and 8 makes canAct false.
        addFlag(8192);
        clearFlag(16);
        clearFlag(8);
    }

    @Override
    public final void moveToTarget() {
        // x is tried first, and y is tried only once x matches the target. If both match, dir
        // stays 1. For example, x 100 against target 100 and y 50 against target 80 gives 3.
        int dir = 1;
        if (attrs[8] < targetX) {
            dir = 1;
        } else if (attrs[8] > targetX) {
            dir = 0;
        } else if (attrs[9] < targetY) {
            dir = 3;
        } else if (attrs[9] > targetY) {
            dir = 2;
        }
        // Facing is re-synced only when the direction changes.
        if (dir != attrs[15]) {
            setNextAction((short) dir);
            facing = isRightward((short) dir);
            syncFacing();
        }
        // The move is made with zero speed arguments, and each failed move adds to stuckTicks.
        if (!move(attrs[15], 0, 0)) {
            stuckTicks++;
        }
        // Any move that passes the target on its axis snaps the position onto the target.
        switch (attrs[15]) {
            case 0: /* LEFTSTART */
                if (nextX < targetX) {
                    attrs[8] = (short) targetX;
                }
                break;
            case 1: /* RIGHTSTART */
                if (nextX > targetX) {
                    attrs[8] = (short) targetX;
                }
                break;
            case 2: /* UPSTART */
                if (nextY < targetY) {
                    attrs[9] = (short) targetY;
                }
                break;
            case 3: /* DOWNSTART */
                if (nextY > targetY) {
                    attrs[9] = (short) targetY;
                }
                break;
        }
        // The move ends when the actor reaches the target or has failed 4 times. It then returns
        // to state 0 with its idle action.
        if (stuckTicks >= 4 || attrs[8] == targetX && attrs[9] == targetY) {
            setState((short) 0);
            setNextAction(idleState);
            facing = isRightward(idleState);
            syncFacing();
            // Flag 2048 is cleared once, so spawnCount drops only one time for each flagged actor.
            if (hasFlag(2048)) {
                clearFlag(2048);
                spawnCount--;
            }
        }
    }
}
