/*
 * Turns touches on a five-way remote pad into remote key commands sent through an XsrsClient, and
 * reports each press, release and move to a SimpleZoneListener. Every touch goes first to a
 * UXGestureDetector set up in the constructor, which calls back onTap, onTapAndHold, onFlick or
 * onDrag. onSideTouchEvent then records the touched way on DOWN and sends the OFF release on UP or
 * CANCEL. Short flicks send one HIT, and drags held past the threshold send ON and switch keys as
 * the direction changes. The gesture callbacks and the touch handler coordinate through the shared
 * currentWay and dragging fields.
 */
package com.draratro.tvsideview.functions.remote.xsrs;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.draratro.stdui.UXGestureDetector.UXGestureDetector;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.functions.remote.simple.FiveWayConfig;
import com.draratro.tvsideview.functions.remote.simple.SimpleTouchHandler;
import com.draratro.tvsideview.functions.remote.simple.SimpleZoneListener;

public class FiveWayTouchListener implements SimpleTouchHandler, UXGestureDetector.OnTapListener,
        UXGestureDetector.OnDragListener, UXGestureDetector.OnFlickListener,
        UXGestureDetector.OnTapAndHoldListener {
    public static final String TAG = "c";

    /**
     * Stays null until setActivity is called. While it is null, sendKey sends keys straight to the
     * client instead of through the XsrsRemoteKeyWrapper queue.
     */
    public FragmentActivity activity;
    public final XsrsClient xsrsClient;
    /**
     * Set on DOWN to the zone touched, replaced by the drag direction while a drag is held, and
     * cleared on UP and CANCEL.
     */
    public FiveWayConfig.FiveWay currentWay;
    public final SimpleZoneListener simpleListener;

    public static final int TAP_TIMEOUT_MS = 600;
    public static final int TAP_DISTANCE = 25;
    public static final int DOUBLE_TAP_TIMEOUT_MS = 200;
    public static final int DOUBLE_TAP_DISTANCE = 150;
    public static final int FLICK_VELOCITY = 450;

    /**
     * Compared with the event-time gap in milliseconds. A flick shorter than 200 ms sends HIT, and
     * a drag longer than 200 ms starts a held key. For example, a 150 ms flick sends HIT, while a
     * gap of exactly 200 ms triggers neither path, because both tests are strict.
     */
    public final float longPressThreshold = 200;

    public UXGestureDetector gestureDetector = null;

    /**
     * Becomes true only once a drag has sent ON. CANCEL uses it to decide whether an OFF release
     * is owed.
     */
    public boolean dragging = false;

    /**
     * ENTER maps to "EXEC". Null or any other value yields an empty string.
     */
    public final String keyName(FiveWayConfig.FiveWay way) {
        if (FiveWayConfig.FiveWay.UP.equals(way))    return "UP";
        if (FiveWayConfig.FiveWay.DOWN.equals(way))  return "DOWN";
        if (FiveWayConfig.FiveWay.LEFT.equals(way))  return "LEFT";
        if (FiveWayConfig.FiveWay.RIGHT.equals(way)) return "RIGHT";
        if (FiveWayConfig.FiveWay.ENTER.equals(way)) return "EXEC";

        return "";
    }

    /**
     * Does nothing when no client was given. With an activity set, the key goes through the shared
     * XsrsRemoteKeyWrapper queue for that activity. Otherwise it is sent directly.
     */
    public final void sendKey(final String key, final XsrsClient.REMOTE_KEY_STATE state,
            XsrsCallbacks.FinishedListener callback) {
        if (xsrsClient != null) {
            if (activity == null) {
                xsrsClient.sendRemoteKey(key, state, callback);
            } else {
                XsrsRemoteKeyWrapper.getInstance().enqueueRemoteKey(activity, xsrsClient, key, state, callback);
            }
        }
    }

    /**
     * Registers this object for all four gesture kinds and sets the detector's tap, double-tap and
     * flick thresholds from the constants above.
     */
    public FiveWayTouchListener(Context context, XsrsClient client, final SimpleZoneListener simpleListener) {
        xsrsClient = client;
        this.simpleListener = simpleListener;

        gestureDetector = new UXGestureDetector();
        gestureDetector.setOnTapListener(this);
        gestureDetector.setOnDragListener(this);
        gestureDetector.setOnFlickListener(this);
        gestureDetector.setOnTapAndHoldListener(this);

        gestureDetector.setTTap(TAP_TIMEOUT_MS);
        gestureDetector.setDTap(TAP_DISTANCE);
        gestureDetector.setTDoubleTap(DOUBLE_TAP_TIMEOUT_MS);
        gestureDetector.setDDoubleTap(DOUBLE_TAP_DISTANCE);
        gestureDetector.setVFlick(FLICK_VELOCITY);
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Ignores both status and completion, so nothing here reacts to whether a key send succeeded.
     */
    public final XsrsCallbacks.FinishedListener keyCallback = new XsrsCallbacks.FinishedListener() {

        @Override
        public void onStatus(SoapStatus paramSoapStatus) {
        }

        @Override
        public void onCompleted() {
        };
    };


    /**
     * The whole view acts as the center zone, so every touch here is handled as ENTER.
     */
    @Override
    public boolean onTouchEvent(View view, MotionEvent event) {
        // Center zone
        return onSideTouchEvent(FiveWayConfig.FiveWay.ENTER, event);
    }

    @Override
    public boolean onSideTouchEvent(FiveWayConfig.FiveWay way, MotionEvent event) {

        // Every event goes to the gesture detector first.
        gestureDetector.onTouchEvent(event);

        // Masking removes the pointer-index bits. Secondary-pointer actions therefore reach the
        // default branch and return false, after the detector has already seen them.
        final int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;

        switch (actionMasked) {

            case MotionEvent.ACTION_DOWN:
                currentWay = way;
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            // OFF is sent only when a drag has already sent ON. Both fields are reset either way,
            // so the next gesture starts clean.
            case MotionEvent.ACTION_CANCEL:
                if (dragging && currentWay != null) {
                    sendKey(keyName(currentWay), XsrsClient.REMOTE_KEY_STATE.OFF, keyCallback);
                    simpleListener.onFiveWayReleased(currentWay);
                }
                dragging = false;
                currentWay = null;
                break;

            case MotionEvent.ACTION_UP:
                // Releases the held or tapped key with OFF. dragging is reset here, when a way is
                // active at UP, and on CANCEL.
                if (currentWay != null) {
                    sendKey(keyName(currentWay), XsrsClient.REMOTE_KEY_STATE.OFF, keyCallback);
                    simpleListener.onFiveWayReleased(currentWay);
                    dragging = false;
                }

                currentWay = null;
                break;

            // Unhandled actions are reported as not consumed.
            default:
                return false;
        }

        return true;
    }

    @Override
    public boolean onTap(MotionEvent event) {
        // Returns false when no DOWN has set a way. Taps on side zones are consumed but send
        // nothing here, and the OFF for them comes at UP.
        if (currentWay == null)
            return false;

        if (currentWay == FiveWayConfig.FiveWay.ENTER) {
            sendKey(keyName(currentWay), XsrsClient.REMOTE_KEY_STATE.HIT, keyCallback);
            simpleListener.onMove(event.getX(), event.getY());
        }

        return true;
    }

    @Override
    public boolean onTapAndHold(MotionEvent event) {
        // No null check is needed, because a null currentWay simply fails the ENTER comparison.
        if (currentWay == FiveWayConfig.FiveWay.ENTER) {
            sendKey(keyName(currentWay), XsrsClient.REMOTE_KEY_STATE.HIT, keyCallback);
            simpleListener.onMove(event.getX(), event.getY());
        }

        return true;
    }

    @Override
    public boolean onFlick(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1,
            float paramFloat2) {
        // The direction comes from FiveWayConfig.fromAngle applied to the start-to-end
        // displacement, and dt is the gesture duration in milliseconds.
        long dt = paramMotionEvent2.getEventTime() - paramMotionEvent1.getEventTime();
        float deltaX = paramMotionEvent2.getX() - paramMotionEvent1.getX();
        float deltaY = paramMotionEvent2.getY() - paramMotionEvent1.getY();
        FiveWayConfig.FiveWay way = FiveWayConfig.fromAngle(deltaX, deltaY);

        // A quick flick sends a single HIT for its direction and leaves currentWay unchanged. The
        // later UP therefore releases the way recorded at DOWN.
        if (longPressThreshold > dt) {
            sendKey(keyName(way), XsrsClient.REMOTE_KEY_STATE.HIT, keyCallback);
            simpleListener.onFiveWayMoved(way);
        }

        return true;
    }

    @Override
    public boolean onDrag(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1,
            float paramFloat2) {
        long dt = paramMotionEvent2.getEventTime() - paramMotionEvent1.getEventTime();
        float deltaX = paramMotionEvent2.getX() - paramMotionEvent1.getX();
        float deltaY = paramMotionEvent2.getY() - paramMotionEvent1.getY();
        FiveWayConfig.FiveWay way = FiveWayConfig.fromAngle(deltaX, deltaY);

        // Drag events before 200 ms have passed do nothing. The first one after that presses the
        // key and takes over currentWay.
        if (!dragging) {
            if (longPressThreshold < dt) {
                sendKey(keyName(way), XsrsClient.REMOTE_KEY_STATE.ON, keyCallback);
                dragging = true;
                simpleListener.onFiveWayPressed(way);
                currentWay = way;
            }
        } else if (currentWay != null && !currentWay.equals(way)) {
            sendKey(keyName(currentWay), XsrsClient.REMOTE_KEY_STATE.OFF, keyCallback);
            simpleListener.onFiveWayReleased(currentWay);

            sendKey(keyName(way), XsrsClient.REMOTE_KEY_STATE.ON, keyCallback);
            simpleListener.onFiveWayPressed(way);
            currentWay = way;
        }

        return true;
    }
}
