package com.draratro.scalar.webapi.client.api.recording;

import com.draratro.scalar.webapi.client.ResultCode;

/**
 * Recording-specific result codes. The range is not contiguous: 41202 to 41220 are unassigned
 * here. Compare results against these constants rather than against ranges.
 */
public class RecordingResult extends ResultCode
{
    /** Unmatched Request */
    final public static int UnmatchedRequest = 41200;
    /** Now Already Recording */
    final public static int NowAlreadyRecording = 41201;
    /** Number of scheduled items exceeds the maximum */
    final public static int NumOfScheduledItemsMaximum = 41221;
    /** Schedule overwraps another */
    final public static int ScheduleOverwrapsAnother = 41222;
    /** Recording duration is too short */
    final public static int DurationTooShort = 41223;
    /** Out time of recording is the past */
    final public static int OutTimeIsThePast = 41224;
    /** BCAS error */
    final public static int BCasError = 41225;
    /** No discs and hdds ready */
    final public static int HddOrDiscNotReady = 41226;
    /** HDD is not registered */
    final public static int HddNotRegistered = 41227;
    /** HDD or disc is full */
    final public static int HddOrDiscFull = 41228;
    /** HDD and/or disc is/are almost full */
    final public static int HddOrDiscAlmostFull = 41229;
    /** Number of Recorded titles exceeded the maximum */
    final public static int NumOfRecordedTitlesMaximum = 41230;

    /**
     * Private constructor so the class is never instantiated.
     */
    private RecordingResult()
    {
    }
}
