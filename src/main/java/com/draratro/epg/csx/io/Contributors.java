/*
 * Creates contributor detail requests on this DataSet's Csx client, a new Contributors$Get per
 * call carrying the contributor to fill, the channel list and the date range; TAG is their log
 * tag.
 */
package com.draratro.epg.csx.io;

import android.util.Pair;

import com.draratro.epg.Epg$Contributors;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Contributor;

import java.util.Date;
import java.util.List;

public class Contributors extends DataSet implements Epg$Contributors {

    static final String TAG = Contributors.class.getSimpleName();

    public Contributors(Csx csx) {
        super(csx);
    }

    @Override
    public Contributors$Get get (Contributor contributor, List<Channel> channels, Pair<Date, Date> dateRange) {
        return new Contributors$Get (csx(), contributor, channels, dateRange);
    }

}
