/*
 * Shows the trend list for one keyword inside an expandable list. The keyword, its value and the
 * page position are passed through the fragment arguments. Between onStart and onStop the fragment
 * is registered with the shared UiServiceHelper, which it asks for trends. Results arrive in
 * onTrendsLoaded, which fills the adapter and, when the list is not empty, posts a TrendsRunnable.
 * A request the helper refuses at start is remembered and sent later by resumeRequest. Refreshes
 * use the handler together with the refreshScheduled flag, and cancelRefresh clears both.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.ui.data.TrendsRequest2_2;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.csx.dradatec.nicecount.DradaTecNiceCountClient;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.sns.login.LoginHelper;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public class KeywordPagerFragment extends Fragment {

    static final String TAG = KeywordPagerFragment.class.getSimpleName();

    private static final int MAX_ITEMS = 60;

    private static final String KEY_ARG = "key";

    private static final String VALUE_ARG = "value";

    private static final String POSITION_ARG = "position";

    KeywordPagerAdapter adapter = null;

    /**
     * Set when requestTrends returns false in onStart; resumeRequest clears it and sends the
     * deferred request.
     */
    private boolean pendingRequest = false;

    /**
     * True from onCreate until the end of the first onStart, so only the first request after
     * creation passes true as the third argument.
     */
    private boolean firstStart;

    final Handler handler = new Handler();

    /**
     * While true, onStart reposts refreshRunnable; cancelRefresh resets it and removes the queued
     * runnable.
     */
    boolean refreshScheduled = false;

    final Runnable refreshRunnable = new RefreshRunnable(this);

    final Runnable retryRunnable = new RetryRunnable(this);

    private ExpandableListView listView;

    String keyword;

    String keywordValue;

    int position;

    private final UiServiceHelper.Listener serviceListener = new ServiceStateListener(this);

    /**
     * Last non-null result from onTrendsLoaded, reused in onStart to request nice counts again
     * when the helper is already loaded.
     */
    private Trends trends;

    private TrendsRequest2_2 request;

    /**
     * Stores the values both in fields and in the arguments bundle: the fields serve this instance
     * right away, and onCreate restores them from the bundle when the system recreates the
     * fragment with the empty constructor.
     */
    static KeywordPagerFragment newInstance(String keyword, String keywordValue, int position) {
        Logger.debug(TAG, "newInstance ");

        KeywordPagerFragment instance = new KeywordPagerFragment();

        Bundle args = new Bundle();
        args.putString(KEY_ARG, keyword);
        args.putString(VALUE_ARG, keywordValue);
        args.putInt(POSITION_ARG, position);
        instance.setArguments(args);

        instance.keyword = keyword;
        instance.keywordValue = keywordValue;
        instance.position = position;

        return instance;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments set by newInstance; getArguments() returns null otherwise, and
        // these reads would throw.
        Bundle arguments = getArguments();
        keyword = arguments.getString(KEY_ARG);
        keywordValue = arguments.getString(VALUE_ARG);
        position = arguments.getInt(POSITION_ARG);
        firstStart = true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_keyword_pager_expandable_list, container, false);

        listView = (ExpandableListView) view.findViewById(R.id.listview);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here rather than in onCreate because it needs getView(). It starts with an empty
        // Trends in the loading state until onTrendsLoaded supplies data.
        adapter = new KeywordPagerAdapter(getActivity(), keyword, new Trends(), listView, (ViewGroup) getView().findViewById(R.id.header));
        adapter.setLoading(true);

        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        listView.expandGroup(0);
    }

    @Override
    public void onStart() {
        Logger.info(TAG, "onStart");
        super.onStart();

        // Registered on every start and removed in onStop, so helper callbacks reach this page
        // only while it is started.
        UiServiceHelper.getInstance().registerListener(keyword, serviceListener);

        // If the helper has not loaded yet, a request is issued. Otherwise the cached trends get
        // fresh nice counts, and a scheduled refresh runs now, with removeCallbacks first so it is
        // not queued twice.
        if (!UiServiceHelper.getInstance().isLoaded()) {
            // Remember a request that could not be issued yet so it can be retried later
            if (!UiServiceHelper.getInstance().requestTrends(keyword, keywordValue, firstStart)) {
                pendingRequest = true;
            }
        } else {
            if (trends != null) {
                addNiceCount2(trends);
            }
            if (refreshScheduled) {
                handler.removeCallbacks(refreshRunnable);
                handler.post(refreshRunnable);
            }
        }
        firstStart = false;
    }

    @Override
    public void onStop() {
        Logger.info(TAG, "onStop");

        super.onStop();
        if (UiServiceHelper.getInstance() != null) {
            UiServiceHelper.getInstance().unregisterListener(serviceListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown cancels the refresh so a queued refreshRunnable does not run against the
        // cleared keyword and adapter.
        if (request != null) {
            request.clear();
            request = null;
        }
        listView = null;
        keyword = null;
        keywordValue = null;
        position = 0;
        cancelRefresh();
        adapter = null;
    }

    /**
     * Marks this page's keyword as current in the helper and sends any request deferred in
     * onStart, with false as the third argument.
     */
    public void resumeRequest() {
        if (UiServiceHelper.getInstance() != null) {
            UiServiceHelper.getInstance().setCurrentKeyword(keyword);
            if (pendingRequest) {
                pendingRequest = false;
                UiServiceHelper.getInstance().requestTrends(keyword, keywordValue, false);
            }
        }
    }

    public void cancelRefresh() {
        if (refreshScheduled) {
            refreshScheduled = false;
            handler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean check = true;

        switch (item.getItemId()) {
            case R.id.watchnow_keyword_refresh:
                refresh();
                break;

            case R.id.watchnow_keyword_settings:
                ((LauncherActivity) getActivity()).launchFunction("service:sony.com:tvsideview:settings", null, ExecuteType.unknown);
                break;

            default:
                // Unknown ids return false so that other menu handlers still get the item.
                check = false;
                break;
        }
        return check;
    }


    /**
     * Clears the list and shows loading before forcing a request with true as the third argument.
     */
    private void refresh() {
        if (adapter != null) {
            adapter.setLoading(true);
            adapter.setTrends(new Trends());
        }
        UiServiceHelper.getInstance().requestTrends(keyword, keywordValue, true);
    }

    /**
     * A null result stops loading and shows an empty list without touching the cached trends. A
     * non-null result is cached and shown, and only a non-empty one posts a TrendsRunnable. The
     * adapter checks cover calls that arrive after onDestroy has nulled it.
     */
    final void onTrendsLoaded(final Trends trends1) {
        Logger.error(TAG, "onTrends : " + describeArguments());
        if (trends1 == null) {
            Logger.error(TAG, "onTrends : trends == null");
            if (adapter != null) {
                adapter.setLoading(false);
                adapter.setTrends(new Trends());
            }

        } else {
            Logger.error(TAG, "onTrends : mTrends.data().size() = " + trends1.data().size());
            trends = trends1;

            if (trends.data().size() > 0 && adapter != null) {
                adapter.setLoading(false);
                adapter.setTrends(trends);
                handler.post(new TrendsRunnable(this));
            } else if (adapter != null) {
                adapter.setLoading(false);
                adapter.setTrends(trends);
            }
        }
    }

    String describeArguments() {
        return "key, value, position = " + keyword + ", " + keywordValue + ", " + position;
    }

    /**
     * Collects each trend's non-empty "trends_programId" and asks the nice-count client for those
     * ids, passing the login state and a callback that holds the same Trends. Each Trend's data is
     * cast to Program, and an empty or null Trends makes no request.
     */
    private void addNiceCount2(Trends product) {
        Logger.debug(TAG, "addNiceCount()");

        if (product != null && product.data().size() > 0) {
            List<String> nodeidList = new ArrayList<>();
            for (Trend trend : product.data()) {
                Program program = (Program) trend.data();
                Logger.info(TAG, "addNiceCount() - isLoggedIn : " + program.data().getString("trends_programId") + " program id " + program.id());
                if (!TextUtils.isEmpty(program.data().getString("trends_programId"))) {
                    nodeidList.add(program.data().getString("trends_programId"));
                }
            }
            // For three trends where one has an empty id, this array holds two ids.
            String[] contentIdArray = nodeidList.toArray(new String[0]);

            LoginHelper helper = new LoginHelper(getActivity());
            boolean isLoggedIn = helper.isLoggedIn();
            Logger.info(TAG, "addNiceCount() - isLoggedIn : " + isLoggedIn);

            DradaTecNiceCountClient client = new DradaTecNiceCountClient();
            client.requestNiceCount(getContext(), isLoggedIn, contentIdArray, new NiceCountCallback(this, product));
        }
    }
}
