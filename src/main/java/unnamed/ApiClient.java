/*
 * Wraps a family of HTTP endpoints under one shared base URL for login, home feed, messages,
 * comments, gifts, garden and ranch actions. Each request method builds a query URL or a form-body
 * Record, fetches bytes through the single HttpConnection2, parses them with ResponseParser, and
 * copies fields into a holder object the caller supplies. It returns the server's integer "ret",
 * or 0 when the body is empty or any parse step throws. The login methods store uid, verify and
 * wapVerify, and most later parsing methods overwrite uid from each response.
 */
package unnamed;

import java.util.Vector;

public final class ApiClient
{
	/**
	 * Set by forceLogin and autoLogin only when ret is 1. The other parsing methods overwrite it
	 * with the response's "uid" whatever ret is, once ret has been read. The request methods never
	 * read this field; they send the uid parameter the caller passes in.
	 */
	public String uid;
	/**
	 * Written only by the two login methods, and only when ret is 1. Callers pass it back into
	 * later requests as the verify argument.
	 */
	public String verify;
	/**
	 * Stored alongside verify on a successful login. No method in this class reads it.
	 */
	public String wapVerify;
	/**
	 * One connection object serves every request, so httpCode and progress always describe
	 * whichever call ran last. The connection is opened for the online-check URL in the
	 * constructor, and each request then passes its own full URL.
	 */
	public HttpConnection2 connection;
	/**
	 * Static, so every ApiClient shares it. Constructing a second client with another URL changes
	 * the base that the first client's requests use as well.
	 */
	public static String baseUrl;
	
	/**
	 * Sets the shared static base URL before building the connection. Every request method below
	 * concatenates its path onto baseUrl, so the url argument should not end with a slash;
	 * otherwise each request gets a double slash.
	 */
	public ApiClient( String url )
	{
		baseUrl = url;
		connection = new HttpConnection2( url + "/check/online.php" );
	}

	/**
	 * Returns the connection's httpCode field as recorded for the most recent get, post or upload
	 * on the shared connection.
	 */
	public final int getHttpCode()
	{
		return connection.httpCode;
	}
	
	/**
	 * Delegates to the shared connection, so it affects whichever request is using it.
	 */
	public final void disconnect()
	{
		connection.disconnect();
	}

	/**
	 * Percent of the current upload sent so far.
	 */
	public final int getProgress()
	{
		return connection.getProgress();
	}

	/**
	 * Returns the server's ret. Credentials are stored only when ret is 1. If "uid" parses but a
	 * later getString throws, uid has already changed while verify keeps its old value, and the
	 * method returns 0.
	 */
	public final int forceLogin( String uEmail, String uPassword, String clientType )
	{
		// Only the email is URL-encoded and only the password goes through encodePassword.
		// clientType is sent unchanged as "ctype".
		String url = baseUrl + "/login/login.php" + "?" + "login=force" + "&email=" + HttpConnection2.urlEncode(uEmail) + "&password=" + HttpConnection2.encodePassword(uPassword) + "&ctype=" + clientType;
		byte[] respBytes = connection.get( url );
		// An empty or missing body gives 0. The same value comes back for a parse exception and
		// for a server ret of 0, so callers cannot tell these cases apart from the return alone.
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			// The String(byte[]) constructor decodes with the platform default charset, so
			// non-ASCII response text depends on the device's default encoding.
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int ret = response.getInt( "ret" );
			if( ret == 1 )
			{
				uid = response.getString( "uid" );
				verify = response.getString( "verify" );
				this.wapVerify = response.getString( "wapverify" );
			}
			return ret;

		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * The uid and verify arguments are appended without URL encoding. On ret 1 the stored
	 * credentials are replaced by the ones the server returns, which may differ from the ones
	 * sent.
	 */
	public final int autoLogin( String uid, String verify, String clientType )
	{
		String url = baseUrl + "/login/login.php" + "?" + "login=auto" + "&uid=" + uid + "&verify=" + verify + "&ctype=" + clientType;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int ret = response.getInt( "ret" );
			if( ret == 1 )
			{
				this.uid = response.getString( "uid" );
				this.verify = response.getString( "verify" );
				this.wapVerify = response.getString( "wapverify" );
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Fills home while parsing, before "ret" is read. On a non-1 ret or a mid-parse exception, home
	 * keeps whatever was already written. home.newsGroups is appended to and never cleared, so
	 * clear it before calling to show only this response.
	 */
	public final int loadHome( String uid, String verify, final int n, RecordInfo home )
	{
		// n is sent as the "n" query parameter. uid and verify are appended unencoded.
		String url = baseUrl + "/home/index.php" + "?" + "uid=" + uid + "&verify=" + verify + "&n=" + n ;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			home.name = response.getString( "realname" );
			home.status = response.getString( "note" );
			home.logoUrl = response.getString( "logo" );
			int newsNum = response.getInt( "n" );
			try
			{
				// "notetime" is treated as optional. If reading it throws, statusTime gets a fixed
				// string instead of the whole load failing.
				home.statusTime = response.getString( "notetime" );
			}
			catch( Exception e1 )
			{
				home.statusTime = "12345678";
			}
			ResponseArray newsGroups = response.getArray( "news" );
			for( int i = 0; i < newsGroups.size(); i++ )
			{
				NamedList newsGroup = new NamedList();
				ResponseParser newsGroupRecord = newsGroups.getItem( i );
				newsGroup.friendUid = newsGroupRecord.getString( "fuid" );
				newsGroup.friendName = newsGroupRecord.getString( "fname" );
				ResponseArray newsItems = newsGroupRecord.getArray( "items" );
				for( int j = 0; j < newsItems.size(); j++ )
				{
					Info newsItem = new Info();
					ResponseParser newsItemRecord = newsItems.getItem( j );
					newsItem.type = newsItemRecord.getInt( "ntype" );
					newsItem.intro = newsItemRecord.getString( "intro" );
					newsItem.createTime = newsItemRecord.getString( "ctime" );
					// Thumbnail and id are optional per item. Either becomes null when reading
					// throws, and the item is still added.
					try
					{
						newsItem.thumbnail = newsItemRecord.getString( "thumbnail" );
					}
					catch( Exception e )
					{
						newsItem.thumbnail =null;
					}
					try
					{
						newsItem.newsId = newsItemRecord.getString( "id" );
					}
					catch( Exception e )
					{
						newsItem.newsId =null;
					}
					newsGroup.items.addElement( newsItem );
				}
				home.newsGroups.addElement( newsGroup );
			}
			// ret is read only after all news groups are parsed. A throw inside any required item
			// field therefore yields 0 even for a response whose ret is 1, and home keeps the
			// groups appended so far.
			int ret = response.getInt( "ret" );
			// Overwrites the stored uid whatever ret is.
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * A null mtype leaves the "mtype" parameter out of the URL entirely. A non-null mtype is
	 * appended unencoded.
	 */
	public final int loadNotices( String uid, String verify, String mtype, EntryList2 entryList )
	{
		byte[] respBytes = null;
		if( mtype == null )
		{
			String requestUrl = baseUrl + "/msg/index.php" + "?" + "uid=" + uid + "&verify=" + verify;
			respBytes = connection.get( requestUrl );
		}
		else
		{
			String url = baseUrl + "/msg/index.php" + "?" + "uid=" + uid + "&verify=" + verify + "&mtype=" + mtype;
			respBytes = connection.get( url );
		}
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int noticeNum = response.getInt( "n" );
			// The list is cleared only after "n" has been read. A response that fails there leaves
			// the caller's previous notices in place, while a failure inside the loop leaves a
			// partly refilled list.
			entryList.items.removeAllElements();
			ResponseArray notices = response.getArray( "notices" );
			for( int i = 0; i < notices.size(); i++ )
			{
				Notice notice = new Notice();
				ResponseParser noticeRecord = notices.getItem( i );
				notice.type = noticeRecord.getInt( "mtype" );
				// "n" inside each notice is an integer count stored in notice.count, not the
				// top-level "n".
				notice.count = noticeRecord.getInt( "n" );
				entryList.items.addElement( notice );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}	

	/**
	 * The status text is URL-encoded and sent as the "state" parameter. Only ret is inspected, and
	 * the uid field is refreshed from the response.
	 */
	public final int updateStatus( String uid, String verify, String status )
	{
		String url = baseUrl + "/home/update_status.php" + "?" + "uid=" + uid + "&verify=" + verify + "&state=" + HttpConnection2.urlEncode(status);
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Each thread is an InboxMessage holding parallel friendUids and friendNames lists plus
	 * summary fields. threads.items is cleared after "n" is read and then refilled in response
	 * order.
	 */
	public final int loadInbox( String uid, String verify, int num, VectorHolder threads )
	{
		String url = baseUrl + "/msg/inbox2.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + num ;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int msgNum = response.getInt( "n" );
			threads.items.removeAllElements();
			ResponseArray messages = response.getArray( "msgs" );
			for( int i = 0; i < messages.size(); i++ )
			{
				InboxMessage message = new InboxMessage();
				ResponseParser messageRecord = messages.getItem( i );
				// Each fuids entry is appended through getValue, in array order, to the new
				// message's own friendUids list.
				ResponseArray uids = messageRecord.getArray( "fuids" );
				for( int j = 0; j < uids.size(); j++ )
				{
					message.friendUids.addElement( uids.getValue( j ) );
				}
				ResponseArray names = messageRecord.getArray( "fnames" );
				// bounded by the number of uids
				for( int j = 0; j < uids.size(); j++ )
				{
					message.friendNames.addElement( names.getValue( j ) );
				}
				// Every field below is required. A throw on any of them aborts the whole load with
				// 0, leaving threads partly filled.
				message.messageId = messageRecord.getString( "mid" );
				message.logoUrl = messageRecord.getString( "flogo" );
				message.friendUid = messageRecord.getString( "fuid" );
				message.messageCount = messageRecord.getInt( "msgnum" );
				message.unreadCount = messageRecord.getInt( "unread" );
				message.messageType = messageRecord.getInt( "mtype" );
				message.summary = messageRecord.getString( "abscont" );
				message.createTime = messageRecord.getString( "ctime" );
				threads.items.addElement( message );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Sent as a form POST. record.params carries the body and record.contentType the content type.
	 */
	public final int postMessage( String uid, String verify, Vector uids, String mid, String msg )
	{
		// record.type is set to 1 here and in the other form posts, while uploadPhoto uses 2.
		Record record = new Record();
		record.type = 1;
		StringBuffer uidPart = new StringBuffer();
		// A null or empty uids vector leaves uidPart empty, so the body carries "uids=" with no
		// value.
		if( ( uids == null ) || ( uids.size() == 0 ) )
		{
		}
		else
		{
			// Joins the vector with commas and no trailing comma. For elements "11" and "22" the
			// first append adds "11"; the second pass sees a non-zero length, adds ',' and then
			// "22", giving "11,22". Elements are appended through their toString.
			for( int i = 0; i < uids.size(); i++ )
			{
				if( uidPart.length() > 0 )
				{
					uidPart.append( ',' );
				}
				uidPart.append( uids.elementAt( i ) );
			}
		}
		// Only msg is encoded. uid, verify, mid and the joined uids go in as they are, and a null
		// mid becomes the text "null" through string concatenation.
		record.params = "uid=" + uid + "&verify=" + verify + "&uids=" + uidPart.toString() + "&mid=" + mid + "&msgcont=" + HttpConnection2.urlEncode(msg);
		record.contentType = "application/x-www-form-urlencoded";
		String url = baseUrl + "/msg/post.php";
		byte[] respBytes = connection.post( url, record );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * privacy is appended as a decimal int. Only the content is URL-encoded, into "reccont", and
	 * the record is posted as a form body.
	 */
	public final int postRecord( String uid, String verify, int privacy, String content )
	{
		Record record = new Record();
		record.type = 1;
		record.params = "uid=" + uid + "&verify=" + verify + "&privacy=" + privacy + "&reccont=" + HttpConnection2.urlEncode(content);
		record.contentType = "application/x-www-form-urlencoded";
		String url = baseUrl + "/record/post.php";
		byte[] respBytes = connection.post( url, record );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Sends the title, source filename and credentials in the query string, with the photo bytes
	 * passed separately to upload. getProgress reports on this transfer while it runs.
	 */
	public final int uploadPhoto( String uid, String verify, String title, String filename, byte[] data )
	{
		Record record = new Record();
		record.type = 2;
		// Only the title is encoded. The filename goes in as it is, so characters such as '&' or
		// spaces in it alter the query string.
		record.params = "uid=" + uid + "&verify=" + verify + "&title=" + HttpConnection2.urlEncode(title) + "&srcfilename=" + filename;
		record.data = data;
		record.contentType = "multipart/form-data";
		String url = baseUrl + "/photo/post.php" + '?' + record.params;
		byte[] respBytes = connection.upload( url, data );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	public final byte[] fetchIcon( String iconUrl )
	{
		// Null or strings shorter than 7 characters return null without any request being made.
		if( ( iconUrl == null ) || ( iconUrl.length() < 7 ) )
		{
			return null;
		}
		byte[] iconBytes = connection.get( iconUrl );
		// An image signature on the first fetch returns at once. Otherwise the same URL is fetched
		// exactly once more, and that result is returned without being checked.
		if( isImage( iconBytes ) )
		{
			if( iconBytes == null )
			{
				System.out.println( "Get icon null..." );
			}
			return iconBytes;
		}
		// not an image (e.g. a WML page), so fetch once more
		System.out.println( "WML received... Retry..." );
		return connection.get( iconUrl );
	}

	/**
	 * Sniffs the leading bytes for three common image signatures: "GIF", the JPEG start marker
	 * 0xFF 0xD8, and the PNG header 0x89 'P' 'N' 'G'.
	 */
	private static boolean isImage( byte[] data )
	{
		// At least 4 bytes are required even for the GIF and JPEG tests, which look at only 2 or
		// 3. For example, a 3-byte body "GIF" returns false.
		if( ( data == null ) || ( data.length < 4 ) )
		{ 
			return false;
		}
		if( ( data[ 0 ] == 'G' ) && ( data[ 1 ] == 'I' ) && ( data[ 2 ] == 'F' ) ) 
		{
			return true;
		}
		if( ( data[ 0 ] == ( byte )0xff ) && ( data[ 1 ] == ( byte )0xd8 ) )  
		{
			return true;
		}
		if( ( data[ 0 ] == ( byte )0x89 ) && ( data[ 1 ] == 'P' ) && ( data[ 2 ] == 'N' ) && ( data[ 3 ] == 'G' ) ) 
		{
			return true;
		}
		return false;
	}

	/**
	 * Delegates to HttpConnection2.cleanup on the single shared connection.
	 */
	public final void cleanup()
	{
		connection.cleanup();
	}

	/**
	 * Fills the caller's EntryLists with the thread's participant names and ids, then with its
	 * message items. mid is appended unencoded.
	 */
	public final int loadMessageView( String uid, String verify, final int n, final String mid, EntryLists entries )
	{
		String url = baseUrl + "/msg/view.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + n + "&mid=" + mid;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int messageNum = response.getInt( "n" );
			// "msgnum" is optional and, when present, replaces the value read from "n". A throw
			// while reading it is swallowed.
			try
			{
				messageNum = response.getInt( "msgnum" );
			}
			catch( Exception e )
			{
			}
			String messageId = response.getString( "mid" );
			// Names go to entries.friendNames and ids to entries.friendUids. Both are appended to
			// and never cleared here, unlike entries.entries.
			ResponseArray friends = response.getArray( "fnames" );
			for( int i = 0; i < friends.size(); i++ )
			{
				entries.friendNames.addElement( friends.getValue( i ) );
			}
			friends = response.getArray( "fuids" );
			for( int i = 0; i < friends.size(); i++ )
			{
				entries.friendUids.addElement( friends.getValue( i ) );
			}
			int userNum = response.getInt( "usernum" );
			// Only the message list is reset, so repeated calls keep growing friendNames and
			// friendUids.
			entries.entries.removeAllElements();
			// Each message becomes a MessageItem with six required string fields. A throw on any
			// of them aborts with 0 after entries.entries has been cleared.
			ResponseArray messages = response.getArray( "msgs" );
			for( int i = 0; i < messages.size(); i++ )
			{
				MessageItem message = new MessageItem();
				ResponseParser messageRecord = messages.getItem( i );
				message.logoUrl = messageRecord.getString( "flogo" );
				message.messageId = messageRecord.getString( "mid" );
				message.friendUid = messageRecord.getString( "fuid" );
				message.friendName = messageRecord.getString( "fname" );
				message.summary = messageRecord.getString( "abscont" );
				message.createTime = messageRecord.getString( "ctime" );
				entries.entries.addElement( message );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Refills commentList.entries with BaseDetail records. Every field here is read as required,
	 * including thumbnail, so one item missing a readable thumbnail aborts the whole load.
	 */
	public final int loadComments( String uid, String verify, int num, AlbumList commentList )
	{
		String url = baseUrl + "/comment/index.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + num ;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int commentNum = response.getInt( "n" );
			commentList.entries.removeAllElements();
			ResponseArray comments = response.getArray( "comments" );
			for( int i = 0; i < comments.size(); i++ )
			{
				BaseDetail comment = new BaseDetail();
				ResponseParser commentRecord = comments.getItem( i );
				comment.appId = commentRecord.getString( "appid" );
				comment.title = commentRecord.getString( "title" );
				comment.logoUrl = commentRecord.getString( "flogo" );
				// threadCid is the value passed back as cid to loadCommentView and replyComment
				// for the same thread.
				comment.threadCid = commentRecord.getString( "thread_cid" );
				comment.friendUid = commentRecord.getString( "fuid" );
				comment.friendName = commentRecord.getString( "fname" );
				comment.messageType = commentRecord.getInt( "mtype" );
				comment.commentCount = commentRecord.getInt( "cnum" );
				comment.unreadCount = commentRecord.getInt( "unread" );
				comment.summary = commentRecord.getString( "abscont" );
				comment.createTime = commentRecord.getString( "ctime" );
				comment.thumbnail = commentRecord.getString( "thumbnail" );
				comment.lastFriendUid = commentRecord.getString( "fuid_last" );
				comment.lastFriendName = commentRecord.getString( "fname_last" );
				comment.lastSummary = commentRecord.getString( "abscont_last" );
				comment.lastCreateTime = commentRecord.getString( "ctime_last" );
				commentList.entries.addElement( comment );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Writes the thread header into searchState first, then clears and refills
	 * searchState.comments. A throw partway leaves the header already updated.
	 */
	public final int loadCommentView( String uid, String verify, int num, String cid, SearchState searchState )
	{
		String url = baseUrl + "/comment/index_view.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + num + "&thread_cid=" + cid ;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int commentNum = response.getInt( "n" );
			searchState.threadCid = response.getString( "thread_cid" );
			searchState.messageType = response.getInt( "mtype" );
			searchState.logoUrl = response.getString( "flogo" );
			searchState.commentCount = response.getInt( "cnum" );
			try
			{
				// hasMore is true for any non-zero "more". A missing or unreadable "more" gives
				// false.
				searchState.hasMore = response.getInt( "more" ) != 0;
			}
			catch( Exception e )
			{
				searchState.hasMore = false;
			}
			searchState.appId = response.getString( "appid" );
			searchState.title = response.getString( "title" );
			searchState.comments.removeAllElements();
			ResponseArray comments = response.getArray( "comments" );
			for( int i = 0; i < comments.size(); i++ )
			{
				TextRecord textRecord = new TextRecord();
				ResponseParser commentRecord = comments.getItem( i );
				textRecord.commentId = commentRecord.getString( "cid" );
				textRecord.friendUid = commentRecord.getString( "fuid" );
				textRecord.friendName = commentRecord.getString( "fname" );
				textRecord.summary = commentRecord.getString( "abscont" );
				// "thumbUrl" is optional per comment and becomes null when it cannot be read.
				try
				{
					textRecord.thumbUrl = commentRecord.getString( "thumbUrl" );
				}
				catch( Exception e )
				{
					textRecord.thumbUrl = null;
				}
				textRecord.createTime = commentRecord.getString( "ctime" );
				searchState.comments.addElement( textRecord );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Posted as a form body. Only the reply text is encoded, while cid goes into "thread_cid" as
	 * it is.
	 */
	public final int replyComment( String uid, String verify, String cid, String content )
	{
		Record record = new Record();
		record.type = 1;
		record.params = "uid=" + uid + "&verify=" + verify + "&thread_cid=" + cid + "&replycont=" + HttpConnection2.urlEncode(content);
		record.contentType = "application/x-www-form-urlencoded";
		String url = baseUrl + "/comment/reply.php";
		byte[] respBytes = connection.post( url, record );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Same layout as loadComments, except that "unread" is not read and "thumbnail" is optional
	 * rather than required.
	 */
	public final int loadSentComments( String uid, String verify, int num, AlbumList list )
	{
		String url = baseUrl + "/comment/send.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + num ;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int commentNum = response.getInt( "n" );
			list.entries.removeAllElements();
			ResponseArray comments = response.getArray( "comments" );
			for( int i = 0; i < comments.size(); i++ )
			{
				BaseDetail comment = new BaseDetail();
				ResponseParser commentRecord = comments.getItem( i );
				comment.appId = commentRecord.getString( "appid" );
				comment.title = commentRecord.getString( "title" );
				comment.logoUrl = commentRecord.getString( "flogo" );
				comment.threadCid = commentRecord.getString( "thread_cid" );
				comment.friendUid = commentRecord.getString( "fuid" );
				comment.friendName = commentRecord.getString( "fname" );
				comment.messageType = commentRecord.getInt( "mtype" );
				comment.commentCount = commentRecord.getInt( "cnum" );
				comment.summary = commentRecord.getString( "abscont" );
				comment.createTime = commentRecord.getString( "ctime" );
				try
				{
					comment.thumbnail = commentRecord.getString( "thumbnail" );
				}
				catch( Exception e )
				{
					comment.thumbnail = null;
				}
				comment.lastFriendUid = commentRecord.getString( "fuid_last" );
				comment.lastFriendName = commentRecord.getString( "fname_last" );
				comment.lastSummary = commentRecord.getString( "abscont_last" );
				comment.lastCreateTime = commentRecord.getString( "ctime_last" );
				list.entries.addElement( comment );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Same as loadCommentView, but "flogo" is never read, so searchState.logoUrl keeps whatever
	 * value it had from before.
	 */
	public final int loadSendCommentView( String uid, String verify, int num, String cid, SearchState searchState )
	{
		String url = baseUrl + "/comment/send_view.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + num + "&thread_cid=" + cid ;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int commentNum = response.getInt( "n" );
			searchState.threadCid = response.getString( "thread_cid" );
			searchState.messageType = response.getInt( "mtype" );
			searchState.commentCount = response.getInt( "cnum" );
			try
			{
				searchState.hasMore = response.getInt( "more" ) != 0;
			}
			catch( Exception e )
			{
				searchState.hasMore = false;
			}
			searchState.appId = response.getString( "appid" );
			searchState.title= response.getString( "title" );
			searchState.comments.removeAllElements();
			ResponseArray comments = response.getArray( "comments" );
			for( int i = 0; i < comments.size(); i++ )
			{
				TextRecord textRecord = new TextRecord();
				ResponseParser commentRecord = comments.getItem( i );
				textRecord.commentId = commentRecord.getString( "cid" );
				textRecord.friendUid = commentRecord.getString( "fuid" );
				textRecord.friendName = commentRecord.getString( "fname" );
				textRecord.summary = commentRecord.getString( "abscont" );
				try
				{
					textRecord.thumbUrl = commentRecord.getString( "thumbUrl" );
				}
				catch( Exception e )
				{
					textRecord.thumbUrl = null;
				}
				textRecord.createTime = commentRecord.getString( "ctime" );
				searchState.comments.addElement( textRecord );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Each entry becomes a ContentRecord. "flogo" is read inside a try and its value discarded, so
	 * neither a missing nor an unreadable flogo stops the item.
	 */
	public final int loadSysMessages( String uid, String verify, int num, TaskListHolder sysMessageList )
	{
		String url = baseUrl + "/msg/sys.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + num;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int sysMessageNum = response.getInt( "n" );
			sysMessageList.items.removeAllElements();
			ResponseArray sysMessages = response.getArray( "sysmsgs" );
			for( int i = 0; i < sysMessages.size(); i++ )
			{
				ContentRecord sysMessage = new ContentRecord();
				ResponseParser sysMessageRecord = sysMessages.getItem( i );
				sysMessage.appId = sysMessageRecord.getString( "appid" );
				sysMessage.content = sysMessageRecord.getString( "content" );
				try
				{
					sysMessageRecord.getString( "flogo" );
				}
				catch( Exception e )
				{
				}
				sysMessage.sysMessageId = sysMessageRecord.getString( "smid" );
				// Any non-zero "action" counts as enabled. For example, action 2 gives true and 0
				// gives false.
				sysMessage.enabled = sysMessageRecord.getInt( "action" ) != 0;
				sysMessage.createTime = sysMessageRecord.getString( "ctime" );
				sysMessageList.items.addElement( sysMessage );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Birthday reminders also come back under the "sysmsgs" key, so the array name matches
	 * loadSysMessages even though the items are BirthdayItem.
	 */
	public final int loadBirthdays( String uid, String verify, final int n, ItemList list )
	{
		String url = baseUrl + "/msg/birthday.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + n ;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int messageNum = response.getInt( "n" );
			list.items.removeAllElements();
			ResponseArray messages = response.getArray( "sysmsgs" );
			for( int i = 0; i < messages.size(); i++ )
			{
				BirthdayItem message = new BirthdayItem();
				ResponseParser messageRecord = messages.getItem( i );
				message.logoUrl = messageRecord.getString( "flogo" );
				message.sysMessageId = messageRecord.getString( "smid" );
				message.friendUid = messageRecord.getString( "fuid" );
				message.friendName = messageRecord.getString( "fname" );
				message.birthday = messageRecord.getString( "bday" );
				message.description = messageRecord.getString( "description" );
				// The flag is inverted from the wire value: presentSent 0 gives giftNotSent true,
				// and any other number gives false.
				message.giftNotSent = messageRecord.getInt( "presentSent" ) == 0;
				message.createTime = messageRecord.getString( "ctime" );
				list.items.addElement( message );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Sent as a GET. Only the message text is encoded, while targetUid and smid go in unencoded as
	 * "fuid" and "smid".
	 */
	public final int sendGift( String uid, String verify, String targetUid, String smid, String content )
	{
		String url = baseUrl + "/msg/send_gift.php" + "?uid=" + uid + "&verify=" + verify + "&fuid=" + targetUid + "&smid=" + smid + "&msg=" + HttpConnection2.urlEncode(content);
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Refills commentList.items with BaseItem2 records, all of whose fields are required.
	 */
	public final int loadUComments( String uid, String verify, int num, ItemList2 commentList )
	{
		String url = baseUrl + "/comment/uindex.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + num ;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int commentNum = response.getInt( "n" );
			commentList.items.removeAllElements();
			ResponseArray comments = response.getArray( "comments" );
			for( int i = 0; i < comments.size(); i++ )
			{
				BaseItem2 comment = new BaseItem2();
				ResponseParser commentRecord = comments.getItem( i );
				comment.logoUrl = commentRecord.getString( "flogo" );
				comment.threadCid = commentRecord.getString( "thread_cid" );
				comment.friendUid = commentRecord.getString( "fuid" );
				comment.friendName = commentRecord.getString( "fname" );
				comment.messageType = commentRecord.getInt( "mtype" );
				comment.commentCount = commentRecord.getInt( "cnum" );
				comment.unreadCount = commentRecord.getInt( "unread" );
				comment.summary = commentRecord.getString( "abscont" );
				comment.createTime = commentRecord.getString( "ctime" );
				comment.lastFriendUid = commentRecord.getString( "fuid_last" );
				comment.lastFriendName = commentRecord.getString( "fname_last" );
				comment.lastSummary = commentRecord.getString( "abscont_last" );
				comment.lastCreateTime = commentRecord.getString( "ctime_last" );
				commentList.items.addElement( comment );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Only the comment items are written into list.entries. Each header field is still read first,
	 * so a throw on any of them returns 0 before the list is cleared.
	 */
	public final int loadUCommentView( String uid, String verify, int num, String cid, SelectionList list )
	{
		String url = baseUrl + "/comment/uindex_view.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + num + "&thread_cid=" + cid ;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int itemNum = response.getInt( "n" );
			String threadCid = response.getString( "thread_cid" );
			int messageType = response.getInt( "mtype" );
			int commentNum = response.getInt( "cnum" );
			boolean hasMore = false;
			try
			{
				hasMore = ! ( response.getInt( "more" ) == 0 );
			}
			catch( Exception e )
			{
			}
			String logoUrl = response.getString( "flogo" );
			list.entries.removeAllElements();
			ResponseArray comments = response.getArray( "comments" );
			// Each item takes its own "flogo" per comment, separate from the thread-level one.
			for( int i = 0; i < comments.size(); i++ )
			{
				UCommentItem item = new UCommentItem();
				ResponseParser commentRecord = comments.getItem( i );
				item.commentId = commentRecord.getString( "cid" );
				item.friendUid = commentRecord.getString( "fuid" );
				item.friendName = commentRecord.getString( "fname" );
				item.summary = commentRecord.getString( "abscont" );
				item.logoUrl = commentRecord.getString( "flogo" );
				item.createTime = commentRecord.getString( "ctime" );
				list.entries.addElement( item );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Like loadUComments but with BaseItem, reading neither unread nor the last-commenter uid and
	 * name.
	 */
	public final int loadUSend( String uid, String verify, int num, ContactList commentList )
	{
		String url = baseUrl + "/comment/usend.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + num ;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int commentNum = response.getInt( "n" );
			commentList.items.removeAllElements();
			ResponseArray comments = response.getArray( "comments" );
			for( int i = 0; i < comments.size(); i++ )
			{
				BaseItem comment = new BaseItem();
				ResponseParser commentRecord = comments.getItem( i );
				comment.logoUrl = commentRecord.getString( "flogo" );
				comment.threadCid = commentRecord.getString( "thread_cid" );
				comment.friendUid = commentRecord.getString( "fuid" );
				comment.friendName = commentRecord.getString( "fname" );
				comment.messageType = commentRecord.getInt( "mtype" );
				comment.commentCount = commentRecord.getInt( "cnum" );
				comment.summary = commentRecord.getString( "abscont" );
				comment.createTime = commentRecord.getString( "ctime" );
				comment.lastSummary = commentRecord.getString( "abscont_last" );
				comment.lastCreateTime = commentRecord.getString( "ctime_last" );
				commentList.items.addElement( comment );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Refills list.elements with AccountInfo items. The header values must parse before the list
	 * is touched.
	 */
	public final int loadUSendView( String uid, String verify, int num, String cid, CommentList list )
	{
		String url = baseUrl + "/comment/usend_view.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + num + "&thread_cid=" + cid ;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int itemNum = response.getInt( "n" );
			String threadCid = response.getString( "thread_cid" );
			int messageType = response.getInt( "mtype" );
			int commentNum = response.getInt( "cnum" );
			boolean hasMore = false;
			try
			{
				hasMore = ! ( response.getInt( "more" ) == 0 );
			}
			catch( Exception e )
			{
			}
			list.elements.removeAllElements();
			ResponseArray comments = response.getArray( "comments" );
			for( int i = 0; i < comments.size(); i++ )
			{
				AccountInfo info = new AccountInfo();
				ResponseParser commentRecord = comments.getItem( i );
				info.logoUrl = commentRecord.getString( "flogo" );
				info.commentId = commentRecord.getString( "cid" );
				info.friendUid = commentRecord.getString( "fuid" );
				info.friendName = commentRecord.getString( "fname" );
				info.summary = commentRecord.getString( "abscont" );
				info.createTime = commentRecord.getString( "ctime" );
				list.elements.addElement( info );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Refills list.items with one ImageEntry per friend from the garden endpoint.
	 */
	public final int loadFriendMature( String uid, String verify, int num, FriendList list )
	{
		String url = baseUrl + "/house/garden/getfriendmature.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + num ;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int friendNum = response.getInt( "n" );
			list.items.removeAllElements();
			ResponseArray friends = response.getArray( "friends" );
			for( int i = 0; i < friends.size(); i++ )
			{
				ImageEntry friend = new ImageEntry();
				ResponseParser friendRecord = friends.getItem( i );
				friend.logoUrl =  friendRecord.getString( "flogo" );
				friend.friendUid =  friendRecord.getString( "fuid" );
				friend.friendName =  friendRecord.getString( "fname" );
				// The int is narrowed to short, so values outside -32768..32767 wrap around. For
				// example, 40000 becomes 40000 - 65536 = -25536.
				friend.mature =  ( short )friendRecord.getInt( "mature" );
				try
				{
					// "mtime" is optional. When it is missing, matureTime keeps whatever value the
					// new ImageEntry had.
					friend.matureTime =  friendRecord.getString( "mtime" );
				}
				catch( Exception e )
				{
				}
				list.items.addElement( friend );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Loads a garden into the caller's AlbumEntry. A null spaceUid sends an empty "fuid";
	 * otherwise spaceUid is sent unencoded.
	 */
	public final int loadGarden( String uid, String verify, String spaceUid, AlbumEntry garden )
	{
		byte[] respBytes = null;
		if( spaceUid == null )
		{
			String url = baseUrl + "/house/garden/index.php" + "?uid=" + uid + "&verify=" + verify + "&fuid=";
			respBytes = connection.get( url );
		}
		else
		{
			String url = baseUrl + "/house/garden/index.php" + "?uid=" + uid + "&verify=" + verify + "&fuid=" + spaceUid;
			respBytes = connection.get( url );
		}
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			// ret is first read as a string so "-7" can be returned before anything else is
			// parsed. In that case garden is left unchanged.
			String retCode = response.getString( "ret" );
			if( ( retCode != null ) && ( retCode.equals( "-7" ) ) )
			{
				return -7;
			}
			int itemNum = response.getInt( "n" );
			String cash = response.getString( "cash" );
			String tip = response.getString( "ranktip" );
			String charms = response.getString( "tcharms" );
			garden.name =  response.getString( "fname" );
			garden.ownerUid =  response.getString( "fuid" );
			garden.logoUrl =  response.getString( "flogo" );
			// Crops are cleared only after the owner name, uid and logo have been written, so a
			// failure before this point leaves the old crops beside the new header.
			garden.crops.removeAllElements();
			ResponseArray crops = response.getArray( "crops" );
			for( int i = 0; i < crops.size(); i++ )
			{
				ItemInfo crop = new ItemInfo();
				ResponseParser cropRecord = crops.getItem( i );
				cropRecord.getInt( "cropsid" );
				// farmNum, status, shared and stolen are each narrowed from int to short and wrap
				// outside the short range.
				crop.farmNum = ( short )cropRecord.getInt( "farmnum" );
				crop.title =  cropRecord.getString( "name" );
				crop.description =  cropRecord.getString( "growdesc" );
				crop.status =  ( short )cropRecord.getInt( "status" );
				crop.shared =  ( short )cropRecord.getInt( "shared" );
				cropRecord.getString( "growper" );
				cropRecord.getString( "sharename" );
				crop.stolen =  ( short )cropRecord.getInt( "stealed" );
				crop.harvestTime =  cropRecord.getString( "htime" );
				{
				garden.crops.addElement( crop );
				}
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;

		}
		catch( Exception e )
		{
		}
		return 0;
	}

	public final int harvestCrop( String uid, String verify,  String friendUid, String farmNum, ActionResult result )
	{
		// friendUid and farmNum are sent unencoded. An empty friendUid is sent as an empty "fuid".
		String url = baseUrl + "/house/garden/havest.php" + "?uid=" + uid + "&verify=" + verify + "&fuid=" + friendUid + "&farmnum=" + farmNum;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			// retDesc is set whatever ret is, so callers can show the server's message on a
			// failure too. It is left unchanged if an earlier read throws.
			result.retDesc = response.getString( "retdesc" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Same parsing as loadFriendMature against the ranch product endpoint. The mature narrowing
	 * and the optional mtime behave identically.
	 */
	public final int loadRanchFriendProducts( String uid, String verify, int num, FriendList list )
	{
		String url = baseUrl + "/house/ranch/getfriendproduct2.php" + "?uid=" + uid + "&verify=" + verify + "&n=" + num ;
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int friendNum = response.getInt( "n" );
			list.items.removeAllElements();
			ResponseArray friends = response.getArray( "friends" );
			for( int i = 0; i < friends.size(); i++ )
			{
				ImageEntry friend = new ImageEntry();
				ResponseParser friendRecord = friends.getItem( i );
				friend.logoUrl =  friendRecord.getString( "flogo" );
				friend.friendUid =  friendRecord.getString( "fuid" );
				friend.friendName =  friendRecord.getString( "fname" );
				friend.mature =  ( short )friendRecord.getInt( "mature" );
				try
				{
					friend.matureTime =  friendRecord.getString( "mtime" );
				}
				catch( Exception e )
				{
				}
				list.items.addElement( friend );
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Loads a ranch into the caller's Book: owner fields, then animals, then products. A null
	 * spaceUid sends an empty "fuid".
	 */
	public final int loadRanch( String uid, String verify, String spaceUid, Book ranch )
	{
		byte[] respBytes = null;
		if( spaceUid == null )
		{
			String url = baseUrl + "/house/ranch/index.php" + "?uid=" + uid + "&verify=" + verify + "&fuid=";
			respBytes = connection.get( url );
		}
		else
		{
			String url = baseUrl + "/house/ranch/index.php" + "?uid=" + uid + "&verify=" + verify + "&fuid=" + spaceUid;
			respBytes = connection.get( url );
		}
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			// Same early "-7" return as loadGarden. ranch is left unchanged in that case.
			String retCode = response.getString( "ret" );
			if( ( retCode != null ) && ( retCode.equals( "-7" ) ) )
			{
				return -7;
			}
			int itemNum = response.getInt( "n" );
			String cash = response.getString( "cash" );
			String tip = response.getString( "ranktip" );
			String charms = response.getString( "tcharms" );
			ranch.name = response.getString( "fname" );
			ranch.ownerUid =  response.getString( "fuid" );
			ranch.logoUrl =  response.getString( "flogo" );
			// Both lists are reset before refilling.
			ranch.products.removeAllElements();
			ranch.animals.removeAllElements();
			ResponseArray animals = response.getArray( "animals" );
			for( int i = 0; i < animals.size(); i++ )
			{
				AnimalEntry animal = new AnimalEntry();
				ResponseParser animalRecord = animals.getItem( i );
				// The animal id is read as a long, and harvestAnimal and loadRanchProduct send it
				// back as animalId.
				animal.animalId = animalRecord.getLong( "animalsid" );
				animal.label = animalRecord.getString( "name" );
				animal.growText = animalRecord.getString( "growper" );
				animal.description = animalRecord.getString( "growdesc" );
				animal.status = ( short )animalRecord.getInt( "status" );
				animal.byProduct = ( short )animalRecord.getInt( "bproduct" );
				animal.growTime= animalRecord.getString( "htime" );
				{
				ranch.animals.addElement( animal );
				}
			}
			ResponseArray products = response.getArray( "products" );
			for( int i = 0; i < products.size(); i++ )
			{
				PageInfo product = new PageInfo();
				ResponseParser productRecord = products.getItem( i );
				// Each product's skey and type are the values harvestAnimal sends to harvest that
				// product.
				product.name =  productRecord.getString( "name" );
				product.productKey =  productRecord.getString( "skey" );
				product.type = ( short )productRecord.getInt( "type" );
				product.count = ( short )productRecord.getInt( "pnum" );
				productRecord.getString( "htime" );
				product.description =  productRecord.getString( "pdesc" );
				product.stolen = ( short )productRecord.getInt( "stealed" );
				{
				ranch.products.addElement( product );
				}
			}
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;

		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * A null fuid is sent as an empty value. A productKey that is null or "" selects the animal
	 * form, so an empty key never reaches the server as "skey".
	 */
	public final int harvestAnimal(String uid, String verify, String fuid, long animalId, String productKey, short type, ActionResult result)
	{
		if (fuid == null)
		{
			fuid = "";
		}

		byte[] respBytes;
		// With no product key, the harvest targets the animal by animalId and sends skey and type
		// empty. Otherwise it targets the product by skey and type and sends animalsid empty.
		if (productKey == null || productKey.length() == 0)
		{
			// animalId is appended as a decimal long, and type as a decimal short in the other
			// branch.
			String url = baseUrl + "/house/ranch/havest.php" + "?uid=" + uid + "&verify=" + verify + "&fuid="
				+ fuid + "&animalsid=" + animalId + "&skey=&type=";
			respBytes = connection.get(url);
		}
		else
		{
			String url = baseUrl + "/house/ranch/havest.php" + "?uid=" + uid + "&verify=" + verify + "&fuid="
				+ fuid + "&skey=" + productKey+ "&type=" + type + "&animalsid=";
			respBytes = connection.get(url);
		}

		// Both ret branches return ret, so the result is always ret when parsing succeeds and 0
		// for an empty body or any exception.
		if ((respBytes != null) && (respBytes.length != 0))
		{
			try
			{
				ResponseParser response = new ResponseParser(new String(respBytes));
				int ret = response.getInt("ret");
				this.uid = response.getString("uid");
				result.retDesc = response.getString("retdesc");
				if (ret == 1)
				{
					return ret;
				}
				else
				{
					return ret;
				}
			}
			catch (Exception e1)
			{
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Requests a ranch product for the given animal. result.retDesc receives the server's
	 * "retdesc" after ret and uid are read.
	 */
	public final int loadRanchProduct( String uid, String verify, String friendUid, long animalId, ActionResult result )
	{
		byte[] respBytes = null;
		// A null friendUid sends an empty "fuid". Only the parameter order differs between the two
		// branches.
		if( friendUid == null )
		{
			String url = baseUrl + "/house/ranch/product.php" + "?uid=" + uid + "&verify=" + verify + "&fuid=" + "&animalsid=" + animalId;
			respBytes = connection.get( url );
		}
		else
		{
			String url = baseUrl + "/house/ranch/product.php" + "?uid=" + uid + "&animalsid=" + animalId + "&fuid=" + friendUid + "&verify=" + verify;
			respBytes = connection.get( url );
		}

		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			result.retDesc = response.getString( "retdesc" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * type is appended as a decimal int. The method returns ret, or 0 for an empty body or a parse
	 * failure.
	 */
	public final int postComment( String uid, String verify, String newsId, String ownerUid, int type, String content )
	{
		// Sent as GET with the content URL-encoded into the query string. newsId goes out as
		// "id" and ownerUid as "ouid".
		String url = baseUrl + "/comment/post.php" + "?uid=" + uid + "&verify=" + verify + "&id=" + newsId + "&ouid=" + ownerUid + "&type=" + type + "&content=" + HttpConnection2.urlEncode( content );
		byte[] respBytes = connection.get( url );
		if( ( respBytes == null ) || ( respBytes.length == 0 ) )
		{
			return 0;
		}
		try
		{
			ResponseParser response = new ResponseParser( new String( respBytes ) );
			int ret = response.getInt( "ret" );
			this.uid = response.getString( "uid" );
			if( ret == 1 )
			{
			}
			return ret;
		}
		catch( Exception e )
		{
		}
		return 0;
	}

}
