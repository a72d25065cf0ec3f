/*
 * Replaces known broadcast channel names inside a display string with localized descriptions from
 * string resources, mainly to set a TextView's accessibility content description. The static map
 * is filled once at class load; localizeChannelName scans it and substitutes the first key found.
 */
package com.draratro.tvsideview.util;

import android.content.Context;
import android.widget.TextView;

import com.draratro.tvsideview.R;

import java.util.HashMap;
import java.util.Map;

public class ChannelNameDescriptions {

    public static final String CHANNEL_NAME_TOKYO_1 = "ＮＨＫＥテレ１東京";
    public static final String CHANNEL_NAME_TOKYO_1_DOT = "ＮＨＫＥテレ１・東京";
    public static final String CHANNEL_NAME_TOKYO_3_DOT = "ＮＨＫＥテレ３・東京";
    public static final String CHANNEL_NAME_TBS_1 = "ＴＢＳ１";
    public static final String CHANNEL_NAME_TV_TOKYO_1 = "テレビ東京１";

    /**
     * Maps a full-width channel-name substring to the string resource that replaces it; several
     * keys may share one resource.
     */
    public static final HashMap<String, Integer> channelResourceIds;

    static {
        // add Channel Name and content description to map for each channel.
        channelResourceIds = new HashMap<String, Integer>();
        channelResourceIds.put(CHANNEL_NAME_TOKYO_1, R.string.channel_description_ntv);
        channelResourceIds.put(CHANNEL_NAME_TOKYO_1_DOT, R.string.channel_description_ntv);
        channelResourceIds.put(CHANNEL_NAME_TOKYO_3_DOT, R.string.channel_description_etv);
        channelResourceIds.put(CHANNEL_NAME_TBS_1, R.string.channel_description_tbs);
        channelResourceIds.put(CHANNEL_NAME_TV_TOKYO_1, R.string.channel_description_tx);
    }

    public static void setChannelContentDescription(Context context, TextView textView, String channelName) {
        // A null context or view is a silent no-op; a null channel name clears the description,
        // because localizeChannelName returns it unchanged.
        if (context == null || textView == null) {
            return;
        }

        textView.setContentDescription(localizeChannelName(context, channelName));
    }

    public static String localizeChannelName(Context context, String channelName) {

        if (channelName == null) {
            return channelName;
        }

        // At most one key is replaced, namely the first contained one in HashMap iteration order,
        // which is unspecified. A name with no matching key is returned as is. A key followed by a
        // program title keeps the title and swaps only the key part for the resource text.
        for (Map.Entry<String, Integer> entry : channelResourceIds.entrySet()) {
            String englishChannelName = entry.getKey();
            if (channelName.contains(englishChannelName)) {
                int localizedChannelResourceId = entry.getValue();
                channelName = channelName.replace(englishChannelName, context.getString(localizedChannelResourceId));
                break;
            }
        }

        return channelName;
    }
}
