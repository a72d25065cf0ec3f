/*
 * Answers the app's control point calls over plain HTTP and SOAP, against a renderer and a media
 * server whose description URLs come from system properties read on each call. Devices and Cds are
 * content providers: each fetches a device description with UpnpLoopbackClient.get, reads it
 * through DeviceBaseInfo, and returns a MatrixCursor whose respond hook answers action lists,
 * protocol info or per-row DIDL-Lite. Service is the binder whose AVTransport methods go through
 * soap. soap finds a service's control URL in the description, posts the envelope, and reports the
 * UPnP error code through a one-element array the caller passes in; Service keeps that array as
 * its only state.
 */
package jp.co.prirolix.upnp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.draratro.huey.dlna.DlnaCdsStore;
import com.draratro.huey.dlna.IHueyGenaEventListener;
import com.draratro.huey.dlna.IUpnpServiceCp;
import com.draratro.huey.dlna.ProtocolInfo;
import com.draratro.huey.dlna.TransportInfo;
import com.draratro.huey.dlna.UpnpServiceCp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import standin.dlna.MediaRendererStandIn;
import standin.dlna.MediaServerStandIn;

/**
 * For tests: in place of the native UPnP engine behind the app's control point service
 * (UpnpServiceCp, whose library does not load on the JVM), the renderer the setting
 * {@link MediaRendererStandIn#LOCATION_SETTING} points at, and the media server the setting
 * {@link MediaServerStandIn#LOCATION_SETTING} points at, reached over HTTP: {@link Devices} is
 * the engine's device list (that renderer, with its AVTransport actions and protocol info, and
 * that server, with its protocol info; each at the host of its URL), {@link Cds} the engine's ContentDirectory store (Browse of
 * the server's containers) and {@link Service} the service's binder, whose AVTransport calls go
 * to the renderer as SOAP.
 */
public final class LoopbackControlPoint {

    /**
     * The actions Service sends as SOAP; reported unchanged by Devices for the AVTransport service
     * and by getCurrentTransportActions, whatever the renderer's state.
     */
    static final List<String> AVT_ACTIONS = Arrays.asList("SetAVTransportURI", "Play", "Stop", "GetTransportInfo");

    private LoopbackControlPoint() {
    }

    /**
     * Invokes an action of the renderer's service as SOAP; the answer, or null with the UPnP error
     * code in error[0].
     */
    static String soap(String serviceType, String action, String args, int[] error) {
        // The property is read on every call, so a test may set it after this class loads; when it
        // is unset, new URL(null) inside get throws MalformedURLException and the result is null
        // with 501.
        return soap(System.getProperty(MediaRendererStandIn.LOCATION_SETTING), serviceType, action, args, error);
    }

    /** Invokes an action of a service of the device described at location, as above. */
    static String soap(String location, String serviceType, String action, String args, int[] error) {
        try {
            // The description is fetched again on every action; nothing is cached between calls.
            DeviceBaseInfo device = new DeviceBaseInfo(UpnpLoopbackClient.get(location), location);
            String controlUrl = null;
            // Only the first four service entries are searched, and the first whose serviceType
            // equals exactly wins; with no match controlUrl stays null, new URL(null) throws
            // MalformedURLException, an IOException, and the call reports 501.
            for (int i = 0; i < 4 && controlUrl == null; i++) {
                if (serviceType.equals(device.getValue("serviceType", i))) {
                    controlUrl = device.getValue("URLBase", 0).replaceAll("/$", "") + device.getValue("controlURL", i);
                }
            }
            // args go in as given, so callers must pass XML-escaped text, as Service does with
            // escape for the URI and metadata.
            String body = "<?xml version=\"1.0\"?>"
                    + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                    + "<u:" + action + " xmlns:u=\"" + serviceType + "\">" + args
                    + "</u:" + action + "></s:Body></s:Envelope>";
            HttpURLConnection c = (HttpURLConnection) new URL(controlUrl).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            // The SOAPACTION header carries the quoted "serviceType#action" pair that UPnP control
            // requires.
            c.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action + "\"");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 counts as a fault, and its body is read from the error
            // stream instead of the input stream.
            boolean ok = c.getResponseCode() == 200;
            try (InputStream in = ok ? c.getInputStream() : c.getErrorStream()) {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // error[0] is 0 on success, else the number in the fault's errorCode element: a
                // body with <errorCode>718</errorCode> gives 718 and a null answer.
                error[0] = ok ? 0 : Integer.parseInt(value(answer, "errorCode"));
                return ok ? answer : null;
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            // Any I/O failure, an unreachable device or an unresolved control URL, is reported as
            // 501, the UPnP Action Failed code.
            error[0] = 501;
            return null;
        }
    }

    static String value(String xml, String name) {
        // Non-greedy and DOTALL, so the first element of that name wins even across lines:
        // value("<b>1</b><b>2</b>", "b") gives "1"; an element with attributes does not match, and
        // an absent one gives "".
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** The renderer's protocol info (ConnectionManager GetProtocolInfo) as the engine hands it out. */
    static byte[] sinkProtocolInfo() {
        return protocolInfo(System.getProperty(MediaRendererStandIn.LOCATION_SETTING));
    }

    /** The protocol info of the device described at location, as the engine hands it out. */
    static byte[] protocolInfo(String location) {
        // The ConnectionManager type is used for either device; the action's error code goes into
        // a throwaway array, so a failure shows only as null.
        String answer = soap(location, MediaRendererStandIn.CMS_SERVICE_TYPE, "GetProtocolInfo", "", new int[1]);
        if (answer == null) {
            return null;
        }
        // An empty list must become zero entries, because "".split(",") gives one empty string;
        // "a,b" gives two.
        String[] source = value(answer, "Source").isEmpty() ? new String[0] : value(answer, "Source").split(",");
        String[] sink = value(answer, "Sink").isEmpty() ? new String[0] : value(answer, "Sink").split(",");
        // Layout written: the source count, the sink count, then the source and sink arrays, each
        // with the length prefix writeStringArray adds; a reader must take them in this order.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(source.length);
        parcel.writeInt(sink.length);
        parcel.writeStringArray(source);
        parcel.writeStringArray(sink);
        byte[] blob = parcel.marshall();
        // marshall has already produced the byte array, so the parcel can go back to the pool
        // before the bytes are returned.
        parcel.recycle();
        return blob;
    }

    /**
     * The engine's device list: the renderer at its location setting, or the media server at its
     * location setting when the query asks for servers.
     */
    public static class Devices extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only a selection containing the MEDIA_SERVER constant switches to the server; any
            // other selection, null included, means the renderer.
            boolean servers = selection != null && selection.contains(UpnpServiceCp.MEDIA_SERVER);
            String location = System.getProperty(servers ? MediaServerStandIn.LOCATION_SETTING : MediaRendererStandIn.LOCATION_SETTING);
            // The respond hook is set before the row is decided, so even an empty cursor answers
            // action and protocol info requests, each time asking the device afresh.
            MatrixCursor cursor = new MatrixCursor(projection) {
                @Override
                public Bundle respond(Bundle extras) {
                    Bundle answer = new Bundle();
                    if (extras.containsKey(UpnpServiceCp.RESPOND_GET_ACTIONS)) {
                        boolean avt = extras.getInt(UpnpServiceCp.RESPOND_GET_ACTIONS) == UpnpServiceCp.SERVICE_AV_TRANSPORT;
                        // Only a request for SERVICE_AV_TRANSPORT gets AVT_ACTIONS; any other
                        // service gets an empty array.
                        answer.putStringArray(UpnpServiceCp.RESPOND_GET_ACTIONS, avt ? AVT_ACTIONS.toArray(new String[0]) : new String[0]);
                    } else if (extras.containsKey(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO)) {
                        answer.putParcelable(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO, ProtocolInfo.blob2ProtocolInfo(protocolInfo(location)));
                    }
                    return answer;
                }
            };
            // && binds tighter than ||, so the cursor stays empty when the location is unset, or
            // when a non-null selection names neither servers nor renderers; a selection "x" gives
            // no rows, a null one the renderer's row.
            if (selection != null && !servers && !selection.contains(UpnpServiceCp.MEDIA_RENDERER) || location == null) {
                return cursor;
            }
            try {
                DeviceBaseInfo device = new DeviceBaseInfo(UpnpLoopbackClient.get(location), location);
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case UpnpServiceCp.UDN: row[i] = device.getValue("UDN", 0); break;
                        case UpnpServiceCp.FRIENDLY_NAME: row[i] = device.getValue("friendlyName", 0); break;
                        case UpnpServiceCp.DEVICE_TYPE: row[i] = device.getValue("deviceType", 0); break;
                        case UpnpServiceCp.MANUFACTURER: row[i] = device.getValue("manufacturer", 0); break;
                        case UpnpServiceCp.HOST: row[i] = Uri.parse(location).getHost(); break;
                        case UpnpServiceCp.LOCATION: row[i] = location; break;
                        default: row[i] = null;
                    }
                }
                cursor.addRow(row);
            } catch (IOException e) {
                // the device does not answer: an empty list
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The engine's ContentDirectory store: a query on an object's URI (content://AUTHORITY/udn/id)
     * browses the children of that object of the media server at its location setting, when that
     * server is the one named. A row an object (id, title, class, resource and its protocol info),
     * the extras its TotalMatches and ErrorNo (the UPnP error of the Browse, or 0); asked for the
     * MetaDataURI, the cursor answers the DIDL-Lite of its current row.
     */
    public static class Cds extends ContentProvider {
        /**
         * The namespace declarations sit on the DIDL-Lite root and are not carried when one item
         * is written out alone, so each stored item is wrapped in this opening again.
         */
        static final String DIDL_OPEN = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Read on every query, as in Devices.
            String location = System.getProperty(MediaServerStandIn.LOCATION_SETTING);
            int[] error = new int[1];
            String answer = null;
            try {
                // The Browse runs only when the URI's udn equals the UDN in the server's
                // description; a different udn or an unset location leaves answer null and error
                // 0, giving an empty cursor with TotalMatches 0 and ErrorNo 0.
                if (location != null && DlnaCdsStore.getUdnFromUri(uri).equals(
                        new DeviceBaseInfo(UpnpLoopbackClient.get(location), location).getValue("UDN", 0))) {
                    // RequestedCount 0 asks UPnP for all children from index 0, so one query
                    // returns the whole container; the object id goes into the envelope as given.
                    answer = soap(location, MediaServerStandIn.CDS_SERVICE_TYPE, "Browse", "<ObjectID>" + DlnaCdsStore.getIdFromUri(uri)
                            + "</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag><Filter>*</Filter><StartingIndex>0</StartingIndex>"
                            + "<RequestedCount>0</RequestedCount><SortCriteria></SortCriteria>", error);
                }
            } catch (IOException e) {
                // A description that cannot be fetched is reported with the same 501 that soap
                // uses for I/O failures.
                error[0] = 501;
            }
            // metadata runs parallel to the rows: entry i is the DIDL-Lite of row i, so both must
            // be appended together in one pass.
            final List<String> metadata = new ArrayList<>();
            final Bundle extras = new Bundle();
            MatrixCursor cursor = new MatrixCursor(new String[] {DlnaCdsStore.ID, DlnaCdsStore.TITLE, DlnaCdsStore.CLASS,
                    DlnaCdsStore.RES, DlnaCdsStore.PROTOCOLINFO}) {
                @Override
                public Bundle respond(Bundle asked) {
                    Bundle answer = new Bundle();
                    // Before the first row (position -1) or past the last, the answer comes back
                    // empty instead of throwing.
                    if (asked.containsKey(DlnaCdsStore.Cursor.RESPOND_METADATA_URI) && getPosition() >= 0 && getPosition() < getCount()) {
                        answer.putString(DlnaCdsStore.Cursor.RESPOND_METADATA_URI, metadata.get(getPosition()));
                    }
                    return answer;
                }
            };
            cursor.setExtras(extras);
            extras.putInt(DlnaCdsStore.Cursor.EXTRA_ERROR_NUMBER, error[0]);
            // A non-null answer came from a 200 response, so its TotalMatches is parsed; with no
            // answer the count is 0.
            extras.putInt(DlnaCdsStore.Cursor.EXTRA_TOTAL_MATCHES, answer == null ? 0 : Integer.parseInt(value(answer, "TotalMatches")));
            if (answer == null) {
                return cursor;
            }
            try {
                DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // Result carries the DIDL-Lite as escaped text, so getTextContent yields a string
                // that must be parsed a second time.
                String didl = parser.parse(new InputSource(new StringReader(answer))).getElementsByTagName("Result").item(0).getTextContent();
                // All children of the DIDL-Lite root are taken, items and containers alike;
                // whitespace text nodes among them are skipped below.
                NodeList items = parser.parse(new InputSource(new StringReader(didl))).getDocumentElement().getChildNodes();
                Transformer writer = TransformerFactory.newInstance().newTransformer();
                writer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                for (int i = 0; i < items.getLength(); i++) {
                    if (!(items.item(i) instanceof Element)) {
                        continue;
                    }
                    Element item = (Element) items.item(i);
                    // An object without a resource element, as a container may be, gets null
                    // resource and protocol info; title and class come from the first element of
                    // each name.
                    Element res = (Element) item.getElementsByTagName(DlnaCdsStore.RES).item(0);
                    cursor.addRow(new Object[] {item.getAttribute("id"), item.getElementsByTagName(DlnaCdsStore.TITLE).item(0).getTextContent(),
                            item.getElementsByTagName(DlnaCdsStore.CLASS).item(0).getTextContent(),
                            res == null ? null : res.getTextContent(), res == null ? null : res.getAttribute("protocolInfo")});
                    StringWriter out = new StringWriter();
                    // Writes the element without an XML declaration so it can sit inside
                    // DIDL_OPEN.
                    writer.transform(new DOMSource(item), new StreamResult(out));
                    metadata.add(DIDL_OPEN + out + "</DIDL-Lite>");
                }
            } catch (Exception e) {
                // query cannot throw checked exceptions, so parse or transform failures leave as
                // an unchecked exception.
                throw new IllegalStateException(e);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as the object type.
            return DlnaCdsStore.TYPE_OBJECT;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The control point service's binder: AVTransport actions as SOAP to the renderer; 0 is success. */
    public static class Service extends IUpnpServiceCp.Stub {
        /**
         * Shared with soap on each call, so every AVTransport action overwrites it; getLastError
         * reports the latest action's code, 0 after a success, whatever udn is asked.
         */
        private final int[] lastError = new int[1];

        private String invoke(String action, String args) {
            // InstanceID is fixed at 0 and put first, ahead of the action's own arguments; the
            // instanceId and udn parameters are not used.
            return soap(MediaRendererStandIn.AVT_SERVICE_TYPE, action, "<InstanceID>0</InstanceID>" + args, lastError);
        }

        private static String escape(String s) {
            // & is replaced first so the entities added afterwards are not escaped again: "a<b&c"
            // becomes "a&lt;b&amp;c"; null becomes empty text.
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        @Override
        public int setAVTransportURI(String udn, int instanceId, String uri, String metadata) {
            // The escaped DIDL-Lite travels as text inside CurrentURIMetaData, as AVTransport
            // expects.
            return invoke("SetAVTransportURI", "<CurrentURI>" + escape(uri) + "</CurrentURI>"
                    + "<CurrentURIMetaData>" + escape(metadata) + "</CurrentURIMetaData>") != null ? 0 : lastError[0];
        }

        @Override
        public int play(String udn, int instanceId, String speed) {
            // speed goes into the envelope unescaped.
            return invoke("Play", "<Speed>" + speed + "</Speed>") != null ? 0 : lastError[0];
        }

        @Override
        public int stop(String udn, int instanceId) {
            return invoke("Stop", "") != null ? 0 : lastError[0];
        }

        @Override
        public byte[] getTransportInfo(String udn, int instanceId) {
            String answer = invoke("GetTransportInfo", "");
            if (answer == null) {
                return null;
            }
            // A state's index in this list is the number handed to TransportInfo: PLAYING gives 1,
            // and a state not listed gives -1 from indexOf.
            List<String> states = Arrays.asList("STOPPED", "PLAYING", "TRANSITIONING", "PAUSED_PLAYBACK",
                    "PAUSED_RECORDING", "RECORDING", "NO_MEDIA_PRESENT");
            return new TransportInfo(states.indexOf(value(answer, "CurrentTransportState")),
                    value(answer, "CurrentTransportStatus"), value(answer, "CurrentSpeed")).toByteArray();
        }

        @Override
        public String[] getCurrentTransportActions(String udn, int instanceId) {
            // A fixed list, not asked of the renderer, so it does not follow the transport state.
            return AVT_ACTIONS.toArray(new String[0]);
        }

        @Override
        public byte[] getDmrProtocolInfo(String udn) {
            // Both protocol info calls answer with the renderer's lists, whatever udn is given.
            return sinkProtocolInfo();
        }

        @Override
        public byte[] getProtocolInfo(String udn) {
            return sinkProtocolInfo();
        }

        @Override
        public int getLastError(String udn) {
            return lastError[0];
        }

        @Override
        public String getLastErrorMsg(String udn) {
            // A failed action gives text such as "UPnP error 701"; after a success, an empty
            // string.
            return lastError[0] == 0 ? "" : "UPnP error " + lastError[0];
        }

        // The engine's other calls: nothing to search, subscribe to or read.
        @Override public void setNwInterface(String address) { }
        @Override public void refreshDeviceList(int filter, String id) { }
        @Override public void refreshDmsList(int filter, String id) { }
        @Override public void refreshDmrList(int filter, String id) { }
        @Override public void clearAndRefreshDeviceList(int filter, String id) { }
        @Override public void clearAndRefreshDmsList(int filter, String id) { }
        @Override public void clearAndRefreshDmrList(int filter, String id) { }
        /**
         * 401 is the UPnP Invalid Action code; these actions answer it without contacting the
         * renderer and leave lastError untouched.
         */
        @Override public int setNextAVTransportURI(String udn, int instanceId, String uri, String metadata) { return 401; }
        @Override public byte[] getMediaInfo(String udn, int instanceId) { return null; }
        @Override public byte[] getPositionInfo(String udn, int instanceId) { return null; }
        @Override public byte[] getDeviceCapabilities(String udn, int instanceId) { return null; }
        @Override public byte[] getTransportSettings(String udn, int instanceId) { return null; }
        @Override public int pause(String udn, int instanceId) { return 401; }
        @Override public int seek(String udn, int instanceId, int unit, String target) { return 401; }
        @Override public int next(String udn, int instanceId) { return 401; }
        @Override public int previous(String udn, int instanceId) { return 401; }
        @Override public int setPlayMode(String udn, int instanceId, String playMode) { return 401; }
        @Override public byte[] getDmsProtocolInfo(String udn) { return null; }
        @Override public byte[] listPreset(String udn, int instanceId) { return null; }
        @Override public int selectPreset(String udn, int instanceId, String channel) { return 401; }
        @Override public int getVolume(String udn, int channelId, String channel) { return 0; }
        @Override public int setVolume(String udn, int channelId, String channel, int volume) { return 401; }
        @Override public int getVolumeDB(String udn, int channelId, String channel) { return 0; }
        @Override public int setVolumeDB(String udn, int channelId, String channel, int volume) { return 401; }
        @Override public int getMute(String udn, int channelId, String channel) { return 0; }
        @Override public int setMute(String udn, int channelId, String channel, boolean mute) { return 401; }
        @Override public int callSoapAction(String udn, String serviceId, String action, String[] in, String[] out) { return 401; }
        /**
         * -1 stands for no subscription, since no events are delivered.
         */
        @Override public int subscribe(String serviceId, String deviceId) { return -1; }
        @Override public int unsubscribe(int subscriptionId) { return 0; }
        @Override public void registerGenaListener(IHueyGenaEventListener listener) { }
        @Override public void unregisterGenaListener(IHueyGenaEventListener listener) { }
        @Override public void setWifiMulticastLock(boolean acquire) { }
        @Override public int setProperty(String udn, String propertyName) { return 0; }
    }
}
