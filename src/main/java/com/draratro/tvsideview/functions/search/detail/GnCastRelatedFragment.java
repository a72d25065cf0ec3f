/*
 * Lists works related to a cast member, paging through the client's contributor-works request.
 * setupList reads the cast id and the service from the arguments, then installs a loading footer
 * and an adapter over the shared items list. onStart requests the page at nextPage. Each result
 * appends deduplicated items, trims the list to a device-based cap, and chains another request
 * until the reported total is reached or the cap is filled, then removes the footer. isPaused
 * gates UI updates and chaining, and onPause cancels the request in flight, so a later onStart
 * resumes from the same nextPage.
 */
package com.draratro.tvsideview.functions.search.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draratro.beamly.R;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.GnChannel;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.GnWebService;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.GnWork;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.GnWorkList;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.DradaTecGnproxyClient;
import com.draratro.tvsideview.common.csx.dradatec.search.BaseSearchItem;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchVideoInfoResult;
import com.draratro.tvsideview.common.launcher.DetailLauncher;
import com.draratro.tvsideview.common.util.DeviceMemConfig;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.detail.BaseRelatedFragment;
import com.draratro.tvsideview.util.ResultCodeMessages;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.txp.csx.dradatec.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GnCastRelatedFragment extends BaseRelatedFragment {

    private static final String TAG = GnCastRelatedFragment.class.getSimpleName();

    private DradaTecGnproxyClient dradaTecClient;

    private String castDetailId;

    private View footerView;

    private RelatedAdapterBase adapter;

    /**
     * The adapter's backing list, changed in place, so notifyDataSetChanged is enough to show new
     * rows.
     */
    List<BaseSearchItem> items = new ArrayList<>();

    private boolean isPaused;

    /**
     * Id of the request in flight, kept so onPause can cancel it.
     */
    private Integer requestId;

    /**
     * Kept across pages, so a channel id already seen on an earlier page also drops later works
     * with that id.
     */
    Set<String> seenIds = new HashSet<>();

    /**
     * Upper bound that nextPage is compared with; setupList seeds it with maxItems until the first
     * result replaces it with the response's total.
     */
    private int totalPages;

    /**
     * Index sent with the next request; it starts at 0 and becomes the last returned index plus
     * one.
     */
    private int nextPage;

    private int maxItems;

    private DetailConfig.Service service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        dradaTecClient = new DradaTecGnproxyClient(getActivity());
        // Cap on listed items, taken from DeviceMemConfig for this device.
        maxItems = DeviceMemConfig.getMaxWorkCount(getActivity());
        Logger.debug(TAG, "mWorkMaxSize: " + maxItems);
        // Stays true until onStart, so results that come in before then do not update the UI.
        isPaused = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setupList();
        return v;
    }

    protected void setupList() {
        Bundle b = getArguments();
        // Without arguments, the adapter and footer are never set up and castDetailId stays null.
        if (b == null) {
            Logger.debug(TAG, "no data.");
        } else {
            castDetailId = b.getString("cast_detail_id_key");
            totalPages = maxItems;
            service = (DetailConfig.Service)b.getSerializable("service");
            // Passing false makes the loading footer non-selectable.
            getListView().addFooterView(getFooterView(), null, false);
            getListView().setOnItemClickListener(new RelatedItemClickListener(this));
            adapter = new RelatedItemAdapter(getActivity(), items);
            getListView().setAdapter(adapter);
        }
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "onStart");
        super.onStart();
        isPaused = false;
        // On the first start, nextPage 0 is below totalPages, which holds maxItems, so a request
        // goes out; once paging has finished, the footer is removed instead.
        if (nextPage < totalPages && items.size() < maxItems) {
            new RelatedItemsCallback(null).requestPage();
        } else {
            getListView().removeFooterView(getFooterView());
        }
    }

    private View getFooterView() {
        if (footerView == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.ui_common_listview_loading_footer, null);
        }
        return footerView;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        if (requestId != null) {
            // Cancelled so that a paused fragment gets no result; nextPage stays unchanged, so
            // onStart re-requests the same page.
            dradaTecClient.cancel(requestId);
            requestId = null;
        }
    }

    @Override
    public void onDestroyView() {
        Logger.info(TAG, "onDestroyView");
        super.onDestroyView();
        footerView = null;

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dradaTecClient = null;
    }

    private void sendActionLog(String programId, String title) {
        // Opens the video detail screen for the given id, with the related-content placement.
        DetailLauncher.launch(getActivity(), programId, DetailConfig.InfoType.VIDEO, title, service,
                TVSideViewActionLogger.Placement.RELATED_CONTENT);
    }

    /**
     * Drops works with a null title. When a web service is present, works with a null service id
     * are dropped, and when a channel is also present, works with a null or already-seen channel
     * id are dropped. For example, two works both on channel "a": the second is skipped. Works
     * without a web service are never deduplicated.
     */
    private List<BaseSearchItem> toSearchItems(List<GnWork> gnItems) {
        List<BaseSearchItem> searchResults = new ArrayList<>();
        for (GnWork item : gnItems) {
            String title = item.getTitle();
            if (title != null) {
                GnWebService webService = item.getWebService();
                if (webService != null) {
                    String webServiceId = webService.getId();
                    if (webServiceId == null) {
                        continue;
                    }
                    GnChannel channelId = item.getChannel();
                    if (channelId != null) {
                        String id = channelId.getId();
                        // 同じIDなら同じコンテンツとみなす
                        if (id == null || !seenIds.add(id)) {
                            continue;
                        }
                    }
                }
                BaseSearchItem s = new SearchVideoInfoResult();
                s.setTitle(title);
                s.setId(item.getId());
                s.setImageUrl(item.getImageUrl());
                searchResults.add(s);
            }
        }
        return searchResults;
    }

    private static class RelatedItemAdapter extends RelatedAdapterBase {

        RelatedItemAdapter(Context context, List<BaseSearchItem> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            v.getTag();
            return v;
        }
    }

    private class RelatedItemsCallback implements DradaTecGnproxyClient.ContributorWorksListener {

        private final DradaTecGnproxyClient.ContributorWorksListener listener;

        RelatedItemsCallback(DradaTecGnproxyClient.ContributorWorksListener l) {
            listener = l;
        }

        @Override
        public void onResult(GnWorkList result) {
            // A result that arrives after the view is destroyed is ignored.
            if (isViewDestroyed()) {
                return;
            }

            // Success is judged from the client's last response, not from the result object.
            Response.ResultCode code = dradaTecClient.getLastResponse().getErrorCode();
            if (code == Response.ResultCode.OK && result != null) {
                List<GnWork> gnItems = result.getWorks();
                // An empty first page shows the empty message; an empty later page leaves the
                // existing items in place.
                if (gnItems.size() == 0 && items.size() == 0) {
                    if (!isPaused) {
                        showEmptyMessage(R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
                    }
                    return;
                }
                hideEmptyView();

                totalPages = result.getTotal();

                items.addAll(toSearchItems(gnItems));

                if (items.size() >= maxItems) {
                    // Removes from the end down to the cap; with maxItems 50 and 53 items, indices
                    // 52, 51 and 50 go.
                    for (int i = items.size() - 1; i > maxItems - 1; i--) {
                        items.remove(i);
                    }
                }

                if (!isPaused && adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // For example, lastIndex 19 gives nextPage 20.
                nextPage = result.getLastIndex() + 1;
                if (nextPage < totalPages && items.size() < maxItems) {
                    if (!isPaused) {
                        // Each page gets a fresh callback carrying the same listener.
                        new RelatedItemsCallback(listener).requestPage();
                    }
                } else {
                    if (!isPaused) {
                        getListView().removeFooterView(getFooterView());
                    }
                }
            } else {
                // A failure while paused is silent. Otherwise a non-OK code also shows a toast,
                // and both a non-OK code and a null result show the cannot-get-contents message.
                if (isPaused) {
                    return;
                } else if (code != Response.ResultCode.OK) {
                    ToastHelper.show(getActivity().getApplicationContext(),
                            ResultCodeMessages.getMessage(getActivity().getApplicationContext(), code), Toast.LENGTH_SHORT);
                }
                showEmptyMessage(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
                return;
            }
        }

        @Override
        public void onComplete() {
        }

        public void requestPage() {
            Logger.debug(TAG, "update related items ");
            requestId = dradaTecClient.requestContributorWorks(castDetailId, nextPage, this);
        }
    }
}
