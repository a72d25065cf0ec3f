/*
 * Loads an EPG genre-tab category. The service id is parsed as a URI, and its "genre" query
 * parameter is mapped to a fixed genre id. Text in the id selects the request to the TV program
 * API: record-reservation ranking, prime-time popularity or airing search, each limited to fifty.
 * The feed is converted into trend items by TopPicksEpgUtils. The category is EPG related, so a
 * channel listing change marks it for refresh.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;
import android.net.Uri;

import com.draratro.csx.meta.entity.DurationType;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.epg.model.ProgramFeed;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.feed.DradaTecFeedClient;
import com.draratro.tvsideview.common.csx.dradatec2.tv.program.TvProgramApi;
import com.draratro.util.Strings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.support.EpgPrefs;

public class GenreTabCategory extends SubContent {

	final Service mService;
	DradaTecFeedClient mClient = new DradaTecFeedClient();

	private static final String TAG = "GenreTabCategory";

	public GenreTabCategory(Content parent, Service service) {
		super(parent);
		mService = service;
	}

	@Override
	public boolean isEpgRelated() {
		return true;
	}

	@Override
	public FeatureConfiguration.Service.Provider getFeatureConfigID() {
		return FeatureConfiguration.Service.Provider.GENRE_TAB;
	}

	@Override
	public String getCategoryId() {
		return mService.id;
	}

	/**
	 * Returns null when the URI cannot be parsed, when the id names none of the three feeds, or
	 * when the request throws. getData then reports GENERAL_ERROR unless another error was already
	 * set.
	 */
	public List<Processor.tempTrendsItem> getGenreTabContent(Context context,
			int contentRating, int recommendationAffinityRating, Calendar now) {

		String genre = null;
		String genreId = null;
		if(mService != null) {
			Uri uri = Uri.parse(mService.id);
			if(uri == null) {
				return null;
			}
			genre = uri.getQueryParameter("genre");
			if(genre != null) {
				// The genre is lower-cased first, so a query genre=Sports matches "sports".
				// "drama" and "tv-series" share one id, and an unlisted genre leaves genreId null,
				// which is passed to the request as is.
				switch(Strings.toLowerCaseEngCheck(genre)) {
				case "movie":
					genreId = "09ad03a1-43d3-3ef6-a1db-78e237e16f70";
					break;
				case "sports":
					genreId = "a6a6b0db-cf9a-3fb9-bd8d-c51f6d79f335";
					break;
				case "kids":
					genreId = "1ee644ad-49ba-36e2-b9d9-be327d978d0a";
					break;
				case "news-and-info":
					genreId = "16be1030-1ce3-32ae-993e-e2623842df82";
					break;
				case "drama":
				case "tv-series":
					genreId = "e5f3a892-db53-3dee-a3ca-d6862c077a5d";
					break;
				case "music":
					genreId = "a47440ba-2f24-3d8f-bd83-93f29284c586";
					break;
				case "topics-and-documentary":
					genreId = "b11ac69c-0aed-3ec4-be12-902dc068ff3c";
					break;
				case "entertainment":
					genreId = "f088ac1f-15ed-3e22-b23c-b77c670a00c5";
					break;
				case "anime":
					genreId = "25a81214-6d10-30a6-8b4f-1867cf0c0a7a";
					break;
				}
			}
		}
		
		TvProgramApi tvClient = TopPicksEpgUtils.instance().getClient();
		List<String> entityIds = new ArrayList<String>();
		// The only entity id sent is the hash of the current channel lineup.
		entityIds.add(EpgPrefs.getChannelsHashId(context));
		ProgramFeed feed= null;
		try {
			// The checks run in order, so an id containing both "timer-ranking" and
			// "prime-time-popular" requests the record-reservation feed.
			if(mService.id.contains("timer-ranking")) {
				feed = tvClient.getMostRecordReservedFeed(entityIds, genreId, LimitType.FIFTY);
			} else if(mService.id.contains("prime-time-popular")) {
				feed = tvClient.getMostPopularFeed(entityIds, genreId, LimitType.FIFTY);
			} else if(mService.id.contains("airing-search")) {
				// The airing search also passes a one-week duration expressed in seconds.
				feed = tvClient.fetchAiringFeed(entityIds, genreId, LimitType.FIFTY, DurationType.ONEWEEK.toIntegerSec());
			} else {
				return null;
			}
			
		} catch (DradaTecException e) {
			return null;
		}


		// The original genre text, not the lower-cased form, is passed along with the "genre.tab"
		// label.
		return TopPicksEpgUtils.instance().createCsxPrograms(feed, "genre.tab", genre, context, getContentHandlerId());
	}

	@Override
	public List<Processor.tempTrendsItem> downloadData(Context context, int contentRating,
			int recommendationAffinityRating) {
		return getGenreTabContent(context, contentRating,
				recommendationAffinityRating, Calendar.getInstance());
	}

}
