/*
 * Builds the "you might like" category from the recommendation service. getRecommendedContent
 * reads the user's channel list id and selected channels, starts an asynchronous fetch, and blocks
 * on a latch until the callback either converts each RecommendedProgram into a tempTrendsItem or
 * records the failure. Each item takes its timing and asset id from the program's first airing and
 * is linked to a matching selected channel by setChannelinfo. Duplicate TV entries are then
 * removed through TopPicksEpgUtils, and downloadData hands the result code to setResult and
 * returns the items.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.draratro.epg.model.Channel;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.sel.espresso.util.DateUtils;
import com.draratro.tvsideview.common.csx.quiver.UFError;

import tvapp.common.core.lib.log.DebugLog;
import tvapp.common.core.lib.service.csx.recommend.client.programs.AiringInfo;
import tvapp.common.core.lib.service.csx.recommend.client.programs.CategoryInfo;
import tvapp.common.core.lib.service.csx.recommend.client.programs.RecommendedProgramsApi;
import tvapp.common.core.lib.service.csx.recommend.client.programs.ProgramImages;
import tvapp.common.core.lib.service.csx.recommend.client.programs.RecommendedProgram;
import tvapp.common.core.lib.channel.ChannelListHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RecommendedCategory extends SubContent {

	public static final String TAG = "RecommendedCategory";

	public RecommendedCategory(Content content) {
		super(content);
	}

    /**
     * Single access point for the shared TopPicksEpgUtils instance, used here for the selected
     * channels, channel unique ids and duplicate removal.
     */
    public TopPicksEpgUtils getEpgUtils() {

        return TopPicksEpgUtils.instance();
    }

	@Override
	public List<Processor.tempTrendsItem> downloadData(Context context, int startIndex, int max) {
	    TopPicksEpgUtils.ResultHolder result = getRecommendedContent(context, 0, 50);
		// A null holder, returned when there is no channel list id or no channel pair, is replaced
		// by a fresh one so setResult and the return read its default fields instead of throwing.
		if(result == null) result = new TopPicksEpgUtils.ResultHolder();

        setResult(result.result);
        return result.resultData;
	}

	@Override
	public FeatureConfiguration.Service.Provider getFeatureConfigID() {
		return FeatureConfiguration.Service.Provider.YOU_MIGHT_LIKE;
	}

	/**
	 * Retrieves the recommended programs for the user's channel list.
	 * @param context Application Context
	 * @return the result holder, or null when there is no channel list id or no channels
	 */
	public TopPicksEpgUtils.ResultHolder getRecommendedContent(Context context, int startIndex, int max) {
		DebugLog.d(TAG, "getRecommendedContent()");

		String channelListId = ChannelListHelper.getChannelListId(context);
		Pair<Integer, List<Channel>> result = getEpgUtils().getUserSelectedChannels();
		// Only an empty id or a null pair aborts; a pair whose channel list is empty still goes on
		// to the fetch.
		if(TextUtils.isEmpty(channelListId) || result == null) {
			DebugLog.e(TAG, "getRecommendedContent() - NO channels. Aborting... : " +
					((result == null) ? "result is empty" : "channelListId is empty"));
			return null;
		}

		try{
			Locale.getDefault().getISO3Language();
		} catch (MissingResourceException e) {
			DebugLog.e(e);
		}

		final TopPicksEpgUtils.ResultHolder resultHolder = new TopPicksEpgUtils.ResultHolder();
		resultHolder.provider = FeatureConfiguration.Service.Provider.YOU_MIGHT_LIKE;

		// One count, released by whichever of onSuccess or onFailure runs, lets this thread wait
		// for the asynchronous fetch.
		final CountDownLatch latch = new CountDownLatch(1);

		RecommendedProgramsApi.fetchRecommended(context, channelListId, startIndex, max, new RecommendedProgramsApi.Callback(){
			@Override public void onSuccess(List<RecommendedProgram> programs) {

				// A null or empty program list still counts as success and yields an empty list,
				// unlike onFailure, which stores the service error.
				resultHolder.result = UFError.SUCCESS;
				if (programs != null && programs.size() > 0) {
					DebugLog.i(TAG, "getRecommendedContent() - Successfully retrieved " + programs.size() + " programs.");
					List<Processor.tempTrendsItem> trendsItemData = new ArrayList<Processor.tempTrendsItem>();
					for (RecommendedProgram program : programs) {
						Processor.tempTrendsItem trendsItem = new Processor.tempTrendsItem();
                        trendsItem.trends_vod_detail_json.trends_programId = program.getProgramId();
						trendsItem.trends_asset_provider = "csx";
						trendsItem.trends_group = "you.might.like";
						trendsItem.trends_content_handler = getContentHandlerId();
						trendsItem.trends_asset_title = program.getTitle();
						// Starts empty and becomes the channel id only if setChannelinfo finds the
						// airing's channel among the selected ones.
						trendsItem.trends_asset_uri = "";
						trendsItem.trends_description = program.getDescription();
						if (program.getImages() != null) {
							trendsItem.trends_preferred_img_uri = getProgramThumbnailUrl(program.getImages());
						}
						trendsItem.trends_asset_ranking = String.valueOf(program.getRanking());
						// -1 as place holder for the view count
						trendsItem.trends_vod_detail_json.trends_view_count = String.valueOf(-1);

						// only the first airing is used
						List<AiringInfo> airings = program.getAirings();
						if (airings != null && airings.size()>0) {
							AiringInfo airing = airings.get(0);
							if (airing != null){
								long startTime = DateUtils.toEpochTime(airing.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
								// Seconds become milliseconds: 1800 s gives 1,800,000 ms, so
								// endTime is 30 minutes after startTime and trends_duration holds
								// "1800000".
								int duration = (airing.getDurationSeconds()*1000);
								long endTime = startTime + duration;

								// Asset id and start time must be set before setChannelinfo, which
								// joins them into trends_channel_unique_id.
								trendsItem.trends_asset_id = airing.getAssetId();
								trendsItem.trends_starttime = startTime;
								trendsItem.trends_endtime = endTime;
								trendsItem.trends_duration = String.valueOf(duration);
								setChannelinfo(trendsItem,airing.getChannelId(), result.second);

								trendsItem.trends_vod_detail_json.trends_subtitle = program.getDescription();
                                // Set after setChannelinfo, so the airing's channel name replaces
                                // any display name that method wrote.
                                trendsItem.trends_channel_name = airing.getChannelName();
                            }
						}

						// only the first category is used
						List<CategoryInfo> categories=program.getCategories();
						if (categories != null && categories.size()>0){
							CategoryInfo category = categories.get(0);
							if (category != null){
								trendsItem.trends_categoryL1 = category.getLevel1();
								trendsItem.trends_categoryL2 = category.getLevel2();
							}
						}

						trendsItem.trends_alt_img_uri = "";

						trendsItem.trends_release_date = "";

						trendsItemData.add(trendsItem);
					}
					resultHolder.resultData = trendsItemData;
				} else {
					DebugLog.w(TAG, "getRecommendedContent() - No recommended programs.");
					resultHolder.resultData = new ArrayList<Processor.tempTrendsItem>();
				}
				latch.countDown();
			}
            @Override public void onFailure(UFError error) {
				DebugLog.w(TAG, "getRecommendedContent() - Failed retrieving recommended content !!");
				resultHolder.resultData = new ArrayList<Processor.tempTrendsItem>();
				resultHolder.result = error;
				latch.countDown();
            }
		});
		try{
			// Waits at most 15 seconds; if no callback has run by then, the holder is returned as
			// it stands at that moment.
			latch.await(15, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			DebugLog.e(e);
			// Restores the interrupt flag cleared by catching the exception, so callers further up
			// can still see the interruption.
			Thread.currentThread().interrupt();
		}

		// resultData is null-checked because the callbacks are the only code here that assign it.
		if(resultHolder.resultData != null) getEpgUtils().eliminateDuplicateTvInfo(resultHolder.resultData);
		return resultHolder;
	}

	/**
	 * Picks the first non-null image URL in the order poster, backdrop, thumbnail, still, and
	 * returns null when none is set.
	 */
	private String getProgramThumbnailUrl(ProgramImages images) {
		if (images == null) { return null; }

		if (images.getPosterUrl() != null) { return images.getPosterUrl(); }
		if (images.getBackdropUrl() != null) { return images.getBackdropUrl(); }
		if (images.getThumbnailUrl() != null) { return images.getThumbnailUrl(); }
		if (images.getStillUrl() != null) { return images.getStillUrl(); }

		return null;
	}

	@Override
	public String getCategoryId() {
		return "you.might.like";
	}

	@Override
	public boolean isEpgRelated() {
		return true;
	}

	/**
	 * Fills channel fields from the first selected channel whose id equals the airing's channel
	 * id; with a null id, no channels or no match, the item is left unchanged.
	 */
	private void setChannelinfo(Processor.tempTrendsItem trendsItem, String channelId, List<Channel> channels) {
		if(channelId == null || channels == null || channels.isEmpty()) return;

		for (Channel channel : channels) {
			if (channelId.equals(channel.id())) {
                trendsItem.trends_channel_name = channel.displayName();
                trendsItem.trends_asset_uri = channel.id();

				String id = getEpgUtils().getChannelUniqueId(channel.id());
				// Joins asset id, channel unique id, start time and group, giving
				// "A1_42_1000_you.might.like" for asset A1, unique id 42 and start 1000.
				trendsItem.trends_channel_unique_id= trendsItem.trends_asset_id + "_" + id + "_" + trendsItem.trends_starttime + "_" + trendsItem.trends_group;
                trendsItem.trends_vod_detail_json.trends_channelID = trendsItem.trends_asset_uri;

                if (channel.signal() != null) {
                    if(channel.signal().signalInfo() != null && channel.signal().signalInfo().size() >= 1) {
                        // Only the first signal entry is kept, cast to String.
                        trendsItem.trends_vod_detail_json.trends_signal = (String) channel.signal().signalInfo().get(0);
                    }
                }
				break;
			}
		}
	}
}
