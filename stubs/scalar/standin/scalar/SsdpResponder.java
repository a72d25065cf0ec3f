package standin.scalar;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/**
 * The SSDP side of a stand-in device on the home network (an outside host): it listens on a free
 * loopback UDP port and answers each M-SEARCH with the device's UDN and the description URL it
 * gives at that moment; while it runs the setting {@link TvStandIn#SEARCH_ADDRESS_SETTING} (where
 * the discovery sends M-SEARCH) points at it.
 */
public final class SsdpResponder {

    private final DatagramSocket mSocket;

    public SsdpResponder(final String udn, final Supplier<String> location) throws IOException {
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        mSocket = new DatagramSocket(0, loopback);
        final Thread ssdp = new Thread(new Runnable() {
            @Override
            public void run() {
                answerSearches(udn, location);
            }
        }, "StandIn-ssdp");
        ssdp.setDaemon(true);
        ssdp.start();
        System.setProperty(TvStandIn.SEARCH_ADDRESS_SETTING, loopback.getHostAddress() + ":" + mSocket.getLocalPort());
    }

    public void close() {
        System.clearProperty(TvStandIn.SEARCH_ADDRESS_SETTING);
        mSocket.close();
    }

    private void answerSearches(String udn, Supplier<String> location) {
        final byte[] buf = new byte[2048];
        while (!mSocket.isClosed()) {
            try {
                final DatagramPacket in = new DatagramPacket(buf, buf.length);
                mSocket.receive(in);
                final String request = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                if (!request.startsWith("M-SEARCH")) {
                    continue;
                }
                String st = "upnp:rootdevice";
                for (String line : request.split("\r\n")) {
                    if (line.regionMatches(true, 0, "ST:", 0, 3)) {
                        final String asked = line.substring(3).trim();
                        if (!asked.equals("ssdp:all")) {
                            st = asked;
                        }
                    }
                }
                final String answer = "HTTP/1.1 200 OK\r\n"
                        + "CACHE-CONTROL: max-age=1800\r\n"
                        + "EXT:\r\n"
                        + "LOCATION: " + location.get() + "\r\n"
                        + "SERVER: Linux/4.0 UPnP/1.0 StandIn/1.0\r\n"
                        + "ST: " + st + "\r\n"
                        + "USN: " + udn + "::" + st + "\r\n"
                        + "\r\n";
                final byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                mSocket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }
}
