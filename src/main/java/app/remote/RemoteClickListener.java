/*
 * Contract for remote key views that receive taps, long presses and raw touch events, each with
 * the view involved.
 */
package app.remote;

import android.view.MotionEvent;
import android.view.View;

public interface RemoteClickListener {

    public void onClick(View key);

    public boolean onLongClick(View key);

    public boolean onTouchEvent(View key, MotionEvent event);
}
