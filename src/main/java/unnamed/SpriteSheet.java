/*
 * Loads a sprite sheet from a stream and draws its frames. read parses the frame sizes and source
 * positions when the leading byte is zero, then either one PNG or palette tables with a PNG
 * template. selectPalette writes the chosen palette into the template's PLTE chunk, recomputes
 * that chunk's CRC and decodes one image per palette, caching each one. drawFrame and
 * drawFrameCached clip a frame's rectangle from the current image, and drawFrameCached first
 * switches to a filtered copy held in ImageRegistry. A sheet without its own frame table takes one
 * through linkFrom.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;

public final class SpriteSheet {
    /**
     * Pairs of x and y for each frame: the frame's source position in the current image.
     */
    private short[] offsets;
    private short columns;
    /**
     * Pairs of width and height; frame f uses entries 2f and 2f+1.
     */
    private short[] srcRects;
    private boolean isLinked;
    /**
     * -1 until the first selectPalette, which makes selectPalette(0) in read decode an image.
     */
    private int currentPalette;
    private byte paletteCount;
    /**
     * While true, selectPalette changes the index but leaves currentImage null.
     */
    private boolean locked;
    private byte[] paletteData;
    /**
     * PNG bytes patched in place for each palette. Both byte arrays are dropped once every palette
     * has an image.
     */
    private byte[] paletteSource;
    private Image[] paletteImages;
    private Image currentImage;
    /**
     * Indexed as columns * currentPalette + frame; used when currentImage is null.
     */
    private Image[] frames;
    /**
     * Bytes per palette in paletteData. Zero or less means a plain PNG with no palettes.
     */
    private short paletteStride;

    private static int[] crcTable;
    private static Image cachedImage;
    /**
     * Cache ids drawn with the unfiltered current image; the array is empty here.
     */
    private static int[] excludedIds = new int[0];

    /**
     * Any throwable, such as an IOException, is rethrown unchanged through sneakyThrow.
     */
    public static SpriteSheet read(DataInputStream stream) {
        try {
            SpriteSheet sheet = new SpriteSheet();
            sheet.isLinked = stream.readByte() == 0;
            sheet.columns = stream.readShort();
            if (sheet.isLinked) {
                sheet.srcRects = new short[sheet.columns << 1];
                for (int i = 0; i < sheet.columns; i++) {
                    sheet.srcRects[i << 1] = stream.readShort();
                    sheet.srcRects[(i << 1) + 1] = stream.readShort();
                }
                sheet.offsets = new short[sheet.columns << 1];
                for (int i = 0; i < sheet.columns; i++) {
                    sheet.offsets[i << 1] = stream.readShort();
                    sheet.offsets[(i << 1) + 1] = stream.readShort();
                }
            }
            sheet.paletteCount = stream.readByte();
            sheet.paletteImages = new Image[sheet.paletteCount];
            sheet.paletteStride = stream.readShort();
            if (sheet.paletteStride > 0) {
                // Reads paletteCount * paletteStride bytes, so four palettes of 48 bytes read 192.
                sheet.paletteData = new byte[sheet.paletteCount * sheet.paletteStride];
                GRAS.read(stream, sheet.paletteData);
                sheet.paletteSource = new byte[stream.readInt()];
                GRAS.read(stream, sheet.paletteSource);
                sheet.frames = new Image[sheet.columns * sheet.paletteCount];
                sheet.currentPalette = -1;
                sheet.selectPalette(0);
            } else {
                byte[] data = new byte[stream.readInt()];
                GRAS.read(stream, data);
                sheet.currentImage = Image.createImage(data, 0, data.length);
            }
            return sheet;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Throws only when palettes exist and the index differs from the current one but lies outside
     * 0 to paletteCount-1.
     */
    private void selectPalette(int paletteIndex) {
        if (paletteStride > 0 && paletteIndex != currentPalette) {
            if (paletteIndex >= 0 && paletteIndex < paletteCount) {
                if (paletteIndex != currentPalette) {
                    currentPalette = paletteIndex;
                    currentImage = null;
                    if (!locked) {
                        if (paletteImages[currentPalette] == null) {
                            patchPalette(paletteSource, paletteData, currentPalette, paletteStride);
                            currentImage = paletteImages[currentPalette] = Image.createImage(paletteSource, 0, paletteSource.length);
                            // Returns early while any palette has no image yet, so the raw bytes
                            // stay until the last palette is decoded.
                            for (int i = 0; i < paletteCount; i++) {
                                if (paletteImages[i] == null) {
                                    return;
                                }
                            }
                            paletteData = null;
                            paletteSource = null;
                        } else {
                            currentImage = paletteImages[currentPalette];
                        }
                    }
                }
            } else {
                throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
            }
        }
    }

    // 替换 PNG 数据中 PLTE 块的调色板并重新计算该块的 CRC
    private static void patchPalette(byte[] imageData, byte[] palettes, int index, int size) {
        // Offset 8 skips the PNG signature. The template must hold a PLTE chunk, or the walk runs
        // past the end of the array.
        int offset = 8;
        while (true) {
            int chunkLen = ((imageData[offset] & 255) << 24) + ((imageData[offset + 1] & 255) << 16)
                    + ((imageData[offset + 2] & 255) << 8) + (imageData[offset + 3] & 255);
            if (imageData[offset + 4] == 80 && imageData[offset + 5] == 76
                    && imageData[offset + 6] == 84 && imageData[offset + 7] == 69) {
                // Copies chunkLen bytes of palette index into the chunk data, so each palette must
                // be at least that long.
                System.arraycopy(palettes, index * size, imageData, offset + 4 + 4, chunkLen);
                int crcStart = offset + 4;
                // The CRC covers the chunk type and its data. For a chunk at offset 33 with length
                // 48, crcStart is 37 and the CRC goes into bytes 89 to 92.
                int dataEnd = chunkLen + 4 + crcStart;
                // The 256-entry table is built on first use and kept in the static field.
                if (crcTable == null) {
                    crcTable = new int[256];
                    for (int i = 0; i < 256; i++) {
                        int val = i;
                        for (int j = 0; j < 8; j++) {
                            if ((val & 1) == 1) {
                                val = val >>> 1 ^ -306674912;
                            } else {
                                val >>>= 1;
                            }
                        }
                        crcTable[i] = val;
                    }
                }
                // Standard CRC-32: starts at all ones, inverts at the end, and is written
                // big-endian.
                int crc = -1;
                int pos = crcStart;
                while (pos < dataEnd) {
                    crc = crc >>> 8 ^ crcTable[(imageData[pos] ^ crc) & 255];
                    pos++;
                }
                int finalCrc = ~crc;
                imageData[dataEnd] = (byte)((finalCrc & -16777216) >> 24);
                imageData[dataEnd + 1] = (byte)((finalCrc & 16711680) >> 16);
                imageData[dataEnd + 2] = (byte)((finalCrc & 65280) >> 8);
                imageData[dataEnd + 3] = (byte)(finalCrc & 255);
                return;
            }
            // Skips the length, type, data and CRC, so a 13-byte IHDR at offset 8 leads to offset
            // 33.
            offset += chunkLen + 8 + 4;
        }
    }

    public final int getFrameWidth(int frame) {
        return srcRects[frame << 1];
    }

    /**
     * After this the sheet can no longer draw.
     */
    public final void release() {
        srcRects = null;
        offsets = null;
        paletteData = null;
        paletteSource = null;
        paletteImages = null;
        frames = null;
        paletteData = null;
        paletteSource = null;
        currentImage = null;
        frames = null;
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
        short width = srcRects[frame << 1];
        short height = srcRects[(frame << 1) + 1];
        // With no current image (locked, or no palette decoded) the whole per-palette frame image
        // is drawn. Otherwise a width-by-height region is cut at the frame's offset, and both
        // cases use anchor 20, which is TOP|LEFT.
        if (currentImage == null) {
            CGame.drawRegion(g, frames[columns * currentPalette + frame], 0, 0, width, height, x, y, 20, transform);
        } else {
            short srcX = offsets[frame << 1];
            short srcY = offsets[(frame << 1) + 1];
            CGame.drawRegion(g, currentImage, srcX, srcY, width, height, x, y, 20, transform);
        }
    }

    /**
     * On a registry miss, the current image is filtered with effect and registered under cacheId,
     * unless that id is in excludedIds. Every later call with the same id reuses that image.
     */
    public final void drawFrameCached(Graphics g, int frame, int x, int y, int anchor, int transform, byte effect, int cacheId) {
        if (ImageRegistry.hasImage(cacheId)) {
            cachedImage = ImageRegistry.getImage(cacheId);
        } else {
            boolean excluded = false;
            for (int i = excludedIds.length - 1; i >= 0; i--) {
                if (cacheId == excludedIds[i]) {
                    excluded = true;
                }
            }
            if (excluded) {
                cachedImage = currentImage;
            } else {
                ImageRegistry.register(new ImageRegistry(ImageEffect.applyFilter(effect, currentImage), cacheId));
                cachedImage = ImageRegistry.getImage(cacheId);
            }
        }
        short width = srcRects[frame << 1];
        short height = srcRects[(frame << 1) + 1];
        if (cachedImage == null) {
            CGame.drawRegion(g, frames[columns * currentPalette + frame], 0, 0, width, height, x, y, 20, transform);
        } else {
            short srcX = offsets[frame << 1];
            short srcY = offsets[(frame << 1) + 1];
            CGame.drawRegion(g, cachedImage, srcX, srcY, width, height, x, y, 20, transform);
        }
    }

    /**
     * Shares the source's frame arrays as the same references, then selects the palette.
     */
    public final void linkFrom(SpriteSheet source, int paletteIndex) {
        if (!isLinked) {
            srcRects = source.srcRects;
            offsets = source.offsets;
            selectPalette(paletteIndex);
        }
    }

    public final int getFrameHeight(int frame) {
        return srcRects[(frame << 1) + 1];
    }

    /**
     * The cast to T is erased, so the throwable is thrown unchanged; the return type lets callers
     * write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
