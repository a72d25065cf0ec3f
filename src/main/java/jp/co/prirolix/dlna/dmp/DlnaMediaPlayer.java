/*
 * Extends the platform MediaPlayer to play DLNA content items, URIs and paths, optionally through
 * a TransferProxy that re-serves the stream on a local URI with its own headers. Construction
 * reads a properties file for sink protocol lists, vendor profile names, the network interface,
 * timeouts and the mode in mUseAsPlayer. It also installs wrapper listeners that filter platform
 * callbacks before the caller's listeners see them. Public operations pass one at a time through
 * WaitTasks, while mCurrentState mirrors the player state under mCurrentStateLock. For transport
 * streams behind the proxy, seeks rebuild the player on a worker thread and TsCurrentPosition
 * estimates the position, while a LoopSecurityRequest thread periodically confirms DTCP resources.
 */
package jp.co.prirolix.dlna.dmp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.prirolix.dlna.ContentAudioItem;
import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.ContentVideoItem;
import jp.co.prirolix.dlna.DataFormatException;
import jp.co.prirolix.dlna.Duration;
import jp.co.prirolix.dlna.FourthField;
import jp.co.prirolix.dlna.HttpProtocolException;
import jp.co.prirolix.dlna.HttpResponseException;
import jp.co.prirolix.dlna.PlayCapability;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.dlna.Res;
import jp.co.prirolix.dlna.UnprotectedAccesspointException;
import jp.co.prirolix.dlna.UnsupportedMediaFormatException;
import jp.co.prirolix.dlna.media.TargetResSelector;
import jp.co.prirolix.dlna.net.ConfirmContent;
import jp.co.prirolix.dlna.net.ConfirmatoryParameter;
import jp.co.prirolix.dlna.net.ConfirmatoryResult;
import jp.co.prirolix.net.NetworkAuthenticationChecker;
import jp.co.prirolix.net.NicSelectorResult;
import jp.co.prirolix.net.SocketType;
import jp.co.prirolix.net.WifiNicSelector;
import jp.co.prirolix.net.WifiStatus;
import jp.co.prirolix.security.rmsm.api.ForwardInfo;
import jp.co.prirolix.security.rmsm.api.IRmsManager;
import jp.co.prirolix.util.CcmInfo;
import jp.co.prirolix.util.Log;

public class DlnaMediaPlayer extends MediaPlayer {
// Attributes
  public static final int EX_MEDIA_ERROR_HTTP = 2;
  public static final int EX_MEDIA_ERROR_DTCPIP = 3;
  public static final int EX_MEDIA_ERROR_LOCAL = 4;

  /**
   * LoopSecurityRequest reports 2000, 2002 and 2003 as the what argument of onError, always with
   * extra 0. It writes them as literals rather than through these constants.
   */
  public static final int EXTERNAL_SERVICE_NOT_RUNNING_ERROR = 2000;
  public static final int SRM_UNUSABLE_ERROR = 2001;
  public static final int DEBUGGER_DETECTED_ERROR = 2002;
  public static final int EXTERNAL_DEVICE_DETECTED_ERROR = 2003;

  public static final int EXTERNAL_SERVICE_LIMIT_ERROR = 2101;

  public static final int COPY_PROTECTED_ERROR = 2103;
  public static final int SECRET_PARAM_ERROR = 2104;
  public static final int DEVICE_CERTIFICATE_ERROR = 2105;
  public static final int RA_UNREGISTERED_ERROR = 2106;
  public static final int RA_LIMIT_ERROR = 2107;

  public static final int FAST_PLAY_FRAME_DECODE_TIMEOUT_ERROR = 5102;

  public static final int FILE_OPEN_FAILED_ERROR = 6201;

  public static final int CHANGE_AUDIO_STREAM_INFO = 861;
  public static final int CHANGE_CURRENT_PROGRAM = 862;
  public static final int DETECT_TIME_DISCONTINUITY = 863;
  public static final int CHANGE_AUDIO_CODEC = 871;
  public static final int CHANGE_VIDEO_CODEC = 872;

  /**
   * Many private constants below are repeated as literals in the methods, for example 11 in
   * substring(11), 30 and 180 in getTimeout and 100 in getActionCode, so editing a constant alone
   * leaves behaviour unchanged.
   */
  private static final int ACTION_LENGTH = 1;
  private static final String ALPHASYS_PLAYER_SCHEME = "asplayer";
  private static final int ALPHASYS_PLAYER_SCHEME_LENGTH = 11;
  /**
   * Values of mUseAsPlayer: 0 plays the resource URI directly after stripping an asplayer prefix,
   * 1 converts DLNA item URIs with URIQueryCreator, and 2 also routes playback through a
   * TransferProxy.
   */
  private static final int ASPLAYER_ENABLE = 1;
  private static final int ASPLAYER_NONE = 0;
  private static final int ASPLAYER_PROXY = 2;
  private static final String AVC_TS = "AVC_TS";
  private static final String CONTENTFORMAT_MPEG_TTS = "video/vnd.dlna.mpeg-tts";
  /**
   * Rating written by doSetDataSource when the item's rateset value is present but empty.
   */
  private static final String DEFAULT_RATESET_VALUE = "0x01";
  /**
   * Milliseconds LoopSecurityRequest waits between two DTCP confirmations.
   */
  private static final long DEVICE_CHECK_LOOP_TIME = 5000L;
  private static final String DTCP_HOST = "DTCP1HOST";
  private static final String DTCP_RAPORT = "DTCP1RAPORT";
  /**
   * getActionCode adds 100 to function codes from SDK 16 on, so FUNCTION_SET_PLAY_SPEED_RATE (13)
   * is sent as 113 there and as 13 on older releases.
   */
  private static final int FUNCTION_BASE_CODE = 100;
  private static final int FUNCTION_CAN_BYTE_SEEK = 3;
  private static final int FUNCTION_CAN_PAUSE = 5;
  private static final int FUNCTION_CAN_TIME_SEEK = 4;
  private static final int FUNCTION_GET_AVAILABLE_PLAY_SPEED_LIST = 6;
  private static final int FUNCTION_GET_CONTENT_LENGTH = 2;
  private static final int FUNCTION_GET_CURRENT_AUDIO = 11;
  private static final int FUNCTION_GET_CURRENT_BYTE_POSITION = 1;
  private static final int FUNCTION_GET_PLAY_SPEED_RATE = 14;
  private static final int FUNCTION_GET_SKIP_PLAY_SPEED = 17;
  private static final int FUNCTION_GET_TOTAL_AUDIO = 10;
  private static final int FUNCTION_SEEK_TO_BYTE = 0;
  private static final int FUNCTION_SET_AUDIO_INFO = 12;
  private static final int FUNCTION_SET_BLUETOOTH_DEVICE = 8;
  private static final int FUNCTION_SET_PLAY_SPEED_RATE = 13;
  private static final int FUNCTION_SET_SKIP_PLAY_SPEED = 16;
  private static final int FUNCTION_START_PLAY_SPEED = 7;
  private static final int GET_AVAILABLE_PLAY_SPEED_RATE_LIST = 15;
  private static final String HEADER_GEN = "GenerateKey";
  private static final String HEADER_PLAYER = "UsePlayer";
  private static final String HEADER_PLAYER_VALUE = "AsPlayerProxy";
  private static final String INVOKE_PARCEL_HEAD = "android.media.IMediaPlayer";
  private static final String KEY_SPTV_TUNER_1_00_RATESET = "sptv-tuner-1-00-rateset";
  /**
   * getTimeout accepts configured timeouts only from MIN_TIMEOUT (30) to MAX_TIMEOUT (180), both
   * inclusive.
   */
  private static final int MAX_TIMEOUT = 180;
  private static final int MEDIA_EVENT_ERROR = 100;
  private static final int MEDIA_EVENT_INFO = 200;
  private static final int MEDIA_EVENT_PLAYBACK_COMPLETE = 2;
  private static final int MEDIA_EVENT_SEEK_COMPLETE = 4;
  private static final boolean MEDIA_PLAYER_BYPASS_METADATA_FILTER = false;
  private static final boolean MEDIA_PLAYER_METADATA_ALL = false;
  private static final int METADATA_PAUSE_AVAILABLE = 29;
  private static final int METADATA_SEEK_BACKWARD_AVAILABLE = 30;
  private static final int METADATA_SEEK_FORWARD_AVAILABLE = 31;
  private static final String MIME_DTCP = "application/x-dtcp1";
  private static final String MIME_MPEG = "video/mpeg";
  private static final String MIME_MPEG_TTS = "video/vnd.dlna.mpeg-tts";
  private static final int MIN_TIMEOUT = 30;
  private static final String MPEG_TS = "MPEG_TS";
  private static final String NI_INDEX = "ni_index";
  private static final String NI_NAME_PREFIX = "ni_name_";
  private static final String PMC_LIVE_PLAY = "PMC_LIVE_PLAY";
  private static final String QUERY_KEY_DURATION = "jp.co.prirolix.player.duration";
  private static final String QUERY_KEY_MIMETYPE = "jp.co.prirolix.player.mimeType";
  /**
   * doSetDataSource waits this many milliseconds for onServiceConnected after bindService, then
   * goes on with whatever binder is set.
   */
  private static final int RMSM_BIND_TIMEOUT = 1000;
  private static final String SINK_PROTOCOLINFO_AUDIO_PREFIX = "sinkctss.protocolInfo_audio";
  private static final String SINK_PROTOCOLINFO_VIDEO_PREFIX = "sinkctss.protocolInfo_video";
  private static final String SOCKET_TYPE_GENERAL = "GENERAL";
  private static final String SOCKET_TYPE_UDT = "UDT";
  private static final String TAG = "DlnaMediaPlayer";
  private static final String TIMEOUT_CONNECT = "player.timeout.connect";
  private static final String TIMEOUT_STALLED = "player.timeout.stalled";
  private static final String USE_ALPHASYS_PLAYER = "player.behavior.USE_ALPHASYS_PLAYER";
  private static final String VENDOR_PROFILENAME_PREFIX = "protocolmatching.vendor_profileName";
  private static final int VERSION_CODES_JELLY_BEAN = 16;

  /**
   * Network interface name handed to ConfirmatoryParameter and URIQueryCreator. It comes from
   * config key ni_name_<index> or from WifiNicSelector, and stays null if selection fails.
   */
  private String mNIName;
  /**
   * Player mode read from config. Missing, non-numeric or negative values end up as 0.
   */
  private int mUseAsPlayer;
  private String m_rating;

  // player states
  private static final int MEDIA_PLAYER_STATE_ERROR = 0;
  private static final int MEDIA_PLAYER_IDLE = 1;
  private static final int MEDIA_PLAYER_INITIALIZED = 2;
  private static final int MEDIA_PLAYER_PREPARING = 3;
  private static final int MEDIA_PLAYER_PREPARED = 4;
  private static final int MEDIA_PLAYER_STARTED = 5;
  private static final int MEDIA_PLAYER_PAUSED = 6;
  private static final int MEDIA_PLAYER_STOPPED = 7;
  private static final int MEDIA_PLAYER_PLAYBACK_COMPLETE = 8;
  private static final int MEDIA_PLAYER_END = 9;
  private static final int MEDIA_PLAYER_SEEKING = 10;

  /**
   * Shadow of the platform state machine, plus SEEKING for proxy seeks. Much of the code compares
   * it with bare numbers: 0 ERROR, 1 IDLE, 2 INITIALIZED, 3 PREPARING, 4 PREPARED, 5 STARTED, 6
   * PAUSED, 7 STOPPED, 8 PLAYBACK_COMPLETE, 9 END, 10 SEEKING. The TS position thread,
   * SeekForProxy and EventHandler read it as well.
   */
  int mCurrentState = MEDIA_PLAYER_IDLE;
  Object mCurrentStateLock = new Object();

  // timeout value
  private int mTimeoutConnect = 30;
  /**
   * Both timeouts are passed to URIQueryCreator for converted URIs. readConfigFile may replace the
   * default of 30 only with a value from 30 to 180.
   */
  private int mTimeoutStalled = 30;

  // play capability
  private PlayCapability mPlayCapability = PlayCapability.POSSIBLY_PLAYABLE;

  // listeners
  OnPreparedListener mOnPreparedListener = null;
  /**
   * Caller listeners. The public setters only store them here, while the platform player always
   * calls the wrapper listeners below, which decide whether and when to forward.
   */
  OnSeekCompleteListener mOnSeekCompleteListener = null;
  OnErrorListener mOnErrorListener = null;
  OnInfoListener mOnInfoListener = null;
  OnBufferingUpdateListener mOnBufferingUpdateListener = null;

  // target resource
  private Res mTargetRes = null;

  // resources
  Context mContext = null;
  /**
   * Sink lists for DLNA and DTCP-IP playback and the vendor profile names, all built from the
   * config file in readConfigFile.
   */
  private SinkProtocolInfo mSinkForDlnaPlayer = null;
  private SinkProtocolInfo mSinkForDtcpIpPlayer = null;
  private VendorProfileName mVendorPNForPlayer = null;

  // seek flag (TS proxy)
  private boolean mDisconnectAndSeek = false;
  /**
   * True while the player is being rebuilt for a proxy seek or restart. State updates in prepare,
   * reset, setDataSource, start and stop skip themselves while it is set, errors are not
   * forwarded, and isPlaying returns mTsSeekingIsPlay instead of asking the platform.
   */
  boolean mTsSeeking = false;
  boolean mTsSeekingIsPlay = false;

  // onprepared guard (TS proxy)
  int mOnPreparedGuard = 0;
  /**
   * Guards the counter above. prepareFromWithin raises it before an internal prepare and each
   * onPrepared callback lowers it, so internally caused prepares do not reach the caller's
   * listener. The error wrapper can also set it back to 0.
   */
  Object mOnPreparedGuardLock = new Object();

  // OnCompletionListener
  OnCompletionListener mOnCompletionListener = null;

  /**
   * -1 lets readConfigFile pick an interface through WifiNicSelector, while 0 or more selects
   * config key ni_name_<index>. isOpenNetwork checks Wi-Fi protection only for values of 0 or
   * below.
   */
  private int mNIIndex = -1;
  private int mPriorityStreamId = -1;
  private int mPriorityDualType = -1;
  private AudioStreamInfo mAudioStreamInfo = null;

  /**
   * Remote URI handed to the TransferProxy for the current source.
   */
  Uri mTargetUri = null;
  TransferProxy mTransferProxy = null;
  TransferProxyInfo mTransferProxyInfo = null;
  /**
   * Millisecond offset of the last proxy seek. getCurrentPosition adds it to the TsCurrentPosition
   * estimate, and start() sets it to 0 when it reconnects from the beginning.
   */
  int mSeekPosProxy = 0;
  private String m_udn = null;
  /**
   * Duration in milliseconds from the duration query parameter of a local proxy URI. getDuration
   * returns it for local TS content.
   */
  private int m_duration = 0;
  /**
   * Duration saved by SeekForProxy before the player is reset. getDuration returns it while
   * mTsSeeking is set.
   */
  int mTsDuration = 0;
  private ForwardInfo mForwardInfo = null;

  /**
   * Operation capabilities refreshed by setMediaOperationCaps after a prepare. clear and
   * resetFromWithin set pause and time seek back to true and byte seek back to false.
   */
  private boolean mCanPause = true;
  private boolean mCanTimeSeek = true;
  private boolean mCanByteSeek = false;
  /**
   * -1 means unknown. seekToByte clamps to this size only when it is positive.
   */
  private long mContentSize = -1;
  /**
   * Byte position bookkeeping for seekToByte. mSeekBytePos stays -1 until a byte seek succeeds,
   * and clear sets both back to -1.
   */
  long mCurrentBytePos = -1;
  long mSeekBytePos = -1;
  boolean mBufferingFlag = false;
  /**
   * True when the proxy is in use and isAvcTsProxy saw transport-stream content. It switches on
   * the TS position thread, proxy-based seeking and the event counting in WaitTasks.
   */
  boolean mAvcTsProxyFlag = false;
  /**
   * Remembered by setDisplay so that internal rebuilds can reattach the same surface.
   */
  SurfaceHolder mSurfaceHolder = null;
  /**
   * Handler on the creating thread's looper, or on the main looper if that thread has none.
   */
  EventHandler mEventHandler = null;
  private SeekForProxy mSeekSetter = null;
  TsCurrentPosition mTsCurrentPosition = null;
  private LoopSecurityRequest mSecurityChecker = null;
  /**
   * Worker thread for proxy restarts and SeekForProxy. reset and release interrupt and join it.
   */
  Thread mThread = null;
  private Thread mSecurityThread = null;
  private Thread mTsPositionThread = null;
  /**
   * A new worker is first stored in mNextThread under mNextThreadLock. After the unlock, whoever
   * then wins tryLock moves it into mThread and starts it; if tryLock fails, the staged thread is
   * left unstarted.
   */
  private Thread mNextThread = null;
  private final ReentrantLock mNextThreadLock = new ReentrantLock();
  private final Object mThreadLock = new Object();
  final Object mTasksLock = new Object();
  /**
   * Monitor notified after each internal rebuild of the player ends, including failed ones.
   */
  final Object mThreadGen = new Object();
  /**
   * Pending proxy events, guarded by mTasksLock. addTask raises it, each notifyTasksLock lowers it
   * by one and cancelTasks sets it to 0. While it is above 0, completion callbacks are dropped and
   * unforwarded errors switch on mTsSeeking.
   */
  int mTaskCount = 0;
  /**
   * Latch created before each bindService so doSetDataSource can wait for onServiceConnected.
   */
  CountDownLatch mRmsmBindSignal = null;

  IRmsManager mRmsmBinder = null;

  /**
   * Set once bindService returns true. release unbinds only in that case.
   */
  boolean mRmsmConnectionFlag = false;

  /**
   * onServiceConnected publishes the binder before counting down the latch, so the thread waiting
   * in doSetDataSource sees it. After a disconnect the binder is null, and the next
   * doSetDataSource binds again.
   */
  ServiceConnection mRmsmConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      mRmsmBinder = IRmsManager.Stub.asInterface(service);
      if (mRmsmBindSignal != null) {
        mRmsmBindSignal.countDown();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      mRmsmBinder = null;
    }
  };

  /**
   * Receives every platform onPrepared and forwards only those not started by prepareFromWithin.
   */
  MediaPlayer.OnPreparedListener mPreparedListenerWrapper =
    new MediaPlayer.OnPreparedListener() {
      public void onPrepared(MediaPlayer mp) {
        boolean fromWithin = false;
        // Taking one guard count marks this callback as the answer to an internal prepare.
        synchronized (mOnPreparedGuardLock) {
          if (mOnPreparedGuard > 0) {
            mOnPreparedGuard--;
            fromWithin = true;
          }
        }
        if (fromWithin) {
          // preparation started by the player itself (reconnect or proxy seek)
          if (mAvcTsProxyFlag) {
            // For TS proxy playback, an internal prepare ends a seek or restart. The flags are
            // cleared, the state becomes PREPARED, the caller gets onSeekComplete instead of
            // onPrepared, and the capabilities are read again.
            synchronized (mCurrentStateLock) {
              mTsSeeking = false;
              mTsSeekingIsPlay = false;
              mCurrentState = MEDIA_PLAYER_PREPARED;
              if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
              }
            }

            synchronized (mThreadGen) {
              mThreadGen.notify();
            }
            setMediaOperationCaps();
          }
          // Internal prepares without the TS flag are swallowed completely.
          return;
        }
        synchronized (mCurrentStateLock) {
          // ERROR stays ERROR, and during a TS seek the seek path owns the state.
          if ((mCurrentState != MEDIA_PLAYER_STATE_ERROR) && (!mTsSeeking)) {
            mCurrentState = MEDIA_PLAYER_PREPARED;
          }
        }
        setMediaOperationCaps();
        if (mOnPreparedListener != null) {
          mOnPreparedListener.onPrepared(mp);
        }
      }
    };

  MediaPlayer.OnSeekCompleteListener mSeekCompleteListenerWrapper =
    new MediaPlayer.OnSeekCompleteListener() {
      // Clears the TS seek flags and moves SEEKING back to PREPARED. Other states are kept, so
      // STARTED stays STARTED after a seek during playback.
      public void onSeekComplete(MediaPlayer mp) {
        synchronized (mCurrentStateLock) {
          mTsSeeking = false;
          mTsSeekingIsPlay = false;
          if (mCurrentState == MEDIA_PLAYER_SEEKING) {
            mCurrentState = MEDIA_PLAYER_PREPARED;
          }
        }
        if (mOnSeekCompleteListener != null) {
          mOnSeekCompleteListener.onSeekComplete(mp);
        }
      }
    };

  MediaPlayer.OnCompletionListener mCompletionListenerWrapper =
    new MediaPlayer.OnCompletionListener() {
      public void onCompletion(MediaPlayer mp) {
        // completion caused by a proxy event is not reported
        if ((mAvcTsProxyFlag) && (mTaskCount > 0)) {
          return;
        }
        // ERROR is never replaced by PLAYBACK_COMPLETE.
        synchronized (mCurrentStateLock) {
          if (mCurrentState != MEDIA_PLAYER_STATE_ERROR) {
            mCurrentState = MEDIA_PLAYER_PLAYBACK_COMPLETE;
          }
        }
        if (mOnCompletionListener != null) {
          mOnCompletionListener.onCompletion(mp);
        }
      }
    };

  MediaPlayer.OnErrorListener mErrorListenerWrapper =
    new MediaPlayer.OnErrorListener() {
      public boolean onError(MediaPlayer mp, int what, int extra) {
        // During a TS seek, a callback whose what equals 4 is treated as the end of the seek. The
        // state becomes PREPARED, mOnPreparedGuard drops to 0 so later onPrepared callbacks reach
        // the caller again, and the seek-complete wrapper runs. Returning true ends further
        // handling.
        if ((what == MEDIA_EVENT_SEEK_COMPLETE) && (mAvcTsProxyFlag) && (mTsSeeking)) {
          mTsSeeking = false;
          mTsSeekingIsPlay = false;
          mCurrentState = MEDIA_PLAYER_PREPARED;
          mOnPreparedGuard = 0;
          notifyOnSeekComplete(mp);
          return true;
        }
        // what 100 with MEDIA_ERROR_SERVER_DIED moves the shadow state to ERROR before anything is
        // forwarded.
        if ((MEDIA_EVENT_ERROR == what) && (MEDIA_ERROR_SERVER_DIED == extra)) {
          mCurrentState = MEDIA_PLAYER_STATE_ERROR;
        }

        // Errors are hidden from the caller while a TS seek runs; otherwise the caller's return
        // value decides.
        if ((!mTsSeeking) && (DlnaMediaPlayer.this.mOnErrorListener != null)) {
          return DlnaMediaPlayer.this.mOnErrorListener.onError(mp, what, extra);
        }
        // With proxy events pending, the error is taken as part of a proxy restart, so the player
        // enters seeking mode until the rebuild clears it.
        if (mTaskCount > 0) {
          synchronized (mCurrentStateLock) {
            mTsSeeking = true;
          }
        }

        // Returning false lets the platform go on to call the completion listener, which
        // mCompletionListenerWrapper then filters.
        return false;
      }
    };

  MediaPlayer.OnInfoListener mInfoListenerWrapper =
    new MediaPlayer.OnInfoListener() {
      public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (DlnaMediaPlayer.this.mOnInfoListener != null) {
          return DlnaMediaPlayer.this.mOnInfoListener.onInfo(mp, what, extra);
        }
        return false;
      }
    };

  MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListenerWrapper =
    new MediaPlayer.OnBufferingUpdateListener() {
      public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (DlnaMediaPlayer.this.mOnBufferingUpdateListener != null)
          DlnaMediaPlayer.this.mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
      }
    };

  TransferProxy.TransferProxyEventListener mProxyListener =
    new TransferProxy.TransferProxyEventListener()
    {
      @Override
      public void actionCompleted(String arg0, Object arg1) {
      }

      @Override
      public void eventOccured(int eventID, Object arg1) {
        // Each handled event is counted with addTask before anything else, and the return value of
        // addTask is ignored.
        switch (eventID)
        {
          case TransferProxy.EVENT_STARTUP_FINISHED:
            // A restart after startup happens only when a display surface was set. Until the
            // rebuild finishes, the player is marked as seeking and not playing.
            if (mSurfaceHolder != null) {
              mTsSeeking = true;
              mTsSeekingIsPlay = false;
              Log.v("DlnaMediaPlayer", "eventOccured addTask(5)");
              mTaskWaiter.addTask(WaitTasks.SUB_STARTUPFINISHED);
              // The rebuild runs on a new worker. It reinitialises the proxy, starts it at 0, sets
              // the local URI with the proxy headers, reattaches the surface and prepares
              // internally.
              DlnaMediaPlayer.this.mNextThreadLock.lock();
              DlnaMediaPlayer.this.mNextThread = new Thread(new Runnable()
              {
                public void run() {
                  try {
                    String localUri = DlnaMediaPlayer.this.mTransferProxy.initWithContentURL(DlnaMediaPlayer.this.mTransferProxyInfo);
                    // A null local URI ends run with this exception before mThreadGen is notified.
                    if (localUri == null) {
                      throw new IllegalArgumentException("localUri is null.");
                    }

                    Log.d("DlnaMediaPlayer", "seekTo 0:" + DlnaMediaPlayer.this.mTargetUri.toString());
                    DlnaMediaPlayer.this.mTransferProxy.startup(0);
                    Uri uri = Uri.parse(localUri);
                    Map<String, String> header = DlnaMediaPlayer.this.mTransferProxy.getHeaders();
                    try {
                      Log.d("DlnaMediaPlayer", "seekTo " + uri);
                      DlnaMediaPlayer.this.setDataSource(DlnaMediaPlayer.this.mContext, uri, header);
                      DlnaMediaPlayer.this.setDisplay(DlnaMediaPlayer.this.mSurfaceHolder);
                      // prepareFromWithin raises the guard, so the resulting onPrepared is handled
                      // as internal.
                      DlnaMediaPlayer.this.prepareFromWithin();
                    } catch (IllegalArgumentException e) {
                      e.printStackTrace();
                    } catch (SecurityException e) {
                      e.printStackTrace();
                    } catch (IllegalStateException e) {
                      e.printStackTrace();
                    } catch (IOException e) {
                      e.printStackTrace();
                    }
                    // Notifies mThreadGen, even when the data source could not
                    // be set.
                    synchronized (DlnaMediaPlayer.this.mThreadGen) {
                      DlnaMediaPlayer.this.mThreadGen.notify();
                    }
                  } catch (NullPointerException localNullPointerException) {
                  }
                }
              });
              DlnaMediaPlayer.this.mNextThreadLock.unlock();
              // tryLock fails while another thread holds the lock, for example seekTo while it
              // joins its own worker. The staged thread then stays in mNextThread without being
              // started.
              if (DlnaMediaPlayer.this.mNextThreadLock.tryLock()) {
                DlnaMediaPlayer.this.mThread = DlnaMediaPlayer.this.mNextThread;
                DlnaMediaPlayer.this.mNextThread = null;
                DlnaMediaPlayer.this.mThread.start();
                DlnaMediaPlayer.this.mNextThreadLock.unlock();
              }
            }
            break;
          // Remembers whether playback was running when the stream dropped; this decides how
          // pause() and start() behave next.
          case TransferProxy.EVENT_STREAM_DISCONNECTED:
            mTaskWaiter.addTask(WaitTasks.SUB_STREAM_DISCONNECTED);
            // mDisconnectAndSeek makes pause() stop and reset instead of pausing, and makes
            // start() rebuild from position 0. That rebuild clears it, as does a later disconnect
            // while not playing.
            if (DlnaMediaPlayer.this.isPlaying())
              DlnaMediaPlayer.this.mDisconnectAndSeek = true;
            else
              DlnaMediaPlayer.this.mDisconnectAndSeek = false;
            break;
          // Only counted. addTask counts this id even when other events are already pending.
          case TransferProxy.EVENT_STARTUP_FAILED:
            mTaskWaiter.addTask(WaitTasks.SUB_STARTUP_FAILED);
            break;
        }
      }

      @Override
      public void progressStateChanged(String arg0, int arg1, Object arg2)
      {
      }

      @Override
      public void statusLogMessage(String arg0)
      {
      }
    };

  /**
   * Gate shared by all public operations, together with the proxy event counter.
   */
  DlnaMediaPlayer.WaitTasks mTaskWaiter = new DlnaMediaPlayer.WaitTasks();
// Operations
  public DlnaMediaPlayer(Context context, String configPath)
    throws IOException, DataFormatException
  {
    // Registers the wrapper listeners, reads the config and, because a Context is given, starts
    // the security check thread.
    initialize(context, configPath);
  }

  /**
   * Without a Context, no security thread is started. setDataSource with a content item then
   * throws IllegalStateException, because mContext stays null.
   */
  public DlnaMediaPlayer(String configPath) throws IOException, DataFormatException
  {
    initialize(configPath);
  }

  public DlnaMediaPlayer(Context context, String configPath, int niIndex) throws IOException, DataFormatException
  {
    // Stored before initialize, because readConfigFile reads it to choose the interface name.
    // readConfigFile throws IllegalArgumentException when key ni_name_<niIndex> is missing.
    this.mNIIndex = niIndex;
    initialize(context, configPath);
  }

  /**
   * The order matters. Waiters are released first so no operation stays blocked, the worker and
   * position threads are joined before super.release so none of them calls into a released player,
   * and the proxy and service binding are handled last. stopSecurityCheck at the end also sets the
   * state to END.
   */
  public void release()
  {
    Log.d("DlnaMediaPlayer", "release() start.");
    if (this.mTaskWaiter != null) {
      this.mTaskWaiter.notifyAllTasksLock();
    }
    // The worker is interrupted and joined. If the join itself is interrupted, the reference is
    // kept.
    if (this.mThread != null) {
      this.mThread.interrupt();
      try {
        this.mThread.join();
        this.mThread = null;
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

    }

    synchronized (this.mCurrentStateLock) {
      this.mCurrentState = 9;
    }
    // setEnd comes before interrupt, so the loop sees m_end as soon as its sleep is broken.
    if (this.mTsPositionThread != null) {
      this.mTsCurrentPosition.setEnd();
      this.mTsPositionThread.interrupt();
      try {
        this.mTsPositionThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      this.mTsPositionThread = null;
      this.mTsCurrentPosition = null;
      this.mAvcTsProxyFlag = false;
    }
    super.release();
    if (this.mTransferProxy != null) {
      this.mTransferProxy.shutdown();
      this.mTransferProxy.release();
      this.mTransferProxy = null;
    }

    // Unbinds only a binding this instance made. mRmsmBinder itself is left as it is.
    if (this.mRmsmConnectionFlag) {
      this.mContext.unbindService(this.mRmsmConnection);
      this.mRmsmConnectionFlag = false;
    }
    stopSecurityCheck();
    Log.d("DlnaMediaPlayer", "release() end.");
  }

  /**
   * Returns the flag last set by setMediaOperationCaps; before the first prepare it is the default
   * false.
   */
  public boolean canByteSeek()
  {
    Log.d("DlnaMediaPlayer", "canByteSeek() start.");
    Log.d("DlnaMediaPlayer", "canByteSeek: " + this.mCanByteSeek);
    Log.d("DlnaMediaPlayer", "canByteSeek() end.");
    return this.mCanByteSeek;
  }

  public boolean canPause() {
    Log.d("DlnaMediaPlayer", "canPause() start.");
    Log.d("DlnaMediaPlayer", "canPause: " + this.mCanPause);
    Log.d("DlnaMediaPlayer", "canPause() end.");
    return this.mCanPause;
  }

  public boolean canTimeSeek() {
    Log.d("DlnaMediaPlayer", "canTimeSeek() start.");
    Log.d("DlnaMediaPlayer", "canTimeSeek: " + this.mCanTimeSeek);
    Log.d("DlnaMediaPlayer", "canTimeSeek() end.");
    return this.mCanTimeSeek;
  }

  /**
   * Both branches return mContentSize unchanged, where -1 means the size is not known.
   */
  public long getContentSize()
  {
    Log.d("DlnaMediaPlayer", "getContentSize() start.");
    if (0L < this.mContentSize) {
      Log.v("DlnaMediaPlayer", "getContentSize: " + this.mContentSize);
      return this.mContentSize;
    }

    Log.v("DlnaMediaPlayer", "getContentSize: " + this.mContentSize);
    Log.d("DlnaMediaPlayer", "getContentSize() end.");
    return this.mContentSize;
  }

  public long getCurrentBytePosition() {
    Log.d("DlnaMediaPlayer", "getCurrentBytePosition() start.");
    Log.v("DlnaMediaPlayer", "getCurrentBytePosition: " + 0L);
    Log.d("DlnaMediaPlayer", "getCurrentBytePosition() end.");
    return 0L;
  }

  public PlayCapability getPlayCapability() {
    Log.d("DlnaMediaPlayer", "getPlayCapability() start.");
    Log.d("DlnaMediaPlayer", "getPlayCapability: " + this.mPlayCapability);
    Log.d("DlnaMediaPlayer", "getPlayCapability() end.");
    return this.mPlayCapability;
  }

  /**
   * A null item, an unsupported class type or no matching resource gives IMPOSSIBLE. Otherwise the
   * matching result code is mapped by getPlayCapability(MatchedResResult).
   */
  public PlayCapability getPlayCapability(ContentItem item) {
    Log.d("DlnaMediaPlayer", "getPlayCapability(item) start.");
    if (item == null) {
      return PlayCapability.IMPOSSIBLE;
    }

    TargetResSelector.MatchedResResult match = null;
    try {
      match = selectTarget(item);
      if (match == null)
        return PlayCapability.IMPOSSIBLE;
    }
    catch (UnsupportedMediaFormatException e)
    {
      return PlayCapability.IMPOSSIBLE;
    }

    PlayCapability ret = getPlayCapability(match);
    Log.d("DlnaMediaPlayer", "getPlayCapability(item): " + ret);
    Log.d("DlnaMediaPlayer", "getPlayCapability(item) end.");

    return ret;
  }

  /**
   * Joins all sink entries with commas, in the order DLNA video, DTCP-IP video, DLNA audio,
   * DTCP-IP audio. With all four lists empty it returns null rather than an empty string.
   */
  public String getProtocolInfo() {
    Log.d("DlnaMediaPlayer", "getProtocolInfo() start.");
    ArrayList<ProtocolInfo> res = new ArrayList<ProtocolInfo>();
    res.addAll(this.mSinkForDlnaPlayer.getVideoInfoList());
    res.addAll(this.mSinkForDtcpIpPlayer.getVideoInfoList());
    res.addAll(this.mSinkForDlnaPlayer.getAudioInfoList());
    res.addAll(this.mSinkForDtcpIpPlayer.getAudioInfoList());

    boolean firstFlag = true;
    String ret = null;
    for (ProtocolInfo info : res) {
      if (firstFlag) {
        ret = info.toString();
        firstFlag = false;
      } else {
        ret = ret + "," + info.toString();
      }
    }

    Log.d("DlnaMediaPlayer", "getProtocolInfo() end.");

    return ret;
  }

  /**
   * Runs under the task gate. After the platform prepare, the shadow state becomes PREPARED unless
   * it is ERROR or a TS seek is running, and then the capabilities are read from the prepared
   * player.
   */
  public void prepare() throws IOException
  {
    Log.d("DlnaMediaPlayer", "prepare() start.");
    try {
      this.mTaskWaiter.waitTasksLock();
      super.prepare();
      synchronized (this.mCurrentStateLock) {
        if ((0 != this.mCurrentState) && (!this.mTsSeeking))
          this.mCurrentState = 4;
      }
      setMediaOperationCaps();
    } finally {
      this.mTaskWaiter.notifyTasksLock();
    }
    Log.d("DlnaMediaPlayer", "prepare() end.");
  }

  /**
   * Unlike release, this only shuts the proxy down and keeps it, and the security thread keeps
   * running. The worker and TS position threads are stopped before the platform reset.
   */
  public void reset() {
    Log.d("DlnaMediaPlayer", "reset() start.");
    if (this.mTaskWaiter != null) {
      this.mTaskWaiter.notifyAllTasksLock();
    }
    if (this.mThread != null) {
      this.mThread.interrupt();
      try {
        this.mThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    // The position thread is stopped only for TS proxy playback, and the TS flag is cleared with
    // it.
    if ((this.mAvcTsProxyFlag) && (this.mTsPositionThread != null)) {
      this.mTsCurrentPosition.setEnd();
      this.mTsPositionThread.interrupt();
      try {
        this.mTsPositionThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      this.mTsPositionThread = null;
      this.mTsCurrentPosition = null;
      this.mAvcTsProxyFlag = false;
    }
    Log.d("DlnaMediaPlayer", "super.reset start.");
    super.reset();
    Log.d("DlnaMediaPlayer", "super.reset end.");
    synchronized (this.mCurrentStateLock) {
      // During a TS seek, the shadow state is left for the seek path to set.
      if (!this.mTsSeeking) {
        this.mCurrentState = 1;
      }
    }
    // Capabilities, sizes and durations go back to their defaults; the target resource and proxy
    // info stay.
    clear();
    if (this.mTransferProxy != null) {
      this.mTransferProxy.shutdown();
    }

    Log.d("DlnaMediaPlayer", "reset() end.");
  }

  /**
   * Seeks by time. DTCP content on an unprotected Wi-Fi access point throws
   * UnprotectedAccesspointException. With the TS proxy, a SeekForProxy thread reconnects the proxy
   * at mSec and this call joins that thread until it finishes. Otherwise the plain
   * MediaPlayer seek runs under the task flag.
   */
  public void seekTo(int mSec) {
    Log.d("DlnaMediaPlayer", "seekTo(" + mSec + ") start.");
    if ((isDtcpResource()) && (isOpenNetwork())) {
      throw new UnprotectedAccesspointException();
    }

    if ((this.mTransferProxy != null) && (this.mAvcTsProxyFlag))
    {
      // INITIALIZED (2) and STOPPED (7) are rejected. Other states hand the seek to SeekForProxy,
      // which itself returns at once for ERROR, IDLE, STOPPED or END.
      if ((2 == this.mCurrentState) || (7 == this.mCurrentState))
      {
        throw new IllegalStateException("Invalid state.");
      }
      // The seek thread is staged under mNextThreadLock and started only if tryLock succeeds right
      // after the unlock. Holding the lock during the join keeps the startup-finished event from
      // starting another worker in the meantime.
      this.mNextThreadLock.lock();
      this.mSeekPosProxy = mSec;
      this.mSeekSetter = new SeekForProxy(this, mSec);
      this.mNextThread = new Thread(this.mSeekSetter);
      this.mNextThreadLock.unlock();
      if (this.mNextThreadLock.tryLock()) {
        this.mThread = this.mNextThread;
        this.mNextThread = null;
        this.mThread.start();
        try {
          this.mThread.join();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        this.mNextThreadLock.unlock();
      }
    } else {
      try {
        // Non-proxy seeks use the platform seek under the task gate, and completion arrives
        // through mSeekCompleteListenerWrapper.
        this.mTaskWaiter.waitTasksLock();
        super.seekTo(mSec);
      } finally {
        this.mTaskWaiter.notifyTasksLock();
      }
    }

    Log.d("DlnaMediaPlayer", "seekTo(" + mSec + ") end.");
  }

  /**
   * Clamps the target first: -5 becomes 0, and 1500 with a known size of 1000 becomes 1000. With
   * an unknown size (-1), no upper clamp is applied.
   */
  public void seekToByte(long msByte) {
    Log.d("DlnaMediaPlayer", "seekToByte(" + msByte + ") start.");
    if ((isDtcpResource()) && (isOpenNetwork())) {
      throw new UnprotectedAccesspointException();
    }

    if (msByte < 0L) {
      Log.v("DlnaMediaPlayer", "Attempt to seek to invalid byte position: " + msByte);
      msByte = 0L;
    }
    else if ((0L < this.mContentSize) && (this.mContentSize < msByte)) {
      Log.v("DlnaMediaPlayer", "Attempt to seek to past end of file: request=" + msByte + ", EOF=" + this.mContentSize);
      msByte = this.mContentSize;
    }

    this.mCurrentBytePos = msByte;
    // Only the first byte seek is sent to the player. Once mSeekBytePos holds a position, later
    // calls only record the request in mCurrentBytePos until clear() sets mSeekBytePos back to -1.
    if (this.mSeekBytePos < 0L) {
      getContentSize();
      try {
        doSeekToByte(msByte);
        this.mSeekBytePos = msByte;
        this.mCurrentBytePos = msByte;
      }
      catch (IllegalStateException ise) {
        // State errors from invoke go back to the caller. Any other failure is only logged, and
        // mSeekBytePos stays -1.
        Log.v("DlnaMediaPlayer", "seekToByte() is failed by state.");
        throw ise;
      }
      catch (Exception e) {
        Log.v("DlnaMediaPlayer", "seekToByte() is failed.");
      }

    }
    else
    {
      Log.v("DlnaMediaPlayer", "Seek in progress - queue up seekToByte[" + msByte + "]");
      this.mCurrentBytePos = msByte;
    }
    Log.d("DlnaMediaPlayer", "seekToByte(" + msByte + ") end.");
  }

  /**
   * The context argument is used only in the non-proxy branch; the proxy branch passes mContext.
   * In mode 2 the URI is converted, handed to a new TransferProxy, and replaced by the proxy's
   * local URI before the platform sees it.
   */
  public void setDataSource(Context context, Uri uri) throws IOException
  {
    Log.d("DlnaMediaPlayer", "setDataSource(Context, Uri) start.");
    try {
      this.mTaskWaiter.waitTasksLock();

      if (uri != null) {
        Log.d("DlnaMediaPlayer", "setDataSource() Uri:" + uri.toString());
        if ((uri.getScheme() != null) && (this.mUseAsPlayer == 0) && (uri.getScheme().indexOf("asplayer") == 0)) {
          Uri convertedUri = Uri.parse(uri.toString().substring(11));
          uri = convertedUri;
          Log.d("DlnaMediaPlayer", "setDataSource() convertedUri:" + uri.toString());
        }
        if (this.mUseAsPlayer == 2) {
          Log.d("DlnaMediaPlayer", "create TransferProxy");
          // Duration query value in milliseconds for local TS content. A non-numeric value throws
          // NumberFormatException out of this method.
          String duration = uri.getQueryParameter("jp.co.prirolix.player.duration");
          if (duration != null) {
            this.m_duration = Integer.parseInt(duration);
          }
          // A proxy from an earlier source is released before a new one replaces it.
          if (this.mTransferProxy != null) {
            this.mTransferProxy.release();
          }
          this.mTransferProxy = new TransferProxy();
          this.mTransferProxy.setTransferProxyEventListener(this.mProxyListener);

          URIQueryCreator creator = new URIQueryCreator(uri);
          creator.setCcmDBPath(CcmInfo.getCcmDatabasePath(this.mContext));
          Uri tempuri = creator.getConvertUri();
          Log.v("DlnaMediaPlayer", "original uri  : " + uri);
          Log.v("DlnaMediaPlayer", "additional uri: " + tempuri);
          this.mTransferProxyInfo = new TransferProxyInfo(tempuri.toString());
          String localUri = this.mTransferProxy.initWithContentURL(this.mTransferProxyInfo);
          // The check runs before mTargetUri is assigned and before startup, so a failed init
          // leaves those from the earlier source.
          if (localUri == null)
            throw new IllegalArgumentException("localUri is null.");
          this.mTargetUri = tempuri;

          this.mTransferProxy.startup(0);
          Uri originalUri = uri;
          if (localUri != null) {
            uri = Uri.parse(localUri);
          }
          // isAvcTsProxy consults mTargetRes first, so the mime type query of this URI decides
          // only while no DLNA resource has been set.
          this.mAvcTsProxyFlag = isAvcTsProxy(originalUri);
          if (this.mAvcTsProxyFlag) {
            Log.d("DlnaMediaPlayer", "create mTsCurrentPosition");
            // A new position thread is started each time. Because the field is overwritten, a
            // thread from an earlier source is stopped only if reset or release ran in between.
            this.mTsCurrentPosition = new TsCurrentPosition(this);
            Log.d("DlnaMediaPlayer", "create mTsCurrentPosition = " + this.mTsCurrentPosition);
            this.mTsPositionThread = new Thread(this.mTsCurrentPosition);
            this.mTsPositionThread.start();
            Log.d("DlnaMediaPlayer", "create mTsPositionThread = " + this.mTsPositionThread);
          }
        }
      }
      Log.v("DlnaMediaPlayer", "target: " + uri);
      // The proxy branch is taken whenever a proxy exists, even one created by an earlier call,
      // and its headers go with the request.
      if (this.mTransferProxy != null) {
        Map header = this.mTransferProxy.getHeaders();
        super.setDataSource(this.mContext, uri, header);
        synchronized (this.mCurrentStateLock) {
          // Only PREPARED moves back to INITIALIZED; IDLE stays IDLE in the shadow state.
          if ((4 == this.mCurrentState) && (!this.mTsSeeking))
            this.mCurrentState = 2;
        }
      }
      else {
        super.setDataSource(context, uri);
        synchronized (this.mCurrentStateLock) {
          if ((4 == this.mCurrentState) && (!this.mTsSeeking))
            this.mCurrentState = 2;
        }
      }
    }
    finally {
      this.mTaskWaiter.notifyTasksLock();
    }

    Log.d("DlnaMediaPlayer", "setDataSource(Context, Uri) end.");
  }

  /**
   * Mode 0 strips an asplayer prefix from the path. No proxy is created on this path.
   */
  public void setDataSource(String path) throws IOException
  {
    Log.d("DlnaMediaPlayer", "setDataSource(String) start.");
    try
    {
      this.mTaskWaiter.waitTasksLock();

      if ((path != null) && (this.mUseAsPlayer == 0)) {
        Log.d("DlnaMediaPlayer", "setDataSource() path:" + path);
        if (path.indexOf("asplayer") == 0) {
          String convertedPath = path.substring(11);
          path = convertedPath;
          Log.d("DlnaMediaPlayer", "setDataSource() convertedPath:" + path);
        }
      }
      super.setDataSource(path);
      synchronized (this.mCurrentStateLock) {
        if ((4 == this.mCurrentState) && (!this.mTsSeeking))
          this.mCurrentState = 2;
      }
    }
    finally {
      this.mTaskWaiter.notifyTasksLock();
    }

    Log.d("DlnaMediaPlayer", "setDataSource(String) end.");
  }

  public void setDataSource(ContentAudioItem audioItem)
    throws IOException, UnsupportedMediaFormatException
  {
    Log.d("DlnaMediaPlayer", "setDataSource(audioItem) start.");
    try {
      this.mTaskWaiter.waitTasksLock();
      // The content item path needs a Context for the service binding and for the URI overload of
      // the platform player.
      if (this.mContext == null) {
        throw new IllegalStateException("mContext == null");
      }

      doSetDataSource(audioItem);
    } finally {
      this.mTaskWaiter.notifyTasksLock();
    }
    Log.d("DlnaMediaPlayer", "setDataSource(audioItem) end.");
  }

  public void setDataSource(ContentVideoItem videoItem)
    throws IOException, UnsupportedMediaFormatException
  {
    Log.d("DlnaMediaPlayer", "setDataSource(videoItem) start.");
    try {
      this.mTaskWaiter.waitTasksLock();
      if (this.mContext == null) {
        throw new IllegalStateException("mContext == null");
      }

      doSetDataSource(videoItem);
    } finally {
      this.mTaskWaiter.notifyTasksLock();
    }
    Log.d("DlnaMediaPlayer", "setDataSource(videoItem) end.");
  }

  public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
    Log.d("DlnaMediaPlayer", "setOnPreparedListener() start.");
    this.mOnPreparedListener = onPreparedListener;
    Log.d("DlnaMediaPlayer", "setOnPreparedListener() end.");
  }

  public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
    Log.d("DlnaMediaPlayer", "setOnSeekCompleteListener() start.");
    this.mOnSeekCompleteListener = onSeekCompleteListener;
    Log.d("DlnaMediaPlayer", "setOnSeekCompleteListener() end.");
  }

  public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
    Log.d("DlnaMediaPlayer", "setOnErrorListener() start.");
    this.mOnErrorListener = errorListener;
    Log.d("DlnaMediaPlayer", "setOnErrorListener() end.");
  }

  public void setOnInfoListener(MediaPlayer.OnInfoListener infoListener) {
    Log.d("DlnaMediaPlayer", "setOnInfoListener() start.");
    this.mOnInfoListener = infoListener;
    Log.d("DlnaMediaPlayer", "setOnInfoListener() end.");
  }

  public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener) {
    Log.d("DlnaMediaPlayer", "setOnBufferingUpdateListener() start.");
    this.mOnBufferingUpdateListener = bufferingUpdateListener;
    Log.d("DlnaMediaPlayer", "setOnBufferingUpdateListener() end.");
  }

  /**
   * Before the platform start, the player is rebuilt from position 0 through the proxy in two
   * cases: it is paused after its stream dropped, or TS proxy playback has finished. Failures in
   * that rebuild propagate, with an IOException wrapped in IllegalStateException.
   */
  public void start()
  {
    Log.d("DlnaMediaPlayer", "start() start.");
    try {
      this.mTaskWaiter.waitTasksLock();
      if ((isDtcpResource()) && (isOpenNetwork())) {
        throw new UnprotectedAccesspointException();
      }
      if (((MEDIA_PLAYER_PAUSED == this.mCurrentState) && (this.mDisconnectAndSeek)) || ((MEDIA_PLAYER_PLAYBACK_COMPLETE == this.mCurrentState) && (this.mAvcTsProxyFlag)))
      {
        // resetFromWithin also shuts the proxy down, so below it is reinitialised and started at
        // 0.
        resetFromWithin();
        this.mSeekPosProxy = 0;

        // setDisplay(null) overwrites mSurfaceHolder, so the surface is kept in a local and
        // reattached after the new data source is set.
        SurfaceHolder holder = this.mSurfaceHolder;

        setDisplay(null);
        String localUri = this.mTransferProxy.initWithContentURL(this.mTransferProxyInfo);
        if (localUri == null) {
          throw new IllegalArgumentException("localUri is null.");
        }

        Log.d("DlnaMediaPlayer", "seekTo 0:" + this.mTargetUri.toString());
        this.mTransferProxy.startup(0);

        Uri uri = Uri.parse(localUri);
        Map header = this.mTransferProxy.getHeaders();
        try {
          Log.d("DlnaMediaPlayer", "seekTo " + uri);
          // The three-argument overload passes the proxy headers. Failures here are printed and
          // thrown on, so super.start() below does not run.
          setDataSource(this.mContext, uri, header);
          setDisplay(holder);
          DlnaMediaPlayer.this.prepareFromWithin();
          this.mDisconnectAndSeek = false;
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
          throw e;
        } catch (SecurityException e) {
          e.printStackTrace();
          throw e;
        } catch (IllegalStateException e) {
          e.printStackTrace();
          throw e;
        } catch (IOException e) {
          e.printStackTrace();
          throw new IllegalStateException(e);
        }
      }
      // Resumes TS position counting before the platform player starts.
      if (this.mTsPositionThread != null)
        this.mTsCurrentPosition.restart();
      else {
        Log.d("DlnaMediaPlayer", "mTsPositionThread not finded.");
      }
      super.start();
      synchronized (this.mCurrentStateLock) {
        // The shadow state becomes STARTED unless it is ERROR or a TS seek is running.
        if ((0 != this.mCurrentState) && (!this.mTsSeeking))
          this.mCurrentState = 5;
      }
    }
    finally {
      this.mTaskWaiter.notifyTasksLock();
    }
    Log.d("DlnaMediaPlayer", "start() end.");
  }

  public void stop()
  {
    Log.d("DlnaMediaPlayer", "stop() start.");
    try {
      this.mTaskWaiter.waitTasksLock();
      super.stop();
      synchronized (this.mCurrentStateLock) {
        // The TS flag and the position object are set together in setDataSource and
        // doSetDataSource, and release clears them together.
        if (this.mAvcTsProxyFlag)
          this.mTsCurrentPosition.pause();
        if ((0 != this.mCurrentState) && (!this.mTsSeeking))
          this.mCurrentState = 7;
      }
    }
    finally {
      this.mTaskWaiter.notifyTasksLock();
    }
    Log.d("DlnaMediaPlayer", "stop() end.");
  }

  /**
   * Resets per-source values only. mTargetRes, the proxy, the TS flags and the position thread are
   * left as they are.
   */
  private void clear()
  {
    this.mPlayCapability = PlayCapability.POSSIBLY_PLAYABLE;
    this.mCanPause = true;
    this.mCanTimeSeek = true;
    this.mCanByteSeek = false;
    this.mContentSize = -1L;
    this.mCurrentBytePos = -1L;
    this.mSeekBytePos = -1L;
    this.m_duration = 0;
    this.mSeekPosProxy = 0;
  }

  /**
   * Builds a confirmation request for the target resource, optionally redirected to a forwarded
   * host, and sends it through ConfirmContent. A 406 response yields null, other response errors
   * propagate, and runtime failures become HttpProtocolException.
   */
  private ConfirmatoryResult confirm()
    throws HttpProtocolException
  {
    Uri uri = this.mTargetRes.getUri();
    if (uri == null)
      throw new IllegalArgumentException("uri == null");
    int parcialType = 0;
    FourthField fourthField = this.mTargetRes.getProtocolInfo().getFourthField();
    // Flag 24 takes precedence over flag 23, giving parcial types 3 and 2; with neither flag set,
    // the type stays 0.
    if (fourthField.getFlagsPrimaryParam(24))
      parcialType = 3;
    else if (fourthField.getFlagsPrimaryParam(23)) {
      parcialType = 2;
    }

    SocketType socketType = SocketType.SOCKET_TYPE_STREAM;

    if (this.mForwardInfo != null) {
      String host = this.mForwardInfo.getGlobalIPAddress();
      int port = this.mForwardInfo.getHttpPort();
      int raport = this.mForwardInfo.getRakePort();
      int type = this.mForwardInfo.getSocketType();
      Log.d("DlnaMediaPlayer", "remote host = " + host);
      Log.d("DlnaMediaPlayer", "remote port = " + port);
      Log.d("DlnaMediaPlayer", "remote AKE port = " + raport);
      Log.d("DlnaMediaPlayer", "socket type = " + type);

      // The authority is rewritten only when all four forward values are set: authority "a:1" with
      // host "b" and port 2 gives "b:2". replace changes every occurrence of the authority text in
      // the URI string.
      if ((host != null) && (port != -1) && (raport != -1) && (type != -1)) {
        String authority = uri.getAuthority();
        String uriString = uri.toString();
        String srmHost = host + ":" + port;

        uriString = uriString.replace(authority, srmHost);

        uri = Uri.parse(uriString);

        // Socket type 2 selects UDT streaming, while 0, 1 and unknown values use a plain stream.
        switch (type)
        {
        case 0:
        default:
          socketType = SocketType.SOCKET_TYPE_STREAM;
          break;
        case 1:
          socketType = SocketType.SOCKET_TYPE_STREAM;
          break;
        case 2:
          socketType = SocketType.SOCKET_TYPE_UDT_STREAM;
        }
      }

    }

    Log.d("DlnaMediaPlayer", "confirm: " + uri);
    try
    {
      ConfirmatoryParameter parameter = new ConfirmatoryParameter(uri.toString(), parcialType, this.mNIName);

      parameter.setSocketType(socketType);
      parameter.addHeader("X-Telepathy-DLNAProxy-DMP", "SonyTVSideViewPlayer/1.0");
      return ConfirmContent.confirm(parameter);
    }
    catch (RuntimeException re) {
      // Runtime failures surface as HttpProtocolException, with the URI in the message.
      throw new HttpProtocolException("confirm() failed: " + uri);
    } catch (HttpResponseException e) {
      // A 406 status is tolerated and leads to a null result; every other response error
      // propagates to the caller.
      if (406 != e.getErrorCode()) {
        throw e;
      }
    }
    return null;
  }

  /**
   * Asks the player through invoke. The reply must be exactly one int (4 bytes), where any
   * non-zero value means yes; any other reply size throws UnsupportedOperationException. Both
   * parcels are recycled in every case.
   */
  private boolean doCanByteSeek()
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Parcel request = createRequest(3);
    Parcel reply = Parcel.obtain();
    try {
      invokeMethod(request, reply);
      if (4 != reply.dataSize()) {
        throw new UnsupportedOperationException("canByteSeek() reply is invalid.");
      }

      return 0 != reply.readInt();
    } finally {
      request.recycle();
      reply.recycle();
    }
  }

  /**
   * Same protocol as doCanByteSeek, with function code 5.
   */
  private boolean doCanPause()
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Parcel request = createRequest(5);
    Parcel reply = Parcel.obtain();
    try {
      invokeMethod(request, reply);
      if (4 != reply.dataSize()) {
        throw new UnsupportedOperationException("canByteSeek() reply is invalid.");
      }

      return 0 != reply.readInt();
    } finally {
      request.recycle();
      reply.recycle();
    }
  }

  /**
   * Same protocol as doCanByteSeek, with function code 4.
   */
  private boolean doCanTimeSeek()
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Parcel request = createRequest(4);
    Parcel reply = Parcel.obtain();
    try {
      invokeMethod(request, reply);
      if (4 != reply.dataSize()) {
        throw new UnsupportedOperationException("canByteSeek() reply is invalid.");
      }

      return 0 != reply.readInt();
    } finally {
      request.recycle();
      reply.recycle();
    }
  }

  /**
   * Calls Metadata.getBoolean(int) by reflection. Any failure, including a missing class or
   * method, is logged and reads as false.
   */
  private boolean doGetBooleanToMetadata(Object metadata, int key) {
    boolean ret = false;
    try {
      Class cls = ClassLoader.getSystemClassLoader().loadClass("android.media.Metadata");
      Method mthd = cls.getMethod("getBoolean", new Class[] { Integer.TYPE });
      ret = ((Boolean)mthd.invoke(metadata, new Object[] { new Integer(key) })).booleanValue();
    } catch (Exception e) {
      Log.v("DlnaMediaPlayer", "getBoolean.invoke() is failed.", e);
    }
    return ret;
  }

  /**
   * Calls Metadata.has(int) by reflection. Any failure reads as false, which
   * setMediaOperationCapsByMetadata treats like an absent key and so as available.
   */
  private boolean doHasToMetadata(Object metadata, int key) {
    boolean ret = false;
    try {
      Class cls = ClassLoader.getSystemClassLoader().loadClass("android.media.Metadata");
      Method mthd = cls.getMethod("has", new Class[] { Integer.TYPE });
      ret = ((Boolean)mthd.invoke(metadata, new Object[] { new Integer(key) })).booleanValue();
    } catch (Exception e) {
      Log.v("DlnaMediaPlayer", "has.invoke() is failed.", e);
    }
    return ret;
  }

  // calls the hidden MediaPlayer.invoke(Parcel, Parcel) by reflection
  private void invokeMethod(Parcel request, Parcel reply)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Method method = null;
    try
    {
      // The method is looked up on the runtime class on every call, and a lookup failure is logged
      // and rethrown.
      method = this.getClass().getMethod("invoke", new Class[] { Parcel.class, Parcel.class });
    } catch (Exception e) {
      Log.v("DlnaMediaPlayer", "getMethod(invoke) is failed.", e);
      throw e;
    }

    // The request is rewound to position 0 before sending. A non-zero status result becomes
    // IllegalStateException, and every failure is logged and rethrown to the caller.
    request.setDataPosition(0);
    try {
      Object resObj = method.invoke(this, new Object[] { request, reply });
      Log.v("DlnaMediaPlayer", "invoke() end");
      if ((resObj != null) && (0 != ((Integer)resObj).intValue()))
        throw new IllegalStateException("invoke failed: " + resObj);
    }
    catch (Exception e)
    {
      Log.v("DlnaMediaPlayer", "method.invoke() is failed.");
      throw e;
    }
  }

  /**
   * The request holds the interface header, the action code for function 0 and then the offset as
   * a long. The reply is not read.
   */
  private void doSeekToByte(long offset) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Parcel request = createRequest(0);
    setRequestLongValue(request, offset);

    Parcel reply = Parcel.obtain();
    try {
      invokeMethod(request, reply);
    } finally {
      request.recycle();
      reply.recycle();
    }
  }

  /**
   * Order of steps: reset per-source values, choose the target resource, refuse DTCP on an open
   * access point, fetch forwarding info through the bound service, build the URI for the current
   * mode, optionally route it through a new proxy, then hand it to the platform.
   */
  private void doSetDataSource(ContentItem item)
    throws IOException, UnsupportedMediaFormatException
  {
    if (item == null) {
      throw new IllegalArgumentException("item == null");
    }
    // Defaults are restored before selection, so a failed selection leaves the capabilities at
    // their defaults and the earlier target resource in place.
    clear();

    setTarget(item);

    if ((isDtcpResource()) && (isOpenNetwork())) {
      throw new UnprotectedAccesspointException();
    }

    this.m_udn = item.getUdn();
    Uri uri = null;
    URIQueryCreator creator = new URIQueryCreator(this.mTargetRes);
    // A present but empty rateset value becomes "0x01", while an absent one adds no rating.
    this.m_rating = item.getValue("sptv-tuner-1-00-rateset", 0);
    if (this.m_rating != null) {
      if (this.m_rating.equals(""))
        this.m_rating = "0x01";
      creator.setRating(m_rating);
    }
    // Binds only while no binder is held; flag 1 is Context.BIND_AUTO_CREATE. A timeout is only
    // logged and an interrupt is ignored, and the code goes on with whatever binder is set by
    // then.
    if (this.mRmsmBinder == null) {
      Intent intent = new Intent("jp.co.prirolix.dlna.rmsm.api.s0005.action.SPECIFY");
      intent.setPackage(this.mContext.getPackageName());
      this.mRmsmBindSignal = new CountDownLatch(1);
      if (this.mContext.bindService(intent, this.mRmsmConnection, 1)) {
        this.mRmsmConnectionFlag = true;
        try {
          if (!this.mRmsmBindSignal.await(1000L, TimeUnit.MILLISECONDS))
            Log.d("DlnaMediaPlayer", "rmsm bind timeout");
        }
        catch (InterruptedException e) {
        }
      }
      else {
        Log.d("DlnaMediaPlayer", "rmsm bind failed");
      }
    }
    // Forwarding info is fetched again for every item, by UDN. A RemoteException or a missing
    // binder leaves it null, and confirm() then uses the resource URI unchanged.
    this.mForwardInfo = null;
    try {
      if (this.mRmsmBinder != null) {
        this.mForwardInfo = this.mRmsmBinder.getForwardInfo(this.m_udn);
      }
    }
    catch (RemoteException re) {
    }
    boolean isIppltvResource = false;
    try {
      // The item counts as an ippltv resource only when the value is exactly "1"; read errors
      // leave it false.
      String ippltv = item.getValue("pxn:ippltvEnable", 0);
      if (ippltv != null)
        isIppltvResource = ippltv.equals("1");
    } catch (IOException ioe) {
    }
    creator.setNIName(this.mNIName);
    creator.setTimeoutConnect(this.mTimeoutConnect);
    creator.setTimeoutStalled(this.mTimeoutStalled);
    creator.setUdn(m_udn);
    if (this.mForwardInfo != null) {
      String host = this.mForwardInfo.getGlobalIPAddress();
      int port = this.mForwardInfo.getHttpPort();
      int raport = this.mForwardInfo.getRakePort();
      int type = this.mForwardInfo.getSocketType();
      int localport = this.mForwardInfo.getLocalHttpPort();
      int localraport = this.mForwardInfo.getLocalRakePort();
      Log.d("DlnaMediaPlayer", "remote host = " + host);
      Log.d("DlnaMediaPlayer", "remote port = " + port);
      Log.d("DlnaMediaPlayer", "remote AKE port = " + raport);
      Log.d("DlnaMediaPlayer", "socket type = " + type);
      Log.d("DlnaMediaPlayer", "remote Local HTTP port = " + localport);
      Log.d("DlnaMediaPlayer", "remote Local AKE port = " + localraport);

      // Forwarding is applied only when an AKE port is known. A missing host or HTTP port falls
      // back to the resource URI, and a missing socket type falls back to 1, which maps to
      // GENERAL.
      if (raport != -1) {
        if (host == null) {
          host = this.mTargetRes.getUri().getHost();
          Log.d("DlnaMediaPlayer", "remote host(sub) = " + host);
        }
        creator.setRAHost(host);
        if (port == -1) {
          port = this.mTargetRes.getUri().getPort();
          Log.d("DlnaMediaPlayer", "remote port(sub) = " + port);
        }
        creator.setRAPort(String.valueOf(port));
        creator.setDtcp1RAPort(String.valueOf(raport));
        if (type == -1) {
          type = 1;
          Log.d("DlnaMediaPlayer", "socket type(sub) = " + type);
        }
        switch (type) {
        case 0:
        case 1:
        default:
          creator.setSocketType("GENERAL");
          break;
        case 2:
          creator.setSocketType("UDT");
        }

        if (localport != -1) {
          creator.setRALocalPort(String.valueOf(localport));
        }
        if (localraport != -1)
          creator.setDtcp1RALocalPort(String.valueOf(localraport));
      }
    }
    // Mode 0 plays the resource URI as listed. Modes 1 and 2 use the URI built by URIQueryCreator
    // from all the values set above.
    if (this.mUseAsPlayer != 0)
    {
      uri = creator.getConvertUri(-1L, isIppltvResource);
    }
    else uri = this.mTargetRes.getUri();

    if (this.mUseAsPlayer == 2) {
      Log.d("DlnaMediaPlayer", "create TransferProxy");
      if (this.mTransferProxy != null) {
        this.mTransferProxy.release();
      }
      this.mTransferProxy = new TransferProxy();
      this.mTransferProxy.setTransferProxyEventListener(this.mProxyListener);
      this.mTransferProxyInfo = new TransferProxyInfo(uri.toString());
      String localUri = this.mTransferProxy.initWithContentURL(this.mTransferProxyInfo);
      if (localUri == null)
        throw new IllegalArgumentException("localUri is null.");
      this.mTargetUri = uri;
      this.mTransferProxy.startup(0);
      uri = Uri.parse(localUri);
      // Passing null means only the resource's profile name decides, since setTarget has just set
      // mTargetRes.
      this.mAvcTsProxyFlag = isAvcTsProxy(null);
      if (this.mAvcTsProxyFlag) {
        Log.d("DlnaMediaPlayer", "create mTsCurrentPosition");
        this.mTsCurrentPosition = new TsCurrentPosition(this);
        Log.d("DlnaMediaPlayer", "create mTsCurrentPosition = " + this.mTsCurrentPosition);
        this.mTsPositionThread = new Thread(this.mTsCurrentPosition);
        this.mTsPositionThread.start();
        Log.d("DlnaMediaPlayer", "create mTsPositionThread = " + this.mTsPositionThread);
      }
    }
    Log.d("DlnaMediaPlayer", "target: " + uri);
    // Without a Context the URI goes to the platform as a string. Otherwise the proxy headers are
    // used whenever a proxy exists.
    if (this.mContext != null) {
      if (this.mTransferProxy != null) {
        Map header = this.mTransferProxy.getHeaders();
        super.setDataSource(this.mContext, uri, header);
        synchronized (this.mCurrentStateLock) {
          if ((4 == this.mCurrentState) && (!this.mTsSeeking))
            this.mCurrentState = 2;
        }
      }
      else {
        super.setDataSource(this.mContext, uri);
        synchronized (this.mCurrentStateLock) {
          if ((4 == this.mCurrentState) && (!this.mTsSeeking))
            this.mCurrentState = 2;
        }
      }
    } else {
      super.setDataSource(uri.toString());
      synchronized (this.mCurrentStateLock) {
        if ((4 == this.mCurrentState) && (!this.mTsSeeking))
          this.mCurrentState = 2;
      }
    }
  }

  /**
   * Result code 10000 maps to PLAYABLE and 10001 to POSSIBLY_PLAYABLE; anything else is
   * IMPOSSIBLE.
   */
  private PlayCapability getPlayCapability(TargetResSelector.MatchedResResult result)
  {
    PlayCapability ret = PlayCapability.IMPOSSIBLE;
    switch (result.getProtocolMatchingResult().getMatchResult()) {
    case 10000:
      ret = PlayCapability.PLAYABLE;
      break;
    case 10001:
      ret = PlayCapability.POSSIBLY_PLAYABLE;
    }

    return ret;
  }

  private void initialize(Context context, String configPath) throws IOException, DataFormatException {
    if (context == null) {
      throw new IllegalArgumentException("context == null");
    }
    this.mContext = context;
    initialize(configPath);
  }

  /**
   * The wrappers are registered on the platform player before anything else, so every callback
   * passes through them.
   */
  private void initialize(String configPath) throws IOException, DataFormatException
  {
    if (configPath == null) {
      throw new IllegalArgumentException("configPath == null");
    }
    super.setOnPreparedListener(this.mPreparedListenerWrapper);
    super.setOnSeekCompleteListener(this.mSeekCompleteListenerWrapper);
    super.setOnErrorListener(this.mErrorListenerWrapper);
    super.setOnCompletionListener(this.mCompletionListenerWrapper);
    super.setOnInfoListener(this.mInfoListenerWrapper);
    super.setOnBufferingUpdateListener(this.mBufferingUpdateListenerWrapper);
    readConfigFile(configPath);

    // Message handling needs a Looper: the constructing thread's if it has one, otherwise the main
    // looper.
    Looper looper = Looper.myLooper();
    if (looper != null) {
      this.mEventHandler = new EventHandler(this, looper);
    } else {
      looper = Looper.getMainLooper();
      if (looper != null)
        this.mEventHandler = new EventHandler(this, looper);
      else {
        this.mEventHandler = null;
      }
    }
    // The security thread is started only when a Context was given.
    if (this.mContext != null)
      startSecurityCheck();
  }

  /**
   * A resource is DTCP when its third protocol-info field carries a DTCP1HOST parameter. With no
   * target resource, the answer is false.
   */
  private boolean isDtcpResource()
  {
    return (this.mTargetRes != null) && (this.mTargetRes.getProtocolInfo().getThirdField().getParameter("DTCP1HOST") != null);
  }

  /**
   * Checks the Wi-Fi access point only when mNIIndex is 0 or below. NOT_PROTECTED gives true, the
   * other listed statuses give false, and any other status throws RuntimeException.
   */
  private boolean isOpenNetwork()
  {
    boolean ret = false;
    if (this.mNIIndex <= 0) {
      WifiStatus status = NetworkAuthenticationChecker.checkAccessPoint(this.mContext.getApplicationContext());

      switch (status) {
      case OK_PROTECTED:
      case WIFI_IS_NOT_ENABLED:
      case NO_ACCESS_POINT_FOUND:
      case NO_CONNECTING_ACCESS_POINT:
        break;
      case NOT_PROTECTED:
        ret = true;
        break;
      default:
        throw new RuntimeException("WifiManager is not enable.");
      }
    }
    return ret;
  }

  /**
   * Reads the properties, then builds the sink lists and vendor names, resolves the interface
   * name, and sets the timeouts and mode last. The file stream is closed even if loading fails.
   */
  private void readConfigFile(String configPath) throws IOException, DataFormatException {
    Properties config = new Properties();

    FileInputStream configStream = new FileInputStream(configPath);
    try {
      config.load(configStream);
    } finally {
      configStream.close();
    }

    String key = "sinkctss.protocolInfo_audio_dlna";
    List sinkAudioList = null;

    sinkAudioList = genProtocolInfoList(config, key);
    key = "sinkctss.protocolInfo_video_dlna";
    List sinkVideoList = null;

    sinkVideoList = genProtocolInfoList(config, key);
    this.mSinkForDlnaPlayer = new SinkProtocolInfo(sinkAudioList, sinkVideoList);

    key = "sinkctss.protocolInfo_audio_dtcpip";
    List sinkAudioListForDtcpip = null;

    sinkAudioListForDtcpip = genProtocolInfoList(config, key);
    key = "sinkctss.protocolInfo_video_dtcpip";
    List sinkVideoListForDtcpip = null;

    sinkVideoListForDtcpip = genProtocolInfoList(config, key);
    this.mSinkForDtcpIpPlayer = new SinkProtocolInfo(sinkAudioListForDtcpip, sinkVideoListForDtcpip);

    key = "protocolmatching.vendor_profileName";
    List vendorPNList = null;

    vendorPNList = genVendorProfileNameList(config, key);
    this.mVendorPNForPlayer = new VendorProfileName(vendorPNList);

    // A negative index asks WifiNicSelector. A selection failure is logged and leaves mNIName
    // null.
    if (this.mNIIndex < 0) {
      try {
        NicSelectorResult nsres = WifiNicSelector.selectNetworkInterface();

        if (nsres != null) {
          NetworkInterface nif = nsres.getNetworkInterface();

          if (nif != null)
            this.mNIName = nif.getName();
        }
      }
      catch (SocketException se) {
        Log.d("DlnaMediaPlayer", "selectNetworkInterface() is failed.", se);
      }
    }
    else {
      // A given index requires key ni_name_<index>, so index 1 reads ni_name_1; a missing key
      // throws IllegalArgumentException.
      key = "ni_name_" + String.valueOf(this.mNIIndex);
      String niName = config.getProperty(key);
      if (niName == null)
        throw new IllegalArgumentException("Illeagal niIndex");
      Log.v("DlnaMediaPlayer", "niName :" + niName);
      this.mNIName = niName;
    }

    this.mTimeoutConnect = getTimeout(config, "player.timeout.connect", 30);
    this.mTimeoutStalled = getTimeout(config, "player.timeout.stalled", 30);

    // Missing or non-numeric values read as 0 through getIntegerSetting, and negatives are raised
    // to 0.
    this.mUseAsPlayer = getIntegerSetting(config, "player.behavior.USE_ALPHASYS_PLAYER");
    Log.d("DlnaMediaPlayer", "mUseAsPlayer: " + this.mUseAsPlayer);
    if (this.mUseAsPlayer < 0)
      this.mUseAsPlayer = 0;
  }

  /**
   * Returns 0 for a missing or unparsable value.
   */
  private int getIntegerSetting(Properties config, String key)
  {
    int result = 0;
    String temp = config.getProperty(key);
    if (temp != null)
      try {
        result = Integer.parseInt(temp);
      }
      catch (NumberFormatException e) {
      }
    return result;
  }

  /**
   * Keeps the default unless the value parses and lies in 30..180. For example, 45 is used, while
   * 200, 10 or "abc" give the default.
   */
  private static int getTimeout(Properties config, String key, int defaultTimeout) {
    int timeout = defaultTimeout;
    String timeoutString = config.getProperty(key);
    if (timeoutString != null) {
      try {
        int tmp = Integer.parseInt(timeoutString);

        if ((30 <= tmp) && (tmp <= 180))
          timeout = tmp;
      }
      catch (NumberFormatException e) {
      }
    }
    return timeout;
  }

  /**
   * Reads attr_0, attr_1 and so on, up to the first missing index: with keys _0, _1 and _3, only
   * two entries are read. The while condition itself is never false. A malformed entry throws
   * DataFormatException from ProtocolInfo.
   */
  private List<ProtocolInfo> genProtocolInfoList(Properties config, String attr) throws DataFormatException
  {
    List infoList = new ArrayList();
    String key = null;

    int index = 0;
    while ((key = attr + "_" + String.valueOf(index)) != null) {
      String value = config.getProperty(key);
      if (value == null) {
        break;
      }
      infoList.add(new ProtocolInfo(value));
      index++;
    }
    return infoList;
  }

  /**
   * Same numbering scheme as genProtocolInfoList, keeping the raw strings.
   */
  private List<String> genVendorProfileNameList(Properties config, String attr) {
    List vendorPNList = new ArrayList();
    String key = null;

    int index = 0;
    while ((key = attr + "_" + String.valueOf(index)) != null) {
      String value = config.getProperty(key);
      if (value == null) {
        break;
      }
      vendorPNList.add(value);
      index++;
    }
    return vendorPNList;
  }

  /**
   * Class type 3 uses the audio sink lists without vendor names, and type 4 uses the video lists
   * with them. Any other type throws UnsupportedMediaFormatException.
   */
  private TargetResSelector.MatchedResResult selectTarget(ContentItem item) throws UnsupportedMediaFormatException
  {
    TargetResSelector.MatchedResResult ret = null;

    List vendorList = null;
    List dlnaList = null;
    List dtcpipList = null;
    int mediaType = 0;

    switch (item.getUpnpClassTypes()) {
    case 3:
      dlnaList = this.mSinkForDlnaPlayer.getAudioInfoList();
      dtcpipList = this.mSinkForDtcpIpPlayer.getAudioInfoList();
      mediaType = 1;
      break;
    case 4:
      dlnaList = this.mSinkForDlnaPlayer.getVideoInfoList();
      dtcpipList = this.mSinkForDtcpIpPlayer.getVideoInfoList();
      vendorList = this.mVendorPNForPlayer.getVendorPNList();
      mediaType = 2;
      break;
    default:
      throw new UnsupportedMediaFormatException("Unsupported UpnpClassType");
    }

    ret = TargetResSelector.selectTargetForPlayer(item, mediaType, dlnaList, dtcpipList, vendorList);

    return ret;
  }

  /**
   * Queries pause, time seek and byte seek through invoke. If any query fails, all three are taken
   * from metadata instead; if that also fails, they fall back to true, true and false.
   */
  final void setMediaOperationCaps()
  {
    try {
      this.mCanPause = doCanPause();
      this.mCanTimeSeek = doCanTimeSeek();
      this.mCanByteSeek = doCanByteSeek();
    }
    catch (Exception e)
    {
      Log.v("DlnaMediaPlayer", "send_canXXX() is failed.");
      try {
        setMediaOperationCapsByMetadata();
      } catch (Exception predicateException) {
        Log.v("DlnaMediaPlayer", "MediaPlayer.getMetadata() is failed.");
        this.mCanPause = true;
        this.mCanTimeSeek = true;
        this.mCanByteSeek = false;
      }
    }
    Log.v("DlnaMediaPlayer", "PAUSE: " + this.mCanPause + ", TIME: " + this.mCanTimeSeek + ", BYTE: " + this.mCanByteSeek);
  }

  /**
   * A key missing from the metadata counts as available, so pause is false only when key 29 is
   * present and false. Time seek is true when either direction passes the same test, and byte seek
   * is always false here.
   */
  private void setMediaOperationCapsByMetadata()
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Method getMetadata = null;
    try
    {
      getMetadata = getClass().getMethod("getMetadata", new Class[] { Boolean.TYPE, Boolean.TYPE });
    } catch (Exception e) {
      Log.v("DlnaMediaPlayer", "getMethod(getMetadata) is failed.", e);
      throw e;
    }
    try
    {
      Object resObj = getMetadata.invoke(this, new Object[] { Boolean.valueOf(false), Boolean.valueOf(false) });
      if (resObj == null) {
        throw new UnsupportedOperationException();
      }
      if ((!doHasToMetadata(resObj, 29)) || (doGetBooleanToMetadata(resObj, 29)))
      {
        this.mCanPause = true;
      }
      else {
        this.mCanPause = false;
      }
      boolean bcback = (!doHasToMetadata(resObj, 30)) || (doGetBooleanToMetadata(resObj, 30));
      boolean bcforw = (!doHasToMetadata(resObj, 31)) || (doGetBooleanToMetadata(resObj, 31));
      if ((bcback) || (bcforw))
        this.mCanTimeSeek = true;
      else {
        this.mCanTimeSeek = false;
      }
      this.mCanByteSeek = false;
    }
    catch (Exception e) {
      Log.v("DlnaMediaPlayer", "method.invoke() is failed.", e);
      throw e;
    }
  }

  /**
   * No resources give IllegalArgumentException, and no match or an IMPOSSIBLE result gives
   * UnsupportedMediaFormatException.
   */
  private void setTarget(ContentItem item) throws UnsupportedMediaFormatException
  {
    if (item.getAllRes().size() == 0) {
      throw new IllegalArgumentException("resource not exist.");
    }

    TargetResSelector.MatchedResResult match = selectTarget(item);
    if ((match == null) || (match.getRes() == null)) {
      throw new UnsupportedMediaFormatException("PlayCapability.IMPOSSIBLE");
    }

    PlayCapability playCapability = getPlayCapability(match);
    switch (playCapability)
    {
    case PLAYABLE:
    case POSSIBLY_PLAYABLE:
      break;
    default:
      throw new UnsupportedMediaFormatException("PlayCapability.IMPOSSIBLE");
    }

    this.mPlayCapability = playCapability;
    // Fields change only after every check passes, so a failure keeps the previous target. clear()
    // does not reset mTargetRes, so a later URI source still sees this resource in getDuration and
    // isAvcTsProxy.
    this.mTargetRes = match.getRes();

    Log.d("DlnaMediaPlayer", "resource: " + this.mTargetRes.toString());
  }

  /**
   * The reply is one comma-separated string, so "100,200" becomes [100, 200]. A null string or an
   * invoke failure returns null.
   */
  public List<Integer> getAvailablePlaySpeed()
  {
    Log.d("DlnaMediaPlayer", "getAvailablePlaySpeed() start.");
    List res = null;

    Parcel request = createRequest(6);
    Parcel reply = Parcel.obtain();
    try
    {
      invokeMethod(request, reply);
      String playspeeds = reply.readString();
      if (playspeeds != null) {
        res = new ArrayList();
        String[] speeds = playspeeds.split(",");
        for (int idx = 0; idx < speeds.length; idx++)
          res.add(new Integer(speeds[idx]));
      }
      else {
        res = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      request.recycle();
      reply.recycle();
    }
    if (res == null)
      Log.v("DlnaMediaPlayer", "getAvailablePlaySpeed() is faild.");
    else {
      Log.v("DlnaMediaPlayer", "getAvailablePlaySpeed() is success.");
    }
    Log.d("DlnaMediaPlayer", "getAvailablePlaySpeed() end.");
    return res;
  }

  /**
   * The speed must appear in getAvailablePlaySpeed. The platform player is started first and the
   * speed sent afterwards, so a failing reply raises IllegalStateException with playback already
   * started. This path takes no task gate and leaves mCurrentState unchanged.
   */
  public void start(int playSpeed)
  {
    Log.d("DlnaMediaPlayer", "start(" + playSpeed + ") start.");
    if ((isDtcpResource()) && (isOpenNetwork())) {
      throw new UnprotectedAccesspointException();
    }
    List availbList = getAvailablePlaySpeed();
    if ((availbList != null) && (availbList.contains(new Integer(playSpeed)))) {
      super.start();
      Parcel request = createRequest(7);
      request.writeInt(playSpeed);
      Parcel reply = Parcel.obtain();
      int res = -1;
      try
      {
        invokeMethod(request, reply);
        if (reply.dataSize() == 4) {
          res = reply.readInt();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      } finally {
        request.recycle();
        reply.recycle();
      }

      if (res != 0) {
        Log.v("DlnaMediaPlayer", "start(int) is failed IllegalStateException.");
        throw new IllegalStateException();
      }
    } else {
      Log.v("DlnaMediaPlayer", "start(int) is failed IllegalArgumentException.");
      throw new IllegalArgumentException("playSpeed(" + playSpeed + ") not support");
    }
    Log.d("DlnaMediaPlayer", "start(" + playSpeed + ") end.");
  }

  /**
   * From SDK 9 on, the request starts with an interface token, and before that with a plain
   * string; both are followed by the action code.
   */
  private Parcel createRequest(int functionCode)
  {
    Parcel request = Parcel.obtain();
    int actionCode = getActionCode(functionCode);

    if (Build.VERSION.SDK_INT > 8)
      createRequestForGingerBread(request, actionCode);
    else {
      createRequestForFroyo(request, actionCode);
    }
    return request;
  }

  // from Jelly Bean on, the function codes are offset by 100
  private int getActionCode(int functionCode) {
    int actionCode = functionCode;

    if (Build.VERSION.SDK_INT >= 16) {
      actionCode += 100;
    }
    return actionCode;
  }

  private void createRequestForFroyo(Parcel request, int actionCode) {
    request.writeString("android.media.IMediaPlayer");
    request.writeInt(actionCode);
  }

  private void createRequestForGingerBread(Parcel request, int actionCode)
  {
    request.writeInterfaceToken("android.media.IMediaPlayer");
    // Capacity is grown to hold the action code int written next.
    int expectedTotalSize = request.dataSize() + 4;
    int capacity = request.dataCapacity();
    if (capacity < expectedTotalSize) {
      request.setDataCapacity(expectedTotalSize);
    }
    request.writeInt(actionCode);
  }

  /**
   * Both release branches write the same long.
   */
  private void setRequestLongValue(Parcel request, long value) {
    if (Build.VERSION.SDK_INT > 8)
      setRequestLongValueForGingerBread(request, value);
    else
      setRequestLongValueForFroyo(request, value);
  }

  private void setRequestLongValueForFroyo(Parcel request, long value)
  {
    request.writeLong(value);
  }

  private void setRequestLongValueForGingerBread(Parcel request, long value) {
    request.writeLong(value);
  }

  /**
   * The reply holds a count followed by five comma-separated strings: stream ids, dual types,
   * first languages, second languages and supplementary values, matched by index. A count of 0
   * gives null, and any failure is printed.
   */
  public List<AudioStreamInfo> getTotalAudioStreamInfo()
  {
    Log.d("DlnaMediaPlayer", "getTotalAudioStreamInfo() start.");
    List ret = null;
    Parcel request = createRequest(10);
    Parcel reply = Parcel.obtain();
    try {
      invokeMethod(request, reply);
      int length = reply.readInt();
      String streams = reply.readString();
      String dualtypes = reply.readString();
      String language0s = reply.readString();
      String language1s = reply.readString();
      String supplem1s = reply.readString();
      String[] list = null;
      if (length == 0)
      {
        ret = null;
      }
      else {
        list = streams.split(",");

        String[] list1 = dualtypes.split(",");

        String[] list2 = language0s.split(",");

        String[] list3 = language1s.split(",");

        String[] list4 = supplem1s.split(",");

        Log.v("DlnaMediaPlayer", "getTotalAudioStreamInfo() create ArrayList");
        ret = new ArrayList();
        for (int index = 0; index < length; index++) {
          String language1 = null;
          // The text "null" stands for a missing second language.
          if (!list3[index].equals("null")) {
            byte[] tmp = list3[index].getBytes("UTF-8");
            language1 = new String(tmp, "UTF-8");
          }
          Log.v("DlnaMediaPlayer", list[index] + "," + list1[index] + "," + language1 + "," + list2[index]);
        }

        Log.v("DlnaMediaPlayer", "getTotalAudioStreamInfo()length=" + list1.length);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      Log.v("DlnaMediaPlayer", "data:" + request + ",reply:" + reply);
      request.recycle();
      reply.recycle();
    }
    Log.d("DlnaMediaPlayer", "getTotalAudioStreamInfo() end.");
    return ret;
  }

  /**
   * Reply layout read here: the stream id, two more ints that are skipped, a language string where
   * "null" means none, and a final int.
   */
  public AudioStreamInfo getCurrentAudioStreamInfo()
  {
    Log.d("DlnaMediaPlayer", "getCurrentAudioStreamInfo() start.");
    int streamid = 0;

    Parcel request = createRequest(11);
    Parcel reply = Parcel.obtain();
    try {
      invokeMethod(request, reply);

      streamid = reply.readInt();
      reply.readInt();
      reply.readInt();

      String language1 = null;
      String tmp = reply.readString();
      if (!tmp.equals("null")) {
        byte[] temp = tmp.getBytes("UTF-8");
        language1 = new String(temp, "UTF-8");
      }
      int supplem1 = reply.readInt();
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally {
      request.recycle();
      reply.recycle();
    }
    Log.d("DlnaMediaPlayer", "getCurrentAudioStreamInfo() end.");
    return null;
  }

  /**
   * Stores the requested pair, then sends function 12 with stream id and dual type, growing
   * capacity by 8 bytes for the two ints. A reply other than 0, or a failed invoke that leaves -1,
   * raises IllegalArgumentException.
   */
  public void setStreamId(int streamid, int dualtype)
  {
    Log.d("DlnaMediaPlayer", "setStreamId() start.");
    this.mPriorityStreamId = streamid;
    this.mPriorityDualType = dualtype;
    Parcel request = createRequest(12);
    request.setDataCapacity(request.dataCapacity() + 8);
    request.writeInt(this.mPriorityStreamId);
    request.writeInt(this.mPriorityDualType);
    Parcel reply = Parcel.obtain();
    int res = -1;
    try {
      invokeMethod(request, reply);
      res = reply.readInt();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      request.recycle();
      reply.recycle();
    }
    if (res != 0)
      throw new IllegalArgumentException("invoke error");
    Log.d("DlnaMediaPlayer", "setStreamId() end.");
  }

  /**
   * Uses the same function code as setStreamId but writes only the stream id. The info is stored
   * even if the call then fails.
   */
  public void setAudioStreamInfo(AudioStreamInfo newStreamInfo)
  {
    Log.d("DlnaMediaPlayer", "setAudioStreamInfo() start.");
    if (newStreamInfo == null) {
      throw new IllegalArgumentException();
    }
    this.mAudioStreamInfo = newStreamInfo;
    Parcel request = createRequest(12);
    request.setDataCapacity(request.dataCapacity() + 8);
    request.writeInt(this.mAudioStreamInfo.getStreamId());
    Parcel reply = Parcel.obtain();
    int res = -1;
    try {
      invokeMethod(request, reply);
      res = reply.readInt();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      request.recycle();
      reply.recycle();
    }
    if (res != 0) {
      throw new IllegalArgumentException("invoke error");
    }
    Log.d("DlnaMediaPlayer", "setAudioStreamInfo() end.");
  }

  /**
   * Validates against getAvailablePlaySpeedRate. A null list gives IllegalStateException, and a
   * value not in the list gives IllegalArgumentException. A reply other than a single 0 int also
   * gives IllegalStateException.
   */
  public void setPlaySpeedRate(int speedRate)
  {
    Log.d("DlnaMediaPlayer", "setPlaySpeedRate(" + speedRate + ") start.");

    List availbList = getAvailablePlaySpeedRate();
    if ((availbList != null) && (availbList.contains(new Integer(speedRate)))) {
      Parcel request = createRequest(13);
      request.writeInt(speedRate);
      Parcel reply = Parcel.obtain();
      int res = -1;
      try {
        invokeMethod(request, reply);
        if (reply.dataSize() == 4) {
          res = reply.readInt();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      } finally {
        request.recycle();
        reply.recycle();
      }

      if (res != 0)
      {
        Log.v("DlnaMediaPlayer", "setPlaySpeedRate(speedRate) is failed IllegalStateException.");
        throw new IllegalStateException();
      }
      Log.d("DlnaMediaPlayer", "setPlaySpeedRate(" + speedRate + ") end.");
    } else if (availbList != null) {
      Log.v("DlnaMediaPlayer", "setPlaySpeedRate(speedRate) is failed IllegalArgumentException.");
      throw new IllegalArgumentException("setPlaySpeedRate(" + speedRate + ") not support");
    }
    else {
      Log.v("DlnaMediaPlayer", "setPlaySpeedRate(speedRate) is failed IllegalStateException.");
      throw new IllegalStateException();
    }
  }

  /**
   * A missing reply or a value of 0 or less raises IllegalStateException, so callers only ever
   * receive positive rates.
   */
  public int getPlaySpeedRate()
  {
    Log.d("DlnaMediaPlayer", "getPlaySpeedRate() start.");
    int playSpeed = -1;

    Parcel request = createRequest(14);
    Parcel reply = Parcel.obtain();
    try {
      invokeMethod(request, reply);
      if (reply.dataSize() == 4) {
        playSpeed = reply.readInt();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      request.recycle();
      reply.recycle();
    }
    if (playSpeed <= 0)
    {
      Log.v("DlnaMediaPlayer", "getPlaySpeedRate() is failed IllegalStateException.");
      throw new IllegalStateException();
    }
    Log.d("DlnaMediaPlayer", "getPlaySpeedRate() end.");
    return playSpeed;
  }

  public List<Integer> getAvailablePlaySpeedRate()
  {
    Log.d("DlnaMediaPlayer", "getAvailablePlaySpeedRate() start.");
    List res = null;

    Parcel request = createRequest(15);
    Parcel reply = Parcel.obtain();
    try {
      invokeMethod(request, reply);
      String playspeeds = reply.readString();
      if (playspeeds != null) {
        res = new ArrayList();
        String[] speeds = playspeeds.split(",");
        for (int idx = 0; idx < speeds.length; idx++)
          res.add(new Integer(speeds[idx]));
      }
      else {
        res = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      request.recycle();
      reply.recycle();
    }
    if (res == null)
      Log.v("DlnaMediaPlayer", "getAvailablePlaySpeedRate() is faild.");
    else {
      Log.v("DlnaMediaPlayer", "getAvailablePlaySpeedRate() is success.");
    }
    Log.d("DlnaMediaPlayer", "getAvailablePlaySpeedRate() end.");
    return res;
  }

  /**
   * Any rate other than 100 counts as rate playback, and a failed query gives false.
   */
  public boolean isRatePlaying()
  {
    Log.d("DlnaMediaPlayer", "isRatPlaying() start.");
    boolean ret = false;
    try {
      if (getPlaySpeedRate() != 100)
        ret = true;
    }
    catch (IllegalStateException e) {
      Log.d("DlnaMediaPlayer", "isRatPlaying() end.");
    }
    return ret;
  }

  /**
   * Validated against getAvailablePlaySpeed, the same list start(int) uses, not against the rate
   * list.
   */
  public void setSkipPlaySpeed(int speed)
  {
    Log.d("DlnaMediaPlayer", "call setSkipPlaySpeed(" + speed + ") start.");
    List availbList = getAvailablePlaySpeed();
    if ((availbList != null) && (availbList.contains(new Integer(speed)))) {
      Parcel request = createRequest(16);
      request.writeInt(speed);
      Parcel reply = Parcel.obtain();
      int res = -1;
      try {
        invokeMethod(request, reply);
        if (reply.dataSize() == 4) {
          res = reply.readInt();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      } finally {
        request.recycle();
        reply.recycle();
      }

      if (res != 0)
      {
        Log.v("DlnaMediaPlayer", "setSkipPlaySpeed(speed) is failed IllegalStateException.");
        throw new IllegalStateException();
      }
      Log.d("DlnaMediaPlayer", "call setSkipPlaySpeed(" + speed + ") end.");
    } else if (availbList != null) {
      Log.v("DlnaMediaPlayer", "setSkipPlaySpeed(speed) is failed IllegalArgumentException.");
      throw new IllegalArgumentException("setSkipPlaySpeed(" + speed + ") not support");
    }
    else {
      Log.v("DlnaMediaPlayer", "setSkipPlaySpeed(speed) is failed IllegalStateException.");
      throw new IllegalStateException();
    }
  }

  /**
   * A missing reply or a value of 0 or less raises IllegalStateException.
   */
  public int getSkipPlaySpeed()
  {
    Log.d("DlnaMediaPlayer", "getSkipPlaySpeed() start.");
    int ret = -1;

    Parcel request = createRequest(17);
    Parcel reply = Parcel.obtain();
    try {
      invokeMethod(request, reply);
      if (reply.dataSize() == 4) {
        ret = reply.readInt();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally {
      request.recycle();
      reply.recycle();
    }
    if (ret <= 0) {
      Log.v("DlnaMediaPlayer", "getSkipPlaySpeed() is failed IllegalStateException.");
      throw new IllegalStateException();
    }
    Log.d("DlnaMediaPlayer", "getSkipPlaySpeed() end");
    return ret;
  }

  /**
   * Any skip speed other than 1 counts as skip playback, and a failed query gives false.
   */
  public boolean isSkipPlaying()
  {
    Log.d("DlnaMediaPlayer", "getSkipPlaySpeed() start.");
    boolean ret = false;
    try {
      if (getSkipPlaySpeed() != 1)
        ret = true;
    }
    catch (IllegalStateException e) {
      Log.d("DlnaMediaPlayer", "getSkipPlaySpeed() end.");
    }
    return ret;
  }

  private void startSecurityCheck()
  {
    this.mSecurityChecker = new LoopSecurityRequest(this);
    this.mSecurityThread = new Thread(this.mSecurityChecker);
    this.mSecurityThread.start();
  }

  /**
   * stop() also sets the shadow state to END. The interrupt breaks the loop's timed wait, so join
   * returns without waiting out the 5-second period.
   */
  private void stopSecurityCheck()
  {
    if (this.mSecurityChecker != null) {
      this.mSecurityChecker.stop();
      this.mSecurityThread.interrupt();
      try {
        this.mSecurityThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    this.mSecurityChecker = null;
    this.mSecurityThread = null;
  }

  /**
   * GenerateKey carries the MD5 hex of the message, and UsePlayer carries a fixed value.
   * SeekForProxy passes these headers to the platform with the local URI.
   */
  private Map<String, String> getHeaders(byte[] askMsg) {
    HashMap header = new HashMap();
    String MD5key = String2MD5(askMsg);
    Log.v("DlnaMediaPlayer", "MD5 : " + MD5key);
    header.put("GenerateKey", MD5key);
    header.put("UsePlayer", "AsPlayerProxy");
    return header;
  }
  /**
   * Hex text of the MD5 digest of msg.
   */
  String String2MD5(byte[] msg) {
    byte[] hash = null;
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(msg, 0, msg.length);
      hash = md.digest();
    }
    catch (NoSuchAlgorithmException nsae) {
    }
    Log.v("DlnaMediaPlayer", "hash : " + hash[0]);
    return hashByte2MD5(hash);
  }

  /**
   * Writes two lowercase hex digits per byte, padding values below 16 with a 0: 0x0a gives "0a"
   * and 0xff gives "ff". A 16-byte digest yields 32 characters.
   */
  private String hashByte2MD5(byte[] hashByte) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < hashByte.length; i++) {
      if ((hashByte[i] & 0xFF) < 16)
        sb.append("0" + Integer.toHexString(hashByte[i] & 0xFF));
      else {
        sb.append(Integer.toHexString(hashByte[i] & 0xFF));
      }
    }
    return sb.toString();
  }

  // TS content is detected from the profile name of a DLNA resource or from the mime type query of a local uri
  private boolean isAvcTsProxy(Uri uri) {
    boolean ret = false;
    if (this.mTargetRes != null) {
      Log.v("DlnaMediaPlayer", "isAvcTsProxy Streaming");
      FourthField fourthField = this.mTargetRes.getProtocolInfo().getFourthField();
      String pnParam = fourthField.getPnParam();
      if (pnParam == null) {
        // Without a DLNA profile name the vendor names are tried in order, and the last one
        // present in the fourth field wins.
        for (int i = 0; i < this.mVendorPNForPlayer.mVendorPNList.size(); i++) {
          String otherParam = fourthField.getOtherParam(this.mVendorPNForPlayer.mVendorPNList.get(i));
          if (otherParam != null) {
            pnParam = otherParam;
          }
        }
      }
      // A profile matches when it contains AVC_TS, MPEG_TS or PMC_LIVE_PLAY. A local URI matches
      // only the exact mime types below.
      if ((pnParam != null)
          && ((pnParam.contains("AVC_TS")) || (pnParam.contains("MPEG_TS")) || (pnParam.contains("PMC_LIVE_PLAY")))) {
        ret = true;
      }
    } else if (uri != null) {
      Log.v("DlnaMediaPlayer", "isAvcTsProxy Local");
      String mimeType = uri.getQueryParameter("jp.co.prirolix.player.mimeType");
      Log.v("DlnaMediaPlayer", "isAvcTsProxy mimeType:" + mimeType);
      if ((mimeType != null)
          && ((mimeType.equals("video/vnd.dlna.mpeg-tts")) || (mimeType.equals("video/mpeg")))) {
        ret = true;
      }
    }
    return ret;
  }

  /**
   * Goes through the wrapper, so the TS flags and SEEKING state are cleared before the caller
   * hears of it.
   */
  private void notifyOnSeekComplete(MediaPlayer mp) {
    if (this.mSeekCompleteListenerWrapper != null) {
      this.mSeekCompleteListenerWrapper.onSeekComplete(mp);
    }
  }

  /**
   * Used by LoopSecurityRequest; with no listener, nothing is reported.
   */
  private void notifyOnError(MediaPlayer mp, int what, int extra) {
    if (this.mOnErrorListener != null) {
      this.mOnErrorListener.onError(mp, what, extra);
    }
  }

  /**
   * For TS proxy playback, the position is the estimate plus the last seek offset: a seek to 60000
   * followed by an estimate of 5000 reports 65000.
   */
  public int getCurrentPosition() {
    int position;
    if (!this.mAvcTsProxyFlag) {
      position = super.getCurrentPosition();
      Log.v("DlnaMediaPlayer", "getCurrentPosition Default :" + position);
    } else {
      position = this.mTsCurrentPosition.getCurrentPosition() + this.mSeekPosProxy;
      Log.v("DlnaMediaPlayer", "getCurrentPosition TS :" + position);
    }
    return position;
  }

  /**
   * Reads the platform position without the TS adjustment; TsCurrentPosition samples the player
   * through this.
   */
  final int getCurrentPositionWithin() {
    return super.getCurrentPosition();
  }

  /**
   * Runs under mTasksLock. Without a proxy it returns the platform duration, and while a TS seek
   * runs the saved mTsDuration. For a DLNA resource it returns the listed duration, or 0 if none.
   * Otherwise it returns the query duration for local TS or the platform value.
   */
  public int getDuration() {
    int duration = 0;
    synchronized (this.mTasksLock) {
      if (this.mTransferProxy != null) {
        if (!this.mTsSeeking) {
          if (this.mTargetRes != null) {
            Log.v("DlnaMediaPlayer", "getDuration Streaming");
            Duration resDuration = this.mTargetRes.getDuration();
            if (resDuration != null) {
              duration = (int) resDuration.getTimeMillis();
            }
          } else if (this.mAvcTsProxyFlag) {
            Log.v("DlnaMediaPlayer", "getDuration Local TS");
            duration = this.m_duration;
          } else {
            Log.v("DlnaMediaPlayer", "getDuration Local MP4");
            duration = super.getDuration();
          }
        } else {
          Log.v("DlnaMediaPlayer", "getDuration TS Seeking");
          duration = this.mTsDuration;
        }
      } else {
        Log.v("DlnaMediaPlayer", "getDuration not TransProxy");
        duration = super.getDuration();
      }
      return duration;
    }
  }

  /**
   * The holder is remembered for the internal rebuilds in start, SeekForProxy and the
   * startup-finished event.
   */
  public void setDisplay(SurfaceHolder holder) {
    Log.d("DlnaMediaPlayer", "setDisplay() start.");
    this.mSurfaceHolder = holder;
    Log.d("DlnaMediaPlayer", "setDisplay() end.");
    super.setDisplay(holder);
  }

  public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
    Log.d("DlnaMediaPlayer", "setOnCompletionListener() start.");
    this.mOnCompletionListener = completionListener;
    Log.d("DlnaMediaPlayer", "setOnCompletionListener() end.");
  }

  /**
   * The state becomes PREPARING unless it is ERROR; unlike prepare, a running TS seek does not
   * block this change.
   */
  public void prepareAsync()
  {
    Log.d("DlnaMediaPlayer", "prepareAsync() start.");
    try {
      this.mTaskWaiter.waitTasksLock();
      super.prepareAsync();
      synchronized (this.mCurrentStateLock) {
        if (0 != this.mCurrentState)
          this.mCurrentState = 3;
      }
    } finally {
      this.mTaskWaiter.notifyTasksLock();
    }
    Log.d("DlnaMediaPlayer", "prepareAsync() end.");
  }

  /**
   * After a stream drop during playback, the player is stopped and reset and the proxy shut down,
   * instead of a plain pause; start() later rebuilds it from 0. Pausing the position count and
   * setting PAUSED happen after the gate is released.
   */
  public void pause()
  {
    Log.d("DlnaMediaPlayer", "pause() start.");
    try {
      this.mTaskWaiter.waitTasksLock();
      if (!this.mDisconnectAndSeek) {
        super.pause();
      } else {
        stopFromWithin();
        resetFromWithin();
        this.mTransferProxy.shutdown();
      }
    } finally {
      this.mTaskWaiter.notifyTasksLock();
    }
    synchronized (this.mCurrentStateLock) {
      if (this.mAvcTsProxyFlag)
        this.mTsCurrentPosition.pause();
      if (0 != this.mCurrentState)
        this.mCurrentState = 6;
    }
    Log.d("DlnaMediaPlayer", "pause() end.");
  }

  /**
   * While a TS seek runs, the answer comes from mTsSeekingIsPlay, because the platform player is
   * being rebuilt. SeekForProxy sets that flag from whether the position estimate was non-zero.
   */
  public boolean isPlaying()
  {
    Log.d("DlnaMediaPlayer", "isPlaying() start.");
    boolean ret;
    synchronized (this.mTasksLock) {
      ret = this.mTsSeeking ? this.mTsSeekingIsPlay : super.isPlaying();
    }
    Log.d("DlnaMediaPlayer", "isPlaying() end.");
    return ret;
  }

  /**
   * Like clear() plus a platform reset and a proxy shutdown. mSeekPosProxy and mCurrentState are
   * left unchanged, and the task gate is not taken.
   */
  final void resetFromWithin()
  {
    Log.d("DlnaMediaPlayer", "resetFromWithin() start.");
    super.reset();
    this.mPlayCapability = PlayCapability.POSSIBLY_PLAYABLE;
    this.mCanPause = true;
    this.mCanTimeSeek = true;
    this.mCanByteSeek = false;
    this.mContentSize = -1L;
    this.mCurrentBytePos = -1L;
    this.mSeekBytePos = -1L;
    this.m_duration = 0;
    if (this.mTransferProxy != null) {
      this.mTransferProxy.shutdown();
    }
    Log.d("DlnaMediaPlayer", "resetFromWithin() end.");
  }

  /**
   * Platform stop for the internal rebuild paths, without the gate or state changes.
   */
  private void stopFromWithin()
  {
    Log.d("DlnaMediaPlayer", "stopFromWithin() start.");
    super.stop();
    Log.d("DlnaMediaPlayer", "stopFromWithin() end.");
  }

  /**
   * The guard is raised before the platform prepare, so the onPrepared callback it causes is
   * recognised as internal.
   */
  final void prepareFromWithin() throws IOException
  {
    Log.d("DlnaMediaPlayer", "prepareFromWithin() start.");
    synchronized (this.mOnPreparedGuardLock) {
      this.mOnPreparedGuard++;
    }
    super.prepare();
    Log.d("DlnaMediaPlayer", "prepareFromWithin() end.");
  }

  /**
   * Platform start without the gate or state changes.
   */
  final void startFromWithin()
  {
    Log.d("DlnaMediaPlayer", "startFromWithin() start.");
    super.start();
    Log.d("DlnaMediaPlayer", "startFromWithin() end.");
  }

  /**
   * Entries whose mime type equals application/x-dtcp1 are dropped from both lists. The
   * RTP_TCP_TSSTREAM param is added to the kept entries only if mUseAsPlayer is 1 at construction
   * time.
   */
  private class SinkProtocolInfo {
    private List<ProtocolInfo> m_audioInfoList = new ArrayList<ProtocolInfo>();
    private List<ProtocolInfo> m_videoInfoList = new ArrayList<ProtocolInfo>();

    SinkProtocolInfo(List<ProtocolInfo> audioInfos, List<ProtocolInfo> videoInfos) {
      for (ProtocolInfo info : audioInfos) {
        if (0 == info.getMimeType().compareTo("application/x-dtcp1")) {
          continue;
        }
        this.m_audioInfoList.add(info);
      }

      for (ProtocolInfo info : videoInfos) {
        if (0 == info.getMimeType().compareTo("application/x-dtcp1")) {
          continue;
        }
        this.m_videoInfoList.add(info);
      }

      if (DlnaMediaPlayer.this.mUseAsPlayer != 1) {
        return;
      }
      for (ProtocolInfo info : this.m_videoInfoList) {
        FourthField fourthfield = info.getFourthField();
        fourthfield.setOtherParam("RTP_TCP_TSSTREAM", "RTP_TCP_TSSTREAM");
        info.setFourthField(fourthfield);
      }

      for (ProtocolInfo info : this.m_audioInfoList) {
        FourthField fourthfield = info.getFourthField();
        fourthfield.setOtherParam("RTP_TCP_TSSTREAM", "RTP_TCP_TSSTREAM");
        info.setFourthField(fourthfield);
      }
    }

    public List<ProtocolInfo> getAudioInfoList() {
      return this.m_audioInfoList;
    }

    public List<ProtocolInfo> getVideoInfoList() {
      return this.m_videoInfoList;
    }
  }

  /**
   * Holds the configured vendor profile names; isAvcTsProxy reads the list field directly.
   */
  private class VendorProfileName
  {
    private List<String> mVendorPNList = null;

    VendorProfileName(List<String> vendorPN) {
      this.mVendorPNList = vendorPN;
    }

    public List<String> getVendorPNList() { return this.mVendorPNList; }

  }

  /**
   * Estimates the play position for TS proxy playback on its own thread. Once a second it samples
   * the platform position into mCurrentTime and, depending on whether the position moved and
   * whether a seek offset is set, adds 1000 ms to mTsSeekTime. pause(), restart() and setEnd()
   * steer the loop through volatile flags.
   */
  private class TsCurrentPosition
    implements Runnable
  {
    private DlnaMediaPlayer mMediaPlayer = null;
    private volatile boolean m_pause = false;
    private volatile boolean m_end = false;
    private long mCurrentTime = 0L;
    private long mSeekStartTime = 0L;
    private long mTsSeekTime = 0L;

    TsCurrentPosition(DlnaMediaPlayer mp)
    {
      this.mMediaPlayer = mp;
    }

    public void run() {
      this.mCurrentTime = 0L;
      this.mSeekStartTime = 0L;
      Object threadWaitLock = new Object();
      Log.d("DlnaMediaPlayer", "create TsCurrentPosition.run()" + this);
      // Runs until setEnd; in the paused branch it waits up to one second at a time.
      while (!this.m_end) {
        if (this.m_pause) {
          Log.d("DlnaMediaPlayer", "pause mTsCurrentPosition.run()");
          try {
            synchronized (threadWaitLock) {
              // polled so that restart() and setEnd() are noticed
              threadWaitLock.wait(1000L);
            }
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
        } else {
          try {
            // mTsSeekTime is cleared at the start of every tick, so the extra it adds to
            // getCurrentPosition is at most 1000 ms.
            this.mTsSeekTime = 0L;
            Log.d("DlnaMediaPlayer", "resume mTsCurrentPosition.run()");
            Thread.sleep(1000L);
            boolean pause = this.m_pause;
            if (!pause) {
              // For ERROR and IDLE, the volatile pause flag is read again, so a pause() during the
              // sleep stops the count. The other states keep counting.
              synchronized (DlnaMediaPlayer.this.mCurrentStateLock) {
                switch (this.mMediaPlayer.mCurrentState) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 10:
                case 7:
                case 9:
                  pause = false; break;
                default:
                  pause = m_pause;
                }
              }
              if (!pause) {
                // A moved position is stored; with no seek offset one tick is added, and with an
                // offset the extra is dropped. An unchanged position adds one tick unless paused.
                if (this.mCurrentTime != this.mMediaPlayer.getCurrentPositionWithin()) {
                  this.mCurrentTime = this.mMediaPlayer.getCurrentPositionWithin();
                  if (DlnaMediaPlayer.this.mSeekPosProxy != 0) {
                    this.mTsSeekTime = 0L;
                  }
                  else {
                    this.mTsSeekTime += 1000L;
                  }

                }
                else if (!this.m_pause)
                  this.mTsSeekTime += 1000L;
              }
              else {
                // A pause noticed after the sleep switches the loop to the paused branch.
                this.m_pause = true;
              }
            }
          }
          catch (InterruptedException e)
          {
          }
        }
      }
    }

    /**
     * Sum of the last sampled platform position and the extra tick; getCurrentPosition adds
     * mSeekPosProxy on top.
     */
    int getCurrentPosition() {
      return (int) (this.mCurrentTime + this.mTsSeekTime);
    }

    void setSeekStartTime(long time) {
      this.mSeekStartTime = time;
    }

    /**
     * Stops counting and drops the extra tick; start() calls restart() to resume.
     */
    void pause() {
      this.m_pause = true;
      this.mTsSeekTime = 0L;
    }

    void restart() {
      Log.d("DlnaMediaPlayer", "MediaHttpRequestTimeoutThread4.run() restart");
      this.m_pause = false;
      this.mTsSeekTime = 0L;
    }

    /**
     * Also clears the TS seek flags, so isPlaying falls back to the platform player once the
     * thread ends.
     */
    void setEnd() {
      Log.d("DlnaMediaPlayer", "setEnd() start.");
      this.m_pause = false;
      this.m_end = true;
      DlnaMediaPlayer.this.mTsSeeking = false;
      DlnaMediaPlayer.this.mTsSeekingIsPlay = false;
    }
  }

  // reconnects the transfer proxy at the requested position; seekTo() joins it until it is done
  private class SeekForProxy
    implements Runnable
  {
    private DlnaMediaPlayer mMediaPlayer = null;
    private int mSeekValue = 0;

    SeekForProxy(DlnaMediaPlayer mp, int msec) {
      this.mMediaPlayer = mp;
      this.mSeekValue = msec;
    }

    public void run()
    {
      try
      {
        // There is nothing to seek in ERROR, IDLE, STOPPED or END. The finally block still
        // notifies mThreadGen.
        switch (DlnaMediaPlayer.this.mCurrentState) {
        case 0:
        case 1:
        case 7:
        case 9:
          return;
        }

        // The duration is captured before the player is reset, and getDuration returns it once
        // mTsSeeking is set below.
        int duration = this.mMediaPlayer.getDuration();
        synchronized (DlnaMediaPlayer.this.mCurrentStateLock) {
          DlnaMediaPlayer.this.mTsDuration = duration;
          DlnaMediaPlayer.this.mCurrentState = 10;
        }
        // The interrupt breaks the position thread's sleep, and pause() stops its counting.
        DlnaMediaPlayer.this.mTsPositionThread.interrupt();
        DlnaMediaPlayer.this.mTsCurrentPosition.pause();

        // Releases the task gate for operations waiting in waitTasksLock, then shuts the proxy
        // down before the player is torn down.
        DlnaMediaPlayer.this.mTaskWaiter.notifyAllTasksLock();
        DlnaMediaPlayer.this.mTransferProxy.shutdown();

        Log.v("DlnaMediaPlayer", "setEventHandler() start.");
        // Any pending message 0 is dropped, and one fresh message 0 is queued.
        if (DlnaMediaPlayer.this.mEventHandler != null) {
          DlnaMediaPlayer.this.mEventHandler.removeMessages(0);
          Message m = DlnaMediaPlayer.this.mEventHandler.obtainMessage(0, 0, 0, null);

          DlnaMediaPlayer.this.mEventHandler.sendMessage(m);
        } else {
          Log.v("DlnaMediaPlayer", "null EventHandler in setEventHandler");
        }
        Log.v("DlnaMediaPlayer", "setEventHandler() end.");

        // Stops and resets the platform player; resetFromWithin also restores the capability
        // defaults.
        DlnaMediaPlayer.this.stopFromWithin();

        DlnaMediaPlayer.this.resetFromWithin();
        synchronized (DlnaMediaPlayer.this.mCurrentStateLock)
        {
          DlnaMediaPlayer.this.mTsSeeking = true;
          // The player counts as playing during the seek when the estimate was non-zero. pause()
          // above has just cleared the extra tick, so this compares the last sampled position.
          DlnaMediaPlayer.this.mTsSeekingIsPlay = DlnaMediaPlayer.this.mTsCurrentPosition.getCurrentPosition() != 0;
        }
        Log.v("DlnaMediaPlayer", "cancelTasks");
        // Pending proxy event counts are discarded, so the rebuild starts with none.
        DlnaMediaPlayer.this.mTaskWaiter.cancelTasks();

        // The seek offset is set before the proxy seek, so getCurrentPosition already reports the
        // new position.
        DlnaMediaPlayer.this.mSeekPosProxy = this.mSeekValue;
        DlnaMediaPlayer.this.mTsCurrentPosition.setSeekStartTime(this.mSeekValue);

        // The GenerateKey header is derived from a message that includes the seek value, so each
        // seek position gets its own key.
        Map<String, String> header = DlnaMediaPlayer.this.getHeaders(("init GetPosInfo : " + Integer.toString(this.mSeekValue)).getBytes());
        Log.d("DlnaMediaPlayer", "MediaHttpRequestTimeoutThread4.run() restart");
        DlnaMediaPlayer.this.mTsCurrentPosition.restart();

        String localUri = DlnaMediaPlayer.this.mTransferProxy.initWithContentURL(DlnaMediaPlayer.this.mTransferProxyInfo);
        if (localUri == null) {
          throw new IllegalArgumentException("localUri is null.");
        }
        Log.v("DlnaMediaPlayer", "Seek Start!!");
        // The proxy is moved to the target position before the player connects to its local URI.
        DlnaMediaPlayer.this.mTransferProxy.seek(this.mSeekValue);

        Uri uri = Uri.parse(localUri);
        try
        {
          // The platform's three-argument setDataSource is not overridden here, so this call takes
          // no task gate and creates no proxy. prepareFromWithin marks the prepare as internal.
          this.mMediaPlayer.setDataSource(DlnaMediaPlayer.this.mContext, uri, header);
          this.mMediaPlayer.setDisplay(DlnaMediaPlayer.this.mSurfaceHolder);
          this.mMediaPlayer.prepareFromWithin();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (SecurityException e) {
          e.printStackTrace();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }

        synchronized (DlnaMediaPlayer.this.mCurrentStateLock) {
          // If the prepared callback has already moved the state on, it cleared the flags itself.
          // A state still at SEEKING means the rebuild did not reach prepared, so the flags are
          // cleared here to keep the player from staying in seeking mode.
          if (DlnaMediaPlayer.this.mCurrentState == 10) {
            DlnaMediaPlayer.this.mTsSeeking = false;
            DlnaMediaPlayer.this.mTsSeekingIsPlay = false;
          }
        }
      }
      catch (NullPointerException localNullPointerException)
      {
      }
      finally {
        // Always notifies mThreadGen, also after an early return or a
        // swallowed exception.
        synchronized (DlnaMediaPlayer.this.mThreadGen) {
          DlnaMediaPlayer.this.mThreadGen.notify();
        }
      }
    }
  }

  /**
   * Runs for the player's lifetime: for DTCP targets it calls confirm() and then waits 5 seconds.
   * An exception skips the wait, so the next confirmation starts at once.
   */
  private class LoopSecurityRequest
    implements Runnable
  {
    private DlnaMediaPlayer mMediaPlayer = null;
    private volatile boolean m_end = false;

    LoopSecurityRequest(DlnaMediaPlayer mp) {
      this.mMediaPlayer = mp;
    }

    public void run() {
      Object threadWaitLock = new Object();
      Log.d("DlnaMediaPlayer", "create LoopSecurityRequest.run()" + this);
      while (!this.m_end)
        try {
          if (DlnaMediaPlayer.this.isDtcpResource()) {
            DlnaMediaPlayer.this.confirm();
          }
          synchronized (threadWaitLock) {
            threadWaitLock.wait(DEVICE_CHECK_LOOP_TIME);
          }
        }
        catch (HttpResponseException e) {
          onHttpResponseException(e);
        }
        catch (InterruptedException e) {
        }
        catch (HttpProtocolException e) {
          // Only protocol errors caused by an unknown host are reported, as 2000; other protocol
          // errors are ignored.
          if ((e.getCause() != null) && ((e.getCause() instanceof UnknownHostException))) {
            onUnknownHostException((UnknownHostException)e.getCause());
          }
        }
    }

    /**
     * Ends the loop after the current pass, and sets the state to END without taking
     * mCurrentStateLock.
     */
    void stop() {
      this.m_end = true;

      DlnaMediaPlayer.this.mCurrentState = 9;
    }

    private void onHttpResponseException(HttpResponseException e)
    {
      int errorCode = e.getErrorCode();

      // Only error code 1029 is acted on; other response errors are ignored and the loop
      // continues.
      switch (errorCode) {
      case 1029:
        onDebugOrExternalDevice(e.getNotifyErrorKey());
        break;
      }
    }

    /**
     * The notify key is searched for the hex text of the constant: a match reports 2002 and
     * anything else 2003. The state becomes END before the caller's listener runs; with no
     * listener, nothing changes.
     */
    private void onDebugOrExternalDevice(String errorMessage)
    {
      int notifyType = 0;
      if (DlnaMediaPlayer.this.mOnErrorListener != null) {
        if (errorMessage.indexOf(Long.toHexString(16777227L)) != -1)
          notifyType = 2002;
        else
          notifyType = 2003;
        Log.v("DlnaMediaPlayer", "onError: " + notifyType);
        DlnaMediaPlayer.this.mCurrentState = 9;
        DlnaMediaPlayer.this.notifyOnError(this.mMediaPlayer, notifyType, 0);
      }
    }

    /**
     * With a listener, the state becomes END and 2000 is reported with extra 0.
     */
    private void onUnknownHostException(UnknownHostException e) {
      if (DlnaMediaPlayer.this.mOnErrorListener != null) {
        Log.v("DlnaMediaPlayer", "onError: " + 2000);
        DlnaMediaPlayer.this.mCurrentState = 9;
        DlnaMediaPlayer.this.notifyOnError(this.mMediaPlayer, 2000, 0);
      }
    }
  }

  // serializes public operations and counts pending transfer proxy events
  class WaitTasks
  {
    private static final int SUB_STARTUPFINISHED = 5;
    private static final int SUB_STREAM_DISCONNECTED = 6;
    private static final int SUB_STARTUP_FAILED = 7;

    private final Object mWaitingLock = new Object();

    // true while a public operation is running
    private boolean mStartFlag = false;

    WaitTasks()
    {
    }

    /**
     * With TS proxy playback, an event is counted only when none is pending, except startup
     * failure (7), which is always counted; false means not counted. Without the TS flag nothing
     * is counted and the result is true.
     */
    boolean addTask(int id)
    {
      synchronized (DlnaMediaPlayer.this.mTasksLock) {
        Log.v("DlnaMediaPlayer", "addTask ID:" + id);
        if (DlnaMediaPlayer.this.mAvcTsProxyFlag) {
          if ((id != SUB_STARTUP_FAILED) && (DlnaMediaPlayer.this.mTaskCount > 0)) {
            return false;
          }
          DlnaMediaPlayer.this.mTaskCount++;
        }
        return true;
      }
    }

    /**
     * Lets one operation through at a time: it waits while another holds the flag, then takes it.
     * An interrupt returns without taking the flag, yet the caller's finally still calls
     * notifyTasksLock and clears it.
     */
    void waitTasksLock() {
      synchronized (this.mWaitingLock) {
        while (this.mStartFlag) {
          try {
            this.mWaitingLock.wait();
          }
          catch (InterruptedException e) {
            return;
          }
        }
        this.mStartFlag = true;
      }
    }

    /**
     * Each finished operation removes one pending proxy event; after a startup-finished event, the
     * count of 1 drops to 0 at the end of the next operation. It then opens the gate for the next
     * waiter.
     */
    void notifyTasksLock()
    {
      synchronized (DlnaMediaPlayer.this.mTasksLock) {
        Log.v("DlnaMediaPlayer", "notifyTasksLock()");
        if ((DlnaMediaPlayer.this.mAvcTsProxyFlag) && (DlnaMediaPlayer.this.mTaskCount > 0)) {
          DlnaMediaPlayer.this.mTaskCount--;
          Log.v("DlnaMediaPlayer", "mTaskCount:" + DlnaMediaPlayer.this.mTaskCount);
        }
      }
      synchronized (this.mWaitingLock) {
        this.mStartFlag = false;
        this.mWaitingLock.notifyAll();
      }
    }

    /**
     * Opens the gate regardless of who holds it and leaves the event count alone. release, reset
     * and SeekForProxy use it to unblock waiting operations.
     */
    void notifyAllTasksLock()
    {
      synchronized (this.mWaitingLock) {
        this.mStartFlag = false;
        this.mWaitingLock.notifyAll();
      }
      Log.v("DlnaMediaPlayer", "notifyAllTasksLock() done.");
    }

    /**
     * Drops all pending events at once; nothing is done when none are pending.
     */
    void cancelTasks()
    {
      synchronized (DlnaMediaPlayer.this.mTasksLock) {
        if (DlnaMediaPlayer.this.mTaskCount <= 0) {
          Log.v("DlnaMediaPlayer", "cancelTasks() pass.");
          return;
        }
        Log.v("DlnaMediaPlayer", "cancelTasks() start. TaskCount:" + DlnaMediaPlayer.this.mTaskCount);
        DlnaMediaPlayer.this.mTaskCount = 0;
      }
      Log.v("DlnaMediaPlayer", "cancelTasks() done.");
    }
  }

  /**
   * Handles messages on the looper chosen in initialize. It passes them on only when the shadow
   * state is not IDLE, INITIALIZED or PREPARING.
   */
  private class EventHandler extends Handler
  {
    private DlnaMediaPlayer mMediaPlayer = null;

    public EventHandler(DlnaMediaPlayer mp, Looper looper) {
      super(looper);
      this.mMediaPlayer = mp;
    }

    /**
     * IDLE, INITIALIZED and PREPARING give false; every other value, including ERROR, END and
     * SEEKING, gives true.
     */
    boolean isMediaPlayerPrepared() {
      switch (this.mMediaPlayer.mCurrentState) {
      case 1:
      case 2:
      case 3:
        return false;
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      }

      return true;
    }

    public void handleMessage(Message msg)
    {
      if (isMediaPlayerPrepared())
        super.handleMessage(msg);
    }
  }
}
