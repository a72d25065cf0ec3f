/*
 * Fetches a range of content entries for a source and type, starting at stIdx and asking for cnt
 * items. Each entry of the response's nested result array is turned into a ContentInfo. The
 * request uses a longer timeout than the AvContent default. Each entry's required uri and title
 * fields are copied, along with any optional fields present. A JSON error in any entry fails the
 * whole call with code 6.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.api.avcontent.unique.ContentInfo;
import com.draratro.scalar.webapi.client.api.avcontent.unique.ContentInfo$Builder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContentList extends AbstractAvContentApi {
    //
    // Constants
    //
    private static final String[] REQ_KEYS = { "source", "stIdx", "cnt", "type" };

    //
    // Constructors
    //
    public GetContentList(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    //
    // Implementation of AbstractApi
    //
    @Override
    protected String apiName() {
        return "getContentList";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override
    protected int timeout() {
        // Three times the 10000 set in AbstractAvContentApi.
        return 30000;
    }

    //
    // Implementation of this class
    //
    public int invoke(final GetContentList$GetContentListListener listener, final String source, final String type, final int stIdx, final int cnt) {
        final JSONArray payload = new JSONArray();
        // The parameter order is (source, type, stIdx, cnt), but the values are listed in REQ_KEYS
        // order (source, stIdx, cnt, type); keep both arrays in step when changing either.
        Object[] keyValues = { source, stIdx, cnt, type };
        payload.put(JsonUtils.jsonize(REQ_KEYS, keyValues));
        return super.invoke(listener, payload);
    }

    private List<ContentInfo> createContentList(final JSONObject json) throws JSONException {
        // Here result[0] is itself an array of entries, so {"result":[[{...},{...}]]} gives two
        // ContentInfo items; an empty inner array gives an empty list.
        JSONArray arr = json.getJSONArray("result").getJSONArray(0);
        List<ContentInfo> contentList = new ArrayList<ContentInfo>();
        for (int i = 0; i < arr.length(); ++i) {
            // getJSONObject throws if an entry is not an object, which aborts the whole list.
            JSONObject obj = arr.getJSONObject(i);
            ContentInfo$Builder builder = new ContentInfo$Builder();
            // A missing uri or title in any one entry throws and discards the entries built so
            // far.
            builder.setUri(obj.getString("uri"));
            builder.setTitle(obj.getString("title"));
            // index, programNum, durationSec, fileSizeByte and directRemoteNum are read with
            // getInt and the two is* flags with getBoolean, so a value of the wrong type throws
            // like a missing required key.
            if (obj.has("index")) {
                builder.setIndex(obj.getInt("index"));
            }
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
            if (obj.has("programMediaType")) {
                builder.setProgramMediaType(obj.getString("programMediaType"));
            }
            if (obj.has("startDateTime")) {
                builder.setStartDateTime(obj.getString("startDateTime"));
            }
            if (obj.has("durationSec")) {
                builder.setDurationSec(obj.getInt("durationSec"));
            }
            if (obj.has("channelName")) {
                builder.setChannelName(obj.getString("channelName"));
            }
            if (obj.has("fileSizeByte")) {
                builder.setFileSizeByte(obj.getInt("fileSizeByte"));
            }
            if (obj.has("directRemoteNum")) {
                builder.setDirectRemoteNum(obj.getInt("directRemoteNum"));
            }
            if (obj.has("isProtected")) {
                builder.setProtected(obj.getBoolean("isProtected"));
            }
            if (obj.has("isAlreadyPlayed")) {
                builder.setAlreadyPlayed(obj.getBoolean("isAlreadyPlayed"));
            }
            contentList.add(builder.build());
        }
        return contentList;
    }

    @Override
    protected void onSuccess(final JSONObject response, final BaseListener listener) {
        GetContentList$GetContentListListener contentListListener = (GetContentList$GetContentListListener) listener;
        // Unlike the other APIs in this package, a failure here is not logged and goes straight to
        // the listener's onFailure rather than to this class's onFailure(int, BaseListener).
        try {
            List<ContentInfo> contentList = createContentList(response);
            // onCompleted is called inside the try, so it runs only when the whole list parsed.
            contentListListener.onCompleted(contentList);
        } catch (JSONException e) {
            // 6: response parse error
            contentListListener.onFailure(6);
        }
    }
}
