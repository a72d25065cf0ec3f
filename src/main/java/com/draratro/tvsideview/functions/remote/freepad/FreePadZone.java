/*
 * Hosts the free pad: a touch area inflated from a layout, a FreePadLocusView that shows the
 * finger trail, and a guide illustration. Each touch on the area first goes to the locus view,
 * which starts a stroke on press and redraws on release. It then goes to a RemoteTouchHandler
 * built for the device id taken from the view's attributes. The handler reports back through
 * TouchCallback, and onTouch2 passes those events to the locus view. The ready flag links the
 * guide's fade-in, its fade-out, and touch: fade-in clears it, and a touch or the end of fade-out
 * sets it again.
 */
package com.draratro.tvsideview.functions.remote.freepad;

import app.remote.RemoteTouchListener;

import app.remote2.RemoteClientFactory;
import app.remote2.RemoteTouchHandler;
import app.remote2.TouchCallback;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.build.config.StyleableIds;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.ZoomControl;
import com.draratro.tvsideview.functions.remote.RemoteManager;

public class FreePadZone extends FrameLayout implements TouchCallback {

    public static final String TAG = FreePadZone.class.getSimpleName();

    /**
     * Duration in milliseconds of each fade, so a full guide flash of fade-in plus fade-out lasts
     * 1400 ms.
     */
    public static final long FADE_DURATION = 700;

    public final FreePadLocusView locusView;
    public final ImageView imageView;

    /**
     * False from the start of a fade-in until its fade-out ends or a touch resets it.
     */
    public boolean ready = true;

    public final RemoteTouchListener controller;

    public FreePadZone(Context context, AttributeSet attrs) {
        super(context,attrs);

        // The layout must be inflated into this view before the findViewById calls below can find
        // its children.
        View.inflate(context, R.layout.remote_free_pad_zone, this);

        // The device id comes from the styled attributes, and the array is recycled as soon as it
        // has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.freePadZoneAttrs);
        String deviceId = a.getString(9);
        a.recycle();

        ZoomControl irccDeviceRecord = RemoteClientFactory.getIrccDeviceRecord(context, deviceId);
        RemoteManager remoteManager = RemoteManager.getRemoteManager(context);
        // Passing this view as the callback is how filtered touches come back to onTouch2.
        controller = new RemoteTouchHandler(getContext(), irccDeviceRecord, remoteManager.getRdisClient(), this);

        RelativeLayout zone = (RelativeLayout) findViewById(R.id.touchpad_main);
        zone.setOnTouchListener(touchListener);
        locusView = (FreePadLocusView) findViewById(R.id.locus_view);
        imageView = (ImageView) findViewById(R.id.guide_illustration);
    }

    /**
     * Sets ready before clearing the animation, so a fade-in end handler that still runs sees
     * ready and does not start the fade-out.
     */
    public final void resetState() {
        ready = true;
        imageView.clearAnimation();
    }

    public final Animation createFadeOutAnimation() {
        Animation fadeOut = new AlphaAnimation(1.0f, 0f);
        fadeOut.setDuration(FADE_DURATION);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                String tag = TAG;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                String tag = TAG;
                // The guide stays hidden until fadeIn is called again.
                imageView.setVisibility(View.GONE);
                ready = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return fadeOut;
    }

    public final Animation createFadeInAnimation() {
        Animation fadeIn = new AlphaAnimation(0f, 1.0f);
        fadeIn.setDuration(FADE_DURATION);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                String tag = TAG;
                // Marks the guide as animating, so its end handler will chain the fade-out.
                ready = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                String tag = TAG;
                // A touch during fade-in sets ready back to true, and in that case the fade-out is
                // skipped.
                if (!ready) {
                    imageView.startAnimation(createFadeOutAnimation());
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return fadeIn;
    }

    /**
     * Entry point for the guide flash: the fade-in runs and, unless a touch interrupts it, is
     * followed by a fade-out.
     */
    public void fadeIn() {
        imageView.startAnimation(createFadeInAnimation());
    }

    @Override
    public boolean onTouch2(MotionEvent event) {
        return locusView.handleTouch(event);
    }

    @Override
    public void onDrag(float relativeX, float relativeY) {
    }

    @Override
    public void onDragEnd(float relativeX, float relativeY) {
    }

    @Override
    public void onPinch(boolean pinchOut, float absoluteX, float absoluteY) {
    }

    public final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Any touch interrupts a running guide animation.
            if(!ready) {
                resetState();
            }

            // Only press and release go straight to the locus view; move events reach it through
            // the controller and onTouch2.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    locusView.startStroke(event);
                    break;
                case MotionEvent.ACTION_UP:
                    locusView.advanceFrame();
                    break;
            }

            // The controller's answer decides whether the touch is consumed.
            return controller.onTouchEvent(v, event);
        }
    };
}
