/*
 * Shows the trends for one keyword as a page holding an expandable list. The keyword, its value
 * and the page position come from the arguments set in newInstance. Between onStart and onStop the
 * fragment registers a TrendsListener with the KeywordTrendsManager singleton and asks the manager
 * for trends; results arrive through onTrendsLoaded, which feeds KeywordTrendsAdapter. A request
 * that cannot start in onStart is remembered and sent again by retryLoad.
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.ui.data.TrendsRequest2_2;
import com.draratro.tvsideview.common.launcher.ShortcutTarget;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.social.api.nice.NiceCountRequester;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.sns.login.SnsLoginChecker;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneKeywordPagerFragment extends SherlockFragment {
    static final String TAG = PhoneKeywordPagerFragment.class.getSimpleName();
    final Handler handler = new Handler();
    private final TrendsListener trendsListener = new KeywordTrendsListener(this);
    /**
     * Tells whether refreshRunnable is pending on handler. onStart reposts it when the flag is
     * set, and cancelRefresh clears it.
     */
    boolean refreshScheduled = false;
    String keyword;
    String value;
    int position;
    private ExpandableListView listView;
    private TrendsRequest2_2 trendsRequest;
    private static final String ARG_KEY = "key";
    private static final String ARG_VALUE = "value";
    private static final String ARG_POSITION = "position";
    private static final int MAX_LENGTH = 60;
    /**
     * The last non-null result from onTrendsLoaded, kept so onStart can request nice counts for it
     * again.
     */
    private Trends trends;
    final Runnable refreshRunnable  = new RefreshRunnable2(this);
    final Runnable notifyRunnable = new NotifyRunnable(this);
    KeywordTrendsAdapter adapter = null;
    /**
     * Set when requestTrends in onStart returns false; retryLoad consumes it and asks once more.
     */
    private boolean needsReload = false;

    static PhoneKeywordPagerFragment newInstance(String key, String value, int position) {
        Logger.debug(TAG, "newInstance ");
        PhoneKeywordPagerFragment fragment = new PhoneKeywordPagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putString(ARG_VALUE, value);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        // The fields are set directly as well as in the arguments. onCreate reads them back from
        // the arguments, which is what survives re-creation by the system.
        fragment.keyword = key;
        fragment.value = value;
        fragment.position = position;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyword = getArguments().getString(ARG_KEY);
        value = getArguments().getString(ARG_VALUE);
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.phone_keyword_pager_expandable_list, container, false);
        listView = (ExpandableListView) rootView.findViewById(R.id.listview);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with an empty Trends in its loading state, with its first group
        // expanded, until onTrendsLoaded supplies data.
        adapter = new KeywordTrendsAdapter(getActivity(), keyword, new Trends(), listView, (ViewGroup) getView().findViewById(R.id.header));
        adapter.setLoading(true);
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        listView.expandGroup(0);
    }

    @Override
    public void onStart() {
        Logger.info(TAG, "onStart");
        super.onStart();
        // The listener is keyed by this page's keyword and is removed again in onStop.
        KeywordTrendsManager.getInstance().addTrendsListener(keyword, trendsListener);
        if (!KeywordTrendsManager.getInstance().isLoaded()) {
            // Until the manager has loaded, a non-forced request is made. A false return is
            // remembered in needsReload so that retryLoad repeats the request.
            if (!KeywordTrendsManager.getInstance().requestTrends(keyword, value, false)) {
                needsReload = true;
             }
        }
        else {
            // Once the manager has loaded, cached trends get their nice counts requested again. A
            // scheduled refresh is removed and reposted, so only one copy of it is queued.
            if (trends != null) {
                addNiceCount2(trends);
            }
            if (refreshScheduled) {
                handler.removeCallbacks(refreshRunnable);
                handler.post(refreshRunnable);
            }
        }
    }

    @Override
    public void onStop() {
        Logger.info(TAG, "onStop");
        super.onStop();
        if(KeywordTrendsManager.getInstance()!=null){
    		KeywordTrendsManager.getInstance().removeTrendsListener(trendsListener);
    	}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (trendsRequest != null) {
            trendsRequest.clear();
            trendsRequest = null;
        }
        listView = null;
        keyword = null;
        value = null;
        position = 0;
        cancelRefresh();
        adapter=null;
    }

    public void retryLoad() {
    	if(KeywordTrendsManager.getInstance()!=null){
    		// The keyword is selected on every retry. The request is repeated only when
    		// needsReload is set, and the flag is cleared first so the request is sent once.
    		KeywordTrendsManager.getInstance().selectKeyword(keyword);
    		if (needsReload) {
    			needsReload = false;
    			KeywordTrendsManager.getInstance().requestTrends(keyword, value, false);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.watchnow_keyword_refresh:
                refresh();
                consumed = true;
                break;
            case R.id.watchnow_keyword_settings:
                ((LauncherActivity)getActivity()).launchService("service:sony.com:tvsideview:settings", null, ShortcutTarget.unknown);
                consumed = true;
                break;
            default:
                break;
        }
        return consumed;
    }

    private void refresh() {
        if(adapter!=null){
        	adapter.setLoading(true);
        	adapter.setTrends(new Trends());
        }
        // Passes true, where onStart and retryLoad pass false. The list is emptied and put into
        // loading first, so old rows are not shown while waiting.
        KeywordTrendsManager.getInstance().requestTrends(keyword, value, true);
    }

    final void onTrendsLoaded(Trends trends) {
        Logger.error(TAG, "onTrends : " + describe());
        // A null result ends loading with an empty list and leaves the cached trends unchanged.
        if (trends == null) {
            Logger.error(TAG, "onTrends : trends == null");
            if(adapter!=null) {
            	adapter.setLoading(false);
            	adapter.setTrends(new Trends());
            }
        }
        else {
            Logger.error(TAG, "onTrends : mTrends.data().size() = " + trends.data().size());
            this.trends = trends;
            // A non-null but empty result ends loading with an empty list.
            if (trends.data().size() > 0) {
				if (adapter != null) {
					adapter.setLoading(false);
					adapter.setTrends(trends);
					// Only a non-empty result posts a TrendsUpdateRunnable, and only while the
					// adapter still exists.
					handler.post(new TrendsUpdateRunnable(this));
				}
            }
            else if (adapter != null) {
				adapter.setLoading(false);
				adapter.setTrends(trends);
            }
        }
    }

    String describe() {
        return "key, value, position = " + keyword + ", " + value + ", " + position;
    }

    private void addNiceCount2(Trends trends) {
        Logger.debug(TAG, "addNiceCount()");

        // Nothing is requested for null or empty trends. Each trend's data is cast to Program to
        // take its id, so any entry holding something else throws ClassCastException.
        if (trends != null && trends.data().size() > 0) {
            List<String> ids = new ArrayList<String>();

            for (Trend trend : trends.data().asList()) {
                ids.add(((Program) trend.data()).id());
            }

            String[] idArray = ids.toArray(new String[0]);

            // The current SNS login state is sent along with the ids, and the callback receives
            // the same trends object.
            boolean isLoggedIn = new SnsLoginChecker(getActivity()).isLoggedIn();
            Logger.info(TAG, "addNiceCount() - isLoggedIn : " + isLoggedIn);

            new NiceCountRequester().requestNiceCounts(isLoggedIn, idArray, new NiceCountCallback2(this, trends));
        }
    }

}
