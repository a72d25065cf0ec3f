/*
 * Extends the platform PreferenceActivity so that each lifecycle callback stores a numeric state
 * code and forwards it to registered listeners. If the Application instance exists at
 * construction, it is registered as the first listener. Every override calls super before
 * dispatching, so listeners run after the framework step. The codes are 0 create, 1 restart, 2
 * start, 3 resume, 4 attached, 5 pause, 6 stop, 7 destroy, 8 detached and 9 save.
 */
package com.draratro.app;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PreferenceActivity extends android.preference.PreferenceActivity
        implements StatefulActivity {

    public PreferenceActivity() {
        // The application is registered only if it already exists; otherwise the activity starts
        // with no listeners.
        if (Application.instance() != null)
            this.addOnStateChangeListener(Application.instance());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        dispatchStateChange(4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners receive the restore bundle, which is null on a first creation.
        dispatchStateChange(0, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispatchStateChange(7);
        // Clearing runs after state 7 is dispatched, so listeners still hear destroy; any dispatch
        // after this reaches no listener.
        mOnStateChangeListeners.clear();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dispatchStateChange(8);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dispatchStateChange(5);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dispatchStateChange(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatchStateChange(3);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passing outState lets listeners write into the bundle being saved.
        dispatchStateChange(9, outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatchStateChange(2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchStateChange(6);
    }

    @Override
    public int getState() {
        return mState;
    }

    public void addOnStateChangeListener(OnStateChangeListener l) {
        // Null and duplicate listeners are ignored, so each listener is called once per change
        // even if it is added twice.
        if (l == null || mOnStateChangeListeners.contains(l))
            return;
        mOnStateChangeListeners.add(l);
    }

    public void removeOnStateChangeListener(OnStateChangeListener l) {
        mOnStateChangeListeners.remove(l);
    }

    private void dispatchStateChange(int state) {
        dispatchStateChange(state, null);
    }

    private void dispatchStateChange(int state, Bundle outState) {
        // The state is stored before the loop, so getState() called inside a callback returns the
        // new code.
        mState = state;

        // Listeners must not add or remove listeners from inside onStateChange, because the
        // ArrayList iterator would throw ConcurrentModificationException.
        for (OnStateChangeListener l : mOnStateChangeListeners) {
            l.onStateChange(this, state, outState);
        }
    }

    public interface OnStateChangeListener {
        void onStateChange(PreferenceActivity activity, int state, Bundle outState);
    }

    private final List<OnStateChangeListener> mOnStateChangeListeners = new ArrayList<OnStateChangeListener>();
    /**
     * -1 means no lifecycle callback has run yet.
     */
    private int mState = -1;
}
