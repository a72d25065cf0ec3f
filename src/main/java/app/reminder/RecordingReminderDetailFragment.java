/*
 * Renders a program's detail page from a MetaProgramInfo read out of its arguments: title, channel
 * subtitle, genres, airing time, synopsis, contributors and thumbnail. onCreateView inflates the
 * layout, binds the view fields and hides the areas that stay empty. onStart then fills everything
 * through bindProgramInfo, or shows a toast and goes back when there is no program info. The
 * thumbnail loads asynchronously through a callback that holds the fragment only weakly. That
 * callback checks the view fields, which onDestroyView nulls.
 */
package app.reminder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.detail2.DetailPatternFragment;
import app.detail2.ProgramDisplayUtils;
import app.image.ImageLoader;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.detail.PoweredByScrollView;
import com.draratro.tvsideview.functions.epg.detail.ProgramDetailFragment;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.ImageUrl;
import com.draratro.txp.csx.dradatec.MetaCategory;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RecordingReminderDetailFragment extends DetailPatternFragment {
    public static final String TAG = "a";
    public ImageView thumbnailView;
    public LinearLayout infoLayout;
    public TextView titleView;
    public TextView badgeView;
    public TextView subtitleView;
    public TextView extraView;
    public TextView contributorsView;
    /**
     * An empty string means no thumbnail; loadThumbnail then hides the image view instead of
     * loading.
     */
    public String imageUrl = "";
    public TextView genreView;
    public TextView airedView;
    public ViewGroup synopsisContainer;
    public TextView synopsisView;
    public TextView noticeView;
    public LinearLayout contributorLayout;
    public ImageButton detailButton;
    public PoweredByScrollView scrollView;
    public MetaProgramInfo programInfo;

    /**
     * With an empty URL the thumbnail is hidden. Otherwise it is shown and the image is requested
     * through getComponent's loader, and ThumbnailCallback applies the bitmap when it arrives.
     */
    private void loadThumbnail() {
        if (TextUtils.isEmpty(imageUrl)) {
            setThumbnailVisible(false);
            return;
        }
        if (thumbnailView == null) return;
        setThumbnailVisible(true);
        getComponent().loadWithCallback(imageUrl, thumbnailView,
                new ThumbnailCallback(this));
    }

    /**
     * Called from onDestroyView so that a thumbnail callback arriving later finds null views and
     * skips them.
     */
    private void clearViews() {
        contributorLayout = null;
        noticeView = null;
        detailButton = null;
        synopsisView = null;
        contributorsView = null;
        thumbnailView = null;
        subtitleView = null;
        genreView = null;
        airedView = null;
        badgeView = null;
        synopsisContainer = null;
        infoLayout = null;
        titleView = null;
    }

    private void setThumbnailVisible(boolean visible) {
        if (visible) {
            thumbnailView.setVisibility(View.VISIBLE);
        } else {
            thumbnailView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the URL through ProgramDisplayUtils and reloads at once, so every bindProgramInfo
     * call restarts the thumbnail load.
     */
    private void setImageUrl(ImageUrl imageUrl) {
        this.imageUrl = ProgramDisplayUtils.getImageUrlString(imageUrl);
        loadThumbnail();
    }

    @Override
    public DetailViewPager.DetailPattern getDetailPattern() {
        return DetailViewPager.DetailPattern.RECORDING_REMINDER_DETAIL;
    }

    /**
     * Opens DetailActivity with the program title as the "query" extra; does nothing when no
     * program info is loaded.
     */
    public final View.OnClickListener onDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentActivity activity = getActivity();
            if (programInfo == null) {
                return;
            }
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("query", programInfo.title);
            startActivity(intent);
        }
    };

    /**
     * Returns null when the fragment has no activity, and an empty string when there are no
     * categories. Category ids are deduplicated in first-seen order, and empty or missing ids are
     * skipped. Each id is mapped to a label resource through the epg ProgramDetailFragment, and
     * the labels are joined with ", ". For example, ids A, B, A give the set {A, B}, which yields
     * "labelA, labelB".
     */
    public final String getGenresText(MetaProgramInfo info) {
        StringBuffer buffer = new StringBuffer();
        Context context = getActivity() != null ? getActivity().getApplicationContext() : null;
        if (context == null) {
            return null;
        }
        Resources resources = getResources();
        List<MetaCategory> categories = info.categories;
        if (categories != null && categories.size() > 0) {
            Set<String> set = new LinkedHashSet<>();
            for (MetaCategory category : info.categories) {
                if (category.category != null && !TextUtils.isEmpty(category.category.idStr)) {
                    set.add(category.category.idStr);
                }
            }
            boolean first = true;
            for (String categoryId : set) {
                buffer.append(!first ? ", " : "");
                int res = ProgramDetailFragment.getCategoryLabelRes(categoryId);
                if (res <= 0) {
                    // an unknown category drops the separator before the next label
                    first = true;
                    continue;
                }
                if (resources != null) {
                    buffer.append(resources.getString(res));
                }
                first = false;
            }
        }
        return buffer.toString();
    }

    /**
     * Stores each view in a field and sets the section titles. The synopsis, contributor and
     * notice views start out gone; bindProgramInfo and the thumbnail callback reveal them when
     * there is content. The synopsis and contributors areas are dereferenced, so the layout must
     * contain both.
     */
    public void bindViews(View rootView) {
        ImageView thumbnail = rootView.findViewById(R.id.video_program_pane);
        this.thumbnailView = thumbnail;
        TextView title = rootView.findViewById(R.id.program_title);
        this.titleView = title;
        TextView badge = rootView.findViewById(R.id.thumbnail_badge);
        this.badgeView = badge;
        TextView subtitle = rootView.findViewById(R.id.subtitle);
        this.subtitleView = subtitle;
        TextView extra = rootView.findViewById(R.id.extra_info);
        this.extraView = extra;
        TextView genre = rootView.findViewById(R.id.genre);
        this.genreView = genre;
        TextView aired = rootView.findViewById(R.id.broadcast_date);
        this.airedView = aired;
        LinearLayout info = rootView.findViewById(R.id.program_info);
        this.infoLayout = info;
        ViewGroup synopsisArea = rootView.findViewById(R.id.synopsis_area);
        this.synopsisContainer = synopsisArea;
        TextView synopsisTitle = synopsisArea.findViewById(R.id.detail_common_title);
        synopsisTitle.setText(R.string.IDMR_TEXT_PRIVACY_POLICY);
        this.synopsisContainer.setVisibility(View.GONE);
        TextView synopsis = rootView.findViewById(R.id.synopsis);
        this.synopsisView = synopsis;
        synopsis.setVisibility(View.GONE);
        TextView notice = rootView.findViewById(R.id.keyword_server_notice);
        this.noticeView = notice;
        notice.setVisibility(View.GONE);
        this.noticeView.setText(R.string.set_venue_cancel);
        LinearLayout contributorsArea = rootView.findViewById(R.id.contributors_area);
        this.contributorLayout = contributorsArea;
        // This title sits two levels down: detail_common_title inside contributors_title inside
        // contributors_area.
        TextView contributorsTitle = contributorsArea.findViewById(R.id.contributors_title).
                findViewById(R.id.detail_common_title);
        contributorsTitle.setText(R.string.fcp_connectorl_select_scene_ja);
        this.contributorLayout.setVisibility(View.GONE);
        TextView contributors = rootView.findViewById(R.id.contributors);
        this.contributorsView = contributors;
        ImageButton detail = rootView.findViewById(R.id.btn_info);
        this.detailButton = detail;
        detail.setOnClickListener(this.onDetailClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because attachToRoot is true, inflate returns the container itself, so every later
        // lookup searches the whole container.
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup inflateContainer = inflateContainer();
        View view = inflater.inflate(R.layout.capture_reservation_detail_info_area, inflateContainer, true);
        PoweredByScrollView sv = view.findViewById(R.id.pwset_scroll);
        this.scrollView = sv;
        Bundle args = getArguments();
        // ProgramDetailPagerAdapter puts this key in when it creates the page. If it is absent,
        // programInfo stays null and bindProgramInfo shows a toast and goes back.
        MetaProgramInfo info = (MetaProgramInfo) args.getSerializable("program_detail_program_info");
        this.programInfo = info;
        bindViews(view);
        // On first creation imageUrl is still empty here, so the thumbnail starts hidden until
        // bindProgramInfo sets the URL.
        loadThumbnail();
        return view;
    }

    @Override
    public void onDestroy() {
        this.programInfo = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clearing the drawable stops the image view from holding the loaded bitmap after the view
        // is gone.
        ImageView thumb = this.thumbnailView;
        if (thumb != null) {
            thumb.setImageDrawable(null);
        }
        // Empties the tag list area before the field references are dropped; the layout must
        // contain that area.
        if (getView() != null) {
            LinearLayout parent = getView().findViewById(R.id.tag_list_area);
            parent.removeAllViews();
        }
        clearViews();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // Runs on every start, so coming back to the fragment rebinds all text and reloads the
        // thumbnail.
        super.onStart();
        bindProgramInfo();
    }

    /**
     * Only reveals the area. A null or empty synopsis leaves it hidden as bindViews left it.
     */
    public final void showSynopsis(String text) {
        if (text != null && !text.isEmpty()) {
            synopsisContainer.setVisibility(View.VISIBLE);
            synopsisView.setVisibility(View.VISIBLE);
            synopsisView.setText(text);
        }
    }

    /**
     * Each id must exist in the layout, because every findViewById result is dereferenced.
     */
    public void hideUnusedViews(View rootView) {
        int[] ids = {R.id.network_area_container, R.id.season_area, R.id.delivery_info};
        for (int i = 0; i < ids.length; i++) {
            rootView.findViewById(ids[i]).setVisibility(View.GONE);
        }
        TextView programIdText = rootView.findViewById(R.id.program_id_text);
        programIdText.setText(R.string.tcl_message_setting_saved);
        programIdText.setVisibility(View.VISIBLE);
    }

    /**
     * Empty or null text hides the view, but the view is never made visible again here, so one
     * hidden by an earlier bind stays hidden.
     */
    public final void setTextOrHide(TextView view, String text) {
        if (text != null && !text.isEmpty()) {
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * If either bound is 0, the live string is shown instead of a time. The cast applies before
     * the division, so bounds 3,600,000 apart give a duration of 3600 for formatDateTime.
     */
    public final void setAiredText(TextView view, long start, long end) {
        if (start == 0L || end == 0L) {
            view.setText(R.string.live_now);
            return;
        }
        int duration = (int) (end - start) / 1000;
        view.setText(ProgramDisplayUtils.formatDateTime(start, duration, true, getActivity()));
    }

    /**
     * With no program info it shows a toast and calls onBackPressed, which needs an attached
     * activity. Otherwise it fills every view and then re-decides the contributors area from the
     * joined names.
     */
    public void bindProgramInfo() {
        FragmentActivity activity = getActivity();
        if (this.programInfo == null) {
            Context context = activity.getApplicationContext();
            ToastUtil.showToast(context, R.string.ids_cec_device_status_updated, Toast.LENGTH_SHORT);
            activity.onBackPressed();
            return;
        }
        this.contributorLayout.setVisibility(View.VISIBLE);
        setImageUrl(this.programInfo.imageUrl);
        this.badgeView.setVisibility(View.GONE);
        setTextOrHide(this.titleView, this.programInfo.title);
        // The button's accessibility text is built from the title, so it reads even when the title
        // view is hidden.
        this.detailButton.setContentDescription(requireContext().getString(R.string.FW_AUTHENTICATED_TXT9, this.programInfo.title));
        this.extraView.setVisibility(View.GONE);
        setTextOrHide(this.subtitleView, this.programInfo.subtitle);
        ChannelNameDescriptions.setChannelContentDescription(getContext(), this.subtitleView, this.programInfo.subtitle);
        setTextOrHide(this.genreView, getGenresText(this.programInfo));
        setAiredText(this.airedView, this.programInfo.firstAiredStart, this.programInfo.firstAiredEnd);
        // getView is non-null during onStart, after onCreateView has returned the inflated
        // container.
        hideUnusedViews(getView());
        this.infoLayout.setVisibility(View.GONE);
        MetaProgramInfo.Synopsis syn = this.programInfo.synopsis;
        showSynopsis(syn != null ? syn.longs : null);
        // Contributor names are joined with "/". An empty result hides the whole contributors area
        // that was made visible above.
        String contributorsString = this.programInfo.joinedContributorNames("/");
        if (contributorsString != null && !contributorsString.isEmpty()) {
            this.contributorLayout.setVisibility(View.VISIBLE);
            this.contributorsView.setVisibility(View.VISIBLE);
            this.contributorsView.setText(contributorsString);
        } else {
            this.contributorLayout.setVisibility(View.GONE);
        }
        this.scrollView.showTextResource(R.string.set_venue_cancel);
    }

    /**
     * Holds the fragment weakly so a slow image load does not keep a destroyed fragment alive. It
     * acts only on a non-null bitmap while the fragment still exists. It sets the image and shows
     * the notice only when clearViews has not nulled those views.
     */
    public static class ThumbnailCallback implements ImageLoader.BitmapCallback {
        public WeakReference<RecordingReminderDetailFragment> activityRef;

        public ThumbnailCallback(RecordingReminderDetailFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            RecordingReminderDetailFragment fragment = activityRef.get();
            if (fragment != null && bitmap != null) {
                if (fragment.thumbnailView != null) {
                    fragment.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    fragment.thumbnailView.setImageBitmap(bitmap);
                }
                if (fragment.noticeView != null) {
                    fragment.noticeView.setVisibility(View.VISIBLE);
                }
                fragment.showImageWithTexts(bitmap, new String[0]);
            }
        }
    }
}
