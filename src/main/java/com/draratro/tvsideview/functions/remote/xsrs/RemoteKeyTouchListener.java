/*
 * Turns touches on one remote-control key view into XSRS key-state sends for the key named by
 * deviceId. For keys listed in CHANNEL_KEYS, touch-down sends ON and marks the key pressed, and
 * release or cancel sends OFF. Any other key sends a single HIT on release, or shows a Wi-Fi error
 * if the interface is not ready. sendRemoteKey picks the route for every send. With no activity
 * set, it calls the client directly with errorCallback; otherwise it queues the send through
 * XsrsRemoteKeyWrapper with completionCallback.
 */
package com.draratro.tvsideview.functions.remote.xsrs;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.pelnera.PelneRaManager;
import app.remote.RemoteClickListener;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.FinishedListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient.REMOTE_KEY_STATE;
import com.draratro.tvsideview.common.soap.xsrs.api.defs.RemoteKey.RemoteKeyType;
import com.draratro.tvsideview.util.ToastUtil;

public class RemoteKeyTouchListener implements RemoteClickListener {

    /**
     * isChannelKey compares deviceId against these constant names, so only these keys get ON on
     * press and OFF on release instead of one HIT.
     */
    public static final RemoteKeyType[] CHANNEL_KEYS = new RemoteKeyType[] {
            RemoteKeyType.CH_DOWN,
            RemoteKeyType.CH_UP,
            RemoteKeyType.CLEAR,
    };

    public static final String TAG = "a";

    public final Context context;

    public final XsrsClient client;

    public final String deviceId;

    public final WifiInterfaceManager wifiManager;

    /**
     * Set only after ON was sent on touch-down. It decides whether release sends OFF or HIT, and
     * whether cancel sends anything at all.
     */
    public boolean pressed = false;

    /**
     * Null routes sends straight to the client; non-null routes them through the wrapper queue.
     * Either constructor or setActivity can set it.
     */
    public FragmentActivity activity;

    public RemoteKeyTouchListener(Context context, XsrsClient client, String deviceId) {
        this.context = context;
        this.client = client;
        this.deviceId = deviceId;
        // The application context must be a TvSideView, or this cast throws ClassCastException.
        this.wifiManager = ((TvSideView) context.getApplicationContext()).getWifiInterfaceManager();
        this.activity = null;
    }

    public RemoteKeyTouchListener(Context context, XsrsClient client, String deviceId, FragmentActivity fragmentActivity) {
        this.context = context;
        this.client = client;
        this.deviceId = deviceId;
        this.wifiManager = ((TvSideView) context.getApplicationContext()).getWifiInterfaceManager();
        this.activity = fragmentActivity;
    }

    /**
     * The match uses enum name() and case-sensitive equals, so deviceId "CH_UP" matches while
     * "ch_up" does not.
     */
    public final boolean isChannelKey() {
        for (RemoteKeyType key : CHANNEL_KEYS){
            if (key.name().equals(this.deviceId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    public final void showMessage(String s) {
        PelneRaManager.broadcastCommand(s, context);
    }

    /**
     * Callback for direct sends: any status shows the generic error toast, and completion passes
     * deviceId to showMessage.
     */
    public final FinishedListener errorCallback = new FinishedListener() {
        @Override
        public void onStatus(SoapStatus status) {
            ToastUtil.showToast(RemoteKeyTouchListener.this.context, R.string.BM_76, 0);
        }

        @Override
        public void onCompleted() {
            RemoteKeyTouchListener.this.showMessage(deviceId);
        }
    };

    /**
     * Callback for queued sends. onStatus is empty because the wrapper's ErrorRunnable already
     * shows a toast through notifyError before it calls onStatus.
     */
    public final FinishedListener completionCallback = new FinishedListener() {
        @Override
        public void onStatus(SoapStatus status) {
        }

        @Override
        public void onCompleted() {
            RemoteKeyTouchListener.this.showMessage(deviceId);
        }
    };

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        // Returns true for every action, including ones not handled here such as ACTION_MOVE, so
        // the whole gesture is reported as consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isChannelKey()) {
                    // XSRS: send RemoteKeyState.ON
                    if (!wifiManager.isReady()) {
                        showNoWifiError();
                        // pressed stays false here, so the matching release takes the HIT branch,
                        // which checks Wi-Fi again and shows the error a second time.
                        break;
                    }

                    sendRemoteKey(deviceId, REMOTE_KEY_STATE.ON);
                    // Set as soon as the send is issued. On the queued path the send is
                    // asynchronous, so this records that ON was requested, not that it succeeded.
                    pressed = true;
                }
                break;

            // OFF is sent on cancel only if ON was sent.
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    sendRemoteKey(deviceId, REMOTE_KEY_STATE.OFF);
                    pressed = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (pressed) {
                    // XSRS: send RemoteKeyState.OFF
                    sendRemoteKey(deviceId, REMOTE_KEY_STATE.OFF);
                    pressed = false;
                } else {
                    // XSRS: send RemoteKeyState.HIT

                    if (!wifiManager.isReady()) {
                        showNoWifiError();
                        break;
                    }

                    // Only the HIT path checks for a null client; the ON and OFF sends call
                    // through the client without this check.
                    if (this.client != null) {
                        sendRemoteKey(deviceId, REMOTE_KEY_STATE.HIT);
                    }
                }
                break;
        }
        return true;
    }

    public final void showNoWifiError() {
        ToastUtil.showToast(context, R.string.BM_59_1, 0);
        // Passes the PLAY_STOP key value, not deviceId, to showMessage.
        showMessage(RemoteKeyType.PLAY_STOP.getValue());
    }

    /**
     * The deviceId parameter shadows the field; every caller in this class passes the field
     * itself.
     */
    public final void sendRemoteKey(String deviceId, REMOTE_KEY_STATE remoteKeyState) {
        if (this.activity == null) {
            this.client.sendRemoteKey(deviceId, remoteKeyState, errorCallback);
        } else {
            XsrsRemoteKeyWrapper.getInstance().enqueueRemoteKey(this.activity, this.client, deviceId, remoteKeyState, completionCallback);
        }
    }

    /**
     * Changing the activity mid-press can send ON by one route and OFF by the other.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }
}
