/*
 * Wraps the client's completion listener. Under the state lock it moves mCurrentState to 8 and
 * drops any completion that arrives in state 0 or 8, so the client hears only one completion until
 * the state leaves 8.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;

import jp.co.prirolix.util.Log;

class DlnaMediaPlayer$4 implements MediaPlayer.OnCompletionListener {

    final DlnaMediaPlayer dlnaPlayer;

    DlnaMediaPlayer$4(DlnaMediaPlayer player) {
        this.dlnaPlayer = player;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("DlnaMediaPlayer", "mCompletionListenerWrapper.onCompletion() start.");
        synchronized (dlnaPlayer.mCurrentStateLock) {
            // The position tracker is paused before the state check, so even a dropped completion
            // stops it.
            if (this.dlnaPlayer.mAvcTsProxyFlag) {
                this.dlnaPlayer.mTsCurrentPosition.pause();
            }
            if ((this.dlnaPlayer.mCurrentState == 0) || (8 == this.dlnaPlayer.mCurrentState)) {
                Log.d("DlnaMediaPlayer", "onCompletion() not call.");
                Log.d("DlnaMediaPlayer", "mCompletionListenerWrapper.onCompletion() end.");
                return;
            }
            this.dlnaPlayer.mCurrentState = 8;
        }
        if (this.dlnaPlayer.mOnCompletionListener != null) {
            this.dlnaPlayer.mOnCompletionListener.onCompletion(mediaPlayer);
        }
        Log.d("DlnaMediaPlayer", "mCompletionListenerWrapper.onCompletion() end.");
    }
}
