/*
 * Drives an ASPlayer through a playback state machine for callers and for one worker thread.
 * Caller-facing request methods run under mLock and require the manager to be RUNNING. Each one
 * moves mMpState and then either calls the player directly or queues a PREPARE request that
 * rebuilds the player at a given position. The worker in run() takes queued requests one at a
 * time; when the queue is empty it calls changeStateInIdle to finish transitional states, using
 * mPrepared and mSeekingCount set by player callbacks, and then waits on mLock. Callbacks drop
 * events from any player other than the current one and report results through the EventInvoker;
 * start() must precede every request method.
 */
package jp.co.prirolix.dlna.dmp;

import static jp.co.prirolix.dlna.dmp.DtcpIpMediaPlayerHw.TAG;

import android.content.Context;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.prirolix.media.ASPlayer;
import jp.co.prirolix.util.Log;

/**
 * メディア再生の状態遷移を管理する。 再生に関する状態と要求を管理し、再生に関する各種調整を行う。
 */
class MediaPlayerStateManager implements Runnable,
		ASPlayer.OnCompletionListener, ASPlayer.OnErrorListener,
		ASPlayer.OnInfoListener, ASPlayer.OnPreparedListener,
		ASPlayer.OnSeekCompletionListener,
		ASPlayer.OnVideoSizeChangedListener {

	/**
	 * 状態定義
	 */
	private static enum State {
		/**
		 * Lifecycle of the manager itself (worker thread plus player), kept apart from the
		 * playback state in mMpState.
		 */
		STOP, RUNNING
	}

	// ---- インスタンス変数 ----
	private Thread mThread = null;

	/**
	 * Current player instance; regenPlayer replaces it and stop() sets it to null, and every
	 * callback compares its source against this field to discard events from replaced instances.
	 */
	private ASPlayer mPlayer;

	private State mState = State.STOP;

	/**
	 * Monitor guarding the playback state, request queue and flags; the worker waits on it, and
	 * request methods and callbacks call notifyAll to wake it.
	 */
	private Object mLock = new Object();

	/**
	 * Raised by stop() under mLock; run() checks it at the top of each pass and returns.
	 */
	private boolean mInterrupted = false;

	private EventInvoker mEventInvoker;

	private SurfaceHolder mSurfaceHolder;

	private boolean mScreenOnWhilePlaying = false;

	/**
	 * Set only while playback is STOP via setContentInfo; its start time and playback type supply
	 * restart positions, and regenPlayer reloads its play info into each new player.
	 */
	ContentInfo mCurrentContentInfo;

	private MediaPlayerState mMpState = MediaPlayerState.STOP;

	/**
	 * FIFO queue drained by run(); restartInState retargets an already queued PREPARE instead of
	 * adding a second one, so repeated surface changes collapse into one rebuild.
	 */
	private ArrayList<MpRequest> mRequests = new ArrayList<MpRequest>();

	private MpRequest mCurrentRequest = null;

	/**
	 * Number of seekTo calls not yet confirmed by onSeekCompletion; a seek state finishes in
	 * changeStateInIdle only when this is zero or less, and each rebuild resets it to 0.
	 */
	private int mSeekingCount = 0;

	/**
	 * True once onPrepared has arrived from the current player, false again whenever prepareAsync
	 * is issued; gates every transition in changeStateInIdle.
	 */
	private boolean mPrepared = false;

	/**
	 * Last read or requested position; used as the restart position and returned by
	 * getCurrentPosition while the player is not stable.
	 */
	private int mCurrentPosition = 0;

	/**
	 * Set when info 701 (the buffering-start notice per onInfo's comment) arrives while paused;
	 * the notice is sent later when the state becomes PLAY.
	 */
	private boolean mBufferingStartNoticeHeld = false;

	/**
	 * While true, a SEEKING state is not completed by changeStateInIdle; set on entering SEEKING
	 * and on 701 during a seek, cleared by 702 during a seek.
	 */
	private boolean mHoldSeekComplete = false;

	/**
	 * Initial size reported until onPrepared or onVideoSizeChanged supplies the real one.
	 */
	VideoStreamInfo mVideoInfo = new VideoStreamInfo(1280, 720);

	/**
	 * Dual-mono output kept across player instances; createPlayer and regenPlayer apply it to
	 * every new player.
	 */
	private AudioDualMonoOutput mDualMonoSetting = AudioDualMonoOutput.AUDIO_DUALMONO_OUTPUT_MODE_MAIN;;

	// ---- インタフェース ----

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param ei
	 *            イベント通知用インスタンス
	 */
	MediaPlayerStateManager(Context context, EventInvoker ei) {
		// Only the event invoker is kept; no player exists until start() runs.
		mEventInvoker = ei;
	}

	/**
	 * メディアプレイヤーを起動する。
	 */
	synchronized void start() {
		Log.d(TAG, "MediaPlayerStateManager:start start");

		switch (mState) {
		case STOP:
			// The player is created before the worker starts and before RUNNING is set, so run()
			// and the request methods find mPlayer set.
			synchronized (mLock) {
				createPlayer();
				mInterrupted = false;

				mThread = new Thread(this);
				mThread.start();

				mState = State.RUNNING;
			}
			break;

		case RUNNING:
			break;

		default:
			throw new IllegalStateException();
		}

		Log.d(TAG, "MediaPlayerStateManager:start end");
	}

	/**
	 * メディアプレイヤーを終了する。 再生の終了処理を行わず、すぐに終了を行う。
	 * 
	 * @param sendMpError
	 *            再生エラーで終了する場合はtrue。通常終了はfalse。
	 */
	synchronized void stop(boolean sendMpError) {
		Log.d(TAG, "MediaPlayerStateManager:stop start. err:" + sendMpError);

		switch (mState) {
		case STOP:
			break;

		case RUNNING:
			synchronized (mLock) {
				// Pending requests are dropped and the interrupt flag raised under mLock;
				// notifyAll wakes a waiting worker so it sees the flag and returns.
				mRequests.clear();
				mInterrupted = true;
				mLock.notifyAll();
				mState = State.STOP;
			}

			try {
				// Joined outside mLock because the worker must reacquire mLock to leave wait() and
				// see the flag; the player is destroyed only after the worker has exited.
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mThread = null;
			destroyPlayer();

			// changeMpState clears the seek counter, held notices and keep-screen-on for both
			// outcomes.
			if (sendMpError) {
				changeMpState(MediaPlayerState.ERROR);
			} else {
				changeMpState(MediaPlayerState.STOP);
			}

			Log.d(TAG, "MediaPlayerStateManager:stop end");
			break;

		default:
			throw new IllegalStateException();
		}
	}

	/**
	 * コンテント情報を設定する。
	 * 
	 * @param ci
	 *            コンテント情報
	 */
	void setContentInfo(ContentInfo ci) {
		Log.d(TAG, "MediaPlayerStateManager:setContentInfo start");

		synchronized (mLock) {
			switch (mState) {
			case RUNNING:
				break;

			default:
				throw new IllegalStateException();
			}

			// Content may only be set while playback is STOP; requestPrepare later reads its start
			// time, so this must come first.
			switch (mMpState) {
			case STOP:
				mCurrentContentInfo = ci;
				mPlayer.setDataSource(mCurrentContentInfo.createPlayInfo());
				break;

			default:
				throw new IllegalStateException();
			}
		}

		Log.d(TAG, "MediaPlayerStateManager:setContentInfo end");
	}

	/**
	 * 描画制御のためのパラメータを設定する。
	 * 
	 * @param sh
	 *            描画制御のためのパラメータ
	 */
	void setDisplay(SurfaceHolder sh) {
		Log.d(TAG, "MediaPlayerStateManager:setDisplay start");

		synchronized (mLock) {
			switch (mState) {
			case RUNNING:
				break;

			default:
				throw new IllegalStateException();
			}

			mSurfaceHolder = sh;

			// In STOP the surface is only attached. Otherwise the new surface takes effect through
			// a queued PREPARE (needRegen false) that the worker runs on the new holder; PLAY and
			// PAUSE first record the live position so the rebuilt player resumes there, PREPARED
			// restarts at the content start time, and states already rebuilding keep their state
			// and only retarget the queued request.
			switch (mMpState) {
			case STOP:
				mPlayer.setSurface(mSurfaceHolder != null ? mSurfaceHolder
						.getSurface() : null);
				break;

			case PREPARING:
			case RESTARTING_PREPARED:
			case SURFACE_CHANGING_PREPARED:
				restartInState(mMpState, mCurrentContentInfo.option
						.getStartTime(), false);
				break;

			case SEEKING:
			case PAUSE_SEEKING:
			case RESTARTING_PLAY:
			case RESTARTING_PAUSE:
			case SURFACE_CHANGING_PLAY:
			case SURFACE_CHANGING_PAUSE:
				restartInState(mMpState, mCurrentPosition, false);
				break;

			case PREPARED:
				restartInState(MediaPlayerState.SURFACE_CHANGING_PREPARED,
						mCurrentContentInfo.option.getStartTime(), false);
				break;

			case PLAY:
				mCurrentPosition = mPlayer.getCurrentPosition();
				restartInState(MediaPlayerState.SURFACE_CHANGING_PLAY,
						mCurrentPosition, false);
				break;

			case PAUSE:
				mCurrentPosition = mPlayer.getCurrentPosition();
				restartInState(MediaPlayerState.SURFACE_CHANGING_PAUSE,
						mCurrentPosition, false);
				break;

			// Other states, such as ERROR, only store the holder.
			default:
				break;
			}
		}

		Log.d(TAG, "MediaPlayerStateManager:setDisplay end");
	}

	/**
	 * 音声スプリット設定を取得する。
	 * @return 音声スプリット設定
	 */
	AudioDualMonoOutput getAudioDualMonoOutput() {
		return mDualMonoSetting;
	}
	
	/**
	 * 音声スプリット設定を変更する。
	 */
	void setAudioDualMonoOutput(AudioDualMonoOutput setting) {
		synchronized(mLock) {
			switch(mState) {
			case RUNNING:
				break;
				
				default:
					throw new IllegalStateException();
			}
			
			mDualMonoSetting = setting;
			
			// Applied at once only in the listed states; in any other state the value is kept and
			// reaches the player through createPlayer or regenPlayer.
			switch(mMpState) {
			case PREPARED:
			case PAUSE:
			case PLAY:
			case PREPARING:
			case SEEKING:
			case PAUSE_SEEKING:
				if (mPlayer != null) {
					mPlayer.setAudioDualMonoOutput(mDualMonoSetting);
				}
				break;
				
				default:
					// それ以外の状態では設定値をフィールドに保持しておくだけ。
					break;
			}
		}
	}
	
	/**
	 * 音声ストリーム情報を返す。
	 * @return 音声ストリーム情報
	 */
	AudioStreamInfo getCurrentAudioStreamInfo() {
		// Returns only the first stream, or null when the player gives no list or an empty one.
		ArrayList<AudioStreamInfo> array = mPlayer.getAudioStreamInfoList();
		
		if (array != null && array.size() > 0) {
			return array.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * 準備要求を出す。
	 */
	void requestPrepare() {
		Log.d(TAG, "MediaPlayerStateManager:requestPrepare start");

		synchronized (mLock) {
			switch (mState) {
			case RUNNING:
				break;

			default:
				throw new IllegalStateException();
			}

			// From STOP the start time becomes both the tracked position and the request position,
			// and PREPARING is set before queuing so the idle handler waits for mPrepared; a
			// repeat call while PREPARED returns without the end log, and any other state throws.
			switch (mMpState) {
			case STOP:
				MpRequest mpr = new MpRequest(this);
				mCurrentPosition = mCurrentContentInfo.option.getStartTime();
				mpr.pos = mCurrentContentInfo.option.getStartTime();
				mpr.targetSh = mSurfaceHolder;
				mpr.type = MpRequestType.PREPARE;
				changeMpState(MediaPlayerState.PREPARING);
				mRequests.add(mpr);
				mLock.notifyAll();
				break;

			case PREPARED:
				return;

			default:
				throw new IllegalStateException();
			}
		}

		Log.d(TAG, "MediaPlayerStateManager:requestPrepare end");
	}

	/**
	 * 再生要求を出す。
	 */
	void requestPlay() {
		Log.d(TAG, "MediaPlayerStateManager:requestPlay start");

		synchronized (mLock) {
			switch (mState) {
			case RUNNING:
				break;

			default:
				throw new IllegalStateException();
			}

			// Only PREPARED and PAUSE start the player here; seeking, restarting and
			// surface-changing states just switch to their PLAY variant, and changeStateInIdle
			// starts playback when the seek settles or the rebuilt player is prepared. PREPARING
			// throws.
			switch (mMpState) {
			case PREPARED:
			case PAUSE:
				mPlayer.start();
				changeMpState(MediaPlayerState.PLAY);
				break;

			case PAUSE_SEEKING:
				changeMpState(MediaPlayerState.SEEKING);
				break;

			case RESTARTING_PREPARED:
			case RESTARTING_PAUSE:
				changeMpState(MediaPlayerState.RESTARTING_PLAY);
				break;

			case PLAY:
			case RESTARTING_PLAY:
			case SURFACE_CHANGING_PLAY:
				break;

			case SURFACE_CHANGING_PREPARED:
			case SURFACE_CHANGING_PAUSE:
				changeMpState(MediaPlayerState.SURFACE_CHANGING_PLAY);
				break;

			default:
				throw new IllegalStateException();
			}
		}

		Log.d(TAG, "MediaPlayerStateManager:requestPlay end");
	}

	/**
	 * 停止要求を出す。
	 */
	void requestStop() {
		Log.d(TAG, "MediaPlayerStateManager:requestStop start");

		synchronized (mLock) {
			switch (mState) {
			case RUNNING:
				break;

			default:
				throw new IllegalStateException();
			}

			// Queued requests are dropped and the player is stopped but kept; a worker waiting on
			// the lock is woken and, finding STOP with an empty queue, goes idle again. Any state
			// not listed throws.
			switch (mMpState) {
			case STOP:
				return;

			case PREPARING:
			case PAUSE:
			case PLAY:
			case PAUSE_SEEKING:
			case SEEKING:
			case RESTARTING_PLAY:
			case RESTARTING_PAUSE:
			case RESTARTING_PREPARED:
			case SURFACE_CHANGING_PLAY:
			case SURFACE_CHANGING_PAUSE:
			case SURFACE_CHANGING_PREPARED:
				mRequests.clear();
				mPlayer.stop();
				changeMpState(MediaPlayerState.STOP);
				mLock.notifyAll();
				break;

			default:
				throw new IllegalStateException();
			}
		}

		Log.d(TAG, "MediaPlayerStateManager:requestStop end");
	}

	/**
	 * Seeks directly on the live player; each call raises mSeekingCount, which onSeekCompletion
	 * lowers, so the seek completes only after every issued seek is confirmed. Example: two quick
	 * seeks from PLAY leave the count at 2, and the state stays SEEKING until both completions
	 * arrive.
	 */
	void requestSeek(int targetPos) {
		Log.d(TAG, "MediaPlayerStateManager:requestSeek start");

		synchronized (mLock) {
			switch (mState) {
			case RUNNING:
				break;

			default:
				throw new IllegalStateException();
			}

			switch (mMpState) {
			case PAUSE:
				changeMpState(MediaPlayerState.PAUSE_SEEKING);
				break;

			case PLAY:
				changeMpState(MediaPlayerState.SEEKING);
				break;

			case PAUSE_SEEKING:
			case SEEKING:
				break;

			// During a surface change, the seek target replaces the restart position of the
			// queued PREPARE, so the player is rebuilt at that target. No seekTo is issued.
			case SURFACE_CHANGING_PLAY:
				mCurrentPosition = targetPos;
				restartInState(MediaPlayerState.SEEKING, mCurrentPosition, false);

				Log.d(TAG, "MediaPlayerStateManager:requestSeek end");
				return;

			case SURFACE_CHANGING_PAUSE:
				mCurrentPosition = targetPos;
				restartInState(MediaPlayerState.PAUSE_SEEKING, mCurrentPosition, false);

				Log.d(TAG, "MediaPlayerStateManager:requestSeek end");
				return;

			default:
				throw new IllegalStateException();
			}

			// The target becomes the tracked position at once, so getCurrentPosition and a restart
			// during the seek use it.
			mSeekingCount++;
			mCurrentPosition = targetPos;
			mPlayer.seekTo(targetPos);
		}

		Log.d(TAG, "MediaPlayerStateManager:requestSeek end");
	}

	/**
	 * The player is paused only when it is running (PLAY or SEEKING); PREPARED moves to PAUSE
	 * without a player call, and transitional states switch to their PAUSE variant so
	 * changeStateInIdle pauses after the rebuild. Already-paused states and STOP do nothing, and
	 * unlisted states are logged rather than thrown.
	 */
	void requestPause() {
		Log.d(TAG, "MediaPlayerStateManager:requestPause start");

		synchronized (mLock) {
			switch (mState) {
			case RUNNING:
				break;

			default:
				throw new IllegalStateException();
			}

			switch (mMpState) {
			case STOP:
			case PAUSE:
			case PAUSE_SEEKING:
			case PREPARING:
			case RESTARTING_PAUSE:
			case SURFACE_CHANGING_PAUSE:
			case SURFACE_CHANGING_PREPARED:
				break;

			case PREPARED:
				changeMpState(MediaPlayerState.PAUSE);
				break;

			case SEEKING:
				mPlayer.pause();
				changeMpState(MediaPlayerState.PAUSE_SEEKING);
				break;

			case PLAY:
				mPlayer.pause();
				changeMpState(MediaPlayerState.PAUSE);
				break;

			case RESTARTING_PLAY:
				changeMpState(MediaPlayerState.RESTARTING_PAUSE);
				break;

			case RESTARTING_PREPARED:
				changeMpState(MediaPlayerState.RESTARTING_PAUSE);
				break;

			case SURFACE_CHANGING_PLAY:
				changeMpState(MediaPlayerState.SURFACE_CHANGING_PAUSE);
				break;

			default:
				Log.d(TAG, "MediaPlayerStateManager:requestPause invalid:"
						+ mMpState);
				break;
			}
		}

		Log.d(TAG, "MediaPlayerStateManager:requestPause end");
	}

	/**
	 * Rebuilds the player on the calling thread (needRegen true) at a position chosen by state:
	 * the content start time for prepared states, the live position for PLAY and PAUSE, the
	 * tracked position while seeking or already restarting. During a surface change a PREPARE is
	 * already queued, so only the state switches to its RESTARTING variant.
	 */
	void requestRestart() {
		Log.d(TAG, "MediaPlayerStateManager:requestRestart start");

		synchronized (mLock) {
			switch (mState) {
			case RUNNING:
				break;

			default:
				throw new IllegalStateException();
			}

			switch (mMpState) {
			case PREPARED:
			case PREPARING:
				restartInState(MediaPlayerState.RESTARTING_PREPARED,
						mCurrentContentInfo.option.getStartTime());
				break;

			case PAUSE:
				// For Live playback the live position is not read; the rebuilt player is prepared
				// at 0.
				mCurrentPosition = (mCurrentContentInfo.playbackType != PlaybackType.Live) ? mPlayer
						.getCurrentPosition() : 0;
				restartInState(MediaPlayerState.RESTARTING_PAUSE,
						mCurrentPosition);
				break;

			case PLAY:
				mCurrentPosition = (mCurrentContentInfo.playbackType != PlaybackType.Live) ? mPlayer
						.getCurrentPosition() : 0;
				restartInState(MediaPlayerState.RESTARTING_PLAY,
						mCurrentPosition);
				break;

			case SEEKING:
				restartInState(MediaPlayerState.RESTARTING_PLAY,
						mCurrentPosition);
				break;

			case PAUSE_SEEKING:
				restartInState(MediaPlayerState.RESTARTING_PAUSE,
						mCurrentPosition);
				break;

			case RESTARTING_PLAY:
			case RESTARTING_PAUSE:
				restartInState(mMpState, mCurrentPosition);
				break;

			case RESTARTING_PREPARED:
				restartInState(mMpState, mCurrentContentInfo.option
						.getStartTime());
				break;

			case SURFACE_CHANGING_PLAY:
				changeMpState(MediaPlayerState.RESTARTING_PLAY);
				break;

			case SURFACE_CHANGING_PAUSE:
				changeMpState(MediaPlayerState.RESTARTING_PAUSE);
				break;

			case SURFACE_CHANGING_PREPARED:
				changeMpState(MediaPlayerState.RESTARTING_PREPARED);
				break;

			default:
				Log.d(TAG, "MediaPlayerStateManager:requestRestart end. state:"
						+ mMpState);
				return;
			}
		}

		Log.d(TAG, "MediaPlayerStateManager:requestRestart end");
	}

	/**
	 * The player is read only in PREPARED, PAUSE and PLAY; in other states the cached value is
	 * returned, for example the target set by requestSeek.
	 */
	int getCurrentPosition() {
		synchronized (mLock) {
			switch (mMpState) {
			case PREPARED:
			case PAUSE:
			case PLAY:
				mCurrentPosition = mPlayer.getCurrentPosition();
				return mCurrentPosition;

			default:
				Log.d(TAG,
						"MediaPlayerStateManager:getCurrentPosition state:"
								+ mMpState);
				return mCurrentPosition;
			}
		}
	}

	/**
	 * Applied to the holder at once only in PLAY or PAUSE; otherwise changeMpState applies it on
	 * the next move to PLAY.
	 */
	void setScreenOnWhilePlaying(boolean on) {
		synchronized (mLock) {
			mScreenOnWhilePlaying = on;

			switch (mMpState) {
			case PLAY:
			case PAUSE:
				if (mSurfaceHolder != null) {
					mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Transitional states whose target is playback count as playing, so a seek or rebuild started
	 * during play still reports true.
	 */
	boolean isPlaying() {
		boolean ret;

		switch (mMpState) {
		case PLAY:
		case SEEKING:
		case RESTARTING_PLAY:
		case SURFACE_CHANGING_PLAY:
			ret = true;
			break;

		default:
			ret = false;
		}

		return ret;
	}

	/**
	 * Size from onPrepared or onVideoSizeChanged, or the initial 1280x720.
	 */
	int getVideoWidth() {
		synchronized (mLock) {
			return mVideoInfo.getVideoWidth();
		}
	}

	int getVideoHeight() {
		synchronized (mLock) {
			return mVideoInfo.getVideoHeight();
		}
	}

	// ---- Runnable ----

	public void run() {
		// Each pass takes one queued request under mLock and runs it outside the lock; with an
		// empty queue it advances transitional states and sleeps until a request, callback or
		// stop() calls notifyAll.
		mainLoop: while (true) {
			synchronized (mLock) {
				if (mInterrupted) {
					return;
				}

				// Every listed state dequeues; ERROR and any unlisted state take no request and go
				// idle.
				switch (mMpState) {
				case STOP:
				case PREPARING:
				case PAUSE:
				case PAUSE_SEEKING:
				case PLAY:
				case SEEKING:
				case PREPARED:
				case RESTARTING_PLAY:
				case RESTARTING_PAUSE:
				case RESTARTING_PREPARED:
				case SURFACE_CHANGING_PLAY:
				case SURFACE_CHANGING_PAUSE:
				case SURFACE_CHANGING_PREPARED:
					mCurrentRequest = getNextRequest();
					break;

				default:
					mCurrentRequest = null;
					break;
				}

				if (mCurrentRequest == null) {
					changeStateInIdle();

					Log.d(TAG, "MediaPlayerStateManager:run wait request");
					try {
						mLock.wait();
						Log.d(TAG, "MediaPlayerStateManager:run wait awaken");
						// After waking, the loop restarts so the interrupt flag and the queue are
						// checked again before anything else.
						continue mainLoop;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// The request is taken outside mLock; doRequest takes mLock itself while it rebuilds
			// the player.
			doRequest(mCurrentRequest);
		}
	}

	// ---- プライベートインタフェース ----

	private void createPlayer() {
		// This manager listens for every callback, so each listener can compare the source
		// instance with mPlayer.
		mPlayer = new ASPlayer();
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnInfoListener(this);
		mPlayer.setOnSeekCompletionListener(this);
		mPlayer.setOnVideoSizeChangedListener(this);
		mPlayer.setAudioDualMonoOutput(mDualMonoSetting);
	}

	private void destroyPlayer() {
		// The field is nulled after release, so late callbacks from this instance fail the
		// identity check.
		mPlayer.reset();
		mPlayer.release();
		mPlayer = null;
	}

	private void regenPlayer() {
		// 単純に新たなインスタンスを生成する。
		destroyPlayer();
		createPlayer();
		// A held buffering notice belonged to the old instance and is dropped; data source and
		// surface are reloaded from the stored content info and holder, so content info must
		// already be set.
		mBufferingStartNoticeHeld = false;
		mPlayer.setAudioDualMonoOutput(mDualMonoSetting);
		mPlayer.setDataSource(mCurrentContentInfo.createPlayInfo());
		mPlayer.setSurface(mSurfaceHolder != null ? mSurfaceHolder.getSurface()
				: null);
	}

	private void changeMpState(MediaPlayerState newState) {
		// Every transition goes through here so per-state flags stay consistent; mMpState is
		// assigned only after the side effects below.
		Log.d(TAG, "STATE CHANGE: " + this.mMpState + " >> " + newState);

		switch (newState) {
		case STOP:
			mSeekingCount = 0;
			mBufferingStartNoticeHeld = false;
			mHoldSeekComplete = false;

			if (mSurfaceHolder != null) {
				mSurfaceHolder.setKeepScreenOn(false);
			}
			break;

		case PREPARING:
		case PAUSE:
		case PREPARED:
			mHoldSeekComplete = false;
			break;

		case PLAY:
			if (mSurfaceHolder != null) {
				mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying);
			}

			// A 701 held back during pause is delivered when playback resumes, and the flag is
			// cleared so onInfo forwards the following 702.
			if (mBufferingStartNoticeHeld) {
				mEventInvoker.notifyEvent(EventType.EVT_INFO,
						701, -1, false);
				mBufferingStartNoticeHeld = false;
			}

			mHoldSeekComplete = false;
			break;

		case SEEKING:
			// The hold is released only when onInfo sees 702 during SEEKING, so changeStateInIdle
			// cannot finish the seek before that.
			mHoldSeekComplete = true;
			break;

		case RESTARTING_PLAY:
		case RESTARTING_PAUSE:
		case RESTARTING_PREPARED:
			mBufferingStartNoticeHeld = false;
			mHoldSeekComplete = false;
			break;

		case ERROR:
			mSeekingCount = 0;
			mBufferingStartNoticeHeld = false;
			mHoldSeekComplete = false;

			if (mSurfaceHolder != null) {
				mSurfaceHolder.setKeepScreenOn(false);
			}
			break;

		case SURFACE_CHANGING_PLAY:
		case SURFACE_CHANGING_PAUSE:
		case SURFACE_CHANGING_PREPARED:
			mSeekingCount = 0;
			mBufferingStartNoticeHeld = false;
			mHoldSeekComplete = false;
			break;

		default:
			break;
		}

		mMpState = newState;
	}

	/**
	 * Removes and returns the head of the queue, or null when it is empty; called with mLock held.
	 */
	private MpRequest getNextRequest() {
		Log.d(TAG, "MediaPlayerStateManager:getNextRequest start");

		MpRequest req = null;
		if (mRequests.size() > 0) {
			if ((req = mRequests.get(0)) != null) {
				mRequests.remove(req);

				Log.d(TAG, "MediaPlayerStateManager:getNextRequest exist");
			}
		}

		Log.d(TAG, "MediaPlayerStateManager:getNextRequest end");
		return req;
	}

	/**
	 * Restart form that rebuilds the player at once.
	 */
	private void restartInState(MediaPlayerState newState, int restartPos) {
		restartInState(newState, restartPos, true);
	}

	/**
	 * With needRegen false the rebuild is left to the worker: a queued PREPARE is retargeted to
	 * the current holder and position, otherwise a new one is queued and the worker woken. With
	 * needRegen true the player is rebuilt here and prepareAsync issued, clearing mPrepared so
	 * changeStateInIdle waits for onPrepared.
	 */
	private void restartInState(MediaPlayerState newState, int restartPos,
			boolean needRegen) {
		Log.d(TAG, "MediaPlayerStateManager:restartInState start. state:"
				+ newState);

		changeMpState(newState);

		if (!needRegen) {
			Iterator<MpRequest> it = mRequests.iterator();
			while (it.hasNext()) {
				MpRequest r = it.next();
				if (r.type == MpRequestType.PREPARE) {
					r.targetSh = mSurfaceHolder;
					r.pos = restartPos;
					Log.d(TAG,
							"MediaPlayerStateManager:restartInState end. update exist restart task");
					return;
				}
			}

			// 未処理のprepareRequestがなければ、新規に登録。
			MpRequest r = new MpRequest(this);
			r.targetSh = mSurfaceHolder;
			r.pos = restartPos;
			r.type = MpRequestType.PREPARE;
			mRequests.add(r);
			mLock.notifyAll();

			Log.d(TAG, "MediaPlayerStateManager:restartInState end.");
			return;
		}

		regenPlayer();

		mPlayer.prepareAsync(restartPos);

		// mLock is held, so an onPrepared arriving on another thread cannot run until this flag
		// has been cleared.
		mPrepared = false;
		mSeekingCount = 0;

		Log.d(TAG, "MediaPlayerStateManager:restartInState end.");
	}

	/**
	 * Runs on the worker under mLock whenever the queue is empty; a transitional state finishes
	 * and sends its event only when its conditions hold, otherwise the worker waits for the next
	 * notifyAll.
	 */
	private void changeStateInIdle() {
		Log.d(TAG,
				"MediaPlayerStateManager:changeStateInIdle start. seekCount:"
						+ mSeekingCount + " prepared:" + mPrepared);

		switch (mMpState) {
		case PREPARING: // 準備要求あり
			if (mPrepared) {
				changeMpState(MediaPlayerState.PREPARED);
				mEventInvoker.notifyEvent(EventType.EVT_PREPARED, 0, 0, false);
			}
			break;

		case SEEKING: // シーク要求あり
			// The seek finishes only when every seekTo is confirmed, the player is prepared and no
			// buffering hold is active; the player is started if it is not playing, as a player
			// rebuilt at the seek target has not been started.
			if (mSeekingCount <= 0 && mPrepared) {
				// 各種イベントを待つ状態へ。
				if (!mPlayer.isPlaying()) {
					mPlayer.start();
				}

				if (!mHoldSeekComplete) {
					changeMpState(MediaPlayerState.PLAY);
					mEventInvoker.notifyEvent(EventType.EVT_SEEK_COMP, 0, 0,
							false);
				}
			}
			break;

		case PAUSE_SEEKING: // 一時停止中のシーク要求あり
			if (mSeekingCount <= 0 && mPrepared) {
				// 各種イベントを待つ状態へ。
				changeMpState(MediaPlayerState.PAUSE);
				mEventInvoker.notifyEvent(EventType.EVT_SEEK_COMP, 0, 0, false);
			}
			break;

		case RESTARTING_PREPARED: // 準備中の再起動要求あり
			if (mPrepared) {
				changeMpState(MediaPlayerState.PREPARED);
				mEventInvoker.notifyEvent(EventType.EVT_RESTART_COMP, 0, 0,
						false);
			}
			break;

		// The rebuilt player is started and then paused, passing through PREPARED and PLAY via
		// changeMpState so each step's flag handling runs; the final state is PAUSE.
		case RESTARTING_PAUSE: // 一時停止状態からの再起動要求あり
			if (mPrepared) {
				changeMpState(MediaPlayerState.PREPARED);
				mPlayer.start();
				changeMpState(MediaPlayerState.PLAY);
				mPlayer.pause();
				changeMpState(MediaPlayerState.PAUSE);
				mEventInvoker.notifyEvent(EventType.EVT_RESTART_COMP, 0, 0,
						false);
			}
			break;

		case RESTARTING_PLAY: // 再生状態からの再起動要求あり
			if (mPrepared) {
				changeMpState(MediaPlayerState.PREPARED);
				mPlayer.start();
				changeMpState(MediaPlayerState.PLAY);
				mEventInvoker.notifyEvent(EventType.EVT_RESTART_COMP, 0, 0,
						false);
			}
			break;

		// Surface changes finish without sending an event, unlike the restart states above.
		case SURFACE_CHANGING_PREPARED: // 準備状態からのSurface切り替え要求あり
			if (mPrepared) {
				changeMpState(MediaPlayerState.PREPARED);
			}
			break;

		case SURFACE_CHANGING_PAUSE: // 一時停止状態からのSurface切り替え要求あり
			if (mPrepared) {
				changeMpState(MediaPlayerState.PREPARED);
				mPlayer.start();
				changeMpState(MediaPlayerState.PLAY);
				mPlayer.pause();
				changeMpState(MediaPlayerState.PAUSE);
			}
			break;

		case SURFACE_CHANGING_PLAY: // 再生状態からのSurface切り替え要求あり
			if (mPrepared) {
				changeMpState(MediaPlayerState.PREPARED);
				mPlayer.start();
				changeMpState(MediaPlayerState.PLAY);
			}
			break;

		default:
			break;
		}

		Log.d(TAG, "MediaPlayerStateManager:changeStateInIdle end");
	}

	private void doRequest(MpRequest mpr) {
		Log.d(TAG, "MediaPlayerStateManager:doRequest:" + mpr.type);

		// PREPARE and RESTART both rebuild the player under mLock and prepare at the request
		// position; SEEK calls seekTo without taking the lock.
		switch (mpr.type) {
		case PREPARE:
			synchronized (mLock) {
				regenPlayer();
				mPlayer.prepareAsync(mpr.pos);
				mPrepared = false;
				mSeekingCount = 0;
			}
			break;

		case SEEK:
			mPlayer.seekTo(mpr.pos);
			break;

		case RESTART:
			synchronized (mLock) {
				regenPlayer();
				mPlayer.prepareAsync(mpr.pos);
				mPrepared = false;
				mSeekingCount = 0;
			}
			break;
		}
	}

	// ---- ASPlayer.OnPreparedListener ----

	public void onPrepared(ASPlayer mp) {
		Log.d(TAG, "MediaPlayerStateManager:onPrepared start");

		synchronized (mLock) {
			// regenPlayer may have replaced the instance after prepareAsync was issued, so events
			// from any other player are ignored.
			if (mPlayer != mp) {
				Log.d(TAG,
						"MediaPlayerStateManager:onPrepared end. notified from invalid object.");
				return;
			}

			Log.d(TAG, "MediaPlayerStateManager:onPrepared mpState:" + mMpState);

			int vHeight = mPlayer.getVideoHeight();
			int vWidth = mPlayer.getVideoWidth();

			mVideoInfo = new VideoStreamInfo(vWidth, vHeight);
			Log.d(TAG, "MediaPlayerStateManager:onPrepared vsize:" + vWidth
					+ " x " + vHeight);

			// Only the flag is set here; the state transition happens on the worker in
			// changeStateInIdle after notifyAll wakes it, and states outside the list below are
			// logged with the flag still set.
			mPrepared = true;

			switch (mMpState) {
			case RESTARTING_PLAY:
			case RESTARTING_PREPARED:
			case PREPARING:
			case SEEKING:
			case PAUSE_SEEKING:
			case RESTARTING_PAUSE:
			case SURFACE_CHANGING_PAUSE:
			case SURFACE_CHANGING_PLAY:
			case SURFACE_CHANGING_PREPARED:
				break;

			default:
				Log.d(TAG, "onPrepared end. invalid state.");
				break;
			}

			mLock.notifyAll();
		}

		Log.d(TAG, "MediaPlayerStateManager:onPrepared end");
	}

	// ---- ASPlayer.OnErrorListener ----

	public void onError(ASPlayer mp, int what, int extra) {
		Log.d(TAG, "MediaPlayerStateManager:onError start");

		synchronized (mLock) {
			if (mPlayer != mp) {
				Log.d(TAG,
						"MediaPlayerStateManager:onError end. notified from invalid object.");
				return;
			}

			MediaPlayerState mps = mMpState;
			switch (mps) {
			case STOP:
			case PAUSE:
			case PREPARED:
			case PREPARING:
			case PLAY:
			case SEEKING:
			case PAUSE_SEEKING:
			case RESTARTING_PLAY:
			case RESTARTING_PAUSE:
			case RESTARTING_PREPARED:
				break;
			}
			// Every state moves to ERROR, where run() takes no more requests; the error event is
			// sent after leaving mLock.
			changeMpState(MediaPlayerState.ERROR);
		}

		mEventInvoker.notifyEvent(EventType.EVT_ERROR, what, extra, true);
		Log.d(TAG, "MediaPlayerStateManager:onError end");
	}

	// ---- ASPlayer.OnCompletionListener ----

	public void onCompletion(ASPlayer mp) {
		Log.d(TAG, "MediaPlayerStateManager:onCompletion start");

		boolean needNotifySeekComplete = false;

		synchronized (mLock) {
			if (mPlayer != mp) {
				Log.d(TAG,
						"MediaPlayerStateManager:onCompletion end. notified from invalid object.");
				return;
			}

			// End of stream moves to STOP; if a seek was still pending, a seek-complete event is
			// sent ahead of the completion event.
			switch (mMpState) {
			case STOP:
			case ERROR:
				Log.d(TAG,
						"MediaPlayerStateManager:onCompletion end invalid state");
				return;

			case SEEKING:
			case PAUSE_SEEKING:
				needNotifySeekComplete = true;
				changeMpState(MediaPlayerState.STOP);
				break;

			default:
				changeMpState(MediaPlayerState.STOP);
				break;
			}
		}

		// Both events are sent after mLock is released.
		if (needNotifySeekComplete) {
			mEventInvoker.notifyEvent(EventType.EVT_SEEK_COMP, 0, 0, true);
		}
		mEventInvoker.notifyEvent(EventType.EVT_COMPLITION, 0, 0, true);

		Log.d(TAG, "MediaPlayerStateManager:onCompletion end");
	}

	// ---- ASPlayer.OnVideoSizeChangedListener

	@Override
	public void onVideoSizeChanged(ASPlayer mp, int width, int height) {
		Log.d(TAG, "MediaPlayerStateManager:onVideoSizeChanged start");

		synchronized (mLock) {
			if (mPlayer != mp) {
				Log.d(TAG,
						"MediaPlayerStateManager:onVideoSizeChanged end. notified from invalid object.");
				return;
			}

			// Ignored in STOP and ERROR; otherwise the stored size is replaced and the new size is
			// forwarded after leaving the lock.
			switch (mMpState) {
			case ERROR:
			case STOP:
				Log.d(TAG,
						"MediaPlayerStateManager:onVideoSizeChanged end. invalid state");
				return;

			default:
				break;
			}

			// NOTE 値の変更のみなので上記以外のステートでは、処理は実行する。
			mVideoInfo = new VideoStreamInfo(width, height);
		}

		mEventInvoker.notifyVideoSizeChangedEvent(width, height, true);
		Log.d(TAG, "MediaPlayerStateManager:onVideoSizeChanged end");
	}

	// ---- ASPlayer.OnSeekCompletionListener

	public void onSeekCompletion(ASPlayer mp) {
		Log.d(TAG, "MediaPlayerStateManager:onSeekCompletion start");

		synchronized (mLock) {
			if (mPlayer != mp) {
				Log.d(TAG,
						"MediaPlayerStateManager:onSeekCompletion end. notified from invalid object.");
				return;
			}

			// The count never goes below zero; a completion arriving after a rebuild has reset it
			// to 0 leaves it at 0.
			if (mSeekingCount > 0) {
				mSeekingCount--;
			}

			// Wakes the worker so changeStateInIdle re-checks whether the seek can finish.
			mLock.notifyAll();
		}

		Log.d(TAG, "MediaPlayerStateManager:onSeekCompletion end");
	}

	// ---- ASPlayer.OnInfoListener

	public void onInfo(ASPlayer mp, int what, int extra) {
		Log.d(TAG, "MediaPlayerStateManager:onInfo start");

		boolean send = true;

		synchronized (mLock) {
			if (mPlayer != mp) {
				Log.d(TAG,
						"MediaPlayerStateManager:onInfo end. notified from invalid object.");
				return;
			}

			// In STOP and ERROR all info is dropped. While paused a 701 is held instead of sent;
			// during SEEKING a 701 holds the seek completion and a 702 releases it and wakes the
			// worker, and neither is forwarded.
			switch (mMpState) {
			case STOP:
			case ERROR:
				Log.d(TAG, "MediaPlayerStateManager:onInfo end. invalid state");
				return;

			case PAUSE:
			case PAUSE_SEEKING:
				if (what == 701) {
					// バッファ開始通知は保留。
					mBufferingStartNoticeHeld = true;
					send = false;

					Log.d(TAG,
							"MediaPlayerStateManager:onInfo end. hold buffering start notice in pause.");
					return;
				}
				break;

			case SEEKING:
				if (what == 701) {
					// バッファ開始通知は無視し、シーク完了通知を保留する。
					mHoldSeekComplete = true;
					send = false;

					Log.d(TAG,
							"MediaPlayerStateManager:onInfo end. ignore buffering start notice in seeking.");
					return;
				} else if (what == 702) {
					// シーク完了通知の保留を解除する。
					mHoldSeekComplete = false;
					mLock.notifyAll();

					return;
				}
				break;
			}

			// A 702 arriving while a 701 is still held cancels both, so neither reaches the
			// listener.
			if (what == 702
					&& mBufferingStartNoticeHeld) {
				mBufferingStartNoticeHeld = false;
				send = false;

				Log.d(TAG,
						"MediaPlayerStateManager:onInfo end. starting notice holded buffering end.");
				return;
			}
		}

		// Remaining info is forwarded after mLock is released.
		if (send) {
			mEventInvoker.notifyEvent(EventType.EVT_INFO, what, extra, false);
		}

		Log.d(TAG, "MediaPlayerStateManager:onInfo end");
	}
}
