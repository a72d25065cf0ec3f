/*
 * Receives the wrapper of an action that Actions reports as clicked.
 */
package com.draratro.ui;

public interface Actions$OnActionItemClickListener {

    void onActionItemClick(Actions$Action action);
}
