package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Photo upload screen (state 7). KxMIDlet fills the statics from a file: invocation. Index 0 is
 * the caption row, which opens a text box, and index 1 the send row, which uploads through state 2
 * (request 42). The file name row between them can't be selected.
 */
public final class UpdateCanvas {
    public static byte[] photoData;
    // Indexed by MainCanvas.photoSizeIndex (0 small, 1 medium, 2 large). KxMIDlet's unused static
    // arrays each hold one 4:3 size as {w, h, h, w}: small is 156x117, large 504x378, and medium
    // is 378x283 between them. resizeImage keeps the aspect ratio, so the width sets the long side.
    public static int[] widths = {156, 378, 504};
    public static int[] heights = {117, 283, 378};
    public static String sourceUrl;
    public static String fileName = "";
    public static String caption = "";
    public static Image image;
    public static boolean landscape = true;
    /**
     * Set by MainCanvas.showRequestResult when the upload succeeded; the result dialog's right key
     * then leaves for the menu and the background.
     */
    public static boolean uploadSucceeded = false;
    public int selectedIndex = 0;

    public final void start() {
        this.selectedIndex = 0;
        updateSoftKeys();
    }

    /**
     * The preview is 108x81, or 81x108 for a portrait photo, centred under the top bar. Rows are
     * 32 pixels tall, as on MainScreen.
     */
    public final void paint(Graphics gfx) {
        gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        gfx.setColor(Theme.whiteColor);
        gfx.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        gfx.drawImage(MainCanvas.publicHeaderImage, 0, 0, 0);
        gfx.setFont(Theme.boldFont);
        MiscUtil.drawLabel(gfx, 35, MainCanvas.screenWidth / 2, 3, 17);
        int y = MainCanvas.publicHeaderImage.getHeight() + 8;
        if (image != null) {
            gfx.drawImage(image, MainCanvas.screenWidth / 2, y, 17);
        }
        y += (landscape ? 81 : 108) + 8;
        gfx.setFont(Theme.smallFont);
        int textY = (32 - Theme.smallFont.getHeight()) / 2;
        if (this.selectedIndex == 0) {
            OptionsMenu.paintBar(gfx, 0, y, 32);
        }
        MiscUtil.applyColor(gfx, Theme.backColor);
        MiscUtil.drawLabel(gfx, 36, 12, y + textY, 0);
        gfx.drawString(MiscUtil.truncate(caption, 8), 12 + Theme.smallFont.stringWidth(MainCanvas.strings[36]) + 4, y + textY, 0);
        MiscUtil.drawDivider(gfx, y + 32);
        MiscUtil.applyColor(gfx, Theme.grayColor);
        MiscUtil.drawLabel(gfx, 37, 12, y + 32 + textY, 0);
        gfx.drawString(fileName, 12 + Theme.smallFont.stringWidth(MainCanvas.strings[37]) + 4, y + 32 + textY, 0);
        MiscUtil.drawDivider(gfx, y + 64);
        if (this.selectedIndex == 1) {
            OptionsMenu.paintBar(gfx, 0, y + 64, 32);
        }
        MiscUtil.applyColor(gfx, Theme.backColor);
        MiscUtil.drawLabel(gfx, 38, MainCanvas.screenWidth / 2, y + 64 + textY, 17);
    }

    /**
     * Takes a finished text-box result once, as MainScreen.update does; a cancelled box leaves the
     * caption as it was.
     */
    public final void update() {
        if (KxMIDlet.textBoxText != null) {
            caption = TextUtils.normalizeText(KxMIDlet.textBoxText, false);
            KxMIDlet.textBoxText = null;
            KxMIDlet.textBoxConfirmed = false;
        }
        updateSoftKeys();
    }

    /**
     * Middle key label: 123 for the caption, 125 for send. The right key sends the app to the
     * background.
     */
    private void updateSoftKeys() {
        KxMIDlet.mainScreen.setSoftKeys(-1, this.selectedIndex == 0 ? 123 : 125, 130);
    }

    public final void handleKey(int action) {
        switch (action) {
            case 0:
            case 2:
                // Two selectable rows, so up and down both switch between them.
                this.selectedIndex = 1 - this.selectedIndex;
                return;
            case 4:
                if (this.selectedIndex == 0) {
                    KxMIDlet.instance.showTextBox(36, caption, KxMIDlet.submitCommand, 100, TextField.ANY, KxMIDlet.mainScreen);
                    return;
                }
                // changeScreen(2) starts RequestThread(42) from requestId.
                MainCanvas.requestId = 42;
                KxMIDlet.mainScreen.changeScreen(2);
                return;
            case 8:
                // As MainCanvas does for state 7: menuOnReturn makes showNotify return to the menu.
                KxMIDlet.instance.display.setCurrent(null);
                KxMIDlet.menuOnReturn = true;
                return;
            default:
                return;
        }
    }
}
