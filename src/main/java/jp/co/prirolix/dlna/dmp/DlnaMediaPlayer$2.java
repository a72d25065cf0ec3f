/*
 * Wraps the client's prepared listener. It refreshes the media operation caps, may swallow the
 * event for a pending guard count, and otherwise moves mCurrentState to 4, deciding under the
 * state lock whether the client is told.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;

import jp.co.prirolix.util.Log;

class DlnaMediaPlayer$2 implements MediaPlayer.OnPreparedListener {

    final DlnaMediaPlayer dlnaPlayer;
    DlnaMediaPlayer$2(DlnaMediaPlayer player) {
        this.dlnaPlayer = player;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d("DlnaMediaPlayer", "mPreparedListenerWrapper.onPrepared() start.");
        boolean notifyPrepared = false;

        // This runs before the guard check, so the caps are refreshed even for a swallowed
        // notification.
        dlnaPlayer.setMediaOperationCaps();

        // A pending guard swallows this prepare notification
        synchronized (dlnaPlayer.mOnPreparedGuardLock) {
            // Each swallowed event uses up one guard count: with mOnPreparedGuard at 2, the first
            // two prepares are dropped and the third goes through.
            if (dlnaPlayer.mOnPreparedGuard > 0) {
                dlnaPlayer.mOnPreparedGuard = (-1 + dlnaPlayer.mOnPreparedGuard);
                dlnaPlayer.mOnPreparedGuard = (dlnaPlayer.mOnPreparedGuard >= 0 ? dlnaPlayer.mOnPreparedGuard : 0);
                return;
            }
        }

        synchronized (dlnaPlayer.mCurrentStateLock) {
            // From state 0 the client is always told. From any other state it is told only if the
            // state was not already 4 and mTsSeeking is false, so a repeat prepare or a re-prepare
            // during a proxy seek stays silent.
            if (dlnaPlayer.mCurrentState != 0) {
                if ((4 != dlnaPlayer.mCurrentState)
                        && (!dlnaPlayer.mTsSeeking)) {
                    notifyPrepared = true;
                }
                dlnaPlayer.mCurrentState = 4;
            } else {
                notifyPrepared = true;
                dlnaPlayer.mCurrentState = 4;
            }
        }

        if ((dlnaPlayer.mOnPreparedListener != null) && notifyPrepared)
            dlnaPlayer.mOnPreparedListener.onPrepared(mediaPlayer);
        Log.d("DlnaMediaPlayer", "mPreparedListenerWrapper.onPrepared() end.");
    }
}
