/*
 * Exposes a device's system methods (interface, power, remote controller, system and Wake-on-LAN
 * data) as callback-based calls on top of OrbClient. Each public method rejects a null callback,
 * then builds a positional JSONArray of parameters and passes it to the inherited call with the
 * method name and CLIENT_VERSION. It also passes a CallbackProxy whose handleResult checks the
 * result array's length and decodes it with the static to* converters. Decoding failures and wrong
 * lengths are reported through handleStatus as ILLEGAL_RESPONSE. The shared DEF_* instances give
 * the fallback values for keys absent from a response.
 */
package com.draratro.mexi.orb.client.system.v1_0;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.system.v1_0.GetInterfaceInformationCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetPowerStatusCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetRemoteControllerInfoCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetSystemInformationCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetSystemSupportedFunctionCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetWolModeCallback;
import com.draratro.scalar.webapi.service.system.v1_0.SetPowerStatusCallback;
import com.draratro.scalar.webapi.service.system.v1_0.SetWolModeCallback;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.InterfaceInformation;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.Power;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.PowerStatus;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.RemoteControllerBasicInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.RemoteControllerCommand;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SystemInformation;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SystemSupportedFunction;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.WolMode;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * System API
 * This API can retrieve/change system properties. (e.g. power status)
 */
public class SystemClient extends OrbClient
        implements com.draratro.scalar.webapi.interfaces.client.tvsideview.system.v1_0.System {

    /**
     * Returned unchanged by getClientName.
     */
    private static final String CLIENT_NAME = "com.draratro.scalar.webapi.interfaces.client.tvsideview.system.System";
    /**
     * Passed as the version argument of every call in this class and also returned by
     * getClientVersion.
     */
    private static final String CLIENT_VERSION = "1.0";

    /**
     * Freshly constructed structs whose field values are passed as the fallback argument to the
     * JsonUtil getters. They are static and shared by every decode, so changing one of their
     * fields would change what every later response with that key missing decodes to.
     */
    private static final InterfaceInformation DEF_INTERFACEINFORMATION = new InterfaceInformation();
    private static final WolMode DEF_WOLMODE = new WolMode();
    private static final SystemSupportedFunction DEF_SYSTEMSUPPORTEDFUNCTION = new SystemSupportedFunction();
    private static final PowerStatus DEF_POWERSTATUS = new PowerStatus();
    private static final SystemInformation DEF_SYSTEMINFORMATION = new SystemInformation();
    private static final RemoteControllerBasicInfo DEF_REMOTECONTROLLERBASICINFO = new RemoteControllerBasicInfo();
    private static final RemoteControllerCommand DEF_REMOTECONTROLLERCOMMAND = new RemoteControllerCommand();

    /**
     * <p>コンストラクタ
     *
     * @param baseUrl            ベースURL
     * @param sharedInfo         共有情報
     * @param reqId              リクエストID
     * @param protocol           プロトコル
     */
    public SystemClient(
            URI baseUrl,
            OrbSharedInfo sharedInfo,
            int reqId, Protocol protocol) {
        // Hands all four arguments straight to OrbClient; this class keeps no per-instance state
        // of its own.
        super(baseUrl, sharedInfo, reqId, protocol);
    }

    /**
     * <p>コンストラクタ
     *
     * @param baseUrl            ベースURL
     * @param sharedInfo         共有情報
     * @param reqId              リクエストID
     */
    public SystemClient(
            URI baseUrl,
            OrbSharedInfo sharedInfo,
            int reqId) {
        // Same as the four-argument constructor, but leaves the protocol to the three-argument
        // OrbClient constructor.
        super(baseUrl, sharedInfo, reqId);
    }

    /**
     * {@inheritDoc}
     *
     * @return com.draratro.scalar.webapi.interfaces.client.tvsideview.system.System
     */
    @Override
    public final String getClientName() {
        return CLIENT_NAME;
    }

    /**
     * {@inheritDoc}
     *
     * @return 1.0
     */
    @Override
    public final String getClientVersion() {
        return CLIENT_VERSION;
    }

    /**
     * Returns null for a null object, otherwise a new struct with its five string fields read by
     * key. A key that is missing takes the value held by DEF_INTERFACEINFORMATION. Any
     * JsonArgumentException from JsonUtil propagates to the caller, which turns it into
     * ILLEGAL_RESPONSE.
     */
    static InterfaceInformation toInterfaceInformation(final JSONObject v)
            throws JsonArgumentException {
        final InterfaceInformation result;
        if (v == null) {
            result = null;
        } else {
            result = new InterfaceInformation();
            result.productCategory =  JsonUtil.getString(v, "productCategory", DEF_INTERFACEINFORMATION.productCategory);
            result.productName =  JsonUtil.getString(v, "productName", DEF_INTERFACEINFORMATION.productName);
            result.modelName =  JsonUtil.getString(v, "modelName", DEF_INTERFACEINFORMATION.modelName);
            result.serverName =  JsonUtil.getString(v, "serverName", DEF_INTERFACEINFORMATION.serverName);
            result.interfaceVersion =  JsonUtil.getString(v, "interfaceVersion", DEF_INTERFACEINFORMATION.interfaceVersion);
        }
        return result;
    }

    /**
     * Reads only the boolean "enabled"; null input yields null rather than a default WolMode.
     */
    static WolMode toWolMode(final JSONObject v)
            throws JsonArgumentException {
        final WolMode result;
        if (v == null) {
            result = null;
        } else {
            result = new WolMode();
            result.enabled =  JsonUtil.getBoolean(v, "enabled", DEF_WOLMODE.enabled);
        }
        return result;
    }

    /**
     * Private because it is only reached through toSystemSupportedFunctionArray, one element at a
     * time.
     */
    private static SystemSupportedFunction toSystemSupportedFunction(final JSONObject v)
            throws JsonArgumentException {
        final SystemSupportedFunction result;
        if (v == null) {
            result = null;
        } else {
            result = new SystemSupportedFunction();
            result.option =  JsonUtil.getString(v, "option", DEF_SYSTEMSUPPORTEDFUNCTION.option);
            result.value =  JsonUtil.getString(v, "value", DEF_SYSTEMSUPPORTEDFUNCTION.value);
        }
        return result;
    }

    /**
     * Keeps the JSON order and length: an array of three objects becomes a three-element array
     * with result[i] decoded from element i. An empty JSONArray gives a zero-length array, not
     * null. Only a null array gives null.
     */
    static SystemSupportedFunction[] toSystemSupportedFunctionArray(final JSONArray v)
            throws JsonArgumentException {
        final SystemSupportedFunction[] result;
        if (v == null) {
            result = null;
        } else {
            result = new SystemSupportedFunction[v.length()];
            for(int i = 0; i < v.length(); i++){
                // If JsonUtil.getObject yields null for an element, toSystemSupportedFunction
                // returns null and that slot stays null.
                result[i] = toSystemSupportedFunction(JsonUtil.getObject(v, i));
            }
        }
        return result;
    }

    /**
     * Power state is carried as the single string key "status", with DEF_POWERSTATUS.status as
     * fallback.
     */
    static PowerStatus toPowerStatus(final JSONObject v)
            throws JsonArgumentException {
        final PowerStatus result;
        if (v == null) {
            result = null;
        } else {
            result = new PowerStatus();
            result.status =  JsonUtil.getString(v, "status", DEF_POWERSTATUS.status);
        }
        return result;
    }

    /**
     * Ten independent string lookups; a response missing, say, "serial" still decodes, with serial
     * set to DEF_SYSTEMINFORMATION.serial.
     */
    static SystemInformation toSystemInformation(final JSONObject v)
            throws JsonArgumentException {
        final SystemInformation result;
        if (v == null) {
            result = null;
        } else {
            result = new SystemInformation();
            result.product =  JsonUtil.getString(v, "product", DEF_SYSTEMINFORMATION.product);
            result.region =  JsonUtil.getString(v, "region", DEF_SYSTEMINFORMATION.region);
            result.language =  JsonUtil.getString(v, "language", DEF_SYSTEMINFORMATION.language);
            result.model =  JsonUtil.getString(v, "model", DEF_SYSTEMINFORMATION.model);
            result.serial =  JsonUtil.getString(v, "serial", DEF_SYSTEMINFORMATION.serial);
            result.macAddr =  JsonUtil.getString(v, "macAddr", DEF_SYSTEMINFORMATION.macAddr);
            result.name =  JsonUtil.getString(v, "name", DEF_SYSTEMINFORMATION.name);
            result.generation =  JsonUtil.getString(v, "generation", DEF_SYSTEMINFORMATION.generation);
            result.area =  JsonUtil.getString(v, "area", DEF_SYSTEMINFORMATION.area);
            result.cid =  JsonUtil.getString(v, "cid", DEF_SYSTEMINFORMATION.cid);
        }
        return result;
    }

    /**
     * Mixes one boolean key ("bundled") and one string key ("type"), each with its own fallback
     * from DEF_REMOTECONTROLLERBASICINFO.
     */
    static RemoteControllerBasicInfo toRemoteControllerBasicInfo(final JSONObject v)
            throws JsonArgumentException {
        final RemoteControllerBasicInfo result;
        if (v == null) {
            result = null;
        } else {
            result = new RemoteControllerBasicInfo();
            result.bundled =  JsonUtil.getBoolean(v, "bundled", DEF_REMOTECONTROLLERBASICINFO.bundled);
            result.type =  JsonUtil.getString(v, "type", DEF_REMOTECONTROLLERBASICINFO.type);
        }
        return result;
    }

    /**
     * Private helper for toRemoteControllerCommandArray; reads the string pair "name" and "value".
     */
    private static RemoteControllerCommand toRemoteControllerCommand(final JSONObject v)
            throws JsonArgumentException {
        final RemoteControllerCommand result;
        if (v == null) {
            result = null;
        } else {
            result = new RemoteControllerCommand();
            result.name =  JsonUtil.getString(v, "name", DEF_REMOTECONTROLLERCOMMAND.name);
            result.value =  JsonUtil.getString(v, "value", DEF_REMOTECONTROLLERCOMMAND.value);
        }
        return result;
    }

    /**
     * Same shape as toSystemSupportedFunctionArray: null stays null, an empty array gives length
     * zero, and index i maps to index i.
     */
    static RemoteControllerCommand[] toRemoteControllerCommandArray(final JSONArray v)
            throws JsonArgumentException {
        final RemoteControllerCommand[] result;
        if (v == null) {
            result = null;
        } else {
            result = new RemoteControllerCommand[v.length()];
            for(int i = 0; i < v.length(); i++){
                result[i] = toRemoteControllerCommand(JsonUtil.getObject(v, i));
            }
        }
        return result;
    }

    /**
     * Writes only the "status" key. A null Power gives a null object, which setPowerStatus still
     * puts into its parameter array.
     */
    private static JSONObject toJsObject(final Power v) {
        final JSONObject result;
        if (v == null) {
            result = null;
        } else {
            result = new JSONObject();
            JsonUtil.put(result, "status", v.status);
        }
        return result;
    }

    /**
     * Inverse of toWolMode for the single "enabled" key; null input gives null.
     */
    private static JSONObject toJsObject(final WolMode v) {
        final JSONObject result;
        if (v == null) {
            result = null;
        } else {
            result = new JSONObject();
            JsonUtil.put(result, "enabled", v.enabled);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInterfaceInformation(
            final GetInterfaceInformationCallback clientCb) {
        // With no callback there is nowhere to deliver a result, so the request is never sent and
        // ILLEGAL_ARGUMENT is returned directly.
        if (clientCb == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }
        // Takes no parameters, so an empty JSONArray is sent; the proxy's handleResult receives
        // the result array.
        final Status status = this.call("getInterfaceInformation",
                new JSONArray(), CLIENT_VERSION, clientCb, new CallbackProxy(clientCb) {
                    @Override
                    public void handleResult(final JSONArray v) {
                        // Exactly one element is accepted. For example [ {...} ] is decoded, while
                        // [] or [ {...}, {...} ] ends in ILLEGAL_RESPONSE and returnCb is never
                        // called.
                        if (v == null || v.length() != 1) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        try {
                            // Element 0 is read as an object and decoded; missing keys fall back
                            // to DEF_INTERFACEINFORMATION.
                            clientCb.returnCb(toInterfaceInformation(JsonUtil.getObject(
                                    v, 0)));
                        } catch (final JsonArgumentException e) {
                            // A decode failure is reported through the same callback instead of
                            // escaping the proxy.
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    e.getMessage());
                        }
                    }
                });
        // This int is the Status of the call itself; decoded data reaches the caller only through
        // clientCb.
        return status.toInt();
        
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getPowerStatus(
            final GetPowerStatusCallback clientCb) {
        // Same null-callback guard as the other methods: no request is made.
        if (clientCb == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }
        final Status status = this.call("getPowerStatus",
                new JSONArray(), CLIENT_VERSION, clientCb, new CallbackProxy(clientCb) {
                    @Override
                    public void handleResult(final JSONArray v) {
                        // The result must be a one-element array holding the PowerStatus object.
                        if (v == null || v.length() != 1) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        try {
                            // Only the "status" key is read from element 0.
                            clientCb.returnCb(toPowerStatus(JsonUtil.getObject(
                                    v, 0)));
                        } catch (final JsonArgumentException e) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    e.getMessage());
                        }
                    }
                });
        return status.toInt();
        
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getRemoteControllerInfo(
            final GetRemoteControllerInfoCallback clientCb) {
        if (clientCb == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }
        // Sends no parameters; unlike the other getters, the result carries two values.
        final Status status = this.call("getRemoteControllerInfo",
                new JSONArray(), CLIENT_VERSION, clientCb, new CallbackProxy(clientCb) {
                    @Override
                    public void handleResult(final JSONArray v) {
                        // Exactly two elements are required. For example [
                        // {"bundled":true,"type":"t"}, [ {"name":"n","value":"v"} ] ] yields a
                        // basic-info object and a one-element command array. Length 1 or 3 gives
                        // ILLEGAL_RESPONSE.
                        if (v == null || v.length() != 2) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        try {
                            // Index 0 must be an object and index 1 an array; both are decoded
                            // before returnCb, so a failure in either means the callback gets only
                            // handleStatus.
                            clientCb.returnCb(
                                toRemoteControllerBasicInfo(JsonUtil.getObject(
                                    v, 0)),
                                toRemoteControllerCommandArray(JsonUtil.getArray(
                                    v, 1)));
                        } catch (final JsonArgumentException e) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    e.getMessage());
                        }
                    }
                });
        return status.toInt();
        
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getSystemInformation(
            final GetSystemInformationCallback clientCb) {
        if (clientCb == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }
        final Status status = this.call("getSystemInformation",
                new JSONArray(), CLIENT_VERSION, clientCb, new CallbackProxy(clientCb) {
                    @Override
                    public void handleResult(final JSONArray v) {
                        // One-element result holding the SystemInformation object.
                        if (v == null || v.length() != 1) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        try {
                            // Each of the ten keys in element 0 falls back independently when
                            // absent.
                            clientCb.returnCb(toSystemInformation(JsonUtil.getObject(
                                    v, 0)));
                        } catch (final JsonArgumentException e) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    e.getMessage());
                        }
                    }
                });
        return status.toInt();
        
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getSystemSupportedFunction(
            final GetSystemSupportedFunctionCallback clientCb) {
        if (clientCb == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }
        final Status status = this.call("getSystemSupportedFunction",
                new JSONArray(), CLIENT_VERSION, clientCb, new CallbackProxy(clientCb) {
                    @Override
                    public void handleResult(final JSONArray v) {
                        // The single element here is itself an array, so length 1 means one list,
                        // however many entries it holds.
                        if (v == null || v.length() != 1) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        try {
                            // Element 0 is read with getArray, not getObject; an empty inner list
                            // gives a zero-length array to the callback.
                            clientCb.returnCb(
                                toSystemSupportedFunctionArray(JsonUtil.getArray(
                                    v, 0)));
                        } catch (final JsonArgumentException e) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    e.getMessage());
                        }
                    }
                });
        return status.toInt();
        
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getWolMode(
            final GetWolModeCallback clientCb) {
        if (clientCb == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }
        final Status status = this.call("getWolMode",
                new JSONArray(), CLIENT_VERSION, clientCb, new CallbackProxy(clientCb) {
                    @Override
                    public void handleResult(final JSONArray v) {
                        // One-element result holding the WolMode object.
                        if (v == null || v.length() != 1) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        try {
                            // Only "enabled" is read; when it is missing, the value comes from
                            // DEF_WOLMODE.
                            clientCb.returnCb(toWolMode(JsonUtil.getObject(
                                    v, 0)));
                        } catch (final JsonArgumentException e) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    e.getMessage());
                        }
                    }
                });
        return status.toInt();
        
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int setPowerStatus(final Power status, final SetPowerStatusCallback clientCb) {
        // The callback is checked before the Power argument is serialized, so a null callback
        // never builds parameters.
        if (clientCb == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }
        // Parameters are positional: the array holds exactly one element, the serialized Power.
        final JSONArray params = new JSONArray();
        JsonUtil.put(params, toJsObject(status));
        // Named st because the parameter status already holds the Power being sent.
        final Status st = this.call("setPowerStatus",
                params, CLIENT_VERSION, clientCb, new CallbackProxy(clientCb) {
                    @Override
                    public void handleResult(final JSONArray v) {
                        // A setter's success result is an empty array. Any element in it, or a
                        // null result, is treated as ILLEGAL_RESPONSE.
                        if (v == null || v.length() != 0) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        try {
                            // There is nothing to decode, so success is signalled by the
                            // argument-less returnCb.
                            clientCb.returnCb();
                        } catch (final JsonArgumentException e) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    e.getMessage());
                        }
                    }
                });
        return st.toInt();
        
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int setWolMode(final WolMode enabled, final SetWolModeCallback clientCb) {
        // Same guard as setPowerStatus; nothing is sent without a callback.
        if (clientCb == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }
        // A single positional parameter: the WolMode serialized with only its "enabled" key.
        final JSONArray params = new JSONArray();
        // The parameter named enabled is a whole WolMode object, not a boolean.
        JsonUtil.put(params, toJsObject(enabled));
        final Status st = this.call("setWolMode",
                params, CLIENT_VERSION, clientCb, new CallbackProxy(clientCb) {
                    @Override
                    public void handleResult(final JSONArray v) {
                        // Like setPowerStatus, success means an empty result array; anything else
                        // reports ILLEGAL_RESPONSE.
                        if (v == null || v.length() != 0) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        try {
                            clientCb.returnCb();
                        } catch (final JsonArgumentException e) {
                            clientCb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    e.getMessage());
                        }
                    }
                });
        // Returns the call's Status as an int; the outcome of the change itself is delivered only
        // through clientCb.
        return st.toInt();
        
    }
}
