/*
 * Handles failures from three sources for the owning DtcpIpMediaPlayer: the platform player, the
 * transfer proxy and the device checker. Each entry point takes mOwner.mStateLock and treats
 * PLAYBACK_COMPLETE, END and ERROR as final, so repeated errors return true without reaching the
 * application. Only platform-player errors can be retried, by queueing an AsyncResetTask.
 * Otherwise the player is stopped, released and set to ERROR. A status is then built and passed to
 * the application's error listener after the lock is released.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;

import jp.co.prirolix.util.Log;

/**
 * OnErrorListener for media player.
 */
class MpOnErrorListener implements MediaPlayer.OnErrorListener {
    final DtcpIpMediaPlayer mOwner;
    /**
     * Player object reported to the application's error listener instead of the platform
     * MediaPlayer.
     */
    private DtcpIpMediaPlayer mp;

    MpOnErrorListener(DtcpIpMediaPlayer owner, DtcpIpMediaPlayer mp) {
        this.mOwner = owner;
        this.mp = mp;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Ends as true when the error is ignored or retried, otherwise as whatever the application
        // listener returns; it stays false if no listener is registered.
        boolean result = false;
        Log.d(DtcpIpMediaPlayer.TAG, "mErrorListener.onError() is called. what=" + what + ", extra=" + extra);
        LoggerWrapper.getInstance().getLogger().w("Player", "media player error occurred : " + "what=" + what + ", extra=" + extra);

        int category = 0;
        int detail = 0;

        synchronized (mOwner.mStateLock) {
            if (mOwner.mCurrentState == State.PLAYBACK_COMPLETE
                || mOwner.mCurrentState == State.END
                || mOwner.mCurrentState == State.ERROR) {
                Log.d(DtcpIpMediaPlayer.TAG, "state: + " + String.valueOf(mOwner.mCurrentState) + ", ignore multiple error.");
                result = true;
            } else {
                // Set when a restart is already in progress, so onRestartStarted is not signalled
                // a second time for the same restart.
                boolean onRestartResponsed = false;
                if (mOwner.mCurrentState == State.SEEKING_ON_STARTED
                    || mOwner.mCurrentState == State.SEEKING_ON_PAUSED) {
                    // Tells a pending seek task that the platform player failed, so the task stops
                    // waiting for its prepare or seek event.
                    mOwner.mAsyncTaskProcessor.notifyError();

                } else if (mOwner.mCurrentState == State.RESTARTING_ON_STARTED
                    || mOwner.mCurrentState == State.RESTARTING_ON_PAUSED
                    || mOwner.mCurrentState == State.RESTARTING_ON_PREPARED
                    || mOwner.mCurrentState == State.RESTARTING_ON_PREPARING) {
                    mOwner.mAsyncTaskProcessor.notifyError();
                    onRestartResponsed = true;
                }

                // Retry happens only if a restart listener exists and the owner judges this
                // what/extra pair retriable.
                if (mOwner.mOnRestartListener != null
                    && mOwner.checkRetriable(what, extra)) {
                    if (!onRestartResponsed) {
                        mOwner.mOnRestartListener.onRestartStarted();
                    }
                    if (mOwner.mCurrentState == State.STARTED) {
                        mOwner.mPosUpdater.stop();
                    }
                    // Restarting takes a fresh display surface from the restart listener, and the
                    // current state is mapped to its matching RESTARTING_* state.
                    mOwner.mSurfaceHolder = mOwner.mOnRestartListener.getNewDisplay();
                    State afterState = mOwner.getRestartingState(mOwner.mCurrentState);
                    mOwner.changeState(afterState);
                    // The reset resumes from mOwner.mRetryTime and carries the original
                    // what/extra. The early return keeps the application's error listener from
                    // being called for an error that is being retried.
                    AsyncResetTask task = new AsyncResetTask(mOwner, mOwner.mRetryTime,
                            new StreamChanged(false, what, extra));
                    mOwner.mAsyncTaskProcessor.addTask(task);
                    return true;
                }
                mOwner.stop_l();
                mOwner.mMediaPlayer.release();
                PlayerStatus lastStatus = mOwner.mTransferProxy.getLastStatus();

                if (lastStatus != null) {
                    category = lastStatus.getCategory();
                    detail = lastStatus.getDetail();
                    Log.d(DtcpIpMediaPlayer.TAG, "mTransferProxy.getLastStatus(): category=" + category + ", detail=" + detail);
                } else {
                    // With no transfer status recorded, category 1 is used so the converter below
                    // still has a nonzero category.
                    category = 1;
                }
                mOwner.changeState(State.ERROR);
            }
        }

        if (!result) {
            // The platform what/extra are converted together with the proxy's status. If the
            // converter returns null, the listener gets category 1 and detail 0.
            PlayerStatus status = mOwner.mErrConverter.genPlayerStatus(category, detail, what, extra);
            if (mOwner.mOnErrorListener != null) {
                if (status != null) {
                    result = mOwner.mOnErrorListener.onError(mp, status.getCategory(), status.getDetail());
                } else {
                    result = mOwner.mOnErrorListener.onError(mp, 1, 0);
                }
            }
        }
        return result;
    }

    /**
     * Called when an error from proxy is detected.
     * @param   category One of the status categories from PlayerStatus.
     * @param   detail Further detailed information from PlayerStatus.
     * @return  "true" if the error is ignored or handled by the listener,
     *          "false" otherwise.
     */
    public boolean onErrorFromProxy(int category, int detail) {
        boolean result = false;
        Log.d(DtcpIpMediaPlayer.TAG, "mErrorListener.onErrorFromProxy() is called. category=" + category + ", detail=" + detail);
        LoggerWrapper.getInstance().getLogger().w("Player", "proxy error occurred : " + "what=" + category + ", extra=" + detail);

        synchronized (mOwner.mStateLock) {
            if (mOwner.mCurrentState == State.PLAYBACK_COMPLETE
                || mOwner.mCurrentState == State.ERROR
                || mOwner.mCurrentState == State.END) {
                Log.d(DtcpIpMediaPlayer.TAG, "state: + " + String.valueOf(mOwner.mCurrentState) + ", ignore multiple error.");
                result = true;
            } else {
                // Proxy errors are never retried: any state that is not final goes straight to
                // ERROR.
                mOwner.stop_l();
                mOwner.mMediaPlayer.release();
                mOwner.changeState(State.ERROR);
            }
        }

        if (!result) {
            if (mOwner.mOnErrorListener != null) {
                // Uses the two-argument converter with the proxy's own category and detail, with
                // the same (1, 0) fallback as onError.
                PlayerStatus status = mOwner.mErrConverter.genPlayerStatus(category, detail);
                if (status != null) {
                    result = mOwner.mOnErrorListener.onError(mp, status.getCategory(), status.getDetail());
                } else {
                    result = mOwner.mOnErrorListener.onError(mp, 1, 0);
                }
            }
        }
        return result;
    }

    /**
     * Called when an error from the device checker is detected.
     * @param   securityError Detected error code.
     * @return  "true" if the error is ignored or handled by the listener,
     *          "false" otherwise.
     */
    public boolean onErrorFromDevChecker(int securityError) {
        boolean result = false;
        Log.d(DtcpIpMediaPlayer.TAG, "mErrorListener.onErrorFromDevChecker() is called. security_extra=" + securityError);
        LoggerWrapper.getInstance().getLogger().w("Player", "proxy error occurred : " + "extra=" + securityError);

        synchronized (mOwner.mStateLock) {
            if (mOwner.mCurrentState == State.PLAYBACK_COMPLETE
                || mOwner.mCurrentState == State.ERROR
                || mOwner.mCurrentState == State.END) {
                Log.d(DtcpIpMediaPlayer.TAG, "state: + " + String.valueOf(mOwner.mCurrentState) + ", ignore multiple error.");
                result = true;
            } else {
                mOwner.stop_l();
                mOwner.mMediaPlayer.release();
                mOwner.changeState(State.ERROR);
            }
        }

        if (!result) {
            if (mOwner.mOnErrorListener != null) {
                // Device-checker errors skip the converter. They are always reported with the
                // fixed category 4000 and the checker's code as the detail.
                PlayerStatus status = new PlayerStatus(4000, securityError);
                result = mOwner.mOnErrorListener.onError(mp, status.getCategory(), status.getDetail());
            }
        }
        return result;
    }
}
