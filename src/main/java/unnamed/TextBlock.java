/*
 * Lays out a string into lines for a fixed rectangle, draws it, and moves the text after each
 * paint. The constructor and setText call reset, which clears the shared static lineWidth and
 * calls layout; layout fills lines and contentSize through wrap or singleLine. paint sets the clip
 * to the box and draws through drawScrollingLines or drawAllLines from textX and textY. It then
 * restores the caller's clip and calls update, which shifts textY or textX according to mode. The
 * static wrap helpers can be called without an instance, and simpleWrap chooses between wrapping
 * by character and wrapping at spaces.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text box drawn clipped to x, y, width and height. Mode 0 wraps the text into lines and scrolls
 * vertically; mode 1 keeps a single line and scrolls horizontally. contentSize holds the total
 * height in mode 0 and the pixel width in mode 1.
 */
public class TextBlock {
   public int mode;
   public String text;
   /**
    * The laid-out lines; null until layout fills them, and paint draws nothing while it is null.
    */
   public String[] lines;
   public int x;
   public int y;
   public int width;
   public int height;
   public Font font;
   public int color;
   /**
    * Amount added to frameCounter in mode 0, and pixels moved per update in mode 1; the
    * constructor sets it to 1.
    */
   public int scrollStep;
   /**
    * Pixels moved per update when scrollDirection is 1 or 6; the constructor sets it to 4.
    */
   public int scrollSpeed;
   public int fontHeight;
   /**
    * Distance from one line's top to the next: the font height plus the extra gap passed to the
    * constructor.
    */
   public int lineSpacing;
   public int contentSize;
   /**
    * -1 scrolls up slowly until the last line reaches the bottom edge; 1 scrolls down by
    * scrollSpeed while the first line is above the top; 6 scrolls up by scrollSpeed. Any other
    * value stops vertical scrolling.
    */
   public int scrollDirection;
   /**
    * The current drawing origin, which differs from x and y by the scroll offset.
    */
   public int textX;
   public int textY;
   public boolean centered;
   /**
    * Accumulates scrollStep in mode 0 until it passes 10, turning slow scrolling into whole-pixel
    * steps.
    */
   public int frameCounter;

   static {
      // Break characters, including CJK punctuation (U+FF0C ('，'), U+3002('。'), U+FF1F('？'),
      // U+FF01('！'), U+FF1B('；'), U+3001('、')); the array is never used
      char[] punctuation = new char[]{
         ':', ',', '.', '?', '!', ' ', ';',
         '\uff0c', '\u3002', '\uff1f', '\uff01', '\uff1b', '\u3001'
      };
   }

   /**
    * Leaves text and font unset, so they must be filled in before reset or paint is called.
    */
   public TextBlock() {
      scrollDirection = -1;
      frameCounter = 0;
   }

   /**
    * textX and textY start at the box origin, so the text begins unscrolled. For example, a font
    * 16 pixels high with a lineSpacing argument of 2 gives 18 pixels per line.
    */
   public TextBlock(
      int mode, String text, int x, int y, int width,
      int height, Font font, int color, int lineSpacing
   ) {
      scrollDirection = -1;
      frameCounter = 0;
      this.mode = mode;
      this.text = text;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.font = font;
      this.color = color;
      this.fontHeight = font.getHeight();
      this.lineSpacing = fontHeight + lineSpacing;
      this.textX = x;
      this.textY = y;
      this.scrollStep = 1;
      this.scrollSpeed = 4;
      this.centered = false;
      this.reset();
   }

   /**
    * Recomputes lines and contentSize from the current text, font, width and mode without moving
    * textX or textY.
    */
   public final void reset() {
      lineWidth = 0;
      this.layout();
   }

   /**
    * Moves the box and the text by the same amount, so the current scroll offset is kept; for
    * example, moving from x 10 with textX 4 to x 20 gives textX 14.
    */
   public final void setPosition(int x, int y) {
      this.textX += x - this.x;
      this.textY += y - this.y;
      this.x = x;
      this.y = y;
   }

   /**
    * The content height when it fits in the box, otherwise the box height.
    */
   public final int getVisibleHeight() {
      return contentSize > height ? height : contentSize;
   }

   /**
    * Resets textX and textY to the box origin before layout, so new text starts unscrolled.
    */
   public final void setText(String text) {
      this.text = text;
      this.textX = x;
      this.textY = y;
      this.reset();
   }

   /**
    * update runs even when lines is null, so each paint call is one animation tick.
    */
   public void paint(Graphics graphics) {
      if (this.lines != null) {
         int clipX = graphics.getClipX();
         int clipY = graphics.getClipY();
         int clipWidth = graphics.getClipWidth();
         int clipHeight = graphics.getClipHeight();
         graphics.setColor(this.color);
         // The box clip keeps scrolled lines from being drawn outside the box; the caller's clip
         // saved above is restored after drawing.
         graphics.setClip(this.x, this.y, this.width, this.height);
         graphics.setFont(this.font);
         if (this.mode == 0) {
            this.drawScrollingLines(graphics);
         } else if (this.mode == 1) {
            this.drawAllLines(graphics);
         }

         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

      this.update();
   }

   public void drawScrollingLines(Graphics graphics) {
      for (int i = 0; i < this.lines.length; i++) {
         int lineY;
         if ((lineY = this.textY + i * this.lineSpacing) + this.lineSpacing < this.y) {
            continue;
         }

         if (lineY > this.y + this.height) {
            break;
         }

         if (this.centered) {
            // With centered set, lines are centred on the middle of the box (17 is
            // HCENTER|TOP); otherwise they are drawn from the left (20 is LEFT|TOP).
            graphics.drawString(this.lines[i], this.textX + this.width / 2, lineY, 17);
         } else {
            graphics.drawString(this.lines[i], this.textX, lineY, 20);
         }
      }
   }

   /**
    * Every line is drawn at the same textX and textY with no line offset; in mode 1, layout puts
    * exactly one line in the array.
    */
   public void drawAllLines(Graphics graphics) {
      for (int i = 0; i < this.lines.length; i++) {
         graphics.drawString(this.lines[i], this.textX, this.textY, 20);
      }
   }

   /**
    * paint calls this after drawing, so the new offset shows on the next paint.
    */
   public void update() {
      if (this.mode == 0) {
         this.scrollVertical();
      } else if (this.mode == 1) {
         this.scrollHorizontal();
      }
   }

   /**
    * With scrollStep 1 the counter reaches 11 after eleven calls, which gives step 1, so direction
    * -1 moves one pixel every eleven frames; step is 0 on the other calls.
    */
   private void scrollVertical() {
      int step = 0;
      this.frameCounter += this.scrollStep;
      if (this.frameCounter > 10) {
         step = this.frameCounter / 10;
         this.frameCounter = 0;
      }

      if (this.scrollDirection == -1) {
         // Scrolling up stops once the bottom of the content is at or above the bottom of the box.
         if (this.textY + this.contentSize > this.y + this.height) {
            this.textY -= step;
         }
      } else if (this.scrollDirection == 1) {
         if (this.textY < this.y) {
            this.textY += this.scrollSpeed;
         }
      } else if (this.scrollDirection == 6
         && this.textY + this.contentSize > this.y + this.height) {
         this.textY -= this.scrollSpeed;
      }
   }

   /**
    * Only text wider than the box moves. For example, with x 0, width 100 and contentSize 150,
    * textX falls by scrollStep to -50, where the right end meets the box edge. It then jumps back
    * to 0 and the cycle repeats.
    */
   private void scrollHorizontal() {
      if (this.contentSize > this.width && this.textX + this.contentSize > this.x + this.width) {
         this.textX -= this.scrollStep;
      } else if (this.contentSize > this.width && this.textX + this.contentSize <= this.x + this.width) {
         this.textX = this.x;
      }
   }

   /**
    * Mode 0 wraps the text to width, starting from an empty line; mode 1 keeps the whole text as
    * one line measured with stringWidth. For any other mode, lines and contentSize are left as
    * they were.
    */
   public void layout() {
      if (this.mode == 0) {
         this.lines = wrap(this.text, this.font, 0, this.width);
         if (this.lines != null) {
            this.contentSize = this.lineSpacing * this.lines.length;
         }
      } else if (this.mode == 1) {
         this.lines = singleLine(this.text);
         if (this.lines != null) {
            this.contentSize = this.font.stringWidth(this.lines[0]);
         }
      }
   }

   private static String[] singleLine(String text) {
      String[] lines = new String[1];
      lines[0] = text;
      return lines;
   }
   
   
   /**
    * true selects wrapByChar and false selects wrapAtSpaces; the flag is shared by every caller of
    * wrap.
    */
   public static boolean simpleWrap = true;
   /**
    * The running width of the line being built by the wrap methods; after a call it holds the
    * width counted so far for the final line.
    */
   public static int lineWidth = 0;
   /**
    * Break a piece of text into a wrapped array of lines such that no
    * line's width exceeds the width parameter.
    */
   public static final String[] wrap(
           String subject,
           Font font,
           int initialWidth,
           int width
           ) {

      if (!simpleWrap) {
         return wrapAtSpaces(subject, font, initialWidth, width);
      } else {
         return wrapByChar(subject, font, initialWidth, width);
      }
   }

   /**
    * Line Wrapping based on character ONLY.
    * suitable for Chinese which had no special word delimiter.
    */
   public static final String[] wrapByChar(
           String subject,
           Font font,
           int initialWidth,
           int width
           ) {
      // initialWidth counts as already used on the first line, so that line breaks sooner.
      lineWidth = initialWidth;
      Vector vector = new Vector();
      StringBuffer stringbuffer = new StringBuffer();
      for (int index = 0; index < subject.length(); index++) {
         char c = subject.charAt(index);
         int i = font.charWidth(c);
         // Both a newline and '|' end the current line, and neither is copied into any line.
         if (c == '\n' | c == '|') {
            i = 0;
         }

         if (c == '\n' | c == '|') {
            vector.addElement(stringbuffer.toString());
            stringbuffer = new StringBuffer();
            lineWidth = 0;
         } else {
            lineWidth += i;
            // isBreakAllowed always returns false, so this breaks whenever the running width
            // reaches width. With width 30 and 10-pixel characters, "abcd" gives "ab" then "cd",
            // because adding c brings the width to 30.
            if (lineWidth >= width && !isBreakAllowed()) {

               vector.addElement(stringbuffer.toString());
               stringbuffer = new StringBuffer();
               lineWidth = i;
            }

            stringbuffer.append(c);
         }
      }

      // A trailing partial line is kept only if it is non-empty, so text ending in a line break
      // adds no empty last line, and an empty string gives zero lines.
      if (stringbuffer.length() > 0) {
         vector.addElement(stringbuffer.toString());
      }

      String result[] = new String[vector.size()];
      for (int j = 0; j < result.length; j++) {
         result[j] = (String) vector.elementAt(j);
      }

      return result;
   }

   /**
    * Line Wrapping that tries to preserve word at line ends
    */
   private static String[] wrapAtSpaces(
           String subject,
           Font font,
           int initialWidth,
           int width
           ) {
      // Breaks at the last space that fits and moves the partial word to the next line. A word
      // with no earlier space on its line is split, with a '-' appended.
      lineWidth = initialWidth;
      Vector vector = new Vector();
      StringBuffer stringbuffer = new StringBuffer();
      for (int index = 0; index < subject.length(); index++) {
         char c;
         if ((c = subject.charAt(index)) == '\n') {
            vector.addElement(stringbuffer.toString());
            stringbuffer = new StringBuffer();
            lineWidth = 0;
         } else {
            int i;
            lineWidth += i = (c == '\n' ? 0 : font.charWidth(c));
            if (lineWidth < width) {
               stringbuffer.append(c);
            } else {
               char c1 = subject.charAt(index - 1);
               // A space that overflows ends the line and is dropped.
               if (c == ' ') {
                  vector.addElement(stringbuffer.toString());
                  stringbuffer = new StringBuffer();
                  lineWidth = 0;
                  continue;
               } else if ( !isBreakAllowed()) {
                  boolean lineBroken = false;
                  for (int j = stringbuffer.length() - 1; j >= 0; j--) {
                     if ((c1 = stringbuffer.charAt(j)) == ' ') {
                        // Moving index back by the number of characters after the space makes the
                        // loop re-read the partial word into a new line. For example, with buffer
                        // "hi wor" and the overflow at the next character, index moves back four,
                        // so after index++ reading resumes at 'w'.
                        index -= stringbuffer.length() - j;
                        stringbuffer.delete(j, stringbuffer.length());
                        vector.addElement(stringbuffer.toString());
                        stringbuffer = new StringBuffer();
                        lineWidth = 0;
                        lineBroken = true;
                        break;
                     }
                     if ( !isBreakAllowed()) {
                        continue;
                     }

                     index -= stringbuffer.length() - j;
                     stringbuffer.delete(j + 1, stringbuffer.length());
                     vector.addElement(stringbuffer.toString());
                     stringbuffer = new StringBuffer();
                     lineWidth = 0;
                     lineBroken = true;
                     break;
                  }

                  // The line was already broken at an earlier position; re-read from there
                  if (lineBroken) {
                     continue;
                  }
                  // No space was found, so the line is cut here with a hyphen and the overflowing
                  // character starts the next line. For example, width 30 with 10-pixel characters
                  // turns "abcd" into "ab-" and "cd".
                  stringbuffer.append('-');
                  vector.addElement(stringbuffer.toString());
                  stringbuffer = new StringBuffer();
                  lineWidth = i;
               } else {
                  vector.addElement(stringbuffer.toString());
                  stringbuffer = new StringBuffer();
                  lineWidth = i;
               }
               stringbuffer.append(c);
            }
         }
      }

      if (stringbuffer.length() > 0) {
         vector.addElement(stringbuffer.toString());
      }

      String result[] = new String[vector.size()];
      for (int k = 0; k < result.length; k++) {
         result[k] = (String) vector.elementAt(k);
      }

      return result;
   }

   /**
    * Always returns false, so every !isBreakAllowed() check in the wrap methods is true.
    */
   private static boolean isBreakAllowed() {
      return false;
   }
}
