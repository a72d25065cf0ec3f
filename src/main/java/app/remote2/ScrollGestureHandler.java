/*
 * Converts vertical finger movement into RDIS scroll commands. ACTION_DOWN records the starting y.
 * Each ACTION_MOVE compares the new y with the last one, counts moves in each direction and sends
 * a one-step scroll with code 3 on every second counted move.
 */
package app.remote2;

import android.view.MotionEvent;
import android.view.View;

import app.remote.RemoteTouchListener;

import com.draratro.rdis.controller.Rdis;
import com.draratro.tvsideview.functions.remote.rdis.RdisClientBase;

public class ScrollGestureHandler implements RemoteTouchListener {

    public static final int STEP_NONE = 0;
    public static final int STEP_POSITIVE = 1;
    public static final int STEP_NEGATIVE = -1;
    public float lastPosition;
    public int negativeSteps;
    public int positiveSteps;
    public final RdisClientBase rdisClient;

    public ScrollGestureHandler(RdisClientBase rdisClient) {
        this.rdisClient = rdisClient;
    }

    // Sends one scroll step on every second move event in the same direction.
    public final void onPositionChanged(float position) {
        // The delta is computed before the null check, but lastPosition is updated only when a
        // client exists, so without a client it keeps the ACTION_DOWN value.
        final float delta = position - lastPosition;
        if (rdisClient == null) {
            return;
        }
        if (delta > 0f) {
            // For example, with y going 100, 105, 110, the move to 105 raises positiveSteps to 1
            // and the move to 110 sends -1 and resets it to 0. Downward movement sends -1 and
            // upward movement sends +1.
            if (positiveSteps > 0) {
                Rdis.PointF[] points = {Rdis.getRdis().new PointF()};
                points[0].x = 0;
                points[0].y = 0;
                rdisClient.sendOrReconnect(3, points, -STEP_POSITIVE);
                positiveSteps = STEP_NONE;
            } else {
                positiveSteps++;
            }
        }
        // Each direction keeps its own counter, and a move in one direction does not clear the
        // other; a zero delta changes neither counter.
        if (delta < 0f) {
            if (negativeSteps > 0) {
                Rdis.PointF[] points = {Rdis.getRdis().new PointF()};
                points[0].x = 0;
                points[0].y = 0;
                rdisClient.sendOrReconnect(3, points, STEP_POSITIVE);
                negativeSteps = STEP_NONE;
            } else {
                negativeSteps++;
            }
        }
        lastPosition = position;
    }

    public final void setLastPosition(float position) {
        lastPosition = position;
    }

    @Override
    public boolean onTouchEvent(View view, MotionEvent event) {
        final float position = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                onPositionChanged(position);
                break;
            case MotionEvent.ACTION_DOWN:
                setLastPosition(position);
                break;
            default:
                break;
        }
        return true;
    }
}
