/*
 * An empty selection listener for subclasses to override as needed.
 */
package com.draratro.ui;

public class Actions$OnActionSelectedListenerAdapter implements Actions$OnActionSelectedListener {

    @Override
    public void onActionSelected(Actions$Action action) {
    }
}
