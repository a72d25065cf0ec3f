/*
 * Takes raw touch events from a view or for a five-way side, each returning a boolean.
 */
package com.draratro.tvsideview.functions.remote.simple;

import android.view.MotionEvent;
import android.view.View;

public interface SimpleTouchHandler {
    boolean onTouchEvent(View view, MotionEvent event);

    boolean onSideTouchEvent(FiveWayConfig.FiveWay fiveWay, MotionEvent event);
}
