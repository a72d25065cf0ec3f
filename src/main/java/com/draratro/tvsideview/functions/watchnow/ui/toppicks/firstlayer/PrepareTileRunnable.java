package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.os.Handler;

/* refreshes the item's signal in the background, then updates the tile on the handler's thread */
public class PrepareTileRunnable implements Runnable {
    public final AbstractGridTile tile;
    public final Handler handler;
    public final AbstractGridTile.TileViewHolder tileViewHolder;

    public PrepareTileRunnable(AbstractGridTile tile, Handler handler,
                               AbstractGridTile.TileViewHolder tileViewHolder) {
        this.tile = tile;
        this.handler = handler;
        this.tileViewHolder = tileViewHolder;
    }

    @Override
    public void run() {
        // Runs on the executor thread. Views are not touched here, only after posting to handler.
        tile.item.updateSignal(tile.context);
        // The view update runs on the handler's thread.
        handler.post(new UpdateTileRunnable(this));
    }
}
