/*
 * Column name constants for channel rows; TsvProviderContract$TsvChannels implements this
 * interface alongside BaseColumns, which adds the _id column.
 */
package com.draratro.sel.espresso.tvcinterface;

/**
 * All of the columns for a TSV channel
 */
interface TsvProviderContract$TsvChannelsColumns {

    String CHANNEL_ID = "channel_id";
    String CHANNEL_DISPLAY_NAME = "channel_display_name";
    String CHANNEL_NAME = "channel_name";
    String CHANNEL_NUMBER = "channel_number";
    String CHANNEL_GNID = "channel_gnid";
    String CHANNEL_SIGNAL = "channel_signal";
    String CHANNEL_FAVORITE = "channel_favorite";
    /**
     * Unlike the other column names, this one lacks the channel_ prefix.
     */
    String CHANNEL_IMAGE_URL = "image_url";

}
