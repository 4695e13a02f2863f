/*
 * Runs a global options menu whose state lives in static fields, and also holds shared painting
 * helpers and a per-instance list of selectable slots. enterPage(0) opens the main list and saves
 * the three current soft keys, but only on first entry. The back key on that page closes the menu,
 * saves and restores the saved keys. Entries 142, 153 and 144 load optionSelected and optionCount,
 * then enter pages 1, 2 and 3, which are radio lists; selecting a row there writes its value into
 * MainCanvas at once. paint and handleAction both branch on currentPage. The instance side walks
 * items with moveSelection, skipping slots whose kind is 0, and relabels the middle soft key.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsMenu {
    public static int whiteColor = 16777215;
    /**
     * True while the main options list is open. It decides whether enterPage saves the soft keys,
     * and MainScreen leaves its soft keys alone while it is set.
     */
    public static boolean open = false;
    /**
     * Page shown: 0 is the main list, 1 the refresh interval, 2 the photo size, 3 the two-choice
     * list.
     */
    public static int currentPage = 0;
    /**
     * Set from mainItemIds.length in enterPage(0). The up-key wrap in handleAction reads it, so
     * page 0 must be entered before navigating.
     */
    public static int mainItemCount = 0;
    public static int mainSelected = 0;
    /**
     * Row count of the current radio list. It is set before pages 1 to 3 are entered and drives
     * their wrap-around.
     */
    public static int optionCount = 0;
    public static int optionSelected = 0;
    public static int scrollSpeed = 20;
    public static int viewTop;
    public static int contentTop;
    public static int activeTab;
    public static int tabTop;
    /**
     * Soft keys saved when the menu opens and restored when it closes; null until enterPage(0)
     * first runs.
     */
    public static int[] savedSoftKeys;
    /**
     * Index into items of the highlighted slot; where a selectable slot exists, it is kept on one
     * whose kind is not 0.
     */
    public int selected;
    public int count;
    public IndexedSlot[] items;
    public int[] softKeys;
    /**
     * Static, but rewritten by every constructor from the loaded images.
     */
    public static int topBarHeight;
    public static int subBarHeight;
    /**
     * The order sets the page-0 rows. handleAction switches on the id at mainSelected, so
     * reordering moves rows without changing what they do.
     */
    public static int[] mainItemIds = new int[]{141, 142, 144, 153, 143, 147};
    /**
     * Five rows: index 0 is 600 seconds, and indexes 1 to 4 line up with hourOptions[0] to
     * hourOptions[3].
     */
    public static int[] timeOptionIds = new int[]{152, 148, 149, 150, 151};
    /**
     * Hours for interval rows 1 to 4; row 0 is fixed at 600 seconds. The -1 entry stores a
     * negative interval, which paint maps back to row 4.
     */
    public int[] hourOptions;
    public static int[] photoSizeOptionIds = new int[]{155, 156, 157};
    /**
     * Rows for page 3; MainCanvas.standbyDisplayOption stores the chosen row index.
     */
    public static int[] boolOptionIds = new int[]{145, 146};
    /**
     * Tab labels for paintTabBar; the length (3) sets how many tabs are drawn.
     */
    public static int[] tabLabelIds = new int[]{32, 33, 34};

    public OptionsMenu(Image[] icons, int[] labelIds, IndexedSlot[] items, int[] softKeys) {
        this.selected = 0;
        this.count = 0;

        this.hourOptions = new int[]{1, 12, 24, -1};
        this.items = items;
        this.softKeys = softKeys;
        this.selected = 0;
        // Preselects the first item whose kind is non-zero; if there is none, the selection stays
        // 0. Null items leaves count at 0.
        if (items != null) {
            this.count = items.length;
            for (int i = 0; i < this.count; i++) {
                if (items[i].kind != 0) {
                    this.selected = i;
                    break;
                }
            }
        }
        // Runs after items are set and only updates the static bar heights.
        loadTopBarImages();
    }

    /**
     * Caches the bar heights, falling back to 30 pixels when an image is missing. tabSelectedImage has
     * no null check, so it must be loaded before an OptionsMenu is built.
     */
    private void loadTopBarImages() {
        if (MainCanvas.publicHeaderImage == null) {
            System.out.println("topBarImg = null");
        }
        if (MainCanvas.publicHeaderImage != null) {
            topBarHeight = MainCanvas.publicHeaderImage.getHeight();
        } else {
            topBarHeight = 30;
        }
        if (MainCanvas.menuBarBackgroundImage != null) {
            subBarHeight = MainCanvas.menuBarBackgroundImage.getHeight();
        } else {
            subBarHeight = 30;
        }
        if (MainCanvas.scrollTrack != null) {
            MainCanvas.scrollTrack.getHeight();
        }
        if (MainCanvas.scrollThumb != null) {
            MainCanvas.scrollThumb.getHeight();
        }
        MainCanvas.tabSelectedImage.getHeight();
    }

    /**
     * Sets currentPage to pageId for any value. Only page 0 does more, so callers entering pages 1
     * to 3 must set optionSelected and optionCount first.
     */
    public static void enterPage(int pageId) {
        switch (pageId) {
            case 1: {
                break;
            }
            case 0: {
                // The keys are saved only on first entry, so returning from a sub-page keeps the
                // keys from before the menu opened.
                if (!open) {
                    savedSoftKeys = new int[]{KxMIDlet.mainScreen.softKeys[0], KxMIDlet.mainScreen.softKeys[1], KxMIDlet.mainScreen.softKeys[2]};
                    mainItemCount = mainItemIds.length;
                    mainSelected = 0;
                    open = true;
                }
                // Applied on every entry, so coming back from a sub-page also resets the keys.
                KxMIDlet.mainScreen.setSoftKeys(new int[]{-1, 125, 130});
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                break;
            }
        }
        currentPage = pageId;
    }

    /**
     * Changes activeTab only when the two arguments differ. previousTab is compared with newTab,
     * not with activeTab, so setTab(2, 0) always selects tab 0.
     */
    public static void setTab(int previousTab, int newTab) {
        if (newTab == previousTab) {
            return;
        }
        activeTab = newTab;
    }

    public static void paintTabBar(Graphics gfx) {
        // Screen state 3 forces the first tab, overriding whatever setTab chose.
        if (KxMIDlet.mainScreen.state == 3) {
            activeTab = 0;
        }
        gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        MainCanvas.topBarTile.getHeight();
        // Six tiles at 40-pixel steps cover 240 pixels of width.
        for (int i = 0; i < 6; ++i) {
            gfx.drawImage(MainCanvas.topBarTile, 40 * i, 0, 0);
        }
        // Limits the tab images and labels to the height of the tile strip.
        gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.topBarTile.getHeight());
        tabTop = 0;
        int tab = 0;
        while (tab < OptionsMenu.tabLabelIds.length) {
            gfx.setFont(Theme.boldFont);
            gfx.setColor(whiteColor);
            if (tab == activeTab) {
                // Tabs are 59 pixels apart. The active tab gets the selected image and black text;
                // the others keep white text.
                gfx.drawImage(MainCanvas.tabSelectedImage, 59 * tab, tabTop, 0);
                gfx.setColor(0);
            }
            // Anchor 17 is HCENTER | TOP, so each label centers 30 pixels into its tab.
            MiscUtil.drawLabel(gfx, OptionsMenu.tabLabelIds[tab], 59 * tab + 30, 3, 17);
            ++tab;
        }
        gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    public static void paintCenteredBar(Graphics gfx, int x, int y, int height) {
        // The shift binds after the subtraction, so this is (screenWidth - bar width) / 2. For 240
        // and 200 that is 20, then 19 after the decrement. The bar starts 1 pixel below y and is 1
        // pixel shorter.
        int barX = MainCanvas.screenWidth - MainCanvas.barTop.getWidth() >> 1;
        --barX;
        OptionsMenu.paintRepeatedBar(gfx, barX, y + 1, height - 1);
    }

    public static void paintBar(Graphics gfx, int x, int y, int height) {
        // Same horizontal centering as paintCenteredBar, without the extra pixel to the left.
        OptionsMenu.paintRepeatedBar(gfx, MainCanvas.screenWidth - MainCanvas.barTop.getWidth() >> 1, y + 1, height - 1);
    }

    // draws a top cap, a tiled middle and a bottom cap
    private static void paintRepeatedBar(Graphics gfx, int x, int y, int height) {
        int topHeight = MainCanvas.barTop.getHeight();
        int middleHeight = MainCanvas.barMiddle.getHeight();
        int bottomHeight = MainCanvas.barBottom.getHeight();
        int rowY = y;
        gfx.drawImage(MainCanvas.barTop, x, rowY, 0);
        rowY += topHeight;
        // The clip confines middle tiles to the gap between the caps, so the last tile is cut
        // short instead of overlapping the bottom cap. Example: y 0, height 32, caps 4 each,
        // middle 10. Tiles go at 4, 14 and 24, the last clipped at 28, and the bottom cap sits at
        // 28.
        gfx.setClip(x, rowY, MainCanvas.screenWidth, height - topHeight - bottomHeight);
        while (rowY < y + height - bottomHeight) {
            gfx.drawImage(MainCanvas.barMiddle, x, rowY, 0);
            rowY += middleHeight;
        }
        gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        gfx.drawImage(MainCanvas.barBottom, x, y + height - bottomHeight, 0);
    }

    /**
     * Draws a horizontally centered three-part bubble, the same way paintRepeatedBar does. One of
     * four image sets is picked from focused and own, and the four branches cover every
     * combination. y is first moved up 2 pixels.
     */
    public static void paintButton(Graphics gfx, int x, int y, int height, boolean focused, boolean own) {
        y -= 2;
        Image topImage = null;
        Image middleImage = null;
        Image bottomImage = null;
        if (focused && own) {
            topImage = MainCanvas.messageMeFocus1Image;
            middleImage = MainCanvas.messageMeFocus2Image;
            bottomImage = MainCanvas.messageMeFocus3Image;
        } else if (!focused && own) {
            topImage = MainCanvas.messageMeUnfocus1Image;
            middleImage = MainCanvas.messageMeUnfocus2Image;
            bottomImage = MainCanvas.messageMeUnfocus3Image;
        } else if (focused && !own) {
            topImage = MainCanvas.messageFocus1Image;
            middleImage = MainCanvas.messageFocus2Image;
            bottomImage = MainCanvas.messageFocus3Image;
        } else if (!focused && !own) {
            topImage = MainCanvas.messageUnfocus1Image;
            middleImage = MainCanvas.messageUnfocus2Image;
            bottomImage = MainCanvas.messageUnfocus3Image;
        }
        int left = MainCanvas.screenWidth - topImage.getWidth() >> 1;
        int topHeight = topImage.getHeight();
        int middleHeight = middleImage.getHeight();
        int bottomHeight = bottomImage.getHeight();
        int rowY = y;
        gfx.drawImage(topImage, left, rowY, 0);
        rowY += topHeight;
        gfx.setClip(left, rowY, MainCanvas.screenWidth, height - topHeight - bottomHeight);
        while (rowY < y + height - bottomHeight) {
            gfx.drawImage(middleImage, left, rowY, 0);
            rowY += middleHeight;
        }
        gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        gfx.drawImage(bottomImage, left, y + height - bottomHeight, 0);
    }

    public static void paintScrollbar(Graphics gfx, int minY, int topY, int bottomY, int maxY) {
        // Anchor 24 is RIGHT | TOP, so the track's right edge sits 2 pixels in from the screen
        // edge.
        gfx.drawImage(MainCanvas.scrollTrack, MainCanvas.screenWidth - 2, topY, 24);
        int visibleHeight = bottomY - topY;
        // The thumb moves in proportion to how far topY is past minY. Example: minY 0, topY 100,
        // bottomY 300, maxY 600, thumb 20 gives 180 * 100 / 400 = 45. maxY - minY must exceed the
        // visible height, since that difference is the divisor.
        int thumbOffset = (visibleHeight - MainCanvas.scrollThumb.getHeight()) * (topY - minY) / (maxY - minY - visibleHeight);
        gfx.drawImage(MainCanvas.scrollThumb, MainCanvas.screenWidth - 1, topY + thumbOffset, 24);
    }

    /**
     * Paints a 160-pixel-wide popup at x 40: a 22-pixel title strip at y 105, then one 23-pixel
     * row per option from y 127. checkedIndex gets a filled radio and highlightIndex the selected
     * background; an index outside the rows marks nothing.
     */
    private static void paintOptionList(Graphics gfx, int titleId, int[] optionIds, int checkedIndex, int highlightIndex) {
        gfx.setClip(40, 105, 160, 22);
        gfx.drawImage(MainCanvas.floatDivBackground, 40, 105, 0);
        gfx.setColor(whiteColor);
        gfx.setFont(Theme.boldFont);
        MiscUtil.drawLabel(gfx, titleId, MainCanvas.screenWidth / 2, 107, 17);
        int rowY = 127;
        gfx.setFont(Theme.defaultFont);
        gfx.setColor(0);
        int fontHeight = Theme.defaultFont.getHeight();
        int rowCount = optionIds.length;
        int row = 0;
        while (row < rowCount) {
            // Each row repaints a slice of the popup background. The last row uses a 28-pixel clip
            // and a deeper offset, so the lower edge of the image shows beneath it.
            if (row < rowCount - 1) {
                gfx.setClip(40, rowY, 160, 23);
                gfx.drawImage(MainCanvas.floatDivBackground, 40, rowY - 22, 0);
            } else {
                gfx.setClip(40, rowY, 160, 28);
                gfx.drawImage(MainCanvas.floatDivBackground, 40, rowY - 45, 0);
            }
            gfx.setClip(40, rowY, 160, 23);
            if (row == highlightIndex) {
                gfx.drawImage(MainCanvas.floatDivSelectedBackground, 40, rowY, 0);
            }
            gfx.drawImage(MainCanvas.radioUnselectedImage, 51, rowY + 11, 6);
            if (row == checkedIndex) {
                gfx.drawImage(MainCanvas.radioSelectedImage, 51, rowY + 11, 6);
            }
            gfx.setColor(0);
            // Centers the label in the 23-pixel row, then moves it 2 pixels lower.
            MiscUtil.drawLabel(gfx, optionIds[row], 71, rowY + (23 - fontHeight) / 2 + 2, 0);
            rowY += 23;
            ++row;
        }
        gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    public final void paint(Graphics gfx) {
        switch (currentPage) {
            case 0: {
                // Bottom-aligns the list 30 pixels above the screen bottom. A 320-pixel screen
                // with 6 rows gives 320 - 30 - 132 = 158.
                int itemCount = mainItemIds.length;
                int listTop = MainCanvas.screenHeight - 30 - 22 * itemCount;
                int row = 0;
                while (row < itemCount) {
                    if (row == 0) {
                        // Row 0 starts 3 pixels higher and is 25 pixels tall, so the top edge of
                        // the background image shows. The other rows show a 22-pixel slice taken 6
                        // pixels into the image.
                        gfx.setClip(3, listTop + row * 22 - 3, MainCanvas.screenWidth, 25);
                        gfx.drawImage(MainCanvas.leftMenuBackground, 3, listTop + row * 22 - 3, 0);
                    } else {
                        gfx.setClip(3, listTop + row * 22, MainCanvas.screenWidth, 22);
                        gfx.drawImage(MainCanvas.leftMenuBackground, 3, listTop + row * 22 - 6, 0);
                    }
                    ++row;
                }
                gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                gfx.setFont(Theme.defaultFont);
                int fontHeight = Theme.defaultFont.getHeight();
                int item = 0;
                while (item < itemCount) {
                    if (item == mainSelected) {
                        // The highlight is drawn before the label so the white text lands on top
                        // of it.
                        gfx.drawImage(MainCanvas.leftMenuSelectedImage, 3, listTop + 22 * item - 1, 0);
                    }
                    gfx.setColor(0);
                    if (item == mainSelected) {
                        gfx.setColor(whiteColor);
                    }
                    MiscUtil.drawLabel(gfx, mainItemIds[item], 14, listTop + 22 * item + (22 - fontHeight) / 2, 0);
                    ++item;
                }
                return;
            }
            case 1: {
                int checkedIndex = 0;
                // Maps the stored interval to a row: 600 seconds is row 0, 1, 12 and 24 hours are
                // rows 1 to 3, and anything else is row 4. 43200 seconds is 12 hours, so row 2;
                // -3600 is -1 hours, so row 4.
                int hours = MainCanvas.refreshIntervalSec / 3600;
                if (MainCanvas.refreshIntervalSec == 600) {
                    checkedIndex = 0;
                } else if (hours == 1) {
                    checkedIndex = 1;
                } else if (hours == 12) {
                    checkedIndex = 2;
                } else if (hours == 24) {
                    checkedIndex = 3;
                } else {
                    checkedIndex = 4;
                }
                OptionsMenu.paintOptionList(gfx, 142, timeOptionIds, checkedIndex, optionSelected);
                return;
            }
            case 2: {
                // photoSizeIndex and standbyDisplayOption are used directly as row indexes, so only
                // values inside each option array show a filled radio.
                OptionsMenu.paintOptionList(gfx, 153, photoSizeOptionIds, MainCanvas.photoSizeIndex, optionSelected);
                return;
            }
            case 3: {
                OptionsMenu.paintOptionList(gfx, 144, boolOptionIds, MainCanvas.standbyDisplayOption, optionSelected);
                return;
            }
        }
    }

    /**
     * Keys: 0 moves up and 2 moves down with wrap-around, 4 selects, 8 goes back, 7 does nothing.
     * Page 0 wraps using mainItemCount; pages 1 to 3 wrap using optionCount.
     */
    public final void handleAction(int key) {
        switch (key) {
            case 0: {
                switch (currentPage) {
                    case 0: {
                        --mainSelected;
                        if (mainSelected < 0) {
                            mainSelected = mainItemCount - 1;
                        }
                        return;
                    }
                    case 1:
                    case 2:
                    case 3: {
                        --optionSelected;
                        if (optionSelected >= 0) return;
                        // With 5 interval rows, moving up from row 0 gives -1, which wraps to 4.
                        optionSelected = optionCount - 1;
                        return;
                    }
                }
                return;
            }
            case 8: {
                switch (currentPage) {
                    case 0: {
                        // Clears open before restoring, so the next enterPage(0) takes a
                        // fresh soft-key snapshot.
                        open = false;
                        SaveStore.save();
                        KxMIDlet.mainScreen.setSoftKeys(savedSoftKeys);
                        return;
                    }
                    case 1: {
                        // Back from a sub-page returns to the main list. open is still true, so
                        // the original saved keys are kept. Leaving the interval page also
                        // dispatches CONFIG and SESSION.
                        OptionsMenu.enterPage(0);
                        KxMIDlet.instance.dispatchCommand("CONFIG");
                        KxMIDlet.instance.dispatchCommand("SESSION");
                        return;
                    }
                    case 2: {
                        OptionsMenu.enterPage(0);
                        return;
                    }
                    case 3: {
                        OptionsMenu.enterPage(0);
                        return;
                    }
                }
                return;
            }
            case 4: {
                switch (currentPage) {
                    case 0: {
                        switch (mainItemIds[mainSelected]) {
                            case 141: {
                                // Queues the request and dispatches REFRESH, then closes the menu
                                // as the back key does, but without calling SaveStore.save.
                                KxMIDlet.actionHandler.request(43, 1, 10);
                                KxMIDlet.instance.dispatchCommand("REFRESH");
                                open = false;
                                KxMIDlet.mainScreen.setSoftKeys(savedSoftKeys);
                                KxMIDlet.refreshRequested = true;
                                return;
                            }
                            case 142: {
                                // Preselects the row for the current interval, using the same
                                // mapping as paint page 1, so the cursor starts on the checked
                                // radio.
                                int checkedIndex = 0;
                                int hours = MainCanvas.refreshIntervalSec / 3600;
                                if (MainCanvas.refreshIntervalSec == 600) {
                                    checkedIndex = 0;
                                } else if (hours == 1) {
                                    checkedIndex = 1;
                                } else if (hours == 12) {
                                    checkedIndex = 2;
                                } else if (hours == 24) {
                                    checkedIndex = 3;
                                } else {
                                    checkedIndex = 4;
                                }
                                OptionsMenu.optionSelected = checkedIndex;
                                OptionsMenu.optionCount = timeOptionIds.length;
                                OptionsMenu.enterPage(1);
                                return;
                            }
                            case 143: {
                                String url = new StringBuffer().append("http://wap.kaixin001.com/home/?uid=").append(MainCanvas.uid).append("&verify=").append(MainCanvas.wapVerify).toString();
                                KxMIDlet.instance.openUrl(url);
                                open = false;
                                KxMIDlet.mainScreen.setSoftKeys(savedSoftKeys);
                                return;
                            }
                            case 144: {
                                // The stored value is itself a row index, so it becomes the
                                // starting cursor.
                                optionSelected = MainCanvas.standbyDisplayOption;
                                optionCount = boolOptionIds.length;
                                OptionsMenu.enterPage(3);
                                return;
                            }
                            case 147: {
                                // Passwords are cleared before SaveStore.save(), so the save runs
                                // after the clear. The running request is cancelled and the queue
                                // emptied before the screen changes.
                                KxMIDlet.loggedIn = false;
                                if (KxMIDlet.mainScreen.requestThread != null) {
                                    KxMIDlet.mainScreen.requestThread.cancel();
                                    // When the running request has action code 42, the API
                                    // connection is also disconnected.
                                    if (KxMIDlet.mainScreen.requestThread.actionCode == 42) {
                                        KxMIDlet.apiClient.disconnect();
                                    }
                                }
                                KxMIDlet.actionHandler.stopWorker();
                                KxMIDlet.actionHandler.clearTasks();
                                AlertScreen.clearPassword();
                                SaveStore.save();
                                KxMIDlet.instance.dispatchCommand("CONFIG");
                                MainCanvas.ownAvatarBytes = null;
                                KxMIDlet.mainScreen.changeScreen(1);
                                open = false;
                                KxMIDlet.mainScreen.setSoftKeys(savedSoftKeys);
                                return;
                            }
                            case 153: {
                                optionSelected = MainCanvas.photoSizeIndex;
                                optionCount = photoSizeOptionIds.length;
                                OptionsMenu.enterPage(2);
                                return;
                            }
                        }
                        return;
                    }
                    case 1: {
                        // Applies the choice at once and stays on the page. Row 0 stores 600, row
                        // 2 stores 3600 * 12 = 43200, and row 4 stores 3600 * -1 = -3600, which
                        // paint maps back to row 4.
                        if (optionSelected == 0) {
                            MainCanvas.refreshIntervalSec = 600;
                        } else {
                            MainCanvas.refreshIntervalSec = 3600 * hourOptions[optionSelected - 1];
                        }
                        return;
                    }
                    case 2: {
                        MainCanvas.photoSizeIndex = optionSelected;
                        return;
                    }
                    case 3: {
                        MainCanvas.standbyDisplayOption = optionSelected;
                        return;
                    }
                }
                return;
            }
            case 2: {
                switch (currentPage) {
                    case 0: {
                        ++mainSelected;
                        // With 6 items, moving down from 5 gives 6, which is not below the count,
                        // so it wraps to 0.
                        if (mainSelected < mainItemCount) return;
                        mainSelected = 0;
                        return;
                    }
                    case 1:
                    case 2:
                    case 3: {
                        ++optionSelected;
                        if (optionSelected < optionCount) return;
                        optionSelected = 0;
                        return;
                    }
                }
                return;
            }
            case 7: {
                return;
            }
        }
    }

    /**
     * Moves the slot selection, skipping items whose kind is 0, then sets the middle soft key for
     * the new item.
     */
    public final void moveSelection(int key) {
        // Up scans backward from the slot above for a kind that is not 0. If slot 0 is reached
        // without a match, selected becomes count - 1 whatever that slot's kind is. From slot 0 it
        // also wraps to count - 1.
        switch (key) {
            case 0: {
                if (this.selected > 0) {
                    int i = this.selected - 1;
                    while (i >= 0) {
                        if (this.items[i].kind != 0) {
                            this.selected = i;
                            break;
                        }
                        if (i == 0) {
                            this.selected = this.count - 1;
                        }
                        --i;
                    }
                    break;
                }
                this.selected = this.count - 1;
                break;
            }
            case 2: {
                // Down takes the next slot below whose kind is not 0; if there is none, the
                // selection stays put. Only from the last slot does it wrap, to the first
                // selectable slot.
                if (this.selected < this.count - 1) {
                    for (int i = this.selected + 1; i < this.count; ++i) {
                        if (this.items[i].kind == 0) continue;
                        this.selected = i;
                        break;
                    }
                    break;
                }
                this.selected = 0;
                if (this.count == 0) break;
                // Scans from index 0; if every item's kind is 0, this runs past the end and
                // throws.
                while (this.items[this.selected].kind == 0) {
                    ++this.selected;
                }
                break;
            }
            case 7: {
                // Key 7 opens the options menu if it is closed; the soft-key update below still
                // runs afterwards.
                if (!open) {
                    OptionsMenu.enterPage(0);
                }
                break;
            }
            default:
                break;
        }
        // update the middle soft key label for the selected item
        if (this.items != null && this.items.length > 0) {
            // Kind 2 shows 127 or 126 depending on its on/off state, kinds 1 and 4 show 123, kinds
            // 3 and 5 show 124, and any other kind leaves the label unchanged. The key parameter
            // is reused to hold the chosen label.
            switch (this.items[this.selected].kind) {
                case 2: {
                    // labelIndex 4 takes its state from MainCanvas.rememberPassword instead of the
                    // slot payload.
                    if (this.items[this.selected].labelIndex == 4) {
                        if (MainCanvas.rememberPassword) {
                            key = 127;
                        } else {
                            key = 126;
                        }
                    } else {
                        // Kind-2 items with labelIndex other than 4 must carry a boolean[] payload,
                        // or this cast throws.
                        boolean[] checked = (boolean[]) this.items[this.selected].payload;
                        if (checked[0]) {
                            key = 127;
                        } else {
                            key = 126;
                        }
                    }
                    this.softKeys[1] = key;
                    return;
                }
                case 4: {
                    this.softKeys[1] = 123;
                    return;
                }
                case 3: {
                    this.softKeys[1] = 124;
                    return;
                }
                case 1: {
                    this.softKeys[1] = 123;
                    return;
                }
                case 5: {
                    this.softKeys[1] = 124;
                    return;
                }
            }
            return;
        }
    }
}
