package com.draratro.mexi.orb.client.system;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.GeneralSettings;
import com.draratro.mexi.webapi.GeneralSettingsTarget;
import com.draratro.mexi.webapi.GetGeneralSettingsCallback;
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
import java.util.List;

import org.json.JSONArray;

/**
 * A client for the System service.
 **/
public class SystemClient extends OrbClient
{
    /**
     * Converters are created once and shared by every instance and every call. A suffix names the
     * API version of the structs they handle and matches the version string passed to call. The
     * converters without a suffix handle the types from the unversioned webapi package.
     */
    static final GeneralSettings.Converter GENERALSETTINGS_CONV = new GeneralSettings.Converter();

    /**
     * This converter is private because it only encodes request parameters inside this class.
     */
    private static final GeneralSettingsTarget.Converter GENERALSETTINGSTARGET_CONV = new GeneralSettingsTarget.Converter();

    static final InterfaceInformation.Converter INTERFACEINFORMATION_CONV_1_0 = new InterfaceInformation.Converter();

    /**
     * This converter is private because it is only used to encode the setPowerStatus request.
     */
    private static final Power.Converter POWER_CONV_1_0 = new Power.Converter();

    static final PowerStatus.Converter POWERSTATUS_CONV_1_0 = new PowerStatus.Converter();

    static final RemoteControllerBasicInfo.Converter REMOTECONTROLLERBASICINFO_CONV_1_0 = new RemoteControllerBasicInfo.Converter();

    static final RemoteControllerCommand.Converter REMOTECONTROLLERCOMMAND_CONV_1_0 = new RemoteControllerCommand.Converter();

    static final SystemInformation.Converter SYSTEMINFORMATION_CONV_1_0 = new SystemInformation.Converter();

    static final SystemSupportedFunction.Converter SYSTEMSUPPORTEDFUNCTION_CONV_1_0 = new SystemSupportedFunction.Converter();

    static final WolMode.Converter WOLMODE_CONV_1_0 = new WolMode.Converter();

    /**
     * The 1.1 SystemInformation shares its simple name with the 1.0 struct, so it is written fully
     * qualified here. It is used only by the "1.1" getSystemInformation.
     */
    static final com.draratro.scalar.webapi.service.system.v1_1.common.struct.SystemInformation.Converter SYSTEMINFORMATION_CONV_1_1 =
            new com.draratro.scalar.webapi.service.system.v1_1.common.struct.SystemInformation.Converter();

    /**
     * Constructor.
     * 
     * @param apiUri Endpoint URI
     */
    public SystemClient(URI apiUri)
    {
        super(apiUri);
    }

    /**
     * Constructor.
     * 
     * @param apiUri Endpoint URI
     * @param sessionContext Session context
     */
    public SystemClient(URI apiUri, SessionContext sessionContext)
    {
        super(apiUri, sessionContext);
    }

    /**
     * Calls method.
     * <p>
     * Returns the interface information of the device.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @return A status object.
     */
    public Status getInterfaceInformation(final GetInterfaceInformationCallback callback)
    {
        // The short overload passes Integer.MIN_VALUE in place of a timeout. Every short overload
        // in this class does the same, and how that value is treated is left to call.
        return this.getInterfaceInformation(callback, Integer.MIN_VALUE);
    }

    /**
     * Calls method.
     * <p>
     * Returns the interface information of the device.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @param callbackTimeout The timeout value to wait for a callback.
     * @return A status object.
     */
    public Status getInterfaceInformation(final GetInterfaceInformationCallback callback, int callbackTimeout)
    {
        // Only the callback is required. A null one is rejected with an exception before any
        // request is built, so nothing is sent.
        if(null == callback)
        {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        // The remote method takes no parameters, so the request carries an empty params array.
        JSONArray jlist = new JSONArray();
        final GetInterfaceInformationCallback orbCallback = callback;

        // The method name together with the version "1.0" selects the remote method. The proxy
        // turns the raw result array into a typed callback.
        return call("getInterfaceInformation", jlist, "1.0", //$NON-NLS-1$
                new CallbackProxy(callback)
                {
					@Override
                    public void handleResult(JSONArray result)
                    {
                        // A valid reply is exactly one element, the interface information object.
                        // A null result or any other length goes to handleStatus with
                        // ILLEGAL_RESPONSE instead of returnCb. Each result therefore reaches the
                        // callback through one of the two, never both.
                        if(null != result && result.length() == 1)
                        {
                            InterfaceInformation ret = INTERFACEINFORMATION_CONV_1_0.fromJson(JsonUtil.getObject(result, 0));

                             orbCallback.returnCb(ret);
                        }
                        else
                        {
                            orbCallback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null"); //$NON-NLS-1$
                        }
                    }
                }, callbackTimeout);
    }

    /**
     * Calls method.
     * <p>
     * Gets the power status of the device.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @return A status object.
     */
    public Status getPowerStatus(final GetPowerStatusCallback callback)
    {
        // This uses the same Integer.MIN_VALUE default as the other short overloads.
        return this.getPowerStatus(callback, Integer.MIN_VALUE);
    }

    /**
     * Calls method.
     * <p>
     * Gets the power status of the device.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @param callbackTimeout The timeout value to wait for a callback.
     * @return A status object.
     */
    public Status getPowerStatus(final GetPowerStatusCallback callback, int callbackTimeout)
    {
        if(null == callback)
        {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jlist = new JSONArray();
        final GetPowerStatusCallback orbCallback = callback;

        return call("getPowerStatus", jlist, "1.0", //$NON-NLS-1$
                new CallbackProxy(callback)
                {
					@Override
                    public void handleResult(JSONArray result)
                    {
                        // Exactly one element is expected, the power status object; anything else
                        // is reported as ILLEGAL_RESPONSE.
                        if(null != result && result.length() == 1)
                        {
                            PowerStatus ret = POWERSTATUS_CONV_1_0.fromJson(JsonUtil.getObject(result, 0));

                             orbCallback.returnCb(ret);
                        }
                        else
                        {
                            orbCallback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null"); //$NON-NLS-1$
                        }
                    }
                }, callbackTimeout);
    }

    /**
     * Calls method.
     * <p>
     * Gets the remote controller information.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @return A status object.
     */
    public Status getRemoteControllerInfo(final GetRemoteControllerInfoCallback callback)
    {
        return this.getRemoteControllerInfo(callback, Integer.MIN_VALUE);
    }

    /**
     * Calls method.
     * <p>
     * Gets the remote controller information.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @param callbackTimeout The timeout value to wait for a callback.
     * @return A status object.
     */
    public Status getRemoteControllerInfo(final GetRemoteControllerInfoCallback callback, int callbackTimeout)
    {
        if(null == callback)
        {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jlist = new JSONArray();
        final GetRemoteControllerInfoCallback orbCallback = callback;

        return call("getRemoteControllerInfo", jlist, "1.0", //$NON-NLS-1$
                new CallbackProxy(callback)
                {
					@Override
                    public void handleResult(JSONArray result)
                    {
                        // This reply must have exactly two elements in fixed order: index 0 is the
                        // basic info object and index 1 is the array of commands. A null reply, or
                        // one of any other length, is rejected with ILLEGAL_RESPONSE, just as an
                        // empty one is.
                        if(null != result && result.length() == 2)
                        {
                            List<RemoteControllerCommand> list;
                            RemoteControllerCommand[] array;

                            list = REMOTECONTROLLERCOMMAND_CONV_1_0.fromJsonArray(JsonUtil.getArray(result, 1));
                            // A null list from the converter reaches the callback as a null array,
                            // not an empty one, so receivers must handle both. Otherwise a list of
                            // n items becomes an array of length n; for example, three commands
                            // give an array of length 3.
                            array = null == list ? null : list.toArray(new RemoteControllerCommand[list.size()]);

                             // The basic info at index 0 is converted only here, after the command
                             // array is built. Both reach returnCb in the same order as the reply.
                             orbCallback.returnCb(REMOTECONTROLLERBASICINFO_CONV_1_0.fromJson(JsonUtil.getObject(result, 0)), array);
                        }
                        else
                        {
                            orbCallback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null"); //$NON-NLS-1$
                        }
                    }
                }, callbackTimeout);
    }

    /**
     * Calls method.
     * <p>
     * Gets the remote device settings.
     * 
     * @param params request parameters
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @return A status object.
     */
    public Status getRemoteDeviceSettings(GeneralSettingsTarget params, final GetGeneralSettingsCallback callback)
    {
        // params is passed through unchanged with the default Integer.MIN_VALUE timeout.
        return this.getRemoteDeviceSettings(params, callback, Integer.MIN_VALUE);
    }

    /**
     * Calls method.
     * <p>
     * Gets the remote device settings.
     * 
     * @param params request parameters
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @param callbackTimeout The timeout value to wait for a callback.
     * @return A status object.
     */
    public Status getRemoteDeviceSettings(GeneralSettingsTarget params, final GetGeneralSettingsCallback callback, int callbackTimeout)
    {
        if(null == callback)
        {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jlist = new JSONArray();
        // Only the callback is checked; params goes to the converter as it is. Its JSON becomes
        // the single element of the request array.
        JsonUtil.put(jlist, GENERALSETTINGSTARGET_CONV.toJson(params));
        final GetGeneralSettingsCallback orbCallback = callback;

        return call("getRemoteDeviceSettings", jlist, "1.0", //$NON-NLS-1$
                new CallbackProxy(callback)
                {
					@Override
                    public void handleResult(JSONArray result)
                    {
                        // The settings come back as one element that is itself an array, so index
                        // 0 is read with getArray, not getObject.
                        if(null != result && result.length() == 1)
                        {
                            List<GeneralSettings> list;
                            GeneralSettings[] array;

                            list = SystemClient.GENERALSETTINGS_CONV.fromJsonArray(JsonUtil.getArray(result, 0));
                            // As with the remote controller commands, a null list is passed on as
                            // a null array.
                            array = null == list ? null : list.toArray(new GeneralSettings[list.size()]);

                             orbCallback.returnCb(array);
                        }
                        else
                        {
                            orbCallback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null"); //$NON-NLS-1$
                        }
                    }
                }, callbackTimeout);
    }

    /**
     * Calls method.
     * <p>
     * Returns the system information of the device.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @return A status object.
     */
    public Status getSystemInformation(final GetSystemInformationCallback callback)
    {
        return this.getSystemInformation(callback, Integer.MIN_VALUE);
    }

    /**
     * Calls method.
     * <p>
     * Returns the system information of the device.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @param callbackTimeout The timeout value to wait for a callback.
     * @return A status object.
     */
    public Status getSystemInformation(final GetSystemInformationCallback callback, int callbackTimeout)
    {
        if(null == callback)
        {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jlist = new JSONArray();
        final GetSystemInformationCallback orbCallback = callback;

        return call("getSystemInformation", jlist, "1.0", //$NON-NLS-1$
                new CallbackProxy(callback)
                {
					@Override
                    public void handleResult(JSONArray result)
                    {
                        // Exactly one element is expected, decoded as the 1.0 system information.
                        if(null != result && result.length() == 1)
                        {
                            SystemInformation ret = SYSTEMINFORMATION_CONV_1_0.fromJson(JsonUtil.getObject(result, 0));

                             orbCallback.returnCb(ret);
                        }
                        else
                        {
                            orbCallback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null"); //$NON-NLS-1$
                        }
                    }
                }, callbackTimeout);
    }

    /**
     * Calls method.
     * <p>
     * Returns the system supported function information of the device.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @return A status object.
     */
    public Status getSystemSupportedFunction(final GetSystemSupportedFunctionCallback callback)
    {
        return this.getSystemSupportedFunction(callback, Integer.MIN_VALUE);
    }

    /**
     * Calls method.
     * <p>
     * Returns the system supported function information of the device.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @param callbackTimeout The timeout value to wait for a callback.
     * @return A status object.
     */
    public Status getSystemSupportedFunction(final GetSystemSupportedFunctionCallback callback, int callbackTimeout)
    {
        if(null == callback)
        {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jlist = new JSONArray();
        final GetSystemSupportedFunctionCallback orbCallback = callback;

        return call("getSystemSupportedFunction", jlist, "1.0", //$NON-NLS-1$
                new CallbackProxy(callback)
                {
					@Override
                    public void handleResult(JSONArray result)
                    {
                        // One element is expected here too, and it holds the array of supported
                        // functions rather than a single object.
                        if(null != result && result.length() == 1)
                        {
                            List<SystemSupportedFunction> list;
                            SystemSupportedFunction[] array;

                            list = SYSTEMSUPPORTEDFUNCTION_CONV_1_0.fromJsonArray(JsonUtil.getArray(result, 0));
                            // A null list from the converter becomes a null array, not an empty
                            // one.
                            array = null == list ? null : list.toArray(new SystemSupportedFunction[list.size()]);

                             orbCallback.returnCb(array);
                        }
                        else
                        {
                            orbCallback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null"); //$NON-NLS-1$
                        }
                    }
                }, callbackTimeout);
    }

    /**
     * Calls method.
     * <p>
     * Returns wol mode status.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @return A status object.
     */
    public Status getWolMode(final GetWolModeCallback callback)
    {
        return this.getWolMode(callback, Integer.MIN_VALUE);
    }

    /**
     * Calls method.
     * <p>
     * Returns wol mode status.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @param callbackTimeout The timeout value to wait for a callback.
     * @return A status object.
     */
    public Status getWolMode(final GetWolModeCallback callback, int callbackTimeout)
    {
        if(null == callback)
        {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jlist = new JSONArray();
        final GetWolModeCallback orbCallback = callback;

        return call("getWolMode", jlist, "1.0", //$NON-NLS-1$
                new CallbackProxy(callback)
                {
					@Override
                    public void handleResult(JSONArray result)
                    {
                        // Exactly one element is expected, the WolMode object that the setter also
                        // sends.
                        if(null != result && result.length() == 1)
                        {
                            WolMode ret = WOLMODE_CONV_1_0.fromJson(JsonUtil.getObject(result, 0));

                             orbCallback.returnCb(ret);
                        }
                        else
                        {
                            orbCallback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null"); //$NON-NLS-1$
                        }
                    }
                }, callbackTimeout);
    }

    /**
     * Calls method.
     * <p>
     * Sets the power status of the device.
     * 
     * @param params request parameters
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @return A status object.
     */
    public Status setPowerStatus(Power params, final SetPowerStatusCallback callback)
    {
        // params is passed through unchanged with the default Integer.MIN_VALUE timeout.
        return this.setPowerStatus(params, callback, Integer.MIN_VALUE);
    }

    /**
     * Calls method.
     * <p>
     * Sets the power status of the device.
     * 
     * @param params request parameters
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @param callbackTimeout The timeout value to wait for a callback.
     * @return A status object.
     */
    public Status setPowerStatus(Power params, final SetPowerStatusCallback callback, int callbackTimeout)
    {
        if(null == callback)
        {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jlist = new JSONArray();
        // The Power struct becomes the sole request parameter, and it is not null-checked here.
        JsonUtil.put(jlist, POWER_CONV_1_0.toJson(params));
        final SetPowerStatusCallback orbCallback = callback;

        return call("setPowerStatus", jlist, "1.0", //$NON-NLS-1$
                new CallbackProxy(callback)
                {
					@Override
                    public void handleResult(JSONArray result)
                    {
                        // A set call succeeds only when the result array is empty, and returnCb
                        // then carries no value. Any payload, or a null result, is reported
                        // through handleStatus as ILLEGAL_RESPONSE instead.
                        if(null != result && result.length() == 0)
                        {
                             orbCallback.returnCb();
                        }
                        else
                        {
                            orbCallback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null"); //$NON-NLS-1$
                        }
                    }
                }, callbackTimeout);
    }

    /**
     * Calls method.
     * <p>
     * Sets wol operation mode.
     * 
     * @param params request parameters
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @return A status object.
     */
    public Status setWolMode(WolMode params, final SetWolModeCallback callback)
    {
        // params is passed through unchanged with the default Integer.MIN_VALUE timeout.
        return this.setWolMode(params, callback, Integer.MIN_VALUE);
    }

    /**
     * Calls method.
     * <p>
     * Sets wol operation mode.
     * 
     * @param params request parameters
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @param callbackTimeout The timeout value to wait for a callback.
     * @return A status object.
     */
    public Status setWolMode(WolMode params, final SetWolModeCallback callback, int callbackTimeout)
    {
        if(null == callback)
        {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jlist = new JSONArray();
        // The WolMode struct becomes the sole request parameter. The same converter also decodes
        // the getWolMode reply.
        JsonUtil.put(jlist, WOLMODE_CONV_1_0.toJson(params));
        final SetWolModeCallback orbCallback = callback;

        return call("setWolMode", jlist, "1.0", //$NON-NLS-1$
                new CallbackProxy(callback)
                {
					@Override
                    public void handleResult(JSONArray result)
                    {
                        // As with setPowerStatus, only an empty result array counts as success.
                        if(null != result && result.length() == 0)
                        {
                             orbCallback.returnCb();
                        }
                        else
                        {
                            orbCallback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null"); //$NON-NLS-1$
                        }
                    }
                }, callbackTimeout);
    }

    /**
     * Calls method.
     * <p>
     * Returns the system information of the device.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @return A status object.
     */
    public Status getSystemInformation(final com.draratro.scalar.webapi.service.system.v1_1.GetSystemInformationCallback callback)
    {
        // This overload is selected by the v1_1 callback type. It shares its name with the 1.0
        // method and differs only in the version requested and the struct returned.
        return this.getSystemInformation(callback, Integer.MIN_VALUE);
    }

    /**
     * Calls method.
     * <p>
     * Returns the system information of the device.
     * 
     * @param callback The result is returned asynchronously via this
     * <code>callback</code>.
     * @param callbackTimeout The timeout value to wait for a callback.
     * @return A status object.
     */
    public Status getSystemInformation(final com.draratro.scalar.webapi.service.system.v1_1.GetSystemInformationCallback callback, int callbackTimeout)
    {
        if(null == callback)
        {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jlist = new JSONArray();
        final com.draratro.scalar.webapi.service.system.v1_1.GetSystemInformationCallback orbCallback = callback;

        // This is the same remote method as the 1.0 getSystemInformation, requested at version
        // "1.1", so the reply is read with the 1.1 converter.
        return call("getSystemInformation", jlist, "1.1", //$NON-NLS-1$
                new CallbackProxy(callback)
                {
					@Override
                    public void handleResult(JSONArray result)
                    {
                        // The length rule is the same as for the 1.0 reply; only the struct type
                        // differs.
                        if(null != result && result.length() == 1)
                        {
                            com.draratro.scalar.webapi.service.system.v1_1.common.struct.SystemInformation ret = SYSTEMINFORMATION_CONV_1_1.fromJson(JsonUtil.getObject(result, 0));

                             orbCallback.returnCb(ret);
                        }
                        else
                        {
                            orbCallback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null"); //$NON-NLS-1$
                        }
                    }
                }, callbackTimeout);
    }

}
