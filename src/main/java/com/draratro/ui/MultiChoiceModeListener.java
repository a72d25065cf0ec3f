package com.draratro.ui;

/**
 * Interface definition for a callback to be invoked when a modal multi-choice
 * selection mode is active.
 */
public interface MultiChoiceModeListener extends Actions$Mode$Callbacks {
    /**
     * Called when a cell has been checked or unchecked during selection.
     *
     * @param gridview the current gridview
     * @param row cell row
     * @param column cell column
     * @param id the cell id
     * @param checked <code>true</code> if the cell is now checked,
     *        <code>false</code> if the cell is now unchecked
     */
    void onItemCheckedStateChanged(GridView gridview, int row, int column, long id, boolean checked);

    /**
     * Called when no items are selected
     *
     * @return true if you handled the callback.
     */
    boolean onNoItemsChecked();

    /**
     * Called when items are selected, just before the action mode is refreshed.
     *
     * @return true if you handled the callback.
     * @param actionMode - the current action mode.
     */
    boolean onUpdateActionMode(Actions$Mode actionMode);

}
