/*
 * Shows an adapter-backed ListView inside a Popup, with optional header and footer views stacked
 * in its own RelativeLayout; that layout is then handed to the Popup base as its content. The
 * constructor installs a touch listener on the anchor that toggles the popup on each release, and
 * wraps a fresh ListView through setContentView. setAdapter attaches a DataSetObserver that, on
 * each data change, re-lays the footer and turns bottom-stacking on when the item count grows.
 * Item clicks go to the OnListItemClickListener and close the popup unless the list is in a
 * multiple-choice mode.
 */
package com.draratro.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.draratro.ui.utils.UiUtils;

public class ListPopup extends Popup {
    
    /**
     * View ids for the list, footer and header, so each can be found again with findViewById and
     * named in RelativeLayout rules: the footer sits BELOW LIST_ID and the list BELOW HEADER_ID.
     */
    private static final int LIST_ID = 420;
    private static final int FOOTER_ID = 421;
    private static final int HEADER_ID = 422;
    private DataSetObserver mDataSetObserver;
    private Runnable mReshow;
    /**
     * Holds header, list and footer; it is a separate field from the container of the Popup base
     * and becomes that container's content child in setContentView.
     */
    private RelativeLayout mContainer;
    ListView mListView;
    /**
     * Item count seen at the last data change, starting at 0; onChanged compares the new count
     * against it to tell growth from shrinkage.
     */
    int mCount;
    private boolean mSelectionLayout;
    OnListItemClickListener mOnListItemClickListener;

    public static interface OnListItemClickListener {
        void onListItemClick(AdapterView<?> listView, View v, int position, long id);
    }

    public ListPopup(Context context, View anchor) {
        this(context, anchor, R.style.Widget_Ux_Popup);
    }

    public ListPopup(Context context, View anchor, int defStyle) {
        super(context, anchor, defStyle);
        
        setMinimumWidth(200);
        mContainer = new RelativeLayout(context);
        // Runs on each change notification from the current adapter. Example: going from 3 to 5
        // items gives 5 > 3, so the list follows new items at the bottom; going from 5 to 2 turns
        // that off and stacks from the top again.
        mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                int count = mListView.getAdapter().getCount();
                super.onChanged();
                resetFooter();
                if (count > mCount) {
                    mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    mListView.setStackFromBottom(true);
                } else {
                    mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                    mListView.setStackFromBottom(false);
                }
                mCount = count;
            }
        };
        // Only shows the popup; show and dismiss remove any pending post of it, so a queued reshow
        // cannot act after either call.
        mReshow = new Runnable() {
            @Override
            public void run() {
                show();
            }
        };
        // The base constructor already stored the anchor, so this call clears and then reinstalls
        // the touch listener on that same anchor.
        setAnchor(anchor);
        // Starts with an empty ListView so mListView is non-null before setAdapter, setFooterView
        // or the data observer use it.
        setContentView(new ListView(context));
    }

    public OnListItemClickListener getOnListItemClickListener() {
        return mOnListItemClickListener;
    }

    public ListPopup setOnListItemClickListener(OnListItemClickListener onListItemClickListener) {
        this.mOnListItemClickListener = onListItemClickListener;
        return this;
    }
    
    public ListView getListView() {
        return mListView;
    }

    /**
     * Replaces any existing header. RelativeLayout params already on the view are reused; the
     * ClassCastException from other param types is swallowed, so a fresh MATCH_PARENT by
     * WRAP_CONTENT set is used instead. The header is pinned to the top and inserted as the first
     * child.
     */
    public ListPopup setHeaderView(View view) {
        View container = mContainer.findViewById(HEADER_ID);
        if (container != null) {
            mContainer.removeView(container);
        }
        RelativeLayout.LayoutParams params = null;
        try {
            params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        } catch (ClassCastException e) {}
        if (params == null) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.setLayoutParams(params);
        view.setId(HEADER_ID);
        mContainer.addView(view, 0);
        mContainer.invalidate();
        return this;
    }
    
    /**
     * Same replacement and params fallback as setHeaderView, but the footer is placed below the
     * list by its id and appended last; mListView must be non-null here.
     */
    public ListPopup setFooterView(View view) {
        View container = mContainer.findViewById(FOOTER_ID);
        if (container != null) {
            mContainer.removeView(container);
        }
        RelativeLayout.LayoutParams params = null;
        try {
            params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        } catch (ClassCastException e) {}
        if (params == null) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        params.addRule(RelativeLayout.BELOW, mListView.getId());
        view.setLayoutParams(params);
        view.setId(FOOTER_ID);
        mContainer.addView(view);
        mContainer.invalidate();
        return this;
    }
    
    @Override
    public void show() {
        // Cancels a queued reshow and resets scrolling so each opening starts with the list at its
        // top, whatever the last data change left set.
        removeCallbacks(mReshow);
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        mListView.setStackFromBottom(false);
        super.show();
    }
    
    @Override
    public void dismiss() {
        removeCallbacks(mReshow);
        super.dismiss();
    }

    @Override
    public Popup setAnchor(View anchor) {
        // Detaches the listener from the previous anchor so that view no longer toggles this
        // popup.
        if (getAnchor() != null) {
            getAnchor().setOnTouchListener(null);
        }
        super.setAnchor(anchor);
        if (getAnchor() != null) {
            // Consumes every touch on the anchor. A release that UiUtils.hitTest accepts toggles
            // the popup by its current state: it dismisses while showing or shown and shows in any
            // other state.
            getAnchor().setOnTouchListener(new View.OnTouchListener() {
                private boolean mDispatched;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!mDispatched) {
                        if (event.getAction() == MotionEvent.ACTION_UP && UiUtils.hitTest(v, event)) {
                            switch (getState()) {
                                case Popup.POPUP_STATE_SHOWING:
                                case Popup.POPUP_STATE_SHOWN:
                                    dismiss();
                                    break;
                                default:
                                    show();
                                    break;
                            }
                        }
                        // Guards against re-entry while forwarding the event to the anchor
                        mDispatched = true;
                        // The nested onTouch this triggers skips the toggle and returns true, so
                        // the anchor's own handling runs once without recursing further.
                        v.dispatchTouchEvent(event);
                    }
                    mDispatched = false;
                    return true;
                }
            });
        }
        return this;
    }

    @Override
    public Popup setContentView(View view) {
        // A null view drops the current list together with its click listener, then falls through
        // to the base with null.
        if (view == null) {
            if (mListView != null) {
                mContainer.removeView(mListView);
                mListView.setOnItemClickListener(null);
            }
            mListView = null;
        }
        // Only a view whose class simple name equals ListView, ignoring case, is wrapped in the
        // header/list/footer container. Any other view, or the list already held, goes straight to
        // the base.
        if (view != null && mListView != view && 
                view.getClass().getSimpleName().equalsIgnoreCase("ListView")) {
            if (mListView != null) {
                mContainer.removeView(mListView);
                mListView.setOnItemClickListener(null);
            }
            mListView = (ListView) view;
            mListView.setId(LIST_ID);
            // Layout params already on the list are kept unchanged; only a list without params
            // gets MATCH_PARENT by WRAP_CONTENT placed below the header.
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.BELOW, HEADER_ID);
            }
            mListView.setLayoutParams(params);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView, View view, int position, long id) { 
                    if (mOnListItemClickListener != null) {
                        mOnListItemClickListener.onListItemClick(listView, view, position, id);
                    }
                    // Lists with no choice or single choice close after a pick; multiple-choice
                    // modes stay open so several items can be toggled.
                    switch (mListView.getChoiceMode()) {
                        case ListView.CHOICE_MODE_NONE:
                        case ListView.CHOICE_MODE_SINGLE:
                            dismiss();
                            break;
                    }
                }  
            });
            mContainer.addView(mListView);
            // The base adds this container, not the list itself, to the popup's panel.
            return super.setContentView(mContainer);
        } else {
            return super.setContentView(view);
        }
    }

    public ListPopup setAdapter(ListAdapter adapter) {
        // Moves the observer from the old adapter to the new one so only the shown adapter drives
        // onChanged; a null adapter fails at registration.
        if (mListView.getAdapter() != null)  {
            mListView.getAdapter().unregisterDataSetObserver(mDataSetObserver);
        }
        mListView.setAdapter(adapter);
        adapter.registerDataSetObserver(mDataSetObserver);
        return this;
    }
    
    /**
     * Acts only when a footer exists. It makes the container wrap its content again, then rebuilds
     * the list's params (below the header) and the footer's (below the list), replacing whatever
     * rules they had.
     */
    final void resetFooter() {
        View footer = mContainer.findViewById(FOOTER_ID);
        if (footer != null) {
            ViewGroup.LayoutParams params = mContainer.getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            mContainer.setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
                    LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.BELOW, HEADER_ID);
            mListView.setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
                    LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.BELOW, 
                    mListView.getId());
            footer.setLayoutParams(params);
        }
    }
    
    
    private void layoutFooter() {
        View footer = mContainer.findViewById(FOOTER_ID);
        if (footer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, FOOTER_ID);
            mListView.setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            footer.setLayoutParams(params);
            post(new Runnable() {
                @Override
                public void run() {
                    reposition(getAnchorPoint());
                }
            });
        }

    }
    
    /**
     * Returns null when no footer has been set.
     */
    protected View footerView() {
        return mContainer.findViewById(FOOTER_ID);
    }
}
