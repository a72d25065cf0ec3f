/*
 * Handles loss of the surface on a pool thread. Under mMpLock it clears the view's holder, sets
 * mBackground so player callbacks defer their notifications, and detaches the display from the
 * player, pausing it first in playing, paused and seeking states. onPostExecute and onCancelled
 * manage mCurrentATask and the follow-on task the same way as SurfaceCreatedAsyncTask.
 */
package jp.co.prirolix.dlna.dmp;

import android.os.AsyncTask;
import android.view.SurfaceHolder;

import jp.co.prirolix.util.Log;

/**
 * surfaceDestroyedのイベントを処理するAsyncTask です。
 *
 */
class SurfaceDestroyedAsyncTask extends SurfaceAsyncTask {
    final DtcpIpVideoView videoView;

    /** Surface */
    private SurfaceHolder holder = null;

    /**
     * インスタンスを生成します。
     *
     * @param vp DtcpIpVideoView
     * @param sh Surface
     */
    public SurfaceDestroyedAsyncTask(DtcpIpVideoView vp, SurfaceHolder sh) {
        super(vp);
        this.videoView = vp;
        Log.d(DtcpIpVideoView.TAG, "SurfaceDestroyedAsyncTask.SurfaceDestroyedAsyncTask START");
        holder = sh;
        Log.d(DtcpIpVideoView.TAG, "SurfaceDestroyedAsyncTask.SurfaceDestroyedAsyncTask END");
    }

    /*
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        Log.d(DtcpIpVideoView.TAG, "SurfaceDestroyedAsyncTask.onPreExecute START");
        Log.d(DtcpIpVideoView.TAG, "SurfaceDestroyedAsyncTask.onPreExecute END");
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Integer doInBackground(Void... params) {

        Log.d(DtcpIpVideoView.TAG, "SurfaceDestroyedAsyncTask.doInBackground START");

        // Cancelled because a later surface event superseded it, so it does nothing.
        if (isCancelled()) {
            Log.d(DtcpIpVideoView.TAG, "already create start.");
            Log.d(DtcpIpVideoView.TAG, "SurfaceDestroyedAsyncTask.doInBackground END");
            return 0;
        }
        synchronized (videoView.mMpLock) {
            Log.d(DtcpIpVideoView.TAG,
                    "SurfaceDestroyedAsyncTask.doInBackground mCurrentState:" + videoView.mCurrentState);
            // With the holder null, openVideo queues nothing until a surface returns.
            videoView.mSurfaceHolder = null;
            // Without a player there is nothing to detach; only the background flag is set.
            if (videoView.mMediaPlayer == null) {
                videoView.mBackground = true;
                Log.d(DtcpIpVideoView.TAG, "mSHCallback.surfaceDestroyed() mMediaPlayer: "
                        + videoView.mMediaPlayer);
                return 0;
            }
            // During a restart the player is not paused; onRestartComplete will see mBackground
            // and defer its notification.
            if ((videoView.mCurrentState == State.RESTARTING_ON_STARTED)
                    || (videoView.mCurrentState == State.RESTARTING_ON_PAUSED)
                    || (videoView.mCurrentState == State.RESTARTING_ON_PREPARED)) {
                // プレイヤー再起動中は表示先の解除のみ行う
                Log.d(DtcpIpVideoView.TAG, "mSHCallback.surfaceDestroyed() is called in Restarting.");
                videoView.mMediaPlayer.setDisplay(null);
                videoView.mBackground = true;
                return 0;
            }

            videoView.mBackground = true;
            // In IDLE or ERROR the flag is set but the display stays attached.
            if ((videoView.mCurrentState != State.IDLE) && (videoView.mCurrentState != State.ERROR)) {
                // A preparing or prepared player is not paused here; if preparation ends in the
                // background, mPreparedListener pauses it.
                if ((videoView.mCurrentState == State.PREPARING)
                        || (videoView.mCurrentState == State.PREPARED)) {
                    videoView.mMediaPlayer.setDisplay(null);
                } else {
                    // STARTED, PAUSED and the SEEKING states are paused before detaching;
                    // SurfaceCreatedAsyncTask later restarts or resumes the player.
                    if ((videoView.mCurrentState == State.STARTED)
                            || (videoView.mCurrentState == State.PAUSED)) {
                        videoView.mMediaPlayer.pause();
                        videoView.mMediaPlayer.setDisplay(null);
                    } else {
                        videoView.mMediaPlayer.pause();
                        videoView.mMediaPlayer.setDisplay(null);
                    }
                }
            }
        }
        Log.d(DtcpIpVideoView.TAG, "SurfaceDestroyedAsyncTask.doInBackground END");
        return 0;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Integer res) {
        Log.d(DtcpIpVideoView.TAG, "SurfaceDestroyedAsyncTask.onPostExecute START");

        // Runs on the UI thread and sets the flag again after doInBackground.
        videoView.mBackground = true;
        synchronized (videoView.mSurfaceLock) {
            if (!isCancelled()) {
                Log.d(DtcpIpVideoView.TAG, "mCurrentATask == null");
                videoView.mCurrentATask = null;
            }
        }
        Log.d(DtcpIpVideoView.TAG, "SurfaceDestroyedAsyncTask.onPostExecute END");
    }

    @Override
    protected void onCancelled() {
        Log.d(DtcpIpVideoView.TAG, "SurfaceDestroyedAsyncTask.onCancelled called.");
        if (nextTask != null) {
            Log.d(DtcpIpVideoView.TAG, "task execute:" + nextTask);
            // A follow-on task that was itself cancelled before starting is not executed.
            if (!nextTask.isCancelled()) {
                nextTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        Log.d(DtcpIpVideoView.TAG, "SurfaceDestroyedAsyncTask.onCancelled end.");
    }
};
