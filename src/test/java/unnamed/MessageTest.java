package unnamed;

import static org.junit.Assert.*;

import com.sonyericsson.kx.KxMIDlet;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import org.junit.BeforeClass;
import org.junit.Test;

/** The message screen (MessageCanvas, MainCanvas state 5) run with keys against the stand-in server. */
public class MessageTest {
    /**
     * Set once in openMessages and used by every test, so each test starts wherever the one before
     * left the screen.
     */
    private static MessageCanvas screen;
    private static int[] firstCounts;
    private static byte[] firstSent;

    @BeforeClass
    public static void openMessages() throws Exception {
        MainCanvas canvas = Phone.login();
        Phone.press(-4);
        await(() -> canvas.state == 5 && canvas.messageScreen != null);
        screen = canvas.messageScreen;
        // Cloned because unreadCounts is static, and a later test overwrites it whatever order the
        // tests run in.
        firstCounts = MessageCanvas.unreadCounts.clone();
        // The counts reach the peer through the sending thread, so their SHOW_MESSAGE may arrive
        // after the screen opens.
        Phone.waitFor(() -> lastShowMessage() != null);
        firstSent = lastShowMessage();
    }

    /** Waits until condition holds and no request keeps the wait dialog up, as a user would before the next key. */
    private static void await(BooleanSupplier condition) throws Exception {
        Phone.waitFor(() -> condition.getAsBoolean() && !MainCanvas.waitDialogActive);
    }

    /** Backs out to the menu with the right soft key, selects the row of menu code and waits for state. */
    private static void open(int code, int state) throws Exception {
        // Each right soft key press backs out one level, until the menu (state 0) is showing.
        while (screen.state != 0) {
            Phone.press(-7);
        }
        while (screen.menuCodes[screen.menuIndex] != code) {
            Phone.press(-2);
        }
        Phone.press(-5);
        // Each menu code opens its own state: 43 the inbox (1), 44 and 45 the board received and
        // sent (2, 3), 46 and 47 comments received and sent (4, 5), 48 system messages (6).
        await(() -> screen.state == state);
    }

    private static void select(int index) {
        while (screen.selectedIndex != index) {
            Phone.press(-2);
        }
    }

    /** Opens the selected row and waits for state. */
    private static void enter(int state) throws Exception {
        Phone.press(-5);
        await(() -> screen.state == state);
    }

    /** The options menu's first item, refresh. */
    private static void refresh() {
        Phone.press(-6);
        Phone.press(-5);
    }

    private static byte[] lastShowMessage() {
        // Locked because the sending thread appends to Registry.sent while this loop reads it.
        synchronized (Registry.sent) {
            for (int i = Registry.sent.size() - 1; i >= 0; i--) {
                Invocation invoc = (Invocation) Registry.sent.elementAt(i);
                if (invoc.getURL().equals("SHOW_MESSAGE")) {
                    return invoc.getData();
                }
            }
        }
        return null;
    }

    @Test
    public void unreadCountsShownAndSentToThePeer() {
        // Seeded: 2 unread inbox threads, 3 system messages, 1 in each other box.
        assertArrayEquals(new int[] {2, 3, 1, 1, 1, 1}, firstCounts);
        // What the peer gets is the counts encoded by ProfileCodec.encodeIntArray, checked byte
        // for byte.
        assertArrayEquals(ProfileCodec.encodeIntArray(firstCounts), firstSent);
    }

    @Test
    public void inboxThreadAndReply() throws Exception {
        open(43, 1);
        CatalogItem item = (CatalogItem) screen.inbox.items.elementAt(1);
        assertEquals("\u674e\u96f7", item.senderName);
        await(() -> item.avatar != null);
        select(1);
        enter(11);
        // Kept so the test can see the reply appended to this Vector, and later that refresh
        // replaced it.
        Vector posts = screen.threadItems[1].items;
        assertEquals(3, posts.size());
        PostItem first = (PostItem) posts.elementAt(0);
        // Rows are as tall as their text, not the panel's 200 px box.
        await(() -> first.avatar != null && first.height > 0);
        assertTrue(first.height < 100);
        // Select opens the input bar. The typed reply is added locally, so the post count and the
        // inbox row's messageCount both become 4.
        Phone.press(-5);
        Phone.enter("<p >\u597d</p >");
        await(() -> posts.size() == 4);
        assertEquals("1001", ((PostItem) posts.lastElement()).senderId);
        assertEquals(4, item.messageCount);
        // Fetched again, the stand-in's copy of the reply comes with its tags stripped.
        refresh();
        // The refresh has ended when the thread holds a new Vector, not the one the local reply
        // went into, with the same 4 posts.
        await(() -> screen.threadItems[1] != null && screen.threadItems[1].items != posts
                && screen.threadItems[1].items.size() == 4);
        assertEquals("\u597d", ((PostItem) screen.threadItems[1].items.lastElement()).textPanel.text);
    }

    @Test
    public void boardReceivedAndSentWithReplies() throws Exception {
        open(44, 2);
        IconItem received = (IconItem) screen.commentList.items.elementAt(0);
        assertEquals("\u5218\u82b3", received.friendName);
        enter(12);
        Vector replies = screen.commentGroups[0].items;
        Phone.press(-5);
        Phone.enter("\u8c22\u8c22");
        await(() -> replies.size() == 2);
        assertEquals("1001", ((ListItem) replies.lastElement()).authorId);
        refresh();
        await(() -> screen.commentGroups[0] != null && screen.commentGroups[0].items != replies
                && screen.commentGroups[0].items.size() == 2);
        // From the open thread (state 12), one back key returns to the list (state 2).
        Phone.press(-7);
        assertEquals(2, screen.state);

        open(45, 3);
        PhotoItem sent = (PhotoItem) screen.commentSendList.items.elementAt(0);
        assertEquals("\u97e9\u6885\u6885", sent.friendName);
        enter(13);
        Vector thread = screen.sendCommentGroups[0].items;
        assertEquals(2, thread.size());
        Phone.press(-5);
        Phone.enter("\u4e0d\u5ba2\u6c14");
        await(() -> thread.size() == 3);
        assertEquals("1001", ((FeedItem) thread.lastElement()).authorId);
        // The sent row's comment count follows the local reply, from 2 to 3.
        assertEquals(3, sent.commentCount);
    }

    @Test
    public void commentsReceivedAndSentWithReplies() throws Exception {
        open(46, 4);
        PhotoDetail photo = (PhotoDetail) screen.receivedComments.items.elementAt(0);
        assertEquals("\u6211\u7684\u7167\u7247\uff1a\u6d77\u8fb9", photo.title);
        // Both the sender's avatar and the photo are fetched after the list shows, so the test
        // waits for them before opening the row.
        await(() -> photo.avatar != null && photo.photo != null);
        enter(14);
        Vector replies = screen.receivedCommentGroups[0].items;
        Phone.press(-5);
        Phone.enter("\u8c22\u8c22");
        await(() -> replies.size() == 2);
        assertEquals("1001", ((ItemSummary) replies.lastElement()).authorId);

        open(47, 5);
        DetailItem sent = (DetailItem) screen.sentComments.items.elementAt(0);
        assertEquals("\u674e\u96f7\u7684\u7167\u7247\uff1a\u6625\u6e38", sent.title);
        enter(15);
        Vector thread = screen.sentCommentGroups[0].items;
        // A reply's author is its fuid (li lei's reply is not mine), not its comment id.
        assertEquals("1002", ((ItemSummary2) thread.elementAt(0)).authorId);
        Phone.press(-5);
        Phone.enter("\u4e00\u8d77");
        await(() -> thread.size() == 2);
        assertEquals("1001", ((ItemSummary2) thread.lastElement()).authorId);
    }

    @Test
    public void systemMessagesAndBirthdays() throws Exception {
        open(48, 6);
        // Entries are kept in screen order: daysLeft 0 for a birthday today and 3 for one three
        // days away.
        ViewModel[] birthdays = screen.birthdays.entries;
        assertEquals("\u97e9\u6885\u6885", birthdays[0].friendName);
        assertEquals(0, birthdays[0].daysLeft);
        assertEquals(3, birthdays[1].daysLeft);
        assertEquals(3, screen.systemMessages.items.size());
        assertEquals(5, screen.itemCount);
        await(() -> birthdays[1].avatar != null && birthdays[1].largeAvatar != null);
    }

    @Test
    public void birthdayGiftWithMessageThenReminder() throws Exception {
        open(48, 6);
        // Kept to tell it apart, after the refresh, from the newly built entry at the same row.
        ViewModel zhang = screen.birthdays.entries[1];
        select(1);
        enter(20);
        // State 20 is the birthday row, 21 the gift form. Its second field takes the message,
        // stored in the static giftMessage.
        enter(21);
        Phone.press(-2);
        Phone.press(-5);
        Phone.enter("\u751f\u65e5\u5feb\u4e50");
        assertEquals("\u751f\u65e5\u5feb\u4e50", MessageCanvas.giftMessage);
        enter(23);
        // A sent gift shows dialog label 60. A refused one shows 61, as in the failure test below.
        assertEquals(60, MessageCanvas.dialogLabel);
        assertTrue(zhang.giftSent);
        enter(20);
        // With the gift sent, select sets the reminder; its notice closes itself and, both done, goes back to the list.
        Phone.press(-5);
        assertTrue(zhang.reminderSet);
        await(() -> screen.state == 6);
        // The flags must come back from the server on the new entries, and only for the row that
        // was acted on.
        refresh();
        await(() -> screen.birthdays.entries != null && screen.birthdays.entries[1] != null
                && screen.birthdays.entries[1] != zhang);
        assertTrue(screen.birthdays.entries[1].giftSent);
        assertTrue(screen.birthdays.entries[1].reminderSet);
        assertFalse(screen.birthdays.entries[0].reminderSet);
    }

    @Test
    public void noticeTypesFillTheirMenuSlots() throws Exception {
        Vector saved = KxMIDlet.noticeList.items;
        // A fresh Vector stands in for the seeded notices, which are restored right after
        // loadUnreadCounts has read them.
        KxMIDlet.noticeList.items = new Vector();
        for (int type = 0; type <= 7; type++) {
            Notice notice = new Notice();
            notice.type = type;
            notice.count = 10 + type;
            KxMIDlet.noticeList.items.addElement(notice);
        }
        screen.loadUnreadCounts();
        KxMIDlet.noticeList.items = saved;
        // Menu rows: inbox 1, system 4, comments received 3 and sent 6, board received 2 and sent 5.
        assertArrayEquals(new int[] {11, 14, 13, 16, 12, 15}, MessageCanvas.unreadCounts);
        byte[] sent = ProfileCodec.encodeIntArray(MessageCanvas.unreadCounts);
        // loadUnreadCounts also sends SHOW_MESSAGE, and it reaches Registry.sent through the
        // sending thread.
        Phone.waitFor(() -> Arrays.equals(sent, lastShowMessage()));
        // Reloads from the restored seeded notices, so later tests see the seeded counts again.
        screen.loadUnreadCounts();
    }

    @Test
    public void birthdayDaysRoundUpAheadAndDownBehind() throws Exception {
        open(48, 6);
        ItemGroup saved = screen.birthdays;
        Phone.press(-7);
        long now = System.currentTimeMillis() / 1000;
        // Offsets in seconds from now. Against one day of 86400 s, 100 and 86300 ahead give 1 and
        // 86500 gives 2. Behind, 100 and 86300 give 0 and 86500 gives -1.
        long[] offsets = {100, 86300, 86500, -100, -86300, -86500};
        KxMIDlet.birthdayList.items = new Vector();
        for (int i = 0; i < offsets.length; i++) {
            BirthdayItem item = new BirthdayItem();
            item.logoUrl = "http://127.0.0.1:" + Phone.server.getPort() + "/img/u1003.png";
            item.friendName = "f" + i;
            item.birthday = "" + (now + offsets[i]);
            item.createTime = "" + now;
            KxMIDlet.birthdayList.items.addElement(item);
        }
        screen.buildBirthdays();
        int[] days = new int[offsets.length];
        for (int i = 0; i < days.length; i++) {
            days[i] = screen.birthdays.entries[i].daysLeft;
        }
        // Puts back the screen's seeded group. Only the screen's copy is restored, not the list
        // read by buildBirthdays.
        screen.birthdays = saved;
        assertArrayEquals(new int[] {1, 1, 2, 0, 0, -1}, days);
    }

    @Test
    public void giftFailureAndReplyEchoPastTenPosts() throws Exception {
        open(48, 6);
        ViewModel mei = screen.birthdays.entries[0];
        // A system message id the stand-in doesn't know: it refuses the gift.
        mei.sysMessageId = "s0";
        select(0);
        enter(20);
        enter(21);
        enter(23);
        assertEquals(61, MessageCanvas.dialogLabel);
        assertFalse(mei.giftSent);
        enter(20);

        open(44, 2);
        enter(12);
        Vector replies = screen.commentGroups[0].items;
        IconItem entry = (IconItem) screen.commentList.items.elementAt(0);
        // The expected count adds one for each reply the loop adds (10 minus the current size)
        // plus the one after it. With 1 reply shown and a count of 1, eleven replies go in and the
        // count becomes 12.
        int count = entry.commentCount + 11 - replies.size();
        // The 10th post brings in the load-more row; the selection stays on the input bar.
        while (replies.size() < 10) {
            screen.addCommentReply(0, "r");
        }
        // Ten posts, the load-more row and the input bar make 12 rows, with the bar last at index
        // 11.
        assertEquals(12, screen.rowTotal);
        assertEquals(12, screen.rowCount);
        assertEquals(11, screen.itemIndex);
        screen.addCommentReply(0, "r");
        // A reply past 10 is not shown, but it is counted.
        assertEquals(10, replies.size());
        assertEquals(count, entry.commentCount);
        Phone.press(-7);
        // Drops the locally grown group, so the next opening of this thread fetches it again.
        screen.commentGroups[0] = null;
    }
}
