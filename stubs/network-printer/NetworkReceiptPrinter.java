import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Stand-in for a network receipt printer (a device, not rebuilt here): a TCP listener on this
 * machine that keeps the bytes each connection sends and writes the GS v 0 raster images among
 * them, stacked, as one PNG, so that a person can look at the receipt.
 *
 * Run: java stubs/network-printer/NetworkReceiptPrinter.java [port] [png file]
 * (defaults 9100 and receipt.png). It listens on 127.0.0.1 until stopped.
 */
public class NetworkReceiptPrinter {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        File png = new File(args.length > 1 ? args[1] : "receipt.png");
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("receipt printer listening on 127.0.0.1:" + port);
            while (true) {
                try (Socket socket = server.accept()) {
                    receive(socket.getInputStream(), png);
                }
            }
        }
    }

    /** Reads until the sender closes; the PNG is rewritten each time another image is complete. */
    private static void receive(InputStream in, File png) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int images = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            received.write(buffer, 0, n);
            List<BufferedImage> found = rasters(received.toByteArray());
            if (found.size() > images) {
                images = found.size();
                ImageIO.write(stack(found), "png", png);
                System.out.println("received " + received.size() + " bytes, " + images + " image(s): " + png.getAbsolutePath());
            }
        }
    }

    /** Every complete GS v 0 image: GS 'v' '0' m xL xH yL yH, then xL+xH*256 bytes per row. */
    private static List<BufferedImage> rasters(byte[] data) {
        List<BufferedImage> images = new ArrayList<>();
        int i = 0;
        while (i + 8 <= data.length) {
            if (data[i] != 0x1d || data[i + 1] != 'v' || data[i + 2] != '0') {
                i++;
                continue;
            }
            int rowBytes = (data[i + 4] & 0xff) | (data[i + 5] & 0xff) << 8;
            int rows = (data[i + 6] & 0xff) | (data[i + 7] & 0xff) << 8;
            int start = i + 8;
            if (start + rowBytes * rows > data.length) {
                break;
            }
            if (rowBytes > 0 && rows > 0) {
                BufferedImage image = new BufferedImage(rowBytes * 8, rows, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < rowBytes * 8; x++) {
                        boolean dot = (data[start + y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0;
                        image.setRGB(x, y, dot ? 0x000000 : 0xffffff);
                    }
                }
                images.add(image);
            }
            i = start + rowBytes * rows;
        }
        return images;
    }

    private static BufferedImage stack(List<BufferedImage> images) {
        int width = 0;
        int height = 0;
        for (BufferedImage image : images) {
            width = Math.max(width, image.getWidth());
            height += image.getHeight();
        }
        BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        page.getGraphics().fillRect(0, 0, width, height);
        int y = 0;
        for (BufferedImage image : images) {
            page.getGraphics().drawImage(image, 0, y, null);
            y += image.getHeight();
        }
        return page;
    }
}
