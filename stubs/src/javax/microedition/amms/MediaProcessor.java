// Stand-in for the phone API (JSR-234 AMMS), used when the MIDlet runs in MicroEmulator.
// Decodes the input picture with javax.imageio, crops and scales it as ImageTransformControl asks and
// writes it in the ImageFormatControl's format and quality.
package javax.microedition.amms;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;

public class MediaProcessor implements Controllable {
    private BufferedImage source;
    private OutputStream output;
    private final ImageControl control = new ImageControl();

    MediaProcessor() {
    }

    /**
     * length is ignored; ImageIO reads the stream through to its end.
     */
    public void setInput(InputStream input, int length) throws MediaException {
        try {
            source = ImageIO.read(input);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        if (source == null) {
            throw new MediaException("unreadable image");
        }
        control.setSourceRect(0, 0, source.getWidth(), source.getHeight());
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    public Control getControl(String controlType) {
        if (controlType.endsWith(".ImageTransformControl") || controlType.endsWith(".ImageFormatControl")) {
            return control;
        }
        return null;
    }

    public Control[] getControls() {
        return new Control[] { control };
    }

    public void complete() throws MediaException {
        ImageControl c = control;
        int w = c.enabled && c.targetWidth > 0 ? c.targetWidth : c.width;
        int h = c.enabled && c.targetHeight > 0 ? c.targetHeight : c.height;
        BufferedImage target = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = target.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        // The source rectangle crops the picture even while the transform is disabled, whereas in
        // AMMS a disabled ImageTransformControl has no effect.
        g.drawImage(source, 0, 0, w, h, c.x, c.y, c.x + c.width, c.y + c.height, null);
        g.dispose();
        Iterator writers = ImageIO.getImageWritersByMIMEType(c.format);
        if (!writers.hasNext()) {
            throw new MediaException(c.format);
        }
        ImageWriter writer = (ImageWriter) writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (c.quality >= 0 && param.canWriteCompressed()) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(c.quality / 100f);
        }
        try {
            ImageOutputStream out = ImageIO.createImageOutputStream(output);
            writer.setOutput(out);
            writer.write(null, new IIOImage(target, null, null), param);
            out.flush();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        } finally {
            writer.dispose();
        }
    }

    private static class ImageControl implements ImageTransformControl, ImageFormatControl {
        boolean enabled;
        int x, y, width, height, targetWidth, targetHeight;
        String format = "image/jpeg";
        int quality = -1;

        public void setEnabled(boolean enable) { enabled = enable; }
        /**
         * Gives the width of the current source rectangle, which matches the picture only until
         * setSourceRect changes it; AMMS gives the source image's size.
         */
        public int getSourceWidth() { return width; }
        public int getSourceHeight() { return height; }

        public void setSourceRect(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * rotation is ignored, so the output is never rotated as AMMS does for a non-zero angle.
         */
        public void setTargetSize(int width, int height, int rotation) {
            targetWidth = width;
            targetHeight = height;
        }

        public void setFormat(String format) { this.format = format; }

        public int setParameter(String parameter, int value) {
            if ("quality".equals(parameter)) {
                quality = value;
            }
            return value;
        }
    }
}
