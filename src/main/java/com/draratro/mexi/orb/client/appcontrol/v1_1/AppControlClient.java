/*
 * Sends the version 1.1 getTextForm and setTextForm requests through the inherited OrbClient.call,
 * turning the argument structs into JSON and the replies back into structs. Each request first
 * rejects a null callback. It then puts the converted parameter into a JSON params array as its
 * only element. It also passes a CallbackProxy whose handleResult checks the length of the reply
 * array. That proxy reports either the decoded result or ILLEGAL_RESPONSE to the caller's
 * callback. The int each request returns is the result of call converted with toInt.
 */
package com.draratro.mexi.orb.client.appcontrol.v1_1;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.interfaces.client.tvsideview.appcontrol.v1_1.AppControl;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.GetTextFormCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.SetTextFormCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EncTextForm;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.TextForm;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.TextFormEncKey;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppControlClient extends OrbClient implements AppControl {
    private static final String CLIENT_NAME = "com.draratro.scalar.webapi.interfaces.client.tvsideview.appcontrol.AppControl";
    private static final String CLIENT_VERSION = "1.1";

    /**
     * Shared instance whose text field is passed to JsonUtil.getString as the default when a reply
     * is decoded.
     */
    private static final TextForm DEF_TEXTFORM = new TextForm();

	public AppControlClient(URI hostUri, OrbSharedInfo orbSharedInfo, int soTimeout, Protocol innerProtocol) {
        super(hostUri, orbSharedInfo, soTimeout, innerProtocol);
    }

    public AppControlClient(URI hostUri, OrbSharedInfo orbSharedInfo, int soTimeout) {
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
    static TextForm toTextForm(JSONObject jsonObject) {
        // A null object gives a null TextForm rather than an exception, and only the "text" key is
        // read from a non-null one.
        if (jsonObject == null) {
            return null;
        }

        TextForm obj = new TextForm();
        obj.text            = JsonUtil.getString( jsonObject, "text",           DEF_TEXTFORM.text);
        return obj;
    }

    /**
     * Builds the single getTextForm parameter object, holding only "encKey", and maps a null
     * struct to null.
     */
    private static JSONObject toJsObject(TextFormEncKey obj) {
        if (obj == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        JsonUtil.put( jsonObject, "encKey",         obj.encKey);
        return jsonObject;
    }

    /**
     * Builds the setTextForm parameter object with both "encKey" and "text", and maps a null
     * struct to null.
     */
    private static JSONObject toJsObject(EncTextForm obj) {
        if (obj == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        JsonUtil.put( jsonObject, "encKey",         obj.encKey);
        JsonUtil.put( jsonObject, "text",           obj.text);
        return jsonObject;
    }

//-----------------------------------
//  Request
//-----------------------------------
    @Override
    public int getTextForm(TextFormEncKey param, final GetTextFormCallback callback) {
        // Without a callback no reply could be delivered, so ILLEGAL_ARGUMENT is returned and no
        // request is built.
        if (callback == null)
            return Status.ILLEGAL_ARGUMENT.toInt();

        final GetTextFormCallback _callback = callback;

        JSONArray jsonParams = new JSONArray();
        // The converted param is the first and only element of the params array.
        JsonUtil.put( jsonParams, toJsObject(param));

		// The remote method is chosen by the name "getTextForm" together with CLIENT_VERSION, and
		// the proxy below decodes whatever the reply holds.
		return call("getTextForm", jsonParams, CLIENT_VERSION, callback, new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray jsonResults) {
                // Exactly one result element is expected, so a null array, an empty one or one
                // with two elements is reported as ILLEGAL_RESPONSE with "Invalid length or null".
                if (jsonResults != null && jsonResults.length() == 1) {
                    try {
                        // If reading element 0 as an object throws JsonArgumentException, the
                        // caller gets ILLEGAL_RESPONSE carrying the exception message instead of a
                        // result.
                        _callback.returnCb(toTextForm(JsonUtil.getObject(jsonResults, 0)));
                    } catch (JsonArgumentException e) {
                        _callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                    }
                } else {
                    _callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }
        }).toInt();
	}

    @Override
    public int setTextForm(EncTextForm param, final SetTextFormCallback callback) {
        if (callback == null)
            return Status.ILLEGAL_ARGUMENT.toInt();

        final SetTextFormCallback _callback = callback;

        JSONArray jsonParams = new JSONArray();
        JsonUtil.put( jsonParams, toJsObject(param));

		return call("setTextForm", jsonParams, CLIENT_VERSION, callback, new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray jsonResults) {
                // setTextForm succeeds only with an empty result array; a single element, for
                // example, is reported as ILLEGAL_RESPONSE.
                if (jsonResults != null && jsonResults.length() == 0) {
                    try {
                        // Success carries no data, so returnCb takes no arguments.
                        _callback.returnCb();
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
