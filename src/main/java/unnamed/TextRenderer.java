/*
 * Draws strings through BitmapFont when useCustomFont is set, or else through the MIDP Graphics
 * font. In the MIDP case, anchors that drawString cannot take are rewritten first, and outlines
 * are built from offset copies.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
    public static boolean useCustomFont = true;

    public TextRenderer()
    {
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color)
    {
        if (useCustomFont)
        {
            BitmapFont.drawText(g, text, x, y, anchor, color, -1, (byte)0);
            return;
        }

        g.setColor(color);

        // MIDP drawString rejects VCENTER, so these three anchors become TOP with y moved up a
        // fixed 10 pixels; any other anchor passes through unchanged.
        switch (anchor)
        {
            case 6: // VCENTER | LEFT
                anchor = 20;    // TOP | LEFT
                y -= 10;        // shift up
                break;
            case 10: // VCENTER | RIGHT
                anchor = 24;    // TOP | RIGHT
                y -= 10;        // shift up
                break;
            case 3: // VCENTER | HCENTER
                anchor = 17;    // TOP | HCENTER
                y -= 10;        // shift up
                break;
        }

        g.drawString(text, x, y, anchor);
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int fillColor, int outlineColor)
    {
        if (useCustomFont)
        {
            byte thickness;
            // Outline thickness is 1 only when an outline color is given; -1 means no outline.
            if (outlineColor != -1)
            {
                thickness = (byte)1;
            }
            else
            {
                thickness = (byte)0;
            }

            BitmapFont.drawText(g, text, x, y, anchor, fillColor, outlineColor, thickness);
            return;
        }

        // VCENTER is replaced by TOP with y raised by half the font height, and BOTTOM by TOP with
        // y raised by the full height.
        if ((anchor & 2) != 0)
        {
            y -= g.getFont().getHeight() / 2;
            anchor = anchor & ~2 | 0x10;    // clear VCENTER, set TOP
        }
        else if ((anchor & 32) != 0)
        {
            y -= g.getFont().getHeight();
            anchor = anchor & ~32 | 0x10;   // clear BOTTOM, set TOP
        }

        // Four copies offset by one pixel in each direction form the outline, and the fill is
        // drawn last so it sits on top.
        if (outlineColor >= 0)
        {
            g.setColor(outlineColor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.drawString(text, x, y - 1, anchor);
        }

        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }
}
