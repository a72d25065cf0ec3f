/*
 * Issues the getContentList request. invoke turns GetContentList$Args into one JSON object, wraps
 * it as the only element of an array, and passes it with the listener to the base invoke,
 * returning its result. onSuccess reads the first element of result as the item array and turns
 * each item into a GetContentList$Content chosen by its uri prefix. It hands the list to the
 * listener, or reports failure code 6 when the expected structure is missing. The 30000 timeout
 * replaces the package default of 10000.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_2;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContentList extends AbstractAvContentApi {
    public GetContentList(ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() { return "getContentList"; }

    @Override
    protected boolean useFirstArgAsRequestParam() { return true; }

    @Override
    protected int timeout() { return 30000; }

    public int invoke(GetContentList$GetContentListener listener, GetContentList$Args args) {
        JSONObject inputParam = new JSONObject();
        try {
            inputParam.put("source", args.mSource);
            // Parameters equal to their defaults are left out. For example, count(50) sends only
            // source, while count(20) also adds "cnt":20.
            if (0 != args.stIdx) { inputParam.put("stIdx", args.stIdx); }
            if (50 != args.cnt) { inputParam.put("cnt", args.cnt); }
            if (GetContentList$Type.NOT_SPECIFIED != args.mType) {inputParam.put("type", args.mType.value); }
            if (GetContentList$Target.NOT_SPECIFIED != args.mTarget) { inputParam.put("target", args.mTarget.value); }
        } catch (JSONException e) {
            // A JSON failure here surfaces as an unchecked RuntimeException, so callers get no
            // checked exception from invoke.
            throw new RuntimeException();
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(inputParam);
        return super.invoke(listener, jsonArray);
    }

    @Override
    protected void onSuccess(JSONObject _result, BaseListener _listener) {
        try {
            // A missing result, an empty result, or a first element that is not an array throws
            // JSONException and ends in onFailure(6) instead of onCompleted.
            JSONArray result = _result.getJSONArray("result");
            JSONArray contents = result.getJSONArray(0);
            List<GetContentList$Content> decoded = new ArrayList<GetContentList$Content>();
            for (int i = 0; i < contents.length(); ++i) {
                JSONObject content = contents.getJSONObject(i);
                GetContentList$Content item = null;
                String uri = content.optString("uri");
                String title = content.optString("title");
                // A missing uri or title reads as an empty string and a missing index as 0.
                int index = content.optInt("index");
                // A uri starting with "fav:tv" is decoded as TV data too. A uri matching none of
                // the four prefixes, including an empty one, leaves item null, and the item is
                // dropped below.
                if (uri.startsWith("tv") || uri.startsWith("fav:tv")) {
                    item = new GetContentList$Content(uri, title, index,
                            new GetContentList$TVContent(content), null, null);
                }
                else if (uri.startsWith("usb")) {
                    item = new GetContentList$Content(uri, title, index,
                            null, new GetContentList$UsbContent(content), null);
                }
                else if (uri.startsWith("video")) {
                    item = new GetContentList$Content(uri, title, index,
                            null, null, new GetContentList$VideoContent(content));
                }
                if (null != item) { decoded.add(item); }
            }
            ((GetContentList$GetContentListener) _listener).onCompleted(decoded);
        } catch (JSONException e) {
            // Code 6 covers any JSONException in the loop, so one malformed item discards the
            // whole list.
            _listener.onFailure(6);
        }
    }

}
