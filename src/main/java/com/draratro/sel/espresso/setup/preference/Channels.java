/*
 * Preference that fetches the selected EPG channels and shows their names as its summary. doSync
 * aborts any earlier request, clears the channel helper's listeners, attaches a ChannelEvent
 * listener and only then starts a new request. When the event arrives, the feed is kept for
 * getValue, the summary is rebuilt and the listener given to EpgPreference.sync is told.
 */
package com.draratro.sel.espresso.setup.preference;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.draratro.epg.model.Channel;
import com.draratro.epg.model.ChannelFeed;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.epg.EpgHelper;
import com.draratro.sel.espresso.io.epg.EpgHelper$Request;
import com.draratro.sel.espresso.io.epg.Channels$ListenerAdapter;
import com.draratro.sel.espresso.io.epg.event.ChannelEvent;

public class Channels extends EpgPreference {
    /**
     * Null from the start of each sync until a ChannelEvent delivers a feed.
     */
    ChannelFeed mChannels;
    private EpgHelper$Request mRequest;

    public Channels(Context context) {
        super(context);
    }

    public Channels(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Channels(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String key() {
        return AppConfig.SHARED_PREFERENCE_EPG_CHANNELS;
    }

    @Override
    protected void doSync(Bundle syncData) {
        mChannels = null;

        if (mRequest != null) {
            mRequest.abort();
        }

        // Drops listeners left from an earlier sync, along with any other listeners on the shared
        // channel helper.
        EpgHelper.instance().channels().removeAllListeners();
        EpgHelper.instance().channels().once(ChannelEvent.class, new Channels$ListenerAdapter() {
            @Override
            public void onChannels(ChannelEvent event) {

                mChannels = event.feed();
                String sumCs = new String();
                if (mChannels != null) {
                    for (Channel channel : mChannels.channels()) {
                        sumCs += channel.name() + ", ";
                    }
                    if (sumCs.length() > 0) {
                        // For channels A and B the loop builds "A, B, " and trimming the last two
                        // characters gives "A, B"; a null or empty feed leaves the summary as an
                        // empty string.
                        sumCs = sumCs.substring(0, sumCs.length() - 2);
                    }
                }

                setSummary(sumCs);

                if (getOnSyncListener() != null) {
                    getOnSyncListener().onSync(Channels.this);
                }

            }
        });
        // The listener above is attached before this request executes.
        mRequest = EpgHelper.instance().channels().list(null).selected();
        mRequest.executeQuietly();
    }

    @Override
    public ChannelFeed getValue() {
        return mChannels;
    }

}
