/*
 * Hosts the related-program list on a program detail screen, filling it from the parcelable list
 * in the fragment arguments. The same list object is handed to the adapter, so removing entries
 * here changes what the adapter shows after it is notified. A SyncRefresher runs a task that drops
 * entries the adapter flagged as ended and then redraws the list. onStart picks the progress,
 * empty-message or list state from the received flag in the arguments, and onDestroyView cancels
 * the refresher before clearing the fields.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import app.detail2.DetailListFragment;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.epg.EpgRelatedParceItem;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.ProgramRelatedParceItem;
import com.draratro.tvsideview.util.SyncRefresher;

import detail.DetailNavigator;

import java.util.ArrayList;
import java.util.Iterator;

public class RelatedProgramFragment extends DetailListFragment {

    private static final String TAG = "f";
    private RelatedProgramAdapter adapter;
    private SyncRefresher refresher;
    /**
     * The same list object the adapter reads, so both see every removal.
     */
    private ArrayList<EpgRelatedParceItem> relatedItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return view;
        }
        // Without arguments no adapter or refresher is created.
        relatedItems = args.getParcelableArrayList("related_arg_data");
        adapter = new RelatedProgramAdapter(view.getContext(), relatedItems);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openDetail(position);
            }
        });

        refresher = new SyncRefresher(getHandler(), new Runnable() {
            @Override
            public void run() {
                // Removal must come before the notify so the adapter's count matches the list when
                // rows are redrawn.
                removeExpiredItems();
                adapter.notifyDataSetChanged();
            }
        });
        refresher.start();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelled first so the refresh task cannot run after the list and adapter are cleared.
        refresher.cancel();
        relatedItems = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getArguments();
        // False shows the progress indicator; true shows either the empty message or the list.
        boolean received = args.getBoolean("related_data_received");
        if (!received) {
            toggleProgress(true);
        } else {
            toggleProgress(false);
            if (relatedItems == null || relatedItems.size() == 0) {
                showEmptyMessage(R.string.IDMR_TEXT_CANT_DISPLAY_CONTENT);
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                hideListView();
            }
        }

    }

    @Override
    public void onBecomeVisible() {
        super.onBecomeVisible();

        Context context = getActivity();
        if (context == null) {
            return;
        }

        ((TvSideView) (context.getApplicationContext())).getActivityLog().reportTabView(ActionLogUtil.TabId.TAB_RELATED);
    }

    /**
     * Drops entries whose isNotified() is true, which the adapter flags for airings it found over;
     * the iterator's remove lets the loop delete while walking the list.
     */
    private void removeExpiredItems() {
        Iterator<EpgRelatedParceItem> iter = relatedItems.iterator();
        while (iter.hasNext()) {
            EpgRelatedParceItem item = iter.next();
            if (item.isNotified()) {
                iter.remove();
            }
        }
    }

    /**
     * Same as the adapter's openDetail, but uses the hosting activity and is reached by row
     * clicks.
     */
    private void openDetail(int position) {
        FragmentActivity fa = getActivity();
        if (fa == null || relatedItems == null || position < 0) {
            return;
        }

        EpgRelatedParceItem item = relatedItems.get(position);
        ProgramRelatedParceItem program = item.getProgram();
        ParceAiring airing = item.getAiring();

        if (airing == null) {
            return;
        }
        String id = airing.getAiringUuid();
        ProgramDetailDataHolder holder = new ProgramDetailDataHolder(id, program.getTitle(), program.getEpisodeTitle());
        holder.airing = airing;
        holder.imageUrl = program.getImageUrl();
        holder.channelSignal = airing.getSignal();
        holder.categoryL1 = program.getCategoryL1();

        DetailNavigator.showProgramDetail(fa, holder, ActionLogUtil.Placement.RELATED_CONTENT);
    }
}
