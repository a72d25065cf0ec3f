/*
 * Shows the keyword trends of one pager page, picked by a zero-based index kept in the fragment
 * arguments. Between onStart and onStop it listens to the UiServiceHelperTablet singleton. If the
 * service is busy and an adapter exists, it keeps the old adapter, requests nice counts and
 * reposts a pending refresh. Otherwise it builds a new adapter from the service's trend groups.
 * showBusyState switches between the progress bar, the list and an empty message chosen from the
 * fetch result and the page's trend type. Refresh work is posted on a Handler and removed when the
 * fragment is destroyed.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.tvsideview.common.csx.dradatec.nicecount.DradaTecNiceCountClient;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.sns.login.LoginHelper;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the keyword trends of one page.
 */
@SuppressLint("NewApi")
public class KeywordPagerFragmentTablet extends Fragment {

    static final String TAG = KeywordPagerFragmentTablet.class.getSimpleName();

    private static final String ARG_POSITION = "position";

    private static final int REFRESH_DELAY = 60;

    private ProgressBar progressBar;
    private ListView listView;
    private TextView emptyText;
    /**
     * One inner list per page; this fragment shows the list at pageIndex.
     */
    List<List<Trend<?>>> trendGroups;
    KeywordPagerAdapter adapter = null;
    /**
     * Bound to the looper of the thread that creates the fragment; refreshTask is posted on it.
     */
    final Handler handler = new Handler();

    /**
     * Guards cancelPendingRefresh, which removes refreshTask only while this flag is set.
     */
    boolean refreshPending = false;

    int pageIndex;

    final Runnable refreshTask = new RefreshRunnable(this);

    final Runnable pollTask = new PollRunnable(this);

    /**
     * Returns a keyword trend fragment based on the given (zero-indexed) page
     * number.
     */
    static KeywordPagerFragmentTablet newInstance(int pageNumber) {
        // The page number is also stored in the arguments, so onCreate can restore it when the
        // framework re-creates the fragment.
        KeywordPagerFragmentTablet list = new KeywordPagerFragmentTablet();

        // Pass position as an argument
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, pageNumber);
        list.setArguments(args);
        list.pageIndex = pageNumber;

        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get position argument
        pageIndex = getArguments().getInt(ARG_POSITION);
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
        Logger.debug(TAG, "onActivityCreated : " + pageIndex);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (UiServiceHelperTablet.getInstance() != null) {
            UiServiceHelperTablet.getInstance().addListener(serviceListener);

            // Service busy and adapter already set up
            if (UiServiceHelperTablet.getInstance().isBusy() && (adapter != null)) {
                // Counts are requested for every page's trends, not only this page's.
                if (trendGroups != null) addNiceCounts(trendGroups);
                if (refreshPending) {
                    // If we were interrupted by a rotate event, presume the data
                    // is still being processed
                    handler.removeCallbacks(refreshTask);
                    handler.post(refreshTask);
                }
            } else {
                // Otherwise take the current trend data from the service
                trendGroups = UiServiceHelperTablet.getInstance().getTrendGroups();
                adapter = new KeywordPagerAdapter(getActivity(), trendGroups, pageIndex);
                listView.setAdapter(adapter);

                showBusyState(UiServiceHelperTablet.getInstance().isBusy());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (UiServiceHelperTablet.getInstance() != null) {
            UiServiceHelperTablet.getInstance().removeListener(serviceListener);
        }
    }

    /**
     * Called by the parent (pager) when this page is selected.
     */
    public void notifyPageSelected() {
        // Forwards this page's index to the service; the pager calls it when the page is selected.
        Logger.debug(TAG, "onPageSelected : " + pageIndex);
        if (UiServiceHelperTablet.getInstance() != null) {
            UiServiceHelperTablet.getInstance().selectPage(pageIndex);
        }
    }

    /**
     * Cancels any previously posted refresh call.
     */
    public void cancelPendingRefresh() {
        if (refreshPending) {
            refreshPending = false;
            handler.removeCallbacks(refreshTask);
        }
    }

    /**
     * Static, so one listener is shared by every page instance.
     */
    static BusyStateListener busyListener;

    // Receives service state changes
    private final UiServiceHelperTablet.ServiceStateListener serviceListener = new ServiceStateObserver(this);

    /**
     * Listener for busy state changes.
     */
    public interface BusyStateListener {
        void onBusyChanged(Boolean isBusy);
    }

    /**
     * Display busy state.
     */
    private void showBusyState(Boolean isBusy) {
        Logger.debug(TAG, "showBusy : " + pageIndex);
        // Returns early when called before onCreateView or after onDestroy, when the views are
        // null.
        if ((listView == null) || (progressBar == null) || emptyText == null) {
            Logger.warn(TAG, "showBusy : view is not ready");
            return;
        }

        if (isBusy) {
            listView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            // The list's empty view is set only when not busy, so an empty list does not show the
            // message during loading.
            listView.setEmptyView(emptyText);
            progressBar.setVisibility(View.GONE);

            // Switch visibility of empty text
            if (pageIndex < trendGroups.size()) {
                if(this.trendGroups.get(pageIndex).size() == 0){
                    // A failed fetch takes priority over the type-specific "nothing here" message.
                    if ((UiServiceHelperTablet.getInstance() != null) && UiServiceHelperTablet.getInstance().isFetchFailed()) {
                        emptyText.setText(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING);
                    } else {
                        showEmptyMessage(emptyText);
                    }
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }else{
                    emptyText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy : " + pageIndex);

        listView = null;
        emptyText = null;
        progressBar = null;
        trendGroups = null;

        // Removes a queued refreshTask so it cannot run against the views cleared above.
        cancelPendingRefresh();

        pageIndex = 0;
        adapter = null;
    }

    public static void setBusyListener(BusyStateListener busyListener) {
        KeywordPagerFragmentTablet.busyListener = busyListener;
    }

    public static void clearBusyListener(BusyStateListener busyListener) {
        KeywordPagerFragmentTablet.busyListener = null;
    }

    private void showEmptyMessage(TextView emptyTextView) {
        // Requires the service's trend type list to have an entry at pageIndex; "broadcast" and
        // "au.hikari" share the no-program message.
        List<String> conList = UiServiceHelperTablet.getInstance().getTrendTypes();
        if (conList.get(pageIndex).equals("broadcast")) {
            emptyTextView.setText(com.draratro.beamly.R.string.IDMR_TEXT_NO_PROGRAM);
        } else if (conList.get(pageIndex).equals("au.hikari")) {
            emptyTextView.setText(com.draratro.beamly.R.string.IDMR_TEXT_NO_PROGRAM);
        } else if (conList.get(pageIndex).equals("recordings")) {
            emptyTextView.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_NO_RECCONTENT);
        } else {
            emptyTextView.setText(com.draratro.beamly.R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
        }
    }

    /**
     * Flattens every group and collects each non-empty "trends_programId". For groups [[p1, ""],
     * [p3]] it sends ids [p1, p3]. Every trend's data must be a Program, or the cast fails.
     * Nothing is requested for a null or empty list.
     */
    private void addNiceCounts(List<List<Trend<?>>> trendGroups) {
        Logger.debug(TAG, "addNiceCount()");
        if (trendGroups != null && trendGroups.size() > 0) {
            List<String> contentIds = new ArrayList<String>();
            for (int i = 0; i < trendGroups.size(); i++) {
                List<Trend<?>> trendList = trendGroups.get(i);
                for (Trend<?> trend : trendList) {
                    Program program = (Program) trend.data();
                    Logger.info(TAG, "addNiceCount() - isLoggedIn : " + program.data().getString("trends_programId") + " program id " + (String)program.id());
                    if (!TextUtils.isEmpty(program.data().getString("trends_programId"))) {
                        contentIds.add(program.data().getString("trends_programId"));
                    }
                }
            }

            String[] ids = contentIds.toArray(new String[0]);
            // The login state is passed to the nice-count client with the ids.
            boolean isLoginService = new LoginHelper(getActivity()).isLoggedIn();
            Logger.info(TAG, "addNiceCount() - isLoggedIn : " + isLoginService);
            new DradaTecNiceCountClient().requestNiceCounts(getContext(), isLoginService, ids, new NiceCountCallback(this, trendGroups));
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
