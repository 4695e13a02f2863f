/*
 * Shows a modal message that opens the same way as the login error dialog. show builds a centred
 * text panel and sets active; each paint then widens a clip band and draws the text once the band
 * reaches full width. handleKey scrolls the text or closes on key 4, restoring
 * MainCanvas.savedKeys. updateScroll moves OptionsMenu.contentTop in stepped amounts to keep a
 * selected item between viewTop and the bottom bar. drawWrappedText centres one string's wrapped
 * lines near the middle of the screen.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import javax.microedition.lcdui.Graphics;

public class PopupScreen {
  /**
   * Set by show and cleared only by key 4; while it is set, show ignores new text.
   */
  public boolean active = false;

  public TextBlock prompt;

  /**
   * selectedTop and selectedHeight describe the selected item; updateScroll compares its top
   * against the centring position.
   */
  public int selectedTop;

  /**
   * Width of the growing clip band, shared by every instance; show resets it to 0.
   */
  public static int slideX;

  public int selectedHeight;

  /**
   * Four default-font lines, each with one extra pixel. Text taller than this is centred as if it
   * were this height.
   */
  public int promptHeight = (Theme.defaultFontHeight + 1) * 4;

  public void paint(Graphics graphics) {
    if (this.active) {
      paintAnimation(graphics);
      return;
    }
  }

  /**
   * Key 4 closes the popup and restores the back soft keys. Keys 0 and
   * 2 set scroll directions 1 and 6.
   */
  public void handleKey(int key) {
    if (this.active) {
      if (key == 4) {
        this.active = false;
        KxMIDlet.mainScreen.setSoftKeys(MainCanvas.savedKeys);
        return;
      }
      if (key == 0) {
        this.prompt.scrollDirection = 1;
        return;
      }
      if (key == 2)
        this.prompt.scrollDirection = 6;
      return;
    }
  }

  public void onClose() {
  }

  public final void show(String text) {
    if (this.active)
      return;
    this.active = true;
    this.prompt = new FaceTextPanel(0, true, text, 0, 0, 140, this.promptHeight, 0, Theme.defaultFont, Theme.blackColor, 1, 6, 6);
    this.prompt.centered = true;
    slideX = 0;
  }

  public final void paintAnimation(Graphics graphics) {
    // Leaves only the middle soft key, 128, and sets it again on every frame.
    KxMIDlet.mainScreen.softKeys[0] = -1;
    KxMIDlet.mainScreen.softKeys[1] = 128;
    KxMIDlet.mainScreen.softKeys[2] = -1;
    int t = 0;
    for (; t < 6; t++)
      graphics.drawImage(MainCanvas.shadowImage, 0 + t * 40, OptionsMenu.topBarHeight, 0);
    // Redraws the shadow strip across the top bar, clipped to that bar.
    graphics.setClip(0, 0, MainCanvas.screenWidth, OptionsMenu.topBarHeight);
    for (t = 0; t < 6; t++)
      graphics.drawImage(MainCanvas.shadowImage, 0 + t * 40, 0, 0);
    int width = MainCanvas.loginErrorDialogImage.getWidth();
    int height = MainCanvas.loginErrorDialogImage.getHeight();
    graphics.setClip(21 + width / 2 - slideX / 2 - 2, 107 + height / 2 - slideX / 4, slideX + 4, slideX / 2);
    graphics.drawImage(MainCanvas.loginErrorDialogImage, 21, 107, 0);
    graphics.drawImage(MainCanvas.logoSmallImage, 12, 118, 0);
    if (slideX >= width) {
      this.prompt.color = Theme.accentColor;
      // Centres the text inside the dialog image; a height of 100 and content of 40 give y =
      // 107+30 = 137.
      t = 107 + (height - this.prompt.contentSize) / 2;
      if (this.prompt.contentSize > this.promptHeight)
        t = 107 + (height - this.promptHeight) / 2;
      this.prompt.setPosition(50, t);
      this.prompt.paint(graphics);
    }
    slideX += 20;
    if (slideX > width)
      slideX = width + 15;
  }

  /**
   * Returns false without changes while contentTop has not passed viewTop and y is within
   * the bottom edge. Otherwise contentTop moves to keep y visible. scrollSpeed grows by 10 up to
   * 50 as a speed cap, and each step is capped by the speed from before that increase (20
   * becomes 30 while the step is capped at 20). It resets to 20 when no move is needed.
   */
  public final boolean updateScroll(int y) {
    int bottomEdge = MainCanvas.screenHeight - OptionsMenu.subBarHeight;
    if (OptionsMenu.contentTop >= OptionsMenu.viewTop && y <= bottomEdge)
      return false;
    // centerY is where the selected item would sit if centred on the screen.
    int centerY = (MainCanvas.screenHeight - this.selectedHeight) / 2;
    if (y < bottomEdge) {
      int gap = bottomEdge - y;
      int room = OptionsMenu.viewTop - OptionsMenu.contentTop;
      // Moves the content down by the smaller of the gap to the bottom edge and the room left
      // before viewTop.
      OptionsMenu.contentTop += Math.min(gap, room);
    } else if (this.selectedTop > centerY && y > bottomEdge) {
      int gap = y - bottomEdge;
      int room = this.selectedTop - centerY;
      int speed = OptionsMenu.scrollSpeed;
      if (OptionsMenu.scrollSpeed < 50)
        OptionsMenu.scrollSpeed += 10;
      int step = Math.min(gap, room);
      if (OptionsMenu.scrollSpeed >= 50) {
        OptionsMenu.contentTop -= step;
      } else {
        OptionsMenu.contentTop -= Math.min(step, speed);
      }
    } else if (this.selectedTop < centerY && OptionsMenu.contentTop < OptionsMenu.viewTop) {
      int gap = OptionsMenu.viewTop - OptionsMenu.contentTop;
      int room = centerY - this.selectedTop;
      int speed = OptionsMenu.scrollSpeed;
      if (OptionsMenu.scrollSpeed < 50)
        OptionsMenu.scrollSpeed += 10;
      int step = Math.min(gap, room);
      if (OptionsMenu.scrollSpeed >= 50) {
        OptionsMenu.contentTop += step;
      } else {
        OptionsMenu.contentTop += Math.min(step, speed);
      }
    } else {
      OptionsMenu.scrollSpeed = 20;
    }
    return true;
  }

  /**
   * Wraps the string at 160 pixels and draws each line centred at half the screen width. The first
   * line starts 35 above the middle, and lines are spaced by the default height plus 2.
   */
  public static void drawWrappedText(Graphics graphics, int index) {
    String[] lines;
    if ((lines = TextBlock.wrapByChar(MainCanvas.strings[index], Theme.defaultFont, 0, 160)) != null) {
      graphics.setFont(Theme.defaultFont);
      graphics.setColor(Theme.textColor);
      for (int i = 0; i < lines.length; i++)
        graphics.drawString(lines[i], MainCanvas.screenWidth >> 1, (MainCanvas.screenHeight >> 1) - 35 + i * (Theme.defaultFontHeight + 2), 17);
    }
  }
}
