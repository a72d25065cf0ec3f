/*
 * Answers Facebook Graph requests through a CSX proxy rather than over HTTP. Every request becomes
 * an "ExecuteBatch" call: the caller's "batch" parameter is passed on, and anything else becomes a
 * one-entry GET built from the URL path after graph.facebook.com. executeCsxFb wraps the
 * parameters in an input/mediator envelope of mediator type "ctvfacebook" and sends it with
 * CsxApi.request. Replies are reduced to Graph-style strings: one body for a single request, a
 * JSON array of body objects for a batch. getInstance returns a single lazily created instance,
 * and isSignedIn always reports false.
 */
package com.draratro.sel.espresso.io.sns.csxproxy;

import android.os.Bundle;

import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sns.ServiceApi;
import com.draratro.tvsideview.common.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsxFacebook extends CsxAdapter implements ServiceApi {
    private static final String TAG = CsxFacebook.class.getSimpleName();

    private static class LazyHolder {
        public static final CsxFacebook sINSTANCE = new CsxFacebook();
    }

    public static CsxFacebook getInstance() {
        return LazyHolder.sINSTANCE;
    }

    CsxFacebook() {
    }

    @Override
    protected void loadAPIsMaps() {
        mCsxAPIs.put("^(http|https)://graph.facebook.com/batch(.*)", "ExecuteBatch");
        mCsxAPIs.put("^(http|https)://graph.facebook.com/search(.*)", "SearchMethod");
        mCsxAPIs.put("^(http|https)://graph.facebook.com/(.*)/feed(.*)", "GetFeed");
        mCsxAPIs.put("^(http|https)://graph.facebook.com/(.*)/friends(.*)", "GetFriends");
        mCsxAPIs.put("^(http|https)://graph.facebook.com/(.*)/likes(.*)", "GetLikes");
        mCsxAPIs.put("^(http|https)://graph.facebook.com?ids=(.*)", "GetMultipleObjects");
        mCsxAPIs.put("^(http|https)://graph.facebook.com/([^/?]*)", "GetObject");
        mCsxAPIs.put("^(http|https)://graph.facebook.com/(.*)/posts(.*)", "GetPosts");
    }

    @Override
    public boolean isSignedIn() {
        // Always false; no sign-in state is tracked here.
        return false;
    }

    @Override
    public String request(String url) {
        // Defaults to GET with no extra parameters.
        return request(url, "GET", null);
    }

    @Override
    public String request(String url, String requestMethod) {
        return request(url, requestMethod, null);
    }

    @Override
    public String request(String url, String requestMethod, Bundle params) {

        // A "batch" key in the Bundle built from url and params selects the batch path; otherwise
        // the url combined with params is sent as one GET.
        Bundle bundle = Utils.getAllBundle(url, params);

        // Feasibility check
        if (bundle.containsKey("batch")) {
            String batch = bundle.getString("batch");
            return executeBatch(batch);
        }
        String fullUrl = Utils.getAllUrl(url, params);
        return executeSingle(fullUrl);
    }

    protected String executeBatch(String batch) {
        // Feasibility check
        batch = Utils.removeBracket(batch);
        // A null result from removeBracket makes the whole request return null without contacting
        // the proxy.
        if (batch == null) {
            return null;
        }

        JSONObject res = executeCsxFbBatch(batch);

        if (res == null) {
            return null;
        }

        // May be null when the reply has no "result" array.
        JSONArray jsonArray = res.optJSONArray("result");

        // A top-level body is placed first: body B with results [r1, r2] gives [{"body":B}, r1,
        // r2]; result entries that are not objects are skipped through the caught exception.
        if (res.has("body")) {
            JSONObject me2 = new JSONObject();
            try {
                me2.put("body", res.getString("body"));
            } catch (JSONException e) {}
            // the top-level body goes first, followed by the batch results
            JSONArray results = jsonArray;
            jsonArray = new JSONArray();
            jsonArray.put(me2);

            if (results != null) {
                for (int i = 0; i < results.length(); i++) {
                    try {
                        jsonArray.put(results.getJSONObject(i));
                    } catch (JSONException e) {}
                }
            }
        }

        // Null when the reply had neither a "result" array nor a top-level "body".
        if (jsonArray != null) {
            return jsonArray.toString();
        }

        return null;
    }

    protected String executeSingle(String url) {
        String suffix = "graph.facebook.com";
        // The part returned by Utils.getAfter has one leading slash removed so it fits the
        // relative_url form: "/me/feed" becomes "me/feed"; a null part returns null.
        url = Utils.getAfter(url, suffix);

        if (url == null)
            return null;

        if (url.startsWith("/"))
            url = url.substring(1);

        // A one-entry batch object with method GET, sent as the batch_query string.
        JSONObjectExt bulk = new JSONObjectExt();
        bulk.put("method", "GET");
        bulk.put("relative_url", url);

        JSONObject res = executeCsxFbBatch(bulk.toString());

        if (res == null) {
            return null;
        } else if (res.has("body")) {
            return res.optString("body");

        } else {
            JSONArray body = res.optJSONArray("result");
            if (body != null && body.length() > 0) {
                JSONObject body2 = body.optJSONObject(0);
                if (body2 != null) {
                    return body2.optString("body");
                }
            }
            return null;
        }
    }

    /**
     * The batch_query string is passed on unchanged under apiName "ExecuteBatch".
     */
    protected JSONObject executeCsxFbBatch(String batch_query) {
        Logger.debug(TAG, "executeCsxFbBatch : " + batch_query);
        JSONObjectExt params = new JSONObjectExt();
        params.put("apiName", "ExecuteBatch");
        params.put("batch_query", batch_query);
        return executeCsxFb(params);
    }

    protected JSONObject executeCsxFb(JSONObjectExt csxparam) {
        // Builds
        // {"input":{"type":"property","parameter":csxparam},"mediator":{"type":"ctvfacebook"}}
        // before sending it to the facebook proxy.
        JSONObjectExt cmd = new JSONObjectExt();
        cmd.put("type", "property");
        cmd.put("parameter", csxparam);
        JSONObjectExt mdt = new JSONObjectExt();
        mdt.put("type", "ctvfacebook");
        JSONObjectExt src = new JSONObjectExt();
        src.put("input", cmd);
        src.put("mediator", mdt);

        String k = src.toString();
        Logger.e(TAG, k + "");
        return CsxApi.request("com.draratro.csx.proxy.facebook", src);
    }
}
