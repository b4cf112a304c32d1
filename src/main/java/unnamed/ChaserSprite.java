/*
 * Runs a state machine kept in attrs[3]. In state 1 the sprite is thrown on an arc, with a random
 * launch speed and sideways drift chosen in onStateChanged, and it lands at its starting height in
 * idle state 0. In state 4 it homes on a point above the player; once within 10 pixels it passes
 * its countdown to the hero as rage through update, which ends in state 3. State 2 flickers while
 * onHit counts elapsed ticks, and state 3 is never painted.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class ChaserSprite extends Missile
{
    private int velocityX;
    private int accel;
    private int limitY;
    private int countdown = 0;
    private int driftX = 2;

    public ChaserSprite()
    {
    }

    // Initialize vitals
    @Override
    public final void initState()
    {
        // Allocates a fresh 15-entry vitals array on every call and sets attrs[3] to 0 directly,
        // so the sprite starts idle and visible without going through setState.
        vitals = new short[15];
        vitals[14] = 0;
        resetDelay((short)0);
        attrs[3] = 0;
        countdown = 0;
    }

    // Set countdown timer (the argument is ignored)
    public final void setCountdown(int value)
    {
        // update hands this value to addRage, so a set countdown yields 10 rage, or 20 while the
        // doubling counter is active.
        countdown = 10;
    }

    // Update (hero collision)
    @Override
    public final void update(SaveStream hero)
    {
        // Damage is doubled while GiftCounter.counts[5] is 1.
        if (GiftCounter.counts[5] == 1)
        {
            hero.addRage(countdown << 1);
        }
        else
        {
            hero.addRage(countdown);
        }

        // After the rage is applied the sprite clears flags 16 and 8, sets flag 8192 and moves to
        // state 3, which paint does not draw.
        CGame.tickCount = 0;
        clearFlag(16);
        clearFlag(8);
        addFlag(8192);
        setState((short)3);
    }

    // Paint depending on state
    @Override
    public final void paint(Graphics g, int camX, int camY)
    {
        switch (attrs[3])
        {
            case 0:
                super.paint(g, camX, camY);
                break;
            case 1:
                super.paint(g, camX, camY);
                break;
            case 2:
                // Flicker: drawn only on ticks where elapsed is a multiple of 3, while onHit keeps
                // advancing elapsed in state 2.
                if ((elapsed % 3) == 0)
                {
                    super.paint(g, camX, camY);
                }
                break;
            case 4:
                super.paint(g, camX, camY);
                break;
            default:
                break;
        }
    }

    // Set position
    @Override
    public final void setPosition(short x, short y)
    {
        super.setPosition(x, y);
    }

    // onStateChanged
    @Override
    public final void onStateChanged()
    {
        // Animation reset for descent state
        if (attrs[3] == 1)
        {
            age = 0;
            // For example, roll 4 gives velocityX -14. With accel 2 the y steps are -14, -12, ...
            // -2, 0, +2, so the sprite climbs 56 pixels and comes back down to limitY, the height
            // it started from.
            int roll = GameUtils.randomInt(9);
            // velocityX grows by accel each tick, so the sprite rises and then falls. driftX flips
            // sign when roll is 4 or less.
            velocityX = roll - 18;
            accel = 2;
            int drift = GameUtils.randomInt(5);
            if (roll <= 4)
                drift = 0 - drift;
            driftX = drift;
            if (velocityX != 0)
            {
                limitY = attrs[9];
            }
        }
        // State 3 keeps its current frame; every other state restarts at frame 0.
        if (3 != attrs[3])
        {
            setFrame((short)0);
        }
    }

    // Think
    @Override
    public final boolean think()
    {
        int speedY = 10;

        switch (attrs[3])
        {
            case 0:
                break;
            case 1:
                // Movement is skipped for any tick that would push y below 0, so the sprite stalls
                // at the top instead of leaving the map.
                if ((attrs[9] + velocityX) >= 0)
                {
                    attrs[8] -= driftX;
                    attrs[9] += velocityX;
                    velocityX += accel;
                }

                // Landing: once y is back at or past limitY it is snapped to limitY and the sprite
                // goes idle in state 0.
                if (attrs[9] >= limitY)
                {
                    attrs[9] = (short)limitY;
                    setState((short)0);
                }
                break;
            case 2:
                onHit();
                break;
            case 4:
                // Seek hero
                int targetX = CGame.player.attrs[8];
                // Aims 40 pixels above the hero. A distance over 80 moves one eighth of it, under
                // 10 stops, otherwise a fixed 10; e.g. deltaX 200 gives 25, deltaX 50 gives 10,
                // deltaX -5 gives 0. speedY keeps its default 10 for deltaY from 10 to 80.
                int targetY = CGame.player.attrs[9] - 40;
                int deltaX = targetX - attrs[8];
                int deltaY = targetY - attrs[9];
                int stepX;

                if (Math.abs(deltaX) > 80)
                    stepX = deltaX / 8;
                else if (Math.abs(deltaX) < 10)
                    stepX = 0;
                else if (deltaX > 0)
                    stepX = 10;
                else
                    stepX = -10;

                if (Math.abs(deltaY) > 80)
                    speedY = deltaY / 8;
                else if (Math.abs(deltaY) < 10)
                    speedY = 0;
                else if (deltaY <= 0)
                    speedY = -10;


                short px = attrs[8];
                short py = attrs[9];
                // A 20 by 20 box around the target, as left, top, right, bottom; reaching it
                // applies update to the hero instead of moving this tick.
                short[] list = new short[4];
                list[0] = (short)(targetX - 10);
                list[1] = (short)(targetY - 10);
                list[2] = (short)(targetX + 10);
                list[3] = (short)(targetY + 10);

                if (GameUtils.isInsideRect(px, py, list))
                {
                    update(CGame.player);
                }
                else
                {
                    attrs[8] += stepX;
                    attrs[9] += speedY;
                }
                break;
        }
        return false;
    }

    // onHit
    @Override
    public final void onHit()
    {
        // elapsed is compared before it is incremented, so the flags change on the first frame
        // start from the 12th call on, the call that sees elapsed 11.
        if (elapsed++ > 10 && isFrameStart())
        {
            clearFlag(16);
            clearFlag(8);
            addFlag(8192);
        }
    }
}
