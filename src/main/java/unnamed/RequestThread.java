/*
 * Runs one background request per thread. The action code given to the constructor picks the
 * request: logging in, fetching lists and threads, posting replies or statuses, ranch and garden
 * actions, syncing, or filling in avatar and thumbnail images. run() dispatches on that code and
 * retries most network calls while they fail and the thread is not cancelled. It stores fetched
 * data in static fields of KxMIDlet and the screen objects. Its finally block then marks the
 * thread finished, changes screens by outcome and reports through showRequestResult. The private
 * load helpers write their outcome into the shared result field, which run() reads.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

/**
 * A Thread can be started only once, and these fields are set only in the constructor, so each
 * request needs a new instance.
 */
public final class RequestThread extends Thread
{
	/**
	 * Selects the branch in run() and the case in the finally block. A code with no case ends
	 * through the default return.
	 */
	public int actionCode;
	/**
	 * Volatile so that another thread polling it sees the write. It is set first thing in the
	 * finally block, so it turns true on success, on failure, after an exception and after the
	 * early returns alike.
	 */
	public volatile boolean finished;
	/**
	 * Cleared only by cancel(). Volatile because cancel() runs on another thread. The worker sees
	 * the change between calls, so a blocking network call already under way still finishes.
	 */
	public volatile boolean running;
	/**
	 * result holds the latest outcome, and 1 is treated as success throughout this class. The
	 * helper methods assign result directly. total adds up outcomes in the sync helpers and some
	 * list loaders. lastResult is set only by the branches for codes 0 and 1.
	 */
	public int result, total, lastResult;
	
	/**
	 * running starts true, so work proceeds until cancel() is called. An instance cancelled before
	 * it starts skips the guarded steps, but branches that make their call without checking
	 * running, such as codes 1 and 42, still make it.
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
		// syncCompleted stays false from here until a code 43 run ends with result 1.
		if (actionCode == 43)
			KxMIDlet.syncCompleted = false;
	}
	
	/**
	 * Does not interrupt the thread. A cancelled run still reaches the finally block. There the
	 * success branch needs running, so the failure branch runs instead, and its cases for codes 0,
	 * 2, 7 and 31 act without checking running.
	 */
	public final void cancel()
	{
		running = false;
	}
	
	/**
	 * The try covers the whole dispatch. Any exception, such as a null screen or an index outside
	 * a list, is printed, and control falls to the finally block with result unchanged.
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
			            // Retries up to 4 times: i++<4 passes for i = 0, 1, 2 and 3 and fails at
			            // 4. Every retry loop in run() written this way allows the same 4
			            // attempts.
			            while ((running) && (result != 1) && (i++<4))
			                lastResult = result = KxMIDlet.apiClient.forceLogin
			                                       (MainCanvas.userName,
			                                        MainCanvas.password, KxMIDlet.platformName);
			        }
			        // checkUpgrade may block this thread until the upgrade dialog is finished, so
			        // the steps after it wait.
			        if ((running) && (lastResult == 1)) checkUpgrade(); 
			        // syncBaseData overwrites the result field with the outcome of loading the
			        // home data, while lastResult keeps the login outcome. So the session block
			        // below needs both the login and the home load to succeed, whereas REFRESH is
			        // sent on the login alone.
			        if ((running) && (lastResult == 1))  syncBaseData();
			        if ((running) && (result == 1))
			        {
			            // Copies the credentials that the API client received at login into
			            // MainCanvas before SaveStore.save runs.
			            MainCanvas.uid = KxMIDlet.apiClient.uid;
			            MainCanvas.verify = KxMIDlet.apiClient.verify;
			            MainCanvas.wapVerify = KxMIDlet.apiClient.wapVerify;
			            AlertScreen.clearPassword();
			            SaveStore.save();
			            KxMIDlet.instance.dispatchCommand("SESSION");
			        }
			        if ((running) && (lastResult == 1))
			            KxMIDlet.instance.dispatchCommand("REFRESH");
			        break;
			    case 1: //刷新基本数据
			        // A single attempt with no running check, using the uid and verify values the
			        // client already holds. The finally block has no case for code 1, so only
			        // showRequestResult follows.
			        lastResult = result = KxMIDlet.apiClient.autoLogin(KxMIDlet.apiClient.uid, 
			                         KxMIDlet.apiClient.verify, KxMIDlet.platformName);
			        break;
			    case 2: //切换用户
			        if (running)
			        {
			        	// Clears the previous home data before logging in again. Unlike code 0
			        	// there is no upgrade check and no home reload, so result is the login
			        	// outcome itself.
			        	KxMIDlet.homeInfo = null;
			            int i = 0; result = 0;
			            while ((running) && (result != 1) && (i++<4))
			                result = KxMIDlet.apiClient.forceLogin(MainCanvas.userName,
			                                           MainCanvas.password, KxMIDlet.platformName);
			        }
			        if ((running) && (result == 1))
			        {
			            MainCanvas.uid = KxMIDlet.apiClient.uid;
			            MainCanvas.verify = KxMIDlet.apiClient.verify;
			            MainCanvas.wapVerify = KxMIDlet.apiClient.wapVerify;
			            AlertScreen.clearPassword();
			            SaveStore.save();
			            KxMIDlet.instance.dispatchCommand("SESSION");
			        }
			        if ((running) && (result == 1))
			            KxMIDlet.instance.dispatchCommand("REFRESH");
			        break;
			    case 3: //刷新基本数据
			        if (running)
			        syncBaseData();
			        break;
			    case 4: //缩放资料图标
			        int thumbnailCount = 0;
			        // thumbnails is written at the same indices as thumbnailUrls, so it must be at
			        // least as long.
			        if (KxMIDlet.mainScreen.mainMenuScreen.thumbnailUrls != null)
			            thumbnailCount = KxMIDlet.mainScreen.mainMenuScreen.thumbnailUrls.length;
			        // Each URL is fetched with 10, 10 as size arguments into the same index of
			        // thumbnails. The loop stops at its first check after cancel, leaving the
			        // later slots as they were.
			        if (thumbnailCount > 0)
			            for (int i=0; (i<thumbnailCount)&&(running==true); i++)
			                KxMIDlet.mainScreen.mainMenuScreen.thumbnails[i] = 
			                    ImageCache.getImage(KxMIDlet.mainScreen.mainMenuScreen.thumbnailUrls[i], 10, 10);
			        break;
			    case 5: //刷新头像
			        // The inner finally sends UPDATE_STATUS on every path, including the early
			        // return for an unchanged avatar and any swallowed exception. result is never
			        // set here, so the outer finally reports code 5 with result 0 unless the
			        // thread was cancelled.
			        try
			        {
			        	// When ownAvatarBytes is null, the loaded URL is evicted from the cache
			        	// and forgotten. That skips the unchanged-avatar test below and forces a
			        	// fresh load at 50 by 50.
			        	if(MainCanvas.ownAvatarBytes == null)
			        	if (KxMIDlet.mainScreen.mainMenuScreen.loadedAvatarUrl != null)
			        	{
			        		ImageCache.evict(KxMIDlet.mainScreen.mainMenuScreen.loadedAvatarUrl,50);
			                KxMIDlet.mainScreen.mainMenuScreen.loadedAvatarUrl = null;
			        	}
			        
			        	//如果本地的头像数据已经加载
			        	if (KxMIDlet.mainScreen.mainMenuScreen.loadedAvatarUrl != null)
			        	{
			                //如果头像没有变化
			             if (KxMIDlet.mainScreen.mainMenuScreen.loadedAvatarUrl.equals(KxMIDlet.mainScreen.mainMenuScreen.avatarUrl))
			            	 {
			            	 //不需要替换
			            	 return;
			            	 }
			            else
			             ImageCache.evict(KxMIDlet.mainScreen.mainMenuScreen.loadedAvatarUrl,50);
			        	}
			        	// loadedAvatarUrl follows only once the avatar loaded, so a failed load is
			        	// tried again.
			        	MainCanvas.ownAvatar =  ImageCache.loadImage(KxMIDlet.mainScreen.mainMenuScreen.avatarUrl, 50, 50);
			        	KxMIDlet.mainScreen.mainMenuScreen.loadedAvatarUrl = KxMIDlet.mainScreen.mainMenuScreen.avatarUrl;
				        
			        }
			        catch(Exception e) {}
			        finally {KxMIDlet.instance.dispatchCommand("UPDATE_STATUS");}
			        break;
			    case 6: // unread counts
			        {
			        	// When mainMenuScreen is null, the home data is loaded first. syncBaseData
			        	// leaves its outcome in result, which the next line resets before the
			        	// notice retries.
			        	if ((KxMIDlet.mainScreen.mainMenuScreen == null) && (running))
			        		syncBaseData();
			            int i = 0; result = 0;
			            // loadNotices() stores its outcome in the result field, so the loop
			            // sees it without an assignment.
			            while ((running) && (result != 1) && (i++<4))
			                loadNotices();
			            // On success screen 5 is shown and the options tab is set. The finally
			            // block has no case for code 6, so showRequestResult follows.
			            if ((running) && (result == 1))
			            {
			            	KxMIDlet.mainScreen.changeScreen(5);
			            OptionsMenu.setTab(0, 1);
			            }
			        }
			        break;
			    case 7: // inbox
			    {
			    	int i = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadInbox();
			        // The list is built only after a successful fetch, and state 1 is set after
			        // the build. Whatever the outcome, the finally block then switches to screen
			        // 5.
			        if ((running) && (result == 1))
			        	KxMIDlet.mainScreen.messageScreen.buildInbox();
			        if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.setState(1);
			    }
			        break;
			    case 8: // inbox thread
				{
					int i = 0; result = 0;
		            // selectedIndex must index an entry of inboxThreads, which loadInbox()
		            // allocates only for a non-empty list.
		            while ((running) && (result != 1) && (i++<4))
			        	loadInboxThread(KxMIDlet.mainScreen.messageScreen.selectedIndex);
					// The build and state 11 use the same selectedIndex as the fetch, so the
					// detail is read from the slot that was just filled.
					if ((running) && (result == 1))
	                KxMIDlet.mainScreen.messageScreen.buildInboxThread(KxMIDlet.mainScreen.messageScreen.selectedIndex);
	            if ((running) && (result == 1))
	            	KxMIDlet.mainScreen.messageScreen.setState(11);
				}
			    
			        break;
			    case 9: // inbox avatars
				// Icon branches never set result, so it keeps its initial 0. The finally block
				// then takes its failure branch, which has no case for these codes, and calls
				// showRequestResult with 0 unless the thread was cancelled.
				if (KxMIDlet.mainScreen.messageScreen != null)
					refreshInboxIcons();
	            break;
			    case 10: // inbox thread avatars
				if (KxMIDlet.mainScreen.messageScreen != null)
					refreshInboxThreadIcons();
	            break;

			    case 11: // received comments
			    {
			    	// Same three steps as the other list branches: retry the fetch, build the
			    	// screen list from the stored data, then set state 4. Each later step needs
			    	// the one before to have succeeded.
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadReceivedComments();
		            if ((running) && (result == 1))
			            KxMIDlet.mainScreen.messageScreen.buildReceivedComments();
			        if ((running) && (result == 1))
			            KxMIDlet.mainScreen.messageScreen.setState(4);	
			    }
			        break;

			    case 12: // received comment icons
				if (KxMIDlet.mainScreen.messageScreen != null)
					refreshReceivedCommentIcons();
	            break;
			    // loadReceivedThread returns nothing. The loop sees its outcome only through the
			    // result field that the method assigns.
			    case 14: // received comment thread
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadReceivedThread(KxMIDlet.mainScreen.messageScreen.selectedIndex);
		            if ((running) && (result == 1))
			            KxMIDlet.mainScreen.messageScreen.buildReceivedThread(KxMIDlet.mainScreen.messageScreen.selectedIndex);
		            if ((running) && (result == 1))
				        KxMIDlet.mainScreen.messageScreen.setState(14);
			    }
				
			        break;
			    // Sent comments follow the same fetch, build and state pattern, ending in state 5.
			    case 15:
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadSentComments();
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.buildSentComments();
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.setState(5);
			    }
			        break;
			    case 16: // sent comment icons
				if (KxMIDlet.mainScreen.messageScreen != null)
					refreshSentCommentIcons();
	            break;
			    case 18: // sent comment thread
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadSentThread(KxMIDlet.mainScreen.messageScreen.selectedIndex);
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.buildSentThread(KxMIDlet.mainScreen.messageScreen.selectedIndex);
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.setState(15);
			    }
			    	break;
			    // loadCommentList reallocates uCommentThreads only on a successful non-empty
			    // fetch. A later code 22 request indexes that array with selectedIndex.
			    case 19:
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadCommentList();
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.buildCommentList();
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.setState(2);	
			    }
			    	break;
			    case 20:
				if (KxMIDlet.mainScreen.messageScreen != null)
					refreshCommentListIcons();
	            break;
	            
				case 21:
				if (KxMIDlet.mainScreen.messageScreen != null)
					refreshCommentThreadIcons();
				break;
				
				// selectedIndex must fit both uCommentThreads and messageScreen.commentList, since
				// loadCommentThread indexes both at the same position.
				case 22:
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadCommentThread(KxMIDlet.mainScreen.messageScreen.selectedIndex);
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.buildCommentThread(KxMIDlet.mainScreen.messageScreen.selectedIndex);
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.setState(12);	
			    }
			    	break;
			    	
			    // The board list is fetched into uSendList, built, and then shown in state 3.
			    case 23:
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadBoardList();
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.buildBoardList();
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.setState(3);
			    }
			    	break;
			    case 24: // board list avatars
				if (KxMIDlet.mainScreen.messageScreen != null)
					refreshBoardListIcons();
	            break;
	            
	            case 25:
					if (KxMIDlet.mainScreen.messageScreen != null)
						refreshBoardThreadIcons();
		            break;    
			    // Needs uSendThreads allocated by an earlier successful code 23 fetch that is
			    // large enough for selectedIndex.
			    case 26: // board thread
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadBoardThread(KxMIDlet.mainScreen.messageScreen.selectedIndex);
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.buildBoardThread(KxMIDlet.mainScreen.messageScreen.selectedIndex);
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.setState(13);
			    }
		        
			        break;
			    case 27:
			    {
			    	// The home data is loaded first when mainMenuScreen is null. The resets below
			    	// discard the outcome it leaves in result.
			    	if ((KxMIDlet.mainScreen.mainMenuScreen == null) && (running))
		        		syncBaseData();
			    	// The later steps call into messageScreen. When it is null, the notices are
			    	// loaded and screen 5 shown first.
			    	if (KxMIDlet.mainScreen.messageScreen == null)
			    	{
			            int i = 0; result = 0;
			            while ((running) && (result != 1) && (i++<4))
			                result = loadNotices();
			            if ((running) && (result == 1))
			            {
			            	KxMIDlet.mainScreen.changeScreen(5);
			            OptionsMenu.setTab(0, 1);
			            }
			    	}
		                
			    	int i = 0; result = 0;
		            // loadBirthdays() and loadSystemMessages() return nothing. They set the result
		            // field that this loop and the later checks test.
		            while ((running) && (result != 1) && (i++<4))
			        	loadBirthdays();
		            // Birthdays are built as soon as they load. A birthday failure does not stop
		            // the system message fetch, and state 6 depends only on that second fetch.
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.buildBirthdays();
		            
		            i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        	loadSystemMessages();
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.buildSystemMessages();
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.setState(6);
			    }
			        break;
			    case 29: // birthdays
			    {
			    	// One attempt only. The finally block has no case for code 29, so the outcome
			    	// goes straight to showRequestResult.
			    	if (running)
			        	loadBirthdays();
		            if ((running) && (result == 1))
			        KxMIDlet.mainScreen.messageScreen.buildBirthdays();
			    }
			    
			        break;
			    case 30: //刷新生日图标
				if (KxMIDlet.mainScreen.messageScreen != null)
					loadBirthdayIcons();
	            break;
			    case 31: // birthday gift
			    {
			    	// sendGift uses the friend, message and text fields set on MessageCanvas
			    	// beforehand. The finally block closes the wait dialog and moves the message
			    	// screen to state 23 on either outcome.
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
			        result = KxMIDlet.apiClient.sendGift(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 
		                                   MessageCanvas.friendId, MessageCanvas.sysMessageId, MessageCanvas.giftMessage);
			    }
			    	break;
			    case 34: //更新状态
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            {
		            	// When the label holds exactly the fixed placeholder text, an empty status
		            	// is sent instead of the label text.
		            	if (KxMIDlet.mainScreen.mainMenuScreen.infoLabel.text.equals("正在"))
			                result = KxMIDlet.apiClient.updateStatus(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 
			                                           "");
		            	else
		            		result = KxMIDlet.apiClient.updateStatus(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 
				                    KxMIDlet.mainScreen.mainMenuScreen.infoLabel.text);
		            }	         
		            // The home data is reloaded once with count 1, whatever the update outcome and
		            // without a running check. Its outcome goes into statusResult, so result still
		            // carries the update outcome to the finally block.
		            int statusResult = KxMIDlet.apiClient.loadHome(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 1, KxMIDlet.homeInfo);
		            if (statusResult == 1)
		            {
		                // The text is cut to 120 before it is shown. FriendsScreen.statusTime gets
		                // the current timestamp as a string.
		                KxMIDlet.homeInfo.status = MiscUtil.truncate(KxMIDlet.homeInfo.status, 120);
		                KxMIDlet.mainScreen.mainMenuScreen.infoLabel.setText(KxMIDlet.homeInfo.status);
		                FriendsScreen.statusTime = "" + MiscUtil.currentTimestamp();
		                KxMIDlet.instance.dispatchCommand("UPDATE_STATUS");
		            }		        	
			    }
		        
			        break;
			    case 35:
			    {
			    	// postMessage targets the thread users and thread id held by messageScreen.
			    	// threadIndex then picks where addInboxReply appends the sent text.
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            result = KxMIDlet.apiClient.postMessage(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 
		                                       KxMIDlet.mainScreen.messageScreen.threadUsers, 
		                                       KxMIDlet.mainScreen.messageScreen.threadId, 
		                                       KxMIDlet.mainScreen.messageScreen.content);
		           // Only one reply outcome is logged, after all retries. addInboxReply runs only on
		           // success.
		           System.out.println("update reply end:" + result);
		        	if (result == 1)
		            KxMIDlet.mainScreen.messageScreen.addInboxReply(KxMIDlet.mainScreen.messageScreen.threadIndex, KxMIDlet.mainScreen.messageScreen.content);
			    }	        
			        break;
			    case 36: // reply in a received comment thread
			    {
			    	// Codes 36 to 39 make the same replyComment call with replyTo and
			    	// replyContent. They differ only in which list the reply is appended to on
			    	// success, at commentIndex.
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            result = KxMIDlet.apiClient.replyComment(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 
		                                       KxMIDlet.mainScreen.messageScreen.replyTo, 
		                                       KxMIDlet.mainScreen.messageScreen.replyContent);
		        	if (result == 1)
		            KxMIDlet.mainScreen.messageScreen.addReceivedReply(KxMIDlet.mainScreen.messageScreen.commentIndex, KxMIDlet.mainScreen.messageScreen.replyContent);
			    }
			        break;
			    case 37: // reply in a sent comment thread
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            result = KxMIDlet.apiClient.replyComment(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 
		                                       KxMIDlet.mainScreen.messageScreen.replyTo, 
		                                       KxMIDlet.mainScreen.messageScreen.replyContent);
		        	if (result == 1)
		            KxMIDlet.mainScreen.messageScreen.addSentReply(KxMIDlet.mainScreen.messageScreen.commentIndex, KxMIDlet.mainScreen.messageScreen.replyContent);
			    }
			        break;
			    case 38: // reply in a received board thread
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            result = KxMIDlet.apiClient.replyComment(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 
		                                       KxMIDlet.mainScreen.messageScreen.replyTo, 
		                                       KxMIDlet.mainScreen.messageScreen.replyContent);
		        	if (result == 1)
		            KxMIDlet.mainScreen.messageScreen.addCommentReply(KxMIDlet.mainScreen.messageScreen.commentIndex, KxMIDlet.mainScreen.messageScreen.replyContent);
			    }
		            
			        break;
			    case 39: // reply in a sent board thread
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            result = KxMIDlet.apiClient.replyComment(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 
		                                       KxMIDlet.mainScreen.messageScreen.replyTo, 
		                                       KxMIDlet.mainScreen.messageScreen.replyContent);
		        	if (result == 1)
		            KxMIDlet.mainScreen.messageScreen.addBoardReply(KxMIDlet.mainScreen.messageScreen.commentIndex, KxMIDlet.mainScreen.messageScreen.replyContent);
			    }
			        break;
			    case 40: // comment on a friend's news
			    {
			    	// Nothing follows the post here, and the finally block has no case for code
			    	// 40, so only showRequestResult reports the outcome.
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            result = KxMIDlet.apiClient.postComment(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 
		                                       KxMIDlet.mainScreen.mainMenuScreen.pendingItemId, 
		                                       KxMIDlet.mainScreen.mainMenuScreen.pendingUser,
		                                       KxMIDlet.mainScreen.mainMenuScreen.pendingType,
		                                       KxMIDlet.mainScreen.mainMenuScreen.pendingContent);
			    }
		        
			        break;
			    case 41: // post a record
			    {
			    	int i = 0; result = 0;
		            while ((running) && (result != 1) && (i++<4))
		            {
		            	// With a null or empty statusText no call is made and result is set to 0
		            	// each time. The loop then spends its 4 rounds and the request fails, yet
		            	// the finally block still shows screen 6 unless the thread was cancelled.
		            	if ((KxMIDlet.mainScreen.componentsScreen.statusText != null) &&
		                        (KxMIDlet.mainScreen.componentsScreen.statusText.length() != 0))
		                result = KxMIDlet.apiClient.postRecord(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 
		                                            0,
		                                            KxMIDlet.mainScreen.componentsScreen.statusText);
		            	else
		            		result = 0;
		            }
			    }
			        break;
			    case 42: // upload a photo
			    	// A single attempt with no running check. The finally block returns early
			    	// unless the main screen is still in state 2. Otherwise it shows screen 7 and
			    	// then reports.
			    	result = KxMIDlet.apiClient.uploadPhoto(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify,  UpdateCanvas.caption
	                     		,UpdateCanvas.fileName 
	                     		,UpdateCanvas.photoData);
			    	System.out.println("update photo end. nRet:" + result);
			    break;
			    // syncAllData leaves result as the notice outcome when the status loaded, and
			    // otherwise as the status outcome. So result 1 here means both fetches succeeded.
			    case 43: //同步
			    {
			    	// All outcomes go through syncCompleted. The finally block returns for code 43
			    	// before any screen change or showRequestResult.
			    	syncAllData();
			    }
		        
			        break;
			    case 44: // ranch friend list
				    if (running)
				    {
				    	// The list is replaced by a new empty FriendList before fetching up to 20
				    	// entries. On success the sub screen, cast to FarmMenuScreen, prepares its
				    	// catalog.
				    	KxMIDlet.ranchFriendList = null;
				    	KxMIDlet.ranchFriendList = new FriendList();

			            int i = 0; result = 0;
			            while ((running) && (result != 1) && (i++<4))
				            result = KxMIDlet.apiClient.loadRanchFriendProducts(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 
				                                          20, KxMIDlet.ranchFriendList);
				            
				    }
			        if ((running) && (result == 1))
			        	((FarmMenuScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).prepareCatalog();
				    break;
				case 45: //刷新列表图标
					// Here the sub screen is cast to FarmScreen. Each entry is loaded at 20 by 20
					// inside its own try, so one failing image leaves the rest to load.
					int ranchFriendCount = ((FarmScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).ranchFriendList.items.size();
		            if (ranchFriendCount > 0)
		                for (int i=0; (i<ranchFriendCount)&&(running==true); i++)
		                	try
		    		        {
		                	((ImageEntry)((FarmScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).ranchFriendList.items.elementAt(i)).image = ImageCache.getImage(((ImageEntry)((FarmScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).ranchFriendList.items.elementAt(i)).logoUrl, 20, 20);
		    		        }
		    		        catch(Exception e)
		    		        {
		    		        }
		            break;
				case 46: // load a ranch
				    if (running)
				    {
				    	KxMIDlet.ranchDetail = null;
						KxMIDlet.ranchDetail = new Book();

			            int i = 0; result = 0;
			            // Retries also stop on -7 as well as on 1. That outcome is then passed on
			            // untouched, through the failure branch, to showRequestResult.
			            while ((running) && (result != 1) && (result != -7) && (i++<4))
				            result = KxMIDlet.apiClient.loadRanch(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, FarmScreen.selectedFriendUid, KxMIDlet.ranchDetail);
				    }
			        if ((running) && (result == 1))
			        	((FarmScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).loadFarmData();
				    break;		

				case 47: // ranch owner's avatar
					if (running)
					{
						// Loads the ranch owner's avatar at 50 by 50 into the current ranch. This
						// branch leaves result at 0.
						Book ranch = ((FarmScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).currentRanch;
						ranch.avatar = ImageCache.getImage(ranch.logoUrl, 50, 50);			      
				    }
		            break;
				case 48:
					// harvest a product or an animal
					{	
				        // reply collects the description from the server that is shown once the
				        // harvest is done.
				        ActionResult reply = new ActionResult();
				        FarmScreen ranchScreen = (FarmScreen) KxMIDlet.mainScreen.componentsScreen.subScreen;
				        int productCount = ranchScreen.currentRanch.products.size();
				        // One selection index covers products first, then animals. With 3 products,
				        // selectedIndex 4 picks animal 1.
				        if (ranchScreen.selectedIndex < productCount)
				        {
				        	// Products are sent with 0L as the animal id plus their key and type.
				        	// Animals are sent with their id, a null key and type 0.
				        	PageInfo product = (PageInfo)ranchScreen.currentRanch.products.elementAt(ranchScreen.selectedIndex);
				            int i = 0; result = 0;
				            while ((running) && (result != 1) && (i++<4))
				            	result = KxMIDlet.apiClient.harvestAnimal(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, ranchScreen.currentRanch.ownerUid, 0L, product.productKey, product.type, reply);                     
				        }
				        else
				        {
				        	AnimalEntry animal = (AnimalEntry)ranchScreen.currentRanch.animals.elementAt(ranchScreen.selectedIndex- productCount);
				            int i = 0; result = 0;
				            while ((running) && (result != 1) && (i++<4))
				            	result = KxMIDlet.apiClient.harvestAnimal(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, ranchScreen.currentRanch.ownerUid, animal.animalId, null, (short)0, reply);
				        }
		                if ((running) && (result == 1))
		                {
		                	KxMIDlet.ranchDetail = null;
		        			KxMIDlet.ranchDetail = new Book();

		                    // After a harvest the ranch last loaded is fetched again into a fresh
		                    // container.
		                    FarmScreen.selectedFriendUid = FarmScreen.previousFriendUid;
				            int i = 0; result = 0;
				            while ((running) && (result != 1) && (i++<4))
					            result = KxMIDlet.apiClient.loadRanch(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, FarmScreen.previousFriendUid, KxMIDlet.ranchDetail);
				            if ((running) && (result == 1))
						        ((FarmScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).loadFarmData();
		                }
		                
			            // After a successful harvest, result here is the ranch refetch
			            // outcome, so the reply message shows only when the refetch succeeds as
			            // well.
			            if (running)		                
		                if ((result == 1))
		                	ranchScreen.show(reply.retDesc);
		                else
		                	ranchScreen.show("失败！");
					}
					
					
					break;
				case 49: // collect a by-product
				{
			        // If selectedIndex falls on a product rather than an animal, no call is made
			        // and result keeps its value. The failure path below is then taken.
			        ActionResult reply = new ActionResult();
			        FarmScreen ranchScreen = (FarmScreen) KxMIDlet.mainScreen.componentsScreen.subScreen;
				        int productCount = ranchScreen.currentRanch.products.size();
				        if (ranchScreen.selectedIndex >= productCount)
				        {
				        	AnimalEntry animal = (AnimalEntry)ranchScreen.currentRanch.animals.elementAt(ranchScreen.selectedIndex - productCount);   
				        	// Animals of status 2 go through harvestAnimal instead of loadRanchProduct. Either way
				        	// there is a single attempt.
				        	if (animal.status != 2)
					            result = KxMIDlet.apiClient.loadRanchProduct(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, ranchScreen.currentRanch.ownerUid, animal.animalId, reply);
					        else
				            result = KxMIDlet.apiClient.harvestAnimal(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, ranchScreen.currentRanch.ownerUid, animal.animalId, null, (short)0, reply);
				        }
				        
		                if ((running) && (result == 1))
		                {
		                	KxMIDlet.ranchDetail = null;
		        			KxMIDlet.ranchDetail = new Book();
		                    FarmScreen.selectedFriendUid = FarmScreen.previousFriendUid;	

				            int i = 0; result = 0;
				            while ((running) && (result != 1) && (i++<4))
					            result = KxMIDlet.apiClient.loadRanch(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, FarmScreen.previousFriendUid, KxMIDlet.ranchDetail);
		                    if ((running) && (result == 1))
		                    ((FarmScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).loadFarmData();
		                }
		            // On failure the server's description is preferred when the call filled
		            // retDesc. The fixed failure text is used only when retDesc is null.
		            if (running)
		                if (result == 1)
		                	ranchScreen.show(reply.retDesc);
		                else if (reply.retDesc != null)
			            	ranchScreen.show(reply.retDesc);
			            else
			            	ranchScreen.show("失败！");
				}
					
					break;
				case 50: // garden friend list
				    if (running)
				    {
				    	// Mirrors code 44 for the garden: a new list, up to 20 entries from
				    	// loadFriendMature, and prepareCatalog on success.
				    	KxMIDlet.gardenFriendList = null;
				    	KxMIDlet.gardenFriendList = new FriendList();  

			            int i = 0; result = 0;
			            while ((running) && (result != 1) && (i++<4))
				            result = KxMIDlet.apiClient.loadFriendMature(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 
				                                          20, KxMIDlet.gardenFriendList);
				    }
			        if ((running) && (result == 1))
			        	((FarmMenuScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).prepareCatalog();
				    break;
				case 51: //刷新列表图标
					// Same per-entry image loading as code 45, but over the FarmMenuScreen
					// catalog.
					int gardenFriendCount = ((FarmMenuScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).catalog.items.size();
		            if (gardenFriendCount > 0)
		                for (int i=0; (i<gardenFriendCount)&&(running==true); i++)
		                	try
		    		        {
		                		((ImageEntry)((FarmMenuScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).catalog.items.elementAt(i)).image = ImageCache.getImage(((ImageEntry)((FarmMenuScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).catalog.items.elementAt(i)).logoUrl, 20, 20);
		    		        }
		    		        catch(Exception e)
		    		        {
		    		        }
		            break;
				case 52: //处理访问好友
					if (running)
					{
						KxMIDlet.gardenDetail = null;
				    	KxMIDlet.gardenDetail = new AlbumEntry();

			            int i = 0; result = 0;
			            // As in code 46, -7 ends the retries early. On success the farm data is
			            // loaded into the sub screen.
			            while ((running) && (result != 1) && (result != -7) && (i++<4))
				            result = KxMIDlet.apiClient.loadGarden(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, FarmMenuScreen.selectedId, KxMIDlet.gardenDetail);
					        if ((running) && (result == 1))
		                        ((FarmMenuScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).loadFarmData();
				    }
		            break;
				case 53: //处理访问好友列表图标			
					if (running)
					{
						// Like code 47, but for the current farm of the garden sub screen.
						AlbumEntry farm = ((FarmMenuScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).currentFarm;
						farm.avatar = ImageCache.getImage(farm.logoUrl, 50, 50);			      
				    }
		            break;
				case 54: // harvest a crop
				    {	        	        
				    	ActionResult reply = new ActionResult();
				        FarmMenuScreen farmScreen = (FarmMenuScreen) KxMIDlet.mainScreen.componentsScreen.subScreen;
				        // farmScreen.selectedIndex must be a valid index into currentFarm.crops, or
				        // elementAt throws and the catch in run() logs it.
				        ItemInfo crop = (ItemInfo)farmScreen.currentFarm.crops.elementAt(farmScreen.selectedIndex);

				            int i = 0; result = 0;
				            // The crop is addressed by its farmNum, turned into a string.
				            while ((running) && (result != 1) && (i++<4))
				            	result = KxMIDlet.apiClient.harvestCrop(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 
			                         farmScreen.currentFarm.ownerUid, 
			                 		crop.farmNum + "", 
			                 		reply);
		            if (running)
		            	if (result == 1)
		                {
							System.out.println("\nbefore read gard detail...");
							System.out.println("ZujianFarm.currentIsFriendDetail:"+ FarmMenuScreen.previousSelectedId);
			                // After a successful harvest the garden last visited is fetched again
			                // into a new AlbumEntry. From here result holds the outcome of that
			                // fetch, not of the harvest, and decides the message below.
			                KxMIDlet.gardenDetail = null;
					    	KxMIDlet.gardenDetail = new AlbumEntry(); 

				            int j = 0; result = 0;
				            while ((running) && (result != 1) && (j++<4))
					            result = KxMIDlet.apiClient.loadGarden(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, FarmMenuScreen.previousSelectedId, KxMIDlet.gardenDetail);
				            // selectedId takes previousSelectedId even when the farm fetch
				            // failed.
				            FarmMenuScreen.selectedId =  FarmMenuScreen.previousSelectedId;
				            if ((running) && (result == 1))
			                    ((FarmMenuScreen) KxMIDlet.mainScreen.componentsScreen.subScreen).loadFarmData();
		                }
		            // Shows the server description on success and the fixed failure text
		            // otherwise. On failure the finally block's case 54 shows the failure text as
		            // well.
		            if (running)
		                if (result == 1)
		                	farmScreen.show(reply.retDesc);
		                else
		                	farmScreen.show("失败！");
				    	
				    }
		            break;
			    // This return still runs the finally block, so an unknown code ends with result 0
			    // and can reach showRequestResult.
			    default:
			        return;
			}
		}
		catch (Exception e)
		{
			// Only the exception text is printed. result keeps whatever the branch last stored,
			// and the finally block acts on that value.
			System.out.println(e.toString());
		}
		finally
		{
			// Set before any screen work below, so a caller polling finished sees completion even
			// if that work throws.
			finished = true;
			
			// 同步操作
			if ((actionCode == 43)&&(result == 1))
			{
				KxMIDlet.syncCompleted = true;
				return;
			}
			// A sync never changes screens or calls showRequestResult, whether or not it succeeded.
			if(actionCode == 43) return;
			
			// Success needs both result 1 and running. A cancelled run with result 1 takes the
			// failure branch below.
			if ((result == 1) && (running))
			{
				switch (actionCode)
				{
				// After a successful login the data is saved and loggedIn is set. A pending photo
				// clears its flag and opens screen 7. Otherwise screen 3 opens with options tab 0,
				// 0.
				case 0:
					{
						SaveStore.save();
					    KxMIDlet.loggedIn = true;
					    if (KxMIDlet.photoPending)
					    {
					        KxMIDlet.photoPending = false;
						KxMIDlet.mainScreen.changeScreen(7);
					    }
					    else if(actionCode == 42){
					    	
					    }
					    else
					    {
							KxMIDlet.mainScreen.changeScreen(3);
						    OptionsMenu.setTab(0, 0);
					    }
					}
					break;
				// The switch to screen 5 is followed by setting state 1 directly, the same state
				// the run branch set through setState(1).
				case 7:
					KxMIDlet.mainScreen.changeScreen(5);
					KxMIDlet.mainScreen.messageScreen.state = 1;
					break;

				// 登录和切换用户
				case 2:
					KxMIDlet.loggedIn = true;
					KxMIDlet.mainScreen.changeScreen(7);
					break;
				case 3: //刷新基本数据
					KxMIDlet.mainScreen.changeScreen(3);
					break;
				// The gift flag is set on the birthday entry at selectedIndex, so that index must
				// still point at the entry the gift was sent for. dialogLabel is 60 here and 61 in
				// the failure branch, and state 23 shows either one.
				case 31: //发送留言
					MainCanvas.waitDialogActive = false;
					KxMIDlet.mainScreen.setSoftKeys(MainCanvas.savedKeys);
					KxMIDlet.mainScreen.messageScreen.birthdays.entries[KxMIDlet.mainScreen.messageScreen.selectedIndex].giftSent = true;
					MessageCanvas.dialogLabel = 60;
					KxMIDlet.mainScreen.messageScreen.setState(23);
					break;
				case 34: //更新状态
					if (running)
						KxMIDlet.mainScreen.changeScreen(3);
					break;
				case 41: // post a record
					if (running)
						KxMIDlet.mainScreen.changeScreen(6);
					break;
				// Returns without reporting if cancelled or if the main screen has left state 2.
				// Otherwise screen 7 opens, which the check after this switch then requires before
				// showRequestResult.
				case 42: //上传头像
				    if ((actionCode == 42) && ((!running) || (KxMIDlet.mainScreen.state != 2))) 
		                return;
		     
					KxMIDlet.mainScreen.changeScreen(7);
					
					break;
				}
			}
			else
			{
				switch (actionCode)
				{
				// 登录和切换用户
				case 0:
				// For code 0, result is the home load outcome left by syncBaseData, so a login
				// whose home load failed also lands here. Both codes return to screen 1 in mode 2
				// and give the outcome to the login screen.
				case 2:
					KxMIDlet.mainScreen.changeScreen(1);
					KxMIDlet.mainScreen.loginScreen.setMode(2);
					KxMIDlet.mainScreen.loginScreen.loginResult = result;
					break;
				// Screen 5 opens even when the inbox failed, without setting the message screen
				// state.
				case 7:
					KxMIDlet.mainScreen.changeScreen(5);
					break;
				case 31: //发送留言
					MainCanvas.waitDialogActive = false;
					KxMIDlet.mainScreen.setSoftKeys(MainCanvas.savedKeys);
					MessageCanvas.dialogLabel = 61;
					KxMIDlet.mainScreen.messageScreen.setState(23);
					break;
				case 41: // post a record
					if (running)
						KxMIDlet.mainScreen.changeScreen(6);
					break;
				case 34: //更新状态
					if (running) {
						KxMIDlet.mainScreen.changeScreen(3);
						// The reopened status box reads the selected row: keep it on the profile.
						KxMIDlet.mainScreen.mainMenuScreen.menu.selected = 0;
						// itemCount guards the index into bodyLabels, so an empty menu is left
						// alone.
						if (KxMIDlet.mainScreen.mainMenuScreen.itemCount > 0)
							KxMIDlet.mainScreen.mainMenuScreen.bodyLabels[0].setScrolling(false);
					}
					break;
				case 42: //上传头像
					 if ((actionCode == 42) && ((!running) || (KxMIDlet.mainScreen.state != 2))) 
			                return;
							KxMIDlet.mainScreen.changeScreen(7);
					break;	
				// The sub screen shows the failure text only when the thread was not cancelled.
				case 54:
					if (running)
				        KxMIDlet.mainScreen.componentsScreen.subScreen.show("失败！");	
					break;
					
				}
			}
			// For an upload, showRequestResult runs only if the switch to screen 7 above took place
			// and the thread was not cancelled.
			if ((actionCode == 42) && ((!running) || (KxMIDlet.mainScreen.state != 7))) 
                return;
			// Every code that did not return earlier ends here, including the icon loads that
			// leave result at 0.
			if(running)
			KxMIDlet.mainScreen.showRequestResult(actionCode, result);
		}
	}
	
	/**
	 * The list is fetched into a fresh container. inboxThreads is reallocated to the list size only
	 * when the list is non-empty, so an empty list keeps the previous array.
	 */
	private int loadInbox()
	{
		KxMIDlet.inboxList = null;
		KxMIDlet.inboxList = new VectorHolder();
		// Asks for 10 entries. Each attempt's outcome is added to total, so the retries add up
		// there.
		result = KxMIDlet.apiClient.loadInbox(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 10, KxMIDlet.inboxList);
		total += result;
		int size = KxMIDlet.inboxList.items.size();
		if (size > 0)
		{
			KxMIDlet.inboxThreads = null;
			KxMIDlet.inboxThreads = new EntryLists[size];
		}
		System.out.println("nRet:"+ result);
		return result;
	}
	
	/**
	 * Replaces the detail slot at idx before the fetch fills it. idx must fit both inboxThreads and
	 * inbox.
	 */
	private int loadInboxThread(int idx)
	{
		KxMIDlet.inboxThreads[idx] = null;
		KxMIDlet.inboxThreads[idx] = new EntryLists();
		// The thread id comes from messageScreen.inbox rather than KxMIDlet.inboxList, so the
		// screen's list and the array slot must line up at idx.
		CatalogItem item = (CatalogItem) KxMIDlet.mainScreen.messageScreen.inbox.items.elementAt(idx);
		result = KxMIDlet.apiClient.loadMessageView(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 10, item.threadId, KxMIDlet.inboxThreads[idx]);
		return result;
	}
	
	/**
	 * uCommentThreads is reallocated only when the fetch succeeded and returned entries.
	 */
	private int loadCommentList()
	{
		KxMIDlet.uCommentList = null;
		KxMIDlet.uCommentList = new ItemList2();
		// Requests 12 entries into the new list.
		result = KxMIDlet.apiClient.loadUComments(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 12, KxMIDlet.uCommentList);
		if (result == 1)
		{
			int size = KxMIDlet.uCommentList.items.size();
			if (size > 0)
			{
				KxMIDlet.uCommentThreads= null;
				KxMIDlet.uCommentThreads = new SelectionList[size];
			}
		}
		return result;
	}
	
	/**
	 * Replaces the slot at idx in uCommentThreads and fills it from the commentList entry at the
	 * same index. idx must fit both, and uCommentThreads must already have been allocated by
	 * loadCommentList.
	 */
	private int loadCommentThread(int idx)
	{
		KxMIDlet.uCommentThreads[idx] = null;
		KxMIDlet.uCommentThreads[idx] = new SelectionList();
		IconItem entry = (IconItem) KxMIDlet.mainScreen.messageScreen.commentList.items.elementAt(idx);
		result = KxMIDlet.apiClient.loadUCommentView(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 12, entry.threadCid, KxMIDlet.uCommentThreads[idx]);
		System.out.println("nRet:"+ result);
		return result;
	}	
	
	/**
	 * Fetches 10 system messages into a new list. The outcome stays in result for the caller's
	 * loop to test.
	 */
	private void loadSystemMessages()
	{
		KxMIDlet.systemMessageList = null;
		KxMIDlet.systemMessageList = new TaskListHolder();
		result = KxMIDlet.apiClient.loadSysMessages(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 10, KxMIDlet.systemMessageList);
		System.out.println("nRet:"+ result);
		return;
	}
	
	/**
	 * Same pattern with 15 birthday entries. Callers read result after the call.
	 */
	private void loadBirthdays()
	{
		KxMIDlet.birthdayList = null;
		KxMIDlet.birthdayList = new ItemList();
		result = KxMIDlet.apiClient.loadBirthdays(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 15, KxMIDlet.birthdayList);
		System.out.println("nRet:"+ result);
		return;
	}
	
	/**
	 * uSendThreads is resized only on a successful non-empty fetch and is otherwise left as it was.
	 */
	private int loadBoardList()
	{
		KxMIDlet.uSendList = null;
		KxMIDlet.uSendList = new ContactList();
		result = KxMIDlet.apiClient.loadUSend(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 12, KxMIDlet.uSendList);
		if (result == 1)
		{
			int size = KxMIDlet.uSendList.items.size();
			if (size > 0 )
			{
				KxMIDlet.uSendThreads = new CommentList[size];
			}
		}
		return result;
	}			
	
	/**
	 * idx must fit uSendThreads and messageScreen.commentSendList. The thread id comes from the
	 * PhotoItem at that index.
	 */
	private int loadBoardThread(int idx)
	{
		KxMIDlet.uSendThreads[idx] = null;
		KxMIDlet.uSendThreads[idx] = new CommentList();
		PhotoItem item = (PhotoItem) KxMIDlet.mainScreen.messageScreen.commentSendList.items.elementAt(idx);
		result = KxMIDlet.apiClient.loadUSendView(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 12, item.threadCid, KxMIDlet.uSendThreads[idx]);
		System.out.println("nRet:"+ result);
		return result;
	}
	
	/**
	 * Unlike loadCommentList, sentCommentThreads is resized whenever the list has entries, even
	 * when result is not 1. The outcome is also added to total.
	 */
	private int loadSentComments()
	{
		KxMIDlet.sentCommentList = null;
		KxMIDlet.sentCommentList = new AlbumList();
		result = KxMIDlet.apiClient.loadSentComments(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 12, KxMIDlet.sentCommentList);
		total += result;
		int size = KxMIDlet.sentCommentList.entries.size();
		if (size > 0)
		{
			KxMIDlet.sentCommentThreads = null;
			KxMIDlet.sentCommentThreads = new SearchState[size];
		}
		System.out.println("nRet:"+ result);
		return result;
	}
	
	/**
	 * Fills a new SearchState at idx from the DetailItem at the same index of sentComments.
	 */
	private int loadSentThread(int idx)
	{
		KxMIDlet.sentCommentThreads[idx] = null;
		KxMIDlet.sentCommentThreads[idx] = new SearchState();
		DetailItem entry = (DetailItem) KxMIDlet.mainScreen.messageScreen.sentComments.items.elementAt(idx);
		result = KxMIDlet.apiClient.loadSendCommentView(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 12, entry.threadCid, KxMIDlet.sentCommentThreads[idx]);
		return result;
	}
	
	/**
	 * Resizes receivedCommentThreads on any non-empty list, as loadSentComments does, and adds
	 * result to total.
	 */
	private int loadReceivedComments()
	{
		KxMIDlet.receivedCommentList = null;
		KxMIDlet.receivedCommentList = new AlbumList();
		result = KxMIDlet.apiClient.loadComments(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 12, KxMIDlet.receivedCommentList);
		total += result;
		int size = KxMIDlet.receivedCommentList.entries.size();
		if (size > 0)
		{
			KxMIDlet.receivedCommentThreads = null;
			KxMIDlet.receivedCommentThreads = new SearchState[size];
		}
		return result;
	}	
	
	/**
	 * Returns nothing. The caller's loop tests result, which this method assigns.
	 */
	private void loadReceivedThread(int idx)
	{
		KxMIDlet.receivedCommentThreads[idx] = null;
		KxMIDlet.receivedCommentThreads[idx] = new SearchState();
		PhotoDetail item = (PhotoDetail) KxMIDlet.mainScreen.messageScreen.receivedComments.items.elementAt(idx);
		result = KxMIDlet.apiClient.loadCommentView(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 12, item.threadCid, KxMIDlet.receivedCommentThreads[idx]);
	}
	
	/**
	 * Passes null as the third argument and fills a new noticeList. syncAllData instead fills the
	 * existing noticeList.
	 */
	private int loadNotices()
	{
		KxMIDlet.noticeList = null;
		KxMIDlet.noticeList = new EntryList2();
		result = KxMIDlet.apiClient.loadNotices(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, null, KxMIDlet.noticeList);
		return result;
	}
	
	/**
	 * 刷新得到状态信息
	 */
	private int syncBaseData()
	{
		// total restarts at 0, so the return value is the last loadHome outcome when running and 0
		// when already cancelled. The callers here ignore it and test result instead.
		total = 0;
		int i = 0;
		if (running)
		{
			// Sets the progress text index, then replaces homeInfo with an empty RecordInfo that
			// loadHome fills.
			AlertScreen.progressLabelIndex = 20;
			KxMIDlet.homeInfo = null;
			KxMIDlet.homeInfo = new RecordInfo();

			result = 0;
			// Up to 3 attempts: i++ < 3 holds for i = 0, 1 and 2.
			while ((running)&&(result != 1) && (i++ < 3))
				result = KxMIDlet.apiClient.loadHome(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 15, KxMIDlet.homeInfo);

			
			total += result;
		}
	    
	    return total;
	}
	
	/**
	 * 同步数据
	 */
	private int syncAllData()
	{
		// Fetches status, then notices, each with up to 3 attempts. Returns total, which is 2
		// when both succeed on their final try.
		total = 0;
		int i = 0;
		if (running)
		{
			AlertScreen.progressLabelIndex = 20;
			KxMIDlet.homeInfo = null;
			KxMIDlet.homeInfo = new RecordInfo();

			result = 0;
			while ((running)&&(result != 1) && (i++ < 3))
				result = KxMIDlet.apiClient.loadHome(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 15, KxMIDlet.homeInfo);
			
			total += result;
		}
		
		// Notices are fetched only after the status succeeded. They are filled into the existing
		// noticeList, which is not reallocated here.
		if ((running)&&(result == 1))
		{
			// The progress text index moves from 20 to 21 when the notice step begins. i and
			// result are reset so the notice loop gets its own 3 attempts.
			AlertScreen.progressLabelIndex = 21;
            i = 0; result = 0;
            while ((running) && (result != 1) && (i++<3))
                result = KxMIDlet.apiClient.loadNotices(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, null, KxMIDlet.noticeList);
            
            total += result;
		}
	    
	    return total;
	}
	
	/**
	 * Loads each inbox avatar at 30 by 30. The loop stops at its first check after cancel, leaving
	 * later items as they were.
	 */
	private void refreshInboxIcons()
	{
		int count = KxMIDlet.mainScreen.messageScreen.inbox.items.size();
		CatalogItem item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (CatalogItem)KxMIDlet.mainScreen.messageScreen.inbox.items.elementAt(i);
				item.avatar = ImageCache.getImage(item.logoUrl, 30, 30);
			}
	}
	
	private void refreshInboxThreadIcons()
	{
		// The inbox thread is chosen by messageScreen.selectedIndex, which must be a valid index
		// into threadItems.
		int count = KxMIDlet.mainScreen.messageScreen.threadItems[KxMIDlet.mainScreen.messageScreen.selectedIndex].items.size();
		PostItem item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (PostItem)KxMIDlet.mainScreen.messageScreen.threadItems[KxMIDlet.mainScreen.messageScreen.selectedIndex].items.elementAt(i);
				// Thread avatars are loaded at 25 by 25, smaller than the 30 by 30 list avatars.
				item.avatar = ImageCache.getImage(item.logoUrl, 25, 25);
			}
	}
	
	private void refreshCommentListIcons()
	{
		int count = KxMIDlet.mainScreen.messageScreen.commentList.items.size();
		IconItem item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (IconItem)KxMIDlet.mainScreen.messageScreen.commentList.items.elementAt(i);
				item.avatar = ImageCache.getImage(item.logoUrl, 30, 30);
			}
	}	
	
	/**
	 * commentGroups is indexed by selectedIndex, as in the inbox thread icons, so the index must
	 * fit that array.
	 */
	private void refreshCommentThreadIcons()
	{
		int count = KxMIDlet.mainScreen.messageScreen.commentGroups[KxMIDlet.mainScreen.messageScreen.selectedIndex].items.size();
		ListItem item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (ListItem)KxMIDlet.mainScreen.messageScreen.commentGroups[KxMIDlet.mainScreen.messageScreen.selectedIndex].items.elementAt(i);
				item.avatar = ImageCache.getImage(item.logoUrl, 30, 30);
			}
	}
	
	private void refreshBoardListIcons()
	{
		int count = KxMIDlet.mainScreen.messageScreen.commentSendList.items.size();
		PhotoItem item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (PhotoItem)KxMIDlet.mainScreen.messageScreen.commentSendList.items.elementAt(i);
				item.avatar = ImageCache.getImage(item.logoUrl, 30, 30);
			}
	}
	
	/**
	 * The entries come from sendCommentGroups at selectedIndex, which must fit that array.
	 */
	private void refreshBoardThreadIcons()
	{
		int count = KxMIDlet.mainScreen.messageScreen.sendCommentGroups[KxMIDlet.mainScreen.messageScreen.selectedIndex].items.size();
		FeedItem item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (FeedItem)KxMIDlet.mainScreen.messageScreen.sendCommentGroups[KxMIDlet.mainScreen.messageScreen.selectedIndex].items.elementAt(i);
				item.avatar = ImageCache.getImage(item.logoUrl, 30, 30);
			}
	}
	
	private void refreshReceivedCommentIcons()
	{
		int count = KxMIDlet.mainScreen.messageScreen.receivedComments.items.size();
		PhotoDetail item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (PhotoDetail)KxMIDlet.mainScreen.messageScreen.receivedComments.items.elementAt(i);
				item.avatar = ImageCache.getImage(item.logoUrl, 30, 30);
				// For appType 1 with a thumbnail URL longer than 10 characters, the photo is
				// loaded as well, with 1, 1 as the size arguments.
				if (item.appType == 1)
				if (item.thumbnail != null)
				if (item.thumbnail.length() > 10)
					item.photo = ImageCache.getImage(item.thumbnail, 1, 1);
			}
	}
	
	/**
	 * Same steps as refreshReceivedCommentIcons, over sentComments: an avatar at 30 by 30, plus
	 * the photo for appType 1 entries that have a thumbnail URL longer than 10 characters.
	 */
	private void refreshSentCommentIcons()
	{
		int count = KxMIDlet.mainScreen.messageScreen.sentComments.items.size();
		DetailItem item;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				item = (DetailItem)KxMIDlet.mainScreen.messageScreen.sentComments.items.elementAt(i);
				item.avatar = ImageCache.getImage(item.logoUrl, 30, 30);
				if (item.appType == 1)
					if (item.thumbnail != null)
						if (item.thumbnail.length() > 10)
							item.photo = ImageCache.getImage(item.thumbnail, 1, 1);
			}
	}
	
	private void loadBirthdayIcons()
	{
		int count = KxMIDlet.mainScreen.messageScreen.birthdays.entries.length;
		if (count > 0)
			for (int i=0; (i<count)&&(running==true); i++)
			{
				// The large avatar is tried first. The small one is loaded in finally, so it is
				// tried even when the large load throws. An exception from the small load leaves
				// this loop and reaches the catch in run().
				try
				{
					KxMIDlet.mainScreen.messageScreen.birthdays.entries[i].largeAvatar = ImageCache.getImage(KxMIDlet.mainScreen.messageScreen.birthdays.entries[i].logoUrl, 50, 50);
				}
				catch (Exception e)
				{
					System.out.println("loadBirthday bigIcon error:" + e.toString());
				}
				finally
				{
					KxMIDlet.mainScreen.messageScreen.birthdays.entries[i].avatar = ImageCache.getImage(KxMIDlet.mainScreen.messageScreen.birthdays.entries[i].logoUrl, 30, 30);
				}
			}
	}
	
	/**
	 * Called only from the login branch, after a successful forceLogin. The outer catch ends the
	 * method quietly on any exception, including one from the sleep while waiting.
	 */
	private void checkUpgrade()
	{
		try
		{
		if (KxMIDlet.updateEnabled)
		{
			// While the counter is negative, lastUpgradeCheckTime is reset to now before counting,
			// so the time window starts with this login.
			if (MainCanvas.loginsSinceUpgradeCheck < 0)
				MainCanvas.lastUpgradeCheckTime = System.currentTimeMillis();
			MainCanvas.loginsSinceUpgradeCheck++;
			// Checking is skipped while under 1,296,000 ms (21.6 minutes) have passed since
			// lastUpgradeCheckTime and fewer than 20 attempts were counted.
			if ((System.currentTimeMillis() - MainCanvas.lastUpgradeCheckTime < 1296000L)&&
				(MainCanvas.loginsSinceUpgradeCheck < 20))
			{
				// Clearing updateEnabled also makes later calls skip the counting and the check
				// until something sets it again.
				KxMIDlet.updateEnabled = false;
			}
		}
		if (KxMIDlet.updateEnabled)
		{
			// A check resets both the counter and the clock. The next check then again needs
			// either 20 counted logins or the time window to have passed.
			MainCanvas.loginsSinceUpgradeCheck = 0;
			MainCanvas.lastUpgradeCheckTime = System.currentTimeMillis();
			// needsUpgrade is given the connection mode of the API client.
			MainCanvas.upgradeNeeded = UpgradeChecker.needsUpgrade(KxMIDlet.instance, KxMIDlet.apiClient.connection.getMode());
		}
		else
			MainCanvas.upgradeNeeded = false;
		if (MainCanvas.upgradeNeeded)
		{
			MainCanvas.upgradeAccepted = false;
			MainCanvas.upgradeDialogDone = false;
			System.out.println("********************************");
			System.out.println("need upgrade and show info....");
			System.out.println("********************************");
			// From here the worker waits for the dialog. Here upgradeDialogDone is set only after an
			// upgrade attempt, so any other way out must set it from outside this thread.
			KxMIDlet.mainScreen.loginScreen.openDialog(3);
			// 等待用户确认升级
			while (!MainCanvas.upgradeDialogDone)
			{
				// Polls every 100 ms. An acceptance from the dialog runs runUpgrade once.
				// upgradeDialogDone is set in finally, so the loop ends even if the upgrade
				// throws.
				if (MainCanvas.upgradeAccepted == true)
				{
					AlertScreen.progressLabelIndex = 30;
					MainCanvas.upgradeAccepted = false;
					try
					{
						runUpgrade();
 					}
					catch (Exception e) { }
					finally
					{
						MainCanvas.upgradeDialogDone = true;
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
	 * Sends STOP, polls every 100 ms until isKxStarted(false) reports false, then runs the upgrade
	 * with the client's connection mode, and finally sends CONFIG and then UPGRADE.
	 */
	private static void runUpgrade()
	{
		KxMIDlet.instance.dispatchCommand("STOP");
		
		// wait til kxmid quit
		while (UpgradeChecker.isKxStarted(false))
		{
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e) { }
		}
		
		UpgradeChecker.upgrade(2, KxMIDlet.instance, KxMIDlet.apiClient.connection.getMode());
		
		KxMIDlet.instance.dispatchCommand("CONFIG");
		KxMIDlet.instance.dispatchCommand("UPGRADE");
	}
}
