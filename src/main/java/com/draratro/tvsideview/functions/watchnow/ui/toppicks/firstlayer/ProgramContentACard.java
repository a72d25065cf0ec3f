/*
 * Grid tile for program content layout A that adds only its own view holder factory and card type
 * to AbstractGridTile, leaving all binding to the base class.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.draratro.tvsideview.R;

public class ProgramContentACard extends AbstractGridTile {

    public ProgramContentACard(Context context, TopPicksItem item, int horizontalMarginDp, TopPicksSectionedGridControllerHelper controllerHelper, int gridSpan) {
        super(context, item, horizontalMarginDp, controllerHelper, gridSpan);
    }

    @NonNull
    public static TileViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.item_program_content_a, parent, false);
        return new TileViewHolder(view);
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_PROGRAM_CONTENT_A;
    }
}
