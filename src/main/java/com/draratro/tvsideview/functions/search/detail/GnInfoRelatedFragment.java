/*
 * Shows a grid of content related to a detail title, found through a related-content search for
 * the service chosen by the fragment arguments. onCreate builds the search client and the list the
 * adapter shares. setupView maps the argument service and info type to a ServiceType and sets up
 * the grid only if that works. onStart then either reuses the items already loaded or asks for the
 * first page, and onPause cancels a pending request. Lifecycle changes to the paused and destroyed
 * flags, the request id and the view references are made under the fragment's own lock.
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
import com.draratro.tvsideview.common.actionlog.RelatedActionLogger;
import com.draratro.tvsideview.common.log.ListSizeUtil;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.media.ContentService;
import com.draratro.tvsideview.common.media.InfoType;
import com.draratro.tvsideview.common.search.api.related.RelatedSearchClient;
import com.draratro.tvsideview.common.search.api.related.RelatedViewItem;
import com.draratro.tvsideview.common.search.api.related.ServiceType;
import com.draratro.tvsideview.functions.detail.DetailProvider;
import com.draratro.tvsideview.functions.detail.DetailType;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public class GnInfoRelatedFragment extends SherlockFragment implements DetailProvider {

    private final static int DEFAULT_OFFSET = 0;
    private final static String TAG = GnInfoRelatedFragment.class.getSimpleName();

    /**
     * The default of 50 is replaced in onCreate by the value from ListSizeUtil.getPageSize.
     */
    private int pageSize = 50;

    private String detailTitle;
    RelatedContentAdapter adapter;
    private GridView gridView;
    /**
     * The same list object is handed to the adapter, so items added to it show in the grid;
     * onDestroy clears it and sets it to null.
     */
    List<RelatedViewItem> relatedItems;
    RelatedSearchClient dataProvider;
    private ContentService serviceKind;
    private InfoType infoType;
    private ServiceType serviceType;

    /**
     * Id of the search in flight; it is null when no search is pending, so onPause knows whether
     * to cancel.
     */
    private Integer requestId;

    boolean paused;
    boolean destroyed;

    LoadingIndicator loadingIndicator;

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        dataProvider = new RelatedSearchClient(getActivity());
        pageSize = ListSizeUtil.getPageSize(getActivity());

        relatedItems = new ArrayList<RelatedViewItem>();

        loadingIndicator = new LoadingIndicator(getActivity());

        // The fragment starts out paused until onStart clears the flag.
        paused = true;
        destroyed = false;
    }

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(getLayoutResId(), container, false);
        // onDestroyView sets the indicator to null, so a view created again after that needs a new
        // one.
        if (loadingIndicator == null) {
            loadingIndicator = new LoadingIndicator(getActivity());
        }
        setupView(view, savedInstanceState);
        return view;
    }

    /**
     * Virtual method called from onCreateView().
     * This method setup some members and GridView.
     * @param view
     * @param savedInstanceState
     */
    protected void setupView(View view, Bundle savedInstanceState) {

        Bundle arg = this.getArguments();
        if (arg == null) {
            Logger.debug(TAG, "no data.");
        } else {

            // The detail title becomes the search word in onStart.
            detailTitle = arg.getString("detail_title");

            serviceKind = (ContentService)arg.getSerializable("service");
            infoType = (InfoType)arg.getSerializable("info_type");

            // If either argument is missing or no ServiceType maps, the grid is never set up and
            // serviceType stays null, which makes onStart leave the screen.
            if (serviceKind == null || infoType == null) {
                Logger.error(TAG, "Invalid MediaType");
            } else {
                serviceType = resolveServiceType(serviceKind, infoType);
                if (serviceType == null) {
                    Logger.error("Invalid ServiceType");
                } else {
                    gridView = (GridView) view.findViewById(android.R.id.list);
                    gridView.setOnItemClickListener(new RelatedItemClickListener2(this));
                    adapter = new RelatedContentAdapter(getActivity(), relatedItems);
                    gridView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        synchronized (this) {
            paused = false;

            // Without a ServiceType there is nothing to search, so the indicator is hidden and a
            // back press closes the screen.
            if (serviceType == null) {
                Logger.warn("Invalid ServiceType");
                loadingIndicator.setVisible(false);
                // Activity finish
                getActivity().onBackPressed();
            } else {
                Logger.debug(TAG, "Related(ServiceType): " + serviceType.toString());

                // Items kept from an earlier load are shown as they are; only an empty list starts
                // a new search, always from offset 0 with pageSize items.
                if (relatedItems.size() > 0) {
                    loadingIndicator.setVisible(false);
                } else {
                    requestId = dataProvider.search(detailTitle, serviceType, pageSize, DEFAULT_OFFSET, new RelatedSearchCallback(this));
                    loadingIndicator.setVisible(true);
                }
            }
        }
    }

    /**
     * Makes the ServiceType object.
     * @param serviceKind
     * @param infoType
     * @return ServiceType
     */
    private ServiceType resolveServiceType(ContentService serviceKind, InfoType infoType) {
        ServiceType serviceType = null;
        switch (serviceKind) {
        case VIDEO_UNLIMITED:
            Logger.error(TAG, "app: VIDEO_UNLIMITED");
            serviceType = ServiceType.QRIOCITY_VIDEO;
            break;
        case NETFLIX:
            Logger.error(TAG, "app: NETFLIX");
            serviceType = ServiceType.NETFLIX;
            break;
        case TRACK_ID:
        case MUSIC_UNLIMITED:
            serviceType = ServiceType.QRIOCITY_MUSIC;
            break;
        case DISC_INSERT:
        case DISC_HISTORY:
            if (infoType == InfoType.VIDEO_DISC) {
                serviceType = ServiceType.GNVIDEO;
            } else if (InfoType.isMusic(infoType)) {
                serviceType = ServiceType.QRIOCITY_MUSIC;
            }
            break;
        default:
            break;
        }
        return serviceType;
    }

    @Override
    public void onPause() {
        super.onPause();

        synchronized (this) {
            paused = true;

            if (loadingIndicator != null) {
                loadingIndicator.setVisible(false);
            }

            // Cancelling and clearing the id means a list still empty at the next onStart triggers
            // a new request.
            if (requestId != null) {
                dataProvider.cancel(requestId);
                requestId = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        Logger.verbose(TAG, "onDestroyView");
        super.onDestroyView();

        synchronized (this) {
            if (gridView != null) {
                // Detaching the adapter and click listener before releasing the adapter stops the
                // grid from using it afterwards.
                gridView.setAdapter(null);
                gridView.setOnItemClickListener(null);
            }
            gridView = null;
            loadingIndicator = null;

            if (adapter != null) {
                adapter.release();
                adapter = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        synchronized (this) {
            if (relatedItems != null) {
                relatedItems.clear();
            }

            relatedItems = null;
            dataProvider = null;

            // Set last, after the list and client are gone, under the same lock the other
            // lifecycle steps use.
            destroyed = true;
        }
    }

    /**
     * Sends the action log.
     * @param actionTag
     * @param searchWord
     */
    private void sendActionLog(String actionTag, String searchWord) {
        // Convert InfoType code when this function was called from DiscInsert area.
        if (infoType == InfoType.VIDEO_DISC) {
            infoType = InfoType.VIDEO;
        } else if (infoType == InfoType.MUSIC_DISC) {
            infoType = InfoType.MUSIC;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            RelatedActionLogger.send(activity, actionTag, infoType, searchWord, serviceKind,
                    TVSideViewActionLogger.Placement.RELATED_CONTENT);
        }
    }

    /**
     * Virtual method to return layout id.
     * @return layout id
     */
    protected int getLayoutResId() {
        // Subclasses may override this to supply another layout; onCreateView inflates whatever it
        // returns.
        return R.layout.related_fragment;
    }

    @Override
    public DetailType getDetailType() {
        return DetailType.Contents;
    }
}
