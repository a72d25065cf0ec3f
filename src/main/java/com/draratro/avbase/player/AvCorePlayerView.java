/*
 * Wraps a native playback engine in an Android FrameLayout that always hosts a GLSurfaceView, plus
 * a plain SurfaceView when output type 3 is chosen, and routes player commands, surface events and
 * vsync ticks to the native object. Commands check that a native object is held and that the
 * confirmed content type allows them, then pass straight through. Status comes back through
 * private callbacks that fill mStatusInfo and mCurrentInfo and notify the registered listeners.
 * Loading has two steps: setContent or setChannel records a pending type in mPrepareType, and
 * onPrepared promotes it to mContentType, which gates later commands. A small seek state machine
 * (none, start, seeking) tracks jumps so getCurrentPosition stays steady and onSeekComplete fires
 * once per jump. finalizeAvCore tears down the vsync timer and the GL context before it gives the
 * native object back.
 */
package com.draratro.avbase.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draratro.avbase.jni.AvCorePlayerNative;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * SurfaceHolder callbacks come from both child surfaces and are told apart by holder in each
 * method; the frame callback is used to start the native vsync timer.
 */
public class AvCorePlayerView
    extends FrameLayout
    implements SurfaceHolder.Callback, Choreographer.FrameCallback
{
    /**
     * Fired from onTitleEdge when a completion listener is set.
     */
    public interface OnCompletionListener
    {
        void onCompletion();
    }

    public interface OnErrorListener
    {
        /**
         * Receives the code given to onFatalError, unchanged.
         */
        void onError(int errorCode);
    }

    public interface OnInfoListener
    {
        /**
         * Receives the single nFlag bit whose values onStatusInfoChanged has just stored, for
         * example 0x20000000 after the play status; the new value is then read through the getters
         * of this view.
         */
        void onInfo(int status);
    }

    public interface OnPreparedListener
    {
        void onPrepared();

        /**
         * Receives the code passed to onPrepareError, which is 12 when onPrepared finds no pending
         * content type to promote.
         */
        void onPrepareError2(int errorCode);
    }

    public interface OnSeekCompleteListener
    {
        /**
         * Called at most once per flash, skip or time-search jump, when onStatusInfoChanged sees
         * the seek state machine reach completion.
         */
        void onSeekComplete();
    }

    /**
     * Marks the time fields as holding no value; getCurrentPosition can return it while a seek is
     * pending and nothing has been cached yet.
     */
    private static final int INVALID_TIME = -1;
    /**
     * Content type codes shared by mPrepareType and mContentType; HDD and DLNA count as content
     * play, EE and DLNA_LIVE as live play.
     */
    private static final int CONTENT_TYPE_NONE = 0;
    private static final int CONTENT_TYPE_HDD = 1;
    private static final int CONTENT_TYPE_EE = 2;
    private static final int CONTENT_TYPE_DLNA = 3;
    private static final int CONTENT_TYPE_DLNA_LIVE = 4;
    /**
     * START is entered when a jump command is accepted, SEEKING once the play status reports 3,
     * and NONE again on completion, on a failed jump or on any other transport command.
     */
    private static final int SEEK_STATE_NONE = 0;
    private static final int SEEK_STATE_START = 1;
    private static final int SEEK_STATE_SEEKING = 2;

    private static String TAG = "AvCorePlayerView";
    private SurfaceView mSurfaceView = null;
    private RenderSurfaceView mGLSurfaceView = null;
    /**
     * Type requested by the last setContent or setChannel that onPrepared has not yet confirmed;
     * it is written under the lock on this together with mContentType.
     */
    private int mPrepareType = 0;
    /**
     * Confirmed type, assigned only in onPrepared, onPrepareError and unsetContent; isContentPlay
     * and isLivePlay read it to gate commands.
     */
    private int mContentType = CONTENT_TYPE_NONE;
    private int mSeekState = SEEK_STATE_NONE;
    /**
     * Target of the last timeSearch; once the seek settles, getCurrentPosition returns it until
     * the next onCurrentInfoChanged resets it.
     */
    private int mTimeSearchTargetMsecTime = INVALID_TIME;
    /**
     * Last value handed out by getCurrentPosition, replayed while a seek is pending or while the
     * elapsed time stands still.
     */
    private int mLastTitleElapsedTime = INVALID_TIME;
    /**
     * True when the latest onCurrentInfoChanged brought an elapsed time different from the one
     * stored before it.
     */
    private boolean mbUpdateTitleElapsedTime = false;
    /**
     * Bound to the looper of the thread that constructs the view; the layout updates are posted
     * here rather than run on the caller's thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Handle and executor of the vsync timer; both are created in doFrame and cancelled and shut
     * down in finalizeAvCore.
     */
    private ScheduledFuture<?> m_vsyncHandle = null;
    private ScheduledExecutorService m_vsyncScheduler = null;
    /**
     * Passed as the first argument of most per-player native calls.
     */
    private long mHandle;

    /**
     * Null when no native object is held or after finalizeAvCore; every method that reaches native
     * code checks it through isAvailableAvCorePlayerNative first.
     */
    private AvCorePlayerNative mAvCorePlayerNative = null;
    /**
     * Created only when a native object is held; the remote-access methods return 14, or null for
     * deweyGetDeviceId, while it is null.
     */
    private AvCorePlayerRemoteAccessControl mAvCorePlayerRemoteAccessControl = null;
    private OnCompletionListener mOnCompletionListener = null;
    private OnErrorListener mOnErrorListener = null;
    private OnInfoListener mOnInfoListener = null;
    private OnPreparedListener mOnPreparedListener = null;
    private OnSeekCompleteListener mOnSeekCompleteListener = null;
    /**
     * Cache filled by onStatusInfoChanged; the plain getters read it without any native call, so
     * they report the last values the native side pushed.
     */
    private PlayerInfo.StatusInfo mStatusInfo = new PlayerInfo.StatusInfo();
    /**
     * Holds the title elapsed time written by onCurrentInfoChanged and read by getCurrentPosition.
     */
    private PlayerInfo.CurrentInfo mCurrentInfo = new PlayerInfo.CurrentInfo();

    /**
     * Only type 3 adds the plain SurfaceView, and it is added before the GL view, which also asks
     * for the media-overlay Z order, so the GL layer draws above the video surface.
     */
    public AvCorePlayerView(Context context, int videoOutType)
    {
        super(context);
        setBackgroundColor(Color.BLACK);
        // Values outside 0 to 3 are treated as 0 and therefore go through device detection like an
        // explicit 0.
        if (videoOutType != 0 &&
            videoOutType != 1 &&
            videoOutType != 2 &&
            videoOutType != 3)
        {
            videoOutType = 0;
        }

        // 0 lets the device model decide the output type
        if (videoOutType == 0)
            videoOutType = chooseVideoOutType();

        if (videoOutType == 3)
        {
            mSurfaceView = new SurfaceView(getContext());
            mSurfaceView.getHolder().addCallback(this);
            addView(mSurfaceView);
        }

        mGLSurfaceView = new RenderSurfaceView(getContext());
        mGLSurfaceView.getHolder().addCallback(this);
        addView(mGLSurfaceView);

        // The resolved type, never 0 at this point, is handed to the native side; listener
        // registration and remote-access setup run only if a native object is held afterwards.
        mAvCorePlayerNative = AvCorePlayerNative.acquire(context, context.getAssets(), videoOutType);
        if (isAvailableAvCorePlayerNative())
        {
            getAvCorePlayerNative().setProgramInfoListenerJNI(mHandle, this);
            mAvCorePlayerRemoteAccessControl = new AvCorePlayerRemoteAccessControl(context);
        }

        // Posted once and not re-posted by doFrame, so doFrame runs on a single frame and starts
        // the timer from there.
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Sends 0, which the indexed overload never sends for an index of 0 or more because it adds 1
     * first.
     */
    public int audioChange()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        return getAvCorePlayerNative().audioChangeJNI(mHandle, 0);
    }

    public int audioChange(int audioNo)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        return getAvCorePlayerNative().audioChangeJNI(mHandle, audioNo + 1); //native側は1スタートなので+1
    }

    /**
     * Rejects modes other than 1 and 2 with 6 and returns 5 unless the cached channel count is 3,
     * so it depends on onStatusInfoChanged having stored the channels beforehand.
     */
    public int audioDualMonoChange(int mode)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if ((mode != 1) && (mode != 2))
            return 6;

        if (mStatusInfo.getAudioChannels() != 3)
            return 5;

        return getAvCorePlayerNative().audioDualMonoChangeJNI(mHandle, mode);
    }

    public int audioMute(boolean bOnOff)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        return getAvCorePlayerNative().audioMuteJNI(mHandle, bOnOff);
    }

    /**
     * True only when the confirmed type is HDD or DLNA; live types and players that have not been
     * prepared report false, and canTimeSeek applies the same rule.
     */
    public boolean canPause()
    {
        if (!isContentPlay())
            return false;

        return true;
    }

    public boolean canTimeSeek()
    {
        if (!isContentPlay())
            return false;

        return true;
    }

    /**
     * Needs only the remote-access object, not a prepared content.
     */
    public int cancelRemoteAccessRegistration()
    {
        if (mAvCorePlayerRemoteAccessControl == null)
            return 14;

        return mAvCorePlayerRemoteAccessControl.cancelRemoteAccessRegistration();
    }


    /**
     * Returns null instead of an error code when the remote-access object or the source id is
     * missing.
     */
    public byte[] deweyGetDeviceId(String sourceId)
    {
        if (mAvCorePlayerRemoteAccessControl == null)
            return null;

        if (sourceId == null)
            return null;

        return mAvCorePlayerRemoteAccessControl.deweyGetDeviceId(sourceId);
    }

    /**
     * Ticks native vsync once at once and then every 16666666 ns, which is one sixtieth of a
     * second rounded down, so ticks go on at about 60 Hz off the UI thread.
     */
    @Override
    public void doFrame(long frameTimeNanos)
    {
        if (!isAvailableAvCorePlayerNative())
            return;

        getAvCorePlayerNative().registerVsyncJNI(0);
        // A dedicated thread at maximum priority keeps the ticks from queuing behind other tasks.
        m_vsyncScheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "vsync scheduler");
                thread.setPriority(Thread.MAX_PRIORITY);
                return thread;
            }
        });
        m_vsyncHandle = m_vsyncScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Checked on each tick because the native object can be cleared while the timer
                // thread is running.
                if (isAvailableAvCorePlayerNative())
                    getAvCorePlayerNative().registerVsyncJNI(0);
            }
        }, 16666666L, 16666666L, TimeUnit.NANOSECONDS);
    }

    /**
     * Accepts speeds 0 to 4 only, and clears any pending seek so a later status change is not
     * reported as completion of a jump this command replaced; fastForward follows the same rules.
     */
    public int fastBackward(int speed)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (speed != 0 &&
            speed != 1 &&
            speed != 2 &&
            speed != 3 &&
            speed != 4)
            return 6;

        if (!isContentPlay())
            return 5;

        mSeekState = SEEK_STATE_NONE;
        return getAvCorePlayerNative().fastBackwardJNI(mHandle, speed);
    }

    public int fastForward(int speed)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (speed != 0 &&
            speed != 1 &&
            speed != 2 &&
            speed != 3 &&
            speed != 4)
            return 6;

        if (!isContentPlay())
            return 5;

        mSeekState = SEEK_STATE_NONE;
        return getAvCorePlayerNative().fastForwardJNI(mHandle, speed);
    }

    /**
     * Order matters: the timer is cancelled and the frame callback removed first so nothing ticks
     * native vsync during release, then the GL side is torn down, then the native object is
     * released.
     */
    public void finalizeAvCore()
    {
        if(m_vsyncScheduler != null)
        {
            if(m_vsyncHandle != null)
            {
                m_vsyncHandle.cancel(true);
                m_vsyncHandle = null;
            }
            m_vsyncScheduler.shutdown();
            m_vsyncScheduler = null;
        }
        Choreographer.getInstance().removeFrameCallback(this);
        // Must come before the native release, because destroyGlContext only calls native code
        // while mAvCorePlayerNative is still set.
        mGLSurfaceView.releaseAndWait();
        mGLSurfaceView = null;
        mSurfaceView = null;

        if (isAvailableAvCorePlayerNative())
        {
            // Unregisters this view as the program-info listener before the native object is
            // handed back.
            getAvCorePlayerNative().setProgramInfoListenerJNI(mHandle, null);
            AvCorePlayerNative.release(getAvCorePlayerNative());
            mAvCorePlayerNative = null;
            mAvCorePlayerRemoteAccessControl = null;
        }
    }

    /**
     * Enters START before the native call and falls back to NONE on a nonzero result, so
     * onStatusInfoChanged only tracks jumps the native side accepted.
     */
    public int flashMinus()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (!isContentPlay())
            return 5;

        mSeekState = SEEK_STATE_START;
        int ret = getAvCorePlayerNative().flashMinusJNI(mHandle);

        if (ret != 0)
            mSeekState = SEEK_STATE_NONE;

        return ret;
    }

    /**
     * Same seek bookkeeping as flashMinus, in the other direction.
     */
    public int flashPlus()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (!isContentPlay())
            return 5;

        mSeekState = SEEK_STATE_START;
        int ret = getAvCorePlayerNative().flashPlusJNI(mHandle);

        if (ret != 0)
            mSeekState = SEEK_STATE_NONE;

        return ret;
    }

    /**
     * Re-posts the layout of both child views from the cached video size, for example after this
     * view has been resized.
     */
    public void forceUpdateLayout()
    {
        updateMovieSizes();
    }

    public int getAudioChannels()
    {
        return mStatusInfo.getAudioChannels();
    }

    public int getAudioCodec()
    {
        return mStatusInfo.getAudioCodec();
    }

    public int getAudioDualMonoSelect()
    {
        return mStatusInfo.getAudioDualMonoSelect();
    }

    public int getAudioStreamNum()
    {
        return mStatusInfo.getAudioStreamNum();
    }

    /**
     * A stored 0 is reported as 1, so callers never see 0 from this getter.
     */
    public int getBufferState()
    {
        int state = mStatusInfo.getBufferState();
        if (state == 0)
            state = 1;

        return  state;
    }

    public int getCaptionNum()
    {
        return mStatusInfo.getCaptionNum();
    }

    public int getChapterDuration()
    {
        return mStatusInfo.getChapterDuration();
    }

    public int getChapterNo()
    {
        return mStatusInfo.getChapterNo();
    }

    public int getChapterNum()
    {
        return mStatusInfo.getChapterNum();
    }

    public int getChapterStartTime()
    {
        return mStatusInfo.getChapterStartTime();
    }

    public int getCurrentAudioNo()
    {
        return mStatusInfo.getCurrentAudioNo() - 1; //native側は1スタートなので-1
    }

    public int getCurrentCaptionMode()
    {
        return mStatusInfo.getCurrentCaptionMode();
    }

    /**
     * While a seek is pending the last value is replayed; once it settles, a time-search target of
     * 0 or more is returned and cached; otherwise the fresh elapsed time is used only when it
     * changed or nothing is cached yet. Example: after timeSearch(30000) completes this returns
     * 30000 until the next report, say 30120, which is then returned and cached.
     */
    public int getCurrentPosition()
    {
        if (isSeeking())
            return mLastTitleElapsedTime;

        // With no seek pending this test is true only when no time-search target is set.
        if (!isValidTitleElapsedPosition())
            return (mLastTitleElapsedTime = mTimeSearchTargetMsecTime);

        if (!mbUpdateTitleElapsedTime && mLastTitleElapsedTime != INVALID_TIME)
            return mLastTitleElapsedTime;

        mLastTitleElapsedTime = mCurrentInfo.getTitleElapsedTime();
        return mCurrentInfo.getTitleElapsedTime();
    }

    /**
     * Unlike the other per-player calls it passes no handle; with no native object it returns 14
     * as a long.
     */
    public long getCurrentTime()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14L;

        return getAvCorePlayerNative().getCurrentTimeJNI();
    }

    /**
     * Repacks two native words: bits 0 to 2 of the first stay in bits 0 to 2, bits 0 to 3 of the
     * second move to bits 16 to 19, and other bits are dropped. Example: {5, 9} gives 0x5 |
     * 0x10000 | 0x80000 = 0x90005; a nonzero native result yields 0.
     */
    public int getDecodeCapability()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        int[] pCapacity = new int[2];
        int nResult = 0;
        int nCapacity = 0;
        nResult = getAvCorePlayerNative().getDecodeCapabilityJNI(pCapacity);
        if (nResult == 0)
        {
            if ((pCapacity[0] & 1) != 0)
                nCapacity |= 1;
            if ((pCapacity[0] & 2) != 0)
                nCapacity |= 2;
            if ((pCapacity[0] & 4) != 0)
                nCapacity |= 4;
            if ((pCapacity[1] & 1) != 0)
                nCapacity |= 0x10000;
            if ((pCapacity[1] & 2) != 0)
                nCapacity |= 0x20000;
            if ((pCapacity[1] & 4) != 0)
                nCapacity |= 0x40000;
            if ((pCapacity[1] & 8) != 0)
                nCapacity |= 0x80000;
        }
        return nCapacity;
    }

    public int getDuration()
    {
        return mStatusInfo.getDuration();
    }

    public int getFastSpeed()
    {
        return mStatusInfo.getFastSpeed();
    }

    public int getFlashSumTime()
    {
        return mStatusInfo.getFlashSumTime();
    }

    public int getPlayItemInTime()
    {
        return mStatusInfo.getPlayItemInTime();
    }

    public int getPlaySpeed()
    {
        return mStatusInfo.getPlaySpeed();
    }

    public int getPlayStatus()
    {
        return mStatusInfo.getPlayStatus();
    }

    public int getSettingCaptionMode()
    {
        return mStatusInfo.getSettingCaptionMode();
    }

    public int getStreamInPts()
    {
        return mStatusInfo.getStreamInPts();
    }

    public int getVideoCodec()
    {
        return mStatusInfo.getVideoCodec();
    }

    public int initializeAudio()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        return getAvCorePlayerNative().initializeAudioJNI(mHandle);
    }

    /**
     * Judged from the cached play status alone: 0, 1 and 14 count as not playing and every other
     * value as playing.
     */
    public boolean isPlaying()
    {
        int nStatus = mStatusInfo.getPlayStatus();
        if(nStatus == 0
                || nStatus == 1
                || nStatus == 14)
            return false;

        return true;
    }

    public int notifyRecordingFinishd()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        return getAvCorePlayerNative().notifyRecordingFinishedJNI();
    }

    /**
     * Needs a confirmed HDD or DLNA content and clears any pending seek before passing the call
     * on.
     */
    public int pause()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (!isContentPlay())
            return 5;

        mSeekState = SEEK_STATE_NONE;
        return getAvCorePlayerNative().pauseJNI(mHandle);
    }

    /**
     * Passes 0 as the start time; play(int) below takes an explicit time and rejects negative
     * values with 6.
     */
    public int play()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (!isContentPlay())
            return 5;

        mSeekState = SEEK_STATE_NONE;
        return getAvCorePlayerNative().playJNI(mHandle, 0);
    }

    public int play(int time)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (time < 0)
            return 6;

        if (!isContentPlay())
            return 5;

        mSeekState = SEEK_STATE_NONE;
        return getAvCorePlayerNative().playJNI(mHandle, time);
    }

    /**
     * Needs a live type, and in this class the only live type ever confirmed is DLNA_LIVE through
     * setChannel, so EE playback runs on a prepared channel; the seek state is left unchanged.
     */
    public int play(PlayerInfo.EeContentInfo eeInfo)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (eeInfo == null)
            return 6;

        if (!isLivePlay())
            return 5;

        return getAvCorePlayerNative().playEeJNI(mHandle,
                eeInfo.getServiceId(),
                eeInfo.getOriginalNetworkId(),
                eeInfo.getTransportStreamId(),
                eeInfo.getBroadcastType(),
                eeInfo.getChannelNo(),
                eeInfo.getDelayTime(),
                eeInfo.getStartTime());
    }

    /**
     * Passes -1 as the JPEG quality.
     */
    public int registerRemoteAccessSink(String url, int port, String callQuality)
    {
        return registerRemoteAccessSink(url, port, callQuality, -1);
    }

    public int registerRemoteAccessSink(String url, int port, String callQuality, int jpgQuality)
    {
        if (mAvCorePlayerRemoteAccessControl == null)
            return 14;

        if (url == null)
            return 6;

        if (callQuality == null)
            return 6;

        return mAvCorePlayerRemoteAccessControl.registerRemoteAccessSink(url, port, callQuality, jpgQuality);
    }

    public int resetDeviceAuthInfo()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        return getAvCorePlayerNative().resetDeviceAuthInfoJNI(mHandle);
    }

    /**
     * DLNA_LIVE is recorded as pending under the lock before the native call so that an onPrepared
     * for this request promotes it; a nonzero result drops it back to NONE. Missing program or
     * extra info is replaced by default-constructed objects so their getters supply the values.
     */
    public int setChannel(PlayerInfo.DlnaChannelInfo channelInfo)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (channelInfo == null)
            return 6;

        synchronized (this) {
            mPrepareType = CONTENT_TYPE_DLNA_LIVE;
        }

        PlayerInfo.ProgramInfo pgInfo = channelInfo.getProgramInfo();
        if (pgInfo == null)
        {
            pgInfo = new PlayerInfo.ProgramInfo();
        }

        PlayerInfo.ExtraInfo extraInfo = channelInfo.getExtraInfo();
        if (extraInfo == null)
        {
            extraInfo = new PlayerInfo.ExtraInfo();
        }

        int ret = getAvCorePlayerNative().setChannelDlnaJNI(mHandle,
                channelInfo.getUri(),
                channelInfo.getProtocolInfo(),
                channelInfo.getTransferMode(),
                channelInfo.getMimeType(),
                channelInfo.getDtcpHost(),
                channelInfo.getDtcpPort(),
                channelInfo.getChannelNo(),
                channelInfo.getBitrate(),
                channelInfo.getDlnaFlags(),
                channelInfo.getBufferSize(),
                channelInfo.getBroadcastType(),
                pgInfo.getProgramNumber(),
                pgInfo.getPmtPid(),
                pgInfo.getPcrPid(),
                pgInfo.getVideoPid(),
                pgInfo.getVideoStreamType(),
                pgInfo.getAudioPid(),
                pgInfo.getAudioStreamType(),
                extraInfo.getOptionFlags(),
                extraInfo.getBufferTime(),
                extraInfo.getConnectTimeout(),
                extraInfo.getReadTimeout(),
                channelInfo.getUserAgent());

        if (ret != 0) {
            mPrepareType = CONTENT_TYPE_NONE;
        }

        return ret;
    }

    /**
     * Records HDD as pending before the native call and clears it on a nonzero result; missing
     * extra info is replaced by a default-constructed object.
     */
    public int setContent(PlayerInfo.ContentInfo2 contentInfo)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (contentInfo == null)
            return 6;

        PlayerInfo.ExtraInfo extraInfo = contentInfo.getExtraInfo();
        if (extraInfo == null)
        {
            extraInfo = new PlayerInfo.ExtraInfo();
        }

        synchronized (this) {
            mPrepareType = CONTENT_TYPE_HDD;
        }

        int ret = getAvCorePlayerNative().setContentJNI(mHandle,
                contentInfo.getFilePath(),
                1,
                contentInfo.getTitleNo(),
                contentInfo.getPlayListNo(),
                contentInfo.getChapterNo(),
                contentInfo.getStartTime(),
                contentInfo.getAudioNo(),
                contentInfo.getSubtitleNo(),
                contentInfo.getPlayMode(),
                contentInfo.getContentType(),
                contentInfo.getResumeTime(),
                contentInfo.getRecordingTime(),
                contentInfo.getDrmType(),
                extraInfo.getOptionFlags(),
                extraInfo.getBufferTime(),
                extraInfo.getConnectTimeout(),
                extraInfo.getReadTimeout());

        if (ret != 0) {
            mPrepareType = CONTENT_TYPE_NONE;
        }

        return ret;
    }

    /**
     * nPidList stays null when the content has no stream index info; program and extra info fall
     * back to default-constructed objects as in setChannel.
     */
    public int setContent(PlayerInfo.DlnaContentInfo contentInfo)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (contentInfo == null)
            return 6;

        int[] nPidList = null;
        PlayerInfo.StreamIndexInfo streamIndex = contentInfo.getStreamIndexInfo();
        if (streamIndex != null)
            nPidList = streamIndex.getPidList();

        PlayerInfo.ProgramInfo pgInfo = contentInfo.getProgramInfo();
        if (pgInfo == null)
        {
            pgInfo = new PlayerInfo.ProgramInfo();
        }

        PlayerInfo.ExtraInfo extraInfo = contentInfo.getExtraInfo();
        if (extraInfo == null)
        {
            extraInfo = new PlayerInfo.ExtraInfo();
        }

        // Set as pending only after all inputs are gathered, right before the native call; a
        // nonzero result clears it again.
        synchronized (this) {
            mPrepareType = CONTENT_TYPE_DLNA;
        }

        int ret = getAvCorePlayerNative().setContentDlnaJNI(mHandle,
                contentInfo.getUri(),
                contentInfo.getProtocolInfo(),
                contentInfo.getTransferMode(),
                contentInfo.getMimeType(),
                contentInfo.getDuration(),
                contentInfo.getUri(),
                contentInfo.getFileSize(),
                contentInfo.getBitrate(),
                contentInfo.getDtcpHost(),
                contentInfo.getDtcpPort(),
                nPidList,
                contentInfo.getSeekType(),
                contentInfo.getTimeSeekRange(),
                contentInfo.getContentLength(),
                contentInfo.getCleartextSize(),
                contentInfo.getByteSeekRange(),
                contentInfo.getPlaySpeedList(),
                contentInfo.getDlnaFlags(),

                pgInfo.getProgramNumber(),
                pgInfo.getPmtPid(),
                pgInfo.getPcrPid(),
                pgInfo.getVideoPid(),
                pgInfo.getVideoStreamType(),
                pgInfo.getAudioPid(),
                pgInfo.getAudioStreamType(),

                extraInfo.getOptionFlags(),
                extraInfo.getBufferTime(),
                extraInfo.getConnectTimeout(),
                extraInfo.getReadTimeout(),
                contentInfo.getUserAgent(),
                contentInfo.getSessionId(),
                contentInfo.getPlayStartTime());

        if (ret != 0) {
            mPrepareType = CONTENT_TYPE_NONE;
        }

        return ret;
    }

    /**
     * A null argument returns 6; no content has to be prepared.
     */
    public int setDeviceAuthInfo(PlayerInfo.DeviceAuthInfo deviceAuthInfo)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (deviceAuthInfo == null)
            return 6;

        return getAvCorePlayerNative().setDeviceAuthInfoJNI(mHandle,
                0,
                deviceAuthInfo.getDeviceId(),
                deviceAuthInfo.getModelName(),
                deviceAuthInfo.getManufacturerName(),
                deviceAuthInfo.getSerialNumber(),
                deviceAuthInfo.getAuthKey(),
                deviceAuthInfo.getCertificate(),
                deviceAuthInfo.getAuthData());
    }

    /**
     * A null argument returns 6; the directories and log level are passed on unchecked.
     */
    public int setInitParam(PlayerInfo.InitParam initParam)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (initParam == null)
            return 6;

        return getAvCorePlayerNative().setInitParamJNI(mHandle, initParam.getDataDirectory(), initParam.getCacheDirectory(), initParam.getLogLevel());
    }

    /**
     * Null is accepted and silences that callback, since each dispatch below checks the listener
     * for null first.
     */
    public void setOnCompletionListener(OnCompletionListener listener)
    {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener)
    {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener)
    {
        mOnInfoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener)
    {
        mOnPreparedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
    {
        mOnSeekCompleteListener = listener;
    }

    /**
     * Rejects negative bounds with 6 but does not compare start with end before the native call.
     */
    public int setPlayRange(int startTime, int endTime)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (startTime < 0 || endTime < 0)
            return 6;

        if (!isContentPlay())
            return 5;

        return getAvCorePlayerNative().setPlayRangeJNI(mHandle, startTime, endTime);
    }

    /**
     * Rejects negative speeds with 6; the seek state is left as it is.
     */
    public int setPlaySpeed(int speed)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (speed < 0)
            return 6;

        if (!isContentPlay())
            return 5;

        return getAvCorePlayerNative().setPlaySpeedJNI(mHandle, speed);
    }

    /**
     * Unlike timeSearch it neither clamps to the duration nor touches the seek state.
     */
    public int setPosition(int time)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (time < 0)
            return 6;

        if (!isContentPlay())
            return 5;

        return getAvCorePlayerNative().setPositionJNI(mHandle, time);
    }

    /**
     * Needs only a native object, so it works before any content is prepared.
     */
    public int setSysTimeDiff(int time)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (time < 0)
            return 6;

        return getAvCorePlayerNative().setSysTimeDiffJNI(time);
    }

    /**
     * Same seek bookkeeping as the flash calls: START first, NONE again on a nonzero result.
     */
    public int skipNext()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (!isContentPlay())
            return 5;

        mSeekState = SEEK_STATE_START;
        int ret = getAvCorePlayerNative().skipNextJNI(mHandle);

        if (ret != 0)
            mSeekState = SEEK_STATE_NONE;

        return ret;
    }

    public int skipPrev()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (!isContentPlay())
            return 5;

        mSeekState = SEEK_STATE_START;
        int ret = getAvCorePlayerNative().skipPrevJNI(mHandle);

        if (ret != 0)
            mSeekState = SEEK_STATE_NONE;

        return ret;
    }

    /**
     * The slow and step commands all need content play and clear any pending seek before passing
     * the call on.
     */
    public int slowBackward()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (!isContentPlay())
            return 5;

        mSeekState = SEEK_STATE_NONE;
        return getAvCorePlayerNative().slowBackwardJNI(mHandle);
    }

    public int slowForward()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (!isContentPlay())
            return 5;

        mSeekState = SEEK_STATE_NONE;
        return getAvCorePlayerNative().slowForwardJNI(mHandle);
    }

    public int stepBackward()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (!isContentPlay())
            return 5;

        mSeekState = SEEK_STATE_NONE;
        return getAvCorePlayerNative().stepBackwardJNI(mHandle);
    }

    public int stepForward()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (!isContentPlay())
            return 5;

        mSeekState = SEEK_STATE_NONE;
        return getAvCorePlayerNative().stepForwardJNI(mHandle);
    }

    /**
     * The mode is passed on unchecked and no content type is required.
     */
    public int subtitleChange(int mode)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        return getAvCorePlayerNative().subtitleChangeJNI(mHandle, mode);
    }

    /**
     * Allowed with any content type; it clears the seek state but leaves mContentType, which only
     * unsetContent and the prepare callbacks change.
     */
    public int stop()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        mSeekState = SEEK_STATE_NONE;
        return getAvCorePlayerNative().stopJNI(mHandle);
    }

    /**
     * Both child holders report to this view, so the holder decides which child is relaid out;
     * mSurfaceView is null unless type 3 was chosen.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        if (mGLSurfaceView.getHolder().equals(holder))
            updateGLSurfaceViewMovieSize();

        if (mSurfaceView != null && mSurfaceView.getHolder().equals(holder))
            updateSurfaceViewMovieSize();
    }

    /**
     * Only the plain SurfaceView's surface is handed to native code; the GL view's surface reaches
     * native code through FrameRenderer instead.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (mSurfaceView != null && mSurfaceView.getHolder().equals(holder))
        {
            if (!isAvailableAvCorePlayerNative())
                return;

            getAvCorePlayerNative().onSurfaceCreateJNI(holder.getSurface());
        }
    }

    /**
     * Mirrors surfaceCreated for the plain SurfaceView only.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (mSurfaceView != null && mSurfaceView.getHolder().equals(holder))
        {
            if (!isAvailableAvCorePlayerNative())
                return;

            getAvCorePlayerNative().onSurfaceDestroyJNI();
        }
    }

    /**
     * Targets at or past the end are pulled to duration minus 1, for example 70000 with a cached
     * duration of 60000 becomes 59999; with a duration of 0 any target becomes -1 and is rejected
     * with 6.
     */
    public int timeSearch(int msecTime)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (!isContentPlay())
            return 5;

        if (getDuration() <= msecTime)
            msecTime = getDuration() - 1;

        if (msecTime < 0)
            return 6;

        mSeekState = SEEK_STATE_START;
        // Stored before the native call; if the call fails only the state is reset, and
        // getCurrentPosition returns this target until the next onCurrentInfoChanged resets it.
        mTimeSearchTargetMsecTime = msecTime;
        int ret = getAvCorePlayerNative().timeSearchJNI(mHandle, msecTime);

        if (ret != 0)
            mSeekState = SEEK_STATE_NONE;

        return ret;
    }

    /**
     * The pending type is cleared before the native call so an onPrepared arriving meanwhile finds
     * NONE and reports error 12; the confirmed type is cleared after it.
     */
    public int unsetContent()
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        synchronized (this) {
            mPrepareType = CONTENT_TYPE_NONE;
        }

        int ret = getAvCorePlayerNative().unsetContentJNI(mHandle);
        mContentType = CONTENT_TYPE_NONE;

        return ret;
    }

    /**
     * A null argument returns 6; the values are passed on unchecked and no content type is
     * required.
     */
    public int updateStreamInfo(PlayerInfo.StreamInfo streamInfo)
    {
        if (!isAvailableAvCorePlayerNative())
            return 14;

        if (streamInfo == null)
            return 6;

        return getAvCorePlayerNative().updateStreamInfoJNI(mHandle,
                streamInfo.getVideoPid(),
                streamInfo.getAudioPid(),
                streamInfo.getAudioCodec(),
                streamInfo.getVideoCodec(),
                streamInfo.getCaptionPid(),
                streamInfo.getPcrPid(),
                streamInfo.getAudioChannels(),
                streamInfo.getAspectRatio());
    }

    // model / device pairs; an empty device matches any device of that model
    private static final String[] m_renderSurfaceTextureDevices = new String[]{
            "HTL22", "m7wlj",
            "F-01F", "F01F",
            "F-02F", "F02F",
            "F-03G", "F03G",
            "SH-04H", "SH-04H",
            "SHV34", "SHV34",
            "506SH", "SG506SH",
            "SC-02H", "SC-02H",
            "SCV33", "SCV33",
            "SM-G930R7", "heroqlteacg",
            "SAMSUNG-SM-G930AZ", "heroqlteaio",
            "SAMSUNG-SM-G930A", "heroqlteatt",
            "SM-G9300", "heroqltechn",
            "SM-G9308", "heroqltechn",
            "SM-G930R6", "heroqltelra",
            "SM-G930T1", "heroqltemtr",
            "SM-G930P", "heroqltespr",
            "SM-G930VL", "heroqltetfnvzw",
            "SM-G930T", "heroqltetmo",
            "SM-G930U", "heroqlteue",
            "SM-G930R4", "heroqlteusc",
            "SM-G930V", "heroqltevzw",
            "SAMSUNG-SM-G891A", "poseidonlteatt",
            "SAMSUNG-SM-G935A", "hero2qlteatt",
            "SM-G9350", "hero2qltechn",
            "SM-G935P", "hero2qltespr",
            "SM-G935T", "hero2qltetmo",
            "SM-G935U", "hero2qlteue",
            "SM-G935R4", "hero2qlteusc",
            "SM-G935V", "hero2qltevzw",
            "HTC M10u", "",
            "HTC 10", "",
            "2PS64", "htc_pmewhl",
            "HTC6545LVW", "htc_pmewl",
            "LG-F700K", "h1",
            "LG-F700L", "h1",
            "LG-F700S", "h1",
            "LG-H820", "h1",
            "LG-H820PR", "h1",
            "LG-H830", "h1",
            "LG-H831", "h1",
            "LG-H850", "h1",
            "LG-H860", "h1",
            "LG-H868", "h1",
            "LGAS992", "h1",
            "LGLS992", "h1",
            "LGUS992", "h1",
            "RS988", "h1",
            "VS987", "h1",
            "MI 5", "gemini",
            "ONEPLUS A3000", "OnePlus3",
            "ZUK Z2131", "z2_plus",
            "Le X820", "le_x2",
            "Le X821", "le_x2",
    };
    private static final String[] m_renderByteBufferDevices = new String[]{
            //empty
    };
    private static final String[] m_renderSurfaceViewDevices = new String[]{
            //empty
    };
    // board / hardware pairs
    private static final String[] m_renderSurfaceTextureChips = new String[]{
            "msm8996", "qcom",
    };

    // 1 = surface texture, 2 = byte buffer, 3 = surface view
    private int chooseVideoOutType()
    {
        // Tables are checked in a fixed order and the first match wins: surface-view models,
        // surface-texture models, byte-buffer models, then the board and hardware table; with no
        // match the result is 3.
        int renderType = 1;
        boolean bResult = true;

        for (int i = 0, n = m_renderSurfaceViewDevices.length/2; i < n; i++)
        {
            String model = m_renderSurfaceViewDevices[i*2 +0];
            String device = m_renderSurfaceViewDevices[i*2 +1];

            // compareTo returning 0 is an exact, case-sensitive match, unlike the board and
            // hardware check below.
            bResult = (Build.MODEL.compareTo(model) == 0);
            if (bResult)
            {
                // An empty device string matches any Build.DEVICE of that model; otherwise both
                // strings must match.
                if ((device.isEmpty()) || (!device.isEmpty() && Build.DEVICE.compareTo(device) == 0))
                {
                    renderType = 3;
                    return renderType;
                }
            }
        }

        for (int i = 0, n = m_renderSurfaceTextureDevices.length/2; i < n; i++)
        {
            String model = m_renderSurfaceTextureDevices[i*2 +0];
            String device = m_renderSurfaceTextureDevices[i*2 +1];

            bResult = (Build.MODEL.compareTo(model) == 0);
            if (bResult)
            {
                if ((device.isEmpty()) || (!device.isEmpty() && Build.DEVICE.compareTo(device) == 0))
                {
                    renderType = 1;
                    return renderType;
                }
            }
        }

        for (int i = 0, n = m_renderByteBufferDevices.length/2; i < n; i++)
        {
            String model = m_renderByteBufferDevices[i*2 +0];
            String device = m_renderByteBufferDevices[i*2 +1];

            bResult = (Build.MODEL.compareTo(model) == 0);
            if (bResult)
            {
                if ((device.isEmpty()) || (!device.isEmpty() && Build.DEVICE.compareTo(device) == 0))
                {
                    renderType = 2;
                    return renderType;
                }
            }
        }

        // The chip table is skipped entirely when Build.MANUFACTURER equals the one excluded name,
        // so such devices end at 3 unless a model table matched.
        bResult = (Build.MANUFACTURER.compareTo("Sony") != 0);
        if (bResult)
        {
            for (int i = 0, n = m_renderSurfaceTextureChips.length/2; i < n; i++)
            {
                String board = m_renderSurfaceTextureChips[i*2 +0];
                String hard = m_renderSurfaceTextureChips[i*2 +1];
                // Board and hardware must both match, ignoring case.
                bResult = (Build.BOARD.compareToIgnoreCase(board) == 0) && (Build.HARDWARE.compareToIgnoreCase(hard) == 0);
                if (bResult)
                {
                    return 1;
                }
            }
        }

        return 3;
    }

    private AvCorePlayerNative getAvCorePlayerNative()
    {
        return mAvCorePlayerNative;
    }

    private PlayerInfo.CurrentInfo getCurrentInfo()
    {
        return mCurrentInfo;
    }

    private PlayerInfo.StatusInfo getStatusInfo()
    {
        return mStatusInfo;
    }

    private boolean isAvailableAvCorePlayerNative()
    {
        return mAvCorePlayerNative != null;
    }

    /**
     * prev is a play status and current a buffer state: completion needs the play status to be 2,
     * 8 or 14 while the buffer state is 2.
     */
    private boolean isChangeToSeekCompleteState(int prev, int current)
    {
        boolean changeFromSeeking = prev == 2 ||
                prev == 14 ||
                prev == 8;

        boolean changeToSeekComplete = current == 2;
        return changeFromSeeking && changeToSeekComplete;
    }

    /**
     * Only consulted in SEEKING, and only when the callback carries a play-status (0x20000000) or
     * buffer-state (0x1000) update, the two values the completion test reads.
     */
    private boolean isCheckStatusForSeekComplete(int updateFlag)
    {
        if (mSeekState != SEEK_STATE_SEEKING)
            return false;

        boolean changeToPlay = (updateFlag & 0x20000000) > 0;
        boolean changeToLive = (updateFlag & 0x1000) > 0;
        return changeToPlay || changeToLive;
    }

    /**
     * The two HDD and DLNA content types are the ones that allow transport, range, speed and jump
     * commands.
     */
    private boolean isContentPlay() {
        return mContentType == CONTENT_TYPE_HDD || mContentType == CONTENT_TYPE_DLNA;
    }

    /**
     * A time-search target is kept while any seek is pending and dropped by onCurrentInfoChanged
     * once the state is NONE.
     */
    private boolean isInitializeTimeSearchTargetMsecTime()
    {
        return mSeekState == SEEK_STATE_NONE;
    }

    private boolean isLivePlay() {
        return mContentType == CONTENT_TYPE_EE || mContentType == CONTENT_TYPE_DLNA_LIVE;
    }

    private boolean isSeeking()
    {
        return mSeekState != SEEK_STATE_NONE;
    }

    /**
     * Since getCurrentPosition returns early while seeking, this matters there only with no seek
     * pending.
     */
    private boolean isValidTitleElapsedPosition()
    {
        return mTimeSearchTargetMsecTime < 0 || mSeekState != SEEK_STATE_NONE;
    }

    /**
     * No method of this class calls it. It drops the time-search target unless a seek is pending,
     * and compares before storing so mbUpdateTitleElapsedTime shows whether this report moved the
     * clock; 5000 arriving after 5000 sets it false.
     */
    private void onCurrentInfoChanged(int nInTime)
    {
        if (isInitializeTimeSearchTargetMsecTime())
            mTimeSearchTargetMsecTime = INVALID_TIME;

        if (mCurrentInfo.getTitleElapsedTime() != nInTime)
            mbUpdateTitleElapsedTime = true;
        else
            mbUpdateTitleElapsedTime = false;

        mCurrentInfo.setTitleElapsedTime(nInTime);
    }

    /**
     * No method of this class calls it; it only forwards the code to the error listener if one is
     * set.
     */
    private void onFatalError(int error)
    {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(error);
        }
    }

    /**
     * Both types are reset under the lock before the listener runs, so content-gated commands
     * return 5 from the callback onwards.
     */
    private void onPrepareError(int error)
    {
        synchronized (this) {
            mContentType = CONTENT_TYPE_NONE;
            mPrepareType = CONTENT_TYPE_NONE;
        }

        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepareError2(error);
        }
    }

    /**
     * The pending type is promoted and cleared in one locked step; success needs a content or live
     * type, so a pending NONE, for example after unsetContent, becomes onPrepareError(12), which
     * runs only when a prepared listener is set.
     */
    private void onPrepared()
    {
        boolean success = false;

        synchronized (this) {
            mContentType = mPrepareType;
            mPrepareType = CONTENT_TYPE_NONE;

            if (isContentPlay() || isLivePlay()) {
                success = true;
            }
        }

        if (mOnPreparedListener != null) {
            if (success) {
                mOnPreparedListener.onPrepared();
            } else {
                this.onPrepareError(12);
            }
        }
    }

    // called from native code; each bit of nFlag marks a changed group of values
    private void onStatusInfoChanged(int nFlag,
                                     int nState,
                                     int nAudioStreamNum,
                                     int nCurrentAudioNo,
                                     int nAudioDualMonoSelect,
                                     int nAudioChannels,
                                     int nAudioCodec,
                                     int nCaptionNum,
                                     int nCurrentCaptionMode,
                                     int nSettingCaptionMode,
                                     int nChapterNum,
                                     int nVideoAspect,
                                     int nChapterNo,
                                     int nVideoCodec,
                                     int nChapterStartTime,
                                     int nStreamInPts,
                                     int nFlashSumTime,
                                     int nFastSpeed,
                                     int nPlaySpeed,
                                     int nPlayItemInTime,
                                     int nChapterDuration,
                                     int nDuration,
                                     int nSamplingRate,
                                     int nBufferState,
                                     int nVideoWidth,
                                     int nVideoHeight)
    {
        // Play status is stored and announced first, and a START seek moves to SEEKING when the
        // status becomes 3, so the completion check below already sees the new status.
        if ((nFlag & 0x20000000) > 0)
        {
            mStatusInfo.setPlayStatus(nState);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x20000000);
            }

            if (mSeekState == SEEK_STATE_START && nState == 3)
            {
                mSeekState = SEEK_STATE_SEEKING;
            }
        }

        // Runs before the buffer-state block further down stores nBufferState, so the fresh
        // argument is used when bit 0x1000 is set. Example: in SEEKING, flag 0x20001000 with state
        // 2 and buffer 2 completes the seek; the callback that moves START to SEEKING cannot also
        // complete it, because status 3 is not accepted.
        boolean checkSeekCompleteState = isCheckStatusForSeekComplete(nFlag);
        if (checkSeekCompleteState)
        {
            int prev = mStatusInfo.getPlayStatus();
            if ((nFlag & 0x20000000) > 0)
                prev = nState;

            int current = mStatusInfo.getBufferState();
            if ((nFlag & 0x1000) > 0) {
                current = nBufferState;
            }
            if (isChangeToSeekCompleteState(prev, current)) {
                mSeekState = SEEK_STATE_NONE;
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete();
                }
            }
        }

        // Each remaining block stores its values only when its bit is set and then notifies the
        // info listener with that same bit, so one callback can produce several onInfo calls in
        // the order of these blocks.
        if ((nFlag & 0x10000000) > 0)
        {
            mStatusInfo.setAudioStreamNum(nAudioStreamNum);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x10000000);
            }
        }

        if ((nFlag & 0x200000) > 0)
        {
            mStatusInfo.setCurrentAudioNo(nCurrentAudioNo);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x200000);
            }
        }

        if ((nFlag & 0x100000) > 0)
        {
            mStatusInfo.setAudioDualMonoSelect(nAudioDualMonoSelect);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x100000);
            }
        }

        // Channels and codec share one bit; audioDualMonoChange reads the channel count stored
        // here.
        if ((nFlag & 0x80000) > 0)
        {
            mStatusInfo.setAudioChannels(nAudioChannels);
            mStatusInfo.setAudioCodec(nAudioCodec);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x80000);
            }
        }

        if ((nFlag & 0x400000) > 0)
        {
            mStatusInfo.setCaptionNum(nCaptionNum);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x400000);
            }
        }

        if ((nFlag & 0x40000) > 0)
        {
            mStatusInfo.setCurrentCaptionMode(nCurrentCaptionMode);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x40000);
            }
        }

        if ((nFlag & 0x20000) > 0)
        {
            mStatusInfo.setSettingCaptionMode(nSettingCaptionMode);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x20000);
            }
        }

        if ((nFlag & 0x10000) > 0)
        {
            mStatusInfo.setChapterNum(nChapterNum);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x10000);
            }
        }

        if ((nFlag & 0x800) > 0)
        {
            mStatusInfo.setVideoAspect(nVideoAspect);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x800);
            }
        }

        if ((nFlag & 0x400) > 0)
        {
            mStatusInfo.setChapterNo(nChapterNo);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x400);
            }
        }

        if ((nFlag & 0x200) > 0)
        {
            mStatusInfo.setVideoCodec(nVideoCodec);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x200);
            }
        }

        if ((nFlag & 0x100) > 0)
        {
            mStatusInfo.setChapterStartTime(nChapterStartTime);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x100);
            }
        }

        // One bit carries five playback values that are stored together.
        if ((nFlag & 0x80) > 0)
        {
            mStatusInfo.setPlaybackInfo(nStreamInPts, nFlashSumTime, nFastSpeed, nPlaySpeed, nPlayItemInTime);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x80);
            }
        }

        // The duration stored here is also what timeSearch uses to clamp its target.
        if ((nFlag & 0x40) > 0)
        {
            mStatusInfo.setDurationInfo(nChapterDuration, nDuration);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x40);
            }
        }

        if ((nFlag & 0x20) > 0)
        {
            mStatusInfo.setSamplingRate(nSamplingRate);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x20);
            }
        }

        // Stored after the seek check above, which has already read nBufferState directly.
        if ((nFlag & 0x1000) > 0)
        {
            mStatusInfo.setBufferState(nBufferState);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(0x1000);
            }
        }

        // A size change sends no onInfo; it stores the size and reposts the layout of both child
        // views with it.
        if ((nFlag & 0x10) > 0)
        {
            mStatusInfo.setVideoSize(nVideoWidth, nVideoHeight);
            updateMovieSizes();
        }
    }

    /**
     * No method of this class calls it; it forwards to the completion listener if one is set.
     */
    private void onTitleEdge()
    {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion();
        }
    }

    /**
     * Posts to mHandler so the layout runs on its looper and not on the thread that reported the
     * change.
     */
    private void updateGLSurfaceViewMovieSize() {
        mHandler.post(new Runnable() {
            @Override
            public void run()
            {
                // the GL overlay is always laid out as 16x9
                updateViewMovieSize(mGLSurfaceView, 16, 9);
            }
        });
    }

    /**
     * Both children are refreshed; the part for the plain SurfaceView does nothing when
     * mSurfaceView is null.
     */
    private void updateMovieSizes() {
        updateGLSurfaceViewMovieSize();
        updateSurfaceViewMovieSize();
    }

    /**
     * The video size is read inside the posted runnable, so it uses whatever size is cached when
     * the runnable runs.
     */
    private void updateSurfaceViewMovieSize() {
        mHandler.post(new Runnable() {
            @Override
            public void run()
            {
                updateViewMovieSize(mSurfaceView,
                        getStatusInfo().getVideoWidth(),
                        getStatusInfo().getVideoHeight());
            }
        });
    }

    /**
     * Fits the movie into a 1920x1080 reference box, height 1080 and width by aspect capped at
     * 1920, then scales the box to the view by height when the view is wider than 16:9 and by
     * width otherwise, centred with equal margins. Example: a 2400x1080 view with 16:9 video gives
     * 1920x1080 at left 240; a 1080x1920 view gives height 607.5, rounded up to 608, at top 656.
     */
    private void updateViewMovieSize(View view, int nWidth, int nHeight)
    {
        if (view == null)
            return;

        float fViewWidth = getWidth();
        float fViewHeight = getHeight();
        float fMovieWidth = 1920;
        float fMovieHeight = 1080;
        float fDstWidth = 1920;
        float fDstHeight = 1080;
        float fDstX = 0;
        float fDstY = 0;

        // Unknown sizes of 0 or less leave the 1920x1080 default, so such video is fitted as 16:9.
        if ((nWidth > 0) && (nHeight > 0)) {
            fMovieWidth = nWidth;
            fMovieHeight = nHeight;
        }

        fDstHeight = 1080;
        fDstWidth = (fDstHeight * fMovieWidth) / fMovieHeight;

        // Content wider than 16:9 is limited to the box width, so 21:9, which gives 2520, ends up
        // as wide as 16:9.
        if (fDstWidth > 1920) {
            fDstWidth = 1920;
        }
        // When the view has no size yet, 0 divided by 0 gives NaN, the comparison is false and the
        // width branch yields 0, which the clamps below raise to 1.
        if ((fViewWidth / fViewHeight) > (1920 / (float) 1080)) {
            fDstWidth = (fDstWidth * fViewHeight) / 1080;
            fDstHeight = (fViewHeight * 1080) / 1080;
        } else {
            fDstWidth = (fDstWidth * fViewWidth) / 1920;
            fDstHeight = (1080 * fViewWidth) / 1920;
        }

        if (fDstWidth < 1) {
            fDstWidth = 1;
        }
        if (fDstHeight < 1) {
            fDstHeight = 1;
        }
        fDstX = (fViewWidth - fDstWidth) * 0.5f;
        fDstY = (fViewHeight - fDstHeight) * 0.5f;

        // Width is MATCH_PARENT and the equal left and right margins shrink it to the fitted
        // width, so only the height is set directly; negative offsets from rounding are clamped to
        // 0.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.ceil(fDstHeight), Gravity.TOP);
        int nTop = 0, nLeft = 0;
        nLeft = (int) Math.floor(fDstX);
        nTop = (int) Math.floor(fDstY);
        if (nTop < 0) {
            nTop = 0;
        }
        if (nLeft < 0) {
            nLeft = 0;
        }

        params.setMargins(nLeft, nTop, nLeft, nTop);
        view.setLayoutParams(params);
    }

    /**
     * GL child whose EGL context, native GL state and draw loop belong to the native player of the
     * enclosing view; its three helpers share surfaceHelper so creation and teardown of native GL
     * state happen in one place.
     */
    public class RenderSurfaceView extends GLSurfaceView
    {
        public final FrameRenderer renderer = new FrameRenderer();
        public final EglContextManager contextFactory = new EglContextManager();
        public final GlContextHolder surfaceHelper = new GlContextHolder();

        /**
         * Handshake flag for releaseAndWait, set on the GL thread under syncLock once the native
         * GL state is released.
         */
        public boolean renderReady = false;
        public final Object syncLock = new Object();

        public RenderSurfaceView(Context context)
        {
            super(context);

            // GLES 2 with 8-bit RGBA and no depth or stencil; the context is kept across pause so
            // native GL state survives, and the media-overlay Z order puts this view above the
            // plain SurfaceView.
            setEGLContextClientVersion(2);
            setPreserveEGLContextOnPause(true);
            setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            getHolder().setFormat(PixelFormat.RGBA_8888);

            setEGLContextFactory(contextFactory);
            // setRenderer starts the GL thread in the default continuous mode, so onDrawFrame is
            // called over and over.
            setRenderer(renderer);
            setZOrderMediaOverlay(true);
        }

        /**
         * Blocks the caller until the queued event has run destroyGlContext on the GL thread; the
         * flag is read under the lock so a notify that came before the wait is not missed.
         */
        public void releaseAndWait()
        {
            renderReady = false;
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (syncLock) {
                        surfaceHelper.destroyGlContext();
                        renderReady = true;
                        syncLock.notifyAll();
                    }
                }
            });

            // wait until the GL thread has released the context
            synchronized (syncLock) {
                if (!renderReady) {
                    try {
                        syncLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * Creates each context with a 1x1 pbuffer beside it and, on teardown, releases native GL
         * state before the surface and context it needs.
         */
        public class EglContextManager implements GLSurfaceView.EGLContextFactory
        {
            /**
             * Attribute key that createContext pairs with the value 2.
             */
            public int clientVersion = 0x3098;
            public EGLContext context = null;

            @Override
            public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
            {
                int[] attrib_list = {clientVersion, 2, EGL10.EGL_NONE};

                context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
                // On failure no pbuffer is created and null goes back to GLSurfaceView.
                if (context == null)
                {
                    return null;
                }

                surfaceHelper.createSurface(egl, display, eglConfig);
                return context;
            }

            @Override
            public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
            {
                // Order matters: native code is told first, while surfaceHelper can still bind the
                // pbuffer to this context; the call does nothing if releaseAndWait has already run
                // it.
                surfaceHelper.destroyGlContext();
                surfaceHelper.destroySurface(egl, display);
                egl.eglDestroyContext(display, context);
                this.context = null;
            }

            /**
             * Read by destroyGlContext to bind the pbuffer to this context.
             */
            public EGLContext getContext3()
            {
                return this.context;
            }
        }

        /**
         * Tracks whether native code holds GL state and keeps the EGL objects needed to make the
         * context current again during release.
         */
        public class GlContextHolder
        {
            public EGL10 egl = null;
            public EGLSurface surface = null;
            public EGLDisplay display = null;
            /**
             * Guards initGlContext and destroyGlContext so each native create is paired with one
             * destroy, although destroy is reached from both releaseAndWait and destroyContext.
             */
            public boolean glContextCreated = false;

            // 1x1 pbuffer used to make the context current while releasing it
            public void createSurface(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
            {
                // The pbuffer result is stored as returned; destroyGlContext binds it only when it
                // is non-null.
                int[] attrib_list = {EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE};
                this.surface = egl.eglCreatePbufferSurface(display, eglConfig, attrib_list);

                this.display = display;
                this.egl = egl;
            }

            public void destroySurface(EGL10 egl, EGLDisplay display)
            {
                if (this.surface != null)
                {
                    egl.eglDestroySurface(display, this.surface);
                }
                this.surface = null;
                this.display = null;
                this.egl = null;
            }

            /**
             * Called from onSurfaceCreated on the GL thread, where the new context is current;
             * with no native object the flag stays false and a later surface creation tries again.
             */
            public final void initGlContext() {
                if (glContextCreated)
                    return;

                if (isAvailableAvCorePlayerNative())
                {
                    getAvCorePlayerNative().onGLContextCreateJNI();
                    glContextCreated = true;
                }
            }

            /**
             * Binds the pbuffer first so native cleanup runs with this context current even if the
             * window surface is gone, then unbinds only if that bind succeeded; the flag is
             * cleared even when no native object is held.
             */
            public final void destroyGlContext()
            {
                if(!glContextCreated)
                    return;

                if(isAvailableAvCorePlayerNative()){
                    boolean bBindContext = false;
                    if(surface != null)
                        bBindContext = egl.eglMakeCurrent(display, surface, surface, contextFactory.getContext3());
                    getAvCorePlayerNative().onGLContextDestroyJNI();
                    if(bBindContext)
                        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                }
                glContextCreated = false;
            }
        }

        public class FrameRenderer implements GLSurfaceView.Renderer
        {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config)
            {
                // Raises the GL thread to display priority before native GL setup starts.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
                surfaceHelper.initGlContext();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height)
            {
                if (!isAvailableAvCorePlayerNative())
                    return;

                // Passes the new surface size to native code with 0 as the first argument.
                getAvCorePlayerNative().setupGraphicsJNI(0L, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl)
            {
                if (!isAvailableAvCorePlayerNative())
                    return;

                // Each frame is drawn entirely by native code; with no native object the call
                // returns without drawing.
                getAvCorePlayerNative().drawFrameJNI(0L);
            }
        }
    }
}
