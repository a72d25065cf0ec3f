/*
 * A RelativeLayout widget that acts as a small remote for a DLNA renderer, in either a recording
 * mode with seek bar, skip and badge buttons or a live mode with only stop and volume. showRemote
 * calls show, which resolves the last device of the current mode, inflates the matching layout
 * into this view and registers the manager listener, the AVT state listener and a local
 * kill-broadcast receiver. In recording mode a Timer then polls the renderer position every
 * second. Manager callbacks update the views through the Activity's UI thread. hide undoes this
 * registration, cancels the timer and removes the inflated views once the slide-down animation
 * ends.
 */
package com.draratro.tvsideview.functions.dmcminiremote;

import app.dlna.RendererActions;

import app.pelnera.TimeIndex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmrAvtStateData;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmrPlayerController;
import com.draratro.tvsideview.functions.dmcminiremote.player.LastDmrDeviceInfo;
import com.draratro.tvsideview.util.ColorUtil;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.util.ScreenUtil;

import java.util.IllegalFormatException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Simple View Widget of PelneRa Control.
 */
public class DmcPelneRa extends RelativeLayout implements View.OnClickListener {

    /**
     * Skip steps in milliseconds for the plus and minus buttons in onClick: 15000 forward and
     * 10000 back.
     */
    public static final int SEEK_FORWARD_MS = 1000 * 15;
    public static final int SEEK_BACK_MS = 1000 * 10;

    /**
     * The position timer first runs 1 ms after scheduling and then every 1000 ms.
     */
    public static final long POSITION_DELAY_MS = 1;
    public static final long POSITION_PERIOD_MS = 1000;

    /**
     * Called by hide only after the hide animation has ended and the inflated views have been
     * removed.
     */
    public static interface OnStopListener {
        void onPelneRaStopped();
    }

    /**
     * Used by show and dismiss; it runs when the animation ends, or at once when no animation is
     * used.
     */
    public static interface CompletionCallback {
        void onComplete();
    }

    /**
     * Registered through LocalBroadcastManager by registerKillReceiver and removed in hide. On the
     * kill action it stops the renderer and then hides the remote without animation.
     */
    public class KillServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.draratro.tvsideview.killservice".equals(action)) {
                manager.stop();
                stopSilently();
            }
        }
    }

    /**
     * Runs on the Timer's own thread. It only marks busy and asks the manager for the position;
     * the answer arrives in onPositionChanged, which clears busy again.
     */
    public class PositionTimerTask extends TimerTask {

        @Override
        public void run() {
            // cancelPositionTimer nulls this field, so a run that was already queued exits without
            // sending a request.
            if (positionTimer == null) {
                return;
            }

            // No polling while the user drags the seek bar or a seek is pending; the SEEK success
            // or failure callback clears seeking.
            if (seeking) {
                return;
            }

            // poll the renderer position only when no other command is pending
            if (recording && !busy) {
                busy = true;
                manager.requestPosition();
            }
        }
    }

    /**
     * Selects the REC or LIVE device type, the layout, and whether the seek bar, text views and
     * position timer are set up.
     */
    public boolean recording = false;
    /**
     * Set whenever a command or position request is sent and cleared by every position or command
     * result callback; while it is true the timer sends no new position request.
     */
    public boolean busy = false;

    public final String logTag = DmcPelneRa.class.getSimpleName();
    public Context context;
    /**
     * Set by setupRecording from seconds. It is used as the seek bar maximum and as the upper
     * clamp for skipping forward.
     */
    public int duration; // milliseconds
    public int currentPosition; // milliseconds
    /**
     * When greater than zero, the badge and volume texts are shown and the badge buttons seek; it
     * is also the upper bound for the badge-plus index.
     */
    public int badgeCount;
    /**
     * Holds the last value returned by TimeIndex.findSegment in updatePosition, stored only while
     * volumeText exists. The badge buttons use it as their starting point.
     */
    public int lastVolume;
    public boolean seeking = false;
    public DmcPelneRaManager manager;
    /**
     * True from showRemote until hide. It gates stopIfVisible, stopWithListener, stopSilently and
     * showForDevice, and decides whether touches are consumed.
     */
    public boolean shown;

    public LastDmrDeviceInfo deviceInfo;
    public TextView elapsedText;
    public TextView durationText;
    public TextView volumeText;
    public TextView badgeText;
    public SeekBar seekBar;
    public DmcPelneRaVolumeControl volumeControl;
    public Timer positionTimer;
    public DmrAvtStateData stateData;
    /**
     * Read in show for the current mode. onDeviceChanged compares against it, and hide
     * unsubscribes from it in recording mode.
     */
    public String deviceId;
    /**
     * 3,600,000 and 60,000 ms, used to split millisecond positions into hours, minutes and
     * seconds.
     */
    public final int msPerHour = 1000 * 60 * 60;
    public final int msPerMinute = 1000 * 60;
    /**
     * A STOPPED state only closes the remote after PLAYING has been seen since the last show. A
     * renderer that reports STOPPED before playback begins therefore leaves the remote open.
     */
    public boolean stopPending;
    public Animation showAnimation;
    public Animation hideAnimation;
    public OnStopListener stopListener;
    public KillServiceReceiver killReceiver;

    /**
     * Registered with the manager in show and replaced by null in hide.
     */
    public final DmrPlayerController.AvtStateListener stateListener = new DmrPlayerController.AvtStateListener() {

        @Override
        public void onAvtStateChanged(DmrAvtStateData state) {
            if (state == null) {
                return;
            }
            // Kept so onClick can toggle play and pause, and so onCommandFailed can restore the
            // status it set.
            stateData = state;
            switch (state.getStatus()) {
                case PLAYING:
                    stopPending = true;
                    break;
                case STOPPED:
                    if (stopPending) {
                        managerListener.onStop();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Each callback that touches views casts context to Activity and posts to its UI thread, so
     * the widget must be built with an Activity context.
     */
    public final DmcPelneRaManager.RemoteListener managerListener = new DmcPelneRaManager.RemoteListener() {

        @Override
        public void onError(int rendererType, int errorCode) {
            if (context == null) {
                return;
            }

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopIfVisible();
                }
            });
        }

        @Override
        public void onPositionChanged(final int seekPosition, final int duration) {
            // busy is cleared before the context check so that polling can resume even if no view
            // update follows.
            busy = false;

            if (context == null) {
                return;
            }
            // A position of -1 is dropped without touching the display.
            if (seekPosition == -1) {
                return;
            }
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePosition(seekPosition);
                }
            });
        }

        @Override
        public void onCommandFailed(final DmcPelneRaManager.DmcCommand command) {
            busy = false;

            if (context != null) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, R.string.STRID_TOAST_UNEXPECTED_ERROR_OCCURED, Toast.LENGTH_SHORT);
                    }
                });
            }

            // onClick has already changed stateData before sending PLAY or PAUSE, so a failure
            // puts the previous status back. For example, a failed PAUSE turns PAUSED_PLAYBACK
            // back into PLAYING.
            switch (command) {
                case SEEK:
                    seeking = false;
                    break;

                case PAUSE:
                    if (stateData != null) {
                        stateData.setStatus(DmrAvtStateData.AvtStatus.PLAYING);
                    }
                    break;

                case PLAY:
                    if (stateData != null) {
                        stateData.setStatus(DmrAvtStateData.AvtStatus.PAUSED_PLAYBACK);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onCommandSucceeded(final DmcPelneRaManager.DmcCommand command) {
            busy = false;

            if (context != null) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            switch (command) {
                case STOP:
                    // A successful STOP goes through onStop, which hides the remote with
                    // stopListener.
                    this.onStop();
                    break;
                case SEEK:
                    seeking = false;
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onVolumeNotified(int volume) {
        }

        // Also reached from stateListener when STOPPED follows PLAYING, and from a successful STOP
        // command.
        @Override
        public void onStop() {
            if (context == null) {
                return;
            }
            ((Activity)context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    stopIfVisible();
                }
            });
        }
    };

    public DmcPelneRa(Context context) {
        this(context, null);
    }

    /**
     * The manager comes from the application object, which is cast to TvSideView; if that object
     * is null, manager and stopPending are left unset.
     */
    public DmcPelneRa(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        shown = false;

        deviceInfo = new LastDmrDeviceInfo(context);
        final TvSideView tvSideView = (TvSideView)this.context.getApplicationContext();
        if (tvSideView == null) {
            return;
        }
        manager = tvSideView.getDmcPelneRaManager();
        stopPending = false;
    }

    /**
     * Switches to recording mode and shows the remote, or re-checks the device if it is already
     * shown.
     */
    public void startRec() {
        recording = true;
        showForDevice(deviceInfo.getLastDeviceUuid(LastDmrDeviceInfo.DmrDeviceInfoType.REC));
    }

    /**
     * Stores the duration in milliseconds; for example, 90 seconds gives 90000.
     */
    public void setupRecording(int durationSeconds, int badgeCount) {
        this.recording = true;
        this.duration = durationSeconds * 1000;
        this.badgeCount = badgeCount;
        startRec();
    }

    /**
     * Unregisters any earlier receiver before registering a new one, so repeated shows keep
     * exactly one receiver registered.
     */
    public final void registerKillReceiver() {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draratro.tvsideview.killservice");
        unregisterKillReceiver();
        killReceiver = new KillServiceReceiver();
        bm.registerReceiver(killReceiver, intentFilter);
    }

    /**
     * Only a different device causes a rebuild: the old views are slid out and removed, and then
     * showRemote inflates and registers again. this.deviceId must already have been set by an
     * earlier show.
     */
    public final void onDeviceChanged(final String deviceId) {
        if (!this.deviceId.equals(deviceId)) {
            shown = false;
            dismiss(true, new CompletionCallback() {
                @Override
                public void onComplete() {
                    removeAllViews();
                    showRemote(true);
                }
            });
        }
    }

    /**
     * Each failed device check shows a toast, drops back to live mode and returns before anything
     * is registered, so the callback never runs and no timer starts.
     */
    public final void show(boolean animate, final CompletionCallback callback) {
        final LastDmrDeviceInfo.DmrDeviceInfoType type;
        if (recording) {
            type = LastDmrDeviceInfo.DmrDeviceInfoType.REC;
        } else {
            type = LastDmrDeviceInfo.DmrDeviceInfoType.LIVE;
        }

        deviceId = deviceInfo.getLastDeviceUuid(type);
        if (deviceId == null) {
            ToastUtil.showToast(context, R.string.STRID_NO_PRESET_DEVICE, Toast.LENGTH_LONG);
            recording = false;
            stopIfVisible();
            return;
        }
        RendererActions rendererActions = manager.getRendererActions(deviceId);
        if (rendererActions == null) {
            ToastUtil.showToast(context, context.getString(R.string.STRID_TOAST_DEVICE_DISCONNECTED, deviceInfo.getLastDeviceName(type)), Toast.LENGTH_LONG);
            recording = false;
            stopIfVisible();
            return;
        }

        // Takes a fresh AVT snapshot and resets stopPending, so only a new PLAYING arms the
        // automatic close.
        stateData = manager.getAvtState();
        stopPending = false;

        registerKillReceiver();

        // inflate attaches the layout to this view; hide and onDeviceChanged call removeAllViews
        // so that repeated shows do not stack layouts.
        View view = inflate(context, getLayoutId(), this);
        setupDmcPelneRaButton(view);

        manager.addListener(managerListener);
        manager.setAvtStateListener(stateListener);

        volumeControl = (DmcPelneRaVolumeControl)view.findViewById(R.id.vvc_mini_remote_volume);

        // The volume control is shown and toggled only when the renderer reports volume support.
        if (rendererActions.canVolume()) {
            volumeControl.setVisibility(View.VISIBLE);
            volumeControl.toggle();
        } else {
            volumeControl.setVisibility(View.GONE);
        }

        // Phone screens in REC mode get the recording controller background, if the layout
        // contains that container.
        if (ScreenUtil.isPhoneScreen(context)) {
            if (type == LastDmrDeviceInfo.DmrDeviceInfoType.REC) {
                RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.siMediaController);
                if (layout != null) {
                    layout.setBackground(ColorUtil.getDrawable(context, R.drawable.rec_player_controller));
                }
            }
        }

        // The seek bar and text views are looked up only in recording mode; updatePosition
        // null-checks them for the live case.
        if (recording) {
            if (ScreenUtil.isPhoneScreen(context)) {
                if (rendererActions.canVolume()) {
                    view.findViewById(R.id.listview_button_divider).setVisibility(VISIBLE);
                } else {
                    view.findViewById(R.id.listview_button_divider).setVisibility(GONE);
                }
            }

            setupSeekBarAndButtons(view, rendererActions);
            setupPelneRaTextView(view);
        }

        // The view is made visible right after the slide-up starts. The callback, and with it the
        // position timer, waits for the animation end.
        if (animate) {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.show_slideup_in);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
            this.clearAnimation();
            this.startAnimation(showAnimation);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    /**
     * Finds the elapsed, duration, volume and badge texts, and shows or hides the badge group
     * according to badgeCount.
     */
    private void setupPelneRaTextView(View view) {
        elapsedText = (TextView)view.findViewById(R.id.txt_pelnera_elapsed);
        durationText = (TextView)view.findViewById(R.id.txt_pelnera_recduration);

        volumeText = (TextView)view.findViewById(R.id.txt_pelnera_volume);
        TextView volumeLabel = (TextView)view.findViewById(R.id.txt_pelnera_volume_label);

        badgeText = (TextView)view.findViewById(R.id.txt_pelnera_badge);
        if (badgeCount > 0) {
            volumeText.setVisibility(View.VISIBLE);
            volumeLabel.setVisibility(View.VISIBLE);
            badgeText.setVisibility(View.VISIBLE);

            badgeText.setText(Integer.toString(badgeCount));
        } else {
            volumeText.setVisibility(View.GONE);
            volumeLabel.setVisibility(View.GONE);
            badgeText.setVisibility(View.GONE);
        }

        // Duration formatting example: 3,725,000 ms gives hour 1, leaving 125,000; minute 2,
        // leaving 5,000; second 5, shown as "01:02:05".
        try {
            int duration = this.duration;
            int hour = duration / msPerHour;
            duration -= (hour * msPerHour);
            int min = duration / msPerMinute;
            duration -= (min * msPerMinute);
            int sec = duration / 1000;
            durationText.setText(String.format("%02d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec));
        }
        catch (IllegalFormatException e) {
        }
        // Resets the elapsed text and seek bar to the start.
        updatePosition(0);
    }

    /**
     * Stop is always clickable; play/pause is wired only in the recording layout.
     */
    private void setupDmcPelneRaButton(View view) {
        if (view == null) {
            return;
        }
        ((ImageButton)view.findViewById(R.id.btn_pelnera_stop)).setOnClickListener(this);
        if (recording) {
            ((ImageButton)view.findViewById(R.id.btn_pelnera_playpause)).setOnClickListener(this);
        }
    }

    /**
     * The seek bar maximum equals duration, so progress values are milliseconds that are passed
     * straight to seek.
     */
    public void setupSeekBarAndButtons(View view, RendererActions rendererActions) {
        if (view == null) {
            return;
        }
        seekBar = (SeekBar)view.findViewById(R.id.sk_pelnera_progress);
        seekBar.setProgress(0);
        seekBar.setMax(duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Fires for both user drags and programmatic setProgress, so the elapsed text follows
            // the thumb while it is dragged.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePosition(progress);
            }

            // Stops timer polling for the whole drag.
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            // Only the release position is sent to the renderer.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                seekTo(progress);
            }
        });

        ImageButton minusButton = (ImageButton)view.findViewById(R.id.btn_pelnera_minus);
        ImageButton plusButton = (ImageButton)view.findViewById(R.id.btn_pelnera_plus);
        ImageButton badgeMinusButton = (ImageButton)view.findViewById(R.id.btn_pelnera_badge_minus);
        ImageButton badgePlusButton = (ImageButton)view.findViewById(R.id.btn_pelnera_badge_plus);

        // canControl decides whether the skip and badge buttons and the seek bar are enabled with
        // normal icons, or disabled with the disabled icons.
        if (rendererActions.canControl()) {
            minusButton.setImageResource(R.drawable.mini_remote_btn_minus);
            minusButton.setContentDescription(context.getString(R.string.STRID_ACC_REC_REWIND));
            minusButton.setOnClickListener(this);

            plusButton.setImageResource(R.drawable.mini_remote_btn_plus);
            plusButton.setContentDescription(context.getString(R.string.STRID_ACC_REC_FFORW));
            plusButton.setOnClickListener(this);

            badgeMinusButton.setImageResource(R.drawable.mini_remote_btn_badge_minus);
            badgeMinusButton.setContentDescription(context.getString(R.string.STRID_ACC_REC_BACKNAVI));
            badgeMinusButton.setOnClickListener(this);

            badgePlusButton.setImageResource(R.drawable.mini_remote_btn_badge_plus);
            badgePlusButton.setOnClickListener(this);
            badgePlusButton.setContentDescription(context.getString(R.string.STRID_ACC_REC_FORWARDNAVI));

            Drawable seekbarThumb = getResources().getDrawable(R.drawable.mini_remote_btn_st);
            if (seekbarThumb != null) {
                seekBar.setThumb(seekbarThumb);
            }
            seekBar.setEnabled(true);
        } else {
            minusButton.setEnabled(false);
            minusButton.setImageResource(R.drawable.mini_remote_btn_minus_disabled);
            minusButton.setContentDescription(context.getString(R.string.STRID_ACC_REC_REWIND));

            plusButton.setEnabled(false);
            plusButton.setImageResource(R.drawable.mini_remote_btn_plus_disabled);
            plusButton.setContentDescription(context.getString(R.string.STRID_ACC_REC_FFORW));

            badgeMinusButton.setEnabled(false);
            badgeMinusButton.setImageResource(R.drawable.mini_remote_btn_badge_minus_disabled);
            badgeMinusButton.setContentDescription(context.getString(R.string.STRID_ACC_REC_BACKNAVI));

            badgePlusButton.setEnabled(false);
            badgePlusButton.setImageResource(R.drawable.mini_remote_btn_badge_plus_disabled);
            badgePlusButton.setContentDescription(context.getString(R.string.STRID_ACC_REC_FORWARDNAVI));

            Drawable seekbarThumb = getResources().getDrawable(R.drawable.mini_remote_btn_st_disabled);
            if (seekbarThumb != null) {
                seekBar.setThumb(seekbarThumb);
            }
            seekBar.setEnabled(false);
        }
    }

    /**
     * The position timer starts only after the show animation completes and only in recording
     * mode.
     */
    public final void showRemote(final boolean animate) {
        shown = true;
        show(animate, new CompletionCallback() {

            @Override
            public void onComplete() {
                if (recording) {
                    startPositionTimer();
                }
            }
        });
    }

    /**
     * Both flags stay set until a SEEK result callback arrives; busy is also cleared by any other
     * result callback.
     */
    public final void seekTo(int position) {
        seeking = true;
        busy = true;
        seekBar.setProgress(position);
        manager.seek(position);
    }

    /**
     * Any running timer is cancelled first so that restarts never leave two polling threads.
     */
    public final void startPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
        positionTimer = new Timer();
        positionTimer.schedule(new PositionTimerTask(), POSITION_DELAY_MS, POSITION_PERIOD_MS);
    }

    /**
     * Hides with the listener given to setStopPelneRaListener, animated.
     */
    public void stopIfVisible() {
        if (isRemoteShown()) {
            stopWithListener(stopListener);
        }
    }

    public void stopWithListener(final OnStopListener listener) {
        if (isRemoteShown()) {
            hide(listener, true);
        }
    }

    /**
     * shown is cleared first, so later stop calls are ignored by their isRemoteShown checks while
     * the hide animation runs.
     */
    public final void hide(final OnStopListener listener, final boolean animate) {
        shown = false;
        if (volumeControl != null) {
            volumeControl.dismiss();
        }
        manager.removeListener(managerListener);
        manager.setAvtStateListener(null);
        // Subscriptions exist only in recording mode; the position timer is cancelled whenever it exists.
        if (recording) {
            manager.unsubscribe(deviceId);
        }
        cancelPositionTimer();
        unregisterKillReceiver();
        // The views are removed and the listener called only at animation end; updatePosition(0)
        // then resets currentPosition.
        dismiss(animate, new CompletionCallback() {
            @Override
            public void onComplete() {
                removeAllViews();
                if (listener != null) {
                    listener.onPelneRaStopped();
                }
                updatePosition(0);
            }
        });
    }

    /**
     * Same as stopIfVisible but without animation, so the views are removed and the listener runs
     * before this returns.
     */
    public void stopSilently() {
        if (isRemoteShown()) {
            hide(stopListener, false);
        }
    }

    public void cancelPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * Safe to call repeatedly because the field is nulled after unregistering.
     */
    public final void unregisterKillReceiver() {
        if (killReceiver != null) {
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
            bm.unregisterReceiver(killReceiver);
            killReceiver = null;
        }
    }

    /**
     * currentPosition is updated on the calling thread, while the view writes are posted to the UI
     * thread. For example, 3,725,000 ms displays as "01:02:05".
     */
    public final void updatePosition(final int position) {
        final int hour = position / msPerHour;
        int rest = position - (hour * msPerHour);
        final int min = rest / msPerMinute;
        final int sec = (rest - (min * msPerMinute)) / 1000;

        currentPosition = position;

        // The segment is looked up on the calling thread. It is shown in volumeText and, only
        // while that view exists, kept in lastVolume for the badge buttons.
        final int segmentPosition = TimeIndex.getInstance().findSegment(position);
        if (context != null) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (elapsedText != null) {
                        elapsedText.setText(String.format("%02d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec));

                    }
                    if (volumeText != null) {
                        lastVolume = segmentPosition;

                        volumeText.setText(Integer.toString(segmentPosition));
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(position);
                    }
                }
            });
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The status is changed before the command is sent and restored in onCommandFailed.
            // With no state snapshot, play is always sent.
            case R.id.btn_pelnera_playpause:
                busy = true;
                if (stateData != null) {
                    if (stateData.getStatus() == DmrAvtStateData.AvtStatus.PAUSED_PLAYBACK) {
                        stateData.setStatus(DmrAvtStateData.AvtStatus.PLAYING);
                        manager.play();
                    } else {
                        stateData.setStatus(DmrAvtStateData.AvtStatus.PAUSED_PLAYBACK);
                        manager.pause();
                    }
                } else {
                    manager.play();
                }
                break;
            case R.id.btn_pelnera_stop:
                busy = true;
                manager.stop();
                break;
            case R.id.btn_pelnera_minus:
                // Clamped at the start: 4000 - 10000 = -6000 becomes 0.
                int newPosition = currentPosition - SEEK_BACK_MS;
                if (newPosition <= 0) {
                    newPosition = 0;
                }
                seekTo(newPosition);
                break;
            case R.id.btn_pelnera_plus:
                // Clamped at the end: with duration 60000, 50000 + 15000 = 65000 becomes 60000.
                newPosition = currentPosition + SEEK_FORWARD_MS;
                if (newPosition >= duration) {
                    newPosition = duration;
                }
                seekTo(newPosition);
                break;
            case R.id.btn_pelnera_badge_minus:
                // Uses TimeIndex.previousIndex from the current position and lastVolume; a result
                // of zero or below becomes 1 before being turned into a position.
                if (badgeCount > 0) {
                    int index = TimeIndex.getInstance().previousIndex(currentPosition, lastVolume);
                    if (index <= 0) {
                        index = 1;
                    }
                    newPosition = TimeIndex.getInstance().getPositionAt(index);
                    seekTo(newPosition);
                }
                break;
            case R.id.btn_pelnera_badge_plus:
                if (badgeCount > 0) {
                    // With badgeCount 5, a next index of 7 or 0 both become 5, while 3 stays 3.
                    int index = TimeIndex.getInstance().nextIndex(lastVolume);
                    if (index >= badgeCount) {
                        index = badgeCount;
                    } else if (index <= 0) {
                        index = badgeCount;
                    }
                    newPosition = TimeIndex.getInstance().getPositionAt(index);
                    seekTo(newPosition);
                }
                break;

            default:
                break;
        }
    }

    public boolean isRemoteShown() {
        return shown;
    }

    /**
     * Consumes every touch while the remote is shown and lets touches pass through once it is
     * hidden.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return shown;
    }

    public void setStopPelneRaListener(OnStopListener listener) {
        stopListener = listener;
    }

    public final int getLayoutId() {
        if (recording) {
            return R.layout.mini_layout;
        } else {
            return R.layout.mini_layout_for_live;
        }
    }

    /**
     * The view is set to GONE right after the slide-down starts. The callback, which removes the
     * views, waits for the animation end.
     */
    public final void dismiss(boolean animate, final CompletionCallback callback) {
        if (animate) {
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.hide_slidedown_out);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
            this.clearAnimation();
            this.startAnimation(hideAnimation);
            setVisibility(View.GONE);
        } else {
            setVisibility(View.GONE);
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    /**
     * If the remote is shown, the argument is compared with the current deviceId. Otherwise
     * showRemote runs and looks up the device itself, without using the argument.
     */
    public void showForDevice(String deviceId) {
        if (isRemoteShown()) {
            onDeviceChanged(deviceId);
            return;
        }
        showRemote(true);
    }

    /**
     * Switches to live mode, then shows the remote or re-checks the LIVE device.
     */
    public void showLive() {
        recording = false;
        showForDevice(deviceInfo.getLastDeviceUuid(LastDmrDeviceInfo.DmrDeviceInfoType.LIVE));
    }
}
