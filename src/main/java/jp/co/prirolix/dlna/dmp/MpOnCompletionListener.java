/*
 * Turns the platform player's completion event into either an automatic restart or the end of
 * playback for the owning DtcpIpMediaPlayer. Everything that reads or changes the owner's state
 * runs under mOwner.mStateLock, and completions that arrive after PLAYBACK_COMPLETE, END or ERROR
 * are dropped. A restart puts an AsyncResetTask on the owner's task processor and returns at once.
 * Ending playback stops and releases the platform player, then reports either through the
 * application's error listener or its completion listener, outside the lock.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;

import jp.co.prirolix.util.Log;

/**
 * OnCompletionListener for media player.
 */
class MpOnCompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * Player whose state, locks, proxy and listeners this callback reads and changes.
     */
    final DtcpIpMediaPlayer mOwner;
    /**
     * Player object handed to the application's listeners in place of the platform MediaPlayer
     * passed into onCompletion.
     */
    private DtcpIpMediaPlayer mp;

    MpOnCompletionListener(DtcpIpMediaPlayer owner, DtcpIpMediaPlayer mp) {
        this.mOwner = owner;
        this.mp = mp;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Log.d(DtcpIpMediaPlayer.TAG, "mCompletionListener.onCompletion() is called.");
        // Both stay 0 unless playback really ends; the restart and ignore paths never reach the
        // reporting code below.
        int category = 0;
        int detail = 0;
        synchronized (mOwner.mStateLock) {
            if (mOwner.mCurrentState != State.PLAYBACK_COMPLETE
                && mOwner.mCurrentState != State.END
                && mOwner.mCurrentState != State.ERROR) {
                // A restart is tried only when a restart listener is registered and either the
                // duration is unknown (negative) or the position updater says the last section has
                // not played yet.
                if (mOwner.mOnRestartListener != null
                    && (mOwner.mDuration < 0
                        || !mOwner.mPosUpdater.isEndSection())) {

                    /**
                     * If the size of the contents is unknown, or the last part of the contents
                     * is not yet played, restart player from the next restart position
                     * or from the last played position.
                     */
                    synchronized (mOwner.mCurrentPosLock) {
                        // Counts completions that repeat at one position. If the last completion
                        // was at 5000 and this one is also at 5000, the count goes 0 to 1, then 2,
                        // then 3. At 3 the check below fails and playback ends, so a fourth
                        // completion at the same spot stops the restart loop.
                        int lastCompTime = mOwner.mLastCompTime;
                        mOwner.mLastCompTime = mOwner.mCurrentPosition;
                        if (mOwner.mLastCompTime == lastCompTime) {
                            mOwner.mCompDupCount++;
                            Log.d(DtcpIpMediaPlayer.TAG, mOwner.mCompDupCount + " time(s), duplicate onCompletion position:" + mOwner.mLastCompTime);
                        } else {
                            mOwner.mCompDupCount = 0;
                        }
                    }
                    if (mOwner.mCompDupCount < 3) {
                        mOwner.mOnRestartListener.onRestartStarted();

                        // The updater is stopped before the state change, because afterwards the
                        // state is no longer STARTED.
                        if (mOwner.mCurrentState == State.STARTED) {
                            mOwner.mPosUpdater.stop();
                        }
                        mOwner.changeState(State.RESTARTING_ON_STARTED);
                        int restartTimepos = mOwner.mLastCompTime;
                        // Restarts at the next restart position after the last completed position
                        // if there is one, else at that position itself; the StreamChanged flag
                        // records which case applied.
                        RestartTime easiestRestartTime = mOwner.mPosUpdater.getNextRestartTime(mOwner.mLastCompTime);
                        if (easiestRestartTime != null) {
                            restartTimepos = easiestRestartTime.getRestartTime();
                        }
                        AsyncResetTask task = new AsyncResetTask(mOwner, restartTimepos,
                                new StreamChanged(easiestRestartTime != null,
                                        1, 0));
                        mOwner.mAsyncTaskProcessor.addTask(task);
                        return;
                    }
                }
                // End of playback
                mOwner.stop_l();
                mOwner.mMediaPlayer.release();
                // A missing transfer status is treated as category 1, which is not 0, so the
                // player ends in ERROR instead of PLAYBACK_COMPLETE.
                PlayerStatus lastStatus = mOwner.mTransferProxy.getLastStatus();
                if (lastStatus != null) {
                    category = lastStatus.getCategory();
                    detail = lastStatus.getDetail();
                    Log.d(DtcpIpMediaPlayer.TAG, "mTransferProxy.getLastStatus(): category=" + category + ", detail=" + detail);
                } else {
                    category = 1;
                }
                State nextState = State.PLAYBACK_COMPLETE;
                if (category != 0) {
                    nextState = State.ERROR;
                }
                mOwner.changeState(nextState);
            } else {
                Log.d(DtcpIpMediaPlayer.TAG, "state: " + mOwner.mCurrentState + ", ignore multiple completion.");
                return;
            }
        }
        // The application listeners run after the lock is released. A non-null converted status
        // goes to the error listener; a null one counts as normal completion.
        PlayerStatus status = mOwner.mErrConverter.genPlayerStatus(category, detail, 0, 0);
        if (status != null) {
            if (mOwner.mOnErrorListener != null) {
                mOwner.mOnErrorListener.onError(mp, status.getCategory(), status.getDetail());
            }
        } else {
            if (mOwner.mOnCompletionListener != null) {
                mOwner.mOnCompletionListener.onCompletion(mp);
            }
        }
    }
}
