/*
 * Drives the app with the Phone helper's key presses to the components screen (state 6), then
 * checks its rows, the tab moves, the options menu and the TaskQueue underneath. The keys as used
 * here: -2 moves the selection down, -3 and -4 switch tabs in opposite directions, -5 selects, -6
 * opens the options menu, and -7 closes a sub-screen, a menu or a wait dialog. Requests run on a
 * worker thread, so the tests wait on static MainCanvas flags such as dialogVisible and
 * waitDialogActive. Results are checked through NewsTest.server() for server data and through
 * NewsTest.urls for the pages the browser rows open.
 */
package unnamed;

import static org.junit.Assert.*;

import com.sonyericsson.kx.KxMIDlet;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;
import org.junit.Test;

/** J12-J13: the components screen, the tabs and the options menu; the task queue under them. */
public class ComponentsTest {
    /**
     * Logs in only when the app is still on the login state 1, and moves one tab from the loaded
     * news screen only when not already on state 6. This lets each test start from whatever state
     * Phone.start returns.
     */
    private static MainScreen components() throws Exception {
        MainCanvas canvas = Phone.start();
        if (canvas.state == 1) {
            Phone.login();
        }
        if (canvas.state != 6) {
            LoginTest.newsLoaded(canvas);
            Phone.press(-3);
        }
        assertEquals(6, canvas.state);
        return canvas.componentsScreen;
    }

    /**
     * Presses down until the row is reached, so row must be one the screen can select or the loop
     * never ends.
     */
    private static void select(MainScreen screen, int row) {
        while (screen.selectedIndex != row) {
            Phone.press(-2);
        }
    }

    @Test
    public void postARecordAndRetryAnEmptyOne() throws Exception {
        MainScreen screen = components();
        select(screen, 0);
        Phone.press(-5);
        // Select on row 0 opens the text box with title string 73. The entered text is posted, and
        // result dialog kind 41 reports success.
        assertEquals(73, KxMIDlet.textBoxTitleIndex);
        Phone.enter("今天写了一条记录");
        Phone.waitFor(() -> MainCanvas.dialogVisible && MainCanvas.dialogKind == 41);
        assertTrue(MainCanvas.dialogPositive);
        RecordInfo home = new RecordInfo();
        // The posted record becomes the home status, read back directly with the session
        // MainCanvas holds.
        assertEquals(1, NewsTest.server().loadHome(MainCanvas.uid, MainCanvas.verify, 1, home));
        assertEquals("今天写了一条记录", home.status);
        Phone.waitFor(() -> !MainCanvas.dialogVisible);
        // An empty entry ends in a negative result dialog rather than staying on a wait dialog.
        Phone.press(-5);
        Phone.enter("");
        Phone.waitFor(() -> MainCanvas.dialogVisible && !MainCanvas.waitDialogActive);
        assertFalse(MainCanvas.dialogPositive);
        Phone.press(-5);
        Phone.waitFor(() -> KxMIDlet.instance.display.getCurrent() == KxMIDlet.instance.textBox);
        // Cancelling the text box sends nothing and returns to the main screen.
        KxMIDlet.instance.commandAction(KxMIDlet.cancelCommand, KxMIDlet.instance.textBox);
        Phone.waitFor(() -> KxMIDlet.mainScreen.isShown());
        Phone.pause(1200);
    }

    @Test
    public void gardenRanchAndBrowserRows() throws Exception {
        MainScreen screen = components();
        select(screen, 1);
        // Row 1's middle key shows label 125. Selecting it opens a FarmMenuScreen sub-screen, and
        // -7 closes it; row 2 opens a FarmScreen the same way.
        assertEquals(125, KxMIDlet.mainScreen.softKeys[1]);
        Phone.press(-5);
        Phone.waitFor(() -> MainScreen.showingSubScreen && !MainCanvas.waitDialogActive);
        assertTrue(screen.subScreen instanceof FarmMenuScreen);
        Phone.press(-7);
        assertFalse(MainScreen.showingSubScreen);
        select(screen, 2);
        Phone.press(-5);
        Phone.waitFor(() -> MainScreen.showingSubScreen && !MainCanvas.waitDialogActive);
        assertTrue(screen.subScreen instanceof FarmScreen);
        Phone.press(-7);
        NewsTest.urls.clear();
        // Each of rows 3 to 5 opens one browser page, so after row r the URL count is r - 2. The
        // URL carries the page path and MainCanvas.wapVerify.
        String[] pages = {"record/list.php", "photo/albumlist.php", "diary/list.php"};
        for (int row = 3; row <= 5; row++) {
            select(screen, row);
            assertEquals(135, KxMIDlet.mainScreen.softKeys[1]);
            Phone.press(-5);
            int n = row - 2;
            Phone.waitFor(() -> NewsTest.urls.size() == n);
            assertEquals("http://wap.kaixin001.com/" + pages[row - 3] + "?verify=" + MainCanvas.wapVerify, NewsTest.urls.get(row - 3));
        }
    }

    @Test
    public void tabsOptionsMenuAndSoftKeys() throws Exception {
        MainCanvas canvas = Phone.start();
        components();
        // From state 6, -4 moves to state 3 and then to state 5 (tab 1), and the presses that
        // follow go back the other way: -3 runs 5, 3, 6, 5 and -4 returns to 6.
        assertEquals(2, OptionsMenu.activeTab);
        Phone.press(-4);
        assertEquals(3, canvas.state);
        Phone.press(-4);
        Phone.waitFor(() -> canvas.state == 5 && !MainCanvas.waitDialogActive);
        assertEquals(1, OptionsMenu.activeTab);
        Phone.press(-3);
        assertEquals(3, canvas.state);
        Phone.press(-3);
        assertEquals(6, canvas.state);
        Phone.press(-3);
        assertEquals(5, canvas.state);
        Phone.press(-4);
        assertEquals(6, canvas.state);
        int[] keys = canvas.softKeys.clone();
        Phone.press(-6);
        assertTrue(OptionsMenu.open);
        // While the menu is open the soft keys read -1, 125, 130. Opening an item or closing the
        // menu with -7 must restore the keys saved just before.
        assertArrayEquals(new int[] {-1, 125, 130}, canvas.softKeys);
        // Four downs then select opens the home page of user 1001 and closes the menu.
        for (int i = 0; i < 4; i++) {
            Phone.press(-2);
        }
        NewsTest.urls.clear();
        Phone.press(-5);
        Phone.waitFor(() -> NewsTest.urls.size() == 1);
        assertEquals("http://wap.kaixin001.com/home/?uid=1001&verify=" + MainCanvas.wapVerify, NewsTest.urls.get(0));
        assertFalse(OptionsMenu.open);
        assertArrayEquals(keys, canvas.softKeys);
        Phone.press(-6);
        Phone.press(-7);
        assertFalse(OptionsMenu.open);
        assertArrayEquals(keys, canvas.softKeys);
        // A menu without slots, or with none, keeps its selection on a down move.
        OptionsMenu empty = new OptionsMenu(null, null, null, new int[3]);
        empty.moveSelection(2);
        assertEquals(0, empty.selected);
        empty = new OptionsMenu(null, null, new IndexedSlot[0], new int[3]);
        empty.moveSelection(2);
        assertEquals(0, empty.selected);
    }

    @Test
    public void taskQueueOrdersByPriorityAndCancels() throws Exception {
        MainCanvas canvas = Phone.start();
        components();
        TaskQueue queue = KxMIDlet.actionHandler;
        // The private queue Vector is read by reflection to see the pending task ids in order.
        Field field = TaskQueue.class.getDeclaredField("queue");
        field.setAccessible(true);
        Vector tasks = (Vector) field.get(queue);
        String url = ApiClient.baseUrl;
        // A socket that accepts but never answers keeps requests hanging, so tasks stay queued or
        // running. The real baseUrl is put back in finally.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        ApiClient.baseUrl = "http://127.0.0.1:" + silent.getLocalPort();
        try {
            // Task 3 at priority 10 starts running. 19 is asked twice but queued once, and 7 at
            // priority 5 is placed ahead of it.
            queue.request(3, 0, 10);
            Phone.waitFor(() -> queue.currentTask != null && queue.currentTask[0] == 3);
            RequestThread running = queue.worker;
            queue.request(19, 0);
            queue.request(19, 0);
            queue.request(7, 0, 5);
            assertEquals("[7, 19]", ids(tasks));
            assertTrue(running.running);
            // Higher than the running task: it goes first, and the running one is stopped and queued again.
            queue.request(11, 0, 20);
            assertEquals("[11, 7, 19, 3]", ids(tasks));
            assertFalse(running.running);
            // A wait dialog's cancel key drops the tasks that showed a wait dialog.
            int[] keys = canvas.softKeys.clone();
            // The second argument 1 makes task 23 show a wait dialog. Cancelling drops 23, keeps
            // the four queued tasks and restores the soft keys.
            queue.request(23, 1);
            assertTrue(MainCanvas.waitDialogActive);
            Phone.press(-7);
            assertFalse(MainCanvas.waitDialogActive);
            assertArrayEquals(keys, canvas.softKeys);
            assertEquals("[11, 7, 19, 3]", ids(tasks));
            // Priority 100 empties the queue.
            queue.request(43, 0, 100);
            assertEquals("[43]", ids(tasks));
            // The queue is emptied before baseUrl is restored. The test then waits for the worker
            // to leave currentTask null.
            queue.clearTasks();
        } finally {
            ApiClient.baseUrl = url;
            silent.close();
        }
        Phone.waitFor(() -> queue.currentTask == null);
    }

    /**
     * Joins each task's first int, its request id, into "[a, b]" for the assertions.
     */
    private static String ids(Vector tasks) {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < tasks.size(); i++) {
            ids.append(i == 0 ? "" : ", ").append(((int[]) tasks.get(i))[0]);
        }
        return "[" + ids + "]";
    }
}
