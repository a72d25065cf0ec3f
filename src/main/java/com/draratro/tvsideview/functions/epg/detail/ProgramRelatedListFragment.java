/*
 * Shows the related programs passed in this fragment's arguments, fetches like counts and like
 * status for them, and opens a program's detail screen when an item is picked. onCreateView builds
 * the adapter from the parcelled list and starts a refresher. onStart either requests counts for
 * the items' distinct gnids or replays cached results. Request callbacks go through postResult
 * onto the fragment's handler, where applyResults copies each count onto the matching item and
 * refreshes the adapter. relatedItems, adapter and the cached results are shared across these
 * steps, and onDestroyView clears the first two.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.beamly.R;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.csx.calutil.CUResult;
import com.draratro.tvsideview.common.csx.dradatec.like.FavoriteLike;
import com.draratro.tvsideview.common.csx.dradatec.like.DradaTecCallback;
import com.draratro.tvsideview.common.csx.dradatec.like.DradaTecNiceCountClient;
import com.draratro.tvsideview.common.epg.EpgRelatedParceItem;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.ProgramRelatedParceItem;
import com.draratro.tvsideview.common.launcher.DetailLauncher;
import com.draratro.tvsideview.common.launcher.ProgramLaunchParams;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.detail.BaseRelatedFragment;
import com.draratro.tvsideview.functions.sns.login.LoginHelper;
import com.draratro.tvsideview.util.SyncRefresher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ProgramRelatedListFragment extends BaseRelatedFragment implements DradaTecCallback {

    private static final String TAG = ProgramRelatedListFragment.class.getSimpleName();

    RelatedItemAdapter adapter;
    private ArrayList<EpgRelatedParceItem> relatedItems;
    private LoginHelper snsLogin;
    private SyncRefresher refresher;
    private DradaTecNiceCountClient dradaTecRequest;
    /**
     * Last applied like results; null means counts are fetched again on the next onStart, and an
     * empty list stands for a successful result that carried no entries.
     */
    private List<FavoriteLike> results;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Bundle arg = getArguments();
        // Without arguments, relatedItems, adapter and refresher all stay null.
        if (arg == null) {
            Logger.debug(TAG, "no data.");
        } else {
            // The adapter is given this list, and applyResults edits its items in place before
            // calling notifyDataSetChanged.
            relatedItems = arg.getParcelableArrayList("related_arg_data");
            adapter = new RelatedItemAdapter(v.getContext(), relatedItems);
            getListView().setAdapter(adapter);
            getListView().setOnItemClickListener(new ItemClickListener(this));

            refresher = new SyncRefresher(getHandler(), new SyncRefreshCallback(this));
            refresher.start();
        }
        return v;
    }

    /**
     * Drops every item whose isUnavailable() is true, in place; iter.remove() is used because
     * removing through the list while looping over it would throw ConcurrentModificationException.
     */
    final void removeUnavailableItems() {

        Iterator<EpgRelatedParceItem> iter = relatedItems.iterator();
        while (iter.hasNext()) {
            EpgRelatedParceItem item = iter.next();
            if (item.isUnavailable()) {
                iter.remove();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so that onStart and onDestroyView can read the user id that is sent with
        // the like request and used to cancel it.
        snsLogin = new LoginHelper(getActivity());

    }

    @Override
    public void onStart() {
        super.onStart();
        // Whether the related data has already arrived; if it has not, the loading state is shown
        // until results are applied.
        final boolean stationsLoaded = getArguments().getBoolean("related_data_received");

        // A result cached by an earlier success is replayed instead of asking the server again;
        // openItem clears it so a new request is made on return.
        if (results == null) {
            if (!stationsLoaded) {
                setLoading(true);
            }
            dradaTecRequest = new DradaTecNiceCountClient();
            dradaTecRequest.request(getContext(), snsLogin.getUserId(), collectGnids(relatedItems), this);
        } else {
            postResult(results, CUResult.SUCCESS);
        }

        // With no related items and the data marked as received, the empty message is shown at
        // once rather than after the request.
        if (relatedItems == null || relatedItems.size() == 0) {
            if(stationsLoaded){
                setLoading(false);
                showEmptyMessage(R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
            }
        }

    }

    @Override
    public void onFailure(int responseCode) {
        // A null response makes postResult post nothing, so a failure leaves the list and the
        // loading state as they are.
        postResult(null, null);
    }

    @Override
    public void onSuccess(List<FavoriteLike> results) {
        postResult(results, CUResult.SUCCESS);
    }


    /**
     * The result is handed to the fragment's handler so applyResults runs there; nothing is posted
     * when the handler or the response is null.
     */
    private void postResult(final List<FavoriteLike> results, final CUResult response) {
        if (response != null) {
            final Handler handler = getHandler();
            if (handler != null) {
                handler.post(new ResultPostRunnable(this, results, response));
            }
        }
    }

    final void applyResults(List<FavoriteLike> results, CUResult response) {

        setLoading(false);

        // This also covers a posted result that runs after onDestroyView has already cleared
        // relatedItems.
        if (relatedItems == null || relatedItems.size() == 0) {
            // 関連情報が空
            showEmptyMessage(R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
            return;
        }

        this.results = results;
        if (this.results == null) {
            this.results = Collections.emptyList();
        }

        // tempItems is a copy, so removing matched items narrows later searches without touching
        // relatedItems. Example: items with gnids A and B and results for B then A; B matches the
        // second item and is removed, so the search for A scans only the first. Each item takes at
        // most one result, and a result whose gnid matches no item is ignored.
        ArrayList<EpgRelatedParceItem> tempItems = new ArrayList<EpgRelatedParceItem>(relatedItems);

        if (results != null && results.size() > 0) {
            for (FavoriteLike item : results) {
                for (EpgRelatedParceItem relatedItem : tempItems) {
                    ProgramRelatedParceItem facts = relatedItem.getProgram();
                    if (facts.getGnid().compareTo(item.getGnid()) == 0) {
                        // The count is stored in text form.
                        facts.setLikeCount("" + item.getLikeCount());
                        facts.setLikeStatus(item.getLikeStatus());

                        // Removing from tempItems while iterating it works only because the loop
                        // breaks right after.
                        tempItems.remove(relatedItem);
                        break;
                    }
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        hideEmptyView();

    }

    /**
     * The HashSet drops duplicate gnids and keeps no item order; for items with gnids X, X and Y
     * the array has two entries in any order.
     */
    private String[] collectGnids(ArrayList<EpgRelatedParceItem> relatedItems) {
        Set<String> gnids = new HashSet<String>();
        // Arguments without the related list give null, which asks for no gnids.
        if (relatedItems == null) {
            return new String[0];
        }
        for (EpgRelatedParceItem item : relatedItems) {
            ProgramRelatedParceItem content = item.getProgram();
            String gnid = new String(content.getGnid());
            gnids.add(gnid);
        }
        return (String[]) gnids.toArray(new String[gnids.size()]);
    }

    @Override
    public void onDestroyView() {
        refresher.stop();
        // Clearing relatedItems and adapter means a result posted after this point takes the
        // empty-message path.
        relatedItems = null;
        adapter = null;
        // The pending like request is cancelled only while the fragment still has an activity,
        // using the same user id it was sent with.
        if (dradaTecRequest != null && getActivity() != null) {
            dradaTecRequest.cancel(snsLogin.getUserId());
            dradaTecRequest = null;
        }
        super.onDestroyView();
    }

    final void openItem(int pos) {

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A cleared list or a negative position opens nothing.
            if (relatedItems == null || pos < 0) {
                return;
            }

            EpgRelatedParceItem parItem = relatedItems.get(pos);
            ProgramRelatedParceItem item = parItem.getProgram();
            ParceAiring parceAiring = parItem.getAiring();
            String airingId = parItem.getAiring().getAiringId();
            String programId = item.getProgramId();
            String channelId = item.getChannelId();

            // The detail screen is keyed by airing, program and channel ids; the airing, program
            // info, start time and title are passed along as well.
            ProgramLaunchParams params = new ProgramLaunchParams(
                            airingId, programId, channelId);
            params.airing = parceAiring;
            params.programInfo = item.getProgramInfo();
            params.startTime = parceAiring.getStartTime();
            params.title = item.getTitle();

            // Dropping cached results makes onStart fetch fresh like counts when the user comes
            // back from the detail screen.
            results = null;
            DetailLauncher.launch(activity, params, TVSideViewActionLogger.Placement.RELATED_CONTENT);
        }
    }

    @Override
    public void onDetailReady() {
        Logger.info(TAG, "onPageSelected()");
        super.onDetailReady();

        Activity activity = getActivity();
        if (activity != null) {
            // The application object is cast to TvSideView to reach its page manager, which is
            // then told a page was selected.
            TvSideView mTvSideApp = (TvSideView) activity.getApplicationContext();
            mTvSideApp.getPageManager().onPageSelected();
        }
    }

}
