/*
 * Static helpers that take program metadata from the detail client and turn it into a program
 * detail screen, a title search, or an error toast. They also format airing dates and look up
 * channels in the favorite EPG channel cache. The main path is searchAndShowProgram, which shows a
 * cancellable progress dialog, fetches channel hashes, requests program detail and passes the
 * result to openProgramDetail. That call hops to the UI thread through showProgramDetailOnUi,
 * which routes to showProgramDetail on success or to showErrorToast otherwise. showProgramDetail
 * converts airings with toParceAirings, picks one, and either navigates to the detail screen or
 * falls back to a title search.
 */
package app.detail2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.channel.impl.ChannelHashLoader;
import app.dialog.ProgressDialog;
import app.feature.DefaultFeatureProvider;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.util.ProgramInfoUtils;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.Airing;
import com.draratro.txp.csx.dradatec.ImageUrl;
import com.draratro.txp.csx.dradatec.MetaCategory;
import com.draratro.txp.csx.dradatec.DradaTecDetailClient;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.DateTimeUtils;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import detail.DetailNavigator;

/**
 * Function groups:
 *
 * Input disposal:
 * openProgramDetail
 * searchAndShowProgram
 *
 * flow handling:
 * showErrorMessage
 * openProgramDetailScreen
 *
 * Data conversion CSX -> local:
 * toParceAirings
 *
 * data retrieval:
 * getAiringTimeRange
 * getAiringDate
 * getChannelName
 * getChannelSignal
 * getServiceIdForChannel
 *
 * date conversion CSX -> local:
 * parseCsxDate
 *
 * date handling:
 * getDateAndTimeText
 * formatDateTime
 * formatDateTimeWithOptions
 * formatDate
 *
 * url handling:
 * getImageUrlString
 */
public class ProgramDisplayUtils {

    /**
     * Entry point for a finished request; metaProgramInfo may be null when resultCode carries a
     * failure.
     */
    public static void openProgramDetail(Response.ResultCode resultCode, Activity activity, MetaProgramInfo metaProgramInfo, boolean isOtherApp, ActionLogUtil.Placement placement) {
        showProgramDetailOnUi(resultCode, activity, metaProgramInfo, isOtherApp, placement);
    }

    public static void showErrorMessage(Activity activity, Response.ResultCode resultCode) {
        showErrorToast(activity, resultCode);
    }

    public static void openProgramDetailScreen(Activity activity, MetaProgramInfo metaProgramInfo, boolean isOtherApp, ActionLogUtil.Placement placement) {
        showProgramDetail(activity, metaProgramInfo, isOtherApp, placement);
    }

    /**
     * Each airing's start Date is rendered as a UTC string with a literal Z, duration and channel
     * id are copied, and the signal is left null. A new SimpleDateFormat per call avoids sharing
     * one, since that class is not thread-safe. The list must be non-null; an empty list gives an
     * empty result.
     */
    public static List<ParceAiring> toParceAirings(List<Airing> metaAirings) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<ParceAiring> airings = new ArrayList<>();
        for (Airing metaAiring : metaAirings) {
            airings.add(new ParceAiring(df.format(metaAiring.starttimeDate), metaAiring.duration, metaAiring.channelid, null));
        }
        return airings;
    }

    public static String getAiringTimeRange(ParceAiring airing, Activity activity) {
        // A null airing or activity yields an empty string instead of throwing.
        if (airing == null || activity == null) return "";
        String startTimeIso = airing.getStartTime();
        int duration = airing.getDuration();
        DateTimeHelper dateTimeHelper = new DateTimeHelper(activity, startTimeIso);
        return dateTimeHelper.formatRange(true, duration);
    }

    /**
     * Formats only the start date with its weekday; the duration is not used.
     */
    public static String getAiringDate(ParceAiring airing, Activity activity) {
        if (airing == null || activity == null) return "";
        String startTimeIso = airing.getStartTime();
        DateTimeHelper dateTimeHelper = new DateTimeHelper(activity, startTimeIso);
        return dateTimeHelper.formatWithWeekday(true);
    }

    public static String getChannelName(
            ParceAiring selectedPerChannelId,
            Context applicationContext
    ) {
        return findChannelName(
                selectedPerChannelId,
                new EpgChannelCache(applicationContext.getApplicationContext())
                        .getFavoriteEpgChannelList()
        );
    }

    /**
     * Returns an empty string when the airing is null or the list is null or empty, and the
     * airing's own channel name (or an empty string) when it has no channel id. Otherwise returns
     * the name of the first channel with the same id whose signal also matches when the airing has
     * one, and null when none qualifies. Example: airing A with signal S over channels (A,T) then
     * (A,S) gives the second name; with no signal, it gives the first.
     */
    public static String findChannelName(ParceAiring selectedPerChannelId, List<EpgChannel> epgChannels) {
        if (selectedPerChannelId != null && epgChannels != null && !epgChannels.isEmpty()) {
            String channelId = selectedPerChannelId.getChannelid();
            if (channelId == null || channelId.isEmpty()) {
                return selectedPerChannelId.getChannelName() == null ? "" : selectedPerChannelId.getChannelName();
            }
            String signal = selectedPerChannelId.getSignal();
            for (EpgChannel epgChannel : epgChannels) {
                if (channelId.equals(epgChannel.getChannelId())) {
                    if (!TextUtils.isEmpty(signal)) {
                        if (signal.equals(epgChannel.getSignal())) {
                            return epgChannel.getName();
                        }
                    } else {
                        return epgChannel.getName();
                    }
                }
            }
            return null;
        }
        return "";
    }

    public static String getChannelSignal(
            ParceAiring selectedPerChannelId,
            Context applicationContext
    ) {
        return findChannelSignal(
                selectedPerChannelId,
                new EpgChannelCache(applicationContext.getApplicationContext())
                        .getFavoriteEpgChannelList()
        );
    }

    /**
     * Mirrors findChannelName but returns the matched channel's signal. A null channel id gives an
     * empty string, an empty id is still compared, and no match gives null.
     */
    public static String findChannelSignal(ParceAiring airing, List<EpgChannel> epgChannels) {
        if (airing == null || epgChannels == null || epgChannels.isEmpty()) {
            return "";
        }
        String channelId = airing.getChannelid();
        if (channelId == null) return "";
        String signal = airing.getSignal();
        for (EpgChannel epgChannel : epgChannels) {
            if (channelId.equals(epgChannel.getChannelId())) {
                if (!TextUtils.isEmpty(signal)) {
                    if (signal.equals(epgChannel.getSignal())) {
                        return epgChannel.getSignal();
                    }
                } else {
                    return epgChannel.getSignal();
                }
            }
        }
        return null;
    }

    /**
     * Reads the same UTC pattern that toParceAirings writes; null input or text that does not
     * parse returns null instead of throwing.
     */
    public static Date parseCsxDate(String dateString) {
        if (dateString == null) return null;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return df.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getDateAndTimeText(ParceAiring airing, Activity activity) {
        if (airing == null || activity == null) return "";
        String startTimeIso = airing.getStartTime();
        int duration = airing.getDuration();
        DateTimeHelper dateTimeHelper = new DateTimeHelper(activity, startTimeIso);
        // Weekday date, a space, then the time range, both from the same DateTimeHelper.
        return dateTimeHelper.formatWithWeekday(true)
                + " "
                + dateTimeHelper.formatRange(true, duration);
    }

    public static String formatDateTime(long startDate, int duration, boolean shouldShowExtraDate, Context context) {
        return formatDateTimeWithOptions(startDate, duration, shouldShowExtraDate, true, context);
    }

    /**
     * A null context returns an empty string. The start is first converted to the CSX date text
     * that DateTimeHelper parses. showExtraDate chooses the weekday form over the plain display
     * date, shouldShowEndDate appends the IDMR_TEXT_DETAIL_FOR string, and a zero duration prints
     * a single formatted date instead of a start-end range.
     */
    public static String formatDateTimeWithOptions(long startDate, int duration, boolean showExtraDate, boolean shouldShowEndDate, Context context) {
        if (null == context)
            return "";
        StringBuilder sb = new StringBuilder();
        String startDateStr = DateTimeUtils.convertToCsxDateFormat(startDate);
        DateTimeHelper dateTimeHelper = new DateTimeHelper(context, startDateStr);
        sb.append(showExtraDate ? dateTimeHelper.formatWithWeekday(true) : dateTimeHelper.formatDisplayDate(false));
        if (shouldShowEndDate) {
            sb.append(context.getString(R.string.IDMR_TEXT_DETAIL_FOR));
        }
        sb.append(" ");
        sb.append(duration == 0 ? dateTimeHelper.formatDate(true) : dateTimeHelper.formatRange(true, duration));
        return sb.toString();
    }

    public static String formatDate(long date, boolean showExtraDate, Context context) {
        // A zero duration makes formatDateTimeWithOptions print a single date rather than a range;
        // the IDMR_TEXT_DETAIL_FOR text is still appended.
        return formatDateTime(date, 0, showExtraDate, context);
    }

    public static String getImageUrlString(ImageUrl mImageUrl) {
        // Null maps to an empty string; otherwise getImageUrl is called with a null argument.
        return mImageUrl == null ? "" : mImageUrl.getImageUrl(null);
    }

    /**
     * Looks up the first favorite channel whose id equals chid, so chid must be non-null. Returns
     * null when the cache list is null, nothing matches, or the service id is -1; otherwise
     * returns the id as text, so 1234 gives "1234".
     */
    public static String getServiceIdForChannel(String chid, Context applicationContext) {
        List<EpgChannel> epgChannelList = new EpgChannelCache(applicationContext.getApplicationContext()).getFavoriteEpgChannelList();
        if (epgChannelList == null)
            return null;
        EpgChannel ch = null;
        for (EpgChannel epgCh : epgChannelList) {
            if (epgCh.getChannelId() != null && chid.compareTo(epgCh.getChannelId()) == 0) {
                ch = epgCh;
                break;
            }
        }
        if (ch == null)
            return null;
        int serviceId = ch.getServiceId();
        if (serviceId == -1)
            return null;
        return String.valueOf(serviceId);
    }

    public static void showProgramDetailOnUi(
            final Response.ResultCode resultCode,
            final Activity activity,
            final MetaProgramInfo metaProgramInfo,
            final boolean isOtherApp,
            final ActionLogUtil.Placement placement) {
        if (activity == null) {
            return;
        }
        // Navigation and the toast both run on the UI thread. Success needs both a non-null
        // program and ResultCode.OK; anything else shows the error toast, including OK with null
        // data.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (metaProgramInfo != null &&
                        resultCode == Response.ResultCode.OK
                ) {
                    openProgramDetailScreen(activity, metaProgramInfo, isOtherApp, placement);
                } else {
                    showErrorMessage(activity, resultCode);
                }
            }
        });
    }

    public static void launchCssSearch(Activity activity, String programTitle) {
        // Only a LauncherActivity can launch functions, so any other activity makes this a no-op;
        // the title goes under the "key keyword" entry.
        if (!(activity instanceof LauncherActivity)) {
            return;
        }
        Bundle newBundle = new Bundle();
        newBundle.putString("key keyword", programTitle);
        ((LauncherActivity) activity).launchFunction("service:sony.com:tvsideview:css", newBundle, ExecuteType.otherapp);
    }

    public static void openDetailActivity(Activity activity, String programTitle) {
        // A null title starts nothing; otherwise DetailActivity is started with the title as its
        // "query" extra.
        if (programTitle == null) return;
        Intent detailIntent = new Intent(activity, DetailActivity.class);
        detailIntent.putExtra("query", programTitle);
        activity.startActivity(detailIntent);
    }

    public static void showProgramDetail(
            Activity activity,
            MetaProgramInfo metaProgramInfo,
            boolean isOtherApp,
            ActionLogUtil.Placement placement) {
        List<Airing> airings = metaProgramInfo.airings;
        List<ParceAiring> parceAirings = toParceAirings(airings);
        ParceAiring selectedPerChannelId = ProgramInfoUtils.selectAiring(parceAirings, false);
        if (selectedPerChannelId == null) { // no airing selected: search by title instead
            // In other-app mode the title search goes through the launcher's CSS function;
            // otherwise it goes through DetailActivity.
            if (isOtherApp) {
                launchCssSearch(activity, metaProgramInfo.title);
            } else {
                openDetailActivity(activity, metaProgramInfo.title);
            }
            return;
        }
        // Other-app mode first launches a base function, which requires the activity to be a
        // LauncherActivity. The default feature is reused when it is the improved EPG or top picks
        // function; otherwise the improved EPG function is used. The detail screen is then opened
        // as well.
        if (isOtherApp) {
            Bundle bundle = new Bundle();
            LauncherActivity launcherActivity = (LauncherActivity) activity;
            String baseFunction = "service:sony.com:tvsideview:improvedepg";
            String hotFeature = new DefaultFeatureProvider(activity).getDefaultFeature();
            launcherActivity.launchFunction(baseFunction.equals(hotFeature) || "service:sony.com:tvsideview:toppicks".equals(hotFeature) ? hotFeature : baseFunction, bundle, ExecuteType.otherapp);
        }
        // The holder takes the uuid of the first raw airing, while the airing shown is the
        // selected one. categoryL1 comes from the first category and the image from its small URL,
        // each only when present.
        ProgramDetailDataHolder programDetailDataHolder = new ProgramDetailDataHolder(airings.get(0).uuid, metaProgramInfo.title, metaProgramInfo.subtitle);
        programDetailDataHolder.airing = selectedPerChannelId;
        List<MetaCategory> metaCategories = metaProgramInfo.categories;
        if (metaCategories != null && metaCategories.size() != 0) {
            programDetailDataHolder.categoryL1 = metaCategories.get(0).category.value;
        }
        ImageUrl mImageUrl = metaProgramInfo.imageUrl;
        if (mImageUrl != null) {
            programDetailDataHolder.imageUrl = mImageUrl.getSmallUrl();
        }
        DetailNavigator.showProgramDetail(activity, programDetailDataHolder, placement);
    }

    public static void searchAndShowProgram(
            final Activity activity,
            final String title,
            final boolean isOtherApp,
            final ActionLogUtil.Placement placement
    ) {
        // An empty or null title returns before any dialog or request starts.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // Cancelling the dialog does not abort the request; instead, results that arrive after
        // cancellation are dropped rather than navigating.
        final AtomicBoolean canceled = new AtomicBoolean(false);
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                canceled.set(true);
                dialogInterface.dismiss();
            }
        });
        dialog.show();
        ChannelHashLoader.fetchChannelHash(activity.getApplicationContext(), new ChannelHashLoader.ChannelHashCallback() {
            @Override
            public void onChannelHashes(final List<String> result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on the UI thread after the channel hashes arrive; the hash list
                            // is passed to the detail request together with the title.
                            DradaTecDetailClient.getProgramDetail(
                                    3,
                                    title,
                                    result,
                                    "",
                                    null,
                                    "",
                                    new DradaTecDetailClient.ProgramDetailListener() {
                                        @Override
                                        public void onResult(MetaProgramInfo metaProgramInfo) {
                                            // The dialog is dismissed before the cancel check, so
                                            // it closes on every outcome.
                                            dialog.dismiss();
                                            if (activity != null && !canceled.get()) {
                                                openProgramDetail(Response.ResultCode.OK, activity, metaProgramInfo, isOtherApp, placement);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Response.ResultCode resultCode) {
                                            dialog.dismiss();
                                            if (activity != null && !canceled.get()) {
                                                // A null program with the failure code makes
                                                // showProgramDetailOnUi show the error toast.
                                                openProgramDetail(resultCode, activity, null, isOtherApp, placement);
                                            }
                                        }
                                    });
                        } catch (IllegalArgumentException e) {
                            // If the request call rejects its arguments, the dialog is closed and
                            // nothing else happens.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    public static void showErrorToast(Activity activity, Response.ResultCode resultCode) {
        Context context = activity.getApplicationContext();
        if (context == null) return;
        // A null application context shows nothing. ErrorMessages maps the code to text; the
        // generic short error message is swapped for IDMR_TEXT_TAKE_MOMENT_MORE, and any other
        // message is shown unchanged.
        String message = ErrorMessages.getResponseErrorMessage(context, resultCode);
        if (context.getString(R.string.IDMR_TEXT_ERROR_OCCURED_SHORT).equals(message)) {
            message = context.getString(R.string.IDMR_TEXT_TAKE_MOMENT_MORE);
        }
        ToastUtil.showToast(activity, message, Toast.LENGTH_SHORT);
    }
}
