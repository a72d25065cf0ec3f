/*
 * Requests details for a single content URI and builds a ContentInfo from the first object of the
 * response's result array. The uri and title fields are required; the other fields are copied only
 * when present. Any JSON error while building is logged and reported as failure code 6.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.avcontent.unique.ContentInfo;
import com.draratro.scalar.webapi.client.api.avcontent.unique.ContentInfo$Builder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContentInfo extends AbstractAvContentApi {
    //
    // Constants
    //
    private static final String[] REQ_KEYS = { "uri" };

    //
    // Constructors
    //
    public GetContentInfo(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }


    //
    // Implementation of AbstractApi
    //
    @Override
    protected String apiName() {
        return "getContentInfo";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        // True because invoke always sends the URI payload.
        return true;
    }

    //
    // Implementation of this class
    //
    private static JSONArray generateArgument(final String uri) {
        // Same single-object payload shape as DeleteContent, keyed by "uri".
        final JSONArray payload = new JSONArray();
        Object[] keyValues = { uri };
        payload.put(JsonUtils.jsonize(REQ_KEYS, keyValues));
        return payload;
    }

    public int invoke(final GetContentInfo$GetContentInfoListener listener, final String uri) {
        return super.invoke(listener, generateArgument(uri));
    }

    @Override
    protected void onSuccess(final JSONObject response, final BaseListener listener) {
        // The cast is valid only when invoke received a GetContentInfoListener.
        GetContentInfo$GetContentInfoListener infoListener = (GetContentInfo$GetContentInfoListener) listener;
        ContentInfo contentInfo;
        try {
            contentInfo = createContentInfo(response);
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            // 6: response parse error
            onFailure(6, listener);
            // Stops here so the listener never sees both a failure and a completion.
            return;
        }
        infoListener.onCompleted(contentInfo);
    }

    private ContentInfo createContentInfo(JSONObject json) throws JSONException {
        // Only result[0] is read; any further elements in result are ignored.
        JSONObject obj = json.getJSONArray("result").getJSONObject(0);
        ContentInfo$Builder builder = new ContentInfo$Builder();
        // getString throws if uri or title is absent, so a response lacking either becomes failure
        // 6.
        builder.setUri(obj.getString("uri"));
        builder.setTitle(obj.getString("title"));
        // Optional fields go through has() checks, so an absent field skips its setter rather than
        // failing the whole parse.
        if (obj.has("dispNum")) {
            builder.setDispNum(obj.getString("dispNum"));
        }
        if (obj.has("tripletStr")) {
            builder.setTripletStr(obj.getString("tripletStr"));
        }
        if (obj.has("programTitle")) {
            builder.setProgramTitle(obj.getString("programTitle"));
        }
        if (obj.has("startDateTime")) {
            builder.setStartDateTime(obj.getString("startDateTime"));
        }
        if (obj.has("durationSec")) {
            // durationSec is read as an int, so a non-numeric value throws and fails the parse.
            builder.setDurationSec(obj.getInt("durationSec"));
        }
        if (obj.has("mediaType")) {
            builder.setMediaType(obj.getString("mediaType"));
        }
        return builder.build();
    }
}
