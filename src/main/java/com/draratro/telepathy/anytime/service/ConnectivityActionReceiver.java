/*
 * Tracks whether the device has an active network that is connected and available, and reports
 * changes to a ConnectedChangedListener. setEnable takes a snapshot of the current network and
 * installs the listener. onReceive, driven by connectivity broadcasts, compares a fresh reading
 * with the snapshot. It calls onConnectedChanged when connectivity flips, or onStateChanged when
 * details differ while the device is still connected. setDisable clears the listener and resets
 * the snapshot, and all snapshot fields are read and written under connectedLock_ while the
 * callbacks run outside it.
 */
package com.draratro.telepathy.anytime.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityActionReceiver extends BroadcastReceiver {

    private ConnectedChangedListener listener_;
    private Object connectedLock_;

    // all follows are guarded by 'connectedLock_'
    private Boolean connected_;
    private int type_;
    private int subType_;
    private NetworkInfo.State state_;
    private NetworkInfo.DetailedState detailedState_;
    private String extraInfo_;

    public ConnectivityActionReceiver() {
        this.listener_ = null;
        this.connectedLock_ = new Object();
        // These defaults mean there is no network: type and subtype are -1, state is UNKNOWN and
        // detailed state is FAILED. setEnable and setDisable store the same values.
        this.connected_ = false;
        this.type_ = -1;
        this.subType_ = -1;
        this.state_ = NetworkInfo.State.UNKNOWN;
        this.detailedState_ = NetworkInfo.DetailedState.FAILED;
        this.extraInfo_ = "";
    }

    public void setEnable(Context context, ConnectedChangedListener listener) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        boolean connected;
        int type;
        int subType;
        NetworkInfo.State state;
        NetworkInfo.DetailedState detailedState;
        String extraInfo;
        // A network counts only if it exists, is connected and is available; otherwise the
        // no-network defaults are stored.
        if (null != info && info.isConnected() && info.isAvailable()) {
            connected = true;
            type = info.getType();
            subType = info.getSubtype();
            state = info.getState();
            detailedState = info.getDetailedState();
            extraInfo = info.getExtraInfo();
        } else {
            connected = false;
            type = -1;
            subType = -1;
            state = NetworkInfo.State.UNKNOWN;
            detailedState = NetworkInfo.DetailedState.FAILED;
            extraInfo = "";
        }

        // The listener and the snapshot are installed in one locked block, so onReceive never sees
        // a new listener paired with stale details.
        synchronized (connectedLock_) {
            listener_ = listener;

            connected_ = connected;
            type_ = type;
            subType_ = subType;
            state_ = state;
            detailedState_ = detailedState;
            extraInfo_ = extraInfo;
        }
    }

    public void setDisable() {
        synchronized (connectedLock_) {
            listener_ = null;

            connected_ = false;
            type_ = -1;
            subType_ = -1;
            state_ = NetworkInfo.State.UNKNOWN;
            detailedState_ = NetworkInfo.DetailedState.FAILED;
            extraInfo_ = "";
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectedChangedListener listener;
        boolean connected;
        int type;
        int subType;
        NetworkInfo.State state;
        NetworkInfo.DetailedState detailedState;
        String extraInfo;

        // The snapshot is copied under the lock, and then the system query and the callbacks run
        // without holding it.
        synchronized (connectedLock_) {
            listener = listener_;
            connected = connected_;
            type = type_;
            subType = subType_;
            state = state_;
            detailedState = detailedState_;
            extraInfo = extraInfo_;
        }

        // A disabled receiver, with no listener, ignores broadcasts.
        if (null == listener) {
            return;
        }

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        boolean connectedToBe;
        if (null != info && info.isConnected() && info.isAvailable()) {
            connectedToBe = true;
        } else {
            connectedToBe = false;
        }

        // Example: the snapshot says disconnected and the new reading is connected, so only
        // onConnectedChanged(true) fires. Type and the other details keep their stored values,
        // such as -1, so at the next broadcast they differ and onStateChanged fires.
        if (connected != connectedToBe) {
            connected = connectedToBe;
            listener.onConnectedChanged(connectedToBe);
        } else if (connectedToBe) {
            int typeToBe = info.getType();
            int subTypeToBe = info.getSubtype();
            NetworkInfo.State stateToBe = info.getState();
            NetworkInfo.DetailedState detailedStateToBe = info.getDetailedState();
            String extraInfoToBe = info.getExtraInfo();

            // The extraInfo comparison handles null: null against null counts as equal, while null
            // against non-null differs in either order.
            if (   (type != typeToBe)
                || (subType != subTypeToBe)
                || (state != stateToBe)
                || (detailedState != detailedStateToBe)
                || (null == extraInfoToBe && null != extraInfo)
                || (null != extraInfoToBe && !extraInfoToBe.equals(extraInfo))) {
                listener.onStateChanged();
                extraInfo = extraInfoToBe;
                type = typeToBe;
                subType = subTypeToBe;
                state = stateToBe;
                detailedState = detailedStateToBe;
            }
        }

        // Results are written back only while a listener is still set, so a setDisable that ran
        // during the callbacks keeps its reset values.
        synchronized (connectedLock_) {
            if (null != listener_) {
                connected_ = connected;
                type_ = type;
                subType_ = subType;
                state_ = state;
                detailedState_ = detailedState;
                extraInfo_ = extraInfo;
            }
        }
    }
}
