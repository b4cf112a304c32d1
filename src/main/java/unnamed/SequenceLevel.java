/*
 * Runs a step-by-step key-input challenge. initState reads the flags, the step count and one
 * triple per step from attrs. enter builds the first expected key sequence from a text. onKey
 * matches each key press against that sequence and moves to the next step when it is complete.
 * paint shows the current step's prompt, icon and effect, and after the last step the success text
 * and final effect, then calls resetLevel. stepIndex, sequencePos, idleTicks and finished are
 * shared between onKey and paint.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

/**
 * 按键序列关卡 - 每个步骤显示提示文本, 玩家需依次输入该步骤的按键序列
 */
public final class SequenceLevel extends Actor {
    /**
     * enter replaces this with the actor it is given.
     */
    public static SequenceLevel instance = new SequenceLevel();
    /**
     * Set by the first enter so the sequence is built once; resetLevel clears it so a later enter
     * builds again.
     */
    public static boolean built;

    private int[] sequence;       // 当前步骤的按键序列
    private short[] stepData;     // 步骤数据 [提示文本索引, 序列文本索引, 图标索引]
    private short successTextIndex;
    private byte iconStepCount;
    private short stepCount;
    private int stepIndex = 0;
    /**
     * Position in sequence of the next expected key.
     */
    private int sequencePos;
    /**
     * Counts key presses while the text is hidden, and paint calls after the finish while the text
     * is shown.
     */
    private int idleTicks;
    private boolean finished;
    /**
     * When true, a wrong key makes onKey return false.
     */
    private boolean strict;
    public boolean showingText;
    private ImageEffect[] effects;

    private static int blinkColor = 3143407;
    private static int blinkTick = 0;
    private static TileMap icon = null;
    private static short[] iconOffsets = new short[7];

    /**
     * Turns each character of the step's sequence text into a key code, so "28a" gives {50, 56,
     * 6}, matching the codes onKey produces.
     */
    private void buildSequence() {
        int len = CGame.texts[stepData[stepIndex * 3 + 1]].length();
        int[] arr = new int[len];
        for (int i = 0; i < len; i++) {
            arr[i] = CGame.texts[stepData[stepIndex * 3 + 1]].charAt(i);
            if (arr[i] == 97) arr[i] = 6;   // 'a' -> 6
            if (arr[i] == 98) arr[i] = 7;   // 'b' -> 7
        }
        sequence = arr;
    }

    /**
     * Sets flag 8192, which WaveStage checks to skip an actor, clears flag 8 and drops the effect
     * references.
     */
    private void resetLevel() {
        built = false;
        addFlag(8192);
        clearFlag(8);
        int n = effects.length;
        while (--n > 0) {
            if (effects[n] != null) effects[n] = null;
        }
        effects = null;
    }

    @Override
    public final void initState() {
        // attrs layout: 15 is show-text, 16 is strict, 17 is the step count, 18 is the success
        // text, and from 19 come three entries per step.
        strict = attrs[16] == 1;
        showingText = attrs[15] == 1;
        stepCount = attrs[17];
        // A step with an icon puts its effect into the slot of its step. The array holds one slot
        // more than there are steps.
        effects = new ImageEffect[stepCount + 1];
        successTextIndex = attrs[18];
        stepData = new short[stepCount * 3];
        // Step i reads attrs[19+3i] to attrs[21+3i], so step 1 takes attrs[22], attrs[23] and
        // attrs[24].
        for (int i = 0; i < stepCount; i++) {
            stepData[i * 3 + 0] = attrs[i * 3 + 19];
            stepData[i * 3 + 1] = attrs[i * 3 + 20];
            stepData[i * 3 + 2] = attrs[i * 3 + 21];
            // Only a positive icon index gets an effect, while paint draws an icon frame for any
            // index other than -1.
            if (stepData[i * 3 + 2] > 0) {
                for (int k = i; k < effects.length; k++) {
                    if (effects[k] == null) {
                        effects[k] = new ImageEffect(CGame.effectSprites, stepData[i * 3 + 2], 200, 120, 0, 0, false, -1, 100);
                        break;
                    }
                }
                iconStepCount++;
            }
        }
    }

    public final void enter(Actor prev) {
        instance = (SequenceLevel) prev;
        if (!built) {
            built = true;
            buildSequence();
        }
    }

    public final void paint(Graphics g) {
        if (showingText) {
            // The text band sits at y 30 in game state 17 and at y 200 otherwise.
            int textY = (CGame.gameState == 17) ? 30 : 200;
            // blinkTick is tested before the increment, so the colour flips on every seventh call.
            if (blinkTick++ > 5) {
                blinkTick = 0;
                blinkColor = (blinkColor == 3143407) ? -1 : 3143407;
            }
            GameUtils.fillQuad(g, 0, textY, 400, 22, 0xAC000000);
            StringBuffer sb = new StringBuffer();
            if (finished) {
                // After the finish, the success text shows for ten more calls, then showingText
                // turns false and the else branch runs.
                if (++idleTicks > 10) {
                    showingText = false;
                } else {
                    TextRenderer.drawText(g, sb.append(CGame.texts[successTextIndex]).toString(), 200, textY + 5, 0x11, blinkColor);
                }
            } else {
                TextRenderer.drawText(g, sb.append(CGame.texts[stepData[stepIndex * 3 + 0]]).toString(), 200, textY + 5, 0x11, blinkColor);
                if (stepData[stepIndex * 3 + 2] != -1) {
                    (icon = CGame.tileMaps[9]).drawFrame(g, stepData[stepIndex * 3 + 2] + 102, iconOffsets[0], 200, 120, false);
                    icon.advanceCursor((short) 0, iconOffsets);
                }
                icon = null;
                if (effects[iconStepCount] != null) {
                    effects[iconStepCount].draw(g, 100, 1, 100);
                }
            }
        } else {
            // Once finished, the code waits for the final effect to go idle before calling
            // resetLevel; with no such effect it resets at once.
            if (finished) {
                if (effects[iconStepCount] != null) {
                    effects[iconStepCount].draw(g, 200, 120, 100);
                    if (effects[iconStepCount].isIdle()) {
                        resetLevel();
                    }
                } else {
                    resetLevel();
                }
            } else {
                if (effects[stepIndex] != null) {
                    effects[stepIndex].draw(g, 200, 70, 100);
                }
            }
        }
    }

    @Override
    public final boolean canAct() { return false; }

    @Override
    public final byte[][] getFrameData() { return null; }

    /**
     * Returns true while finished. Direction codes 1 to 5 become the digit characters that
     * buildSequence yields.
     */
    public final boolean onKey(int key) {
        if (finished) {
            return true;
        }
        switch (key) {
            case 1: key = 50;  // '2'
                break;
            case 2: key = 56;  // '8'
                break;
            case 3: key = 52;  // '4'
                break;
            case 4: key = 54;  // '6'
                break;
            case 5: key = 53;  // '5'
                break;
        }
        // With the text hidden, every sixth key press sends sequencePos back to 0 before the
        // comparison, so the sixth key is checked against sequence[0].
        if (!showingText) {
            idleTicks++;
            if (idleTicks >= 6) {
                idleTicks = 0;
                sequencePos = 0;
            }
        }
        // A wrong key in non-strict mode leaves sequencePos where it is. Completing the sequence
        // builds the next step's sequence, or sets finished after the last step.
        if (key == sequence[sequencePos]) {
            sequencePos++;
            if (sequencePos == sequence.length) {
                sequencePos = 0;
                stepIndex++;
                if (stepIndex >= stepCount) {
                    finished = true;
                } else {
                    buildSequence();
                }
            }
        } else {
            if (strict) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onStateChanged() {}
}
