/*
 * Contract for receiving raw touch events on a single remote key view.
 */
package app.remote;

import android.view.MotionEvent;
import android.view.View;

public interface RemoteTouchListener {
    public boolean onTouchEvent(View key, MotionEvent event);
}
