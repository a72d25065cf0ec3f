/*
 * Animates a switch between two bar modes in two halves. First the current mode slides up out of
 * view. Then the next mode slides down into place while the current one is detached from its
 * parent. Listeners hear the start, the switch between halves and the end, and Actions uses the
 * switch to install the next mode. One AnimatorSet carries both halves and is replaced on every
 * start.
 */
package com.draratro.ui;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class Actions$Mode$Transition {

    private Actions mActions;
    private long mDuration;
    private View mTarget;
    private boolean mAddToHistory;

    /**
     * Actions compares against mNext, so a repeated request for the mode already on its way in is
     * ignored.
     */
    Actions$Mode mCurrent, mNext;
    AnimatorSet mAnimation;

    final ArrayList<Actions$Mode$Transition$Listener> mListeners = new ArrayList<Actions$Mode$Transition$Listener>();

    public Actions$Mode$Transition(Actions actions) {
        mActions = actions;
    }

    public Actions$Mode$Transition(Actions actions, Actions$Mode current, Actions$Mode next) {
        mActions = actions;
        mCurrent = current;
        mNext = next;
    }

    public boolean getAddToHistory() {

        return mAddToHistory;
    }

    public void setAddToHistory(boolean keep) {
        mAddToHistory = keep;
    }

    public Actions$Mode getCurrent() {

        return mCurrent;
    }

    public void setCurrent(Actions$Mode current) {
        mCurrent = current;
    }

    public long getDuration() {

        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public ArrayList<Actions$Mode$Transition$Listener> getListeners() {

        return mListeners;
    }

    /**
     * Adding the same listener twice keeps a single entry.
     */
    public Actions$Mode$Transition addListener(Actions$Mode$Transition$Listener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);

        return this;
    }

    public Actions$Mode getNext() {

        return mNext;
    }

    public void setNext(Actions$Mode next) {
        mNext = next;
    }

    public View getTarget() {

        return mTarget;
    }

    public void setTarget(View target) {
        mTarget = target;
    }

    public boolean isAnimating() {

        return mAnimation != null && mAnimation.isRunning();
    }

    public Actions$Mode$Transition removeListener(Actions$Mode$Transition$Listener listener) {
        mListeners.remove(listener);

        return this;
    }

    public Actions$Mode$Transition removeAllListeners() {
        mListeners.clear();

        return this;
    }

    /**
     * Listeners are removed before cancelling, so the cancelled set's end callback cannot start
     * the second half.
     */
    public void cancel() {
        if (mAnimation != null) {
            mAnimation.removeAllListeners();
            mAnimation.cancel();
        }
    }

    public void start() {
        cancel();

        mAnimation = new AnimatorSet();

        // Same mode on both sides: only the slide-in runs, and no switch or end callbacks fire.
        if (mCurrent == mNext) {
            mAnimation.play(mCurrent.inAnimation());
        } else if (mCurrent != null) {
            // Parks the incoming mode one bar height above its slot, so its in animation slides it
            // down to translationY 0.
            ViewHelper.setTranslationY(mNext, -mActions.getHeight());
            mAnimation.play(mCurrent.outAnimation());
            mAnimation.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Cleared first, so this listener does not run again when the same set is
                    // restarted below.
                    mAnimation.removeAllListeners();
                    if (mNext != null) {
                        mAnimation.play(mNext.inAnimation());
                        mAnimation.start();

                        for (int i = 0, count = mListeners.size(); i < count; ++i)
                            mListeners.get(i).onTransitionSwitch(Actions$Mode$Transition.this);

                        mAnimation.addListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                for (int i = 0, count = mListeners.size(); i < count; ++i)
                                    mListeners.get(i).onTransitionEnd(Actions$Mode$Transition.this);
                            }
                        });
                    }

                    // The outgoing mode is detached once it has slid away, even when no next mode
                    // is set.
                    if (mCurrent.getParent() != null)
                        ((ViewGroup) mCurrent.getParent()).removeView(mCurrent);
                }
            });
        }

        // Each half gets half the total; with the 250 ms that Actions sets, the slide-out and the
        // slide-in each take 125 ms.
        mAnimation.setDuration(mDuration / 2);
        mAnimation.start();

        // Reported after start, so listeners already see the animation running.
        for (int i = 0, count = mListeners.size(); i < count; ++i)
            mListeners.get(i).onTransitionStart(this);
    }
}
