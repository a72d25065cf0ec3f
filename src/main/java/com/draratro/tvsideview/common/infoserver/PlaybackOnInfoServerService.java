/*
 * Plays one item from a cached content-directory browse result on a remote renderer, as a queued
 * background job. onCreate binds the control-point service and creates a one-shot latch, which is
 * released when the binding connects or at once if binding cannot start. onHandleWork waits on
 * that latch for up to TIMEOUT_MS before it uses upnpService. The job reads the server UDN,
 * container ID and row position from the Intent and moves a content-provider cursor to that row.
 * From the row it takes the renderer UDN, resource URI, metadata and live flag, then sets the
 * transport URI and calls play, reporting STATUS_OK or STATUS_ERROR to an optional ResultReceiver.
 */
package com.draratro.tvsideview.common.infoserver;

import app.dlna.support.CdsCursorUtil;

import app.dlna.infoserver.MetaDataQuery;
import app.dlna.infoserver.DlnaCursorUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.draratro.huey.dlna.DlnaCdsStore;
import com.draratro.huey.dlna.DlnaDmcAvt;
import com.draratro.huey.dlna.IUpnpServiceCp;
import com.draratro.huey.dlna.UpnpServiceCp;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * InfoServer のキャッシュ（CDSブラウズ結果）からメタデータを取得し、リモートのレンダラでコンテンツの再生を行う。<br/>
 * コンテンツの再生は、AVTransport::SetAVTransportURI() / AVTransport::Play() を使用して行う。
 */
public class PlaybackOnInfoServerService extends JobIntentService {
    public static final String TAG = PlaybackOnInfoServerService.class.getSimpleName();

    /**
     * リザルトレシーバに返す結果コード
     */
    public static final int STATUS_OK = 0x0;
    public static final int STATUS_ERROR = 0x1;

    /**
     * Intent から該当データ抽出用のエクストラキー
     */
    public static final String EXTRA_CONTAINER_ID = "container_id";
    /**
     * Holds an int row position rather than a string; playOnRenderer treats -1, the default when
     * the extra is absent, as missing.
     */
    public static final String EXTRA_ITEM_ID = "item_id";
    public static final String EXTRA_UDN = "udn";

    /**
     * 結果の受け取り用リザルトレシーバ
     */
    public static final String EXTRA_RECEIVER = "receiver";

    /**
     * タイムアウト値 [ミリ秒]
     */
    public static final int TIMEOUT_MS = 5 * 1000;

    /**
     * ライブコンテンツか を判定するためのカラム名
     */
    public static final String EXTRA_LIVE_TYPE = "av:liveType";

    /**
     * ジョブID
     */
    public static final int JOB_ID = 1109;

    /**
     * Set from the binder in onServiceConnected and cleared on disconnect; playOnRenderer fails if
     * it is still null after the latch wait.
     */
    public IUpnpServiceCp upnpService;

    /**
     * Non-null once bindUpnpService has tried to bind; unbindUpnpService only unbinds when it is
     * set.
     */
    public ServiceConnection connection;

    /**
     * Released by onServiceConnected, or right away when bindService returns false, so
     * playOnRenderer does not wait for a binding that was never started.
     */
    public CountDownLatch connectedLatch;

    /**
     * このサービスを起動するための Intent を生成する。
     *
     * @param context コンテキスト
     * @param udn     UDN
     * @param cid     コンテナID
     * @param itemId  item ID
     * @return パラメータの設定された Intent
     */
    public static Intent createIntent(@NonNull Context context, @Nullable String udn, @Nullable String cid, int itemId) {
        // No receiver is stored here; a caller that wants the result adds EXTRA_RECEIVER to the
        // returned Intent before passing it to startPlayback.
        Intent intent = new Intent(context, PlaybackOnInfoServerService.class);
        intent.putExtra(EXTRA_CONTAINER_ID, cid);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        intent.putExtra(EXTRA_UDN, udn);

        return intent;
    }

    /**
     * InfoServer のコンテンツ再生を開始させる。<br/>
     * コンテンツの再生は、AVTransport::SetAVTransportURI() / AVTransport::Play() を使用して行う。
     *
     * @param context Intent を生成する元となるアプリケーションコンテキスト
     * @param intent  UDN ／ containerID ／ item Id ／ リザルトレシーバを含むIntent
     */
    public static void startPlayback(@NonNull Context context, @NonNull Intent intent) {
        // JobIntentService hands each enqueued Intent to onHandleWork one at a time on a
        // background thread.
        JobIntentService.enqueueWork(context, PlaybackOnInfoServerService.class, JOB_ID, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The latch must exist before bindUpnpService runs, because onServiceConnected counts it
        // down.
        connectedLatch = new CountDownLatch(1);
        // When binding cannot be started no connect callback will come, so the latch is opened
        // here to spare playOnRenderer the full timeout.
        if (!bindUpnpService()) {
            connectedLatch.countDown();
        }
    }

    @Override
    public void onDestroy() {
        unbindUpnpService();
        super.onDestroy();
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Every failure path inside playOnRenderer collapses to STATUS_ERROR; the caller cannot
        // tell which step failed.
        final int retCode = playOnRenderer(intent) ? STATUS_OK : STATUS_ERROR;

        // The receiver is optional and the Bundle sent is always empty, so only the result code
        // carries information.
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        if (receiver != null) {
            receiver.send(retCode, new Bundle());
        }
    }

    /**
     * Returns true only when every step succeeds; a missing extra, unreachable server, missing row
     * or renderer, absent service or non-zero transport call each returns false at once, with no
     * retry.
     */
    public final boolean playOnRenderer(@NonNull Intent intent) {
        final String udn = intent.getStringExtra(EXTRA_UDN);
        if (TextUtils.isEmpty(udn)) {
            return false;
        }

        final String cid = intent.getStringExtra(EXTRA_CONTAINER_ID);
        if (TextUtils.isEmpty(cid)) {
            return false;
        }

        // The value is a cursor position for queryObjectCursor; for example 0 selects the first
        // row of the container.
        final int offset = intent.getIntExtra(EXTRA_ITEM_ID, -1);
        if (offset == -1) {
            return false;
        }

        try {
            // Waits up to five seconds for the binding; the await result is not checked, and a
            // binding that has not arrived is caught by the upnpService null check below.
            connectedLatch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return false;
        }

        if (!DlnaCursorUtils.isServerReachable(this, udn)) {
            return false;
        }

        // Returns an open cursor already on the requested row, or null; from here this method owns
        // it and closes it in the finally block.
        Cursor cs = queryObjectCursor(udn, cid, offset);
        if (cs == null) {
            return false;
        }
        final String renderUdn;
        final String metaDataUri;
        final String metaData;
        String liveTypeValue;
        // All four values are read while the cursor is open, since the cursor is closed right
        // after.
        try {
            renderUdn = DlnaCursorUtils.getLocalRenderUdn(cs);
            metaDataUri = getResourceUri(cs);
            metaData = MetaDataQuery.readMetaDataUri(cs);
            liveTypeValue = CdsCursorUtil.getColumnValue(cs, EXTRA_LIVE_TYPE);
        } finally {
            cs.close();
        }

        // liveType が設定されていればライブコンテンツとして扱う
        final boolean liveStream = !TextUtils.isEmpty(liveTypeValue);

        // The renderer UDN is checked only after the cursor is closed, so the close happens on
        // this failure path too.
        if (TextUtils.isEmpty(renderUdn)) {
            return false;
        }

        if(upnpService == null) {
            return false;
        }
        // The transport controller targets the renderer named in the row, not the content server
        // given by udn.
        DlnaDmcAvt dlnaDmcAvt = DlnaDmcAvt.create(this, upnpService, renderUdn);

        int ret;
        // A non-zero result from setting the URI ends the job before play is attempted.
        ret = dlnaDmcAvt.setAVTransportURI(metaDataUri, metaData);
        if (ret != 0) {
            return false;
        }

        try {
            // The speed argument "1" requests normal-speed playback, as the AVTransport Play
            // action defines it.
            ret = dlnaDmcAvt.play("1");
            if (!liveStream) {
                // ライブコンテンツでない場合は、戻り値 0 のみ再生OKとする。
                if (ret == 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // ライブコンテンツの場合は、戻り値 0 または -1 を再生OKとする。
                if ((ret == 0) || (ret == -1)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (IllegalStateException ex) {
            // An IllegalStateException from play is reported as a failed playback instead of
            // escaping onHandleWork.
            return false;
        }
    }

    /**
     * Returns true without rebinding when a service is already connected; otherwise it returns
     * bindService's result, which only tells whether the bind was started, not whether
     * onServiceConnected has run.
     */
    public final boolean bindUpnpService() {
        if (upnpService != null) {
            return true;
        }

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                upnpService = IUpnpServiceCp.Stub.asInterface(service);
                connectedLatch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the reference makes later jobs fail at the null check; the latch is not
                // reset and stays open.
                upnpService = null;
            }
        };

        Intent i = new Intent(this, UpnpServiceCp.class);
        return bindService(i, connection, Context.BIND_AUTO_CREATE);
    }

    public final void unbindUpnpService() {
        // Unbinds whenever a connection has been registered.
        if (connection != null) {
            unbindService(connection);
        }
    }

    /**
     * Queries every row and column of the container's object URI, then moves to offset; an offset
     * past the end or below zero closes the cursor and returns null, so callers get either null or
     * an open cursor on a valid row.
     */
    public final Cursor queryObjectCursor(@NonNull String udn, @NonNull String cid, int offset) {
        Uri uri = DlnaCdsStore.getObjectUri(udn, cid);
        Cursor cs = getContentResolver().query(uri, null, null,
                null, null);
        if (cs == null) {
            return null;
        }
        if (!cs.moveToPosition(offset)) {
            cs.close();
            return null;
        }
        return cs;
    }

    @Nullable
    public final String getResourceUri(@NonNull Cursor cursor) {
        // Reads from the current row, so the cursor must already be positioned; an empty cursor or
        // an absent resource column gives null.
        if (cursor.getCount() == 0) {
            return null;
        }

        int idx = cursor.getColumnIndex(DlnaCdsStore.RES);
        if (idx < 0) {
            return null;
        }

        return cursor.getString(idx);
    }
}
