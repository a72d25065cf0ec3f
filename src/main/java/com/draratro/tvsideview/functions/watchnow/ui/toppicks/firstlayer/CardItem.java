/*
 * Defines the shared base of grid cards: each subclass reports a CardItemType and binds itself
 * into a RecyclerView holder, while the base keeps an int view type and an optional action
 * listener.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TileFactory.CardItemType;

public abstract class CardItem {
    public static interface ItemActionListener {
        public void onAction(int position);
    }

    public int viewType = RecyclerView.INVALID_TYPE;
    public ItemActionListener listener;
    /**
     * NONE equals RecyclerView.INVALID_TYPE, the same value viewType starts with before a
     * constructor assigns it.
     */
    public static final int NONE = RecyclerView.INVALID_TYPE;

    public CardItem(int value) {
        this(value, null);
    }

    public CardItem(int value, ItemActionListener listener) {
        this.viewType = value;
        this.listener = listener;
    }

    abstract public CardItemType getCardItemType();

    abstract public void bind(RecyclerView.ViewHolder viewHolder, int columnWidth, boolean bindImage);

    public int getViewType() {
        return viewType;
    }
}
