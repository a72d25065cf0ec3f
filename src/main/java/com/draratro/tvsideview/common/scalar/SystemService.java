/*
 * Wraps a DeviceApiClient for device-level queries and settings: storage, WoL mode, power status,
 * access permission, supported functions, remote controller info and system information. One of
 * the two connect methods must run first to create the client and initialize the base.
 * Asynchronous methods pass the listener to the client and post code 7 or a non-OK immediate
 * status themselves. Synchronous methods throw ScalarSyncException(7) on a bad state and otherwise
 * block on a ValueSync that the client callback fills. System information uses a 1.1 or older call
 * depending on the subscribed version.
 */
package com.draratro.tvsideview.common.scalar;

import android.os.Handler;

import app.callbacks.Callback2;
import listener.ClientListener;
import app.remotedevice.RemoteSetting;
import app.remotedevice.RemoteSettingQuery;
import app.remotedevice.RemoteSettingsListener;
import app.device.BundleInfo;
import app.device.EnabledFlag;
import app.device.NameValue;
import app.device.OptionValue;
import app.device.StatusFlag;
import app.device.UriInfo;
import app.listeners.ActionListener;
import app.listeners.ItemListener;
import app.listeners.ItemsListener;
import app.listeners.ProgressListener;
import app.listeners.ResultListener;
import app.listeners2.ResultsListener;
import app.remoteapi.DeviceApiClient;
import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.webapi.Status;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class SystemService extends ServiceImplBase {
    public static final String TAG = "j";
    public DeviceApiClient client;

    /**
     * Value returned by getRemoteSettings: the bundle info and the name-value items from the
     * remote controller info response.
     */
    public static class SystemSettings {
        public BundleInfo info;
        public List<NameValue> items;
    }

    /**
     * Adds delivery of a converted ScalarInfo on top of Callback2; requestSystemInfo forwards
     * status results to its handleStatus.
     */
    public static abstract class SystemInfoCallback implements Callback2 {
        public abstract void onSystemInfo(ScalarInfo info);
    }

    public SystemService(Handler dispatcher) {
        super(dispatcher);
    }

    /**
     * Creates the client from the URI alone and initializes the base.
     */
    public void connect(URI uri) {
        client = new DeviceApiClient(uri);
        super.initialize();
    }

    /**
     * Like connect, but passes the cookie-aware HTTP client to the DeviceApiClient.
     */
    public void connectSecure(URI uri, CookieAwareClient httpClient) {
        client = new DeviceApiClient(uri, httpClient);
        super.initialize();
    }

    /**
     * On each subscription, on an io scheduler thread, emits true only when setWolMode 1.0 is
     * subscribed and getWolMode reports enabled. Since && short-circuits, getAccessFlag is skipped
     * when the method is unsupported, and a ScalarSyncException from it becomes onError.
     */
    public Observable<Boolean> isWolEnabledObservable(){
        return Observable.create(new Observable.OnSubscribe<Boolean>(){
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    subscriber.onNext(supportsWolMode() && (getAccessFlag()));
                    subscriber.onCompleted();
                } catch (ScalarSyncException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 外部ストレージの一覧の取得に対応しているか
     *
     * @return boolean
     */
    public boolean hasStorageList() {
        return super.isSubscribed("getStorageList", "1.1");
    }

    /**
     * ストレージ追加の呼び出しに対応しているか
     *
     * @return boolean
     */
    public boolean canMountStorage() {
        return super.isSubscribed("mountStorage", "1.0");
    }

    /**
     * WoL 機能の変更要求の呼び出しに対応しているか
     * <p>
     * WoL 機能のon/off.
     */
    public boolean supportsWolMode() {
        return isSubscribed("setWolMode", "1.0");
    }

    /**
     * 外部ストレージの登録を要求する
     */
    public void applyStorage(UriInfo uriInfo, ClientListener listener) {
        if (!isInitialized() || !isOpened()) {
            postStatusCode(7, listener);
            return;
        }
        // Sends a mountStorage request for the given URI info; results reach the listener.
        Status rc = client.mountStorage(uriInfo, listener);
        if (rc != Status.OK) {
            postStatus(rc, listener);
        }
    }

    @Override
    public com.draratro.mexi.orb.client.OrbClient getClient() {
        return client;
    }

    /**
     * Requests the client's interface information; results reach the listener.
     */
    public void submitStorageRequest(final ActionListener listener) {
        if (!isInitialized() || !isOpened()) {
            postStatusCode(7, listener);
            return;
        }
        Status status = client.getInterfaceInformation(listener);
        if (status != Status.OK) {
            postStatus(status, listener);
        }
    }

    /**
     * Requests power status; results reach the listener.
     */
    public void submitWolRequest(final ProgressListener listener) {
        if (!isInitialized() || !isOpened()) {
            postStatusCode(7, listener);
            return;
        }
        Status status = client.getPowerStatus(listener);
        if (status != Status.OK) {
            postStatus(status, listener);
        }
    }

    /**
     * 設定"accessPermission"が"on"かどうかを同期で取得する
     */
    public boolean isAccessPermitted() throws ScalarSyncException {
        if (!isInitialized() || !isOpened()) {
            throw new ScalarSyncException(7);
        }
        final ValueSync<Boolean> sync = new ValueSync<Boolean>();
        // Anonymous subclass whose instance initializer sets the query name to accessPermission.
        RemoteSettingQuery req = new RemoteSettingQuery() {
            {
                name = "accessPermission";
            }
        };
        Status status = client.getRemoteDeviceSettings(req, new RemoteSettingsListener() {
            @Override
            public void handleStatus(int errorCode, String errorMessage) {
                sync.finish(errorCode);
            }

            @Override
            public void onSettings(RemoteSetting[] settings) {
                // Takes the first accessPermission entry and stores whether its value is exactly
                // "on", so "off" or any other value yields false.
                if (settings != null) {
                    for (RemoteSetting item : settings) {
                        if ("accessPermission".equals(item.name)) {
                            sync.setValue("on".equals(item.value));
                            return;
                        }
                    }
                }
                // A null array, or one without accessPermission, finishes the sync with
                // ILLEGAL_RESPONSE instead of leaving it unset.
                sync.finish(Status.ILLEGAL_RESPONSE);
            }
        });
        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    /**
     * Blocking read through getWolMode; the returned boolean is the enabled field of the reported
     * flag.
     */
    public boolean getAccessFlag() throws ScalarSyncException {
        if (!isInitialized() || !isOpened()) {
            throw new ScalarSyncException(7);
        }
        final ValueSync<Boolean> sync = new ValueSync<Boolean>();
        Status status = client.getWolMode(new ItemListener() {
            @Override
            public void handleStatus(int error, String errorMessage) {
                sync.finish(error);
            }

            @Override
            public void onItem(EnabledFlag enabledFlag) {
                sync.setValue(enabledFlag.enabled);
            }
        });
        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    /**
     * Sends the boolean as a StatusFlag's status through setPowerStatus; completion reaches the
     * listener.
     */
    public void setAccessEnabled(final boolean isACCESS, final ClientListener listener) {
        if (!isInitialized() || !isOpened()) {
            postStatusCode(7, listener);
            return;
        }
        final StatusFlag req = new StatusFlag();
        req.status = isACCESS;
        Status status = client.setPowerStatus(req, listener);
        if (status != Status.OK) {
            postStatus(status, listener);
        }
    }

    /**
     * WoLモードを設定する
     */
    public void setWolEnabled(final boolean isWOL, final ClientListener listener) {
        if (!isInitialized() || !isOpened()) {
            postStatusCode(7, listener);
            return;
        }
        // Wrapped in EnabledFlag, the same type getAccessFlag reads back from getWolMode.
        final EnabledFlag req = new EnabledFlag();
        req.enabled = isWOL;
        Status status = client.setWolMode(req, listener);
        if (status != Status.OK) {
            postStatus(status, listener);
        }
    }

    /**
     * Passes the request to getStorageList; results reach the listener.
     */
    public void sendSettings(final app.device2.UriInfo req, final ResultsListener listener) {
        if (!isInitialized() || !isOpened()) {
            postStatusCode(7, listener);
            return;
        }
        Status status = client.getStorageList(req, listener);
        if (status != Status.OK) {
            postStatus(status, listener);
        }
    }

    /**
     * Blocking fetch of the system supported functions, copied into a new ArrayList.
     */
    public List<OptionValue> getSourceList() throws ScalarSyncException {
        if (!isInitialized() || !isOpened()) {
            throw new ScalarSyncException(7);
        }
        final ValueSync<List<OptionValue>> sync = new ValueSync<List<OptionValue>>();
        Status status = client.getSystemSupportedFunction(new ItemsListener() {
            @Override
            public void handleStatus(int error, String errorMessage) {
                sync.finish(error);
            }

            @Override
            public void onItems(OptionValue[] options) {
                List<OptionValue> list = new ArrayList<OptionValue>(Arrays.asList(options));
                sync.setValue(list);
            }
        });
        if (status != Status.OK) {
            sync.finish(status);
        }

        sync.await();
        return sync.getValue();
    }

    /**
     * Blocking fetch of remote controller info, packaged as SystemSettings with the items copied
     * into a new list.
     */
    public SystemSettings getRemoteSettings() throws ScalarSyncException {
        if (!isInitialized() || !isOpened()) {
            throw new ScalarSyncException(7);
        }
        final ValueSync<SystemSettings> sync = new ValueSync<SystemSettings>();

        Status status = client.getRemoteControllerInfo(new ResultListener() {
            @Override
            public void onResult(BundleInfo info, NameValue[] items) {
                SystemSettings settings = new SystemSettings();
                settings.info = info;
                settings.items = new ArrayList<NameValue>(Arrays.asList(items));
                sync.setValue(settings);
            }

            @Override
            public void handleStatus(int code, String msg) {
                sync.finish(code);
            }
        });

        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    public ScalarInfo getSystemInfo() throws ScalarSyncException {
        if (!isInitialized() || !isOpened()) {
            throw new ScalarSyncException(7);
        }

        // Picks the 1.1 form when subscribed, else the older one; both block and return a
        // ScalarInfo.
        boolean useV11 = isSubscribed("getSystemInformation", "1.1");
        if (useV11) {
            return fetchSystemInfo();
        } else {
            return fetchSystemInfoLegacy();
        }
    }

    /**
     * Asynchronous counterpart of getSystemInfo. Each version's listener builds a ScalarInfo from
     * its own DeviceInfo2 type and passes it to onSystemInfo, while status results go straight to
     * callback.handleStatus.
     */
    public void requestSystemInfo(final SystemInfoCallback callback) {
        if (!isInitialized() || !isOpened()) {
            postStatusCode(7, callback);
            return;
        }

        boolean useV11 = isSubscribed("getSystemInformation", "1.1");
        Status status;
        if (useV11) {
            status = client.getSystemInformation(new app.listeners2.ItemListener() {
                @Override
                public void handleStatus(int errorCode, String errorMessage) {
                    callback.handleStatus(errorCode, errorMessage);
                }
                @Override
                public void onItem(app.device2.DeviceInfo2 deviceInfo2) {
                    ScalarInfo info = new ScalarInfo(deviceInfo2);
                    callback.onSystemInfo(info);
                }
            });
            if (status != Status.OK) {
                postStatus(status, callback);
            }
        } else {
            status = client.getSystemInformation(new app.listeners.ErrorListener() {
                @Override
                public void handleStatus(int error, String errorMessage) {
                    callback.handleStatus(error, errorMessage);
                }
                @Override
                public void onError(app.device.DeviceInfo2 info) {
                    ScalarInfo scalarInfo = new ScalarInfo(info);
                    callback.onSystemInfo(scalarInfo);
                }
            });
            if (status != Status.OK) {
                postStatus(status, callback);
            }
        }
    }

    /**
     * Blocking pre-1.1 fetch; the DeviceInfo2 delivered through onError is wrapped in a
     * ScalarInfo.
     */
    public final ScalarInfo fetchSystemInfoLegacy() throws ScalarSyncException {
        final ValueSync<ScalarInfo> sync = new ValueSync<ScalarInfo>();
        Status status = client.getSystemInformation(new app.listeners.ErrorListener() {
            @Override
            public void onError(app.device.DeviceInfo2 systemInformation) {
                sync.setValue(new ScalarInfo(systemInformation));
            }

            @Override
            public void handleStatus(int errorCode, String message) {
                sync.finish(errorCode);
            }
        });
        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    /**
     * Blocking 1.1 fetch, with the same ValueSync flow as fetchSystemInfoLegacy.
     */
    public final ScalarInfo fetchSystemInfo() throws ScalarSyncException {
        final ValueSync<ScalarInfo> sync = new ValueSync<ScalarInfo>();
        Status status = client.getSystemInformation(new app.listeners2.ItemListener() {
            @Override
            public void handleStatus(int errorCode, String errorMessage) {
                sync.finish(errorCode);
            }
            @Override
            public void onItem(app.device2.DeviceInfo2 info) {
                sync.setValue(new ScalarInfo(info));
            }
        });
        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

}
