package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;

public final class GameUtils {

    /**
     * Extracts the hours, minutes, or seconds component from a millisecond
     * timestamp.
     *
     * @param mode selects seconds, minutes, or hours
     * @param timeMs time in milliseconds
     * @return requested time component
     */
    public static int getTimeField(byte mode, long timeMs) {
        long time = timeMs / 1000L;
        int out = 0;
        switch (mode) {
            case 0: {
                out = (int) (time % 60L);
                break;
            }
            default: {
                break;
            }
            case 1: {
                out = (int) ((time % 3600L) / 60L);
                break;
            }
            case 2: {
                out = (int) (time / 3600L);
                break;
            }
        }
        return out;
    }

    /**
     * Returns a pseudo-random value below the given bound, or zero when the
     * bound is zero.
     *
     * @param bound exclusive upper bound
     * @return a random value within the requested bound
     */
    public static final int randomInt(int bound) {
        if (bound == 0) {
            return 0;
        }
        return Math.abs(random.nextInt()) % bound;
    }

    /**
     * Finds the column of {@code value} in row {@code row} of
     * {@code lookupTable}.
     *
     * @param row table row, 0 to 4
     * @param value value to look for
     * @return the matching column, 0 if none matches, 3 if the row is out of
     * range
     */
    public static final int findIndex(int row, int value) {
        if (row < 0 || row > 4) {
            return 3;
        }
        for (int col = 0; col < 4; col++) {
            if (lookupTable[row][col] == value) {
                return col;
            }
        }
        return 0;
    }

    /**
     * Draws a wrapped text sequence in a specific rectangle. An '&amp;' starts
     * a new line.
     *
     * @param g target graphics
     * @param text text string to wrap
     * @param yOffset Y offset applied when drawing
     * @param rect area whose entries 1 to 4 give x, y, width and height
     * @param anchor text anchor
     * @param color text color
     * @return the Y position below the last text line
     */
    public static final int drawWrappedText(Graphics g,
            String text,
            int yOffset,
            short[] rect,
            int anchor,
            int color) {
        g.setClip(rect[1], rect[2], rect[3], rect[4]);
        int start = 0;
        short x = rect[1];
        short lineY = rect[2];
        short maxWidth = rect[3];
        String line = null;
        short lastY = 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += 14;
            if (text.charAt(i) == '&') {
                line = text.substring(start, i - 1 + 1);
                width = 0;
                start = i + 1;
            } else if (width > maxWidth) {
                i--;
                line = text.substring(start, i + 1);
                width = 0;
                start = i + 1;
            } else if (i == text.length() - 1) {
                line = text.substring(start, i + 1);
                width = 0;
            }
            if (line != null) {
                short[] pos = StoryScreen.offsetPosition(new short[]{x,
                        lineY, rect[3], 22}, anchor, false);
                TextRenderer.drawText(g, line, pos[0],
                        pos[1] +
                        yOffset, anchor, color);
                lastY = (short) (lineY + 22);
                line = null;
                lineY = lastY;
            }
        }
        g.setClip(0, 0, 400, 240);
        return lastY;
    }

    public static final int readInt(byte[] data, int offset, int length) {
        int result = 0;

        for (int i = length - 1; i >= 0; --i) {
            int shift = (length - i - 1) << 3;
            result |= (data[offset + i] & 0xFF) << shift;
        }

        switch (length) {
            case 1:
                result = (byte) result;
                break;
            case 2:
                result = (short) result;
        }

        return result;
    }

    /**
     * Opens a resource through the GRAS bundle wrapper and returns the
     * resource's InputStream.
     *
     * @param path resource path
     * @return InputStream of the resource
     */
    public static InputStream getResourceStream(String path) {
        return GRAS.getResourceAsStream(path);
    }

    public static final Image loadImage(String name) {
        Image image = null;

        try {
            image = Image.createImage(new StringBuffer().append("/bin/").append(name).append(".png").toString());
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * Loads an image from the PNG resources unless one is already given.
     *
     * @param name image name
     * @param img image already loaded, or null
     * @return the given image, or the loaded one
     */
    public static final Image loadImageIfNull(String name, Image img) {
        Image image;
        if (img == null) {
            image = null;
            try {
                image = Image.createImage(new StringBuffer().append("/bin/").append(name).append(".png").toString());
            } catch (IOException ioexception) {
            }
            img = image;
        }
        return img;
    }

    public static final void fillQuad(Graphics g,
            int x,
            int y,
            int width,
            int height,
            int color) {
        int[] xs = new int[]{x, x + width, x + width, x};
        int[] ys = new int[]{y, y, y + height, y + height};
        DirectUtils.getDirectGraphics(g)
                .fillPolygon(xs, 0, ys, 0, 4,
                color);
    }

    private static int textScroll;
    private static String scrollText = "";

    public static final void drawScrollingText(Graphics g, String text, int x, int y, int w, int h) {

        if (text == null || text == "") {
            return;
        }

        if (!scrollText.equals(text)) {
            textScroll = 0;
            scrollText = text;
        }

        g.setClip(x, y, w - 3, 20);
        TextRenderer.drawText(g, text, x - textScroll, y, 20, g.getColor());

        if ((textScroll += 3) > Assets.font.stringWidth(text)) {
            textScroll = -w;
        }

        g.setClip(0, 0, 400, 240);
    }

    /**
     * Draws an outlined text with the anchor point.
     *
     * @param g graphics used
     * @param text text to draw
     * @param x x position of anchor
     * @param y y position of anchor
     * @param anchor position anchor
     * @param color color of the text
     * @param outlineColor color of the outline
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        if (x == -1) {
            x = (400 - Assets.font.stringWidth(text)) / 2;
        }

        if (outlineColor >= 0) {
            TextRenderer.drawText(g, text, x + 1, y, anchor, outlineColor);// RIGHT
            TextRenderer.drawText(g, text, x - 1, y, anchor, outlineColor);// LEFT
            TextRenderer.drawText(g, text, x, y + 1, anchor, outlineColor);// BOTTOM
            TextRenderer.drawText(g, text, x, y - 1, anchor, outlineColor);// TOP
        }

        TextRenderer.drawText(g, text, x, y, anchor, color);
    }

    /**
     * Moves the AABB (Axis Aligned Bounding Box) 'rect' by the given offsets.
     *
     * @param saRect - Rect to manipulate.
     * @param x_offset - X offset to apply.
     * @param y_offset - Y offset to apply.
     */
    public static void offsetRect(short[] saRect, int x_offset, int y_offset) {
        if (saRect != null) {
            saRect[0] = (short) (saRect[0] + x_offset);
            saRect[1] = (short) (saRect[1] + y_offset);
            saRect[2] = (short) (saRect[2] + x_offset);
            saRect[3] = (short) (saRect[3] + y_offset);
        }
    }

    /**
     * Stores in 'a_prtSource' the AABB that represents the intersection
     * between 'a_prtSource' and 'a_prtTarget'.
     *
     * @param a_prtSource Pointer to the source AABB.
     * @param a_prtTarget Pointer to the target AABB.
     */
    public static final void intersectRect(short[] a_prtSource, short[] a_prtTarget) {
        short left = a_prtSource[0];
        short top = a_prtSource[1];
        short targetLeft = a_prtTarget[0];
        short targetTop = a_prtTarget[1];
        long right = (long) left + (a_prtSource[2] - a_prtSource[0]);
        long bottom = (long) top + (a_prtSource[3] - a_prtSource[1]);
        long targetRight = (long) targetLeft + (a_prtTarget[2] - a_prtTarget[0]);
        long targetBottom = (long) targetTop + (a_prtTarget[3] - a_prtTarget[1]);
        if (left < targetLeft) {
            left = targetLeft;
        }
        if (top < targetTop) {
            top = targetTop;
        }
        long minRight = (right > targetRight) ? targetRight : right;
        long minBottom = (bottom > targetBottom) ? targetBottom : bottom;
        right = minRight - left;
        bottom = minBottom - top;
        if (right < -2147483648L) {
            right = -2147483648L;
        }
        if (bottom < -2147483648L) {
            bottom = -2147483648L;
        }
        a_prtSource[0] = (short) left;
        a_prtSource[1] = (short) top;
        a_prtSource[2] = (short) (int) (right + a_prtSource[0]);
        a_prtSource[3] = (short) (int) (bottom + a_prtSource[1]);
    }

    /**
     * Single rolls a game random chance.
     *
     * @param chance random chance to calculate.
     * @return true if chance happened.
     */
    public static final boolean chance100(int chance) {
        return chance(chance, 100);
    }

    /**
     * Single rolls a game random percentage chance, ie.:
     * gameutilities.chance(80, 100); Success rate = 80%
     *
     * @param chance random chance to calculate.
     * @param base not used; the roll is always out of 100.
     * @return true if chance happened.
     */
    public static final boolean chance(int chance, int base) {
        boolean bReturn = false;
        if (chance > 0) {
            if (chance >= 100) {
                bReturn = true;
            } else {
                if (Math.abs(random.nextInt()) % 100 < chance) {
                    bReturn = true;
                }
            }
        }
        return bReturn;
    }

    /**
     * This helper method, returns true if the required point 'x' and 'y' is
     * inside the sprite range specified by topLeftX, topLeftY and bottomRightX,
     * bottomRightY.
     *
     * @param x the to test if the point is inside of the range.
     * @param y the to test if the point is inside of the range.
     * @param topLeftX top-left coordinate of X.
     * @param topLeftY top-left coordinate of Y.
     * @param bottomRightX bottom-right coordinate of X.
     * @param bottomRightY bottom-right coordinate of Y.
     * @return true or false depending of the condition.
     */
    public static final boolean isInsideRange(int x, int y, int topLeftX, int topLeftY, int bottomRightX, int bottomRightY) {
        return ((topLeftX > bottomRightX) ? (x <= topLeftX
                && x >= bottomRightX) : (x >= topLeftX
                && x <= bottomRightX))
                && ((topLeftY > bottomRightY) ? (y <= topLeftY
                && y >= bottomRightY) : (y >= topLeftY
                && y <= bottomRightY));
    }

    /**
     * This is a helper method, it checks the current 'x' and 'y' against the
     * bounds of the specified rectangle.
     *
     * @param x an x coordinate for check.
     * @param y an y coordinate for check.
     * @param s_prRect the rectangle to check to.
     * @return true if the point lies within the rectangle, otherwise false.
     */
    public static final boolean isInsideRect(int x, int y, short[] s_prRect) {
        boolean bReturn = false;
        int i_width = s_prRect[2] - s_prRect[0];
        int i_height = s_prRect[3] - s_prRect[1];

        if ((i_width | i_height) >= 0) {
            int i_x = s_prRect[0];
            int i_y = s_prRect[1];
            if (x >= i_x
                    && y >= i_y) {
                i_width = i_width + i_x;
                i_height = i_height + i_y;
                if ((i_width < i_x || i_width > x)
                        && (i_height < i_y || i_height > y)) {
                    bReturn = true;
                }
            }
        }
        return bReturn;
    }

    /**
     * This is a helper method, it checks if the rectangle is empty.
     *
     * @param saRect rect to test for empty.
     * @return true if empty otherwise false.
     */
    public static final boolean isEmptyRect(short[] saRect) {
        return saRect[0] == saRect[2]
                || saRect[1] == saRect[3];
    }

    /**
     * Checks whether two rectangles overlaps or not.
     *
     * @param prSource Pointer to RECT structure of source rectangle.
     * @param prTarget Pointer to RECT structure of target rectangle.
     * @return true if the rectangles overlap, otherwise false.
     */
    public static final boolean rectsOverlap(short[] prSource, short[] prTarget) {
        boolean bReturn = true;
        if (prSource == null
                || prTarget == null
                || prSource[0] > prTarget[2]
                || prTarget[0] > prSource[2]
                || prSource[1] > prTarget[3]
                || prTarget[1] > prSource[3]) {
            bReturn = false;
        }
        return bReturn;
    }

    // STRING UTILS
    /*
     Splits the text at '|' and wherever a line would get wider than 380 pixels.
     */
    public static String[] wrapText(String s_rawText, Font f_font, int i_lineWidth) {
        String[] s_wrapStr = null;
        Vector v_String = new Vector(10, 5);
        StringBuffer sb = new StringBuffer();
        int i_length = s_rawText.length();
        int i_pos;
        for (i_pos = 0; i_pos < i_length; i_pos++) {
            char c_letter;
            c_letter = s_rawText.charAt(i_pos);
            if (c_letter == '|') {
                v_String.addElement(sb.toString());
                sb.delete(0, sb.length());
            } else {
                if ((TextRenderer.useCustomFont ? BitmapFont.measureWidth(sb.toString()) + 12 : f_font.stringWidth(sb.toString()) + f_font.charWidth(c_letter)) > 380) {
                    v_String.addElement(sb.toString());
                    sb.delete(0, sb.length());
                }
                sb.append(c_letter);
            }
        }
        if (i_pos == i_length
                && sb.length() > 0) {
            v_String.addElement(sb.toString());
        }
        int i_size = v_String.size();
        if (i_size > 0) {
            s_wrapStr = new String[i_size];
            for (int i = 0; i < i_size; i++) {
                s_wrapStr[i] = (String) v_String.elementAt(i);
            }
        }
        return s_wrapStr;
    }

    /**
     * Returns the integer square root of the specified integer.
     *
     * @param x the value whose square root is to be calculated.
     * @return the integer square root, or 0 if x is not positive.
     */
    public static final int sqrt(int x) {
        if (x <= 0) {
            return 0;
        }
        int n = x;
        while (true) {
            int m = (x / n + n) >> 1;
            if (m >= n || m <= 0) {
                return n;
            }
            n = m;
        }
    }

    public static final int angleOf(int x, int y) {
        int angle;
        int ax;
        int ay;
        if (x == 0 && y == 0) {
            angle = 0;
        } else {
            ax = x >= 0 ? x : -x;
            ay = y >= 0 ? y : -y;
            if (ax >= ay) {
                angle = lookupAngle((ay << 12) / ax);
            } else {
                angle = 64 - lookupAngle((ax << 12) / ay);
            }
            if (x >= 0) {
                if (y < 0) {
                    angle = 256 - angle;
                }
            } else {
                if (y >= 0) {
                    angle = 128 - angle;
                } else {
                    angle += 128;
                }
            }
        }
        return angle;
    }

    public static void drawTwoLineText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        String[] textArray;
        int split = 0;
        Vector lines = new Vector();
        while ((split = text.indexOf("|")) != -1) {
            String line = text.substring(0, split);
            lines.addElement(line);
            text = text.substring(split + 1, text.length());
        }
        lines.addElement(text);

        textArray = new String[lines.size()];
        for (int i = lines.size() - 1; i >= 0; i--) {
            textArray[i] = (String) lines.elementAt(i);
        }
        if (textArray.length == 1) {
            StoryScreen.drawWrappedText(g, textArray[0], 100, y, 140, 80, 3, 3, 0x00ff00, -1);
        } else {
            StoryScreen.drawWrappedText(g, textArray[0], 100, y, 140, 80, 3, 3, 0xe83038, 0x00000000);
            StoryScreen.drawWrappedText(g, textArray[1], 101, y + 55, 140, 80, 20, 3, 0x00ff00, -1);
        }
    }
    /**
     * Random number generator.
     */
    private static Random random = new Random();
    /**
     * 5 rows of 4 values each, searched by findIndex.
     */
    private final static byte[][] lookupTable = new byte[][]{
        {0, 1, 2, 3}, {1, 2, 3, 4}, {2, 3, 4, 0}, {3, 4, 0, 1}, {4, 0, 1, 2}
    };

    // MATH STUFF
    private static final int lookupAngle(int i) {
        int i_lo;
        int i_hi;
        int i_m = 16;
        int i_s = 16;
        i_lo = 0;
        i_hi = 32;
        while (i_s > 0) {
            i_s >>= 1;
            if (expTable[i_m] > i) {
                i_hi = i_m;
                i_m -= i_s;
            } else {
                i_lo = i_m;
                i_m += i_s;
            }
        }
        return expTable[i_hi] - i < i - expTable[i_lo] ? i_hi : i_lo;
    }

    public final static int cosScaled(int i_hyp, int i_angle) {
        int i, i_cos = 0;
        if (i_angle >= 128) {
            i_angle = 256 - i_angle;
        }
        i = i_angle > 64 ? 128 - i_angle : i_angle;
        i_cos = (cosTable[i] * i_hyp) >> 12;
        return ((i_angle > 64) && (i_angle < 192)) ? -i_cos : i_cos;
    }

    public final static int sinScaled(int i_hyp, int i_angle) {
        int i, i_sin = 0;
        int i_folded = i_angle;
        if (i_folded >= 128) {
            i_folded = 256 - i_folded;
        }
        i = i_folded > 64 ? 128 - i_folded : i_folded;
        i_sin = (sinTable[i] * i_hyp) >> 12;
        return (i_angle > 128) ? -i_sin : i_sin;
    }

    /**
     * Returns a pseudo-random number between min and max, inclusive. The
     * difference between min and max can be at most
     * <code>Integer.MAX_VALUE - 1</code>.
     *
     * @param min Minimum value
     * @param max Maximum value. Must not be less than min.
     * @return Integer between min and max, inclusive.
     */
    public static int randomRange(int min, int max) {
        return (Math.abs(random.nextInt()) %
                (max - min + 1) + min);
    }
    /**
     * table searched by lookupAngle to get an angle from a slope
     */
    private static final short[] expTable = new short[]{0, 101, 201, 302, 403, 505, 608, 711, 815, 920, 1026, 1134, 1243, 1353, 1466, 1580, 1697, 1816, 1937, 2062, 2189, 2320, 2455, 2594, 2737, 2885, 3038, 3197, 3362, 3533, 3712, 3900, 4096};
    /**
     * sin(n) table which n is from 0 to 64
     */
    private final static short[] sinTable = new short[]{0, 101, 201, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1285, 1380, 1474, 1567, 1660, 1751, 1842, 1931, 2019, 2106, 2191, 2276, 2359, 2440, 2520, 2598, 2675, 2751, 2824, 2896, 2967, 3035, 3102, 3166, 3229, 3290, 3349, 3406, 3461, 3513, 3564, 3612, 3659, 3703, 3745, 3784, 3822, 3857, 3889, 3920, 3948, 3973, 3996, 4017, 4036, 4052, 4065, 4076, 4085, 4091, 4095, 4096};
    /**
     * cos(n) table which n is from 0 to 64
     */
    private final static short[] cosTable = new short[]{4096, 4095, 4091, 4085, 4076, 4065, 4052, 4036, 4017, 3996, 3973, 3948, 3920, 3889, 3857, 3822, 3784, 3745, 3703, 3659, 3612, 3564, 3513, 3461, 3406, 3349, 3290, 3229, 3166, 3102, 3035, 2967, 2896, 2824, 2751, 2675, 2598, 2520, 2440, 2359, 2276, 2191, 2106, 2019, 1931, 1842, 1751, 1660, 1567, 1474, 1380, 1285, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 201, 101, 0};
}
