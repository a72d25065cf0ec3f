/*
 * Callback told when the soft keyboard is shown or hidden.
 */
package com.draratro.sel.espresso.setup.ui;

public interface ImeListener$OnImeVisibilityChangeListener {
    public void onImeVisibilityChange(ImeListener imeListener, boolean visible);
}
