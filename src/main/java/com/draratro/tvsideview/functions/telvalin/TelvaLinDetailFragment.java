/*
 * Builds the detail page for one transferred record, looked up through the application's
 * RecordingFacade by the ARG_INFO_ID argument. When the lookup fails, it shows a message whose OK
 * goes back, and it returns the bare layout with contentInfo and the view fields left null.
 * Otherwise onCreateView fills the header views and passes the move title and UUID through
 * bindContent to bindDetailInfo. It then records the storage index of the matching timer and
 * registers storageEjectReceiver. The receiver finishes the activity when an eject broadcast names
 * that index, and onDestroy unregisters it.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.player.RemotePlayer;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.util.dialog.MessageDialogFragment;
import app.detail2.DetailPatternFragment;
import app.recording.core.RecordingFacade;
import app.recording5.RecordingItem;
import app.content2.ContentInfo2;
import app.content2.MediaMountReceiver;

import java.util.Objects;

public class TelvaLinDetailFragment extends DetailPatternFragment {

    public static final String TAG = "g";
    public View rootView;
    public TelvaLinContent contentInfo;
    public RemotePlayer player;
    public TvSideView tvSideView;
    public RecordingFacade repository;
    public ImageView thumbnail;
    public View progressContainer;
    public TextView labelView;
    public TextView descriptionView;
    public TextView subDescriptionView;
    public TextView detailTextView;
    /**
     * Starts at -1, and onCreateView sets it to the matching timer's storage index or to 0. The
     * eject receiver compares broadcast indexes against it.
     */
    public int storageIndex = -1;
    public final BroadcastReceiver storageEjectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.draratro.tvsideview.dtcpplayer.action.SD_MEDIA_EJECT")) {
                // A broadcast without the extra yields -1, which matches only if storageIndex is
                // also -1.
                int indexNumber = intent.getIntExtra("extra_storage_index", -1);
                int tmpStorageIndex = TelvaLinDetailFragment.this.storageIndex;
                if (tmpStorageIndex == indexNumber) {
                    // Example: with storageIndex 0, an eject broadcast carrying index 0 shows the
                    // long toast (duration 1) and finishes the hosting activity, while index 1 is
                    // ignored.
                    ToastUtil.showToast(TelvaLinDetailFragment.this.getActivity(), R.string.storage_unavailable, 1);
                    TelvaLinDetailFragment.this.getActivity().finish();
                }
            }
        }
    };

    @Override
    public DetailViewPager.DetailPattern getDetailPattern() {
        return DetailViewPager.DetailPattern.RECORDED_CONTENT_DETAIL;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onCreateView re-runs the full setup here, including the record lookup and receiver
        // registration, so a configuration change rebuilds every view field from scratch.
        ViewGroup view = (ViewGroup) getView();
        ((ViewGroup) this.rootView).removeAllViews();
        // Same rebuild as in TelvaLinFragment: a fresh layout swapped into the current
        // container.
        this.rootView = onCreateView((LayoutInflater) getActivity().getSystemService("layout_inflater"), view, null);
        view.removeAllViewsInLayout();
        view.addView(this.rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With attachToRoot true and a non-null inflateContainer(), inflate returns that
        // container, so rootView is the container rather than the inflated layout's own root.
        // findViewById on it still reaches the new children.
        this.rootView = inflater.inflate(R.layout.telva_lin_detail_fragment_layout1, inflateContainer(), true);
        int contentNumber = getArguments().getInt("ARG_INFO_ID");
        this.tvSideView = (TvSideView) getActivity().getApplicationContext();
        this.repository = this.tvSideView.getRecordingFacade();
        this.player = this.tvSideView.getRemotePlayer();
        this.player.setCache(new RecordingItem());
        // The lookup pairs the fixed server UUID string with the numeric id from the arguments.
        // TelvaLinFragment and the notification intents use the same string.
        RecContentInfo recContentInfo = this.repository.findContentInfo("00000000-0000-0000-0000-000000000000", contentNumber);
        // On this path only the dialog is shown, the receiver is never registered and the view
        // fields stay null, so bindContent must not run here.
        if (recContentInfo == null) {
            MessageDialogFragment.showWithPositive(getActivity(), R.string.recorded_title_protected, R.string.dialog_ok_label, new MessageDialogFragment.ButtonListener() {
                @Override
                public void onPositive() {
                    TelvaLinDetailFragment.this.getActivity().onBackPressed();
                }

                @Override
                public void onNegative() {
                }

                @Override
                public void onNeutral() {
                }

                @Override
                public void onCancel() {
                }
            }, false);
            return this.rootView;
        } else {
            this.contentInfo = new TelvaLinContent(recContentInfo);
            ((TextView) this.rootView.findViewById(R.id.date)).setText(this.contentInfo.getPath());
            ImageView thumbnailImage = (ImageView) this.rootView.findViewById(R.id.rec_info_thumbnail_image);
            View thumbnailImageFrame = this.rootView.findViewById(R.id.rec_info_thumbnail_image_frame);
            TextView shortDisplayInfo = (TextView) this.rootView.findViewById(R.id.rec_info_item_short_display_info);
            // The thumbnail image stays hidden. The frame may be absent from this layout, hence
            // the null check before it is shown.
            thumbnailImage.setVisibility(View.GONE);
            if (thumbnailImageFrame != null) {
                thumbnailImageFrame.setVisibility(View.VISIBLE);
            }
            shortDisplayInfo.setText(this.contentInfo.getShortDisplayInfo(getActivity()));
            TextView channelNameView = (TextView) this.rootView.findViewById(R.id.channel_name);
            channelNameView.setText(this.contentInfo.getSubtitle());
            ChannelNameDescriptions.setChannelContentDescription(getContext(), channelNameView, this.contentInfo.getSubtitle());
            this.detailTextView = (TextView) this.rootView.findViewById(R.id.rec_info_detail_display_text);
            TextView textView = this.detailTextView;
            textView.setText(this.contentInfo.getDescription());
            textView.setVisibility(View.VISIBLE);
            this.contentInfo.getDescription();

            ImageButton imageButton = (ImageButton) this.rootView.findViewById(R.id.detail_button);
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String query = TelvaLinDetailFragment.this.contentInfo.getPath();
                    // The click can arrive after the fragment has left its activity, so a null
                    // activity or a null path skips the search launch.
                    if (query != null && TelvaLinDetailFragment.this.getActivity() != null) {
                        Intent intent = new Intent(TelvaLinDetailFragment.this.getActivity(), DetailActivity.class);
                        intent.putExtra(SearchManager.QUERY, query);
                        startActivity(intent);
                    }
                }
            });
            imageButton.setContentDescription(requireContext().getString(R.string.search_by_title_desc, this.contentInfo.getPath()));
            this.progressContainer = this.rootView.findViewById(R.id.container_progress);
            this.thumbnail = (ImageView) this.rootView.findViewById(R.id.thumbnail);
            this.labelView = (TextView) this.rootView.findViewById(R.id.rec_info_detail_label);
            this.descriptionView = (TextView) this.rootView.findViewById(R.id.rec_info_detail_subtitle);
            this.subDescriptionView = (TextView) this.rootView.findViewById(R.id.rec_info_detail_description);
            // bindContent needs progressContainer, thumbnail and the three label views, so it must
            // come after the findViewById calls above.
            bindContent(this.contentInfo);
            setTextsWithColor(9539985, this.contentInfo.getPath(), this.contentInfo.getDisplayInfo(getActivity()));
            recContentInfo.getMoveUrl();
            recContentInfo.getMoveNumber();
            recContentInfo.getMoveSource();
            String deviceTypeName = recContentInfo.getMoveSource();
            Objects.toString(deviceTypeName != null ? DeviceType.getType(deviceTypeName) : null);

            TextView playerText = (TextView) this.rootView.findViewById(R.id.container_player_text);
            // The player caption appears only when the record's move flag is set (isNew). It is
            // hidden otherwise, including for every non-move record.
            if (this.contentInfo.isNew()) {
                playerText.setText(R.string.transfer_player);
                playerText.setVisibility(View.VISIBLE);
            } else {
                playerText.setVisibility(View.GONE);
            }

            // The timer lookup uses the record's season number. Without a match, storageIndex
            // falls back to 0, so ejecting storage 0 still closes this screen.
            ContentInfo2 wrapper = repository.findTimerByTime(this.contentInfo.getSeasonNumber());
            if (wrapper != null) {
                this.storageIndex = wrapper.getStorageIndex();
            } else {
                this.storageIndex = 0;
            }
            // Unregistering first keeps a single registration when onConfigurationChanged calls
            // onCreateView again. LocalBroadcastManager ignores removal of a receiver it does not
            // hold, which covers the first run.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.storageEjectReceiver);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.storageEjectReceiver, MediaMountReceiver.createIntentFilter());

            return this.rootView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after both paths of onCreateView. When the record was missing, the receiver was
        // never registered and this call does nothing.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.storageEjectReceiver);
    }

    @Override
    public void onDestroyView() {
        // rootView stops pointing at the destroyed tree, while the other view fields keep their
        // old references until the next onCreateView.
        this.rootView = null;
        super.onDestroyView();
    }

    /**
     * Hides progress and thumbnail, then copies the move title into the item's title and the move
     * UUID into its description. For a non-move record both values are "", so bindDetailInfo hides
     * all three text views.
     */
    public final void bindContent(TelvaLinContent info) {
        this.progressContainer.setVisibility(View.GONE);
        this.thumbnail.setVisibility(View.GONE);
        RecordingItem recordedContent = new RecordingItem();

        recordedContent.setTitle(info.getSubtitle2());
        info.getSubtitle2();

        recordedContent.setDescription(info.getTitle2());
        info.getTitle2();
        bindDetailInfo(recordedContent);
    }

    /**
     * Empty means null or "". If the title is set, it shows the label and the title plus a
     * newline, and fills the sub-description only when the description is non-empty. If both are
     * empty, it hides all three views. If only the description is set, it shows the label and the
     * description and hides the middle view. Example: title "News" with description "" gives
     * "News\n" and leaves the sub-description's layout text.
     */
    private void bindDetailInfo(RecordingItem recordedContent) {
        String title = recordedContent.getTitle();
        String description = recordedContent.getDescription();
        if (title != null && !title.equals("")) {
            this.labelView.setText(R.string.transfer_label);
            this.descriptionView.setText(title + "\n");
            if (description != null && !description.equals("")) {
                this.subDescriptionView.setText(recordedContent.getDescription());
                recordedContent.getDescription();
            }
        } else if (description == null || description.equals("")) {
            this.labelView.setVisibility(View.GONE);
            this.descriptionView.setVisibility(View.GONE);
            this.subDescriptionView.setVisibility(View.GONE);
        } else {
            this.labelView.setText(R.string.transfer_label);
            this.descriptionView.setVisibility(View.GONE);
            this.subDescriptionView.setText(recordedContent.getDescription());
            recordedContent.getDescription();
        }
    }
}
