/*
 * Drives the playback control overlay: a seek bar, position and duration text, a chapter counter,
 * a play button and four skip buttons. A Timer polls the player every 500 ms and pushes its
 * position into the seek bar on the handler's thread. Each seek bar change then refreshes the
 * position text and, when chapters exist, the chapter number. Every seek request, from a button or
 * a drag, goes through seekSubject: the first stage stops polling and moves the bar at once, and
 * only the last value after a second of quiet reaches player.timeSearch. onSeekComplete restarts
 * polling unless another seek is waiting.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draratro.tvsideview.R;

import app.player.PtsTable;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

public class PlaybackControlFragment2 extends BasePlayerFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public static final String TAG = "e";
    public static final String KEY_MAX_CHAPTER = "maxChapter";
    public static final String KEY_IS_REMOTE = "isRemote";
    public static final float DISABLED_ALPHA = 0.2F;
    public static final float ENABLED_ALPHA = 1.0F;
    public static final int SKIP_FORWARD_MS = 15000;
    public static final int SKIP_BACK_MS = -10000;
    public static final long SEARCH_DELAY_MS = 1000L;
    // set while a seek request is pending; keeps the position timer from restarting
    public static boolean seeking = false;

    /**
     * Bound to the Looper of the thread that creates the fragment. Timer ticks and throttled seeks
     * post their work here, so calls to the seek bar and the player run on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * SerializedSubject delivers onNext calls from different threads one at a time.
     */
    public final Subject<Integer, Integer> seekSubject = new SerializedSubject<Integer, Integer>(PublishSubject.<Integer>create());

    public ImageView playButton;
    public SeekBar seekBar;
    public TextView positionText;
    public TextView durationText;
    public TextView chapterText;
    public TextView maxChapterText;
    public ImageView prevChapterButton;
    public ImageView nextChapterButton;
    public ImageView rewindButton;
    public ImageView forwardButton;

    /**
     * Null whenever polling is stopped. Each path that creates a timer first checks for null, so a
     * second timer is not started while one exists.
     */
    public Timer positionTimer;
    public int duration;
    /**
     * Last progress seen by onProgressChanged, in the same units as duration; the skip buttons
     * compute their targets from it.
     */
    public int position;
    public int maxChapter;
    public boolean remote;
    public PlaybackListener listener;
    /**
     * Starts at 1 and is then recomputed with chapters.findIndex whenever the bar moves.
     */
    public int currentChapter;
    public PtsTable chapters;
    public TextView separatorText;
    public TextView chapterSeparator;

    /**
     * Holds the seek pipeline subscription made in onCreate and released in onDestroy.
     */
    public final CompositeSubscription subscriptions = new CompositeSubscription();

    private void startUpdates() {
        // Puts the known duration back onto the views, then starts polling with a first tick after
        // 1 ms and later ticks every 500 ms.
        applyDuration(duration);
        if (positionTimer == null) {
            positionTimer = new Timer();
            positionTimer.schedule(new PositionUpdateTask(), 1, 500);
        }
    }

    public static PlaybackControlFragment2 newInstance(String aTitle, int maxChapter, boolean aIsRemote) {
        PlaybackControlFragment2 instance = new PlaybackControlFragment2();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, aTitle);
        args.putInt(KEY_MAX_CHAPTER, maxChapter);
        args.putBoolean(KEY_IS_REMOTE, aIsRemote);
        instance.setArguments(args);
        return instance;
    }

    private void publishSeek(int position) {
        // Seeks are never sent to the player directly; they pass through the pipeline built in
        // createSeekObservable.
        seekSubject.onNext(position);
    }

    @Override
    public void onSeekComplete() {
        listener.onControlsShown();
        // Polling restarts only if no timer exists and no newer seek is waiting, so a finished
        // seek does not restart updates over a pending one.
        if (positionTimer == null) {
            if (!seeking) {
                positionTimer = new Timer();
                positionTimer.schedule(new PositionUpdateTask(), 1, 500);
            }
        }
    }

    @Override
    public void bindTitle() {
        super.bindTitle();
        seekBar.setOnSeekBarChangeListener(this);
        // Because the fragment is retained, duration and position can hold values from before the
        // view was rebuilt, and they are put back onto the new seek bar here.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        playButton.setOnClickListener(this);
        playButton.setImageResource(R.drawable.btn_tp_play_on);
        playButton.setContentDescription(getContext().getString(R.string.accessability_tvsplayer_control_playto));
        separatorText.setText("/");
        if (remote) {
            setControlsEnabled(false);
        } else {
            setControlsEnabled(true);
        }
        // This runs after setControlsEnabled, so disableChapterButtons turns the chapter buttons
        // off again even when the controls were just enabled.
        if (maxChapter <= 0) {
            chapterText.setVisibility(View.INVISIBLE);
            chapterSeparator.setVisibility(View.INVISIBLE);
            maxChapterText.setVisibility(View.INVISIBLE);
            disableChapterButtons();
        } else {
            chapterText.setVisibility(View.VISIBLE);
            chapterSeparator.setVisibility(View.VISIBLE);
            maxChapterText.setVisibility(View.VISIBLE);
            chapterText.setText("" + currentChapter);
            chapterSeparator.setText("/");
            maxChapterText.setText("" + maxChapter);
        }
    }

    @Override
    public void bindViews(View aRootView) {
        super.bindViews(aRootView);

        // Returning true consumes every touch on the control panel, so touches on its empty areas
        // stop here instead of passing to the views underneath.
        aRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        playButton = (ImageView) aRootView.findViewById(R.id.play_button);
        seekBar = (SeekBar) aRootView.findViewById(R.id.position_bar);
        positionText = (TextView) aRootView.findViewById(R.id.position_text);
        separatorText = (TextView) aRootView.findViewById(R.id.separator_text);
        durationText = (TextView) aRootView.findViewById(R.id.duration_text);
        chapterText = (TextView) aRootView.findViewById(R.id.chapter_text);
        chapterSeparator = (TextView) aRootView.findViewById(R.id.chapter_separator);
        maxChapterText = (TextView) aRootView.findViewById(R.id.max_chapter_text);
        prevChapterButton = (ImageView) aRootView.findViewById(R.id.prev_chapter_button);
        nextChapterButton = (ImageView) aRootView.findViewById(R.id.next_chapter_button);
        rewindButton = (ImageView) aRootView.findViewById(R.id.rewind_button);
        forwardButton = (ImageView) aRootView.findViewById(R.id.forward_button);
    }

    /**
     * Switches the four skip and chapter buttons together. Disabling removes the click listener as
     * well as clearing the enabled flag, and dims the buttons to DISABLED_ALPHA.
     */
    public final void setControlsEnabled(boolean enabled) {
        if (enabled) {
            prevChapterButton.setOnClickListener(this);
            prevChapterButton.setEnabled(true);
            prevChapterButton.setAlpha(ENABLED_ALPHA);

            nextChapterButton.setOnClickListener(this);
            nextChapterButton.setEnabled(true);
            nextChapterButton.setAlpha(ENABLED_ALPHA);

            rewindButton.setOnClickListener(this);
            rewindButton.setEnabled(true);
            rewindButton.setAlpha(ENABLED_ALPHA);

            forwardButton.setOnClickListener(this);
            forwardButton.setEnabled(true);
            forwardButton.setAlpha(ENABLED_ALPHA);
        } else {
            prevChapterButton.setOnClickListener(null);
            prevChapterButton.setEnabled(false);
            prevChapterButton.setAlpha(DISABLED_ALPHA);

            nextChapterButton.setOnClickListener(null);
            nextChapterButton.setEnabled(false);
            nextChapterButton.setAlpha(DISABLED_ALPHA);

            rewindButton.setOnClickListener(null);
            rewindButton.setEnabled(false);
            rewindButton.setAlpha(DISABLED_ALPHA);

            forwardButton.setOnClickListener(null);
            forwardButton.setEnabled(false);
            forwardButton.setAlpha(DISABLED_ALPHA);
        }
    }

    public Observable<Integer> createSeekObservable() {
        // The first stage runs on the thread that published the seek. It notifies the listener,
        // stops polling and moves the bar at once. throttleWithTimeout then passes a value on only
        // after SEARCH_DELAY_MS with no newer value.
        return seekSubject.doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer seekTime) {
                listener.onBeforeSeek();
                if (positionTimer != null) {
                    positionTimer.cancel();
                    positionTimer = null;
                }

                // setProgress fires onProgressChanged, which updates position, so repeated taps
                // build on each other. From 60000, three forward taps within a second publish
                // 75000, 90000 and 105000, each clamped to duration, and only 105000 reaches the
                // player.
                seekBar.setProgress(seekTime);

                seeking = true;
            }
        }).throttleWithTimeout(SEARCH_DELAY_MS, TimeUnit.MILLISECONDS)
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(final Integer seekTime) {
                        // The timer is cancelled again because startUpdates does not check
                        // seeking, so onStart or onDurationChanged may have started one during the
                        // wait. With no scheduler given, throttleWithTimeout emits on RxJava's
                        // computation scheduler, so the work is posted to handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (positionTimer != null) {
                                    positionTimer.cancel();
                                    positionTimer = null;
                                }
                                // Only the last value from the throttled stream gets here.
                                player.timeSearch(seekTime);

                                // Cleared only after timeSearch is called; until then
                                // onSeekComplete will not restart polling.
                                seeking = false;
                            }
                        });
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ListenerProvider; any other activity fails at attach
        // time with ClassCastException.
        if ((activity instanceof ListenerProvider)) {
            listener = ((ListenerProvider) activity).getPlaybackListener();
        } else {
            throw new ClassCastException(activity.getLocalClassName() + " must implements " +
                    ListenerProvider.class.getSimpleName());
        }
    }

    @Override
    public void onClick(View v) {
        int target;
        // listener.onClick runs for every click before the button is identified.
        listener.onClick();
        switch (v.getId()) {
            case R.id.play_button:
                // The play button does not change playback here; it hands control to
                // listener.onBackPressed.
                listener.onBackPressed();
                break;

            case R.id.prev_chapter_button:
                if (maxChapter > 0) {
                    // previous takes both the position and the current chapter. A result of -1
                    // means there is no chapter to go to; otherwise that chapter's ticks become
                    // the seek target.
                    int prevIdx = chapters.previous(position, currentChapter);
                    if (prevIdx != -1) {
                        publishSeek(chapters.getTicks(prevIdx));
                    }
                }
                break;

            case R.id.next_chapter_button:
                if (maxChapter > 0) {
                    // Same scheme as the previous-chapter case, but next uses only the current
                    // chapter.
                    int nextIdx = chapters.next(currentChapter);
                    if (nextIdx != -1) {
                        publishSeek(chapters.getTicks(nextIdx));
                    }
                }
                break;

            case R.id.rewind_button:
                target = position + SKIP_BACK_MS;
                // The target is clamped to the range 0 to duration. Example: position 4000 minus
                // 10000 gives -6000, so the seek goes to 0.
                target = (target < 0) ? 0 : (target > duration ? duration : target);
                publishSeek(target);
                break;

            case R.id.forward_button:
                target = position + SKIP_FORWARD_MS;
                // Example: with duration 100000 and position 95000, adding 15000 gives 110000,
                // which is clamped to 100000.
                target = (target < 0) ? 0 : (target > duration ? duration : target);
                publishSeek(target);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Keys written by newInstance.
        remote = args.getBoolean(KEY_IS_REMOTE);
        maxChapter = args.getInt(KEY_MAX_CHAPTER);
        currentChapter = 1;

        chapters = PtsTable.getInstance();

        // subscribe() with no handlers only starts the pipeline; all the work happens in its
        // doOnNext stages.
        subscriptions.add(createSeekObservable().subscribe());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_playback_control_v2, container, false);
        bindViews(result);
        bindTitle();
        return result;
    }

    @Override
    public void onDestroy() {
        // Ends the seek pipeline. With a retained instance this happens once, at final
        // destruction, not on each configuration change.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for setProgress calls from the timer and from the seek pipeline
        // alike, keeping the text, position and chapter in step with the bar.
        position = progress;
        positionText.setText(model.formatTime(progress));
        if (maxChapter > 0) {
            currentChapter = chapters.findIndex(position);
            chapterText.setText("" + currentChapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startUpdates();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops polling so that timer updates do not pull the thumb away during a drag.
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
        listener.onSeekingChanged(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int seekPosition = seekBar.getProgress();
        positionText.setText(model.formatTime(seekPosition));
        if (maxChapter > 0) {
            currentChapter = chapters.findIndex(seekPosition);
            chapterText.setText("" + currentChapter);
        }
        // Sent straight into seekSubject, so a drag takes the same throttled path as the button
        // seeks.
        seekSubject.onNext(seekPosition);
        listener.onSeekingChanged(false);
    }

    /**
     * Lets the host stop polling; onStart, onDurationChanged or onSeekComplete can start it again.
     */
    public void stopUpdates() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    public void onDurationChanged() {
        // Reads the duration from the player, so attachPlayer must have run first, then refreshes
        // the views and makes sure polling runs.
        duration = player.getDuration();
        startUpdates();
    }

    public final void applyDuration(int newDuration) {
        // -1 means the duration is unknown
        if (newDuration == -1) {
            setControlsEnabled(false);
            seekBar.setOnSeekBarChangeListener(null);
            seekBar.setEnabled(false);
        } else {
            // A remote session keeps the skip and chapter buttons off even when the duration is
            // known.
            if (remote) {
                setControlsEnabled(false);
            } else {
                setControlsEnabled(true);
            }
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setEnabled(true);
        }

        // Runs after the enable branch, so the chapter buttons stay off when there are no
        // chapters.
        if (maxChapter <= 0) {
            disableChapterButtons();
        }

        seekBar.setMax(newDuration);
        durationText.setText(model.formatTime(newDuration));

        // With the player reporting status 14, setPlayIcon(false) shows the play drawable; in any
        // other status, or with no player attached, the stop drawable is shown.
        boolean stopped = player != null && player.getPlayStatus() == 14;
        setPlayIcon(!stopped);
    }

    public final void disableChapterButtons() {
        prevChapterButton.setOnClickListener(null);
        prevChapterButton.setEnabled(false);
        prevChapterButton.setAlpha(DISABLED_ALPHA);

        nextChapterButton.setOnClickListener(null);
        nextChapterButton.setEnabled(false);
        nextChapterButton.setAlpha(DISABLED_ALPHA);
    }

    /**
     * true shows the stop drawable and stop description, false the play drawable and play
     * description. Returns early when detached, because the strings need a Context.
     */
    public void setPlayIcon(boolean play) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (play) {
            playButton.setImageResource(R.drawable.btn_tp_stop_on);
            playButton.setContentDescription(context.getString(R.string.accessability_tvsplayer_control_stop));
        } else {
            playButton.setImageResource(R.drawable.btn_tp_play_on);
            playButton.setContentDescription(context.getString(R.string.accessability_tvsplayer_control_playto));
        }
    }

    /**
     * Runs on the Timer's own thread and posts to handler so the seek bar is changed on the
     * handler's thread. The posted work reads player, so attachPlayer must have run by then. While
     * the player is not playing the bar is left where it is.
     */
    public class PositionUpdateTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!player.isPlaying()) {
                        return;
                    }

                    int currentPosition = player.getCurrentPosition();
                    seekBar.setProgress(currentPosition);
                }
            });
        }
    }

    /**
     * The host activity must implement this so that onAttach can obtain the listener.
     */
    public interface ListenerProvider {
        PlaybackListener getPlaybackListener();
    }

    /**
     * Callbacks to the host for clicks, drags, seeks and the shown state; each one is called from
     * the control paths above.
     */
    public interface PlaybackListener {
        void onControlsShown();

        void onBackPressed();

        void onSeekingChanged(boolean seeking);

        void onClick();

        void onBeforeSeek();
    }
}
