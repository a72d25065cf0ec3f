/*
 * Finishes preparation for the owning DtcpIpMediaPlayer under mOwner.mStateLock. It marks the
 * proxy prepared and copies its video, audio and start-time data into the owner. Then it wakes a
 * waiting seek or restart task, starts a seek to the start position, or moves to PREPARED and
 * calls the application's onPrepared after the lock is released.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;

import jp.co.prirolix.util.Log;

/**
 * OnPreparedListener for media player.
 */
class MpOnPreparedListener implements MediaPlayer.OnPreparedListener {
    final DtcpIpMediaPlayer mOwner;
    private DtcpIpMediaPlayer mp;

    MpOnPreparedListener(DtcpIpMediaPlayer owner, DtcpIpMediaPlayer mp) {
        this.mOwner = owner;
        this.mp = mp;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Log.d(DtcpIpMediaPlayer.TAG, "mPreparedListener.onPrepared() is called.");
        boolean isPrepared = false;
        synchronized (mOwner.mStateLock) {
            // The old start time is kept before mStartTime is overwritten from the proxy below;
            // the MP4 seek must use the position requested before preparation.
            final int seekToTime = mOwner.mStartTime;
            if (mOwner.mCurrentState == State.IDLE
                || mOwner.mCurrentState == State.PLAYBACK_COMPLETE
                || mOwner.mCurrentState == State.END
                || mOwner.mCurrentState == State.ERROR) {

                Log.d(DtcpIpMediaPlayer.TAG, "state: " + String.valueOf(mOwner.mCurrentState) + ", ignore onPrepared.");
                return;
            }
            // Stored video info is replaced only when the proxy returns some, so a null result
            // keeps the earlier value.
            mOwner.mTransferProxy.setPrepared();
            VideoStreamInfo videoInfo = mOwner.mTransferProxy.getVideoStreamInfo();
            if (videoInfo != null) {
                mOwner.mVideoInfo = videoInfo;
            }

            // Each MP4 prepare adds one audio stream list, created with 0 as its second argument,
            // to the shared set under mAudioListLock.
            if (mOwner.mFormatType == FormatType.MP4) {
                synchronized (mOwner.mAudioListLock) {
                    AudioStreamInfoList audioStreamInfoList = new AudioStreamInfoList(
                            mOwner.mTransferProxy.getAudioStreamInfoList(),
                            0);
                    mOwner.mAudioStreamInfoListSet.add(audioStreamInfoList);
                }
            }
            mOwner.mStartTime = mOwner.mTransferProxy.getStartTime();
            Log.d(DtcpIpMediaPlayer.TAG, "mStartTime: " + mOwner.mStartTime + " [msec]");
            if (mOwner.mCurrentState == State.SEEKING_ON_STARTED
                || mOwner.mCurrentState == State.SEEKING_ON_PAUSED
                || mOwner.mCurrentState == State.RESTARTING_ON_STARTED
                || mOwner.mCurrentState == State.RESTARTING_ON_PAUSED
                || mOwner.mCurrentState == State.RESTARTING_ON_PREPARED
                || mOwner.mCurrentState == State.RESTARTING_ON_PREPARING) {
                // During seek or restart, the queued task does the rest, so the state is not set
                // to PREPARED here and onPrepared is not called.
                mOwner.mAsyncTaskProcessor.notifyPrepared();
            } else {
                // Example: an MP4 requested at 30000 ms is not reported as prepared yet;
                // seekTo(30000) is posted to the handler so it runs after this callback has
                // released the lock. When the state is PREPARING, MpOnSeekCompleteListener then
                // moves it to PREPARED and calls onPrepared.
                if (mOwner.mFormatType == FormatType.MP4 && seekToTime != 0) {
                    // Seek to the start position; preparation completes in onSeekComplete
                    mOwner.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOwner.mMediaPlayer.seekTo(seekToTime);
                        }
                    });
                } else {
                    isPrepared = true;
                    mOwner.changeState(State.PREPARED);
                }
            }
        }
        if (isPrepared) {
            if (mOwner.mOnPreparedListener != null) {
                mOwner.mOnPreparedListener.onPrepared(this.mp);
            }
        }
    }
}
