package com.draratro.scalar.webapi.client.api.avcontent;

import com.draratro.scalar.webapi.client.ResultCode;

/**
 * Holds only constants. The private constructor blocks instances and subclassing from other
 * classes.
 */
public class AvContentResult extends ResultCode {
    private AvContentResult(){
        // never
    }
    /** You are unauthorized to access the content. */
    public static final int ContentProtected = 41000;
    /** The content does not exist. */
    public static final int ContentInexistent = 41001;
    /** The channel is fixed by a USB recording. */
    public static final int ChannelFixedByUsbRecording = 41011;
    /** The channel is fixed by a SCART recording. */
    public static final int ChannelFixedByScartRecording = 41012;
}
