/*
 * Shared base for players, tying a player to the app context, a main-thread Handler and the
 * network type active at construction. Subclasses implement reset to drop their playback state.
 * connectionReceiver calls reset when a remote data connection is updated or lost, then
 * unregisters itself, so a subclass must register it again for each new session. isNetworkUsable
 * compares the current network with the one captured at start. normalizeChannelNumber turns
 * numeric channel strings into three-digit numbers for the listed broadcast systems.
 */
package com.draratro.tvsideview.common.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

public abstract class PlayerBase {

    public static final String TAG = PlayerBase.class.getSimpleName();

    public final Context context;

    public final Handler handler;

    public final ConnectivityManager connectivityManager;

    public final NetworkUtil.NetworkType networkType;

    public BrowseMetadataInfo metadata;

    public PlayerBase(Context context) {
        this.context = context;
        this.metadata = null;
        // Built on the main looper, so everything posted through it runs on the UI thread
        // whichever thread posts it.
        this.handler = new Handler(context.getMainLooper());
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network the player starts on; isNetworkUsable holds only while it stays the same.
        NetworkInfo startInfo = connectivityManager.getActiveNetworkInfo();
        this.networkType = (startInfo != null) ? NetworkUtil.NetworkType.from(startInfo) : null;
    }

    /**
     * Requires context to be the TvSideViewApplication instance itself; any other Context fails
     * the cast, and the same holds for getRemoteClient.
     */
    public DeviceConnectionManager getConnectionManager() {
        return ((TvSideViewApplication) context).getConnectionHelper();
    }

    public RemoteClientManager getRemoteClient() {
        return ((TvSideViewApplication) context).getRemoteClientManager();
    }

    public abstract void reset();

    /**
     * Usable means an active network of the same type as at construction. On WIFI the connection
     * manager must also be detecting, MOBILE is always accepted, and any other type, or no network
     * at start, gives false.
     */
    public boolean isNetworkUsable() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        NetworkUtil.NetworkType netType = NetworkUtil.NetworkType.from(info);
        if (networkType == null) {
            return false;
        }
        if (networkType != netType) {
            return false;
        }
        switch (networkType) {
            case WIFI:
                return getConnectionManager().isDetecting();
            case MOBILE:
                return true;
        }
        return false;
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * For ARIB_BS, ARIB_CS and ARIB_TB it drops the last digit and anything above four digits,
     * then zero-pads to three: "1234" gives 1234 % 10000 / 10 = 123, "50" gives "005", "12345"
     * gives "234". A non-numeric value becomes null. Other systems and null inputs pass through
     * unchanged.
     */
    public static String normalizeChannelNumber(String channelNumber, String broadcastSystem) {
        if (channelNumber == null) {
            return channelNumber;
        }
        if (broadcastSystem == null) {
            return channelNumber;
        }
        switch (broadcastSystem) {
            case "ARIB_BS":
            case "ARIB_CS":
            case "ARIB_TB":
                int originChannelNum = -1;
                try {
                    originChannelNum = Integer.parseInt(channelNumber);
                } catch (NumberFormatException e) {
                    channelNumber = null;
                }
                int modifyChannelNum = -1;
                if (originChannelNum != modifyChannelNum) {
                    channelNumber = String.format("%1$03d", originChannelNum % 10000 / 10);
                }
                break;
            default:
                break;
        }
        return channelNumber;
    }

    public final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getLogTag();
            intent.getAction();
            String action = intent.getAction();
            switch (action) {
                case "com.draratro.tvsideview.remoteaccess.OnDataConnectionUpdated":
                case "com.draratro.tvsideview.remoteaccess.OnDataConnectionLost":
                    reset();
                    LocalBroadcastManager.getInstance(PlayerBase.this.context).unregisterReceiver(PlayerBase.this.connectionReceiver);
                    break;
                default:
                    break;
            }
        }
    };
}
