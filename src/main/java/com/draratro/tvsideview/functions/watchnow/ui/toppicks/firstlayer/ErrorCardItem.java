/*
 * Supplies a full-width error card whose contents are decided elsewhere: bind casts the holder to
 * ErrorViewHolder and hands it to the TopPicksSection given at construction. The holder paints the
 * item white and looks up the error text and progress bar views in the error card layout.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TileFactory.CardItemType;

public class ErrorCardItem extends CardItem {

    public TopPicksSection retryHandler;

    public ErrorCardItem(TopPicksSection retryHandler) {
        // CardItem.NONE is only the stored viewType; the adapter picks layouts from
        // getCardItemType, not from this value.
        super(CardItem.NONE);
        this.retryHandler = retryHandler;
    }

    @Override
    public CardItemType getCardItemType() {
        return CardItemType.CARD_ITEM_ERROR;
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, int columnCount, boolean bindImage) {
        // The cast throws ClassCastException if the holder was created for another card type.
        ErrorViewHolder holder = (ErrorViewHolder) viewHolder;
        retryHandler.bindViewHolder(holder);
    }

    public static class ErrorViewHolder extends RecyclerView.ViewHolder {

        public TextView messageView;
        public ProgressBar progressBar;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(Color.WHITE);
            messageView = itemView.findViewById(R.id.error_text);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    public static ErrorViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.tv_grid_error_card, parent, false);
        return new ErrorViewHolder(v);
    }

}
