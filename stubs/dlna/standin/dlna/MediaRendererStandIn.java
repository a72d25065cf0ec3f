package standin.dlna;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a UPnP/DLNA media renderer (DMR, a TV) on the home network, an outside host. It
 * listens on loopback only and serves its device description, ConnectionManager GetProtocolInfo
 * (what it can play: its sink, {@link #SINK_PROTOCOL_INFO} unless set) and AVTransport control:
 * SetAVTransportURI (the URI is kept, the transport is STOPPED), Play (refused with error 701 while
 * no URI is set, else PLAYING), Stop and GetTransportInfo; other actions are answered with error
 * 401. It renders nothing. While it runs, the setting
 * {@link #LOCATION_SETTING} (a system property) holds the URL of its description, as the LOCATION
 * of an SSDP answer would. The actions it received are kept in order.
 */
public class MediaRendererStandIn {

    /** The setting that points at the description of the running stand-in. */
    public static final String LOCATION_SETTING = "dlna.mediarenderer.location";

    public static final String UDN = "uuid:00000000-0000-1000-8000-standin00002";
    public static final String FRIENDLY_NAME = "Stand-in Media Renderer";
    public static final String AVT_SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String CMS_SERVICE_TYPE = "urn:schemas-upnp-org:service:ConnectionManager:1";
    /** What it can play unless set otherwise (the sink of its ConnectionManager protocol info). */
    public static final String SINK_PROTOCOL_INFO = "http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520";

    private final List<String> mActions = new ArrayList<String>();
    private ServerSocket mServer;
    private String mUri;
    private String mSink = SINK_PROTOCOL_INFO;
    private String mState = "NO_MEDIA_PRESENT";

    /** Starts listening on a free loopback port and publishes the location setting. */
    public synchronized void start() throws IOException {
        mServer = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServer.isClosed()) {
                    try (Socket s = mServer.accept()) {
                        serve(s);
                    } catch (IOException e) {
                        // closed, or the client went away
                    }
                }
            }
        }, "MediaRendererStandIn");
        thread.setDaemon(true);
        thread.start();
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

    /** The AVTransport actions received so far, in order, each as "Name" or "SetAVTransportURI URI". */
    public synchronized List<String> getActions() {
        return new ArrayList<String>(mActions);
    }

    public synchronized String getTransportState() {
        return mState;
    }

    /** Sets what it can play: its sink, protocol infos separated by ",". */
    public synchronized void setSink(String sink) {
        mSink = sink;
    }

    private void serve(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            head.write(c);
            if (head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                break;
            }
        }
        String[] lines = head.toString("ISO-8859-1").split("\r\n");
        String[] request = lines[0].split(" ");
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
        String path = request.length > 1 ? request[1] : "/";
        OutputStream out = s.getOutputStream();
        if (path.equals("/description.xml")) {
            send(out, 200, description());
        } else if ((path.equals("/avt/control") || path.equals("/cms/control")) && request[0].equals("POST")) {
            String answer = control(new String(body, 0, read, StandardCharsets.UTF_8));
            send(out, answer.contains("<s:Fault>") ? 500 : 200, answer);
        } else {
            send(out, 404, "not found");
        }
    }

    private static void send(OutputStream out, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Internal Server Error";
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\n"
                + "Content-Type: text/xml; charset=\"utf-8\"\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private String description() {
        return "<?xml version=\"1.0\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<URLBase>" + getBaseUrl() + "/</URLBase>"
                + "<device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>" + FRIENDLY_NAME + "</friendlyName>"
                + "<manufacturer>Stand-in</manufacturer>"
                + "<modelName>Stand-in DMR</modelName>"
                + "<UDN>" + UDN + "</UDN>"
                + "<serviceList><service>"
                + "<serviceType>" + AVT_SERVICE_TYPE + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
                + "<controlURL>/avt/control</controlURL>"
                + "</service><service>"
                + "<serviceType>" + CMS_SERVICE_TYPE + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:ConnectionManager</serviceId>"
                + "<controlURL>/cms/control</controlURL>"
                + "</service></serviceList>"
                + "</device></root>";
    }

    private static String arg(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1).trim() : null;
    }

    private synchronized String control(String body) {
        Matcher m = Pattern.compile("<u:(\\w+)[ >]").matcher(body);
        String action = m.find() ? m.group(1) : "";
        String out = "";
        if (action.equals("SetAVTransportURI")) {
            mUri = arg(body, "CurrentURI");
            mState = "STOPPED";
            mActions.add(action + " " + mUri);
        } else if (action.equals("Play")) {
            if (mUri == null) {
                return MediaServerStandIn.fault(701, "Transition not available");
            }
            mState = "PLAYING";
            mActions.add(action);
        } else if (action.equals("Stop")) {
            if (mUri != null) {
                mState = "STOPPED";
            }
            mActions.add(action);
        } else if (action.equals("GetProtocolInfo")) {
            out = "<Source></Source><Sink>" + mSink + "</Sink>";
        } else if (action.equals("GetTransportInfo")) {
            out = "<CurrentTransportState>" + mState + "</CurrentTransportState>"
                    + "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
        } else {
            return MediaServerStandIn.fault(401, "Invalid Action");
        }
        return "<?xml version=\"1.0\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + "Response xmlns:u=\"" + (action.equals("GetProtocolInfo") ? CMS_SERVICE_TYPE : AVT_SERVICE_TYPE) + "\">" + out
                + "</u:" + action + "Response></s:Body></s:Envelope>";
    }
}
