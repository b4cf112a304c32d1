package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts are created once when the class loads, so every caller shares the same Font instances;
 * change a style here rather than at each draw call.
 */
public final class Assets {

    //<editor-fold defaultstate="collapsed" desc="FONT">
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Only the large font uses the proportional face; the small and medium fonts use the system
     * face. All three are bold.
     */
    public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final int baseline = smallFont.getBaselinePosition();
    //</editor-fold>

    static {
        int[] anchors = new int[] { 20, 33, 17 };
        int[] colors = new int[] { 65535, 0, 255, 0xff00ff, 0x808080, 0x008000, 0x00ff00, 0x800000,
                                   0x80, 0x808000, 0x800080, 0xff0000, 0xc0c0c0, 0x008080, 0xffffff, 0xffff00};
    }
}
