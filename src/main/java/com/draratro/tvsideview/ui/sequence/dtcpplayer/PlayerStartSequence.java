/*
 * Base fragment for starting an external player. A static factory picks the concrete sequence from
 * the runtime type of the player data, stores the data in the fragment arguments and adds the
 * fragment without a view. onCreate then restores that data and the host activity for subclasses,
 * which run their own setup, permission and launch steps. The launched activity's result comes
 * back through onActivityResult, which sends it to onError, onCancelled or the plugin purchase
 * dialog. A sequence ends by removing itself from its fragment manager in cancelSequence.
 */
package com.draratro.tvsideview.ui.sequence.dtcpplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.player.PlayerPermissionChecker;
import com.draratro.tvsideview.common.recorder.RecorderPlaybackMonitor;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.telvalin.TelvaLinStatus;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.recording.RecStreamingData;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.recording.RecordedContentStreamingPlaySequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.tune.TuneStreamingData;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.tune.TuneStreamingPlaySequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.transferred.TransferredContentData;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.transferred.TransferredContentPlaySequence;
import com.draratro.tvsideview.util.dialog.GooglePlayDialogFragment;
import com.draratro.tvsideview.util.dialog.RequestPermissionDialog;

/**
 * 外部アプリ（プレイヤー）の起動処理を担うシーケンスフラグメントの基底クラス<br>
 */
public abstract class PlayerStartSequence extends Fragment {

    static final String TAG = PlayerStartSequence.class.getSimpleName();

    /**
     * Request codes for the launched player. Each subclass returns one of them from
     * getRequestCode, so onActivityResult reacts only to its own launch.
     */
    protected static final int REQUEST_CODE_PRIMARY = 100;

    protected static final int REQUEST_CODE_SECONDARY = 200;

    protected static final int REQUEST_CODE_TERTIARY = 300;

    /**
     * Bundle key under which startSequence stores the parcelable player data and onCreate reads it
     * back.
     */
    protected static final String ARG_KEY_DTCPPLAYER_DATA = "ARG_DTCPPLAYER_DATA";

    /**
     * Utility for launching PlayerStartSequence subclass using type specific
     * subclass of DtcpPlayerData.
     *
     * @param activity {@code PlayerStartSequence} subclass will be attached to<br>
     * @param data determines a subclass of {@code PlayerStartSequence} to be started.
     *            This should be an instance of either {@code RecStreamingData},
     *            {@code TuneStreamingData} or {@code TransferredContentData}.
     */
    public static void startSequence(FragmentActivity activity, DtcpPlayerData data) {
        // The concrete class follows the runtime type of data. Any other type, including null
        // because instanceof is false for null, throws IllegalArgumentException before a fragment
        // is created.
        PlayerStartSequence sequence;
        if (data instanceof RecStreamingData) {
            sequence = new RecordedContentStreamingPlaySequence();
        } else if (data instanceof TuneStreamingData) {
            sequence = new TuneStreamingPlaySequence();
        } else if (data instanceof TransferredContentData) {
            sequence = new TransferredContentPlaySequence();
        } else {
            throw new IllegalArgumentException();
        }
        Bundle args = new Bundle();
        args.putParcelable(ARG_KEY_DTCPPLAYER_DATA, data);
        sequence.setArguments(args);
        // Added with no container and no tag, so the fragment has no UI. commitAllowingStateLoss
        // lets the commit go through even after the activity has saved its state, at the risk of
        // the add being lost on restore.
        activity.getSupportFragmentManager().beginTransaction()
                .add(sequence, null).commitAllowingStateLoss();
    }

    public DtcpPlayerData playerData;

    public FragmentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Requires the fragment to have been created with arguments, as startSequence does.
        // Subclasses read these fields in their own onCreate after calling super.
        playerData = getArguments().getParcelable(ARG_KEY_DTCPPLAYER_DATA);
    }

    public abstract void startPlayer(Intent intent) ;

    /**
     * Starts the player setup with the given listener.
     */
    protected abstract void startPlayerSetup(PlayerSetupSequence.SetupListener listener);

    /**
     * 「エラー発生時」の処理<br>
     */
    protected abstract void onError();

    /**
     * 「キャンセル時」の処理<br>
     */
    protected abstract void onCancelled();

    /**
     * 外部アプリ起動時のリクエストコード<br>
     */
    protected abstract int getRequestCode();

    /**
     * レコーダー転送中かどうかのチェック
     * @return true=転送中
     */
    protected boolean isTransferring() {
        return TelvaLinStatus.getInstance(activity).isTransferring();
    }

    /**
     * レコーダー再生監視のリスナー登録
     */
    public void registerListener(RecorderPlaybackMonitor.Listener listener) {
        // The monitor is a shared singleton, so it is initialized once, with the application
        // context rather than the activity, before the first listener is added.
        if (!RecorderPlaybackMonitor.getInstance().isInitialized()) {
            RecorderPlaybackMonitor.getInstance().initialize(activity.getApplicationContext());
        }
        RecorderPlaybackMonitor.getInstance().addListener(listener);
    }

    /**
     * Runs {@code rpdListener} if the playback state permission is granted,
     * otherwise requests that permission.
     *
     * @param rpdListener is notified of the permission result.<br>
     */
    public void requestPermissionThen(RequestPermissionDialog.PermissionResultListener rpdListener) {
        // When the permission is already granted, the listener runs synchronously within this
        // call. Otherwise the request goes to RequestPermissionDialog together with the same
        // listener.
        if (PlayerPermissionChecker.hasPlaybackPermission(getActivity())) {
            rpdListener.onGranted();
        } else {
            RequestPermissionDialog.requestPermission(getActivity(),
                    "com.sonyericsson.video.player.service.permission.PLAYBACK_STATE_INTENTS", rpdListener);
        }
    }

    /**
     * プレイヤープラグインの購入確認ダイアログを表示<br>
     */
    protected void showBuyPlayerPluginDialog() {
        GooglePlayDialogFragment.showPurchaseDialog(activity,
                R.string.IDMR_TEXT_BUY_PLAYER_PLUGIN,
                R.string.IDMR_TEXT_MSG_BUY_PLAYER_PLUGIN, new BuyPlayerPluginDialogListener(this));
    }

    /**
     * Sequence中断時に呼び出すメソッド<br>
     */
    public void cancelSequence() {
        Logger.i(TAG, "cancel call");
        // getFragmentManager returns null once the fragment is no longer attached, and then there
        // is nothing to remove.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * 外部アプリ起動結果による処理の分岐<br>
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(TAG, "onActivityResult");
        // Results for other request codes are ignored. Example: a subclass returning
        // REQUEST_CODE_PRIMARY (100) handles requestCode 100. RESULT_CANCELED goes to onError, a
        // null data Intent goes to onCancelled, and a data Intent whose boolean extra flag1 is
        // true shows the purchase dialog. Any other data Intent goes to onCancelled.
        if (getRequestCode() == requestCode) {
            if (resultCode == Activity.RESULT_CANCELED) {
                onError();
            } else if (data == null) {
                onCancelled();
            } else if (data.getBooleanExtra("flag1", false)) {
                showBuyPlayerPluginDialog();
            } else {
                onCancelled();
            }
        }
    }

}
