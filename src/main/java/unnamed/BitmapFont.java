/*
 * Renders text with a bitmap font held in static arrays. loadFont reads the font size, a table of
 * character codes and packed one-bit glyph rows. drawText looks up each character by binary
 * search, sets its pixels into an ARGB4444 short buffer one text line high, and blits that buffer
 * through the Nokia DirectGraphics API. measureWidth and drawText share one advance rule, which
 * sizes the buffer and places glyphs: a code below 127 advances half the font size and any other
 * code the full size. loadFont must run before drawText, since glyph lookup, buffer size and
 * placement all read the loaded fields.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import lt.resource.GRAS;

/**
 * BitmapFont — custom font rendering engine.
 *
 * Loads a bitmap font from "/bin/font.bin" and draws text into an
 * ARGB4444 pixel buffer. Characters below 127 are half-width,
 * all others full-width.
 */
public final class BitmapFont {

    /**
     * Resource path that loadFont opens through GameUtils.getResourceStream.
     */
    private static String fontPath = "/bin/font.bin";

    /* ---- font data structures ---- */
    private static byte   fontSize;      // pixel size (square)
    /**
     * Must be sorted ascending as signed shorts, because findGlyphIndex binary-searches it after
     * casting each char to short; a code of 0x8000 or above therefore sorts as a negative value.
     */
    private static short[] glyphCodes;   // unicode codepoints
    /**
     * The drawing code starts glyph g at byte fontSize * 2 * g. Each row takes (fontSize - 1 >> 3)
     * + 1 bytes, read most significant bit first, so bit 7 is the leftmost pixel of the byte.
     */
    private static byte[]  glyphBits;    // packed 1-bit glyph pixels
    /**
     * Replaced on every drawText call with a fontSize by text-width array. A zero entry is an
     * empty, transparent pixel, and outline mode relies on that to tell empty cells from drawn
     * ones.
     */
    private static short[] pixelBuffer;  // temp ARGB4444 1-D buffer for compositing

    /* ---- per-row palette for gradient mode ---- */
    private static int[] gradientColors = {
        12320512, 11206417, 10092322, 8978227, 7864132, 6750037,
        5635942, 4521847, 3407752, 2293657, 1179562, 65467
    };

    /* ---------------------------------------------------------------- */
    /*  Public API                                                        */
    /* ---------------------------------------------------------------- */

    /** Pixel width of a string using the active font. */
    public static final int measureWidth(final String text) {
        // Stays 0 for null text.
        int length = 0;
        if (text != null) {
            // With the custom font off, the device font measures the text. Otherwise every char
            // adds the same half or full advance that drawText uses, so with fontSize 16, "ab"
            // plus one CJK char measures 8 + 8 + 16 = 32.
            if (!TextRenderer.useCustomFont) {
                length = Assets.font.stringWidth(text);
            } else {
                for (int j = text.length() - 1; j >= 0; j--) {
                    if (text.charAt(j) < 127) // half-width char
                        length += (fontSize >> 1);
                    else
                        length += fontSize;
                }
            }
        }
        return length;
    }

    /* ---- glyph lookup ---- */

    /**
     * Binary search the glyphCodes table for unicode c. Returns the index,
     * or the last probed index if not found (-1 for an empty table).
     */
    private static int findGlyphIndex(final short c) {
        // Example with codes {32, 65, 97}: searching 65 probes index 1 and returns it. Searching
        // 66 probes 1, then 2, after which the range empties and 2 is returned, so an absent char
        // is drawn with a neighbouring glyph.
        int low = 0;
        int high = glyphCodes.length - 1;
        int mid = -1;
        while (low <= high) {
            // Parsed as (low + high) >> 1, since + binds tighter than >>.
            mid = low + high >> 1;
            if (glyphCodes[mid] == c)
                return mid;
            if (glyphCodes[mid] > c)
                high = mid - 1;
            else if (glyphCodes[mid] < c)
                low = mid + 1;
        }
        return mid;
    }

    /** Convert ARGB int color to ARGB4444 short; a zero alpha becomes opaque. */
    private static short toArgb4444(int color) {
        // A zero alpha byte is read as opaque, so plain 0xRRGGBB values draw visibly; a fully
        // transparent colour cannot be requested through this method.
        if ((color & 0xFF000000) == 0)
            color |= 0xFF000000;
        // Each 8-bit channel is divided by 16 to keep its top four bits, then moved into its
        // nibble. Example: 0xFF3366 gains alpha 0xFF, splits into 15, 15, 3 and 6, and becomes
        // 0xFF36.
        return (short)((((color & 0xFF000000) >>> 24) / 16 * 4096)
                      + (((color & 0x00FF0000) >> 16) / 16 * 256)
                      + (((color & 0x0000FF00) >> 8)  / 16 * 16)
                      + ((color & 0x000000FF) >> 0)   / 16);
    }

    /* ---------------------------------------------------------------- */
    /*  Load font from .bin file                                          */
    /* ---------------------------------------------------------------- */

    public static void loadFont() {
        int index = 0;
        // Nothing is read while the custom font is off, so the glyph arrays stay as they were.
        if (TextRenderer.useCustomFont) {
            final DataInputStream fontStream = new DataInputStream(GameUtils.getResourceStream(fontPath));
            try {
                /* read header */
                fontSize = fontStream.readByte();
                // The file is read in this order: one byte for the size, a short glyph count, that
                // many shorts of codes, then the bitmap bytes.
                final short glyphCount = fontStream.readShort();

                /* read glyph codepoints */
                glyphCodes = new short[glyphCount];
                for (int i = 0; i < glyphCount; ++i)
                    glyphCodes[i] = fontStream.readShort();

                /* read glyph bitmaps */
                glyphBits = new byte[fontSize * ((fontSize - 1 >> 3) + 1) * glyphCount];
                for (index = 0; index < glyphCount; ++index)
                    GRAS.read(fontStream, glyphBits);

                fontStream.close();
            } catch (final Exception e) {
                // A read failure is only printed. Fields assigned before the failure keep their
                // values, and no exception reaches the caller.
                System.out.println("字库初始化失败！");
            }
        }
    }

    /* ---------------------------------------------------------------- */
    /*  drawText — render text into the pixel buffer and blit it          */
    /* ---------------------------------------------------------------- */
    /*
     * mode 0: single fill color
     * mode 1: fill color with a 1px outline color
     * mode 2: per-row gradient from gradientColors
     */
    protected static void drawText(final Graphics graphics,
                                   final String text,
                                   int x, int y,
                                   final int anchor,
                                   final int fillColor,
                                   final int outlineColor,
                                   final byte mode) {
        /* ---- compute alignment offsets ---- */
        int textWidth = measureWidth(text);
        // Anchor bits are the MIDP Graphics constants. HCENTER (1) moves the start left by half
        // the text width, and RIGHT (8) moves it by the full width.
        int hOff = 0;
        if ((anchor & 1) != 0)
            hOff = textWidth >> 1;
        else if ((anchor & 8) != 0)
            hOff = textWidth;
        final int x0 = x - hOff;
        // VCENTER (2) and BASELINE (64) both lift the top by half the font size, and BOTTOM (32)
        // by the full size. Example: width 40, fontSize 16 and anchor 3 at (100, 50) give a
        // top-left corner of (80, 42).
        int vOff = 0;
        if ((anchor & 2) != 0)
            vOff = fontSize >> 1;
        else if ((anchor & 32) != 0)
            vOff = fontSize;
        else if ((anchor & 64) != 0)
            vOff = fontSize >> 1;
        final int y0 = y - vOff;

        // A mode other than 0, 1 or 2 draws nothing.
        switch (mode) {
            case 0: {
                /* ---- single-color fill ---- */
                int letterOffset = 0;
                // The value -1 marks the first char, whose glyph starts at column 0. Each later
                // glyph is placed by adding the previous char's advance, which matches the sum
                // measureWidth used to size the buffer.
                int prevCharCode = -1;
                final int charCount = text.length();
                final int bufWidth = measureWidth(text);
                pixelBuffer = null;
                // One row of bufWidth shorts per font pixel row. Dropping the old reference first
                // means the previous buffer is not held while the new one is allocated.
                pixelBuffer = new short[fontSize * bufWidth];
                // Converted once, outside the loops, since every set pixel gets the same value.
                final short fillPixel = toArgb4444(fillColor);

                for (int ci = 0; ci < charCount; ++ci) {
                    if (ci != 0)
                        prevCharCode = text.charAt(ci - 1);
                    final int glyphIdx = findGlyphIndex((short)text.charAt(ci));
                    if (prevCharCode == -1)
                        letterOffset = 0;
                    else if (prevCharCode < 127)
                        letterOffset += fontSize >> 1;  // half-width
                    else
                        letterOffset += fontSize;        // full-width

                    // Rows are padded to whole bytes. fontSize 12 gives (11 >> 3) + 1 = 2 bytes,
                    // of which only 12 bits are pixels.
                    final int bytesPerRow = (fontSize - 1 >> 3) + 1;
                    for (int row = fontSize - 1; row >= 0; --row) {
                        final int rowOff = row * bufWidth;
                        for (int byteX = 0; byteX < bytesPerRow; ++byteX) {
                            final int byteOff = row * bytesPerRow + byteX; // byte offset in glyph row
                            for (int bit = 0; bit < 8; ++bit) {
                                // In the last byte of a row, bits at or beyond fontSize - 8 are
                                // skipped. For fontSize 12 that keeps bits 0 to 3 of the second
                                // byte, which are columns 8 to 11; for fontSize 16 every bit is
                                // read.
                                if (bytesPerRow - 1 == byteX && bit >= fontSize - 8)
                                    break; // don't read past glyph bits
                                // The mask 128 >> bit makes bit 0 the leftmost pixel of the byte.
                                // The target column is byteX * 8 + bit, counted from the glyph's
                                // letterOffset.
                                if ((glyphBits[fontSize * 2 * glyphIdx + byteOff] & 128 >> bit) != 0)
                                    pixelBuffer[(byteX << 3) + bit + rowOff + letterOffset] = fillPixel;
                            }
                        }
                    }
                }
                // The whole line is blitted at once from the aligned corner; cells never set stay
                // 0 and carry zero alpha.
                drawPixelBuffer(graphics, pixelBuffer, 0, bufWidth, x0, y0, bufWidth, fontSize);
                return;
            }

            case 1: {
                /* ---- outline mode: outline color + fill color ---- */
                int letterOffset = 0;
                int prevCharCode = -1;
                final int charCount = text.length();
                final int bufWidth = measureWidth(text);
                pixelBuffer = null;
                pixelBuffer = new short[fontSize * bufWidth];
                final short fillPixel = toArgb4444(fillColor);
                // Converted like the fill, so an outline colour given without alpha is also
                // opaque.
                final short outlinePixel = toArgb4444(outlineColor);

                for (int ci = 0; ci < charCount; ++ci) {
                    if (ci != 0)
                        prevCharCode = text.charAt(ci - 1);
                    final char ch = text.charAt(ci);
                    if (prevCharCode == -1)
                        letterOffset = 0;
                    else if (prevCharCode < 127)
                        letterOffset += fontSize >> 1;
                    else
                        letterOffset += fontSize;

                    final int glyphIdx = findGlyphIndex((short)ch);
                    final int bytesPerRow = (fontSize - 1 >> 3) + 1;
                    for (int row = 0; row < fontSize; ++row) {
                        final int rowOff = row * bufWidth;
                        for (int byteX = 0; byteX < bytesPerRow; ++byteX) {
                            final int byteOff = row * bytesPerRow + byteX;
                            for (int bit = 0; bit < 8; ++bit) {
                                if (bytesPerRow - 1 == byteX && bit >= fontSize - 8)
                                    break;
                                if ((glyphBits[fontSize * 2 * glyphIdx + byteOff] & 128 >> bit) != 0) {
                                    /* center pixel */
                                    final int px = (byteX << 3) + bit + rowOff + letterOffset;
                                    // Fill always overwrites a cell, while outline is written only
                                    // into cells that are still zero. So outline never hides a
                                    // glyph pixel, whichever glyph or row is drawn first.
                                    pixelBuffer[px] = fillPixel;
                                    /* 1px outline: left, right, above, below */
                                    if (bit > 0 || bytesPerRow == 1) {
                                        if (pixelBuffer[px - 1] == 0)
                                            pixelBuffer[px - 1] = outlinePixel;
                                    }
                                    // The right cell is outlined only for bits below fontSize - 9;
                                    // with fontSize 16, that means bits 0 to 6 of each byte.
                                    if (bytesPerRow == 0 || bit < fontSize - 9) {
                                        if (pixelBuffer[px + 1] == 0)
                                            pixelBuffer[px + 1] = outlinePixel;
                                    }
                                    // Above and below are one buffer row, bufWidth shorts, away.
                                    // Both are bounds-checked, so outline beyond the top or bottom
                                    // row is dropped.
                                    if (px - bufWidth > 0 && pixelBuffer[px - bufWidth] == 0)
                                        pixelBuffer[px - bufWidth] = outlinePixel;
                                    if (px + bufWidth < pixelBuffer.length && pixelBuffer[px + bufWidth] == 0)
                                        pixelBuffer[px + bufWidth] = outlinePixel;
                                }
                            }
                        }
                    }
                }
                drawPixelBuffer(graphics, pixelBuffer, 0, bufWidth, x0, y0, bufWidth, fontSize);
                return;
            }

            case 2: {
                /* ---- gradient mode: per-row color ---- */
                int letterOffset = 0;
                int prevCharCode = -1;
                final int charCount = text.length();
                final int bufWidth = measureWidth(text);
                pixelBuffer = null;
                pixelBuffer = new short[fontSize * bufWidth];

                for (int ci = 0; ci < charCount; ++ci) {
                    if (ci != 0)
                        prevCharCode = text.charAt(ci - 1);
                    final char ch = text.charAt(ci);
                    if (prevCharCode == -1)
                        letterOffset = 0;
                    else if (prevCharCode < 127)
                        letterOffset += fontSize >> 1;
                    else
                        letterOffset += fontSize;

                    final int glyphIdx = findGlyphIndex((short)ch);
                    final int bytesPerRow = (fontSize - 1 >> 3) + 1;
                    for (int row = 0; row < fontSize; ++row) {
                        final int rowOff = row * bufWidth;
                        for (int byteX = 0; byteX < bytesPerRow; ++byteX) {
                            final int byteOff = row * bytesPerRow + byteX;
                            for (int bit = 0; bit < 8; ++bit) {
                                if (bytesPerRow - 1 == byteX && bit >= fontSize - 8)
                                    break;
                                // The colour comes straight from gradientColors by glyph row, cast
                                // to short without going through toArgb4444. Each table entry's
                                // low 16 bits are therefore used as the raw 4444 value.
                                if ((glyphBits[fontSize * 2 * glyphIdx + byteOff] & 128 >> bit) != 0)
                                    pixelBuffer[(byteX << 3) + bit + rowOff + letterOffset]
                                        = (short)gradientColors[row];
                            }
                        }
                    }
                }
                drawPixelBuffer(graphics, pixelBuffer, 0, bufWidth, x0, y0, bufWidth, fontSize);
                return;
            }
        }
    }

    /** Draw pixel buffer via DirectGraphics. */
    private static void drawPixelBuffer(final Graphics graphics, final short[] pixels,
                                     final int offset, final int scanLength,
                                     int x, int y,
                                     int width, int height) {
        final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // true enables transparency and manipulation 0 draws unflipped. Format 4444 is the
        // DirectGraphics 16-bit ARGB pixel type that toArgb4444 produces, and scanLength is the
        // buffer width, so each row starts bufWidth shorts after the previous one.
        directGraphics.drawPixels(pixels, true, 0, scanLength, x, y, width, height, 0, 4444);
    }
}
