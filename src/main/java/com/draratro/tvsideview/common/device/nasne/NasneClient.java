/*
 * Talks to a networked recorder over plain HTTP. It reads JSON status, changes two settings and
 * fetches binary map data for a recorded program. Each call builds its URL from mHost, a port and
 * a path constant, and runs its own HttpClient with a 20-second timeout. A 403 becomes
 * ERR_HTTP_FORBIDDEN, and any other HTTP or JSON parse failure becomes ERR_HTTP. The status
 * getters throw NasneClientException, the two setters return a NasneStatus, and the map fetchers
 * report errors through an Observable. The setters sign their form body with createToken, which
 * relies on the device id normalized in the constructor.
 */
package com.draratro.tvsideview.common.device.nasne;

import android.text.TextUtils;
import android.util.Base64;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draratro.txp.http.HttpClient;
import com.draratro.txp.http.HttpException;
import com.draratro.txp.http.HttpResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import rx.Observable;
import rx.Subscriber;

public class NasneClient {

    public static final String TAG = "NasneClient";

    /**
     * Port used by every request method except getPmtMapOnPort and getSeMapDataOnPort, which take
     * the port as an argument.
     */
    public static final int DEFAULT_PORT = 64210;

    public static final String SOFTWARE_VERSION_PATH = "/status/softwareVersionGet";

    public static final String LIVE_STREAM_PCR_PATH = "/status/liveStreamPCRGet";

    public static final String MOBILE_BITRATE_PATH = "/status/mobileBitrateInfoGet";
    public static final String SET_MOBILE_BITRATE_PATH = "/config/mobileBitrateInfoSet";

    public static final String HDD_POWER_SAVING_PATH = "/status/HDDPowerSavingModeGet";
    public static final String SET_HDD_POWER_SAVING_PATH = "/config/HDDPowerSavingModeSet";

    public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    public static final String SE_MAP_DATA_PATH = "/recorded/SEMapDataGet";

    public static final String PMT_MAP_PATH = "/recorded/PMTMapGet";

    /**
     * Twenty seconds, passed to every HttpClient call.
     */
    public static final int TIMEOUT_MS = 20 * 1000;

    /**
     * Compared against the first four characters of softwareVersion read as an integer; see
     * isVersionSupported.
     */
    public static final int MIN_SOFTWARE_VERSION = 243;

    public final String mHost;
    public final String mDeviceId;

    /**
     * Normalizes the id to lower case with hyphens removed, so "AB-12-CD" becomes "ab12cd" and
     * createToken always sees one form. A null or empty id becomes "", which makes createToken
     * return an empty token.
     */
    public NasneClient(String host, String deviceId) {
        mHost = host;
        if (TextUtils.isEmpty(deviceId)) {
            mDeviceId = "";
        } else {
            mDeviceId = deviceId.toLowerCase().replaceAll("-", "");
        }
    }

    /**
     * Carries the NasneStatus explaining why a request failed. As a non-static inner class, each
     * instance is bound to the NasneClient that created it.
     */
    public class NasneClientException extends Exception {

        private static final long serialVersionUID = -590585998071326226L;

        private final NasneStatus mStatus;

        public NasneClientException(NasneStatus status) {
            mStatus = status;
        }

        public NasneStatus getStatus() {
            return mStatus;
        }
    }

    /**
     * Derives the X-DTVToken header value by hashing, with SHA-1, the last six characters of the
     * normalized id, then the request path, then the form body, and Base64-encoding the digest.
     * Both setters pass exactly the path and body they send.
     */
    public final String createToken(String path, String requestBody) {
        if (TextUtils.isEmpty(mDeviceId)) {
            return "";
        }
        // For id ending "abcdef", path SET_HDD_POWER_SAVING_PATH and body "mode=1", the hashed
        // string is "abcdef/config/HDDPowerSavingModeSetmode=1".
        String input = mDeviceId.substring(mDeviceId.length() - 6) + path + requestBody;
        // Only the first 256 characters are hashed, so the tail of a long body does not change the
        // token.
        if (input.length() > 256) {
            input = input.substring(0, 256);
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        md.reset();
        byte[] digest = md.digest(input.getBytes());
        return Base64.encodeToString(digest, Base64.DEFAULT);
    }

    /**
     * Generic GET that returns the parsed JSON tree without checking its errorcode field, leaving
     * that to the caller; path may already carry a query string.
     */
    public final JsonNode requestJson(String path) throws NasneClientException {
        String url = "http://" + mHost + ":" + DEFAULT_PORT + path;
        HttpClient client = new HttpClient();
        String response;
        try {
            response = client.httpGet(url, TIMEOUT_MS);
        } catch (HttpException e) {
            if (e.getResponse() == HttpResponse.Forbidden) {
                throw new NasneClientException(NasneStatus.ERR_HTTP_FORBIDDEN);
            }
            throw new NasneClientException(NasneStatus.ERR_HTTP);
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json;
        try {
            json = mapper.readTree(response);
        } catch (JsonProcessingException e) {
            throw new NasneClientException(NasneStatus.ERR_HTTP);
        } catch (IOException e) {
            throw new NasneClientException(NasneStatus.ERR_HTTP);
        }
        return json;
    }

    /**
     * URL-encodes streamId as UTF-8 into the res parameter and returns the raw reply, errorcode
     * unchecked. The null return happens only if UTF-8 is unsupported, which every Java platform
     * must support.
     */
    public JsonNode getLiveStreamPcr(String streamId) throws NasneClientException {
        String encodeName;
        try {
            encodeName = URLEncoder.encode(streamId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        String query = "res=" + encodeName;
        return requestJson(LIVE_STREAM_PCR_PATH + "?" + query);
    }

    /**
     * Unlike requestJson, this checks errorcode before reading bitrateInfo. A missing bitrateInfo
     * reads as 0, because path() yields a missing node whose asInt() is 0.
     */
    public int getMobileBitrate() throws NasneClientException {
        String url = "http://" + mHost + ":" + DEFAULT_PORT + MOBILE_BITRATE_PATH;
        HttpClient client = new HttpClient();
        String response;
        try {
            response = client.httpGet(url, TIMEOUT_MS);
        } catch (HttpException e) {
            if (e.getResponse() == HttpResponse.Forbidden) {
                throw new NasneClientException(NasneStatus.ERR_HTTP_FORBIDDEN);
            }
            throw new NasneClientException(NasneStatus.ERR_HTTP);
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json;
        try {
            json = mapper.readTree(response);
            // A missing errorcode also reads as 0, which equals SUCCESS and so passes.
            int code = json.path("errorcode").asInt();
            if (code != NasneStatus.SUCCESS.getValue()) {
                throw new NasneClientException(NasneStatus.getNasneStatus(code));
            }
        } catch (JsonProcessingException e) {
            throw new NasneClientException(NasneStatus.ERR_HTTP);
        } catch (IOException e) {
            throw new NasneClientException(NasneStatus.ERR_HTTP);
        }
        return json.path("bitrateInfo").asInt();
    }

    /**
     * Host only, without the port that the request URLs add.
     */
    public String getBaseUrl()
    {
        return "http://" + mHost;
    }

    public Observable<byte[]> getPmtMap(final String programID, final boolean isHomeMode)
    {
        return getPmtMapOnPort(programID, isHomeMode, DEFAULT_PORT);
    }

    /**
     * Lazy: nothing is requested until subscription, and each subscription performs a fresh
     * blocking GET on the subscribing thread. It emits the whole body once and then completes, or
     * signals a NasneClientException through onError. mobileFlag is 0 in home mode and 1
     * otherwise.
     */
    public Observable<byte[]> getPmtMapOnPort(final String programID, final boolean isHomeMode, final int port)
    {
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                String url = "http://" + mHost + ":" + port + PMT_MAP_PATH + "?id="
                        + programID;
                if (isHomeMode) {
                    url += "&mobileFlag=0";
                } else {
                    url += "&mobileFlag=1";
                }

                HttpClient client = new HttpClient();
                byte[] result;
                try {
                    result = client.httpGetBinary(url, TIMEOUT_MS);
                } catch (HttpException e) {
                    if (e.getResponse() == HttpResponse.Forbidden) {
                        subscriber.onError(new NasneClientException(NasneStatus.ERR_HTTP_FORBIDDEN));
                    } else {
                        subscriber.onError(new NasneClientException(NasneStatus.ERR_HTTP));
                    }
                    // Returning here keeps onNext and onCompleted from following an onError.
                    return;
                }

                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    public Observable<byte[]> getSeMapData(final String programID, final boolean isHomeMode)
    {
        return getSeMapDataOnPort(programID, isHomeMode, DEFAULT_PORT);
    }

    /**
     * Same flow as getPmtMapOnPort, requesting SE_MAP_DATA_PATH instead.
     */
    public Observable<byte[]> getSeMapDataOnPort(final String programID, final boolean isHomeMode, final int port)
    {
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                String url = "http://" + mHost + ":" + port + SE_MAP_DATA_PATH + "?id="
                        + programID;
                if (isHomeMode) {
                    url += "&mobileFlag=0";
                } else {
                    url += "&mobileFlag=1";
                }

                HttpClient client = new HttpClient();
                byte[] result;
                try {
                    result = client.httpGetBinary(url, TIMEOUT_MS);
                } catch (HttpException e) {
                    if (e.getResponse() == HttpResponse.Forbidden) {
                        subscriber.onError(new NasneClientException(NasneStatus.ERR_HTTP_FORBIDDEN));
                    } else {
                        subscriber.onError(new NasneClientException(NasneStatus.ERR_HTTP));
                    }
                    return;
                }

                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Throws on HTTP, parse or nonzero errorcode failures, but returns false when softwareVersion
     * is missing, not text (textValue() gives null) or shorter than four characters.
     */
    public boolean isVersionSupported() throws NasneClientException {
        String url = "http://" + mHost + ":" + DEFAULT_PORT + SOFTWARE_VERSION_PATH;
        HttpClient client = new HttpClient();
        String response;
        try {
            response = client.httpGet(url, TIMEOUT_MS);
        } catch (HttpException e) {
            if (e.getResponse() == HttpResponse.Forbidden) {
                throw new NasneClientException(NasneStatus.ERR_HTTP_FORBIDDEN);
            }
            throw new NasneClientException(NasneStatus.ERR_HTTP);
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json;
        try {
            json = mapper.readTree(response);
        } catch (JsonProcessingException e) {
            throw new NasneClientException(NasneStatus.ERR_HTTP);
        } catch (IOException e) {
            throw new NasneClientException(NasneStatus.ERR_HTTP);
        }
        final int errorcode = json.path("errorcode").asInt();
        if (errorcode != NasneStatus.SUCCESS.getValue()) {
            throw new NasneClientException(NasneStatus.getNasneStatus(errorcode));
        }
        String version = json.path("softwareVersion").textValue();
        if (version == null || version.length() < 4) {
            return false;
        }
        // Only the leading four characters count: "0243…" parses to 243 and passes, while "0242…"
        // parses to 242 and fails.
        int major = Integer.parseInt(version.substring(0, 4));
        return major >= MIN_SOFTWARE_VERSION;
    }

    public static final int MODE_OFF = 0;

    public static final int MODE_ON = 1;

    /**
     * Any mode other than MODE_OFF counts as on, so an unexpected 2 returns true. A missing mode
     * reads as 0 and returns false.
     */
    public boolean isHddPowerSavingOn() throws NasneClientException {
        String url = "http://" + mHost + ":" + DEFAULT_PORT + HDD_POWER_SAVING_PATH;
        HttpClient client = new HttpClient();
        String response;
        try {
            response = client.httpGet(url, TIMEOUT_MS);
        } catch (HttpException e) {
            if (e.getResponse() == HttpResponse.Forbidden) {
                throw new NasneClientException(NasneStatus.ERR_HTTP_FORBIDDEN);
            }
            throw new NasneClientException(NasneStatus.ERR_HTTP);
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json;
        try {
            json = mapper.readTree(response);
        } catch (JsonProcessingException e) {
            throw new NasneClientException(NasneStatus.ERR_HTTP);
        } catch (IOException e) {
            throw new NasneClientException(NasneStatus.ERR_HTTP);
        }
        final int errorcode = json.path("errorcode").asInt();
        if (errorcode != NasneStatus.SUCCESS.getValue()) {
            throw new NasneClientException(NasneStatus.getNasneStatus(errorcode));
        }
        int mode = json.path("mode").asInt();
        return mode != MODE_OFF;
    }

    /**
     * Posts "mode=1" or "mode=0" as a form body signed by createToken over this exact path and
     * body. Failures come back as the returned status, not an exception: 403 gives
     * ERR_HTTP_FORBIDDEN, other HTTP or parse errors give ERR_HTTP, and a nonzero errorcode gives
     * its mapped status.
     */
    public NasneStatus setHddPowerSavingMode(boolean enabled) {
        String url = "http://" + mHost + ":" + DEFAULT_PORT + SET_HDD_POWER_SAVING_PATH;
        String body = enabled ? "mode=1" : "mode=0";
        HttpClient client = new HttpClient();
        client.addRequestField("Content-Type", FORM_CONTENT_TYPE);
        String token = createToken(SET_HDD_POWER_SAVING_PATH, body);
        client.addRequestField("X-DTVToken", token);
        String response;
        try {
            response = client.httpPost(url, body, TIMEOUT_MS);
        } catch (HttpException e) {
            if (e.getResponse() == HttpResponse.Forbidden) {
                return NasneStatus.ERR_HTTP_FORBIDDEN;
            }
            return NasneStatus.ERR_HTTP;
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json;
        try {
            json = mapper.readTree(response);
            int errorcode = json.path("errorcode").asInt();
            if (errorcode != NasneStatus.SUCCESS.getValue()) {
                return NasneStatus.getNasneStatus(errorcode);
            }
        } catch (JsonProcessingException e) {
            return NasneStatus.ERR_HTTP;
        } catch (IOException e) {
            return NasneStatus.ERR_HTTP;
        }
        return NasneStatus.SUCCESS;
    }

    /**
     * Same flow as setHddPowerSavingMode with body "bitrateInfo=" plus the value; for example,
     * 4000 sends "bitrateInfo=4000" and that same string goes into the token.
     */
    public NasneStatus setMobileBitrate(int bitrate) {
        String url = "http://" + mHost + ":" + DEFAULT_PORT + SET_MOBILE_BITRATE_PATH;
        String body = "bitrateInfo=" + bitrate;
        HttpClient client = new HttpClient();
        client.addRequestField("Content-Type", FORM_CONTENT_TYPE);
        String token = createToken(SET_MOBILE_BITRATE_PATH, body);
        client.addRequestField("X-DTVToken", token);
        String response;
        try {
            response = client.httpPost(url, body, TIMEOUT_MS);
        } catch (HttpException e) {
            if (e.getResponse() == HttpResponse.Forbidden) {
                return NasneStatus.ERR_HTTP_FORBIDDEN;
            }
            return NasneStatus.ERR_HTTP;
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json;
        try {
            json = mapper.readTree(response);
            int errorcode = json.path("errorcode").asInt();
            if (errorcode != NasneStatus.SUCCESS.getValue()) {
                return NasneStatus.getNasneStatus(errorcode);
            }
        } catch (JsonProcessingException e) {
            return NasneStatus.ERR_HTTP;
        } catch (IOException e) {
            return NasneStatus.ERR_HTTP;
        }
        return NasneStatus.SUCCESS;
    }
}
