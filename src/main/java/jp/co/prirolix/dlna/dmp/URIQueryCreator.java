/*
 * Rewrites a media URI for playback: an http or https scheme becomes dlna, or dlna-dtcp once a
 * DTCP host or port is known, and for every scheme in the list a query of player parameters is
 * appended. The Res constructor fills the parameters from the resource's protocol info, size,
 * duration and bitrate, and callers may add more through the package-level setters. Values live in
 * mutable fields, so setters must run before getConvertUri for their values to appear. Each
 * parameter key is prefixed with the player package name, and the URI's own query is kept in front
 * of the added parameters.
 */
package jp.co.prirolix.dlna.dmp;

import android.net.Uri;

import java.util.ArrayList;

import jp.co.prirolix.dlna.Duration;
import jp.co.prirolix.dlna.FourthField;
import jp.co.prirolix.dlna.MimeType;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.dlna.Res;

/**
 * Creator class of URI query
 * 
 */
class URIQueryCreator {
    /**
     * DLNA scheme
     */
    static final String URL_SCHEME_DLNA = "dlna";
    /**
     * DLNA scheme with DTCP-IP
     */
    static final String URL_SCHEME_DLNA_DTCP = "dlna-dtcp";
    /**
     * AFS scheme
     */
    static final String URL_SCHEME_AFS = "afs";
    /**
     * ASPlayer scheme
     */
    static final String URL_SCHEME_ASPLAYER = "asplayer";
    /**
     * SD video scheme
     */
    static final String URL_SCHEME_SDVIDEO = "sdvideo";
    /**
     * CPRM scheme
     */
    static final String URL_SCHEME_CPRM = "cprm";
    /**
     * The nasne scheme
     */
    static final String URL_SCHEME_NASNE = "nasne";
    /**
     * The DLNA scheme list.<br>
     * This list is used while deciding to need the data conversion uri.
     */
    private static final ArrayList<String> sSchemeList = new ArrayList<String>();
    static {
        // Only a final scheme found in this list gets the parameter query. Http and https are
        // rewritten to dlna or dlna-dtcp before the check, so they qualify too. Any other scheme
        // passes through with its own query untouched.
        sSchemeList.add(URL_SCHEME_DLNA);
        sSchemeList.add(URL_SCHEME_DLNA_DTCP);
        sSchemeList.add(URL_SCHEME_AFS);
        sSchemeList.add(URL_SCHEME_ASPLAYER);
        sSchemeList.add(URL_SCHEME_SDVIDEO);
        sSchemeList.add(URL_SCHEME_CPRM);
        sSchemeList.add(URL_SCHEME_NASNE);
    }

    /**
     * Matched with equals, so the comparison is case-sensitive; a scheme spelled "HTTP" is not
     * rewritten.
     */
    private final static String URL_SCHEME_HTTP = "http";

    private final static String URL_SCHEME_HTTPS = "https";

    /**
     * Socket type:general
     */
    static final String SOCKET_TYPE_GENERAL = "GENERAL";

    /**
     * Socket type:udt
     */
    static final String SOCKET_TYPE_UDT = "UDT";

    /**
     * Package of alpha player
     */
    private static final String KEY_ALPHA_PLAYER_PACKAGE = "jp.co.prirolix.player";

    /**
     * Each key starts with a dot and ends with "=", and connectKeyValue puts the package name in
     * front. For example, local port 5000 becomes "jp.co.prirolix.player.src.localport=5000".
     */
    private static final String KEY_SRC_PORT = ".src.localport=";

    private static final String KEY_SRC_DTCPPORT = ".src.localdtcpport=";

    private static final String KEY_RA_HOST = ".ra.host=";

    private static final String KEY_RA_PORT = ".ra.port=";

    private static final String KEY_PN_PARAM = ".fourthfield.pn=";

    private static final String KEY_MIMETYPE = ".mimeType=";

    private static final String KEY_FLAGS_PARAM = ".fourthfield.flags=";

    private static final String KEY_AMPERSAND = "&";

    private static final String KEY_OP_AVAL = ".fourthfield.op-aval=";

    private static final String KEY_OP_BVAL = ".fourthfield.op-bval=";

    private static final String KEY_DURATION = ".duration=";

    private static final String KEY_CONTENTSIZE = ".contentsize=";

    private static final String KEY_BITRATE = ".bitrate=";

    private static final String KEY_NINAME = ".niName=";

    private static final String KEY_TIMEOUT_CONNECT = ".timeout.connect=";

    private static final String KEY_TIMEOUT_STALLED = ".timeout.stalled=";

    private static final String KEY_DTCP_DTCP1HOST = ".dtcp.dtcp1host=";

    private static final String KEY_DTCP_DTCP1PORT = ".dtcp.dtcp1port=";

    private static final String KEY_DTCP_DTCP1RAPORT = ".dtcp.dtcp1RAport=";

    private static final String KEY_UDN = ".udn=";

    private static final String KEY_DTCP_CLEARTEXTSIZE = ".dtcp.cleartextsize=";

    private static final String KEY_SPTV_RATESET = ".sptv.rateset=";

    private static final String KEY_SOCKET_TYPE = ".sockettype=";

    /**
     * URL query parameter value: false
     */
    private static final String VAL_FALSE = "0";

    /**
     * URL query parameter value: true
     */
    private static final String VAL_TRUE = "1";

    /**
     * Parameter names looked up on the mime type (third field) of the protocol info to find the
     * DTCP host and ports.
     */
    private static final String DTCP_HOST = "DTCP1HOST";

    private static final String DTCP_PORT = "DTCP1PORT";

    private static final String DTCP_RAPORT = "DTCP1RAPORT";

    private static final String KEY_CCM_DBPATH = ".ccm.dbpath=";

    /**
     * Target URI
     */
    private Uri m_uri;

    /**
     * URI parameter
     */
    private String m_mimeType, m_pnParam, m_dtcp1Host;

    /**
     * All parameters are stored as ready-made strings, and a null field means its key is left out
     * of the query.
     */
    private String m_flagsParam, m_niName;

    private String m_opAval, m_duration, m_timeoutConnect, m_timeoutStalled;

    private String m_opBval, m_contentSize, m_bitrate;

    private String m_dtcp1Port, m_dtcp1RAPort, m_udn, m_clearTextSize;

    private String m_rating, m_raHost, m_raPort, m_socketType, m_localPort, m_localDTCPPort;

    private String m_ccmDBPath;

    /**
     * Flag of using DTCP-IP
     */
    private boolean m_dtcpFlag = false;

    /**
     * Protocol information
     */
    private ProtocolInfo mPi = null;

    /**
     * Constructor
     * 
     * @param uri The target URI
     */
    URIQueryCreator(Uri uri) {
        super();
        m_uri = uri;
    }

    /**
     * Uses the resource URI when present and otherwise its transmit file path, throwing
     * IllegalArgumentException if both are null. When the protocol info, its mime type or its
     * fourth field is missing, only the URI is stored, and getConvertUri(long, boolean) later
     * returns it unchanged.
     */
    URIQueryCreator(Res resource) {
        super();
        if (resource == null)
            throw new IllegalArgumentException("target not found");

        String uri = null;
        if (resource.getUri() != null) {
            uri = resource.getUri().toString();
        }

        if (uri == null) {
            uri = resource.getTransmitFilePath();
        }
        if (uri == null)
            throw new IllegalArgumentException("uri is null");

        setUri(Uri.parse(uri));

        mPi = resource.getProtocolInfo();

        if (mPi == null)
            return;
        MimeType mimeType = mPi.getThirdField();
        FourthField fourthField = mPi.getFourthField();
        if (mimeType == null || fourthField == null)
            return;

        // mime type
        setMimeType(mimeType.toString());

        // pn
        String pnparam = fourthField.getPnParam();
        // When the fourth field has no pn value, the DTV_MVP_PN parameter is tried instead. If
        // both are absent, null is stored and the pn key is omitted.
        if (pnparam == null)
            pnparam = fourthField.getOtherParam("DTV_MVP_PN");
        setPnParam(pnparam);

        // op param
        setOpAVal(fourthField.getOpParamAval());
        setOpBVal(fourthField.getOpParamBval());
        // flag param
        setFlagsParam(fourthField.getFlagsParam());

        // duration
        Duration duration = resource.getDuration();
        // A missing duration leaves the field null and the duration key out.
        if (duration != null) {
            setDuration(duration.getTimeMillis());
        }

        // ContentSize
        if (resource.getSize() > 0) {
            setContentSize(resource.getSize());
        }

        // ClearTextSize
        if (resource.getCleartextSize() > 0) {
            setClearTextSize(resource.getCleartextSize());
        }

        // Bitrate
        if (resource.getBitrate() != null) {
            setBitrate(resource.getBitrate());
        }

        // DLNA-DTCP Param
        setDtcp1Host(mimeType.getParameter(DTCP_HOST));
        setDtcp1Port(mimeType.getParameter(DTCP_PORT));
        setDtcp1RAPort(mimeType.getParameter(DTCP_RAPORT));
        // The remote-access host takes the same DTCP1HOST value, so ra.host and dtcp1host carry
        // equal values.
        setRAHost(mimeType.getParameter(DTCP_HOST));
    }

    /**
     * Get a uri for scheme conversion or response HTTP request uri
     * 
     * @param range Content size to set when positive
     * @param dtcpPn true:pn=DTCP_AVC_TS_IPPLTV_SD_AAC_T
     * @return URI
     */
    Uri getConvertUri(long range, boolean dtcpPn) {
        // Returns the stored URI unchanged when the protocol info or either of its fields is
        // missing, even if setters were called. Otherwise its changes persist in the fields: a
        // range of 1000 leaves contentsize "1000" for any later call.
        Uri uri = getUri();

        if (mPi == null)
            return uri;
        MimeType mimeType = mPi.getThirdField();
        FourthField fourthField = mPi.getFourthField();
        if (mimeType == null || fourthField == null)
            return uri;

        // pn
        if (dtcpPn) {
            // Overrides the pn taken from the resource for every later conversion too, since the
            // field is not restored.
            setPnParam("DTCP_AVC_TS_IPPLTV_SD_AAC_T");
        }

        // contentsize
        if (range > 0) {
            setContentSize(range);
        }
        uri = getConvertUri();

        return uri;
    }

    /**
     * Get conversion uri
     * 
     * @return uri
     */
    Uri getConvertUri() {
        // Picks the output scheme first, because whether a query is built depends on the scheme
        // after rewriting, not before it.
        String targetscheme = m_uri.getScheme();
        String newscheme = targetscheme;
        String query = null;

        if (targetscheme != null) {
            if (targetscheme.equals(URL_SCHEME_HTTP))
                newscheme = m_dtcpFlag ? URL_SCHEME_DLNA_DTCP : URL_SCHEME_DLNA;
            else if (targetscheme.equals(URL_SCHEME_HTTPS))
                newscheme = m_dtcpFlag ? URL_SCHEME_DLNA_DTCP : URL_SCHEME_DLNA;
        }

        if (newscheme != null && sSchemeList.contains(newscheme)) {
            // Alpha Player Schemes
            query = getQuery();
        }

        Uri uri;
        Uri.Builder builder = m_uri.buildUpon();

        if (newscheme != null) {
            builder.scheme(newscheme);
        }
        // For afs the query is joined as text after a "?" on the built URI, rather than set
        // through the builder.
        if (newscheme != null && newscheme.equals(URL_SCHEME_AFS)) {
            uri = Uri.parse(builder.build() + "?" + query);
        }
        else {
            if (query != null) {
                // encodedQuery replaces the URI's existing query. That query is not lost because
                // getQuery has already put it at the front of the new one.
                builder.encodedQuery(query);
            }
            uri = builder.build();
        }

        return uri;
    }

    /**
     * Get query created from uri parameter<br>
     * 
     * @return query
     */
    private String getQuery() {
        // Keys are appended in a fixed order: fourth-field values, then size and timing, network,
        // DTCP, remote access and socket, and finally the database path.
        StringBuilder query = new StringBuilder();

        // fourthfield
        connectKeyValue(query, KEY_PN_PARAM, m_pnParam);
        connectKeyValue(query, KEY_MIMETYPE, m_mimeType);
        connectKeyValue(query, KEY_FLAGS_PARAM, m_flagsParam);
        connectKeyValue(query, KEY_OP_AVAL, m_opAval);
        connectKeyValue(query, KEY_OP_BVAL, m_opBval);

        // others
        connectKeyValue(query, KEY_DURATION, m_duration);
        connectKeyValue(query, KEY_CONTENTSIZE, m_contentSize);
        connectKeyValue(query, KEY_BITRATE, m_bitrate);

        // Network interface and timeout
        connectKeyValue(query, KEY_NINAME, m_niName);
        connectKeyValue(query, KEY_TIMEOUT_CONNECT, m_timeoutConnect);
        connectKeyValue(query, KEY_TIMEOUT_STALLED, m_timeoutStalled);

        // DTCP Params
        connectKeyValue(query, KEY_DTCP_DTCP1HOST, m_dtcp1Host);
        connectKeyValue(query, KEY_DTCP_DTCP1PORT, m_dtcp1Port);
        connectKeyValue(query, KEY_DTCP_DTCP1RAPORT, m_dtcp1RAPort);
        connectKeyValue(query, KEY_UDN, m_udn);
        connectKeyValue(query, KEY_DTCP_CLEARTEXTSIZE, m_clearTextSize);
        connectKeyValue(query, KEY_SPTV_RATESET, m_rating);

        // Remote access and socket params
        connectKeyValue(query, KEY_RA_HOST, m_raHost);
        connectKeyValue(query, KEY_RA_PORT, m_raPort);
        connectKeyValue(query, KEY_SOCKET_TYPE, m_socketType);
        connectKeyValue(query, KEY_SRC_PORT, m_localPort);
        connectKeyValue(query, KEY_SRC_DTCPPORT, m_localDTCPPort);

        connectKeyValue(query, KEY_CCM_DBPATH, m_ccmDBPath);

        // keep the original query in front
        String otherParam = m_uri.getEncodedQuery();
        // The URI's original encoded query goes first, joined by "&". For example, "id=7" plus pn
        // "X" gives "id=7&jp.co.prirolix.player.fourthfield.pn=X".
        if (otherParam != null)
            query.insert(0, otherParam + KEY_AMPERSAND);

        return query.toString();
    }

    /**
     * Add key-value parameter into query.<br>
     * the key is added a key header "jp.co.prirolix.player".
     * 
     * @param query Add key-value to the query
     * @param key Parameter key
     * @param value Parameter value
     */
    private void connectKeyValue(StringBuilder query, String key, String value) {
        // Skips null keys and null values. "&" is added only when the builder already holds text,
        // so no separator appears before the first pair. Values are appended as given, with no
        // percent-encoding, because the result is passed on as an already encoded query.
        if (key == null || value == null)
            return;

        if (query.length() != 0)
            query.append(KEY_AMPERSAND);

        query.append(KEY_ALPHA_PLAYER_PACKAGE).append(key).append(value);
    }

    /**
     * This setter and setFlagsParam ignore null and keep any earlier value. Most other string
     * setters store null, which removes the key from the query.
     */
    void setMimeType(String mimeType) {
        if (mimeType != null) {
            m_mimeType = mimeType;
        }
    }

    void setFlagsParam(String flagsParam) {
        if (flagsParam != null) {
            m_flagsParam = flagsParam;
        }
    }

    void setPnParam(String pnParam) {
        m_pnParam = pnParam;
    }

    /**
     * A boolean maps to "1" for true and "0" for false.
     */
    void setOpAVal(boolean opAval) {
        m_opAval = (opAval == true) ? VAL_TRUE : VAL_FALSE;
    }

    void setOpBVal(boolean opBval) {
        m_opBval = (opBval == true) ? VAL_TRUE : VAL_FALSE;
    }

    void setDuration(long duration) {
        m_duration = Long.toString(duration);
    }

    void setContentSize(long contentSize) {
        m_contentSize = Long.toString(contentSize);
    }

    /**
     * Keeps the bitrate only if it parses as a long. "3000000" is stored, while "3 Mbps" or null
     * throws NumberFormatException and leaves the previous value in place.
     */
    void setBitrate(String bitrate) {
        try {
            Long.parseLong(bitrate);
            m_bitrate = bitrate;
        }
        catch (NumberFormatException none) {
            // a non-numeric bitrate is ignored
        }
    }

    void setNIName(String niName) {
        m_niName = niName;
    }

    void setTimeoutConnect(int timeoutConnect) {
        m_timeoutConnect = Integer.toString(timeoutConnect);
    }

    void setTimeoutStalled(int timeoutStalled) {
        m_timeoutStalled = Integer.toString(timeoutStalled);
    }

    /**
     * The DTCP flag is only ever set to true here and in setDtcp1Port. Passing null later clears
     * the host value but not the flag.
     */
    void setDtcp1Host(String dtcp1Host) {
        m_dtcp1Host = dtcp1Host;
        if (dtcp1Host != null)
            m_dtcpFlag = true;
    }

    void setDtcp1Port(String dtcp1Port) {
        m_dtcp1Port = dtcp1Port;
        if (dtcp1Port != null)
            m_dtcpFlag = true;
    }

    /**
     * Unlike the host and port setters, the RA port does not affect the DTCP flag or the scheme
     * choice.
     */
    void setDtcp1RAPort(String dtcp1RAPort) {
        m_dtcp1RAPort = dtcp1RAPort;
    }

    void setUdn(String udn) {
        m_udn = udn;
    }

    void setClearTextSize(long clearTextSize) {
        m_clearTextSize = Long.toString(clearTextSize);
    }

    void setRating(String rating) {
        m_rating = rating;
    }

    void setRAHost(String raHost) {
        m_raHost = raHost;
    }

    void setRAPort(String raPort) {
        m_raPort = raPort;
    }

    void setSocketType(String socketType) {
        m_socketType = socketType;
    }

    void setRALocalPort(String localPort) {
        m_localPort = localPort;
    }

    void setDtcp1RALocalPort(String localDTCPPort) {
        m_localDTCPPort = localDTCPPort;
    }

    void setCcmDBPath(String ccmDBPath) {
        m_ccmDBPath = ccmDBPath;
    }


    /**
     * Replaces only the target URI; the stored parameters stay and are applied to the new URI at
     * the next conversion.
     */
    void setUri(Uri uri) {
        m_uri = uri;
    }

    Uri getUri() {
        return m_uri;
    }
}
