/*
 * Opens the in-app detail screen. Each show method packs its arguments into a Bundle, which is
 * placed under the extra fragment_bundle of an Intent with action ACTION_SHOW_DETAIL and type
 * detail/content, and launchIntent starts it restricted to this app's package. The keys service,
 * info_type, detail_id, program_detail_airing_id_key and cast_detail_id_key are the ones
 * DetailActionLogger later reads to choose the logged screen. All showProgramDetail overloads
 * funnel into the six-argument form. That form first fills a missing channel signal or number on
 * the passed holder from the airing and the EPG channel cache, changing the holder in place.
 */
package detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.draratro.csx.meta.entity.video.Work;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.csx.dradatec.search.BaseSearchItem;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.ArrayList;

import view.work.WorkViewFactory;

/**
 * 詳細画面を開く
 */
public class DetailNavigator {

    public static final String TAG = "a";

    /**
     * キャスト詳細情報画面を開く
     */
    public static void showCastDetail(Context context, String detailId, String title, String imageUrl, DetailConfig.Service service, ActionLogUtil.Placement placement) {
        // InfoType.CAST makes DetailActionLogger.getScreenId log CATEGORY_CASTNCREW whatever
        // service is passed, and cast_detail_id_key is the id getDetailId falls back to when no
        // detail_id is present.
        Bundle bundle = new Bundle();
        bundle.putString("cast_detail_id_key", detailId);
        bundle.putString("detail_title", title);
        // The title is stored twice, once as the generic screen title and once as the cast name.
        bundle.putString("cast_detail_name_key", title);
        bundle.putString("cast_detail_image_url_key", imageUrl);
        bundle.putSerializable("service", service);
        bundle.putSerializable("view_type", DetailConfig.ViewType.DETAIL);
        bundle.putSerializable("info_type", DetailConfig.InfoType.CAST);
        bundle.putSerializable("placement", placement);

        Intent intent = new Intent();
        intent.setAction("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL");
        intent.setType("detail/content");
        intent.putExtra("fragment_bundle", bundle);
        launchIntent(context, intent);
    }

    /**
     * 詳細画面デモを開く
     */
    public static void showDemo(Context context) {
        // Only a view type and a fixed title are set, so with no service key
        // DetailActionLogger.logDetailLaunch skips logging for this launch.
        Bundle bundle = new Bundle();
        bundle.putSerializable("view_type", DetailConfig.ViewType.DEMO);
        bundle.putString("detail_title", "The Future");

        Intent intent = new Intent();
        intent.setAction("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL");
        intent.setType("detail/content");
        intent.putExtra("fragment_bundle", bundle);
        launchIntent(context, intent);
    }

    /**
     * 自アプリ内に限定してIntentを起動する
     */
    public static void launchIntent(Context context, Intent intent) {
        // A null context makes the call a silent no-op, so no activity is started.
        if (context == null) {
            return;
        }
        // Pinning the package means only activities of this app can resolve the action, even if
        // another installed app declares the same action and type.
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Opens a video-on-demand Work; with service DYNAMIC_VOD and no id key, DetailActionLogger
     * resolves a null id and the CATEGORY_ERROR screen.
     */
    public static void showVodDetail(Context context, Work vodWork, ActionLogUtil.Placement placement, String serviceId, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("program_detail_work_key", vodWork);
        bundle.putSerializable("info_type", DetailConfig.InfoType.VIDEO);
        bundle.putSerializable("view_type", DetailConfig.ViewType.DETAIL);
        bundle.putSerializable("service", DetailConfig.Service.DYNAMIC_VOD);
        bundle.putSerializable("placement", placement);
        bundle.putString("service_id", serviceId);
        bundle.putInt("top_picks_tab_position", position);

        // The screen title is computed from the Work through WorkViewFactory rather than read from
        // a field here.
        bundle.putString("detail_title", WorkViewFactory.createWorkView(context, vodWork).getTitle());

        Intent intent = new Intent();
        intent.setAction("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL");
        intent.setType("detail/content");
        intent.putExtra("fragment_bundle", bundle);
        launchIntent(context, intent);
    }

    /**
     * Shared launcher for prebuilt Bundles; the show methods that build their Intent inline
     * produce the same action, type and extra key.
     */
    public static void launchDetail(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL");
        intent.setType("detail/content");
        intent.putExtra("fragment_bundle", bundle);
        launchIntent(context, intent);
    }

    /**
     * Convenience overload with no service ids and the recording-reminder flag set to false.
     */
    public static void showProgramDetail(Context context, ProgramDetailDataHolder data, ActionLogUtil.Placement placement) {
        showProgramDetail(context, data, placement, null, null, false);
    }

    public static void showProgramDetail(Context context, ProgramDetailDataHolder data, ActionLogUtil.Placement placement, String toppicksServiceId, String programServiceId, boolean fromRecordingReminder) {
        // A null holder opens nothing.
        if (data == null) {
            return;
        }
        // The airing itself is the first source for a missing signal, and an empty string counts
        // as missing because TextUtils.isEmpty treats null and empty alike.
        if (TextUtils.isEmpty(data.channelSignal) && data.airing != null) {
            data.airing.getSignal();
            data.channelSignal = data.airing.getSignal();
        }
        // チャンネル情報が欠けている場合はキャッシュから補完する
        if (TextUtils.isEmpty(data.channelSignal) || data.channelNum == null) {
            ParceAiring airing = data.airing;
            // The cache lookup needs the airing's channel id; without one the values stay missing
            // and go into the Bundle as null or empty.
            if (airing != null && airing.getChannelid() != null) {
                EpgChannel epgChannel = new EpgChannelCache(context).getEpgChannel(data.airing.getChannelid());
                if (epgChannel != null) {
                    // Each value is filled only if it is still missing: a holder with a signal set
                    // but channelNum null keeps its signal and takes only the channel number from
                    // the cache.
                    if (TextUtils.isEmpty(data.channelSignal)) {
                        data.channelSignal = epgChannel.getSignal();
                        // The airing is updated too, so the Parcelable airing put into the Bundle
                        // carries the same signal as program_channel_signal_key.
                        data.airing.setSignal(epgChannel.getSignal());
                    }
                    // Only null is replaced; an empty channel number string is kept as is.
                    if (data.channelNum == null) {
                        data.channelNum = epgChannel.getChannelNum();
                    }
                }
            }
        }

        Bundle bundle = new Bundle();
        // The program title goes under both the generic screen title key and the program title
        // key.
        bundle.putString("detail_title", data.programTitle);
        // This is the id DetailActionLogger.getDetailId picks when no detail_id is present.
        bundle.putString("program_detail_airing_id_key", data.airingId);
        bundle.putString("program_detail_program_id_key", data.programId);
        bundle.putString("program_detail_title_key", data.programTitle);
        bundle.putString("program_detail_subtitle_key", data.programSubTitle);
        bundle.putParcelable("program_detail_airing_key", data.airing);
        bundle.putString("program_channel_signal_key", data.channelSignal);
        bundle.putString("program_channel_number_key", data.channelNum);
        bundle.putString("program_image_url_key", data.imageUrl);
        bundle.putString("program_category_L1_key", data.categoryL1);
        bundle.putString("program_detail_season_id_key", data.seasonId);
        bundle.putSerializable("service", DetailConfig.Service.EPG);
        bundle.putSerializable("view_type", DetailConfig.ViewType.DETAIL);
        bundle.putSerializable("info_type", DetailConfig.InfoType.VIDEO);
        bundle.putSerializable("placement", placement);
        // The service ids are added only when non-null, so a null id leaves the key absent rather
        // than storing null.
        if (toppicksServiceId != null) {
            bundle.putString("arg_service_id_of_toppicks_tab", toppicksServiceId);
        }
        if (programServiceId != null) {
            bundle.putString("arg_service_id_of_program", programServiceId);
        }
        // The reminder flag is always written, and it is false when reached through the
        // three-argument overload.
        bundle.putBoolean("detail_from_recording_reminder_key", fromRecordingReminder);

        launchDetail(context, bundle);
    }

    /**
     * Same as the three-argument form, but it passes the reminder flag through.
     */
    public static void showProgramDetail(Context context, ProgramDetailDataHolder data, ActionLogUtil.Placement placement, boolean fromRecordingReminder) {
        showProgramDetail(context, data, placement, null, null, fromRecordingReminder);
    }

    /**
     * Delegates unchanged to the six-argument showProgramDetail.
     */
    public static void showProgramDetailWithServiceIds(Context context, ProgramDetailDataHolder data, ActionLogUtil.Placement placement, String toppicksServiceId, String programServiceId, boolean fromRecordingReminder) {
        showProgramDetail(context, data, placement, toppicksServiceId, programServiceId, fromRecordingReminder);
    }

    public static void showRecordingReminderDetail(Context context, ProgramInfo info) {
        // A null info opens nothing.
        if (info == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("detail_title", info.title);
        bundle.putString("program_detail_program_id_key", info.programId);
        bundle.putString("detail_network_name_key", info.networkName);
        bundle.putString("program_image_url_key", info.imageUrl);
        bundle.putString("detail_genre_id_key", info.genreId);
        bundle.putLong("detail_first_aired_start_key", info.firstAiredStart);
        bundle.putLong("detail_first_aired_end_key", info.firstAiredEnd);
        bundle.putString("detail_description_key", info.description);
        // contributors must be non-null here, since the ArrayList copy constructor throws
        // NullPointerException on null; the copy is needed because putStringArrayList takes an
        // ArrayList, not a List.
        bundle.putStringArrayList("detail_contributors_key", new ArrayList<>(info.contributors));
        // No placement is put, and RECORDING_REMINDER falls through to CATEGORY_ERROR in
        // DetailActionLogger.getScreenId.
        bundle.putSerializable("service", DetailConfig.Service.RECORDING_REMINDER);
        bundle.putSerializable("view_type", DetailConfig.ViewType.DETAIL);
        bundle.putSerializable("info_type", DetailConfig.InfoType.VIDEO);

        launchDetail(context, bundle);
    }

    public static void showDetail(Context context, String detailId, DetailConfig.InfoType type, String title, DetailConfig.Service service, ActionLogUtil.Placement placement) {
        Bundle bundle = new Bundle();
        // detail_id is the first key DetailActionLogger.getDetailId checks.
        bundle.putString("detail_id", detailId);
        bundle.putString("detail_title", title);
        bundle.putSerializable("info_type", type);
        bundle.putSerializable("view_type", DetailConfig.ViewType.DETAIL);
        bundle.putSerializable("service", service);
        bundle.putSerializable("placement", placement);
        Intent intent = new Intent();
        intent.setAction("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL");
        intent.setType("detail/content");
        intent.putExtra("fragment_bundle", bundle);
        launchIntent(context, intent);

    }

    /**
     * Like showDetail, but it also carries a deeplink, a service id and the search item under
     * content_info.
     */
    public static void showContentDetail(Context context, String detailId, DetailConfig.InfoType type, String title, DetailConfig.Service service, String deeplink, String serviceId, BaseSearchItem searchItem, ActionLogUtil.Placement placement) {
        Bundle bundle = new Bundle();
        bundle.putString("detail_id", detailId);
        bundle.putString("detail_title", title);
        bundle.putString("deeplink", deeplink);
        bundle.putSerializable("info_type", type);
        bundle.putSerializable("view_type", DetailConfig.ViewType.DETAIL);
        bundle.putSerializable("service", service);
        bundle.putSerializable("placement", placement);
        bundle.putString("service_id", serviceId);
        bundle.putSerializable("content_info", searchItem);
        Intent intent = new Intent();
        intent.setAction("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL");
        intent.setType("detail/content");
        intent.putExtra("fragment_bundle", bundle);
        launchIntent(context, intent);
    }
}
