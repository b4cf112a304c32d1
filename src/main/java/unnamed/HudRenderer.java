package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

/**
 * HudRenderer — HUD & overlay layer.
 *
 * Manages:
 *   - message bar
 *   - score / number display (scoreSheet / numberSheet)
 *   - panel sliding (slot 9)
 *   - bouncing slot animations (slots 5 and 12)
 *
 * Private fields hold per-animation physics state (position, velocity,
 * acceleration, reset flag). Only accessed from its own static methods.
 */
public final class HudRenderer {

    /* ---- shared slot animation state ---- */
    private static int animX = 0,  animY = 0;      // current draw position
    private static int targetX = 0, targetY = 0;    // target position
    private static int velX = 0,  velY = 0;         // velocity (per tick)
    private static int accelX = 10, accelY = 10;    // acceleration
    /**
     * The anim* fields and resetPending are shared by animateSprite and animateValue, so only one
     * of the two may be in progress at a time. resetPending true means the next call
     * reinitialises.
     */
    private static boolean resetPending = true;      // needs initialisation

    /* ---- panel state ---- */
    private static int panelX = 0, panelY = 0;
    private static int panelVelX = 0, panelMode = 0, panelOffset = 0;
    private static int panelVelY = 0;
    private static int panelAccelX = 10, panelAccelY = 10;
    private static boolean panelReset = true;       // needs initialisation

    /* ---------------------------------------------------------------- */
    /*  Message bar                                                       */
    /* ---------------------------------------------------------------- */

    public static void drawMessageBar(final Graphics graphics, final String text) {
        // The bar is skipped only when there is no save stream and the text starts with the fixed
        // prefix.
        if (CGame.player != null || !text.startsWith("\u4f60\u5df2\u83b7\u5f97")) {
            // The bar covers y 100 to 140 across 400 px, edged by two-pixel lines at top and
            // bottom. Text wraps into a 320 x 38 box inset 40 px.
            GameUtils.fillQuad(graphics, 0, 100, 400, 40, 0xAC000000);
            graphics.setColor(0x92E3FF);
            graphics.drawLine(0, 100, 400, 100);
            graphics.drawLine(0, 101, 400, 101);
            graphics.drawLine(0, 139, 400, 139);
            graphics.drawLine(0, 140, 400, 140);
            StoryScreen.drawWrappedText(graphics, text, 40, 101, 320, 38, 3, 2, 0xE83038, 0xffffffff);
        }
    }

    /* ---------------------------------------------------------------- */
    /*  drawNumberText — number display via numberSheet                   */
    /* ---------------------------------------------------------------- */

    public static void drawNumberText(final Graphics graphics,
                                      final String numberStr,
                                      int drawX, int drawY,
                                      final int align) {
        // cellW only feeds alignment, while drawing uses fixed 13 px cells and a 13 px advance.
        // Centring and right alignment line up only when the sheet is 208 px wide (16 x 13).
        final int sheetW = CGame.numberSheet.getWidth();
        final int sheetH = CGame.numberSheet.getHeight();
        final int cellW  = sheetW / 16;         // 16 glyphs in the sheet
        final int charCount = numberStr.length();

        /* compute starting x based on horizontal alignment */
        int startX;
        if ((align & 1) != 0)       startX = drawX - (charCount * cellW) / 2;
        else                        startX = drawX;
        // Checked after HCENTER, so RIGHT wins when both bits are set.
        if ((align & 8) != 0)       startX = drawX - cellW * charCount;

        /* compute starting y based on vertical alignment */
        int startY;
        // Vertical offsets are added, so VCENTER and BOTTOM move the text down by half or all of
        // the sheet height.
        if ((align & 2) != 0)       startY = drawY + sheetH / 2;
        else                        startY = drawY;
        if ((align & 32) != 0)      startY = drawY + sheetH;

        /* draw each character */
        for (int ci = 0; ci < charCount; ++ci) {
            int glyphIdx;
            // Sheet order: digits 0 to 9, then 10 '/', 11 '+', 12 '-', 13 '*' and 15 ':'. A space
            // advances without drawing, and any other char is skipped with no advance.
            if (numberStr.charAt(ci) < '0' || numberStr.charAt(ci) > '9') {
                switch (numberStr.charAt(ci)) {
                    case '+': glyphIdx = 11; break;
                    case '-': glyphIdx = 12; break;
                    case '*': glyphIdx = 13; break;
                    case '/': glyphIdx = 10; break;
                    case ':': glyphIdx = 15; break;
                    case ' ': startX += 13; continue;
                    default:  continue;
                }
            } else {
                glyphIdx = numberStr.charAt(ci) - '0';
            }
            // Anchor 20 is TOP | LEFT, so startX and startY are the cell's top-left corner.
            graphics.drawRegion(CGame.numberSheet, glyphIdx * 13, 0, 13, sheetH, 0, startX, startY, 20);
            startX += 13;  // fixed 13px advance
        }
    }

    /* ---------------------------------------------------------------- */
    /*  isTouched — hit-test a slot rectangle                             */
    /* ---------------------------------------------------------------- */

    public static boolean isTouched(final int formId, final int slotId,
                                   final int px, final int py) {
        // The slot rect is {x, y, width, height} in form space, and subtracting the form offset
        // moves it to screen space. Example: {50, 30, 100, 20} with offset (10, 0) spans x 40 to
        // 140 and y 30 to 50.
        final short[] slotRect = UiFormRenderer.getSlotRect(formId, slotId);
        final int left = slotRect[0] - UiFormRenderer.originX;
        final int top = slotRect[1] - UiFormRenderer.originY;
        final int right = slotRect[2] + slotRect[0] - UiFormRenderer.originX;
        final short height = slotRect[3];
        final int bottom = slotRect[1] + height - UiFormRenderer.originY;
        return GameUtils.isInsideRange(px, py, left, top, right, bottom);
    }

    /* ---------------------------------------------------------------- */
    /*  slideInPanel — slide the panel (slot 9) vertically                */
    /* ---------------------------------------------------------------- */
    /*
     * Returns true when animation is complete.
     *
     * Physics: panelY moves toward 0 with accelerating velocity and
     * bounces back with a fixed impulse. Reset after completion.
     */
    public static boolean slideInPanel(final Graphics graphics,
                                       final int x, final int y,
                                       final int width, final int height,
                                       final int anchor, final int style) {
        boolean done = false;
        final short[] slotRect = UiFormRenderer.getSlotRect(9, 1);
        // On the first call after a finish, the panel starts height / 2 - 400 from its rest offset
        // of 0 and falls with acceleration 11.
        if (panelReset) {
            panelX = slotRect[2] / 2 - 240;
            panelY = slotRect[3] / 2 - 400;  // start above visible area
            panelVelX = 0;
            panelMode = 0;
            panelReset = false;
            panelOffset = 0;
            panelAccelX = 0;
            panelVelY = 0;
            panelAccelY = 11;
        }
        // Drawn before the step, so each frame shows the previous position.
        Camera.paintLayerAt(graphics, 9, 0, panelY);

        /* physics while not at rest */
        if (panelY != 0) {
            // Position takes the old velocity before acceleration is added.
            panelY += panelVelY;
            panelVelY += panelAccelY;                // gravity acceleration
            // Plays the landing sound on the tick when the next step would reach 0 or beyond.
            if (panelY + panelVelY >= 0)             // about to hit bottom
                CGame.playSound(3, 400);
            // Past 0, the panel snaps to 0 only when the overshoot is smaller than the new
            // velocity, and it always bounces back at 12 px per tick. Completion needs panelY
            // exactly 0. The call that sees this sets panelReset, so the next call starts over.
            if (panelY > 0) {                        // overshoot — fix and bounce
                if (panelY < panelVelY) panelY = 0;
                panelVelY = -12;                     // bounce impulse
            }
        } else {
            panelReset = true;                       // ready for next animation
            done = true;
        }
        return done;
    }

    /* ---------------------------------------------------------------- */
    /*  animateSprite — bounce slot 5 into place                          */
    /* ---------------------------------------------------------------- */
    /*
     * Returns true when animation completes (then resetPending is set
     * so it will reinitialise next call).
     */
    public static boolean animateSprite(final Graphics graphics,
                                        final int formId, final int slotId,
                                        final int x, final int y,
                                        final int width, final int height,
                                        final int startAccelX, final int startAccelY,
                                        final boolean freeMove, final boolean bounceSound) {
        boolean done = false;
        // Always reads form 5. formId, x, y, width and height are not used.
        final short[] slotRect = UiFormRenderer.getSlotRect(5, slotId);
        if (resetPending) {
            /* initialise — start at 0 and accelerate toward the slot centre */
            resetPending = false;
            targetX = slotRect[0] + slotRect[2] / 2;      // target center horizontally
            targetY = slotRect[1] + slotRect[3] / 2 - 20;
            animX = 0;
            animY = 0;
            // An axis with zero acceleration starts on its target and never moves.
            if (startAccelX == 0) animX = targetX;  // zero accel = stay put
            if (startAccelY == 0) animY = targetY;
            velX = 0;
            velY = 0;
            accelX = startAccelX;
            accelY = startAccelY;
        }
        // Drawn as an offset from the slot's own position, so the offset reaches 0 at rest.
        UiFormRenderer.drawSlotAt(graphics, 5, slotId, animX - targetX, animY - targetY);

        /* X physics; without freeMove an overshooting step clamps to the target */
        if (animX != targetX) {
            // && binds tighter than ||. Without freeMove, a step that would pass the target lands
            // on it instead.
            if (!freeMove && (velX > 0 && animX + velX > targetX || velX < 0 && animX + velX < targetX))
                animX = targetX;
            else { animX += velX; velX += accelX; }

            // Within 4 px counts as arrived.
            if (Math.abs(animX - targetX) < 5) animX = targetX;  // snap to target

            // On a bounce, the position is mirrored about the target and the velocity is reversed
            // and cut to a third (a fifth on Y). Acceleration is halved plus 2, using integer
            // division. Example: velX 30 and accelX 10 become velX -10 and accelX 7.
            if (velX > 0 && animX > targetX && accelX > 0) {     // bounce off the right
                if (bounceSound) CGame.playSound(3, 400);
                animX = targetX - (animX - targetX);
                velX = -velX / 3;
                accelX = accelX / 2 + 2;
            } else if (velX < 0 && animX < targetX && accelX < 0) { // bounce off the left
                if (bounceSound) CGame.playSound(3, 400);
                animX = targetX - (animX - targetX);
                velX = -velX / 3;
                accelX = accelX / 2 + 2;
            }
        }

        /* Y physics — same structure */
        if (animY != targetY) {
            if (!freeMove && (velY > 0 && animY + velY > targetY || velY < 0 && animY + velY < targetY))
                animY = targetY;
            else { animY += velY; velY += accelY; }

            if (Math.abs(animY - targetY) < 5) animY = targetY;
            if (velY > 0 && animY > targetY && accelY > 0) {
                if (bounceSound) CGame.playSound(3, 400);
                animY = targetY - (animY - targetY);
                velY = -velY / 5;
                accelY = accelY / 2 + 2;
            } else if (velY < 0 && animY < targetY && accelY < 0) {
                if (bounceSound) CGame.playSound(3, 400);
                animY = targetY - (animY - targetY);
                velY = -velY / 5;
                accelY = accelY / 2 + 2;
            }
        }
        // Done only when both axes sit exactly on target. resetPending is then set so the next
        // call starts a new animation.
        if (animX == targetX && animY == targetY) {
            resetPending = true;
            done = true;
        }
        return done;
    }

    /* ---------------------------------------------------------------- */
    /*  animateValue — slot 12 slides in from x=200 at y=0                */
    /* ---------------------------------------------------------------- */
    /*
     * Returns true when slide-in is complete.
     */
    public static boolean animateValue(final Graphics graphics,
                                       final int formId, final int slotId,
                                       final int x, final int y,
                                       final int destX, final int width,
                                       final int height, final int anchor,
                                       final int color, final int style,
                                       final boolean loop,
                                       final boolean sound) {
        boolean done = false;
        // Starts at x = 200 with acceleration -5 and moves toward destX. Y starts on its target
        // and stays there. Unlike animateSprite, the slot is drawn at absolute animX.
        if (resetPending) {
            resetPending = false;
            targetX = destX;
            targetY = 0;
            animX = 200;   // start to the right of the target
            animY = 0;
            animY = targetY;
            velX = 0;  velY = 0;
            accelX = -5;  accelY = 0;  // accelerate leftward
        }

        /* draw slot at current position */
        UiFormRenderer.drawSlotAt(graphics, 12, slotId, animX, animY);

        /* X physics — accelerate leftward to target then bounce */
        if (animX != targetX) {
            // Always clamps, so the step that would pass destX lands on it. Heading from 200 to
            // destX 0, the positions run 200, 195, 185, 170 and so on until the clamp.
            if (velX > 0 && animX + velX > targetX || velX < 0 && animX + velX < targetX)
                animX = targetX;
            else { animX += velX; velX += accelX; }
            if (Math.abs(animX - targetX) < 5) animX = targetX;
            if (velX > 0 && animX > targetX && accelX > 0) {
                animX = targetX - (animX - targetX);
                velX = -velX / 3;
                accelX = accelX / 2 + 2;
            } else if (velX < 0 && animX < targetX && accelX < 0) {
                animX = targetX + (animX - targetX);
                velX = -velX / 3;
                accelX = accelX / 2 + 2;
            }
        }

        /* Y physics — same */
        if (animY != targetY) {
            if ((velY > 0 && animY + velY > targetY) || (velY < 0 && animY + velY < targetY))
                animY = targetY;
            else { animY += velY; velY += accelY; }
            if (Math.abs(animY - targetY) < 5) animY = targetY;
            if (velY > 0 && animY > targetY && accelY > 0) {
                animY = targetY - (animY - targetY);
                velY = -velY / 5;
                accelY = accelY / 2 + 2;
            } else if (velY < 0 && animY < targetY && accelY < 0) {
                animY = targetY + (animY - targetY);
                velY = -velY / 5;
                accelY = accelY / 2 + 2;
            }
        }
        if (animX == targetX && animY == targetY) {
            resetPending = true;
            done = true;
        }
        return done;
    }

    /* ---------------------------------------------------------------- */
    /*  drawScoreText — score display via scoreSheet                      */
    /* ---------------------------------------------------------------- */
    /*
     * scoreSheet layout:
     *   digits 0-9:     x = glyphIdx << 4,  w = 16   (16px cells)
     *   ' ':             start=212, w=18
     *   '+':             start=160, w=17
     *   '-':             start=180, w=19
     *   '*':             start=196, w=18
     *   '/':             start=244, w=18
     *   ':':             start=233, w=10
     *
     * Symbol glyphs have individual widths, advances and a small x-offset.
     */
    public static void drawScoreText(final Graphics graphics,
                                     final String scoreStr,
                                     int posX, int posY,
                                     final int align) {
        // Digits are drawn 16 px wide but advance only 10, so neighbouring digits overlap by 6 px.
        // Alignment assumes 10 px per char, although symbols advance 12 to 25.
        final int sheetH = CGame.scoreSheet.getHeight();
        final int charCount = scoreStr.length();

        /* horizontal alignment */
        int startX;
        if ((align & 1) != 0)       startX = posX - charCount * 10 / 2;
        else                        startX = posX;
        if ((align & 8) != 0)       startX = posX - charCount * 10;

        /* vertical alignment */
        int startY;
        if ((align & 2) != 0)       startY = posY + sheetH / 2;
        else                        startY = posY;
        if ((align & 32) != 0)      startY = posY + sheetH;

        for (int ci = 0; ci < charCount; ++ci) {
            // Chars that are neither digits nor listed symbols draw nothing and do not advance.
            // Unlike in drawNumberText, a space draws its own glyph here.
            if (scoreStr.charAt(ci) >= '0' && scoreStr.charAt(ci) <= '9') {
                /* digit: uniform 16px cells */
                final int digit = scoreStr.charAt(ci) - '0';
                graphics.drawRegion(CGame.scoreSheet, digit << 4, 0, 16, sheetH, 0,
                                    startX, startY, 20);
                startX += 10;  // 10px fixed advance for score numbers
            } else {
                /* symbol glyph: individual sizing with x-offset */
                switch (scoreStr.charAt(ci)) {
                    case '+':
                        graphics.drawRegion(CGame.scoreSheet, 160, 0, 17, sheetH, 0, startX + 5, startY, 20);
                        startX += 25;   // wider spacing for symbols
                        break;
                    case '-':
                        graphics.drawRegion(CGame.scoreSheet, 180, 0, 19, sheetH, 0, startX + 5, startY, 20);
                        startX += 23;
                        break;
                    case '*':
                        graphics.drawRegion(CGame.scoreSheet, 196, 0, 18, sheetH, 0, startX + 5, startY, 20);
                        startX += 25;
                        break;
                    case ' ':
                        graphics.drawRegion(CGame.scoreSheet, 212, 0, 18, sheetH, 0, startX + 5, startY, 20);
                        startX += 25;
                        break;
                    case '/':
                        graphics.drawRegion(CGame.scoreSheet, 244, 0, 18, sheetH, 0, startX + 4, startY, 20);
                        startX += 20;
                        break;
                    case ':':
                        graphics.drawRegion(CGame.scoreSheet, 233, 0, 10, sheetH, 0, startX + 4, startY, 20);
                        startX += 12;
                        break;
                }
            }
        }
    }
}
