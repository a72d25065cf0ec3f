/*
 * Builds tempTrendsItem rows for most-viewed EPG programs and for new-season listings, and keeps
 * recording reminders and per-genre season labels in shared preferences in step with those
 * listings. getEpgGridContent fetches a most-viewed feed through the shared TvProgramApi client.
 * It expands each airing into one item per matching favorite channel from getChannelMapping, or,
 * when no favorites are mapped, one item per airing built from the airing's own channel.
 * getSeasonTabContent maps a genre query parameter to a genre id, fetches new seasons, converts
 * them with createSeasonProgram and then records the feed's season label, marking or clearing
 * reminders. Season labels are "year-month" strings compared as year*100+month.
 * updateReminderFlagsAndSendBroadcast refreshes airing flags on stored reminders and notifies
 * listeners through a local broadcast.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.channel.impl.ChannelHashLoader;
import app.support.EpgPrefs;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.sakiroku.Season;
import com.draratro.csx.meta.entity.sakiroku.SeasonDetail;
import com.draratro.csx.meta.entity.sakiroku.SeasonImage;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Genre;
import com.draratro.epg.model.Program;
import com.draratro.epg.model.ProgramFeed;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.Processor.tempTrendsItem;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.model.RecordingReminder;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.model.TrendsSeasonContributors;
import com.draratro.sel.espresso.model.TrendsSeasonItems;
import com.draratro.sel.espresso.model.TrendsVodDetail;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.feed.DradaTecFeedClient;
import com.draratro.tvsideview.common.csx.dradatec2.tv.program.TvProgramApi;
import com.draratro.tvsideview.common.csx.quiver.UFError;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.util.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopPicksEpgUtils {

    /**
     * Action string of the local broadcast sent by updateReminderFlagsAndSendBroadcast; receivers
     * registered for this action are notified after reminders change.
     */
    public static final String ACTION_SET_ALARM_OF_RECORDING_REMINDER = "com.draratro.tvsideview.common.alarmmanager.RECORDING_REMINDER";

    private static final String TAG = "TopPicksEpgUtils";

    /**
     * Display details for one channel, handed to createCsxProgram. This is an inner class, so each
     * instance belongs to a TopPicksEpgUtils. Outside Japan, and when built from an airing's own
     * channel, the signal is an empty string.
     */
    public class ChannelInfo {
        String mChannelName;
        String mChannelNumber;
        String mSignal;
        String mBroadcastType;

        public ChannelInfo(String channelName, String channelNumber, String signal, String broadcastType) {
            mChannelName = channelName;
            mChannelNumber = channelNumber;
            mSignal = signal;
            mBroadcastType = broadcastType;
        }
    }
    /*
     * holder class to contain details
     */
    public static class ResultHolder {
        /**
         * Starts as SUCCESS from the constructor; resultData stays null until a caller fills it.
         */
        public UFError result;
        public List<tempTrendsItem> resultData;

        public ResultHolder() {
            result = UFError.SUCCESS;
        }
    }

    /*
     * Client used for program feed requests
     */
    private final TvProgramApi client = new TvProgramApi();

    /**
     * Overload that leaves the item's genre name null.
     */
    private tempTrendsItem createCsxProgram(Program program, Airing airing, String group, ChannelInfo channelInfo, String contentHandler) {
        return createCsxProgram(program, airing, group, channelInfo, contentHandler, null);
    }

    /*
     * Convert Program model into tempTrendsItem
     */
    public List<tempTrendsItem> createCsxPrograms(ProgramFeed programs, String group, Context context, String contentHandler) {
        // Passes a null genre name on to the five-argument overload.
        return createCsxPrograms(programs, group, null, context, contentHandler);
    }

    /**
     * Private, so callers reach the shared object through instance().
     */
    private TopPicksEpgUtils() {
    }
    /*
     * Holder for the lazily created singleton
     */
    public static class LazyHolder {
        /**
         * Created when LazyHolder is first initialized, that is on the first instance() call. JVM
         * class initialization runs this only once, even with concurrent callers.
         */
        public static final TopPicksEpgUtils sINSTANCE = new TopPicksEpgUtils();

        private LazyHolder() {
        }
    }

    /**
     * Copies one program and one of its airings onto a new item for the given channel. The unique
     * id joins airing id, channel id, signal, start time and group with underscores: airing "a1"
     * on channel "c9" with signal "s" starting at 1000 in group "g" gives "a1_c9_s_1000_g". The
     * same airing shown on two channels with different signals therefore stays distinct. Duration
     * is the airing's end minus start; for example, 5400000 - 3600000 gives "1800000".
     */
    private tempTrendsItem createCsxProgram(Program program, Airing airing, String group,
                                            ChannelInfo channelInfo, String contentHandler, String genreName) {

        tempTrendsItem tempItem = new tempTrendsItem();

        tempItem.trends_asset_provider = "csx";
        tempItem.trends_group = group;
        tempItem.trends_content_handler = contentHandler;
        tempItem.trends_asset_title = program.title();
        tempItem.trends_asset_uri = "";
        tempItem.trends_description = program.subtitle();
        tempItem.trends_asset_ranking = String.valueOf(program.popularity());
        tempItem.trends_vod_detail_json.trends_view_count = String.valueOf(program.ranking().score());

        tempItem.trends_starttime = airing.startTime();
        tempItem.trends_endtime = airing.endTime();
        tempItem.trends_duration = String.valueOf(airing.endTime() - airing.startTime());
        tempItem.trends_channel_name = channelInfo.mChannelName;
        // The asset uri ends up holding the channel number, replacing the empty value set above.
        // The vod detail channel number is later copied from it.
        tempItem.trends_asset_uri = channelInfo.mChannelNumber;
        tempItem.trends_asset_id = airing.id();
        tempItem.trends_vod_detail_json.trends_programId = program.id();
        tempItem.trends_channel_unique_id = tempItem.trends_asset_id + "_" + airing.channel().id() + "_" + channelInfo.mSignal + "_" + tempItem.trends_starttime + "_" + tempItem.trends_group;
        // The broadcast type is kept only for the "most.viewed" group; any other group stores an
        // empty string.
        tempItem.trends_vod_detail_json.trends_broadcast_type = "most.viewed".equals(group) ? channelInfo.mBroadcastType : "";
        tempItem.trends_vod_detail_json.trends_channelID = airing.channel().id();
        tempItem.trends_vod_detail_json.trends_subtitle = program.subtitle();
        tempItem.trends_vod_detail_json.trends_channelNumber = tempItem.trends_asset_uri;
        tempItem.trends_vod_detail_json.trends_signal = channelInfo.mSignal;

        // handle images
        tempItem.trends_preferred_img_uri = program.getImageUrl(null);

        // handle categories and genres
        tempItem.trends_genre_name = genreName;
        // Only the first genre and that genre's first child are used, as the level-1 and level-2
        // categories. Null or empty lists leave those categories unset, and only level 1 is
        // mirrored into the vod detail.
        if (program.genres() != null && program.genres().size() > 0) {
            Genre genre = program.genres().get(0);
            if (genre != null) {
                tempItem.trends_categoryL1 = genre.id();
                tempItem.trends_vod_detail_json.trends_categoryL1 = genre.id();
                if (genre.children() != null && genre.children().size() > 0 ) {
                    tempItem.trends_categoryL2 = genre.children().get(0).id();
                }
            }
        }

        // The alternate image and the release date are stored as empty strings rather than left
        // unset.
        tempItem.trends_alt_img_uri = "";
        tempItem.trends_release_date = "";

        return tempItem;
    }

    /**
     * Expands every airing of every program into items. When the favorite-channel map has entries,
     * an airing whose channel id is absent is skipped, and a present id yields one item per
     * ChannelInfo listed under it. When the map is empty, each airing produces one item from the
     * airing's own channel name, number and broadcast type, with an empty signal. A null feed
     * gives an empty list, and programs with null airings are skipped.
     */
    public List<tempTrendsItem> createCsxPrograms(ProgramFeed programs, String group, String genreName, Context context, String contentHandler) {

        List<tempTrendsItem> tempItems = new ArrayList<tempTrendsItem>();
        // Built once per call before looping, so the channel cache is read a single time rather
        // than once per airing.
        Map<String, List<ChannelInfo>> channelMapping = getChannelMapping(context);

        if (programs != null) {
            for (Program program : programs.programs()) {
                if (program.airings() == null) {
                    continue;
                }
                for (Airing airing : program.airings()) {
                    if (channelMapping != null && channelMapping.size() != 0) {
                        String hash = airing.channel().id();

                        if (channelMapping.get(airing.channel().id()) == null) {
                            continue;
                        }
                        for (ChannelInfo channelinfo : channelMapping.get(airing.channel().id())) {
                            tempItems.add(createCsxProgram(program, airing, group, channelinfo, contentHandler, genreName));
                        }
                    } else {
                        String signal = "";
                        String channelNumber = airing.channel().number();
                        String channelName = airing.channel().displayName();
                        String broadcastType = airing.channel().broadcastType();
                        tempItems.add(createCsxProgram(program, airing, group, new ChannelInfo(channelName, channelNumber, signal, broadcastType), contentHandler, genreName));
                    }
                }
            }
        }
        return tempItems;
    }
    /**
     * Returns the highest label stored under any preference key in
     * SHARED_PREFERENCE_LAST_SEASON_INFO_MAP, comparing through seasonInfoToInt. Missing keys read
     * as "0000-01", which is also the result when nothing newer is stored. For example, "2023-10"
     * and "2024-01" compare as 202310 and 202401, so "2024-01" is returned. Because the comparison
     * is strict, the first of two equal labels is kept.
     */
    public static String getLatestSeasonInfo() {
        String lastUpdatedSeason = "0000-01";

        for (String seasonInfo : AppConfig.SHARED_PREFERENCE_LAST_SEASON_INFO_MAP.values()) {
            String newValue = AppConfig.sSharedPreferences.getString(seasonInfo, "0000-01");
            if (seasonInfoToInt(newValue) > seasonInfoToInt(lastUpdatedSeason)) {
                lastUpdatedSeason = newValue;
            }
        }
        return lastUpdatedSeason;
    }

    /**
     * Requests the most-viewed feed for the single channel hash saved in EpgPrefs.
     */
    private ProgramFeed getMostViewedPrograms(Context context, int ranking) throws IOException, DradaTecException {
        ProgramFeed programFeed = new ProgramFeed();
        List<String> channelHashList = new ArrayList<String>();
        channelHashList.add(EpgPrefs.getChannelsHashId(context));

        // Only exactly 300 selects THREEHUNDRED; any other value, such as 100 or 500, falls back
        // to FIFTY.
        LimitType limit = (ranking == 300) ? LimitType.THREEHUNDRED : LimitType.FIFTY;

        programFeed = client.getMostViewingFeed(channelHashList, limit);
        return programFeed;
    }

    /**
     * Returns the lazily created singleton held by LazyHolder.
     */
    public static TopPicksEpgUtils instance() {
        return LazyHolder.sINSTANCE;
    }

    /**
     * Converts "YYYY-MM" to YYYY*100+MM so labels order numerically; for example, "2024-04" gives
     * 202400 + 4 = 202404. Null, a string without exactly one dash, or a non-numeric part gives 0,
     * which sorts below every valid label. The default "0000-01" gives 1.
     */
    private static int seasonInfoToInt(String seasonInfo) {
        if (seasonInfo == null) {
            return 0;
        }
        String[] seasonSplit = seasonInfo.split("-");
        if (seasonSplit.length != 2) {
            return 0;
        }

        int year = 0;
        int month = 0;
        try {
            year = Integer.parseInt(seasonSplit[0]) * 100;
            month = Integer.parseInt(seasonSplit[1]);
        } catch (NumberFormatException e) {
            return 0;
        }
        return year + month;
    }

    /**
     * Loads the stored trends for all known season ids. For each Program trend whose reminder
     * still has a default or zero first-airing time, it passes program.hasAirings(true) to
     * updateAiring. Reminders that report a change are written back, and the method returns true
     * if any was written. A null trends result returns false with nothing changed.
     */
    private static boolean updateReminderFlags(Context context) {
        ProcessorDbHelper dbHelper = ProcessorDbHelper.getInstance();
        List<String> seasonIds = dbHelper.getAllSeasonIds(context);
        List<RecordingReminder> reminderList = dbHelper.getAllRecordingReminders(context);
        boolean isUpdated = false;
        boolean hasAiringFlag = false;

        Trends databaseItems = dbHelper.getTrendsItemsBySeasonIds(seasonIds.toArray(new String[0]));
        if (databaseItems == null) {
            return false;
        }

        for (Trend trend : databaseItems.data()) {
            Program program = null;
            if (trend.data() instanceof Program) {
                program = (Program) trend.data();
                RecordingReminder reminder = RecordingReminder.get(reminderList, program.id());
                if (reminder != null && (reminder.isFirstAiringGetTimeDefaultValue() || reminder.getFirstAiringGetTime() == 0)) {
                    boolean newValue = program.hasAirings(true);
                    if (newValue) {
                        hasAiringFlag = true;
                    }
                    if (reminder.updateAiring(newValue)) {
                        dbHelper.updateRecordingReminder(context, reminder);
                        isUpdated = true;
                    }
                }
            }
        }
        // Set when any checked program has airings. This method only sets the preference to true
        // and never resets it.
        if (hasAiringFlag) {
            SharedPreferences.Editor editor = AppConfig.sSharedPreferences.edit();
            editor.putBoolean("recording_reminder_notification_flag", true);
            editor.apply();
        }
        return isUpdated;
    }

    /**
     * Reminder flags are always refreshed first. The broadcast goes out when a reminder changed,
     * or unconditionally when alwaysSendFlag is true.
     */
    public static void updateReminderFlagsAndSendBroadcast(Context context, boolean alwaysSendFlag) {
        boolean flag = updateReminderFlags(context);
        if (alwaysSendFlag || flag) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.sendBroadcast(new Intent(ACTION_SET_ALARM_OF_RECORDING_REMINDER));
        }
    }

    /**
     * Synchronized on the singleton so that concurrent season fetches do not interleave the
     * preference compare-and-write with reminder updates. info is the fetched season label, and
     * seasonId is the genre id used as the key into SHARED_PREFERENCE_LAST_SEASON_INFO_MAP.
     * Reminder bookkeeping runs only when info is newer than that genre's stored label, so each
     * label is processed once per genre.
     */
    private synchronized void updateSeasonInfoAndClearOldReminders(Context context, String info, String seasonId, List<tempTrendsItem> tempTrendsItems) {
        SharedPreferences preferences = AppConfig.sSharedPreferences;
        SharedPreferences.Editor editor = preferences.edit();
        boolean newSeasonStarted = false;

        // Read before info is stored, so the comparison is against the previous maximum across all
        // genres. For example, latest "2024-01" and info "2024-04" give 202404 > 202401, which
        // means a new season has started.
        String latestSeasonInfo = getLatestSeasonInfo();
        if ((latestSeasonInfo != null) && (seasonInfoToInt(info) > seasonInfoToInt(latestSeasonInfo))) {
            // Goes through the same editor, so it is applied only together with the season label
            // below.
            editor.putBoolean("last_season_coach_flag", false);
            newSeasonStarted = true;
        }

        String preferenceName = AppConfig.SHARED_PREFERENCE_LAST_SEASON_INFO_MAP.get(seasonId);
        if (preferenceName == null) {
            return;
        }

        // An equal label stops here too. Stored "2024-04" against info "2024-04" compares 202404
        // >= 202404, so the same label is never reprocessed for this genre.
        if (seasonInfoToInt(preferences.getString(preferenceName, "0000-01")) >= seasonInfoToInt(info)) {
            return;
        }

        editor.putString(preferenceName, info);
        editor.apply();

        ProcessorDbHelper dbHelper = ProcessorDbHelper.getInstance();
        List<RecordingReminder> all = dbHelper.getAllRecordingReminders(context);

        // On a new season, each reminder whose season id is not among the fetched item ids is
        // stamped with info as its clear flag. Otherwise, reminders for the fetched items lose any
        // clear flag they already had, because those seasons are still listed.
        if (newSeasonStarted) {
            for (RecordingReminder recordingReminder : all) {
                boolean isFound = false;
                for (tempTrendsItem item : tempTrendsItems) {
                    if (recordingReminder.getSeasonId().equals(item.trends_asset_id)) {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    recordingReminder.setClearFlag(info);
                    dbHelper.updateRecordingReminder(context, recordingReminder);
                }
            }
        } else {
            for (tempTrendsItem item : tempTrendsItems) {
                RecordingReminder recordingReminder = RecordingReminder.get(all, item.trends_asset_id);
                if (recordingReminder != null && recordingReminder.getClearFlag() != null) {
                    recordingReminder.setClearFlag(null);
                    dbHelper.updateRecordingReminder(context, recordingReminder);
                }
            }
        }

        // Compares every other genre's stored label with info, and any difference ends the method.
        // Reminders stamped with info are therefore deleted only once all genres hold the same
        // label.
        for (String seasonInfo : AppConfig.SHARED_PREFERENCE_LAST_SEASON_INFO_MAP.values()) {
            if (preferenceName.equals(seasonInfo)) {
                continue;
            }
            String newValue = AppConfig.sSharedPreferences.getString(seasonInfo, "0000-01");
            if (!info.equals(newValue)) {
                return;
            }
        }
        List<String> deleteSeasonIds = new ArrayList<String>();

        // Collects the reminders stamped with this label, so reminders stamped for an older season
        // are not deleted here.
        for (RecordingReminder recordingReminder : all) {
            if ((recordingReminder.getClearFlag() != null) && (recordingReminder.getClearFlag().equals(info))) {
                deleteSeasonIds.add(recordingReminder.getSeasonId());
            }
        }

        if (deleteSeasonIds.size() > 0) {
            dbHelper.deleteSeasonIdBySpecifiedId(context, deleteSeasonIds.toArray(new String[0]));
        }
    }

    /**
     * Turns each season into an item in the given group and handler. The genre id serves both as
     * the level-1 category and as the genre id. Description, contributors and image are taken only
     * when detail or images are present, but the contributors and items wrappers are always
     * attached. Null seasons or a null items list give an empty list.
     */
    public List<tempTrendsItem> createSeasonProgram(ResultArray<Season> seasons, String trendsGroup, String trendsContentHandler, String trendsGenreId, String trendsGenreName) {
        List<tempTrendsItem> tempItems = new ArrayList<>();

        if (seasons != null && seasons.items != null) {
            for (Season item : seasons.items) {
                tempTrendsItem tempItem = new tempTrendsItem();

                tempItem.trends_asset_provider = "csx";
                tempItem.trends_group = trendsGroup;
                tempItem.trends_content_handler = trendsContentHandler;
                tempItem.trends_asset_title = item.completeName;
                if (item.detail != null) {
                    tempItem.trends_description = item.detail.description;
                }
                if (item.firstAiredStart != null) {
                    tempItem.trends_starttime = item.firstAiredStart.getTime();
                }
                if (item.firstAiredEnd != null) {
                    tempItem.trends_endtime = item.firstAiredEnd.getTime();
                }
                // Duration is set only when both times are non-zero; for example, start 1000 and
                // end 4600 give "3600".
                if (tempItem.trends_starttime != 0 && tempItem.trends_endtime != 0) {
                    tempItem.trends_duration = String.valueOf(tempItem.trends_endtime - tempItem.trends_starttime);
                }
                tempItem.trends_channel_name = item.networkName;
                tempItem.trends_asset_id = item.id;

                TrendsSeasonContributors trendsSeasonContributors = new TrendsSeasonContributors();
                if (item.detail != null) {
                    trendsSeasonContributors.trends_season_contributors = item.detail.contributors;
                }
                tempItem.trends_season_contributors_json = trendsSeasonContributors;

                TrendsSeasonItems trendsSeasonItems = new TrendsSeasonItems();
                trendsSeasonItems.trends_season_items = item.getItems();
                tempItem.trends_season_items_json = trendsSeasonItems;

                if (item.images != null) {
                    tempItem.trends_preferred_img_uri = item.images.getImageUrl();
                }
                tempItem.trends_categoryL1 = trendsGenreId;
                tempItem.trends_genre_id = trendsGenreId;
                tempItem.trends_genre_name = trendsGenreName;

                tempItems.add(tempItem);
            }
        }

        return tempItems;
    }

    /*
     * Maps each favorite channel id to its channel details
     */
    public Map<String, List<ChannelInfo>> getChannelMapping(Context context) {

        // Collects only favorite channels with a non-empty id, up to the size of the channel id
        // list. In Japan an entry also needs a non-null signal, and channels sharing an id are
        // appended to one list. Outside Japan each id maps to a single entry with empty signal and
        // broadcast type, and a later duplicate id replaces the earlier one.
        EpgChannelCache cache = new EpgChannelCache(context);
        Map<String, List<ChannelInfo>> channelMapping = new HashMap<String, List<ChannelInfo>>();


        // Set the number of result fields as the number of channel hash items
        if (CountryChecks.isJapan()) {
            int index = 0;
            // The arrays are sized from the channel id list. Slots beyond the number of favorites
            // found stay null and are skipped when the map is built.
            int hashCount = cache.getEpgChannelIdList().size();
            String[] txpChannelHash = new String[hashCount];
            String[] txpChannelSignal = new String[hashCount];
            String[] txpChannelBroadcastType = new String[hashCount];
            String[] txpChannelNo = new String[hashCount];
            String[] txpChannelDisplayName = new String[hashCount];

            for (EpgChannel channel : cache.getEpgChannelList()) {
                // there should be a valid channel hash and the channel must be a favorite
                if (TextUtils.isEmpty(channel.getChannelId()) || !channel.getFavorite()) {
                    continue;
                }

                txpChannelHash[index] = channel.getChannelId();
                txpChannelSignal[index] = channel.getSignal();
                txpChannelBroadcastType[index] = channel.getBroadcastingType();
                txpChannelNo[index] = channel.getChannelNum();
                txpChannelDisplayName[index] = channel.getDisplayName();

                index++;
                // Stops once every slot is filled, so further favorites cannot index past the
                // arrays.
                if (index == hashCount) {
                    break;
                }
            }

            for (int i = 0; i < hashCount; i++) {
                String channelId = txpChannelHash[i];
                String channelsign = (i < hashCount) ? txpChannelSignal[i] : null;
                if (channelId != null && channelsign != null) {
                    List<ChannelInfo> channelInfo;
                    // A repeated id appends instead of replacing. The same id with two signals
                    // yields a list of two ChannelInfo, which createCsxPrograms turns into two
                    // items per airing.
                    if (channelMapping.containsKey(channelId)) {
                        channelInfo = channelMapping.get(channelId);
                    } else {
                        channelInfo = new ArrayList<ChannelInfo>();
                    }

                    channelInfo.add(new ChannelInfo(txpChannelDisplayName[i], txpChannelNo[i],
                            txpChannelSignal[i], txpChannelBroadcastType[i]));
                    channelMapping.put(channelId, channelInfo);
                }
            }
        } else { // outside Japan
            int index_dad = 0;
            int hashCount = cache.getEpgChannelIdList().size();
            String[] txpChannelHash = new String[hashCount];
            String[] txpChannelNo = new String[hashCount];
            String[] txpChannelDisplayName = new String[hashCount];

            for (EpgChannel channel : cache.getEpgChannelList()) {
                // there should be a valid channel hash and the channel must be a favorite
                if (TextUtils.isEmpty(channel.getChannelId()) || !channel.getFavorite()) {
                    continue;
                }

                txpChannelHash[index_dad] = channel.getChannelId();
                txpChannelNo[index_dad] = channel.getChannelNum();
                txpChannelDisplayName[index_dad] = channel.getDisplayName();

                index_dad++;
                if (index_dad == hashCount) {
                    break;
                }
            }

            for (int i = 0; i < hashCount; i++) {
                if (TextUtils.isEmpty(txpChannelHash[i])) {
                    continue;
                }
                String channelId = txpChannelHash[i];
                // A fresh list is created each time, so a duplicate id keeps only its last
                // channel.
                List<ChannelInfo> channelInfo = new ArrayList<ChannelInfo>();
                channelInfo.add(new ChannelInfo(txpChannelDisplayName[i], txpChannelNo[i], "", ""));
                channelMapping.put(channelId, channelInfo);
            }
        }
        return channelMapping;
    }

    /*
     * Used to fetch the client used by this object.
     */
    public TvProgramApi getClient() {
        // Returns the same client instance used by getMostViewedPrograms.
        return client;
    }

    /**
     * Fetches the most-viewed feed, with rankingMax choosing the limit, and converts it into items
     * in the "most.viewed" group. A null from or to throws NullPointerException before any request
     * is made.
     */
    public List<tempTrendsItem> getEpgGridContent(Context context, int rankingMax, String group, Date from, Date to, String contentHandler) {
        // both dates must be non-null
        to.getTime();
        from.getTime();

        List<tempTrendsItem> tempItems = new ArrayList<tempTrendsItem>();

        ProgramFeed programFeed = null;
        // Network and DradaTec errors are swallowed, leaving an empty result.
        try {
            programFeed = getMostViewedPrograms(context, rankingMax);
        } catch (IOException e) {
        } catch (DradaTecException e) {
        }
        // A null feed, or a feed with no programs, leaves the empty list to be returned.
        if ((programFeed != null) && (programFeed.programs().size() > 0)) {
            String carouselGroup = "most.viewed";
            tempItems = createCsxPrograms(programFeed, carouselGroup, context, contentHandler);
        }
        return tempItems;
    }

    /**
     * Reads the "genre" query parameter from contentUri and matches it after
     * Strings.toLowerCaseEngCheck. Only "drama" and "anime" map to genre ids. Any other value, a
     * null contentUri, an unparsable uri or a missing parameter returns null.
     */
    public List<tempTrendsItem> getSeasonTabContent(Context context, String contentUri, String contentHandler) {
        String genre = null;
        String trendsGenreId = null;

        if (contentUri != null) {
            Uri uri = Uri.parse(contentUri);
            if (uri == null) {
                return null;
            }

            genre = uri.getQueryParameter("genre");
            if (genre == null) {
                return null;
            }
            switch (Strings.toLowerCaseEngCheck(genre)) {
            case "drama":
                trendsGenreId = "e5f3a892-db53-3dee-a3ca-d6862c077a5d";
                break;
            case "anime":
                trendsGenreId = "25a81214-6d10-30a6-8b4f-1867cf0c0a7a";
                break;
            }
        }
        if (trendsGenreId == null) {
            return null;
        }

        try {
            // The fetched seasons become "recording.reminder" items carrying the genre text as it
            // appeared in the uri. A DradaTecException returns null, and no season bookkeeping is
            // done in that case.
            String channelHash = ChannelHashLoader.loadChannelHash(context);
            DradaTecFeedClient feedClient = new DradaTecFeedClient();
            ResultArray<Season> feed = feedClient.fetchNewSeasons(Collections.singletonList(channelHash), trendsGenreId);

            List<tempTrendsItem> tempItems = createSeasonProgram(feed, "recording.reminder", contentHandler, trendsGenreId, genre);
            if (feed != null && tempItems != null) {
                // feed.name is passed as the season label, and the genre id selects that genre's
                // preference key.
                updateSeasonInfoAndClearOldReminders(context, feed.name, trendsGenreId, tempItems);
            }
            return tempItems;
        } catch (DradaTecException e) {
        }
        return null;
    }
}
