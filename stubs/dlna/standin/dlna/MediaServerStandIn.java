/*
 * Serves a small fixed ContentDirectory tree over plain sockets. start opens a loopback port, and
 * a daemon thread accepts connections and hands each one to its own thread. That thread parses the
 * request head and body, then routes by path to the description, the SCPD, Browse or an item's
 * bytes, answering once and closing. start must come before getBaseUrl, description or object,
 * since they read the bound port.
 */
package standin.dlna;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a UPnP/DLNA media server (DMS) on the home network, an outside host. It listens on
 * loopback only and serves its device description, the ContentDirectory SCPD, ContentDirectory
 * Browse (BrowseMetadata and BrowseDirectChildren) answered as DIDL-Lite from its own small data,
 * and each item's resource over HTTP (GET and HEAD). While it runs, the setting
 * {@link #LOCATION_SETTING} (a system property) holds the URL of its description, as the LOCATION
 * of an SSDP answer would.
 *
 * Data: container "0" (root) holds container "1" (Videos), which holds the video items "11" and
 * "12".
 */
public class MediaServerStandIn {

    /** The setting that points at the description of the running stand-in. */
    public static final String LOCATION_SETTING = "dlna.mediaserver.location";

    public static final String UDN = "uuid:00000000-0000-1000-8000-standin00001";
    public static final String FRIENDLY_NAME = "Stand-in Media Server";
    public static final String CDS_SERVICE_TYPE = "urn:schemas-upnp-org:service:ContentDirectory:1";
    public static final String PROFILE = "AVC_MP4_BL_CIF15_AAC_520";

    private static final String DIDL_OPEN = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
            + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
            + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">";

    private final Map<String, byte[]> mResources = new LinkedHashMap<String, byte[]>();
    private ServerSocket mServer;
    private Thread mThread;
    private int mUpdateId = 1;

    public MediaServerStandIn() {
        mResources.put("11", resourceBytes(4096));
        mResources.put("12", resourceBytes(2048));
    }

    private static byte[] resourceBytes(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) i;
        }
        return b;
    }

    /** Starts listening on a free loopback port and publishes the location setting. */
    public synchronized void start() throws IOException {
        mServer = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServer.isClosed()) {
                    try {
                        final Socket s = mServer.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "MediaServerStandIn-conn").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "MediaServerStandIn");
        mThread.setDaemon(true);
        mThread.start();
        System.setProperty(LOCATION_SETTING, getBaseUrl() + "/description.xml");
    }

    public synchronized void stop() throws IOException {
        System.clearProperty(LOCATION_SETTING);
        if (mServer != null) {
            mServer.close();
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getLocalPort();
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            String head = readHead(in);
            String[] lines = head.split("\r\n");
            String[] request = lines[0].split(" ");
            String method = request[0];
            String path = request.length > 1 ? request[1] : "/";
            int length = 0;
            for (String l : lines) {
                if (l.toLowerCase(Locale.US).startsWith("content-length:")) {
                    length = Integer.parseInt(l.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            answer(s.getOutputStream(), method, path, new String(body, 0, read, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            out.write(c);
            byte[] b = out.toByteArray();
            int n = b.length;
            if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
                break;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private void answer(OutputStream out, String method, String path, String body) throws IOException {
        if (path.equals("/description.xml")) {
            send(out, method, 200, "text/xml; charset=\"utf-8\"", description().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/cds/scpd.xml")) {
            send(out, method, 200, "text/xml; charset=\"utf-8\"", scpd().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/cds/control") && method.equals("POST")) {
            String action = body.contains(":Browse") ? browse(body) : null;
            if (action == null) {
                send(out, method, 500, "text/xml; charset=\"utf-8\"", fault(401, "Invalid Action").getBytes(StandardCharsets.UTF_8));
            } else {
                send(out, method, 200, "text/xml; charset=\"utf-8\"", action.getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/media/") && mResources.containsKey(path.substring(7))) {
            // Range headers are ignored and the whole body always goes out with 200, although each
            // item's DLNA.ORG_OP=01 tells clients that byte seeking is offered.
            send(out, method, 200, "video/mp4", mResources.get(path.substring(7)));
        } else {
            send(out, method, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(OutputStream out, String method, int status, String type, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Internal Server Error";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "transferMode.dlna.org: Streaming\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!method.equals("HEAD")) {
            out.write(body);
        }
        out.flush();
    }

    private String description() {
        return "<?xml version=\"1.0\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:dlna=\"urn:schemas-dlna-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<URLBase>" + getBaseUrl() + "/</URLBase>"
                + "<device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
                + "<dlna:X_DLNADOC>DMS-1.50</dlna:X_DLNADOC>"
                + "<friendlyName>" + FRIENDLY_NAME + "</friendlyName>"
                + "<manufacturer>Stand-in</manufacturer>"
                + "<modelName>Stand-in DMS</modelName>"
                + "<UDN>" + UDN + "</UDN>"
                + "<serviceList><service>"
                + "<serviceType>" + CDS_SERVICE_TYPE + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
                + "<SCPDURL>/cds/scpd.xml</SCPDURL>"
                + "<controlURL>/cds/control</controlURL>"
                + "<eventSubURL>/cds/event</eventSubURL>"
                + "</service></serviceList>"
                + "</device></root>";
    }

    /**
     * The action list names GetSystemUpdateID, yet answer gives every request that is not a Browse
     * a 401 fault, unlike a real ContentDirectory, which must answer that action.
     */
    private static String scpd() {
        return "<?xml version=\"1.0\"?>"
                + "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<actionList>"
                + "<action><name>Browse</name></action>"
                + "<action><name>GetSystemUpdateID</name></action>"
                + "</actionList>"
                + "</scpd>";
    }

    private static String arg(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1).trim() : null;
    }

    /** A BrowseResponse envelope, or null for an unknown object (answered as a fault). */
    private String browse(String body) {
        String objectId = arg(body, "ObjectID");
        String flag = arg(body, "BrowseFlag");
        StringBuilder didl = new StringBuilder(DIDL_OPEN);
        int returned;
        int total;
        if ("BrowseMetadata".equals(flag)) {
            String object = object(objectId);
            // An object it does not hold ends in error 401 (Invalid Action) here, where a real
            // ContentDirectory answers 701 (No such object).
            if (object == null) {
                return null;
            }
            didl.append(object);
            returned = 1;
            total = 1;
        } else if ("0".equals(objectId)) {
            didl.append(object("1"));
            returned = 1;
            total = 1;
        } else if ("1".equals(objectId)) {
            // StartingIndex and RequestedCount are ignored, so every child comes back in one
            // answer, whereas a real server pages by them.
            for (String id : mResources.keySet()) {
                didl.append(object(id));
            }
            returned = mResources.size();
            total = mResources.size();
        } else if (object(objectId) != null) {
            returned = 0;
            total = 0;
        } else {
            return null;
        }
        didl.append("</DIDL-Lite>");
        return "<?xml version=\"1.0\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:BrowseResponse xmlns:u=\"" + CDS_SERVICE_TYPE + "\">"
                + "<Result>" + escape(didl.toString()) + "</Result>"
                + "<NumberReturned>" + returned + "</NumberReturned>"
                + "<TotalMatches>" + total + "</TotalMatches>"
                + "<UpdateID>" + mUpdateId + "</UpdateID>"
                + "</u:BrowseResponse></s:Body></s:Envelope>";
    }

    private String object(String id) {
        if ("0".equals(id)) {
            return "<container id=\"0\" parentID=\"-1\" restricted=\"1\" childCount=\"1\">"
                    + "<dc:title>Root</dc:title><upnp:class>object.container</upnp:class></container>";
        } else if ("1".equals(id)) {
            return "<container id=\"1\" parentID=\"0\" restricted=\"1\" childCount=\"" + mResources.size() + "\">"
                    + "<dc:title>Videos</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>";
        } else if (mResources.containsKey(id)) {
            return "<item id=\"" + id + "\" parentID=\"1\" restricted=\"1\">"
                    + "<dc:title>Stand-in video " + id + "</dc:title>"
                    + "<upnp:class>object.item.videoItem</upnp:class>"
                    + "<dc:date>2026-12-01T20:00:00</dc:date>"
                    + "<upnp:genre>Documentary</upnp:genre>"
                    + "<res protocolInfo=\"http-get:*:video/mp4:DLNA.ORG_PN=" + PROFILE
                    + ";DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01500000000000000000000000000000\""
                    + " size=\"" + mResources.get(id).length + "\" duration=\"0:00:10.000\" resolution=\"352x288\">"
                    + getBaseUrl() + "/media/" + id + "</res>"
                    + "</item>";
        }
        return null;
    }

    /** A SOAP fault carrying a UPnP error (the other device stand-ins answer theirs with it too). */
    public static String fault(int code, String description) {
        return "<?xml version=\"1.0\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + description + "</errorDescription></UPnPError>"
                + "</detail></s:Fault></s:Body></s:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
