/*
 * Wraps a string into lines at a pixel width, keeps at most maxLines of them with "..." on the
 * last kept line, and draws them in one font and colour. The constructor lays out the text once.
 * paint draws every line, while paintWindow draws the lines from scrollOffset and adds a
 * scrollbar. scroll bounds scrollOffset by the visibleCount that the last paintWindow call stored,
 * so it relies on paintWindow having run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
    private Font font;
    /**
     * Null when the text was null or maxLines was 0 or less, and both paint methods then draw
     * nothing.
     */
    private String[] lines;
    private int x;
    private int y;
    /**
     * Font height plus the gap passed to the constructor.
     */
    private int lineHeight;
    private int width;
    private int maxLines;
    private int color;
    /**
     * Index of the first line paintWindow draws.
     */
    public int scrollOffset = 0;
    /**
     * Window size from the last paintWindow call, used by scroll as its bound.
     */
    public int visibleCount;

    static {
        // Punctuation list; the line wrapping below does not consult it.
        char[] breakChars = {':', ',', '.', '?', '!', ' ', ';', '\uff0c', '\u3002', '\uff1f', '\uff01', '\uff1b', '\u3001'};
    }

    public TextPager(String str, int x, int y, int maxW, int maxLines, int gap, Font font, int color) {
        this.x = x;
        this.y = y;
        width = maxW;
        this.maxLines = maxLines;
        this.font = font;
        this.color = color;
        lineHeight = font.getHeight() + gap;
        layoutText(str);
        scrollOffset = 0;
    }

    public final void paint(Graphics g) {
        if (lines == null) {
            return;
        }

        g.setColor(color);
        g.setFont(font);

        if (lines != null && lines.length > 0) {
            int linesLen = lines.length;
            int lineY = y;
            // Lines are stacked down from y, each lineHeight below the previous.
            for (int i = 0; i < linesLen; lineY += lineHeight) {
                g.drawString(lines[i], x, lineY, 0);
                i++;
            }
        }
    }

    // Draws visible lines starting at scrollOffset, plus a scrollbar when not all lines fit.
    public final void paintWindow(Graphics g, int x, int y, int visibleLines, int color) {
        // Stored before the null check, so scroll sees the window size even when there is no text.
        visibleCount = visibleLines;

        if (lines == null) {
            return;
        }
        g.setColor(color);
        g.setFont(font);

        if (lines != null && lines.length > 0) {
            int windowEnd = lines.length;
            // windowEnd becomes min(lines.length, scrollOffset + visibleLines).
            if (scrollOffset + visibleCount < windowEnd) {
                windowEnd = scrollOffset + visibleCount;
            }

            int lineY = y;
            for (int i = scrollOffset; i < windowEnd; lineY += lineHeight) {
                g.drawString(lines[i], x, lineY, 0);
                i++;
            }

        }

        // The thumb travels over trackHeight minus its own height while scrollOffset runs from 0
        // to lines.length - visibleCount; this check keeps that divisor above 0.
        if (visibleCount < lines.length) {
            // scrollbar track
            g.drawImage(MainCanvas.scrollTrack, MainCanvas.screenWidth - 2, OptionsMenu.topBarHeight, Graphics.TOP | Graphics.RIGHT);
            int trackHeight = MainCanvas.screenHeight - OptionsMenu.topBarHeight - OptionsMenu.subBarHeight;

            int scrollTotalHeight = lines.length - visibleCount;
            scrollTotalHeight *= lineHeight;

            int thumbOffset = trackHeight - MainCanvas.scrollThumb.getHeight();
            // Multiplying before dividing keeps integer precision. Example: trackHeight 250, thumb
            // 20, 10 lines, 5 visible and scrollOffset 2 give 230 * 2 / 5 = 92, and offset 5 gives
            // 230.
            thumbOffset *= scrollOffset * lineHeight;
            thumbOffset /= scrollTotalHeight;

            // scrollbar thumb
            g.drawImage(MainCanvas.scrollThumb, MainCanvas.screenWidth - 1, OptionsMenu.topBarHeight + thumbOffset, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public final void scroll(int keyAction) {
        switch (keyAction) {
            case 0:
                // Up stops at 0.
                if (scrollOffset > 0) {
                    scrollOffset--;
                }
                break;

            case 2:
                if (lines == null || lines.length == 0) {
                    return;
                }
                // Down stops once the window's last line is the last text line.
                if (scrollOffset + visibleCount < lines.length) {
                    scrollOffset++;
                }
                break;
        }
    }

    // Wraps the text and cuts it to maxLines, marking the cut with "...".
    private void layoutText(String str) {
        String[] linesv = null;
        // A null string or maxLines of 0 or less returns before lines is set.
        if (str != null && maxLines > 0) {
            linesv = splitLines(str, font, width);
        } else {
            return;
        }

        if (linesv != null && linesv.length > maxLines) {
            int i = maxLines;
            lines = new String[maxLines];
            if (i > 1) {
                int i1 = 0;
                do {
                    if (i1 >= i - 1) {
                        break;
                    }
                    lines[i1] = linesv[i1];
                    i1++;
                } while (true);
            }

            // When the marked line plus "..." is wider than width - 25, its last two characters
            // are dropped before "..." is appended.
            if (font.stringWidth(linesv[i - 1]) + font.stringWidth("...") > width - 25) {
                lines[i - 1] = new StringBuffer(String.valueOf(linesv[i - 1].substring(0, linesv[i - 1].length() - 2))).append("...").toString();
            } else {
                lines[i - 1] = new StringBuffer(String.valueOf(linesv[i - 1])).append("...").toString();
            }
        } else {
            lines = linesv;
        }
    }

    private static String[] splitLines(String str, Font font, int maxWidth) {
        return wrapLines(str, font, maxWidth);
    }

    // Splits on '\n' and '|' and wherever the running width reaches maxWidth.
    private static final String[] wrapLines(String str, Font font, int maxWidth) {
        int i = 0;
        Vector vector = new Vector();
        StringBuffer stringbuffer = new StringBuffer();
        for (int strindex = 0; strindex < str.length(); ) {
            char currentchar = str.charAt(strindex);
            int currentcharwidth = font.charWidth(currentchar);
            if (currentchar == '\n' | currentchar == '|')
                currentcharwidth = 0;

            // '\n' and '|' end the current line and are not kept; two in a row give an empty line.
            if (currentchar == '\n' | currentchar == '|') {
                vector.addElement(stringbuffer.toString());
                stringbuffer = new StringBuffer();
                i = 0;
            } else {
                i += currentcharwidth;
                // canBreakHere returns false, so width alone decides. Example: maxWidth 30 and
                // 8-pixel characters: the fourth character brings the sum to 32, so "abc" is
                // flushed and the fourth starts the next line at width 8.
                if (i >= maxWidth && !canBreakHere()) {
                    vector.addElement(stringbuffer.toString());
                    stringbuffer = new StringBuffer();
                    i = currentcharwidth;
                }
                stringbuffer.append(currentchar);
            }
            strindex++;
        }

        // A trailing separator leaves an empty buffer, which is not added.
        if (stringbuffer.length() > 0) {
            vector.addElement(stringbuffer.toString());
        }
        String[] result = new String[vector.size()];
        for (int j = 0; j < result.length; j++) {
            result[j] = (String) vector.elementAt(j);
        }
        return result;
    }

    private static final boolean canBreakHere() {
        return false;
    }
}
