package com.draratro.scalar.webapi.client.api.recording.unique;

/**
 * Immutable record built through Builder, and every field is final. The object keeps the builder's
 * values as they stood when build() ran.
 */
public class ScheduleInfo {
    /** ID */
    public final String id;
    /** Recording type */
    public final String type;
    /** URI of channel */
    public final String uri;
    /** Title of the recording schedule item */
    public final String title;
    /** Start date and time of recording */
    public final String startDateTime;
    /** Duration (in seconds) of recording */
    public final int durSec;
    /** Repeat type */
    public final String repeatType;
    /** Name of channel */
    public final String channelName;
    /** Recording status */
    public final String recordingStatus;
    /** Overlap status */
    public final String overlapStatus;
    /** Video quality */
    public final String quality;
    /** Reason ID */
    public final int reasonID;
    /** Reason message */
    public final String reasonMsg;

    /**
     * Constructor.
     * @param builder An instance of {@link Builder}, an auxiliary class for building this.
     */
    public ScheduleInfo(Builder builder) {
        id = builder.mId;
        type = builder.mType;
        uri = builder.mUri;
        title = builder.mTitle;
        startDateTime = builder.mStartDateTime;
        durSec = builder.mDurSec;
        repeatType = builder.mRepeatType;
        channelName = builder.mChannelName;
        recordingStatus = builder.mRecordingStatus;
        overlapStatus = builder.mOverlapStatus;
        quality = builder.mQuality;
        reasonID = builder.mReasonId;
        reasonMsg = builder.mReasonMsg;
    }

    /**
     * A builder class for {@link ScheduleInfo}.
     */
    public static class Builder {
        /** ID */
        String mId = "";
        /** Recording type */
        String mType = "";
        /** URI of channel */
        String mUri = "";
        /** Title of the recording schedule item */
        String mTitle = "";
        /** Start date and time of recording */
        String mStartDateTime = "";
        /** Duration (in seconds) of recording */
        int mDurSec = 0;
        /** Repeat type */
        String mRepeatType = "";
        /** Name of channel */
        String mChannelName = "";
        /** Recording status */
        String mRecordingStatus = "";
        /** Overlap status */
        String mOverlapStatus = "";
        /** Video quality */
        String mQuality = "";
        /** Reason ID */
        int mReasonId = 0;
        /** Reason message */
        String mReasonMsg = "";

        public Builder setId(String id)
        {
            this.mId = id;
            return this;
        }

        public Builder setType(String type)
        {
            this.mType = type;
            return this;
        }

        public Builder setUri(String uri)
        {
            this.mUri = uri;
            return this;
        }

        public Builder setTitle(String title)
        {
            this.mTitle = title;
            return this;
        }

        public Builder setStartDateTime(String startDateTime)
        {
            this.mStartDateTime = startDateTime;
            return this;
        }

        public Builder setDurSec(int durSec)
        {
            this.mDurSec = durSec;
            return this;
        }

        public Builder setRepeatType(String repeatType)
        {
            this.mRepeatType = repeatType;
            return this;
        }

        public Builder setChannelName(String channelName)
        {
            this.mChannelName = channelName;
            return this;
        }

        public Builder setRecordingStatus(String recordingStatus)
        {
            this.mRecordingStatus = recordingStatus;
            return this;
        }

        public Builder setOverlapStatus(String overlapStatus)
        {
            this.mOverlapStatus = overlapStatus;
            return this;
        }

        public Builder setQuality(String quality)
        {
            this.mQuality = quality;
            return this;
        }

        public Builder setReasonId(int reasonId)
        {
            this.mReasonId = reasonId;
            return this;
        }

        public Builder setReasonMsg(String reasonMsg)
        {
            this.mReasonMsg = reasonMsg;
            return this;
        }

        /**
         * May be called repeatedly. Each call yields a separate ScheduleInfo, and later setter
         * calls do not change ones already built.
         */
        public ScheduleInfo build() {
            return new ScheduleInfo(this);
        }

        /**
         * Use as new Builder().copy(info).setTitle(t).build() to get a copy differing only in
         * title. All thirteen fields are overwritten, so a field added to ScheduleInfo must be
         * added here and in the constructor too.
         */
        public Builder copy(ScheduleInfo base)
        {
            this.mId = base.id;
            this.mType = base.type;
            this.mUri = base.uri;
            this.mTitle = base.title;
            this.mStartDateTime = base.startDateTime;
            this.mDurSec = base.durSec;
            this.mRepeatType = base.repeatType;
            this.mChannelName = base.channelName;
            this.mRecordingStatus = base.recordingStatus;
            this.mOverlapStatus = base.overlapStatus;
            this.mQuality = base.quality;
            this.mReasonId = base.reasonID;
            this.mReasonMsg = base.reasonMsg;
            return this;
        }
    }
}
