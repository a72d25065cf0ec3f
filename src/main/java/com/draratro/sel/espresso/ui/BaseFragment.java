/*
 * Fragment base with hooks for data updates, back presses and touch events that do nothing and
 * return false unless a subclass overrides them.
 */
package com.draratro.sel.espresso.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

public abstract class BaseFragment extends Fragment {
    public void onUpdate(Bundle data) {}

    public boolean onBackPressed() {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
