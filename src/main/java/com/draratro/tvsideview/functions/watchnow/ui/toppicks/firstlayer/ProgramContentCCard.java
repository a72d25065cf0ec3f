/*
 * Grid tile for program content layout C whose binding is left entirely to AbstractGridTile. Its
 * view holder adds no views of its own, so the class only supplies the layout and the card type.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.R;

public class ProgramContentCCard extends AbstractGridTile {

    public ProgramContentCCard(Context context, TopPicksItem item, int horizontalMarginDp, TopPicksSectionedGridControllerHelper controllerHelper, int gridSpan) {
        super(context, item, horizontalMarginDp, controllerHelper, gridSpan);
    }

    @NonNull
    public static ProgramContentCViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.item_program_content_c, parent, false);
        return new ProgramContentCViewHolder(view);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, int pageId, boolean requestImageUpdate) {
        super.bind(viewHolder, pageId, requestImageUpdate);
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_PROGRAM_CONTENT_C;
    }

    public static class ProgramContentCViewHolder extends TileViewHolder {

        public ProgramContentCViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }
}
