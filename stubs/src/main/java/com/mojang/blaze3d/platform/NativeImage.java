// Stand-in for the game (Minecraft): an image in memory, read from PNG through ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    public enum Format { RGBA, RGB }

    private final BufferedImage image;
    private boolean closed;

    /**
     * Both flags are ignored: every image is an ARGB BufferedImage, not the game's native buffer.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    private NativeImage(BufferedImage image) { this.image = image; }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("Bad PNG image");
        NativeImage result = new NativeImage(Format.RGBA, read.getWidth(), read.getHeight(), false);
        result.image.getGraphics().drawImage(read, 0, 0, null);
        return result;
    }

    public int m_84982_() { return image.getWidth(); }

    public int m_85084_() { return image.getHeight(); }

    public int getPixelRGBA(int x, int y) { return image.getRGB(x, y); }

    /** Scales the given part of this image to fill the whole of the other one. */
    public void m_85034_(int x, int y, int width, int height, NativeImage target) {
        Graphics2D g = target.image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, target.m_84982_(), target.m_85084_(), x, y, x + width, y + height, null);
        g.dispose();
    }

    public boolean isClosed() { return closed; }

    /**
     * Only marks the image closed, whereas the game frees its native memory.
     */
    @Override
    public void close() { closed = true; }
}
