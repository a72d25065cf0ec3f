/*
 * Routes a tapped trend item to the screen or external app that should open for it, and reports
 * the matching action-log events. onTrendClicked and handleTrendItemClick are the entry points.
 * handleTrendItemClick stores the caller's service group name and tab index in static fields, then
 * uses the item's trendsGroup to pick the recording or transfer detail, the program detail, the
 * broadcast detail or a video-service deep link. The show and launch methods read those static
 * fields later, so calling them directly uses whatever the last click stored. Detail screens open
 * through DetailNavigator or a package-limited intent, and deep links run through
 * DeepLinkHandlerFactory with a callback that logs success or shows a toast.
 */
package app.trends;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.io.service.csx.TopPicksVodServiceList;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sel.espresso.util.TopPicksUtil;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeeplinkResult;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.data.epg.DateTimeUtils;
import com.draratro.txp.util.ObjectSerializer;

import detail.DetailActionLogger;
import detail.DetailNavigator;
import detail.ProgramInfo;

import java.util.Iterator;

import app.deeplink.DeepLinkCallback;
import app.deeplink.DeepLinkHandler;
import app.deeplink.DeepLinkHandlerFactory;

public class TrendLauncher {
    public static final String TAG = "a";
    /**
     * Service group name of the last handled click. handleTrendItemClick sets it, and it is null
     * when the click came through onTrendClicked. It is passed into logging and detail navigation.
     */
    public static String sourceName;
    /**
     * Tab index of the last handled click; -1 means no tab, which skips the service lookup in
     * showProgramDetail. It is 0 before any click has been handled.
     */
    public static int tabIndex;

    public static String getSourceName() {
        return sourceName;
    }

    /**
     * The application context must be a TvSideView, otherwise the cast throws ClassCastException,
     * and source must be non-null because screenIdOf switches on it.
     */
    public static void logScreenView(Context context, String source) {
        ((TvSideView) context.getApplicationContext()).getActionLogger().reportScreenView(screenIdOf(source), executeTypeOf(source));
    }

    /**
     * Uses null-safe equals, so a null source returns unknown. Only three sources are mapped:
     * "genre.tab" gives unknown here, although screenIdOf maps it to CATEGORY_GENRE.
     */
    public static ExecuteType executeTypeOf(String source) {
        if ("most.popular".equals(source)) {
            return ExecuteType.mostpopular;
        }
        if ("most.viewed".equals(source)) {
            return ExecuteType.mostviewed;
        }
        if ("broadcast".equals(source)) {
            return ExecuteType.mykeyword;
        }
        return ExecuteType.unknown;
    }

    public static ScreenID screenIdOf(String source) {
        // source must not be null, because a switch on a null String throws NullPointerException.
        switch (source) {
            case "genre.tab":
                return ScreenID.CATEGORY_GENRE;
            case "most.popular":
                return ScreenID.CATEGORY_MOSTPOPULAR;
            case "most.viewed":
                return ScreenID.CATEGORY_MOSTVIEWED;
            case "broadcast":
                return ScreenID.CATEGORY_KEYWORD;
            default:
                return ScreenID.UNKNOWN;
        }
    }

    // Unknown services count as available
    public static boolean isServiceAvailable(String serviceId) {
        Service service = TopPicksVodServiceList.getInstance().getServiceById(serviceId);
        // Resolves in three steps: no service found gives true, a service without availability or
        // without its self flag gives false, and otherwise the self flag is unboxed. For example,
        // a service whose self is Boolean.FALSE gives false.
        return service != null ? (service.getAvailability() == null || service.getAvailability().self == null) ? false : service.getAvailability().self.booleanValue() : true;
    }

    /**
     * Opens a VOD item. It needs the Work, taken from the trend's serialized copy or, failing
     * that, from the Trends provider row whose asset id equals the trend id. It logs the choice,
     * then either shows the work detail screen or runs the mobile deep link when the service is
     * available.
     */
    public static void launchVideoService(Context context, Trend<?> trend, ActionLogUtil.Placement placement) {
        Program program = (Program) trend.data();
        final String serviceId = program.trendsGroup();
        String title = program.title();
        String workDetailUrl = program.data().getString("work_detail_url");
        String[] params = new String[]{trend.data().id()};
        Work work;
        if (trend.getWork() != null) {
            work = (Work) ObjectSerializer.deserialize(trend.getWork());
        } else {
            work = null;
            // Only the first matching row is used; a null cursor or an empty result leaves work
            // null, which later forces the detail screen.
            Cursor cursor = context.getContentResolver().query(EspressoProviderContract.Trends.CONTENT_URI, new String[]{"_id", "trends_asset_id", "trends_work"}, "trends_asset_id=?", params, null);
            if (cursor != null && cursor.moveToFirst()) {
                work = (Work) ObjectSerializer.deserialize(cursor.getString(cursor.getColumnIndex("trends_work")));
            }
            // The cursor is closed after reading, also when no row matched.
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty or null deeplink_param_mobile string counts as no deep link, so nothing is
        // deserialized.
        String param = (TextUtils.isEmpty(program.data().getString("deeplink_param_mobile")) ? null : program.data().getString("deeplink_param_mobile"));
        DeepLinkParam mobileDeepLinkParam = param != null ? (DeepLinkParam) ObjectSerializer.deserialize(param) : null;
        // Three cases for the logged id: no work gives null, a work without an id gives the text
        // "null", and otherwise the work id is used.
        final String workId = work != null ? work.id != null ? work.id : "null" : null;
        final String mediaType = (work == null || work.mediaType == null) ? null : work.mediaType.toString();
        // Logged before deciding how to open the item, so the choice is reported even when the
        // deep link later fails or the service is unavailable.
        ActionLogManager.getInstance().reportChooseServiceContentWith(placement, sourceName, program.trendsGroup(), mediaType, workId);
        // Without a direct deep link the work detail screen is shown instead
        if (work == null || !TextUtils.isEmpty(workDetailUrl) || work.detail != null || mobileDeepLinkParam == null) {
            StringUtils.values(serviceId, work != null ? work.id : null);
            // Returning here keeps the deep link from also running.
            DetailNavigator.showVodDetail(context, work, placement, serviceId, tabIndex);
            return;
        }
        // When the service is unavailable, nothing is opened and no message is shown.
        if (isServiceAvailable(serviceId)) {
            DeepLinkHandler deepLinkHandler = DeepLinkHandlerFactory.create(mobileDeepLinkParam);
            // A parameter the factory cannot handle ends the launch silently, unlike
            // launchYouTube, which shows a toast.
            if (deepLinkHandler == null) {
                return;
            }
            deepLinkHandler.execute(context, new DeepLinkCallback() {
                @Override
                public void onResult(DeeplinkResult result) {
                    switch (result) {
                        case Success:
                            // The source name is read when the callback runs, so if another click
                            // was handled in between, that click's name is logged.
                            ActionLogManager.getInstance().reportPlayServiceContentSwapped(placement, TrendLauncher.getSourceName(), serviceId, mediaType, workId);
                            return;
                        // Opening the store is neither logged nor reported with a toast.
                        case OpenMarket:
                            break;
                        default:
                            // Any other result tells the user that playback is unavailable.
                            ToastUtil.showToast(context, R.string.IDMR_TEXT_UNABLE_TO_PLAY_BROADCAST, Toast.LENGTH_SHORT);
                            break;
                    }
                }
            });
        }
        StringUtils.values(serviceId, title, workDetailUrl);
        program.data().getString("deeplink_param_mobile");
    }

    /**
     * Opens the recording detail through an intent with fragment id 0 and info type RECORDING. The
     * bundle's service is always EPG, while the logged service is RECORDING.
     */
    public static void showRecordingDetail(Context context, Trend<?> trend, DetailConfig.Service service) {
        Program recProgram = (Program) trend.data();
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putInt("REC_FRAGMENT_ID", 0);
        String titleIndex = recProgram.data().getString("trends_rec_index");
        if (!TextUtils.isEmpty(titleIndex)) {
            // trends_rec_index must be a decimal integer when present; other text makes parseInt
            // throw NumberFormatException.
            fragmentBundle.putInt("ARG_INFO_ID", Integer.parseInt(titleIndex));
        }
        fragmentBundle.putString("ARG_UUID", recProgram.id());
        fragmentBundle.putString("detail_title", recProgram.title());
        fragmentBundle.putSerializable("service", DetailConfig.Service.EPG);
        fragmentBundle.putSerializable("info_type", DetailConfig.InfoType.RECORDING);
        Intent intent = new Intent();
        intent.setAction("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL");
        intent.setType("detail/content");
        // Setting the package keeps this action and type from resolving to activities of other
        // apps.
        intent.setPackage(context.getPackageName());
        intent.putExtra("fragment_bundle", fragmentBundle);
        context.startActivity(intent);
        DetailActionLogger.logDetail(context, null, DetailConfig.Service.RECORDING, null, ExecuteType.recording);
    }

    /**
     * Used for a season with no airing. It copies the season's title, first-aired range, subtitle,
     * description, contributors and image into a ProgramInfo for the recording reminder detail.
     */
    public static void showSeasonDetail(Context context, Program program) {
        ProgramInfo ri = new ProgramInfo(program.id());
        ri.title = program.title();
        ri.firstAiredStart = program.firstAiredStart();
        ri.firstAiredEnd = program.firstAiredEnd();
        ri.subtitle = program.subtitle();
        ri.description = program.data().getString("trends_description");
        ri.contributors = program.seasonContributors();
        ri.imageUrl = program.getThumbnailUrl();
        // Only the first genre is kept, and only when the list is non-null and non-empty;
        // otherwise genreId is not set.
        if (!(program.genres() == null || program.genres().size() <= 0)) {
            ri.genreId = program.genres().get(0).id();
        }
        DetailNavigator.showRecordingReminderDetail(context, ri);
    }

    /**
     * Same as showRecordingDetail except for fragment id 3 and info type TRANSFER;
     * handleTrendItemClick chooses between the two by program id.
     */
    public static void showTransferDetail(Context context, Trend<?> trend, DetailConfig.Service service) {
        Program recProgram = (Program) trend.data();
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putInt("REC_FRAGMENT_ID", 3);
        String titleIndex = recProgram.data().getString("trends_rec_index");
        if (!TextUtils.isEmpty(titleIndex)) {
            fragmentBundle.putInt("ARG_INFO_ID", Integer.parseInt(titleIndex));
        }
        fragmentBundle.putString("ARG_UUID", recProgram.id());
        fragmentBundle.putString("detail_title", recProgram.title());
        fragmentBundle.putSerializable("service", DetailConfig.Service.EPG);
        fragmentBundle.putSerializable("info_type", DetailConfig.InfoType.TRANSFER);
        Intent intent = new Intent();
        intent.setAction("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL");
        intent.setType("detail/content");
        intent.setPackage(context.getPackageName());
        intent.putExtra("fragment_bundle", fragmentBundle);
        context.startActivity(intent);
        DetailActionLogger.logDetail(context, null, DetailConfig.Service.RECORDING, null, ExecuteType.recording);
    }

    /**
     * Builds a detail holder from the trend's extra data and, when there is a channel and at least
     * one airing, attaches the first airing. It then opens the program detail and logs the screen
     * view for source.
     */
    public static void showBroadcastDetail(Context context, Trend<?> trend, String source, ActionLogUtil.Placement placement) {
        Program program = (Program) trend.data();
        Channel channel = program.channel();
        String des = program.data().getString("trends_description");
        ProgramDetailDataHolder programInfo = new ProgramDetailDataHolder(program.id(), program.title(), des);
        programInfo.channelSignal = program.data().getString("trends_signal");
        programInfo.categoryL1 = program.data().getString("trends_categoryL1");
        if (!(channel == null || program.airings().size() <= 0)) {
            // Duration is the first airing's end minus its start, divided by 1000 and truncated to
            // int; for example, start 0 and end 1,800,000 give 1800.
            int duration = (int) ((program.airings().get(0).endTime() - program.airings().get(0).startTime()) / 1000);
            // Here the channel number is passed in the slot where showProgramDetail passes the
            // channel id.
            ParceAiring airing = new ParceAiring(DateTimeUtils.convertToCsxDateFormat(program.airings().get(0).startTime()), duration, channel.number(), programInfo.channelSignal);
            program.airings().get(0).startTime();
            programInfo.airing = airing;
        }
        DetailNavigator.showProgramDetail(context, programInfo, placement);
        logScreenView(context, source);
    }

    /**
     * A season with a first airing is shown as that airing's program with reminders enabled, and a
     * season without one goes to showSeasonDetail. Otherwise the program itself is used, with its
     * first airing if it has one. The current tab's service id is then looked up before
     * navigating.
     */
    public static void showProgramDetail(Context context, Trend<?> trend, String source, ActionLogUtil.Placement placement) {
        Airing airing;
        String programId;
        String des;
        String channelId;
        boolean isReminderMenuEnabled = false;
        Program program = (Program) trend.data();
        if (program.isSeason()) {
            airing = program.firstAiring();
            if (airing == null) {
                showSeasonDetail(context, program);
                return;
            }
            // From here on, program is the airing's program, so the channel number, signal,
            // category and season id read below come from it.
            program = airing.Program();
            programId = airing.id();
            des = program.subtitle();
            channelId = airing.channel().id();
            isReminderMenuEnabled = true;
        } else {
            if (program.airings() != null && program.airings().size() > 0) {
                airing = program.airings().get(0);
            } else {
                airing = null;
            }
            programId = program.id();
            des = program.data().getString("trends_subtitle");
            channelId = program.data().getString("trends_channelID");
        }
        String channelNumber = program.data().getString("trends_channelNumber");
        ProgramDetailDataHolder programInfo = new ProgramDetailDataHolder(programId, program.title(), des);
        programInfo.channelSignal = program.data().getString("trends_signal");
        programInfo.categoryL1 = program.data().getString("trends_categoryL1");
        programInfo.channelNum = channelNumber;
        programInfo.seasonId = program.data().getString("trends_season_id");
        if (airing != null) {
            int duration = (int) ((airing.endTime() - airing.startTime()) / 1000);
            programInfo.airing = new ParceAiring(DateTimeUtils.convertToCsxDateFormat(airing.startTime()), duration, channelId, programInfo.channelSignal);
        }
        String serviceId = null;
        // Find the service of the current tab whose category matches the group
        if (tabIndex != -1) {
            // The tab's service list is scanned in order, and the first service whose category
            // name equals source wins; no match leaves serviceId null.
            Iterator it = TopPicksTabList.getInstance().getServiceListByIndex(tabIndex).items.iterator();
            while (it.hasNext()) {
                Service service = (Service) it.next();
                if (service != null && TopPicksTabList.getInstance().convertServiceToCategoryName(service).equals(source)) {
                    serviceId = service.id;
                    break;
                }
            }
        }
        // sourceName is the stored click value, which can differ from the source group used for
        // the lookup and for logging.
        DetailNavigator.showProgramDetailWithServiceIds(context, programInfo, placement, sourceName, serviceId, isReminderMenuEnabled);
        logScreenView(context, source);
    }

    /**
     * Launches the YouTube app through a deep link whose serialized parameter is read from the
     * program's channel number field.
     */
    public static void launchYouTube(Context context, Trend<?> trend) {
        if (context == null) {
            return;
        }
        DeepLinkHandler deepLinkHandler = DeepLinkHandlerFactory.create((DeepLinkParam) ObjectSerializer.deserialize(((Program) trend.data()).channel().number()));
        if (deepLinkHandler == null) {
            // Unlike launchVideoService, a missing handler is reported to the user.
            ToastUtil.showToast(context, R.string.IDMR_TEXT_UNABLE_TO_PLAY_BROADCAST, Toast.LENGTH_SHORT);
            return;
        }
        deepLinkHandler.execute(context, new DeepLinkCallback() {
            @Override
            public void onResult(DeeplinkResult result) {
                switch (result) {
                    case Success:
                    // Both success and opening the store are silent.
                    case OpenMarket:
                        break;
                    default:
                        ToastUtil.showToast(context, R.string.IDMR_TEXT_UNABLE_TO_PLAY_BROADCAST, Toast.LENGTH_SHORT);
                        break;
                }
            }
        });
        ((TvSideViewApplication) context.getApplicationContext()).getActionLogger().reportScreenView(ScreenID.OTHERAPP_YOUTUBE, ExecuteType.toppicks);
    }

    /**
     * Entry point for a tapped item; a null trend is ignored. Otherwise the caller's group name
     * and tab index are stored for the handlers, then the item's group picks the handler, compared
     * case-insensitively.
     */
    public static void handleTrendItemClick(Context context, Trend<?> trend, ActionLogUtil.Placement placement, String serviceGroupName, int tabIndex) {
        if (trend != null) {
            sourceName = serviceGroupName;
            TrendLauncher.tabIndex = tabIndex;
            String group = ((Program) trend.data()).trendsGroup();
            // A null group is treated as "csx" and then goes through the same checks below.
            if (group == null) {
                group = "csx";
            }
            if (group.equalsIgnoreCase("recordings")) {
                DetailConfig.Service service = DetailConfig.Service.RECORDING;
                String programId = ((Program) trend.data()).id();
                // Only a program id equal to this fixed literal goes to the transfer detail; any
                // other id, including null, opens the recording detail.
                if (programId == null || !programId.equals("00000000-0000-0000-0000-000000000000")) {
                    showRecordingDetail(context, trend, service);
                } else {
                    showTransferDetail(context, trend, service);
                }
            } else if (group.equalsIgnoreCase("most.viewed") || group.equalsIgnoreCase("most.popular") || group.equalsIgnoreCase("genre.tab") || group.equalsIgnoreCase("recording.reminder")) {
                showProgramDetail(context, trend, group, placement);
            } else if (TopPicksUtil.isBroadcast(group)) {
                showBroadcastDetail(context, trend, group, placement);
            } else {
                // Any group not matched above is treated as a video service.
                launchVideoService(context, trend, placement);
            }
        }
    }

    /**
     * Handles a tap on a keyword item. A null trend or null group does nothing, and a "youtube"
     * group launches YouTube. Anything else goes to handleTrendItemClick with MY_KEYWORD
     * placement, no group name and tab index -1, which skips the tab service lookup.
     */
    public static void onTrendClicked(Context context, Trend<?> trend) {
        if (trend != null) {
            String group = ((Program) trend.data()).trendsGroup();
            DetailConfig.Service service = DetailConfig.Service.EPG;
            if (group != null) {
                if (group.equalsIgnoreCase("youtube")) {
                    launchYouTube(context, trend);
                    return;
                }
                handleTrendItemClick(context, trend, ActionLogUtil.Placement.MY_KEYWORD, null, -1);
            }
        }
    }
}
