/*
 * Checks that a JPEG handed over through a file invocation before login is kept pending, then
 * resized, captioned and uploaded once the user logs in, and that the server ends up holding
 * exactly the uploaded bytes. The helpers build blank JPEGs of a given size and pass them through
 * KxMIDlet.resizeImage, so the second test can check the resize rule without the phone's screens.
 */
package unnamed;

import static org.junit.Assert.*;

import com.sonyericsson.kx.KxMIDlet;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import javax.imageio.ImageIO;
import javax.microedition.content.Registry;
import org.junit.Test;

/** J23: a picture handed over as a file: invocation is resized, captioned and uploaded. */
public class PhotoUploadTest {
    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static BufferedImage resized(int width, int height, int newWidth, int newHeight) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The resized bytes are decoded again with ImageIO, so the checks read the size of the
        // JPEG that was actually written.
        KxMIDlet.resizeImage(new ByteArrayInputStream(jpeg(width, height)), out, true, newWidth, newHeight);
        return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void pictureHandedOverBeforeLoginIsUploadedAfterIt() throws Exception {
        MainCanvas canvas = Phone.start();
        // MicroEmulator's FileConnection root for file:///c/...
        File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
        dir.mkdirs();
        File picture = File.createTempFile("photo", ".jpg", dir);
        picture.deleteOnExit();
        java.nio.file.Files.write(picture.toPath(), jpeg(640, 480));
        // The size is read when the invocation arrives: the index goes back to 1 straight after,
        // yet the upload still comes out at 504x378, which is 640x480 scaled so the long side is
        // 504 and the height is 480*504/640 = 378.
        MainCanvas.photoSizeIndex = 2; // photo size option 2 (large)
        Registry.deliver("file:///c/" + picture.getName(), null, null);
        MainCanvas.photoSizeIndex = 1;
        assertTrue(KxMIDlet.photoPending);
        Phone.pause(500);
        Phone.submitLogin(canvas);
        Phone.waitFor(() -> canvas.state == 7);
        assertEquals(108, UpdateCanvas.image.getWidth());
        assertEquals(81, UpdateCanvas.image.getHeight());
        BufferedImage full = ImageIO.read(new ByteArrayInputStream(UpdateCanvas.photoData));
        assertEquals(504, full.getWidth());
        assertEquals(378, full.getHeight());
        // Select opens the caption box; after it, down and select start the upload.
        Phone.press(-5);
        Phone.enter("Sunset");
        assertEquals("Sunset", UpdateCanvas.caption);
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitFor(() -> canvas.dialogVisible && UpdateCanvas.uploadSucceeded);
        assertEquals(42, MainCanvas.requestId);
        // The connection reports 100 once the whole body has been sent.
        assertEquals(100, KxMIDlet.apiClient.connection.getProgress());
        InputStream in = new URL("http://127.0.0.1:" + Phone.server.getPort() + "/img/up1.jpg").openStream();
        ByteArrayOutputStream held = new ByteArrayOutputStream();
        // Reads until read returns -1, so every stored byte is compared with photoData.
        for (int b; (b = in.read()) >= 0; ) {
            held.write(b);
        }
        assertArrayEquals(UpdateCanvas.photoData, held.toByteArray());
    }

    /** The long side is fitted to the first size, the aspect kept; a portrait picture turns the box. */
    @Test
    public void resizeKeepsOrientationAndAspect() throws Exception {
        BufferedImage land = resized(640, 480, 108, 81);
        assertTrue(UpdateCanvas.landscape);
        assertEquals(108, land.getWidth());
        assertEquals(81, land.getHeight());
        BufferedImage port = resized(480, 640, 108, 81);
        assertFalse(UpdateCanvas.landscape);
        assertEquals(81, port.getWidth());
        assertEquals(108, port.getHeight());
        // With the long side fitted to 378, the height is 250*378/1000 = 94.5, which is cut to 94
        // rather than the box's 117.
        BufferedImage wide = resized(1000, 250, 378, 117);
        assertEquals(378, wide.getWidth());
        assertEquals(94, wide.getHeight());
    }
}
