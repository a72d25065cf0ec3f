/*
 * A View that consumes all of its own touch events, runs them through a GestureDetector and passes
 * the results to one FlickListener as touch-downs, upward and downward flicks, and taps. Flicks in
 * any other direction, single tap-ups, and releases the detector leaves unhandled are all reported
 * as taps. Detaching from the window drops the detector, listener and touch listener, and they are
 * not recreated.
 */
package com.draratro.tvsideview.functions.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.tvsideview.functions.remote.simple.FiveWayConfig;

/**
 *  タッチイベントをリスナーに通知するView。
 */
public class FlickableView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener {

    public static final String TAG = "FlickableView";

    public GestureDetector gestureDetector;
    public FlickListener flickListener = null;

    //============================================================
    // Constructor and Life Cycle
    //============================================================

    public FlickableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is both its own gesture listener and touch listener, so each touch passes
        // through onTouch into the detector.
        gestureDetector = new GestureDetector(context, this);
        setOnTouchListener(this);
   }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the detector and touch listener cleared, no later touch reaches a listener, even
        // one set again after detaching.
        gestureDetector = null;
        flickListener = null;
        setOnTouchListener(null);
    }

    //============================================================
    // Overrided Methods
    //============================================================

    @Override
    public boolean onDown(MotionEvent e) {
        if (flickListener != null) {
            flickListener.onTouchDown(e);
        }
        return true;
    }

    /**
     * 上下フリックはそれぞれ通知し、それ以外のフリックはタップとして通知する
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (flickListener == null) return true;
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // Direction comes from the total displacement between the first and last events, not from
        // the velocities; any result of fromAngle other than UP or DOWN is delivered as a tap at
        // the end point.
        FiveWayConfig.FiveWay direction = FiveWayConfig.fromAngle(dx, dy);
        if (direction == FiveWayConfig.FiveWay.UP) {
            flickListener.onFlickUp(e2);
        } else if (direction == FiveWayConfig.FiveWay.DOWN) {
            flickListener.onFlickDown(e2);
        } else {
            flickListener.onTap(e2);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        //do nothing.
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        //do nothing.
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        // Returning true makes the detector report the release as handled, so onTouch does not add
        // a second tap for the same up.
        if (flickListener != null) flickListener.onTap(e);
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent e2) {

        if (gestureDetector == null) return true;

        if (gestureDetector.onTouchEvent(e2)) {

            // ジェスチャーとして処理済み
        } else {

            // Catches releases the detector did not handle, such as the end of a slow drag that
            // was neither a tap nor a fling, so they still count as taps.
            if (e2.getAction() == MotionEvent.ACTION_UP) {
                if (flickListener != null) flickListener.onTap(e2);
            }
        }

        return true;
    }

    /**
    * タッチイベント通知先を設定する。
    */
    public void setFlickListener(FlickListener listener) {
        flickListener = listener;
    }
    /**
     * タッチイベント通知クラス
     */
    public static interface FlickListener {
        /** タッチ時イベント */
        void onTouchDown(MotionEvent e);

        /** 上フリックイベント */
        void onFlickUp(MotionEvent e);

        /** 下フリックイベント */
        void onFlickDown(MotionEvent e);

        /** タップイベント */
        void onTap(MotionEvent e);
    }

}
