/*
 * Fetches the current text URL record with no request arguments and delivers it as UrlData. After
 * the base invoke receives the reply, onSuccess reads the first object of the result array and
 * maps its url, title, type and favicon keys onto the builder. Any parse error is reported as
 * failure code 6 instead.
 */
package com.draratro.scalar.webapi.client.api.browser.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.browser.unique.UrlData;
import com.draratro.scalar.webapi.client.api.browser.unique.UrlData$Builder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTextUrl extends AbstractBrowserApi {
    public GetTextUrl(ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "getTextUrl";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return false;
    }

    public int invoke(GetTextUrl$GetTextUrlListener listener) {
        return super.invoke(listener);
    }

    @Override
    protected void onSuccess(JSONObject json, BaseListener listener) {
        GetTextUrl$GetTextUrlListener browserlistener = (GetTextUrl$GetTextUrlListener) listener;
        try {
            // result[0] must be an object such as {url, title, type, favicon}; type becomes
            // faviconType and favicon becomes faviconData.
            JSONObject info = json.getJSONArray("result").getJSONObject(0);
            UrlData response = new UrlData$Builder().setUrl(info.getString("url")).setTitle(info.getString("title")).setFaviconType(info.getString("type")).setFaviconData(info.getString("favicon")).build();
            // The listener is called only after all four keys were read, so a record with a
            // missing key is never delivered.
            browserlistener.onCompleted(response);
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            onFailure(6, listener);
        }
    }
}
