/*
 * Client for a remote device's JSON web API, built on OrbClient. Each remote call has a pair of
 * overloads: the short one passes Integer.MIN_VALUE as the timeout, and the long one rejects a
 * null listener, serializes any argument into a JSON parameter array, and hands the method name,
 * parameters, API version and a ResultHandler to sendRequest, returning its Status. When the reply
 * arrives, the handler checks that the result array has the exact length the method expects,
 * reports Status.ILLEGAL_RESPONSE through handleStatus if not, and otherwise deserializes the
 * elements and calls the listener's callback.
 */
package app.remoteapi;

import app.device.BundleInfo;
import app.device.DeviceInfo2;
import app.device.EnabledFlag;
import app.device.NameValue;
import app.device.OptionValue;
import app.device.ProductInfo;
import app.device.StatusFlag;
import app.device.StatusMessage;
import app.device.UriInfo;
import app.listeners.ActionListener;
import app.listeners.ErrorListener;
import app.listeners.ItemListener;
import app.listeners.ItemsListener;
import app.listeners.ProgressListener;
import app.listeners.ResultListener;
import app.listeners2.ResultsListener;

import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.ResultHandler;
import com.draratro.mexi.webapi.Status;

import java.net.URI;
import java.util.List;

import listener.ClientListener;
import app.remotedevice.RemoteSetting;
import app.remotedevice.RemoteSettingQuery;
import app.remotedevice.RemoteSettingsListener;

import org.json.JSONArray;

import json.JsonUtils;

public class DeviceApiClient extends OrbClient {

    public DeviceApiClient(URI uri) {
        super(uri);
    }

    public DeviceApiClient(URI uri, CookieAwareClient cookieAwareClient) {
        super(uri, cookieAwareClient);
    }

    public Status getInterfaceInformation(final ActionListener listener) {
        // Integer.MIN_VALUE is the timeout value that every short overload in this class passes on
        // to sendRequest unchanged.
        return getInterfaceInformation(listener, Integer.MIN_VALUE);
    }

    public Status getInterfaceInformation(final ActionListener listener, int timeout) {
        // The listener is the only argument checked; it is required because every reply, well
        // formed or not, is delivered through it.
        if (null == listener) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        // The method name and version string together select the remote procedure; the same name
        // at another version, as with getSystemInformation, is a different call.
        return sendRequest("getInterfaceInformation",
                params,
                "1.0",
                new ResultHandler(listener) {
                    @Override
                    public void onResult(JSONArray params) {
                        // Exactly one element is expected, an object deserialized into
                        // ProductInfo; a null, empty or longer array is reported instead of
                        // parsed.
                        if (null == params || params.length() != 1) {
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        listener.onAction(ProductInfo.ProductInfoSerializer.INSTANCE.fromJson(JsonUtils.getObject(params, 0)));
                    }
                },
                timeout);
    }

    public Status getPowerStatus(final ProgressListener listener) {
        return getPowerStatus(listener, Integer.MIN_VALUE);
    }

    /**
     * Same request shape as getInterfaceInformation: an empty parameter array at version 1.0.
     */
    public Status getPowerStatus(final ProgressListener listener, int timeout) {
        if (null == listener) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        return sendRequest("getPowerStatus",
                params,
                "1.0",
                new ResultHandler(listener) {
                    @Override
                    public void onResult(JSONArray params) {
                        if (null == params || params.length() != 1) {
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        // The single status object is delivered through onProgress as a
                        // StatusMessage.
                        listener.onProgress(StatusMessage.StatusMessageSerializer.INSTANCE.fromJson(JsonUtils.getObject(params, 0)));
                    }
                },
                timeout);
    }

    public Status getRemoteControllerInfo(final ResultListener listener) {
        return getRemoteControllerInfo(listener, Integer.MIN_VALUE);
    }

    /**
     * No parameters are sent; the handler below is the only place the reply layout is checked.
     */
    public Status getRemoteControllerInfo(final ResultListener listener, int timeout) {
        if (null == listener) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        return sendRequest("getRemoteControllerInfo",
                params,
                "1.0",
                new ResultHandler(listener) {
                    @Override
                    public void onResult(JSONArray params) {
                        // This reply has two elements: index 0 is the BundleInfo object and index
                        // 1 an array of NameValue entries, so a one-element reply is rejected.
                        if (null == params || params.length() != 2) {
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        List<NameValue> ret1 = JsonUtils.toList(JsonUtils.getArray(params, 1), NameValue.NameValueSerializer.INSTANCE);
                        // A null list from toList is passed on as a null array rather than an
                        // empty one; the same null-preserving conversion is used for every array
                        // result in this class.
                        listener.onResult(BundleInfo.BundleInfoSerializer.INSTANCE.fromJson(JsonUtils.getObject(params, 0)), null == ret1 ? null : ret1.toArray(new NameValue[ret1.size()]));
                    }
                },
                timeout);
    }

    public Status getRemoteDeviceSettings(RemoteSettingQuery remote_setting_query, final RemoteSettingsListener listener) {
        return getRemoteDeviceSettings(remote_setting_query, listener, Integer.MIN_VALUE);
    }

    /**
     * The query itself is not checked for null; only the listener is.
     */
    public Status getRemoteDeviceSettings(RemoteSettingQuery remote_setting_query, final RemoteSettingsListener listener, int timeout) {
        if (null == listener) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        // The query is serialized into the parameter array as its only element before the request
        // is sent.
        JsonUtils.append(params, RemoteSettingQuery.RemoteSettingQuerySerializer.INSTANCE.toJson(remote_setting_query));
        return sendRequest("getRemoteDeviceSettings",
                params,
                "1.0",
                new ResultHandler(listener) {
                    @Override
                    public void onResult(JSONArray params) {
                        // One element is required even when the device reports no settings; what
                        // toList returns for an empty inner array decides whether the listener
                        // sees an empty array or null.
                        if (null == params || params.length() != 1) {
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        // Index 0 holds an array of settings, each deserialized with
                        // RemoteSettingSerializer.
                        List<RemoteSetting> ret1 = JsonUtils.toList(JsonUtils.getArray(params, 0), RemoteSetting.RemoteSettingSerializer.INSTANCE);
                        listener.onSettings(null == ret1 ? null : ret1.toArray(new RemoteSetting[ret1.size()]));
                    }
                },
                timeout);
    }

    public Status getStorageList(app.device2.UriInfo uri_info, final ResultsListener listener) {
        return getStorageList(uri_info, listener, Integer.MIN_VALUE);
    }

    /**
     * Uses version 1.1 and the app.device2 types, which are different classes from the app.device
     * UriInfo taken by mountStorage.
     */
    public Status getStorageList(app.device2.UriInfo uri_info, final ResultsListener listener, int timeout) {
        if (null == listener) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        JsonUtils.append(params, app.device2.UriInfo.UriInfoSerializer.INSTANCE.toJson(uri_info));
        return sendRequest("getStorageList",
                params,
                "1.1",
                new ResultHandler(listener) {
                    @Override
                    public void onResult(JSONArray params) {
                        // A single element is expected, an array of storage entries read with the
                        // app.device2 StorageInfo serializer.
                        if (null == params || params.length() != 1) {
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        List<app.device2.StorageInfo> ret1 = JsonUtils.toList(JsonUtils.getArray(params, 0), app.device2.StorageInfo.StorageInfoSerializer.INSTANCE);
                        listener.onResults(null == ret1 ? null : ret1.toArray(new app.device2.StorageInfo[ret1.size()]));
                    }
                },
                timeout);
    }

    public Status getSystemInformation(final ErrorListener listener) {
        return getSystemInformation(listener, Integer.MIN_VALUE);
    }

    /**
     * Two getSystemInformation pairs exist, chosen at compile time by listener type: this one asks
     * for version 1.0 and delivers an app.device DeviceInfo2 through onError, the other asks for
     * 1.1 and delivers an app.device2 DeviceInfo2 through onItem.
     */
    public Status getSystemInformation(final ErrorListener listener, int timeout) {
        if (null == listener) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        return sendRequest("getSystemInformation",
                params,
                "1.0",
                new ResultHandler(listener) {
                    @Override
                    public void onResult(JSONArray params) {
                        // Exactly one object is required; it is parsed with the app.device
                        // DeviceInfo2 serializer.
                        if (null == params || params.length() != 1) {
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        listener.onError(DeviceInfo2.DeviceInfoSerializer.INSTANCE.fromJson(JsonUtils.getObject(params, 0)));
                    }
                },
                timeout);
    }

    public Status getSystemInformation(final app.listeners2.ItemListener listener) {
        return getSystemInformation(listener, Integer.MIN_VALUE);
    }

    public Status getSystemInformation(final app.listeners2.ItemListener listener, int timeout) {
        if (null == listener) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        return sendRequest("getSystemInformation",
                params,
                "1.1",
                new ResultHandler(listener) {
                    @Override
                    public void onResult(JSONArray params) {
                        // Same single-object rule as the 1.0 call, but parsed with the app.device2
                        // serializer, so the fields follow that class.
                        if (null == params || params.length() != 1) {
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        listener.onItem(app.device2.DeviceInfo2.DeviceInfoSerializer.INSTANCE.fromJson(JsonUtils.getObject(params, 0)));
                    }
                },
                timeout);
    }

    public Status getSystemSupportedFunction(final ItemsListener listener) {
        return getSystemSupportedFunction(listener, Integer.MIN_VALUE);
    }

    /**
     * Sends no parameters and expects the supported entries back as one array.
     */
    public Status getSystemSupportedFunction(final ItemsListener listener, int timeout) {
        if (null == listener) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        return sendRequest("getSystemSupportedFunction",
                params,
                "1.0",
                new ResultHandler(listener) {
                    @Override
                    public void onResult(JSONArray params) {
                        // A single element is required, and it must be an array rather than an
                        // object.
                        if (null == params || params.length() != 1) {
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        List<OptionValue> ret1 = JsonUtils.toList(JsonUtils.getArray(params, 0), OptionValue.OptionValueSerializer.INSTANCE);
                        listener.onItems(null == ret1 ? null : ret1.toArray(new OptionValue[ret1.size()]));
                    }
                },
                timeout);
    }

    public Status getWolMode(final ItemListener listener) {
        return getWolMode(listener, Integer.MIN_VALUE);
    }

    /**
     * No parameters are sent; the current mode comes back as one object.
     */
    public Status getWolMode(final ItemListener listener, int timeout) {
        if (null == listener) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        return sendRequest("getWolMode",
                params,
                "1.0",
                new ResultHandler(listener) {
                    @Override
                    public void onResult(JSONArray params) {
                        // Exactly one element is accepted; anything else goes to handleStatus with
                        // ILLEGAL_RESPONSE.
                        if (null == params || params.length() != 1) {
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        // The mode arrives as one EnabledFlag object delivered through onItem.
                        listener.onItem(EnabledFlag.EnabledFlagSerializer.INSTANCE.fromJson(JsonUtils.getObject(params, 0)));
                    }
                },
                timeout);
    }

    public Status mountStorage(UriInfo uri_info, final ClientListener listener) {
        return mountStorage(uri_info, listener, Integer.MIN_VALUE);
    }

    /**
     * Serializes the app.device UriInfo as the only parameter; a successful reply must be an empty
     * array, and any content makes it an illegal response.
     */
    public Status mountStorage(UriInfo uri_info, final ClientListener listener, int timeout) {
        if (null == listener) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        JsonUtils.append(params, UriInfo.UriInfoSerializer.INSTANCE.toJson(uri_info));
        return sendRequest("mountStorage",
                params,
                "1.0",
                new ResultHandler(listener) {
                    @Override
                    public void onResult(JSONArray params) {
                        // Setting calls return no data, so the length must be 0; onSuccess then
                        // fires with no value.
                        if (null == params || params.length() != 0) {
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        listener.onSuccess();
                    }
                },
                timeout);
    }

    public Status setPowerStatus(StatusFlag status_flag, final ClientListener listener) {
        return setPowerStatus(status_flag, listener, Integer.MIN_VALUE);
    }

    /**
     * The requested status is the single parameter; as with the other setters, success is signaled
     * only by an empty result array.
     */
    public Status setPowerStatus(StatusFlag status_flag, final ClientListener listener, int timeout) {
        if (null == listener) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        // The flag is serialized before sendRequest is called, so its JSON form is fixed at call
        // time.
        JsonUtils.append(params, StatusFlag.StatusFlagSerializer.INSTANCE.toJson(status_flag));
        return sendRequest("setPowerStatus",
                params,
                "1.0",
                new ResultHandler(listener) {
                    @Override
                    public void onResult(JSONArray params) {
                        // An empty array is success; any element, or a null array, is reported as
                        // ILLEGAL_RESPONSE.
                        if (null == params || params.length() != 0) {
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        listener.onSuccess();
                    }
                },
                timeout);
    }

    public Status setWolMode(EnabledFlag enabled_flag, final ClientListener listener) {
        return setWolMode(enabled_flag, listener, Integer.MIN_VALUE);
    }

    /**
     * Mirrors getWolMode: the same EnabledFlag serializer writes the request here that getWolMode
     * uses to read its reply.
     */
    public Status setWolMode(EnabledFlag enabled_flag, final ClientListener listener, int timeout) {
        if (null == listener) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        JsonUtils.append(params, EnabledFlag.EnabledFlagSerializer.INSTANCE.toJson(enabled_flag));
        return sendRequest("setWolMode",
                params,
                "1.0",
                new ResultHandler(listener) {
                    @Override
                    public void onResult(JSONArray params) {
                        // Same empty-reply rule as setPowerStatus.
                        if (null == params || params.length() != 0) {
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        listener.onSuccess();
                    }
                },
                timeout);
    }
}
