/*
 * Factory for view-ranking requests: each list() overload wraps this object's Csx in a new
 * MostViewed$List that does the fetching and parsing. That class reads TAG for logging and
 * SERVICE_TV for item filtering and query parameters.
 */
package com.draratro.epg.csx.io;

import android.util.Pair;

import com.draratro.epg.Epg$MostViewed;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Channel;

import java.util.Date;
import java.util.List;

public class MostViewed extends DataSet implements Epg$MostViewed {
	static final String TAG = MostViewed.class.getSimpleName();

	/**
	 * Program's service type that denotes "TV program". Only
	 * {@value #SERVICE_TV} items are parsed.
	 */
	public static final String SERVICE_TV = "tv";
	private static final int DEFAULT_MAX_RESULTS = 10;

	public MostViewed(Csx csx) {
		super(csx);
	}

	/**
	 * Nothing is fetched here; the caller runs execute() on the returned request.
	 */
	@Override
	public MostViewed$List list(String service, List<Channel> channels, Pair<Date, Date> timeline) {
		return new MostViewed$List(csx(), service, channels, timeline);
	}

	@Override
	public MostViewed$List list(String service, List<Channel> channels, Pair<Date, Date> timeline, int maxResults) {
		return new MostViewed$List(csx(), service, channels, timeline, maxResults);
	}

}
