/*
 * Holds one broadcast airing found by search, built either from a search-result JSON object or
 * from an Airing entity. The JSON constructor copies only keys that hasKey reports present and
 * non-null. AiringConverter.fromAiring instead copies entity fields and formats the start time
 * into a string. The two paths fill different fields: only fromAiring sets startDate, neither sets
 * logoUrl, and fromAiring leaves channelGnId and channelLogo unset. toParceAiring then hands the
 * start string, duration, channel id and logoUrl on to ParceAiring.
 */
package com.draratro.tvsideview.common.csx.dradatec.search;

import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.txp.data.epg.DateTimeUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AiringSearchResult {

    /**
     * Stays 0 when the object was built from JSON without a usable "duration" key.
     */
    public int duration;

    public String channelLogo;

    public String startTime;

    public String logoUrl;

    public String clipId;

    public String channelGnId;

    public String channelId;

    public String channelName;

    public Date startDate;

    public AiringSearchResult() {
    }

    /**
     * Each key is read on its own, so a missing or JSON-null key leaves its field at null, or 0
     * for duration. getInt still throws JSONException for a present value that is not a number,
     * for example "duration": "abc".
     */
    public AiringSearchResult(JSONObject data) throws JSONException {
        if (hasKey(data, "clid")) {
            setClipId(data.getString("clid"));
        }
        if (hasKey(data, "starttime")) {
            setStartTime(data.getString("starttime"));
        }
        if (hasKey(data, "duration")) {
            setDuration(data.getInt("duration"));
        }
        if (hasKey(data, "channelid")) {
            setChannelId(data.getString("channelid"));
        }
        if (hasKey(data, "channelgnid")) {
            setChannelGnId(data.getString("channelgnid"));
        }
        if (hasKey(data, "channelname")) {
            setChannelName(data.getString("channelname"));
        }
        if (hasKey(data, "channellogo")) {
            setChannelLogo(data.getString("channellogo"));
        }
    }

    public String getChannelGnId() {
        return channelGnId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getClipId() {
        return clipId;
    }

    public int getDuration() {
        return duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Returns false for a null object, a missing key, or a key whose value is JSON null; for
     * {"duration": null} it returns false, so duration keeps 0.
     */
    public final boolean hasKey(JSONObject obj, String key) {
        if (obj != null) {
            return obj.has(key) && !obj.isNull(key);
        } else {
            return false;
        }
    }

    public void setChannelGnId(String channelGnId) {
        this.channelGnId = channelGnId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelLogo(String channelLogo) {
        this.channelLogo = channelLogo;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setLogoUrl(String url) {
        logoUrl = url;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Uses startTime and logoUrl. fromAiring sets no logoUrl, so airings built that way pass a
     * null signal until fillChannelInfo finds their channel.
     */
    public ParceAiring toParceAiring() {

        return new ParceAiring(startTime, duration, channelId, logoUrl);
    }

    public static class AiringConverter {

        /**
         * Returns null for a null Airing. Channel logo and logo URL are left unset.
         */
        public static AiringSearchResult fromAiring(Airing info) {
            if (info == null) {
                return null;
            }
            AiringSearchResult result = new AiringSearchResult();
            result.setClipId(info.id);
            result.setStartDate(info.start);
            // info.start must be non-null because getTime is called on it; its millisecond value
            // goes through DateTimeUtils.convertToCsxDateFormat, while setStartDate above keeps
            // the Date itself.
            result.setStartTime(DateTimeUtils.convertToCsxDateFormat(info.start.getTime()));
            result.setDuration(info.getDuration());
            result.setChannelId(info.channelId);
            result.setChannelName(info.getChannelName());

            return result;
        }
    }

}
