/*
 * Shows a garden farm screen in three modes: 0 lists the own farm's plots, 1 lists friends from
 * KxMIDlet.gardenFriendList, and 2 lists one friend's plots. prepareCatalog and loadFarmData copy
 * data from KxMIDlet into catalog and currentFarm, then call setMode, which sets itemCount, the
 * selection and the soft keys. Every list ends with one extra action row at index itemCount - 1.
 * Keys send requests through KxMIDlet.actionHandler, and the static selectedId tells loadFarmData
 * whether KxMIDlet.gardenDetail is the own farm. Row painters pass yOffset down the list and keep
 * the selected row's bounds in selectedTop and selectedHeight for the highlight bar.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

public class FarmMenuScreen extends PopupScreen {
    /**
     * Static, so it outlives a screen instance. Null means the own farm is shown. Otherwise it
     * holds the friendUid of the chosen catalog entry, and loadFarmData branches on it.
     */
    public static String selectedId = null;
    /**
     * Set by loadFarmData to the selectedId it handled, and cleared when the back key leaves the
     * catalog for the own farm.
     */
    public static String previousSelectedId = null;
    /**
     * The same list object as KxMIDlet.gardenFriendList, assigned by prepareCatalog; its items are
     * ImageEntry values.
     */
    public FriendList catalog;
    /**
     * Kept when loadFarmData runs with a null selectedId, so the back key in mode 1 can return to
     * the own farm without sending a request.
     */
    public AlbumEntry ownFarm;
    /**
     * The farm painted in modes 0 and 2; its crops vector holds ItemInfo plots.
     */
    public AlbumEntry currentFarm;
    /**
     * 0 is the own farm, 1 the friend catalog, 2 a friend's farm; only setMode writes it.
     */
    public int mode;
    /**
     * Highlighted row, from 0 to itemCount - 1; the last value is the trailing action row.
     */
    public int selectedIndex;
    /**
     * Row index carried across mode changes; setMode swaps or restores it so that going back from
     * a friend's farm reselects the catalog row.
     */
    public int savedIndex;
    /**
     * Rows of the current list plus one for the trailing action row, so it is at least 1.
     */
    public int itemCount;
    public String title;
    /**
     * Pixel layout shared by the row painters: icon margin, x of row text, and base row height.
     */
    public int leftMargin = 12;
    public int textX = 43;
    public int rowHeight = 36;

    public FarmMenuScreen() {
        initScreen();
    }

    public void initScreen() {
        // contentTop starts equal to viewTop, and paintBottomLine treats that as not
        // scrolled.
        OptionsMenu.viewTop = MainCanvas.publicHeaderImage.getHeight();
        OptionsMenu.contentTop = OptionsMenu.viewTop;
        // Clearing selectedId makes the next loadFarmData treat KxMIDlet.gardenDetail as the own
        // farm.
        selectedId = null;

        // Request 52 is also what a catalog row or the trailing row in modes 1 and 2 sends.
        KxMIDlet.actionHandler.request(52, 1, 10);

        new OptionsMenu(null, null, null, new int[]{131, 124, 130});
    }

    /**
     * Rebuilds itemCount, the selection and the soft keys for newMode. mode is written last, so the
     * mode != newMode checks compare against the previous mode.
     */
    public void setMode(int newMode) {
        switch (newMode) {
            case 0:
                title = MainCanvas.strings[80];
                itemCount = currentFarm.crops.size() + 1;
                selectedIndex = savedIndex;
                // savedIndex may hold a row of the catalog or of another farm, past this farm's rows.
                if (selectedIndex >= itemCount) selectedIndex = itemCount - 1;

                // Reset after being read above, so entering mode 0 from another mode restores the
                // saved row once and then drops it.
                if (mode != newMode) {
                    savedIndex = 0;
                }

                KxMIDlet.mainScreen.softKeys[0] = 131;
                KxMIDlet.mainScreen.softKeys[1] = 137;
                KxMIDlet.mainScreen.softKeys[2] = 130;

                // On the trailing row the middle key becomes 125 instead of 137.
                if (selectedIndex == itemCount - 1) {
                    KxMIDlet.mainScreen.softKeys[1] = 125;
                }
                break;

            case 1:
                itemCount = catalog.items.size() + 1;

                // swap indices
                int tmp = savedIndex;
                // After the swap, a return from mode 2 reselects the catalog row that case 2
                // saved. Example: catalog row 3 opens a farm, case 2 stores 3 and selects 0, and
                // back here selectedIndex is 3 again.
                savedIndex = selectedIndex;
                selectedIndex = tmp;

                KxMIDlet.mainScreen.softKeys[0] = 131;

                if (itemCount > 0) {
                    KxMIDlet.mainScreen.softKeys[1] = 125;
                } else {
                    KxMIDlet.mainScreen.softKeys[1] = 0xFFFFFFFF;
                }

                KxMIDlet.mainScreen.softKeys[2] = 130;

                if (selectedIndex == itemCount - 1) {
                    KxMIDlet.mainScreen.softKeys[1] = 125;
                }
                break;

            case 2:
                itemCount = currentFarm.crops.size() + 1;

                // Only a real mode change stores the row, so calling setMode(2) again keeps the
                // catalog row saved earlier.
                if (mode != newMode) {
                    savedIndex = selectedIndex;
                }

                // A friend's farm always opens on its first row.
                selectedIndex = 0;

                KxMIDlet.mainScreen.softKeys[0] = 131;

                if (itemCount > 0) {
                    KxMIDlet.mainScreen.softKeys[1] = 138;
                } else {
                    KxMIDlet.mainScreen.softKeys[1] = 0xFFFFFFFF;
                }

                KxMIDlet.mainScreen.softKeys[2] = 130;

                if (selectedIndex == itemCount - 1) {
                    KxMIDlet.mainScreen.softKeys[1] = 125;
                }
                break;
        }

        // A separate array holding the three keys after all mode-specific changes.
        MainCanvas.savedKeys = new int[]{KxMIDlet.mainScreen.softKeys[0], KxMIDlet.mainScreen.softKeys[1], KxMIDlet.mainScreen.softKeys[2]};
        mode = newMode;
    }

    public void paint(Graphics g) {
        switch (mode) {
            case 0:
                paintFarm(g);
                break;

            case 1:
                paintList(g);
                break;

            case 2:
                paintFarm(g);
                break;
        }

        // The parent paints after the list, so its drawing lands on top.
        super.paint(g);
    }

    public void handleKey(int keyCode) {
        // While the popup is active it takes every key; otherwise 0 and 2 move the selection, 4
        // acts on the selected row and 8 steps back one level.
        if (active) {
            super.handleKey(keyCode);
        } else {
            switch (keyCode) {
                case 0:
                    // Both moves wrap: up from row 0 lands on the trailing row, down from the
                    // trailing row lands on row 0.
                    selectedIndex--;
                    if (selectedIndex < 0) selectedIndex = itemCount - 1;
                    break;

                case 2:
                    selectedIndex++;
                    if (selectedIndex >= itemCount) selectedIndex = 0;
                    break;

                case 4:
                    switch (mode) {
                        case 0:
                            if (selectedIndex == itemCount - 1) {
                                // The trailing row of the own farm sends request 50.
                                KxMIDlet.actionHandler.request(50, 1, 10);
                            } else {
                                // A plot with status 1 gets a calendar reminder built from its
                                // harvestTime. Any other status sends request 54 instead.
                                ItemInfo plant = (ItemInfo) currentFarm.crops.elementAt(selectedIndex);

                                if (plant.status == 1) {
                                    Calendar cal = MiscUtil.toCalendar(plant.harvestTime);
                                    String msg = currentFarm.name + "的花园菜地中的" + plant.title + "可以收获啦！";
                                    // Row n appends n spaces, so two plots with the same farm name
                                    // and title still give different reminder texts; row 0 appends
                                    // none.
                                    if (selectedIndex > 0) {
                                        int spaces = selectedIndex;
                                        for (int m = 0; m < spaces; m++)
                                            msg += " ";
                                    }

                                    // strings[62] is shown when addCalendarEvent returns true,
                                    // strings[63] otherwise.
                                    if (KxMIDlet.instance.addCalendarEvent(cal, msg, false)) {
                                        KxMIDlet.mainScreen.showMessageDialog(MainCanvas.strings[62]);
                                    } else {
                                        KxMIDlet.mainScreen.showMessageDialog(MainCanvas.strings[63]);
                                    }
                                } else {
                                    KxMIDlet.actionHandler.request(54, 1, 10);
                                }
                            }
                            break;

                        case 1:
                            // Clearing selectedId makes the next loadFarmData treat the farm as
                            // the own one.
                            if (selectedIndex == itemCount - 1) {
                                selectedId = null;
                                KxMIDlet.actionHandler.request(52, 1, 10);
                            } else if (itemCount > 0) {
                                // A catalog row stores the friend's uid in selectedId and sets the
                                // title shown in the farm header before request 52.
                                ImageEntry imgEntry = (ImageEntry) catalog.items.elementAt(selectedIndex);
                                selectedId = imgEntry.friendUid;
                                title = imgEntry.friendName + "的菜地";
                                KxMIDlet.actionHandler.request(52, 1, 10);
                            }
                            break;

                        case 2:
                            // Plots act as in mode 0, but the trailing row clears selectedId and
                            // sends request 52 as the catalog does.
                            if (selectedIndex == itemCount - 1) {
                                selectedId = null;
                                KxMIDlet.actionHandler.request(52, 1, 10);
                            } else if (itemCount > 0) {
                                ItemInfo plant = (ItemInfo) currentFarm.crops.elementAt(selectedIndex);

                                if (plant.status == 1) {
                                    Calendar cal = MiscUtil.toCalendar(plant.harvestTime);
                                    String msg = currentFarm.name + "的花园菜地中的" + plant.title + "可以收获啦！";
                                    if (selectedIndex > 0) {
                                        int spaces = selectedIndex;
                                        for (int n = 0; n < spaces; n++)
                                            msg += " ";
                                    }

                                    if (KxMIDlet.instance.addCalendarEvent(cal, msg, false)) {
                                        KxMIDlet.mainScreen.showMessageDialog(MainCanvas.strings[62]);
                                    } else {
                                        KxMIDlet.mainScreen.showMessageDialog(MainCanvas.strings[63]);
                                    }
                                } else {
                                    KxMIDlet.actionHandler.request(54, 1, 10);
                                }
                            }
                            break;
                    }
                    break;

                case 8:
                    switch (mode) {
                        case 0:
                            // Back on the own farm only clears the sub-screen flag.
                            MainScreen.showingSubScreen = false;
                            break;

                        case 1:
                            // Back from the catalog restores the own farm kept in ownFarm and
                            // selects the trailing row. softKeys[1] is set after setMode, which
                            // chose it from the old position.
                            currentFarm = ownFarm;
                            previousSelectedId = null;
                            setMode(0);
                            selectedIndex = itemCount - 1;
                            KxMIDlet.mainScreen.softKeys[1] = 125;
                            break;

                        case 2:
                            // Back from a friend's farm returns to the catalog, where setMode(1)
                            // swaps the saved catalog row back in.
                            setMode(1);
                            break;
                    }
                    break;
            }
        }
    }

    public void onClose() {
        // Rebuilds the soft keys from the current mode and row.
        updateSoftKeys();
    }

    /**
     * Does nothing while the menu is shown or the popup is active. In modes 0 and 2 the middle key
     * follows the selected plot: status 1 gives 0x8C, otherwise 137 in mode 0 and 138 in mode 2.
     * The trailing row keeps 125.
     */
    public void updateSoftKeys() {
        if (OptionsMenu.open || active) return;

        // These defaults are what mode 1 keeps, since it returns right after.
        KxMIDlet.mainScreen.softKeys[0] = 131;
        KxMIDlet.mainScreen.softKeys[1] = 125;
        KxMIDlet.mainScreen.softKeys[2] = 130;

        if (mode != 0 && mode != 2) return;

        if (selectedIndex == itemCount - 1) {
            KxMIDlet.mainScreen.softKeys[1] = 125;
        } else {
            // Any row before the trailing one is a plot, because itemCount is crops.size() + 1.
            ItemInfo plant = (ItemInfo) currentFarm.crops.elementAt(selectedIndex);
            if (plant.status == 1) {
                KxMIDlet.mainScreen.softKeys[1] = 0x8C;
            } else if (mode == 0) {
                KxMIDlet.mainScreen.softKeys[1] = 137;
            } else {
                KxMIDlet.mainScreen.softKeys[1] = 138;
            }
        }
    }

    public void paintList(Graphics g) {
        // Rows start 8 pixels under contentTop, which initScreen sets to the header height.
        int yOffset = 8 + OptionsMenu.contentTop;
        int listSize = catalog.items.size();

        g.setFont(Theme.defaultFont);

        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                // Each row returns its bottom, which becomes the next row's top.
                yOffset = paintCatalogRow(g, i, i == selectedIndex, yOffset);
            }
        } else {
            // An empty catalog draws wrapped message 95 instead of rows.
            PopupScreen.drawWrappedText(g, 95);
        }

        // The trailing row is painted even for an empty catalog, where itemCount - 1 is 0.
        yOffset = paintTitleRow(g, itemCount - 1 == selectedIndex, yOffset);
        updateScroll(yOffset);
        paintBottomLine(g, yOffset);
    }

    public void paintFarm(Graphics g) {
        int yOffset = 8 + OptionsMenu.contentTop;

        // Mode 0 shows the own avatar and other modes show the owner's avatar. Each falls back to
        // face2Image when null.
        g.drawImage(MainCanvas.faceImage, leftMargin, yOffset, 0);

        if (mode == 0) {
            if (MainCanvas.ownAvatar != null) {
                g.drawImage(MainCanvas.ownAvatar, leftMargin + 3, yOffset + 3, 0);
            } else {
                g.drawImage(MainCanvas.face2Image, leftMargin + 3, yOffset + 3, 0);
            }
        } else if (currentFarm.avatar != null) {
            g.drawImage(currentFarm.avatar, leftMargin + 3, yOffset + 3, 0);
        } else {
            g.drawImage(MainCanvas.face2Image, leftMargin + 3, yOffset + 3, 0);
        }

        g.setFont(Theme.boldFont);
        g.setColor(Theme.shadowColor);
        // The title sits 70 pixels right of the avatar frame, with the line image one bold line
        // plus 5 pixels below it.
        g.drawString(title, leftMargin + 70, yOffset + 3, 0);

        g.drawImage(MainCanvas.lineInButtonsImage, leftMargin + 70, yOffset + 3 + Theme.boldFontHeight + 5, 0);

        // The header block takes 65 pixels before the first plot row.
        yOffset += 65;

        int trackCount = currentFarm.crops.size();

        if (trackCount > 0) {
            g.setFont(Theme.defaultFont);

            for (int i = 0; i < trackCount; i++) {
                yOffset = paintPlotRow(g, i, i == selectedIndex, yOffset);
            }
        } else {
            // An empty farm shows message 93 in mode 0 and 94 in mode 2.
            int msgIndex = 93;
            if (mode == 2) {
                msgIndex = 94;
            }
            PopupScreen.drawWrappedText(g, msgIndex);
        }

        int footerY;
        // Mode 0 ends with the footer row; mode 2 ends with the title row, whose selection reloads
        // the own farm.
        if (mode == 0) {
            footerY = paintFooterRow(g, itemCount - 1 == selectedIndex, yOffset);
        } else {
            footerY = paintTitleRow(g, itemCount - 1 == selectedIndex, yOffset);
        }

        updateScroll(footerY);
        paintBottomLine(g, footerY);
    }

    // Renders an entry in the farm catalog list.
    public int paintCatalogRow(Graphics g, int rowIndex, boolean selected, int yOffset) {
        int width = MainCanvas.screenWidth - 12;
        int rowTop = yOffset;

        if (selected) {
            // The bar uses selectedTop and selectedHeight left by the previous paint, because this
            // row only sets them at its end.
            OptionsMenu.paintCenteredBar(g, 0, selectedTop, selectedHeight);
        }

        // Subtraction binds tighter than the shift, so this is (rowHeight - fontHeight) / 2; a
        // 16-pixel font gives (36 - 16) >> 1 = 10, centring the text in the row.
        int textOffset = rowHeight - Theme.defaultFontHeight >> 1;
        ImageEntry entry = (ImageEntry) catalog.items.elementAt(rowIndex);
        // Centres the icon frame vertically in the row.
        int iconY = (rowHeight - MainCanvas.faceSmall2Image.getHeight()) / 2;

        g.drawImage(MainCanvas.faceSmall2Image, leftMargin - 2, yOffset + iconY, 0);

        if (entry.image != null) {
            g.drawImage(entry.image, leftMargin, yOffset + iconY + 2, 0);
        }

        g.setColor(Theme.accentColor);
        g.drawString(entry.friendName, textX, yOffset + textOffset, 0);

        g.setColor(Theme.errorColor);
        // Anchor 24 is TOP | RIGHT, so label 88 ends at x = screenWidth - 12.
        MiscUtil.drawLabel(g, 88, width, yOffset + textOffset, 24);

        int rowBottom = yOffset + rowHeight;
        MiscUtil.drawDivider(g, rowBottom);

        if (selected) {
            selectedTop = rowTop;
            selectedHeight = rowBottom - rowTop;
        }

        // Every catalog row is exactly rowHeight tall.
        return rowBottom;
    }

    // Renders a crop planting row in the farm plot list.
    private int paintPlotRow(Graphics g, int rowIndex, boolean selected, int yOffset) {
        int originalY = yOffset;
        int width = MainCanvas.screenWidth - 12;

        if (selected) {
            OptionsMenu.paintCenteredBar(g, 0, selectedTop, selectedHeight);
        }

        int textOffset = rowHeight - Theme.defaultFontHeight >> 1;
        ItemInfo plant = (ItemInfo) currentFarm.crops.elementAt(rowIndex);
        int iconY = (rowHeight - MainCanvas.loveImage.getHeight()) / 2;

        // loadFarmData removes shared plots from another farm, so this mark appears only on the
        // own farm.
        if (plant.shared == 1) {
            g.drawImage(MainCanvas.loveImage, leftMargin, yOffset + iconY, 0);
        }

        g.setColor(Theme.shadowColor);
        // Needs nameBlock and descBlock, which loadFarmData builds for each plot.
        plant.nameBlock.color = Theme.shadowColor;
        plant.nameBlock.setPosition(textX, yOffset + textOffset);
        plant.nameBlock.paint(g);

        // Status 2 text is black; any other status uses dimColor.
        if (plant.status == 2) {
            g.setColor(0);
        } else {
            g.setColor(Theme.dimColor);
        }

        // Status 2 with stolen 1 shows label 87 at the right edge in place of the plot text.
        if (plant.status == 2 && plant.stolen == 1) {
            MiscUtil.drawLabel(g, 87, width, yOffset + textOffset, 24);
        } else if (plant.descBlock == null || plant.descBlock.contentSize >= Theme.defaultFontHeight * 2) {
            plant.descBlock.setPosition(120, yOffset + textOffset);
            plant.descBlock.paint(g);
        } else {
            g.drawString(plant.description, width, yOffset + textOffset, 24);
        }

        // The row grows with the description: contentSize 40 and textOffset 10 give max(60, 36) =
        // 60 pixels.
        int height = Math.max(plant.descBlock.contentSize + textOffset * 2, rowHeight);
        int rowBottom = yOffset + height;
        MiscUtil.drawDivider(g, rowBottom);

        if (selected) {
            selectedTop = originalY;
            selectedHeight = rowBottom - originalY;
        }

        return rowBottom;
    }

    // Renders the footer action row, pinned to the bottom when the list is short.
    public int paintFooterRow(Graphics g, boolean selected, int yOffset) {
        // One font line plus 3 pixels taller than a plot row.
        int height = rowHeight + Theme.defaultFontHeight + 3;
        int adjust = 0;

        // When the list ends above maxY the row is pinned just above the sub bar, and adjust keeps
        // the shift. Example: screenHeight 320, subBarHeight 30, height 55 give maxY 235, so
        // yOffset 200 moves to 235 with adjust 35.
        int maxY = (MainCanvas.screenHeight - OptionsMenu.subBarHeight) - height;
        if (yOffset < maxY) {
            adjust = maxY - yOffset;
            yOffset = maxY;
        }

        int startY = yOffset;
        if (selected) {
            OptionsMenu.paintCenteredBar(g, 0, selectedTop, selectedHeight);
        }

        int textOffset = height - Theme.defaultFontHeight >> 1;

        // Anchor 6 is VCENTER | LEFT, centring friendImage vertically at x 60.
        g.drawImage(MainCanvas.friendImage, 60, yOffset + height / 2, 6);
        g.setColor(Theme.shadowColor);
        g.setFont(Theme.defaultFont);

        // Anchor 17 is TOP | HCENTER, centring label 81 on screenWidth / 2 + 10.
        MiscUtil.drawLabel(g, 81, (MainCanvas.screenWidth >> 1) + 10, yOffset + textOffset, 17);

        int rowBottom = yOffset + height;
        MiscUtil.drawDivider(g, rowBottom);

        if (selected) {
            selectedTop = startY;
            selectedHeight = rowBottom - startY;
        }

        // Subtracting adjust gives the unpinned end: 290 - 35 = 255 = 200 + 55, so the scroll and
        // bottom line see the real content height.
        return rowBottom - adjust;
    }

    /**
     * Same pinning and return rule as paintFooterRow, but it draws strings[80] centred instead of
     * the icon and label.
     */
    public int paintTitleRow(Graphics g, boolean selected, int yOffset) {
        int height = rowHeight + Theme.defaultFontHeight + 3;
        int adjust = 0;

        int maxY = (MainCanvas.screenHeight - OptionsMenu.subBarHeight) - height;
        if (yOffset < maxY) {
            adjust = maxY - yOffset;
            yOffset = maxY;
        }

        int startY = yOffset;
        if (selected) {
            OptionsMenu.paintCenteredBar(g, 0, selectedTop, selectedHeight);
        }

        int textOffset = height - Theme.defaultFontHeight >> 1;

        g.setFont(Theme.defaultFont);
        g.setColor(Theme.shadowColor);
        g.drawString(MainCanvas.strings[80], MainCanvas.screenWidth >> 1, yOffset + textOffset, 17);

        int rowBottom = yOffset + height;
        MiscUtil.drawDivider(g, rowBottom);

        if (selected) {
            selectedTop = startY;
            selectedHeight = rowBottom - startY;
        }

        return rowBottom - adjust;
    }

    public void paintBottomLine(Graphics g, int yOffset) {
        int maxY = MainCanvas.screenHeight - OptionsMenu.subBarHeight;
        // The scrollbar is drawn only when content is scrolled above viewTop or reaches below the
        // top of the sub bar.
        if (OptionsMenu.contentTop < OptionsMenu.viewTop || yOffset > maxY) {
            OptionsMenu.paintScrollbar(g, OptionsMenu.contentTop, OptionsMenu.viewTop, maxY, yOffset);
        }
    }

    public void prepareCatalog() {
        catalog = KxMIDlet.gardenFriendList;
        int size = catalog.items.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Names are shortened in place, so the change stays in the entries of
                // KxMIDlet.gardenFriendList.
                ImageEntry entry = (ImageEntry) catalog.items.elementAt(i);
                entry.friendName = MiscUtil.truncate(entry.friendName, 3);
            }
        }
        KxMIDlet.actionHandler.request(51, 0, 1);
        // Like any entry to mode 1, setMode swaps selectedIndex with savedIndex.
        setMode(1);
    }

    /**
     * The farm comes from KxMIDlet.gardenDetail. With a null selectedId it is the own farm and is
     * also kept in ownFarm, which mode 1's back key restores.
     */
    public void loadFarmData() {
        if (selectedId == null) {
            ownFarm = KxMIDlet.gardenDetail;
        }

        // currentFarm is the same object as KxMIDlet.gardenDetail, so the removals and harvestTime
        // changes below go into that object.
        currentFarm = KxMIDlet.gardenDetail;
        int trackCount = currentFarm.crops.size();

        // For another farm, plots with shared 1 are removed. The loop walks from the end, so a
        // removal does not shift indices still to be visited.
        if (selectedId != null && trackCount > 0) {
            for (int i = 0; i < trackCount; i++) {
                ItemInfo plot = (ItemInfo) currentFarm.crops.elementAt(trackCount - i - 1);
                if (plot.shared == 1) {
                    currentFarm.crops.removeElementAt(trackCount - i - 1);
                }
            }
        }

        if (trackCount > 0) {
            for (int i = 0; i < trackCount; i++) {
                try {
                    ItemInfo plot = (ItemInfo) currentFarm.crops.elementAt(i);
                    // The harvestTime is parsed as a long and stored back 300 lower, so "1000"
                    // becomes "700". toCalendar later turns it into the reminder time. A
                    // harvestTime that is not a number is kept as it is, and the panels are still
                    // built.
                    try {
                        plot.harvestTime = new StringBuffer().append(Long.parseLong(plot.harvestTime) - 300L).toString();
                    } catch (Exception ex) {
                    }
                    // The panels are 108 and 80 pixels wide; paintPlotRow positions and paints
                    // them and takes descBlock's contentSize for the row height.
                    plot.descBlock = new FaceTextPanel(0, plot.description, 0, 0, 108, 200,
                            Theme.defaultFont, Theme.blackColor, 2, 0, 4);
                    plot.nameBlock = new FaceTextPanel(0, plot.title, 0, 0, 80, 200,
                            Theme.defaultFont, Theme.blackColor, 2, 0, 5);
                } catch (Exception ex) {
                }
            }
        }

        // Records which farm this load was for; back from the catalog clears it.
        previousSelectedId = selectedId;

        if (selectedId != null) {
            // Only another farm sends request 53.
            KxMIDlet.actionHandler.request(53, 0, 1);
        }

        if (selectedId == null) {
            setMode(0);
        } else {
            setMode(2);
        }

        // Set after setMode; the back key in mode 0 clears it.
        MainScreen.showingSubScreen = true;
    }
}
