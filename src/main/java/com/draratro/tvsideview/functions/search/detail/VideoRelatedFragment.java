/*
 * Shows a list of videos related to one detail item, fetched by one of two paths chosen by the
 * info type in the fragment arguments. Series items go through a requester whose callback turns
 * raw related items into view items. Other types go through a loader with a video-only filter that
 * returns ready view items and may answer from its cache. onCreateView reads the arguments and
 * sets up the adapter and a loading footer, onStart starts a fetch only while the shared item list
 * is empty, and each callback replaces that list and refreshes the adapter; onDestroy cancels
 * whatever may still be pending.
 */
package com.draratro.tvsideview.functions.search.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draratro.tvsideview.common.info.InfoType;
import com.draratro.tvsideview.common.util.Logger2;
import com.draratro.tvsideview.common.webapi.search.ImageInfo;
import com.draratro.tvsideview.common.webapi.search.ProviderStepInfo;
import com.draratro.tvsideview.common.webapi.search.RelatedLoadResult;
import com.draratro.tvsideview.common.webapi.search.content.RelatedFilter;
import com.draratro.tvsideview.common.webapi.search.content.RelatedLoader;
import com.draratro.tvsideview.common.webapi.search.content.RelatedResultListener;
import com.draratro.tvsideview.common.webapi.search.item.RelatedVideoItem;
import com.draratro.tvsideview.common.webapi.search.item.RelatedViewItem;
import com.draratro.tvsideview.common.webapi.search.series.RelatedItem;
import com.draratro.tvsideview.common.webapi.search.series.RelatedListener;
import com.draratro.tvsideview.common.webapi.search.series.RelatedRequester;
import com.draratro.tvsideview.common.webapi.search.series.RelatedResult;
import com.draratro.tvsideview.functions.detail.BaseRelatedFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance listens on both paths, so it gets either series callbacks or loader callbacks,
 * depending on the info type.
 */
public class VideoRelatedFragment extends BaseRelatedFragment implements RelatedListener, RelatedResultListener {
    public static final String FRAGMENT_FRAME_ID = "fragment_frame_id";

    private static final String TAG = VideoRelatedFragment.class.getSimpleName();
    private View footerView;
    private RelatedLoader contentLoader;
    private RelatedRequester requestManager;
    private String detailId;
    private InfoType infoType;
    private String relatedDataId;
    /**
     * Set only when a series request is started, and cleared in onDestroy after that request is
     * cancelled.
     */
    private Integer requestId;
    /**
     * Lives as long as the fragment rather than its view, so a recreated view that finds items
     * here shows them again without a footer or a new fetch.
     */
    private final List<RelatedViewItem> items = new ArrayList<RelatedViewItem>();
    private ImageInfo imageUrl = null;
    RelatedAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug(TAG, "onCreate");
        contentLoader = new RelatedLoader();
        requestManager = new RelatedRequester(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);

        final Bundle args = getArguments();

        if (args == null) {
            Logger2.debug(TAG, "no data.");
        } else {
            detailId = args.getString("detail_id");
            infoType = (InfoType) args.getSerializable("info_type");
            relatedDataId = args.getString("related_data_id");
            imageUrl = (ImageInfo) args.getSerializable("arg_image_url");
            footerView = createFooterView();
            // The footer is added only for the loader path, because only that path calls
            // onLoadCompleted, which removes it; series loading shows progress through setLoading
            // alone.
            if (items.size() == 0 && relatedDataId != null && infoType != InfoType.VIDEO_SEIRES) {
                getListView().addFooterView(footerView);
            }
            adapter = new RelatedAdapter(this, view.getContext());
            adapter.setItems(items);
            getListView().setAdapter(adapter);
            getListView().setOnItemClickListener(new RelatedItemClickListener(this));
        }
        return view;
    }

    private View createFooterView() {
        // Reuses the current footer if there is one; onDestroyView clears it, so each new view
        // inflates a fresh footer.
        return (footerView != null) ? footerView : ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ui_common_listview_loading_footer, null);
    }

    @Override
    public void onDestroyView() {
        Logger2.debug(TAG, "onDestroyView()");
        adapter = null;
        footerView = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nothing is fetched when items already exist or there is no related id, so coming back to
        // the fragment keeps the list it had.
        if (items.size() == 0 && relatedDataId != null) {
            if (infoType == InfoType.VIDEO_SEIRES) {
                setLoading(true);
                requestId = requestManager.request(relatedDataId, this);
            } else {
                // The loading state is shown only on a cache miss; with a cached result the
                // callback can come without a visible spinner.
                if (!contentLoader.hasCache(relatedDataId)) {
                    setLoading(true);
                }
                contentLoader.load(getActivity(), relatedDataId, RelatedFilter.video_only, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The loader is always cancelled by related id, but the requester only when a request id
        // was stored in onStart.
        contentLoader.cancel(relatedDataId);
        if (requestId != null) {
            requestManager.cancel(requestId.intValue());
            requestId = null;
        }
        requestManager = null;
        super.onDestroy();
    }

    /**
     * Skips entries with no id and gives each kept entry the same image info from the arguments.
     * For three inputs where one has a null id, two view items are returned.
     */
    private List<RelatedViewItem> toRelatedItems(List<RelatedItem> items) {
        final List<RelatedViewItem> result = new ArrayList<RelatedViewItem>();
        for (RelatedItem item : items) {
            String id = item.getId();
            if (id == null) {
                continue;
            }

            RelatedViewItem related = new RelatedVideoItem();
            related.setId(id);
            related.setTitle(item.getTitle());
            related.setImageInfo(imageUrl);
            result.add(related);
        }
        return result;
    }

    @Override
    public void onRelatedResult(RelatedResult result) {
        // Results that arrive after the view is gone are dropped, since the adapter and the
        // message views belonged to that view.
        if (isViewDestroyed()) {
            return;
        }

        setLoading(false);
        // The status comes from the requester's last result, not from the argument, so an OK
        // status with a null result shows the cannot-get message without a toast.
        ProviderStepInfo step = requestManager.getLastResult().getStatus();
        if (step == ProviderStepInfo.OK && result != null) {
            final List<RelatedItem> dataItems = result.getItems();
            // The no-contents message appears only when both the new data and the current list are
            // empty. With 0 new items and 5 shown, the else branch runs and the list is cleared
            // with no message.
            if (dataItems.size() == 0 && items.size() == 0) {
                showMessage(R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
            } else {
                hideMessage();
                final List<RelatedViewItem> viewItems = toRelatedItems(dataItems);
                // Replaces instead of appending, so each result defines the whole list.
                items.clear();
                items.addAll(viewItems);

                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                Logger2.debug(TAG, "notifyDataSetChanged");
            }
        } else {
            if (step != ProviderStepInfo.OK) {
                ToastUtil.show(getActivity(), ErrorMessages.getMessage(getActivity(), step), Toast.LENGTH_SHORT);
            }
            showMessage(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
        }
    }

    @Override
    public void onRelatedCancelled() {
        setLoading(false);
    }

    /**
     * Loader-path callback: the items are already view items, so no id filtering or image
     * assignment happens here.
     */
    @Override
    public void onLoadResult(RelatedLoadResult result, List<RelatedViewItem> items) {
        if (isViewDestroyed()) {
            return;
        }
        setLoading(false);
        ProviderStepInfo step = result.getStatus();
        if (step == ProviderStepInfo.OK) {
            // A null or empty list shows the no-contents message but leaves the current items as
            // they are, unlike the series path, which clears them.
            if (items != null && items.size() != 0) {
                this.items.clear();
                this.items.addAll(items);

                adapter.setItems(this.items);
                adapter.notifyDataSetChanged();
                return;
            } else {
                showMessage(R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
            }
        } else {
            if (step != ProviderStepInfo.OK) {
                ToastUtil.show(getActivity(), ErrorMessages.getMessage(getActivity(), step), Toast.LENGTH_SHORT);
            }
            showMessage(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
        }

    }

    @Override
    public void onLoadCompleted() {
        if (isViewDestroyed()) {
            return;
        }
        // Takes away the footer that onCreateView added for the loader path.
        getListView().removeFooterView(footerView);
        return;
    }

    @Override
    public void onLoadCancelled() {
        setLoading(false);

    }
}
