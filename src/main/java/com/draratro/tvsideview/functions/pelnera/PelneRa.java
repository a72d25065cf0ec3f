/*
 * A RelativeLayout overlay that shows a control button, and optionally a playback progress
 * session, for the last controlled device. connectAndShow runs DeviceConnectSequence; on success
 * it sets active, saves the device in LastControlDeviceStore and calls showButtonView.
 * showRemoteView instead builds a PlaybackProgressView and registers the stop receiver. Both read
 * currentDeviceId back from the store and choose a layout by the device's major type. hideView and
 * switchDevice clear active and release the session first, then fade out and remove the children
 * once the animation ends.
 */
package com.draratro.tvsideview.functions.pelnera;

import app.pelnera.PelneRaManager;
import app.pelnera.PlaybackProgressView;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.BareDeviceInfo;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;

import java.lang.ref.WeakReference;

public class PelneRa extends RelativeLayout {

    public final String tag = PelneRa.class.getSimpleName();
    public Context context;
    /**
     * Registered with the app-wide LocalBroadcastManager in the constructor and removed only by
     * unregisterReceivers.
     */
    public final DeviceEventReceiver deviceReceiver;
    /**
     * Registered by showRemoteView through registerStopReceiver and removed by releaseSession or
     * unregisterReceivers.
     */
    public final StopButtonReceiver stopReceiver;
    /**
     * Non-null only between showRemoteView and releaseSession; whether it is set decides if
     * releaseSession has anything to stop.
     */
    public PlaybackProgressView remoteSession;
    public Button remoteButton;

    /**
     * Set true before a view is shown and false at the start of a hide. It gates touch
     * consumption, the button's click, and whether hide, hideWithCallback and refreshVisibility do
     * anything.
     */
    public boolean active;

    public Animation showAnimation;
    public Animation hideAnimation;

    public LastControlDeviceStore deviceSelector;
    /**
     * Copied from deviceSelector each time a layout is inflated; onDeviceLost, switchDevice and
     * switchRemote compare incoming IDs against it.
     */
    public String currentDeviceId;

    public interface OnFinishCallback {
        public void onFinish();
    }

    public interface OnHideCallback {
        public void onHidden();
    }

    public static class DeviceEventReceiver extends BroadcastReceiver {

        /**
         * A weak reference, so the long-lived LocalBroadcastManager registration does not by
         * itself keep the view reachable; once the view is collected, broadcasts are dropped.
         */
        public WeakReference<PelneRa> remoteRef;

        public DeviceEventReceiver(PelneRa remote) {
            remoteRef = new WeakReference<PelneRa>(remote);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts without device info, with null info, or for a disabled device are ignored
            // before the view is even looked up.
            if (!intent.getExtras().containsKey("com.draratro.tvsideview.common.connection.EXTRA_BARE_DEVICE_INFO")) {
                return;
            }

            BareDeviceInfo bareDeviceInfo = (BareDeviceInfo) intent.getExtras()
                .get("com.draratro.tvsideview.common.connection.EXTRA_BARE_DEVICE_INFO");

            if (bareDeviceInfo == null) {
                return;
            }
            if (!bareDeviceInfo.enabled) {
                return;
            }

            PelneRa remote = remoteRef.get();
            if (remote == null) {
                return;
            }

            String action = intent.getAction();
            // Only the lost action has an effect, since onDeviceDiscovered is empty; any other
            // action falls to default.
            switch (action) {
                case "com.draratro.tvsideview.common.connection.ACTION_DEVICE_LOST":
                    remote.onDeviceLost(bareDeviceInfo.deviceId);
                    break;
                case "com.draratro.tvsideview.common.connection.ACTION_DEVICE_DISCOVERED":
                    remote.onDeviceDiscovered(bareDeviceInfo.deviceId);
                    break;
                default:
                    break;
            }
        }
    }

    public static class StopButtonReceiver extends BroadcastReceiver {

        public final String tag = StopButtonReceiver.class.getSimpleName();

        public WeakReference<PelneRa> remoteRef;

        public StopButtonReceiver(PelneRa remote) {
            remoteRef = new WeakReference<PelneRa>(remote);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            PelneRa remote = remoteRef.get();
            if (remote == null) {
               return;
            }

            // Any other action is ignored, and hide itself does nothing unless the overlay is
            // active.
            if ("com.draratro.local.broadcast.action.PELNERA_STOP_BUTTON_PRESSED".equals(action)) {
                remote.hide();
            }
        }
    }

    public PelneRa(Context context) {
        this(context, null);
    }

    /**
     * The device receiver is registered here, on the application context's manager, so device-lost
     * events are heard even before anything is shown; the stop receiver waits for showRemoteView.
     */
    public PelneRa(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.active = false;

        deviceSelector = new LastControlDeviceStore(this.context);
        deviceReceiver = new DeviceEventReceiver(this);
        stopReceiver = new StopButtonReceiver(this);
        LocalBroadcastManager
                .getInstance(this.context.getApplicationContext())
                .registerReceiver(deviceReceiver, DeviceConnectionManager.createActionFilter());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch while active so it does not reach the views underneath; when
        // inactive it returns false and lets touches pass.
        return isActive();
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Casts context to FragmentActivity for the connection sequence. On SUCCESS, the device is
     * stored as the last controlled one before showButtonView runs, because showButtonView reads
     * currentDeviceId back from that store. Any other result, and onCancel, leave the overlay
     * unchanged.
     */
    public final void connectAndShow(final boolean showWithAnimation, final String deviceId) {
        DeviceConnectSequence.startByIdWithType((FragmentActivity) context, deviceId, ConnectUtil.FunctionType.FUNCTION_PELNERA, new DeviceConnectSequence.ConnectSequenceCallback() {

            @Override
            public void onResult(DeviceInitResult result) {

                if (result == DeviceInitResult.SUCCESS) {
                    TvSideViewApplication app = ((TvSideView) context.getApplicationContext());
                    if (app == null) {
                        return;
                    }
                    try {
                        PelneRa.this.active = true;
                        deviceSelector.setLastControlDevice(deviceId);
                        showButtonView(showWithAnimation, new OnFinishCallback() {

                            @Override
                            public void onFinish() {
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        // An IllegalArgumentException from storing the device or showing the view
                        // ends the callback with no further action.
                        return;
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Hides at once, without animation or a completion callback.
     */
    public void hide() {
        if (this.isActive()) {
            this.hideView(null, false);
        }
    }

    public void reconnectCurrent() {
        connectAndShow(false, this.deviceSelector.getLastControlDevice());
    }

    /**
     * When active, hides with the fade-out animation and no callback; when inactive, does nothing.
     */
    public void refreshVisibility() {
        if (this.isActive()) {
            this.isActive();
            if (this.isActive()) {
                this.hideWithCallback(null);
            }
        }
    }

    public void hideWithCallback(final OnHideCallback callback) {
        if (this.isActive()) {
            this.hideView(callback, true);
        }
    }

    /**
     * With animate, the fade-out starts and the view is set GONE in the same pass, and callback
     * runs from onAnimationEnd. Without it, GONE is set and callback runs synchronously. The
     * animation is reloaded on each call, and callback may be null.
     */
    public final void hideWithAnimation(boolean animate, final OnFinishCallback callback) {
        if (animate) {
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.mr_fade_out_right_animation);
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
                        callback.onFinish();
                    }
                }
            });

            clearAnimation();
            startAnimation(hideAnimation);
            setVisibility(View.GONE);
        } else {
            setVisibility(View.GONE);
            if (callback != null) {
                callback.onFinish();
            }
        }

    }

    /**
     * Order matters: active is cleared and the session released before the animation, so touches
     * and the stop broadcast stop acting at once. The children are removed only in the finish
     * callback, so the fade-out still shows them.
     */
    public final void hideView(final OnHideCallback callback, boolean animate) {

        this.active = false;
        releaseSession();

        hideWithAnimation(animate, new OnFinishCallback() {

            @Override
            public void onFinish() {
                PelneRa.this.removeAllViews();
                if (callback != null) {
                    callback.onHidden();
                }
            }
        });
    }

    /**
     * Inflates the layout with this view as root, so the layout is added as a child. Each layout
     * that getLayoutForDevice can return must contain button_recorder_control. If the application
     * lookup gives null, record stays null and is passed to getLayoutForDevice as it is.
     */
    public final void showButtonView(boolean animate, final OnFinishCallback callback) {
        this.currentDeviceId = deviceSelector.getLastControlDevice();
        TvSideViewApplication app = ((TvSideView) ((Activity) context).getApplication());
        DeviceRecord record = null;
        if (app != null) {
            record = app.getRemoteClientManager().getRecord(this.currentDeviceId);
        }

        int layout = getLayoutForDevice(record);
        View view = View.inflate(context, layout, this);
        this.remoteButton = (Button) view.findViewById(R.id.button_recorder_control);

        setupButtonListener();

        // The callback gets onFinish after the fade-in when animated, otherwise straight after the
        // view becomes visible.
        if (animate) {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.mr_fade_in_right_animation);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });

            clearAnimation();
            startAnimation(showAnimation);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    /**
     * Clicking the control button hides the overlay only while it is active; a new listener is set
     * each time a layout is inflated.
     */
    public final void setupButtonListener() {
        this.remoteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PelneRa.this.isActive()) {
                    PelneRa.this.hide();
                }
            }
        });
    }

    /**
     * Follows the same steps as showButtonView, then builds a PlaybackProgressView over the
     * inflated view for the current device and the given position. Starting the session,
     * registering it and registering the stop receiver happen after visibility is set, and
     * releaseSession undoes all three.
     */
    public final void showRemoteView(String manufacturer, int contentType, int currentPosition, boolean animate,
            PelneRaManager manager, final OnFinishCallback callback) {
        this.currentDeviceId = deviceSelector.getLastControlDevice();
        TvSideViewApplication app = ((TvSideView) ((Activity) context).getApplication());
        DeviceRecord record = null;
        if (app != null) {
            record = app.getRemoteClientManager().getRecord(this.currentDeviceId);
        }

        int layout = getLayoutForDevice(record);
        View view = View.inflate(context, layout, this);
        this.remoteButton = (Button) view.findViewById(R.id.button_recorder_control);
        setupButtonListener();
        this.remoteSession = new PlaybackProgressView(context, view, this.currentDeviceId, manufacturer, contentType,
                currentPosition, manager);

        if (animate) {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.mr_fade_in_right_animation);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
            clearAnimation();
            startAnimation(showAnimation);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.onFinish();
            }
        }

        remoteSession.start();
        remoteSession.register();
        registerStopReceiver();
    }

    /** Stops the playback session and its stop receiver, if showRemoteView started them. */
    private void releaseSession() {
        if (remoteSession != null) {
            remoteSession.stop();
            remoteSession.unregister();
            unregisterStopReceiver();
            // Clearing the field makes a second call do nothing, so hideView and switchDevice can
            // both call it without stopping the session twice.
            remoteSession = null;
        }
    }

    /**
     * Does nothing when deviceId equals currentDeviceId. Otherwise the current view fades out and,
     * only after the animation ends, is removed and replaced through a fresh connectAndShow for
     * the new device, which sets active again on success.
     */
    public final void switchDevice(final String deviceId) {
        if (!this.currentDeviceId.equals(deviceId)) {
            this.active = false;
            releaseSession();

            hideWithAnimation(true, new OnFinishCallback() {

                @Override
                public void onFinish() {
                    PelneRa.this.removeAllViews();
                    connectAndShow(true, deviceId);
                }

            });

        }
    }

    public void toggleRemote() {
        if (this.isActive()) {
            // While active, this passes the stored last device; if that still equals
            // currentDeviceId, switchDevice does nothing, so the toggle then has no effect.
            this.switchDevice(deviceSelector.getLastControlDevice());
        } else {
            this.connectAndShow(true, deviceSelector.getLastControlDevice());
        }
    }

    /**
     * A null ID, or one not registered with the remote client manager, throws
     * IllegalArgumentException; a null application returns without showing anything.
     */
    public void showDevice(String deviceId) {
        if (deviceId == null) {
            throw new IllegalArgumentException();
        }

        TvSideViewApplication app = (TvSideView) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (!app.getRemoteClientManager().isRegistered(deviceId)) {
            throw new IllegalArgumentException();
        }

        if (this.isActive()) {
            this.switchDevice(deviceId);
        } else {
            this.connectAndShow(true, deviceId);
        }

    }

    /**
     * The target is whatever deviceSelector holds now. While active on the same device nothing
     * happens; while active on a different one, the overlay hides with animation and
     * showRemoteView runs from onHidden; while inactive, showRemoteView runs at once. Each showing
     * path sets active and writes the ID back to the store before showRemoteView reads it.
     */
    public void switchRemote(final String manufacturer, final int contentType, final int currentPosition,
            final PelneRaManager manager) {
        final String newDeviceId = deviceSelector.getLastControlDevice();
        if (this.isActive()) {
            if (!this.currentDeviceId.equals(newDeviceId)) {
                this.hideWithCallback(new OnHideCallback() {

                    @Override
                    public void onHidden() {

                        PelneRa.this.removeAllViews();

                        PelneRa.this.active = true;
                        deviceSelector.setLastControlDevice(newDeviceId);

                        showRemoteView(manufacturer, contentType, currentPosition, true, manager,
                                new OnFinishCallback() {

                            @Override
                            public void onFinish() {
                                // nothing to do
                            }
                        });
                    }
                });
            }
        } else {
            this.active = true;
            deviceSelector.setLastControlDevice(newDeviceId);

            showRemoteView(manufacturer, contentType, currentPosition, true, manager,
                    new OnFinishCallback() {

                @Override
                public void onFinish() {
                    // nothing to do
                }
            });

        }
    }

    /**
     * Removes both receivers. The owner must call this when the view goes away, since the device
     * receiver is registered in the constructor and nothing else in this class unregisters it.
     */
    public void unregisterReceivers() {
        unregisterStopReceiver();
        LocalBroadcastManager.getInstance(this.context.getApplicationContext())
            .unregisterReceiver(this.deviceReceiver);
    }

    /**
     * Runs on the UI thread through the activity, which requires context to be an Activity. Only a
     * lost device that matches currentDeviceId hides the overlay, and a null ID is ignored.
     */
    public void onDeviceLost(final String deviceId) {
        ((Activity) this.context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (deviceId != null) {
                    if (deviceId.equals(currentDeviceId)) {
                        PelneRa.this.hide();
                    }
                }
            }
        });
    }

    /**
     * Left empty, so discovery broadcasts forwarded by DeviceEventReceiver have no effect.
     */
    public void onDeviceDiscovered(final String deviceId) {
    }

    /**
     * Listens only for the stop-button action, and a received broadcast calls hide.
     */
    public void registerStopReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.context.getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draratro.local.broadcast.action.PELNERA_STOP_BUTTON_PRESSED");
        localBroadcastManager.registerReceiver(this.stopReceiver, intentFilter);
    }

    public final void unregisterStopReceiver() {
        LocalBroadcastManager.getInstance(this.context.getApplicationContext())
                .unregisterReceiver(this.stopReceiver);
    }

    /**
     * BDP and NETBOX share the Blu-ray button layout, BDR gets the tablet button layout, and every
     * other major type gets the progress view layout. deviceInfo must not be null, since its type
     * is read without a check.
     */
    public final int getLayoutForDevice(DeviceRecord deviceInfo) {
        int  layout;
        if (deviceInfo.getDeviceType().getMajorType().equals(MajorDeviceType.BDP) ||
                deviceInfo.getDeviceType().getMajorType().equals(MajorDeviceType.NETBOX)) {
            layout = R.layout.bluray_control_button;
        } else if (deviceInfo.getDeviceType().getMajorType().equals(MajorDeviceType.BDR)) {
            layout = R.layout.tablet_control_button;
        } else {
            layout = R.layout.playback_progressview;
        }
        return layout;
    }



}
