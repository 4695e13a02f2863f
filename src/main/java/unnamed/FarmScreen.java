package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

public final class FarmScreen extends FarmMenuScreen
{   
    /**
     * This is null for the own farm, or the friendUid of the entry chosen in the list. loadFarmData
     * picks mode 0 or mode 2 from it.
     */
    public static String selectedFriendUid = null;
    public static String previousFriendUid = null;
    public Book ownRanch;
    public Book currentRanch;
    public FriendList ranchFriendList;    
    public int iconX = 12;
    /**
     * This copies iconX once at construction. Later changes to iconX do not move nameX.
     */
    public int nameX = iconX;
    
    /* Construction */
    public final void initScreen()
    {
        // Both start at the top bar height, so no scrollbar is drawn until the view scrolls or the
        // content overflows.
        OptionsMenu.contentTop = OptionsMenu.viewTop = MainCanvas.publicHeaderImage.getHeight();        
        // A null selectedFriendUid makes the next loadFarmData load the own farm in mode 0.
        selectedFriendUid = null;
        
        KxMIDlet.actionHandler.request(46, 1, 10);  
        
        new OptionsMenu(null, null, null, new int[] {131, 124, 130});
    }
    
    /* Sub-modes: 0 = own farm, 1 = friend list, 2 = the chosen friend's farm */
    public final void setMode(int newMode)
    {
        int temp;
        
        switch (newMode) 
        {
            case 0:
                title = MainCanvas.strings[83];
                // The extra item is the footer row in mode 0 and the title row in mode 2. It is
                // always the last index.
                itemCount = currentRanch.products.size() + 
                        currentRanch.animals.size() + 1;
                // The restore must come before savedIndex is cleared. Clearing happens only when
                // switching from another mode.
                selectedIndex = savedIndex;
                // savedIndex may hold a row of the list or of another farm, past this farm's rows.
                if (selectedIndex >= itemCount) selectedIndex = itemCount - 1;
                if (mode != newMode) savedIndex = 0;
                break;
            case 1:
                // The extra item is the back row drawn by paintTitleRow. With an empty list
                // itemCount is 1, so index 0 is that row.
                itemCount = ranchFriendList.items.size() + 1;
                // Swapping keeps both cursors. Coming back from mode 2 restores the list position
                // saved there, and the farm position goes into savedIndex.
                temp = savedIndex;
                savedIndex = selectedIndex;
                selectedIndex = temp;
                break;
            case 2:
                itemCount = currentRanch.products.size() + 
                        currentRanch.animals.size() + 1;               
                if (mode != newMode)
                    savedIndex = selectedIndex;
                selectedIndex = 0;
                break;
        }
        
        mode = newMode;
    }
    
    /* Display */
    public final void paint(Graphics g)
    {
        switch (mode)
        {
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

        if (active) paintAnimation(g);
    }
    
    /* Commands interface: 0 = up, 2 = down, 4 = select, 8 = left soft key */
    public final void handleKey(int key)
    {
        int l;
        
        if (active)
        {
            super.handleKey(key);
            return;
        }
        
        switch (key)
        {
            case 2:
                // Down wraps from the last row to 0, and up wraps from 0 to the last row.
                if (++selectedIndex >= itemCount) 
                    selectedIndex = 0;
                break;
            case 0:
                if (--selectedIndex < 0) 
                    selectedIndex = itemCount - 1;
                break;
                
            case 4:
                switch (mode)
                {
                    case 0:
                    {
                        if (selectedIndex == itemCount - 1)
                        {
                            KxMIDlet.actionHandler.request(44, 1, 10);                           
                            break;
                        }
                        // Rows 0 to products.size()-1 are products, and the animals follow them.
                        // With 3 products, selectedIndex 4 maps to animal 1.
                        if (selectedIndex < 
                                (l = currentRanch.products.size()))
                        {
                            KxMIDlet.actionHandler.request(48, 1, 10);
                            break;                            
                        }                        
                        l = selectedIndex - l;                 
                        AnimalEntry animal = (AnimalEntry)currentRanch.animals.elementAt(l);
                        
                        if (animal.status == 2)
                        {
                            KxMIDlet.actionHandler.request(48, 1, 10);
                        }
                        else                            
                        {
                            if (animal.byProduct == 2)
                            {                              
                                KxMIDlet.actionHandler.request(49, 1, 10);
                                break;
                            }
                            
                            // growTime was already moved 300 back in loadFarmData, so the event
                            // falls that much before the stored time.
                            Calendar time = MiscUtil.toCalendar(
                                                animal.growTime);    
                            
                            String desc = new StringBuffer(
                                    String.valueOf(currentRanch.name))
                                    .append("的花园牧场中的")
                                    .append(animal.label)
                                    .append("可以生产啦！")
                                    .toString();

                            /* Pad the description with one space per animal index */
                            if (l > 0)
                                for (int p = 0; p < l; p++)
                                    desc = new StringBuffer(desc).append(" ")
                                    .toString();

                            if (KxMIDlet.instance.addCalendarEvent(time, desc, false))
                                KxMIDlet.mainScreen.showMessageDialog(
                                        MainCanvas.strings[62]);
                            else
                                KxMIDlet.mainScreen.showMessageDialog(
                                        MainCanvas.strings[63]);
                        }
                        break;
                    }
                    case 1:
                        // The last row leaves the list in the same way initScreen starts: no
                        // selected friend and action 46.
                        if (selectedIndex == itemCount - 1)
                        {
                            selectedFriendUid = null;
                            KxMIDlet.actionHandler.request(46, 1, 10);
                            break;
                        }
                        if (itemCount > 0)
                        {
                            ImageEntry friend = (ImageEntry)ranchFriendList.items.elementAt(selectedIndex);
                            selectedFriendUid = friend.friendUid;
                            title = new StringBuffer(String.valueOf(friend.friendName)).append("的牧场").toString();
                            KxMIDlet.actionHandler.request(46, 1, 10);
                        }
                        break;                    
                    case 2:
                        if (selectedIndex == itemCount - 1)
                        {
                            selectedFriendUid = null;
                            KxMIDlet.actionHandler.request(46, 1, 10);
                            break;
                        }
                        if (itemCount > 0)
                        {
                            if (selectedIndex < 
                                (l = currentRanch.products.size()))
                            {
                                KxMIDlet.actionHandler.request(48, 1, 10);
                                break;
                            }
                            l = selectedIndex - l;
                            AnimalEntry animal = (AnimalEntry)currentRanch.animals.elementAt(l);
                            System.out.println("crop.status:" + animal.status+",crop.bproduct:" + animal.byProduct+",crop.growdesc:"+animal.description);
                            if (animal.status == 2)
                            {
                                KxMIDlet.actionHandler.request(48, 1, 10);
                            }
                            else 
                            {
                                if (animal.byProduct == 2)
                                {                              
                                    KxMIDlet.actionHandler.request(49, 1, 10);
                                    break;
                                }
                                
                                Calendar time = MiscUtil.toCalendar(
                                                    animal.growTime);    
                                    
                                String desc = new StringBuffer(
                                        String.valueOf(currentRanch.name))
                                        .append("的花园牧场中的")
                                        .append(animal.label)
                                        .append("可以生产/收获啦！")
                                        .toString();
                                
                                /* Pad the description with one space per animal index */
                                if (l > 0)
                                    for (int p = 0; p < l; p++)
                                        desc = new StringBuffer(desc).append(" ")
                                        .toString();
                                
                                if (KxMIDlet.instance.addCalendarEvent(time, desc, false))
                                    KxMIDlet.mainScreen.showMessageDialog(
                                        MainCanvas.strings[62]);
                                else
                                    KxMIDlet.mainScreen.showMessageDialog(
                                        MainCanvas.strings[63]); 
                            }
                        }
                        break;   
                }
                break;
                
            // The left soft key steps back one level: friend's farm to list, list to own farm, own
            // farm closes the sub screen.
            case 8:
                switch (mode)
                {
                    case 0:
                        MainScreen.showingSubScreen = false;
                        break;
                    case 1:
                        currentRanch = ownRanch;
                        previousFriendUid = null;
                        setMode(0);
                        // This overrides the index restored by setMode(0), so the cursor lands on
                        // the footer row after leaving the list.
                        selectedIndex = itemCount - 1;
                        KxMIDlet.mainScreen.softKeys[1] = 125;
                        break;
                    case 2:
                        setMode(1);
                        break;
                }
                break;

        }
    }
    
    public final void onClose()
    {
        updateSoftKeys();
    }
    
    /* Manage the softkeys */
    public final void updateSoftKeys()
    {
        // Soft keys stay as they are while busy or while a dialog owns them.
        if (OptionsMenu.open || active) return;     
                    
        int start, end;
        AnimalEntry animal;
        
        KxMIDlet.mainScreen.softKeys[0] = 131;
        KxMIDlet.mainScreen.softKeys[1] = 125;
        KxMIDlet.mainScreen.softKeys[2] = 130;
        
        // The middle key follows the same row split that select uses in handleKey: product rows,
        // animal rows by status and byProduct, and the last row.
        if (mode == 0 || mode == 2)
        {          
            start = currentRanch.products.size();
            end = start + currentRanch.animals.size();
            
            // A selectedIndex at or past end is the footer or title row.
            if (selectedIndex >= start)
            {
                if (selectedIndex < end)
                {
                    animal = (AnimalEntry)currentRanch.animals.elementAt(
                            selectedIndex - start);
                    if (animal.status == 2) 
                        KxMIDlet.mainScreen.softKeys[1] = 137;
                    else
                        if (animal.byProduct != 2) 
                            KxMIDlet.mainScreen.softKeys[1] = 140; 
                        else
                            KxMIDlet.mainScreen.softKeys[1] = 139; 
                }
                else
                    KxMIDlet.mainScreen.softKeys[1] = 125;
            }
            else 
            {
                if (mode == 0)
                    KxMIDlet.mainScreen.softKeys[1] = 137; 
                if (mode == 2)         
                    KxMIDlet.mainScreen.softKeys[1] = 138; 
            }
        }
        else
            KxMIDlet.mainScreen.softKeys[1] = 125;
    }
    
    /* Display the friend list */
    public final void paintList(Graphics g)
    {
        int y = OptionsMenu.contentTop + 8; 
        int l = ranchFriendList.items.size();        
        
        g.setFont(Theme.defaultFont);                
        if (l > 0)
            for (int j = 0; j < l; ++ j)           
                y = paintCatalogRow(g, j, j == selectedIndex, y);         
        else
            PopupScreen.drawWrappedText(g, 98);
            
        y = paintTitleRow(g, itemCount - 1 == selectedIndex, y);
        
        updateScroll(y);
        paintBottomLine(g, y);       
    }
    
    /* Display the ranch */
    public final void paintFarm(Graphics g)
    {
        int y = OptionsMenu.contentTop + 8;
        int l, k;                   
        
        // The header block takes 65 px. Mode 0 shows the own avatar, and the other modes show the
        // owner's avatar, each falling back to face2Image.
        g.drawImage(MainCanvas.faceImage, iconX, y, 0);
        if (mode == 0) 
        {
            if (MainCanvas.ownAvatar != null)
                g.drawImage(MainCanvas.ownAvatar, iconX + 3, y + 3, 0);
            else
                g.drawImage(MainCanvas.face2Image, iconX + 3, y + 3, 0);
        }
        else
        {
            if (currentRanch.avatar != null)
                g.drawImage(currentRanch.avatar, iconX + 3, y + 3, 0);
            else
                g.drawImage(MainCanvas.face2Image, iconX + 3, y + 3, 0);
        }
        
        g.setFont(Theme.boldFont);
        g.setColor(Theme.shadowColor);
        g.drawString(title, iconX + 70, y + 3, 0);
        g.drawImage(MainCanvas.lineInButtonsImage, iconX + 70, 
                y + 3 + Theme.boldFontHeight + 5, 0);      
        
        y += 65;

        if ((l = currentRanch.products.size()) > 0)
        {
            g.setFont(Theme.defaultFont);
            for (int j = 0; j < l; ++ j)
            {                
                y = paintProduct(g, j, j == selectedIndex, y); 
            }
        }
        
        if ((k = currentRanch.animals.size()) > 0)
        {
            g.setFont(Theme.defaultFont);
            // j is the global row index, so animal rows compare against selectedIndex after the
            // product rows.
            for (int j = l; j < k + l; ++ j)
                y = paintAnimalRow(g, j - l, j == selectedIndex, y); 
        }
        
        // Message 96 is shown for an empty own farm and 97 for a friend's empty farm. The last row
        // is still drawn below it.
        if (l == 0 && k == 0)           
        {
            l = 96;
            
            if (mode == 2)
                l = 97;
            PopupScreen.drawWrappedText(g, l);
        }
        
        if (mode == 0)
            y = paintFooterRow(g, itemCount - 1 == selectedIndex, y);
        else
            y = paintTitleRow(g, itemCount - 1 == selectedIndex, y);
        
        updateScroll(y);
        paintBottomLine(g, y);
    }

    public final int paintCatalogRow(Graphics g, int rowIndex, boolean highlighted, int y)
    {
        int margin = 12;
        int rightMargin = MainCanvas.screenWidth - margin;
        int textOffset, iconOffset;
        ImageEntry friend;        
        boolean mature, hasProducts;
        
        int top = y;        
        
        if (highlighted)
        {
            // The bar uses selectedTop and selectedHeight from the previous paint, since this
            // row's height is known only after it is drawn. It is painted first so the row's text
            // lies on top of it. The values are refreshed at the end for the next frame.
            OptionsMenu.paintCenteredBar(g, 0, selectedTop, selectedHeight);
        }
        
        // This centres the font vertically in the row. With rowHeight 36 and font height 16 the
        // offset is 10.
        textOffset = (rowHeight - Theme.defaultFontHeight) >> 1;
        friend = (ImageEntry)ranchFriendList.items.elementAt(rowIndex);  
        iconOffset = (rowHeight - MainCanvas.faceSmall2Image.getHeight()) / 2;
        
        g.drawImage(MainCanvas.faceSmall2Image, iconX - 2, y + iconOffset, 0);
        
        if (friend.image != null)
        {
            g.drawImage(friend.image, iconX, y + iconOffset + 2, 0);   
        }
        g.setColor(Theme.accentColor);
        g.drawString(friend.friendName, iconX + 30, y + textOffset, 0);
        g.setColor(Theme.errorColor);        

        // Label 90 needs both mature 1 and a non-empty matureTime. A matureTime alone gives 91, and
        // none gives 89.
        mature = (friend.mature == 1);
        hasProducts = (friend.matureTime != null && !friend.matureTime.equals(""));
        
        if (mature && hasProducts)
        {
            MiscUtil.drawLabel(g, 90, rightMargin, 
                    y + textOffset, Graphics.RIGHT | Graphics.TOP);  
        }
        else if (!mature && hasProducts)
            MiscUtil.drawLabel(g, 91, rightMargin, 
                    y + textOffset, Graphics.RIGHT | Graphics.TOP); 
        else
            MiscUtil.drawLabel(g, 89, rightMargin, 
                    y + textOffset, Graphics.RIGHT | Graphics.TOP); 
        
        y += rowHeight;
        MiscUtil.drawDivider(g, y);          
        
        if (highlighted)
        {
            selectedTop = top;
            selectedHeight = y - top;
        }        
        
        return y;  
    }

    /* Return the y offset of the bottom of the row */
    private int paintAnimalRow(Graphics g, int rowIndex, boolean highlighted, int y)
    {
        int margin = 12, rightMargin = MainCanvas.screenWidth - margin, textOffset, top = y;
        AnimalEntry animal;         
        
        if (highlighted)
        {
            OptionsMenu.paintCenteredBar(g, 0, selectedTop, selectedHeight);
        }

        textOffset = (rowHeight - Theme.defaultFontHeight) >> 1;
        animal = (AnimalEntry)currentRanch.animals.elementAt(rowIndex); 
        MainCanvas.loveImage.getHeight();               
                
        g.setColor(Theme.shadowColor);
        animal.nameBlock.color = Theme.shadowColor;
        animal.nameBlock.setPosition(nameX, y + textOffset);
        animal.nameBlock.paint(g);
        g.setColor(0);
        
        /* Output a single line description for short descriptions */       
        if (animal.descBlock.contentSize < Theme.defaultFontHeight * 2)               
        {
            String text = animal.description;
            // An empty description falls back to growText. An animal with status 2 always shows
            // only that.
            if (text.equals("")) 
                text = animal.growText;
            if (animal.status == 2)
               text = animal.growText;
                
            g.drawString(text, rightMargin, y + textOffset, Graphics.RIGHT | Graphics.TOP);
        }
        else
        {            
            animal.descBlock.setPosition(120, y + textOffset);            
            animal.descBlock.paint(g);  
        }  
     
        // The row grows to the taller block plus padding rather than using rowHeight. A 40-px
        // description with textOffset 7 gives 54.
        y += Math.max(animal.descBlock.contentSize + textOffset * 2, animal.nameBlock.contentSize + textOffset * 2);
        
        MiscUtil.drawDivider(g, y);     
        
        if (highlighted)
        {
            selectedTop = top;
            selectedHeight = y - top;
        }
        
        return y;
    }

    private int paintProduct(Graphics g, int rowIndex, boolean highlighted, int y)
    {
        int margin = 12;
        int rightMargin = MainCanvas.screenWidth - margin;
        int textOffset, top = y;      
        PageInfo product;
        
        if (highlighted)
        {
            OptionsMenu.paintCenteredBar(g, 0, selectedTop, selectedHeight);
        } 
        
        textOffset = (rowHeight - Theme.defaultFontHeight) >> 1;        

        product = (PageInfo)currentRanch.products.elementAt(rowIndex);        
        
        MainCanvas.loveImage.getHeight();
               
        g.setColor(Theme.shadowColor);
        g.drawString(product.name, nameX, y + textOffset, 0);              
        
        g.setColor(0);
        
        if (product.stolen == 1)
        {            
            MiscUtil.drawLabel(g, 87, rightMargin, 
                y + textOffset, Graphics.RIGHT | Graphics.TOP);
        }  
        else
        {
            g.drawString(new StringBuffer("数量：").append(product.count).toString(), 
                rightMargin, y + textOffset, Graphics.RIGHT | Graphics.TOP);
        }
        
        y += rowHeight;  
        
        // Only the size of product.descBlock is used here. It is set only in loadFarmData and can be
        // null, and then the row keeps rowHeight.
        if (product.descBlock != null && 
            product.descBlock.contentSize + textOffset * 2 > rowHeight)         
            y = top + Math.max(
                product.descBlock.contentSize + textOffset * 2, rowHeight);                        
        
        MiscUtil.drawDivider(g, y);
        
        if (highlighted)
        {
            selectedTop = top;
            selectedHeight = y - top;
        }
        
        return y;
    }
    
    /* Return the y offset of the bottom of the footer row */
    public final int paintFooterRow(Graphics g, boolean highlighted, int y)
    {
        // The last row is taller than a list row by one font height plus 3.
        int trueHeight = rowHeight + Theme.defaultFontHeight + 3;
        int textOffset, gap = 0;
        int lowest = MainCanvas.screenHeight - OptionsMenu.subBarHeight - trueHeight;
        
        /* Keep the row at the bottom of the screen when the list is short */
        if (y < lowest)
        {
            gap = lowest - y;
            y = lowest;
        }
        
        int top = y;
    
        if (highlighted)
        {
            OptionsMenu.paintCenteredBar(g, 0, selectedTop, selectedHeight);
        }   
        
        textOffset = (trueHeight - Theme.defaultFontHeight) >> 1;
        
        g.drawImage(MainCanvas.friendImage, 60, y + trueHeight / 2, Graphics.LEFT | Graphics.VCENTER);
        
        g.setColor(Theme.shadowColor);
        MiscUtil.drawLabel(g, 84, (MainCanvas.screenWidth >> 1) + 10, y + textOffset, 
                Graphics.HCENTER | Graphics.TOP);       
        y += trueHeight;
                
        MiscUtil.drawDivider(g, y);
        
        if (highlighted)
        {
            selectedTop = top;
            selectedHeight = y - top;
        }
        
        // Returning y without the gap keeps the filler space out of the content height given to
        // updateScroll and paintBottomLine. With screenHeight 320, subBarHeight 40 and trueHeight
        // 50, lowest is 230; a list ending at 150 draws this row at 230 and returns 200.
        return y - gap;
    }
    
    public final int paintTitleRow(Graphics g, boolean highlighted, int y)
    {
        int trueHeight = rowHeight + Theme.defaultFontHeight + 3;
        int textOffset, gap = 0;
        int lowest = MainCanvas.screenHeight - OptionsMenu.subBarHeight - trueHeight;
        
        /* Keep the row at the bottom of the screen when the list is short */
        if (y < lowest)
        {
            gap = lowest - y;
            y = lowest;
        }
        
        int top = y;
    
        if (highlighted)
        {
            OptionsMenu.paintCenteredBar(g, 0, selectedTop, selectedHeight);
        }   
        
        textOffset = (trueHeight - Theme.defaultFontHeight) >> 1;
        g.setColor(Theme.shadowColor);
        // Anchor 17 is HCENTER | TOP, centred on screenWidth / 2.
        g.drawString(MainCanvas.strings[83], (MainCanvas.screenWidth >> 1), y + textOffset, 17);     
        y += trueHeight;
                
        MiscUtil.drawDivider(g, y);
        
        if (highlighted)
        {
            selectedTop = top;
            selectedHeight = y - top;
        }
        
        return y - gap;
    }
    
    /* Paint the scrollbar at the bottom of the screen */
    public final void paintBottomLine(Graphics g, int y)
    {
        int offset = MainCanvas.screenHeight - OptionsMenu.subBarHeight;
        
        // The scrollbar is shown only once the view has scrolled past its top or the content
        // reaches below the sub bar.
        if (OptionsMenu.contentTop < OptionsMenu.viewTop || y > offset)
            OptionsMenu.paintScrollbar(g, OptionsMenu.contentTop,  
                OptionsMenu.viewTop, offset, y);
    }
    
    /* Prepare the friend list */
    public final void prepareCatalog()
    {
        ranchFriendList = KxMIDlet.ranchFriendList;
        int l;
        
        if ((l = ranchFriendList.items.size()) > 0)
        {
            ImageEntry e;
            for (int j = 0; j < l; ++ j)
            {
                e = (ImageEntry)ranchFriendList.items.elementAt(j);
                // Descriptions are shortened in place on the cached list entries, before the list
                // is shown.
                e.friendName = MiscUtil.truncate(e.friendName, 3);
            }
        }
        
        KxMIDlet.actionHandler.request(45, 0, 1);  
                        
        setMode(1);
    }
    
    /* Load the farming data */
    public final void loadFarmData()
    {
        // ownRanch is taken only for the own farm. The left soft key in the list can then return
        // to it after a friend's farm has replaced currentRanch.
        if (selectedFriendUid == null)
            ownRanch = KxMIDlet.ranchDetail;
        
        int j, k;       
        PageInfo product;
        AnimalEntry animal;        
        Book source;
        
        source = KxMIDlet.ranchDetail;
        k = source.animals.size();
        
        // Animals with status 2 are dropped only when a friend's farm is viewed. The own farm keeps
        // them.
        if (selectedFriendUid != null)
        {
            if (k > 0)
            {
                // Walks from the end so that removing an element does not shift entries that are
                // not yet visited.
                for (j = 0; j < k; ++ j)
                {
                    animal = (AnimalEntry)source.animals.elementAt(k - j - 1);                
                    
                    if (animal.status == 2) 
                        source.animals.removeElementAt(k - j - 1);
                }
            }
        }
        
        /* Move the grow time five minutes earlier and build the text blocks */
        AnimalEntry entry;
        
        if (k > 0)
        {
            for (j = 0; j < k; ++ j)
            {
                try{
                entry = (AnimalEntry)source.animals.elementAt(j);
                
                String desc1 = entry.description;
                
                // growTime is rewritten in place, so every call on the same entries moves it
                // another 300 back, e.g. "1000000" becomes "999700". It must parse as a decimal
                // long. If it does not, it is kept as it is, and the text blocks are still built.
                try {
                    entry.growTime = new StringBuffer().append(Long.parseLong(entry.growTime) - 5 * 60).toString();
                } catch (Exception e) {
                }
                
                // The name is prefixed only when it has no "%". Status 2 replaces the whole text
                // with the name.
                if (entry.growText != null && entry.growText.indexOf("%") == -1)
                {
                    desc1  = new StringBuffer(entry.growText).append("，").append(entry.description).toString();
                }
                if (entry.status == 2)
                    desc1 = entry.growText; 
                 
                entry.descBlock = new FaceTextPanel(0, desc1, 
                        0, 0, 108, 200, Theme.defaultFont, Theme.blackColor, 
                            2, 0, 5);
                
                entry.nameBlock = new FaceTextPanel(0, entry.label, 
                            0, 0, 80, 200, Theme.defaultFont, Theme.blackColor, 
                                2, 0, 5);
                
                }catch(Exception ex){
                    }
            }
        }
        
        if ((k = source.products.size()) > 0)
        {
            for (j = 0; j < k; ++ j)
            {
                try{
                product = (PageInfo)source.products.elementAt(j);                
                
                /* Build the text block for the product */          
                product.descBlock = new FaceTextPanel(0, product.description, 
                        0, 0, 108, 200, Theme.defaultFont, Theme.blackColor, 
                            2, 0, 5);
                }catch (Exception ex)
            {
                
            }
            }
        }
      
        currentRanch = null;
        // currentRanch is the same Book as ranchDetail, so the removals above are visible through
        // both.
        currentRanch = source;
        previousFriendUid = selectedFriendUid;
        
        // Action 47 is sent only for a friend's farm, not for the own farm.
        if (selectedFriendUid != null)
            KxMIDlet.actionHandler.request(47, 0, 1);
                
        /* Adjust menu mode */
        if (selectedFriendUid == null)        
            setMode(0);
        else
            setMode(2);
        
        // This is set last, after mode and item count are ready for the first paint.
        MainScreen.showingSubScreen = true;     
    }
    
}
