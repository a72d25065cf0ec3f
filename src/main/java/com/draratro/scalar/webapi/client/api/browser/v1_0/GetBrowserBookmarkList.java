/*
 * Requests the browser bookmark list with no arguments and turns the reply into BookmarkInfo
 * objects. invoke forwards only the listener to the base invoke. When the reply arrives, onSuccess
 * reads result[0] as the bookmark array and builds one BookmarkInfo per entry. The listener gets
 * either the complete list or failure code 6, never a partial list.
 */
package com.draratro.scalar.webapi.client.api.browser.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.browser.unique.BookmarkInfo;
import com.draratro.scalar.webapi.client.api.browser.unique.BookmarkInfo$Builder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBrowserBookmarkList extends AbstractBrowserApi {
    public GetBrowserBookmarkList(ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "getBrowserBookmarkList";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        // Returns false because this call sends no request argument.
        return false;
    }

    public int invoke(GetBrowserBookmarkList$GetBrowserBookmarkListListener listener) {
        return super.invoke(listener);
    }

    @Override
    protected void onSuccess(JSONObject json, BaseListener listener) {
        GetBrowserBookmarkList$GetBrowserBookmarkListListener browserlistener = (GetBrowserBookmarkList$GetBrowserBookmarkListListener) listener;
        List<BookmarkInfo> response = new ArrayList<>();
        try {
            // Expects a nested array: result [[{title, url}, {title, url}]] yields two bookmarks,
            // and an empty inner array yields an empty list.
            JSONArray rlist = json.getJSONArray("result").getJSONArray(0);
            for (int i = 0; i < rlist.length(); i++) {
                JSONObject info = rlist.getJSONObject(i);
                // title and url are both required; getString throws if either is missing, which
                // abandons the whole list.
                response.add(new BookmarkInfo$Builder().setTitle(info.getString("title")).setUrl(info.getString("url")).build());
            }
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            // Failure here goes through the base onFailure with the listener rather than directly
            // on the listener.
            onFailure(6, listener);
            return;
        }
        browserlistener.onNotify(response);
    }
}
