/*
 * Factory for popular-ranking requests: each list() overload wraps this object's Csx in a new
 * MostPopular$List, which does the fetching and parsing. TAG and SERVICE_TV are read by that class
 * for logging, item filtering and the channels query parameter.
 */
package com.draratro.epg.csx.io;

import android.util.Pair;

import com.draratro.epg.Epg$MostPopular;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Channel;

import java.util.Date;
import java.util.List;

public class MostPopular extends DataSet implements Epg$MostPopular {
	/**
	 * Log tag also used by MostPopular$List.
	 */
	static final String TAG = MostPopular.class.getSimpleName();

	/**
	 * Program's service type that denotes "TV program". Only
	 * {@value #SERVICE_TV} items are parsed.
	 */
	public static final String SERVICE_TV = "tv";
	private static final int DEFAULT_MAX_RESULTS = 10;

	public MostPopular(Csx csx) {
		super(csx);
	}

	/**
	 * Nothing is fetched here; the caller runs execute() on the returned request.
	 */
	@Override
	public MostPopular$List list(String service, List<Channel> channels, Pair<Date, Date> timeline) {
		return new MostPopular$List(csx(), service, channels, timeline);
	}

	@Override
	public MostPopular$List list(String service, List<Channel> channels, Pair<Date, Date> timeline, int maxResults) {
		return new MostPopular$List(csx(), service, channels, timeline, maxResults);
	}

	/**
	 * Joins channel ids with commas and no trailing separator, e.g. ids A, B and C give "A,B,C"; a
	 * null or empty list gives "".
	 */
	private static String getChannelsIDs(List<Channel> channels){
		StringBuffer ids = new StringBuffer();
		if(channels != null){
    		int length = channels.size();
    		Channel channel = null;
    		for(int i=0; i<length; i++){
    			channel = channels.get(i);
    			ids.append(channel.id());
    			if(i < length - 1){
    				ids.append(",");
    			}
    		}
		}
		return ids.toString();
	}
}
