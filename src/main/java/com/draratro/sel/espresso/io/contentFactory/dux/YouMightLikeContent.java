/*
 * Fetches recommended TV programs for the channels the user has marked as selected, turns them
 * into temporary trend items and saves them through ProcessorDbHelper under this handler's id.
 * getData drives the flow: getRecommendedContent first reads the selected channels through
 * mResolver, joins their ids with commas, and passes them to GetRecommendedTVPrograms. It then
 * blocks on a latch for up to 15 seconds while the listener fills a YouMightLikeResult holder that
 * the waiting thread reads afterwards. setContentResolver must be called before getData or
 * publishTrendsTable. One static instance registers itself with ContentFactory when the class
 * loads.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.draratro.epg.model.Channel;
import com.draratro.sel.espresso.common.Types;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.io.service.csx.GetRecommendedTVPrograms;
import com.draratro.sel.espresso.io.service.csx.GetRecommendedTVPrograms$RecommendedProgramsListener;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract.TvChannels;
import com.draratro.tvsideview.common.csx.api.FeedError;
import com.draratro.tvsideview.common.csx.api.model.data.program.ProgramItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class YouMightLikeContent extends Content {

	private static final String TAG = YouMightLikeContent.class.getSimpleName();

	/**
	 * Static initialisers run in textual order, so this must stay above the static block;
	 * otherwise the block would register null.
	 */
	private static YouMightLikeContent sINSTANCE = new YouMightLikeContent();

	static {
		ContentFactory.getInstance().registerContent("dux.YouMightLikeContent", sINSTANCE);
	}

	public static YouMightLikeContent getInstance() {
		return sINSTANCE;
	}

	private ContentResolver mResolver;

	/**
	 * Maps each provider row _id to its channel id; a repeated _id overwrites the earlier entry,
	 * and entries persist across calls.
	 */
	private HashMap<String, String> mChannelHashMap = new HashMap<String, String>();

	YouMightLikeContent() {
	}

	@Override
	public Content createContent() {
		// Returns the shared instance, so every caller shares mResolver and mChannelHashMap.
		return sINSTANCE;
	}

	@Override
	public String getContentHandlerId() {
		return "dux.YouMightLikeContent";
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
		final List<Processor.tempTrendsItem> rec_allprograms = getRecommendedContent();
		if (rec_allprograms != null && rec_allprograms.size() > 0) {
			trendsItemList.addAll(rec_allprograms);
			rec_allprograms.clear();
		}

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
		// The helper is a shared singleton, so this content's resolver is set on it just before
		// publishing.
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
		int result = publishTrendsTable(context);
		return result;
	}

	private List<Processor.tempTrendsItem> getRecommendedContent() {
		final Pair<Types.Response, List<Channel>> channelInfo = getUserSelectedChannels();
		String channelIDs = null;
		// Channel ids are sent only when the query succeeded with status 0; a missing cursor or no
		// selected channels leaves channelIDs null.
		if (null != channelInfo && null != channelInfo.first && null != channelInfo.second && 0 == channelInfo.first.status) {
			channelIDs = getChannelsIDs(channelInfo.second);
		}

		// The count is 1 because exactly one of onSuccess or onFailure counts it down.
		final CountDownLatch countDownLatch = new CountDownLatch(1);

		final YouMightLikeResult youMightLikeResult = new YouMightLikeResult(YouMightLikeContent.this);

		GetRecommendedTVPrograms.invoke(0, 100, channelIDs, new GetRecommendedTVPrograms$RecommendedProgramsListener() {
			@Override
			public void onSuccess(List<ProgramItem> recervationItems) {
				// A null or empty response leaves the holder's list null, so getData then returns
				// 0.
				if (null != recervationItems && recervationItems.size() > 0) {
					final List<Processor.tempTrendsItem> mRecTVPrograms = new ArrayList<Processor.tempTrendsItem>();
					for (final ProgramItem moderationItem : recervationItems) {
						final Processor.tempTrendsItem trendsItem = new Processor.tempTrendsItem();
						trendsItem.trends_asset_id = moderationItem.programId;
						trendsItem.trends_asset_title = moderationItem.title;
						trendsItem.trends_content_handler = getContentHandlerId();
						trendsItem.trends_asset_provider = "broadcast";
						trendsItem.trends_description = moderationItem.description;
						trendsItem.trends_preferred_img_uri = moderationItem.image.url;
						mRecTVPrograms.add(trendsItem);
					}
					youMightLikeResult.mRecTVPrograms = mRecTVPrograms;
				}
				countDownLatch.countDown();
			}

			@Override
			public void onFailure(FeedError error) {
				countDownLatch.countDown();
			}
		});

		try {
			final int waitMax = 15;
			// The boolean result is ignored, so after a 15-second timeout the method returns
			// whatever the holder has, which is null if no callback ran.
			countDownLatch.await(waitMax, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see it; the method then returns
			// what the holder has.
			Thread.currentThread().interrupt();
		}

		return youMightLikeResult.mRecTVPrograms;
	}

	/**
	 * Reads rows with tvchannel_selected equal to "1". It returns a null list when the cursor is
	 * null or empty; otherwise it returns one Channel per row with status 0.
	 */
	private Pair<Types.Response, List<Channel>> getUserSelectedChannels() {

		final String projection[] = { "_id", "tvchannel_id", "tvchannel_name", "tvchannel_number",
				"tvchannel_shortname" };
		final String selection = "tvchannel_selected = ?";
		final String channelID[] = { "1" };

		List<Channel> mSelectedChannels = null;

		// mResolver must already be set through setContentResolver, or this call throws.
		final Cursor mCursor = mResolver.query(TvChannels.CONTENT_URI, projection, selection, channelID, null);

		Pair<Types.Response, List<Channel>> result = null;
		if (mCursor == null) {
			final Types.Response response = new Types.Response(7, 3, 1) {

			};
			result = new Pair<Types.Response, List<Channel>>(response, null);
		} else if (mCursor.getCount() == 0) // no selected channels
		{
			mCursor.close();
			final Types.Response response = new Types.Response(7, 11, 1) {

			};
			result = new Pair<Types.Response, List<Channel>>(response, null);
		} else {
			if (mCursor.moveToFirst()) {
				do {
					if (mSelectedChannels == null) {
						mSelectedChannels = new ArrayList<Channel>();
					}
					final String selectedId = mCursor.getString(mCursor.getColumnIndexOrThrow("_id"));
					final String trendsAssetId = mCursor.getString(mCursor.getColumnIndexOrThrow("tvchannel_id"));
					final String Name = mCursor.getString(mCursor.getColumnIndexOrThrow("tvchannel_name"));
					final String ShortName = mCursor.getString(mCursor.getColumnIndexOrThrow("tvchannel_shortname"));
					final String Number = mCursor.getString(mCursor.getColumnIndexOrThrow("tvchannel_number"));
					// The short name becomes the display name; the provider's tvchannel_id becomes
					// the Channel id.
					Channel mSelectedChannel = new Channel(trendsAssetId, Name, Number, null).displayName(ShortName);
					mSelectedChannels.add(mSelectedChannel);
					mChannelHashMap.put(selectedId, mSelectedChannel.id());
				} while (mCursor.moveToNext());
			}
			mCursor.close();
			final Types.Response response = new Types.Response(7, 0, 0) {

			};
			result = new Pair<Types.Response, List<Channel>>(response, mSelectedChannels);
		}

		return result;
	}

	/**
	 * Joins ids with commas and no trailing separator, e.g. ids a, b, c give "a,b,c"; a null or
	 * empty list gives an empty string.
	 */
	private static String getChannelsIDs(List<Channel> channels) {
		final StringBuilder sb = new StringBuilder();
		if (null != channels) {
			for (int ii = 0, count = channels.size(); ii < count; ++ii) {
				sb.append(channels.get(ii).id());
				if (ii < count - 1) {
					sb.append(",");
				}
			}
		}
		return sb.toString();
	}
}
