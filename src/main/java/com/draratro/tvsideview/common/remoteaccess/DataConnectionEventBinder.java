/*
 * Watches Android connectivity broadcasts and turns each real change of the active network into
 * two outputs: a local broadcast (connection lost, or updated with the network type) and a
 * numbered system event sent through RAManager on its pool. register and unregister attach and
 * detach the receiver and reset lastNetworkInfo, which dispatchNetworkChange compares against so
 * that repeats are dropped. For a newly up network the pool task waits up to ten seconds on
 * updateLatch, which update releases when an ObservationController reports non-null data. The
 * system event therefore follows that report or the timeout.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.connection.ObservationController;

import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Networkの接続状態を監視し、変更があれば内部の動作状況と合わせて
 * SystemEventを送信する機能を提供するクラスです.
 */
public class DataConnectionEventBinder implements Observer {
    public static final String ACTION_DATA_CONNECTION_UPDATED = "com.draratro.tvsideview.remoteaccess.OnDataConnectionUpdated";
    public static final String EXTRA_DATA_CONNECTION_TYPE = "com.draratro.tvsideview.remoteaccess.DataConnectionType";
    public static final String ACTION_DATA_CONNECTION_LOST = "com.draratro.tvsideview.remoteaccess.OnDataConnectionLost";
    public static final String LOG_TAG = "DataConnectionEventBinder";

    /**
     * Changed only inside the synchronized register and unregister, so repeated calls to either do
     * nothing.
     */
    public boolean registered = false;
    /**
     * Non-null only while an UP task is waiting; update reads it into a local first because the
     * pool thread may set it back to null at any moment.
     */
    @Nullable
    public CountDownLatch updateLatch = null;
    /**
     * The baseline for isSameNetwork. It is overwritten after every dispatch, even when no event
     * is sent.
     */
    public NetworkInfo lastNetworkInfo = null;

    public final LocalBroadcastManager localBroadcastManager;

    public final Context context;
    /**
     * Only CONNECTIVITY_ACTION is registered, so onReceive sees nothing else in practice.
     */
    public final IntentFilter connectivityFilter = new IntentFilter() {
        {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
    };
    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                handleConnectivityChange(intent);
                break;
            default:
                // nothing to do
            }
        }
    };

    public final ConnectivityManager connectivityManager;

    /**
     * 接続状態を監視する対象とするアプリケーションのContextオブジェクトを受け取って初期化します.
     * @param context 参照元のContextオブジェクト
     */
    public DataConnectionEventBinder(Context context) {
        this.context = context;
        // The connectivity service is looked up once here and reused on every broadcast.
        connectivityManager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    private void handleConnectivityChange(Intent intent) {
        dispatchNetworkChange(intent);
    }

    public enum NetworkEvent {
        UP,
        DOWN,
        UPDATE,;

        public static NetworkEvent[] getAllEvents() {
            return new NetworkEvent[] {
                    UP,
                    DOWN,
                    UPDATE,
            };
        }
    }

    /**
     * Two networks count as the same when both are null, or when they share both type and state;
     * other differences are ignored. For example, WIFI/CONNECTED against WIFI/CONNECTED counts as
     * the same and sends nothing, while WIFI against MOBILE counts as a change.
     */
    public static boolean isSameNetwork(NetworkInfo info1, NetworkInfo info2) {
        if (info1 == null && info2 == null) {
            return true;
        }

        if (info1 == null || info2 == null) {
            return false;
        }

        return info1.getType() == info2.getType() && info1.getState() == info2.getState();
    }

    public final void dispatchNetworkChange(Intent intent) {
        // Asks the system for the current active network instead of reading it from the intent.
        NetworkInfo newNetworkInfo = connectivityManager.getActiveNetworkInfo();

        try {
            // Returning here still runs the finally block, so the baseline takes the new object.
            if (isSameNetwork(lastNetworkInfo, newNetworkInfo)) {
                return;
            }

            // A no-connectivity flag or no active network is treated as lost. newNetworkInfo is
            // forced to null so the baseline becomes null and the next connection is reported as
            // UP.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) || newNetworkInfo == null) {
                newNetworkInfo = null;
                Intent outIntent = new Intent(ACTION_DATA_CONNECTION_LOST);
                sendNetworkEvent(newNetworkInfo, outIntent);
            } else {
                newNetworkInfo.getTypeName();
                Intent outIntent = new Intent(ACTION_DATA_CONNECTION_UPDATED);
                // The extra holds the int network type from NetworkInfo.getType.
                outIntent.putExtra(EXTRA_DATA_CONNECTION_TYPE, newNetworkInfo.getType());
                sendNetworkEvent(newNetworkInfo, outIntent);
            }
        } finally {
            // This runs after sendNetworkEvent, which must still see the old baseline to choose
            // between UP and UPDATE.
            lastNetworkInfo = newNetworkInfo;
        }
    }

    private void sendNetworkEvent(
            final NetworkInfo newNetworkInfo,
            final Intent updateIntent) {

        // newNetworkInfoからnetworkEventを求める
        final NetworkEvent networkEvent;
        // The event is chosen this way: a null new network gives DOWN; a null old one gives UP;
        // two different non-null networks give UPDATE.
        if (newNetworkInfo == null) {
            // 通信断イベント
            networkEvent = NetworkEvent.DOWN;
        } else {
            if (lastNetworkInfo == null) {
                // 接続
                networkEvent = NetworkEvent.UP;
            } else {
                // lastNetworkInfoもnewNetworkInfoも非nullだが同値ではないので
                // ネットワークの更新イベント
                networkEvent = NetworkEvent.UPDATE;
            }
        }
        final RAManager manager = RAManager.getInstance();

        // The wait of up to ten seconds runs on the pool, so the caller, the receiver's thread,
        // does not block; the local broadcast below is sent without waiting for this task.
        manager.executeOnPool(new Runnable() {

            @Override
            public void run() {
                // RAManagerの初期化が済んでいない場合は何もしない
                if (!manager.isInitialized()) {
                    return;
                }

                getLogTag();
                Objects.toString(networkEvent);

                // 通知するシステムイベントのコード
                int code;
                switch (networkEvent) {
                    case UP:
                        try {
                            // ObservationControllerの接続完了通知(update)イベントを待つために設定する
                            updateLatch = new CountDownLatch(1);
                            getLogTag();
                            // The result of await is ignored, so both a release and a ten-second
                            // timeout lead to code 7.
                            updateLatch.await(10, TimeUnit.SECONDS);
                            updateLatch = null;
                            code = 7;
                        } catch (InterruptedException e) {
                            getLogTag();
                            // An interrupted wait is reported with the same code as DOWN.
                            code = 8;
                        }
                        break;
                    case DOWN:
                        code = 8;
                        break;
                    case UPDATE:
                        code = 9;
                        break;
                    default:
                        return;
                }

                try {
                    manager.notifySystemEvent(code, null);
                } catch (RpcCallException e) {
                    getLogTag();
                    e.getErrorCode();
                    //重要なエラーだったため、再起動を要求します
                    if (12 == e.getErrorCode()) {
                        getLogTag();
                        Intent intent = new Intent("com.draratro.tvsideview.remoteaccess.RestartRequest");
                        localBroadcastManager.sendBroadcast(intent);
                    }
                }
            }
        });

        // The local broadcast goes out immediately on the calling thread, independent of the
        // system event.
        localBroadcastManager.sendBroadcast(updateIntent);
    }

    /**
     * Networkの接続状態監視を停止します.
     * @see #register()
     */
    public synchronized void unregister() {
        // Calling this without a prior register is a no-op.
        if (!registered) {
            return;
        }
        try {
            // Android throws IllegalArgumentException if the receiver is not registered; that case
            // is ignored here.
            context.unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            /* 何もしない。 */
        }
        // Clearing the baseline means the first broadcast after the next register is compared
        // against a fresh snapshot.
        lastNetworkInfo = null;
        registered = false;
    }

    /**
     * NetworkインターフェースのUP/DOWNのMonitoringを開始します。
     */
    public synchronized void register() {
        if (registered) {
            return;
        }

        // Snapshots the current network before registering, so a first broadcast that describes
        // this same network produces no event.
        lastNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (lastNetworkInfo != null) {
            lastNetworkInfo.getTypeName();
        }

        context.registerReceiver(connectivityReceiver, connectivityFilter);
        registered = true;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /** {@inheritDoc} */
    @Override
    public void update(Observable observable, Object data) {
        // The field is read once into a local because sendNetworkEvent's pool task may null it
        // concurrently.
        CountDownLatch latch = updateLatch;
        // updateLatchがnullの場合は、まだ監視しなくていいタイミング
        if (latch == null) {
            return;
        }

        // ObservationControllerとソケットのステータスが接続完了の通知
        if (observable instanceof ObservationController && data != null && latch.getCount() != 0) {
            latch.countDown();
        }
    }
}
