/*
 * Loads one level's tile layers, lookup tables and needed sprite sheets from a sectioned binary
 * resource, and keeps a static offscreen ring buffer slightly larger than the 400 by 240 screen.
 * updateView redraws only the columns and rows that scrolling exposes, and render copies the
 * buffer to the screen in one, two or four pieces where it wraps. When stage flags 2 or 4 enable
 * scaling, scroll positions are mapped into a 464 by 320 design range and object tiles are drawn
 * straight to the screen each frame. loadMap must run first, since it sets the tile sizes and
 * allocates the buffer that updateView fills and render copies. Cell reads and writes and block
 * tests work on the same per-cell arrays.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;

public final class TileMap2
{
    // Scrolling ring buffer
    private static Image offscreenImage;
    private static Graphics offscreenGraphics;

    private int mapCols;
    private int mapRows;
    private short pixelWidth;
    private short pixelHeight;

    private byte[] groundLayer;      // Ground tiles
    private byte[] objectLayer;      // Object tiles
    private byte[] blockLayer;       // Blocking data
    private byte[] extraLayer;       // Extra per-cell data

    private byte actionCount;        // Action tile count
    private short[] actionIds;       // Action tile IDs
    private short[][] actionGroups;  // Action tile groups

    private byte spawnCount;         // Spawn tile count
    private short[] spawnIds;        // Spawn tile IDs
    private short[][] spawnGroups;   // Spawn tile groups

    private byte[] frameTable;       // Ground frame entries (2 bytes per tile)
    private byte[] indexTable;       // Ground index entries (2 bytes per tile)
    private byte[] altFrameTable;    // Object frame entries
    private byte[] altIndexTable;    // Object index entries

    // Tile dimensions from map data
    private byte tileWidth;
    private byte tileHeight;

    private int sourceWidth;         // Original map pixel width
    private int sourceHeight;        // Original map pixel height

    // Loaded tile type tracking
    public static long[] loadedMask;
    public static SpriteSheet[] tileTypes;

    public TileMap2()
    {
    }

    // Cache/buffer sizing
    private static byte cacheCols;
    /**
     * Visible tiles per axis, rounded up, plus one; computed in loadMap.
     */
    private static byte cacheRows;
    private static int bufferWidth;
    private static int bufferHeight;

    // Visible region tracking
    private static int lastStartCol;
    private static int lastEndCol;
    private static int lastStartRow;
    private static int lastEndRow;

    // Scroll extents used while scaling
    private static int designWidth;
    private static int designHeight;

    // Flags
    private static boolean scaled = true;          // Resolution scaling on/off
    /**
     * Gates both the buffer copy and the direct object drawing in render.
     */
    private static boolean drawLayers = true;

    // Layer indices
    private static byte layerObject = 1;
    private static byte layerGround = 0;

    // Layer value setter
    private void setLayerValue(byte layer, byte value, int cellIndex)
    {
        // Layers 0 to 3 are ground, object, block and extra; any other layer value is ignored.
        switch (layer)
        {
            case 0:
                groundLayer[cellIndex] = value;
                break;
            case 1:
                objectLayer[cellIndex] = value;
                break;
            case 2:
                blockLayer[cellIndex] = value;
                break;
            case 3:
                extraLayer[cellIndex] = value;
                break;
        }
    }

    // Draw region (update buffer region)
    private void drawRegion(int col1, int row1, int col2, int row2)
    {
        byte frameIdx;
        int tileIndex = 0;
        int drawIdx = 0;

        // Clamp to map bounds
        if (col1 < 0) col1 = 0;
        // Clamping lets callers pass ranges that run past the map's edges.
        if (row1 < 0) row1 = 0;
        if (col2 >= mapCols) col2 = mapCols - 1;
        if (row2 >= mapRows) row2 = mapRows - 1;

        // Start row's position inside the ring buffer; e.g. tileHeight 16, bufferHeight 272 and
        // row 20 give 320 % 272 = 48.
        int destY = (row1 * tileHeight) % bufferHeight;

        for (; row1 <= row2; row1++)
        {
            int destX = (col1 * tileWidth) % bufferWidth;

            for (int c = col1; c <= col2; c++)
            {
                for (int layer = 0; layer < 3; layer++)
                {
                    int mapIndex = row1 * mapCols + c;

                    if (layer == 0)
                    {
                        tileIndex = groundLayer[mapIndex];
                        // Bytes are signed: -1 stays the empty marker, and values -128 to -2
                        // become 128 to 254.
                        if (tileIndex < -1) tileIndex &= 255;
                    }
                    else if (layer == layerObject)
                    {
                        tileIndex = objectLayer[mapIndex];
                        if (tileIndex < -1) tileIndex &= 255;
                    }

                    if (tileIndex >= 0)
                    {
                        if (layer == 0)
                        {
                            try
                            {
                                // Two-step lookup: the tile value picks a pair in indexTable
                                // (frame table entry, draw flag byte), and that entry picks a pair
                                // in frameTable (sprite sheet, frame).
                                drawIdx = (indexTable[tileIndex << 1] & 255);
                                frameIdx = indexTable[(tileIndex << 1) + 1];

                                byte spriteId = frameTable[drawIdx << 1];
                                byte frameIndices = frameTable[(drawIdx << 1) + 1];

                                tileTypes[spriteId].drawFrame(offscreenGraphics, frameIndices & 255, destX, destY, 20, frameIdx);
                            }
                            catch (Exception ex)
                            {
                                // A failing ground tile is reported and skipped so the rest of the
                                // region still draws.
                                ex.printStackTrace();
                            }
                        }
                        else if (layer == 1 && !scaled)
                        {
                            drawIdx = (altIndexTable[tileIndex << 1] & 255);
                            frameIdx = altIndexTable[(tileIndex << 1) + 1];

                            byte altSprite = altFrameTable[drawIdx << 1];
                            byte altFrame = altFrameTable[(drawIdx << 1) + 1];

                            tileTypes[altSprite].drawFrame(offscreenGraphics, altFrame & 255, destX, destY, 20, frameIdx);
                        }
                    }
                }

                destX += tileWidth;
                // Wraps to the buffer's left edge, matching the modulo used for the start column.
                if (destX >= bufferWidth)
                    destX -= bufferWidth;
            }

            destY += tileHeight;
            if (destY >= bufferHeight)
                destY -= bufferHeight;
        }
    }

    // Draw buffer piece
    private static void drawBufferPiece(Graphics g, int srcX, int srcY, int w, int h, int destX, int destY)
    {
        // Draws the whole buffer offset so that buffer point (srcX, srcY) lands at (destX, destY),
        // with the clip limiting it to the w by h piece; the clip is then reset to the full
        // screen.
        g.setClip(destX, destY, w, h);
        if (StatTracker.pendingFlag)
        {
            // While StatTracker.pendingFlag is set, the image returned by ImageEffect.invert is
            // drawn in place of the buffer.
            g.drawImage(ImageEffect.invert(offscreenImage), destX - srcX, destY - srcY, 20);
        }
        else
        {
            g.drawImage(offscreenImage, destX - srcX, destY - srcY, 20);
        }
        g.setClip(0, 0, 400, 240);
    }

    // Check CGame flag
    public static boolean hasFlag(byte flag)
    {
        // True when any bit of flag is also set in CGame.stageFlags.
        return (CGame.stageFlags & flag) != 0;
    }

    // Update scale mode based on current flags
    public static void updateScaleMode()
    {
        // Scaling fixes the design range at 464 by 320; turning it off leaves the design values as
        // they were.
        if (hasFlag((byte)2) || hasFlag((byte)4))
        {
            scaled = true;
            designWidth = 464;
            designHeight = 320;
        }
        else
        {
            scaled = false;
        }
    }

    // Clear buffer
    public static void clearBuffer()
    {
        // Requires offscreenImage to exist; the Graphics is fetched again so it draws into the
        // current image.
        offscreenGraphics = offscreenImage.getGraphics();
        offscreenGraphics.setColor(0);
        offscreenGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
    }

    // Getter for pixelWidth
    public final int getWidth()
    {
        return pixelWidth;
    }

    // Get layer value at position
    public final int getCell(byte layer, int x, int y)
    {
        // Pixel coordinates become a cell index; e.g. 16-pixel tiles, mapCols 100, x 40 and y 35
        // give 2 * 100 + 2 = 202. There is no bounds check, so coordinates must lie inside the
        // map.
        int cellIndex = (y / tileHeight) * mapCols + (x / tileWidth);
        int value;

        switch (layer)
        {
            case 0:
                // Only the ground layer is read unsigned (0 to 255); the other layers return
                // signed bytes, and an unknown layer returns -1.
                value = groundLayer[cellIndex] & 255;
                break;
            case 1:
                value = objectLayer[cellIndex];
                break;
            case 2:
                value = blockLayer[cellIndex];
                break;
            case 3:
                value = extraLayer[cellIndex];
                break;
            default:
                value = -1;
                break;
        }

        return value;
    }

    // Set layer value at pixel position
    public final short setCell(byte layer, int x, int y, byte tileId)
    {
        // Same pixel-to-cell mapping as getCell; the index is returned so callers can address the
        // cell directly.
        int cellIndex = (y / tileHeight) * mapCols + (x / tileWidth);

        switch (layer)
        {
            case 0:
                groundLayer[cellIndex] = tileId;
                break;
            case 1:
                objectLayer[cellIndex] = tileId;
                break;
            case 2:
                blockLayer[cellIndex] = tileId;
                break;
            case 3:
                extraLayer[cellIndex] = tileId;
                break;
        }

        return (short)cellIndex;
    }

    // Release all data
    public final void releaseData()
    {
        // Only per-map arrays are dropped; loaded sprite sheets, loadedMask and the offscreen
        // buffer stay for the next loadMap.
        groundLayer = null;
        objectLayer = null;
        blockLayer = null;
        extraLayer = null;
        spawnIds = null;
        spawnGroups = null;
        frameTable = null;
        indexTable = null;
        actionIds = null;
        actionGroups = null;
        altFrameTable = null;
        altIndexTable = null;
    }

    // Update view region
    public final void updateView(int scrollX, int scrollY, boolean forceUpdate)
    {
        // Scale scroll coordinates
        if (scaled)
        {
            // Maps a scroll range of 0..sourceWidth-400 onto 0..designWidth-400, as render does.
            // For example, sourceWidth 1600 and scrollX 600 give 600*64/1201 = 31.
            scrollX = (scrollX * (designWidth - 400)) / (sourceWidth + 1 - 400);
            scrollY = (scrollY * (designHeight - 240)) / (sourceHeight + 1 - 240);
        }

        // Visible tile range; e.g. 16-pixel tiles give endCol = startCol + 25 and endRow =
        // startRow + 16, one extra row for a partly shown tile.
        int startCol = scrollX / tileWidth;
        int endCol = startCol + ((tileWidth + 400 - 1) / tileWidth);
        int startRow = scrollY / tileHeight;
        int endRow = startRow + 240 / tileHeight + 1;

        // A forced update redraws the whole visible range and records it, so the incremental steps
        // below then find nothing to do.
        if (forceUpdate)
        {
            drawRegion(startCol, startRow, endCol, endRow);
            lastStartCol = startCol;
            lastStartRow = startRow;
            lastEndCol = endCol;
            lastEndRow = endRow;
        }

        int fromIndex;
        int toIndex;

        // Only columns that entered the view are drawn, over the new row range. With 16-pixel
        // tiles and a 416-pixel buffer, moving startCol from 10 to 11 draws column 36 at x 576 %
        // 416 = 160, the slot column 10 had held.
        if (lastStartCol != startCol || lastEndCol != endCol)
        {
            // Moving right draws past the old right edge up to the new one; moving left draws from
            // the new left edge up to the old one.
            if (lastStartCol < startCol)
            {
                fromIndex = lastEndCol + 1;
                toIndex = endCol;
            }
            else
            {
                toIndex = lastStartCol - 1;
                fromIndex = startCol;
            }

            drawRegion(fromIndex, startRow, toIndex, endRow);
            lastStartCol = startCol;
            lastEndCol = endCol;
        }

        if (lastStartRow != startRow || lastEndRow != endRow)
        {
            if (lastStartRow < startRow)
            {
                fromIndex = lastEndRow + 1;
                toIndex = endRow;
            }
            else
            {
                toIndex = lastStartRow - 1;
                fromIndex = startRow;
            }

            // Rows are handled the same way, but over the column range already updated above.
            drawRegion(startCol, fromIndex, endCol, toIndex);
            lastStartRow = startRow;
            lastEndRow = endRow;
        }
    }

    // Load map from bin file section
    public final void loadMap(int levelIndex, String filename)
    {
        long[] usedBits = null;
        long[] unloadBits = null;
        long[] loadBits = null;

        try
        {
            // Allocate loadedMask if needed
            if (loadedMask == null)
            {
                // Sized for one bit per sprite index, rounded up to whole longs; allocated once
                // and reused by later loads.
                loadedMask = new long[CGame.spriteCount / 64 + 1];
            }

            usedBits = new long[loadedMask.length];
            unloadBits = new long[loadedMask.length];
            loadBits = new long[loadedMask.length];

            InputStream resStream = GameUtils.getResourceStream("/bin/" + filename);
            DataInputStream binReader = new DataInputStream(resStream);

            // Read section A offset table
            int sectionACount = binReader.readByte() + 1;
            int[] sectionAOffsets = new int[sectionACount];
            for (int idx = 0; idx < sectionAOffsets.length; idx++)
            {
                sectionAOffsets[idx] = binReader.readInt();
            }

            // Read section B offset table
            int sectionBCount = binReader.readByte() + 1;
            int[] sectionBOffsets = new int[sectionBCount];
            for (int idx = 0; idx < sectionBOffsets.length; idx++)
            {
                sectionBOffsets[idx] = binReader.readInt();
            }

            // Skip to this level's section
            binReader.skip(sectionBOffsets[levelIndex]);

            // Map dimensions
            mapCols = binReader.readShort() & 255;
            mapRows = binReader.readShort() & 255;
            tileWidth = binReader.readByte();
            tileHeight = binReader.readByte();

            // Calculate pixel dimensions from tiles
            pixelWidth = (short)(mapCols * tileWidth);
            pixelHeight = (short)(mapRows * tileHeight);

            // Update source dimensions
            sourceWidth = (short)(mapCols * tileWidth);
            sourceHeight = (short)(mapRows * tileHeight);

            // Section indices
            byte sectionAIndex = binReader.readByte();
            byte sectionCIndex = binReader.readByte();

            // Read tile layers
            groundLayer = new byte[mapCols * mapRows];
            GRAS.read(binReader, groundLayer);

            objectLayer = new byte[mapCols * mapRows];
            GRAS.read(binReader, objectLayer);

            blockLayer = new byte[mapCols * mapRows];
            GRAS.read(binReader, blockLayer);

            // extraLayer is not stored in the file; it starts all zero at the block layer's size.
            extraLayer = new byte[blockLayer.length];

            // Skip the remaining map entries
            binReader.skip(sectionBOffsets[sectionBCount - 1] - sectionBOffsets[levelIndex + 1]);
            int sectionBSubLast = binReader.readByte() & 255;
            int[] sectionBSubOffsets = new int[sectionBSubLast + 1];

            for (int idx = 0; idx < sectionBSubOffsets.length; idx++)
            {
                sectionBSubOffsets[idx] = binReader.readInt();
            }

            // Skip to this level's section B sub-section
            binReader.skip(sectionBSubOffsets[sectionAIndex]);

            // Read spawn tile data
            spawnCount = binReader.readByte();
            spawnIds = new short[spawnCount];
            spawnGroups = new short[spawnCount][];

            for (int idx = 0; idx < spawnCount; idx++)
            {
                spawnIds[idx] = binReader.readShort();
                // Each spawn id marks its sprite sheet as needed by setting bit id % 64 of word id
                // / 64; e.g. id 70 sets bit 6 of word 1.
                usedBits[spawnIds[idx] / 64] |= 1L << (spawnIds[idx] % 64);
            }

            for (int idx = 0; idx < spawnCount; idx++)
            {
                short groupSize = binReader.readShort();
                spawnGroups[idx] = new short[groupSize];
                for (int member = 0; member < groupSize; member++)
                {
                    spawnGroups[idx][member] = binReader.readShort();
                }
            }

            // Read tile tables
            frameTable = new byte[(binReader.readByte() & 255) << 1];
            GRAS.read(binReader, frameTable);

            indexTable = new byte[(binReader.readByte() & 255) << 1];
            GRAS.read(binReader, indexTable);

            // Skip to section C table
            binReader.skip(sectionBSubOffsets[sectionBSubLast] - sectionBSubOffsets[sectionAIndex + 1]);
            int sectionCLast = binReader.readByte() & 255;
            int[] sectionCOffsets = new int[sectionCLast + 1];

            for (int idx = 0; idx < sectionCOffsets.length; idx++)
            {
                sectionCOffsets[idx] = binReader.readInt();
            }

            // Skip to section C
            binReader.skip(sectionCOffsets[sectionCIndex]);

            // Read action tile data
            actionCount = binReader.readByte();
            actionIds = new short[actionCount];
            actionGroups = new short[actionCount][];

            for (int idx = 0; idx < actionCount; idx++)
            {
                // Action ids mark sheets the same way, so the needed set is the union of spawn and
                // action ids.
                actionIds[idx] = binReader.readShort();
                usedBits[actionIds[idx] / 64] |= 1L << (actionIds[idx] % 64);
            }

            for (int idx = 0; idx < actionCount; idx++)
            {
                short groupSize = binReader.readShort();
                actionGroups[idx] = new short[groupSize];
                for (int member = 0; member < groupSize; member++)
                {
                    actionGroups[idx][member] = binReader.readShort();
                }
            }

            // Read object tables
            altFrameTable = new byte[(binReader.readByte() & 255) << 1];
            GRAS.read(binReader, altFrameTable);

            altIndexTable = new byte[(binReader.readByte() & 255) << 1];
            GRAS.read(binReader, altIndexTable);

            // Skip to the tile type section
            binReader.skip(sectionCOffsets[sectionCLast] - sectionCOffsets[sectionCIndex + 1]);

            // Read tile type offset table
            int[] fxOffsets = new int[CGame.spriteCount + 1];
            for (int idx = 0; idx < fxOffsets.length; idx++)
            {
                fxOffsets[idx] = binReader.readInt();
            }

            // Handle tile type loading/unloading
            for (int idx = 0; idx < loadedMask.length; idx++)
            {
                // unload is loaded and not used, load is used and not loaded. For example, loaded
                // 0110 and used 0011 give unload 0100, load 0001 and a new mask of 0011; sheets
                // needed by both maps are kept.
                unloadBits[idx] = (loadedMask[idx] ^ usedBits[idx]) & loadedMask[idx];
                loadBits[idx] = (loadedMask[idx] ^ usedBits[idx]) & usedBits[idx];
                loadedMask[idx] |= loadBits[idx];
                loadedMask[idx] &= ~unloadBits[idx];
            }

            // Unload tiles no longer needed
            for (int idx = 0; idx < CGame.spriteCount; idx++)
            {
                // Sheets are released before new ones are read.
                if ((unloadBits[idx / 64] & (1L << (idx % 64))) != 0L)
                {
                    tileTypes[idx].release();
                }
            }

            // Load new tiles
            for (int idx = 0; idx < CGame.spriteCount; idx++)
            {
                // Sheets are stored one after another in index order, so each sheet not read must
                // be skipped to keep the stream aligned.
                if ((loadBits[idx / 64] & (1L << (idx % 64))) != 0L)
                {
                    tileTypes[idx] = SpriteSheet.read(binReader);
                }
                else
                {
                    binReader.skip(fxOffsets[idx + 1] - fxOffsets[idx]);
                }
            }

            binReader.close();

            // Calculate cache dimensions
            cacheCols = (byte)(400 / tileWidth);
            cacheRows = (byte)(240 / tileHeight);

            if ((400 % tileWidth) != 0)
                cacheCols++;
            if ((240 % tileHeight) != 0)
                cacheRows++;

            cacheCols++;
            cacheRows++;

            // Calculate buffer dimensions
            int newBufferWidth;
            int newBufferHeight;

            // The buffer holds spare tiles beyond the screen for partly visible ones. With
            // 16-pixel tiles the width is 400 + 16 = 416 and the height 240 + 32 = 272; with
            // 24-pixel tiles the width is (16 + 2) * 24 = 432.
            if ((400 % tileWidth) == 0)
            {
                newBufferWidth = 400 + tileWidth;
            }
            else
            {
                newBufferWidth = (400 / tileWidth + 2) * tileWidth;
            }

            if ((240 % tileHeight) == 0)
            {
                newBufferHeight = 240 + tileHeight * 2;
            }
            else
            {
                newBufferHeight = (240 / tileHeight + 2) * tileHeight;
            }

            // The buffer is reallocated when either dimension changes
            if (newBufferWidth != bufferWidth || newBufferHeight != bufferHeight)
            {
                bufferWidth = newBufferWidth;
                bufferHeight = newBufferHeight;

                // Allocate the buffer at these dimensions
                offscreenImage = Image.createImage(bufferWidth, bufferHeight);
                clearBuffer();
            }
        }
        catch (Exception exLoad)
        {
            // Any read failure is rethrown unchecked, with fields assigned so far left as they
            // are.
            throw new RuntimeException(exLoad);
        }
    }

    // Render the map
    public final void render(Graphics g, int scrollX, int scrollY)
    {
        int pieceW = 400;
        int pieceH = 240;
        int bufOffY;
        int bufH = 0;
        int viewY;
        int srcX;
        int srcY;   // buffer x at which the right edge of the view wraps

        // Scale scroll position for rendering
        if (scaled)
        {
            // Same mapping as updateView, so render reads the buffer where updateView wrote it.
            int bufOffX = (scrollX * (designWidth - 400)) / (sourceWidth + 1 - 400);
            viewY = (scrollY * (designHeight - 240)) / (sourceHeight + 1 - 240);
            srcX = bufOffX % bufferWidth;
            srcY = (bufOffX + 400) % bufferWidth;
        }
        else
        {
            // srcX is the buffer x of the screen's left edge and srcY that of its right edge; e.g.
            // bufferWidth 416 and scrollX 200 give srcX 200 and srcY 600 % 416 = 184.
            srcX = scrollX % bufferWidth;
            srcY = (scrollX + 400) % bufferWidth;
            viewY = scrollY;
        }

        if (scaled)
        {
            // At or past the bottom of the design range the view is pinned to designHeight - 240,
            // and bufH stays 0.
            if (viewY >= designHeight - 240)
            {
                bufOffY = designHeight - 240;
            }
            else
            {
                bufH = (viewY + 240) % bufferHeight;
                bufOffY = viewY;
            }
        }
        else
        {
            // bufOffY and bufH are the buffer rows of the screen's top and bottom edges; e.g.
            // bufferHeight 272 and scrollY 100 give 100 and 340 % 272 = 68.
            bufOffY = viewY % bufferHeight;
            viewY += 240;
            bufH = viewY % bufferHeight;
        }

        // Paint the stitched sub-regions
        if (drawLayers)
        {
            // When the right edge lies after the left edge the view does not wrap horizontally;
            // the same test on bufH and bufOffY decides vertical wrapping, giving one, two or four
            // pieces.
            if (srcY > srcX)
            {
                if (bufH > bufOffY)
                {
                    // Full width, full height
                    drawBufferPiece(g, srcX, bufOffY, 400, 240, 0, 0);
                }
                else
                {
                    // Split vertically
                    drawBufferPiece(g, srcX, bufOffY, 400, 240 - bufH, 0, 0);
                    // With the example values the top piece takes 172 rows from buffer y 100, and
                    // this piece 68 rows from buffer y 0 at screen y 172.
                    drawBufferPiece(g, srcX, 0, 400, bufH, 0, 240 - bufH);
                }
            }
            else
            {
                if (bufH > bufOffY)
                {
                    // Split horizontally
                    drawBufferPiece(g, srcX, bufOffY, 400 - srcY, 240, 0, 0);
                    // With srcX 200 and srcY 184 the first piece is 216 pixels from buffer x 200,
                    // and this one 184 pixels from buffer x 0 at screen x 216.
                    drawBufferPiece(g, 0, bufOffY, srcY, 240, 400 - srcY, 0);
                }
                else
                {
                    // Split both horizontally and vertically
                    drawBufferPiece(g, srcX, bufOffY, 400 - srcY, 240 - bufH, 0, 0);
                    drawBufferPiece(g, srcX, 0, 400 - srcY, bufH, 0, 240 - bufH);
                    drawBufferPiece(g, 0, bufOffY, srcY, 240 - bufH, 400 - srcY, 0);
                    drawBufferPiece(g, 0, 0, srcY, bufH, 400 - srcY, 240 - bufH);
                }
            }
        }

        // Draw object tiles directly when scaled
        if (scaled && drawLayers)
        {
            // Object tiles here use the unmapped scroll position, shifted by the sub-tile
            // remainder so they move a pixel at a time.
            short startRow = (short)(scrollY / tileHeight);
            short startCol = (short)(scrollX / tileWidth);
            byte vOffset = (byte)(scrollY % tileHeight);
            byte hOffset = (byte)(scrollX % tileWidth);

            int endRow = startRow + (((240 % tileHeight) == 0 ? pieceH : ((240 / tileHeight) + 1) * tileHeight) >> 4);
            int endCol = startCol + (((400 % tileWidth) == 0 ? pieceW : ((400 / tileWidth) + 1) * tileWidth) >> 4);

            for (int row = startRow; row <= endRow; row++)
            {
                // Skip negative rows
                if (row >= 0)
                {
                    // Skip rows beyond bounds
                    if (row >= mapRows) break;

                    for (int col = startCol; col <= endCol; col++)
                    {
                        // Skip negative cols
                        if (col >= 0)
                        {
                            // Skip cols beyond bounds
                            if (col >= mapCols) break;

                            int screenX = (col - startCol) * tileWidth - hOffset;
                            int screenY = (row - startRow) * tileHeight - vOffset;

                            int groundTile = groundLayer[(row * mapCols) + col];
                            if (groundTile != -1) groundTile &= 255;

                            // Ground tiles (not reached while scaled)
                            if (!scaled && groundTile >= 0)
                            {
                                byte frameEntry = indexTable[groundTile << 1];
                                byte flipFlag = indexTable[(groundTile << 1) + 1];

                                byte spriteIndex = frameTable[frameEntry << 1];
                                byte frameIndex = frameTable[(frameEntry << 1) + 1];

                                tileTypes[spriteIndex].drawFrame(g, frameIndex, screenX, screenY, 20, flipFlag);
                            }

                            // Draw object tiles
                            int objectTile = objectLayer[(row * mapCols) + col];
                            // Same decode as drawRegion: -1 stays empty and negative bytes become
                            // 128 to 254.
                            if (objectTile != -1) objectTile &= 255;

                            // Skip empty object tiles
                            if (objectTile >= 0)
                            {
                                // Object tiles use altIndexTable and altFrameTable in the same
                                // two-step lookup as ground tiles.
                                int objFrameEntry = altIndexTable[objectTile << 1] & 255;
                                byte objFlipFlag = altIndexTable[(objectTile << 1) + 1];

                                byte objSpriteIndex = altFrameTable[objFrameEntry << 1];
                                int objFrameIndex = altFrameTable[(objFrameEntry << 1) + 1] & 255;

                                tileTypes[objSpriteIndex].drawFrame(g, objFrameIndex, screenX, screenY, 20, objFlipFlag);
                            }
                        }
                    }
                }
            }
        }

        // Full-screen overlays
        if (Actor.cheatOneHit)
        {
            // Debug overlays: cheatOneHit blacks out the view, cheatSkipLevel fills it on even
            // ticks and cheatShowPath on odd ticks, so with both set the two colors alternate.
            g.setColor(0);
            g.setClip(0, 0, 400, 240);
            g.fillRect(0, 0, 400, 240);
        }

        if (Actor.cheatSkipLevel)
        {
            if ((CGame.tickCount % 2) == 0)
            {
                g.setColor(16711680);
                g.setClip(0, 0, 400, 240);
                g.fillRect(0, 0, 400, 240);
            }
        }

        if (Actor.cheatShowPath)
        {
            if ((CGame.tickCount % 2) == 1)
            {
                g.setColor(16777215);
                g.setClip(0, 0, 400, 240);
                g.fillRect(0, 0, 400, 240);
            }
        }
    }

    // Check if position is blocked
    public final boolean isBlocked(int x, int y)
    {
        boolean blocked = false;
        // A cell outside the array counts as blocked, so the map edges act as walls; a block layer
        // value of 1 marks a wall.
        int cellIndex = (y / tileWidth) * mapCols + (x / tileHeight);

        if (cellIndex < 0 || cellIndex >= groundLayer.length || blockLayer[cellIndex] == 1)
        {
            blocked = true;
        }

        return blocked;
    }

    // Fill block layer for rectangle
    public final boolean blockRect(short[] rect, byte fillValue)
    {
        boolean filled = false;

        if (rect.length == 4)
        {
            // Edges round to the nearest tile boundary; with 16-pixel tiles, left 10 and right 40
            // give columns 1 to 3 exclusive, so columns 1 and 2.
            int startCol = (rect[0] + tileWidth / 2) / tileWidth;
            int endCol = (rect[2] + tileWidth / 2) / tileWidth;
            int startRow = (rect[1] + tileHeight / 2) / tileHeight;
            int endRow = (rect[3] + tileHeight / 2) / tileHeight;

            // A thin rectangle that rounds to zero width still covers the one tile holding its
            // left edge; e.g. 18 to 22 gives column 1 only. A zero-width rectangle stays empty.
            if (startCol == endCol && rect[0] != rect[2])
            {
                startCol = rect[0] / tileWidth;
                endCol = startCol + 1;
            }

            if (startRow == endRow && rect[1] != rect[3])
            {
                startRow = rect[1] / tileHeight;
                endRow = startRow + 1;
            }

            // Rectangles outside the map or empty on either axis fill nothing and return false;
            // the rest are clamped to the map, and each covered cell is set to 1.
            if (startCol <= mapCols && endCol > 0 && startRow <= mapRows && endRow > 0 && startCol != endCol && startRow != endRow)
            {
                if (startCol < 0) startCol = 0;
                if (endCol > mapCols) endCol = mapCols;
                if (startRow < 0) startRow = 0;
                if (endRow > mapRows) endRow = mapRows;

                filled = true;

                for (int row = startRow; row < endRow; row++)
                {
                    for (int col = startCol; col < endCol; col++)
                    {
                        blockLayer[(row * mapCols) + col] = 1;
                    }
                }
            }
        }

        return filled;
    }

    // Getter for pixelHeight
    public final int getHeight()
    {
        return pixelHeight;
    }

    // Set layer value at tile position
    public final short setLayerAtTile(byte layer, int col, int row, byte value)
    {
        // Tile coordinates with no bounds check; the returned index matches the one setCell
        // returns for a pixel in the same tile.
        int cellIndex = (row * mapCols) + col;
        setLayerValue(layer, value, cellIndex);
        return (short)cellIndex;
    }

    public final int getTileWidth()
    {
        return tileWidth;
    }

    public final int getTileHeight()
    {
        return tileHeight;
    }
}
