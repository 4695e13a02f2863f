/*
 * Runs the messaging screen: a six-row category menu, list pages, thread pages and a birthday
 * detail, gift and dialog flow, chosen by the integer state. Builders turn static KxMIDlet lists
 * into display entries with text panels laid out in advance, and the add*Reply methods append a
 * local reply to an open thread. setState runs updateLayout, which derives the row counters that
 * handleKey, update and paint read, so a list change also needs a counter update. Most list pages
 * paint a measuring pass for adjustScroll and then a drawing pass, sharing selectedY and
 * selectedHeight. unreadCounts and the static stale flags decide what a menu choice fetches.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class MessageCanvas {
   /**
    * Built in the constructor with three fixed codes; handleKey passes action 7 to it except on
    * the dialog page (state 23).
    */
   public OptionsMenu commandBar;
   /**
    * Screen y of the top of the selected row as of the latest paint pass. Whichever row painter
    * draws the selection writes it, and adjustScroll reads it to move that row toward the middle
    * of the view.
    */
   public int selectedY;
   /**
    * Height of the selected row from the latest pass. List painters draw the highlight bar with
    * this value before the row is measured again, so the bar uses the previous pass's height for
    * one frame after a row changes size.
    */
   public int selectedHeight;
   /**
    * Vertical offset, in pixels, from the top of the load-more row's text area to its label, read
    * by paintLoadMore.
    */
   public int itemGap = 5;
   /**
    * Page selector: 0 is the category menu, 1-7 the list pages, 11-15 the thread pages opened from
    * lists 1-5, and 20, 21 and 23 the birthday detail, gift and dialog pages. Change it through
    * setState so the row counters are rebuilt; other values paint only the background and tab bar.
    */
   public int state = 0;
   /**
    * Selected menu row, an index into both menuCodes and unreadCounts; it wraps at both ends.
    */
   public int menuIndex = 0;
   /**
    * Selected row on a list page. On a thread or birthday page it keeps the index of the entry
    * that was opened, which then indexes threadItems, commentGroups and the other per-entry
    * arrays.
    */
   public int selectedIndex = 0;
   /**
    * Selected row on a thread page, from 0 to rowCount - 1. The last row is the reply box, and
    * updateLayout starts the selection there.
    */
   public int itemIndex = 0;
   /**
    * Number of selectable rows on a list page, used as the wrap count by cycleIndex. A value of 0
    * marks an empty list for updateSoftKeys.
    */
   public int itemCount;
   /**
    * Number of selectable rows on a thread page. It equals rowTotal only while the load-more row
    * is shown.
    */
   public int rowCount;
   /**
    * List items plus one. The painters draw the load-more row only when it equals itemCount.
    */
   public int itemTotal;
   /**
    * Thread rows counting the load-more row and the reply box; see updateLayout for the
    * arithmetic.
    */
   public int rowTotal;
   /**
    * Cursor over the two options on the birthday detail and gift pages, always 0 or 1 after a key
    * press.
    */
   public int optionIndex = 0;
   /**
    * Encoded text of the inbox reply captured by update in state 11, kept for the send request.
    */
   public String content;
   /**
    * Inbox row of the conversation the pending reply belongs to, captured in the same step as
    * content.
    */
   public int threadIndex;
   /**
    * Friend uid list of that conversation, taken from its inbox entry.
    */
   public Vector threadUsers;
   /**
    * Thread id of that conversation, taken from its inbox entry.
    */
   public String threadId;
   /**
    * List row that a pending reply on pages 12-15 was written for.
    */
   public int commentIndex;
   /**
    * Encoded text of that reply; the raw text goes to KxMIDlet.inputText.
    */
   public String replyContent;
   /**
    * Where the reply goes: the entry's threadCid on pages 12 and 13, the group's targetId on pages
    * 14 and 15.
    */
   public String replyTo;
   /**
    * True when the gift option was chosen on the detail page; paintBirthdayDialog uses it to pick
    * which page to draw behind the dialog.
    */
   public static boolean giftChosen;
   /**
    * Label id that paintBirthdayDialog draws in the middle of the dialog.
    */
   public static int dialogLabel;
   /**
    * Friend id of the selected birthday, copied here together with sysMessageId just before
    * request 31.
    */
   public static String friendId;
   /**
    * System message id of the selected birthday, set in the same step as friendId.
    */
   public static String sysMessageId;
   /**
    * Encoded note that goes with the gift. It is emptied each time the gift page is entered and
    * drawn cut to eight characters.
    */
   public static String giftMessage;
   /**
    * Built inbox list. While it is null, choosing the inbox in the menu fetches it; once built it
    * is shown from cache unless inboxStale is raised.
    */
   public PendingListHolder inbox;
   /**
    * Thread data per inbox entry, sized to the whole fetched inbox. A null slot means that thread
    * has not been loaded, and selecting its row fetches it.
    */
   public SectionData[] threadItems;
   /**
    * List for page 2; at most 10 entries are built into it.
    */
   public ItemListHolder commentList;
   /**
    * Per-entry thread groups for page 12, one slot per built entry of commentList, null until
    * loaded.
    */
   public CommentGroup[] commentGroups;
   /**
    * List for page 3; at most 10 entries are built into it.
    */
   public ChildListHolder commentSendList;
   /**
    * Per-entry thread groups for page 13, one slot per built entry, null until loaded; each keeps
    * the thread head as item 0.
    */
   public ItemListHolder2[] sendCommentGroups;
   /**
    * List for page 4; at most 10 entries are built into it.
    */
   public EntryList receivedComments;
   /**
    * Reply groups for page 14. Each keeps replies only, since the head row is drawn from the list
    * entry.
    */
   public GroupInfo[] receivedCommentGroups;
   /**
    * List for page 5, built in the same way as the page 4 list.
    */
   public ObjectList sentComments;
   /**
    * Reply groups for page 15, holding replies only as on page 14.
    */
   public SectionInfo[] sentCommentGroups;
   /**
    * System messages, drawn after the birthdays on page 6.
    */
   public ResultListHolder systemMessages;
   /**
    * Birthday entries, drawn first on page 6 and alone on page 7. Its entries array stays null
    * when none were fetched.
    */
   public ItemGroup birthdays;
   /**
    * Unread count per menu row. loadUnreadCounts fills it, paintMenu draws it and the list
    * builders zero their own slot once their list is loaded.
    */
   public static int[] unreadCounts;
   /**
    * One code per menu row, in display order. Each code is both the MainCanvas.strings index of
    * the row's label and the value handleKey switches on when the row is chosen.
    */
   public int[] menuCodes = {43, 48, 46, 47, 44, 45};
   /**
    * Menu row icons; a slot stays null if its image failed to load, and paintMenu skips it.
    */
   public Image[] listIcons;
   /**
    * Number of icons to load, one per menu row.
    */
   public int listIconCount = 6;
   /**
    * Stale flags, one per cached list. setFlagsFromCounts raises them, and handleKey clears each
    * one just before it issues the fetch for that list.
    */
   public static boolean inboxStale = false;
   public static boolean commentsStale = false;
   public static boolean boardStale = false;
   public static boolean receivedStale = false;
   public static boolean sentStale = false;
   public static boolean systemStale = false;
   /**
    * Read and cleared only in the menu-code 49 branch of handleKey; setFlagsFromCounts never
    * raises it.
    */
   public static boolean birthdayStale = false;

   /**
    * Slots are in menu order: 0 inboxStale, 1 systemStale, 2 receivedStale, 3 sentStale, 4
    * commentsStale, 5 boardStale. A true flag makes the next menu selection fetch again instead
    * of showing the cached list. Flags are only set here, never cleared; passing true sets all
    * six. birthdayStale is not touched.
    */
   private static void setFlagsFromCounts(boolean all) {
      // && binds tighter than ||, so passing all raises the flag even when unreadCounts is null,
      // while a null array with all false leaves every flag as it was.
      if (unreadCounts != null && unreadCounts[0] > 0 || all) {
         inboxStale = true;
      }

      if (unreadCounts != null && unreadCounts[4] > 0 || all) {
         commentsStale = true;
      }

      if (unreadCounts != null && unreadCounts[5] > 0 || all) {
         boardStale = true;
      }

      if (unreadCounts != null && unreadCounts[2] > 0 || all) {
         receivedStale = true;
      }

      if (unreadCounts != null && unreadCounts[3] > 0 || all) {
         sentStale = true;
      }

      if (unreadCounts != null && unreadCounts[1] > 0 || all) {
         systemStale = true;
      }
   }

   /**
    * Loads the menu icons, reads the unread counts and builds the command bar. The object starts
    * in state 0 with every list still null.
    */
   public MessageCanvas() {
      String[] sectionNames = {"\u6211\u7684\u7167\u7247", "\u6211\u7684\u65e5\u8bb0", "\u6211\u7684\u8bb0\u5f55",
            "\u6211\u7684\u6295\u7968", "\u6211\u7684\u771f\u5fc3\u8bdd"};
      String[] diaryTags = {"\u8bb0\u5fc6", "\u5341\u5e74", "\u968f\u7b14"};
      // Icons come first because paintMenu indexes listIcons directly.
      loadListIcons();
      // Field initialisers have already run, so menuCodes is set. This call reads
      // KxMIDlet.noticeList and dispatches SHOW_MESSAGE, so that state must exist before
      // construction.
      loadUnreadCounts();
      // The three codes are handed to the command bar, which handleKey drives through action 7.
      commandBar = new OptionsMenu(null, null, null, new int[]{131, 124, 130});
   }

   /**
    * Every page change goes through here so that updateLayout rebuilds the counters and resets the
    * scroll for the new state. Writing state directly would leave the previous page's counters in
    * place.
    */
   public final void setState(int newState) {
      this.state = newState;
      updateLayout();
   }

   /**
    * Loads /list_0.png to /list_5.png into a new array; a missing or unreadable image is logged
    * and leaves its slot null.
    */
   private void loadListIcons() {
      this.listIcons = null;
      this.listIcons = new Image[this.listIconCount];

      for (int index = 0; index < this.listIconCount; ++index) {
         try {
            this.listIcons[index] = Image.createImage(new StringBuffer("/list_").append(index).append(".png").toString());
         } catch (IOException ex) {
            System.out.println(new StringBuffer("load list icon ").append(index).append(" error:").append(ex.toString()).toString());
         }
      }
   }

   /**
    * Rebuilds the row counters for the current state and sets soft keys for some pages. Any
    * exception, such as a list holder that is still null, is logged by the catch at the end, and
    * whatever counters were already written stay as they are.
    */
   private void updateLayout() {
      try {
         // Both scroll positions are reset to the header height, so each page change starts at the
         // top and adjustScroll sees the content at rest.
         OptionsMenu.contentTop = OptionsMenu.viewTop = OptionsMenu.topBarHeight;
         switch (this.state) {
         case 0:
            return;
         case 1:
            if (this.inbox != null) {
               // States 1-5 share one rule. itemCount is the number of selectable rows and
               // itemTotal is items + 1. Below 10 items itemCount falls back to the item count, so
               // itemTotal == itemCount holds exactly when a load-more row is drawn at index
               // itemTotal - 1. Example: 4 items give itemCount 4 and itemTotal 5; 10 items give 11
               // and 11, with row 10 as the load-more row.
               this.itemTotal = this.itemCount = this.inbox.items.size() + 1;
               if (this.inbox.items.size() < 10) {
                  --this.itemCount;
                  return;
               }
               break;
            }
            // No inbox yet: total 1 and no selectable rows, which updateSoftKeys shows as an empty
            // page.
            this.itemTotal = 1;
            this.itemCount = 0;
            return;
         case 2:
            // Unlike state 1, the holder itself is not checked here; handleKey enters this state
            // only once commentList exists.
            if (this.commentList.items != null && this.commentList.items.size() > 0) {
               this.itemTotal = this.itemCount = this.commentList.items.size() + 1;
               if (this.commentList.items.size() < 10) {
                  --this.itemCount;
                  return;
               }
               break;
            }
            this.itemTotal = 1;
            this.itemCount = 0;
            return;
         case 3:
            // Same rule as state 2 for the page 3 list.
            if (this.commentSendList.items != null && this.commentSendList.items.size() > 0) {
               this.itemTotal = this.itemCount = this.commentSendList.items.size() + 1;
               if (this.commentSendList.items.size() < 10) {
                  --this.itemCount;
                  return;
               }
               break;
            }
            this.itemTotal = 1;
            this.itemCount = 0;
            return;
         case 4:
            // Same rule as state 2 for the page 4 list.
            if (this.receivedComments.items != null && this.receivedComments.items.size() > 0) {
               this.itemTotal = this.itemCount = this.receivedComments.items.size() + 1;
               if (this.receivedComments.items.size() < 10) {
                  --this.itemCount;
                  return;
               }
               break;
            }
            this.itemTotal = 1;
            this.itemCount = 0;
            return;
         case 5:
            // Same rule as state 2 for the page 5 list.
            if (this.sentComments.items != null && this.sentComments.items.size() > 0) {
               this.itemTotal = this.itemCount = this.sentComments.items.size() + 1;
               if (this.sentComments.items.size() < 10) {
                  --this.itemCount;
                  return;
               }
               break;
            }
            this.itemTotal = 1;
            this.itemCount = 0;
            return;
         case 6:
            // Birthdays and system messages are counted together because paintSystemList draws
            // them as one list, birthdays first.
            this.itemCount = 0;
            if (this.systemMessages.items != null && this.systemMessages.items.size() > 0) {
               this.itemCount += this.systemMessages.items.size();
            }

            if (this.birthdays.entries != null && this.birthdays.entries.length > 0) {
               this.itemCount += this.birthdays.entries.length;
            }

            // The system page treats birthdays and system messages as one list and follows the
            // same rule as states 1-5. itemTotal is total + 1, and itemCount takes in the load-more
            // row only at 10 or more. Example: 3 birthdays and 7 messages give 11 and 11.
            this.itemTotal = this.itemCount;
            ++this.itemTotal;
            if (this.itemCount >= 10) {
               this.itemCount = this.itemTotal;
            }

            // A pending birthdayFriendId jumps straight to the detail page of the birthday whose
            // friendId equals it. It is cleared afterwards whether or not a match was found, so it
            // takes effect once.
            if (KxMIDlet.birthdayFriendId != null) {
               int length;
               if (this.birthdays.entries != null && this.birthdays.entries.length > 0 && (length = this.birthdays.entries.length) > 0) {
                  for (int index = 0; index < length; ++index) {
                     System.out.println(new StringBuffer("fuid\uff1a").append(this.birthdays.entries[index].friendId).append("bday\uff1a")
                           .append(this.birthdays.entries[index].birthday).append("ctime\uff1a").append(this.birthdays.entries[index].createdTime).toString());
                     // Birthdays are the first rows of this page, so the birthday index is also
                     // its row index and the match becomes the selected row.
                     if (this.birthdays.entries[index].friendId.equals(KxMIDlet.birthdayFriendId)) {
                        this.selectedIndex = index;
                        // setState re-enters updateLayout for state 20 and then returns here,
                        // after which the pending id is still cleared.
                        this.setState(20);
                        break;
                     }
                  }
               }

               KxMIDlet.birthdayFriendId = null;
               return;
            }
            break;
         case 7:
            // The birthday page always ends with a load-more row, so itemCount is entries + 1 and
            // the last index is that row. itemTotal is left unchanged here.
            if (this.birthdays.entries != null && this.birthdays.entries.length > 0) {
               this.itemCount = this.birthdays.entries.length + 1;
               return;
            }
            // With no birthdays, only the load-more row can be selected.
            this.itemCount = 1;
            return;
         case 11:
            // The + 2 counts the load-more row and the reply box. Example: 3 posts give rowTotal 5
            // and rowCount 4, so rows 0-2 are posts and row 3 is the box with no load-more row; 10
            // posts give 12 and 12, with row 10 as load-more and row 11 as the box.
            if (this.threadItems[this.selectedIndex].items != null && this.threadItems[this.selectedIndex].items.size() > 0) {
               this.rowTotal = this.rowCount = this.threadItems[this.selectedIndex].items.size() + 2;
               if (this.threadItems[this.selectedIndex].items.size() < 10) {
                  --this.rowCount;
               }
            }

            // The cursor starts on the reply box, the last selectable row.
            this.itemIndex = this.rowCount - 1;
            return;
         case 12:
            // Same arithmetic as state 11. The group's first stored item is the thread head and
            // counts as a row.
            if (this.commentGroups[this.selectedIndex].items != null && this.commentGroups[this.selectedIndex].items.size() > 0) {
               this.rowTotal = this.rowCount = this.commentGroups[this.selectedIndex].items.size() + 2;
               if (this.commentGroups[this.selectedIndex].items.size() < 10) {
                  --this.rowCount;
               }
            }

            this.itemIndex = this.rowCount - 1;
            return;
         case 13:
            // Same arithmetic as state 11 for the board thread groups.
            if (this.sendCommentGroups[this.selectedIndex].items != null && this.sendCommentGroups[this.selectedIndex].items.size() > 0) {
               this.rowTotal = this.rowCount = this.sendCommentGroups[this.selectedIndex].items.size() + 2;
               if (this.sendCommentGroups[this.selectedIndex].items.size() < 10) {
                  --this.rowCount;
               }
            }

            this.itemIndex = this.rowCount - 1;
            return;
         case 14:
            // These groups store replies only, so + 3 counts the head drawn from the list entry,
            // the load-more row and the reply box, and 9 stored replies make a full page. Example:
            // no replies give 3 and 2 (head and box); 4 replies give 7 and 6; 9 replies give 12
            // and 12.
            this.rowTotal = 3;
            this.rowCount = 2;
            if (this.receivedCommentGroups[this.selectedIndex].items != null && this.receivedCommentGroups[this.selectedIndex].items.size() > 0) {
               this.rowTotal = this.rowCount = this.receivedCommentGroups[this.selectedIndex].items.size() + 3;
               if (this.receivedCommentGroups[this.selectedIndex].items.size() < 9) {
                  --this.rowCount;
               }
            }

            this.itemIndex = this.rowCount - 1;
            return;
         case 15:
            // Same layout as state 14 for the sent-comment reply groups.
            this.rowTotal = 3;
            this.rowCount = 2;
            if (this.sentCommentGroups[this.selectedIndex].items != null && this.sentCommentGroups[this.selectedIndex].items.size() > 0) {
               this.rowTotal = this.rowCount = this.sentCommentGroups[this.selectedIndex].items.size() + 3;
               if (this.sentCommentGroups[this.selectedIndex].items.size() < 9) {
                  --this.rowCount;
               }
            }

            this.itemIndex = this.rowCount - 1;
            return;
         case 20:
            // With the gift already sent, the cursor starts on the second option.
            this.optionIndex = 0;
            if (this.birthdays.entries[this.selectedIndex].giftSent) {
               this.optionIndex = 1;
            }

            // The keys are written directly here; updateSoftKeys later writes the same three
            // values for state 20.
            KxMIDlet.mainScreen.softKeys[0] = 131;
            KxMIDlet.mainScreen.softKeys[1] = 125;
            KxMIDlet.mainScreen.softKeys[2] = 130;
            return;
         case 21:
            // Entering the gift page always starts from an empty note.
            giftMessage = "";
            KxMIDlet.mainScreen.softKeys[0] = 131;
            KxMIDlet.mainScreen.softKeys[1] = 125;
            KxMIDlet.mainScreen.softKeys[2] = 130;
            return;
         case 23:
            // The dialog page shows only a middle key.
            KxMIDlet.mainScreen.softKeys[0] = -1;
            KxMIDlet.mainScreen.softKeys[1] = 128;
            KxMIDlet.mainScreen.softKeys[2] = -1;
            return;
         default:
            return;
         }
      } catch (Exception ex) {
         System.out.println(new StringBuffer("There is a error when init  messagecanvas state\uff1a").append(this.state).append(":").append(ex.toString()).toString());
      }
   }

   /**
    * Rebuilds the menu badges from the notice list, raises the stale flags of lists with unread
    * items and dispatches SHOW_MESSAGE.
    */
   public final void loadUnreadCounts() {
      // A fresh array is built on each call, so any type missing from noticeList reads 0. Slot i
      // belongs to menu row i (menuCodes[i]), which is how paintMenu reads it. Notice type 1 goes
      // to slot 0, 4 to 1, 3 to 2, 6 to 3, 2 to 4 and 5 to 5. A later notice of the same type
      // overwrites an earlier one, and types outside 1-6 are ignored.
      unreadCounts = new int[this.menuCodes.length];
      // noticeList itself must not be null; only its items vector may be null or empty.
      if (KxMIDlet.noticeList.items != null && KxMIDlet.noticeList.items.size() > 0) {
         int size = KxMIDlet.noticeList.items.size();
         for (int index = 0; index < size; ++index) {
            Notice notice;
            if ((notice = (Notice) KxMIDlet.noticeList.items.elementAt(index)).type >= 1 && notice.type <= 6) {
               switch (notice.type) {
               case 1:
                  unreadCounts[0] = notice.count;
                  break;
               case 2:
                  unreadCounts[4] = notice.count;
                  break;
               case 3:
                  unreadCounts[2] = notice.count;
                  break;
               case 4:
                  unreadCounts[1] = notice.count;
                  break;
               case 5:
                  unreadCounts[5] = notice.count;
                  break;
               case 6:
                  unreadCounts[3] = notice.count;
                  break;
               default:
                  break;
               }
            }
         }
      }

      // Only non-zero counts raise flags here; a zero count never lowers one.
      setFlagsFromCounts(false);
      KxMIDlet.instance.dispatchCommand("SHOW_MESSAGE");
   }

   /**
    * Turns the fetched inbox into display rows, keeps a thread slot per entry to load on demand,
    * then clears the inbox badge and dispatches SHOW_MESSAGE.
    */
   public final void buildInbox() {
      System.out.println("createMessageMenu_Inbox");
      this.inbox = null;
      this.inbox = new PendingListHolder();
      int size;
      // inboxList.items must exist. An empty list keeps threadItems from the previous build and
      // skips request 9.
      if ((size = KxMIDlet.inboxList.items.size()) > 0) {
         // Every slot starts null; buildInboxThread fills one when its thread is fetched.
         this.threadItems = new SectionData[size];

         for (int index = 0; index < size; ++index) {
            try {
               // An entry that throws during conversion is dropped without a log, so inbox.items
               // can end up shorter than the source list.
               InboxMessage message = (InboxMessage) KxMIDlet.inboxList.items.elementAt(index);
               CatalogItem item;
               (item = new CatalogItem()).copyFrom(message);
               // TextFormatter turns the stored time value into display text. The panel below is
               // laid out once here, so painting only positions and draws it.
               item.time = new TextFormatter(item.time).toString();
               // The width is screenWidth - 66: text starts at x 48, to the right of the avatar,
               // and 18 pixels are kept free on the right.
               item.contentPanel = new FaceTextPanel(0, item.content, 48, 123, MainCanvas.screenWidth - 48 - 18, 300, Theme.defaultFont, Theme.blackColor, 2, 0, 3);
               this.inbox.items.addElement(item);
            } catch (Exception ex) {
            }
         }

         // Request 9 follows only when at least one entry was read.
         KxMIDlet.actionHandler.request(9, 0);
      }

      // The badge is zeroed even when the inbox came back empty.
      unreadCounts[0] = 0;
      KxMIDlet.instance.dispatchCommand("SHOW_MESSAGE");
   }

   /**
    * Shows a reply the user just sent in the open inbox thread without fetching it again.
    */
   public final void addInboxReply(int index, String text) {
      int size;
      // Below 10 posts the reply is appended locally and rowCount, rowTotal and itemIndex each
      // grow by one, so the reply box stays last and stays selected.
      if ((size = this.threadItems[index].items.size()) < 10) {
         PostItem post;
         (post = new PostItem()).senderId = KxMIDlet.apiClient.uid;
         post.senderName = KxMIDlet.homeInfo.name;
         // The current time in seconds goes through the same TextFormatter conversion as fetched
         // times.
         post.time = new StringBuffer().append(System.currentTimeMillis() / 1000L).toString();
         post.time = new TextFormatter(post.time).toString();
         // The user's own logo, taken from the image cache at 25 by 25 pixels.
         post.avatar = ImageCache.getImage(KxMIDlet.homeInfo.logoUrl, 25, 25);
         post.textPanel = new FaceTextPanel(0, text, 0, 0, MainCanvas.screenWidth - 48 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
         this.threadItems[index].items.addElement(post);
         ++this.rowCount;
         ++this.rowTotal;
         ++this.itemIndex;
      }

      // Reaching a full page reveals the load-more row. Example: 9 posts give rowTotal 11,
      // rowCount 10 and itemIndex 9; the append makes them 12, 11 and 10, and this step lifts
      // rowCount to 12 and itemIndex to 11, the reply box again.
      if (size >= 9 && this.rowTotal > this.rowCount) {
         this.rowCount = this.rowTotal;
         ++this.itemIndex;
      }

      // The list entry's message count grows even when the post was not appended.
      CatalogItem item = (CatalogItem) this.inbox.items.elementAt(index);
      ++item.messageCount;
   }

   /**
    * Turns one fetched inbox conversation into posts and, for a conversation with more than one
    * member, builds a title panel that lists them.
    */
   public final void buildInboxThread(int index) {
      this.threadItems[index] = null;
      this.threadItems[index] = new SectionData();
      int size;
      // An empty conversation keeps the fresh empty slot, with no header, no request 10 and the
      // entry's unread count untouched.
      if ((size = KxMIDlet.inboxThreads[index].entries.size()) > 0) {
         for (int i = 0; i < size; ++i) {
            try {
               MessageItem message = (MessageItem) KxMIDlet.inboxThreads[index].entries.elementAt(i);
               PostItem post;
               (post = new PostItem()).copyFrom(message);
               post.time = new TextFormatter(post.time).toString();
               post.textPanel = new FaceTextPanel(0, message.summary, 0, 0, MainCanvas.screenWidth - 48 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
               this.threadItems[index].items.addElement(post);
            } catch (Exception ex) {
            }
         }

         KxMIDlet.actionHandler.request(10, 0);
         // Members come from the inbox entry, and the header is rebuilt from scratch on each load.
         CatalogItem item = (CatalogItem) this.inbox.items.elementAt(index);
         this.threadItems[index].header = null;
         this.threadItems[index].members = item.members;
         // The title panel is built only when there is more than one member.
         if (item.members.length > 1) {
            // The title starts with the last member; the loop then adds the others in order, each
            // after a fixed separator.
            String title = new StringBuffer(String.valueOf(item.members[item.members.length - 1])).append("\u548c\u6211").toString();
            int shown;
            // At most seven loop steps run. Example: 3 members give shown 2, so members 2, 0 and 1
            // are named and the closing text follows; 10 members give shown 7, so members 0-5 are
            // named and step 6 appends an ellipsis and the count 11 instead of a name.
            if ((shown = item.members.length - 1) > 7) {
               shown = 7;
            }

            for (int i = 0; i < shown; ++i) {
               if (i == 6) {
                  title = new StringBuffer(String.valueOf(title)).append("...\u7b49").append(item.members.length + 1)
                        .append("\u4eba\u4e4b\u95f4\u7684\u79c1\u5bc6\u5bf9\u8bdd").toString();
               } else {
                  title = new StringBuffer(String.valueOf(title)).append("\uff0c").append(item.members[i]).toString();
               }
            }

            // With fewer than seven steps no ellipsis was written, so the closing text is added
            // here.
            if (shown < 7) {
               title = new StringBuffer(String.valueOf(title)).append("\u4e4b\u95f4\u7684\u79c1\u5bc6\u5bf9\u8bdd").toString();
            }

            // The header spans nearly the full width (screenWidth - 14) because paintThreadItem
            // draws it at x 7, above the first post.
            this.threadItems[index].header = new FaceTextPanel(0, title, 0, 0, MainCanvas.screenWidth - 14, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
         }

         // Loading the conversation marks its inbox row as read.
         item.unreadCount = 0;
      }
   }

   /**
    * Builds the page 5 list from the fetched sent comments, then clears its badge and dispatches
    * SHOW_MESSAGE.
    */
   public final void buildSentComments() {
      this.sentComments = null;
      this.sentComments = new ObjectList();
      int size;
      if ((size = KxMIDlet.sentCommentList.entries.size()) > 0) {
         // At most 10 entries are converted, and sentCommentGroups gets one null slot per
         // converted entry, for buildSentThread to fill.
         int count = Math.min(size, 10);
         this.sentCommentGroups = null;
         this.sentCommentGroups = new SectionInfo[count];

         for (int index = 0; index < count; ++index) {
            try {
               BaseDetail source = (BaseDetail) KxMIDlet.sentCommentList.entries.elementAt(index);
               DetailItem item;
               (item = new DetailItem()).copyFrom(source);
               // appType is the app id modulo 50, or 0 when the id does not parse; paintSentItem
               // shows the photo only for type 1.
               item.appType = MiscUtil.parseIntOr(item.appId, 0) % 50;
               item.appIcon = null;

               // menuLabels is read as triples (app id, icon index, name). When several triples
               // match, the last one wins.
               for (int i = 0; i < MainCanvas.menuLabels.length / 3; ++i) {
                  if (item.appId.equals(MainCanvas.menuLabels[i * 3])) {
                     item.appIcon = MainCanvas.systemIcons[MiscUtil.parseIntOr(MainCanvas.menuLabels[i * 3 + 1], 0)];
                  }
               }

               // Two app ids override the table with fixed menu icons.
               if (item.appId.equals("3")) {
                  item.appIcon = MainCanvas.menuIcons[3];
               } else if (item.appId.equals("1018")) {
                  item.appIcon = MainCanvas.menuIcons[2];
               }

               // The title is the friend name plus a fixed suffix, laid out at the same width as
               // the comment text.
               String title = new StringBuffer(String.valueOf(item.friendName)).append("\u8bc4\u8bba\u9053\uff1a").toString();
               item.titlePanel = new FaceTextPanel(0, title, 0, 0, MainCanvas.screenWidth - 48 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
               item.commentPanel = new FaceTextPanel(0, item.summary, 0, 0, MainCanvas.screenWidth - 48 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
               item.createTime = new TextFormatter(source.createTime).toString();
               this.sentComments.items.addElement(item);
            } catch (Exception ex) {
            }
         }

         // Request 16 follows only for a non-empty list; the badge below is cleared either way.
         KxMIDlet.actionHandler.request(16, 0);
      }

      unreadCounts[3] = 0;
      KxMIDlet.instance.dispatchCommand("SHOW_MESSAGE");
   }

   /**
    * Builds the page 4 list from the fetched received comments, then releases the source, issues
    * request 12, clears the badge and dispatches SHOW_MESSAGE.
    */
   public final void buildReceivedComments() {
      this.receivedComments = null;
      this.receivedComments = new EntryList();
      int size;
      // An empty fetch returns at once. The new empty holder replaces the old list, but
      // receivedCommentGroups, request 12, the badge and the dispatch are all left alone.
      if ((size = KxMIDlet.receivedCommentList.entries.size()) < 1) {
         return;
      }

      int count = Math.min(size, 10);
      // One null group slot per converted entry, filled later by buildReceivedThread.
      this.receivedCommentGroups = new GroupInfo[count];

      for (int index = 0; index < count; ++index) {
         try {
            BaseDetail source = (BaseDetail) KxMIDlet.receivedCommentList.entries.elementAt(index);
            PhotoDetail item;
            (item = new PhotoDetail()).copyFrom(source);
            item.appType = MiscUtil.parseIntOr(item.appId, 0) % 50;
            item.appIcon = null;

            for (int i = 0; i < MainCanvas.menuLabels.length / 3; ++i) {
               if (item.appId.equals(MainCanvas.menuLabels[i * 3])) {
                  item.appIcon = MainCanvas.systemIcons[MiscUtil.parseIntOr(MainCanvas.menuLabels[i * 3 + 1], 0)];
               }
            }

            if (item.appId.equals("3")) {
               item.appIcon = MainCanvas.menuIcons[3];
            } else if (item.appId.equals("1018")) {
               item.appIcon = MainCanvas.menuIcons[2];
            }

            String title = new StringBuffer(String.valueOf(item.friendName)).append("\u8bc4\u8bba\u9053\uff1a").toString();
            // ownerWidth is the pixel width of item.title, which paintReceivedItem draws at the
            // same origin as this title panel.
            int ownerWidth = Theme.defaultFont.stringWidth(item.title);
            item.titlePanel = new FaceTextPanel(0, false, title, 0, 0, MainCanvas.screenWidth - 48 - 18, 200, ownerWidth, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
            item.commentPanel = new FaceTextPanel(0, item.summary, 0, 0, MainCanvas.screenWidth - 48 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
            item.createTime = new TextFormatter(source.createTime).toString();
            this.receivedComments.items.addElement(item);
         } catch (Exception ex) {
            // Unlike the other builders, a failed entry is logged here before it is skipped.
            System.out.println(new StringBuffer("createMessageMenu_Comment error:").append(ex.toString()).toString());
         }
      }

      // The fetched entries are released once converted.
      KxMIDlet.receivedCommentList.entries = null;
      KxMIDlet.actionHandler.request(12, 0);
      unreadCounts[2] = 0;
      KxMIDlet.instance.dispatchCommand("SHOW_MESSAGE");
   }

   public final void addReceivedReply(int index, String text) {
      int size;
      // The group keeps at most 9 replies, since the head is drawn separately. The group's
      // replyCount only grows when a reply is added, while the list entry's commentCount below
      // always grows.
      if ((size = this.receivedCommentGroups[index].items.size()) < 9) {
         ++this.receivedCommentGroups[index].replyCount;
         ItemSummary reply;
         (reply = new ItemSummary()).authorId = KxMIDlet.apiClient.uid;
         reply.authorName = KxMIDlet.homeInfo.name;
         reply.time = new StringBuffer().append(System.currentTimeMillis() / 1000L).toString();
         reply.time = new TextFormatter(reply.time).toString();
         // Replies are laid out from x 12, the indent paintReceivedReply uses, so the width is
         // screenWidth - 30.
         reply.textPanel = new FaceTextPanel(0, text, 0, 0, MainCanvas.screenWidth - 12 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
         this.receivedCommentGroups[index].items.addElement(reply);
         ++this.rowCount;
         ++this.rowTotal;
         ++this.itemIndex;
      }

      // The threshold is 8 because the group holds replies only. Example: 8 replies give rowTotal
      // 11, rowCount 10 and itemIndex 9; the append makes them 12, 11 and 10, and this step sets
      // rowCount to 12 and itemIndex to 11, revealing the load-more row with the box still
      // selected.
      if (size >= 8 && this.rowTotal > this.rowCount) {
         this.rowCount = this.rowTotal;
         ++this.itemIndex;
      }

      BaseDetail detail = (PhotoDetail) this.receivedComments.items.elementAt(index);
      ++detail.commentCount;
   }

   /**
    * Builds the reply group for one received comment from its fetched thread. The first fetched
    * record is the head and is not stored.
    */
   public final void buildReceivedThread(int index) {
      this.receivedCommentGroups[index] = null;
      this.receivedCommentGroups[index] = new GroupInfo();
      int size;
      if ((size = KxMIDlet.receivedCommentThreads[index].comments.size()) > 0) {
         int count = Math.min(size, 10);
         // targetId becomes replyTo when a reply is typed on page 14, and replyCount starts from
         // the fetched count.
         this.receivedCommentGroups[index].targetId = KxMIDlet.receivedCommentThreads[index].threadCid;
         this.receivedCommentGroups[index].replyCount = KxMIDlet.receivedCommentThreads[index].commentCount;
         new FaceTextPanel(0, KxMIDlet.receivedCommentThreads[index].title, 0, 0, MainCanvas.screenWidth - 48 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);

         for (int i = 0; i < count; ++i) {
            try {
               TextRecord record = (TextRecord) KxMIDlet.receivedCommentThreads[index].comments.elementAt(i);
               ItemSummary reply;
               (reply = new ItemSummary()).copyFrom(record);
               reply.time = new TextFormatter(record.createTime).toString();
               int width = MainCanvas.screenWidth - 12 - 18;
               // Only the first record gets the wider 48-pixel indent; it is converted and then
               // dropped below.
               if (i == 0) {
                  width = MainCanvas.screenWidth - 48 - 18;
               }

               reply.textPanel = new FaceTextPanel(0, record.summary, 0, 0, width, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
               // The head row on page 14 is drawn from the list entry, so only records after the
               // first enter the group.
               if (i > 0) {
                  this.receivedCommentGroups[index].items.addElement(reply);
               }
            } catch (Exception ex) {
            }
         }

         // Request 13 follows only for a non-empty thread.
         KxMIDlet.actionHandler.request(13, 0);
      }
   }

   /**
    * Builds the page 3 list from the fetched board posts, then clears its badge and dispatches
    * SHOW_MESSAGE.
    */
   public final void buildBoardList() {
      this.commentSendList = null;
      this.commentSendList = new ChildListHolder();
      int size;
      if ((size = KxMIDlet.uSendList.items.size()) > 0) {
         int count = Math.min(size, 10);
         this.sendCommentGroups = null;
         // One null group slot per converted entry, filled later by buildBoardThread.
         this.sendCommentGroups = new ItemListHolder2[count];

         for (int index = 0; index < count; ++index) {
            BaseItem source = (BaseItem) KxMIDlet.uSendList.items.elementAt(index);
            PhotoItem item;
            (item = new PhotoItem()).copyFrom(source);
            item.createTime = new TextFormatter(item.createTime).toString();
            item.textPanel = new FaceTextPanel(0, source.summary, 0, 0, MainCanvas.screenWidth - 48 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
            // prefixWidth is the width of the fixed prefix plus the friend name, which
            // paintCommentRowWithAux draws on the same line the caption panel starts on.
            int prefixWidth = Theme.defaultFont.stringWidth(new StringBuffer("\u6211\u5728").append(item.friendName).toString());
            item.captionPanel = new FaceTextPanel(0, false, "\u7684\u7559\u8a00\u677f\u5199\u5230\uff1a", 0, 0, MainCanvas.screenWidth - 48 - 18, 200,
                  prefixWidth, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
            if (item.lastSummary != null && !item.lastSummary.equals("")) {
               new FaceTextPanel(0, item.lastSummary, 0, 0, MainCanvas.screenWidth - 48 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
            }

            // Unlike the inbox and comment builders, no try block guards this loop, so a bad entry
            // stops the whole build.
            this.commentSendList.items.addElement(item);
         }

         // Request 24 follows only for a non-empty list.
         KxMIDlet.actionHandler.request(24, 0);
      }

      unreadCounts[5] = 0;
      KxMIDlet.instance.dispatchCommand("SHOW_MESSAGE");
   }

   /**
    * Board groups keep the head as item 0, so the limits are 10 and 9 as in the inbox. Example: 9
    * items give rowTotal 11 and rowCount 10; after the append and this step, rowCount is 12 and
    * itemIndex is 11, the reply box.
    */
   public final void addBoardReply(int index, String text) {
      int size;
      if ((size = this.sendCommentGroups[index].items.size()) < 10) {
         FeedItem reply;
         (reply = new FeedItem()).authorId = KxMIDlet.apiClient.uid;
         reply.authorName = KxMIDlet.homeInfo.name;
         reply.time = new StringBuffer().append(System.currentTimeMillis() / 1000L).toString();
         reply.time = new TextFormatter(reply.time).toString();
         reply.textPanel = new FaceTextPanel(0, text, 0, 0, MainCanvas.screenWidth - 12 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
         this.sendCommentGroups[index].items.addElement(reply);
         ++this.rowCount;
         ++this.rowTotal;
         ++this.itemIndex;
      }

      if (size >= 9 && this.rowTotal > this.rowCount) {
         this.rowCount = this.rowTotal;
         ++this.itemIndex;
      }

      // The list entry's comment count grows even when the reply was not appended.
      BaseItem entry = (PhotoItem) this.commentSendList.items.elementAt(index);
      ++entry.commentCount;
   }

   /**
    * Builds the page 13 group for one board post from its fetched thread, keeping at most 10
    * records.
    */
   public final void buildBoardThread(int index) {
      this.sendCommentGroups[index] = null;
      this.sendCommentGroups[index] = new ItemListHolder2();
      int size;
      if ((size = KxMIDlet.uSendThreads[index].elements.size()) > 0) {
         // Every record is kept here, including the first, which paintBoardReply draws with the
         // avatar layout.
         int count = Math.min(size, 10);

         for (int i = 0; i < count; ++i) {
            AccountInfo record = (AccountInfo) KxMIDlet.uSendThreads[index].elements.elementAt(i);
            FeedItem reply;
            (reply = new FeedItem()).copyFrom(record);
            reply.time = new TextFormatter(reply.time).toString();
            // Later rows use a 12-pixel indent and the first row a 48-pixel one beside its avatar;
            // these widths subtract 10 where the other threads subtract 18.
            int width = MainCanvas.screenWidth - 12 - 10;
            if (i == 0) {
               width = MainCanvas.screenWidth - 48 - 10;
            }

            reply.textPanel = new FaceTextPanel(0, record.summary, 0, 0, width, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
            this.sendCommentGroups[index].items.addElement(reply);
         }

         // Request 25 follows only for a non-empty thread.
         KxMIDlet.actionHandler.request(25, 0);
      }
   }

   /**
    * Builds the page 2 list from the fetched comments, then clears its badge and dispatches
    * SHOW_MESSAGE.
    */
   public final void buildCommentList() {
      this.commentList = null;
      this.commentList = new ItemListHolder();
      int size;
      if ((size = KxMIDlet.uCommentList.items.size()) > 0) {
         int count = Math.min(size, 10);
         this.commentGroups = null;
         // One null group slot per converted entry, filled later by buildCommentThread.
         this.commentGroups = new CommentGroup[count];

         for (int index = 0; index < count; ++index) {
            BaseItem2 source = (BaseItem2) KxMIDlet.uCommentList.items.elementAt(index);
            IconItem item;
            (item = new IconItem()).copyFrom(source);
            item.textPanel = new FaceTextPanel(0, source.summary, 0, 0, MainCanvas.screenWidth - 48 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
            this.commentList.items.addElement(item);
            // Logs each entry's message type and text as it is built.
            System.out.println(new StringBuffer("mtype:").append(item.messageType).append(",content:").append(item.summary).toString());
         }

         // Request 20 follows only for a non-empty list.
         KxMIDlet.actionHandler.request(20, 0);
      }

      unreadCounts[4] = 0;
      KxMIDlet.instance.dispatchCommand("SHOW_MESSAGE");
   }

   /**
    * Same bookkeeping as addBoardReply for page 12: the group keeps the head as item 0, so the
    * limits are 10 and 9.
    */
   public final void addCommentReply(int index, String text) {
      int size;
      if ((size = this.commentGroups[index].items.size()) < 10) {
         ListItem reply;
         (reply = new ListItem()).authorId = KxMIDlet.apiClient.uid;
         reply.authorName = KxMIDlet.homeInfo.name;
         reply.time = new StringBuffer().append(System.currentTimeMillis() / 1000L).toString();
         reply.time = new TextFormatter(reply.time).toString();
         reply.textPanel = new FaceTextPanel(0, text, 0, 0, MainCanvas.screenWidth - 12 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
         this.commentGroups[index].items.addElement(reply);
         ++this.rowCount;
         ++this.rowTotal;
         ++this.itemIndex;
      }

      if (size >= 9 && this.rowTotal > this.rowCount) {
         this.rowCount = this.rowTotal;
         ++this.itemIndex;
      }

      // The list entry's comment count grows even when the reply was not appended.
      BaseItem2 entry = (IconItem) this.commentList.items.elementAt(index);
      ++entry.commentCount;
   }

   /**
    * Builds the page 12 group for one comment from its fetched thread, keeping at most 10 records
    * with the head as item 0.
    */
   public final void buildCommentThread(int index) {
      this.commentGroups[index] = null;
      this.commentGroups[index] = new CommentGroup();
      int size;
      if ((size = KxMIDlet.uCommentThreads[index].entries.size()) > 0) {
         int count = Math.min(size, 10);

         for (int i = 0; i < count; ++i) {
            UCommentItem record = (UCommentItem) KxMIDlet.uCommentThreads[index].entries.elementAt(i);
            ListItem reply;
            (reply = new ListItem()).copyFrom(record);
            reply.time = new TextFormatter(reply.time).toString();
            // The head row gets the 48-pixel indent beside its avatar and later rows the 12-pixel
            // one, as paintMessageReply draws them.
            int width = MainCanvas.screenWidth - 12 - 18;
            if (i == 0) {
               width = MainCanvas.screenWidth - 48 - 18;
            }

            reply.textPanel = new FaceTextPanel(0, record.summary, 0, 0, width, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
            this.commentGroups[index].items.addElement(reply);
         }

         // Request 21 follows only for a non-empty thread.
         KxMIDlet.actionHandler.request(21, 0);
      }
   }

   /**
    * Same bookkeeping as addReceivedReply for page 15: at most 9 stored replies, and the load-more
    * row is revealed from the 9th reply on.
    */
   public final void addSentReply(int index, String text) {
      int size;
      if ((size = this.sentCommentGroups[index].items.size()) < 9) {
         ++this.sentCommentGroups[index].replyCount;
         ItemSummary2 reply;
         (reply = new ItemSummary2()).authorId = KxMIDlet.apiClient.uid;
         reply.authorName = KxMIDlet.homeInfo.name;
         reply.time = new StringBuffer().append(System.currentTimeMillis() / 1000L).toString();
         reply.time = new TextFormatter(reply.time).toString();
         reply.textPanel = new FaceTextPanel(0, text, 0, 0, MainCanvas.screenWidth - 12 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
         this.sentCommentGroups[index].items.addElement(reply);
         ++this.rowCount;
         ++this.rowTotal;
         ++this.itemIndex;
      }

      if (size >= 8 && this.rowTotal > this.rowCount) {
         this.rowCount = this.rowTotal;
         ++this.itemIndex;
      }

      // The list entry's comment count grows even when the reply was not appended.
      BaseDetail detail = (DetailItem) this.sentComments.items.elementAt(index);
      ++detail.commentCount;
   }

   /**
    * Builds the page 15 reply group the same way as buildReceivedThread, storing records after the
    * first, but issues no follow-up request.
    */
   public final void buildSentThread(int index) {
      this.sentCommentGroups[index] = null;
      this.sentCommentGroups[index] = new SectionInfo();
      int size;
      if ((size = KxMIDlet.sentCommentThreads[index].comments.size()) > 0) {
         int count = Math.min(size, 10);
         this.sentCommentGroups[index].targetId = KxMIDlet.sentCommentThreads[index].threadCid;
         this.sentCommentGroups[index].replyCount = KxMIDlet.sentCommentThreads[index].commentCount;

         for (int i = 0; i < count; ++i) {
            TextRecord record = (TextRecord) KxMIDlet.sentCommentThreads[index].comments.elementAt(i);
            ItemSummary2 reply;
            (reply = new ItemSummary2()).copyFrom(record);
            reply.time = new TextFormatter(record.createTime).toString();
            int width = MainCanvas.screenWidth - 12 - 18;
            if (i == 0) {
               width = MainCanvas.screenWidth - 48 - 18;
            }

            reply.textPanel = new FaceTextPanel(0, record.summary, 0, 0, width, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 5);
            if (i > 0) {
               this.sentCommentGroups[index].items.addElement(reply);
            }
         }
      }
   }

   /**
    * Builds the system messages shown after the birthdays on page 6, then releases the source,
    * clears badge slot 1 and dispatches SHOW_MESSAGE.
    */
   public final void buildSystemMessages() {
      this.systemMessages = null;
      this.systemMessages = new ResultListHolder();
      int size = KxMIDlet.systemMessageList.items.size();
      int limit = 10;
      // Messages fill what the birthdays leave of a 10-row page, so birthdays must be built first.
      // Example: 4 birthdays leave room for 6 messages; 10 or more leave none.
      if (this.birthdays != null && this.birthdays.entries != null) {
         limit = 10 - this.birthdays.entries.length;
      }

      int count;
      if ((count = Math.min(size, limit)) > 0) {
         for (int index = 0; index < count; ++index) {
            ContentRecord record = (ContentRecord) KxMIDlet.systemMessageList.items.elementAt(index);
            UserCard item;
            (item = new UserCard()).appId = record.appId;
            MiscUtil.parseIntOr(item.appId, 0);
            item.appName = "";
            item.appIcon = null;

            // Both icon and name come from the matching menuLabels triple, and the last match
            // wins; with no match the name stays empty and the icon null.
            for (int i = 0; i < MainCanvas.menuLabels.length / 3; ++i) {
               if (item.appId.equals(MainCanvas.menuLabels[i * 3])) {
                  item.appIcon = MainCanvas.systemIcons[MiscUtil.parseIntOr(MainCanvas.menuLabels[i * 3 + 1], 0)];
                  item.appName = MainCanvas.menuLabels[i * 3 + 2];
               }
            }

            // The text is compacted before use; an empty or single-space result drops the message,
            // so fewer rows than count may be shown.
            item.text = MiscUtil.compactText(record.content);
            if (item.text != null && !item.text.equals("") && !item.text.equals(" ")) {
               item.textPanel = new FaceTextPanel(0, item.text, 0, 0, MainCanvas.screenWidth - 48 - 18, 200, Theme.defaultFont, Theme.blackColor, 2, 0, 6);
               item.time = new TextFormatter(record.createTime).toString();
               this.systemMessages.items.addElement(item);
            }
         }
      }

      // The source list is released whether or not any message was kept.
      KxMIDlet.systemMessageList.items = null;
      unreadCounts[1] = 0;
      KxMIDlet.instance.dispatchCommand("SHOW_MESSAGE");
   }

   /**
    * Builds the birthday entries: formatted date, days left, wrapped caption, calendar data and
    * whether a calendar event already exists.
    */
   public final void buildBirthdays() {
      this.birthdays = null;
      this.birthdays = new ItemGroup();
      int size = KxMIDlet.birthdayList.items.size();
      // entries stays null when nothing was fetched, which callers treat as no birthdays.
      this.birthdays.entries = null;
      if (size > 0) {
         this.birthdays.entries = new ViewModel[size];

         for (int index = 0; index < size; ++index) {
            BirthdayItem source = (BirthdayItem) KxMIDlet.birthdayList.items.elementAt(index);
            ViewModel entry;
            (entry = new ViewModel()).copyFrom(source);
            entry.birthday = new TextFormatter(source.birthday).toString();
            int dateEnd;
            // The date part ends at the first space of the formatted text; with no space, or one
            // at index 0, the first six characters are used.
            if ((dateEnd = entry.birthday.indexOf(" ")) <= 0) {
               dateEnd = 6;
            }

            long now = System.currentTimeMillis() / 1000L;
            // source.birthday must be a decimal count of seconds; parseLong throws otherwise and
            // the build stops there.
            long birthdayTime = Long.parseLong(source.birthday);
            long secondsPerDay = 86400L;
            long remaining;
            // Future times round up to whole days and past times truncate toward zero. Example: 1
            // second or exactly 86400 seconds ahead give 1; 3600 seconds past gives 0, shown as
            // today; 90000 seconds past gives -1, shown as passed.
            if ((remaining = birthdayTime - now) > 0L) {
               remaining = remaining + secondsPerDay - 1L;
            }

            entry.daysLeft = (int) (remaining / secondsPerDay);
            // The first hyphen of the date part is replaced by a fixed character, and a fixed
            // suffix is appended next.
            entry.birthday = MiscUtil.replaceFirst(entry.birthday.substring(0, dateEnd), "-", "\u6708");
            entry.birthday = new StringBuffer(String.valueOf(entry.birthday)).append("\u65e5").toString();
            String caption = new StringBuffer("\u7684\u751f\u65e5(").append(entry.birthday).append(")\u8fd8\u6709").toString();
            // A negative day count switches to the second caption form.
            if (entry.daysLeft < 0) {
               caption = new StringBuffer("\u7684\u751f\u65e5(").append(entry.birthday).append(")\u5df2\u7ecf\u8fc7\u53bb\u3002").toString();
            }

            int nameWidth = Theme.defaultFont.stringWidth(entry.friendName);
            // Wrapping leaves room for the name width on the first line, since paintBirthdayItem
            // draws that line right after the name and later lines at the left edge.
            entry.captionLines = TextBlock.wrapByChar(caption, Theme.defaultFont, nameWidth, MainCanvas.screenWidth - 48 - 18);
            entry.calendarDate = MiscUtil.toCalendar(source.birthday);
            entry.createdTime = new TextFormatter(source.createTime).toString();
            entry.eventTitle = new StringBuffer(String.valueOf(entry.friendName)).append("\u7684\u751f\u65e5").toString();
            entry.reminderText = new StringBuffer(String.valueOf(MainCanvas.strings[62])).append("|").append(entry.birthday)
                  .append("\u4e2d\u534812\u70b9\u5c06\u63d0\u9192\u60a8").append(entry.friendName)
                  .append("\u7684\u751f\u65e5\u3002").toString();

            try {
               // A failed calendar lookup leaves reminderSet at its default.
               entry.reminderSet = KxMIDlet.hasCalendarEvent(entry.calendarDate, entry.eventTitle, true);
            } catch (Exception ex) {
            }

            this.birthdays.entries[index] = entry;
         }

         // The source is released and request 30 follows only when there were birthdays.
         KxMIDlet.birthdayList.items = null;
         KxMIDlet.actionHandler.request(30, 0);
      }
   }

   /**
    * Clears the screen, draws the page for the current state and, on list and thread pages, turns
    * a pending refresh into that page's fetch request.
    */
   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      graphics.setColor(Theme.whiteColor);
      graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      switch (this.state) {
      case 0:
         this.paintMenu(graphics);
         break;
      case 1:
         this.paintInbox(graphics);
         // Each refresh request triggers one request for the current list, and then the flag is
         // cleared.
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(7, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 2:
         this.paintMessageList(graphics);
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(19, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 3:
         this.paintBoardList(graphics);
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(23, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 4:
         this.paintReceivedList(graphics);
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(11, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 5:
         this.paintSentList(graphics);
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(15, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 6:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(27, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         this.paintSystemList(graphics);
         break;
      case 7:
         this.paintBirthdayList(graphics);
         break;
      case 11:
         this.paintInboxThread(graphics);
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(8, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 12:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(22, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         this.paintMessageThread(graphics);
         break;
      case 13:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(26, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         this.paintBoardThread(graphics);
         break;
      case 14:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(14, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         this.paintReceivedThread(graphics);
         break;
      case 15:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(18, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         this.paintSentThread(graphics);
         break;
      case 20:
         this.paintBirthdayDetail(graphics);
         break;
      case 21:
         this.paintBirthdayConfirm(graphics);
         break;
      case 23:
         this.paintBirthdayDialog(graphics);
         break;
      default:
         break;
      }

      // The tab bar is drawn last so it sits over any scrolled content.
      OptionsMenu.paintTabBar(graphics);
      // refreshRequested is cleared unconditionally, so states without a request drop the signal.
      KxMIDlet.refreshRequested = false;
   }

   /**
    * Per-tick work: handles a refresh the same way paint does, takes in text returned from the
    * text box, then refreshes the soft keys.
    */
   public final void update() {
      switch (this.state) {
      case 1:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(7, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 2:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(19, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 3:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(23, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 4:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(11, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 5:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(15, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 6:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(27, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 11:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(8, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 12:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(22, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 13:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(26, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 14:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(14, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      case 15:
         if (KxMIDlet.refreshRequested) {
            KxMIDlet.actionHandler.request(18, 1, 10);
            KxMIDlet.refreshRequested = false;
         }
         break;
      default:
         break;
      }

      KxMIDlet.refreshRequested = false;
      // textBoxText is non-null once after the text box returns. The raw text goes to
      // inputText, and the encoded copy and the reply target are captured now. The send request
      // is made only when the box was confirmed.
      switch (this.state) {
      case 11:
         // Keeping the inbox thread open holds the inbox badge at zero on every tick.
         unreadCounts[0] = 0;
         if (KxMIDlet.textBoxText != null) {
            KxMIDlet.inputText = KxMIDlet.textBoxText;
            // The raw text is kept in inputText and only the encoded form is sent.
            this.content = TextUtils.normalizeText(KxMIDlet.textBoxText, false);
            CatalogItem item = (CatalogItem) this.inbox.items.elementAt(this.selectedIndex);
            this.threadIndex = this.selectedIndex;
            this.threadUsers = item.friendUids;
            this.threadId = item.threadId;
            KxMIDlet.textBoxText = null;
            // Only a confirmed box sends; a cancelled one still leaves the captured text and
            // target behind.
            if (KxMIDlet.textBoxConfirmed) {
               KxMIDlet.textBoxConfirmed = false;
               KxMIDlet.actionHandler.request(35, 10, 100);
            }
         }
         break;
      case 12:
         if (KxMIDlet.textBoxText != null) {
            this.commentIndex = this.selectedIndex;
            KxMIDlet.inputText = KxMIDlet.textBoxText;
            this.replyContent = TextUtils.normalizeText(KxMIDlet.textBoxText, false);
            this.replyTo = ((IconItem) this.commentList.items.elementAt(this.selectedIndex)).threadCid;
            KxMIDlet.textBoxText = null;
            if (KxMIDlet.textBoxConfirmed) {
               KxMIDlet.textBoxConfirmed = false;
               KxMIDlet.actionHandler.request(38, 10, 100);
            }
         }
         break;
      case 13:
         if (KxMIDlet.textBoxText != null) {
            this.commentIndex = this.selectedIndex;
            KxMIDlet.inputText = KxMIDlet.textBoxText;
            this.replyContent = TextUtils.normalizeText(KxMIDlet.textBoxText, false);
            this.replyTo = ((PhotoItem) this.commentSendList.items.elementAt(this.selectedIndex)).threadCid;
            KxMIDlet.textBoxText = null;
            if (KxMIDlet.textBoxConfirmed) {
               KxMIDlet.textBoxConfirmed = false;
               KxMIDlet.actionHandler.request(39, 10, 100);
            }
         }
         break;
      case 14:
         if (KxMIDlet.textBoxText != null) {
            this.commentIndex = this.selectedIndex;
            KxMIDlet.inputText = KxMIDlet.textBoxText;
            this.replyContent = TextUtils.normalizeText(KxMIDlet.textBoxText, false);
            this.replyTo = this.receivedCommentGroups[this.selectedIndex].targetId;
            KxMIDlet.textBoxText = null;
            if (KxMIDlet.textBoxConfirmed) {
               KxMIDlet.textBoxConfirmed = false;
               KxMIDlet.actionHandler.request(36, 10, 100);
            }
         }
         break;
      case 15:
         if (KxMIDlet.textBoxText != null) {
            this.commentIndex = this.selectedIndex;
            KxMIDlet.inputText = KxMIDlet.textBoxText;
            this.replyContent = TextUtils.normalizeText(KxMIDlet.textBoxText, false);
            this.replyTo = this.sentCommentGroups[this.selectedIndex].targetId;
            KxMIDlet.textBoxText = null;
            if (KxMIDlet.textBoxConfirmed) {
               KxMIDlet.textBoxConfirmed = false;
               KxMIDlet.actionHandler.request(37, 10, 100);
            }
         }
         break;
      case 21:
         if (KxMIDlet.textBoxText != null) {
            KxMIDlet.inputText = KxMIDlet.textBoxText;
            giftMessage = TextUtils.normalizeText(KxMIDlet.textBoxText, false);
            KxMIDlet.textBoxText = null;
            // The gift note is only stored; sending happens later from the gift page itself.
            if (KxMIDlet.textBoxConfirmed) {
               KxMIDlet.textBoxConfirmed = false;
            }

            // The cursor moves back to the send option after the note is edited.
            this.optionIndex = 0;
         }
         break;
      default:
         break;
      }

      // Runs last so the keys reflect any counter or option change made above.
      this.updateSoftKeys();
   }

   /**
    * Sets the three soft keys for the current page and selection; an open options menu keeps its
    * own keys.
    */
   private void updateSoftKeys() {
      if (OptionsMenu.open) {
         return;
      }
      switch (this.state) {
      case 0:
         KxMIDlet.mainScreen.setSoftKeys(131, 124, 130);
         return;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
         // The load-more row, at itemTotal - 1, gets its own middle key.
         if (this.selectedIndex < this.itemTotal - 1) {
            KxMIDlet.mainScreen.setSoftKeys(131, 124, 130);
         } else {
            KxMIDlet.mainScreen.setSoftKeys(131, 135, 130);
         }

         // An empty list overrides the keys above with no middle key.
         if (this.itemCount == 0) {
            KxMIDlet.mainScreen.setSoftKeys(131, -1, 130);
            return;
         }
         break;
      case 6:
         KxMIDlet.mainScreen.setSoftKeys(131, -1, 130);
         // A birthday row whose gift is sent and reminder is set gets key 135 like message rows,
         // because selecting it opens the web page instead of the detail page.
         if (this.birthdays != null && this.birthdays.entries != null && this.selectedIndex < this.birthdays.entries.length) {
            if (this.birthdays.entries[this.selectedIndex].reminderSet && this.birthdays.entries[this.selectedIndex].giftSent) {
               KxMIDlet.mainScreen.softKeys[1] = 135;
            } else {
               KxMIDlet.mainScreen.softKeys[1] = 125;
            }
         } else {
            KxMIDlet.mainScreen.softKeys[1] = 135;
         }

         if (this.itemCount == 0) {
            KxMIDlet.mainScreen.setSoftKeys(131, -1, 130);
            return;
         }
         break;
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
         // The reply box, the last row, gets key 123; any other thread row gets 135.
         if (this.itemIndex < this.rowCount - 1) {
            KxMIDlet.mainScreen.setSoftKeys(131, 135, 130);
            return;
         }
         KxMIDlet.mainScreen.setSoftKeys(131, 123, 130);
         return;
      case 20:
         KxMIDlet.mainScreen.setSoftKeys(131, 125, 130);
         return;
      case 21:
         // Option 0 is the send row and option 1 the note box.
         if (this.optionIndex == 0) {
            KxMIDlet.mainScreen.setSoftKeys(131, 129, 130);
            return;
         }
         KxMIDlet.mainScreen.setSoftKeys(131, 123, 130);
         return;
      case 23:
         KxMIDlet.mainScreen.setSoftKeys(-1, 128, -1);
         break;
      default:
         break;
      }
   }

   /**
    * Stores a copy of the current soft keys in MainCanvas.spareKeys before a list row is opened.
    */
   private static void saveSoftKeys() {
      MainCanvas.spareKeys = null;
      MainCanvas.spareKeys = new int[3];
      MainCanvas.spareKeys[0] = KxMIDlet.mainScreen.softKeys[0];
      MainCanvas.spareKeys[1] = KxMIDlet.mainScreen.softKeys[1];
      MainCanvas.spareKeys[2] = KxMIDlet.mainScreen.softKeys[2];
   }

   /**
    * Handles one action code in the current state: 0 and 2 move the selection back and forward, 1
    * and 3 switch screens, 4 selects, 7 goes to the command bar and 8 goes back.
    */
   public final void handleKey(int action) {
      keySwitch:
      switch (action) {
      case 0:
         switch (this.state) {
         case 0:
            // The menu wraps over its six rows and the middle key stays 124.
            this.menuIndex = cycleIndex(true, this.menuCodes.length, this.menuIndex, 0, 124, 124);
            return;
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 7:
            // cycleIndex sets the middle key to 135 on the load-more row (itemTotal - 1) and to 125
            // elsewhere.
            this.selectedIndex = cycleIndex(true, this.itemCount, this.selectedIndex, this.itemTotal - 1, 135, 125);
            return;
         case 6:
            this.selectedIndex = cycleIndex(true, this.itemCount, this.selectedIndex, this.itemTotal - 1, 135, 125);
            return;
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
            // In threads the reply box, the last row, gets key 123 and every other row 135.
            this.itemIndex = cycleIndex(true, this.rowCount, this.itemIndex, this.rowCount - 1, 123, 135);
            return;
         case 20:
            // The option moves only while the gift is unsent, and a set reminder pins it to 0.
            // Example: neither done flips 0 and 1; gift sent but no reminder keeps the 1 set by
            // updateLayout.
            if (!this.birthdays.entries[this.selectedIndex].giftSent) {
               --this.optionIndex;
               if (this.optionIndex < 0) {
                  this.optionIndex = 1;
               }
            }

            if (this.birthdays.entries[this.selectedIndex].reminderSet) {
               this.optionIndex = 0;
               return;
            }
            break keySwitch;
         case 21:
            // The gift page has two options; option 1, the note box, gets key 123.
            this.optionIndex = cycleIndex(true, 2, this.optionIndex, 1, 123, 125);
            break;
         default:
            break;
         }
         return;
      case 1:
         // Leaving for screen 6 also moves the tab bar to tab 2 of group 1.
         KxMIDlet.mainScreen.changeScreen(6);
         OptionsMenu.setTab(1, 2);
         break;
      case 2:
         switch (this.state) {
         case 0:
            this.menuIndex = cycleIndex(false, this.menuCodes.length, this.menuIndex, 0, 124, 124);
            return;
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 7:
            this.selectedIndex = cycleIndex(false, this.itemCount, this.selectedIndex, this.itemTotal - 1, 135, 125);
            return;
         case 6:
            this.selectedIndex = cycleIndex(false, this.itemCount, this.selectedIndex, this.itemTotal - 1, 135, 125);
            return;
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
            this.itemIndex = cycleIndex(false, this.rowCount, this.itemIndex, this.rowCount - 1, 123, 135);
            return;
         case 20:
            if (!this.birthdays.entries[this.selectedIndex].giftSent) {
               ++this.optionIndex;
               if (this.optionIndex >= 2) {
                  this.optionIndex = 0;
               }
            }

            if (this.birthdays.entries[this.selectedIndex].reminderSet) {
               this.optionIndex = 0;
               return;
            }
            break keySwitch;
         case 21:
            this.optionIndex = cycleIndex(false, 2, this.optionIndex, 1, 123, 125);
            break;
         default:
            break;
         }
         return;
      case 3:
         // Leaving for screen 3 also moves the tab bar to tab 0 of group 1.
         KxMIDlet.mainScreen.changeScreen(3);
         OptionsMenu.setTab(1, 0);
         return;
      case 4:
         // The keys are snapshotted before any selection changes them.
         MainCanvas.savedKeys = new int[]{KxMIDlet.mainScreen.softKeys[0], KxMIDlet.mainScreen.softKeys[1], KxMIDlet.mainScreen.softKeys[2]};
         switch (this.state) {
         case 0:
            // A cached list is shown at once unless its stale flag is raised; otherwise the flag
            // is cleared and the fetch is issued, and setState is not called on that path.
            switch (this.menuCodes[this.menuIndex]) {
            case 43:
               this.selectedIndex = 0;
               if (this.inbox != null && !inboxStale) {
                  this.setState(1);
                  return;
               }
               inboxStale = false;
               KxMIDlet.actionHandler.request(7, 1, 10);
               return;
            case 44:
               this.selectedIndex = 0;
               if (this.commentList != null && !commentsStale) {
                  this.setState(2);
                  return;
               }
               commentsStale = false;
               KxMIDlet.actionHandler.request(19, 1, 10);
               return;
            case 45:
               this.selectedIndex = 0;
               if (this.commentSendList != null && !boardStale) {
                  this.setState(3);
                  return;
               }
               boardStale = false;
               KxMIDlet.actionHandler.request(23, 1, 10);
               return;
            case 46:
               this.selectedIndex = 0;
               if (this.receivedComments != null && !receivedStale) {
                  this.setState(4);
                  return;
               }
               receivedStale = false;
               KxMIDlet.actionHandler.request(11, 1, 10);
               return;
            case 47:
               this.selectedIndex = 0;
               if (this.sentComments != null && !sentStale) {
                  this.setState(5);
                  return;
               }
               sentStale = false;
               KxMIDlet.actionHandler.request(15, 1, 10);
               return;
            case 48:
               this.selectedIndex = 0;
               if (this.systemMessages != null && !systemStale) {
                  this.setState(6);
                  return;
               }
               systemStale = false;
               KxMIDlet.actionHandler.request(27, 1, 10);
               return;
            case 49:
               this.selectedIndex = 0;
               if (this.birthdays != null && !birthdayStale) {
                  this.setState(7);
                  break;
               }
               birthdayStale = false;
               KxMIDlet.actionHandler.request(29, 1, 10);
               return;
            default:
               break;
            }
            return;
         case 1:
            if (this.inbox != null && this.inbox.items != null && this.inbox.items.size() > 0) {
               // A scroll speed of 50 makes the next scroll jump instead of animating.
               OptionsMenu.scrollSpeed = 50;
               // Below 10 items itemTotal - 1 equals itemCount and cannot be selected, so only a
               // full page reaches the web page.
               if (this.selectedIndex == this.itemTotal - 1) {
                  KxMIDlet.instance.openUrl(new StringBuffer("http://wap.sns.example/msg/inbox.php?verify=").append(MainCanvas.wapVerify).toString());
                  return;
               }

               saveSoftKeys();
               // A thread not yet loaded is fetched with request 8; a loaded one opens straight
               // away.
               if (this.threadItems[this.selectedIndex] == null) {
                  KxMIDlet.actionHandler.request(8, 1, 10);
                  return;
               }

               this.setState(11);
               return;
            }
            return;
         case 2:
            if (this.commentList != null && this.commentList.items != null && this.commentList.items.size() > 0) {
               if (this.selectedIndex == this.itemTotal - 1) {
                  KxMIDlet.instance.openUrl(new StringBuffer("http://wap.sns.example/comment/uindex.php?verify=").append(MainCanvas.wapVerify).toString());
                  return;
               }

               saveSoftKeys();
               if (this.commentGroups[this.selectedIndex] == null) {
                  KxMIDlet.actionHandler.request(22, 1, 10);
                  return;
               }

               this.setState(12);
               return;
            }
            return;
         case 3:
            if (this.commentSendList != null && this.commentSendList.items != null && this.commentSendList.items.size() > 0) {
               if (this.selectedIndex == this.itemTotal - 1) {
                  KxMIDlet.instance.openUrl(new StringBuffer("http://wap.sns.example/comment/usend.php?verify=").append(MainCanvas.wapVerify).toString());
                  return;
               }

               saveSoftKeys();
               if (this.sendCommentGroups[this.selectedIndex] == null) {
                  KxMIDlet.actionHandler.request(26, 1, 10);
                  return;
               }

               this.setState(13);
               return;
            }
            return;
         case 4:
            if (this.receivedComments != null && this.receivedComments.items != null && this.receivedComments.items.size() > 0) {
               // This page tests >= where the others test ==, so any index from the load-more row
               // on opens the web page.
               if (this.selectedIndex >= this.itemTotal - 1) {
                  KxMIDlet.instance.openUrl(new StringBuffer("http://wap.sns.example/comment/index.php?verify=").append(MainCanvas.wapVerify).toString());
                  return;
               }

               saveSoftKeys();
               if (this.receivedCommentGroups[this.selectedIndex] == null) {
                  KxMIDlet.actionHandler.request(14, 1, 10);
                  return;
               }

               this.setState(14);
               return;
            }
            return;
         case 5:
            if (this.sentComments != null && this.sentComments.items != null && this.sentComments.items.size() > 0) {
               if (this.selectedIndex == this.itemTotal - 1) {
                  KxMIDlet.instance.openUrl(new StringBuffer("http://wap.sns.example/comment/send.php?verify=").append(MainCanvas.wapVerify).toString());
                  return;
               }

               saveSoftKeys();
               if (this.sentCommentGroups[this.selectedIndex] == null) {
                  KxMIDlet.actionHandler.request(18, 1, 10);
                  return;
               }

               this.setState(15);
               return;
            }
            return;
         case 6:
            // A birthday row opens its detail page unless both gift and reminder are done, in
            // which case the system messages web page opens.
            if (this.birthdays != null && this.birthdays.entries != null && this.birthdays.entries.length > 0 && this.selectedIndex < this.birthdays.entries.length) {
               saveSoftKeys();
               if (this.birthdays.entries[this.selectedIndex].giftSent && this.birthdays.entries[this.selectedIndex].reminderSet) {
                  KxMIDlet.instance.openUrl(new StringBuffer("http://wap.sns.example/msg/sys.php?verify=").append(MainCanvas.wapVerify).toString());
                  return;
               }

               this.setState(20);
               return;
            }

            // A message row or the load-more row opens the system messages web page, as long as
            // either list exists.
            if (this.birthdays != null && this.birthdays.entries != null || this.systemMessages != null && this.systemMessages.items != null) {
               KxMIDlet.instance.openUrl(new StringBuffer("http://wap.sns.example/msg/sys.php?verify=").append(MainCanvas.wapVerify).toString());
               return;
            }
            break keySwitch;
         case 11: {
            // The reply box opens a 100-character text box whose result update picks up; other
            // rows open the conversation as a web page.
            if (this.itemIndex == this.rowCount - 1) {
               KxMIDlet.instance.showTextBox(71, "", KxMIDlet.submitCommand, 100, TextField.ANY, KxMIDlet.mainScreen);
               return;
            }

            CatalogItem item = (CatalogItem) this.inbox.items.elementAt(this.selectedIndex);
            KxMIDlet.instance.openUrl(new StringBuffer("http://wap.sns.example/msg/view.php?thread_mid=")
                  .append(item.threadId).append("&pos=0&verify=").append(MainCanvas.wapVerify).toString());
            return;
         }
         case 12: {
            if (this.itemIndex == this.rowCount - 1) {
               KxMIDlet.instance.showTextBox(71, "", KxMIDlet.submitCommand, 100, TextField.ANY, KxMIDlet.mainScreen);
               return;
            }

            this.commentList.items.elementAt(this.selectedIndex);
            KxMIDlet.instance.openUrl(new StringBuffer("http://wap.sns.example/comment/uindex.php?verify=").append(MainCanvas.wapVerify).toString());
            return;
         }
         case 13:
            if (this.itemIndex == this.rowCount - 1) {
               KxMIDlet.instance.showTextBox(71, "", KxMIDlet.submitCommand, 100, TextField.ANY, KxMIDlet.mainScreen);
               return;
            }

            KxMIDlet.instance.openUrl(new StringBuffer("http://wap.sns.example/comment/usend.php?verify=").append(MainCanvas.wapVerify).toString());
            return;
         case 14:
            if (this.itemIndex == this.rowCount - 1) {
               KxMIDlet.instance.showTextBox(71, "", KxMIDlet.submitCommand, 100, TextField.ANY, KxMIDlet.mainScreen);
               return;
            }

            KxMIDlet.instance.openUrl(new StringBuffer("http://wap.sns.example/comment/index.php?verify=").append(MainCanvas.wapVerify).toString());
            return;
         case 15:
            if (this.itemIndex == this.rowCount - 1) {
               KxMIDlet.instance.showTextBox(71, "", KxMIDlet.submitCommand, 100, TextField.ANY, KxMIDlet.mainScreen);
               return;
            }

            KxMIDlet.instance.openUrl(new StringBuffer("http://wap.sns.example/comment/send.php?verify=").append(MainCanvas.wapVerify).toString());
            return;
         case 20:
            // Option 0 goes to the gift page and marks the dialog to draw that page behind it.
            if (this.optionIndex == 0) {
               giftChosen = true;
               this.setState(21);
               return;
            }

            // Option 1 adds a calendar event; on success the entry is marked and its reminder text
            // shown, otherwise label 63 is shown.
            if (this.optionIndex == 1) {
               giftChosen = false;
               if (KxMIDlet.instance.addCalendarEvent(this.birthdays.entries[this.selectedIndex].calendarDate, this.birthdays.entries[this.selectedIndex].eventTitle, true)) {
                  this.birthdays.entries[this.selectedIndex].reminderSet = true;
                  KxMIDlet.mainScreen.showMessageDialog(this.birthdays.entries[this.selectedIndex].reminderText);
                  return;
               }

               KxMIDlet.mainScreen.showMessageDialog(MainCanvas.strings[63]);
               return;
            }
            break keySwitch;
         case 21:
            // Option 1 edits the note, pre-filled with the current giftMessage; update stores the
            // result.
            if (this.optionIndex == 1) {
               KxMIDlet.instance.showTextBox(53, giftMessage, KxMIDlet.submitCommand, 100, TextField.ANY, KxMIDlet.mainScreen);
               return;
            }

            // Option 0 issues request 31 for the selected birthday.
            if (this.optionIndex == 0) {
               // The statics are set before request 31 is issued.
               friendId = this.birthdays.entries[this.selectedIndex].friendId;
               sysMessageId = this.birthdays.entries[this.selectedIndex].sysMessageId;
               KxMIDlet.actionHandler.request(31, 2, 100);
               return;
            }
            break keySwitch;
         case 23:
            // Closing the dialog returns to the system page when both actions are done, and to the
            // detail page otherwise.
            if (this.birthdays.entries[this.selectedIndex].giftSent && this.birthdays.entries[this.selectedIndex].reminderSet) {
               this.setState(6);
               break;
            }

            this.setState(20);
            return;
         default:
            break;
         }
         return;
      case 7:
         // The dialog page ignores the command bar.
         if (this.state == 23) {
            return;
         }

         this.commandBar.moveSelection(action);
         return;
      case 8:
         switch (this.state) {
         case 0:
            // Back from the menu clears the current displayable.
            KxMIDlet.instance.display.setCurrent(null);
            return;
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
            this.setState(0);
            return;
         case 11:
            // Back from a thread jumps to its list with scroll speed 50.
            OptionsMenu.scrollSpeed = 50;
            this.setState(1);
            return;
         case 12:
            OptionsMenu.scrollSpeed = 50;
            this.setState(2);
            return;
         case 13:
            OptionsMenu.scrollSpeed = 50;
            this.setState(3);
            return;
         case 14:
            OptionsMenu.scrollSpeed = 50;
            this.setState(4);
            return;
         case 15:
            OptionsMenu.scrollSpeed = 50;
            this.setState(5);
            return;
         case 20:
            OptionsMenu.scrollSpeed = 50;
            this.setState(6);
            return;
         case 21:
            OptionsMenu.scrollSpeed = 50;
            this.setState(20);
            return;
         default:
            return;
         }
      default:
         break;
      }
   }

   /**
    * Draws the six category rows, 37 pixels each from y 40, with icon, label, unread badge and
    * dividers.
    */
   private void paintMenu(Graphics graphics) {
      graphics.setFont(Theme.boldFont);
      // Offset that centres the bold text vertically in a 37-pixel row.
      int textOffset = (37 - Theme.boldFont.getHeight()) / 2;

      for (int index = 0; index < this.menuCodes.length; ++index) {
         if (index == this.menuIndex) {
            OptionsMenu.paintBar(graphics, 0, 40 + 37 * index, 37);
         }

         if (index < this.listIconCount && this.listIcons[index] != null) {
            // Anchor 6 is VCENTER | LEFT, so the icon is centred on the row's middle line at x 15.
            graphics.drawImage(this.listIcons[index], 15, 40 + 37 * index + 18, 6);
         }

         if (index == this.menuIndex) {
            graphics.setColor(0);
         } else {
            graphics.setColor(Theme.textColor);
         }

         graphics.drawString(MainCanvas.strings[this.menuCodes[index]], 56, 40 + 37 * index + textOffset, 0);
         // A zero count is drawn dim and any other count in the error colour.
         if (unreadCounts[index] == 0) {
            MiscUtil.applyColor(graphics, Theme.dimColor);
         } else {
            MiscUtil.applyColor(graphics, Theme.errorColor);
         }

         // Anchor 24 is TOP | RIGHT, so the count ends 20 pixels from the right edge.
         graphics.drawString(new StringBuffer().append(unreadCounts[index]).append(MainCanvas.strings[64]).toString(), MainCanvas.screenWidth - 20,
               40 + 37 * index + textOffset, 24);
         // No divider under the last row.
         if (index < this.menuCodes.length - 1) {
            MiscUtil.drawDivider(graphics, 40 + 37 * index + 37);
         }
      }

      graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
   }

   /**
    * Draws page 6: birthday rows first with indexes 0 to b - 1, then system messages from index b,
    * then the load-more row when shown.
    */
   private void paintSystemList(Graphics graphics) {
      int top;
      int y = top = OptionsMenu.contentTop;
      int birthdayCount = 0;
      int messageCount = 0;
      if (this.birthdays != null && this.birthdays.entries != null && this.birthdays.entries.length > 0) {
         birthdayCount = this.birthdays.entries.length;
      }

      if (this.systemMessages != null && this.systemMessages.items.size() > 0) {
         messageCount = this.systemMessages.items.size();
      }

      if (birthdayCount > 0) {
         for (int index = 0; index < birthdayCount; ++index) {
            y = this.paintBirthdayItem(graphics, y, index, index == this.selectedIndex, true);
         }
      }

      if (messageCount > 0) {
         for (int index = 0; index < messageCount; ++index) {
            // A message's row index is offset by the number of birthday rows.
            y = this.paintSystemItem(graphics, y, index, index + birthdayCount == this.selectedIndex, true);
         }
      }

      // The load-more row is drawn only when itemTotal == itemCount, that is with 10 or more rows.
      if (this.itemTotal == this.itemCount) {
         // The load-more row is selected at index itemCount - 1.
         y = this.paintLoadMore(graphics, 8, y, this.selectedIndex == this.itemCount - 1);
      }

      // The first pass only measures. contentTop changes made here show from the next frame,
      // because the drawing pass below starts from top, which was read before. The measuring pass
      // also refreshes selectedHeight, which the highlight in the drawing pass uses.
      this.adjustScroll(y);
      int drawY = top;
      if (birthdayCount > 0) {
         for (int index = 0; index < birthdayCount; ++index) {
            drawY = this.paintBirthdayItem(graphics, drawY, index, index == this.selectedIndex, false);
            MiscUtil.drawDivider(graphics, drawY);
         }
      }

      if (messageCount > 0) {
         for (int index = 0; index < messageCount; ++index) {
            drawY = this.paintSystemItem(graphics, drawY, index, index + birthdayCount == this.selectedIndex, false);
            MiscUtil.drawDivider(graphics, drawY);
         }
      }

      if (this.itemTotal == this.itemCount) {
         drawY = this.paintLoadMore(graphics, 8, drawY, this.selectedIndex == this.itemCount - 1);
      }

      // The scroll bar uses the bottom of the drawing pass.
      paintScrollIndicator(graphics, drawY);
   }

   /**
    * Draws page 7 in two passes like paintSystemList; the load-more row is always present, at
    * index itemCount - 1.
    */
   private void paintBirthdayList(Graphics graphics) {
      int top;
      int y = top = OptionsMenu.contentTop;
      // itemCount - 1 is the number of birthdays, so nothing but the load-more row is drawn when
      // there are none.
      if (this.itemCount > 1) {
         for (int index = 0; index < this.itemCount - 1; ++index) {
            y = this.paintBirthdayItem(graphics, y, index, index == this.selectedIndex, true);
         }
      }

      this.adjustScroll(this.paintLoadMore(graphics, 8, y, this.selectedIndex == this.itemCount - 1));
      int drawY = top;

      for (int index = 0; index < this.itemCount - 1; ++index) {
         drawY = this.paintBirthdayItem(graphics, drawY, index, index == this.selectedIndex, false);
         MiscUtil.drawDivider(graphics, drawY);
      }

      paintScrollIndicator(graphics, this.paintLoadMore(graphics, 8, drawY, this.selectedIndex == this.itemCount - 1));
   }

   /**
    * Draws the birthday detail page: avatar frame, name and caption, days left, then the gift and
    * reminder options with the cursor bar.
    */
   private void paintBirthdayDetail(Graphics graphics) {
      Font font = Theme.defaultFont;
      // The face frame is centred horizontally; the large avatar sits 3 pixels inside it.
      int avatarX = (MainCanvas.screenWidth - MainCanvas.faceImage.getWidth()) / 2;
      graphics.drawImage(MainCanvas.faceImage, avatarX, 40, 0);
      if (this.birthdays.entries[this.selectedIndex].largeAvatar != null) {
         graphics.drawImage(this.birthdays.entries[this.selectedIndex].largeAvatar, avatarX + 3, 42, 0);
      }

      int y = 40 + (MainCanvas.faceImage.getHeight() + 10);
      graphics.setFont(Theme.defaultFont);
      graphics.setColor(Theme.highlightColor);
      int captionWidth = 0;
      if (this.birthdays.entries[this.selectedIndex].captionLines != null && this.birthdays.entries[this.selectedIndex].captionLines.length > 0) {
         captionWidth = font.stringWidth(this.birthdays.entries[this.selectedIndex].captionLines[0]);
      }

      int nameWidth = font.stringWidth(this.birthdays.entries[this.selectedIndex].friendName);
      // Centres the name plus the first caption line, which is drawn right after the name; later
      // lines start at the same x.
      int textX = MainCanvas.screenWidth - captionWidth - nameWidth >> 1;
      int nextY;
      // On the day itself a fixed three-part sentence replaces the caption, with the name in the
      // highlight colour.
      if (this.birthdays.entries[this.selectedIndex].daysLeft == 0) {
         graphics.setColor(0);
         String prefix = "\u4eca\u5929\u662f";
         String suffix = "\u7684\u751f\u65e5\u3002";
         int lineX = (MainCanvas.screenWidth - font.stringWidth(prefix) - font.stringWidth(suffix) - font.stringWidth(this.birthdays.entries[this.selectedIndex].friendName)) / 2;
         graphics.drawString(prefix, lineX, y, 0);
         int prefixWidth = font.stringWidth(prefix);
         graphics.setColor(Theme.highlightColor);
         graphics.drawString(this.birthdays.entries[this.selectedIndex].friendName, lineX + prefixWidth, y, 0);
         graphics.setColor(0);
         graphics.drawString(suffix, lineX + prefixWidth + font.stringWidth(this.birthdays.entries[this.selectedIndex].friendName), y, 0);
         nextY = y + Theme.defaultFontHeight;
         nextY += 4;
      } else {
         graphics.drawString(this.birthdays.entries[this.selectedIndex].friendName, textX, y, 0);
         graphics.setColor(0);
         if (this.birthdays.entries[this.selectedIndex].captionLines != null && this.birthdays.entries[this.selectedIndex].captionLines.length > 0) {
            for (int line = 0; line < this.birthdays.entries[this.selectedIndex].captionLines.length; ++line) {
               if (line > 0) {
                  nameWidth = 0;
               }

               graphics.drawString(this.birthdays.entries[this.selectedIndex].captionLines[line], textX + nameWidth, y + Theme.defaultFontHeight * line, 0);
            }
         }

         // captionLines must be non-null here, as buildBirthdays always sets it.
         nextY = y + Theme.defaultFontHeight * this.birthdays.entries[this.selectedIndex].captionLines.length;
         nextY += 4;
      }

      // The day count is drawn only for a future birthday; anchor 36 is BOTTOM | LEFT.
      if (this.birthdays.entries[this.selectedIndex].daysLeft > 0) {
         graphics.setFont(Theme.labelFont);
         graphics.setColor(Theme.highlightColor);
         graphics.drawString(new StringBuffer().append(this.birthdays.entries[this.selectedIndex].daysLeft).toString(), avatarX, nextY + 32 + 3, 36);
         graphics.setFont(Theme.defaultFont);
         graphics.setColor(0);
         graphics.drawString("\u5929", avatarX + 30, nextY + 32, 36);
      }

      // Options start 66 pixels below the caption and are 35 pixels tall; the bar marks
      // optionIndex.
      int optionsY = nextY + 32;
      optionsY += 4;
      optionsY += 30;
      OptionsMenu.paintBar(graphics, 0, optionsY + this.optionIndex * 35, 35);
      graphics.setFont(Theme.boldFont);
      int labelOffset = (35 - Theme.boldFontHeight) / 2;
      graphics.drawImage(MainCanvas.cake0Image, 20, optionsY + 17, 6);
      // Label ids switch between the done and not-done wording for each option.
      if (this.birthdays.entries[this.selectedIndex].giftSent) {
         graphics.setColor(Theme.textColor);
         MiscUtil.drawLabel(graphics, 56, 60, optionsY + labelOffset, 0);
      } else {
         graphics.setColor(Theme.highlightColor);
         MiscUtil.drawLabel(graphics, 51, 60, optionsY + labelOffset, 0);
      }

      int secondY = optionsY + 35;
      MiscUtil.drawDivider(graphics, secondY);
      graphics.drawImage(MainCanvas.calendarImage, 20, secondY + 17, 6);
      if (this.birthdays.entries[this.selectedIndex].reminderSet) {
         graphics.setColor(Theme.textColor);
         MiscUtil.drawLabel(graphics, 58, 60, secondY + labelOffset, 0);
      } else {
         graphics.setColor(Theme.highlightColor);
         MiscUtil.drawLabel(graphics, 57, 60, secondY + labelOffset, 0);
      }

      MiscUtil.drawDivider(graphics, secondY + 35);
   }

   /**
    * Draws the gift page: a card area that is highlighted as option 0, and a note box at the
    * bottom that is option 1.
    */
   private void paintBirthdayConfirm(Graphics graphics) {
      if (this.optionIndex == 0) {
         OptionsMenu.paintBar(graphics, 0, 55, 145);
      }

      MiscUtil.drawDivider(graphics, 55);
      MiscUtil.drawDivider(graphics, 200);
      graphics.drawImage(MainCanvas.cake1Image, MainCanvas.screenWidth >> 1, 80, 17);
      graphics.setColor(Theme.highlightColor);
      graphics.setFont(Theme.defaultFont);
      graphics.drawString(new StringBuffer("\u4e3a").append(this.birthdays.entries[this.selectedIndex].friendName).append(MainCanvas.strings[52]).toString(),
            MainCanvas.screenWidth >> 1, 160, 17);
      if (this.optionIndex == 1) {
         // The note box uses the active image while it is option 1.
         graphics.drawImage(MainCanvas.textInput1Image, 8, MainCanvas.screenHeight - OptionsMenu.subBarHeight, 36);
      } else {
         graphics.drawImage(MainCanvas.textInput0Image, 8, MainCanvas.screenHeight - OptionsMenu.subBarHeight, 36);
      }

      if (this.optionIndex == 1) {
         graphics.setColor(0);
      } else {
         graphics.setColor(Theme.textColor);
      }

      graphics.setFont(Theme.defaultFont);
      MiscUtil.drawLabel(graphics, 53, 10, MainCanvas.screenHeight - OptionsMenu.subBarHeight - 5, 36);
      String shown = giftMessage;
      // Notes longer than eight characters are cut to eight and followed by three dots.
      if (giftMessage.length() > 8) {
         shown = new StringBuffer(String.valueOf(giftMessage.substring(0, 8))).append("...").toString();
      }

      if (this.optionIndex == 1) {
         graphics.drawString(shown, 54, MainCanvas.screenHeight - OptionsMenu.subBarHeight - 5, 36);
         Theme.defaultFont.stringWidth(shown);
         return;
      }

      // With option 0 selected and no note, placeholder label 54 is drawn in place of the note.
      if (giftMessage.equals("")) {
         MiscUtil.drawLabel(graphics, 54, 52, MainCanvas.screenHeight - OptionsMenu.subBarHeight - 5, 36);
         return;
      }

      graphics.drawString(shown, 54, MainCanvas.screenHeight - OptionsMenu.subBarHeight - 5, 36);
   }

   /**
    * Draws the dialog over whichever page giftChosen names, under a shaded strip.
    */
   private void paintBirthdayDialog(Graphics graphics) {
      if (giftChosen) {
         this.paintBirthdayConfirm(graphics);
      } else {
         this.paintBirthdayDetail(graphics);
      }

      // Six 40-pixel shade tiles cover 240 pixels of width below the top bar.
      for (int index = 0; index < 6; ++index) {
         graphics.drawImage(MainCanvas.shadowImage, 0 + index * 40, OptionsMenu.topBarHeight, 0);
      }

      graphics.drawImage(MainCanvas.loginErrorDialogImage, 21, 107, 0);
      graphics.drawImage(MainCanvas.logoSmallImage, 12, 118, 0);
      graphics.setColor(Theme.highlightColor);
      graphics.setFont(Theme.defaultFont);
      // The dialog label is centred horizontally at y 147.
      MiscUtil.drawLabel(graphics, dialogLabel, MainCanvas.screenWidth >> 1, 147, 17);
   }

   /**
    * Page 2 painter using the same two-pass scheme as paintSystemList; nothing is drawn for an
    * empty list.
    */
   private void paintMessageList(Graphics graphics) {
      if (this.commentList != null && this.commentList.items != null && this.commentList.items.size() > 0) {
         int top;
         int y = top = OptionsMenu.contentTop;
         int size;
         if ((size = this.commentList.items.size()) > 0) {
            for (int index = 0; index < size; ++index) {
               y = this.paintFriendItem(graphics, y, index, index == this.selectedIndex, true);
            }
         }

         if (this.itemTotal == this.itemCount) {
            y = this.paintLoadMore(graphics, 8, y, this.selectedIndex == this.itemCount - 1);
         }

         this.adjustScroll(y);
         int drawY = top;

         for (int index = 0; index < size; ++index) {
            drawY = this.paintFriendItem(graphics, drawY, index, index == this.selectedIndex, false);
            MiscUtil.drawDivider(graphics, drawY);
         }

         if (this.itemTotal == this.itemCount) {
            drawY = this.paintLoadMore(graphics, 8, drawY, this.selectedIndex == this.itemCount - 1);
         }

         paintScrollIndicator(graphics, drawY);
      }
   }

   /**
    * Page 3 painter with the same two-pass scheme; its load-more label sits at x 12.
    */
   private void paintBoardList(Graphics graphics) {
      if (this.commentSendList != null && this.commentSendList.items != null && this.commentSendList.items.size() > 0) {
         int top;
         int y = top = OptionsMenu.contentTop;
         int size;
         if ((size = this.commentSendList.items.size()) > 0) {
            for (int index = 0; index < size; ++index) {
               y = this.paintBoardItem(graphics, y, index, index == this.selectedIndex, true);
            }
         }

         if (this.itemTotal == this.itemCount) {
            y = this.paintLoadMore(graphics, 12, y, this.selectedIndex == this.itemCount - 1);
         }

         this.adjustScroll(y);
         int drawY = top;

         for (int index = 0; index < size; ++index) {
            drawY = this.paintBoardItem(graphics, drawY, index, index == this.selectedIndex, false);
            MiscUtil.drawDivider(graphics, drawY);
         }

         if (this.itemTotal == this.itemCount) {
            drawY = this.paintLoadMore(graphics, 12, drawY, this.selectedIndex == this.itemCount - 1);
         }

         paintScrollIndicator(graphics, drawY);
      }
   }

   /**
    * Page 4 painter with the same two-pass scheme, drawing entries in list form.
    */
   private void paintReceivedList(Graphics graphics) {
      if (this.receivedComments != null && this.receivedComments.items != null && this.receivedComments.items.size() > 0) {
         int top;
         int y = top = OptionsMenu.contentTop;
         int size;
         if ((size = this.receivedComments.items.size()) > 0) {
            for (int index = 0; index < size; ++index) {
               y = this.paintReceivedItem(graphics, y, index, index == this.selectedIndex, true, false);
            }
         }

         if (this.itemTotal == this.itemCount) {
            y = this.paintLoadMore(graphics, 12, y, this.selectedIndex == this.itemCount - 1);
         }

         this.adjustScroll(y);
         int drawY = top;

         for (int index = 0; index < size; ++index) {
            drawY = this.paintReceivedItem(graphics, drawY, index, index == this.selectedIndex, false, false);
            MiscUtil.drawDivider(graphics, drawY);
         }

         if (this.itemTotal == this.itemCount) {
            drawY = this.paintLoadMore(graphics, 12, drawY, this.selectedIndex == this.itemCount - 1);
         }

         paintScrollIndicator(graphics, drawY);
      }
   }

   /**
    * Page 5 painter with the same two-pass scheme, drawing entries in list form.
    */
   private void paintSentList(Graphics graphics) {
      if (this.sentComments != null && this.sentComments.items != null && this.sentComments.items.size() > 0) {
         int top;
         int y = top = OptionsMenu.contentTop;
         int size;
         if ((size = this.sentComments.items.size()) > 0) {
            for (int index = 0; index < size; ++index) {
               y = this.paintSentItem(graphics, y, index, index == this.selectedIndex, true, false);
            }
         }

         if (this.itemTotal == this.itemCount) {
            y = this.paintLoadMore(graphics, 12, y, this.selectedIndex == this.itemCount - 1);
         }

         this.adjustScroll(y);
         int drawY = top;

         for (int index = 0; index < size; ++index) {
            drawY = this.paintSentItem(graphics, drawY, index, index == this.selectedIndex, false, false);
            MiscUtil.drawDivider(graphics, drawY);
         }

         if (this.itemTotal == this.itemCount) {
            drawY = this.paintLoadMore(graphics, 12, drawY, this.selectedIndex == this.itemCount - 1);
         }

         paintScrollIndicator(graphics, drawY);
      }
   }

   /**
    * Draws page 12: every stored item, head included, is a row at its own index, then the
    * load-more row at rowCount - 2 when shown and the reply box at rowCount - 1.
    */
   private void paintMessageThread(Graphics graphics) {
      int top;
      int y = top = OptionsMenu.contentTop;
      int size;
      if ((size = this.commentGroups[this.selectedIndex].items.size()) > 0) {
         for (int index = 0; index < size; ++index) {
            y = this.paintMessageReply(graphics, 48, y, index, false, index == this.itemIndex, true);
         }
      }

      if (this.rowCount == this.rowTotal) {
         y = this.paintLoadMore(graphics, 12, y, this.itemIndex == this.rowCount - 2);
      }

      // The reply box's bottom, not the last item's, is what the scroller keeps in view.
      this.adjustScroll(this.paintBottomBar(graphics, y, this.itemIndex == this.rowCount - 1));
      int drawY = top;

      for (int index = 0; index < size; ++index) {
         drawY = this.paintMessageReply(graphics, 48, drawY, index, false, index == this.itemIndex, false);
      }

      if (this.rowCount == this.rowTotal) {
         drawY = this.paintLoadMore(graphics, 12, drawY, this.itemIndex == this.rowCount - 2);
      }

      paintScrollIndicator(graphics, this.paintBottomBar(graphics, drawY, this.itemIndex == this.rowCount - 1));
   }

   /**
    * Draws page 13 with the same row layout and two passes as paintMessageThread.
    */
   private void paintBoardThread(Graphics graphics) {
      int top;
      int y = top = OptionsMenu.contentTop;
      int size;
      if ((size = this.sendCommentGroups[this.selectedIndex].items.size()) > 0) {
         for (int index = 0; index < size; ++index) {
            y = this.paintBoardReply(graphics, 48, y, index, false, index == this.itemIndex, true);
         }
      }

      if (this.rowCount == this.rowTotal) {
         y = this.paintLoadMore(graphics, 12, y, this.itemIndex == this.rowCount - 2);
      }

      this.adjustScroll(this.paintBottomBar(graphics, y, this.itemIndex == this.rowCount - 1));
      int drawY = top;

      for (int index = 0; index < size; ++index) {
         drawY = this.paintBoardReply(graphics, 48, drawY, index, false, index == this.itemIndex, false);
      }

      if (this.rowCount == this.rowTotal) {
         drawY = this.paintLoadMore(graphics, 12, drawY, this.itemIndex == this.rowCount - 2);
      }

      paintScrollIndicator(graphics, this.paintBottomBar(graphics, drawY, this.itemIndex == this.rowCount - 1));
   }

   /**
    * Draws page 15 in one pass: the list entry as head row 0, stored replies as rows 1 on, then
    * the load-more row and the reply box.
    */
   private void paintSentThread(Graphics graphics) {
      int y = this.paintSentItem(graphics, OptionsMenu.contentTop, this.selectedIndex, this.itemIndex == 0, false, true);
      int size = this.sentCommentGroups[this.selectedIndex].items.size();

      for (int index = 0; index < size; ++index) {
         // A reply at group index i is row i + 1, hence itemIndex - 1.
         y = this.paintSentReply(graphics, 12, y, index, false, index == this.itemIndex - 1, false);
      }

      if (this.rowCount == this.rowTotal) {
         y = this.paintLoadMoreRow(graphics, 12, y, this.itemIndex == this.rowCount - 2);
      }

      int bottom = this.paintBottomBar(graphics, y, this.itemIndex == this.rowCount - 1);
      // Scrolling is worked out after drawing, so any change shows from the next frame.
      this.adjustScroll(bottom);
      paintScrollIndicator(graphics, bottom);
   }

   /**
    * Draws page 14 in one pass, laid out like paintSentThread, with dividers between replies.
    */
   private void paintReceivedThread(Graphics graphics) {
      int y = this.paintReceivedItem(graphics, OptionsMenu.contentTop, this.selectedIndex, this.itemIndex == 0, false, true);
      int size = this.receivedCommentGroups[this.selectedIndex].items.size();

      for (int index = 0; index < size; ++index) {
         y = this.paintReceivedReply(graphics, 12, y, index, false, index == this.itemIndex - 1, false);
         MiscUtil.drawDivider(graphics, y);
      }

      if (this.rowCount == this.rowTotal) {
         y = this.paintLoadMoreRow(graphics, 12, y, this.itemIndex == this.rowCount - 2);
      }

      int bottom = this.paintBottomBar(graphics, y, this.itemIndex == this.rowCount - 1);
      this.adjustScroll(bottom);
      paintScrollIndicator(graphics, bottom);
   }

   /**
    * Draws the inbox thread in one pass: posts at their own indexes, then the load-more row and
    * the reply box with its arrow.
    */
   private void paintInboxThread(Graphics graphics) {
      int y = OptionsMenu.contentTop;
      int size;
      if ((size = this.threadItems[this.selectedIndex].items.size()) > 0) {
         for (int index = 0; index < size; ++index) {
            y = this.paintThreadItem(graphics, y, index, index == this.itemIndex, false);
         }
      }

      if (this.rowCount == this.rowTotal) {
         y = this.paintLoadMoreRow(graphics, 12, y, this.itemIndex == this.rowCount - 2);
      }

      int bottom = this.paintBottomBar(graphics, y, this.itemIndex == this.rowCount - 1, true);
      this.adjustScroll(bottom);
      paintScrollIndicator(graphics, bottom);
   }

   /**
    * Draws page 1 in a single pass, with the drawing pass's bottom also feeding the scroller.
    */
   private void paintInbox(Graphics graphics) {
      if (this.inbox != null && this.inbox.items != null && this.inbox.items.size() > 0) {
         int y = OptionsMenu.contentTop;
         int size;
         if ((size = this.inbox.items.size()) > 0) {
            for (int index = 0; index < size; ++index) {
               y = this.paintInboxItem(graphics, y, index, index == this.selectedIndex, false);
               MiscUtil.drawDivider(graphics, y);
            }
         }

         if (this.itemTotal == this.itemCount) {
            y = this.paintLoadMore(graphics, 12, y, this.selectedIndex == this.itemCount - 1);
         }

         this.adjustScroll(y);
         paintScrollIndicator(graphics, y);
      }
   }

   // Scrolls the list so that the selected row moves toward the middle of the view.
   private boolean adjustScroll(int contentBottom) {
      int viewBottom = MainCanvas.screenHeight - OptionsMenu.subBarHeight;
      // viewTop is the resting top of the content (the header height) and contentTop is its
      // current top, never above that. At rest, with content that fits, nothing moves and false is
      // returned.
      if (OptionsMenu.contentTop >= OptionsMenu.viewTop && contentBottom <= viewBottom) {
         return false;
      }

      // The target for selectedY is the top at which the selected row would sit centred on the
      // screen.
      int center = (MainCanvas.screenHeight - this.selectedHeight) / 2;
      // Content ends above the view bottom while scrolled: move down by the gap, but not past
      // viewTop. Example: contentTop 30, viewTop 40, gap 25 moves down by 10.
      if (contentBottom < viewBottom) {
         int gap = viewBottom - contentBottom;
         int room = OptionsMenu.viewTop - OptionsMenu.contentTop;
         OptionsMenu.contentTop += Math.min(gap, room);
      } else if (this.selectedY > center && contentBottom > viewBottom) {
         int overflow = contentBottom - viewBottom;
         int distance = this.selectedY - center;
         // This animates the scroll. While scrollSpeed is below 50, a frame moves by at most the
         // value it had on entry, and it grows by 10 each frame. Starting from 20, the moves are
         // at most 20, then 30, then the whole remaining step once it reaches 50. At 50 or more
         // the step is taken at once, which is why callers set 50 before a jump.
         int speed = OptionsMenu.scrollSpeed;
         if (OptionsMenu.scrollSpeed < 50) {
            OptionsMenu.scrollSpeed += 10;
         }

         int step = Math.min(overflow, distance);
         if (OptionsMenu.scrollSpeed >= 50) {
            OptionsMenu.contentTop -= step;
         } else {
            OptionsMenu.contentTop -= Math.min(step, speed);
         }
      } else if (this.selectedY < center && OptionsMenu.contentTop < OptionsMenu.viewTop) {
         int room = OptionsMenu.viewTop - OptionsMenu.contentTop;
         int distance = center - this.selectedY;
         int speed = OptionsMenu.scrollSpeed;
         if (OptionsMenu.scrollSpeed < 50) {
            OptionsMenu.scrollSpeed += 10;
         }

         int step = Math.min(room, distance);
         if (OptionsMenu.scrollSpeed >= 50) {
            OptionsMenu.contentTop += step;
         } else {
            OptionsMenu.contentTop += Math.min(step, speed);
         }
      } else {
         // When the selection is centred or nothing can move, scrollSpeed is re-armed so the next
         // scroll animates from 20 again.
         OptionsMenu.scrollSpeed = 20;
      }

      return true;
   }

   /**
    * Draws one inbox thread post and returns the y below it; with measureOnly it lays out without
    * drawing. The group header goes above post 0.
    */
   private int paintThreadItem(Graphics graphics, int y, int index, boolean selected, boolean measureOnly) {
      Font nameFont = Theme.defaultFont;
      Font timeFont = Theme.defaultFont;
      int height = nameFont.getHeight();
      int top = y;
      PostItem post = (PostItem) this.threadItems[this.selectedIndex].items.elementAt(index);
      // The header is placed before the first post and is not part of the selected area, since top
      // moves below it.
      if (index == 0 && this.threadItems[this.selectedIndex].members.length > 1 && this.threadItems[this.selectedIndex].header != null) {
         int headerY = y + 4;
         // Rows whose top lies outside -45 to 300 are measured but not drawn; every row painter
         // uses this window.
         if (!measureOnly && headerY >= -45 && headerY <= 300) {
            graphics.setFont(nameFont);
            this.threadItems[this.selectedIndex].header.color = Theme.linkColor;
            this.threadItems[this.selectedIndex].header.setPosition(7, headerY);
            this.threadItems[this.selectedIndex].header.paint(graphics);
         }

         top = y = headerY + this.threadItems[this.selectedIndex].header.contentSize;
      }

      // The user's own posts get the other button style; the height is the post's height from the
      // previous pass.
      if (post.senderId.equals(KxMIDlet.apiClient.uid)) {
         OptionsMenu.paintButton(graphics, 0, y, post.height, selected, true);
      } else {
         OptionsMenu.paintButton(graphics, 0, y, post.height, selected, false);
      }

      int rowY = y + 4;
      if (!measureOnly && rowY >= -45 && rowY <= 300) {
         graphics.drawImage(MainCanvas.face25SmallImage, 9, rowY, 0);
         if (post.avatar != null) {
            graphics.drawImage(post.avatar, 12, rowY + 3, 0);
         } else {
            graphics.drawImage(MainCanvas.face25Image, 12, rowY + 3, 0);
         }

         MiscUtil.applyColor(graphics, Theme.backColor);
         graphics.setFont(nameFont);
         graphics.drawString(post.senderName, 48, rowY, 0);
         graphics.setFont(timeFont);
         graphics.setColor(Theme.grayColor);
         graphics.drawString(post.time, MainCanvas.screenWidth - 18, rowY + nameFont.getHeight() - timeFont.getHeight(), 24);
      }

      int textY = rowY + (height + 4);
      if (!measureOnly && textY >= -45 && textY <= 300) {
         post.textPanel.color = Theme.textColor;
         if (selected) {
            post.textPanel.color = 0;
         }

         post.textPanel.setPosition(48, textY);
         post.textPanel.paint(graphics);
      }

      // The post ends 4 pixels under its text plus an 18-pixel gap.
      int endY = textY + post.textPanel.contentSize + 4;
      endY += 18;
      if (selected) {
         this.selectedY = top;
         this.selectedHeight = endY - top;
      }

      // Stored so the next pass can size this post's button background.
      post.height = endY - top;
      return endY;
   }

   /**
    * Same row as paintLoadMore, under the name the thread painters use.
    */
   private int paintLoadMoreRow(Graphics graphics, int x, int y, boolean selected) {
      return this.paintLoadMore(graphics, x, y, selected);
   }

   /**
    * Bottom reply box without the arrow.
    */
   private int paintBottomBar(Graphics graphics, int y, boolean selected) {
      return this.paintBottomBar(graphics, y, selected, false);
   }

   /**
    * Draws the reply box under the rows and returns the content bottom. When the rows end high,
    * the box is pinned to the bottom of the view.
    */
   private int paintBottomBar(Graphics graphics, int y, boolean selected, boolean showArrow) {
      graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      int shift = 0;
      int minY = MainCanvas.screenHeight - OptionsMenu.subBarHeight - MainCanvas.textInput0Image.getHeight();
      // shift undoes the pinning in the return value so the scroller sees the real content height.
      // Example: minY 250 and y 200 give shift 50; the box is drawn at 250, and the return is 200
      // + 8 + box height.
      if (y < minY) {
         shift = minY - y;
         y = minY;
      }

      int boxHeight = MainCanvas.textInput0Image.getHeight();
      if (selected) {
         graphics.drawImage(MainCanvas.textInput1Image, 6, y + 4, 20);
      } else {
         graphics.drawImage(MainCanvas.textInput0Image, 6, y + 4, 20);
      }

      if (showArrow) {
         graphics.drawImage(MainCanvas.inputArrow, 208, y + 4 + 10, 20);
      }

      // A selected box sets selectedY and a height of the box plus 4 pixels above and below.
      if (selected) {
         this.selectedY = y;
         this.selectedHeight = 4 + boxHeight + 4;
      } else {
         graphics.setColor(Theme.textColor);
      }

      int labelY = y + 4;
      graphics.setFont(Theme.defaultFont);
      MiscUtil.drawLabel(graphics, 134, 12, labelY + 7, 0);
      return labelY + (boxHeight + 4) - shift;
   }

   /**
    * Draws one birthday row and returns the y below it. A selected row grows with an action area
    * listing the gift and reminder state.
    */
   private int paintBirthdayItem(Graphics graphics, int y, int index, boolean selected, boolean measureOnly) {
      Font titleFont = Theme.titleFont;
      Font font = Theme.defaultFont;
      int height = titleFont.getHeight();
      int top = y;
      if (selected && !measureOnly && y >= -45 && y <= 300) {
         // The bar uses the height measured in the previous pass.
         OptionsMenu.paintCenteredBar(graphics, 0, y, this.selectedHeight);
      }

      int rowY = y + 4;
      if (!measureOnly && rowY >= -45 && rowY <= 300) {
         if (!measureOnly && rowY >= -45 && rowY <= 300) {
            graphics.drawImage(MainCanvas.faceSmallImage, 9, rowY, 0);
            if (this.birthdays.entries[index].avatar != null) {
               graphics.drawImage(this.birthdays.entries[index].avatar, 12, rowY + 3, 0);
            } else {
               graphics.drawImage(MainCanvas.face30Image, 12, rowY + 3, 0);
            }
         }

         graphics.setFont(font);
         graphics.setColor(Theme.textColor);
         if (selected) {
            graphics.setColor(0);
         }

         MiscUtil.drawLabel(graphics, 49, 48, rowY + height, 36);
      }

      int textY = rowY + (height + 4);
      // A birthday today replaces the caption with a fixed sentence naming the friend.
      if (this.birthdays.entries[index].daysLeft == 0) {
         graphics.setFont(font);
         graphics.setColor(Theme.textColor);
         if (selected) {
            graphics.setColor(0);
         }

         String prefix = "\u4eca\u5929\u662f";
         graphics.drawString(prefix, 48, textY, 0);
         int prefixWidth = font.stringWidth(prefix);
         graphics.setColor(Theme.highlightColor);
         graphics.drawString(this.birthdays.entries[index].friendName, 48 + prefixWidth, textY, 0);
         graphics.setColor(Theme.textColor);
         if (selected) {
            graphics.setColor(0);
         }

         graphics.drawString("\u7684\u751f\u65e5\u3002", 48 + prefixWidth + font.stringWidth(this.birthdays.entries[index].friendName), textY, 0);
         textY += Theme.defaultFontHeight + 4;
      } else {
         if (!measureOnly && textY >= -45 && textY <= 300) {
            graphics.setColor(Theme.highlightColor);
            graphics.drawString(this.birthdays.entries[index].friendName, 48, textY, 0);
            int nameWidth = font.stringWidth(this.birthdays.entries[index].friendName);
            graphics.setColor(Theme.textColor);
            if (selected) {
               graphics.setColor(0);
            }

            if (this.birthdays.entries[index].captionLines != null && this.birthdays.entries[index].captionLines.length > 0) {
               for (int line = 0; line < this.birthdays.entries[index].captionLines.length; ++line) {
                  if (line > 0) {
                     nameWidth = 0;
                  }

                  graphics.drawString(this.birthdays.entries[index].captionLines[line], 48 + nameWidth, textY + Theme.defaultFontHeight * line, 0);
               }
            }
         }

         if (this.birthdays.entries[index].captionLines != null && this.birthdays.entries[index].captionLines.length > 0) {
            textY += this.birthdays.entries[index].captionLines.length * Theme.defaultFontHeight + 4;
         }
      }

      // Future birthdays add a 36-pixel block showing the day count.
      if (this.birthdays.entries[index].daysLeft > 0) {
         if (!measureOnly && textY >= -45 && textY <= 300) {
            graphics.setFont(Theme.labelFont);
            graphics.setColor(Theme.highlightColor);
            graphics.drawString(new StringBuffer().append(this.birthdays.entries[index].daysLeft).toString(), 48, textY + 32 + 3, 36);
            graphics.setFont(Theme.defaultFont);
            graphics.setColor(Theme.textColor);
            if (selected) {
               graphics.setColor(0);
            }

            graphics.drawString("\u5929", 78, textY + 32, 36);
         }

         textY = textY + 32 + 4;
      }

      // The selected row adds a heading label and then the option lines.
      if (selected) {
         if (!measureOnly && textY >= -45 && textY <= 300) {
            graphics.drawImage(MainCanvas.floatDivBackground, 0, textY, 0);
            graphics.setColor(0);
            MiscUtil.drawLabel(graphics, 50, 48, textY + 8, 0);
         }

         int optionY = textY + (8 + Theme.defaultFontHeight + 4);
         // With neither action done a single prompt line is shown; otherwise two lines give each
         // action's state.
         if (!this.birthdays.entries[index].giftSent && !this.birthdays.entries[index].reminderSet) {
            if (!measureOnly && optionY >= -45 && optionY <= 300) {
               graphics.setColor(Theme.highlightColor);
               MiscUtil.drawLabel(graphics, 59, 48, optionY, 0);
            }

            textY = optionY + (Theme.defaultFontHeight + 4);
         } else {
            if (!measureOnly && optionY >= -45 && optionY <= 300) {
               if (this.birthdays.entries[index].giftSent) {
                  graphics.setColor(Theme.textColor);
                  graphics.drawImage(MainCanvas.doneImage, 28, optionY, 0);
                  MiscUtil.drawLabel(graphics, 56, 48, optionY, 0);
               } else {
                  graphics.setColor(Theme.highlightColor);
                  MiscUtil.drawLabel(graphics, 55, 48, optionY, 0);
               }

               if (this.birthdays.entries[index].reminderSet) {
                  graphics.setColor(Theme.textColor);
                  graphics.drawImage(MainCanvas.doneImage, 28, optionY + Theme.defaultFontHeight + 4, 0);
                  MiscUtil.drawLabel(graphics, 58, 48, optionY + Theme.defaultFontHeight + 4, 0);
               } else {
                  graphics.setColor(Theme.highlightColor);
                  MiscUtil.drawLabel(graphics, 57, 48, optionY + Theme.defaultFontHeight + 4, 0);
               }
            }

            textY = optionY + (Theme.defaultFontHeight * 2 + 8);
         }
      }

      // The selected area covers the whole row including the action lines.
      if (selected) {
         this.selectedY = top;
         this.selectedHeight = textY - top;
      }

      return textY;
   }

   /**
    * Draws one system message row and returns the y below it.
    */
   private int paintSystemItem(Graphics graphics, int y, int index, boolean selected, boolean measureOnly) {
      Font font;
      int height = (font = Theme.defaultFont).getHeight();
      int top = y;
      int timeX = MainCanvas.screenWidth - 18;
      UserCard item = (UserCard) this.systemMessages.items.elementAt(index);
      if (selected && !measureOnly && y >= -45 && y <= 300) {
         // The bar uses this item's own height from its last selected pass, not selectedHeight.
         OptionsMenu.paintCenteredBar(graphics, 0, y, item.height);
      }

      int rowY = y + 4;
      if (!measureOnly && rowY >= -45 && rowY <= 300) {
         graphics.drawImage(MainCanvas.messageSystemImage, 9, rowY, 0);
      }

      if (!measureOnly && rowY >= -45 && rowY <= 300 && item.appIcon != null) {
         graphics.drawImage(item.appIcon, 48, rowY, 0);
      }

      if (!measureOnly && rowY >= -45 && rowY <= 300) {
         graphics.setColor(selected ? 0 : Theme.textColor);
         graphics.setFont(font);
         graphics.drawString(item.appName, 68, rowY + height, 36);
         graphics.setColor(Theme.grayColor);
         graphics.setFont(Theme.defaultFont);
         graphics.drawString(item.time, timeX, rowY + height, 40);
      }

      int textY = rowY + (height + 4);
      if (!measureOnly && textY >= -45 && textY <= 300) {
         item.textPanel.color = selected ? 0 : Theme.textColor;
         item.textPanel.setPosition(48, textY);
         item.textPanel.paint(graphics);
      }

      int endY = textY + (item.textPanel.contentSize + 4);
      // Only the selected item stores its height.
      if (selected) {
         this.selectedY = top;
         item.height = this.selectedHeight = endY - top;
      }

      return endY;
   }

   /**
    * Draws one board post row on page 3 and returns the y below it.
    */
   private int paintBoardItem(Graphics graphics, int y, int index, boolean selected, boolean measureOnly) {
      int top = y;
      PhotoItem item = (PhotoItem) this.commentSendList.items.elementAt(index);
      if (selected && !measureOnly && y >= -45 && y <= 300) {
         OptionsMenu.paintCenteredBar(graphics, 0, y, this.selectedHeight);
      }

      // 7 pixels of top padding come before the content.
      y += 7;
      int endY = this.paintCommentRowWithAux(graphics, 48, y, true, selected, measureOnly, item.messageType == 1, item.avatar, "\u6211\u5728", item.friendName,
            item.captionPanel, item.textPanel, item.createTime);
      // Any non-zero comment count adds a total line under the text.
      if (item.commentCount > 0) {
         if (!measureOnly && endY >= -45 && endY <= 300) {
            String total = new StringBuffer("\u5171").append(item.commentCount).append("\u6761").toString();
            graphics.setColor(Theme.textColor);
            graphics.drawString(total, 48, endY, 0);
         }

         endY = endY + Theme.defaultFontHeight + 4;
      }

      if (selected) {
         this.selectedY = top;
         this.selectedHeight = endY - top;
      }

      return endY;
   }

   /**
    * Draws one board thread row: the head at index 0 in the full avatar layout, later replies in
    * the compact layout at x 12. Returns y unchanged for an index past the group.
    */
   private int paintBoardReply(Graphics graphics, int x, int y, int index, boolean inList, boolean selected, boolean measureOnly) {
      if (this.sendCommentGroups[this.selectedIndex].items != null && this.sendCommentGroups[this.selectedIndex].items.size() > index) {
         int top = y;
         FeedItem reply;
         if ((reply = (FeedItem) this.sendCommentGroups[this.selectedIndex].items.elementAt(index)).authorId.equals(KxMIDlet.apiClient.uid)) {
            OptionsMenu.paintButton(graphics, 0, y + 1, reply.height, selected, true);
         } else {
            OptionsMenu.paintButton(graphics, 0, y + 1, reply.height, selected, false);
         }

         String label = "\u7559\u8a00\u9053\uff1a";
         if (index > 0) {
            label = "\u56de\u590d\u9053\uff1a";
         }

         // The new marker follows the list entry's message type, not the reply's.
         BaseItem entry = (PhotoItem) this.commentSendList.items.elementAt(this.selectedIndex);
         int endY;
         if (index == 0) {
            endY = this.paintTextRowFull(graphics, x, y, inList, selected, measureOnly, entry.messageType == 1, reply.avatar, null, reply.authorName, label, reply.textPanel, reply.time);
         } else {
            endY = this.paintTextRow(graphics, 12, y, selected, measureOnly, reply.authorName, label, reply.textPanel, reply.time);
         }

         reply.height = endY - top;
         return endY;
      }

      return y;
   }

   /**
    * Draws one page 2 row and returns the y below it.
    */
   private int paintFriendItem(Graphics graphics, int y, int index, boolean selected, boolean measureOnly) {
      int top = y;
      IconItem item = (IconItem) this.commentList.items.elementAt(index);
      if (selected && !measureOnly && y >= -45 && y <= 300) {
         OptionsMenu.paintCenteredBar(graphics, 0, y, this.selectedHeight);
      }

      y += 7;
      int endY = this.paintTextRowFull(graphics, 48, y, true, selected, measureOnly, item.messageType == 1, item.avatar, null, item.friendName,
            "\u7559\u8a00\u9053\uff1a", item.textPanel, item.createTime);
      // A total line appears only for more than one comment, with the unread count beside it.
      if (item.commentCount > 1) {
         if (!measureOnly && endY >= -45 && endY <= 300) {
            String total = new StringBuffer("\u5171").append(item.commentCount).append("\u6761").toString();
            graphics.setColor(Theme.textColor);
            graphics.drawString(total, 48, endY, 0);
            if (item.unreadCount > 0) {
               String unread = new StringBuffer("(").append(item.unreadCount).append(MainCanvas.strings[70]).append(")").toString();
               graphics.setColor(Theme.errorColor);
               graphics.drawString(unread, 98, endY, 0);
            }
         }

         endY = endY + Theme.defaultFontHeight + 4;
      }

      if (selected) {
         this.selectedY = top;
         this.selectedHeight = endY - top;
      }

      return endY;
   }

   /**
    * Draws one page 12 row, laid out like paintBoardReply, with the head at index 0 in the full
    * layout.
    */
   private int paintMessageReply(Graphics graphics, int x, int y, int index, boolean inList, boolean selected, boolean measureOnly) {
      if (this.commentGroups[this.selectedIndex].items != null && this.commentGroups[this.selectedIndex].items.size() > index) {
         int top = y;
         ListItem reply = (ListItem) this.commentGroups[this.selectedIndex].items.elementAt(index);
         BaseItem2 entry = (IconItem) this.commentList.items.elementAt(this.selectedIndex);
         if (reply.authorId.equals(KxMIDlet.apiClient.uid)) {
            OptionsMenu.paintButton(graphics, 0, y + 1, reply.height, selected, true);
         } else {
            OptionsMenu.paintButton(graphics, 0, y + 1, reply.height, selected, false);
         }

         String label = "\u7559\u8a00\u9053\uff1a";
         if (index > 0) {
            label = "\u56de\u590d\u9053\uff1a";
         }

         int endY;
         if (index == 0) {
            endY = this.paintTextRowFull(graphics, x, y, inList, selected, measureOnly, entry.messageType == 1, reply.avatar, null, reply.authorName, label, reply.textPanel, reply.time);
         } else {
            endY = this.paintTextRow(graphics, 12, y, selected, measureOnly, reply.authorName, label, reply.textPanel, reply.time);
         }

         reply.height = endY - top;
         return endY;
      }

      return y;
   }

   /**
    * Compact row: name and label on one line with the time at the right, then the text panel and
    * an 18-pixel gap. Returns the y below it.
    */
   private int paintTextRow(Graphics graphics, int x, int y, boolean selected, boolean measureOnly, String name, String label, FaceTextPanel panel, String time) {
      Font nameFont = Theme.defaultFont;
      Font font = Theme.defaultFont;
      int top = y;
      int timeX = MainCanvas.screenWidth - 18;
      if (!measureOnly && y >= -45 && y <= 300) {
         graphics.setColor(Theme.highlightColor);
         graphics.setFont(nameFont);
         // Anchor 36 is BOTTOM | LEFT, so names sit on a baseline 22 pixels below the top; anchor
         // 40 puts the time bottom-right.
         graphics.drawString(name, x, y + 22, 36);
         if (label != null) {
            graphics.setColor(Theme.textColor);
            graphics.setFont(font);
            graphics.drawString(label, x + nameFont.stringWidth(name), y + 22, 36);
         }

         graphics.setFont(font);
         MiscUtil.applyColor(graphics, Theme.dimColor);
         graphics.drawString(time, timeX, y + 22, 40);
      }

      // Text starts 26 pixels below the row's top.
      int textY = y + 26;
      if (!measureOnly && textY >= -45 && textY <= 300) {
         panel.color = selected ? 0 : Theme.textColor;
         panel.setPosition(x, textY);
         panel.paint(graphics);
      }

      int endY = textY + panel.contentSize;
      endY += 18;
      if (selected) {
         this.selectedY = top;
         this.selectedHeight = endY - top;
      }

      return endY;
   }

   /**
    * Full row with avatar, time, optional new marker, then prefix, name and label, then the text
    * panel. Outside a list it adds 7 pixels above and 22 below.
    */
   private int paintTextRowFull(Graphics graphics, int x, int y, boolean inList, boolean selected, boolean measureOnly, boolean showNew, Image avatar,
         String prefix, String name, String label, FaceTextPanel panel, String time) {
      Font nameFont = Theme.defaultFont;
      Font font = Theme.defaultFont;
      int top = y;
      int timeX = MainCanvas.screenWidth - 18;
      // In a list the caller has already added the top padding.
      if (!inList) {
         y += 7;
      }

      if (!measureOnly && y >= -45 && y <= 300) {
         graphics.setFont(font);
         MiscUtil.applyColor(graphics, Theme.dimColor);
         graphics.drawString(time, timeX, y + 1, 24);
         graphics.drawImage(MainCanvas.faceSmallImage, 9, y - 1, 0);
         if (avatar != null) {
            graphics.drawImage(avatar, 12, y + 2, 0);
         } else {
            graphics.drawImage(MainCanvas.face30Image, 12, y + 2, 0);
         }
      }

      if (showNew) {
         graphics.setFont(font);
         graphics.setColor(Theme.errorColor);
         MiscUtil.drawLabel(graphics, 66, x, y + 1, 0);
      }

      int nameY = y + 20;
      if (!measureOnly && nameY >= -45 && nameY <= 300) {
         int nameX = x;
         if (prefix != null) {
            graphics.setColor(Theme.textColor);
            graphics.setFont(font);
            graphics.drawString(prefix, nameX, nameY, 0);
            nameX += font.stringWidth(prefix);
         }

         graphics.setColor(Theme.highlightColor);
         graphics.setFont(nameFont);
         graphics.drawString(name, nameX, nameY, 0);
         if (label != null) {
            graphics.setColor(Theme.textColor);
            graphics.setFont(font);
            graphics.drawString(label, nameX + nameFont.stringWidth(name), nameY, 0);
         }
      }

      // The text panel starts one font line plus 2 pixels under the name line.
      int textY = nameY + (Theme.defaultFontHeight + 2);
      if (!measureOnly && textY >= -45 && textY <= 300) {
         panel.color = selected ? 0 : Theme.textColor;
         panel.setPosition(x, textY);
         panel.paint(graphics);
      }

      int endY = textY + panel.contentSize;
      if (!inList) {
         endY += 4;
      }

      if (!inList) {
         endY += 18;
      }

      if (selected) {
         this.selectedY = top;
         this.selectedHeight = endY - top;
      }

      return endY;
   }

   /**
    * Same as paintTextRowFull, except that a caption panel follows the name in place of a fixed
    * label.
    */
   private int paintCommentRowWithAux(Graphics graphics, int x, int y, boolean inList, boolean selected, boolean measureOnly, boolean showNew, Image avatar,
         String prefix, String name, FaceTextPanel caption, FaceTextPanel panel, String time) {
      Font nameFont = Theme.defaultFont;
      Font font = Theme.defaultFont;
      int top = y;
      int timeX = MainCanvas.screenWidth - 18;
      if (!inList) {
         y += 7;
      }

      if (!measureOnly && y >= -45 && y <= 300) {
         graphics.setFont(font);
         MiscUtil.applyColor(graphics, Theme.dimColor);
         graphics.drawString(time, timeX, y + 1, 24);
         graphics.drawImage(MainCanvas.faceSmallImage, 9, y - 1, 0);
         if (avatar != null) {
            graphics.drawImage(avatar, 12, y + 2, 0);
         } else {
            graphics.drawImage(MainCanvas.face30Image, 12, y + 2, 0);
         }
      }

      if (showNew) {
         graphics.setFont(font);
         graphics.setColor(Theme.errorColor);
         MiscUtil.drawLabel(graphics, 66, x, y + 1, 0);
      }

      int nameY = y + 20;
      if (!measureOnly && nameY >= -45 && nameY <= 300) {
         int nameX = x;
         if (prefix != null) {
            graphics.setColor(Theme.textColor);
            graphics.setFont(font);
            graphics.drawString(prefix, nameX, nameY, 0);
            nameX += font.stringWidth(prefix);
         }

         graphics.setColor(Theme.highlightColor);
         graphics.setFont(nameFont);
         graphics.drawString(name, nameX, nameY, 0);
         if (caption != null) {
            caption.color = Theme.textColor;
            caption.setPosition(x, nameY);
            caption.paint(graphics);
         }
      }

      int textY;
      // With a caption the text starts below the caption's full height; without one, one line
      // below the name.
      if (caption != null) {
         textY = nameY + caption.contentSize;
      } else {
         textY = nameY + (Theme.defaultFontHeight + 2);
      }

      if (!measureOnly && textY >= -45 && textY <= 300) {
         panel.color = selected ? 0 : Theme.textColor;
         panel.setPosition(x, textY);
         panel.paint(graphics);
      }

      int endY = textY + panel.contentSize;
      if (!inList) {
         endY += 4;
      }

      if (!inList) {
         endY += 18;
      }

      if (selected) {
         this.selectedY = top;
         this.selectedHeight = endY - top;
      }

      return endY;
   }

   /**
    * Draws one page 15 reply in the compact layout at x 12, with the own-reply button style;
    * returns y unchanged past the group.
    */
   private int paintSentReply(Graphics graphics, int x, int y, int index, boolean inList, boolean selected, boolean measureOnly) {
      if (this.sentCommentGroups[this.selectedIndex].items != null && this.sentCommentGroups[this.selectedIndex].items.size() > index) {
         int top = y;
         ItemSummary2 reply;
         if ((reply = (ItemSummary2) this.sentCommentGroups[this.selectedIndex].items.elementAt(index)).authorId.equals(KxMIDlet.apiClient.uid)) {
            OptionsMenu.paintButton(graphics, 0, y, reply.height, selected, true);
         } else {
            OptionsMenu.paintButton(graphics, 0, y, reply.height, selected, false);
         }

         if (index == 0) {
            x = 12;
         }

         int endY = this.paintTextRow(graphics, x, y, selected, measureOnly, reply.authorName, "\u56de\u590d\u9053", reply.textPanel, reply.time);
         reply.height = endY - top;
         return endY;
      }

      return y;
   }

   /**
    * Draws one page 14 reply the same way as paintSentReply.
    */
   private int paintReceivedReply(Graphics graphics, int x, int y, int index, boolean inList, boolean selected, boolean measureOnly) {
      if (this.receivedCommentGroups[this.selectedIndex].items != null && this.receivedCommentGroups[this.selectedIndex].items.size() > index) {
         int top = y;
         ItemSummary reply;
         if ((reply = (ItemSummary) this.receivedCommentGroups[this.selectedIndex].items.elementAt(index)).authorId.equals(KxMIDlet.apiClient.uid)) {
            OptionsMenu.paintButton(graphics, 0, y, reply.height, selected, true);
         } else {
            OptionsMenu.paintButton(graphics, 0, y, reply.height, selected, false);
         }

         if (index == 0) {
            x = 12;
         }

         int endY = this.paintTextRow(graphics, x, y, selected, measureOnly, reply.authorName, "\u56de\u590d\u9053", reply.textPanel, reply.time);
         reply.height = endY - top;
         return endY;
      }

      return y;
   }

   /**
    * Draws a received comment as a list row, or as the head row of its thread when inThread is
    * set. Returns the y below it and stores its height.
    */
   private int paintReceivedItem(Graphics graphics, int y, int index, boolean selected, boolean measureOnly, boolean inThread) {
      int top = y;
      int timeX = MainCanvas.screenWidth - 18;
      graphics.setFont(Theme.defaultFont);
      PhotoDetail item = (PhotoDetail) this.receivedComments.items.elementAt(index);
      // As a head, it uses the button background sized from its previous height, marked as own
      // when the friend uid is the user's.
      if (inThread) {
         if (item.friendUid.equals(KxMIDlet.apiClient.uid)) {
            OptionsMenu.paintButton(graphics, 0, y + 1, item.height, selected, true);
         } else {
            OptionsMenu.paintButton(graphics, 0, y + 1, item.height, selected, false);
         }
      } else if (selected && !measureOnly && y >= -45 && y <= 300) {
         OptionsMenu.paintCenteredBar(graphics, 0, y, this.selectedHeight);
      }

      y += 7;
      if (!measureOnly && y >= -45 && y <= 300) {
         graphics.drawImage(MainCanvas.faceSmallImage, 9, y - 1, 0);
         if (item.avatar != null) {
            graphics.drawImage(item.avatar, 12, y + 2, 0);
         } else {
            graphics.drawImage(MainCanvas.face30Image, 12, y + 2, 0);
         }

         if (item.appIcon != null) {
            graphics.drawImage(item.appIcon, 48, y + 14 + 1, 36);
         }

         graphics.setFont(Theme.defaultFont);
         if (item.messageType == 1) {
            graphics.setColor(Theme.errorColor);
            MiscUtil.drawLabel(graphics, 66, 68, y + 1, 20);
         }

         graphics.setColor(Theme.grayColor);
         graphics.drawString(item.createTime, timeX, y + 1, 24);
      }

      int titleY = y + 20;
      if (!measureOnly && titleY >= -45 && titleY <= 300) {
         graphics.setColor(Theme.highlightColor);
         graphics.drawString(item.title, 48, titleY, 0);
         item.titlePanel.color = Theme.textColor;
         item.titlePanel.setPosition(48, titleY);
         item.titlePanel.paint(graphics);
      }

      int bodyY = titleY + item.titlePanel.contentSize;
      bodyY += 2;
      // For app type 1 with a loaded photo, the photo sits between the title and the comment.
      if (item.appType == 1 && item.photo != null) {
         if (!measureOnly && bodyY >= -45 && bodyY <= 300) {
            graphics.drawImage(item.photo, 48, bodyY, 0);
         }

         bodyY += item.photo.getHeight() + 4 + 1;
      }

      if (!measureOnly && bodyY >= -45 && bodyY <= 300) {
         item.commentPanel.color = Theme.textColor;
         if (selected) {
            item.commentPanel.color = 0;
         }

         item.commentPanel.setPosition(48, bodyY);
         item.commentPanel.paint(graphics);
      }

      int endY = bodyY + item.commentPanel.contentSize;
      // More than one comment adds a total line, with an unread note beside it when there is one.
      if (item.commentCount > 1) {
         endY += 2;
         if (!measureOnly && endY >= -45 && endY <= 300) {
            String total = new StringBuffer("\u5171").append(item.commentCount).append("\u6761").toString();
            graphics.setColor(Theme.textColor);
            graphics.drawString(total, 48, endY, 0);
            if (item.unreadCount > 0) {
               String unread = new StringBuffer("(").append(item.unreadCount).append(MainCanvas.strings[70]).append(")").toString();
               graphics.setColor(Theme.errorColor);
               graphics.drawString(unread, 98, endY, 0);
            }
         }

         endY += Theme.defaultFontHeight;
      }

      // A head row gets an extra 18-pixel gap before the replies.
      if (inThread) {
         endY += 18;
      }

      endY += 7;
      if (selected) {
         this.selectedY = top;
         this.selectedHeight = endY - top;
      }

      item.height = endY - top;
      return endY;
   }

   /**
    * Draws a sent comment as a list row or as its thread's head, like paintReceivedItem but
    * without the separate title string.
    */
   private int paintSentItem(Graphics graphics, int y, int index, boolean selected, boolean measureOnly, boolean inThread) {
      int top = y;
      int timeX = MainCanvas.screenWidth - 18;
      DetailItem item = (DetailItem) this.sentComments.items.elementAt(index);
      if (inThread) {
         if (item.friendUid.equals(KxMIDlet.apiClient.uid)) {
            OptionsMenu.paintButton(graphics, 0, y, item.height, selected, true);
         } else {
            OptionsMenu.paintButton(graphics, 0, y, item.height, selected, false);
         }
      } else if (selected && !measureOnly && y >= -45 && y <= 300) {
         OptionsMenu.paintCenteredBar(graphics, 0, y, this.selectedHeight);
      }

      y += 7;
      if (!measureOnly && y >= -45 && y <= 300) {
         graphics.drawImage(MainCanvas.faceSmallImage, 9, y - 1, 0);
         if (item.avatar != null) {
            graphics.drawImage(item.avatar, 12, y + 2, 0);
         } else {
            graphics.drawImage(MainCanvas.face30Image, 12, y + 2, 0);
         }

         if (item.appIcon != null) {
            graphics.drawImage(item.appIcon, 48, y + 14 + 1, 36);
         }

         graphics.setFont(Theme.defaultFont);
         if (item.messageType == 1) {
            graphics.setColor(Theme.errorColor);
            MiscUtil.drawLabel(graphics, 66, 68, y + 1, 20);
         }

         graphics.setColor(Theme.grayColor);
         graphics.drawString(item.createTime, timeX, y + 1, 24);
      }

      int titleY = y + 20;
      if (!measureOnly && titleY >= -45 && titleY <= 300) {
         item.titlePanel.color = Theme.textColor;
         item.titlePanel.setPosition(48, titleY);
         item.titlePanel.paint(graphics);
      }

      int bodyY = titleY + item.titlePanel.contentSize;
      bodyY += 2;
      if (item.appType == 1 && item.photo != null) {
         if (!measureOnly && bodyY >= -45 && bodyY <= 300) {
            graphics.drawImage(item.photo, 48, bodyY, 0);
         }

         bodyY += item.photo.getHeight() + 4 + 1;
      }

      if (!measureOnly && bodyY >= -45 && bodyY <= 300) {
         item.commentPanel.color = Theme.textColor;
         if (selected) {
            item.commentPanel.color = 0;
         }

         item.commentPanel.setPosition(48, bodyY);
         item.commentPanel.paint(graphics);
      }

      // 4 pixels of spacing come before the total line, where paintReceivedItem adds 2 inside its
      // check.
      int endY = bodyY + item.commentPanel.contentSize + 4;
      if (item.commentCount > 1) {
         if (!measureOnly && endY >= -45 && endY <= 300) {
            String total = new StringBuffer("\u5171").append(item.commentCount).append("\u6761").toString();
            graphics.setColor(Theme.textColor);
            graphics.drawString(total, 48, endY, 0);
            if (item.unreadCount > 0) {
               String unread = new StringBuffer("(").append(item.unreadCount).append(MainCanvas.strings[70]).append(")").toString();
               graphics.setColor(Theme.errorColor);
               graphics.drawString(unread, 98, endY, 0);
            }
         }

         endY += Theme.defaultFontHeight;
      }

      if (inThread) {
         endY += 18;
      }

      endY += 7;
      if (selected) {
         this.selectedY = top;
         this.selectedHeight = endY - top;
      }

      item.height = endY - top;
      return endY;
   }

   /**
    * Draws one inbox row in a single pass and returns the y below it.
    */
   private int paintInboxItem(Graphics graphics, int y, int index, boolean selected, boolean measureOnly) {
      Font nameFont = Theme.defaultFont;
      Font timeFont = Theme.defaultFont;
      int height = nameFont.getHeight();
      int top = y;
      CatalogItem item = (CatalogItem) this.inbox.items.elementAt(index);
      if (selected && !measureOnly && y >= -45 && y <= 300) {
         OptionsMenu.paintCenteredBar(graphics, 0, y, this.selectedHeight);
      }

      y += 7;
      if (!measureOnly && y >= -45 && y <= 300) {
         graphics.drawImage(MainCanvas.faceSmallImage, 9, y - 1, 0);
         if (item.avatar != null) {
            graphics.drawImage(item.avatar, 12, y + 2, 0);
         } else {
            graphics.drawImage(MainCanvas.face30Image, 12, y + 2, 0);
         }

         MiscUtil.applyColor(graphics, Theme.backColor);
         graphics.setFont(nameFont);
         graphics.drawString(item.senderName, 48, y, 0);
         // Group conversations get label 65 after the sender name, in a fixed colour.
         if (item.members.length > 1) {
            graphics.setColor(202, 113, 127);
            MiscUtil.drawLabel(graphics, 65, 48 + nameFont.stringWidth(item.senderName) + 2, y, 0);
         }

         graphics.setFont(timeFont);
         graphics.setColor(Theme.grayColor);
         graphics.drawString(item.time, MainCanvas.screenWidth - 18, y + nameFont.getHeight() - timeFont.getHeight(), 24);
      }

      int textY = y + (height + 4);
      if (!measureOnly && textY >= -45 && textY <= 300) {
         item.contentPanel.color = Theme.textColor;
         if (selected) {
            item.contentPanel.color = 0;
         }

         item.contentPanel.setPosition(48, textY);
         item.contentPanel.paint(graphics);
      }

      int endY = textY + item.contentPanel.contentSize + 4;
      // Conversations with more than one message show a total and an unread note, adding a line
      // plus 7 pixels.
      if (item.messageCount > 1) {
         String total = new StringBuffer("\u5171").append(item.messageCount).append("\u6761").toString();
         graphics.setColor(Theme.textColor);
         graphics.drawString(total, 48, endY, 0);
         if (item.unreadCount > 0) {
            String unread = new StringBuffer("(").append(item.unreadCount).append(MainCanvas.strings[70]).append(")").toString();
            graphics.setColor(Theme.errorColor);
            graphics.drawString(unread, 98, endY, 0);
         }

         endY += Theme.defaultFontHeight;
         endY += 7;
      }

      if (selected) {
         this.selectedY = top;
         this.selectedHeight = endY - top;
      }

      return endY;
   }

   /**
    * Draws the load-more row with 20 pixels above and below and a divider, and returns the y under
    * it.
    */
   private int paintLoadMore(Graphics graphics, int x, int y, boolean selected) {
      Font font = Theme.defaultFont;
      int textOffset = this.itemGap;
      // Example: y 100, font height 16 and itemGap 5 put the label at 125 and the end at 125 + 18
      // + 20 = 163.
      y += 20;
      graphics.setFont(font);
      String label = MainCanvas.strings[72];
      int rowHeight = font.getHeight() + 2;
      font.stringWidth(label);
      if (!selected) {
         graphics.drawImage(MainCanvas.moreImage, 6, y + 2, 0);
      }

      int textY;
      if (selected) {
         graphics.drawImage(MainCanvas.moreActiveImage, 6, y + 2, 0);
         // Only selectedY is set here; selectedHeight keeps the last measured row's value.
         this.selectedY = y;
         textY = y + textOffset;
         graphics.setColor(Theme.backColor);
         graphics.drawString(label, x, textY, 20);
      } else {
         graphics.setColor(Theme.textColor);
         textY = y + textOffset;
         graphics.drawString(label, x, textY, 20);
      }

      int endY = textY + rowHeight;
      endY += 20;
      MiscUtil.drawDivider(graphics, endY);
      return endY;
   }

   // Moves the selection up or down with wrap-around and updates the middle soft key.
   private static int cycleIndex(boolean up, int count, int index, int lastIndex, int keyAtLast, int keyOther) {
      // Moves back or forward with wrap-around. Example: count 4 moves index 0 back to 3, and
      // index 3 forward to 0.
      if (up) {
         if (index > 0) {
            --index;
         } else {
            index = count - 1;
         }
      } else if (index == count - 1) {
         index = 0;
      } else {
         ++index;
      }

      // The middle key shows keyAtLast on lastIndex and keyOther elsewhere.
      if (index == lastIndex) {
         KxMIDlet.mainScreen.softKeys[1] = keyAtLast;
      } else {
         KxMIDlet.mainScreen.softKeys[1] = keyOther;
      }

      return index;
   }

   /**
    * Draws the scroll bar only when the content is scrolled or runs past the view bottom.
    */
   private static void paintScrollIndicator(Graphics graphics, int contentBottom) {
      int viewBottom = MainCanvas.screenHeight - OptionsMenu.subBarHeight;
      if (OptionsMenu.contentTop < OptionsMenu.viewTop || contentBottom > viewBottom) {
         OptionsMenu.paintScrollbar(graphics, OptionsMenu.contentTop, OptionsMenu.viewTop, viewBottom, contentBottom);
      }
   }
}
