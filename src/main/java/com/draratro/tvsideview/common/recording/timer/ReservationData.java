/*
 * Holds one recording reservation as a serializable value built through the nested builder. The
 * builder keeps each field public with a default, has fluent setters that return the builder, and
 * has static getters that the ReservationData constructor reads one by one. build() passes the
 * builder to that constructor, which copies each value once. After that the data object only
 * exposes getters, so later builder changes don't reach objects already built, and one builder can
 * produce several instances. The corrected getters prefer the rompass values when they are set and
 * fall back to the plain values; the grace note getters return the plain values.
 */
package com.draratro.tvsideview.common.recording.timer;

import android.text.TextUtils;

import java.io.Serializable;

public class ReservationData implements Serializable {

    /**
     * Java serialization compares this value when reading a stored instance, so change it only
     * when the serialized form is meant to become incompatible.
     */
    private static final long serialVersionUID = 2987827739440470139L;

    /**
     * Marks a missing event id. It is the builder default, and
     * ScalarReservationService.toScalarRequest sends only event ids of zero or more, so this value
     * is never sent.
     */
    public static final int EVENT_ID_NULL = -1;

    public enum ReservationType {
        SCALAR,
        XSRS,
        OMAKASE;

        /**
         * Returns the three constants in declaration order as a new array on each call.
         */
        public static ReservationType[] allValues() {
            return new ReservationType[] {
                    SCALAR, XSRS, OMAKASE
            };
        }
    }

    /**
     * Plain duration in seconds. getCorrectedDurSec uses it only while mRompassDurSec is zero.
     */
    private final int mDurSec;
    private final int mRompassDurSec;
    private final int mServiceId;
    private final int mEventId;
    private final int mChannelType;
    private final int mReservationType;

    /**
     * Not final, but only the constructor assigns it. It defaults to "recording" through the
     * builder.
     */
    private String mType;
    private final String mTitle;
    private final String mSubTitle;
    private final String mRompassTitle;
    private final String mChannelName;
    private final String mChannelId;
    private final String mChannelSignal;
    /**
     * Plain start time text. getCorrectedStartDateTime replaces it with mRompassStartDateTime when
     * that is non-empty.
     */
    private final String mStartDateTime;
    private final String mRompassStartDateTime;
    private final String mChannelUri;
    private final String mGnId;
    private final String mCategory;
    private final String mAiringUuid;
    private final String mDeviceUuid;
    private final String mQuality;
    private final String mRepeat;
    private final String mDestination;
    private final String mTransfer;
    private final String mOverwrite;
    private final String mAutoRemove;
    private final String mMarkingId;
    private final String mScheduleInfoId;
    /**
     * Backs getScheduleInfoUri and is copied from the builder's scheduleInfoUri.
     */
    private final String mSheduleInfoUri;
    private final String mReservationItemId;
    private final String mScheduleItemId;

    /**
     * These flags are copied from the builder and are false unless a caller set them.
     */
    private final boolean mOverlapState;
    private final boolean mIsRecording;
    private final boolean mIsModificationRestricted;
    private final boolean mIsForce;
    private final boolean mIsRecordingPathR2;
    private final boolean mIsOmakaseRec;
    private final boolean mIsProgramSpecificRec;
    private final boolean mIsUndeletableRec;

    /**
     * Copies each builder value once. The values are primitives and String references, so
     * assigning them detaches this object from later builder changes. A null builder throws
     * NullPointerException on the first read.
     */
    public ReservationData(ReservationBuilder builder) {
        mTitle = ReservationBuilder.getTitle(builder);
        mSubTitle = ReservationBuilder.getSubTitle(builder);
        mRompassTitle = ReservationBuilder.getRompassTitle(builder);
        mChannelName = ReservationBuilder.getChannelName(builder);
        mChannelId = ReservationBuilder.getChannelId(builder);
        mChannelSignal = ReservationBuilder.getChannelSignal(builder);
        mStartDateTime = ReservationBuilder.getStartDateTime(builder);
        mRompassStartDateTime = ReservationBuilder.getRompassStartDateTime(builder);
        mChannelUri = ReservationBuilder.getChannelUri(builder);
        mDurSec = ReservationBuilder.getDurSec(builder);
        mRompassDurSec = ReservationBuilder.getRompassDurSec(builder);
        mGnId = ReservationBuilder.getGnId(builder);
        mCategory = ReservationBuilder.getCategory(builder);
        mServiceId = ReservationBuilder.getServiceId(builder);
        mEventId = ReservationBuilder.getEventId(builder);
        mAiringUuid = ReservationBuilder.getAiringUuid(builder);
        mDeviceUuid = ReservationBuilder.getDeviceUuid(builder);
        mQuality = ReservationBuilder.getQuality(builder);
        mRepeat = ReservationBuilder.getRepeat(builder);
        mDestination = ReservationBuilder.getDestination(builder);
        mTransfer = ReservationBuilder.getTransfer(builder);
        mOverwrite = ReservationBuilder.getOverwrite(builder);
        mAutoRemove = ReservationBuilder.getAutoRemove(builder);
        mMarkingId = ReservationBuilder.getMarkingId(builder);
        mScheduleInfoId = ReservationBuilder.getScheduleInfoId(builder);
        mSheduleInfoUri = ReservationBuilder.getScheduleInfoUri(builder);
        mChannelType = ReservationBuilder.getChannelType(builder);
        mReservationType = ReservationBuilder.getReservationType(builder);
        mReservationItemId = ReservationBuilder.getReservationItemId(builder);
        mOverlapState = ReservationBuilder.getOverlapState(builder);
        mIsRecording = ReservationBuilder.getRecording(builder);
        mIsModificationRestricted = ReservationBuilder.getModificationRestricted(builder);
        mIsForce = ReservationBuilder.getForce(builder);
        mIsRecordingPathR2 = ReservationBuilder.getRecordingPathR2(builder);
        mType = ReservationBuilder.getType(builder);
        mScheduleItemId = ReservationBuilder.getScheduleItemId(builder);
        mIsOmakaseRec = ReservationBuilder.getOmakaseRec(builder);
        mIsProgramSpecificRec = ReservationBuilder.getProgramSpecificRec(builder);
        mIsUndeletableRec = ReservationBuilder.getUndeletableRec(builder);
    }

    public String getAiringUuid() {
        return mAiringUuid;
    }

    public String getAutoRemove() {
        return mAutoRemove;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getChannelSignal() {
        return mChannelSignal;
    }

    /**
     * -1 when the builder never set a channel type.
     */
    public int getChannelType() {
        return mChannelType;
    }

    public String getChannelUri() {
        return mChannelUri;
    }


    /**
     * Any non-zero rompass duration wins, including a negative one. For example, rompass 0 and
     * plain 1800 give 1800, while rompass 1790 gives 1790.
     */
    public int getCorrectedDurSec() {
        if (mRompassDurSec != 0) {
           return mRompassDurSec;
        } else {
            return mDurSec;
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a null rompass start time also falls back to
     * the plain one.
     */
    public String getCorrectedStartDateTime() {
        if (!TextUtils.isEmpty(mRompassStartDateTime)) {
            return mRompassStartDateTime;
        } else {
            return mStartDateTime;
        }
    }

    /**
     * The rompass title comes first. Otherwise title and subtitle are joined by one space, for
     * example "News" and "Late" give "News Late". An empty or null subtitle yields the title
     * alone.
     */
    public String getCorrectedTitle() {
        if (!TextUtils.isEmpty(mRompassTitle)) {
            return mRompassTitle;
        } else if (!TextUtils.isEmpty(mSubTitle)) {
            return mTitle + " " + mSubTitle;
        } else {
            return mTitle;
        }
    }

    public String getDestination() {
        return mDestination;
    }

    public String getDeviceUuid() {
        return mDeviceUuid;
    }

    /**
     * EVENT_ID_NULL when no event id was set.
     */
    public int getEventId() {
        return mEventId;
    }

    public String getGnId() {
        return mGnId;
    }

    /**
     * Returns the plain duration even when a rompass duration is set, unlike getCorrectedDurSec.
     */
    public int getGraceNoteDurSec() {
        return mDurSec;
    }

    /**
     * Returns the plain start time and ignores mRompassStartDateTime.
     */
    public String getGraceNoteStartDateTime() {
        return mStartDateTime;
    }

    /**
     * Uses the same join as getCorrectedTitle without the rompass step, so the rompass title never
     * appears here.
     */
    public String getGraceNoteTitle() {
        if (!TextUtils.isEmpty(mSubTitle)) {
            return  mTitle + " " + mSubTitle;
        } else {
            return  mTitle;
        }
    }

    public String getMarkingId() {
        return mMarkingId;
    }

    public boolean getOverlapState() {
        return mOverlapState;
    }

    public String getOverwrite() {
        return mOverwrite;
    }

    public String getQuality() {
        return mQuality;
    }

    public String getRepeat() {
        return mRepeat;
    }

    public String getReservationItemId() {
        return mReservationItemId;
    }

    /**
     * Returned as stored; -1 when the builder never set it.
     */
    public int getReservationType() {
        return mReservationType;
    }

    public String getScheduleInfoId() {
        return mScheduleInfoId;
    }

    public String getScheduleInfoUri() {
        return mSheduleInfoUri;
    }

    public String getScheduleItemId() {
        return mScheduleItemId;
    }

    /**
     * -1 when the builder never set a service id.
     */
    public int getServiceId() {
        return mServiceId;
    }

    public String getTransfer() {
        return mTransfer;
    }

    /**
     * "recording" unless the builder's type was changed.
     */
    public String getType() {
        return mType;
    }

    public boolean isForce() {
        return mIsForce;
    }

    public boolean isModificationRestricted() {
        return mIsModificationRestricted;
    }

    public boolean isOmakaseRec() {
        return mIsOmakaseRec;
    }

    public boolean isProgramSpecificReservation() {
        return mIsProgramSpecificRec;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public boolean isRecordingPathR2() {
        return mIsRecordingPathR2;
    }

    public boolean isUndeletableRec() {
        return mIsUndeletableRec;
    }

    /**
     * Callers can set fields directly or through the setters; both write the storage that build()
     * reads. Strings default to "" rather than null, so an unset text getter on a built object
     * returns "" unless a caller stored null explicitly.
     */
    public static class ReservationBuilder {
        public String title = "";
        public String subTitle = "";
        public String rompassTitle = "";
        public String channelName = "";
        public String channelId = "";
        public String channelSignal = "";
        public String startDateTime = "";
        public String rompassStartDateTime = "";
        public String channelUri = "";
        public int durSec = 0;
        public int rompassDurSec = 0;
        public String gnId = "";
        public String category = "";
        /**
         * serviceId, channelType and reservationType default to -1, and eventId to EVENT_ID_NULL,
         * while the durations default to 0.
         */
        public int serviceId = -1;
        public int eventId = EVENT_ID_NULL;
        public String airingUuid = "";
        public String deviceUuid = "";
        public String quality = "";
        public String repeat = "";
        public String destination = "";
        public String transfer = "";
        public String overwrite = "";
        public String autoRemove = "";
        public String markingId = "";
        public String scheduleInfoId = "";
        public String scheduleInfoUri = "";
        public int channelType = -1;
        public int reservationType = -1;
        public String reservationItemId = "";
        public boolean overlapState = false;
        public boolean isRecording = false;
        public boolean isModificationRestricted = false;
        public boolean isForce = false;
        public boolean isRecordingPathR2 = false;
        /**
         * The only non-empty string default. It flows into getType and from there into the
         * description of scalar requests.
         */
        public String type = "recording";

        public String scheduleItemId = "";

        public boolean isOmakaseRec = false;
        public boolean isProgramSpecificRec = false;
        public boolean isUndeletableRec = false;

        /**
         * Takes no arguments; every field starts at its declared default.
         */
        public ReservationBuilder() {
        }

        /**
         * These static getters take the builder as an argument. The ReservationData constructor
         * reads through them, and they return the field value unchanged.
         */
        public static boolean getRecording(ReservationBuilder builder) {
            return builder.isRecording;
        }

        public static boolean getModificationRestricted(ReservationBuilder builder) {
            return builder.isModificationRestricted;
        }

        public static boolean getForce(ReservationBuilder builder) {
            return builder.isForce;
        }

        public static boolean getRecordingPathR2(ReservationBuilder builder) {
            return builder.isRecordingPathR2;
        }

        /**
         * Its value becomes the request name in ScalarReservationService.toScalarRequest.
         */
        public ReservationBuilder setScheduleItemId(String scheduleItemId) {
            this.scheduleItemId = scheduleItemId;
            return this;
        }

        public static String getType(ReservationBuilder builder) {
            return builder.type;
        }

        public static String getScheduleItemId(ReservationBuilder builder) {
            return builder.scheduleItemId;
        }

        public static boolean getOmakaseRec(ReservationBuilder builder) {
            return builder.isOmakaseRec;
        }

        public static boolean getProgramSpecificRec(ReservationBuilder builder) {
            return builder.isProgramSpecificRec;
        }

        public static boolean getUndeletableRec(ReservationBuilder builder) {
            return builder.isUndeletableRec;
        }

        /**
         * Can be called more than once; each call yields a separate object holding the values
         * present at that moment.
         */
        public ReservationData build() {
            return new ReservationData(this);
        }

        /**
         * Overrides the "recording" default that getType otherwise returns.
         */
        public ReservationBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public static String getChannelId(ReservationBuilder builder) {
            return builder.channelId;
        }

        public static String getChannelSignal(ReservationBuilder builder) {
            return builder.channelSignal;
        }

        public static String getStartDateTime(ReservationBuilder builder) {
            return builder.startDateTime;
        }

        public static String getRompassStartDateTime(ReservationBuilder builder) {
            return builder.rompassStartDateTime;
        }

        public static String getChannelUri(ReservationBuilder builder) {
            return builder.channelUri;
        }

        public static int getDurSec(ReservationBuilder builder) {
            return builder.durSec;
        }

        public static String getTitle(ReservationBuilder builder) {
            return builder.title;
        }

        public static String getSubTitle(ReservationBuilder builder) {
            return builder.subTitle;
        }

        public static int getRompassDurSec(ReservationBuilder builder) {
            return builder.rompassDurSec;
        }

        public static String getGnId(ReservationBuilder builder) {
            return builder.gnId;
        }

        public static String getCategory(ReservationBuilder builder) {
            return builder.category;
        }

        public static int getServiceId(ReservationBuilder builder) {
            return builder.serviceId;
        }

        public static int getEventId(ReservationBuilder builder) {
            return builder.eventId;
        }

        public static String getAiringUuid(ReservationBuilder builder) {
            return builder.airingUuid;
        }

        public static String getDeviceUuid(ReservationBuilder builder) {
            return builder.deviceUuid;
        }

        public static String getQuality(ReservationBuilder builder) {
            return builder.quality;
        }

        public static String getRepeat(ReservationBuilder builder) {
            return builder.repeat;
        }

        public static String getDestination(ReservationBuilder builder) {
            return builder.destination;
        }

        public static String getRompassTitle(ReservationBuilder builder) {
            return builder.rompassTitle;
        }

        public static String getTransfer(ReservationBuilder builder) {
            return builder.transfer;
        }

        public static String getOverwrite(ReservationBuilder builder) {
            return builder.overwrite;
        }

        public static String getAutoRemove(ReservationBuilder builder) {
            return builder.autoRemove;
        }

        public static String getMarkingId(ReservationBuilder builder) {
            return builder.markingId;
        }

        public static String getScheduleInfoId(ReservationBuilder builder) {
            return builder.scheduleInfoId;
        }

        public static String getScheduleInfoUri(ReservationBuilder builder) {
            return builder.scheduleInfoUri;
        }

        public static int getChannelType(ReservationBuilder builder) {
            return builder.channelType;
        }

        public static int getReservationType(ReservationBuilder builder) {
            return builder.reservationType;
        }
        public static String getReservationItemId(ReservationBuilder builder) {
            return builder.reservationItemId;
        }

        public static boolean getOverlapState(ReservationBuilder builder) {
            return builder.overlapState;
        }

        public static String getChannelName(ReservationBuilder builder) {
            return builder.channelName;
        }

        /**
         * Each setter returns this so calls chain, for example new
         * ReservationBuilder().setTitle(t).setDurSec(1800).build().
         */
        public ReservationBuilder setRompassTitle(String rompassTitle) {
            this.rompassTitle = rompassTitle;
            return this;
        }

        public ReservationBuilder setAutoRemove(String autoRemove) {
            this.autoRemove = autoRemove;
            return this;
        }

        public ReservationBuilder setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public ReservationBuilder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public ReservationBuilder setChannelSignal(String channelSignal) {
            this.channelSignal = channelSignal;
            return this;
        }

        public ReservationBuilder setStartDateTime(String startDateTime) {
            this.startDateTime = startDateTime;
            return this;
        }

        /**
         * A non-empty value replaces startDateTime in getCorrectedStartDateTime.
         */
        public ReservationBuilder setRompassStartDateTime(String rompassStartDateTime) {
            this.rompassStartDateTime = rompassStartDateTime;
            return this;
        }

        public ReservationBuilder setChannelUri(String channelUri) {
            this.channelUri = channelUri;
            return this;
        }

        /**
         * Stores any int without a range check; 0 is also the default.
         */
        public ReservationBuilder setDurSec(int durSec) {
            this.durSec = durSec;
            return this;
        }

        /**
         * A non-zero value makes getCorrectedDurSec return it instead of durSec.
         */
        public ReservationBuilder setRompassDurSec(int rompassDurSec) {
            this.rompassDurSec = rompassDurSec;
            return this;
        }

        public ReservationBuilder setGnId(String gnId) {
            this.gnId = gnId;
            return this;
        }

        public ReservationBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        public ReservationBuilder setServiceId(int serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        /**
         * Pass EVENT_ID_NULL to mark that there is no event; negative ids are left out of scalar
         * requests.
         */
        public ReservationBuilder setEventId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        public ReservationBuilder setAiringUuid(String airingUuid) {
            this.airingUuid = airingUuid;
            return this;
        }

        public ReservationBuilder setDeviceUuid(String deviceUuid) {
            this.deviceUuid = deviceUuid;
            return this;
        }

        public ReservationBuilder setQuality(String quality) {
            this.quality = quality;
            return this;
        }

        public ReservationBuilder setRepeat(String repeat) {
            this.repeat = repeat;
            return this;
        }

        public ReservationBuilder setDestination(String destination) {
            this.destination = destination;
            return this;
        }

        public ReservationBuilder setTransfer(String transfer) {
            this.transfer = transfer;
            return this;
        }

        public ReservationBuilder setOverwrite(String overwrite) {
            this.overwrite = overwrite;
            return this;
        }

        public ReservationBuilder setMarkingId(String markingId) {
            this.markingId = markingId;
            return this;
        }

        public ReservationBuilder setScheduleInfoId(String scheduleInfoId) {
            this.scheduleInfoId = scheduleInfoId;
            return this;
        }

        public ReservationBuilder setScheduleInfoUri(String scheduleInfoUri) {
            this.scheduleInfoUri = scheduleInfoUri;
            return this;
        }

        public ReservationBuilder setChannelType(int channelType) {
            this.channelType = channelType;
            return this;
        }

        public ReservationBuilder setReservationType(int reservationType) {
            this.reservationType = reservationType;
            return this;
        }

        public ReservationBuilder setReservationItemId(String reservationItemId) {
            this.reservationItemId = reservationItemId;
            return this;
        }

        public ReservationBuilder setOverlapState(boolean overlapState) {
            this.overlapState = overlapState;
            return this;
        }

        public ReservationBuilder setRecording(boolean isRecording) {
            this.isRecording = isRecording;
            return this;
        }

        public ReservationBuilder setModificationRestricted(boolean isModificationRestricted) {
            this.isModificationRestricted = isModificationRestricted;
            return this;
        }

        public ReservationBuilder setForce(boolean isForce) {
            this.isForce = isForce;
            return this;
        }

        public ReservationBuilder setRecordingPathR2(boolean isRecordingPathR2) {
            this.isRecordingPathR2 = isRecordingPathR2;
            return this;
        }

        public ReservationBuilder setOmakaseRec(boolean isOmakaseRec) {
            this.isOmakaseRec = isOmakaseRec;
            return this;
        }

        public ReservationBuilder setProgramSpecificRec(boolean isProgramSpecificRec) {
            this.isProgramSpecificRec = isProgramSpecificRec;
            return this;
        }

        /**
         * Assigns without "this." because the parameter name differs from the field name.
         */
        public ReservationBuilder setUndeletableRec(boolean undeletableRec) {
            isUndeletableRec = undeletableRec;
            return this;
        }

        /**
         * Accepts null. If a subtitle is present, the title getters then concatenate it as the
         * text "null".
         */
        public ReservationBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The title getters append a non-empty subtitle after one space.
         */
        public ReservationBuilder setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }
    }
}
