/*
 * Fetches post-broadcast scene metadata for a recorded programme from a remote server through a
 * chain of HTTP requests, and turns the XML replies into scene lists aligned to the recording.
 * fetchPostMeta validates the request, GETs a start document that names the next server, POSTs
 * there for a table of per-category service URLs, and then POSTs to the scene URL for scenes
 * between the request's start and end dates. Each POST body carries a customer id, a command id, a
 * timestamp and an HMAC-SHA1 signature over those three. One PostMetaError object is passed
 * through every step; each step may set its status, and fetchPostMeta checks isSuccess between
 * steps and returns null on failure. Kept scenes are filtered to the window, checked against the
 * recording's timing, and given offsets in seconds.
 */
package com.draratro.tvsideview.common.postmeta;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.draratro.tvsideview.common.postmeta.PostMetaError.PostMetaErrorStatus;
import com.draratro.tvsideview.common.util.DebugLog;
import com.draratro.tvsideview.common.util.XMLTagItem;
import com.draratro.tvsideview.common.util.XmlParser;
import com.draratro.txp.http.HttpClient;
import com.draratro.txp.http.HttpException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * ポストメタ番組情報を取得するクラス。
 */
public class PostMetaClient {

    /**
     * XML element names read from server replies; getChild and getChildren look elements up by
     * these exact names.
     */
    private static final String SHOP_INFO_TAG = "ShopInfo";

    private static final String CM_INFO_TAG = "CmInfo";

    private static final String PROGRAMS_TAG = "Programs";

    private static final String PROGRAM_TAG = "Program";

    private static final String SCENES_TAG = "Scenes";

    private static final String SCENE_TAG = "Scene";

    private static final String PRODUCTS_TAG = "Products";

    private static final String PRODUCT_TAG = "Product";

    private static final String SHOPS_TAG = "Shops";

    private static final String SHOP_TAG = "Shop";

    private static final String COMMERCIALS_TAG = "Commercials";

    private static final String COMMERCIAL_TAG = "Commercial";

    /**
     * Form field names for the POST body; all but TIMESTAMP_KEY, SIGNATURE_KEY and TYPE_KEY also
     * index the params map handed to buildQueryString.
     */
    private static final String CUSTOMER_ID_KEY = "customerId";

    private static final String SERVICE_ID_KEY = "serviceId";

    private static final String DEVICE_ID_KEY = "deviceId";

    private static final String CID_KEY = "cid";

    private static final String SCENE_ID_KEY = "sceneId";

    private static final String PROGRAM_START_KEY = "programStart";

    private static final String PROGRAM_END_KEY = "programEnd";

    private static final String TIMESTAMP_KEY = "timestamp";

    private static final String SIGNATURE_KEY = "signature";

    private static final String TYPE_KEY = "type";

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls still share
     * one instance.
     */
    private static PostMetaClient INSTANCE;

    private static final boolean DEBUG_ENABLED = false;

    private static final boolean VERBOSE_ENABLED = false;

    /**
     * Upper bound for the request duration in validateRequest, which compares it with the duration
     * as milliseconds; 24*60*60*1000 = 86,400,000 fits in an int.
     */
    private static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Service id that validateRequest rejects in the same way as an empty one.
     */
    private static final String NO_SERVICE_ID = "0000";

    /**
     * Hour counts passed to isWithinHours: ONE_HOUR against the start date in validateRequest,
     * SIX_HOURS against the end date in validateSceneSync.
     */
    private static final int ONE_HOUR = 1;

    private static final int SIX_HOURS = 6;

    /**
     * Substring looked for in the broadcaster name; a match makes computeOffset ignore the scene
     * intervals and use SCENE_TOLERANCE.
     */
    private static final String NHK_BROADCASTER = "NHK";

    /**
     * Fallback lead in seconds; computeOffset turns it into 6000 ms.
     */
    private static final float SCENE_TOLERANCE = 6.0f;

    /**
     * removeTrailingScene drops the last scene when it starts fewer than this many seconds before
     * the end date.
     */
    private static final float LAST_SCENE_MIN_SECONDS = 60.0f;

    /**
     * Scene type that removeTrailingScene always drops when it is the last scene.
     */
    private static final String CM_TYPE = "CM";

    /**
     * Most scene ids sent in one item, shop or commercial request; 600 ids go out as batches of
     * 256, 256 and 88.
     */
    private static final int BATCH_SIZE = 256;

    /**
     * Used for programStart, programEnd and the signed timestamp; the pattern has no zone, so
     * SimpleDateFormat writes local time in the device's default zone.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Start document fetched by GET; its StartServerInfo serverref names the server for the URL
     * table.
     */
    private static final String START_XML_URL = "https://postmeta.example/start.xml";

    /**
     * buildClientId prepends one of these two prefixes to the client id to form the deviceId
     * field.
     */
    private static final String PHONE_PREFIX = "TVS_IOS_PHONE_";

    private static final String TABLET_PREFIX = "TVS_IOS_TABLET_";

    /**
     * Command ids sent as the cid field; each one is part of the signed message and decides which
     * extra fields buildQueryString writes.
     */
    private static final String SERVICE_URL_CID = "6001";

    private static final String SCENE_LIST_CID = "0003";

    private static final String ITEM_LIST_CID = "0041";

    private static final String SHOP_LIST_CID = "0031";

    private static final String CM_LIST_CID = "0051";

    /**
     * Category id whose entries are skipped when items, shops and commercials are grouped by
     * category.
     */
    private static final String NO_CATEGORY_ID = "D001";

    /**
     * Timeout handed to every HttpClient call.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * Attempt count for sendPostRequest; sendGetRequest tries once.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * Status element value that marks a server-side error reply; its Code element then carries the
     * error code.
     */
    private static final String ERROR_STATUS = "error";

    private static final String STATUS_TAG = "Status";

    private static final String CODE_TAG = "Code";

    private static final String START_SERVER_INFO_TAG = "StartServerInfo";

    private static final String SERVER_REF_ATTR = "serverref";

    private static final String POST_META_SERVICE_TAG = "PostMetaService";

    private static final String SCENE_INFO_TAG = "SceneInfo";

    private static final String ITEM_INFO_TAG = "ItemInfo";

    private static final String TAG = PostMetaClient.class.getSimpleName();

    private PostMetaClient() {
    }

    /**
     * Returns the shared instance. The class keeps no mutable instance state, so all callers can
     * use the same object.
     */
    public static synchronized PostMetaClient getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PostMetaClient();
        }
        return INSTANCE;
    }

    /**
     * Sends one GET attempt and returns the body, or the empty string when HttpClient throws. The
     * exception's status goes into error, and checkResponseStatus then inspects the body only if
     * error is still a success.
     */
    private String sendGetRequest(String url, PostMetaError error, PostMetaRequest postMetaRequest) {

        String response = "";

        HttpClient httpClient = new HttpClient();

        // The three headers are sent only when a request is supplied; the mobile-play flag goes
        // out as the text "true" or "false".
        if (postMetaRequest != null) {
            String modelName = postMetaRequest.getModelName();
            String modelDescription = postMetaRequest.getModelDescription();
            boolean isMobilePlay = postMetaRequest.isMobilePlay();

            DebugLog.logDebug(TAG, "modelName : " + modelName);
            DebugLog.logDebug(TAG, "modelDescription : " + modelDescription);
            DebugLog.logDebug(TAG, "isMobilePlay : " + isMobilePlay);

            httpClient.addRequestField("X-MD", modelName);
            httpClient.addRequestField("X-MN", modelDescription);
            httpClient.addRequestField("X-CA", String.valueOf(isMobilePlay));
        }

        try {
            response = httpClient.httpGet(url, TIMEOUT_MS);
        } catch (HttpException e) {
            DebugLog.logException(e);
            error.setStatusFromHttpException(e);
        }

        checkResponseStatus(response, error);

        return response;
    }

    /**
     * POSTs a form-encoded body and returns the first non-empty reply, or the empty string. Its
     * result goes through checkResponseStatus like the GET path, so callers only need to check
     * error afterwards.
     */
    private String sendPostRequest(String url, String param, PostMetaError error) {

        HttpClient httpClient = new HttpClient();

        String contentType = "application/x-www-form-urlencoded";
        httpClient.addRequestField("Content-Type", contentType);

        // Content-Length is the character count of param.
        int contentLength = param.length();
        httpClient.addRequestField("Content-Length", String.valueOf(contentLength));

        String response = "";

        HttpException lastException = null;

        // Up to three attempts. An empty body triggers another attempt and the first non-empty
        // body ends the loop. An exception is kept and the loop tries again; its status goes to
        // error only when no attempt returned a body. After three empty results the empty
        // response still goes to checkResponseStatus.
        for (int count = 0; count < MAX_RETRIES; count++) {
            try {
                response = httpClient.httpPost(url, param, TIMEOUT_MS);
                if (TextUtils.isEmpty(response)) {
                    continue;
                } else {
                    break;
                }
            } catch (HttpException e) {
                DebugLog.logException(e);
                lastException = e;
            }
        }

        if (TextUtils.isEmpty(response) && lastException != null) {
            error.setStatusFromHttpException(lastException);
        }

        // Also runs after three empty replies with no exception; error is then still a success, so
        // the empty body reaches the parse in checkResponseStatus.
        checkResponseStatus(response, error);

        return response;
    }

    /**
     * Does nothing once error has failed, so the first failure recorded in a chain of calls is
     * kept. Otherwise a body that XmlParser returns as the EMPTY_ITEM sentinel (compared by
     * identity) becomes POSTMETA_UNKNOWN_ERROR. A Status value of ERROR_STATUS maps the Code value
     * through setStatusFromErrorCode, and any other Status value leaves error unchanged. Callers
     * parse the body again afterwards.
     */
    private void checkResponseStatus(String response, PostMetaError error) {
        if (error.isSuccess()) {
            XMLTagItem responseItem = XmlParser.parse(response);
            if (responseItem == XMLTagItem.EMPTY_ITEM) {
                error.setStatus(PostMetaErrorStatus.POSTMETA_UNKNOWN_ERROR);
                return;
            }

            XMLTagItem statusTag = responseItem.getChild(STATUS_TAG);
            String errorValue = statusTag.getValue();

            if (ERROR_STATUS.equals(errorValue)) {
                XMLTagItem codeTag = responseItem.getChild(CODE_TAG);
                String errorCode = codeTag.getValue();

                error.setStatusFromErrorCode(errorCode);
            }
        }
    }

    /**
     * Returns the serverref attribute of the start document's StartServerInfo element, or the
     * empty string when the body does not parse. fetchPostMeta checks error rather than the
     * string, and that body has already gone through checkResponseStatus inside sendGetRequest.
     */
    private String fetchServerListXml(PostMetaError error, PostMetaRequest postMetaRequest) {

        String serverListXml = sendGetRequest(START_XML_URL, error, postMetaRequest);

        String result = "";
        XMLTagItem xmlItem = XmlParser.parse(serverListXml);

        DebugLog.logInfo(TAG, "list xml url res : " + serverListXml);
        DebugLog.logInfo(TAG, "list xml url name: " + xmlItem.getName());

        if (xmlItem == XMLTagItem.EMPTY_ITEM) {
            DebugLog.logInfo(TAG, "xml null");
        } else {
            result = getServerRef(xmlItem);
        }

        return result;
    }

    /**
     * An absent element or attribute yields the default, the empty string.
     */
    private String getServerRef(XMLTagItem xmlItem) {
        XMLTagItem startServerInfoItem = xmlItem.getChild(START_SERVER_INFO_TAG);
        return startServerInfoItem.getAttribute(SERVER_REF_ATTR, "");
    }

    /**
     * Asks the start server for the per-category service URLs with cid SERVICE_URL_CID, which adds
     * no extra body fields. Returns null when the reply does not parse. fetchPostMeta checks for
     * that null before it checks error.
     */
    private HashMap<UrlCategory, String> fetchServerUrls(String xmlUrl, String serviceId, String deviceId, PostMetaError error) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(CUSTOMER_ID_KEY, AppCredentials.getCustomerId());
        params.put(CID_KEY, SERVICE_URL_CID);
        params.put(SERVICE_ID_KEY, serviceId);
        params.put(DEVICE_ID_KEY, deviceId);

        String responseStr = sendPostRequest(xmlUrl, buildQueryString(params), error);

        DebugLog.logInfo(TAG, "server urls : " + responseStr);

        XMLTagItem responseItem = XmlParser.parse(responseStr);
        if (responseItem == XMLTagItem.EMPTY_ITEM) {
            return null;
        }

        HashMap<UrlCategory, String> result = parseServerUrls(responseItem);

        return result;
    }

    /**
     * Puts every one of the four categories, using the empty string where a serverref attribute is
     * missing, so later lookups never find a category absent.
     */
    private HashMap<UrlCategory, String> parseServerUrls(XMLTagItem responseItem) {
        HashMap<UrlCategory, String> result = new HashMap<UrlCategory, String>();

        XMLTagItem postMetaServiceItem = responseItem.getChild(POST_META_SERVICE_TAG);

        XMLTagItem sceneInfoItem = postMetaServiceItem.getChild(SCENE_INFO_TAG);
        XMLTagItem itemInfoItem = postMetaServiceItem.getChild(ITEM_INFO_TAG);
        XMLTagItem shopInfoItem = postMetaServiceItem.getChild(SHOP_INFO_TAG);
        XMLTagItem cmInfoItem = postMetaServiceItem.getChild(CM_INFO_TAG);

        String sceneUrl = sceneInfoItem.getAttribute(SERVER_REF_ATTR, "");
        String itemUrl = itemInfoItem.getAttribute(SERVER_REF_ATTR, "");
        String shopUrl = shopInfoItem.getAttribute(SERVER_REF_ATTR, "");
        String cmUrl = cmInfoItem.getAttribute(SERVER_REF_ATTR, "");

        result.put(UrlCategory.SCENE, sceneUrl);
        result.put(UrlCategory.ITEM, itemUrl);
        result.put(UrlCategory.SHOP, shopUrl);
        result.put(UrlCategory.CM, cmUrl);

        DebugLog.logInfo(TAG, "scene info url : " + sceneUrl);
        DebugLog.logInfo(TAG, "item info url : " + itemUrl);
        DebugLog.logInfo(TAG, "shop info url : " + shopUrl);
        DebugLog.logInfo(TAG, "cm info url : " + cmUrl);

        return result;
    }

    /**
     * Sends the request's start and end dates, formatted with DATE_TIME_PATTERN, to the scene
     * server and returns the scenes kept by parseScenes. Returns null when the reply does not
     * parse; validateSceneSync treats null the same as an empty list.
     */
    private List<SceneInfo> fetchSceneInfo(String sceneInfoUrl, PostMetaRequest postMetaRequest, PostMetaError error) {

        String serviceId = postMetaRequest.getServiceId();
        String deviceId = buildClientId(postMetaRequest.getClientId(), postMetaRequest.isPhone());

        Date startDate = postMetaRequest.getStartDate();
        Date endDate = postMetaRequest.getEndDate();

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        String startDateStr = sdf.format(startDate);
        String endDateStr = sdf.format(endDate);

        DebugLog.logInfo(TAG, "start time : " + startDateStr);
        DebugLog.logInfo(TAG, "end time : " + endDateStr);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(CUSTOMER_ID_KEY, AppCredentials.getCustomerId());
        params.put(CID_KEY, SCENE_LIST_CID);
        params.put(SERVICE_ID_KEY, serviceId);
        params.put(DEVICE_ID_KEY, deviceId);
        params.put(PROGRAM_START_KEY, startDateStr);
        params.put(PROGRAM_END_KEY, endDateStr);

        String responseStr = sendPostRequest(sceneInfoUrl, buildQueryString(params), error);

        List<SceneInfo> sceneList = null;

        DebugLog.logInfo(TAG, "scene list res : " + responseStr);

        XMLTagItem xmlItem = XmlParser.parse(responseStr);
        if (xmlItem == XMLTagItem.EMPTY_ITEM) {
            DebugLog.logError(TAG, "invalid xml");
            return null;
        }

        sceneList = parseScenes(xmlItem, postMetaRequest);

        return sceneList;
    }

    /**
     * Concatenates the in-window scenes of every Program in document order. removeTrailingScene
     * runs only after the merge, so it examines just the last scene of the whole list, and at most
     * one scene is removed overall rather than one per program.
     */
    private List<SceneInfo> parseScenes(XMLTagItem xmlItem, PostMetaRequest postMetaRequest) {

        Date startDate = postMetaRequest.getStartDate();
        Date endDate = postMetaRequest.getEndDate();

        List<SceneInfo> result = new ArrayList<SceneInfo>();

        XMLTagItem programsItem = xmlItem.getChild(PROGRAMS_TAG);
        List<XMLTagItem> programList = programsItem.getChildren(PROGRAM_TAG);

        for (XMLTagItem programItem : programList) {
            List<SceneInfo> partResult = extractScenesInRange(programItem, startDate, endDate);
            result.addAll(partResult);
        }

        DebugLog.logInfo(TAG, "extract scene size : " + result.size());

        removeTrailingScene(result, postMetaRequest.getEndDate());

        DebugLog.logInfo(TAG, "truncate scene size : " + result.size());

        return result;
    }

    /**
     * Sets each scene's offset in seconds to (its start minus the first scene's start plus the
     * computed offset) / 1000, using integer division. With an offset of 6000 ms, scenes at +0 ms
     * and +95,500 ms get 6 and 101 seconds. computeOffset also stores the search start time on the
     * result.
     */
    private void adjustSceneOffsets(PostMetaRequest postMetaRequest, PostMetaResult postMetaResult) {

        List<SceneInfo> scenes = postMetaResult.getScenes();

        if (scenes != null && scenes.size() > 0) {

            // computeOffset returns milliseconds as a float; the cast truncates any fraction.
            long offset = (long) computeOffset(scenes, postMetaRequest, postMetaResult);

            DebugLog.logInfo(TAG, "adjust offset : " + offset);

            Date rootTime = scenes.get(0).getStartTime();

            for (SceneInfo scene : scenes) {
                long offsetMillis = scene.getStartTime().getTime() - rootTime.getTime();
                scene.setOffsetSeconds((offsetMillis + offset) / 1000);
            }
        }
    }

    /**
     * An empty or null list fails with CONTENT_NO_SCENE_ERROR, which becomes
     * CONTENT_NOINDEX_NOT_YET_ERROR while now is no later than the end date plus six hours.
     * Real-time requests skip the timing check. Otherwise the first scene's getOffsetMillis must
     * be positive, and deltaSecond = (duration - offsetMillis) / 1000 must lie in 8..12 or
     * -30..-24. Example: 3,610,000 and 3,600,000 give 10, which passes if hour and minute also
     * match.
     */
    private boolean validateSceneSync(List<SceneInfo> scenes, PostMetaRequest postMetaRequest, PostMetaError error) {

        if (scenes == null || scenes.size() == 0) {
            error.setStatus(PostMetaErrorStatus.CONTENT_NO_SCENE_ERROR);
            Date scheduledEndDate = postMetaRequest.getEndDate();
            DebugLog.logDebug(TAG, "getScheduledEndDate = " + scheduledEndDate);
            if (isWithinHours(scheduledEndDate, SIX_HOURS)) {
                error.setStatus(PostMetaErrorStatus.CONTENT_NOINDEX_NOT_YET_ERROR);
            }
            return false;
        }

        if (postMetaRequest.isRealTime()) {
            return true;
        }

        Date startDate = postMetaRequest.getStartDate();
        int duration = postMetaRequest.getDuration();

        SceneInfo firstScene = scenes.get(0);
        Calendar firstSceneTime = Calendar.getInstance();
        firstSceneTime.setTime(firstScene.getRawStart());

        Calendar startTime = Calendar.getInstance();
        startTime.setTime(startDate);

        int offsetMillis = firstScene.getOffsetMillis();

        if (offsetMillis <= 0) {
            error.setStatus(PostMetaErrorStatus.CONTENT_POSTMETA_SYNC_VAIOLATION_ERROR);
            return false;
        }

        int deltaSecond = (duration - offsetMillis) / 1000;

        // Compares only the Calendar.HOUR (twelve-hour) and MINUTE fields of the first scene's raw
        // start and the request start; seconds and the date play no part.
        boolean sameTime = firstSceneTime.get(Calendar.HOUR) == startTime.get(Calendar.HOUR) && firstSceneTime.get(Calendar.MINUTE) == startTime.get(Calendar.MINUTE);

        boolean timeDiff = (8 <= deltaSecond && deltaSecond <= 12) || (-30 <= deltaSecond && deltaSecond <= -24);

        if (sameTime && timeDiff) {
            return true;
        } else {
            error.setStatus(PostMetaErrorStatus.CONTENT_POSTMETA_SYNC_VAIOLATION_ERROR);
            return false;
        }
    }

    /**
     * Returns a lead in milliseconds and records a search start time on the result. In real time
     * it returns the gap from startDate to the first scene that starts at or after it. Otherwise,
     * or when no such scene exists, the lead is the second scene interval / 45000 seconds if that
     * value fits within getMaxOffset (except for NHK_BROADCASTER), else 6 s. Example: 270000 /
     * 45000 = 6, giving 6000 ms and a search start of 19:59:54 for 20:00:00. A first scene
     * starting 2000 ms after its raw start raises the result to 8000.
     */
    private float computeOffset(List<SceneInfo> scenes, PostMetaRequest postMetaRequest, PostMetaResult postMetaResult) {

        float offset = 0;

        Date startDate = postMetaRequest.getStartDate();

        if (postMetaRequest.isRealTime()) {

            // This start time stands only if the loop returns; if it falls through, the assignment
            // below overwrites it.
            postMetaResult.setSearchStartTime(startDate);

            for (SceneInfo scene : scenes) {
                offset = scene.getStartTime().getTime() - startDate.getTime();
                if (offset >= 0) {
                    return offset;
                }
            }
        }

        // 開始時刻以降のシーンがない場合もこちらで計算する。
        boolean isNhk = postMetaRequest.getBroadcasterName().contains(NHK_BROADCASTER);

        List<Integer> sceneIntervals = postMetaRequest.getSceneIntervals();

        float maxOffset = postMetaRequest.getMaxOffset();

        // offsetMillis holds seconds until the else branch below multiplies it by 1000.
        float offsetMillis = -1;

        boolean useIntervals = false;
        if (sceneIntervals != null && 2 <= sceneIntervals.size() && !isNhk) {
            // Integer division on the Integer element happens before the value reaches the float,
            // so 300000 / 45000 gives 6, not 6.67.
            offsetMillis = sceneIntervals.get(1) / 45000;
            useIntervals = (offsetMillis <= maxOffset);
        }

        // 区間情報が使えないケース、またはNHKのケースでは固定値6秒を使う。
        if (!useIntervals) {
            offsetMillis = SCENE_TOLERANCE * 1000;
        } else {
            offsetMillis *= 1000;
        }

        Calendar searchStartTime = Calendar.getInstance();
        searchStartTime.setTime(startDate);
        searchStartTime.add(Calendar.MILLISECOND, -(int) offsetMillis);
        postMetaResult.setSearchStartTime(searchStartTime.getTime());

        SceneInfo firstScene = scenes.get(0);
        offset = firstScene.getStartTime().getTime() - firstScene.getRawStart().getTime();

        // Only a positive gap between the first scene's start and raw start is added; a negative
        // gap leaves the lead as it is.
        if (offset > 0) {
            offsetMillis += offset;
        }

        return offsetMillis;
    }

    /**
     * Builds a SceneInfo for each Scene of the program and sorts it by where its start and end
     * fall in the window [startDate, endDate). The net effect is that a scene is kept exactly when
     * its start lies in that window. Scenes wholly before or after the window match no branch and
     * are dropped. Example with a 20:00 to 21:00 window: 20:58 to 21:03 is kept, and 19:58 to
     * 20:02 is dropped.
     */
    private List<SceneInfo> extractScenesInRange(XMLTagItem programItem, Date startDate, Date endDate) {

        List<SceneInfo> result = new ArrayList<SceneInfo>();

        XMLTagItem scenesItem = programItem.getChild(SCENES_TAG);
        List<XMLTagItem> sceneList = scenesItem.getChildren(SCENE_TAG);

        DebugLog.logInfo(TAG, "scene size : " + sceneList.size());

        for (XMLTagItem sceneItem : sceneList) {
            SceneInfo sceneInfo = new SceneInfo(programItem, sceneItem);

            boolean isStartOut = sceneInfo.getStartTime().compareTo(startDate) < 0;
            boolean isStartIn = sceneInfo.getStartTime().compareTo(startDate) >= 0 && sceneInfo.getStartTime().compareTo(endDate) < 0;
            boolean isEndIn = sceneInfo.getEndTime().compareTo(startDate) > 0 && sceneInfo.getEndTime().compareTo(endDate) <= 0;
            boolean isEndOut = sceneInfo.getEndTime().compareTo(endDate) > 0;

            if (isStartIn && isEndIn) {
                result.add(sceneInfo);
            } else if (!isStartIn && isEndIn) {
                // 番組内のシーンの開始時刻が番組開始より前の場合に発生する。
            } else if (isStartIn && !isEndIn) {
                // 番組内のシーンの終了時刻が番組終了より後の場合に発生する。
                result.add(sceneInfo);
            } else if (isStartOut && isEndOut) {
                // 番組全体を覆うシーンは含めない。
            }
        }

        return result;
    }

    /**
     * Applies only when the last scene's end time is after the epoch. The remaining time is
     * (endDate minus last start) / 1000 in whole seconds. Example: an end of 21:00:00 and a last
     * start of 20:59:15 give 45, which is under 60, so the scene is removed; a CM-type last scene
     * is removed regardless of time.
     */
    private void removeTrailingScene(List<SceneInfo> result, Date endDate) {
        if (result != null && result.size() > 0) {

            SceneInfo lastScene = result.get(result.size() - 1);

            if (lastScene.getEndTime().getTime() > 0) {
                long sceneRemain = (endDate.getTime() - lastScene.getStartTime().getTime()) / 1000;
                if (sceneRemain < LAST_SCENE_MIN_SECONDS || lastScene.getType().equals(CM_TYPE)) {
                    result.remove(result.size() - 1);
                }
            }
        }
    }

    /**
     * Collects the ids of scenes whose isItemScene is true, requests them in batches, and groups
     * the returned products by category id, skipping NO_CATEGORY_ID. A batch that returns null or
     * nothing is skipped and later batches still run, sharing the same error object. Inside one
     * category, products keep their reply order; the HashMap gives no order between categories.
     */
    private HashMap<String, List<ProductInfo>> fetchItemsByScene(String itemUrl, List<SceneInfo> sceneInfoList, PostMetaRequest postMetaRequest,
            PostMetaError error) {

        List<String> sceneIds = new ArrayList<String>();
        HashMap<String, List<ProductInfo>> result = new HashMap<String, List<ProductInfo>>();
        List<ProductInfo> itemList = new ArrayList<ProductInfo>();

        for (SceneInfo sceneInfo : sceneInfoList) {
            if (sceneInfo.isItemScene()) {
                sceneIds.add(sceneInfo.getSceneId());
            }
        }

        String serviceId = postMetaRequest.getServiceId();
        String deviceId = buildClientId(postMetaRequest.getClientId(), postMetaRequest.isPhone());

        int sceneNum = sceneIds.size();
        DebugLog.logInfo(TAG, "item scene num: " + sceneNum);
        for (String sceneId : sceneIds) {
            DebugLog.logInfo(TAG, "item scene id : " + sceneId);
        }

        // Example for 600 ids: index 0 takes 256, index 256 takes 256, and index 512 takes the
        // remaining 88. Each batch is a subList view of sceneIds.
        for (int index = 0; index < sceneNum; index += BATCH_SIZE) {

            int remainSize = sceneNum - index;
            int currentSize = BATCH_SIZE;
            if (remainSize < BATCH_SIZE) {
                currentSize = remainSize;
            }

            List<String> batchSceneIds = sceneIds.subList(index, index + currentSize);

            List<ProductInfo> pieceItemList = fetchItemBatch(itemUrl, batchSceneIds, serviceId, deviceId, error);

            if (pieceItemList != null && pieceItemList.size() != 0) {
                itemList.addAll(pieceItemList);
            }
        }

        for (ProductInfo itemInfo : itemList) {

            String categoryId = itemInfo.getCategoryId();

            if (categoryId.equals(NO_CATEGORY_ID)) {
                continue;
            }

            List<ProductInfo> itemListOfCategory = result.get(categoryId);

            if (itemListOfCategory == null) {
                itemListOfCategory = new ArrayList<ProductInfo>();
            }

            itemListOfCategory.add(itemInfo);

            // Putting the list back matters only for a newly created list; for an existing one it
            // reinserts the same reference.
            result.put(categoryId, itemListOfCategory);
        }

        return result;
    }

    /**
     * One item request with cid ITEM_LIST_CID and the batch's scene ids; returns null when the
     * reply does not parse, otherwise one ProductInfo per Product element in reply order.
     */
    private List<ProductInfo> fetchItemBatch(String itemXmlUrl, List<String> sceneIds, String serviceId, String deviceId, PostMetaError error) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(CUSTOMER_ID_KEY, AppCredentials.getCustomerId());
        params.put(CID_KEY, ITEM_LIST_CID);
        params.put(SCENE_ID_KEY, sceneIds);
        params.put(SERVICE_ID_KEY, serviceId);
        params.put(DEVICE_ID_KEY, deviceId);

        String responseStr = sendPostRequest(itemXmlUrl, buildQueryString(params), error);

        List<ProductInfo> result = null;

        DebugLog.logInfo(TAG, "res size : " + responseStr.length());
        DebugLog.logInfo(TAG, "item list res : " + responseStr);

        XMLTagItem xmlItem = XmlParser.parse(responseStr);
        if (xmlItem == XMLTagItem.EMPTY_ITEM) {
            DebugLog.logError(TAG, "invalid xml");
            return null;
        }

        result = parseItems(xmlItem);

        return result;
    }

    private List<ProductInfo> parseItems(XMLTagItem xmlItem) {
        List<ProductInfo> result = new ArrayList<ProductInfo>();

        XMLTagItem productsItem = xmlItem.getChild(PRODUCTS_TAG);

        List<XMLTagItem> productsList = productsItem.getChildren(PRODUCT_TAG);

        for (XMLTagItem productItem : productsList) {
            ProductInfo itemInfo = new ProductInfo(productItem);
            result.add(itemInfo);
        }

        return result;
    }

    /**
     * Same batching and grouping as fetchItemsByScene, but it sends only scenes whose isShopScene
     * is true and builds ShopInfo entries.
     */
    private HashMap<String, List<ShopInfo>> fetchShopsByScene(String shopXmlUrl, List<SceneInfo> sceneInfoList, PostMetaRequest postMetaRequest, PostMetaError error) {

        List<String> sceneIds = new ArrayList<String>();
        HashMap<String, List<ShopInfo>> result = new HashMap<String, List<ShopInfo>>();
        List<ShopInfo> shopList = new ArrayList<ShopInfo>();

        for (SceneInfo sceneInfo : sceneInfoList) {
            if (sceneInfo.isShopScene()) {
                sceneIds.add(sceneInfo.getSceneId());
            }
        }

        String serviceId = postMetaRequest.getServiceId();
        String deviceId = buildClientId(postMetaRequest.getClientId(), postMetaRequest.isPhone());

        int sceneNum = sceneIds.size();
        DebugLog.logInfo(TAG, "shop scene num : " + sceneNum);
        for (String sceneId : sceneIds) {
            DebugLog.logInfo(TAG, "shop scene id : " + sceneId);
        }

        for (int index = 0; index < sceneNum; index += BATCH_SIZE) {

            int remainSize = sceneNum - index;
            int currentSize = BATCH_SIZE;
            if (remainSize < BATCH_SIZE) {
                currentSize = remainSize;
            }

            List<String> batchSceneIds = sceneIds.subList(index, index + currentSize);

            List<ShopInfo> pieceShopList = fetchShopBatch(shopXmlUrl, batchSceneIds, serviceId, deviceId, error);

            if (pieceShopList != null && pieceShopList.size() != 0) {
                shopList.addAll(pieceShopList);
            }
        }

        for (ShopInfo shopInfo : shopList) {

            String categoryId = shopInfo.getCategoryId();

            if (categoryId.equals(NO_CATEGORY_ID)) {
                continue;
            }

            List<ShopInfo> shopListOfCategory = result.get(categoryId);

            if (shopListOfCategory == null) {
                shopListOfCategory = new ArrayList<ShopInfo>();
            }

            shopListOfCategory.add(shopInfo);

            result.put(categoryId, shopListOfCategory);
        }

        return result;
    }

    /**
     * One shop request with cid SHOP_LIST_CID; returns null when the reply does not parse.
     */
    private List<ShopInfo> fetchShopBatch(String shopXmlUrl, List<String> sceneIds, String serviceId, String deviceId, PostMetaError error) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(CUSTOMER_ID_KEY, AppCredentials.getCustomerId());
        params.put(CID_KEY, SHOP_LIST_CID);
        params.put(SCENE_ID_KEY, sceneIds);
        params.put(SERVICE_ID_KEY, serviceId);
        params.put(DEVICE_ID_KEY, deviceId);

        String responseStr = sendPostRequest(shopXmlUrl, buildQueryString(params), error);

        List<ShopInfo> result = null;

        DebugLog.logInfo(TAG, "res size : " + responseStr.length());
        DebugLog.logInfo(TAG, "shop list res : " + responseStr);

        XMLTagItem xmlItem = XmlParser.parse(responseStr);
        if (xmlItem == XMLTagItem.EMPTY_ITEM) {
            DebugLog.logError(TAG, "invalid xml");
            return null;
        }

        result = parseShops(xmlItem);

        return result;
    }

    /**
     * One ShopInfo per Shop element, in reply order.
     */
    private List<ShopInfo> parseShops(XMLTagItem xmlItem) {
        List<ShopInfo> result = new ArrayList<ShopInfo>();

        XMLTagItem shopsItem = xmlItem.getChild(SHOPS_TAG);

        List<XMLTagItem> shopsList = shopsItem.getChildren(SHOP_TAG);

        for (XMLTagItem shopItem : shopsList) {
            ShopInfo shopInfo = new ShopInfo(shopItem);
            result.add(shopInfo);
        }

        return result;
    }

    /**
     * Unlike the item and shop variants, this sends every scene's id with no per-scene filter, and
     * then groups the sorted commercials by category.
     */
    private HashMap<String, List<CommercialInfo>> fetchCmsByScene(String cmXmlUrl, List<SceneInfo> sceneInfoList, PostMetaRequest postMetaRequest, PostMetaError error) {

        List<String> sceneIds = new ArrayList<String>();
        HashMap<String, List<CommercialInfo>> result = new HashMap<String, List<CommercialInfo>>();
        List<CommercialInfo> cmList = new ArrayList<CommercialInfo>();

        for (SceneInfo sceneInfo : sceneInfoList) {
            sceneIds.add(sceneInfo.getSceneId());
        }

        String serviceId = postMetaRequest.getServiceId();
        String deviceId = buildClientId(postMetaRequest.getClientId(), postMetaRequest.isPhone());

        int sceneNum = sceneIds.size();

        for (int index = 0; index < sceneNum; index += BATCH_SIZE) {

            int remainSize = sceneNum - index;
            int currentSize = BATCH_SIZE;
            if (remainSize < BATCH_SIZE) {
                currentSize = remainSize;
            }

            List<String> batchSceneIds = sceneIds.subList(index, index + currentSize);

            List<CommercialInfo> pieceCmList = fetchCmBatch(cmXmlUrl, batchSceneIds, serviceId, deviceId, error);

            if (pieceCmList != null && pieceCmList.size() != 0) {
                cmList.addAll(pieceCmList);
            }
        }

        for (CommercialInfo cmInfo : cmList) {
            String categoryId = cmInfo.getCategoryId();

            if (categoryId.equals(NO_CATEGORY_ID)) {
                continue;
            }

            List<CommercialInfo> cmListOfCategory = result.get(categoryId);

            if (cmListOfCategory == null) {
                cmListOfCategory = new ArrayList<CommercialInfo>();
            }

            cmListOfCategory.add(cmInfo);

            result.put(categoryId, cmListOfCategory);
        }

        return result;
    }

    /**
     * One commercial request with cid CM_LIST_CID; returns null when the reply does not parse.
     */
    private List<CommercialInfo> fetchCmBatch(String cmXmlUrl, List<String> sceneIds, String serviceId, String deviceId, PostMetaError error) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(CUSTOMER_ID_KEY, AppCredentials.getCustomerId());
        params.put(CID_KEY, CM_LIST_CID);
        params.put(SCENE_ID_KEY, sceneIds);
        params.put(SERVICE_ID_KEY, serviceId);
        params.put(DEVICE_ID_KEY, deviceId);

        String responseStr = sendPostRequest(cmXmlUrl, buildQueryString(params), error);

        List<CommercialInfo> result = null;

        DebugLog.logInfo(TAG, "res size : " + responseStr.length());
        DebugLog.logInfo(TAG, "cm list res : " + responseStr);

        XMLTagItem xmlItem = XmlParser.parse(responseStr);
        if (xmlItem == XMLTagItem.EMPTY_ITEM) {
            DebugLog.logError(TAG, "invalid xml");
            return null;
        }

        result = parseCms(xmlItem);

        return result;
    }

    private List<CommercialInfo> parseCms(XMLTagItem xmlItem) {
        List<CommercialInfo> cmList = new ArrayList<CommercialInfo>();

        XMLTagItem commercialsItem = xmlItem.getChild(COMMERCIALS_TAG);

        List<XMLTagItem> commercialList = commercialsItem.getChildren(COMMERCIAL_TAG);

        for (XMLTagItem commercialItem : commercialList) {
            CommercialInfo cmInfo = new CommercialInfo(commercialItem);
            cmList.add(cmInfo);
        }

        // The order within each batch comes from CmComparator; batches are then appended in
        // request order, so the merged list is sorted only within each batch.
        Collections.sort(cmList, new CmComparator(this));

        return cmList;
    }

    /**
     * Unchecked generic cast whose target type is inferred from the assignment. A wrong element
     * type shows up as a ClassCastException where an element is later used, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T castValue(Object value) {
        return (T) value;
    }

    /**
     * Body layout: the signed header fields, then fields that depend on the cid, then serviceId,
     * type=D and deviceId, joined with '&'. params must hold a non-null cid. With the scene ids a
     * and b, the middle part reads "sceneId[0]=a&sceneId[1]=b&"; scene ids, serviceId and deviceId
     * are inserted without URL encoding.
     */
    private String buildQueryString(HashMap<String, Object> params) {

        String queryString = "";

        String header = buildHeaderString(params);

        String cid = (String) params.get(CID_KEY);
        String serviceId = (String) params.get(SERVICE_ID_KEY);
        String deviceId = (String) params.get(DEVICE_ID_KEY);

        queryString = header + "&";

        if (cid.equals(SCENE_LIST_CID)) {
            String programStart = (String) params.get(PROGRAM_START_KEY);
            String programEnd = (String) params.get(PROGRAM_END_KEY);
            try {
                // The formatted dates contain ':', which URLEncoder turns into %3A.
                queryString += PROGRAM_START_KEY + "=" + URLEncoder.encode(programStart, "utf-8") + "&";
                queryString += PROGRAM_END_KEY + "=" + URLEncoder.encode(programEnd, "utf-8") + "&";
            } catch (UnsupportedEncodingException e) {
                DebugLog.logException(e);
            }
        } else if (cid.equals(SERVICE_URL_CID)) {
            // do nothing
        } else if (cid.equals(ITEM_LIST_CID) || cid.equals(SHOP_LIST_CID) || cid.equals(CM_LIST_CID)) {
            List<String> sceneIds = castValue(params.get(SCENE_ID_KEY));
            int index = 0;
            for (String sceneId : sceneIds) {
                queryString += SCENE_ID_KEY + "[" + index + "]" + "=" + sceneId + "&";
                index++;
            }
        }

        queryString += SERVICE_ID_KEY + "=" + serviceId + "&";

        queryString += TYPE_KEY + "=D&";

        queryString += DEVICE_ID_KEY + "=" + deviceId;

        DebugLog.logInfo(TAG, "request : " + queryString);

        return queryString;
    }

    /**
     * Takes the current time once, so the timestamp sent in the body is the same one that was
     * signed. The signed message is customerId, cid and timestamp joined with no separator.
     * Uri.encode percent-escapes the '+', '/' and '=' that Base64 can produce.
     */
    private String buildHeaderString(HashMap<String, Object> params) {

        String customerId = (String) params.get(CUSTOMER_ID_KEY);
        String cid = (String) params.get(CID_KEY);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        String timestamp = sdf.format(calendar.getTime());

        String messageBase = customerId + cid + timestamp;

        DebugLog.logInfo(TAG, "plain message : " + messageBase);

        String signature = signHmacSha1(messageBase);

        // Base64.DEFAULT ends its output with a newline; trimming removes it before the signature
        // is encoded into the body.
        signature = signature.trim();

        String result = "";

        result = CUSTOMER_ID_KEY + "=" + customerId + "&";
        result += CID_KEY + "=" + cid + "&";
        try {
            result += TIMESTAMP_KEY + "=" + URLEncoder.encode(timestamp, "utf-8") + "&";
            result += SIGNATURE_KEY + "=" + Uri.encode(signature, "utf-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.logException(e);
        }

        DebugLog.logInfo(TAG, "header : " + result);

        return result;
    }

    /**
     * Decodes the Base64 app secret into the HMAC key and signs the message bytes in the platform
     * default charset. The result is Base64 text with a trailing newline. If the algorithm or key
     * is rejected, it returns the empty string, which buildHeaderString then sends as the
     * signature.
     */
    private String signHmacSha1(String message) {
        String result = "";

        try {
            Mac mac = Mac.getInstance("HmacSHA1");

            final String secretKey = AppCredentials.getSecretKey();

            mac.init(new SecretKeySpec(Base64.decode(secretKey, Base64.DEFAULT), mac.getAlgorithm()));

            byte[] signature = mac.doFinal(message.getBytes());
            result = new String(Base64.encode(signature, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            DebugLog.logException(e);
        } catch (InvalidKeyException e) {
            DebugLog.logException(e);
        }
        return result;
    }

    /**
     * The checks run in a fixed order, and the first one that fails decides the status.
     * Broadcasting types 2, 3 and 4 pass the service-id check, but only type 2 gets past the next
     * one, so 3 and 4 end with CONTENT_INVALID_BROADCASTING_ERROR. Any edit count above zero, a
     * duration of one day or more, or a start less than one hour in the past also fails.
     */
    private boolean validateRequest(PostMetaRequest param, PostMetaError error) {

        if (param == null) {
            error.setStatus(PostMetaErrorStatus.CONTENT_INVALID_PARAMETER_ERROR);
            return false;
        }

        Date startDate = param.getStartDate();
        Date endDate = param.getEndDate();
        int duration = param.getDuration();

        if (startDate == null || endDate == null || duration <= 0) {
            error.setStatus(PostMetaErrorStatus.CONTENT_INVALID_PARAMETER_ERROR);
            return false;
        }

        int broadcastingStatinType = param.getBroadcastingStatType();

        DebugLog.logInfo(TAG, "broadcastingStatinType : " + broadcastingStatinType);

        boolean isDigitalBroadcasting = false;

        switch (broadcastingStatinType) {
            case 2:
            case 3:
            case 4:
                isDigitalBroadcasting = true;
                break;
        }

        String serviceId = param.getServiceId();

        DebugLog.logInfo(TAG, "serviceId : " + serviceId);

        if (TextUtils.isEmpty(serviceId) || NO_SERVICE_ID.equals(serviceId) || !isDigitalBroadcasting) {
            error.setStatus(PostMetaErrorStatus.CONTENT_INVALID_SERVICE_ID_ERROR);
            return false;
        }

        if (broadcastingStatinType != 2) {
            error.setStatus(PostMetaErrorStatus.CONTENT_INVALID_BROADCASTING_ERROR);
            return false;
        }

        int editCount = param.getEditCount();

        DebugLog.logInfo(TAG, "editCount : " + editCount);

        if (editCount > 0) {
            error.setStatus(PostMetaErrorStatus.CONTENT_EDITED_ERROR);
            return false;
        }

        if (duration >= ONE_DAY_MILLIS) {
            error.setStatus(PostMetaErrorStatus.CONTENT_OVER_DURATION_ERROR);
            return false;
        }

        // Example: for a start of 20:00, a call at 20:45 is rejected as not yet available and one
        // at 21:00:01 passes.
        if (isWithinHours(startDate, ONE_HOUR)) {
            error.setStatus(PostMetaErrorStatus.CONTENT_NOT_YET_ERROR);
            return false;
        }

        return true;
    }

    /**
     * ポストメタ番組情報を取得する。取得したポストメタ番組情報は{@link PostMetaResult}クラスのオブジェクトに格納される。<br>
     * パラメータとして渡される{@link PostMetaRequest}クラスのオブジェクトから取得に必要な情報を取り出し、ポストメタサーバに問い合わせを行う。<br>
     * 途中で通信エラーや不正データ取得が発生した場合は処理を中断し、エラー内容を{@code error}に格納して{@code null}を返す。<br>
     * 処理が成功した場合は取得したデータを{@link PostMetaResult}クラスのオブジェクトに格納して返す。
     * 
     * @param request ポストメタ番組取得要求。
     * @param error 発生したエラーを格納するオブジェクト。
     * @return 取得したポストメタ番組情報を格納した{@link PostMetaResult}のオブジェクト。取得に失敗した場合は{@code null}。
     */
    public PostMetaResult fetchPostMeta(PostMetaRequest request, PostMetaError error) {

        // init result...
        PostMetaResult postMetaResult = null;

        boolean validateResult = validateRequest(request, error);
        if (!validateResult) {
            return null;
        }

        // Returns the empty string when the start document cannot be read; the error check below
        // catches that case.
        String serverListXmlUrl = fetchServerListXml(error, request);

        DebugLog.logInfo(TAG, "server list xml url : " + serverListXmlUrl);

        if (!error.isSuccess()) {
            DebugLog.logError(TAG, "fail fetch server list xml : error : " + error.getStatus());
            return null;
        }

        // deviceId is built here the same way as in every later request, from the client id and
        // the phone flag.
        HashMap<UrlCategory, String> urlMap = fetchServerUrls(serverListXmlUrl, request.getServiceId(), buildClientId(request.getClientId(), request.isPhone()), error);

        // A null map means the reply did not parse, and checkResponseStatus has already recorded
        // that in error.
        if (urlMap == null) {
            return null;
        }

        if (!error.isSuccess()) {
            DebugLog.logError(TAG, "fail fetch server urls: error : " + error.getStatus());
            return null;
        }

        postMetaResult = new PostMetaResult();

        // The URL may be the empty string when the URL table lacked a scene entry.
        List<SceneInfo> sceneList = fetchSceneInfo(urlMap.get(UrlCategory.SCENE), request, error);

        if (!error.isSuccess()) {
            DebugLog.logError(TAG, "fail fetch scene info : error : " + error.getStatus());
            return null;
        }

        boolean validateResultSync = validateSceneSync(sceneList, request, error);

        if (!validateResultSync) {
            DebugLog.logError(TAG, "invalid post meta : " + error.getStatus());
            return null;
        }

        // Scenes must be stored before adjustSceneOffsets, which reads them back through getScenes
        // and changes them in place.
        postMetaResult.setScenes(sceneList);

        adjustSceneOffsets(request, postMetaResult);

        return postMetaResult;
    }

    /**
     * Prefixes the client id with PHONE_PREFIX or TABLET_PREFIX; string concatenation turns a null
     * client id into the text "null".
     */
    private String buildClientId(String clientId, boolean isPhone) {
        String prefix = isPhone ? PHONE_PREFIX : TABLET_PREFIX;
        return prefix + clientId;
    }

    /**
     * True while the current time is not later than the given date plus offsetHour hours. Example:
     * for 20:00 and one hour, it is true up to and including 21:00:00.
     */
    private boolean isWithinHours(Date scheduledStartTime, int offsetHour) {
        Calendar currentTime = Calendar.getInstance();

        Calendar startTime = Calendar.getInstance();
        startTime.setTime(scheduledStartTime);
        startTime.add(Calendar.HOUR, offsetHour);

        long delta = currentTime.getTimeInMillis() - startTime.getTimeInMillis();

        return delta <= 0;
    }

    /**
     * Keys of the map from parseServerUrls, one for each service element in the URL table.
     */
    private enum UrlCategory {
        SCENE,
        ITEM,
        SHOP,
        CM;
    }
}
