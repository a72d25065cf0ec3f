/*
 * Base of the surface-event AsyncTasks; it holds the view and the follow-on task that the view's
 * surface callbacks attach before cancelling this one. Subclasses execute nextTask from
 * onCancelled, and their doInBackground replaces this one, which returns null.
 */
package jp.co.prirolix.dlna.dmp;

import android.os.AsyncTask;

import jp.co.prirolix.util.Log;

/**
 * surfaceCreated/surfaceDestroyedのイベントを処理するAsyncTask の基底クラスです。
 */
class SurfaceAsyncTask extends AsyncTask<Void, Void, Integer> {
    final DtcpIpVideoView videoView;

    /** キャンセル後に実行するTask */
    protected SurfaceAsyncTask nextTask = null;

    /**
     * インスタンスを生成する
     */
    SurfaceAsyncTask(DtcpIpVideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * 次に実行するTaskを設定する
     * @param at 次に実行するTask
     */
    public void setNextTask(SurfaceAsyncTask at) {
        Log.d(DtcpIpVideoView.TAG, "SurfaceAsyncTask.setNextTask START");
        nextTask = at;
        Log.d(DtcpIpVideoView.TAG, "SurfaceAsyncTask.setNextTask END");
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return null;
    };
};
