/*
 * Shows one feed, passed in the arguments, together with its comments in a list. onCreateView
 * builds a presenter, a source keyed by the feed id and a binder for the header; the binder and
 * this fragment both listen on the source, and the list adapter reads from that same source and
 * presenter. A comments controller wraps the adapter so that events can refresh the comments. Back
 * and up both release the binder and let the presenter decide whether the press was handled, and
 * fragment events that come in a bundle update the feed or refresh the comments.
 */
package com.draratro.tvsideview.functions.sns;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draratro.tvsideview.action.FeedActionListener;
import com.draratro.tvsideview.common.sns.feeds.Feed;
import com.draratro.tvsideview.common.webapi.sns.SnsError;
import com.draratro.tvsideview.common.webapi.sns.feed.rest.model.FeedDetailRequest;
import com.draratro.tvsideview.common.webapi.sns.feed.rest.model.FeedDetailResponse;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.sns.detail.FeedBinder;
import com.draratro.tvsideview.functions.sns.detail.FeedDetailListAdapter;
import com.draratro.tvsideview.functions.sns.detail.FeedEventListener;
import com.draratro.tvsideview.functions.sns.detail.FeedSource;
import com.draratro.tvsideview.functions.sns.detail.impl.DefaultFeedSource;
import com.draratro.tvsideview.functions.sns.feeds.FeedCommentsController;
import com.draratro.tvsideview.functions.sns.feeds.FeedPresenter;
import com.draratro.tvsideview.functions.sns.feeds.impl.DefaultFeedCommentsController;
import com.draratro.tvsideview.functions.sns.feeds.impl.DefaultFeedPresenter;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.FeedState;

/**
 * Fragment showing a single feed with its comments.
 */
public class FeedDetailFragment extends FunctionFragment implements FeedActionListener, FeedEventListener {

    public static final String FRAGMENT_TAG = "FeedDetailFragment.tag";
    public static final String ARG_FEED = "com.draratro.tvsideview.functions.sns.FeedDetailFragment.ARG_FEED";
    private boolean mockMode;

    private FeedDetailListAdapter detailAdapter;
    FeedPresenter feedPresenter;
    FeedCommentsController commentsController;
    Dialog dialog;
    FeedBinder feedBinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a Feed under ARG_FEED; its id picks the source, and the whole
        // feed seeds both the binder and the adapter.
        Feed feed = (Feed) getArguments().getSerializable(ARG_FEED);

        final View rootView = inflater.inflate(R.layout.social_feed_detail, container, false);
        ListView subList = (ListView) rootView.findViewById(R.id.social_feed_detail_list);
        // Two-pane mode is found from the activity's layout and passed on to the presenter.
        boolean isTwoPane = getActivity().findViewById(R.id.feedDetailContainer) != null;

        feedPresenter = new DefaultFeedPresenter(this, rootView, isTwoPane, true);
        FeedSource feedSource = new DefaultFeedSource(feed.getId());

        feedBinder = new FeedBinder(rootView, feed);
        feedBinder.setPresenter(feedPresenter);
        // Both are registered on the same source, so the header binder and this fragment are told
        // about the same source events.
        feedSource.addListener(feedBinder);
        feedSource.addListener(this);

        detailAdapter = new FeedDetailListAdapter(rootView.getContext(), feedSource, feedPresenter, feed);
        subList.setAdapter(detailAdapter);

        commentsController = new DefaultFeedCommentsController(detailAdapter);
        return rootView;
    }

    @Override
    protected boolean handleUpPressed() {
        // The binder is released before the presenter handles the press, whatever the presenter
        // then returns.
        feedBinder.release();
        return feedPresenter.handleBack();
    }

    @Override
    protected boolean handleBackPressed() {
        feedBinder.release();
        return feedPresenter.handleBack();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected int getContainerType() {
        // Mock mode gives container type 1, the value the demo fragments use, and otherwise 0;
        // mockMode is false until setMockMode is called.
        return isMockMode() ? 1 : 0;
    }

    @Override
    protected CharSequence formatTitle(CharSequence clientName) {
        return "";
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:feed:detail_mock";
    }

    public boolean isMockMode() {
        return mockMode;
    }

    public void setMockMode(boolean mock) {
        mockMode = mock;
    }

    @Override
    public void onFragmentEvent(Bundle bundle) {
        // The event type and payload are read from fixed bundle keys. A feed update rebinds the
        // header with the new feed, a comments update asks the controller to reload, any other
        // type is ignored, and each is skipped when its object has not been created yet.
        if ("FeedsActionExecutorImpl.ACTION_FEED_UPDATED".equals(bundle.getString("FragmentEventListener.type"))) {
            Feed feed = (Feed) bundle.getSerializable("FragmentEventListener.data");
            if (feedBinder != null) {
                feedBinder.update(feed);
            }
        }
        else if ("FeedsActionExecutorImpl.ACTION_FEED_COMMENTS_UPDATED".equals(bundle.getString("FragmentEventListener.type"))) {
            if (commentsController != null) {
                commentsController.refresh();
            }
        }
    }

    @Override
    public void onFeedResponse(FeedDetailRequest request, FeedDetailResponse result) {}

    @Override
    public void onFeedError(FeedState state, SnsError error) {
        if (getActivity() == null) {
            return;
        }
    }
}
