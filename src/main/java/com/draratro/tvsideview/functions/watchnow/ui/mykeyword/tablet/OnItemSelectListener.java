/*
 * Callback interface whose single method reports a selected item's position.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet;

public interface OnItemSelectListener {
    void onItemSelected(int position);
}
