/*
 * Shows a pull-to-refresh list of sample feeds parsed from a raw JSON resource, and in a two-pane
 * layout also puts a demo detail fragment in the detail container. onViewReady does the steps in
 * order: it finds the list, starts a new feed list, loads the demo feeds if there is no adapter,
 * shows the detail when there are two panes, then forces the list visible with the empty, error
 * and loading views hidden. onViewDestroy drops the adapter and the view references, so the next
 * view rebuilds them. Back and up both pop the detail fragment by tag in single-pane mode.
 */
package com.draratro.tvsideview.functions.sns;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.draratro.tvsideview.common.sns.feeds.Feed;
import com.draratro.tvsideview.common.util.IoUtils;
import com.draratro.tvsideview.common.util.Logger2;
import com.draratro.tvsideview.common.webapi.sns.feed.rest.model.FeedEntry;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.sns.feeds.FeedListAdapter;
import com.draratro.tvsideview.phone.R;
import com.woozzu.android.widget.RefreshableListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Demo feed list fragment.
 */
public class DemoFeedFragment extends FunctionFragment {
    RefreshableListView listView;
    FragmentActivity activity;
    View rootView;
    FeedListAdapter adapter;
    boolean refreshEnabled = true;
    /**
     * Same string as DemoFeedDetailFragment's public tag, which lets this class find the detail
     * fragment it added.
     */
    private static final String FRAGMENT_TAG = "DemoFeedDetailFragment.tag";
    List<Feed> feedItems;
    private boolean isTwoPane = false;

    @Override
    protected int getLayoutId() {
        return R.layout.social_feed_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedItems = new LinkedList<Feed>();
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);

        listView = (RefreshableListView) rootView.findViewById(R.id.social_feed_list);
        activity = getActivity();
        this.rootView = rootView;
        // A new list is made for each view; since onViewDestroy clears the adapter, the following
        // onViewReady loads the demo feeds into this fresh list.
        feedItems = new LinkedList<Feed>();
        // Unlike the detail fragment, two-pane mode here is found by looking in this fragment's
        // own view.
        isTwoPane = this.rootView.findViewById(R.id.feedDetailContainer) != null;
        listView.setOnRefreshListener(new RefreshListener(this));

        if (adapter == null) {
            loadDemoFeeds();
        }

        if (isTwoPane) {
            showDetailFragment();
        }

        updateContentVisibility();
    }

    /**
     * Loads demo feed items from res/raw/demo_feed.
     */
    void loadDemoFeeds() {
        InputStream stream = null;

        try {
            // Each array element becomes one Feed. An IO or JSON error stops parsing at that point
            // but keeps the feeds already added, so if the third element is malformed the first
            // two are still shown by the adapter made below.
            stream = activity.getResources().openRawResource(R.raw.demo_feed);
            String response = IoUtils.readString(stream);
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject each = array.getJSONObject(i);
                feedItems.add(new Feed(new FeedEntry(each)));
            }
        } catch (IOException e) {
            Logger2.logException(e);
        } catch (JSONException e) {
            Logger2.logException(e);
        } finally {
            IoUtils.closeQuietly(stream);
        }

        adapter = new FeedListAdapter(activity, feedItems, isTwoPane);
        listView.setAdapter(adapter);
    }

    private void showDetailFragment() {
        DemoFeedDetailFragment fragment = new DemoFeedDetailFragment();
        // Checks the two-pane container again so the transaction only runs when it exists;
        // commitAllowingStateLoss lets it commit even after the state has been saved.
        if (rootView.findViewById(R.id.feedDetailContainer) != null) {
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
                    .replace(R.id.feedDetailContainer, fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    @Override
    protected int getContainerType() {
        return 1;
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:feed";
    }

    @Override
    protected boolean isDemo() {
        return true;
    }

    /**
     * Shows the feed list and hides the empty, error and loading views.
     */
    void updateContentVisibility() {
        // activity is null after onViewDestroy, so nothing happens then, and the views change only
        // when all four are found.
        if (activity != null) {
            View layout = rootView.findViewById(R.id.social_feed_list);
            View emptyLayout = rootView.findViewById(R.id.social_feed_no_content);
            View errorRetrieveLayout = rootView.findViewById(R.id.social_feed_error_retrieving_content);
            View centerLoadingLayout = rootView.findViewById(R.id.center_loading_layout);
            if (layout != null && emptyLayout != null && errorRetrieveLayout != null && centerLoadingLayout != null) {
                layout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                errorRetrieveLayout.setVisibility(View.GONE);
                View loadingLayout = rootView.findViewById(R.id.center_loading_layout);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean handleBackPressed() {
        return handleUpPressed();
    }

    @Override
    protected boolean handleUpPressed() {
        boolean clean = false;
        // Returns true only in single pane when the tagged detail fragment exists, after popping
        // down to and including its entry.
        if (!isTwoPane) {
            Fragment fr = getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (fr != null) {
                clean = true;
            }

            if (clean) {
                getActivity().getSupportFragmentManager().popBackStack(FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        return clean;
    }

    @Override
    protected void onViewDestroy(View view) {
        adapter = null;
        activity = null;
        listView = null;
        feedItems = null;
        super.onViewDestroy(view);
    }

    /**
     * Returns false in two-pane mode, without an activity, or when no tagged detail fragment is
     * found; otherwise it moves that fragment into the main container and returns true.
     */
    public boolean showDetailInMainContainer() {
        if (isTwoPane) {
            return false;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) { // NPE protection
            return false;
        }

        Fragment feedDetailFragment = activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (feedDetailFragment == null) {
            return false;
        }

        // Move the detail fragment into the main container and pop its back stack entry.
        FragmentManager backStackManager = activity.getSupportFragmentManager();
        backStackManager.beginTransaction().replace(R.id.current_fragment, feedDetailFragment, FRAGMENT_TAG).commitAllowingStateLoss();
        backStackManager.popBackStack(FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        return true;
    }
}
