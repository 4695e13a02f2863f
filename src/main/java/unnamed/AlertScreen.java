/*
 * Runs the login screen: a menu with user name and password fields, a remember-password checkbox
 * and two links, several alert views chosen by mode, and modal dialogs that cover them while
 * overlayOpen is set. paint and handleKey both check overlayOpen first and then dispatch on mode,
 * so an open dialog takes all drawing and input until one of its keys clears it. Field edits go
 * out through KxMIDlet.showTextBox and come back through applyPickedValue, which writes the text
 * into the selected slot and into MainCanvas.userName or password. checkLogin ends in one of three
 * ways: the notice dialog (mode 1), the slide-in error (mode 2), or the start of the login. The
 * constructor stores itself in the static instance so that clearPassword can rebuild the menu from
 * outside.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class AlertScreen {
  /**
   * Selects the view: 0 menu, 1 the dialog tied to trafficNoticeOn, 2 the slide-in error over the
   * menu, 3 and 4 the alerts opened by the links with labels 8 and 5. Change it through setMode so
   * the soft keys follow.
   */
  public int mode = 0;
  
  public static int progressLabelIndex;
  
  public OptionsMenu menu;
  
  /**
   * Top of the first menu item, set from OptionsMenu.topBarHeight in loadImages.
   */
  public int menuY;
  
  /**
   * Left edge of the first column; text fields clip to it and place their text relative to it.
   */
  public int itemX;
  
  public Image logoImage;
  
  public Image headerImage;
  
  public Image bodyImage;
  
  public Image footerImage;
  
  /**
   * Current width of the growing clip band in the slide-in view; setMode(2) restarts it at 20 and
   * each paint adds 20.
   */
  public int slideOffset = 1;
  
  /**
   * Picks the slide-in message; checkLogin sets 100 when the password is too short.
   */
  public int loginResult = 0;
  
  public static AlertScreen instance;
  
  /**
   * While set, paint and handleKey go to the dialog methods instead of the mode views.
   */
  public boolean overlayOpen = false;
  
  /**
   * Kind passed to openDialog; it decides the title, message, layout and key handling.
   */
  public int dialogType = 0;
  
  public int titleIndex;
  
  /**
   * Pager holding the dialog message, rebuilt by each openDialog.
   */
  public TextPager dialog;
  
  /**
   * When set, the dialog draws the header, tiled body, footer and logo images and a left-aligned
   * title; when clear, no frame is drawn and the title is centred.
   */
  public boolean hasBackdrop = false;
  
  /**
   * dialogY and dialogBottom bound the dialog; the number of message lines shown comes from the
   * gap between them.
   */
  public int dialogY = 0;
  
  public int dialogBottom = 0;
  
  /**
   * Left inset of the dialog text and its side padding: 30 by default, 14 for kind 4. The pager
   * width is screenWidth minus twice this value.
   */
  public int margin = 30;
  
  /**
   * The instance is stored before the menu is built, so clearPassword can reach it; loadImages
   * runs once inside initMenuItems and once more here.
   */
  public AlertScreen() {
    instance = this;
    initMenuItems();
    loadImages();
    this.mode = 0;
  }
  
  /**
   * Slot kind picks how paintMenuItem draws the slot: 0 label, 1 text field, 2 checkbox, 3 link.
   * Slot labelIndex is the string index and also identifies the item: 2 and 3 are the two fields (3
   * is masked), and 8 and 5 are the two-column pair. Rebuilding copies the current MainCanvas
   * values into the payloads.
   */
  private void initMenuItems() {
    IndexedSlot[] slots = new IndexedSlot[6];
    slots[0] = new IndexedSlot(0, 1, 0, null);
    slots[1] = new IndexedSlot(1, 2, 1, MainCanvas.userName);
    slots[2] = new IndexedSlot(1, 3, 1, MainCanvas.password);
    // The checkbox payload is a one-element array holding the flag's value at rebuild time;
    // paintMenuItem draws the box from MainCanvas.rememberPassword, not from this array.
    slots[3] = new IndexedSlot(2, 4, 2, new boolean[] { MainCanvas.rememberPassword });
    slots[4] = new IndexedSlot(3, 8, 4, null);
    slots[5] = new IndexedSlot(3, 5, 4, null);
    // In mode 0 these soft keys are shown, and the checkbox toggle in handleKey rewrites the
    // middle entry.
    this.menu = new OptionsMenu(null, new int[1], slots, new int[] { 121, 123, 122 });
    loadImages();
  }
  
  /**
   * Does nothing until a screen exists or while rememberPassword is set. The menu is rebuilt so the
   * field shows the emptied value.
   */
  public static void clearPassword() {
    if (!MainCanvas.rememberPassword && instance != null) {
      MainCanvas.password = "";
      instance.initMenuItems();
      return;
    } 
  }
  
  /**
   * A failed load is printed, and the images after it in the try keep their previous value, which
   * is null on the first load. menuY and itemX are set after the try, so they are set either way.
   */
  private void loadImages() {
    try {
      this.headerImage = Image.createImage("/login_alert_background_header.png");
      this.bodyImage = Image.createImage("/login_alert_background_main.png");
      this.footerImage = Image.createImage("/login_alert_background_footer.png");
      this.logoImage = Image.createImage("/login_register_logo.png");
    } catch (Exception e) {
      e.printStackTrace();
    } 
    this.menuY = OptionsMenu.topBarHeight;
    this.itemX = Theme.spacing;
  }
  
  /**
   * Sets the soft keys for the new mode before storing it. Modes 0 and 1 pass a whole array, while
   * 2, 3 and 4 write the three entries of the main screen's array in place. Any other value only
   * stores the mode, and paint then draws nothing for it.
   */
  public final void setMode(int newMode) {
    switch (newMode) {
      case 0:
        KxMIDlet.mainScreen.setSoftKeys(this.menu.softKeys);
        break;
      case 1:
        int[] softKeys = new int[] { 128, 126, 130 };
        // The middle key shows 126 while trafficNoticeOn is set and 127 while it is clear.
        // handleKey's mode 1 toggle keeps the same mapping.
        if (!MainCanvas.trafficNoticeOn)
          softKeys = new int[] { 128, 127, 130 }; 
        KxMIDlet.mainScreen.setSoftKeys(softKeys);
        break;
      case 2:
        this.slideOffset = 20;
        KxMIDlet.mainScreen.softKeys[0] = -1;
        KxMIDlet.mainScreen.softKeys[1] = 128;
        KxMIDlet.mainScreen.softKeys[2] = -1;
        break;
      case 3:
      case 4:
        KxMIDlet.mainScreen.softKeys[0] = -1;
        KxMIDlet.mainScreen.softKeys[1] = 128;
        KxMIDlet.mainScreen.softKeys[2] = 130;
        System.out.println(this.menu.softKeys);
        break;
    } 
    this.mode = newMode;
  }
  
  /**
   * An open dialog is drawn instead of the current mode. An exception thrown while drawing is
   * printed, and the rest of that frame is not drawn.
   */
  public final void paint(Graphics graphics) {
    if (this.overlayOpen) {
      paintDialog(graphics);
      return;
    } 
    try {
      switch (this.mode) {
        case 0:
          paintMenu(graphics);
          return;
        case 1:
          graphics.drawImage(MainCanvas.publicHeaderImage, 0, 0, 0);
          paintAlertDialog(graphics, 11, 12, true);
          return;
        case 2:
          // Mode 2 repaints the whole menu on every frame and then draws the growing dialog over
          // it.
          paintMenu(graphics);
          paintSlideIn(graphics);
          return;
        case 3:
          paintAlertDialog(graphics, 9, 10, false);
          return;
        case 4:
          paintAlertDialog(graphics, 6, 7, false);
          return;
      } 
    } catch (Exception e) {
      System.out.println("error:" + e.toString());
    } 
  }
  
  /**
   * Draws one frame of the error dialog opening from its centre. Each call reveals a wider band of
   * the image, then grows slideOffset for the next frame.
   */
  private void paintSlideIn(Graphics graphics) {
    for (int t = 0; t < 6; t++)
      graphics.drawImage(MainCanvas.shadowImage, 0 + t * 40, OptionsMenu.topBarHeight, 0); 
    graphics.drawImage(MainCanvas.publicHeaderImage, 0, 0, 0);
    int width = MainCanvas.loginErrorDialogImage.getWidth();
    int height = MainCanvas.loginErrorDialogImage.getHeight();
    // The band is slideOffset+4 wide and slideOffset/2 tall, centred on the image placed at
    // 21,107. For an image 200 by 100 and slideOffset 20: x = 21+100-10-2 = 109, y = 107+50-5 =
    // 152, size 24 by 10.
    graphics.setClip(21 + width / 2 - this.slideOffset / 2 - 2, 107 + height / 2 - this.slideOffset / 4, this.slideOffset + 4, this.slideOffset / 2);
    graphics.drawImage(MainCanvas.loginErrorDialogImage, 21, 107, 0);
    graphics.drawImage(MainCanvas.logoSmallImage, 12, 118, 0);
    // The message is drawn only once the band is at least as wide as the image.
    if (this.slideOffset >= width) {
      graphics.setFont(Theme.currentFont);
      graphics.setColor(Theme.blackColor);
      int index = 15;
      // loginResult picks the message: -3 gives 19, -2 gives 18, -1 or 100 gives 17, and anything
      // else gives 15.
      switch (this.loginResult) {
        case -3:
          index = 19;
          break;
        case -2:
          index = 18;
          break;
        case -1:
        case 100:
          index = 17;
          break;
      } 
      MiscUtil.drawWrappedText(graphics, MainCanvas.strings[index], 47, 124, 146, 0, Theme.defaultFont);
    } 
    // After passing the width, the offset is pinned at width+15, so later frames keep showing the
    // full image and the text.
    this.slideOffset += 20;
    if (this.slideOffset > width)
      this.slideOffset = width + 15; 
  }
  
  /**
   * Estimates the box height by laying the body out one character at a time between x 32 and 211.
   * Wrapping uses defaultFont widths, but each wrap adds a boldFont line height. The box is then
   * placed so its bottom sits 126 pixels above the screen bottom (30+89+7).
   */
  private void paintAlertDialog(Graphics graphics, int titleId, int bodyId, boolean withButtons) {
    String title = MainCanvas.strings[titleId];
    String body = MainCanvas.strings[bodyId];
    // Title band: 8 above, the bold line, 6 below. With bold height 16, a one-line body and no
    // buttons, the total is 8+16+6+5+15 = 50.
    int boxHeight = 8 + Theme.boldFont.getHeight() + 6;
    int bodyLength = 0;
    if (body != null)
      bodyLength = body.length(); 
    int lineX = 32;
    if (bodyLength > 0)
      for (int c = 0; c < bodyLength; c++) {
        String ch = body.substring(c, c + 1);
        int charWidth = Theme.defaultFont.stringWidth(ch);
        if (lineX + charWidth > 211) {
          lineX = 32;
          boxHeight += Theme.boldFont.getHeight();
        } 
        lineX += charWidth;
      }  
    boxHeight += 5;
    // withButtons adds 31 pixels at the bottom, where mode 1 draws its checkbox row.
    if (withButtons) {
      boxHeight += 5;
      boxHeight += 26;
    } 
    boxHeight += 15;
    int boxTop = MainCanvas.screenHeight - 30 - 89 - 7 - boxHeight;
    graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    int t = 0;
    for (; t < 6; t++)
      graphics.drawImage(MainCanvas.shadowImage, 0 + 40 * t, OptionsMenu.topBarHeight, 0); 
    graphics.drawImage(MainCanvas.publicHeaderImage, 0, 0, 0);
    // Body tiles repeat until they reach boxBottom, so the footer can land up to one tile below the
    // estimate.
    int boxBottom = boxTop + boxHeight - this.footerImage.getHeight();
    graphics.drawImage(this.headerImage, 16, boxTop, 0);
    int middleY = boxTop + this.headerImage.getHeight();
    int bodyImageHeight = this.bodyImage.getHeight();
    while (middleY < boxBottom) {
      graphics.drawImage(this.bodyImage, 16, middleY, 0);
      middleY += bodyImageHeight;
    } 
    graphics.drawImage(this.footerImage, 16, middleY, 0);
    // The logo is drawn at a fixed y of 200, whatever the box height.
    graphics.drawImage(this.logoImage, 16, 200, 0);
    graphics.setColor(0);
    graphics.setFont(Theme.boldFont);
    graphics.setColor(6710886);
    graphics.drawString(title, 32, boxTop + 10, 0);
    graphics.setFont(Theme.defaultFont);
    MiscUtil.drawWrappedText(graphics, body, 32, boxTop + 10 + Theme.boldFont.getHeight() + 6, 176, 6710886, Theme.defaultFont);
    // This checks this.mode rather than withButtons. The mark shows while trafficNoticeOn is clear.
    // Anchor 36 is BOTTOM|LEFT.
    if (this.mode == 1) {
      graphics.drawImage(MainCanvas.checkboxBlankImage, 74, boxTop + boxHeight - 10, 36);
      if (!MainCanvas.trafficNoticeOn)
        graphics.drawImage(MainCanvas.checkboxCheckedImage, 74, boxTop + boxHeight - 10, 36); 
      graphics.setFont(Theme.currentSmallFont);
      MiscUtil.applyColor(graphics, Theme.backColor);
      MiscUtil.drawLabel(graphics, 13, 98, boxTop + boxHeight - 8, 36);
    } 
  }
  
  /**
   * Fills the screen with white and draws the shadow strip, the header and the bottom bar. It then
   * draws each item in order, passing y through paintMenuItem so each item starts where the
   * previous one ended.
   */
  private void paintMenu(Graphics graphics) {
    graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    graphics.setColor(OptionsMenu.whiteColor);
    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    for (int t = 0; t < 6; t++)
      graphics.drawImage(MainCanvas.shadowImage, 0 + 40 * t, OptionsMenu.topBarHeight, 0); 
    graphics.drawImage(MainCanvas.publicHeaderImage, 0, 0, 0);
    graphics.drawImage(MainCanvas.menuBarBackgroundImage, 0, MainCanvas.screenHeight, 36);
    int y = this.menuY;
    int x = this.itemX;
    int groupTop = 0;
    // Each item moves y down by itemGaps[i] plus its own height, so itemGaps needs at
    // least count entries. Once item 5 is placed, x stays in the second column for any later
    // items.
    if (this.menu.count > 0)
      for (int i = 0; i < this.menu.count; i++) {
        // groupTop records where item 8 started, so item 5 can be placed 12 pixels below that
        // point.
        if (this.menu.items[i].labelIndex == 8)
          groupTop = y; 
        if (this.menu.items[i].labelIndex == 5) {
          // item 5 sits in a second column beside item 8
          y = groupTop + 12;
          x = MainCanvas.screenWidth / 2 + 38;
        } else {
          y += Theme.itemGaps[i];
        } 
        y = paintMenuItem(graphics, this.menu.items[i], (i == this.menu.selected), x, y);
      }  
    graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    // The soft keys are applied again on every mode 0 paint, so a change to menu.softKeys shows on
    // the next frame.
    if (this.mode == 0)
      KxMIDlet.mainScreen.setSoftKeys(this.menu.softKeys); 
  }
  
  /**
   * Draws one slot at x,y and returns the y below it for the next slot. Labels advance by the
   * current font height. Fields advance by the small label height, plus 1, plus 30 for the input
   * box. Checkboxes and links advance by the small font height. Selected checkboxes and links get
   * a 1-pixel underline 3 pixels above the returned y.
   */
  private int paintMenuItem(Graphics graphics, IndexedSlot slot, boolean selected, int x, int y) {
    switch (slot.kind) {
      case 0:
        graphics.setFont(Theme.currentSmallFont);
        graphics.setColor(Theme.blackColor);
        MiscUtil.drawLabel(graphics, slot.labelIndex, x, y, 0);
        y += Theme.currentFont.getHeight();
        break;
      case 1:
        graphics.setFont(Theme.currentSmallFont);
        graphics.setColor(Theme.blackColor);
        MiscUtil.drawLabel(graphics, slot.labelIndex, x, y, 0);
        y += Theme.currentSmallFont.getHeight();
        y++;
        if (selected) {
          graphics.drawImage(MainCanvas.loginInputFocusImage, x, y, 0);
        } else {
          graphics.drawImage(MainCanvas.loginInputBlankImage, x, y, 0);
        } 
        if (slot.payload != null) {
          String text;
          // Only the field with labelIndex 3 is masked, with one '*' per character.
          if ((text = (String)slot.payload) != null && text.length() > 0 && slot.labelIndex == 3) {
            StringBuffer buffer = new StringBuffer();
            for (int k = 0; k < text.length(); k++)
              buffer.append('*'); 
            text = buffer.toString();
          } 
          // Text wider than 160 is moved left by the excess so its end stays visible; a width of
          // 190 starts at itemX-30.
          int textX = this.itemX + 2;
          int textWidth;
          if ((textWidth = Theme.defaultFont.stringWidth(text)) > 160)
            textX = this.itemX - (textWidth - 160); 
          graphics.setFont(Theme.defaultFont);
          // Clips to the input box, 2 pixels inside each side, so shifted text is cut at the box
          // edge.
          graphics.setClip(this.itemX + 2, y, MainCanvas.loginInputFocusImage.getWidth() - 4, MainCanvas.loginInputFocusImage.getHeight());
          if (!selected) {
            graphics.setColor(Theme.blackColor);
          } else {
            graphics.setColor(Theme.blackColor);
            // Selected fields draw the text inverted: a black box behind white text.
            graphics.fillRect(textX, y + 3, Theme.defaultFont.stringWidth(text), Theme.defaultFont.getHeight());
            graphics.setColor(Theme.whiteColor);
          } 
          graphics.drawString(text, textX, y + 3, 0);
          graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        } 
        y += 30;
        break;
      case 2:
        graphics.drawImage(MainCanvas.checkboxBlankImage, x, y, 0);
        if (MainCanvas.rememberPassword)
          graphics.drawImage(MainCanvas.checkboxCheckedImage, x, y, 0); 
        graphics.setFont(Theme.currentSmallFont);
        MiscUtil.applyColor(graphics, Theme.backColor);
        MiscUtil.drawLabel(graphics, slot.labelIndex, x + 24, y, 0);
        y += Theme.currentSmallFont.getHeight();
        if (selected) {
          MiscUtil.applyColor(graphics, Theme.backColor);
          graphics.fillRect(x + 24, y - 3, Theme.currentSmallFont.stringWidth(MainCanvas.strings[slot.labelIndex]), 1);
        } 
        break;
      case 3:
        graphics.setFont(Theme.currentSmallFont);
        MiscUtil.applyColor(graphics, Theme.backColor);
        MiscUtil.drawLabel(graphics, slot.labelIndex, x, y, 0);
        y += Theme.currentSmallFont.getHeight();
        if (selected) {
          MiscUtil.applyColor(graphics, Theme.backColor);
          graphics.fillRect(x, y - 3, Theme.currentSmallFont.stringWidth(MainCanvas.strings[slot.labelIndex]), 1);
        } 
        break;
    } 
    return y;
  }
  
  /**
   * Sends keys to the dialog when one is open, otherwise handles them by mode. Modes 2, 3 and 4
   * only return to mode 0, mode 1 handles the notice, and mode 0 moves, edits and submits.
   */
  public final void handleKey(int key) {
    if (this.overlayOpen) {
      handleDialogKey(key);
      return;
    } 
    if (this.mode == 1) {
      switch (key) {
        // Key 7 saves and starts the login. If the notice was switched off, it records the current
        // user, so checkLogin skips the notice for that user next time.
        case 7:
          SaveStore.save();
          if (!MainCanvas.trafficNoticeOn)
            MainCanvas.trafficNoticeOffUser = MainCanvas.userName; 
          setMode(0);
          KxMIDlet.mainScreen.startLogin();
          return;
        // Key 8 leaves the notice on and returns to the menu without logging in.
        case 8:
          MainCanvas.trafficNoticeOn = true;
          setMode(0);
          return;
        case 4:
          MainCanvas.trafficNoticeOn = !MainCanvas.trafficNoticeOn;
          if (!MainCanvas.trafficNoticeOn) {
            KxMIDlet.mainScreen.softKeys[1] = 127;
            return;
          } 
          KxMIDlet.mainScreen.softKeys[1] = 126;
          return;
      } 
      return;
    } 
    if (this.mode == 2) {
      switch (key) {
        case 4:
          setMode(0);
          return;
      } 
      return;
    } 
    if (this.mode == 3 || this.mode == 4) {
      switch (key) {
        case 4:
        case 8:
          setMode(0);
          return;
      } 
      return;
    } 
    if (this.mode != 0)
      return; 
    switch (key) {
      case 0:
      case 2:
        this.menu.moveSelection(key);
        return;
      // Keys 1 and 3 only move between the two links: forward from label 8 and back from label 5,
      // which depends on 5 coming right after 8 in the slots.
      case 1:
        if (this.menu.items[this.menu.selected].labelIndex == 8) {
          this.menu.selected++;
          return;
        } 
        return;
      case 3:
        if (this.menu.items[this.menu.selected].labelIndex == 5) {
          this.menu.selected--;
          return;
        } 
        return;
      case 4:
        switch (this.menu.items[this.menu.selected].kind) {
          case 1:
            if (this.menu.items[this.menu.selected].labelIndex == 2) {
              // The name field opens an email-type box of up to 100 characters, filled with the
              // current name. The password field opens an empty masked box limited to 16
              // characters.
              KxMIDlet.instance.showTextBox(this.menu.items[this.menu.selected].labelIndex, (String)this.menu.items[this.menu.selected].payload, KxMIDlet.submitCommand, 100, TextField.EMAILADDR, KxMIDlet.mainScreen);
            } else if (this.menu.items[this.menu.selected].labelIndex == 3) {
              KxMIDlet.instance.showTextBox(this.menu.items[this.menu.selected].labelIndex, "", KxMIDlet.submitCommand, 16, TextField.PASSWORD, KxMIDlet.mainScreen);
            } else {
              KxMIDlet.instance.showTextBox(this.menu.items[this.menu.selected].labelIndex, (String)this.menu.items[this.menu.selected].payload, KxMIDlet.submitCommand, 100, TextField.ANY, KxMIDlet.mainScreen);
            } 
            return;
          case 2:
            MainCanvas.rememberPassword = !MainCanvas.rememberPassword;
            // The payload takes the flipped global flag. The middle soft key becomes 127 while the
            // box is checked.
            this.menu.items[this.menu.selected].payload = new boolean[] { MainCanvas.rememberPassword };
            if (((boolean[])this.menu.items[this.menu.selected].payload)[0]) {
              this.menu.softKeys[1] = 127;
              return;
            } 
            this.menu.softKeys[1] = 126;
            return;
          case 3:
            if (this.menu.items[this.menu.selected].labelIndex == 8) {
              setMode(3);
              return;
            } 
            setMode(4);
            return;
        } 
        return;
      case 7:
        // Key 7 submits. The two device checks may open dialog 1 or 2 first, and key 4 in dialog 2
        // then goes on to checkLogin.
        if (KxMIDlet.isRatAbsent()) {
          openDialog(1);
          return;
        } 
        if (KxMIDlet.isMccChanged()) {
          openDialog(2);
          return;
        } 
        checkLogin();
        return;
      case 8:
        KxMIDlet.mainScreen.stopGame();
        return;
    } 
  }
  
  /**
   * Saves and sends CONFIG before any check. Without a password of at least 6 characters, mode 2 is
   * shown with loginResult 100, which gives message 17. Mode 1 appears when trafficNoticeOn is set
   * or when userName differs from trafficNoticeOffUser; in the second case trafficNoticeOn is
   * forced on.
   */
  private void checkLogin() {
    SaveStore.save();
    KxMIDlet.instance.dispatchCommand("CONFIG");
    if (MainCanvas.password != null && MainCanvas.password.length() >= 6) {
      if (MainCanvas.trafficNoticeOn) {
        setMode(1);
        return;
      } 
      if (!MainCanvas.trafficNoticeOn && !MainCanvas.userName.equals(MainCanvas.trafficNoticeOffUser)) {
        MainCanvas.trafficNoticeOn = true;
        setMode(1);
        return;
      } 
      SaveStore.save();
      setMode(0);
      KxMIDlet.mainScreen.startLogin();
      return;
    } 
    setMode(2);
    this.loginResult = 100;
  }
  
  /**
   * Opens a modal dialog. It sets the main screen state to 1 and picks the title and message
   * strings, the frame layout and the soft keys, then builds the pager. Kinds 1 to 3 share a
   * framed box from 76 to 192. Kind 4 is unframed, spans 40 to 280 with margin 14, and has only a
   * middle soft key. Any other kind keeps the previous title and layout, with margin 30 and
   * message 0.
   */
  public final void openDialog(int dialogKind) {
    KxMIDlet.mainScreen.state = 1;
    this.dialogType = dialogKind;
    int messageIndex = 0;
    this.overlayOpen = true;
    this.margin = 30;
    switch (this.dialogType) {
      case 1:
        this.titleIndex = 22;
        messageIndex = 23;
        this.hasBackdrop = true;
        this.dialogY = 76;
        this.dialogBottom = 192;
        KxMIDlet.mainScreen.setSoftKeys(-1, 128, 130);
        break;
      case 2:
        this.titleIndex = 24;
        messageIndex = 25;
        this.hasBackdrop = true;
        this.dialogY = 76;
        this.dialogBottom = 192;
        KxMIDlet.mainScreen.setSoftKeys(-1, 128, 130);
        break;
      case 3:
        this.titleIndex = 26;
        messageIndex = 27;
        this.hasBackdrop = true;
        this.dialogY = 76;
        this.dialogBottom = 192;
        KxMIDlet.mainScreen.setSoftKeys(-1, 128, 130);
        break;
      case 4:
        this.margin = 14;
        this.titleIndex = 28;
        messageIndex = 29;
        this.hasBackdrop = false;
        this.dialogY = 40;
        this.dialogBottom = 280;
        KxMIDlet.mainScreen.setSoftKeys(-1, 136, -1);
        break;
    } 
    // With margin 30 on a 240-pixel-wide screen, the pager is 180 wide.
    this.dialog = new TextPager(MainCanvas.strings[messageIndex], this.margin, 1, MainCanvas.screenWidth - this.margin * 2, 50, 2, Theme.defaultFont, 6710886);
    this.overlayOpen = true;
  }
  
  /**
   * Key 7 is ignored by every kind. Kind 4 closes only on key 4, which also clears subscriberChanged
   * and saves. Kind 3 records the user's choice in upgradeAccepted or upgradeDialogDone and sets
   * state 2.
   */
  private void handleDialogKey(int key) {
    switch (this.dialogType) {
      case 1:
        switch (key) {
          case 4:
            this.overlayOpen = false;
            return;
          case 8:
            this.overlayOpen = false;
            return;
          case 7:
            return;
        } 
        return;
      case 3:
        switch (key) {
          case 7:
            return;
          case 4:
            KxMIDlet.mainScreen.changeScreen(1);
            setMode(0);
            MainCanvas.upgradeAccepted = true;
            KxMIDlet.mainScreen.state = 2;
            KxMIDlet.mainScreen.setSoftKeys(132, -1, 133);
            return;
          case 8:
            this.overlayOpen = false;
            MainCanvas.upgradeDialogDone = true;
            KxMIDlet.mainScreen.state = 2;
            KxMIDlet.mainScreen.setSoftKeys(132, -1, 133);
            return;
        } 
        return;
      case 4:
        switch (key) {
          case 7:
          case 8:
            return;
          case 0:
            // Keys 0 and 2 scroll the pager and leave the dialog open.
            this.dialog.scroll(key);
            return;
          case 2:
            this.dialog.scroll(key);
            return;
          case 4:
            this.overlayOpen = false;
            MainCanvas.subscriberChanged = false;
            SaveStore.save();
            return;
        } 
        return;
      case 2:
        switch (key) {
          case 7:
            return;
          case 4:
            this.overlayOpen = false;
            // The overlay is cleared before checkLogin, so the mode that checkLogin sets is what
            // gets drawn.
            checkLogin();
            return;
          case 8:
            this.overlayOpen = false;
            return;
        } 
        return;
    } 
  }
  
  /**
   * Draws the header and the shadow strip. With a backdrop, it then draws the same tiled frame as
   * paintAlertDialog between dialogY and dialogBottom, with the logo 8 pixels below. The title and
   * as many message lines as fit come last.
   */
  private void paintDialog(Graphics graphics) {
    int margin = this.margin;
    graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    // Loads the shared header image when it is null, before it is drawn.
    if (MainCanvas.publicHeaderImage == null) {
      System.out.println("RenderNotifyInfo: menu.topBarImg == null");
      MainCanvas.publicHeaderImage = MiscUtil.loadImage("/public_header.png");
    } 
    graphics.drawImage(MainCanvas.publicHeaderImage, 0, 0, 0);
    int t = 0;
    for (; t < 6; t++)
      graphics.drawImage(MainCanvas.shadowImage, 0 + 40 * t, OptionsMenu.topBarHeight, 0); 
    t = this.dialogY;
    int bottomLimit = this.dialogBottom - this.footerImage.getHeight();
    if (this.hasBackdrop) {
      graphics.drawImage(this.headerImage, 16, t, 0);
      int y = t + this.headerImage.getHeight();
      int bodyImageHeight = this.bodyImage.getHeight();
      while (y < bottomLimit) {
        graphics.drawImage(this.bodyImage, 16, y, 0);
        y += bodyImageHeight;
      } 
      graphics.drawImage(this.footerImage, 16, y, 0);
      graphics.drawImage(this.logoImage, 16, this.dialogBottom + 8, 0);
    } 
    graphics.setColor(0);
    graphics.setFont(Theme.boldFont);
    if (this.hasBackdrop) {
      MiscUtil.drawLabel(graphics, this.titleIndex, margin, this.dialogY + 10, 0);
    } else {
      MiscUtil.drawLabel(graphics, this.titleIndex, MainCanvas.screenWidth / 2, this.dialogY + 10, 17);
    } 
    graphics.setFont(Theme.defaultFont);
    // The line count is (dialogBottom - dialogY - (40 + bold height)) / default height. For kinds
    // 1 to 3 with bold height 16: 192-76-56 = 60, which gives 4 lines at height 15.
    int bodyHeight = this.dialogBottom - this.dialogY - (10 + Theme.boldFont.getHeight() + 30);
    this.dialog.paintWindow(graphics, margin, this.dialogY + 10 + Theme.boldFont.getHeight() + 10, bodyHeight / Theme.defaultFont.getHeight(), 0);
  }
  
  /**
   * Applies the text box result once, then clears it. Nothing happens when there is no result or
   * the selected item is not a field. Ends 2 and 3 also update userName and password.
   */
  public final void applyPickedValue() {
    if (this.menu.items[this.menu.selected].kind == 1 && KxMIDlet.textBoxText != null) {
      this.menu.items[this.menu.selected].payload = KxMIDlet.textBoxText;
      if (this.menu.items[this.menu.selected].labelIndex == 2)
        MainCanvas.userName = KxMIDlet.textBoxText; 
      if (this.menu.items[this.menu.selected].labelIndex == 3)
        MainCanvas.password = KxMIDlet.textBoxText; 
      KxMIDlet.textBoxText = null;
    } 
  }
}
