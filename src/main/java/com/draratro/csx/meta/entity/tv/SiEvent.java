/*
 * Describes a broadcast event on a channel by its start and end times. Duration in seconds is
 * derived from these two times and, when set, is written back into end. The id is built once from
 * the supplier type, channel id, start time and event id.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Item;
import com.draratro.csx.meta.StringUtil;
import com.draratro.csx.meta.SupplierId;

import java.util.Calendar;
import java.util.Date;

public class SiEvent extends SupplierId {

    private static final long serialVersionUID = 3253015543424380920L;

    public String channelId;

    public Date start;

    public Date end;

    // XXX field = db, getter/setter = json

    public String name;

    public Integer eventId;

    @JsonIgnore
    public Channel channel;

    @JsonIgnore
    public boolean isDelete;

    public String getChannelName() {

        if (null == channel) {
            return null;
        }
        return channel.name;
    }

    /**
     * Creates a bare Channel when none is attached, so a name bound from JSON is kept.
     */
    public void setChannelName(String channelName) {
        
        if (null == channel) {
            channel = new Channel();
        }
        channel.name = channelName;
    }

    /**
     * Requires start to be set first; end becomes start plus duration seconds, for example start
     * 10:00:00 with 90 gives an end of 10:01:30.
     */
    public void setDuration(int duration) {

        Calendar c = Calendar.getInstance();
        c.setTime(start);
        c.add(Calendar.SECOND, duration);
        end = c.getTime();
    }

    /**
     * The cast applies to the millisecond difference before the division by 1000, so an end 1500
     * ms after start gives 1.
     */
    public int getDuration() {

        return (int) (end.getTime() - start.getTime()) / 1000;
    }

    @Override
    @JsonIgnore
    public String createId() {

        if (null != id) {
            return id;
        }
        // The result is cached in id, so later changes to channel, start or event id leave it as
        // it was.
        return this.id = StringUtil.createUuid(supplierType.root() + channelId + start.getTime() + eventId);
    }
}
