/*
 * Sits between the grid's action bar and an optional client MultiChoiceModeListener during
 * multi-selection, forwarding calls to the wrapped listener when one is set and falling back to
 * default behaviour otherwise. Once registered through setActions, it leaves edit mode when the
 * done action is picked. On any switch away from edit mode it unregisters itself, strips selection
 * overlays from every cell and clears the grid's choices. While in edit mode, each check change
 * refreshes the subtitle, and an empty selection returns the bar to its default mode unless the
 * listener handles it.
 */
package com.draratro.ui;

import android.view.View;

final class MultiChoiceModeListenerWrapper
        extends Actions$OnActionSelectedListenerAdapter
        implements MultiChoiceModeListener {

    final GridView gridView;
    /**
     * Optional client listener; null makes every callback use the fallback.
     */
    private MultiChoiceModeListener mListener;

    public MultiChoiceModeListenerWrapper(GridView gridView) {
        this(gridView, null);
    }

    public MultiChoiceModeListenerWrapper(GridView gridView, MultiChoiceModeListener listener) {
        super();
        this.gridView = gridView;
        this.mListener = listener;
    }

    /**
     * The argument is only null-checked; the wrapper registers itself with the grid's own mActions
     * for selections and callbacks.
     */
    public MultiChoiceModeListenerWrapper setActions(Actions actions) {
        if (actions != null) {
            gridView.mActions.addOnActionSelectedListener(MultiChoiceModeListenerWrapper.this);
            gridView.mActions.addCallbacks(MultiChoiceModeListenerWrapper.this);
        }
        return this;
    }

    public MultiChoiceModeListenerWrapper setWrapped(MultiChoiceModeListener callbacks) {
        mListener = callbacks;
        return MultiChoiceModeListenerWrapper.this;
    }

    /**
     * Notifies the container of an action selection event.
     *
     * @param action The selected {@link Actions$Action}.
     */
    @Override
    public void onActionSelected(Actions$Action action) {
        // Picking done stops listening for actions and returns the bar to its default mode.
        if (action.getId() == R.id.ux_actions_mode_edit_done) {
            gridView.mActions.removeOnActionSelectedListener(MultiChoiceModeListenerWrapper.this);
            gridView.mActions.setMode(R.id.ux_actions_mode_default, null);
        }
    }

    @Override
    public void onCreateActions(Actions actions) {
        if (mListener != null) {
            mListener.onCreateActions(actions);
        }
    }

    @Override
    public void onModeChanged(Actions actions, Actions$Mode oldMode, Actions$Mode newMode) {
        // Any mode other than edit ends selection: choice mode resets to 0, the wrapper
        // unregisters, overlays are removed and choices are cleared.
        if (newMode.getId() != R.id.ux_actions_mode_edit) {
            gridView.mCurrentChoiceMode = 0;
            gridView.mActions.removeCallbacks(this);
            gridView.mActions.removeOnActionSelectedListener(this);
            gridView.forEachCell(new GridView$CellRunner<Void>() {

                @Override
                public Void execute(GridView grid, GridView$Cell cell) {
                    View view = cell.findViewById(R.id.ux_gridview_selection_overlay);
                    if (view != null) {
                        cell.removeView(view);
                    }
                    return null;
                }
            });

            gridView.clearChoices();
        } else {
            onUpdateActionMode(newMode);
        }
    }

    @Override
    public void onPrepareActions(Actions actions) {
        if (mListener != null) {
            mListener.onPrepareActions(actions);
        }
    }

    @Override
    public void onItemCheckedStateChanged(GridView view, int row, int column, long id, boolean checked) {
        if (mListener != null) {
            mListener.onItemCheckedStateChanged(view, row, column, id, checked);
        }

        // The subtitle is refreshed only while still in edit mode, and an empty selection is then
        // reported.
        if (gridView.mActions.getMode().getId() == R.id.ux_actions_mode_edit) {
            onUpdateActionMode(gridView.mActions.getMode());
        }

        if (gridView.getCheckedItemCount() == 0) {
            onNoItemsChecked();
        }
    }

    /**
     * Falls back to default mode unless the listener returns true; always reports handled.
     */
    @Override
    public boolean onNoItemsChecked() {
        if (mListener == null) {
            gridView.mActions.setMode(R.id.ux_actions_mode_default, null);
            return true;
        }

        if (!mListener.onNoItemsChecked()) {
            gridView.mActions.setMode(R.id.ux_actions_mode_default, null);
        }
        return true;
    }

    @Override
    public boolean onUpdateActionMode(Actions$Mode actionMode) {
        // actionMode must be an Actions$Edit. The default subtitle shows the count, e.g. "3
        // selected".
        if (mListener == null) {
            ((Actions$Edit) actionMode).setSubTitle(
                    gridView.getCheckedItemCount() + " selected");
            return true;
        }

        // A listener returning true keeps its own subtitle instead of the count.
        if (!mListener.onUpdateActionMode(actionMode)) {
            ((Actions$Edit) actionMode).setSubTitle(
                    gridView.getCheckedItemCount() + " selected");
        }
        return true;
    }

}
