package com.draratro.epg;

import android.util.Pair;

import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Program;

import java.util.Date;
import java.util.List;

public interface Epg$Programs {

    /**
     * The detail of one program, with its airings on the given channels within the date range.
     */
    Epg$Programs$Get get(Program program, List<Channel> channels, Pair<Date, Date> dateRange);

    Epg$Programs$List list(List<Channel> channels);

    Epg$Programs$List list(List<Channel> channels, Pair<Date, Date> dateRange);

    /**
     * paging: first the page offset, second the page size.
     */
    Epg$Programs$List list(List<Channel> channels, Pair<Date, Date> dateRange, Pair<Integer, Integer> paging);
}
