/*
 * Shows the detail screen for a video-on-demand Work passed in the fragment arguments.
 * onCreateView reads the Work and inflates a layout whose optional sections all start hidden.
 * onStart then picks one path: fetch a fuller Work from the work's detail URL on a background
 * task, bind the argument Work directly when it already carries detail, or broadcast a network
 * error. Binding wraps the argument and fetched works in two WorkViewDetailInfo objects; the
 * thumbnail comes from the first and every other section from the second. Progress, success and
 * failure reach the host only through local broadcasts, and onDestroyView nulls view fields so
 * late callbacks skip them.
 */
package com.draratro.tvsideview.functions.search.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.csx.meta.entity.video.Work;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.DradaTecGnproxyClient;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.viewtype.TextItem;
import com.draratro.tvsideview.common.viewtype.WorkViewDetailInfo;
import com.draratro.tvsideview.common.viewtype.WorkViewUtils;
import com.draratro.tvsideview.functions.detail.BaseDetailFragment;
import com.draratro.tvsideview.functions.detail.PoweredByScrollView;
import com.draratro.tvsideview.functions.epg.detail.ProgramDetailCastLayout;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.tvsideview.util.image.DetailHelper;
import com.draratro.txp.csx.dradatec.Response.ResultCode;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 番組詳細画面の表示UIのFragment
 */
public class DynamicVodDetailFragment extends BaseDetailFragment {

    /**
     * Created in onCreate, so it exists before onStart can start WorkDetailTask, which uses it on
     * a background thread.
     */
    protected DradaTecGnproxyClient dradaTecClient;

    private ImageView thumbnailView;

    private ViewGroup summarySection;
    private TextView descriptionView;
    private LinearLayout textLayout;

    private LinearLayout castSectionLayout;
    protected ProgramDetailCastLayout castLayout;

    private TextView copyrightView;

    private PoweredByScrollView poweredByScrollView;

    /**
     * Built from the argument Work and used only for the thumbnail; detailInfo is built from the
     * fetched Work, or from the same argument Work when no fetch happens.
     */
    private WorkViewDetailInfo initialDetailInfo;
    private WorkViewDetailInfo detailInfo;
    private Work work;
    private View rootView;

    @Override
    protected DetailViewPager.DetailPattern getDetailPattern() {
        return DetailViewPager.DetailPattern.VOD_DETAIL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dradaTecClient = new DradaTecGnproxyClient(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must be read here because onStart chooses between fetching, direct binding and error
        // based on this value.
        work = (Work) getArguments().getSerializable("program_detail_work_key");
        // Attached to the container supplied by the base class, so the inflated root is that
        // container's child rather than the fragment's own top view.
        rootView = inflater.inflate(R.layout.vod_detail_video_fragment, inflateDetailContainer(), true);
        initViews();
        // Called after initViews, because castLayout is only assigned there.
        castLayout.prepare();
        return rootView;
    }

    private void initViews() {
        castSectionLayout = (LinearLayout) rootView.findViewById(R.id.cast_layout);
        TextView title = (TextView) castSectionLayout.findViewById(R.id.cast_text)
                .findViewById(com.draratro.beamly.R.id.section_header_text);
        title.setText(com.draratro.beamly.R.string.IDMR_TEXT_DETAIL_INFO_CAST_CREW);
        castSectionLayout.setVisibility(View.GONE);

        castLayout = (ProgramDetailCastLayout) rootView.findViewById(R.id.cast_content_layout);
        castLayout.setImageFetcher(getDetailHelper());
        castLayout.setService(DetailConfig.Service.DYNAMIC_VOD);

        thumbnailView = (ImageView) rootView.findViewById(R.id.program_detail_thumbnail);

        copyrightView = (TextView) rootView.findViewById(R.id.program_detail_copyright_textview);
        copyrightView.setVisibility(View.GONE);

        summarySection = (ViewGroup) rootView.findViewById(R.id.summary_text);
        TextView summaryTitle = (TextView) summarySection.findViewById(com.draratro.beamly.R.id.section_header_text);
        summaryTitle.setText(com.draratro.beamly.R.string.IDMR_TEXT_DISC_PROPERTY_NOTES_STRING);
        summarySection.setVisibility(View.GONE);

        descriptionView = (TextView) rootView.findViewById(R.id.program_detail_detail_textview);
        descriptionView.setVisibility(View.GONE);

        textLayout = (LinearLayout) rootView.findViewById(R.id.program_detail_text);
        textLayout.setVisibility(View.GONE);

        poweredByScrollView = (PoweredByScrollView) rootView.findViewById(R.id.powered_by_scroll_view);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The fetch path needs every link in the chain non-null and a non-empty URL; a work with
        // actions but a null actions.detail falls through to the next check.
        if (work != null && work.actions != null && work.actions.detail != null
                && !TextUtils.isEmpty(work.actions.detail.url)) {
            WorkDetailTask task = new WorkDetailTask();
            task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        } else if (work != null && work.detail != null) {
            // The same Work fills both detail infos, so the thumbnail and the other sections come
            // from one source.
            bindWork(work, work);
        } else {
            // Reached for a null Work as well as for a Work with neither a usable detail URL nor
            // inline detail.
            broadcastNetworkError();
        }
    }

    /**
     * The first argument is the Work from the arguments, the second the Work whose content is
     * shown. When the view is already gone, the detail infos are still stored, but nothing is
     * broadcast or bound.
     */
    private void bindWork(Work work, Work work2) {
        initialDetailInfo = new WorkViewDetailInfo(getActivity(), work);
        detailInfo = new WorkViewDetailInfo(getActivity(), work2);
        View v = getView();
        if (v != null) {
            // The success broadcast carries the argument Work, not the fetched one.
            broadcastWorkReceived(work);
            bindViews(v);
        }
    }

    protected void broadcastNetworkError() {
        // Each broadcast is skipped while detached, because LocalBroadcastManager needs a Context.
        if (getActivity() != null) {
            Intent errorIntent = new Intent("com.draratro.local.broadcast.action.NETWORK_ERROR");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(errorIntent);
        }
    }

    protected void broadcastWorkReceived(Work initialWork) {
        if (getActivity() != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
            Intent intent = new Intent("com.draratro.local.broadcast.action.INTENT_SUCCESS_RECEIVE_WORK");
            intent.putExtra("extra_work", initialWork);
            broadcastManager.sendBroadcast(intent);
        }
    }

    protected void broadcastStartProgress() {
        if (getActivity() != null) {
            Intent startProgressIntent = new Intent("com.draratro.local.broadcast.action.INTENT_START_PROGRESS");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(startProgressIntent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Evicts the powered-by logo from the application image cache when the view goes away.
        if (getActivity() != null && poweredByScrollView != null) {
            TvSideViewApplication app = (TvSideViewApplication) getActivity().getApplicationContext();
            app.getImageCache().remove(poweredByScrollView.getLogoUrl());
        }

        // Releasing and nulling these views lets a ThumbnailCallback that arrives later find null
        // fields and touch no stale views.
        releaseCastLayout();
        clearThumbnail();
        copyrightView = null;
        descriptionView = null;
        textLayout = null;
        thumbnailView = null;
        summarySection = null;
    }

    /**
     * castSectionLayout is nulled even when castLayout was already null.
     */
    private void releaseCastLayout() {
        if (castLayout != null) {
            castLayout.release();
            castLayout.clear();
            castLayout.removeAllViews();
            castLayout.removeAllViewsInLayout();
            castLayout.removeCallbacks(null);
            castLayout = null;
        }
        castSectionLayout = null;
    }

    private void clearThumbnail() {
        if (thumbnailView != null) {
            thumbnailView.setImageDrawable(null);
            thumbnailView = null;
        }
    }

    /**
     * 画面にデータバインドする。
     */
    private void bindViews(View v) {
        // bindThumbnail runs first so the asynchronous image load starts as early as possible; the
        // other sections bind synchronously.
        bindThumbnail();
        bindTitle(v);
        bindContributors(v);
        bindCopyright();
        bindDescription();
        bindTextItems();
        bindPoweredBy();
    }

    private void bindPoweredBy() {
        // poweredByScrollView has no null check; this relies on bindViews running only while
        // getView() is non-null.
        poweredByScrollView.setPoweredBy(getDetailHelper(), detailInfo.getPoweredByLogo(), detailInfo.getPoweredByText());
    }

    private void bindThumbnail() {
        // Unlike the other sections, the thumbnail URL comes from initialDetailInfo.
        final String thumbnailUrl = initialDetailInfo.getThumbnailImageUrl();
        if (TextUtils.isEmpty(thumbnailUrl)) {
            setThumbnailVisible(false);
        } else {
            setThumbnailVisible(true);
            // The callback holds the fragment only weakly, so a pending load does not keep a
            // destroyed fragment alive.
            getDetailHelper().loadImage(thumbnailUrl, thumbnailView, new ThumbnailCallback(this));
        }
    }

    private void bindCopyright() {
        // Only the text is set here; the view becomes visible in ThumbnailCallback once a bitmap
        // loads.
        if (detailInfo.getCopyright() != null) {
            copyrightView.setText(detailInfo.getCopyright());
        }
    }

    private void bindDescription() {
        if (detailInfo.getDescription() != null) {
            summarySection.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);
            // The description is parsed as HTML, and LinkMovementMethod makes its links tappable.
            descriptionView.setText(Html.fromHtml(detailInfo.getDescription()));
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void bindTextItems() {
        if (detailInfo.getText() != null && !detailInfo.getText().isEmpty()) {
            // Clears earlier rows so that binding a second time does not duplicate them.
            textLayout.removeAllViews();
            textLayout.setVisibility(View.VISIBLE);
            List<TextItem> textItems = detailInfo.getText();
            for (TextItem ti : textItems) {
                // 文字列が無い項目は放送日時として表示する
                if (!TextUtils.isEmpty(ti.getText())) {
                    addTextItem(textLayout, ti.getText());
                } else {
                    addAiringDate(textLayout, ti.getStartTime(), ti.getEndTime());
                }
            }
        }
    }

    /**
     * Adds nothing when detached or when either time is zero or negative. A range that includes
     * now gets the on-air layout; for example, start 1000, end 2000 and now 1500 shows the on-air
     * tag, while now 2000 shows plain text because the end is exclusive.
     */
    private void addAiringDate(LinearLayout layout, long startTime, long endTime) {
        if (getActivity() == null || startTime <= 0 || endTime <= 0) {
            return;
        }

        long now = System.currentTimeMillis();
        // The date string is computed before the branch because both layouts show it.
        String dateString = WorkViewUtils.formatAiringDate(getActivity(),
                WorkViewUtils.AiringExtra.YEAR_MONTH_DAY, startTime, endTime, true);
        if (startTime <= now && now < endTime) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout onAirLayout = (LinearLayout) inflater.inflate(
                    R.layout.vod_detail_airing_tag, null, false);
            TextView onAirNow = (TextView) onAirLayout.findViewById(R.id.on_air_now);
            onAirNow.setText(getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_ON_AIR));
            onAirNow.setVisibility(View.VISIBLE);
            TextView dateText = (TextView) onAirLayout.findViewById(R.id.airing_text);
            dateText.setText(dateString);
            layout.addView(onAirLayout);
        } else {
            addTextItem(layout, dateString);
        }
    }

    private void addTextItem(LinearLayout layout, String text) {

        if (getActivity() != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each text row is a separately inflated TextView appended in list order.
            TextView textItem = (TextView) inflater.inflate(R.layout.vod_detail_text_item, null, false);
            textItem.setText(text);
            layout.addView(textItem);
        }
    }

    private void setThumbnailVisible(boolean isVisible) {
        if (thumbnailView != null) {
            if (isVisible) {
                thumbnailView.setVisibility(View.VISIBLE);
            } else {
                thumbnailView.setVisibility(View.GONE);
            }
        }
    }

    private void bindContributors(View v) {
        // A null or empty contributor list keeps the whole cast section hidden.
        if (detailInfo.getContributors() == null || detailInfo.getContributors().size() == 0) {
            castSectionLayout.setVisibility(View.GONE);
        } else {
            castSectionLayout.setVisibility(View.VISIBLE);
            // castLayout can already be null after releaseCastLayout, so it is checked before use.
            if (castLayout != null) {
                castLayout.setContributors(detailInfo.getContributors());
            }
        }
    }

    private void bindTitle(View v) {
        // This cast requires the host activity to be an AppCompatActivity. The action bar gets the
        // header, while the body shows the title.
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(detailInfo.getHeader());
        }
        TextView bodyTitle = (TextView)v.findViewById(R.id.program_detail_program_title);
        final String title = detailInfo.getTitle();
        ImageLoaderHelper.showText(bodyTitle, title);

        // The listener receives the title string as bound here, not a live reference to
        // detailInfo.
        v.findViewById(R.id.program_detail_search_by_title).setOnClickListener(new SearchByTitleListener(this, title));

        TextView bodySubTitle = (TextView)v.findViewById(R.id.program_detail_program_subtitle);
        final String subTitle = detailInfo.getSubtitle();
        if (!TextUtils.isEmpty(subTitle)) {
            ImageLoaderHelper.showText(bodySubTitle, subTitle);
        } else {
            bodySubTitle.setVisibility(View.GONE);
        }
    }

    private static class ThumbnailCallback implements DetailHelper.BitmapCallback {

        private WeakReference<DynamicVodDetailFragment> fragmentRef;

        ThumbnailCallback(DynamicVodDetailFragment f) {
            fragmentRef = new WeakReference<>(f);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            DynamicVodDetailFragment f = fragmentRef.get();
            if (f != null) {
                if (bitmap != null) {
                    if (f.thumbnailView != null) {
                        f.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        f.thumbnailView.setImageBitmap(bitmap);
                    }
                    if (f.copyrightView != null) {
                        f.copyrightView.setVisibility(View.VISIBLE);
                    }
                    // Also passes the loaded bitmap to applyThumbnail, in addition to the
                    // thumbnail view.
                    f.applyThumbnail(bitmap);
                } else {
                    f.setThumbnailVisible(false);
                }
            }
        }
    }

    /**
     * Inner class so it can read work and dradaTecClient and call bindWork on the fragment.
     */
    class WorkDetailTask extends AsyncTask<Void, Void, ResultCode> {

        /**
         * Written in doInBackground and read in onPostExecute on the main thread; it stays null
         * when the fetch fails.
         */
        private Work fetchedWork;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background fetch, so the host can show progress.
            broadcastStartProgress();
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            return fetchWorkDetail(params);
        }

        protected ResultCode fetchWorkDetail(Void... params) {

            ResultCode resultCode;
            try {
                // Reads the fragment's work field; onStart only starts this task after checking
                // that this URL chain is non-null and non-empty.
                fetchedWork = dradaTecClient.fetchWork(work.actions.detail.url);
                resultCode = ResultCode.OK;
            } catch (DradaTecException e) {
                Logger.error("GetWorkDetailTask", e);
                // On failure the exception's own result code is returned, so handleResult takes
                // the error path.
                resultCode = e.getErrorCode();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(ResultCode code) {
            handleResult(code);
        }

        /**
         * Binds only on OK, pairing the argument Work with the fetched one; any other code becomes
         * a network-error broadcast.
         */
        protected void handleResult(ResultCode result) {
            super.onPostExecute(result);
            if (result == ResultCode.OK) {
                bindWork(work, fetchedWork);
            } else {
                broadcastNetworkError();
            }
        }
    }
}
