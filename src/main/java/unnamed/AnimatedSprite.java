/*
 * Moves and draws a frame-driven actor that updates only while its bounds overlap the view. When
 * visible and bit 0x10 of vitals[28] is clear, each paint both checks for a frame start and
 * applies motion. When that bit is set, state 8 in attrs[3] only checks the frame and any other
 * state only moves. Off screen the flags are reset instead, and either way the base paint runs
 * afterwards.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Actor {
    /**
     * Clears flags 16 and 8 and sets 8192; runs when the actor is off screen and when a new frame
     * starts.
     */
    private void resetState() {
        clearFlag(16);
        clearFlag(8);
        addFlag(8192);
    }

    @Override
    public final void initState() {
        // Sized 29 so indices up to 28 exist: vitals[21..24] hold velocity and acceleration,
        // vitals[27] a frame and vitals[28] bit flags.
        vitals = new short[29];
    }

    @Override
    public final void paint(Graphics g, int tx, int ty) {
        if (GameUtils.rectsOverlap(getBoundsRect(), CGame.viewBounds)) {
            boolean isMoving = (vitals[28] & 0x10) != 0;
            if (!isMoving) {
                onHit();
                onMove();
            } else {
                switch (attrs[3]) {
                    case 8:
                        onHit();
                        break;
                    default:
                        onMove();
                        break;
                }
            }
        } else {
            resetState();
        }
        super.paint(g, tx, ty);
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
    public final void onStateChanged() {
        switch (attrs[3]) {
            case 8:
                // A value of -1 leaves the current frame unchanged.
                if (vitals[27] != -1)
                    super.setFrame(vitals[27]);
                break;
            default:
                super.setFrame(attrs[7]);
                break;
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final boolean think() {
        return true;
    }

    // Applies velocity to position, then acceleration to velocity.
    @Override
    public final void onMove() {
        attrs[8] += vitals[21];
        attrs[9] += vitals[22];
        vitals[21] += vitals[23];
        vitals[22] += vitals[24];
    }

    @Override
    public final void onHit() {
        if (isFrameStart())
            resetState();
    }
}
