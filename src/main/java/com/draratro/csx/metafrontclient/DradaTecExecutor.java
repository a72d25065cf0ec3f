/*
 * Turns calls on annotated API interfaces into HTTP requests through dynamic proxies. It also runs
 * requests against full URLs. For each proxied call, the code builds a path from the Consumes
 * annotations, fills it from the arguments, adds the API key, user id and user agent headers,
 * sends the request through the injected HTTP client, and decodes a 200 JSON reply into the
 * method's return type. Error replies are parsed, and the server's error codes can trigger a retry
 * with a fresh user id or channel list id; RecursiveStatus records which retry produced the
 * current call. The KDS path omits the user id, sends Label fields as JSON and has no retries.
 */
package com.draratro.csx.metafrontclient;

import rest.annotations.Consumes;
import rest.annotations.Delete;
import rest.annotations.Get;
import rest.annotations.Header;
import rest.annotations.Identifier2;
import rest.annotations.Label;
import rest.annotations.Post;
import rest.annotations.Put;
import rest.annotations.Query;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.draratro.csx.meta.MetaApi;
import com.draratro.csx.meta.MetaKdsApi;
import com.draratro.csx.meta.entity.DradaTecError;
import com.draratro.csx.meta.entity.kds.ValidationInfo;
import com.draratro.csx.meta.resource.Resource;
import com.draratro.csx.meta.resource.UserResource;
import com.draratro.csx.metafrontclient.util.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  called by MetaClientHandler to proxy each resource.
 */
class DradaTecExecutor {

    private static final String TAG = DradaTecExecutor.class.getSimpleName();

    private static final String APIKEY_HTTPHEAD_KEY = "X-API-Key";

    private static final String USERID_HTTPHEAD_KEY = "X-DradaTec-User-ID";

    private static final String APPLICATION_HASH_HTTPHEAD_KEY = "X-Application-Hash";

    private static final String DEVICE_ID_HASH_HTTPHEAD_KEY = "X-Device-ID";

    private static final String CHANNEL_LIST_ID_QUERY_KEY = "channel_list_id";

    private static final String CONTENT_TYPE_HTTPHEAD_KEY = "Accept";

    private static final String CONTENT_TYPE_HTTPHEAD_VALUE = "application/json";

    private static final String USER_AGENT_KEY = "User-Agent";

    /**
     * Built once per process on first use and then shared by every executor; read and written only
     * while holding sLock.
     */
    private static String sCustomizedUserAgent;

    private static final String DEFAULT_APP_VERSION = "0.0.0";

    /**
     * Guards the lazy build of sCustomizedUserAgent so concurrent first requests build it once.
     */
    private static Object sLock = new Object();

    /**
     * Used to read the package name and version name for the user agent and, through UserIdHolder,
     * its preferences.
     */
    private final Context mAppContext;

    /**
     * Supplies the cached user id and creates one through the UserResource proxy when none is
     * stored.
     */
    private final UserIdHolder mUserIdHolder;

    /** Base URL for HTTP Request */
    private final String mBaseUrl;

    /** Base URL for KDS HTTP Request */
    private final String mKdsBaseUrl;

    /**
     * Sent as X-API-Key on every request and passed to UserIdHolder for creating user ids.
     */
    private final String mApiKey;

    private final DradaTecHttpClient mHttpClient;

    /**
     * Supplies a replacement channel list id when the server rejects the one sent.
     */
    private final ChannelListIdUpdater mChannelListIdUpdater;

    /**
     * Tags the current call with the retry that produced it; a call tagged UserIdExpired does not
     * retry on the user id code again, and ChannelListIdExpired likewise for the channel code.
     */
    public enum RecursiveStatus {
        Normal,
        UserIdExpired,
        ChannelListIdExpired
    }

    /**
     * Every method called on a proxy from api() lands here and runs through execute with Normal
     * status.
     */
    public class MetaClientHandler implements InvocationHandler {

        private DradaTecExecutor mExecutor;

        private MetaClientHandler(Class<? extends MetaApi> metaApiInf, DradaTecExecutor executor) {
            mExecutor = executor;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws
                DradaTecClientException, DradaTecClientHttpException {
            return mExecutor.execute(method, args, RecursiveStatus.Normal);
        }

    }

    /**
     * Same as MetaClientHandler but routes calls to kdsExecute for proxies made by kdsApi().
     */
    public class MetaKdsClientHandler implements InvocationHandler {

        private DradaTecExecutor mExecutor;

        private MetaKdsClientHandler(Class<? extends MetaKdsApi> metaApiInf,
                DradaTecExecutor executor) {
            mExecutor = executor;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws
                DradaTecClientException, DradaTecClientHttpException {
            return mExecutor.kdsExecute(method, args, RecursiveStatus.Normal);
        }

    }

    /**
     *  Execute REST API.
     */
    private Object execute(Method method, Object[] args, RecursiveStatus status) throws
            DradaTecClientException, DradaTecClientHttpException {
        // headers receives Identifier2 values and the fixed headers, while queryParams receives
        // Header values that end up after "?" in the URL. For example, the class value "users" and
        // the method value "{id}/list.{format}" give the path "users/{id}/list.json".
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> queryParams = new HashMap<String, String>();
        String body = null;

        // replace a trailing "{format}" of the path with "json".
        String path = method.getDeclaringClass().getAnnotation(Consumes.class).value() + "/" +
                method.getAnnotation(Consumes.class).value()
                        .replaceFirst("\\{format\\}$", "json");

        // get UserId before try to execute API.
        String userId = null;
        try {
            // Calling create is how a user id is made, so asking the holder for one here would
            // recurse back into itself; that call goes out without X-DradaTec-User-ID.
            if (!method.equals(UserResource.class.getMethod("create", new Class[] {String.class}))) {
                userId = mUserIdHolder.getUserId();
            }
        } catch (NoSuchMethodException e) {
            // The lookup only fails if UserResource has no create(String), and that is reported as
            // a client error.
            throw new DradaTecClientException(e);
        }
        addIndispensableHeaders(headers, userId);

        // handling each parameter.
        List<String> channelIdStrs = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        // i walks the parameter annotation arrays while counter walks args; each annotation that
        // consumes a value advances counter once.
        for (int i = 0, counter = 0; i < annotations.length; i++) {
            // A null argument adds nothing, so a matching "{key}" placeholder stays in the path,
            // and the parameter's annotations are skipped.
            if (args[counter] == null) {
                counter++;
                continue;
            }
            for (Annotation annotation : annotations[i]) {
                if (annotation.annotationType() == Query.class) {
                    String key = ((Query) annotation).value();
                    String value = args[counter++].toString();
                    // only in path
                    try {
                        // Query values fill path placeholders, URL-encoded. For example, key "id"
                        // with 42 turns "users/{id}/list.json" into "users/42/list.json".
                        path = path.replaceFirst("\\{" + key + "\\}",
                                URLEncoder.encode(value, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        throw new DradaTecClientException(e);
                    }

                } else if (annotation.annotationType() == Header.class) {
                    String key = ((Header) annotation).value();
                    String value = args[counter++].toString();
                    queryParams.put(key, value);

                    // The prefix match also accepts longer keys that start with channel_list_id;
                    // the comma-split ids are kept for a possible channel retry. For example,
                    // "a,b" gives ["a", "b"].
                    if (key.startsWith(CHANNEL_LIST_ID_QUERY_KEY) && !TextUtils.isEmpty(value)) {
                        channelIdStrs = Arrays.asList(value.split(","));
                    }

                } else if (annotation.annotationType() == Label.class) {
                    // Label values build a form body such as "a=1&b=2"; keys and values are
                    // appended without encoding.
                    final String key = ((Label) annotation).value();
                    final String value = args[counter++].toString();
                    if (!TextUtils.isEmpty(key)) {
                        if (!TextUtils.isEmpty(body)) {
                            body = body + "&" + key + "=" + value;
                        } else {
                            body = key + "=" + value;
                        }
                    } else {
                        // without a key the value is the whole body.
                        body = value;
                    }

                } else if (annotation.annotationType() == Identifier2.class) {
                    String key = ((Identifier2) annotation).value();
                    // These two headers always come from addIndispensableHeaders; the argument is
                    // consumed so later indexes stay aligned, but it cannot override them.
                    if (key.equals(USERID_HTTPHEAD_KEY) || key.equals(APIKEY_HTTPHEAD_KEY)) {
                        counter++;
                        // Do Nothing.

                    } else {
                        String value = args[counter++].toString();
                        headers.put(key, value);
                    }
                }
            }
        }

        // create URL to call.
        String urlStr = mBaseUrl + path;
        // HashMap order is unspecified, so with several params their order in the URL can vary;
        // only the first gets "?". For example, channel_list_id "a,b" appends
        // "?channel_list_id=a%2Cb".
        if (!queryParams.isEmpty()) {
            boolean isFirst = true;
            for (Map.Entry<String, String> param : queryParams.entrySet()) {
                if (isFirst) {
                    isFirst = false;
                    urlStr += "?";
                } else {
                    urlStr += "&";
                }
                String key, value;
                try {
                    key = param.getKey();
                    value = URLEncoder.encode(param.getValue(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    throw new DradaTecClientException(e);
                }
                urlStr += key + "=" + value;
            }
        }

        DradaTecHttpResponse httpResponse = null;
        // The verb comes from the first of Get, Post, Put and Delete found in that order; GET
        // sends no body.
        if (method.getAnnotation(Get.class) != null) {
            httpResponse = mHttpClient.get(urlStr, headers);
        } else if (method.getAnnotation(Post.class) != null) {
            httpResponse = mHttpClient.post(urlStr, headers, body);
        } else if (method.getAnnotation(Put.class) != null) {
            httpResponse = mHttpClient.put(urlStr, headers, body);
        } else if (method.getAnnotation(Delete.class) != null) {
            httpResponse = mHttpClient.delete(urlStr, headers, body);
        } else {
            throw new DradaTecClientException("not support HTTP Methods");
        }

        if (httpResponse == null) {
            throw new DradaTecClientException("no HTTP response from" + urlStr);
        }

        // A missing body is an error even for status 200.
        InputStream inputStream = httpResponse.getInputStream();
        if (inputStream == null) {
            throw new DradaTecClientException("response body is null");
        }
        // Only exactly 200 counts as success; any other status, including other 2xx codes, goes to
        // the error branch.
        if (httpResponse.getStatusCode() == 200) {
            Class<?> returnType = method.getReturnType();
            // The open stream goes to the caller, who must close it; every other type is decoded,
            // and then the stream is closed here.
            if (returnType == InputStream.class) {
                return inputStream;
            } else {
                Object decoded = JSON.decode(inputStream, returnType);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new DradaTecClientException(e);
                }
                return decoded;
            }

        } else {
            DradaTecError merror;
            try {
                // A body that fails to decode is treated like one with no error code, and both end
                // in the parse failure below.
                merror = JSON.decode(inputStream, DradaTecError.class);
            } catch (DradaTecClientException e) {
                merror = null;
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new DradaTecClientException(e);
            }
            if (merror == null || merror.error_code == null) {
                throw new DradaTecClientException("failed parse error response");
            }

            // On this code the stored user id is cleared, and the same call is repeated; the
            // nested execute fetches or creates a new id before sending.
            if (merror.error_code.equals(DradaTecErrorCode.MERR_001005.getErrorCode()) &&
                    status != RecursiveStatus.UserIdExpired) {
                mUserIdHolder.expire();
                return execute(method, args, RecursiveStatus.UserIdExpired);

            } else if (merror.error_code.equals(DradaTecErrorCode.MERR_004007.getErrorCode()) &&
                    status != RecursiveStatus.ChannelListIdExpired) {
                // Recounts argument positions the same way as the first pass to find the
                // channel_list_id argument, but without the null-argument skip.
                for (int i = 0, counter = 0; i < annotations.length; i++) {
                    for (Annotation annotation : annotations[i]) {
                        Class<?> type = annotation.annotationType();
                        if (type == Query.class) {
                            counter++;

                        } else if (annotation.annotationType() == Header.class) {
                            String key = ((Header) annotation).value();
                            if (key.startsWith(CHANNEL_LIST_ID_QUERY_KEY)) {
                                // Overwrites that entry in the caller's args array with a new id
                                // built from the ids sent, then repeats the call once under
                                // ChannelListIdExpired.
                                args[counter] = mChannelListIdUpdater.getChannelListId(channelIdStrs);
                                return execute(method, args, RecursiveStatus.ChannelListIdExpired);
                            }
                            counter++;

                        } else if (annotation.annotationType() == Label.class) {
                            counter++;

                        } else if (annotation.annotationType() == Identifier2.class) {
                            counter++;
                        }
                    }
                }
            }

            // Reached for any other error code, when the matching retry has already happened, or
            // when no channel_list_id Header parameter exists.
            throw new DradaTecClientHttpException(
                    httpResponse.getStatusCode(), merror.error_code, urlStr);
        }
    }

    /**
     * Same request and error flow as the proxy path, but the caller supplies the verb, the full
     * URL, the body and the result type; only the user id retry applies here.
     */
    private Object execute(String method, Class<?> returnType, String url, String body,
            RecursiveStatus status) throws DradaTecClientException, DradaTecClientHttpException {
        if (TextUtils.isEmpty(method) || returnType == null || TextUtils.isEmpty(url)) {
            throw new DradaTecClientException("argument error");
        }

        DradaTecHttpResponse httpResponse;
        Map<String, String> headers = new HashMap<String, String>();
        // Always asks for a user id, which may trigger a create call when none is stored.
        addIndispensableHeaders(headers, mUserIdHolder.getUserId());
        Object decoded = null;

        // Verb names must match exactly in upper case; anything else is rejected.
        switch (method) {
            case "GET" : {
                httpResponse = mHttpClient.get(url, headers);
                break;
            }
            case "POST" : {
                httpResponse = mHttpClient.post(url, headers, body);
                break;
            }
            case "PUT" : {
                httpResponse = mHttpClient.put(url, headers, body);
                break;
            }
            case "DELETE" : {
                httpResponse = mHttpClient.delete(url, headers, body);
                break;
            }
            default : {
                throw new DradaTecClientException("not support HTTP Methods");
            }
        }

        if (httpResponse == null) {
            throw new DradaTecClientException("no HTTP response from" + url);
        }

        InputStream inputStream = httpResponse.getInputStream();
        if (inputStream == null) {
            throw new DradaTecClientException("response body is null");
        }

        if (httpResponse.getStatusCode() == 200) {
            if (returnType == InputStream.class) {
                return inputStream;
            } else {
                decoded = JSON.decode(inputStream, returnType);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new DradaTecClientException(e);
                }
                return decoded;
            }

        } else {
            DradaTecError mError;
            try {
                mError = JSON.decode(inputStream, DradaTecError.class);
            } catch (DradaTecClientException e) {
                mError = null;
            }
            // The stream is closed on every error path before an exception is thrown or the call
            // is retried.
            if (mError == null || mError.error_code == null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new DradaTecClientException(e);
                }
                throw new DradaTecClientException("failed parse error response");
            }

            if (mError.error_code.equals(DradaTecErrorCode.MERR_001005.getErrorCode()) &&
                    status != RecursiveStatus.UserIdExpired) {
                mUserIdHolder.expire();
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new DradaTecClientException(e);
                }
                return execute(method, returnType, url, body, RecursiveStatus.UserIdExpired);
            }

            try {
                inputStream.close();
            } catch (IOException e) {
                throw new DradaTecClientException(e);
            }
            throw new DradaTecClientHttpException(
                    httpResponse.getStatusCode(), mError.error_code, url);
        }
    }

    /**
     *  Execute a request against a full URL.
     */
    public Object execute(String method, Class<?> returnType, String url, String body) {
        // Starts a URL request with Normal status; exceptions from the inner call reach the caller
        // unchanged.
        return execute(method, returnType, url, body, RecursiveStatus.Normal);
    }

    /**
     *  Constructs the REST API proxying class.
     */
    public DradaTecExecutor(Context context, String baseUrl, String kdsBaseUrl,
            String apiKey, DradaTecHttpClient httpClient,
            ChannelListIdUpdater channelListIdUpdater) {
        mAppContext = context;
        mBaseUrl = baseUrl;
        mKdsBaseUrl = kdsBaseUrl;
        mApiKey = apiKey;
        mHttpClient = httpClient;
        mChannelListIdUpdater = channelListIdUpdater;
        // The holder gets a UserResource proxy backed by this same executor, so its create call
        // goes through execute, which skips the user id lookup for it.
        mUserIdHolder = new UserIdHolder(mAppContext, mApiKey, api(UserResource.class));
    }

    /**
     *  Add indispensable headers.
     */
    private void addIndispensableHeaders(Map<String, String> headers, String userId) {
        // The user id header is added only when an id is given; kdsExecute passes null.
        headers.put(APIKEY_HTTPHEAD_KEY, mApiKey);
        if (userId != null) {
            headers.put(USERID_HTTPHEAD_KEY, userId);
        }
        String ua = getCustomizedUserAgent();
        if (!TextUtils.isEmpty(ua)) {
            headers.put(USER_AGENT_KEY, ua);
        }
    }

    /**
     * Keeps only the first parenthesized part of the platform agent. For example, "X/1 (Linux; U)
     * Y" becomes "<package>/<versionName> (Linux; U)". When there are no parentheses, the whole
     * agent follows the prefix; when http.agent is empty, no header is sent.
     */
    private String getCustomizedUserAgent() {
        synchronized (sLock) {
            String customized = sCustomizedUserAgent;
            if (customized == null) {
                String initial = System.getProperty("http.agent");
                if (TextUtils.isEmpty(initial)) {
                    return null;
                }
                Pattern pattern = Pattern.compile("\\(.+?\\)");
                Matcher matcher = pattern.matcher(initial);
                if (matcher.find()) {
                    sCustomizedUserAgent = getCustomizedUserAgentHeader() + " " + matcher.group();
                } else {
                    sCustomizedUserAgent = getCustomizedUserAgentHeader() + " " + initial;
                }
                return sCustomizedUserAgent;
            } else {
                return customized;
            }
        }
    }

    private String getCustomizedUserAgentHeader() {
        return mAppContext.getPackageName() + "/" + getVersionNameOfClientApp();
    }

    /**
     * Falls back to "0.0.0" when the package manager cannot find this package.
     */
    private String getVersionNameOfClientApp() {
        try {
            return mAppContext.getPackageManager()
                    .getPackageInfo(mAppContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // something wrong.
            return DEFAULT_APP_VERSION;
        }
    }

    /**
     *  Generate a REST API proxying class based on the input interface class.
     */
    public <T extends MetaApi> T api(Class<T> api) {
        // The proxy implements only the given interface, and every call on it goes through
        // MetaClientHandler to execute.
        InvocationHandler handler =
                new MetaClientHandler(api, this);
        return (T) Proxy.newProxyInstance(
                Resource.class.getClassLoader(), new Class[] {api}, handler);
    }

    /**
     *  Generate a REST API proxying class based on the input interface class.
     */
    public <T extends MetaKdsApi> T kdsApi(Class<T> api) {
        InvocationHandler handler =
                new MetaKdsClientHandler(api, this);
        return (T) Proxy.newProxyInstance(
                Resource.class.getClassLoader(), new Class[] {api}, handler);
    }

    /**
     *  Execute KDS REST API.
     */
    public Object kdsExecute(Method method, Object[] args, RecursiveStatus status)
            throws DradaTecClientException, DradaTecClientHttpException {
        // Unlike execute, this builds no user id header, has no retries, sends Label values as a
        // JSON body, and asks for JSON with an Accept header.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> queryParams = new HashMap<String, String>();
        // Insertion order follows parameter order, so fields are added to the JSON object in
        // declaration order.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String body = null;

        // replace a trailing "{format}" of the path with "json".
        String path = method.getDeclaringClass().getAnnotation(Consumes.class).value() + "/" +
                method.getAnnotation(Consumes.class).value()
                        .replaceFirst("\\{format\\}$", "json");

        headers.put(CONTENT_TYPE_HTTPHEAD_KEY, CONTENT_TYPE_HTTPHEAD_VALUE);

        // handling each parameter.
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0, counter = 0; i < annotations.length; i++) {
            if (args[counter] == null) {
                counter++;
                continue;
            }
            for (Annotation annotation : annotations[i]) {
                Class<?> type = annotation.annotationType();
                if (type == Query.class) {
                    String key = ((Query) annotation).value();
                    String value = args[counter++].toString();
                    // only in path
                    try {
                        path = path.replaceFirst("\\{" + key + "\\}",
                                URLEncoder.encode(value, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        throw new DradaTecClientException(e);
                    }

                } else if (annotation.annotationType() == Header.class) {
                    String key = ((Header) annotation).value();
                    String value = args[counter++].toString();
                    queryParams.put(key, value);

                } else if (annotation.annotationType() == Label.class) {
                    String key = ((Label) annotation).value();
                    String value = args[counter++].toString();
                    fields.put(key, value);

                } else if (annotation.annotationType() == Identifier2.class) {
                    String key = ((Identifier2) annotation).value();
                    // An Accept argument is consumed but ignored, so the fixed application/json
                    // value set above stays.
                    if (key.equals("Accept")) {
                        counter++;
                        // Do Nothing.

                    } else {
                        String value = args[counter++].toString();
                        headers.put(key, value);
                    }
                }
            }
        }

        // create URL to call.
        String urlStr = mKdsBaseUrl + path;
        if (!queryParams.isEmpty()) {
            boolean isFirst = true;
            for (Map.Entry<String, String> param : queryParams.entrySet()) {
                if (isFirst) {
                    isFirst = false;
                    urlStr += "?";
                } else {
                    urlStr += "&";
                }
                String key, value;
                try {
                    key = param.getKey();
                    value = URLEncoder.encode(param.getValue(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    throw new DradaTecClientException(e);
                }
                urlStr += key + "=" + value;
            }
        }

        DradaTecHttpResponse httpResponse = null;
        // body
        try {
            // Each Label value goes in as a string. For example, key "a" with 1 gives {"a":"1"};
            // if building fails, body stays null.
            if (!fields.isEmpty()) {
                JSONObject content = new JSONObject();
                for (Map.Entry<String, String> param : fields.entrySet()) {
                    String key = param.getKey();
                    String value = param.getValue();
                    content.put(param.getKey(), param.getValue());
                }
                body = content.toString();
            }
        } catch (JSONException e) {
            // Do Nothing.
        }
        addIndispensableHeaders(headers, null);
        if (method.getAnnotation(Get.class) != null) {
            httpResponse = mHttpClient.get(urlStr, headers);
        } else if (method.getAnnotation(Post.class) != null) {
            httpResponse = mHttpClient.post(urlStr, headers, body);
        } else if (method.getAnnotation(Put.class) != null) {
            httpResponse = mHttpClient.put(urlStr, headers, body);
        } else if (method.getAnnotation(Delete.class) != null) {
            httpResponse = mHttpClient.delete(urlStr, headers, body);
        } else {
            throw new DradaTecClientException("not support HTTP Methods");
        }

        if (httpResponse == null) {
            throw new DradaTecClientException("no HTTP response from" + urlStr);
        }

        InputStream inputStream = httpResponse.getInputStream();
        // On any status other than 200, the body is not parsed; the stream is closed, and the HTTP
        // exception carries a null error code.
        if (httpResponse.getStatusCode() != 200) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new DradaTecClientException(e);
                }
            }
            throw new DradaTecClientHttpException(httpResponse.getStatusCode(), null, urlStr);
        }

        if (inputStream == null) {
            throw new DradaTecClientException("response body is null");
        }

        Object decoded = null;
        Class<?> returnType = method.getReturnType();
        if (returnType == InputStream.class) {
            return inputStream;
        } else {
            decoded = JSON.decode(inputStream, returnType);
            // A ValidationInfo result also gets trustedTime from the response's header date, which
            // the HTTP client records.
            if (decoded instanceof ValidationInfo) {
                ((ValidationInfo) decoded).trustedTime = httpResponse.getHeaderFieldDate();
            }
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            throw new DradaTecClientException(e);
        }
        return decoded;
    }

}
