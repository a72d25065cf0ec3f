/*
 * Links the Top Picks sectioned grid's data to its ParallaxRecyclerView and adapter, and answers
 * callbacks from cards, the helper, the fragment state and the promotion banner selector. The
 * helper builds the model and tile list, updateAdapter pushes that list into the view, and
 * onAction and onBannerChanged refresh single tiles. recyclerView has to be set through attachView
 * or setRecyclerView before any update, scroll or refresh call, because those calls use it without
 * a null check. Methods that need a Context quietly return once the weakly held context has been
 * collected.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import promotion.banner.PromotionBannerSelector;

public class TopPicksSectionedGridController
        implements CardItem.ItemActionListener,
        TopPicksSectionedGridControllerHelper.TopPicksSectionedGridListener,
        TopPicksFragment2.TopPicksStateListener, PromotionBannerSelector.BannerChangeListener {
    public static final String TAG = TopPicksSectionedGridController.class.getSimpleName();
    /**
     * Held weakly so the controller does not keep a Context alive; every reader checks get() for
     * null.
     */
    public final WeakReference<Context> contextRef;
    public TopPicksSectionedGridControllerHelper helper;
    public TopPicksSectionedGridAdapter adapter;
    public ParallaxRecyclerView recyclerView;
    /**
     * Built once from the resume flag and shared with the helper, so visibility and
     * START/PAUSE/STOP commands reach the same object the tiles use.
     */
    public final AdBannerCache playbackCallback;

    public TopPicksSectionedGridController(
            Context context,
            boolean isResumed,
            TopPicksSectionedGridControllerHelper.TitleListener tabListener) {
        this.contextRef = new WeakReference<>(context);
        this.playbackCallback = new AdBannerCache(isResumed);
        this.helper = new TopPicksSectionedGridControllerHelper(this, this, tabListener, playbackCallback);
    }

    @Override
    public void prepare() {
        recyclerView.clearExcluded();
    }

    @Override
    public void onBannerChanged() {
        TopPicksSectionedGridAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }

        // Refreshes only the first CompositeAdvertising tile it finds; any later ones are left as
        // they are.
        List<CardItem> items = adapter.getItems();
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            CardItem item = items.get(i);
            if (item instanceof CompositeAdvertising) {
                this.onAction(i);
                return;
            }
        }
    }

    @Override
    public void onAction(int position) {
        TopPicksSectionedGridAdapter a = this.adapter;
        if (a != null) {
            // Passes the RecyclerView's in-layout flag along with the position.
            a.refreshItem(this.recyclerView.isComputingLayout(), position);
        }
    }

    @Override
    public void onStateChanged(boolean isVisible, int position) {
        this.playbackCallback.setVisible(isVisible);
    }

    @Override
    public void scrollToTile(int position) {
        recyclerView.excludePosition(position);
    }

    public enum AdgControl {
        START,
        PAUSE,
        STOP,
        ;

        public static AdgControl[] getAll() {
            return new AdgControl[]{
                    START,
                    PAUSE,
                    STOP,
            };
        }
    }

    /**
     * adgControl must be non-null, since a switch on a null enum throws.
     */
    public void handleAdgControl(AdgControl adgControl) {
        Objects.toString(adgControl);
        switch (adgControl) {
            case START: {
                playbackCallback.resume();
                break;
            }
            case PAUSE: {
                playbackCallback.pause();
                break;
            }
            case STOP: {
                playbackCallback.release();
                break;
            }
        }
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    /**
     * Order matters here: the model is refreshed before the null checks on the view, and binding
     * is turned off on the current adapter before the tile list is rebuilt and pushed through
     * updateAdapter.
     */
    public void reload() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        this.helper.refreshModel(context);

        ParallaxRecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            return;
        }

        RecyclerView.Adapter a = recyclerView.getAdapter();
        // Nothing is rebuilt when the view has no adapter or one of another type, even though the
        // model was already refreshed.
        if (a == null || !(a instanceof TopPicksSectionedGridAdapter)) {
            return;
        }
        ((TopPicksSectionedGridAdapter) a).setBindEnabled(false);

        TopPicksSectionedGridControllerHelper.TileBuildResult tileModels = this.helper.buildTileList(context);
        this.updateAdapter(tileModels);
    }

    public void attachView(ParallaxRecyclerView recyclerView) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // Clearing adapter makes updateAdapter look at the new view's adapter again instead of the
        // one cached from an earlier view.
        this.recyclerView = recyclerView;
        this.adapter = null;

        TopPicksSectionedGridControllerHelper.TileBuildResult tileModels = this.helper.buildTileList(context);
        this.updateAdapter(tileModels);
    }

    /**
     * Unlike attachView, this does not build or push tiles; the next update does that.
     */
    public void setRecyclerView(ParallaxRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.adapter = null;
    }

    public void updateSections(TopPicksTabData topPicksModel, ArrayList<RecordedTitleItem> recordedTitleItems) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // The model and recorded items go to the helper first, so buildTileList works from the new
        // data.
        this.helper.setModel(topPicksModel);
        this.helper.setRecordedItems(recordedTitleItems);
        this.updateAdapter(this.helper.buildTileList(context));
    }

    public final void updateAdapter(
            TopPicksSectionedGridControllerHelper.TileBuildResult tileModels
    ) {
        // With no cached adapter, an existing TopPicksSectionedGridAdapter on the view is reused
        // and refilled; any other adapter, or none, gets replaced by a new one built with the
        // helper's tab position.
        if (adapter == null) {
            RecyclerView.Adapter a = recyclerView.getAdapter();
            if (a != null && a instanceof TopPicksSectionedGridAdapter) {
                this.adapter = (TopPicksSectionedGridAdapter) a;
                this.adapter.replaceItems(tileModels);
                // The parallax state is reset whenever items are replaced in an existing adapter,
                // but not after a new adapter is created.
                this.recyclerView.resetParallax();
            } else {
                this.adapter = new TopPicksSectionedGridAdapter(this.recyclerView, tileModels, helper.getTabPosition());
                this.recyclerView.setAdapter(this.adapter);
            }
        } else {
            this.adapter.replaceItems(tileModels);
            this.recyclerView.resetParallax();
        }
    }
}
