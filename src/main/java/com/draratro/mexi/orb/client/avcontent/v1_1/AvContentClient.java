/*
 * Sends the version 1.1 getContentCount request through the inherited OrbClient.call. It
 * serializes a ContentCountSource into the params array and decodes the single reply element into
 * a ContentCount for the caller's callback. A null callback, a reply of the wrong length or an
 * element that cannot be read as an object is reported by status code instead.
 */
package com.draratro.mexi.orb.client.avcontent.v1_1;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.interfaces.client.tvsideview.avcontent.v1_1.AvContent;
import com.draratro.scalar.webapi.service.avcontent.v1_1.GetContentCountCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentCount;
import com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentCountSource;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvContentClient extends OrbClient implements AvContent {
    private static final String CLIENT_NAME = "com.draratro.scalar.webapi.interfaces.client.tvsideview.avcontent.AvContent";
    private static final String CLIENT_VERSION = "1.1";

    /**
     * Shared instance whose count field is passed to JsonUtil.getInt as the default when a reply
     * is decoded.
     */
    private static final ContentCount DEF_CONTENTCOUNT = new ContentCount();

	public AvContentClient(URI hostUri, OrbSharedInfo orbSharedInfo, int soTimeout, Protocol innerProtocol) {
        super(hostUri, orbSharedInfo, soTimeout, innerProtocol);
    }

    public AvContentClient(URI hostUri, OrbSharedInfo orbSharedInfo, int soTimeout) {
        super(hostUri, orbSharedInfo, soTimeout);
    }

    @Override
    public final String getClientName() {
        return CLIENT_NAME;
    }

    @Override
    public final String getClientVersion() {
        return CLIENT_VERSION;
    }

//-----------------------------------
//  Structure
//-----------------------------------
    static ContentCount toContentCount(JSONObject jsonObject) {
        // A null object gives a null ContentCount, and only the "count" key is read from a
        // non-null one.
        if (jsonObject == null) {
            return null;
        }

        ContentCount obj = new ContentCount();
        obj.count           = JsonUtil.getInt (  jsonObject, "count",            DEF_CONTENTCOUNT.count);
        return obj;
    }

    /**
     * Writes the "source", "type" and "target" fields as one JSON object, and maps a null struct
     * to null.
     */
    private static JSONObject toJsObject(ContentCountSource obj) {
        if (obj == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        JsonUtil.put( jsonObject, "source",         obj.source);
        JsonUtil.put( jsonObject, "type",           obj.type);
        JsonUtil.put( jsonObject, "target",         obj.target);
        return jsonObject;
    }

//-----------------------------------
//  Request
//-----------------------------------
    @Override
    public int getContentCount(ContentCountSource param, final GetContentCountCallback callback) {
        // Returns ILLEGAL_ARGUMENT before any request is built, because a reply would have no
        // receiver.
        if (callback == null)
            return Status.ILLEGAL_ARGUMENT.toInt();

        final GetContentCountCallback _callback = callback;

        JSONArray jsonParams = new JSONArray();
        // The converted param becomes the only element of the params array.
        JsonUtil.put( jsonParams, toJsObject(param));

		return call("getContentCount", jsonParams, CLIENT_VERSION, callback, new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray jsonResults) {
                // Exactly one result element is accepted, so a null, empty or longer array is
                // reported as ILLEGAL_RESPONSE with "Invalid length or null".
                if (jsonResults != null && jsonResults.length() == 1) {
                    try {
                        // If reading element 0 as an object throws JsonArgumentException, the
                        // caller gets ILLEGAL_RESPONSE with the exception message instead of a
                        // count.
                        _callback.returnCb(toContentCount(JsonUtil.getObject(jsonResults, 0)));
                    } catch (JsonArgumentException e) {
                        _callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                    }
                } else {
                    _callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }
        }).toInt();
	}
}
