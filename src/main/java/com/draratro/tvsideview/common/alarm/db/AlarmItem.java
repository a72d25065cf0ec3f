/*
 * Holds one scheduled alarm's program data: thirteen final fields set once by the constructor,
 * plus the airing UUID and like state, which stay mutable through setters after construction. It
 * implements Serializable, and NotificationState records whether the alarm's notification has not
 * yet been shown, is showing, or has been removed.
 */
package com.draratro.tvsideview.common.alarm.db;

import java.io.Serializable;

/**
 * AlarmItemクラス
 *
 */
public class AlarmItem implements Serializable {

    /**
     * Fixed at 1 so serialized forms stay readable while fields are unchanged.
     */
    public static final long serialVersionUID = 1L;

    public static enum NotificationState {
        /** 未通知 */
        NONE,
        /** 表示中 */
        SHOWING,
        /** 消されている */
        REMOVED
    }


    public final String mProgramId;
    public final String mTitle;
    public final String mSubTitle;
    public final long mStartTime;
    public final long mDuration;
    public final String mImageUrl;
    public final String mChannelid;
    public final String mChannelSignal;
    public final String mChannelName;
    public final NotificationState mNotificationState;
    /**
     * Time of the next notification, passed in as nextNotificationTime.
     */
    public final long mNextNotification;
    public final String mCategoryL1;
    public final boolean mIsPocket;

    /**
     * Not set by the constructor, so it stays null until setAiringUuid is called.
     */
    public String mAiringUuid;

    /**
     * Defaults to false until setIsLiked; mNumLikes is kept as a String and is null until
     * setNumLikes.
     */
    public boolean mIsLiked;
    public String mNumLikes;

    /**
     * Arguments are stored in the order given; categoryL1 becomes mCategoryL1, which getCategory
     * returns.
     */
    public AlarmItem(String programId, String title, String subTitle, long startTime, long duration, String imageUrl, String channelId, String channelSignal, String channelName, NotificationState notificationState, long nextNotificationTime, String categoryL1, boolean isPocket) {
        mProgramId = programId;
        mTitle = title;
        mSubTitle = subTitle;
        mStartTime = startTime;
        mDuration = duration;
        mImageUrl = imageUrl;
        mChannelid = channelId;
        mChannelSignal = channelSignal;
        mChannelName = channelName;
        mNotificationState = notificationState;
        mNextNotification = nextNotificationTime;
        mCategoryL1 = categoryL1;
        mIsPocket = isPocket;
    }

    public String getProgramId() {
        return mProgramId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getChannelid() {
        return mChannelid;
    }

    public String getChannelSignal() {
        return mChannelSignal;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public NotificationState getNotificationState() {
        return mNotificationState;
    }

    public long getNextNotification() {
        return mNextNotification;
    }

    /**
     * Returns the categoryL1 value passed to the constructor.
     */
    public String getCategory() {
        return mCategoryL1;
    }

    public boolean isPocket() {
        return mIsPocket;
    }

    public String getAiringUuid() {
        return mAiringUuid;
    }

    public void setAiringUuid(String s) {
        mAiringUuid = s;
    }

    public boolean getIsLiked() {
        return mIsLiked;
    }

    public void setIsLiked(boolean isLiked) {
        mIsLiked = isLiked;
    }

    public String getNumLikes() {
        return mNumLikes;
    }

    public void setNumLikes(String numLikes) {
        mNumLikes = numLikes;
    }
}
