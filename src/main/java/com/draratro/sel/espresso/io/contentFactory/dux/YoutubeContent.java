/*
 * Supplies YouTube videos as trend items. If the "google" Sns service is signed in, getData reads
 * video ids from the user's home activities and fetches those videos. Otherwise it fetches the
 * most-popular feed for the device country, or for "US" when that country is not supported. The
 * messages are then converted with a limit of 50, tagged "youtube", and saved through
 * ProcessorDbHelper; publishTrendsTable publishes them later. tune opens the channel number as a
 * URI, as in the Youku content.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.io.service.MessageTools;
import com.draratro.sel.espresso.io.service.Service;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV3;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV3$VideosListResponse;
import com.draratro.sel.espresso.io.service.youtube.Request.ActivitiesListReqest;
import com.draratro.sel.espresso.io.service.youtube.Request.VideosListRequest;
import com.draratro.sel.espresso.io.service.youtube.Request.YoutubeCommon;
import com.draratro.log.SLog;
import com.draratro.sns.Sns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class YoutubeContent extends Content {
	private static final String TAG = YoutubeContent.class.getSimpleName();
	/**
	 * Must precede the static block so a non-null instance is registered.
	 */
	private static YoutubeContent sINSTANCE = new YoutubeContent();
	private ContentResolver mResolver;

	static {
		ContentFactory.getInstance().registerContent("dux.YoutubeContent", sINSTANCE);
	}

	YoutubeContent() {}

	public static YoutubeContent getInstance() {
		return sINSTANCE;
	}

	@Override
	public Content createContent() {
		return sINSTANCE;
	}

	@Override
	public String getContentHandlerId() {
		return "dux.YoutubeContent";
	}

	@Override
	public void setContentResolver(ContentResolver resolver) {
		mResolver = resolver;
	}

	@Override
	public boolean isContentDataOld(Context context) {
		return false;
	}

	@Override
	public int getData(Context context) {
		final List<Processor.tempTrendsItem> trendsItemList = new ArrayList<Processor.tempTrendsItem>();
		final List<Message> messages;
        // The signed-in path gives a personal feed built in two requests: first the home
        // activity's video ids, then a lookup of those videos.
        if (Sns.getInstance().service("google").isSignedIn()) {
        	final ActivitiesListReqest request1 = new ActivitiesListReqest();
            final List<String> videoIds = request1.getHome().getVideoIds();
            final VideosListRequest request2 = new VideosListRequest();
            // An empty String array lets toArray allocate an array of the list's exact size.
            final ResponseTypesV3$VideosListResponse response2 = request2.get(videoIds.toArray(new String[0]));
            messages = Service.getInstance().toMessages(response2);
        } else {
        	final VideosListRequest request = new VideosListRequest();
        	final ResponseTypesV3$VideosListResponse response;
        	// Unsupported country codes fall back to "US"; a supported code such as "jp" is
        	// upper-cased to "JP".
        	if (!YoutubeCommon.isGeoCodeSupportedForMostPopularFeed(getCountryCode())) {
        		response = request.getMostPopular("US");
        	} else {
        		// Locale.US keeps upper-casing independent of the device locale, which can
        		// otherwise map letters differently.
        		response = request.getMostPopular(getCountryCode().toUpperCase(Locale.US));
        	}
        	messages = Service.getInstance().toMessages(response);
        }
		final int maxSize = 50;
		final MessageTools.Conv2TempTrend conv2TempTrend = new MessageTools.Conv2TempTrend(getContentHandlerId(), "youtube", "youtube");
		conv2TempTrend.limit(maxSize);
		conv2TempTrend.add(messages, trendsItemList, null);
		
		// Saves only when conversion produced items; the download time changes only on status 0.
		if (trendsItemList.size() > 0) {
			final int status = ProcessorDbHelper.getInstance().saveTempTrendsItems(trendsItemList, getContentHandlerId(), context);
			if (status == 0) {
				setLastDownloadedTime(System.currentTimeMillis());
			}
			return status;
		}

		return 0;
	}

	@Override
	public int publishTrendsTable(Context context) {
		// Points the shared helper at this content's resolver before it publishes.
		ProcessorDbHelper.getInstance().setContentResolver(mResolver);

		final int status = ProcessorDbHelper.getInstance().publishTrendsTable(getContentHandlerId(), context);
		if (status == 0) {
			setLastPublishedTime(System.currentTimeMillis());
			updateContentDataValidity(true);
		}
		return status;
	}

	@Override
	public int startTrendingAnalysis(Context context) {
		// Trending analysis for this source is only the publish step.
		return publishTrendsTable(context);
	}

	@Override
	public int tune(Context context, Program program) {
		if (context == null) {
			SLog.w(TAG, "tune : context is null");
		} else {
			String addr = program.channel().number();
			final Uri uri;
			uri = Uri.parse(addr);
			final Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			// Required when the context is not an Activity, because Android starts activities from
			// such contexts only in a new task.
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(browserIntent);
		}
		return 0;
	}
}
