/*
 * Client stubs for a remote app-control service. Each public method rejects a null callback, packs
 * its arguments into a JSON array and passes it to the inherited call, with a method name and
 * CLIENT_VERSION. It returns the integer form of the Status that call gives back. Replies go to an
 * anonymous CallbackProxy, which checks the reply array's length, converts its content with the
 * static converters below, and either hands the result to the caller's callback or reports
 * ILLEGAL_RESPONSE to it.
 */
package com.draratro.mexi.orb.client.appcontrol.v1_0;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.interfaces.client.tvsideview.appcontrol.v1_0.AppControl;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.GetApplicationListCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.GetApplicationStatusListCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.GetTextFormCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.SetActiveAppCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.SetCsxUserAccountCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.SetTextFormCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct.AppDetail;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct.Application;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct.ApplicationStatusList;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct.CsxUserAccount;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Transport, endpoint and timeout handling come from OrbClient; this class only maps AppControl
 * operations to named remote methods and converts JSON to and from the struct types.
 */
public class AppControlClient extends OrbClient implements AppControl {
    private static final String CLIENT_NAME    = "com.draratro.scalar.webapi.interfaces.client.tvsideview.appcontrol.AppControl";
    /**
     * Returned by getClientVersion and also sent as the version argument of every call, so
     * changing it changes both.
     */
    private static final String CLIENT_VERSION = "1.0";

    /**
     * Default-constructed instances used only as the source of fallback values passed to
     * JsonUtil.getString; the code here never writes to them.
     */
    private static final Application            DEF_APPLICATION            = new Application();
    private static final ApplicationStatusList  DEF_APPLICATIONSTATUSLIST  = new ApplicationStatusList();

    /**
     * Uses the superclass's default protocol; the other constructor lets the caller choose one.
     */
    public AppControlClient(URI endpoint, OrbSharedInfo info, int timeoutMs) {
        super(endpoint, info, timeoutMs);
    }

    public AppControlClient(URI endpoint, OrbSharedInfo info, int timeoutMs, Protocol protocol) {
        super(endpoint, info, timeoutMs, protocol);
    }

    @Override
    public final String getClientName() {
        return CLIENT_NAME;
    }

    @Override
    public final String getClientVersion() {
        return CLIENT_VERSION;
    }

    /**
     * Returns null for null input; otherwise each of the four string fields is read by key, with
     * the matching field of DEF_APPLICATION as the fallback.
     */
    private static Application toApplication(JSONObject js) {
        if (js == null) {
            return null;
        }

        Application result = new Application();

        result.title = JsonUtil.getString(js, "title", DEF_APPLICATION.title);
        result.uri  = JsonUtil.getString(js, "uri",  DEF_APPLICATION.uri);
        result.icon = JsonUtil.getString(js, "icon", DEF_APPLICATION.icon);
        result.data = JsonUtil.getString(js, "data", DEF_APPLICATION.data);

        return result;
    }

    /**
     * The result has the same length as the input array, and element i is converted from entry i,
     * so if JsonUtil.getObject yields null for an entry, that slot is null.
     */
    static Application[] toApplicationArray(JSONArray js) {
        if (js == null) {
            return null;
        }

        Application[] result = new Application[js.length()];
        for (int i = 0; i < js.length(); i++) {
            result[i] = toApplication(JsonUtil.getObject(js, i));
        }

        return result;
    }

    /**
     * Same pattern as toApplication, for the name and status keys, with DEF_APPLICATIONSTATUSLIST
     * as the fallback.
     */
    private static ApplicationStatusList toApplicationStatusList(JSONObject js) {
        if (js == null) {
            return null;
        }

        ApplicationStatusList result = new ApplicationStatusList();

        result.name  = JsonUtil.getString(js, "name",  DEF_APPLICATIONSTATUSLIST.name);
        result.status  = JsonUtil.getString(js, "status",  DEF_APPLICATIONSTATUSLIST.status);

        return result;
    }

    /**
     * Keeps index order and length, e.g. a three-entry array yields three elements; null input
     * gives null.
     */
    static ApplicationStatusList[] toApplicationStatusListArray(JSONArray js) {
        if (js == null) {
            return null;
        }

        ApplicationStatusList[] result = new ApplicationStatusList[js.length()];
        for (int i = 0; i < js.length(); i++) {
            result[i] = toApplicationStatusList(JsonUtil.getObject(js, i));
        }

        return result;
    }

    /**
     * Builds the request object for setCsxUserAccount with keys userID, accessToken, userName and
     * encKey; a null account gives null.
     */
    private static JSONObject toJsObject(CsxUserAccount userAccount) {
        if (userAccount == null) {
            return null;
        }

        JSONObject result = new JSONObject();

        JsonUtil.put(result, "userID", userAccount.userID);
        JsonUtil.put(result, "accessToken", userAccount.accessToken);
        JsonUtil.put(result, "userName", userAccount.userName);
        JsonUtil.put(result, "encKey", userAccount.encKey);

        return result;
    }

    /**
     * Builds the request object for setActiveApp with the uri and data keys only; a null detail
     * gives null.
     */
    private static JSONObject toJsObject(AppDetail appDetail) {
        if (appDetail == null) {
            return null;
        }

        JSONObject result = new JSONObject();

        JsonUtil.put(result, "uri", appDetail.uri);
        JsonUtil.put(result, "data", appDetail.data);

        return result;
    }

    @Override
    public int getApplicationList(final GetApplicationListCallback callback) {
        // A null callback is refused before anything is sent, because every outcome is reported
        // through it.
        if (callback == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        // An empty array means the remote method takes no arguments.
        JSONArray params = new JSONArray();
        return call("getApplicationList", params, CLIENT_VERSION, callback,
                new CallbackProxy(callback) {
                    @Override
                    public void handleResult(JSONArray param) {
                        // A valid reply holds exactly one element, the application array, e.g.
                        // [[{...},{...}]] yields Application[2]; an empty or longer reply is
                        // reported as ILLEGAL_RESPONSE and returnCb is not called.
                        if (param == null || param.length() != 1) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    "Invalid length or null");
                            return;
                        }

                        // A conversion failure, such as element 0 not being an array, reaches the
                        // callback as ILLEGAL_RESPONSE with the exception message instead of
                        // propagating out of handleResult.
                        try {
                            callback.returnCb(toApplicationArray(JsonUtil.getArray(param, 0)));
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }).toInt();
    }

    @Override
    public int getApplicationStatusList(final GetApplicationStatusListCallback callback) {
        if (callback == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        JSONArray params = new JSONArray();
        return call("getApplicationStatusList", params, CLIENT_VERSION, callback,
                new CallbackProxy(callback) {
                    @Override
                    public void handleResult(JSONArray param) {
                        // The reply must hold exactly one element, the status array; any other
                        // length is a malformed response.
                        if (param == null || param.length() != 1) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    "Invalid length or null");
                            return;
                        }

                        try {
                            // Each entry becomes one ApplicationStatusList in order; a bad element
                            // type becomes ILLEGAL_RESPONSE through the catch below.
                            callback.returnCb(toApplicationStatusListArray(JsonUtil.getArray(param, 0)));
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }).toInt();
    }

    @Override
    public int getTextForm(final GetTextFormCallback callback) {
        if (callback == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        JSONArray params = new JSONArray();
        return call("getTextForm", params, CLIENT_VERSION, callback,
                new CallbackProxy(callback) {
                    @Override
                    public void handleResult(JSONArray param) {
                        // The reply must be a single element holding the text, e.g. ["abc"] passes
                        // "abc" to returnCb.
                        if (param == null || param.length() != 1) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    "Invalid length or null");
                            return;
                        }

                        try {
                            callback.returnCb(JsonUtil.getString(param, 0));
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }).toInt();
    }

    @Override
    public int setActiveApp(AppDetail data, final SetActiveAppCallback callback) {
        if (callback == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        JSONArray params = new JSONArray();
        // The AppDetail is sent as one object argument; a null detail still adds one entry,
        // produced from toJsObject's null result.
        JsonUtil.put(params, AppControlClient.toJsObject(data));
        return call("setActiveApp", params, CLIENT_VERSION, callback,
                new CallbackProxy(callback) {
                    @Override
                    public void handleResult(JSONArray param) {
                        // Success carries no values, so any non-empty reply array is treated as
                        // malformed.
                        if (param == null || param.length() != 0) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    "Invalid length or null");
                            return;
                        }

                        try {
                            callback.returnCb();
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }).toInt();
    }

    @Override
    public int setCsxUserAccount(CsxUserAccount data, final SetCsxUserAccountCallback callback) {
        if (callback == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        JSONArray params = new JSONArray();
        // All four account fields are copied into the request as given, with no checks on them
        // here.
        JsonUtil.put(params, AppControlClient.toJsObject(data));
        return call("setCsxUserAccount", params, CLIENT_VERSION, callback,
                new CallbackProxy(callback) {
                    @Override
                    public void handleResult(JSONArray param) {
                        // As with setActiveApp, only an empty reply array counts as success.
                        if (param == null || param.length() != 0) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    "Invalid length or null");
                            return;
                        }

                        try {
                            callback.returnCb();
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }).toInt();
    }

    @Override
    public int setTextForm(String data, final SetTextFormCallback callback) {
        if (callback == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        JSONArray params = new JSONArray();
        // The text is sent as the single positional argument.
        JsonUtil.put(params, data);
        return call("setTextForm", params, CLIENT_VERSION, callback,
                new CallbackProxy(callback) {
                    @Override
                    public void handleResult(JSONArray param) {
                        // The reply must hold one integer, e.g. [0] calls returnCb(0); any other
                        // length is ILLEGAL_RESPONSE.
                        if (param == null || param.length() != 1) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    "Invalid length or null");
                            return;
                        }

                        try {
                            // If element 0 cannot be read as an int, JsonArgumentException is
                            // turned into ILLEGAL_RESPONSE below.
                            callback.returnCb(JsonUtil.getInt(param, 0));
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }).toInt();
    }
}
