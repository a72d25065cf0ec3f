package jp.co.prirolix.upnp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.draratro.huey.dlna.IHueyGenaEventListener;
import com.draratro.huey.dlna.IUpnpServiceCp;
import com.draratro.huey.dlna.ProtocolInfo;
import com.draratro.huey.dlna.TransportInfo;
import com.draratro.huey.dlna.UpnpServiceCp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.dlna.MediaRendererStandIn;

/**
 * For tests: in place of the native UPnP engine behind the app's control point service
 * (UpnpServiceCp, whose library does not load on the JVM), the renderer the setting
 * {@link MediaRendererStandIn#LOCATION_SETTING} points at, reached over HTTP: {@link Devices} is
 * the engine's device list (that renderer, with its AVTransport actions and protocol info) and
 * {@link Service} the service's binder, whose AVTransport calls go to the renderer as SOAP.
 */
public final class LoopbackControlPoint {

    static final List<String> AVT_ACTIONS = Arrays.asList("SetAVTransportURI", "Play", "Stop", "GetTransportInfo");

    private LoopbackControlPoint() {
    }

    static DeviceBaseInfo renderer() throws IOException {
        String location = System.getProperty(MediaRendererStandIn.LOCATION_SETTING);
        return new DeviceBaseInfo(UpnpLoopbackClient.get(location), location);
    }

    /**
     * Invokes an action of the renderer's service as SOAP; the answer, or null with the UPnP error
     * code in error[0].
     */
    static String soap(String serviceType, String action, String args, int[] error) {
        try {
            DeviceBaseInfo renderer = renderer();
            String controlUrl = null;
            for (int i = 0; i < 4 && controlUrl == null; i++) {
                if (serviceType.equals(renderer.getValue("serviceType", i))) {
                    controlUrl = renderer.getValue("URLBase", 0).replaceAll("/$", "") + renderer.getValue("controlURL", i);
                }
            }
            String body = "<?xml version=\"1.0\"?>"
                    + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                    + "<u:" + action + " xmlns:u=\"" + serviceType + "\">" + args
                    + "</u:" + action + "></s:Body></s:Envelope>";
            HttpURLConnection c = (HttpURLConnection) new URL(controlUrl).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            c.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action + "\"");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            boolean ok = c.getResponseCode() == 200;
            try (InputStream in = ok ? c.getInputStream() : c.getErrorStream()) {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                error[0] = ok ? 0 : Integer.parseInt(value(answer, "errorCode"));
                return ok ? answer : null;
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            error[0] = 501;
            return null;
        }
    }

    static String value(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** The renderer's protocol info (ConnectionManager GetProtocolInfo) as the engine hands it out. */
    static byte[] sinkProtocolInfo() {
        String answer = soap(MediaRendererStandIn.CMS_SERVICE_TYPE, "GetProtocolInfo", "", new int[1]);
        if (answer == null) {
            return null;
        }
        String[] sink = value(answer, "Sink").split(",");
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(0);
        parcel.writeInt(sink.length);
        parcel.writeStringArray(new String[0]);
        parcel.writeStringArray(sink);
        byte[] blob = parcel.marshall();
        parcel.recycle();
        return blob;
    }

    /** The engine's device list: the renderer at the location setting, when the query asks for renderers. */
    public static class Devices extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection) {
                @Override
                public Bundle respond(Bundle extras) {
                    Bundle answer = new Bundle();
                    if (extras.containsKey(UpnpServiceCp.RESPOND_GET_ACTIONS)) {
                        boolean avt = extras.getInt(UpnpServiceCp.RESPOND_GET_ACTIONS) == UpnpServiceCp.SERVICE_AV_TRANSPORT;
                        answer.putStringArray(UpnpServiceCp.RESPOND_GET_ACTIONS, avt ? AVT_ACTIONS.toArray(new String[0]) : new String[0]);
                    } else if (extras.containsKey(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO)) {
                        answer.putParcelable(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO, ProtocolInfo.blob2ProtocolInfo(sinkProtocolInfo()));
                    }
                    return answer;
                }
            };
            if (selection != null && !selection.contains(UpnpServiceCp.MEDIA_RENDERER)) {
                return cursor;
            }
            try {
                DeviceBaseInfo renderer = renderer();
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case UpnpServiceCp.UDN: row[i] = renderer.getValue("UDN", 0); break;
                        case UpnpServiceCp.FRIENDLY_NAME: row[i] = renderer.getValue("friendlyName", 0); break;
                        case UpnpServiceCp.DEVICE_TYPE: row[i] = renderer.getValue("deviceType", 0); break;
                        case UpnpServiceCp.MANUFACTURER: row[i] = renderer.getValue("manufacturer", 0); break;
                        case UpnpServiceCp.HOST: row[i] = "127.0.0.1"; break;
                        case UpnpServiceCp.LOCATION: row[i] = System.getProperty(MediaRendererStandIn.LOCATION_SETTING); break;
                        default: row[i] = null;
                    }
                }
                cursor.addRow(row);
            } catch (IOException e) {
                // no renderer answers: an empty list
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

    /** The control point service's binder: AVTransport actions as SOAP to the renderer; 0 is success. */
    public static class Service extends IUpnpServiceCp.Stub {
        private final int[] lastError = new int[1];

        private String invoke(String action, String args) {
            return soap(MediaRendererStandIn.AVT_SERVICE_TYPE, action, "<InstanceID>0</InstanceID>" + args, lastError);
        }

        private static String escape(String s) {
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        @Override
        public int setAVTransportURI(String udn, int instanceId, String uri, String metadata) {
            return invoke("SetAVTransportURI", "<CurrentURI>" + escape(uri) + "</CurrentURI>"
                    + "<CurrentURIMetaData>" + escape(metadata) + "</CurrentURIMetaData>") != null ? 0 : lastError[0];
        }

        @Override
        public int play(String udn, int instanceId, String speed) {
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
            List<String> states = Arrays.asList("STOPPED", "PLAYING", "TRANSITIONING", "PAUSED_PLAYBACK",
                    "PAUSED_RECORDING", "RECORDING", "NO_MEDIA_PRESENT");
            return new TransportInfo(states.indexOf(value(answer, "CurrentTransportState")),
                    value(answer, "CurrentTransportStatus"), value(answer, "CurrentSpeed")).toByteArray();
        }

        @Override
        public String[] getCurrentTransportActions(String udn, int instanceId) {
            return AVT_ACTIONS.toArray(new String[0]);
        }

        @Override
        public byte[] getDmrProtocolInfo(String udn) {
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
        @Override public int subscribe(String serviceId, String deviceId) { return -1; }
        @Override public int unsubscribe(int subscriptionId) { return 0; }
        @Override public void registerGenaListener(IHueyGenaEventListener listener) { }
        @Override public void unregisterGenaListener(IHueyGenaEventListener listener) { }
        @Override public void setWifiMulticastLock(boolean acquire) { }
        @Override public int setProperty(String udn, String propertyName) { return 0; }
    }
}
