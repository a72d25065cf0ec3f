/*
 * Runs a two-image demo slideshow in an ImageSwitcher that the fragment builds itself, using slow
 * slide-in and slide-out animations, and stops it when the user taps. onCreateView creates the
 * switcher. onActivityCreated then adds the view factory, the animations, the first image, the
 * Handler and the gesture detector. onResume posts slideRunnable right away and onPause removes
 * it, so the runnable is only queued while the fragment is resumed. Touches reach the gesture
 * detector through ThumbnailTouchListener, and a single tap removes the queued runnable and logs a
 * view action.
 */
package com.draratro.tvsideview.functions.watchnow.demomode;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;

import com.draratro.tvsideview.common.actionlog.ViewActionLogger;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.phone.R;

public class DemoTileFragment extends FunctionFragment implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener {

    static final String TAG = DemoTileFragment.class.getSimpleName();

    ImageSwitcher imageSwitcher;

    /**
     * Drawable ids for the switcher; index 0 is shown first in onActivityCreated.
     */
    final Integer[] thumbnails = {
            R.drawable.demo_watchnow_thumbnail_1,
            R.drawable.demo_watchnow_thumbnail_2
    };
    /**
     * Position in thumbnails; it starts at 0 to match the first image set in onActivityCreated.
     */
    int currentIndex = 0;

    /**
     * Created in onActivityCreated and set to null in onDestroy; onSingleTapUp checks for null
     * before using it.
     */
    Handler handler;
    Animation slideInAnimation;
    Animation slideOutAnimation;

    GestureDetectorCompat gestureDetector;

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:watchnow";
    }

    @Override
    protected int getFunctionVersion() {
        return 1;
    }

    @Override
    protected int getFunctionType() {
        return 0;
    }

    @Override
    protected boolean isEnabledByDefault() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The factory must be set before setImageResource, because the switcher fills its child
        // views from the factory and the image goes into one of them.
        imageSwitcher.setFactory(new ThumbnailViewFactory(this));

        // Getting display resolution;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth(); // deprecated
        size.y = display.getHeight(); // deprecated

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.wn_demo_slide_in_left);
        // Both animations run for 9000 ms; setFillAfter keeps each view where its animation ends
        // instead of snapping back.
        slideInAnimation.setDuration(9000L);
        slideInAnimation.setFillAfter(true);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.wn_demo_slide_out_left);
        slideOutAnimation.setDuration(9000L);
        slideOutAnimation.setFillAfter(true);

        imageSwitcher.setInAnimation(slideInAnimation);
        imageSwitcher.setOutAnimation(slideOutAnimation);

        imageSwitcher.setImageResource(thumbnails[0]);

        // Created here, before onResume, because onResume posts to it straight away.
        handler = new Handler();

        // This fragment listens for both plain and double-tap gestures, but only a single tap does
        // anything beyond logging.
        gestureDetector = new GestureDetectorCompat(imageSwitcher.getContext(), this);
        imageSwitcher.setOnTouchListener(new ThumbnailTouchListener(this));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(TAG, "Your in onCreateView");
        // The switcher is built in code rather than inflated, and it is the fragment's whole view.
        imageSwitcher = new ImageSwitcher(getActivity());
        return imageSwitcher;
    }

    @Override
    public void onResume() {
        // A delay of 0 queues slideRunnable for the next pass of the main looper.
        handler.postDelayed(slideRunnable, 0L);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Removing the runnable keeps the slideshow from advancing while paused; onResume queues
        // it again.
        handler.removeCallbacks(slideRunnable);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        slideInAnimation = null;
        slideOutAnimation = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the switcher's children and the references, so any use after onDestroy finds null.
        if (imageSwitcher != null) {
            imageSwitcher.removeAllViewsInLayout();
            imageSwitcher.removeAllViews();
            imageSwitcher = null;
        }
        handler = null;
        gestureDetector = null;
    }

    /**
     * One shared instance, because removeCallbacks only removes the exact runnable object that was
     * posted.
     */
    Runnable slideRunnable = new SlideRunnable(this);

    @Override
    public boolean onDown(MotionEvent e) {
        Logger.debug(TAG, "onDown: " + e.toString());
        // Returning true marks the down event as handled, so the detector goes on to report the
        // later events of the gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Logger.warn(TAG, "onFling: " + velocityX);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Logger.debug(TAG, "onLongPress: " + e.toString());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Logger.debug(TAG, "onScroll: " + (e1.getX() - e2.getX()));
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Logger.debug(TAG, "onShowPress: " + e.toString());
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // After onDestroy the handler is null, so a late tap returns false and does nothing.
        if (handler == null) {
            return false;
        }
        // A tap stops the slideshow until the next onResume posts the runnable again.
        handler.removeCallbacks(slideRunnable);
        ViewActionLogger.log(getActivity());
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The tap is consumed here, but the work happens in onSingleTapUp.
        return true;
    }


}
