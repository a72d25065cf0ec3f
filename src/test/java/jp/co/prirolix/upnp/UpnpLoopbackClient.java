/*
 * Does the HTTP part of a control point with plain HttpURLConnection calls against the media
 * server whose description URL is in a system property. location and contentDirectoryControlUrl
 * resolve that server, fetching its description on each call; get and getBytes fetch any document;
 * browse posts a ContentDirectory Browse built from a BrowseRequest and returns the DIDL-Lite of
 * its Result. Nothing is kept between calls. Unlike LoopbackControlPoint.soap, failures here come
 * out as exceptions rather than error codes.
 */
package jp.co.prirolix.upnp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import jp.co.prirolix.upnp.cds.BrowseRequest;
import standin.dlna.MediaServerStandIn;

/**
 * For tests: the HTTP half of the control point (the native UPnP stack on a device) against the
 * media server the setting points at: fetches documents and invokes ContentDirectory Browse from
 * a BrowseRequest.
 */
public final class UpnpLoopbackClient {

    private UpnpLoopbackClient() {
    }

    /** The location (description URL) of the media server, from the setting. */
    public static String location() {
        // null when the property is unset.
        return System.getProperty(MediaServerStandIn.LOCATION_SETTING);
    }

    /** The ContentDirectory control URL of the media server at the location. */
    public static String contentDirectoryControlUrl() throws IOException {
        String location = location();
        MediaServerInfo info = new MediaServerInfo(get(location), location);
        // The first service's controlURL is taken as the ContentDirectory's, after URLBase loses
        // its trailing slash.
        return info.getValue("URLBase", 0).replaceAll("/$", "") + info.getValue("controlURL", 0);
    }

    /**
     * Reads in 1024-byte chunks until read returns -1; a status of 400 or above makes
     * getInputStream throw an IOException, so callers get the body only on success.
     */
    public static byte[] getBytes(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            c.disconnect();
        }
    }

    public static String get(String url) throws IOException {
        // Decoded as UTF-8 whatever charset the response declares.
        return new String(getBytes(url), StandardCharsets.UTF_8);
    }

    /** Invokes Browse at controlUrl and returns the DIDL-Lite of its Result. */
    public static String browse(String controlUrl, BrowseRequest request) throws Exception {
        // Request values go into the envelope as given, so a BrowseRequest must already hold text
        // valid inside XML.
        String body = "<?xml version=\"1.0\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + request.getActionName() + " xmlns:u=\"" + MediaServerStandIn.CDS_SERVICE_TYPE + "\">"
                + "<ObjectID>" + request.getObjectId() + "</ObjectID>"
                + "<BrowseFlag>" + request.getBrowseFlag() + "</BrowseFlag>"
                + "<Filter>" + request.getFilter() + "</Filter>"
                + "<StartingIndex>" + request.getStartingIndex() + "</StartingIndex>"
                + "<RequestedCount>" + request.getRequestedCount() + "</RequestedCount>"
                + "<SortCriteria>" + request.getSortCriteria() + "</SortCriteria>"
                + "</u:" + request.getActionName() + "></s:Body></s:Envelope>";
        HttpURLConnection c = (HttpURLConnection) new URL(controlUrl).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        c.setRequestProperty("SOAPACTION", "\"" + MediaServerStandIn.CDS_SERVICE_TYPE + "#" + request.getActionName() + "\"");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Fixed-length mode sends the body with a Content-Length header instead of chunked
        // encoding.
        c.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        String answer;
        // A SOAP fault with an error status makes getInputStream throw, so a failed Browse leaves
        // here as an IOException.
        try (InputStream in = c.getInputStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(answer)));
        // The parser turns Result's escaped text back into the DIDL-Lite string; only the first
        // Result element is read.
        return doc.getElementsByTagName("Result").item(0).getTextContent();
    }
}
