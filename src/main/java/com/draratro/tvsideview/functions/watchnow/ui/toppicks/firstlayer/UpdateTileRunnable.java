/*
 * Runs on the Handler's thread after PrepareTileRunnable has refreshed the item's signal, then
 * updates the tile, the grid helper and the holder's overlay in that order.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.view.View;

/* applies the refreshed signal level to the tile's overlay frame */
public class UpdateTileRunnable implements Runnable {
    public final PrepareTileRunnable prepareRunnable;

    public UpdateTileRunnable(PrepareTileRunnable prepareRunnable) {
        this.prepareRunnable = prepareRunnable;
    }

    @Override
    public void run() {
        AbstractGridTile tile = prepareRunnable.tile;
        // The item's signal level becomes the tile's frameResId and is treated as an overlay
        // drawable id from here on.
        AbstractGridTile.setFrameResId(tile, tile.item.getSignalLevel());
        TopPicksSectionedGridControllerHelper gridHelper = AbstractGridTile.getGridHelper(tile);
        gridHelper.onSelected(tile.item.getTrend().id(), AbstractGridTile.getFrameResId(tile));
        // A level of 0 (NONE_RES) hides the overlay. A nonzero level only gets a description if
        // frameDescriptionResId recognises it.
        if (AbstractGridTile.getFrameResId(tile) != 0) {
            prepareRunnable.tileViewHolder.overlay.setVisibility(View.VISIBLE);
            prepareRunnable.tileViewHolder.overlay.setBackgroundResource(prepareRunnable.tile.item.getSignalLevel());
            int frameDescriptionResId = AbstractGridTile.getFrameDescriptionResId(tile);
            if (frameDescriptionResId != 0) {
                prepareRunnable.tileViewHolder.overlay.setContentDescription(prepareRunnable.tile.context.getString(frameDescriptionResId));
            }
        } else {
            prepareRunnable.tileViewHolder.overlay.setVisibility(View.GONE);
            prepareRunnable.tileViewHolder.overlay.setContentDescription("");
        }
    }
}
