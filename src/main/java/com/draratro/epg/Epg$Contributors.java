/*
 * Factory of contributor requests. get takes the contributor, the channels, and a date range as a
 * pair of dates.
 */
package com.draratro.epg;

import android.util.Pair;

import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Contributor;

import java.util.Date;
import java.util.List;

public interface Epg$Contributors {

    Epg$Contributors$Get get(Contributor contributor, List<Channel> channels, Pair<Date, Date> dateRange);
}
