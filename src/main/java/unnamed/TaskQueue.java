/*
 * Runs requests one at a time from a queue of {id, reason, priority} entries, on a thread the
 * constructor starts. request shows a wait dialog according to the reason, skips ids already
 * queued, and places the entry by priority. Priority 100 empties the queue, values above 1 go
 * ahead of lower-priority entries, and the rest join the tail. run takes the head entry, sets
 * MainCanvas.requestId, starts a RequestThread and polls until it finishes, then hides the dialog
 * unless the next entry needs it. Queue changes go through methods synchronized on this object.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import java.util.Vector;

public final class TaskQueue extends Thread {
    // Each task is an int[] of {request id, wait reason, priority}.
    private Vector queue = new Vector();
    /**
     * Set before start; run returns at the top of its loop once this is false.
     */
    private boolean running = false;
    /**
     * run replaces this for each task. request reads it only when currentTask is set, and run sets
     * currentTask after assigning the worker.
     */
    public RequestThread worker;
    /**
     * The entry the worker is running, or null between tasks. run writes it without taking the
     * lock.
     */
    public int[] currentTask;

    public TaskQueue() {
        this.running = true;
        start();
    }

    public final void request(int requestId, int reason) {
        // Uses priority 1, which adds the entry at the tail unless its id is already queued.
        request(requestId, reason, 1);
    }

    public final void request(int requestId, int reason, int priority) {
        // The queue is cut to five entries before adding, so it can hold six right after this
        // call.
        trimTasks();
        // Reason 1 shows the plain wait dialog and reason 2 a typed one. Reason 10 shows type 10
        // but is stored as 1, so run treats it like 1 when hiding the dialog. The dialog appears
        // before the duplicate check, so a dropped duplicate still shows it.
        if (reason == 1) {
            KxMIDlet.mainScreen.showWaitDialog();
        } else if (reason == 2) {
            KxMIDlet.mainScreen.showWaitDialogWithType(2);
        } else if (reason == 10) {
            KxMIDlet.mainScreen.showWaitDialogWithType(10);
            reason = 1;
        }
        // An id already queued is not added twice; the running task is no longer in the queue, so
        // its id can be queued again. Held against run() taking the head meanwhile.
        synchronized (this) {
            if (this.queue != null && this.queue.size() > 0) {
                for (int i = 0; i < this.queue.size(); i++) {
                    if (((int[])this.queue.elementAt(i))[0] == requestId) {
                        return;
                    }
                }
            }
        }
        // Stops the worker and empties the queue, leaving this entry alone; the interrupted task
        // is not requeued.
        if (priority == 100) {
            stopWorker();
            clearTasks();
            appendTask(new int[]{requestId, reason, priority});
        } else if (priority > 1) {
            int id = -1;
            // Only a running task with strictly lower priority is marked for interruption. run()
            // clears currentTask when the task ends, so it is read once.
            int[] task = this.currentTask;
            if (task != null && task[2] < priority) {
                id = task[0];
            }
            synchronized (this) {
                if (this.queue != null && this.queue.size() > 0) {
                    for (int i = 0; i < this.queue.size(); i++) {
                        // The new entry goes before the first entry with lower priority, so equal
                        // priorities keep arrival order. With priorities [3,2,1], a new 2 is
                        // inserted at index 2, giving [3,2,2,1].
                        if (((int[])taskAt(i))[2] < priority) {
                            insertTask(new int[]{requestId, reason, priority}, i);
                            break;
                        } else if (i == this.queue.size() - 1) {
                            appendTask(new int[]{requestId, reason, priority});
                            // Returning here skips the interruption step below, so the running
                            // task keeps going when no queued entry has lower priority.
                            return;
                        }
                    }
                } else {
                    appendTask(new int[]{requestId, reason, priority});
                }
            }
            // A task with higher priority than the running one interrupts it and requeues it.
            if (id != -1) {
                if (this.worker.running) {
                    // The interrupted task is requeued at the tail with reason 0 and priority 1,
                    // so it shows no dialog and survives cancelTasks. The duplicate check is not
                    // applied to it.
                    appendTask(new int[]{id, 0, 1});
                }
                stopWorker();
            }
        } else {
            // A priority of 1 or lower appends to the tail.
            appendTask(new int[]{requestId, reason, priority});
        }
    }

    private synchronized void appendTask(Object entry) {
        if (this.queue != null) {
            this.queue.addElement(entry);
            int[] task = (int[])entry;
            System.out.println(new StringBuffer().append("addIndex ").append(task[0]).append(" ,Now have ").append(this.queue.size()).append(" tasks.").toString());
        }
    }

    private synchronized void insertTask(Object entry, int index) {
        if (this.queue != null) {
            this.queue.insertElementAt(entry, index);
            int[] task = (int[])entry;
            System.out.println(new StringBuffer().append("insertIndex ").append(task[0]).append(" ,Now have ").append(this.queue.size()).append(" tasks.").toString());
        }
    }

    /**
     * Returns null when the index is past the end, which callers use as "no entry".
     */
    private synchronized Object taskAt(int index) {
        if (this.queue != null && this.queue.size() > index) {
            return this.queue.elementAt(index);
        }
        return null;
    }

    private synchronized void removeTaskAt(int index) {
        if (this.queue != null && this.queue.size() > index) {
            this.queue.removeElementAt(index);
        }
    }

    public final synchronized void clearTasks() {
        if (this.queue.size() > 0) {
            this.queue.removeAllElements();
        }
    }

    /**
     * Keeps the first five entries and drops the rest from the end; for example, size 8 removes
     * indices 7, 6 and 5.
     */
    private synchronized void trimTasks() {
        int size = this.queue.size();
        if (size > 5) {
            for (int i = size - 1; i >= 5; i--) {
                this.queue.removeElementAt(i);
            }
        }
    }

    private synchronized boolean hasTasks() {
        return this.queue.size() > 0;
    }

    /**
     * Only asks the worker to cancel. run keeps waiting on finished and clears nothing itself.
     */
    public final void stopWorker() {
        if (this.worker != null) {
            this.worker.cancel();
        }
    }

    /**
     * Cancels the worker and drops each queued entry with a nonzero reason, so only requeued
     * reason-0 entries remain. The loop walks backwards, so removing an entry does not shift the
     * ones still to be checked.
     */
    public final synchronized void cancelTasks() {
        if (this.worker != null) {
            this.worker.cancel();
        }
        if (this.queue != null && this.queue.size() > 0) {
            int size = this.queue.size();
            if (size > 0) {
                for (int i = size - 1; i >= 0; i--) {
                    int[] task = (int[])this.queue.elementAt(i);
                    if (task != null && task.length > 1 && task[1] != 0) {
                        this.queue.removeElementAt(i);
                    }
                }
            }
        }
    }

    /**
     * Polls every 500 ms while idle. Any exception, including an interrupted sleep, is swallowed,
     * and the loop goes on.
     */
    public final void run() {
        boolean showWaitScreen;
        while (true) {
            if (!this.running) {
                return;
            }
            showWaitScreen = false;
            try {
                if (hasTasks()) {
                    int[] task = (int[])this.queue.elementAt(0);
                    if (task[1] == 1) {
                        showWaitScreen = true;
                    }
                    // Removed before it runs, so request's priority check sees it only through
                    // currentTask.
                    removeTaskAt(0);
                    // The running request id is published to MainCanvas.requestId before the
                    // worker starts.
                    MainCanvas.requestId = task[0];
                    // Any earlier worker is cancelled before the new one starts, so at most one
                    // RequestThread is started per task.
                    if (this.worker != null) {
                        this.worker.cancel();
                    }
                    this.worker = null;
                    this.worker = new RequestThread(task[0]);
                    this.worker.start();
                    this.currentTask = task;
                    // Blocks this thread until the worker reports finished. A new request does not
                    // interrupt this wait; it only cancels the worker.
                    while (!this.worker.finished) {
                        sleep(500);
                    }
                } else {
                    sleep(500);
                }
            } catch (Exception e) {
            } finally {
                // Runs after every pass, idle passes included; showWaitScreen is false then, so
                // idle passes leave the dialog alone.
                this.currentTask = null;
                // Leave the wait screen unless the next queued task needs it too.
                if (showWaitScreen) {
                    int[] nextTask = null;
                    if (hasTasks()) {
                        nextTask = (int[])taskAt(0);
                    }
                    if ((nextTask == null || nextTask[1] != 1) && MainCanvas.waitDialogActive) {
                        MainCanvas.waitDialogActive = false;
                        KxMIDlet.mainScreen.setSoftKeys(MainCanvas.savedKeys);
                    }
                }
            }
        }
    }
}
