package com.draratro.sel.espresso.tvcinterface;

public final class TsvProviderContract {

    // The constructor is private to keep the class from being instantiated.
    private TsvProviderContract() {}

    public static final String ACTION_UPDATE_CHANNELS = "com.draratro.tvsideview.epg.ACTION_UPDATE_CHANNELS";

    /**
     * The same authority is written out inside TsvChannels.CONTENT_URI, so change both together.
     */
    public static final String CONTENT_AUTHORITY = "com.draratro.tvsideview.common.epg.db";
    private static final String TABLE_NAME_CHANNEL_LIST = "epg_channel_list_table";

}
