/*
 * Plain section title card: createHolder inflates a layout with one title view, and bind fills it
 * from the section; the card takes no action listener.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.R;

public class ShelfTitle extends CardItem {
    public TopPicksSection section;

    /**
     * No item action listener is given, as the card has no action.
     */
    public ShelfTitle(TopPicksSection section, int viewType) {
        super(viewType);
        this.section = section;
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_TITLE_A;
    }

    public static TitleHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.watchnow_top_picks_title_a, parent, false);
        return new TitleHolder(view);
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TitleHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.cell_item_title);
        }
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position, boolean showLoadingAnimation) {
        TitleHolder h = (TitleHolder) holder;

        // A null section leaves the inflated title text in place.
        if (section != null) {
            section.bindTitle(h.title.getContext(), h.title);
        }
    }
}
