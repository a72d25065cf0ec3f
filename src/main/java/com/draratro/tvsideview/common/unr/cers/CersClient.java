/*
 * Acts as a client for a device's HTTP control interface, which answers in XML. loadActionMap
 * fills actionMap first. Most request methods then return null or false when their action is
 * missing from that map. Otherwise they build the URL from the action's own url or from baseUrl
 * plus "?action=name", send it through httpGetCore or an HttpClient POST that carries the device
 * headers, and parse the reply into content, bookmark, history, status, web-service or system
 * records. Each outcome is reported through the NotificationStatus argument. Remote keys are
 * looked up in keyDataMap, which is filled from built-in tables or from the device's command list;
 * enqueueKey hands keys to a poll thread started by startPolling, which requests each one and
 * reports the result to the registered ResponseHandler listeners.
 */
package com.draratro.tvsideview.common.unr.cers;

import android.util.Base64;

import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.ircc.IrccCommand;
import com.draratro.tvsideview.common.ircc.Key;
import com.draratro.tvsideview.common.ircc.KeyData;
import com.draratro.tvsideview.common.ircc.KeyData.Category;
import com.draratro.tvsideview.common.ircc.ResponseHandler;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.unr.CastInfo;
import com.draratro.tvsideview.common.unr.ContentImage;
import com.draratro.tvsideview.common.unr.ContentInfo;
import com.draratro.tvsideview.common.unr.ContentsList;
import com.draratro.tvsideview.common.unr.NotificationStatus;
import com.draratro.tvsideview.common.unr.TrackInfo;
import com.draratro.tvsideview.common.unr.cers.WebServiceItem.IconType;
import com.draratro.tvsideview.common.util.XMLTagItem;
import com.draratro.tvsideview.common.util.XmlTagParser;
import com.draratro.txp.http.HttpClient;
import com.draratro.txp.http.HttpException;
import com.draratro.txp.http.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Instances are shared across threads: listeners is guarded by its own lock and keyQueue is a
 * blocking queue, while actionMap, keyDataMap, sourceList and the flags are read and written
 * without any lock.
 */
public class CersClient implements Cloneable {

    public static final String LOG_TAG = CersClient.class.getSimpleName();

    // === Timeout Constants ===
    public static final int ACTION_TIMEOUT_MS = 4000;
    public static final int BOOKMARK_TIMEOUT_MS = 4000;
    public static final int CONTENT_URL_TIMEOUT_MS = 4000;
    /**
     * DEFAULT_TIMEOUT_MS is the timeout for loadActionMap, searchContents, stopContent, sendText,
     * getText and the ordinary case of register.
     */
    public static final int DEFAULT_TIMEOUT_MS = 4000;
    /**
     * Used only by getHistoryList, whose request gets a longer wait than most actions.
     */
    public static final int HISTORY_TIMEOUT_MS = 10000;
    /**
     * Used by fetchContentInfo, so both getContentInformation and getContentInfoBySource wait this
     * long.
     */
    public static final int INFO_TIMEOUT_MS = 30000;
    /**
     * register and registerWithAuth pass this value as both timeouts of the two-timeout
     * HttpClient.httpGet when the device model equals MODEL_SONY_TABLET_S.
     */
    public static final int LONG_TIMEOUT_MS = 60000;
    public static final int PLAY_TIMEOUT_MS = 4000;
    public static final int REMOTE_TIMEOUT_MS = 4000;
    /**
     * Despite its name, this is the POST timeout used by sendContent; sendText uses
     * DEFAULT_TIMEOUT_MS.
     */
    public static final int SEND_TEXT_TIMEOUT_MS = 10000;
    /**
     * Applied only to an initial registration whose REGISTER action has mode MODE_SLOW_REGISTER.
     */
    public static final int SLOW_TIMEOUT_MS = 30000;
    public static final int STATUS_TIMEOUT_MS = 4000;
    public static final int SYSTEM_TIMEOUT_MS = 4000;
    /**
     * Used by getWebServiceList, the POST in sendContentUrl and the ordinary case of
     * registerWithAuth.
     */
    public static final int WAIT_TIMEOUT_MS = 4000;
    public static final int WEB_SERVICE_TIMEOUT_MS = 4000;
    /**
     * Timeout for each queued key request that pollKeyQueue sends.
     */
    public static final int COMMAND_TIMEOUT_MS = 4000;

    // === XML Escape Sequences ===
    public static final String ESCAPE_AMP = "&amp;";
    public static final String ESCAPE_LT = "&lt;";
    public static final String ESCAPE_GT = "&gt;";
    public static final String ESCAPE_QUOT = "&quot;";
    /**
     * Charset for query encoding, request bodies and Content-Length counts; Java requires every
     * platform to support it, so the UnsupportedEncodingException branches that name it do not run
     * in practice.
     */
    public static final String ENCODING_UTF8 = "UTF-8";
    /**
     * Sent as the registrationType query value: register picks one of the two by its isInitial
     * flag, while registerWithAuth always sends the initial value.
     */
    public static final String REGISTRATION_INITIAL = "initial";
    public static final String REGISTRATION_RENEWAL = "renewal";

    public static final int MODE_TWO_DEFAULT = 2;
    /**
     * MODE_TWO_DEFAULT and MODE_SLOW_REGISTER share the value 2; register compares against
     * MODE_SLOW_REGISTER. Modes come from the mode attribute of each action entry, which
     * parseActionMap defaults to 1.
     */
    public static final int MODE_SLOW_REGISTER = 2;
    /**
     * A REGISTER action with this mode makes register add wolSupport=true to the URL.
     */
    public static final int MODE_WOL_SUPPORT = 3;

    /**
     * Lists the same four device types that loadKeyDataForDevice has a key table for. The set is
     * built with an instance-initializer subclass of HashSet and then wrapped read-only, so any
     * add or remove through this field throws UnsupportedOperationException.
     */
    public static final Set<DeviceType> SUPPORTED_DEVICE_TYPES = Collections.unmodifiableSet(new HashSet<DeviceType>() {

        // Needed because the anonymous subclass inherits HashSet's Serializable.
        private static final long serialVersionUID = 1L;
        {
            add(DeviceType.BDP5G);
            add(DeviceType.BDP6G_A);
            add(DeviceType.BDV3G);
            add(DeviceType.NETBOX2010);
        }
    });

    /**
     * enqueueKey refuses a key once the queue holds KEY_QUEUE_CAPACITY - 1 entries, so callers of
     * that method can fill at most 5 of the 6 slots.
     */
    public static final int KEY_QUEUE_CAPACITY = 6;


    /**
     * One entry of the action table that parseActionMap builds from the device reply: the action
     * name, a numeric mode that changes how some requests are made, and an optional absolute URL.
     */
    public static class ActionInfo {
        public String name;
        public int mode;
        public String url;

        /**
         * A non-empty url is returned unchanged; an empty one produces the default form. For
         * example, with baseUrl "B", name "getStatus" and url "", the result is
         * "B?action=getStatus". A null url is not equal to "", so it is returned as null.
         */
        public String buildUrl(String baseUrl) {
            if (!"".equals(url)) {
                return url;
            } else {
                return baseUrl + "?action=" + getName();
            }
        }

        public int getMode() {
            return mode;
        }

        public String getName() {
            return name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    /**
     * Bounded hand-off between enqueueKey on caller threads and pollKeyQueue on the poll thread;
     * created with KEY_QUEUE_CAPACITY slots.
     */
    public BlockingQueue<KeyData> keyQueue;
    public String deviceId;
    /**
     * Null until startPolling runs; while it is null, stopPolling does nothing.
     */
    public Thread pollThread;
    /**
     * Written by stopPolling and startPolling and read on each pass of pollKeyQueue's loop.
     */
    public boolean stopped;
    /**
     * Used for the default ?action= URLs and, directly, by playContent, searchContents and
     * stopContent.
     */
    public String baseUrl;
    /**
     * Keyed by key name. setKeyDataMap replaces it with a copy, and the load methods clear and
     * refill it in place, so a reference obtained earlier from getKeyDataMap sees those refills
     * but not a setKeyDataMap replacement.
     */
    public Map<String, KeyData> keyDataMap;
    /**
     * Stays null until a successful getSystemInformation fills it from the supportSource element.
     */
    public List<String> sourceList;
    /**
     * Emptied at the start of loadActionMap and replaced with a new map when the load succeeds.
     */
    public Map<ActionType, ActionInfo> actionMap;
    /**
     * Maps the type attribute of an image element to an IconType; parseWebServiceList skips any
     * image whose type is not a key here.
     */
    public Map<String, WebServiceItem.IconType> iconTypeMap;
    /**
     * Every access goes through synchronized (listeners), so adding, removing and notifying do not
     * overlap.
     */
    public List<ResponseHandler> listeners;
    /**
     * Starts true; getSystemInformation resets it from the device's actionHeader element, and it
     * decides whether X-CERS-DEVICE-ID is sent.
     */
    public boolean useDeviceIdHeader;
    /**
     * Value of the X-CERS-DEVICE-INFO header that httpGetCore, sendContent and sendContentUrl add
     * to each request.
     */
    public String deviceInfo;
    /**
     * getSystemInformation compares the actionHeader name attribute with this value to decide
     * whether the device-id header is sent.
     */
    public static final String DEVICE_ID_NAME = "CERS-DEVICE-ID";
    public static final String HEADER_DEVICE_ID = "X-CERS-DEVICE-ID";
    public static final String HEADER_DEVICE_INFO = "X-CERS-DEVICE-INFO";
    public static final String MODEL_SONY_TABLET_S = "Sony Tablet S";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String HEADER_CONTENT_TYPE = "content-type";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String CONTENT_TYPE_XML = "text/xml";
    public static final String VALUE_FALSE = "false";
    public static final String VALUE_TRUE = "true";
    public static final String WOL_FUNCTION = "WOL";
    public static final String MAC_FIELD = "MAC";
    /**
     * Compared by isSonyTabletS; the comparison calls equals on this field, so a null model makes
     * the registration methods throw NullPointerException.
     */
    public String deviceModel;

    /**
     * Joins brand, version and model with slashes into deviceInfo; for example "BrandX", "1.0" and
     * "M1" give "BrandX/1.0/M1". No request is made here: the action table and key data stay empty
     * until they are loaded.
     */
    public CersClient(String baseUrl, String deviceId, String deviceBrand, String clientVersion, String deviceModel) {

        this.baseUrl = baseUrl;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;

        StringBuilder deviceInfoBuilder = new StringBuilder(deviceBrand);
        deviceInfoBuilder.append("/").append(clientVersion).append("/").append(deviceModel);
        deviceInfo = deviceInfoBuilder.toString();

        actionMap = new HashMap<ActionType, ActionInfo>();

        keyDataMap = new HashMap<String, KeyData>();

        iconTypeMap = new HashMap<String, WebServiceItem.IconType>();
        // Must follow the map's creation, because initIconTypes clears and fills this map.
        initIconTypes();

        useDeviceIdHeader = true;

        stopped = false;
        listeners = new ArrayList<ResponseHandler>();
        // The queue is created now, but nothing takes from it until startPolling starts the poll
        // thread.
        keyQueue = new ArrayBlockingQueue<KeyData>(KEY_QUEUE_CAPACITY);
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Static entry point that the thread from startPolling calls, passing the enclosing client, to
     * run the blocking loop.
     */
    public static void runPollLoop(CersClient client) {
        client.pollKeyQueue();
    }

    /**
     * Sends contentsDetail as the lang query value. The deviceInfo parameter shadows the field of
     * the same name and is added as an extra X-CERS-DEVICE-INFO header only when it is non-null.
     * Returns null if the action is absent, without touching status.
     */
    public WebServiceList getWebServiceList(String contentsDetail, NotificationStatus status, String deviceInfo) {
        if (!actionMap.containsKey(ActionType.GET_WEB_SERVICE_LIST)) {
            return null;
        }
        ActionInfo wsListAction = actionMap.get(ActionType.GET_WEB_SERVICE_LIST);
        String query = wsListAction.buildUrl(baseUrl);
        query = appendQueryParam(query, "lang", contentsDetail);
        Map<String, String> extraHeaders = new HashMap<>();
        if (deviceInfo != null) {
            extraHeaders.put(HEADER_DEVICE_INFO, deviceInfo);
        }

        // An HttpException from the request leaves result as "", so the loop tries again. That
        // allows at most two attempts; after that, null is returned with status set from the last
        // exception.
        int retryCount = 0;
        while(retryCount < 2) {
            String result = "";
            try {
                result = httpGetWithHeaders(query, WAIT_TIMEOUT_MS, extraHeaders);
                XMLTagItem top = XmlTagParser.parseXmlString(result);
                // A reply whose root element has the wrong name is not retried; status becomes
                // ApplicationException at once.
                if (!"webServiceList".equals(top.getName())) {
                    status.setStatusCode(StatusCode.ApplicationException);
                    return null;
                }

                // A non-numeric priority or image size inside the list throws
                // NumberFormatException, which this method does not catch.
                WebServiceList serviceList = parseWebServiceList(top);
                status.setStatusCode(StatusCode.OK);
                return serviceList;
            } catch (HttpException e) {
                status.applyHttpException(e);
                if (!"".equals(result)) {
                    return null;
                }
                retryCount += 1;
            }
        }

        return null;
    }


    /**
     * Same as getWebServiceList with no extra device-info header.
     */
    public WebServiceList getWebServiceListDefault(String contentsDetail, NotificationStatus status) {
        return getWebServiceList(contentsDetail, status, null);
    }


    /**
     * The second timeout of -1 makes httpGetCore use the single-timeout form of
     * HttpClient.httpGet.
     */
    public final String httpGet2(String uri, int timeout1) throws HttpException {

        return httpGetCore(uri, timeout1, -1, null);
    }

    /**
     * A non-negative timeout2 selects the two-timeout HttpClient.httpGet overload in httpGetCore.
     */
    public final String httpGetWithTimeouts(String uri, int timeout1, int timeout2) throws HttpException {

        return httpGetCore(uri, timeout1, timeout2, null);
    }


    /**
     * An exact, case-sensitive match against MODEL_SONY_TABLET_S; the registration methods use it
     * to switch to LONG_TIMEOUT_MS.
     */
    public final boolean isSonyTabletS() {
        if (deviceModel.equals(MODEL_SONY_TABLET_S)) {
            return true;
        }
        return false;
    }


    /**
     * True only after loadActionMap has parsed an entry for this action.
     */
    public boolean hasAction(ActionType action) {
        return actionMap.containsKey(action);
    }


    /**
     * The baseUrl parameter shadows the field and is requested as given. Because the map is
     * cleared first, a failed load leaves no actions, so every action-based method afterwards
     * returns null or false until a load succeeds.
     */
    public boolean loadActionMap(String baseUrl, NotificationStatus status) {
        actionMap.clear();
        try {
            String actionUrl = baseUrl;
            // A bare HttpClient is used here, so this request carries neither X-CERS-DEVICE-ID nor
            // X-CERS-DEVICE-INFO, unlike the requests sent through httpGetCore.
            HttpClient client = new HttpClient();
            String result = client.httpGet(actionUrl, null, 0, DEFAULT_TIMEOUT_MS);
            XMLTagItem top = XmlTagParser.parseXmlString(result);
            // XMLTagItem.EMPTY is the parser's result for an unusable reply; in that case status
            // is ApplicationException and actionMap stays empty.
            if (top == XMLTagItem.EMPTY) {
                status.setStatusCode(StatusCode.ApplicationException);
                return false;
            }
            // Assigns a new map instead of filling the cleared one. If an action mode is not a
            // number, parseActionMap throws NumberFormatException, which escapes this method
            // because only HttpException is caught.
            actionMap = parseActionMap(top);
            return true;
        } catch (HttpException e) {
            status.applyHttpException(e);
            return false;
        }
    }

    /**
     * Uses baseUrl directly, not an ActionInfo entry, so this works even if actionMap is empty.
     * The id is added exactly as given, without the encoding that appendQueryParam applies.
     */
    public boolean playContent(String bookmarkId, NotificationStatus status) {
        String uri = baseUrl + '?';
        uri += "action=playContent";
        uri += '&';
        uri += "id=" + bookmarkId;
        try {
            httpGet2(uri, PLAY_TIMEOUT_MS);
            status.setStatusCode(StatusCode.OK);
            return true;
        } catch (HttpException e) {
            status.applyHttpException(e);
            return false;
        }
    }

    /**
     * Builds name, registrationType and deviceId query values, plus wolSupport in mode 3, and
     * reports a missing REGISTER action as ApplicationException.
     */
    public boolean register(String name, boolean isInitial, NotificationStatus status) {

        if (!actionMap.containsKey(ActionType.REGISTER)) {
            status.setStatusCode(StatusCode.ApplicationException);
            return false;
        }

        final ActionInfo action = actionMap.get(ActionType.REGISTER);

        // build URL
        String registerUri = action.buildUrl(baseUrl);
        registerUri = appendQueryParam(registerUri, "name", name);

        if (isInitial) {
            registerUri = appendQueryParam(registerUri, "registrationType", REGISTRATION_INITIAL);
        } else {
            registerUri = appendQueryParam(registerUri, "registrationType", REGISTRATION_RENEWAL);
        }

        registerUri = appendQueryParam(registerUri, "deviceId", deviceId);

        // Only mode 3 adds the wake-on-LAN flag; modes 1 and 2 send no wolSupport value.
        if (action.getMode() == MODE_WOL_SUPPORT) {
            registerUri = appendQueryParam(registerUri, "wolSupport", VALUE_TRUE);
        }

        // The timeout is picked by case. In mode 2, an initial registration waits SLOW_TIMEOUT_MS
        // (30000) and a renewal waits DEFAULT_TIMEOUT_MS (4000); every other mode waits 4000.
        int timeout = DEFAULT_TIMEOUT_MS;
        if (action.getMode() == MODE_SLOW_REGISTER && isInitial) {
            timeout = SLOW_TIMEOUT_MS;
        } else if (action.getMode() == MODE_SLOW_REGISTER && !isInitial) {
            timeout = DEFAULT_TIMEOUT_MS;
        }

        try {
            // Sonyタブレットの場合はタイムアウト指定が異なる
            if (isSonyTabletS()) {
                // For this model, the mode-based timeout chosen above is ignored and
                // LONG_TIMEOUT_MS (60000) is used for both timeouts.
                httpGetWithTimeouts(registerUri, LONG_TIMEOUT_MS, LONG_TIMEOUT_MS);
            } else {
                httpGet2(registerUri, timeout);
            }
            status.setStatusCode(StatusCode.OK);
            return true;
        } catch (HttpException e) {
            status.applyHttpException(e);
            return false;
        }
    }


    /**
     * Only stops the poll thread; listeners and loaded maps are kept.
     */
    public void shutdown() {
        stopPolling();
    }


    /**
     * Returns false when the listener was not registered; List.remove drops only the first
     * matching entry.
     */
    public boolean removeListener(ResponseHandler listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }


    /**
     * A null or empty source leaves out the user parameter. A non-empty one is added as is,
     * without URL encoding.
     */
    public ContentsList searchContents(String source, NotificationStatus status) {
        ContentsList result = new ContentsList();

        // build URI
        String uri = baseUrl + '?';
        uri += "action=" + "searchContents";
        if (null != source && !source.equals("")) {
            uri += '&';
            uri += "user=" + source;
        }

        try {
            String xml = httpGet2(uri, DEFAULT_TIMEOUT_MS);
            XMLTagItem top = XmlTagParser.parseXmlString(xml);
            // An unusable reply becomes ApplicationException and null, not an empty list.
            if (top == XMLTagItem.EMPTY) {
                status.setStatusCode(StatusCode.ApplicationException);
                return null;
            }

            // Each contentInformation child becomes one ContentInfo through parseContentInfo, in
            // document order.
            for (XMLTagItem contentInformation : top.getChildren("contentInformation")) {
                result.add(parseContentInfo(contentInformation));
            }

            status.setStatusCode(StatusCode.OK);
            return result;
        } catch (HttpException e) {
            status.applyHttpException(e);
            return null;
        }
    }


    //-------------------------------------------------------------------------
    // sendContent
    //-------------------------------------------------------------------------

    public boolean sendContent(String userDataXml, String source, NotificationStatus status) {
        // Posts the caller's XML unchanged; returns false without setting status if the
        // SEND_CONTENT action is missing.
        if (!actionMap.containsKey(ActionType.SEND_CONTENT)) {
            return false;
        }

        final ActionInfo action = actionMap.get(ActionType.SEND_CONTENT);

        // build URI
        String uri = action.buildUrl(baseUrl);

        try {
            HttpClient client = new HttpClient();

            // set header
            if (useDeviceIdHeader) {
                // The device-id header is sent only while getSystemInformation has left
                // useDeviceIdHeader true.
                client.addRequestField(HEADER_DEVICE_ID, deviceId);
            }
            final byte[] userData;
            try {
                // Content-Length has to count UTF-8 bytes, not characters: for example, "é" is 1
                // char but 2 bytes.
                userData = userDataXml.getBytes(ENCODING_UTF8);
            } catch (UnsupportedEncodingException e) {
                return false;
            }
            client.addRequestField(HEADER_CONTENT_LENGTH, Integer.toString(userData.length));
            // No content-type header is added on this path, unlike sendContentUrl.
            client.addRequestField(HEADER_DEVICE_INFO, deviceInfo);

            // send request
            client.httpPost(uri, userDataXml, SEND_TEXT_TIMEOUT_MS);

            // OK means only that httpPost returned without an HttpException; the body of the reply
            // is not read.
            status.setStatusCode(StatusCode.OK);
            return true;
        } catch (HttpException e) {
            status.applyHttpException(e);
            return false;
        }
    }


    /**
     * Builds a contentUrl XML document in the layout that parseContentUrl reads back. The image's
     * title fills the url element and its description fills the title infoItem, matching how
     * parseContentUrl maps them.
     */
    public boolean sendContentUrl(ContentImage contentUrl, NotificationStatus status) {

        if (!actionMap.containsKey(ActionType.SEND_CONTENT_URL)) {
            return false;
        }

        final ActionInfo action = actionMap.get(ActionType.SEND_CONTENT_URL);

        // build URI
        String uri = action.buildUrl(baseUrl);

        // build XML
        final String title = escapeXml(contentUrl.getTitle());
        final String desc = escapeXml(contentUrl.getDescription());

        final String data;
        // Image bytes are Base64-encoded on one line (NO_WRAP) so they fit in an XML attribute
        // value; with no bytes, data is "" and the iconData item is left out.
        if (contentUrl.getImageBytes() != null) {
            data = Base64.encodeToString(contentUrl.getImageBytes(), Base64.NO_WRAP);
        } else {
            data = "";
        }

        final String type = contentUrl.getImageType();
        // Title and description were escaped by escapeXml, and Base64 output has no characters
        // that need escaping. The image type, however, is inserted without escaping.
        StringBuilder bodyText = new StringBuilder("<contentUrl>\n");
        bodyText.append("  <url>").append(title).append("</url>\n");
        bodyText.append("  <contentInformation>\n");
        bodyText.append("    <infoItem field=\"title\" value=\"").append(desc).append("\"/>\n");
        if (!"".equals(data)) {
            bodyText.append("    <infoItem field=\"iconData\" value=\"").append(data).append(
                    "\" type=\"").append(type).append("\" note=\"favicon\"");
            bodyText.append(" />\n");
        }
        bodyText.append("  </contentInformation>\n");
        bodyText.append("</contentUrl>");

        try {
            HttpClient client = new HttpClient();

            // set header
            if (useDeviceIdHeader) {
                client.addRequestField(HEADER_DEVICE_ID, deviceId);
            }

            client.addRequestField(HEADER_DEVICE_INFO, deviceInfo);

            final byte[] bodyData;
            try {
                bodyData = bodyText.toString().getBytes(ENCODING_UTF8);
            } catch (UnsupportedEncodingException e) {
                return false;
            }
            // The length is counted on the same UTF-8 bytes that the body string encodes to, so
            // multi-byte characters are counted correctly.
            client.addRequestField(HEADER_CONTENT_LENGTH, Integer.toString(bodyData.length));
            client.addRequestField(HEADER_CONTENT_TYPE, CONTENT_TYPE_XML);

            // send request
            client.httpPost(uri, bodyText.toString(), WAIT_TIMEOUT_MS);

            status.setStatusCode(StatusCode.OK);
            return true;

        } catch (HttpException e) {

            status.applyHttpException(e);
            return false;
        }
    }


    /**
     * Only queues the key; the request is sent later by the poll thread. The control and interval
     * arguments are not read.
     */
    public boolean enqueueKey(final KeyData keyData, Control control, int interval, NotificationStatus status) {
        // With capacity 6, a queue of 5 or more entries is refused, so the put below normally
        // finds room. The size check and the put are separate steps, so two threads racing past
        // the check can fill the last slot, and a put into a full queue then blocks.
        if (keyQueue.size() >= KEY_QUEUE_CAPACITY - 1) {
            return false;
        }

        try {
            keyQueue.put(keyData);
        } catch (InterruptedException e) {
            // An interrupted put is reported to listeners as an ApplicationException for that key
            // name, just as a failed request would be.
            notifyListeners(HttpResponse.ApplicationException, keyData.getKeyName());
            return false;
        }
        return true;
    }


    /**
     * Listeners run on the calling thread, which for queued keys is the poll thread, and they run
     * while the listeners lock is held; addListener and removeListener on other threads wait until
     * all callbacks return.
     */
    public void notifyListeners(HttpResponse response, String logName) {
        synchronized (listeners) {
            for (ResponseHandler listener : listeners) {
                listener.onResponse(response, logName);
            }
        }
    }


    /**
     * Always registers as initial with wolSupport=true, whatever the action mode. The
     * authentication key is sent as HTTP Basic credentials. Unlike register, a missing action
     * returns false without setting status.
     */
    public boolean registerWithAuth(String name, String authenticationKey, NotificationStatus status) {

        if (!actionMap.containsKey(ActionType.REGISTER)) {
            return false;
        }

        final ActionInfo action = actionMap.get(ActionType.REGISTER);

        // build URL
        String registerUri = action.buildUrl(baseUrl);

        registerUri = appendQueryParam(registerUri, "name", name);
        registerUri = appendQueryParam(registerUri, "registrationType", REGISTRATION_INITIAL);
        registerUri = appendQueryParam(registerUri, "deviceId", deviceId);
        registerUri = appendQueryParam(registerUri, "wolSupport", VALUE_TRUE);

        // The user name is left empty and the key is the password, as in "user:password" with no
        // user; the result is Base64-encoded after "Basic ".
        String basicAuth = ":" + authenticationKey;
        Map<String, String> headers = new HashMap<String, String>();
        try {
            headers.put(HEADER_AUTHORIZATION, "Basic " +
                    Base64.encodeToString(basicAuth.getBytes(ENCODING_UTF8), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        try {
            // Sonyタブレットの場合はロングタイムアウト
            if (isSonyTabletS()) {
                // For the MODEL_SONY_TABLET_S model, both timeouts are LONG_TIMEOUT_MS; otherwise
                // WAIT_TIMEOUT_MS is used in the single-timeout form. The Authorization header is
                // sent either way.
                httpGetCore(registerUri, LONG_TIMEOUT_MS, LONG_TIMEOUT_MS, headers);
            } else {
                httpGetWithHeaders(registerUri, WAIT_TIMEOUT_MS, headers);
            }
            status.setStatusCode(StatusCode.OK);
            return true;
        } catch (HttpException e) {
            status.applyHttpException(e);
            return false;
        }
    }


    /**
     * The text is sent as a URL-encoded query parameter through appendQueryParam, so a null text
     * goes out as an empty value.
     */
    public boolean sendText(String text, NotificationStatus status) {

        if (!actionMap.containsKey(ActionType.SEND_TEXT)) {
            return false;
        }

        final ActionInfo action = actionMap.get(ActionType.SEND_TEXT);

        // build URI
        String uri = action.buildUrl(baseUrl);
        uri = appendQueryParam(uri, "text", text);

        try {
            httpGet2(uri, DEFAULT_TIMEOUT_MS);
            status.setStatusCode(StatusCode.OK);
            return true;
        } catch (HttpException e) {
            status.applyHttpException(e);
            return false;
        }
    }


    // default values
    public final void initIconTypes() {
        // Each key is the type attribute of an image in a web-service reply; clearing first makes
        // this a full reset, not a merge.
        iconTypeMap.clear();
        iconTypeMap.put("icon", IconType.NORMAL);
        iconTypeMap.put("iconPressed", IconType.PRESSED);
        iconTypeMap.put("iconDisabled", IconType.DISABLED);
        iconTypeMap.put("iconFocused", IconType.FOCUSED);
        iconTypeMap.put("iconSelected", IconType.SELECTED);
    }


    public void setKeyDataMap(final Map<String, KeyData> keyDataMap) {
        // Copies only the top-level map, so later puts by the caller do not affect this client.
        // The KeyData objects themselves are shared.
        this.keyDataMap = new HashMap<String, KeyData>(keyDataMap);
    }


    /**
     * The two BDP types share one table. Any type without a case returns false and leaves
     * keyDataMap untouched, so it keeps whatever was loaded before.
     */
    public boolean loadKeyDataForDevice(DeviceType deviceType) {
        boolean result = true;
        switch (deviceType) {
        case BDP5G:
        case BDP6G_A:
            loadBdKeyData();
            break;
        case BDV3G:
            loadAusysKeyData();
            break;
        case NETBOX2010:
            loadDvdKeyData();
            break;
        default:
            result = false;
            break;
        }

        return result;
    }

    public final void loadBdKeyData() {
        // Clearing first means a key missing from this table does not keep an entry from a
        // different device's table. Every entry here uses Category.BD1.
        keyDataMap.clear();

        keyDataMap.put(Key.PLAY.getName(), new KeyData("play", Category.BD1, 26));
        keyDataMap.put(Key.STOP.getName(), new KeyData("stop", Category.BD1, 24));
        keyDataMap.put(Key.PAUSE.getName(), new KeyData("pause", Category.BD1, 25));
        keyDataMap.put(Key.FF.getName(), new KeyData("ff", Category.BD1, 28));
        keyDataMap.put(Key.FR.getName(), new KeyData("fr", Category.BD1, 27));
        keyDataMap.put(Key.NEXT.getName(), new KeyData("next", Category.BD1, 86));
        keyDataMap.put(Key.PREV.getName(), new KeyData("prev", Category.BD1, 87));
        keyDataMap.put(Key.FLASHF.getName(), new KeyData("flashf", Category.BD1, 117));
        keyDataMap.put(Key.FLASHR.getName(), new KeyData("flashr", Category.BD1, 118));
        keyDataMap.put(Key.DISPLAY.getName(), new KeyData("display", Category.BD1, 65));

        keyDataMap.put(Key.OPEN.getName(), new KeyData("open", Category.BD1, 22));
        keyDataMap.put(Key.FAVORITES.getName(), new KeyData("favorites", Category.BD1, 94));

        keyDataMap.put(Key.ANGLE.getName(), new KeyData("angle", Category.BD1, 101));
        keyDataMap.put(Key.AUDIO.getName(), new KeyData("audio", Category.BD1, 100));
        keyDataMap.put(Key.SUBTITLE.getName(), new KeyData("subtitle", Category.BD1, 99));

        keyDataMap.put(Key.YELLOW.getName(), new KeyData("yellow", Category.BD1, 105));
        keyDataMap.put(Key.BLUE.getName(), new KeyData("blue", Category.BD1, 102));
        keyDataMap.put(Key.RED.getName(), new KeyData("red", Category.BD1, 103));
        keyDataMap.put(Key.GREEN.getName(), new KeyData("green", Category.BD1, 104));

        keyDataMap.put(Key.NUM1.getName(), new KeyData("num1", Category.BD1, 0));
        keyDataMap.put(Key.NUM2.getName(), new KeyData("num2", Category.BD1, 1));
        keyDataMap.put(Key.NUM3.getName(), new KeyData("num3", Category.BD1, 2));
        keyDataMap.put(Key.NUM4.getName(), new KeyData("num4", Category.BD1, 3));
        keyDataMap.put(Key.NUM5.getName(), new KeyData("num5", Category.BD1, 4));
        keyDataMap.put(Key.NUM6.getName(), new KeyData("num6", Category.BD1, 5));
        keyDataMap.put(Key.NUM7.getName(), new KeyData("num7", Category.BD1, 6));
        keyDataMap.put(Key.NUM8.getName(), new KeyData("num8", Category.BD1, 7));
        keyDataMap.put(Key.NUM9.getName(), new KeyData("num9", Category.BD1, 8));
        keyDataMap.put(Key.NUM0.getName(), new KeyData("num0", Category.BD1, 9));

        keyDataMap.put(Key.UP.getName(), new KeyData("up", Category.BD1, 57));
        keyDataMap.put(Key.DOWN.getName(), new KeyData("down", Category.BD1, 58));
        keyDataMap.put(Key.LEFT.getName(), new KeyData("left", Category.BD1, 59));
        keyDataMap.put(Key.RIGHT.getName(), new KeyData("right", Category.BD1, 60));
        keyDataMap.put(Key.CONFIRM.getName(), new KeyData("confirm", Category.BD1, 61));
        keyDataMap.put(Key.CANCEL.getName(), new KeyData("cancel", Category.BD1, 67));
        keyDataMap.put(Key.OPTION.getName(), new KeyData("option", Category.BD1, 63));

        keyDataMap.put(Key.HOME.getName(), new KeyData("home", Category.BD1, 66));
        keyDataMap.put(Key.TOPMENU.getName(), new KeyData("topmenu", Category.BD1, 44));
        keyDataMap.put(Key.POPUP.getName(), new KeyData("popup", Category.BD1, 41));
    }

    public final void loadAusysKeyData() {
        // Unlike the BD table, entries here mix several categories key by key, and this table adds
        // volume, muting, sound-mode and function keys.
        keyDataMap.clear();

        keyDataMap.put(Key.PREV.getName(), new KeyData("prev", Category.AUSYS3SE, 48));
        keyDataMap.put(Key.NEXT.getName(), new KeyData("next", Category.AUSYS3SE, 49));
        keyDataMap.put(Key.FLASHR.getName(), new KeyData("flashr", Category.AUSYS3SE, 33));
        keyDataMap.put(Key.FLASHF.getName(), new KeyData("flashf", Category.AUSYS3SE, 32));
        keyDataMap.put(Key.PLAY.getName(), new KeyData("play", Category.AUSYS3E, 2));
        keyDataMap.put(Key.FR.getName(), new KeyData("fr", Category.AUSYS3SE, 51));
        keyDataMap.put(Key.FF.getName(), new KeyData("ff", Category.AUSYS3SE, 52));
        keyDataMap.put(Key.DISPLAY.getName(), new KeyData("display", Category.AUSYS3SE, 24));
        keyDataMap.put(Key.PAUSE.getName(), new KeyData("pause", Category.AUSYS3E, 1));
        keyDataMap.put(Key.STOP.getName(), new KeyData("stop", Category.AUSYS3E, 0));

        keyDataMap.put(Key.VOLPLUS.getName(), new KeyData("volplus", Category.AUSYS3, 18));
        keyDataMap.put(Key.VOLMINUS.getName(), new KeyData("volminus", Category.AUSYS3, 19));
        keyDataMap.put(Key.MUTING.getName(), new KeyData("muting", Category.AUSYS3, 20));
        keyDataMap.put(Key.SOUNDMODE.getName(), new KeyData("soundmode", Category.AUSYS3E, 75));

        keyDataMap.put(Key.OPEN.getName(), new KeyData("open", Category.AUSYS3SE, 60));
        keyDataMap.put(Key.FAVORITES.getName(), new KeyData("favorites", Category.AUSYS3EE, 75));

        keyDataMap.put(Key.AUDIO.getName(), new KeyData("audio", Category.AUSYS3SE, 18));
        keyDataMap.put(Key.SUBTITLE.getName(), new KeyData("subtitle", Category.AUSYS3SE, 17));

        keyDataMap.put(Key.YELLOW.getName(), new KeyData("yellow", Category.AUSYS3EE, 7));
        keyDataMap.put(Key.BLUE.getName(), new KeyData("blue", Category.AUSYS3EE, 4));
        keyDataMap.put(Key.RED.getName(), new KeyData("red", Category.AUSYS3EE, 5));
        keyDataMap.put(Key.GREEN.getName(), new KeyData("green", Category.AUSYS3EE, 6));

        keyDataMap.put(Key.FUNCTION.getName(), new KeyData("function", Category.AUSYS3E, 105));

        keyDataMap.put(Key.NUM1.getName(), new KeyData("num1", Category.AUSYS3SE, 0));
        keyDataMap.put(Key.NUM2.getName(), new KeyData("num2", Category.AUSYS3SE, 1));
        keyDataMap.put(Key.NUM3.getName(), new KeyData("num3", Category.AUSYS3SE, 2));
        keyDataMap.put(Key.NUM4.getName(), new KeyData("num4", Category.AUSYS3SE, 3));
        keyDataMap.put(Key.NUM5.getName(), new KeyData("num5", Category.AUSYS3SE, 4));
        keyDataMap.put(Key.NUM6.getName(), new KeyData("num6", Category.AUSYS3SE, 5));
        keyDataMap.put(Key.NUM7.getName(), new KeyData("num7", Category.AUSYS3SE, 6));
        keyDataMap.put(Key.NUM8.getName(), new KeyData("num8", Category.AUSYS3SE, 7));
        keyDataMap.put(Key.NUM9.getName(), new KeyData("num9", Category.AUSYS3SE, 8));
        keyDataMap.put(Key.NUM0.getName(), new KeyData("num0", Category.AUSYS3SE, 9));

        keyDataMap.put(Key.TOPMENU.getName(), new KeyData("topmenu", Category.AUSYS3SE, 25));
        keyDataMap.put(Key.POPUP.getName(), new KeyData("popup", Category.AUSYS3SE, 26));

        keyDataMap.put(Key.HOME.getName(), new KeyData("home", Category.AUSYS3E, 7));
        keyDataMap.put(Key.OPTION.getName(), new KeyData("option", Category.AUSYS3SE, 115));
        keyDataMap.put(Key.CANCEL.getName(), new KeyData("cancel", Category.AUSYS3SE, 125));
        keyDataMap.put(Key.UP.getName(), new KeyData("up", Category.AUSYS3SE, 120));
        keyDataMap.put(Key.DOWN.getName(), new KeyData("down", Category.AUSYS3SE, 121));
        keyDataMap.put(Key.RIGHT.getName(), new KeyData("right", Category.AUSYS3SE, 123));
        keyDataMap.put(Key.LEFT.getName(), new KeyData("left", Category.AUSYS3SE, 122));
        keyDataMap.put(Key.CONFIRM.getName(), new KeyData("confirm", Category.AUSYS3SE, 124));
    }

    public final void loadDvdKeyData() {
        // The transport and navigation keys use the DVD4 or DVD4E categories, while volume and
        // muting use Category.TV1.
        keyDataMap.clear();

        keyDataMap.put(Key.PREV.getName(), new KeyData("prev", Category.DVD4, 48));
        keyDataMap.put(Key.NEXT.getName(), new KeyData("next", Category.DVD4, 49));
        keyDataMap.put(Key.FLASHR.getName(), new KeyData("flashr", Category.DVD4, 92));
        keyDataMap.put(Key.FLASHF.getName(), new KeyData("flashf", Category.DVD4E, 20));
        keyDataMap.put(Key.PLAY.getName(), new KeyData("play", Category.DVD4, 50));
        keyDataMap.put(Key.FR.getName(), new KeyData("fr", Category.DVD4, 34));
        keyDataMap.put(Key.FF.getName(), new KeyData("ff", Category.DVD4, 35));
        keyDataMap.put(Key.DISPLAY.getName(), new KeyData("display", Category.DVD4, 84));
        keyDataMap.put(Key.PAUSE.getName(), new KeyData("pause", Category.DVD4, 57));
        keyDataMap.put(Key.STOP.getName(), new KeyData("stop", Category.DVD4, 56));

        keyDataMap.put(Key.VOLPLUS.getName(), new KeyData("volplus", Category.TV1, 18));
        keyDataMap.put(Key.VOLMINUS.getName(), new KeyData("volminus", Category.TV1, 19));
        keyDataMap.put(Key.MUTING.getName(), new KeyData("muting", Category.TV1, 20));

        keyDataMap.put(Key.FAVORITES.getName(), new KeyData("favorites", Category.DVD4E, 94));

        keyDataMap.put(Key.AUDIO.getName(), new KeyData("audio", Category.DVD4, 100));
        keyDataMap.put(Key.SUBTITLE.getName(), new KeyData("subtitle", Category.DVD4, 99));

        keyDataMap.put(Key.YELLOW.getName(), new KeyData("yellow", Category.DVD4E, 105));
        keyDataMap.put(Key.BLUE.getName(), new KeyData("blue", Category.DVD4E, 102));
        keyDataMap.put(Key.RED.getName(), new KeyData("red", Category.DVD4E, 103));
        keyDataMap.put(Key.GREEN.getName(), new KeyData("green", Category.DVD4E, 104));

        keyDataMap.put(Key.NUM1.getName(), new KeyData("num1", Category.DVD4, 0));
        keyDataMap.put(Key.NUM2.getName(), new KeyData("num2", Category.DVD4, 1));
        keyDataMap.put(Key.NUM3.getName(), new KeyData("num3", Category.DVD4, 2));
        keyDataMap.put(Key.NUM4.getName(), new KeyData("num4", Category.DVD4, 3));
        keyDataMap.put(Key.NUM5.getName(), new KeyData("num5", Category.DVD4, 4));
        keyDataMap.put(Key.NUM6.getName(), new KeyData("num6", Category.DVD4, 5));
        keyDataMap.put(Key.NUM7.getName(), new KeyData("num7", Category.DVD4, 6));
        keyDataMap.put(Key.NUM8.getName(), new KeyData("num8", Category.DVD4, 7));
        keyDataMap.put(Key.NUM9.getName(), new KeyData("num9", Category.DVD4, 8));
        keyDataMap.put(Key.NUM0.getName(), new KeyData("num0", Category.DVD4, 9));

        keyDataMap.put(Key.HOME.getName(), new KeyData("home", Category.DVD4, 83));
        keyDataMap.put(Key.OPTION.getName(), new KeyData("option", Category.DVD4E, 23));
        keyDataMap.put(Key.CANCEL.getName(), new KeyData("cancel", Category.DVD4, 14));
        keyDataMap.put(Key.UP.getName(), new KeyData("up", Category.DVD4, 121));
        keyDataMap.put(Key.DOWN.getName(), new KeyData("down", Category.DVD4, 122));
        keyDataMap.put(Key.RIGHT.getName(), new KeyData("right", Category.DVD4, 124));
        keyDataMap.put(Key.LEFT.getName(), new KeyData("left", Category.DVD4, 123));
        keyDataMap.put(Key.CONFIRM.getName(), new KeyData("confirm", Category.DVD4, 11));
    }


    public void startPolling() {
        // Clearing the flag first lets polling start again after stopPolling. Each call creates a
        // new thread; calling twice without stopping leaves two threads taking from the same
        // queue.
        stopped = false;
        pollThread = new Thread() {

            @Override
            public void run() {
                runPollLoop(CersClient.this);
            }
        };
        pollThread.start();
    }


    /**
     * Runs on the poll thread until stopped is seen. take blocks while the queue is empty, and
     * each key's extra data is requested as a URL, one at a time and in queue order.
     */
    public final void pollKeyQueue() {
        KeyData keyData;
        while (!stopped) {
            try {
                keyData = keyQueue.take();
            } catch (InterruptedException e) {
                // stopPolling interrupts a blocked take; continue then goes back to the loop test,
                // which sees stopped and ends the loop.
                continue;
            }

            HttpResponse result;
            try {
                // The key's extra data must hold a full request URL, as produced for the url-type
                // commands that loadRemoteCommands reads.
                httpGet2(keyData.getExtraData(), COMMAND_TIMEOUT_MS);
                result = HttpResponse.OK;
            } catch (HttpException e2) {
                // The HttpResponse carried by the exception is passed on to listeners in place of
                // OK.
                result = e2.getResponse();
            }
            // Every key taken yields exactly one notification, carrying the key name passed as
            // logName.
            notifyListeners(result, keyData.getKeyName());
        }
    }


    /**
     * Uses baseUrl directly, like playContent, and adds the id exactly as given.
     */
    public boolean stopContent(String id, NotificationStatus status) {
        // ブックマーク停止シーケンス
        // <API URL>?action=stopContent&id=ID

        // build URI
        String uri = baseUrl + '?';
        uri += "action=" + "stopContent";
        uri += '&';
        uri += "id=" + id;

        try {
            httpGet2(uri, DEFAULT_TIMEOUT_MS);
            status.setStatusCode(StatusCode.OK);
            return true;
        } catch (HttpException e) {
            status.applyHttpException(e);
            return false;
        }
    }


    /**
     * Clearing the queue first drops keys that were never sent. Setting stopped before the
     * interrupt makes the woken loop exit instead of waiting again; a request already in progress
     * still finishes and is notified.
     */
    public void stopPolling() {
        if (pollThread != null) {
            keyQueue.clear();
            stopped = true;
            pollThread.interrupt();
        }
    }


    /**
     * The ampersand is replaced first: done last, "<" would turn into "&lt;" and then into
     * "&amp;lt;". For example, "a<b & c" becomes "a&lt;b &amp; c". A null text throws
     * NullPointerException.
     */
    public String escapeXml(String text) {

        // TODO: We don't currently test for characters illegal in XML.

        text = text.replace("&", ESCAPE_AMP);
        text = text.replace("<", ESCAPE_LT);
        text = text.replace(">", ESCAPE_GT);
        // Quotes are escaped because sendContentUrl puts the result inside double-quoted attribute
        // values; single quotes are left as they are.
        text = text.replace("\"", ESCAPE_QUOT);
        return text;
    }


    public void addListener(ResponseHandler listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }


    /**
     * Adds "?" if the URI has none yet, otherwise "&". For example, ("B?action=x", "name", "a b")
     * gives "B?action=x&name=a+b", and a null value gives "name=".
     */
    public String appendQueryParam(String uri, String name, String value) {

        if (uri.indexOf("?") == -1) {
            uri += "?";
        } else {
            uri += "&";
        }
        try {
            // URLEncoder does form encoding, so spaces become "+" and reserved characters such as
            // "&" become percent escapes like %26.
            uri += name + '=' + URLEncoder.encode(value == null ? "" : value, ENCODING_UTF8);
        } catch (UnsupportedEncodingException e) {
            // ignore exception
        }
        return uri;
    }

    public final String httpGetWithHeaders(final String uri, final int timeout, final Map<String, String> headers)
            throws HttpException {

        return httpGetCore(uri, timeout, -1, headers);
    }


    /**
     * All GET traffic except loadActionMap goes through here. The standard device headers are
     * added first, then any caller headers, and the timeout2 sign picks the HttpClient overload.
     * An HttpException from the client propagates to the caller.
     */
    public final String httpGetCore(final String uri, final int timeout1, final int timeout2,
                               final Map<String, String> headers) throws HttpException {

        HttpClient client = new HttpClient();

        // Follows the current value of useDeviceIdHeader, so a getSystemInformation call changes
        // the headers of every later request.
        if (useDeviceIdHeader) {
            client.addRequestField(HEADER_DEVICE_ID, deviceId);
        }
        client.addRequestField(HEADER_DEVICE_INFO, deviceInfo);

        // Caller headers are added after the standard ones, so getWebServiceList's extra
        // device-info header is sent alongside the one added above.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                client.addRequestField(entry.getKey(), entry.getValue());
            }
        }

        String result;
        // A negative timeout2 (httpGet2 and httpGetWithHeaders pass -1) selects the single-timeout
        // overload; zero or more selects the two-timeout one.
        if (timeout2 < 0) {
            result = client.httpGet(uri, null, 0, timeout1);
        } else {
            result = client.httpGet(uri, timeout1, timeout2);
        }

        return result;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares keyQueue, listeners, actionMap,
     * keyDataMap, sourceList and pollThread with the original. The CloneNotSupportedException
     * branch cannot be reached, because this class implements Cloneable.
     */
    @Override
    public CersClient clone() {
        try {
            return (CersClient) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Stops the poll thread if it is still running when the garbage collector finalizes this
     * object.
     */
    @Override
    public void finalize() throws Throwable {
        shutdown();
        super.finalize();
    }


    //-------------------------------------------------------------------------
    // BookmarkList
    //-------------------------------------------------------------------------


    public BookmarkList parseBookmarks(final XMLTagItem top) {
        // Each bookmark child yields one BookmarkInfo, taken from the text of its title and url
        // children, in document order.
        BookmarkList result = new BookmarkList();
        for (XMLTagItem bookmarkItem : top.getChildren("bookmark")) {
            BookmarkInfo content = new BookmarkInfo();
            content.setTitle(bookmarkItem.getChild("title").getText());
            content.setUrl(bookmarkItem.getChild("url").getText());
            result.addBookmarkInfo(content);
        }
        return result;
    }


    //-------------------------------------------------------------------------


    public ContentInfo parseContentInfo(XMLTagItem contentInfoItem) {
        ContentInfo metaData = new ContentInfo();
        // Uses "0" when the element has no id attribute. parseContentInfoList uses the element's
        // position instead.
        metaData.setId(contentInfoItem.getAttribute("id", "0")); // attribute: id=
        for (XMLTagItem infoItem : contentInfoItem.getChildren("infoItem")) {
            final String field = infoItem.getAttribute("field", "");
            // Both the source and the category fields call setCategory, so the one that comes
            // later in the document overwrites the other.
            if ("source".equals(field)) {
                metaData.setCategory(infoItem.getAttribute("value", ""));
            } else if ("category".equals(field)) {
                metaData.setCategory(infoItem.getAttribute("value", ""));
            } else if ("title".equals(field)) {
                metaData.setTitle(infoItem.getAttribute("value", ""));
            } else if ("edition".equals(field)) {
                metaData.setEdition(infoItem.getAttribute("value", ""));
            } else if ("description".equals(field)) {
                metaData.setDescription(infoItem.getAttribute("value", ""));
            } else if ("genre".equals(field)) {
                metaData.setGenre(infoItem.getAttribute("value", ""));
            } else if ("icon".equals(field)) {
                metaData.setIconUrl(infoItem.getAttribute("value", ""));
            } else if ("iconData".equals(field)) {
                metaData.setIconData(infoItem.getAttribute("value", ""));
            } else if ("serviceName".equals(field)) {
                metaData.setServiceName(infoItem.getAttribute("value", ""));
            } else if ("serviceId".equals(field)) {
                metaData.setServiceId(infoItem.getAttribute("value", ""));
            } else if ("originalNetworkId".equals(field)) {
                metaData.setOriginalNetworkId(infoItem.getAttribute("value", ""));
            } else if ("transportStreamId".equals(field)) {
                metaData.setTransportStreamId(infoItem.getAttribute("value", ""));
            } else if ("displayNumber".equals(field)) {
                metaData.setDisplayNumber(infoItem.getAttribute("value", ""));
            } else if ("inputType".equals(field)) {
                metaData.setInputType(infoItem.getAttribute("value", ""));
            } else if ("id".equals(field)) {
                metaData.setAssetId(infoItem.getAttribute("value", ""));
            } else if ("mediaType".equals(field)) {
                metaData.setMediaType(infoItem.getAttribute("value", ""));
            } else if ("mediaFormat".equals(field)) {
                metaData.setMediaFormat(infoItem.getAttribute("value", ""));
            } else if ("duration".equals(field)) {
                // A non-numeric value is ignored and the duration is set to 0, the same as when
                // the attribute is absent.
                int duration = 0;
                try {
                    duration = Integer.parseInt(infoItem.getAttribute("value", "0"));
                } catch (NumberFormatException e) {
                    // 数字じゃない
                }
                metaData.setDurationSec(duration);
            } else if ("actor".equals(field)) {
                // The people fields (actor, director, producer, screenWriter, artist) share one
                // layout: value is the name, note is the role and icon is the picture URL. Each
                // entry is appended, so repeated fields build up lists.
                CastInfo cast = new CastInfo();
                cast.setName(infoItem.getAttribute("value", ""));
                cast.setRole(infoItem.getAttribute("note", ""));
                cast.setIconUrl(infoItem.getAttribute("icon", ""));
                metaData.addActor(cast);
            } else if ("director".equals(field)) {
                CastInfo cast = new CastInfo();
                cast.setName(infoItem.getAttribute("value", ""));
                cast.setRole(infoItem.getAttribute("note", ""));
                cast.setIconUrl(infoItem.getAttribute("icon", ""));
                metaData.addDirector(cast);
            } else if ("producer".equals(field)) {
                CastInfo cast = new CastInfo();
                cast.setName(infoItem.getAttribute("value", ""));
                cast.setRole(infoItem.getAttribute("note", ""));
                cast.setIconUrl(infoItem.getAttribute("icon", ""));
                metaData.addProducer(cast);
            } else if ("screenWriter".equals(field)) {
                CastInfo cast = new CastInfo();
                cast.setName(infoItem.getAttribute("value", ""));
                cast.setRole(infoItem.getAttribute("note", ""));
                cast.setIconUrl(infoItem.getAttribute("icon", ""));
                metaData.addScreenWriter(cast);
            } else if ("rating".equals(field)) {
                metaData.setFilmRating(infoItem.getAttribute("value", ""));
            } else if ("dateRelease".equals(field)) {
                metaData.setDateRelease(infoItem.getAttribute("value", ""));
            } else if ("artist".equals(field)) {
                CastInfo cast = new CastInfo();
                cast.setName(infoItem.getAttribute("value", ""));
                cast.setRole(infoItem.getAttribute("note", ""));
                cast.setIconUrl(infoItem.getAttribute("icon", ""));
                metaData.addArtist(cast);
            } else if ("track".equals(field)) {
                // For a track, the note attribute holds the artist, not a role.
                TrackInfo track = new TrackInfo();
                track.setName(infoItem.getAttribute("value", ""));
                track.setArtist(infoItem.getAttribute("note", ""));
                metaData.addTrack(track);
            }
        }
        return metaData;
    }


    public ContentImage parseContentUrl(XMLTagItem top) {

        // Any root other than contentUrl returns null, and getContentUrl passes that null on with
        // status OK.
        if (!"contentUrl".equals(top.getName())) {
            return null;
        }
        ContentImage contentUrl = new ContentImage();
        // Reverses the mapping in sendContentUrl: url text becomes the title, and the title
        // infoItem becomes the description.
        contentUrl.setTitle(top.getChild("url").getText());
        XMLTagItem contentInformation = top.getChild("contentInformation");
        for (XMLTagItem infoItem : contentInformation.getChildren("infoItem")) {
            final String field = infoItem.getAttribute("field", "");
            if ("title".equals(field)) {
                contentUrl.setDescription(infoItem.getAttribute("value", ""));
            } else if ("iconData".equals(infoItem.getAttribute("field", ""))) {
                if (!"".equals(infoItem.getAttribute("value", ""))) {
                    // Only a non-empty iconData value is decoded. An item without a value leaves
                    // both the bytes and the type unset, so sendContentUrl later leaves out its
                    // iconData element.
                    final byte[] data = Base64.decode(infoItem.getAttribute("value", "").getBytes(), Base64.NO_WRAP);
                    contentUrl.setImageBytes(data);
                    contentUrl.setImageType(infoItem.getAttribute("type", ""));
                }
            }
        }

        return contentUrl;
    }


    //-------------------------------------------------------------------------
    // HistoryList
    //-------------------------------------------------------------------------


    public List<ContentInfo> parseContentInfoList(final XMLTagItem top) {
        List<ContentInfo> result = new ArrayList<ContentInfo>();
        // count is the 1-based position of each contentInformation element. An element without an
        // id gets its position, so the third element becomes "3", and count goes up for every
        // element whether or not it had an id.
        int count = 1;
        for (XMLTagItem contentInfoItem : top.getChildren("contentInformation")) {
            ContentInfo contentInfo = new ContentInfo();
            // Only the title and infoUrl fields are read here; parseContentInfo reads the full set
            // of fields.
            contentInfo.setId(contentInfoItem.getAttribute("id", String.valueOf(count))); // attribute: id=

            for (XMLTagItem infoItem : contentInfoItem.getChildren("infoItem")) {
                final String field = infoItem.getAttribute("field", "");
                if ("title".equals(field)) {
                    contentInfo.setTitle(infoItem.getAttribute("value", ""));
                } else if ("infoUrl".equals(field)) {
                    contentInfo.setUrl(infoItem.getAttribute("value", ""));
                }
            }

            ++count;

            result.add(contentInfo);
        }

        return result;
    }

    //-------------------------------------------------------------------------
    // WebServiceList
    //-------------------------------------------------------------------------

    public WebServiceList parseWebServiceList(final XMLTagItem top) {

        // getWebServiceList already checks the root name, so this guard only matters for other
        // callers.
        if (!"webServiceList".equals(top.getName())) {
            return null;
        }

        WebServiceList result = new WebServiceList();
        result.setDefaultFocus(top.getChild("defaultFocus").getText());
        for (XMLTagItem webServiceItem : top.getChildren("webService")) {

            WebServiceItem item = new WebServiceItem();

            item.setId(webServiceItem.getChild("id").getText());

            item.setTitle(webServiceItem.getChild("title").getText());

            item.setName(webServiceItem.getChild("name").getText());

            item.setServiceUrl(webServiceItem.getChild("serviceUrl").getText());
            item.setUserAgent(webServiceItem.getChild("userAgent").getText());

            // An empty priority becomes Integer.MAX_VALUE, which would place it after every
            // numbered service under an ascending sort. A non-empty value that is not a number
            // throws NumberFormatException.
            if (!"".equals(webServiceItem.getChild("priority").getText())) {
                item.setPriority(Integer.parseInt(webServiceItem.getChild("priority").getText()));
            } else {
                item.setPriority(Integer.MAX_VALUE);
            }

            final XMLTagItem serviceImageUrl = webServiceItem.getChild("serviceImageUrl");
            for (XMLTagItem image : serviceImageUrl.getChildren("image")) {

                // Image types missing from iconTypeMap are skipped, so only the five types that
                // initIconTypes lists are kept.
                IconType iconType = iconTypeMap.get(image.getAttribute("type", ""));
                if (iconType != null) {

                    // A missing width or height counts as 0, but a non-numeric one throws
                    // NumberFormatException.
                    int width = Integer.parseInt(image.getAttribute("width", "0"));
                    int height = Integer.parseInt(image.getAttribute("height", "0"));

                    item.addIcon(image.getText(), iconType, width, height);
                }
            }

            item.setDescription(webServiceItem.getChild("description").getText());

            result.add(item);
        }

        return result;
    }

    //-------------------------------------------------------------------------
    // actionMap
    //-------------------------------------------------------------------------

    public final Map<ActionType, ActionInfo> parseActionMap(final XMLTagItem top) {
        // Builds a new map instead of filling actionMap, so loadActionMap installs it only after
        // the whole reply has been parsed.
        Map<ActionType, ActionInfo> result = new HashMap<ActionType, ActionInfo>();
        for (XMLTagItem childItem : top.getChildren("action")) {

            ActionInfo actionInfo = new ActionInfo();

            String actionName = childItem.getAttribute("name", "");
            actionInfo.setName(actionName);
            // A missing mode counts as 1; a non-numeric one throws NumberFormatException out of
            // this method.
            String modeStr = childItem.getAttribute("mode", "1");
            actionInfo.setMode(Integer.parseInt(modeStr));
            actionInfo.setUrl(childItem.getAttribute("url", ""));
            try {
                // Names for which getActionType throws IllegalArgumentException are dropped. If
                // two entries resolve to the same ActionType, the later one replaces the earlier.
                result.put(ActionType.getActionType(actionName), actionInfo);
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
        return result;
    }

    /**
     * Returns -1 when the action was not loaded, a value that no parsed entry gets unless the
     * device sends it explicitly.
     */
    public int getActionMode(ActionType actionType) {
        if (actionMap.containsKey(actionType)) {
            ActionInfo info = actionMap.get(actionType);
            return info.getMode();
        }
        return -1;
    }

    /**
     * The bookmark URL comes from the BrowserBookmarkList key entry, not from actionMap, so
     * loadRemoteCommands (or another key loader) must have stored that key first.
     */
    public BookmarkList getBookmarkList(NotificationStatus status) {
        final KeyData bookmarkKeyData = getKeyDataMap().get("BrowserBookmarkList");
        if (bookmarkKeyData == null) {
            status.setStatusCode(StatusCode.ApplicationException);
            return null;
        }
        // build URI
        String uri = bookmarkKeyData.getExtraData();

        try {
            String result = httpGet2(uri, BOOKMARK_TIMEOUT_MS);
            XMLTagItem top = XmlTagParser.parseXmlString(result);

            // An unusable reply becomes ApplicationException and null, not an empty BookmarkList.
            if (top == XMLTagItem.EMPTY) {
                status.setStatusCode(StatusCode.ApplicationException);
                return null;
            }

            BookmarkList bookmarkList = parseBookmarks(top);
            status.setStatusCode(StatusCode.OK);
            return bookmarkList;

        } catch (HttpException e) {
            status.applyHttpException(e);
            return null;
        }
    }
    /**
     * Returns null without setting status when the action is missing; otherwise fetchContentInfo
     * does the request and sets status.
     */
    public ContentInfo getContentInformation(NotificationStatus status) {

        if (actionMap.containsKey(ActionType.GET_CONTENT_INFORMATION)) {
            ActionInfo getContentInfoAction = actionMap.get(ActionType.GET_CONTENT_INFORMATION);

            // build URI
            String uri = getContentInfoAction.buildUrl(baseUrl);
            return fetchContentInfo(uri, status);
        }

        return null;
    }

    /**
     * Parses the reply root itself as a contentInformation element and waits INFO_TIMEOUT_MS
     * (30000).
     */
    public ContentInfo fetchContentInfo(String uri, NotificationStatus status) {
        ContentInfo metaData;
        try {
            String result = httpGet2(uri, INFO_TIMEOUT_MS);
            XMLTagItem top = XmlTagParser.parseXmlString(result);
            if (top == XMLTagItem.EMPTY) {
                status.setStatusCode(StatusCode.ApplicationException);
                return null;
            }

            metaData = parseContentInfo(top);

            status.setStatusCode(StatusCode.OK);
            return metaData;
        } catch (HttpException e) {
            // A 404-style NotFound response gets its own status code; every other failure goes
            // through applyHttpException.
            switch (e.getResponse()) {
            case NotFound:
                status.setStatusCode(StatusCode.NotFound);
                break;
            default:
                status.applyHttpException(e);
            }
            return null;
        }
    }

    /**
     * Same request as getContentInformation with a URL-encoded source parameter added, so a null
     * source gives "source=".
     */
    public ContentInfo getContentInfoBySource(String source, NotificationStatus status) {

        if (actionMap.containsKey(ActionType.GET_CONTENT_INFORMATION)) {
            ActionInfo getContentInfoAction = actionMap.get(ActionType.GET_CONTENT_INFORMATION);

            String uri = appendQueryParam(getContentInfoAction.buildUrl(baseUrl), "source", source);
            return fetchContentInfo(uri, status);
        }

        return null;
    }

    public ContentImage getContentUrl(NotificationStatus status) {

        if (!actionMap.containsKey(ActionType.GET_CONTENT_URL)) {
            return null;
        }

        final ActionInfo action = actionMap.get(ActionType.GET_CONTENT_URL);

        // build URI
        String uri = action.buildUrl(baseUrl);

        try {
            String result = httpGet2(uri, CONTENT_URL_TIMEOUT_MS);
            XMLTagItem top = XmlTagParser.parseXmlString(result);
            // No EMPTY check is made here: a reply that is not a contentUrl document yields null
            // from parseContentUrl while status is still OK.
            ContentImage content = parseContentUrl(top);

            status.setStatusCode(StatusCode.OK);
            return content;
        } catch (HttpException e) {
            status.applyHttpException(e);
            return null;
        }

    }

    /**
     * The class parameter is video or music for those two types; any other HistoryType, including
     * null, sends no class and leaves it to the device.
     */
    public List<ContentInfo> getHistoryList(HistoryType historyType, NotificationStatus status) {
        // 再生史一覧取得シーケンス
        // <API URL>?action=getHistoryList
        if (!actionMap.containsKey(ActionType.GET_HISTORY_LIST)) {
            return null;
        }

        final ActionInfo historyListAction = actionMap.get(ActionType.GET_HISTORY_LIST);

        String uri = historyListAction.buildUrl(baseUrl);

        if (HistoryType.Video.equals(historyType)) {
            uri = appendQueryParam(uri, "class", "video");
        } else if (HistoryType.Music.equals(historyType)) {
            uri = appendQueryParam(uri, "class", "music");
        }

        try {
            String result = httpGet2(uri, HISTORY_TIMEOUT_MS);
            XMLTagItem top = XmlTagParser.parseXmlString(result);

            if (top == XMLTagItem.EMPTY) {
                status.setStatusCode(StatusCode.ApplicationException);
                return null;
            }
            List<ContentInfo> historyList = parseContentInfoList(top);
            status.setStatusCode(StatusCode.OK);
            return historyList;
        } catch (HttpException e) {
            status.applyHttpException(e);
        }
        // Reached only through the HttpException path, after status has been set from the
        // exception.
        return null;
    }

    public Map<String, KeyData> getKeyDataMap() {
        return keyDataMap;
    }

    /**
     * Replaces the key table with the device's own command list. Keys from a built-in table are
     * dropped even if the request fails afterwards.
     */
    public boolean loadRemoteCommands(NotificationStatus status) {

        if (!actionMap.containsKey(ActionType.GET_REMOTE_COMMAND_LIST)) {
            return false;
        }

        // リモートコマンド（リモコンキー）一覧
        final ActionInfo getRemoteCommandListAction = actionMap.get(ActionType.GET_REMOTE_COMMAND_LIST);

        // <API URL>?action=getRemoteCommandList
        String uri = getRemoteCommandListAction.buildUrl(baseUrl);

        // Clearing before the request means a failure leaves keyDataMap empty, not holding the
        // previous table.
        keyDataMap.clear();
        try {
            String result = httpGet2(uri, REMOTE_TIMEOUT_MS);
            XMLTagItem top = XmlTagParser.parseXmlString(result);
            if (top == XMLTagItem.EMPTY) {
                status.setStatusCode(StatusCode.ApplicationException);
                return false;
            }

            for (XMLTagItem child : top.getChildren("command")) {
                // A command without a type counts as ircc. Types other than ircc and url are
                // skipped.
                final String type = child.getAttribute("type", "ircc");
                if ("ircc".equals(type)) {
                    final String value = child.getAttribute("value", "");
                    if (!"".equals(value)) {
                        // ircc:xxxxxxxxxx
                        IrccCommand irccCommand = new IrccCommand();
                        irccCommand.decode(value);
                        // The value is decoded by IrccCommand into channel, address, value and
                        // extra parts. Commands with an empty value are skipped, and a repeated
                        // name overwrites the earlier entry.
                        keyDataMap.put(child.getAttribute("name", ""), new KeyData(child.getAttribute("name", ""),
                                irccCommand.getChannel(), irccCommand.getAddress(), irccCommand.getValue(),
                                irccCommand.getExtra()));
                    }
                } else if ("url".equals(type)) {
                    // A url command stores its value as the key's extra data, which pollKeyQueue
                    // and getBookmarkList then use as the request URL.
                    keyDataMap.put(child.getAttribute("name", ""),
                            new KeyData(child.getAttribute("name", ""), child.getAttribute("value", "")));
                }
            }

            status.setStatusCode(StatusCode.OK);
            return true;
        } catch (HttpException e) {
            status.applyHttpException(e);
            return false;
        }
    }

    /**
     * Each status element becomes a StatusParams named by its name attribute and holding its
     * statusItem field/value pairs.
     */
    public List<StatusParams> getStatusList(NotificationStatus status) {

        if (!actionMap.containsKey(ActionType.GET_STATUS)) {
            return null;
        }

        final ActionInfo getStatusAction = actionMap.get(ActionType.GET_STATUS);

        // build URI
        String uri = getStatusAction.buildUrl(baseUrl);
        List<StatusParams> statusList = new ArrayList<StatusParams>();

        try {
            String result = httpGet2(uri, STATUS_TIMEOUT_MS);
            XMLTagItem top = XmlTagParser.parseXmlString(result);
            // A reply with another root yields an empty list with status OK, not an
            // ApplicationException as in most other methods.
            if ("statusList".equals(top.getName())) {
                XMLTagItem statusListItem = top;
                for (XMLTagItem child : statusListItem.getChildren("status")) {

                    StatusParams statusParams = new StatusParams();
                    statusParams.setStatusName(child.getAttribute("name", ""));

                    for (XMLTagItem child2 : child.getChildren("statusItem")) {
                        statusParams.putProperty(child2.getAttribute("field", ""), child2.getAttribute("value", ""));
                    }
                    statusList.add(statusParams);
                }
            }
            status.setStatusCode(StatusCode.OK);
            return statusList;
        } catch (HttpException e) {
            status.applyHttpException(e);
            return null;
        }
    }

    public List<String> getSourceList() {
        return sourceList;
    }

    /**
     * Parses the systemInformation reply into a DeviceInfo2. It also refreshes sourceList and sets
     * useDeviceIdHeader as side effects, so later requests change even when the caller ignores the
     * result.
     */
    public DeviceInfo2 getSystemInformation(NotificationStatus status) {

        if (!actionMap.containsKey(ActionType.GET_SYSTEM_INFORMATION)) {
            return null;
        }

        final ActionInfo getSystemInfoAction = actionMap.get(ActionType.GET_SYSTEM_INFORMATION);

        // build URI
        String uri = getSystemInfoAction.buildUrl(baseUrl);
        try {
            String result = httpGet2(uri, SYSTEM_TIMEOUT_MS);
            XMLTagItem top = XmlTagParser.parseXmlString(result);
            // A wrong or empty root returns null with ApplicationException before any side effect
            // takes place.
            if (!"systemInformation".equals(top.getName())) {
                status.setStatusCode(StatusCode.ApplicationException);
                return null;
            }

            DeviceInfo2 deviceInfo = new DeviceInfo2();
            deviceInfo.setGeneration(top.getChild("name").getText());
            deviceInfo.setArea(top.getChild("generation").getText());
            deviceInfo.setCountry(top.getChild("area").getText());
            deviceInfo.setLang(top.getChild("country").getText());
            deviceInfo.setLanguage(top.getChild("language").getText());
            deviceInfo.setBundled(top.getChild("cid").getText());
            deviceInfo.setCid(top.getChild("modelName").getText());

            {
                List<String> supportRemoteTypes = new ArrayList<String>();
                // The text of every remoteType element is collected into one list; the text of an
                // element whose bundled attribute is exactly "true" is also set on its own.
                for (XMLTagItem remoteTypeItem : top.getChildren("remoteType")) {
                    supportRemoteTypes.add(remoteTypeItem.getText());
                    if ("true".equals(remoteTypeItem.getAttribute("bundled", "false"))) {
                        deviceInfo.setModelName(remoteTypeItem.getText());
                    }
                }

                deviceInfo.setSupportContentsClasses(supportRemoteTypes);
            }

            final XMLTagItem supportedContentsClass = top.getChild("supportContentsClass");
            {
                final List<String> classList = new ArrayList<String>();
                for (XMLTagItem classItem : supportedContentsClass.getChildren("class")) {
                    classList.add(classItem.getText());
                }
                deviceInfo.setSupportSources(classList);
            }

            // supported sources list
            {
                final XMLTagItem supportedSource = top.getChild("supportSource");

                // The existing list is cleared in place, so a reference obtained earlier from
                // getSourceList now sees the new sources.
                if (sourceList == null) {
                    sourceList = new ArrayList<>();
                } else {
                    sourceList.clear();
                }

                for (XMLTagItem child : supportedSource.getChildren("source")) {
                    final String sourceName = child.getText();
                    sourceList.add(sourceName);
                }
            }

            {
                // deviceInfo gets a copy, so later refreshes of sourceList do not change an
                // already returned DeviceInfo2.
                deviceInfo.setSupportFunctions(new ArrayList<String>(sourceList));
                final XMLTagItem supportedFunction = top.getChild("supportFunction");
                final List<String> functionList = new ArrayList<String>();
                for (XMLTagItem support : supportedFunction.getChildren("function")) {
                    functionList.add(support.getAttribute("name", ""));
                    // Every function name is collected; inside the WOL function, only a
                    // functionItem whose field is MAC is read, and its value is stored on
                    // deviceInfo.
                    if (WOL_FUNCTION.equals(support.getAttribute("name", ""))) {
                        for (XMLTagItem wol : support.getChildren("functionItem")) {
                            if (MAC_FIELD.equals(wol.getAttribute("field", ""))) {
                                deviceInfo.setRemoteType(wol.getAttribute("value", ""));
                            }
                        }
                    }
                }
                deviceInfo.setSupportFunctionItems(functionList);
            }

            XMLTagItem headerItem = top.getChild("actionHeader");
            // Any name other than DEVICE_ID_NAME, including a missing attribute, turns off the
            // X-CERS-DEVICE-ID header for all later GET and POST requests.
            if (DEVICE_ID_NAME.equals(headerItem.getAttribute("name", ""))) {
                useDeviceIdHeader = true;
            } else {
                useDeviceIdHeader = false;
            }

            status.setStatusCode(StatusCode.OK);
            return deviceInfo;

        } catch (HttpException e) {
            status.applyHttpException(e);
            return null;
        }

    }

    /**
     * Returns null when the action is missing, but "" on a bad reply or an HTTP failure, so
     * callers must tell these apart by checking status.
     */
    public String getText(NotificationStatus status) {

        if (!actionMap.containsKey(ActionType.GET_TEXT)) {
            return null;
        }

        final ActionInfo sendTextAction = actionMap.get(ActionType.GET_TEXT);

        // build URI
        String uri = sendTextAction.buildUrl(baseUrl);

        try {
            String result = httpGet2(uri, DEFAULT_TIMEOUT_MS);
            XMLTagItem top = XmlTagParser.parseXmlString(result);

            // The text of the root element is the result; an unusable reply gives
            // ApplicationException and an empty string.
            if (top == XMLTagItem.EMPTY) {
                status.setStatusCode(StatusCode.ApplicationException);
                return "";
            }

            status.setStatusCode(StatusCode.OK);
            return top.getText();

        } catch (HttpException e) {
            status.applyHttpException(e);
            return "";
        }
    }


}
