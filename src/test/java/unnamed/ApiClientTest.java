/*
 * Runs the ApiClient calls against a local API server that is started once for the class, with a
 * fresh client logged in before every test. Each test checks the code a call returns: 1 on
 * success, 0 for a refused or failed request, and negative codes as asserted (-1 wrong password,
 * -2 unknown name, -3 rejected verify, -7 on some friend garden and ranch loads). It then reads
 * back what the call filled into the holder object passed to it. Inside a test the calls build on
 * one another, such as a write followed by the load that must show it, so their order matters.
 */
package unnamed;

import static org.junit.Assert.*;

import kxstub.ApiServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Every ApiClient call against the stand-in API server, logged in as the seeded user 1001. */
public class ApiClientTest {
    /**
     * Started once in startServer and stopped once in stopServer, so every test of the class talks
     * to the same server.
     */
    private static ApiServer server;
    /**
     * Port 0 lets the server take any free port, and base uses the port it reports, so no fixed
     * port is needed.
     */
    private static String base;
    /**
     * A new client for each test, so no uid or verify carries over from an earlier test.
     */
    private ApiClient c;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start(0);
        base = "http://127.0.0.1:" + server.getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void login() {
        c = new ApiClient(base);
        // A successful forceLogin fills uid, verify and wapVerify, and later calls pass uid and
        // verify back.
        assertEquals(1, c.forceLogin("user@example.com", "secret1", "1"));
    }

    @Test
    public void loginPaths() {
        assertEquals("1001", c.uid);
        // wapVerify is the uid, an underscore and verify.
        assertEquals("1001_" + c.verify, c.wapVerify);
        ApiClient other = new ApiClient(base);
        // A second client is used so that the failed logins leave c untouched. Neither failure
        // sets uid.
        assertEquals(-1, other.forceLogin("user@example.com", "secret2", "1"));
        assertEquals(-2, other.forceLogin("nobody@example.com", "secret1", "1"));
        assertNull(other.uid);
        // autoLogin accepts a verify issued to another client's forceLogin, so the session is held
        // by the server, not by the client object.
        assertEquals(1, other.autoLogin("1001", c.verify, "1"));
        assertEquals("1001", other.uid);
        assertEquals(-3, other.autoLogin("1001", "bad", "1"));
    }

    @Test
    public void homeNoticesAndPosts() {
        // The status mixes a non-ASCII character, "&" and "+", and loadHome must return it
        // exactly; urlEncode turns "&" into %26 and "+" into %2B, so neither breaks the form body.
        assertEquals(1, c.updateStatus(c.uid, c.verify, "\u6674 & 1+1"));
        RecordInfo home = new RecordInfo();
        assertEquals(1, c.loadHome(c.uid, c.verify, 15, home));
        assertEquals("\u6674 & 1+1", home.status);
        assertTrue(((NamedList) home.newsGroups.elementAt(0)).items.size() > 0);
        byte[] icon = c.fetchIcon(home.logoUrl);
        // Byte 1 of a PNG file is 'P', so this checks that image bytes came back as they are.
        assertEquals('P', icon[1]);
        EntryList2 notices = new EntryList2();
        // A null type gives the whole summary of six rows, and "4" gives only the type-4 row; the
        // same holder drops from 6 rows to 1, so loadNotices replaces its items rather than
        // appending.
        assertEquals(1, c.loadNotices(c.uid, c.verify, null, notices));
        assertEquals(6, notices.items.size());
        assertEquals(1, c.loadNotices(c.uid, c.verify, "4", notices));
        assertEquals(1, notices.items.size());
        assertEquals(4, ((Notice) notices.items.elementAt(0)).type);
        assertEquals(1, c.postRecord(c.uid, c.verify, 0, "\u8bb0\u5f55"));
        // 3000 bytes are sent in pieces of 1024, 1024 and 952, so progress goes 34, 68, then
        // 3000*100/3000 = 100.
        assertEquals(1, c.uploadPhoto(c.uid, c.verify, "\u6807\u9898", "a.jpg", new byte[3000]));
        assertEquals(100, c.getProgress());
    }

    @Test
    public void inbox() {
        VectorHolder threads = new VectorHolder();
        assertEquals(1, c.loadInbox(c.uid, c.verify, 10, threads));
        InboxMessage m = (InboxMessage) threads.items.elementAt(0);
        // Each uid of the thread has its name at the same index.
        assertEquals(m.friendUids.size(), m.friendNames.size());
        // The reply goes to every participant of thread m. It must then be the last message of
        // that thread's view, written by 1001, with its ampersand kept.
        assertEquals(1, c.postMessage(c.uid, c.verify, m.friendUids, m.messageId, "\u597d & \u5417"));
        EntryLists view = new EntryLists();
        assertEquals(1, c.loadMessageView(c.uid, c.verify, 10, m.messageId, view));
        MessageItem last = (MessageItem) view.entries.lastElement();
        assertEquals("\u597d & \u5417", last.summary);
        assertEquals("1001", last.friendUid);
    }

    @Test
    public void commentsReceivedAndSent() {
        AlbumList list = new AlbumList();
        // The first received thread has a photo, so the optional thumbnail is filled.
        assertEquals(1, c.loadComments(c.uid, c.verify, 12, list));
        BaseDetail d = (BaseDetail) list.entries.elementAt(0);
        assertNotNull(d.thumbnail);
        // The reply must show up last in loadCommentView for the same threadCid, and the view
        // records which thread it shows.
        assertEquals(1, c.replyComment(c.uid, c.verify, d.threadCid, "\u8c22\u8c22"));
        SearchState s = new SearchState();
        assertEquals(1, c.loadCommentView(c.uid, c.verify, 12, d.threadCid, s));
        assertEquals(d.threadCid, s.threadCid);
        assertEquals("\u8c22\u8c22", ((TextRecord) s.comments.lastElement()).summary);
        // Commenting on friend 1004's item creates a sent thread. The sent list is then loaded
        // into the same AlbumList.
        assertEquals(1, c.postComment(c.uid, c.verify, "n5", "1004", 2, "\u597d\u6587"));
        assertEquals(1, c.loadSentComments(c.uid, c.verify, 12, list));
        // The diary thread has no thumbnail, an optional key here.
        d = (BaseDetail) list.entries.elementAt(0);
        assertNull(d.thumbnail);
        // The sent view is read into the SearchState used for the received view, and it must carry
        // the thread's title.
        assertEquals(1, c.loadSendCommentView(c.uid, c.verify, 12, d.threadCid, s));
        assertEquals(d.title, s.title);
        assertEquals("\u597d\u6587", ((TextRecord) s.comments.lastElement()).summary);
    }

    @Test
    public void board() {
        ItemList2 received = new ItemList2();
        assertEquals(1, c.loadUComments(c.uid, c.verify, 12, received));
        // Received board threads come back as BaseItem2, and the first reply of their view is by
        // the thread's friend.
        BaseItem2 r = (BaseItem2) received.items.elementAt(0);
        SelectionList thread = new SelectionList();
        assertEquals(1, c.loadUCommentView(c.uid, c.verify, 12, r.threadCid, thread));
        assertEquals(r.friendUid, ((UCommentItem) thread.entries.elementAt(0)).friendUid);
        ContactList sent = new ContactList();
        assertEquals(1, c.loadUSend(c.uid, c.verify, 12, sent));
        // Sent threads are plain BaseItem. The last element of the sent view must carry the
        // summary the list row gave as lastSummary.
        BaseItem s = (BaseItem) sent.items.elementAt(0);
        CommentList sentThread = new CommentList();
        assertEquals(1, c.loadUSendView(c.uid, c.verify, 12, s.threadCid, sentThread));
        assertEquals(s.lastSummary, ((AccountInfo) sentThread.elements.lastElement()).summary);
    }

    @Test
    public void systemMessagesBirthdaysAndGift() {
        TaskListHolder sys = new TaskListHolder();
        assertEquals(1, c.loadSysMessages(c.uid, c.verify, 10, sys));
        assertEquals(3, sys.items.size());
        ItemList birthdays = new ItemList();
        assertEquals(1, c.loadBirthdays(c.uid, c.verify, 15, birthdays));
        BirthdayItem b = (BirthdayItem) birthdays.items.elementAt(0);
        assertTrue(b.giftNotSent);
        assertEquals(1, c.sendGift(c.uid, c.verify, b.friendUid, b.sysMessageId, "\u751f\u65e5\u5feb\u4e50"));
        // Reloading into the same holder after sendGift shows the first birthday with giftNotSent
        // now false.
        assertEquals(1, c.loadBirthdays(c.uid, c.verify, 15, birthdays));
        assertFalse(((BirthdayItem) birthdays.items.elementAt(0)).giftNotSent);
    }

    @Test
    public void garden() {
        FriendList friends = new FriendList();
        assertEquals(1, c.loadFriendMature(c.uid, c.verify, 10, friends));
        // 1004 grows nothing, so its optional "mtime" is missing.
        assertNull(((ImageEntry) friends.items.elementAt(2)).matureTime);
        AlbumEntry garden = new AlbumEntry();
        // A null friend id loads the user's own garden, which has five crops.
        assertEquals(1, c.loadGarden(c.uid, c.verify, null, garden));
        assertEquals(5, garden.crops.size());
        ActionResult result = new ActionResult();
        // Harvesting crop 1 succeeds with a server text. The same harvest repeated returns 0, and
        // friend 1004's garden gives -7.
        assertEquals(1, c.harvestCrop(c.uid, c.verify, "", "1", result));
        assertNotNull(result.retDesc);
        assertEquals(0, c.harvestCrop(c.uid, c.verify, "", "1", result));
        assertEquals(-7, c.loadGarden(c.uid, c.verify, "1004", garden));
    }

    @Test
    public void ranch() {
        FriendList friends = new FriendList();
        // Five friends with ranch products are seeded.
        assertEquals(1, c.loadRanchFriendProducts(c.uid, c.verify, 10, friends));
        assertEquals(5, friends.items.size());
        Book ranch = new Book();
        assertEquals(1, c.loadRanch(c.uid, c.verify, null, ranch));
        AnimalEntry chicken = (AnimalEntry) ranch.animals.elementAt(0);
        assertEquals("\u9e21", chicken.label);
        assertTrue(chicken.growText.endsWith("%"));
        PageInfo eggs = (PageInfo) ranch.products.elementAt(0);
        assertEquals("egg", eggs.productKey);
        assertEquals(6, eggs.count);
        ActionResult result = new ActionResult();
        // An animal id of 0 with a product key and type, and an animal id with a null key and type
        // 0, both succeed.
        assertEquals(1, c.harvestAnimal(c.uid, c.verify, null, 0, eggs.productKey, eggs.type, result));
        assertEquals(1, c.harvestAnimal(c.uid, c.verify, null, 5003, null, (short) 0, result));
        // One animal's product can be taken once: the second call returns 0. Friend 1003's ranch
        // gives -7.
        assertEquals(1, c.loadRanchProduct(c.uid, c.verify, null, chicken.animalId, result));
        assertEquals(0, c.loadRanchProduct(c.uid, c.verify, null, chicken.animalId, result));
        assertEquals(-7, c.loadRanch(c.uid, c.verify, "1003", ranch));
    }

    @Test
    public void failures() {
        // A wrong verify is refused with -3 for a write call as well.
        assertEquals(-3, c.updateStatus(c.uid, "bad", "x"));
        // Unknown path: 404 without a body.
        assertEquals(0, new ApiClient(base + "/none").updateStatus(c.uid, c.verify, "x"));
        // A URL naming the host alone asks for "/", which the server doesn't know.
        HttpConnection2 http = new HttpConnection2(base);
        assertNull(http.get(base));
        assertEquals(404, http.httpCode);
        // With nothing listening on loopback port 1, the connection fails. HttpConnection2 then
        // returns null, and the client reports 0 for both a login and a load.
        ApiClient down = new ApiClient("http://127.0.0.1:1");
        assertEquals(0, down.forceLogin("user@example.com", "secret1", "1"));
        assertEquals(0, down.loadHome("1001", "v", 15, new RecordInfo()));
    }
}
