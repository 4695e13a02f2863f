/*
 * Draws and drives a home screen made of a header block with an inline text-entry box and five
 * icon rows below it. The up and down keys move the selection across these six positions and wrap
 * at both ends. While the static showingSubScreen flag is set, painting and update go to
 * subScreen, and keys go to it first; only keys 1, 3 and 7 then reach the main switch. update
 * takes text coming back from the system text box exactly once and keeps the middle soft-key label
 * matched to the selected row. handleKey case 4 picks its action from the menu id of the selected
 * row.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Components screen: index 0 is the header block and indexes 1 to 5 are link rows. A popup screen
 * can take over painting and keys.
 */
public final class MainScreen {
    /**
     * Row index: 0 is the header and 1 to 5 are the link rows; both arrow keys wrap it inside 0 to
     * menuIds.length - 1.
     */
    public int selectedIndex = 0;
    /**
     * Label ids by row. Position 0 belongs to the header, and the id in the selected slot picks
     * the action in handleKey case 4.
     */
    public int[] menuIds;
    /**
     * Static, so one flag covers every MainScreen instance.
     */
    public static boolean showingSubScreen = false;
    public PopupScreen subScreen;
    public String statusText;
    /**
     * Time in milliseconds, from System.currentTimeMillis, at which the cursor blink cycle last
     * restarted.
     */
    public long lastBlinkTime;
    public OptionsMenu optionsMenu;

    public MainScreen() {
        this.menuIds = new int[]{73, 79, 82, 75, 76, 77};
        int[] flags = new int[7];
        flags[0] = 2;
        flags[3] = 2;
        flags[5] = 1;
        flags[6] = 1;
        this.lastBlinkTime = 0;
    }

    /**
     * Returns the selection to the header and builds the options menu only once. Its items are
     * null, so that menu's count stays 0.
     */
    public final void resetMenu() {
        this.selectedIndex = 0;
        if (this.optionsMenu == null) {
            this.optionsMenu = new OptionsMenu(null, null, null, new int[]{131, 123, 130});
        }
        KxMIDlet.mainScreen.setSoftKeys(new int[]{131, 123, 130});
    }

    public final void paint(Graphics gfx) {
        // Resets the clip to the full screen before the white fill, because the painting helpers
        // leave narrower clips behind.
        gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        gfx.setColor(Theme.whiteColor);
        gfx.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        if (showingSubScreen) {
            // The tab bar is painted after the popup so that it stays on top of it.
            subScreen.paint(gfx);
            OptionsMenu.paintTabBar(gfx);
            return;
        }
        OptionsMenu.paintTabBar(gfx);
        paintItems(gfx);
    }

    private void paintItems(Graphics gfx) {
        // The header covers y 26 to 116. Row i spans 126 + 32(i - 1) to 126 + 32i, so row 1 covers
        // 126 to 158.
        paintHeader(gfx, 26, this.selectedIndex == 0);
        gfx.setFont(Theme.smallFont);
        MiscUtil.applyColor(gfx, Theme.backColor);
        for (int i = 1; i < this.menuIds.length; i++) {
            if (i > 1) {
                // Dividers sit on the top edge of rows 2 to 5, so none is drawn between the header
                // and row 1.
                MiscUtil.drawDivider(gfx, 126 + 32 * (i - 1));
            }
            MiscUtil.applyColor(gfx, Theme.backColor);
            if (this.selectedIndex == i) {
                OptionsMenu.paintBar(gfx, 0, 126 + 32 * (i - 1), 32);
            }
            // Vertical middle of row i, used with anchor 6 (VCENTER | LEFT); for row 1 it is 126 +
            // 32 - 16 = 142.
            int imageY = 126 + 32 * i - 16;
            if (i == 1) {
                gfx.drawImage(MainCanvas.farmImage, 27, imageY, 6);
            } else if (i == 2) {
                gfx.drawImage(MainCanvas.ranchImage, 27, imageY, 6);
            } else if (i == 3) {
                gfx.drawImage(MainCanvas.recordIconImage, 25, imageY, 6);
            } else if (i == 4) {
                gfx.drawImage(MainCanvas.photoIconImage, 25, imageY, 6);
            } else if (i == 5) {
                gfx.drawImage(MainCanvas.diaryIconImage, 25, imageY, 6);
            }
            // Centers a line of bold-font height inside the 32-pixel row, then moves it 2 pixels
            // lower.
            int labelY = 126 + 32 * (i - 1) + (32 - Theme.boldFont.getHeight()) / 2 + 2;
            MiscUtil.drawLabel(gfx, this.menuIds[i], 56, labelY, 0);
            // Measures the label so the underline below matches the text width.
            int labelWidth = Theme.smallFont.stringWidth(MainCanvas.strings[this.menuIds[i]]);
            // underline the selected link entry
            if (this.selectedIndex > 2 && this.selectedIndex == i) {
                gfx.fillRect(53, labelY + Theme.smallFont.getHeight() - 3, labelWidth, 1);
            }
        }
    }

    /**
     * Draws the 90-pixel header block at y and returns y + 90, the first free line below it. When
     * focused it shows a blinking cursor in the input box; otherwise it shows label 74 in gray.
     */
    private int paintHeader(Graphics gfx, int y, boolean focused) {
        gfx.setColor(14805746);
        gfx.fillRect(0, y, MainCanvas.screenWidth, 90);
        gfx.drawImage(MainCanvas.recordIconImage, 25, y + 5, 0);
        MiscUtil.applyColor(gfx, Theme.backColor);
        gfx.setFont(Theme.smallFont);
        MiscUtil.drawLabel(gfx, this.menuIds[0], 56, y + 7, 0);
        gfx.drawImage(MainCanvas.recordInputBlankImage, 9, y + 30, 0);
        if (focused) {
            // blinking text cursor
            gfx.setColor(0);
            long currentTime = System.currentTimeMillis();
            // The cursor shows only between 500 and 1000 ms after lastBlinkTime, and the cycle
            // restarts after 1000 ms. With lastBlinkTime 0: at 700 it is drawn; at 1200 it is
            // drawn and the cycle restarts at 1200; at 1400 it is hidden. The blink advances only
            // as often as paint runs.
            if (currentTime - this.lastBlinkTime > 500) {
                gfx.fillRect(25, y + 30 + 24, 1, 13);
                if (currentTime - this.lastBlinkTime > 1000) {
                    this.lastBlinkTime = currentTime;
                }
            }
        } else {
            MiscUtil.applyColor(gfx, Theme.grayColor);
            gfx.setFont(Theme.defaultFont);
            MiscUtil.drawLabel(gfx, 74, 25, y + 30 + 22, 0);
        }
        return y + 90;
    }

    /**
     * Per-tick step. While a popup is showing, it calls the popup's onClose and stops there.
     * Otherwise it takes any pending text-box result and then refreshes the soft keys.
     */
    public final void update() {
        if (showingSubScreen) {
            subScreen.onClose();
            return;
        }
        // textBoxText is set to null after use, so each returned text is copied to inputText and
        // normalized into statusText only once.
        if (KxMIDlet.textBoxText != null) {
            KxMIDlet.inputText = KxMIDlet.textBoxText;
            this.statusText = TextUtils.normalizeText(KxMIDlet.textBoxText, false);
            KxMIDlet.textBoxText = null;
            // The confirm flag is cleared before queueing action 41, so the next update does not
            // queue it again.
            if (KxMIDlet.textBoxConfirmed) {
                KxMIDlet.textBoxConfirmed = false;
                KxMIDlet.actionHandler.request(41, 10, 100);
            }
        }
        updateSoftKeys();
    }

    /**
     * While OptionsMenu.open is set, the soft keys are left untouched. Middle key label: 123 for
     * the header, 125 for rows 1 and 2, 135 for rows 3 and up. Cases 0 and 2 of handleKey repeat
     * this mapping, so keep all three in step.
     */
    private void updateSoftKeys() {
        if (OptionsMenu.open) {
            return;
        }
        KxMIDlet.mainScreen.setSoftKeys(new int[]{131, 123, 130});
        if (this.selectedIndex == 0) {
            KxMIDlet.mainScreen.softKeys[1] = 123;
        } else if (this.selectedIndex < 3) {
            KxMIDlet.mainScreen.softKeys[1] = 125;
        } else {
            KxMIDlet.mainScreen.softKeys[1] = 135;
        }
    }

    /**
     * Key codes: 0 and 2 move up and down with wrap-around, 4 acts on the selected row, 1 and 3
     * switch screens, 7 opens the options menu and 8 clears the current displayable.
     */
    public final void handleKey(int keyCode) {
        String url;
        if (showingSubScreen) {
            subScreen.handleKey(keyCode);
            // Only keys 1, 3 and 7 fall through to the main switch after the popup has handled
            // them. Arrow and select keys stay inside the popup.
            if (keyCode != 3 && keyCode != 1) {
                if (keyCode != 7) {
                    return;
                }
            }
        }
        switch (keyCode) {
            case 0:
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    // Moving up from the header wraps to row 5; the soft-key mapping below must
                    // match updateSoftKeys.
                    this.selectedIndex = this.menuIds.length - 1;
                }
                if (this.selectedIndex == 0) {
                    KxMIDlet.mainScreen.softKeys[1] = 123;
                    return;
                } else if (this.selectedIndex < 3) {
                    KxMIDlet.mainScreen.softKeys[1] = 125;
                    return;
                } else {
                    KxMIDlet.mainScreen.softKeys[1] = 135;
                    return;
                }
            case 1:
                KxMIDlet.mainScreen.changeScreen(3);
                OptionsMenu.setTab(2, 0);
                return;
            case 2:
                this.selectedIndex++;
                if (this.selectedIndex > this.menuIds.length - 1) {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex == 0) {
                    KxMIDlet.mainScreen.softKeys[1] = 123;
                    return;
                } else if (this.selectedIndex < 3) {
                    KxMIDlet.mainScreen.softKeys[1] = 125;
                    return;
                } else {
                    KxMIDlet.mainScreen.softKeys[1] = 135;
                    return;
                }
            case 3:
                // Without a messageScreen, this queues action 6 instead of switching. Otherwise it
                // switches to screen 5 and marks tab 1.
                if (KxMIDlet.mainScreen.messageScreen == null) {
                    KxMIDlet.actionHandler.request(6, 1, 100);
                } else {
                    KxMIDlet.mainScreen.changeScreen(5);
                    OptionsMenu.setTab(2, 1);
                }
                return;
            case 4:
                switch (this.menuIds[this.selectedIndex]) {
                    case 73:
                        // Opens the system text box with an empty start value, at most 70
                        // characters and any input. Its result comes back through update.
                        KxMIDlet.instance.showTextBox(73, "", KxMIDlet.sendCommand, 70, TextField.ANY, KxMIDlet.mainScreen);
                        return;
                    case 75:
                        // Each web entry appends MainCanvas.wapVerify to its page address and
                        // passes the result to openUrl.
                        url = new StringBuffer().append("http://wap.kaixin001.com/record/list.php?verify=").append(MainCanvas.wapVerify).toString();
                        KxMIDlet.instance.openUrl(url);
                        return;
                    case 76:

                        url = new StringBuffer().append("http://wap.kaixin001.com/photo/albumlist.php?verify=").append(MainCanvas.wapVerify).toString();
                        KxMIDlet.instance.openUrl(url);
                        return;
                    case 77:
                        url = new StringBuffer().append("http://wap.kaixin001.com/diary/list.php?verify=").append(MainCanvas.wapVerify).toString();
                        KxMIDlet.instance.openUrl(url);
                        return;
                    case 78:
                        url = new StringBuffer().append("http://wap.kaixin001.com/home/?uid=").append(MainCanvas.uid).append("&verify=").append(MainCanvas.wapVerify).toString();
                        KxMIDlet.instance.openUrl(url);
                        return;
                    case 79:
                        this.subScreen = null;
                        // Replaces any earlier popup with a new one.
                        this.subScreen = new FarmMenuScreen();
                        return;
                    case 82:
                        this.subScreen = null;
                        this.subScreen = new FarmScreen();
                        return;
                    default:
                        return;
                }
            case 7:
                if (!OptionsMenu.open) {
                    // Opens the options menu unless it is already open or an active popup owns the
                    // screen.
                    if (!showingSubScreen || !this.subScreen.active) {
                        OptionsMenu.enterPage(0);
                        return;
                    }
                    return;
                }
                return;
            case 8:
                // In MIDP, setCurrent(null) asks the platform to move the application to the
                // background.
                KxMIDlet.instance.display.setCurrent(null);
                return;
            default:
                return;
        }
    }
}
