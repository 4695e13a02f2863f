package unnamed;

import com.sonyericsson.kx.KxMIDlet;

/**
 * Worker thread that runs one request chosen by actionCode, retries most calls, then switches
 * screens in the finally block by outcome. Most branches re-check running before each step, so
 * cancel() stops further retries and UI updates, but it never interrupts a call already in
 * progress.
 */
public final class RequestThread extends Thread
{
	public int actionCode;
	/**
	 * Set true as soon as run() reaches its finally block, whatever the outcome, even for an
	 * unknown actionCode.
	 */
	public boolean finished;
	public boolean running;
	/**
	 * result is the latest server outcome, where 1 means success. total adds up results inside the
	 * sync and list helpers. lastResult keeps the login or refresh outcome after later calls
	 * overwrite result.
	 */
	public int result, total, lastResult;
	
	/**
	 * A new thread is created per request. running starts true, so the request proceeds unless
	 * cancel() is called.
	 */
	public RequestThread(int i)
	{
		actionCode = 0;
		finished = false;
		result = 0;
		total = 0;
		lastResult = 0;
		running = true;
		actionCode = i;
		running = true;
		total = 0;
		// syncDone stays false from here until a code 43 run ends with result 1.
		if (actionCode == 43)
			KxMIDlet.syncDone = false;
	}
	
	/**
	 * Only clears the flag. Loops and UI steps that check running stop at their next test.
	 */
	public final void cancel()
	{
		running = false;
	}
	
	/**
	 * Any exception in a branch is logged by the catch, and the finally block still runs, so
	 * finished is always set.
	 */
	public final void run()
	{
		try
		{
			switch (actionCode)
			{
			    case 0: //登录或注册
			        if (running)
			        {
			            int i = 0; result = 0;
			            // result is reset to 0 first so an earlier success does not skip the loop.
			            // i++<4 allows at most 4 attempts, with i taking 0 to 3.
			            while ((running) && (result != 1) && (i++<4))
			                lastResult = result = KxMIDlet.client.login
			                                       (GameConfig.userName,
			                                        GameConfig.lastUserName, KxMIDlet.accountData);
			        }
			        // syncBaseData() below overwrites result, so lastResult keeps the login
			        // outcome. Here result ends up as the status fetch outcome.
			        if ((running) && (lastResult == 1)) checkUpgrade(); 
			        if ((running) && (lastResult == 1))  syncBaseData();
			        // Passes only if login and the status fetch in syncBaseData() both succeeded.
			        if ((running) && (result == 1))
			        {
			            GameConfig.sessionKey = KxMIDlet.client.sessionKey;
			            GameConfig.pendingUserName = KxMIDlet.client.userName;
			            GameConfig.verifyToken = KxMIDlet.client.inParam;
			            ProgressTracker.reset();
			            SessionReset.clear();
			            KxMIDlet.instance.sendEvent("SESSION");
			        }
			        if ((running) && (lastResult == 1))
			            KxMIDlet.instance.sendEvent("REFRESH");
			        break;
			    case 1: //刷新基本数据
			        lastResult = result = KxMIDlet.client.refresh(KxMIDlet.client.sessionKey, 
			                         KxMIDlet.client.userName, KxMIDlet.accountData);
			        break;
			    case 2: //切换用户
			        if (running)
			        {
			        	// Switching user drops the old status data and, unlike code 0, skips the
			        	// upgrade check and the status sync.
			        	KxMIDlet.statusData = null;
			            int i = 0; result = 0;
			            while ((running) && (result != 1) && (i++<4))
			                result = KxMIDlet.client.login(GameConfig.userName,
			                                           GameConfig.lastUserName, KxMIDlet.accountData);
			        }
			        if ((running) && (result == 1))
			        {
			            GameConfig.sessionKey = KxMIDlet.client.sessionKey;
			            GameConfig.pendingUserName = KxMIDlet.client.userName;
			            GameConfig.verifyToken = KxMIDlet.client.inParam;
			            ProgressTracker.reset();
			            SessionReset.clear();
			            KxMIDlet.instance.sendEvent("SESSION");
			        }
			        if ((running) && (result == 1))
			            KxMIDlet.instance.sendEvent("REFRESH");
			        break;
			    case 3: //刷新基本数据
			        if (running)
			        syncBaseData();
			        break;
			    case 4: //缩放资料图标
			        int iCount1 = 0;
			        // icons is written at the same indices as iconSources, so it must be at least
			        // as long.
			        if (KxMIDlet.screens.profile.iconSources != null)
			            iCount1 = KxMIDlet.screens.profile.iconSources.length;
			        if (iCount1 > 0)
			            for (int i=0; (i<iCount1)&&(running==true); i++)
			                KxMIDlet.screens.profile.icons[i] = 
			                    ImageScaler.scaleImage(KxMIDlet.screens.profile.iconSources[i], 10, 10);
			        break;
			    case 5: //刷新头像
			        // The finally below sends UPDATE_STATUS on every path, including the early
			        // return for an unchanged avatar and a swallowed exception.
			        try
			        {
			        	if(GameConfig.cachedBytes == null)
			        	if (KxMIDlet.screens.profile.shownAvatar != null)
			        	{
			        		ImageScaler.releaseImage(KxMIDlet.screens.profile.shownAvatar,50);
			                KxMIDlet.screens.profile.shownAvatar = null;
			        	}
			        
			        	//如果本地的头像数据已经加载
			        	if (KxMIDlet.screens.profile.shownAvatar != null)
			        	{
			                //如果头像没有变化
			             if (KxMIDlet.screens.profile.shownAvatar.equals(KxMIDlet.screens.profile.avatar))
			            	 {
			            	 //不需要替换
			            	 return;
			            	 }
			            else
			             ImageScaler.releaseImage(KxMIDlet.screens.profile.shownAvatar,50);
			        	}
			        	KxMIDlet.screens.profile.shownAvatar = KxMIDlet.screens.profile.avatar;
			        	GameConfig.cachedImage =  ImageScaler.createThumbnail(KxMIDlet.screens.profile.shownAvatar, 50, 50);
				        
			        }
			        catch(Exception e) {}
			        finally {KxMIDlet.instance.sendEvent("UPDATE_STATUS");}
			        break;
			    case 6: //刷新玩家信息
			        {
			        	// The base status is fetched first only when no profile screen exists yet.
			        	if ((KxMIDlet.screens.profile == null) && (running))
			        		syncBaseData();
			            int i = 0; result = 0;
			            // loadPlayerInfo() stores its outcome in the result field, so the loop
			            // sees it without an assignment.
			            while ((running) && (result != 1) && (i++<4))
			                loadPlayerInfo();
			            if ((running) && (result == 1))
			            {
			            	KxMIDlet.screens.show(5);
			            ScreenNavigator.navigate(0, 1);
			            }
			        }
			        break;
			    case 7: //刷新道具个数
			    {
			    	int i = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	queryItemCount();
			        if ((running) && (result == 1))
			        	KxMIDlet.screens.mainScreen.showItems();
			        if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.openPage(1);
			    }
			        break;
			    case 8: //刷新道具详情
				{
					int i = 0; result = 0;
		            // selected must index an entry of itemDetails, which queryItemCount()
		            // allocates only for a non-empty list.
		            while ((running) && (result != 1) && (i++<4))
			        	loadItemDetail(KxMIDlet.screens.mainScreen.selected);
					if ((running) && (result == 1))
	                KxMIDlet.screens.mainScreen.showItemDetail(KxMIDlet.screens.mainScreen.selected);
	            if ((running) && (result == 1))
	            	KxMIDlet.screens.mainScreen.openPage(11);
				}
			    
			        break;
			    case 9: //刷新背包和道具栏中道具图标
				if (KxMIDlet.screens.mainScreen != null)
					refreshItemIcons();
	            break;
			    case 10: //刷新选择道具栏中道具图标
				if (KxMIDlet.screens.mainScreen != null)
					refreshSlotIcons();
	            break;

			    case 11: //刷新任务
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadMsgList();
		            if ((running) && (result == 1))
			            KxMIDlet.screens.mainScreen.showGardens();
			        if ((running) && (result == 1))
			            KxMIDlet.screens.mainScreen.openPage(4);	
			    }
			        break;

			    case 12: //刷新农作物图标
				if (KxMIDlet.screens.mainScreen != null)
					refreshPlantIcons();
	            break;
			    case 14: //刷新成就项详情
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadPlantDetail(KxMIDlet.screens.mainScreen.selected);
		            if ((running) && (result == 1))
			            KxMIDlet.screens.mainScreen.showGardenDetail(KxMIDlet.screens.mainScreen.selected);
		            if ((running) && (result == 1))
				        KxMIDlet.screens.mainScreen.openPage(14);
			    }
				
			        break;
			    case 15:
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadMailList();
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.showMails();
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.openPage(5);
			    }
			        break;
			    case 16: //刷新游客图标
				if (KxMIDlet.screens.mainScreen != null)
					refreshGuestIcons();
	            break;
			    case 18: //刷新游客详情
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadGuestDetail(KxMIDlet.screens.mainScreen.selected);
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.showGuestDetail(KxMIDlet.screens.mainScreen.selected);
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.openPage(15);
			    }
			    	break;
			    case 19:
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadTaskList();
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.showEntries();
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.openPage(2);	
			    }
			    	break;
			    case 20:
				if (KxMIDlet.screens.mainScreen != null)
					refreshFriendIcons();
	            break;
	            
				case 21:
				if (KxMIDlet.screens.mainScreen != null)
					refreshCropIcons();
				break;
				
				case 22:
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadBgDetail2(KxMIDlet.screens.mainScreen.selected);
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.showEntryDetail(KxMIDlet.screens.mainScreen.selected);
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.openPage(12);	
			    }
			    	break;
			    	
			    case 23:
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadBagList();
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.showBackgrounds();
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.openPage(3);
			    }
			    	break;
			    case 24: //刷新背景图标
				if (KxMIDlet.screens.mainScreen != null)
					refreshBgIcons();
	            break;
	            
	            case 25:
					if (KxMIDlet.screens.mainScreen != null)
						refreshWaterIcons();
		            break;    
			    case 26: //刷新背景详情
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadBgDetail3(KxMIDlet.screens.mainScreen.selected);
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.showBackgroundDetail(KxMIDlet.screens.mainScreen.selected);
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.openPage(13);
			    }
		        
			        break;
			    case 27:
			    {
			    	if ((KxMIDlet.screens.profile == null) && (running))
		        		syncBaseData();
			    	// The later steps call into mainScreen. When it is null, player info is loaded
			    	// and screen 5 shown first.
			    	if (KxMIDlet.screens.mainScreen == null)
			    	{
			            int i = 0; result = 0;
			            while ((running) && (result != 1) && (i++<4))
			                result = loadPlayerInfo();
			            if ((running) && (result == 1))
			            {
			            	KxMIDlet.screens.show(5);
			            ScreenNavigator.navigate(0, 1);
			            }
			    	}
		                
			    	int i = 0; result = 0;
		            // loadShopInfo() and loadProfile() return nothing. They set the result field
		            // that this loop and the later checks test.
		            while ((running) && (result != 1) && (i++<4))
			        	loadShopInfo();
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.showSummary();
		            
		            i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadProfile();
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.showProfile();
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.openPage(6);
			    }
			        break;
			    case 29: //刷新商店
			    {
			    	if (running)
			        	loadShopInfo();
		            if ((running) && (result == 1))
			        KxMIDlet.screens.mainScreen.showSummary();
			    }
			    
			        break;
			    case 30: //刷新生日图标
				if (KxMIDlet.screens.mainScreen != null)
					loadBirthdayIcons();
	            break;
			    case 31: //评论
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        result = KxMIDlet.client.sendMessage(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 
		                                   ActionParams.arg1, ActionParams.arg2, ActionParams.arg3);
			    }
			    	break;
			    case 34: //更新状态
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            {
		            	// When the label holds exactly this literal, an empty status is sent
		            	// instead of the label text.
		            	if (KxMIDlet.screens.profile.infoLabel.text.equals("正在"))
			                result = KxMIDlet.client.updateStatus(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 
			                                           "");
		            	else
		            		result = KxMIDlet.client.updateStatus(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 
				                    KxMIDlet.screens.profile.infoLabel.text);
		            }	         
		            // One status fetch of 1 entry, made whether or not the update succeeded,
		            // refreshes the label from the server.
		            int nRet5 = KxMIDlet.client.fetchStatus(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 1, KxMIDlet.statusData);
		            if (nRet5 == 1)
		            {
		                // The text is cut to 120 before it is shown. statusText gets the current
		                // timestamp as a string.
		                KxMIDlet.statusData.text = TextUtil.truncate(KxMIDlet.statusData.text, 120);
		                KxMIDlet.screens.profile.infoLabel.setText(KxMIDlet.statusData.text);
		                GlobalState.statusText = "" + TextUtil.timestamp();
		                KxMIDlet.instance.sendEvent("UPDATE_STATUS");
		            }		        	
			    }
		        
			        break;
			    case 35:
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            result = KxMIDlet.client.sendReply(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 
		                                       KxMIDlet.screens.mainScreen.replyTargetId, 
		                                       KxMIDlet.screens.mainScreen.replyMessageId, 
		                                       KxMIDlet.screens.mainScreen.replyText);
		           // Only one reply outcome is logged, after all retries. onReplySent runs only on
		           // success.
		           System.out.println("update reply end:" + result);
		        	if (result == 1)
		            KxMIDlet.screens.mainScreen.onReplySent(KxMIDlet.screens.mainScreen.replyIndex, KxMIDlet.screens.mainScreen.replyText);
			    }	        
			        break;
			    case 36: //申请老婆
			    {
			    	int i = 0; result = 0;
		            // Codes 36 to 39 send the same request with the same arguments. Only the
		            // success callback differs.
		            while ((running) && (result != 1) && (i++<4))
		            result = KxMIDlet.client.sendApplication(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 
		                                       KxMIDlet.screens.mainScreen.cropId, 
		                                       KxMIDlet.screens.mainScreen.targetId);
		        	if (result == 1)
		            KxMIDlet.screens.mainScreen.onWifeApplied(KxMIDlet.screens.mainScreen.targetIndex, KxMIDlet.screens.mainScreen.targetId);
			    }
			        break;
			    case 37: //申请老公
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            result = KxMIDlet.client.sendApplication(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 
		                                       KxMIDlet.screens.mainScreen.cropId, 
		                                       KxMIDlet.screens.mainScreen.targetId);
		        	if (result == 1)
		            KxMIDlet.screens.mainScreen.onHusbandApplied(KxMIDlet.screens.mainScreen.targetIndex, KxMIDlet.screens.mainScreen.targetId);
			    }
			        break;
			    case 38: //申请情人
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            result = KxMIDlet.client.sendApplication(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 
		                                       KxMIDlet.screens.mainScreen.cropId, 
		                                       KxMIDlet.screens.mainScreen.targetId);
		        	if (result == 1)
		            KxMIDlet.screens.mainScreen.onLoverApplied(KxMIDlet.screens.mainScreen.targetIndex, KxMIDlet.screens.mainScreen.targetId);
			    }
		            
			        break;
			    case 39: //申请小三
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            result = KxMIDlet.client.sendApplication(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 
		                                       KxMIDlet.screens.mainScreen.cropId, 
		                                       KxMIDlet.screens.mainScreen.targetId);
		        	if (result == 1)
		            KxMIDlet.screens.mainScreen.onMistressApplied(KxMIDlet.screens.mainScreen.targetIndex, KxMIDlet.screens.mainScreen.targetId);
			    }
			        break;
			    case 40: //签名
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            result = KxMIDlet.client.updateSignature(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 
		                                       KxMIDlet.screens.profile.signatureId, 
		                                       KxMIDlet.screens.profile.signature,
		                                       KxMIDlet.screens.profile.signatureFlag,
		                                       KxMIDlet.screens.profile.signatureMode);
			    }
		        
			        break;
			    case 41: //更新头像
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            {
		            	// A null or empty selection counts as failure without any server call, so
		            	// the loop runs out its 4 passes at once.
		            	if ((KxMIDlet.screens.panel.selection != null) &&
		                        (KxMIDlet.screens.panel.selection.length() != 0))
		                result = KxMIDlet.client.updateAvatar(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 
		                                            0,
		                                            KxMIDlet.screens.panel.selection);
		            	else
		            		result = 0;
		            }
			    }
			        break;
			    case 42: //上传头像
			    	// Single attempt with no retry and no running check.
			    	result = KxMIDlet.client.uploadPhoto(KxMIDlet.client.sessionKey, KxMIDlet.client.userName,  PhotoUpload.photoUploadId
	                     		,PhotoUpload.resizeType 
	                     		,PhotoUpload.imageData);
			    	System.out.println("update photo end. nRet:" + result);
			    break;
			    case 43: //同步
			    {
			    	// All outcomes go through syncDone. The finally block returns for code 43
			    	// before any screen change or onActionDone.
			    	syncAllData();
			    }
		        
			        break;
			    case 44: //处理我的日记
				    if (running)
				    {
				    	KxMIDlet.diaryData = null;
				    	KxMIDlet.diaryData = new RequestBody();

			            int i = 0; result = 0;
			            while ((running) && (result != 1) && (i++<4))
				            result = KxMIDlet.client.fetchDiaryList(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 
				                                          20, KxMIDlet.diaryData);
				            
				    }
			        if ((running) && (result == 1))
			        	((FarmScreen) KxMIDlet.screens.panel.content).showList();
				    break;
				case 45: //刷新列表图标
					int iCount5 = ((ShopPage) KxMIDlet.screens.panel.content).userList.items.size();
		            // The size is read once. Each item's exception is swallowed so one bad icon
		            // does not stop the rest.
		            if (iCount5 > 0)
		                for (int i=0; (i<iCount5)&&(running==true); i++)
		                	try
		    		        {
		                	((ListItem)((ShopPage) KxMIDlet.screens.panel.content).userList.items.elementAt(i)).icon = ImageScaler.scaleImage(((ListItem)((ShopPage) KxMIDlet.screens.panel.content).userList.items.elementAt(i)).iconSource, 20, 20);
		    		        }
		    		        catch(Exception e)
		    		        {
		    		        }
		            break;
				case 46: //处理切换商店请求
				    if (running)
				    {
				    	KxMIDlet.shopData = null;
						KxMIDlet.shopData = new UpdateRequest();

			            int i = 0; result = 0;
			            // A result of -7 ends the retries at once, as 1 does. Any other value is
			            // retried up to 4 times.
			            while ((running) && (result != 1) && (result != -7) && (i++<4))
				            result = KxMIDlet.client.fetchShop(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, ShopPage.currentId, KxMIDlet.shopData);
				    }
			        if ((running) && (result == 1))
			        	((ShopPage) KxMIDlet.screens.panel.content).refresh();
				    break;		

				case 47: //刷新商店图标
					if (running)
					{
						UpdateRequest shop = ((ShopPage) KxMIDlet.screens.panel.content).shop;
						shop.icon = ImageScaler.scaleImage(shop.iconSource, 50, 50);			      
				    }
		            break;
				case 48:
					//购买商品
					{	
				        ReplyHolder replyHolder2 = new ReplyHolder();
				        ShopPage z = (ShopPage) KxMIDlet.screens.panel.content;
				        int slotCount = z.shop.slots.size();
				        // One selection index covers slots first, then items. With 3 slots,
				        // selected 4 picks items[1].
				        if (z.selected < slotCount)
				        {
				        	ItemSlot slot = (ItemSlot)z.shop.slots.elementAt(z.selected);
				            int i = 0; result = 0;
				            while ((running) && (result != 1) && (i++<4))
				            	result = KxMIDlet.client.buyItem(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, z.shop.id, (long) 0, slot.code, slot.count, replyHolder2);                     
				        }
				        else
				        {
				        	ItemInfo info = (ItemInfo)z.shop.items.elementAt(z.selected- slotCount);
				            int i = 0; result = 0;
				            while ((running) && (result != 1) && (i++<4))
				            	result = KxMIDlet.client.buyItem(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, z.shop.id, info.id, null, (short)0, replyHolder2);
				        }
		                if ((running) && (result == 1))
		                {
		                	KxMIDlet.shopData = null;
		        			KxMIDlet.shopData = new UpdateRequest();

		                    // After a purchase the view goes back to the home shop, which is
		                    // fetched again into a fresh container.
		                    ShopPage.currentId = ShopPage.homeId;
				            int i = 0; result = 0;
				            while ((running) && (result != 1) && (i++<4))
					            result = KxMIDlet.client.fetchShop(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, ShopPage.homeId, KxMIDlet.shopData);
				            if ((running) && (result == 1))
						        ((ShopPage) KxMIDlet.screens.panel.content).refresh();
		                }
		                
			            // After a successful purchase, result here is the home shop refetch
			            // outcome, so the reply message shows only when the refetch succeeds as
			            // well.
			            if (running)		                
		                if ((result == 1))
		                	z.showMessage(replyHolder2.message);
		                else
		                	z.showMessage("失败！");
					}
					
					
					break;
				case 49: //使用一次性道具
				{
			        ReplyHolder replyHolder2 = new ReplyHolder();
			        ShopPage z = (ShopPage) KxMIDlet.screens.panel.content;
				        int slotCount = z.shop.slots.size();
				        if (z.selected >= slotCount)
				        {
				        	ItemInfo info = (ItemInfo)z.shop.items.elementAt(z.selected - slotCount);   
				        	// Items of type 2 go through buyItem instead of useItem. Either way
				        	// there is a single attempt.
				        	if (info.type != 2)
					            result = KxMIDlet.client.useItem(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, z.shop.id, info.id, replyHolder2);
					        else
				            result = KxMIDlet.client.buyItem(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, z.shop.id, info.id, null, (short)0, replyHolder2);
				        }
				        
		                if ((running) && (result == 1))
		                {
		                	KxMIDlet.shopData = null;
		        			KxMIDlet.shopData = new UpdateRequest();
		                    ShopPage.currentId = ShopPage.homeId;	

				            int i = 0; result = 0;
				            while ((running) && (result != 1) && (i++<4))
					            result = KxMIDlet.client.fetchShop(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, ShopPage.homeId, KxMIDlet.shopData);
		                    if ((running) && (result == 1))
		                    ((ShopPage) KxMIDlet.screens.panel.content).refresh();
		                }
		            // On failure the server's message is preferred when one came back. The fixed
		            // text is used only when it is null.
		            if (running)
		                if (result == 1)
		                	z.showMessage(replyHolder2.message);
		                else if (replyHolder2.message != null)
			            	z.showMessage(replyHolder2.message);
			            else
			            	z.showMessage("失败！");
				}
					
					break;
				case 50: //处理租地的界面
				    if (running)
				    {
				    	KxMIDlet.landData = null;
				    	KxMIDlet.landData = new RequestBody();  

			            int i = 0; result = 0;
			            while ((running) && (result != 1) && (i++<4))
				            result = KxMIDlet.client.fetchLandList(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 
				                                          20, KxMIDlet.landData);
				    }
			        if ((running) && (result == 1))
			        	((FarmScreen) KxMIDlet.screens.panel.content).showList();
				    break;
				case 51: //刷新列表图标
					int iCount = ((FarmScreen) KxMIDlet.screens.panel.content).userList.items.size();
		            if (iCount > 0)
		                for (int i=0; (i<iCount)&&(running==true); i++)
		                	try
		    		        {
		                		((ListItem)((FarmScreen) KxMIDlet.screens.panel.content).userList.items.elementAt(i)).icon = ImageScaler.scaleImage(((ListItem)((FarmScreen) KxMIDlet.screens.panel.content).userList.items.elementAt(i)).iconSource, 20, 20);
		    		        }
		    		        catch(Exception e)
		    		        {
		    		        }
		            break;
				case 52: //处理访问好友
					if (running)
					{
						KxMIDlet.farmData = null;
				    	KxMIDlet.farmData = new FriendList();

			            int i = 0; result = 0;
			            while ((running) && (result != 1) && (result != -7) && (i++<4))
				            result = KxMIDlet.client.fetchFarm(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, FarmScreen.currentId, KxMIDlet.farmData);
					        if ((running) && (result == 1))
		                        ((FarmScreen) KxMIDlet.screens.panel.content).refresh();
				    }
		            break;
				case 53: //处理访问好友列表图标			
					if (running)
					{
						FriendList farm = ((FarmScreen) KxMIDlet.screens.panel.content).farm;
						farm.icon = ImageScaler.scaleImage(farm.iconSource, 50, 50);			      
				    }
		            break;
				case 54: //处理好友详情
				    {	        	        
				    	ReplyHolder replyHolder2 = new ReplyHolder();
				        FarmScreen farmScreen = (FarmScreen) KxMIDlet.screens.panel.content;
				        // farmScreen.selected must be a valid index into farm.details, or
				        // elementAt throws and the catch in run() logs it.
				        FriendDetail d = (FriendDetail)farmScreen.farm.details.elementAt(farmScreen.selected);

				            int i = 0; result = 0;
				            while ((running) && (result != 1) && (i++<4))
				            	result = KxMIDlet.client.fetchFriendDetail(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 
			                         farmScreen.farm.id, 
			                 		d.id + "", 
			                 		replyHolder2);
		            if (running)
		            	if (result == 1)
		                {
							System.out.println("\nbefore read gard detail...");
							System.out.println("ZujianFarm.currentIsFriendDetail:"+ FarmScreen.currentIsFriendDetail);
			                KxMIDlet.farmData = null;
					    	KxMIDlet.farmData = new FriendList(); 

				            int j = 0; result = 0;
				            while ((running) && (result != 1) && (j++<4))
					            result = KxMIDlet.client.fetchFarm(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, FarmScreen.currentIsFriendDetail, KxMIDlet.farmData);
				            // currentId takes the detail's farm id even when the farm fetch
				            // failed.
				            FarmScreen.currentId =  FarmScreen.currentIsFriendDetail;
				            if ((running) && (result == 1))
			                    ((FarmScreen) KxMIDlet.screens.panel.content).refresh();
		                }
		            if (running)
		                if (result == 1)
		                	farmScreen.showMessage(replyHolder2.message);
		                else
		                	farmScreen.showMessage("失败！");
				    	
				    }
		            break;
			    // This return still runs the finally block, so an unknown code ends with result 0
			    // and can reach onActionDone.
			    default:
			        return;
			}
		}
		catch (Exception e)
		{
			// Exceptions are only printed. Screen handling below depends on whatever result holds
			// at that moment.
			System.out.println(e.toString());
		}
		finally
		{
			// Set before any early return below, so callers polling finished always see the end of
			// the thread.
			finished = true;
			
			// 同步操作
			if ((actionCode == 43)&&(result == 1))
			{
				KxMIDlet.syncDone = true;
				return;
			}
			// A sync never changes screens or calls onActionDone, whether or not it succeeded.
			if(actionCode == 43) return;
			
			// Success branch. A cancelled thread takes the else branch even when result is 1.
			if ((result == 1) && (running))
			{
				switch (actionCode)
				{
				case 0:
					{
						SessionReset.clear();
					    KxMIDlet.loggedIn = true;
					    if (KxMIDlet.pendingReturn)
					    {
					        KxMIDlet.pendingReturn = false;
						KxMIDlet.screens.show(7);
					    }
					    else if(actionCode == 42){
					    	
					    }
					    else
					    {
							KxMIDlet.screens.show(3);
						    ScreenNavigator.navigate(0, 0);
					    }
					}
					break;
				case 7:
					KxMIDlet.screens.show(5);
					KxMIDlet.screens.mainScreen.itemStatus = 1;
					break;

				// 登录和切换用户
				case 2:
					KxMIDlet.loggedIn = true;
					KxMIDlet.screens.show(7);
					break;
				case 3: //刷新基本数据
					KxMIDlet.screens.show(3);
					break;
				case 31: //发送留言
					GameConfig.dialogPending = false;
					KxMIDlet.screens.show(GameConfig.dialogScreenId);
					// Marks the birthday entry at the current selection, so selected must still
					// point at the greeted entry.
					KxMIDlet.screens.mainScreen.birthdayList.entries[KxMIDlet.screens.mainScreen.selected].greeted = true;
					ActionParams.resultCode = 60;
					KxMIDlet.screens.mainScreen.openPage(23);
					break;
				case 34: //更新状态
					if (running)
						KxMIDlet.screens.show(3);
					break;
				case 41: //更换头像
					if (running)
						KxMIDlet.screens.show(6);
					break;
				case 42: //上传头像
				    // Upload handling continues only while screen 2 is current. Otherwise the
				    // thread ends without any screen change.
				    if ((actionCode == 42) && ((!running) || (KxMIDlet.screens.current != 2))) 
		                return;
		     
					KxMIDlet.screens.show(7);
					
					break;
				}
			}
			else
			{
				// Failure or cancelled branch. Codes without a case here change no screen.
				switch (actionCode)
				{
				// 登录和切换用户
				case 0:
				case 2:
					KxMIDlet.screens.show(1);
					KxMIDlet.screens.loginScreen.setMode(2);
					// The login screen gets the raw failure result for display.
					KxMIDlet.screens.loginScreen.errorCode = result;
					break;
				case 7:
					KxMIDlet.screens.show(5);
					break;
				case 31: //发送留言
					GameConfig.dialogPending = false;
					KxMIDlet.screens.show(GameConfig.dialogScreenId);
					ActionParams.resultCode = 61;
					KxMIDlet.screens.mainScreen.openPage(23);
					break;
				case 41: //更换头像
					if (running)
						KxMIDlet.screens.show(6);
					break;
				case 34: //更新状态
					if (running)
						KxMIDlet.screens.show(3);
					break;
				case 42: //上传头像
					 if ((actionCode == 42) && ((!running) || (KxMIDlet.screens.current != 2))) 
			                return;
							KxMIDlet.screens.show(7);
					break;	
				case 54:
					if (running)
				        ((FarmScreen) KxMIDlet.screens.panel.content).showMessage("失败！");	
					break;
					
				}
			}
			// For an upload, onActionDone fires only if the switch to screen 7 above took place
			// and the thread was not cancelled.
			if ((actionCode == 42) && ((!running) || (KxMIDlet.screens.current != 7))) 
                return;
			// Every other code reports its final result here unless cancelled.
			if(running)
			KxMIDlet.screens.onActionDone(actionCode, result);
		}
	}
	
	/**
	 * The list is fetched into a fresh container. itemDetails is reallocated to the list size only
	 * when the list is non-empty, so an empty list keeps the previous array.
	 */
	private int queryItemCount()
	{
		KxMIDlet.itemList = null;
		KxMIDlet.itemList = new ItemListResponse();
		result = KxMIDlet.client.fetchItemList(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 10, KxMIDlet.itemList);
		// Each retry adds its result, so total sums all attempts rather than counting successes.
		total += result;
		int size = KxMIDlet.itemList.entries.size();
		if (size > 0)
		{
			KxMIDlet.itemDetails = null;
			KxMIDlet.itemDetails = new ItemDetail[size];
		}
		System.out.println("nRet:"+ result);
		return result;
	}
	
	/**
	 * Replaces the detail slot at idx before the fetch fills it. idx must fit both itemDetails and
	 * itemMenu.
	 */
	private int loadItemDetail(int idx)
	{
		KxMIDlet.itemDetails[idx] = null;
		KxMIDlet.itemDetails[idx] = new ItemDetail();
		ItemRef ref = (ItemRef) KxMIDlet.screens.mainScreen.itemMenu.items.elementAt(idx);
		result = KxMIDlet.client.fetchItemDetail(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 10, ref.id, KxMIDlet.itemDetails[idx]);
		return result;
	}
	
	/**
	 * entryDetails is reallocated only when the fetch succeeded and returned entries.
	 */
	private int loadTaskList()
	{
		KxMIDlet.taskList = null;
		KxMIDlet.taskList = new ListResult();
		result = KxMIDlet.client.fetchTaskList(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 12, KxMIDlet.taskList);
		if (result == 1)
		{
			int size = KxMIDlet.taskList.entries.size();
			if (size > 0)
			{
				KxMIDlet.entryDetails= null;
				KxMIDlet.entryDetails = new EntryDetail[size];
			}
		}
		return result;
	}
	
	private int loadBgDetail2(int idx)
	{
		KxMIDlet.entryDetails[idx] = null;
		KxMIDlet.entryDetails[idx] = new EntryDetail();
		ListEntry entry = (ListEntry) KxMIDlet.screens.mainScreen.entryMenu.items.elementAt(idx);
		result = KxMIDlet.client.fetchEntryDetail(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 12, entry.id, KxMIDlet.entryDetails[idx]);
		System.out.println("nRet:"+ result);
		return result;
	}	
	
	/**
	 * Outcome goes only to the result field. Callers must read result, not a return value.
	 */
	private void loadProfile()
	{
		KxMIDlet.profileData = null;
		KxMIDlet.profileData = new ProfileResponse();
		result = KxMIDlet.client.fetchProfile(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 10, KxMIDlet.profileData);
		System.out.println("nRet:"+ result);
		return;
	}
	
	private void loadShopInfo()
	{
		KxMIDlet.summaryData = null;
		KxMIDlet.summaryData = new SummaryResponse();
		result = KxMIDlet.client.fetchSummary(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 15, KxMIDlet.summaryData);
		System.out.println("nRet:"+ result);
		return;
	}
	
	/**
	 * bagDetails is resized only on a successful non-empty fetch and is otherwise left as it was.
	 */
	private int loadBagList()
	{
		KxMIDlet.bagList = null;
		KxMIDlet.bagList = new BagListResponse();
		result = KxMIDlet.client.fetchBagList(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 12, KxMIDlet.bagList);
		if (result == 1)
		{
			int size = KxMIDlet.bagList.entries.size();
			if (size > 0 )
			{
				KxMIDlet.bagDetails = new BagDetail[size];
			}
		}
		return result;
	}			
	
	private int loadBgDetail3(int idx)
	{
		KxMIDlet.bagDetails[idx] = null;
		KxMIDlet.bagDetails[idx] = new BagDetail();
		BackgroundEntry ref = (BackgroundEntry) KxMIDlet.screens.mainScreen.backgroundMenu.items.elementAt(idx);
		result = KxMIDlet.client.fetchBagDetail(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 12, ref.id, KxMIDlet.bagDetails[idx]);
		System.out.println("nRet:"+ result);
		return result;
	}
	
	private int loadMailList()
	{
		KxMIDlet.mailList = null;
		KxMIDlet.mailList = new MessageListResponse();
		result = KxMIDlet.client.fetchMailList(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 12, KxMIDlet.mailList);
		total += result;
		int size = KxMIDlet.mailList.entries.size();
		if (size > 0)
		{
			KxMIDlet.guestDetails = null;
			KxMIDlet.guestDetails = new GuestDetail[size];
		}
		System.out.println("nRet:"+ result);
		return result;
	}
	
	private int loadGuestDetail(int idx)
	{
		KxMIDlet.guestDetails[idx] = null;
		KxMIDlet.guestDetails[idx] = new GuestDetail();
		FriendEntry entry = (FriendEntry) KxMIDlet.screens.mainScreen.guestMenu.items.elementAt(idx);
		result = KxMIDlet.client.fetchGuestDetail(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 12, entry.id, KxMIDlet.guestDetails[idx]);
		return result;
	}
	
	private int loadMsgList()
	{
		KxMIDlet.messageList = null;
		KxMIDlet.messageList = new MessageListResponse();
		result = KxMIDlet.client.fetchMessageList(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 12, KxMIDlet.messageList);
		total += result;
		int size = KxMIDlet.messageList.entries.size();
		if (size > 0)
		{
			KxMIDlet.plantDetails = null;
			KxMIDlet.plantDetails = new EntryRecord[size];
		}
		return result;
	}	
	
	private void loadPlantDetail(int idx)
	{
		KxMIDlet.plantDetails[idx] = null;
		KxMIDlet.plantDetails[idx] = new EntryRecord();
		GardenItem item = (GardenItem) KxMIDlet.screens.mainScreen.gardenMenu.items.elementAt(idx);
		result = KxMIDlet.client.fetchPlantDetail(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 12, item.id, KxMIDlet.plantDetails[idx]);
	}
	
	private int loadPlayerInfo()
	{
		KxMIDlet.settingsData = null;
		KxMIDlet.settingsData = new SettingsResponse();
		result = KxMIDlet.client.fetchSettings(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, null, KxMIDlet.settingsData);
		return result;
	}
	
	/**
	 * 刷新得到状态信息
	 */
	private int syncBaseData()
	{
		// total restarts at 0. When not running, this returns 0 and leaves result untouched.
		total = 0;
		int i = 0;
		if (running)
		{
			ProgressTracker.stage = 20;
			KxMIDlet.statusData = null;
			KxMIDlet.statusData = new StatusResponse();

			result = 0;
			// Up to 3 attempts here, against 4 in run().
			while ((running)&&(result != 1) && (i++ < 3))
				result = KxMIDlet.client.fetchStatus(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 15, KxMIDlet.statusData);

			
			total += result;
		}
	    
	    return total;
	}
	
	/**
	 * 同步数据
	 */
	private int syncAllData()
	{
		// Fetches status, then settings, each with up to 3 attempts. Returns total, which is 2
		// when both succeed on their final try.
		total = 0;
		int i = 0;
		if (running)
		{
			ProgressTracker.stage = 20;
			KxMIDlet.statusData = null;
			KxMIDlet.statusData = new StatusResponse();

			result = 0;
			while ((running)&&(result != 1) && (i++ < 3))
				result = KxMIDlet.client.fetchStatus(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, 15, KxMIDlet.statusData);
			
			total += result;
		}
		
		// Settings are fetched only after the status succeeded. They are filled into the existing
		// settingsData, which is not reallocated here.
		if ((running)&&(result == 1))
		{
			ProgressTracker.stage = 21;
            i = 0; result = 0;
            while ((running) && (result != 1) && (i++<3))
                result = KxMIDlet.client.fetchSettings(KxMIDlet.client.sessionKey, KxMIDlet.client.userName, null, KxMIDlet.settingsData);
            
            total += result;
		}
	    
	    return total;
	}
	
	private void refreshItemIcons()
	{
		int count = KxMIDlet.screens.mainScreen.itemMenu.items.size();
		ItemRef item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (ItemRef)KxMIDlet.screens.mainScreen.itemMenu.items.elementAt(i);
				item.icon = ImageScaler.scaleImage(item.iconSource, 30, 30);
			}
	}
	
	private void refreshSlotIcons()
	{
		// The selector list is chosen by mainScreen.selected, which must be a valid index into
		// slotSelectors.
		int count = KxMIDlet.screens.mainScreen.slotSelectors[KxMIDlet.screens.mainScreen.selected].items.size();
		SlotItem item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (SlotItem)KxMIDlet.screens.mainScreen.slotSelectors[KxMIDlet.screens.mainScreen.selected].items.elementAt(i);
				item.icon = ImageScaler.scaleImage(item.iconSource, 25, 25);
			}
	}
	
	private void refreshFriendIcons()
	{
		int count = KxMIDlet.screens.mainScreen.entryMenu.items.size();
		ListEntry item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (ListEntry)KxMIDlet.screens.mainScreen.entryMenu.items.elementAt(i);
				item.icon = ImageScaler.scaleImage(item.iconSource, 30, 30);
			}
	}	
	
	private void refreshCropIcons()
	{
		int count = KxMIDlet.screens.mainScreen.cropSelectors[KxMIDlet.screens.mainScreen.selected].items.size();
		CropItem item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (CropItem)KxMIDlet.screens.mainScreen.cropSelectors[KxMIDlet.screens.mainScreen.selected].items.elementAt(i);
				item.icon = ImageScaler.scaleImage(item.iconSource, 30, 30);
			}
	}
	
	private void refreshBgIcons()
	{
		int count = KxMIDlet.screens.mainScreen.backgroundMenu.items.size();
		BackgroundEntry item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (BackgroundEntry)KxMIDlet.screens.mainScreen.backgroundMenu.items.elementAt(i);
				item.icon = ImageScaler.scaleImage(item.iconSource, 30, 30);
			}
	}
	
	private void refreshWaterIcons()
	{
		int count = KxMIDlet.screens.mainScreen.waterSelectors[KxMIDlet.screens.mainScreen.selected].items.size();
		WaterItem item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (WaterItem)KxMIDlet.screens.mainScreen.waterSelectors[KxMIDlet.screens.mainScreen.selected].items.elementAt(i);
				item.icon = ImageScaler.scaleImage(item.iconSource, 30, 30);
			}
	}
	
	private void refreshPlantIcons()
	{
		int count = KxMIDlet.screens.mainScreen.gardenMenu.items.size();
		GardenItem item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (GardenItem)KxMIDlet.screens.mainScreen.gardenMenu.items.elementAt(i);
				item.icon = ImageScaler.scaleImage(item.iconSource, 30, 30);
				// The extra icon is made only for kind 1 items whose source is longer than 10
				// characters, scaled with 1, 1 as the size.
				if (item.kind == 1)
				if (item.extraSource != null)
				if (item.extraSource.length() > 10)
					item.extraIcon = ImageScaler.scaleImage(item.extraSource, 1, 1);
			}
	}
	
	private void refreshGuestIcons()
	{
		int count = KxMIDlet.screens.mainScreen.guestMenu.items.size();
		FriendEntry item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (FriendEntry)KxMIDlet.screens.mainScreen.guestMenu.items.elementAt(i);
				item.icon = ImageScaler.scaleImage(item.iconSource, 30, 30);
				if (item.kind == 1)
					if (item.extraSource != null)
						if (item.extraSource.length() > 10)
							item.extraIcon = ImageScaler.scaleImage(item.extraSource, 1, 1);
			}
	}
	
	private void loadBirthdayIcons()
	{
		int count = KxMIDlet.screens.mainScreen.birthdayList.entries.length;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				// If the 50x50 scale throws, it is logged and the 30x30 icon is still made in
				// finally. An exception from that call leaves the loop and reaches run()'s catch.
				try
				{
					KxMIDlet.screens.mainScreen.birthdayList.entries[i].bigIcon = ImageScaler.scaleImage(KxMIDlet.screens.mainScreen.birthdayList.entries[i].iconSource, 50, 50);
				}
				catch (Exception e)
				{
					System.out.println("loadBirthday bigIcon error:" + e.toString());
				}
				finally
				{
					KxMIDlet.screens.mainScreen.birthdayList.entries[i].icon = ImageScaler.scaleImage(KxMIDlet.screens.mainScreen.birthdayList.entries[i].iconSource, 30, 30);
				}
			}
	}
	
	/**
	 * Runs on the login path only. The thread blocks here until the upgrade dialog is settled, and
	 * every exception is swallowed, including an interrupted sleep.
	 */
	private void checkUpgrade()
	{
		try
		{
		if (KxMIDlet.upgradeCheckEnabled)
		{
			// A negative attempt count marks first use and starts the timing window.
			if (GameConfig.upgradeAttempts < 0)
				GameConfig.firstAttemptTime = System.currentTimeMillis();
			GameConfig.upgradeAttempts++;
			// Checking is skipped while under 1,296,000 ms (21.6 minutes) have passed since
			// firstAttemptTime and fewer than 20 attempts were counted.
			if ((System.currentTimeMillis() - GameConfig.firstAttemptTime < 1296000L)&&
				(GameConfig.upgradeAttempts < 20))
			{
				KxMIDlet.upgradeCheckEnabled = false;
			}
		}
		if (KxMIDlet.upgradeCheckEnabled)
		{
			GameConfig.upgradeAttempts = 0;
			GameConfig.firstAttemptTime = System.currentTimeMillis();
			// A real check resets the counter and the window start.
			GameConfig.upgradeNeeded = UpgradeChecker.needsUpgrade(KxMIDlet.instance, KxMIDlet.client.config.getVersion());
		}
		else
			GameConfig.upgradeNeeded = false;
		if (GameConfig.upgradeNeeded)
		{
			GameConfig.upgradeRequested = false;
			GameConfig.upgradeDone = false;
			System.out.println("********************************");
			System.out.println("need upgrade and show info....");
			System.out.println("********************************");
			// From here the worker waits for the dialog. Here upgradeDone is set only after an
			// upgrade attempt, so any other way out must set it from outside this thread.
			KxMIDlet.screens.loginScreen.showDialog(3);
			// 等待用户确认升级
			while (!GameConfig.upgradeDone)
			{
				// Polled every 100 ms. The flag is cleared before running so one request triggers
				// exactly one upgrade.
				if (GameConfig.upgradeRequested == true)
				{
					ProgressTracker.stage = 30;
					GameConfig.upgradeRequested = false;
					try
					{
						runUpgrade();
 					}
					catch (Exception e) { }
					finally
					{
						// Set in finally so the wait ends even when runUpgrade throws.
						GameConfig.upgradeDone = true;
					}
				}
				else
					Thread.sleep(100);
			}
		}
		}
		catch (Exception e) {}
	}
	
	/**
	 * The order is stop, wait, upgrade, then events. The upgrade call starts only after
	 * isKxStarted(false) reports false, which it polls every 100 ms with no time limit.
	 */
	private static void runUpgrade()
	{
		KxMIDlet.instance.sendEvent("STOP");
		
		// wait til kxmid quit
		while (UpgradeChecker.isKxStarted(false))
		{
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e) { }
		}
		
		UpgradeChecker.upgrade(2, KxMIDlet.instance, KxMIDlet.client.config.getVersion());
		
		// CONFIG and UPGRADE are sent after the upgrade call returns, in that order.
		KxMIDlet.instance.sendEvent("CONFIG");
		KxMIDlet.instance.sendEvent("UPGRADE");
	}
}
