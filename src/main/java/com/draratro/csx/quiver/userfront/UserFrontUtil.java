/*
 * Turns a UserFrontClientRequest and client settings into an OkHttp Request, and turns a stored
 * JSON credential into an Authorization value. The config-based convertToHttpRequest takes the
 * base URL and API key from the config and builds a user-agent from it. The four-argument overload
 * then joins the URL with buildUrl, merges headers with createHeaders and attaches a body
 * according to the HTTP method. Bad input is logged as an error and thrown as
 * UserFrontIllegalArgumentException.
 */
package com.draratro.csx.quiver.userfront;

import com.draratro.csx.quiver.core.common.useragent.UserAgent;
import com.draratro.csx.quiver.core.common.util.StringUtil;
import com.draratro.csx.quiver.userfront.exception.UserFrontIllegalArgumentException;

import androidx.annotation.NonNull;

import okhttp3.Headers;
import okhttp3.Request;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities to convert a {@link UserFrontClientRequest} to a http request
 */
public class UserFrontUtil {

    public static final String TAG = UserFrontUtil.class.getSimpleName();

    public static final String HEADER_X_API_KEY = "X-API-Key";

    public static final String KEY_OAUTHINFO = "oauthinfo";

    public static final String KEY_TOKEN_TYPE = "token_type";

    public static final String KEY_ACCESS_TOKEN = "access_token";

    public static final String TOKEN_TYPE_BEARER = "Bearer";

    @NonNull
    public static String buildUrl(@NonNull UserFrontClientRequest userFrontClientRequest,
                                  @NonNull URL baseUrl) {
        // Join base URL and path with exactly one slash between them
        String result = baseUrl.toString().replaceFirst("/$", "") + "/"
                + userFrontClientRequest.getPath().replaceFirst("^/", "");
        String queryString = userFrontClientRequest.getQueryString();
        if (queryString != null) {
            result += "?" + queryString;
        }
        return result;
    }

    @NonNull
    public static Request convertToHttpRequest(@NonNull UserFrontClientRequest userFrontClientRequest,
                                         @NonNull UserFrontBasicClientConfig clientConfig) {
        // Builds the user-agent once from the config and delegates; exceptions from the overload
        // propagate unchanged.
        return convertToHttpRequest(userFrontClientRequest,
                                    clientConfig.getBaseUrl(),
                                    clientConfig.getApiKey(),
                                    createUserAgent(clientConfig));
    }

    /**
     * Starts from a copy of the request's own headers, or an empty set when it has none. Because
     * set() replaces every value with the same name, the User-Agent, X-API-Key and non-null
     * Authorization given here override any the request supplied. A null authorization leaves any
     * Authorization header the request already had.
     */
    public static Headers createHeaders(@NonNull UserFrontClientRequest userFrontClientRequest,
                                  @NonNull String apiKey,
                                  @NonNull String userAgent) {
        Headers.Builder builder;
        Headers headers = userFrontClientRequest.getHeaders();
        if (headers == null) {
            builder = new Headers.Builder();
        } else {
            builder = headers.newBuilder();
        }

        builder.set("User-Agent", userAgent);
        builder.set(HEADER_X_API_KEY, apiKey);

        if (userFrontClientRequest.getAuthorization() != null) {
            builder.set("Authorization", userFrontClientRequest.getAuthorization());
        }

        return builder.build();
    }

    @NonNull
    public static String createUserAgent(@NonNull UserFrontBasicClientConfig clientConfig) {
        // Combines the fixed product name, the library version string and the config's app id,
        // name and version.
        return new UserAgent.Builder("UserFront", UserFrontVersion.asString())
                .setAppId(clientConfig.getAppId())
                .setAppName(clientConfig.getAppName())
                .setAppVersion(clientConfig.getAppVersion())
                .build()
                .toString();
    }

    @NonNull
    public static String extractBearerAuthorization(@NonNull String credential) {

        if (StringUtil.isNullOrEmpty(credential)) {
            UserFrontLogger.getInstance().e(TAG, "credential is either null or empty.");
            throw new UserFrontIllegalArgumentException("credential cannot be null or empty.");
        }

        String imcompatibilityMessage = "%s in credential is not \"%s\".";
        try {
            // Non-JSON text or missing keys raise JSONException, which is caught below. The
            // token-type rejection is not a JSONException, so it leaves the try block as thrown.
            JSONObject oauthinfo = new JSONObject(credential).getJSONObject(KEY_OAUTHINFO);

            String tokenType = oauthinfo.getString(KEY_TOKEN_TYPE);
            if (!tokenType.equals(TOKEN_TYPE_BEARER)) {
                UserFrontLogger.getInstance().e(TAG, imcompatibilityMessage, "token_type", "Bearer");
                // Only the verbose log includes the actual token type; the error log above omits
                // it.
                UserFrontLogger.getInstance().v(TAG, "%s[%s] in credential is not \"%s\".", "token_type", tokenType, "Bearer");
                throw new UserFrontIllegalArgumentException("token_type in credential must be Bearer.");
            }

            String accessToken = oauthinfo.getString(KEY_ACCESS_TOKEN);
            return tokenType + " " + accessToken;

        } catch (JSONException e) {
            UserFrontLogger.getInstance().e(TAG, "credential is malformed.");
            UserFrontLogger.getInstance().v(TAG, "credential is malformed. Details: %s", e);
            throw new UserFrontIllegalArgumentException(
                    "credential is malformed. Check getCause() for details.", e);
        }
    }

    @NonNull
    public static Request convertToHttpRequest(@NonNull UserFrontClientRequest userFrontClientRequest,
                                         @NonNull URL baseUrl,
                                                   @NonNull String apiKey,
                                         @NonNull String userAgent) {
        Request.Builder httpRequestBuilder = new Request.Builder();

        String urlString = buildUrl(userFrontClientRequest, baseUrl);
        try {
            // OkHttp rejects malformed or non-HTTP(S) URLs with IllegalArgumentException, which is
            // rewrapped here with the original as its cause.
            httpRequestBuilder.url(urlString);
        } catch (IllegalArgumentException e) {
            UserFrontLogger.getInstance().e(TAG, "URL made from base URL and request is invalid.");
            UserFrontLogger.getInstance().d(TAG, "URL made from base URL and request is invalid. Details: %s", e);
            throw new UserFrontIllegalArgumentException(
                    "URL made from base URL and request is invalid. Check getCause() for details.", e);
        }

        Headers headers = createHeaders(userFrontClientRequest, apiKey, userAgent);
        httpRequestBuilder.headers(headers);

        switch (userFrontClientRequest.getHttpMethod()) {
            case GET:
                httpRequestBuilder.get();
                break;
            case PUT:
                httpRequestBuilder.put(userFrontClientRequest.getRequestBody());
                break;
            case POST:
                httpRequestBuilder.post(userFrontClientRequest.getRequestBody());
                break;
            case DELETE:
                if (userFrontClientRequest.getRequestBody() == null) {
                    httpRequestBuilder.delete();
                } else {
                    httpRequestBuilder.delete(userFrontClientRequest.getRequestBody());
                }
                break;
            // Covers any method value not listed above; it fails before a Request is built.
            default:
                UserFrontLogger.getInstance().e(TAG,"Http method[%s] in request is unsupported.", userFrontClientRequest.getHttpMethod());
                throw new UserFrontIllegalArgumentException("Unsupported http method. Check UserFrontClientRequest.Builder#setHttpMethod.");
        }

        return httpRequestBuilder.build();
    }

}
