/*
 * Holds the reminder state for one season, keyed by its season id, and decides which notification,
 * if any, to raise for an airing. Two NotificationFlag values move through DEFAULT, ALARM, FINISH
 * and NONE: one for the first-airing alert and one for the day-before alert. updateAiring arms or
 * resets them from the stored first-airing time, getNotificationType reads them against the clock,
 * and the setShow methods mark them done after a notification is shown. Integer flags from storage
 * pass through NotificationFlag.get, and the static get finds a reminder in a list by season id.
 */
package com.draratro.sel.espresso.model;

import com.draratro.sel.espresso.util.DateUtils;

import java.util.Calendar;
import java.util.List;

public class RecordingReminder {
    private final String mSeasonId;
    /**
     * Holds milliseconds from the clock once updateAiring stamps it; 0 means not armed, and -1 is
     * the sentinel that isFirstAiringGetTimeDefaultValue tests. A new instance holds 0, so the -1
     * branch of updateAiring runs only after setFirstAiringGetTime(-1).
     */
    private long mFirstAiringGetTime;
    /**
     * Both flags are null until set, and a null flag never equals ALARM, so getNotificationType
     * returns NONE for a reminder whose flags were never set.
     */
    private NotificationFlag mNotificationFlagFirst;
    private NotificationFlag mNotificationFlagPreviousDay;
    private String mClearFlag;
    private int mNotificationId;

    public enum NotificationFlag {
        DEFAULT(0),
        ALARM(1),
        FINISH(2),
        NONE(-1)
        ;

        private final int mValue;

        private NotificationFlag(final int value) {
            this.mValue = value;
        }

        private static final NotificationFlag[] ALL_FLAGS;

        static {
            ALL_FLAGS = new NotificationFlag[] {
                    DEFAULT, ALARM, FINISH, NONE,
            };
        }

        /**
         * Maps a stored integer back to its constant by a linear scan; any value other than 0, 1,
         * 2 or -1, such as 5, yields DEFAULT rather than null.
         */
        public static NotificationFlag get(final int value) {

            for (NotificationFlag flag : ALL_FLAGS) {
                if (flag.getValue() == value) {
                    return flag;
                }
            }

            return DEFAULT;
        }

        public int getValue() {
            return this.mValue;
        }

    }

    /**
     * Returns the first reminder in the list whose season id equals seasonID, or null when either
     * argument is null or nothing matches.
     */
    public static RecordingReminder get(final List<RecordingReminder> reminderList, final String seasonID) {
        if (seasonID == null || reminderList == null) {
            return null;
        }
        final String baseSeasonID = seasonID;
        for (RecordingReminder r : reminderList) {
            if (baseSeasonID.equals(r.getSeasonId())) {
                return r;
            }
        }
        return null;
    }

    public RecordingReminder(final String seasonID) {
        this.mSeasonId = seasonID;
    }

    public String getClearFlag() {
        return this.mClearFlag;
    }
    public long getFirstAiringGetTime() {
        return this.mFirstAiringGetTime;
    }
    public NotificationFlag getNotificationFlagFirst() {
        return this.mNotificationFlagFirst;
    }
    public NotificationFlag getNotificationFlagPreviousDay() {
        return this.mNotificationFlagPreviousDay;
    }
    public int getNotificationId() {
        return this.mNotificationId;
    }

    public enum NotificationType {DEFAULT, PREVIOUS_DAY, NOW, NONE};

    /**
     * The day-before check runs first, so when both flags are ALARM and DateUtils.daysBetween
     * gives 1, PREVIOUS_DAY wins even over NOW. Otherwise only an armed first flag can give a
     * result: NOW once the clock has reached the airing time, or DEFAULT when the first-airing day
     * count is at least 1 and the airing count is not negative, or when both counts are 0.
     */
    public NotificationType getNotificationType(final long updatedAiringGetTime, final long systemTime) {

        final int daysBetweenTodayAndRR = DateUtils.daysBetween(updatedAiringGetTime, systemTime, true);
        if (getNotificationFlagPreviousDay() == NotificationFlag.ALARM
                && daysBetweenTodayAndRR == 1) {
            return NotificationType.PREVIOUS_DAY;
        }
        if (getNotificationFlagFirst() == NotificationFlag.ALARM) {
            if (systemTime >= updatedAiringGetTime) {
                return NotificationType.NOW;
            }
            // Example: counts of 0 and 0 give DEFAULT, while counts of 0 and 2 fall through to
            // NONE.
            final int daysFromFirstAiring = DateUtils.daysBetween(systemTime, getFirstAiringGetTime(), true);
            if ((daysFromFirstAiring >= 1 && daysBetweenTodayAndRR >= 0)
                    || (daysFromFirstAiring == 0 && daysBetweenTodayAndRR == 0)) {
                return NotificationType.DEFAULT;
            }
        }
        return NotificationType.NONE;
    }

    public String getSeasonId() {
        return this.mSeasonId;
    }

    public boolean isFirstAiringGetTimeDefaultValue() {
        return mFirstAiringGetTime == -1;
    }

    public void setClearFlag(final String clearFlag) {
        this.mClearFlag = clearFlag;
    }
    public void setFirstAiringGetTime(final long firstAiringGetTime) {
        this.mFirstAiringGetTime = firstAiringGetTime;
    }
    public void setNotificationFlagFirst(final int notificationFlagFirst) {
        this.mNotificationFlagFirst = NotificationFlag.get(notificationFlagFirst);
    }
    public void setNotificationFlagPreviousDay(final int notificationFlagPreviousDay) {
        this.mNotificationFlagPreviousDay = NotificationFlag.get(notificationFlagPreviousDay);
    }
    public void setNotificationId(final int notificationId) {
        this.mNotificationId = notificationId;
    }

    /**
     * Always marks the first alert done; passing false also suppresses the day-before alert, while
     * passing true leaves that flag as it was.
     */
    public void setShowFirstNotification(final boolean showNotification) {
        this.mNotificationFlagFirst = NotificationFlag.FINISH;
        if (!showNotification) {
            this.mNotificationFlagPreviousDay = NotificationFlag.NONE;
        }
    }

    public void setShowPreviousDayNotification() {
        mNotificationFlagPreviousDay = mNotificationFlagFirst = NotificationFlag.FINISH;
    }

    /**
     * Returns true only when it changed state. From the -1 sentinel it stamps the current time
     * with both flags NONE when an alarm is set, or stores 0 with both flags DEFAULT otherwise.
     * From 0 with an alarm set, it stamps the current time and arms both flags to ALARM. Any other
     * stored time, or 0 without an alarm, leaves everything unchanged and returns false.
     */
    public boolean updateAiring(final boolean isSetAlarm) {
        if (isFirstAiringGetTimeDefaultValue()) {
            if (isSetAlarm) {
                this.mFirstAiringGetTime = Calendar.getInstance().getTimeInMillis();
                mNotificationFlagPreviousDay = mNotificationFlagFirst = NotificationFlag.NONE;
            } else {
                this.mFirstAiringGetTime = 0;
                mNotificationFlagPreviousDay = mNotificationFlagFirst = NotificationFlag.DEFAULT;
            }

            return true;
        }
        if (this.mFirstAiringGetTime == 0 && isSetAlarm) {
            this.mFirstAiringGetTime = Calendar.getInstance().getTimeInMillis();
            mNotificationFlagPreviousDay = mNotificationFlagFirst = NotificationFlag.ALARM;
            return true;
        }
        return false;
    }
}
