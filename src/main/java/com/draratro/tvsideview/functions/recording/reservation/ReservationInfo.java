/*
 * Holds one reservation's fields (device, date, service, name, channel, times, device name,
 * enabled flag) as final fields of an immutable object. Values are gathered in the nested Builder
 * through chained setters, and build() copies the builder's current values into a new
 * ReservationInfo. Changing the builder afterwards does not affect instances already built. No
 * field is checked, so unset strings stay null and enabled stays false.
 */
package com.draratro.tvsideview.functions.recording.reservation;

public class ReservationInfo
{
    public final String deviceUuid;
    public final String date;
    public final String serviceId;
    public final String name;
    public final String channelName;
    public final String startTime;
    public final String endTime;
    public final String deviceName;
    public final boolean enabled;

    /**
     * Its fields are public, so they can be set directly as well as through the setters; each
     * setter returns this so calls can be chained.
     */
    public static class Builder
    {
        public String deviceUuid;
        public String date;
        public String serviceId;
        public String name;
        public String channelName;
        public String startTime;
        public String endTime;
        public String deviceName;
        public boolean enabled;

        public Builder setDeviceUuid(String uuid)
        {
            deviceUuid = uuid;
            return this;
        }
        public Builder setDate(String date)
        {
            this.date = date;
            return this;
        }
        public Builder setServiceId(String serviceId)
        {
            this.serviceId = serviceId;
            return this;
        }
        public Builder setName(String name)
        {
            this.name = name;
            return this;
        }
        public Builder setChannelName(String name)
        {
            this.channelName = name;
            return this;
        }
        public Builder setStartTime(String time)
        {
            this.startTime = time;
            return this;
        }
        public Builder setEndTime(String time)
        {
            this.endTime = time;
            return this;
        }
        public Builder setDeviceName(String name)
        {
            this.deviceName = name;
            return this;
        }
        public Builder setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        /**
         * Can be called more than once; each call copies the builder's values at that moment into
         * a separate instance.
         */
        public ReservationInfo build()
        {
            return new ReservationInfo(this);
        }
    }

    /**
     * Copies each builder field one to one without checks, so a builder with nothing set gives
     * all-null strings and enabled false.
     */
    public ReservationInfo(Builder builder)
    {
        deviceUuid = builder.deviceUuid;
        date = builder.date;
        serviceId = builder.serviceId;
        name = builder.name;
        channelName = builder.channelName;
        startTime = builder.startTime;
        endTime = builder.endTime;
        deviceName = builder.deviceName;
        enabled = builder.enabled;
    }

    public String getDeviceUuid()
    {
        return deviceUuid;
    }

    public String getDate()
    {
        return date;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public String getServiceId()
    {
        return serviceId;
    }

    public String getName()
    {
        return name;
    }

    public String getChannelName()
    {
        return channelName;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
