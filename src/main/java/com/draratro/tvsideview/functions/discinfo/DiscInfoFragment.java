/*
 * Detail screen for one disc whose ContentInfo, service and UUID arrive in the fragment arguments.
 * onCreateView inflates the layout into the base class's detail container. When the info has a
 * title, it builds a video detail view for BD or DVD, or a music view for CD, inserts it at the
 * top and starts it loading with a DetailRequest. getDetailPattern maps the same category to a
 * pager pattern. A click from the detail view opens DetailActivity with the resolved title as a
 * search query.
 */
package com.draratro.tvsideview.functions.discinfo;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.unr.ContentInfo;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.detail.BaseDetailFragment;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.search.detail.DiscCssView;
import com.draratro.tvsideview.functions.search.detail.DiscDetailView;
import com.draratro.tvsideview.functions.search.detail.DetailRequest;
import com.draratro.tvsideview.functions.search.detail.MusicDiscDetailView;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;

public class DiscInfoFragment extends BaseDetailFragment implements View.OnClickListener {

    private static final String TAG = DiscInfoFragment.class.getSimpleName();

    private DiscDetailView detailView;
    private View rootView;
    private ContentInfo contentInfo;
    private String title;
    // UUID
    private String uuid;
    // サービス
    private DetailConfig.Service serviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is used without a null check, so the fragment must be created with
        // arguments holding "service", "UUID" and "arg_disc_info".
        serviceType = (DetailConfig.Service) bundle.getSerializable("service");
        uuid = bundle.getString("UUID");
        contentInfo = (ContentInfo) bundle.getSerializable("arg_disc_info");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With attachToRoot set to true, inflate returns the container itself, so rootView is the
        // detail container that is later searched for root_layout.
        rootView = inflater.inflate(R.layout.discinfo_fragment, inflateDetailContainer(), true);
        showDiscInfo();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is resolved again on each start, so onClick uses the current ContentInfo.
        updateTitle();
    }

    private void showDiscInfo() {
        if (contentInfo != null) {
            createDiscInfoView(contentInfo);
        }
    }

    @Override
    public void onDestroyView() {
        // The detail view is released before the references are dropped, because it is rebuilt on
        // the next onCreateView.
        if (detailView != null) {
            detailView.release();
        }
        detailView = null;
        rootView = null;

        super.onDestroyView();
    }

    private void updateTitle() {
        if (contentInfo != null) {
            // An empty title with a non-null media type falls back to the generic disc text. If
            // both are missing, title keeps its old value, which may be null, and then onClick
            // does nothing.
            if (!TextUtils.isEmpty(contentInfo.getTitle())) {
                title = contentInfo.getTitle();
            } else if (contentInfo.getMediaType() != null) {
                // タイトルがない場合はディスク用の文言を使う
                title = getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_CSS_SERVICE_DISC);
            }
        }
    }

    private void createDiscInfoView(ContentInfo contentInfo) {

        // Without a title no detail view is built at all, even though updateTitle could have
        // supplied the fallback text.
        if ((contentInfo == null) || TextUtils.isEmpty(contentInfo.getTitle())) {
            return;
        }
        Logger.info(TAG, "createDiscInfoView" );

        updateTitle();

        String baseMediaType = contentInfo.getCategory();
        // Any category other than BD, DVD or CD adds no view, and detailView stays null.
        if ("BD".equals(baseMediaType)) {
            // ブルーレイ
            createVideoDiscView();
        } else if ("DVD".equals(baseMediaType)) {
            // DVD
            createVideoDiscView();
        } else if ("CD".equals(baseMediaType)) {
            // CD
            createMusicDiscView();
        }
    }

    private void createVideoDiscView() {
        DiscCssView css = new DiscCssView(getActivity());
        css.setCssClickListener(this);
        css.setThumbnailFetchListener(new VideoDiscThumbnailListener(this));
        detailView = css;
        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.root_layout);
        // Index 0 puts the detail view above everything else in root_layout.
        container.addView((LinearLayout) detailView, 0);

        DetailRequest request = new DetailRequest();
        request.setContentInfo(contentInfo);
        request.setInfoType(DetailConfig.InfoType.VIDEO_DISC);
        request.setService(serviceType);
        request.setUuid(uuid);
        // The request must be set before load, because load works from the request's info type,
        // service and UUID.
        detailView.setRequest(request);
        detailView.load();

        setTexts(new String[]{contentInfo.getTitle(), contentInfo.getDateRelease(), contentInfo.getGenre()});
    }

    @Override
    protected DetailViewPager.DetailPattern getDetailPattern() {
        String baseMediaType = contentInfo.getCategory();
        if ("BD".equals(baseMediaType)) {
            // ブルーレイ
            return DetailViewPager.DetailPattern.VIDEO_DISC_DETAIL;
        } else if ("DVD".equals(baseMediaType)) {
            // DVD
            return DetailViewPager.DetailPattern.VIDEO_DISC_DETAIL;
        } else if ("CD".equals(baseMediaType)) {
            return DetailViewPager.DetailPattern.MUSIC_DISC_DETAIL;
        }
        // Categories that are not listed have no pager pattern.
        return null;
    }


    private void createMusicDiscView() {
        MusicDiscDetailView css = new MusicDiscDetailView(getActivity());
        css.setCssClickListener(this);
        css.setThumbnailFetchListener(new MusicDiscThumbnailListener(this));
        detailView = css;
        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.root_layout);
        container.addView((LinearLayout) detailView, 0);


        DetailRequest request = new DetailRequest();
        request.setContentInfo(contentInfo);
        request.setInfoType(DetailConfig.InfoType.MUSIC_DISC);
        request.setService(serviceType);
        request.setUuid(uuid);
        detailView.setRequest(request);
        detailView.load();

        // The header texts are, in order, the title, the release date and the genre.
        setTexts(new String[]{contentInfo.getTitle(), contentInfo.getDateRelease(), contentInfo.getGenre()});

    }

    @Override
    public void onClick(View view) {
        // Reads the field resolved by updateTitle. While it is null, the click starts nothing.
        String title = this.title;
        if (title != null) {
            Intent intent = new Intent(getActivity(), DetailActivity.class);

            intent.putExtra(SearchManager.QUERY, title);

            startActivity(intent);
        }
    }

}
