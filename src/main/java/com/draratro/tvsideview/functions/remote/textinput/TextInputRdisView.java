/*
 * A layout that takes the Back key before the input method sees it, so Back while typing is passed
 * to RemoteActivity.onTextInputBackPressed and is not used only to close the soft keyboard; it
 * also hides the soft keyboard for its window on request.
 */
package com.draratro.tvsideview.functions.remote.textinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.draratro.tvsideview.functions.remote.RemoteActivity;

public class TextInputRdisView extends LinearLayout {

    public final Context context;

    public TextInputRdisView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TextInputRdisView(Context context) {
        super(context);
        this.context = context;
    }

    public void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // Uses this view's window token with no flags; nothing happens if the system gives no
            // input method service.
            im.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // The first ACTION_DOWN, with repeat count 0, starts tracking and is consumed;
                // auto-repeated downs fall through to the default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                    RemoteActivity.onTextInputBackPressed(context);
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

}
