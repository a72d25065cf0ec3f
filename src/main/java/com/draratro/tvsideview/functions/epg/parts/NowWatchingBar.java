/*
 * Bar showing the program now airing on the channel that a tuning result points to, with its
 * title, time range, channel name and image. updateFromTuning takes the channel URI from a
 * ProgramDetail, looks the channel up in the channel cache, asks the program cache for the program
 * airing now, binds it to the views and stores it in currentProgram. The click listener reads
 * currentProgram to open the program detail screen and log the action, so a tap before any
 * successful update does nothing. currentSignal remembers the last channel URI so repeated updates
 * for the same visible channel skip the lookups.
 */
package com.draratro.tvsideview.functions.epg.parts;

import app.dialog.ProgressDialog2;
import app.image.PicassoCacheHolder;
import app.image.ImageLoader;
import app.model.ProgramDetail;
import detail.DetailActionLogger;
import detail.DetailNavigator;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.tuning.TuningUriUtils;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.ui.MarqueeTextView;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.DateTimeUtils;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.txp.data.epg.db.EpgProgramCache;
import com.draratro.txp.data.program.EpgProgram;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

public class NowWatchingBar extends LinearLayout {

    public static final String TAG = "NowWatchingBar";

    /**
     * Program last bound by updateFromTuning; the click listener reads it.
     */
    public EpgProgram currentProgram;

    /**
     * Channel URI from the latest tuning update, or null after an update that produced none.
     */
    public String currentSignal;

    public final Context context;

    public ImageView imageView;

    public MarqueeTextView titleView;

    public TextView timeView;

    public TextView channelView;

    /**
     * Builds the detail request from currentProgram. Airing id, title and subtitle are always set;
     * airing time, channel id and signal only when a channel is attached; the image URL only when
     * present. It then navigates and logs with the airing id.
     */
    public final View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentProgram == null) {
                return;
            }

            String airingId = currentProgram.getAiringId();
            String pTitle = currentProgram.getTitle();
            String pSubTitle = currentProgram.getSubTitle();

            ProgramDetailDataHolder data = new ProgramDetailDataHolder(airingId, pTitle, pSubTitle);
            EpgChannel channel = currentProgram.getChannel();

            if (channel != null) {
                String startTime = DateTimeUtils.convertToCsxDateFormat(currentProgram.getStartTime());
                // Duration is narrowed to int for ParceAiring.
                int duration = (int) currentProgram.getDuration();
                data.airing = new ParceAiring(startTime, duration, channel.getChannelId(), channel.getSignal());
                data.channelSignal = channel.getSignal();
                data.channelNum = channel.getChannelNum();
            }

            String imageUrl = currentProgram.getImageUrl();

            if (imageUrl != null) {
                data.imageUrl = currentProgram.getImageUrl();
            }

            DetailNavigator.showProgramDetail(getContext(), data, ActionLogUtil.Placement.NOW_WATCHING_BAR);

            DetailActionLogger.logDetail(getContext(), data.airingId, DetailConfig.Service.EPG, null, ExecuteType.nowwatchingbar);
        }
    };

    public NowWatchingBar(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public NowWatchingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public NowWatchingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    private void setProgressDialogParam(ProgressDialog2 progressDialog2) {
        String message = getContext().getString(R.string.IDMR_TEXT_TUNING_PROGRESSDIALOG_MESSAGE);
        progressDialog2.setMessage(message);
        progressDialog2.setProgressStyle(0);
        progressDialog2.setCancelable(false);
    }

    /**
     * Returns true when a program is shown: either one was just bound, or the signal is unchanged
     * and the bar is already visible. Returns false for a null detail, a null channel URI, or when
     * no channel, current program or airing id is found. In those lookup failures currentSignal
     * already holds the new URI and the views keep their previous content.
     */
    public boolean updateFromTuning(ProgramDetail detail) {

        if (detail == null) {
            return false;
        }

        String newSignal = TuningUriUtils.getChannelUri(detail);

        if (newSignal == null) {
            currentSignal = null;
            return false;
        }

        if (currentSignal == null) {
            currentSignal = newSignal;
        } else if (currentSignal.compareTo(newSignal) != 0) {
            currentSignal = newSignal;
        } else if (currentSignal.compareTo(newSignal) == 0 && isShown()) {
            return true;
        }

        EpgChannelCache channelCache = new EpgChannelCache(context);
        EpgChannel channel = channelCache.getEpgChannelBySignal(newSignal);
        EpgProgram program = findCurrentProgram(channel);

        if (program == null) {
            return false;
        }

        if (program.getAiringId() == null) {
            return false;
        }

        bindProgram(program);
        currentProgram = program;

        return true;
    }

    public final void bindProgram(EpgProgram program) {
        String title = program.getTitle();
        String subTitle = program.getSubTitle();

        setTitleOrHide(titleView, title, subTitle);

        CharSequence timeInfo = formatTimeInfo(program);
        timeView.setText(timeInfo);

        String channelName = getChannelName(program.getChannel());
        setTextOrHide(channelView, channelName);

        String url = program.getImageUrl();
        loadImage(url);
    }

    public final String getChannelName(EpgChannel channel) {
        if (channel == null) {
            return null;
        }
        return channel.getName();
    }

    /**
     * Asks the program cache for the program airing at this instant on the channel, and attaches
     * the channel so bindProgram's channel name and the click listener's airing data can read it.
     * getTimeInMillis is epoch milliseconds, the same in any time zone.
     */
    public final EpgProgram findCurrentProgram(EpgChannel channel) {
        if (channel == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long time = calendar.getTimeInMillis();

        EpgProgramCache cache = new EpgProgramCache(context);
        EpgProgram epgProgram = cache.getEpgCurrentProgram(channel.getChannelId(), time);
        if (epgProgram != null) {
            epgProgram.setChannel(channel);
            return epgProgram;
        }
        return null;
    }

    /**
     * Converts the start time into the string form DateTimeHelper takes, then appends its display
     * text, a space, and the start-to-end range formatted from the duration.
     */
    public final CharSequence formatTimeInfo(EpgProgram program) {
        String dateTime = DateTimeUtils.convertToCsxDateFormat(program.getStartTime());
        StringBuilder builder = new StringBuilder();
        DateTimeHelper helper = new DateTimeHelper(context, dateTime);
        builder.append(helper.getDisplayText()).append(" ");
        builder.append(helper.formatRange(true, program.getDuration()));
        return builder;
    }

    /**
     * Inflates the bar layout into this view and finds the four child views that bindProgram
     * fills; every constructor calls it.
     */
    public final void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.background_epg_bar);
        View.inflate(context, R.layout.epg_nowwatching_bar, this);

        imageView = (ImageView) findViewById(R.id.channel_image_view);
        titleView = (MarqueeTextView) findViewById(R.id.title_view);
        timeView = (TextView) findViewById(R.id.time_info_view);
        channelView = (TextView) findViewById(R.id.channel_info_view);

        ProgressDialog2 progressDialog2 = new ProgressDialog2(context);
        setProgressDialogParam(progressDialog2);

        setOnClickListener(clickListener);
    }

    /**
     * Null or empty text collapses the view with GONE so it takes no space.
     */
    public final void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The subtitle is appended after a space only when a title exists, e.g. title "News" and
     * subtitle "Evening" give "News Evening". An empty title hides the view even if a subtitle is
     * set.
     */
    public final void setTitleOrHide(TextView view, String title, String subTitle) {
        if (TextUtils.isEmpty(title)) {
            view.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(subTitle)) {
                title += " " + subTitle;
            }
            view.setText(title);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The image is hidden first so the previous program's picture does not linger while loading;
     * it reappears only when the callback delivers a bitmap. No load starts unless the context is
     * a FragmentActivity and the URL is non-null.
     */
    public final void loadImage(final String url) {
        imageView.setVisibility(View.GONE);

        if (!(context instanceof FragmentActivity) || url == null) {
            return;
        }

        PicassoCacheHolder.getInstance(context).loadWithCallback(url, null, new BitmapLoadCallback(imageView));
    }

    /**
     * Holds the ImageView weakly so a pending load does not keep the view alive; a cleared
     * reference or a null bitmap leaves the image hidden.
     */
    public static class BitmapLoadCallback implements ImageLoader.BitmapCallback {
        public WeakReference<ImageView> viewRef;

        public BitmapLoadCallback(ImageView imageView) {
            viewRef = new WeakReference<>(imageView);
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            ImageView view = viewRef.get();
            if (view != null && bitmap != null) {
                view.setImageBitmap(bitmap);
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
