/*
 * Tracks the DLNA media renderers seen by a bound UPnP control-point service and drives the one
 * selected by UDN. Binding is asynchronous: once the service connects, the controller registers a
 * local kill-broadcast receiver, asks for the renderer list and registers a GENA listener.
 * Renderer rows are read from the service's content provider into the devices map, and each
 * renderer gets AVTransport and RenderingControl subscriptions whose IDs go into a static map
 * shared by all instances. Incoming GENA events for the selected UDN are parsed into transport and
 * rendering-control state and passed to the registered listeners. Selecting a device creates a
 * player and remote control for it, and shutdown undoes these steps in reverse.
 */
package com.draratro.tvsideview.functions.dmcminiremote.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.huey.dlna.DlnaDmcPlayer;
import com.draratro.huey.dlna.DlnaDmcRc;
import com.draratro.huey.dlna.HueyGenaEvent;
import com.draratro.huey.dlna.IHueyGenaEventListener;
import com.draratro.huey.dlna.IUpnpServiceCp;
import com.draratro.huey.dlna.MediaInfo;
import com.draratro.huey.dlna.ProtocolInfo;
import com.draratro.huey.dlna.TransportInfo;
import com.draratro.huey.dlna.UpnpServiceCp;

import app.dlna.RendererActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class DmrPlayerController {

    public static final String TAG;
    public static final int MODE_IDLE = 0;
    public static final int REFRESH_ALL = 2;
    public static final int MSEARCH_TIMEOUT_MS = 40000;
    /**
     * Keyed by subscriptionKey(udn, serviceType). The map is static, so all controller instances
     * share it, and a subscription made through one is seen as existing by the others.
     */
    public static Map<String, Integer> subscriptionIds;
    public final Context context;
    public final Map<String, RendererActions> devices;
    public boolean refreshLocked;
    /**
     * Derived only from the renderer's transport state in refreshTransportState. It is true for
     * playing, paused and transitioning.
     */
    public boolean playing;
    public DlnaDmcPlayer player;
    public AvtStateListener avtListener;
    public RcsStateListener rcsListener;
    public IUpnpServiceCp upnpService;
    public KillServiceReceiver killReceiver;
    public DmrAvtStateData avtState;
    public DmrRcsStateData rcsState;
    public String currentUri;
    public Handler handler;
    public String currentUdn;
    public ContentObserver contentObserver;
    public DlnaDmcRc rc;
    public ProtocolInfo protocolInfo;
    /**
     * While true, refreshDevices keeps the first cursor row per UDN, and clearDeviceCache is
     * allowed to clear the device map.
     */
    public boolean searching;

    public final ServiceConnection serviceConnection;
    public final IHueyGenaEventListener genaListener;

    static {
        TAG = "b";
        subscriptionIds = new ConcurrentHashMap<>();
    }

    public DmrPlayerController(Context context) {
        devices = new ConcurrentHashMap<>();
        refreshLocked = false;
        player = null;

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
                getTag();
                // upnpService is only set here, after bindService has returned. Code that runs
                // right after a bind request still sees it as null.
                upnpService = IUpnpServiceCp.Stub.asInterface(serviceBinder);
                callRegisterKillReceiver(DmrPlayerController.this);
                callRequestDmrList(DmrPlayerController.this);

                try {
                    // With a RemoteException here, no GENA events arrive, but the connection
                    // itself stays in place.
                    upnpService.registerGenaListener(getGenaListener(DmrPlayerController.this));
                } catch (RemoteException remoteException) {
                    getTag();
                    getTag();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                getTag();
                // The subscriptions stay in the static map. Only the kill receiver is dropped.
                upnpService = null;
                callUnregisterKillReceiver(DmrPlayerController.this);
            }
        };

        genaListener = new IHueyGenaEventListener.Stub() {
            // Created on the first state variable and reused afterwards. Its rcsState and avtState
            // carry over between events.
            private RenderingEventParser parser;

            @Override
            public void onStateChanged(String uuid, int status) throws RemoteException {
                getTag();
                getTag();
            }

            @Override
            public void onEvent(byte[] data) throws RemoteException {
                getTag();
                HueyGenaEvent event = HueyGenaEvent.blob2HueyGenaEvent(data);

                getTag();
                String eventUdn = event.mUdn;
                getTag();
                getTag();

                // Only events from the selected renderer are handled
                if (currentUdn == null || !currentUdn.equals(event.mUdn)) {
                    return;
                }

                for (int i = 0; i < event.mStateVariablesNum; i++) {
                    getTag();
                    String name = event.mName[i];
                    getTag();
                    String value = event.mValue[i];

                    if (parser == null) {
                        parser = new RenderingEventParser();
                    }

                    // A value that fails to parse stops handling of the remaining state variables
                    // in this event.
                    if (!parser.parseString(event.mValue[i])) {
                        return;
                    }

                    // Rendering-control changes are handled first. The continue skips the AVT
                    // check, so for a value that changes both, only the volume or mute callback
                    // fires.
                    if (parser.isRcsChanged()) {
                        // The state fields are updated even when no listener is registered, so
                        // getRcsState and getAvtState still reflect the latest event.
                        rcsState = parser.getRcsState();
                        if (rcsState == null || getRcsListener(DmrPlayerController.this) == null) {
                            continue;
                        }

                        switch (rcsState.getStatus()) {
                            case VOLUME:
                                getRcsListener(DmrPlayerController.this).onVolumeChanged(rcsState.getVolume());
                                break;
                            case MUTE:
                                getRcsListener(DmrPlayerController.this).onMuteChanged(rcsState.isMute());
                                break;
                            default:
                                break;
                        }
                        continue;
                    }

                    if (parser.isAvtChanged()) {
                        avtState = parser.getAvtState();

                        if (avtState == null || getAvtListener(DmrPlayerController.this) == null) {
                            continue;
                        }

                        getAvtListener(DmrPlayerController.this).onAvtStateChanged(avtState);
                    }
                }
            }
        };
        this.context = context;
        playing = false;
    }

    public static String getTag() {
        return TAG;
    }

    public static void callRegisterKillReceiver(DmrPlayerController controller) {
        controller.registerKillReceiver();
    }

    public static void callRequestDmrList(DmrPlayerController controller) {
        controller.requestDmrList();
    }

    public static IHueyGenaEventListener getGenaListener(DmrPlayerController controller) {
        return controller.genaListener;
    }

    public static void callUnregisterKillReceiver(DmrPlayerController controller) {
        controller.unregisterKillReceiver();
    }

    public static void callRefreshDevices(DmrPlayerController controller) {
        controller.refreshDevices();
    }

    public static RcsStateListener getRcsListener(DmrPlayerController controller) {
        return controller.rcsListener;
    }

    public static AvtStateListener getAvtListener(DmrPlayerController controller) {
        return controller.avtListener;
    }

    /**
     * Reads protocol info from the cached renderer row. It returns null for a UDN that
     * refreshDevices has not stored.
     */
    public ProtocolInfo getProtocolInfo(String udn) {
        RendererActions renderer = devices.get(udn);
        return renderer == null ? null : renderer.getProtocolInfo();
    }

    public boolean ensureServiceBound() {
        return bindUpnpService();
    }

    /**
     * If a player already exists, it is kept and true is returned, whatever UDN is passed.
     * selectDevice calls resetSession first so that a new UDN gets a new player.
     */
    public final boolean createPlayer(String udn) {
        Objects.toString(upnpService);
        if (player != null) {
            return true;
        }
        player = DlnaDmcPlayer.create(context, upnpService, udn);
        if (player == null) {
            DlnaDmcPlayer.getLastError();
            DlnaDmcPlayer.getLastErrorMsg();
            return false;
        }

        // The cached device entry is tried first, then the player's own query. If neither gives
        // protocol info, the player is released and the call fails, so a live player always has
        // protocolInfo set.
        protocolInfo = getProtocolInfo(udn);
        if (protocolInfo == null) {
            protocolInfo = player.getProtocolInfo();
            if (protocolInfo == null) {
                DlnaDmcPlayer.getLastError();
                DlnaDmcPlayer.getLastErrorMsg();
                releasePlayer();
                return false;
            }
        }
        return true;
    }

    public final boolean createRemoteControl(String udn) {
        if (rc != null) {
            return true;
        }

        rc = DlnaDmcRc.create(context, upnpService, udn);
        if (rc == null) {
            return false;
        }

        return true;
    }

    /**
     * currentUdn is set before any check, so GENA filtering follows this UDN even when selection
     * fails later on.
     */
    public boolean selectDevice(String udn) {
        if (TextUtils.isEmpty(udn)) {
            return false;
        }

        currentUdn = udn;

        // Without a bound service, a successful bind request is enough to continue, and the
        // device-map check is skipped. With a service, the UDN must already be in the device map.
        if (upnpService == null) {
            if (!ensureServiceBound()) {
                return false;
            }
        } else if (!hasDevice(udn)) {
            return false;
        }

        refreshTransportState(udn);
        // Drops any player and remote control tied to the previous renderer.
        resetSession();

        if (!createPlayer(udn)) {
            return false;
        }

        if (!createRemoteControl(udn)) {
            return false;
        }

        return true;
    }

    public boolean hasDevice(String udn) {
        return devices.containsKey(udn);
    }

    public boolean isReady() {
        return upnpService != null && player != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public final void registerKillReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        // Registered through LocalBroadcastManager, so only broadcasts sent within this app reach
        // it.
        intentFilter.addAction("com.draratro.tvsideview.killservice");
        killReceiver = new KillServiceReceiver();
        localBroadcastManager.registerReceiver(killReceiver, intentFilter);
    }

    public void resetSession() {
        releasePlayer();
        clearRemoteControl();
    }

    public void clearAvtListener() {
        avtListener = null;
    }

    public void clearRcsListener() {
        rcsListener = null;
    }

    /**
     * If the service is not bound yet, this only starts the bind. The list is then requested from
     * onServiceConnected once the binding completes.
     */
    public final void requestDmrList() {
        if (upnpService == null) {
            ensureServiceBound();
            return;
        }

        try {
            // Failures are ignored. The device map is then filled from provider changes seen by
            // the content observer.
            upnpService.refreshDmrList(REFRESH_ALL, null);
        } catch (RemoteException remoteException) {
        }
    }

    /**
     * Can be called again: the handler thread is created once and reused, while the content
     * observer is replaced on each call so only one stays registered.
     */
    public void startSearch() {
        refreshLocked = false;
        searching = true;

        ensureServiceBound();
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("dmr_search");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                callRefreshDevices(DmrPlayerController.this);
            }
        });

        if (contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }

        // onChange runs on the dmr_search handler thread, so refreshDevices runs there too, off
        // the main thread.
        contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                getTag();
                callRefreshDevices(DmrPlayerController.this);
            }
        };

        context.getContentResolver().registerContentObserver(UpnpServiceCp.CONTENT_URI, true, contentObserver);
        requestDmrList();
    }

    public void searchDevice(String udn) {
        sendMSearch(udn, MSEARCH_TIMEOUT_MS);
    }

    /**
     * Asks the provider for an M-SEARCH by passing the timeout and UDN through Cursor.respond on a
     * renderer query. An empty UDN or a null cursor sends nothing.
     */
    public void sendMSearch(String udn, int timeoutMs) {
        if (TextUtils.isEmpty(udn)) {
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return;
        }

        // Matches rows whose device type contains the MEDIA_RENDERER constant between colons.
        // refreshDevices uses the same filter.
        String selection = UpnpServiceCp.DEVICE_TYPE + " like '%:" + UpnpServiceCp.MEDIA_RENDERER + ":%'";
        Cursor cursor = contentResolver.query(UpnpServiceCp.CONTENT_URI, UpnpServiceCp.PROJECTION, selection, null, null);

        if (cursor == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(UpnpServiceCp.RESPOND_MSEARCH_TIMEOUT, timeoutMs);
        bundle.putString(UpnpServiceCp.RESPOND_MSEARCH_UDN, udn);
        cursor.respond(bundle);
        cursor.close();
    }

    public void setAvtListener(AvtStateListener listener) {
        avtListener = listener;
    }

    public void setRcsListener(RcsStateListener listener) {
        rcsListener = listener;
    }

    /**
     * Subscribes each service only once per UDN across all instances. A returned ID of 0 is not
     * stored, so the next refresh tries again.
     */
    public final void subscribeServices(String udn) {
        if (upnpService == null) {
            return;
        }

        try {
            if (!subscriptionIds.containsKey(subscriptionKey(udn, "urn:schemas-upnp-org:service:AVTransport"))) {
                int sid = upnpService.subscribe(udn, "urn:schemas-upnp-org:service:AVTransport");
                if (sid != 0) {
                    subscriptionIds.put(subscriptionKey(udn, "urn:schemas-upnp-org:service:AVTransport"), sid);
                }
            }

            if (!subscriptionIds.containsKey(subscriptionKey(udn, "urn:schemas-upnp-org:service:RenderingControl"))) {
                int sid = upnpService.subscribe(udn, "urn:schemas-upnp-org:service:RenderingControl");
                if (sid != 0) {
                    subscriptionIds.put(subscriptionKey(udn, "urn:schemas-upnp-org:service:RenderingControl"), sid);
                }
            }
        } catch (RemoteException remoteException) {
        }
    }

    /**
     * The order matters: subscriptions are cancelled and the listener is unregistered while the
     * binder is still usable, and only then is the service unbound.
     */
    public final void disconnectAll() {
        if (upnpService == null || serviceConnection == null) {
            return;
        }

        try {
            unsubscribeAll();
            try {
                upnpService.unregisterGenaListener(genaListener);
            } catch (RemoteException remoteException) {
            }
            context.unbindService(serviceConnection);
            upnpService = null;
            unregisterKillReceiver();
        } catch (IllegalArgumentException exception) {
        }
    }

    public final void unregisterKillReceiver() {
        if (killReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(killReceiver);
            killReceiver = null;
        }
    }

    public final void unsubscribeAll() {
        if (subscriptionIds == null || subscriptionIds.isEmpty()) {
            return;
        }

        if (upnpService == null) {
            return;
        }

        try {
            // IDs are copied before the calls. A RemoteException stops the remaining unsubscribes,
            // but the map is cleared anyway.
            List<Integer> sids = new ArrayList<>(subscriptionIds.values());
            for (int sid : sids) {
                upnpService.unsubscribe(sid);
            }
        } catch (RemoteException remoteException) {
        }

        subscriptionIds.clear();
    }

    /**
     * Rebuilds the device map from scratch on each call. For example, with searching on and two
     * rows for UDN A, the first row is kept; with searching off, the second row replaces it.
     */
    public final void refreshDevices() {
        if (refreshLocked) {
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return;
        }

        String selection = UpnpServiceCp.DEVICE_TYPE + " like '%:" + UpnpServiceCp.MEDIA_RENDERER + ":%'";
        Cursor cursor = contentResolver.query(UpnpServiceCp.CONTENT_URI, UpnpServiceCp.PROJECTION, selection, null, null);

        if (cursor == null) {
            return;
        }

        devices.clear();

        if (cursor.moveToFirst()) {
            do {
                String udn = cursor.getString(cursor.getColumnIndex(UpnpServiceCp.UDN));
                // Subscribing comes before the duplicate check, so each UDN in the cursor is
                // checked against the subscription map.
                subscribeServices(udn);

                if (searching && devices.containsKey(udn)) {
                    continue;
                }

                RendererActions renderer = new RendererActions(cursor);
                devices.put(udn, renderer);

                // The selected renderer's transport state is refreshed whenever its row is
                // reloaded.
                if (currentUdn != null && currentUdn.equals(udn)) {
                    refreshTransportState(udn);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * The return value is the result of bindService, meaning the bind request was accepted, not
     * that the service is connected.
     */
    public final boolean bindUpnpService() {
        if (context == null) {
            return false;
        }

        if (upnpService != null) {
            return true;
        }

        Intent intent = new Intent(context, UpnpServiceCp.class);
        return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Always returns true for a non-empty UDN, even when selectDevice fails. The same UDN only
     * refreshes transport state, without recreating the player.
     */
    public boolean updateSelectedDevice(String udn) {
        if (TextUtils.isEmpty(udn)) {
            return false;
        }

        if (currentUdn != null && currentUdn.compareTo(udn) == 0) {
            refreshTransportState(udn);
            return true;
        }

        currentUdn = udn;
        // Cleared so that the media URI of the previous renderer is not reported for the new one.
        currentUri = null;
        selectDevice(udn);
        return true;
    }

    public final void refreshTransportState(String udn) {
        if (upnpService == null) {
            return;
        }

        try {
            // Instance 0 is queried. A missing or undecodable blob counts as not playing.
            byte[] transportBytes = upnpService.getTransportInfo(udn, 0);

            if (transportBytes != null) {
                TransportInfo transportInfo = TransportInfo.blob2TransportInfo(transportBytes);
                if (transportInfo != null) {
                    transportInfo.getState();
                    avtState = DmrAvtStateData.fromTransportInfo(transportInfo);

                    switch (avtState.status) {
                        case PLAYING:
                        case PAUSED_PLAYBACK:
                        case TRANSITIONING:
                            playing = true;
                            break;
                        default:
                            playing = false;
                            break;
                    }
                } else {
                    playing = false;
                }
            } else {
                playing = false;
            }

            // The media URI is refreshed only while playing. Otherwise the last known currentUri
            // is kept.
            if (playing) {
                byte[] mediaBytes = upnpService.getMediaInfo(udn, 0);
                if (mediaBytes != null) {
                    MediaInfo mediaInfo = MediaInfo.blob2MediaInfo(mediaBytes);
                    if (mediaInfo != null) {
                        currentUri = mediaInfo.getCurrentUri();
                        mediaInfo.getCurrentUri();
                        mediaInfo.getCurrentUriMetadata();
                        mediaInfo.getMediaDuration();
                        mediaInfo.getNextUri();
                        mediaInfo.getNextUriMetadata();
                        mediaInfo.getNrTracks();
                        mediaInfo.getPlayMedium();
                        mediaInfo.getRecordMedium();
                        mediaInfo.getWriteStatus();
                    }
                }
            }
        } catch (RemoteException remoteException) {
        }
    }

    /**
     * Does something only during a search, and it always ends the search state.
     */
    public final void clearDeviceCache() {
        if (!searching) {
            return;
        }

        if (devices.isEmpty()) {
            searching = false;
            return;
        }

        devices.clear();
        searching = false;
    }

    public final void unregisterObservers() {
        if (context != null && contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }

        if (handler != null) {
            handler.removeCallbacks(null);
            // Quitting the looper ends the dmr_search thread. handler is set to null so that
            // startSearch creates a new one.
            handler.getLooper().quit();
            handler = null;
        }
    }

    /**
     * Tears down in the reverse order of setup: the session, then the observers, the device cache,
     * and finally subscriptions and the service binding.
     */
    public void shutdown() {
        resetSession();
        unregisterObservers();
        clearDeviceCache();
        disconnectAll();
    }

    public final void clearRemoteControl() {
        if (rc != null) {
            rc = null;
        }
    }

    public final void releasePlayer() {
        if (player != null) {
            // protocolInfo is cleared with the player, so getSelectedProtocolInfo returns null
            // until createPlayer succeeds again.
            protocolInfo = null;
            player.release();
            player = null;
        }
    }

    public final String subscriptionKey(String udn, String serviceType) {
        // For example, udn "X" and AVTransport give "X-urn:schemas-upnp-org:service:AVTransport".
        return udn + "-" + serviceType;
    }

    public DlnaDmcPlayer getPlayer() {
        return player;
    }

    public DlnaDmcRc getRemoteControl() {
        return rc;
    }

    public RendererActions getDevice(String udn) {
        return devices.get(udn);
    }

    public DmrAvtStateData getAvtState() {
        return avtState;
    }

    public String getCurrentUri() {
        return currentUri;
    }

    public List<RendererActions> getDevices() {
        // Returns a copy, so callers can iterate it while refreshDevices clears and refills the
        // map.
        return new ArrayList<>(devices.values());
    }

    public DmrRcsStateData getRcsState() {
        return rcsState;
    }

    /**
     * The controller drives the one renderer selected by UDN, so a renderer key always has to
     * name it: the uuid is never ignored.
     */
    public boolean isUuidIgnored() {
        return false;
    }

    public String getSelectedUdn() {
        return currentUdn;
    }

    public ProtocolInfo getSelectedProtocolInfo() {
        return protocolInfo;
    }

    public interface AvtStateListener {
        void onAvtStateChanged(DmrAvtStateData avtStateData);
    }

    public interface RcsStateListener {
        void onMuteChanged(boolean isMuted);
        void onVolumeChanged(int volume);
    }

    public class KillServiceReceiver extends BroadcastReceiver {
        public KillServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            getTag();
            // A matching local broadcast shuts down the whole controller, including unbinding from
            // the service.
            if ("com.draratro.tvsideview.killservice".equals(action)) {
                shutdown();
            }
        }
    }
}
