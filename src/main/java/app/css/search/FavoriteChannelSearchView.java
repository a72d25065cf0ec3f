/*
 * List view whose rows are all EpgProgramItem cards built against the favorite channel list. Each
 * time its window becomes visible it reads that list again from the EPG channel database cache. It
 * then rebuilds every row from the held results, so the play and reservation icons follow the
 * current list.
 */
package app.css.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.db.EpgChannelCache;

public class FavoriteChannelSearchView extends SearchResultListView {
    /**
     * Null until the window first becomes visible. Rows created before then get a null list and
     * show no play or reservation icon.
     */
    public EpgChannelList favoriteChannels;

    public FavoriteChannelSearchView(Context context) {
        super(context);
    }

    public FavoriteChannelSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteChannelSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public BaseResultItem createItemView(SearchResultItem item) {
        // As in the base class, the resource URI string from buildTitle goes into imageUrl and the
        // service label into label. Here, though, every action type becomes an EpgProgramItem.
        final String label = buildTitle(item);
        final String tag = serviceItem.getLabel();

        final BaseResultItem.ItemData itemData = new BaseResultItem.ItemData();
        itemData.imageUrl = label;
        itemData.label = tag;
        itemData.flagged = false;
        itemData.enabled = false;
        return new EpgProgramItem(item, itemData, fragmentHelper, favoriteChannels);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            final Context context = getContext().getApplicationContext();
            final EpgChannelCache epgChannelCache = new EpgChannelCache(context);
            // The list is read on the calling thread on each visibility change. refreshAdapter
            // then re-creates all cards so they hold the new list.
            favoriteChannels = epgChannelCache.getFavoriteEpgChannelListFromDb();
            refreshAdapter();
        }
    }
}
