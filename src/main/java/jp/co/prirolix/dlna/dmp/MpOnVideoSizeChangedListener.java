/*
 * Refreshes the owner's video stream info when the platform player reports a new size. The
 * application's size listener is told in every state, outside the lock.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;

import jp.co.prirolix.util.Log;

/**
 * OnVideoSizeChangedListener for media player.
 */
class MpOnVideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
    final DtcpIpMediaPlayer mOwner;
    private DtcpIpMediaPlayer mp;

    MpOnVideoSizeChangedListener(DtcpIpMediaPlayer owner, DtcpIpMediaPlayer mp) {
        this.mOwner = owner;
        this.mp = mp;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        Log.d(DtcpIpMediaPlayer.TAG, "mSizeChangedListener.onVideoSizeChanged(" + width + "x" + height + ") is called.");
        synchronized (mOwner.mStateLock) {
            Log.d(DtcpIpMediaPlayer.TAG, "mCurrentState: " + mOwner.mCurrentState);
            // The proxy is queried only in states that are not IDLE, PLAYBACK_COMPLETE, END or
            // ERROR. A null result leaves the stored info unchanged.
            if (mOwner.mCurrentState != State.IDLE
                && mOwner.mCurrentState != State.PLAYBACK_COMPLETE
                && mOwner.mCurrentState != State.END
                && mOwner.mCurrentState != State.ERROR) {
                VideoStreamInfo videoInfo = mOwner.mTransferProxy.getVideoStreamInfo();
                if (videoInfo != null) {
                    mOwner.mVideoInfo = videoInfo;
                }
            }
        }
        if (mOwner.mOnSizeChangedListener != null) {
            mOwner.mOnSizeChangedListener.onVideoSizeChanged(mp, width, height);
        }
    }
}
