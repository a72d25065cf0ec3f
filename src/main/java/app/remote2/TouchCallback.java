/*
 * Receives touch, pinch and drag notifications forwarded from the remote pad's gesture handling.
 */
package app.remote2;

import android.view.MotionEvent;

public interface TouchCallback {
    boolean onTouch2(MotionEvent mot);

    void onPinch(boolean zoomIn, float x, float y);

    void onDrag(float dx, float dy);

    void onDragEnd(float dx, float dy);
}
