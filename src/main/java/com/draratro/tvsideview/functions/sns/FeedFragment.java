/*
 * Shows social feed entries in a pull-to-refresh list and switches the screen between the list, an
 * empty view, an error view and a loading spinner. When the content view is created, the scroll
 * state and adapter are reset, setupListView wires the list and builds a presenter, and a
 * LoadFeedsTask is started. refreshFeeds replaces the FeedLoader with one reporting to
 * refreshCallback. Events from onFragmentEvent update single feeds, record the selected feed id,
 * or post comment tasks to the UI thread. The activity field is set when the content view is
 * created and cleared in onDestroyView, and most view methods return early while it is null.
 */
package com.draratro.tvsideview.functions.sns;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.event.FeedActionListener;
import com.draratro.tvsideview.common.webapi.result.FeedError;
import com.draratro.tvsideview.common.sns.feeds.Feed;
import com.draratro.tvsideview.common.sns.feeds.db.FeedDatabase;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.sns.feeds.FeedAdapter;
import com.draratro.tvsideview.functions.sns.feeds.FeedInitializer;
import com.draratro.tvsideview.functions.sns.feeds.FeedListener;
import com.draratro.tvsideview.functions.sns.feeds.FeedLoader;
import com.draratro.tvsideview.functions.sns.feeds.FeedPresenter;
import com.draratro.tvsideview.functions.sns.feeds.impl.FeedLoaderImpl;
import com.draratro.tvsideview.functions.sns.feeds.impl.FeedPresenterImpl;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.FeedState;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FeedFragment extends FunctionFragment implements FeedActionListener {

    public static final String TAG = "FeedFragment";

    final static String className = FeedFragment.class.getSimpleName();

    /**
     * Non-null only between onContentViewCreated and onDestroyView, so it serves as the "view is
     * alive" guard for setupListView, setContentVisible, showEmptyView, showError and
     * showRefreshing.
     */
    FragmentActivity activity;

    private View rootView;

    FeedAdapter feedAdapter;

    FeedPresenter feedController;

    Dialog dialog;

    RefreshableListView listView;

    FeedLoader feedLoader;

    boolean initialized = false;

    /**
     * Adapter position of the first visible row and that row's pixel top, captured in onPause and
     * replayed in onResume.
     */
    private int savedFirstPosition;
    private int savedTopOffset;

    private FeedListener listener;

    private View footerView;
    /**
     * Empty means no selection; set by ACTION_FEED_SELECTED events and applied by showFeeds the
     * next time a list is shown.
     */
    private String selectedFeedId = "";
    FeedDatabase feedDatabase;
    /**
     * Filled only by attachContext, which clears it and reloads it from the feed database.
     */
    final List<Feed> feedList = new ArrayList<Feed>();

    private final AbsListView.OnScrollListener scrollListener = new FeedScrollListener(this);

    RefreshableListView.OnRefreshListener refreshListener = new FeedRefreshListener(this);

    FeedListener refreshCallback = new FeedRefreshCallback(this);

    FeedListener updateCallback = new FeedUpdateCallback(this);

    @Override
    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        activity = getActivity();

        rootView = view;

        listView = (RefreshableListView) view.findViewById(R.id.social_feed_list);

        savedFirstPosition = 0;

        savedTopOffset = 0;

        initialized = false;

        // Dropping the adapter makes showFeeds build a new one bound to the new list view instead
        // of reusing the one attached to the previous view.
        feedAdapter = null;

        // Must run after activity and rootView are assigned above, otherwise setupListView returns
        // without wiring listeners or a presenter.
        setupListView();

        new LoadFeedsTask(this).execute((Void)null);
    }

    /**
     * Until this runs, feedDatabase stays null and persistFeeds does nothing; each call rebuilds
     * the database object and replaces feedList with the stored feeds.
     */
    public void attachContext(Context context) {
        FeedInitializer.init();
        feedDatabase = new FeedDatabase(context);
        feedList.clear();
        feedList.addAll(feedDatabase.loadFeeds());
    }

    public void setFeedListener(FeedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
        activity = null;
    }

    @Override
    protected String getFragmentName() {
        return TAG;
    }

    protected void setupListView() {
        if (activity == null){
            return;
        }

        // A layout that contains feedDetailContainer is treated as two-pane, which is passed to
        // the presenter.
        boolean dualPanel = rootView.findViewById(R.id.feedDetailContainer) != null;
        listView.setOnRefreshListener(refreshListener);
        listView.setOnScrollListener(scrollListener);

        // A new presenter is created on every call, including each setContentVisible(true), so
        // canLoadMore, canRefresh and isDetailOpen always query the latest one.
        feedController = new FeedPresenterImpl(this, rootView, dualPanel, false);

        // Showing an empty list creates the adapter if needed and clears any rows left from a
        // previous load.
        showFeeds(new LinkedList<Feed>());
    }

    /**
     * The parameter shadows the feedList field. The adapter is created once per list view (a new
     * view clears it), and its contents are replaced on every call.
     */
    final void showFeeds(List<Feed> feedList) {
        // isEmpty is true for both null and "", so no row is marked when nothing was selected.
        if (!TextUtils.isEmpty(selectedFeedId)) {
            // Mark the previously selected feed
            for (Feed feed : feedList) {
                if (feed != null && feed.getId().equals(selectedFeedId)) {
                    feed.setSelected(true);
                }
            }
        }

        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter(activity, feedController, listView, feedList);
            listView.setAdapter(feedAdapter);
        }

        // The footer is hidden on every call, so a load-more indicator never stays visible after
        // new contents are set.
        getFooterView().setVisibility(View.GONE);

        feedAdapter.clear();
        feedAdapter.addFeeds(feedList);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.social_feed_list;
    }

    @Override
    protected int getFragmentType() {
        return 1;
    }

    @Override
    protected String getServiceKey() {
        return "service:sony.com:tvsideview:feed";
    }

    @Override
    protected boolean canLoadMore() {
        return feedController.isAvailable();
    }

    @Override
    protected boolean canRefresh() {
        return feedController.isAvailable();
    }

    public boolean isDetailOpen() {
        // Returns false before setupListView has built a presenter.
        return feedController != null ? feedController.isDetailOpen() : false;
    }

    /**
     * Always resets to the list shown with empty, error and loading views hidden; with visible
     * true it then shows the spinner, rebuilds the list wiring and starts another LoadFeedsTask.
     * It returns silently if any of the four views is missing from the layout.
     */
    void setContentVisible(boolean visible) {
        if (activity == null) {
            return;
        }

        View contentView = rootView.findViewById(R.id.social_feed_list);
        View emptyView = rootView.findViewById(R.id.social_feed_no_content);
        View errorView = rootView.findViewById(R.id.social_feed_error_retrieving_content);
        View progressView = rootView.findViewById(R.id.center_loading_layout);
        if (contentView == null || emptyView == null || errorView == null || progressView == null) {
            return;
        }

        contentView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        hideLoading();

        if (visible) {

            showLoading();
            setupListView();

            new LoadFeedsTask(this).execute((Void)null);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // getChildAt(0) is the first visible child, so its top is zero or negative; for example
        // row 12 scrolled 30 px off the top gives savedFirstPosition 12 and savedTopOffset -30,
        // which onResume restores exactly.
        savedFirstPosition = listView.getFirstVisiblePosition();

        View v = listView.getChildAt(0);
        savedTopOffset = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void onResume() {
        super.onResume();
        listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
    }

    /**
     * The empty view becomes clickable here, with an EmptyClickListener attached on each call.
     */
    void showEmptyView() {
        if (activity == null) {
            return;
        }

        hideLoading();

        rootView.findViewById(R.id.social_feed_list).setVisibility(View.GONE);
        rootView.findViewById(R.id.social_feed_no_content).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.social_feed_error_retrieving_content).setVisibility(View.GONE);
        rootView.findViewById(R.id.social_feed_no_content).setOnClickListener(new EmptyClickListener(this));
    }

    /**
     * Unlike the other view switches, this has no activity guard and assumes rootView still holds
     * all four views.
     */
    void showLoading() {
        rootView.findViewById(R.id.social_feed_list).setVisibility(View.GONE);
        rootView.findViewById(R.id.social_feed_no_content).setVisibility(View.GONE);
        rootView.findViewById(R.id.social_feed_error_retrieving_content).setVisibility(View.GONE);
        rootView.findViewById(R.id.center_loading_layout).setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        rootView.findViewById(R.id.center_loading_layout).setVisibility(View.GONE);
    }

    /**
     * Only replaces the screen when no feeds are shown; if the adapter already holds feeds they
     * stay visible and nothing changes.
     */
    void showError(FeedState type, FeedError error) {
        if (activity == null) {
            return;
        }

        if (feedAdapter.getFeedCount() == 0) {
            hideLoading();

            rootView.findViewById(R.id.social_feed_list).setVisibility(View.GONE);
            rootView.findViewById(R.id.social_feed_no_content).setVisibility(View.GONE);
            rootView.findViewById(R.id.social_feed_error_retrieving_content).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.social_feed_error_retrieving_content).setOnClickListener(new ErrorClickListener(this));

        }
    }

    /**
     * Dispatches on the string stored under "FragmentEventListener.type"; any other type is
     * ignored.
     */
    @Override
    public void onFragmentEvent(Bundle extras) {
        if ("FeedsActionExecutorImpl.ACTION_FEED_UPDATED".equals(extras.getString("FragmentEventListener.type"))) {
            // Update feed to refresh UI
            Feed feed = (Feed) extras.getSerializable("FragmentEventListener.data");
            feedAdapter.updateFeed(feed);
        } else if ("FeedsActionExecutorImpl.EVENT_COMMENT_SENT".equals(extras.getString("FragmentEventListener.type"))) {
            onCommentSent();
        } else if ("FeedsActionExecutorImpl.EVENT_COMMENT_RESULT".equals(extras.getString("FragmentEventListener.type"))) {
            onCommentResult();
        } else if ("FeedsActionExecutorImpl.ACTION_FEED_SELECTED".equals(extras.getString("FragmentEventListener.type"))) {
            // Only the id is recorded; the highlight appears when showFeeds next runs.
            selectedFeedId = ((Feed) extras.getSerializable("FragmentEventListener.data")).getId();
        }
    }

    private void onCommentSent() {
        if (getActivity() == null) {
            return;
        }
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        getActivity().runOnUiThread(new CommentSentTask(this));
    }

    private void onCommentResult() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new CommentResultTask(this));
    }

    /**
     * Detaching the listener from the old loader keeps its later results from reaching callbacks
     * after the replacement. new Handler() binds to the calling thread's Looper, so this must run
     * on a thread that has one.
     */
    private void startFeedLoader(FeedListener listener) {
        if (feedLoader != null) {
            feedLoader.setListener(null);
        }
        feedLoader = new FeedLoaderImpl(new Handler(), 50, 1000);
        feedLoader.setListener(listener);
    }

    void notifyFeedsLoaded(List<Feed> feedList) {
        if (listener != null) {
            listener.onFeedsLoaded(feedList);
        }
    }

    /**
     * The loader must be started before load() is called on it, and the refreshing header is shown
     * only after loading has begun.
     */
    public void refreshFeeds() {
        startFeedLoader(refreshCallback);
        feedLoader.load();
        showRefreshing();
    }

    final void showRefreshing() {
        if (activity == null) {
            return;
        }

        // Scrolls to the first row below the header so the refreshing indicator is visible.
        listView.setSelectionAfterHeaderView();
        listView.setInitialRefreshingUI();
    }

    void persistFeeds(List<Feed> feedList) {
        if (feedDatabase == null) {
            return;
        }

        // The task receives its own list, so later changes to the caller's list do not alter what
        // is written; the Feed objects themselves are shared.
        List<Feed> clone = new ArrayList<Feed>(feedList);
        new PersistFeedsTask(this).execute(clone);
    }

    /**
     * Inflated lazily once and reused; the layout depends on the application's common UI mode, and
     * null is returned if there is no activity and no footer yet.
     */
    final View getFooterView() {
        if (footerView == null && getActivity() != null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            TvSideView tvSideView = (TvSideView) getActivity().getApplication();
            if (tvSideView.isCommonUiMode()) {
                footerView = layoutInflater.inflate(R.layout.ui_common_listview_loading_footer, null);
            } else {
                footerView = layoutInflater.inflate(R.layout.list_footer_progressbar_for_social_feed, null);
            }
        }
        return footerView;
    }

    @Override
    protected void onListScrolled(int firstVisibleItem, int visibleItemCount) {
        // Any scroll hides the pull-to-refresh header before the base class handles the scroll.
        listView.hideHeader();

        super.onListScrolled(firstVisibleItem, visibleItemCount);
    }

}
