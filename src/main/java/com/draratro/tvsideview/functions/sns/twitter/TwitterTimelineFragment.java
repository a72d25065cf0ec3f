/*
 * Shows the tweets that a search keyword finds, inside a details screen, and opens searches or
 * single tweets in the Twitter app, falling back to the browser. onCreate reads the keyword and a
 * Japanese-notice flag from the arguments. onCreateView builds the views, the callbacks and the
 * list. onStart then checks sign-in: when signed in it loads, otherwise it shows a login button.
 * loadTimeline logs in as a guest when there is no session, searches when no tweets are held, and
 * otherwise shows the held tweets; the guest-login and search callbacks receive this fragment.
 * Methods that touch views check isViewDestroyed first, because onDestroyView nulls them.
 */
package com.draratro.tvsideview.functions.sns.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ApplicationID;
import com.draratro.tvsideview.common.csx.calutil.SignInGateway;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.BaseForAllDetailsFragment;
import com.draratro.tvsideview.functions.sns.login.DefaultSnsLoginChecker;
import com.draratro.tvsideview.functions.sns.login.SocialLoginActivity;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.IntentUtil;
import com.draratro.tvsideview.util.detail.DetailHelper;
import com.draratro.tvsideview.util.detail.DetailHelperFactory;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.AppSession;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.woozzu.android.widget.RefreshableListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TwitterTimelineFragment extends BaseForAllDetailsFragment {
    /**
     * Bundle key for the search text read in onCreate. That text becomes the query sent to the
     * search service and the value getSearchKeyword returns.
     */
    public static final String ARG_SEARCH_KEYWORD = "sns:twitter_search:keyword";
    /**
     * Bundle key for a boolean, default false, that decides whether the escape_clause_for_jp view
     * appears once loading ends.
     */
    public static final String ARG_IS_JP = "isjp";
    public static final String KEYWORD_PLACEHOLDER = "[KEYWORD]";
    public static final String TWITTER_BASE_URL = "https://twitter.com/";
    /**
     * Web search URL used when no app handles the twitter: link. The placeholder is replaced by
     * the URL-encoded query, so "a b" becomes q=a+b.
     */
    public static final String SEARCH_URL_TEMPLATE = "https://twitter.com/search?q=" + KEYWORD_PLACEHOLDER + "&src=typd&mode=realtime";

    public static final String logTag = "TwitterTimelineFragment";
    View contentView;
    FrameLayout openButtonLayout;
    DetailHelper utilHelper;
    RefreshableListView timelineList;
    /**
     * loadTimeline treats a null session as the cue to log in as a guest before searching.
     */
    AppSession session;
    /**
     * Cached search result. When it is non-null, loadTimeline shows these tweets instead of
     * searching again.
     */
    List<Tweet> tweets;
    LoadCallback primaryCallback;
    LoadCallback secondaryCallback;
    int lastPosition;
    String searchKeyword;
    /**
     * Default of 10, replaced in onCreateView by the max_number_tweets_fetched integer resource.
     */
    int maxTweetCount = 10;

    private boolean isJapanese = false;
    /**
     * True between onStart and onStop. It is set before super.onStart, so it already holds while
     * the login check runs.
     */
    boolean started;

    HashMap<String, String> queryParams;

    private final int retryLimit = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        maxTweetCount = getResources().getInteger(R.integer.max_number_tweets_fetched);
        contentView = inflater.inflate(R.layout.detail_twitter_timeline_fragment, inflateDetailContainer(), false);
        utilHelper = DetailHelperFactory.create(getActivity());
        queryParams = new HashMap<String, String>();
        // Inflated without a parent and kept apart from contentView.
        openButtonLayout = (FrameLayout)inflater.inflate(R.layout.detail_twitter_timeline_open_button, null, false);

        Button twitterOpenBtn = (Button)openButtonLayout.findViewById(R.id.twitter_timeline_open_in_twitter_btn);
        // The null check lets a layout without this button id still work, just without the
        // open-in-Twitter listener.
        if (twitterOpenBtn != null) {
            twitterOpenBtn.setOnClickListener(new OpenInTwitterClickListener(this));
        }
        lastPosition = 0;
        // Both calls need contentView to exist already, because initListView looks up the list
        // inside it. The spinner then stays visible until onStart chooses between loading and the
        // login prompt.
        initCallbacks();
        initListView();
        showLoading(true);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Drops view references so the old hierarchy is not held. Later UI methods check
        // isViewDestroyed before touching contentView.
        contentView = null;
        openButtonLayout = null;
        utilHelper = null;
        if (null != queryParams) {
            queryParams.clear();
            queryParams = null;
        }
        timelineList = null;
        super.onDestroyView();
    }

    /**
     * リストのリスナを設定する。
     */
    void initListView() {
        // A missing list id would leave timelineList null, and the next line would throw.
        timelineList = (RefreshableListView)contentView.findViewById(R.id.twitter_timeline_list);
        timelineList.setOnRefreshListener(new TimelineRefreshListener(this));
    }

    /**
     * 読み込み用のコールバックを生成する。
     */
    void initCallbacks() {
        primaryCallback = new PrimaryLoadCallback(this);
        secondaryCallback = new SecondaryLoadCallback(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Arguments are optional: without them, searchKeyword stays null and isJapanese stays
        // false.
        if (args != null) {
            searchKeyword = args.getString(ARG_SEARCH_KEYWORD);
            isJapanese = args.getBoolean(ARG_IS_JP, false);
        }
    }

    @Override
    public void onStart() {
        started = true;
        super.onStart();
        // Runs on every start, so returning to this screen, for example after the login activity,
        // re-checks sign-in and reloads.
        checkLoginState();
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();
    }

    /**
     * 詳細画面がユーザに見えたとき
     */
    @Override
    public void onDetailReady() {
        Logger.debug(logTag, "onPageSelected()");
        super.onDetailReady();

        Activity activity = getActivity();
        // Sends a usage log with the keyword and the current sign-in state. It is skipped while
        // the fragment is detached.
        if (activity != null) {
            ((TvSideView) activity.getApplicationContext())
                    .getActivityLogger().sendApplicationLog(ApplicationID.twitter, getSearchKeyword(), new DefaultSnsLoginChecker().isLoggedIn(SignInGateway.CsxAuth.TWITTER));
        }
    }

    /**
     * ローディング表示を切り替える
     */
    protected void showLoading(boolean showLoading) {
        if (contentView != null) {
            contentView.findViewById(R.id.twitter_timeline_list).setVisibility(showLoading ? View.GONE : View.VISIBLE);
            contentView.findViewById(R.id.twitter_timeline_load_progressbar).setVisibility(showLoading ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.twitter_timeline_twitter_login_info).setVisibility(View.GONE);
            // The notice shows only when not loading and isJapanese is true. For example,
            // showLoading(false) with isJapanese false keeps it GONE.
            contentView.findViewById(R.id.escape_clause_for_jp).setVisibility(showLoading || !isJapanese ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * ツイートを取得。 セッションがない場合はゲストとしてログインする。
     */
    protected void loadTimeline() {
        // リストを空にする
        bindTweets(null);

        // The list was just emptied, so each branch fills it again. With no session it logs in as
        // a guest; with a session but no cache it searches; with both it shows the cache.
        if (null == session) {
            logInGuest();
        } else if (null == tweets) {
            searchTweets();
        } else {
            showTweets(tweets);
        }
    }

    /**
     * アプリとしてログイン
     */
    final void logInGuest() {
        // Initializes the Twitter SDK if that has not happened yet. getActivity must be non-null
        // here, because this method dereferences it twice.
        if (!TwitterInitializer.isInitialized()) {
            TwitterInitializer.initialize(getActivity().getApplicationContext());
        }
        Context appContext = getActivity().getApplicationContext();
        // Login is asynchronous, and its result goes to GuestLoginCallback together with this
        // fragment and the application context.
        Twitter.getInstance().core.logInGuest(new GuestLoginCallback(this, appContext));
    }

    final void searchTweets() {
        // Needs session to be set already. It asks for 10 results, which arrive asynchronously in
        // SearchTweetsCallback.
        TwitterApiClient apiClient = Twitter.getInstance().core.getApiClient(session);
        SearchTweetsCallback cb = new SearchTweetsCallback(this);
        apiClient.getSearchService().tweets(searchKeyword, null, null, null, null, 10, null, null, null, true, cb);
    }

    protected void showTweets(final List<Tweet> tweets) {
        if (!isViewDestroyed()) {
            // The list is handed to the UI thread, so callers on other threads can use this
            // method.
            getActivity().runOnUiThread(new ShowTweetsRunnable(this, tweets));
        }
    }

    /**
     * Twitterへログインを実行する
     */
    protected void openLogin() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            SocialLoginActivity.start(activity, SignInGateway.CsxAuth.TWITTER, true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Collapses the pull-to-refresh header each time the page becomes visible. timelineList is
        // null before onCreateView and after onDestroyView, hence the check.
        if (isVisibleToUser && timelineList != null) {
            timelineList.hideHeader();
        }
    }

    protected void showLoginPrompt() {
        if (!isViewDestroyed()) {
            // Reuses showLoading(true) to hide the list and the notice, then swaps the progress
            // bar for the login panel.
            showLoading(true);
            contentView.findViewById(R.id.twitter_timeline_load_progressbar).setVisibility(View.GONE);
            contentView.findViewById(R.id.twitter_timeline_twitter_login_info).setVisibility(View.VISIBLE);

            String snsStr = getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_SERVICE_TWITTER_STRING);
            // The button label is the login text formatted with the Twitter service name.
            String txt = getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_LOGIN_TO_SERVICE, snsStr);

            Button btn = (Button)contentView.findViewById(R.id.twitter_timeline_twitter_login_btn);
            btn.setText(txt);
            btn.setOnClickListener(new LoginButtonClickListener(this));
        }
    }

    protected void showNoPosts() {
        if (!isViewDestroyed()) {
            contentView.findViewById(R.id.twitter_timeline_load_progressbar).setVisibility(View.GONE);
            contentView.findViewById(R.id.twitter_timeline_no_post).setVisibility(View.VISIBLE);
        }
    }

    protected void showLoadError() {
        if (!isViewDestroyed()) {
            contentView.findViewById(R.id.twitter_timeline_load_progressbar).setVisibility(View.GONE);
            contentView.findViewById(R.id.twitter_timeline_error_retrieving_content).setVisibility(View.VISIBLE);
        }
    }

    TweetItemListener itemListener = new TimelineItemListener(this);

    void bindTweets(List<Tweet> tweets) {

        if (!isViewDestroyed()) {
            List<Tweet> newTweets;
            // A null list is replaced by an empty one, so the adapter never gets null. A new
            // adapter is built on every call.
            if (tweets == null) {
                newTweets = Collections.emptyList();
            } else {
                newTweets = tweets;
            }
            TweetListAdapter tweetAdapter = new TweetListAdapter(getActivity(), itemListener, newTweets);
            ListView listView = (ListView)contentView.findViewById(R.id.twitter_timeline_list);
            listView.setAdapter(tweetAdapter);
        }
    }

    protected void checkLoginState() {
        Activity activitry = this.getActivity();
        if (activitry != null) {
            if (!TwitterInitializer.isInitialized()) {
                TwitterInitializer.initialize(activitry.getApplicationContext());
            }

            DefaultSnsLoginChecker checker = new DefaultSnsLoginChecker();
            // Checks the app's own Twitter sign-in record, not the guest session. Signed-in users
            // get a search through a guest app session, and everyone else sees the login prompt.
            boolean isLogon = checker.isLoggedIn(SignInGateway.CsxAuth.TWITTER);
            if (isLogon) {
                showLoading(true);
                loadTimeline();
            } else {
                showLoginPrompt();
            }
        }
    }

    private void openSearchInTwitter(String query) {
        try {
            if (getActivity() == null || query == null) {
                return;
            }
            Intent intent = new Intent();
            Uri.Builder b = new Uri.Builder();
            b.scheme("twitter").authority("search").appendQueryParameter("query", query);
            intent.setData(b.build());
            if (IntentUtil.isResolvable(getActivity(), intent)) {
                startActivity(intent);
            } else {
                // UTF-8 support is required of every Java platform, so the catch below only logs.
                String encodedQuery = URLEncoder.encode(query, "utf-8");
                IntentUtil.openUrl(getActivity(), SEARCH_URL_TEMPLATE.replace(KEYWORD_PLACEHOLDER, encodedQuery));
            }
        } catch (UnsupportedEncodingException e) {
            Logger.logException(e);
        }
    }

    final void openTweet(String status, String screenId) {
        if (null == getActivity() || null == status || null == screenId) {
            return;
        }

        Intent intent = new Intent();
        Uri.Builder b = new Uri.Builder();
        b.scheme("twitter").authority("tweet").appendQueryParameter("status_id", status);
        intent.setData(b.build());
        if (IntentUtil.isResolvable(getActivity(), intent)) {
            startActivity(intent);
        } else {
            String url = TWITTER_BASE_URL + screenId + "/status/" + status;
            IntentUtil.openUrl(getActivity(), url);
        }
    }

    /**
     * 読み込み処理のコールバック。
     */
    interface LoadCallback {
        /**
         * initCallbacks creates the two implementations held in primaryCallback and
         * secondaryCallback.
         */
        void onLoaded();
    }

    /**
     * Returns null when no arguments were given. The same value feeds both the search query and
     * the usage log.
     */
    public String getSearchKeyword() {
        return searchKeyword;
    }

}
