/*
 * Records one broadcast of a program on a channel between start and end. Its id is derived from
 * the supplier root, the channel id and the start time. Its duration in seconds is computed from
 * start and end. The channel object is kept out of JSON, and only its name is exposed through
 * accessors.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draratro.csx.meta.Item;
import com.draratro.csx.meta.StringUtil;
import com.draratro.csx.meta.SupplierId;
import com.draratro.csx.meta.entity.MediaType;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class Airing extends SupplierId {

    private static final long serialVersionUID = -4638278159678040113L;
    public static final String RATINGS_PROPERTY_NAME = "ratings";
    public static final String MEDIA_TYPE_PROPERTY_NAME = "mediaType";

    @JsonIgnore
    public Channel channel;
    public String channelId;
    public Date start;
    public Date end;
    public Program program;
    @JsonIgnore
    public boolean isDelete;

    @JsonIgnore
    public String programId;
    @JsonProperty(RATINGS_PROPERTY_NAME)
    public Map ratings;
    @JsonProperty(MEDIA_TYPE_PROPERTY_NAME)
    public MediaType mediaType;

    /**
     * Every airing starts out as TV media.
     */
    public Airing() {
        this.mediaType = MediaType.TV;
    }

    /**
     * Builds the id once and stores it; later calls return the stored value. supplierType and
     * start must be set before the first call.
     */
    @Override
    @JsonIgnore
    public String createId() {
        if (this.id != null) {
            return this.id;
        }
        return this.id = StringUtil.createUuid(this.supplierType.root() + this.channelId + this.start.getTime());
    }

    public String getChannelName() {
        if (this.channel == null) {
            return null;
        }
        return this.channel.name;
    }

    /**
     * Result in seconds. Example: with end 30 minutes after start, the difference is 1,800,000 ms,
     * which gives 1800.
     */
    public int getDuration() {
        return (int) (this.end.getTime() - this.start.getTime()) / 1000;
    }

    /**
     * Creates a bare Channel when none is attached, so a name can be stored before the channel
     * itself is known.
     */
    public void setChannelName(String channelName) {
        if (this.channel == null) {
            this.channel = new Channel();
        }
        this.channel.name = channelName;
    }

    /**
     * start must already be set, because end is computed from it. Example: a duration of 1800 sets
     * end 30 minutes after start.
     */
    public void setDuration(int duration) {
        final Calendar c = Calendar.getInstance();
        c.setTime(this.start);
        c.add(Calendar.SECOND, duration);
        this.end = c.getTime();
    }
}
