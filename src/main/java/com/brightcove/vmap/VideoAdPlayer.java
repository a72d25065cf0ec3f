/*
 * Plays one ad in a VideoView attached to a player view, emits ad lifecycle events, and drives two
 * overlays that it adds to the parent view: a top bar with a countdown and an optional learn-more
 * label, and a skip label. The constructor wires the MediaPlayer callbacks, registers an
 * adProgress listener and builds the overlays, which are added to the parent on attach. start
 * emits adStarted or adResumed and schedules a 500 ms task that emits adProgress.
 * OnVideoAdProgressListener consumes adProgress to update the countdown, buffering and skip text.
 * onCompletion and onError remove the overlays, cancel the task and reset the MediaPlayer.
 */
package com.brightcove.vmap;

import com.draratro.tvsideview.R;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BaseVideoView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This is a {@link VideoView} that uses a {@link android.media.MediaPlayer}
 * to play an advertisement.
 */
@Emits(events = {
    "adCompleted",
    "adError",
    "adPaused",
    "adProgress",
    "adResumed",
    "adStarted",
    VideoAdPlayer.VIDEO_AD_LEARN_MORE,
    VideoAdPlayer.VIDEO_AD_PLAYBACK_ERROR,
    VideoAdPlayer.VIDEO_AD_SKIP
})
@SuppressLint("ViewConstructor")
public class VideoAdPlayer extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = VideoAdPlayer.class.getSimpleName();

    // One thread shared by every instance; each instance keeps its own scheduled task in updater.
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(1);

    public static final String VIDEO_AD_PLAYBACK_ERROR = "videoAdPlaybackError";
    public static final String VIDEO_AD_LEARN_MORE = "videoAdLearnMore";
    public static final String VIDEO_AD_SKIP = "videoAdSkip";

    // Keys for the MediaPlayer error codes passed to onError.
    public static final String WHAT = "what";
    public static final String EXTRA = "extra";

    // Consecutive progress events with an unchanged position before the countdown shows buffering
    // text; at a 500 ms interval this is about two seconds.
    private static final int STALL_LIMIT = 4;
    private static final int PROGRESS_INTERVAL = 500;

    private static final float SHADOW_DEPTH = 1.5f;
    private static final int MARGIN = 10;
    private static final int TEXT_SIZE = 14;
    private static final int TEXT_COLOR = Color.WHITE;
    // Translucent black in ARGB form, used behind the top bar and the skip label.
    private static final int BACKGROUND_COLOR_GRAY = 0x66000000;

    EventEmitter eventEmitter;

    String adId;
    String adTitle;

    private ViewGroup parent;
    private TextView countDownTextView;
    private TextView learnMoreTextView;
    private RelativeLayout countDownLearnMoreOverlay;
    private RelativeLayout skipOverlay;
    private TextView skipTextView;
    // Last path given to setVideoPath(String), replayed by the no-argument setVideoPath.
    private String path;
    // Skip point in milliseconds, compared with getCurrentPosition; -1 hides the skip label. Left
    // at its default of 0, the label offers skip from the first progress event.
    private int skipOffset;
    // previousPosition, stallCounter and previousTimeLeft hold state between progress events and
    // are reset in start.
    private int previousPosition;
    private int stallCounter;
    private int previousTimeLeft;
    private boolean learnMoreEnabled;
    private Resources resources;

    private ScheduledFuture<?> updater;
    // Token from eventEmitter.on, needed to unregister; -1 means no listener is registered.
    private int progressListenerToken = -1;

    VideoAdPlayer(final BaseVideoView parent) {
        super(parent.getContext());
        super.setOnCompletionListener(this);
        super.setOnErrorListener(this);
        super.setOnPreparedListener(this);
        eventEmitter = parent.getEventEmitter();
        resources = parent.getContext().getResources();
        this.parent = parent;

        // Registering here makes the listener active before attach. Detach clears the token and
        // attach re-registers only when it is -1, so a detach and reattach cycle keeps one
        // registration.
        progressListenerToken = eventEmitter.on("adProgress", new OnVideoAdProgressListener());

        // A touch toggles between play and pause; returning false leaves the event unconsumed.
        setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                return false;
            }
        });

        // The overlays are only built here; they reach the screen when onAttachedToWindow adds
        // them to the parent.
        createCountDownLearnMoreOverlay();
        createSkipOverlay();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (progressListenerToken == -1) {
            progressListenerToken = eventEmitter.on("adProgress", new OnVideoAdProgressListener());
        }
        // The overlays are children of the parent, not of this view. onCompletion and onError
        // remove them again.
        parent.addView(countDownLearnMoreOverlay);
        parent.addView(skipOverlay);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (progressListenerToken != -1) {
            eventEmitter.off("adProgress", progressListenerToken);
            progressListenerToken = -1;
        }
        super.onDetachedFromWindow();
    }


    @Override
    public void start() {
        Log.v(TAG, "start");
        // Events and the progress task follow only if playback actually began; before the media is
        // prepared, isPlaying is false and nothing is emitted.
        super.start();
        if (isPlaying()) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("adId", adId);
            properties.put("adTitle", adTitle);
            // A position above zero marks a resume; for example, after a pause at 3200 ms this
            // emits adResumed.
            if (getCurrentPosition() > 0) {
                eventEmitter.emit("adResumed", properties);
            } else {
                eventEmitter.emit("adStarted", properties);
            }
            // Resetting to -1 means the first progress event is never counted as a stall and
            // always writes the countdown.
            previousPosition = -1;
            previousTimeLeft = -1;
            // Cancelling the old task first keeps repeated start calls, such as touch toggling,
            // from stacking several tickers.
            stopUpdater();
            // The first tick runs immediately and then every 500 ms. Ticks while paused emit
            // nothing, but the task keeps running until stopUpdater.
            updater = EXECUTOR.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (isPlaying()) {
                        Map<String, Object> props = new HashMap<>(2);
                        props.put("playheadPosition", getCurrentPosition());
                        props.put("duration", getDuration());
                        props.put("adId", adId);
                        props.put("adTitle", adTitle);
                        eventEmitter.emit("adProgress", props);
                    }
                }
            }, 0, PROGRESS_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    // Builds a full-width top bar with the countdown on the left and the learn-more label on the
    // right; learn-more stays hidden until onPrepared shows it.
    private void createCountDownLearnMoreOverlay() {
        final FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP);

        countDownLearnMoreOverlay = new RelativeLayout(getContext()) {
            @Override
            public void setLayoutParams(ViewGroup.LayoutParams params) {

                // Make sure our layout params can't be changed from the outside
                super.setLayoutParams(overlayParams);
            }
        };

        countDownLearnMoreOverlay.setBackgroundColor(BACKGROUND_COLOR_GRAY);

        countDownTextView = new TextView(getContext());
        final RelativeLayout.LayoutParams countdownLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        countdownLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // Set margins
        countdownLayoutParams.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);

        countDownTextView.setTextColor(TEXT_COLOR);
        countDownTextView.setTextSize(TEXT_SIZE);

        countDownLearnMoreOverlay.addView(countDownTextView, countdownLayoutParams);

        // A light gray shadow offset one pixel left and down keeps white text readable on light
        // video.
        countDownTextView.setShadowLayer(SHADOW_DEPTH, -1, 1, Color.LTGRAY);

        learnMoreTextView = new TextView(getContext());
        final RelativeLayout.LayoutParams learnMoreLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        learnMoreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Set margins
        learnMoreLayoutParams.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);

        learnMoreTextView.setTextColor(TEXT_COLOR);
        learnMoreTextView.setTextSize(TEXT_SIZE);
        learnMoreTextView.setText(R.string.learn_more_text);
        // INVISIBLE rather than GONE keeps the label's place in the layout.
        learnMoreTextView.setVisibility(INVISIBLE);

        countDownLearnMoreOverlay.addView(learnMoreTextView, learnMoreLayoutParams);

        learnMoreTextView.setShadowLayer(SHADOW_DEPTH, -1, 1, Color.LTGRAY);

        learnMoreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emitted with no properties; the click does nothing else here.
                eventEmitter.emit(VIDEO_AD_LEARN_MORE);
            }
        });
    }

    // A full-size layer whose only content is the skip label, centred vertically at the right
    // edge.
    private void createSkipOverlay() {
        final FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.TOP);

        skipOverlay = new RelativeLayout(getContext()) {
            @Override
            public void setLayoutParams(ViewGroup.LayoutParams params) {
                super.setLayoutParams(overlayParams);
            }
        };

        skipTextView = new TextView(getContext());
        final RelativeLayout.LayoutParams skipLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        skipTextView.setGravity(Gravity.CENTER);

        // Set padding
        skipTextView.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);

        skipTextView.setTextColor(TEXT_COLOR);
        skipTextView.setTextSize(TEXT_SIZE);
        skipTextView.setVisibility(INVISIBLE);
        skipTextView.setBackgroundColor(BACKGROUND_COLOR_GRAY);
        // With no ellipsis, a maximum of two lines and no horizontal scrolling, long skip text
        // wraps onto a second line.
        skipTextView.setEllipsize(null);
        skipTextView.setMaxLines(2);
        skipTextView.setHorizontallyScrolling(false);

        skipOverlay.addView(skipTextView, skipLayoutParams);

        skipTextView.setShadowLayer(SHADOW_DEPTH, -1, 1, Color.LTGRAY);
    }

    // adPaused is emitted on every call, even if nothing was playing; the progress task is left
    // running.
    @Override
    public void pause() {
        Log.v(TAG, "pause");
        super.pause();
        Map<String, Object> props = new HashMap<>();
        props.put("adId", adId);
        props.put("adTitle", adTitle);
        eventEmitter.emit("adPaused", props);
    }

    private void stopUpdater() {
        if (updater != null) {
            // cancel(false) lets a tick that is already running finish. Clearing the field makes
            // repeated calls harmless.
            updater.cancel(false);
            updater = null;
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        stopUpdater();
    }

    /**
     * The overlays that onAttachedToWindow added to the parent are removed when the ad ends.
     */
    private void removeOverlays() {
        if (parent != null) {
            if (countDownLearnMoreOverlay != null) {
                parent.removeView(countDownLearnMoreOverlay);
            }
            if (skipOverlay != null) {
                parent.removeView(skipOverlay);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v(TAG, "onCompletion");
        // The overlays and the ticker are cleaned up before adCompleted, so listeners see the
        // finished state.
        removeOverlays();

        stopUpdater();
        resetMediaPlayer(mp);

        Map<String, Object> properties = new HashMap<>();
        properties.put("adId", adId);
        properties.put("adTitle", adTitle);
        eventEmitter.emit("adCompleted", properties);
    }

    // Visibility is decided only when the media is prepared, so setLearnMoreEnabled and
    // setSkipOffset must be called before preparation to take effect.
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (learnMoreEnabled) {
            learnMoreTextView.setVisibility(VISIBLE);
        } else {
            learnMoreTextView.setVisibility(INVISIBLE);
        }
        if (skipOffset == -1) {
            skipTextView.setVisibility(INVISIBLE);
        } else {
            skipTextView.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v(TAG, "onError");
        removeOverlays();
        stopUpdater();

        resetMediaPlayer(mp);

        Map<String, Object> properties = new HashMap<>();
        properties.put(WHAT, what);
        properties.put(EXTRA, extra);
        properties.put("adId", adId);
        properties.put("adTitle", adTitle);
        // Both events carry the same property map: the error codes plus the ad id and title.
        eventEmitter.emit(VIDEO_AD_PLAYBACK_ERROR, properties);
        eventEmitter.emit("adError", properties);

        // Returning true marks the error as handled, so the MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    // Detaches the surface, returns the player to its idle state, then rebinds this view's surface
    // holder.
    private void resetMediaPlayer(MediaPlayer mp) {
        if (mp != null) {
            mp.setDisplay(null);
            mp.reset();
            mp.setDisplay(getHolder());
        }
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    // Reloads the last stored path; does nothing if none was ever set.
    public void setVideoPath() {
        if (path != null) {
            super.setVideoPath(path);
        }
    }

    @Override
    public void setVideoPath(String path) {
        Log.v(TAG, "setVideoPath: " + path);
        super.setVideoPath(path);
        this.path = path;
    }

    public void setLearnMoreEnabled(boolean enabled) {
        learnMoreEnabled = enabled;
    }

    public void setSkipOffset(int offset) {
        Log.v(TAG, "setSkipOffset: " + offset);
        skipOffset = offset;
    }

    // Runs on every adProgress event. It reads position and duration from this view rather than
    // from the event's properties.
    class OnVideoAdProgressListener implements EventListener {

        @Override
        public void processEvent(Event e) {
            int position = getCurrentPosition();
            int duration = getDuration();
            // Integer division truncates; for example, a duration of 30000 and a position of 12400
            // give 17600 / 1000 = 17 seconds.
            int timeLeft = (int) ((duration - position) / 1000);

            if (position == previousPosition) {
                stallCounter++;
            } else {
                stallCounter = 0;
                previousPosition = position;
            }

            // While stalled, the countdown waits. It comes back only once timeLeft falls below the
            // last value shown, so it changes about once a second rather than on every tick.
            if (stallCounter >= STALL_LIMIT) {
                countDownTextView.setText(R.string.ad_buffering_text);
            } else if (previousTimeLeft == -1 || timeLeft < previousTimeLeft) {
                String message = resources.getString(R.string.ad_info_text);
                // For example, a timeLeft of 75 is written as "1:15" and inserted into the
                // ad_info_text format.
                countDownTextView.setText(String.format(message, String.format("%01d", timeLeft / 60) + ":" + String.format("%02d", timeLeft % 60)));
                previousTimeLeft = timeLeft;
            }

            if (skipOffset != -1) {
                if (skipOffset > position) {
                    String message = resources.getString(R.string.you_can_skip_text);
                    // The remaining whole seconds are truncated; for example, a skipOffset of 5000
                    // and a position of 1800 give 3.
                    skipTextView.setText(String.format(message, (skipOffset - position) / 1000));
                } else {
                    // Once the position reaches the offset, the label shows the skip text and a
                    // click emits the skip event with no properties.
                    skipTextView.setText(resources.getString(R.string.skip_text));
                    skipTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            eventEmitter.emit(VIDEO_AD_SKIP);
                        }
                    });
                }
            }
        }
    }
}
