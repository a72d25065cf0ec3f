/*
 * Shows the detail view for one search result: a thumbnail, title, subtitle and a line built from
 * release date and duration. The item comes from the "content_info" argument in onCreateView, and
 * the views are bound in onStart, so every start binds them again. The thumbnail loads
 * asynchronously through ImageLoaderHelper into ThumbnailCallback. That callback holds the
 * fragment only weakly and, while the fragment still exists, broadcasts FINISH_LOAD_VOD_IMAGE
 * after each load, whether or not a bitmap came back.
 */
package com.draratro.tvsideview.functions.search.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.tvsideview.common.csx.dradatec.search.BaseSearchItem;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchVideoInfoResult;
import com.draratro.tvsideview.functions.detail.BaseDetailFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.tvsideview.util.image.DetailHelper;
import com.draratro.txp.csx.dradatec.ImageUrl;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class DynamicMediaServiceDetailFragment extends BaseDetailFragment {

    /**
     * Static, with a WeakReference, so a pending image load does not keep the fragment reachable.
     */
    private static class ThumbnailCallback implements DetailHelper.BitmapCallback {

        private WeakReference<DynamicMediaServiceDetailFragment> fragmentRef;

        ThumbnailCallback(DynamicMediaServiceDetailFragment f) {
            this.fragmentRef = new WeakReference<DynamicMediaServiceDetailFragment>(f);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {

            DynamicMediaServiceDetailFragment f = this.fragmentRef.get();
            // If the fragment has been collected, nothing happens and no broadcast is sent.
            if (f != null) {
                ImageView thumbnailView = null;
                if (f.getView() != null) {
                    thumbnailView = (ImageView) f.getView().findViewById(R.id.program_detail_thumbnail);
                }

                if (thumbnailView != null) {
                    // A null bitmap hides the thumbnail; the broadcast below is sent in either
                    // case, even when the view is already gone.
                    if (bitmap != null) {
                        f.showBitmap(bitmap, new String[0]);
                        thumbnailView.setImageBitmap(bitmap);
                    } else {
                        thumbnailView.setVisibility(View.GONE);
                    }
                }
                f.sendImageLoadedBroadcast();
            }
        }
    }

    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE;
    /**
     * Example: 5400 seconds gives "(01H30M)".
     */
    private static final String DURATION_FORMAT = "(%02dH%02dM)";

    private BaseSearchItem searchItem;

    @Override
    protected DetailViewPager.DetailPattern getDetailPattern() {
        return DetailViewPager.DetailPattern.VOD_DETAIL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        // setupViews in onStart reads searchItem, so it has to be set here first.
        searchItem = (BaseSearchItem) args.getSerializable("content_info");

        // With attachToRoot true, inflate returns the detail container rather than the inflated
        // layout.
        View view = inflater.inflate(R.layout.detail_video_fragment, getDetailContainer(), true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        View view = getView();
        if (view != null) {
            setupViews(view);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupViews(final View view) {
        bindThumbnail(view);
        bindTitles(view);
        bindExtInfo(view);
    }

    private void bindThumbnail(final View view) {
        ImageView thumbnailV = (ImageView) view.findViewById(R.id.program_detail_thumbnail);
        thumbnailV.setAdjustViewBounds(true);

        ImageUrl imageUrl = searchItem.getImageUrl();
        // With no image URL nothing loads, and no image-loaded broadcast is sent.
        if (imageUrl != null) {
            ImageLoaderHelper.loadThumbnail(thumbnailV, imageUrl.getMediumUrl(), getContext(), new ThumbnailCallback(this));
        }
    }

    private void bindTitles(final View view) {
        TextView title = (TextView) view.findViewById(R.id.program_detail_program_title);
        final String titleText = searchItem.getDisplayTitle();
        ImageLoaderHelper.setText(title, titleText);
        view.findViewById(R.id.program_detail_search_by_title).setOnClickListener(new SearchByTitleClickListener(this, titleText));

        TextView subtitle = (TextView) view.findViewById(R.id.program_detail_program_subtitle);
        final String subtitleText = searchItem.getDisplaySubInfo(getActivity());

        // An empty subtitle hides its view instead of showing blank text.
        if (!TextUtils.isEmpty(subtitleText)) {
            ImageLoaderHelper.setText(subtitle, subtitleText);
        } else {
            subtitle.setVisibility(View.GONE);
        }
    }

    private void bindExtInfo(final View view) {
        TextView extInfoView = (TextView) view.findViewById(R.id.program_detail_program_ext_info);
        int duration = 0;
        String releaseDate = "";

        // Only Video results supply a date and duration; other types keep 0 and "", so the
        // ext-info view keeps its layout visibility.
        switch (searchItem.getSearchResultType()) {
            case Video:
                SearchVideoInfoResult item = (SearchVideoInfoResult) searchItem;
                duration = item.getDuration();
                releaseDate = item.getDateRelease();
                break;
            default:
                break;
        }

        StringBuilder extendedInfo = new StringBuilder();
        if (!TextUtils.isEmpty(releaseDate)) {
            extendedInfo.append(releaseDate);
        }
        // Example: a release date R and 3660 seconds give "R (01H01M)"; with no date the duration
        // stands alone.
        if (duration > 0) {
            if (extendedInfo.length() > 0) {
                extendedInfo.append(" ");
            }
            extendedInfo.append(formatDuration(duration));
        }

        if (extendedInfo.length() > 0) {
            extInfoView.setText(extendedInfo.toString());
            extInfoView.setVisibility(View.VISIBLE);
        }
    }

    private String formatDuration(int totalSeconds) {
        // Leftover seconds are dropped: 3659 seconds give 1 hour and 0 minutes.
        int hours = totalSeconds / SECONDS_PER_HOUR;
        int minutes = (totalSeconds % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, DURATION_FORMAT, hours, minutes);
    }

    private void sendImageLoadedBroadcast() {
        // Skipped when the fragment is detached, since a Context is needed to reach the local
        // broadcast manager.
        if (getContext() != null) {
            Intent intent = new Intent("com.draratro.local.broadcast.action.FINISH_LOAD_VOD_IMAGE");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }
}
