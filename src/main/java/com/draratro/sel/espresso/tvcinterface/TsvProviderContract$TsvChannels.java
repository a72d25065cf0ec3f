package com.draratro.sel.espresso.tvcinterface;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The _id used here is matched with the BaseColumns._ID
 */
public class TsvProviderContract$TsvChannels implements BaseColumns, TsvProviderContract$TsvChannelsColumns {

    /**
     * Holds CONTENT_AUTHORITY and the channel list table name literally; keep them in step.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.draratro.tvsideview.common.epg.db/epg_channel_list_table");

}
