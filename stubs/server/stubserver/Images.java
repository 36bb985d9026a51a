/*
 * Stand-in for the app's own HTTP server (portal and account API): picture helpers. Draws the
 * plain picture shown for an entity that has no uploaded one, and reads the size of uploads.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

class Images {

    /** A square in a colour taken from the entity id, with a lighter inner square. */
    static byte[] placeholder(long entity, String size) {
        int side = "tiny".equals(size) ? 40 : "small".equals(size) ? 80 : "medium".equals(size) ? 160 : 320;
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color color = Color.getHSBColor((entity * 37 % 360) / 360f, 0.45f, 0.85f);
        g.setColor(color);
        g.fillRect(0, 0, side, side);
        g.setColor(color.brighter());
        g.fillRect(side / 4, side / 4, side / 2, side / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Width and height of an uploaded picture, or zeros if it cannot be read. */
    static int[] dimensions(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            return img == null ? new int[]{0, 0} : new int[]{img.getWidth(), img.getHeight()};
        } catch (IOException | RuntimeException e) {
            return new int[]{0, 0};
        }
    }
}
