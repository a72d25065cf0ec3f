/*
 * Drives playback on a network renderer for the current recorded content. Public methods lazily
 * call initialize(), which creates a DmrPlaybackController with this manager as its listener,
 * takes the application's DmrPlayerController and starts a HandlerThread running a RemoteHandler.
 * Play, pause, stop, seek, mute and volume requests are queued as messages; the handler checks
 * Wi-Fi, runs each command under a shared lock and reports success or failure to every
 * RemoteListener. Playback callbacks fan out to the same listener list, which is guarded by
 * synchronizing on itself. Content and metadata set by the caller supply the duration, the resume
 * position saved through RecordingFacade, and the remote-key broadcast.
 */
package com.draratro.tvsideview.functions.dmcminiremote.player;

import app.recording3.RecordedContentWrapper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dlna.RendererActions;
import app.recording.core.RecordingFacade;

import com.draratro.huey.dlna.DlnaDmcPlayer;
import com.draratro.huey.dlna.TransportInfo;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * DmcMiniRemote機能を提供するクラスです。
 */
public class DmcPelneRaManager implements DmrPlaybackController.PlaybackListener {

    public final String TAG = DmcPelneRaManager.class.getSimpleName();

    /**
     * リモートキーイベントで送るUUIDのキー
     */
    public static final String UUID_EXTRA = "uuid";

    /**
     * リモートキーイベント
     */
    public static final String REMOTE_KEY_ACTION =
            "com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager.REMOTE_KEY_ACTION";

    /**
     * ユーザ操作に基づいたコマンド
     */
    public static enum DmcCommand {
        PLAY,
        PAUSE,
        STOP,
        SEEK,
        MUTE,
        SET_VOLUME,
    }

    /**
     * Taken from the application in the constructor; RemoteHandler checks isReady() before
     * handling any message.
     */
    public final WifiInterfaceManager wifiInterfaceManager;

    /**
     * A RemoteHandler on a private HandlerThread, created by initialize() only while unavailable
     * is false; null before that and after release(), so the methods that post to it depend on
     * initialize() having created it.
     */
    public Handler handler;

    public Context context;

    /**
     * Set true when initialize() cannot bind the player controller's service; while it is true,
     * initialize() skips handler creation and binding, and most public methods skip initialize()
     * altogether; release() clears it.
     */
    public boolean unavailable;

    /**
     * Serializes calls on playbackController between the handler thread and requestPosition(),
     * which runs on the caller's thread.
     */
    public final Lock lock = new ReentrantLock();

    /**
     * Created by initialize(), dropped after a successful stop and by release(); when it is null,
     * handler commands report failure.
     */
    public DmrPlaybackController playbackController;

    /**
     * The application's controller, fetched in initialize(); release() shuts it down and drops the
     * reference.
     */
    public DmrPlayerController playerController;

    /**
     * Last non-negative reading from requestPosition(); saveResumePosition() subtracts it from
     * getDuration(), so it is treated as milliseconds.
     */
    public int lastPosition;

    /**
     * Every iteration and mutation synchronizes on this list, but the emptiness checks before
     * those blocks read it without the lock.
     */
    public List<RemoteListener> listeners = new ArrayList<RemoteListener>();

    /**
     * Supplies getDuration() and the path and image that saveResumePosition() stores.
     */
    public RecordedContentWrapper currentContent;

    public BrowseMetadataInfo metadata;

    /**
     * True from setVolume() posting MSG_SET_VOLUME until the handler finishes it, so requests made
     * while one is in flight are dropped, not queued.
     */
    public boolean volumeSetting = false;

    /**
     * Same guard as volumeSetting, but for seek() and MSG_SEEK.
     */
    public boolean seeking = false;

    /**
     * Remoteイベントを通知するためのリスナです。
     */
    public static interface RemoteListener {
        /**
         * 再生完了時に呼ばれます。<br>
         * UIスレッドとは別スレッドから呼ばれる可能性があります。
         */
        abstract void onCompletion();

        /**
         * 再生停止時に呼ばれます。<br>
         * UIスレッドとは別スレッドから呼ばれる可能性があります。
         */
        abstract void onStop();

        /**
         * 再生制御が成功した時に呼ばれます。
         */
        abstract void onCommandSucceeded(DmcPelneRaManager.DmcCommand command);

        /**
         * 再生制御が失敗した時に呼ばれます。
         */
        abstract void onCommandFailed(DmcPelneRaManager.DmcCommand command);

        /**
         * 音量を通知する時に呼ばれます。
         */
        abstract void onVolumeNotified(int volume);

        /**
         * 再生位置を通知する時に呼ばれます。
         */
        abstract void onPositionChanged(int position, int duration);

        /**
         * レンダラとのセッションでエラーが起きた時に呼ばれます。
         */
        abstract void onError(int category, int errorCode);

    }

    /**
     * The application context is cast to TvSideView, so the context must belong to that
     * application; everything else is deferred to initialize().
     */
    public DmcPelneRaManager(Context context) {
        this.context = context;
        this.unavailable = false;
        this.wifiInterfaceManager = ((TvSideView) context.getApplicationContext()).getWifiInterfaceManager();
    }

    /**
     * False before initialize(), after a successful stop and after release(), because each of
     * these leaves playbackController null.
     */
    public boolean isActive() {
        return playbackController != null && playbackController.isReady();
    }

    /**
     * Returns the player controller's selectDevice() result.
     */
    public boolean connectRenderer(String udn) {

        if (!unavailable) {
            initialize();
        }

        return playerController.selectDevice(udn);
    }

    /**
     * 再生制御コマンドを処理するハンドラ
     */
    public class RemoteHandler extends Handler {
        /**
         * arg1 carries the position for MSG_SEEK, 1 or 0 for MSG_MUTE and the level for
         * MSG_SET_VOLUME.
         */
        public static final int MSG_PLAY = 0;
        public static final int MSG_PAUSE = 1;
        public static final int MSG_STOP = 2;
        public static final int MSG_QUIT = 4;
        public static final int MSG_SEEK = 5;
        public static final int MSG_MUTE = 6;
        public static final int MSG_SET_VOLUME = 7;
        public static final int MSG_NOTIFY_VOLUME = 8;

        /**
         * initialize() passes the looper of a dedicated HandlerThread, so commands run off the
         * caller's thread one at a time, in arrival order.
         */
        public RemoteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            // When Wi-Fi is not ready, every message, MSG_QUIT included, is dropped after the
            // toast and the onStop notices.
            if (!wifiInterfaceManager.isReady()) {
                notifyWifiDisconnected();
                return;
            }
            // Rebuilds a controller that a successful STOP cleared, so a PLAY after STOP gets a
            // fresh one.
            if (playbackController == null) {
                initialize();
            }
            switch (msg.what) {
            case MSG_PLAY: {
                boolean isSuccess = false;
                // The lock covers only the controller call; listeners are notified after it is
                // released, so callbacks run without holding it.
                lock.lock();
                try {
                    if (playbackController != null) {
                        isSuccess = playbackController.play();
                    }
                } finally {
                    lock.unlock();
                }

                // A missing controller leaves isSuccess false and counts as a failure.
                if (!isSuccess) {
                    notifyCommandFailed(DmcCommand.PLAY);
                } else {
                    notifyCommandSucceeded(DmcCommand.PLAY);
                }
            }
                break;

            case MSG_PAUSE: {
                boolean isSuccess = false;
                lock.lock();
                try {
                    if (playbackController != null) {
                        isSuccess = playbackController.pause();
                    }
                } finally {
                    lock.unlock();
                }

                if (!isSuccess) {
                    notifyCommandFailed(DmcCommand.PAUSE);
                } else {
                    notifyCommandSucceeded(DmcCommand.PAUSE);
                }
            }
                break;

            case MSG_STOP: {
                boolean isSuccess = false;
                lock.lock();
                try {
                    if (playbackController != null) {
                        isSuccess = playbackController.stop();
                        if (isSuccess) {
                            // Dropping the controller makes the next command build a new one
                            // through initialize().
                            playbackController = null;
                        }
                    }
                } finally {
                    lock.unlock();
                }

                if (!isSuccess) {
                    notifyCommandFailed(DmcCommand.STOP);
                } else {
                    notifyCommandSucceeded(DmcCommand.STOP);
                }
            }
                break;

            case MSG_QUIT:
                // Quitting the looper ends the handler thread, so messages posted later are not
                // processed.
                getLooper().quit();
                break;

            case MSG_SEEK: {
                int position = msg.arg1;
                boolean isSuccess = false;
                lock.lock();
                try {
                    if (playbackController != null) {
                        isSuccess = playbackController.seek(position);
                    }
                } finally {
                    lock.unlock();
                    // Cleared in finally, so seek() accepts a new request even if the controller
                    // call throws.
                    seeking = false;
                }

                if (!isSuccess) {
                    notifyCommandFailed(DmcCommand.SEEK);
                } else {
                    notifyCommandSucceeded(DmcCommand.SEEK);
                }
            }
                break;

            case MSG_MUTE: {
                int mute = msg.arg1;
                boolean isSuccess = false;
                lock.lock();
                try {
                    if (playbackController != null) {
                        // Only 1 and 0 are acted on; any other arg1, such as 2, leaves isSuccess
                        // false and reports a MUTE failure.
                        if (mute == 1) {
                            isSuccess = playbackController.setMute(true);
                        } else if (mute == 0) {
                            isSuccess = playbackController.setMute(false);
                        }
                    }
                } finally {
                    lock.unlock();
                }

                if (!isSuccess) {
                    notifyCommandFailed(DmcCommand.MUTE);
                } else {
                    notifyCommandSucceeded(DmcCommand.MUTE);
                }
            }
                break;

            case MSG_SET_VOLUME: {
                int volume = msg.arg1;
                boolean isSuccess = false;
                lock.lock();
                try {
                    if (playbackController != null) {
                        isSuccess = playbackController.setVolume(volume);
                    }
                } finally {
                    lock.unlock();
                    // Cleared in finally, for the same reason as seeking.
                    volumeSetting = false;
                }

                if (!isSuccess) {
                    notifyCommandFailed(DmcCommand.SET_VOLUME);
                } else {
                    notifyCommandSucceeded(DmcCommand.SET_VOLUME);
                }
            }
                break;

            case MSG_NOTIFY_VOLUME: {
                // Listeners receive -1 when there is no controller.
                int volume = -1;
                lock.lock();
                try {
                    if (playbackController != null) {
                        volume = playbackController.getVolume();
                    }
                } finally {
                    lock.unlock();
                }

                // Returning here ends handleMessage, which has the same effect as the break below.
                if ((listeners == null) || (listeners.size() <= 0)) {
                    return;
                }

                synchronized (listeners) {
                    for (RemoteListener item : listeners) {
                        item.onVolumeNotified(volume);
                    }
                }
            }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Called from the handler thread, so listeners receive these callbacks off the UI thread.
     */
    public final void notifyCommandFailed(DmcCommand type) {
        if ((listeners == null) || (listeners.size() <= 0)) {
            return;
        }

        synchronized (listeners) {
            for (RemoteListener listener : listeners) {
                listener.onCommandFailed(type);
            }
        }
    }
    
    public final void notifyCommandSucceeded(DmcCommand type) {
        if ((listeners == null) || (listeners.size() <= 0)) {
            return;
        }

        synchronized (listeners) {
            for (RemoteListener listener : listeners) {
                listener.onCommandSucceeded(type);
            }
        }
    }

    /**
     * Posts only; the outcome reaches listeners later through onCommandSucceeded or
     * onCommandFailed.
     */
    public void pause() {
        if (!unavailable) {
            initialize();
        }
        handler.sendEmptyMessage(RemoteHandler.MSG_PAUSE);
    }

    public void play() {
        if (!unavailable) {
            initialize();
        }
        handler.sendEmptyMessage(RemoteHandler.MSG_PLAY);
    }

    /**
     * Runs a DmrConnectTask from position 0 on the shared thread-pool executor with the current
     * playbackController; the callback receives the result.
     */
    public void browse(Context context, String udn, String sObjId, BrowseMetadataInfo metadata,
            DmrConnectTask.ConnectCallback callback) {
        if (!unavailable) {
            initialize();
        }

        new DmrConnectTask(context, playbackController, udn, metadata, 0, callback)
                .executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    /**
     * AVTの通知を受け取るためリスナを登録します。
     * @param listener リスナ
     */
    public void setAvtStateListener(DmrPlayerController.AvtStateListener listener) {
        playerController.setAvtListener(listener);
    }

    /**
     * リスナを登録します。
     * @param listener リスナ
     */
    public void addListener(RemoteListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Rcsの通知を受け取るためリスナを登録します。
     * @param listener リスナ
     */
    public void setRcsStateListener(DmrPlayerController.RcsStateListener listener) {
        playerController.setRcsListener(listener);
    }

    /**
     * 継続中のGENAイベント購読を再設定します。<br>
     */
    public void renewSubscription() {
        playerController.subscribeServices(playerController.getSelectedUdn());
    }

    /**
     * Unlike the other methods, this also initializes when playerController is null even if
     * unavailable is set. An unknown UDN ends at once with -5 and the DLNA player's last error; a
     * renderer that cannot seek starts at 0 instead of pos.
     */
    public void browseAt(Context context, String udn, String sObjId, BrowseMetadataInfo metadata, int pos,
            DmrConnectTask.ConnectCallback callback) {
        if (!unavailable || (playerController == null)) {
            initialize();
        }
        RendererActions actions = playerController.getDevice(udn);
        if (actions == null) {
            callback.onError(-5, DlnaDmcPlayer.getLastError());
            return;
        }
        if (!actions.canSeek()) {
            pos = 0;
        }
        new DmrConnectTask(context, playbackController, udn, metadata, pos, callback)
                .executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    /**
     * GENAイベントの購読を停止します。
     * @param udn サーバ識別子
     */
    public void unsubscribe(String udn) {
        if (!unavailable) {
            initialize();
        }

        playerController.unsubscribeAll();
    }

    /**
     * Drops the request while an earlier seek is still pending. For example, seek(10000),
     * seek(12000) and seek(15000) in quick succession send only 10000 if the handler has not
     * finished it yet.
     */
    public void seek(int position) {
        if (!unavailable) {
            initialize();
        }
        if (seeking) {
            return;
        }
        seeking = true;
        Message msg = new Message();
        msg.what = RemoteHandler.MSG_SEEK;
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    /**
     * 再生完了を通知します。
     */
    @Override
    public void onCompletion() {
        // Invoked by playbackController, which initialize() registers this manager with; it runs
        // on that controller's calling thread.
        if ((listeners == null) || (listeners.size() <= 0)) {
            return;
        }

        synchronized (listeners) {
            for (RemoteListener listener : listeners) {
                listener.onCompletion();
            }
        }
    }

    /**
     * 停止を通知します。
     */
    @Override
    public void onStop() {
        if ((listeners == null) || (listeners.size() <= 0)) {
            return;
        }

        synchronized (listeners) {
            for (RemoteListener listener : listeners) {
                listener.onStop();
            }
        }
    }

    /**
     * 再生エラーを通知します。
     */
    @Override
    public void onError(TransportInfo transportInfo, int what, int extra) {
        // Listeners get what as the category and extra as the code; transportInfo is not passed
        // on.
        if ((listeners == null) || (listeners.size() <= 0)) {
            return;
        }

        synchronized (listeners) {
            for (RemoteListener listener : listeners) {
                listener.onError(what, extra);
            }
        }
    }

    /**
     * Reads the renderer's position on the calling thread and reports it with onPositionChanged;
     * -1 when the renderer gives none.
     */
    public void requestPosition() {
        if (!unavailable) {
            initialize();
        }
        int position = -1;
        lock.lock();
        try {
            if (playbackController != null) {
                position = playbackController.getPosition();
            }
        } finally {
            lock.unlock();
        }
        // A negative reading still goes to listeners but leaves lastPosition alone, so
        // saveResumePosition() keeps the last good value.
        if (position >= 0) {
            lastPosition = position;
        }
        // The duration comes from the content's metadata, not from the renderer.
        onPositionChanged(null, position, getDuration());
    }

    public void onPositionChanged(TransportInfo transportInfo, int position, int duration) {
        if ((listeners == null) || (listeners.size() <= 0)) {
            return;
        }

        synchronized (listeners) {
            for (RemoteListener listener : listeners) {
                listener.onPositionChanged(position, duration);
            }
        }
    }

    /**
     * After a successful select, the UDN itself is used as the uuid for the remote-key check.
     */
    public void selectRenderer(String udn) {
        if (!unavailable) {
            initialize();
        }
        if (playerController.selectDevice(udn)) {
            notifyRemoteKeyIfMatched(udn);
        }
    }

    /**
     * True when the renderer with this UDN is in the controller's renderer list.
     */
    public boolean hasRenderer(String udn) {
        if (!unavailable) {
            initialize();
        }
        return playerController.hasDevice(udn);
    }

    /**
     * Searches the network for one renderer by UDN; the renderer list takes it in when it
     * answers.
     */
    public void addRenderer(String udn) {
        if (!unavailable) {
            initialize();
        }
        playerController.searchDevice(udn);
    }

    /**
     * A local broadcast inside the app process; receivers read the renderer id from UUID_EXTRA.
     */
    public final void sendRemoteKeyAction(String uuid) {
        Intent intent = new Intent(REMOTE_KEY_ACTION);
        intent.putExtra(UUID_EXTRA, uuid);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Null metadata is ignored and keeps the earlier value; a null uuid stores the metadata
     * without attempting the broadcast.
     */
    public void setMetadata(BrowseMetadataInfo metadata, String uuid) {
        if (metadata == null)
            return;

        this.metadata = metadata;

        if (uuid == null)
            return;

        notifyRemoteKeyIfMatched(uuid);
    }

    /**
     * Expects 1 to mute or 0 to unmute; see MSG_MUTE.
     */
    public void setMute(int mute) {
        if (!unavailable) {
            initialize();
        }
        Message msg = new Message();
        msg.what = RemoteHandler.MSG_MUTE;
        msg.arg1 = mute;
        handler.sendMessage(msg);
    }

    public void setContent(RecordedContentWrapper content) {
        setContent(content, null);
    }

    /**
     * Null content is ignored; null metadata from a non-null content still replaces currentContent
     * but keeps the earlier metadata.
     */
    public void setContent(RecordedContentWrapper content, String uuid) {
        if (content == null) {
            return;
        }

        currentContent = content;

        BrowseMetadataInfo info = content.getMetadata();

        setMetadata(info, uuid);
    }

    /**
     * Unlike the other posting methods, this returns when there is no playback controller, before
     * the in-flight guard is checked.
     */
    public void setVolume(int volume) {
        if (!unavailable) {
            initialize();
        }
        if (playbackController == null) {
            return;
        }
        if (volumeSetting) return;
        volumeSetting = true;
        Message msg = new Message();
        msg.what = RemoteHandler.MSG_SET_VOLUME;
        msg.arg1 = volume;
        handler.sendMessage(msg);
    }

    /**
     * Listeners receive onStop, not onError, for a Wi-Fi loss.
     */
    public final void notifyWifiDisconnected() {
        ToastUtil.showToast(context, R.string.IDMR_TEXT_RECOMMEND_RECONNECTED_WIFI, Toast.LENGTH_SHORT);
        if ((listeners == null) || (listeners.size() <= 0)) {
            return;
        }

        synchronized (listeners) {
            for (RemoteListener listener : listeners) {
                listener.onStop();
            }
        }
    }

    /**
     * Re-reads the renderer list from the UPnP service; the launcher calls it on resume. The
     * controller is the application's, as in initialize().
     */
    public void refresh() {
        ((TvSideView) context.getApplicationContext()).getDmcPlayerController().refreshDevices();
    }

    /**
     * Asks for the transport state of the currently selected renderer.
     */
    public void requestRendererState() {
        if (!unavailable) {
            initialize();
        }

        playerController.refreshTransportState(playerController.getSelectedUdn());
    }

    public void stop() {
        if (!unavailable) {
            initialize();
        }
        handler.sendEmptyMessage(RemoteHandler.MSG_STOP);
    }

    /**
     * AVTイベントの購読を開始します。
     */
    public void subscribeAvt() {
        // Same call as renewSubscription(): it subscribes for whichever renderer is selected.
        playerController.subscribeServices(playerController.getSelectedUdn());
    }

    /**
     * RCSイベントの購読を開始します。
     */
    public void subscribeRcs() {
        // Identical to subscribeAvt(); the selected renderer's subscription is what is requested.
        playerController.subscribeServices(playerController.getSelectedUdn());
    }

    /**
     * リスナを削除します。
     * @param listener リスナ
     */
    public void removeListener(RemoteListener listener) {
        if ((listeners == null) || (listeners.size() <= 0)) {
            return;
        }

        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Saves 0 or lastPosition for currentContent. For example, a 1800 s recording gives 1,800,000
     * ms; lastPosition 1,797,000 leaves 3000 and saves 0, while 900,000 saves 900,000. Without
     * content nothing is saved.
     */
    public void saveResumePosition() {
        if (context == null) {
            return;
        }
        RecordingFacade rf = new RecordingFacade(context);

        if (currentContent != null) {
            int duration = getDuration();
            int time = duration - lastPosition;
            // 終了間際なら先頭から再生するよう位置を0で保存する
            if ((time) < 5000) {
                rf.updateTimer(currentContent.getLocalPath(), currentContent.getImageUrl(), 0);
            } else {
                rf.updateTimer(currentContent.getLocalPath(), currentContent.getImageUrl(), lastPosition);
            }
        }
    }

    /**
     * コンテンツとメタ情報のキャッシュを削除します。
     */
    public void clearContent() {
        currentContent = null;
        metadata = null;
    }

    /**
     * DMR配下のElementをメモリから削除します。
     */
    public void release() {
        // Calls shutdown on the player controller first, so initialize() must have run. Resetting
        // unavailable lets the next call try binding again.
        playerController.shutdown();
        if (handler != null) {
            handler.getLooper().quit();
        }
        playbackController = null;
        playerController = null;
        handler = null;
        unavailable = false;
    }

    /**
     * The result arrives through onVolumeNotified on the handler thread, as -1 when there is no
     * controller.
     */
    public void requestVolume() {
        if (!unavailable) {
            initialize();
        }
        handler.sendEmptyMessage(RemoteHandler.MSG_NOTIFY_VOLUME);
    }

    /**
     * Does not call initialize(), so it relies on an earlier call having set playerController.
     */
    public DmrAvtStateData getAvtState() {
        return playerController.getAvtState();
    }

    /**
     * レンダラがサポートしている機能のセットを取得します。
     * @param udn レンダラのUDN
     * @return 機能のセット
     */
    public RendererActions getRendererActions(String udn) {
        if (!unavailable) {
            initialize();
        }
        return playerController.getDevice(udn);
    }

    public DmrRcsStateData getRcsState() {
        return playerController.getRcsState();
    }

    /**
     * 総再生時間を算出します。
     * @return 総再生時間(ミリ秒)
     */
    public int getDuration() {
        if (currentContent == null)
            return 0;

        // Converts seconds to milliseconds; for example, 1800 gives 1,800,000.
        return currentContent.getDurationSeconds() * 1000;
    }

    /**
     * Reads directly, without the lock or initialize(), unlike requestPosition().
     */
    public int getCurrentPosition() {
        return playbackController.getPosition();
    }

    /**
     * Idempotent: each piece is created only when missing, which is why most public methods call
     * it first. Both controllers are created even when unavailable is set; the thread and the
     * service bind happen only while it is clear, and one failed bind keeps it set until
     * release().
     */
    public final void initialize() {
        if (playbackController == null) {
            playbackController = new DmrPlaybackController(context);
            playbackController.setListener(this);
        }
        if (playerController == null) {
            playerController = ((TvSideView) context.getApplicationContext()).getDmcPlayerController();
        }
        if (!unavailable) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread(DmcPelneRaManager.class.getSimpleName());
                thread.start();
                handler = new RemoteHandler(thread.getLooper());
            }

            // Checked on every call while still available, not only the first one.
            if (!playerController.ensureServiceBound()) {
                unavailable = true;
            }
        }
    }

    /**
     * Broadcasts only when metadata is set, the renderer's media URI and UDN are known, the uuid
     * matches (unless the controller ignores it), the renderer is connected, and the metadata
     * lists the URI the renderer plays.
     */
    public final void notifyRemoteKeyIfMatched(String uuid) {

        if (metadata == null) {
            return;
        }

        if ((playerController == null) || (playerController.getCurrentUri() == null)) {
            return;
        }

        if (playerController.getSelectedUdn() == null) {
            return;
        }

        // With isUuidIgnored any uuid passes; otherwise it must equal the selected UDN exactly.
        if ((!playerController.isUuidIgnored())
                && (!playerController.getSelectedUdn().equals(uuid))) {
            return;
        }

        if (!playerController.isReady()) {
            return;
        }

        // The current URI must appear as an exact string in the metadata's URL list.
        if (metadata.getAllUrls().contains(playerController.getCurrentUri())) {
            sendRemoteKeyAction(uuid);
        }
    }
}
