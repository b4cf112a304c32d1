/*
 * Plays frame animations described by the SceneData tables and draws their frames. setFrame picks
 * an animation, resets frameIndex and frameTimer and fills slots. Each advance call adds 3 to
 * frameTimer and, once the current frame's stored duration is reached, steps frameIndex forward,
 * or backward when flag 2 is set, refreshing slots from that frame's palette values. Reaching
 * either end sets flag 4 and either holds the end frame (flag 8) or wraps around. draw and
 * drawTinted render any given frame as packed sprite parts, optionally mirrored around x.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Animator {
    /**
     * Scratch buffers shared by every Animator: loadPalette overwrites one of them on each call
     * and returns it, so its contents are valid only until the next call of the same kind.
     */
    private static short[] paletteB = new short[4];
    private static short[] paletteA = new short[4];
    public int animId;
    public int frameTimer;
    public int frameIndex;
    private int tickCount;
    private int flags;
    /**
     * Twelve values rebuilt by refreshSlots from the current frame's two palettes; slots 10 and 11
     * hold averages of other entries.
     */
    private short[] slots = new short[12];
    private SceneData map;

    public Animator(SceneData map) {
        this.map = map;
    }

    /**
     * Sets flag bit 4, the end-of-sequence marker that hasFlag(4) reports and setFrame clears.
     */
    private void markDone(int flag) {
        this.flags |= 4;
    }

    private void setSlot(int index, int value) {
        this.slots[index] = (short)value;
    }

    /**
     * Each frame owns a pair of entries in links starting at colStarts[id], and the low 10 bits of
     * the first give a cell index. tileData holds two bytes per cell, the first for kind 1 (nodes)
     * and the second for kind 2 (edges); a byte value times 4 is the start of four shorts.
     * Example: cell 3 with tileData[6] = 5 copies nodes[20..23] into paletteA. Other kinds return
     * null.
     */
    private short[] loadPalette(byte kind, int id, int frame) {
        int paletteIndex = this.map.links[this.map.colStarts[id] + (frame << 1)] & 1023;
        short[] result;
        switch(kind) {
            case 1: {
                int offset = (this.map.tileData[paletteIndex << 1] & 255) << 2;
                System.arraycopy(this.map.nodes, offset, paletteA, 0, 4);
                result = paletteA;
                break;
            }
            case 2: {
                int offset = (this.map.tileData[(paletteIndex << 1) + 1] & 255) << 2;
                System.arraycopy(this.map.edges, offset, paletteB, 0, 4);
                result = paletteB;
                break;
            }
            default:
                result = null;
        }

        return result;
    }

    private void refreshSlots() {
        short[] palA = this.loadPalette((byte)1, this.animId, this.frameIndex);
        short[] palB = this.loadPalette((byte)2, this.animId, this.frameIndex);
        this.setSlot(1, palA[1]);
        this.setSlot(3, palA[3]);
        this.setSlot(5, palB[1]);
        this.setSlot(7, palB[3]);
        // Addition binds tighter than the shift, so this is the average rounded toward negative
        // infinity: 10 and 15 give 12. Slot 10 does the same with entries 0 and 2.
        this.setSlot(11, palA[1] + palA[3] >> 1);
        this.setSlot(0, palA[0]);
        this.setSlot(2, palA[2]);
        this.setSlot(4, palB[0]);
        this.setSlot(6, palB[2]);
        this.setSlot(8, palA[2]);
        this.setSlot(9, palA[0]);
        this.setSlot(10, palA[0] + palA[2] >> 1);
    }

    public final int getKind() {
        return 0;
    }

    public final void advance() {
        if (this.animId >= 0) {
            // Flag 2 clear plays forward; the else branch repeats this logic stepping backward.
            if (!this.hasFlag(2)) {
                if (!this.hasFlag(1)) {
                    // With flag 1 set the timer is frozen and the sequence is marked done instead.
                    this.frameTimer += 3;
                } else {
                    this.markDone(4);
                }

                short colStart = this.map.colStarts[this.animId];

                try {
                    // Bits 10 to 14 of the frame's link entry are its duration in calls;
                    // multiplying by 3 matches the +3 per call, so a duration of 4 holds the frame
                    // until the fourth call brings frameTimer to 12.
                    if (this.frameTimer < (this.map.links[colStart + (this.frameIndex << 1)] >> 10 & 31) * 3) {
                        return;
                    }

                    this.tickCount = 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                this.frameTimer = 0;
                ++this.frameIndex;
                // colData holds the frame count of each animation.
                if (this.frameIndex < this.map.colData[this.animId]) {
                    this.refreshSlots();
                } else {
                    this.markDone(4);
                    // Flag 8 holds the last frame instead of looping; its slots are already
                    // current, so no refresh is needed.
                    if (this.hasFlag(8)) {
                        --this.frameIndex;
                    } else {
                        this.frameIndex = 0;
                        this.refreshSlots();
                    }
                }
            } else {
                if (!this.hasFlag(1)) {
                    this.frameTimer += 3;
                } else {
                    this.markDone(4);
                }

                short colStart = this.map.colStarts[this.animId];

                try {
                    if (this.frameTimer < (this.map.links[colStart + (this.frameIndex << 1)] >> 10 & 31) * 3) {
                        return;
                    }

                    this.tickCount = 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                this.frameTimer = 0;
                --this.frameIndex;
                if (this.frameIndex >= 0) {
                    this.refreshSlots();
                } else {
                    this.markDone(4);
                    // As going forward, flag 8 holds the end frame, here frame 0.
                    if (this.hasFlag(8)) {
                        ++this.frameIndex;
                    } else {
                        // wrap around to the last frame when playing backwards
                        this.frameIndex = this.map.colData[this.animId] - 1;
                        this.refreshSlots();
                    }
                }
            }
        }
    }

    /**
     * Before drawing, each sprite slot is relinked according to activeFlags: high byte 0 uses ids,
     * otherwise subIds[kind - 1]. Each part word packs a sprite index in bits 18 to 27, dx in bits
     * 9 to 17, dy in bits 0 to 8 and a flip code in bits 28 to 30.
     */
    public final void draw(Graphics g, int animIdx, int frame, int x, int y, boolean mirrored, short[] states) {
        short[] mapping = this.map.activeFlags;

        int idx;
        // Relinks every sprite slot before any part is drawn, so the parts below see the current
        // choice from activeFlags.
        for(int i = 0; i < this.map.frameCount; ++i) {
            int kind = mapping[i] >> 8 & 255;
            idx = mapping[i] & 255;
            if (kind == 0) {
                this.map.indexMap[i] = this.map.ids[i];
            } else {
                this.map.indexMap[i] = this.map.subIds[i][kind - 1];
            }

            // linkFrom takes the base sprite ids[i] and the low byte of the activeFlags entry.
            SceneData.sprites[this.map.indexMap[i]].linkFrom(SceneData.sprites[this.map.ids[i]], idx);
        }

        // The frame's cell index, decoded as in loadPalette; flagsData[cell] is its part count and
        // rowStarts[cell] its first word in positions.
        int frameCell = this.map.links[this.map.colStarts[animIdx] + (frame << 1)] & 1023;

        for(int k = 0; k < this.map.flagsData[frameCell]; ++k) {
            int row = this.map.rowStarts[frameCell] + k;
            int rawIdx = this.map.positions[row] >> 18 & 1023;
            int dx = this.map.positions[row] >> 9 & 511;
            int dy = this.map.positions[row] & 511;
            int flip = this.map.positions[row] >> 28 & 7;
            // sign-extend the 9-bit offsets
            if ((dx & 256) != 0) {
                // For example 511 becomes -1 and 300 becomes -212.
                dx |= -512;
            }

            int signedDy = (dy & 256) != 0 ? dy | -512 : dy;
            // offsets packs a sheet id in the high 16 bits and a frame within that sheet in the
            // low 16; parts whose sheet findSprite does not return are skipped.
            int sheetId = this.map.offsets[rawIdx] >> 16 & 65535;
            idx = this.map.offsets[rawIdx] & 65535;
            SpriteSheet sheet = this.map.findSprite(sheetId);
            if (sheet != null) {
                if (mirrored) {
                    // Mirroring swaps flip codes 0 and 4, 2 and 5, and turns 1 into 6 and 3 into
                    // 7. The x offset is negated and shifted by getFrameWidth, or by getFrameHeight
                    // for codes 6 and 7.
                    if (flip == 0) {
                        flip = 4;
                    } else if (flip == 4) {
                        flip = 0;
                    } else if (flip == 2) {
                        flip = 5;
                    } else if (flip == 5) {
                        flip = 2;
                    } else if (flip == 1) {
                        flip = 6;
                    } else if (flip == 3) {
                        flip = 7;
                    }

                    if (flip != 6 && flip != 7) {
                        // Reflects the part about x: dx 10 with a 16-pixel-wide frame gives -26,
                        // so it spans -26 to -10 instead of 10 to 26.
                        dx = -dx - sheet.getFrameWidth(idx);
                    } else {
                        dx = -dx - sheet.getFrameHeight(idx);
                    }
                }

                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                sheet.drawFrame(g, idx, dx + x, y + signedDy, 20, flip);
            }
        }

    }

    /**
     * Same decoding and mirroring as draw, but each part goes through drawFrameCached with the
     * tint and sheet id.
     */
    public final void drawTinted(Graphics g, int animIdx, int frame, int x, int y, boolean mirrored, short[] states, byte tint) {
        short[] mapping = this.map.activeFlags;

        int j;
        for(j = 0; j < this.map.frameCount; ++j) {
            int kind = mapping[j] >> 8 & 255;
            int idx = mapping[j] & 255;
            if (kind == 0) {
                this.map.indexMap[j] = this.map.ids[j];
            } else {
                this.map.indexMap[j] = this.map.subIds[j][kind - 1];
            }

            SceneData.sprites[this.map.indexMap[j]].linkFrom(SceneData.sprites[this.map.ids[j]], idx);
        }

        j = this.map.links[this.map.colStarts[animIdx] + (frame << 1)] & 1023;

        for(int k = 0; k < this.map.flagsData[j]; ++k) {
            int row = this.map.rowStarts[j] + k;
            int rawIdx = this.map.positions[row] >> 18 & 1023;
            int dx = this.map.positions[row] >> 9 & 511;
            int dy = this.map.positions[row] & 511;
            int flip = this.map.positions[row] >> 28 & 7;
            // sign-extend the 9-bit offsets
            if ((dx & 256) != 0) {
                dx |= -512;
            }

            int signedDy = (dy & 256) != 0 ? dy | -512 : dy;
            int sheetId = this.map.offsets[rawIdx] >> 16 & 65535;
            int writeIndex = 65535 & this.map.offsets[rawIdx];
            SpriteSheet sheet = this.map.findSprite(sheetId);
            if (sheet != null) {
                if (mirrored) {
                    if (flip == 0) {
                        flip = 4;
                    } else if (flip == 4) {
                        flip = 0;
                    } else if (flip == 2) {
                        flip = 5;
                    } else if (flip == 5) {
                        flip = 2;
                    } else if (flip == 1) {
                        flip = 6;
                    } else if (flip == 3) {
                        flip = 7;
                    }

                    if (flip != 6 && flip != 7) {
                        dx = -dx - sheet.getFrameWidth(writeIndex);
                    } else {
                        dx = -dx - sheet.getFrameHeight(writeIndex);
                    }
                }

                sheet.drawFrameCached(g, writeIndex, dx + x, y + signedDy, 20, flip, tint, sheetId);
            }
        }

    }

    /**
     * True only when every bit of mask is set, so a mask of 0 always returns true.
     */
    public final boolean hasFlag(int mask) {
        return (this.flags & mask) == mask;
    }

    /**
     * Returns false and changes nothing for a negative id; otherwise restarts the animation and
     * fills slots so they are valid before the first advance.
     */
    public final boolean setFrame(int id) {
        boolean started = false;
        if (id >= 0) {
            this.animId = id;
            if (this.hasFlag(2)) {
                // Backward playback starts at the last frame.
                this.frameIndex = this.map.colData[this.animId] - 1;
            } else {
                this.frameIndex = 0;
            }

            if (this.hasFlag(1)) {
                // With flag 1 the timer starts at -1 and advance does not increase it.
                this.frameTimer = -1;
            } else {
                this.frameTimer = 0;
            }

            // -5 is ~4, clearing only the end-of-sequence bit.
            this.flags &= -5;
            this.refreshSlots();
            started = true;
        }

        return started;
    }
}
