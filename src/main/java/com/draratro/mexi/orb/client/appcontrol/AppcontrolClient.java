/*
 * Wraps methods of a remote appcontrol service as asynchronous calls made through the `call`
 * helper inherited from `OrbClient`. Each operation has a short overload that passes
 * `Integer.MIN_VALUE` as the timeout, and a full form. The full form rejects a null callback,
 * packs its arguments into a positional `JSONArray`, and hands the service method name and API
 * version "1.0" or "1.1" to `call` along with a `CallbackProxy`. The proxy's `handleResult` checks
 * that the result array has the length the operation expects, otherwise reports
 * `Status.ILLEGAL_RESPONSE` through `handleStatus`, and on success converts the values with shared
 * static converters before passing them to `returnCb`.
 */
package com.draratro.mexi.orb.client.appcontrol;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Status;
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
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EncTextForm;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.TextForm;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.TextFormEncKey;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;

public class AppcontrolClient extends OrbClient {
    /**
     * Result converters live in static fields so every call reuses one instance; these three have
     * package access, unlike the argument converters below, so other classes in this package can
     * use them too.
     */
    static final Application.Converter APPLICATION_CONV_1_0 = new Application.Converter();
    static final ApplicationStatusList.Converter APPLICATIONSTATUSLIST_CONV_1_0 = new ApplicationStatusList.Converter();
    static final TextForm.Converter TEXTFORM_CONV_1_1 = new TextForm.Converter();

    /**
     * Argument converters, used only here to turn request objects into JSON before they are sent.
     */
    private static final AppDetail.Converter APPDETAIL_CONV_1_0 = new AppDetail.Converter();
    private static final CsxUserAccount.Converter CSXUSERACCOUNT_CONV_1_0 = new CsxUserAccount.Converter();
    private static final EncTextForm.Converter ENCTEXTFORM_CONV_1_1 = new EncTextForm.Converter();
    private static final TextFormEncKey.Converter TEXTFORMENCKEY_CONV_1_1 = new TextFormEncKey.Converter();

    public AppcontrolClient(URI baseUri) {
        super(baseUri);
    }

    public AppcontrolClient(URI baseUri, SessionContext sessionContext) {
        super(baseUri, sessionContext);
    }


    public Status getApplicationList(GetApplicationListCallback callback) {
        // Delegates with `Integer.MIN_VALUE` as the timeout; the value is passed on to `call`
        // unchanged, as in every short overload in this class.
        return getApplicationList(callback, Integer.MIN_VALUE);
    }

    public Status getApplicationList(GetApplicationListCallback callback, int timeOut) {

        // The callback receives both error statuses and results, so it is checked first; a null
        // callback throws `IllegalArgumentException` at once and no request is made.
        if(callback == null)
            throw new IllegalArgumentException("required parameter is not set.");

        // This method takes no arguments, yet an empty params array is still passed to `call`.
        JSONArray params = new JSONArray();

        return call("getApplicationList", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray results) {
                // A valid response holds exactly one element, the array of applications; for
                // example [[{...},{...}]] passes, while [] or a two-element response is reported
                // as `ILLEGAL_RESPONSE` and `returnCb` is never reached.
                if(results == null || results.length() != 1) {
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // Each element of the inner array becomes one `Application`; the list may come
                // back null, which the next line handles.
                List<Application> result = APPLICATION_CONV_1_0.fromJsonArray(JsonUtil.getArray(results, 0));
                
                // A null list is forwarded as null rather than as an empty array, so callbacks
                // must handle both null and zero-length results.
                callback.returnCb((result == null) ? null : result.toArray(new Application[result.size()]));
            }
        }, timeOut);
    }

    public Status getApplicationStatusList(GetApplicationStatusListCallback callback) {
        return getApplicationStatusList(callback, Integer.MIN_VALUE);
    }

    public Status getApplicationStatusList(GetApplicationStatusListCallback callback, int timeOut) {

        if(callback == null)
            throw new IllegalArgumentException("required parameter is not set.");

        JSONArray params = new JSONArray();

        return call("getApplicationStatusList", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray results) {
                if(results == null || results.length() != 1) {
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // Same conversion as the application list, using the status-list converter on the
                // single inner array.
                List<ApplicationStatusList> result = APPLICATIONSTATUSLIST_CONV_1_0.fromJsonArray(JsonUtil.getArray(results, 0));

                callback.returnCb((result == null) ? null : result.toArray(new ApplicationStatusList[result.size()]));
            }
        }, timeOut);
    }

    public Status getTextForm(GetTextFormCallback callback) {
        return getTextForm(callback, Integer.MIN_VALUE);
    }

    public Status getTextForm(GetTextFormCallback callback, int timeOut) {

        if(callback == null)
            throw new IllegalArgumentException("required parameter is not set.");

        JSONArray params = new JSONArray();

        // The 1.0 form of getTextForm sends no key and expects a plain string back, unlike the 1.1
        // overload, which has the same method name.
        return call("getTextForm", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray results) {
                if(results == null || results.length() != 1) {
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // The single result element is read as a string and passed on as is.
                String result = JsonUtil.getString(results, 0);

                callback.returnCb(result);
            }
        }, timeOut);
    }

    public Status setActiveApp(AppDetail AppDetail, SetActiveAppCallback callback) {
        return setActiveApp(AppDetail, callback, Integer.MIN_VALUE);
    }

    public Status setActiveApp(AppDetail AppDetail, SetActiveAppCallback callback, int timeOut) {

        if(callback == null)
            throw new IllegalArgumentException("required parameter is not set.");

        JSONArray params = new JSONArray();
        // `AppDetail` becomes the sole positional argument after conversion to JSON; it is not
        // checked for null here.
        JsonUtil.put(params, APPDETAIL_CONV_1_0.toJson(AppDetail));

        return call("setActiveApp", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray results) {
                // This setter returns no values, so only an empty result array counts as success;
                // any element at all is treated as an illegal response.
                if(results == null || results.length() != 0) {
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                callback.returnCb();
            }
        }, timeOut);
    }

    public Status setCsxUserAccount(CsxUserAccount CsxUserAccount, SetCsxUserAccountCallback callback) {
        return setCsxUserAccount(CsxUserAccount, callback, Integer.MIN_VALUE);
    }

    public Status setCsxUserAccount(CsxUserAccount CsxUserAccount, SetCsxUserAccountCallback callback, int timeOut) {

        if(callback == null)
            throw new IllegalArgumentException("required parameter is not set.");

        JSONArray params = new JSONArray();
        // The account object is converted by its own converter and sent as the single positional
        // argument.
        JsonUtil.put(params, CSXUSERACCOUNT_CONV_1_0.toJson(CsxUserAccount));

        return call("setCsxUserAccount", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray results) {
                // As with `setActiveApp`, success is signalled only by an empty result array.
                if(results == null || results.length() != 0) {
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                callback.returnCb();
            }
        }, timeOut);
    }

    public Status setTextForm(String textForm, SetTextFormCallback callback) {
        return setTextForm(textForm, callback, Integer.MIN_VALUE);
    }

    public Status setTextForm(String textForm, SetTextFormCallback callback, int timeOut) {

        if(callback == null)
            throw new IllegalArgumentException("required parameter is not set.");

        JSONArray params = new JSONArray();
        // The 1.0 `setTextForm` sends the raw string with no converter; the 1.1 overload sends an
        // `EncTextForm` object instead.
        JsonUtil.put(params, textForm);

        return call("setTextForm", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray results) {
                // Unlike the other setters, this one expects exactly one result element.
                if(results == null || results.length() != 1) {
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // The single result is read as an int and handed to `returnCb`.
                int strSize = JsonUtil.getInt(results, 0);

                callback.returnCb(strSize);
            }
        }, timeOut);
    }

     //methods  added in 1.1

    public Status getTextForm(TextFormEncKey keyParam, com.draratro.scalar.webapi.service.appcontrol.v1_1.GetTextFormCallback callback) {
        // Overload resolution picks this version through the v1_1 callback type and the
        // `TextFormEncKey` parameter, since the 1.0 `getTextForm` takes only a callback.
        return getTextForm(keyParam, callback, Integer.MIN_VALUE);
    }

    public Status getTextForm(TextFormEncKey keyParam, com.draratro.scalar.webapi.service.appcontrol.v1_1.GetTextFormCallback callback, int timeOut) {

        if(callback == null)
            throw new IllegalArgumentException("required parameter is not set.");

        JSONArray params = new JSONArray();
        // The key object is converted to JSON and becomes the only request argument.
        JsonUtil.put(params, TEXTFORMENCKEY_CONV_1_1.toJson(keyParam));

        // Version "1.1" selects the newer signature of the same remote method name; the result
        // shape differs from the 1.0 call.
        return call("getTextForm", params, "1.1", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray results) {
                if(results == null || results.length() != 1) {
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // The single result is read as one JSON object and converted to a single
                // `TextForm`, not to an array.
                TextForm tf = TEXTFORM_CONV_1_1.fromJson(JsonUtil.getObject(results, 0));

                callback.returnCb(tf);
            }
        }, timeOut);
    }

    public Status setTextForm(EncTextForm textform, com.draratro.scalar.webapi.service.appcontrol.v1_1.SetTextFormCallback callback) {
        return setTextForm(textform, callback, Integer.MIN_VALUE);
    }

    public Status setTextForm(EncTextForm textform, com.draratro.scalar.webapi.service.appcontrol.v1_1.SetTextFormCallback callback, int timeOut) {

        if(callback == null)
            throw new IllegalArgumentException("required parameter is not set.");

        JSONArray params = new JSONArray();
        // The `EncTextForm` is converted to JSON and sent as the only argument.
        JsonUtil.put(params, ENCTEXTFORM_CONV_1_1.toJson(textform));

        // Same method name as the 1.0 setter, but under version "1.1".
        return call("setTextForm", params, "1.1", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray results) {
                // The 1.1 setter returns nothing, so only an empty result array counts as success;
                // this differs from the 1.0 setter, which expects one int.
                if(results == null || results.length() != 0) {
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                callback.returnCb();
            }
        }, timeOut);
    }
}
