/*
 * Lists content related to a detail item, in the list view from BaseRelatedFragment. onCreateView
 * maps the arguments to a ServiceType and picks a music or general adapter over the shared item
 * list. onStart then works out a search title and starts the related search. For music with a
 * detail id, the title is not known yet: a separate detail request is sent first, and the related
 * search waits until requestRelatedItems runs with the title set. onPause cancels both kinds of
 * pending request.
 */
package com.draratro.tvsideview.functions.search.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.common.actionlog.RelatedActionLogger;
import com.draratro.tvsideview.common.disc.DiscInfo;
import com.draratro.tvsideview.common.disc.DiscTrack;
import com.draratro.tvsideview.common.log.ListSizeUtil;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.media.ContentService;
import com.draratro.tvsideview.common.media.InfoType;
import com.draratro.tvsideview.common.search.api.detail.DetailServiceType;
import com.draratro.tvsideview.common.search.api.detail.RelatedRequester;
import com.draratro.tvsideview.common.search.api.related.RelatedSearchClient;
import com.draratro.tvsideview.common.search.api.related.RelatedViewItem;
import com.draratro.tvsideview.common.search.api.related.ServiceType;
import com.draratro.tvsideview.functions.detail.BaseRelatedFragment;

import java.util.ArrayList;
import java.util.List;

public class InfoRelatedFragment extends BaseRelatedFragment {

    private static final int DEFAULT_OFFSET = 0;
    private static final String TAG = GnInfoRelatedFragment.class.getSimpleName();

    RelatedSearchClient dataProvider;

    RelatedRequester searchClient;

    /**
     * Created with the fragment and passed to the adapter, so search results added to it appear in
     * the list.
     */
    List<RelatedViewItem> relatedItems = new ArrayList<RelatedViewItem>();

    private int pageSize = 50;

    RelatedContentAdapter adapter;

    private ContentService serviceKind;
    private InfoType infoType;
    private ServiceType serviceType;

    private Integer requestId;

    boolean paused;

    /**
     * Cached search title; it stays null while the music detail lookup is pending, and onStart
     * resolves it again only while it is null.
     */
    String title;

    private String detailId;

    /**
     * Id of the pending detail lookup that resolveTitle starts; it is null when none is pending.
     */
    private Integer searchRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        dataProvider = new RelatedSearchClient(getActivity());
        pageSize = ListSizeUtil.getPageSize(getActivity());

        paused = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Bundle arg = this.getArguments();
        if (arg == null) {
            Logger.debug(TAG, "no data.");
        } else {

            detailId = arg.getString("detail_id");

            serviceKind = (ContentService)arg.getSerializable("service");
            infoType = (InfoType)arg.getSerializable("info_type");

            if (serviceKind == null || infoType == null) {
                Logger.error(TAG, "Invalid MediaType");
            } else {
                serviceType = resolveServiceType(serviceKind, infoType);
                if (serviceType == null) {
                    Logger.error("Invalid ServiceType");
                } else {
                    // QRIOCITY_MUSIC results get the music adapter; every other service type uses
                    // the general related adapter.
                    if (serviceType == ServiceType.QRIOCITY_MUSIC) {
                        adapter = new MusicRelatedAdapter(getActivity(), relatedItems);
                    } else {
                        adapter = new RelatedContentAdapter(getActivity(), relatedItems);
                    }
                    getListView().setAdapter(adapter);
                    getListView().setOnItemClickListener(new InfoItemClickListener(this));
                }
            }
        }
        return view;
    }

    /**
     * Resolves the search title from the arguments.
     * For music with a detail id, the title is requested by that id and null is returned.
     *
     * @param arg The Bundle arguments
     * @return The title
     */
    String resolveTitle(Bundle arg) {
        InfoType infoType = (InfoType)arg.getSerializable("info_type");

        String title;
        DiscInfo discInfo = (DiscInfo)arg.getSerializable("arg_disc_info");
        title = arg.getString("detail_title");
        if (discInfo != null) {
            title = discInfo.getTitle();
            if (infoType == InfoType.MUSIC_DISC && discInfo.getTracks().size() > 0) {
                title = ((DiscTrack) discInfo.getTracks().get(0)).getTitle();
            }
        }

        // the info type is music, request the title by the detail id
        if (infoType == InfoType.MUSIC) {
            if (detailId != null) {
                searchClient = new RelatedRequester(getActivity());
                searchRequestId = searchClient.request(detailId, DetailServiceType.QRIOCITY_MUSIC, new InfoSearchCallback(this));
                title = null;
            }
        }

        return title;
    }

    @Override
    public void onStart() {

        Logger.debug(TAG, "onStart");

        super.onStart();

        paused = false;

        if (serviceType == null) {
            Logger.warn("Invalid ServiceType");
            getActivity().onBackPressed();
        } else {
            Logger.debug(TAG, "Related(ServiceType): " + serviceType.toString());
            // Only an empty list triggers work, so results already loaded survive a stop and
            // start.
            if (relatedItems.size() <= 0) {

                if (title == null) {
                    // After onPause cancels a pending music lookup, title is still null, so this
                    // runs again and sends a new lookup.
                    title = resolveTitle(getArguments());
                }

                // A null title here means the music lookup is in flight, so no search is started
                // yet.
                if (title != null) {
                    requestRelatedItems();
                }
            }
        }
    }

    /**
     * Shows the loading state and searches the first page, offset 0, for the current title; title
     * must already be set. The request id is kept so onPause can cancel it.
     */
    final void requestRelatedItems() {

        setLoading(true);

        requestId = dataProvider.search(title, serviceType, pageSize, DEFAULT_OFFSET, new InfoRequestCallback(this));

    }

    /**
     * Uses the same mapping as the grid variant: service first, info type only for the two disc
     * sources, and null for anything unmapped.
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

        paused = true;

        if (requestId != null) {
            dataProvider.cancel(requestId);
            requestId = null;
        }
        // The lookup is cancelled only when both the id and the client exist; resolveTitle creates
        // the client only for music with a detail id.
        if (searchRequestId != null && searchClient != null) {
            searchClient.cancel(searchRequestId);
            searchRequestId = null;
        }
    }

    @Override
    public void onDestroyView() {
        Logger.verbose(TAG, "onDestroyView");
        // The adapter reference is dropped before the base class tears down the view.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        dataProvider = null;
        super.onDestroy();
    }

    protected void sendActionLog(String actionTag, String searchWord) {

        if (!isFragmentDestroyed()) {
            // A local copy is converted, so the infoType field keeps the disc type for later
            // calls. No log is sent once the fragment is destroyed.
            InfoType infoType = this.infoType;
            // Convert InfoType code when this function was called from DiscInsert area.
            if (this.infoType == InfoType.VIDEO_DISC) {
                infoType = InfoType.VIDEO;
            } else if (this.infoType == InfoType.MUSIC_DISC) {
                infoType = InfoType.MUSIC;
            }

            RelatedActionLogger.send(getActivity(), actionTag, infoType, searchWord, serviceKind,
                    TVSideViewActionLogger.Placement.RELATED_CONTENT);
        }
    }
}
