/*
 * Binds one recorded title to a watch-now grid card: channel, title and time texts, several
 * badges, a genre thumbnail, and a click that opens the recording's detail screen. The status
 * badge shows the first match among recording flag 1, a pending or running transfer, and
 * alreadyPlayed values 1 and 2, and is hidden otherwise. Transfer state comes from a
 * ProgressDownloadDataManager held in a static field and shared by every card. The thumbnail is a
 * fixed placeholder for genres None and Other and is otherwise loaded through
 * ConditionalImageSource and applied in its listener.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.epg.setting.EpgGenreType;
import com.draratro.tvsideview.functions.recording.reservation.MarkingIdValues;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressDownloadDataManager;
import com.draratro.util.ScreenUtil;
import com.velnenor.cardview.DrawableSource;

import app.devices.DeviceRecordUtils;
import app.didl.DidlUtils;
import imaging.ImageHelper;
import app.recording3.RecordedContentWrapper;
import app.recording3.TransferProgressFragment;

public class RecordingCard extends CardItem {
    public static final String TAG = "n";
    /**
     * Shared by every card; getDownloadManager only creates it while it is null.
     */
    public static ProgressDownloadDataManager downloadManager;
    public static boolean showStatus = true;
    public static int downloadCount;
    public final RecordedTitleItem items;
    public final Context context;

    public RecordingCard(Context context, RecordedTitleItem recordedTitleItem, int gridSpan) {
        super(gridSpan);
        this.context = context;
        this.items = recordedTitleItem;
    }

    /**
     * Creates and registers the manager only on the first call; later calls return the same
     * instance and ignore their context.
     */
    public static ProgressDownloadDataManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = new ProgressDownloadDataManager(context);
            downloadManager.register();
        }
        return downloadManager;
    }

    /**
     * Inflates without attaching to the parent; RecyclerView attaches the view.
     */
    public static RecordingViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return new RecordingViewHolder(layoutInflater.inflate(R.layout.item_grid_watch_new_recording, viewGroup, false));
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, int position, boolean requestImageUpdate) {
        RecordingViewHolder holder = (RecordingViewHolder) viewHolder;
        holder.titleText.setText(this.items.getChannelName());
        holder.subtitleText.setText(this.items.getTitle());
        ChannelNameDescriptions.setChannelContentDescription(this.context, holder.subtitleText, this.items.getTitle());
        holder.timeText.setText(this.items.getDisplayTitle());
        // Clears the old drawable before the asynchronous load so a reused holder does not briefly
        // show another card's thumbnail.
        holder.thumbnail.setImageDrawable(null);
        DeviceRecord deviceRecord = getDeviceRecord(this.items.getDeviceUuid());
        RecordedContentWrapper recordedContent = this.items.getRecordedContent();
        ProgressData.DownloadStatus downloadStatus = null;
        int markLabelResId = 0;
        int markIconResId = 0;
        // Without recorded content, no transfer status or series mark is looked up and both
        // resource ids stay 0, which hides the mark icon below.
        if (recordedContent != null) {
            ProgressData.DownloadStatus currentStatus = getDownloadStatus(deviceRecord, recordedContent.getImageUrl());
            if (currentStatus != null) {
                // only pending and running transfers are shown as a badge
                switch (currentStatus) {
                    case Pending:
                    case Running:
                        // The pending or running status is also written back onto the recorded
                        // content.
                        recordedContent.setDownloadStatus(currentStatus);
                        downloadStatus = currentStatus;
                        break;
                }
            }
            // Both lookups use the series id, and a 0 result means no mark.
            markIconResId = MarkingIdValues.getMarkIconResId(recordedContent.getSeriesId());
            markLabelResId = MarkingIdValues.getMarkLabelResId(recordedContent.getSeriesId());
        }
        holder.recordIcon.setImageResource(markIconResId);
        // A missing label leaves the content description null rather than an empty string.
        holder.recordIcon.setContentDescription(markLabelResId != 0 ? this.context.getString(markLabelResId) : null);
        // INVISIBLE keeps the badge's space in the layout.
        holder.recordIcon.setVisibility(markIconResId != 0 ? View.VISIBLE : View.INVISIBLE);
        // Recording flag 1 wins over a transfer status, which wins over alreadyPlayed 1 and then
        // 2; if none applies, the badge is INVISIBLE.
        if (this.items.getRecordingFlag() == 1) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            if (ScreenUtil.isPhoneScreen(this.context)) {
                holder.statusIcon.setImageResource(R.drawable.watch_now_recording_device_18dp);
            } else {
                holder.statusIcon.setImageResource(R.drawable.watch_now_recording_device_24dp);
            }
            holder.statusIcon.setContentDescription(this.context.getString(R.string.STRPCTV_003_02_090));
        } else if (downloadStatus != null) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            // Pending gets the transferring icon; the only other value that can reach here is
            // Running, which gets the saving icon.
            if (downloadStatus == ProgressData.DownloadStatus.Pending) {
                if (ScreenUtil.isPhoneScreen(this.context)) {
                    holder.statusIcon.setImageResource(R.drawable.watch_now_transferring_file_18dp);
                } else {
                    holder.statusIcon.setImageResource(R.drawable.watch_now_transferring_file_24dp);
                }
                holder.statusIcon.setContentDescription(this.context.getString(R.string.WATCH_NOW_BADGE_PENDING));
            } else {
                if (ScreenUtil.isPhoneScreen(this.context)) {
                    holder.statusIcon.setImageResource(R.drawable.watch_now_saving_to_device_18dp);
                } else {
                    holder.statusIcon.setImageResource(R.drawable.watch_now_saving_to_device_24dp);
                }
                holder.statusIcon.setContentDescription(this.context.getString(R.string.WATCH_NOW_BADGE_SAVING));
            }
        } else if (this.items.getAlreadyPlayed() == 1) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            if (ScreenUtil.isPhoneScreen(this.context)) {
                holder.statusIcon.setImageResource(R.drawable.top_picks_unplayed_badge_18dp);
            } else {
                holder.statusIcon.setImageResource(R.drawable.top_picks_unplayed_badge_24dp);
            }
            holder.statusIcon.setContentDescription(this.context.getString(R.string.WATCH_NOW_BADGE_NEW));
        } else if (this.items.getAlreadyPlayed() == 2) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            // alreadyPlayed 2 uses the 24dp drawable on every screen size.
            holder.statusIcon.setImageResource(R.drawable.top_picks_paused_badge_24dp);
            holder.statusIcon.setContentDescription(this.context.getString(R.string.READ_08_036));
        } else {
            holder.statusIcon.setVisibility(View.INVISIBLE);
        }
        // getCreatorId must not be null here, since equals is called on it; only creator id "1100"
        // shows the type badge.
        if (this.items.getCreatorId().equals("1100")) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            if (ScreenUtil.isPhoneScreen(this.context)) {
                holder.typeIcon.setImageResource(R.drawable.top_picks_nasne_badge_18dp);
            } else {
                holder.typeIcon.setImageResource(R.drawable.top_picks_nasne_badge_24dp);
            }
            holder.typeIcon.setContentDescription(this.context.getString(R.string.STRPCTV_004_01_110));
        } else {
            holder.typeIcon.setVisibility(View.INVISIBLE);
        }
        if (this.items.getProtection() == 1) {
            holder.badgeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.badgeIcon.setVisibility(View.INVISIBLE);
        }
        // Genres None and Other skip the network and show the fixed placeholder on a grey
        // background.
        if (this.items.getGenreType() == EpgGenreType.None || this.items.getGenreType() == EpgGenreType.Other) {
            holder.thumbnail.setImageResource(R.drawable.gen_crad_thumbnail_watchnow_512_2);
            holder.thumbnail.setContentDescription(this.context.getString(R.string.STR_NO_ICON));
            holder.thumbnail.setBackgroundColor(Color.parseColor("#dcdcdc"));
        } else {
            // With no fallback and retryOnFail left true, a failed download loads the placeholder
            // resource and is reported as a placeholder, not as a failure.
            ConditionalImageSource conditionalImageSource = new ConditionalImageSource(this.context, this.items.getGenreThumbnailUri(), null, R.drawable.gen_crad_thumbnail_watchnow_512_2, this.items.getChannelName());
            // Runs before load, while the source has no context yet, so it returns without
            // cancelling anything.
            conditionalImageSource.release();
            // The holder's context is passed, and the source keeps only its application context.
            conditionalImageSource.load(holder.titleText.getContext(), new DrawableSource.OnDrawableListener() {
                @Override
                public void onDrawableLoaded(Drawable drawable, String source, boolean isPlaceholder) {
                    // Applies the drawable only when the reported source equals this item's genre
                    // thumbnail URI.
                    if (source != null) {
                        source.equals(RecordingCard.this.items.getGenreThumbnailUri());
                        if (source.equals(RecordingCard.this.items.getGenreThumbnailUri())) {
                            if (drawable == null) {
                                holder.thumbnail.setImageResource(R.drawable.gen_crad_thumbnail_watchnow_512_2);
                                holder.thumbnail.setContentDescription(RecordingCard.this.context.getString(R.string.STR_NO_ICON));
                                holder.thumbnail.setBackgroundColor(Color.parseColor("#dcdcdc"));
                                return;
                            }
                            holder.thumbnail.setImageDrawable(drawable);
                            MiscUtils.checkStopWatch("Image loaded");
                            // A placeholder keeps the grey background, while a real image switches
                            // to the common background color.
                            if (isPlaceholder) {
                                holder.thumbnail.setBackgroundColor(Color.parseColor("#dcdcdc"));
                            } else {
                                holder.thumbnail.setBackgroundColor(ContextCompat.getColor(RecordingCard.this.context, R.color.common_bg));
                            }
                            ImageHelper.onImageLoaded(holder.thumbnail, requestImageUpdate);
                        }
                    }
                }

                @Override
                public void onDrawableFailed(Exception exception, String source) {
                }
            });
        }
        // Recording flag 1 also shows the duration text and the cover overlay.
        if (this.items.getRecordingFlag() == 1) {
            holder.durationText.setVisibility(View.VISIBLE);
            holder.overlayView.setVisibility(View.VISIBLE);
        } else {
            holder.durationText.setVisibility(View.GONE);
            holder.overlayView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recorded content is read at click time, and openDetail ignores a null value.
                RecordingCard.this.openDetail(RecordingCard.this.items.getRecordedContent());
            }
        });
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_PROGRAM_CONTENT_D;
    }

    /**
     * Returns null when the record manager throws IllegalArgumentException for the uuid; the
     * application object must be a TvSideView for the cast to succeed.
     */
    public final DeviceRecord getDeviceRecord(String uuid) {
        DeviceRecord deviceRecord;
        try {
            deviceRecord = ((TvSideView) this.context.getApplicationContext()).getDeviceRecordManager().getRecord(uuid);
        } catch (IllegalArgumentException e) {
            deviceRecord = null;
        }
        return deviceRecord;
    }

    /**
     * Returns null when the progress view is not visible, the device is unknown, or no progress
     * entry matches. The video id is derived from the image URL in one of two ways, chosen by the
     * device-type check in DeviceRecordUtils, and is looked up together with the device uuid.
     */
    public final ProgressData.DownloadStatus getDownloadStatus(DeviceRecord deviceRecord, String imageUrl) {
        if (!TransferProgressFragment.isProgressVisible() || deviceRecord == null) {
            return null;
        }
        String videoId = DeviceRecordUtils.isNasne(deviceRecord) ? DidlUtils.buildPvrUrl(imageUrl) : DidlUtils.parseVideoIdentifier(imageUrl);
        ProgressData progressData = getDownloadManager(this.context).findProgressData(deviceRecord.getUuid(), videoId);
        if (progressData != null) {
            return progressData.getDownloadStatus();
        }
        return null;
    }

    /**
     * Packs the recorded content into a bundle nested under the fragment_bundle extra, starts
     * DetailActivity with it, and then reports a recording screen view to the activity logger; a
     * null wrapper does nothing.
     */
    public void openDetail(RecordedContentWrapper recordedContentWrapper) {
        if (recordedContentWrapper == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("REC_FRAGMENT_ID", 0);
        bundle.putInt("ARG_INFO_ID", recordedContentWrapper.getSeasonNumber());
        bundle.putString("ARG_UUID", recordedContentWrapper.getLocalPath());
        bundle.putString("detail_title", recordedContentWrapper.getPath());
        bundle.putSerializable("service", DetailConfig.Service.EPG);
        bundle.putSerializable("info_type", DetailConfig.InfoType.RECORDING);
        Intent intent = new Intent(this.context, DetailActivity.class);
        intent.putExtra("fragment_bundle", bundle);
        this.context.startActivity(intent);
        ((TvSideView) this.context.getApplicationContext()).getActivityLogger().reportScreenView(ScreenID.CATEGORY_RECORDING, ExecuteType.recording);
    }

    /**
     * Caches the card's child views once per inflated layout so bind does no view lookups.
     */
    public static class RecordingViewHolder extends RecyclerView.ViewHolder {
        public ImageView badgeIcon;
        public TextView durationText;
        public View overlayView;
        public ImageView progressIcon;
        public RatioRelativeLayout ratioLayout;
        public TextView subtitleText;
        public ImageView recordIcon;
        public TextView timeText;
        public ImageView statusIcon;
        public ImageView thumbnail;
        public TextView titleText;
        public ImageView typeIcon;

        public RecordingViewHolder(@NonNull View view) {
            super(view);
            this.statusIcon = (ImageView) view.findViewById(R.id.status);
            this.typeIcon = (ImageView) view.findViewById(R.id.type);
            this.badgeIcon = (ImageView) view.findViewById(R.id.content_badge);
            this.titleText = (TextView) view.findViewById(R.id.title);
            this.subtitleText = (TextView) view.findViewById(R.id.subTitle);
            this.timeText = (TextView) view.findViewById(R.id.time);
            this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            this.progressIcon = (ImageView) view.findViewById(R.id.progress_indicator);
            this.ratioLayout = (RatioRelativeLayout) view.findViewById(R.id.ratio_layout);
            this.durationText = (TextView) view.findViewById(R.id.duration_text);
            this.overlayView = view.findViewById(R.id.cover_view);
            this.recordIcon = (ImageView) view.findViewById(R.id.record_icon);
        }
    }
}
