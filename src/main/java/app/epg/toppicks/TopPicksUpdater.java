/*
 * Keeps each new-season tab's stored Top Picks content current. refreshAllTabs maps every season
 * ID to its tab index and derives a preferences key from that index. It calls saveNewPrograms when
 * forced or when isDownloadDue finds the tab stale. Download times are stored under that key plus
 * "_last_downloaded", so isDownloadDue and saveNewPrograms must build the same key.
 * updateInBackground runs the whole refresh on a worker thread and posts the optional callback
 * back to the caller's thread.
 */
package app.epg.toppicks;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.dux.TopPicksEpgUtils;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabListCache;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.util.ReservationIconUtil;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.txp.data.reservation.ReservationStatusType;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
    Refreshes the stored Top Picks content of the new season tabs, downloading
    a tab's content again only once its last download is older than the download interval.
 */
public class TopPicksUpdater {
    public static final String TAG = "a";
    /**
     * 3600 s × 6 × 1000 = 21,600,000 ms, which fits well inside int range.
     */
    public static final int DOWNLOAD_INTERVAL_MS = 3600 * 6 * 1000; // 6 hours
    public static final int RETRY_COUNT = 2;
    public static final int DAYS_AHEAD = 7;

    /**
     * A key never written reads as 0, so the difference equals the current epoch time and a first
     * run is always due. Example: stored 10:00 and now 15:59 gives 5 h 59 min, so the tab is not
     * yet due.
     */
    public static boolean isDownloadDue(String spContentTabKey) {
        // Skip the download while the stored content is still fresh
        long lastTime = AppConfig.sSharedPreferences.getLong(spContentTabKey + "_last_downloaded", 0);
        Date now = new Date();
        long difference = now.getTime() - lastTime;
        return difference >= DOWNLOAD_INTERVAL_MS;
    }

    /**
     * False outside Japan, and also while the preference has never been set.
     */
    public static boolean isRecordingReminderAvailable() {
        return CountryChecks.isJapan() && AppConfig.sSharedPreferences.getBoolean("recording_reminder_available", false);
    }

    /**
     * True for any reservation status other than NONE, OMAKASE and REMINDER. A program without a
     * first airing, or whose channel is not in the channel cache, counts as not reserved.
     */
    public static boolean hasReservation(Context context, Program program) {
        Airing airing = program.firstAiring();
        if (airing == null) return false;
        EpgChannelCache channelCache = new EpgChannelCache(context);
        EpgChannel channel = channelCache.getEpgChannel(airing.channel().id());
        if (channel == null) return false;

        ReservationStatusType reservationStatus = ReservationIconUtil.getReservationStatus(context, channel, airing.startTime(), (airing.endTime() - airing.startTime()));
        switch (reservationStatus) {
            case NONE:
            case OMAKASE:
            case REMINDER:
                return false;
            default:
                return true;
        }
    }

    public static void saveNewPrograms(Context context, String seasonId, String spSeasonContentTabKey) {
        String.format("requestAndSaveNewPrograms %s %s", seasonId, spSeasonContentTabKey);
        TopPicksEpgUtils epgUtils = TopPicksEpgUtils.instance();
        List<Processor.tempTrendsItem> items = epgUtils.getSeasonTabContent(context, seasonId, spSeasonContentTabKey);
        // A failed fetch leaves the timestamp untouched, so the next refresh tries this tab again.
        if (items == null) return;
        // commit writes synchronously and runs before the save, so a tab whose database save fails
        // still counts as fresh for the next six hours.
        AppConfig.sSharedPreferences.edit().putLong(spSeasonContentTabKey + "_last_downloaded", System.currentTimeMillis()).commit();
        ProcessorDbHelper dbHelper = ProcessorDbHelper.getInstance();
        int result = dbHelper.saveTempTrendsItems(items, spSeasonContentTabKey, context);
        if (result == 0) {
            dbHelper.publishTrendsTable(spSeasonContentTabKey, context);
        }
    }

    public static void sendEpgChangeBroadcast(Context context, String seasonId, boolean isReminding) {
        // Null arguments end the call without sending anything; LocalBroadcastManager delivers
        // only to receivers registered in this process.
        if (context == null || seasonId == null) return;
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        Intent change = new Intent("com.draratro.local.broadcast.action.EPG_CHANGE");
        change.putExtra("com.draratro.local.broadcast.action.EPG_CHANGE_KEY", 11);
        change.putExtra("com.draratro.local.broadcast.action.SEASON_ID", seasonId);
        change.putExtra("com.draratro.local.broadcast.action.REMINDER_REGISTERED", isReminding);
        bm.sendBroadcast(change);
    }


    /**
     * Refresh Top Picks data
     *
     * @param context context
     * @param force   if true, will force refresh of Top Picks data regardless of use of expiration checks
     * @param isReminding passed on to the reminder flag update
     */
    public static synchronized void refreshAllTabs(Context context, boolean force, boolean isReminding) {
        // The method is synchronized on the class, so overlapping background updates run one after
        // another.
        for (String seasonId : TopPicksTabList.NEW_SEASON_IDS) {
            int tabIndex = TopPicksTabListCache.loadTabIndexForService(context, seasonId);
            // -1 means the season has no tab, so nothing is fetched for it.
            if (tabIndex == -1) {
                String.format("updateNewProgramInfo tabIndex == -1: %s", seasonId);
                continue;
            }
            // Example: tab index 2 gives "dux.TopPicksTab2Content", and its timestamp key is
            // "dux.TopPicksTab2Content_last_downloaded".
            String spSeasonContentTabKey = "dux.TopPicksTab" + tabIndex + "Content";
            if (force || isDownloadDue(spSeasonContentTabKey)) {
                saveNewPrograms(context, seasonId, spSeasonContentTabKey);
            }
        }
        // Runs even when no tab was downloaded.
        TopPicksEpgUtils.updateReminderFlagsAndSendBroadcast(context, isReminding);
    }

    /**
     * Perform update of Top Picks data
     * @param context context
     * @param force if true, will force refresh of Top Picks data regardless of use of expiration checks
     */
    public static void updateInBackground(Context context, boolean force, final Runnable callback) {
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread; the callback runs there.
        final Handler handler = new Handler();
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                refreshAllTabs(context, force, false);
                if (callback != null) handler.post(callback);
            }
        });
        // shutdown lets the submitted task finish and then ends the worker thread; a new executor
        // is created on every call.
        executor.shutdown();
    }
}
