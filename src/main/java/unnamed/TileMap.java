/*
 * Holds one animated figure's layout, read from a stream by load, and draws its frames from sprite
 * sheets shared by every instance. Each sprite type owns a run of frames in frameData, two shorts
 * per frame: the first holds a cell index in bits 0-9 and a tick duration in bits 10-14, the
 * second holds four flag nibbles. A cell lists packed tile references that point through rawRefs
 * to a sheet id and a tile. Groups let a state word switch which sheet a sheet id resolves to, and
 * a two-short cursor of frame and tick tracks playback.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import lt.resource.GRAS;

public final class TileMap {
    /**
     * Shared by every instance and indexed by sheet id; setTiles must supply it before any drawing
     * or findTile call.
     */
    private static SpriteSheet[] sheets;
    /**
     * Single four-short buffers reused by getPalette, so each call overwrites the array an earlier
     * call returned.
     */
    private static short[] paletteBufB = new short[4];
    private static short[] paletteBufA = new short[4];
    public short spriteCount;
    private byte[] cellPairs;
    private int[] rawRefs;
    private short[][] groupIndices;
    private short groupCount;
    private byte[] cellCounts;
    private int[] cellRefs;
    private short[][] groupOffsets;
    private short refCount;
    private byte[] spriteIndices;
    /**
     * For each group, the sheets index that the group's id currently resolves to; it starts as the
     * group id and each drawState rewrites it.
     */
    private short[] activeIndex;
    private short cellTotal;
    private byte[] frameCounts;
    /**
     * All zeros after copyStates, meaning every group uses its own base sheet with frame 0.
     */
    private short[] defaultStates;
    private short rawCount;
    private byte[] animData;
    private short[] groupIds;
    private short pairCount;
    /**
     * Offsets into cellRefs: the entries of cell n start at cellStarts[n].
     */
    private short[] cellStarts;
    private short groupTotal;
    private short[] spriteStarts;
    private short frameTotal;
    private short[] frameData;
    private short animCount;
    private short[] paletteA;
    private short[] paletteB;

    /**
     * Sections must be read in exactly this order, since each count is simply the next value in
     * the stream. Any failure, including a checked IOException, is rethrown unchanged without
     * being wrapped.
     */
    public static TileMap load(DataInputStream dis) {
        try {
            TileMap tileMap = new TileMap();
            tileMap.groupCount = dis.readShort();
            tileMap.groupIds = new short[tileMap.groupCount];
            tileMap.activeIndex = new short[tileMap.groupCount];
            tileMap.groupIndices = new short[tileMap.groupCount][];
            tileMap.groupOffsets = new short[tileMap.groupCount][];
            for (int i = 0; i < tileMap.groupCount; i++) {
                tileMap.groupIds[i] = dis.readShort();
                tileMap.activeIndex[i] = tileMap.groupIds[i];
            }
            for (int i = 0; i < tileMap.groupCount; i++) {
                short sz = dis.readShort();
                tileMap.groupIndices[i] = new short[sz];
                for (int j = 0; j < sz; j++)
                    tileMap.groupIndices[i][j] = dis.readShort();
            }
            for (int i = 0; i < tileMap.groupCount; i++) {
                // Variant counts are single signed bytes, unlike the short counts used elsewhere.
                byte sz = dis.readByte();
                tileMap.groupOffsets[i] = new short[sz];
                for (int j = 0; j < sz; j++)
                    tileMap.groupOffsets[i][j] = dis.readShort();
            }
            tileMap.refCount = dis.readShort();
            tileMap.rawRefs = new int[tileMap.refCount];
            for (int i = 0; i < tileMap.refCount; i++)
                tileMap.rawRefs[i] = dis.readInt();
            tileMap.cellTotal = dis.readShort();
            // Two bytes per cell: the first selects a paletteA entry and the second a paletteB
            // entry (see getPalette).
            tileMap.cellPairs = new byte[tileMap.cellTotal << 1];
            GRAS.read(dis, tileMap.cellPairs);
            tileMap.cellCounts = new byte[tileMap.cellTotal];
            GRAS.read(dis, tileMap.cellCounts);
            tileMap.cellStarts = new short[tileMap.cellTotal + 1];
            for (int i = 0; i < tileMap.cellStarts.length; i++)
                tileMap.cellStarts[i] = dis.readShort();
            tileMap.rawCount = dis.readShort();
            tileMap.cellRefs = new int[tileMap.rawCount];
            for (int i = 0; i < tileMap.rawCount; i++)
                tileMap.cellRefs[i] = dis.readInt();
            tileMap.spriteCount = dis.readShort();
            tileMap.spriteIndices = new byte[tileMap.spriteCount];
            GRAS.read(dis, tileMap.spriteIndices);
            tileMap.frameCounts = new byte[tileMap.spriteCount];
            GRAS.read(dis, tileMap.frameCounts);
            tileMap.spriteStarts = new short[tileMap.spriteCount + 1];
            for (int i = 0; i < tileMap.spriteStarts.length; i++)
                tileMap.spriteStarts[i] = dis.readShort();
            tileMap.pairCount = dis.readShort();
            tileMap.frameData = new short[tileMap.pairCount << 1];
            for (int i = 0; i < tileMap.frameData.length; i++)
                tileMap.frameData[i] = dis.readShort();
            tileMap.groupTotal = dis.readShort();
            tileMap.frameTotal = dis.readShort();
            // Four shorts per palette entry, so entry n starts at n << 2.
            tileMap.paletteA = new short[tileMap.groupTotal << 2];
            tileMap.paletteB = new short[tileMap.frameTotal << 2];
            for (int i = 0; i < tileMap.paletteA.length; i++)
                tileMap.paletteA[i] = dis.readShort();
            for (int i = 0; i < tileMap.paletteB.length; i++)
                tileMap.paletteB[i] = dis.readShort();
            tileMap.animCount = dis.readShort();
            // Five bytes per animation record; getCellX, getCellY and getCellTime read bytes 0, 1
            // and 3.
            tileMap.animData = new byte[tileMap.animCount * 5];
            GRAS.read(dis, tileMap.animData);
            // Called to create the all-zero defaultStates; the returned copy is dropped.
            tileMap.copyStates();
            return tileMap;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Searches linearly for the group with this id, then returns the sheet that drawState last
     * selected for that group rather than sheets[id]. The id must be one of groupIds.
     */
    private SpriteSheet findTile(int id) {
        int i = 0;
        while (i < groupCount && groupIds[i] != id)
            i++;
        return sheets[activeIndex[i]];
    }

    public static void setTiles(SpriteSheet[] newSheets) {
        sheets = newSheets;
    }

    public static SpriteSheet[] getTiles() {
        return sheets;
    }

    public final int getFrameCount(int spriteType) {
        return frameCounts[spriteType];
    }

    public final int getFrameLayer(int spriteType, int frameIndex) {
        // The second short of a frame packs four nibbles: layer in bits 0-3, bank in 4-7, size in
        // 8-11, effect in 12-15. For 0x1234 this gives layer 4, bank 3, size 2 and effect 1.
        return frameData[spriteStarts[spriteType] + ((frameIndex << 1) + 1)] & 0xF;
    }

    /**
     * Counts the ticks elapsed up to a cursor of {frame, tick}: the durations of all earlier
     * frames plus the current tick. With durations 3, 4, 2 and cursor {2, 1}, the result is 3 + 4
     * + 1 = 8.
     */
    public final int sumFrameDurations(int spriteType, short[] positionRef) {
        int sum = 0;
        for (int i = 0; i < positionRef[0]; i++)
            sum += frameData[spriteStarts[spriteType] + (i << 1)] >> 10 & 0x1F;
        return sum + positionRef[1];
    }

    /**
     * Drops the data arrays but keeps groupIds, groupOffsets, activeIndex and the start tables, so
     * markUsed still works while drawing and timing methods read arrays that are now null.
     */
    public final void release() {
        rawRefs = null;
        cellPairs = null;
        cellCounts = null;
        cellRefs = null;
        spriteIndices = null;
        frameCounts = null;
        frameData = null;
        paletteA = null;
        paletteB = null;
        animData = null;
    }

    public final void drawFrame(Graphics g, int spriteType, int frameIndex, int x, int y, boolean flipX) {
        // Passing defaultStates resets every group to its base sheet and frame 0 before drawing.
        drawState(g, spriteType, frameIndex, x, y, flipX, defaultStates);
    }

    /**
     * Walks the cells the same way as drawFrameSprites, but draws through drawFrameCached and
     * passes mode and the sheet id along.
     */
    public final void drawFrameCells(Graphics g, int spriteType, int frameIndex, int x, int y, boolean flipX, byte mode) {
        // Bits 0-9 of the frame's first short pick the cell; an index past the loaded cells draws
        // nothing.
        int cellIndex = frameData[spriteStarts[spriteType] + (frameIndex << 1)] & 0x3FF;
        if (cellIndex < cellCounts.length) {
            for (int i = 0; i < cellCounts[cellIndex]; i++) {
                int cellPos = cellStarts[cellIndex] + i;
                // Packed cell: bits 28-30 transform, 18-27 ref index, 9-17 x, 0-8 y (9-bit signed).
                int rawIdx = cellRefs[cellPos] >> 18 & 0x3FF;
                int cellX = cellRefs[cellPos] >> 9 & 0x1FF;
                int cellY = cellRefs[cellPos] & 0x1FF;
                int mirrorFlags = cellRefs[cellPos] >> 28 & 7;
                // Sign-extends the 9-bit offsets: 0x1F0 (496) becomes -16, while 0x0F0 stays 240.
                if ((cellX & 0x100) != 0)
                    cellX |= 0xFFFFFE00;
                if ((cellY & 0x100) != 0)
                    cellY |= 0xFFFFFE00;
                int sheetIdx = rawRefs[rawIdx] >> 16 & 0xFFFF;
                int tileIdx = rawRefs[rawIdx] & 0xFFFF;
                SpriteSheet sheet = findTile(sheetIdx);
                // Flipping remaps the transform code: 0 and 4 swap, 2 and 5 swap, 1 becomes 6, 3
                // becomes 7, and 6 and 7 stay as they are.
                if (flipX) {
                    if (mirrorFlags == 0) mirrorFlags = 4;
                    else if (mirrorFlags == 4) mirrorFlags = 0;
                    else if (mirrorFlags == 2) mirrorFlags = 5;
                    else if (mirrorFlags == 5) mirrorFlags = 2;
                    else if (mirrorFlags == 1) mirrorFlags = 6;
                    else if (mirrorFlags == 3) mirrorFlags = 7;

                    // The mirrored x is the negated offset minus the tile's extent. For 6 and 7,
                    // getFrameHeight supplies the extent instead of getFrameWidth. For example,
                    // offset 8 and extent 16 give -24.
                    if (mirrorFlags == 6 || mirrorFlags == 7)
                        cellX = -cellX - sheet.getFrameHeight(tileIdx);
                    else
                        cellX = -cellX - sheet.getFrameWidth(tileIdx);
                }
                sheet.drawFrameCached(g, tileIdx, cellX + x, y + cellY, 20, mirrorFlags, mode, sheetIdx);
            }
        }
    }

    /**
     * Each state word gives, per group, a variant in its high byte and a frame in its low byte.
     * Variant 0 keeps the group's own id, and variant n picks groupOffsets[i][n - 1], so 0x0203
     * picks groupOffsets[i][1] with frame 3. activeIndex must be set for all groups before
     * drawing, because findTile reads it for every cell.
     */
    public final void drawState(Graphics g, int spriteType, int frameIndex, int x, int y, boolean flipX, short[] states) {
        if (states == null)
            states = defaultStates;
        for (int i = 0; i < groupCount; i++) {
            int stateGroup = states[i] >> 8 & 0xFF;
            int stateFrame = states[i] & 0xFF;
            activeIndex[i] = stateGroup == 0 ? groupIds[i] : groupOffsets[i][stateGroup - 1];
            // The chosen sheet is linked to the group's base sheet at that frame before any cell
            // of the frame is drawn.
            sheets[activeIndex[i]].linkFrom(sheets[groupIds[i]], stateFrame);
        }
        drawFrameSprites(g, spriteType, frameIndex, x, y, flipX);
    }

    /**
     * Only the cursor's frame is used: its tick is ignored, and col and row become the x and y of
     * the draw.
     */
    public final void drawCentered(Graphics g, int spriteType, short[] positionRef, int col, int row, boolean flipX, short[] states) {
        drawState(g, spriteType, positionRef[0], col, row, flipX, states);
    }

    /**
     * Moves a {frame, tick} cursor forward one tick. With a frame duration of 3 the tick goes to
     * 1, then 2, and on the third call resets to 0 as the next frame begins; after the last frame
     * the cursor wraps to frame 0. A duration of 0 or 1 advances the frame on every call.
     */
    public final void advanceCursor(short spriteType, short[] positionRef) {
        positionRef[1] = (short) (positionRef[1] + 1);
        int maxTicks = frameData[spriteStarts[spriteType] + (positionRef[0] << 1)] >> 10 & 0x1F;
        if (positionRef[1] >= maxTicks) {
            positionRef[1] = 0;
            positionRef[0] = (short) (positionRef[0] + 1);
            if (positionRef[0] >= frameCounts[spriteType])
                positionRef[0] = 0;
        }
    }

    /**
     * Sets one bit, in 64-bit words, for each sheet index any group can resolve to: id 70 sets bit
     * 6 of bitmask[1]. The array must be long enough for the largest id.
     */
    public final void markUsed(long[] bitmask) {
        for (int i = 0; i < groupIds.length; i++) {
            bitmask[groupIds[i] / 64] |= 1L << (groupIds[i] % 64);
            for (int j = 0; j < groupOffsets[i].length; j++)
                bitmask[groupOffsets[i][j] / 64] |= 1L << (groupOffsets[i][j] % 64);
        }
    }

    public final boolean hasFrameFlag(int spriteType, int frameIndex) {
        // True when any of the four nibbles in the frame's second short is nonzero.
        return frameData[spriteStarts[spriteType] + ((frameIndex << 1) + 1)] != 0;
    }

    /**
     * True only on the final tick of the whole animation. With durations 3, 4, 2 the total is 9
     * and the last tick is 8, so cursor {2, 1} (3 + 4 + 1) returns true.
     */
    public final boolean isAtStep(int spriteType, short[] positionRef) {
        int totalFrames = 0;
        for (int i = 0; i < frameCounts[spriteType]; i++)
            totalFrames += frameData[spriteStarts[spriteType] + (i << 1)] >> 10 & 0x1F;
        totalFrames--;
        int counter = 0;
        for (int i = 0; i < positionRef[0]; i++)
            counter += frameData[spriteStarts[spriteType] + (i << 1)] >> 10 & 0x1F;
        return (counter + positionRef[1]) == totalFrames;
    }

    /**
     * Creates the all-zero defaultStates on first use and returns a fresh copy, so callers can
     * change their own states without altering the defaults.
     */
    public final short[] copyStates() {
        short[] clone;
        if (defaultStates == null)
            defaultStates = new short[groupCount];
        clone = new short[groupCount];
        System.arraycopy(defaultStates, 0, clone, 0, groupCount);
        return clone;
    }

    /**
     * Control 1 returns the paletteA entry named by the cell's first pair byte, and control 2 the
     * paletteB entry named by its second; any other value returns null. The byte is read unsigned
     * and multiplied by four, so byte 3 copies shorts 12 to 15. The returned array is the shared
     * buffer.
     */
    public final short[] getPalette(byte control, int spriteType, int frameIndex) {
        int cellIndex = frameData[spriteStarts[spriteType] + (frameIndex << 1)] & 0x3FF;
        switch (control) {
            case 1:
                int offA = (cellPairs[cellIndex << 1] & 0xFF) << 2;
                System.arraycopy(paletteA, offA, paletteBufA, 0, 4);
                return paletteBufA;
            case 2:
                int offB = (cellPairs[(cellIndex << 1) + 1] & 0xFF) << 2;
                System.arraycopy(paletteB, offB, paletteBufB, 0, 4);
                return paletteBufB;
        }
        return null;
    }

    public final int getCellX(int animId) {
        // animId picks an entry of spriteIndices, which names a five-byte record in animData; this
        // reads byte 0 of that record.
        return animData[spriteIndices[animId] * 5];
    }

    /**
     * Draws every tile of the frame's cell using the sheets chosen by the most recent drawState;
     * flipX mirrors each tile around x as in drawFrameCells.
     */
    public final void drawFrameSprites(Graphics g, int spriteType, int frameIndex, int x, int y, boolean flipX) {
        int cellIndex = frameData[spriteStarts[spriteType] + (frameIndex << 1)] & 0x3FF;
        if (cellIndex < cellCounts.length) {
            for (int j = 0; j < cellCounts[cellIndex]; j++) {
                int cellPos = cellStarts[cellIndex] + j;
                int rawIdx = cellRefs[cellPos] >> 18 & 0x3FF;
                int cellX = cellRefs[cellPos] >> 9 & 0x1FF;
                int cellY = cellRefs[cellPos] & 0x1FF;
                int mirrorFlags = cellRefs[cellPos] >> 28 & 7;
                if ((cellX & 0x100) != 0) cellX |= 0xFFFFFE00;
                if ((cellY & 0x100) != 0) cellY |= 0xFFFFFE00;
                int sheetIdx = rawRefs[rawIdx] >> 16 & 0xFFFF;
                int tileIdx = rawRefs[rawIdx] & 0xFFFF;
                SpriteSheet sheet = findTile(sheetIdx);
                if (flipX) {
                    if (mirrorFlags == 0) mirrorFlags = 4;
                    else if (mirrorFlags == 4) mirrorFlags = 0;
                    else if (mirrorFlags == 2) mirrorFlags = 5;
                    else if (mirrorFlags == 5) mirrorFlags = 2;
                    else if (mirrorFlags == 1) mirrorFlags = 6;
                    else if (mirrorFlags == 3) mirrorFlags = 7;

                    if (mirrorFlags == 6 || mirrorFlags == 7)
                        cellX = -cellX - sheet.getFrameHeight(tileIdx);
                    else
                        cellX = -cellX - sheet.getFrameWidth(tileIdx);
                }
                sheet.drawFrame(g, tileIdx, cellX + x, y + cellY, 20, mirrorFlags);
            }
        }
    }

    public final int getFrameBank(int spriteType, int frameIndex) {
        return (frameData[spriteStarts[spriteType] + ((frameIndex << 1) + 1)] & 0xF0) >> 4;
    }

    public final int getCellY(int animId) {
        return animData[spriteIndices[animId] * 5 + 1];
    }

    public final int getFrameSize(int spriteType, int frameIndex) {
        return (frameData[spriteStarts[spriteType] + ((frameIndex << 1) + 1)] & 0xF00) >> 8;
    }

    public final int getCellTime(int animId) {
        return animData[spriteIndices[animId] * 5 + 3];
    }

    public final int getFrameEffect(int spriteType, int frameIndex) {
        return (frameData[spriteStarts[spriteType] + ((frameIndex << 1) + 1)] & 0xF000) >> 12;
    }

    /**
     * Sum of all frame durations of the sprite type in ticks: durations 3, 4, 2 give 9.
     */
    public final int getTotalLength(int spriteType) {
        int sum = 0;
        for (int i = 0; i < frameCounts[spriteType]; i++)
            sum += frameData[spriteStarts[spriteType] + (i << 1)] >> 10 & 0x1F;
        return sum;
    }

    public final int getFrameLength(int spriteType, int frameIndex) {
        return frameData[spriteStarts[spriteType] + (frameIndex << 1)] >> 10 & 0x1F;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast is unchecked and erased, so nothing is checked at run time. Declaring a
        // RuntimeException return type lets load write throw rethrow(ex) as a statement that ends
        // the method.
        throw (T) t;
    }
}
