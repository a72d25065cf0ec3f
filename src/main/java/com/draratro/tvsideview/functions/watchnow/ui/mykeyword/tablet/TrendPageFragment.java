/*
 * Shows the trends for one section, chosen by position, in a list with a progress bar and an
 * empty-text view. In onStart it registers listener with UiServiceHelperTablet and builds or
 * refreshes a TrendListAdapter; onStop unregisters it. The helper then pushes new trend groups,
 * loading changes and page selections through listener. While this page is the selected one,
 * refreshRunnable redraws the list every sixty seconds, and selecting another page stops it.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draratro.sel.espresso.model.Trend;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.watchnow.ui.FragmentPresenter;

import app.keyword.KeywordFragment;

import java.util.List;

@SuppressLint({"NewApi"})
public class TrendPageFragment extends Fragment {
    public static final String ARG_POSITION = "position";
    // The 60000 ms delay used by refreshRunnable is this interval times 1000.
    public static final int REFRESH_INTERVAL_SECONDS = 60;
    public static final String TAG = "e";
    public TrendListAdapter adapter = null;
    public ListView listView;
    public TextView emptyView;
    public boolean refreshPending = false;
    public int position;
    public ProgressBar progressBar;
    public final Handler handler = new Handler();
    // One list of trends per section; this page reads the entry at position.
    public List<List<Trend<?>>> trends;
    // Static, so one listener is shared by every page and receives each page's loading changes.
    public static LoadingListener loadingListener;

    public interface LoadingListener {
        void onLoadingChanged(Boolean bool);
    }

    // Runs only while refreshPending is set. It redraws the list and schedules itself again 60000
    // ms later, removing any queued copy first so that only one stays pending.
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (TrendPageFragment.this.adapter != null && TrendPageFragment.this.refreshPending) {
                TrendPageFragment.this.adapter.notifyDataSetChanged();
                TrendPageFragment.this.handler.removeCallbacks(TrendPageFragment.this.refreshRunnable);
                TrendPageFragment.this.handler.postDelayed(TrendPageFragment.this.refreshRunnable, 60000);
            }
        }
    };
    // One-off redraw; the adapter check makes it a no-op after onDestroy clears adapter.
    public final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (TrendPageFragment.this.adapter != null) {
                TrendPageFragment.this.adapter.notifyDataSetChanged();
            }
        }
    };
    public final UiServiceHelperTablet.Callback2 listener = new UiServiceHelperTablet.Callback2() {
        @Override
        public void onTrendsUpdated(List<List<Trend<?>>> trends) {
            TrendPageFragment.this.trends = trends;
            TrendPageFragment.this.trends.get(TrendPageFragment.this.position).size();
            if (TrendPageFragment.this.adapter != null) {
                TrendPageFragment.this.adapter.updateTrendGroups(TrendPageFragment.this.trends);
            }
        }

        @Override
        public void onLoadingChanged(Boolean isLoading) {
            loadingListener.onLoadingChanged(isLoading);
            TrendPageFragment.this.updateVisibility(isLoading);
        }

        @Override
        public void onPageSelected(int position) {
            if (TrendPageFragment.this.position == position) {
                if (!refreshPending) {
                    refreshPending = true;
                    TrendPageFragment.this.handler.removeCallbacks(TrendPageFragment.this.refreshRunnable);
                    TrendPageFragment.this.handler.postDelayed(TrendPageFragment.this.refreshRunnable, 60000);
                }
                return;
            }
            TrendPageFragment.this.stopAutoRefresh();
        }
    };

    // The position goes into the arguments so that onCreate can restore it when the framework
    // recreates the fragment. The field is also set so it is usable before onCreate runs.
    public static TrendPageFragment newInstance(int position) {
        TrendPageFragment result = new TrendPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        result.setArguments(args);
        result.position = position;
        return result;
    }

    public static void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    // Clears the shared listener whatever argument is passed.
    public static void clearLoadingListener(LoadingListener listener) {
        loadingListener = null;
    }

    // Reports this page's position to the helper as the selected page.
    public void requestTrends() {
        if (UiServiceHelperTablet.getInstance() != null) {
            UiServiceHelperTablet.getInstance().notifyPageSelected(this.position);
        }
    }

    public void stopAutoRefresh() {
        if (this.refreshPending) {
            this.refreshPending = false;
            this.handler.removeCallbacks(this.refreshRunnable);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    // Does nothing until all three views exist, so not before onCreateView or after onDestroy.
    // When not loading it reads trends, so trends must already be set; an empty text is only
    // chosen when trends has an entry for position.
    public final void updateVisibility(Boolean isLoading) {
        if (!(this.listView == null || this.progressBar == null || this.emptyView == null)) {
            if (isLoading) {
                this.listView.setVisibility(View.INVISIBLE);
                this.emptyView.setVisibility(View.INVISIBLE);
                this.progressBar.setVisibility(View.VISIBLE);
                return;
            }
            this.listView.setVisibility(View.VISIBLE);
            this.listView.setEmptyView(this.emptyView);
            this.progressBar.setVisibility(View.GONE);
            if (this.position < this.trends.size()) {
                if (this.trends.get(this.position).size() == 0) {
                    // Without helper state the message depends on the section; with state, the
                    // generic no-programs text is shown.
                    if (UiServiceHelperTablet.getInstance() == null || !UiServiceHelperTablet.getInstance().hasState()) {
                        setEmptyText(this.emptyView);
                    } else {
                        this.emptyView.setText(R.string.epg_no_programs);
                    }
                    this.emptyView.setVisibility(View.VISIBLE);
                    this.listView.setVisibility(View.GONE);
                } else {
                    this.emptyView.setVisibility(View.GONE);
                    this.listView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Chooses the message by the section name at position: "broadcast", "recordings", or any other
    // name. Requires the helper instance and its section names, with an entry at position.
    public final void setEmptyText(TextView empty) {
        List<String> names = UiServiceHelperTablet.getInstance().getSectionNames();
        if (names.get(this.position).equals("broadcast")) {
            empty.setText(R.string.IDMR_TEXT_NO_TV_PROG_DATA);
        } else if (names.get(this.position).equals("recordings")) {
            empty.setText(R.string.IDMR_TEXT_NO_RECORDED_PROG_DATA);
        } else {
            empty.setText(R.string.IDMR_TEXT_NO_VIDEO_DATA);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the position saved by newInstance.
        this.position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.watchnow_mykeyword_trendpage_fragment, container, false);
        this.listView = (ListView) result.findViewById(R.id.watchnow_mykeyword_trendpage_list);
        // Tells the parent's tablet presenter to enable refresh only while the first visible item
        // is 0, meaning the list is scrolled to the top. Other parents or presenters are left
        // alone.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Fragment keywordFragment = TrendPageFragment.this.getParentFragment();
                if (keywordFragment instanceof KeywordFragment) {
                    FragmentPresenter presenter = ((KeywordFragment) keywordFragment).getPresenter();
                    if (presenter instanceof TvsTileFragmentImplTablet) {
                        ((TvsTileFragmentImplTablet) presenter).setRefreshEnabled(firstVisibleItem == 0);
                    }
                }
            }
        });
        this.progressBar = (ProgressBar) result.findViewById(R.id.watchnow_mykeyword_trendpage_progress);
        this.emptyView = (TextView) result.findViewById(R.id.watchnow_mykeyword_trendpage_empty);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.listView = null;
        this.emptyView = null;
        this.progressBar = null;
        this.trends = null;
        stopAutoRefresh();
        this.position = 0;
        this.adapter = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (UiServiceHelperTablet.getInstance() != null) {
            UiServiceHelperTablet.getInstance().addListener(this.listener);
            // On the first start, before trends have loaded, or when the list view has no adapter,
            // a new adapter is built from the helper's current trends. Otherwise the existing
            // adapter is refreshed.
            if (!UiServiceHelperTablet.getInstance().hasLoadedTrends() || this.adapter == null
                    || this.listView.getAdapter() == null) {
                this.trends = UiServiceHelperTablet.getInstance().getSectionTrends();
                this.adapter = new TrendListAdapter(getActivity(), this.trends, this.position);
                this.listView.setAdapter(this.adapter);
                updateVisibility(Boolean.valueOf(false));
                return;
            }
            // Reuses the existing adapter and redraws it on the next pass of the handler. If
            // auto-refresh is on, refreshRunnable runs at once, which also schedules the next
            // sixty-second run.
            if (this.trends != null) {
                this.handler.post(this.notifyRunnable);
            }
            if (this.refreshPending) {
                this.handler.removeCallbacks(this.refreshRunnable);
                this.handler.post(this.refreshRunnable);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (UiServiceHelperTablet.getInstance() != null) {
            UiServiceHelperTablet.getInstance().removeListener(this.listener);
        }
    }
}
