/*
 * Shows the trends for one keyword in an ExpandableListView inside a SwipeRefreshLayout, fed by
 * the UiServiceHelper singleton. newInstance puts the keyword, its title and the page position
 * into the arguments, and onCreate reads them back, so a fragment the system recreates still has
 * them. onStart registers trendsListener for the keyword and either shows trends already held or
 * starts a fetch. If the fetch is refused, pendingLoad is set, and unregisterTrends retries it
 * when the tab selects this page. Results go through applyTrends into the list adapter. onSelected
 * and onDeselected start and stop a loop that redraws the list every 60 seconds while loading is
 * true.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.ui.data.TrendsRequest2_2;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.LauncherActivity;

public class KeywordTrendsFragment extends Fragment {
    public static final String TAG;
    public static final int REFRESH_INTERVAL_SECONDS = 60;
    /**
     * Only cleared and nulled in onDestroy.
     */
    public TrendsRequest2_2 request;
    public ExpandableListView listView;
    public String keyword;
    public String keywordTitle;
    public int position;
    public MyKeywordListAdapter adapter = null;
    /**
     * The last non-null result. onStart re-applies it when the helper is already loading.
     */
    public Trends trends;
    /**
     * Set when onStart's fetch is refused. unregisterTrends retries the fetch once and clears the
     * flag.
     */
    public boolean pendingLoad = false;
    public final Handler handler = new Handler();
    /**
     * Set by onSelected and cleared by cancelRefresh. It guards refreshRunnable, so the loop stops
     * after the next run once the flag is cleared.
     */
    public boolean loading = false;
    /**
     * True only until the end of the first onStart, so only the first fetch passes true as its
     * last argument.
     */
    public boolean firstLoad;
    public SwipeRefreshLayout refreshLayout;
    public static final String ARG_KEY = "key";
    public static final String ARG_VALUE = "value";
    public static final String ARG_POSITION = "position";

    public final Runnable refreshRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            if (KeywordTrendsFragment.this.adapter == null || !KeywordTrendsFragment.this.loading) {
                return;
            }
            KeywordTrendsFragment.this.adapter.notifyDataSetChanged();
            // Removing pending copies first keeps at most one run scheduled. 60000 ms is
            // REFRESH_INTERVAL_SECONDS times 1000.
            KeywordTrendsFragment.this.handler.removeCallbacks(KeywordTrendsFragment.this.refreshRunnable);
            KeywordTrendsFragment.this.handler.postDelayed(KeywordTrendsFragment.this.refreshRunnable, 60000);
        }
    };
    public final Runnable updateRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            if (KeywordTrendsFragment.this.adapter != null) {
                KeywordTrendsFragment.this.adapter.notifyDataSetChanged();
            }
        }
    };
    public final UiServiceHelper.TrendsListener trendsListener = new UiServiceHelper.TrendsListener() {

        @Override
        public void onTrends(Trends trends) {
            KeywordTrendsFragment.this.applyTrends(trends);
        }

        @Override
        public void onDeselected() {
            KeywordTrendsFragment.this.cancelRefresh();
        }

        @Override
        public void onSelected() {
            // The loading check stops a second selection from scheduling a second loop.
            if (!KeywordTrendsFragment.this.loading) {
                KeywordTrendsFragment.this.loading = true;
                KeywordTrendsFragment.this.handler.removeCallbacks(KeywordTrendsFragment.this.refreshRunnable);
                KeywordTrendsFragment.this.handler.postDelayed(KeywordTrendsFragment.this.refreshRunnable, 60000);
            }
        }
    };

    static {
        TAG = "c";
    }

    public static KeywordTrendsFragment newInstance(String keyword, String keywordTitle, int position) {
        KeywordTrendsFragment keywordTrendsFragment = new KeywordTrendsFragment();
        Bundle bundle = new Bundle();
        // "key" is the value of ARG_KEY, the key onCreate reads back.
        bundle.putString("key", keyword);
        bundle.putString(ARG_VALUE, keywordTitle);
        bundle.putInt(ARG_POSITION, position);
        keywordTrendsFragment.setArguments(bundle);
        // The fields are also set directly, so they hold values before onCreate runs.
        keywordTrendsFragment.keyword = keyword;
        keywordTrendsFragment.keywordTitle = keywordTitle;
        keywordTrendsFragment.position = position;
        return keywordTrendsFragment;
    }

    private void setupRefreshLayout() {
        SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.keyword_trends_fragment_color2));
            this.refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.keyword_trends_fragment_color1));
            this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
                public void onRefresh() {
                    KeywordTrendsFragment.this.loadTrends();
                }
            });
            // The spinner shows from the start and stays until applyTrends receives a result.
            this.refreshLayout.setRefreshing(true);
        }
    }

    public String describeArgs() {
        StringBuilder sb = new StringBuilder();
        sb.append("key, value, position = ");
        sb.append(this.keyword);
        sb.append(", ");
        sb.append(this.keywordTitle);
        sb.append(", ");
        sb.append(this.position);
        return sb.toString();
    }

    public final void loadTrends() {
        if (this.adapter != null) {
            // The list is emptied and set to plain group titles while the new fetch runs.
            this.adapter.setPlainGroupTitles(true);
            this.adapter.updateTrends(new Trends());
        }
        // Passes true as the last argument, as the first onStart does.
        UiServiceHelper.getInstance().fetch(this.keyword, this.keywordTitle, true);
    }

    public void unregisterTrends() {
        if (UiServiceHelper.getInstance() != null) {
            // Despite its name, this makes this page's keyword the selected one in the helper. It
            // then retries a fetch that onStart could not start.
            UiServiceHelper.getInstance().selectKeyword(this.keyword);
            if (this.pendingLoad) {
                this.pendingLoad = false;
                UiServiceHelper.getInstance().fetch(this.keyword, this.keywordTitle, false);
            }
        }
    }

    public void cancelRefresh() {
        if (this.loading) {
            this.loading = false;
            this.handler.removeCallbacks(this.refreshRunnable);
        }
    }

    public final void applyTrends(Trends newTrends) {
        describeArgs();
        // Any result, even a null one, stops the swipe spinner.
        this.refreshLayout.setRefreshing(false);
        // A null result empties the list but keeps the last non-null trends. A non-null result
        // with no data is stored but leaves the list as it was.
        if (newTrends == null) {
            MyKeywordListAdapter myKeywordListAdapter = this.adapter;
            if (myKeywordListAdapter != null) {
                myKeywordListAdapter.setPlainGroupTitles(false);
                this.adapter.updateTrends(new Trends());
            }
        } else {
            newTrends.data().size();
            this.trends = newTrends;
            if (newTrends.data().size() > 0) {
                MyKeywordListAdapter myKeywordListAdapter2 = this.adapter;
                if (myKeywordListAdapter2 != null) {
                    myKeywordListAdapter2.setPlainGroupTitles(false);
                    this.adapter.updateTrends(newTrends);
                    // requestLayout is posted so that it runs after the adapter update has been
                    // processed.
                    this.handler.post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            if (KeywordTrendsFragment.this.getView() != null) {
                                View findViewById = KeywordTrendsFragment.this.getView().findViewById(R.id.find_view_by_id);
                                if (findViewById != null) {
                                    findViewById.requestLayout();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Starts with an empty Trends, so the list shows its group frame before any result
        // arrives.
        this.adapter = new MyKeywordListAdapter(getActivity(), this.keyword, new Trends(), this.listView, (ViewGroup) getView().findViewById(R.id.find_view_by_id));
        this.adapter.setPlainGroupTitles(true);
        this.listView.setAdapter(this.adapter);
        this.listView.setGroupIndicator(null);
        this.listView.expandGroup(0);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override // android.widget.AbsListView.OnScrollListener
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override // android.widget.AbsListView.OnScrollListener
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (KeywordTrendsFragment.this.refreshLayout != null) {
                    // Pull-to-refresh is possible only when the list is scrolled to its first
                    // item. It is not switched off during a refresh, so scrolling cannot cut a
                    // running refresh short.
                    if (firstVisibleItem == 0) {
                        setRefreshEnabled(true);
                    } else if (!KeywordTrendsFragment.this.refreshLayout.isRefreshing()) {
                        setRefreshEnabled(false);
                    }
                }
            }

            public final void setRefreshEnabled(boolean enabled) {
                if (KeywordTrendsFragment.this.refreshLayout != null) {
                    KeywordTrendsFragment.this.refreshLayout.setEnabled(enabled);
                }
            }
        });
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getArguments must be set, which newInstance does. Without it these calls fail.
        this.keyword = getArguments().getString("key");
        this.keywordTitle = getArguments().getString(ARG_VALUE);
        this.position = getArguments().getInt(ARG_POSITION);
        this.firstLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.keyword_trends_fragment_layout1, viewGroup, false);
        this.listView = (ExpandableListView) inflate.findViewById(R.id.list_view_2a8);
        this.refreshLayout = (SwipeRefreshLayout) inflate.findViewById(R.id.swipe_refresh_layout);
        setupRefreshLayout();
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TrendsRequest2_2 trendsRequest2_2 = this.request;
        if (trendsRequest2_2 != null) {
            trendsRequest2_2.clear();
            this.request = null;
        }
        this.listView = null;
        this.refreshLayout = null;
        this.keyword = null;
        this.keywordTitle = null;
        this.position = 0;
        // Stops the redraw loop, so the handler does not keep running refreshRunnable after
        // destruction.
        cancelRefresh();
        this.adapter = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.keyword_tab_fragment_id2) {
            return false;
        }
        ((LauncherActivity) getActivity()).launchFunction("service:sony.com:tvsideview:settings", null, ExecuteType.unknown);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        UiServiceHelper.getInstance().addListener(this.keyword, this.trendsListener);
        // While the helper is loading, no new fetch is started. Held trends are shown again, and
        // the redraw loop runs at once instead of after 60 seconds.
        if (UiServiceHelper.getInstance().isLoading()) {
            if (this.trends != null) {
                applyTrends(this.trends);
                this.handler.post(this.updateRunnable);
            }
            if (this.loading) {
                this.handler.removeCallbacks(this.refreshRunnable);
                this.handler.post(this.refreshRunnable);
            }
        } else if (!UiServiceHelper.getInstance().fetch(this.keyword, this.keywordTitle, this.firstLoad)) {
            this.pendingLoad = true;
        }
        this.firstLoad = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (UiServiceHelper.getInstance() != null) {
            // The listener is removed, so results that arrive while the fragment is stopped never
            // reach applyTrends.
            UiServiceHelper.getInstance().removeListener(this.trendsListener);
        }
    }
}
