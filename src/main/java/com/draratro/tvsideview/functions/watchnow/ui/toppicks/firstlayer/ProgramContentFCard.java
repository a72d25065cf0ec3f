/*
 * Grid tile for program content layout F. After the base tile is bound, the subtitle view shows
 * the view count text, and the rank number is shown or hidden by the showRank flag given at
 * construction.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.R;

public class ProgramContentFCard extends AbstractGridTile {

    /**
     * Must be non-null when bind runs, because the if statement unboxes it.
     */
    public Boolean showRank;

    public ProgramContentFCard(Context context, TopPicksItem item, int horizontalMarginDp, TopPicksSectionedGridControllerHelper controllerHelper, int gridSpan, Boolean showRank) {
        super(context, item, horizontalMarginDp, controllerHelper, gridSpan);
        this.showRank = showRank;
    }

    @NonNull
    public static ProgramContentFViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.item_program_content_f, parent, false);
        return new ProgramContentFViewHolder(view);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, int pageId, boolean requestImageUpdate) {
        super.bind(viewHolder, pageId, requestImageUpdate);

        ProgramContentFViewHolder fViewHolder = (ProgramContentFViewHolder) viewHolder;
        // Passes false for the phone flag on every screen size, unlike layout B, which asks
        // ScreenUtil.
        fViewHolder.titleText.setText(item.getViewCountText(context, false));
        fViewHolder.titleText.setVisibility(View.VISIBLE);

        // GONE in the else branch matters because a reused holder may still show a rank from an
        // earlier card; the number shown is the zero-based index plus one.
        if (showRank) {
            fViewHolder.rankText.setText(String.valueOf(item.getIndex() + 1));
            fViewHolder.rankText.setVisibility(View.VISIBLE);
        } else {
            fViewHolder.rankText.setVisibility(View.GONE);
        }
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_PROGRAM_CONTENT_F;
    }


    public static class ProgramContentFViewHolder extends TileViewHolder {

        public TextView titleText;
        public TextView rankText;

        public ProgramContentFViewHolder(@NonNull View itemView) {
            super(itemView);

            rankText = (TextView) itemView.findViewById(R.id.text);
            titleText = (TextView) itemView.findViewById(R.id.subtitle);
        }

    }

}
