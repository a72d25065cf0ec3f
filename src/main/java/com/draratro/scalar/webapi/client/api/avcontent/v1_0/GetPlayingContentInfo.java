/*
 * Sends getPlayingContentInfo with no request parameters and builds a ContentInfo from the first
 * object of the response's result array. uri, source and title are required; the other fields,
 * including playSpeed and the three bivl_ values, are copied only when present. JSON errors are
 * logged and reported as failure code 6 instead of reaching onCompleted.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.avcontent.unique.ContentInfo;
import com.draratro.scalar.webapi.client.api.avcontent.unique.ContentInfo$Builder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayingContentInfo extends AbstractAvContentApi {

    public GetPlayingContentInfo(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "getPlayingContentInfo";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        // False because invoke passes only the listener.
        return false;
    }

    public int invoke(final GetPlayingContentInfo$GetPlayingContentInfoListener listener) {
        return super.invoke(listener);
    }

    @Override
    protected void onSuccess(final JSONObject response, final BaseListener listener) {
        // The cast assumes the listener given to invoke was a GetPlayingContentInfoListener.
        GetPlayingContentInfo$GetPlayingContentInfoListener infoListener = (GetPlayingContentInfo$GetPlayingContentInfoListener) listener;
        ContentInfo contentInfo;
        try {
            contentInfo = createPlayingContentInfo(response);
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            // 6: response parse error
            onFailure(6, listener);
            // Returning keeps onCompleted from firing after the failure.
            return;
        }
        infoListener.onCompleted(contentInfo);
    }

    private ContentInfo createPlayingContentInfo(JSONObject json) throws JSONException {
        // Only result[0] is read, as in {"result":[{"uri":..,"source":..,"title":..}]}; an empty
        // result array throws.
        JSONObject obj = json.getJSONArray("result").getJSONObject(0);
        ContentInfo$Builder builder = new ContentInfo$Builder();
        builder.setUri(obj.getString("uri"));
        // source is required here, unlike GetContentInfo, so a response without it fails with code
        // 6.
        builder.setSource(obj.getString("source"));
        builder.setTitle(obj.getString("title"));
        // Each optional key is checked with has() first, so an absent key skips its setter instead
        // of throwing.
        if (obj.has("dispNum")) {
            builder.setDispNum(obj.getString("dispNum"));
        }
        if (obj.has("originalDispNum")) {
            builder.setOriginalDispNum(obj.getString("originalDispNum"));
        }
        if (obj.has("tripletStr")) {
            builder.setTripletStr(obj.getString("tripletStr"));
        }
        if (obj.has("programNum")) {
            builder.setProgramNum(obj.getInt("programNum"));
        }
        if (obj.has("programTitle")) {
            builder.setProgramTitle(obj.getString("programTitle"));
        }
        if (obj.has("startDateTime")) {
            builder.setStartDateTime(obj.getString("startDateTime"));
        }
        if (obj.has("durationSec")) {
            // durationSec, programNum and playSpeed are read with getInt, so a non-numeric value
            // throws.
            builder.setDurationSec(obj.getInt("durationSec"));
        }
        if (obj.has("playSpeed")) {
            builder.setPlaySpeed(obj.getInt("playSpeed"));
        }
        if (obj.has("bivl_serviceId")) {
            builder.setBivlServiceId(obj.getString("bivl_serviceId"));
        }
        if (obj.has("bivl_assetId")) {
            builder.setBivlAssetId(obj.getString("bivl_assetId"));
        }
        if (obj.has("bivl_provider")) {
            builder.setBivlProvider(obj.getString("bivl_provider"));
        }
        if (obj.has("mediaType")) {
            builder.setMediaType(obj.getString("mediaType"));
        }
        return builder.build();
    }
}
