/*
 * Checks that a SlideLayout fed a two-item ArrayAdapter starts at position 0. After a synthetic
 * touch sequence from x 400 to x 200, it must move to position 1.
 */
package com.draratro.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A slide layout moves on to the next item when the user flings left. */
@RunWith(RobolectricTestRunner.class)
public class SlideLayoutTest {

    @Test
    public void aLeftFlingShowsTheNextItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideLayout layout = new SlideLayout(activity);
        layout.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        assertEquals(0, layout.getPosition());

        // All three events share the down time t and step forward 10 ms each. The gesture
        // therefore covers 200 pixels leftward in 20 ms, at a constant y of 50.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 50, 0));

        // The adapter has two items, so 1 is the last position.
        assertEquals(1, layout.getPosition());
    }
}
