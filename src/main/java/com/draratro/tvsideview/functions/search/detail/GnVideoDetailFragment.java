/*
 * Shows detail for a video identified by a detail id from the arguments, inside a DiscDetailView
 * that createDetailView supplies as a DiscCssView by default. setupDetailView reads the id, info
 * type and service and inserts the view at the top of the scroll view. onStart refreshes the view
 * from a DetailRequest when contentInfo is already set; otherwise it asks the client for detail
 * through DetailResultCallback and keeps the request id. Subclasses can replace createDetailView,
 * createRequest and fetchDetail to change the view, the request or the fetch.
 */
package com.draratro.tvsideview.functions.search.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.DradaTecGnproxyClient;
import com.draratro.tvsideview.common.unr.ContentInfo;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.detail.BaseDetailFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;

public class GnVideoDetailFragment extends BaseDetailFragment {

    private static final String TAG = GnVideoDetailFragment.class.getSimpleName();

    protected DradaTecGnproxyClient dradaTecClient;

    protected String detailId;
    protected DetailConfig.InfoType infoType;
    protected DetailConfig.Service service;

    protected DiscDetailView detailView;
    protected ContentInfo contentInfo;

    protected Integer requestId;

    com.draratro.tvsideview.functions.detail.DetailLoadListener detailListener;

    /**
     * Created once per fragment and reused for every detail fetch.
     */
    private final DradaTecGnproxyClient.VideoDetailListener callback = new DetailResultCallback(this);

    @Override
    protected DetailViewPager.DetailPattern getDetailPattern() {
        return DetailViewPager.DetailPattern.VOD_DETAIL;
    }

    protected DiscDetailView createDetailView() {
        return new DiscCssView(getActivity());
    }

    protected DetailRequest createRequest() {
        return new DetailRequest(contentInfo, null, detailId, null, infoType, service);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.search_detail, inflateDetailContainer(), true);
        setupDetailView(root);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dradaTecClient = new DradaTecGnproxyClient(getActivity());
    }

    protected void setupDetailView(View v) {
        // Assumes the arguments exist; a null bundle would throw here.
        Bundle b = getArguments();
        detailId = b.getString("detail_id");
        infoType = (DetailConfig.InfoType)b.getSerializable("info_type");
        service = (DetailConfig.Service)b.getSerializable("service");

        DiscDetailView view = createDetailView();
        view.setCssClickListener(new CssClickListener(this));
        view.setThumbnailFetchListener(new ThumbnailFetchListener(this));
        detailView = view;

        ScrollView root = (ScrollView)v.findViewById(R.id.root_layout);
        // The cast requires the DiscDetailView implementation to be a LinearLayout; index 0 places
        // it above the scroll view's other children.
        root.addView((LinearLayout)detailView, 0);
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "onStart");
        super.onStart();
        // With contentInfo already set, the view is refreshed without a new network request.
        if (contentInfo != null && detailView != null) {
            detailView.setDetailRequest(createRequest());
            detailView.refresh();
        } else {
            requestId = fetchDetail();
        }
    }

    protected Integer fetchDetail() {
        return dradaTecClient.requestDetail(detailId, callback);
    }

    protected void showNetworkError() {
        if (getActivity() != null) {
            Intent i = new Intent("com.draratro.local.broadcast.action.NETWORK_ERROR");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
        }
    }

    @Override
    public void onDestroyView() {
        // Assumes setupDetailView ran; the view is released before the base class tears down.
        detailView.release();
        detailView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The request is cancelled in onDestroy rather than onPause, so a fetch survives stop and
        // restart.
        if (requestId != null) {
            dradaTecClient.cancel(requestId);
            requestId = null;
        }
        dradaTecClient = null;
        super.onDestroy();
    }

    public void setDetailListener(com.draratro.tvsideview.functions.detail.DetailLoadListener listener) {
        detailListener = listener;
    }

}
