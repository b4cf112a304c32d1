/*
 * Runs a timed stage as an actor. restart resets the counters, sets the stage mode and bounds, and
 * tallies the tracked actors. Each active think advances the elapsed time and lets updateTracked
 * fire each tracked actor's condition. checkClear then ends the stage when no tracked goal is left
 * or a time limit passes. A non-special ending starts a countdown in vitals[23] that removes the
 * stage when it reaches zero. Tracked actors are kept as ids and looked up through CGame each
 * time.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class WaveStage extends Actor {
    /**
     * -1 means not ended, 0 means every target is cleared, 1 means the first time limit passed and
     * 2 means the second.
     */
    public byte resultCode;
    public int killCount;
    public long elapsedMs;
    public long stageStart;
    private short trackedCount;
    /**
     * Holds up to 127 ids; track drops any beyond that.
     */
    private short[] trackedIds = new short[0x7f];
    public boolean timedOut = false;
    /**
     * Counts special clears; restart resets it.
     */
    static int clearCount;

    private boolean checkClear() {
        boolean done = false;
        resultCode = -1;
        boolean allClear = false;
        // With nothing tracked, only a time limit can end the stage.
        if (trackedCount != 0) {
            allClear = true;
            int i = 0;
            while (i < trackedCount) {
                Actor a = CGame.getActor(trackedIds[i]);
                // A tracked actor blocks clearing while it exists, lacks flag 8192 and has flag
                // 512, unless it is type 4 with a negative attrs[19].
                if (a != null && !a.hasFlag(8192)
                    && a.hasFlag(512)
                    && (a.attrs[17] != 4 || a.attrs[19] >= 0)) {
                    allClear = false;
                    break;
                }
                i++;
            }
        }
        if (allClear) {
            resultCode = 0;
        } else if (vitals[17] > 0 && elapsedMs - stageStart > vitals[17] * 1000) {
            timedOut = true;
            resultCode = 1;
        } else if (vitals[18] > 0 && elapsedMs - stageStart > vitals[18] * 1000) {
            timedOut = true;
            resultCode = 2;
        }
        if (resultCode != -1) {
            done = true;
        }
        return done;
    }

    @Override
    public final void initState() {
        vitals = new short[39];
        vitals[14] = attrs[15];
        vitals[15] = attrs[16];
        vitals[16] = attrs[17];
        vitals[17] = attrs[18];
        vitals[18] = attrs[19];
        vitals[19] = attrs[20];
        // Converts attrs[21] into a frame count. For example, 3 with tickDelay 50 gives 60.
        vitals[22] = (short) (attrs[21] * 1000 / CGame.tickDelay);
        // Copies attrs[22..33] into vitals[24..35].
        for (int i = 0; i < 12; i++) {
            vitals[i + 24] = attrs[i + 22];
        }
    }

    public final void track(Actor a) {
        short id = a.attrs[1];
        if (trackedCount < 0x7f) {
            trackedIds[trackedCount++] = id;
        }
    }

    @Override
    public final void paint(Graphics g, int x, int y) {
    }

    /**
     * Fires an actor's collision by its type in attrs[17]. Type 1 fires on overlap with the
     * player, type 2 when the referenced actor has flag 8192, type 3 when elapsedMs reaches
     * attrs[18] seconds, and type 4 when the referenced actor's vitals[2]*100/vitals[3] drops
     * below attrs[18]. For type 4, 30 of 120 gives 25, which fires at a threshold of 30. With
     * party set, only type 1 is checked.
     */
    public final void updateTracked(boolean party) {
        for (int i = 0; i < trackedCount; i++) {
            Actor a = CGame.getActor(trackedIds[i]);
            if (a != null && !a.hasFlag(8192) && !a.hasFlag(8) && !a.hasFlag(16)
                    && (!party || a.attrs[17] == 1)) {
                switch (a.attrs[17]) {
                    case 1:
                        if (GameUtils.rectsOverlap(CGame.playerRect, a.getHitBox())) {
                            a.setCollision();
                        }
                        break;
                    case 2:
                        Actor t = CGame.getActor(a.attrs[19]);
                        if (t != null && t.hasFlag(8192)) {
                            a.setCollision();
                        }
                        break;
                    case 3:
                        if (elapsedMs >= a.attrs[18] * 1000) {
                            a.setCollision();
                        }
                        break;
                    case 4:
                        Actor t2 = CGame.getActor(a.attrs[19]);
                        if (t2 != null && t2.vitals[2] * 100 / t2.vitals[3] < a.attrs[18]) {
                            a.setCollision();
                        }
                        break;
                    default:
                }
            }
        }
    }

    @Override
    public final boolean canAct() {
        return false;
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    @Override
    public final boolean think() {
        boolean doneThis = false;
        // Acts only while flag 8 is set and checkHit is false.
        if (hasFlag(8) && !checkHit()) {
            if (isSpecial() && timedOut) {
                CGame.messageVisible = true;
                CGame.messageText = new StringBuffer().append("\u6210\u7ee9\uff1a\u51fb\u6740\u6570").append(killCount).toString();
                CGame.messageTimer = 20;
            }
            elapsedMs += CGame.tickDelay;
            updateTracked(false);
            // During the countdown checkClear is not called. At zero, if vitals[16] is 1, the live
            // tracked enemies enter state 12, and then the stage removes itself.
            if (vitals[23] > 0) {
                vitals[23]--;
                if (vitals[23] == 0) {
                    if (vitals[16] == 1) {
                        for (int i = 0; i < trackedCount; i++) {
                            Actor a = CGame.getActor(trackedIds[i]);
                            if (a != null && !a.hasFlag(8192) && a instanceof Enemy) {
                                a.setState((short) 12);
                            }
                        }
                    }
                    clearCollision();
                    addFlag(8192);
                    doneThis = true;
                }
            } else if (checkClear()) {
                // A special stage cleared by targets returns to the previous state at once and
                // resets the world and missiles, with no countdown.
                if (isSpecial() && resultCode == 0) {
                    clearCount++;
                    CGame.setState(CGame.previousState);
                    TileMap2.updateScaleMode();
                    CGame.world.reset();
                    EntityList.missiles.removeAllElements();
                } else {
                    // The countdown lasts vitals[22] ticks, or at least one, so vitals[22] = 60
                    // removes the stage 60 ticks later.
                    if (vitals[22] <= 0) {
                        vitals[23] = 1;
                    } else {
                        vitals[23] = vitals[22];
                    }
                    addFlag(16384);
                }
            }
        }
        return doneThis;
    }

    /**
     * The length check keeps a short attrs array from being read past its end.
     */
    public final boolean isSpecial() {
        return attrs.length > 34 && attrs[34] == 1;
    }

    public final void restart() {
        clearCount = 0;
        elapsed = 0;
        elapsedMs = 0L;
        stageStart = 0L;
        killCount = 0;
        timedOut = false;
        // Mode 15 when vitals[15] is 1, otherwise mode 14.
        int arenaMode = 15;
        if (vitals[15] != 1) {
            arenaMode = 14;
        }
        CGame.setMode(arenaMode);
        CGame.mode = arenaMode;
        System.arraycopy(getHitBox(), 0, CGame.stageBounds, 0, 4);
        CGame.boundsChanged = true;
        StatTracker.enemyTally = 0;
        StatTracker.flaggedTally = 0;
        StatTracker.singleEnemy = false;
        StatTracker.pendingFlag = false;
        StatTracker.target = vitals[14];
        for (int i = 0; i < trackedCount; i++) {
            Actor a = CGame.getActor(trackedIds[i]);
            // Type-0 targets fire as soon as the stage restarts.
            if (a != null && !a.hasFlag(8192) && a.attrs[17] == 0) {
                a.setCollision();
            }
            // Tallies every tracked id, including actors already flagged 8192.
            StatTracker.tally(a);
        }
        if (StatTracker.enemyTally == 1) {
            StatTracker.singleEnemy = true;
        } else {
            StatTracker.singleEnemy = false;
        }
        // Finally the stage turns on its own collision and becomes CGame.stage.
        setCollision();
        CGame.stage = this;
    }

    @Override
    public final void onStateChanged() {
    }
}
