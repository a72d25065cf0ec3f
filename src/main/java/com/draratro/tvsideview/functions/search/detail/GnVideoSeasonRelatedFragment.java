/*
 * A detail-page tab that lists the episodes of a season as grid items. setupViews reads the
 * service type, detail id and a five-string "arg_list", which becomes one ImageInfo shared by
 * every item. On start, a LoadingIndicator is created and a SeasonRelatedLoadTask begins if no
 * items are loaded yet. toItems turns the task's EpisodeInfo results into VideoItems, capped at
 * maxItems. onStop hides the indicator and cancels pendingRequest, and the lifecycle methods guard
 * the shared fields with synchronized(this).
 */
package com.draratro.tvsideview.functions.search.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.common.actionlog.ViewActionLogger;
import com.draratro.tvsideview.common.content.ContentType;
import com.draratro.tvsideview.common.content.ServiceType;
import com.draratro.tvsideview.common.metadata.gn.ImageInfo;
import com.draratro.tvsideview.common.metadata.gn.api.ContentLoader;
import com.draratro.tvsideview.common.metadata.gn.api.EpisodeInfo;
import com.draratro.tvsideview.common.metadata.gn.item.RelatedItem;
import com.draratro.tvsideview.common.metadata.gn.item.VideoItem;
import com.draratro.tvsideview.common.utility.LayoutUtil;
import com.draratro.tvsideview.common.utility.Logger;
import com.draratro.tvsideview.functions.detail.DetailPage;
import com.draratro.tvsideview.functions.detail.DetailPageType;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public class GnVideoSeasonRelatedFragment extends SherlockFragment
                                          implements DetailPage {

    static final  String TAG = GnCastRelatedFragment.class.getSimpleName();
    public static final String FRAGMENT_FRAME_ID = "fragment_frame_id";

    /**
     * Replaced in onCreate by LayoutUtil.getMaxItemCount; toItems uses it as its cap.
     */
    private int maxItems = 50;
    
    ContentLoader contentLoader;

    List<RelatedItem> items;
    
    /**
     * An id handed to contentLoader.cancel in onStop; null means there is nothing to cancel.
     */
    Integer pendingRequest;
    
    private GridView gridView;
    
    RelatedGridAdapter adapter;
    
    private ServiceType  serviceType;
    
    String detailId;
    /**
     * Null when "arg_list" is missing or does not hold exactly five entries; every item built by
     * toItems then carries a null image info.
     */
    private ImageInfo requestParams;

    /**
     * True from onCreate until onStart, and again after each onStop.
     */
    boolean paused;
    boolean destroyed;
    
    /**
     * A new indicator is made on every onStart, and the reference is dropped in onDestroyView.
     */
    LoadingIndicator loader;

    // Accessors used by the click listener and load task classes.
    static List access$2800(GnVideoSeasonRelatedFragment fragment, List source) {
        // toItems reads requestParams and maxItems, so results converted before setupViews has run
        // get null image info.
        return fragment.toItems(source);
    }

    static void access$2900(GnVideoSeasonRelatedFragment fragment, String targetId, String targetName) {
        fragment.logAction(targetId, targetName);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLoader = new ContentLoader(getActivity());
        maxItems = LayoutUtil.getMaxItemCount(getActivity());
        items = new ArrayList<RelatedItem>();
        paused = true;
        destroyed = false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(getLayoutId(), container, false);
        setupViews(view, savedInstanceState);
        return view;
    }
    
    protected void setupViews(final View parent,Bundle savedInstanceState) {
        Bundle myBundle = getArguments();
        // Without arguments the grid is not wired, and requestParams and serviceType stay null.
        if (myBundle == null) {
            Logger.debug(TAG, "no data.");
            return;
        }
        
        serviceType = (ServiceType) myBundle.getSerializable("service");
        detailId = myBundle.getString("detail_id");
        // Positions map in order to content id, cache id, MSO name, country and state id in
        // buildRequestParams.
        ArrayList<String> relatedVideoListParams = myBundle.getStringArrayList("arg_list");
        requestParams = buildRequestParams(relatedVideoListParams);
        gridView = (GridView) parent.findViewById(android.R.id.list);
        gridView.setOnItemClickListener(new SeasonRelatedItemClickListener(this));
        adapter = new RelatedGridAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
    }
    
    // Returns null unless exactly five parameters are given.
    private ImageInfo buildRequestParams(ArrayList<String> requestParams) {
        if (requestParams == null) {
            return null;
        }
            
        final int PARAM_LEN = 5;
        // A list of four or six strings fails this check and yields null, just as a missing list
        // does.
        if (requestParams.size() != PARAM_LEN) {
            return null;            
        }
        
        ImageInfo params = new ImageInfo();
        params.setContentId(requestParams.get(0));
        params.setCacheId(requestParams.get(1));
        params.setMsoName(requestParams.get(2));
        params.setCountry(requestParams.get(3));
        params.setStateId(requestParams.get(4));
        return params;
    }

    
    protected int getLayoutId() {
        return R.layout.related_fragment;
    }
    
    
    @Override
    public void onStart() {
        super.onStart();
        // Made before taking the lock, so the indicator exists before the loading state is set.
        loader = new LoadingIndicator(getActivity());
        synchronized (this) {
            paused = false;
            // Loaded items survive stop and start, so the load runs only while the list is empty;
            // a load cancelled in onStop before any results arrive runs again on the next start.
            if (items.size() == 0) {
                loader.setLoading(true);
                new SeasonRelatedLoadTask(this).start();
            } else {
                loader.setLoading(false);
            }
        }
    }

    
    @Override
    public void onStop() {
        super.onStop();
        synchronized (this) {
            paused = true;
            // loader is set only in onStart and dropped in onDestroyView, so it can be null here.
            if (loader != null) {
                loader.setLoading(false);
            }
            if (pendingRequest != null) {
                // The pending id is cleared after cancelling, so a later onStop does not cancel it
                // again.
                contentLoader.cancel(pendingRequest.intValue());
                pendingRequest = null;
            }
        }
    }
    
    @Override
    public void onDestroyView() {
        Logger.info(TAG, "onDestroyView");
        super.onDestroyView();
        synchronized (this) {
            if (gridView != null) {
                gridView.setAdapter(null);
                gridView.setOnItemClickListener(null);
            }
            gridView = null;
            // Dropped with the view; the next onStart creates a fresh indicator.
            loader = null;
            if (adapter != null)
                adapter.release();
            adapter = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            if (items != null) items.clear();
            items = null;
            // contentLoader is nulled here; onStop, which uses it, comes before onDestroy in the
            // lifecycle.
            contentLoader = null;
            destroyed = true;
        }
    }

    @Override
    public DetailPageType getPageType() {
        return DetailPageType.Contents;
    }
    
    private void logAction(String targetId,String targetName) {
        ViewActionLogger.logView(getActivity(),targetId,ContentType.VIDEO,targetName,serviceType,TVSideViewActionLogger.Placement.RELATED_CONTENT);
    }

    private List<RelatedItem> toItems(List<EpisodeInfo> source) {
        List<RelatedItem> destination = new ArrayList<RelatedItem>();
        // Episodes with a null id are skipped. The cap is checked after each add, so with maxItems
        // 3 and five episodes whose second id is null, items come from the first, third and
        // fourth, and the loop then stops. A maxItems of 0 or less still lets one item through,
        // and an empty source gives an empty list.
        for (EpisodeInfo p : source) {
            String epId = p.getId();
            if (epId == null) {
                continue;
            }
            RelatedItem item = new VideoItem();
            item.setId(epId);
            item.setTitle(p.getTitle());
            // Every item gets the same ImageInfo instance, not a copy.
            item.setImageInfo(requestParams);
            destination.add(item);
            if (destination.size() >= maxItems)
                break;
        }
        return destination;
    }
}
