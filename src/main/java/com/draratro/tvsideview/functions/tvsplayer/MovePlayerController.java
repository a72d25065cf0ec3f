/*
 * Control overlay fragment for the host activity's video. It shows the title, play/pause, a seek
 * bar with position and duration texts, and seek buttons; when chapters exist it also shows a
 * chapter counter and chapter skip buttons. User actions go out through the
 * PlayerControllerCallback obtained from the host. Seeks record seekTarget and move the seek bar,
 * and the video view's seek completion returns through onSeekComplete. A Timer runs
 * ProgressTimerTask every 500 ms once the duration is known; it stops while the user drags, when
 * the fragment stops, and on completion.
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

import com.draratro.tvsideview.dtcpplayer.DtcpChapterHelper;
import com.draratro.tvsideview.phone.R;

import java.util.Timer;

public class MovePlayerController extends PlayerControllerBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String ARG_MAX_CHAPTER = "maxChapter";

    /**
     * Jump sizes in milliseconds: 10 s back and 15 s forward.
     */
    private static final int SEEK_BACK_MS = -10 * 1000;
    private static final int SEEK_FORWARD_MS = 15 * 1000;
    /**
     * Also serves as a placeholder duration until the video reports its real length.
     */
    private static final int MAX_PROGRESS = 100;

    private int maxChapter;
    private int currentChapter;
    SeekBar seekBar;
    private TextView durationText;
    private TextView currentPositionText;
    private TextView separatorText;
    private ImageView playPauseButton;
    private ImageView seekBackButton;
    private ImageView seekForwardButton;
    private ImageView chapterBackButton;
    private ImageView chapterForwardButton;
    private TextView currentChapterText;
    private TextView chapterSeparatorText;
    private TextView maxChapterText;
    private int duration;
    private int currentPosition;
    private Timer progressTimer;

    private DtcpChapterHelper dtcpHelper;

    private PlayerControllerCallback callback;

    final Handler uiHandler = new Handler();

    /**
     * Delay in milliseconds between the last seek action and the hide message.
     */
    private final int HIDE_DELAY_MS = 1000;
    private final Handler hideHandler = new HideHandler(this);

    /**
     * Position in milliseconds waiting to be applied; 0 means no seek is pending.
     */
    int seekTarget;

    public MovePlayerController() {
    }

    public static MovePlayerController newInstance(String title, int maxChapter) {
        MovePlayerController fragment = new MovePlayerController();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_MAX_CHAPTER, maxChapter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The callback comes from the host, so any activity that is not a MovePlayerHost fails
        // immediately here.
        if (!(activity instanceof MovePlayerHost)) {
            throw new ClassCastException(activity.getLocalClassName() + " must implements " + MovePlayerHost.class.getSimpleName());
        }
        callback = ((MovePlayerHost) activity).createControllerListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // duration equals MAX_PROGRESS until updateDuration runs, and onResume relies on this to
        // tell whether the real duration is known.
        duration = MAX_PROGRESS;

        // MovePlayerActivity passes chapterIndex here; a value of 0 or less hides all chapter UI
        // and disables chapter skips.
        maxChapter = getArguments().getInt(ARG_MAX_CHAPTER);
        currentChapter = 1;

        seekTarget = 0;

        dtcpHelper = DtcpChapterHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.player_controller_rec, container, false);

        bindView(view);
        setupViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The progress timer is resumed only once the real duration is known.
        if (duration != MAX_PROGRESS) {
            startUpdates();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancelling the Timer ends its thread so no progress task runs while the fragment is
        // stopped. startUpdates or onSeekComplete create a new one.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    protected void bindView(View view) {
        super.bindView(view);

        view.setOnTouchListener(new ControllerTouchListener(this));
        playPauseButton = (ImageView) view.findViewById(R.id.btn_play_pause);
        seekBar = (SeekBar) view.findViewById(R.id.player_seekBar);
        currentPositionText = (TextView) view.findViewById(R.id.current_position);
        separatorText = (TextView) view.findViewById(R.id.separate_position);
        durationText = (TextView) view.findViewById(R.id.last_position);

        currentChapterText = (TextView) view.findViewById(R.id.current_chapter);
        chapterSeparatorText = (TextView) view.findViewById(R.id.separate_chapter);
        maxChapterText = (TextView) view.findViewById(R.id.max_chapter);

        chapterBackButton = (ImageView) view.findViewById(R.id.btn_chapterskip_back);
        chapterForwardButton = (ImageView) view.findViewById(R.id.btn_chapterskip_forward);
        seekBackButton = (ImageView) view.findViewById(R.id.btn_seek_back);
        seekForwardButton = (ImageView) view.findViewById(R.id.btn_seek_forward);
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        // Seek bar values are positions in milliseconds, with duration as the maximum.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(currentPosition);
        seekBar.setMax(duration);

        playPauseButton.setOnClickListener(this);
        playPauseButton.setImageResource(R.drawable.ic_controller_play);

        separatorText.setText("/");

        chapterBackButton.setOnClickListener(this);
        chapterBackButton.setEnabled(true);
        chapterForwardButton.setOnClickListener(this);
        chapterForwardButton.setEnabled(true);

        seekBackButton.setOnClickListener(this);
        seekBackButton.setEnabled(true);
        seekForwardButton.setOnClickListener(this);
        seekForwardButton.setEnabled(true);

        // Without chapters the counter views become INVISIBLE rather than GONE, so they keep their
        // layout space.
        if (maxChapter > 0) {
            currentChapterText.setVisibility(View.VISIBLE);
            chapterSeparatorText.setVisibility(View.VISIBLE);
            maxChapterText.setVisibility(View.VISIBLE);

            currentChapterText.setText(currentChapter + "");
            chapterSeparatorText.setText("/");
            maxChapterText.setText(maxChapter + "");
        } else {
            currentChapterText.setVisibility(View.INVISIBLE);
            chapterSeparatorText.setVisibility(View.INVISIBLE);
            maxChapterText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires both for user drags and for programmatic setProgress calls, so currentPosition and
        // the chapter number follow every change to the seek bar.
        currentPosition = progress;
        currentPositionText.setText(playerHelper.formatTime(currentPosition));

        if (this.maxChapter > 0) {
            currentChapter = dtcpHelper.getChapterNumber(currentPosition);
            currentChapterText.setText(currentChapter + "");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // stop the progress updates while the user drags
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        // Tells the callback that a drag is in progress; onStopTrackingTouch clears this.
        callback.onSeekTracking(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The drop position becomes the pending seek target, and showProgress restarts the hide
        // delay and moves the bar to it.
        seekTarget = seekBar.getProgress();
        currentPositionText.setText(playerHelper.formatTime(seekTarget));

        if (maxChapter > 0) {
            currentChapter = dtcpHelper.getChapterNumber(seekTarget);
            currentChapterText.setText(currentChapter + "");
        }

        showProgress(seekTarget);
        callback.onSeekTracking(false);
    }

    @Override
    public void onClick(View v) {
        // Every button press counts as interaction before its specific action runs.
        callback.onInteraction();
        switch (v.getId()) {
            case R.id.btn_play_pause:
                callback.togglePlayback();
                break;
            case R.id.btn_chapterskip_back:
                if (maxChapter > 0) {
                    // The previous-chapter lookup uses both the position and the chapter number. A
                    // result of -1 means there is no such chapter and leaves the target untouched.
                    int nextChapterNumber = dtcpHelper.findPreviousChapter(currentPosition, currentChapter);
                    if (nextChapterNumber != -1) {
                        seekTarget = dtcpHelper.getChapterPosition(nextChapterNumber);
                        showProgress(seekTarget);
                    }
                }
                break;
            case R.id.btn_chapterskip_forward:
                if (maxChapter > 0) {
                    int nextChapterNumber = dtcpHelper.findNextChapter(currentChapter);
                    if (nextChapterNumber != -1) {
                        seekTarget = dtcpHelper.getChapterPosition(nextChapterNumber);
                        showProgress(seekTarget);
                    }
                }
                break;
            case R.id.btn_seek_back: {
                // The target is clamped to 0..duration. For example, going back from 4000 gives
                // -6000, which becomes 0. Going forward from 95000 with a duration of 100000 gives
                // 110000, which becomes 100000.
                seekTarget = currentPosition + SEEK_BACK_MS;
                if (seekTarget < 0) {
                    seekTarget = 0;
                } else if (duration < seekTarget) {
                    seekTarget = duration;
                }
                showProgress(seekTarget);
            }
            break;
            case R.id.btn_seek_forward: {
                seekTarget = currentPosition + SEEK_FORWARD_MS;
                if (seekTarget < 0) {
                    seekTarget = 0;
                } else if (duration < seekTarget) {
                    seekTarget = duration;
                }
                showProgress(seekTarget);
            }
            break;
        }
    }

    @Override
    public void onSeekComplete() {
        // A nonzero target means a seek is still pending, so it is issued now. Otherwise seeking
        // has settled: the callback is told, and the timer restarts if it was stopped. The target
        // is reset to 0 either way.
        if (seekTarget != 0) {
            seekTo(seekTarget);
        } else {
            callback.onSeekFinished();
            if (progressTimer == null) {
                progressTimer = new Timer();
                // The first run comes after 1 ms, then one every 500 ms.
                progressTimer.schedule(new ProgressTimerTask(this), 1, 500);
            }
        }
        seekTarget = 0;
    }

    public void updateDuration() {
        // Called from the host's onPrepared, once the video view can report its length in
        // milliseconds.
        duration = videoView.getDuration();
        startUpdates();
    }

    public void seekTo(int seekto) {
        try {
            // On IllegalStateException the requested position is kept in seekTarget instead of
            // being cleared.
            videoView.seekTo(seekto);
            seekTarget = 0;
        } catch (IllegalStateException e) {
            seekTarget = seekto;
        }
    }

    private void startUpdates() {

        // Applies the real duration to the bar and label and shows the pause icon. A timer is
        // started only if none is running.
        seekBar.setMax(duration);
        durationText.setText(playerHelper.formatTime(duration));
        setPlayingIcon(true);

        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new ProgressTimerTask(this), 1, 500);
        }
    }

    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    public void setPlayingIcon(boolean isPlaying) {
        if (isPlaying) {
            playPauseButton.setImageResource(R.drawable.ic_controller_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_controller_play);
        }
    }

    private void showProgress(int seekTarget) {
        callback.onControllerShown();

        // Any pending hide message is replaced, so repeated seek presses push the hide back to
        // 1000 ms after the last press.
        if (hideHandler.hasMessages(100)) {
            hideHandler.removeMessages(100);
        }
        Message hideMessage = new Message();
        hideMessage.what = 100;
        hideHandler.sendMessageDelayed(hideMessage, HIDE_DELAY_MS);

        // setProgress also triggers onProgressChanged, which updates the position text and the
        // chapter number.
        seekBar.setProgress(seekTarget);
    }

}
