/*
 * Shows a program's related items in an expandable list and fills in each item's number and detail
 * from a RelatedDataLoader request. The items and a data-received flag come from the fragment
 * arguments. onStart either sends a request for the items' ids or reposts results it already
 * holds. Loader callbacks and reposts go through the fragment handler as a ResultsPoster, and
 * updateResults writes the matching results into the shared item list before notifying the
 * adapter. relatedResults is the cache shared by these steps, and onActivityCreated clears it.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.draratro.tvsideview.common.csx.calutil.CUResult;
import com.draratro.tvsideview.common.csx.dradatec.related.RelatedDataCallback;
import com.draratro.tvsideview.common.csx.dradatec.related.RelatedDataLoader;
import com.draratro.tvsideview.common.csx.dradatec.related.RelatedResult;
import com.draratro.tvsideview.common.epg.EpgRelatedParceItem;
import com.draratro.tvsideview.common.util.DebugLog;
import com.draratro.tvsideview.functions.BaseForAllDetailsFragment;
import com.draratro.tvsideview.functions.detail.IDetailFragment;
import com.draratro.tvsideview.functions.sns.login.LoginHelper;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.SocialNetworkErrorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProgramRelatedExpandListFragment extends BaseForAllDetailsFragment implements RelatedDataCallback, IDetailFragment {

    private static final String TAG = ProgramRelatedExpandListFragment.class.getSimpleName();

    private RelatedDataLoader relatedLoader;
    /**
     * Stays null until updateResults stores a list; onStart uses that null to choose between a new
     * request and a repost.
     */
    private List<RelatedResult> relatedResults;

    private RelatedExpandableAdapter adapter;

    private TextView emptyView;
    private ArrayList<EpgRelatedParceItem> relatedItems;
    /**
     * When true, onStart shows no progress view, and an empty item list shows the no-contents
     * message at once.
     */
    private boolean dataReceived;

    ExpandableListView listView;
    View progressView;

    private LoginHelper loginHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        super.onCreateView(inflater, parent, bundle);

        Bundle arg = getArguments();
        if (arg == null) {
            DebugLog.d(TAG, "no data.");
            return null;
        }

        relatedItems = arg.getParcelableArrayList("related_arg_data");
        dataReceived = arg.getBoolean("related_data_received");
        // With attachToRoot true, inflate returns the content container itself, so the lookups
        // below search that container.
        View expandListview = inflater.inflate(R.layout.program_related_expandable_list, getContentContainer(), true);

        progressView = expandListview.findViewById(R.id.related_progress);
        emptyView = (TextView)expandListview.findViewById(R.id.empty);
        listView = (ExpandableListView)expandListview.findViewById(R.id.listview);

        return expandListview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        loginHelper = new LoginHelper(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

        // onActivityCreated runs before onStart and clears the cache, so a recreated view always
        // requests again. A plain restart of the same view reposts the cached list instead.
        if (relatedResults == null) {
            if (!dataReceived) {
                showProgress(true);
            }
            relatedLoader = new RelatedDataLoader();
            relatedLoader.request(getContext(), loginHelper.getRequestKey(), collectIds(relatedItems), this);
        }
        else {
            postResults(relatedResults, CUResult.SUCCESS);
        }

        // This check runs after the request is sent, so an empty list with the flag set shows the
        // message without waiting for the loader.
        if ((relatedItems == null || relatedItems.size() == 0) && dataReceived) {
            showProgress(false);
            showEmptyMessage(com.draratro.beamly.R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        adapter = new RelatedExpandableAdapter (getActivity(), listView, (ViewGroup)getView().findViewById(R.id.header), relatedItems);
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        listView.expandGroup(0);

        relatedResults = null;
    }

    @Override
    public void onDestroyView() {
        relatedItems = null;
        adapter = null;

        // The cancel uses the same login request key as the request. It is skipped once the
        // fragment has no activity.
        if (relatedLoader != null && getActivity() != null) {
            relatedLoader.cancel(loginHelper.getRequestKey());
            relatedLoader = null;
        }
        super.onDestroyView();
    }

    /**
     * onFailure passes a null CUResult, so a failure posts nothing and the views stay as they are.
     */
    private void postResults (List<RelatedResult> results, CUResult result) {
        if (result != null) {
            Handler h = getHandler();
            if (h != null) {
                h.post(new ResultsPoster(this, results, result));
            }
        }
    }

    final void updateResults(List<RelatedResult> results, CUResult result) {

        showProgress(false);

        // When there are no items, the results are not stored. The cache then stays null and the
        // next start requests again.
        if (relatedItems == null || relatedItems.size() == 0) {
            showEmptyMessage(com.draratro.beamly.R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
            return;
        }
        relatedResults = results;

        if (relatedResults == null) {
            // An empty list, rather than null, makes the next onStart repost instead of
            // re-request.
            relatedResults = Collections.emptyList();
        }

        // Copy each result's values onto the related item with the same id
        List<EpgRelatedParceItem> list  = new ArrayList<EpgRelatedParceItem>(relatedItems);
        // Matched items are removed from a copy, so each item takes at most one result. The break
        // leaves the loop before the removed element is reached again. For ids A,B and results
        // B,A: B scans A,B and removes B, then A scans only A.
        if (results != null && results.size() > 0) {
            for (RelatedResult rsl: results) {
                for (EpgRelatedParceItem erpi : list) {
                    if(erpi.getRelatedInfo().getId().compareTo(rsl.getId()) == 0) {
                        // The string concatenation turns the number into its text form.
                        erpi.getRelatedInfo().setNumber(""+rsl.getNumber());
                        erpi.getRelatedInfo().setDetail(rsl.getDetail());
                        list.remove(erpi);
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

    private String[] collectIds(ArrayList<EpgRelatedParceItem> items) {
        // The set drops repeated ids and does not keep item order. For example, items A,A,B give
        // two ids.
        Set<String> ids = new HashSet<String>();
        // Arguments without the related list give null, which asks for no ids.
        if (items == null) {
            return new String[0];
        }
        for (EpgRelatedParceItem item : items) {
            ids.add(new String(item.getRelatedInfo().getId()));
        }

        return ids.toArray(new String[ids.size()]);
    }


    protected void showProgress(boolean display) {
        if (!isFinishing()) {
            // The visibility change is handed to the UI thread, so this may be called from any
            // thread.
            getActivity().runOnUiThread(new ProgressRunnable(this, display));
        }
    }


    protected void showEmptyMessage(int msgId) {
        if (!isFinishing()) {
            emptyView.setText(msgId);
            emptyView.setVisibility(View.VISIBLE);
            // Once set, the list shows emptyView whenever the adapter has no rows.
            listView.setEmptyView(emptyView);
        }
    }


    protected void hideEmptyView() {
        if (!isFinishing()) {
            // Clearing the empty view keeps the list from switching back to the message.
            listView.setEmptyView(null);
            emptyView.setVisibility(View.GONE);
        }
    }

    protected void showSocialError(SocialNetworkErrorUtil.SocialAction action, CUResult result) {

        FragmentActivity activity = getActivity();
        if (activity != null) {
            SocialNetworkErrorUtil.showError(activity, action, result);
        }
    }

    @Override
    public void onSuccess(List<RelatedResult> relatedResult) {
        // Results go through the handler rather than updating the views here.
        postResults(relatedResult, CUResult.SUCCESS);
    }

    @Override
    public void onFailure(int result) {
        postResults(null, null);
    }
}
