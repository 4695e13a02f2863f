/*
 * Static helpers for MIDP screens: nearest-neighbour image scaling, character-wrapped and centred
 * drawing, string tag stripping, whitespace compaction, truncation, and conversions between second
 * timestamps and a fixed 8-hour-shifted clock. Some drawing helpers read shared screen data from
 * MainCanvas.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MiscUtil {
   public static String ellipsis = "...";

   /**
    * Scales in two passes, columns then rows. Each 1-pixel clip draws the source shifted so that
    * source column x * width / newWidth lands at x. Example: width 100 and newWidth 50 draw at
    * offset -10 for x = 10, which shows source column 20. Anchor 20 is TOP|LEFT.
    */
   public static Image resizeImage(Image source, int newWidth, int newHeight) {
      int width = source.getWidth();
      int height = source.getHeight();
      Image stretched;
      Graphics graphics = (stretched = Image.createImage(newWidth, height)).getGraphics();

      for(int x = 0; x < newWidth; x++) {
         graphics.setClip(x, 0, 1, height);
         graphics.drawImage(source, x - x * width / newWidth, 0, 20);
      }

      Image result;
      Graphics resultGraphics = (result = Image.createImage(newWidth, newHeight)).getGraphics();

      for(int y = 0; y < newHeight; y++) {
         resultGraphics.setClip(0, y, newWidth, 1);
         resultGraphics.drawImage(stretched, 0, y - y * height / newHeight, 20);
      }

      return result;
   }

   public static void drawLabel(Graphics graphics, int index, int x, int y, int anchor) {
      String label = MainCanvas.strings[index];
      graphics.drawString(label, x, y, anchor);
   }

   /**
    * Wraps per character, not per word: a character that would pass x + width starts a new line at
    * x. Anchor 0 is treated as TOP|LEFT, and there is no bottom limit.
    */
   public static void drawWrappedText(Graphics graphics, String text, int x, int y, int width, int color, Font font) {
      graphics.setFont(font);
      int lineHeight = font.getHeight();
      int right = x + width;
      int length = text.length();
      graphics.setColor(color);
      int drawX = x;
      int drawY = y;

      for(int index = 0; index < length; index++) {
         String character = text.substring(index, index + 1);
         int charWidth = font.stringWidth(character);
         if(drawX + charWidth > right) {
            drawX = x;
            drawY += lineHeight;
         }

         graphics.drawString(character, drawX, drawY, 0);
         drawX += charWidth;
      }

   }

   public static void applyColor(Graphics graphics, int color) {
      graphics.setColor(color);
   }

   /**
    * Returns null when the image cannot be created for any reason.
    */
   public static Image loadImage(String path) {
      Image image = null;

      try {
         try {
            image = Image.createImage(path);
         } catch (Exception e) {
            ;
         }
      } catch (Throwable t) {
         ;
      }

      return image;
   }

   public static String defaultFileName() {
      return "DSC00001.JPG";
   }

   /**
    * Keeps the text from the first "_" and puts friendUid before it. For example, "abc_123" with
    * "42" gives "42_123". Returns null when verify is null or has no "_".
    */
   public static String friendVerifyFor(String verify, String friendUid) {
      String result = null;
      int separator;
      if(verify != null && (separator = verify.indexOf("_")) > -1) {
         result = (new StringBuffer(String.valueOf(friendUid))).append(verify.substring(separator)).toString();
      }

      System.out.println("createFriendVerify start..........");
      System.out.println((new StringBuffer("verify:")).append(verify).toString());
      System.out.println((new StringBuffer("frienduid:")).append(friendUid).toString());
      System.out.println((new StringBuffer("return:")).append(result).toString());
      return result;
   }

   /**
    * Removes each start/end tag pair and keeps the text between them, recursing once per pair. For
    * example, "a<p >b</p >c" gives "abc". Null or empty input gives null, and a start tag without
    * an end tag stops the removal.
    */
   public static String removeTagPairs(String text, String startTag, String endTag) {
      if(text == null || text.length() < 1) {
         return null;
      } else {
         int start;
         if((start = text.indexOf(startTag)) == -1) {
            return text;
         } else {
            String before = text.substring(0, start);
            String after = text.substring(start + startTag.length());
            int end = after.indexOf(endTag);
            if(end > -1) {
               text = (new StringBuffer(String.valueOf(before))).append(after.substring(0, end)).toString();
               return removeTagPairs((new StringBuffer(String.valueOf(text))).append(after.substring(end + endTag.length())).toString(), startTag, endTag);
            } else {
               return text;
            }
         }
      }
   }

   /**
    * Returns null for a null or empty vector; elements must be Strings.
    */
   public static String[] vectorToArray(Vector vector) {
      if(vector != null && vector.size() > 0) {
         String[] array = new String[vector.size()];

         for(int index = 0; index < array.length; ++index) {
            array[index] = (String)vector.elementAt(index);
         }

         return array;
      } else {
         return null;
      }
   }

   public static int parseIntOr(String text, int fallback) {
      try {
         return Integer.parseInt(text);
      } catch (Exception e) {
         return fallback;
      }
   }

   public static String compactText(String text) {
      StringBuffer buffer = new StringBuffer();
      int state = -1;
      if(text != null && text.length() > 0) {
         int length = text.length();

         for(int index = 0; index < length; ++index) {
            char c;
            if((c = text.charAt(index)) != '\u250a') {
               if(c != ' ' && c != '\t') {
                  if(state == 1) {
                     buffer.append(' ');
                  }

                  buffer.append(c);
                  state = 0;
               } else if(state == 1) {
                  buffer.append('|');
                  state = 2;
               } else if(state == 0) {
                  state = 1;
               }
            }
         }

         return buffer.toString();
      } else {
         return "";
      }
   }

   public static void drawDivider(Graphics graphics, int y) {
      // Draws only when y is between -45 and 300, centred horizontally (anchor 17 is TOP|HCENTER).
      if(y >= -45 && y <= 300) {
         graphics.drawImage(MainCanvas.lineImage, MainCanvas.screenWidth >> 1, y, 17);
      }
   }

   /**
    * Replaces only the first match; for example, ("a-b-c", "-", "+") gives "a+b-c".
    */
   public static String replaceFirst(String text, String target, String replacement) {
      String result = text;
      int index;
      if((index = text.indexOf(target)) > -1) {
         String prefix = "";
         if(index > 0) {
            prefix = (new StringBuffer(String.valueOf(prefix))).append(text.substring(0, index)).toString();
         }

         prefix = (new StringBuffer(String.valueOf(prefix))).append(replacement).toString();
         result = (new StringBuffer(String.valueOf(prefix))).append(text.substring(index + target.length())).toString();
      }

      return result;
   }

   /**
    * Keeps maxLength characters and appends ellipsis; for example, "abcdef" with 3 gives "abc...".
    */
   public static String truncate(String text, int maxLength) {
      String result = text;
      if(text != null && text.length() > maxLength) {
         result = (new StringBuffer(String.valueOf(text.substring(0, maxLength)))).append(ellipsis).toString();
      }

      return result;
   }

   public static Calendar toCalendar(String seconds) {
      Calendar calendar;
      TimeZone timeZone = (calendar = Calendar.getInstance()).getTimeZone();
      // Adds 8 hours and subtracts the device's raw zone offset, so the calendar fields read as
      // wall-clock time at UTC+8 whatever the device zone is; daylight saving is not applied.
      calendar.setTime(new Date((Long.parseLong(seconds) * 1000L + 28800000L) - timeZone.getRawOffset()));
      return calendar;
   }

   public static long currentTimestamp() {
      long now = System.currentTimeMillis();
      Calendar calendar = Calendar.getInstance();
      // Applies the same shift as toCalendar, so the result equals plain epoch seconds only when
      // the device's raw offset is 8 hours.
      return (now + 28800000L - calendar.getTimeZone().getRawOffset()) / 1000L;
   }
}
