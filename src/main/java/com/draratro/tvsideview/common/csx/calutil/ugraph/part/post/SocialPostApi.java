/*
 * postComment builds a form body and hands it to post. post reads the session on the caller's
 * thread and starts one new thread per request. send runs on that thread: it puts the target and
 * command in the query string, writes the form as the body and maps the HTTP status and the JSON
 * reply into a CUResult.
 */
package com.draratro.tvsideview.common.csx.calutil.ugraph.part.post;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.draratro.tvsideview.common.csx.calutil.CUResult;
import com.draratro.tvsideview.common.csx.calutil.callback.PostResultCallback;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.Command;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.Target;
import com.draratro.tvsideview.common.util.StreamUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.sideview.common.core.session.SessionManager;

/**
 * Posts to the vendor's social service (ugraph) for the signed-in user: a request names its
 * target and command, and carries the user's session. The service's base URL is the setting
 * (system property) {@link #UGRAPH_URL_SETTING}. The callback is told on a worker thread.
 */
public class SocialPostApi {
    private static final String TAG = SocialPostApi.class.getSimpleName();

    /** The setting that holds the social service's base URL. */
    public static final String UGRAPH_URL_SETTING = "csx.ugraph.url";

    /** The header that carries the signed-in user's session. */
    public static final String SESSION_HEADER = "X-CSX-Session";

    /**
     * Comments on a post. Without a signed-in session nothing is sent and the result is
     * CLIENT_NOT_READY.
     */
    public static void postComment(Context context, String postId, String comment, PostResultCallback callback) {
        // Uri.encode percent-encodes each value, so an & or = inside a comment cannot split the
        // form; for example "a&b" is sent as "a%26b".
        String form = "post_id=" + Uri.encode(postId) + "&comment=" + Uri.encode(comment);
        post(Target.COMMENT, Command.CREATE, form, callback);
    }

    private static void post(final Target target, final Command command, final String form, final PostResultCallback callback) {
        // The session is read before the thread starts, so the request uses the session that held
        // at call time.
        final String session = SessionManager.getInstance().getSession();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CUResult result;
                // Without a session no connection is opened, and the result carries code 0.
                if (session == null) {
                    result = new CUResult(CUResult.Type.CLIENT_NOT_READY, 0);
                } else {
                    result = send(target, command, form, session);
                }
                callback.onResult(result);
            }
        }, TAG).start();
    }

    private static CUResult send(Target target, Command command, String form, String session) {
        // With the property unset, the default base is used, and "/ugraph?" plus the target and
        // command pairs is appended to it.
        String url = System.getProperty(UGRAPH_URL_SETTING, "https://ugraph.csx.example") + "/ugraph?"
                + Target.KEY + "=" + target.value() + "&" + Command.KEY + "=" + command.value();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty(SESSION_HEADER, session);
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes(StandardCharsets.UTF_8));
                // Closing the output ends the body before getResponseCode sends the request and
                // waits for the reply.
                out.close();
                int status = connection.getResponseCode();
                // A 401 or 403 becomes REJECTED and keeps the status, so the caller can tell a
                // refused session from other failures.
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                    return new CUResult(CUResult.Type.REJECTED, status);
                }
                // Any other status except 200 becomes GENERAL_ERROR with that status, and this
                // includes other 2xx codes.
                if (status != HttpURLConnection.HTTP_OK) {
                    return new CUResult(CUResult.Type.GENERAL_ERROR, status);
                }
                InputStream in = connection.getInputStream();
                String body = StreamUtils.readStreamToString(in);
                in.close();
                // Success carries code 0. A body that is not a JSON object throws JSONException
                // and ends as ILLEGAL_RESPONSE.
                CUResult result = new CUResult(CUResult.Type.SUCCESS, 0);
                result.json = new JSONObject(body);
                return result;
            } finally {
                // Runs on every return and on every thrown exception, so the connection is
                // released in all of them.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Network failures give GENERAL_ERROR with code 0, which sets them apart from HTTP
            // errors that carry their status.
            Log.w(TAG, "post " + target.value() + ": " + e);
            return new CUResult(CUResult.Type.GENERAL_ERROR, 0);
        } catch (JSONException e) {
            return new CUResult(CUResult.Type.ILLEGAL_RESPONSE, 0);
        }
    }
}
