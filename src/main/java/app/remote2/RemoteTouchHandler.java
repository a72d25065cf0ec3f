/*
 * Turns touch gestures on the remote pad into RDIS commands and zoom-control calls. Raw events
 * enter onTouchEvent, which feeds the gesture detector. The detector's drag, tap, tap-and-hold and
 * pinch callbacks send points through the RDIS client and pass events on to the optional
 * TouchCallback. A hold opened by onTapAndHold stays recorded in the holding flag until the next
 * ACTION_UP closes it.
 */
package app.remote2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.remote.RemoteTouchListener;

import com.draratro.rdis.controller.Rdis;
import com.draratro.stdui.UXGestureDetector.UXGestureDetector;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.ZoomControl;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.functions.remote.rdis.RdisClientBase;

public class RemoteTouchHandler implements RemoteTouchListener, UXGestureDetector.OnPinchListener,
        UXGestureDetector.OnTapListener, UXGestureDetector.OnDragListener, UXGestureDetector.OnTapAndHoldListener {
    public static final int PINCH_STEP_LIMIT = 10;
    public final ZoomControl listener;
    public final float scale;
    public final TouchCallback touchCallback;
    public UXGestureDetector gestureDetector = null;
    public RdisClientBase rdisClient;
    public int pinchOutCount = 0;
    public int pinchInCount = 0;
    public boolean holding = false;

    /**
     * The device record must be non-null because isDemoDevice() is called on it. Demo devices get
     * no RDIS client, so their gestures only reach the callbacks and the zoom control.
     */
    public RemoteTouchHandler(Context context, ZoomControl zoomControl, RdisClientBase rdisClient, TouchCallback touchCallback) {
        listener = zoomControl;
        final DeviceRecord dr = RemoteManager.getRemoteManager(context).getDeviceRecord();
        scale = RemoteScaleFactors.scaleFor(dr);
        if (dr.isDemoDevice()) {
            this.rdisClient = null;
        } else {
            this.rdisClient = rdisClient;
        }
        this.touchCallback = touchCallback;
        gestureDetector = new UXGestureDetector(false);
        gestureDetector.setOnPinchListener(this);
        gestureDetector.setOnTapListener(this);
        gestureDetector.setOnDragListener(this);
        gestureDetector.setOnTapAndHoldListener(this);
    }

    @Override
    public boolean onDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Drag offsets are negated and scaled: with scale 0.8 and distanceX 10, the x sent with
        // code 2 is -8.
        Rdis.PointF[] points = {Rdis.getRdis().new PointF()};
        points[0].x = -distanceX * scale;
        points[0].y = -distanceY * scale;
        if (rdisClient != null) {
            rdisClient.sendOrReconnect(2, points, 0);
        }
        if (touchCallback != null) {
            touchCallback.onTouch2(e2);
        }
        return true;
    }

    // A zoom step is only triggered after more than PINCH_STEP_LIMIT pinch events in one direction.
    @Override
    public boolean onPinch(MotionEvent e1, MotionEvent e2, float zoomFactor) {
        // Without a zoom control nothing is counted and the pinch is reported as unhandled.
        if (listener == null) {
            return false;
        } else if (zoomFactor > 1.0f) {
            pinchOutCount++;
            if (pinchOutCount > PINCH_STEP_LIMIT) {
                listener.startZoom();
                if (touchCallback != null) {
                    touchCallback.onPinch(true, e2.getX(), e2.getY());
                }
                pinchOutCount = 0;
            }
        } else {
            pinchInCount++;
            if (pinchInCount > PINCH_STEP_LIMIT) {
                listener.stopZoom();
                if (touchCallback != null) {
                    touchCallback.onPinch(false, e2.getX(), e2.getY());
                }
                pinchInCount = 0;
            }
        }
        return true;
    }

    @Override
    public boolean onTap(MotionEvent e) {
        // A tap sends code 0 and then code 1 at the origin; a hold splits that same pair between
        // onTapAndHold and the later ACTION_UP.
        Rdis.PointF[] points = {Rdis.getRdis().new PointF()};
        points[0].x = 0;
        points[0].y = 0;
        if (rdisClient != null) {
            rdisClient.sendOrReconnect(0, points, 0);
            rdisClient.sendOrReconnect(1, points, 0);
        }
        if (touchCallback != null) {
            touchCallback.onTouch2(e);
        }
        return true;
    }

    @Override
    public boolean onTapAndHold(MotionEvent e) {
        Rdis.PointF[] points = {Rdis.getRdis().new PointF()};
        points[0].x = 0;
        points[0].y = 0;
        // holding is set only when a client exists, so ACTION_UP sends code 1 only after code 0
        // was actually sent.
        if (rdisClient != null) {
            rdisClient.sendOrReconnect(0, points, 0);
            holding = true;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(View view, MotionEvent event) {
        // The detector runs first, so its callbacks fire before the ACTION_UP handling below.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchCallback != null) {
                // Every ACTION_UP reaches the callback, whatever gesture the detector recognised.
                touchCallback.onTouch2(event);
            }
            if (holding) {
                Rdis.PointF[] points = {Rdis.getRdis().new PointF()};
                points[0].x = 0;
                points[0].y = 0;
                if (rdisClient != null) {
                    rdisClient.sendOrReconnect(1, points, 0);
                }
                holding = false;
            }
        }
        return true;
    }
}
