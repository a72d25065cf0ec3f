package standin.dlna;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.scalar.SsdpResponder;

/**
 * Stand-in for a Blu-ray home theatre system of 2013 on the home network (an outside host), which
 * is remote-controlled over UNR and lists its inputs through its info server. It listens on
 * loopback only, answers SSDP M-SEARCH (at the host set, {@link #setAnnouncedHost}) and serves:
 * <ul>
 * <li>its device description, with its UNR device info (version 1.2, its CERS action URL and
 * action list URL);</li>
 * <li>CERS: the action list (register, getSystemInformation, getRemoteCommandList), register (any
 * client is let in, its device id kept), its system information (a "BDTheatreSystem" of
 * generation 2013) and its remote's IRCC codes;</li>
 * <li>its info server, a UPnP media server of its own (UDN {@link #SERVER_UDN}): the description,
 * ConnectionManager GetProtocolInfo (its source: the local render of its renderer) and
 * ContentDirectory Browse, whose container {@link #INPUTS_CONTAINER} holds its inputs
 * ({@link #INPUTS}), one item each with a {@code local://} resource that its renderer plays to
 * switch to that input; other objects are answered with UPnP error 701 (no such object).</li>
 * </ul>
 * Its renderer is a {@link MediaRendererStandIn} started with it (the inputs' protocol info names
 * that renderer's UDN); it keeps the actions it received. While the stand-in runs the setting
 * {@link MediaServerStandIn#LOCATION_SETTING} holds its info server's description URL (at the host it
 * announces). With
 * {@link #silenceInfoServer()} the info server answers nothing any more (HTTP 503), as one that is
 * switched off; it counts the requests it refused.
 */
public class HomeTheatreStandIn {

    public static final String UDN = "uuid:00000000-0000-1000-8000-standinbdv01";
    public static final String SERVER_UDN = "uuid:00000000-0000-1000-8000-standinbdv02";
    public static final String FRIENDLY_NAME = "Home Theatre";
    public static final String MODEL = "STANDIN-BDV1";
    public static final String INPUTS_CONTAINER = "23";
    public static final List<String> INPUTS = Arrays.asList("BD/DVD", "HDMI1", "HDMI2", "TV", "Bluetooth AUDIO", "AUDIO");

    private static final String CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";
    private static final String CMS = "urn:schemas-upnp-org:service:ConnectionManager:1";

    private final MediaRendererStandIn mRenderer = new MediaRendererStandIn();
    private final List<String> mClients = new ArrayList<String>();
    private HttpServer mHttp;
    private SsdpResponder mSsdp;
    /** The host its SSDP answers name in LOCATION; loopback unless set. */
    private volatile String mAnnouncedHost = "127.0.0.1";
    private boolean mSilent;
    private int mRefused;

    public synchronized void start() throws IOException {
        mRenderer.start();
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 8);
        mHttp.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mHttp.start();
        mSsdp = new SsdpResponder(UDN, () -> "http://" + mAnnouncedHost + ":" + mHttp.getAddress().getPort() + "/dd.xml");
        // its info server is at the address it announces
        System.setProperty(MediaServerStandIn.LOCATION_SETTING, "http://" + mAnnouncedHost + ":" + mHttp.getAddress().getPort() + "/server.xml");
    }

    public void stop() throws IOException {
        System.clearProperty(MediaServerStandIn.LOCATION_SETTING);
        if (mSsdp != null) {
            mSsdp.close();
        }
        if (mHttp != null) {
            mHttp.stop(0);
        }
        mRenderer.stop();
    }

    /** The URL of its device description. */
    public String location() {
        return base() + "/dd.xml";
    }

    /**
     * The host its SSDP answers name in LOCATION. Discovery lists a device it does not know only at
     * a LAN or "0.0.0.0" (this machine) address, never at a loopback one.
     */
    public void setAnnouncedHost(String host) {
        mAnnouncedHost = host;
    }

    public MediaRendererStandIn renderer() {
        return mRenderer;
    }

    /** The resource its renderer plays to switch to the input. */
    public String inputUri(String input) {
        return "local://input/" + INPUTS.indexOf(input);
    }

    /** The device ids of the clients registered over CERS. */
    public synchronized List<String> getClients() {
        return new ArrayList<String>(mClients);
    }

    public synchronized void silenceInfoServer() {
        mSilent = true;
    }

    /** The requests its info server refused since it was silenced. */
    public synchronized int getRefusedRequests() {
        return mRefused;
    }

    private synchronized boolean refused(String path) {
        if (mSilent && path.startsWith("/server")) {
            mRefused++;
            return true;
        }
        return false;
    }

    private String base() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        final String body = read(exchange.getRequestBody());
        if (path.equals("/dd.xml")) {
            send(exchange, 200, description());
        } else if (path.equals("/cers/actionList")) {
            send(exchange, 200, "<actionList><action name=\"register\" mode=\"1\"/>"
                    + "<action name=\"getSystemInformation\"/><action name=\"getRemoteCommandList\"/></actionList>");
        } else if (path.equals("/cers/api") && query.startsWith("action=register")) {
            synchronized (this) {
                mClients.add(param(query, "deviceId"));
            }
            send(exchange, 200, "");
        } else if (path.equals("/cers/api") && query.equals("action=getSystemInformation")) {
            send(exchange, 200, "<systemInformation><name>BDTheatreSystem</name><generation>2013</generation>"
                    + "<area>GBR</area><country>GB</country><language>en</language><modelName>" + MODEL + "</modelName>"
                    + "</systemInformation>");
        } else if (path.equals("/cers/api") && query.equals("action=getRemoteCommandList")) {
            send(exchange, 200, "<remoteCommandList>"
                    + "<command name=\"Home\" type=\"ircc\" value=\"AAAAAwAAHFoAAABCAw==\"/>"
                    + "<command name=\"Confirm\" type=\"ircc\" value=\"AAAAAwAAHFoAAAA9Aw==\"/>"
                    + "<command name=\"VolumeUp\" type=\"ircc\" value=\"AAAAAgAAALAAAAASAw==\"/>"
                    + "</remoteCommandList>");
        } else if (refused(path)) {
            send(exchange, 503, "");
        } else if (path.equals("/server.xml")) {
            send(exchange, 200, serverDescription());
        } else if (path.equals("/server/cds") && body.contains(":Browse")) {
            String answer = browse(arg(body, "ObjectID"), arg(body, "BrowseFlag"));
            send(exchange, answer == null ? 500 : 200, answer == null ? MediaServerStandIn.fault(701, "No such object") : answer);
        } else if (path.equals("/server/cms") && body.contains(":GetProtocolInfo")) {
            send(exchange, 200, envelope("<u:GetProtocolInfoResponse xmlns:u=\"" + CMS + "\"><Source>" + localRender()
                    + "</Source><Sink></Sink></u:GetProtocolInfoResponse>"));
        } else {
            send(exchange, 404, "");
        }
    }

    private String description() {
        return "<?xml version=\"1.0\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType>"
                + "<friendlyName>" + FRIENDLY_NAME + "</friendlyName><modelName>" + MODEL + "</modelName>"
                + "<UDN>" + UDN + "</UDN>"
                + "<X_UNR_DeviceInfo><X_UNR_Version>1.2</X_UNR_Version>"
                + "<X_CERS_URL>" + base() + "/cers/api</X_CERS_URL>"
                + "<X_CERS_ActionList_URL>" + base() + "/cers/actionList</X_CERS_ActionList_URL>"
                + "<X_Remote_Type>BDTheatreSystem2013</X_Remote_Type></X_UNR_DeviceInfo>"
                + "<serviceList><service><serviceId>urn:schemas-sony-com:serviceId:IRCC</serviceId>"
                + "<controlURL>" + base() + "/ircc</controlURL></service></serviceList>"
                + "</device></root>";
    }

    private String serverDescription() {
        return "<?xml version=\"1.0\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<URLBase>" + base() + "/</URLBase>"
                + "<device><deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
                + "<friendlyName>" + FRIENDLY_NAME + " Info Server</friendlyName><modelName>" + MODEL + "</modelName>"
                + "<UDN>" + SERVER_UDN + "</UDN><serviceList>"
                + "<service><serviceType>" + CDS + "</serviceType><serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
                + "<controlURL>/server/cds</controlURL></service>"
                + "<service><serviceType>" + CMS + "</serviceType><serviceId>urn:upnp-org:serviceId:ConnectionManager</serviceId>"
                + "<controlURL>/server/cms</controlURL></service>"
                + "</serviceList></device></root>";
    }

    /** The protocol info of a resource its renderer plays locally: that renderer's UDN, less "uuid:". */
    private static String localRender() {
        return "draratro.com:" + MediaRendererStandIn.UDN.substring("uuid:".length()) + ":localRender";
    }

    /** A BrowseResponse envelope, or null for an object it does not hold. */
    private String browse(String objectId, String flag) {
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        int count = 0;
        if (INPUTS_CONTAINER.equals(objectId) && "BrowseDirectChildren".equals(flag)) {
            for (String input : INPUTS) {
                didl.append(item(input));
                count++;
            }
        } else if (objectId != null && objectId.startsWith(INPUTS_CONTAINER + "/") && "BrowseMetadata".equals(flag)) {
            int index = Integer.parseInt(objectId.substring(INPUTS_CONTAINER.length() + 1));
            if (index < 0 || index >= INPUTS.size()) {
                return null;
            }
            didl.append(item(INPUTS.get(index)));
            count = 1;
        } else {
            return null;
        }
        didl.append("</DIDL-Lite>");
        return envelope("<u:BrowseResponse xmlns:u=\"" + CDS + "\"><Result>" + escape(didl.toString()) + "</Result>"
                + "<NumberReturned>" + count + "</NumberReturned><TotalMatches>" + count + "</TotalMatches>"
                + "<UpdateID>1</UpdateID></u:BrowseResponse>");
    }

    private String item(String input) {
        return "<item id=\"" + INPUTS_CONTAINER + "/" + INPUTS.indexOf(input) + "\" parentID=\"" + INPUTS_CONTAINER
                + "\" restricted=\"1\"><dc:title>" + escape(input) + "</dc:title>"
                + "<upnp:class>object.item</upnp:class>"
                + "<res protocolInfo=\"" + localRender() + "\">" + inputUri(input) + "</res></item>";
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + content + "</s:Body></s:Envelope>";
    }

    private static String arg(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1).trim() : null;
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
