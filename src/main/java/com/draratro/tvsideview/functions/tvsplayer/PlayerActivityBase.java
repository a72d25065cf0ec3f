/*
 * Hosts DTCP-IP video playback as an abstract activity; subclasses supply the content, the log
 * operations and whether the screen is a watch app. onCreate builds the DtcpIpVideoView, the
 * toolbar and the audio spinner, and registers this class for the view's prepared, error,
 * completion and info callbacks. onStart starts a security check through SecurityReporter.
 * startPlayer reads its report and hands secure content to prepareContent. The view then drives
 * the state in mPlayerStatus: onPrepared starts playback, onError shows an error dialog or
 * retries, and onCompletion finishes or reports a cut stream. onStop, the back key and the home
 * button all tear down through finishPlayer, which stops the player with a FinishTask and sets the
 * activity result.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.common.activitylog.ActivityLogger;
import com.draratro.tvsideview.common.activitylog.Operation;
import com.draratro.tvsideview.common.player.dtcp.log.AudioDualMonoLogger;
import com.draratro.tvsideview.common.player.dtcp.log.PlaybackLogger;
import com.draratro.tvsideview.common.unlocker.UnlockListener;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.common.util.SystemUiUtil;
import com.draratro.tvsideview.dtcpplayer.DtcpPlayerSession;
import com.draratro.tvsideview.dtcpplayer.PlayerRotationHelper;
import com.draratro.tvsideview.dtcpplayer.PlayerStatus;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.TvsPlayerConstants.PlayerOperationType;
import com.draratro.tvsideview.dtcpplayer.core.PlayerSession;
import com.draratro.tvsideview.dtcpplayer.core.PlayerSessionListener;
import com.draratro.tvsideview.dtcpplayer.core.PlayerStatusListener;
import com.draratro.tvsideview.dtcpplayer.core.SecurityChecker;
import com.draratro.tvsideview.dtcpplayer.core.SecurityReporter;
import com.draratro.tvsideview.dtcpplayer.error.ErrorLogHelper;
import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginError;
import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginErrorConstants.PlayerPluginErrorType;
import com.draratro.tvsideview.dtcpplayer.util.VideoViewExceptionHandler;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.dialog.GooglePlayDialogFragment;

import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

import jp.co.prirolix.dlna.ContentVideoItem;
import jp.co.prirolix.dlna.dmp.AudioChannelLayout;
import jp.co.prirolix.dlna.dmp.AudioDualMonoOutput;
import jp.co.prirolix.dlna.dmp.AudioStreamInfo;
import jp.co.prirolix.dlna.dmp.DtcpIpVideoView;
import jp.co.prirolix.dlna.dmp.DtcpIpVideoView.OnCompletionListener;
import jp.co.prirolix.dlna.dmp.DtcpIpVideoView.OnErrorListener;
import jp.co.prirolix.dlna.dmp.DtcpIpVideoView.OnInfoListener;
import jp.co.prirolix.dlna.dmp.DtcpIpVideoView.OnPreparedListener;
import jp.co.prirolix.security.sc.SecurityReport;

/**
 * Acts as the video view's listener for all four callbacks, so every player event goes through
 * this class. Shared flags such as mErrorShown, mWasStopped and mPlaybackStarted link the
 * lifecycle methods, the error dialog and the result that is returned.
 */
public abstract class PlayerActivityBase extends BaseActivity implements OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener{

    static final String TAG = PlayerActivityBase.class.getSimpleName();
    /**
     * Each state maps to a message in showProgress except GONE, which has no case there: it shows
     * the progress view with its text hidden.
     */
    static enum PROGRESS_STATE{
        STARTING, AUTHENTICATING, COMMUNICATING, BUFFERING, PREPARED, GONE
    }

    /**
     * Used twice: as the delay for MSG_PLAY_TIMEOUT after start, and in onCompletion as the gap
     * before the end that still counts as a normal finish.
     */
    protected static final int PLAY_DELAY_MS = 5000;
    /**
     * Result code sent by finishPlayer when playback never started; 0 is the same value as
     * Activity.RESULT_CANCELED.
     */
    private static final int RESULT_NONE = 0;
    protected static final int MSG_PLAY_TIMEOUT = 100;
    private static final int RESULT_FLAG = 1;
    /**
     * Posted with a MSG_DELAY_MS delay from startPlay and notifyAudioStatus; a hasMessages check
     * keeps at most one pending at a time.
     */
    private static final int MSG_AUDIO_CHECK = 200;
    private static final int MSG_DELAY_MS = 1000;
    /**
     * finishPlayer removes any pending message with this id before it stops the player.
     */
    private static final int MSG_FINISH = 300;

    /**
     * One-shot delay for PlayTimeoutTask on the daemon Timer, scheduled from onPrepared.
     */
    private static final long TIMEOUT_MS = 60 * 1000;

    protected ContentVideoItem mContentItem;

    protected SecurityReporter mPlayerManager;

    /**
     * Created in onCreate and added to mContentLayout in code rather than declared in the layout.
     */
    protected DtcpIpVideoView mVideoView;
    private Timer mTimer;
    /**
     * Process-wide default handler in place before onCreate replaced it; onDestroy puts it back.
     */
    private Thread.UncaughtExceptionHandler mPreviousExceptionHandler;
    /**
     * Gates player calls through PlayerStatus.canOperation; this class sets Idle, Prepared,
     * Started and Error, and compares against Preparing, Pause and the seek states.
     */
    protected PlayerStatus mPlayerStatus;
    protected PlayerStatus mLastStatus;
    /**
     * Set by showLinkDialog and reset only in onCreate; while true, onStart does nothing and
     * finishWithResult leaves out the result extra.
     */
    private boolean mErrorShown;
    /**
     * True between onStop and the next onStart; a watch app that returns while this is true shows
     * an error instead of restarting.
     */
    private boolean mWasStopped;
    /**
     * Set once startPlay has run; finishPlayer uses it to choose RESULT_OK or RESULT_NONE.
     */
    protected boolean mPlaybackStarted;

    private PlayerRotationHelper mRotationHelper;

    protected PlayerControllerBase mPlayerControl;
    private PlayerSession mEventController;
    private View mProgressView;
    private TextView mProgressText;
    /**
     * When true, onPrepared skips the timeout timer and finishWithResult omits the "flag1" extra.
     */
    protected boolean mIsTrialPlay = false;

    protected FragmentActivity mActivity;
    protected Context mContext;

    protected RelativeLayout mControlLayout;
    protected RelativeLayout mContentLayout;

    /**
     * Zero means not measured yet; onWindowFocusChanged fills it once and updateLayoutPadding uses
     * it as the toolbar's top margin.
     */
    private int mStatusBarHeight;
    protected boolean mIsWatchApp;
    protected boolean mIsLinked;
    /**
     * Cleared in onStart after the security check is launched; startPlayer does nothing until it
     * is true again.
     */
    protected boolean mStartRequested;
    protected boolean mIsInitialized;
    protected boolean mDisplayFlag;

    protected ResolutionType mResolution;

    protected String mServiceTitle;

    protected Toolbar mToolbar;
    protected boolean mFullScreen;
    protected AlertDialog mErrorDialog;
    private View mAudioSwitchView;
    /**
     * Pixel size read from the theme's actionBarSize; cast to int when it is applied to the
     * toolbar.
     */
    private float mToolbarHeight;
    ActionBar mActionBar;
    Spinner mAudioSpinner;

    protected AudioManager mAudioManager;

    protected DtcpPlayerSession mPlayerFactory;
    /**
     * Main channel by default; applied in onPrepared and used by updateAudioInfo when the view
     * reports no current output.
     */
    AudioDualMonoOutput mDualMonoOutput = AudioDualMonoOutput.AUDIO_DUALMONO_OUTPUT_MODE_MAIN;

    protected PlaybackLogger mPlayerLog;

    /**
     * Receives the results of the security check started in onStart.
     */
    private final PlayerStatusListener mPlayerListener = new StatusListenerImpl(this);
    final UnlockListener mUnlockListener = new UnlockListenerImpl(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content is set, so this runs before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        mEventController = new PlayerSession(this);
        // mStatusListener is declared further down, but field initializers run when the object is
        // built, so it is already set here.
        mEventController.setListener(mStatusListener);
        // FLAG_SECURE keeps the protected video out of screenshots and off non-secure displays;
        // FLAG_KEEP_SCREEN_ON stops the screen timing out during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_alpha_dtcpip_player);

        mContext = this;
        mActivity = this;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mPlayerFactory = DtcpPlayerSession.getInstance();
        mPlayerManager = SecurityReporter.getInstance();
        mPlayerLog = PlaybackLogger.getInstance();

        mRotationHelper = new PlayerRotationHelper(this);
        mRotationHelper.initialize();

        // The player is configured from the "mdmp.conf" path that DtcpPlayerSession resolves for
        // this context.
        mVideoView = new DtcpIpVideoView(this, mPlayerFactory.getConfigPath(mContext, "mdmp.conf"));

        // The old default handler is saved before VideoViewExceptionHandler, built around this
        // video view, replaces it for every thread of the process.
        mPreviousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new VideoViewExceptionHandler(mVideoView));
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);

        mControlLayout = (RelativeLayout) findViewById(R.id.media_control_layout);
        mContentLayout = (RelativeLayout) findViewById(R.id.content_relative);
        mContentLayout.addView(mVideoView);

        mProgressView = findViewById(R.id.progress);
        mProgressText = (TextView) mProgressView.findViewById(R.id.message_status);

        mPlayerStatus = PlayerStatus.Idle;
        mWasStopped = false;
        mIsWatchApp = isWatchApp();
        mPlaybackStarted = false;
        mDisplayFlag = false;
        initActionBar();
        mFullScreen = false;
        // The "service_id" extra only sets mIsLinked; a missing extra gives null to
        // isLinkedService.
        String serviceId = getIntent().getStringExtra("service_id");
        DevLog.d(TAG, "mServiceId : " + serviceId);
        mIsLinked = DtcpPlayerSession.isLinkedService(serviceId);
        mLastStatus = null;
        mIsTrialPlay = false;
        mErrorShown = false;
        mStatusBarHeight = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        DevLog.d(TAG, "onStart call");

        // After an error dialog has been shown, a restart leaves it in place and starts nothing.
        if (mErrorShown) {
            return ;
        }

        // A watch app is not resumed after being stopped; it shows the break error instead.
        if (mIsWatchApp && mWasStopped) {
            showErrorDialog(R.string.IDMR_TEXT_ERRMSG_WATCH_APP_BREAK);
        } else {
            // SecurityReporter is a singleton, so it is initialized only the first time.
            if (!mPlayerManager.isInitialized()) {
                mPlayerManager.initialize(mContext);
            }
            // STARTING stays visible until mPlayerListener and the playback callbacks move the
            // progress on.
            showProgress(PROGRESS_STATE.STARTING);
            mPlayerManager.startCheck(mPlayerListener);
            mStartRequested = false;
        }
        mWasStopped = false;
    }


    @Override
    public void onResume() {

        DevLog.v(TAG, "onResume");
        super.onResume();
        // Focus is requested on every resume and given up in finishPlayer.
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onPause() {
        super.onPause();
        DevLog.v(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        DevLog.v(TAG, "onStop");
        hideProgress();
        // Every stop tears the player down, so returning to the activity rebuilds playback from
        // onStart.
        finishPlayer();
        mWasStopped = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is released and dropped here, so it is not touched after onDestroy.
        mEventController.release();
        mEventController = null;
        // Cancelling the timer keeps PlayTimeoutTask from firing after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        Thread.setDefaultUncaughtExceptionHandler(mPreviousExceptionHandler);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        DevLog.v(TAG, "onWindowFocusChanged");
        // Window focus changes many times, but the status bar height is measured only on the first
        // call where it is still zero.
        if (mStatusBarHeight == 0) {

            mStatusBarHeight = DtcpPlayerSession.getStatusBarHeight(this);
            DevLog.d(TAG, "StatusBarSize : " + mStatusBarHeight);
        }

        // These flags let the controls lay out under the status and navigation bars;
        // updateLayoutPadding then shifts the toolbar clear of them.
        mControlLayout.setSystemUiVisibility(
                 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        updateLayoutPadding();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        DevLog.v(TAG, "onConfigurationChanged");
        // Re-reads actionBarSize under the new configuration before margins are recomputed.
        updateToolbarHeight();
        updateLayoutPadding();
    }

    /**
     * With immersive support and mFullScreen false, the flags are LAYOUT_HIDE_NAVIGATION,
     * LAYOUT_FULLSCREEN and HIDE_NAVIGATION. With mFullScreen true, HIDE_NAVIGATION is dropped.
     * Without immersive support only HIDE_NAVIGATION is set, or nothing when mFullScreen is true.
     */
    protected void setupSystemUi() {
        mControlLayout.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
        int newUiOptions;

        if (SystemUiUtil.isImmersiveSupported()) {
            newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | (mFullScreen ? 0 : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {

            newUiOptions = mFullScreen ? 0
                    : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        mControlLayout.setSystemUiVisibility(newUiOptions);
    }

    protected void showProgress(PROGRESS_STATE state) {

        DevLog.v(TAG, "showProgress:" + state);
        // -1 marks a state with no message text.
        int resId = -1;

        switch(state) {
            case STARTING:
                resId = R.string.IDMR_TEXT_STARTING;
                break;
            case AUTHENTICATING:
                resId = R.string.IDMR_TEXT_AUTHENTICATING;
                break;
            case COMMUNICATING:
                resId = R.string.IDMR_TEXT_COMMUNICATING;
                break;
            case BUFFERING:
                resId = R.string.IDMR_TEXT_BUFFURING;
                break;
            case PREPARED:
                resId = R.string.IDMR_TEXT_COMMON_WIDGET_PLAYBACK_STRING;
                break;
            default:
                break;
        }

        // The view itself is shown for every state, GONE included; only the text is hidden when no
        // message applies.
        mProgressView.setVisibility(View.VISIBLE);
        if (resId != -1) {
            mProgressText.setVisibility(View.VISIBLE);
            mProgressText.setText(resId);
        } else {
            mProgressText.setVisibility(View.GONE);
        }
    }

    protected void hideProgress() {
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Hooks for subclasses: watch-app mode, the activity id used in error logs, the start and end
     * operations used in error and playback logs, loading the content, and a step run before the
     * end log.
     */
    protected abstract boolean isWatchApp();
    protected abstract int getActivityId();
    protected abstract Operation.Type getStartOperation();
    protected abstract Operation.Type getEndOperation();
    protected abstract void prepareContent(ContentVideoItem contentItem);
    protected abstract void prepareOperationEnd();
    @Override
    public void onPrepared() {
        DevLog.d(TAG, "onPrepared() call");
        DevLog.d(TAG, "PlayerStatus : " + mPlayerStatus);
        mPlayerStatus = PlayerStatus.Prepared;
        hideProgress();
        setDualMonoOutput(mDualMonoOutput);
        startPlay();

        // mTimer is cancelled but never set back to null here, so the timeout timer starts at most
        // once per activity instance.
        if (!mIsTrialPlay && mTimer == null) {
            startTimeoutTimer();
        }

        DevLog.d(TAG, "onPrepared() end");
        DevLog.d(TAG, "PlayerStatus : " + mPlayerStatus);
    }

    /**
     * Does nothing unless canOperation allows START in the current status. Otherwise it starts the
     * view, marks Started and playback as begun, and queues the audio check and play-timeout
     * messages.
     */
    private void startPlay() {
        DevLog.d(TAG, "startPlay begin");
        if (!PlayerStatus.canOperation(mPlayerStatus, PlayerOperationType.START)) {
            return ;
        }

        mVideoView.start();
        mPlayerStatus = PlayerStatus.Started;

        mPlaybackStarted = true;
        if (!mHandler.hasMessages(MSG_AUDIO_CHECK)) {
            Message message = new Message();
            message.what = MSG_AUDIO_CHECK;
            mHandler.sendMessageDelayed(message, MSG_DELAY_MS);
        }

        if (!mHandler.hasMessages(MSG_PLAY_TIMEOUT)) {
            Message message = new Message();
            message.what = MSG_PLAY_TIMEOUT;
            mHandler.sendMessageDelayed(message, PLAY_DELAY_MS);
        }
        DevLog.d(TAG, "startPlay end");
        DevLog.d(TAG, "PlayerStatus : " + mPlayerStatus);
    }

    /**
     * Uses the DEFAULT type with what and extra of -1; for linked messages this picks the general
     * help page and hides the error code.
     */
    protected void showErrorDialog(int errorMessageId) {
        PlayerPluginError error = new PlayerPluginError(PlayerPluginErrorType.DEFAULT, -1, -1);
        showLinkDialog(error, errorMessageId);
    }

    protected void showPlayerError(PlayerPluginErrorType errorType, int what, int extra, int errorMessageId) {

        PlayerPluginError error = new PlayerPluginError(errorType, what, extra);
        showLinkDialog(error, errorMessageId);
    }

    /**
     * Logs the error and shows one dialog. PLAYER_OLD opens the update prompt. Listed messages get
     * a custom layout with a help link and sometimes an error code, CONNECT_RECORDER is formatted
     * with mServiceTitle, and anything else is a plain message.
     */
    protected void showLinkDialog(final PlayerPluginError error, int errorMessageId) {
        DevLog.d(TAG, "showLinkDialog call");

        final  PlayerPluginErrorType type = error.getType();
        DevLog.d(TAG, "PlayerPluginErrorType : " + type);

        final int what = error.getWhat();
        DevLog.d(TAG, "what : " + what);

        final int extra = error.getExtra();
        DevLog.d(TAG, "extra : " + extra);
        DevLog.d(TAG, "what for log : " + error.getWhatForLog());
        DevLog.d(TAG, "extra for log : " + error.getExtraForLog());
        AlertDialog.Builder builder;

        // Set before the finishing check, so the flag holds even when no dialog ends up shown.
        mErrorShown = true;

        // A shown error stops the play timeout from firing later.
        if (mTimer != null) {
            mTimer.cancel();
        }

        // Both the log and the dialog are skipped while finishing or while an earlier error dialog
        // is still showing, so only the first error of a burst is reported.
        if (isFinishing()) {
            DevLog.d(TAG, "Activity end");
        } else if (mErrorDialog == null || !mErrorDialog.isShowing()) {

            ActivityLogger.getInstance().sendPlayerErrorLog(
                    ErrorLogHelper.getLogSource(PlayerActivityBase.this),
                    getActivityId(),
                    getStartOperation(),
                    type.getValue(),
                    error.getWhatForLog(),
                    error.getExtraForLog());

            // The update prompt goes through GooglePlayDialogFragment, so mErrorDialog is not set
            // on this path.
            if (errorMessageId == R.string.IDMR_TEXT_ERRMSG_PLAYER_OLD) {
                showUpdateDialog();
            } else {
                builder = new AlertDialog.Builder(this);

                switch(errorMessageId) {
                    case R.string.IDMR_TEXT_ERRMSG_WATCH:
                    case R.string.IDMR_TEXT_ERRMSG_WATCH_ROOT:
                    case R.string.IDMR_TEXT_ERRMSG_WATCH_STREAM:
                    case R.string.IDMR_TEXT_ERRMSG_WATCH_HTTP:
                    case R.string.IDMR_TEXT_ERRMSG_WATCH_SERVER_MAINTENANCE:
                    case R.string.IDMR_TEXT_ERRMSG_SHORTAGE_MEMORY:
                    case R.string.IDMR_TEXT_FAIL_NOT_ACCESSED_ERROR_SHORT:
                    case R.string.IDMR_TEXT_CAUTION_NETWORK_STRING:
                        LayoutInflater inflater = LayoutInflater.from(this);
                        final View dialogLayout = inflater.inflate(R.layout.bdr_error_dialog, null);
                        TextView description = (TextView) dialogLayout.findViewById(R.id.description_text);
                        description.setText(errorMessageId);

                        TextView descriptionLink = (TextView) dialogLayout.findViewById(R.id.description_faq_link);
                        String linkText = getString(R.string.IDMR_TEXT_MORE_INFO);
                        descriptionLink.setText(linkText);
                        // The whole "more info" text is compiled as the pattern, so Linkify turns
                        // that text into the link.
                        Pattern link = Pattern.compile(linkText);

                        final int visibility;
                        final String address;

                        // Plugin errors show the error code and link to the plugin error help
                        if (errorMessageId == R.string.IDMR_TEXT_ERRMSG_WATCH_HTTP || type == PlayerPluginErrorType.DEFAULT) {
                            // A plain flag, not a View constant: non-zero hides the error code.
                            // HTTP errors and DEFAULT errors choose the help page by activity kind
                            // (move, watch, player); every other type links to plugin error help
                            // and shows its code.
                            visibility = 1;
                            if (mActivity instanceof MovePlayerActivity) {
                                address = HelpLinkAddress.getMoveHelpUrl();
                            } else if (mIsWatchApp) {
                                address = HelpLinkAddress.getWatchHelpUrl();
                            } else {
                                address = HelpLinkAddress.getPlayerHelpUrl();
                            }
                        } else {
                            visibility = 0;
                            address = HelpLinkAddress.getPluginErrorHelpUrl();
                        }

                        // The help address is passed as the scheme prefix and FaqLinkClickListener
                        // as the transform filter for the matched text.
                        Linkify.addLinks(descriptionLink, link, address, null, new FaqLinkClickListener(this, address));

                        // If no installed activity can open the help address, the link is hidden
                        // instead of being offered.
                        List<ResolveInfo> curActs = getPackageManager().queryIntentActivities(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(address)), 0);
                        if (curActs == null || curActs.size() == 0) {
                            descriptionLink.setVisibility(View.GONE);
                        }
                        TextView descriptionCode = (TextView) dialogLayout.findViewById(R.id.description_error_code);
                        if (visibility != 0) {
                            descriptionCode.setVisibility(View.GONE);
                        } else {
                            String errorCodeText = ErrorLogHelper.getErrorCodeText(getApplicationContext(), type, what, extra);
                            descriptionCode.setText(errorCodeText);
                            descriptionCode.setVisibility(View.VISIBLE);
                        }

                        builder.setView(dialogLayout).setInverseBackgroundForced(true);
                        break;
                    case R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER:
                        String formatText = getResources().getString(errorMessageId, mServiceTitle);
                        builder.setMessage(formatText);
                        break;
                    default:
                        String errorText = getResources().getString(errorMessageId);
                        builder.setMessage(errorText);
                        break;
                }

                // The dialog cannot be dismissed by back or by touching outside; OkClickListener
                // on the OK button is the only way out.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new OkClickListener(this));
                // Kept so later errors can see a dialog is already showing.
                mErrorDialog = builder.create();
                mErrorDialog.show();
            }
        }
    }

    private void showUpdateDialog() {

        GooglePlayDialogFragment.show(mActivity, 0, R.string.IDMR_TEXT_MSG_UPDATE_TVS, new GooglePlayDialogCallback(this));
    }

    @Override
    public boolean onError(int what, int extra) {

        DevLog.d(TAG, "onError call");
        DevLog.d(TAG, "what : " + what + ", extra : " + extra);
        if (what == 4000
        || mPlayerStatus == PlayerStatus.Idle
        || mPlayerStatus == PlayerStatus.Preparing
        || mPlayerStatus == PlayerStatus.Prepared)  {
            mPlayerStatus = PlayerStatus.Error;
            // Pausing first keeps the stream from running behind the error dialog.
            if (mVideoView.isPlaying()) {

                mVideoView.pause();
            }
            hideProgress();

            PlayerPluginErrorType errorType = PlayerPluginErrorType.ALPHA_MEDIA_PLAYER;
            int resMessage = mPlayerFactory.getErrorMessageId(mContext, what, extra);
            showPlayerError(errorType, what, extra, resMessage);
        } else {
            retryPlayer();
        }

        return true;
    }

    @Override
    public void onCompletion() {

        DevLog.d(TAG, "onCompletion call");

        // Duration 3,600,000 ms at position 3,597,000 leaves 3,000 < 5,000, so this is a normal
        // end and the activity finishes. At position 1,000,000 the stream counts as cut and shows
        // WATCH_STREAM with what 1000 and extra 3000.
        int duration = mVideoView.getDuration();
        int currentPosition = mVideoView.getCurrentPosition();
        DevLog.d(TAG, "duration : " + duration);
        DevLog.d(TAG, "currentPosition : " + currentPosition);
        if (duration - currentPosition < PLAY_DELAY_MS) {
            hideProgress();
            finishPlayer();
            finish();
        } else {
            showPlayerError(PlayerPluginErrorType.TV_SIDEVIEW_PLAYER, 1000, 3000, R.string.IDMR_TEXT_ERRMSG_WATCH_STREAM);
        }
    }

    @Override
    public boolean onInfo(int what, int extra) {
        DevLog.d(TAG, "onInfo() call");
        DevLog.d(TAG, "what : " + what + "extra : " + extra);
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            showProgress(PROGRESS_STATE.BUFFERING);
            AudioDualMonoLogger.setPlaying(false);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            hideProgress();

            AudioDualMonoLogger.setPlaying(true);
            // Stream info can change across buffering, so the dual-mono controls are refreshed
            // once it ends.
            AudioStreamInfo streamInfo = getAudioStreamInfo();
            updateAudioInfo(streamInfo);
        } else if (what == 5000) {
            if (extra == 5001) {
                if (mPlayerStatus == PlayerStatus.Preparing || mPlayerStatus == PlayerStatus.Seek_Started || mPlayerStatus == PlayerStatus.Seek_Pause) {
                    showProgress(PROGRESS_STATE.COMMUNICATING);
                }
            }

        } else if (what == 6000) {
            if (extra == 6001) {
                if (mPlayerStatus == PlayerStatus.Preparing || mPlayerStatus == PlayerStatus.Seek_Started || mPlayerStatus == PlayerStatus.Seek_Pause) {
                    showProgress(PROGRESS_STATE.BUFFERING);
                }
            }

        } else if (what == 2000) {
            notifyAudioStatus(extra);

        } else if (what == 10000) {
            if (extra == 10001) {
                showProgress(PROGRESS_STATE.COMMUNICATING);
            } else if (extra == 10002) {
                showProgress(PROGRESS_STATE.BUFFERING);
            }
        }
        return false;
    }

    /**
     * Declared below onCreate but built when the object is, so the handler and both listeners
     * exist before any lifecycle call.
     */
    protected final Handler mHandler = new PlayerHandler(this);

    private final PlayerSessionListener mStatusListener = new PlayerSessionListenerImpl(this);

    protected AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioFocusListener(this);

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        DevLog.i(TAG, "dispatchKeyEvent : " + event.getKeyCode());
        boolean isRet = false;
        if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            isRet = true;
            hideProgress();
            finishPlayer();
            finish();
        } else {
            isRet = super.dispatchKeyEvent(event);
        }
        return isRet;
    }

    protected void startPlayer() {

        DevLog.d(TAG, "startPlayer call");
        if (mStartRequested) {
            SecurityReport report = mPlayerManager.getSecurityReport();
            if (!SecurityChecker.isSecure(report)) {
                int resId = SecurityChecker.getErrorMessageId(report);
                PlayerPluginErrorType errorType = PlayerPluginErrorType.ALPHA_SECURITY_CHECKER;
                int detail = report.getDetail();
                showPlayerError(errorType, 3000, detail, resId);
            } else {
                prepareContent(mContentItem);
           }
        }
    }

    protected void stopPlayer(PlayerStopTask listener) {

        DevLog.d(TAG, "stop call");
        StopTask stopTask = new StopTask(this, listener);
        stopTask.start();
    }

    protected void retryPlayer() {
        // Retrying is a stop whose follow-up is RetryTask, used by onError once playback has
        // started.
        stopPlayer(new RetryTask(this));
    }

    /**
     * Can run more than once per exit, for example from the back key and then from onStop. Each
     * call removes pending MSG_FINISH, stops with FinishTask, gives up audio focus and sets the
     * result again.
     */
    protected void finishPlayer() {
        DevLog.d(TAG, "finishPlayer call");
        mHandler.removeMessages(MSG_FINISH);
        stopPlayer(new FinishTask(this));
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        if (mPlaybackStarted) {
            finishWithResult(Activity.RESULT_OK);
        } else {
            finishWithResult(RESULT_NONE);
        }
    }

    private void initActionBar() {
        // Runs during onCreate while the status is Idle, so the audio switch is set from whatever
        // getAudioStreamInfo returns before any playback.
        DevLog.d(TAG, "initActionBar");
        mToolbar = (Toolbar) findViewById(R.id.toolbar_player);
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // Spinner positions are read as 0 for main and 1 for sub in updateAudioInfo, so the
        // adapter's item order must match.
        AudioSpinnerAdapter adapter = new AudioSpinnerAdapter(this, this, R.layout.spinner_audio_item, R.id.spinner_audio_item);

        mAudioSpinner = (Spinner) mToolbar.findViewById(R.id.audio_spinner);

        mAudioSpinner.setAdapter(adapter);
        mAudioSpinner.setOnItemSelectedListener(new AudioSpinnerListener(this));
        // Not focusable, so focus cannot move to the spinner and away from the video.
        mAudioSpinner.setFocusable(false);

        mAudioSwitchView = mToolbar.findViewById(R.id.switching_audio);
        mAudioSwitchView.setOnClickListener(new SwitchAudioClickListener(this));

        DevLog.d(TAG, "switchingAudioInfo called");
        AudioStreamInfo streamInfo = getAudioStreamInfo();
        updateAudioInfo(streamInfo);
    }

    private void notifyAudioStatus(int extra) {
        // Extras 2000 to 2004 queue one delayed audio check. 2005 brings the view back in line
        // with mPlayerStatus: playing while the status is Pause pauses it, and stopped while
        // Started restarts it. Other extras are ignored.
        DevLog.d(TAG, "notificationAudioInfo() call");
        DevLog.d(TAG, "PlayerStatus : " + mPlayerStatus);
        switch (extra) {
            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
                if (!mHandler.hasMessages(MSG_AUDIO_CHECK)) {
                    Message message = new Message();
                    message.what = MSG_AUDIO_CHECK;
                    mHandler.sendMessageDelayed(message, MSG_DELAY_MS);
                }
                break;
            case 2005:
                if (mVideoView.isPlaying()) {
                    if (mPlayerStatus == PlayerStatus.Pause) {

                        mVideoView.pause();
                    }
                } else {
                    if (mPlayerStatus == PlayerStatus.Started) {

                        mVideoView.start();
                    }
                }
                break;
            default:

        }

        DevLog.d(TAG, "notificationAudioInfo() end");
        DevLog.d(TAG, "PlayerStatus : " + mPlayerStatus);
    }

    private void updateAudioInfo(AudioStreamInfo streamInfo) {
        // Shows the audio switch only for a dual-mono stream and selects position 0 for main or 1
        // for sub. A null stream or any other channel layout hides it.
        DevLog.d(TAG, "switchingAudioInfo() call");
        DevLog.d(TAG, "AudioStreamInfo : " + streamInfo);
        if (streamInfo == null) {
            mAudioSwitchView.setVisibility(View.GONE);
        } else {
            AudioChannelLayout audioChannel = streamInfo.getChannelLayout();
            DevLog.d(TAG, "AudioChannelLayout : " + audioChannel);
            if (audioChannel == AudioChannelLayout.AUDIO_CHANNEL_LAYOUT_DUALMONO) {
                mAudioSwitchView.setVisibility(View.VISIBLE);
                AudioDualMonoOutput current = mVideoView.getAudioDualMonoOutput();
                // If the view reports no output mode, the activity's remembered choice is shown
                // instead.
                if (current == null) {
                    current = mDualMonoOutput;
                }

                DevLog.d(TAG, "AudioDualMonoOutput : " + current);

                switch (current) {
                case AUDIO_DUALMONO_OUTPUT_MODE_MAIN:
                    mAudioSpinner.setSelection(0);
                    break;
                case AUDIO_DUALMONO_OUTPUT_MODE_SUB:
                    mAudioSpinner.setSelection(1);
                    break;
                default:
                    break;
                }
            } else {
                mAudioSwitchView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home :
                finishPlayer();
                finish();
                break;
            case R.id.menu_id_display_rotation:
                mRotationHelper.toggleRotation();
                break;
            default:

        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true only when dualMono is non-null, the status allows AUDIO and the view accepts
     * the value. A null value, a disallowed status or an IllegalStateException returns false.
     * onPrepared ignores the result.
     */
    private boolean setDualMonoOutput(AudioDualMonoOutput dualMono) {
        DevLog.d(TAG, "setAudioDualMonoOutput() call");
        DevLog.d(TAG, "PlayerStatus : " + mPlayerStatus);
        boolean isSuccess = false;

        if (dualMono == null) {
            DevLog.d(TAG, "AudioDualMonoOutput is null");
        } else if (PlayerStatus.canOperation(mPlayerStatus, PlayerOperationType.AUDIO)) {

            try {
                mVideoView.setAudioDualMonoOutput(dualMono);
            } catch (IllegalStateException e) {

                DevLog.d(TAG, "setAudioDualMonoOutput failed");
                if (mContext != null) {

                    DevLog.toast(mContext, "setAudioDualMonoOutput failed");
                }
                DevLog.stacktrace(TAG, e);
                return isSuccess;
            }
            isSuccess = true;

            DevLog.d(TAG, "setAudioDualMonoOutput() end");
            DevLog.d(TAG, "PlayerStatus : " + mPlayerStatus);
        } else {
            DevLog.toast(mContext, "setAudioDualMonoOutput filed status : " + mPlayerStatus);
        }

        return isSuccess;
    }

    private AudioStreamInfo getAudioStreamInfo() {
        // Stays null when the status does not allow AUDIO or the view throws; updateAudioInfo
        // treats null as no stream and hides the audio switch.
        AudioStreamInfo streamInfo = null;

        if (PlayerStatus.canOperation(mPlayerStatus, PlayerOperationType.AUDIO)) {
            try {
                streamInfo = mVideoView.getCurrentAudioStreamInfo();
            } catch (IllegalStateException e) {

                DevLog.d(TAG, "getCurrentAudioStreamInfo failed");
                if (mContext != null) {

                    DevLog.toast(mContext, "getCurrentAudioStreamInfo failed");
                }
                DevLog.stacktrace(TAG, e);
            }
        }
        return streamInfo;
    }

    private void startTimeoutTimer() {
        // A daemon timer, so it does not keep the process alive; PlayTimeoutTask runs once on the
        // timer's own thread after TIMEOUT_MS.
        mTimer = new Timer(true);
        mTimer.schedule(new PlayTimeoutTask(this), TIMEOUT_MS);
    }

    protected void finishWithResult(int resultCode) {
        // Only a run with no error shown and not in trial mode attaches "flag1" = true; other runs
        // return the bare result code.
        if (!mErrorShown && !mIsTrialPlay) {

            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putBoolean("flag1", true);

            intent.putExtras(b);
            setResult(resultCode, intent);
            DevLog.d(TAG, "TrialPlay setResult");
        } else {
            setResult(resultCode);
        }
    }

    private void updateLayoutPadding() {
        DevLog.d(TAG, "setLayoutPadding");
        if (SystemUiUtil.isImmersiveSupported()) {
            // With a 1920 px real width and a 1794 px usable width, the right margin is 126 px,
            // clearing a side navigation bar. The top margin is the measured status bar height.
            // Nothing changes without immersive support.
            Display display = getWindowManager().getDefaultDisplay();
            Point realSize = DtcpPlayerSession.getRealDisplaySize(this);
            Point size = new Point(0, 0);
            display.getSize(size);

            int paddingRight = realSize.x - size.x;
            DevLog.d(TAG, "NavigationBar");
            DevLog.d(TAG, "paddingRight : " + paddingRight);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            params.setMargins(params.leftMargin, mStatusBarHeight, paddingRight, params.bottomMargin);
            mToolbar.setLayoutParams(params);
        }
    }

    /**
     * The loop only logs the attribute id. The actionBarSize dimension is read from the styled
     * attributes, the TypedArray is recycled, and the value becomes both the layout height and the
     * minimum height of the toolbar.
     */
    private void updateToolbarHeight() {

        // Calculate ActionBar height
        TypedValue tv = new TypedValue();
        int actionBarSize = R.attr.actionBarSize;
        int[] attrs = {actionBarSize};
        for (int size : attrs) {
            DevLog.d(TAG, "size : " + size);
        }
        TypedArray a = obtainStyledAttributes(tv.data, attrs);
        // When the attribute is missing, -1 is stored, which as a layout height equals
        // MATCH_PARENT.
        mToolbarHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();

        ViewGroup.LayoutParams params = mToolbar.getLayoutParams();
        params.height = (int) mToolbarHeight;
        mToolbar.setLayoutParams(params);
        mToolbar.setMinimumHeight((int) mToolbarHeight);
        DevLog.d(TAG, "mToolbarHeight : " + mToolbarHeight);
    }

    protected void logPlayStart(){
        // Logs the start operation with the resolution, the current playback position and the
        // trial flag.
        mPlayerLog.sendStartLog(getStartOperation().getId(),
                mResolution,
                mVideoView.getCurrentPosition(),
                mIsTrialPlay);
    }

    protected void logPlayEnd(){
        // prepareOperationEnd runs before getEndOperation is read, and the current position is
        // logged with that end operation.
        prepareOperationEnd();
        mPlayerLog.sendEndLog(getEndOperation().getId(), mVideoView.getCurrentPosition());
    }

}
