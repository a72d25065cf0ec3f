/*
 * Shows one category page of trend entries, picked by `position`, as a list with a progress bar
 * and an empty-state message. In `onStart` it registers `trendListener` with the
 * `KeywordDataManager` singleton, and `onStop` removes it. It also attaches or builds a
 * `TopPicksAdapter` over the manager's trend lists, requests counts for the programs, and sets
 * which views are visible. `trendLists` holds one inner list per category; this page reads only
 * the inner list at `position`. Auto refresh posts `refreshRunnable` on `handler` while
 * `autoRefreshing` is true, and `stopAutoRefresh` or `onDestroy` cancels it.
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.webapi.service.nice.NiceCountRequester;
import com.draratro.tvsideview.functions.sns.login.SnsLoginChecker;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TopPicksSLPagerFragment extends SherlockFragment {
    static final String TAG = TopPicksSLPagerFragment.class.getSimpleName();
    private static final String ARG_POSITION = "position";

    private static final int REFRESH_INTERVAL = 60;

    private ListView listView;
    private ProgressBar progressBar;
    private TextView noContentText;
    /**
     * Index into `trendLists` and into the manager's category keys. `onCreate` reads it back from
     * the arguments, so a fragment re-created by the framework still gets the right page.
     */
    int position;
    TopPicksAdapter adapter;
    /**
     * One inner list per category. `onStart` assigns it and `onDestroy` clears it.
     */
    List<List<Trend<?>>> trendLists;

    /**
     * Created on the thread that builds the fragment, and used only to post and remove
     * `refreshRunnable`.
     */
    final Handler handler = new Handler();
    /**
     * Read by `onStart` to decide whether to post a refresh again. Only `stopAutoRefresh` clears
     * it.
     */
    boolean autoRefreshing = false;

    final Runnable refreshRunnable = new RefreshRunnable(this);
    final Runnable retryRunnable = new RetryRunnable(this);

    /**
     * Registered in `onStart` and removed in `onStop`, so the manager reaches this page only while
     * it is started.
     */
    private final LoadListener trendListener = new TrendListenerImpl(this);

    /**
     * Stores the position in the arguments bundle as well as the field, because the framework
     * re-creates fragments through the no-argument constructor.
     */
    static TopPicksSLPagerFragment newInstance(int position) {
        TopPicksSLPagerFragment f = new TopPicksSLPagerFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        f.position = position;
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is read without a null check, so the fragment must have been created through
        // `newInstance` or given arguments some other way.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public void onStart() {
        Logger.info(TAG, "onStart() : " + KeywordDataManager.getInstance().isLoaded());

        super.onStart();

        // Registering before the loaded check means an update that arrives after this point still
        // reaches the page.
        KeywordDataManager.getInstance().addListener(trendListener);
        // With an adapter already built and data loaded, the adapter is set on a re-created list
        // view and the counts and view state are refreshed. Otherwise
        // a new adapter is built over a copy of the manager's outer list. This relies on
        // onCreateView having set listView.
        if (adapter != null && KeywordDataManager.getInstance().isLoaded()) {
            trendLists = KeywordDataManager.getInstance().getTrendLists();
            // After a view re-creation the new `ListView` has no adapter, so the kept adapter is
            // attached again. The reference check skips the attach when it is already set.
            if (listView.getAdapter() != adapter) {
                listView.setAdapter(adapter);
            }
            if (trendLists != null) {
                fetchNiceCounts(trendLists);
                updateViewState(false);
            }

            if (autoRefreshing) {
                // Removing before posting keeps at most one `refreshRunnable` queued. `post` runs
                // it on the next message-loop pass, not after a delay.
                handler.removeCallbacks(refreshRunnable);
                handler.post(refreshRunnable);
            }
        } else {
            // Copies only the outer list. Later changes to the manager's outer list don't reach
            // this adapter, but the inner lists are shared.
            trendLists = new ArrayList<List<Trend<?>>>(KeywordDataManager.getInstance().getTrendLists());
            adapter = new TopPicksAdapter(getActivity(), trendLists, position);
            listView.setAdapter(adapter);
            if (trendLists != null) {
                fetchNiceCounts(trendLists);
            }
            // In this branch the view state is updated even when no counts were requested.
            updateViewState(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (KeywordDataManager.getInstance() != null) {
            KeywordDataManager.getInstance().removeListener(trendListener);
        }
    }

    /**
     * Asks the manager for trends of this page's category only, and does nothing when there is no
     * manager instance.
     */
    public void requestTrends() {
        if (KeywordDataManager.getInstance() != null) {
            KeywordDataManager.getInstance().requestTrends(position);
        }
    }

    /**
     * Calling it twice is harmless, because the flag gates the removal.
     */
    public void stopAutoRefresh() {
        if (autoRefreshing) {
            autoRefreshing = false;
            handler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `attachToRoot` is false because the fragment manager adds the returned view to
        // `container` itself.
        View v = inflater.inflate(R.layout.top_picks_sl_pager_fragment, container, false);
        listView = (ListView) v.findViewById(R.id.top_picks_sl_listview);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBarTopPicks);
        noContentText = (TextView) v.findViewById(R.id.top_picks_sl_no_content_error);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * With `isLoading` true, only the progress bar shows. With false, the progress bar hides, and
     * the list or the message is chosen by the size of the inner list at `position`. Each view is
     * null-checked because `onDestroy` clears `listView`.
     */
    private void updateViewState(Boolean isLoading) {

        if (isLoading) {
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (noContentText != null) {
                noContentText.setVisibility(View.GONE);
            }

        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (noContentText != null && listView != null) {
                // When `position` is past the end, for example position 3 with 3 categories, the
                // list and the text keep their current visibility.
                if (position < trendLists.size()) {
                    if (trendLists.get(position).size() == 0) {
                        noContentText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);

                        // With no manager or a load error, a failure text is shown. Otherwise the
                        // text depends on the category key at `position`; for example,
                        // "you.might.like" gives the creating-recommendations message.
                        if (KeywordDataManager.getInstance() == null) {
                            noContentText.setText(R.string.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING);
                        } else if (KeywordDataManager.getInstance().hasError()) {
                            noContentText.setText(R.string.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING);
                        } else {
                            // The key list must have an entry at `position`, aligned index by
                            // index with `trendLists`.
                            List<String> keyList = KeywordDataManager.getInstance().getCategoryKeys();

                            if (keyList.get(position).equals("most.viewed") || keyList.get(position).equals("most.popular") || keyList.get(position).equals("special")
                                    || keyList.get(position).equals("prime.time")) {
                                noContentText.setText(R.string.IDMR_TEXT_NO_PROGRAM);
                            } else if (keyList.get(position).equals("you.might.like")) {
                                noContentText.setText(R.string.IDMR_TEXT_MSG_CREATING_RECOMMEND);
                            } else {
                                noContentText.setText(R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
                            }
                        }
                    } else {
                        noContentText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // References are dropped and auto refresh is stopped, so no refresh is posted after
        // destruction. `position` goes back to 0.
        listView = null;
        trendLists = null;
        stopAutoRefresh();
        position = 0;
        adapter = null;
    }

    /**
     * Counts are requested for the programs of every category, not just this page. For lists [[a,
     * b], [c]] the ids are {a, b, c}. Each trend's data must be a `Program`, because of the cast.
     * The login state is checked again on every call.
     */
    private void fetchNiceCounts(List<List<Trend<?>>> lists) {
        Logger.debug(TAG, "addNiceCount()");

        // A null or empty outer list sends no request and builds no callback.
        if (lists != null && lists.size() > 0) {
            List<String> programIds = new ArrayList<String>();

            for (int i = 0; i < lists.size(); ++i) {
                for (Trend<?> trend : lists.get(i)) {
                    programIds.add(((Program) trend.data()).id());
                }
            }

            String[] ids = programIds.toArray(new String[0]);

            boolean isLoggedIn = new SnsLoginChecker(getActivity()).isLoggedIn();

            Logger.info(TAG, "addNiceCount() - isLoggedIn : " + isLoggedIn);

            NiceCountRequester niceCountRequester = new NiceCountRequester();
            // The callback gets the same `lists` object the ids came from.
            niceCountRequester.requestNiceCounts(isLoggedIn, ids,
                    new NiceCountCallback(this, lists));
        }
    }
}
