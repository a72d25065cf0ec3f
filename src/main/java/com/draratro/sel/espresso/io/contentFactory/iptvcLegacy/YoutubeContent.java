/*
 * Connects YouTube as a content source: tune opens a program's channel URL in whatever app handles
 * it, and getData turns a YouTube video feed into up to 50 temporary trend rows stored under the
 * "youtube" handler id. Which feed is used depends on state: a signed-in Google account from Sns
 * yields videos from the home activity list, otherwise a shared preference picks a movie feed or
 * the US most-popular standard feed. publishTrendsTable publishes those rows through
 * ProcessorDbHelper with the resolver from setContentResolver, and startTrendingAnalysis only
 * publishes. Timestamps update only on a 0 result from the helper.
 */
package com.draratro.sel.espresso.io.contentFactory.iptvcLegacy;

import com.draratro.sel.espresso.io.Processor;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.Processor.tempTrendsItem;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.io.service.QueueHandler;
import com.draratro.sel.espresso.io.service.Service;
import com.draratro.sel.espresso.io.service.YoutubeQueue;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$VideoFeedResponse;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV3$VideosListResponse;
import com.draratro.sel.espresso.io.service.youtube.Request.ActivitiesListReqest;
import com.draratro.sel.espresso.io.service.youtube.Request.MovieFeedRequest;
import com.draratro.sel.espresso.io.service.youtube.Request.StandardFeedRequest;
import com.draratro.sel.espresso.io.service.youtube.Request.VideosListRequest;
import com.draratro.log.SLog;
import com.draratro.sns.Sns;

import java.util.ArrayList;
import java.util.List;

public class YoutubeContent extends Content {
    private static final String TAG = YoutubeContent.class.getSimpleName();

    /* create sINSTANCE */
    private static YoutubeContent sINSTANCE = new YoutubeContent();

    YoutubeContent() {
    }

    public static YoutubeContent getInstance() {
        return sINSTANCE;
    }

    private ContentResolver mResolver;

    @Override
    public Content createContent() {
        return sINSTANCE;
    }

    @Override
    public String getContentHandlerId() {
        return "youtube";
    }

    @Override
    public void setContentResolver(ContentResolver resolver) {
        mResolver = resolver;
    }

    @Override
    public int tune(Context context, Program program) {
        if (context == null) {
            SLog.w(TAG, "tune : context is null");
        }
        else {
            String number = program.channel().number();
            if (number.startsWith("https://")) {
                number = number.replaceFirst("https://", "http://");
            }

            Uri page = Uri.parse(number);

            Intent intent = new Intent(Intent.ACTION_VIEW, page);
            // NEW_TASK lets the activity start from a context that is not an Activity, such as the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // An ActivityNotFoundException is not caught here, so it reaches the caller when no
            // app can open the URL.
            context.startActivity(intent);

        }
        return 0;
    }

    @Override
    public boolean supportQueue(Program program) {
        return true;
    }

    @Override
    public QueueHandler getQueueDelegate(Program program) {
        return YoutubeQueue.getInstance();
    }

    @Override
    public boolean isContentDataOld(Context ctx) {
        // Always false, so this source never reports its own data as stale.
        return false;
    }

    @Override
    public int getData(Context context) {
        int res = 0;

        List<Processor.tempTrendsItem> itemsToAppend = new ArrayList<Processor.tempTrendsItem>();
        List<Message> data;
        // Signed-in users get their own home activity: its video ids are resolved in one list
        // request into full video details.
        if (service().isSignedIn()) {
            List<String> videoid = new ActivitiesListReqest().getHome().getVideoIds();
            ResponseTypesV3$VideosListResponse videos = new VideosListRequest().get(videoid.toArray(new String[0]));
            data = Service.getInstance().toMessages(videos);
        } else {
            ResponseTypesV2$VideoFeedResponse videos;
            // The youtube_movie preference, false when absent, chooses the movie feed over the US
            // most-popular feed.
            if (AppConfig.sSharedPreferences.getBoolean("youtube_movie", false)) {
                videos = new MovieFeedRequest().get();
            } else {
                videos = new StandardFeedRequest().get("most_popular", "US");
            }
            data = Service.getInstance().toMessages(videos);
        }

        if (data != null) {
            int count = 0;
            for (Message msg : data) {
                Processor.tempTrendsItem it = new Processor.tempTrendsItem();
                it.trends_asset_title = msg.getTitle();
                it.trends_asset_uri = msg.getLink();
                it.trends_content_handler = getContentHandlerId();
                // Same literal as getContentHandlerId, so the provider and handler fields hold
                // equal values.
                it.trends_asset_provider = "youtube";
                it.trends_description = msg.getDescription();
                it.trends_release_date = msg.getDate();
                it.trends_preferred_img_uri = msg.getThumbnail();
                it.trends_asset_ranking = "0.3";
                it.trends_asset_id = msg.getId();
                itemsToAppend.add(it);
                count++;
                /* take at most 50 items */
                if (count >= 50) {
                    break;
                }
            }
        }

        if (itemsToAppend.size() > 0) {
            // Skipped when the feed was null or empty; res then stays 0, but the download time is
            // not updated.
            res = ProcessorDbHelper.getInstance().saveTempTrendsItems(itemsToAppend, getContentHandlerId(), context);

            if (res == 0) {
                long now = System.currentTimeMillis();
                setLastDownloadedTime(now);
            }
        }

        return res;
    }

    @Override
    public int publishTrendsTable(Context context) {
        ProcessorDbHelper dbHelper = ProcessorDbHelper.getInstance();
        // CrackleContent sets its own resolver on this same singleton, so this source's resolver
        // is set again before each publish.
        dbHelper.setContentResolver(mResolver);
        int res = dbHelper.publishTrendsTable(getContentHandlerId(), context);
        if (res == 0) {
            long now = System.currentTimeMillis();
            setLastPublishedTime(now);
            updateContentDataValidity(true);
        }
        return res;
    }

    @Override
    public int startTrendingAnalysis(Context context) {
        /* just publishes the trends table */
        return publishTrendsTable(context);
    }

    /**
     * Looks up the Sns service registered under "google"; its sign-in state decides which feed
     * getData requests.
     */
    com.draratro.sns.Service service() {
        return Sns.getInstance().service("google");
    }
}
