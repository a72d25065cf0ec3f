/*
 * A SurfaceView that plays a ContentVideoItem through an IDtcpIpMediaPlayer and tracks playback in
 * a State machine held in mCurrentState. setContent builds a fresh AsyncTaskProcessor and, once
 * both an item and a surface holder exist, openVideo queues an OpenVideo task that creates the
 * player. Player callbacks (prepared, seek complete, error, restart, size change) update the state
 * under mMpLock and forward to the listeners the app registered. Surface creation and destruction
 * run as chained AsyncTasks guarded by mSurfaceLock; while the surface is gone (mBackground),
 * prepared, seek-complete, error and restart-complete notifications are stored in the mBg fields
 * and replayed when a surface returns. release stops the processor, frees the player and returns
 * the view to IDLE.
 */
package jp.co.prirolix.dlna.dmp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Map;

import jp.co.prirolix.dlna.ContentVideoItem;
import jp.co.prirolix.util.Environment;
import jp.co.prirolix.util.Log;

/**
 * ビデオ再生処理を行うプレイヤー View です。
 *
 */
public class DtcpIpVideoView extends SurfaceView {
    /**
     * Shared log tag, also used by the task classes in this package.
     */
    static final String TAG = DtcpIpVideoView.class.getSimpleName();

    /**
     * Read with a null namespace from the XML attributes in the layout constructors; if the
     * attribute is missing, the resulting null path makes initVideoView throw.
     */
    private static final String ATTR_CONFIG_FILE = "config_file";

    /**
     * Pixel size reported by the player, 0 until known; onMeasure keeps the aspect ratio only when
     * both values are positive.
     */
    int mVideoWidth;
    int mVideoHeight;

    /**
     * True while no surface exists; the surface tasks set and clear it, and the player callbacks
     * consult it to defer notifications.
     */
    boolean mBackground = false;
    /**
     * Set when preparation finished without a surface; onRestartComplete later delivers the
     * deferred onPrepared, and onRestartStarted skips its state change while this is set.
     */
    boolean mBgStoredOnPrepared = false;
    /**
     * Set when a seek completed without a surface; SurfaceCreatedAsyncTask replays it through
     * invokeOnSeekComplete.
     */
    boolean mBgStoredOnSeekComplete = false;
    /**
     * The first error raised without a surface; SurfaceCreatedAsyncTask replays it through
     * invokeOnError and clears it.
     */
    PlayerStatus mBgStoredError = null;
    /**
     * Set when a restart completed without a surface; SurfaceCreatedAsyncTask restarts the player
     * again when it sees this flag, and onRestartStarted ignores restarts while it is set.
     */
    boolean mBgStoredOnRestartComplete = false;

    /**
     * The surface task that is running or waiting to run, guarded by mSurfaceLock; a non-null
     * value makes the next surface event chain behind it instead of executing at once.
     */
    SurfaceAsyncTask mCurrentATask = null;
    final Object mSurfaceLock = new Object();

    /**
     * Written only through changeState, by code holding mMpLock.
     */
    State mCurrentState = State.IDLE;
    ContentVideoItem mItem = null;

    private int mStartTime = 0;
    PlaybackOptions mPlaybackOptions;

    String mNiName = null;
    String mConfigPath = null;

    Context mContext = null;
    private Map<String, String> mHeaders = null;

    /**
     * Created by OpenVideo and released by mp_release; the reference is assigned under
     * mMpLifeLock, and state-changing calls on it are made under mMpLock.
     */
    IDtcpIpMediaPlayer mMediaPlayer = null;
    /**
     * Serialises state transitions and the player calls that go with them; where both locks are
     * taken, mMpLock is acquired before mMpLifeLock.
     */
    final Object mMpLock = new Object();
    /**
     * Guards only the player reference, so getCurrentPosition and getDuration do not wait for a
     * long OpenVideo run that holds mMpLock.
     */
    final Object mMpLifeLock = new Object();

    /**
     * Replaced by setContent and nulled by release, both under mTpLock.
     */
    private AsyncTaskProcessor mTaskProcessor = null;
    private final Object mTpLock = new Object();
    /**
     * Created while the view is constructed, so it posts to that thread's Looper; the invoke
     * methods use it to run the app's listeners there.
     */
    private Handler mHandler = new Handler();

    /**
     * Capability flags copied from the player when it is prepared; release resets them to these
     * defaults.
     */
    boolean mCanPause = true;
    boolean mCanTimeSeek = false;

    /**
     * Set by SurfaceCreatedAsyncTask and getNewDisplay, cleared by SurfaceDestroyedAsyncTask;
     * openVideo does nothing while it is null.
     */
    SurfaceHolder mSurfaceHolder = null;

    OnCompletionListener mOnCompletionListener = null;
    OnErrorListener mOnErrorListener = null;
    OnInfoListener mOnInfoListener = null;
    OnPreparedListener mOnPreparedListener = null;
    OnSeekCompleteListener mOnSeekCompleteListener = null;

    /**
     * 再生完了時に通知されるイベントリスナです。
     *
     */
    public interface OnCompletionListener {
        /**
         * 再生完了時に呼び出されます。
         */
        void onCompletion();
    }

    /**
     * エラー発生時に通知されるイベントリスナです。
     *
     */
    public interface OnErrorListener {
        /**
         * エラー発生時に呼び出されます。
         *
         * @param category カテゴリ
         * @param detail 詳細
         * @return エラーの処理が完了した場合は <code>true</code>、エラーに対して何も行わなかった場合は <code>false</code> を返します。
         */
        boolean onError(int category, int detail);
    }

    /**
     * 再生中の情報を通知するイベントリスナです。
     *
     */
    public interface OnInfoListener {
        /**
         * プレイヤー再生中に情報発生時に呼ばれます。
         *
         * @param category カテゴリ
         * @param detail 詳細
         * @return 情報の処理が完了した場合は <code>true</code>、何も行わなかった場合は <code>false</code> を返します。
         */
        boolean onInfo(int category, int detail);
    }

    /**
     * 再生準備完了時に通知されるイベントリスナです。
     *
     */
    public interface OnPreparedListener {
        /**
         * 再生準備完了時に呼ばれます。
         */
        void onPrepared();
    }

    /**
     * シーク処理完了時に通知されるイベントリスナです。
     *
     */
    public interface OnSeekCompleteListener {
        /**
         * シーク処理完了時に呼ばれます。
         */
        void onSeekComplete();
    }

    /**
     * Notifies the app first, then calls release, which leaves the view IDLE, so playing again
     * needs a new setContent.
     */
    IDtcpIpMediaPlayer.OnCompletionListener mCompletionListener = new IDtcpIpMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IDtcpIpMediaPlayer mp) {
            Log.d(TAG, "mCompletionListener.onCompletion() is called.");
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
            release();
            Log.d(TAG, "mCompletionListener.onCompletion() end.");
        }
    };

    IDtcpIpMediaPlayer.OnErrorListener mErrorListener = new IDtcpIpMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(final IDtcpIpMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "mErrorListener.onError() is called. what=" + what + ", extra=" + extra);

            // Only the transition into ERROR is reported; further errors while already in ERROR
            // return true without notifying anyone.
            boolean notify = false;
            synchronized (mMpLock) {
                if (mCurrentState != State.ERROR) {
                    changeState(State.ERROR);
                    if (mBackground) {
                        Log.d(TAG, "Backgournd: store notify onError()");
                        // Deferred until a surface exists; SurfaceCreatedAsyncTask posts it and
                        // clears the field.
                        mBgStoredError = new PlayerStatus(what, extra);
                    } else {
                        notify = true;
                    }
                }
                // The app listener's result is returned only when it was called now; a deferred,
                // repeated or unlistened error returns true.
                if (notify && (mOnErrorListener != null)) {
                    return mOnErrorListener.onError(what, extra);
                } else {
                    /* エラーが起きてもエラーリスナー未登録の場合は、エラー OFF 扱いにする */
                    return true;
                }
            }
        }
    };

    IDtcpIpMediaPlayer.OnInfoListener mInfoListener = new IDtcpIpMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IDtcpIpMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "mInfoListener.onInfo() is called. what=" + what + ", extra=" + extra);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(what, extra);
            }
            return false;
        }
    };

    /**
     * Records PREPARED and the player's capabilities under mMpLock, then calls the app listener
     * outside the lock.
     */
    IDtcpIpMediaPlayer.OnPreparedListener mPreparedListener = new IDtcpIpMediaPlayer.OnPreparedListener() {
        public void onPrepared(IDtcpIpMediaPlayer mp) {
            Log.d(TAG, "mPreparedListener.onPrepared() is called.");

            boolean notify = false;
            synchronized (mMpLock) {
                changeState(State.PREPARED);
                mCanTimeSeek = mp.canTimeSeek();
                mCanPause = mp.canPause();
                if (mBackground) {
                    Log.d(TAG, "Backgournd: store notify onPrepared()");
                    mBgStoredOnPrepared = true;
                    // Without a surface the player is paused at once, and onPrepared is held back
                    // until the restart performed by SurfaceCreatedAsyncTask completes.
                    mMediaPlayer.pause();
                } else {
                    notify = true;
                }
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                // A size of 0 in either dimension leaves the surface size and the measured size
                // unchanged.
                if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
                    Log.i(TAG, "video size: " + mVideoWidth + "x" + mVideoHeight);
                    getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                }
            }
            if (notify && (mOnPreparedListener != null)) {
                mOnPreparedListener.onPrepared();
            }
        }
    };

    /**
     * The seek ends in STARTED if it began from SEEKING_ON_STARTED or if start() set
     * RESTARTING_ON_STARTED during it. Every other state ends in PAUSED.
     */
    IDtcpIpMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IDtcpIpMediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(IDtcpIpMediaPlayer mp) {
            Log.d(TAG, "mSeekCompleteListener.onSeekComplete() is called.");

            boolean notify = false;
            synchronized (mMpLock) {
                State state;
                if (mCurrentState == State.SEEKING_ON_STARTED
                        || mCurrentState == State.RESTARTING_ON_STARTED) {
                    state = State.STARTED;
                } else {
                    state = State.PAUSED;
                }
                changeState(state);
                // Without a surface the state still changes now; only the app notification is
                // deferred.
                if (mBackground) {
                    Log.d(TAG, "Backgournd: store notify onSeekComplete()");
                    mBgStoredOnSeekComplete = true;
                } else {
                    notify = true;
                }
            }
            if (notify && (mOnSeekCompleteListener != null)) {
                mOnSeekCompleteListener.onSeekComplete();
            }
            Log.d(TAG, "mSeekCompleteListener.onSeekComplete() end.");
        }
    };

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        /* (非 Javadoc)
         * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.d(TAG, "mSHCallback.surfaceChanged() is called.");
        }

        /* (非 Javadoc)
         * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
         */
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "mSHCallback.surfaceCreated() is called. mCurrentState: " + mCurrentState);
            LoggerWrapper.getInstance().getLogger().i("Player", "video surface created.");
            SurfaceCreatedAsyncTask at = new SurfaceCreatedAsyncTask(DtcpIpVideoView.this,
                    holder);
            // At most one surface task is current. When one is already current, the new task
            // becomes current, is handed to the old task as nextTask, and the old task is
            // cancelled; the old task's onCancelled then executes the new one. Example:
            // surfaceCreated arriving while a destroy task runs cancels that task, and the create
            // task starts from its onCancelled.
            synchronized (mSurfaceLock) {
                if (mCurrentATask != null) {
                    SurfaceAsyncTask beforeTask = mCurrentATask;
                    mCurrentATask = at;
                    beforeTask.setNextTask(at);
                    Log.d(TAG, "surfaceCreated task cancel " + beforeTask);
                    beforeTask.cancel(true);
                } else {
                    mCurrentATask = at;
                    Log.d(TAG, "surfaceCreated task execute " + at);
                    at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            Log.d(TAG, "mSHCallback.surfaceCreated() end.");
        }

        /* (非 Javadoc)
         * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "mSHCallback.surfaceDestroyed() is called. mCurrentState: " + mCurrentState);
            LoggerWrapper.getInstance().getLogger().i("Player", "video surface destroyed.");
            SurfaceDestroyedAsyncTask at = new SurfaceDestroyedAsyncTask(DtcpIpVideoView.this,
                    holder);
            // Uses the same chaining as surfaceCreated, so a destroy that follows a create runs
            // after it.
            synchronized (mSurfaceLock) {
                if (mCurrentATask != null) {
                    SurfaceAsyncTask beforeTask = mCurrentATask;
                    mCurrentATask = at;
                    beforeTask.setNextTask(at);
                    Log.d(TAG, "surfaceDestroyed task cancel " + beforeTask);
                    beforeTask.cancel(true);
                } else {
                    mCurrentATask = at;
                    Log.d(TAG, "surfaceDestroyed task execute " + at);
                    at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            Log.d(TAG, "mSHCallback.surfaceDestroyed() end.");
        }
    };

    /**
     * Runs without mMpLock; requestLayout makes onMeasure recompute the view size from the new
     * dimensions.
     */
    IDtcpIpMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IDtcpIpMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IDtcpIpMediaPlayer mp, int width, int height) {
            Log.d(TAG, "mSizeChangedListener.onVideoSizeChanged(" + width + "x" + height
                    + ") is called.");
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            Log.d(TAG, "video size: " + mVideoWidth + "x" + mVideoHeight);
            if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                requestLayout();
            }
        }
    };

    IDtcpIpMediaPlayer.OnRestartListener mRestartListener = new IDtcpIpMediaPlayer.OnRestartListener() {
        public void onRestartStarted() {
            Log.d(TAG, "mRestartListener.onRestartStarted() is called.");

            // Maps STARTED, PAUSED and PREPARED to the matching RESTARTING state and leaves any
            // other state as it is; onRestartComplete maps it back.
            synchronized (mMpLock) {
                // While a background restart-complete or prepared notification is pending, the
                // state is left untouched and no buffering-start info is sent.
                if (mBgStoredOnRestartComplete) {
                    return;
                }
                if (mBgStoredOnPrepared) {
                    return;
                }
                State state;
                switch (mCurrentState) {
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
                    state = mCurrentState;
                }
                changeState(state);
            }
            if (mOnInfoListener != null) {
                // バッファリング開始を通知
                mOnInfoListener.onInfo(701, 0);
            }
        }

        public void onRestartComplete() {
            Log.d(TAG, "mRestartListener.onRestartComplete() is called.");
            // Reverses the mapping from onRestartStarted; a start() called during the restart has
            // already turned any RESTARTING state into RESTARTING_ON_STARTED, so it completes as
            // STARTED.
            synchronized (mMpLock) {
                State state;
                switch (mCurrentState) {
                case RESTARTING_ON_STARTED:
                    state = State.STARTED;
                    break;
                case RESTARTING_ON_PAUSED:
                    state = State.PAUSED;
                    break;
                case RESTARTING_ON_PREPARED:
                    state = State.PREPARED;
                    break;
                default:
                    state = mCurrentState;
                }
                changeState(state);
                // Without a surface, the state is restored but no listener runs;
                // SurfaceCreatedAsyncTask sees the flag and restarts the player again.
                if (mBackground) {
                    Log.d(TAG, "Backgournd: store notify onRestartComplete()");
                    mBgStoredOnRestartComplete = true;
                    return;
                }
                // The player is resumed only when the restart resolves to STARTED; PAUSED and
                // PREPARED stay stopped.
                if (mCurrentState == State.STARTED) {
                    mMediaPlayer.start();
                }
            }
            mBgStoredOnRestartComplete = false;

            // A prepared notification deferred in the background is delivered in place of the
            // buffering-end info.
            if (mBgStoredOnPrepared) {
                mBgStoredOnPrepared = false;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared();
                }
            } else {
                if (mOnInfoListener != null) {
                    // バッファリング終了を通知
                    mOnInfoListener.onInfo(702, 0);
                }
            }
        }

        // Toggles visibility, then hands the player the view's current holder, storing it in
        // mSurfaceHolder.
        public SurfaceHolder getNewDisplay() {
            Log.d(TAG, "mRestartListener.getNewDisplay() is called.");
            setVisibility(View.INVISIBLE);
            setVisibility(View.VISIBLE);
            mSurfaceHolder = getHolder();
            Log.d(TAG, "mRestartListener.getNewDisplay() end.");
            return mSurfaceHolder;
        }
    };

    /**
     * 既定のオプション値でビデオプレイヤーを生成します。
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public DtcpIpVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 既定で使用するプラットフォーム層のネットワークI/Fでビデオプレイヤーを生成します。
     *
     * @param context コンテキスト
     * @param attrs 属性
     * @param defStyle スタイル
     */
    public DtcpIpVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // attrs must not be null; a missing config_file attribute yields a null path, which
        // initVideoView rejects.
        initVideoView(context, attrs.getAttributeValue(null, ATTR_CONFIG_FILE));
    }

    /**
     * ネットワークI/Fに、構成ファイルで指定した設定値で接続するビデオプレイヤーを生成します。
     *
     * @param context コンテキスト
     * @param configPath 構成ファイルのパス
     */
    public DtcpIpVideoView(Context context, String configPath) {
        super(context);

        initVideoView(context, configPath);
    }

    /**
     * 指定したネットワークI/Fに、構成ファイルで指定した設定値で接続するビデオプレイヤーを生成します。
     *
     * @param context コンテキスト
     * @param configPath 構成ファイルのパス
     * @param niName 使用するネットワークI/F名
     */
    public DtcpIpVideoView(Context context, String configPath, String niName) {
        super(context);

        // Set before initVideoView; in the other constructors it stays null and is passed to the
        // player factory as null.
        this.mNiName = niName;

        initVideoView(context, configPath);
    }

    /**
     * 一時停止が可能かどうかを返します。
     *
     * @return 一時停止できるなら true、そうでなければ false
     */
    public boolean canPause() {
        return mCanPause;
    }

    /**
     * タイムシークが可能かどうかを返します。
     *
     * @return タイムシークできるなら true、そうでなければ false
     */
    public boolean canTimeSeek() {
        return mCanTimeSeek;
    }

    /**
     * 現在の再生位置を返します。
     *
     * @return 現在の再生位置[ミリ秒]
     */
    public int getCurrentPosition() {
        // Returns 0 while no player exists; only mMpLifeLock is taken, so this does not wait on
        // state transitions.
        synchronized (mMpLifeLock) {
            int current = 0;
            if (mMediaPlayer != null) {
                current = mMediaPlayer.getCurrentPosition();
            }
            return current;
        }
    }

    /**
     * 現在再生しようとしているメディアの再生時間を返します。
     *
     * @return 現在のメディアの再生時間[ミリ秒]
     */
    public int getDuration() {
        synchronized (mMpLifeLock) {
            // Returns -1 while no player exists.
            int duration = -1;
            if (mMediaPlayer != null) {
                duration = mMediaPlayer.getDuration();
            }
            return duration;
        }
    }

    /**
     * プレイヤーがメディアの再生中かどうかを返します。
     *
     * @return 再生中なら true、そうでなければ false
     */
    public boolean isPlaying() {
        // The null check inside isInPlaybackState runs first, so mMediaPlayer is not dereferenced
        // when it is null.
        return (isInPlaybackState() && mMediaPlayer.isPlaying());
    }

    /**
     * メディアの再生を一時停止します。再生中状態でないなら何もしません。
     */
    public void pause() {
        Log.d(TAG, "pause() is called.");
        LoggerWrapper.getInstance().getLogger().i("Player", "pause movie playback begin.");
        synchronized (mMpLock) {
            // Any playback state whose player reports playing, including the SEEKING and
            // RESTARTING states, becomes PAUSED; PREPARED or an already paused player is left
            // alone.
            if (isInPlaybackState()) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    changeState(State.PAUSED);
                }
            }
        }
        LoggerWrapper.getInstance().getLogger().i("Player", "pause movie playback end.");
        Log.d(TAG, "pause() end.");
    }

    /**
     * 指定した位置にシークします。
     *
     * @param position 再生位置[ミリ秒]
     */
    public void seekTo(int position) {
        Log.d(TAG, "seekTo(" + position + "msec) is called.");
        LoggerWrapper.getInstance().getLogger().i("Player", "seekTo " + position + " [msec] begin.");
        synchronized (mMpLock) {
            // Only STARTED and PAUSED may seek; PREPARED, for example, throws.
            // mSeekCompleteListener later resolves the SEEKING state.
            switch (mCurrentState) {
            case STARTED:
                changeState(State.SEEKING_ON_STARTED);
                break;
            case PAUSED:
                changeState(State.SEEKING_ON_PAUSED);
                break;
            default:
                throw new IllegalStateException("state: " + mCurrentState);
            }
            mMediaPlayer.seekTo(position);
        }

        LoggerWrapper.getInstance().getLogger().i("Player", "seekTo end.");
        Log.d(TAG, "seekTo(" + position + ") end.");
    }

    /**
     * 再生対象のコンテンツを設定します。
     * <p>
     * 再生要求にヘッダーを付加する場合は、setContent(ContentVideoItem, int, Map&lt;String, String&gt;) をご利用ください。
     * </p>
     *
     * @param item 設定対象のコンテンツ
     */
    public void setContent(ContentVideoItem item) {
        setContent(item, 0);
    }

    /**
     * 再生対象のコンテンツを設定します。
     * <p>
     * 再生要求にヘッダーを付加する場合は、setContent(ContentVideoItem, int, Map&lt;String, String&gt;) をご利用ください。
     * </p>
     *
     * @param item 設定対象のコンテンツ
     * @param startTime 再生開始時間[ミリ秒]
     */
    public void setContent(ContentVideoItem item, int startTime) {
        setContent(item, startTime, null);
    }

    /**
     * 再生対象のコンテンツを設定します。
     *
     * @param item 設定対象のコンテンツ
     * @param startTime 再生開始時間[ミリ秒]
     * @param headers ヘッダー
     */
    public void setContent(ContentVideoItem item, int startTime, Map<String, String> headers) {
        Log.d(TAG, "setContent() is called.");
        if (item == null) {
            throw new IllegalArgumentException("item == null");
        }
        LoggerWrapper.getInstance().getLogger()
                .i("Player",
                        "set target movie start. objectID = "
                                + item.getId()
                                + ", resumePoint = "
                                + startTime
                                + " msec");

        // State must be IDLE, which holds after construction or release; it stays IDLE until the
        // queued OpenVideo task changes it.
        if (mCurrentState != State.IDLE) {
            throw new IllegalStateException("invalid state: " + mCurrentState);
        }

        mItem = item;
        // Wraps the start time and the headers, which may be null, into new options.
        PlaybackOptions po = new PlaybackOptions();
        po.setStartTime(startTime);
        po.setHeaders(headers);
        mPlaybackOptions = po;
        // Any earlier processor is stopped, which waits for its running task, before a new one is
        // started for this content.
        synchronized (mTpLock) {
            if (mTaskProcessor != null) {
                mTaskProcessor.stop();
                mTaskProcessor.fin();
            }
            mTaskProcessor = new AsyncTaskProcessor(this);
            mTaskProcessor.start();
        }
        // Queues OpenVideo only if a surface already exists; otherwise SurfaceCreatedAsyncTask
        // calls openVideo when the surface arrives in IDLE.
        openVideo();

        requestLayout();
        invalidate();

        LoggerWrapper.getInstance().getLogger().i("Player", "set target movie end.");
        Log.d(TAG, "setContent() end.");
    }

    /**
     * 再生対象のコンテンツを設定します。
     *
     * @param item 再生対象のコンテンツ
     * @param options 再生オプション
     */
    public void setContent(ContentVideoItem item, PlaybackOptions options) {
        Log.d(TAG, "setContent() is called.");
        if (item == null) {
            throw new IllegalArgumentException("item == null");
        }
        LoggerWrapper.getInstance().getLogger()
                .i("Player", "set target movie start. objectID = " + item.getId());

        if (mCurrentState != State.IDLE) {
            throw new IllegalStateException("invalid state: " + mCurrentState);
        }

        mItem = item;
        // The caller's options object is stored as given and read later by OpenVideo.
        mPlaybackOptions = options;
        synchronized (mTpLock) {
            if (mTaskProcessor != null) {
                mTaskProcessor.stop();
                mTaskProcessor.fin();
            }
            mTaskProcessor = new AsyncTaskProcessor(this);
            mTaskProcessor.start();
        }
        openVideo();

        requestLayout();
        invalidate();

        LoggerWrapper.getInstance().getLogger().i("Player", "set target movie end.");
        Log.d(TAG, "setContent() end.");
    }

    /**
     * 再生完了時に通知される OnCompletionListener を登録します。
     *
     * @param l 登録する OnCompletionListener
     */
    public void setOnCompletionListener(OnCompletionListener l) {
        // Plain assignment without locking; passing null stops the notifications.
        mOnCompletionListener = l;
    }

    /**
     * エラー発生時に通知される OnErrorListener を登録します。
     *
     * @param l 登録する OnErrorListener
     */
    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    /**
     * メディア再生中におきた情報を通知する OnInfoListener を登録します。
     *
     * @param l 登録する OnInfoListener
     */
    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    /**
     * 再生準備完了後に通知される OnPreparedListener を登録します。
     *
     * @param l 登録する OnPreparedListener
     */
    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    /**
     * シーク処理完了時に通知される イベント を登録します。
     *
     * @param l 登録する OnSeekCompleteListener
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    /**
     * メディアの再生を開始します。
     *
     * @throws IllegalStateException 再生を開始できない状態の場合
     */
    public void start() {
        Log.d(TAG, "start() is called.");
        LoggerWrapper.getInstance().getLogger().i("Player", "start movie playback begin.");

        synchronized (mMpLock) {
            State state;
            // STARTED, PAUSED and PREPARED become STARTED. A start during a restart or seek
            // becomes RESTARTING_ON_STARTED, so onRestartComplete or mSeekCompleteListener ends in
            // STARTED. IDLE, PREPARING and ERROR throw.
            switch (mCurrentState) {
            case STARTED:
            case PAUSED:
            case PREPARED:
                state = State.STARTED;
                break;
            case RESTARTING_ON_STARTED:
            case RESTARTING_ON_PAUSED:
            case RESTARTING_ON_PREPARED:
                state = State.RESTARTING_ON_STARTED;
                break;
            case SEEKING_ON_STARTED:
            case SEEKING_ON_PAUSED:
                state = State.RESTARTING_ON_STARTED;
                break;
            default:
                throw new IllegalStateException("state: " + mCurrentState);
            }
            // Called before changeState, because the check below must see the state from before
            // start.
            mMediaPlayer.start();

            // 準備完了状態での再起動中に開始した場合はバッファリング開始を通知
            if (mCurrentState == State.RESTARTING_ON_PREPARED) {
                invokeOnInfo(701, 0);
            }
            changeState(state);
        }
        LoggerWrapper.getInstance().getLogger().i("Player", "start movie playback end.");
        Log.d(TAG, "start() end.");
    }

    /**
     * ビデオのプレイバックを停止します。
     * <p>
     * 再びビデオを再生するには、新しくコンテンツを{@link #setContent}でセットし、
     * {@link #start}を呼び出す必要があります。
     * </p>
     */
    public void stopPlayback() {
        Log.d(TAG, "stopPlayback() is called.");
        LoggerWrapper.getInstance().getLogger().i("Player", "prepare movie playback begin.");
        release();
        LoggerWrapper.getInstance().getLogger().i("Player", "prepare movie playback end.");
        Log.d(TAG, "stopPlayback() end.");
    }

    /**
     * 2ch オーディオを再生するときのオーディオ出力端子を選択します。
     *
     * @param audioDualMonoOutput 選択する出力端子
     */
    public void setAudioDualMonoOutput(AudioDualMonoOutput audioDualMonoOutput) {
        Log.d(TAG, "setAudioDualMonoOutput(" + audioDualMonoOutput.toString() + ") is called.");
        synchronized (mMpLock) {
            // Allowed only in STARTED, PAUSED and PREPARED; seeking, restarting and all other
            // states throw.
            switch (mCurrentState) {
            case STARTED:
            case PAUSED:
            case PREPARED:
                mMediaPlayer.setAudioDualMonoOutput(audioDualMonoOutput);
                break;
            default:
                throw new IllegalStateException("state: " + mCurrentState);
            }
        }
        Log.d(TAG, "setAudioDualMonoOutput() end.");
    }

    /**
     * 現在設定されている出力端子を返します。
     *
     * @return 設定されている出力端子
     */
    public AudioDualMonoOutput getAudioDualMonoOutput() {
        // Reads the player with no state check or lock.
        return mMediaPlayer.getAudioDualMonoOutput();
    }

    /**
     * 現在のオーディオ状態を返します。
     *
     * @return オーディオ状態
     */
    public AudioStreamInfo getCurrentAudioStreamInfo() {
        Log.d(TAG, "getCurrentAudioStreamInfo() is called.");
        synchronized (mMpLock) {
            // Unlike setAudioDualMonoOutput, the three RESTARTING states are accepted here.
            if (mCurrentState == State.PREPARED || mCurrentState == State.STARTED
                    || mCurrentState == State.PAUSED || mCurrentState == State.RESTARTING_ON_PAUSED
                    || mCurrentState == State.RESTARTING_ON_PREPARED
                    || mCurrentState == State.RESTARTING_ON_STARTED) {
                return mMediaPlayer.getCurrentAudioStreamInfo();
            } else {
                throw new IllegalStateException("state: " + mCurrentState);
            }
        }
    }

    /* (非 Javadoc)
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow() is called.");
        LoggerWrapper.getInstance().getLogger().i("Player", "detached from window begin.");
        // Detaching the view stops the task processor and frees the player, returning to IDLE.
        release();
        LoggerWrapper.getInstance().getLogger().i("Player", "detached from window end.");
        Log.d(TAG, "onDetachedFromWindow() end.");
    }

    /* (非 Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i(TAG, "onMeasure(" + MeasureSpec.toString(widthMeasureSpec) + ","
                + MeasureSpec.toString(heightMeasureSpec) + ")");

        Log.i(TAG, "mVideoWidth x mVideoHeight: " + mVideoWidth + "x" + mVideoHeight);

        // getDefaultSize returns the spec size for AT_MOST and EXACTLY and the video size for
        // UNSPECIFIED. Example: video 1920x1080 in a 1000x1000 spec gives 1920*1000 > 1080*1000,
        // so height becomes 1080*1000/1920 = 562 by integer division and width stays 1000.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        Log.i(TAG, "width(Default) x height(Default): " + width + "x" + height);

        if ((mVideoWidth > 0) && (mVideoHeight > 0)) {
            if ((mVideoWidth * height) > (mVideoHeight * width)) {
                // widthに合わせる
                Log.i(TAG, "image too tall, correcting");
                height = mVideoHeight * width / mVideoWidth;
            } else if ((mVideoWidth * height) < (mVideoHeight * width)) {
                // heightに合わせる
                Log.i(TAG, "image too wide, correcting");
                // Example: video 640x480 in a 1000x500 spec gives 640*500 < 480*1000, so width
                // becomes 640*500/480 = 666.
                width = mVideoWidth * height / mVideoHeight;
            } else {
                Log.i(TAG, "aspect ratio is correct: " + width + "/" + height + "=" + mVideoWidth
                        + "/" + mVideoHeight);
            }
        }

        Log.i(TAG, "setting size: " + width + "x" + height);
        setMeasuredDimension(width, height);
    }

    /**
     * プレイヤーの状態を遷移します。
     *
     * @param newState 遷移先の状態
     */
    final void changeState(State newState) {
        // 状態遷移のmutexは取っているのでsynchronizedなし
        Log.d(TAG, "STATE CHANGE: " + mCurrentState + " >> " + newState);
        mCurrentState = newState;
    }

    /**
     * DtcpIpVideoView の各フィールドを初期化します。
     */
    private void initVideoView(Context context, String configPath) {
        // A null path throws before any field is set or any callback is registered.
        if (configPath == null) {
            throw new IllegalArgumentException("configPath == null");
        }
        mContext = context;
        mConfigPath = configPath;
        mVideoWidth = 0;
        mVideoHeight = 0;
        // Initialises the shared logger and environment with this view's context.
        LoggerWrapper.getInstance().init(mContext);
        Environment.getInstance().init(mContext);
        // From here on, surface events drive the surface task chain, which can open the video.
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = State.IDLE;
    }

    /**
     * OnError を発生させます。
     *
     * @param category カテゴリ
     * @param detail 詳細
     */
    final void invokeOnError(final int category, final int detail) {
        // Posts to mHandler, so the listener runs later on the handler's thread and is looked up
        // at that time; its return value is ignored.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(category, detail);
                }
            }
        });
    }

    /**
     * OnInfo を発生させます。
     *
     * @param category カテゴリ
     * @param detail 詳細
     */
    private void invokeOnInfo(final int category, final int detail) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(category, detail);
                }
            }
        });
    }

    /**
     * OnSeekComplete を発生させます。
     */
    final void invokeOnSeekComplete() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete();
                }
            }
        });
    }

    /**
     * 再生できる状態かどうかを返します。
     *
     * @return 再生できるなら true、そうでなければ false
     */
    private boolean isInPlaybackState() {
        // True for PREPARED, STARTED, PAUSED and the SEEKING and RESTARTING states whenever a
        // player exists.
        return (mMediaPlayer != null) && (mCurrentState != State.ERROR)
                && (mCurrentState != State.IDLE) && (mCurrentState != State.PREPARING);
    }

    /**
     * mMediaPlayer のリソースを解放します。
     */
    final void mp_release() {
        // Safe to call repeatedly: a second call finds the reference already null and does
        // nothing.
        synchronized (mMpLifeLock) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * コンテンツと表示先が揃っていれば、ビデオのオープン処理をタスクとして登録します。
     */
    final void openVideo() {
        Log.d(TAG, "openVideo() is called.");
        // Returns without queueing while either the content or the surface is missing; the other
        // event calls openVideo again when it arrives.
        if ((mItem == null) || (mSurfaceHolder == null)) {
            return;
        }
        synchronized (mTpLock) {
            // mItem is non-null only after setContent has created the processor, and release
            // clears both, so the processor is present here.
            mTaskProcessor.addTask(new OpenVideo(this));
        }
        Log.d(TAG, "openVideo() end.");
    }

    /**
     * タスク処理を停止し、メディアプレイヤーのリソースを解放してアイドル状態に戻します。
     */
    final void release() {
        // The processor is stopped first; stop joins the worker, so a running OpenVideo finishes
        // before the player is freed below.
        synchronized (mTpLock) {
            if (mTaskProcessor != null) {
                mTaskProcessor.stop();
                mTaskProcessor.fin();
                mTaskProcessor = null;
            }
        }

        // Item, options and capability flags go back to their defaults, and the state to IDLE, so
        // setContent is accepted again.
        synchronized (mMpLock) {
            mp_release();
            mItem = null;
            mCanTimeSeek = false;
            mCanPause = true;
            mPlaybackOptions = null;
            changeState(State.IDLE);
        }
    }
}
