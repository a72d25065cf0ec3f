/*
 * Queries the status of the external inputs with no request parameters and turns each entry of the
 * nested result array into an ExternalInputsStatus. Every entry must carry title, uri, connection,
 * label and icon. A missing or mistyped field is logged and fails the whole call with code 6.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.avcontent.unique.ExternalInputsStatus;
import com.draratro.scalar.webapi.client.api.avcontent.unique.ExternalInputsStatus$Builder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentExternalInputsStatus extends AbstractAvContentApi {

    //
    // Constructors
    //
    public GetCurrentExternalInputsStatus(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    //
    // Implementation of AbstractApi
    //
    @Override
    protected String apiName() {
        return "getCurrentExternalInputsStatus";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        // False because invoke sends no payload for this call.
        return false;
    }

    @Override
    protected AuthLevel authLevel() {
        return AuthLevel.NONE;
    }

    //
    // Implementation of this class
    //
    public int invoke(final GetCurrentExternalInputsStatus$GetExtInputStatusListener listener) {
        // Uses the listener-only form of the base invoke, matching the false returned by
        // useFirstArgAsRequestParam.
        return super.invoke(listener);
    }

    @Override
    protected void onSuccess(final JSONObject response, final BaseListener listener) {
        GetCurrentExternalInputsStatus$GetExtInputStatusListener statusListener = (GetCurrentExternalInputsStatus$GetExtInputStatusListener) listener;
        List<ExternalInputsStatus> statuses;
        try {
            statuses = createExternalInputsStatuses(response);
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            // 6: response parse error
            onFailure(6, listener);
            // Returning skips onCompleted so a parse failure is reported only once.
            return;
        }
        statusListener.onCompleted(statuses);
    }

    private List<ExternalInputsStatus> createExternalInputsStatuses(JSONObject json) throws JSONException {
        // Expects result[0] to be an array, so {"result":[[{...}]]} yields one status; an empty
        // inner array yields an empty list.
        JSONArray arr = json.getJSONArray("result").getJSONArray(0);
        List<ExternalInputsStatus> list = new ArrayList<ExternalInputsStatus>();
        for (int i = 0; i < arr.length(); ++i) {
            JSONObject obj = arr.getJSONObject(i);
            ExternalInputsStatus$Builder builder = new ExternalInputsStatus$Builder();
            // The setters return the builder, which allows the chain; the JSON key connection is
            // read as a boolean and stored through setConnected.
            builder
                .setTitle(obj.getString("title"))
                .setUri(obj.getString("uri"))
                .setConnected(obj.getBoolean("connection"))
                .setLabel(obj.getString("label"))
                .setIcon(obj.getString("icon"));
            list.add(builder.build());
        }
        return list;
    }
}
