/*
 * Binds a top-picks program tile, which can carry a highlight frame and a reminder icon, to its
 * holder. bind fills the title, channel and time text and shows the overlay when the trend id
 * appears in highlightedIds. It then sets the reminder icon from the program's airings and first
 * air time, loads the thumbnail, toggles the on-air badge and wires the click to launch the trend.
 * Everything except the thumbnail is decided synchronously at bind time. The thumbnail arrives
 * later through a listener guarded by the holder's tileId. createViewHolder builds the matching
 * ProgramTileViewHolder from this tile's own layout.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.csx.metafrontclient.util.Identifiable;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.functions.watchnow.ui.ContentDownloader;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.util.ScreenUtil;
import com.velnenor.cardview.DrawableSource;

import imaging.ImageHelper;
import app.trends.TrendLauncher;

import java.util.Calendar;
import java.util.List;

public class ProgramRecordingReminderTile extends CardItem {
    public static int count;
    public static boolean enabled = true;
    /**
     * Number of days subtracted from the first air time when deciding whether the reminder icon is
     * shown.
     */
    public static final int RECENT_DAYS_LIMIT = 7;
    public final Context context;
    public TopPicksItem item;
    /**
     * Trend ids that get the highlight overlay. bind iterates this list, so it must not be null;
     * an empty list leaves every overlay hidden.
     */
    public List<String> highlightedIds;

    /**
     * The count argument goes straight to the CardItem constructor, the slot AbstractGridTile
     * fills with its position.
     */
    public ProgramRecordingReminderTile(Context context, TopPicksItem item, int count, List<String> highlightedIds) {
        super(count);
        this.context = context;
        this.item = item;
        this.highlightedIds = highlightedIds;
    }

    public static ProgramTileViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        // The view is inflated without attaching it to viewGroup, because RecyclerView attaches
        // item views itself.
        final View view = inflater.inflate(R.layout.program_recording_reminder_tile_layout1, viewGroup, false);
        return new ProgramTileViewHolder(view);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position, boolean preloading) {
        final ProgramTileViewHolder tileViewHolder = (ProgramTileViewHolder) holder;
        tileViewHolder.title.setText(item.getTitle());
        tileViewHolder.subtitle.setText(item.getChannelName());
        ChannelNameDescriptions.setChannelContentDescription(context, tileViewHolder.subtitle, item.getChannelName());

        // The text rule matches the grid tile: start text only when about to start and not on air,
        // otherwise the duration.
        if (item.isAboutToStart() && !item.isOnAir()) {
            tileViewHolder.detail.setText(item.getStartText());
        } else {
            tileViewHolder.detail.setText(item.getDurationText());
        }
        // The image URL stored as tileId lets the thumbnail callback below reject results meant
        // for an item this holder no longer shows.
        tileViewHolder.thumbnail.setImageDrawable(null);
        tileViewHolder.tileId = item.getImageUrl();
        // update overlay frame
        tileViewHolder.overlay.setVisibility(View.GONE);
        // The overlay is hidden first and each matching id shows it, so a recycled holder loses an
        // old highlight and duplicate ids only repeat the same settings. Phone screens get their
        // own frame drawable.
        for (String s : highlightedIds) {
            if (item.getTrend().data().id().equals(s)) {
                tileViewHolder.overlay.setVisibility(View.VISIBLE);
                if (ScreenUtil.isPhoneScreen(context)) {
                    tileViewHolder.overlay.setBackgroundResource(R.drawable.program_recording_reminder_tile_drawable2);
                } else {
                    tileViewHolder.overlay.setBackgroundResource(R.drawable.program_recording_reminder_tile_drawable3);
                }
                tileViewHolder.overlay.setContentDescription(context.getString(R.string.recording_reminder_overlay));
            }
        }
        // update reminder icon
        Identifiable data;
        // The icon is considered only for items without airings whose trend data is a Program.
        // data is assigned inside the condition, so it is only set once hasAirings() is false.
        if (!item.hasAirings() && (data = item.getTrend().data()) instanceof Program) {
            long firstAiredTime = ((Program) data).firstAiredStart();
            // A first air time of 0 or less skips the date test, and the icon is shown.
            if (firstAiredTime > 0) {
                Calendar recentAiredDate = Calendar.getInstance();
                recentAiredDate.setTimeInMillis(firstAiredTime);
                // Moving the first air time back seven days and comparing with now shows the icon
                // only when the first airing is at least seven days ahead. For a first airing in
                // 10 days, the shifted time is 3 days ahead, not before now, so the icon shows.
                // For one in 2 days, it is 5 days ago, before now, so the icon is hidden. Equal
                // times compare as 0 and also show it.
                recentAiredDate.add(Calendar.DATE, -RECENT_DAYS_LIMIT);
                Calendar now = Calendar.getInstance();

                if (recentAiredDate.compareTo(now) < 0) {
                    tileViewHolder.reminderIcon.setVisibility(View.GONE);
                    tileViewHolder.reminderIcon.setContentDescription("");
                } else {
                    if (ScreenUtil.isPhoneScreen(context)) {
                        tileViewHolder.reminderIcon.setImageResource(R.drawable.program_recording_reminder_tile_drawable4);
                    } else {
                        tileViewHolder.reminderIcon.setImageResource(R.drawable.program_recording_reminder_tile_drawable5);
                    }
                    tileViewHolder.reminderIcon.setContentDescription(context.getString(R.string.reminder_icon_desc));
                    tileViewHolder.reminderIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (ScreenUtil.isPhoneScreen(context)) {
                    tileViewHolder.reminderIcon.setImageResource(R.drawable.program_recording_reminder_tile_drawable4);
                } else {
                    tileViewHolder.reminderIcon.setImageResource(R.drawable.program_recording_reminder_tile_drawable5);
                }
                tileViewHolder.reminderIcon.setContentDescription(context.getString(R.string.reminder_icon_desc));
                tileViewHolder.reminderIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Items with airings, or whose data is not a Program, get no icon and have its
            // description cleared.
            tileViewHolder.reminderIcon.setVisibility(View.GONE);
            tileViewHolder.reminderIcon.setContentDescription("");
        }

        // update thumbnail
        DrawableSource drawable = item.createThumbnail(context);
        // With no thumbnail source, the placeholder and the no-image description are shown at
        // once.
        if (drawable == null) {
            tileViewHolder.thumbnail.setImageResource(R.drawable.program_recording_reminder_tile_drawable1);
            tileViewHolder.thumbnail.setContentDescription(context.getString(R.string.thumbnail_no_image));
        } else {
            drawable.release();
            drawable.load(tileViewHolder.title.getContext(), new DrawableSource.OnDrawableListener() {
                @Override
                public void onDrawableLoaded(Drawable drawable, String tileId, boolean fromCache) {
                    if (tileId != null) {
                        tileId.equals(tileViewHolder.tileId);
                    }
                    // The load is dropped if the reported id is null or no longer equals the
                    // holder's tileId, e.g. after the holder was rebound before the image arrived.
                    if (tileId == null || !tileId.equals(tileViewHolder.tileId)) {
                        return;
                    }
                    if (drawable == null) {
                        tileViewHolder.thumbnail.setImageResource(R.drawable.program_recording_reminder_tile_drawable1);
                        tileViewHolder.thumbnail.setContentDescription(context.getString(R.string.thumbnail_no_image));
                    } else {
                        tileViewHolder.thumbnail.setImageDrawable(drawable);
                        MiscUtils.checkStopWatch("Image loaded");
                        // Cache hits get a fixed parsed background color; fresh loads get the
                        // color resource.
                        if (fromCache) {
                            tileViewHolder.thumbnail.setBackgroundColor(Color.parseColor("#dcdcdc"));
                        } else {
                            tileViewHolder.thumbnail.setBackgroundColor(ContextCompat.getColor(context, R.color.program_recording_reminder_tile_color1));
                        }
                        ImageHelper.onImageLoaded(tileViewHolder.thumbnail, preloading);
                    }
                }

                // Failures are ignored, so the thumbnail stays cleared.
                @Override
                public void onDrawableFailed(Exception e, String tileId) {

                }
            });
        }

        // update reminder header
        if (item.isOnAir()) {
            tileViewHolder.reminderBadge.setVisibility(View.VISIBLE);
            tileViewHolder.reminderContainer.setVisibility(View.VISIBLE);
        } else {
            tileViewHolder.reminderBadge.setVisibility(View.GONE);
            tileViewHolder.reminderContainer.setVisibility(View.GONE);
        }

        // The click marks the shared downloader pending if one exists, then launches the trend
        // with position serving as both the tab index and the logged position.
        tileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentDownloader downloader = TopPicksServiceHelper.getInstance();
                if (downloader != null) {
                    downloader.markPending();
                }
                TrendLauncher.handleTrendItemClick(v.getContext(), item.getTrend(), ActionLogUtil.Placement.TOPPICKS_FIRST_LAYER, TopPicksTabList.getInstance().getTabIdFromIndex(position), position);
            }
        });
    }

    /**
     * Reports this tile as the program recording-reminder card type.
     */
    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_PROGRAM_CONTENT_RECORDING_REMINDER;
    }

    /**
     * Holds the same views as the grid tile holder, except the overlay comes from overlay_258 and
     * reminderIcon is added.
     */
    public static class ProgramTileViewHolder extends RecyclerView.ViewHolder {
        public ImageView overlay;
        public ImageView thumbnail;
        public ImageView reminderIcon;
        public TextView reminderBadge;
        public TextView title;
        public TextView subtitle;
        public TextView detail;
        public View reminderContainer;
        public String tileId;

        public ProgramTileViewHolder(View view) {
            super(view);
            this.overlay = (ImageView) view.findViewById(R.id.overlay_258);
            this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail_24c);
            this.reminderBadge = (TextView) view.findViewById(R.id.reminder_badge);
            this.title = (TextView) view.findViewById(R.id.title_25c);
            this.subtitle = (TextView) view.findViewById(R.id.subtitle_25a);
            this.detail = (TextView) view.findViewById(R.id.detail);
            this.reminderContainer = view.findViewById(R.id.reminder_container);
            this.reminderIcon = (ImageView) view.findViewById(R.id.reminder_icon);
        }
    }
}
