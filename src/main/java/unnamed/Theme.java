/*
 * Holds the fonts, colors and spacing values that drawing code reads, set when the class is first
 * initialized. The static block picks monospace and system fonts in small, medium and large sizes.
 * It also caches two font heights and points the three current fonts at labelFont, boldFont and
 * defaultFont. Colors are 0xRRGGBB ints and the color, spacing and current font fields are public
 * and not final, so any code can change them at runtime.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Theme {
    public static final Font defaultFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font smallFont;
    public static final Font boldFont;
    public static final Font titleFont;
    public static final Font labelFont;
    public static int blackColor = 0;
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
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_LARGE);
        // Heights are read once here, so they describe defaultFont and boldFont. Reassigning
        // currentFont later does not update them.
        defaultFontHeight = defaultFont.getHeight();
        boldFontHeight = boldFont.getHeight();
        currentFont = labelFont;
        currentSmallFont = boldFont;
        currentTitleFont = defaultFont;
    }
}
