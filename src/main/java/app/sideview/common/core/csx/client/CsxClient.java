/*
 * Wraps each gateway endpoint as an HTTP request on a fresh thread: the public methods build the
 * URL or form body, call starts a named thread, request performs the exchange with
 * HttpURLConnection and parses the body as JSON, and the outcome is passed to the callback.
 * Network failures become NETWORK_ERROR, while unparsable bodies and non-200 statuses become
 * SERVER_ERROR. The base URL is read on every call, so changing the setting affects later
 * requests.
 */
package app.sideview.common.core.csx.client;

import android.net.Uri;
import android.util.Log;

import com.draratro.tvsideview.common.csx.quiver.UFError;
import com.draratro.tvsideview.common.util.StreamUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the vendor's sign-in gateway (CSX). Each call runs on its own thread and answers
 * its callback there. The gateway's base URL is the setting (system property)
 * {@link #SIGNIN_URL_SETTING}.
 */
public class CsxClient {
    private static final String TAG = "CsxClient";

    /** The setting that holds the sign-in gateway's base URL. */
    public static final String SIGNIN_URL_SETTING = "csx.signin.url";

    /**
     * Eager singleton; the client has no instance fields, so one instance serves every caller.
     */
    private static final CsxClient sInstance = new CsxClient();

    /** Answer of a gateway call. */
    public interface ResponseCallback {
        void onResponse(JSONObject json);

        void onError(UFError error);
    }

    public static CsxClient getInstance() {
        return sInstance;
    }

    /** Asks the URL of the provider's sign-in page; otp is optional. */
    public void requestSignInUrl(String provider, String otp, ResponseCallback callback) {
        Uri.Builder uri = Uri.parse(baseUrl() + "/signin/url").buildUpon().appendQueryParameter("provider", provider);
        // Without an otp the query carries only provider.
        if (otp != null) {
            uri.appendQueryParameter("otp", otp);
        }
        call("GET", uri.build().toString(), null, callback);
    }

    /** Registers the sign-in the page ended with (its sts). */
    public void register(String sts, ResponseCallback callback) {
        // The sts goes in a form body, percent-encoded so characters like & or = cannot split it
        // into extra fields.
        call("POST", baseUrl() + "/signin/register", "sts=" + Uri.encode(sts), callback);
    }

    public void checkRegistered(String csxId, ResponseCallback callback) {
        call("GET", baseUrl() + "/signin/registered?csx_id=" + Uri.encode(csxId), null, callback);
    }

    public void deleteUser(String csxId, ResponseCallback callback) {
        call("POST", baseUrl() + "/user/delete", "csx_id=" + Uri.encode(csxId), callback);
    }

    private static String baseUrl() {
        return System.getProperty(SIGNIN_URL_SETTING, "https://signin.csx.example");
    }

    /**
     * The callback runs on the new thread, not the caller's; callers that touch views must repost
     * to the UI thread.
     */
    private void call(final String method, final String url, final String form, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                try {
                    json = request(method, url, form);
                } catch (IOException e) {
                    Log.w(TAG, method + " " + url + ": " + e);
                    callback.onError(UFError.NETWORK_ERROR);
                    return;
                } catch (JSONException e) {
                    callback.onError(UFError.SERVER_ERROR);
                    return;
                }
                // A null result means the gateway answered with a status other than 200.
                if (json == null) {
                    callback.onError(UFError.SERVER_ERROR);
                    return;
                }
                callback.onResponse(json);
            }
        }, TAG).start();
    }

    /** The answer's JSON, or null when the gateway answered an error status. */
    private static JSONObject request(String method, String url, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Only the POST calls here pass a form; the GET calls keep their parameters in the URL
            // and send no body.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // Any status but 200, including other 2xx codes, is treated as a failure without
            // reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            String body = StreamUtils.readStreamToString(in);
            in.close();
            return new JSONObject(body);
        } finally {
            connection.disconnect();
        }
    }
}
