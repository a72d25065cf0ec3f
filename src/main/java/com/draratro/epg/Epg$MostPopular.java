/*
 * Factory of most-popular list requests for a service, the given channels and a timeline given as
 * a pair of dates. One overload also takes maxResults.
 */
package com.draratro.epg;

import android.util.Pair;

import com.draratro.epg.model.Channel;

import java.util.Date;
import java.util.List;

public interface Epg$MostPopular {

    Epg$MostPopular$List list(String service, List<Channel> channels, Pair<Date, Date> timeline);

    Epg$MostPopular$List list(String service, List<Channel> channels, Pair<Date, Date> timeline, int maxResults);
}
