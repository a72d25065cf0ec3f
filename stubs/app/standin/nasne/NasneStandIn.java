package standin.nasne;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * Stand-in for a nasne (a network TV recorder) on the home network, an outside host. It listens on
 * loopback only and serves, over HTTP, the icon its device description names: a 120 x 120 PNG at
 * {@link #ICON_PATH}. {@link #baseUrl()} is the base URL of its description.
 */
public class NasneStandIn {

    public static final String ICON_PATH = "/icon/nasne120.png";
    public static final int ICON_SIZE = 120;

    private HttpServer mServer;

    public synchronized void start() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] icon = png.toByteArray();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(ICON_PATH, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        mServer.start();
    }

    public synchronized void stop() {
        mServer.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }
}
