/*
 * Detects the soft keyboard by watching layout passes of a root view. Each pass compares the
 * window's visible frame with the root view's height and reports any change in the shown or hidden
 * state to the registered listener. startListening must be called before any pass is seen, and
 * stopListening detaches it.
 */
package com.draratro.sel.espresso.setup.ui;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ImeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private ViewGroup                     mRoot;
    /**
     * Guards startListening so this object is not added to the view tree observer twice.
     */
    private boolean                       mListening;
    private ImeListener$OnImeVisibilityChangeListener mListener;

    private boolean                       mImeVisible;

    public ImeListener(ViewGroup root) {
        mRoot = root;
    }

    public ImeListener$OnImeVisibilityChangeListener getOnImeVisiblitiyChangeListener() {
        return mListener;
    }

    public ImeListener setOnImeVisiblityChangeListener(ImeListener$OnImeVisibilityChangeListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        mRoot.getWindowVisibleDisplayFrame(r);
        final int screenHeight = mRoot.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - (r.bottom - r.top);

        // More than 100 pixels hidden is taken to mean the keypad is shown.
        if (keypadHeight > 100) {
            // With a 1920-pixel root and a visible frame from 0 to 1100, the hidden height is 820
            // and the keyboard counts as shown; a frame from 75 to 1920 gives 75 and does not.
            onImeVisiblityChange(true);
        }
        else if(mImeVisible) {
            onImeVisiblityChange(false);
        }
    }

    public void startListening() {
        if (!mListening) {
            mRoot.getViewTreeObserver().addOnGlobalLayoutListener(this);
            mListening = true;
        }

    }

    public void stopListening() {
        mRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mListening = false;
    }

    public void onImeVisiblityChange(boolean visible) {
       // The listener is told only when the state flips, so repeated layout passes with the
       // keyboard up produce one callback.
       if(mImeVisible != visible)  {
           mImeVisible = visible;
           if(mListener != null) {
               mListener.onImeVisibilityChange(this, mImeVisible);
           }
       }
    }
}
