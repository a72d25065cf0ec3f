/*
 * Fragment with the recorded-program playback controls. It reports clicks and seek bar drags to
 * the host's ControllerListener and previews seek targets on the seek bar. A Timer firing every
 * 500 ms drives progress updates through ProgressTimerTask. It is cancelled during a drag, on a
 * preview and in onStop, and restarted on resume, in setLayoutPadding and when a seek completes
 * with nothing pending. targetPosition holds a pending seek; a nonzero value makes onSeekComplete
 * call seekTo, which keeps the target if videoView throws. Chapter display and chapter skips use
 * DtcpChapterHelper and are active only when maxChapter is above 0.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.dtcpplayer.DtcpChapterHelper;
import com.draratro.tvsideview.phone.R;

import java.util.Timer;

public class RecProgramPlayerController extends PlayerControllerBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = RecProgramPlayerController.class.getSimpleName();

    private static final String KEY_IS_REMOTE = "isRemote";
    private static final String KEY_MAX_CHAPTER = "maxChapter";

    /**
     * Message code posted by previewPosition with a 1000 ms delay. Any earlier pending one is
     * removed first.
     */
    private static final int HIDE_WHAT = 100;

    /**
     * Seek offsets in milliseconds: back 10,000 and forward 15,000.
     */
    private static final int SEEK_BACK_MS = -10 * 1000;
    private static final int SEEK_FORWARD_MS = 15 * 1000;
    /**
     * Opacity for skip buttons: fully shown when enabled, faded when disabled.
     */
    private static final float ALPHA_ENABLED = 1.0F;
    private static final float ALPHA_DISABLED = 0.2F;

    /**
     * Null whenever no timer runs. Each start path checks for null first, so at most one timer is
     * scheduled.
     */
    private Timer progressTimer;
    SeekBar seekBar;
    private ImageView playPauseButton;

    private TextView currentPositionView;
    private TextView separatePositionView;
    private TextView lastPositionView;

    private TextView currentChapterView;
    private TextView separateChapterView;
    private TextView maxChapterView;

    private boolean isRemote;
    /**
     * Milliseconds from videoView, set in setLayoutPadding and 0 before that. A value of -1
     * disables seeking in updateDuration.
     */
    private int duration;
    private int maxChapter;
    /**
     * Starts at 1 and is then recomputed from the position through the chapter helper.
     */
    private int currentChapter;
    private int currentPosition;
    /**
     * 0 means no pending seek. Clicks and drag releases set it; a successful seekTo resets it.
     */
    int targetPosition;

    private ImageView chapterBackButton;
    private ImageView chapterForwardButton;
    private ImageView seekBackButton;
    private ImageView seekForwardButton;

    private DtcpChapterHelper chapterHelper;

    private ControllerListener controllerListener;

    /**
     * Created with the fragment, so messages run on the thread that built it.
     */
    final Handler handler = new Handler();
    private final int HIDE_DELAY_MS = 1000;

    /**
     * Receives the delayed HIDE_WHAT messages that previewPosition posts.
     */
    private final Handler hideHandler = new ControllerTimerHandler(this);

    /**
     * Values passed as arguments are kept by the fragment framework and read again in onCreate.
     */
    public static RecProgramPlayerController newInstance(String title, int maxChapter, boolean isRemote) {
        RecProgramPlayerController controller = new RecProgramPlayerController();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt(KEY_MAX_CHAPTER, maxChapter);
        args.putBoolean(KEY_IS_REMOTE, isRemote);

        controller.setArguments(args);
        return controller;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ControllerHost, which supplies the listener; any other activity
        // gets a ClassCastException here.
        if (activity instanceof ControllerHost) {
            controllerListener = ((ControllerHost) activity).createControllerListener();
        } else {
            throw new ClassCastException(activity.getLocalClassName() + " must implements " + ControllerHost.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isRemote = getArguments().getBoolean(KEY_IS_REMOTE);
        maxChapter = getArguments().getInt(KEY_MAX_CHAPTER);
        currentChapter = 1;
        targetPosition = 0;

        chapterHelper = DtcpChapterHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_controller_rec, container, false);
        // bindView must come first because setupViews uses the views it looks up.
        bindView(view);

        setupViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the progress timer that onStop cancels.
        startUpdating();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    protected void bindView(View view) {
        super.bindView(view);

        view.setOnTouchListener(new ControllerTouchListener(this));

        playPauseButton = (ImageView)view.findViewById(R.id.btn_play_pause);
        seekBar = (SeekBar)view.findViewById(R.id.player_seekBar);

        currentPositionView = (TextView)view.findViewById(R.id.current_position);
        separatePositionView = (TextView)view.findViewById(R.id.separate_position);
        lastPositionView = (TextView)view.findViewById(R.id.last_position);

        currentChapterView = (TextView)view.findViewById(R.id.current_chapter);
        separateChapterView = (TextView)view.findViewById(R.id.separate_chapter);
        maxChapterView = (TextView)view.findViewById(R.id.max_chapter);

        chapterBackButton = (ImageView)view.findViewById(R.id.btn_chapterskip_back);
        chapterForwardButton = (ImageView)view.findViewById(R.id.btn_chapterskip_forward);
        seekBackButton = (ImageView)view.findViewById(R.id.btn_seek_back);
        seekForwardButton = (ImageView)view.findViewById(R.id.btn_seek_forward);
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        seekBar.setOnSeekBarChangeListener(this);
        // Values come from the fields, so after the detach and attach on a configuration change
        // the new views show the last known duration and position.
        seekBar.setMax(duration);
        seekBar.setProgress(currentPosition);

        playPauseButton.setOnClickListener(this);
        playPauseButton.setImageResource(R.drawable.ic_controller_play);

        separatePositionView.setText("/");

        // Remote playback has skip and seek buttons disabled.
        if (isRemote) {
            setSkipButtonsEnabled(false);
        } else {
            setSkipButtonsEnabled(true);
        }

        // INVISIBLE hides the chapter counter but keeps its layout space.
        if (maxChapter > 0) {
            currentChapterView.setVisibility(View.VISIBLE);
            separateChapterView.setVisibility(View.VISIBLE);
            maxChapterView.setVisibility(View.VISIBLE);

            currentChapterView.setText(currentChapter + "");
            separateChapterView.setText("/");
            maxChapterView.setText(maxChapter + "");

        } else {
            currentChapterView.setVisibility(View.INVISIBLE);
            separateChapterView.setVisibility(View.INVISIBLE);
            maxChapterView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for timer updates, user drags and the setProgress call in previewPosition, keeping
        // currentPosition and the chapter number in line with the bar.
        currentPosition = progress;
        currentPositionView.setText(playerHelper.formatTime(currentPosition));
        if (maxChapter > 0) {
            currentChapter = chapterHelper.getChapterAt(currentPosition);
            currentChapterView.setText(currentChapter + "");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Stops timer updates from moving the thumb while the user drags.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        controllerListener.onTrackingTouch(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The drag release becomes the pending seek target and is previewed like a button seek.
        targetPosition = seekBar.getProgress();
        currentPositionView.setText(playerHelper.formatTime(targetPosition));
        if (maxChapter > 0) {
            currentChapter = chapterHelper.getChapterAt(targetPosition);
            currentChapterView.setText(currentChapter + "");
        }

        previewPosition(targetPosition);
        controllerListener.onTrackingTouch(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Every click reports user interaction before it is handled.
        controllerListener.onUserInteraction();

        if (id == R.id.btn_play_pause) {
            DevLog.d(TAG, "btn_play_pause click");
            controllerListener.onPlayPauseClicked();
            return;
        }

        if (id == R.id.btn_chapterskip_back) {
            DevLog.d(TAG, "btn_chapterskip_back click");

            if (maxChapter > 0) {
                // Both the position and the current chapter are passed. -1 means there is no
                // chapter to move to, and nothing happens.
                int chapter = chapterHelper.getPreviousChapter(currentPosition, currentChapter);
                if (chapter != -1) {
                    targetPosition = chapterHelper.getChapterPosition(chapter);
                    previewPosition(targetPosition);
                }
            }

            return;
        }

        if (id == R.id.btn_chapterskip_forward) {
            DevLog.d(TAG, "btn_chapterskip_forward click");

            if (maxChapter > 0) {
                int chapter = chapterHelper.getNextChapter(currentChapter);
                if (chapter != -1) {
                    targetPosition = chapterHelper.getChapterPosition(chapter);
                    previewPosition(targetPosition);
                }
            }

            return;
        }

        if (id == R.id.btn_seek_back) {
            DevLog.d(TAG, "btn_seek_back click");
            // Clamped to the range 0 to duration. Example: at 5,000 ms, 5,000 − 10,000 = −5,000,
            // which becomes 0.
            targetPosition = currentPosition + SEEK_BACK_MS;
            if (targetPosition < 0) {
                targetPosition = 0;
            } else {
                if (duration < targetPosition) {
                    targetPosition = duration;
                }
            }

            previewPosition(targetPosition);

            return;
        }

        if (id == R.id.btn_seek_forward) {
            DevLog.d(TAG, "btn_seek_forward click");
            // Example: at 590,000 ms with a duration of 600,000 ms, 590,000 + 15,000 = 605,000,
            // which is clamped to 600,000.
            targetPosition = currentPosition + SEEK_FORWARD_MS;
            if (targetPosition < 0) {
                targetPosition = 0;
            } else {
                if (duration < targetPosition) {
                    targetPosition = duration;
                }
            }

            previewPosition(targetPosition);

            return;
        }
    }

    public void setLayoutPadding() {
        // Called after the player is prepared, when videoView can report a real duration.
        duration = videoView.getDuration();
        startUpdating();
    }

    private void startUpdating() {
        // Re-applies the duration to the views on every call, even when a timer is already
        // running.
        updateDuration(duration);
        if (progressTimer == null) {
            progressTimer = new Timer();
            // First run after 1 ms, then every 500 ms.
            progressTimer.schedule(new ProgressTimerTask(this), 1, 500);
        }
    }

    private void updateDuration(int duration) {
        // A duration of -1 turns off the skip buttons, the seek bar and its listener. setMax and
        // the end label still receive the value.
        if (duration == -1) {
            setSkipButtonsEnabled(false);
            seekBar.setOnSeekBarChangeListener(null);
            seekBar.setEnabled(false);
        } else {
            if (isRemote) {
                setSkipButtonsEnabled(false);
            } else {
                setSkipButtonsEnabled(true);
            }
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setEnabled(true);
        }

        seekBar.setMax(duration);
        lastPositionView.setText(playerHelper.formatTime(duration));
        // Every updateDuration call switches the button to the pause icon.
        setPlaying(true);
    }

    /**
     * Enabling and disabling also attach or remove the click listener, not just the enabled state
     * and opacity.
     */
    private void setSkipButtonsEnabled(boolean isEnabled) {
        if (isEnabled) {
            chapterBackButton.setOnClickListener(this);
            chapterBackButton.setEnabled(true);
            chapterBackButton.setAlpha(ALPHA_ENABLED);
            chapterForwardButton.setOnClickListener(this);
            chapterForwardButton.setEnabled(true);
            chapterForwardButton.setAlpha(ALPHA_ENABLED);
            seekBackButton.setOnClickListener(this);
            seekBackButton.setEnabled(true);
            seekBackButton.setAlpha(ALPHA_ENABLED);
            seekForwardButton.setOnClickListener(this);
            seekForwardButton.setEnabled(true);
            seekForwardButton.setAlpha(ALPHA_ENABLED);
        } else {
            chapterBackButton.setOnClickListener(null);
            chapterBackButton.setEnabled(false);
            chapterBackButton.setAlpha(ALPHA_DISABLED);
            chapterForwardButton.setOnClickListener(null);
            chapterForwardButton.setEnabled(false);
            chapterForwardButton.setAlpha(ALPHA_DISABLED);
            seekBackButton.setOnClickListener(null);
            seekBackButton.setEnabled(false);
            seekBackButton.setAlpha(ALPHA_DISABLED);
            seekForwardButton.setOnClickListener(null);
            seekForwardButton.setEnabled(false);
            seekForwardButton.setAlpha(ALPHA_DISABLED);
        }
    }

    /**
     * Called by the activity on completion so that no updates run after the player is released.
     */
    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            playPauseButton.setImageResource(R.drawable.ic_controller_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_controller_play);
        }
    }

    private void previewPosition(int progress) {
        // Notifies the listener first, then re-arms a single delayed message. Repeated taps within
        // 1000 ms keep pushing it back.
        controllerListener.onSeekStarted();

        // 1秒後にメッセージを送る。送信待ちのものがあれば置き換える
        if (hideHandler.hasMessages(HIDE_WHAT)) {
            hideHandler.removeMessages(HIDE_WHAT);
        }
        Message hideMessage = new Message();
        hideMessage.what = HIDE_WHAT;
        hideHandler.sendMessageDelayed(hideMessage, HIDE_DELAY_MS);

        // The timer is stopped so it cannot overwrite the previewed position; onSeekComplete
        // restarts it.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        // すぐにSeekbarを更新
        seekBar.setProgress(progress);
    }

    @Override
    public void onSeekComplete() {

        // 保留中のseek先があれば続けてseekする
        if (targetPosition != 0) {
            seekTo(targetPosition);
            return;
        } else {

            // With no pending target, completion is reported and progress updates resume.
            controllerListener.onSeekCompleted();
            if (progressTimer == null) {
                progressTimer = new Timer();
                progressTimer.schedule(new ProgressTimerTask(this), 1, 500);
            }
        }
        // Reached only without a pending target. seekTo keeps or clears a pending target itself.
        targetPosition = 0;
    }

    /**
     * On success the pending target is cleared. If videoView throws IllegalStateException, the
     * target is kept so the next onSeekComplete retries it. Example: seekTo(120000) throws,
     * targetPosition becomes 120000, and the retry happens later.
     */
    public void seekTo(int target) {
        try {
            videoView.seekTo(target);
            this.targetPosition = 0;

        } catch (IllegalStateException e) {
            this.targetPosition = target;
        }
    }
}
