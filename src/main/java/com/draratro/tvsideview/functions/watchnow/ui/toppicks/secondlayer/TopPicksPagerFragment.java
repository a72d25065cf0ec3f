/*
 * Shows one top-picks page: the trend list at this fragment's position within the manager's trend
 * lists, with a progress bar, an empty-state message and, for the "axelspringer" service, a
 * spinner. onStart subscribes to TopPicksManager and either keeps the existing adapter while the
 * manager is loading or builds a new adapter over a copy of the trend lists. Both paths ask for
 * nice counts of the page's programs. A main-thread Handler carries refreshRunnable, which onStart
 * reposts and cancelRefresh removes while refreshPending is set. The empty-state text depends on
 * the manager's error state, the service name and, for "you.might.like", the provider's detailed
 * status.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.secondlayer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.common.FeatureConfiguration.Service.Provider;
import com.draratro.sel.espresso.io.contentFactory.dux.TopPicksContent.TopPicsDetailedStatus;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.tvsideview.common.network.result.ResultCode;
import com.draratro.tvsideview.common.network.request.nice.RequestTask;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.common.util.SpinnerUtils;
import com.draratro.tvsideview.functions.sns.login.LoginManager;
import com.draratro.tvsideview.functions.spinner.SpinnerItems;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.ContentListener;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class TopPicksPagerFragment extends Fragment {
    
    static final String TAG = TopPicksPagerFragment.class.getSimpleName();

    /**
     * Bundle key for the page index, so the index is restored in onCreate when the fragment is
     * recreated from saved state.
     */
    private static final String ARG_POSITION = "position";
    private static final int REFRESH_DELAY_MS = 60;

    final Handler handler = new Handler();
    /**
     * onStart and cancelRefresh act on refreshRunnable only while this is true.
     */
    boolean refreshPending = false;

    final Runnable refreshRunnable = new RefreshRunnable(this);
    final Runnable pollRunnable = new PollRunnable(this);

    int position;
    private ListView listView;

    TopPicksListAdapter listAdapter;
    /**
     * One trend list per service, indexed by pager position; this page uses only the entry at
     * position.
     */
    List<List<Trend<?>>> trendLists;
    
    private TextView noContentView;
    private ProgressBar progressBar;
    private Spinner spinner;
    private RelativeLayout spinnerLayer;
    private final ContentListener contentListener = new PagerContentListener(this);

    /**
     * Stores the position both in the arguments and in the field, so it is usable before onCreate
     * and also survives recreation.
     */
    static TopPicksPagerFragment newInstance(int position) {
        TopPicksPagerFragment f = new TopPicksPagerFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);

        f.setArguments(args);
        f.position = position;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public void onStart() {
        DevLog.i(TAG, "onStart() : " + TopPicksManager.getInstance().isLoading());
        super.onStart();
        
        TopPicksManager.getInstance().addListener(contentListener);
        
        if (listAdapter != null && TopPicksManager.getInstance().isLoading()) {
            trendLists = TopPicksManager.getInstance().getTrendLists();
            if (trendLists != null) {
                addNiceCounts(trendLists);
            }
            if (refreshPending) {
                // Removing before posting keeps refreshRunnable queued at most once.
                handler.removeCallbacks(refreshRunnable);
                handler.post(refreshRunnable);
            }
        } else {
            trendLists = new ArrayList<List<Trend<?>>>(TopPicksManager.getInstance().getTrendLists());
             
            listAdapter = new TopPicksListAdapter(getActivity(), trendLists, position);
            listView.setAdapter(listAdapter);
            if (trendLists != null) {
                addNiceCounts(trendLists);
            }
            setLoadingState(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (TopPicksManager.getInstance() != null) {
            TopPicksManager.getInstance().removeListener(contentListener);
        }
    }

    public void releasePosition() {
        if (TopPicksManager.getInstance() != null) {
            TopPicksManager.getInstance().releasePosition(position);
        }
    }

    /**
     * Acts only when a refresh is pending, clearing the flag and dropping the queued runnable.
     */
    public void cancelRefresh() {
        if (refreshPending) {
            refreshPending = false;
            handler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.top_picks_sl_pager_fragment, container, false);
        
        listView = (ListView)view.findViewById(R.id.top_picks_sl_listview);
        listView.setTextFilterEnabled(true);

        progressBar = (ProgressBar)view.findViewById(R.id.progressBarTopPicks);

        noContentView = (TextView)view.findViewById(R.id.top_picks_sl_no_content_error);
        spinnerLayer = (RelativeLayout)view.findViewById(R.id.top_picks_sl_spinner_layer);
        spinner = (Spinner)view.findViewById(R.id.top_picks_spinner);
        SpinnerUtils.setUnderline(spinner, getResources().getDrawable(
                R.drawable.bg_common_spinner_underline_selector));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * true shows only the progress bar. false hides it and, when position is within trendLists,
     * shows either the empty message or the list. Views are null-checked because onDestroy clears
     * some of them.
     */
    private void setLoadingState(Boolean loaded) {
        if (loaded) {
        	if(listView != null) {
        		listView.setVisibility(View.GONE);
        	}
          	if(progressBar != null) {
          		progressBar.setVisibility(View.VISIBLE);
        	}
            if (noContentView != null) {
                noContentView.setVisibility(View.GONE);
            }
            if(spinnerLayer != null) {
                spinnerLayer.setVisibility(View.GONE);
            }
        } else {
        	if(progressBar != null) {
        		progressBar.setVisibility(View.GONE);
        	}
            if (noContentView != null && listView != null && position < trendLists.size() ) {
            	int size = trendLists.get(position).size();
            	List<String> services = TopPicksManager.getInstance().getServiceList();
            	// An empty page picks its message in this order. A missing manager or a manager
            	// error gives the fetch-failure text. most.viewed, most.popular, special and
            	// prime.time give no-program. you.might.like gives the fetch-failure text when a
            	// detailed status exists and its provider result is not NONE, and otherwise gives
            	// creating-recommendation. Any other service gives no-contents.
            	if(size == 0) {  
            		noContentView.setVisibility(View.VISIBLE);
            		listView.setVisibility(View.GONE);
                    spinnerLayer.setVisibility(View.GONE);
            		
            		if(TopPicksManager.getInstance() == null) {
                		noContentView.setText(R.string.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING);
                	} else if(TopPicksManager.getInstance().hasError()) {
                		noContentView.setText(R.string.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING);    		
                	} else {
                		if(services.get(position).equals("most.viewed") ||  services.get(position).equals("most.popular") || services.get(position).equals("special") || services.get(position).equals("prime.time")) {
                			noContentView.setText(R.string.IDMR_TEXT_NO_PROGRAM);     			
                		} else if(services.get(position).equals("you.might.like")) {
                        	TopPicsDetailedStatus status = TopPicksManager.getInstance().getDetailedStatus();
                        	if (status != null) {
                                ResultCode youMightLikeResult = status.getDetailedStatus(Provider.YOU_MIGHT_LIKE);
                                if (youMightLikeResult != null) {
                                    DevLog.d(TAG, "CUResult type=" + youMightLikeResult.getType() + ",error code=" + youMightLikeResult.getErrorCode());
                                }
                                if (!ResultCode.NONE.equals(youMightLikeResult)) {
                                    noContentView.setText(R.string.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING);
                                    return;
                                }
                            }
                			noContentView.setText(R.string.IDMR_TEXT_MSG_CREATING_RECOMMEND);
                		} else {
                			noContentView.setText(R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
                		}
                	}					
            	} else {
            		noContentView.setVisibility(View.GONE);
            		listView.setVisibility(View.VISIBLE);
            		// A non-empty page shows the list; only "axelspringer" rebuilds and shows the
            		// spinner layer.
            		if(services.get(position).equals("axelspringer")) {
                        setupSpinner();
                        spinnerLayer.setVisibility(View.VISIBLE);
            		} else {
                        spinnerLayer.setVisibility(View.GONE);
            		}
            	}
            }
        }
    }

    /**
     * Fills the spinner with the strings for the resource ids held as values in SpinnerItems, then
     * selects the first item.
     */
    private void setupSpinner() {
        HashMap<Integer, Integer> items = SpinnerItems.getItems();

        ArrayAdapter<String> aa = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_dropdown_item);
        for (Integer resource : items.values()) {
            aa.add(getString(resource));
        }
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(aa);
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        spinner.setSelection(0);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        listView = null;
        spinner = null;
        trendLists = null;
        cancelRefresh();
        position = 0;
        listAdapter = null;
    }
    
    /**
     * Gathers the non-empty trends_programId of every trend on this page only, and sends them with
     * the login state to RequestTask, whose callback receives the full lists. For example, with
     * position 1 and 3 lists, only list 1 is scanned. Each trend's data must be a Program.
     */
    private void addNiceCounts(List<List<Trend<?>>> services) {
        DevLog.d(TAG, "addNiceCount()");

        if (services == null || services.size() <= 0) {
            return;
        }

        List<String> programIds = new ArrayList<String>();
        for (int i = 0; i < services.size(); i++) {
            if (i == position) {
                for (Trend<?> trend : services.get(i)) {
                    Program p = (Program)trend.data();
                    DevLog.i(TAG, "addNiceCount() - isLoggedIn : " + p.data().getString("trends_programId") + " program id " + p.id());
                    if (!TextUtils.isEmpty(p.data().getString("trends_programId"))) {
                        programIds.add(p.data().getString("trends_programId"));
                    }
                }
            }
        }
        String[] ids = programIds.toArray(new String[0]);
        boolean isLoggedIn = new LoginManager(getActivity()).isLoggedIn();
        DevLog.i(TAG, "addNiceCount() - isLoggedIn : " + isLoggedIn);
         new RequestTask().send(isLoggedIn, ids, new NiceCountsCallback(this, services));
    }
}
