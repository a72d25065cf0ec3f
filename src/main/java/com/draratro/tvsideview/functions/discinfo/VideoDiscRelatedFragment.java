/*
 * Related-content list for a video disc. It searches for video items by the disc's title and shows
 * them in a list through a RelatedSearchAdapter built over the items list owned here. Each onStart
 * issues a first-page search at offset 0, sized by DeviceMemConfig and handled by
 * FirstPageResultListener, and onPause cancels whatever search is still pending. filterNewItems
 * drops items whose id was already seen, and getFirstNonOkResult reduces the collected result
 * codes to one. onDestroy clears the collections and then sets them to null.
 */
package com.draratro.tvsideview.functions.discinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.common.launcher.DetailLauncher;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.csx.dradatec.search.BaseSearchItem;
import com.draratro.tvsideview.common.csx.dradatec.search.DradaTecSearchClient;
import com.draratro.tvsideview.common.unr.ContentInfo;
import com.draratro.tvsideview.common.util.DeviceMemConfig;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.detail.BaseRelatedFragment;
import com.draratro.tvsideview.functions.search.detail.RelatedAdapterBase;
import com.draratro.tvsideview.functions.search.detail.RelatedSearchAdapter;
import com.draratro.txp.csx.dradatec.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoDiscRelatedFragment extends BaseRelatedFragment {

    private static final String TAG = VideoDiscRelatedFragment.class.getSimpleName();

    private ContentInfo contentInfo;

    private DetailConfig.Service service;

    private static final int FIRST_OFFSET = 0;
    /**
     * Used only as the starting value of pageSize, which onCreate replaces with the limit from
     * DeviceMemConfig.
     */
    private static final int MAX_RESULTS = 50;

    String title;
    boolean paused;

    DradaTecSearchClient searchClient;
    Integer searchId;
    List<BaseSearchItem> items;
    ArrayList<Response.ResultCode> resultCodes;
    RelatedAdapterBase adapter;

    int pageSize = MAX_RESULTS;

    /**
     * Ids accepted by filterNewItems. The set persists across searches for the fragment's whole
     * life and is cleared only in onDestroy.
     */
    private Set<String> seenIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts as paused. It is set to false in onStart and back to true in onPause.
        paused = true;
        searchClient = new DradaTecSearchClient(getActivity());
        pageSize = DeviceMemConfig.getMaxItemCount(getActivity());
        items = new ArrayList<BaseSearchItem>();
        resultCodes = new ArrayList<Response.ResultCode>();
        seenIds = new HashSet<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is inflated into getContentContainer instead of the container that was
        // passed in.
        View retView = super.onCreateView(inflater, getContentContainer(), savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments, no adapter or click listener is set and title stays null.
        if (bundle == null) {
            Logger.error(TAG, "no data.");
            return retView;
        }

        title = bundle.getString("detail_title");

        contentInfo = (ContentInfo) bundle.getSerializable("arg_disc_info");

        if (contentInfo != null) {
            // The disc's own title takes precedence over "detail_title" whenever disc info is
            // present.
            title = contentInfo.getTitle();
        }
        service = (DetailConfig.Service) bundle.getSerializable("service");

        getListView().setOnItemClickListener(new ItemClickListener(this));
        adapter = new RelatedSearchAdapter(getActivity(), items);
        getListView().setAdapter(adapter);

        return retView;
    }

    private void launchDetail(String id, String title) {
        // Clicks are dropped while the base class reports them as blocked.
        if (isClickBlocked()) {
            // nop.
        } else {
            DetailLauncher.launch(getActivity(), id, DetailConfig.InfoType.VIDEO, title, service, TVSideViewActionLogger.Placement.RELATED_CONTENT);
        }
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "onStart");
        super.onStart();
        paused = false;

        // Every start sends a new search. Its id is kept so that onPause can cancel it.
        searchId = searchClient.search(title, DradaTecSearchClient.ServiceType.QRIOCITY_VIDEO, pageSize, FIRST_OFFSET, firstPageListener);
        setLoading(true);
    }

    /**
     * Both listeners are created with the fragment, each holding a reference to this instance.
     */
    private final DradaTecSearchClient.SearchListener firstPageListener = new FirstPageResultListener(this);

    final DradaTecSearchClient.SearchListener pageListener = new PageResultListener(this);

    private List<BaseSearchItem> filterNewItems(List<BaseSearchItem> items) {
        List<BaseSearchItem> newItems = new ArrayList<BaseSearchItem>();
        for (BaseSearchItem item : items) {
            String id = item.getId();
            // Set.add returns false for an id it already holds, so an item is kept only when its
            // id is non-null and new. For example, with pageSize 2 and ids a, a, b, c none seen,
            // the result is [a, b], and c is never recorded because the loop stops.
            if (id != null && seenIds.add(id)) {
                newItems.add(item);
                if (newItems.size() == pageSize) {
                    break;
                }
            }
        }
        return newItems;
    }

    // OKが一つでもあればOK、なければ最初のエラー、結果がなければNetworkErrorを返す
    final Response.ResultCode getFirstNonOkResult() {
        // For example, [NetworkError, OK] returns OK, and an empty list falls through to
        // NetworkError. The list is null only after onDestroy, and in that case the method returns
        // null.
        if (resultCodes != null) {
            for (Response.ResultCode rc : resultCodes) {
                if (rc == Response.ResultCode.OK) {
                    return rc;
                }
            }
            for (Response.ResultCode rc : resultCodes) {
                if (rc != Response.ResultCode.OK) {
                    return rc;
                }
            }
        } else {
            Logger.errorWithoutTag("assert");
            return null;
        }
        return Response.ResultCode.NetworkError;
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;

        if (searchId != null) {
            // The id is cleared after cancelling, so a second pause does not cancel again and the
            // next onStart stores a new id.
            searchClient.cancel(searchId);
            searchId = null;
        }
    }

    @Override
    public void onDestroyView() {
        Logger.info(TAG, "onDestroyView");

        if (adapter != null) {
            // The adapter is released before the base class tears down the list view.
            adapter.release();
            adapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (items != null) {
            items.clear();
            items = null;
        }
        if (resultCodes != null) {
            resultCodes.clear();
            resultCodes = null;
        }
        if (seenIds != null) {
            seenIds.clear();
            seenIds = null;
        }
        // After this, items, resultCodes, seenIds and searchClient are all null, so no further
        // search can run on this instance.
        searchClient = null;
    }


}
