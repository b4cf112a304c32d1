/*
 * Actor driven by global CGame state: paint draws its current animation frame unless the game is
 * in state type 12 under mode 8 or 9, and think adjusts attributes by state type before checking
 * hits. latched makes the state-13 grid request succeed at most once until initState clears it.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class HeroActor extends Actor {
    public boolean active;
    private boolean latched;

    public HeroActor() {
        this.active = false;
        this.latched = false;
    }

    public HeroActor(boolean active) {
        this.active = false;
        this.latched = false;
        this.active = active;
    }

    @Override
    public final void initState() {
        this.latched = false;
    }

    @Override
    public final void paint(Graphics g, int cx, int cy) {
        if (12 != CGame.stateTypes[this.attrs[0]] || CGame.mode != 8 && CGame.mode != 9) {
            TileMap map = this.getAnimation();
            if (map != null) {
                // attrs[7] selects the animation and flag 1 mirrors it; the overlay is drawn 50
                // pixels above cy unless flag 8192 is set.
                map.drawFrameSprites(g, this.attrs[7], this.frameState[0], cx, cy, this.hasFlag(1));
                if (!this.hasFlag(8192)) {
                    this.drawOverlay(g, cx, cy - 50);
                }

                if (!this.hasFlag(8) && !this.hasFlag(4)) {
                    this.loadFrame();
                }
            }

        }
    }

    @Override
    public final boolean canAct() {
        return false;
    }

    @Override
    public final void onStateChanged() {
    }

    @Override
    public final boolean think() {
        switch(CGame.stateTypes[this.attrs[0]]) {
            case 13:
                if (!this.latched) {
                    short[] tmp = this.getBoundsRect();
                    short[] bounds = new short[4];
                    System.arraycopy(tmp, 0, bounds, 0, tmp.length);
                    // Works on a fresh four-element copy of the bounds; once blockRect reports
                    // success, later thinks skip the request.
                    if (CGame.grid.blockRect(bounds, (byte)1)) {
                        this.latched = true;
                    }
                }
                break;
            case 16:
                // attrs[7] follows how attrs[15] compares with thresholds[9]: equal gives 1, below
                // gives 2, above gives 0, so 3 against 5 sets 2. It is only written when it
                // differs.
                if (this.attrs[15] == CGame.thresholds[9] && this.attrs[7] != 1) {
                    this.attrs[7] = 1;
                } else if (this.attrs[15] < CGame.thresholds[9] && this.attrs[7] != 2) {
                    this.attrs[7] = 2;
                } else if (this.attrs[15] > CGame.thresholds[9] && this.attrs[7] != 0) {
                    this.attrs[7] = 0;
                }
        }

        this.checkHit();
        return false;
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    @Override
    public final void setNextAction(short next) {
    }

    @Override
    public final void syncFacing() {
    }
}
