/*
 * Shows a feed detail screen filled from two JSON asset files, one for the feed entry and one for
 * its comments, and writes fixed like and comment counts into the header. onCreateView loads both
 * assets before building the list adapter, so the adapter gets whatever that loading left in the
 * fields. Back and up both pop this fragment's back stack entry by tag, but only in a single-pane
 * layout.
 */
package com.draratro.tvsideview.functions.sns;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.common.sns.feeds.Feed;
import com.draratro.tvsideview.common.util.IoUtils;
import com.draratro.tvsideview.common.util.Logger2;
import com.draratro.tvsideview.common.webapi.sns.feed.rest.model.FeedComments;
import com.draratro.tvsideview.common.webapi.sns.feed.rest.model.FeedEntry;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.sns.detail.FeedDetailAdapter;
import com.draratro.tvsideview.phone.R;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Demo fragment showing a sample feed detail loaded from assets.
 */
public class DemoFeedDetailFragment extends FunctionFragment {

    public static final String FRAGMENT_TAG = "DemoFeedDetailFragment.tag";
    private static final String TAG = DemoFeedDetailFragment.class.getSimpleName();
    /**
     * Fixed display strings, not counted from the loaded comments.
     */
    private static final String LIKES_COUNT = "124";
    private static final String COMMENTS_COUNT = "16";
    private static final String DETAIL_JSON_FILE = "demo_feed_detail.json";
    private static final String COMMENTS_JSON_FILE = "demo_feed_comments.json";

    private FeedDetailAdapter adapter;
    private Feed feedData;
    private FeedComments comments;
    private boolean isTwoPane = false;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.social_feed_detail, container, false);

        ListView subList = (ListView) rootView.findViewById(R.id.social_feed_detail_list);
        Context context = rootView.getContext();
        // Must run before the adapter is created, because the adapter is built from feedData and
        // comments.
        this.loadDemoData(context);
        // Two-pane mode is found by looking for the detail container in the activity's layout, not
        // in this fragment's view.
        isTwoPane = getActivity().findViewById(R.id.feedDetailContainer) != null;
        adapter = new FeedDetailAdapter(context, feedData, comments);
        subList.setAdapter(adapter);
        bindCounts();
        return rootView;
    }

    private void loadDemoData(Context context) {
        try {
            // If the detail JSON fails to parse, the comments file is never read and both fields
            // keep their earlier values, which are null on first creation.
            this.feedData = new Feed(new FeedEntry(new JSONObject(readAssetText(context, DETAIL_JSON_FILE))));
            this.comments = new FeedComments(new JSONObject(readAssetText(context, COMMENTS_JSON_FILE)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the asset can't be opened or read; the error is logged, and the stream is
     * closed either way.
     */
    public String readAssetText(Context context, String jsonFileName) {
        InputStream is = null;
        String contents = null;
        try {
            try {
                is = context.getAssets().open(jsonFileName);
                contents = IoUtils.readString(is);
            } catch (IOException e) {
                Logger2.error(TAG, "Exeption during loading json file from assets.");
            }
        } finally {
            IoUtils.closeQuietly(is);
        }

        return contents;
    }

    private void bindCounts() {
        TextView likesCountView = (TextView) rootView.findViewById(R.id.social_feed_detail_likes_count);
        likesCountView.setText(LIKES_COUNT);
        TextView commentsCountView = (TextView) rootView.findViewById(R.id.social_feed_detail_comments_count);
        commentsCountView.setText(COMMENTS_COUNT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.social_feed_detail;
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

    @Override
    protected boolean handleUpPressed() {
        return handleBackPressed();
    }

    @Override
    protected boolean handleBackPressed() {
        // In two-pane mode this returns false and pops nothing, leaving the detail to the screen
        // around it. In single pane it pops down to and including the entry tagged with this
        // fragment's tag, and reports the press as handled.
        boolean clean = false;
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
}
