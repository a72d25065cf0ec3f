/*
 * Shows a volume overlay whose mute and volume up/down buttons are inflated into this layout on
 * each show and removed again on hide. Button clicks change the local volume and mute state and
 * send them to the renderer through the shared manager. The manager's listeners report success or
 * failure, and mute or volume changes, back into the same fields. The volumeUpdating flag allows
 * only one volume command in flight at a time. Each show registers both listeners, and each hide
 * removes the command listener.
 */
package com.draratro.tvsideview.functions.dmcminiremote;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmrPlayerController;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmrRcsStateData;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.Objects;

/**
 * Volume overlay that inflates its mute and volume buttons on each show and removes them on hide,
 * sending changes through DmcPelneRaManager.
 */
public class DmcPelneRaVolumeControl extends RelativeLayout implements View.OnClickListener {

    public final String tag = DmcPelneRaVolumeControl.class.getSimpleName();
    public Context context;
    /**
     * Local copy of the renderer volume, seeded from the RCS state on each show and changed by
     * clicks and notifications.
     */
    public int volume;
    public boolean shown;
    /**
     * True from the moment a volume command is sent until the manager reports success or failure.
     * While true, clicks only change the local volume.
     */
    public boolean volumeUpdating = false;
    /**
     * Toggled when the mute button is pressed, before the renderer confirms the change, and
     * toggled back if the MUTE command fails.
     */
    public boolean muted = false;
    public DmcPelneRaManager manager;
    public ImageButton muteButton;
    public ImageButton volumeUpButton;
    public ImageButton volumeDownButton;
    public Animation showAnimation;
    public Animation hideAnimation;

    public interface HideCallback {
        void onHidden();
    }

    public DmcPelneRaVolumeControl(Context context) {
        super(context, null);
    }

    public DmcPelneRaVolumeControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        shown = false;

        // This cast requires the application object to be a TvSideView; otherwise it throws
        // instead of reaching the null check.
        TvSideView tvSideView = (TvSideView) context.getApplicationContext();
        if (tvSideView == null) {
            return;
        }

        manager = tvSideView.getDmcPelneRaManager();
    }

    /**
     * Negative values are dropped, so pressing volume down at 0 leaves the local volume at -1 and
     * sends nothing.
     */
    private void setVolume(int volume) {
        if (manager != null && volume >= 0) {
            volumeUpdating = true;
            manager.setVolume(volume);
        }
    }

    public final DmrPlayerController.RcsStateListener volumeListener = new DmrPlayerController.RcsStateListener() {

        @Override
        public void onMuteChanged(boolean b) {
            muted = b;
        }

        @Override
        public void onVolumeChanged(int i) {
            // A reported volume differing from the local one is sent back to the renderer
            if (i >= 0 && i != volume) {
                volumeUpdating = true;
                volume = i;
                setVolume(i);
            }
        }
    };

    public final DmcPelneRaManager.RemoteListener managerListener = new DmcPelneRaManager.RemoteListener() {
        @Override
        public void onError(int categoryCode, int errorCode) {
        }

        @Override
        public void onVolumeNotified(int volume) {
        }

        @Override
        public void onPositionChanged(int position, int duration) {
        }

        @Override
        public void onCommandFailed(DmcPelneRaManager.DmcCommand command) {
            Objects.toString(command);
            // A failed command ends the pending update so that the next click can send a new
            // volume.
            volumeUpdating = false;
            // The context must be an Activity here; any other context makes this cast throw.
            Activity activity = (Activity) context;

            if (activity == null) {
                return;
            }
            // The toast is posted to the UI thread, so it is shown there whatever thread reports
            // the failure.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(activity.getApplicationContext(), R.string.STRID_cmn_reach_error, Toast.LENGTH_SHORT);
                }
            });

            switch (command) {
                case MUTE:
                    // This reverts the optimistic toggle made in onClick, so the state matches the
                    // renderer again.
                    muted = !(muted);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCommandSucceeded(DmcPelneRaManager.DmcCommand command) {
            Objects.toString(command);
            volumeUpdating = false;
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onStop() {
        }
    };

    public final void show(boolean animate) {
        shown = true;
        // This clears any pending-update flag left over from before the control was hidden, so the
        // first click after showing always sends.
        volumeUpdating = false;
        showWithAnimation(animate, new AnimationCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    public boolean isRemoteActive() {
        return (manager != null && manager.isActive());
    }

    public boolean isControlShown() {
        return shown;
    }

    public interface AnimationCallback {
        void onComplete();
    }

    public final int getLayoutResId() {
        return R.layout.dmc_mini_remote_volume_control;
    }

    public void setupVolumeSeek(View view) {

        if (view == null) {
            return;
        }

        // This expects a non-null manager and a layout that contains all three button ids.
        muteButton = (ImageButton) view.findViewById(R.id.mini_remote_volume_mute_button);
        muteButton.setOnClickListener(this);

        // When no RCS state is available yet, the previous volume and mute values are kept.
        DmrRcsStateData internalData = manager.getRcsState();
        if (internalData != null) {
            volume = internalData.getVolume();
            muted = internalData.isMute();
        }

        volumeUpButton = (ImageButton) view.findViewById(R.id.volume_up_Button);
        volumeUpButton.setOnClickListener(this);

        volumeDownButton = (ImageButton) view.findViewById(R.id.volume_down_Button);
        volumeDownButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        v.getId();
        switch (v.getId()) {
            case R.id.volume_up_Button:
                // If an update is already pending, clicks build up locally. For example, at 10 a
                // click during an update gives 11 and sends nothing, and the next click after
                // success sends 12.
                volume++;
                if (!volumeUpdating) {
                    setVolume(volume);
                }
                break;
            case R.id.volume_down_Button:
                volume--;
                if (!volumeUpdating) {
                    setVolume(volume);
                }
                break;
            case R.id.mini_remote_volume_mute_button:
                muted = !(muted);
                // The new state is sent as 1 for muted and 0 for unmuted.
                if (muted) {
                    manager.setMute(1);
                } else {
                    manager.setMute(0);
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed while the control is shown, so they do not reach views behind it.
        // When it is hidden they pass through.
        return shown;
    }

    // Animations
    // ---------------------------------------------------------------------------------------
    public final void showWithAnimation(boolean animate, final AnimationCallback callback) {

        // This attaches a new copy of the layout to this view. A hide calls removeAllViews first,
        // so buttons are not duplicated.
        View view = inflate(context, getLayoutResId(), this);
        setupVolumeSeek(view);
        // Listeners are registered on every show. The command listener is removed again in
        // hideWithCallback.
        manager.setRcsStateListener(volumeListener);
        manager.addListener(managerListener);

        if (animate) {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.dmc_mini_remote_controller_fadein);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The callback runs only when the fade-in ends. Without animation it runs at
                    // once in the else branch.
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

            });

            this.clearAnimation();
            this.startAnimation(showAnimation);
            this.setVisibility(View.VISIBLE);

        } else {

            this.setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.onComplete();
            }
        }

    }

    public final void hideView(boolean animate, final AnimationCallback callback) {
        if (animate) {

            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.dmc_mini_remote_controller_fadeout);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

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
            // Visibility is set right after the fade-out starts. Callers then finish their work in
            // the callback once the animation ends.
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.GONE);
            if (callback != null) {
                callback.onComplete();
            }
        }

    }

    // Public Api
    // --------------------------------------------------------------------------------------------
    public void toggle() {
        // The decision is based on the shown flag, not on the view's visibility.
        if (isControlShown()) {
            dismiss();
        } else {
            show(true);
        }
    }

    // Hides the control, then rebuilds and shows it again
    public final void hideAndRemove() {
        // The flag is cleared before the animation starts, so toggle and dismiss treat the control
        // as hidden while it fades out.
        shown = false;
        hideView(true, new AnimationCallback() {
            @Override
            public void onComplete() {
                // The old buttons are cleared before show inflates a fresh set and reads the RCS
                // state again.
                removeAllViews();
                show(true);
            }
        });
    }

    public void dismiss() {
        if (isControlShown()) {
            dismissWithCallback(null);
        }
    }

    public void dismissWithCallback(HideCallback callback) {
        if (isControlShown()) {
            hideWithCallback(callback, true);
        }
    }

    public final void hideWithCallback(final HideCallback callback, boolean animate) {
        shown = false;
        // Removing the listener first stops command results from changing state while the view is
        // torn down.
        manager.removeListener(managerListener);

        hideView(animate, new AnimationCallback() {
            @Override
            public void onComplete() {
                // The inflated buttons are removed only after hiding finishes, so the next show
                // starts from an empty layout.
                removeAllViews();

                if (callback != null) {
                    callback.onHidden();
                }
            }
        });
    }

    public void dismissImmediately() {
        // The control hides without animation, so the views are removed and the callback runs
        // before this method returns.
        if (isControlShown()) {
            hideWithCallback(null, false);
        }
    }

}
