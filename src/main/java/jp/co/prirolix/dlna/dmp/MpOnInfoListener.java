/*
 * Passes information events from the platform player, and from the transfer proxy, on to the
 * application's info listener. The event is reported as coming from the wrapping player. The
 * result is the listener's return value, or false if none is registered.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;

import jp.co.prirolix.util.Log;

/**
 * OnInfoListener for media info.
 */
class MpOnInfoListener implements MediaPlayer.OnInfoListener {
    final DtcpIpMediaPlayer mOwner;
    private DtcpIpMediaPlayer mp;

    MpOnInfoListener(DtcpIpMediaPlayer owner, DtcpIpMediaPlayer mp) {
        this.mOwner = owner;
        this.mp = mp;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        Log.d(DtcpIpMediaPlayer.TAG, "mInfoListener.onInfo() is called. what=" + what + ", extra=" + extra);
        if (mOwner.mOnInfoListener != null) {
            return mOwner.mOnInfoListener.onInfo(mp, what, extra);
        } else {
            return false;
        }
    }

    /**
     * Proxy category and detail reach the application in the same what/extra slots used for
     * platform info events.
     */
    public boolean onInfoFromProxy(int category, int detail) {
        Log.d(DtcpIpMediaPlayer.TAG, "mInfoListener.onInfoFromProxy() is called. category=" + category + ", detail=" + detail);
        if (mOwner.mOnInfoListener != null) {
            return mOwner.mOnInfoListener.onInfo(mp, category, detail);
        } else {
            return false;
        }
    }
}
