/*
 * Creates the shared MIDP fonts once, when the class loads: bold small and medium system fonts, a
 * bold large proportional font and a plain small system font, plus the small bold font's baseline
 * offset.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Assets {

    //<editor-fold defaultstate="collapsed" desc="FONT">
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final int baseline = smallFont.getBaselinePosition();
    //</editor-fold>
}
