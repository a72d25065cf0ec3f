/*
 * Handles a newly created surface on a pool thread. Under mMpLock it stores the holder and,
 * depending on mCurrentState, opens the video, reattaches the display, replays notifications
 * deferred while the surface was gone, or restarts the player. mBackground is cleared on every
 * path except an early cancellation; onPostExecute releases mCurrentATask, and onCancelled starts
 * the follow-on task.
 */
package jp.co.prirolix.dlna.dmp;

import android.os.AsyncTask;
import android.view.SurfaceHolder;

import jp.co.prirolix.util.Log;

/**
 * surfaceCreatedのイベントを処理するAsyncTask です。
 */
class SurfaceCreatedAsyncTask extends SurfaceAsyncTask {
    /**
     * Holds the same view as the base class field, which it hides.
     */
    final DtcpIpVideoView videoView;

    /** Surface */
    private SurfaceHolder holder = null;

    /**
     * インスタンスを生成します。
     *
     * @param vp DtcpIpVideoView
     * @param sh Surface
     */
    public SurfaceCreatedAsyncTask(DtcpIpVideoView vp, SurfaceHolder sh) {
        super(vp);
        this.videoView = vp;
        Log.d(DtcpIpVideoView.TAG, "SurfaceCreatedAsyncTask.SurfaceCreatedAsyncTask START");
        holder = sh;
        Log.d(DtcpIpVideoView.TAG, "SurfaceCreatedAsyncTask.SurfaceCreatedAsyncTask END");
    }

    /*
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        Log.d(DtcpIpVideoView.TAG, "SurfaceCreatedAsyncTask.onPreExecute START");
        Log.d(DtcpIpVideoView.TAG, "SurfaceCreatedAsyncTask.onPreExecute END");
    }

    @Override
    protected Integer doInBackground(Void... params) {

        Log.d(DtcpIpVideoView.TAG, "SurfaceCreatedAsyncTask.doInBackground START");
        // Cancelled because a later surface event superseded it, so it does nothing; onCancelled
        // then starts the follow-on task.
        if (isCancelled()) {
            Log.d(DtcpIpVideoView.TAG, "already destroy start.");
            Log.d(DtcpIpVideoView.TAG, "SurfaceCreatedAsyncTask.doInBackground END");
            return 0;
        }

        synchronized (videoView.mMpLock) {
            Log.d(DtcpIpVideoView.TAG, "SurfaceCreatedAsyncTask.doInBackground mCurrentState:"
                    + videoView.mCurrentState);
            // Stored before openVideo, which returns early while the holder is null.
            videoView.mSurfaceHolder = holder;
            // Content set while no surface existed: openVideo queues OpenVideo if an item is
            // present.
            if (videoView.mCurrentState == State.IDLE) {
                videoView.openVideo();
                videoView.mBackground = false;
                Log.d(DtcpIpVideoView.TAG, "SurfaceCreatedAsyncTask.doInBackground END");
                return 0;
            }

            if ((videoView.mCurrentState == State.RESTARTING_ON_STARTED)
                    || (videoView.mCurrentState == State.RESTARTING_ON_PAUSED)
                    || (videoView.mCurrentState == State.RESTARTING_ON_PREPARED)
                    || (videoView.mCurrentState == State.ERROR)) {
                // プレイヤー再起動中やエラー時は表示先の再設定と保留中のエラー通知のみ行う
                Log.d(DtcpIpVideoView.TAG, "mSHCallback.surfaceCreated() is called in Restarting.");
                if (videoView.mMediaPlayer != null) {
                    videoView.mMediaPlayer.setDisplay(videoView.mSurfaceHolder);
                }
                // An error raised while the surface was gone is posted now and cleared so it is
                // reported once.
                if (videoView.mBgStoredError != null) {
                    Log.d(DtcpIpVideoView.TAG, "notify stored onError().");
                    videoView.invokeOnError(videoView.mBgStoredError.getCategory(),
                            videoView.mBgStoredError.getDetail());
                    videoView.mBgStoredError = null;
                }
                videoView.mBackground = false;
                return 0;
            }

            if (videoView.mMediaPlayer != null) {
                videoView.mMediaPlayer.setDisplay(videoView.mSurfaceHolder);
            }

            // The replay and restart logic below runs only when a destroy event preceded this one.
            if (videoView.mBackground) {
                if (videoView.mBgStoredOnSeekComplete) {
                    Log.d(DtcpIpVideoView.TAG, "notify stored OnSeekComplete().");
                    videoView.invokeOnSeekComplete();
                    videoView.mBgStoredOnSeekComplete = false;
                }

                // Example: PREPARED with mBgStoredOnPrepared set becomes RESTARTING_ON_PREPARED;
                // onRestartStarted leaves the state because the flag is set, and onRestartComplete
                // maps it back to PREPARED and delivers the deferred onPrepared. A pending
                // restart-complete flag triggers a restart even in other states, which keep their
                // state.
                if ((videoView.mCurrentState == State.STARTED)
                        || (videoView.mCurrentState == State.PAUSED)
                        || (videoView.mCurrentState == State.PREPARED)
                        || videoView.mBgStoredOnRestartComplete) {
                    State state;
                    switch (videoView.mCurrentState) {
                    case STARTED:
                        state = State.RESTARTING_ON_STARTED;
                        break;
                    case PAUSED:
                        state = State.RESTARTING_ON_PAUSED;
                        break;
                    case PREPARED:
                        state = State.RESTARTING_ON_PREPARED;
                        break;
                    default:
                        state = videoView.mCurrentState;
                    }
                    videoView.changeState(state);

                    if (videoView.mMediaPlayer != null) {
                        videoView.mMediaPlayer.restartPlayer();
                    }
                } else {
                    // The destroy task paused the player during a seek from STARTED, so it is
                    // resumed here; a seek from PAUSED stays paused.
                    if ((videoView.mCurrentState == State.SEEKING_ON_STARTED)
                            && (videoView.mMediaPlayer != null)) {
                        videoView.mMediaPlayer.start();
                    }
                }
            }
        }
        videoView.mBackground = false;
        Log.d(DtcpIpVideoView.TAG, "SurfaceCreatedAsyncTask.doInBackground END");
        return 0;
    };

    /*
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Integer res) {
        Log.d(DtcpIpVideoView.TAG, "SurfaceCreatedAsyncTask.onPostExecute START");

        // Runs on the UI thread after doInBackground and clears the flag again.
        videoView.mBackground = false;
        synchronized (videoView.mSurfaceLock) {
            if (!isCancelled()) {
                Log.d(DtcpIpVideoView.TAG, "mCurrentATask == null");
                // Clearing the current task lets the next surface event execute immediately
                // instead of chaining behind this one.
                videoView.mCurrentATask = null;
            }
        }
        Log.d(DtcpIpVideoView.TAG, "SurfaceCreatedAsyncTask.onPostExecute END");
    }

    @Override
    protected void onCancelled() {
        Log.d(DtcpIpVideoView.TAG, "SurfaceCreatedAsyncTask.onCancelled called.");
        if (nextTask != null) {
            Log.d(DtcpIpVideoView.TAG, "task execute:" + nextTask);
            // A follow-on task that was itself cancelled before starting is not executed.
            if (!nextTask.isCancelled()) {
                nextTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        Log.d(DtcpIpVideoView.TAG, "SurfaceCreatedAsyncTask.onCancelled end.");
    }
};
