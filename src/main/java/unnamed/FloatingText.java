/*
 * Shows floating labels, numbers and text next to the player; advance is called once per frame and
 * returns true when the item is done. New items stack below earlier ones through the shared
 * activeCount and first slide up to a common base line. They then either rise for 12 frames and
 * end, or, for kind 3, fly toward a fixed screen point. drawNumber renders digits from
 * CGame.numberImage in 7 px cells.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class FloatingText {

    private int kind;
    private int value;
    private int x;
    private int y;
    /**
     * Number of items still showing: each constructor adds one and each finish in advance removes
     * one. It sets how far below the base line a new item starts.
     */
    private static byte activeCount = 0;
    private static short textStep = 15;
    private static short numberStep = 20;
    /**
     * Horizontal offset of the number from the label's left edge, chosen by kind.
     */
    private static int[] numberOffsets = new int[]{35, 35, 37, 45, 56, 56, 56, 56, 56, 56, 35, 35, 35, 35, 0};
    /**
     * Screen point that kind 3 items fly toward.
     */
    private static short targetX = 200;
    private static short targetY = 23;
    private int velocityX;
    private int velocityY;
    private String text = "";
    private int baseY;
    private int floatSpeed = -5;
    private int ageFrames;
    private int spareState = 0;
    private boolean arrived = false;

    public FloatingText(int kind, String text) {
        this.kind = kind;
        this.text = text;
        this.x = CGame.player.attrs[8] - 25;
        this.baseY = CGame.player.attrs[9] - 55;
        // Example: with two items already active, y starts 30 px below baseY, and advance lifts it
        // 15 px per frame before drawing it.
        this.y = this.baseY + activeCount * textStep;
        ++activeCount;
    }

    public FloatingText(int kind, int value) {
        this.kind = kind;
        this.value = value;
        this.x = CGame.player.attrs[8] - 25;
        this.baseY = CGame.player.attrs[9] - 55;
        this.y = this.baseY + activeCount * numberStep;
        ++activeCount;
    }

    /**
     * Draws value with 7 px digit glyphs. Flags in anchor: 0x1 centers, 0x8 right-aligns, 0x2 raises 5 px,
     * 0x20 raises 10 more. Example: "123" centered on x 100 starts at 100 - 10 = 90.
     */
    public static void drawNumber(final Graphics g, final int value, int x, final int y, final int anchor, final int glyphRow) {
        final String digits = "" + value;
        final int length = digits.length();
        if ((anchor & 0x1) != 0x0) {
            x -= length * 7 / 2;
        }
        int drawX;
        if ((anchor & 0x8) != 0x0) {
            drawX = x - length * 7;
        } else {
            drawX = x;
        }
        int drawY = y;
        if ((anchor & 0x2) != 0x0) {
            drawY = y - 5;
        }
        if ((anchor & 0x20) != 0x0) {
            drawY -= 10;
        }
        final int digitHeight = 10;
        // Each digit is a 7x10 cell; a non-zero glyphRow selects the second row of glyphs
        for (int i = 0; i < length; ++i) {
            g.drawRegion(CGame.numberImage, (digits.charAt(i) - '0') * 7, (glyphRow == 0) ? 0 : digitHeight, 7, digitHeight, 0, drawX + i * 7, drawY, 0);
        }
    }

    public final boolean advance(final Graphics g) {
        boolean finished = false;
        // Items start below the base line and are not drawn until they have been stepped up onto
        // it.
        if (this.y > this.baseY) {
            if (this.kind == 14) {
                this.y -= FloatingText.textStep;
            } else {
                this.y -= FloatingText.numberStep;
            }
        } else {
            if (this.kind != 14) {
                g.drawRegion(CGame.labelImage, 0, this.kind * 13, 56, 13, 0, this.x - CGame.cameraX, this.y - CGame.cameraY, 0);
            }
            if (this.value > 0) {
                // Anchor 20 sets none of the flags drawNumber tests, so the number starts exactly
                // at x; the random glyph row makes it switch between the two digit styles.
                drawNumber(g, this.value, this.x - CGame.cameraX + FloatingText.numberOffsets[this.kind], this.y + 2 - CGame.cameraY, 20, GameUtils.randomInt(10) % 2);
            }
            if (!this.text.equals("")) {
                int textX;
                if (this.kind == 4 || this.kind == 5) {
                    textX = this.x + 58 - CGame.cameraX;
                } else {
                    textX = this.x + 34 - CGame.cameraX;
                }
                GameUtils.drawOutlinedText(g, this.text, textX, this.y - CGame.cameraY + 1, 0, (this.kind == 4) ? 16756217 : 11395071, (this.kind == 4) ? 6030647 : 334940);
            }
            if (this.kind == 3) {
                if (Math.abs(this.x - CGame.cameraX - FloatingText.targetX) >= 5) {
                    // Covers one fifth of the remaining distance per frame, so the item slows as
                    // it nears the target; within 5 px it stops moving on that axis.
                    this.velocityX = (FloatingText.targetX - (this.x - CGame.cameraX)) / 5;
                    this.x += this.velocityX;
                }
                // Arrival is judged on y only: being within 5 px of the target, or above the
                // camera top, ends the item even if x has not arrived.
                if (Math.abs(this.y - CGame.cameraY - FloatingText.targetY) >= 5 && this.y >= CGame.cameraY) {
                    this.velocityY = (FloatingText.targetY - (this.y - CGame.cameraY)) / 5;
                    this.y += this.velocityY;
                } else {
                    this.arrived = true;
                }
                if (this.arrived) {
                    --FloatingText.activeCount;
                    finished = true;
                }
            } else {
                ++this.ageFrames;
                if (this.ageFrames <= 12) {
                    // floatSpeed runs -5, -4, -3, -2 and then stays -1, so over 12 frames the item
                    // rises 5 + 4 + 3 + 2 + 8 = 22 px before ending.
                    this.y += this.floatSpeed;
                    if (this.floatSpeed != -1) {
                        this.floatSpeed++;
                    }
                } else {
                    --FloatingText.activeCount;
                    finished = true;
                }
            }
        }
        return finished;
    }
}
