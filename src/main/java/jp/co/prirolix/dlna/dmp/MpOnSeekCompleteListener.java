/*
 * Maps a finished seek onto the owner's state machine under mOwner.mStateLock. A user seek returns
 * to STARTED or PAUSED, the MP4 start-position seek completes preparation, and a seek inside a
 * restart wakes the waiting task. The matching application listener is called after the lock is
 * released.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;

import jp.co.prirolix.util.Log;

/**
 * OnSeekCompleteListener for media player.
 */
class MpOnSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final DtcpIpMediaPlayer mOwner;
    private DtcpIpMediaPlayer mp;

    MpOnSeekCompleteListener(DtcpIpMediaPlayer owner, DtcpIpMediaPlayer mp) {
        this.mOwner = owner;
        this.mp = mp;
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        Log.d(DtcpIpMediaPlayer.TAG, "mSeekCompleteListener.onSeekComplete() start.");
        boolean isPrepared = false;
        boolean isSeeked = false;
        synchronized (mOwner.mStateLock) {
            Log.d(DtcpIpMediaPlayer.TAG, "mCurrentState: " + mOwner.mCurrentState);
            if (mOwner.mCurrentState == State.SEEKING_ON_STARTED) {
                // Position updates resume only when the seek was made while playing.
                mOwner.mPosUpdater.start();
                mOwner.changeState(State.STARTED);
                isSeeked = true;

            } else if (mOwner.mCurrentState == State.SEEKING_ON_PAUSED) {
                mOwner.changeState(State.PAUSED);
                isSeeked = true;

            } else if (mOwner.mCurrentState == State.PREPARING) {
                // A seek that ends in PREPARING is the start-position seek posted by
                // MpOnPreparedListener, so preparation finishes here and onPrepared is reported
                // instead of onSeekComplete.
                mOwner.changeState(State.PREPARED);
                isPrepared = true;

            } else if (mOwner.mCurrentState == State.RESTARTING_ON_STARTED
                || mOwner.mCurrentState == State.RESTARTING_ON_PAUSED
                || mOwner.mCurrentState == State.RESTARTING_ON_PREPARED) {
                // Restart seeks only wake the queued task and notify no application listener.
                // RESTARTING_ON_PREPARING and every other state are left unchanged.
                mOwner.mAsyncTaskProcessor.notifySeekComplete();
            }
        }
        if (isPrepared) {
            if (mOwner.mOnPreparedListener != null) {
                mOwner.mOnPreparedListener.onPrepared(mp);
            }
        } else if (isSeeked) {
            if (mOwner.mOnSeekCompleteListener != null) {
                mOwner.mOnSeekCompleteListener.onSeekComplete(mp);
            }
        }
        Log.d(DtcpIpMediaPlayer.TAG, "mSeekCompleteListener.onSeekComplete() end.");
    }
}
