/*
 * Sends getSchemeList with no parameters and collects the "scheme" string of each object in the
 * nested result array, in order. A JSON error is logged and reported as failure code 6.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSchemeList extends AbstractAvContentApi {

    //
    // Constructors
    //
    public GetSchemeList(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    //
    // Implementation of AbstractApi
    //
    @Override
    protected String apiName() {
        return "getSchemeList";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return false;
    }

    @Override
    protected AuthLevel authLevel() {
        return AuthLevel.NONE;
    }

    //
    // Implementation of this class
    //
    public int invoke(final GetSchemeList$GetSchemeListListener listener) {
        return super.invoke(listener);
    }

    @Override
    protected void onSuccess(final JSONObject response, final BaseListener listener) {
        GetSchemeList$GetSchemeListListener schemeListener = (GetSchemeList$GetSchemeListListener) listener;
        // The list is filled inside the try and dropped on failure, so the listener never gets a
        // partial list.
        List<String> list = new ArrayList<String>();
        try {
            // Expects {"result":[[{"scheme":"a"},{"scheme":"b"}]]}, giving ["a","b"]; an empty
            // inner array gives an empty list.
            JSONArray arr = response.getJSONArray("result").getJSONArray(0);
            for (int i = 0; i < arr.length(); ++i) {
                // An entry that is not an object or lacks scheme throws and fails the whole call.
                list.add(arr.getJSONObject(i).getString("scheme"));
            }
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            // 6: response parse error
            onFailure(6, listener);
            return;
        }
        schemeListener.onCompleted(list);
    }
}
