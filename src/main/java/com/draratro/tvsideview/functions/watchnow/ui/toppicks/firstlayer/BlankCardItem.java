/*
 * Supplies a placeholder grid card that reports the blank card type and shows nothing: bind leaves
 * the holder untouched, and createHolder inflates the blank card layout into a plain holder with
 * no view lookups.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TileFactory.CardItemType;

public class BlankCardItem extends CardItem {

    /**
     * The int given here is stored by CardItem as viewType, so it is what getViewType returns for
     * this card.
     */
    public BlankCardItem(int columnWidth) {
        super(columnWidth);
    }

    @Override
    public CardItemType getCardItemType() {
        return CardItemType.CARD_ITEM_BLANK;
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, int columnCount, boolean bindImage) {

    }

    public static class BlankViewHolder extends RecyclerView.ViewHolder {
        public BlankViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static BlankViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.tv_grid_card_blank, parent, false);
        return new BlankViewHolder(v);
    }

}
