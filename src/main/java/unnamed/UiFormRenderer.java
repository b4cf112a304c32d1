/*
 * Draws UI elements from layout tables read out of /bin/uiform.bin, using sprite sheets from
 * /bin/uires.bin. loadResources must run before any draw, and the constructor must run before the
 * cached draws because it creates frameStateCache and sets the origin. Each layout is a list of
 * slots of 18 shorts. The draw methods read a slot's rectangle, visibility, frame and layer from
 * fixed positions, place one of two shared SpriteNode renderers at the slot's center minus the
 * origin, advance it one step and draw it. The cached draws also keep each animation's progress in
 * frameStateCache, and the label methods lay text out inside one fixed slot.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class UiFormRenderer {

    /**
     * Subtracted from every layout coordinate to get screen coordinates; the constructor's -80 and
     * 40 place slots 80 px right of and 40 px above their stored position.
     */
    public static int originX;
    public static int originY;
    private static long scrollStartTime;
    /**
     * Indexed [layout][slot][field]. The fields read here are 2 visibility, 3 main frame, 9 to 12
     * rectangle x, y, width and height, 14 text mode, 15 layer and 16 cached frame.
     */
    public static short[][][] layouts;
    private static String[] labels;
    private static short[][] labelData;
    // Animation state per frame, stored as "x|y"
    public static Hashtable frameStateCache;
    /**
     * Last frame chosen by any of the draw methods.
     */
    private static short activeFrame;
    private static SceneData[] sheets;
    private static SpriteSheet[] frames;
    /**
     * mainRenderer serves the plain slot draws, while cachedRenderer serves the cached draws,
     * which switch animations and save their progress between calls.
     */
    private static SpriteNode mainRenderer;
    private static SpriteNode cachedRenderer;
    /**
     * Vertical scroll position of the text in mode 1 of drawScrollingLabel; it is reset whenever
     * the text changes.
     */
    private static int scrollOffset = 0;
    private static int spareCount = 0;
    private static int spareIndex = 0;
    /**
     * Milliseconds a newly shown scrolling text stays still before it starts to move.
     */
    private static int scrollDelay = 1500;
    private static String scrollText = "";

    public UiFormRenderer() {
        frameStateCache = new Hashtable();
        originX = -80;
        originY = 40;
    }

    /**
     * A negative value hides the slot, and every drawSlot variant then returns without drawing.
     */
    private static short getSlotVisibility(int layout, int slot) {
        return layouts[layout][slot][2];
    }

    /**
     * Releases and drops both arrays; loadResources rebuilds them, and the renderers, only while
     * sheets is null.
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
     * Centers the main renderer on the slot plus an extra (dx, dy). Example: rect x 10, w 40, dx
     * 5, originX -80 gives offset 10 + 5 + 20 + 80 = 115. SceneData.sprites is set to this class's
     * frames before any draw.
     */
    private static void placePrimary(int layout, int slot, int dx, int dy) {
        final short slotFrame = getSlotFrame(layout, slot);
        activeFrame = slotFrame;
        final short[] slotRect = getSlotRect(layout, slot);
        final int centerX = slotRect[0] + dx + slotRect[2] / 2 - originX;
        mainRenderer.setOffsetX(centerX);
        mainRenderer.setOffsetY(slotRect[1] + dy + slotRect[3] / 2 - UiFormRenderer.originY);
        mainRenderer.setFrame(slotFrame);
        SceneData.sprites = frames;
    }

    /**
     * Reads a count, then for each label a short count, that many shorts and a UTF string; it must
     * come before readLayouts because both read one stream in sequence.
     */
    private static void readLabels(DataInputStream dataInputStream) throws IOException {
        final short count = dataInputStream.readShort();
        labels = new String[count];
        labelData = new short[count][];
        for (int i = 0; i < count; ++i) {
            final short length = dataInputStream.readShort();
            labelData[i] = new short[length];
            for (int j = 0; j < length; ++j) {
                labelData[i][j] = dataInputStream.readShort();
            }
            labels[i] = dataInputStream.readUTF();
        }
    }

    private static void paintPrimary(final Graphics graphics) {
        mainRenderer.advance();
        mainRenderer.draw(graphics);
    }

    public static void drawSlot(final Graphics graphics, final int layout, final int slot) {
        // -1 marks a slot removed from the layout data; a message is printed and nothing is drawn.
        if (slot == -1) {
            System.out.println("ui数据已经被逻辑删除");
            return;
        }
        if (getSlotVisibility(layout, slot) < 0) {
            return;
        }
        final short slotFrame = getSlotFrame(layout, slot);
        activeFrame = slotFrame;
        final short[] slotRect = getSlotRect(layout, slot);
        // Example: a rect at x 10, y 20 with w 40, h 30 and origin (-80, 40) centers the sprite at
        // x 10 + 20 + 80 = 110, y 20 + 15 - 40 = -5.
        final int centerX = slotRect[0] + slotRect[2] / 2 - originX;
        mainRenderer.setOffsetX(centerX);
        mainRenderer.setOffsetY(slotRect[1] + slotRect[3] / 2 - UiFormRenderer.originY);
        mainRenderer.setFrame(slotFrame);
        SceneData.sprites = frames;
        paintPrimary(graphics);
    }

    /**
     * Same as drawSlot, with (dx, dy) added to the slot's center.
     */
    public static void drawSlotAt(final Graphics graphics, final int layout, final int slot, final int dx, final int dy) {
        if (slot == -1) {
            System.out.println("ui数据已经被逻辑删除");
            return;
        }
        if (getSlotVisibility(layout, slot) < 0) {
            return;
        }
        placePrimary(layout, slot, dx, dy);
        paintPrimary(graphics);
    }

    /**
     * Same placement as drawSlotAt, but the sprite is drawn through drawMode with the given mode.
     */
    public static void drawSlotAtMode(final Graphics graphics, final int layout, final int slot, final int dx, final int dy, final byte mode) {
        if (slot == -1) {
            System.out.println("ui数据已经被逻辑删除");
            return;
        }
        if (getSlotVisibility(layout, slot) < 0) {
            return;
        }
        placePrimary(layout, slot, dx, dy);
        mainRenderer.advance();
        mainRenderer.drawMode(graphics, mode);
    }

    /**
     * Slot (baseLayout, baseSlot) supplies only a top-left base. drawSlotAt then adds the first-index-6 slot's
     * own center, so x = rect(baseLayout,baseSlot).x + dx + rect(6,slot).x + w/2 - originX.
     */
    public static void drawSlotOffset(final Graphics graphics, final int layout, final int slot, final int baseLayout, final int baseSlot, final int dx, final int dy) {
        final short[] slotRect = getSlotRect(baseLayout, baseSlot);
        drawSlotAt(graphics, 6, slot, slotRect[0] + dx, slotRect[1] + dy);
    }

    public static void drawCachedNumber(final Graphics graphics, final int layout, final int slot, final boolean b) {
        // The first index is fixed at 9 whatever layout is passed, and the slot's layer is
        // published through CGame.uiLayer before drawing.
        CGame.uiLayer = getSlotLayer(9, slot);
        activeFrame = getCachedSlotFrame(9, slot);
        // A negative cached frame means the slot has nothing to draw.
        if (activeFrame < 0) {
            return;
        }
        final short[] slotRect = getSlotRect(9, slot);
        final int centerX = slotRect[0] + slotRect[2] / 2 - originX;
        cachedRenderer.setOffsetX(centerX);
        cachedRenderer.setOffsetY(slotRect[1] + slotRect[3] / 2 - UiFormRenderer.originY);
        final String cacheKey = "" + activeFrame;
        // Because the renderer is shared, switching it to another animation restores that
        // animation's saved frameIndex and frameTimer. An animation not yet stored keeps the state
        // setFrame gives it.
        if (cachedRenderer.animId != activeFrame) {
            cachedRenderer.setFrame(activeFrame);
            if (UiFormRenderer.frameStateCache.get(cacheKey) != null) {
                final String savedState = (String) UiFormRenderer.frameStateCache.get(cacheKey);
                // Splits a stored value such as "12|-3" into frameIndex 12 and frameTimer -3.
                cachedRenderer.frameIndex = Integer.parseInt(savedState.substring(0, savedState.indexOf("|")));
                cachedRenderer.frameTimer = Integer.parseInt(savedState.substring(savedState.indexOf("|") + 1, savedState.length()));
            }
        }
        SceneData.sprites = frames;
        cachedRenderer.advance();
        cachedRenderer.draw(graphics);
        // Saves progress under the frame id, so slots showing the same animation share one saved
        // state.
        UiFormRenderer.frameStateCache.put(cacheKey, cachedRenderer.frameIndex + "|" + cachedRenderer.frameTimer);
    }

    /**
     * Same as drawCachedNumber for first index 6, with (dx, dy) added to the slot's center.
     */
    public static void drawCachedValue(final Graphics graphics, final int layout, final int slot, final int dx, final int dy, final boolean b) {
        // The first index is fixed at 6 whatever layout is passed.
        CGame.uiLayer = getSlotLayer(6, slot);
        activeFrame = getCachedSlotFrame(6, slot);
        if (activeFrame < 0) {
            return;
        }
        final short[] slotRect = getSlotRect(6, slot);
        final int centerX = slotRect[0] + dx + slotRect[2] / 2 - originX;
        cachedRenderer.setOffsetX(centerX);
        cachedRenderer.setOffsetY(slotRect[1] + dy + slotRect[3] / 2 - UiFormRenderer.originY);
        final String cacheKey = "" + activeFrame;
        if (cachedRenderer.animId != activeFrame) {
            cachedRenderer.setFrame(activeFrame);
            if (UiFormRenderer.frameStateCache.get(cacheKey) != null) {
                final String savedState = (String) UiFormRenderer.frameStateCache.get(cacheKey);
                cachedRenderer.frameIndex = Integer.parseInt(savedState.substring(0, savedState.indexOf("|")));
                cachedRenderer.frameTimer = Integer.parseInt(savedState.substring(savedState.indexOf("|") + 1, savedState.length()));
            }
        }
        SceneData.sprites = frames;
        cachedRenderer.advance();
        cachedRenderer.draw(graphics);
        UiFormRenderer.frameStateCache.put(cacheKey, cachedRenderer.frameIndex + "|" + cachedRenderer.frameTimer);
    }

    /**
     * Always draws in white (16777215) inside slot 2 of first index 11. Position and size come
     * from that slot, not from layout, slot or color.
     */
    public static final void drawLabel(final Graphics graphics, final String text, final int layout, final int slot, final int lineSpacing, final int color) {
        final short[] slotRect = getSlotRect(11, 2);
        StoryScreen.drawWrappedText(graphics, text, slotRect[0] - originX, slotRect[1] - UiFormRenderer.originY, slotRect[2], slotRect[3], 6, lineSpacing, 16777215, -1);
    }

    public static final void drawScrollingLabel(final Graphics graphics, final String text, final int layout, final int slot, final int anchor, final int textColor, final int outlineColor, final int spare) {
        final short[] slotRect = getSlotRect(11, 2);
        // Text mode of the slot: 0 boxed, 1 scrolling, otherwise a single line
        switch (layouts[11][2][14]) {
            default: {
                int textX = 0;
                int textY = 0;
                // Always takes case 3, placing the text at the slot's center.
                switch (3) {
                    case 17: {
                        textX = slotRect[0] + slotRect[2] / 2 - originX;
                        textY = slotRect[1] - UiFormRenderer.originY;
                        break;
                    }
                    case 3: {
                        textX = slotRect[0] + slotRect[2] / 2 - originX;
                        textY = slotRect[1] + slotRect[3] / 2 - UiFormRenderer.originY;
                        break;
                    }
                    default: {
                        textX = slotRect[0] - originX;
                        textY = slotRect[1] - UiFormRenderer.originY;
                        break;
                    }
                }
                TextRenderer.drawText(graphics, text, textX, textY, 3, 62203);
                break;
            }
            case 0: {
                // Mode 0 hands the slot rectangle, shifted by the origin, to
                // StoryScreen.drawScrollingLine.
                StoryScreen.drawScrollingLine(graphics, text, new Rect(slotRect[0] - originX, slotRect[1] - UiFormRenderer.originY, slotRect[2], slotRect[3]), 62203, -1);
                break;
            }
            case 1: {
                // A new string restarts scrolling from the top and restarts the delay timer.
                if (!scrollText.equals(text)) {
                    UiFormRenderer.scrollOffset = 0;
                    scrollText = text;
                    UiFormRenderer.scrollStartTime = System.currentTimeMillis();
                }
                final int drawTextLines = StoryScreen.drawTextLines(graphics, text, UiFormRenderer.scrollOffset, slotRect[0] - originX, slotRect[1] - UiFormRenderer.originY, slotRect[2], slotRect[3], 3, 62203, -1);
                // After the delay, the text moves up 1 px per call, but only while the value
                // drawTextLines returns exceeds the slot height.
                if (System.currentTimeMillis() - UiFormRenderer.scrollStartTime >= UiFormRenderer.scrollDelay && drawTextLines > slotRect[3]) {
                    --UiFormRenderer.scrollOffset;
                }
                // Once the text has scrolled past its full length it restarts from the slot's
                // bottom edge. Example: with slot height 40 and a returned value of 100, the
                // offset runs from 0 down to -101 and then jumps to 40.
                if (-UiFormRenderer.scrollOffset > drawTextLines) {
                    UiFormRenderer.scrollOffset = slotRect[3];
                }
                break;
            }
        }
    }

    public static void loadResources(final boolean b) {
        try {
            // Errors are printed and skipped, which can leave labels or layouts partly filled from
            // this call.
            final DataInputStream dataInputStream = new DataInputStream(GameUtils.getResourceStream("/bin/uiform.bin"));
            readLabels(dataInputStream);
            readLayouts(dataInputStream);
            dataInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The sheets and renderers are built only once; later calls just reread the layout file.
        if (sheets == null) {
            sheets = new SceneData[1];
            frames = new SpriteSheet[80];
            if (sheets[0] == null) {
                new SceneData();
                // SceneData.load fills the given sheets and frames arrays in place, and both
                // renderers then share sheet 0.
                SceneData.load("/bin/uires.bin", new int[]{0}, sheets, frames);
                mainRenderer = new SpriteNode(sheets[0], 0, 0, 0);
                cachedRenderer = new SpriteNode(sheets[0], 0, 0, 0);
            }
        }
    }

    /**
     * Returns a copy of fields 9 to 12, so callers can shift it without changing the layout table.
     */
    public static short[] getSlotRect(final int layout, final int slot) {
        final short[] dst = new short[4];
        System.arraycopy(layouts[layout][slot], 9, dst, 0, 4);
        return dst;
    }

    private static short getSlotFrame(final int layout, final int slot) {
        return layouts[layout][slot][3];
    }

    private static void readLayouts(final DataInputStream dataInputStream) throws IOException {
        // Uses the same count-prefixed format as readLabels, with every slot a fixed 18 shorts.
        final short count = dataInputStream.readShort();
        layouts = new short[count][][];
        for (int i = 0; i < count; ++i) {
            final short length = dataInputStream.readShort();
            layouts[i] = new short[length][];
            for (int j = 0; j < length; ++j) {
                layouts[i][j] = new short[18];
                for (int k = 0; k < 18; ++k) {
                    layouts[i][j][k] = dataInputStream.readShort();
                }
            }
        }
    }

    private static short getSlotLayer(final int layout, final int slot) {
        return layouts[layout][slot][15];
    }

    private static short getCachedSlotFrame(final int layout, final int slot) {
        return layouts[layout][slot][16];
    }
}
