package unnamed;

import javax.microedition.lcdui.Font;

public final class Theme {
    /**
     * Arguments are face, style and size: face 0 is system and 32 monospace, style 0 plain, 1 bold
     * and 2 italic, size 8 small, 0 medium and 16 large.
     */
    public static final Font defaultFont = Font.getFont(32, 0, 8);
    public static final Font smallFont;
    public static final Font boldFont;
    public static final Font titleFont;
    public static final Font labelFont;
    public static int blackColor = 0;
    /**
     * Colors are 0xRRGGBB values for Graphics.setColor.
     */
    public static int backColor = 0x33669B;
    public static int whiteColor = 0xFFFFFF;
    public static int grayColor = 0x999999;
    public static int highlightColor = 0xFD6801;
    public static int dimColor = 0x555555;
    public static int textColor = 0x777777;
    public static int linkColor = 0x777777;
    public static int errorColor = 0xFF0000;
    public static int accentColor = 0x33669B;
    public static int shadowColor = 0x336600;
    public static int defaultFontHeight;
    public static int boldFontHeight;
    public static Font currentFont;
    public static Font currentSmallFont;
    public static Font currentTitleFont;
    public static int spacing = 33;
    public static int[] itemGaps = {19, 14, 9, 12, 12};

    static {
        Font.getFont(32, 1, 8);
        Font.getFont(32, 2, 8);
        smallFont = Font.getFont(32, 0, 0);
        boldFont = Font.getFont(0, 1, 0);
        titleFont = Font.getFont(32, 2, 0);
        Font.getFont(32, 0, 16);
        labelFont = Font.getFont(0, 1, 16);
        Font.getFont(32, 2, 16);
        // Heights are measured once at class load; reassigning a font later does not update them.
        defaultFontHeight = defaultFont.getHeight();
        boldFontHeight = boldFont.getHeight();
        // The current fonts start as large bold system, medium bold system and small plain
        // monospace.
        currentFont = labelFont;
        currentSmallFont = boldFont;
        currentTitleFont = defaultFont;
    }
}
