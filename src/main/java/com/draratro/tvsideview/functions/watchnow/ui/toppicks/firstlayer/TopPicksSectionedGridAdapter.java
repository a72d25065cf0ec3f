/*
 * Backs a sectioned grid of top-picks cards: it holds a list of CardItems plus the start position
 * of each category, and sets a span lookup on the GridLayoutManager so some card types fill the
 * whole row while others take one column. View types come from each card's CardItemType, holders
 * are built by TileFactory, and binding is delegated to the card with the column count and a bind
 * flag. replaceItems swaps in a new tile build and turns the flag off; the flag is read and set
 * through the BindSwitch methods.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.os.Handler;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TileFactory.CardItemType;
import com.velnenor.cardview.DrawableSource;

import java.util.List;

import scroll.ScrollAttachListener;

public class TopPicksSectionedGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements AdvertisingProvider, ScrollAttachListener.BindSwitch
{

    public ScrollAttachListener scrollListener;

    public TopPicksSectionedGridAdapter(RecyclerView recyclerView,
                                        TopPicksSectionedGridControllerHelper.TileBuildResult tileBuildResult, int columnNum) {
        this(recyclerView, tileBuildResult.tiles, columnNum, tileBuildResult.categoryStarts);
    }

    public TopPicksSectionedGridAdapter(RecyclerView recyclerView, List<CardItem> items, int columnNum) {
        this(recyclerView, items, columnNum, null);
    }

    public TopPicksSectionedGridAdapter(RecyclerView recyclerView, List<CardItem> items, int columnCount,
                                        List<Integer> categoryStarts) {
        mItems = items;
        mColumnCount = columnCount;
        this.categoryStarts = categoryStarts;

        // The cast assumes a GridLayoutManager; with no layout manager yet, no span lookup is
        // installed and items keep the default span of one.
        GridLayoutManager layoutManager =
            (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With span count 3, an error card returns 3 and a blank card returns 1; positions
                // past the list also return 1.
                if (position < mItems.size() && isFullWidth(position)) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }

        });
    }

    @Override
    public boolean hasAdAt(int position) {
        // Matches a narrower set than isFullWidth: CARD_ITEM_TITLE_E spans the full row but is not
        // counted here.
        CardItemType type = mItems.get(position).getCardItemType();
        return type == CardItemType.CARD_ITEM_TITLE_KEYWORD_BEFORE_REGISTER
            || type == CardItemType.CARD_ITEM_TITLE_A
            || type == CardItemType.CARD_ITEM_TITLE_A_WITH_IMAGE
            || type == CardItemType.CARD_ITEM_TITLE_B
            || type == CardItemType.CARD_ITEM_TITLE_C
            || type == CardItemType.CARD_ITEM_TITLE_D
            || type == CardItemType.CARD_ITEM_TITLE_WEEK;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public DrawableSource getDrawableSource(int position) {
        // An out-of-range position yields null instead of propagating the exception.
        try {
            return findDrawable(position);
        } catch (IndexOutOfBoundsException e){
            if(mItems != null){
                mItems.size();
            }
        }
        return null;
    }
    public DrawableSource findDrawable(int position) throws IndexOutOfBoundsException {
        return null;
    }

    /**
     * Returns the index of the last category whose start is at or before the position, scanning in
     * order; with starts [0, 4, 9], position 6 gives 1, 9 gives 2 and 2 gives 0. Invalid
     * positions, an empty item list or null or empty categoryStarts give 0.
     */
    public int sectionIndexFor(int requestedPosition) {
        if (requestedPosition < 0
                || mItems == null
                || mItems.isEmpty()
                || requestedPosition >= mItems.size()
                || categoryStarts == null) {
            return 0;
        }
        int sectionIndex = 0;
        for (int i = 0; i < categoryStarts.size(); i++) {
            int sectionStartIndex = categoryStarts.get(i);

            int nextStartIndex = -1;
            if (categoryStarts.size() > i + 1) {
                nextStartIndex = categoryStarts.get(i + 1);
            }

            if (sectionStartIndex > requestedPosition) {
                break;
            }
            sectionIndex = i;
        }
        return sectionIndex;
    }


    /**
     * Also read by the span lookup, so replacing this list changes spans on the next layout.
     */
    public List<CardItem> mItems;
    /**
     * The scan in sectionIndexFor expects these positions in ascending order; null when the
     * adapter was built without categories.
     */
    public List<Integer> categoryStarts;

    public int mColumnCount;
    /**
     * Passed to each card as bindImage; true at creation, false after replaceItems until
     * setBindEnabled turns it back on.
     */
    public boolean mBindEnabled = true;

    public List<CardItem> getItems() {
        return mItems;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getCardItemType().getValue();
    }

    /**
     * Throws for positions outside the list, which is why the span lookup checks the size first.
     */
    public boolean isFullWidth(int position) {
        switch (mItems.get(position).getCardItemType()) {
            case CARD_ITEM_ERROR:
            case CARD_ITEM_TITLE_A:
            case CARD_ITEM_TITLE_B:
            case CARD_ITEM_TITLE_C:
            case CARD_ITEM_TITLE_D:
            case CARD_ITEM_TITLE_E:
            case CARD_ITEM_TITLE_KEYWORD_BEFORE_REGISTER:
            case CARD_ITEM_TITLE_A_WITH_IMAGE:
            case CARD_ITEM_MEDIUM_SIZED_ADVERTISING:
            case CARD_ITEM_LARGE_SIZED_ADVERTISING:
            case CARD_ITEM_PROGRAM_CONTENT_F:
            case CARD_ITEM_TITLE_WEEK:
            case CARD_ITEM_PROGRAM_CONTENT_RECORDING_REMINDER:
            case CARD_ITEM_PROMOTION_BANNER:
            case CARD_ITEM_ADG_PROMOTION_HYBRID_BANNER:
                return true;
            default:
                return false;
        }
    }

    public void refreshItem(boolean deferred, final int position) {
        if (deferred) {
            // new Handler() uses the calling thread's Looper, so the change notice runs as a later
            // message instead of inside the current call.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                };
            });
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public boolean isBindEnabled() {
        return mBindEnabled;
    }

    @Override
    public void setBindEnabled(boolean enabled) {
        mBindEnabled = enabled;
    }

    public void replaceItems(TopPicksSectionedGridControllerHelper.TileBuildResult tileBuildResult) {
        // Cleared before the swap so the rebind triggered by notifyDataSetChanged passes false as
        // bindImage.
        mBindEnabled = false;
        mItems = tileBuildResult.tiles;
        categoryStarts = tileBuildResult.categoryStarts;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A fresh listener is made on each attach; detach removes it from the RecyclerView and
        // clears the field.
        scrollListener = new ScrollAttachListener();
        scrollListener.attach(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardItem item = mItems.get(position);
        item.bind(holder, mColumnCount, mBindEnabled);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The int view type maps back to a CardItemType, the inverse of getItemViewType.
        return TileFactory.createViewHolder(CardItemType.of(viewType), parent);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = null;
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
