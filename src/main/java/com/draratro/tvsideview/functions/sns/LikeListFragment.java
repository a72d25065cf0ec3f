/*
 * Shows the user's liked programs, loaded from the local LikeDatabase cache when one exists or
 * fetched by LikeFetchTask otherwise, with a rotating refresh item while a fetch runs. Both paths
 * start with setupAdapter, which rebuilds the backing list, adapter and footer. Fetch results come
 * through LikeLoadCallback: onLikeListLoaded appends entries without duplicates, onLikesLoaded
 * writes them to the database and ends the refresh state, and errors clear the list and show a
 * message. Failed like or unlike calls revert the entry and persist it through updateLikeEntry, a
 * static load-modify-save on the database. A shared static receiver is registered for the lifetime
 * of the view.
 */
package com.draratro.tvsideview.functions.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.common.webapi.result.FeedError;
import com.draratro.tvsideview.common.webapi.result.sns.likes.model.LikeItem;
import com.draratro.tvsideview.common.webapi.task.LikeFetchTask;
import com.draratro.tvsideview.common.webapi.task.LikeLoadCallback;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.sns.likelist.db.LikeDatabase;
import com.draratro.tvsideview.common.sns.likelist.db.LikeEntry;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.detail.DetailLauncher;
import com.draratro.tvsideview.functions.sns.likelist.LikeActionHandler;
import com.draratro.tvsideview.functions.sns.likelist.LikeActionListener;
import com.draratro.tvsideview.functions.sns.likelist.LikeAdapter;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ErrorHandler;
import com.draratro.tvsideview.util.FeedState;
import com.draratro.tvsideview.util.TvUtils;
import com.draratro.tvsideview.util.image.ImageLoader;
import com.draratro.tvsideview.util.image.ImageLoaderHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LikeListFragment extends FunctionFragment implements LikeLoadCallback, LikeActionListener {

    static final String TAG = LikeListFragment.class.getSimpleName();

    @Override
    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // Registered with every content view and unregistered in onDestroyView, so each
        // registration is paired with one teardown.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(epgReceiver, broadcastFilter);
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
        // Without an activity there is no context for the manager, so the receiver stays
        // registered.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(epgReceiver);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the screen always rebuilds the adapter and either
        // fetches again or reloads the cache.
        if (!LikeDatabase.hasCachedLikes(getActivity())) {
            startRefresh();
        } else {
            loadCachedLikes();
        }
    }

    /**
     * Every call replaces likeItems with a new empty list, so earlier entries are dropped. The
     * adapter is detached before the footer is added and set again afterwards, because ListView
     * wraps the adapter with its headers and footers at setAdapter time.
     */
    private void setupAdapter() {
        likeItems = new ArrayList<LikeEntry>();
        imageCache = ImageLoaderHolder.getImageLoader(getActivity());
        adapter = new LikeAdapter(getActivity(), likeItems, imageCache);
        adapter.setActionListener(new LikeActionHandler(getActivity(), this));
        if (getView() != null) {
            ListView listView = (ListView) getView().findViewById(R.id.user_favorite_list);
            if (listView != null) {
                // createFooterView returns the existing footer when there is one, so removing it
                // first keeps it from being added twice.
                footerView = createFooterView();
                listView.removeFooterView(footerView);
                listView.setAdapter(null);
                listView.addFooterView(footerView);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new LikeItemClickListener(this));
                ((TextView) getView().findViewById(R.id.empty_view)).setVisibility(View.GONE);
                loadingView = (LinearLayout) getView().findViewById(R.id.center_loading_layout);
                // The cache path also goes through here; loadCachedLikes hides the spinner and
                // stops the animation right after.
                showLoading();
                startRefreshAnimation();
            }
        }
    }

    /**
     * Reuses the stored footer if present; a new inflation is only stored when setupAdapter
     * assigns it.
     */
    private View createFooterView() {
        if (footerView != null) {
            return footerView;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(R.layout.ui_common_listview_loading_footer, null);
    }

    private void startRefresh() {
        setupAdapter();
        fetchLikes();
    }

    private void loadCachedLikes() {
        setupAdapter();
        reloadFromDb();
        // Clearing the flag makes a later onCreateOptionsMenu show the static icon instead of
        // restarting the animation.
        refreshing = false;
        removeFooterView();
        hideLoading();
        stopRefreshAnimation();
    }

    private void reloadFromDb() {
        likeItems.clear();
        likeItems.addAll(LikeDatabase.loadLikes(getActivity()));
        adapter.notifyDataSetChanged();
        showNoLikeMessage();
    }

    /**
     * Fetched items are appended to an emptied list; refreshing stays true until onLikesLoaded,
     * onLoadError or onLoadFailed clears it.
     */
    private void fetchLikes() {
        likeItems.clear();
        new LikeFetchTask(this).execute();
        refreshing = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.social_user_page_fragment;
    }

    @Override
    protected int getFragmentType() {
        return 1;
    }

    @Override
    protected String getServiceKey() {
        return "service:sony.com:tvsideview:userpage";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        refreshItem = menu.add(Menu.NONE, R.id.menu_id_refresh, getResources().getInteger(R.integer.menu_order_small) - 1,
                R.string.IDMR_TEXT_UPDATE);

        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refreshItem.setIcon(R.drawable.ic_actionbar_refresh_black);
        // The menu can be rebuilt while a fetch is still running, so the rotation is restored from
        // the flag.
        if (refreshing) {
            startRefreshAnimation();
        } else {
            stopRefreshAnimation();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        Logger.debug(TAG, "onDestroyOptionsMenu");

        super.onDestroyOptionsMenu();

        // Releases the icon, action view and animation so a stale item is not animated after the
        // menu is gone.
        if (refreshItem != null) {
            refreshItem.setIcon(null);
            if (refreshItem.getActionView() != null) {
                refreshItem.getActionView().clearAnimation();
                refreshItem.setActionView(null);
            }
            refreshItem = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.menu_id_refresh: {
            startRefresh();
            result = true;
            break;
        }
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    /**
     * Ignores positions past the end of likeItems and null entries, which covers a tap on the
     * footer row.
     */
    private void openDetail(View view, int position) {
        if (getActivity() == null || likeItems == null || position >= likeItems.size() ||
                likeItems.get(position) == null) {
            return;
        }

        DetailLauncher.open(getActivity(), likeItems.get(position).getId(), null, TVSideViewActionLogger.Placement.NICE_LIST);
    }

    /**
     * Entries equal to one already present are skipped, so repeated pages or retries do not add
     * duplicate rows.
     */
    private void addLikeItems(final List<LikeItem> items) {
        hideLoading();
        for (int i = 0; i < items.size(); i++) {
            LikeItem tmp = items.get(i);
            LikeEntry item = toLikeItem(tmp);
            if (!likeItems.contains(item)) {
                likeItems.add(item);
                Logger.info(TAG, tmp.title + ", " + tmp.id);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Every converted entry is marked liked; likeItem.program must be non-null.
     */
    private LikeEntry toLikeItem(final LikeItem likeItem) {
        LikeEntry item = new LikeEntry();
        item.setId(likeItem.id);
        item.setTitle(likeItem.title);
        item.setImageUrl(likeItem.imageUrl);
        item.setContentUrl(likeItem.program.url);
        item.setLiked(true);

        return item;
    }

    /**
     * The refresh item is enabled again only when a loading view exists; showLoading below
     * disables it the same way.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            if (refreshItem != null) {
                refreshItem.setEnabled(true);
            }
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            if (refreshItem != null) {
                refreshItem.setEnabled(false);
            }
        }
    }

    /**
     * The refresh item's action view is replaced with a rotating layout, which the animation then
     * spins; stopRefreshAnimation removes it again to bring back the icon.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            if (refreshItem.getActionView() == null) {
                refreshItem.setActionView(R.layout.action_bar_refresh);
            }

            Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
            refreshItem.getActionView().startAnimation(rotateAnim);
        }
    }

    private void stopRefreshAnimation() {
        if (refreshItem != null && refreshItem.getActionView() != null) {
            refreshItem.getActionView().clearAnimation();
            refreshItem.setActionView(null);
        }
    }

    /**
     * Persists the full result and ends the refresh state; the rows on screen come from
     * onLikeListLoaded, not from this list.
     */
    @Override
    public void onLikesLoaded(List<LikeItem> likes) {
        saveLikes(likes);
        refreshing = false;
        removeFooterView();
        hideLoading();
        stopRefreshAnimation();
        showNoLikeMessage();
    }

    /**
     * Duplicates are dropped by LikeEntry equality before the whole list is saved.
     */
    private void saveLikes(final List<LikeItem> likes) {
    	final List<LikeEntry> entries = new ArrayList<LikeEntry>();
    	for (LikeItem like : likes) {
        	LikeEntry entry = toLikeItem(like);
        	if (!entries.contains(entry)) {
        	    entries.add(entry);
        	}
    	}

    	LikeDatabase.saveLikes(getActivity(), entries);
	}

	private void removeFooterView() {
        if (getView() != null) {
            ListView listView = (ListView) getView().findViewById(R.id.user_favorite_list);
            if (listView != null) {
                listView.removeFooterView(footerView);
            }
        }
    }

    private void showNoLikeMessage() {
        showEmptyMessage(R.string.IDMR_TEXT_NO_LIKE_MESSAGE);
    }

    /**
     * Clearing the list makes the adapter empty, so showEmptyMessage is certain to show the
     * failure text.
     */
    private void showFetchError() {
    	likeItems.clear();
    	adapter.notifyDataSetChanged();
        showEmptyMessage(R.string.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING);
    }

    /**
     * The message appears only when the adapter has no rows, so a non-empty list is never covered
     * by it.
     */
    private void showEmptyMessage(int textResId) {
        if (adapter.isEmpty() && getView() != null) {
            TextView empty = (TextView) getView().findViewById(R.id.empty_view);
            if (empty != null) {
                empty.setText(textResId);
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLikeListLoaded(List<LikeItem> result) {
        addLikeItems(result);
        showNoLikeMessage();
    }

    /**
     * An error is reported only when one is given; onLoadFailed below resets the same way without
     * reporting.
     */
    @Override
    public void onLoadError(FeedError error) {
        refreshing = false;
        removeFooterView();
        hideLoading();
        stopRefreshAnimation();
        showFetchError();

        if (getActivity() != null && error != null) {
            ErrorHandler.report(getActivity(), FeedState.GetFavoriteList, error);
        }
    }

    @Override
    public void onLoadFailed() {
        refreshing = false;
        removeFooterView();
        hideLoading();
        stopRefreshAnimation();
        showFetchError();
    }

    /**
     * Updates the row, refreshes the adapter and writes the new state to the database in one step.
     */
    private void setLiked(final LikeEntry entry, boolean liked) {
    	if (entry != null) {
    		entry.setLiked(liked);
    		if (adapter != null) {
    			adapter.notifyDataSetChanged();
    		}

    		saveLikeState(getActivity(), entry, liked);
    	}
    }

    /**
     * A non-null error means the favorite call failed, so the entry is reverted to unliked;
     * without an error nothing changes here.
     */
    @Override
    public void onFavoriteSuccess(final LikeEntry item, FeedError error) {
    	if (getActivity() != null && error != null) {
    		ErrorHandler.report(getActivity(), FeedState.Favorite, error);
            setLiked(item, false);
    	}
    }

    /**
     * Mirror of onFavoriteSuccess: a failed unfavorite puts the entry back to liked.
     */
    @Override
    public void onUnfavoriteSuccess(final LikeEntry item, FeedError error) {
    	if (getActivity() != null && error != null) {
    		ErrorHandler.report(getActivity(), FeedState.UnFavarite, error);
            setLiked(item, true);
    	}
    }

    @Override
    public void onFavoriteStarted(LikeEntry item) {
    }

    @Override
    public void onUnfavoriteStarted(LikeEntry item) {
    }

    /**
     * The flag is set before any result arrives; a later failure callback reverts it through
     * setLiked.
     */
    @Override
    public void onLike(final LikeEntry item) {
        if (getActivity() != null && item != null) {
            item.setLiked(true);
            TvUtils.addLike(getActivity(), item.getTitle());
        }
    }

    @Override
    public void onUnlike(final LikeEntry item) {
        if (getActivity() != null && item != null) {
            item.setLiked(false);
            TvUtils.removeLike(getActivity(), item.getTitle());
        }
    }

    private static void saveLikeState(final Context context, final LikeEntry entry, boolean liked) {
    	if (entry != null) {
        	updateLikeEntry(context, entry.getId(), entry.getTitle(), entry.getImageUrl(), entry.getContentUrl(), liked);
    	}
    }

    private static LikeEntry createLikeItem(String id, String title, String imageUrl, String contentUrl, boolean liked) {
    	LikeEntry item = new LikeEntry();
    	item.setId(id);
    	item.setTitle(title);
    	item.setImageUrl(imageUrl);
        item.setContentUrl(contentUrl);
    	item.setLiked(liked);

    	return item;
    }

    /**
     * Loads all stored entries, changes the liked flag of the first one with a matching id, or
     * inserts a new entry at the front, then saves the whole list. For example with stored [A, B],
     * id C gives [C, A, B], while id B keeps the order and only changes B's flag. Empty id or
     * title leaves the database untouched.
     */
    static void updateLikeEntry(final Context context, final String id, final String title,
    		final String imageUrl, final String contentUrl, boolean liked) {
    	if (TextUtils.isEmpty(id) || TextUtils.isEmpty(title)) {
    		return;
    	}

		boolean entryFound = false;
    	List<LikeEntry> entries = new ArrayList<LikeEntry>();
    	entries.addAll(LikeDatabase.loadLikes(context));

    	// Do update first.
    	for (LikeEntry entry : entries) {
    		if (entry.getId().equals(id)) {
    			entry.setLiked(liked);
    			entryFound = true;
    			break;
    		}
    	}

    	if (!entryFound) {
    		// Insert only when the item-to-update is not found.
    		LikeEntry item = createLikeItem(id, title, imageUrl, contentUrl, liked);
    		if (item != null) {
        		entries.add(0, item);
    		}
    	}

        LikeDatabase.saveLikes(context, entries);
    }

    private List<LikeEntry> likeItems;
    private LikeAdapter adapter;
    private View footerView;
    LinearLayout loadingView;
    private MenuItem refreshItem;
    /**
     * True from fetchLikes until a load callback ends the fetch; read by onCreateOptionsMenu to
     * choose the icon state.
     */
    private boolean refreshing;
    private ImageLoader imageCache;

    // in order to receive those broadcasts: com.draratro.local.broadcast.action.EPG_CHANGE
    public static final IntentFilter broadcastFilter = new IntentFilter("com.draratro.local.broadcast.action.EPG_CHANGE");

    /**
     * Shared receiver; LocalBroadcastManager#registerReceiver(BroadcastReceiver, IntentFilter) keeps a strong
     * reference to it while it is registered.
     */
    public static final BroadcastReceiver epgReceiver = new EpgReceiver();
}
