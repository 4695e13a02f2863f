/*
 * Runs the app's main lifecycle: on first start it builds the shared data stores, the main canvas
 * and the TextBox commands, and registers as a content handler so other applications can send it
 * requests. Each pending request is read in a loop. A "file:" URL is read as a JPEG and resized
 * twice, into upload data and a thumbnail. Any other URL is taken as an action name and mapped to
 * a screen change, a settings or session update, or shutdown. sendRequest sends actions the other
 * way with encoded payloads. The PIM helpers check for and add short calendar events.
 */
package com.sonyericsson.kx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.FormatControl;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

import unnamed.Book;
import unnamed.ItemList;
import unnamed.SelectionList;
import unnamed.OptionsMenu;
import unnamed.VectorHolder;
import unnamed.FriendList;
import unnamed.ConfigData;
import unnamed.UpdateCanvas;
import unnamed.Header;
import unnamed.MessageQueueThread;
import unnamed.ContactList;
import unnamed.AlbumList;
import unnamed.ApiClient;
import unnamed.MiscUtil;
import unnamed.CommentList;
import unnamed.TaskListHolder;
import unnamed.RecordInfo;
import unnamed.Serializer;
import unnamed.AlbumEntry;
import unnamed.SearchState;
import unnamed.TaskQueue;
import unnamed.EmptyHolder;
import unnamed.MessageCanvas;
import unnamed.SaveStore;
import unnamed.NamedRecord;
import unnamed.MainCanvas;
import unnamed.ProfileCodec;
import unnamed.EntryLists;
import unnamed.InvocationSender;
import unnamed.ItemList2;
import unnamed.EntryList2;
import unnamed.FriendsScreen;

public class KxMIDlet extends MIDlet implements CommandListener, RequestListener {
    /**
     * Stays null until the first startApp, so it guards one-time setup when the platform calls
     * startApp again after a pause.
     */
    public static MainCanvas mainScreen;
    /**
     * Set in startApp before initStores, which reads application properties through it.
     */
    public static KxMIDlet instance;
    public Display display;

    /**
     * Shared request queue; handleInvocation posts numbered requests here when the screen it needs
     * has not been built yet.
     */
    public static TaskQueue actionHandler = new TaskQueue();
    /**
     * Gets every command passed to dispatchCommand except "STOP", which is sent at once.
     */
    public static MessageQueueThread invocationQueue = new MessageQueueThread();
    /**
     * Cleared when a STOP request arrives, so the destroyApp that follows does not send STOP back
     * out.
     */
    public boolean running = true;
	public static Book ranchDetail;
    public static boolean refreshRequested = false;
	
    /**
     * The screen that commandAction brings back when the TextBox closes.
     */
    public Displayable previousScreen;
    /**
     * Null after cancel or while the box is open; after a submit, send or reply it holds the text
     * that was entered.
     */
    public static String textBoxText = null;
    public static String inputText = null;
    public static int textBoxTitleIndex;
    public static int textBoxMaxSize;
    public TextBox textBox;

    static {
        int[] sizes = {504, 378, 378, 504};
        int[] smallSizes = {156, 117, 117, 156};
    }

    public KxMIDlet() {
		String[] unicodeBlocks = new String[]{
			"UCB_BASIC_LATIN",
			"UCB_ARMENIAN",
			"UCB_ARABIC",
			"UCB_HIRAGANA",
			"UCB_HANGUL_SYLLABLES",
			"UCB_KATAKANA",

			"IS_FULLWIDTH_DIGITS",
			"IS_FULLWIDTH_LATIN",
			"IS_HANJA",
			"IS_LATIN",
			"IS_SIMPLIFIED_HANZI",
			"IS_TRADITIONAL_HANZI"
		};		
	}
    public static Command textBoxOkCommand;
	/**
	 * Set to true by commandAction on a confirming command; nothing in this class sets it back to
	 * false.
	 */
	public static boolean textBoxConfirmed = false;
    public static Command submitCommand;
    public static Command cancelCommand;
    public static Command sendCommand;
    public static Command replyCommand;
    /**
     * Gates most incoming actions. A photo that arrives before login is only marked with
     * photoPending.
     */
    public static boolean loggedIn = false;
    public static boolean photoPending = false;
    public static String platformName;
    public static boolean syncCompleted = false;
    /**
     * Reset on every startApp, including a resume after a pause.
     */
    public static long lastRefreshTime = 0L;
    /**
     * Set to true for action requests and to false after a photo request or after the TextBox
     * closes.
     */
    public static boolean menuOnReturn = true;
    public static String statusFriendId = null;
    public static String birthdayFriendId = null;
    /**
     * Enabled unless the KxUPD property is exactly "N"; cheatEnabled needs the exact value "true".
     */
    public static boolean updateEnabled = false;
    public static boolean cheatEnabled = false;
    public static ApiClient apiClient;

    /**
     * Needs instance to be set already, because the API base URL comes from the KxApiURL property
     * through getPropertyOrDefault, with a fixed fallback.
     */
    private static void initStores() {
		apiClient = new ApiClient(instance.getPropertyOrDefault("KXApiURL", "http://api.social.example"));
		homeInfo = new RecordInfo();
		new EmptyHolder();
		noticeList = new EntryList2();
		inboxList = new VectorHolder();
		uCommentList = new ItemList2();
		uSendList = new ContactList();
		receivedCommentList = new AlbumList();
		sentCommentList = new AlbumList();
		systemMessageList = new TaskListHolder();
		birthdayList = new ItemList();
		gardenFriendList = new FriendList();
		gardenDetail = new AlbumEntry();
	}

    /**
     * The mainScreen check makes setup run only once. instance has to come first for initStores,
     * and display has to be set before processInvocations, because handleInvocation calls
     * display.setCurrent. If Registry.getServer throws, handlerServer stays null and later
     * requests only print a log line.
     */
    public final void startApp() {
		if (mainScreen == null) {
			instance = this;
			initStores();
			mainScreen = new MainCanvas();
			new OptionsMenu(null, null, null, null);
			display = Display.getDisplay(this);
			initCommands();
			initPlatform();
			mainScreen.startThread();

			try {
				System.out.println("startApp:" + this.getClass().getName());
				this.handlerServer = Registry.getServer(this.getClass().getName());
				this.handlerServer.setListener(this);
				this.processInvocations();
			} catch (Exception e) {
				System.out.println("Error to handle handler!");
			}
		}

		// Properties are read again on every start, so changes take effect after a resume.
		lastRefreshTime = System.currentTimeMillis();
        cheatEnabled = this.getPropertyOrDefault("updateCheat", "false").equals("true");
        updateEnabled = !this.getPropertyOrDefault("KxUPD", "Y").equals("N");
    }

    /**
     * The password is cleared before the save and the CONFIG send, so when it is not remembered
     * the CONFIG payload carries an empty password.
     */
    public final void destroyApp(boolean ignored) {
		if (!MainCanvas.rememberPassword) {
			MainCanvas.password = "";
		}

		SaveStore.save();
		this.sendRequest("CONFIG");
		// Skipped when the shutdown came from an incoming STOP, which cleared running first.
		if (this.running) {
			this.sendRequest("STOP");
		}

	}

    public final void pauseApp() {}

    /**
     * Acts only on the current textBox and only on the four known commands. Any other command,
     * such as a custom one passed to showTextBox, leaves the box open and changes nothing.
     */
    public final void commandAction(Command cmd, Displayable disp) {
        if (disp.equals(this.textBox)) {
            if (cmd.equals(cancelCommand) || cmd.equals(submitCommand) || cmd.equals(sendCommand) || cmd.equals(replyCommand)) {
				// Cancel stores null; submit, send and reply store the typed string. For example,
				// typing "hi" and pressing send gives textBoxText "hi" and sets textBoxConfirmed.
				if (!cmd.equals(submitCommand) && !cmd.equals(sendCommand) && !cmd.equals(replyCommand)) {
					textBoxText = null;
				} else {
					textBoxText = this.textBox.getString();
				}

                this.display.setCurrent(this.previousScreen);
				if (cmd.equals(submitCommand) || cmd.equals(sendCommand) || cmd.equals(replyCommand)) {
					textBoxConfirmed = true;
				}

				if (textBoxText == null) {
					System.out.println("textboxText is null");
				} else {
					System.out.println("textboxText:" + textBoxText + ",LEN:" + textBoxText.length());
				}

                // Undoes the pause set by showTextBox.
                MainCanvas.paused = false;
                menuOnReturn = false;
            }
        }

    }

    private static void initPlatform() {
		platformName = detectPlatform();
	}

    /**
     * Labels come from fixed MainCanvas.strings indices. This must run before any showTextBox,
     * which adds cancelCommand to every box.
     */
    private static void initCommands() {
		submitCommand = new Command(MainCanvas.strings[128], Command.OK, 1);
		cancelCommand = new Command(MainCanvas.strings[130], Command.BACK, 1);
		sendCommand = new Command(MainCanvas.strings[129], Command.OK, 1);
		replyCommand = new Command(MainCanvas.strings[134], Command.OK, 1);
	}

    /**
     * Clears textBoxText first so an old result is not read as new input, then pauses the canvas
     * and builds a new TextBox on every call. Under MIDP the TextBox constructor throws if maxSize
     * is not positive or if text is longer than maxSize.
     */
    public final void showTextBox(int titleIndex, String text, Command cmd, int maxSize, int constraints, Displayable prev) {
		textBoxText = null;
		textBoxMaxSize = maxSize;
		textBoxTitleIndex = titleIndex;
		textBoxOkCommand = cmd;
		MainCanvas.paused = true;
		this.previousScreen = prev;
		this.textBox = null;
		this.textBox = new TextBox(MainCanvas.strings[titleIndex], text, maxSize, constraints);
		this.textBox.addCommand(cmd);
		this.textBox.addCommand(cancelCommand);
		this.textBox.setCommandListener(this);
		this.display.setCurrent(this.textBox);
    }

    /**
     * Same as showTextBox, except textBoxText keeps its last value until commandAction overwrites
     * it.
     */
    public final void showTextBoxKeepText(int titleIndex, String text, Command cmd, int maxSize, int constraints, Displayable prev) {
        textBoxMaxSize = maxSize;
        textBoxTitleIndex = titleIndex;
        textBoxOkCommand = cmd;
        MainCanvas.paused = true;
        this.previousScreen = prev;
        this.textBox = null;
        this.textBox = new TextBox(MainCanvas.strings[titleIndex], text, maxSize, constraints);
        this.textBox.addCommand(cmd);
        this.textBox.addCommand(cancelCommand);
        this.textBox.setCommandListener(this);
        this.display.setCurrent(this.textBox);
    }

    public final void openUrl(String url) {
		try {
			// The boolean result of platformRequest is ignored. An unknown URL scheme only prints
			// a stack trace.
			this.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}

    }

    private String getPropertyOrDefault(String key, String defaultValue) {
        String value = null;
		// Reads a descriptor or manifest attribute; a missing attribute gives the default.
		if ((value = this.getAppProperty(key)) == null) {
			value = defaultValue;
		}

		return value;
    }

    private ContentHandlerServer handlerServer;

    /**
     * Called by the content handler registry when a new request arrives; it drains the queue in
     * the same way as at startup.
     */
    public final void invocationRequestNotify(ContentHandlerServer hs) {
		this.processInvocations();
	}

    private void processInvocations() {
		if (this.handlerServer == null) {
			System.out.println("Handler Server == null!");
		} else {
			Invocation invoc;
			do {
				// The non-blocking getRequest returns null when nothing is waiting, which ends the
				// loop.
				if ((invoc = this.handlerServer.getRequest(false)) == null) {
					break;
				}

				String url = invoc.getURL();
				String invoker = invoc.getInvokingAppName();
				System.out.println("Invoker:" + invoker);
				// getInvocationArgs returns null, so any response gets null args.
				String[] args = getInvocationArgs();
				InputStream is;
				// For non-file URLs the URL itself is the action name, and the invocation data is
				// its payload.
				if (!url.startsWith("file:")) {
					menuOnReturn = true;
					this.handleInvocation(url, invoc.getData());
				} else {
					try {
						// Cleared first so that a failed read leaves photoData null.
						UpdateCanvas.photoData = null;
						FileConnection fc = (FileConnection) Connector.open(url);
						is = fc.openInputStream();
						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						// First pass gives the upload image at the size chosen by photoSizeIndex.
						resizeImage(is, outstream, true, UpdateCanvas.widths[MainCanvas.photoSizeIndex], UpdateCanvas.heights[MainCanvas.photoSizeIndex]);
						UpdateCanvas.photoData = outstream.toByteArray();
						System.out.println("UpdateCanvas.photoData.length:" + UpdateCanvas.photoData.length);
						is.close();
						is = fc.openInputStream();
						outstream.close();
						outstream = new ByteArrayOutputStream();
						UpdateCanvas.sourceUrl = url;
						UpdateCanvas.fileName = MiscUtil.defaultFileName();
						UpdateCanvas.caption = "";
						// thumbnail of the same picture
						resizeImage(is, outstream, true, 108, 81);
						is.close();
						fc.close();
						ByteArrayInputStream imgin = new ByteArrayInputStream(outstream.toByteArray());

						try {
							// If decoding fails, the error is swallowed and UpdateCanvas.image
							// keeps its previous value.
							UpdateCanvas.image = Image.createImage(imgin);
						} catch (Exception ex) {
						}

						// Only a picture that was read and resized opens the upload screen.
						if (loggedIn) {
							OptionsMenu.open = false;
							mainScreen.changeScreen(7);
						} else {
							photoPending = true;
						}
					} catch (Exception ex) {
					}

					// Runs whether the photo succeeded or not; any exception in the file path was
					// swallowed above.
					menuOnReturn = false;
					if (mainScreen != null) {
						mainScreen.showLoading();
						// Under MIDP, setCurrent(null) asks for the MIDlet to go to the
						// background; setting mainScreen right after asks for it to come back in
						// front with the main canvas.
						this.display.setCurrent(null);
						this.display.setCurrent(mainScreen);
						MainCanvas.hideLoading();
					}
				}

				if (invoc.getResponseRequired()) {
					invoc.setArgs(args);
				}

				// Every request is finished with OK, even when its handling failed and the failure
				// was swallowed.
				this.handlerServer.finish(invoc, Invocation.OK);
			} while (invoc != null);

		}
    }

    /** Throws when the picture can't be decoded or the media processor fails. */
    public static void resizeImage(InputStream in, OutputStream out, boolean maintainAspect, int newWidth, int newHeight) throws Exception {
		// Reads and writes JPEG, written at quality 75. The input length is taken from
		// available(), so the stream must report its full remaining size up front.
		MediaProcessor mp = GlobalManager.createMediaProcessor("image/jpeg");
		mp.setInput(in, in.available());
		mp.setOutput(out);
		ImageTransformControl iptc = (ImageTransformControl)mp.getControl("javax.microedition.amms.control.imageeffect.ImageTransformControl");
		FormatControl fc = (ImageFormatControl)mp.getControl("javax.microedition.amms.control.ImageFormatControl");
		iptc.setEnabled(true);
		int width = iptc.getSourceWidth();
		int height = iptc.getSourceHeight();
		int w = newWidth;
		int h = newHeight;
		// Side effect: a square picture counts as landscape too.
		UpdateCanvas.landscape = true;
		// For a portrait source the target box is swapped. With a 1200x1600 source and a 504x378
		// target, w becomes 378 and h 504.
		if (width < height) {
			UpdateCanvas.landscape = false;
			w = newHeight;
			h = newWidth;
		}

		// Landscape keeps w and derives h, while portrait and square keep h and derive w. For
		// 1600x1200 to 504x378: h = 504*0.75 = 378. For 1200x1600: w = 504*0.75 = 378. For
		// 1000x1000: w = 378*1 = 378, giving 378x378.
		if (maintainAspect && width > height) {
			h = (int)((float)w * ((float)height / (float)width));
		} else if (maintainAspect) {
			w = (int)((float)h * ((float)width / (float)height));
		}

		// Uses the whole source picture with no crop; rotation 0 keeps its orientation.
		iptc.setSourceRect(0, 0, width, height);
		iptc.setTargetSize(w, h, 0);
		fc.setFormat("image/jpeg");
		fc.setParameter("quality", 75);
		// Blocks until processing ends, so out holds the encoded JPEG when this returns.
		mp.complete();
    }

    private static String[] getInvocationArgs() {
        return null;
    }

    /**
     * STOP goes straight out through sendRequest; every other command waits in invocationQueue.
     */
    public final void dispatchCommand(String cmd) {

		if (cmd.equals("STOP")) {
			this.sendRequest(cmd);
		} else {
			invocationQueue.enqueue(cmd);
		}

	}

    /**
     * Returns what InvocationSender reports. START, SHOW, DEMO and unknown names send nothing and
     * return false, and so does UPDATE_STATUS while mainMenuScreen is null.
     */
    public final boolean sendRequest(String action) {

		boolean sent = false;
		if (action.equals("START")) {
			sent = false;
		} else if (action.equals("STOP")) {
			sent = InvocationSender.sendInvocation(false, action, null, this.getClass());
		} else if (action.equals("CONFIG")) {
			// standbyDisplayOption 0 is encoded as true, the same mapping that the incoming CONFIG
			// branch reverses.
			sent = InvocationSender.sendInvocation(false, action, ProfileCodec.encodeProfile(MainCanvas.userName, MainCanvas.password, MainCanvas.rememberPassword, MainCanvas.refreshIntervalSec, true, MainCanvas.standbyDisplayOption == 0), this.getClass());
		} else if (action.equals("UPGRADE")) {
			sent = InvocationSender.sendInvocation(false, action, null, this.getClass());
		} else if (action.equals("SESSION")) {
			// Sends the session fields held by apiClient, while an incoming SESSION writes them
			// into MainCanvas instead.
			sent = InvocationSender.sendInvocation(false, action, Serializer.writeHeader(apiClient.uid, apiClient.verify, apiClient.wapVerify), this.getClass());
		} else if (!action.equals("SHOW") && !action.equals("DEMO")) {
			if (action.equals("REFRESH")) {
				sent = InvocationSender.sendInvocation(false, action, null, this.getClass());
			} else if (action.equals("UPDATE_STATUS") && mainScreen.mainMenuScreen != null) {
				sent = InvocationSender.sendInvocation(false, action, ProfileCodec.encodeEntry(mainScreen.mainMenuScreen.titleLabel.text, mainScreen.mainMenuScreen.infoLabel.text, FriendsScreen.statusTime, MainCanvas.ownAvatarBytes), this.getClass());
			} else if (action.equals("SHOW_BIRTHDAY")) {
				sent = InvocationSender.sendInvocation(false, action, null, this.getClass());
			} else if (action.equals("SHOW_STATUS")) {
				sent = InvocationSender.sendInvocation(false, action, null, this.getClass());
			} else if (action.equals("SHOW_MESSAGE")) {
				sent = InvocationSender.sendInvocation(false, action, ProfileCodec.encodeIntArray(MessageCanvas.unreadCounts), this.getClass());
			}
		}

		return sent;
    }

    /**
     * Always returns null. Most branches end by bringing mainScreen to the front; UPDATE_STATUS,
     * STOP and REFRESH do not change the display.
     */
    private String[] handleInvocation(String action, byte[] data) {
		if (data == null) {
			System.out.println("Handle: " + action + "  data:null");
		} else {
			System.out.println("Handle: " + action + "  Size:" + data.length);
		}

		if (action == null) {
			return null;
		} else {
			String[] arg = null;
			if (action.compareTo("START") == 0) {
				System.out.println("START");
				mainScreen.showLoading();
				mainScreen.state = 0;
				if (!mainScreen.running) {
					mainScreen.startThread();
				}
				this.display.setCurrent(null);
				this.display.setCurrent(mainScreen);
				MainCanvas.hideLoading();
			} else if (action.compareTo("UPDATE_STATUS") == 0) {
				System.out.println("INVOC_UPDATE_STATUS:");
				// Ignored until the user is logged in and the main menu exists; a payload that
				// cannot be decoded is skipped.
				if (loggedIn && mainScreen.mainMenuScreen != null) {
					NamedRecord record = ProfileCodec.decodeRecord(data);
					if (record != null) {
						System.out.println("INVOC_UPDATE_STATUS read data:" + record.name);
						mainScreen.mainMenuScreen.infoLabel.setText(record.name);
					}
				}
			} else if (action.compareTo("SHOW_BIRTHDAY") == 0) {
				if (loggedIn) {
					System.out.println("INVOC_SHOW_BIRTHDAY:");
					// When mainScreen.state is 2 nothing opens, but the display is still brought
					// forward below.
					if (mainScreen.state != 2) {
						NamedRecord record = ProfileCodec.decodeRecord(data);
						if (record != null) {
							System.out.println("INVOC_SHOW_BIRTHDAY read data:" + record.name);
							birthdayFriendId = record.name;
						}
						OptionsMenu.open = false;
						if (mainScreen.messageScreen != null) {
							mainScreen.changeScreen(5);
							// Reuses the loaded system messages unless they were marked stale.
							// Otherwise it clears the flag and queues a reload.
							if (mainScreen.messageScreen.systemMessages != null && !MessageCanvas.systemStale) {
								mainScreen.messageScreen.setState(6);
							} else {
								MessageCanvas.systemStale = false;
								actionHandler.request(27, 1, 10);
							}
						} else {
							actionHandler.request(27, 1, 100);
						}
					}
				}

				this.display.setCurrent(null);
				this.display.setCurrent(mainScreen);
			} else if (action.compareTo("SHOW_STATUS") == 0) {
				System.out.println("INVOC_SHOW_STATUS:");
				if (loggedIn && mainScreen.state != 2) {
					NamedRecord record = ProfileCodec.decodeRecord(data);
					if (record != null) {
						System.out.println("INVOC_SHOW_STATUS read data:" + record.name);
						statusFriendId = record.name;
					}
					// With no main menu yet, the switch is queued through actionHandler instead of
					// made now.
					if (mainScreen.mainMenuScreen == null) {
						OptionsMenu.open = false;
						actionHandler.request(3, 1, 10);
					} else {
						OptionsMenu.open = false;
						mainScreen.changeScreen(3);
					}
				}

				this.display.setCurrent(null);
				this.display.setCurrent(mainScreen);
			} else if (action.compareTo("SHOW_MESSAGE") == 0) {
				if (loggedIn) {
					OptionsMenu.open = false;
					if (mainScreen.messageScreen != null) {
						mainScreen.changeScreen(5);
					} else {
						actionHandler.request(6, 1, 10);
					}
				}

				this.display.setCurrent(null);
				this.display.setCurrent(mainScreen);
			} else if (action.compareTo("SHOW") == 0) {
				System.out.println("SHOW");
				if (loggedIn && mainScreen.state != 2) {
					if (mainScreen.mainMenuScreen == null) {
						OptionsMenu.open = false;
						actionHandler.request(3, 1, 10);
					} else {
						OptionsMenu.open = false;
						mainScreen.changeScreen(3);
					}
				}

				mainScreen.showLoading();
				this.display.setCurrent(null);
				this.display.setCurrent(mainScreen);
				MainCanvas.hideLoading();
			} else if (action.compareTo("STOP") == 0) {
				// Must come before destroyApp so that shutdown sends CONFIG but not STOP.
				this.running = false;

				try {
					if (mainScreen != null && mainScreen.loginScreen != null) {
						mainScreen.loginScreen = null;
					}

					this.destroyApp(false);
					this.notifyDestroyed();
				} catch (Exception e) {
				}
			} else if (action.compareTo("CONFIG") == 0) {
				System.out.println("INVOC_CONFIG start");

				try {
					ConfigData config;
					// A null parse leaves every setting as it was; a decoded config is saved at
					// once.
					if ((config = ProfileCodec.parseProfile(data)) != null) {
						MainCanvas.userName = config.username;
						MainCanvas.password = config.password;
						MainCanvas.rememberPassword = config.rememberPassword;
						MainCanvas.trafficNoticeOn = config.trafficNoticeOn;
						MainCanvas.refreshIntervalSec = config.refreshSeconds;
						// true maps to 0 and false to 1, which sendRequest reverses for CONFIG.
						MainCanvas.standbyDisplayOption = config.standbyDisplayOn ? 0 : 1;
						SaveStore.save();
					}
				} catch (Exception e) {
				}

				this.display.setCurrent(null);
				this.display.setCurrent(mainScreen);
				if (!mainScreen.running) {
					mainScreen.startThread();
				}

				MainCanvas.hideLoading();
			} else if (action.compareTo("SESSION") == 0) {
				try {
					Header header;
					// A header that cannot be read leaves the old session values in place.
					if ((header = Serializer.readHeader(data)) != null) {
						MainCanvas.uid = header.uid;
						MainCanvas.verify = header.verify;
						MainCanvas.wapVerify = header.wapVerify;
					}
				} catch (Exception e) {
				}

				this.display.setCurrent(null);
				this.display.setCurrent(mainScreen);
				if (!mainScreen.running) {
					mainScreen.startThread();
				}

				MainCanvas.hideLoading();
			} else if (action.compareTo("REFRESH") == 0) {
				System.out.println("MainApp INVOC_REFRESH:" + "REFRESH");

				try {
					// Only queues a refresh when the user is logged in; failures are swallowed.
					if (loggedIn && actionHandler != null) {
						actionHandler.request(43, 0, 100);
					}
				} catch (Exception e) {
				}
			}

			return arg;
		}
    }

    public static boolean isRatAbsent() {
		// True when the com.sonyericsson.net.rat system property is not defined.
		return System.getProperty("com.sonyericsson.net.rat") == null;
    }

    public static boolean isMccChanged() {
		String cmcc = System.getProperty("com.sonyericsson.net.cmcc");
		String mcc;
		// False when mcc is undefined; true when mcc differs from cmcc, including when cmcc is
		// undefined.
		return (mcc = System.getProperty("com.sonyericsson.net.mcc")) == null ? false : !mcc.equals(cmcc);
    }

    public static String getSubscriberNumber() {
		String number;
		// Returns an empty string rather than null when the property is missing.
		return (number = System.getProperty("com.sonyericsson.sim.subscribernumber")) == null ? "" : number;
    }

    /**
     * Returns the text before the first slash of microedition.platform, so "X100/R1A" gives
     * "X100". It falls back to "Norika" when the property is missing, has no slash, or starts with
     * a slash.
     */
    private static String detectPlatform() {
		String prop;
		int slash;
		if ((prop = System.getProperty("microedition.platform")) == null) {
			return "Norika";
		} else if ((slash = prop.indexOf("/")) > 0) {
			return prop.substring(0, slash);
		} else {
			return "Norika";
		}
    }

    // allDay events are shifted by 12 hours; every event spans 10 minutes
    public static boolean hasCalendarEvent(Calendar calendar, String summary, boolean allDay) {
		String[] listNames;
		// Only the first event list is searched; with no lists the result is false.
		if ((listNames = PIM.getInstance().listPIMLists(PIM.EVENT_LIST)) != null && listNames.length != 0) {
			EventList evtList;
			try {
				// Mode 1 is PIM.READ_ONLY.
				evtList = (EventList)PIM.getInstance().openPIMList(PIM.EVENT_LIST, 1, listNames[0]);
			} catch (PIMException ex) {
				return false;
			}

			boolean found = false;

			try {
				// 43200000 ms is 12 h and 600000 ms is 10 min. For an all-day event at midnight,
				// the search covers starts from 11:59:59.999 to 12:10:00.001. Otherwise it covers
				// starts from t-1 ms to t+10 min+1 ms. Search errors are swallowed and return
				// whatever was found before them.
				Enumeration e = evtList.items(EventList.STARTING, calendar.getTime().getTime() + 43200000L - 1L, calendar.getTime().getTime() + 43200000L + 600000L + 1L, true);
				if (!allDay) {
					e = evtList.items(EventList.STARTING, calendar.getTime().getTime() - 1L, calendar.getTime().getTime() + 600000L + 1L, true);
				}

				while(e.hasMoreElements()) {
					Event evt = (Event)e.nextElement();
					// If the list has no SUMMARY field, nothing can match and the result is false.
					if (evtList.isSupportedField(Event.SUMMARY)) {
						String text;
						if ((text = evt.getString(Event.SUMMARY, 0)) != null && text.equals(summary)) {
							found = true;
							break;
						}
					}
				}
			} catch (Exception ex) {
			}

			try {
				evtList.close();
			} catch (PIMException ex) {
			}

            return found;
		} else {
			return false;
		}
    }

    /**
     * Returns true without writing when a matching event already exists. New events use the same
     * offsets that hasCalendarEvent searches for, so a second call finds the first.
     */
    public final boolean addCalendarEvent(Calendar date, String summary, boolean allDay) {
		if (hasCalendarEvent(date, summary, allDay)) {
			return true;
		} else {
			String[] listNames;
			if ((listNames = PIM.getInstance().listPIMLists(PIM.EVENT_LIST)) != null && listNames.length != 0) {
				EventList evtList;
				try {
					// Mode 2 is PIM.WRITE_ONLY.
					evtList = (EventList)PIM.getInstance().openPIMList(PIM.EVENT_LIST, 2, listNames[0]);
				} catch (PIMException e) {
					System.out.println(e.toString());
					return false;
				}

				evtList.getSupportedFields();
				Event evt = evtList.createEvent();
				if (evtList.isSupportedField(Event.SUMMARY)) {
					evt.addString(Event.SUMMARY, 0, summary);
				}

				if (evtList.isSupportedField(Event.START)) {
					if (allDay) {
						evt.addDate(Event.START, 0, date.getTime().getTime() + 43200000L);
					} else {
						evt.addDate(Event.START, 0, date.getTime().getTime());
					}
				}

				if (evtList.isSupportedField(Event.END)) {
					if (allDay) {
						evt.addDate(Event.END, 0, date.getTime().getTime() + 43200000L + 600000L);
					} else {
						evt.addDate(Event.END, 0, date.getTime().getTime() + 600000L);
					}
				}

				if (evtList.isSupportedField(Event.ALARM)) {
					// An alarm of 0 seconds goes off at the start time.
					evt.addInt(Event.ALARM, 0, 0);
				}

				try {
					// maxCategories 0 means the list has no categories; the event joins "Work"
					// only if that category already exists.
					if (evtList.maxCategories() != 0 && evtList.isCategory("Work")) {
						evt.addToCategory("Work");
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}

				evtList.importEvent(evt);
				boolean success = false;

				try {
					// The result is true only if the commit succeeds.
					evt.commit();
					success = true;
				} catch (PIMException e) {
					System.out.println(e.toString());
				}

				try {
					evtList.close();
				} catch (PIMException e) {
				}

                return success;
			} else {
				return false;
			}
		}
    }

	public static SearchState[] receivedCommentThreads;
	public static SearchState[] sentCommentThreads;
	/**
	 * Shared stores reachable from any screen. initStores builds the single-object ones at first
	 * start; the array fields and ranchFriendList are not assigned in this class.
	 */
	public static EntryList2 noticeList;
	public static EntryLists[] inboxThreads;
	public static SelectionList[] uCommentThreads;
	public static VectorHolder inboxList;
	public static CommentList[] uSendThreads;
	public static ContactList uSendList;
	public static FriendList gardenFriendList;
	public static ItemList birthdayList;
	public static FriendList ranchFriendList;
	public static RecordInfo homeInfo;
	public static ItemList2 uCommentList;
	public static AlbumList receivedCommentList;
	public static AlbumList sentCommentList;
	public static TaskListHolder systemMessageList;
	public static AlbumEntry gardenDetail;
}
