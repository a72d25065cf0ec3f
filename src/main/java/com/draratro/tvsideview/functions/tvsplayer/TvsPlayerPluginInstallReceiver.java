/*
 * Receives package broadcasts and reacts only to the player plugin package, matched by the full
 * data string. On a match it sends an app-local broadcast with the action
 * PLAYER_PLUGIN_CHANGED_ACTION and no extras, then logs whether any receiver got it.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.util.DevLog;

/**
 * パッケージのイベントを処理します。
 * TvsPlayerPluginを検出したら特定のIntentをブロードキャストします。
 */
public class TvsPlayerPluginInstallReceiver extends BroadcastReceiver {

    private static final String TAG = TvsPlayerPluginInstallReceiver.class.getSimpleName();

    /** TVS Playerプラグインのパッケージ名 */
    private static final String DTCP_PLAYER_PACKAGE = "package:com.draratro.tvsideview.dtcpplayer";

    /**
     * 受信したパッケージがTVS Player Pluginのときに
     * TVS Player Plugin Changedアクションをブロードキャストします。
     *
     * @param context コンテキスト
     * @param intent Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 対象パッケージかを確認
        String dataString = intent.getDataString();
        // Package broadcasts carry data of the form "package:<name>"; a null data string also
        // fails equals and returns.
        if (!DTCP_PLAYER_PACKAGE.equals(dataString)) {
            return;
        }

        // PLAYER_PLUGIN_CHANGED_ACTION をローカルブロードキャスト
        Intent msg = new Intent();
        msg.setAction("com.draratro.tvsideview.functions.tvsplayer.PLAYER_PLUGIN_CHANGED_ACTION");
        // LocalBroadcastManager returns true only when at least one receiver was registered for
        // the action.
        boolean b = LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(msg);

        DevLog.v(TAG, "sendBroadcast = " + b);
    }
}
