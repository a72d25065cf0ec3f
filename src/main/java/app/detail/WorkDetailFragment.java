/*
 * Shows the detail page for a video Work taken from the fragment arguments. onCreateView inflates
 * the layout and hides every optional section. onStart then picks one of three paths: fetch the
 * full work in the background when it has a detail action URL, bind the embedded detail directly,
 * or broadcast a network error. loadWorkInfo wraps the summary and the full work in two
 * WorkViewDetailInfo objects; the summary drives the thumbnail and the full work drives the other
 * sections. Progress, success and failure go out as local broadcasts, and onDestroyView drops view
 * references, which later callbacks check for null.
 */
package app.detail;

import com.draratro.txp.csx.dradatec.ImageUrl;
import com.draratro.tvsideview.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.detail2.DetailPatternFragment;
import app.image.ImageLoader;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.DradaTecGnproxyClient;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.viewtype.WorkViewDetailInfo;
import com.draratro.tvsideview.common.viewtype.WorkViewUtils;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.detail.PoweredByScrollView;
import com.draratro.tvsideview.functions.epg.detail.ProgramDetailCastLayout;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.lang.ref.WeakReference;

import view.work.WorkRange;

public class WorkDetailFragment extends DetailPatternFragment {

    public DradaTecGnproxyClient dradaTecClient;

    public Work work;
    public WorkViewDetailInfo thumbnailInfo;
    public WorkViewDetailInfo detailInfo;

    public LinearLayout contributorsLayout;
    public ProgramDetailCastLayout castLayout;

    public PoweredByScrollView poweredByScrollView;

    public View rootView;
    public ImageView thumbnailView;
    public TextView copyrightView;
    public ViewGroup descriptionContainer;
    public TextView descriptionView;
    public LinearLayout textContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client is created in onCreate, so it exists before onStart can start a WorkLoadTask
        // that uses it.
        dradaTecClient = new DradaTecGnproxyClient(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Work can be null when the key is absent; onStart covers that case by broadcasting a
        // network error.
        work = (Work) getArguments().getSerializable("program_detail_work_key");

        // With attachToRoot true, inflate returns the container from inflateContainer(), so
        // rootView is that container and every later lookup searches inside it.
        rootView = inflater.inflate(R.layout.fragment_vod_detail, inflateContainer(), true);

        initViews();
        // initViews has already given the cast layout its image fetcher, which has to happen
        // before images are loaded here.
        castLayout.loadImages();

        return rootView;
    }

    public final void initViews() {
        contributorsLayout = (LinearLayout) rootView.findViewById(R.id.work_detail_contributors);
        ((TextView) contributorsLayout.findViewById(R.id.vod_detail_contributors_header).findViewById(R.id.detailpages_header_title_text))
                .setText(R.string.IDMR_TEXT_CONTRIBUTORS);
        // Each optional section starts hidden, and the bind methods show only those that have
        // data.
        contributorsLayout.setVisibility(View.GONE);

        castLayout = (ProgramDetailCastLayout) rootView.findViewById(R.id.vod_detail_cast_layout);
        castLayout.setImageFetcher(getComponent());
        castLayout.setService(DetailConfig.Service.DYNAMIC_VOD);

        thumbnailView = (ImageView) rootView.findViewById(R.id.vod_detail_thumbnail);

        copyrightView = (TextView) rootView.findViewById(R.id.vod_detail_copyright);
        copyrightView.setVisibility(View.GONE);

        descriptionContainer = (ViewGroup) rootView.findViewById(R.id.vod_detail_description_header_container);
        ((TextView) descriptionContainer.findViewById(R.id.detailpages_header_title_text))
                .setText(R.string.IDMR_TEXT_DESCRIPTION);
        descriptionContainer.setVisibility(View.GONE);

        descriptionView = (TextView) rootView.findViewById(R.id.vod_detail_description);
        descriptionView.setVisibility(View.GONE);

        textContainer = (LinearLayout) rootView.findViewById(R.id.vod_detail_text);
        textContainer.setVisibility(View.GONE);

        poweredByScrollView = (PoweredByScrollView) rootView.findViewById(R.id.vod_detail_general_info);
    }

    @Override
    public DetailViewPager.DetailPattern getDetailPattern() {
        return DetailViewPager.DetailPattern.VOD_DETAIL;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Image views are cleared here and every field is set to null, so a thumbnail callback
        // that arrives late finds null views and skips them.
        releaseCastLayout();
        releaseThumbnail();

        thumbnailView = null;

        copyrightView = null;

        descriptionContainer = null;
        descriptionView = null;

        textContainer = null;
    }

    public final void releaseCastLayout() {
        if (castLayout != null) {
            castLayout.clearImages();
            castLayout.clear();
            castLayout.removeAllViews();
            castLayout.removeAllViewsInLayout();
            castLayout.removeCallbacks(null);
            castLayout = null;
        }
        // Cleared even when castLayout was already null, because it is a child lookup of the same
        // destroyed view tree.
        contributorsLayout = null;
    }

    public final void releaseThumbnail() {
        if (thumbnailView != null) {
            thumbnailView.setImageDrawable(null);
            thumbnailView = null;
        }
    }

    public final void loadThumbnail() {
        // Reads the summary-based info, not detailInfo, so the thumbnail always comes from the
        // work the fragment was opened with.
        String url = thumbnailInfo.getThumbnailImageUrl();

        if (TextUtils.isEmpty(url)) {
            setThumbnailVisible(false);
        } else {
            setThumbnailVisible(true);
            // The callback holds the fragment only weakly, so a pending image load does not keep a
            // destroyed fragment alive.
            getComponent().loadWithCallback(url, thumbnailView, new ThumbnailCallback(this));
        }
    }

    private void setThumbnailVisible(boolean isVisible) {
        // Null check is needed because ThumbnailCallback can call this after onDestroyView has
        // cleared the view.
        if (thumbnailView != null) {
            if (isVisible) {
                thumbnailView.setVisibility(View.VISIBLE);
            } else {
                thumbnailView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Example: a work whose actions.detail.url is non-empty is fetched again in the
        // background; one without that URL but with detail is bound directly, serving as both
        // summary and full work; anything else, including a null work, broadcasts a network error.
        if (work != null && work.actions != null && work.actions.detail != null && !TextUtils.isEmpty(work.actions.detail.url)) {
            new WorkLoadTask().executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        } else if (work != null && work.detail != null) {
            loadWorkInfo(work, work);
        } else {
            broadcastNetworkError();
        }
    }

    public final void loadWorkInfo(Work workSummary, Work work) {
        // Both info objects are built before the view check, so they exist even when binding is
        // skipped.
        thumbnailInfo = new WorkViewDetailInfo(getActivity(), workSummary);
        detailInfo = new WorkViewDetailInfo(getActivity(), work);

        View view = getView();
        if (view == null) {
            // Without a view nothing is bound and no success broadcast is sent, for example when
            // the task finishes after the view is destroyed.
            return;
        }

        broadcastWorkReceived(workSummary);
        bindViews(view);
    }

    private void bindViews(View view) {
        // Runs first; the thumbnail load is asynchronous, so the text sections are bound while the
        // image is still loading.
        loadThumbnail();
        bindHeader(view);
        bindContributors(view);
        bindCopyright();
        bindDescription();
        bindTextRows();
        bindPoweredBy();
    }

    private void bindHeader(View view) {
        // Assumes the hosting activity is an AppCompatActivity; any other activity type makes this
        // cast throw.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(detailInfo.getHeader());
        }

        TextView textView = (TextView) view.findViewById(R.id.vod_header_title);
        String query = detailInfo.getTitle();
        ImageTextBinder.setTextOrHide(textView, query);

        ImageButton searchButton = (ImageButton) view.findViewById(R.id.vod_header_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is captured when binding; with a null title or a detached fragment the
                // tap does nothing.
                if (query != null && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("query", query);
                    startActivity(intent);
                }
            }
        });
        searchButton.setContentDescription(requireContext().getString(R.string.tv_detailpages_searchbox, query));

        textView = (TextView) view.findViewById(R.id.vod_header_subtitle);
        String subtitle = detailInfo.getSubtitle();
        // An empty subtitle is hidden directly and not passed to the binder.
        if (!TextUtils.isEmpty(subtitle)) {
            ImageTextBinder.setTextOrHide(textView, subtitle);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public final void bindContributors(View view) {
        // The section is shown for a non-empty contributor list, but rows are filled only while
        // castLayout has not been released.
        if (detailInfo.getContributors() != null && detailInfo.getContributors().size() != 0) {
            contributorsLayout.setVisibility(View.VISIBLE);
            if (castLayout != null) {
                castLayout.showWorkContributors(detailInfo.getContributors());
            }
        } else {
            contributorsLayout.setVisibility(View.GONE);
        }
    }

    public final void bindCopyright() {
        if (detailInfo.getCopyright() != null) {
            copyrightView.setText(detailInfo.getCopyright());
        }
    }

    public final void bindDescription() {
        if (detailInfo.getDescription() != null) {
            descriptionContainer.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);
            // The description is parsed as HTML, and LinkMovementMethod makes any links in it
            // tappable.
            descriptionView.setText(Html.fromHtml(detailInfo.getDescription()));
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public final void bindTextRows() {
        if (detailInfo.getText() != null && !detailInfo.getText().isEmpty()) {
            // Clearing first keeps a second bind from adding duplicate rows.
            textContainer.removeAllViews();
            textContainer.setVisibility(View.VISIBLE);

            for (WorkRange range : detailInfo.getText()) {
                String text = range.getName();
                if (!TextUtils.isEmpty(text)) {
                    addTextRow(textContainer, text);
                } else {
                    // Rows without a name show their airing period instead
                    addAiringRow(textContainer, range.getStart(), range.getEnd());
                }
            }
        }
    }

    public final void addAiringRow(LinearLayout container, long startTime, long endTime) {
        // Ranges with a zero or negative start or end produce no row at all.
        if (getActivity() == null || startTime <= 0 || endTime <= 0) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        String airingTime = WorkViewUtils.formatAiringTime(getActivity(), WorkViewUtils.AiringExtra.YEAR_MONTH_DAY, startTime, endTime, true);

        // The on-air test is half-open: with start 1000, end 2000 and now 1500 the row gets the
        // ON_AIR marker; with now 2000 it falls back to a plain text row showing the same
        // formatted period.
        if (startTime <= currentTime && currentTime < endTime) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means layout attributes on the row's root are ignored,
            // and the row takes the container's default layout params.
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.program_detail_vod_text_on_air_row,
                    null, false);

            TextView marker = (TextView) row.findViewById(R.id.vod_text_overlay_on_air);
            marker.setText(getActivity().getString(R.string.ON_AIR));
            marker.setVisibility(View.VISIBLE);
            ((TextView) row.findViewById(R.id.vod_text_overlay_duration)).setText(airingTime);

            container.addView(row);
        } else {
            addTextRow(container, airingTime);
        }
    }

    public final void bindPoweredBy() {
        ImageUrl logo = detailInfo.getPoweredByLogo();
        String text = detailInfo.getPoweredByText();

        // Logo and text are passed on as they are, even when null, and the scroll view's own
        // handling decides what is shown.
        poweredByScrollView.loadLogo(getComponent(), logo, text);
    }

    public final void addTextRow(LinearLayout container, String text) {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same null-parent inflation as the on-air row, so each text row uses the container's
        // default layout params.
        TextView row = (TextView) inflater.inflate(R.layout.program_detail_vod_text_row,
                null, false);

        row.setText(text);

        container.addView(row);
    }

    public void broadcastStartProgress() {
        // Each broadcast is skipped while the fragment is detached, since the broadcast manager
        // needs a context.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                    new Intent("com.draratro.local.broadcast.action.INTENT_START_PROGRESS"));
        }
    }

    public void broadcastWorkReceived(Work work) {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                    new Intent("com.draratro.local.broadcast.action.INTENT_SUCCESS_RECEIVE_WORK").putExtra("extra_work", work));
        }
    }

    public void broadcastNetworkError() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                    new Intent("com.draratro.local.broadcast.action.NETWORK_ERROR"));
        }
    }

    /**
     * A static nested class with a weak reference, so the image loader never holds the fragment
     * strongly.
     */
    public static class ThumbnailCallback implements ImageLoader.BitmapCallback {
        public WeakReference<WorkDetailFragment> fragmentRef;

        public ThumbnailCallback(WorkDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            WorkDetailFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if (bitmap != null) {
                if (fragment.thumbnailView != null) {
                    fragment.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    fragment.thumbnailView.setImageBitmap(bitmap);
                }
                if (fragment.copyrightView != null) {
                    fragment.copyrightView.setVisibility(View.VISIBLE);
                }
                // Passes the bitmap to the parent's image handling with an empty caption array.
                fragment.showImageWithTexts(bitmap, new String[0]);
            } else {
                fragment.setThumbnailVisible(false);
            }
        }
    }

    /**
     * An inner class, so it reads the fragment's work and dradaTecClient directly and calls back
     * into the fragment on the main thread.
     */
    public class WorkLoadTask extends AsyncTask<Void, Void, Response.ResultCode> {

        public Work loadedWork;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress broadcast goes out
            // before the request starts.
            broadcastStartProgress();
        }

        @Override
        public Response.ResultCode doInBackground(Void... voids) {
            try {
                // Runs off the main thread. Any DradaTecException is reported through its own
                // result code instead of being thrown.
                loadedWork = dradaTecClient.requestWorkById(work.actions.detail.url);
            } catch (DradaTecException e) {
                // The exception's own result code goes to onPostExecute, where any code other than
                // OK becomes a network error broadcast.
                return e.getErrorCode();
            }
            return Response.ResultCode.OK;
        }

        @Override
        public void onPostExecute(Response.ResultCode result) {
            super.onPostExecute(result);
            if (result == Response.ResultCode.OK) {
                // The original work stays the summary, which drives the thumbnail, while the
                // fetched work fills the detail sections.
                loadWorkInfo(work, loadedWork);
            } else {
                broadcastNetworkError();
            }
        }
    }
}
