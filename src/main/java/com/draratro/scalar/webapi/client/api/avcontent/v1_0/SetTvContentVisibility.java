/*
 * Sends a setTvContentVisibility request for a batch of SetTvContentVisibility$Args entries and
 * reports completion to a SimpleListener. invoke converts each entry into a JSON object, collects
 * them in one array, and wraps that array as the sole argument before calling the inherited
 * invoke, which returns the request ID.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import android.text.TextUtils;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.SimpleListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetTvContentVisibility extends AbstractAvContentApi {

    /** constructor */
    public SetTvContentVisibility(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /* 親クラスをオーバーライド */

    @Override
    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    @Override
    protected String apiName() {
        return "setTvContentVisibility";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override
    protected void onSuccess(JSONObject result, BaseListener listener) {
        SimpleListener l = (SimpleListener) listener;
        l.onCompleted();
    }

    /* 公開メソッド */

    /**
     * Invoke setTvContentVisibility
     * @param listener The listener (required)
     * @return request ID
     */
    public int invoke(SimpleListener listener, List<SetTvContentVisibility$Args> argsList) {

        JSONArray arrayArgs = new JSONArray();
        try {
            // A null argsList throws NullPointerException, and an empty list sends [[]].
            for (SetTvContentVisibility$Args args : argsList) {
                JSONObject obj = new JSONObject();

                obj.put("uri", args.mUri);
                // TextUtils.isEmpty is true for both null and "", so either one leaves the key
                // out; only uri is always put.
                if (!TextUtils.isEmpty(args.mEpgVisibility)) {
                    obj.put("epgVisibility", args.mEpgVisibility);
                }
                if (!TextUtils.isEmpty(args.mChannelSurfingVisibility)) {
                    obj.put("channelSurfingVisibility", args.mChannelSurfingVisibility);
                }
                if (!TextUtils.isEmpty(args.mVisibility)) {
                    obj.put("visibility", args.mVisibility);
                }

                arrayArgs.put(obj);
            }
        } catch (JSONException e) {
            // A JSONException while building is surfaced as an unchecked exception.
            throw new RuntimeException();
        }

        // The entries are wrapped twice: the argument list holds one element, the array of entry
        // objects, e.g. [[{"uri":a},{"uri":b,"visibility":v}]].
        JSONArray array = new JSONArray();
        array.put(arrayArgs);
        return invoke(listener, array);
    }

}
