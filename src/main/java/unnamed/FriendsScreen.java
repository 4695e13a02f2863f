/*
 * Builds and drives a scrollable list in which row 0 is the signed-in user's profile (avatar, name
 * and editable status). Each following row shows the first news entry of one non-empty group in
 * KxMIDlet.homeInfo.newsGroups, and a "more" row is added when there are enough groups. load must
 * run first: it fills a set of parallel per-slot arrays and an OptionsMenu, and paint,
 * updateSoftKeys and onCommand all index into those using the menu's selected row. paint lays out
 * the rows from OptionsMenu.contentTop and moves that offset a little on each call so the selected
 * row stays in view. onCommand moves the selection, or opens a text box or a web page. update
 * later collects the text box result from KxMIDlet fields and queues a request through
 * actionHandler.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

// ── Friends page ────────────────────────────────────────────────
// Shows the current user profile at top, followed by the friend
// list rendered as card items with name/status/type fields.
// Each friend row has a type icon and opens a page depending on its type.

public final class FriendsScreen
{
    /**
     * Holds the row slots and the selected index: 0 is the profile, k is friend slot k-1, and
     * items.length (that is, itemCount+1) is the more row when hasMore is set.
     */
    public OptionsMenu menu;
    /**
     * Left x of all row text; initLayout sets it to 30 and paint passes it to paintItem and
     * paintMoreButton.
     */
    public int textX;
    /**
     * Screen y at which the selected row began in the last paint; paintMoreButton also writes it
     * when the more row is selected.
     */
    public int selectedTop;
    /**
     * Height of the selected row measured by paint; the more row is not measured, so the value
     * from the last measured row is kept.
     */
    public int selectedHeight;
    /**
     * Only its height is used, to space the profile row below the status label.
     */
    public Font font = Theme.smallFont;
    public int textColor = 0;

    // Friend list entries (parallel arrays).
    public int itemCount = 0;
    public FaceTextPanel titleLabel;  // user profile name label
    public FaceTextPanel infoLabel;   // user profile status label
    /**
     * Replaced with homeInfo.statusTime on every successful load.
     */
    public static String statusTime;
    /**
     * logoUrl taken at the last load; load compares it with loadedAvatarUrl to decide whether
     * MainCanvas.ownAvatar is dropped.
     */
    public String avatarUrl;
    /**
     * When this differs from avatarUrl, or avatarUrl is null, load clears MainCanvas.ownAvatar,
     * and paintItem then draws face2Image instead.
     */
    public String loadedAvatarUrl;
    /**
     * The four pending fields are filled together by update when a comment is confirmed on a
     * friend row, just before request 40 is queued.
     */
    public String pendingContent = "";
    public String pendingUser = "";
    public String pendingItemId = "";
    /**
     * Type code of the commented row, copied from typeCodes rather than iconIndex, so the raw code
     * is kept.
     */
    public int pendingType;
    // Maps an entry type code to its icon index.
    public static final int typeTable[][] = { { 1, 0 }, { 2, 1 }, { 1018, 2 }, { 3, 3 }, { 4, 4 }, { 5, 5 }, { 6, 6 } };
    /**
     * The icon index chooses the image from MainCanvas.menuIcons and the page onCommand opens.
     * Friend slot k is menu row k+1, because row 0 is the profile.
     */
    public int iconIndex[];
    /**
     * Raw info.type for each slot, kept next to iconIndex because several codes can share one icon
     * and the raw code is still needed for pendingType.
     */
    public int typeCodes[];
    /**
     * Holds the body text before its first newline; its contentSize gives the height of the row's
     * first text block in paintItem.
     */
    public FaceTextPanel firstLineLabels[];
    /**
     * Holds the body text after the first newline; it counts toward row height only when iconIndex
     * is non-zero, and onCommand turns scrolling on only for the selected row's panel.
     */
    public FaceTextPanel bodyLabels[];
    /**
     * Friend uid for each slot, used as the comment target and as the argument to
     * MiscUtil.friendVerifyFor in the links opened by onCommand.
     */
    public String uids[];
    /**
     * Friend name for each slot, cut by MiscUtil.truncate with limit 3 in load.
     */
    public String names[];
    /**
     * Intro text for each slot; load calls indexOf on it, so a null intro throws there.
     */
    public String bodies[];
    /**
     * Thumbnail URL for each slot, copied from info.thumbnail by load.
     */
    public String thumbnailUrls[];
    /**
     * load allocates this array with every entry null; paintItem draws an image and a link under a
     * row only once its entry is non-null.
     */
    public Image thumbnails[];
    /**
     * Creation time rendered by TextFormatter, drawn as the last line of each friend row.
     */
    public String timeTexts[];
    /**
     * News id for each slot, or null for none; a non-null id makes the centre action open a
     * comment text box and sets soft key 46.
     */
    public String itemIds[];
    // True when the list has enough entries to show a "more" row.
    public static boolean hasMore = false;

    /**
     * Only the 50 tier is cleared; a copy of the same URL cached at a smaller size stays in its
     * tier.
     */
    public FriendsScreen() {
        // Drop the cached avatar so it is fetched again.
        if (KxMIDlet.homeInfo.logoUrl != null)
            ImageCache.evict(KxMIDlet.homeInfo.logoUrl, 50);
    }

    /**
     * Queues action 5 with argument 0; load calls this after the menu and layout are in place.
     */
    private static void requestAvatar() {
        KxMIDlet.actionHandler.request(5, 0);
    }

    /**
     * Rebuilds the screen from homeInfo.children and does nothing when it or its children
     * are null. Groups whose items are null or empty are skipped. Example: 12 groups with 2 empty
     * ones give itemCount 10 and set hasMore.
     */
    public final void load()
    {
        // Without home info or its group list, nothing is rebuilt and the screen keeps its
        // previous arrays and menu.
        if (KxMIDlet.homeInfo != null && KxMIDlet.homeInfo.newsGroups != null) {
            // itemCount starts as the raw group count and is reduced by the empty groups counted
            // below.
            this.itemCount = KxMIDlet.homeInfo.newsGroups.size();
            int emptyCount = 0;
            // total keeps the raw count, because the fill loop must walk every group while
            // itemCount counts only the filled ones.
            int total = this.itemCount;
            if (this.itemCount > 0) {
                for (int k = 0; k < this.itemCount; k++) {
                    NamedList group = (NamedList) KxMIDlet.homeInfo.newsGroups.elementAt(k);
                    if (group.items == null || group.items.size() < 1) {
                        emptyCount++;
                    }
                }
                this.itemCount -= emptyCount;
            }
            hasMore = false;
            // The threshold is checked against the filled count, so 10 filled groups set hasMore
            // whatever the number of empty ones.
            if (this.itemCount >= 10) {
                hasMore = true;
            }
            this.titleLabel = null;
            this.avatarUrl = null;
            // Cut with the same limit of 3 that load applies to friend names.
            String userName = MiscUtil.truncate(KxMIDlet.homeInfo.name, 3);
            statusTime = KxMIDlet.homeInfo.statusTime;
            this.titleLabel = new FaceTextPanel(1, userName, 70, 70, 150, 25, Theme.boldFont, Theme.backColor, 2, 0, -1);
            this.avatarUrl = KxMIDlet.homeInfo.logoUrl;
            // A changed or missing logo URL drops the old avatar image so a stale face is not
            // shown.
            if (this.avatarUrl == null || !this.avatarUrl.equals(this.loadedAvatarUrl)) {
                MainCanvas.ownAvatar = null;
            }
            // Reloaded on every load; paintItem draws it first in the profile row, then the avatar
            // or face2Image over it.
            MainCanvas.faceImage = MiscUtil.loadImage("/face.png");
            // One slot for the profile plus one for each filled group; kind 4 and kind 5 pick the
            // profile and friend cases in paintItem.
            IndexedSlot[] slots = new IndexedSlot[1 + this.itemCount];
            slots[0] = new IndexedSlot(4, -1, 5, MainCanvas.faceImage);
            // The truncated status is written back into the session store, not just displayed.
            KxMIDlet.homeInfo.status = MiscUtil.truncate(KxMIDlet.homeInfo.status, 70);
            // Built after the status has been truncated, so the label never shows more than what
            // is stored.
            this.infoLabel = new FaceTextPanel(1, true, KxMIDlet.homeInfo.status, 70, 70, 147, 25, Theme.defaultFont, Theme.blackColor, 2, 1, -1);
            KxMIDlet.instance.dispatchCommand("UPDATE_STATUS");
            // With no filled groups, the per-slot arrays keep their previous contents; the new
            // menu holds only the profile slot, so nothing reads them.
            if (this.itemCount > 0) {
                this.uids = null;
                this.uids = new String[this.itemCount];
                this.iconIndex = null;
                this.iconIndex = new int[this.itemCount];
                this.typeCodes = null;
                this.typeCodes = new int[this.itemCount];
                this.names = null;
                this.names = new String[this.itemCount];
                this.bodies = null;
                this.bodies = new String[this.itemCount];
                this.thumbnailUrls = null;
                this.thumbnailUrls = new String[this.itemCount];
                this.thumbnails = null;
                this.thumbnails = new Image[this.itemCount];
                this.itemIds = null;
                this.itemIds = new String[this.itemCount];
                this.firstLineLabels = null;
                this.firstLineLabels = new FaceTextPanel[this.itemCount];
                this.bodyLabels = null;
                this.bodyLabels = new FaceTextPanel[this.itemCount];
                this.timeTexts = new String[this.itemCount];
                // slot advances only for filled groups, so the arrays stay dense while k walks
                // every group; for example, groups [full, empty, full] fill slots 0 and 1.
                int slot = -1;
                for (int k = 0; k < total; k++) {
                    NamedList group = (NamedList) KxMIDlet.homeInfo.newsGroups.elementAt(k);
                    if (group.items != null && group.items.size() >= 1) {
                        // Only the first item of each group is shown.
                        Info info = (Info) group.items.elementAt(0);
                        slot++;
                        slots[1 + slot] = new IndexedSlot(5, -1, 6, null);
                        this.uids[slot] = group.friendUid;
                        this.names[slot] = group.friendName;
                        this.thumbnailUrls[slot] = info.thumbnail;
                        this.names[slot] = MiscUtil.truncate(this.names[slot], 3);
                        this.typeCodes[slot] = info.type;
                        // Codes missing from the table keep icon 0; a matching entry overwrites
                        // it, so type 1018 gives icon 2 and type 7 stays at 0.
                        this.iconIndex[slot] = 0;
                        for (int t = 0; t < typeTable.length; t++) {
                            if (info.type == typeTable[t][0]) {
                                this.iconIndex[slot] = typeTable[t][1];
                            }
                        }
                        this.itemIds[slot] = info.newsId;
                        // An empty newsId is turned into null, because null is what marks a row that
                        // takes no comment.
                        if (info.newsId == null || info.newsId.length() == 0) {
                            this.itemIds[slot] = null;
                        }
                        // Icon 3 rows always end up with an item id, so they always take the text
                        // box path in onCommand and use soft key 46.
                        if (this.itemIds[slot] == null && this.iconIndex[slot] == 3) {
                            this.itemIds[slot] = "000001";
                        }
                        this.timeTexts[slot] = new TextFormatter(info.createTime).toString();
                        this.bodies[slot] = info.intro;
                        // The first line goes to the first-line label, the rest to the body label.
                        String firstLine = this.bodies[slot];
                        String rest = "";
                        int newline;
                        // With no newline, the whole body is the first line and rest is empty;
                        // "a\nb\nc" splits into "a" and "b\nc".
                        if ((newline = this.bodies[slot].indexOf("\n")) != -1) {
                            firstLine = this.bodies[slot].substring(0, newline);
                            rest = this.bodies[slot].substring(newline + 1);
                        }
                        // Passed to the first-line panel; paintItem draws the name and that panel
                        // at the same x and y.
                        int nameWidth = Theme.defaultFont.stringWidth(this.names[slot]);
                        // Three lines of the default font at 2 px extra each; a 14 px font gives
                        // 48.
                        int bodyHeight = (Theme.defaultFontHeight + 2) * 3;
                        this.firstLineLabels[slot] = new FaceTextPanel(0, true, firstLine, this.textX, 123, MainCanvas.screenWidth - 40, 100, nameWidth, Theme.defaultFont, Theme.blackColor, 2, 0, 30);
                        // Icon 3 rows build the body panel with true as the second argument and
                        // other rows with false; the two calls are otherwise identical.
                        if (this.iconIndex[slot] == 3) {
                            this.bodyLabels[slot] = new FaceTextPanel(0, true, rest, this.textX, 123, MainCanvas.screenWidth - 40, bodyHeight, 0, Theme.defaultFont, Theme.blackColor, 2, 0, 30);
                        } else {
                            this.bodyLabels[slot] = new FaceTextPanel(0, false, rest, this.textX, 123, MainCanvas.screenWidth - 40, bodyHeight, 0, Theme.defaultFont, Theme.blackColor, 2, 0, 30);
                        }
                    }
                }
            }
            int[] menuLabels = {32, 33, 34};
            int[] softKeys = {131, 123, 130};
            // The menu is replaced on every load, which also resets its selection to whatever
            // OptionsMenu starts with.
            this.menu = new OptionsMenu(null, menuLabels, slots, softKeys);
            // Resets scrolling, so every load starts at the top of the list.
            initLayout();
            // Action 5 and then action 4 are queued only after all screen state is built.
            requestAvatar();
            KxMIDlet.actionHandler.request(4, 0);
            return;
        }
    }

    private void initLayout()
    {
        // Both values start at the top bar height, meaning nothing is scrolled. paint treats
        // contentTop < viewTop as content moved up.
        OptionsMenu.viewTop = OptionsMenu.contentTop = MainCanvas.publicHeaderImage.getHeight();
        this.textX = 30;
    }

    /**
     * Draws rows starting at contentTop and records selectedTop and selectedHeight, which the
     * scroll step below uses.
     */
    public final void paint(Graphics graphics)
    {
        // Clip and fill cover the space from viewTop down to the bottom bar, so rows scrolled
        // above viewTop cannot paint over the header.
        graphics.setClip(0, OptionsMenu.viewTop, MainCanvas.screenWidth, MainCanvas.screenHeight - OptionsMenu.viewTop - OptionsMenu.subBarHeight);
        graphics.setColor(Theme.whiteColor);
        graphics.fillRect(0, OptionsMenu.viewTop, MainCanvas.screenWidth, MainCanvas.screenHeight - OptionsMenu.viewTop - OptionsMenu.subBarHeight);
        int y = OptionsMenu.contentTop;
        // Row 0 is the profile and rows 1 to itemCount are friends; each paintItem call returns
        // the y where the next row starts.
        for (int row = 0; row < this.itemCount + 1; row++) {
            if (row == this.menu.selected) {
                this.selectedTop = y;
            }
            y = this.paintItem(graphics, row, row == this.menu.selected, this.textX, y, false);
            if (row == this.menu.selected) {
                this.selectedHeight = y - this.selectedTop;
            }
        }
        // The more row follows the last friend and is selected when selected equals itemCount+1.
        if (hasMore) {
            y = this.paintMoreButton(graphics, this.textX, y, this.menu.selected == this.itemCount + 1);
        }
        int bottom = MainCanvas.screenHeight - OptionsMenu.subBarHeight;
        // Scrolling runs only while content is moved up or runs past the bottom; when it fits,
        // scrollSpeed is left untouched.
        if (OptionsMenu.contentTop < OptionsMenu.viewTop || y > bottom) {
            // Scroll so the selected row moves toward the middle, speeding up gradually.
            int center = (MainCanvas.screenHeight - this.selectedHeight) / 2;
            // When the content ends above the bottom, it slides down to close the gap, but no
            // further than back to viewTop; a gap of 30 with 12 hidden moves it down by 12.
            if (y < bottom) {
                int gap = bottom - y;
                int hidden = OptionsMenu.viewTop - OptionsMenu.contentTop;
                OptionsMenu.contentTop += Math.min(gap, hidden);
            } else if (this.selectedTop > center && y > bottom) {
                int overflow = y - bottom;
                int distance = this.selectedTop - center;
                // The step is read before the increase, so the moves run 20, 30, 40; once
                // scrollSpeed reaches 50, the whole remaining distance is applied.
                int step = OptionsMenu.scrollSpeed;
                if (OptionsMenu.scrollSpeed < 50) {
                    OptionsMenu.scrollSpeed += 10;
                }
                int min = Math.min(overflow, distance);
                if (OptionsMenu.scrollSpeed >= 50) {
                    OptionsMenu.contentTop -= min;
                } else {
                    OptionsMenu.contentTop -= Math.min(min, step);
                }
            } else if (this.selectedTop < center && OptionsMenu.contentTop < OptionsMenu.viewTop) {
                int hidden = OptionsMenu.viewTop - OptionsMenu.contentTop;
                int distance = center - this.selectedTop;
                int step = OptionsMenu.scrollSpeed;
                if (OptionsMenu.scrollSpeed < 50) {
                    OptionsMenu.scrollSpeed += 10;
                }
                int min = Math.min(hidden, distance);
                if (OptionsMenu.scrollSpeed >= 50) {
                    OptionsMenu.contentTop += min;
                } else {
                    OptionsMenu.contentTop += Math.min(min, step);
                }
            } else {
                // With nothing to adjust, the speed drops back to 20, so the next scroll starts
                // slowly again.
                OptionsMenu.scrollSpeed = 20;
            }
            // Gets content top, view top, visible bottom and content end, so the bar can reflect
            // how much is hidden.
            OptionsMenu.paintScrollbar(graphics, OptionsMenu.contentTop, OptionsMenu.viewTop, bottom, y);
        }
        // Clip is reset to the full screen so the tab bar drawn next is not cut by the content
        // clip.
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        OptionsMenu.paintTabBar(graphics);
    }

    /**
     * Returns the y just below the row; measureOnly skips the drawing guarded by it but runs the
     * same y arithmetic. Friend data is read at index row - 1.
     */
    private int paintItem(Graphics graphics, int row, boolean selected, int x, int y, boolean measureOnly)
    {
        int top = y;
        Font textFont = Theme.defaultFont;
        // Kind 4 is the profile slot and kind 5 is a friend slot, as load builds them; any other
        // kind returns y unchanged.
        switch (this.menu.items[row].kind) {
            case 4: {
                if (!measureOnly) {
                    graphics.setColor(14805746);
                    graphics.fillRect(0, y, MainCanvas.screenWidth, 73);
                }
                y += 10;
                // The -45 to 300 window skips pieces whose y lies well outside the screen, while y
                // keeps advancing so later rows stay placed correctly.
                if (!measureOnly && y >= -45 && y <= 300) {
                    graphics.drawImage(MainCanvas.faceImage, MainCanvas.leftMargin - 3, y, 0);
                }
                if (!measureOnly && y >= -45 && y <= 300) {
                    if (MainCanvas.ownAvatar != null) {
                        graphics.drawImage(MainCanvas.ownAvatar, MainCanvas.leftMargin, y + 3, 0);
                    } else {
                        graphics.drawImage(MainCanvas.face2Image, MainCanvas.leftMargin, y + 3, 0);
                    }
                    graphics.setFont(Theme.boldFont);
                    MiscUtil.applyColor(graphics, Theme.backColor);
                    titleLabel.setPosition(70, y);
                    titleLabel.paint(graphics);
                }
                // The status line starts one bold line plus 2 px below the name.
                int lineY = y + (Theme.boldFont.getHeight() + 2);
                if (!measureOnly && lineY >= -45 && lineY <= 300) {
                    if (!selected) {
                        graphics.drawImage(MainCanvas.statusInputImage, 70, lineY, 0);
                    } else {
                        graphics.drawImage(MainCanvas.textStatusActiveImage, 70, lineY, 0);
                    }
                    graphics.setFont(Theme.defaultFont);
                    graphics.setColor(Theme.blackColor);
                }
                lineY += 7;
                if (!measureOnly && lineY >= -45 && lineY <= 300) {
                    infoLabel.setPosition(77, lineY + 4);
                    infoLabel.paint(graphics);
                }
                // The profile row ends one line of font below the status label, plus 22 px of
                // padding.
                y = lineY + this.font.getHeight();
                y += 22;
                break;
            }
            case 5: {
                (this.names[row - 1] + this.bodies[row - 1]).length();
                y += 7;
                // entryBottom predicts the row's bottom before any text is drawn, so the selection
                // bar can be painted first and sit under the text.
                int entryBottom = y + Theme.defaultFontHeight + this.firstLineLabels[row - 1].contentSize;
                if (this.iconIndex[row - 1] != 0) {
                    entryBottom += this.bodyLabels[row - 1].getVisibleHeight();
                }
                entryBottom += 7;
                if (!measureOnly && entryBottom >= -45 && entryBottom <= 300 && selected) {
                    // When a thumbnail is present, the bar stretches over it plus its 4 px
                    // gap.
                    int barHeight = entryBottom - top;
                    if (this.thumbnails[row - 1] != null) {
                        barHeight += this.thumbnails[row - 1].getHeight() + 4;
                    }
                    OptionsMenu.paintCenteredBar(graphics, 0, top, barHeight);
                }
                // lineY restarts at the row top plus 7, the same start y used for the prediction.
                int lineY = top;
                lineY += 7;
                if (!measureOnly && lineY >= -45 && lineY <= 300) {
                    // The icon comes from menuIcons by the slot's iconIndex, so the table in
                    // typeTable decides the picture.
                    graphics.drawImage(MainCanvas.menuIcons[this.iconIndex[row - 1]], MainCanvas.leftMargin, lineY, 0);
                    graphics.setColor(this.textColor);
                    graphics.setFont(textFont);
                    (this.names[row - 1] + this.bodies[row - 1]).length();
                    int textX = x;
                    graphics.setColor(Theme.accentColor);
                    graphics.drawString(this.names[row - 1], textX, lineY, 0);
                    // The first line is dimmed unless its row is selected; the body panel gets the
                    // same treatment below.
                    this.firstLineLabels[row - 1].color = Theme.dimColor;
                    if (selected) {
                        this.firstLineLabels[row - 1].color = 0;
                    }
                    this.firstLineLabels[row - 1].setPosition(textX, lineY);
                    this.firstLineLabels[row - 1].paint(graphics);
                    if (this.iconIndex[row - 1] != 0) {
                        if (selected) {
                            this.bodyLabels[row - 1].color = 0;
                        } else {
                            this.bodyLabels[row - 1].color = Theme.dimColor;
                        }
                        // The body panel starts right under the first-line panel, offset by its
                        // contentSize.
                        this.bodyLabels[row - 1].setPosition(textX, lineY + this.firstLineLabels[row - 1].contentSize);
                        this.bodyLabels[row - 1].paint(graphics);
                    }
                }
                // nextY uses the same height sum as entryBottom, so the bar and the drawn text
                // agree.
                int nextY = lineY + this.firstLineLabels[row - 1].contentSize;
                if (this.iconIndex[row - 1] != 0) {
                    nextY += this.bodyLabels[row - 1].getVisibleHeight();
                }
                // With a thumbnail, the link text strings[42] plus ">>" is drawn with anchor 24
                // (TOP|RIGHT), 20 px from the right edge, and a 1 px underline is drawn at the
                // image's bottom.
                if (this.thumbnails[row - 1] != null) {
                    int height = this.thumbnails[row - 1].getHeight();
                    graphics.drawImage(this.thumbnails[row - 1], x, nextY, 0);
                    String moreText = new StringBuffer(String.valueOf(MainCanvas.strings[42])).append(">>").toString();
                    int moreWidth = Theme.defaultFont.stringWidth(moreText);
                    graphics.setColor(Theme.accentColor);
                    graphics.setFont(Theme.defaultFont);
                    graphics.drawString(moreText, MainCanvas.screenWidth - 20, nextY + height - Theme.defaultFontHeight + 2, 24);
                    graphics.fillRect(MainCanvas.screenWidth - 20 - moreWidth, nextY + height, moreWidth, 1);
                    // The 4 px gap matches the extra added to the selection bar height.
                    nextY += height + 4;
                }
                if (!measureOnly && nextY >= -45 && nextY <= 300) {
                    MiscUtil.applyColor(graphics, Theme.grayColor);
                    graphics.setFont(Theme.defaultFont);
                    graphics.drawString(this.timeTexts[row - 1], x, nextY, 0);
                }
                // The row ends one font line below the time text plus 7 px, and a divider is drawn
                // at that y.
                y = nextY + Theme.defaultFontHeight;
                y += 7;
                MiscUtil.drawDivider(graphics, y);
                break;
            }
            default:
                break;
        }
        return y;
    }

    /**
     * Collects text box output left in KxMIDlet.textBoxText. On the profile row the status label
     * is updated, and only a confirmed entry queues request 34; on a friend row only a confirmed
     * entry is kept, as a pending comment for request 40. In both cases the text is set to null so
     * it is handled once.
     */
    public final void update() {
        // The bounds check matters because selected equals items.length on the more row.
        if (this.menu.selected < this.menu.items.length && this.menu.items[this.menu.selected].kind == 4) {
            if (KxMIDlet.textBoxText != null) {
                // inputText keeps the raw text, while the label gets the normalized form.
                KxMIDlet.inputText = KxMIDlet.textBoxText;
                String text = TextUtils.normalizeText(KxMIDlet.textBoxText, true);
                this.infoLabel.setText(text);
                KxMIDlet.textBoxText = null;
                if (KxMIDlet.textBoxConfirmed) {
                    KxMIDlet.textBoxConfirmed = false;
                    KxMIDlet.actionHandler.request(34, 10, 100);
                }
            }
        } else if (KxMIDlet.textBoxText != null) {
            if (KxMIDlet.textBoxConfirmed) {
                KxMIDlet.textBoxConfirmed = false;
                KxMIDlet.inputText = KxMIDlet.textBoxText;
                this.pendingContent = TextUtils.normalizeText(KxMIDlet.textBoxText, false);
                this.pendingUser = this.uids[this.menu.selected - 1];
                this.pendingItemId = this.itemIds[this.menu.selected - 1];
                this.pendingType = this.typeCodes[this.menu.selected - 1];
                KxMIDlet.actionHandler.request(40, 10, 100);
            }
            KxMIDlet.textBoxText = null;
        }
        this.updateSoftKeys();
    }

    /**
     * The middle soft key shows 135 on the more row, 123 on the profile, 46 for a row with a
     * news item id, and 135 otherwise. It is left unchanged while OptionsMenu.open is set.
     */
    private void updateSoftKeys() {
        if (OptionsMenu.open) return;
        // The left and right soft keys are fixed; only the middle key depends on the selected row.
        KxMIDlet.mainScreen.softKeys[0] = 131;
        KxMIDlet.mainScreen.softKeys[2] = 130;
        if (hasMore && this.menu.selected == this.menu.items.length) {
            KxMIDlet.mainScreen.softKeys[1] = 135;
            return;
        }
        if (this.menu.selected == 0) {
            KxMIDlet.mainScreen.softKeys[1] = 123;
            return;
        }
        if (this.itemIds[this.menu.selected - 1] != null) {
            KxMIDlet.mainScreen.softKeys[1] = 46;
            return;
        }
        KxMIDlet.mainScreen.softKeys[1] = 135;
    }

    /**
     * With hasMore, keys 0 and 2 treat the more row as sitting between the last friend and the
     * profile. Key 0 from the profile goes to the more row, and from there to the last friend. Key
     * 2 goes from the last friend to the more row, and from there back to the profile.
     */
    public final void onCommand(int key)
    {
        switch (key) {
            case 0:
                if (hasMore && this.menu.selected == 0) {
                    this.menu.selected = this.menu.items.length;
                } else if (hasMore && this.menu.selected == this.menu.items.length) {
                    this.menu.selected = this.menu.items.length - 1;
                } else {
                    this.menu.moveSelection(key);
                }
                // After every move, only the selected friend's body panel scrolls and all the
                // others stop.
                if (this.menu.items != null) {
                    for (int k = 1; k < this.menu.items.length; k++) {
                        if (this.menu.selected == k) {
                            this.bodyLabels[k - 1].setScrolling(true);
                        } else {
                            this.bodyLabels[k - 1].setScrolling(false);
                        }
                    }
                    return;
                }
                break;
            case 1:
                // Without a message screen, request 6 is queued instead of switching to screen 5.
                if (KxMIDlet.mainScreen.messageScreen == null) {
                    KxMIDlet.actionHandler.request(6, 1, 10);
                    return;
                }
                KxMIDlet.mainScreen.changeScreen(5);
                break;
            case 2:
                if (hasMore && this.menu.selected == this.menu.items.length) {
                    this.menu.selected = 0;
                } else if (hasMore && this.menu.selected == this.menu.items.length - 1) {
                    this.menu.selected = this.menu.items.length;
                } else {
                    this.menu.moveSelection(key);
                }
                if (this.menu.items != null) {
                    for (int k = 1; k < this.menu.items.length; k++) {
                        if (this.menu.selected == k) {
                            this.bodyLabels[k - 1].setScrolling(true);
                        } else {
                            this.bodyLabels[k - 1].setScrolling(false);
                        }
                    }
                    return;
                }
                break;
            case 3:
                // Switches to screen 6 and sets the tab bar to match.
                KxMIDlet.mainScreen.changeScreen(6);
                OptionsMenu.setTab(0, 2);
                return;
            // The more row opens the user's home page, and the profile row opens the status text
            // box. A friend row with an item id asks for a comment; otherwise it opens a page
            // chosen by icon index, and other indexes do nothing.
            case 4:
                // The more row's index is items.length, checked first because no slot exists
                // there.
                if (this.menu.selected == this.menu.items.length) {
                    KxMIDlet.instance.openUrl(new StringBuffer("http://wap.kaixin001.com/home/?uid=").append(MainCanvas.uid).append("&verify=")
                            .append(MainCanvas.wapVerify).toString());
                    return;
                }
                switch (this.menu.items[this.menu.selected].kind) {
                    case 4:
                        // selected still points at the profile afterwards, so update sends the
                        // entered text down the status path.
                        KxMIDlet.instance.showTextBox(39, "", KxMIDlet.submitCommand, 127, TextField.ANY, KxMIDlet.mainScreen);
                        return;
                    case 5:
                        if (this.itemIds[this.menu.selected - 1] != null) {
                            // The comment text is picked up later by update, which copies this
                            // row's uid, item id and type code into the pending fields.
                            KxMIDlet.instance.showTextBox(46, "", KxMIDlet.submitCommand, 127, TextField.ANY, KxMIDlet.mainScreen);
                            return;
                        }
                        // Rows without an item id open a page picked by icon; each link carries a
                        // verify value from MiscUtil.friendVerifyFor for the row's uid.
                        switch (this.iconIndex[this.menu.selected - 1]) {
                            case 0:
                                KxMIDlet.instance.openUrl(new StringBuffer("http://wap.kaixin001.com/photo/albumlist.php?verify=")
                                        .append(MiscUtil.friendVerifyFor(MainCanvas.wapVerify, this.uids[this.menu.selected - 1])).toString());
                                return;
                            case 1:
                                KxMIDlet.instance.openUrl(new StringBuffer("http://wap.kaixin001.com/diary/list.php?verify=")
                                        .append(MiscUtil.friendVerifyFor(MainCanvas.wapVerify, this.uids[this.menu.selected - 1])).toString());
                                return;
                            case 2:
                                KxMIDlet.instance.openUrl(new StringBuffer("http://wap.kaixin001.com/record/list.php?verify=")
                                        .append(MiscUtil.friendVerifyFor(MainCanvas.wapVerify, this.uids[this.menu.selected - 1])).toString());
                                return;
                            case 3:
                                KxMIDlet.instance.openUrl(new StringBuffer("http://wap.kaixin001.com/home/?uid=").append(this.uids[this.menu.selected - 1])
                                        .append("&verify=").append(MiscUtil.friendVerifyFor(MainCanvas.wapVerify, this.uids[this.menu.selected - 1])).toString());
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 7:
                // Opens the options page only when the menu is closed; when it is already open the
                // key does nothing here.
                if (!OptionsMenu.open) {
                    OptionsMenu.enterPage(0);
                    return;
                }
                break;
            case 8:
                // Under MIDP, a null current displayable asks for the application to be moved to
                // the background.
                KxMIDlet.instance.display.setCurrent(null);
                return;
            default:
                break;
        }
    }

    /**
     * Draws the more row starting 20 px below y, records selectedTop when the row is selected, and
     * returns the y below the row and its divider. For example, y 200 with a 14 px font gives text
     * at 225 and a return value of 225 + 16 + 20 = 261.
     */
    private int paintMoreButton(Graphics graphics, int x, int y, boolean selected)
    {
        Font textFont = Theme.defaultFont;
        y += 20;
        graphics.setFont(textFont);
        String label = MainCanvas.strings[72];
        int lineHeight = textFont.getHeight() + 2;
        // Pieces are drawn only while their y is below 300, matching the window paintItem uses.
        if (!selected && y < 300)
        {
            graphics.drawImage(MainCanvas.moreImage, MainCanvas.leftMargin, y + 2, 0);
        }
        int textY;
        if (selected)
        {
            if (y < 300)
            {
                graphics.drawImage(MainCanvas.moreActiveImage, MainCanvas.leftMargin, y + 2, 0);
            }
            this.selectedTop = y;
            if ((textY = y + 5) < 300)
            {
                // The active image and text colour are used when the row is selected, and the
                // plain image and dimColor otherwise.
                graphics.setColor(Theme.backColor);
            }
            if (textY < 300)
            {
                graphics.drawString(label, x, textY, 20);
            }
        } else
        {
            if (y < 300)
            {
                graphics.setColor(Theme.dimColor);
            }
            if ((textY = y + 5) < 300)
            {
                graphics.drawString(label, x, textY, 20);
            }
        }
        int bottom = textY + lineHeight;
        bottom += 20;
        MiscUtil.drawDivider(graphics, bottom);
        return bottom;
    }
}
