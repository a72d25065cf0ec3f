/*
 * Recorded program content with title, channel and start time strings, each stored under its key
 * in the inherited app message store and read back as a String. Title and channel carry min 0 and
 * a max taken from the public constants, 256 and 128, while the start time carries a pattern of up
 * to 24 printable ASCII characters.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.content;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVAppMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.content.RecordedProgramContent;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Content part that handles data related to a recorded program.
 */
public class TvsvRecordedProgramContent extends RecordedProgramContent {
    /**
     * Maximum length of Title.
     */
    public static final int TITLE_MAX_LENGTH = 256;
    /**
     * Maximum length of Channel.
     */
    public static final int CHANNEL_MAX_LENGTH = 128;

    private static final String TITLE = "title";
    private static final String CHANNEL = "channel";
    /**
     * setStartTime and getStartTime use this key, so the stored name differs from the method
     * names.
     */
    private static final String EVENT_START_DATE_TIME = "eventStartDateTime";

    // Getter and Setter methods
    @TSVAppMsgIndex(1)
    @ValidateActionLog(max = TITLE_MAX_LENGTH, min = 0)
    public final String getTitle() {
        return ActionLogCaster.object2String(getAppMsg(TITLE));
    }

    public final void setTitle(String title) {
        putAppMsg(TITLE, title);
    }

    /**
     * Indices run title 1, channel 2 and start time 3, which is not the source order.
     */
    @TSVAppMsgIndex(3)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,24}$")
    public final String getStartTime() {
        return ActionLogCaster.object2String(getAppMsg(EVENT_START_DATE_TIME));
    }

    public final void setStartTime(String startTime) {
        putAppMsg(EVENT_START_DATE_TIME, startTime);
    }

    @TSVAppMsgIndex(2)
    @ValidateActionLog(max = CHANNEL_MAX_LENGTH, min = 0)
    public final String getChannel() {
        return ActionLogCaster.object2String(getAppMsg(CHANNEL));
    }

    public final void setChannel(String channel) {
        putAppMsg(CHANNEL, channel);
    }

    @Override
    public boolean validateAppMsg() {
        // Always returns true, whatever the three fields hold.
        return true;
    }
}
