/*
 * Shows one page of trend results: the list at index position among the lists held by
 * TrendRepository, shown as a progress bar, an empty message or the list. newInstance stores the
 * page index in the arguments, so onCreate can restore it when the platform rebuilds the fragment.
 * The fragment subscribes listener to the repository between onStart and onStop. On start, if the
 * repository is still loading and an adapter already exists, it requests nice counts for the
 * current lists and reposts pollTask when polling. Otherwise it builds a fresh adapter from the
 * repository's lists. The static pageListener is shared by every page instance.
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
import com.draratro.tvsideview.common.connection.social.nicecount.NiceCountRequester;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.sns.login.SnsLoginChecker;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TabletKeywordPagerFragment extends SherlockFragment {
    static final String TAG = TabletKeywordPagerFragment.class.getSimpleName();
    private static final String ARG_POSITION = "position";
    private static final int REFRESH_DELAY = 60;

    private ListView listView;
    private TextView emptyText;
    private ProgressBar progressBar;

    /**
     * One trend list per page; this page reads the entry at position. Set from TrendRepository in
     * onStart and cleared in onDestroy.
     */
    List<List<Trend<?>>> trendLists;
    TrendAdapter adapter = null;
    int position;

    /**
     * Handler bound to the looper of the thread that creates the fragment; pollTask is posted to
     * it.
     */
    final Handler handler = new Handler();
    /**
     * Static, so a single adapter listener is shared by all pages until cleared.
     */
    static AdapterListener pageListener;
    /**
     * stopPolling and onStart act on pollTask only while this is true.
     */
    boolean polling = false;

    Runnable pollTask = new PollTask(this);

    Runnable refreshTask = new RefreshTask(this);

    private final TrendListener listener = new TrendListenerImpl(this);

    /**
     * Position is put in the arguments and also set directly, so the field is correct even before
     * onCreate runs.
     */
    static TabletKeywordPagerFragment newInstance(int position) {
            TabletKeywordPagerFragment f = new TabletKeywordPagerFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_POSITION, position);
            f.setArguments(args);
            f.position = position;
            return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restores position from the arguments, which survive when the fragment is recreated
            // through the no-argument constructor.
            position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tablet_keyword_pager_fragment, container, false);
        listView = (ListView)v.findViewById(R.id.listview);
        progressBar = (ProgressBar)v.findViewById(R.id.keywords_tablet_progressbar);
        emptyText = (TextView)v.findViewById(R.id.empty_text);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
        Logger.debug(TAG, "onActivityCreated : " + position);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nothing is done here while there is no repository instance.
        if(TrendRepository.getInstance() != null) {
            TrendRepository.getInstance().addListener(listener);
            // While loading with an adapter already in place, the current lists are kept. pollTask
            // is removed before it is posted so it is not queued twice.
            if (TrendRepository.getInstance().isLoading() == true && adapter != null) {
                if (trendLists != null) {
                    addNiceCounts(trendLists);
                }
                if (polling) {
                    handler.removeCallbacks(pollTask);
                    handler.post(pollTask);
                }
            } else {
                // Otherwise a new adapter is built even if one exists, so lists loaded since the
                // last start are shown.
                trendLists = TrendRepository.getInstance().getTrendLists();
                adapter = new TrendAdapter(getActivity(), trendLists, position);
                listView.setAdapter(adapter);
                showBusy(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(TrendRepository.getInstance() != null) {
            // Matches the addListener in onStart, so no updates arrive while the page is stopped.
            TrendRepository.getInstance().removeListener(listener);
        }
    }

    public void onPageSelected() {
        Logger.debug(TAG, "onPageSelected : " + position);
        if(TrendRepository.getInstance() != null) {
            // Passes this page's index to the repository.
            TrendRepository.getInstance().notifyPageSelected(position);
        }
    }

    public void stopPolling() {
        // Safe to call repeatedly; it does nothing once polling is false.
        if (polling) {
            polling = false;
            handler.removeCallbacks(pollTask);
        }
    }

    /**
     * Does nothing while the views are unset. Busy shows only the progress bar. When not busy and
     * this page's list is empty, the list is hidden and the empty text shows the repository error
     * if there is one, else a page-specific message. A position past the end of trendLists keeps
     * the visibility set just above.
     */
    private void showBusy(Boolean b) {
        Logger.debug(TAG, "showBusy : " + position);
        if (listView == null || progressBar == null || emptyText == null) {
            Logger.warn(TAG, "showBusy : view is not ready");
            return;
        }
        if (b == true) {
            listView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            // Lets the ListView itself switch to emptyText whenever its adapter is empty.
            listView.setEmptyView(emptyText);
            progressBar.setVisibility(View.GONE);
            if (position < trendLists.size()) {
                if (trendLists.get(position).size() == 0) {
                    if (TrendRepository.getInstance() != null && TrendRepository.getInstance().hasError()) {
                        emptyText.setText(R.string.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING);
                    } else {
                        showEmptyMessage(emptyText);
                    }
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE); 
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy : " + position);
        listView = null;
        emptyText = null;
        progressBar = null;
        trendLists = null;
        // Removes pending pollTask runs so none arrive after the views and lists are cleared.
        stopPolling();
        position = 0;
        adapter = null;
    }

    public static void setAdapterListener(AdapterListener cb) {
        pageListener = cb;
    }

    /**
     * Clears whatever listener is set; the argument is not compared.
     */
    public static void clearAdapterListener(AdapterListener cb) {
        pageListener = null;
    }

    /**
     * Chooses the message by the page id at position: "broadcast" and "recordings" get their own
     * texts, and any other id gets a generic one. pageIds must have an entry at position.
     */
    private void showEmptyMessage(TextView tv) {
        List<String> pageIds = TrendRepository.getInstance().getPageIds();
        if (pageIds.get(position).equals("broadcast")) {
            tv.setText(R.string.IDMR_TEXT_NO_PROGRAM);
        } else if (pageIds.get(position).equals("recordings")) {
            tv.setText(R.string.IDMR_TEXT_MSG_NO_RECCONTENT);
        } else {
            tv.setText(R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
        }
    }

    /**
     * 番組のいいね！数を取得
     * 
     */
    private void addNiceCounts(List<List<Trend<?>>> trendLists) {
        Logger.debug(TAG, "addNiceCount()");
        // An empty or null outer list sends no request. Otherwise ids from every page, not only
        // this one, go into one request, and each trend's data must be a Program or the cast
        // throws.
        if (trendLists != null && trendLists.size() > 0) {
            List<String> contentIdWStatusList = new ArrayList<String>();
            for (int i = 0; i < trendLists.size(); i++) {
                List<Trend<?>> trendList = trendLists.get(i);
                for (Trend trend :trendList) {
                    contentIdWStatusList.add(((Program)(trend.data())).id());
                }
            }

            final String[] contentIds = contentIdWStatusList.toArray(new String[0]);      
            // Login state is sent with the request, and results come back through
            // NiceCountCallbackImpl, which receives the same lists.
            final boolean isLogin = new SnsLoginChecker(getActivity()).isLoggedIn();
            Logger.info(TAG, "addNiceCount() - isLoggedIn : " + isLogin);

            NiceCountRequester niceCountRequester = new NiceCountRequester();
            niceCountRequester.requestNiceCounts(isLogin, contentIds, new NiceCountCallbackImpl(this, trendLists));
        }
    }
}
