/*
 * Binds one top-picks grid tile to a RecyclerView holder. It fills the title, channel and time
 * text, draws an overlay frame from frameResId, loads the thumbnail asynchronously and wires the
 * click to launch the item's trend. Each bind also starts a PrepareTileRunnable on a new
 * single-thread executor. That runnable refreshes the item's signal off the calling thread, then
 * posts an UpdateTileRunnable through a Handler created in bind. The update replaces frameResId
 * through the static accessors here and redraws the overlay, so the frame first shown may change
 * once the refresh lands.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.functions.watchnow.ui.ContentDownloader;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.velnenor.cardview.DrawableSource;

import imaging.ImageHelper;
import app.trends.TrendLauncher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractGridTile extends CardItem {

    public static int count;
    public static boolean enabled = true;
    public static final int NONE_RES = 0;
    public static final String EMPTY_TEXT = "";
    public final Context context;
    public TopPicksItem item;
    public TopPicksSectionedGridControllerHelper gridHelper;
    /**
     * Overlay drawable id. It starts as the constructor's startResId, NONE_RES (0) means no
     * overlay, and UpdateTileRunnable later overwrites it with the item's signal level.
     */
    public int frameResId;

    public AbstractGridTile(Context context, TopPicksItem item, int position, TopPicksSectionedGridControllerHelper gridHelper, int startResId) {
        super(position);
        this.context = context;
        this.item = item;
        this.gridHelper = gridHelper;
        this.frameResId = startResId;
    }

    /**
     * These static accessors let UpdateTileRunnable read and change a tile's frame state;
     * setFrameResId returns the value it stored.
     */
    public static int getFrameResId(AbstractGridTile tile) {
        return tile.frameResId;
    }

    public static int setFrameResId(AbstractGridTile tile, int frameResId) {
        tile.frameResId = frameResId;
        return frameResId;
    }

    public static TopPicksSectionedGridControllerHelper getGridHelper(AbstractGridTile tile) {
        return tile.gridHelper;
    }

    public static int getFrameDescriptionResId(AbstractGridTile tile) {
        return tile.frameDescriptionResId();
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, final int position, final boolean preloading) {
        TileViewHolder tileViewHolder = (TileViewHolder)holder;
        tileViewHolder.title.setText(item.getTitle());
        tileViewHolder.subtitle.setText(item.getChannelName());
        ChannelNameDescriptions.setChannelContentDescription(context, tileViewHolder.subtitle, item.getChannelName());
        // A program that is about to start but not yet on air shows its start text; anything else,
        // including an on-air item, shows its duration.
        if (item.isAboutToStart()  && !item.isOnAir()) {
            tileViewHolder.detail.setText(item.getStartText());
        } else {
            tileViewHolder.detail.setText(item.getDurationText());
        }
        // Clearing the image and storing the image URL as tileId before the load starts lets the
        // async callback tell whether this holder still shows the same item.
        tileViewHolder.thumbnail.setImageDrawable(null);
        tileViewHolder.tileId = item.getImageUrl();

        /* update overlay ring */
        if (frameResId != NONE_RES) {
            // With a frame set, the overlay is shown and described; when frameDescriptionResId
            // finds no match (0), the overlay keeps whatever description it already had.
            tileViewHolder.overlay.setVisibility(View.VISIBLE);
            tileViewHolder.overlay.setBackgroundResource(frameResId);
            int frameDescriptionResId = frameDescriptionResId();
            if (frameDescriptionResId != 0) {
                tileViewHolder.overlay.setContentDescription(context.getString(frameDescriptionResId));
            }
        } else {
            // Without a frame, the overlay is hidden and its description cleared, so a recycled
            // holder does not announce a stale frame.
            tileViewHolder.overlay.setVisibility(View.GONE);
            tileViewHolder.overlay.setContentDescription(EMPTY_TEXT);
        }

        // Handler() binds to the looper of the thread calling bind, so UpdateTileRunnable runs on
        // that thread, not on the executor.
        Handler handler = new Handler();    /* main thread */
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new PrepareTileRunnable(this, handler, tileViewHolder));
        // shutdown() lets the one submitted task finish and then lets the executor's thread end;
        // each bind creates its own executor and submits nothing else to it.
        executor.shutdown();

        /* update thumbnail */
        DrawableSource drawable = item.createThumbnail(context);
        // With no thumbnail source, the placeholder drawable and the no-image description are
        // shown at once.
        if (drawable == null) {
            tileViewHolder.thumbnail.setImageResource(R.drawable.program_recording_reminder_tile_drawable1);
            tileViewHolder.thumbnail.setContentDescription(context.getString(R.string.thumbnail_no_image));
        } else {
            drawable.release();
            drawable.load(tileViewHolder.title.getContext(), new DrawableSource.OnDrawableListener() {
                @Override
                public void onDrawableLoaded(Drawable drawable, String tileId, boolean fromCache) {
                    if (tileId != null) {
                        tileId.equals(tileViewHolder.tileId);
                    }
                    // The result is dropped if the reported id is null or differs from the
                    // holder's current tileId, e.g. when the holder was rebound to another item
                    // before the image arrived.
                    if (tileId == null || !tileId.equals(tileViewHolder.tileId)) {
                        return;
                    }
                    // A null drawable in a loaded callback falls back to the same placeholder used
                    // when there is no source.
                    if (drawable == null) {
                        tileViewHolder.thumbnail.setImageResource(R.drawable.program_recording_reminder_tile_drawable1);
                        tileViewHolder.thumbnail.setContentDescription(context.getString(R.string.thumbnail_no_image));
                    } else {
                        tileViewHolder.thumbnail.setImageDrawable(drawable);
                        MiscUtils.checkStopWatch("Image loaded");
                        // Cache hits get a fixed parsed background color; fresh loads get the
                        // color resource.
                        if (fromCache) {
                            tileViewHolder.thumbnail.setBackgroundColor(Color.parseColor("#dcdcdc"));
                        } else {
                            tileViewHolder.thumbnail.setBackgroundColor(ContextCompat.getColor(context, R.color.program_recording_reminder_tile_color1));
                        }
                        ImageHelper.onImageLoaded(tileViewHolder.thumbnail, preloading);
                    }
                }

                // Failures are ignored, so the thumbnail stays as cleared by
                // setImageDrawable(null) above.
                @Override
                public void onDrawableFailed(Exception ex, String id) {
                }
            });
        }

        // The badge and its container are shown only while the item is on air.
        if (item.isOnAir()) {
            tileViewHolder.reminderBadge.setVisibility(View.VISIBLE);
            tileViewHolder.reminderContainer.setVisibility(View.VISIBLE);
        } else {
            tileViewHolder.reminderBadge.setVisibility(View.GONE);
            tileViewHolder.reminderContainer.setVisibility(View.GONE);
        }
        // The click marks the shared downloader pending when one exists. It then launches the
        // item's trend, using the tile position both as the tab index for the tab id and as the
        // logged position.
        tileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentDownloader downloader = TopPicksServiceHelper.getInstance();
                if (downloader != null) {
                    downloader.markPending();
                }
                TrendLauncher.handleTrendItemClick(v.getContext(), item.getTrend(), ActionLogUtil.Placement.TOPPICKS_FIRST_LAYER, TopPicksTabList.getInstance().getTabIdFromIndex(position), position);
            }
        });
    }

    /* maps the overlay frame drawable to its content description string */
    public final int frameDescriptionResId() {
        // Frame drawables come in pairs, and both drawables of a pair map to one string:
        // abstract_grid_tile_drawable3 or 4 gives grid_tile_frame_3. Any other id, including
        // NONE_RES, gives 0, which callers read as no description.
        switch (frameResId) {
            case R.drawable.abstract_grid_tile_drawable1:
            case R.drawable.abstract_grid_tile_drawable2:
                return R.string.grid_tile_frame_1;
            case R.drawable.abstract_grid_tile_drawable3:
            case R.drawable.abstract_grid_tile_drawable4:
                return R.string.grid_tile_frame_3;
            case R.drawable.abstract_grid_tile_drawable5:
            case R.drawable.abstract_grid_tile_drawable6:
                return R.string.grid_tile_frame_4;
            case R.drawable.abstract_grid_tile_drawable7:
            case R.drawable.abstract_grid_tile_drawable8:
                return R.string.grid_tile_frame_2;
            case R.drawable.abstract_grid_tile_drawable9:
            case R.drawable.abstract_grid_tile_drawable10:
                return R.string.grid_tile_frame_5;
            default:
                return 0;
        }
    }

    /**
     * Looks up the tile's child views once per holder; tileId stays null until bind sets it.
     */
    public static class TileViewHolder extends RecyclerView.ViewHolder {
        public ImageView overlay;
        public ImageView thumbnail;
        public TextView reminderBadge;
        public TextView title;
        public TextView subtitle;
        public TextView detail;
        public View reminderContainer;
        public String tileId;

        public TileViewHolder(View view) {
            super(view);
            this.overlay = (ImageView) view.findViewById(R.id.overlay);
            this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail_24c);
            this.reminderBadge = (TextView) view.findViewById(R.id.reminder_badge);
            this.title = (TextView) view.findViewById(R.id.title_25c);
            this.subtitle = (TextView) view.findViewById(R.id.subtitle_25a);
            this.detail = (TextView) view.findViewById(R.id.detail);
            this.reminderContainer = view.findViewById(R.id.reminder_container);
        }
    }

    /**
     * Callback taking an item id and an overlay drawable id; UpdateTileRunnable makes a call of
     * the same shape on the grid helper.
     */
    public interface SelectionListener {
        void onSelected(String tileId, int overlayResId);
    }
}
