/*
 * Drives the player's on-screen transport bar: a seek bar with position and duration text,
 * play/pause, skip and chapter buttons, and forwards user actions to a ControlListener that
 * onAttach gets from the host activity. A Timer fires every 500 ms and posts to handler, which
 * copies the player's current position into the seek bar. onProgressChanged then mirrors that
 * value into currentProgress, the position text and the chapter counter. Every seek, whether from
 * a button or a finished drag, goes through seekTo into seekSubject, whose pipeline moves the bar
 * at once but calls player.timeSearch only after one second with no newer seek. The timer is
 * cancelled while seeking or dragging, and onSeekComplete or refreshDuration create a new one.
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

public class PlaybackControlFragment extends BasePlayerFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
    public SeekBar seekBar;
    public TextView positionText;
    public TextView slashText;
    public TextView durationText;
    public TextView chapterCurrentText;
    public TextView chapterSeparator;
    public TextView chapterTotalText;
    public ImageView prevChapterButton;
    public ImageView nextChapterButton;
    public ImageView rewindButton;
    public ImageView forwardButton;
    public ImageView playPauseButton;

    public ControlListener listener;

    /**
     * Offsets added to currentProgress by the rewind and forward buttons; onClick clamps the sum
     * into 0..maxProgress.
     */
    public static final int SKIP_BACK_MS = -10 * 1000;
    public static final int SKIP_FORWARD_MS = 15 * 1000;

    /**
     * Runs ProgressTask and is null whenever no ticks are scheduled. A cancelled Timer cannot take
     * new tasks, so every stop nulls it and every start builds a new one.
     */
    public Timer progressTimer;

    /**
     * Chapter lookup from PtsTable.getInstance(), consulted only when chapterCount is above zero.
     */
    public PtsTable chapterHelper;
    public static final float DISABLED_ALPHA = 0.2f;

    public static final String KEY_MAX_CHAPTER = "maxChapter";

    /**
     * Seek bar maximum. onCreate sets it to 100, onStart takes any other value as a loaded
     * duration, and updateDuration replaces it with player.getDuration().
     */
    public int maxProgress;
    public int chapterCount;
    /**
     * Last value reported by onProgressChanged, so it follows timer ticks and seekTo moves as well
     * as drags; the skip and chapter buttons start from it.
     */
    public int currentProgress;
    public int currentChapter;
    /**
     * Static, so one flag is shared by every instance of this fragment. It is true from the first
     * stage of a seek until the posted timeSearch has run, and while it is true onSeekComplete
     * leaves the timer off.
     */
    public static boolean seeking;
    public static final long SEARCH_DELAY_MS = 1000L;

    /**
     * Serialized so seekTo may call onNext from any thread. As a PublishSubject it keeps nothing,
     * so values sent before onCreate subscribes or after onDestroy unsubscribes go nowhere.
     */
    public final Subject<Integer, Integer> seekSubject = new SerializedSubject<>(PublishSubject.create());
    public final CompositeSubscription subscriptions = new CompositeSubscription();

    public static final String LOG_TAG = "c";
    /**
     * Created at construction, so it posts to the looper of the thread that builds the fragment;
     * ProgressTask and the throttled seek stage both hand their work to it.
     */
    public final Handler handler = new Handler();

    public static SeekBar getSeekBar(PlaybackControlFragment instance)
    {
        return instance.seekBar;
    }

    public static Handler getHandler(PlaybackControlFragment instance)
    {
        return instance.handler;
    }

    public static String getLogTag()
    {
        return LOG_TAG;
    }

    public static Timer getProgressTimer(PlaybackControlFragment instance)
    {
        return instance.progressTimer;
    }

    public static Timer setProgressTimer(PlaybackControlFragment instance, Timer timer)
    {
        instance.progressTimer = timer;
        return instance.progressTimer;
    }

    public static boolean setSeeking(boolean isSeeking)
    {
        return seeking = isSeeking;
    }

    public static ControlListener getListener(PlaybackControlFragment instance)
    {
        return instance.listener;
    }

    /**
     * onCreate calls getArguments().getInt(KEY_MAX_CHAPTER), so the fragment needs the bundle this
     * factory attaches.
     */
    public static PlaybackControlFragment newInstance(String title, int maxChapter)
    {
        PlaybackControlFragment fragment = new PlaybackControlFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt(KEY_MAX_CHAPTER, maxChapter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restarts position polling once a seek finishes, unless a timer already runs or a newer seek
     * is still pending (seeking is true). The 1 ms delay makes the first tick almost immediate,
     * and ticks then follow every 500 ms.
     */
    @Override
    public void onSeekComplete()
    {
        listener.onControlsShown();
        if (progressTimer == null && !seeking)
        {
            progressTimer = new Timer();
            progressTimer.schedule(new ProgressTask(), 1, 500);
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts; the player query and the seek bar update
     * happen on handler's thread. While player.isPlaying() is false the bar is left where it is.
     */
    public class ProgressTask extends TimerTask
    {
        @Override
        public void run()
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!player.isPlaying())
                    {
                        return;
                    }
                    int pos = player.getCurrentPosition();
                    // setProgress calls back onProgressChanged, which updates currentProgress, the
                    // time text and the chapter number.
                    getSeekBar(PlaybackControlFragment.this).setProgress(pos);
                }
            });
        }
    }

    @Override
    public void bindTitle()
    {
        super.bindTitle();
        seekBar.setOnSeekBarChangeListener(this);
        // ProgressBar clamps progress to the current max, so setMax comes first. Otherwise, with
        // the initial max of 100, a currentProgress of 5000 would become 100.
        seekBar.setMax(maxProgress);
        seekBar.setProgress(currentProgress);

        playPauseButton.setOnClickListener(this);
        playPauseButton.setImageResource(R.drawable.sel_controller_player_btn_pause);
        playPauseButton.setContentDescription(getContext().getString(R.string.EISV_BUTTON_11));
        slashText.setText("/");

        prevChapterButton.setOnClickListener(this);
        prevChapterButton.setEnabled(true);
        nextChapterButton.setOnClickListener(this);
        nextChapterButton.setEnabled(true);
        rewindButton.setOnClickListener(this);
        rewindButton.setEnabled(true);
        forwardButton.setOnClickListener(this);
        forwardButton.setEnabled(true);
        // Without chapters the counter is hidden (INVISIBLE keeps its layout space), and both
        // chapter buttons lose their listener and are dimmed to DISABLED_ALPHA.
        if (chapterCount > 0)
        {
            chapterCurrentText.setVisibility(View.VISIBLE);
            chapterSeparator.setVisibility(View.VISIBLE);
            chapterTotalText.setVisibility(View.VISIBLE);

            chapterCurrentText.setText(currentChapter + "");
            chapterSeparator.setText("/");
            chapterTotalText.setText(chapterCount + "");
        }
        else
        {
            chapterCurrentText.setVisibility(View.INVISIBLE);
            chapterSeparator.setVisibility(View.INVISIBLE);
            chapterTotalText.setVisibility(View.INVISIBLE);

            prevChapterButton.setOnClickListener(null);
            prevChapterButton.setEnabled(false);
            prevChapterButton.setAlpha(DISABLED_ALPHA);
            nextChapterButton.setOnClickListener(null);
            nextChapterButton.setEnabled(false);
            nextChapterButton.setAlpha(DISABLED_ALPHA);
        }
    }

    @Override
    public void bindViews(View root)
    {
        super.bindViews(root);
        // Consuming every touch that reaches the root keeps taps on empty parts of the bar from
        // falling through to views beneath the fragment. Child buttons still get their own touches
        // first.
        root.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        playPauseButton = (ImageView) root.findViewById(R.id.playPauseButton);
        seekBar = (SeekBar) root.findViewById(R.id.seekBar);
        positionText = (TextView) root.findViewById(R.id.positionText);
        slashText = (TextView) root.findViewById(R.id.slashText);
        durationText = (TextView) root.findViewById(R.id.durationText);
        chapterCurrentText = (TextView) root.findViewById(R.id.chapterCurrentText);
        chapterSeparator = (TextView) root.findViewById(R.id.chapterSeparator);
        chapterTotalText = (TextView) root.findViewById(R.id.chapterTotalText);
        prevChapterButton = (ImageView) root.findViewById(R.id.prevChapterButton);
        nextChapterButton = (ImageView) root.findViewById(R.id.nextChapterButton);
        rewindButton = (ImageView) root.findViewById(R.id.rewindButton);
        forwardButton = (ImageView) root.findViewById(R.id.forwardButton);
    }

    /**
     * Applies maxProgress to the seek bar and the duration text, syncs the play icon, and starts
     * polling if no timer exists. Unlike onSeekComplete, it does not check seeking.
     */
    public final void refreshDuration()
    {
        seekBar.setMax(maxProgress);
        durationText.setText(model.formatTime(maxProgress));

        // 14 is the player's playing status
        boolean isPlaying = player == null || player.getPlayStatus() != 14;
        updatePlayIcon(isPlaying);

        if (progressTimer == null)
        {
            progressTimer = new Timer();
            progressTimer.schedule(new ProgressTask(), 1, 500);
        }
    }

    /**
     * Does nothing when no timer is running.
     */
    public void stopProgressTimer()
    {
        if (progressTimer != null)
        {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A host that cannot supply the listener fails here with ClassCastException, rather than
        // later with a null listener.
        if (!(activity instanceof ControlHost))
        {
            throw new ClassCastException(activity.getLocalClassName() + " must implements " + ControlHost.class.getSimpleName());
        }
        listener = ((ControlHost) activity).getControlListener();
    }

    @Override
    public void onClick(View v)
    {
        // Reported for every click, before the action of the specific button.
        listener.onClick();

        switch (v.getId())
        {
            case R.id.playPauseButton:
                listener.onPlayPause();
                break;
            case R.id.prevChapterButton:
                // The chapter buttons act only when chapters exist. PtsTable returns -1 when there
                // is no chapter to move to, and then no seek is made.
                if (chapterCount > 0)
                {
                    // front prev chapter position.
                    int index = chapterHelper.previous(currentProgress, currentChapter);
                    if (index != -1)
                    {
                        seekTo(chapterHelper.getTicks(index));
                    }
                }
                break;
            case R.id.nextChapterButton:
                if (chapterCount > 0)
                {
                    // next chapter position
                    int index = chapterHelper.next(currentChapter);
                    if (index != -1)
                    {
                        seekTo(chapterHelper.getTicks(index));
                    }
                }
                break;
            case R.id.rewindButton:
            {
                // Clamped into 0..maxProgress. Example: a currentProgress of 4000 gives -6000, so
                // the seek goes to 0; 95000 with maxProgress 100000 gives 85000, which is used as
                // is.
                int pos = currentProgress + SKIP_BACK_MS;
                if (pos >= 0 && maxProgress >= pos)
                {
                    seekTo(pos);
                }
                else if (pos >= 0)
                {
                    seekTo(maxProgress);
                }
                else
                {
                    seekTo(0);
                }
            }
            break;
            case R.id.forwardButton:
            {
                // Example: a currentProgress of 90000 with maxProgress 100000 gives 105000, which
                // is past the end, so seekTo(maxProgress) is used.
                int pos = currentProgress + SKIP_FORWARD_MS;
                if (pos >= 0 && maxProgress >= pos)
                {
                    seekTo(pos);
                }
                else if (pos >= 0)
                {
                    seekTo(maxProgress);
                }
                else
                {
                    seekTo(0);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Placeholder maximum until updateDuration supplies the real one; onStart uses this exact
        // value to tell the two apart.
        maxProgress = 100;
        chapterCount = getArguments().getInt(KEY_MAX_CHAPTER);
        currentChapter = 1;
        chapterHelper = PtsTable.getInstance();

        // seekTo only has an effect because of this subscription, which lives until onDestroy.
        subscriptions.add(createSeekObservable().subscribe());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStat)
    {
        View view = inflater.inflate(R.layout.fragment_playback_control, container, false);
        // bindTitle reads the view fields, so bindViews must run first.
        bindViews(view);
        bindTitle();
        return view;
    }

    @Override
    public void onDestroy()
    {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Called for timer ticks and seekTo moves as well as drags, which keeps currentProgress
        // equal to the bar's value.
        currentProgress = progress;
        positionText.setText(model.formatTime(progress));
        if (chapterCount > 0)
        {
            currentChapter = chapterHelper.findIndex(currentProgress);
            chapterCurrentText.setText(currentChapter + "");
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A maximum other than the initial 100 means updateDuration already ran, so the bar, the
        // text and the timer are restored.
        if (maxProgress != 100)
        {
            refreshDuration();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Stops polling so that ticks don't pull the thumb away from the user's finger during the
        // drag.
        if (progressTimer != null)
        {
            progressTimer.cancel();
            progressTimer = null;
        }
        listener.onScrubbing(true);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Polling stops while the fragment is stopped; onStart restarts it through refreshDuration
        // once a duration is known.
        if (progressTimer != null)
        {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // The seek goes through seekTo like the buttons, so it is throttled too. The timer stays
        // off until onSeekComplete or refreshDuration starts it.
        final int progress = seekBar.getProgress();
        positionText.setText(model.formatTime(progress));
        if (chapterCount > 0)
        {
            currentChapter = chapterHelper.findIndex(progress);
            chapterCurrentText.setText(currentChapter + "");
        }
        seekTo(progress);
        listener.onScrubbing(false);
    }

    public void updateDuration()
    {
        // Replaces the 100 placeholder with the player's duration before refreshing.
        maxProgress = player.getDuration();
        refreshDuration();
    }

    /**
     * Only queues a target position; createSeekObservable decides when the player actually moves.
     */
    public final void seekTo(int position)
    {
        seekSubject.onNext(position);
    }

    public void updatePlayIcon(boolean isPlaying)
    {
        // getContext() is null when the fragment is detached, and the icon is then left unchanged.
        final Context context = getContext();
        if (context == null)
        {
            return;
        }

        if (isPlaying)
        {
            playPauseButton.setImageResource(R.drawable.sel_controller_player_btn_play);
            playPauseButton.setContentDescription(context.getString(R.string.EISV_BUTTON_12));
        }
        else
        {
            playPauseButton.setImageResource(R.drawable.sel_controller_player_btn_pause);
            playPauseButton.setContentDescription(context.getString(R.string.EISV_BUTTON_11));
        }
    }

    /**
     * Two-stage seek pipeline. The first stage runs synchronously inside each seekTo: it previews,
     * stops polling, moves the bar and sets seeking. throttleWithTimeout then passes on only the
     * last value, once SEARCH_DELAY_MS has passed with no newer one. Example: three forward taps
     * from 60000 within a second move the bar to 75000, 90000 and 105000, because each setProgress
     * updates currentProgress before the next tap. Only timeSearch(105000) runs, one second after
     * the last tap.
     */
    private Observable<Integer> createSeekObservable()
    {
        return seekSubject.doOnNext(new Action1<Integer>()
        {
            @Override
            public void call(Integer value)
            {
                listener.onSeekPreview();
                if (progressTimer != null)
                {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                seekBar.setProgress(value);
                setSeeking(true);
            }
        }).throttleWithTimeout(SEARCH_DELAY_MS, TimeUnit.MILLISECONDS).doOnNext(new Action1<Integer>()
        {
            @Override
            public void call(final Integer value)
            {
                getLogTag();
                // This stage runs on RxJava's computation scheduler, so the work is posted to
                // handler's thread, where the timer and seeking flag are used.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // refreshDuration does not check seeking, so a timer it started during the
                        // throttle window is stopped before the real seek.
                        if (progressTimer != null)
                        {
                            progressTimer.cancel();
                            progressTimer = null;
                        }

                        player.timeSearch(value);

                        // Cleared only after timeSearch has been issued, which lets the following
                        // onSeekComplete restart polling.
                        setSeeking(false);
                    }
                });
            }
        });
    }

    /**
     * Implemented by the host activity; onAttach rejects any activity that does not implement it.
     */
    public interface ControlHost
    {
        ControlListener getControlListener();
    }

    /**
     * Callbacks to the host: onClick before every button action, onPlayPause for the play button,
     * onScrubbing(true) and onScrubbing(false) around a seek bar drag, onSeekPreview on each
     * seekTo, and onControlsShown when a seek completes.
     */
    public interface ControlListener
    {
        void onControlsShown();

        void onScrubbing(boolean scrubbing);

        void onPlayPause();

        void onClick();

        void onSeekPreview();
    }
}
