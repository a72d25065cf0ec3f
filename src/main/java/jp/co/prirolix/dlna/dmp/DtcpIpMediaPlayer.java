/*
 * Wraps an Android MediaPlayer so that it plays network video through a transfer proxy. The proxy
 * fetches the content and serves it at a URI, and the inner player reads from that URI, while this
 * class keeps its own state machine on top of the player's. setDataSource picks a Res and derives
 * format, duration, size, playback type and pause or seek abilities from it, then builds the proxy
 * and hands the proxy's URI and headers to the player. prepareAsync, start, pause, seekTo and
 * release then drive both the player and the proxy under mStateLock, with separate locks for the
 * position and the audio stream lists. TS seeks and restarts are queued to an async task
 * processor, checkRetriable limits retries after errors, and the invoke and notify methods post
 * listener callbacks through mHandler.
 */
package jp.co.prirolix.dlna.dmp;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

import org.w3c.dom.DOMException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.ContentVideoItem;
import jp.co.prirolix.dlna.Duration;
import jp.co.prirolix.dlna.FourthField;
import jp.co.prirolix.dlna.MimeType;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.dlna.Res;
import jp.co.prirolix.dlna.UnsupportedMediaFormatException;
import jp.co.prirolix.net.NicSelectorResult;
import jp.co.prirolix.net.WifiNicSelector;
import jp.co.prirolix.util.CcmInfo;
import jp.co.prirolix.util.Log;

/**
 * DTCPIP再生用MediaPlayer
 */
class DtcpIpMediaPlayer implements IDtcpIpMediaPlayer {
    /** クラス名 */
    static final String TAG = DtcpIpMediaPlayer.class.getSimpleName();

    /** MediaPlayer.MEDIA_ERROR_TIMED_OUT */
    private static final int MEDIA_ERROR_TIMED_OUT = -110;

    /** MediaPlayer.MEDIA_ERROR_UNSUPPORTED */
    private static final int MEDIA_ERROR_UNSUPPORTED = -1010;

    /** RemoteStreamManagerへのバインドのタイムアウト */
    private static final int RMSM_BIND_TIMEOUT = 1000;

    /** MEDIA_ERROR_SF_UNKNOWN */
    private static final int MEDIA_ERROR_SF_UNKNOWN = 0x80000000;

    /** シーク時のマージン[msec] */
    private static final int SEEK_MARGIN_MSEC = 3000;

    /** 再生時間のマージン[msec] */
    private static final int END_MARGIN_MSEC = 5000;

    /** 重複完了イベントの回数制限 */
    private static final int COMP_DUP_LIMIT = 3;

    /** ループバックアドレス. */
    private static final String LOCAL_HOST = "127.0.0.1";

    /** 現在の状態 */
    State mCurrentState = State.IDLE; // 状態遷移の初期値は、IDLE

    /** 状態更新ロック */
    Object mStateLock = new Object();

    // ///////////////////////////////////////////////////////////////////////////
    // インタフェースの実装
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    public boolean canPause() {
        // Set once by setMediaOperationCaps during setDataSource; a false value also makes
        // setTargetRes treat the content as Live.
        Log.d(TAG, "mCanPause: " + mCanPause);
        return mCanPause;
    }

    @Override
    public boolean canTimeSeek() {
        // Set by setMediaOperationCaps, and every branch there requires getDuration() to be
        // positive, so it can only be true when the raw duration exceeds END_MARGIN_MSEC.
        Log.d(TAG, "mCanTimeSeek: " + mCanTimeSeek);
        return mCanTimeSeek;
    }

    @Override
    public int getCurrentPosition() {
        // Read under mCurrentPosLock because seekTo, setDataSource and restartPlayer write
        // mCurrentPosition under the same lock.
        synchronized (mCurrentPosLock) {
            Log.d(TAG, "mCurrentPosition: " + mCurrentPosition);
            return mCurrentPosition;
        }
    }

    @Override
    public int getDuration() {
        // Hides the last END_MARGIN_MSEC of the content from callers: a raw 65000 ms gives 60000,
        // a raw 4000 gives -1000 and is reported as -1, and a raw 5000 gives 0, which the callers
        // testing for a positive value treat as no usable duration.
        int duration = mDuration - END_MARGIN_MSEC;
        if (duration < 0) {
            duration = -1;
        }
        Log.d(TAG, "mDuration: " + mDuration + "->" + duration + " [msec]");
        return duration;
    }

    @Override
    public long getSize() {
        // mSize is already normalized by setSize, so this yields the byte count or -1 when the
        // size is unknown.
        long size = mSize;
        if (size < 0) {
            size = -1;
        }
        Log.d(TAG, "mSize: " + mSize + "->" + size + " [byte]");
        return size;
    }

    @Override
    public int getVideoWidth() {
        // mVideoInfo starts as 1280 by 720, so these are the values returned until that field is
        // replaced.
        int width = mVideoInfo.getVideoWidth();
        Log.d(TAG, "getVideoWidth(): " + width);
        return width;
    }

    @Override
    public int getVideoHeight() {
        int height = mVideoInfo.getVideoHeight();
        Log.d(TAG, "getVideoHeight(): " + height);
        return height;
    }

    @Override
    public boolean isPlaying() {
        boolean result = false;
        // A seek started from STARTED still counts as playing, but no RESTARTING state does, not
        // even RESTARTING_ON_STARTED.
        synchronized (mStateLock) {
            result = (mCurrentState == State.STARTED || mCurrentState == State.SEEKING_ON_STARTED);
        }
        return result;
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause() start.");
        synchronized (mStateLock) {
            // Each branch maps the current state to its paused variant; only STARTED really pauses
            // the player and the proxy, while seeking and restarting states just record that
            // playback should continue paused.
            if (mCurrentState == State.PAUSED) {
                // 既に一時停止中のため何もしない

            } else if (mCurrentState == State.STARTED) {
                // STARTEDでpause()を呼び出した場合のみ行う処理
                mMediaPlayer.pause();
                // The proxy is paused together with the player; start() reverses this with
                // pauseRelease() before starting the player again.
                mTransferProxy.pause();
                // 現在時刻を更新するタスクを停止
                mPosUpdater.stop();
                // ロード済データの破棄設定にする
                if (mPlaybackType == PlaybackType.Live) {
                    // For Live content, data loaded while paused is set to be discarded; start()
                    // and restartPlayer() turn discarding off again.
                    mTransferProxy.setDiscard(true);
                }
                changeState(State.PAUSED);

            } else if (mCurrentState == State.SEEKING_ON_STARTED
                    || mCurrentState == State.SEEKING_ON_PAUSED) {
                // シーキング中
                changeState(State.SEEKING_ON_PAUSED);

            } else if (mCurrentState == State.RESTARTING_ON_STARTED
                    || mCurrentState == State.RESTARTING_ON_PAUSED) {
                // 再起動中
                changeState(State.RESTARTING_ON_PAUSED);

            } else if (mCurrentState == State.PREPARED) {
                // ロード済データの破棄設定にする
                if (mPlaybackType == PlaybackType.Live) {
                    // In PREPARED the player has not started yet, so only the Live discard flag
                    // and the state change are needed.
                    mTransferProxy.setDiscard(true);
                }
                changeState(State.PAUSED);

            } else {
                // Every state not handled above, including INITIALIZED, PREPARING and
                // RESTARTING_ON_PREPARED, rejects pause.
                throw new IllegalStateException("mCurrentState:" + mCurrentState);
            }
        }
        Log.d(TAG, "pause() end.");
    }

    @Override
    public void prepareAsync() {
        Log.d(TAG, "prepareAsync() start.");
        // Starts the task processor, starts and activates the proxy, then lets the player prepare
        // asynchronously; the result comes back later through the prepared and error listeners
        // registered in initMediaPlayer.
        synchronized (mStateLock) {
            // Only INITIALIZED is accepted, so setDataSource must have succeeded and prepareAsync
            // must not have run yet.
            if (mCurrentState != State.INITIALIZED) { // INITIALIZEDのみ許容
                throw new IllegalStateException("");
            }

            // AsyncTaskの開始
            mAsyncTaskProcessor.start();

            // 開始時刻を取得する
            int startTime = 0;
            // Only TS content passes the adjusted start time to the proxy; any other format starts
            // the proxy from 0.
            if (mFormatType == FormatType.TS) {
                startTime = mStartTime;
            }

            // 開始位置を設定してTransferProxyを起動
            mTransferProxy.startup(startTime);

            // TransferProxyの情報受取振り分け処理を開始
            mTransferProxy.activateProxy();

            // MediaPlayerの処理の開始
            mMediaPlayer.prepareAsync();

            // 状態遷移
            changeState(State.PREPARING);
        }

        Log.d(TAG, "prepareAsync() end.");
    }

    @Override
    public void release() {
        // Runs the three teardown steps under one lock. Each step checks the state itself, so
        // release works from any state and does nothing once the state is END.
        Log.d(TAG, "release() start.");
        synchronized (mStateLock) {
            // stop_l halts the proxy and the player, reset_l frees the proxy and device checker
            // and returns to IDLE, and release_l frees the rest and moves to END; each step relies
            // on the state left by the one before it.
            stop_l();
            reset_l();
            release_l();
        }
        Log.d(TAG, "release() end.");
    }

    /**
     * Shared by the public restartPlayer() and by setAudioDualMonoOutput(); streamChanged goes
     * unchanged to the queued AsyncResetTask and is null for a plain restart.
     */
    private void restartPlayer(final StreamChanged streamChanged) {
        Log.d(TAG, "restartPlayer() start.");

        synchronized (mStateLock) {
            // Restarts are allowed only from STARTED, PAUSED or PREPARED, which map to their
            // RESTARTING variants just as getRestartingState maps them.
            if (mCurrentState != State.STARTED && mCurrentState != State.PAUSED
                    && mCurrentState != State.PREPARED) {
                throw new IllegalStateException();
            }

            if (mCurrentState == State.STARTED) {
                // The position updater stops so that the position stays fixed while the player is
                // rebuilt.
                mPosUpdater.stop();
            }

            // 状態を更新
            State restartingState = null;
            switch (mCurrentState) {
            case STARTED:
                restartingState = State.RESTARTING_ON_STARTED;
                break;
            case PAUSED:
                restartingState = State.RESTARTING_ON_PAUSED;
                break;
            case PREPARED:
                restartingState = State.RESTARTING_ON_PREPARED;
                break;
            default:
                break;
            }
            changeState(restartingState);

            // Live content restarts from position 0 with discarding off, so the reset task below
            // receives 0 as its start time.
            if (mPlaybackType == PlaybackType.Live) {
                mTransferProxy.setDiscard(false);
                synchronized (mCurrentPosLock) {
                    Log.d(TAG, "reset currentPosition.");
                    mCurrentPosition = 0;
                }
            }

            // プロキシを一時停止状態から解除
            mTransferProxy.pauseRelease();

            // MediaPlayerのリセットを非同期で実行
            int startTime = getCurrentPosition();
            // The reset itself runs on the async task processor; for non-Live content it resumes
            // from the current position, which is read after any Live reset above.
            AsyncResetTask resetTask = new AsyncResetTask(this, startTime, streamChanged);
            mAsyncTaskProcessor.addTask(resetTask);
        }
        // Posted after mStateLock is released, so the restart listener is called later on
        // mHandler's thread.
        notifyOnRestartStarted();

        Log.d(TAG, "restartPlayer() end.");
    }

    @Override
    public void restartPlayer() {
        // A plain restart carries no stream change information.
        restartPlayer(null);
    }

    @Override
    public void seekTo(int millisecond) {
        Log.d(TAG, "seekTo(" + millisecond + "msec) start.");
        synchronized (mStateLock) {
            // Seeking is allowed only from STARTED or PAUSED; a seek or restart already in
            // progress makes this throw.
            if (mCurrentState != State.STARTED && mCurrentState != State.PAUSED) {
                throw new IllegalStateException();
            }

            if (mCurrentState == State.STARTED) {
                mPosUpdater.stop();
            }

            // 再起動履歴の消去
            mPosUpdater.clearRestartTime();
            // A user seek starts a new retry history, so checkRetriable counts only the errors
            // that occur after this point.
            mErrors.clear();
            mRetryTime = -1;
            // 切替前の音声ストリーム情報を記憶しておく
            mCurrentAudioStreamInfo = getCurrentAudioStreamInfo();
            // Records the audio stream and stream count as they were before the seek. This has to
            // happen before mCurrentPosition is overwritten, because both lookups choose their
            // list entry by the current position.
            mCurrentAudioStreamCnt = getCurrentAudioStreamInfoList().getAudioStreamCount();

            // シーク位置を参照
            int startTime = getAdjustedStartTime(millisecond);
            // 保存しているcurrentPosition情報を更新
            synchronized (mCurrentPosLock) {
                // The clamped target is published at once, so getCurrentPosition() reports it
                // before the seek has completed.
                mCurrentPosition = startTime;
            }

            State shiftState = null;
            if (mCurrentState == State.STARTED) {
                shiftState = State.SEEKING_ON_STARTED;
            } else if (mCurrentState == State.PAUSED) {
                shiftState = State.SEEKING_ON_PAUSED;
            }
            changeState(shiftState);

            // TS content seeks through a queued AsyncSeekTask with the clamped time; other formats
            // call the inner player's seekTo directly.
            if (mFormatType == FormatType.TS) {
                AsyncSeekTask seekTask = new AsyncSeekTask(this, startTime);
                mAsyncTaskProcessor.addTask(seekTask);
            } else {
                mMediaPlayer.seekTo(startTime);
            }
        }
        Log.d(TAG, "seekTo(" + millisecond + ") end.");
    }

    @Override
    public void setDataSource(ContentVideoItem videoItem, PlaybackOptions playbackOptions)
            throws IOException, UnsupportedMediaFormatException {
        // Checked before the lock is taken; a null item throws IllegalArgumentException and leaves
        // the state unchanged.
        if (videoItem == null) {
            throw new IllegalArgumentException("item == null");
        }
        // HTTPヘッダー
        Map<String, String> headers = null;
        synchronized (mStateLock) {
            // Only IDLE is accepted, and if any step below throws, the state stays IDLE.
            if (mCurrentState != State.IDLE) {
                throw new IllegalStateException();
            }

            // 再生対象リソースの設定
            setTargetRes(videoItem);

            // PlaybackOptionの設定
            if (playbackOptions != null) {
                // A null argument keeps the options already stored; if none were stored, the start
                // time below falls back to 0.
                mPlaybackOptions = playbackOptions;
            }

            // 開始時刻の設定
            mStartTime = getAdjustedStartTime(mPlaybackOptions != null ? mPlaybackOptions.getStartTime() : 0);
            // The clamped start time also becomes the initial value read by getCurrentPosition().
            synchronized (mCurrentPosLock) {
                mCurrentPosition = mStartTime;
            }

            // Must run after setTargetRes, which sets mTargetRes, and before initTransferProxy,
            // which reads the mProxyInfo built here.
            setTransferProxyInfo(videoItem, mPlaybackOptions);

            // Proxyの取得
            initTransferProxy();

            // The headers come from the proxy; any headers in the options were copied into
            // mProxyInfo earlier.
            headers = mTransferProxy.getHeaders();

            // MediaPlayerにData Sourceを設定する。
            try {
                // The player reads from mContentUri, the URI that the proxy returned in
                // initTransferProxy.
                mMediaPlayer.setDataSource(mContext, mContentUri, headers, (Uri) null);
            } catch (IOException e) {
                // On failure the proxy is finished and released before the exception is rethrown,
                // and the state stays IDLE.
                mTransferProxy.fin();
                mTransferProxy.release();
                throw e;
            }

            // デバイスをチェックする
            mDeviceCheckMgr.start();

            // Device checking starts only after the player has accepted the source; reset_l stops
            // it again.
            changeState(State.INITIALIZED);
        }
        Log.d(TAG, "setDataSource() end.");
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        Log.d(TAG, "setDisplay() start.");
        // The holder is kept because rePrepareAsync resets the inner player and attaches the
        // holder again.
        mSurfaceHolder = sh;
        mMediaPlayer.setDisplay(sh);
        Log.d(TAG, "setDisplay() end.");
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // Only stores the reference, with no null check, so passing null clears the listener; the
        // other listener setters work the same way.
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnRestartListener(OnRestartListener listener) {
        mOnRestartListener = listener;
    }

    @Override
    public void start() {
        Log.d(TAG, "start() start.");
        synchronized (mStateLock) {
            if (mCurrentState == State.STARTED) {
                // 既に再生中のため何もしない

            } else if (mCurrentState == State.PREPARED || mCurrentState == State.PAUSED) {
                // The proxy is released from its pause before the player starts, reversing what
                // pause() did.
                mTransferProxy.pauseRelease();
                mMediaPlayer.start();

                // 現在時刻の取得を開始
                mPosUpdater.start();

                // ロード済データの破棄設定の解除
                if (mPlaybackType == PlaybackType.Live) {
                    mTransferProxy.setDiscard(false);

                }
                changeState(State.STARTED);

            } else if (mCurrentState == State.SEEKING_ON_STARTED
                    || mCurrentState == State.SEEKING_ON_PAUSED) {
                // シーキング中
                changeState(State.SEEKING_ON_STARTED);

            } else if (mCurrentState == State.RESTARTING_ON_STARTED
                    || mCurrentState == State.RESTARTING_ON_PAUSED
                    || mCurrentState == State.RESTARTING_ON_PREPARED) {
                // 再起動中
                changeState(State.RESTARTING_ON_STARTED);

            } else {
                // Any other state, including IDLE, INITIALIZED, PREPARING and
                // RESTARTING_ON_PREPARING, rejects start.
                throw new IllegalStateException();
            }
        }
        Log.d(TAG, "start() end.");
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mMediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setAudioDualMonoOutput(AudioDualMonoOutput dualMonoType) {
        // The choice is stored first so that a proxy created later by initTransferProxy picks it
        // up; an existing proxy gets it at once.
        mDualmonoType = dualMonoType;
        if (mTransferProxy != null) {
            mTransferProxy.setAudioDualMonoOutput(mDualmonoType);
        }
        // DualMono再生時のみ、設定を適用して再起動
        AudioStreamInfo audioInfo = getCurrentAudioStreamInfo();
        // A restart happens only when the current audio stream is dual-mono; restartPlayer then
        // throws IllegalStateException unless the state is STARTED, PAUSED or PREPARED.
        if (audioInfo != null
                && audioInfo.getChannelLayout() == AudioChannelLayout.AUDIO_CHANNEL_LAYOUT_DUALMONO) {
            Log.d(TAG, "" + audioInfo.getChannelLayout().toString());
            restartPlayer(new StreamChanged(true, 2000, 2005));
        }

    }

    @Override
    public AudioDualMonoOutput getAudioDualMonoOutput() {
        // Reads from the proxy, which exists only after setDataSource has run initTransferProxy.
        return mTransferProxy.getAudioDualMonoOutput();
    }

    @Override
    public AudioStreamInfo getCurrentAudioStreamInfo() {

        // Walks the list backwards from its last element and takes the first entry whose position
        // is at or before the current position; a single entry is used whatever its position.
        // Entries at 0 and 30000 with the position at 12000 select the one at 0. An empty list or
        // no match gives null.
        Log.d(TAG, "getCurrentAudioStreamInfo() start." + mAudioStreamInfoListSet);
        AudioStreamInfo currentAudioStreamInfo = null;

        // getCurrentPosition() takes mCurrentPosLock while mAudioListLock is held here, so other
        // code that takes both should nest them in the same order.
        synchronized (mAudioListLock) {
            ListIterator<AudioStreamInfoList> it = mAudioStreamInfoListSet.listIterator(mAudioStreamInfoListSet
                    .size());
            while (it.hasPrevious()) {
                AudioStreamInfoList audioInfoList = it.previous();
                Log.d(TAG, "size:" + mAudioStreamInfoListSet.size() + ", current pos:" + getCurrentPosition()
                        + ", AudioList pos:" + audioInfoList.getPosition());
                if (mAudioStreamInfoListSet.size() == 1
                        || audioInfoList.getPosition() <= getCurrentPosition()) {
                    Log.d(TAG, "AudioList pos:" + audioInfoList.getPosition());
                    // The stream returned is the one that the chosen entry selects with its own
                    // id.
                    currentAudioStreamInfo = audioInfoList.getAudioStreamInfo(audioInfoList.getId());
                    break;
                }
            }
        }
        return currentAudioStreamInfo;
    }

    /**
     * 現在の音声の情報セットを返す。
     * 
     * @return 現在の音声の情報セット。保持する情報が無い場合はnullを返す。
     */
    final AudioStreamInfoList getCurrentAudioStreamInfoList() {
        // Same backward search as getCurrentAudioStreamInfo(), but it returns the whole list entry
        // instead of one stream from it.
        Log.d(TAG, "getCurrentAudioStreamInfoList() start." + mAudioStreamInfoListSet);
        AudioStreamInfoList currentInfoList = null;
        synchronized (mAudioListLock) {
            ListIterator<AudioStreamInfoList> it = mAudioStreamInfoListSet.listIterator(mAudioStreamInfoListSet
                    .size());
            while (it.hasPrevious()) {
                AudioStreamInfoList audioInfoList = it.previous();
                Log.d(TAG, "size:" + mAudioStreamInfoListSet.size() + ", current pos:" + getCurrentPosition()
                        + ", AudioList pos:" + audioInfoList.getPosition());
                if (mAudioStreamInfoListSet.size() == 1
                        || audioInfoList.getPosition() <= getCurrentPosition()) {
                    Log.d(TAG, "AudioList pos:" + audioInfoList.getPosition());
                    currentInfoList = audioInfoList;
                    break;
                }
            }
        }
        return currentInfoList;
    }

    @Override
    public PlayerStatus getLastStatus() {
        PlayerStatus status = mTransferProxy.getLastStatus();

        // ステータスが無い場合、あるいは種別０の場合、null を返す。
        if (status == null || status.getCategory() == 0) {
            return null;
        }
        return status;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // メンバ変数
    // ///////////////////////////////////////////////////////////////////////////
    /** {@link IDtcpIpMediaPlayer.OnPreparedListener} */
    OnPreparedListener mOnPreparedListener = null;

    /** {@link IDtcpIpMediaPlayer.OnSeekCompleteListener} */
    OnSeekCompleteListener mOnSeekCompleteListener = null;

    /** {@link IDtcpIpMediaPlayer.OnErrorListener} */
    OnErrorListener mOnErrorListener = null;

    /** {@link IDtcpIpMediaPlayer.OnInfoListener} */
    OnInfoListener mOnInfoListener = null;

    /** {@link IDtcpIpMediaPlayer.OnCompletionListener} */
    OnCompletionListener mOnCompletionListener = null;

    /** {@link IDtcpIpMediaPlayer.OnVideoSizeChangedListener} */
    OnVideoSizeChangedListener mOnSizeChangedListener = null;

    /** {@link IDtcpIpMediaPlayer.OnRestartListener} */
    OnRestartListener mOnRestartListener = null;

    /** コンテキスト */
    Context mContext = null;

    /** Network Interface Name */
    private String mNIName = null;

    /** コンフィグ */
    private Config mConfig = null;

    /** プロキシ有効設定 */
    private boolean mProxyEnabled = true;

    /** DTCP-IPで再生が行えるRes */
    private Res mTargetRes = null;

    /** TransferProxyに渡す情報 */
    private TransferProxyInfo mProxyInfo = null;

    /**
     * Converted content URI built by URIQueryCreator in setTransferProxyInfo; its string form
     * becomes the source URL of the TransferProxyInfo.
     */
    private Uri mOriginalUri = null;
    /** MediaPlayerにセットするContentのデータソースUri(ex.http://127.0.0.1:51204/test.ts) */
    Uri mContentUri = null;

    /** コンテンツの総再生時間 単位:[msec] */
    int mDuration = -1;

    /** コンテンツの総サイズ */
    private long mSize = -1;

    /** コンテンツのフォーマットタイプ(MP4 or TS) */
    FormatType mFormatType = null;

    /** コンテンツの再生タイプ(Streaming or Local) */
    PlaybackType mPlaybackType = PlaybackType.Streaming;

    /** 一時停止可否 */
    private boolean mCanPause = true;

    /** シーク可否 */
    private boolean mCanTimeSeek = false;

    /** 音声のストリーム情報セットのリスト */
    LinkedList<AudioStreamInfoList> mAudioStreamInfoListSet = new LinkedList<AudioStreamInfoList>();

    /** DualMono指定 */
    private AudioDualMonoOutput mDualmonoType = AudioDualMonoOutput.AUDIO_DUALMONO_OUTPUT_MODE_MAIN;

    /** 現在の音声ストリーム情報 */
    AudioStreamInfo mCurrentAudioStreamInfo = null;

    /**
     * Stream count recorded by seekTo before the seek, together with mCurrentAudioStreamInfo.
     */
    int mCurrentAudioStreamCnt = 0;

    /**
     * Guards mAudioStreamInfoListSet for the two lookups and for the clears in rePrepareAsync.
     */
    Object mAudioListLock = new Object();

    /** 表示先のSurfaceHolder */
    SurfaceHolder mSurfaceHolder = null;

    /** 現在の再生時刻 */
    int mCurrentPosition = 0;

    /** 現在の再生時刻取得時のロック */
    Object mCurrentPosLock = new Object();

    /** リトライする再生位置 */
    int mRetryTime = -1;

    /** 再起動を行ったエラーリスト */
    private LinkedList<ErrorState> mErrors = new LinkedList<ErrorState>();

    /** コンテンツの再生終了時刻 */
    int mLastCompTime = -1;

    /** Completionの重複回数 */
    int mCompDupCount = 0;

    /**
     * 開始時刻の保持
     */
    int mStartTime = 0;

    /** ビデオのデータを保持 */
    VideoStreamInfo mVideoInfo = new VideoStreamInfo(1280, 720);

    // ///////////////////////////////////////////////////////////////////////////
    // 管理ユニット
    // ///////////////////////////////////////////////////////////////////////////
    /** PlaybackOptions */
    private PlaybackOptions mPlaybackOptions;

    /** MediaPlayerWrapper */
    MediaPlayerWrapper mMediaPlayer = null;

    /** TransferProxy */
    TransferProxy mTransferProxy;

    private Uri mTransferProxyUri = null;

    /** DeviceCheckManager */
    private DeviceCheckManager mDeviceCheckMgr = null;

    /** RemoteStreamManagerのラッパー */
    private RmsmWrapper mRmsmWrapper;

    /** 非同期処理 */
    DtcpIpMediaPlayer$AsyncTaskProcessor mAsyncTaskProcessor = new DtcpIpMediaPlayer$AsyncTaskProcessor(this);

    /** 現在時刻を更新するスレッド */
    CurrentPositionUpdater mPosUpdater = new CurrentPositionUpdater(this);

    /** エラーコード変換 */
    ErrorConverter mErrConverter = new ErrorConverter(this);

    /** ハンドラ */
    Handler mHandler;

    // ///////////////////////////////////////////////////////////////////////////
    // コンストラクタ
    // ///////////////////////////////////////////////////////////////////////////
    /**
     * DtcpMediaPlayerを生成する。
     * 
     * @param context コンテキスト
     * @throws IOException Config読み込みに失敗した場合
     */
    DtcpIpMediaPlayer(Context context, String configPath, String nicName) throws IOException {
        // A null context or config path throws IllegalArgumentException first; the config file is
        // then read here, so an unreadable file makes construction fail with IOException.
        if (context == null || configPath == null) {
            throw new IllegalArgumentException("context or configPath == null");
        }

        // 未指定の場合は自動選択したネットワークインタフェース名を設定
        if (nicName == null) {
            // A null name is replaced by the automatically selected interface, which can itself be
            // null.
            nicName = getAutoSelectNiName();
        }
        mNIName = nicName;

        // コンテキストを参照
        mContext = context;

        // 下準備
        mConfig = new Config(configPath);
        // The listener fields used here are declared further down, but as field initializers they
        // run before this constructor body, so they are already set.
        initMediaPlayer();
        initDeviceChecker(mContext);

        // Rmsm
        mRmsmWrapper = new RmsmWrapper(mContext, RMSM_BIND_TIMEOUT);

        // ハンドラ生成
        Looper looper;
        // Callbacks go to the constructing thread's looper if that thread has one, and otherwise
        // to the main looper.
        if ((looper = Looper.myLooper()) != null) {
            mHandler = new Handler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mHandler = new Handler(looper);
        } else {
            mHandler = null;
        }

        // IdleState
        changeState(State.IDLE);
    }

    /**
     * リトライ処理の実行が可能かチェックする。
     * 
     * @param what DATA SOURCEが設定された後、エラー発生時に返されたアカウントコード
     * @param extra 詳細コード
     * @return true:リトライ可能、または現在リトライ処理中（エラーが発生しない限り再度チェックしない。）、 false:リトライ不可
     */
    final boolean checkRetriable(int what, int extra) {
        // For a retriable code, a repeat of the last error keeps the history and drops old
        // entries, while a different code starts a new history. Each call adds one entry and
        // allows a retry while the history holds at most retryCount entries, moving mRetryTime one
        // interval ahead. With interval 1000 and count 3, a first error at 10000 gives true and
        // mRetryTime 11000; the same error again at 10000 moves currentTime to 11000, the expiry
        // to 8000 and mRetryTime to 12000.
        boolean canRetry = false;

        if (isRetriableCode(what, extra)) {
            ErrorState lastError = null;
            if (!mErrors.isEmpty()) {
                lastError = mErrors.getLast();
            }
            PlayerStatus lastStatus = null;
            if (lastError != null) {
                lastStatus = lastError.getError();
            }

            int currentTime = getCurrentPosition();

            // エラーコードが継続しているかチェック
            if (lastStatus != null && lastStatus.getCategory() == what
                    && lastStatus.getDetail() == extra) {
                // リトライ再生位置と再生位置が一致するということは、この直後にエラーが発生する可能性が高い。
                // そのため、リトライ再生位置から始める。
                if (currentTime == lastError.getCurrentTime()) {
                    currentTime = mRetryTime;
                }

                // 現在の再生位置からリトライ回数分遡った時刻を取得
                int expireTime = currentTime - (mConfig.getRetryInterval() * (mConfig.getRetryCount()));
                // Negative expiry times become 0: a currentTime of 2000 with interval 1000 and
                // count 3 gives -1000, which becomes 0.
                if (expireTime < 0) {
                    expireTime = 0;
                }

                Log.d(TAG, "expireTime: " + expireTime + " [msec]");

                // 取得した有効期限よりも前の履歴を削除
                ListIterator<ErrorState> it = mErrors.listIterator(mErrors.size());
                while (it.hasPrevious()) {
                    ErrorState err = it.previous();
                    // Entries at or after the expiry time are kept; older ones are removed through
                    // the iterator itself, the only structural change allowed during this loop.
                    if (expireTime <= err.getTimeOccurred()) {
                        continue;
                    }
                    Log.d(TAG,
                            "error (what=" + err.getError().getCategory() + ", extra="
                                    + err.getError().getDetail() + ", time=" + err.getTimeOccurred() + ") is expired.");
                    // 有効期限が過ぎた履歴をリストから消去
                    it.remove();
                }
            } else {
                // エラーのステータスコードが変更された時点で、リトライ回数をクリア
                mErrors.clear();
                mRetryTime = -1;
                Log.d(TAG, "error code changed.");
            }

            // 今回のエラーリトライ分を追加
            // リトライ時刻をエラー発生時点の再生位置とする
            int retryTime = mRetryTime;
            // With no retry point set yet, the new entry uses the current position as its retry
            // time.
            if (retryTime < 0) {
                retryTime = getCurrentPosition();
            }

            ErrorState error = new ErrorState(this, new PlayerStatus(what, extra), retryTime, getCurrentPosition());
            mErrors.add(error);
            Log.d(TAG, "retry: " + mErrors.size() + "/" + mConfig.getRetryCount() + " time(s)");

            // A retry is granted while the history, including this call's entry, holds no more
            // than the configured count; once it holds more, mRetryTime is left unchanged.
            if (mConfig.getRetryCount() >= mErrors.size()) {
                canRetry = true;

                // 次回リトライポイント = 現在時刻 + リトライ間隔
                mRetryTime = currentTime + mConfig.getRetryInterval();
                Log.d(TAG, "mRetryTime: " + mRetryTime + " [msec]");
            }
        } else {
            // リトライ対象外のエラーの場合、リトライ履歴をクリア
            mErrors.clear();
            // Any error that is not retriable wipes the history, so the next retriable error is
            // counted from one.
            mRetryTime = -1;
        }
        return canRetry;
    }

    /**
     * リトライ可能なコードか判別する。 対象のコードは、以下の通りとする。 ・MEDIA_ERROR_SERVER_DIED ・MEDIA_ERROR_TIMED_OUT ・MEDIA_ERROR_UNSUPPORTED
     * ・MEDIA_ERROR_SF_UNKNOWN
     * 
     * @param what DATA SOURCEが設定された後、エラー発生時に返されたアカウントコード
     * @param extra 詳細コード
     * @return true:リトライ処理が可能なコード false:リトライ処理対象外
     */
    private boolean isRetriableCode(int what, int extra) {
        boolean result = false;
        // SERVER_DIED is retriable with any extra code; UNKNOWN is retriable only with one of the
        // three extra codes defined as constants above.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
                || (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                && (extra == MEDIA_ERROR_TIMED_OUT
                || extra == MEDIA_ERROR_UNSUPPORTED
                || extra == MEDIA_ERROR_SF_UNKNOWN))) {
            result = true;
        } else {
            Log.d(TAG, "what=" + what + ", extra=" + extra + " is not retriable code.");
        }
        return result;
    }

    /**
     * 再起動中の状態を返す。
     * 
     * @param state 再起動前の状態。
     * @return 再起動中の状態。 指定した状態に対応した再起動中の状態が無い場合、そのまま返す。
     */
    final State getRestartingState(State state) {
        // Only STARTED, PAUSED, PREPARED and PREPARING have restarting variants; any other state,
        // including one that is already restarting, is returned unchanged.
        switch (state) {
        case STARTED:
            state = State.RESTARTING_ON_STARTED;
            break;
        case PAUSED:
            state = State.RESTARTING_ON_PAUSED;
            break;
        case PREPARED:
            state = State.RESTARTING_ON_PREPARED;
            break;
        case PREPARING:
            state = State.RESTARTING_ON_PREPARING;
            break;

        default:
            break;
        }
        return state;
    }

    /**
     * DtcpMediaPlayerを生成する。
     * 
     * @param context コンテキスト
     * @throws IOException Config読み込みに失敗した場合
     */
    DtcpIpMediaPlayer(Context context, String configPath, String nicName, boolean proxyEnabled) throws IOException {
        // The proxy flag is set after the main constructor, which is soon enough because it is
        // read only when initTransferProxy runs during setDataSource.
        this(context, configPath, nicName);
        mProxyEnabled = proxyEnabled;

    }

    // ///////////////////////////////////////////////////////////////////////////
    // privateメソッド
    // ///////////////////////////////////////////////////////////////////////////
    /**
     * MediaPlayerWrapperを初期化する。
     */
    private void initMediaPlayer() {
        // A new wrapper gets all six player listeners at once; release_l later sets mMediaPlayer
        // to null.
        mMediaPlayer = new MediaPlayerWrapper();

        // リスナーの登録
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
    }

    /**
     * WiFi環境、回線品質の確認を行うクラスを初期化する。
     * 
     * @param context コンテキスト
     */
    private void initDeviceChecker(Context context) {
        // Its events go to mSecEvtListener; it is started in setDataSource, stopped in reset_l and
        // released in release_l.
        mDeviceCheckMgr = new DeviceCheckManager(context);
        mDeviceCheckMgr.setListener(mSecEvtListener);
    }

    /**
     * 再生を停止する。
     */
    final void stop_l() {
        // Called from release() while mStateLock is held. PREPARING and the SEEKING states only
        // stop the task processor and shut the proxy down, while PREPARED, STARTED and PAUSED also
        // stop the inner player.
        Log.d(TAG, "stop_l() is called. state:" + mCurrentState);

        if (mCurrentState == State.PREPARING) {
            mAsyncTaskProcessor.stop();

            // TransferProxy関連の状態をstop
            mTransferProxy.inactivateProxy();
            mTransferProxy.shutdown();
        } else if (mCurrentState == State.SEEKING_ON_STARTED
                || mCurrentState == State.SEEKING_ON_PAUSED) {
            mAsyncTaskProcessor.stop();
            mTransferProxy.inactivateProxy();
            mTransferProxy.shutdown();
        } else if (mCurrentState == State.PREPARED
                || mCurrentState == State.STARTED || mCurrentState == State.PAUSED) {

            mAsyncTaskProcessor.stop();

            // 時刻更新を停止
            if (mCurrentState == State.STARTED) {
                mPosUpdater.stop();
            }

            // MediaPlayerの停止
            mMediaPlayer.stop();

            // TransferProxy関連の状態をstop
            mTransferProxy.inactivateProxy();
            mTransferProxy.shutdown();
        } else {
            // Any other state, such as IDLE, INITIALIZED, a RESTARTING state or END, is left as it
            // is and nothing is stopped.
            Log.d(TAG, "stop_l() end.");
            return;
        }

        changeState(State.STOPPED);
        Log.d(TAG, "stop_l() end.");
    }

    /**
     * 内部状態をリセットする。
     */
    private void reset_l() {
        // Skipped in IDLE and END. From any other state, including INITIALIZED or a restarting
        // state, the player is reset, the proxy finished and released, and the device checker
        // stopped before the state returns to IDLE.
        if (mCurrentState != State.IDLE && mCurrentState != State.END) {
            // MediaPlayerのリセット
            mMediaPlayer.reset();

            // TransferProxy関連の開放
            mTransferProxy.fin();
            mTransferProxy.release();

            // DeviceCheckMgr停止
            mDeviceCheckMgr.stop();

            changeState(State.IDLE);
        }
    }

    /**
     * リリース済でなければリソースを開放する。
     */
    private void release_l() {
        // The units are set to null after release, so once the state is END the player, device
        // checker, RMSM wrapper and task processor cannot be used again.
        if (mCurrentState != State.END) {
            mMediaPlayer.release();
            mMediaPlayer = null;

            // DeviceCheckMgr開放
            mDeviceCheckMgr.release();
            mDeviceCheckMgr = null;

            // RmsmWrapper開放
            mRmsmWrapper.release();
            mRmsmWrapper = null;

            // AsyncTaskProcessor開放
            mAsyncTaskProcessor.fin();
            mAsyncTaskProcessor = null;

            mPosUpdater = null;

            changeState(State.END);
        }
    }

    /**
     * Without a chosen target Res the first Res is used. The format check runs first and can throw
     * after mTargetRes is set; duration, size and playback type are set before
     * setMediaOperationCaps because it reads them.
     */
    private void setTargetRes(ContentVideoItem videoItem) throws UnsupportedMediaFormatException {
        Res res = videoItem.getTargetRes();
        // ターゲットResが未設定の場合、先頭のResを設定
        if (res == null) {
            res = videoItem.getRes(0);
        }
        mTargetRes = res;

        // ターゲットResの再生条件を取得
        setFormatType();
        setDuration();
        setSize();
        setPlaybackType();
        setMediaOperationCaps();

        // Pauseができない場合、LiveTVと判定する。
        if (!mCanPause) {
            // Local content always gets mCanPause true, so only streamed content can end up as
            // Live.
            mPlaybackType = PlaybackType.Live;
        }

        Log.d(TAG, "type:" + mFormatType + ", index:"
                + videoItem.getAllRes().indexOf(mTargetRes) + ", resource: " + mTargetRes.toString());
    }

    /**
     * 再生タイプを設定する。
     */
    private void setPlaybackType() {
        // URIがない場合のみLocal扱いとする。
        mPlaybackType = mTargetRes.getUri() != null ? PlaybackType.Streaming
                : PlaybackType.Local;
    }

    /**
     * PauseやTimeSeekの可否を設定をする。
     */
    private void setMediaOperationCaps() {
        // Local content can always pause and can seek when getDuration() is positive. Streamed
        // content takes both flags from the fourth protocol-info field; without that field the
        // flags keep their current values.
        if (mPlaybackType == PlaybackType.Local) {
            mCanTimeSeek = getDuration() > 0;
            mCanPause = true;
        } else {
            ProtocolInfo pi = mTargetRes.getProtocolInfo();
            FourthField ff = null;
            if (pi != null) {
                ff = pi.getFourthField();
            }
            if (ff != null) {
                // A streamed Res has a URI here, because setPlaybackType chooses Streaming only
                // when the URI is non-null. For this scheme, seeking needs both a known size and a
                // positive duration.
                if (mTargetRes.getUri().getScheme().equals("nasne")) {
                    Log.d(TAG, "nasne");
                    mCanTimeSeek = 0 < getSize() && 0 < getDuration();
                    mCanPause = ff.getOpParamAval() || ff.getOpParamBval()
                            || ff.getFlagsPrimaryParam(15) || ff.getFlagsPrimaryParam(21);
                } else {
                    if (mFormatType == FormatType.MP4) {
                        Log.d(TAG, "dlna mp4");
                        MimeType mt = pi.getThirdField();
                        // Whether the MIME type carries the DTCP1HOST parameter decides which
                        // fourth-field flag allows seeking for MP4 content.
                        String dtcp1host = mt.getParameter("DTCP1HOST");
                        if (dtcp1host != null) {
                            mCanTimeSeek = ff.getFlagsPrimaryParam(15) && 0 < getDuration();
                        } else {
                            mCanTimeSeek = ff.getOpParamBval() && 0 < getDuration();
                        }
                    } else {
                        Log.d(TAG, "dlna ts");
                        mCanTimeSeek = ff.getOpParamAval() && 0 < getDuration();
                    }
                    // Both branches use the same pause rule: either op parameter, or primary flag
                    // 15 or 21, allows pausing.
                    mCanPause = ff.getOpParamAval() || ff.getOpParamBval()
                            || ff.getFlagsPrimaryParam(15) || ff.getFlagsPrimaryParam(21);
                }
            }
            Log.d(TAG, "canTimeSeek: " + mCanTimeSeek + ", canPause: " + mCanPause);
        }
    }

    /**
     * With no Res or no duration, mDuration stays -1, which getDuration() reports as -1.
     */
    private void setDuration() {
        if (mTargetRes != null) {
            Duration duration = mTargetRes.getDuration();
            if (duration != null) {
                mDuration = (int) duration.getTimeMillis();
            } else {
                mDuration = -1;
            }
        } else {
            mDuration = -1;
        }
    }

    private void setSize() {
        if (mTargetRes != null) {
            long size;
            // getProtocolInfo() is non-null here, because setFormatType runs earlier in
            // setTargetRes and throws for a Res without protocol info.
            MimeType mt = mTargetRes.getProtocolInfo().getThirdField();
            String dtcp1host = mt.getParameter("DTCP1HOST");
            // DTCP1HOST指定がある場合は平文のサイズを使用する
            if (dtcp1host != null) {
                size = mTargetRes.getCleartextSize();
            } else {
                size = mTargetRes.getSize();
            }
            // Any negative size is stored as -1, meaning unknown.
            if (size < 0) {
                size = -1;
            }
            mSize = size;
        } else {
            mSize = -1;
        }
    }

    /**
     * FormatTypeを設定する。
     * 
     * @throws UnsupportedMediaFormatException サポートされていないフォーマットの場合の例外。
     */
    private void setFormatType() throws UnsupportedMediaFormatException {
        // A null result means that neither the profile ID nor the MIME type identified TS or MP4.
        FormatType result = genFormatType(mTargetRes);

        if (result == null) {
            throw new UnsupportedMediaFormatException("");
        }
        mFormatType = result;
    }

    private FormatType genFormatType(Res res) {
        ProtocolInfo pi = res.getProtocolInfo();

        if (pi == null) {
            return null;
        }

        // ProfileIDを判定
        String profileId = getProfileId(pi);
        if (profileId != null) {
            // These are substring tests and "_TS_" is tested first, so an ID such as A_TS_MP4_B
            // counts as TS.
            if (profileId.contains("_TS_")) {
                return FormatType.TS;
            } else if (profileId.contains("_MP4_")) {
                return FormatType.MP4;
            }
        }

        // ProfileIDで判定できない場合は、MIME-TYPEで判定
        MimeType mt = pi.getThirdField();
        if (mt != null) {
            // The CONTENTFORMAT parameter, when present, takes precedence over the MIME string
            // itself; both are compared ignoring case, so VIDEO/MP4 also gives MP4.
            String contentFormat = mt.getParameter("CONTENTFORMAT");
            if (contentFormat == null) {
                contentFormat = mt.toString();
            }
            if (contentFormat.equalsIgnoreCase("video/vnd.dlna.mpeg-tts")) {
                return FormatType.TS;
            } else if (contentFormat.equalsIgnoreCase("video/mp4")) {
                return FormatType.MP4;
            }
        }
        return null;
    }

    /**
     * ProtocolInfoから、DLNAの規格、ベンダー拡張のProfileIDを取得する。
     * 
     * @param pi ProtocolInfo
     * @return ProfileID。無い場合は、null。
     */
    private String getProfileId(ProtocolInfo pi) {

        // The standard PN parameter comes first; otherwise the vendor parameter names from the
        // config are tried in order, and the first value found is returned.
        FourthField ff = pi.getFourthField();

        if (ff != null) {
            // ProfileID 指定がある場合、判定してreturn
            String profileId = ff.getPnParam();
            if (profileId != null) {
                return profileId;
            }

            // 規格、ベンダー定義のPNパラメータに合致するものを抽出。
            for (String param : mConfig.getVendorPNList()) {
                profileId = ff.getOtherParam(param);
                if (profileId != null) {
                    return profileId;
                }
            }
        }
        return null;
    }

    /**
     * {@link TransferProxyInfo}を設定する。
     * 
     * @param item {@link ContentItem}
     * @param playbackOpt {@link PlaybackOptions}
     */
    private void setTransferProxyInfo(ContentItem item, PlaybackOptions playbackOpt) {
        // UDN
        String itemId = item.getUdn();

        // RMSMのContentURIを取得
        URIQueryCreator creator = new URIQueryCreator(mTargetRes);
        // The creator gets the interface name, which may be null, the configured timeouts and the
        // item's UDN; a UDN is resolved through the RMSM wrapper only when it is non-null.
        creator.setNIName(mNIName);
        creator.setTimeoutConnect(mConfig.getTimeoutConnect());
        creator.setTimeoutStalled(mConfig.getTimeoutStalled());
        creator.setUdn(itemId);
        if(itemId != null){
            mRmsmWrapper.resolveUri(itemId, creator);
        }

        // ippltvEnableの取得
        boolean ippltvEnable = false;
        try {
            String enable = item.getValue("pxn:ippltvEnable", 0);
            if (enable != null) {
                // Only the exact value "1" enables the flag. A missing value or a failed read
                // leaves it false.
                ippltvEnable = enable.equals("1");
            }
        } catch (DOMException e) {
            // 取得できない場合は無効扱いとする。
        }

        // RMSMのContentURIを設定
        creator.setCcmDBPath(CcmInfo.getCcmDatabasePath(mContext));
        // The converted URI becomes both mOriginalUri and the source URL of the new
        // TransferProxyInfo.
        mOriginalUri = creator.getConvertUri(-1L, ippltvEnable);

        Log.d(TAG, "mOriginalUri: " + mOriginalUri);

        mProxyInfo = new TransferProxyInfo(mOriginalUri.toString(), mTargetRes);

        // HTTPヘッダーの設定
        if (playbackOpt != null && playbackOpt.getHeaders() != null) {
            // Headers and timeout from the options are copied only when present; otherwise they
            // are not set here.
            mProxyInfo.setHeaders(playbackOpt.getHeaders());
        }

        // タイムアウト設定
        if (playbackOpt != null && playbackOpt.getTimeout() != null) {
            mProxyInfo.setTimeout(playbackOpt.getTimeout());
        }

        // Runs last because it adds entries to the mProxyInfo created above.
        setExInfo(item);
    }

    /**
     * TransferProxyに渡すためのex-infoを追加する。
     * 
     * @param item {@link ContentItem}
     */
    private void setExInfo(ContentItem item) {

        try {
            // The two keys taken from ndlfParam values 0 and 1 are added only for the "nasne"
            // scheme. A failed read here also skips the nSt6 key.
            if (mTargetRes.getUri() != null && mTargetRes.getUri().getScheme().equals("nasne")) {
                String value = item.getValue("av:ndlfParam", 0);
                if (value != null) {
                    mProxyInfo.addExInfo("jp.co.prirolix.s0001.tp.tpAppPtr", value);
                }
                value = item.getValue("av:ndlfParam", 1);
                if (value != null) {
                    mProxyInfo.addExInfo("jp.co.prirolix.s0001.tp.destDevID", value);
                }
            }

            // This key is added for every scheme whenever the item has a value for it.
            String value = item.getValue("av:nSt6", 0);
            if (value != null) {
                mProxyInfo.addExInfo("jp.co.prirolix.s0001.st6", value);
            }

        } catch (DOMException e) {
            // A read failure is only printed; the proxy info keeps the keys added before the
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * 指定された開始位置を再生開始ポイントに補正する。
     * 
     * @param time 開始位置
     * @return 数値補正後の開始位置
     */
    private int getAdjustedStartTime(int time) {
        // 下限補正
        int startTime = time;
        // Clamps to the range 0 through getDuration() when that value is positive. With a raw
        // duration of 65000, a request for 90000 gives 60000 and -10 gives 0. With no usable
        // duration only the lower bound applies.
        if (startTime < 0) {
            startTime = 0;
        }

        // 上限補正
        int duration = getDuration();
        if (duration > 0 && duration < startTime) {
            startTime = duration;
        }
        Log.d(TAG, "startTime: " + time + " >> " + startTime + "[msec]");
        return startTime;
    }

    /**
     * TransferProxyを生成して初期化する。
     */
    private void initTransferProxy() {
        // The event listener and the dual-mono choice are set on the proxy before it is
        // initialized with mProxyInfo.
        mTransferProxy = new TransferProxy();
        mTransferProxy.setTransferProxyEventListener(mProxyEvtListener);
        mTransferProxy.setAudioDualMonoOutput(mDualmonoType);

        // プロキシの有効設定をproxyに引き継ぐ
        mProxyInfo.setEnabledProxy(mProxyEnabled);

        // The returned string is the URI that the inner player reads from; setDataSource and
        // rePrepareAsync both use mContentUri.
        String fileUri = mTransferProxy.initWithContentURL(mProxyInfo);
        mContentUri = Uri.parse(fileUri);

        Log.d(TAG, "mContentUri: " + mContentUri);
    }

    /**
     * 自動選択したネットワークインタフェース名を返す。
     * 
     * @return 自動選択したネットワークインタフェース名、未取得時はnull
     */
    private String getAutoSelectNiName() {
        // A socket error or a missing interface gives null, and the constructor then stores that
        // null as the interface name.
        String niName = null;
        try {
            NicSelectorResult nsr = WifiNicSelector.selectNetworkInterface();
            if (nsr != null) {
                NetworkInterface nif = nsr.getNetworkInterface();
                if (nif != null) {
                    niName = nif.getName();
                }
            }
        } catch (SocketException e) {
            Log.d(TAG, "selectNetworkInterface() is failed.", e);
        }
        return niName;
    }

    /**
     * 保持するOnSeekCompleteListenerに通知する。
     */
    final void invokeOnSeekComplete() {
        // Posting runs the listener call later on mHandler's looper thread, not in the caller's
        // thread or under the caller's locks.
        mHandler.post(new SeekCompleteRunnable(this));
    }

    /**
     * 保持するOnPreparedListenerに通知する。
     */
    final void invokeOnPrepared() {
        mHandler.post(new PreparedRunnable(this));
    }

    /**
     * 保持するOnErrorListenerに通知する。
     */
    final void invokeOnError(int what, int extra) {
        mHandler.post(new ErrorRunnable(this, what, extra));
    }

    /**
     * Errors raised by the proxy and by the device checker have their own entry points, and each
     * posts its own Runnable type.
     */
    final void invokeOnErrorFromProxy(int what, int extra) {
        mHandler.post(new ErrorFromProxyRunnable(this, what, extra));
    }

    final void invokeOnErrorFromDevChecker(int what) {
        mHandler.post(new ErrorFromDevCheckerRunnable(this, what));
    }

    /**
     * 保持するOnInfoListenerに通知する。
     */
    final void invokeOnInfo(int what, int extra) {
        mHandler.post(new InfoRunnable(this, what, extra));
    }

    /**
     * リスナー：再起動時刻に関するイベントを受取るListener。
     */
    RestartTimeListener mTimeListener = new RestartTimeListenerImpl(this);

    /**
     * MediaPlayerのSeekCompleteListenerを保持する。
     */
    MpOnSeekCompleteListener mSeekCompleteListener = new MpOnSeekCompleteListener(this, this);

    /**
     * MediaPlayerのPreparedListenerを保持する。
     */
    MpOnPreparedListener mPreparedListener = new MpOnPreparedListener(this, this);

    /**
     * MediaPlayerのErrorListenerを保持する。
     */
    MpOnErrorListener mErrorListener = new MpOnErrorListener(this, this);

    /**
     * MediaPlayerのInfoListenerを保持する。
     */
    MpOnInfoListener mInfoListener = new MpOnInfoListener(this, this);

    /**
     * MediaPlayerのCompletionListenerを保持する。
     */
    MpOnCompletionListener mCompletionListener = new MpOnCompletionListener(this, this);

    /**
     * MediaPlayerのVideoSizeChangedListenerを保持する。
     */
    private MpOnVideoSizeChangedListener mSizeChangedListener = new MpOnVideoSizeChangedListener(this, this);

    /**
     * DeviceCheckManagerのイベントリスナー。
     */
    private DeviceCheckManager.DeviceCheckEventListener mSecEvtListener = new DeviceCheckEventListenerImpl(this);

    /**
     * TransferProxyのイベントリスナー。
     */
    private TransferProxy.TransferProxyEventListener mProxyEvtListener = new TransferProxyEventListenerImpl(this);

    // ///////////////////////////////////////////////////////////////////////////
    // 各処理から共通して使用されるメソッド
    // ///////////////////////////////////////////////////////////////////////////
    /**
     * 状態遷移を行う。
     * 
     * @param state 遷移先のステータス
     */
    final void changeState(State state) {
        // Does no locking itself; the public methods above call it while holding mStateLock, and
        // the constructor calls it once at the end.
        Log.d(TAG, "STATE CHANGE: " + mCurrentState + " >> " + state);
        mCurrentState = state;
    }

    /**
     * MediaPlayerを再度prepareからやり直す。 <br>
     * 指定に応じてTransferProxyを再起動するか、再開位置を設定し直す。
     * 
     * @param restartTime 再起動ポイント[msec]
     * @param error TransferProxyを再起動するかどうか
     * @return true：成功 false：失敗
     */
    final boolean rePrepareAsync(int restartTime, boolean error) {
        // Leaves mCurrentState unchanged, so callers manage the state. The player is reset, the
        // proxy is either restarted at restartTime (error true) or reactivated and asked to
        // restart there, and then the player gets its source, display and a new asynchronous
        // prepare.
        boolean result = false;
        Log.d(TAG, "restartTime:" + restartTime + ",reset:" + error);

        // 状態をもとに戻す
        mMediaPlayer.reset();

        try {
            // TransferProxyでの再接続
            if (error) {
                // Whenever the proxy is shut down and started again, the stored audio stream lists
                // are cleared under their lock.
                mTransferProxy.inactivateProxy();
                mTransferProxy.shutdown();
                synchronized (mAudioListLock) {
                    mAudioStreamInfoListSet.clear();
                }
                mTransferProxy.startup(restartTime);
                mTransferProxy.activateProxy();
            } else {
                // 指定開始位置取得
                mTransferProxy.inactivateProxy();
                mTransferProxy.activateProxy();
                int gotTime = mTransferProxy.setRestartTime(restartTime);
                Log.d(TAG, "actualTime:" + gotTime + ", restartTime:" + restartTime);
                // 実際の再開位置が大きくずれる場合は、指定位置から起動し直す
                if ((gotTime > (restartTime + SEEK_MARGIN_MSEC))
                        && mCanTimeSeek) {
                    mTransferProxy.shutdown();
                    synchronized (mAudioListLock) {
                        mAudioStreamInfoListSet.clear();
                    }
                    mTransferProxy.startup(restartTime);
                }
            }

            // MediaPlayerにData Sourceを再設定
            final Map<String, String> head = mTransferProxy.getHeaders();
            mMediaPlayer.setDataSource(mContext, mContentUri, head, (Uri) null);
            // The holder saved by setDisplay is attached again after the reset.
            mMediaPlayer.setDisplay(mSurfaceHolder);

            // MediaPlayer準備完了待ち
            mMediaPlayer.prepareAsync();
            // true only means that the prepare was requested.
            result = true;
        } catch (final IllegalArgumentException e) {
            Log.d(TAG, "AsyncResetTask: reset MediaPlayer failed.", e);
            invokeOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // Unknown and use a unmatched value
        } catch (final SecurityException e) {
            Log.d(TAG, "AsyncResetTask: reset MediaPlayer failed.", e);
            invokeOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // Unknown and use a unmatched value
        } catch (final IllegalStateException e) {
            Log.d(TAG, "AsyncResetTask: reset MediaPlayer failed.", e);
            invokeOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // Unknown and use a unmatched value
        } catch (final IOException e) {
            Log.d(TAG, "AsyncResetTask: reset MediaPlayer failed.", e);
            invokeOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // Unknown and use a unmatched value
        } catch (final Exception e) {
            Log.d(TAG, "AsyncResetTask: reset MediaPlayer failed.", e);
            invokeOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // Unknown and use a unmatched value
        }
        return result;
    }

    /**
     * OnRestartStartedListener.onRestartStarted()を呼び出す。
     */
    private void notifyOnRestartStarted() {
        // Posted to mHandler like the invoke methods; restartPlayer calls this after it has
        // released mStateLock.
        mHandler.post(new RestartStartedRunnable(this));
    }

    /**
     * OnRestartCompleteListener.onRestartComplete()を呼び出す。
     */
    final void notifyOnRestartComplete() {
        // Counterpart of notifyOnRestartStarted, and also posted to mHandler.
        mHandler.post(new RestartCompleteRunnable(this));
    }
}
