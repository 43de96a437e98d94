package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Part of the back-end replacement (stubs/backend): the image host the seed's URLs name
 * (/imagenes/NAME.png). Each name gets a plain placeholder, one solid colour derived from the name;
 * a NAME.pdf gets a one-page document under that name.
 */
final class ImageService extends Router.Service {

    ImageService(Store store) {
        super(store);
        on("GET", "{name}", r -> {
            if (r.param("name").endsWith(".pdf")) return new Router.Reply(200, "application/pdf", Pdf.document(r.param("name")));
            float hue = (r.param("name").hashCode() & 0xffff) / 65536f;
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Router.Reply(200, "image/png", png.toByteArray());
        });
    }
}
