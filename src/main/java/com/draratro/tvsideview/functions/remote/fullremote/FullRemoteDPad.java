/*
 * Connects the D-pad screen of the full remote to a device. When attached to a window, it finds
 * its DPadLayout, takes an IRCC or XSRS client from RemoteManager according to the layout's
 * remoteType, links the DPadLayout to the parent FlickLayout, and installs a FiveWayKeyListener.
 * That listener turns each press (action 0) and release (action 1) into a key command for the
 * chosen protocol and plays a sound on presses. The clients are looked up only in
 * onAttachedToWindow, so each new attach fetches them again.
 */
package com.draratro.tvsideview.functions.remote.fullremote;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.functions.remote.xsrs.XsrsRemoteKeyWrapper;
import com.draratro.tvsideview.util.SoundEffectPlayer;

import flick.FlickLayout;

/**
 * 5方向ボタンを扱うフルリモコンレイアウト.
 */
public class FullRemoteDPad extends FullRemoteLayout {
    public final static String LOG_TAG = "FullRemoteDPad";

    public final static String DPAD_SUFFIX = "_dpad";
    public final static String IRCC_TYPE = "IRCC";
    public final static String XSRS_TYPE = "XSRS";

    public final Context context;
    /** キー入力インターフェース(IRCC). */
    public IrccController irccClient = null;
    /** キー入力インターフェース(XSRS). */
    public XsrsClient xsrsClient = null;

    /**
     * @param context Context
     */
    public FullRemoteDPad(Context context) {
        super(context);
        this.context = context;
        // Both constructors prepare the sound pool that playSound uses on each press.
        SoundEffectPlayer.initSoundPool(context);
    }

    /**
     * @param context Context
     * @param attrs AttributeSet
     */
    public FullRemoteDPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        SoundEffectPlayer.initSoundPool(context);
    }

    /**
     * ログ用タグ取得.
     * @return ログ用タグ
     */
    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Commands go through the shared XsrsRemoteKeyWrapper queue, together with the activity from
     * FullRemoteLayout, rather than straight to the client.
     */
    public final void sendXsrsKey(XsrsClient xsrsClient, String commandCode, XsrsClient.REMOTE_KEY_STATE state, XsrsCallbacks.FinishedListener listener) {
        XsrsRemoteKeyWrapper xsrsRemoteKeyWrapper = XsrsRemoteKeyWrapper.getInstance();
        xsrsRemoteKeyWrapper.enqueueRemoteKey(getActivity(), xsrsClient, commandCode, state, listener);
    }

    /**
     * 親View接続時呼出.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Requires a DPadLayout with the id full_remote_dpad inside this layout.
        final DPadLayout dPadLayout = (DPadLayout)findViewById(R.id.full_remote_dpad);
        String remoteType = dPadLayout.getRemoteType();
        RemoteManager remoteManager = RemoteManager.getRemoteManager(context);

        // Only the client matching remoteType is fetched; the other field keeps whatever value it
        // already had.
        if (remoteType != null && remoteType.equals(IRCC_TYPE)) {
            this.irccClient = remoteManager.getRemoteClient();
        }

        if (remoteType != null && remoteType.equals(XSRS_TYPE)) {
            this.xsrsClient = remoteManager.getXsrsClient();
        }

        // The parent must be a FlickLayout; DPadLayout uses it for flick paging and scroll
        // locking.
        dPadLayout.setFlickLayout((FlickLayout)getParent());
        dPadLayout.setOnFiveWayKeyListener(new DPadLayout.FiveWayKeyListener() {
            @Override
            public boolean onFiveWayKey(@NonNull DPadLayout.FiveWayKey key, int action, @NonNull String remoteType) {
                // Any remoteType other than IRCC or XSRS returns false and sends nothing.
                switch (remoteType) {
                    case IRCC_TYPE:
                        if (irccClient == null) {
                            getLogTag();
                            return false;
                        }
                        // A press maps to Control.ON and a release to OFF; each key sends one
                        // named command with the same last argument, 1.
                        Control ctl = Control.ON;
                        if (action == 1) {
                            ctl = Control.OFF;
                        }
                        switch (key) {
                            case UP:
                                irccClient.sendKey("Up", ctl, 1);
                                break;
                            case DOWN:
                                irccClient.sendKey("Down", ctl, 1);
                                break;
                            case LEFT:
                                irccClient.sendKey("Left", ctl, 1);
                                break;
                            case RIGHT:
                                irccClient.sendKey("Right", ctl, 1);
                                break;
                            case ENTER:
                                irccClient.sendKey("Confirm", ctl, 1);
                                break;
                            default:
                                return false;
                        }
                        break;
                    case XSRS_TYPE:
                        if (xsrsClient == null) {
                            getLogTag();
                            return false;
                        }
                        XsrsClient.REMOTE_KEY_STATE xsrsKeyState = XsrsClient.REMOTE_KEY_STATE.ON;
                        if (action == 1) {
                            xsrsKeyState = XsrsClient.REMOTE_KEY_STATE.OFF;
                        }

                        // Results of XSRS sends are ignored.
                        XsrsCallbacks.FinishedListener callback = new XsrsCallbacks.FinishedListener() {
                            @Override
                            public void onStatus(final SoapStatus status) {
                                // do nothing
                            }

                            @Override
                            public void onCompleted() {
                                // do nothing
                            }
                        };

                        switch (key) {
                            case UP:
                                sendXsrsKey(xsrsClient, "UP", xsrsKeyState, callback);
                                break;
                            case DOWN:
                                sendXsrsKey(xsrsClient, "DOWN", xsrsKeyState, callback);
                                break;
                            case LEFT:
                                sendXsrsKey(xsrsClient, "LEFT", xsrsKeyState, callback);
                                break;
                            case RIGHT:
                                sendXsrsKey(xsrsClient, "RIGHT", xsrsKeyState, callback);
                                break;
                            case ENTER:
                                // ENTER sends a single HIT on press and nothing on release,
                                // whereas the directions send ON and then OFF.
                                if (action == 0) {
                                    sendXsrsKey(xsrsClient, "EXEC", XsrsClient.REMOTE_KEY_STATE.HIT, callback);
                                }
                                break;
                            default:
                                return false;
                        }
                        break;
                    default:
                        getLogTag();
                        return false;
                }
                // The sound plays only for presses that reached a client, since the early returns
                // skip it; releases also return true.
                if (action == 0) {
                    SoundEffectPlayer.playSound(0);
                }
                return true;
            }
        });
    }
}
