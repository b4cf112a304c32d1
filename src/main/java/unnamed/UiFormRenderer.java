package unnamed;

import game.CGame;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Static renderer for UI slots loaded from uiform.bin. Each slot is addressed as layouts[first
 * index][slot index], and all state is shared by every caller.
 */
public final class UiFormRenderer {

    public static int originX;
    public static int originY;
    private static long scrollStartTime;
    /**
     * Every layouts[i][j] holds exactly 18 shorts. [2] gates drawing, [3] is the main renderer
     * frame, [9..12] are x, y, w, h, [14] is the text mode, [15] the layer and [16] the cached
     * renderer frame.
     */
    public static short[][][] layouts;
    private static String[] labels;
    private static short[][] labelData;
    // Animation state per frame, stored as "x|y"
    public static Hashtable frameStateCache;
    private static short activeFrame;
    private static SceneData[] sheets;
    private static SpriteSheet[] frames;
    private static SpriteNode mainRenderer;
    private static SpriteNode cachedRenderer;
    private static int scrollOffset = 0;
    private static int spareCount = 0;
    private static int spareIndex = 0;
    private static int scrollDelay = 1500;
    private static String scrollText = "";

    /**
     * The constructor resets static state for every caller. Origin is subtracted from slot
     * coordinates, so with originX -80 a slot at x 0 lands at offset 80, and originY 40 moves
     * slots up 40.
     */
    public UiFormRenderer() {
        frameStateCache = new Hashtable();
        originX = -80;
        originY = 40;
    }

    /**
     * Field [2]; a negative value makes the draw methods skip the slot without drawing.
     */
    private static short getSlotWidth(int a, int b) {
        return layouts[a][b][2];
    }

    /**
     * Drops both arrays after releasing their entries, so the next loadResources call loads them
     * again.
     */
    public static final void releaseSheets() {
        if (sheets != null) {
            for (int n = 0; n < sheets.length; n++) {
                if (sheets[n] != null) {
                    sheets[n].release();
                }
            }
            sheets = null;
        }
        if (frames != null) {
            for (int n = 0; n < frames.length; n++) {
                if (frames[n] != null) {
                    frames[n].release();
                }
            }
            frames = null;
        }
    }

    /**
     * Centers the main renderer on the slot plus an extra (n3, n4). Example: rect x 10, w 40, n3
     * 5, originX -80 gives offset 10 + 5 + 20 + 80 = 115. SceneData.sprites is set to this class's
     * frames before any draw.
     */
    private static void placePrimary(int n, int n2, int n3, int n4) {
        final short slotGroup = getSlotGroup(n, n2);
        activeFrame = slotGroup;
        final short[] slotRect = getSlotRect(n, n2);
        final int n5 = slotRect[0] + n3 + slotRect[2] / 2 - originX;
        mainRenderer.setOffsetX(n5);
        mainRenderer.setOffsetY(slotRect[1] + n4 + slotRect[3] / 2 - UiFormRenderer.originY);
        mainRenderer.setFrame(slotGroup);
        SceneData.sprites = frames;
    }

    /**
     * Format: a short count, then for each label a short count of shorts, those shorts, and a
     * readUTF string. This block comes before the layouts in the same stream.
     */
    private static void readLabels(DataInputStream dataInputStream) throws IOException {
        final short short1 = dataInputStream.readShort();
        labels = new String[short1];
        labelData = new short[short1][];
        for (int i = 0; i < short1; ++i) {
            final short short2 = dataInputStream.readShort();
            labelData[i] = new short[short2];
            for (int j = 0; j < short2; ++j) {
                labelData[i][j] = dataInputStream.readShort();
            }
            labels[i] = dataInputStream.readUTF();
        }
    }

    private static void paintPrimary(final Graphics graphics) {
        mainRenderer.advance();
        mainRenderer.draw(graphics);
    }

    /**
     * Slot index -1 only prints a message and draws nothing.
     */
    public static void drawSlot(final Graphics graphics, final int n, final int n2) {
        if (n2 == -1) {
            System.out.println("ui数据已经被逻辑删除");
            return;
        }
        if (getSlotWidth(n, n2) < 0) {
            return;
        }
        final short slotGroup = getSlotGroup(n, n2);
        activeFrame = slotGroup;
        final short[] slotRect = getSlotRect(n, n2);
        final int n3 = slotRect[0] + slotRect[2] / 2 - originX;
        mainRenderer.setOffsetX(n3);
        mainRenderer.setOffsetY(slotRect[1] + slotRect[3] / 2 - UiFormRenderer.originY);
        mainRenderer.setFrame(slotGroup);
        SceneData.sprites = frames;
        paintPrimary(graphics);
    }

    /**
     * Same as drawSlot, with (n3, n4) added to the slot's center.
     */
    public static void drawSlotAt(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        if (n2 == -1) {
            System.out.println("ui数据已经被逻辑删除");
            return;
        }
        if (getSlotWidth(n, n2) < 0) {
            return;
        }
        placePrimary(n, n2, n3, n4);
        paintPrimary(graphics);
    }

    /**
     * Same placement as drawSlotAt, but drawn through drawMode instead of draw.
     */
    public static void drawSlotAtMode(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final byte b) {
        if (n2 == -1) {
            System.out.println("ui数据已经被逻辑删除");
            return;
        }
        if (getSlotWidth(n, n2) < 0) {
            return;
        }
        placePrimary(n, n2, n3, n4);
        mainRenderer.advance();
        mainRenderer.drawMode(graphics, b);
    }

    /**
     * Slot (n3, n4) supplies only a top-left base. drawSlotAt then adds the first-index-6 slot's
     * own center, so x = rect(n3,n4).x + n5 + rect(6,n2).x + w/2 - originX.
     */
    public static void drawSlotOffset(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final short[] slotRect = getSlotRect(n3, n4);
        drawSlotAt(graphics, 6, n2, slotRect[0] + n5, slotRect[1] + n6);
    }

    /**
     * Uses the second renderer so each frame keeps its position between calls. On a frame change
     * it restores cachedX/cachedY stored under that frame number, and after drawing it stores them
     * back. CGame.uiLayer is set even when the frame is negative and nothing is drawn.
     */
    public static void drawCachedNumber(final Graphics graphics, final int n, final int n2, final boolean b) {
        CGame.uiLayer = getSlotLayer(9, n2);
        activeFrame = getCachedSlotFrame(9, n2);
        if (activeFrame < 0) {
            return;
        }
        final short[] slotRect = getSlotRect(9, n2);
        final int n3 = slotRect[0] + slotRect[2] / 2 - originX;
        cachedRenderer.setOffsetX(n3);
        cachedRenderer.setOffsetY(slotRect[1] + slotRect[3] / 2 - UiFormRenderer.originY);
        // The cache key is the frame number in decimal, e.g. frame 7 gives "7".
        final String string = "" + activeFrame;
        if (cachedRenderer.animId != activeFrame) {
            cachedRenderer.setFrame(activeFrame);
            if (UiFormRenderer.frameStateCache.get(string) != null) {
                final String substring = (String) UiFormRenderer.frameStateCache.get(string);
                // Splits a stored value such as "12|-3" into frameIndex 12 and frameTimer -3.
                cachedRenderer.frameIndex = Integer.parseInt(substring.substring(0, substring.indexOf("|")));
                cachedRenderer.frameTimer = Integer.parseInt(substring.substring(substring.indexOf("|") + 1, substring.length()));
            }
        }
        SceneData.sprites = frames;
        cachedRenderer.advance();
        cachedRenderer.draw(graphics);
        UiFormRenderer.frameStateCache.put(string, cachedRenderer.frameIndex + "|" + cachedRenderer.frameTimer);
    }

    /**
     * Same as drawCachedNumber for first index 6, with (n3, n4) added to the slot's center.
     */
    public static void drawCachedValue(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final boolean b) {
        CGame.uiLayer = getSlotLayer(6, n2);
        activeFrame = getCachedSlotFrame(6, n2);
        activeFrame = (short) getCachedSlotFrame(6, n2);
        if (activeFrame < 0) {
            return;
        }
        final short[] slotRect = getSlotRect(6, n2);
        final int n5 = slotRect[0] + n3 + slotRect[2] / 2 - originX;
        cachedRenderer.setOffsetX(n5);
        cachedRenderer.setOffsetY(slotRect[1] + n4 + slotRect[3] / 2 - UiFormRenderer.originY);
        final String string = "" + activeFrame;
        if (cachedRenderer.animId != activeFrame) {
            cachedRenderer.setFrame(activeFrame);
            if (UiFormRenderer.frameStateCache.get(string) != null) {
                final String substring = (String) UiFormRenderer.frameStateCache.get(string);
                cachedRenderer.frameIndex = Integer.parseInt(substring.substring(0, substring.indexOf("|")));
                cachedRenderer.frameTimer = Integer.parseInt(substring.substring(substring.indexOf("|") + 1, substring.length()));
            }
        }
        SceneData.sprites = frames;
        cachedRenderer.advance();
        cachedRenderer.draw(graphics);
        UiFormRenderer.frameStateCache.put(string, cachedRenderer.frameIndex + "|" + cachedRenderer.frameTimer);
    }

    /**
     * Always draws in white (16777215) inside slot 2 of first index 11. Position and size come
     * from that slot, not from n, n2 or n4.
     */
    public static final void drawLabel(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4) {
        final short[] slotRect = getSlotRect(11, 2);
        StoryScreen.drawWrappedText(graphics, s, slotRect[0] - originX, slotRect[1] - UiFormRenderer.originY, slotRect[2], slotRect[3], 6, n3, 16777215, -1);
    }

    /**
     * Placement always comes from slot 2 of first index 11; the int arguments do not move the
     * text.
     */
    public static final void drawScrollingLabel(final Graphics graphics, final String text, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final short[] slotRect = getSlotRect(11, 2);
        // Text mode of the slot: 0 boxed, 1 scrolling, otherwise a single line
        switch (layouts[11][2][14]) {
            default: {
                short[] slotRect2 = getSlotRect(11, 2);
                int n7 = 0;
                int n8 = 0;
                // The switch value is the constant 3, so the text is always centered on the slot.
                switch (3) {
                    case 17: {
                        n7 = slotRect2[0] + slotRect2[2] / 2 - originX;
                        n8 = slotRect2[1] - UiFormRenderer.originY;
                        break;
                    }
                    case 3: {
                        n7 = slotRect2[0] + slotRect2[2] / 2 - originX;
                        n8 = slotRect2[1] + slotRect2[3] / 2 - UiFormRenderer.originY;
                        break;
                    }
                    default: {
                        n7 = slotRect2[0] - originX;
                        n8 = slotRect2[1] - UiFormRenderer.originY;
                        break;
                    }
                }
                TextRenderer.drawText(graphics, text, n7, n8, 3, 62203);
                break;
            }
            case 0: {
                StoryScreen.drawScrollingLine(graphics, text, new Rect(slotRect[0] - originX, slotRect[1] - UiFormRenderer.originY, slotRect[2], slotRect[3]), 62203, -1);
                break;
            }
            // A new text restarts the scroll. Once scrollDelay ms (1500) have passed and the drawn
            // height exceeds the slot height, the offset drops 1 px per call.
            case 1: {
                if (!scrollText.equals(text)) {
                    UiFormRenderer.scrollOffset = 0;
                    scrollText = text;
                    UiFormRenderer.scrollStartTime = System.currentTimeMillis();
                }
                final int drawTextLines = StoryScreen.drawTextLines(graphics, text, UiFormRenderer.scrollOffset, slotRect[0] - originX, slotRect[1] - UiFormRenderer.originY, slotRect[2], slotRect[3], 3, 62203, -1);
                if (System.currentTimeMillis() - UiFormRenderer.scrollStartTime >= UiFormRenderer.scrollDelay && drawTextLines > slotRect[3]) {
                    --UiFormRenderer.scrollOffset;
                }
                // After the text has scrolled fully out, it restarts from the slot's bottom.
                // Example: height 40, text 100 runs the offset from 0 to -101, then jumps to 40.
                if (-UiFormRenderer.scrollOffset > drawTextLines) {
                    UiFormRenderer.scrollOffset = slotRect[3];
                }
                break;
            }
        }
    }

    /**
     * uiform.bin is read again on every call, and read errors are only printed. Sheets and both
     * renderers are built once, until releaseSheets clears them.
     */
    public static void loadResources(final boolean b) {
        try {
            final DataInputStream dataInputStream = new DataInputStream(GameUtils.getResourceStream("/bin/uiform.bin"));
            readLabels(dataInputStream);
            readLayouts(dataInputStream);
            dataInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (sheets == null) {
            sheets = new SceneData[1];
            // SceneData.load fills up to 80 sprite sheets here.
            frames = new SpriteSheet[80];
            if (sheets[0] == null) {
                new SceneData();
                SceneData.load("/bin/uires.bin", new int[]{0}, sheets, frames);
                mainRenderer = new SpriteNode(sheets[0], 0, 0, 0);
                cachedRenderer = new SpriteNode(sheets[0], 0, 0, 0);
            }
        }
    }

    /**
     * Returns a copy of fields [9..12] (x, y, w, h), so callers may change it without touching the
     * layout.
     */
    public static short[] getSlotRect(final int n, final int n2) {
        final short[] dst = new short[4];
        System.arraycopy(layouts[n][n2], 9, dst, 0, 4);
        return dst;
    }

    private static short getSlotGroup(final int n, final int n2) {
        return layouts[n][n2][3];
    }

    /**
     * Format: a short count of first-index entries, then for each a short slot count and 18 shorts
     * per slot.
     */
    private static void readLayouts(final DataInputStream dataInputStream) throws IOException {
        final short short1 = dataInputStream.readShort();
        layouts = new short[short1][][];
        for (int i = 0; i < short1; ++i) {
            final short short2 = dataInputStream.readShort();
            layouts[i] = new short[short2][];
            for (int j = 0; j < short2; ++j) {
                layouts[i][j] = new short[18];
                for (int k = 0; k < 18; ++k) {
                    layouts[i][j][k] = dataInputStream.readShort();
                }
            }
        }
    }

    private static short getSlotLayer(final int n, final int n2) {
        return layouts[n][n2][15];
    }

    private static short getCachedSlotFrame(final int n, final int n2) {
        return layouts[n][n2][16];
    }
}
