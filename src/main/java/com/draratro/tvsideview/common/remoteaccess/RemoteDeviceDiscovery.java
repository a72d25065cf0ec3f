/*
 * Process-wide singleton that drives a remote device-discovery service over RPC and relays that
 * service's events as local broadcasts. A timed run started with discover runs on a background
 * executor: it subscribes to service events, enables a protocol, starts the service, optionally
 * resets it, starts discovery, sleeps, stops discovery and then broadcasts ACTION_FINISHED.
 * requestDevices and observeDevices fetch the current list with GetList and parse each indexed
 * record through parseDeviceInfo. eventListener turns incoming events into Intents, but only while
 * context is set by a subscription. The background tasks and terminate wrap their RPC work in
 * acquire and release.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.telepathy.anytime.service.TpAnyTimeListener;
import com.draratro.telepathy.anytime.service.TpBundle;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;

/**
 * IP Based Deviceの探索機能を提供するクラス。
 * DLNAデバイスをはじめIP Based Deviceを機器探索し、
 * 一覧取得する機能を提供する。
 */
public final class RemoteDeviceDiscovery extends ReferenceCountedAccess implements Terminable {
    
    /**
     * DeviceDiscoveryに関わるブロードキャストIntentのアクション（デバイス発見）。
     * {@code LocalBroadcastManager}による通知時に使用される。
     * デバイスを発見した時にブロードキャストされる。
     */
    public static final String ACTION_DISCOVERED = "com.draratro.tvsideview.remoteaccess.OnDiscovered";

    /**
     * DeviceDiscoveryに関わるブロードキャストIntentのアクション（デバイス検出終了）。
     * {@code LocalBroadcastManager}による通知時に使用される。
     * デバイス検出処理が停止した時にブロードキャストされる。
     * @see #discover
     */
    public static final String ACTION_FINISHED = "com.draratro.tvsideview.remoteaccess.OnFinished";
    
    /**
     * DeviceDiscoveryに関わるブロードキャストIntentのアクション（デバイス更新)。
     * device一覧に差分更新があったことを示す。
     */
    public static final String ACTION_UPDATED = "com.draratro.tvsideview.remoteaccess.OnUpdated";

    /**
     * DeviceDiscoveryに関わるブロードキャストIntentのアクション（デバイス喪失）。
     * {@code LocalBroadcastManager}による通知時に使用される。
     * デバイスが喪失したことを示す。
     */
    public static final String ACTION_REMOVED = "com.draratro.tvsideview.remoteaccess.OnRemoved";

    /**
     * DeviceDiscoveryに関わるブロードキャストIntentのアクション（デバイス発見・喪失）に
     * 対するエクストラ部のキー。
     * ACTION_DISCOVERED・ACTION_REMOVED時、エクストラ部からこのキーでUDeviceInfoが取得できる。
     */
    public static final String EXTRA_DEVICE_INFO = "com.draratro.tvsideview.remoteaccess.DeviceInfo";

    /**
     * {@code requestDevices}の結果を受け取るコールバック。
     */
    public static interface DiscoveryCallback extends ErrorCallback {
        /**
         * 要求を完了したことを通知する。
         * 一覧が空の場合は何も発見されなかったことを示す。
         * @param devices 発見されたデバイスの一覧。
         */
        void onDevicesFound(Set<UDeviceInfo> devices);
    }

    /**
     * 進捗を通知するコールバックを処理するメソッドを定義する。
     * {@code discover}に与えるコールバックに対して使用される。
     */
    public static interface SuccessCallback extends ErrorCallback {
        /**
         * 要求を完了したことを通知する。
         */
        void onSuccess();
    }

    public static final String logTag = "G";

    /**
     * Created lazily by getInstance; being public and non-final, it can also be read or replaced
     * directly.
     */
    public static RemoteDeviceDiscovery instance = null;
    
    /**
     * Set from RAManager on the first subscribing update and cleared on unsubscribe; while it is
     * null, eventListener drops events and discover sends no ACTION_FINISHED.
     */
    public Context context = null; // For receiving broadcast intents.
    /**
     * Records that Subscribe succeeded, so later subscribe requests return SUCCESS without another
     * RPC.
     */
    public boolean subscribed = false;

    /**
     * Whether a discovery run is in progress.
     */
    public boolean running = false;

    /**
     * インスタンスを取得する。
     * @return インスタンス。
     */
    public static synchronized RemoteDeviceDiscovery getInstance() {
        // The method is synchronized, so concurrent first calls still create just one instance.
        if (instance == null) {
            instance = new RemoteDeviceDiscovery();
        }
        return instance;
    }

    @Override
    public String getServiceName() {
        // Also the key under which subscribe registers eventListener with RAManager and
        // unsubscribe removes it.
        return "telepathy.device.udevdiscovery";
    }

    /**
     * Subscribes (true) or unsubscribes (false) and reports the outcome as an RAError instead of
     * throwing. A PermissionException yields PERMISSION_ERROR, and release runs in finally on
     * every path, including the early returns.
     */
    private synchronized RAError updateSubscription(boolean subscribes) {
        // Stays UNDEFINED when the Subscribe or Unsubscribe RPC throws, and discoverInternal
        // treats that as an error.
        RAError error = RAError.UNDEFINED;

        try {
            acquire();
            
            RAManager ram = RAManager.getInstance();
            // The context is fetched only when none is held; if RAManager cannot be started,
            // NOT_INITIALIZED is returned before anything is registered.
            if (subscribes && context == null) {
                if (!ram.ensureStarted()) {
                    return RAError.NOT_INITIALIZED;
                }
                context = ram.getContext();
            }

            if (subscribes) {
                // Runs on every subscribe request, even when a subscription already exists.
                ram.registerTerminable(this);
                
                // Already subscribed: the Subscribe RPC and listener registration are skipped.
                if (subscribed) {
                    return RAError.SUCCESS;
                }

                try {
                    subscribe();
                    error = RAError.SUCCESS;
                    // Set only after Subscribe succeeds, so a failed attempt is tried again on the
                    // next subscribing call.
                    subscribed = true;
                } catch (RpcException e) {
                }
            } else {
                if (subscribed) {
                    try {
                        unsubscribe();
                        error = RAError.SUCCESS;
                    } catch (RpcException e) {
                    } finally {
                        // Cleared even when Unsubscribe throws, so the next subscribing call sends
                        // Subscribe again.
                        subscribed = false;
                    }
                } else {
                    error = RAError.SUCCESS;
                }

                // Once context is null, eventListener ignores further events and a running
                // discover sends no ACTION_FINISHED.
                context = null;
            }
        } catch (PermissionException e) {
            return RAError.PERMISSION_ERROR;
        } finally {
            release();
        }

        return error;
    }

    /**
     * Costs a GetStatus round trip first; Start is sent only when the service reports it is not
     * started, and isStarted's errors propagate to the caller.
     */
    private void startService() throws RpcExecutionException, RpcCallException {
        if (isStarted()) {
            return;
        }

        invokeVoid("Start", null, RemoteAccessUtils.getLocalId());
    }
    
    private void sendStop() throws RpcExecutionException, RpcCallException {
        invokeVoid("Stop", null, RemoteAccessUtils.getLocalId());
    }
    
    /**
     * The listener is added before the Subscribe RPC, so it is already in place when the service
     * begins sending events.
     */
    private void subscribe() throws RpcExecutionException, RpcCallException {
        RAManager ram = RAManager.getInstance();
        ram.addEventListener(getServiceName(), eventListener);
        invokeVoid("Subscribe", null, RemoteAccessUtils.getLocalId());
    }

    /**
     * The listener is removed before the Unsubscribe RPC is sent.
     */
    private void unsubscribe() throws RpcExecutionException, RpcCallException {
        RAManager ram = RAManager.getInstance();
        ram.removeEventListener(getServiceName());
        invokeVoid("Unsubscribe", null, RemoteAccessUtils.getLocalId());
    }

    /**
     * Reads one device from a response bundle. A recordCount of 0 or more selects an indexed
     * record; for example, 2 reads keys such as "DeviceID[2]". A negative value such as -1 reads
     * the keys without a suffix, as event payloads use. InvalidKeyException and
     * InvalidParameterException from the bundle getters are rethrown as NoValueException.
     */
    public static UDeviceInfo parseDeviceInfo(TpBundle response, long recordCount) throws NoValueException, UndefinedEnumException {
        String suffix = "";
        if (0 <= recordCount) {
            suffix = "[" + recordCount + "]";
        }
        try {
            String deviceId = response.getValue_ID("DeviceID" + suffix);
            Protocol protocol = Protocol.getProtocol(response.getValue_String("Protocol" + suffix));

            UDeviceInfo.UDeviceInfoBuilder builder = new UDeviceInfo.UDeviceInfoBuilder(deviceId, protocol);
            // TP records need IpAddr and PortNo, and DLNA records need DeviceType and LocationURL.
            // Any other protocol throws UnsupportedOperationException, which the callers in this
            // class do not catch.
            switch (protocol) {
                case TP:
                    String ipAddr = response.getValue_String("IpAddr" + suffix);
                    long portNo = response.getValue_UInt32("PortNo" + suffix);
                    builder.setIpAddressAndPort(ipAddr, portNo);
                    break;
                case DLNA:
                    String deviceType = response.getValue_String("DeviceType" + suffix);
                    String locationUrl = response.getValue_String("LocationURL" + suffix);
                    builder.setDeviceTypeAndLocation(deviceType, locationUrl);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            return builder.build();

        } catch (InvalidKeyException e) {
            throw new NoValueException();
        } catch (InvalidParameterException e) {
            throw new NoValueException();
        }
    }

    /**
     * プロトコルを有効化または無効化する。
     * @param protocol プロトコルとしてサポートする値。
     * @param enable 有効にする場合は{@code true}、無効にする場合は{@code false}。
     * @throws RpcExecutionException RPC実行中に何らかの内部エラーが発生した。
     * @throws RpcCallException RPCの呼び出しを行う前に何らかのエラーが発生した。
     */
    public final void enableProtocol(Protocol protocol, boolean enable) throws RpcExecutionException, RpcCallException {
        TpBundle request = new TpBundle();
        request.setValue_String("Protocol", protocol.val);
        // The flag travels as a UInt32: enable=true sends Enable=1, and false sends Enable=0.
        request.setValue_UInt32("Enable", enable ? 1L : 0L);
        invokeVoid("EnableProtocol", request, RemoteAccessUtils.getLocalId());
    }
    
    /**
     * 検出された機器一覧を取得する。
     * @return 検出された機器一覧。一覧が空の場合も実行は成功したことを示す。
     * @throws RpcExecutionException RPC実行中に何らかの内部エラーが発生した。
     * @throws RpcCallException RPCの呼び出しを行う前に何らかのエラーが発生した。
     * @throws UnexpectedResponseException 想定外の理由で要求が失敗した（RPCレスポンス不整合）。
     */
    public final Set<UDeviceInfo> getDeviceList(Protocol protocol) throws RpcExecutionException, RpcCallException, UnexpectedResponseException {
        TpBundle request  = new TpBundle();
        try {
            request.setValue_String("Protocol", protocol.val);
            // The protocol filter goes in the request; the response carries Count plus one set of
            // indexed keys per record.
            TpBundle response = invokeWithResult("GetList", request, RemoteAccessUtils.getLocalId());
            Set<UDeviceInfo> devices = new HashSet<UDeviceInfo>();
            // Count is read again on every iteration, and records 0 to Count-1 are parsed. Records
            // that fail to parse are skipped, and the HashSet merges records that compare equal,
            // so the result can hold fewer than Count entries.
            for (long i = 0; i < response.getValue_UInt32("Count"); ++i) {
                try {
                    UDeviceInfo device = parseDeviceInfo(response, i);
                    devices.add(device);
                } catch (UndefinedEnumException e) {
                    // Devices that cannot be parsed are skipped.
                    continue;
                } catch (NoValueException e) {
                    continue;
                }
            }
            return devices;
        } catch (InvalidKeyException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }
    
    /**
     * 機器発見のサービスが開始されているかどうか判定する。
     * @return 実行中の場合は{@code true}。
     * @throws RpcExecutionException RPC実行中に何らかの内部エラーが発生した
     * @throws RpcCallException RPCの呼び出しを行う前に何らかのエラーが発生した。
     */
    public final boolean isStarted() throws RpcExecutionException, RpcCallException {
        TpBundle response;
        try {
            response = invokeWithResult("GetStatus", null, RemoteAccessUtils.getLocalId());
            // 32 is the UInt32 value type
            if (response.getValueType("IsStarted") != 32) {
                // A non-UInt32 IsStarted is reported with error code 1, the same code used when
                // the key is missing or unreadable.
                throw new RpcExecutionException(1);
            }
            long val = response.getValue_UInt32("IsStarted");
            // Only exactly 1 counts as started; for example, 0 or 2 both give false.
            return (int) val == 1;
        } catch (InvalidKeyException e) {
            throw new RpcExecutionException(1);
        } catch (InvalidParameterException e) {
            throw new RpcExecutionException(1);
        }
    }

    /**
     * 機器の発見と一覧管理機能のサービスを初期化する。
     * 
     * @throws RpcExecutionException RPC実行中に何らかの内部エラーが発生した
     * @throws RpcCallException RPCの呼び出しを行う前に何らかのエラーが発生した。
     */
    public final void reset() throws RpcExecutionException, RpcCallException {
        invokeVoid("Reset", null, RemoteAccessUtils.getLocalId());
    }
    
    /**
     * 機器の探索を開始する。
     * @throws RpcExecutionException RPC実行中に何らかの内部エラーが発生した
     * @throws RpcCallException RPCの呼び出しを行う前に何らかのエラーが発生した。
     */
    public final void startDiscovery() throws RpcExecutionException, RpcCallException {
        invokeVoid("StartDiscovery", null, RemoteAccessUtils.getLocalId());
    }

    /**
     * 機器の探索を停止する。
     * @throws RpcExecutionException RPC実行中に何らかの内部エラーが発生した
     * @throws RpcCallException RPCの呼び出しを行う前に何らかのエラーが発生した。
     */
    public final void stopDiscovery() throws RpcExecutionException, RpcCallException {
        invokeVoid("StopDiscovery", null, RemoteAccessUtils.getLocalId());
    }

    /**
     * デバイスの探索を開始し、指定秒数の後に停止する。
     * デバイスの探索中はACTION_DISCOVEREDアクションがブロードキャストされる。
     * 
     * @param waitSeconds 待ち時間(秒)
     * @param protocol プロトコル
     * @param callback 開始完了/エラーコールバック
     */
    public void discover(int waitSeconds, Protocol protocol, final SuccessCallback callback) {
        // The public entry always marks the run as an initial start, so the Reset RPC is sent
        // before discovery begins.
        final boolean isInitialStart = true;
        discoverInternal(waitSeconds, protocol, callback, isInitialStart);
    }

    /**
     * Checks its arguments on the calling thread, then runs the whole subscribe-start-sleep-stop
     * cycle on the RA executor. Callback results are posted to the RA thread. With
     * isInitialStart=false, the Reset RPC is skipped.
     */
    public void discoverInternal(final int waitSeconds, final Protocol protocol, final SuccessCallback callback, final boolean isInitialStart) {

        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }
        
        RemoteAccessUtils.checkNotNullArgs(protocol);
        // A waitSeconds of 0 is allowed; discovery is then stopped right after it starts.
        RemoteAccessUtils.checkNonNegative(waitSeconds);

        RpcServiceBase.runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                // A run already in progress is reported as success, and no second run is started.
                if (running) {
                    RpcServiceBase.runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                    return;
                }
                // Subscribes before discovery so OnDiscovered events reach eventListener. Any
                // result other than SUCCESS, including UNDEFINED from a failed Subscribe, ends the
                // run through the error callback.
                RAError error = updateSubscription(true);
                switch (error) {
                    case SUCCESS:
                        break;
                    default:
                        RpcServiceBase.notifyError(callback, error);
                        return;
                }

                // Set once discovery has been started; decides whether ACTION_FINISHED is sent.
                boolean finished = false;
                try {
                    // running is set before acquire, and the finally block clears it even when
                    // acquire throws PermissionException.
                    running = true;
                    acquire();
                    
                    // The steps run in order, and the first RpcException skips the remaining ones.
                    try {
                        enableProtocol(protocol, true);
                        startService();
                        if (isInitialStart) {
                            reset();
                        }
                        startDiscovery();
                        // Set only after StartDiscovery succeeds, so a failed start never
                        // broadcasts ACTION_FINISHED.
                        finished = true;
                        RpcServiceBase.runOnRaThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });

                    } catch (RpcException e) {
                        int errorCode = e.getErrorCode();
                        RpcServiceBase.notifyErrorCode(callback, errorCode);
                        // This return still passes through finally, which releases and clears
                        // running without broadcasting.
                        return;
                    }
                    
                    // The multiplication uses int arithmetic before widening to long, so waits
                    // above 2147483 seconds overflow; for example, 30 gives 30000 ms.
                    long millisToSleep = waitSeconds * 1000;
                    // Blocks the executor thread for the whole wait, and SystemClock.sleep keeps
                    // sleeping through interrupts.
                    SystemClock.sleep(millisToSleep);

                    // Stop errors are swallowed so the run still ends through finally and
                    // broadcasts ACTION_FINISHED.
                    try {
                        stopDiscovery();
                    } catch (RpcExecutionException e) {
                        // Discovery may already have been stopped.
                    } catch (RpcCallException e) {
                        // Ignored: the run ends regardless.
                    }
                    
                } catch (PermissionException e) {
                    // A PermissionException can come from acquire or from any of the RPCs; if
                    // discovery had already started, finished is true and ACTION_FINISHED is still
                    // sent.
                    RpcServiceBase.notifyError(callback, RAError.PERMISSION_ERROR);
                } finally {
                    release();
                    running = false;
                    // context is copied to a local once, because updateSubscription or terminate
                    // can set the field to null from another thread.
                    Context c = context;
                    // ACTION_FINISHED is sent only when discovery actually started and the
                    // subscription's context is still held.
                    if (finished && c != null) {
                        Intent finishedIntent = new Intent(ACTION_FINISHED);
                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(c);
                        lbm.sendBroadcast(finishedIntent);
                    }
                }
            }
        });
    }

    /**
     * 検出された機器一覧を取得する。
     * Observableに変換された版。
     * 取得に失敗した場合、コールバックは{@code RAErrorException}を送信する。
     * @return 検出された機器一覧。一覧が空の場合も実行は成功したことを示す。
     */
    public Observable<Set<UDeviceInfo>> observeDevices(final Protocol protocol) {
        // Each subscription makes a new requestDevices call. The subscriber receives one onNext
        // carrying the set followed by onCompleted, or onError with an RAErrorException.
        return Observable.create(new Observable.OnSubscribe<Set<UDeviceInfo>>() {
            @Override
            public void call(final Subscriber<? super Set<UDeviceInfo>> subscriber) {
                requestDevices(protocol, new DiscoveryCallback() {
                    @Override
                    public void onDevicesFound(Set<UDeviceInfo> devices) {
                        subscriber.onNext(devices);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError2(RAError error) {
                        subscriber.onError(new RAErrorException(error));
                    }
                });
            }
        });
    }

    /**
     * 検出された機器一覧を取得する。
     * @param callback 機器一覧取得の要求に対するコールバック。
     */
    public void requestDevices(final Protocol protocol, final DiscoveryCallback callback) {

        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }
        
        RemoteAccessUtils.checkNotNullArgs(protocol);

        // release runs in finally on every outcome, including when acquire itself throws.
        RpcServiceBase.runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                try {
                    acquire();
                    // The set is built on the executor and then handed to the RA thread, where the
                    // callback receives it.
                    final Set<UDeviceInfo> devices = getDeviceList(protocol);
                    RpcServiceBase.runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDevicesFound(devices);
                        }
                    });
                } catch (RpcException e) {
                    int errorCode = e.getErrorCode();
                    RpcServiceBase.notifyErrorCode(callback, errorCode);
                } catch (PermissionException e) {
                    RpcServiceBase.notifyError(callback, RAError.PERMISSION_ERROR);
                } catch (UnexpectedResponseException e) {
                    RpcServiceBase.notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                } finally {
                    release();
                }
            }
        });
    }

    /**
     * Broadcasts updated event to observers.
     */
    public static void broadcastUpdated(LocalBroadcastManager broadcastManager) {
        // The Intent carries no extras, so receivers learn only that the list changed.
        Intent localIntent = new Intent(ACTION_UPDATED);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Broadcasts discovered event to observers.
     */
    public static void broadcastDiscovered(TpBundle param, LocalBroadcastManager broadcastManager) {
        UDeviceInfo di = null;
        try {
            // -1 selects the unsuffixed keys, because an event describes a single device.
            // Unparseable events are dropped without a broadcast.
            di = parseDeviceInfo(param, -1);
        } catch (UndefinedEnumException e) {
            return;
        } catch (NoValueException e) {
            return;
        }

        Intent localIntent = new Intent(ACTION_DISCOVERED);
        localIntent.putExtra(EXTRA_DEVICE_INFO, di);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Broadcasts removed event to observers.
     */
    public static void broadcastRemoved(TpBundle param, LocalBroadcastManager broadcastManager) {
        UDeviceInfo di = null;
        try {
            // Parsed the same way as discovery events; a payload that cannot be parsed sends no
            // ACTION_REMOVED.
            di = parseDeviceInfo(param, -1);
        } catch (UndefinedEnumException e) {
            return;
        } catch (NoValueException e) {
            return;
        }

        Intent localIntent = new Intent(ACTION_REMOVED);
        localIntent.putExtra(EXTRA_DEVICE_INFO, di);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Broadcasts finished event to observers.
     */
    public static void broadcastFinished(LocalBroadcastManager broadcastManager) {
        Intent localIntent = new Intent(ACTION_FINISHED);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Registered with RAManager under the service name while subscribed. onEvent turns the four
     * known commands into local broadcasts, and the other callbacks do nothing; every method
     * returns 0.
     */
    public final TpAnyTimeListener.Stub eventListener = new TpAnyTimeListener.Stub() {
        @Override
        public int onEvent(String cmd, String uid, TpBundle data) throws RemoteException {
            // The field is read once into a local; null means no subscription is active, so the
            // event is dropped.
            Context c = context;
            if (c == null) {
                return 0;
            }
            // OnUpdated and OnFinished ignore data, yet a null data still drops them too.
            if (cmd == null || data == null) {
                return 0;
            }
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(c);
            switch (cmd) {
                case "OnUpdated":
                    broadcastUpdated(broadcastManager);
                    break;
                case "OnDiscovered":
                    broadcastDiscovered(data, broadcastManager);
                    break;
                case "OnRemoved":
                    broadcastRemoved(data, broadcastManager);
                    break;
                case "OnFinished":
                    broadcastFinished(broadcastManager);
                    break;
                // Unknown commands are ignored.
                default:
                    break;
            }
            return 0;
        }

        @Override
        public int onMsg(String cmd, String uid, TpBundle data) throws RemoteException {
            return 0;
        }

        @Override
        public int onRPC(String cmd, String uid, long requestId, TpBundle data) throws RemoteException {
            return 0;
        }

        @Override
        public int onSysEvent(int event, TpBundle data) throws RemoteException {
            return 0;
        }
    };

    @Override
    public void terminate() {
        try {
            acquire();
            updateSubscription(false);
            // Stop is sent even when unsubscribing failed.
            sendStop();
        } catch (RpcException e) {
        } catch (PermissionException e) {
        } finally {
            // Forced to false in finally, so a later discover subscribes again.
            subscribed = false;
            release();
        }
    }
}
