/*
 * A detail-page tab that shows video-only recommendations for one detail id in a grid. setupViews
 * reads the id and service type from the arguments, then binds a RelatedGridAdapter over the items
 * list. Each onStart starts a RecommendLoader request with a VideoRelatedCallback, and onStop
 * cancels it by the same detail id. The click listener and the callback are built with this
 * fragment and can reach its package-visible fields. Teardown in onDestroyView and onDestroy runs
 * under the fragment's own lock and ends by setting destroyed.
 */
package com.draratro.tvsideview.functions.search.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.common.actionlog.ViewActionLogger;
import com.draratro.tvsideview.common.content.ContentType;
import com.draratro.tvsideview.common.content.ServiceType;
import com.draratro.tvsideview.common.metadata.gn.api.ContentLoader;
import com.draratro.tvsideview.common.metadata.gn.item.RelatedItem;
import com.draratro.tvsideview.common.metadata.gn.recommend.RecommendFilter;
import com.draratro.tvsideview.common.metadata.gn.recommend.RecommendLoader;
import com.draratro.tvsideview.common.utility.LayoutUtil;
import com.draratro.tvsideview.functions.detail.DetailPage;
import com.draratro.tvsideview.functions.detail.DetailPageType;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GnVideoRelatedFlagment extends SherlockFragment
                                    implements DetailPage {

    static final  String TAG = GnVideoRelatedFlagment.class.getSimpleName();
    public static final String FRAGMENT_FRAME_ID = "fragment_frame_id";
    
    private static final int MAX_ITEMS = 5;

    /**
     * Replaced in onCreate by LayoutUtil.getMaxItemCount, so 50 only holds before onCreate runs.
     */
    int maxItems = 50;
    /**
     * Comes from the constructor argument, but setupViews overwrites it with "detail_id" whenever
     * arguments are present, even if that key is absent.
     */
    String detailId;
    List<String> pendingIds;

    ContentLoader contentLoader;
    /**
     * Created in onCreate, whereas pendingIds is never created in this class. Both are cleared and
     * set to null in onDestroy.
     */
    Map<Integer,String> idMap;
    List<RelatedItem> items;

    private GridView gridView;
    RelatedGridAdapter adapter;
    private RecommendLoader loader;
    
    private ServiceType  serviceType;
    
    /**
     * Set true and false respectively in onCreate; destroyed turns true only at the end of
     * onDestroy.
     */
    boolean autoLoad;
    boolean destroyed;

    // Accessor used by the click listener and load callback classes.
    static void access$2900(GnVideoRelatedFlagment flagment, String targetId, String targetName) {
        flagment.logAction(targetId, targetName);
    }

    public GnVideoRelatedFlagment() {
        
    }

    /**
     * If arguments are also supplied, setupViews replaces this id with the argument value.
     */
    public GnVideoRelatedFlagment(String diId) {
        detailId = diId;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity, which onCreate guarantees.
        maxItems = LayoutUtil.getMaxItemCount(getActivity());
        
        contentLoader = new ContentLoader(getActivity());
        idMap = new HashMap<Integer,String>();
        items = new ArrayList<RelatedItem>();
        loader  = new RecommendLoader();

        autoLoad = true;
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
        final Bundle args = getArguments();
        // Without arguments the grid gets no listener or adapter, so gridView and adapter stay
        // null. The teardown null checks cover that case.
        if (args == null) 
            return;
                
        detailId = args.getString("detail_id");
        // Kept for logAction, which passes it with every logged view.
        serviceType = (ServiceType) args.getSerializable("service");
        gridView = (GridView) parent.findViewById(android.R.id.list);
        gridView.setOnItemClickListener(new VideoRelatedItemClickListener(this));
        // The adapter is built over the same items list that onDestroy later clears.
        adapter = new RelatedGridAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
    }
    
    protected int getLayoutId() {
        return R.layout.related_fragment;
    }
    
    @Override
    public DetailPageType getPageType() {
        return DetailPageType.Contents;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load is started on every start, and onStop cancels it by detailId, so each return to
        // the foreground loads again.
        loader.load(getActivity(), detailId, RecommendFilter.video_only, new VideoRelatedCallback(this));
    }   
    @Override
    public void onStop() {
        super.onStop();
        // Cancels by detailId, the same key used to start the load in onStart.
        loader.cancel(detailId);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both teardown blocks lock on the fragment, so they do not interleave with other code
        // synchronized on it.
        synchronized (this) {
            if (gridView != null) {
                // Detaching the adapter and click listener removes the grid's references to this
                // fragment before the view is discarded.
                gridView.setAdapter(null);
                gridView.setOnItemClickListener(null);
            }
            gridView = null;
            // The adapter gets a release call before the reference is dropped, so it can free what
            // it holds.
            if (adapter != null)
                adapter.release();
            adapter = null;
        }
    }

  @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            // Each collection is cleared before being nulled, so any other holder of the same list
            // sees it empty.
            if (items != null) items.clear();
            items = null;
            if (pendingIds != null) pendingIds.clear();
            pendingIds = null;
            if (idMap != null) idMap.clear();
            idMap = null;
            contentLoader = null;
            // Set last, after every shared collection has been emptied.
            destroyed = true;
            
        }
    }


    private void logAction(String targetId,String targetName) {
        FragmentActivity activity = getActivity();
        // getActivity returns null once the fragment is detached; in that case nothing is logged.
        if (activity == null) return;
        ViewActionLogger.logView(activity,targetId,ContentType.VIDEO,targetName,serviceType,TVSideViewActionLogger.Placement.RELATED_CONTENT);
    }
}
