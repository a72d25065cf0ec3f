package com.draratro.scalar.webapi.client.api.system.unique;

/**
 * This class is used for the time information managed by the target device.
 */
public class TimeInfo {
    public final String dateTime;
    /**
     * Offsets are whole minutes: a nine-hour offset is 540 and a one-hour DST shift is 60. Both
     * default to 0, and the time zone and DST offsets are held separately.
     */
    public final int timeZoneOffsetMinute;
    public final int dstOffsetMinute;
    
    public TimeInfo(final Builder builder) {
        dateTime = builder.dateTime;
        timeZoneOffsetMinute = builder.timeZoneOffsetMinute;
        dstOffsetMinute = builder.dstOffsetMinute;
    }

    public static class Builder {
        /**
         * These builder fields are public, so callers may set them directly instead of through the
         * setters.
         */
        public String dateTime = "";
        public int timeZoneOffsetMinute = 0;
        public int dstOffsetMinute = 0;
        
        /** Sets dateTime */
        public Builder setDateTime(
                final String time) {
            this.dateTime = time;
            return this;
        }
        
        /** Sets timeZoneOffsetMinute */
        public Builder setTimeZoneOffsetMinute(
                final int min) {
            this.timeZoneOffsetMinute = min;
            return this;
        }
        
        /** Sets dstOffsetMinute */
        public Builder setDstOffsetMinute(
                final int min) {
            this.dstOffsetMinute = min;
            return this;
        }
        
        /** In order to duplicate the parameter.*/
        public Builder copy(
                final TimeInfo from) {
            this.dateTime = from.dateTime;
            this.timeZoneOffsetMinute = from.timeZoneOffsetMinute;
            this.dstOffsetMinute = from.dstOffsetMinute;
            return this;
        }
        
        /** This returns TimeInfo by this parameter.*/
        public TimeInfo build() {
            return new TimeInfo(this);
        }
    }
}
