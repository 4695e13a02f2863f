/*
 * Full-screen canvas that runs the whole user interface. After the constructor loads images,
 * strings and saved settings, startThread runs a loop that calls updateKeyRepeat, updateGame and
 * repaint once per frameDelay milliseconds. paint and handleAction both pick the active screen
 * object by the integer state, which changeScreen sets after it builds or resets that screen;
 * state 2 shows a progress bar while a RequestThread works. Over the screen, paint draws the
 * options menu, the result dialog, the wait animation, the soft-key bar and the loading cover, in
 * that order. Input goes first to the wait dialog, then the dialog, then the menu, then the
 * screen. Many static fields hold images, the string table, settings and dialog state that other
 * classes read and write.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

public final class MainCanvas
  extends Canvas
  implements Runnable
{
  /**
   * Target length of one loop pass in milliseconds; run sleeps whatever the pass left over.
   * hideNotify sets it to 1000 and showNotify sets it back to 70.
   */
  public static int frameDelay = 70;
  /**
   * Set to a fixed 240 by 320 in the constructor rather than read from the canvas, so all layout
   * assumes that size.
   */
  public static int screenWidth;
  public static int screenHeight;
  /**
   * Selects the screen for paint, updateGame and handleAction: 0 start-up, 1 login, 2 sending, 3
   * main menu, 5 messages, 6 components, 7 and 8 upload. changeScreen is the only method that
   * assigns it.
   */
  public int state = 0;
  /**
   * Label indices for the left, centre and right soft keys, passed to MiscUtil.drawLabel; -1
   * leaves that slot blank.
   */
  public int[] softKeys = { -1, -1, -1 };
  public Font textFont = Theme.boldFont;
  public int textColor = 0;
  /**
   * Indexed by the action codes from keyToAction, which go up to 19, so 20 slots cover them all; a
   * press sets its entry and a release clears it.
   */
  public static boolean[] keyStates = new boolean[20];
  /**
   * At most eight presses are queued between releases.
   */
  private int[] recentKeys = new int[8];
  /**
   * Number of valid entries in recentKeys; updateKeyRepeat replays them and keyReleased resets it
   * to zero.
   */
  private int recentKeyCount = 0;
  /**
   * When true, the 2, 4, 5, 6 and 8 keys act as up, left, fire, right and down instead of digits.
   */
  public boolean numpadLayout = false;
  /**
   * Screen objects that changeScreen creates lazily; going back to state 1 drops all but
   * loginScreen, so the next visit rebuilds them.
   */
  public AlertScreen loginScreen;
  public FriendsScreen mainMenuScreen;
  public MessageCanvas messageScreen;
  public MainScreen componentsScreen;
  public UpdateCanvas uploadScreen;
  public OptionsMenu optionsMenu;
  public Thread gameThread;
  public boolean running = false;
  public static boolean subscriberChanged = false;
  public static boolean soundOn = true;
  public static boolean trafficNoticeOn = true;
  public static boolean rememberPassword = false;
  public static String userName = "";
  public static String password = "";
  public static String uid;
  public static String verify;
  public static String wapVerify;
  /**
   * Seconds between automatic refreshes once past login; 0 or less turns them off, and the default
   * of 86400 is one day.
   */
  public static int refreshIntervalSec = 86400;
  public static int photoSizeIndex = 1;
  public static int standbyDisplayOption = 0;
  public static String trafficNoticeOffUser = "";
  public static String lastSubscriberNumber = "";
  public static int loginsSinceUpgradeCheck = -1;
  public static long lastUpgradeCheckTime = 0L;
  public static boolean upgradeNeeded = false;
  public static boolean upgradeAccepted = false;
  public static boolean upgradeDialogDone = false;
  public RequestThread requestThread;
  /**
   * Chooses the request the next RequestThread runs, and handleSoftKeyAction also reads it to pick
   * the screen to return to on cancel.
   */
  public static int requestId = 0;
  /**
   * Drives the progress bar and the wait spinner; updateGame advances it in state 2, drawSending
   * and drawWaitAnimation advance it themselves.
   */
  public int animationTick = 0;
  public Image loadingBackground;
  public Image loadingStick;
  public static boolean paused = false;
  public static int leftMargin = 12;
  public long frameStartTime = 0L;
  public boolean pendingTrafficNotice = false;
  public boolean pendingAutoLogin = false;
  /**
   * Key repeat timing: keyRepeatCounter grows by keyRepeatAccel each frame, and queued actions
   * fire when it reaches keyRepeatDelay. keyRepeatAccel starts at keyRepeatStep and grows by 10
   * per frame up to keyRepeatMax, so repeats speed up while a key is held.
   */
  public int keyRepeatDelay = 100;
  public int keyRepeatCounter = 0;
  public int keyRepeatMax = 100;
  public int keyRepeatStep = 20;
  public int keyRepeatAccel = 0;
  public static boolean dialogVisible = false;
  public static boolean dialogPositive = false;
  /**
   * Request kind from the last showRequestResult call; handleDialogKey uses it to decide what
   * closing the dialog does.
   */
  public static int dialogKind = 0;
  public static boolean dialogAutoClose = false;
  public static TextPager dialogBox;
  public static boolean dialogHasUrl;
  public static String dialogTitle;
  public static String dialogUrl;
  /**
   * Width in pixels of the dialog's opening clip; drawDialog adds 20 per paint until the image is
   * fully shown.
   */
  public static int dialogSlide;
  /**
   * dialogKeys are the soft keys shown while a dialog is open; dialogReturnKeys are the keys put
   * back when it closes. savedKeys holds the keys to restore after the wait dialog.
   */
  public static int[] dialogKeys;
  public static int[] savedKeys;
  public static int[] spareKeys;
  public static int[] dialogReturnKeys;
  /**
   * Top edge of the extra shadow band drawn over the title bar when it is above
   * OptionsMenu.topBarHeight.
   */
  public static int dialogY;
  /**
   * Paints since the dialog reached full size; an auto-closing dialog closes once this passes 25.
   */
  public static int dialogTicks = 0;
  public static boolean waitDialogActive = false;
  /**
   * 1 draws the spinner, 2 draws the sending bar instead.
   */
  public static int waitType = 0;
  public static int[] waitSoftKeys = { -1, -1, -1 };
  public String[] stringResourcePaths = { "/text.bin", "/textEN.bin" };
  /**
   * 158 entries read once by loadStrings; label indices throughout the class point into it.
   */
  public static String[] strings = null;
  public static Image lineImage;
  public static Image lineInButtonsImage;
  public static Image moreImage;
  public static Image moreActiveImage;
  public static Image barTop;
  public static Image barMiddle;
  public static Image barBottom;
  public static Image messageFocus1Image;
  public static Image messageFocus2Image;
  public static Image messageFocus3Image;
  public static Image messageUnfocus1Image;
  public static Image messageUnfocus2Image;
  public static Image messageUnfocus3Image;
  public static Image messageMeFocus1Image;
  public static Image messageMeFocus2Image;
  public static Image messageMeFocus3Image;
  public static Image messageMeUnfocus1Image;
  public static Image messageMeUnfocus2Image;
  public static Image messageMeUnfocus3Image;
  public static Image doneImage;
  public static Image ranchImage;
  public static Image farmImage;
  public static Image recordIconImage;
  public static Image photoIconImage;
  public static Image diaryIconImage;
  public static Image friendImage;
  public static Image loveImage;
  public static Image faceSmall2Image;
  /**
   * Read in groups of three strings: a number, a running index from 0 upward and a display label.
   */
  public static String[] menuLabels = { "1082", "0", "25件事", "1000", "1", "动他一下", "1086", "2", "非常礼遇", "1002", "3", "礼物", "1062", "4", "买房子", "1028", "5", "朋友买卖", "1036", "6", "朋友印象", "10099", "7", "群动态", "1074", "8", "日程", "2", "9", "日记", "1004", "10", "姓名缘分", "1048", "11", "咬人", "1006", "12", "音乐", "1", "13", "照片", "1072", "14", "真心话", "1040", "15", "争车位", "1088", "16", "转帖", "1090", "16", "转帖" };
  /**
   * One 16 by 16 icon per row of the system icon strip, cut out in loadMessageImages.
   */
  public static Image[] systemIcons;
  public static Image messageSystemImage;
  public static Image forgetPasswordBackground;
  public static Image loadingImage;
  public static Image shadowImage;
  public static Image publicHeaderImage;
  public static Image topBarTile;
  public static Image tabSelectedImage;
  public static Image menuBarBackgroundImage;
  public static Image scrollTrack;
  public static Image scrollThumb;
  public static Image checkboxCheckedImage;
  public static Image checkboxBlankImage;
  public static Image loginInputFocusImage;
  public static Image loginInputBlankImage;
  /**
   * One icon per entry of FriendsScreen.typeTable, loaded from files numbered from zero.
   */
  public static Image[] menuIcons;
  /**
   * Press highlights for the left, centre and right soft keys, drawn by drawBottomBar.
   */
  public static Image[] commandEffects;
  public static Image logoSmallImage;
  public static Image loginErrorDialogImage;
  public static Image face2Image;
  public static Image face30Image;
  public static Image face25Image;
  public static Image statusInputImage;
  public static Image textStatusActiveImage;
  public static Image leftMenuBackground;
  public static Image leftMenuSelectedImage;
  public static Image floatDivBackground;
  public static Image floatDivSelectedBackground;
  public static Image radioSelectedImage;
  public static Image radioUnselectedImage;
  public static Image inputArrow;
  public static Image faceImage;
  public static Image recordInputBlankImage;
  public static Image textInput0Image;
  public static Image textInput1Image;
  public static Image lockImage;
  public static Image faceSmallImage;
  public static Image face25SmallImage;
  public static Image cake0Image;
  public static Image calendarImage;
  public static Image cake1Image;
  public static Image ownAvatar;
  public static byte[] ownAvatarBytes;
  /**
   * While set, paint ends by covering the whole screen with white and a centred label, hiding
   * everything drawn before it.
   */
  public static boolean loadingVisible = false;
  /**
   * Snapshot of the pressed soft key's label taken in keyPressed; the highlight only shows if that
   * slot had a label. pressedSoftKeyTimer counts paints left for the highlight.
   */
  public static int[] pendingSoftKeys = { -1, -1, -1 };
  public static int pressedSoftKey = 0;
  public static int pressedSoftKeyTimer = 0;
  public static int softKeyHoldTicks = 3;
  
  /**
   * All loads share one try block, so if one throws, the images after it in this group stay null
   * and the error is only logged.
   */
  private static void loadCommonImages()
  {
    try
    {
      lineImage = MiscUtil.loadImage("/line.png");
      lineInButtonsImage = MiscUtil.loadImage("/line-in-buttons.png");
      moreImage = MiscUtil.loadImage("/more.png");
      moreActiveImage = MiscUtil.loadImage("/more-active.png");
      barTop = MiscUtil.loadImage("/focus-01.png");
      barMiddle = MiscUtil.loadImage("/focus-02.png");
      barBottom = MiscUtil.loadImage("/focus-03.png");
      messageFocus1Image = MiscUtil.loadImage("/message-focus-01.png");
      messageFocus2Image = MiscUtil.loadImage("/message-focus-02.png");
      messageFocus3Image = MiscUtil.loadImage("/message-focus-03.png");
      messageUnfocus1Image = MiscUtil.loadImage("/message-unfocus-01.png");
      messageUnfocus2Image = MiscUtil.loadImage("/message-unfocus-02.png");
      messageUnfocus3Image = MiscUtil.loadImage("/message-unfocus-03.png");
      messageMeFocus1Image = MiscUtil.loadImage("/message-me-focus-01.png");
      messageMeFocus2Image = MiscUtil.loadImage("/message-me-focus-02.png");
      messageMeFocus3Image = MiscUtil.loadImage("/message-me-focus-03.png");
      messageMeUnfocus1Image = MiscUtil.loadImage("/message-me-unfocus-01.png");
      messageMeUnfocus2Image = MiscUtil.loadImage("/message-me-unfocus-02.png");
      messageMeUnfocus3Image = MiscUtil.loadImage("/message-me-unfocus-03.png");
      doneImage = MiscUtil.loadImage("/done.png");
    }
    catch (Exception ex)
    {
      System.out.println("load common image error:" + ex.toString());
      return;
    }
  }
  
  /**
   * Has no catch of its own, so a failure here goes to the catch in loadAllImages and stops every
   * load after it.
   */
  private static void loadLoginImages()
  {
    forgetPasswordBackground = MiscUtil.loadImage("/login_forget_passwd_background.png");
  }
  
  private static void loadZujianImages()
  {
    try
    {
      ranchImage = MiscUtil.loadImage("/ranch.png");
      farmImage = MiscUtil.loadImage("/farm.png");
      recordIconImage = MiscUtil.loadImage("/icon-record.png");
      photoIconImage = MiscUtil.loadImage("/icon-photo.png");
      diaryIconImage = MiscUtil.loadImage("/icon-diary.png");
      friendImage = MiscUtil.loadImage("/friend.png");
      loveImage = MiscUtil.loadImage("/love.png");
      faceSmall2Image = MiscUtil.loadImage("/face_small2.png");
    }
    catch (Exception ex)
    {
      System.out.println("load zujian image error:" + ex.toString());
      return;
    }
  }
  
  private static void loadMessageImages()
  {
    try
    {
      // the strip holds one 16x16 icon per row
      Image iconStrip = Image.createImage("/system_icon.png");
      // Example: a 64-pixel-high strip gives 4 icons; leftover rows shorter than 16 pixels are
      // ignored by the integer division.
      int i = iconStrip.getHeight() / 16;
      systemIcons = new Image[i];
      for (int j = 0; j < i; j++) {
        systemIcons[j] = Image.createImage(iconStrip, 0, j * 16, 16, 16, Sprite.TRANS_NONE);
      }
      messageSystemImage = MiscUtil.loadImage("/message-system.png");
    }
    catch (Exception ex)
    {
      System.out.println("load message image error:" + ex.toString());
      return;
    }
  }
  
  /**
   * Loads run in a fixed order inside one try whose catch does nothing, so a failure leaves that
   * image and every later one null without any message.
   */
  private void loadAllImages()
  {
    try
    {
      loadCommonImages();
      loadLoginImages();
      loadZujianImages();
      loadMessageImages();
      
      loadingImage = Image.createImage("/loading.png");
      shadowImage = Image.createImage("/shaddow_alpha_20%.png");
      Image.createImage("/K2_index.png");
      Image.createImage("/K1_index_alpha_47%.png");
      publicHeaderImage = Image.createImage("/public_header.png");
      logoSmallImage = Image.createImage("/logo_small.png");
      loginErrorDialogImage = Image.createImage("/login_error_info_dialogue.png");
      leftMenuBackground = Image.createImage("/left_button_menu_background.png");
      leftMenuSelectedImage = Image.createImage("/left_button_menu_selected_background_red.png");
      floatDivBackground = Image.createImage("/float_div_background.png");
      floatDivSelectedBackground = Image.createImage("/float_div_selected_background.png");
      radioSelectedImage = Image.createImage("/radio_button_selected.png");
      radioUnselectedImage = Image.createImage("/radio_button_unselected.png");
      inputArrow = Image.createImage("/arrow_selected_small.png");
      Image.createImage("/arrow_unselected_small.png");
      // Expects files /m0.png up to one less than the table length; a missing one ends the loading
      // here.
      menuIcons = new Image[FriendsScreen.typeTable.length];
      for (int i = 0; i < menuIcons.length; i++) {
        menuIcons[i] = Image.createImage("/m" + i + ".png");
      }
      topBarTile = Image.createImage("/tab_background.png");
      tabSelectedImage = Image.createImage("/tab_selected.png");
      menuBarBackgroundImage = Image.createImage("/menu_bar_background.png");
      scrollTrack = Image.createImage("/slider_background.png");
      scrollThumb = Image.createImage("/slider.png");
      checkboxCheckedImage = Image.createImage("/checkbox_checked.png");
      checkboxBlankImage = Image.createImage("/checkbox_blank.png");
      loginInputFocusImage = Image.createImage("/login_input_focus.png");
      loginInputBlankImage = Image.createImage("/login_input_blank.png");
      commandEffects = new Image[3];
      for (int i = 0; i < 3; i++) {
        commandEffects[i] = Image.createImage("/commandeffect" + i + ".png");
      }
      face2Image = Image.createImage("/face2.png");
      // The 30 and 25 pixel faces are scaled from face2Image, so face2Image must load first.
      face30Image = MiscUtil.resizeImage(face2Image, 30, 30);
      face25Image = MiscUtil.resizeImage(face2Image, 25, 25);
      statusInputImage = Image.createImage("/status_input.png");
      textStatusActiveImage = MiscUtil.loadImage("/text-status-active.png");
      
      Image.createImage("/background_alpha_5%.png");
      faceImage = Image.createImage("/face.png");
      recordInputBlankImage = MiscUtil.loadImage("/record_input_blank.png");
      MiscUtil.loadImage("/zujianIcon.png");
      faceSmallImage = Image.createImage("/face_small.png");
      face25SmallImage = Image.createImage("/face_25.png");
      textInput0Image = MiscUtil.loadImage("/textinput00.png");
      textInput1Image = MiscUtil.loadImage("/textinput01.png");
      lockImage = MiscUtil.loadImage("/lock.png");
      cake0Image = Image.createImage("/cake0.png");
      calendarImage = Image.createImage("/calendar.png");
      cake1Image = Image.createImage("/cake1.png");
    }
    catch (Exception ex) {}
  }
  
  /**
   * A failure in the OptionsMenu constructor is swallowed and leaves optionsMenu null.
   */
  private void createOptionsMenu()
  {
    try
    {
      optionsMenu = new OptionsMenu(null, null, null, null);
    }
    catch (Exception ex) {}
  }
  
  /**
   * Images load before strings, and both load before the options menu and saved settings, so
   * everything paint needs is ready before startThread is called.
   */
  public MainCanvas()
  {
    setFullScreenMode(true);
    screenWidth = 240;
    screenHeight = 320;
    loadAllImages();
    loadStrings();
    createOptionsMenu();
    // Restores the saved settings into the static fields, for example userName, password and
    // rememberPassword, which state 0 then reads.
    SaveStore.load();
  }
  
  /**
   * running is set before start so the first check of the loop in run sees true.
   */
  public final void startThread()
  {
    gameThread = new Thread(this);
    running = true;
    gameThread.start();
  }
  
  /**
   * Paints bottom to top: white background, the current screen, then the options menu, dialog,
   * wait animation, soft-key bar and finally the loading cover.
   */
  public final void paint(Graphics graphics)
  {
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(Theme.whiteColor);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    switch (state)
    {
    case 1: 
      loginScreen.paint(graphics);
      break;
    case 2: 
      drawSendingStatus(graphics);
      break;
    case 3: 
      // A missing menu screen ends painting here, so neither the overlays nor the soft-key bar are
      // drawn on that frame.
      if (mainMenuScreen == null)
      {
        System.out.println("mainmenu is null");
        return;
      }
      mainMenuScreen.paint(graphics);
      break;
    case 6: 
      componentsScreen.paint(graphics);
      break;
    case 7: 
      uploadScreen.paint(graphics);
      break;
    case 8: 
      uploadScreen.paint(graphics);
      break;
    case 5: 
      messageScreen.paint(graphics);
    }
    if (OptionsMenu.open) {
      optionsMenu.paint(graphics);
    }
    if (dialogVisible) {
      drawDialog(graphics);
    }
    if (waitDialogActive) {
      drawWaitAnimation(graphics);
    }
    drawBottomBar(graphics);
    if (loadingVisible)
    {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(Theme.whiteColor);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.setFont(Theme.titleFont);
      MiscUtil.drawLabel(graphics, 100, screenWidth / 2, screenHeight / 2, 33);
      return;
    }
  }
  
  /**
   * serviceRepaints waits until the cover has been painted, so a slow step run right after this
   * call already has the cover on screen.
   */
  public final void showLoading()
  {
    loadingVisible = true;
    repaint();
    serviceRepaints();
  }
  
  /**
   * Only clears the flag; the cover disappears on the next repaint from the loop.
   */
  public static void hideLoading()
  {
    loadingVisible = false;
  }
  
  /**
   * Called on each changeScreen(2); a failure leaves the images from before, or null on the first
   * call.
   */
  private void loadLoadingImages()
  {
    try
    {
      loadingBackground = Image.createImage("/loading_background_white.png");
      loadingStick = Image.createImage("/loading_stick.png");
    }
    catch (Exception ex)
    {
      return;
    }
  }
  
  /**
   * Draws the sending screen for wait type 2 with a fixed label, and advances animationTick itself
   * because it runs outside state 2.
   */
  private void drawSending(Graphics graphics)
  {
    animationTick += 1;
    graphics.setColor(208, 30, 59);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.drawImage(menuBarBackgroundImage, 0, screenHeight - menuBarBackgroundImage.getHeight(), 0);
    graphics.setFont(Theme.smallFont);
    graphics.setColor(Theme.whiteColor);
    graphics.drawString("正在发送中...", screenWidth / 2, 118, 17);
    graphics.drawImage(loadingBackground, (screenWidth - loadingBackground.getWidth()) / 2, 143, 0);
    
    // The stick scrolls 2 pixels per tick inside a clip as wide as itself. Example: a 100-pixel
    // stick gives i = 70 and j = 170, so k runs from 70 to 170 over 50 ticks, then starts again.
    int i = (screenWidth - loadingStick.getWidth()) / 2;
    int j = (screenWidth + loadingStick.getWidth()) / 2;
    int k = i + animationTick * 2;
    if (k > j)
    {
      k = i;
      animationTick = 0;
    }
    graphics.setClip(i, 146, j - i, loadingStick.getHeight());
    // Drawing the stick once with its left edge at k (anchor 0, TOP|LEFT) and once with its right
    // edge at k (anchor 24, TOP|RIGHT) keeps the clip filled while it moves.
    graphics.drawImage(loadingStick, k, 146, 0);
    graphics.drawImage(loadingStick, k, 146, 24);
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }
  
  /**
   * Same bar as drawSending, under a label chosen by requestThread.actionCode. It relies on
   * changeScreen(2) having created requestThread and loaded the loading images. animationTick is
   * advanced by updateGame.
   */
  private void drawSendingStatus(Graphics graphics)
  {
    graphics.setColor(208, 30, 59);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.drawImage(menuBarBackgroundImage, 0, screenHeight - menuBarBackgroundImage.getHeight(), 0);
    graphics.setFont(Theme.smallFont);
    graphics.setColor(Theme.whiteColor);
    // Request codes 0 and 2 show the label AlertScreen.progressLabelIndex, which changeScreen(2)
    // sets to 14.
    if ((requestThread.actionCode == 0) || (requestThread.actionCode == 2)) {
      MiscUtil.drawLabel(graphics, AlertScreen.progressLabelIndex, screenWidth / 2, 118, 17);
    }
    if (requestThread.actionCode == 42) {
      // For code 42 the label is the percentage reported by KxMIDlet.apiClient.getProgress.
      graphics.drawString(new StringBuffer().append(KxMIDlet.apiClient.getProgress()).append("%").toString(), screenWidth / 2, 118, 17);
    }
    if (requestThread.actionCode == 31) {
      graphics.drawString("正在发送中...", screenWidth / 2, 118, 17);
    }
    graphics.drawImage(loadingBackground, (screenWidth - loadingBackground.getWidth()) / 2, 143, 0);
    
    int i = (screenWidth - loadingStick.getWidth()) / 2;
    int j = (screenWidth + loadingStick.getWidth()) / 2;
    int k = i + animationTick * 2;
    if (k > j)
    {
      k = i;
      animationTick = 0;
    }
    graphics.setClip(i, 146, j - i, loadingStick.getHeight());
    graphics.drawImage(loadingStick, k, 146, 0);
    graphics.drawImage(loadingStick, k, 146, 24);
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }
  
  public final void setSoftKeys(int left, int center, int right)
  {
    softKeys[0] = left;
    softKeys[1] = center;
    softKeys[2] = right;
  }
  
  /**
   * An array that is null or not exactly three long is ignored and the current keys stay.
   */
  public final void setSoftKeys(int[] keys)
  {
    if ((keys != null) && (keys.length == 3))
    {
      softKeys[0] = keys[0];
      softKeys[1] = keys[1];
      softKeys[2] = keys[2];
    }
  }
  
  private void drawBottomBar(Graphics graphics)
  {
    graphics.setClip(0, 0, screenWidth, screenHeight);
    // Anchor 36 is BOTTOM|LEFT, so the bar sits at the bottom edge of the screen.
    graphics.drawImage(menuBarBackgroundImage, 0, screenHeight, 36);
    graphics.setFont(textFont);
    graphics.setColor(textColor);
    // The highlight for the pressed key is drawn at x 0, 36 or 160 while pressedSoftKeyTimer
    // lasts. With softKeyHoldTicks at 3 it shows on four paints (timer 3, 2, 1, 0), after which
    // pressedSoftKey becomes -1.
    if ((pressedSoftKey == 0) || (pressedSoftKey == 1) || (pressedSoftKey == 2)) {
      if (pendingSoftKeys[pressedSoftKey] > -1)
      {
        int[] offsets = new int[3];
        offsets[1] = 36;
        offsets[2] = 160;
        graphics.drawImage(commandEffects[pressedSoftKey], offsets[pressedSoftKey], screenHeight, 36);
        pressedSoftKeyTimer -= 1;
        if (pressedSoftKeyTimer < 0) {
          pressedSoftKey = -1;
        }
      }
    }
    // Left label near the left edge, centre label in the middle, right label near the right edge;
    // a -1 slot is skipped.
    if (softKeys[0] > -1) {
      MiscUtil.drawLabel(graphics, softKeys[0], 2, screenHeight - 2, 36);
    }
    if (softKeys[1] > -1) {
      MiscUtil.drawLabel(graphics, softKeys[1], screenWidth / 2, screenHeight - 2, 33);
    }
    if (softKeys[2] > -1) {
      MiscUtil.drawLabel(graphics, softKeys[2], screenWidth - 2, screenHeight - 2, 40);
    }
  }
  
  /**
   * Each pass updates, repaints and then sleeps what is left of frameDelay. Example: a 30 ms pass
   * with frameDelay 70 sleeps 40 ms; a pass of 70 ms or more does not sleep.
   */
  public final void run()
  {
    while (running)
    {
      frameStartTime = System.currentTimeMillis();
      updateKeyRepeat();
      updateGame();
      repaint();
      try
      {
        long elapsed;
        if ((elapsed = System.currentTimeMillis() - frameStartTime) < frameDelay) {
          Thread.sleep(frameDelay - elapsed);
        }
      }
      catch (Exception ex)
      {
        System.out.println("Run error:" + ex.toString());
      }
    }
    // Reached once running is false. It closes KxMIDlet.apiClient if set and ends the MIDlet
    // from this thread.
    if (KxMIDlet.apiClient != null) {
      KxMIDlet.apiClient.cleanup();
    }
    KxMIDlet.instance.notifyDestroyed();
  }
  
  /**
   * Clearing running lets the loop in run end after its current pass, and the MIDlet is destroyed
   * from the caller's thread.
   */
  public final void stopGame()
  {
    running = false;
    KxMIDlet.instance.destroyApp(false);
    KxMIDlet.instance.notifyDestroyed();
  }
  
  private void updateGame()
  {
    // With KxMIDlet.cheatEnabled set, the refresh interval is forced to 180 seconds on every
    // frame, overriding the saved value.
    if (KxMIDlet.cheatEnabled) {
      refreshIntervalSec = 180;
    }
    // syncCompleted is cleared even when loading throws, so a failing reload is tried once, not
    // every frame. It waits while paused.
    if ((KxMIDlet.syncCompleted) && (!paused)) {
      try
      {
        if (KxMIDlet.mainScreen.mainMenuScreen != null) {
          KxMIDlet.mainScreen.mainMenuScreen.load();
        }
        if (KxMIDlet.mainScreen.messageScreen != null) {
          KxMIDlet.mainScreen.messageScreen.loadUnreadCounts();
        }
        KxMIDlet.syncCompleted = false;
        return;
      }
      catch (Exception ex)
      {
        KxMIDlet.syncCompleted = false;
        return;
      }
    }
    // periodic refresh once past the login screen
    if ((state > 1) && (refreshIntervalSec > 0) && (System.currentTimeMillis() - KxMIDlet.lastRefreshTime > refreshIntervalSec * 1000))
    {
      KxMIDlet.lastRefreshTime = System.currentTimeMillis();
      KxMIDlet.actionHandler.request(43, 0, 100);
      KxMIDlet.instance.dispatchCommand("REFRESH");
      return;
    }
    // While the options menu is open, no screen updates, though syncing and periodic refresh above
    // still run.
    if (OptionsMenu.open) {
      return;
    }
    switch (state)
    {
    // Runs once, because changeScreen(1) moves to state 1. A subscriber number that differs from
    // the stored one clears the saved password and opens dialog 4 (terms of use) on the login
    // screen. The new number is then saved.
    case 0: 
      String subscriberNumber;
      if ((subscriberNumber = KxMIDlet.getSubscriberNumber()).equals(lastSubscriberNumber)) {
        subscriberChanged = false;
      } else {
        subscriberChanged = true;
      }
      if (subscriberChanged) {
        password = "";
      }
      // The stored password is cleared on every start, whether or not the subscriber changed.
      AlertScreen.clearPassword();
      changeScreen(1);
      pendingTrafficNotice = false;
      pendingAutoLogin = false;
      if (subscriberChanged)
      {
        loginScreen.openDialog(4);
        rememberPassword = false;
        trafficNoticeOn = true;
        lastSubscriberNumber = subscriberNumber;
        SaveStore.save();
      }
      else if (rememberPassword)
      {
        // Otherwise, with the password remembered, one of two flags is set, chosen by
        // trafficNoticeOn: show the traffic notice, or log in at once. State 1 consumes it on the
        // next frame.
        if (trafficNoticeOn) {
          pendingTrafficNotice = true;
        } else {
          pendingAutoLogin = true;
        }
      }
      // Makes this canvas the displayed one once the login screen exists.
      KxMIDlet.instance.display.setCurrent(this);
      break;
    // The two flags set in state 0 are acted on here and then cleared, so each acts at most once;
    // one leads to login mode 1, the other to mode 0 and an immediate login.
    case 1: 
      if (pendingTrafficNotice)
      {
        SaveStore.save();
        KxMIDlet.instance.dispatchCommand("CONFIG");
        loginScreen.setMode(1);
      }
      else if (pendingAutoLogin)
      {
        SaveStore.save();
        KxMIDlet.instance.dispatchCommand("CONFIG");
        loginScreen.setMode(0);
        startLogin();
      }
      pendingTrafficNotice = false;
      pendingAutoLogin = false;
      // Runs on every frame in state 1.
      loginScreen.applyPickedValue();
      break;
    case 2: 
      // Drives the progress bar that drawSendingStatus draws.
      animationTick += 1;
      break;
    case 3: 
      mainMenuScreen.update();
      break;
    case 5: 
      messageScreen.update();
      break;
    case 6: 
      componentsScreen.update();
      break;
    case 7: 
      uploadScreen.update();
    }
  }
  
  /**
   * Input goes to the first of these that is active: wait dialog, result dialog, options menu,
   * then the current screen. An open overlay receives all keys.
   */
  private void handleAction(int action)
  {
    if (waitDialogActive)
    {
      handleWaitKey(action);
      return;
    }
    if (dialogVisible)
    {
      handleDialogKey(action);
      return;
    }
    if (OptionsMenu.open)
    {
      optionsMenu.handleAction(action);
      return;
    }
    switch (state)
    {
    case 1: 
      loginScreen.handleKey(action);
      break;
    // In the sending state only the soft keys do anything, handled by handleSoftKeyAction.
    case 2: 
      handleSoftKeyAction(action);
      break;
    case 3: 
      mainMenuScreen.onCommand(action);
      break;
    case 6: 
      componentsScreen.handleKey(action);
      break;
    case 7: 
      uploadScreen.handleKey(action);
      break;
    case 5: 
      messageScreen.handleKey(action);
    }
  }
  
  /**
   * dialogVisible is cleared on every switch, and state is assigned last, so new screens are built
   * while state still names the old one. Switches from different threads (the game loop, a request,
   * an invocation) run one at a time, so a slow one can't overwrite the state a later one set.
   */
  public final synchronized void changeScreen(int screen)
  {
    dialogVisible = false;
    if (loginScreen != null) {
      loginScreen.overlayOpen = false;
    }
    switch (screen)
    {
    case 1: 
      // Going home drops the other screens, so they are rebuilt on the next visit; loginScreen is
      // kept.
      mainMenuScreen = null;
      messageScreen = null;
      componentsScreen = null;
      if (loginScreen == null) {
        loginScreen = new AlertScreen();
      }
      loginScreen.overlayOpen = false;
      // Soft keys for the login screen; the main menu and sending states set their own sets below.
      softKeys[0] = 121;
      softKeys[1] = 123;
      softKeys[2] = 122;
      OptionsMenu.activeTab = 0;
      break;
    case 2: 
      AlertScreen.progressLabelIndex = 14;
      // A running request is cancelled before the next starts, so one RequestThread is active at a
      // time. requestId must be set before this call because the constructor takes it.
      if (requestThread != null) {
        requestThread.cancel();
      }
      requestThread = null;
      requestThread = new RequestThread(requestId);
      loadLoadingImages();
      softKeys[0] = 132;
      softKeys[1] = -1;
      softKeys[2] = 133;
      // Set before the request starts: a quick one (code 42) checks for state 2 as soon as it ends.
      state = screen;
      requestThread.start();
      return;
    case 3: 
      // The menu list puts a header at index 0, so entry k of the data is menu item k + 1; with
      // any entries present, the first one is selected and its label scrolls.
      if (mainMenuScreen == null)
      {
        mainMenuScreen = new FriendsScreen();
        mainMenuScreen.load();
      }
      if (mainMenuScreen.itemCount > 0)
      {
        mainMenuScreen.menu.selected = 1;
        mainMenuScreen.bodyLabels[(mainMenuScreen.menu.selected - 1)].setScrolling(true);
      }
      else
      {
        mainMenuScreen.menu.selected = 0;
      }
      // A set statusFriendId is taken as a uid to preselect, and it is consumed here. Entry k
      // becomes selected k + 1.
      if (KxMIDlet.statusFriendId != null)
      {
        int j;
        // Example: five uids with statusFriendId equal to uids[2] gives selected 3; no match keeps
        // the default selection.
        if ((mainMenuScreen.uids != null) && ((j = mainMenuScreen.uids.length) > 0))
        {
          int k;
          for (k = 0; k < j; k++) {
            if ((mainMenuScreen.uids[k] != null) && (mainMenuScreen.uids[k].equals(KxMIDlet.statusFriendId)))
            {
              mainMenuScreen.menu.selected = (k + 1);
              break;
            }
          }
        }
        KxMIDlet.statusFriendId = null;
      }
      // Only the label of the selected item scrolls; bodyLabels[i - 1] belongs to item i.
      if (mainMenuScreen.menu.items != null)
      {
        int i;
        for (i = 1; i < mainMenuScreen.menu.items.length; i++) {
          if (mainMenuScreen.menu.selected == i) {
            mainMenuScreen.bodyLabels[(i - 1)].setScrolling(true);
          } else {
            mainMenuScreen.bodyLabels[(i - 1)].setScrolling(false);
          }
        }
      }
      softKeys[0] = 131;
      softKeys[1] = 123;
      softKeys[2] = 130;
      OptionsMenu.setTab(1, 0);
      break;
    case 5: 
      if (messageScreen == null) {
        messageScreen = new MessageCanvas();
      }
      messageScreen.setState(0);
      // Keeps the soft keys in effect before the message screen opened.
      savedKeys = new int[] { softKeys[0], softKeys[1], softKeys[2] };
      OptionsMenu.setTab(0, 1);
      break;
    case 6: 
      if (componentsScreen == null) {
        componentsScreen = new MainScreen();
      }
      componentsScreen.resetMenu();
      MainScreen.showingSubScreen = false;
      OptionsMenu.setTab(0, 2);
      break;
    case 7: 
      // Entering the upload screen clears photoPending, so startLogin afterwards uses request 0.
      KxMIDlet.photoPending = false;
      if (uploadScreen == null) {
        uploadScreen = new UpdateCanvas();
      }
      uploadScreen.start();
    }
    state = screen;
  }
  
  /**
   * requestId is set before changeScreen(2) because the request thread is built from it.
   * photoPending is consumed.
   */
  public final void startLogin()
  {
    if (KxMIDlet.photoPending)
    {
      KxMIDlet.photoPending = false;
      requestId = 2;
      changeScreen(2);
    }
    else
    {
      requestId = 0;
      changeScreen(2);
    }
  }
  
  /**
   * Example after a press (counter 100, accel 20): the queue fires on frame 1, then the counter
   * runs 20, 50, 90, 140 and fires on frame 5. It fires again on frames 7 and 9, then on every
   * frame once accel reaches 100.
   */
  private void updateKeyRepeat()
  {
    if (keyRepeatCounter < keyRepeatDelay)
    {
      keyRepeatCounter += keyRepeatAccel;
      if (keyRepeatAccel < keyRepeatMax) {
        keyRepeatAccel += 10;
      }
      if (keyRepeatCounter < keyRepeatDelay) {
        return;
      }
    }
    if (keyRepeatCounter >= keyRepeatDelay) {
      keyRepeatCounter = 0;
    }
    // Queued actions fire in press order.
    for (int i = 0; i < recentKeyCount; i++) {
      handleAction(recentKeys[i]);
    }
    // only the directional actions keep repeating
    if ((recentKeys[0] == 0) || (recentKeys[0] == 2) || (recentKeys[0] == 3) || (recentKeys[0] == 1)) {
      return;
    }
    // Any other first action fires once and then the queue is emptied; only recentKeys[0] decides
    // whether the queue is kept.
    recentKeyCount = 0;
  }
  
  /**
   * Drops held and queued keys so nothing keeps repeating after the canvas is hidden or shown
   * again.
   */
  private void clearKeys()
  {
    for (int i = 0; i < keyStates.length; i++) {
      keyStates[i] = false;
    }
    recentKeyCount = 0;
  }
  
  /**
   * Codes -6, -5 and -7 are treated as the left, centre and right soft keys: each starts the
   * highlight and records that slot's label. Any other key only sets the timer to -1.
   */
  public final void keyPressed(int keyCode)
  {
    if (keyCode == -6)
    {
      pressedSoftKey = 0;
      pressedSoftKeyTimer = softKeyHoldTicks;
      pendingSoftKeys = new int[] { softKeys[0], -1, -1 };
    }
    else if (keyCode == -5)
    {
      pressedSoftKey = 1;
      pressedSoftKeyTimer = softKeyHoldTicks;
      pendingSoftKeys = new int[] { -1, softKeys[1], -1 };
    }
    else if (keyCode == -7)
    {
      pressedSoftKey = 2;
      pressedSoftKeyTimer = softKeyHoldTicks;
      pendingSoftKeys = new int[] { -1, -1, softKeys[2] };
    }
    else
    {
      pressedSoftKeyTimer = -1;
    }
    int i = keyToAction(keyCode);
    if (-1 == i) {
      return;
    }
    keyStates[i] = true;
    // Presses past eight are still recorded in keyStates but not queued for repeat.
    if (recentKeyCount < recentKeys.length) {
      recentKeys[(recentKeyCount++)] = i;
    }
    // Setting the counter to the delay makes the next frame fire the action at once; repeats then
    // start slow again.
    keyRepeatCounter = keyRepeatDelay;
    keyRepeatAccel = keyRepeatStep;
  }
  
  /**
   * A release clears the whole queue, not just the released key, so holding two keys and lifting
   * one stops both repeating.
   */
  public final void keyReleased(int keyCode)
  {
    int i = keyToAction(keyCode);
    if (-1 == i) {
      return;
    }
    keyStates[i] = false;
    recentKeyCount = 0;
    keyRepeatCounter = keyRepeatDelay;
    keyRepeatAccel = keyRepeatStep;
  }
  
  /**
   * Action codes: 0 up, 1 right, 2 down, 3 left, 4 fire, 5 star, 6 pound, 7 left soft key, 8 right
   * soft key, 10 to 19 digits; -1 means ignore.
   */
  private int keyToAction(int keyCode)
  {
    // In numpad layout these five keys return directions before the digit mapping below is
    // reached; other digits still map as digits.
    if (numpadLayout) {
      switch (keyCode)
      {
      case KEY_NUM2: 
        return 0;
      case KEY_NUM4: 
        return 3;
      case KEY_NUM5: 
        return 4;
      case KEY_NUM6: 
        return 1;
      case KEY_NUM8: 
        return 2;
      }
    }
    switch (keyCode)
    {
    case -6: 
      return 7;
    case KEY_POUND: 
      return 6;
    case KEY_STAR: 
      return 5;
    case KEY_NUM0: 
    case KEY_NUM1: 
    case KEY_NUM2: 
    case KEY_NUM3: 
    case KEY_NUM4: 
    case KEY_NUM5: 
    case KEY_NUM6: 
    case KEY_NUM7: 
    case KEY_NUM8: 
    case KEY_NUM9: 
      // Example: KEY_NUM7 is 55 and KEY_NUM0 is 48, so the result is 10 + 55 - 48 = 17.
      return 10 + keyCode - KEY_NUM0;
    case -10: 
      return -1;
    case -7: 
      return 8;
    }
    // Codes not listed above fall back to the game action the platform assigns to them.
    switch (getGameAction(keyCode))
    {
    case RIGHT: 
      return 1;
    case DOWN: 
      return 2;
    case LEFT: 
      return 3;
    case FIRE: 
      return 4;
    case UP: 
      return 0;
    }
    return -1;
  }
  
  /**
   * In the sending state the left soft key sends the app to the background. The right one cancels
   * both pending operations and returns to the screen that requestId names.
   */
  private void handleSoftKeyAction(int action)
  {
    // setCurrent(null) asks the device to move the MIDlet to the background while the request
    // keeps running.
    if (action == 7)
    {
      KxMIDlet.instance.display.setCurrent(null);
      return;
    }
    if (action == 8)
    {
      if (KxMIDlet.apiClient != null) {
        KxMIDlet.apiClient.disconnect();
      }
      if (KxMIDlet.mainScreen.requestThread != null) {
        KxMIDlet.mainScreen.requestThread.cancel();
      }
      // Requests 0 and 2 return to login, 3 and 34 to the main menu, 42 to upload, 41 to
      // components, 7 to messages; other ids stay in the sending state.
      switch (requestId)
      {
      case 0: 
      case 2: 
        changeScreen(1);
        break;
      case 3: 
      case 34: 
        changeScreen(3);
        break;
      case 42: 
        changeScreen(7);
        break;
      case 41: 
        changeScreen(6);
        break;
      case 7: 
        changeScreen(5);
      }
    }
  }
  
  /**
   * Chooses and opens a result dialog for request kind with result, where 1 is success. Each
   * branch sets the text, the optional link, the soft keys to show and the keys to restore on
   * close. dialogSlide = 0 starts the opening animation, and auto-close is reset first so only
   * showMessageDialog closes on its own.
   */
  public final void showRequestResult(int kind, int result)
  {
    dialogAutoClose = false;
    dialogTicks = 0;
    UpdateCanvas.uploadSucceeded = false;
    dialogPositive = false;
    if (result == 1) {
      dialogPositive = true;
    }
    dialogKind = kind;
    switch (kind)
    {
    case 34: 
    {
      if (result == 1) {
        return;
      }
      dialogVisible = true;
      dialogHasUrl = false;
      int j = result == 1 ? 102 : 103;
      dialogBox = new TextPager(strings[j], 47, 123, 146, 4, 2, Theme.defaultFont, Theme.blackColor);
      dialogTitle = null;
      dialogUrl = null;
      // Current soft keys are saved so closing the dialog restores them; dialogKeys {-1, 128, -1}
      // leave only the centre key to close it.
      dialogReturnKeys = new int[] { softKeys[0], softKeys[1], softKeys[2] };
      dialogKeys = new int[] { -1, 128, -1 };
      setSoftKeys(dialogKeys);
      dialogSlide = 0;
      dialogY = 25;
      return;
    }
    case 35: 
    {
      if (result == 1) {
        return;
      }
      int i = result == 1 ? 104 : 105;
      dialogVisible = true;
      dialogHasUrl = true;
      dialogTitle = strings[106];
      dialogUrl = new StringBuffer().append("http://wap.kaixin001.com/msg/inbox.php?verify=").append(wapVerify).toString();
      dialogBox = new TextPager(strings[i], 47, 123, 146, 4, 2, Theme.defaultFont, Theme.blackColor);
      // Kind 35 restores a fixed set of keys instead of the current ones; its keys show 135 on the
      // centre to open the link and 130 on the right.
      dialogReturnKeys = new int[] { 131, 134, 130 };
      dialogKeys = new int[] { -1, 135, 130 };
      setSoftKeys(dialogKeys);
      dialogSlide = 0;
      dialogY = 25;
      return;
    }
    case 36: 
    case 37: 
    case 38: 
    case 39: 
      if (result == 1) {
        return;
      }
      break;
    case 40: 
      break;
    case 41: 
    {
      if (result == 1)
      {
        showMessageDialog(strings[107]);
        return;
      }
      System.out.println("UPDATENOTE end and showscreen");
      int i = result == 1 ? 107 : 108;
      
      dialogVisible = true;
      dialogHasUrl = false;
      dialogBox = new TextPager(strings[i], 47, 123, 146, 4, 2, Theme.defaultFont, Theme.blackColor);
      dialogReturnKeys = new int[] { softKeys[0], softKeys[1], softKeys[2] };
      dialogKeys = new int[] { -1, 128, -1 };
      setSoftKeys(dialogKeys);
      dialogSlide = 0;
      dialogY = 25;
      System.out.println("UPDATENOTE end and showscreen end ");
      return;
    }
    case 42: 
    {
      if (result == 1) {
        UpdateCanvas.uploadSucceeded = true;
      } else {
        UpdateCanvas.uploadSucceeded = false;
      }
      // The upload screen is set up before the dialog fields, because changeScreen clears
      // dialogVisible.
      changeScreen(7);
      int i = result == 1 ? 110 : 111;
      dialogVisible = true;
      dialogHasUrl = true;
      dialogTitle = strings[112];
      dialogUrl = new StringBuffer().append("http://wap.kaixin001.com/photo/albumlist.php?verify=").append(wapVerify).toString();
      dialogBox = new TextPager(strings[i], 47, 123, 146, 4, 2, Theme.defaultFont, Theme.blackColor);
      dialogReturnKeys = new int[] { softKeys[0], softKeys[1], softKeys[2] };
      dialogKeys = new int[] { -1, 135, 130 };
      setSoftKeys(dialogKeys);
      dialogSlide = 0;
      dialogY = 0;
      return;
    }
    case 46: 
    case 52: 
    {
      // Kinds 46 and 52 show a dialog only for result -7; every other result returns without one.
      if (result == -7)
      {
        dialogVisible = true;
        dialogHasUrl = false;
        dialogBox = new TextPager(strings[92], 47, 123, 146, 4, 2, Theme.defaultFont, Theme.blackColor);
        dialogReturnKeys = new int[] { KxMIDlet.mainScreen.softKeys[0], KxMIDlet.mainScreen.softKeys[1], KxMIDlet.mainScreen.softKeys[2] };
        if (dialogHasUrl) {
          dialogKeys = new int[] { -1, 135, 130 };
        } else {
          dialogKeys = new int[] { -1, 128, -1 };
        }
        setSoftKeys(dialogKeys);
        dialogSlide = 0;
        dialogY = 25;
      }
      return;
    }
    default: 
      return;
    }
    // Kinds 36 to 40 end up here. Success of kind 40 shows a message that closes itself; otherwise
    // the text is chosen by kind. Example: kind 38 with result 0 shows string 119 with the centre
    // key 128.
    if ((result == 1) && (kind == 40))
    {
      showMessageDialog(strings[113]);
      return;
    }
    int i = result == 1 ? 115 : 116;
    if ((kind == 38) || (kind == 39)) {
      i = result == 1 ? 118 : 119;
    }
    if (kind == 40) {
      i = result == 1 ? 40 : 41;
    }
    dialogVisible = true;
    dialogHasUrl = false;
    dialogBox = new TextPager(strings[i], 47, 123, 146, 4, 2, Theme.defaultFont, Theme.blackColor);
    dialogReturnKeys = new int[] { KxMIDlet.mainScreen.softKeys[0], KxMIDlet.mainScreen.softKeys[1], KxMIDlet.mainScreen.softKeys[2] };
    if (dialogHasUrl) {
      dialogKeys = new int[] { -1, 135, 130 };
    } else {
      dialogKeys = new int[] { -1, 128, -1 };
    }
    setSoftKeys(dialogKeys);
    dialogSlide = 0;
    dialogY = 25;
  }
  
  /**
   * Opens a dialog with no soft keys that drawDialog closes by itself about 25 paints after it is
   * fully open.
   */
  public final void showMessageDialog(String message)
  {
    dialogVisible = true;
    dialogAutoClose = true;
    dialogTicks = 0;
    dialogHasUrl = false;
    dialogBox = new TextPager(message, 47, 121, 146, 4, 2, Theme.defaultFont, Theme.blackColor);
    dialogTitle = null;
    dialogUrl = null;
    dialogReturnKeys = new int[] { softKeys[0], softKeys[1], softKeys[2] };
    dialogKeys = new int[] { -1, -1, -1 };
    dialogSlide = 0;
  }
  
  private void drawDialog(Graphics graphics)
  {
    // Six 40-pixel shadow tiles cover the 240-pixel width below the top bar.
    for (int k = 0; k < 6; k++) {
      graphics.drawImage(shadowImage, 0 + k * 40, OptionsMenu.topBarHeight, 0);
    }
    if (dialogY < OptionsMenu.topBarHeight)
    {
      graphics.setClip(0, dialogY, screenWidth, OptionsMenu.topBarHeight - dialogY);
      for (int k = 0; k < 6; k++) {
        graphics.drawImage(shadowImage, 0 + k * 40, dialogY, 0);
      }
    }
    int width = loginErrorDialogImage.getWidth();
    int height = loginErrorDialogImage.getHeight();
    // the dialog grows out of its centre while dialogSlide increases
    graphics.setClip(21 + width / 2 - dialogSlide / 2 - 2, 107 + height / 2 - dialogSlide / 4, dialogSlide + 4, dialogSlide / 2);
    graphics.drawImage(loginErrorDialogImage, 21, 107, 0);
    graphics.drawImage(logoSmallImage, 12, 118, 0);
    // Text appears only once the opening clip is as wide as the dialog image.
    if (dialogSlide >= width)
    {
      dialogBox.paint(graphics);
      MiscUtil.applyColor(graphics, Theme.backColor);
      graphics.setFont(Theme.defaultFont);
      if (dialogHasUrl)
      {
        graphics.drawString(dialogTitle, 47, 107 + height - 15, 36);
        graphics.fillRect(47, 107 + height - 15, Theme.defaultFont.stringWidth(dialogTitle) - 16, 1);
      }
    }
    // After passing the image width, dialogSlide is held at width + 15, so every later paint
    // counts one tick; an auto-closing dialog closes on the 26th such paint.
    dialogSlide += 20;
    if (dialogSlide > width)
    {
      dialogTicks += 1;
      dialogSlide = (width + 15);
      if ((dialogAutoClose) && (dialogTicks > 25))
      {
        dialogVisible = false;
        dialogBox = null;
        setSoftKeys(dialogReturnKeys);
        // A self-closing dialog over message state 20 resets the option index. It moves to state 6
        // when the selected birthday has both its gift sent and its reminder set.
        if ((KxMIDlet.mainScreen.messageScreen != null) && (KxMIDlet.mainScreen.messageScreen.state == 20))
        {
          KxMIDlet.mainScreen.messageScreen.optionIndex = 0;
          if ((KxMIDlet.mainScreen.messageScreen.birthdays.entries[KxMIDlet.mainScreen.messageScreen.selectedIndex].giftSent) && (KxMIDlet.mainScreen.messageScreen.birthdays.entries[KxMIDlet.mainScreen.messageScreen.selectedIndex].reminderSet)) {
            KxMIDlet.mainScreen.messageScreen.setState(6);
          }
        }
      }
    }
    // Dialog keys are applied on every paint, overriding any soft keys a screen sets while the
    // dialog is open; once the dialog has closed, the return keys are put back.
    setSoftKeys(dialogKeys);
    if ((!dialogVisible) && (dialogReturnKeys != null)) {
      setSoftKeys(dialogReturnKeys);
    }
  }
  
  /**
   * The right soft key closes the dialog only when the dialog shows a right key, and the centre
   * key acts only when it shows a centre key. After a failed send, closing reopens the text box
   * with KxMIDlet.inputText so the text can be sent again.
   */
  private void handleDialogKey(int action)
  {
    if ((dialogKeys[2] != -1) && (action == 8))
    {
      setSoftKeys(dialogReturnKeys);
      // After a successful upload the dialog leads to the menu and setCurrent(null) sends the app
      // to the background. menuOnReturn is set so showNotify routes back to the menu.
      if (UpdateCanvas.uploadSucceeded)
      {
        if (KxMIDlet.mainScreen.mainMenuScreen == null)
        {
          OptionsMenu.open = false;
          KxMIDlet.actionHandler.request(3, 1, 10);
        }
        else
        {
          OptionsMenu.open = false;
          KxMIDlet.mainScreen.changeScreen(3);
        }
        KxMIDlet.instance.display.setCurrent(null);
        KxMIDlet.menuOnReturn = true;
      }
      dialogVisible = false;
      dialogBox = null;
      setSoftKeys(dialogReturnKeys);
      switch (dialogKind)
      {
      case 36: 
      case 37: 
      case 38: 
      case 39: 
      case 40: 
      case 41: 
      case 34: 
      case 35: 
        if (!dialogPositive)
        {
          KxMIDlet.instance.showTextBoxKeepText(KxMIDlet.textBoxTitleIndex, KxMIDlet.inputText, KxMIDlet.textBoxOkCommand, KxMIDlet.textBoxMaxSize, TextField.ANY, KxMIDlet.mainScreen);
          return;
        }
        break;
      }
    }
    else if ((dialogKeys[1] != -1) && (action == 4))
    {
      // With a link, the centre key opens it and the dialog stays open.
      if (dialogHasUrl)
      {
        KxMIDlet.instance.openUrl(dialogUrl);
        return;
      }
      switch (dialogKind)
      {
      case 46: 
      case 52: 
        dialogVisible = false;
        dialogBox = null;
        setSoftKeys(dialogReturnKeys);
        break;
      case 36: 
      case 37: 
      case 38: 
      case 39: 
      case 40: 
        dialogVisible = false;
        dialogBox = null;
        setSoftKeys(dialogReturnKeys);
        if (!dialogPositive)
        {
          KxMIDlet.instance.showTextBoxKeepText(KxMIDlet.textBoxTitleIndex, KxMIDlet.inputText, KxMIDlet.textBoxOkCommand, KxMIDlet.textBoxMaxSize, TextField.ANY, KxMIDlet.mainScreen);
          return;
        }
        break;
      case 41: 
        dialogVisible = false;
        dialogBox = null;
        setSoftKeys(dialogReturnKeys);
        if (!dialogPositive) {
          KxMIDlet.instance.showTextBoxKeepText(KxMIDlet.textBoxTitleIndex, KxMIDlet.inputText, KxMIDlet.textBoxOkCommand, KxMIDlet.textBoxMaxSize, TextField.ANY, KxMIDlet.mainScreen);
        }
        break;
      case 35: 
        return;
      case 34: 
        dialogVisible = false;
        dialogBox = null;
        setSoftKeys(dialogReturnKeys);
        if (!dialogPositive) {
          KxMIDlet.instance.showTextBoxKeepText(KxMIDlet.textBoxTitleIndex, KxMIDlet.inputText, KxMIDlet.textBoxOkCommand, KxMIDlet.textBoxMaxSize, TextField.ANY, KxMIDlet.mainScreen);
        }
        break;
      }
    }
  }
  
  /**
   * The right key is labelled 133, and handleWaitKey uses it to cancel; the current keys are kept
   * in savedKeys for restoring.
   */
  public final void showWaitDialog()
  {
    waitDialogActive = true;
    waitType = 1;
    savedKeys = new int[] { softKeys[0], softKeys[1], softKeys[2] };
    waitSoftKeys = new int[] { -1, -1, 133 };
  }
  
  public final void showWaitDialogWithType(int type)
  {
    waitDialogActive = true;
    savedKeys = new int[] { softKeys[0], softKeys[1], softKeys[2] };
    waitSoftKeys = new int[] { -1, -1, 133 };
    // type 10 is a plain wait without the cancel key
    if (type == 10)
    {
      waitSoftKeys = new int[] { -1, -1, -1 };
      type = 1;
    }
    waitType = type;
  }
  
  private void drawWaitAnimation(Graphics graphics)
  {
    // Wait keys are forced on every paint, so the screen beneath can't change the bar while
    // waiting.
    setSoftKeys(waitSoftKeys);
    if (waitType == 2)
    {
      drawSending(graphics);
      return;
    }
    animationTick += 1;
    for (int i = 0; i < 6; i++) {
      graphics.drawImage(shadowImage, 0 + i * 40, OptionsMenu.topBarHeight, 0);
    }
    if (dialogY < OptionsMenu.topBarHeight)
    {
      graphics.setClip(0, dialogY, screenWidth, OptionsMenu.topBarHeight - dialogY);
      for (int i = 0; i < 6; i++) {
        graphics.drawImage(shadowImage, 0 + i * 40, dialogY, 0);
      }
    }
    // loadingImage is a row of 36-pixel frames, with eight used in turn. Example: tick 10 gives
    // frame 2, so the image is drawn 72 pixels left of the centred 36 by 36 clip.
    int i = (screenWidth - 36) / 2;
    int j = i - animationTick % 8 * 36;
    int k = (screenHeight - 36) / 2;
    graphics.setClip(i, k, 36, 36);
    graphics.drawImage(loadingImage, j, k, 0);
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }
  
  /**
   * All input is taken while waiting; only the right soft key does anything, and only while a
   * right label is shown. It stops the request thread and queued tasks and restores the saved
   * keys.
   */
  private void handleWaitKey(int action)
  {
    if (action == 7) {
      return;
    }
    if (action == 8) {
      if (softKeys[2] != -1)
      {
        if (requestThread != null)
        {
          requestThread.cancel();
          requestThread = null;
        }
        KxMIDlet.actionHandler.cancelTasks();
        waitDialogActive = false;
        setSoftKeys(savedKeys);
        // On the upload screen, cancelling also sends the app to the background and marks that the
        // menu should follow on return.
        if (state == 7)
        {
          KxMIDlet.instance.display.setCurrent(null);
          KxMIDlet.menuOnReturn = true;
        }
      }
    }
  }
  
  /**
   * Reads 158 strings in readUTF format, a two-byte length followed by modified UTF-8. If reading
   * fails, the array keeps whatever was read before the error, and later calls still return early
   * because it is not null.
   */
  private void loadStrings()
  {
    if (strings != null) {
      return;
    }
    try
    {
      DataInputStream stream = new DataInputStream(KxMIDlet.instance.getClass().getResourceAsStream(stringResourcePaths[0]));
      strings = new String[158];
      for (int k = 0; k < 158; k++) {
        strings[k] = stream.readUTF();
      }
      stream.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  public final void hideNotify()
  {
    // MicroEmulator hides a canvas that is set current again only after showing it anew.
    if (isShown()) {
      return;
    }
    // While hidden, the loop runs about once a second, and held keys are dropped so none keep
    // repeating.
    frameDelay = 1000;
    clearKeys();
  }
  
  public final void showNotify()
  {
    // Restores the normal frame rate and drops keys pressed while hidden.
    frameDelay = 70;
    clearKeys();
    // Coming back from the background on the upload screen with menuOnReturn set leads to the main
    // menu. If the menu screen doesn't exist yet, an action is dispatched instead.
    if ((state == 7) && (KxMIDlet.menuOnReturn))
    {
      dialogVisible = false;
      if (mainMenuScreen == null)
      {
        KxMIDlet.actionHandler.request(3, 1, 100);
        return;
      }
      changeScreen(3);
    }
  }
}
