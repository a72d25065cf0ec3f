/*
 * Plays DLNA or URI content on a SurfaceView by driving a DlnaMediaPlayer through a two-stage,
 * off-UI-thread load. setContent or setVideoURI records the target and calls openVideo, which
 * cancels any running loader and starts a SetDataSource thread. That thread builds a fresh player,
 * sets its data source and moves the state to STATE_INIT, then posts Prepare to the handler, which
 * calls prepareAsync. The player's prepared, size, completion, error and buffering callbacks then
 * update the state under mCurrentInfoLock. mTargetState records what the caller asked for, so a
 * start requested before preparation completes is applied later by onPrepared or surfaceChanged.
 * For live-play resources, a LoopHeadRequest configured from the config file runs while paused and
 * is stopped on start or stop.
 */
package jp.co.prirolix.dlna.dmp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.prirolix.dlna.ContentAudioItem;
import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.ContentVideoItem;
import jp.co.prirolix.dlna.DataFormatException;
import jp.co.prirolix.dlna.FourthField;
import jp.co.prirolix.dlna.HttpProtocolException;
import jp.co.prirolix.dlna.HttpResponseException;
import jp.co.prirolix.dlna.PlayCapability;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.dlna.Res;
import jp.co.prirolix.dlna.UnprotectedAccesspointException;
import jp.co.prirolix.dlna.UnsupportedMediaFormatException;
import jp.co.prirolix.dlna.media.TargetResSelector;
import jp.co.prirolix.dlna.media.TargetResSelector.MatchedResResult;
import jp.co.prirolix.net.NicSelectorResult;
import jp.co.prirolix.net.WifiNicSelector;
import jp.co.prirolix.util.Log;

/**
 * Acts as the playback control target for DmpMediaController and as the error listener of its own
 * LoopHeadRequest. Most public queries return a neutral value (0, -1, null or false) unless
 * isInPlaybackState holds.
 */
public class DmpVideoView extends SurfaceView implements DmpMediaController.DmpMediaPlayerControl, LoopHeadRequest.onHeadRequestListener
{
    /* ------------------------------ Public Members ------------------------------ */
    /**
     * HTTP指定エラー
     */
    public static final int HTTP_PROTOCOL_ERROR = 1001;
    /**
     * HTTP接続タイムアウトエラー
     */
    public static final int HTTP_TIMEOUT_ERROR = 1002;
    /**
     * Socketエラー
     */
    public static final int SOCKET_ERROR = 1003;        
    /**
     * データフォーマット(RES要素)エラー
     */
    public static final int DATA_FORMAT_ERROR = 2001;
    /**
     * サポート対象外のデータ形式エラー
     */
    public static final int UNSUPPORTED_MEDIAFORMAT_ERROR = 2002;
    /**
     * アクセスポイントの暗号化方式エラー
     */
    public static final int UNPROTECTED_ACCESSPOINT_ERROR = 2003;
    /**
     * 外部準備中エラー
     */
    public static final int EX_MEDIA_ERROR_PREPARE = 300;

    /* ------------------------------ Private Members ------------------------------ */
    /**
     * コンテンツ未使用タイムアウト値のキー
     */
    private static final String KEY_IPPLTV_CONTENT_UNUSE_TIMEOUT = "IppltvContentUnuseTimeout";         
    private static final String TAG = "DmpVideoView";
    /**
     * mCurrentState holds one of these values. STATE_ERROR, STATE_IDLE, STATE_INIT and
     * STATE_PREPARING make isInPlaybackState false; the others allow player calls.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * Set by SetDataSource once the data source is accepted. Prepare only calls prepareAsync while
     * the view is still in this state, so a reload or error that changes the state first makes
     * that posted Prepare do nothing.
     */
    private static final int STATE_INIT = 6;

    /**
     * Attribute names read from the layout XML by the AttributeSet constructor; CONFIG_FILE is
     * passed to initVideoView as the path of the properties file.
     */
    private static final String CONFIG_FILE = "config_file";
    private static final String NI_INDEX = "ni_index";
    /**
     * A non-negative interface index i selects the config property NI_NAME_PREFIX + i as the
     * network interface name in prepareLivePlay.
     */
    private static final String NI_NAME_PREFIX = "ni_name_";
    /** これを超えるタイムアウト値では待ち時間を Integer.MAX_VALUE とする */
    private static final int HEAD_RETRY_MAX = 4294967;
    /** 定期間隔、HEAD_DATA_SEND_PERIOD[mSec]で定期間隔実行する*/
    private static final int HEAD_DATA_SEND_PERIOD = 500;
    

    /**
     * Exactly one of mItem and mUri is non-null after any setter; SetDataSource uses mItem when
     * present and otherwise falls back to mUri.
     */
    ContentItem mItem;
    Uri mUri;
    /**
     * Cached on first read while playing; -1 means unknown and is restored by resetVarialbes and
     * by queries made outside playback.
     */
    private int mDuration;
    private long mContentSize;
    int mVideoWidth;
    int mVideoHeight;
    /**
     * Last size reported by surfaceChanged. Playback starts automatically only when these equal
     * the video size, which means setFixedSize has taken effect.
     */
    int mSurfaceWidth;
    int mSurfaceHeight;
    boolean mCanPause;
    /**
     * Both seek-direction flags are copied from mCanTimeSeek in onPrepared; byte seeking is
     * reported separately through mCanByteSeek.
     */
    boolean mCanSeekBack;
    boolean mCanSeekForward;
    boolean mCanTimeSeek;
    boolean mCanByteSeek;
    DmpMediaController mMediaController;
    MediaPlayer.OnCompletionListener mOnCompletionListener;
    MediaPlayer.OnPreparedListener mOnPreparedListener;
    /**
     * Updated by mBufferingUpdateListener and reset to 0 by resetVarialbes.
     */
    int mCurrentBufferPercentage;
    MediaPlayer.OnErrorListener mOnErrorListener;
    /**
     * Observed player state, written by the loader threads, the player callbacks and the control
     * methods.
     */
    int mCurrentState = STATE_IDLE;
    /**
     * Requested state. start() and pause() set it even before the player is ready, and onPrepared
     * and surfaceChanged act on STATE_PLAYING once preparation and sizing allow it.
     */
    int mTargetState = STATE_IDLE;
    SurfaceHolder mSurfaceHolder = null;
    DlnaMediaPlayer mMediaPlayer = null;
    /**
     * Guards the player reference, both states, the cached media values and the surface size. The
     * loader thread, Prepare and the player callbacks all synchronize on it.
     */
    final Object mCurrentInfoLock = new Object();
    PlayCapability mPlayCapability = PlayCapability.POSSIBLY_PLAYABLE;
    String mConfigPath;

    /**
     * -1 means no fixed interface: the player is built without an index and prepareLivePlay picks
     * the interface through WifiNicSelector.
     */
    int mNIIndex = -1;
    Context mContext;
    private int mPriorityStreamId = -1;
    private int mPriorityDualType = -1;
    AudioStreamInfo mAudioStreamInfo = null;
    /**
     * When true, surface destruction only detaches the display and keeps the player alive; the
     * player is then released in onDetachedFromWindow instead.
     */
    boolean mBackgroundPlay = false;
    /**
     * Posted to mHandler by SetDataSource after a successful load; the pending copy is removed
     * first so only one prepare runs per load.
     */
    Prepare mPrepareExecutor = new Prepare(this, this);
    /**
     * Reused for every load. Its interrupt flag is cleared by openVideo and cancel and is checked
     * by run before and after the locked section.
     */
    private SetDataSource mDataSetter = new SetDataSource(this, this);
    /**
     * The loader thread currently running; guarded by mThreadLock and joined by cancel.
     */
    private Thread mThread = null;
    /**
     * Freshly created loader handed over under mNextThreadLock, so overlapping openVideo calls
     * cannot start the same Thread object twice.
     */
    private Thread mNextThread = null;
    /**
     * Created on the constructing thread; Prepare and every error notification are posted here so
     * they run on that thread's looper.
     */
    final Handler mHandler = new Handler();
    private final ReentrantLock mNextThreadLock = new ReentrantLock();
    private final Object mThreadLock = new Object();
    /**
     * Set while SetDataSource swaps in a new player so that surface resize events from the old
     * content do not trigger start() before the new source is set.
     */
    boolean isIgnoreSurfaceChangedEvent = false;

    MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener =
        new MediaPlayer.OnVideoSizeChangedListener()
        {
		    // Records the new video size and pins the surface buffer to it. surfaceChanged then
		    // fires with the matching size and can start playback.
		    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
            {
		    	Log.d(TAG, "mSizeChangedListener.onVideoSizeChanged() is called.");
		    	synchronized (mCurrentInfoLock) {
		    		Log.v(TAG, "videoSize: " + width + "x" + height);
		    		try {
		    			mVideoWidth = width;
		    			mVideoHeight = height;
		    			// A 0x0 report (for example audio-only content) is stored but leaves the
		    			// holder size alone.
		    			if (mVideoWidth != 0 && mVideoHeight != 0) {
		    				getHolder().setFixedSize(mVideoWidth, mVideoHeight);
		    			}
		    		}
		    		catch (IllegalStateException e) {
		    			Log.d(TAG, "onVideoSizeChanged catched IllegalStateException");
		    		}
		    	}
            }
        };

    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener()
    {
    	// Publishes the player's pause and seek abilities, marks the view prepared, notifies the
    	// client listener and then starts playback if the caller already asked for it.
    	public synchronized void onPrepared(MediaPlayer mp)
        {
    		Log.d(TAG, "mPreparedListener.onPrepared() is called.");
    		synchronized (mCurrentInfoLock)
        	{
        		if (mMediaPlayer != null) {
        			mCanTimeSeek = mMediaPlayer.canTimeSeek();
        			mCanByteSeek = mMediaPlayer.canByteSeek();
        			mCanPause = mMediaPlayer.canPause();
        		} else {
        			mCanTimeSeek = false;
        			mCanByteSeek = false;
        			mCanPause = false;
        		}
        		Log.v(TAG, "PAUSE: " + mCanPause + ", TIME: " + mCanTimeSeek + ", BYTE: " + mCanByteSeek);
    			// シークボタン有効／無効を一括制御
    			mCanSeekBack = mCanTimeSeek;
    			// Seek buttons are enabled or disabled together: both directions follow time-seek
    			// support.
    			mCanSeekForward = mCanTimeSeek;
    			Log.v(TAG, "BACK: " + mCanSeekBack + ", FORWARD: " + mCanSeekForward);
    			
        		mCurrentState = STATE_PREPARED;
        	}
            // Called outside the lock so the client callback can call back into this view; a slow
            // or blocking listener still delays the auto-start below.
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mMediaPlayer);
            }
        	synchronized (mCurrentInfoLock)
        	{
        		// Rechecked because the client listener ran without the lock and may have stopped
        		// or reloaded playback.
        		if (mCurrentState == STATE_PREPARED) {
        			if (mMediaController != null) {
        				mMediaController.setEnabled(true);
        			}

        			try {
        				mVideoWidth = mp.getVideoWidth();
        				mVideoHeight = mp.getVideoHeight();

        				if (mVideoWidth != 0 && mVideoHeight != 0) {
        					Log.d(TAG, "width=" + mVideoWidth + ", height=" + mVideoHeight);
        					getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        					// Starts immediately only when the surface already has the video size.
        					// Otherwise setFixedSize above leads to surfaceChanged, which performs
        					// the start once the sizes match; for example, 1280x720 video on a
        					// 1280x720 surface starts here.
        					if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight && mTargetState == STATE_PLAYING)
        					{
        						start();
        						if (mMediaController != null) {
        							mMediaController.show();
        						}
        					}
        				} else if (mTargetState == STATE_PLAYING) {
        					// Without video dimensions no resize event is expected, so a pending
        					// play request is honoured at once.
        					start();
        				}
        			}
        			catch (UnprotectedAccesspointException e) {
        				// Reported through the same path as player errors, with the what/extra
        				// pair EX_MEDIA_ERROR_PREPARE / UNPROTECTED_ACCESSPOINT_ERROR.
        				invokeOnError(EX_MEDIA_ERROR_PREPARE, UNPROTECTED_ACCESSPOINT_ERROR);
        			}
        			catch (IllegalStateException e) {
        				Log.d(TAG, "onPrepared catched IllegalStateException");
        			}
        		}
        	}
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        // Marks both states completed, so a later start() restarts the player, and hides the
        // controller before forwarding to the client listener.
        public void onCompletion(MediaPlayer mp)
        {
        	Log.d(TAG, "mCompletionListener.onCompletion() is called.");
        	synchronized (mCurrentInfoLock)
        	{
        		mCurrentState = STATE_PLAYBACK_COMPLETED;
        		mTargetState = STATE_PLAYBACK_COMPLETED;
        	}
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener()
    {
        // Central error sink used by the player and by invokeOnError. It sets both states to
        // STATE_ERROR, so isInPlaybackState turns false and every control method becomes a no-op
        // until a new load.
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err)
        {
        	Log.d(TAG, "mErrorListener.onError() is called." + " what=" + framework_err + ", extra=" + impl_err);
        	mCurrentState = STATE_ERROR;
        	mTargetState = STATE_ERROR;

            if (mMediaController != null) {
                mMediaController.hide();
            }
            
            // The client listener gets the first chance. Only when none is set, or it returns
            // false, does the view show its own dialog.
            if (null == mOnErrorListener || !mOnErrorListener.onError(mp, framework_err, impl_err))
            {
            	// A dialog needs a window token; when the view is detached the error is silently
            	// absorbed.
            	if (null != getWindowToken())
				{
					String message = null;
					if (framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
						// 特定のエラーコードに
						message = "Sorry, this video is not valid for screaming to this device.";
					}
		            else {
		            	message = "Sorry, this video cannot be played.";
		            }
		            
		            // Not cancelable, so the only way out is OK, which reports the failure to the
		            // client as a completion.
		            new AlertDialog.Builder(mContext)
	            		.setTitle("Cannot play video")
	            		.setMessage(message)
	            		.setPositiveButton("OK", new DialogInterface.OnClickListener()
	            		{
	            			@Override
	            			public void onClick(DialogInterface dialog, int which)
	                 		{
	            				if (mOnCompletionListener != null) {
	            					mOnCompletionListener.onCompletion(mp);
	            				}
	                 		}
	            		})
	                 	.setCancelable(false)
	                 	.show();
				}
            }
            // Always reports the error as handled, so the player does not go on to raise a
            // completion by itself.
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
    {
        public void onBufferingUpdate(MediaPlayer mp, int percent)
        {
        	Log.v(TAG, "mBufferingUpdateListener.onBufferingUpdate() is called." + " buf=" + percent + "%");
            // Read back by getBufferPercentage, which returns it only while a player exists.
            mCurrentBufferPercentage = percent;
        }
    };

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback()
    {
        // Stores the new surface size and starts playback when a start is pending and the surface
        // now matches the video size.
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
        {
        	Log.v(TAG, "mSHCallback.surfaceChanged() is called.");
        	// True between the start of SetDataSource.run and the successful setDataSource call;
        	// resize events in that window are dropped without recording the size.
        	if (isIgnoreSurfaceChangedEvent) {
        		// コンテンツ設定が反映されるまで、surefaceChangedイベントを無視する
        		Log.v(TAG, "content is not set yet. ignore mSHCallback.surfaceChanged().");
        	}
        	else {
        		boolean isValidState = false;
        		boolean hasValidSize = false;
        		boolean isStartable = false;
                synchronized (mCurrentInfoLock)
                {
                    mSurfaceWidth = w;
                    mSurfaceHeight = h;
                    isValidState = (mTargetState == STATE_PLAYING);
                    // A 0x0 video only matches a 0x0 surface, so audio-only content is started by
                    // onPrepared instead.
                    hasValidSize = (mVideoWidth == w && mVideoHeight == h);
                    isStartable = (mMediaPlayer != null && isValidState && hasValidSize);
                    if (isStartable) {
                    	try {
                            start();
						} catch (UnprotectedAccesspointException e) {
							invokeOnError(EX_MEDIA_ERROR_PREPARE, UNPROTECTED_ACCESSPOINT_ERROR);
							// Returns before showing the controller because the error path has
							// already hidden it.
							return;
						}
                    }
                }
                if (isStartable && mMediaController != null) {
                    mMediaController.show();
                }
        	}
        }

        public void surfaceCreated(SurfaceHolder holder)
        {
        	Log.v(TAG, "mSHCallback.surfaceCreated() is called.");
        	// Holding the holder is what lets openVideo and Prepare proceed; with background play
        	// off, openVideo returns early while this is null.
        	mSurfaceHolder = holder;
        	// With background play the existing player only gets the new display; no reload
        	// happens.
        	if (mBackgroundPlay && mMediaPlayer != null) {
        		try {
					mMediaPlayer.setDisplay(holder);
				} catch (IllegalArgumentException e) {
					Log.d(TAG, "", e);
				} catch (IllegalStateException e) {
					Log.d(TAG, "", e);
				}
        	}
        	else {
        		// Either starts a load that was requested before the surface existed or reloads
        		// the current content.
        		openVideo();
        	}
        }

        public void surfaceDestroyed(SurfaceHolder holder)
        {
        	Log.v(TAG, "mSHCallback.surfaceDestroyed() is called.");
            // Cleared first so a load started from now on waits for the next surfaceCreated.
            mSurfaceHolder = null;
            if (mMediaController != null) {
            	mMediaController.hide();
            }
            // Background play keeps the player running without a display; otherwise any loader is
            // stopped and the player is released, also clearing the target state.
            if (mBackgroundPlay && mMediaPlayer != null) {
            	try {
					mMediaPlayer.setDisplay(null);
				} catch (IllegalArgumentException e) {
					Log.d(TAG, "", e);
				} catch (IllegalStateException e) {
					Log.d(TAG, "", e);
				}
            }
            else {
            	// Joins the loader thread before taking mCurrentInfoLock; that thread holds the
            	// same lock while it builds the player.
            	cancel();
            	synchronized (mCurrentInfoLock)
                {
            		release(true);
                }
            }
        }
    };

    /* ------------------------------ Public Member Methods ------------------------------ */
    /**
     * コンストラクタ
     * 
     * @param context アプリケーションコンテキスト
     * @param attrs 属性
     * @param defStyle スタイル
     */
    public DmpVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		// Layout constructor: requires an AttributeSet carrying the CONFIG_FILE attribute and
		// optionally NI_INDEX.
		super(context, attrs, defStyle);
		
		if(context == null || attrs == null){
			throw new IllegalArgumentException("context == null or attrs == null");
		}
		
		// Read before initVideoView so prepareLivePlay below resolves the interface name from this
		// index.
		mNIIndex = attrs.getAttributeIntValue(null, NI_INDEX, -1);
		
		initVideoView(context, attrs.getAttributeValue(null, CONFIG_FILE));

		try {
			// Loads the live-play tables and network interface name from the config file; any
			// failure to read it surfaces as an IllegalArgumentException.
			prepareLivePlay(mConfigPath, mNIIndex);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException();
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException();
		} catch (IOException e) {
			throw new IllegalArgumentException();
		}
	}

	/**
     * コンストラクタ
     * 
     * @param context アプリケーションコンテキスト
     * @param configPath DLNAライブラリ側のConfigファイル
     */
    public DmpVideoView(Context context, String configPath)
	{
		// Programmatic constructor; mNIIndex keeps its default of -1, so the interface is chosen
		// through WifiNicSelector.
		super(context);
		
		if(context == null){
			throw new IllegalArgumentException("context == null");
		}
		
		initVideoView(context, configPath);

		try {
			prepareLivePlay(mConfigPath, mNIIndex);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException();
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException();
		} catch (IOException e) {
			throw new IllegalArgumentException();
		}
	}
	

    /**
     * Delegates with defStyle 0.
     */
    public DmpVideoView(Context context, AttributeSet attrs)
    {
		this(context, attrs, 0);
    }

    /**
     * prepareLivePlay has already run once inside this(context, config) with index -1; it runs
     * again here so the interface name, lists and LoopHeadRequest reflect ni_index, replacing
     * those from the first call.
     */
    public DmpVideoView(Context context, String config, int ni_index)
	{
		this(context, config);
		// Also makes SetDataSource build the player with this interface index.
		mNIIndex = ni_index;
		
		try {
			prepareLivePlay(mConfigPath, mNIIndex);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException();
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException();
		} catch (IOException e) {
			throw new IllegalArgumentException();
		}
	}

    /**
     * These flags are false until onPrepared fills them and after every release.
     */
    public boolean canByteSeek()
    {
        return mCanByteSeek;
    }
    
    public boolean canPause()
    {
        return mCanPause;
    }

    public boolean canSeekBackward()
    {
        return mCanSeekBack;
    }

    public boolean canSeekForward()
    {
        return mCanSeekForward;
    }

    public boolean canTimeSeek()
    {
        return mCanTimeSeek;
    }
    
    /**
     * 対応倍速のリストを取得します。
     * 
     * @return 対応倍速リスト
     */
    public List<Integer> getAvailablePlaySpeed()
    {
    	// Returns null when no player exists; start(int) uses this list to validate a requested
    	// speed.
    	Log.v(TAG, "call getAvailablePlaySpeed()");
    	
    	List<Integer> list = null;
    	if (mMediaPlayer != null) {
    		Log.v(TAG, "return getAvailablePlaySpeed() ok");
    		list = mMediaPlayer.getAvailablePlaySpeed();
    	}
    	else {
    		Log.v(TAG, "return getAvailablePlaySpeed() null");
    	}
    	return list;
    }

    /**
     * バッファリングの進捗率(%)を取得します。
     * 
     * @return バッファリングの進捗率(%)
     */
    public int getBufferPercentage()
    {
    	// 0 without a player, even if a stale percentage remains from before.
    	synchronized (mCurrentInfoLock) {
    		if (mMediaPlayer != null) {
    			return mCurrentBufferPercentage;
    		}
    		return 0;
    	}
    }
    
    /**
     * コンテンツのサイズを取得します。
     * 
     * @return コンテンツサイズ
     */
    public long getContentSize()
    {
    	// Asks the player once per load and caches a positive size; a value of 0 or less is
    	// queried again on the next call. Outside playback the cache is reset to -1, and that
    	// value is returned.
    	synchronized (mCurrentInfoLock) {
    		if (isInPlaybackState()) {
    			if (mContentSize > 0) {
    				return mContentSize;
    			}
    			synchronized (mCurrentInfoLock) {
    				mContentSize = mMediaPlayer.getContentSize();
    			}
    			Log.d(TAG, "mContentSize: " + mContentSize);
    			return mContentSize;
    		}
    		else {
    			mContentSize = -1;
    			return mContentSize;
    		}
    	}
    }

    /**
     * ByteSeekのバイト位置を取得する。
     * 
     * @return バイト位置
     */
    public long getCurrentBytePosition()
    {
    	// 0 outside playback; otherwise the player's current byte offset.
    	synchronized (mCurrentInfoLock) {
    		if (isInPlaybackState()) {
    			return mMediaPlayer.getCurrentBytePosition(); 
    		}
    		return 0;
    	}
    }

    /**
     * 現在の位置(ms)を取得します。
     * 
     * @return 現在位置(ms)
     */
    public int getCurrentPosition()
    {
    	// Position in milliseconds; 0 outside playback.
    	synchronized (mCurrentInfoLock) {
    		if (isInPlaybackState()) {
    			return mMediaPlayer.getCurrentPosition();
    		}
    		return 0;
    	}
    }

    /**
     * 再生時間(ms)を取得します。
     * 
     * @return 再生時間(ms)
     */
    public int getDuration()
    {
    	// Same caching rule as getContentSize: a positive duration is kept until release or until
    	// a call made outside playback resets it to -1.
    	synchronized (mCurrentInfoLock) {
    		if (isInPlaybackState()) {
    			if (mDuration > 0) {
    				return mDuration;
    			}
    			mDuration = mMediaPlayer.getDuration();
    			Log.d(TAG, "mDuration: " + mDuration);
    			return mDuration;
    		}
    		else {
    			mDuration = -1;
    			return mDuration;
    		}
    	}
    }

    /**
     * コンテントアイテムの再生可能判定を行います。
     * 
     * @return 再生可能判定
     */
    public PlayCapability getPlayCapability(ContentItem contentItem)
    {
    	// IMPOSSIBLE is returned for a null item or when no player can be built.
    	PlayCapability ret = PlayCapability.IMPOSSIBLE;
    	if (contentItem == null) {
    		return ret;
    	}
    	synchronized (mCurrentInfoLock) {
    		// With no active player, a temporary DlnaMediaPlayer is created from the config just
    		// to answer the query and is released again, leaving mMediaPlayer null as before.
    		if (mMediaPlayer == null) {
    			try {
					mMediaPlayer = new DlnaMediaPlayer(mContext, mConfigPath);
				} catch (Exception e) {
					Log.d(TAG, "create DlnaMediaPlayer failed.", e);
					return ret;
				}
    			ret = mMediaPlayer.getPlayCapability(contentItem);
    			mMediaPlayer.release();
    			mMediaPlayer = null;
    		}
    		else {
    			ret = mMediaPlayer.getPlayCapability(contentItem);
    		}
        }
    	Log.d(TAG, "getPlayCapability(item): " + ret);
    	return ret;
    }

    /**
     * 再生可能判定結果を取得します。
     * 
     * @return 再生可能判定結果
     */
    public PlayCapability getPlayCapablility()
    {
    	Log.d(TAG, "getPlayCapability: " + mPlayCapability);
        return mPlayCapability;
    }

    /**
     * プロトコル情報を取得する。
     * 
     * @return プロトコル情報
     */
    public String getProtocolInfo()
    {
    	// Uses a temporary player in the same way as getPlayCapability(ContentItem) when none is
    	// active; null if one cannot be created.
    	synchronized (mCurrentInfoLock) {
    		String ret = null;
    		if (mMediaPlayer == null) {
    			try {
					mMediaPlayer = new DlnaMediaPlayer(mContext, mConfigPath);
				} catch (Exception e) {
					Log.d(TAG, "create DlnaMediaPlayer failed.", e);
					return ret;
				}
				ret = mMediaPlayer.getProtocolInfo();
				mMediaPlayer.release();
				mMediaPlayer = null;
    		}
    		else {
    			ret = mMediaPlayer.getProtocolInfo();
    		}
    		return ret;
    	}
    }

    /**
     * この動画が再生中かどうかを判定します。
     * 
     * @return この動画が再生中かどうか
     */
    public boolean isPlaying()
    {
    	// Asks the player only in a playback state, so a player that is still preparing reports
    	// false.
    	boolean isPlaying;
    	synchronized (mCurrentInfoLock) {
    		isPlaying = (isInPlaybackState() && mMediaPlayer.isPlaying());
    	}
    	Log.v(TAG, "mCurrentState: " + mCurrentState + ", isPlaying: " + isPlaying);
    	return isPlaying;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back, volume, menu and call keys are never consumed here and always reach
    	// super.onKeyDown.
    	boolean condition = (keyCode != KeyEvent.KEYCODE_BACK &&
    						 keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
    						 keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
    						 keyCode != KeyEvent.KEYCODE_MENU &&
    						 keyCode != KeyEvent.KEYCODE_CALL &&
    						 keyCode != KeyEvent.KEYCODE_ENDCALL);
    	
    	synchronized (mCurrentInfoLock) {
    		if (isInPlaybackState() && condition && mMediaController != null) {
    			// Headset-hook and play/pause toggle playback and are the only keys this method
    			// reports as handled.
    			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
    					keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
    				if (mMediaPlayer.isPlaying()) {
    					pause();
    					mMediaController.show();
    				} else {
							try {
								start();
							} catch (UnprotectedAccesspointException e) {
								invokeOnError(EX_MEDIA_ERROR_PREPARE, UNPROTECTED_ACCESSPOINT_ERROR);
								return true;
							}
							mMediaController.hide();
    				}
					return true;
    			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
    					&& mMediaPlayer.isPlaying()) {
    				pause();
    				mMediaController.show();
    			} else {
    				toggleMediaControlsVisiblity();
    			}
    		}
    	}
    	// Also reached after the stop and toggle branches, so those keys still reach the default
    	// handling.
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
   		// Toggles the controller but returns false, so the touch is not consumed.
   		synchronized (mCurrentInfoLock) {
        	if (isInPlaybackState() && mMediaController != null) {
        		toggleMediaControlsVisiblity();
            }
        	return false;
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
    	synchronized (mCurrentInfoLock) {
        	if (isInPlaybackState() && mMediaController != null) {
        		toggleMediaControlsVisiblity();
            }
        	return false;
    	}
    }

    /**
     * 再生を一時停止します。
     * 
     */
    public void pause()
    {
    	// Pauses only a player that is actually playing, but always records STATE_PAUSED as the
    	// target so a pending auto-start is cancelled.
    	Log.d(TAG, "pause() is called.");
    	synchronized (mCurrentInfoLock) {
			if (isInPlaybackState()) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					mCurrentState = STATE_PAUSED;
				}
			}
			mTargetState = STATE_PAUSED;

			// For live content, pausing starts the HEAD request loop configured in setContent;
			// start and stopPlayback stop it.
			if (mIsLivePlay && mLoopHeadRequest != null) {
				mLoopHeadRequest.startRequest();
			}
		}
    	Log.d(TAG, "pause() end.");
    }

    /**
     * Applies the standard MeasureSpec rules to a desired size; for example, a desired size of 500
     * under AT_MOST 300 gives 300, and under EXACTLY 300 also gives 300.
     */
    public int resolveAdjustedSize(int desiredSize, int measureSpec)
    {
        int result = desiredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize =  MeasureSpec.getSize(measureSpec);
        switch (specMode)
        {
		case MeasureSpec.UNSPECIFIED:
		    result = desiredSize;
		    break;

		case MeasureSpec.AT_MOST:
		    result = Math.min(desiredSize, specSize);
		    break;

		case MeasureSpec.EXACTLY:
		    result = specSize;
		    break;
        }
        return result;
    }

    public void seekTo(int msec)
    {
    	Log.d(TAG, "seekTo(" + msec + ") is called.");
    	// Ignored outside a playback state; no seek is queued for later.
    	synchronized (mCurrentInfoLock) {
    		if (isInPlaybackState()) {
    			mMediaPlayer.seekTo(msec);
    		}
    	}
    	Log.d(TAG, "seekTo() end.");
    }

    /**
     * 指定したバイト位置へシークします。
     * 
     * @param position シークするバイト位置
     */
    public void seekToByte(long position)
    {
    	Log.d(TAG, "seekToByte(" + position + ") is called.");
    	synchronized (mCurrentInfoLock) {
    		// Byte-position seek; like seekTo, it is dropped when the view is not in a playback
    		// state.
    		if (isInPlaybackState()) {
    			mMediaPlayer.seekToByte(position);
    		}
    	}
    	Log.d(TAG, "seekToByte() end.");
    }

    /**
     * オーディオコンテントアイテムを設定します。
     * 
     * @param contentItem オーディオコンテントアイテム
     */
    public void setContent(ContentAudioItem contentItem)
    {
    	Log.d(TAG, "setContent(audioItem) is called.");
    	// Audio items skip all live-play handling and go straight to loading.
    	if (contentItem == null) {
    		throw new IllegalArgumentException("audioItem == null");
    	}
        // Clearing mUri makes SetDataSource use the item path.
        mItem = contentItem;
        mUri = null;
        openVideo();
        Log.d(TAG, "setContent() end.");
    }

    /**
     * ビデオコンテントアイテムを設定します。
     * 
     * @param contentItem ビデオコンテントアイテム
     */
    public void setContent(ContentVideoItem contentItem)
    {
    	Log.d(TAG, "setContent(videoItem) is called.");
    	if (contentItem == null) {
    		throw new IllegalArgumentException("videoItem == null");
    	}
    	
		// The resource is chosen with the sink protocol lists loaded from the config file; null
		// when no resource matches, and then the content counts as not live.
		Res targetRes = getTargetRes(contentItem);
		// Stored in a field so pause, start and stopPlayback know whether to drive the HEAD loop.
		mIsLivePlay = isLivePlay(targetRes);
		if (!mIsLivePlay && mLoopHeadRequest != null && mLoopHeadRequest.isActive() == true) {
			mLoopHeadRequest.stopRequest();
		}
		// Must run before mPreviousVideoItem is replaced below, because it compares against the
		// previously set item.
		boolean isSameContent = isSameContent(contentItem);
		
		if (mIsLivePlay && mLoopHeadRequest != null) {
			if (isSameContent == false && mLoopHeadRequest.isActive() == true) {
				// ライブコンテントが異なる
				mLoopHeadRequest.stopRequest();
			}

			String uri = null;
			int transferMode = -1;
			// Placeholder; always overwritten below from retryCount.
			int waitTime = Integer.MIN_VALUE;
			String niName = null;
			int retryCount = 0;
			
			if (targetRes != null) {
				Uri resUri = targetRes.getUri();
				if (resUri != null) {
					uri = resUri.toString();
				}
				ProtocolInfo protocolInfo = targetRes.getProtocolInfo();
				if (protocolInfo != null) {
					transferMode = getTransferMode(protocolInfo);
				}
			}
			
			niName = getNIName();
			// -1 when the item lacks the IppltvContentUnuseTimeout value or it is not an integer,
			// which makes the check below throw.
			retryCount = getContentUnuseTimeout(contentItem);
			
			// Converts the count into milliseconds at one check per HEAD_DATA_SEND_PERIOD. For
			// example, 10 gives 5000 ms. The clamp keeps the product inside int: 4294967 × 500 =
			// 2147483500 fits, and the next count would exceed Integer.MAX_VALUE.
			if (HEAD_RETRY_MAX < retryCount) {
				waitTime = Integer.MAX_VALUE;
			} else {
				waitTime = retryCount * HEAD_DATA_SEND_PERIOD;
			}

			// Any missing parameter aborts setContent before mItem changes or openVideo runs, so
			// the previous content stays loaded.
			if (uri == null ||
					-1 == transferMode ||
					niName == null ||
					retryCount <= 0) {
				throw new IllegalArgumentException("Illegal parameter. Cannot send HTTP HEAD.");
			}

			mLoopHeadRequest.setUri(uri);
			mLoopHeadRequest.setTransferMode(transferMode);
			mLoopHeadRequest.setNIName(niName);
			mLoopHeadRequest.setWaitTime(waitTime);
			Log.d(TAG, "send HTTP HEAD URI = " + uri);
			Log.d(TAG, "send HTTP HEAD TransferMode = " + transferMode);
			Log.d(TAG, "send HTTP HEAD NIName = " + niName);
			Log.d(TAG, "send HTTP HEAD interval = " + waitTime);
			
		} 

		// Remembered only for video items, as the baseline for the next isSameContent check.
		mPreviousVideoItem = contentItem;

        mItem = contentItem;
        mUri = null;
        openVideo();
        
        Log.d(TAG, "setContent() end.");
    }

    /**
     * 再生制御用のMediaControllerを登録します。
     * 
     * @param controller MediaController
     */
    public void setMediaController(DmpMediaController controller)
    {
        // The old controller is hidden before being replaced; attachMediaController binds the new
        // one only once a player exists.
        if (mMediaController != null)
        	mMediaController.hide();

        mMediaController = controller;
        attachMediaController();
    }

    /**
     * 再生完了イベントのリスナーを登録します。
     * アプリケーションで完了イベントが来たことが判別できるように動作させる。
     * 
     * @param l リスナー
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l)
    {
        mOnCompletionListener = l;
    }

    /**
     * エラーイベントのリスナーを登録します。
     * アプリケーションでエラーイベントが来たことが判別できるようにする。
     * リスナーがtrueを返さない場合はダイアログを表示する。
     * 
     * @param l リスナー
     */
    public void setOnErrorListener(MediaPlayer.OnErrorListener l)
    {
        mOnErrorListener = l;
    }

    /**
     * 準備完了イベントのリスナーを登録します。
     * アプリケーションで準備完了イベントが来たことが判別できるようにする。
     * 
     * @param l リスナー
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l)
    {
        mOnPreparedListener = l;
    }

    /**
     * 再生対象のコンテントをローカルパスで設定します。
     * 
     * @param path コンテントのローカルパス
     */
    public void setVideoPath(String path)
    {
        // The path string is parsed as a Uri as is; no file scheme is added.
        setVideoURI(Uri.parse(path));
    }

    /**
     * 再生対象のコンテントのUriを設定します。
     * 
     * @param uri 再生対象のコンテントのUri
     */
    public void setVideoURI(Uri uri)
    {
    	Log.d(TAG, "setVideoURI() is called.");
    	Log.d(TAG, "target: " + uri);
        // Clearing mItem makes SetDataSource take the URI branch.
        mUri = uri;
        mItem = null;
        openVideo();
        Log.d(TAG, "setVideoURI() end.");
    }

    /**
     * 再生を開始します。
     * 
     */
    public void start()
    {
    	Log.d(TAG, "start() is called.");
    	// Outside a playback state this only records the request; onPrepared or surfaceChanged
    	// perform the actual start.
    	synchronized (mCurrentInfoLock) {
        	if (isInPlaybackState()) {
        		// Avoids calling the player's start twice when already playing, while still
        		// marking the state.
        		if (mCurrentState != STATE_PLAYING) {
        			mMediaPlayer.start();
        		}
        		mCurrentState = STATE_PLAYING;
            } 
        	// Playback of live content no longer needs the HEAD loop that pause started.
        	mTargetState = STATE_PLAYING;
        	// 動画再生開始されたので、HEAD要求は不要
        	if (mIsLivePlay 
        			&& mLoopHeadRequest != null 
        			&& mLoopHeadRequest.isActive() == true) {
        		mLoopHeadRequest.stopRequest();
        	}
    	}
    	Log.d(TAG, "start() end.");
    }
    
    /**
     * 指定した倍速で再生を開始します。
     * 
     * @param speed 倍速
     */
    public void start(int speed)
    {
    	Log.d(TAG, "start(" + speed + ") is called.");
    	synchronized (mCurrentInfoLock) {
			if (isInPlaybackState()) {
				// An unsupported speed is ignored silently, yet the target state still becomes
				// STATE_PLAYING.
				List<Integer> list = getAvailablePlaySpeed();
				if (list != null && list.contains(new Integer(speed))) {
					// From pause the player is resumed at normal speed first, then switched to the
					// requested speed.
					if (mCurrentState == STATE_PAUSED) {
						mMediaPlayer.start();
					}
					mMediaPlayer.start(speed);
					mCurrentState = STATE_PLAYING;
				}
			}
			// Set even when the view is not in a playback state or the speed is rejected, so
			// onPrepared will later start at normal speed.
			mTargetState = STATE_PLAYING;
			// 動画再生開始されたので、HEAD要求は不要
			if (mIsLivePlay
					&& mLoopHeadRequest != null
					&& mLoopHeadRequest.isActive() == true) {
				mLoopHeadRequest.stopRequest();
			}
		}
    	Log.d(TAG, "start(" + speed + ") end.");
    }

    /**
     * 再生を終了します。
     * 
     */
    public void stopPlayback()
    {
    	Log.d(TAG, "stopPlayback() is called.");
    	// Stops any loader before releasing, so it cannot install a new player afterwards.
    	cancel();
    	synchronized (mCurrentInfoLock) {
        	if (mMediaPlayer != null) {
        	    mMediaPlayer.stop();
                mMediaPlayer.release();
        	    mMediaPlayer = null;
        	    mCurrentState = STATE_IDLE;
        	    mTargetState = STATE_IDLE;
        	}
        	// 再生終了されたので、HEAD要求は不要
        	if (mIsLivePlay 
        			&& mLoopHeadRequest != null 
        			&& mLoopHeadRequest.isActive() == true) {
        		mLoopHeadRequest.stopRequest();
        	}
			// Priority stream choices from setStreamId are forgotten once playback stops.
			mPriorityStreamId = -1;
			mPriorityDualType = -1;
    	}
    	Log.d(TAG, "stopPlayback() end.");
    }

    /* ------------------------------ Private Member Methods ------------------------------ */
    /* (非 Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Keeps the video aspect ratio inside the offered size. For example, 640x360 video offered
        // 1080x1080: 640*1080 > 1080*360, so the height becomes 1080*360/640 = 607 and the result
        // is 1080x607.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth * height  > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * height  < width * mVideoHeight) {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        // With an unknown video size the default sizes are used unchanged.
        setMeasuredDimension(width, height);
    }

    final void attachMediaController()
    {
    	Log.d(TAG, "attachMediaController() start");
    	synchronized (mCurrentInfoLock) {
    		// Does nothing until both a player and a controller exist; Prepare calls this again
    		// after a load so a controller set earlier gets bound.
    		if (mMediaPlayer != null && mMediaController != null) {
    			mMediaController.setMediaPlayer(this);
    			// Anchoring to the parent lets the controller overlay the whole container rather
    			// than only this view.
    			View anchorView = this.getParent() instanceof View ? (View)this.getParent() : this;
    			mMediaController.setAnchorView(anchorView);
    			// The controller stays disabled until preparation completes; onPrepared enables
    			// it.
    			mMediaController.setEnabled(isInPlaybackState());
    		}
    	}
    	Log.d(TAG, "attachMediaController() end");
    }

    final void cancel()
    {
    	Log.v(TAG, "cancel");
    	// Serialises cancellation so two callers cannot join or clear mThread at the same time.
    	synchronized(mThreadLock){
    		if (mThread != null) {
    			mThread.interrupt();
    			// Sets the loader's own flag as well, because run checks that flag rather than the
    			// thread's interrupt status.
    			mDataSetter.interrupt();
    			try {
    				Log.v(TAG, "canceling...");
    				// Blocks until the loader finishes, which can take as long as its player
    				// creation and setDataSource calls.
    				mThread.join();
    				// Clears the flag only after the join so the finished loader still saw the
    				// cancellation.
    				mDataSetter.init();
    				Log.v(TAG, "canceled.");
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    		}
    		mThread = null;
    	}
    }

    private void initVideoView(Context context, String configPath)
	{
		// A null path is rejected here, before prepareLivePlay would try to open it.
		if(configPath == null){
			throw new IllegalArgumentException("configPath == null");
		}
		
		mVideoWidth = 0;
        mVideoHeight = 0;
        mContext = context;
        mConfigPath = configPath;
        getHolder().addCallback(mSHCallback);
        // Push-buffer surface type so the media player can render straight into the holder.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = STATE_IDLE;
        mTargetState  = STATE_IDLE;
	}

    /**
     * Sends a synthetic error through mErrorListener with the current player, on the caller's
     * thread.
     */
    final void invokeOnError(int what, int extra) {
    	mErrorListener.onError(mMediaPlayer, what, extra);
    }

    /**
     * True only after preparation has finished: for PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED with a player present.
     */
    private boolean isInPlaybackState() {
    	return (mMediaPlayer != null &&
    			mCurrentState != STATE_ERROR &&
    			mCurrentState != STATE_IDLE &&
    			mCurrentState != STATE_INIT && 
    			mCurrentState != STATE_PREPARING);
    }

    final void openVideo()
    {
    	Log.d(TAG, "openVideo() is called.");
    	// Loading needs something to play and, unless background play is on, a surface. The
    	// surfaceCreated callback calls this again when the holder arrives.
    	if ((mUri == null && mItem == null) || (mSurfaceHolder == null && !mBackgroundPlay)) {
    		// Not ready for playback just yet, will try again later
			return;
    	}

		// Clears any cancellation left from an earlier cancel so the new loader is not aborted on
		// entry.
		mDataSetter.init();

        // The new Thread is published under the lock so the hand-over below takes exactly the
        // thread created here.
        mNextThreadLock.lock();
        mNextThread = new Thread(mDataSetter);
        mNextThreadLock.unlock();
        // Waits for the previous loader to finish before the new one starts.
        cancel();
        // If the lock is held elsewhere, no thread is started by this call.
        boolean mIsLocked = mNextThreadLock.tryLock();
        if(mIsLocked){
        	mThread = mNextThread;
        	mNextThread = null;
        	mThread.start();
            mNextThreadLock.unlock();
        }
        
        // 続けて設定されることもあるので、ここではlockを取得しないこと.
        Log.d(TAG, "openVideo() end.");
    }

    final void release(boolean cleartargetstate)
    {
    	if (mMediaPlayer != null) {
			// Reset before release so the native player leaves its current state first; cached
			// media values are cleared afterwards.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			// SetDataSource passes false so a start requested before or during the reload still
			// happens once the new player is prepared.
			if (cleartargetstate) {
				mTargetState = STATE_IDLE;
			}
			// Only reached when a player existed; otherwise the cached values are left as they
			// are.
			resetVarialbes();
		}
    }

    final void resetVarialbes()
    {
		// -1 marks duration and size as unknown so the getters query the next player again.
		mDuration = -1;
		mContentSize = -1;
		mCurrentBufferPercentage = 0;
		mCanTimeSeek = false;
		mCanByteSeek = false;
		mCanPause = false;
		mCanSeekBack = false;
		mCanSeekForward = false;
    }

    final void setMediaPlayerListeners()
    {
    	// Must run on every newly created player, since each load builds a new DlnaMediaPlayer.
    	mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
    }

    private void toggleMediaControlsVisiblity()
    {
    	// Callers check mMediaController for null before calling this.
    	if (mMediaController.isShowing()) {
    		mMediaController.hide();
        } else {
            mMediaController.show();
        }
    }

    /**
     * オーディオストリーム情報の一覧を取得します。
     * 
     * @return オーディオストリーム情報のListインスタンス
     */
    public List<AudioStreamInfo> getTotalAudioStreamInfo() {
    	Log.v(TAG, "call getTotalAudioStreamInfo()");
    	// null while no player exists.
    	List<AudioStreamInfo> ret = (mMediaPlayer == null) ? null : mMediaPlayer.getTotalAudioStreamInfo();
    	return ret;
    }
    
    /**
     * 現在のオーディオストリーム情報を取得します。
     * 
     * @return オーディオストリーム情報
     */
    public AudioStreamInfo getCurrentAudioStreamInfo() {
    	Log.v(TAG, "call getCurrentAudioStreamInfo()");
    	AudioStreamInfo ret = (mMediaPlayer == null) ? null : mMediaPlayer.getCurrentAudioStreamInfo();
    	return ret;
    }
    
    /**
     * オーディオストリームID、デュアル音声タイプを設定します。
     * 
     * @param streamId オーディオストリームID
     * @param dualType デュアル音声タイプ
     */
    public void setStreamId(int streamId, int dualType) {
    	Log.v(TAG, "call setStreamId()");
    	// Stored and also applied to the current player when there is one; stopPlayback resets the
    	// stored values to -1.
    	mPriorityStreamId = streamId;
    	mPriorityDualType = dualType;
    	if (mMediaPlayer != null) {
    		mMediaPlayer.setStreamId(streamId, dualType);
    	}
    }
    
    /**
     * オーディオストリーム情報を設定します。
     * 
     * @param audioStreamInfo オーディオストリーム情報
     */
    public void setAudioStreamInfo(AudioStreamInfo audioStreamInfo) {
    	Log.v(TAG, "call setAudioStreamInfo()");
        // Kept so SetDataSource can apply it to each new player after its data source is set.
        if (audioStreamInfo == null) {
        	throw new IllegalArgumentException();
        }
        mAudioStreamInfo = audioStreamInfo;
        if (mMediaPlayer != null) {
        	mMediaPlayer.setAudioStreamInfo(audioStreamInfo);
        }
    }
    
    /**
     * コンテント再生中にHOMEボタン押下時の再生を継続するか否かを設定します。
     * デフォルトの設定は、再生継続しない
     * 
     * @param enable 再生継続(true:有効 false:無効）
     */
    public void setBackgroundPlay(boolean enable) {
    	Log.v(TAG, "call setBackgroundPlay() : enable = " + enable);
    	// Read when the surface is created or destroyed and when the view is detached; it does not
    	// affect a surface event that has already happened.
    	mBackgroundPlay = enable;
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	Log.v(TAG, "onDetachedFromWindow()");
    	// With background play, surfaceDestroyed kept the player, so it is stopped and released
    	// here when the view leaves the window.
    	if (mBackgroundPlay) {
	    	cancel();
	    	synchronized (mCurrentInfoLock) {
	    		release(true);
	    	}
    	}
    }

	/**
	 * Reads entries key_0, key_1, and so on until the first missing index; entries that fail to
	 * parse are skipped without ending the scan. For example, key_0 valid, key_1 invalid, key_2
	 * valid and key_3 absent give two entries.
	 */
	private List<ProtocolInfo> getProtocolInfoList(Properties prop, String key) {
		if (prop == null || key == null) {
			return null;
		}
		List<ProtocolInfo> list = new ArrayList<ProtocolInfo>();
		int i = 0;
		while (true) {
			String targetKey = key + "_" + String.valueOf(i);
			String value = prop.getProperty(targetKey);
			if (value == null) {
				break;
			}
			ProtocolInfo protoInfo;
			try {
				protoInfo = new ProtocolInfo(value);
			} catch (DataFormatException e) {
				// 不正なエントリは読み飛ばす
				i++;
				// The index still advances so later entries are read.
				continue;
			}
			list.add(protoInfo);
			i++;
		}
		return list;
	}

	/**
	 * Same numbered-key scan as getProtocolInfoList, but it keeps the raw strings, so no entry is
	 * skipped.
	 */
	private List<String> getVendorProfileNameList(Properties prop, String key) {
		if (prop == null || key == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		int i = 0;
		while (true) {
			String targetKey = key + "_" + String.valueOf(i);
			String value = prop.getProperty(targetKey);
			if (value == null) {
				break;
			}
			list.add(value);
			i++;
		}
		return list;
	}
    
	/**
	 * Reads the properties file and keeps the sink protocol lists, the vendor profile names and
	 * the interface name used for live-play HEAD requests, then creates a new LoopHeadRequest.
	 */
	private void prepareLivePlay(String configPath, int ni_index) throws IOException {
		if (configPath == null) {
			throw new IllegalArgumentException();
		}
		
		Properties prop = new Properties();
		// The stream is closed even when load fails; open or read errors propagate as IOException.
		FileInputStream in = new FileInputStream(configPath);
		try {
			prop.load(in);
		} finally {
			in.close();
		}

		// Missing keys give empty lists rather than null.
		mDLNAList = getProtocolInfoList(prop, "sinkctss.protocolInfo_video_dlna");
		mDTCPIPList = getProtocolInfoList(prop, "sinkctss.protocolInfo_video_dtcpip");
		mVendorPNList = getVendorProfileNameList(prop, "protocolmatching.vendor_profileName");
		
		// Without an index the interface comes from WifiNicSelector; when it finds none, mNIName
		// stays as before, and a SocketException clears it to null.
		if (ni_index < 0) {
			try {
				NicSelectorResult result = WifiNicSelector.selectNetworkInterface();
				if (result != null) {
					NetworkInterface ni = result.getNetworkInterface();
					if (ni != null) {
						mNIName = ni.getName();
					}
				}
			} catch (SocketException e) {
				mNIName = null;
			}
		} else {
			// Null when the config lacks ni_name_<index>, which later makes setContent reject live
			// content.
			mNIName = prop.getProperty(NI_NAME_PREFIX + String.valueOf(ni_index));
		}
		
		// This view registers as the listener, so failures of the loop reach onError at the bottom
		// of this class.
		mLoopHeadRequest = new LoopHeadRequest();
		mLoopHeadRequest.setListener(this);
	}
	
	/**
	 * Returns null when the selector rejects the item or finds no supported format.
	 */
	private MatchedResResult selectTarget(ContentVideoItem cdsObject) {
		MatchedResResult result = null;
		try {
			result = TargetResSelector.selectTargetForPlayer(
					cdsObject, 
					2, 
					mDLNAList, 
					mDTCPIPList, 
					mVendorPNList);
		} catch (IllegalArgumentException e) {
			return result;
		} catch (UnsupportedMediaFormatException e) {
			return result;
		}
		return result;
	}
	
	/**
	 * The resource of the selection result, or null when nothing matched.
	 */
	private Res getTargetRes(ContentVideoItem cdsObject) {
		Res target = null;
		MatchedResResult result = selectTarget(cdsObject);
		if (result != null) {
			Res res = result.getRes();
			if (res != null) {
				target = res;
			}
		}
		return target;
	}
	
	/**
	 * Live play is decided solely by the PN parameter of the fourth protocolInfo field being one
	 * of the two exact strings below; the match is case-sensitive.
	 */
	private boolean isLivePlay(Res target) {
		boolean isLivePlay = false;
		if (target != null) {
			ProtocolInfo protocolInfo = target.getProtocolInfo();
			if (protocolInfo != null) {
				FourthField fourthField = protocolInfo.getFourthField();
				if (fourthField != null) {
					String pnParam = fourthField.getPnParam();
					if (pnParam != null) {
						if (pnParam.equals("PMC_LIVE_PLAY") || pnParam.equals("DTCP_PMC_LIVE_PLAY")) {
							isLivePlay = true;
						}
					}
				}
			}
		}
		return isLivePlay;
	}
	
	/**
	 * Two items count as the same only when both their object IDs and the URIs of their selected
	 * resources are equal. Any null ID, resource or URI makes the answer false.
	 */
	private boolean isSameContent(ContentVideoItem newCdsObject) {
		boolean isSameContent = false;
		if (mPreviousVideoItem == null || newCdsObject == null) {
			return isSameContent;
		}

		String preObjectId = mPreviousVideoItem.getId();
		String newObjectId = newCdsObject.getId();
		// Runs resource selection again on the previous item instead of storing its earlier
		// result.
		Res preTarget = getTargetRes(mPreviousVideoItem);
		Res newTarget = getTargetRes(newCdsObject);
		
		if (preObjectId == null || newObjectId == null || preTarget == null || newTarget == null) {
			return isSameContent;
		}

		Uri preUri = preTarget.getUri();
		Uri newUri = newTarget.getUri();
		if (preUri == null || newUri == null) {
			return isSameContent;
		}
		
		if (preObjectId.equals(newObjectId)) {
			if (preUri.toString().equals(newUri.toString())) {
				isSameContent = true;
			}
		}
		
		return isSameContent;
	}
	
	/**
	 * Maps the primary flags of the fourth field to a mode: bit 24 gives 3, else bit 23 gives 2,
	 * else bit 22 gives 1, otherwise 0. The first set bit in that order wins. It never returns -1.
	 */
	private int getTransferMode(ProtocolInfo protocolInfo) {
		int transferMode = 0;
		if (protocolInfo != null) {
			FourthField fourthField = protocolInfo.getFourthField();
			if (fourthField != null) {
				if (fourthField.getFlagsPrimaryParam(24)) {
					transferMode = 3;
				} else if (fourthField.getFlagsPrimaryParam(23)){
					transferMode = 2;
				} else if (fourthField.getFlagsPrimaryParam(22)){
					transferMode = 1;
				} else {
					transferMode = 0;
				}
			}
		}
		return transferMode;
	}
	
	/**
	 * Value resolved in prepareLivePlay; null when no interface could be determined.
	 */
	private String getNIName() {
		return mNIName;
	}
	
	/**
	 * Reads the item value under KEY_IPPLTV_CONTENT_UNUSE_TIMEOUT and parses it as a decimal
	 * integer; a read or parse failure leaves -1.
	 */
	private int getContentUnuseTimeout(ContentVideoItem cdsObject) {
		int value = -1;
		if (cdsObject != null) {
			String strVal;
			try {
				strVal = cdsObject.getValue(KEY_IPPLTV_CONTENT_UNUSE_TIMEOUT, 0);
				value = Integer.parseInt(strVal);
			} catch (IOException e) {
			} catch (NumberFormatException e) {
			}
		}
		return value;
	}

    /* ------------------------------ Private Nested Classes ------------------------------ */
	class Prepare implements Runnable
	{
		/**
		 * Both constructor arguments are this same view in the only construction shown. owner is
		 * used for the lock, surface holder and controller, and the weak reference for the state
		 * and player fields.
		 */
		WeakReference<DmpVideoView> m_videoView_wr = null;
		final  DmpVideoView owner;
		
		/**
		 * コンストラクタ
		 * 
		 * @param dmpv Prepared処理を行うDmpVideoViewインスタンス
		 * @param dvv 弱参照で保持するDmpVideoViewインスタンス 
		 */
		public Prepare(DmpVideoView dmpv, DmpVideoView dvv){
			owner = dmpv;
			m_videoView_wr = new WeakReference<DmpVideoView>(dvv);
		}
		
	    /**
	     * Runs on mHandler's thread. It calls prepareAsync for a player that SetDataSource has
	     * finished loading, and does nothing if the view is gone or the state has left STATE_INIT.
	     */
	    public void run(){
	    	synchronized (owner.mCurrentInfoLock) {

	    		DmpVideoView hogeDmpView = m_videoView_wr.get();
	    		
	    		if(hogeDmpView==null){
	    			return;
	    		}
	    		
	    		if (hogeDmpView.mCurrentState == STATE_INIT) {
	    			try {
	    				hogeDmpView.requestLayout();
	    				hogeDmpView.invalidate();
	    				
	    				// Uses the holder current at this moment; in background play with no
	    				// surface this may be null.
	    				hogeDmpView.mMediaPlayer.setDisplay(owner.mSurfaceHolder);
	    				hogeDmpView.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    				hogeDmpView.mMediaPlayer.setScreenOnWhilePlaying(true);
	    				
	    				hogeDmpView.mMediaPlayer.prepareAsync();
	    				// Set after prepareAsync returns; onPrepared is delivered later through
	    				// the player's listener.
	    				hogeDmpView.mCurrentState = STATE_PREPARING;
	    				
	    				// Binds a controller that was set before this player existed.
	    				owner.attachMediaController();
	    			} catch (IllegalArgumentException e) {
	    				Log.v(TAG, "IllegalArgumentException : " + e.getMessage());
	    				// Every failure here is reported as EX_MEDIA_ERROR_PREPARE with extra 0.
	    				notifyError(EX_MEDIA_ERROR_PREPARE, 0);
	    			} catch (IllegalStateException e) {
	    				Log.v(TAG, "IllegalStateException : " + e.getMessage());
	    				notifyError(EX_MEDIA_ERROR_PREPARE, 0);
	    			} catch (Exception e) {
	    				Log.v(TAG, "Exception: ", e);
	    				notifyError(EX_MEDIA_ERROR_PREPARE, 0);
	    			}
	    		}
	    	}
        }
	    
	    /**
	     * Posts the error so it reaches the view on the handler's thread; it is dropped if the
	     * view has been collected.
	     */
	    private void notifyError(final int what, final int extra) {
	    	owner.mHandler.post(new Runnable() {
		    	@Override
	            public void run() {
	    			
	    			DmpVideoView hogeDmpView = m_videoView_wr.get();

	    			if(hogeDmpView==null){
		    			return;
		    		}
	    			
	    			hogeDmpView.invokeOnError(what, extra);
	    		}
	    	});
	    }
	}
	
	class SetDataSource implements Runnable
	{
		/**
		 * Cancellation flag set by cancel() and cleared by init(); run checks it on entry and
		 * before posting Prepare.
		 */
		private boolean mInterrupted = false;
		WeakReference<DmpVideoView> m_videoView_wr = null;
		final DmpVideoView owner;
		
		public SetDataSource(DmpVideoView dmpv, DmpVideoView dvv){
			owner = dmpv;		
			m_videoView_wr = new WeakReference<DmpVideoView>(dvv);
		}
		
		public void interrupt()
		{
			mInterrupted = true;
		}
		
		public void init()
		{
			mInterrupted = false;
		}

		/* (非 Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run()
		{
			// Loader body run on its own thread. Under mCurrentInfoLock it replaces the player,
			// sets the data source and moves to STATE_INIT, then hands off to Prepare on the
			// handler.
			Log.d(TAG, "SetDataSource.run() is called.");
			
			DmpVideoView hogeDmpView = m_videoView_wr.get();

			if(hogeDmpView == null) {
				notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
			// Raised before the lock is taken so resize events during the swap are ignored; it is
			// lowered only after setDataSource succeeds.
			owner.isIgnoreSurfaceChangedEvent = true;
			synchronized (hogeDmpView.mCurrentInfoLock) {
				
				// Checked under the lock so a load cancelled while waiting for it stops before
				// touching the player.
				if (mInterrupted) {
					return;
				}
				
				// Broadcasts a pause command so a music player listening for this action stops
				// before this content starts.
				Intent intent = new Intent("com.android.music.musicservicecommand");
				intent.putExtra("command", "pause");
				hogeDmpView.mContext.sendBroadcast(intent);

				try {
					// Keeps the target state so a pending start carries over to the new player.
					hogeDmpView.release(false);
					
					// The player is bound to the configured interface index when one was given.
					if(owner.mNIIndex >= 0){
						hogeDmpView.mMediaPlayer = new DlnaMediaPlayer(hogeDmpView.mContext, hogeDmpView.mConfigPath, hogeDmpView.mNIIndex);
					}else{
						hogeDmpView.mMediaPlayer = new DlnaMediaPlayer(hogeDmpView.mContext, hogeDmpView.mConfigPath);
					}
					// Listeners first, then cached values cleared, so the new player's callbacks
					// fill fresh fields.
					hogeDmpView.setMediaPlayerListeners();
					hogeDmpView.resetVarialbes();
					
				} catch (IllegalArgumentException e) {
					Log.w(TAG, "Cannot Create MediaPlayer", e);
					notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					return;
				} catch (DataFormatException e) {
					notifyError(EX_MEDIA_ERROR_PREPARE, DATA_FORMAT_ERROR);
					return;
				} catch (IOException e) {
					notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					return;
				}

				try {
					if (hogeDmpView.mItem != null) {
						
						// The class type selects the overload: 4 uses the ContentVideoItem cast
						// and 3 the ContentAudioItem cast. Other values set no data source, yet
						// the state still advances to STATE_INIT.
						switch (hogeDmpView.mItem.getUpnpClassTypes()) {
						case 4:
							hogeDmpView.mMediaPlayer.setDataSource((ContentVideoItem)owner.mItem);
							break;
						case 3:
							hogeDmpView.mMediaPlayer.setDataSource((ContentAudioItem)owner.mItem);
							break;
						default:break;
						}
					
					} else {
						// URI playback passes the application context along with the Uri.
						hogeDmpView.mMediaPlayer.setDataSource(owner.mContext, owner.mUri);
					}
					// Only after a successful setDataSource are resize events handled again.
					owner.isIgnoreSurfaceChangedEvent = false;

					// Recorded for getPlayCapablility, which returns it without querying the
					// player.
					hogeDmpView.mPlayCapability = hogeDmpView.mMediaPlayer.getPlayCapability();
					
					if (owner.mAudioStreamInfo != null) {
						hogeDmpView.mMediaPlayer.setAudioStreamInfo(owner.mAudioStreamInfo);
					}
					
					// Marks the player as loaded and ready for Prepare.
					hogeDmpView.mCurrentState = STATE_INIT;

				} catch (IllegalArgumentException e) {
					Log.w(TAG, "Unable to open content: " + owner.mUri, e);
					notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					return;
				} catch (IllegalStateException e) {
					notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					return;
				} catch (DataFormatException e) {
					notifyError(EX_MEDIA_ERROR_PREPARE, DATA_FORMAT_ERROR);
					return;
				} catch (HttpResponseException e) {
					// Network failures use what = 2; an HTTP response error forwards its own error
					// code as the extra, and the other cases use the public constants.
					notifyError(2, e.getErrorCode());
					return;
				} catch (HttpProtocolException e) {
					notifyError(2, HTTP_PROTOCOL_ERROR);
					return;
				} catch (SocketException e) {
					notifyError(2, SOCKET_ERROR);
					return;
				} catch (UnsupportedMediaFormatException e) {
					notifyError(EX_MEDIA_ERROR_PREPARE, UNSUPPORTED_MEDIAFORMAT_ERROR);
					return;
				} catch (UnprotectedAccesspointException e) {
					notifyError(EX_MEDIA_ERROR_PREPARE, UNPROTECTED_ACCESSPOINT_ERROR);
					return;
				} catch (IOException e) {
					notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					return;
				}
			}
			
			// A load cancelled while running still leaves its player installed but does not post
			// Prepare; the next load releases that player.
			if (mInterrupted == false) {
				// Removing the pending copy first prevents two prepareAsync calls when loads
				// finish in quick succession.
				owner.mHandler.removeCallbacks(owner.mPrepareExecutor); 
				owner.mHandler.post(owner.mPrepareExecutor);
			}
			Log.d(TAG, "SetDataSource.run() end.");
		}
		
		/**
		 * Same deferred error delivery as in Prepare: posted to the handler and skipped if the
		 * view has been collected.
		 */
		private void notifyError(final int what, final int extra) {
			owner.mHandler.post(new Runnable() {
				
		    	@Override
	            public void run() {
	    			DmpVideoView hogeDmpView = m_videoView_wr.get();
	    			if(hogeDmpView != null){
	    				hogeDmpView.invokeOnError(what, extra);
	    			}
	    		}
	    	});
		}
	}
	
	/**
	 * Created by prepareLivePlay; configured per live item in setContent and started only by
	 * pause().
	 */
	private LoopHeadRequest mLoopHeadRequest = null;
	private List<ProtocolInfo> mDLNAList = null;
	private List<ProtocolInfo> mDTCPIPList = null;
	private List<String> mVendorPNList = null;
	private String mNIName = null;
	/**
	 * Result of isLivePlay for the last video item; audio items do not change it.
	 */
	private boolean mIsLivePlay = false;
	/**
	 * Baseline for isSameContent; only set by setContent(ContentVideoItem).
	 */
	private ContentVideoItem mPreviousVideoItem = null;

	/**
	 * Stops a still-running HEAD loop when the view is finalized.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (mLoopHeadRequest != null) {
			if (mLoopHeadRequest.isActive()) {
				mLoopHeadRequest.stopRequest();
			}
			mLoopHeadRequest = null;
		}
		super.finalize();
	}

	/**
	 * Failure callback of the HEAD loop: it stops the player right away, then reports to the
	 * client listener on the handler's thread as what = 2 with SOCKET_ERROR. mErrorListener is
	 * bypassed, so no dialog appears and the state fields are not changed.
	 */
	@Override
	public void onError() {
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
		}
		if (mOnErrorListener != null) {
			// Posted because this callback may arrive off the handler's thread, while the client
			// listener is expected on it.
			mHandler.post(new Runnable() {
				@Override
	            public void run() {
					mOnErrorListener.onError(mMediaPlayer, 2, DmpVideoView.SOCKET_ERROR);
				}
			});
		}
	}

	/**
	 * Sets the play speed rate. 
	 * @param rate The playspeed rate.
	 * 
	 */
	public void setPlaySpeedRate(int rate){
		// Delegates directly to mMediaPlayer with no state or null check, so callers must only use
		// it while a player exists.
		synchronized (mCurrentInfoLock) {
			mMediaPlayer.setPlaySpeedRate(rate);
		}
	}
	
	/**
	 * Gets the play speed rate.
	 * 
	 * @return
	 */
	public int getPlaySpeedRate(){
		// Like the other rate and skip accessors below, this reads mMediaPlayer without the lock
		// and needs an existing player.
		return mMediaPlayer.getPlaySpeedRate();
	}
	
	/**
	 * Gets the available play speed rate list.
	 * @return
	 */
	public List<Integer> getAvailablePlaySpeedRate(){
		return mMediaPlayer.getAvailablePlaySpeedRate();
	}
	
	/**
	 * Checks whether being playing with the play speed rate.
	 */
	public boolean isRatePlaying(){
		return mMediaPlayer.isRatePlaying();
	}
	
	/**
	 * Sets a skip speed. 
	 * @param speed The value of skip speed.
	 */
	public void setSkipPlaySpeed(int speed){
		synchronized (mCurrentInfoLock) {
			mMediaPlayer.setSkipPlaySpeed(speed);
		}
	}
	
	/**
	 * Returns the skip speed last set on the current player; a new load creates a new player.
	 */
	public int getSkipPlaySpeed(){
		return mMediaPlayer.getSkipPlaySpeed();
	}
	
	/**
	 * Checks whether being skipping.
	 */
	public boolean isSkipPlaying(){
		return mMediaPlayer.isSkipPlaying();
	}
}
