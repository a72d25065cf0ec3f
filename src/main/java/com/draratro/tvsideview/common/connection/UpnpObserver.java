package com.draratro.tvsideview.common.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.scalar.webapi.lib.devicefinder.android.PDeviceInfo;
import com.draratro.tvsideview.common.network.AddressType;
import com.draratro.tvsideview.common.network.IPAddressFormatException;
import com.draratro.tvsideview.common.network.IPv4AddressUtils;
import com.draratro.tvsideview.common.remoteaccess.VirtualDMS;
import com.draratro.tvsideview.common.util.XMLTagItem;
import com.draratro.tvsideview.common.util.XmlTagParser;
import com.draratro.txp.http.HttpClient;
import com.draratro.txp.http.HttpException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Keeps a map of UPnP devices keyed by uuid, fed by local broadcasts for discovered or lost
 * devices and for virtual DMS created or destroyed. All network fetches run on a fixed pool that
 * exists only between start and stop.
 */
public class UpnpObserver {

    public static final String TAG = UpnpObserver.class.getSimpleName();

    public interface DeviceListener {

        /**
         * called on upnp device found.
         *
         * @param ident found devices information
         */
        void onDeviceFound(final DeviceIdentity ident);

        /**
         * called on upnp device lost.
         *
         * @param uuid found devices UUID
         */
        void onDeviceLost(final String uuid);

        /**
         * Called from addDevice when fetching the description throws HttpException or
         * IllegalArgumentException.
         */
        void onDeviceFailed(final String uuid);
    }

    /**
     * There is no success method; a successful probe is reported through
     * DeviceListener.onDeviceFound.
     */
    public interface ProbeCallback {

        void onFailed();

        void onCanceled();
    }

    public interface ConnectCallback {

        void onSuccess();

        void onFailed();

        void onCanceled();
    }

    /**
     * Size of the pool created by start; tasks beyond ten wait in the queue, including the cancel
     * tasks.
     */
    public static final int THREAD_POOL_SIZE = 10;

    /**
     * UPnP timeout(ms).
     */
    public static final int UPNP_TIMEOUT = 10 * 1000;
    /**
     * 60,000 ms, six times UPNP_TIMEOUT; used as the second timeout for every request sent with a
     * proxy header.
     */
    public static final int PROXY_TIMEOUT = 10 * 1000 * 6;
    /**
     * Passed as the first timeout argument of HttpClient.httpGet on every request, both direct and
     * proxied.
     */
    public static final int HTTP_TIMEOUT = 10 * 1000;

    /**
     * request header for http get via dlna proxy.
     */
    public static final String DLNA_PROXY_HEADER = "X-Telepathy-DLNAProxy-DMP";

    /**
     * request header for http get via webapi proxy.
     */
    public static final String WEBAPI_PROXY_HEADER = "X-Telepathy-WebAPIProxy-HTTPClient";

    /**
     * device map. key = uuid.
     */
    public final Map<String, DeviceIdentity> devices = new ConcurrentHashMap<String, DeviceIdentity>();

    /** listener */
    public DeviceListener listener;

    /**
     * LocalBroadcastManager.
     */
    public final LocalBroadcastManager localBroadcastManager;

    /**
     * thread pool executor.
     */
    public ExecutorService executor;

    /**
     * The listener's found and lost calls, one at a time in the order they were posted: the loss
     * that removeDevice posts is told before a search that follows it finds the device again (on
     * the pool the find could be told first).
     */
    public ExecutorService notifier;

    /**
     * receiver.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            // Only the four actions in INTENT_FILTER arrive here. These handlers post network work
            // to the pool; only the map removal in removeDevice runs on the delivery thread.
            if ("com.draratro.scalar.webapi.lib.devicefinder.discovered".equals(action)) {
                dispatchDiscovered(UpnpObserver.this, intent);
                return;
            }
            if ("com.draratro.scalar.webapi.lib.devicefinder.lost".equals(action)) {
                dispatchLost(UpnpObserver.this, intent);
                return;
            }
            if ("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnVirtualDMSCreated".equals(action)) {
                dispatchVirtualDmsCreated(UpnpObserver.this, intent);
                return;
            }
            if ("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnVirtualDMSDestroyed".equals(action)) {
                dispatchVirtualDmsDestroyed(UpnpObserver.this, intent);
            }
        }
    };

    /**
     * intent filter.
     */
    public static final IntentFilter INTENT_FILTER = new IntentFilter() {
        {
            // Must list the same action strings that onReceive compares against, or those branches
            // never run.
            addAction("com.draratro.scalar.webapi.lib.devicefinder.discovered");
            addAction("com.draratro.scalar.webapi.lib.devicefinder.lost");
            addAction("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnVirtualDMSCreated");
            addAction("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnVirtualDMSDestroyed");
        }
    };

    /**
     * ProbeCallback.
     */
    public ProbeCallback probeCallback;

    /**
     * future.
     */
    public Future<?> probeFuture;

    /**
     * ConnectCallback.
     */
    public ConnectCallback connectCallback;

    /**
     * future.
     */
    public Future<?> connectFuture;

    /**
     * constructor.
     *
     * @param context context
     */
    public UpnpObserver(final Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * True as soon as one service/serviceType under device/serviceList maps to DIAL. Entries
     * without serviceType, or whose URN makes getByUrn throw IllegalArgumentException, are
     * skipped. An empty service list gives false.
     */
    public static boolean hasDialService(final String xml) {
        XMLTagItem tag = XmlTagParser.parseXmlString(xml);
        tag = tag.getChild("device");
        tag = tag.getChild("serviceList");

        List<XMLTagItem> items = tag.getChildren("service");
        for (XMLTagItem item : items) {
            tag = item.getChild("serviceType");
            if (XMLTagItem.EMPTY == tag) {
                continue;
            }
            try {
                SsdpServiceType sst = SsdpServiceType.getByUrn(tag.getText());
                if (sst == SsdpServiceType.DIAL) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                // ignore.
            }
        }
        return false;
    }

    public static boolean hasAppsListUrl(final XMLTagItem tag) {
        // True only when the child is not XMLTagItem.EMPTY; the URL text itself is not checked.
        XMLTagItem child = tag.getChild("X_DIALEX_DeviceInfo").getChild("X_DIALEX_AppsListURL");
        if (XMLTagItem.EMPTY != child) {
            // the presence of the tag is enough.
            child.getText();
            return true;
        }
        return false;
    }

    public static boolean hasAppsListUrlInDescription(final String xml) {
        XMLTagItem tag = XmlTagParser.parseXmlString(xml);
        tag = tag.getChild("device");

        return hasAppsListUrl(tag);
    }

    /**
     * extract host.
     *
     * @param url target UPnP's description URL
     * @return IPv4 host from URL, or null
     */
    public static String extractHost(final String url) {
        // Only plain http URLs are accepted; any other scheme, including https, gives null.
        if (!url.startsWith("http://")) {
            return null;
        }
        String host = url.substring(7).split(":")[0];
        if (null == host) {
            return host;
        }
        try {
            // Checks for valid host format
            IPv4AddressUtils.classifyAddress(host);
        } catch (final IPAddressFormatException e) {
            // A host that classifyAddress rejects gives null, which handleDiscovered treats as
            // "drop this device".
            return null;
        }
        return host;
    }

    /**
     * handle discovered device.
     *
     * @param observer observer.
     * @param intent   intent.
     */
    public static void dispatchDiscovered(final UpnpObserver observer, final Intent intent) {
        observer.handleDiscovered(intent);
    }

    /**
     * lost device.
     *
     * @param observer observer.
     * @param intent   intent.
     */
    public static void dispatchLost(final UpnpObserver observer, final Intent intent) {
        observer.handleLost(intent);
    }

    /**
     * get callback.
     *
     * @param observer observer.
     * @return callback.
     */
    public static ProbeCallback getProbeCallback(final UpnpObserver observer) {
        return observer.probeCallback;
    }

    /**
     * get future.
     *
     * @param observer observer.
     * @return future.
     */
    public static Future getProbeFuture(final UpnpObserver observer) {
        return observer.probeFuture;
    }

    /**
     * get callback.
     *
     * @param observer observer.
     * @return callback.
     */
    public static ConnectCallback getConnectCallback(final UpnpObserver observer) {
        return observer.connectCallback;
    }

    /**
     * get future.
     *
     * @param observer observer.
     * @return future.
     */
    public static Future getConnectFuture(final UpnpObserver observer) {
        return observer.connectFuture;
    }

    /**
     * handle virtual dms.
     *
     * @param observer observer.
     * @param intent   intent.
     */
    public static void dispatchVirtualDmsCreated(final UpnpObserver observer,
            final Intent intent) {
        observer.handleVirtualDmsCreated(intent);
    }

    /**
     * handle virtual dms.
     *
     * @param observer observer.
     * @param intent   intent.
     */
    public static void dispatchVirtualDmsDestroyed(final UpnpObserver observer,
            final Intent intent) {
        observer.handleVirtualDmsDestroyed(intent);
    }

    /**
     * get device identity.
     *
     * @param uuid     uuid.
     * @param model    tmp model(address).
     * @param location location.
     * @return identity.
     * @throws HttpException if failed
     */
    public static DeviceIdentity fetchDevice(final String uuid, final String model,
            final String location) throws HttpException {
        // create.
        return createDevice(uuid, model, location);
    }

    /**
     * get map.
     *
     * @param observer observer.
     * @return map.
     */
    public static Map getDevices(final UpnpObserver observer) {
        return observer.devices;
    }

    /**
     * get tag.
     *
     * @return tag.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * get listener.
     *
     * @param observer observer.
     * @return listener.
     */
    public static DeviceListener getListener(final UpnpObserver observer) {
        return observer.listener;
    }

    /**
     * The proxy argument is used as a request header name, not as a host.
     */
    public static String httpGetViaProxy(final String proxy,
            final String url) throws HttpException {
        return httpGetWithUserAgent(proxy, url);
    }

    /**
     * get description.
     *
     * @param url     url
     * @param timeout timeout
     * @return body
     * @throws HttpException on error
     */
    public static String fetchDescription(final String url, final int timeout) throws HttpException {
        return httpGetWithTimeout(url, timeout);
    }

    /**
     * get url.
     *
     * @param url url
     * @return body
     * @throws HttpException on error
     */
    public static String httpGetWithTimeout(final String url,
            final int timeoutMillis) throws HttpException {
        // A new HttpClient is made per call; HTTP_TIMEOUT is the first timeout and the caller's
        // value is the second.
        return new HttpClient().httpGet(url, HTTP_TIMEOUT, timeoutMillis);
    }

    /**
     * get url via dlna proxy.
     *
     * @param url url
     * @return body
     * @throws HttpException on error
     */
    public static String httpGetViaDlnaProxy(final String url) throws HttpException {
        return httpGetWithUserAgent(DLNA_PROXY_HEADER, url);
    }

    /**
     * get url via http proxy.
     *
     * @param proxy proxy name
     * @param url   url
     * @return body
     * @throws HttpException on error
     */
    public static String httpGetWithUserAgent(final String proxy,
            final String url) throws HttpException {
        HttpClient httpClient = new HttpClient();
        // The header name chooses the proxy path; the value is always "TV SideView/1.0", and the
        // second timeout is fixed at PROXY_TIMEOUT.
        httpClient.addRequestField(proxy, "TV SideView/1.0");
        return httpClient.httpGet(url, HTTP_TIMEOUT, PROXY_TIMEOUT);
    }

    /**
     * create device identity.
     *
     * @param uuid     uuid.
     * @param model    model.
     * @param location location.
     * @return identity.
     * @throws HttpException if failed
     */
    public static DeviceIdentity createDevice(final String uuid, final String model,
            final String location) throws HttpException {
        DeviceIdentity ret = new DeviceIdentity();

        ret.uuid = uuid;
        ret.model = model;
        ret.address = location;
        // The model "localhost" marks entries added by handleVirtualDmsCreated. These go through
        // the DLNA proxy header with a 60 s timeout; all others are fetched directly with
        // UPNP_TIMEOUT. The name field receives the whole response body.
        if ("localhost".equals(model)) {
            ret.name = httpGetViaDlnaProxy(location);
        } else {
            ret.name = httpGetWithTimeout(location, UPNP_TIMEOUT);
        }

        return ret;
    }

    /**
     * probe.
     *
     * @param address  description URL.
     * @param timeout  timeout.
     * @param callback callback.
     * @throws IPAddressFormatException if failed.
     */
    public void probe(final String address, final int timeout, final ProbeCallback callback)
            throws IPAddressFormatException {
        // check lan address.
        final String host = extractHost(address);
        // Private, loopback and any addresses are accepted. Anything else throws before a task is
        // submitted, so the callback is never called.
        final AddressType type = IPv4AddressUtils.classifyAddress(host);
        if (AddressType.PRIVATE != type
                && AddressType.LOOPBACK != type
                && AddressType.ANY != type) {
            throw new IPAddressFormatException();
        }

        // Each call overwrites the callback and future. The task reads the field when it reports,
        // so results go to whichever callback was set last, and cancelProbe reaches only the
        // latest future.
        probeCallback = callback;
        // submitTask returns null before start or after stop; the probe then never runs and no
        // callback fires.
        probeFuture = submitTask(new Runnable() {

            @Override
            public void run() {
                // do http get.
                String desc;

                try {
                    // Loopback descriptions go through the WebAPI proxy header with PROXY_TIMEOUT;
                    // the timeout argument is used only on the direct path.
                    if (type == AddressType.LOOPBACK) {
                        desc = httpGetViaProxy(WEBAPI_PROXY_HEADER, address);
                    } else {
                        desc = fetchDescription(address, timeout);
                    }
                } catch (HttpException e) {
                    getTag();
                    if (getProbeCallback(UpnpObserver.this) != null) {
                        getProbeCallback(UpnpObserver.this).onFailed();
                    }
                    return;
                }
                // check
                if (Thread.interrupted()) {
                    // cancel(true) interrupts this thread. Thread.interrupted also clears the
                    // flag. Probe reports onFailed here, whereas connect returns silently.
                    if (getProbeCallback(UpnpObserver.this) != null) {
                        getProbeCallback(UpnpObserver.this).onFailed();
                    }
                    return;
                }

                // fetch uuid.
                final XMLTagItem tag = XmlTagParser.parseXmlString(desc);
                // The UDN text becomes the map key; an empty UDN is treated as failure.
                String uuid = tag.getChild("device").getChild("UDN").getText();
                if (uuid.isEmpty()) {
                    if (getProbeCallback(UpnpObserver.this) != null) {
                        getProbeCallback(UpnpObserver.this).onFailed();
                    }
                    return;
                }

                // add device.
                DeviceIdentity device = new DeviceIdentity();
                device.uuid = uuid;
                device.model = host;
                device.address = address;
                device.name = desc;
                // put replaces any entry with the same uuid without the equality check that
                // addDevice makes, so the listener hears onDeviceFound on every successful probe.
                getDevices(UpnpObserver.this).put(uuid, device);
                notifyFound(device);
            }
        });
    }

    public void connect(final String address, final int timeout, final ConnectCallback callback)
            throws IPAddressFormatException {
        // check lan address.
        final String host = extractHost(address);
        final AddressType type = IPv4AddressUtils.classifyAddress(host);
        // Unlike probe, loopback is rejected here, so connect never uses a proxy path.
        if (AddressType.PRIVATE != type
                && AddressType.ANY != type) {
            throw new IPAddressFormatException();
        }

        connectCallback = callback;
        connectFuture = submitTask(new Runnable() {

            @Override
            public void run() {
                // do http get.
                String desc;

                try {
                    desc = fetchDescription(address, timeout);
                } catch (HttpException e) {
                    if (getConnectCallback(UpnpObserver.this) != null) {
                        getConnectCallback(UpnpObserver.this).onFailed();
                    }
                    return;
                }
                // check
                if (Thread.interrupted()) {
                    // An interrupted connect reports nothing here; cancelConnect calls onCanceled
                    // when its cancel succeeds.
                    return;
                }

                // fetch uuid.
                final XMLTagItem tag = XmlTagParser.parseXmlString(desc).getChild("device");
                String uuid = tag.getChild("UDN").getText();
                // Success also requires X_DIALEX_AppsListURL under device, not just a UDN.
                if (uuid.isEmpty() || !hasAppsListUrl(tag)) {
                    if (getConnectCallback(UpnpObserver.this) != null) {
                        getConnectCallback(UpnpObserver.this).onFailed();
                    }
                    return;
                }

                // add device.
                DeviceIdentity device = new DeviceIdentity();
                device.uuid = uuid;
                device.model = host;
                device.address = address;
                device.name = desc;
                // The device joins the map, but only connectCallback is told;
                // DeviceListener.onDeviceFound is not called on this path.
                getDevices(UpnpObserver.this).put(uuid, device);

                if (getConnectCallback(UpnpObserver.this) != null) {
                    getConnectCallback(UpnpObserver.this).onSuccess();
                }
            }
        });
    }

    /**
     * remove device.
     *
     * @param uuid uuid.
     */
    public final void removeDevice(final String uuid) {
        // The map is updated at once on the calling thread. The listener is told later by the
        // notifier, and only if an entry was removed, so repeated lost events notify at most once.
        // ConcurrentHashMap rejects a null uuid with NullPointerException.
        final DeviceIdentity device = devices.remove(uuid);

        // dispatch to the notifier.
        postTask(notifier, new Runnable() {
            public void run() {
                if (device != null) {
                    if (getListener(UpnpObserver.this) != null) {
                        getListener(UpnpObserver.this).onDeviceLost(uuid);
                    }
                }
            }
        });
    }

    /**
     * add device.
     *
     * @param uuid     uuid.
     * @param model    model.
     * @param location location.
     */
    public final void addDevice(final String uuid, final String model, final String location) {
        // dispatch to thread pool.
        postTask(new Runnable() {
            // Every discovery costs an HTTP GET before the duplicate check. An identical entry, as
            // judged by DeviceIdentity.equals, is skipped silently. A changed one replaces the old
            // entry and fires onDeviceFound again.
            public void run() {
                // select body.
                try {
                    // get http
                    final DeviceIdentity identity = fetchDevice(uuid, model, location);

                    // check.
                    if (getDevices(UpnpObserver.this).containsKey(uuid) &&
                            getDevices(UpnpObserver.this).get(uuid).equals(identity)) {
                        getTag();
                        return;
                    }

                    // add device.
                    getDevices(UpnpObserver.this).put(uuid, identity);
                    notifyFound(identity);
                } catch (final HttpException e) {
                    getTag();
                    if (getListener(UpnpObserver.this) != null) {
                        getListener(UpnpObserver.this).onDeviceFailed(uuid);
                    }
                } catch (final IllegalArgumentException e) {
                    getTag();
                    if (getListener(UpnpObserver.this) != null) {
                        getListener(UpnpObserver.this).onDeviceFailed(uuid);
                    }
                }
            }
        }
        );
    }

    /**
     * post task to thread pool.
     *
     * @param runnable runnable.
     */
    public final void postTask(final Runnable runnable) {
        postTask(executor, runnable);
    }

    /** Tells the listener, after the losses posted before, that the device was found. */
    private void notifyFound(final DeviceIdentity device) {
        postTask(notifier, new Runnable() {
            public void run() {
                if (getListener(UpnpObserver.this) != null) {
                    getListener(UpnpObserver.this).onDeviceFound(device);
                }
            }
        });
    }

    private static void postTask(final ExecutorService executor, final Runnable runnable) {
        // Work is dropped silently before start or after stop. removeDevice still updates the map,
        // but its listener call is lost.
        if (executor == null
                || executor.isShutdown()
                || executor.isTerminated()) {
            return;
        }
        try {
            executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            // nothing to do.
        }
    }

    /**
     * forget device.
     *
     * @param uuid device id
     */
    public void forgetDevice(final String uuid) {
        removeDevice(uuid);
    }

    /**
     * start.
     *
     * @param listener listener.
     */
    public void start(final DeviceListener listener) {
        this.listener = listener;
        // On restart the old pool is shut down, which lets its queued tasks finish, and a fresh
        // pool replaces it. The listener is swapped first, so those leftover tasks report to the
        // new listener.
        if (executor != null) {
            executor.shutdown();
            notifier.shutdown();
            localBroadcastManager.unregisterReceiver(receiver);
        }
        executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        notifier = Executors.newSingleThreadExecutor();

        // register receiver.
        localBroadcastManager.registerReceiver(receiver, INTENT_FILTER);
    }

    /**
     * submit task.
     *
     * @param runnable runnable.
     * @return future.
     */
    public final Future<?> submitTask(final Runnable runnable) {
        if (executor == null
                || executor.isShutdown()
                || executor.isTerminated()) {
            return null;
        }

        try {
            return executor.submit(runnable);
        } catch (RejectedExecutionException e) {
            // nothing to do.
        }
        return null;
    }

    /**
     * stop.
     */
    public void stop() {
        // The listener is cleared first, so tasks still draining after shutdown find it null and
        // skip notifications. The device map is kept across stop.
        listener = null;

        // shutdown.
        if (executor != null) {
            // shutdown does not interrupt running tasks; probe and connect callbacks can still
            // fire after stop.
            executor.shutdown();
            executor = null;
            notifier.shutdown();
            notifier = null;
        }

        // unregister receiver.
        try {
            localBroadcastManager.unregisterReceiver(receiver);
        } catch (final IllegalArgumentException e) {
            // ignore. nothing to do.
        }
    }

    /**
     * cancel probe.
     */
    public void cancelProbe() {
        // The cancel itself runs on the pool, so it does nothing before start or after stop.
        // onCanceled fires only when cancel(true) returns true, that is when the task had not
        // completed.
        postTask(new Runnable() {
            public void run() {
                if (getProbeFuture(UpnpObserver.this) != null) {
                    if (getProbeFuture(UpnpObserver.this).cancel(true)) {
                        getProbeCallback(UpnpObserver.this).onCanceled();
                    }
                }
            }
        });
    }

    public void cancelConnect() {
        postTask(new Runnable() {
            public void run() {
                if (getConnectFuture(UpnpObserver.this) != null) {
                    if (getConnectFuture(UpnpObserver.this).cancel(true)) {
                        getConnectCallback(UpnpObserver.this).onCanceled();
                    }
                }
            }
        });
    }

    /**
     * remove all devices.
     */
    public void removeAllDevices() {
        // The keySet of a ConcurrentHashMap allows removal during iteration. Entries added
        // meanwhile may or may not be visited.
        Set<String> keys = devices.keySet();
        for (String key : keys) {
            removeDevice(key);
        }
    }

    /**
     * list devices.
     *
     * @return array of found devices.
     */
    public Collection<DeviceIdentity> listDevices() {
        // A live view of the map, not a copy; later adds and removals show through it.
        return devices.values();
    }

    /**
     * handle intent.
     *
     * @param intent intent.
     */
    public final void handleDiscovered(final Intent intent) {
        // remote dms info.
        final PDeviceInfo deviceInfo =
                intent.getParcelableExtra("com.draratro.scalar.webapi.lib.devicefinder.discovered.deviceinfo");
        // model.
        final String model = extractHost(deviceInfo.location);
        // Descriptions that are not http or not an IPv4 literal produce null here and are never
        // added.
        if (model == null) {
            //Disable connection by hostname
            return;
        }
        addDevice(deviceInfo.uuid, model, deviceInfo.location);
    }

    /**
     * remove device.
     *
     * @param intent intent.
     */
    public final void handleLost(final Intent intent) {
        // remove device.
        removeDevice(intent.getStringExtra("com.draratro.scalar.webapi.lib.devicefinder.lost.uuid"));
    }

    /**
     * add dms.
     *
     * @param intent intent.
     */
    public final void handleVirtualDmsCreated(final Intent intent) {
        // get virtual dms model.
        final VirtualDMS virtualDMS =
                intent.getParcelableExtra("com.draratro.tvsideview.remoteaccess.DlnaProxy.VirtualDMS");
        // build url
        final String url = "http://localhost:" + virtualDMS.port + virtualDMS.path;
        // add dms.
        addDevice(virtualDMS.udn, "localhost", url);
    }

    /**
     * remove dms.
     *
     * @param intent intent.
     */
    public final void handleVirtualDmsDestroyed(final Intent intent) {
        // get virtual dms model.
        final VirtualDMS virtualDMS =
                intent.getParcelableExtra("com.draratro.tvsideview.remoteaccess.DlnaProxy.VirtualDMS");
        // remove dms from list
        removeDevice(virtualDMS.udn);
    }

}
